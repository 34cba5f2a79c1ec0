/*
 * Robolectric tests of the drawer switches and items on MainActivity. mainScreen marks the first
 * run done with current location on, builds the activity, and the drawer is read from the static
 * MainActivity.navigationDrawerFragment. tap clicks a view and idles the main looper so posted
 * work finishes. alarmsOf counts scheduled alarms by the service class their PendingIntent
 * targets. startedServices drains the shadow's queue of started services, so one call discards
 * earlier starts and the next call sees only new ones.
 */
package com.torvinix.weather.fragments;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torvinix.weather.MainActivity;
import com.torvinix.weather.TestSupport;
import com.torvinix.weather.service.AlarmService;
import com.torvinix.weather.service.LockScreen;
import com.torvinix.weather.service.NotificationService;
import com.torvinix.weather.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.Preferences;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The main screen as it opens after the first run. */
    private MainActivity mainScreen() {
        Preferences.getInstance().putBoolean("KEY_REMEMBER", true);
        Preferences.getInstance().putBoolean("KEY_CURRENT_LOCATION", true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void tap(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private int alarmsOf(Class<?> service) {
        int count = 0;
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) {
                count++;
            }
        }
        return count;
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // getNextStartedService removes each intent it returns, and the loop stops when it returns
        // null.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void notificationTogglesScheduleAndCancel() {
        mainScreen();
        NavigationDrawerFragment drawer = MainActivity.navigationDrawerFragment;
        // Called only to empty the queue of services started during setup.
        startedServices();

        tap(drawer.tgDailyNotification);
        tap(drawer.tgOngoingNotification);
        assertTrue(Preferences.getInstance().getBoolean("KEY_DAILY_NOTIFICATION"));
        assertTrue(Preferences.getInstance().getBoolean("KEY_NOTIFICATION_ONGOING"));
        // Both switches on must give three daily AlarmService alarms and one NotificationService
        // alarm. Both off must cancel all four.
        assertEquals(3, alarmsOf(AlarmService.class));
        assertEquals(1, alarmsOf(NotificationService.class));
        assertTrue(startedServices().contains(NotificationService.class.getName()));

        tap(drawer.tgDailyNotification);
        tap(drawer.tgOngoingNotification);
        assertFalse(Preferences.getInstance().getBoolean("KEY_DAILY_NOTIFICATION"));
        assertFalse(Preferences.getInstance().getBoolean("KEY_NOTIFICATION_ONGOING"));
        assertEquals(0, alarmsOf(AlarmService.class) + alarmsOf(NotificationService.class));
    }

    /** The lock switch follows the unlock broadcast, whether it changes the switch or not, and the next tap still counts. */
    @Test
    public void lockSwitchFollowsUnlockBroadcast() {
        // Overlay permission is granted so the lock switch is allowed to turn on.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = mainScreen();
        NavigationDrawerFragment drawer = MainActivity.navigationDrawerFragment;
        Intent unlock = new Intent("com.torvinix.weather.v2.weather.unlock");

        // The first broadcast arrives while the switch is already off, so it changes nothing. The
        // tap after it must still turn the lock on and start LockScreen.
        main.sendBroadcast(unlock);
        shadowOf(getMainLooper()).idle();
        startedServices();
        tap(drawer.tgLockScreen);
        assertTrue(Preferences.getInstance().getBoolean("KEY_LOCK_SCREEN"));
        assertTrue(startedServices().contains(LockScreen.class.getName()));

        // as the lock screen does when it turns itself off
        Preferences.getInstance().putBoolean("KEY_LOCK_SCREEN", false);
        // This broadcast moves the switch from on to off, and the next tap must turn the lock on
        // again.
        main.sendBroadcast(unlock);
        shadowOf(getMainLooper()).idle();
        assertFalse(drawer.tgLockScreen.isChecked());
        tap(drawer.tgLockScreen);
        assertTrue(Preferences.getInstance().getBoolean("KEY_LOCK_SCREEN"));
    }

    /** The SIM's country, else the lookup's, puts its languages first; the chosen one restarts the screen in it. */
    @Test
    public void languageChoiceChangesTheAppLocale() {
        MainActivity main = mainScreen();
        // Remembers the latest dialog, possibly null, so the wait ends only when a new dialog
        // opens.
        Dialog none = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.ll_languages_settings).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != none);
        // no SIM: the stand-in server answers the lookup with this machine's country
        assertEquals("US", Preferences.getInstance().getString("KEY_COUNTRY_CODE_BY_IP", ""));
        List<CharSequence> items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems();
        // With US as the country, English is listed ahead of Deutsch.
        assertTrue(items.indexOf("English") < items.indexOf("Deutsch"));
        ShadowDialog.getLatestDialog().dismiss();

        // A French SIM country takes precedence over the IP lookup's US.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        Dialog before = ShadowDialog.getLatestDialog();
        try {
            main.findViewById(R.id.ll_languages_settings).performClick();
            TestSupport.await(() -> ShadowDialog.getLatestDialog() != before);
            MaterialDialog languages = (MaterialDialog) ShadowDialog.getLatestDialog();
            int french = languages.getItems().indexOf("Français");
            // "Deutsch" comes before "Français" by name, but not before the SIM country's languages
            assertTrue(french > 0 && french < languages.getItems().indexOf("Deutsch"));
            // Scrolling first makes the row at that index bound, so
            // findViewHolderForAdapterPosition can find it.
            languages.getRecyclerView().scrollToPosition(french);
            shadowOf(getMainLooper()).idle();
            languages.getRecyclerView().findViewHolderForAdapterPosition(french).itemView.performClick();
            shadowOf(getMainLooper()).idle();

            // Picking the language finishes the screen and starts it again. The restarted
            // activity's configuration must carry fr.
            assertTrue(main.isFinishing());
            MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            assertEquals("fr", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            // Resets the JVM default locale in finally, so later tests run under en-US even when
            // an assertion here fails.
            Locale.setDefault(Locale.US);
        }
    }

    /** The ad stand-in shows no ad: the gift icon says so; "get full version" leaves the app unpaid. */
    @Test
    public void premiumStaysUnpaid() {
        MainActivity main = mainScreen();
        // A tap on the gift icon must toast msg_get_more_app_failed, because no ad loads.
        tap(main.findViewById(R.id.iv_gift_home));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.msg_get_more_app_failed), toast.getText().toString());

        tap(main.findViewById(R.id.ll_get_full_version));
        // Both the get-full-version item and the gift icon stay visible, so the app is still
        // treated as unpaid.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_get_full_version).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_gift_home).getVisibility());
    }
}
