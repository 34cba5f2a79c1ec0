/*
 * Shows a weather lock screen by adding windows over other apps from a service, and removes them
 * when the service is torn down. onCreate continues only when the lock screen preference is on and
 * checkOverlayAndShow succeeds, then it loads the first saved address, shows its cached weather
 * through bindWeather and asks loadWeather for fresh data. Replies come back through onResponse,
 * which caches and rebinds, and the first bind also wires the page-change and swipe listeners.
 * Unlocking by swipe, button or callback stops the service and calls onDestroy at once, which
 * removes both windows and releases the adapter's time receiver. address, weatherEntity and
 * pagerAdapter are the state shared between these steps.
 */
package com.torvinix.weather.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.NetworkUtils;
import com.daimajia.swipe.SwipeLayout;
import com.google.android.utils.MyUtils;
import com.google.android.utils.language.LBaseService;
import com.torvinix.weather.BaseApplication;
import com.torvinix.weather.MainActivity;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.R;
import com.torvinix.weather.weather.indicator.CirclePageIndicatorLockScreen;
import com.flaviofaria.kenburnsview.KenBurnsView;

import java.util.List;

import unnamed.ViewClickListener;
import unnamed.LockScreenListener;
import unnamed.WeatherEvent;
import com.blankj.utilcode.util.ActivityUtils;
import unnamed.NotificationsEnabledChecker;
import com.blankj.utilcode.util.ToastUtils;
import unnamed.LockScreenPagerAdapter;
import unnamed.WeatherUtils;
import unnamed.WeatherPresenter;
import unnamed.RequestListener;
import unnamed.RequestType;
import unnamed.AddressKeyHelper;
import unnamed.ErrorLogger;
import unnamed.AddressStore;
import unnamed.WeatherEventBus;
import unnamed.Preferences;

public class LockScreen extends LBaseService implements WeatherEventBus.Listener, RequestListener, ViewClickListener, LockScreenPagerAdapter.LockScreenCallback, LockScreenListener {

    /**
     * The inflated layout, added as a full-screen window and removed in onDestroy.
     */
    public View rootView;
    public SwipeRefreshLayout refreshLayout;
    public SwipeLayout swipeLayout;
    public Context context;
    public WindowManager windowManager;
    /**
     * An empty view added as a zero-size window before rootView.
     */
    public View overlayView;
    public KenBurnsView backgroundView;

    public LockScreenPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public CirclePageIndicatorLockScreen pageIndicator;

    /**
     * Holds the cached entity or the latest parsed reply; bindWeather compares it by identity to
     * decide whether to rebuild the adapter.
     */
    public WeatherEntity weatherEntity;
    /**
     * Starts as an empty Address, replaced by the first saved one in onCreate; loadWeather returns
     * early while it has no geometry.
     */
    public Address address = new Address();
    public NotificationsEnabledChecker notificationsChecker;


