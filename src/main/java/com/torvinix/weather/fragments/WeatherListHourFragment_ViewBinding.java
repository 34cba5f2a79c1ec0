/*
 * Binds the hourly fragment's toolbar, address label, title label and list to its fields by id
 * from the inflated view. unbind nulls all four of them. ButterKnife's findRequiredViewAsType
 * throws when an id is missing or the view has the wrong type.
 */
package com.torvinix.weather.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.torvinix.weather.v2.R;

import butterknife.internal.Utils;

public class WeatherListHourFragment_ViewBinding implements Unbinder {
  public WeatherListHourFragment target;

  public WeatherListHourFragment_ViewBinding(WeatherListHourFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_hourly, "field 'toolbar'", Toolbar.class);
    target.tvAddressName = Utils.findRequiredViewAsType(source, R.id.tv_address_name, "field 'tvAddressName'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_hourly_time, "field 'tvTime'", TextView.class);
    target.lvHourly = Utils.findRequiredViewAsType(source, R.id.lvHour, "field 'lvHourly'", ListView.class);
  }

  @Override
  public void unbind() {
    WeatherListHourFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tvAddressName = null;
    target.tvTime = null;
    target.lvHourly = null;
  }
}
