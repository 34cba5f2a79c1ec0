/*
 * Shows one location's hourly forecast for a given time as a list. newInstance packs the location
 * and time into arguments, and onCreate reads them back and creates a WeatherPresenter.
 * onViewCreated fills the header and then loads data. loadWeather tries the hourly cache first and
 * otherwise asks the presenter. onResponse parses the reply, shows it and writes it to the cache
 * under the same key, and showWeather rebuilds the header, the shared hourlyItems list and a new
 * adapter on every call.
 */
package com.torvinix.weather.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.blankj.utilcode.util.NetworkUtils;
import com.torvinix.weather.adapters.AdapterWeatherRootList;
import com.torvinix.weather.models.weather.DataDay;
import com.torvinix.weather.models.weather.DataHour;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.TimeFormatter;
import com.blankj.utilcode.util.ToastUtils;
import unnamed.WeatherUtils;
import unnamed.WeatherPresenter;
import unnamed.WeatherTags;
import unnamed.RequestType;
import unnamed.AddressKeyHelper;
import unnamed.ErrorLogger;

public class HourlyByTimeFragment extends AppBaseFragment {
    /**
     * Filled in place by setHourlyData and handed to each new adapter, so the list object itself
     * never changes.
     */
    public ArrayList<Object> hourlyItems = new ArrayList<>();
    public AdapterWeatherRootList adapter;
    public double latitude;
    public double longitude;

    @BindView(R.id.lvHour)
    public ListView lvHourly;
    public String addressName;
    @BindView(R.id.progressBar)
    public View progressBar;
    @BindView(R.id.toolbar_hourly)
    public Toolbar toolbar;
    @BindView(R.id.tv_address_name)
    public TextView tvAddressName;
    @BindView(R.id.tv_hourly_time)
    public TextView tvTime;
    /**
     * Seconds, not milliseconds: every use multiplies it by 1000 before formatting, e.g. 3600
     * becomes 3,600,000.
     */
    public long time;
    public boolean currentAddress = false;
    public WeatherPresenter presenter;
    /**
     * Stays 0 until showWeather parses the entity's offset, so the header written by setupViews is
     * formatted with no offset.
     */
    public int offsetMillis = 0;
    public DataDay dayData;


