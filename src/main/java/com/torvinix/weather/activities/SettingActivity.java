/*
 * Settings screen where the user picks temperature, time format, lock-screen, notification and
 * wind-speed options, then saves them and schedules or cancels repeating alarms. The toggle
 * listeners only write into the shared settings object; nothing from it is persisted until the
 * done button runs onDoneClick. That method writes the preferences, arranges the alarms, notifies
 * listeners and finishes. On start, initViews seeds defaults on first install and may forward
 * straight to MainActivity, skipping the rest of setup. Each resume starts location detection,
 * whose IP-based answer arrives in onResponse and can turn Fahrenheit on; the wind-speed unit is
 * saved at once from its dialog rather than through settings.
 */
package com.torvinix.weather.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torvinix.weather.MainActivity;
import com.torvinix.weather.models.LocationNetwork;
import com.torvinix.weather.models.Settings;
import com.torvinix.weather.models.WindSpeed;
import com.torvinix.weather.service.AlarmService;
import com.torvinix.weather.service.NotificationService;
import com.torvinix.weather.v2.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import com.blankj.utilcode.util.ActivityUtils;
import unnamed.AddressStore;
import unnamed.ErrorLogger;
import com.afollestad.materialdialogs.MaterialDialog;
import unnamed.CountryCodes;
import unnamed.DateFormats;
import unnamed.LocationDetector;
import unnamed.RequestType;
import androidx.core.app.NotificationManagerCompat;
import unnamed.PermissionHelper;
import unnamed.Preferences;
import com.blankj.utilcode.util.ToastUtils;
import unnamed.WeatherTags;
import unnamed.WeatherUtils;

public class SettingActivity extends AppBaseActivity {

    @BindView(R.id.tgLock_settings)
    public ToggleButton tgLockScreenSettings;
    @BindView(R.id.tgTemperature_setting)
    public ToggleButton tgTemperatureSetting;
    @BindView(R.id.tg_format_time_setting)
    public ToggleButton tgTimeFormatSetting;
    @BindView(R.id.tv_wind_speed_format)
    public TextView tvWindSpeedFormat;
    public NotificationManagerCompat notificationManager;
    /**
     * Working copy of the user's choices; it reaches storage only when onDoneClick runs.
     */
    public Settings settings = new Settings();

    private void setTemperatureF(CompoundButton button, boolean bIsChecked) {
        settings.isTemperatureF = bIsChecked;
    }

    // chọn unit 12h or 24h
    private void setTimeFormat12(CompoundButton button, boolean bIsChecked) {
        settings.isTimeFormat12 = bIsChecked;
    }

    /**
     * The flag is stored as checked whether or not overlay permission is granted; onActivityResult
     * unchecks the toggle after a refusal, which calls this method again with false.
     */
    private void setLockScreen(CompoundButton button, boolean bIsChecked) {
        if (bIsChecked) {
            if (!PermissionHelper.getInstance().hasOverlayPermission(this))
                PermissionHelper.getInstance().requestOverlayPermission(this);
        }
        settings.isLockScreen = bIsChecked;
    }

    private void setDailyNotification(CompoundButton button, boolean bIsChecked) {
        settings.isDailyNotification = bIsChecked;
    }

    private void setOngoingNotification(CompoundButton button, boolean bIsChecked) {
        settings.isOngoingNotification = bIsChecked;
    }

    private void onWindSpeedClick(View view) {
        showWindSpeedDialog();
    }

