/*
 * Binds the daily fragment's toolbar, address label and list to its fields by id from the inflated
 * view, and clears them on unbind. ButterKnife's findRequiredViewAsType throws when an id is
 * absent or the view has another type.
 */
package com.torvinix.weather.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.torvinix.weather.v2.R;

import butterknife.internal.Utils;

public class WeatherListDayFragment_ViewBinding implements Unbinder {
  public WeatherListDayFragment target;

  public WeatherListDayFragment_ViewBinding(WeatherListDayFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_daily, "field 'toolbar'", Toolbar.class);
    target.tvAddressName = Utils.findRequiredViewAsType(source, R.id.tv_address_name, "field 'tvAddressName'", TextView.class);
    target.lvDay = Utils.findRequiredViewAsType(source, R.id.lvDay, "field 'lvDay'", ListView.class);
  }

  @Override
  public void unbind() {
    WeatherListDayFragment target = this.target;
    // unbind works once: target is nulled on the first call, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tvAddressName = null;
    target.lvDay = null;
  }
}
