/*
 * Shows the weather for one saved address and re-renders it whenever units, time format or date
 * change. loadAddress picks the address and either shows the ad page or looks up cached weather
 * through AddressKeyHelper. Fresh cache goes straight to updateUi; stale or missing data goes
 * through loadWeather to WeatherPresenter, and onResponse parses, timestamps, renders and stores
 * the reply. updateUi fills the shared fields currently, todayData, hourlyList, dailyList,
 * timeZone and utcOffset, which the unit-change callbacks and click handlers read later.
 * onViewCreated must run first, because it binds the layout-specific views, reads the address
 * argument and creates the presenter.
 */
package com.torvinix.weather.fragments;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.NetworkUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.utils.ads.AdsManager;
import com.google.android.utils.server.MySetting;
import com.torvinix.weather.MainActivity;
import com.torvinix.weather.adapters.AdapterChartDaily;
import com.torvinix.weather.adapters.AdapterWeatherDaily;
import com.torvinix.weather.adapters.AdapterWeatherHourly;
import com.torvinix.weather.models.BarChartItem;
import com.torvinix.weather.models.Precipitation;
import com.torvinix.weather.models.Pressure;
import com.torvinix.weather.models.SunRiseSetEnum;
import com.torvinix.weather.models.WindSpeed;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.Currently;
import com.torvinix.weather.models.weather.DataDay;
import com.torvinix.weather.models.weather.DataHour;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.R;
import com.torvinix.weather.weather.customview.CircularSeekBar;
import com.triggertrap.seekarc.SeekArc;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import unnamed.ViewClickListener;
import unnamed.ClickListener;
import io.reactivex.disposables.Disposable;
import com.blankj.utilcode.util.SizeUtils;
import com.github.mikephil.charting.components.XAxis;
import unnamed.TimeFormatter;
import unnamed.WeatherEvent;
import com.github.mikephil.charting.components.YAxis;
import com.blankj.utilcode.util.ToastUtils;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import unnamed.WeatherDialogs;
import unnamed.WeatherUtils;
import unnamed.WeatherPresenter;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import androidx.core.content.ContextCompat;
import unnamed.RequestType;
import io.reactivex.Observer;
import com.github.mikephil.charting.data.Entry;
import unnamed.AddressKeyHelper;
import unnamed.ChartValueFormatter;
import unnamed.ErrorLogger;
import com.github.mikephil.charting.data.LineData;
import unnamed.AddressStore;
import com.github.mikephil.charting.data.LineDataSet;
import io.reactivex.android.schedulers.AndroidSchedulers;
import androidx.recyclerview.widget.DefaultItemAnimator;
import unnamed.RecyclerItemListener;
import unnamed.Preferences;

/**
 * Fragment for one address page; it is its own swipe-refresh listener, view click listener and
 * list item listener, so adapters and the refresh layout call straight back into it.
 */
