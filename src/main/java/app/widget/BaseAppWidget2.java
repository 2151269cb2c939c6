/*
 * Shared base for the player widgets. It keeps the widget ids and a Context, derives a layout size
 * from the screen size through the subclass's convertSize, and builds the PendingIntents that
 * subclasses bind to buttons. attach must run before a subclass's update, because update reads the
 * context that attach stores and that is null until then.
 */
package app.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.ui.util.HighlightUtils;

import com.prisario.music.model.player.widget.WidgetClickEventReceiver;
import com.prisario.music.service.WidgetMusicService;

import util.PendingIntentFlags;
import util.ScreenUtils;

public abstract class BaseAppWidget2 implements AppWidget {
    protected final int[] appWidgetIds;
    protected Context context;
    /**
     * Set only by attach, so it is zero before the first attach.
     */
    protected int layoutSize;

    public BaseAppWidget2(int[] appWidgetIds) {
        this.appWidgetIds = appWidgetIds;
    }

    @Override
    public final int getSize() {
        return layoutSize;
    }

    @Override
    public final int getCurrentSize() {
        return this.layoutSize;
    }

    @Override
    public void attach(Context context) {
        this.context = context;
        this.layoutSize = convertSize(ScreenUtils.getScreenSize(context));
    }

    /**
     * Maps the size from ScreenUtils.getScreenSize to this widget's layout size; the subclasses
     * shown here divide it by 4.
     */
    protected abstract int convertSize(int origin);

    protected PendingIntent createBroadcastIntent(Context context, String action) {
        Intent intent = new Intent(context, WidgetClickEventReceiver.class);
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The request code is the current time truncated to int, so calls made in different
        // milliseconds give distinct PendingIntents instead of reusing one. The explicit package
        // keeps the broadcast inside this app.
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, PendingIntentFlags.getFlags());
    }

    protected PendingIntent createActivityIntent(Context context) {
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), HighlightUtils.createMainIntent(context), PendingIntentFlags.getFlags());
    }

    protected Intent createServiceIntent(Context context, int[] widgetIds) {
        Intent intent = new Intent(context, WidgetMusicService.class);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        // The whole id array travels under the single extra key appWidgetId.
        intent.putExtra("appWidgetId", widgetIds);
        return intent;
    }

    protected PendingIntent createClickIntent(Context context) {
        Intent intent = new Intent(context, WidgetClickEventReceiver.class);
        // Carries no action; withFlag adds FLAG_UPDATE_CURRENT to the shared flags.
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, PendingIntentFlags.withFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    protected PendingIntent createSkinIntent(Context context, int widgetType) {
        Intent intent = new Intent(context, WidgetClickEventReceiver.class);
        intent.setAction("music_action_change_widget_skin");
        intent.putExtra("music_action_data", widgetType);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The widget type is also the request code, so each type gets one stable PendingIntent
        // that later calls match again, unlike the time-based codes above.
        return PendingIntent.getBroadcast(context, widgetType, intent, PendingIntentFlags.getFlags());
    }
}
