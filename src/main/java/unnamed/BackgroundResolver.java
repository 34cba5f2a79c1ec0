package unnamed;

import com.torvinix.weather.v2.R;

/**
 * Picks the widget background for a Dark Sky icon name. The widgets and the weather news card use
 * these smaller pictures; the main screen uses WeatherUtils.getBackgroundByCondition.
 */
public class BackgroundResolver {

    /**
     * An empty, null or unknown icon gives the default widget background.
     */
    public static int getBackgroundRes(String icon) {
        if (icon == null) {
            return R.drawable.partly_cloudy_day_widget_bg;
        }
        switch (icon) {
            case "clear-day":
                return R.drawable.bg_clear_day_min;
            case "clear-night":
                return R.drawable.bg_clear_night_min;
            case "rain":
                return R.drawable.bg_rain_min;
            case "snow":
                return R.drawable.bg_snow_min;
            case "sleet":
                return R.drawable.bg_sleet_min;
            case "wind":
                return R.drawable.bg_wind_min;
            case "fog":
                return R.drawable.bg_fog_min;
            case "cloudy":
                return R.drawable.bg_cloudy_min;
            case "partly-cloudy-night":
                return R.drawable.bg_partly_cloudy_night_min;
            case "night":
                return R.drawable.bg_night_min;
            default:
                return R.drawable.partly_cloudy_day_widget_bg;
        }
    }
}
