/*
 * Serves the widget's daily forecast list by returning a DailyWidgetFactory built from the bound
 * intent.
 */
package com.torvinix.weather.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

import unnamed.DailyWidgetFactory;

public class WidgetDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new DailyWidgetFactory(this, intent);
    }
}
