package com.torvinix.weather.weather.indicator;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.HomePagerAdapter;

/**
 * The home screen's page indicator: one circle per place of the looping HomePagerAdapter, not per
 * page, so the two extra pages at its ends fill the circle of the place they show.
 */
public class CirclePageIndicator extends CirclePageIndicatorLockScreen {

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getPageCount() {
        if (viewPager != null && viewPager.getAdapter() instanceof HomePagerAdapter) {
            return ((HomePagerAdapter) viewPager.getAdapter()).addresses.size();
        }
        return super.getPageCount();
    }

    @Override
    public int getCurrentPage() {
        if (viewPager != null && viewPager.getAdapter() instanceof HomePagerAdapter) {
            return ((HomePagerAdapter) viewPager.getAdapter()).getRealPosition(viewPager.getCurrentItem());
        }
        return super.getCurrentPage();
    }
}
