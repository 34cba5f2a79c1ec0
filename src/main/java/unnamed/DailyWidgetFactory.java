/*
 * Builds the rows of a widget's daily list. onDataSetChanged loads the widget's place and its
 * cached weather through WeatherDataSource. It picks the time zone, turns the page when
 * WidgetPrefs.dailyNextWidgetIds holds this widget's id, and copies that page's days into days.
 * getCount and getViewAt then read only days, so a failed load shows an empty list.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.DataDay;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Rows of a widget's daily list (WidgetDailyService): one page of the cached days of the
 * widget's place, weekday, icon, high and low. A tap on a row sends WIDGET_DAILY_NEXT, which turns
 * to the next page; after the last page the first comes again.
 */
public class DailyWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * With 8 cached days there are two pages, days 0–3 and 4–7; with 7 the second page holds three
     * rows.
     */
    private static final int DAYS_PER_PAGE = 4;
    private final Context context;
    private final int widgetId;
    private final List<DataDay> days = new ArrayList<>();
    private TimeZone timeZone = TimeZone.getDefault();
    /**
     * Starts at 0 and lasts as long as this factory, across every refresh.
     */
    private int page;

    public DailyWidgetFactory(Context context, Intent intent) {
        this.context = context;
        // Without the extra the id is INVALID_APPWIDGET_ID, and that id is used for the address
        // lookup.
        this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // Cleared before loading, so every early return leaves zero rows rather than the old page.
        days.clear();
        WeatherDataSource dataSource = new WeatherDataSource();
        Address address = dataSource.getAddress(context, WidgetPrefs.getAddressKey(context, widgetId), widgetId);
        WeatherEntity weather = address == null ? null : dataSource.loadWeather(context, address);
        if (weather == null || weather.getDaily() == null || weather.getDaily().getData() == null) {
            return;
        }
        // The current place follows the device's zone; a saved place uses the zone id sent with
        // its weather.
        timeZone = address.isCurrentAddress ? TimeZone.getDefault() : TimeZone.getTimeZone(weather.getTimezone());
        List<DataDay> all = weather.getDaily().getData();
        // remove returns true only when the id was present and also takes it out, so each tap
        // turns exactly one page.
        if (WidgetPrefs.dailyNextWidgetIds.remove(String.valueOf(widgetId))) {
            page++;
        }
        // Wraps past the end: with 8 days page 2 gives 8 >= 8 and goes back to page 0.
        if (page * DAYS_PER_PAGE >= all.size()) {
            page = 0;
        }
        // Both bounds are clamped to the list size, so the last page may be short.
        days.addAll(all.subList(Math.min(page * DAYS_PER_PAGE, all.size()), Math.min((page + 1) * DAYS_PER_PAGE, all.size())));
    }

    @Override
    public void onDestroy() {
        days.clear();
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        DataDay day = days.get(position);
        // The day's time is in seconds and is turned into epoch milliseconds.
        long millis = day.getTime() * 1000L;
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.item_widget_day);
        row.setTextViewText(R.id.tv_widget_item_time, TimeFormatter.formatTime(millis, timeZone.getOffset(millis), "EEE"));
        row.setImageViewResource(R.id.iv_widget_item_icon, WeatherUtils.getIconMinByCondition(day.getIcon()));
        row.setTextViewText(R.id.tv_widget_item_temp, HourlyWidgetFactory.formatTemperature(day.getTemperatureMax()));
        row.setTextViewText(R.id.tv_widget_item_temp_min, HourlyWidgetFactory.formatTemperature(day.getTemperatureMin()));
        // An empty fill-in intent makes the row clickable with the list's click template, adding
        // no extras.
        row.setOnClickFillInIntent(R.id.ll_widget_item, new Intent());
        return row;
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
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, and the same position holds another day after a page turn.
        return false;
    }
}
