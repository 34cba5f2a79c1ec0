package unnamed;

import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Brings the chosen child's midpoint onto the midpoint taken from the helper. Helpers are cached
 * and reused while the layout manager stays the same.
 */
public class CenterSnapHelper extends BaseSnapHelper {
  public kh verticalHelper, horizontalHelper;

  /**
   * An axis gets a distance only when its check passes. Otherwise it stays 0, so a one-axis layout
   * never moves on the other axis.
   */
  @Override public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
    int[] out = new int[2];

    if (layoutManager.r()) {
      out[0] = distanceToCenter(layoutManager, targetView, getHorizontalHelper(layoutManager));
    } else {
      out[0] = 0;
    }

    if (layoutManager.s()) {
      out[1] = distanceToCenter(layoutManager, targetView, getVerticalHelper(layoutManager));
    } else {
      out[1] = 0;
    }

    return out;
  }

  /**
   * Returns null when the layout manager cannot supply scroll vectors.
   */
  @Override public hh createScroller(RecyclerView.LayoutManager layoutManager) {
    return !(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)
        ? null
        : new hh(recyclerView.getContext()) {
          @Override public void o(View targetView, RecyclerView.y state, RecyclerView.SmoothScroller.Action action) {
            int[] snapDistances = calculateDistanceToFinalSnap(recyclerView.getLayoutManager(), targetView);

            int dx = snapDistances[0];
            int dy = snapDistances[1];

            // The time comes from the larger of the two offsets. A time of 0 skips the update.
            int time = w(Math.max(Math.abs(dx), Math.abs(dy)));

            if (time > 0) {
              action.update(dx, dy, time, j);
            }
          }

          @Override public int x(int dx) {
            // The value from super is capped at 100, whatever dx is.
            return Math.min(100, super.x(dx));
          }

          @Override public float v(DisplayMetrics displayMetrics) {
            // 100 divided by densityDpi, so 400 dpi gives 0.25.
            return 100f / displayMetrics.densityDpi;
          }
        };
  }

  @Override public View findSnapView(RecyclerView.LayoutManager layoutManager) {
    if (layoutManager.s()) {
      return findCenterView(layoutManager, getVerticalHelper(layoutManager));
    } else if (layoutManager.r()) {
      return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
    }

    return null;
  }

  @Override public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
    int itemCount = layoutManager.f0();
    if (itemCount == 0) {
      return RecyclerView.NO_POSITION;
    }

    kh orientationHelper = getOrientationHelper(layoutManager);
    if (orientationHelper == null) {
      return RecyclerView.NO_POSITION;
    }

    // Calculate the distance of each child from the center of the RecyclerView
    int distanceToBottom = Integer.MIN_VALUE;
    int distanceToTop = Integer.MAX_VALUE;
    View closestBottomChild = null;
    View closestTopChild = null;

    final int childCount = layoutManager.Q();
    for (int i = 0; i < childCount; i++) {
      View child = layoutManager.P(i);
      if (child == null) {
        continue;
      }

      int distance = distanceToCenter(layoutManager, child, orientationHelper);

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
    // When the side favoured by the fling has a child, its position is returned as is, with no
    // step.
    if (forwardDirection && (closestTopChild != null)) {
      return layoutManager.o0(closestTopChild);
    } else if (!forwardDirection && (closestBottomChild != null)) {
      return layoutManager.o0(closestBottomChild);
    } else {
      // If one side is not found, return the other
      targetView = forwardDirection ? closestBottomChild : closestTopChild;
    }
    // Only the fallback reaches here. With no child on either side there is no target.
    if (targetView == null) {
      return RecyclerView.NO_POSITION;
    }

    int position = layoutManager.o0(targetView);
    // The step is -1 when the reverse-layout result equals the fling direction, else +1. Position
    // 5 with a forward fling and no reverse layout gives 6.
    int direction = isReverseLayout(layoutManager) == forwardDirection ? -1 : 1;
    int targetPosition = position + direction;

    // Stepping past either end gives NO_POSITION instead of clamping.
    if ((targetPosition < 0) || (targetPosition >= itemCount)) {
      return RecyclerView.NO_POSITION;
    }

    return targetPosition;
  }

  public final int distanceToCenter(RecyclerView.LayoutManager layoutManager, View targetView, kh helper) {
    // Child midpoint minus container midpoint. With g=100, e=40, m=0, n=300 this is 120 - 150 =
    // -30. Odd sizes are truncated by integer division.
    return helper.g(targetView) + helper.e(targetView) / 2 - (helper.m() + (helper.n() / 2));
  }

  /**
   * Returns null when there are no children. On a tie the earlier child index wins, because the
   * comparison is strict.
   */
  public final View findCenterView(RecyclerView.LayoutManager layoutManager, kh helper) {
    int childCount = layoutManager.Q();
    if (childCount == 0) {
      return null;
    }

    View closestChild = null;
    int center = helper.m() + helper.n() / 2;
    int absClosest = Integer.MAX_VALUE;

    for (int i = 0; i < childCount; i++) {
      final View child = layoutManager.P(i);
      int childCenter = helper.g(child) + (helper.e(child) / 2);
      int absDistance = Math.abs(childCenter - center);

      if (absDistance < absClosest) {
        absClosest = absDistance;
        closestChild = child;
      }
    }

    return closestChild;
  }

  public final kh getOrientationHelper(RecyclerView.LayoutManager layoutManager) {
    if (layoutManager.s()) {
      return getVerticalHelper(layoutManager);
    } else if (layoutManager.r()) {
      return getHorizontalHelper(layoutManager);
    } else {
      return null;
    }
  }

  public final kh getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
    // The helper is rebuilt when its a is not this layout manager, so a swapped manager never gets
    // the old helper.
    if (verticalHelper == null || verticalHelper.a != layoutManager) {
      verticalHelper = kh.c(layoutManager);
    }
    return verticalHelper;
  }

  public final kh getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
    if (horizontalHelper == null || horizontalHelper.a != layoutManager) {
      horizontalHelper = kh.a(layoutManager);
    }
    return horizontalHelper;
  }

  /**
   * Only a velocity above 0 counts as forward; 0 counts as backward.
   */
  public final boolean isForwardFling(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
    if (layoutManager.r()) {
      return velocityX > 0;
    } else {
      return velocityY > 0;
    }
  }

  /**
   * Reverse when the vector toward the last item has a negative x or y. Returns false when no
   * vector is available. With 0 items it asks about position -1.
   */
  public final boolean isReverseLayout(RecyclerView.LayoutManager layoutManager) {
    int itemCount = layoutManager.f0();
    if (layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) {
      PointF vectorForEnd = ((RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager).computeScrollVectorForPosition(itemCount - 1);
      if (vectorForEnd != null) {
        return vectorForEnd.x < 0 || vectorForEnd.y < 0;
      }
    }
    return false;
  }
}
