/*
 * Looks up each of the four annotated SettingActivity views in the layout by id and assigns it to
 * its field, failing if a required view is missing or has the wrong type. unbind clears these
 * fields again. The constructor has to run before the activity uses the fields, and unbind can be
 * called only once: a second call finds the target already cleared and throws.
 */
package com.torvinix.weather.activities;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.utils.base.LBaseSupportActivity_ViewBinding;
import com.torvinix.weather.v2.R;

import butterknife.internal.Utils;

public class SettingActivity_ViewBinding extends LBaseSupportActivity_ViewBinding {
  public SettingActivity target;

  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    super(target, source);
    this.target = target;

    target.tgLockScreenSettings = Utils.findRequiredViewAsType(source, R.id.tgLock_settings, "field 'tgLockScreenSettings'", ToggleButton.class);
    target.tgTemperatureSetting = Utils.findRequiredViewAsType(source, R.id.tgTemperature_setting, "field 'tgTemperatureSetting'", ToggleButton.class);
    target.tgTimeFormatSetting = Utils.findRequiredViewAsType(source, R.id.tg_format_time_setting, "field 'tgTimeFormatSetting'", ToggleButton.class);
    target.tvWindSpeedFormat = Utils.findRequiredViewAsType(source, R.id.tv_wind_speed_format, "field 'tvWindSpeedFormat'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tgLockScreenSettings = null;
    target.tgTemperatureSetting = null;
    target.tgTimeFormatSetting = null;
    target.tvWindSpeedFormat = null;

    super.unbind();
  }
}
