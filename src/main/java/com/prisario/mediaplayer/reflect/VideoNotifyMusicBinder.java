/*
 * Supplies a notification with the current media item's text, artwork and playing state, plus
 * PendingIntents for its controls. The setters store the item, bitmap and playing flag, and the
 * getters read those fields, so setMediaItem must be called before the item-based getters. Control
 * intents target VideoPlayService with a separate action string each, while the content and play
 * intents open activities. Every request code comes from the current time.
 */
package com.prisario.mediaplayer.reflect;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.Keep;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.VideoPlayService;
import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.activity.WelcomeActivity;
import com.prisario.video.activity.VideoPlayActivity;

import notify.NotifyMusicBinder;

import util.PendingIntentFlags;

import util.IntentUtil;
import media.FormatUtil;

@Keep
public class VideoNotifyMusicBinder implements NotifyMusicBinder {

    /**
     * Returned as is by getImageBitmap whatever width is asked for, and null until setBitmap is
     * called.
     */
    private Bitmap mBitmap;
    private MediaItem mMediaItem;
    private boolean mPlaying;

    @Override
    public String getAlbum() {
        return mMediaItem.getAlbum();
    }

    @Override
    public String getArtist() {
        // For audio the second line shows the artist. For other items it shows the formatted
        // duration instead.
        if (mMediaItem.isAudio()) {
            return mMediaItem.getArtist();
        }
        return FormatUtil.formatDuration(mMediaItem.getDuration());
    }

    /**
     * Not an override. It opens the app through the launch intent for WelcomeActivity rather than
     * a player screen.
     */
    public PendingIntent getContentIntent(Context context) {
        Intent intent = IntentUtil.getLaunchIntent(context, WelcomeActivity.class);
        // The request code is the current millisecond time cast to int, which keeps only its low
        // 32 bits. Calls made in different milliseconds get different codes, so a new
        // PendingIntent is not matched to an earlier one.
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntentFlags.getFlags());
    }

    @Override
    public PendingIntent getFavoriteIntent(Context context) {
        // Each service control below follows this pattern: an explicit VideoPlayService component,
        // a fixed action string, this app's package, and FLAG_INCLUDE_STOPPED_PACKAGES.
        Intent intent = new Intent(context, VideoPlayService.class);
        intent.setAction("opraton_action_change_favourite");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return IntentUtil.getServicePendingIntent(context, (int) System.currentTimeMillis(), intent, PendingIntentFlags.getFlags());
    }

    @Override
    public Bitmap getImageBitmap(int width) {
        return mBitmap;
    }

    @Override
    public int getImageDefaultResource(int width) {
        if (mMediaItem.isAudio()) {
            return R.drawable.video_ic_notify_default;
        }
        return R.drawable.video_ic_notify_default;
    }

    @Override
    public MediaItem getMediaItem() {
        return mMediaItem;
    }

    @Override
    public PendingIntent getMusicPlayIntent(Context context) {
        Intent intent = new Intent(context, MainTestActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because a PendingIntent activity launch happens outside
        // any existing activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntentFlags.getFlags());
    }

    @Override
    public PendingIntent getNextIntent(Context context) {
        Intent intent = new Intent(context, VideoPlayService.class);
        intent.setAction("music_action_next");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return IntentUtil.getServicePendingIntent(context, (int) System.currentTimeMillis(), intent, PendingIntentFlags.getFlags());
    }

    @Override
    public PendingIntent getPlayPauseIntent(Context context) {
        Intent intent = new Intent(context, VideoPlayService.class);
        intent.setAction("music_action_play_pause");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return IntentUtil.getServicePendingIntent(context, (int) System.currentTimeMillis(), intent, PendingIntentFlags.getFlags());
    }

    @Override
    public PendingIntent getPreviousIntent(Context context) {
        Intent intent = new Intent(context, VideoPlayService.class);
        intent.setAction("music_action_previous");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return IntentUtil.getServicePendingIntent(context, (int) System.currentTimeMillis(), intent, PendingIntentFlags.getFlags());
    }

    /**
     * Not an override. It carries the target position as a long under the "position" extra.
     */
    public PendingIntent getSeekToIntent(Context context, long pos) {
        Intent intent = new Intent(context, VideoPlayService.class);
        intent.setAction("music_seek_to");
        intent.setPackage(context.getPackageName());
        intent.putExtra("position", pos);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return IntentUtil.getServicePendingIntent(context, (int) System.currentTimeMillis(), intent, PendingIntentFlags.getFlags());
    }

    @Override
    public int getSmallIconRes() {
        return R.drawable.video_ic_stat_play;
    }

    @Override
    public PendingIntent getStopIntent(Context context) {
        Intent intent = new Intent(context, VideoPlayService.class);
        intent.setAction("music_action_stop");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return IntentUtil.getServicePendingIntent(context, (int) System.currentTimeMillis(), intent, PendingIntentFlags.getFlags());
    }

    @Override
    public String getTitle() {
        return mMediaItem.getTitle();
    }

    @Override
    public PendingIntent getVideoPlayIntent(Context context) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("KEY_AUTO_PLAY", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntentFlags.getFlags());
    }

    @Override
    public boolean isFavorite() {
        return mMediaItem.isFavorite();
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public void setMediaItem(MediaItem mediaItem) {
        mMediaItem = mediaItem;
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        mPlaying = isPlaying;
    }

}
