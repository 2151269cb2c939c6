/*
 * Renders the type-6 widget, which pairs a now-playing header with a list filled by a remote
 * adapter. update follows the same style, bind and push order as the other widgets, then asks the
 * list to reload its data. Icons turn dark only when the stored background style and the album
 * color are both light, and the header band is tinted from the album color.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.widget.RemoteViews;

import app.ui.util.ColorUtils;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.entity.Music;

import artwork.AlbumArt;

import util.Logger;


public class WidgetList2 extends BaseAppWidget2 {

    public WidgetList2(int[] appWidgetIds) {
        super(appWidgetIds);
    }

    @Override
    protected int convertSize(int origin) {
        // Sizes are quartered with integer division, so 402 becomes 100.
        return origin / 4;
    }

    @Override
    public void update(Music m, AlbumArt albumArt) {
        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.widget_list);
        boolean lightBase = WidgetStyle.isLightBackground(6);
        boolean lightAlbum = albumArt.hasColor() && ColorUtils.isLightColor(albumArt.getColor());
        // With nothing stored, type 6 defaults to background style 1, which is light, so a light
        // album color yields dark icons and text.
        WidgetStyle.Style s = WidgetStyle.createStyle(6, lightBase && lightAlbum);
        bindClickIntents(views);
        bindContent(views, m, albumArt, s);
        bindColors(views, m, albumArt, s);
        try {
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, views);
            // Tells the list's adapter to reload its items. Because it shares the try with
            // updateAppWidget, it is skipped whenever that call throws.
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_listview);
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
        views.setOnClickPendingIntent(R.id.btnSkin, createSkinIntent(context, 6));
        views.setOnClickPendingIntent(R.id.widget_layout, createActivityIntent(context));
        // Rows come from the service intent built for these ids. The template is the base
        // PendingIntent into which each row's fill-in intent is merged on click.
        views.setRemoteAdapter(R.id.widget_listview, createServiceIntent(context, appWidgetIds));
        views.setPendingIntentTemplate(R.id.widget_listview, createClickIntent(context));
    }

    private void bindContent(RemoteViews views, Music m, AlbumArt albumArt, WidgetStyle.Style s) {
        views.setTextViewText(R.id.widget_tv_small_music_title, m.getTitle());
        views.setTextViewText(R.id.widget_tv_small_music_artist, m.getArtist() + " \u2022 " + m.getAlbum());
        // The index is shown one-based: index 0 in a queue of 10 reads "1 / 10".
        views.setTextViewText(R.id.widget_tv_small_music_index, WidgetStyle.trackIndexText());
        Bitmap bitmap = albumArt.getBitmap();
        int alpha;
        if (bitmap != null && !bitmap.isRecycled()) {
            views.setImageViewBitmap(R.id.widget_iv_album_pic, bitmap);
            alpha = (int) (s.albumAlpha * 255);
        } else {
            views.setImageViewResource(R.id.widget_iv_album_pic, s.albumResId);
            alpha = 255;
        }
        views.setInt(R.id.widget_iv_album_pic, "setImageAlpha", alpha);
        views.setImageViewResource(R.id.btnModeRandom, WidgetStyle.randomModeIcon());
        views.setImageViewResource(R.id.btnModeLoop, WidgetStyle.loopModeIcon());
        views.setImageViewResource(R.id.btnPlay, WidgetStyle.playPauseIcon());
        // When the adapter has no rows, the empty container is shown instead. Its text color and
        // image follow the style's dark flag so they stay readable.
        views.setEmptyView(R.id.widget_listview, R.id.widget_listview_empty);
        views.setTextColor(R.id.list_empty_text, s.textColor);
        views.setImageViewResource(R.id.image_empty, s.dark ? R.drawable.widget_music_empty_image_black : R.drawable.widget_music_empty_image);
    }

    private void bindColors(RemoteViews views, Music m, AlbumArt albumArt, WidgetStyle.Style s) {
        views.setInt(R.id.widget_layout, "setBackgroundColor", s.backgroundColor);
        // The header alpha is the background's alpha but never below 102. Style 0 (alpha 0x80)
        // gives 128, style 1 gives 255, and the faint fallback style (alpha 0x0D = 13) is raised
        // to 102.
        int alphaLevel = Math.max(102, Color.alpha(s.backgroundColor));
        // The album color's own alpha is replaced, so only its RGB carries over to the header
        // band.
        views.setInt(R.id.widget_top_layout, "setBackgroundColor", androidx.core.graphics.ColorUtils.setAlphaComponent(albumArt.getColor(), alphaLevel));
        views.setTextColor(R.id.widget_tv_small_music_title, s.titleColor);
        views.setTextColor(R.id.widget_tv_small_music_artist, s.textColor);
        views.setInt(R.id.btnPlay, "setColorFilter", s.filterColor);
        views.setInt(R.id.btnPrevious, "setColorFilter", s.filterColor);
        views.setInt(R.id.btnNext, "setColorFilter", s.filterColor);
        views.setInt(R.id.btnModeRandom, "setColorFilter", s.filterColor);
        views.setInt(R.id.btnModeLoop, "setColorFilter", s.filterColor);
        views.setInt(R.id.btnSkin, "setColorFilter", s.filterColor);
        int favColor;
        // A favourite track shows the selected drawable in a fixed opaque color. Otherwise the
        // outline drawable follows filterColor.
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
