/*
 * Drives the real settings activity under Robolectric, taps its switch rows and checks both the
 * stored preference and the code that reads it. The first test flips the gapless,
 * simultaneous-play and swipe rows, the lock-screen row and the Bluetooth auto-start row. It then
 * reopens the screen to check that each row is restored, and that a fade controller, the album
 * screen's pager and the audio helper follow the new values. The other two tests work through the
 * dialogs behind the fade-duration and add-position rows. Each test marks the app state ready
 * before opening the screen.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prisario.music.view.PreferenceItemView;
import com.prisario.music.view.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import app.playback.AudioHelper;
import app.scan.MusicPlayJobTest;
import app.playback.FadeController;
import app.playback.ScreenOnManager;
import app.ui.util.MusicPreferences;
import app.ui.util.MusicSetUtil;
import settings.PlaybackSettingController;
import audio.mediaplayer.ipod.musicplayer.R;
import util.AppContext;

/** The settings screen's switches show their settings and change what reads them, also after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingSwitchesTest {

    /**
     * Runs the activity's full setup and then drains the main looper, so work the screen posts
     * during creation has run before the caller inspects its views.
     */
    private static ActivitySetting open() {
        ActivitySetting screen = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Walks the receivers registered on the application and reports whether any filter handles
     * ACTION_SCREEN_ON; the lock-screen steps use it to see that switching the setting on
     * registers that receiver.
     */
    private static boolean screenOnReceiver() {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON)) return true;
        }
        return false;
    }

    @Test
    public void switchesKeepTheUsersChoiceWhereItIsRead() throws Exception {
        AppContext.getAppState().setReady(true);
        // Resets the static field named instance on ScreenOnManager through MusicPlayJobTest's
        // helper, so a manager left by an earlier test does not carry over into the receiver check
        // below.
        MusicPlayJobTest.reset(ScreenOnManager.class, "instance");
        ShadowSettings.setCanDrawOverlays(true);
        ActivitySetting screen = open();
        // Index 1 (simultaneous play) starts off and the other two rows start on, so the assert
        // expects i != 1 and each tap flips the row. After the restart the loop expects exactly
        // the reverse, i == 1.
        int[] rows = {R.id.preference_gapless_playback, R.id.preference_simultaneous_play, R.id.preference_swipe_change_songs};
        for (int i = 0; i < rows.length; i++) {
            PreferenceItemView row = screen.findViewById(rows[i]);
            assertEquals(i != 1, row.isSelected());
            row.performClick();
        }
        // Lock screen: the first tap switches it off, the second on with its screen-on receiver.
        PreferenceItemView lock = screen.findViewById(R.id.preference_lock_screen);
        lock.performClick();
        assertFalse(MusicPreferences.getInstance().isLockScreen());
        assertFalse(lock.isSelected());
        lock.performClick();
        assertTrue(MusicPreferences.getInstance().isLockScreen());
        assertTrue(lock.isSelected());
        // The receiver is only looked for after the second tap, when the setting is back on.
        assertTrue(screenOnReceiver());
        // Bluetooth auto-start: its screen handles the tap and sets the row, which stores it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PlaybackSettingController.BLUETOOTH_PERMISSIONS);
        PreferenceItemView bluetooth = screen.findViewById(R.id.preference_bluetooth_auto_start);
        assertFalse(bluetooth.isSelected());
        bluetooth.performClick();

        // After a restart: each row shows the choice, and the parts that read it follow it.
        screen = open();
        for (int i = 0; i < rows.length; i++) {
            assertEquals(i == 1, ((PreferenceItemView) screen.findViewById(rows[i])).isSelected());
        }
        bluetooth = screen.findViewById(R.id.preference_bluetooth_auto_start);
        // Checks both the row and the stored preference after the restart; the next tap turns
        // auto-start off again, so the stored value is shown to change in both directions.
        assertTrue(bluetooth.isSelected() && MusicPreferences.getInstance().isBluetoothAutoStart());
        bluetooth.performClick();
        assertFalse(MusicPreferences.getInstance().isBluetoothAutoStart());
        // Gapless off: a track starts with its volume faded in, still below full after 1.5 s.
        float[] volume = {1f};
        FadeController fade = new FadeController(new Handler(Looper.getMainLooper()), new FadeController.FadeCallback() {
            public void onVolumeChanged(float v) { volume[0] = v; }
            public void onStart() {}
            public void onStop() {}
        });
        // The arguments are a start position of 0 and a 60000 ms length; idleFor then advances the
        // main looper's clock so the controller's posted volume steps run.
        fade.onPlayStart(0, 60000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(volume[0] < 0.9f);
        // Swipe off: the play banner's pager no longer turns; simultaneous play on: no focus asked.
        Intent album = new Intent(screen, ActivityAlbumMusic.class)
                .putExtra("KEY_MUSIC_SET", MusicSetUtil.createTracksSet(screen));
        // The album screen is built after the settings changed, so it reads the swipe value when
        // it is created.
        ActivityAlbumMusic main = Robolectric.buildActivity(ActivityAlbumMusic.class, album).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.findViewById(R.id.main_control_pager).isEnabled());
        // Resets AudioHelper's static instance so that getInstance creates the helper after the
        // simultaneous-play setting changed, before resumeIfNeeded is called.
        MusicPlayJobTest.reset(AudioHelper.class, "instance");
        AudioHelper.getInstance().resumeIfNeeded();
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        assertNull(shadowOf(audio).getLastAudioFocusRequest());
    }

    /**
     * Opens the fade-duration dialog, sets its seek bar to 0 and confirms. The default of 3000
     * passed to getInt only applies when nothing is stored, so reading 0 shows the write happened.
     * A zero duration also stores gapless_playback as true.
     */
    @Test
    public void fadeDurationDraggedFullyLeftIsStoredAsGapless() {
        AppContext.getAppState().setReady(true);
        ActivitySetting screen = open();
        screen.findViewById(R.id.preference_fade_duration).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.fade_duration_seek)).setProgressInner(0);
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(0, MusicPreferences.getInstance().getInt("fade_duration", 3000));
        assertTrue(MusicPreferences.getInstance().getBoolean("gapless_playback", false));
    }

    /**
     * Clears the active network info so the device reads as offline, then picks a row in the
     * add-position dialog; the choice must still be stored.
     */
    @Test
    public void addPositionPickedWhileOfflineIsStored() {
        AppContext.getAppState().setReady(true);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivitySetting screen = open();
        screen.findViewById(R.id.preference_playlist_add_position).performClick();
        // The dialog's content view holds a card, and the loop finds the ListView among the card's
        // children by type rather than by id.
        ViewGroup card = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < card.getChildCount(); i++) {
            if (card.getChildAt(i) instanceof ListView) {
                // Row 1 puts added songs at the end.
                shadowOf((ListView) card.getChildAt(i)).performItemClick(1);
            }
        }
        assertEquals(1, MusicPreferences.getInstance().getPlaylistAddPosition());
    }
}
