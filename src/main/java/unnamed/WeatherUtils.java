/*
 * Collects static helpers for a weather app. They convert units, map condition codes, moon phases,
 * UV values and bearings to drawables or localized strings, format dates and times, read user
 * choices from Preferences, and push refresh broadcasts to the home-screen widgets. Most methods
 * stand alone. In the packing pair, encodeData runs gzipCompress, Base64, random padding and
 * urlEncode, while decodeData strips the padding, Base64-decodes, unpacks through bytesToString
 * and ends with urlDecode. showProgress and dismissProgress share the static progressDialog field,
 * so at most one dialog is held at a time.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Layout;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.utils.language.LocaleManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torvinix.weather.models.Precipitation;
import com.torvinix.weather.models.Pressure;
import com.torvinix.weather.models.SunRiseSetEnum;
import com.torvinix.weather.models.WindSpeed;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.service.LockScreen;
import com.torvinix.weather.v2.R;
import com.torvinix.weather.widgets.WidgetProvider_4x1;
import com.torvinix.weather.widgets.WidgetProvider_4x2;
import com.torvinix.weather.widgets.WidgetProvider_4x3;
import com.torvinix.weather.widgets.WidgetProvider_5x1;
import com.torvinix.weather.widgets.WidgetProvider_5x2;
import com.torvinix.weather.widgets.WidgetProvider_5x3;
import com.torvinix.weather.widgets.hourly.WidgetProvider_4x4;
import com.torvinix.weather.widgets.hourly.WidgetProvider_5x4;
import com.torvinix.weather.widgets.transparent.WidgetTransparentProvider_4x1;
import com.torvinix.weather.widgets.transparent.WidgetTransparentProvider_4x2;
import com.torvinix.weather.widgets.transparent.WidgetTransparentProvider_4x3;
import com.torvinix.weather.widgets.transparent.WidgetTransparentProvider_4x4;
import com.torvinix.weather.widgets.transparent.WidgetTransparentProvider_5x1;
import com.torvinix.weather.widgets.transparent.WidgetTransparentProvider_5x2;
import com.torvinix.weather.widgets.transparent.WidgetTransparentProvider_5x3;
import com.torvinix.weather.widgets.transparent.WidgetTransparentProvider_5x4;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * Has only static members and keeps no per-instance state; progressDialog is the one shared
 * mutable field.
 */
public class WeatherUtils {
    //convert fahrenheit temperature to celsius temperature
    public static double fahrenheitToCelsius(double tempF) {
        // Subtracts the freezing-point offset, then divides by the degree-size ratio: 212 gives
        // 180 / 1.8 = 100, and 32 gives 0.
        return (tempF - 32) / 1.8;
    }

    /**
     * Divides by inches per millimetre, so 1 gives about 25.4 and 0.5 gives about 12.7.
     */
    public static double inchesToMm(double in) {
        return in / 0.03937;
    }

    public static double hpaToInHg(double value) {
        // A standard sea-level value shows the factor: 1013.25 × 0.02953 ≈ 29.92.
        return value * 0.029529983071445;
    }

    public static double hpaToMmHg(double value) {
        // With the same sea-level input, 1013.25 × 0.750062 ≈ 760.0.
        return value * 0.750061683;
    }

    public static double milesToKm(double miles) {
        // Divides by miles per kilometre, so 10 gives about 16.09.
        return miles / 0.62137;
    }

    public static double mphToFtPerSec(double value) {
        // One mile per hour is 5280 ft per 3600 s, so 60 gives 88.0.
        return value * 1.46666667;
    }

    public static double kmhToKnots(double kmh) {
        // Multiplies by 0.86897624190065 with no other step; 10 gives about 8.69.
        return kmh * 0.86897624190065;
    }

    public static double mphToMs(double mph) {
        // One mile is 1609.344 m and one hour is 3600 s, so 10 gives about 4.47.
        return mph / 3600 * 1609.344;
    }

    /**
     * Holds the one dialog opened by showProgress until dismissProgress closes it and sets the
     * field back to null.
     */
    public static ProgressDialog progressDialog;

    /**
     * Expects a phase in the range 0 to 1. The exact quarter values 0.25, 0.5 and 0.75 get their
     * own icons, and both ends, 0 and 1, share moon_8. For example, 0.3 falls in the open band
     * above 0.25 and yields moon_3.
     */
    public static int getMoonPhaseIcon(double moonPhase) {
        if (moonPhase == 0) {
            return R.drawable.moon_8;

        } else if (0 < moonPhase && moonPhase < 0.25) {
            return R.drawable.moon_1;

        } else if (moonPhase == 0.25) {
            return R.drawable.moon_2;

        } else if (0.25 < moonPhase && moonPhase < 0.5) {
            return R.drawable.moon_3;

        } else if (moonPhase == 0.5) {
            return R.drawable.moon_4;

        } else if (0.5 < moonPhase && moonPhase < 0.75) {
            return R.drawable.moon_5;

        } else if (moonPhase == 0.75) {
            return R.drawable.moon_6;

        } else if (0.75 < moonPhase && moonPhase < 1) {
            return R.drawable.moon_7;

        } else if (moonPhase == 1) {
            return R.drawable.moon_8;

        } else {
            // A negative phase, one above 1, or NaN fails every test and returns 0, which is not a
            // drawable id.
            return 0;
        }
    }

    /**
     * Returns 0 when context is null, so callers can pass a context that may already be gone.
     */
    public static int dimenToPx(Context context, int id) {
        if (context != null) {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // getDimension has already scaled the value by the density: it is taken as pixels.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(id), metrics);
            // The cast drops the fraction, so a dimension of 10.5 px becomes 10.
            return (int) px;
        }
        return 0;
    }


