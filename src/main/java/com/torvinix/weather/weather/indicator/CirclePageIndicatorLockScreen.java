/*
 * Draws a centred row of outlined circles and fills the current one. The page count and the
 * current page come from getPageCount and getCurrentPage, which subclasses can override to change
 * both measuring and drawing. setViewPager hooks this view to a pager as its page listener and to
 * the pager's adapter as a data observer. Selection redraws the row, data changes remeasure it,
 * and every page event is forwarded to the optional listener.
 */
package com.torvinix.weather.weather.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of circles, one per page of a ViewPager, the current one filled. It listens to the pager
 * itself and hands each page event on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicatorLockScreen extends View implements ViewPager.OnPageChangeListener {

    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float radius;
    public ViewPager viewPager;
    public ViewPager.OnPageChangeListener listener;
    /**
     * The width depends on the page count, so an adapter change needs a new measure as well as a
     * redraw.
     */
    public final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicatorLockScreen(Context context) {
        this(context, null);
    }

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults are a 3 dp radius, a white fill and a 1 dp light-gray outline.
        radius = 3 * getResources().getDisplayMetrics().density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        strokePaint.setColor(Color.LTGRAY);
    }

    public void setViewPager(ViewPager pager) {
        // The view detaches itself from any earlier pager so it does not receive events from two
        // pagers. The new pager must not be null.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        // The observer is registered only on the adapter the pager has at this moment; an adapter
        // set on the pager later is not observed.
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().registerDataSetObserver(dataObserver);
        }
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The radius sets both the size and the spacing, so changing it needs a new layout. The colour
     * setters below only redraw.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    /** The number of circles. */
    public int getPageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    /** The circle that is filled. */
    public int getCurrentPage() {
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    /**
     * The width allows 3·count − 1 diameters. Example: 4 pages with a radius of 6 px give 11 × 12
     * + 2 = 134 px plus padding, while the drawn row spans 3 × 36 + 12 = 120 px. resolveSize lets
     * the parent's constraints override these sizes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (getPaddingLeft() + getPaddingRight() + Math.max(getPageCount() * 3 - 1, 0) * radius * 2 + 2);
        int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + strokePaint.getStrokeWidth() + 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        // Nothing is drawn when there are no pages or only one.
        if (count <= 1) {
            return;
        }
        // Circle centres are 6 radii apart, which leaves a gap of 4 radii between circles. startX
        // centres the row: at a width of 200 with 4 pages and a radius of 6, startX = (200 − 108)
        // / 2 = 46.
        float spacing = radius * 6;
        float startX = (getWidth() - (count - 1) * spacing) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, cy, radius, strokePaint);
        }
        // The filled circle is drawn last so that it covers the outline at the current page.
        canvas.drawCircle(startX + getCurrentPage() * spacing, cy, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scrolling is only forwarded: the filled circle moves when a page is selected, not during
        // the drag.
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
