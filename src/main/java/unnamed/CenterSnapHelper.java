/*
 * Snaps a RecyclerView so that the item nearest its middle lines up with the middle. findSnapView
 * picks the child whose midpoint is closest to the container midpoint, and
 * calculateDistanceToFinalSnap turns that child's offset into an x/y scroll.
 * findTargetSnapPosition handles flings by choosing the nearest child on the fling side, or by
 * stepping one position from the other side. The orientation helpers are cached in fields and
 * rebuilt when the layout manager changes. The recyclerView field is set in attachToRecyclerView
 * and must be set before createScroller runs, because the scroller reads its context and layout
 * manager.
 */
package unnamed;

import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public class CenterSnapHelper extends SnapHelper {
  public OrientationHelper verticalHelper, horizontalHelper;
  public RecyclerView recyclerView;

  @Override public void attachToRecyclerView(RecyclerView recyclerView) {
    this.recyclerView = recyclerView;
    super.attachToRecyclerView(recyclerView);
  }

  /**
   * Returns {dx, dy}, with 0 for any axis the manager cannot scroll; both axes are filled when
   * both scroll. A positive value means the child's centre lies past the container's centre, so
   * scrolling by it brings the child to the centre.
   */
  @Override public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
    int[] out = new int[2];

    if (layoutManager.canScrollHorizontally()) {
      out[0] = distanceToCenter(layoutManager, targetView, getHorizontalHelper(layoutManager));
    } else {
      out[0] = 0;
    }

    if (layoutManager.canScrollVertically()) {
      out[1] = distanceToCenter(layoutManager, targetView, getVerticalHelper(layoutManager));
    } else {
      out[1] = 0;
    }

    return out;
  }

  /**
   * Gives no scroller when the manager cannot supply scroll vectors, so snapping then has no
   * smooth scroll.
   */
  @Override public LinearSmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
    return !(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)
        ? null
        : new LinearSmoothScroller(recyclerView.getContext()) {
          // Once the target is laid out, the default path is replaced by the exact distance that
          // centres it, run with deceleration.
          @Override public void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
            int[] snapDistances = calculateDistanceToFinalSnap(recyclerView.getLayoutManager(), targetView);

            int dx = snapDistances[0];
            int dy = snapDistances[1];

            // The time comes from the longer of the two axes, so a diagonal snap takes as long as
            // its larger part.
            int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));

            // A zero distance gives zero time, and the action is then left unchanged.
            if (time > 0) {
              action.update(dx, dy, time, mDecelerateInterpolator);
            }
          }

          @Override public int calculateTimeForScrolling(int dx) {
            // The approach phase is capped at 100 ms, however far the target is.
            return Math.min(100, super.calculateTimeForScrolling(dx));
          }

          @Override public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // At 480 dpi this is about 0.21 ms per pixel, so 1000 px would take about 209 ms
            // before the 100 ms cap in calculateTimeForScrolling.
            return 100f / displayMetrics.densityDpi;
          }
        };
  }

  /**
   * A manager that scrolls neither way gets no snap view; vertical is checked first when both are
   * possible.
   */
  @Override public View findSnapView(RecyclerView.LayoutManager layoutManager) {
    if (layoutManager.canScrollVertically()) {
      return findCenterView(layoutManager, getVerticalHelper(layoutManager));
    } else if (layoutManager.canScrollHorizontally()) {
      return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
    }

    return null;
  }

  /**
   * Returns NO_POSITION for an empty list or a manager that cannot scroll. Otherwise it returns a
   * visible child at or past the centre for a forward fling, or at or before it for a backward
   * one, and falls back to one step from the opposite side.
   */
  @Override public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
    int itemCount = layoutManager.getItemCount();
    if (itemCount == 0) {
      return RecyclerView.NO_POSITION;
    }

    OrientationHelper orientationHelper = getOrientationHelper(layoutManager);
    if (orientationHelper == null) {
      return RecyclerView.NO_POSITION;
    }

    // Calculate the distance of each child from the center of the RecyclerView
    int distanceToBottom = Integer.MIN_VALUE;
    int distanceToTop = Integer.MAX_VALUE;
    View closestBottomChild = null;
    View closestTopChild = null;

    final int childCount = layoutManager.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = layoutManager.getChildAt(i);
      if (child == null) {
        continue;
      }

      int distance = distanceToCenter(layoutManager, child, orientationHelper);

      // Example: child distances -80, -10, 40 and 90 give closestBottomChild at -10 and
      // closestTopChild at 40; a child at exactly 0 is taken by both checks.
      if (distance <= 0 && distance > distanceToBottom) {
        // Child is closer to the top, update
        distanceToBottom = distance;
        closestBottomChild = child;
      }
      if (distance >= 0 && distance < distanceToTop) {
        // Child is closer to the bottom, update
        distanceToTop = distance;
        closestTopChild = child;
      }
    }

    // Check if fling is in a direction in the layout's orientation
    boolean forwardDirection = isForwardFling(layoutManager, velocityX, velocityY);

    // If fling is in the forward direction (i.e. left to right or top to bottom) then prefer the
    // child closer to the bottom, otherwise choose the child closer to the top
    View targetView;
    // When the preferred side has a child, its position is returned as is, with no stepping.
    if (forwardDirection && (closestTopChild != null)) {
      return layoutManager.getPosition(closestTopChild);
    } else if (!forwardDirection && (closestBottomChild != null)) {
      return layoutManager.getPosition(closestBottomChild);
    } else {
      // If one side is not found, return the other
      targetView = forwardDirection ? closestBottomChild : closestTopChild;
    }
    if (targetView == null) {
      return RecyclerView.NO_POSITION;
    }

    int position = layoutManager.getPosition(targetView);
    // For a normal layout, a forward fling gives +1 and a backward one -1; a reversed layout flips
    // both. For example, a forward fling with only a child at position 5 before the centre targets
    // 6.
    int direction = isReverseLayout(layoutManager) == forwardDirection ? -1 : 1;
    int targetPosition = position + direction;

    // Stepping past either end of the adapter yields no target, so the fling does not snap.
    if ((targetPosition < 0) || (targetPosition >= itemCount)) {
      return RecyclerView.NO_POSITION;
    }

    return targetPosition;
  }

  public final int distanceToCenter(RecyclerView.LayoutManager layoutManager, View targetView, OrientationHelper helper) {
    // Child midpoint minus container midpoint. A child starting at 100 and 40 wide, in a space
    // starting at 0 and 300 wide, gives 120 - 150 = -30. Odd sizes are truncated by integer
    // division.
    return helper.getDecoratedStart(targetView) + helper.getDecoratedMeasurement(targetView) / 2 - (helper.getStartAfterPadding() + (helper.getTotalSpace() / 2));
  }

  /**
   * Picks the smallest absolute midpoint distance; on a tie the strict comparison keeps the
   * earlier child in layout order.
   */
  public final View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
    int childCount = layoutManager.getChildCount();
    if (childCount == 0) {
      return null;
    }

    View closestChild = null;
    int center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
    int absClosest = Integer.MAX_VALUE;

    for (int i = 0; i < childCount; i++) {
      final View child = layoutManager.getChildAt(i);
      int childCenter = helper.getDecoratedStart(child) + (helper.getDecoratedMeasurement(child) / 2);
      int absDistance = Math.abs(childCenter - center);

      if (absDistance < absClosest) {
        absClosest = absDistance;
        closestChild = child;
      }
    }

    return closestChild;
  }

  public final OrientationHelper getOrientationHelper(RecyclerView.LayoutManager layoutManager) {
    if (layoutManager.canScrollVertically()) {
      return getVerticalHelper(layoutManager);
    } else if (layoutManager.canScrollHorizontally()) {
      return getHorizontalHelper(layoutManager);
    } else {
      return null;
    }
  }

  public final OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
    // The helper is rebuilt when its layout manager is not this one, so a swapped manager never gets
    // the old helper.
    if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
      verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
    }
    return verticalHelper;
  }

  /**
   * Uses the same rebuild rule as getVerticalHelper.
   */
  public final OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
    if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
      horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
    }
    return horizontalHelper;
  }

  /**
   * A positive velocity counts as forward. The horizontal axis is read when the manager can scroll
   * that way, and the vertical one otherwise.
   */
  public final boolean isForwardFling(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
    if (layoutManager.canScrollHorizontally()) {
      return velocityX > 0;
    } else {
      return velocityY > 0;
    }
  }

  /**
   * Asks for the scroll vector toward the last item; a negative component means the end lies
   * backward, which is read as a reversed layout. Without a provider or a vector, the result is
   * false.
   */
  public final boolean isReverseLayout(RecyclerView.LayoutManager layoutManager) {
    int itemCount = layoutManager.getItemCount();
    if (layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) {
      PointF vectorForEnd = ((RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager).computeScrollVectorForPosition(itemCount - 1);
      if (vectorForEnd != null) {
        return vectorForEnd.x < 0 || vectorForEnd.y < 0;
      }
    }
    return false;
  }
}
