/*
 * Computes a volume multiplier for playback from a tick posted on the given Handler, and reports
 * it through FadeCallback. Each tick estimates the play position from the last position update
 * plus the elapsed realtime since then. When edge fading is on, it fades the volume near the
 * track's start and end. It then multiplies in a one-second fade-in after onPlayStart or a
 * one-second fade-out after fadeOut. The tick reads its state under lock and makes callbacks only
 * after releasing it, and callers must keep setPlaybackPosition current for the position estimate
 * to hold.
 */
package app.playback;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.AccelerateInterpolator;

import app.progress.Interpolation;

import app.ui.util.MusicPreferences;

public class FadeController {

    private final FadeCallback callback;
    private final Handler handler;

    private final Object lock = new Object();

    private boolean enabled;
    private boolean fading;
    private int fadeDuration;
    private boolean fadeDisabled;
    private long fadeStartTime;
    /**
     * 0 means no fade, 1 is the one-second fade-in started by onPlayStart, and 2 is the one-second
     * fade-out started by fadeOut, which ends by stopping playback.
     */
    private int fadeState;

    // elapsed realtime at the last position update
    private long startRealtime;
    private long startPosition;
    private long duration;

    /**
     * The last multiplier in thousandths. -1 forces the next tick to report, since a multiplier of
     * 0 or more never rounds to it.
     */
    private int lastVolumeStep = -1;

    private final Runnable fadeRunnable = new Runnable() {

        private final AccelerateInterpolator interpolator = new AccelerateInterpolator();

        @Override
        public void run() {
            boolean changed = false;
            boolean stopPlayback = false;
            float multiplier = 1f;
            synchronized (lock) {
                // Returning without reposting ends the tick loop, which only restarts when
                // something posts it again.
                if (!fading && fadeState == 0) {
                    return;
                }
                // Reposting before the work makes the tick repeat every 100 ms while edge fading
                // or a fade state is active.
                handler.postDelayed(this, 100);
                long curr = startPosition + (SystemClock.elapsedRealtime() - startRealtime);
                if (fading) {
                    // Edge fades are capped at half the track, so the start and end windows cannot
                    // overlap. Example: fadeDuration 3000 and duration 4000 give 2000. At curr 500
                    // the progress is 0.25, which the accelerate curve turns into 0.0625. With
                    // 1000 ms remaining, the linear fade-out gives 0.5.
                    long fadeTime = Math.min(fadeDuration, duration / 2L);
                    if (curr >= 0 && curr < fadeTime) {
                        float progress = Interpolation.inverseLerp(0, fadeTime, curr);
                        multiplier = interpolator.getInterpolation(progress);
                    } else {
                        long remaining = duration - curr;
                        if (remaining >= 0 && remaining < fadeTime) {
                            multiplier = Interpolation.inverseLerp(0, fadeTime, remaining);
                        }
                    }
                }

                if (fadeState == 1) {
                    long interval = SystemClock.elapsedRealtime() - fadeStartTime;
                    // An interval outside 0..1000 ms, such as after a late tick, ends the fade-in
                    // and leaves the edge multiplier alone.
                    if (interval < 0 || interval > 1000) {
                        fadeState = 0;
                    } else {
                        multiplier *= Interpolation.inverseLerp(0, 1000, interval);
                    }
                } else if (fadeState == 2) {
                    long interval = SystemClock.elapsedRealtime() - fadeStartTime;
                    if (interval < 0 || interval > 1000) {
                        fadeState = 0;
                        stopPlayback = true;
                    } else {
                        multiplier *= 1 - Interpolation.inverseLerp(0, 1000, interval);
                    }
                }

                // Rounding to thousandths drops changes too small to matter. For example, 0.5
                // becomes 500 and is reported once until the value moves.
                int volumeStep = Math.round(multiplier * 1000);
                if (lastVolumeStep != volumeStep) {
                    lastVolumeStep = volumeStep;
                    changed = true;
                }
            }
            // Callbacks run outside the lock, so callback code never executes while the lock is
            // held.
            if (changed) {
                callback.onVolumeChanged(multiplier);
            }
            if (stopPlayback) {
                callback.onStop();
            }
        }
    };

    public FadeController(Handler handler, final FadeCallback callback) {
        this.handler = handler;
        this.callback = callback;
        MusicPreferences preferences = MusicPreferences.getInstance();
        this.enabled = preferences.isVolumeFade();
        // Edge fading is on only when gapless playback is off, and an unset preference counts as
        // gapless.
        this.fading = !preferences.getBoolean("gapless_playback", true);
        int duration = preferences.getInt("fade_duration", 3000);
        // A negative stored duration marks fading as disabled and uses 0.
        if (duration >= 0) {
            this.fadeDuration = duration;
        } else {
            this.fadeDuration = 0;
            this.fadeDisabled = true;
        }
    }

    /**
     * Cancels any pending tick and stops playback at once, with no fade.
     */
    public void stopFade() {
        handler.removeCallbacks(fadeRunnable);
        callback.onStop();
    }

    public boolean isFadeDisabled() {
        return fadeDisabled;
    }

    public void setPlaybackPosition(int position, int duration) {
        synchronized (lock) {
            this.startPosition = position;
            this.duration = duration;
            this.startRealtime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * When volume fading is off, playback stops immediately instead of going through the
     * one-second fade-out.
     */
    public void fadeOut() {
        handler.removeCallbacks(fadeRunnable);
        if (enabled) {
            synchronized (lock) {
                fadeState = 2;
                fadeStartTime = SystemClock.elapsedRealtime();
            }
            handler.post(fadeRunnable);
        } else {
            callback.onStop();
        }
    }

    public void onPlayStart(int position, int duration) {
        synchronized (lock) {
            if (enabled) {
                fadeState = 1;
            }
            fadeStartTime = SystemClock.elapsedRealtime();
            // Resetting lastVolumeStep makes the first tick report the volume even if it equals
            // the previous track's last value.
            lastVolumeStep = -1;
            this.startPosition = position;
            this.duration = duration;
            this.startRealtime = SystemClock.elapsedRealtime();
        }
        // The tick is posted only when it has work; otherwise the volume stays as the callback
        // last set it.
        if (enabled || fading) {
            handler.removeCallbacks(fadeRunnable);
            handler.post(fadeRunnable);
        }
        callback.onStart();
    }

    public void setFadeDuration(int duration, boolean update) {
        synchronized (lock) {
            if (duration >= 0) {
                fadeDuration = duration;
                fadeDisabled = false;
            } else {
                fadeDuration = 0;
                fadeDisabled = true;
            }
            // Only a positive duration turns edge fading on. A duration of 0 leaves fading enabled
            // but sets the volume back to full.
            if (duration > 0) {
                fading = true;
            } else {
                fading = false;
            }
        }
        handler.removeCallbacks(fadeRunnable);
        // update decides whether the tick restarts now; without it, edge fading resumes at the
        // next onPlayStart or fadeOut.
        if (fading) {
            if (update) {
                handler.post(fadeRunnable);
            }
        } else {
            callback.onVolumeChanged(1f);
        }
    }

    public void setGaplessPlayback(boolean enabled, boolean update) {
        synchronized (lock) {
            // This method and setFadeDuration both write fading, so whichever is called later
            // decides.
            this.fading = !enabled;
        }
        handler.removeCallbacks(fadeRunnable);
        if (fading) {
            if (update) {
                handler.post(fadeRunnable);
            }
        } else {
            callback.onVolumeChanged(1f);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public interface FadeCallback {

        void onVolumeChanged(float volume);

        void onStart();

        void onStop();
    }
}
