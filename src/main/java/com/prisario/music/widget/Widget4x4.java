/*
 * Refreshes all given ids of this provider together by wrapping them in one Widget4x42 and handing
 * it to updateWidget.
 */
package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import app.widget.AppWidget;
import app.widget.Widget4x42;

public class Widget4x4 extends BaseAppWidget {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        AppWidget appWidget = new Widget4x42(appWidgetIds);
        updateWidget(context, appWidget);
    }

}
