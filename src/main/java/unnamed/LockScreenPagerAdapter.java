/*
 * Supplies the two pages of a lock screen shown from a Service. Page 0 is a banner with a clock,
 * unlock bar, summary and hourly list, and page 1 is a detail page with current conditions, sun
 * times, moon phase and hourly and daily lists. The constructor registers a minute-tick receiver
 * and turns the entity's hour offset into milliseconds. Each tick calls updateTime, which writes
 * into the two clock views that bindBannerView stores in timeText and amPmText. The banner's
 * settings icon opens a menu dialog, cached per holder, that saves notification and lock-screen
 * preferences and broadcasts an unlock. The owner must call unregisterTimeReceiver to undo the
 * constructor's registration.
 */
package unnamed;

import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ToastUtils;
import com.google.android.utils.MyUtils;
import com.torvinix.weather.adapters.AdapterWeatherDay;
import com.torvinix.weather.adapters.AdapterWeatherHour;
import com.torvinix.weather.models.Precipitation;
import com.torvinix.weather.models.weather.Currently;
import com.torvinix.weather.models.weather.DataDay;
import com.torvinix.weather.models.weather.DataHour;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.service.LockScreen;
import com.torvinix.weather.v2.R;
import com.torvinix.weather.weather.customview.UnlockBar;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LockScreenPagerAdapter extends PagerAdapter implements ClickListener {
    public Context context;
    public ViewClickListener listener;
    public LockScreenListener lockScreenListener;
    public WeatherEntity weatherEntity;
    public String title;
    /**
     * Stays 0 when weatherEntity is null or its offset does not parse; sun times and hourly rows
     * get this shift through TimeFormatter and AdapterWeatherHour.
     */
    public int timeOffsetMillis = 0;
    public NotificationPermissionChecker permissionChecker;
    /**
     * Both clock views stay null until page 0 has been bound, and updateTime writes nothing before
     * then.
     */
    public TextView timeText;
    public TextView amPmText;

    /**
     * The context is stored as a plain Context, but callers must pass a Service, since it
     * registers the receiver and later hosts the menu dialog.
     */
    public LockScreenPagerAdapter(Service context, WeatherEntity weatherEntity, String title, ViewClickListener listener, LockScreenCallback lockCallback, LockScreenListener lockScreenListener, NotificationPermissionChecker permissionChecker, ViewPager pagerBanner) {
        this.context = context;
        this.weatherEntity = weatherEntity;
        this.listener = listener;
        this.lockScreenListener = lockScreenListener;
        this.title = title;
        this.permissionChecker = permissionChecker;

        // A minute tick can only reach receivers registered at runtime, so this registration is
        // the clock's only source of updates; timeTickReceiver is already set here because field
        // initializers run before the constructor body.
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        if (weatherEntity != null) {
            try {
                // The offset is a string of hours and may be fractional.
                float offset = Float.parseFloat(weatherEntity.getOffset());
                // Hours become milliseconds: "5.5" gives 5.5 × 60 × 60 × 1000 = 19,800,000.
                timeOffsetMillis = (int) (offset * 60f * 60f * 1000);
            } catch (NumberFormatException e) {
                // A non-numeric offset is only printed, so the shift stays at 0 and construction
                // still succeeds.
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends an implicit broadcast with a custom action; whatever receiver is registered for that
     * action acts on it, and the adapter does nothing more itself.
     */
    public final void sendUnlockBroadcast() {
        // Create a new Intent and set the action
        Intent intent = new Intent("com.torvinix.weather.v2.weather.unlock");
        // Send the broadcast
        context.sendBroadcast(intent);
    }

    /**
     * Does nothing until bindBannerView has set timeText and amPmText. It runs on every minute
     * tick and once while binding, so the clock shows before the first tick.
     */
    public void updateTime() {
            if (timeText != null && amPmText != null) {
                try {
                    // In 12-hour mode "hh:mm" gives a time such as 03:07 and "a" puts the AM or PM
                    // marker in its own view. In 24-hour mode "HH:mm" gives 15:07, and the marker
                    // view is cleared so a marker left over from an earlier 12-hour run does not
                    // stay on screen.
                    if (Preferences.getInstance().getBoolean("KEY_FORMAT_TIME_12H")) {
                        String hour = WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm");

                        String amPm = WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "a");
                        timeText.setText(hour);
                        amPmText.setText(amPm);
                    } else {
                        timeText.setText(WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));
                        amPmText.setText("");
                    }
                } catch (Exception e) {
                    // Exceptions are logged rather than thrown, so a failing tick leaves the old
                    // text in place instead of breaking the receiver.
                    ErrorLogger.log(e);
                }
            }
    }

    /**
     * The dialog is built once per holder and cached in holder.dialog. Each call still finds the
     * toggles again, resets them from preferences and attaches fresh listeners. The view argument
     * is replaced by the inflated layout when the dialog is first built.
     */
    public final void showMenuDialog(final ViewHolder holder, View view) {
        if (holder.dialog == null) {
            holder.dialog = new Dialog(context);
            holder.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.dialog_rename, null);

            // Android only accepts requestFeature before content is set, so this call has to stay
            // ahead of setContentView.
            holder.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A Service context has no activity window token, so the dialog is given a system
            // alert window type in order to appear over other windows.
            holder.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

            holder.dialog.setContentView(view);
            holder.dialog.setCancelable(true);
            WeatherUtils.setViewSizePercent(context, view, 90, -1);
        }

        final android.widget.ToggleButton tgLockScreenMenu = holder.dialog.findViewById(R.id.tg_lock_screen_menu);
        final android.widget.ToggleButton tgNotifiScreenMenu = holder.dialog.findViewById(R.id.tg_notifi_screen_menu);
        final TextView tvDone = holder.dialog.findViewById(R.id.tvDoneLock);

        // Both toggles are reloaded from preferences on every show, so a change left unconfirmed
        // when the dialog was last closed is thrown away.
        tgNotifiScreenMenu.setChecked(Preferences.getInstance().getBoolean("KEY_DAILY_NOTIFICATION"));
        tgLockScreenMenu.setChecked(Preferences.getInstance().getBoolean("KEY_LOCK_SCREEN"));

        // Without notification permission the toggle cannot be clicked, and the stored value is
        // only shown.
        if (permissionChecker.isGranted()) {
            tgNotifiScreenMenu.setClickable(true);
        } else {
            tgNotifiScreenMenu.setClickable(false);
        }

        // This listener only warns when permission is missing; nothing is saved until Done is
        // pressed.
        tgNotifiScreenMenu.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!permissionChecker.isGranted()) {
                ToastUtils.showShort(R.string.txt_enable_notification);
            }
        });

        // Done runs in a fixed order: notify the listener with false (share, rate, settings and
        // camera pass true), dismiss, broadcast the unlock, then save preferences.
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewClicked(v, false);
                holder.dialog.dismiss();
                // Ask the lock screen to unlock
                sendUnlockBroadcast();
                // Without permission the daily-notification preference is left exactly as stored.
                if (!permissionChecker.isGranted()) {
                    ToastUtils.showShort(R.string.txt_enable_notification);
                } else {
                    // With permission the helper call and the stored flag always change together,
                    // so preference and schedule match.
                    if (tgNotifiScreenMenu.isChecked()) {
                        DailyNotificationHelper.enable(context);
                        Preferences.getInstance().putBoolean("KEY_DAILY_NOTIFICATION", true);
                    } else {
                        DailyNotificationHelper.disable(context);
                        Preferences.getInstance().putBoolean("KEY_DAILY_NOTIFICATION", false);
                    }
                }
                // Only an unchecked lock toggle acts: it stores false, restarts the LockScreen
                // service through MyUtils and then calls onUnlock. A checked toggle writes
                // nothing, so this dialog can turn the lock screen off but never on.
                if (!tgLockScreenMenu.isChecked()) {
                    Preferences.getInstance().putBoolean("KEY_LOCK_SCREEN", false);
                    restartLockService();
                    lockScreenListener.onUnlock();
                }
            }
        });

        holder.dialog.show();
    }

    public final void restartLockService() {
        MyUtils.restartService(LockScreen.class);
    }

    /**
     * Android throws when a receiver that is not registered is unregistered, for example on a
     * second call, so the error is printed and ignored.
     */
    public void unregisterTimeReceiver() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every tick goes straight to updateTime, so the clock only changes while page 0's views are
     * stored in timeText and amPmText.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    /**
     * Each instantiated page gets its own holder. bindBannerView fills the banner fields and
     * bindHomeView fills the detail fields, so the other page's fields stay null. The dialog field
     * holds the lazily built menu dialog.
     */
    public class ViewHolder {
        public ImageView precipTypeIcon;
        public RecyclerView hourList;
        public RecyclerView dayList;
        public TextView summaryDetails;
        public TextView temperatureDetails;
        public TextView temperatureTypeDetails;
        public TextView temperatureMaxDetails;
        public TextView temperatureMinDetails;
        public TextView windDetails;
        public TextView windSpeedDetails;

        public TextView summaryLock;
        public TextView temperatureTypeLock;
        public TextView timeHourLock;
        public TextView timeTypeLock;
        public TextView temperatureLock;
        public TextView temperatureMaxLock;
        public TextView temperatureMinLock;
        public TextView windSpeed;
        public TextView addressLock;
        public TextView timeDayLock;

        public ImageView settingIcon;
        public ImageView cameraIcon;
        public UnlockBar unlockBar;
        public ImageView thumbnailIcon;
        public RecyclerView hourWeatherList;
        public TextView humidity;
        public TextView precipitation;
        public TextView nameLock;
        public TextView apparentTemperature;
        public TextView sunrise;
        public TextView dewPoint;
        public TextView cloudCover;
        public TextView pressure;
        public TextView sunsetText;
        public TextView chanceOfRain;
        public ImageView weatherIcon;
        public TextView moonPhases;
        public TextView uvIndex;
        public ImageView moonIcon;
        public ImageView shareButton;
        public ImageView rateButton;
        public Dialog dialog;
    }

    /**
     * Does nothing when weatherEntity is null, so the inflated layout keeps its default content.
     */
    public final void bindHomeView(View view, ViewHolder holder) {
        if (weatherEntity != null) {
            // The condition icon is replaced by the humidity drawable whenever the summary
            // contains "Humid" (case-sensitive), and the same icon goes to both image views.
            int icon = WeatherUtils.getIconMaxByCondition(weatherEntity.getCurrently().getIcon());
            if (weatherEntity.getCurrently().getSummary().contains("Humid")) {
                icon = R.drawable.humidity;
            }
            // Preferences are read once per bind, so a change takes effect only when the page is
            // instantiated again.
            boolean fahrenheit = Preferences.getInstance().getBoolean("KEY_FAHRENHEIT_TEMPERATURE");
            boolean is12hour = Preferences.getInstance().getBoolean("KEY_FORMAT_TIME_12H");

            holder.temperatureDetails = view.findViewById(R.id.tv_temperature_lock_details);
            holder.temperatureTypeDetails = view.findViewById(R.id.tv_type_temperature_details);
            holder.temperatureMaxDetails = view.findViewById(R.id.tv_temperature_max_lock_details);
            holder.temperatureMinDetails = view.findViewById(R.id.tv_temperature_min_lock_details);
            holder.windDetails = view.findViewById(R.id.tv_wind_details);
            holder.windSpeedDetails = view.findViewById(R.id.tv_wind_speed_details);
            holder.summaryDetails = view.findViewById(R.id.tv_summary_details);
            holder.precipTypeIcon = view.findViewById(R.id.iv_precip_type_lock_details);
            holder.dayList = view.findViewById(R.id.rv_day_lock_details);
            holder.hourList = view.findViewById(R.id.rv_hour_lock_details);

            holder.nameLock = view.findViewById(R.id.tv_name_lock);
            holder.humidity = view.findViewById(R.id.tvHumidity);
            holder.precipitation = view.findViewById(R.id.tvPrecipitation);
            holder.apparentTemperature = view.findViewById(R.id.tvWillHome);
            holder.sunrise = view.findViewById(R.id.tvSunrise);
            holder.dewPoint = view.findViewById(R.id.tvDewPoint);
            holder.cloudCover = view.findViewById(R.id.tvCloudCover);
            holder.pressure = view.findViewById(R.id.tvPressure);
            holder.sunsetText = view.findViewById(R.id.tvSunset);
            holder.chanceOfRain = view.findViewById(R.id.tv_chance_of_rain);
            holder.moonPhases = view.findViewById(R.id.tv_moon_phases);
            holder.uvIndex = view.findViewById(R.id.tv_uv_index);
            holder.moonIcon = view.findViewById(R.id.iv_moon_phases);
            holder.weatherIcon = view.findViewById(R.id.ivWeatherHome);
            holder.shareButton = view.findViewById(R.id.iv_share_details_lock);
            holder.rateButton = view.findViewById(R.id.iv_rate_details_lock);

            Currently currently = weatherEntity.getCurrently();
            ArrayList<DataDay> listDay = weatherEntity.getDaily().getData();
            ArrayList<DataHour> listHour = weatherEntity.getHourly().getData();
            // Index 0 of the daily list is treated as today, so the list must not be empty.
            DataDay today = weatherEntity.getDaily().getData().get(0);
            String timeZone = weatherEntity.getTimezone();

            holder.nameLock.setText(title);
            // A TextView runs a marquee only while it is selected, which lets a long title scroll
            // if the layout enables marquee.
            holder.nameLock.setSelected(true);

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share and rate clicks are only reported to the listener, with true; the
                    // listener decides what happens.
                    listener.onViewClicked(v, true);
                }
            });
            holder.rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onViewClicked(v, true);
                }
            });


            // Fractions become rounded percents: a cloud cover of 0.47 shows as "47 %".
            holder.cloudCover.setText(Math.round(currently.getCloudCover() * 100.0) + " %");
            holder.precipTypeIcon.setImageResource(icon);
            holder.weatherIcon.setImageResource(icon);
            holder.humidity.setText(Math.round(currently.getHumidity() * 100.0) + " %");
            holder.pressure.setText(Math.round(currently.getPressure()) + " " + context.getString(R.string.unit_mbar));
            holder.dewPoint.setText(String.valueOf(Math.round(currently.getDewPoint())));
            holder.summaryDetails.setText(WeatherUtils.getLocalizedSummary(currently.getSummary(), context));
            holder.windDetails.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), context));
            holder.uvIndex.setText(WeatherUtils.getUvIndexLabel(context, currently.getUvIndex()));
            // The moon phase arrives as a string and is parsed twice; nothing here catches a
            // non-numeric value, so it would throw out of this method.
            holder.moonPhases.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), context));
            holder.moonIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

            // Builds text such as "(Rain) 50%" from the precipitation label and the probability
            // "0.5".
            StringBuilder stringBuilderRainFall = new StringBuilder();
            stringBuilderRainFall.append("(");
            stringBuilderRainFall.append(WeatherUtils.getPrecipitationLabel(context, currently.getPrecipType()));
            stringBuilderRainFall.append(")");
            try {
                stringBuilderRainFall.append(" ");
                // A null probability is treated as "0", which gives "(label) 0%".
                float precipitationProbability = Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability());
                // The cast truncates rather than rounds, so 0.999 shows as 99.
                int percentageProbability = (int) (precipitationProbability * 100);
                stringBuilderRainFall.append(percentageProbability);
            } catch (NumberFormatException e) {
                // An unparsable probability adds " 0" after the space already appended, so the
                // text reads "(label)  0%" with two spaces; trim only removes spaces at the ends.
                stringBuilderRainFall.append(" 0");
            }
            stringBuilderRainFall.append("%");
            holder.chanceOfRain.setText(stringBuilderRainFall.toString().trim());

            if (is12hour) {
                // Sunrise and sunset are Unix seconds, so they are multiplied by 1000 to get
                // milliseconds before formatting with the location offset, e.g. "06:42 AM" in
                // 12-hour mode or "18:42" in 24-hour mode.
                holder.sunrise.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffsetMillis, "hh:mm a"));
                holder.sunsetText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffsetMillis, "hh:mm a"));
            } else {
                holder.sunrise.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffsetMillis, "HH:mm"));
                holder.sunsetText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffsetMillis, "HH:mm"));
            }
            // Shows at least one integer digit and up to six decimals with trailing zeros dropped:
            // 0.1 gives "0.1" and 2.0 gives "2".
            DecimalFormat df = new DecimalFormat("#0.######");
            holder.windSpeedDetails.setText(WeatherUtils.formatWindSpeed(context, currently.getWindSpeed()));
            // An unset unit counts as millimetres. The intensity goes through inchesToMm for
            // millimetres and is shown unchanged for inches.
            if (Preferences.getInstance().getString("PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                holder.precipitation.setText(df.format(WeatherUtils.inchesToMm(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));

            } else {
                holder.precipitation.setText(df.format(currently.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }

            // Stored temperatures are shown unchanged in Fahrenheit mode and converted with
            // fahrenheitToCelsius otherwise.
            if (fahrenheit) {
                holder.apparentTemperature.setText(Math.round(currently.getApparentTemperature()) + "");

                holder.temperatureTypeDetails.setText("f");
                holder.temperatureDetails.setText("" + Math.round(currently.getTemperature()));
                holder.temperatureMinDetails.setText("" + Math.round(today.getTemperatureMin()));
                holder.temperatureMaxDetails.setText("" + Math.round(today.getTemperatureMax()));
            } else {
                holder.apparentTemperature.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())));

                holder.temperatureTypeDetails.setText("c");
                // Rounded Celsius values from 1 to 9 get a leading zero, so 5 shows as "05"; 0,
                // negative values and 10 or more are not padded.
                if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                    holder.temperatureDetails.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    holder.temperatureDetails.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                }
                holder.temperatureMinDetails.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())));
                holder.temperatureMaxDetails.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())));
            }

            //Hour
            AdapterWeatherHour hourAdapter = new AdapterWeatherHour(context, listHour, timeOffsetMillis, fahrenheit, is12hour, null, this);
            // The hour adapter receives this adapter as its ClickListener and is laid out as a
            // horizontal strip.
            holder.hourList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            holder.hourList.setAdapter(hourAdapter);
            hourAdapter.notifyDataSetChanged();


            //Day
            AdapterWeatherDay adapterWeatherDay = new AdapterWeatherDay(context, listDay, timeZone, fahrenheit, null, null);
            holder.dayList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            // Nested scrolling is switched off so the day list moves with its scrolling parent
            // instead of on its own.
            holder.dayList.setNestedScrollingEnabled(false);
            // The 600-pixel minimum height is applied only from API 23 upward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.dayList.setMinimumHeight(600);
            }
            holder.dayList.setAdapter(adapterWeatherDay);
            adapterWeatherDay.notifyDataSetChanged();
            // The listener hears about every touch first; the event is then passed to the list's
            // own onTouchEvent, and its result is returned so the list still scrolls.
            holder.hourList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (lockScreenListener != null) {
                        lockScreenListener.onHourListTouched();
                    }
                    return holder.hourList.onTouchEvent(event);
                }
            });
        }
    }

    /**
     * Everything runs inside one try, so an exception stops binding at that point and leaves the
     * remaining views untouched. The listeners and clock references are set even when
     * weatherEntity is null, and only the weather fields depend on it.
     */
    public final void bindBannerView(View view, ViewHolder holder) {
        try {
            boolean fahrenheit = Preferences.getInstance().getBoolean("KEY_FAHRENHEIT_TEMPERATURE");
            boolean is12hour = Preferences.getInstance().getBoolean("KEY_FORMAT_TIME_12H");
            holder.summaryLock = view.findViewById(R.id.tv_summary_lock);
            holder.temperatureTypeLock = view.findViewById(R.id.tv_type_temperate_lock);
            holder.timeHourLock = view.findViewById(R.id.tv_time_hour_lock);
            holder.timeTypeLock = view.findViewById(R.id.tv_type_time_lock_home);
            holder.timeDayLock = view.findViewById(R.id.tv_time_day_lock);
            holder.temperatureLock = view.findViewById(R.id.tv_temperature_lock);
            holder.temperatureMaxLock = view.findViewById(R.id.tv_temperature_max_lock);
            holder.temperatureMinLock = view.findViewById(R.id.tv_temperature_min_lock);
            holder.windSpeed = view.findViewById(R.id.tv_wind_speed);
            holder.thumbnailIcon = view.findViewById(R.id.iv_thumbnail_weather);
            holder.hourWeatherList = view.findViewById(R.id.rv_hour_weather);
            holder.settingIcon = view.findViewById(R.id.iv_setting_lock);
            holder.cameraIcon = view.findViewById(R.id.iv_camera_lock);
            holder.addressLock = view.findViewById(R.id.tv_address_lock);
            holder.unlockBar = view.findViewById(R.id.iv_unlock);
            // Storing these views lets updateTime and the tick receiver drive this page's clock;
            // binding page 0 again moves them to the new views.
            timeText = holder.timeHourLock;
            amPmText = holder.timeTypeLock;
            holder.unlockBar.setAnimationImage();
            holder.unlockBar.setOnUnlockListener(new UnlockBar.UnlockListener() {
                @Override
                public void onUnlock() {
                    if (lockScreenListener != null) {
                        lockScreenListener.onUnlock();
                    }
                }
            });
            holder.unlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the touch continue to UnlockBar's own handling, so the
                    // slide-to-unlock gesture still works.
                    lockScreenListener.onUnlockBarTouched();
                    return false;
                }
            });
            holder.settingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onViewClicked(v, true);
                    // The click is reported to the listener first and then the settings menu opens
                    // for this page's holder.
                    showMenuDialog(holder, v);
                }
            });
            holder.cameraIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onViewClicked(v, true);
                }
            });
            if (weatherEntity != null) {
                Currently currently = weatherEntity.getCurrently();
                DataDay today = weatherEntity.getDaily().getData().get(0);
                int icon = WeatherUtils.getIconMaxByCondition(currently.getIcon());
                if (currently.getSummary().contains("Humid")) {
                    icon = R.drawable.humidity;
                }

                holder.unlockBar.setContentDescription("Gif");
                holder.addressLock.setText(title);
                // The date comes from the device's current time, not from the weather data or the
                // location offset.
                holder.timeDayLock.setText(WeatherUtils.formatDate(context, System.currentTimeMillis()));
                holder.summaryLock.setText(WeatherUtils.getLocalizedSummary(currently.getSummary(), context));
                holder.thumbnailIcon.setImageResource(icon);
                updateTime();
                holder.windSpeed.setText(WeatherUtils.formatWindSpeed(context, currently.getWindSpeed()));

                if (fahrenheit) {
                    holder.temperatureLock.setText("" + Math.round(currently.getTemperature()));
                    holder.temperatureMinLock.setText(Math.round(today.getTemperatureMin()) + "");
                    holder.temperatureMaxLock.setText(Math.round(today.getTemperatureMax()) + "");
                    holder.temperatureTypeLock.setText("f");
                } else {
                    holder.temperatureTypeLock.setText("c");
                    // Uses the same zero-padding rule as the detail page: a rounded value from 1
                    // to 9 gets a leading "0".
                    if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0 & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10) {
                        holder.temperatureLock.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                    } else {
                        holder.temperatureLock.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                    }
                    holder.temperatureMinLock.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())) + "");
                    holder.temperatureMaxLock.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())) + "");
                }

                // The hour list gets the same offset, unit and clock flags as the detail page's
                // list.
                AdapterWeatherHour hourAdapter = new AdapterWeatherHour(context, weatherEntity.getHourly().getData(), timeOffsetMillis, fahrenheit, is12hour, null, this);
                holder.hourWeatherList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                holder.hourWeatherList.setItemAnimator(new DefaultItemAnimator());
                holder.hourWeatherList.setAdapter(hourAdapter);
                hourAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getCount() {
        // The fixed count of 2 matches the two cases handled in instantiateItem.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is the right test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // This placeholder is returned unchanged only for a position outside 0 and 1.
        View rootView = new View(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                // Inflating with a null parent means the root's layout parameters are not applied
                // before the view is added.
                rootView = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                if (rootView != null) {
                    // Page 0 is added at index 0 of the container.
                    container.addView(rootView, 0);
                    // A new holder is made each time the page is created, so a menu dialog cached
                    // on an earlier holder is not reused.
                    ViewHolder viewHolder = new ViewHolder();
                    bindBannerView(rootView, viewHolder);
                }
                break;
            case 1:
                rootView = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                if (rootView != null) {
                    // Adding at index 1 needs at least one child already in the container, because
                    // ViewGroup rejects an index larger than its child count.
                    container.addView(rootView, 1);
                    ViewHolder viewHolder = new ViewHolder();
                    bindHomeView(rootView, viewHolder);
                }
                break;
            default:
                break;
        }
        return rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // Only the view is removed; its holder, and any dialog cached on it, is no longer
        // referenced by the adapter.
        container.removeView((View) view);
    }

    public interface LockScreenCallback {

    }
}
