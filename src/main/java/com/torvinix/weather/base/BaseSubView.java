/*
 * FrameLayout base for sub-views that need their hosting activity. Each of the three constructors
 * passes its context to bindActivity, which stores it in activity only when it is an
 * LBaseSupportActivity. For any other context, activity stays null and getBaseActivity returns
 * null.
 */
package com.torvinix.weather.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.utils.base.LBaseSupportActivity;

public abstract class BaseSubView extends FrameLayout {

    public LBaseSupportActivity activity;

    public BaseSubView(Context context) {
        super(context);
        bindActivity(context);
    }

    public BaseSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindActivity(context);
    }

    public BaseSubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindActivity(context);
    }

    public final void bindActivity(Context context) {
        if (context instanceof LBaseSupportActivity)
            activity = (LBaseSupportActivity) context;
    }

    public LBaseSupportActivity getBaseActivity() {
        return activity;
    }
}
