/*
 * Runs the app's navigation drawer: it ties the drawer toggle to a host DrawerLayout, turns
 * menu-row clicks into position changes or actions, and keeps four switches in step with stored
 * preferences. Switch listeners write Preferences or AddressStore and start or cancel AlarmManager
 * jobs and services. onResume, the unlock broadcast and the host's lock callbacks push stored
 * values back into the switches. The shared flag ignoreCheckChanges lets code move the lock-screen
 * switch without its listener acting. setupDrawer must run before the drawer is used, and
 * setLockScreenListener must run before the lock switch is toggled.
 */
package com.torvinix.weather.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.utils.MyConstants;
import com.google.android.utils.MyUtils;
import com.google.android.utils.iap.PremiumManager;
import com.google.android.utils.language.LocaleManager;
import com.google.gson.reflect.TypeToken;
import com.torvinix.weather.BaseApplication;
import com.torvinix.weather.MainActivity;
import com.torvinix.weather.models.Settings;
import com.torvinix.weather.service.AlarmService;
import com.torvinix.weather.service.NotificationService;
import com.torvinix.weather.service.LockScreen;
import com.torvinix.weather.v2.R;
import com.torvinix.weather.weather.customview.DialogUnitSettings;
import com.torvinix.weather.widgets.widget_guide.AppWidgetsGuideActivity;

import java.util.Calendar;
import java.util.Locale;

