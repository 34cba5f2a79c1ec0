/*
 * Connects the five views of a daily forecast record row to AdapterWeatherDay.ViewHolder: the
 * condition icon, the day label, the maximum and minimum temperature, and the row layout.
 * ButterKnife.bind in the ViewHolder constructor finds this class by its name and calls the
 * constructor. unbind later drops each reference, so the holder no longer keeps the views.
 */
package com.torvinix.weather.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.torvinix.weather.v2.R;

import butterknife.internal.Utils;

/**
 * Binds the views of each daily forecast record
 */
public class AdapterWeatherDay$ViewHolder_ViewBinding implements Unbinder {
    public AdapterWeatherDay.ViewHolder target;

    public AdapterWeatherDay$ViewHolder_ViewBinding(AdapterWeatherDay.ViewHolder target, View source) {
        this.target = target;

        // Each required lookup throws if its id is absent or its view type differs. The quoted
        // text names the field in that error.
        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIconDay, "field 'ivIcon'", ImageView.class);
        target.tvDay = Utils.findRequiredViewAsType(source, R.id.tvDayItem, "field 'tvDay'", TextView.class);
        target.tvMaxTemperature = Utils.findRequiredViewAsType(source, R.id.tvMaxTemperature, "field 'tvMaxTemperature'", TextView.class);
        target.tvMinTemperature = Utils.findRequiredViewAsType(source, R.id.tvMinTemperature, "field 'tvMinTemperature'", TextView.class);
        target.rlDay = Utils.findRequiredViewAsType(source, R.id.rl_day, "field 'rlDay'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        AdapterWeatherDay.ViewHolder target = this.target;
        // A second unbind throws, because target is set to null first. After that, the five bound
        // views, including rlDay, are released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivIcon = null;
        target.tvDay = null;
        target.tvMaxTemperature = null;
        target.tvMinTemperature = null;
        target.rlDay = null;
    }
}
