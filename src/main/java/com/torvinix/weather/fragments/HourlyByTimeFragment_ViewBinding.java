package com.torvinix.weather.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.torvinix.weather.v2.R;

import unnamed.gq;

public class HourlyByTimeFragment_ViewBinding implements Unbinder {
    public HourlyByTimeFragment target;

    public HourlyByTimeFragment_ViewBinding(HourlyByTimeFragment target, View source) {
        this.target = target;
        target.toolbar = gq.d(source, R.id.toolbar_hourly, "field 'toolbar'", Toolbar.class);
        target.tvAddressName = gq.d(source, R.id.tv_address_name, "field 'tvAddressName'", TextView.class);
        target.tvTime = gq.d(source, R.id.tv_hourly_time, "field 'tvTime'", TextView.class);
        target.lvHourly = gq.d(source, R.id.lvHour, "field 'lvHourly'", ListView.class);
        target.progressBar = gq.c(source, R.id.progressBar, "field 'progressBar'");
    }

    @Override
    public void unbind() {
        HourlyByTimeFragment target = this.target;
        // A second unbind throws, because target is nulled on the first call. No listeners are set
        // here, so only fields need clearing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.toolbar = null;
        target.tvAddressName = null;
        target.tvTime = null;
        target.lvHourly = null;
        target.progressBar = null;
    }
}
