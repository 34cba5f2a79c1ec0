/*
 * Common base for the app's fragments. It implements the request, event-bus, task and unit/format
 * listener interfaces with empty bodies, so a subclass overrides only the callbacks it needs and
 * gets no-ops for the rest. onCreate adds the fragment to five registries in WeatherTags, and
 * onDestroy removes it from the same five. A subclass that overrides either method must call super
 * to keep the registration tied to the fragment's lifetime.
 */
package com.torvinix.weather.fragments;

import android.os.Bundle;

import com.google.android.utils.base.LBaseFragment;
import com.torvinix.weather.MainActivity;

import unnamed.WeatherEvent;
import unnamed.WeatherTags;
import unnamed.Task;
import unnamed.UnitsChangeListener;
import unnamed.TimeFormatListener;
import unnamed.PressureUnitListener;
import unnamed.RequestListener;
import unnamed.WindSpeedUnitListener;
import unnamed.RequestType;
import unnamed.WeatherEventBus;

public abstract class AppBaseFragment extends LBaseFragment implements RequestListener, WeatherEventBus.Listener, Task, UnitsChangeListener, WindSpeedUnitListener, PressureUnitListener, TimeFormatListener {
    /**
     * Read once when the fragment object is built: the MainActivity being created.
     */
    public MainActivity mainActivity = MainActivity.getInstance();

    /**
     * Empty default, so a subclass's override can call super without any side effect.
     */
    @Override
    public void onResponse(RequestType source, String value, String key) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These five registrations must match the five removals in onDestroy, or the registries
        // keep calling this fragment after teardown.
        WeatherTags.unitsListeners.register(this);
        WeatherTags.windSpeedListeners.register(this);
        WeatherTags.fragmentBus.register(this);
        WeatherTags.pressureListeners.register(this);
        WeatherTags.timeFormatListeners.register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy means no event reaches the fragment while the base
        // class finishes teardown.
        WeatherTags.unitsListeners.unregister(this);
        WeatherTags.windSpeedListeners.unregister(this);
        WeatherTags.fragmentBus.unregister(this);
        WeatherTags.pressureListeners.unregister(this);
        WeatherTags.timeFormatListeners.unregister(this);
        super.onDestroy();
    }

    /**
     * The callbacks from here down are no-ops; a registered fragment that does not override one
     * simply ignores that notification.
     */
    @Override
    public void updateTemperatureUi() {

    }

    @Override
    public void updatePrecipitation() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onDateRefresh() {

    }

    @Override
    public void onTimeFormatChanged() {

    }

    @Override
    public void onWindSpeedUnitChanged() {

    }

    @Override
    public void updatePressure() {

    }

    @Override
    public void onEmptyResponse(WeatherEvent event) {

    }

    /**
     * Empty by default; a subclass that shows a loading state has to override this to clear that
     * state on failure.
     */
    @Override
    public void onRequestFailed(RequestType source, int code, String message) {

    }

    @Override
    public void updateTimeText() {

    }
}
