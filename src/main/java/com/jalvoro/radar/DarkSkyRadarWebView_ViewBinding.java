/*
 * Binds the rgMenu, mMenuContainer and leftMenu fields of DarkSkyRadarWebView to views found by id
 * in the inflated layout, and clears them on unbind. The parent binding runs first in the
 * constructor and last in unbind.
 */
package com.jalvoro.radar;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import unnamed.R;
import butterknife.internal.Utils;

public class DarkSkyRadarWebView_ViewBinding extends AbsRadarWebView_ViewBinding {
  public DarkSkyRadarWebView target;

  public DarkSkyRadarWebView_ViewBinding(DarkSkyRadarWebView target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and names the field in
    // the message.
    target.rgMenu = Utils.findRequiredViewAsType(source, R.id.rg_menu, "field 'rgMenu'", RadioGroup.class);
    target.mMenuContainer = Utils.findRequiredViewAsType(source, R.id.menu_container, "field 'mMenuContainer'", FrameLayout.class);
    target.leftMenu = Utils.findRequiredViewAsType(source, R.id.left_menu, "field 'leftMenu'", ImageView.class);
  }

  @Override
  public void unbind() {
    DarkSkyRadarWebView target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rgMenu = null;
    target.mMenuContainer = null;
    target.leftMenu = null;

    super.unbind();
  }
}
