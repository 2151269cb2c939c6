/*
 * Shared base for the home-screen widget providers. Each subclass's onUpdate builds an AppWidget
 * for its ids and calls updateWidget. updateWidget attaches it and draws the current music and
 * album art, unless that widget class is marked as updated, and then starts an image load into it
 * in every case. sendUpdateBroadcast asks for a refresh within the app's own package. onReceive
 * fills in the placed widget ids for the receiving subclass before the framework dispatches to
 * onUpdate.
 */
package com.prisario.music.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.playback.AudioController;
import app.widget.AppWidget;
import app.widget.WidgetImageTarget;

import com.prisario.music.entity.Music;

import util.AppContext;
import util.Logger;

import java.util.HashMap;
import java.util.Map;

import artwork.AlbumArt;
import image.ImageLoader;

public abstract class BaseAppWidget extends AppWidgetProvider {
    /**
     * Keyed by AppWidget class name and shared by every provider. markUpdated only ever stores
     * TRUE.
     */
    private static final Map<String, Boolean> hasUpdatedMap = new HashMap<>();

    public static void sendUpdateBroadcast(Context context) {
        try {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.error("BaseAppWidget", e);
        }
    }

    public static void markUpdated(AppWidget appWidget) {
        Boolean hasUpdated = Boolean.TRUE;
        if (!hasUpdated.equals(hasUpdatedMap.get(appWidget.getClass().getName()))) {
            if (Logger.debug) {
                Log.e("BaseAppWidget", appWidget.getClass().getSimpleName() + " onUpdate hasUpdated:" + hasUpdated);
            }
            hasUpdatedMap.put(appWidget.getClass().getName(), hasUpdated);
        }
    }

    protected void updateWidget(Context context, AppWidget appWidget) {
        Music music = AudioController.getInstance().getCurrentMusic();
        Application application = AppContext.getInstance().getApplication();
        // When an application instance is available it is used instead of the context passed to
        // the receiver, so the widget is attached to the application.
        if (application != null) {
            context = application;
        }
        appWidget.attach(context);
        String key = appWidget.getClass().getName();
        boolean hasUpdated = Boolean.TRUE.equals(hasUpdatedMap.get(key));
        if (!hasUpdated) {
            appWidget.update(music, AlbumArt.getCurrent());
        }
        if (Logger.debug) {
            Log.e("BaseAppWidget", appWidget.getClass().getSimpleName() + " onUpdate hasUpdated:" + hasUpdated);
        }
        ImageLoader.load(context, music, new WidgetImageTarget(appWidget, music));
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A size or option change refreshes only that one id, through the subclass's onUpdate.
        onUpdate(context, appWidgetManager, new int[] {appWidgetId });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Logger.debug) {
            Log.e("BaseAppWidget", " onReceive:" + action);
        }
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            // The broadcast from sendUpdateBroadcast carries no ids. Without this lookup, the
            // framework would have none to pass on to onUpdate.
            ComponentName componentName = new ComponentName(context, getClass());
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(componentName));
        }
        super.onReceive(context, intent);
    }
}
