/*
 * Connects the view holder's fields to the widgets inside one inflated list row, and later
 * detaches them again. The constructor looks up each widget by its resource id under the given
 * source view and stores it in the matching holder field. unbind clears those same fields.
 * Construction comes first; unbind then succeeds once, and after that the binding has no target
 * left.
 */
package com.torvinix.weather.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.torvinix.weather.v2.R;

import butterknife.internal.Utils;

public class AdapterWeatherRootList$Viewholder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. unbind sets this to null, and that null is how a second unbind call is
   * detected.
   */
  public AdapterWeatherRootList.Viewholder target;

  /**
   * Every lookup here is required. The library throws an IllegalStateException that names the
   * quoted field when the id is missing under source, and the AsType variant also checks the
   * widget's class. A layout that lacks one of these ids therefore fails here, at bind time, not
   * at first use.
   */
  public AdapterWeatherRootList$Viewholder_ViewBinding(AdapterWeatherRootList.Viewholder target, View source) {
    this.target = target;

    target.btnDetail = Utils.findRequiredViewAsType(source, R.id.tv_detail_weather_item, "field 'btnDetail'", TextView.class);
    // imgBlur is a plain View field, so it is fetched without a class check.
    target.imgBlur = Utils.findRequiredView(source, R.id.img_blur, "field 'imgBlur'");
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.img_background, "field 'ivBackground'", ImageView.class);
    target.ivWeather = Utils.findRequiredViewAsType(source, R.id.ivWeather, "field 'ivWeather'", ImageView.class);
    target.llMinMaxTemperature = Utils.findRequiredViewAsType(source, R.id.llMinMaxTemperature, "field 'llMinMaxTemperature'", LinearLayout.class);
    target.llTemperature = Utils.findRequiredViewAsType(source, R.id.llTemperature, "field 'llTemperature'", LinearLayout.class);
    target.tvChanceOfRain = Utils.findRequiredViewAsType(source, R.id.tv_chance_of_rain, "field 'tvChanceOfRain'", TextView.class);
    target.tvCloudCover = Utils.findRequiredViewAsType(source, R.id.tvCloudCover, "field 'tvCloudCover'", TextView.class);
    target.tvDateHour = Utils.findRequiredViewAsType(source, R.id.tvDateHourly, "field 'tvDateHour'", TextView.class);
    target.tvDay = Utils.findRequiredViewAsType(source, R.id.tvDay, "field 'tvDay'", TextView.class);
    target.tvDewPoit = Utils.findRequiredViewAsType(source, R.id.tvDewPoint, "field 'tvDewPoit'", TextView.class);
    target.tvHumidity = Utils.findRequiredViewAsType(source, R.id.tvHumidity, "field 'tvHumidity'", TextView.class);
    target.tvMaxTemperature = Utils.findRequiredViewAsType(source, R.id.tvMaxTemperature, "field 'tvMaxTemperature'", TextView.class);
    target.tvMinTemperature = Utils.findRequiredViewAsType(source, R.id.tvMinTemperature, "field 'tvMinTemperature'", TextView.class);
    target.tvMoonPhases = Utils.findRequiredViewAsType(source, R.id.tv_moon_phases, "field 'tvMoonPhases'", TextView.class);
    target.tvOzone = Utils.findRequiredViewAsType(source, R.id.tv_ozone, "field 'tvOzone'", TextView.class);
    target.tvPrecipitation = Utils.findRequiredViewAsType(source, R.id.tvPrecipitation, "field 'tvPrecipitation'", TextView.class);
    target.tvPressure = Utils.findRequiredViewAsType(source, R.id.tvPressure, "field 'tvPressure'", TextView.class);
    target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tv_summary_item, "field 'tvSummary'", TextView.class);
    target.tvTemperature = Utils.findRequiredViewAsType(source, R.id.tvTemperature, "field 'tvTemperature'", TextView.class);
    target.tvTimeHour = Utils.findRequiredViewAsType(source, R.id.tvTimeHour, "field 'tvTimeHour'", TextView.class);
    target.tvTypeTemperature = Utils.findRequiredViewAsType(source, R.id.tvTypeTemperature, "field 'tvTypeTemperature'", TextView.class);
    target.tvUVIndex = Utils.findRequiredViewAsType(source, R.id.tv_uv_index, "field 'tvUVIndex'", TextView.class);
    // Field names and id names differ in places: tvWindChill reads R.id.tvWillChill and
    // tvWindSpeed reads R.id.tvWidSpeed. The id given here decides which widget the field gets,
    // and it equals the one in the Viewholder's BindView annotation.
    target.tvWindChill = Utils.findRequiredViewAsType(source, R.id.tvWillChill, "field 'tvWindChill'", TextView.class);
    target.tvWindDect = Utils.findRequiredViewAsType(source, R.id.tvWindDrect, "field 'tvWindDect'", TextView.class);
    target.tvWindSpeed = Utils.findRequiredViewAsType(source, R.id.tvWidSpeed, "field 'tvWindSpeed'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copying to a local before clearing this.target lets the method still null the holder's
    // fields after the binding is detached. A second call finds target already null and throws.
    AdapterWeatherRootList.Viewholder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the holder's references to the row's widgets, so any later use of
    // these fields hits null.
    target.btnDetail = null;
    target.imgBlur = null;
    target.ivBackground = null;
    target.ivWeather = null;
    target.llMinMaxTemperature = null;
    target.llTemperature = null;
    target.tvChanceOfRain = null;
    target.tvCloudCover = null;
    target.tvDateHour = null;
    target.tvDay = null;
    target.tvDewPoit = null;
    target.tvHumidity = null;
    target.tvMaxTemperature = null;
    target.tvMinTemperature = null;
    target.tvMoonPhases = null;
    target.tvOzone = null;
    target.tvPrecipitation = null;
    target.tvPressure = null;
    target.tvSummary = null;
    target.tvTemperature = null;
    target.tvTimeHour = null;
    target.tvTypeTemperature = null;
    target.tvUVIndex = null;
    target.tvWindChill = null;
    target.tvWindDect = null;
    target.tvWindSpeed = null;
  }
}