    /**
     * Starts MainActivity first, then persists the whole settings object under KEY_SETTINGS and
     * each flag as its own preference. It also sets KEY_REMEMBER, so the next launch of this
     * screen forwards straight to MainActivity through navigateIfRemembered.
     */
    private void onDoneClick(View view) {
        ActivityUtils.startActivity(MainActivity.class);
        overridePendingTransition(R.anim.slidein_left, R.anim.slideout_left);
        Preferences.getInstance().putBoolean("KEY_FIRT_SETTINGS", true);
        Preferences.getInstance().putBoolean("KEY_REMEMBER", true);
        AddressStore.saveObject(settings, "KEY_SETTINGS", this);
        Preferences.getInstance().putBoolean("KEY_FORMAT_TIME_12H", settings.isTimeFormat12);
        Preferences.getInstance().putBoolean("KEY_FAHRENHEIT_TEMPERATURE", settings.isTemperatureF);
        Preferences.getInstance().putBoolean("KEY_LOCK_SCREEN", settings.isLockScreen);
        Preferences.getInstance().putBoolean("KEY_DAILY_NOTIFICATION", settings.isDailyNotification);
        Preferences.getInstance().putBoolean("KEY_NOTIFICATION_ONGOING", settings.isOngoingNotification);
        // The location source is set to the current location every time settings are confirmed.
        Preferences.getInstance().putBoolean("KEY_CURRENT_LOCATION", true);

        // Alarms are touched only when the system allows notifications; otherwise a toast is shown
        // and any alarms already scheduled stay as they are.
        if (!notificationManager.areNotificationsEnabled()) {
            ToastUtils.showShort(R.string.txt_enable_notification);
        } else {
            if (settings.isDailyNotification) {
                scheduleDailyAlarms();
            } else {
                cancelDailyAlarms();
            }
        }
        if (!notificationManager.areNotificationsEnabled()) {
            ToastUtils.showShort(R.string.txt_enable_notification);
        } else {
            // Ongoing updates use their own alarm, separate from the three daily ones.
            if (settings.isOngoingNotification) {
                scheduleOngoingAlarm();
            } else {
                cancelOngoingAlarm();
            }
        }

        // Listeners are notified after the preferences above are written, so anything reading them
        // in these callbacks sees the new values.
        WeatherTags.unitsListeners.notifyChanged();
        WeatherTags.timeFormatListeners.notifyFormatChanged();
        WeatherTags.timeFormatListeners.update();

        finish();
    }

    /**
     * Returns true when KEY_REMEMBER is set, after starting MainActivity with a cleared top and no
     * animation and finishing this screen. A widget location in the launching intent is forwarded
     * together with KEY_HAS_WIDGET. When it returns false, all widgets are refreshed and the
     * caller goes on building the settings UI.
     */
    public boolean navigateIfRemembered() {
        boolean remember = Preferences.getInstance().getBoolean("KEY_REMEMBER");
        if (remember) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_LOCATION_WIDGET")) {
                intent.putExtra("KEY_LOCATION_WIDGET", getIntent().getExtras().getString("KEY_LOCATION_WIDGET"));
                intent.putExtra("KEY_HAS_WIDGET", true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

            // Zero resources suppress the transition, so the hand-off shows no animation.
            overridePendingTransition(0, 0);
            finish();
        } else {
            WeatherUtils.updateAllWidgets(this);
        }
        return remember;
    }

