/*
 * Base activity that gives empty default bodies for the request, event-bus, task and refresh
 * callbacks, so subclasses override only what they need. For the activity's lifetime it is
 * registered on the weather and location buses, from onCreate to onDestroy. Activity results are
 * passed on to every attached fragment. Back key presses go through finishOnce, whose flag lets
 * finish run only once until the activity stops.
 */
package com.torvinix.weather.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.google.android.utils.base.LBaseSupportActivity;

import java.util.List;

import unnamed.Refreshable;
import unnamed.WeatherEventBus;
import unnamed.RequestListener;
import unnamed.RequestType;
import unnamed.Task;
import unnamed.WeatherEvent;
import unnamed.WeatherTags;

public abstract class AppBaseActivity extends LBaseSupportActivity
        implements RequestListener, WeatherEventBus.Listener, Task, Refreshable {

    public boolean finishRequested = false;

    @Override
    public void onEmptyResponse(WeatherEvent weatherEvent) {

    }

    @Override
    public void onRequestFailed(RequestType source, int code, String message) {
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onResponse(RequestType source, String value, String key) {
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every non-null fragment gets the result before the activity's own handling, so fragments
        // see results even for requests they did not start.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Registration here must stay paired with the unregister calls in onDestroy.
        WeatherTags.weatherBus.register(this);
        WeatherTags.locationBus.register(this);
    }

    @Override
    public void onDestroy() {
        WeatherTags.weatherBus.unregister(this);
        WeatherTags.locationBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag after a stop lets a later back press finish the activity again.
        finishRequested = false;
    }
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK != keyCode)
            return super.onKeyDown(keyCode, event);

        // The back key is consumed here and never reaches the superclass handler.
        finishOnce();
        return false;
    }

    /**
     * The synchronized check-and-set means repeated calls trigger at most one finish until onStop
     * resets the flag.
     */
    public synchronized void finishOnce() {
        if (!finishRequested) {
            finishRequested = true;
            super.finish();
        }
    }
}