    /**
     * The argument keys written here are the ones onCreate reads back; address_name also decides
     * whether onCreate reads any of them.
     */
    public static HourlyByTimeFragment newInstance(String addressName, String timezone, double latitude, double longitude, long time) {
        Bundle args = new Bundle();
        args.putString("address_name", addressName);
        args.putString("timeZone", timezone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        HourlyByTimeFragment fragment = new HourlyByTimeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        // addressName is set only in onCreate, and only when the arguments carry address_name, so
        // an instance built without newInstance returns 0 here.
        return this.addressName != null ? R.layout.fragment_list_hourly : 0;
    }

    @Override
    public void onRequestFailed(RequestType source, int code, String message) {
        super.onRequestFailed(source, code, message);
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(Bundle saveInstance) {
        // setupViews shows the progress bar first, and loadWeather hides it on a cache hit or a
        // failed network check. Both need the arguments, since presenter is created in onCreate
        // only when address_name is present.
        setupViews();
        loadWeather();
    }

    /**
     * A null list leaves the previous items in place; a non-null one replaces them all, so an
     * empty list makes showWeather hide the list.
     */
    public final void setHourlyData(List<DataHour> hourlyList) {
        if (hourlyList != null) {
            this.hourlyItems.clear();
            this.hourlyItems.addAll(hourlyList);
        }
    }

    // Uses the cached hourly weather if present, otherwise requests it from the network.
    public void loadWeather() {
        // The device location is cached under "CURRENT_ADDRESS" instead of its name; onResponse
        // saves under the same key, so change both together.
        String addressKey = this.addressName;
        if (this.currentAddress) {
            addressKey = "CURRENT_ADDRESS";
        }
        WeatherEntity weatherEntity = AddressKeyHelper.getInstance().getHourlyWeather(getContext(), this.time, addressKey);
        if (weatherEntity != null) {
            this.progressBar.setVisibility(View.GONE);
            showWeather(weatherEntity);
        } else if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(R.string.abc_network_not_available);
            this.progressBar.setVisibility(View.GONE);
        } else {
            // The progress bar stays visible until onResponse or onRequestFailed hides it.
            this.presenter.requestHourlyWeather(this.latitude, this.longitude, this.time);
        }
    }

    @Override
    public void onResponse(RequestType type, String value, String requestKey) {
        super.onResponse(type, value, requestKey);
        this.progressBar.setVisibility(View.GONE);
        ErrorLogger.log(this.addressName);
        if (type.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            this.presenter.setLoading(false);
            WeatherEntity weatherEntity = WeatherUtils.parseWeatherEntity(value);
            // A reply that cannot be parsed, or that has no currently block, is neither shown nor
            // cached.
            if (weatherEntity != null) {
                try {
                    if (weatherEntity.getCurrently() != null) {
                        showWeather(weatherEntity);
                        String cacheKey = this.addressName;
                        if (this.currentAddress) {
                            cacheKey = "CURRENT_ADDRESS";
                        }
                        // Saved under requestKey as well as the address key. The save runs after
                        // showWeather, so an exception while showing skips it.
                        AddressKeyHelper.getInstance().saveHourlyWeather(getContext(), requestKey, cacheKey, weatherEntity);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }
    }

    public void showWeather(WeatherEntity weatherEntity) {
        if (weatherEntity != null) {
            try {
                // The offset is given in hours.
                this.offsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0f * 60.0f * 1000.0f);
            } catch (NumberFormatException e) {
            }
            StringBuilder sb = new StringBuilder();
            sb.append(getContext().getString(R.string.title_hourly_weather));
            sb.append(" ");
            // Replaces the header written by setupViews, this time formatted with the parsed
            // offset.
            sb.append(TimeFormatter.formatDate(getActivity(), this.time * 1000, this.offsetMillis));
            this.tvTime.setText(sb.toString());
            setHourlyData(weatherEntity.getHourly().getData());
            weatherEntity.getTimezone();
            // A new adapter is built on each call and picks up the Fahrenheit and 12-hour settings
            // as they are at that moment.
            this.adapter = new AdapterWeatherRootList(getActivity(), this.hourlyItems, null, weatherEntity.getTimezone(), this.offsetMillis, WeatherTags.HOUR_FRAGMENT_TAG, WeatherUtils.isFahrenheit(), WeatherUtils.is12HourFormat());
            // Moon phase is passed only when setDayData was called beforehand.
            if (this.dayData != null) {
                this.adapter.setMoonPhase(this.dayData.getMoonPhase());
            }
            this.lvHourly.setAdapter(this.adapter);
            this.adapter.notifyDataSetChanged();
            // With no hourly items, the list is hidden and the activity's background is switched
            // instead.
            if (this.hourlyItems.size() == 0) {
                this.lvHourly.setVisibility(View.GONE);
                mainActivity.setBackgroundImage(R.drawable.bg_search_location);
                return;
            }
            this.lvHourly.setVisibility(View.VISIBLE);
        }
    }

    public final void setupViews() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.tvAddressName.setText(this.addressName);
        StringBuilder sb = new StringBuilder();
        sb.append(getContext().getString(R.string.title_hourly_weather));
        sb.append(" ");
        // Runs before any weather is shown, so offsetMillis is normally still 0 here.
        sb.append(TimeFormatter.formatTime(this.time * 1000, this.offsetMillis, WeatherUtils.getDateFormatPattern(getContext())));
        this.tvTime.setText(sb.toString());
        ((AppCompatActivity) getContext()).setSupportActionBar(this.toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Must be called before the view is created for it to affect the cache key that loadWeather
     * uses.
     */
    public void setCurrentAddress(boolean currentAddress) {
        this.currentAddress = currentAddress;
    }

    public void setDayData(DataDay dayData) {
        this.dayData = dayData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without address_name, nothing is read and presenter stays null.
        if (bundle != null && bundle.containsKey("address_name")) {
            this.addressName = bundle.getString("address_name");
            bundle.getString("timeZone");
            this.latitude = bundle.getDouble("latitude");
            this.longitude = bundle.getDouble("longitude");
            this.time = bundle.getLong("time");
            this.presenter = new WeatherPresenter(this);
        }
    }
}
