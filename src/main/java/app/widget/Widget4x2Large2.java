/*
 * Renders the type-4 widget layout for the current track. update builds a fresh RemoteViews,
 * derives a WidgetStyle.Style, fills it in three passes (click intents, content, colors), then
 * pushes it to every id in appWidgetIds. Icons and text turn dark only when the stored background
 * style and the album's extracted color are both light, so a dark album keeps white controls even
 * on a light background.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import app.ui.util.ColorUtils;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.entity.Music;

import artwork.AlbumArt;

import util.Logger;

public class Widget4x2Large2 extends BaseAppWidget2 {

    public Widget4x2Large2(int[] appWidgetIds) {
        super(appWidgetIds);
    }

    @Override
    protected int convertSize(int origin) {
        // Widget dimensions pass through unchanged for this layout, unlike WidgetList2, which
        // quarters them.
        return origin;
    }

    @Override
    public void update(Music m, AlbumArt albumArt) {
        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.widget_4x2_large);
        boolean lightBase = WidgetStyle.isLightBackground(4);
        // Without an extracted color the album does not count as light. Example: a light
        // background style with no palette color still gives createStyle(4, false) and white
        // icons.
        boolean lightAlbum = albumArt.hasColor() && ColorUtils.isLightColor(albumArt.getColor());
        WidgetStyle.Style s = WidgetStyle.createStyle(4, lightBase && lightAlbum);
        bindClickIntents(views);
        bindContent(views, m, albumArt, s);
        bindColors(views, m, s);
        try {
            // Any exception is swallowed and logged only when Logger.debug is set, so the caller
            // never learns that the push failed.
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
        // The skin intent carries type 4, the same type passed to WidgetStyle in update.
        views.setOnClickPendingIntent(R.id.btnSkin, createSkinIntent(context, 4));
        views.setOnClickPendingIntent(R.id.widget_layout, createActivityIntent(context));
    }

    private void bindContent(RemoteViews views, Music m, AlbumArt albumArt, WidgetStyle.Style s) {
        views.setTextViewText(R.id.widget_tv_small_music_title, m.getTitle());
        views.setTextViewText(R.id.widget_tv_small_music_artist, m.getArtist() + " \u2022 " + m.getAlbum());
        views.setTextViewText(R.id.widget_tv_small_music_index, WidgetStyle.trackIndexText());
        Bitmap bitmap = albumArt.getBitmap();
        int overlayAlpha;
        // A recycled bitmap cannot be drawn, so it is handled like a missing one and the style's
        // default album drawable is shown instead.
        if (bitmap != null && !bitmap.isRecycled()) {
            views.setImageViewBitmap(R.id.widget_iv_album_pic, bitmap);
            // albumAlpha is scaled to the 0..255 range setImageAlpha expects: 0.7 gives 178, and
            // 1.0 gives 255.
            views.setInt(R.id.widget_iv_album_pic, "setImageAlpha", (int) (s.albumAlpha * 255));
            // Real artwork gets the stronger overlay, at the same alpha as the image. The default
            // drawable gets the plain overlay, fully opaque.
            views.setInt(R.id.widget_iv_album_overlay, "setImageResource", R.drawable.shape_widget_overlay_bg_stronge);
            overlayAlpha = (int) (s.albumAlpha * 255);
        } else {
            views.setImageViewResource(R.id.widget_iv_album_pic, s.albumResId);
            views.setInt(R.id.widget_iv_album_pic, "setImageAlpha", 255);
            views.setInt(R.id.widget_iv_album_overlay, "setImageResource", R.drawable.shape_widget_overlay_bg);
            overlayAlpha = 255;
        }
        views.setInt(R.id.widget_iv_album_overlay, "setImageAlpha", overlayAlpha);
        // Mode and play/pause icons are read from live AudioController state, so they are only as
        // fresh as the last update call.
        views.setImageViewResource(R.id.btnModeRandom, WidgetStyle.randomModeIcon());
        views.setImageViewResource(R.id.btnModeLoop, WidgetStyle.loopModeIcon());
        views.setImageViewResource(R.id.btnPlay, WidgetStyle.playPauseIcon());
    }

    private void bindColors(RemoteViews views, Music m, WidgetStyle.Style s) {
        views.setInt(R.id.widget_layout, "setBackgroundColor", s.backgroundColor);
        views.setInt(R.id.widget_linear, "setBackgroundColor", s.linearBackgroundColor);
        views.setTextColor(R.id.widget_tv_small_music_title, s.titleColor);
        views.setTextColor(R.id.widget_tv_small_music_artist, s.textColor);
        views.setTextColor(R.id.widget_tv_small_music_index, s.textColor);
        views.setInt(R.id.btnPlay, "setColorFilter", s.filterColor);
        views.setInt(R.id.btnPrevious, "setColorFilter", s.filterColor);
        views.setInt(R.id.btnNext, "setColorFilter", s.filterColor);
        views.setInt(R.id.btnModeRandom, "setColorFilter", s.filterColor);
        views.setInt(R.id.btnModeLoop, "setColorFilter", s.filterColor);
        views.setInt(R.id.btnSkin, "setColorFilter", s.filterColor);
        int favColor;
        // A favourite track uses the selected drawable, tinted with a fixed opaque color that
        // ignores the style. Otherwise the outline drawable follows filterColor like the other
        // buttons.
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
