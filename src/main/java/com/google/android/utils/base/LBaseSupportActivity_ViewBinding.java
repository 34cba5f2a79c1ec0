package com.google.android.utils.base;

import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

/**
 * The binding of LBaseSupportActivity itself, which binds no view; the screens' bindings extend
 * it and call its unbind last. Unbinding twice throws.
 */
public class LBaseSupportActivity_ViewBinding implements Unbinder {
    private LBaseSupportActivity target;

    public LBaseSupportActivity_ViewBinding(LBaseSupportActivity target, View source) {
        this.target = target;
    }

    @Override
    @CallSuper
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
