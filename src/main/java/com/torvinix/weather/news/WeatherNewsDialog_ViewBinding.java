/*
 * ButterKnife view binding for WeatherNewsDialog. The constructor looks up each view by id in the
 * inflated layout, assigns it to the dialog's field and attaches click listeners that forward to
 * the dialog's handler methods. ButterKnife.bind in WeatherNewsDialog.show creates this object and
 * returns it as the Unbinder. unbind reverses the work by nulling the fields and detaching the
 * listeners, and it can succeed only once.
 */
package com.torvinix.weather.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import com.torvinix.weather.v2.R;
import com.torvinix.weather.weather.customview.TextViewIos;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WeatherNewsDialog_ViewBinding implements Unbinder {
    /**
     * The dialog being bound. unbind sets it to null, which is how a second call is detected.
     */
    public WeatherNewsDialog target;
    /**
     * The four clickable views are kept so that unbind can remove their listeners.
     */
    public View linkAppSettingsView;
    public View backgroundView;
    public View gotItView;
    public View moreDetailsView;

    public WeatherNewsDialog_ViewBinding(WeatherNewsDialog weatherNewsDialog, View view) {
        this.target = weatherNewsDialog;
        // A missing id or a view of another type makes these calls throw IllegalStateException
        // with the given description, which reaches the catch in show.
        weatherNewsDialog.tvAddressName = Utils.findRequiredViewAsType(view, R.id.tv_address_name, "field 'tvAddressName'", TextView.class);
        weatherNewsDialog.tvDate = Utils.findRequiredViewAsType(view, R.id.tvDate, "field 'tvDate'", TextView.class);
        weatherNewsDialog.tvHour = Utils.findRequiredViewAsType(view, R.id.tvHour, "field 'tvHour'", TextView.class);
        weatherNewsDialog.tvHourType = Utils.findRequiredViewAsType(view, R.id.tvHourType, "field 'tvHourType'", TextView.class);
        // A view that also has a handler is fetched once with findRequiredView and then cast, so
        // the same view fills the field and gets the listener; the description names both.
        View linkView = Utils.findRequiredView(view, R.id.tv_link_app_settings, "field 'tvLinkToAppSettings' and method 'onOpenAppSettings'");
        weatherNewsDialog.tvLinkToAppSettings = Utils.castView(linkView, R.id.tv_link_app_settings, "field 'tvLinkToAppSettings'", TextView.class);
        this.linkAppSettingsView = linkView;
        linkView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                weatherNewsDialog.onOpenAppSettings();
            }
        });
        weatherNewsDialog.tvMaxTemperature = Utils.findRequiredViewAsType(view, R.id.tvMaxTemperature, "field 'tvMaxTemperature'", TextView.class);
        weatherNewsDialog.tvMinTemperature = Utils.findRequiredViewAsType(view, R.id.tvMinTemperature, "field 'tvMinTemperature'", TextView.class);
        weatherNewsDialog.tvRainProbability = Utils.findRequiredViewAsType(view, R.id.tv_rain_probability, "field 'tvRainProbability'", TextView.class);
        weatherNewsDialog.tvSummary = Utils.findRequiredViewAsType(view, R.id.tvSummary, "field 'tvSummary'", TextView.class);
        // Fetched as TextViewIos, so the layout must hold that custom view under this id.
        weatherNewsDialog.tvTemperature = Utils.findRequiredViewAsType(view, R.id.tvTemperature, "field 'tvTemperature'", TextViewIos.class);
        weatherNewsDialog.tvTypeTemperature = Utils.findRequiredViewAsType(view, R.id.tvTypeTemperature, "field 'tvTypeTemperature'", TextView.class);
        weatherNewsDialog.tvWind = Utils.findRequiredViewAsType(view, R.id.tvWind, "field 'tvWind'", TextView.class);
        weatherNewsDialog.containerWeatherNews = Utils.findRequiredViewAsType(view, R.id.container_weather_news, "field 'containerWeatherNews'", CardView.class);
        View backgroundClickView = Utils.findRequiredView(view, R.id.iv_background_weather_news, "field 'ivBackgroundWeatherNews' and method 'onClickContainer'");
        weatherNewsDialog.ivBackgroundWeatherNews = Utils.castView(backgroundClickView, R.id.iv_background_weather_news, "field 'ivBackgroundWeatherNews'", ImageView.class);
        this.backgroundView = backgroundClickView;
        // DebouncingOnClickListener ignores a click that arrives before the previous one has been
        // posted back. Two taps that land together therefore count once toward clickCount.
        backgroundClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                weatherNewsDialog.onClickContainer();
            }
        });
        weatherNewsDialog.ivSummary = Utils.findRequiredViewAsType(view, R.id.ivPrecipType, "field 'ivSummary'", ImageView.class);
        weatherNewsDialog.llAdsWeatherNews = Utils.findRequiredViewAsType(view, R.id.ll_ads_weather_news, "field 'llAdsWeatherNews'", LinearLayout.class);
        weatherNewsDialog.llContentNews = Utils.findRequiredViewAsType(view, R.id.ll_content_news, "field 'llContentNews'", LinearLayout.class);
        weatherNewsDialog.llTurnOffFeature = Utils.findRequiredViewAsType(view, R.id.ll_turn_off_feature, "field 'llTurnOffFeature'", LinearLayout.class);
        // The buttons have handlers but no fields, so only their listeners are set.
        View gotItButton = Utils.findRequiredView(view, R.id.btn_got_it, "method 'onGotIt'");
        this.gotItView = gotItButton;
        gotItButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                weatherNewsDialog.onGotIt();
            }
        });
        View moreDetailsButton = Utils.findRequiredView(view, R.id.btn_more_details, "method 'onMoreDetails'");
        this.moreDetailsView = moreDetailsButton;
        moreDetailsButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                weatherNewsDialog.onMoreDetails();
            }
        });
    }

    @Override
    public void unbind() {
        // Nulling the fields lets the dialog drop its views, and removing the listeners stops the
        // views from holding the dialog.
        WeatherNewsDialog weatherNewsDialog = this.target;
        if (weatherNewsDialog != null) {
            this.target = null;
            weatherNewsDialog.tvAddressName = null;
            weatherNewsDialog.tvDate = null;
            weatherNewsDialog.tvHour = null;
            weatherNewsDialog.tvHourType = null;
            weatherNewsDialog.tvLinkToAppSettings = null;
            weatherNewsDialog.tvMaxTemperature = null;
            weatherNewsDialog.tvMinTemperature = null;
            weatherNewsDialog.tvRainProbability = null;
            weatherNewsDialog.tvSummary = null;
            weatherNewsDialog.tvTemperature = null;
            weatherNewsDialog.tvTypeTemperature = null;
            weatherNewsDialog.tvWind = null;
            weatherNewsDialog.containerWeatherNews = null;
            weatherNewsDialog.ivBackgroundWeatherNews = null;
            weatherNewsDialog.ivSummary = null;
            weatherNewsDialog.llAdsWeatherNews = null;
            weatherNewsDialog.llContentNews = null;
            weatherNewsDialog.llTurnOffFeature = null;
            // Each listener is cleared before the view reference is dropped, because that
            // reference is the only way to reach the view.
            this.linkAppSettingsView.setOnClickListener(null);
            this.linkAppSettingsView = null;
            this.backgroundView.setOnClickListener(null);
            this.backgroundView = null;
            this.gotItView.setOnClickListener(null);
            this.gotItView = null;
            this.moreDetailsView.setOnClickListener(null);
            this.moreDetailsView = null;
        } else {
            // A second unbind throws instead of doing nothing.
            throw new IllegalStateException("Bindings already cleared.");
        }
    }
}
