/*
 * Connects MyLocationActivity's six view fields to views found by id in a source view, and clears
 * them on unbind. Each lookup is required, so a missing or mistyped view fails while binding
 * rather than later. The base binding is set up first and released last.
 */
package com.torvinix.weather.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.utils.base.LBaseSupportActivity_ViewBinding;
import com.torvinix.weather.v2.R;

import butterknife.internal.Utils;

public class MyLocationActivity_ViewBinding extends LBaseSupportActivity_ViewBinding {
  public MyLocationActivity target;

  public MyLocationActivity_ViewBinding(MyLocationActivity target, View source) {
    super(target, source);

    this.target = target;

    // The quoted field name only appears in the exception thrown when a required view is missing.
    target.ivDeleteLocation = Utils.findRequiredViewAsType(source, R.id.iv_delete_location, "field 'ivDeleteLocation'", ImageView.class);
    target.ivEditLocation = Utils.findRequiredViewAsType(source, R.id.iv_edit_location, "field 'ivEditLocation'", ImageView.class);
    target.llAddLocation = Utils.findRequiredViewAsType(source, R.id.ll_add_location, "field 'llAddLocation'", LinearLayout.class);
    target.rvMyLocation = Utils.findRequiredViewAsType(source, R.id.rv_my_location, "field 'rvMyLocation'", RecyclerView.class);
    target.tgCurrentLocation = Utils.findRequiredViewAsType(source, R.id.tg_current_location, "field 'tgCurrentLocation'", ToggleButton.class);
    target.toolbarEdit = Utils.findRequiredViewAsType(source, R.id.toolbar_edit, "field 'toolbarEdit'", Toolbar.class);
  }

  @Override
  public void unbind() {
    MyLocationActivity target = this.target;
    // Unbinding a second time throws, because the target reference is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivDeleteLocation = null;
    target.ivEditLocation = null;
    target.llAddLocation = null;
    target.rvMyLocation = null;
    target.tgCurrentLocation = null;
    target.toolbarEdit = null;

    // The base class's bindings are released after this class's own fields are nulled.
    super.unbind();
  }
}
