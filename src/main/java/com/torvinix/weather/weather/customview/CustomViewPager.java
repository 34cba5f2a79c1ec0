/*
 * Adds nothing to ViewPager: both constructors only pass their arguments through, so it behaves as
 * a plain ViewPager wherever a layout names it.
 */
package com.torvinix.weather.weather.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The home screen's pager of places.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