    /**
     * Keys are hyphenated icon codes such as "partly-cloudy-day". A null or unknown code falls
     * back to bg1, so the result is always a drawable id.
     */
    public static int getBackgroundByCondition(String condition) {
        if (condition == null) {
            return R.drawable.bg1;
        }

        switch (condition) {
            case "clear-day":
                return R.drawable.clear_day_bg;
            case "clear-night":
                return R.drawable.clear_night_bg;
            case "rain":
                return R.drawable.rain_bg;
            case "snow":
                return R.drawable.snow_bg;
            case "sleet":
                return R.drawable.sleet_bg;
            case "wind":
                return R.drawable.wind_bg;
            case "fog":
                return R.drawable.fog_bg;
            case "cloudy":
                return R.drawable.cloudy_bg;
            case "partly-cloudy-day":
                return R.drawable.partly_cloudy_day_bg;
            case "partly-cloudy-night":
                return R.drawable.partly_cloudy_night_bg;
            case "night":
                return R.drawable.night_bg;
            default:
                return R.drawable.bg1;

        }
    }

    public static int getDayProgressPercent(WeatherEntity weatherEntity) {
        // Needs a daily block with at least one entry and a current block; otherwise the result is
        // 0.
        if (weatherEntity != null && weatherEntity.getDaily() != null && isListNotEmpty(weatherEntity.getDaily().getData()) && weatherEntity.getCurrently() != null) {
            long sunrise = weatherEntity.getDaily().getData().get(0).getSunriseTime();
            // Gives the share of daylight already passed, from the first day's sunrise and sunset.
            // Worked example: now 12:00, sunrise 06:00 and sunset 18:00 give 6 h / 12 h × 100 =
            // 50. The value is not clamped, so it is negative before sunrise and above 100 after
            // sunset.
            return (int) (((float) (weatherEntity.getCurrently().getTime() - sunrise) / (float) (weatherEntity.getDaily().getData().get(0).getSunsetTime() - sunrise)) * 100);
        }
        return 0;
    }

    /**
     * Picks one background from a fixed table of twelve. bg_cloudy_min appears twice, so it is
     * drawn twice as often as any other entry.
     */
    public static int getRandomBackgroundRes() {
        int[] bgRes = {R.drawable.bg_night_min, R.drawable.bg_cloudy_min, R.drawable.bg_clear_day_min
                , R.drawable.bg_clear_night_min, R.drawable.bg_fog_min, R.drawable.bg_wind_min
                , R.drawable.bg_partly_cloudy_night_min, R.drawable.bg_partly_cloudy_night2_min, R.drawable.bg_sleet_min
                , R.drawable.bg_snow_min, R.drawable.bg_rain_min, R.drawable.bg_cloudy_min};
        // nextInt(12) yields 0 to 11, which matches the table length.
        int randomBg = new Random().nextInt(12);
        if (randomBg >= 12) {
            return R.drawable.bg_clear_day_min;
        }
        return bgRes[randomBg];
    }

    /**
     * Only "snow" and "sleet" get their own icons. Null, empty or any other value gives the rain
     * icon.
     */
    public static int getRainIcon(String condition) {
        if (condition == null || condition.isEmpty()) {
            return R.drawable.ic_rain;
        }

        switch (condition) {
            case "snow":
                return R.drawable.snow_min;
            case "sleet":
                return R.drawable.ic_sleet_min;
            default:
                return R.drawable.ic_rain;
        }
    }

    /**
     * isHourly chooses between the small and the large icon sets.
     */
    public static int getConditionIcon(String precipitationType, String condition, boolean isHourly) {
        int resId = isHourly ? getIconMinByCondition(condition) : getIconMaxByCondition(condition);
        // Any type containing "Humid", such as "Humid and Partly Cloudy", replaces the condition
        // icon with the humidity drawable. precipitationType must not be null here.
        if (precipitationType.contains("Humid")) {
            resId = R.drawable.humidity;
        }
        return resId;
    }

    /**
     * Exact, case-sensitive matches on "snow" and "sleet" choose their labels; everything else is
     * labelled as rain.
     */
    public static String getPrecipitationLabel(Context context, String precipitationType) {
        if (context == null || precipitationType == null || precipitationType.isEmpty()) {
            return context.getString(R.string.txt_rain);
        }
        switch (precipitationType) {
            case "snow":
                return context.getString(R.string.txt_snow);
            case "sleet":
                return context.getString(R.string.txt_sleet);
            default:
                return context.getString(R.string.txt_rain);
        }
    }

    /**
     * A switch on an enum needs a non-null value. Any constant without a case returns an empty
     * string.
     */
    public static String getPrecipitationUnit(Context context, Precipitation precipitation) {
        switch (precipitation) {
            case mm:
                return context.getString(R.string.unit_mm);
            case in:
                return context.getString(R.string.unit_in);
            default:
                return "";
        }
    }

    /**
     * Each pressure unit maps to its own label. A null argument cannot reach the default, because
     * the switch needs a value.
     */
    public static String getPressureUnit(Context context, Pressure pressure) {
        switch (pressure) {
            case mmHg:
                return context.getString(R.string.unit_mmHg);
            case inHg:
                return context.getString(R.string.unit_inHg);
            case hPa:
                return context.getString(R.string.unit_hPa);
            case mbar:
                return context.getString(R.string.unit_mbar);
            default:
                return "";
        }
    }

    /**
     * These labels come from the distance_* strings. formatWindSpeed appends the same labels.
     */
    public static String getWindSpeedUnit(Context context, WindSpeed windSpeed) {
        switch (windSpeed) {
            case Kmh:
                return context.getString(R.string.distance_km);
            case Mph:
                return context.getString(R.string.distance_mi);
            case Ms:
                return context.getString(R.string.distance_ms);
            case Knot:
                return context.getString(R.string.distance_knot);
            case Fts:
                return context.getString(R.string.distance_fts);
            default:
                return "";
        }
    }

    public static long getTodayStartMillis() {
        // Sets the current local time to 00:00:00.000 in the default zone.
        DateTime todayStartOfDay = new DateTime(System.currentTimeMillis()).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
        // Wrapping the millis in a UTC DateTime does not move the instant. The result is the epoch
        // millis of today's local midnight.
        return new DateTime(todayStartOfDay.getMillis(), DateTimeZone.UTC).getMillis();
    }

