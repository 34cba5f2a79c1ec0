/*
 * Runs the home screen: a pager of saved weather addresses with an advertisement entry kept at the
 * end, a title bar, a navigation drawer, and lock-screen and location controls. initViews
 * registers five broadcast receivers, builds the pager from stored addresses, and shows a
 * full-screen ad; only when that ad closes does checkLocationSetup ask for permission, GPS or a
 * location lookup. Location results come back either through locationReceiver or as an IP lookup
 * reply in onResponse. Both refill the shared addresses list in place and then refresh or rebuild
 * the pager through setupPager. Detail screens are fragments on the back stack, and handleBack and
 * goBackOrDrawer restore the pager and header when they pop. onDestroy unregisters every receiver
 * that initViews registered.
 */
package com.torvinix.weather;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.android.utils.MyUtils;
import com.google.android.utils.ads.AdsManager;
import com.google.android.utils.ads.FullAdListener;
import com.google.android.utils.iap.PremiumManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jalvoro.radar.RadarActivity;
import com.torvinix.weather.activities.AppBaseActivity;
import com.torvinix.weather.activities.MyLocationActivity;
import com.torvinix.weather.fragments.HourlyByTimeFragment;
import com.torvinix.weather.fragments.NavigationDrawerFragment;
import com.torvinix.weather.fragments.WeatherListDayFragment;
import com.torvinix.weather.fragments.WeatherListHourFragment;
import com.torvinix.weather.models.FamousCity;
import com.torvinix.weather.models.LocationNetwork;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.location.Geometry;
import com.torvinix.weather.models.location.Location;
import com.torvinix.weather.service.LocationService;
import com.torvinix.weather.service.NotificationService;
import com.torvinix.weather.service.LockScreen;
import com.torvinix.weather.v2.R;
import com.torvinix.weather.weather.customview.CustomViewPager;
import com.torvinix.weather.weather.indicator.CirclePageIndicator;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import androidx.core.app.ActivityCompat;
import com.blankj.utilcode.util.ScreenUtils;
import unnamed.PermissionHelper;
import com.blankj.utilcode.util.ServiceUtils;
import unnamed.SingleClickListener;
import unnamed.LockSettingsListener;
import unnamed.WeatherEvent;
import com.blankj.utilcode.util.ToastUtils;
import unnamed.CityDataHelper;
import com.blankj.utilcode.util.ActivityUtils;
import com.afollestad.materialdialogs.DialogAction;
import unnamed.WeatherUtils;
import unnamed.HomePagerAdapter;
import io.reactivex.schedulers.Schedulers;
import unnamed.LocationDetector;
import unnamed.WeatherTags;
import com.bumptech.glide.Glide;
import com.afollestad.materialdialogs.MaterialDialog;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import unnamed.RequestType;
import androidx.fragment.app.FragmentTransaction;
import unnamed.HomePageChangeListener;
import unnamed.AddressKeyHelper;
import unnamed.ErrorLogger;
import unnamed.AddressStore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.Preferences;

/**
 * Implements the drawer item callback, the permission result callback and LockSettingsListener;
 * initHomeViews passes this object to the drawer fragment, which reports lock changes back through
 * onLockSettingsChanged.
 */
public class MainActivity extends AppBaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, ActivityCompat.OnRequestPermissionsResultCallback, LockSettingsListener {

	@BindView(com.torvinix.weather.v2.R.id.toolbar)
	public Toolbar mToolbar;
	@BindView(com.torvinix.weather.v2.R.id.tvTitle)
	public TextView tvTitle;
	@BindView(com.torvinix.weather.v2.R.id.indicatorHome)
	public CirclePageIndicator indicatorHome;

	@BindView(com.torvinix.weather.v2.R.id.pager)
	public CustomViewPager viewPager;
	@BindView(com.torvinix.weather.v2.R.id.iv_gift_home)
	public ImageView ivGiftHome;
	@BindView(com.torvinix.weather.v2.R.id.ivLocation)
	public ImageView ivLocation;
	@BindView(com.torvinix.weather.v2.R.id.ll_lock_home)
	public LinearLayout llLockHome;
	@BindView(com.torvinix.weather.v2.R.id.tv_lock_home)
	public TextView tvLockHome;
	@BindView(com.torvinix.weather.v2.R.id.rl_option_home)
	public RelativeLayout rlOptionHome;
	@BindView(com.torvinix.weather.v2.R.id.iv_lock_home)
	public ImageView ivLockHome;
	@BindView(com.torvinix.weather.v2.R.id.ivHome)
	public ImageView ivBackGroundHome;
	@BindView(com.torvinix.weather.v2.R.id.progress_loading)
	public AVLoadingIndicatorView mProgressLoading;
	@BindView(com.torvinix.weather.v2.R.id.rl_splash)
	public View rlSplash;

