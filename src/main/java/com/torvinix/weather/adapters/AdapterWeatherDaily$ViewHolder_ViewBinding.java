/*
 * Binds the four views of a daily forecast row to AdapterWeatherDaily.ViewHolder: the day label,
 * the condition icon, and the rain icon and percentage. unbind releases them. ButterKnife.bind in
 * the ViewHolder constructor locates this class by its name.
 */
package com.torvinix.weather.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.torvinix.weather.v2.R;

import butterknife.internal.Utils;

/**
 * Binds the views of the daily forecast ViewHolder
 */
public class AdapterWeatherDaily$ViewHolder_ViewBinding implements Unbinder {
    public AdapterWeatherDaily.ViewHolder target;

    public AdapterWeatherDaily$ViewHolder_ViewBinding(AdapterWeatherDaily.ViewHolder target, View source) {
        this.target = target;

        // A missing id or a view of another type makes the lookup throw, with the quoted field
        // name in the message.
        target.ivSummary = Utils.findRequiredViewAsType(source, R.id.iv_summary, "field 'ivSummary'", ImageView.class);
        target.tvDay = Utils.findRequiredViewAsType(source, R.id.tv_day_of_week, "field 'tvDay'", TextView.class);
        target.ivRainProbability = Utils.findRequiredViewAsType(source, R.id.iv_hourly_rain_probability, "field 'ivRainProbability'", ImageView.class);
        target.tvRainProbability = Utils.findRequiredViewAsType(source, R.id.tv_hourly_rain_probability, "field 'tvRainProbability'", TextView.class);
    }

    @Override
    public void unbind() {
        AdapterWeatherDaily.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes a repeated unbind fail on the check above.
        this.target = null;

        target.ivSummary = null;
        target.tvDay = null;
        target.ivRainProbability = null;
        target.tvRainProbability = null;
    }
}
