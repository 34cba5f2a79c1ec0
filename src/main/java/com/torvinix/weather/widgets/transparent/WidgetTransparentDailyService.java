/*
 * Answers each RemoteViewsService factory request with a new DailyWidgetFactory built from this
 * service and the incoming Intent.
 */
package com.torvinix.weather.widgets.transparent;

import android.content.Intent;
import android.widget.RemoteViewsService;

import unnamed.DailyWidgetFactory;

public class WidgetTransparentDailyService extends RemoteViewsService {

    public WidgetTransparentDailyService() {
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new DailyWidgetFactory(this, intent);
    }
}
