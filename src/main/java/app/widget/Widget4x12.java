/*
 * Renders the 4x1 player widget with layout widget_4x1 and widget type 1 for a track. update
 * builds a fresh RemoteViews, binds the button intents, then the track text and artwork, then the
 * style colors, and pushes the result to every id in appWidgetIds. The style comes from
 * WidgetStyle for type 1, the same number the skin button sends. The play, random and loop icons
 * come from WidgetStyle's own state, not from the arguments.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import audio.mediaplayer.ipod.musicplayer.R;

import artwork.AlbumArt;

import com.prisario.music.entity.Music;

import util.Logger;

public class Widget4x12 extends BaseAppWidget2 {
    public Widget4x12(int[] appWidgetIds) {
        super(appWidgetIds);
    }

    /**
     * Each button sends its own action string to WidgetClickEventReceiver; a tap on the whole
     * layout opens the main screen.
     */
    private void bindButtons(RemoteViews remoteViews) {
        remoteViews.setOnClickPendingIntent(R.id.btnPlay, createBroadcastIntent(this.context, "music_action_play_pause"));
        remoteViews.setOnClickPendingIntent(R.id.btnPrevious, createBroadcastIntent(this.context, "music_action_previous"));
        remoteViews.setOnClickPendingIntent(R.id.btnNext, createBroadcastIntent(this.context, "music_action_next"));
        remoteViews.setOnClickPendingIntent(R.id.btnModeRandom, createBroadcastIntent(this.context, "ACTION_MODE_RANDOM"));
        remoteViews.setOnClickPendingIntent(R.id.btnModeLoop, createBroadcastIntent(this.context, "ACTION_MODE_LOOP"));
        remoteViews.setOnClickPendingIntent(R.id.btnFavourite, createBroadcastIntent(this.context, "opraton_action_change_favourite"));
        // Type 1 identifies this widget to the skin change handler.
        remoteViews.setOnClickPendingIntent(R.id.btnSkin, createSkinIntent(this.context, 1));
        remoteViews.setOnClickPendingIntent(R.id.widget_layout, createActivityIntent(this.context));
    }

    private void bindContent(RemoteViews remoteViews, Music audioItem, AlbumArt albumArt, WidgetStyle.Style style) {
        // Title and artist share one line, for example "Song - Band".
        remoteViews.setTextViewText(R.id.widget_tv_small_music_title, audioItem.getTitle() + " - " + audioItem.getArtist());
        // Full opacity for the default artwork. Real artwork is dimmed by style.albumAlpha; for
        // example, 0.5 gives (int) 127.5 = 127.
        int alpha = 255;
        Bitmap bitmap = albumArt.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            remoteViews.setImageViewResource(R.id.widget_iv_album_pic, style.albumResId);
        } else {
            remoteViews.setImageViewBitmap(R.id.widget_iv_album_pic, bitmap);
            alpha = (int) (255.0f * style.albumAlpha);
        }
        remoteViews.setInt(R.id.widget_iv_album_pic, "setImageAlpha", alpha);
        remoteViews.setImageViewResource(R.id.btnModeRandom, WidgetStyle.randomModeIcon());
        remoteViews.setImageViewResource(R.id.btnModeLoop, WidgetStyle.loopModeIcon());
        remoteViews.setImageViewResource(R.id.btnPlay, WidgetStyle.playPauseIcon());
    }

    private void bindStyle(RemoteViews remoteViews, Music audioItem, WidgetStyle.Style style) {
        remoteViews.setInt(R.id.widget_layout, "setBackgroundColor", style.backgroundColor);
        remoteViews.setTextColor(R.id.widget_tv_small_music_title, style.titleColor);
        remoteViews.setInt(R.id.btnPlay, "setColorFilter", style.filterColor);
        remoteViews.setInt(R.id.btnPrevious, "setColorFilter", style.filterColor);
        remoteViews.setInt(R.id.btnNext, "setColorFilter", style.filterColor);
        remoteViews.setInt(R.id.btnModeRandom, "setColorFilter", style.filterColor);
        remoteViews.setInt(R.id.btnModeLoop, "setColorFilter", style.filterColor);
        remoteViews.setInt(R.id.btnSkin, "setColorFilter", style.filterColor);
        // An unfavorited track gets the outline icon tinted like the other buttons. A favorited
        // track gets the selected icon with a fixed tint that ignores the style.
        if (!audioItem.isFavorite()) {
            remoteViews.setImageViewResource(R.id.btnFavourite, R.drawable.widget_favourite);
            remoteViews.setInt(R.id.btnFavourite, "setColorFilter", style.filterColor);
            return;
        }
        remoteViews.setImageViewResource(R.id.btnFavourite, R.drawable.widget_favourite_selected);
        remoteViews.setInt(R.id.btnFavourite, "setColorFilter", -42406);
    }

    @Override
    public void update(Music audioItem, AlbumArt albumArt) {
        // A new RemoteViews is built on each update, since updateAppWidget replaces the widget's
        // views with what is set here.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x1);
        // Style for type 1, using that type's light or dark background setting.
        WidgetStyle.Style style = WidgetStyle.createStyle(1, WidgetStyle.isLightBackground(1));
        bindButtons(remoteViews);
        bindContent(remoteViews, audioItem, albumArt, style);
        bindStyle(remoteViews, audioItem, style);
        try {
            // Failures are swallowed and logged only when Logger.debug is on.
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, remoteViews);
        } catch (Exception e) {
            if (Logger.debug) {
                Log.e("BaseAppWidget", e.getMessage());
            }
        }
    }

    @Override
    protected int convertSize(int origin) {
        // A quarter of the screen size with integer division: 1080 gives 270, and 1083 also gives
        // 270.
        return origin / 4;
    }
}
