// Stand-in for SeekArc (com.triggertrap.seekarc, not served by any registry): only the members this app
// calls. It draws its track and its progress (0 to 100) as an arc over the top half of its bounds, from
// the left end to the right end; it takes no touch input.
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SeekArc extends View {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int progress = 0;

    public SeekArc(Context context) {
        super(context);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekArc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        float radius = Math.min(getWidth() / 2f, getHeight()) - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() - stroke;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(0x66FFFFFF);
        canvas.drawArc(arcRect, 180, 180, false, arcPaint);
        arcPaint.setColor(0xFFFFC107);
        canvas.drawArc(arcRect, 180, 180 * progress / 100f, false, arcPaint);
    }
}
