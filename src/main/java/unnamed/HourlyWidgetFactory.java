/*
 * Fills a home-screen widget's hourly list from cached weather, one page at a time.
 * onDataSetChanged finds the widget's place and its stored forecast, keeps the hours from one hour
 * ago onward, and copies one page of up to six into hours. getCount and getViewAt then read only
 * hours, so they show nothing until a refresh fills it. page lives as long as the factory; it
 * moves on only when the widget's id is queued in WidgetPrefs.hourlyNextWidgetIds, and it wraps to
 * 0 past the last page.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.DataHour;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Rows of a widget's hourly list (WidgetHourlyService): one page of the cached hours of the
 * widget's place, from the current hour on, in the place's time. A tap on a row sends
 * WIDGET_HOURLY_NEXT, which turns to the next page; after the last page the first comes again.
 */
public class HourlyWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    private static final int HOURS_PER_PAGE = 6;
    private final Context context;
    private final int widgetId;
    private final List<DataHour> hours = new ArrayList<>();
    /**
     * Stays the device zone until a forecast loads; getViewAt uses it to give each hour's offset.
     */
    private TimeZone timeZone = TimeZone.getDefault();
    private int page;

    public HourlyWidgetFactory(Context context, Intent intent) {
        this.context = context;
        this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // Cleared first, so each early return below leaves getCount at 0 rather than showing old
        // rows.
        hours.clear();
        WeatherDataSource dataSource = new WeatherDataSource();
        Address address = dataSource.getAddress(context, WidgetPrefs.getAddressKey(context, widgetId), widgetId);
        WeatherEntity weather = address == null ? null : dataSource.loadWeather(context, address);
        if (weather == null || weather.getHourly() == null || weather.getHourly().getData() == null) {
            return;
        }
        // The current place is shown in the device's zone; a saved place uses the zone id of its
        // forecast.
        timeZone = address.isCurrentAddress ? TimeZone.getDefault() : TimeZone.getTimeZone(weather.getTimezone());
        List<DataHour> upcoming = new ArrayList<>();
        // Epoch seconds, like hour.getTime(). At 10:20 the 10:00 entry is after 9:20 and is kept
        // as the hour in progress, while 9:00 is dropped.
        long hourAgo = System.currentTimeMillis() / 1000 - 3600;
        for (DataHour hour : weather.getHourly().getData()) {
            if (hour.getTime() > hourAgo) {
                upcoming.add(hour);
            }
        }
        // remove returns true only if a tap queued this id, so each tap turns exactly one page and
        // a plain refresh keeps the page.
        if (WidgetPrefs.hourlyNextWidgetIds.remove(String.valueOf(widgetId))) {
            page++;
        }
        // With 20 hours, pages 0 to 3 exist (page 3 holds 2 rows); page 4 starts at 24, which is
        // at least 20, so it wraps to 0. With no hours, page is reset to 0 and the sublist is
        // empty.
        if (page * HOURS_PER_PAGE >= upcoming.size()) {
            page = 0;
        }
        // The upper min keeps the last page short instead of running past the list.
        hours.addAll(upcoming.subList(Math.min(page * HOURS_PER_PAGE, upcoming.size()),
                Math.min((page + 1) * HOURS_PER_PAGE, upcoming.size())));
    }

    @Override
    public void onDestroy() {
        hours.clear();
    }

    @Override
    public int getCount() {
        return hours.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        DataHour hour = hours.get(position);
        long millis = hour.getTime() * 1000L;
        String pattern = WeatherUtils.is12HourFormatEnabled(context) ? "h a" : "HH:mm";
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.item_widget_hour);
        // The offset is taken at that hour's own instant, so a daylight-saving change inside the
        // list shifts the later rows correctly.
        row.setTextViewText(R.id.tv_widget_item_time, TimeFormatter.formatTime(millis, timeZone.getOffset(millis), pattern));
        row.setImageViewResource(R.id.iv_widget_item_icon, WeatherUtils.getIconMinByCondition(hour.getIcon()));
        row.setTextViewText(R.id.tv_widget_item_temp, formatTemperature(hour.getTemperature()));
        // An empty fill-in merges with the list's click template, which per the class comment
        // sends WIDGET_HOURLY_NEXT.
        row.setOnClickFillInIntent(R.id.ll_widget_item, new Intent());
        return row;
    }

    /**
     * Whole degrees in the unit of the settings, from Fahrenheit.
     */
    public static String formatTemperature(double fahrenheit) {
        // Rounds before converting and again after: 71.6°F becomes 72, then about 22.2°C, then 22.
        long degrees = WeatherUtils.isFahrenheit() ? Math.round(fahrenheit)
                : Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(fahrenheit)));
        return degrees + "°";
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across pages.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
