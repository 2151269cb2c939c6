/*
 * Picks a layout for each widget instance from its current size. Each id's reported dimensions are
 * converted from dp and compared: a tall enough widget is drawn as Widget4x22, otherwise as
 * Widget4x1Large2. Full updates and option changes both go through updateWidgetView, one id at a
 * time.
 */
package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

import app.widget.AppWidget;
import app.widget.Widget4x1Large2;
import app.widget.Widget4x22;

import util.ArrayUtils;
import util.DensityUtil;
import util.ScreenUtils;

public class Widget4x1Large extends BaseAppWidget {

    private void updateWidgetView(Context context, int appWidgetId, int minWidth, int minHeight) {
        AppWidget appWidget;
        // The switch point is a height of 40% of the width. At 400 px wide, 160 px tall gives
        // Widget4x22 and 150 px tall gives Widget4x1Large2.
        if (minHeight >= minWidth * 0.4f) {
            appWidget = new Widget4x22(new int[] {appWidgetId });
        } else {
            appWidget = new Widget4x1Large2(new int[] {appWidgetId });
        }
        updateWidget(context, appWidget);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Landscape reads the maximum width and minimum height; portrait reads the minimum width
        // and maximum height. Only the changed id is redrawn.
        boolean isLandScape = ScreenUtils.isLandscape(context);
        int minWidth = DensityUtil.dp2px(context, newOptions.getInt(isLandScape ? AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH : AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
        int minHeight = DensityUtil.dp2px(context, newOptions.getInt(isLandScape ? AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT : AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
        updateWidgetView(context, appWidgetId, minWidth, minHeight);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // If ArrayUtils.getLength reports zero ids, the update ends with nothing drawn.
        if (ArrayUtils.getLength(appWidgetIds) == 0) {
            return;
        }

        boolean isLandScape = ScreenUtils.isLandscape(context);

        for (int appWidgetId : appWidgetIds) {
            Bundle bundle = appWidgetManager.getAppWidgetOptions(appWidgetId);
            int minWidth = DensityUtil.dp2px(context, bundle.getInt(isLandScape ? AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH : AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
            int minHeight = DensityUtil.dp2px(context, bundle.getInt(isLandScape ? AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT : AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
            updateWidgetView(context, appWidgetId, minWidth, minHeight);
        }
    }

}
