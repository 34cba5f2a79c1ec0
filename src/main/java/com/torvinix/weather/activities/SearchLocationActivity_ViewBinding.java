/*
 * A Butter Knife binding that, on construction, looks up each of the activity's seven view fields
 * in source by id and assigns them. Unbind sets them back to null. findRequiredView throws if a
 * required id is missing from the layout.
 */
package com.torvinix.weather.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.utils.base.LBaseSupportActivity_ViewBinding;
import com.torvinix.weather.v2.R;

import butterknife.internal.Utils;

public class SearchLocationActivity_ViewBinding extends LBaseSupportActivity_ViewBinding {
  /**
   * Held until unbind, which sets it to null to mark the bindings as cleared.
   */
  public SearchLocationActivity target;

  public SearchLocationActivity_ViewBinding(SearchLocationActivity target, View source) {
    super(target, source);

    this.target = target;

    target.tvRecentSearch = Utils.findRequiredViewAsType(source, R.id.tv_recent_address_searched, "field 'tvRecentSearch'", TextView.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    // The banner field is bound to the adView id.
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.adView, "field 'llBannerBottom'", LinearLayout.class);
    target.lvSearchLocation = Utils.findRequiredViewAsType(source, R.id.lv_search_location, "field 'lvSearchLocation'", ListView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search_location, "field 'etSearch'", EditText.class);
    // progressBar and rootContainer are bound as plain View with no cast.
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.rootContainer = Utils.findRequiredView(source, R.id.container_search, "field 'rootContainer'");
  }

  @Override
  public void unbind() {
    SearchLocationActivity target = this.target;
    // A second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRecentSearch = null;
    target.ivClose = null;
    target.llBannerBottom = null;
    target.lvSearchLocation = null;
    target.etSearch = null;
    target.progressBar = null;
    target.rootContainer = null;

    // The base class unbinds after this class's fields are cleared.
    super.unbind();
  }
}