    /**
     * time is in epoch seconds. An unknown zone id makes TimeZone.getTimeZone fall back to GMT
     * instead of failing.
     */
    public static String getDayOfWeekName(long time, String timezone, Context context) {
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone(timezone));
        // Scales seconds to the milliseconds Calendar works in.
        cal.setTimeInMillis(1000L * time);
        // In SimpleDateFormat, four or more E letters give the full weekday name, such as
        // "Monday", in the locale that LocaleManager returns.
        SimpleDateFormat fmt = new SimpleDateFormat("EEEEE", LocaleManager.getLocale(context.getResources()));
        fmt.setTimeZone(cal.getTimeZone());
        return fmt.format(cal.getTime());
    }

    /**
     * Uses the same condition codes as getBackgroundByCondition. "cloudy", null and unknown codes
     * all give the small cloudy icon.
     */
    public static int getIconMinByCondition(String icon) {
        if (icon == null) {
            return R.drawable.ic_cloudy_min;
        }

        switch (icon) {
            case "clear-day":
                return R.drawable.ic_sun_min;
            case "clear-night":
                return R.drawable.sleep_min;
            case "rain":
                return R.drawable.rain_min;
            case "snow":
                return R.drawable.snow_min;
            case "sleet":
                return R.drawable.ic_sleet_min;
            case "wind":
                return R.drawable.wind_min;
            case "fog":
                return R.drawable.ic_fog_min;
            case "partly-cloudy-day":
                return R.drawable.partly_day_min;
            case "partly-cloudy-night":
                return R.drawable.partly_night_min;

            default:
                return R.drawable.ic_cloudy_min;

        }
    }

    /**
     * Uses the same bands as getMoonPhaseIcon, so icon and name agree for any phase. A null
     * context, or a phase outside 0 to 1, gives an empty string.
     */
    public static String getMoonPhaseName(double moonPhase, Context context) {
        if (context == null) {
            return "";
        }

        if (moonPhase == 0) {
            return context.getString(R.string.txt_new_moon);

        } else if (0 < moonPhase && moonPhase < 0.25) {
            return context.getString(R.string.txt_waxing_crescent);

        } else if (moonPhase == 0.25) {
            return context.getString(R.string.txt_first_quarter);

        } else if (0.25 < moonPhase && moonPhase < 0.5) {
            return context.getString(R.string.txt_waxing_gibbous);

        } else if (moonPhase == 0.5) {
            return context.getString(R.string.txt_full_moon);

        } else if (0.5 < moonPhase && moonPhase < 0.75) {
            return context.getString(R.string.txt_waning_gibbous);

        } else if (moonPhase == 0.75) {
            return context.getString(R.string.txt_third_quarter);

        } else if (0.75 < moonPhase && moonPhase < 1) {
            return context.getString(R.string.txt_waning_crescent);

        } else if (moonPhase == 1) {
            return context.getString(R.string.txt_dark_moon);

        } else {
            return "";
        }
    }

    /**
     * Large-icon counterpart of getIconMinByCondition with the same keys. Null and unknown codes
     * give the large cloudy icon.
     */
    public static int getIconMaxByCondition(String condition) {
        if (condition == null) {
            return R.drawable.ic_cloudy_max;
        }

        switch (condition) {
            case "clear-day":
                return R.drawable.ic_sun_max;
            case "clear-night":
                return R.drawable.ic_sleep_max;
            case "rain":
                return R.drawable.ic_rain_max;
            case "snow":
                return R.drawable.ic_snow_max;
            case "sleet":
                return R.drawable.ic_sleet_max;
            case "wind":
                return R.drawable.ic_wind_max;
            case "fog":
                return R.drawable.ic_fog_max;
            case "partly-cloudy-day":
                return R.drawable.ic_partly_cloudy_day_max;
            case "partly-cloudy-night":
                return R.drawable.ic_partly_cloudy_night_max;

            default:
                return R.drawable.ic_cloudy_max;

        }
    }

    /**
     * millis is epoch milliseconds, and format is a Joda-Time pattern such as "HH:mm".
     */
    public static String formatDateInZone(long millis, String timezone, String format) {
        if (timezone == null || timezone.isEmpty()) {
            // A missing zone means the device's default zone.
            timezone = TimeZone.getDefault().getID();
        }
        // Joda's forID throws for an id it does not know, and this method does not catch it.
        return new DateTime(millis).withZone(DateTimeZone.forID(timezone)).toString(DateTimeFormat.forPattern(format));
    }

    /**
     * Matches whole summaries exactly and case-sensitively. Text without a case comes back
     * unchanged, so untranslated phrases still show in English.
     */
    public static String getLocalizedSummary(String summary, Context context) {
        if (summary == null || context == null) {
            return "";
        }

        switch (summary) {
            case "Partly Cloudy":
                return context.getString(R.string.txt_partly_cloudy);
            case "Mostly Cloudy":
                return context.getString(R.string.txt_mostly_cloudy);
            case "Foggy":
                return context.getString(R.string.txt_foggy);
            case "Overcast":
                return context.getString(R.string.txt_overcast);
            case "Rain and Breezy":
                return context.getString(R.string.txt_rain_breezy);
            case "Light Rain":
                return context.getString(R.string.txt_light_rain);
            case "Heavy Rain":
                return context.getString(R.string.heavy_rain);
            case "Rain":
                return context.getString(R.string.txt_rain);
            case "Drizzle":
                return context.getString(R.string.txt_dizzle);
            case "Clear":
                return context.getString(R.string.abc_clear);
            case "Humid and Partly Cloudy":
                return context.getString(R.string.txt_humid_cloudy);
            case "Humid":
                return context.getString(R.string.txt_humid);

            default:
                return summary;
        }
    }

    /**
     * offsetMillis is passed on to TimeFormatter. All three timestamps are epoch seconds, scaled
     * to millis.
     */
    public static SunRiseSetEnum getSunPhase(int offsetMillis, WeatherEntity weatherEntity) {
        if (weatherEntity != null && weatherEntity.getDaily() != null && weatherEntity.getDaily().getData() != null && !weatherEntity.getDaily().getData().isEmpty()) {
            // getCurrently() is used without a null check, so callers must supply it whenever
            // daily data is present.
            String timeNow = TimeFormatter.formatTime(weatherEntity.getCurrently().getTime() * 1000L, offsetMillis, "HH:mm");
            String timeRiseSun = TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, offsetMillis, "HH:mm");
            String timeSetSun = TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, offsetMillis, "HH:mm");
            if (TextUtils.isEmpty(timeNow) || TextUtils.isEmpty(timeRiseSun) || TextUtils.isEmpty(timeSetSun)) {
                return null;
            }
            // Zero-padded 24-hour "HH:mm" strings sort in the same order as the times they show,
            // so string comparison stands in for time comparison. Worked example: now "05:30" with
            // sunrise "06:12" is before sunrise, so the result is MIDNIGHT_TO_SUNRISE.
            if (timeNow.compareToIgnoreCase("00:00") >= 0 && timeNow.compareToIgnoreCase(timeRiseSun) < 0) {
                return SunRiseSetEnum.MIDNIGHT_TO_SUNRISE;
            }
            // A time equal to sunrise counts as daytime, and a time equal to sunset falls through
            // to SUNSET_TO_MIDNIGHT.
            if (timeNow.compareToIgnoreCase(timeRiseSun) >= 0 && timeNow.compareToIgnoreCase(timeSetSun) < 0) {
                return SunRiseSetEnum.SUNRISE_TO_SUNSET;
            }
            return SunRiseSetEnum.SUNSET_TO_MIDNIGHT;
        }
        return null;
    }

    /**
     * Uses half-open bands: below 3 is low, 3 up to 6 is moderate, 6 up to 8 is high, 8 up to 11
     * is very high, and 11 or more is extreme. For example, 7.9 is high and 8.0 is very high. A
     * NaN fails every test and lands on extreme.
     */
    public static String getUvIndexLabel(Context context, float uvIndex) {
        if (uvIndex < 3) {
            return context.getString(R.string.lbl_low);
        } else if (uvIndex < 6) {
            return context.getString(R.string.lbl_moderate);
        } else if (uvIndex < 8) {
            return context.getString(R.string.lbl_high);
        } else if (uvIndex < 11) {
            return context.getString(R.string.lbl_very_high);
        } else {
            return context.getString(R.string.lbl_extreme);
        }
    }

    public static boolean isUnsupported() {
        return false;
    }

    /**
     * Returns summary unchanged when either argument is null.
     */
    public static String localizeSummaryWithAnd(String summary, Context context) {
        if (context != null && summary != null) {
            if (summary.contains("and")) {
                // Splitting on "and" leaves spaces around each part, which trim removes before
                // lookup. Worked example: "Rain and Breezy" becomes "Rain" and "Breezy". Each part
                // is localized, then the parts are joined with the localized word for "and".
                String[] parts = summary.split("and");
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < parts.length; i++) {
                    if (i > 0) {
                        builder.append(" ").append(context.getString(R.string.abc_and)).append(" ");
                    }
                    // Each part goes through getLocalizedSummary, so a part with no translation
                    // stays in English.
                    builder.append(getLocalizedSummary(parts[i].trim(), context));
                }
                return builder.toString().trim();
            } else {
                return getLocalizedSummary(summary, context);
            }
        }
        return summary;
    }

    /**
     * Builds sixteen compass points, starting at north and going clockwise in 22.5° steps.
     */
    public static String getWindDirection(double bearing, Context context) {
        String[] directions = new String[]{context.getString(R.string.direction_north),
                context.getString(R.string.direction_north_north_east),
                context.getString(R.string.direction_north_east),
                context.getString(R.string.direction_east_north_east),
                context.getString(R.string.direction_east),
                context.getString(R.string.direction_east_south_east),
                context.getString(R.string.direction_south_east),
                context.getString(R.string.direction_south_south_east),
                context.getString(R.string.direction_south),
                context.getString(R.string.direction_south_south_west),
                context.getString(R.string.direction_south_west),
                context.getString(R.string.direction_west_south_west),
                context.getString(R.string.direction_west),
                context.getString(R.string.direction_west_north_west),
                context.getString(R.string.direction_north_west),
                context.getString(R.string.direction_north_norh_west)
        };

        // Adding half a step centres each sector on its point. Worked example: 100° gives 111.25 /
        // 22.5 = 4.94, which truncates to index 4, east. 350° gives 16.05, which truncates to 16,
        // and 16 % 16 wraps to north. Expects a bearing from 0 to 360.
        return directions[(int) ((bearing + 11.25) / 22.5) % 16];
    }

    /**
     * Chooses the unit from the WIND_SPEED_UNIT setting, which defaults to the Kmh name. Each
     * branch converts, rounds to a whole number and appends a space and the unit label.
     */
    public static String formatWindSpeed(Context context, double windSpeed) {
        StringBuilder builder = new StringBuilder();
        if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            // Treats the input as miles per hour here: 10 becomes 16 km.
            builder.append(Math.round(milesToKm(windSpeed)));
            builder.append(" ");
            builder.append(context.getString(R.string.distance_km));
        } else if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            builder.append(Math.round(mphToMs(windSpeed)));
            builder.append(" ");
            builder.append(context.getString(R.string.distance_ms));
        } else if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
            builder.append(Math.round(kmhToKnots(windSpeed)));
            builder.append(" ");
            builder.append(context.getString(R.string.distance_knot));
        } else if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
            builder.append(Math.round(mphToFtPerSec(windSpeed)));
            builder.append(" ");
            builder.append(context.getString(R.string.distance_fts));
        } else {
            // Any stored value that matches none of the named units prints the number as given,
            // rounded, with the miles label.
            builder.append(Math.round(windSpeed));
            builder.append(" ");
            builder.append(context.getString(R.string.distance_mi));
        }
        return builder.toString().trim();
    }

    /**
     * Checks only the last line, because that is where a height- or line-limited TextView puts its
     * ellipsis. Before the first layout, getLayout is null and the result is false.
     */
    public static boolean isEllipsized(TextView textView) {
        Layout layout = textView.getLayout();
        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0) {
                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                if (ellipsisCount > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false when the key has never been saved, assuming Preferences.getBoolean defaults to
     * false.
     */
    public static boolean is12HourFormat() {
        return Preferences.getInstance().getBoolean("KEY_FORMAT_TIME_12H");
    }

    /**
     * The home page shows the circle layout (with the sun arc). No setting chooses another one, and
     * the plain layout lacks views that the home page fills, such as the wind speed.
     */
    public static boolean isCircleLayout() {
        return true;
    }

    /**
     * Reads the same key as is12HourFormat and does not use the context.
     */
    public static boolean is12HourFormatEnabled(Context context) {
        return Preferences.getInstance().getBoolean("KEY_FORMAT_TIME_12H");
    }

    /**
     * Compares full process names exactly. Any failure, including a null list from
     * getRunningAppProcesses, is caught and gives false.
     */
    public static boolean isProcessRunning(Context context, String process) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            for (int i = 0; i < processes.size(); i++) {
                ActivityManager.RunningAppProcessInfo info = processes.get(i);
                if (info.processName.equals(process)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Compares the first two bytes with the gzip magic number, low byte first. The array needs at
     * least two bytes, or the index access throws.
     */
    public static boolean isGzipped(byte[] compressed) {
        return (compressed[0] == (byte) (GZIPInputStream.GZIP_MAGIC)) &&
                (compressed[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8));
    }

    public static boolean isFahrenheit() {
        return Preferences.getInstance().getBoolean("KEY_FAHRENHEIT_TEMPERATURE");
    }

    /**
     * Reports only the GPS provider; network location is not checked.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Matches on the fully qualified class name. The Integer.MAX_VALUE limit lets the loop see
     * every service the system reports.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On newer Android versions getRunningServices reports only the caller's own services,
        // which is enough to check one of this app's services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                ErrorLogger.log(service.service.getClassName() + " is running");
                return true;
            }
        }
        return false;
    }

    public static boolean isOngoingNotificationEnabled() {
        return Preferences.getInstance().getBoolean("KEY_NOTIFICATION_ONGOING");
    }

    /**
     * isInteractive exists from Lollipop on, and older systems use isScreenOn. Any failure is
     * logged and counts as off.
     */
    public static boolean isScreenOn(Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return powerManager.isInteractive();
            } else {
                return powerManager.isScreenOn();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    public static void loadImage(Context context, int resId, ImageView imageView) {
        if (context != null) {
            try {
                // Uses the same resource as placeholder and as error image, so the view shows that
                // drawable even if loading fails. Failures are logged and not thrown.
                Glide.with(context)
                        .load(resId)
                        .centerCrop()
                        .error(resId)
                        .placeholder(resId)
                        .into(imageView);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Treats null the same as an empty list, so callers need one check instead of two.
     */
    public static boolean isListNotEmpty(List list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Malformed JSON is caught and gives null, so callers must check the result.
     */
    public static WeatherEntity parseWeatherEntity(String json) {
        WeatherEntity weatherEntity = null;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<WeatherEntity>() {
            }.getType();
            // Parses in two steps: first to a generic JsonObject, then into WeatherEntity through
            // the TypeToken type.
            JsonObject elements = gson.fromJson(json, JsonObject.class);
            weatherEntity = gson.fromJson(elements, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weatherEntity;
    }

    /**
     * An empty setting gives "MM/dd/yyyy". Any other stored value is returned as a
     * SimpleDateFormat pattern.
     */
    public static String getDateFormatPattern(Context context) {
        String dateFormatPattern = Preferences.getInstance().getString("DATE_FORMAT", "");
        if (dateFormatPattern.isEmpty()) {
            return "MM/dd/yyyy";
        }
        // The settings' "system" choice is stored as this name, which is no pattern: the device's
        // own date format stands for it, as in formatDate.
        if (dateFormatPattern.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
            String format = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
            // When the device has no date format set, the pattern of the locale's medium date
            // format is used.
            return TextUtils.isEmpty(format) ? ((SimpleDateFormat) DateFormat.getMediumDateFormat(context)).toPattern() : format;
        }
        return dateFormatPattern;
    }

    /**
     * Returns null if compression fails, so callers must check the result before using it.
     */
    public static byte[] gzipCompress(String s) {
        try {
            int len = s.length();
            // The character count is only a starting capacity; the stream grows as needed.
            ByteArrayOutputStream arr = new ByteArrayOutputStream(len);
            GZIPOutputStream gzis = new GZIPOutputStream(arr);
            gzis.write(s.getBytes("UTF-8"));
            // Closing the gzip stream writes the trailer; reading the buffer before this would
            // give an incomplete archive.
            gzis.close();
            byte[] compressed = arr.toByteArray();
            arr.close();
            return compressed;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The stored value decides the path. Empty or "SYSTEM_DATE_FORMAT" uses the device setting,
     * and any other value is used as a pattern.
     */
    public static String formatDate(Context context, long millis) {
        try {
            String dateFormatPattern = Preferences.getInstance().getString("DATE_FORMAT", "");
            if (dateFormatPattern.isEmpty() || dateFormatPattern.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                String format = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
                // The device's own date format is preferred. If it is empty, the locale's medium
                // date format is used.
                java.text.DateFormat dateFormat = TextUtils.isEmpty(format) ? DateFormat.getMediumDateFormat(context.getApplicationContext()) : new SimpleDateFormat(format);
                return dateFormat.format(millis);
            } else {
                return formatDateWithPattern(millis, dateFormatPattern);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);

        }
        // Reached only after an exception, for example a stored pattern that SimpleDateFormat
        // rejects, and then formats as "MM/dd/yyyy".
        return formatDateWithPattern(millis, "MM/dd/yyyy");
    }

    /**
     * Uses the default locale and time zone. An invalid pattern throws IllegalArgumentException.
     */
    public static String formatDateWithPattern(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(millis);
    }

    /**
     * Each of the n characters is drawn from 62 alphanumeric symbols by SecureRandom. n of zero or
     * less gives an empty string.
     */
    public static String randomString(int n) {
        SecureRandom rnd = new SecureRandom();
        String letters = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++) {
            sb.append(letters.charAt(rnd.nextInt(letters.length())));
        }
        return sb.toString();
    }

    public static String readAssetText(final Context context, String name) {
        BufferedReader buffer = null;
        try {
            // Reads the asset at cities/<name>.txt as UTF-8, so name must not carry the extension.
            buffer = new BufferedReader(new InputStreamReader(context.getAssets().open(String.format("cities/%s.txt", name)), "UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = buffer.readLine()) != null) {
                // readLine drops line breaks, so the lines are joined with no separator before the
                // final trim.
                stringBuilder.append(line);
            }
            return stringBuilder.toString().trim();
        } catch (IOException e) {
            // A missing or unreadable asset is logged, and the method falls through to an empty
            // string.
            ErrorLogger.log(e);
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    ErrorLogger.log(e);
                }
            }
        }
        return "";
    }

    public static void refreshWidgetLists(Context context, int appWidgetId) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Tells the widget host that both list collections changed, so each list's adapter
            // reloads its items. Errors are logged.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
        } catch (Exception e) {
            ErrorLogger.log(e);

        }
    }

    /**
     * Like refreshWidgetLists, but only the daily list is reloaded.
     */
    public static void refreshDailyList(Context context, int appWidgetId) {
        try {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
        } catch (Exception e) {
            ErrorLogger.log(e);

        }
    }

    /**
     * Sends an update broadcast to every widget provider that has placed instances.
     */
    public static void updateAllWidgets(Context context) {

        // All sixteen blocks share one try, so an exception in any block skips every block after
        // it.
        try {
            // Each block targets one provider class explicitly, so only that provider gets the
            // broadcast.
            Intent widget4x3Update = new Intent(context, WidgetProvider_4x3.class);
            widget4x3Update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            AppWidgetManager aWM4x3Update = AppWidgetManager.getInstance(context);
            int[] ids4x3Update = aWM4x3Update.getAppWidgetIds(new ComponentName(context, WidgetProvider_4x3.class));
            // A provider with no placed instances gets no broadcast.
            if (ids4x3Update != null && ids4x3Update.length > 0) {
                // The ids ride in the standard extra, so the provider's update handler receives
                // exactly the placed instances.
                widget4x3Update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids4x3Update);
                context.sendBroadcast(widget4x3Update);
            }

            Intent widget5x3Update = new Intent(context, WidgetProvider_5x3.class);
            widget5x3Update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            AppWidgetManager aWM5x3Update = AppWidgetManager.getInstance(context);
            int[] ids5x3Update = aWM5x3Update.getAppWidgetIds(new ComponentName(context, WidgetProvider_5x3.class));
            if (ids5x3Update != null && ids5x3Update.length > 0) {
                widget5x3Update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids5x3Update);
                context.sendBroadcast(widget5x3Update);
            }

            Intent widget4x4Update = new Intent(context, WidgetProvider_4x4.class);
            widget4x4Update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            AppWidgetManager aWM4x4Update = AppWidgetManager.getInstance(context);
            int[] ids4x4Update = aWM4x4Update.getAppWidgetIds(new ComponentName(context, WidgetProvider_4x4.class));
            if (ids4x4Update != null && ids4x4Update.length > 0) {
                widget4x4Update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids4x4Update);
                context.sendBroadcast(widget4x4Update);
            }

            Intent widget5x4Update = new Intent(context, WidgetProvider_5x4.class);
            widget5x4Update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            AppWidgetManager aWM5x4Update = AppWidgetManager.getInstance(context);
            int[] ids5x4Update = aWM5x4Update.getAppWidgetIds(new ComponentName(context, WidgetProvider_5x4.class));
            if (ids5x4Update != null && ids5x4Update.length > 0) {
                widget5x4Update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids5x4Update);
                context.sendBroadcast(widget5x4Update);
            }

            Intent widget4x1Update = new Intent(context, WidgetProvider_4x1.class);
            widget4x1Update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            AppWidgetManager aWM4x1Update = AppWidgetManager.getInstance(context);
            int[] ids4x1Update = aWM4x1Update.getAppWidgetIds(new ComponentName(context, WidgetProvider_4x1.class));
            if (ids4x1Update != null && ids4x1Update.length > 0) {
                widget4x1Update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids4x1Update);
                context.sendBroadcast(widget4x1Update);
            }

            Intent widget5x1Update = new Intent(context, WidgetProvider_5x1.class);
            widget5x1Update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            AppWidgetManager aWM5x1Update = AppWidgetManager.getInstance(context);
            int[] ids5x1Update = aWM5x1Update.getAppWidgetIds(new ComponentName(context, WidgetProvider_5x1.class));
            if (ids5x1Update != null && ids5x1Update.length > 0) {
                widget5x1Update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids5x1Update);
                context.sendBroadcast(widget5x1Update);
            }

            Intent widget4x2Update = new Intent(context, WidgetProvider_4x2.class);
            widget4x2Update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            AppWidgetManager aWM4x2Update = AppWidgetManager.getInstance(context);
            int[] ids4x2Update = aWM4x2Update.getAppWidgetIds(new ComponentName(context, WidgetProvider_4x2.class));
            if (ids4x2Update != null && ids4x2Update.length > 0) {
                widget4x2Update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids4x2Update);
                context.sendBroadcast(widget4x2Update);
            }

            Intent widget5x2Update = new Intent(context, WidgetProvider_5x2.class);
            widget5x2Update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            AppWidgetManager aWM5x2Update = AppWidgetManager.getInstance(context);
            int[] ids5x2Update = aWM5x2Update.getAppWidgetIds(new ComponentName(context, WidgetProvider_5x2.class));
            if (ids5x2Update != null && ids5x2Update.length > 0) {
                widget5x2Update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids5x2Update);
                context.sendBroadcast(widget5x2Update);
            }

            // The transparent providers follow, using the same steps as the blocks above.
            Intent widgetTransparentProvider4x1Update = new Intent(context, WidgetTransparentProvider_4x1.class);
            widgetTransparentProvider4x1Update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            AppWidgetManager aWMT4x1Update = AppWidgetManager.getInstance(context);
            int[] idsT4x1Update = aWMT4x1Update.getAppWidgetIds(new ComponentName(context, WidgetTransparentProvider_4x1.class));
            if (idsT4x1Update != null && idsT4x1Update.length > 0) {
                widgetTransparentProvider4x1Update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsT4x1Update);
                context.sendBroadcast(widgetTransparentProvider4x1Update);
            }

            Intent widgetTransparentProvider4x2Update = new Intent(context, WidgetTransparentProvider_4x2.class);
            widgetTransparentProvider4x2Update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            AppWidgetManager aWMT4x2Update = AppWidgetManager.getInstance(context);
            int[] idsT4x2Update = aWMT4x2Update.getAppWidgetIds(new ComponentName(context, WidgetTransparentProvider_4x2.class));
            if (idsT4x2Update != null && idsT4x2Update.length > 0) {
                widgetTransparentProvider4x2Update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsT4x2Update);
                context.sendBroadcast(widgetTransparentProvider4x2Update);
            }

            Intent widgetTransparentProvider4x3Update = new Intent(context, WidgetTransparentProvider_4x3.class);
            widgetTransparentProvider4x3Update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            AppWidgetManager aWMT4x3Update = AppWidgetManager.getInstance(context);
            int[] idsT4x3Update = aWMT4x3Update.getAppWidgetIds(new ComponentName(context, WidgetTransparentProvider_4x3.class));
            if (idsT4x3Update != null && idsT4x3Update.length > 0) {
                widgetTransparentProvider4x3Update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsT4x3Update);
                context.sendBroadcast(widgetTransparentProvider4x3Update);
            }

            Intent widgetTransparentProvider4x4Update = new Intent(context, WidgetTransparentProvider_4x4.class);
            widgetTransparentProvider4x4Update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            AppWidgetManager aWMT4x4Update = AppWidgetManager.getInstance(context);
            int[] idsT4x4Update = aWMT4x4Update.getAppWidgetIds(new ComponentName(context, WidgetTransparentProvider_4x4.class));
            if (idsT4x4Update != null && idsT4x4Update.length > 0) {
                widgetTransparentProvider4x4Update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsT4x4Update);
                context.sendBroadcast(widgetTransparentProvider4x4Update);
            }

            Intent widgetTransparentProvider5x1Update = new Intent(context, WidgetTransparentProvider_5x1.class);
            widgetTransparentProvider5x1Update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            AppWidgetManager aWMT5x1Update = AppWidgetManager.getInstance(context);
            int[] idsT5x1Update = aWMT5x1Update.getAppWidgetIds(new ComponentName(context, WidgetTransparentProvider_5x1.class));
            if (idsT5x1Update != null && idsT5x1Update.length > 0) {
                widgetTransparentProvider5x1Update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsT5x1Update);
                context.sendBroadcast(widgetTransparentProvider5x1Update);
            }


            Intent widgetTransparentProvider5x2Update = new Intent(context, WidgetTransparentProvider_5x2.class);
            widgetTransparentProvider5x2Update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            AppWidgetManager aWMT5x2Update = AppWidgetManager.getInstance(context);
            int[] idsT5x2Update = aWMT5x2Update.getAppWidgetIds(new ComponentName(context, WidgetTransparentProvider_5x2.class));
            if (idsT5x2Update != null && idsT5x2Update.length > 0) {
                widgetTransparentProvider5x2Update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsT5x2Update);
                context.sendBroadcast(widgetTransparentProvider5x2Update);
            }

            Intent widgetTransparentProvider5x3Update = new Intent(context, WidgetTransparentProvider_5x3.class);
            widgetTransparentProvider5x3Update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            AppWidgetManager aWMT5x3Update = AppWidgetManager.getInstance(context);
            int[] idsT5x3Update = aWMT5x3Update.getAppWidgetIds(new ComponentName(context, WidgetTransparentProvider_5x3.class));
            if (idsT5x3Update != null && idsT5x3Update.length > 0) {
                widgetTransparentProvider5x3Update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsT5x3Update);
                context.sendBroadcast(widgetTransparentProvider5x3Update);
            }

            Intent widgetTransparentProvider5x4Update = new Intent(context, WidgetTransparentProvider_5x4.class);
            widgetTransparentProvider5x4Update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            AppWidgetManager aWMT5x4Update = AppWidgetManager.getInstance(context);
            int[] idsT5x4Update = aWMT5x4Update.getAppWidgetIds(new ComponentName(context, WidgetTransparentProvider_5x4.class));
            if (idsT5x4Update != null && idsT5x4Update.length > 0) {
                widgetTransparentProvider5x4Update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsT5x4Update);
                context.sendBroadcast(widgetTransparentProvider5x4Update);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);

        }
    }

    /**
     * On any exception, returns the input unchanged.
     */
    public static String removeDiacritics(String in) {
        String result = in;
        try {
            // NFD splits accented letters into a base letter plus combining marks, which are then
            // removed. "đ" and "Đ" have no such split, so they are replaced before the non-ASCII
            // filter, which would otherwise drop them. Worked example: "Đà Nẵng" becomes "Da
            // Nang".
            result = Normalizer.normalize(in, Normalizer.Form.NFD)
                    .replaceAll("đ", "d")
                    .replaceAll("Đ", "D")
                    .replaceAll("[\\p{InCombiningDiacriticalMarks}]", "")
                    .replaceAll("[^\\p{ASCII}]", "")
                    .replaceAll("\\p{M}", "");
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Percentages are of the default display's pixel size. Passing -1 leaves that dimension
     * unchanged.
     */
    public static void setViewSizePercent(Context context, View view, int perWidth, int perHeight) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int height = outMetrics.heightPixels;
        int width = outMetrics.widthPixels;

        // Integer arithmetic truncates: a 1920 px height at 33 gives 633. The view must already
        // have LayoutParams, and changing their fields does not itself request a new layout.
        if (perHeight != -1) {
            view.getLayoutParams().height = (height * perHeight) / 100;
        }
        if (perWidth != -1) {
            view.getLayoutParams().width = (width * perWidth) / 100;
        }
    }

    public static void toggleKeyboard(Activity activity, boolean isShow) {
        // Check if no view has focus:
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns early without a focused view in both modes, since hiding needs that view's
        // window token.
        if (activity.getCurrentFocus() == null) {
            return;
        }
        if (isShow) {
            // Toggles instead of only showing, so a call while the keyboard is already visible
            // hides it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }


    /* Dialog processing */
    public static void showProgress(Context context, String msg) {
        // Closes any earlier dialog first, so only the newest one is tracked. If the dialog cannot
        // be shown, for example from a non-activity context, the exception is caught and printed.
        dismissProgress();
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(msg);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for null or empty input and for any failure. Input shorter than 25 characters
     * throws inside the try and also gives null.
     */
    public static String decodeData(String data) {
        String baseDecryptData = null;
        if (data != null && !data.isEmpty()) {
            try {
                // Drops the last five characters, then the first five.
                String randomRemoveData = data.substring(0, data.length() - 5);
                String removedRandomRemoveData = randomRemoveData.substring(5);
                // Keeps the first ten characters, skips the next five and keeps the rest. Worked
                // example: a 45-character input becomes 35 after the edge trims, then 10 + 20 = 30
                // characters for Base64.
                String arr1 = removedRandomRemoveData.substring(0, 10);
                String arr2 = removedRandomRemoveData.substring(15);
                String baseEncryptData = arr1 + arr2;
                // The decoded bytes go through bytesToString, which unzips gzip data and reads
                // anything else as plain text.
                byte[] decodedData1 = android.util.Base64.decode(baseEncryptData, android.util.Base64.DEFAULT);
                String decryptData = bytesToString(decodedData1);
                baseDecryptData = urlDecode(decryptData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return baseDecryptData;
    }

    /**
     * Stops the service only when isServiceRunning reports it, and any error is printed and not
     * thrown.
     */
    public static void stopLockScreenService(Context context) {
        try {
            if (isServiceRunning(context, LockScreen.class)) {
                context.stopService(new Intent(context, LockScreen.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Cleared even when the dialog was not showing, so the next showProgress starts
                // fresh.
                progressDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null stays null. Malformed percent escapes are caught, and the input is then returned as it
     * was.
     */
    public static String urlDecode(String input) {
        String oldInput = input;
        try {
            if (oldInput == null)
                return null;
            // URLDecoder also turns "+" into a space.
            oldInput = URLDecoder.decode(oldInput, "utf-8");
        } catch (Exception ex) {
        }
        return oldInput;
    }

    /**
     * Packs text in four steps: gzip, Base64, random padding and URL encoding.
     */
    public static String encodeData(String data) {
        byte[] encodedData1 = gzipCompress(data);
        // Base64.DEFAULT breaks its output into lines, and the newlines are removed after the
        // padding is inserted.
        String baseEncryptData = android.util.Base64.encodeToString(encodedData1, android.util.Base64.DEFAULT);
        // Inserts five random characters at the start, five after the first ten Base64 characters,
        // and five at the end. This is the layout that decodeData cuts out. substring(10) needs at
        // least ten Base64 characters.
        String randomEncryptData = WeatherUtils.randomString(5) + baseEncryptData.substring(0, 10) + WeatherUtils.randomString(5) + baseEncryptData.substring(10) + WeatherUtils.randomString(5);
        String removedRandomEncryptData = randomEncryptData.replace("\n", "");
        // URL encoding turns the Base64 symbols "+", "/" and "=" into percent escapes.
        String urlEncode = urlEncode(removedRandomEncryptData);
        return urlEncode;
    }

    /**
     * Null stays null. Spaces become "+" and other reserved characters become percent escapes.
     */
    public static String urlEncode(String input) {
        String returnValue = input;
        try {
            if (returnValue == null)
                return null;
            returnValue = URLEncoder.encode(returnValue, "utf-8");
        } catch (Exception e) {
        }
        return returnValue;
    }

    /**
     * Null or empty input, and any failure, give an empty string. A one-byte array throws in
     * isGzipped and ends the same way.
     */
    public static String bytesToString(byte[] content) {
        String bString = "";
        if (content == null || content.length == 0) {
            return bString;
        }
        try {
            // Gzip data is unpacked as UTF-8 text.
            if (isGzipped(content)) {
                BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(content)), "UTF-8"));
                StringBuffer sb = new StringBuffer();
                String line;
                while ((line = in.readLine()) != null) {
                    // Lines are appended without their breaks, so the text comes back without its
                    // newlines.
                    sb.append(line);
                }
                return sb.toString();
            } else {
                // Bytes without the gzip header are read with the platform default charset.
                return (new String(content));
            }
        } catch (Exception e) {
        }

        return bString;
    }

    // Pads values from 0 to 9 with a leading zero
    public static String formatTwoDigits(long value) {
        String result = String.valueOf(value);
        // Only 0 to 9 get a leading zero: 7 gives "07", while 12 and -3 stay as they are.
        if (value < 10L && value >= 0L) {
            return "0" + value;
        }
        return result;
    }
}
