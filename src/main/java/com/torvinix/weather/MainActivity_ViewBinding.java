/*
 * Connects MainActivity's view fields to views found by id in a source view, and clears them again
 * on unbind. The constructor lets the base binding bind its own views first and then fills
 * thirteen fields, twelve of them required. unbind reverses this: it detaches the target, nulls
 * every field, and only then hands control to the base class. A binding can be unbound once; any
 * later call fails.
 */
package com.torvinix.weather;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.utils.base.LBaseSupportActivity_ViewBinding;
import com.torvinix.weather.v2.R;
import com.torvinix.weather.weather.customview.CustomViewPager;
import com.torvinix.weather.weather.indicator.CirclePageIndicator;
import com.wang.avi.AVLoadingIndicatorView;

import butterknife.internal.Utils;

public class MainActivity_ViewBinding extends LBaseSupportActivity_ViewBinding {
  public MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has the wrong
    // type, and the quoted text names the field in that error.
    target.ivBackGroundHome = Utils.findRequiredViewAsType(source, R.id.ivHome, "field 'ivBackGroundHome'", ImageView.class);
    target.ivGiftHome = Utils.findRequiredViewAsType(source, R.id.iv_gift_home, "field 'ivGiftHome'", ImageView.class);
    target.ivLocation = Utils.findRequiredViewAsType(source, R.id.ivLocation, "field 'ivLocation'", ImageView.class);
    target.ivLockHome = Utils.findRequiredViewAsType(source, R.id.iv_lock_home, "field 'ivLockHome'", ImageView.class);
    target.llLockHome = Utils.findRequiredViewAsType(source, R.id.ll_lock_home, "field 'llLockHome'", LinearLayout.class);
    target.indicatorHome = Utils.findRequiredViewAsType(source, R.id.indicatorHome, "field 'indicatorHome'", CirclePageIndicator.class);
    target.tvLockHome = Utils.findRequiredViewAsType(source, R.id.tv_lock_home, "field 'tvLockHome'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", CustomViewPager.class);
    target.rlOptionHome = Utils.findRequiredViewAsType(source, R.id.rl_option_home, "field 'rlOptionHome'", RelativeLayout.class);
    // rlSplash is the only optional lookup, so it stays null when the layout has no rl_splash view
    // and MainActivity must allow for that.
    target.rlSplash = Utils.findOptionalViewAsType(source, R.id.rl_splash, "field 'rlSplash'", View.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mProgressLoading = Utils.findRequiredViewAsType(source, R.id.progress_loading, "field 'mProgressLoading'", AVLoadingIndicatorView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared first, so the binding no longer points at the activity even
    // though its fields are nulled through the local copy.
    this.target = null;

    target.ivBackGroundHome = null;
    target.ivGiftHome = null;
    target.ivLocation = null;
    target.ivLockHome = null;
    target.llLockHome = null;
    target.indicatorHome = null;
    target.tvLockHome = null;
    target.tvTitle = null;
    target.viewPager = null;
    target.rlOptionHome = null;
    target.rlSplash = null;
    target.mToolbar = null;
    target.mProgressLoading = null;

    // The base binding is released last, mirroring the constructor, which bound it first.
    super.unbind();
  }
}
