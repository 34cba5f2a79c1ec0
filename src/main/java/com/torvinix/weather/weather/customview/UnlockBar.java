/*
 * A slide-to-unlock bar: a thumb image is dragged along the bar by changing its left margin, and a
 * label fades as the thumb moves. onTouchEvent tracks the gesture in downOffset, touchStartX and
 * thumbOffset. A release at the far end calls the UnlockListener, and an earlier release animates
 * the thumb back through resetThumb. init inflates the layout that supplies both image views, so
 * it must run before any touch or animation call.
 */
package com.torvinix.weather.weather.customview;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvinix.weather.v2.R;

public class UnlockBar extends RelativeLayout {
    /**
     * The thumb offset and finger x recorded at touch-down; each move is measured relative to
     * them.
     */
    public int downOffset = 0;
    public boolean dragging = false;
    public ImageView textLabel = null;
    /**
     * The thumb's left margin in pixels, clamped to 0 through measuredWidth - thumbWidth while
     * dragging.
     */
    public int thumbOffset = 0;
    public ImageView thumbImage = null;
    /**
     * A fixed width used for the hit test and the end clamp, not the image's measured size.
     */
    public int thumbWidth = 0;
    public float touchStartX = 0f;
    public UnlockListener unlockListener = null;

    public interface UnlockListener {
        void onUnlock();
    }

    public UnlockBar(Context context) {
        super(context);
        init(context, null);
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UnlockBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.unlock_main, this, true);
        textLabel = findViewById(R.id.text_label);
        thumbImage = findViewById(R.id.img_thumb);
        // 40 dp becomes 80 px at density 2.0.
        thumbWidth = dpToPx(40);
    }

    public final int dpToPx(int dp) {
        // Rounds to the nearest pixel, so 40 dp at density 2.625 gives 105 px.
        return Math.round(((float) dp) * getResources().getDisplayMetrics().density);
    }

    public void resetThumb() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbImage.getLayoutParams();
        // Animates the margin from its current value down to 0 over 300 ms and re-lays out on each
        // frame. The label alpha jumps back to 1 at once instead of animating.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(params.leftMargin, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.leftMargin = (Integer) animation.getAnimatedValue();
                thumbImage.requestLayout();
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
        textLabel.setAlpha(1f);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returning true keeps this view receiving the rest of the gesture, even when the
        // touch-down missed the thumb.
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Start dragging only when the touch lands on the thumb
            if (event.getX() > ((float) thumbOffset) && event.getX() < ((float) (thumbOffset + thumbWidth))) {
                dragging = true;
                touchStartX = event.getX();
                downOffset = thumbOffset;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Any release or cancel ends the drag. A release short of the end snaps the thumb
            // back, and this happens after any UP, dragged or not. At the clamped end, the
            // listener is called and the thumb stays put.
            dragging = false;
            if (((float) thumbOffset) < ((float) (getMeasuredWidth() - thumbWidth))) {
                thumbOffset = 0;
                resetThumb();
            } else if (unlockListener != null) {
                unlockListener.onUnlock();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && dragging) {
            // The offset follows the finger. For example, a touch-down at x=30 with offset 0
            // followed by a move to x=130 gives 100.
            thumbOffset = (int) (((float) downOffset) + (event.getX() - touchStartX));
            if (thumbOffset <= 0) {
                thumbOffset = 0;
            }
            // At the end the offset is clamped and the label alpha is left as it is. Otherwise
            // alpha is 1 - 0.02 times the whole percent of travel: on a 400 px track, offset 100
            // is 25 % and gives 0.5, and alpha reaches 0 at the midpoint.
            if (((float) thumbOffset) >= ((float) getMeasuredWidth()) - ((float) thumbWidth)) {
                thumbOffset = getMeasuredWidth() - thumbWidth;
            } else {
                // Fade the label as the thumb moves towards the end
                textLabel.setAlpha(1f - (0.02f * ((float) ((int) ((((float) (thumbOffset * 100)) * 1.0f) / (((float) getMeasuredWidth()) - (((float) thumbWidth) * 1.0f)))))));
            }
            // Applies the offset through setMargins, which sets the other three margins to 0.
            setMarginLeft(thumbOffset);
        }
        return true;
    }

    /**
     * Only one listener is held; a new call replaces the previous one.
     */
    public void setOnUnlockListener(UnlockListener listener) {
        unlockListener = listener;
    }

    public void setAnimationImage() {
        // Pulses the label between 0.2 and 1 alpha, reversing every 300 ms with no end. This is a
        // view Animation and runs separately from the setAlpha calls made while dragging.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setFillAfter(true);
        textLabel.startAnimation(alphaAnimation);
    }

    private void setMarginLeft(int margin) {
        // Does nothing if the layout supplied no thumb view.
        if (thumbImage != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbImage.getLayoutParams();
            layoutParams.setMargins(margin, 0, 0, 0);
            thumbImage.setLayoutParams(layoutParams);
        }
    }
}
