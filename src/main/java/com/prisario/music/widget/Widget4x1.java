/*
 * Refreshes all the given ids of this provider at once by wrapping them in a single Widget4x12 and
 * passing it to updateWidget.
 */
package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import app.widget.AppWidget;
import app.widget.Widget4x12;

public class Widget4x1 extends BaseAppWidget {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        AppWidget appWidget = new Widget4x12(appWidgetIds);
        updateWidget(context, appWidget);
    }

}
