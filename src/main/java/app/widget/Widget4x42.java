/*
 * Renders the type-5 widget layout in the same order as Widget4x2Large2: pick a style, bind
 * intents, content and colors, then push to every id in appWidgetIds. Here the style comes from
 * the stored background setting alone, and the album's color never affects whether icons and text
 * are dark. Each update rebuilds the whole RemoteViews. Buttons broadcast playback and mode
 * actions, the skin button is tagged with type 5, and the layout body opens an activity.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.entity.Music;

import artwork.AlbumArt;

import util.Logger;

public class Widget4x42 extends BaseAppWidget2 {

    public Widget4x42(int[] appWidgetIds) {
        super(appWidgetIds);
    }

    @Override
    protected int convertSize(int origin) {
        // Dimensions pass through unchanged.
        return origin;
    }

    @Override
    public void update(Music m, AlbumArt albumArt) {
        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.widget_4x4);
        boolean lightBase = WidgetStyle.isLightBackground(5);
        // Example: with nothing stored, this type defaults to background style 3, which is not
        // light, so createStyle(5, false) yields white icons and text.
        WidgetStyle.Style s = WidgetStyle.createStyle(5, lightBase);
        bindClickIntents(views);
        bindContent(views, m, albumArt, s);
        bindColors(views, m, s);
        try {
            // Exceptions are swallowed and logged only when Logger.debug is set.
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, views);
        } catch (Exception e) {
            if (Logger.debug)
                Log.e("BaseAppWidget", e.getMessage());
        }
    }

    private void bindClickIntents(RemoteViews views) {
        views.setOnClickPendingIntent(R.id.btnPlay, createBroadcastIntent(context, "music_action_play_pause"));
        views.setOnClickPendingIntent(R.id.btnPrevious, createBroadcastIntent(context, "music_action_previous"));
        views.setOnClickPendingIntent(R.id.btnNext, createBroadcastIntent(context, "music_action_next"));
        views.setOnClickPendingIntent(R.id.btnModeRandom, createBroadcastIntent(context, "ACTION_MODE_RANDOM"));
        views.setOnClickPendingIntent(R.id.btnModeLoop, createBroadcastIntent(context, "ACTION_MODE_LOOP"));
        views.setOnClickPendingIntent(R.id.btnFavourite, createBroadcastIntent(context, "opraton_action_change_favourite"));
        // Type 5 matches the type passed to WidgetStyle in update.
        views.setOnClickPendingIntent(R.id.btnSkin, createSkinIntent(context, 5));
        views.setOnClickPendingIntent(R.id.widget_layout, createActivityIntent(context));
    }

    private void bindContent(RemoteViews views, Music m, AlbumArt albumArt, WidgetStyle.Style s) {
        views.setTextViewText(R.id.widget_tv_small_music_title, m.getTitle());
        views.setTextViewText(R.id.widget_tv_small_music_artist, m.getArtist() + " \u2022 " + m.getAlbum());
        Bitmap bitmap = albumArt.getBitmap();
        int alpha;
        // A null or recycled bitmap falls back to the style's default album drawable for type 5.
        if (bitmap != null && !bitmap.isRecycled()) {
            views.setImageViewBitmap(R.id.widget_iv_album_pic, bitmap);
            // Only real artwork is faded by albumAlpha. For example, 0.4 gives (int) 102.0 = 102,
            // while the default drawable always stays at 255.
            alpha = (int) (s.albumAlpha * 255);
        } else {
            views.setImageViewResource(R.id.widget_iv_album_pic, s.albumResId);
            alpha = 255;
        }
        views.setInt(R.id.widget_iv_album_pic, "setImageAlpha", alpha);
        // These icons reflect AudioController state at the moment of this call.
        views.setImageViewResource(R.id.btnModeRandom, WidgetStyle.randomModeIcon());
        views.setImageViewResource(R.id.btnModeLoop, WidgetStyle.loopModeIcon());
        views.setImageViewResource(R.id.btnPlay, WidgetStyle.playPauseIcon());
    }

    private void bindColors(RemoteViews views, Music m, WidgetStyle.Style s) {
        views.setInt(R.id.widget_layout, "setBackgroundColor", s.backgroundColor);
        views.setInt(R.id.widget_linear, "setBackgroundColor", s.linearBackgroundColor);
        views.setTextColor(R.id.widget_tv_small_music_title, s.titleColor);
        views.setTextColor(R.id.widget_tv_small_music_artist, s.textColor);
        views.setInt(R.id.btnPlay, "setColorFilter", s.filterColor);
        views.setInt(R.id.btnPrevious, "setColorFilter", s.filterColor);
        views.setInt(R.id.btnNext, "setColorFilter", s.filterColor);
        views.setInt(R.id.btnModeRandom, "setColorFilter", s.filterColor);
        views.setInt(R.id.btnModeLoop, "setColorFilter", s.filterColor);
        views.setInt(R.id.btnSkin, "setColorFilter", s.filterColor);
        int favColor;
        // A favourite track shows the selected drawable in a fixed opaque color regardless of
        // style. Otherwise the outline drawable is tinted with filterColor.
        if (!m.isFavorite()) {
            views.setImageViewResource(R.id.btnFavourite, R.drawable.widget_favourite);
            favColor = s.filterColor;
        } else {
            views.setImageViewResource(R.id.btnFavourite, R.drawable.widget_favourite_selected);
            favColor = 0xFFFF5A5A;
        }
        views.setInt(R.id.btnFavourite, "setColorFilter", favColor);
    }
}
