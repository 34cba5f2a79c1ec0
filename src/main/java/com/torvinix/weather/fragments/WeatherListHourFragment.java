/*
 * Shows the hourly forecast list for one address. onViewCreated sets up the toolbar and reads the
 * hourly and daily lists, time zone, offset and address name from the arguments. It builds an
 * AdapterWeatherRootList with the hours as items and the days as the daily list. The adapter takes
 * its moon phase from the first day. updateTemperatureUi, onTimeFormatChanged and onDateRefresh
 * each build a fresh adapter the same way, since unit and hour-format flags are read at
 * construction and the new adapter has not had setMoonPhase called on it.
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
import com.torvinix.weather.models.weather.DataHour;
import com.torvinix.weather.v2.R;

import java.util.ArrayList;

import unnamed.WeatherTags;
import unnamed.WeatherUtils;

public class WeatherListHourFragment extends AppBaseFragment {

    public ArrayList<DataHour> hours = new ArrayList<>();
    public ArrayList<Object> days = new ArrayList<>();
    public ArrayList<Object> items = new ArrayList<>();
    public int offset = 0;
    public String timeZone;
    public String addressName;
    public AdapterWeatherRootList adapter;
    @BindView(R.id.toolbar_hourly)
    public Toolbar toolbar;
    @BindView(R.id.tv_address_name)
    public TextView tvAddressName;
    @BindView(R.id.tv_hourly_time)
    public TextView tvTime;
    @BindView(R.id.lvHour)
    public ListView lvHourly;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list_hourly;
    }

    /**
     * The host must be an AppCompatActivity with a non-null argument bundle; the toolbar becomes
     * the support action bar before its up arrow is enabled.
     */
    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getArguments();
        hours = (ArrayList<DataHour>) bundle.getSerializable("KEY_HOURLY");
        // Kept as Object because the adapter takes Object lists; the code treats element 0 as a
        // DataDay when reading the moon phase.
        days = (ArrayList<Object>) bundle.getSerializable("KEY_DAY");
        // Must run before the adapter is built, because items is the list handed to it.
        copyHoursToItems();
        timeZone = bundle.getString("KEY_TIMEZONE");
        offset = bundle.getInt("KEY_OFFSET");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        tvAddressName.setText(addressName);
        tvTime.setText(R.string.title_hourly_weather);
        adapter = new AdapterWeatherRootList(getActivity(), items, days, timeZone,
                offset, WeatherTags.HOUR_FRAGMENT_TAG, WeatherUtils.isFahrenheit(), WeatherUtils.is12HourFormat());
        // The moon phase is taken from the first entry of days, a DataDay, when there is one.
        if (days != null && !days.isEmpty()) adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
        lvHourly.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Example: with no KEY_HOURLY list, hours is null, items stays empty, the list is hidden
        // and the search background is shown.
        if (items.size() == 0) {
            // No data: hide the list and show the placeholder background instead
            lvHourly.setVisibility(View.GONE);
            mainActivity.setBackgroundImage(R.drawable.bg_search_location);
        } else {
            lvHourly.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When hours is null, items keeps its current contents, which start empty. Otherwise clearing
     * first prevents duplicates on repeated calls.
     */
    public final void copyHoursToItems() {
        if (hours != null) {
            items.clear();
            items.addAll(hours);
        }
    }

    @Override
    public void updateTemperatureUi() {
        super.updateTemperatureUi();
        adapter = new AdapterWeatherRootList(getActivity(), items, days,
                timeZone, offset, WeatherTags.HOUR_FRAGMENT_TAG, WeatherUtils.isFahrenheit(), WeatherUtils.is12HourFormat());
        // The fresh adapter has not received the earlier setMoonPhase call, so it is repeated here
        // and in the other rebuilds.
        if (days != null && !days.isEmpty()) adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
        lvHourly.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // Rebuilt so the new 12-hour flag from WeatherUtils reaches the adapter.
        adapter = new AdapterWeatherRootList(getActivity(), items, days,
                timeZone, offset, WeatherTags.HOUR_FRAGMENT_TAG, WeatherUtils.isFahrenheit(), WeatherUtils.is12HourFormat());
        if (days != null && !days.isEmpty()) adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
        lvHourly.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDateRefresh() {
        super.onDateRefresh();
        adapter = new AdapterWeatherRootList(getActivity(), items, days,
                timeZone, offset, WeatherTags.HOUR_FRAGMENT_TAG, WeatherUtils.isFahrenheit(), WeatherUtils.is12HourFormat());
        if (days != null && !days.isEmpty()) adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
        lvHourly.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
