/*
 * Builds and shows three untitled, full-width weather dialogs. One covers current conditions, one
 * gives extra details of the current reading plus the first day's sun and moon times, and one
 * shows a single daily or hourly forecast entry. Each show method inflates its own layout on first
 * use, keeps the view and its widgets in public fields, and reuses them on later calls, detaching
 * the view from its old parent before it becomes a new dialog's content. Raw values are treated as
 * Fahrenheit, miles, inches and hectopascals and are converted through WeatherUtils according to
 * unit preferences read on each call. Every method fills its widgets first, then creates the
 * Dialog, shows it and widens its window.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvinix.weather.models.Precipitation;
import com.torvinix.weather.models.Pressure;
import com.torvinix.weather.models.WindSpeed;
import com.torvinix.weather.models.weather.Currently;
import com.torvinix.weather.models.weather.DataDay;
import com.torvinix.weather.models.weather.DataHour;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.R;

import java.text.DecimalFormat;

/**
 * Its only state is the three cached layouts and their widgets, so a new instance inflates each
 * layout again on its first use.
 */
public class WeatherDialogs {

    /**
     * Widgets of the current-conditions dialog. All are null until the first showCurrently call
     * inflates the layout and fills them together, and later calls on this instance reuse them.
     */
    public View currentlyView;
    public TextView currentlyDate;
    public TextView currentlyHour;
    public TextView currentlyTemperature;
    public TextView currentlySummary;
    public TextView currentlyMaxTemperature;
    public TextView currentlyMinTemperature;
    public TextView currentlyTypeTemperature;
    public TextView currentlyRainProbability;
    public TextView currentlyWind;
    public ImageView currentlySummaryIcon;


    /**
     * Widgets of the detail dialog, set together by the first showDetail call and reused
     * afterwards. Each text keeps the value from the last call until it is overwritten.
     */
    public View detailView;
    public TextView detailHumidity, detailRainChance;
    public TextView detailPrecipitation;
    public TextView detailApparentTemperature;
    public TextView detailSunrise;
    public TextView detailDewPoint;
    public TextView detailCloudCover;
    public TextView detailUvIndex;
    public TextView detailPressure;
    public TextView detailSunset;
    public TextView detailMoonPhase;
    public ImageView detailWeatherIcon;
    public ImageView detailMoonPhaseIcon;

    /**
     * Widgets of the forecast-item dialog, set together by the first showItem call. The daily and
     * hourly branches write into the same widgets and toggle which ones are visible, so each
     * branch must reset every visibility it relies on.
     */
    public View itemView;
    public TextView itemSummary;
    public TextView itemTime;
    public TextView itemHumidity, itemRainChance;
    public TextView itemPrecipitation;
    public TextView itemWindDirection, itemWindSpeed;
    public TextView itemApparentTemperature;
    public TextView itemDewPoint;
    public TextView itemCloudCover;
    public TextView itemPressure;
    public ImageView itemWeatherIcon;
    public TextView itemTemperature;
    public TextView itemMinTemperature;
    public TextView itemMaxTemperature;
    public TextView itemTypeTemperature;
    public LinearLayout itemTemperatureLayout;
    public LinearLayout itemMinMaxLayout;
    public TextView itemDate;
    public TextView itemDay;
    public TextView itemUvIndex;
    public TextView itemOzone;
    public TextView itemMoonPhase;

