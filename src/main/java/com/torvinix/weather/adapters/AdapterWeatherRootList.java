/*
 * Feeds a list with one weather row per forecast entry, using either the hourly DataHour items or
 * the daily DataDay items, as chosen by displayMode. getCount and getItem pick the list. getView
 * inflates or recycles a row, formats each reading into its widgets using the adapter's unit flags
 * and the unit preferences, and wires a detail button that opens a WeatherDialogs for the row's
 * entry. After each bind, showDetailIfNeeded posts a check that reveals that button only when some
 * text is cut off. Hourly rows take their moon phase from the value given to setMoonPhase, not
 * from the item.
 */
package com.torvinix.weather.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvinix.weather.models.Precipitation;
import com.torvinix.weather.models.Pressure;
import com.torvinix.weather.models.weather.DataDay;
import com.torvinix.weather.models.weather.DataHour;
import com.torvinix.weather.v2.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import unnamed.Preferences;
import unnamed.TimeFormatter;
import unnamed.WeatherDialogs;
import unnamed.WeatherTags;
import unnamed.WeatherUtils;

public class AdapterWeatherRootList extends BaseAdapter {
    /**
     * Used to inflate rows, load strings and open the detail dialog.
     */
    public Context context;
    /**
     * getView and the click handler cast the elements to DataHour and DataDay, so each list must
     * hold only that type. The lists are kept by reference and read at bind and click time.
     */
    public ArrayList<Object> hourList, dayList;
    /**
     * Compared against WeatherTags.DAY_FRAGMENT_TAG and HOUR_FRAGMENT_TAG. getCount and getItem
     * treat any value other than the day tag as hourly.
     */
    public String displayMode;
    /**
     * When true, source temperatures are shown as they are; when false, they pass through
     * fahrenheitToCelsius.
     */
    public boolean isFahrenheit;
    public boolean use12HourClock;
    /**
     * Created lazily on the first detail click, then shared by all rows.
     */
    public WeatherDialogs detailDialog;
    /**
     * Passed to TimeFormatter and to the dialog when formatting times and dates.
     */
    public int timeZoneOffset = 0;
    public String timeZoneId = "";
    /**
     * Numeric text that getView parses with Double.parseDouble for hourly rows. The default "0"
     * keeps that parse valid before setMoonPhase is called.
     */
    public String moonPhase = "0";

    public AdapterWeatherRootList(Context context, ArrayList<Object> hourList, ArrayList<Object> dayList,
                                  String timeZoneId, int timeZoneOffset, String displayMode, boolean isFahrenheit,
                                  boolean use12HourClock) {
        super();
        this.context = context;
        this.hourList = hourList;
        this.dayList = dayList;
        this.timeZoneOffset = timeZoneOffset;
        this.timeZoneId = timeZoneId;
        this.displayMode = displayMode;
        this.isFahrenheit = isFahrenheit;
        this.use12HourClock = use12HourClock;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id does not stay with its entry if the list changes.
        return position;
    }

    @Override
    public int getCount() {
        // Day mode counts dayList; every other mode counts hourList.
        if (displayMode.equals(WeatherTags.DAY_FRAGMENT_TAG))
            return dayList.size();
        return hourList.size();
    }

