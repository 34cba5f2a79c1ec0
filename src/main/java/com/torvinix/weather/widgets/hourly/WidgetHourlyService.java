/*
 * Serves the widget's hourly forecast list by returning an HourlyWidgetFactory built from the
 * bound intent.
 */
package com.torvinix.weather.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

import unnamed.HourlyWidgetFactory;

public class WidgetHourlyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new HourlyWidgetFactory(this, intent);
    }
}