import unnamed.AddressStore;
import unnamed.HttpHelper;
import unnamed.PermissionHelper;
import unnamed.LockSettingsListener;
import com.blankj.utilcode.util.ActivityUtils;
import androidx.appcompat.app.ActionBarDrawerToggle;
import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.afollestad.materialdialogs.DialogAction;
import androidx.core.app.NotificationManagerCompat;
import io.reactivex.schedulers.Schedulers;
import com.afollestad.materialdialogs.MaterialDialog;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import androidx.fragment.app.FragmentTransaction;
import io.reactivex.functions.Predicate;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.Preferences;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends AppBaseFragment implements View.OnClickListener, LockSettingsListener {

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    public NavigationDrawerCallbacks callbacks;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    public static ActionBarDrawerToggle drawerToggle;

    /**
     * Static, so every instance shares the layout and container that the last setupDrawer call
     * stored; onClick and selectPosition close the drawer through them.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerContainerView;
    @BindView(R.id.tg_daily_weather_news)
    public ToggleButton tgDailyWeatherNews;

    /**
     * Bound to the same view id as the "get full version" click row, so one view is both this
     * field and a click target.
     */
    @BindView(R.id.ll_get_full_version) public View rlGetFullVersion;
    @BindView(R.id.tg_alarm)
    public ToggleButton tgDailyNotification;
    @BindView(R.id.tg_lock_screen)
    public ToggleButton tgLockScreen;
    @BindView(R.id.tv_version)
    public TextView tvVersion;

    @BindView(R.id.tg_notifi_ongoing)
    public ToggleButton tgOngoingNotification;

    /**
     * Cached in onViewCreated so that onDestroy unregisters the receiver from the same activity it
     * was registered on.
     */
    public MainActivity hostActivity;

    public NotificationManagerCompat notificationManager;

    /**
     * Mirrors AddressStore's drawer-opened flag so that setupDrawer writes the store only on the
     * first opening.
     */
    public boolean drawerOpened;

    /**
     * When the broadcast arrives, it copies the stored lock-screen and daily-notification values
     * into their switches. Only the lock-screen listener reads ignoreCheckChanges, so the daily
     * switch's listener still runs if its state flips. The flag is cleared at the end in case
     * setChecked changed nothing and the flag was never used up.
     */
    public BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ignoreCheckChanges = true;
            tgLockScreen.setChecked(Preferences.getInstance().getBoolean("KEY_LOCK_SCREEN"));
            tgDailyNotification.setChecked(Preferences.getInstance().getBoolean("KEY_DAILY_NOTIFICATION"));
            ignoreCheckChanges = false;
        }
    };

    /**
     * Defaults to 1, the position the Home row selects. It is saved in onSaveInstanceState and
     * restored in onViewCreated.
     */
    public int currentPosition = 1;
    public LockSettingsListener lockScreenListener;

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        // This must be set before initViews, which reads areNotificationsEnabled through it.
        notificationManager = NotificationManagerCompat.from(getContext());
        drawerOpened = AddressStore.isDrawerOpened();
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        hostActivity = ((MainActivity) getActivity());
        // Registered here and unregistered in onDestroy. The action string must match the one the
        // sender uses.
        hostActivity.registerReceiver(unlockReceiver, new IntentFilter("com.torvinix.weather.v2.weather.unlock"));
        setHasOptionsMenu(true);
        BusUtils.register(this);
        initViews();
        // Registers this fragment as the host's lock listener, so the host can move the lock
        // switch through onLockSettingsChanged.
        hostActivity.setLockListener(this);
    }

    public void setLockScreenListener(LockSettingsListener lockScreenListener) {
        this.lockScreenListener = lockScreenListener;
    }

    /**
     * Request codes 111 to 113 match the ones in scheduleDailyNotifications. PendingIntent
     * matching ignores extras, so this bare intent still finds alarms built with the HOUR_OF_DAY
     * extra.
     */
    public final void cancelDailyNotifications() {
        Intent intent = new Intent(getActivity(), AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getService(getActivity(), 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(getActivity(), 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(getActivity(), 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Request code 0 and the NotificationService intent match startOngoingNotification. The
     * notification id 1122 must be the same id the notification is posted with.
     */
    public final void cancelOngoingNotification() {
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getService(getActivity(), 0, new Intent(getActivity(), NotificationService.class), PendingIntent.FLAG_CANCEL_CURRENT));
        NotificationManagerCompat.from(getContext()).cancel(1122);
    }

    /**
     * This only hides the banner; nothing here shows it again if premium status is lost.
     */
    public void hidePremiumBanner() {
        if (PremiumManager.isPremium()) {
            rlGetFullVersion.setVisibility(View.GONE);
        }
    }

    /**
     * Emits at most one country code and then completes. A non-empty cached value is emitted and
     * the network is skipped. If reading the preference fails, it emits "", which the language
     * filter drops. Otherwise it fetches from COUNTRY_CODE_URL, caches non-empty results, and
     * emits them in lower case.
     */
    public Observable<String> getCountryCodeByIp() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                lookup:
                {
                    try {
                        String code = Preferences.getInstance().getString("KEY_COUNTRY_CODE_BY_IP", "");
                        if (!code.isEmpty()) {
                            emitter.onNext(code);
                            // Breaking out of the labeled block jumps straight to onComplete, past
                            // the network request.
                            break lookup;
                        }
                    } catch (Exception e) {
                        emitter.onNext("");
                        break lookup;
                    }
                    try {
                        String countryCodeByIp = new HttpHelper().get(MyConstants.COUNTRY_CODE_URL);
                        if (countryCodeByIp != null && !countryCodeByIp.isEmpty()) {
                            Preferences.getInstance().putString("KEY_COUNTRY_CODE_BY_IP", countryCodeByIp);
                        }
                        emitter.onNext(countryCodeByIp.toLowerCase());
                    } catch (Exception e) {
                        // A failed lookup emits nothing.
                    }
                }
                emitter.onComplete();
            }
        });
    }

    /**
     * Uses the SIM's ISO country when it has exactly two letters. Otherwise it falls back to the
     * network country, but only on phones that are not CDMA. Codes are lower-cased with Locale.US
     * so that the result does not change with the device's language.
     */
    public final Observable<String> getCountryCodeBySim() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    TelephonyManager tm = (TelephonyManager) NavigationDrawerFragment.this.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                    String simCountry = tm.getSimCountryIso();
                    if (simCountry == null || simCountry.length() != 2) {
                        // The network country is unreliable on CDMA phones.
                        if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                            String networkCountry = tm.getNetworkCountryIso();
                            if (networkCountry != null && networkCountry.length() == 2) {
                                emitter.onNext(networkCountry.toLowerCase(Locale.US));
                            }
                        }
                        emitter.onComplete();
                    }
                    emitter.onNext(simCountry.toLowerCase(Locale.US));
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onNext("");
                }
            }
        });
    }

    /**
     * The host activity must implement NavigationDrawerCallbacks. A failed cast is rethrown with a
     * message that names the interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    /**
     * The switches are set before any listener is attached, so restoring state here starts no
     * alarms and shows no dialogs. Example: notifications enabled with KEY_REMEMBER false gives
     * ongoing on first, then settings.isOngoingNotification overrides it. With notifications
     * disabled, the daily switch stops responding to clicks.
     */
    public void initViews() {
        tvVersion.setText(getResources().getString(R.string.abc_version) + " 1.21.06.22");
        // The stored settings are read back through Gson with a TypeToken. A missing entry yields
        // null, which is replaced by a default Settings.
        Settings settings = (Settings) AddressStore.getObject("KEY_SETTINGS", new TypeToken<Settings>() {}.getType(), getContext());
        if (settings == null) {
            settings = new Settings();
        }
        boolean remember = Preferences.getInstance().getBoolean("KEY_REMEMBER");
        if (notificationManager.areNotificationsEnabled()) {
            tgDailyNotification.setClickable(true);
            tgOngoingNotification.setChecked(true);
        } else {
            tgDailyNotification.setClickable(false);
            tgOngoingNotification.setChecked(false);
        }
        if (remember) {
            tgDailyNotification.setChecked(Preferences.getInstance().getBoolean("KEY_DAILY_NOTIFICATION"));
            tgOngoingNotification.setChecked(Preferences.getInstance().getBoolean("KEY_NOTIFICATION_ONGOING"));
            tgLockScreen.setChecked(Preferences.getInstance().getBoolean("KEY_LOCK_SCREEN"));
        } else {
            tgDailyNotification.setChecked(settings.isDailyNotification);
            tgOngoingNotification.setChecked(settings.isOngoingNotification);
            tgLockScreen.setChecked(settings.isLockScreen);
        }
        tgLockScreen.setOnCheckedChangeListener((v, isChecked) -> onLockScreenToggled(v, isChecked));
        tgDailyNotification.setOnCheckedChangeListener((v, isChecked) -> onDailyNotificationToggled(v, isChecked));
        tgOngoingNotification.setOnCheckedChangeListener((v, isChecked) -> onOngoingNotificationToggled(v, isChecked));
        tgDailyWeatherNews.setOnCheckedChangeListener((v,isChecked)->onDailyWeatherNewsToggled(v,isChecked));
        hidePremiumBanner();
    }

    /**
     * hostActivity is set in onViewCreated, so this assumes that method has run.
     */
    @Override
    public void onDestroy() {
        // Matches the registration in onViewCreated.
        hostActivity.unregisterReceiver(unlockReceiver);
        BusUtils.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that selectPosition stops calling into a detached activity.
        callbacks = null;
    }

    /**
     * Closes the drawer only when asked and when setupDrawer has stored a layout, then tells the
     * host which position was picked. Example: Home calls this with position 1 and isMenuDrawer
     * true.
     */
    public void selectPosition(int position, boolean isMenuDrawer) {
        currentPosition = position;
        if (drawerLayout != null && isMenuDrawer) {
            drawerLayout.closeDrawer(drawerContainerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // drawerToggle is static and is set by setupDrawer, which must therefore have run before
        // menu items arrive.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Stores the container and layout in the static fields and builds a toggle whose open and
     * close handlers refresh the options menu. The handlers act only while this fragment is added.
     */
    public void setupDrawer(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        drawerContainerView = getActivity().findViewById(fragmentId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.abc_open, R.string.abc_close) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (NavigationDrawerFragment.this.isAdded()) {
                    // The first opening is saved in AddressStore; later openings skip the write.
                    if (!drawerOpened) {
                        drawerOpened = true;
                        AddressStore.setDrawerOpened(true);
                    }
                    NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu();
                }
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (NavigationDrawerFragment.this.isAdded()) {
                    NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu();
                }
            }
        };
        // Posted so that syncState runs after the layout has settled. The drawer indicator icon is
        // turned off before syncing.
        NavigationDrawerFragment.drawerLayout.post(()-> {
            drawerToggle.setDrawerIndicatorEnabled(false);
            drawerToggle.syncState();
        });
    }

    @Override
    @OnClick({R.id.llHome, R.id.llLocation, R.id.llWeatherRadar, R.id.llMoreApp, R.id.llShare, R.id.llRate, R.id.ll_get_full_version, R.id.ll_report_problem, R.id.ll_weather_widgets, R.id.ll_languages_settings, R.id.ll_unit_settings})
    public void onClick(View view) {
        // Every row closes the drawer first, then acts by view id.
        drawerLayout.closeDrawer(drawerContainerView);
        switch (view.getId()) {
            case R.id.ll_unit_settings:
                showUnitSettingsDialog();
                return;
            case R.id.ll_languages_settings:
                // The SIM/network country wins over the IP lookup; "US" is the fallback.
                Observable.concat(getCountryCodeBySim(), getCountryCodeByIp()).filter(new Predicate<String>() {
                    @Override
                    public boolean test(String countryCode) throws Exception {
                        return !TextUtils.isEmpty(countryCode);
                    }
                }).first("US").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String countryResult) throws Exception {
                        LocaleManager.showLanguageSettings(NavigationDrawerFragment.this.contextRef.get(), countryResult);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LocaleManager.showLanguageSettings(NavigationDrawerFragment.this.contextRef.get(), "US");
                    }
                });
                return;
            case R.id.ll_weather_widgets:
                ActivityUtils.startActivity(AppWidgetsGuideActivity.class);
                return;
            case R.id.ll_get_full_version:
                contextRef.get().getPremiumManager().purchase(false);
                return;
            case R.id.llHome:
                selectPosition(1, true);
                return;
            case R.id.llLocation:
                // The drawer is locked closed before switching to position 0, so it cannot be
                // swiped open on that screen.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectPosition(0, true);
                return;
            case R.id.llMoreApp:
                MyUtils.openMoreApps("exampledev+studio");
                return;
            case R.id.llRate:
                MyUtils.rateApp(contextRef.get(), R.drawable.app_icon);
                return;
            case R.id.llShare:
                MyUtils.shareApp(contextRef.get());
                return;
            case R.id.llWeatherRadar:
                if(getContext() instanceof MainActivity){
                    ((MainActivity)getContext()).openRadar();
                }
                return;
            case R.id.ll_report_problem:
                MyUtils.reportProblem(contextRef.get());
                return;
            default:
                return;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_navigation_drawer;
    }

    /**
     * Null-checked because the bound switch is cleared when the views are unbound.
     */
    public void onMessageEvent() {
        if (tgDailyWeatherNews != null) {
            tgDailyWeatherNews.setChecked(AddressStore.isDailyWeatherNewsEnabled());
        }
    }

    /**
     * Puts the switch back on at once. Its listener then sees the store still enabled and does
     * nothing. Only the "off" answer goes on to onDailyWeatherNewsConfirmed, while "keep" needs no
     * handler because the switch is already on.
     */
    public void showTurnOffWeatherNewsDialog() {
        tgDailyWeatherNews.setChecked(true);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.title(R.string.lbl_daily_weather_news);
        builder.content(R.string.lbl_confirm_turn_off_weather_news);
        builder.negativeText(R.string.abc_off);
        builder.onNegative((dialog, which) -> onDailyWeatherNewsConfirmed(dialog, which));
        builder.positiveText(R.string.txt_keep);
        builder.show();
    }

    /**
     * Removes any fragment tagged "dialog" and adds the transaction to the back stack. It then
     * shows DialogUnitSettings with that transaction half a second after the click, once onClick
     * has begun closing the drawer.
     */
    public final void showUnitSettingsDialog() {
        final FragmentTransaction fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = this.getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);
        new Handler().postDelayed(() -> {
            DialogUnitSettings newFragment = DialogUnitSettings.newInstance();
            newFragment.show(fragmentTransaction, "dialog");
        }, 500);
    }

    /**
     * Called by the host through setLockListener. The flag makes onLockScreenToggled skip one
     * callback, and it is cleared afterwards because setChecked fires no callback when the state
     * is unchanged.
     */
    @Override
    public void onLockSettingsChanged(boolean lockEnabled, String source) {
        ignoreCheckChanges = true;
        tgLockScreen.setChecked(lockEnabled);
        ignoreCheckChanges = false;
    }

    /**
     * Mirrors the stored KEY_LOCK_SCREEN into the lock toggle without running its listener.
     */
    public void updateLockSwitch() {
        onLockSettingsChanged(Preferences.getInstance().getBoolean("KEY_LOCK_SCREEN"), "LOCK_SETTINGS");
    }

    /**
     * Turning the switch on enables the store and opens the news dialog, but only if the store was
     * off. Turning it off does nothing unless the store is on. In that case it switches off
     * directly when the host's openSettingsRequested is set, clearing that flag, and asks for
     * confirmation otherwise.
     */
    private void onDailyWeatherNewsToggled(CompoundButton v, boolean checked) {
        if(checked){
            if(!AddressStore.isDailyWeatherNewsEnabled()){
                AddressStore.setDailyWeatherNewsEnabled(true);
                ((MainActivity)getContext()).showNewsDialog(false);
            }
        }else{
            if(AddressStore.isDailyWeatherNewsEnabled()){
                if(((MainActivity)getContext()).openSettingsRequested){
                    AddressStore.setDailyWeatherNewsEnabled(false);
                    // The store is written first, so when this unchecks the switch, the listener
                    // finds the store disabled and does not open the dialog again.
                    tgDailyWeatherNews.setChecked(false);
                    ((MainActivity)getContext()).openSettingsRequested = false;
                    return;
                }
                showTurnOffWeatherNewsDialog();
            }
        }
    }

    /**
     * Set before changing the lock screen toggle in code so that the next toggle callback is skipped.
     */
    public boolean ignoreCheckChanges = false;

    /**
     * A pending ignoreCheckChanges is used up and nothing else happens. Turning off asks for
     * confirmation. Turning on without overlay permission only requests it, leaving the preference
     * unchanged, so the next onResume resets the switch from the stored value.
     */
    private void onLockScreenToggled(CompoundButton v, boolean isChecked) {
        if (ignoreCheckChanges) {
            ignoreCheckChanges = false;
        } else if (!isChecked) {
            showTurnOffLockScreenDialog();
        } else if (PermissionHelper.getInstance().hasOverlayPermission(contextRef.get())) {
            Preferences.getInstance().putBoolean("KEY_LOCK_SCREEN", true);
            // lockScreenListener must have been set through setLockScreenListener, or this call
            // fails.
            lockScreenListener.onLockSettingsChanged(true, "LOCK_SETTINGS");
            enableLockScreen();
        } else {
            PermissionHelper.getInstance().requestOverlayPermission(contextRef.get());
        }
    }

    /**
     * When system notifications are blocked, it shows a toast and leaves the preference and alarms
     * alone, even though the switch has already moved.
     */
    private void onDailyNotificationToggled(CompoundButton v, boolean isChecked) {
        if (!notificationManager.areNotificationsEnabled()) {
            ToastUtils.showShort(R.string.txt_enable_notification);
        } else if (isChecked) {
            scheduleDailyNotifications();
            Preferences.getInstance().putBoolean("KEY_DAILY_NOTIFICATION", true);
        } else {
            cancelDailyNotifications();
            Preferences.getInstance().putBoolean("KEY_DAILY_NOTIFICATION", false);
        }
    }

    private void onOngoingNotificationToggled(CompoundButton v, boolean isChecked) {
        if (!notificationManager.areNotificationsEnabled()) {
            ToastUtils.showShort(R.string.txt_enable_notification);
        } else if (isChecked) {
            startOngoingNotification();
            Preferences.getInstance().putBoolean("KEY_NOTIFICATION_ONGOING", true);
        } else {
            cancelOngoingNotification();
            Preferences.getInstance().putBoolean("KEY_NOTIFICATION_ONGOING", false);
        }
    }
    /**
     * Sets the flag before rechecking the switch, so the listener uses it up instead of enabling
     * the lock screen again.
     */
    private void onLockScreenKeepConfirmed(MaterialDialog dialog, DialogAction action) {
        ignoreCheckChanges = true;
        tgLockScreen.setChecked(true);
    }

    /**
     * The switch is already unchecked, so this stops the service, stores false and notifies the
     * listener.
     */
    private void onLockScreenOffConfirmed(MaterialDialog dialog, DialogAction action) {
        contextRef.get().stopService(new Intent(getActivity(), LockScreen.class));
        Preferences.getInstance().putBoolean("KEY_LOCK_SCREEN", false);
        lockScreenListener.onLockSettingsChanged(false, "LOCK_SETTINGS");
    }

    /**
     * The store is written before the switch is unchecked; otherwise the listener would open the
     * confirmation dialog again.
     */
    private void onDailyWeatherNewsConfirmed(MaterialDialog dialog, DialogAction action) {
        AddressStore.setDailyWeatherNewsEnabled(false);
        tgDailyWeatherNews.setChecked(false);
    }

    public final void showTurnOffLockScreenDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(contextRef.get());
        builder.content(R.string.txt_off_lock_screen);
        builder.positiveText(R.string.abc_off);
        builder.onPositive((dialog, which) -> onLockScreenOffConfirmed(dialog,which));
        builder.negativeText(R.string.txt_keep);
        builder.onNegative((dialog, which) -> onLockScreenKeepConfirmed(dialog, which));
        // The dialog cannot be dismissed by tapping outside it, so one of the two handlers always
        // runs and the switch and the preference end up matching.
        builder.cancelable(false);
        builder.show();
    }

    /**
     * Builds a Calendar for today at the given time and repeats it daily. A time that has already
     * passed today is delivered at once by AlarmManager, then every day after. Example: at 14:00,
     * alarms at 06:00 and 12:00 fire right away, while the 18:00 alarm waits.
     */
    public final void scheduleAlarm(int requestCode, int hourOfDay, int minute, int second) {
        Intent intent = new Intent(getActivity(), AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hourOfDay);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code, so
        // the new HOUR_OF_DAY extra is the one delivered.
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public final void scheduleDailyNotifications() {
        // Cancelling first keeps repeated enables from leaving stale alarms behind under the same
        // three request codes.
        cancelDailyNotifications();
        scheduleAlarm(111, 6, 0, 0);
        scheduleAlarm(112, 12, 0, 0);
        scheduleAlarm(113, 18, 0, 0);
    }


    public final void enableLockScreen() {
        ToastUtils.showShort(R.string.msg_lock_screen_on);
        BaseApplication.startLockScreen(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads all four switches from storage. The flag stops the lock listener from acting,
        // but the daily and ongoing listeners still run if their switch flips.
        ignoreCheckChanges = true;
        tgDailyNotification.setChecked(Preferences.getInstance().getBoolean("KEY_DAILY_NOTIFICATION"));
        tgOngoingNotification.setChecked(Preferences.getInstance().getBoolean("KEY_NOTIFICATION_ONGOING"));
        tgLockScreen.setChecked(Preferences.getInstance().getBoolean("KEY_LOCK_SCREEN"));
        tgDailyWeatherNews.setChecked(AddressStore.isDailyWeatherNewsEnabled());
        ignoreCheckChanges = false;
    }

    /**
     * Starts the service now and also schedules it every half hour from the current time. It uses
     * request code 0, which cancelOngoingNotification relies on.
     */
    public final void startOngoingNotification() {
        ((AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE))
                .setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR,
                        PendingIntent.getService(getActivity(), 0, new Intent(getActivity(), NotificationService.class), PendingIntent.FLAG_CANCEL_CURRENT));
        MyUtils.startService(NotificationService.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onViewCreated when savedInstanceState is not null.
        outState.putInt("selected_navigation_drawer_position", currentPosition);
    }

    /**
     * Implemented by the host activity, which onAttach checks. It receives the position chosen in
     * selectPosition.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}