    //hàm hiển thị dialog chuyển unit
    public final void showWindSpeedDialog() {
        // Preselects the saved unit by matching its name against WindSpeed.values(). With nothing
        // saved it falls back to Kmh, and with a name that matches nothing the first item stays
        // selected.
        List<String> units = WindSpeed.getList(this);
        String savedUnit = Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        int index = 0;
        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (savedUnit.equals(WindSpeed.values()[i].toString())) {
                index = i;
            }
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.lbl_choose_wind_speed_unit);
        builder.items(units);
        builder.itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // Choice positions map to a fixed unit order (0 Mph, 1 Kmh, 2 Ms, 3 Knot, 4 Fts),
                // which is written straight to WIND_SPEED_UNIT. This order has to match the list
                // from WindSpeed.getList, and an index above 4 saves nothing.
                if (which == 0) {
                    Preferences.getInstance().putString("WIND_SPEED_UNIT", WindSpeed.Mph.toString());
                    tvWindSpeedFormat.setText(WeatherUtils.getWindSpeedUnit(SettingActivity.this, WindSpeed.Mph));
                } else if (which == 1) {
                    Preferences.getInstance().putString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
                    tvWindSpeedFormat.setText(WeatherUtils.getWindSpeedUnit(SettingActivity.this, WindSpeed.Kmh));
                } else if (which == 2) {
                    Preferences.getInstance().putString("WIND_SPEED_UNIT", WindSpeed.Ms.toString());
                    tvWindSpeedFormat.setText(WeatherUtils.getWindSpeedUnit(SettingActivity.this, WindSpeed.Ms));
                } else if (which == 3) {
                    Preferences.getInstance().putString("WIND_SPEED_UNIT", WindSpeed.Knot.toString());
                    tvWindSpeedFormat.setText(WeatherUtils.getWindSpeedUnit(SettingActivity.this, WindSpeed.Knot));
                } else if (which == 4) {
                    Preferences.getInstance().putString("WIND_SPEED_UNIT", WindSpeed.Fts.toString());
                    tvWindSpeedFormat.setText(WeatherUtils.getWindSpeedUnit(SettingActivity.this, WindSpeed.Fts));
                }
                // Returning true accepts the selection in the single-choice list.
                return true;
            }
        });
        builder.negativeText(android.R.string.cancel);
        builder.build().show();
    }

    /**
     * Sets an alarm that repeats daily at the given hour, minute and second of today and starts
     * AlarmService with HOUR_OF_DAY as an extra. The request code keeps each slot's PendingIntent
     * distinct, and FLAG_CANCEL_CURRENT replaces an earlier one with the same code. At 14:00, for
     * example, the 6:00 and 12:00 slots get start times already in the past, which AlarmManager
     * delivers right away.
     */
    public final void scheduleDailyAlarm(int requestCode, int hour, int minute, int second) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);
        PendingIntent pending = PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
    }

    /**
     * Three slots at 6:00, 12:00 and 18:00 use request codes 111, 112 and 113; cancelDailyAlarms
     * depends on the same codes.
     */
    public final void scheduleDailyAlarms() {
        scheduleDailyAlarm(111, 6, 0, 0);
        scheduleDailyAlarm(112, 12, 0, 0);
        scheduleDailyAlarm(113, 18, 0, 0);
    }

    /**
     * Repeats every half hour starting now, with request code 0, which cancelOngoingAlarm matches.
     */
    public final void scheduleOngoingAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, NotificationService.class);
        PendingIntent pending = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pending);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Default data is seeded once: the flag defaults to true, so a fresh install enters this
        // branch and then clears it.
        if (Preferences.getInstance().getBoolean("KEY_FIRST_APP_INSTALLED", true)) {
            AddressStore.initDefaults(this);
            Preferences.getInstance().putBoolean("KEY_FIRST_APP_INSTALLED", false);
        }

        // When forwarding to MainActivity, the rest of setup is skipped, so notificationManager
        // stays null in that case.
        if (navigateIfRemembered()) {
            return;
        }
        notificationManager = NotificationManagerCompat.from(this);
        TextView tvDone = findViewById(R.id.tvDone);
        ToggleButton tgNotificationSettings = findViewById(R.id.tgNotifi_settings);
        ToggleButton tgNotificationOngoingSettings = findViewById(R.id.tg_notifi_second_settings);
        // Detection runs before the listeners are attached, so the time-format toggle set here
        // does not go through setTimeFormat12; detectTimeFormat writes settings itself for that
        // reason.
        detectTimeFormat();
        detectDateFormat();
        //lấy string của đơn vị speedwind khi mở lần 2 trở đi
        tvWindSpeedFormat.setText(WeatherUtils.getWindSpeedUnit(this, WindSpeed.valueOf(Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString()))));
        // Listeners are attached only when both the temperature and time-format toggles were
        // bound.
        if (tgTemperatureSetting != null) {
            tgTemperatureSetting.setOnCheckedChangeListener((buttonView, isChecked) -> setTemperatureF(buttonView, isChecked));
            if (tgTimeFormatSetting != null) {
                tgTimeFormatSetting.setOnCheckedChangeListener((buttonView, isChecked) -> setTimeFormat12(buttonView, isChecked));
                tgLockScreenSettings.setOnCheckedChangeListener((buttonView, isChecked) -> setLockScreen(buttonView, isChecked));
                tgNotificationSettings.setOnCheckedChangeListener((buttonView, isChecked) -> setDailyNotification(buttonView, isChecked));
                tgNotificationOngoingSettings.setOnCheckedChangeListener((buttonView, isChecked) -> setOngoingNotification(buttonView, isChecked));
                // When notifications are disabled at system level, the two notification toggles
                // cannot be clicked.
                if (!notificationManager.areNotificationsEnabled()) {
                    tgNotificationSettings.setClickable(false);
                    tgNotificationOngoingSettings.setClickable(false);
                } else {
                    tgNotificationSettings.setClickable(true);
                    tgNotificationOngoingSettings.setClickable(true);
                }
                tvWindSpeedFormat.setOnClickListener(view -> onWindSpeedClick(view));
                if (tvDone != null)
                    tvDone.setOnClickListener(view -> onDoneClick(view));
            }
        }
    }

    // Turns on Fahrenheit when the IP-based country code is in the Fahrenheit list
    @Override
    public void onResponse(RequestType source, String value, String key) {
        super.onResponse(source, value, key);
        // Only IP-location responses that contain country_code are parsed, and exceptions raised
        // while parsing are caught and ignored.
        if (source.equals(RequestType.CURRENT_LOCATION_IP)) {
            if (value.contains("country_code")) {
                try {
                    Gson gson = new Gson();
                    JsonObject jsonObject = gson.fromJson(value, JsonObject.class);
                    LocationNetwork result = gson.fromJson(jsonObject, new TypeToken<LocationNetwork>() {
                    }.getType());
                    String strCountryCode = result.country_code;
                    // A country in the Fahrenheit list turns Fahrenheit on, both in settings and
                    // on the toggle.
                    for (String fahrenheitCode : CountryCodes.fahrenheitCountries) {
                        if (fahrenheitCode.equals(strCountryCode)) {
                            settings.isTemperatureF = true;
                            tgTemperatureSetting.setChecked(true);
                            break;
                        }
                    }
                    for (int i = 0; i < CountryCodes.knownCountries.length; i++) {
                        if (CountryCodes.knownCountries[i].equals(strCountryCode)) {
                            break;
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the overlay-permission screen, the lock-screen toggle is unchecked if the
        // permission is still missing; through its listener this also clears
        // settings.isLockScreen.
        if (requestCode == PermissionHelper.REQUEST_OVERLAY) {
            if (!PermissionHelper.getInstance().hasOverlayPermission(this)) {
                tgLockScreenSettings.setChecked(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location is detected on every resume; the result comes back through onResponse.
        new LocationDetector(this).detectLocation(this);
    }

    @Override
    public synchronized void finishOnce() {
        super.finishOnce();
        finish();
    }

    /**
     * Rebuilds PendingIntents with the same AlarmService target and request codes 111 to 113 so
     * that AlarmManager can match and cancel them. Extras are not part of intent matching, so
     * HOUR_OF_DAY is not needed here.
     */
    public final void cancelDailyAlarms() {
        Intent intent = new Intent(this, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getService(this, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(this, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(this, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Matches the ongoing alarm by its NotificationService target and request code 0.
     */
    public final void cancelOngoingAlarm() {
        Intent intent = new Intent(this, NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /*
  hàm detect định dạng ngày
   */
    public void detectDateFormat() {
        // Formats the current time with the system date format, or the locale's medium format when
        // none is set. It then stores in DATE_FORMAT the first entry of DateFormats.PATTERNS that
        // produces the same text; if none matches, the stored value is left unchanged. Errors are
        // logged, not thrown.
        try {
            String dateFormat = android.provider.Settings.System.getString(getContentResolver(),
                    android.provider.Settings.System.DATE_FORMAT);
            java.text.DateFormat sdf = TextUtils.isEmpty(dateFormat) ? DateFormat
                    .getMediumDateFormat(getApplicationContext())
                    : new SimpleDateFormat(dateFormat);

            String sfToDetect = sdf.format(System.currentTimeMillis()).trim();
            for (int i = 0; i < DateFormats.PATTERNS.length; i++) {
                String sfTest = WeatherUtils.formatDateWithPattern(System.currentTimeMillis(),
                        DateFormats.PATTERNS[i]).trim();
                if (sfTest.equals(sfToDetect)) {
                    Preferences.getInstance().putString("DATE_FORMAT", DateFormats.PATTERNS[i]);
                    break;
                }
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /*
        hàm detect time format, nút time format sẽ hiển thị true nếu là định dạng 12h
         */
    public void detectTimeFormat() {
        try {
            // The system time format counts as 12-hour when the formatted current time contains a
            // space, as in "3:05 PM" versus "15:05". Only the 12-hour case is written, so on a
            // 24-hour system the settings and the toggle keep their defaults.
            String format = DateFormat.getTimeFormat(getApplicationContext())
                    .format(System.currentTimeMillis()).trim();
            boolean is12Format = format.contains(" ");
            if (is12Format) {
                settings.isTimeFormat12 = true;
                tgTimeFormatSetting.setChecked(true);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_setting;
    }
}