    @Override
    public Object getItem(int position) {
        // Uses the same mode test as getCount, so a position below getCount always indexes the
        // list it was counted from.
        if ((displayMode.equals(WeatherTags.DAY_FRAGMENT_TAG))) {
            return dayList.get(position);
        } else
            return hourList.get(position);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getView(final int position, View convertView, ViewGroup parent) {
        Viewholder viewholder;
        View rowView = convertView;
        int type = getItemViewType(position);
        if (type == 1) {
            if (convertView == null)
                viewholder = new Viewholder();
            else
                viewholder = (Viewholder) convertView.getTag();
            viewholder.rootLayout.setBackgroundDrawable(null);
            rowView = convertView;
        } else {
            DataHour dataHour = null;
            DataDay dataDay = null;
            // A fresh row is inflated and its holder stored as the view's tag. A recycled row gets
            // its holder back from that tag, so the tag and the holder stay paired for the row's
            // whole life.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Passing parent with false sizes the row from the parent's layout params without
                // attaching it; the list attaches the returned row itself.
                rowView = inflater.inflate(R.layout.item_list_details_wethear, parent, false);
                viewholder = new Viewholder(rowView);
                rowView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            // These resets are needed because a recycled row keeps whatever visibility its last
            // entry left. The detail button starts hidden until showDetailIfNeeded decides.
            viewholder.imgBlur.setVisibility(View.GONE);
            viewholder.btnDetail.setVisibility(View.GONE);
            viewholder.tvDateHour.setVisibility(View.VISIBLE);
            // Keeps at least one integer digit and up to three decimals: 0.1234 becomes "0.123"
            // and 2.0 becomes "2".
            DecimalFormat decimalFormat = new DecimalFormat("#0.###");
            // The listener is replaced on every bind and captures this call's position, so a
            // recycled row opens its current entry. It rereads the list when clicked, so it shows
            // whatever sits at that position at that moment.
            viewholder.btnDetail.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            if (detailDialog == null)
                                                                detailDialog = new WeatherDialogs();
                                                            DataHour dataHour = null;
                                                            DataDay dataDay = null;
                                                            if (displayMode.equals(WeatherTags.HOUR_FRAGMENT_TAG)) {
                                                                dataHour = (DataHour) hourList.get(position);
                                                            } else if (displayMode.equals(WeatherTags.DAY_FRAGMENT_TAG)) {
                                                                dataDay = (DataDay) dayList.get(position);
                                                            }
                                                            // The entry for the mode not in use stays null, so
                                                            // showItem gets only the day or the hour entry when
                                                            // displayMode matches a tag.
                                                            detailDialog.showItem(context, dataDay, dataHour,
                                                                    timeZoneOffset, timeZoneId, moonPhase);

                                                        }
                                                    }
            );
            String windSpeedText;
            // Each builder starts with a localized label and a space. The value is appended later,
            // and trim removes the stray spaces at the ends.
            StringBuilder builderWindDec = new StringBuilder();
            builderWindDec.append(context.getString(R.string.details_weather_wind_direct) + " ");
            StringBuilder builderWeather = new StringBuilder();
            builderWeather.append(context.getString(R.string.lbl_rain_probability) + " ");
            StringBuilder builderMoonPhase = new StringBuilder();
            builderMoonPhase.append(context.getString(R.string.lbl_moon_phases) + " ");
            // Fallback icon, used when displayMode matches neither tag.
            int iconId = R.drawable.ic_cloudy_max;
            if (displayMode.equals(WeatherTags.HOUR_FRAGMENT_TAG)) {
                dataHour = (DataHour) hourList.get(position);
                viewholder.tvDay.setVisibility(View.GONE);
                viewholder.llTemperature.setVisibility(View.VISIBLE);
                viewholder.llMinMaxTemperature.setVisibility(View.GONE);
                // Text takes the form: label, then the precipitation type in parentheses, then a
                // percentage.
                builderWeather.append("(" + WeatherUtils.getPrecipitationLabel(context, dataHour.getPrecipType()) + ")");
                try {
                    builderWeather.append(" ");
                    // Probability arrives as text holding a fraction. null counts as 0, and "0.5"
                    // becomes 50 after the int cast truncates. Text that is not a number lands in
                    // the catch and shows 0.
                    builderWeather.append((int) (Float
                            .parseFloat(dataHour.getPrecipProbability() == null ? "0" : dataHour
                                    .getPrecipProbability()) * 100));
                } catch (NumberFormatException ex) {
                    builderWeather.append(" 0");
                }
                builderWeather.append("%");
                viewholder.tvSummary.setText(WeatherUtils.getLocalizedSummary(dataHour.getSummary(), context));

                // Source readings are taken as Fahrenheit. Math.round gives whole degrees in both
                // units.
                if (isFahrenheit) {
                    viewholder.tvDewPoit.setText(String.valueOf(Math.round(dataHour.getDewPoint())));
                    viewholder.tvTemperature.setText(String.valueOf(Math.round(dataHour.getTemperature())));
                    viewholder.tvTypeTemperature.setText("F");
                    viewholder.tvWindChill
                            .setText(String.valueOf(Math.round(dataHour.getApparentTemperature())));
                } else {
                    viewholder.tvDewPoit.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour
                            .getDewPoint()))));
                    viewholder.tvTemperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour
                            .getTemperature()))));
                    viewholder.tvTypeTemperature.setText("C");
                    viewholder.tvWindChill.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour
                            .getApparentTemperature()))));
                }
                // The preference defaults to mm. Source intensity is treated as inches: it is
                // converted when the setting is mm and printed unchanged, labelled as inches, for
                // any other setting.
                if (Preferences
                        .getInstance()
                        .getString("PRECIPITATION_UNIT", Precipitation.mm.toString())
                        .equals(Precipitation.mm.toString())) {
                    viewholder.tvPrecipitation.setText(decimalFormat.format(WeatherUtils.inchesToMm(dataHour
                            .getPrecipIntensity())) + " "
                            + context.getString(R.string.unit_mm));
                } else {
                    viewholder.tvPrecipitation.setText(decimalFormat.format(dataHour.getPrecipIntensity())
                            + " " + context.getString(R.string.unit_in));
                }
                // The raw speed goes to formatWindSpeed, which builds the value text that follows
                // the localized label.
                windSpeedText = context.getString(R.string.details_weather_wind_speed);
                windSpeedText = windSpeedText + " " + WeatherUtils.formatWindSpeed(context, dataHour.getWindSpeed());
                viewholder.tvWindSpeed.setText(windSpeedText);

                // Pressure is read as hPa. mmHg and inHg are converted; hPa is shown raw; the mbar
                // default or any unknown value is also shown raw, under the mbar unit. Math.round
                // drops all decimals, including for inHg.
                if (Preferences.getInstance().getString("PRESSURE_UNIT", Pressure.mbar.toString())
                        .equals(Pressure.mmHg.toString())) {
                    viewholder.tvPressure.setText(Math.round(WeatherUtils.hpaToMmHg(dataHour.getPressure())) + " "
                            + context.getString(R.string.unit_mmHg));

                } else if (Preferences.getInstance()
                        .getString("PRESSURE_UNIT", Pressure.mbar.toString())
                        .equals(Pressure.inHg.toString())) {
                    viewholder.tvPressure.setText(Math.round(WeatherUtils.hpaToInHg(dataHour
                            .getPressure()))
                            + " "
                            + context
                            .getString(R.string.unit_inHg));

                } else if (Preferences.getInstance().getString("PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                    viewholder.tvPressure.setText(Math.round(dataHour.getPressure())
                            + " "
                            + context
                            .getString(R.string.unit_hPa));
                } else
                    viewholder.tvPressure.setText(Math.round(dataHour.getPressure())
                            + " "
                            + context
                            .getString(R.string.unit_mbar));
                String summaryUV = WeatherUtils.getUvIndexLabel(context, dataHour.getUvIndex());
                // The int cast truncates, so a UV index of 5.7 shows as "5" beside its label.
                viewholder.tvUVIndex.setText((int) dataHour.getUvIndex() + " (" + summaryUV + ")");

                if (use12HourClock) {
                    // Item times are in seconds. Multiplying by 1000L gives milliseconds in long
                    // arithmetic, so the product cannot overflow int.
                    viewholder.tvTimeHour.setText(unnamed.TimeFormatter.formatTime(dataHour.getTime() * 1000L, timeZoneOffset, "hh:mm a"));
                } else {
                    viewholder.tvTimeHour.setText(unnamed.TimeFormatter.formatTime(dataHour.getTime() * 1000L, timeZoneOffset, "HH:mm"));
                }

                viewholder.tvDateHour.setText(TimeFormatter.formatDate(context, dataHour.getTime() * 1000L, timeZoneOffset));
                // Cloud cover and humidity are fractions turned into whole percentages, for
                // example 0.456 gives "46 %".
                viewholder.tvCloudCover.setText(Math.round(dataHour.getCloudCover() * 100) + " %");
                viewholder.tvHumidity.setText(Math.round((dataHour.getHumidity() * 100)) + " %");
                viewholder.tvOzone.setText(dataHour.getOzone() + " "
                        + context.getString(R.string.unit_dobson));
                iconId = WeatherUtils.getConditionIcon(dataHour.getSummary(), dataHour.getIcon(), true);
                builderWindDec.append(WeatherUtils.getWindDirection(dataHour.getWindBearing(), context));
                // Uses the adapter's moonPhase, not the item's. parseDouble has no catch here, so
                // non-numeric text throws out of getView.
                builderMoonPhase.append(WeatherUtils.getMoonPhaseName(Double.parseDouble(moonPhase), context));
            }

            if (displayMode.equals(WeatherTags.DAY_FRAGMENT_TAG)) {
                dataDay = (DataDay) dayList.get(position);
                // Day rows swap the single temperature for the min/max pair and show the day
                // label.
                viewholder.tvDay.setVisibility(View.VISIBLE);
                viewholder.llTemperature.setVisibility(View.GONE);
                viewholder.llMinMaxTemperature.setVisibility(View.VISIBLE);
                builderWeather.append("(" + WeatherUtils.getPrecipitationLabel(context, dataDay.getPrecipType()) + ")");

                try {
                    builderWeather.append(" ");
                    builderWeather.append((int) (Float
                            .parseFloat(dataDay.getPrecipProbability() == null ? "0" : dataDay
                                    .getPrecipProbability()) * 100));
                } catch (NumberFormatException ex) {
                    builderWeather.append(" 0");
                }
                builderWeather.append("%");

                viewholder.tvSummary.setText(WeatherUtils.getLocalizedSummary(dataDay.getSummary(), context));
                if (isFahrenheit) {
                    // Daily wind chill shows the maximum apparent temperature.
                    viewholder.tvWindChill.setText(String.valueOf(Math.round(dataDay
                            .getApparentTemperatureMax())));
                    viewholder.tvDewPoit.setText(String.valueOf(Math.round(dataDay.getDewPoint())));
                    viewholder.tvMaxTemperature.setText(String.valueOf(Math.round(dataDay
                            .getTemperatureMax())));
                    viewholder.tvMinTemperature.setText(String.valueOf(Math.round(dataDay
                            .getTemperatureMin())));
                } else {
                    viewholder.tvWindChill.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay
                            .getApparentTemperatureMax()))));
                    viewholder.tvDewPoit.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay
                            .getDewPoint()))));
                    viewholder.tvMaxTemperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay
                            .getTemperatureMax()))));
                    viewholder.tvMinTemperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay
                            .getTemperatureMin()))));
                }
                if (Preferences
                        .getInstance()
                        .getString("PRECIPITATION_UNIT",
                                Precipitation.mm.toString())
                        .equals(Precipitation.mm.toString())) {
                    viewholder.tvPrecipitation.setText(decimalFormat.format(WeatherUtils.inchesToMm(dataDay
                            .getPrecipIntensity())) + " "
                            + context.getString(R.string.unit_mm));
                } else {
                    viewholder.tvPrecipitation.setText(decimalFormat.format(dataDay
                            .getPrecipIntensity())
                            + " "
                            + context
                            .getString(R.string.unit_in));
                }

                windSpeedText = context.getString(R.string.details_weather_wind_speed);
                windSpeedText = windSpeedText + " " + WeatherUtils.formatWindSpeed(context, dataDay.getWindSpeed());
                viewholder.tvWindSpeed.setText(windSpeedText);

                if (Preferences.getInstance().getString("PRESSURE_UNIT", Pressure.mbar.toString())
                        .equals(Pressure.mmHg.toString())) {
                    viewholder.tvPressure
                            .setText(Math.round(WeatherUtils.hpaToMmHg(dataDay.getPressure())) + " "
                                    + context.getString(R.string.unit_mmHg));

                } else if (Preferences.getInstance()
                        .getString("PRESSURE_UNIT", Pressure.mbar.toString())
                        .equals(Pressure.inHg.toString())) {
                    viewholder.tvPressure
                            .setText(Math.round(WeatherUtils.hpaToInHg(dataDay.getPressure())) + " "
                                    + context.getString(R.string.unit_inHg));

                } else if (Preferences.getInstance().getString("PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                    viewholder.tvPressure.setText(Math.round(dataDay.getPressure())
                            + " "
                            + context
                            .getString(R.string.unit_hPa));

                } else {
                    viewholder.tvPressure.setText(Math.round(dataDay.getPressure())
                            + " "
                            + context
                            .getString(R.string.unit_mbar));
                }

                String summaryUV = WeatherUtils.getUvIndexLabel(context, dataDay.getUvIndex());
                viewholder.tvUVIndex.setText((int) dataDay.getUvIndex() + " (" + summaryUV + ")");
                viewholder.tvCloudCover.setText(Math.round(dataDay.getCloudCover() * 100) + " %");
                // In day rows, tvDay is cleared, the date field carries the weekday name and the
                // time field carries the date.
                viewholder.tvDay.setText("");
                viewholder.tvDateHour.setText(WeatherUtils.getDayOfWeekName(dataDay.getTime(), timeZoneId, context));
                viewholder.tvTimeHour.setText(TimeFormatter.formatDate(context, dataDay.getTime() * 1000L, timeZoneOffset));
                viewholder.tvHumidity.setText(Math.round((dataDay.getHumidity() * 100)) + " %");
                // The single temperature view is hidden in day rows.
                viewholder.tvTemperature.setVisibility(View.GONE);
                viewholder.tvOzone.setText(dataDay.getOzone() + " " + context.getString(R.string.unit_dobson));

                iconId = WeatherUtils.getConditionIcon(dataDay.getSummary(), dataDay.getIcon(), true);
                builderWindDec.append(WeatherUtils.getWindDirection(dataDay.getWindBearing(), context));
                // Day rows parse the item's own moon phase, with the same non-catching parse as
                // hourly rows.
                builderMoonPhase.append(WeatherUtils.getMoonPhaseName(Double.parseDouble(dataDay.getMoonPhase()), context));
            }

            // The icon and the three builders are applied after both branches, so each mode only
            // has to fill them.
            viewholder.ivWeather.setImageResource(iconId);
            viewholder.tvWindDect.setText(builderWindDec.toString().trim());
            viewholder.tvChanceOfRain.setText(builderWeather.toString().trim());
            viewholder.tvMoonPhases.setText(builderMoonPhase.toString().trim());
        }

        // Runs on every bind, so the detail button's visibility is recomputed for the row's new
        // content.
        showDetailIfNeeded(viewholder);
        return rowView;
    }

    /**
     * Holds one row's widgets, so their lookup happens once per inflated row rather than on every
     * bind.
     */
    public class Viewholder {
        @BindView(R.id.tv_detail_weather_item)
        public TextView btnDetail;
        @BindView(R.id.img_blur)
        public View imgBlur;
        @BindView(R.id.img_background)
        public ImageView ivBackground;
        @BindView(R.id.ivWeather)
        public ImageView ivWeather;
        @BindView(R.id.llMinMaxTemperature)
        public LinearLayout llMinMaxTemperature;
        @BindView(R.id.llTemperature)
        public LinearLayout llTemperature;
        @BindView(R.id.tv_chance_of_rain)
        public TextView tvChanceOfRain;
        @BindView(R.id.tvCloudCover)
        public TextView tvCloudCover;
        @BindView(R.id.tvDateHourly)
        public TextView tvDateHour;
        @BindView(R.id.tvDay)
        public TextView tvDay;
        @BindView(R.id.tvDewPoint)
        public TextView tvDewPoit;
        @BindView(R.id.tvHumidity)
        public TextView tvHumidity;
        @BindView(R.id.tvMaxTemperature)
        public TextView tvMaxTemperature;
        @BindView(R.id.tvMinTemperature)
        public TextView tvMinTemperature;
        @BindView(R.id.tv_moon_phases)
        public TextView tvMoonPhases;
        @BindView(R.id.tv_ozone)
        public TextView tvOzone;
        @BindView(R.id.tvPrecipitation)
        public TextView tvPrecipitation;
        @BindView(R.id.tvPressure)
        public TextView tvPressure;
        @BindView(R.id.tv_summary_item)
        public TextView tvSummary;
        @BindView(R.id.tvTemperature)
        public TextView tvTemperature;
        @BindView(R.id.tvTimeHour)
        public TextView tvTimeHour;
        @BindView(R.id.tvTypeTemperature)
        public TextView tvTypeTemperature;
        @BindView(R.id.tv_uv_index)
        public TextView tvUVIndex;
        @BindView(R.id.tvWillChill)
        public TextView tvWindChill;
        @BindView(R.id.tvWindDrect)
        public TextView tvWindDect;
        @BindView(R.id.tvWidSpeed)
        public TextView tvWindSpeed;

        public ViewGroup rootLayout;

        /**
         * Leaves every widget field null.
         */
        public Viewholder() {

        }

        public Viewholder(View rootLayout) {
            // Binding fills the annotated fields from rootLayout and fails if a required id is
            // absent. It must come before the underline setup, which reads btnDetail.
            ButterKnife.bind(this, rootLayout);
            // The OR keeps the text view's existing paint flags and only adds underlining.
            this.btnDetail.setPaintFlags(this.btnDetail.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        }
    }


    /**
     * Hides the button at once, then posts the ellipsis check to a Handler on the calling thread's
     * looper. The check therefore runs when the queue reaches it, after getView returns, rather
     * than before the new texts have been laid out.
     */
    public void showDetailIfNeeded(final Viewholder holder) {
        if (holder != null) {
            holder.btnDetail.setVisibility(View.GONE);
            new Handler().post(new java.lang.Runnable() {

                @Override
                public void run() {


                    // If any one of these texts is cut off, the detail button appears. The time,
                    // date and temperature views are not checked.
                    if (WeatherUtils.isEllipsized(holder.tvHumidity)
                            || WeatherUtils.isEllipsized(holder.tvChanceOfRain)
                            || WeatherUtils.isEllipsized(holder.tvPrecipitation)
                            || WeatherUtils.isEllipsized(holder.tvWindSpeed)
                            || WeatherUtils.isEllipsized(holder.tvWindChill)
                            || WeatherUtils.isEllipsized(holder.tvDewPoit)
                            || WeatherUtils.isEllipsized(holder.tvCloudCover)
                            || WeatherUtils.isEllipsized(holder.tvPressure)
                            || WeatherUtils.isEllipsized(holder.tvOzone)
                            || WeatherUtils.isEllipsized(holder.tvSummary)
                            || WeatherUtils.isEllipsized(holder.tvUVIndex)
                            || WeatherUtils.isEllipsized(holder.tvMoonPhases)
                            || WeatherUtils.isEllipsized(holder.tvWindDect)) {
                        holder.btnDetail.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
    }

    /**
     * @param moonPhase moon phase value used for hourly items
     */
    public void setMoonPhase(String moonPhase) {
        // Read during the next hourly bind and by detail dialogs opened afterwards. Rows already
        // shown keep their text until they are bound again.
        this.moonPhase = moonPhase;
    }
}
