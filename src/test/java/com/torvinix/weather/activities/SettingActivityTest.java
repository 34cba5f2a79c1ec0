package com.torvinix.weather.activities;

import android.content.Intent;
import android.view.View;

import com.torvinix.weather.MainActivity;
import com.torvinix.weather.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void freshInstallShowsTogglesAndDone() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        for (int id : new int[]{R.id.tgTemperature_setting, R.id.tg_format_time_setting, R.id.tgLock_settings,
                R.id.tgNotifi_settings, R.id.tg_notifi_second_settings, R.id.tvDone}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rememberedSettingsForwardToMainScreen() {
        Preferences.getInstance().putBoolean("KEY_REMEMBER", true);

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
