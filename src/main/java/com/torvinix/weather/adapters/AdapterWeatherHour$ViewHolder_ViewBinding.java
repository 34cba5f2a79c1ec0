/*
 * Attaches the temperature text, hour text, row layout and condition icon of an hourly forecast
 * row to AdapterWeatherHour.ViewHolder, and clears them in unbind. ButterKnife.bind in the
 * ViewHolder constructor finds this class by its name.
 */
package com.torvinix.weather.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.torvinix.weather.v2.R;

import butterknife.internal.Utils;

/**
 * Binds the views of the hourly forecast ViewHolder
 */
public class AdapterWeatherHour$ViewHolder_ViewBinding implements Unbinder {
    public AdapterWeatherHour.ViewHolder target;

    public AdapterWeatherHour$ViewHolder_ViewBinding(AdapterWeatherHour.ViewHolder target, View source) {
        this.target = target;

        target.tvTemperature = Utils.findRequiredViewAsType(source, R.id.tvTemperature, "field 'tvTemperature'", TextView.class);
        // tvHour receives the 12-hour or 24-hour time text from onBindViewHolder. A missing id or
        // a wrong view type makes this lookup throw.
        target.tvHour = Utils.findRequiredViewAsType(source, R.id.tvHourItem, "field 'tvHour'", TextView.class);
        target.llHour = Utils.findRequiredViewAsType(source, R.id.ll_hour, "field 'llHour'", LinearLayout.class);
        target.ivIconHourly = Utils.findRequiredViewAsType(source, R.id.ivIconHourly, "field 'ivIconHourly'", ImageView.class);
    }

    @Override
    public void unbind() {
        AdapterWeatherHour.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first means a second unbind hits the exception above.
        this.target = null;

        target.tvTemperature = null;
        target.tvHour = null;
        target.llHour = null;
        target.ivIconHourly = null;
    }
}
