/*
 * Binds the mAmberRadarView and mToolbar fields of RadarActivity to views found by id, and clears
 * them on unbind. The parent binding runs first in the constructor and last in unbind.
 */
package com.jalvoro.radar;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.utils.base.LBaseSupportActivity_ViewBinding;

import unnamed.R;
import butterknife.internal.Utils;

public class RadarActivity_ViewBinding extends LBaseSupportActivity_ViewBinding {
  public RadarActivity target;

  public RadarActivity_ViewBinding(RadarActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or the view has another type.
    target.mAmberRadarView = Utils.findRequiredViewAsType(source, R.id.radar_detail, "field 'mAmberRadarView'", AmberRadarView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    RadarActivity target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAmberRadarView = null;
    target.mToolbar = null;

    super.unbind();
  }
}