    /**
     * Fills the current-conditions dialog from currently, takes the day's minimum and maximum from
     * dataDay, and shows it. offset is passed to TimeFormatter for both the date and the hour. Any
     * exception from the data, such as a null summary or a null dataDay, is caught and printed,
     * and no dialog appears if it happens before show.
     */
    public void showCurrently(Context context, Currently currently, int offset, DataDay dataDay) {
        // setup UI
        if (currentlyView == null) {
            // Inflated with a null root, so the view has no parent until a dialog adopts it. The
            // findViewById lookups run only here, once per instance.
            currentlyView = LayoutInflater.from(context).inflate(R.layout.dialog_detail_currently, null);
            currentlyDate = currentlyView.findViewById(R.id.tvDate);
            currentlyHour = currentlyView.findViewById(R.id.tvHour);
            currentlyTemperature = currentlyView.findViewById(R.id.tvTemperature);
            currentlyTypeTemperature = currentlyView.findViewById(R.id.tvTypeTemperature);
            currentlyMaxTemperature = currentlyView.findViewById(R.id.tvMaxTemperature);
            currentlyMinTemperature = currentlyView.findViewById(R.id.tvMinTemperature);
            currentlyRainProbability = currentlyView.findViewById(R.id.tv_rain_probability);
            currentlyWind = currentlyView.findViewById(R.id.tvWind);
            currentlySummary = currentlyView.findViewById(R.id.tvSummary);
            currentlySummaryIcon = currentlyView.findViewById(R.id.iv_summary);
        }
        // A view can have only one parent, and the cached view may still sit inside a previous
        // dialog's content container. Removing it from that parent first frees it, because
        // setContentView would throw IllegalStateException on a view that is still attached. The
        // try spans every step up to sizing the window, so a failure at any step skips the rest.
        try {
            // reset currentlyView
            if (currentlyView.getParent() != null) {
                ((ViewGroup) currentlyView.getParent()).removeAllViews();
            }
            // icon
            int maxIcon = WeatherUtils.getIconMaxByCondition(currently.getIcon());
            // If the summary contains the case-sensitive text "Humid", the humidity drawable
            // replaces the condition icon. In every other case the icon from getIconMaxByCondition
            // is used.
            String summary = currently.getSummary();
            if (summary.contains("Humid")) {
                currentlySummaryIcon.setImageResource(R.drawable.humidity);
            } else {
                currentlySummaryIcon.setImageResource(maxIcon);
            }
            // set data
            // date time
            currentlyDate.setText(TimeFormatter.formatTime(currently.getTime() * 1000L, offset, "EEE.MM/dd/yyyy"));
            // getTime is scaled by 1000L to milliseconds in long arithmetic. The date line above
            // uses the pattern "EEE.MM/dd/yyyy", and this line always uses a 24-hour "HH:mm"
            // clock.
            currentlyHour.setText(TimeFormatter.formatTime(currently.getTime() * 1000L, offset, "HH:mm"));
            currentlySummary.setText(WeatherUtils.getLocalizedSummary(currently.getSummary(), context));

            // temperature
            if (WeatherUtils.isFahrenheit()) {
                // In Fahrenheit mode raw values are shown only rounded, which shows the source
                // data is in Fahrenheit. Math.round of a double yields a long, so 71.6 shows as
                // "72".
                currentlyTemperature.setText("" + Math.round(currently.getTemperature()));
                currentlyMinTemperature.setText(Math.round(dataDay.getTemperatureMin()) + "");
                currentlyMaxTemperature.setText(Math.round(dataDay.getTemperatureMax()) + "");
                currentlyTypeTemperature.setText("F");
            } else {
                // In Celsius mode a rounded temperature from 1 to 9 gets a leading zero. For
                // example, 41.2°F converts to about 5.1°C, rounds to 5 and shows "05". Zero,
                // negative values and values of 10 or more are not padded, and the daily min and
                // max are never padded.
                if (((Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0 & Math
                        .round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10) == true)) {
                    currentlyTemperature.setText("0"
                            + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    currentlyTemperature.setText(""
                            + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                }
                currentlyMinTemperature.setText(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin())) + "");
                currentlyMaxTemperature.setText(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax())) + "");
                currentlyTypeTemperature.setText("C");
            }

            // set rain probability
            StringBuilder builderRain = new StringBuilder();
            // Builds text of the form "(<type label>) N%", with the label chosen from the
            // precipitation type. A probability of "0.45" gives "(<type label>) 45%".
            builderRain.append("(");
            builderRain.append(WeatherUtils.getPrecipitationLabel(context, currently.getPrecipType()));
            builderRain.append(")");

            try {
                // The probability arrives as a string, and null counts as "0". The int cast
                // truncates, so "0.456" gives 45 and "0.999" gives 99. An unparseable string falls
                // into the catch and shows 0.
                String precipProbability = currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability();
                builderRain.append(" ").append((int) (Float.parseFloat(precipProbability) * 100));
            } catch (NumberFormatException err) {
                builderRain.append(" 0");
            }
            builderRain.append("%");

            currentlyRainProbability.setText(builderRain.toString().trim());

            // wind
            StringBuilder windText = new StringBuilder();