public class HomeFragment extends AppBaseFragment implements
    SwipeRefreshLayout.OnRefreshListener,
    ViewClickListener, ClickListener,
    RecyclerItemListener {

  /**
   * Set by loadAddress; when true, updateUi also stores the rendered entity through AddressStore
   * under "KEY_ADD_DATABASE_WEATHER".
   */
  public boolean saveToDatabase;
  /**
   * Created in onViewCreated with this fragment as callback target; loadWeather asks it for data,
   * and onResponse and onRequestFailed clear its loading flag.
   */
  public WeatherPresenter weatherPresenter;
  /**
   * Starts as an empty Address, then is replaced from the "Address" argument in onViewCreated and
   * again by each loadAddress call.
   */
  public Address address = new Address();

  public TextView dateText;
  public TextView tempText;
  public TextView maxTempText;
  public TextView minTempText;
  public TextView windSpeedText;
  /**
   * Empty until updateUi replaces it with the entity's daily data; the "more" handlers in onClick
   * return early while it is still empty.
   */
  public ArrayList<DataDay> dailyList = new ArrayList<>();
  public ArrayList<DataHour> hourlyList = new ArrayList<>();
  public TextView humidityText;
  public TextView tempTypeText;
  public TextView summaryText;
  /**
   * Last entity passed to updateUi, or null before the first render; loadWeather uses null to
   * decide whether cached data still needs drawing.
   */
  public WeatherEntity weatherEntity;
  /**
   * Time zone id copied from the entity in updateUi; onTimeFormatChanged treats a non-null value
   * as proof that data has been rendered.
   */
  public String timeZone;
  public TextView rainProbabilityText;

  /**
   * The address travels as a Serializable under "Address", which onViewCreated reads back; the
   * boolean goes under "Load".
   */
  public static HomeFragment newInstance(Address address, boolean demo) {
    HomeFragment fragment = new HomeFragment();
    Bundle args = new Bundle();
    args.putBoolean("Load", demo);
    args.putSerializable("Address", address);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onEmptyResponse(WeatherEvent event) {
    super.onEmptyResponse(event);
    if (!isAdded()) return;
    mainActivity.setBackgroundImage(R.drawable.bg1);
    swipeRefreshLayout.setRefreshing(false);
  }

  @Override
  public void onRequestFailed(RequestType source, int code, String message) {
    WeatherUtils.dismissProgress();
    if (isAdded()) {
      swipeRefreshLayout.setRefreshing(false);
      getClass().getSimpleName();
      String errorMessage = "onError: " + address.getFormatted_address();
      // Only weather requests reset the presenter's loading flag and re-enable the header, so
      // failures of other request types leave that state alone.
      if (source.equals(RequestType.WEATHER_REQUEST)) {

        weatherPresenter.setLoading(false);
        mainActivity.setHeaderClickable(true);

        // A code of -101 keeps the current background; every other code switches to bg1.
        if (code != -101) {
          mainActivity.setBackgroundImage(R.drawable.bg1);
        }

        swipeRefreshLayout.setRefreshing(false);
        // An empty message produces no toast, so a failure can end silently with only the spinner
        // stopped.
        if (!message.isEmpty()) {
          ToastUtils.showShort(message);
        }
      }
    }
    super.onRequestFailed(source, code, message);
  }

  @Override
  public void updateTemperatureUi() {
    super.updateTemperatureUi();
    if (WeatherUtils.isFahrenheit()) {
      tvWindchillHome.setText("" + Math.round(currently.getApparentTemperature()));

      tempText.setText("" + Math.round(currently.getTemperature()));
      minTempText.setText("" + Math.round(todayData.getTemperatureMin()));
      maxTempText.setText("" + Math.round(todayData.getTemperatureMax()));
      tempTypeText.setText("F");
      tvDewPointHome.setText("" + Math.round(currently.getDewPoint()));
    } else {
      tvDewPointHome.setText(
          "" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())));

      tvWindchillHome.setText(
          "" + Math.round(
              WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())));

      minTempText.setText(
          "" + Math.round(WeatherUtils.fahrenheitToCelsius(todayData.getTemperatureMin())));
      maxTempText.setText(
          "" + Math.round(WeatherUtils.fahrenheitToCelsius(todayData.getTemperatureMax())));
      tempTypeText.setText("C");
      // Celsius values from 1 to 9 get a leading zero, e.g. 5 shows as "05"; 0, 10 and negatives
      // such as -3 are shown unpadded.
      if ((Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10)
          & (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0)) {
        tempText.setText("0" + Math.round(
            WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
      } else {
        tempText.setText("" + Math.round(
            WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
      }
    }
    setupHourlyList();
    setupDailyList();
  }

  @Override
  public void onViewClicked(View view, boolean b) {
    switch (view.getId()) {
      case R.id.ll_day:
        mainActivity.dayFragment = new WeatherListDayFragment();
        Bundle bundleDay = new Bundle();
        bundleDay.putSerializable("KEY_DAY", dailyList);
        bundleDay.putString("KEY_TIMEZONE", timeZone);
        bundleDay.putInt("KEY_OFFSET", utcOffset);
        bundleDay.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
        mainActivity.dayFragment.setArguments(bundleDay);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mainActivity.replaceFragment(mainActivity.dayFragment, true);
        break;
      case R.id.ll_hour:
        mainActivity.hourFragment = new WeatherListHourFragment();
        Bundle bundleHr = new Bundle();
        bundleHr.putSerializable("KEY_HOURLY", hourlyList);
        bundleHr.putSerializable("KEY_DAY", dailyList);
        bundleHr.putString("KEY_TIMEZONE", timeZone);
        bundleHr.putInt("KEY_OFFSET", utcOffset);
        bundleHr.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
        mainActivity.hourFragment.setArguments(bundleHr);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mainActivity.replaceFragment(mainActivity.hourFragment, true);
        break;
    }
  }

  @Override
  public void onViewCreated(Bundle bundle) {
    llMoreDay.setPaintFlags(llMoreDay.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    llMoreHour.setPaintFlags(llMoreHour.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    llDetailCurrently.setVisibility(View.GONE);
    tvDetailWeatherDetail.setPaintFlags(tvDetailWeatherDetail.getPaintFlags()
        | Paint.UNDERLINE_TEXT_FLAG);
    swipeRefreshLayout.setOnRefreshListener(this);
    swipeRefreshLayout.setColorSchemeResources(R.color.red_strip);

    if (mainActivity != null) {

      // Only the circle layout finds the wind, humidity and sun-arc views, so in the standard
      // layout those fields stay null and the code using them is gated on isCircleLayout or a null
      // check.
      if (WeatherUtils.isCircleLayout()) {
        hourTypeText = rootView.findViewById(R.id.tvHourType_weather_circle);
        dateText = rootView.findViewById(R.id.tv_date_weather_circle);
        hourText = rootView.findViewById(R.id.tv_hour_weather_circle);
        tempText = rootView.findViewById(R.id.tvTemperature_weather_circle);
        tempTypeText = rootView.findViewById(R.id.tvTypeTemperature_weather_circle);
        maxTempText = rootView.findViewById(R.id.tvMaxTemperature_weather_circle);
        minTempText = rootView.findViewById(R.id.tvMinTemperature_weather_circle);
        windSpeedText = rootView.findViewById(R.id.tv_wind_speed_weather_circle);
        summaryText = rootView.findViewById(R.id.tvSummary_weather_circle);
        precipTypeIcon = rootView.findViewById(R.id.ivPrecipType_weather_circle);
        humidityText = rootView.findViewById(R.id.tv_humidity_weather_circle);
        rainProbabilityText = rootView.findViewById(R.id.tv_rain_probability_weather_circle);
        sunriseText = rootView.findViewById(R.id.tv_sunrise);
        sunsetText = rootView.findViewById(R.id.tv_sunset);
        sunriseUnitText = rootView.findViewById(R.id.tv_sunrise_time_unit);
        sunsetUnitText = rootView.findViewById(R.id.tv_sunset_time_unit);
        sunArc = rootView.findViewById(R.id.sa_sun_time);
        sunriseIcon = rootView.findViewById(R.id.iv_sunrise);
        sunsetIcon = rootView.findViewById(R.id.iv_sunset);
        sunriseLayout = rootView.findViewById(R.id.lnl_sunrise_time);
        sunsetLayout = rootView.findViewById(R.id.lnl_sunset_time);
      } else {
        hourTypeText = rootView.findViewById(R.id.tvHourType);
        dateText = rootView.findViewById(R.id.tvDate);
        hourText = rootView.findViewById(R.id.tvHour);
        tempText = rootView.findViewById(R.id.tvTemperature);
        tempTypeText = rootView.findViewById(R.id.tvTypeTemperature);
        maxTempText = rootView.findViewById(R.id.tvMaxTemperature);
        minTempText = rootView.findViewById(R.id.tvMinTemperature);
        rainProbabilityText = rootView.findViewById(R.id.tv_rain_probability);
        summaryText = rootView.findViewById(R.id.tvSummary);
        precipTypeIcon = rootView.findViewById(R.id.ivPrecipType);
      }

      View weatherView = rootView.findViewById(R.id.subview_weather);
      View circleView = rootView.findViewById(R.id.subview_weather_circle);

      // Exactly one of the two weather subviews is visible, chosen by the same isCircleLayout flag
      // used for the lookups above.
      if (WeatherUtils.isCircleLayout()) {
        circleView.setVisibility(View.VISIBLE);
        weatherView.setVisibility(View.GONE);
      } else {
        weatherView.setVisibility(View.VISIBLE);
        circleView.setVisibility(View.GONE);
      }

      //set initial scroll position of weather view
      scrollWeather.fullScroll(View.FOCUS_UP);
      // Both scroll views start at the top so a reused page does not open mid-scroll.
      scrollPageAds.fullScroll(View.FOCUS_UP);

      //set listener for scroll position of ScrollView
      scrollWeather.getViewTreeObserver().addOnScrollChangedListener(
          new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
              // Pull-to-refresh is enabled only while the weather view sits at scroll position 0,
              // so a downward drag further down the page scrolls instead of refreshing.
              if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setEnabled(
                    scrollWeather.getScrollY() == 0);
              }
            }
          });
    }
    // Runs whether or not mainActivity is set; the fragment must have been created with arguments
    // containing "Address", as newInstance does.
    address = (Address) getArguments().getSerializable("Address");
    weatherPresenter = new WeatherPresenter(HomeFragment.this);
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_home;
  }

  /**
   * Sets the chart's side margins to 16 dp in 12-hour mode and 7 dp otherwise, matching the two
   * widths used for hourly items in setupHourlyList.
   */
  public void updateChartMargins() {
    LinearLayout.LayoutParams layoutParams =
        (LinearLayout.LayoutParams) mLineChart.getLayoutParams();
    if (WeatherUtils.is12HourFormat()) {
      layoutParams.leftMargin = SizeUtils.dp2px(16.0F);
      layoutParams.rightMargin = SizeUtils.dp2px(16.0F);
    } else {
      layoutParams.leftMargin = SizeUtils.dp2px(7.0F);
      layoutParams.rightMargin = SizeUtils.dp2px(7.0F);
    }
    mLineChart.setLayoutParams(layoutParams);
  }

  /**
   * Sorts a copy so the caller's list, whose order gives the x positions, is left untouched; the
   * axis runs from the lowest value minus 5 to the highest plus 2, e.g. 12, 18, 15 gives 7 to 20.
   */
  public final void applyAxisRange(ArrayList<Integer> temperatures, YAxis leftAxis) {
    ArrayList<Integer> sortedTemperatures = new ArrayList<>(temperatures);
    Collections.sort(sortedTemperatures);

    // An empty list leaves the axis range as it was.
    if (!sortedTemperatures.isEmpty()) {
      float minY = sortedTemperatures.get(0) - 5;
      leftAxis.setAxisMaximum(sortedTemperatures.get(sortedTemperatures.size() - 1) + 2);
      leftAxis.setAxisMinimum(minY);
    }
  }

  //--------------------------------- Sun Arc ----------------------------------------------------
  public TextView hourText, hourTypeText, sunriseText, sunsetText, sunriseUnitText,
  sunsetUnitText;
  /**
   * The sun-arc views are found only in the circle layout and stay null in the standard one;
   * updateSunArc and the circle branches of updateSunTimes are the only code that touches them.
   */
  public SeekArc sunArc;
  public LinearLayout sunriseLayout, sunsetLayout;
  public ImageView sunriseIcon, sunsetIcon;
  //--------------------------------- Sun Arc ----------------------------------------------------

  public DataDay todayData = new DataDay();

  /**
   * Builds a new hourly adapter on each call so it captures the current unit and clock format,
   * then starts the temperature chart load; an exception is logged and ends the setup at that
   * step.
   */
  public void setupHourlyList() {

    try {

      hourlyAdapter = new AdapterWeatherHourly(
          contextRef.get(),
          hourlyList,
          utcOffset,
          WeatherUtils.isFahrenheit(),
          WeatherUtils.is12HourFormat(),
          this,
          HomeFragment.this);

      recyclerViewHour.setLayoutManager(
          new LinearLayoutManager(contextRef.get(), LinearLayoutManager.HORIZONTAL, false));

      recyclerViewHour.setItemAnimator(new DefaultItemAnimator());
      recyclerViewHour.setAdapter(hourlyAdapter);

      // The chart is filled asynchronously, so it may be drawn after this method has returned and
      // the list is already showing.
      loadTemperatureChart();

      // The minimum width grows with item count, 70 per hour in 12-hour mode and 50 otherwise; 48
      // hours give 48 × SizeUtils.dp2px(50.0F).
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        if (WeatherUtils.is12HourFormat()) {
          recyclerViewHour.setMinimumWidth(hourlyList.size() * SizeUtils.dp2px(70.0F));
        } else {
          recyclerViewHour.setMinimumWidth(hourlyList.size() * SizeUtils.dp2px(50.0F));
        }
      }
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  @Override
  public void onActivityCreated(Bundle bundle) {
    super.onActivityCreated(bundle);
    if (AddressStore.getAddresses(contextRef.get()).size() <= 3) {
      mainActivity.getLockTextView().setVisibility(View.VISIBLE);
    } else {
      mainActivity.getLockTextView().setVisibility(View.GONE);
    }
  }

  @Override
  public void updatePrecipitation() {
    super.updatePrecipitation();
    // Prints up to six decimals and drops trailing zeros, e.g. 0.5 becomes "0.5" and 0 becomes
    // "0".
    DecimalFormat decimalFormat = new DecimalFormat("#0.######");
    if (Preferences.getInstance()
        .getString("PRECIPITATION_UNIT", Precipitation.mm.toString())
        .equals(Precipitation.mm.toString())) {
      tvPrecipitationHome.setText(decimalFormat.format(
          WeatherUtils.inchesToMm(currently.getPrecipIntensity())) + " "
          + contextRef.get().getString(R.string.unit_mm));
    } else {
      tvPrecipitationHome.setText(decimalFormat.format(currently.getPrecipIntensity()) + " "
          + contextRef.get().getString(R.string.unit_in));
    }
  }

  /**
   * Only addresses flagged as ad pages are affected: the weather layout is hidden and a native ad
   * is loaded into adsContainer with the id from the remote config.
   */
  public void showAdsPage() {
    if (address.isAdView()) {
      swipeRefreshLayout.setVisibility(View.GONE);
      scrollPageAds.setVisibility(View.VISIBLE);
      AdsManager.showNativeAd(adsContainer, MySetting.getInstance().getConfig().ads.nativeId);
      scrollPageAds.fullScroll(View.FOCUS_UP);
    }
  }

  @Override
  public void onTimeFormatChanged() {
    super.onTimeFormatChanged();
    if (timeZone != null) {
      updateSunTimes(weatherEntity);
      updateTimeText();
      setupHourlyList();
    }
  }

  //--------------------------------- Chart for range of temperatures ----------------------------
  public Observable<ArrayList<Integer>> createTemperatureObservable() {
    // Nothing is computed until subscription, so the list is built on the scheduler chosen by
    // loadTemperatureChart, which is the io thread.
    return Observable.create(emitter -> fillHourlyTemperatures(emitter));
  }

  /**
   * Reads weatherEntity from a background thread and converts each hourly temperature to the
   * active unit, rounding it; with no entity or no hours it emits an empty list, which
   * drawTemperatureChart ignores.
   */
  private void fillHourlyTemperatures(ObservableEmitter<ArrayList<Integer>> emitter) throws Exception {
    ArrayList<Integer> temperatures = new ArrayList<>();
    if (weatherEntity != null && !weatherEntity.getHourly().getData().isEmpty()) {
      for (DataHour hourlyWeather : weatherEntity.getHourly().getData()) {
        int temp = (int) Math.round(hourlyWeather.getTemperature());
        if (!WeatherUtils.isFahrenheit()) {
          temp = (int) Math.round(WeatherUtils.fahrenheitToCelsius(hourlyWeather.getTemperature()));
        }
        temperatures.add(temp);
      }
    }
    // A single list is emitted followed by completion, and nothing is emitted once the subscriber
    // has disposed.
    if (!emitter.isDisposed()) {
      emitter.onNext(temperatures);
      emitter.onComplete();
    }
  }

  /**
   * Only onNext does work, drawing the chart on the main thread; completion, errors and the
   * subscription handle are not acted on, so a failed computation leaves the chart as it was.
   */
  public Observer<ArrayList<Integer>> createTemperatureObserver() {
    return new Observer<ArrayList<Integer>>() {
      @Override
      public void onNext(ArrayList<Integer> temperatures) {
        drawTemperatureChart(temperatures);
      }

      @Override
      public void onComplete() {

      }

      @Override
      public void onError(Throwable e) {

      }

      @Override
      public void onSubscribe(Disposable d) {
      }
    };
  }

  //--------------------------------- Chart Daily (Bars) -----------------------------------------
  public void setupDailyChart(ArrayList<BarChartItem> list) {
    AdapterChartDaily chartDailyAdapter = new AdapterChartDaily(list);
    rvChartDaily.setLayoutManager(
        new LinearLayoutManager(contextRef.get(), LinearLayoutManager.HORIZONTAL, false));
    rvChartDaily.setItemAnimator(new DefaultItemAnimator());
    rvChartDaily.setAdapter(chartDailyAdapter);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      rvChartDaily.setMinimumWidth(dailyList.size() * SizeUtils.dp2px(56.0F));
    }
  }

  /**
   * The chart is display-only: touch, drag, zoom, legend, description and both axes are turned
   * off; a missing chart or an empty list leaves it unchanged.
   */
  public void drawTemperatureChart(ArrayList<Integer> list) {
    if (mLineChart != null && !list.isEmpty()) {

      // Margins are applied before data so the chart lines up with the hourly items for the
      // current clock format.
      updateChartMargins();
      mLineChart.getDescription().setEnabled(false);
      mLineChart.setDragEnabled(false); // drag over the chart's data.
      mLineChart.setScaleEnabled(false); // scaling of the chart
      mLineChart.setPinchZoom(false);
      mLineChart.setTouchEnabled(false);
      mLineChart.setDrawGridBackground(false);
      mLineChart.setDragDecelerationEnabled(false);

      drawChart(list);

      mLineChart.getLegend().setEnabled(false);

      XAxis xAxis = mLineChart.getXAxis();
      xAxis.setDrawGridLines(false);
      xAxis.setDrawAxisLine(false);
      xAxis.setTextColor(Color.TRANSPARENT);

      mLineChart.getXAxis().setEnabled(false);
    }
  }

  // --------------------------------- Chart Daily (Bars) -----------------------------------------
  public void setupDailyList() {
    try {
      dailyAdapter = new AdapterWeatherDaily(contextRef.get(), dailyList, timeZone, this);
      recyclerViewDay.setLayoutManager(
          new LinearLayoutManager(contextRef.get(), LinearLayoutManager.HORIZONTAL, false));
      recyclerViewDay.setItemAnimator(new DefaultItemAnimator());
      recyclerViewDay.setAdapter(dailyAdapter);

      setupDailyBars();

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        recyclerViewDay.setMinimumWidth(dailyList.size() * SizeUtils.dp2px(56.0F));
      }
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  /**
   * Builds one bar per day in two passes: the first records each day's rounded min, max and spread
   * in the active unit and tracks the highest and lowest daily maximum, and the second gives every
   * bar the same scale.
   */
  public void setupDailyBars() {

    if (weatherEntity != null
        && weatherEntity.getDaily() != null
        && !weatherEntity.getDaily().getData().isEmpty()) {

      ArrayList<BarChartItem> barChartItems = new ArrayList<>();
      int maxTemp = 0;
      int minTemp = 0;
      int maxDiff = 0;

      int index = 0;
      for (DataDay day : weatherEntity.getDaily().getData()) {

        double absDiff;
        double temperatureMaxTemp = day.getTemperatureMax();
        double temperatureMinTemp = day.getTemperatureMin();

        if (!WeatherUtils.isFahrenheit()) {
          temperatureMaxTemp = WeatherUtils.fahrenheitToCelsius(temperatureMaxTemp);
          temperatureMinTemp = WeatherUtils.fahrenheitToCelsius(temperatureMinTemp);
        }

        double roundedMax = Math.round(temperatureMaxTemp);
        double roundedMin = Math.round(temperatureMinTemp);
        // The first day seeds both extremes so they are not compared against the initial 0; with
        // all maxima below zero, maxTemp would otherwise stay at 0.
        if (index == 0) {
          maxTemp = (int) roundedMax;
          minTemp = maxTemp;
        }
        absDiff = Math.abs(roundedMax - roundedMin);
        int diff = (int) Math.abs(roundedMax - roundedMin);
        if (maxDiff < diff) {
          maxDiff = diff;
        }
        if (maxTemp < roundedMax) {
          maxTemp = (int) roundedMax;
        }
        // minTemp is compared with each day's maximum, so it ends as the lowest daily high, not
        // the lowest daily low.
        if (minTemp > roundedMax) {
          minTemp = (int) roundedMax;
        }
        // Arguments are the spread, the rounded low and the rounded high, e.g. a day of 12 to 21
        // gives (9, 12, 21).
        barChartItems.add(new BarChartItem((int) absDiff, (int) roundedMin, (int) roundedMax));
        index++;
      }

      index = 0;
      // Shared scale width is the range of daily highs plus 2, e.g. highs of 20, 25 and 18 give 25
      // − 18 + 2 = 9; the spread tracked in the first loop is replaced here.
      maxDiff = Math.abs(maxTemp - minTemp) + 2;

      // Items are updated through the index into the list, so every bar ends with the same
      // progressMax, min and max.
      for (BarChartItem item : barChartItems) {
        barChartItems.get(index).progressMax = maxDiff;
        barChartItems.get(index).min = minTemp;
        barChartItems.get(index).max = maxTemp;
        index++;
      }
      setupDailyChart(barChartItems);
    }
  }
  @Override
  public void onDateRefresh() {
    super.onDateRefresh();
    if (!isAdded()) return;
    dateText.setText(TimeFormatter.formatDate(contextRef.get(), utcOffset));
  }

  /**
   * Computes the hourly temperatures on the io scheduler and delivers them on the main thread,
   * where drawTemperatureChart touches the views.
   */
  public void loadTemperatureChart() {
    Observer<ArrayList<Integer>> observer = createTemperatureObserver();
    createTemperatureObservable()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
  }
  //----------------------------------------------------------------------------------------------

  //-------- Init Service ------------------------------------------------------------------------
  public void loadAddress(Address address, boolean save) {
    // Ignores calls while detached or with a null address; otherwise records the address and save
    // flag used later by updateUi and loadWeather.
    if (!isAdded() || address == null) return;
    HomeFragment.this.address = address;
    saveToDatabase = save;

    boolean adView = address.isAdView();
    if (mainActivity != null) {

      // The lock text is shown while 3 or fewer addresses are stored. onActivityCreated applies
      // the same rule.
      if (AddressStore.getAddresses(
          contextRef.get()).size() <= 3) {
        mainActivity.getLockTextView().setVisibility(View.VISIBLE);
      } else {
        mainActivity.getLockTextView().setVisibility(View.GONE);
      }

      // A current-location address without a name is titled with the localized current-location
      // string; other unnamed addresses keep their empty title.
      if (address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) {
        if (address.isCurrentAddress) {
          address.setFormatted_address(getString(R.string.txt_current_location));
        }
      }
      mainActivity.setTitleText(address.getFormatted_address());

      // Ad pages stop here, so no weather is loaded or rendered for them.
      if (adView) {
        swipeRefreshLayout.setVisibility(View.GONE);
        scrollPageAds.setVisibility(View.VISIBLE);
        scrollPageAds.fullScroll(View.FOCUS_UP);
        return;
      }

      scrollPageAds.setVisibility(View.GONE);
      scrollWeather.fullScroll(View.FOCUS_UP);

      if (address != null) {
        // An address without geometry loads nothing, because the cache key and request both depend
        // on its location.
        if (address.getGeometry() != null) {
          WeatherEntity weatherEntity = AddressKeyHelper.getInstance().getWeather(contextRef.get(),
              AddressKeyHelper.getAddressKey(address));
          if (weatherEntity != null) {
            // The background is switched from the cached icon before deciding whether to refresh,
            // so the page looks right while a request runs.
            mainActivity.setBackgroundImage(
                WeatherUtils.getBackgroundByCondition(weatherEntity.getCurrently().getIcon()));
            // Cache older than 30 minutes (1,800,000 ms) goes to loadWeather, which refetches
            // anything older than 15 minutes; an entry 20 minutes old is rendered straight from
            // cache here.
            if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime()) > 30 * 60 * 1000
            ) {
              loadWeather();
            } else {
              updateUi(weatherEntity);
            }
          } else {
            loadWeather();
          }
        }
      }
    }
  }

  /**
   * Returns without effect when the context or coordinates are missing; otherwise it uses cache
   * younger than 15 minutes, requests over the network when connected, or falls back to bg1 with a
   * toast when offline.
   */
  public final void loadWeather() {
    if (contextRef.get() == null || address == null ||
        address.getGeometry() == null ||
        address.getGeometry().getLocation() == null) {
      return;
    }
    double longitude = address.getGeometry().getLocation().getLng();
    double latitude = address.getGeometry().getLocation().getLat();
    ErrorLogger.log("\nlatitude, longitude: " + latitude + "," + longitude);
    try {

      WeatherEntity weatherEntity = AddressKeyHelper.getInstance().getWeather(
          contextRef.get(), AddressKeyHelper.getAddressKey(address));

      // 15 × 60 × 1000 = 900,000 ms; a pull-to-refresh within this window does not hit the
      // network.
      long reloadAfterMillis = 15 * 60 * 1000;

      if (weatherEntity != null
          && (System.currentTimeMillis() - weatherEntity.getUpdatedTime()) < reloadAfterMillis) {
        ErrorLogger.log("\nUse data in DB - Data updated: " + WeatherUtils.formatDateWithPattern(
            weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
        // Cached data is drawn only when nothing is shown yet, so a refresh inside the window just
        // stops the spinner and keeps the current view.
        if (HomeFragment.this.weatherEntity == null) {
          updateUi(weatherEntity);
        }

        swipeRefreshLayout.setRefreshing(false);
        mainActivity.setHeaderClickable(true);
      } else {
        if (NetworkUtils.isConnected()) {
          WeatherUtils.showProgress(contextRef.get(), contextRef.get().getString(R.string.abc_loading));
          // The progress dialog shown just above is dismissed in onResponse or onRequestFailed.
          weatherPresenter.requestWeather(latitude, longitude, 0L);
        } else {
          mainActivity.setBackgroundImage(R.drawable.bg1);
          swipeRefreshLayout.setRefreshing(false);
          ToastUtils.showShort(R.string.abc_network_not_available);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void updatePressure() {
    super.updatePressure();
    if (Preferences.getInstance()
        .getString("PRESSURE_UNIT", Pressure.mbar.toString())
        .equals(Pressure.mmHg.toString())) {
      tvPressureHome.setText(Math.round(
          WeatherUtils.hpaToMmHg(currently.getPressure())) + " "
          + contextRef.get().getString(R.string.unit_mmHg));
    } else if (Preferences.getInstance()
        .getString("PRESSURE_UNIT", Pressure.mbar.toString())
        .equals(Pressure.inHg.toString())) {
      tvPressureHome.setText(Math.round(WeatherUtils.hpaToInHg(
          currently.getPressure())) + " "
          + contextRef.get().getString(R.string.unit_inHg));
    } else if (Preferences.getInstance()
        .getString("PRESSURE_UNIT", Pressure.mbar.toString())
        .equals(Pressure.hPa.toString())) {
      tvPressureHome.setText(Math.round(currently.getPressure())
          + " "
          + contextRef.get().getString(R.string.unit_hPa));
    } else {
      tvPressureHome.setText(Math.round(currently.getPressure()) + " "
          + contextRef.get().getString(R.string.unit_mbar));
    }
  }

  /**
   * Plots one entry per hour with the list index as x and the temperature as y, after fitting the
   * left axis to the values.
   */
  public void drawChart(ArrayList<Integer> temperatures) {
    YAxis leftAxis = mLineChart.getAxisLeft();
    applyAxisRange(temperatures, leftAxis);

    leftAxis.setDrawGridLines(false);
    leftAxis.setDrawAxisLine(false);
    leftAxis.setEnabled(false);

    mLineChart.getAxisRight().setEnabled(false);

    ArrayList<Entry> chartEntries = new ArrayList<>();

    for (int i = 0; i < temperatures.size(); i++) {
      chartEntries.add(new Entry(i, temperatures.get(i), null));
    }

    // An existing data set is updated in place, so the styling below is applied only the first
    // time the chart receives data.
    if (mLineChart.getData() != null &&
        mLineChart.getData().getDataSetCount() > 0) {
      LineDataSet set1 = (LineDataSet) mLineChart.getData().getDataSetByIndex(
          0);

      set1.setValues(chartEntries);
      mLineChart.getData().notifyDataChanged();
      mLineChart.notifyDataSetChanged();
    } else {

      LineDataSet set1 = new LineDataSet(chartEntries, "");
      set1.setDrawCircles(false);
      set1.setDrawFilled(true);
      set1.setColor(Color.parseColor("#e6424d"));
      set1.setLineWidth(2f);
      set1.setValueTextSize(14f);
      set1.setValueTextColor(Color.WHITE);
      set1.setValueFormatter(new ChartValueFormatter());

      // API 18 and above get the fade_white drawable under the line; older versions get a plain
      // white fill.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        set1.setFillDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.fade_white));
      } else {
        set1.setFillColor(Color.WHITE);
      }

      ArrayList<ILineDataSet> dataSets = new ArrayList<>();
      dataSets.add(set1);

      LineData data = new LineData(dataSets);
      data.setHighlightEnabled(false);
      mLineChart.setData(data);
    }

    // Forces a redraw because setting values alone does not repaint the chart.
    mLineChart.invalidate();
  }

  /**
   * Formats the first day's sunrise and sunset, which are in seconds and multiplied by 1000 for
   * milliseconds, at utcOffset; the entity must have at least one daily entry.
   */
  public final void updateSunTimes(WeatherEntity weatherEntity) {
    if (WeatherUtils.is12HourFormat()) {
      sunriseTime =
          TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L,
              utcOffset, "hh:mm a");

      sunsetTime =
          TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L,
              utcOffset, "hh:mm a");

      // In the circle layout the 12-hour time is split into "hh:mm" and a separate am/pm label so
      // they can be styled apart.
      if (WeatherUtils.isCircleLayout()) {
        sunriseUnitText.setVisibility(View.VISIBLE);
        sunsetUnitText.setVisibility(View.VISIBLE);

        long millisecondsRise =
            weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L;
        long millisecondsSet =
            weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L;

        sunriseText.setText(TimeFormatter.formatTime(millisecondsRise, utcOffset, "hh:mm"));
        sunsetText.setText(TimeFormatter.formatTime(millisecondsSet, utcOffset, "hh:mm"));
        sunriseUnitText.setText(TimeFormatter.formatTime(millisecondsRise, utcOffset, "a"));
        sunsetUnitText.setText(TimeFormatter.formatTime(millisecondsSet, utcOffset, "a"));
      }
    } else {

      sunriseTime =
          TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L,
              utcOffset,
              "HH:mm");

      sunsetTime =
          TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L,
              utcOffset,
              "HH:mm");

      // In 24-hour mode the circle layout reuses the full "HH:mm" strings and hides the am/pm
      // labels.
      if (WeatherUtils.isCircleLayout()) {
        sunriseText.setText(sunriseTime);
        sunsetText.setText(sunsetTime);
        sunriseUnitText.setVisibility(View.GONE);
        sunsetUnitText.setVisibility(View.GONE);
      }
    }

    // The home grid always receives the combined strings, whatever the layout.
    tvSunriseHome.setText(sunriseTime);
    tvSunsetHome.setText(sunsetTime);
  }

  /**
   * Wind speed is held in mph: km/h, m/s, knots and ft/s each go through their converter, and any
   * other stored unit shows the raw value with the miles label; km/h is the default.
   */
  public final void updateWindSpeed() {
    // windSpeedText exists only in the circle layout, so the standard layout skips this update.
    if (currently != null && windSpeedText != null) {
      StringBuilder windSpeedStr = new StringBuilder();
      if (Preferences.getInstance()
          .getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
          .equals(WindSpeed.Kmh.toString())) {
        windSpeedStr.append(Math.round(WeatherUtils.milesToKm(currently.getWindSpeed())));
        windSpeedStr.append(" ");
        windSpeedStr.append(contextRef.get().getString(R.string.distance_km));
      } else if (Preferences.getInstance()
          .getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
          .equals(WindSpeed.Ms.toString())) {
        windSpeedStr.append(Math.round(WeatherUtils.mphToMs(currently.getWindSpeed())));
        windSpeedStr.append(" ");
        windSpeedStr.append(contextRef.get().getString(R.string.distance_ms));
      } else if (Preferences.getInstance()
          .getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
          .equals(WindSpeed.Knot.toString())) {
        windSpeedStr.append(Math.round(WeatherUtils.kmhToKnots(currently.getWindSpeed())));
        windSpeedStr.append(" ");
        windSpeedStr.append(contextRef.get().getString(R.string.distance_knot));
      } else if (Preferences.getInstance()
          .getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
          .equals(WindSpeed.Fts.toString())) {
        windSpeedStr.append(Math.round(WeatherUtils.mphToFtPerSec(currently.getWindSpeed())));
        windSpeedStr.append(" ");
        windSpeedStr.append(contextRef.get().getString(R.string.distance_fts));
      } else {
        windSpeedStr.append(Math.round(currently.getWindSpeed()));
        windSpeedStr.append(" ");
        windSpeedStr.append(contextRef.get().getString(R.string.distance_mi));
      }
      windSpeedText.setText(windSpeedStr.toString());
    }
  }

  /**
   * Colors the sun arc, circular bar, icons and labels for one of three sun phases computed from
   * utcOffset and the current entity.
   */
  public final void updateSunArc() {
    SunRiseSetEnum sunRiseSetEnum = WeatherUtils.getSunPhase(utcOffset, this.weatherEntity);

    // With no phase, or when getActivity() returns null, the arc and labels keep their previous state.
    if (sunRiseSetEnum != null) {

      if (getActivity() != null) {

        // In 12-hour mode the sunrise and sunset blocks get a side margin from dimen resources; in
        // 24-hour mode the margin is zero.
        if (WeatherUtils.is12HourFormat()) {

          ((ViewGroup.MarginLayoutParams) sunriseLayout.getLayoutParams()).leftMargin =
              WeatherUtils.dimenToPx(getActivity(),
                  R.dimen.margin_right_left_sunset_sunrise_time);
          ((ViewGroup.MarginLayoutParams) sunsetLayout.getLayoutParams()).rightMargin =
              WeatherUtils.dimenToPx(getActivity(),
                  R.dimen.margin_right_left_sunset_sunrise_time);
        } else {
          ((ViewGroup.MarginLayoutParams) sunriseLayout.getLayoutParams()).leftMargin = 0;
          ((ViewGroup.MarginLayoutParams) sunsetLayout.getLayoutParams()).rightMargin = 0;
        }

        int colorSunRiseText = ContextCompat.getColor(getActivity(),
            R.color.white);
        int colorSunSetText = ContextCompat.getColor(getActivity(),
            R.color.white);

        switch (sunRiseSetEnum) {
          // Before sunrise both bars are empty with no pointer, and both texts and icons are
          // white.
          case MIDNIGHT_TO_SUNRISE:
            colorSunRiseText = ContextCompat.getColor(getActivity(),
                R.color.white);
            colorSunSetText = ContextCompat.getColor(getActivity(),
                R.color.white);

            sunArc.setProgress(0);
            mCircularSeekBar.setProgress(0);
            mCircularSeekBar.setDrawPointer(false);

            sunriseIcon.setImageResource(R.drawable.ic_sunrise_white);
            sunsetIcon.setImageResource(R.drawable.ic_sunset_white);
            break;
          // After sunset both bars are full with no pointer, and both sides use the progress
          // color.
          case SUNSET_TO_MIDNIGHT:
            colorSunRiseText = ContextCompat.getColor(getActivity(),
                R.color.progressCircleColor);
            colorSunSetText = ContextCompat.getColor(getActivity(),
                R.color.progressCircleColor);

            sunArc.setProgress(100);
            mCircularSeekBar.setProgress(100);
            mCircularSeekBar.setDrawPointer(false);

            sunriseIcon.setImageResource(R.drawable.ic_sunrise_yellow);
            sunsetIcon.setImageResource(R.drawable.ic_sunset_yellow);
            break;
          // During the day both bars show the same day-progress percent with the pointer drawn;
          // only the sunrise side is colored.
          case SUNRISE_TO_SUNSET:
            colorSunRiseText = ContextCompat.getColor(getActivity(),
                R.color.progressCircleColor);
            colorSunSetText = ContextCompat.getColor(getActivity(),
                R.color.white);

            sunArc.setProgress(WeatherUtils.getDayProgressPercent(this.weatherEntity));
            mCircularSeekBar.setProgress(WeatherUtils.getDayProgressPercent(this.weatherEntity));
            mCircularSeekBar.setDrawPointer(true);

            sunriseIcon.setImageResource(R.drawable.ic_sunrise_yellow);
            sunsetIcon.setImageResource(R.drawable.ic_sunset_white);
            break;
        }

        sunriseText.setTextColor(colorSunRiseText);
        sunriseUnitText.setTextColor(colorSunRiseText);
        sunsetText.setTextColor(colorSunSetText);
        sunsetUnitText.setTextColor(colorSunSetText);
      }
    }
  }

  /**
   * Central render: stores the entity, works out the display offset, fills every text view,
   * rebuilds lists and charts, then schedules the truncation checks; a null entity leaves the page
   * unchanged.
   */
  public final void updateUi(WeatherEntity weatherEntity) {

    if (weatherEntity == null) {
      return;
    }

    swipeRefreshLayout.setVisibility(View.VISIBLE);
    ErrorLogger.log("updateUI");

    this.weatherEntity = weatherEntity;

    try {
      // The entity's offset is in hours, e.g. "5.5" gives 5.5 × 3600 × 1000 = 19,800,000 ms; an
      // unparsable value keeps the previous offset.
      utcOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0F * 60.0F * 1000.0F);
    } catch (NumberFormatException e) {
      // keep the previous offset
    }

    //save to database
    if (saveToDatabase) {
      AddressStore.saveObject(weatherEntity, "KEY_ADD_DATABASE_WEATHER",
          contextRef.get());
    }

    // Both branches end with utcOffset equal to rawOffset, so the offset comes from the zone's raw
    // offset plus DST savings when in daylight time, e.g. 3,600,000 + 3,600,000 = 7,200,000 ms.
    int rawOffset = 0;
    // The current-location page uses the device zone; other addresses use the entity's zone id,
    // and an unknown id resolves to GMT, giving 0.
    if (address.isCurrentAddress) {
      rawOffset = TimeZone.getDefault().getRawOffset();
      if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
        ErrorLogger.log("\n--------\ninDaylightTime\n----------");
        rawOffset += TimeZone.getDefault().getDSTSavings();
      }

      if (utcOffset != rawOffset) {
        utcOffset = rawOffset;
      }
    } else {
      TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
      rawOffset = timeZone.getRawOffset();
      if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
        ErrorLogger.log("\n--------\ninDaylightTime - TimeZone: " + weatherEntity.getTimezone() + "\n--------");
        rawOffset += timeZone.getDSTSavings();
      }
      if (utcOffset != rawOffset) {
        utcOffset = rawOffset;
      }
    }

    scrollWeather.fullScroll(View.FOCUS_UP);
    scrollPageAds.fullScroll(View.FOCUS_UP);

    // These fields are shared with the unit callbacks and click handlers; todayData is the first
    // daily entry, so the daily data must not be empty.
    currently = weatherEntity.getCurrently();
    timeZone = weatherEntity.getTimezone();

    int iconMax = WeatherUtils.getIconMaxByCondition(currently.getIcon());
    // A summary containing "Humid" overrides the condition icon with the humidity drawable.
    if (currently.getSummary().contains("Humid")) {
      iconMax = R.drawable.humidity;
    }

    dateText.setText(TimeFormatter.formatDate(contextRef.get(), utcOffset));
    // updateTimeText below replaces this with the current clock time at utcOffset in the chosen
    // format.
    hourText.setText(
        TimeFormatter.formatTime(currently.getTime() * 1000L, utcOffset, "HH:mm"));

    summaryText.setText(WeatherUtils.getLocalizedSummary(currently.getSummary(), contextRef.get()));

    hourlyList = weatherEntity.getHourly().getData();
    dailyList = weatherEntity.getDaily().getData();
    todayData = dailyList.get(0);

    // Must follow the assignment of this.weatherEntity, because updateTimeText may call
    // updateSunArc, which reads it.
    updateSunTimes(weatherEntity);

    updateTimeText();

    if (WeatherUtils.isFahrenheit()) {
      tempText.setText("" + Math.round(currently.getTemperature()));
      minTempText.setText("" + Math.round(todayData.getTemperatureMin()));
      maxTempText.setText("" + Math.round(todayData.getTemperatureMax()));
      tempTypeText.setText("F");
    } else {
      if ((Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10)
          & (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0)) {
        tempText.setText("0" + Math.round(
            WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
      } else {
        tempText.setText("" + Math.round(
            WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
      }
      minTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(todayData.getTemperatureMin())));
      maxTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(todayData.getTemperatureMax())));
      tempTypeText.setText("C");
    }

    ivWeatherHome.setImageResource(iconMax);
    // Cloud cover and humidity are fractions, e.g. 0.42 shows as "42%".
    tvCloudCoverHome.setText(Math.round(currently.getCloudCover() * 100.0) + "%");
    tvHumidityHome.setText(Math.round(currently.getHumidity() * 100.0) + "%");
    // The moon phase is stored as a string and parsed here; a non-numeric value throws out of
    // updateUi.
    tvMoonPhasesHome.setText(WeatherUtils.getMoonPhaseName(
        Double.parseDouble(
            weatherEntity.getDaily().getData().get(0).getMoonPhase()), contextRef.get()));
    ivMoonPhasesHome.setImageResource(WeatherUtils.getMoonPhaseIcon(
        Double.parseDouble(
            weatherEntity
                .getDaily().getData().get(0).getMoonPhase())));

    tvUVIndexHome.setText(currently.getUvIndex() +
        " (" + WeatherUtils.getUvIndexLabel(contextRef.get(), currently.getUvIndex()) + ")");

    StringBuilder
        stringBuilder = new StringBuilder();
    // Builds "(<label>) NN%", where a probability string of "0.5" becomes 50 by truncating the
    // float product; a null probability counts as "0".
    stringBuilder.append("(")
        .append(
            WeatherUtils.getPrecipitationLabel(
                contextRef.get(), currently.getPrecipType()))
        .append(")");

    try {
      stringBuilder.append(" ");
      stringBuilder.append(
          (int) ((Float.parseFloat(
              currently.getPrecipProbability() != null ?
                  currently.getPrecipProbability() : "0") * 100)));
    } catch (NumberFormatException e) {
      stringBuilder.append(" 0");
    }

    stringBuilder.append("%");
    tvChanceOfRainHome.setText(stringBuilder.toString().trim());

    //Set data
    rainProbabilityText.setText(stringBuilder.toString().trim());

    DecimalFormat decimalFormat = new DecimalFormat("#0.######");

    // humidityText exists only in the circle layout, so it is written only there.
    if (WeatherUtils.isCircleLayout()) {
      rainProbabilityText.setText(stringBuilder.toString().trim());
      humidityText.setText(Math.round(currently.getHumidity() * 100.0) + "%");
    }

    // Dew point and apparent temperature follow the same Fahrenheit-or-converted rule as
    // updateTemperatureUi.
    if (WeatherUtils.isFahrenheit()) {
      tvDewPointHome.setText("" + Math.round(currently.getDewPoint()));
      tvWindchillHome.setText("" + Math.round(currently.getApparentTemperature()));
    } else {
      tvDewPointHome.setText(
          "" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())));
      tvWindchillHome.setText(
          "" + Math.round(
              WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())));
    }

    updateWindSpeed();
    tvWind.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), contextRef.get()));

    // Same unit logic as updatePrecipitation and updatePressure, repeated so a full render does
    // not depend on those callbacks.
    if (Preferences.getInstance()
        .getString("PRECIPITATION_UNIT", Precipitation.mm.toString())
        .equals(Precipitation.mm.toString())) {

      tvPrecipitationHome.setText(decimalFormat.format(WeatherUtils.inchesToMm(currently.getPrecipIntensity())) + " "
          + contextRef.get().getString(R.string.unit_mm));
    } else {
      tvPrecipitationHome.setText(decimalFormat.format(currently.getPrecipIntensity()) + " "
          + contextRef.get().getString(R.string.unit_in));
    }

    if (Preferences.getInstance()
        .getString("PRESSURE_UNIT", Pressure.mbar.toString())
        .equals(Pressure.mmHg.toString())) {
      tvPressureHome.setText(Math.round(WeatherUtils.hpaToMmHg(currently.getPressure())) + " "
          + contextRef.get().getString(R.string.unit_mmHg));
    } else if (Preferences.getInstance()
        .getString("PRESSURE_UNIT", Pressure.mbar.toString())
        .equals(Pressure.inHg.toString())) {
      tvPressureHome.setText(Math.round(WeatherUtils.hpaToInHg(currently.getPressure())) + " "
          + contextRef.get().getString(R.string.unit_inHg));
    } else if (Preferences.getInstance()
        .getString("PRESSURE_UNIT", Pressure.mbar.toString())
        .equals(Pressure.hPa.toString())) {
      tvPressureHome.setText(Math.round(currently.getPressure()) + " "
          + contextRef.get().getString(R.string.unit_hPa));
    } else {
      tvPressureHome.setText(Math.round(currently.getPressure()) + " "
          + contextRef.get().getString(R.string.unit_mbar));
    }

    // Lists and charts are rebuilt only after hourlyList, dailyList and weatherEntity have been
    // replaced, because the adapters and the chart read them.
    setupHourlyList();
    setupDailyList();

    precipTypeIcon.setImageResource(iconMax);

    mainActivity.setBackgroundImage(
        WeatherUtils.getBackgroundByCondition(currently.getIcon()));

    // Applies the same top-only refresh rule as the listener added in onViewCreated.
    scrollWeather.getViewTreeObserver().addOnScrollChangedListener(
        () -> updateSwipeEnabled());
    // Posted so the check runs after the summary has been laid out and its ellipsis state is
    // known.
    summaryText.post(() -> updateCurrentDetailVisibility());
    showDetailsDelayed();
  }

  /**
   * Refresh is allowed only when the weather scroll view is at the top.
   */
  private void updateSwipeEnabled() {
    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setEnabled(scrollWeather.getScrollY() == 0);
    }
  }

  private void updateCurrentDetailVisibility() {
    // The page may have been removed from the pager before the posted check runs.
    if (!isAdded()) return;
    // A truncated summary reveals the currently-detail row; otherwise the row stays hidden.
    if (WeatherUtils.isEllipsized(summaryText)) {
      llDetailCurrently.setVisibility(View.VISIBLE);
    } else {
      llDetailCurrently.setVisibility(View.GONE);
    }
  }

  /**
   * Hides the detail link first, then posts the check so it runs after the new values are laid
   * out.
   */
  public final void showDetailsDelayed() {
    tvDetailWeatherDetail.setVisibility(View.GONE);
    new Handler().post(() -> updateDetailVisibility());
  }

  /**
   * Shows the detail link if any of the eleven home values is truncated; it never hides the link,
   * which showDetailsDelayed already did.
   */
  private void updateDetailVisibility() {
    if (!isAdded()) return;
    if (WeatherUtils.isEllipsized(tvHumidityHome) ||
        WeatherUtils.isEllipsized(tvChanceOfRainHome) ||
        WeatherUtils.isEllipsized(tvMoonPhasesHome) ||
        WeatherUtils.isEllipsized(tvPrecipitationHome) ||
        WeatherUtils.isEllipsized(tvWindchillHome) ||
        WeatherUtils.isEllipsized(tvSunriseHome) ||
        WeatherUtils.isEllipsized(tvDewPointHome) ||
        WeatherUtils.isEllipsized(tvCloudCoverHome) ||
        WeatherUtils.isEllipsized(tvUVIndexHome) ||
        WeatherUtils.isEllipsized(tvPressureHome) ||
        WeatherUtils.isEllipsized(tvSunsetHome)) {
      tvDetailWeatherDetail.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Combined sunrise and sunset strings from updateSunTimes, shown in the home grid.
   */
  public String sunriseTime;
  public String sunsetTime;

  @Override
  public void onResponse(RequestType source, String value,
      String key) {
    if (isAdded()) {
      getClass().getSimpleName();
      String successMessage = "onSuccess: " + address.getFormatted_address();
      WeatherUtils.dismissProgress();
      if (swipeRefreshLayout != null) {
        swipeRefreshLayout.setRefreshing(false);
      }
      if (source.equals(RequestType.WEATHER_REQUEST)) {
        weatherPresenter.setLoading(false);
        WeatherEntity weatherEntity = WeatherUtils.parseWeatherEntity(value);
        if (weatherEntity != null) {
          weatherEntity.setAddressFormatted(
              address.getFormatted_address());
          // The fetch time is stamped here, which is what the 30-minute check in loadAddress and
          // the 15-minute check in loadWeather compare against.
          weatherEntity.setUpdatedTime(System.currentTimeMillis());
          updateUi(weatherEntity);

          if (address != null) {
            // Stored under the same address key that loadAddress and loadWeather read, so the next
            // visit can use the cache; widgets are refreshed afterwards.
            AddressKeyHelper.getInstance().saveWeather(contextRef.get(), AddressKeyHelper.getAddressKey(address), weatherEntity);
          }
          WeatherUtils.updateAllWidgets(contextRef.get());
        }

        if (swipeRefreshLayout != null) {
          swipeRefreshLayout.setRefreshing(false);
        }
        mainActivity.setHeaderClickable(true);
      }
    }
    // The superclass is notified only after this fragment has finished its own handling.
    // onRequestFailed keeps the same order.
    super.onResponse(source, value, key);
  }

  @OnClick
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.llMoreHour:
        if (hourlyList.size() == 0) {
          return;
        }
        mainActivity.hourFragment = new WeatherListHourFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_HOURLY", hourlyList);
        bundle.putSerializable("KEY_DAY", dailyList);
        bundle.putString("KEY_TIMEZONE", timeZone);
        bundle.putInt("KEY_OFFSET", utcOffset);
        bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
        mainActivity.hourFragment.setArguments(bundle);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mainActivity.replaceFragment(mainActivity.hourFragment, true);
        break;
      case R.id.llMoreDay:
        if (dailyList.size() == 0) {
          return;
        }
        mainActivity.dayFragment = new WeatherListDayFragment();
        Bundle bundleDay = new Bundle();
        bundleDay.putSerializable("KEY_DAY", dailyList);
        bundleDay.putString("KEY_TIMEZONE", timeZone);
        bundleDay.putInt("KEY_OFFSET", utcOffset);
        bundleDay.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
        mainActivity.dayFragment.setArguments(bundleDay);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mainActivity.replaceFragment(mainActivity.dayFragment, true);
        break;
      case R.id.tv_detail_currently:
        if (detailHelper == null) {
          detailHelper = new WeatherDialogs();
        }
        // Uses the currently and todayData fields as they were last set by updateUi, or the empty
        // defaults before that.
        detailHelper.showCurrently(contextRef.get(), currently, utcOffset, todayData);
        break;
      case R.id.tv_detail_weather_detail:
        if (detailHelper == null) {
          detailHelper = new WeatherDialogs();
        }
        detailHelper.showDetail(contextRef.get(), weatherEntity, currently, utcOffset);
        break;
      case R.id.btn_radar_address:
        // Radar opens only when the held context is a MainActivity.
        if (contextRef.get() instanceof MainActivity) {
          ((MainActivity) contextRef.get()).openRadar();
        }
        break;
      case R.id.ll_click_location:
        mainActivity.openMyLocation();
        break;
    }
  }

  @Override
  public void updateTimeText() {
    try {
      if (WeatherUtils.is12HourFormat()) {
        hourText.setText(TimeFormatter.formatTime(utcOffset, "hh:mm"));
        hourTypeText.setText(TimeFormatter.formatTime(utcOffset, "a"));
        hourTypeText.setVisibility(View.VISIBLE);
      } else {
        hourText.setText(TimeFormatter.formatTime(utcOffset, "HH:mm"));
        hourTypeText.setVisibility(View.GONE);
      }

      if (WeatherUtils.isCircleLayout()) {
        updateSunArc();
      }

    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  @Override
  public void onWindSpeedUnitChanged() {
    super.onWindSpeedUnitChanged();
    updateWindSpeed();
  }

  @Override
  public void onRefresh() {
    swipeRefreshLayout.setRefreshing(true);
    loadWeather();
    mainActivity.setHeaderClickable(true);
  }

  @Override
  public void onItemClick(View view, int position, boolean isLongClick) {
    if (view.getId() == R.id.tv_day_of_week) {
      try {
        if (weatherEntity != null) {

          String addressName = address.getFormatted_address();
          double lat = address.getGeometry().getLocation().getLat();
          double lng = address.getGeometry().getLocation().getLng();
          long time = weatherEntity.getDaily().getData().get(position).getTime();

          mainActivity.hourlyFragment = HourlyByTimeFragment.
              newInstance(addressName, timeZone, lat, lng, time);

          mainActivity.hourlyFragment.setDayData(weatherEntity.getDaily().getData().get(position));
          mainActivity.hourlyFragment.setCurrentAddress(address.isCurrentAddress);
          NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
          mainActivity.replaceFragment(mainActivity.hourlyFragment, true);
        }
      } catch (Exception e) {
        ErrorLogger.log(e);
      }
    }
  }

  /**
   * Views bound by layout id; the remaining views vary by layout and are looked up by hand in
   * onViewCreated.
   */
  @BindView(R.id.scrollWeather) public ScrollView scrollWeather;
  @BindView(R.id.scroll_page_ads) public ScrollView scrollPageAds;
  @BindView(R.id.swipe_refresh_layout) public SwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.rvHour) public RecyclerView recyclerViewHour;
  @BindView(R.id.rvDay) public RecyclerView recyclerViewDay;
  @BindView(R.id.ll_detail_currently) public LinearLayout llDetailCurrently;
  /**
   * Mirrors the sun arc's progress in updateSunArc.
   */
  @BindView(R.id.circular_seek_bar) public CircularSeekBar mCircularSeekBar;
  @BindView(R.id.llMoreHour) public TextView llMoreHour;
  @BindView(R.id.llMoreDay) public TextView llMoreDay;
  @BindView(R.id.tv_detail_weather_detail) public TextView tvDetailWeatherDetail;
  @BindView(R.id.rvChartDaily) public RecyclerView rvChartDaily;
  @BindView(R.id.line_chart_hourly) public LineChart mLineChart;
  @BindView(R.id.tvHumidity) public TextView tvHumidityHome;
  @BindView(R.id.tv_chance_of_rain) public TextView tvChanceOfRainHome;
  @BindView(R.id.tvPrecipitation) public TextView tvPrecipitationHome;
  /**
   * Shows the apparent temperature in the active unit.
   */
  @BindView(R.id.tvWillHome) public TextView tvWindchillHome;
  @BindView(R.id.tvSunrise) public TextView tvSunriseHome;
  @BindView(R.id.tvDewPoint) public TextView tvDewPointHome;
  @BindView(R.id.tvCloudCover) public TextView tvCloudCoverHome;
  @BindView(R.id.tv_uv_index) public TextView tvUVIndexHome;
  @BindView(R.id.tvPressure) public TextView tvPressureHome;
  @BindView(R.id.tvSunset) public TextView tvSunsetHome;
  @BindView(R.id.tv_moon_phases) public TextView tvMoonPhasesHome;
  @BindView(R.id.ivWeatherHome) public ImageView ivWeatherHome;
  @BindView(R.id.iv_moon_phases) public ImageView ivMoonPhasesHome;
  @BindView(R.id.tvWind) public TextView tvWind;

  /**
   * Created on the first detail tap and reused afterwards.
   */
  public WeatherDialogs detailHelper;
  /**
   * Empty placeholder until updateUi assigns the entity's current conditions.
   */
  public Currently currently = new Currently();
  public AdapterWeatherDaily dailyAdapter;
  public AdapterWeatherHourly hourlyAdapter;
  /**
   * Display offset in milliseconds, 0 until updateUi runs; it is passed to the adapters, the time
   * formatting and the detail screens.
   */
  public int utcOffset = 0;
  /**
   * Looked up per layout in onViewCreated and set to the condition icon at the end of updateUi.
   */
  public ImageView precipTypeIcon;
  /**
   * Container that showAdsPage fills with the native ad.
   */
  public ViewGroup adsContainer;
}
