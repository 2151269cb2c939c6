package app.player;

import android.support.v4.media.session.MediaSessionCompat;

import util.AppContext;

/**
 * The media session of video playback, which lock screens and remote controllers follow. It is
 * made on first use and made inactive when playback stops for good.
 */
public class PlaybackSession {
    private static PlaybackSession instance;
    private MediaSessionCompat session;

    public static synchronized PlaybackSession getInstance() {
        if (instance == null) {
            instance = new PlaybackSession();
        }
        return instance;
    }

    public synchronized MediaSessionCompat getSession() {
        if (session == null) {
            session = new MediaSessionCompat(AppContext.getInstance().getContext(), "VideoPlayback");
            // The session's transport controls drive the video controller.
            session.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    AudioController.getInstance().play();
                }

                @Override
                public void onPause() {
                    AudioController.getInstance().pause();
                }

                @Override
                public void onSkipToNext() {
                    AudioController.getInstance().playNextTrack();
                }

                @Override
                public void onSkipToPrevious() {
                    AudioController.getInstance().playPreviousTrack();
                }

                @Override
                public void onStop() {
                    AudioController.getInstance().stopPlaybackAndExit();
                }
            });
        }
        return session;
    }

    public synchronized void setActive(boolean active) {
        if (session != null) {
            session.setActive(active);
        }
    }
}
