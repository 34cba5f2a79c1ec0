/*
 * Binds the drawer fragment's fields to views found by id in the inflated layout, and sends clicks
 * on eleven rows to the fragment's onClick through debouncing listeners that drop rapid repeat
 * taps. The constructor does all the binding. unbind undoes it once, clearing the fragment's
 * fields and removing every click listener it set.
 */
package com.torvinix.weather.fragments;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;

import com.torvinix.weather.v2.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value means the bindings are already
   * gone.
   */
  public NavigationDrawerFragment target;

  /**
   * Each click view is kept in its own field only so that unbind can remove its listener.
   */
  public View viewGetFullVersion;

  public View viewLanguagesSettings;

  public View viewHome;

  public View viewUnitSettings;

  public View viewWeatherWidgets;

  public View viewLocation;

  public View viewMoreApp;

  public View viewRate;

  public View viewShare;

  public View viewWeatherRadar;

  public View viewReportProblem;

  /**
   * Each lookup throws if the id is missing from the layout, and the description string names the
   * field or method in the error. The typed lookups also cast, and fail on a view of the wrong
   * class.
   */
  public NavigationDrawerFragment_ViewBinding(final NavigationDrawerFragment target, View source) {
    this.target = target;

    View view;
    // One view fills both the rlGetFullVersion field and the onClick target, hence the combined
    // description.
    view = Utils.findRequiredView(source, R.id.ll_get_full_version, "field 'rlGetFullVersion' and method 'onClick'");
    target.rlGetFullVersion = view;
    viewGetFullVersion = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous click has been
    // handled, then calls doClick, which forwards the view to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // These views are bound as fields only and get no click listener here; the fragment attaches
    // their change listeners itself in initViews.
    target.tgDailyNotification = Utils.findRequiredViewAsType(source, R.id.tg_alarm, "field 'tgDailyNotification'", ToggleButton.class);
    target.tgDailyWeatherNews = Utils.findRequiredViewAsType(source, R.id.tg_daily_weather_news, "field 'tgDailyWeatherNews'", ToggleButton.class);
    target.tgLockScreen = Utils.findRequiredViewAsType(source, R.id.tg_lock_screen, "field 'tgLockScreen'", ToggleButton.class);
    target.tgOngoingNotification = Utils.findRequiredViewAsType(source, R.id.tg_notifi_ongoing, "field 'tgOngoingNotification'", ToggleButton.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_languages_settings, "method 'onClick'");
    viewLanguagesSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.llHome, "method 'onClick'");
    viewHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_unit_settings, "method 'onClick'");
    viewUnitSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_weather_widgets, "method 'onClick'");
    viewWeatherWidgets = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.llLocation, "method 'onClick'");
    viewLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.llMoreApp, "method 'onClick'");
    viewMoreApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.llRate, "method 'onClick'");
    viewRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.llShare, "method 'onClick'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.llWeatherRadar, "method 'onClick'");
    viewWeatherRadar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_report_problem, "method 'onClick'");
    viewReportProblem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  /**
   * Throws on a second call. Fields are nulled before listeners are removed, and each click view
   * is nulled after its listener is cleared, so the views hold no reference back to the fragment.
   */
  @Override
  public void unbind() {
    NavigationDrawerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlGetFullVersion = null;
    target.tgDailyNotification = null;
    target.tgDailyWeatherNews = null;
    target.tgLockScreen = null;
    target.tgOngoingNotification = null;
    target.tvVersion = null;

    viewGetFullVersion.setOnClickListener(null);
    viewGetFullVersion = null;
    viewLanguagesSettings.setOnClickListener(null);
    viewLanguagesSettings = null;
    viewHome.setOnClickListener(null);
    viewHome = null;
    viewUnitSettings.setOnClickListener(null);
    viewUnitSettings = null;
    viewWeatherWidgets.setOnClickListener(null);
    viewWeatherWidgets = null;
    viewLocation.setOnClickListener(null);
    viewLocation = null;
    viewMoreApp.setOnClickListener(null);
    viewMoreApp = null;
    viewRate.setOnClickListener(null);
    viewRate = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewWeatherRadar.setOnClickListener(null);
    viewWeatherRadar = null;
    viewReportProblem.setOnClickListener(null);
    viewReportProblem = null;
  }
}
