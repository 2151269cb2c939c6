/*
 * Supplies the rows of a list widget from the player's play queue. onGetViewFactory hands the host
 * a QueueFactory; the host calls onDataSetChanged to take the current queue from AudioController,
 * then getCount and getViewAt to build one row per track. Each row shows title and artist and
 * carries its queue position in a fill-in intent that completes the widget's shared click
 * template.
 */
package com.prisario.music.service;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.playback.AudioController;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the list widget with the play queue. A row tap fills the widget's click template with
 * "music_action_change_music2" and the row's queue position.
 */
public class WidgetMusicService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new QueueFactory(getApplicationContext());
    }

    private static class QueueFactory implements RemoteViewsFactory {
        private final Context context;
        /**
         * Starts empty so getCount is 0 if the host asks before the first onDataSetChanged.
         */
        private List<Music> queue = new ArrayList<>();

        QueueFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // Replaces the list reference as a whole; rows are built from this queue until the
            // next refresh.
            queue = AudioController.getInstance().getPlayList(false);
        }

        @Override
        public void onDestroy() {
            queue = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return queue.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
            // The host can ask for a position past the end if the queue shrank after getCount; an
            // empty row is returned instead of letting queue.get throw.
            if (position >= queue.size()) {
                return views;
            }
            Music music = queue.get(position);
            views.setTextViewText(R.id.widget_list_item_title, music.getTitle());
            views.setTextViewText(R.id.widget_list_item_artist, music.getArtist());
            Intent fillIn = new Intent("music_action_change_music2");
            // The tap carries only the index, not the track: tapping the third row sends 2.
            fillIn.putExtra("music_action_data", position);
            views.setOnClickFillInIntent(R.id.widget_list_item, fillIn);
            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null lets the host show its default loading row.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, so they are not tied to a track once the queue reorders.
            return false;
        }
    }
}