    @Override
    public void onViewClicked(View view, boolean leavesPage) {
        // Only these five ids are handled, and any other view is ignored.
        switch (view.getId()) {
            case R.id.iv_unlock:
            case R.id.iv_camera_lock:
            case R.id.iv_rate_details_lock:
            case R.id.tvDoneLock:
            case R.id.iv_share_details_lock:

                switch (view.getId()) {
                    case R.id.iv_unlock:
                        stopSelf();
                        // onDestroy is called directly after stopSelf so the windows disappear at
                        // once, before the system's own onDestroy call.
                        onDestroy();
                        break;
                    case R.id.iv_share_details_lock:
                        stopSelf();
                        onDestroy();
                        // Sharing and rating start only after the lock screen windows are gone.
                        MyUtils.shareApp(context);
                        break;
                    case R.id.iv_camera_lock:
                        // The app is opened before teardown, so the launch happens while the
                        // overlay is still up.
                        openMainApp();
                        stopSelf();
                        onDestroy();
                        break;
                    case R.id.iv_rate_details_lock:
                        stopSelf();
                        onDestroy();
                        MyUtils.rateApp(ActivityUtils.getTopActivity(), true);
                        break;

                    case R.id.tvDoneLock:
                        // Done dismisses only while the lock screen preference is off, and then
                        // broadcasts unlock.
                        if (!Preferences.getInstance().getBoolean("KEY_LOCK_SCREEN")) {
                            stopSelf();
                            onDestroy();
                            sendBroadcast(new Intent("com.torvinix.weather.v2.weather.unlock"));
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onHourListTouched() {
        // Keeps the pager from taking horizontal drags meant for the hour list.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onUnlockBarTouched() {
        // swipeLayout is null until initViews runs.
        if (swipeLayout != null) {
            ErrorLogger.log("");
            swipeLayout.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public void onUnlock() {
        stopSelf();
        onDestroy();
    }


    /**
     * Returns true only on the two branches that call showOverlayViews, and onCreate stops the
     * service on false. wasOverlayPermissionRequested reads a stored flag, not the system
     * permission state. That flag is written whenever settings are opened, whether or not the
     * permission is granted, so the next start takes the branch that turns the lock screen off.
     */
    public boolean checkOverlayAndShow() {
        // Below API 23 there is no runtime overlay permission to check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showOverlayViews();
            return true;
        } else if (MyUtils.canDrawOverlays()) {
            showOverlayViews();
            return true;
        } else if (wasOverlayPermissionRequested()) {
            // This branch switches the lock screen preference off, stops LockScreen if it
            // is running, and broadcasts unlock.
            Preferences.getInstance().putBoolean("KEY_LOCK_SCREEN", false);
            if (WeatherUtils.isServiceRunning(context, LockScreen.class)) {
                context.stopService(new Intent(context, LockScreen.class));
            }
            sendBroadcast(new Intent("com.torvinix.weather.v2.weather.unlock"));
            return false;
        } else {
            // Opens the system overlay permission screen for this package; FLAG_ACTIVITY_NEW_TASK
            // is needed to start an activity from a service.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            Preferences.getInstance().putInt("FLAG_GRANT_OVERLAY_PERMISSION", 1);
            return false;
        }
    }

    /**
     * Windows are added only when MyUtils.canDrawOverlays() is true, so a true return from checkOverlayAndShow
     * does not by itself mean they were added. The zero-size, non-focusable overlay view is added
     * first, then the full-screen rootView.
     */
    public void showOverlayViews() {
        if (MyUtils.canDrawOverlays()) {
            try {
                WindowManager overlayWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                // Exceptions from either addView are only printed, and checkOverlayAndShow still
                // returns true.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0,
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
                overlayWindowManager.addView(overlayView, params);
                // MATCH_PARENT covers the screen; FLAG_NOT_TOUCH_MODAL passes touches outside this
                // window to windows behind it, and FLAG_WATCH_OUTSIDE_TOUCH reports them as
                // outside events.
                windowManager.addView(rootView,
                        new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                                PixelFormat.TRANSLUCENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void initViews() {
        swipeLayout = rootView.findViewById(R.id.view_main_lock_screen);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = rootView.findViewById(R.id.viewpager_lock_screen);
        backgroundView = rootView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator = rootView.findViewById(R.id.indicator_lock);
        // Converts 5 dp to pixels, e.g. 15 px at density 3.
        pageIndicator.setRadius(5 * getResources().getDisplayMetrics().density);
        // Pull-to-refresh is off, so the listener fires only if it is enabled elsewhere;
        // loadWeather still shows the spinner itself.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshWeatherStatic(LockScreen.this);
            }
        });

        // Page 0 is shown first, so the left-swipe mode matches it.
        setLeftSwipeMode();
    }

    public void openMainApp() {
        // Checks whether the app's process is running, by package name.
        boolean isAppOpen = WeatherUtils.isProcessRunning(context, "com.torvinix.weather.v2");
        if (!isAppOpen) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.torvinix.weather.v2");
            if (launchIntent != null) {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            }
        } else if (!BaseApplication.isAppActive()) {
            MainActivity.getInstance().finish();

            Intent intent = new Intent(LockScreen.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    public final boolean wasOverlayPermissionRequested() {
        int requestFlag = Preferences.getInstance().getInt("FLAG_GRANT_OVERLAY_PERMISSION", 0);
        // Any stored value of 1 or more means the settings screen was opened once already.
        if (requestFlag >= 1) return true;
        return false;
    }

    public final void setLeftSwipeMode() {
        // Only one drag edge is enabled at a time; updateSwipeDirection switches between this mode
        // and the right-swipe one as pages change.
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    public final void setRightSwipeMode() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    public final void loadWeather() {
        // Returns before touching the spinner, so no refresh indicator is left running.
        if (address == null || address.getGeometry() == null ||
                address.getGeometry().getLocation() == null) {
            return;
        }

        refreshLayout.setRefreshing(true);
        double latitude = address.getGeometry().getLocation().getLat();
        double longitude = address.getGeometry().getLocation().getLng();

        if (NetworkUtils.isConnected()) {
            // Reads the cache under the same key that onResponse writes to.
            weatherEntity = AddressKeyHelper.getInstance().getWeather(this, AddressKeyHelper.getAddressKey(address));
            boolean retrieveFresh = true;
            // cached weather younger than 15 minutes is reused
            if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 900000L) {
                retrieveFresh = false;
            }

            if (retrieveFresh) {
                // The reply arrives in onResponse as LOCK_WEATHER and an error arrives in
                // onRequestFailed; both stop the spinner.
                new WeatherPresenter(RequestType.LOCK_WEATHER, this).requestWeather(latitude, longitude, 0);
            } else {
                refreshLayout.setRefreshing(false);
            }
        } else {
            refreshLayout.setRefreshing(false);
            // Offline, only a toast is shown and whatever is already displayed stays.
            ToastUtils.showShort(R.string.abc_network_not_available);
        }

    }

    @Override
    public void onEmptyResponse(WeatherEvent event) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRequestFailed(RequestType source, int code, String message) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onResponse(RequestType source, String body, String key) {
        // Replies of any other request type are ignored.
        switch (source) {
            case LOCK_WEATHER:
                refreshLayout.setRefreshing(false);
                // An unparsable body leaves nothing bound and only stops the spinner.
                weatherEntity = WeatherUtils.parseWeatherEntity(body);
                if (weatherEntity != null) {
                    // Stamped on receipt, so the 15-minute check in loadWeather counts from this
                    // moment.
                    weatherEntity.setUpdatedTime(System.currentTimeMillis());
                    if (address != null) {
                        weatherEntity.setAddressFormatted(address.getFormatted_address());
                        AddressKeyHelper.getInstance().saveWeather(this, AddressKeyHelper.getAddressKey(address), weatherEntity);
                    }
                    bindWeather(weatherEntity);
                }
                refreshLayout.setRefreshing(false);
                break;
        }
    }

    public final void bindWeather(WeatherEntity weatherEntity) {
        // Captured before any adapter is created, so it records whether this is the first bind.
        boolean bound = pagerAdapter != null;
        if (weatherEntity != null) {
            // The background is picked from the current condition's icon.
            backgroundView.setImageResource(WeatherUtils.getBackgroundByCondition(weatherEntity.getCurrently().getIcon()));
            String addressName = weatherEntity.getAddressFormatted();
            // A newer entity (the answer that follows a stale cached one) gets a new adapter; the
            // old one's clock receiver is released.
            if (pagerAdapter == null || pagerAdapter.weatherEntity != weatherEntity) {
                if (pagerAdapter != null) pagerAdapter.unregisterTimeReceiver();
                pagerAdapter = new LockScreenPagerAdapter(this, weatherEntity, addressName,
                        LockScreen.this, this, this, notificationsChecker, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        } else {
            // With no data, an empty adapter is created only if none exists yet; an existing one
            // is kept.
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenPagerAdapter(this, null, null,
                        LockScreen.this, this, this, notificationsChecker, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        }

        // The adapter's displayed time is refreshed on every bind.
        pagerAdapter.updateTime();
        // The page and swipe listeners are added on the first bind only.
        if (bound) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePageSwipeStatic(LockScreen.this);
            }
        });

        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                // Fades the pager with the drag distance: offset 0 gives alpha 1, offset 150 gives
                // 0.5, and 300 or more gives 0 or less.
                getViewPagerStatic(LockScreen.this).setAlpha((300 - Math.abs(leftOffset)) / 300f);
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xVel, float yVel) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // A fully opened swipe unlocks the screen.
                LockScreen.this.onUnlock();
            }

            @Override
            public void onClose(SwipeLayout layout) {
                // Restores full opacity after a swipe is abandoned.
                getViewPagerStatic(LockScreen.this).setAlpha(1f);
            }
        });
    }

    /**
     * These static forwarders are how the anonymous listeners reach the service's members.
     */
    public static void refreshWeatherStatic(LockScreen lockScreen) {
        lockScreen.loadWeather();
    }

    public static void updatePageSwipeStatic(LockScreen lockScreen) {
        lockScreen.updateSwipeDirection();
    }

    public final void updateSwipeDirection() {
        // Pages past index 1 keep whatever swipe mode was set last.
        if (viewPager.getCurrentItem() == 0) {
            setLeftSwipeMode();
        } else if (viewPager.getCurrentItem() == 1) {
            setRightSwipeMode();
        }
    }

    public static ViewPager getViewPagerStatic(LockScreen lockScreen) {
        return lockScreen.viewPager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        // With the lock screen preference off, the service stops at once and no windows are
        // created.
        if (AddressStore.isLockScreenEnabled()) {
            notificationsChecker = new NotificationsEnabledChecker(context);
            overlayView = new View(this);
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Inflated with no parent because it becomes a window of its own.
            rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_lock_screen, null);
            // On false no windows were added, and the service stops.
            if (checkOverlayAndShow()) {
                initViews();

                // Only the first saved address is shown; with none, the service stops and
                // onDestroy removes the windows already added.
                List<Address> addresses = AddressKeyHelper.getSavedAddresses(context);
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0);

                    String prefKey = AddressKeyHelper.getAddressKey(address);
                    weatherEntity = AddressKeyHelper.getInstance().getWeather(context, prefKey);
                    if (weatherEntity != null) {
                        weatherEntity.setAddressFormatted(address.getFormatted_address());
                    }
                    // Cached weather, or the empty pages without it, are shown at once with their
                    // unlock controls. loadWeather then fetches newer data when the cache is
                    // missing or older than 15 minutes.
                    bindWeather(weatherEntity);

                    loadWeather();

                    // Hides the navigation bar and lays the content out full-screen, and sticky
                    // immersive mode hides the bars again after the user reveals them.
                    rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                } else {
                    stopSelf();
                }
            } else {
                stopSelf();
            }
        } else {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // removeView throws when the view is not attached. This happens on the second
            // onDestroy call, or when the service stopped before showing, and the exception is
            // caught. The overlay view, added first, goes first.
            if (overlayView != null && windowManager != null) {
                windowManager.removeView(overlayView);
            }
            if (rootView != null && windowManager != null) {
                windowManager.removeView(rootView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // pagerAdapter is null if bindWeather never ran, for example when the service stopped
        // early.
        if (pagerAdapter != null) {
            pagerAdapter.unregisterTimeReceiver();
        }

        super.onDestroy();
    }
}