            // wind speed
            if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Kmh.toString())) {
                // Each branch rereads the WIND_SPEED_UNIT preference with Kmh as its default, so
                // an unset preference shows kilometres. A stored value that matches none of the
                // four named units falls to the final branch, which shows the raw speed with the
                // miles label.
                windText.append(Math.round(WeatherUtils.milesToKm(currently.getWindSpeed())))
                        .append(" ").append(context.getString(R.string.distance_km));
            } else if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Ms.toString())) {
                windText.append(Math.round(WeatherUtils.mphToMs(currently.getWindSpeed())))
                        .append(" ").append(context.getString(R.string.distance_ms));
            } else if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Knot.toString())) {
                windText.append(Math.round(WeatherUtils.kmhToKnots(currently.getWindSpeed())))
                        .append(" ").append(context.getString(R.string.distance_knot));
            } else if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Fts.toString())) {
                windText.append(Math.round(WeatherUtils.mphToFtPerSec(currently.getWindSpeed())))
                        .append(" ").append(context.getString(R.string.distance_fts));
            } else {
                windText.append(Math.round(currently.getWindSpeed()))
                        .append(" ").append(context.getString(R.string.distance_mi));
            }

            // setText writes the direction derived from the bearing, then append adds a space and
            // the speed, giving text like "<direction> 12 <unit>".
            currentlyWind.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), context));
            currentlyWind.append(" " + windText);

            // show
            Dialog dialog = new Dialog(context);
            // Android requires the no-title feature to be requested before content is set,
            // otherwise it throws AndroidRuntimeException.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentlyView);
            dialog.show();

            // Copies the window's current attributes so that only width, height and gravity
            // change. MATCH_PARENT stretches the dialog to the screen width, while the height
            // follows the content.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
            // Errors are only printed as a stack trace, so the caller gets no signal that the
            // dialog was not shown.
            e.printStackTrace();
        }

    }

    /**
     * Shows the humidity, cloud cover, dew point, feels-like temperature, precipitation, pressure,
     * UV index and rain chance of currentlyWeather. It also shows the sunrise, sunset and moon
     * phase of the first daily entry in weatherEntity. Failures, including an empty daily list or
     * a non-numeric moon phase, go to ErrorLogger, and no dialog appears if they happen before
     * show.
     */
    public void showDetail(Context context, WeatherEntity weatherEntity, Currently currentlyWeather, int offset) {
        // Uses the same lazy setup as the current-conditions dialog: inflate once, look up the
        // widgets once, reuse them afterwards.
        if (detailView == null) {
            detailView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail, null);
            detailHumidity = detailView.findViewById(R.id.tvHumidity);
            detailRainChance = detailView.findViewById(R.id.tv_chance_of_rain);
            detailPrecipitation = detailView.findViewById(R.id.tvPrecipitation);
            detailApparentTemperature = detailView.findViewById(R.id.tvWillHome);
            detailSunrise = detailView.findViewById(R.id.tvSunrise);
            detailDewPoint = detailView.findViewById(R.id.tvDewPoint);
            detailCloudCover = detailView.findViewById(R.id.tvCloudCover);
            detailUvIndex = detailView.findViewById(R.id.tv_uv_index);
            detailPressure = detailView.findViewById(R.id.tvPressure);
            detailSunset = detailView.findViewById(R.id.tvSunset);
            detailMoonPhase = detailView.findViewById(R.id.tv_moon_phases);
            detailWeatherIcon = detailView.findViewById(R.id.ivWeatherHome);
            detailMoonPhaseIcon = detailView.findViewById(R.id.iv_moon_phases);
        }
        // Detaching the cached view from its old parent comes first, because setContentView throws
        // on a view that still has a parent.
        try {
            // reset detailView
            if (detailView.getParent() != null) {
                ((ViewGroup) detailView.getParent()).removeAllViews();
            }
            // icon
            int maxIcon = WeatherUtils.getIconMaxByCondition(currentlyWeather.getIcon());
            // Applies the same "Humid" icon override as the current-conditions dialog.
            String summary = currentlyWeather.getSummary();
            if (summary.contains("Humid")) {
                detailWeatherIcon.setImageResource(R.drawable.humidity);
            } else {
                detailWeatherIcon.setImageResource(maxIcon);
            }
            // set data
            detailHumidity.setText(Math.round(currentlyWeather.getHumidity() * 100.0) + "%");
            // Humidity and cloud cover are fractions scaled to whole percent. For example, 0.734
            // becomes 73.4, rounds to 73 and shows "73%".
            detailCloudCover.setText(Math.round(currentlyWeather.getCloudCover() * 100.0) + "%");
            // Dew point and feels-like temperature follow the same Fahrenheit-source rule, but
            // without leading-zero padding and without a unit letter.
            if (WeatherUtils.isFahrenheit()) {
                detailDewPoint.setText(String.valueOf(Math.round(currentlyWeather.getDewPoint())));
                detailApparentTemperature.setText(String.valueOf(Math.round(currentlyWeather.getApparentTemperature())));
            } else {
                detailDewPoint.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currentlyWeather.getDewPoint()))));
                detailApparentTemperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currentlyWeather.getApparentTemperature()))));
            }
            // Prints up to six decimals and drops trailing zeros. So 0.25 prints "0.25", 0 prints
            // "0", and 0.0000004 rounds to "0".
            DecimalFormat df = new DecimalFormat("#0.######");
            // An unset PRECIPITATION_UNIT defaults to mm. Any other stored value shows the raw
            // intensity in inches.
            if (Preferences.getInstance().getString("PRECIPITATION_UNIT", Precipitation.mm.toString())
                    .equals(Precipitation.mm.toString())) {
                detailPrecipitation.setText(df.format(WeatherUtils.inchesToMm(currentlyWeather.getPrecipIntensity()))
                        + " " + context.getString(R.string.unit_mm));
            } else {
                detailPrecipitation.setText(df.format(currentlyWeather.getPrecipIntensity())
                        + " " + context.getString(R.string.unit_in));
            }

            // The default unit is mbar. The mbar and hPa branches both print the raw rounded value
            // and differ only in the label, and any unrecognised stored value also lands in the
            // mbar branch. The inHg value is rounded to a whole number too, so a value converting
            // to 29.9 prints "30".
            if (Preferences.getInstance().getString("PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.mmHg.toString())) {
                detailPressure.setText(Math.round(WeatherUtils.hpaToMmHg(currentlyWeather.getPressure()))
                        + " " + context.getString(R.string.unit_mmHg));
            } else if (Preferences.getInstance().getString("PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.inHg.toString())) {
                detailPressure.setText(Math.round(WeatherUtils.hpaToInHg(currentlyWeather.getPressure()))
                        + " " + context.getString(R.string.unit_inHg));
            } else if (Preferences.getInstance().getString("PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.hPa.toString())) {
                detailPressure.setText(Math.round(currentlyWeather.getPressure())
                        + " " + context.getString(R.string.unit_hPa));
            } else {
                detailPressure.setText(Math.round(currentlyWeather.getPressure())
                        + " " + context.getString(R.string.unit_mbar));
            }

            // The UV value is printed exactly as getUvIndex returns it, followed by its label in
            // parentheses.
            detailUvIndex.setText(currentlyWeather.getUvIndex() + " ("
                    + WeatherUtils.getUvIndexLabel(context, currentlyWeather.getUvIndex()) + ")");

            // Builds the same rain text as the current-conditions dialog, with null and
            // unparseable probabilities both shown as zero.
            StringBuilder builderRain = new StringBuilder();
            builderRain.append("(");
            builderRain.append(WeatherUtils.getPrecipitationLabel(context, currentlyWeather.getPrecipType()));
            builderRain.append(")");

            try {
                String precipProbability = currentlyWeather.getPrecipProbability() == null ? "0" : currentlyWeather.getPrecipProbability();
                builderRain.append(" ").append((int) (Float.parseFloat(precipProbability) * 100));
            } catch (NumberFormatException err) {
                builderRain.append(" 0");
            }
            builderRain.append("%");
            detailRainChance.setText(builderRain.toString().trim());

            // Here the clock format follows is12HourFormatEnabled. "hh:mm a" gives a zero-padded
            // 12-hour time with a day-half marker, while "HH:mm" gives a 24-hour time such as
            // "06:12".
            if (WeatherUtils.is12HourFormatEnabled(context)) {
                // Only the first entry of the daily list is read, so get(0) throws when the list
                // is empty and the catch below handles it.
                detailSunrise.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, offset, "hh:mm a"));
                detailSunset.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, offset, "hh:mm a"));
            } else {
                detailSunrise.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, offset, "HH:mm"));
                detailSunset.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, offset, "HH:mm"));
            }
            // The moon phase is stored as a string and parsed twice, once for the name and once
            // for the icon. A non-numeric value throws NumberFormatException before the dialog is
            // built.
            detailMoonPhase.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), context));
            detailMoonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(

                    weatherEntity.getDaily().getData().get(0).getMoonPhase()
            )));

            // show
            Dialog dialog = new Dialog(context);
            // Dialog setup follows the same order as in showCurrently: no title, the cached view
            // as content, show, then widen.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(detailView);
            dialog.show();

            // Attributes are applied on every call because each call creates a new Dialog with its
            // own window.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
            // Failures here go to ErrorLogger rather than to a printed stack trace.
            ErrorLogger.log(e);
        }

    }

    /**
     * Shows one forecast entry. dataDay wins when it is non-null, otherwise dataHour is used. With
     * both null only the fallback icon is set, and every text keeps what the previous call wrote.
     * timeZone is used only for the daily weekday name, and moonPhases only for the hourly moon
     * text. There is no try block, so any exception, for example from parsing a moon phase or from
     * a null summary, reaches the caller and no dialog is shown.
     */
    public void showItem(Context context, DataDay dataDay, DataHour dataHour, int offset, String timeZone, String moonPhases) {
        // Inflated once per instance, after which the daily and hourly branches share these
        // widgets.
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail_item, null);
            itemSummary = itemView.findViewById(R.id.tv_summary_item);
            itemTime = itemView.findViewById(R.id.tvTimeHour);
            itemDate = itemView.findViewById(R.id.tvDateHourly);
            itemHumidity = itemView.findViewById(R.id.tvHumidity);
            itemRainChance = itemView.findViewById(R.id.tv_chance_of_rain);
            itemPrecipitation = itemView.findViewById(R.id.tvPrecipitation);
            itemWindSpeed = itemView.findViewById(R.id.tvWidSpeed);
            itemApparentTemperature = itemView.findViewById(R.id.tvWillChill);
            itemDewPoint = itemView.findViewById(R.id.tvDewPoint);
            itemCloudCover = itemView.findViewById(R.id.tvCloudCover);
            itemPressure = itemView.findViewById(R.id.tvPressure);
            itemWeatherIcon = itemView.findViewById(R.id.ivWeather);
            itemTemperature = itemView.findViewById(R.id.tvTemperature);
            itemMinTemperature = itemView.findViewById(R.id.tvMinTemperature);
            itemMaxTemperature = itemView.findViewById(R.id.tvMaxTemperature);
            itemWindDirection = itemView.findViewById(R.id.tvWindDrect);
            itemDay = itemView.findViewById(R.id.tvDay);
            itemTypeTemperature = itemView.findViewById(R.id.tvTypeTemperature);
            itemTemperatureLayout = itemView.findViewById(R.id.llTemperature);
            itemMinMaxLayout = itemView.findViewById(R.id.llMinMaxTemperature);
            itemOzone = itemView.findViewById(R.id.tv_ozone);
            itemUvIndex = itemView.findViewById(R.id.tv_uv_index);
            itemMoonPhase = itemView.findViewById(R.id.tv_moon_phases);
        }

        // Prints up to five decimals, one fewer than the detail dialog, so 0.123456 prints
        // "0.12346".
        DecimalFormat df = new DecimalFormat("#0.#####");
        // Assigned on every path through the branches below, so the icon is always set after them.
        int maxIcon;
        // For a daily entry the min/max layout replaces the single temperature, and itemDay is
        // made visible but its text is cleared further down.
        if (dataDay != null) {
            // use DataDay
            itemDay.setVisibility(View.VISIBLE);
            itemTemperatureLayout.setVisibility(View.GONE);
            itemMinMaxLayout.setVisibility(View.VISIBLE);

            // Feels-like shows the day's maximum apparent temperature. This branch does not write
            // itemTypeTemperature, so it keeps whatever letter an earlier hourly call set.
            if (WeatherUtils.isFahrenheit()) {
                itemApparentTemperature.setText(String.valueOf(Math.round(dataDay.getApparentTemperatureMax())));
                itemDewPoint.setText(String.valueOf(Math.round(dataDay.getDewPoint())));
                itemMaxTemperature.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
                itemMinTemperature.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
            } else {
                itemApparentTemperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getApparentTemperatureMax()))));
                itemDewPoint.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getDewPoint()))));
                itemMaxTemperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax()))));
                itemMinTemperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin()))));
            }

            // Uses the same precipitation unit rule and default as the detail dialog, but with the
            // five-decimal format.
            if (Preferences.getInstance().getString("PRECIPITATION_UNIT", Precipitation.mm.toString())
                    .equals(Precipitation.mm.toString())) {
                itemPrecipitation.setText(df.format(WeatherUtils.inchesToMm(dataDay.getPrecipIntensity()))
                        + " " + context.getString(R.string.unit_mm));
            } else {
                itemPrecipitation.setText(df.format(dataDay.getPrecipIntensity())
                        + " " + context.getString(R.string.unit_in));
            }

            // Uses the same pressure unit chain as the detail dialog, fed from the daily pressure.
            if (Preferences.getInstance().getString("PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.mmHg.toString())) {
                itemPressure.setText(Math.round(WeatherUtils.hpaToMmHg(dataDay.getPressure()))
                        + " " + context.getString(R.string.unit_mmHg));
            } else if (Preferences.getInstance().getString("PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.inHg.toString())) {
                itemPressure.setText(Math.round(WeatherUtils.hpaToInHg(dataDay.getPressure()))
                        + " " + context.getString(R.string.unit_inHg));
            } else if (Preferences.getInstance().getString("PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.hPa.toString())) {
                itemPressure.setText(Math.round(dataDay.getPressure())
                        + " " + context.getString(R.string.unit_hPa));
            } else {
                itemPressure.setText(Math.round(dataDay.getPressure())
                        + " " + context.getString(R.string.unit_mbar));
            }

            // Uses the same wind unit chain and fallback as the current-conditions dialog. Here
            // speed and direction go into separate widgets.
            if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Kmh.toString())) {
                itemWindSpeed.setText(Math.round(WeatherUtils.milesToKm(dataDay.getWindSpeed()))
                        + " " + context.getString(R.string.distance_km));
            } else if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Ms.toString())) {
                itemWindSpeed.setText(Math.round(WeatherUtils.mphToMs(dataDay.getWindSpeed()))
                        + " " + context.getString(R.string.distance_ms));
            } else if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Knot.toString())) {
                itemWindSpeed.setText(Math.round(WeatherUtils.kmhToKnots(dataDay.getWindSpeed()))
                        + " " + context.getString(R.string.distance_knot));
            } else if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Fts.toString())) {
                itemWindSpeed.setText(Math.round(WeatherUtils.mphToFtPerSec(dataDay.getWindSpeed()))
                        + " " + context.getString(R.string.distance_fts));
            } else {
                itemWindSpeed.setText(Math.round(dataDay.getWindSpeed())
                        + " " + context.getString(R.string.distance_mi));
            }

            // The number is truncated by an int cast, so 5.7 prints 5, while the label is chosen
            // from the unrounded 5.7.
            int uvIndexValue = (int) dataDay.getUvIndex();
            String uvIndexLabel = WeatherUtils.getUvIndexLabel(context, dataDay.getUvIndex());
            itemUvIndex.setText(uvIndexValue + " (" + uvIndexLabel + ")");

            // In this dialog cloud cover and humidity have a space before the percent sign, for
            // example "40 %".
            itemCloudCover.setText(Math.round(dataDay.getCloudCover() * 100.0) + " %");
            itemSummary.setText(WeatherUtils.getLocalizedSummary(dataDay.getSummary(), context));
            itemDay.setText("");
            // In the daily branch itemDate holds the weekday name computed from the daily time and
            // timeZone. itemTime holds the date, formatted with the pattern from
            // getDateFormatPattern.
            itemDate.setText(WeatherUtils.getDayOfWeekName(dataDay.getTime(), timeZone, context));
            itemTime.setText(TimeFormatter.formatTime(dataDay.getTime() * 1000L, offset, WeatherUtils.getDateFormatPattern(context)));
            itemHumidity.setText(Math.round(dataDay.getHumidity() * 100.0) + " %");
            // Hidden here and made visible again by the hourly branch, which must undo it because
            // the widget is shared.
            itemTemperature.setVisibility(View.GONE);
            itemWindDirection.setText(WeatherUtils.getWindDirection(dataDay.getWindBearing(), context));
            // Parses the daily moon phase string. A non-numeric value throws, and with no try
            // block the exception escapes to the caller.
            itemMoonPhase.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(dataDay.getMoonPhase()), context));
            // setup rain probability
            StringBuilder builderRain = new StringBuilder();
            // Builds the same rain text as the other dialogs, with the same null and parse-failure
            // fallbacks.
            builderRain.append("(");
            builderRain.append(WeatherUtils.getPrecipitationLabel(context, dataDay.getPrecipType()));
            builderRain.append(")");

            try {
                String precipProbability = dataDay.getPrecipProbability() == null ? "0" : dataDay.getPrecipProbability();
                builderRain.append(" ").append((int) (Float.parseFloat(precipProbability) * 100));
            } catch (NumberFormatException err) {
                builderRain.append(" 0");
            }
            builderRain.append("%");
            itemRainChance.setText(builderRain.toString().trim());
            // Ozone is printed exactly as returned, followed by the Dobson unit label.
            itemOzone.setText(dataDay.getOzone() + " " + context.getString(R.string.unit_dobson));

            // icon
            maxIcon = WeatherUtils.getIconMaxByCondition(dataDay.getIcon());
            // Applies the same "Humid" icon override. A null summary throws here.
            if (dataDay.getSummary().contains("Humid")) {
                maxIcon = R.drawable.humidity;
            }
        } else {
            // Hourly entry, reached only when dataDay is null.
            if (dataHour != null) {
                // use dataHour
                itemDay.setVisibility(View.GONE);
                // All four visibilities are set, because a previous daily call may have hidden the
                // temperature layout and itemTemperature and shown the min/max layout.
                itemTemperatureLayout.setVisibility(View.VISIBLE);
                itemTemperature.setVisibility(View.VISIBLE);
                itemMinMaxLayout.setVisibility(View.GONE);

                // Unlike the daily branch, this branch writes the unit letter, "F" or "C".
                if (WeatherUtils.isFahrenheit()) {
                    itemDewPoint.setText(String.valueOf(Math.round(dataHour.getDewPoint())));
                    itemApparentTemperature.setText(String.valueOf(Math.round(dataHour.getApparentTemperature())));
                    itemTemperature.setText(String.valueOf(Math.round(dataHour.getTemperature())));
                    itemTypeTemperature.setText("F");
                } else {
                    itemDewPoint.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getDewPoint()))));
                    itemApparentTemperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getApparentTemperature()))));
                    itemTemperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getTemperature()))));
                    itemTypeTemperature.setText("C");
                }

                // Uses the same pressure unit chain, fed from the hourly pressure.
                if (Preferences.getInstance().getString("PRESSURE_UNIT", Pressure.mbar.toString())
                        .equals(Pressure.mmHg.toString())) {
                    itemPressure.setText(Math.round(WeatherUtils.hpaToMmHg(dataHour.getPressure()))
                            + " " + context.getString(R.string.unit_mmHg));
                } else if (Preferences.getInstance().getString("PRESSURE_UNIT", Pressure.mbar.toString())
                        .equals(Pressure.inHg.toString())) {
                    itemPressure.setText(Math.round(WeatherUtils.hpaToInHg(dataHour.getPressure()))
                            + " " + context.getString(R.string.unit_inHg));
                } else if (Preferences.getInstance().getString("PRESSURE_UNIT", Pressure.mbar.toString())
                        .equals(Pressure.hPa.toString())) {
                    itemPressure.setText(Math.round(dataHour.getPressure())
                            + " " + context.getString(R.string.unit_hPa));
                } else {
                    itemPressure.setText(Math.round(dataHour.getPressure())
                            + " " + context.getString(R.string.unit_mbar));
                }

                // Uses the same precipitation unit chain, with five decimals.
                if (Preferences.getInstance().getString("PRECIPITATION_UNIT", Precipitation.mm.toString())
                        .equals(Precipitation.mm.toString())) {
                    itemPrecipitation.setText(df.format(WeatherUtils.inchesToMm(dataHour.getPrecipIntensity()))
                            + " " + context.getString(R.string.unit_mm));
                } else {
                    itemPrecipitation.setText(df.format(dataHour.getPrecipIntensity())
                            + " " + context.getString(R.string.unit_in));
                }

                // Uses the same wind unit chain, fed from the hourly speed.
                if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                        .equals(WindSpeed.Kmh.toString())) {
                    itemWindSpeed.setText(Math.round(WeatherUtils.milesToKm(dataHour.getWindSpeed()))
                            + " " + context.getString(R.string.distance_km));
                } else if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                        .equals(WindSpeed.Ms.toString())) {
                    itemWindSpeed.setText(Math.round(WeatherUtils.mphToMs(dataHour.getWindSpeed()))
                            + " " + context.getString(R.string.distance_ms));
                } else if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                        .equals(WindSpeed.Knot.toString())) {
                    itemWindSpeed.setText(Math.round(WeatherUtils.kmhToKnots(dataHour.getWindSpeed()))
                            + " " + context.getString(R.string.distance_knot));
                } else if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                        .equals(WindSpeed.Fts.toString())) {
                    itemWindSpeed.setText(Math.round(WeatherUtils.mphToFtPerSec(dataHour.getWindSpeed()))
                            + " " + context.getString(R.string.distance_fts));
                } else {
                    itemWindSpeed.setText(Math.round(dataHour.getWindSpeed())
                            + " " + context.getString(R.string.distance_mi));
                }

                // Applies the same truncation rule as the daily UV index: the number is cast, and
                // the label comes from the unrounded value.
                int uvIndexValue = (int) dataHour.getUvIndex();
                String uvIndexLabel = WeatherUtils.getUvIndexLabel(context, dataHour.getUvIndex());
                itemUvIndex.setText(uvIndexValue + " (" + uvIndexLabel + ")");

                // The 12-hour choice comes from is12HourFormat, which takes no context, whereas
                // the detail dialog asks is12HourFormatEnabled.
                if (WeatherUtils.is12HourFormat() == true) {
                    itemTime.setText(TimeFormatter.formatTime(dataHour.getTime() * 1000L, offset, "hh:mm a"));
                } else {
                    itemTime.setText(TimeFormatter.formatTime(dataHour.getTime() * 1000L, offset, "HH:mm"));
                }
                itemSummary.setText(WeatherUtils.getLocalizedSummary(dataHour.getSummary(), context));

                // In the hourly branch itemDate gets the formatted date of the hour, while
                // itemTime above holds the clock time.
                itemDate.setText(TimeFormatter.formatDate(context, dataHour.getTime() * 1000L, offset));
                itemCloudCover.setText(Math.round(dataHour.getCloudCover() * 100.0) + " %");
                itemHumidity.setText(Math.round(dataHour.getHumidity() * 100.0) + " %");
                itemWindDirection.setText(WeatherUtils.getWindDirection(dataHour.getWindBearing(), context));
                // The moon phase comes from the moonPhases argument rather than from dataHour.
                // Double.parseDouble throws NullPointerException for null and
                // NumberFormatException for non-numeric text.
                itemMoonPhase.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(moonPhases), context));

                // rain probability
                StringBuilder builderRain = new StringBuilder();
                // Builds the same rain text as the other branches, with the same fallbacks.
                builderRain.append("(");
                builderRain.append(WeatherUtils.getPrecipitationLabel(context, dataHour.getPrecipType()));
                builderRain.append(")");

                try {
                    String precipProbability = dataHour.getPrecipProbability() == null ? "0" : dataHour.getPrecipProbability();
                    builderRain.append(" ").append((int) (Float.parseFloat(precipProbability) * 100));
                } catch (NumberFormatException err) {
                    builderRain.append(" 0");
                }
                builderRain.append("%");
                itemRainChance.setText(builderRain.toString().trim());
                itemOzone.setText(dataHour.getOzone() + " " + context.getString(R.string.unit_dobson));

                // icon
                maxIcon = WeatherUtils.getIconMaxByCondition(dataHour.getIcon());
                // Applies the same "Humid" icon override to the hourly summary.
                if (dataHour.getSummary().contains("Humid")) {
                    maxIcon = R.drawable.humidity;
                }
            } else {
                // Reached when neither entry is given. Only this default cloudy icon is chosen
                // before the dialog opens.
                maxIcon = R.drawable.ic_cloudy_max;
            }
        }
        // Set after the branches so that one statement covers all three cases.
        itemWeatherIcon.setImageResource(maxIcon);
        // Frees the cached view from the previous dialog before reuse. Without this,
        // setContentView would throw on a view that already has a parent.
        if (itemView.getParent() != null) {
            ((ViewGroup) itemView.getParent()).removeAllViews();
        }
        // The dialog is created only after every text is set, outside any try, so a failure above
        // leaves no dialog.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(itemView);
        dialog.show();
        // Uses the same window sizing as the other dialogs: full width, content height, centred.
        WindowManager.LayoutParams lpItem = new WindowManager.LayoutParams();
        lpItem.copyFrom(dialog.getWindow().getAttributes());
        lpItem.width = WindowManager.LayoutParams.MATCH_PARENT;
        lpItem.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lpItem.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lpItem);
    }

}
