/*
 * Draws a sun-path dial. onDraw fits a half circle into the view, centred at the bottom, and
 * places a filled pointer along it according to the progress. setProgress and setDrawPointer store
 * their value and call invalidate, so each change is redrawn on the next frame. Every draw reuses
 * the same Paint and RectF.
 */
package com.torvinix.weather.weather.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The sun's path over the day: a dashed half circle over the top of the view, and the sun as a
 * pointer at the progress (0 to 100) from the left end (sunrise) to the right end (sunset).
 */
public class CircularSeekBar extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF arcRect = new RectF();
    public int progress = 0;
    public boolean drawPointer = true;

    public CircularSeekBar(Context context) {
        super(context);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // The value is clamped to 0..100, so 150 draws the pointer at the right end (sunset) and
        // -5 draws it at the left end (sunrise).
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setDrawPointer(boolean drawPointer) {
        this.drawPointer = drawPointer;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float pointerRadius = 7 * density;
        // The pointer radius (7 dp) is kept free at both sides and at the bottom so the pointer
        // fits. Example: width 300, height 120 and density 2 give a pointer radius of 14, r =
        // min(150, 120) − 14 = 106, and a centre at (150, 106).
        float radius = Math.min(getWidth() / 2f, getHeight()) - pointerRadius;
        float cx = getWidth() / 2f;
        float cy = getHeight() - pointerRadius;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(0xAAFFFFFF);
        paint.setPathEffect(new DashPathEffect(new float[]{4 * density, 4 * density}, 0));
        // The arc starts at 180°, the left end, and sweeps 180° over the top to the right end. The
        // dash effect is cleared next so the pointer is drawn solid.
        canvas.drawArc(arcRect, 180, 180, false, paint);
        paint.setPathEffect(null);
        if (drawPointer) {
            // Progress 0 gives 180° (left end). Progress 50 gives 270°, which is the top because
            // screen y grows downward. Progress 100 gives 360° (right end).
            double angle = Math.toRadians(180 + 180 * progress / 100.0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFC107);
            canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), pointerRadius, paint);
        }
    }
}
