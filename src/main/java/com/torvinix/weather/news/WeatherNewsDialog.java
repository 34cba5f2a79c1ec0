/*
 * Builds and shows a non-cancelable, title-less system-alert dialog that summarises the stored
 * weather for the first saved address. show inflates the layout, binds the views with ButterKnife
 * and builds the settings link text. It then configures the window, fills the views through
 * updateViews and only after that shows the dialog. If updateViews closes the dialog or anything
 * throws, nothing is shown and the dismiss listener is called with null. Each click handler that
 * closes the dialog calls dismissDialog, and the owner calls unbind afterwards to release the
 * views.
 */
package com.torvinix.weather.news;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.torvinix.weather.BaseApplication;
import com.torvinix.weather.MainActivity;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.Currently;
import com.torvinix.weather.models.weather.DataDay;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.service.LockScreen;
import com.torvinix.weather.v2.R;
import com.torvinix.weather.weather.customview.TextViewIos;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import unnamed.AddressKeyHelper;
import unnamed.AddressStore;
import unnamed.BackgroundResolver;
import com.blankj.utilcode.util.SizeUtils;
import unnamed.ErrorLogger;
import unnamed.HtmlBuilder;
import unnamed.TimeFormatter;
import unnamed.WeatherUtils;

public class WeatherNewsDialog {
    public Address address;
    public Context context;
    @BindView(R.id.container_weather_news)
    public CardView containerWeatherNews;
    public Currently currently;
    public Dialog dialog;
    @BindView(R.id.iv_background_weather_news)
    public ImageView ivBackgroundWeatherNews;
    @BindView(R.id.ivPrecipType)
    public ImageView ivSummary;
    @BindView(R.id.ll_ads_weather_news)
    public LinearLayout llAdsWeatherNews;
    @BindView(R.id.ll_content_news)
    public LinearLayout llContentNews;
    @BindView(R.id.ll_turn_off_feature)
    public LinearLayout llTurnOffFeature;
    @BindView(R.id.tv_address_name)
    public TextView tvAddressName;
    @BindView(R.id.tvDate)
    public TextView tvDate;
    @BindView(R.id.tvHour)
    public TextView tvHour;
    @BindView(R.id.tvHourType)
    public TextView tvHourType;
    @BindView(R.id.tv_link_app_settings)
    public TextView tvLinkToAppSettings;
    @BindView(R.id.tvMaxTemperature)
    public TextView tvMaxTemperature;
    @BindView(R.id.tvMinTemperature)
    public TextView tvMinTemperature;
    @BindView(R.id.tv_rain_probability)
    public TextView tvRainProbability;
    @BindView(R.id.tvSummary)
    public TextView tvSummary;
    @BindView(R.id.tvTemperature)
    public TextViewIos tvTemperature;
    @BindView(R.id.tvTypeTemperature)
    public TextView tvTypeTemperature;
    @BindView(R.id.tvWind)
    public TextView tvWind;
    public WeatherEntity weatherEntity;
    /**
     * clickCount only grows within one instance, so the second tap on the background opens the
     * app.
     */
    public int clickCount = 0;
    /**
     * Milliseconds to add to UTC for the shown date and hour. updateViews sets it first from the
     * entity's offset and then from a time zone.
     */
    public int utcOffset = 0;

    /**
     * Handle returned by ButterKnife.bind in show; it stays null until then.
     */
    public Unbinder unbinder;

