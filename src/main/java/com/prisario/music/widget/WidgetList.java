/*
 * Refreshes all given ids of this provider together by wrapping them in one WidgetList2 and
 * passing it to updateWidget.
 */
package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import app.widget.AppWidget;
import app.widget.WidgetList2;

public class WidgetList extends BaseAppWidget {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        AppWidget appWidget = new WidgetList2(appWidgetIds);
        updateWidget(context, appWidget);
    }

}
