/*
 * Connects a HomeFragment to its inflated layout. The constructor looks up each view by id in
 * source and assigns it to the matching field of target. It also attaches a debounced click
 * listener to six views, all of which forward to target.onClick. The six View fields keep those
 * clickable views so that unbind can detach their listeners later. unbind is the reverse step and
 * can run only once: it nulls every field it filled and clears every listener it set, after which
 * this object holds no reference to the fragment or its views.
 */
package com.torvinix.weather.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.github.mikephil.charting.charts.LineChart;
import com.torvinix.weather.v2.R;
import com.torvinix.weather.weather.customview.CircularSeekBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HomeFragment_ViewBinding implements Unbinder {
    /**
     * The bound fragment, which every click listener captures; unbind sets it to null.
     */
    public HomeFragment target;
    /**
     * Kept only so that unbind can reach these views again to remove their click listeners.
     */
    public View viewDetailWeatherDetail;
    public View viewMoreDay;
    public View viewMoreHour;
    public View viewClickLocation;
    public View viewRadarAddress;
    public View viewDetailCurrently;

    public HomeFragment_ViewBinding(final HomeFragment target, View source) {
        this.target = target;
        // Each required lookup throws IllegalStateException if the id is missing from source or
        // the view is not of the given class; the quoted string names the field in that error
        // message.
        target.ivMoonPhasesHome = Utils.findRequiredViewAsType(source, R.id.iv_moon_phases, "field 'ivMoonPhasesHome'", ImageView.class);
        target.ivWeatherHome = Utils.findRequiredViewAsType(source, R.id.ivWeatherHome, "field 'ivWeatherHome'", ImageView.class);
        target.recyclerViewDay = Utils.findRequiredViewAsType(source, R.id.rvDay, "field 'recyclerViewDay'", RecyclerView.class);
        target.recyclerViewHour = Utils.findRequiredViewAsType(source, R.id.rvHour, "field 'recyclerViewHour'", RecyclerView.class);
        target.tvCloudCoverHome = Utils.findRequiredViewAsType(source, R.id.tvCloudCover, "field 'tvCloudCoverHome'", TextView.class);
        target.tvDewPointHome = Utils.findRequiredViewAsType(source, R.id.tvDewPoint, "field 'tvDewPointHome'", TextView.class);
        target.tvHumidityHome = Utils.findRequiredViewAsType(source, R.id.tvHumidity, "field 'tvHumidityHome'", TextView.class);
        target.tvMoonPhasesHome = Utils.findRequiredViewAsType(source, R.id.tv_moon_phases, "field 'tvMoonPhasesHome'", TextView.class);
        target.tvPrecipitationHome = Utils.findRequiredViewAsType(source, R.id.tvPrecipitation, "field 'tvPrecipitationHome'", TextView.class);
        target.tvPressureHome = Utils.findRequiredViewAsType(source, R.id.tvPressure, "field 'tvPressureHome'", TextView.class);
        target.tvSunriseHome = Utils.findRequiredViewAsType(source, R.id.tvSunrise, "field 'tvSunriseHome'", TextView.class);
        target.tvSunsetHome = Utils.findRequiredViewAsType(source, R.id.tvSunset, "field 'tvSunsetHome'", TextView.class);
        target.tvUVIndexHome = Utils.findRequiredViewAsType(source, R.id.tv_uv_index, "field 'tvUVIndexHome'", TextView.class);
        target.tvWindchillHome = Utils.findRequiredViewAsType(source, R.id.tvWillHome, "field 'tvWindchillHome'", TextView.class);
        target.tvWind = Utils.findRequiredViewAsType(source, R.id.tvWind, "field 'tvWind'", TextView.class);
        target.rvChartDaily = Utils.findRequiredViewAsType(source, R.id.rvChartDaily, "field 'rvChartDaily'", RecyclerView.class);
        target.scrollPageAds = Utils.findRequiredViewAsType(source, R.id.scroll_page_ads, "field 'scrollPageAds'", ScrollView.class);
        target.scrollWeather = Utils.findRequiredViewAsType(source, R.id.scrollWeather, "field 'scrollWeather'", ScrollView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.tvChanceOfRainHome = Utils.findRequiredViewAsType(source, R.id.tv_chance_of_rain, "field 'tvChanceOfRainHome'", TextView.class);
        target.mCircularSeekBar = Utils.findRequiredViewAsType(source, R.id.circular_seek_bar, "field 'mCircularSeekBar'", CircularSeekBar.class);
        target.mLineChart = Utils.findRequiredViewAsType(source, R.id.line_chart_hourly, "field 'mLineChart'", LineChart.class);
        target.llDetailCurrently = Utils.findRequiredViewAsType(source, R.id.ll_detail_currently, "field 'llDetailCurrently'", LinearLayout.class);
        // The detail view is looked up once and used both for the field and for the click
        // listener; castView applies the same type check as findRequiredViewAsType.
        View view = Utils.findRequiredView(source, R.id.tv_detail_weather_detail, "field 'tvDetailWeatherDetail' and method 'onClick'");
        target.tvDetailWeatherDetail = Utils.castView(view, R.id.tv_detail_weather_detail, "field 'tvDetailWeatherDetail'", TextView.class);
        this.viewDetailWeatherDetail = view;
        // DebouncingOnClickListener drops clicks that arrive before the previous click has been
        // handled, so a fast double tap reaches target.onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All six listeners call the same target.onClick with the clicked view, so onClick
                // has to tell them apart from that view.
                target.onClick(v);
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.llMoreDay, "field 'llMoreDay' and method 'onClick'");
        // Stored as a TextView, so the layout must have a TextView at R.id.llMoreDay or castView
        // throws.
        target.llMoreDay = Utils.castView(view2, R.id.llMoreDay, "field 'llMoreDay'", TextView.class);
        this.viewMoreDay = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.llMoreHour, "field 'llMoreHour' and method 'onClick'");
        target.llMoreHour = Utils.castView(view3, R.id.llMoreHour, "field 'llMoreHour'", TextView.class);
        this.viewMoreHour = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // These last three views are looked up only for click handling and are never assigned to a
        // fragment field.
        View view4 = Utils.findRequiredView(source, R.id.ll_click_location, "method 'onClick'");
        this.viewClickLocation = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View view5 = Utils.findRequiredView(source, R.id.btn_radar_address, "method 'onClick'");
        this.viewRadarAddress = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View view6 = Utils.findRequiredView(source, R.id.tv_detail_currently, "method 'onClick'");
        this.viewDetailCurrently = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local so the fields can still be cleared after this.target is set to null.
        HomeFragment target = this.target;
        if (target == null) {
            // A second call to unbind finds target null and fails here.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first means a later unbind call hits the check above, even if this one
        // stops partway.
        this.target = null;
        // Nulling the fragment's fields means the fragment no longer holds the views once they are
        // detached.
        target.ivMoonPhasesHome = null;
        target.ivWeatherHome = null;
        target.recyclerViewDay = null;
        target.recyclerViewHour = null;
        target.tvCloudCoverHome = null;
        target.tvDewPointHome = null;
        target.tvHumidityHome = null;
        target.tvMoonPhasesHome = null;
        target.tvPrecipitationHome = null;
        target.tvPressureHome = null;
        target.tvSunriseHome = null;
        target.tvSunsetHome = null;
        target.tvUVIndexHome = null;
        target.tvWindchillHome = null;
        target.tvWind = null;
        target.rvChartDaily = null;
        target.scrollPageAds = null;
        target.scrollWeather = null;
        target.swipeRefreshLayout = null;
        target.tvChanceOfRainHome = null;
        target.mCircularSeekBar = null;
        target.mLineChart = null;
        target.llDetailCurrently = null;
        target.tvDetailWeatherDetail = null;
        target.llMoreDay = null;
        target.llMoreHour = null;
        // Each anonymous listener captured target, so it is removed before the view reference is
        // dropped; otherwise the views would keep the fragment reachable.
        this.viewDetailWeatherDetail.setOnClickListener(null);
        this.viewDetailWeatherDetail = null;
        this.viewMoreDay.setOnClickListener(null);
        this.viewMoreDay = null;
        this.viewMoreHour.setOnClickListener(null);
        this.viewMoreHour = null;
        this.viewClickLocation.setOnClickListener(null);
        this.viewClickLocation = null;
        this.viewRadarAddress.setOnClickListener(null);
        this.viewRadarAddress = null;
        this.viewDetailCurrently.setOnClickListener(null);
        this.viewDetailCurrently = null;
    }
}
