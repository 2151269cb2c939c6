/*
 * Renders the large 4x1 player widget with layout widget_4x1_large and widget type 2. update
 * builds a new RemoteViews, binds the buttons, then the track text and artwork, then the colors,
 * and sends the result to all appWidgetIds. This widget has no random or loop buttons, and it
 * shows the title and the artist-and-album text on separate lines.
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

public class Widget4x1Large2 extends BaseAppWidget2 {
    public Widget4x1Large2(int[] appWidgetIds) {
        super(appWidgetIds);
    }

    /**
     * Binds play, previous, next and favorite broadcasts, the skin switch and the tap-to-open
     * intent; there are no mode buttons here.
     */
    private void bindButtons(RemoteViews remoteViews) {
        remoteViews.setOnClickPendingIntent(R.id.btnPlay, createBroadcastIntent(this.context, "music_action_play_pause"));
        remoteViews.setOnClickPendingIntent(R.id.btnPrevious, createBroadcastIntent(this.context, "music_action_previous"));
        remoteViews.setOnClickPendingIntent(R.id.btnNext, createBroadcastIntent(this.context, "music_action_next"));
        remoteViews.setOnClickPendingIntent(R.id.btnFavourite, createBroadcastIntent(this.context, "opraton_action_change_favourite"));
        // Type 2 tells the skin change handler which widget asked.
        remoteViews.setOnClickPendingIntent(R.id.btnSkin, createSkinIntent(this.context, 2));
        remoteViews.setOnClickPendingIntent(R.id.widget_layout, createActivityIntent(this.context));
    }

    private void bindContent(RemoteViews remoteViews, Music audioItem, AlbumArt albumArt, WidgetStyle.Style style) {
        int alpha;
        remoteViews.setTextViewText(R.id.widget_tv_small_music_title, audioItem.getTitle());
        // Second line, for example "Band • Album".
        remoteViews.setTextViewText(R.id.widget_tv_small_music_artist, audioItem.getArtist() + " \u2022 " + audioItem.getAlbum());
        Bitmap bitmap = albumArt.getBitmap();
        // Missing or recycled artwork falls back to the style's default image at full opacity.
        if (bitmap == null || bitmap.isRecycled()) {
            remoteViews.setImageViewResource(R.id.widget_iv_album_pic, style.albumResId);
            alpha = 255;
        } else {
            remoteViews.setImageViewBitmap(R.id.widget_iv_album_pic, bitmap);
            // Real artwork is dimmed, for example an albumAlpha of 0.8 gives (int) 204.0 = 204.
            alpha = (int) (255.0f * style.albumAlpha);
        }
        remoteViews.setInt(R.id.widget_iv_album_pic, "setImageAlpha", alpha);
        remoteViews.setImageViewResource(R.id.btnPlay, WidgetStyle.playPauseIcon());
    }

    private void bindStyle(RemoteViews remoteViews, Music audioItem, WidgetStyle.Style style) {
        remoteViews.setInt(R.id.widget_layout, "setBackgroundColor", style.backgroundColor);
        remoteViews.setTextColor(R.id.widget_tv_small_music_title, style.titleColor);
        // The artist line uses the style's secondary text color, while the title uses titleColor.
        remoteViews.setTextColor(R.id.widget_tv_small_music_artist, style.textColor);
        remoteViews.setInt(R.id.btnPlay, "setColorFilter", style.filterColor);
        remoteViews.setInt(R.id.btnPrevious, "setColorFilter", style.filterColor);
        remoteViews.setInt(R.id.btnNext, "setColorFilter", style.filterColor);
        remoteViews.setInt(R.id.btnSkin, "setColorFilter", style.filterColor);
        if (!audioItem.isFavorite()) {
            remoteViews.setImageViewResource(R.id.btnFavourite, R.drawable.widget_favourite);
            // The unselected favorite icon gets the style's filter color, like the other buttons.
            remoteViews.setInt(R.id.btnFavourite, "setColorFilter", style.filterColor);
            return;
        }
        // A favorited track gets the selected icon with a fixed tint, regardless of the style.
        remoteViews.setImageViewResource(R.id.btnFavourite, R.drawable.widget_favourite_selected);
        remoteViews.setInt(R.id.btnFavourite, "setColorFilter", -42406);
    }

    @Override
    public void update(Music audioItem, AlbumArt albumArt) {
        // The whole view set is rebuilt each time, because updateAppWidget replaces what the
        // widget shows.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x1_large);
        // The style type must stay in step with the 2 passed to createSkinIntent.
        WidgetStyle.Style style = WidgetStyle.createStyle(2, WidgetStyle.isLightBackground(2));
        bindButtons(remoteViews);
        bindContent(remoteViews, audioItem, albumArt, style);
        bindStyle(remoteViews, audioItem, style);
        try {
            // One call updates every id in appWidgetIds; errors are only logged, and only in debug
            // mode.
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, remoteViews);
        } catch (Exception e) {
            if (Logger.debug) {
                Log.e("BaseAppWidget", e.getMessage());
            }
        }
    }

    @Override
    protected int convertSize(int origin) {
        // A quarter of the screen size, rounded down: 720 gives 180.
        return origin / 4;
    }
}
