/*
 * Binds the activity's RecyclerView, toolbar and app bar by id after the base binding runs. unbind
 * clears them and then hands over to the base unbind. A missing or wrongly typed view throws at
 * construction.
 */
package com.torvinix.weather.widgets.widget_guide;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.utils.base.LBaseSupportActivity_ViewBinding;
import com.torvinix.weather.v2.R;

import butterknife.internal.Utils;

public class AppWidgetsGuideActivity_ViewBinding extends LBaseSupportActivity_ViewBinding
{
  public AppWidgetsGuideActivity target;
  
  public AppWidgetsGuideActivity_ViewBinding(AppWidgetsGuideActivity target, View view)
  {
    super(target, view);
    this.target = target;
    target.rvAppWidgets = Utils.findRequiredViewAsType(view, R.id.rv_app_widgets, "field 'rvAppWidgets'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appBarLayout = Utils.findRequiredViewAsType(view, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
  }
  
  @Override
  public void unbind()
  {
    AppWidgetsGuideActivity target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target before the fields is what lets a repeated unbind hit the check above.
    this.target = null;
    target.rvAppWidgets = null;
    target.toolbar = null;
    target.appBarLayout = null;
    super.unbind();
  }
}
