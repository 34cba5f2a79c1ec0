/*
 * Shows the daily forecast list for one address. onViewCreated runs setupViews, which reads the
 * day list, offset, time zone and address name from the fragment arguments. It copies the days
 * into items and builds an AdapterWeatherRootList over them with the current Fahrenheit and
 * 12-hour flags. updateTemperatureUi and onDateRefresh rebuild the adapter from the same stored
 * fields.
 */
package com.torvinix.weather.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.torvinix.weather.adapters.AdapterWeatherRootList;
import com.torvinix.weather.models.weather.DataDay;
import com.torvinix.weather.v2.R;

import java.util.ArrayList;

import unnamed.WeatherTags;
import unnamed.WeatherUtils;

public class WeatherListDayFragment extends AppBaseFragment {

    public ArrayList<Object> items = new ArrayList<>();
    public ArrayList<DataDay> days = new ArrayList<>();
    public int offset = 0;
    public String timeZone;
    public String addressName;
    public AdapterWeatherRootList adapter;
    @BindView(R.id.toolbar_daily)
    public Toolbar toolbar;
    @BindView(R.id.tv_address_name)
    public TextView tvAddressName;
    @BindView(R.id.lvDay)
    public ListView lvDay;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list_day;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        setupViews();
    }

    /**
     * Clearing first lets repeated calls leave one copy of each day; days must be non-null, since
     * ArrayList.addAll throws NullPointerException on null.
     */
    public final void copyDaysToItems() {
        items.clear();
        items.addAll(days);
    }

    /**
     * The host must be an AppCompatActivity and the arguments must be set. setSupportActionBar
     * comes first so getSupportActionBar returns this toolbar's bar for the up-arrow settings.
     */
    public final void setupViews() {
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getArguments();
        // Unchecked cast: the KEY_DAY argument is expected to be a serialized ArrayList of
        // DataDay.
        days = (ArrayList<DataDay>) bundle.getSerializable("KEY_DAY");
        offset = bundle.getInt("KEY_OFFSET");
        timeZone = bundle.getString("KEY_TIMEZONE");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        tvAddressName.setText(addressName);
        copyDaysToItems();
        // The second slot gets null and the day rows go in the third, the position where the
        // hourly fragment passes its day list.
        adapter = new AdapterWeatherRootList(getActivity(), null, items,
                timeZone, offset, WeatherTags.DAY_FRAGMENT_TAG, WeatherUtils.isFahrenheit(), WeatherUtils.is12HourFormat());
        lvDay.setAdapter(adapter);
        if (items.size() == 0) {
            // No data: hide the list and show the placeholder background instead
            lvDay.setVisibility(View.GONE);
            mainActivity.setBackgroundImage(R.drawable.bg_search_location);
        } else {
            lvDay.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateTemperatureUi() {
        super.updateTemperatureUi();
        // A new adapter is built rather than notifying the old one, because the unit and
        // hour-format flags are read only at construction.
        adapter = new AdapterWeatherRootList(getActivity(), null, items
                , timeZone, offset, WeatherTags.DAY_FRAGMENT_TAG, WeatherUtils.isFahrenheit(), WeatherUtils.is12HourFormat());
        lvDay.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDateRefresh() {
        super.onDateRefresh();
        // Same rebuild as updateTemperatureUi, so rows are recomputed against the current date
        // with the stored time zone and offset.
        adapter = new AdapterWeatherRootList(getActivity(), null, items
                , timeZone, offset, WeatherTags.DAY_FRAGMENT_TAG, WeatherUtils.isFahrenheit(), WeatherUtils.is12HourFormat());
        lvDay.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
