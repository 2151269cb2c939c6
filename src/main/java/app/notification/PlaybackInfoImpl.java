/*
 * Implements PlaybackInfo for one Music track, a playing flag and album art that is already
 * loaded, all set at construction. Track text and favorite state are read from the Music on each
 * call. Each intent getter builds a new PendingIntent: the content intent opens the app's launcher
 * activity, and the others send actions to MusicPlayService.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.dialog.MainUiHelper;
import app.ui.util.HighlightUtils;
import app.ui.util.MusicPreferences;

import artwork.AlbumArt;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;

import util.PendingIntentFlags;

public class PlaybackInfoImpl implements PlaybackInfo {
    private AlbumArt artBitmap;
    private boolean deskLrcVisible;
    private Music music;
    private boolean playing;

    public PlaybackInfoImpl(Music music, boolean playing, AlbumArt artBitmap) {
        // The desk-lyrics button is visible only when desktop lyrics are both shown and locked in
        // preferences.
        this(music, playing, MusicPreferences.getInstance().isShowDesktopLyrics() && MusicPreferences.getInstance().isDeskLrcLock(), artBitmap);
    }

    public PlaybackInfoImpl(Music music, boolean playing, boolean deskLrcVisible, AlbumArt artBitmap) {
        this.music = music;
        this.playing = playing;
        this.deskLrcVisible = deskLrcVisible;
        this.artBitmap = artBitmap;
    }

    @Override
    public boolean isDeskLrcVisible() {
        return deskLrcVisible;
    }

    @Override
    public int getDefaultArt(int size, boolean isDarker) {
        // size is ignored; only isDarker chooses between the two default drawables, and every
        // shown caller passes false.
        return isDarker ? R.drawable.notify_default_album_night : R.drawable.notify_default_album;
    }

    @Override
    public PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("hideEnterAd", true);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, MainUiHelper.getTestActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The request code is the current time cast to int, which keeps only the low 32 bits. Each
        // call therefore gets a different request code instead of matching and reusing an earlier
        // PendingIntent with the same one.
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntentFlags.getFlags());
    }

    @Override
    public int getLogoResId() {
        return R.drawable.logo_notify_small;
    }

    @Override
    public PendingIntent getDeskLrcLockIntent(Context context) {
        // An explicit intent to MusicPlayService, restricted to this package; only the action
        // string differs between the service intents below.
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("ACTION_DESK_LRC_LOCK");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The time-based request code follows the same rule as in getContentIntent.
        return HighlightUtils.getServicePendingIntent(context, (int) System.currentTimeMillis(), intent, PendingIntentFlags.getFlags());
    }

    @Override
    public String getAlbum() {
        // Delegates to the Music on each call rather than copying the value at construction.
        return music.getAlbum();
    }

    @Override
    public String getArtist() {
        return music.getArtist();
    }

    @Override
    public PendingIntent getFavoriteIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("opraton_action_change_favourite");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return HighlightUtils.getServicePendingIntent(context, (int) System.currentTimeMillis(), intent, PendingIntentFlags.getFlags());
    }

    @Override
    public AlbumArt getImageBitmap(int hint) {
        // hint is ignored, so the compact and expanded views get the same art object.
        return artBitmap;
    }

    @Override
    public PendingIntent getNextIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_next");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return HighlightUtils.getServicePendingIntent(context, (int) System.currentTimeMillis(), intent, PendingIntentFlags.getFlags());
    }

    @Override
    public PendingIntent getPlayPauseIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_play_pause");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return HighlightUtils.getServicePendingIntent(context, (int) System.currentTimeMillis(), intent, PendingIntentFlags.getFlags());
    }

    @Override
    public PendingIntent getPreviousIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_previous");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return HighlightUtils.getServicePendingIntent(context, (int) System.currentTimeMillis(), intent, PendingIntentFlags.getFlags());
    }

    @Override
    public PendingIntent getStopIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_stop");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return HighlightUtils.getServicePendingIntent(context, (int) System.currentTimeMillis(), intent, PendingIntentFlags.getFlags());
    }

    @Override
    public String getTitle() {
        return music.getTitle();
    }

    @Override
    public boolean isFavorite() {
        return music.isFavorite();
    }

    @Override
    public boolean isPlaying() {
        // playing is fixed at construction, unlike the Music-backed getters, so a change in play
        // state needs a new instance.
        return playing;
    }
}
