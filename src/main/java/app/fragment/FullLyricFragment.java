/*
 * Shows the current track's lyrics in a popup and keeps them in step with playback. initViews
 * builds the LyricView and a LyricHelper and applies the saved lyric settings once. After that,
 * PlayerUpdateEvent objects restyle the view, LyricOffsetEvent objects shift its timing,
 * onMusicChanged loads a new track's lyrics and onPositionChanged moves the highlighted line. The
 * helper is active only between onResume and onPause, and its enabled flag starts from whether
 * audio is playing.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;
import app.ui.util.MusicPreferences;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import dialog.MusicPopupDialog;
import events.PlayerUpdateEvent;
import lyric.LyricOffsetEvent;
import lyric.LyricHelper;
import lyric.LyricPlayer;
import theme.Theme;
import util.StringUtils;

public class FullLyricFragment extends MusicPopupDialog {
    private LyricView lyricView;
    private LyricHelper lyricHelper;
    private View lyricContainer;

    @Override
    public void onObjectChanged(Object object) {
        super.onObjectChanged(object);
        if (object instanceof PlayerUpdateEvent) {
            applyLyricStyle((PlayerUpdateEvent) object);
        } else if (object instanceof LyricOffsetEvent) {
            LyricOffsetEvent lyricEvent = (LyricOffsetEvent) object;
            Music music = lyricEvent.getMusic();
            // Offset events for any other track are ignored; only the track last passed to
            // onMusicChanged gets the new offset.
            if (StringUtils.isEqual(this.music, music)) {
                lyricView.setTimeOffset(music.getLyricOffset());
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_full_lyric;
    }

    /**
     * Track whose lyrics are loaded. onMusicChanged sets it, and offset events are matched against
     * it.
     */
    private Music music;

    @Override
    public void onPositionChanged(int position) {
        lyricView.setCurrentTime(position);
    }

    private void onBackClick(View v) {
        handleBackPressed();
    }

    @Override
    public void onMusicChanged(Music music) {
        this.music = music;
        LyricPlayer.load(lyricView, music);
    }


    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle bundle) {
        rootView.findViewById(R.id.full_lyric_back).setOnClickListener(this::onBackClick);
        lyricView = rootView.findViewById(R.id.full_lyric_view);
        lyricContainer = rootView.findViewById(R.id.main_full_lyric_view);
        lyricHelper = new LyricHelper(activity, lyricView);
        lyricHelper.setInteractive(true);
        // A synthetic event applies the stored lyric settings before any real update event
        // arrives.
        applyLyricStyle(new PlayerUpdateEvent(true, true, false, true, true));
        onEnabledChanged(AudioController.getInstance().isPlaying());
    }

    /**
     * Only the aspects the event flags as changed are read from MusicPreferences; align falls back
     * to 1 and style to 0 when nothing is stored. The helper still gets the event when the view is
     * missing.
     */
    public void applyLyricStyle(PlayerUpdateEvent event) {
        if (lyricView != null) {
            if (event.isTextSizeChanged()) {
                lyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
            }

            if (event.isColorChanged()) {
                lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
            }
            if (event.isAlignChanged()) {
                int align = MusicPreferences.getInstance().getInt("lyric_align", 1);
                lyricView.setTextAlign(align);
            }
            if (event.isStyleChanged()) {
                int style = MusicPreferences.getInstance().getInt("lyric_style", 0);
                lyricView.setTextTypeface(style);
            }
        }
        if (lyricHelper != null) {
            lyricHelper.applySettings(event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // lyricHelper is created in initViews, so onPause, onResume and onEnabledChanged depend on
        // initViews having run first.
        lyricHelper.setActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        lyricHelper.setActive(true);
        // Pulls the player's position straight away so the highlight is right on return instead of
        // waiting for the next position update.
        onPositionChanged(AudioController.getInstance().getCurrentPosition());
    }

    @Override
    public void onEnabledChanged(boolean isEnabled) {
        lyricHelper.setEnabled(isEnabled);
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // A fixed color is used here, so this container's background does not follow the theme.
        if (lyricContainer != null)
            lyricContainer.setBackgroundColor(0x4d000000);
    }
}
