/*
 * Renders the 4x2 player widget with layout widget_4x2 and widget type 3. update builds a new
 * RemoteViews, binds all button intents, then the title, the artist-and-album line, the track
 * index text and the artwork, then the colors, and pushes the result to all appWidgetIds. Besides
 * the 4x1 controls it shows the track index from WidgetStyle and colors an inner linear container
 * separately from the outer background.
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

public class Widget4x22 extends BaseAppWidget2 {
    public Widget4x22(int[] appWidgetIds) {
        super(appWidgetIds);
    }

    /**
     * Each control sends its own action to WidgetClickEventReceiver, and the whole layout opens
     * the main screen.
     */
    private void bindButtons(RemoteViews remoteViews) {
        remoteViews.setOnClickPendingIntent(R.id.btnPlay, createBroadcastIntent(this.context, "music_action_play_pause"));
        remoteViews.setOnClickPendingIntent(R.id.btnPrevious, createBroadcastIntent(this.context, "music_action_previous"));
        remoteViews.setOnClickPendingIntent(R.id.btnNext, createBroadcastIntent(this.context, "music_action_next"));
        remoteViews.setOnClickPendingIntent(R.id.btnModeRandom, createBroadcastIntent(this.context, "ACTION_MODE_RANDOM"));
        remoteViews.setOnClickPendingIntent(R.id.btnModeLoop, createBroadcastIntent(this.context, "ACTION_MODE_LOOP"));
        remoteViews.setOnClickPendingIntent(R.id.btnFavourite, createBroadcastIntent(this.context, "opraton_action_change_favourite"));
        // Type 3 identifies this widget to the skin change handler and matches the style type in
        // update.
        remoteViews.setOnClickPendingIntent(R.id.btnSkin, createSkinIntent(this.context, 3));
        remoteViews.setOnClickPendingIntent(R.id.widget_layout, createActivityIntent(this.context));
    }

    private void bindContent(RemoteViews remoteViews, Music audioItem, AlbumArt albumArt, WidgetStyle.Style style) {
        int alpha;
        remoteViews.setTextViewText(R.id.widget_tv_small_music_title, audioItem.getTitle());
        // Artist and album are joined with a bullet, for example "Band • Album".
        remoteViews.setTextViewText(R.id.widget_tv_small_music_artist, audioItem.getArtist() + " \u2022 " + audioItem.getAlbum());
        // The index text comes from WidgetStyle, not from the Music argument.
        remoteViews.setTextViewText(R.id.widget_tv_small_music_index, WidgetStyle.trackIndexText());
        Bitmap bitmap = albumArt.getBitmap();
        // Missing or recycled artwork is replaced by the style's default image at full opacity.
        if (bitmap == null || bitmap.isRecycled()) {
            remoteViews.setImageViewResource(R.id.widget_iv_album_pic, style.albumResId);
            alpha = 255;
        } else {
            remoteViews.setImageViewBitmap(R.id.widget_iv_album_pic, bitmap);
            // Real artwork is dimmed by the style; an albumAlpha of 0.6 gives (int) 153.0 = 153.
            alpha = (int) (255.0f * style.albumAlpha);
        }
        remoteViews.setInt(R.id.widget_iv_album_pic, "setImageAlpha", alpha);
        // The mode and play icons reflect WidgetStyle's current state at the time of the update.
        remoteViews.setImageViewResource(R.id.btnModeRandom, WidgetStyle.randomModeIcon());
        remoteViews.setImageViewResource(R.id.btnModeLoop, WidgetStyle.loopModeIcon());
        remoteViews.setImageViewResource(R.id.btnPlay, WidgetStyle.playPauseIcon());
    }

    private void bindStyle(RemoteViews remoteViews, Music audioItem, WidgetStyle.Style style) {
        remoteViews.setInt(R.id.widget_layout, "setBackgroundColor", style.backgroundColor);
        // The inner container gets its own background color from the style, separate from the
        // outer layout.
        remoteViews.setInt(R.id.widget_linear, "setBackgroundColor", style.linearBackgroundColor);
        remoteViews.setTextColor(R.id.widget_tv_small_music_title, style.titleColor);
        remoteViews.setTextColor(R.id.widget_tv_small_music_artist, style.textColor);
        remoteViews.setTextColor(R.id.widget_tv_small_music_index, style.textColor);
        remoteViews.setInt(R.id.btnPlay, "setColorFilter", style.filterColor);
        remoteViews.setInt(R.id.btnPrevious, "setColorFilter", style.filterColor);
        remoteViews.setInt(R.id.btnNext, "setColorFilter", style.filterColor);
        remoteViews.setInt(R.id.btnModeRandom, "setColorFilter", style.filterColor);
        remoteViews.setInt(R.id.btnModeLoop, "setColorFilter", style.filterColor);
        remoteViews.setInt(R.id.btnSkin, "setColorFilter", style.filterColor);
        // An unfavorited track gets the outline icon in the filter color. A favorited track gets
        // the selected icon with a fixed tint that ignores the style.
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
        // A fresh RemoteViews each time, since updateAppWidget replaces the widget's views with
        // exactly what is set here.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x2);
        WidgetStyle.Style style = WidgetStyle.createStyle(3, WidgetStyle.isLightBackground(3));
        bindButtons(remoteViews);
        bindContent(remoteViews, audioItem, albumArt, style);
        bindStyle(remoteViews, audioItem, style);
        try {
            // All ids in appWidgetIds are updated at once; exceptions are swallowed and logged
            // only in debug mode.
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, remoteViews);
        } catch (Exception e) {
            if (Logger.debug) {
                Log.e("BaseAppWidget", e.getMessage());
            }
        }
    }

    @Override
    protected int convertSize(int origin) {
        // A quarter of the screen size with integer division: 1440 gives 360.
        return origin / 4;
    }
}
