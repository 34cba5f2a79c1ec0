/*
 * Fills the five view fields of an hourly row holder with views looked up by id under a source
 * view, and clears them again on unbind. The constructor sets every field; unbind nulls the fields
 * and drops the held target, so calling unbind twice throws.
 */
package com.torvinix.weather.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.torvinix.weather.v2.R;

import butterknife.internal.Utils;

public class AdapterWeatherHourly$ViewHolder_ViewBinding implements Unbinder {
    public AdapterWeatherHourly.ViewHolder target;

    public AdapterWeatherHourly$ViewHolder_ViewBinding(AdapterWeatherHourly.ViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing under source or the view found is not of the
        // requested class, naming the field in the message.
        target.ivIconHourly = Utils.findRequiredViewAsType(source, R.id.ivIconHourly, "field 'ivIconHourly'", ImageView.class);
        target.ivRainProbability = Utils.findRequiredViewAsType(source, R.id.iv_hourly_rain_probability, "field 'ivRainProbability'", ImageView.class);
        target.llHour = Utils.findRequiredViewAsType(source, R.id.ll_hour, "field 'llHour'", LinearLayout.class);
        target.tvHour = Utils.findRequiredViewAsType(source, R.id.tvHourItem, "field 'tvHour'", TextView.class);
        target.tvRainProbability = Utils.findRequiredViewAsType(source, R.id.tv_hourly_rain_probability, "field 'tvRainProbability'", TextView.class);
    }

    @Override
    public void unbind() {
        AdapterWeatherHourly.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target before the fields makes any repeated unbind fail at the check above.
        this.target = null;

        target.ivIconHourly = null;
        target.ivRainProbability = null;
        target.llHour = null;
        target.tvHour = null;
        target.tvRainProbability = null;
    }
}