	/**
	 * Last image id given to setBackgroundImage. 0 means none was set, and setBackground then
	 * falls back to bg1.
	 */
	public int backgroundResId;
	/**
	 * True when the launch intent carried KEY_HAS_WIDGET. Each later address reload then selects
	 * widgetLocation. Tapping the location icon clears it, so the pager stays on the located
	 * address instead.
	 */
	public boolean hasWidget;
	public String title;
	public String widgetLocation;
	/**
	 * Cleared first thing in onDestroy. onResponse and onRequestFailed check it, so lookup replies
	 * that arrive after destruction change nothing.
	 */
	public volatile boolean active = true;
	/**
	 * The single list that the pager adapter and the page listener are built on. Every reload
	 * clears and refills this same instance rather than assigning a new list, and addAdEntry runs
	 * after each refill.
	 */
	public ArrayList<Address> addresses = new ArrayList<>();
	public LockSettingsListener lockListener;
	/**
	 * Listens on the location service action. An intent with DETECT_LOCATION asks for an IP lookup
	 * instead; any other intent reloads the saved addresses and refreshes or builds the pager.
	 */
	public BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("DETECT_LOCATION")) {
				requestLocationIp(true);
				return;
			}
			dismissProgress();

			addresses.clear();
			addresses.addAll(AddressKeyHelper.getSavedAddresses(context));

			addAdEntry(addresses);
			if (pagerAdapter == null) {
				setupPager();
			} else {
				pagerAdapter.notifyDataSetChanged();
			}
			// Page 1 shows the first list entry, because selectAddress maps list index i to page i
			// + 1. The jump needs the user to have asked for their location and at least one real
			// entry besides the ad, e.g. [Home, Ad] has size 2.
			if (viewPager != null && addresses.size() >= 2 && requestingLocation) {
				viewPager.setCurrentItem(1);
			}
			// Loads weather only if page 1 is the current page. Unlike onResponse, this receiver
			// leaves requestingLocation set, so later broadcasts keep jumping to page 1.
			if (viewPager.getCurrentItem() == 1) {
				pagerAdapter.loadWeather(1);
			}
		}
	};

	/**
	 * Runs on every connectivity change. When connected, it closes the no-network dialog. It then
	 * starts an IP lookup if the location feature is on but no current address is stored, and
	 * otherwise refreshes the pager from storage. When offline, it closes the progress dialog and
	 * shows a toast.
	 */
	public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (NetworkUtils.isConnected()) {
				try {
					if (networkDialog != null && networkDialog.isShowing()) {
						networkDialog.dismiss();
					}
					boolean hasLocation = Preferences.getInstance().getBoolean("KEY_CURRENT_LOCATION");

					Address currentAddress = AddressKeyHelper.getCurrentAddress(context);
					if (currentAddress == null && hasLocation) {
						requestLocationIp(true);
					} else {
						refreshAddresses();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				dismissProgress();
				ToastUtils.showShort(R.string.abc_network_not_available);
			}

		}
	};

	public static MainActivity mInstance;
	public static NavigationDrawerFragment navigationDrawerFragment;

	public Handler handler;
	public boolean currentLocationEnabled;
	public WeatherListDayFragment dayFragment;
	public WeatherListHourFragment hourFragment;
	public HourlyByTimeFragment hourlyFragment;
	public ConnectivityManager connectivityManager;
	public HomePageChangeListener pageChangeListener;
	public HomePagerAdapter pagerAdapter;
	public LocationDetector locationIpRequester;
	/**
	 * Only marks that the language changed; onRestoreInstanceState does the restart.
	 */
	public BroadcastReceiver localeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MainActivity.this.recreateNeeded = true;
		}
	};
	/**
	 * Syncs the home lock icon and the drawer's lock switch with the saved KEY_LOCK_SCREEN value
	 * whenever the lock-change broadcast arrives.
	 */
	public BroadcastReceiver lockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Preferences.getInstance().getBoolean("KEY_LOCK_SCREEN")) {
				MainActivity.this.ivLockHome.setImageResource(R.drawable.ic_lock_home);
			} else {
				MainActivity.this.ivLockHome.setImageResource(R.drawable.ic_unlock_home);
			}

			if (navigationDrawerFragment != null) {
				navigationDrawerFragment.updateLockSwitch();
			}
		}
	};
	/**
	 * Cached copy of KEY_LOCK_SCREEN, re-read by updateLockIcon and onLockClick before use.
	 */
	public boolean lockScreenOn = false;
	/**
	 * Set when the user taps the location icon, so the next location result jumps to page 1. It is
	 * cleared by onResponse, by a refused permission and by cancelling the low-accuracy dialog.
	 */
	public boolean requestingLocation = false;
	/**
	 * Loaded from KEY_FIRT_SETTINGS. While it is true and GPS is off, checkLocationSetup shows the
	 * GPS dialog once and clears the flag both here and in storage.
	 */
	public boolean firstSettings = false;
	public MaterialDialog networkDialog;
	public MaterialDialog gpsSettingsDialog;
	public MaterialDialog gpsAccuracyDialog;
	public ProgressDialog progressDialog;
	public MaterialDialog newsDialog;
	public volatile boolean recreateNeeded = false;
	public boolean openSettingsRequested = false;
	/**
	 * ACTION_TIME_TICK arrives once a minute; each tick tells the registered time-format listeners
	 * to redraw.
	 */
	public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			WeatherTags.timeFormatListeners.update();
		}
	};


	/**
	 * Posted by startMarquee 3 s after a title change. It switches the title from an end ellipsis
	 * to marquee scrolling; a repeat limit of -1 scrolls forever.
	 */
	public Runnable marqueeRunnable = new Runnable() {
		@Override
		public void run() {
			tvTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			tvTitle.setMarqueeRepeatLimit(-1);
			tvTitle.setSingleLine(true);
			tvTitle.setFocusable(true);
		}
	};
	/**
	 * Time of the last full pager rebuild. Starting at 0 means the first setupPager call always
	 * rebuilds.
	 */
	public long lastUpdateTime = 0;
	/**
	 * Starts at creation time, so a back press within 2 s of launch already counts as the
	 * confirming second press.
	 */
	public long lastBackPressTime = System.currentTimeMillis();

	public static MainActivity getInstance() {
		if (mInstance == null) mInstance = new MainActivity();
		return mInstance;
	}

	@Override
	public void onCreate(Bundle bundle) {
		// before the base restores the pages, which take this screen when they are built
		mInstance = this;
		super.onCreate(bundle);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_home;
	}

	@Override
	public void initViews(Bundle bundle) {
		// INVISIBLE rather than GONE keeps the gift icon's space in the header for premium users.
		if (PremiumManager.isPremium()) {
			ivGiftHome.setVisibility(View.INVISIBLE);
		} else {
			ivGiftHome.setVisibility(View.VISIBLE);
		}
		locationIpRequester = new LocationDetector(this);
		firstSettings = Preferences.getInstance().getBoolean("KEY_FIRT_SETTINGS");
		// Each receiver registered here is unregistered in onDestroy; the location and lock
		// filters use app-specific action strings.
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
		registerReceiver(locationReceiver, new IntentFilter("com.torvinix.weather.v2BROADCAST_LOCATION_SERVICE_ACTION"));
		registerReceiver(lockReceiver, new IntentFilter("com.torvinix.weather.v2.weather.unlock"));
		registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Loads the addresses and builds the pager before the ad is requested, so the pages exist
		// behind the splash.
		initHomeViews();

		// check famous cities
		loadFamousCitiesAsync();
		WeatherUtils.loadImage(this, R.drawable.bg1, ivBackGroundHome);
		delayAddressKeyHelperInit();

		// Uses ad slot 0. The splash is hidden and checkLocationSetup runs only in onAdClosed, so
		// no permission prompt or GPS dialog appears before the ad has closed.
		AdsManager.showFullAd(this, 0, new FullAdListener() {
			@Override
			public void onAdClosed(int i10) {
				if (mProgressLoading != null) {
					mProgressLoading.setVisibility(View.GONE);
				}
				checkLocationSetup();
				if (rlSplash != null) {
					ScreenUtils.setNonFullScreen(MainActivity.this);
					rlSplash.setVisibility(View.GONE);
				}
			}

			@Override
			public void onShowLoading() {
				showProgress(getString(R.string.abc_loading));
			}

			@Override
			public void onHideLoading() {
				dismissProgress();
			}
		});

	}

	@Override
	public boolean onSupportNavigateUp() {
		// Routes the toolbar up action through the same back logic as the back key before the
		// default handling.
		handleBack();
		return super.onSupportNavigateUp();
	}

	@Override
	public synchronized void finishOnce() {
		handleBack();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		boolean hasLocation = Preferences.getInstance().getBoolean("KEY_CURRENT_LOCATION");
		// Back from Wi-Fi settings. With a network, GPS is prompted only on the first-settings
		// path. Weather loads if a located current address exists or the location feature is off;
		// otherwise it tries GPS and then falls back to IP lookup.
		if (requestCode == 115) {
			Address currentAddress = AddressKeyHelper.getCurrentAddress(this);
			if (NetworkUtils.isConnected()) {
				if (networkDialog != null && networkDialog.isShowing()) {
					networkDialog.dismiss();
				}
				if (PermissionHelper.getInstance().hasLocationPermission(this) && hasLocation && !isGpsEnabled() && firstSettings) {
					showGpsSettingsDialog();
				}
				// && binds tighter than ||, so this reads as (current address has coordinates) or
				// (location feature off).
				if (currentAddress != null && currentAddress.getGeometry() != null || !hasLocation) {
					if (pagerAdapter != null)
						pagerAdapter.loadWeather(viewPager.getCurrentItem());
				} else if (WeatherUtils.isGpsEnabled(this) && PermissionHelper.getInstance().hasLocationPermission(this)) {
					requestLocation();
				} else {
					requestLocationIp(true);
				}
			} else {
				showNoNetworkDialog();
			}
		}
		// Back from the address list. The location icon is refreshed on any OK result. A changed
		// list rebuilds the pager and widgets before the returned address is selected, so
		// selectAddress searches the new list.
		if (resultCode == Activity.RESULT_OK && requestCode == 110) {
			updateLocationIcon();
			if (intent.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
				reloadAddresses();
				setupPager();
				WeatherUtils.updateAllWidgets(this);
			}
			if (intent.hasExtra("KEY_FORMATTED_ADDRESS")) {
				selectAddress(intent.getStringExtra("KEY_FORMATTED_ADDRESS"));
			}
		}
		// Grant and refusal both go through lockListener, so the drawer's lock switch follows the
		// outcome; updateLockIcon then re-reads the saved flag.
		if (requestCode == PermissionHelper.REQUEST_OVERLAY) {
			if (PermissionHelper.getInstance().hasOverlayPermission(this)) {
				Preferences.getInstance().putBoolean("KEY_LOCK_SCREEN", true);
				ivLockHome.setImageResource(R.drawable.ic_lock_home);
				lockListener.onLockSettingsChanged(true, "LOCK_HOME");
				ToastUtils.showShort(R.string.msg_lock_screen_on);
				enableLockScreen();
			} else {
				lockListener.onLockSettingsChanged(false, "LOCK_HOME");
			}
			updateLockIcon();
		}
		// Back from location settings: if GPS is now on, a device fix is requested; otherwise the
		// IP lookup is the fallback.
		if (requestCode == 116) {
			if (isGpsEnabled()) {
				showProgress(getString(R.string.alert_detecting_data));
				requestLocation();
			} else {
				requestLocationIp(true);
			}
		}

		// Same reload-then-select order as the address-list branch, so the selected name is
		// searched in the updated list.
		if (resultCode == Activity.RESULT_OK && requestCode == 888) {
			if (intent.getExtras() != null && intent.getExtras().containsKey("ADDRESS_NAME")) {
				if (intent.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
					reloadAddresses();
					setupPager();
					WeatherUtils.updateAllWidgets(this);
				}
				selectAddress(intent.getExtras().getString("ADDRESS_NAME"));
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);

	}

	@Override
	public void onDestroy() {
		// Cleared before anything else, so late lookup callbacks stop touching views.
		active = false;
		unregisterReceiver(locationReceiver);
		unregisterReceiver(localeReceiver);
		unregisterReceiver(networkReceiver);
		unregisterReceiver(lockReceiver);
		unregisterReceiver(timeTickReceiver);
		if (handler != null) {
			// Drops a pending marquee switch so it cannot run on a destroyed view.
			handler.removeCallbacks(marqueeRunnable);
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		BaseApplication.setAppInactive();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// granted stays true only when the first result is granted. An empty or refused result sets
		// it false, so the !granted branches are the refusal paths.
		boolean granted = true;
		if (requestCode == PermissionHelper.REQUEST_LOCATION) {
			if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
			if (!granted) {
				requestingLocation = false;
				requestLocationIp(true);
			} else {
				// Granted but GPS off: shows the settings dialog and clears KEY_FIRT_SETTINGS in
				// storage only; the firstSettings field keeps its value.
				if (isGpsEnabled()) {
					requestLocation();
				} else {
					showGpsSettingsDialog();
					Preferences.getInstance().putBoolean("KEY_FIRT_SETTINGS", false);
				}
			}
			return;
		}

		// Phone-state permission. On refusal a toast appears only while the system would still
		// show a rationale, which is false after the user chose not to be asked again.
		if (requestCode == 1010) {
			if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
			if (!granted) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
					ToastUtils.showShort(R.string.lbl_alert_phone_state_permission_denied);
				}
			}
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle bundle) {
		// When the locale changed while this screen lived, starts a fresh MainActivity as a new
		// document and finishes this one.
		if (recreateNeeded) {
			Intent  intent= new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		BaseApplication.setAppActive();
		// Re-reads the lock flag, which receivers, the drawer or dialogs may have changed while
		// the screen was paused, then notifies the adapter of the current page.
		updateLockIcon();
		if (pagerAdapter != null) {
			pagerAdapter.onPageResumed(viewPager.getCurrentItem());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Called on every start, so the notification alarm is re-registered each time the screen
		// becomes visible.
		scheduleNotification();
	}

	@Override
	public void onStop() {
		WeatherUtils.toggleKeyboard(this, false);
		super.onStop();
	}


	@Override
	public void onLockSettingsChanged(boolean locked, String where) {
		if (locked) {
			ivLockHome.setImageResource(R.drawable.ic_lock_home);
		} else {
			ivLockHome.setImageResource(R.drawable.ic_unlock_home);
		}

	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		switch (position) {
			case 0:
				if (NetworkUtils.isConnected()) {
					startActivityForResult(new Intent(this, MyLocationActivity.class), 110);
					NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				} else {
					showNoNetworkDialog();
				}
				break;
			case 1:

				viewPager.setCurrentItem(1);
				break;
			default:
				break;
		}
	}

	private void openLocationSettings(MaterialDialog materialDialog, DialogAction dialogAction) {
		// Uses the same code 116 as openLocationSource, so both settings buttons return into one
		// onActivityResult branch.
		startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 116);
	}

	private void turnOffLockScreen(MaterialDialog materialDialog, DialogAction dialogAction) {
		// Positive button of the lock-off dialog. It saves the off state, updates the icon and
		// listener, and stops the lock service if it is running.
		Preferences.getInstance().putBoolean("KEY_LOCK_SCREEN", false);
		ivLockHome.setImageResource(R.drawable.ic_unlock_home);
		lockListener.onLockSettingsChanged(false, "LOCK_HOME");
		stopLockService();
	}

	@Override
	public void onEmptyResponse(WeatherEvent evt) {
		super.onEmptyResponse(evt);
		// Any empty reply closes the progress dialog after the base class has handled it.
		dismissProgress();
	}

	@Override
	public void onRequestFailed(RequestType locationSource, int code, String error) {
		super.onRequestFailed(locationSource, code, error);
		if (locationSource.equals(RequestType.CURRENT_LOCATION_IP) && active) {
			dismissProgress();
			Address currentAddress = (Address) AddressStore.getObject("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
			}.getType(), this);
			if (currentAddress == null || currentAddress.getGeometry() == null) {
				reloadCurrentAddress();
				ToastUtils.showShort(error);
			}

		}
	}


	/**
	 * Runs on an io thread. It writes the Famous_Cities asset into the city store only when no
	 * famous cities are stored yet, then emits true.
	 */
	private void loadFamousCities(ObservableEmitter<Boolean> emitter) throws Exception {
		try {
			List<FamousCity> cities = AddressKeyHelper.getInstance().getFamousCities(this);
			if (cities == null || cities.isEmpty()) {
				CityDataHelper.saveFamousCities(this, WeatherUtils.readAssetText(this, "Famous_Cities"));
			}
			emitter.onNext(true);
		} catch (Exception ex) {
			ex.printStackTrace();
			emitter.onError(ex);
		}
		emitter.onComplete();
	}

	public void loadFamousCitiesAsync() {
		// The emitted value is ignored; only failures have an effect, and they are logged on the
		// main thread.
		Observable.<Boolean>create(emitter -> loadFamousCities(emitter))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(loaded -> {
		}, error -> ErrorLogger.log(error.getMessage()));
	}

	private void initHomeViews() {
		// The order matters: addresses are loaded and the pager built before a widget address is
		// selected, because selectAddress searches addresses and moves the pager.
		boolean hasLocation = Preferences.getInstance().getBoolean("KEY_CURRENT_LOCATION");
		loadAddresses();
		hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
		setupPager();
		if (hasWidget) {
			widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
			selectAddress(widgetLocation);
		}

		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
		View navigationDrawer = findViewById(R.id.navigation_drawer);
		mToolbar.setNavigationIcon(R.drawable.ic_menu);
		// Replaces the title that setupPager set just above with the advertisement label; the next
		// setTitleText call replaces it again.
		tvTitle.setText(R.string.txt_advertisement);
		// A TextView marquee scrolls only while selected, so this enables the later switch made by
		// marqueeRunnable.
		tvTitle.setSelected(true);
		navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		navigationDrawerFragment.setLockScreenListener(this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (navigationDrawer != null) {
			// The drawer takes 80% of the screen width, e.g. 1080 px gives 864 px.
			navigationDrawer.getLayoutParams().width = ScreenUtils.getScreenWidth() * 8 / 10;
			if (hasLocation) {
				ivLocation.setVisibility(View.VISIBLE);
			} else {
				ivLocation.setVisibility(View.GONE);
			}
			// The splash stays visible until the launch ad's onAdClosed hides it.
			rlSplash.setVisibility(View.VISIBLE);
			navigationDrawerFragment.setupDrawer(R.id.navigation_drawer, drawerLayout, mToolbar);
			setSupportActionBar(mToolbar);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayShowHomeEnabled(false);
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
					@Override
					public void onDrawerStateChanged(int newState) {

					}

					@Override
					public void onDrawerSlide(View drawerView, float slideOffset) {

					}

					@Override
					public void onDrawerOpened(View drawerView) {
						// The pager stops taking clicks while the drawer covers it and takes them
						// again once the drawer closes.
						viewPager.setClickable(false);
					}

					@Override
					public void onDrawerClosed(View drawerView) {
						viewPager.setClickable(true);
					}
				});
				mToolbar.setNavigationOnClickListener(view -> {
					onNavigationClick(view);
				});
				// Tapping the title opens the address list, or shows the no-network dialog when
				// offline. While the drawer is open the tap does nothing.
				tvTitle.setOnClickListener(new SingleClickListener() {
					@Override
					public void onSingleClick(View v) {
						if (!NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
							if (NetworkUtils.isConnected()) {
								MainActivity.this.startActivityForResult(new Intent(MainActivity.this, MyLocationActivity.class), 110);
								NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
								return;
							}
							MainActivity.this.showNoNetworkDialog();
						}
					}
				});
				if (ivLocation != null) {
					ivLocation.setOnClickListener(view -> onLocationIconClick(view));
					ivGiftHome.setOnClickListener(view -> onGiftClick(view));
					llLockHome.setOnClickListener(view -> onLockClick(view));
					updateLockIcon();
				}

			}

		}
	}

	/**
	 * Checks network, then permission, then GPS, in that order. A permission request continues in
	 * onRequestPermissionsResult, and the GPS dialog continues through code 116 or
	 * onGpsDialogCancel. requestingLocation is set first, so whichever path finds the location
	 * jumps to page 1.
	 */
	private void onLocationIconClick(View view) {
		hasWidget = false;
		requestingLocation = true;
		if (!NetworkUtils.isConnected()) {
			showNoNetworkDialog();
		} else if (!PermissionHelper.getInstance().hasLocationPermission(this)) {
			PermissionHelper.getInstance().requestLocationPermission(this);
		} else {
			if (isGpsEnabled()) {
				showProgress(getString(R.string.alert_detecting_data));
				requestLocation();
			} else {
				showGpsSettingsDialog();
			}

		}
	}

	private void onGiftClick(View view) {
		if (NetworkUtils.isConnected()) {
			// Ad slot 3. A nonzero close code shows the failure toast. When offline,
			// checkNetworkConnected opens Wi-Fi settings with code 115 instead.
			AdsManager.showFullAd(this, 3, new FullAdListener() {
				@Override
				public void onHideLoading() {
					dismissProgress();
				}

				@Override
				public void onShowLoading() {
					showProgress(getString(R.string.abc_loading));
				}

				@Override
				public void onAdClosed(int i10) {
					if (i10 != 0) {
						ToastUtils.showShort(R.string.msg_get_more_app_failed);
					}
				}
			});
		} else {
			checkNetworkConnected();
		}
	}

	/**
	 * Turning the lock off asks for confirmation first. Turning it on needs overlay permission;
	 * without it the permission screen opens, and the result continues in the REQUEST_OVERLAY
	 * branch of onActivityResult.
	 */
	private void onLockClick(View view) {
		lockScreenOn = Preferences.getInstance().getBoolean("KEY_LOCK_SCREEN");
		WeatherTags.lockScreenPending = false;
		if (lockScreenOn) {
			showLockOffDialog();
		} else {
			if (PermissionHelper.getInstance().hasOverlayPermission(this)) {
				Preferences.getInstance().putBoolean("KEY_LOCK_SCREEN", true);
				ivLockHome.setImageResource(R.drawable.ic_lock_home);
				lockListener.onLockSettingsChanged(true, "LOCK_HOME");
				ToastUtils.showShort(R.string.msg_lock_screen_on);
				enableLockScreen();
			} else {
				PermissionHelper.getInstance().requestOverlayPermission(this);
			}
		}

	}

	private void disableLocationRequest(MaterialDialog materialDialog, DialogAction dialogAction) {
		// Cancel button of the low-accuracy dialog. The location service that requestLocation
		// already started is not stopped here.
		requestingLocation = false;
		dismissProgress();
	}

	private void requestNewsPermission(MaterialDialog materialDialog, DialogAction dialogAction) {
		// Grant button of the news dialog; the result returns through REQUEST_OVERLAY.
		PermissionHelper.getInstance().requestOverlayPermission(this);
	}

	public final void showLockOffDialog() {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.content(R.string.txt_off_lock_screen);
		builder.positiveText(R.string.abc_off);
		builder.onPositive((materialDialog, dialogAction1) -> MainActivity.this.turnOffLockScreen(materialDialog, dialogAction1));
		builder.negativeText(R.string.txt_keep);
		// The dialog cannot be dismissed by tapping outside it. Only the Off button acts, and Keep
		// just closes the dialog.
		builder.cancelable(false);
		builder.show();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showBackgroundOnly(int backgroundRes) {
		ivBackGroundHome.setBackgroundResource(backgroundRes);
		ivLocation.setVisibility(View.GONE);
		viewPager.setVisibility(View.GONE);
		rlOptionHome.setVisibility(View.GONE);
	}

	private void onNavigationClick(View view) {
		goBackOrDrawer();
	}

	private void onOverlayDialogCancel(MaterialDialog materialDialog, DialogAction dialogAction) {
		// Each cancel raises the persisted counter; after two cancels, showNewsDialog in reminder
		// mode stops asking.
		incrementOverlayCount();
	}

	private void onGpsDialogCancel(MaterialDialog materialDialog, DialogAction dialogAction) {
		// If the user was asking for their location, it falls back to IP lookup; otherwise it
		// starts the location service anyway.
		if (requestingLocation) {
			requestLocationIp(true);
		} else {
			MyUtils.startService(LocationService.class);
		}
	}

	private void openSettingsIfRequested() {
		// Served by goBackOrDrawer, which on the home page with nothing stacked opens the drawer.
		if (openSettingsRequested) {
			goBackOrDrawer();
		}
	}

	private void initAddressKeyHelper() {
		AddressKeyHelper.getInstance().init(this);
	}

	/**
	 * Matches the formatted address case-insensitively and shows page i + 1 for list index i, e.g.
	 * the second entry gives page 2. A null argument never matches, and no match or a null pager
	 * leaves the page unchanged.
	 */
	public final void selectAddress(String formattedAddress) {
		if (viewPager != null) {
			int i = 0;
			while (i < addresses.size()) {
				if (addresses.get(i).getFormatted_address().equalsIgnoreCase(formattedAddress)) {
					viewPager.setCurrentItem(i + 1);
					return;
				}
				i++;
			}
		}
	}

	/**
	 * Header clickability; setHeaderUnclickable takes the opposite flag.
	 */
	public void setHeaderClickable(boolean clickable) {
		ivLocation.setClickable(clickable);
		tvTitle.setClickable(clickable);
	}

	/**
	 * Startup load. Besides refilling the list, it reads currentLocationEnabled and, when online,
	 * starts an IP lookup if the stored current address is missing or has no coordinates. When
	 * offline it shows the no-network dialog.
	 */
	public final void loadAddresses() {
		addresses.clear();
		addresses.addAll(AddressKeyHelper.getSavedAddresses(this));
		addAdEntry(addresses);
		currentLocationEnabled = Preferences.getInstance().getBoolean("KEY_CURRENT_LOCATION");

		if (NetworkUtils.isConnected()) {
			Address currentLoc = AddressKeyHelper.getCurrentAddress(this);
			if (currentLoc == null || currentLoc.getGeometry() == null) {
				requestLocationIp(true);
			}
		} else {
			showNoNetworkDialog();
		}
	}


	/**
	 * Starts an IP lookup only when the first entry is the current-location entry without
	 * coordinates, then shows or hides the location icon to match the setting.
	 */
	public final void reloadAddresses() {
		addresses.clear();
		addresses.addAll(AddressKeyHelper.getSavedAddresses(this));
		addAdEntry(addresses);
		if (!addresses.isEmpty()) {
			if (addresses.get(0).isCurrentAddress && addresses.get(0).getGeometry() == null) {
				requestLocationIp(true);
			}
		}
		if (Preferences.getInstance().getBoolean("KEY_CURRENT_LOCATION")) {
			ivLocation.setVisibility(View.VISIBLE);
		} else {
			ivLocation.setVisibility(View.GONE);

		}
	}

	public final void delayAddressKeyHelperInit() {
		// AddressKeyHelper is initialised 3 s after setup.
		new Handler().postDelayed(() -> initAddressKeyHelper(), 3000);
	}

	/**
	 * Parses in two steps, from the string to a JsonObject and then to LocationNetwork. Any
	 * failure returns null, and onResponse's field access then throws into its catch, which only
	 * closes the progress dialog.
	 */
	public final LocationNetwork parseLocation(String response) {
		try {
			Gson gson = new Gson();
			JsonObject json = gson.fromJson(response, JsonObject.class);
			return gson.fromJson(json, new TypeToken<LocationNetwork>() {
			}.getType());
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Restarts the 3 s marquee delay on each call. The text is kept in title so the back handlers
	 * can restore it after popping a detail screen.
	 */
	public void setTitleText(String text) {
		tvTitle.setText(text);
		startMarquee();
		title = text;
	}

	public void setHeaderUnclickable(boolean unclickable) {
		if (unclickable) {
			ivLocation.setClickable(false);
			tvTitle.setClickable(false);
		} else {
			ivLocation.setClickable(true);
			tvTitle.setClickable(true);
		}
	}

	/**
	 * With ongoing notifications on, sets a wake-up alarm that repeats every 30 minutes, first
	 * firing now, and starts the service at once. FLAG_CANCEL_CURRENT cancels the previous pending
	 * intent before a new one is made on each onStart.
	 */
	public void scheduleNotification() {
		if (Preferences.getInstance().getBoolean("KEY_NOTIFICATION_ONGOING")) {
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					Calendar.getInstance().getTimeInMillis(),
					AlarmManager.INTERVAL_HALF_HOUR,
					PendingIntent.getService(this, 0,
							new Intent(this, NotificationService.class),
							PendingIntent.FLAG_CANCEL_CURRENT));
			MyUtils.startService(NotificationService.class);

		}
	}

	/**
	 * Detail screens go into fragment_container. With addToBackStack, handleBack and
	 * goBackOrDrawer can pop them and restore the pager. A commit that throws, for example after
	 * the state is saved, is only printed.
	 */
	public void replaceFragment(Fragment fragment, boolean addToBackStack) {
		try {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_container, fragment);
			if (addToBackStack) {
				transaction.addToBackStack(null);
			}
			transaction.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Checks only the GPS provider, not network location, and logs the result on every call.
	 */
	public boolean isGpsEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		ErrorLogger.log("Location enable:  " + isGpsEnabled);
		return isGpsEnabled;
	}

	public void setLockListener(LockSettingsListener listener) {
		this.lockListener = listener;
	}

	public TextView getLockTextView() {
		return tvLockHome;
	}

	/**
	 * Returns false when a connected network exists. Otherwise it opens Wi-Fi settings with code
	 * 115, whose result onActivityResult handles, and returns true.
	 */
	public boolean checkNetworkConnected() {
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			return false;
		}
		startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 115);
		return true;
	}

	/**
	 * Shows an end-ellipsized title first. Removing the pending runnable before posting means
	 * rapid title changes restart the 3 s wait instead of queueing several switches.
	 */
	public void startMarquee() {
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvTitle.setSingleLine(true);
		tvTitle.setFocusable(true);
		if (handler == null) {
			handler = new Handler();
		}
		handler.removeCallbacks(marqueeRunnable);
		handler.postDelayed(marqueeRunnable, 3000);
	}

	/**
	 * The search background takes priority, then the last image from setBackgroundImage, then bg1.
	 */
	public void setBackground(boolean searching) {
		if (searching) {
			ivBackGroundHome.setBackgroundResource(R.drawable.bg_search_location);
		} else if (this.backgroundResId != 0) {
			ivBackGroundHome.setBackgroundResource(this.backgroundResId);
		} else {
			ivBackGroundHome.setBackgroundResource(R.drawable.bg1);
		}
	}


	/**
	 * Stores the id so setBackground(false) can restore it; Glide loads the image into the view's
	 * image, while setBackground sets the view's background.
	 */
	public void setBackgroundImage(int backgroundResId) {
		this.backgroundResId = backgroundResId;
		Glide.with(this).load(backgroundResId)
				.into(ivBackGroundHome);
	}

	/**
	 * Runs after the launch ad closes. Online, it asks for missing permission, shows the GPS
	 * dialog once on first settings, or starts the location service. With or without a network, it
	 * then syncs the lock service, checks for a settings request, shows the news dialog in
	 * reminder mode and shows the app notice.
	 */
	public final void checkLocationSetup() {
		if (NetworkUtils.isConnected()) {
			if (!PermissionHelper.getInstance().hasLocationPermission(this)) {
				PermissionHelper.getInstance().requestLocationPermission(this);
			} else if (!isGpsEnabled() && firstSettings) {
				firstSettings = false;
				Preferences.getInstance().putBoolean("KEY_FIRT_SETTINGS", firstSettings);
				showGpsSettingsDialog();
			} else {
				requestLocation();
			}
		}
		updateLockState();
		checkSettingsIntent();
		showNewsDialog(true);
		MyUtils.showAppNotice(this, R.drawable.app_icon, null);
	}

	public final void updateLocationIcon() {
		tvTitle.setEnabled(true);
		// Re-enables the title and shows the location icon only when the current-location feature
		// is on.
		if (Preferences.getInstance().getBoolean("KEY_CURRENT_LOCATION")) {
			ivLocation.setEnabled(true);
			ivLocation.setVisibility(View.VISIBLE);
		} else {
			ivLocation.setVisibility(View.GONE);
		}
	}

	public final void updateLockIcon() {
		lockScreenOn = Preferences.getInstance().getBoolean("KEY_LOCK_SCREEN");
		if (lockScreenOn) {
			ivLockHome.setImageResource(R.drawable.ic_lock_home);
		} else {
			ivLockHome.setImageResource(R.drawable.ic_unlock_home);
		}
	}

	/**
	 * Makes the lock service match the saved setting: it starts the lock screen when the setting
	 * is on and stops the running service when it is off.
	 */
	public final void updateLockState() {
		if (Preferences.getInstance().getBoolean("KEY_LOCK_SCREEN")) {
			enableLockScreen();
		} else {
			stopLockService();
		}
	}

	public final void enableLockScreen() {
		BaseApplication.startLockScreen(this);
	}
	public final void stopLockService() {
		// Stops the service only when it is running.
		if (ServiceUtils.isServiceRunning(LockScreen.class)) {
			stopService(new Intent(this, LockScreen.class));
		}
	}

	/**
	 * Shown only when daily news is enabled, overlay permission is missing and no news dialog is
	 * already showing. In reminder mode, once the user has cancelled twice, the feature is
	 * switched off instead of asking again, e.g. count 2 with reminder true disables it. With
	 * reminder false the count is ignored.
	 */
	public void showNewsDialog(boolean reminder) {
		if (AddressStore.isDailyWeatherNewsEnabled() && !PermissionHelper.getInstance().hasOverlayPermission(this)) {
			if (newsDialog == null || !newsDialog.isShowing()) {
				if (!newsDialogCancelledTwice() || !reminder) {
					MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
					builder.title(R.string.lbl_today_weather_news);
					builder.content(R.string.lbl_description_today_weather_news_permission);


					builder.negativeText(android.R.string.cancel);
					builder.onNegative((materialDialog, dialogAction1) -> MainActivity.this.onOverlayDialogCancel(materialDialog, dialogAction1));

					builder.positiveText(R.string.lbl_grant);
					builder.onPositive((materialDialog, dialogAction1) -> MainActivity.this.requestNewsPermission(materialDialog, dialogAction1));
					newsDialog = builder.build();
					newsDialog.show();
					return;
				}
				AddressStore.setDailyWeatherNewsEnabled(false);
			}
		}
	}

	public final boolean newsDialogCancelledTwice() {
		// The counter is persisted across launches; e.g. after two cancels it is 2 and this
		// returns true.
		int cancelCount = Preferences.getInstance().getInt("com.torvinix.weather.v2COUNT_CANCEL_OVERLAY_PERMISSION", 0);
		return cancelCount >= 2;
	}

	public final void incrementOverlayCount() {
		int cancelCount = Preferences.getInstance().getInt("com.torvinix.weather.v2COUNT_CANCEL_OVERLAY_PERMISSION", 0);
		cancelCount++;
		Preferences.getInstance().putInt("com.torvinix.weather.v2COUNT_CANCEL_OVERLAY_PERMISSION", cancelCount);
	}

	/**
	 * Ignored while the loading indicator is shown. It pops one detail screen and always restores
	 * the home header, closes an open drawer, or else applies the exit rule when MyUtils does not
	 * consume the press.
	 */
	public void handleBack() {
		try {
			if (mProgressLoading != null && mProgressLoading.isShown()) {
				return;
			}

			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
				try {
					// Drops the references to detail fragments, since the back stack has just been
					// popped.
					dayFragment = null;
					hourFragment = null;
					hourlyFragment = null;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				viewPager.setVisibility(View.VISIBLE);
				rlOptionHome.setVisibility(View.VISIBLE);
				WeatherUtils.toggleKeyboard(this, false);
				NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				setBackground(false);
				setTitleText(title);
				setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
				updateLocationIcon();
				rlOptionHome.setVisibility(View.VISIBLE);
				setHeaderUnclickable(false);
			} else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
				NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerContainerView);
			} else {
				if (!MyUtils.handleBackPress(this, false)) {
					// Double-press exit, e.g. last press at 10 000 ms: a press at 11 500 is within
					// 2 s and shows ad slot 1, finishing when it closes, while a press at 12 500
					// only shows the toast. The time is updated either way.
					if (lastBackPressTime + 2000L > System.currentTimeMillis()) {
						AdsManager.showFullAd(ActivityUtils.getTopActivity(), 1, new FullAdListener() {
							@Override
							public void onShowLoading() {
								showProgress(getString(R.string.abc_loading));
							}

							@Override
							public void onAdClosed(int i10) {
								finish();
							}

							@Override
							public void onHideLoading() {
								dismissProgress();
							}
						});

					} else {
						ToastUtils.showShort(com.torvinix.weather.v2.R.string.abc_back_to_close_app);
					}
					lastBackPressTime = System.currentTimeMillis();

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setNavigationIcon(Drawable drawable) {
		mToolbar.setNavigationIcon(drawable);
	}

	public void openMyLocation() {
		// Same as drawer item 0 but without the network check.
		startActivityForResult(new Intent(this, MyLocationActivity.class), 110);
		NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * Handler for the navigation icon: it pops a detail screen, closes an open drawer, or opens
	 * the drawer.
	 */
	public void goBackOrDrawer() {
		try {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
				viewPager.setVisibility(View.VISIBLE);
				rlOptionHome.setVisibility(View.VISIBLE);
				ivBackGroundHome.setBackgroundResource(backgroundResId);
				WeatherUtils.toggleKeyboard(this, false);
				// popBackStack is asynchronous, so the count read here still includes the entry
				// being popped; more than 1 means another detail screen remains, which keeps the
				// back icon.
				if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
					setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
				} else {
					NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
					setBackground(false);
					setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
					updateLocationIcon();
					setTitleText(title);
					setHeaderUnclickable(false);
					rlOptionHome.setVisibility(View.VISIBLE);
				}
			} else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
				NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerContainerView);
			} else {
				NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerContainerView);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Closes any earlier dialog first, so only one progress dialog is referenced. It cannot be
	 * cancelled by the user and stays until dismissProgress runs; exceptions from showing it are
	 * only printed.
	 */
	public final void showProgress(String msg) {
		try {
			dismissProgress();
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(msg);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Used when the IP lookup fails. It rebuilds from AddressStore.getAddresses rather than
	 * AddressKeyHelper and always rebuilds the pager, subject to setupPager's 500 ms throttle.
	 */
	public final void reloadCurrentAddress() {
		try {
			dismissProgress();
			addresses.clear();
			addresses.addAll(AddressStore.getAddresses(this));
			addAdEntry(addresses);

			setupPager();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void setupPager() {
		// Rebuilds are throttled to one per 500 ms; a call inside that window only tells the
		// adapter that the list, refilled in place, changed.
		if ((System.currentTimeMillis() - lastUpdateTime) > 500) {
			try {
				lastUpdateTime = System.currentTimeMillis();
				// Each rebuild creates a new adapter, which receives addresses itself, not a copy.
				pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), addresses);
				viewPager.setAdapter(pagerAdapter);
				indicatorHome.setViewPager(viewPager);
				// Set circle indicator radius
				indicatorHome.setRadius(5 * getResources().getDisplayMetrics().density);

				pageChangeListener = new HomePageChangeListener(viewPager, pagerAdapter, addresses);
				indicatorHome.setOnPageChangeListener(pageChangeListener);
				// With at least one real entry plus the ad, page 1, the first entry, is shown.
				if (addresses.size() >= 2) {
					viewPager.setCurrentItem(1);
				}
				// The title comes from the first list entry. An empty list would throw here and
				// only be printed, but addAdEntry appends the ad entry after every refill.
				setTitleText(addresses.get(0).getFormatted_address());
				// Size 1 means only the ad entry is present, so page 0 is loaded directly because
				// no jump to page 1 happened.
				if (addresses.size() == 1) {
					pagerAdapter.loadWeather(0);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Always returns true. If GPS is on but the location mode is not high accuracy, it shows the
	 * warning dialog; the location service starts in every case.
	 */
	public boolean requestLocation() {
		if (!isLocationSettingEnabled() && isGpsEnabled()) {
			showGpsLowAccuracyDialog();
		}
		MyUtils.startService(LocationService.class);
		return true;
	}


	/**
	 * Does nothing while a lookup is running, when offline, or when the location feature is off,
	 * so repeated triggers from receivers and results make one request. With show true the
	 * detecting dialog appears until onResponse, onRequestFailed or onEmptyResponse closes it.
	 */
	public final void requestLocationIp(boolean show) {
		if (!locationIpRequester.isRequesting() && NetworkUtils.isConnected() && Preferences.getInstance().getBoolean("KEY_CURRENT_LOCATION")) {
			ErrorLogger.log("requestLocationIP");
			if (show) {
				showProgress(getString(R.string.alert_detecting_data));
			}
			locationIpRequester.detectLocation(this);
		}
	}

	/**
	 * From KitKat on, returns true only in high-accuracy mode; a missing setting leaves the mode
	 * OFF and gives false. Before KitKat, returns true when any provider is allowed.
	 */
	public boolean isLocationSettingEnabled() {
		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int mode = Settings.Secure.LOCATION_MODE_OFF;
			try {
				mode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

			// is high accuracy
			result = mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
		} else {
			String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			result = !TextUtils.isEmpty(locationProviders);
		}

		return result;
	}

	/**
	 * Maps the pager position to a list index with getRealPosition. If that entry is the ad and a
	 * real address exists, the first entry is used instead. Missing coordinates are replaced by
	 * 0,0 on that same address object before the radar starts.
	 */
	public void openRadar() {
		try {
			if (pagerAdapter != null) {
				int currentIndex = pagerAdapter.getRealPosition(viewPager.getCurrentItem());
				Address currentAddress = addresses.get(currentIndex);
				if (currentAddress.isAdView() && addresses.size() >= 2) {
					currentAddress = addresses.get(0);
				}
				if (currentAddress == null || currentAddress.getGeometry() == null || currentAddress.getGeometry().getLocation() == null) {
					if (currentAddress == null) {
						currentAddress = new Address();
					}
					currentAddress.setGeometry(new Geometry(new Location(0.0d, 0.0d)));
				}

				RadarActivity.start(this, currentAddress.getFormatted_address(), currentAddress.getGeometry().getLocation().getLat(), currentAddress.getGeometry().getLocation().getLng());
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onResponse(RequestType locationSource, String value, String key) {
		super.onResponse(locationSource, value, key);
		if (locationSource.equals(RequestType.CURRENT_LOCATION_IP) && active && value.contains("country_code")) {
			ivLocation.setVisibility(View.VISIBLE);
			LocationNetwork location = parseLocation(value);
			// check if last address is current location
			Address currentLocation = AddressKeyHelper.getCurrentAddress(this);
			if (currentLocation == null) {
				// No stored current address yet: a new entry is created and marked as the current
				// location.
				currentLocation = new Address();
				currentLocation.isCurrentAddress = true;
			}
			try {
				currentLocation.setFormatted_address(location.getCity() + "," + location.getCountry());
				currentLocation.setGeometry(new Geometry(new Location(location.getLatitude(), location.getLongitude())));
				AddressStore.saveObject(currentLocation, "KEY_OBJECT_ADDRESS", this);
				Preferences.getInstance().putBoolean("KEY_CURRENT_LOCATION", true);
				AddressStore.saveObject(currentLocation, "KEY_OBJECT_ADDRESS", this);

				// reload address
				addresses.clear();
				addresses.addAll(AddressKeyHelper.getSavedAddresses(this));
				addAdEntry(addresses);

				dismissProgress();
				if (pagerAdapter == null) {
					setupPager();
				} else {
					pagerAdapter.notifyDataSetChanged();
				}
				if (viewPager != null && addresses.size() >= 2 && requestingLocation) {
					requestingLocation = false;
					viewPager.setCurrentItem(1);
				}
				if (viewPager.getCurrentItem() == 1) {
					pagerAdapter.loadWeather(1);
				}

				// A widget launch keeps its chosen address selected even after the located entry
				// is added.
				if (hasWidget) {
					selectAddress(widgetLocation);
				}
				CityDataHelper.saveCountry(this, location.getCountry());

			} catch (Exception ex) {
				dismissProgress();
			}

		}
	}

	// keeps exactly one ad entry, placed at the end of the list
	public final void addAdEntry(ArrayList<Address> addresses) {
		// Removes the first ad entry found and appends it, or appends a new one labelled with
		// txt_advertisement, e.g. [Ad, Paris, Rome] becomes [Paris, Rome, Ad] and [Paris] becomes
		// [Paris, Ad].
		try {
			// Assigning to the parameter only changes the local reference; a caller passing null
			// still holds null.
			if (addresses == null) {
				addresses = new ArrayList<>();
			}
			Address adEntry = null;
			for (int i = 0; i < addresses.size(); i++) {
				Address addr = addresses.get(i);
				if (addr.isAdView()) {
					adEntry = addr;
					addresses.remove(i);
					break;
				}
			}
			if (adEntry != null) { // move to last entry
				addresses.add(adEntry);
			} else {
				adEntry = new Address(getString(R.string.txt_advertisement), true);
				addresses.add(adEntry);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

	}

	/**
	 * Clears the field after dismissing, so repeated calls and later showProgress calls find
	 * nothing left to close.
	 */
	public final void dismissProgress() {
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void refreshAddresses() {
		// The new list is built and given its ad entry in a separate copy first, so addresses
		// changes in one clear-and-fill step.
		ArrayList<Address> addressList = new ArrayList<>(AddressKeyHelper.getSavedAddresses(this));
		addAdEntry(addressList);
		// Refilled in place like elsewhere, so the adapter and page listener keep seeing the list
		// when setupPager skips a rebuild.
		addresses.clear();
		addresses.addAll(addressList);
		setupPager();
		if (hasWidget) {
			selectAddress(widgetLocation);
		}

	}

	/**
	 * Builds a new dialog on each call and replaces the networkDialog reference, so
	 * networkReceiver and onActivityResult can close only the latest one. Settings opens Wi-Fi
	 * settings through checkNetworkConnected when still offline.
	 */
	public final void showNoNetworkDialog() {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.title(R.string.abc_network_not_available);
		builder.content(R.string.msg_network_setttings);
		builder.positiveText(R.string.abc_settings);
		builder.onPositive((materialDialog, dialogAction1) -> MainActivity.this.openWifiSettings(materialDialog, dialogAction1));
		builder.negativeText(android.R.string.cancel);
		builder.cancelable(false);
		networkDialog = builder.build();
		networkDialog.show();
	}

	private void openWifiSettings(MaterialDialog materialDialog, DialogAction dialogAction) {
		checkNetworkConnected();
	}

	/**
	 * Built once and reused, and shown only when not already visible, so repeated calls never
	 * stack dialogs. Settings returns through code 116, and Cancel goes to onGpsDialogCancel.
	 */
	public final void showGpsSettingsDialog() {
		if (gpsSettingsDialog == null) {
			MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
			builder.title(R.string.title_gps_settings);
			builder.content(R.string.msg_gps_settings);
			builder.positiveText(R.string.abc_settings);
			builder.onPositive((materialDialog, dialogAction1) -> MainActivity.this.openLocationSource(materialDialog, dialogAction1));
			builder.negativeText(android.R.string.cancel);
			builder.onNegative((materialDialog, dialogAction1) -> MainActivity.this.onGpsDialogCancel(materialDialog, dialogAction1));
			builder.cancelable(false);
			gpsSettingsDialog = builder.build();
		}
		if (!gpsSettingsDialog.isShowing()) {
			gpsSettingsDialog.show();
		}
	}

	/**
	 * Same build-once pattern. Settings opens location settings with code 116, and Cancel clears
	 * requestingLocation.
	 */
	public final void showGpsLowAccuracyDialog() {
		if (gpsAccuracyDialog == null) {
			MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
			builder.content(R.string.lbl_alert_gps_low_accuracy_mode);
			builder.cancelable(false);
			builder.negativeText(android.R.string.cancel);
			builder.onNegative((materialDialog, dialogAction1) -> MainActivity.this.disableLocationRequest(materialDialog, dialogAction1));
			builder.positiveText(R.string.abc_settings);
			builder.onPositive((materialDialog, dialogAction1) -> MainActivity.this.openLocationSettings(materialDialog, dialogAction1));
			gpsAccuracyDialog = builder.build();
		}
		if (!gpsAccuracyDialog.isShowing()) {
			gpsAccuracyDialog.show();
		}
	}

	private void openLocationSource(MaterialDialog materialDialog, DialogAction dialogAction) {
		startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 116);
	}


	/**
	 * Marks a settings request when the launch intent has OPEN_APP_SETTINGS; the check then runs
	 * 200 ms later through openSettingsIfRequested.
	 */
	public void checkSettingsIntent() {
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
			openSettingsRequested = true;
		}
		new Handler().postDelayed(() -> {
			openSettingsIfRequested();
		}, 200);

	}


}