    /**
     * Does nothing when the dialog is already gone; clearing the field makes isDialogShowing
     * report false afterwards, and keeps show from showing a dialog dismissed before it.
     */
    public final void dismissDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    public final void openMainApp() {
        stopLockScreenService();
        // The activity starts only when the app is not active. FLAG_ACTIVITY_NEW_TASK is required
        // when starting from a non-activity context such as the service, and CLEAR_TOP clears the
        // activities above an existing MainActivity.
        if (!BaseApplication.isAppActive()) {
            Intent intent = new Intent(this.context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
        }
    }

    public final void stopLockScreenService() {
        // The service is stopped only if it is running. A failure to stop is printed and ignored,
        // so the caller still goes on.
        if (WeatherUtils.isServiceRunning(this.context, LockScreen.class)) {
            try {
                this.context.stopService(new Intent(this.context, LockScreen.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @OnClick(R.id.iv_background_weather_news)
    public void onClickContainer() {
        // Example: the first tap makes clickCount 1 and does nothing; the second makes it 2, opens
        // the app and closes the dialog.
        this.clickCount++;
        if (this.clickCount >= 2) {
            openMainApp();
            dismissDialog();
        }
    }

    @OnClick(R.id.btn_got_it)
    public void onGotIt() {
        dismissDialog();
    }

    @OnClick(R.id.btn_more_details)
    public void onMoreDetails() {
        openMainApp();
        dismissDialog();
    }

    @OnClick(R.id.tv_link_app_settings)
    public void onOpenAppSettings() {
        // Unlike openMainApp, this dismisses before starting the activity, and the intent carries
        // an OPEN_APP_SETTINGS extra.
        stopLockScreenService();
        dismissDialog();
        if (!BaseApplication.isAppActive()) {
            Intent intent = new Intent(this.context, MainActivity.class);
            intent.putExtra("OPEN_APP_SETTINGS", "OPEN_APP_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
        }
    }

    public final void resizeLayouts() {
        // The content area is 285dp tall when the turn-off row is enabled and 255dp without it;
        // the 30dp difference matches that row, which show toggles with the same flag. dp2px
        // scales by the display density, so 255dp at density 2.0 gives 510px. The casts require
        // both views to have RelativeLayout parents.
        int contentHeightDp;
        if (AddressStore.isTurnOffFeatureEnabled()) {
            contentHeightDp = 285;
        } else {
            contentHeightDp = 255;
        }
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) llContentNews.getLayoutParams();
        contentParams.height = SizeUtils.dp2px(contentHeightDp);
        llContentNews.setLayoutParams(contentParams);
        RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams) containerWeatherNews.getLayoutParams();
        cardParams.width = SizeUtils.dp2px(326.0f);
        containerWeatherNews.setLayoutParams(cardParams);
    }

    public void updateViews() {
        // The card stays hidden until the cached data has been read; an empty address list or a
        // read that throws leaves it hidden.
        containerWeatherNews.setVisibility(View.GONE);
        resizeLayouts();
        List<Address> addressList = AddressKeyHelper.getSavedAddresses(this.context);
        if (addressList == null || addressList.isEmpty()) {
            dismissDialog();
            return;
        }
        this.address = addressList.get(0);
        // Outside the try below: a missing cached entity, daily data or first day throws to the
        // caller. From show it is logged, the dialog never appears and the listener is told.
        this.weatherEntity = AddressKeyHelper.getInstance().getWeather(this.context, AddressKeyHelper.getAddressKey(this.address));
        this.currently = this.weatherEntity.getCurrently();
        DataDay dataDay = this.weatherEntity.getDaily().getData().get(0);
        containerWeatherNews.setVisibility(View.VISIBLE);
        // Example: an offset of "5.5" gives 5.5 × 3,600,000 = 19,800,000 ms. An unparseable string
        // keeps the previous value, which is 0 on first use.
        try {
            // Offset is given in hours; convert it to milliseconds
            this.utcOffset = (int) (Float.parseFloat(this.weatherEntity.getOffset()) * 60.0f * 60.0f * 1000.0f);
        } catch (NumberFormatException e) {
        }
        try {
            // The parsed offset is then overridden wherever it differs. For the device's current
            // location the default zone is used, otherwise the entity's timezone, with DST savings
            // added when that zone is in daylight time now. Example: a UTC+1 zone in summer gives
            // 3,600,000 + 3,600,000 = 7,200,000 ms.
            if (this.address.isCurrentAddress) {
                int rawOffset = TimeZone.getDefault().getRawOffset();
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    rawOffset += TimeZone.getDefault().getDSTSavings();
                }
                if (this.utcOffset != rawOffset) {
                    this.utcOffset = rawOffset;
                }
            } else {
                TimeZone timeZone = TimeZone.getTimeZone(this.weatherEntity.getTimezone());
                int rawOffset = timeZone.getRawOffset();
                if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                    rawOffset += timeZone.getDSTSavings();
                }
                if (this.utcOffset != rawOffset) {
                    this.utcOffset = rawOffset;
                }
            }
            // The icon follows the condition code, except that a summary containing "Humid" forces
            // the humidity icon.
            int iconMaxByCondition = WeatherUtils.getIconMaxByCondition(this.currently.getIcon());
            if (this.currently.getSummary().contains("Humid")) {
                iconMaxByCondition = R.drawable.humidity;
            }
            ivBackgroundWeatherNews.setImageResource(BackgroundResolver.getBackgroundRes(this.currently.getIcon()));
            ivSummary.setImageResource(iconMaxByCondition);
            tvDate.setText(TimeFormatter.formatDate(this.context, this.utcOffset));
            tvHour.setText(TimeFormatter.formatTime(this.utcOffset, "HH:mm"));
            // The hour type stays blank in 24-hour mode. In 12-hour mode the hour is rewritten
            // with the hh:mm pattern, and tvHourType gets the a pattern.
            tvHourType.setText("");
            if (WeatherUtils.is12HourFormatEnabled(this.context)) {
                tvHour.setText(TimeFormatter.formatTime(this.utcOffset, "hh:mm"));
                tvHourType.setText(TimeFormatter.formatTime(this.utcOffset, "a"));
            }
            tvSummary.setText(WeatherUtils.getLocalizedSummary(this.currently.getSummary(), this.context));
            tvAddressName.setText(this.address.getFormatted_address());
            // Stored temperatures are treated as Fahrenheit: Fahrenheit mode shows them rounded as
            // they are, and the other mode converts them to Celsius first. Only the current
            // temperature goes through formatTwoDigits. Example: 68.4 shows as 68 in Fahrenheit
            // mode.
            if (WeatherUtils.isFahrenheit()) {
                tvTemperature.setText("" + Math.round(this.currently.getTemperature()));
                tvMinTemperature.setText("" + Math.round(dataDay.getTemperatureMin()));
                tvMaxTemperature.setText("" + Math.round(dataDay.getTemperatureMax()));
                tvTypeTemperature.setText("F");
            } else {
                tvTemperature.setText(WeatherUtils.formatTwoDigits(Math.round(WeatherUtils.fahrenheitToCelsius(this.currently.getTemperature()))));
                tvMinTemperature.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin())));
                tvMaxTemperature.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax())));
                tvTypeTemperature.setText("C");
            }
            tvWind.setText(WeatherUtils.formatWindSpeed(this.context, this.currently.getWindSpeed()) + ", " + WeatherUtils.getWindDirection(this.currently.getWindBearing(), this.context));
            // Builds text such as "(label) 30%". The probability is a fraction string, so "0.3" ×
            // 100 gives 30, and the int cast truncates any decimals. A null probability is taken
            // as "0", and an unparseable one is shown as 0.
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            sb.append(WeatherUtils.getPrecipitationLabel(this.context, this.currently.getPrecipType()));
            sb.append(")");
            try {
                sb.append(" ");
                sb.append((int) (Float.parseFloat(this.currently.getPrecipProbability() == null ? "0" : this.currently.getPrecipProbability()) * 100.0f));
            } catch (NumberFormatException e) {
                sb.append(" ");
                sb.append("0");
            }
            sb.append("%");
            tvRainProbability.setText(sb.toString().trim());
        } catch (Exception e) {
            // A failure while filling the views closes the dialog, so show finds a null dialog and
            // reports a dismissal instead of showing half-filled views.
            dismissDialog();
            e.printStackTrace();
        }
    }

    public boolean isDialogShowing() {
        // This is false both before show creates the dialog and after dismissDialog clears it.
        Dialog current = this.dialog;
        return current != null && current.isShowing();
    }

    /**
     * Views are bound and filled before dialog.show, and the dialog is shown and the shown and
     * schedule markers updated only if nothing threw on the way and updateViews kept the dialog.
     */
    public void show(Context context, DialogInterface.OnDismissListener onDismissListener) {
        try {
            this.context = context;
            // With a null parent, the root layout params from the XML are not applied to
            // contentView.
            View contentView = LayoutInflater.from(context).inflate(R.layout.view_weather_news, null);
            this.unbinder = ButterKnife.bind(this, contentView);
            // The link text is the description in white, a space and a newLine call, then the
            // settings label in #42A8D0.
            HtmlBuilder htmlBuilder = new HtmlBuilder();
            HtmlBuilder.Font descriptionFont = htmlBuilder.openFont();
            descriptionFont.color(Color.WHITE);
            descriptionFont.text(context.getString(R.string.lbl_turn_off_feature_description));
            descriptionFont.close().append(" ");
            htmlBuilder.newLine();
            HtmlBuilder.Font settingsFont = htmlBuilder.openFont();
            settingsFont.color(Color.parseColor("#42A8D0"));
            settingsFont.text(context.getString(R.string.abc_settings));
            settingsFont.close();
            // The one-argument fromHtml is deprecated from API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.tvLinkToAppSettings.setText(Html.fromHtml(htmlBuilder.toString(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                this.tvLinkToAppSettings.setText(Html.fromHtml(htmlBuilder.toString()));
            }
            this.dialog = new Dialog(this.context);
            // No title, and the window background is made fully transparent.
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // With setCancelable(false), back presses and outside touches do not close it; the
            // click handlers here do.
            this.dialog.setCancelable(false);
            this.dialog.setContentView(contentView);
            // TYPE_SYSTEM_ALERT lets a service, which has no activity window, show the dialog; it
            // requires the SYSTEM_ALERT_WINDOW permission.
            this.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            // Attaching the owner's listener here means any later dismissal of the shown dialog
            // reaches it through Dialog itself.
            this.dialog.setOnDismissListener(onDismissListener);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // Copying the current attributes first means only width, height and gravity change.
            layoutParams.copyFrom(this.dialog.getWindow().getAttributes());
            // Full width, content height, centred.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            this.dialog.getWindow().setAttributes(layoutParams);
            updateViews();
            // updateViews dismissed it: nothing is shown; the listener hears of it as of a dismissal.
            if (this.dialog == null) {
                onDismissListener.onDismiss(null);
                return;
            }
            this.dialog.show();
            // The turn-off row uses the same flag that chose the content height in resizeLayouts.
            if (AddressStore.isTurnOffFeatureEnabled()) {
                this.llTurnOffFeature.setVisibility(View.VISIBLE);
            } else {
                this.llTurnOffFeature.setVisibility(View.GONE);
            }
            AddressStore.markWeatherNewsShown();
            AddressStore.updateWeatherNewsSchedule();
        } catch (Exception e) {
            ErrorLogger.log(e);
            // Nothing was shown: the listener hears of it as of a dismissal.
            if (!isDialogShowing()) {
                onDismissListener.onDismiss(null);
            }
        }
    }

    public void unbind() {
        // This does nothing before show, while unbinder is null. A second call reaches the
        // binding's unbind again, which throws once the bindings are cleared.
        Unbinder current = this.unbinder;
        if (current != null) {
            current.unbind();
        }
    }
}
