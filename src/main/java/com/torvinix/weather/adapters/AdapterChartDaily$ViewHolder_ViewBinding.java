/*
 * Wires the three views of a daily chart row into the fields of AdapterChartDaily.ViewHolder, and
 * unbind releases them again. ButterKnife.bind in the ViewHolder constructor reaches this class by
 * its name.
 */
package com.torvinix.weather.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.torvinix.weather.v2.R;

import butterknife.internal.Utils;

/**
 * Binds the views of the daily chart ViewHolder
 */
public class AdapterChartDaily$ViewHolder_ViewBinding implements Unbinder {
    public AdapterChartDaily.ViewHolder target;

    public AdapterChartDaily$ViewHolder_ViewBinding(AdapterChartDaily.ViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type. The quoted string
        // names the field in that error. updateBarHeight later casts ivChart's layout params to
        // LinearLayout.LayoutParams and logs any failure.
        target.ivChart = Utils.findRequiredViewAsType(source, R.id.iv_chart_item_daily, "field 'ivChart'", ImageView.class);
        target.tvTempMax = Utils.findRequiredViewAsType(source, R.id.tv_temp_max, "field 'tvTempMax'", TextView.class);
        target.tvTempMin = Utils.findRequiredViewAsType(source, R.id.tv_temp_min, "field 'tvTempMin'", TextView.class);
    }

    @Override
    public void unbind() {
        AdapterChartDaily.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivChart = null;
        target.tvTempMax = null;
        target.tvTempMin = null;
    }
}
