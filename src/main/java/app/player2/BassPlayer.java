/*
 * Plays Music through a PlayerEngine by splitting each request into two parts. A synchronous part
 * on the caller's thread updates the shared PlaybackState and the engine's play-requested flag. A
 * PriorityTask on a SerialExecutor then calls the engine while holding a static lock. Task results
 * and engine callbacks become messages to PlayerHandler on the main looper, which reports
 * progress, play state, completion and preparation to the PlayerCallback and, while playing, runs
 * a one-second progress tick on the executor's handler. Starts and pauses go through a
 * FadeController that is given this object as its callback, and positions are saved per music id
 * in MusicPreferences.
 */
package app.player2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.playback.AudioHelper;
import app.playback.FadeController;
import app.playback.MusicUtils;

import app.ui.util.MusicPreferences;

import com.prisario.music.entity.Music;

import task.TaskScheduler;

import replaygain.GainController;
import replaygain.PreampUpdater;
import replaygain.ReplayGainConfigurator;

import util.BitFlags;
import util.Callback;
import util.Logger;
import util.StringUtils;

import executor.SerialExecutor;
import executor.SerialExecutor.PriorityTask;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BassPlayer implements FadeController.FadeCallback, PlayerListener {

    /**
     * Static, so it is shared by every BassPlayer instance. Each engine-changing task holds it
     * around its engine calls, while getters and setPlayRequested reach the engine without it.
     */
    private static final Lock lock = new ReentrantLock();
    /**
     * Holds the current item, the pending seek target and the awaiting-prepare flag. It is written
     * on caller threads (seekTo, playNext, stop) and read from executor tasks, engine callbacks
     * and the main-thread handler.
     */
    private final PlaybackState playbackState = new PlaybackState();

    private final PlayerHandler handler;
    private final FadeController controller;
    /**
     * Starts at a preamp of 1f; onVolumeChanged rewrites the value and applies this same object to
     * the engine again.
     */
    private final PreampUpdater volumeControl = new PreampUpdater(1f);
    private final PlayerEngine engine = new MediaPlayerWrapper();

    private final SerialExecutor executor;

    /**
     * The executor must exist before the handler and the fade controller, because both are handed
     * executor.getHandler(). That is also why the tick runnable posts to the executor's thread
     * rather than the main thread.
     */
    public BassPlayer() {
        engine.setListener(this);
        engine.applyEffects(new ReplayGainConfigurator());
        executor = new SerialExecutor();
        handler = new PlayerHandler(this, executor.getHandler());
        controller = new FadeController(executor.getHandler(), this);
    }

    private void pauseWithFade() {
        controller.fadeOut();
    }

    /**
     * Starting depends on AudioHelper.resumeIfNeeded(). When it returns true, the fade controller
     * starts from the current position and duration; otherwise any running fade is stopped and
     * nothing is started here.
     */
    private void startWithFade(boolean isUser) {
        if (AudioHelper.getInstance().resumeIfNeeded()) {
            controller.onPlayStart(getCurrentPosition(), getDurationMs());
        } else {
            controller.stopFade();
        }
    }

    /**
     * The seek target is stored before the task is queued, so getCurrentPosition reports the new
     * position right away. For example, seekTo(30000, true) reads back 30000 until onSeekComplete
     * or a start or pause clears it. A user seek also sets play requested and, after the lock is
     * released, starts playback with a fade.
     */
    public void seekTo(int progress, boolean isUser) {
        if (isUser)
            engine.setPlayRequested(true);
        playbackState.setSeekTarget(progress);
        executor.execute(new PriorityTask(16) {
            @Override
            public void afterRun() {
                try {
                    lock.lock();
                    engine.seekTo(progress);
                    savePosition(progress);
                    handler.obtainMessage(PlayerHandler.PLAYER_MSG_TIMER, getCurrentPosition(), getDurationMs()).sendToTarget();
                } catch (Exception e) {
                    // On failure the pending target is dropped, so getCurrentPosition falls back
                    // to the engine value.
                    playbackState.clearSeekTarget();
                    handler.sendEmptyMessage(PlayerHandler.PLAYER_MSG_STATE_CHANGED);
                    Logger.error("BassPlayer", e);
                } finally {
                    lock.unlock();
                }
                if (isUser) {
                    startWithFade(false);
                }
            }
        });
    }

    /**
     * When the item differs, it is stored and a 0/duration progress message is sent on the
     * caller's thread, so the UI resets before loading finishes. Any scheduled TAG_PLAY_NEXT task
     * is cancelled first. An empty path stops with a rewind instead of loading, and otherwise the
     * saved position is reset to 0 before the load task runs.
     */
    public void playNext(Music music, int configFlags) {
        TaskScheduler.cancel("TAG_PLAY_NEXT");
        final boolean differs = !MusicUtils.isSameMusic(playbackState.getMusic(), music);
        if (differs) {
            playbackState.setMusic(music);
            handler.obtainMessage(PlayerHandler.PLAYER_MSG_TIMER, 0, music.getDuration()).sendToTarget();
        }
        if (TextUtils.isEmpty(music.getPath())) {
            stop(true,null);
            return;
        }
        savePosition(0);
        executor.execute(new PriorityTask(64) {
            @Override
            public void afterRun() {
                try {
                    lock.lock();
                    // configFlags bits are 1 play, 2 toggle, 4 force reload, 8 defer preparation
                    // and 16 skip the idle state message. Example: 5 (4|1) takes the reload branch
                    // below and starts only if the engine reaches state 2 after setMusic.
                    final boolean forceReload = BitFlags.hasFlag(configFlags, 4);
                    final boolean play = BitFlags.hasFlag(configFlags, 1);
                    final boolean deferPreparation = BitFlags.hasFlag(configFlags, 8);
                    final boolean togglePlay = BitFlags.hasFlag(configFlags, 2);
                    boolean pause = false, start = false;

                    // Same item, engine in state 2 and flag 4 absent: the loaded stream is reused.
                    // Flag 2 pauses while playing and starts otherwise, flag 1 starts, and with
                    // neither it pauses.
                    if (!forceReload && !differs && engine.getState() == 2) {
                        // !differs came from MusicUtils.isSameMusic, but the awaiting-prepare flag
                        // is cleared only when StringUtils.equalsMusic also matches.
                        if (StringUtils.equalsMusic(music, playbackState.getMusic()))
                            playbackState.setAwaitingPrepare(false);
                        if (togglePlay) {
                            pause = engine.isPlaying();
                            start = !pause;
                        } else if (play) {
                            start = true;
                        } else {
                            pause = true;
                        }
                        engine.setPlayRequested(start);
                    } else {
                        // Otherwise the play request is set before loading; a start follows only when
                        // flag 8 is absent, the engine reaches state 2 and a play flag is set.
                        engine.setPlayRequested(play || togglePlay);
                        engine.setMusic(music, deferPreparation);
                        final int state = engine.getState();
                        if (!deferPreparation && state == 2 && (play || togglePlay)) {
                            start = true;
                        }
                    }
                    // Start takes precedence over pause. On the reuse branch the two are
                    // exclusive; on the reload branch pause stays false, so a load without a start
                    // only reports state.
                    if (start) {
                        startWithFade(forceReload || differs);
                    } else if (pause) {
                        pauseWithFade();
                    } else if (!BitFlags.hasFlag(configFlags, 16)) {
                        // With flag 16, a load that neither starts nor pauses sends no state
                        // message. For example, 24 (16|8) on the reload branch loads without
                        // starting and sends nothing.
                        handler.sendEmptyMessage(PlayerHandler.PLAYER_MSG_STATE_CHANGED);
                    }
                } catch (Exception e) {
                    // Like the other tasks, a state message makes the handler re-read the state.
                    handler.sendEmptyMessage(PlayerHandler.PLAYER_MSG_STATE_CHANGED);
                    Logger.error("BassPlayer", e);
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    /**
     * Both fade settings receive isEngineActive(), which is whether play is currently requested
     * rather than whether the engine is playing.
     */
    public void setFadeDuration(int duration) {
        controller.setFadeDuration(duration, isEngineActive());
    }

    public void setGaplessPlayback(boolean enabled) {
        controller.setGaplessPlayback(enabled, isEngineActive());
    }

    public void setListener(PlayerCallback callback) {
        handler.setListener(callback);
    }

    public void setVolumeFadeEnabled(boolean enabled) {
        controller.setEnabled(enabled);
    }

    /**
     * Runs as a priority -1 task without the lock, so the callback reaches the engine on the
     * executor thread.
     */
    public void applyEffects(Callback<GainController> callback) {
        executor.execute(new PriorityTask(-1) {
            @Override
            public void afterRun() {
                engine.applyEffects(callback);
            }
        });
    }

    /**
     * Play requested is cleared on the caller's thread before the task is queued. fromCurrentUser
     * rewinds the engine to 0 and saves 0; otherwise the current engine position is saved, so
     * stopping at 42000 keeps 42000 for that item. A state message goes out only when
     * engine.pause() returns true, and the runnable is posted to the main-looper handler after the
     * position is saved.
     */
    public void stop(boolean fromCurrentUser,Runnable runnable) {
        if (Logger.debug)
            Log.v("BassPlayer", "stop");
        if (fromCurrentUser)
            playbackState.clearSeekTarget();
        engine.setPlayRequested(false);
        executor.execute(new PriorityTask(48) {
            @Override
            public void afterRun() {
                try {
                    lock.lock();
                    if (engine.pause()) {
                        handler.sendEmptyMessage(PlayerHandler.PLAYER_MSG_STATE_CHANGED);
                    }
                    int position = 0;
                    if (fromCurrentUser) {
                        engine.seekTo(0);
                    } else {
                        position = engine.getPosition();
                    }
                    savePosition(position);
                    if (null != runnable) {
                        handler.post(runnable);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(PlayerHandler.PLAYER_MSG_STATE_CHANGED);
                    Logger.error("BassPlayer", e);
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    /**
     * Sends a state message only when engine.start() returns true. The seek target is cleared in
     * finally, after unlock, even if start throws.
     */
    @Override
    public void onStart() {
        if (Logger.debug)
            Log.e("BassPlayer", "play");
        executor.execute(new PriorityTask(48) {
            @Override
            public void afterRun() {
                try {
                    lock.lock();
                    if (engine.start())
                        handler.sendEmptyMessage(PlayerHandler.PLAYER_MSG_STATE_CHANGED);
                } catch (Exception e) {
                    Logger.error("BassPlayer", e);
                    handler.sendEmptyMessage(PlayerHandler.PLAYER_MSG_STATE_CHANGED);
                } finally {
                    lock.unlock();
                    playbackState.clearSeekTarget();
                }
            }
        });

    }

    /**
     * Unlike stop, this sends the state message whether or not pause changed anything, after
     * saving the paused position.
     */
    @Override
    public void onStop() {
        if(Logger.debug)
            Log.e("BassPlayer", "pause");
        executor.execute(new PriorityTask(48) {
            @Override
            public void afterRun() {
                try {
                    lock.lock();
                    engine.pause();
                    savePosition(engine.getPosition());
                    handler.sendEmptyMessage(PlayerHandler.PLAYER_MSG_STATE_CHANGED);
                } catch (Exception e) {
                    handler.sendEmptyMessage(PlayerHandler.PLAYER_MSG_STATE_CHANGED);
                    Logger.error("BassPlayer", e);
                } finally {
                    lock.unlock();
                    playbackState.clearSeekTarget();
                }
            }
        });

    }

    /**
     * Volume is applied on the executor thread through the shared PreampUpdater, without taking
     * the lock.
     */
    @Override
    public void onVolumeChanged(float volume) {
        executor.execute(new PriorityTask(-1) {
            @Override
            public void afterRun() {
                volumeControl.setPreamp(volume);
                engine.applyEffects(volumeControl);
            }
        });
    }

    /**
     * Callbacks for an item other than the current one are dropped. The timer message reports a
     * position equal to the duration, so progress shows the end before the completion message is
     * handled.
     */
    @Override
    public void onStateChanged(Music music, final int error) {
        if (Logger.debug) {
            Log.v(getClass().getSimpleName(), "onPlayCompleted:" + music.getPath() + " error:" + error);
        }
        if (StringUtils.equalsMusic(music, playbackState.getMusic())) {
            handler.obtainMessage(PlayerHandler.PLAYER_MSG_TIMER, music.getDuration(), music.getDuration()).sendToTarget();
            // The slots are positional: engine.isPlayRequested() fills playingWhenComplete and
            // controller.isFadeDisabled() fills playNext.
            CompleteInfo completeInfo = CompleteInfo.create(music, engine.isPlayRequested(), controller.isFadeDisabled(), error);
            handler.obtainMessage(PlayerHandler.PLAYER_MSG_COMPLETE, completeInfo).sendToTarget();
        }
    }

    /**
     * Ignored for a stale item. The duration is stored and the prepare message sent before the
     * awaiting flag is cleared, and after that getCurrentPosition reads the engine instead of
     * returning 0.
     */
    @Override
    public void onPrepared(Music music, int durationMs) {
        if (StringUtils.equalsMusic(music, playbackState.getMusic())) {
            playbackState.setDuration(durationMs);
            handler.obtainMessage(PlayerHandler.PLAYER_MSG_PREPARE, music).sendToTarget();
            playbackState.setAwaitingPrepare(false);
        }
    }

    /**
     * For the current item, effects are applied again on the executor with a callback that returns
     * true. The pending target is then reset to -1 so getCurrentPosition reads the engine, and
     * progress is reported from the engine.
     */
    @Override
    public void onSeekComplete(Music music) {
        if (StringUtils.equalsMusic(music, playbackState.getMusic())) {
            executor.execute(new PriorityTask(-1) {
                @Override
                public void afterRun() {
                    engine.applyEffects(gain -> true);
                }
            });
            playbackState.setSeekTarget(-1);
            handler.obtainMessage(PlayerHandler.PLAYER_MSG_TIMER, engine.getPosition(), engine.getDuration()).sendToTarget();
        }
    }

    /**
     * Order: a pending seek target, then 0 while the item awaits its prepare, then the engine position
     * clamped at 0.
     */
    public int getCurrentPosition() {
        int position;
        // -1 means no pending seek. Example: a target of 30000 returns 30000 even while awaiting
        // prepare; with no target, not awaiting, and an engine position of -1, the result is 0.
        if ((position = playbackState.getSeekTarget()) != -1) {
            return position;
        } else if (playbackState.isAwaitingPrepare()) {
            return 0;
        }
        return Math.max(0, engine.getPosition());
    }

    public Music getCurrentMusic() {
        return playbackState.getMusic();
    }

    /**
     * Read straight from the engine, without the lock or an executor hop.
     */
    public int getDurationMs() {
        return engine.getDuration();
    }

    public boolean hasMusic() {
        return playbackState.getMusic() != null;
    }

    /**
     * Reports the play request, not actual playback; PlayerHandler uses it as the playing state
     * when a state message carries no Boolean.
     */
    public boolean isEngineActive() {
        return engine.isPlayRequested();
    }

    /**
     * Clears the play request and seek target at once, then fades out on the executor.
     * releasePlayback below does the same setup but only stops the fade, with no fade-out.
     */
    public void stopPlayback() {
        TaskScheduler.cancel("TAG_PLAY_NEXT");
        playbackState.clearSeekTarget();
        engine.setPlayRequested(false);
        executor.execute(new PriorityTask(32) {
            @Override
            public void afterRun() {
                pauseWithFade();
            }
        });
    }

    public void releasePlayback() {
        TaskScheduler.cancel("TAG_PLAY_NEXT");
        playbackState.clearSeekTarget();
        engine.setPlayRequested(false);
        executor.execute(new PriorityTask(48) {
            @Override
            public void afterRun() {
                controller.stopFade();
            }
        });
    }

    /**
     * Sets the play request before queueing, so isEngineActive turns true immediately. The start
     * itself still depends on the resume check in startWithFade.
     */
    public void resumeAfterInterrupt() {
        engine.setPlayRequested(true);
        playbackState.clearSeekTarget();
        executor.execute(new PriorityTask(32) {
            @Override
            public void afterRun() {
                startWithFade(false);
            }
        });
    }

    /**
     * Runs the given task at priority -1 on the executor, without taking the lock.
     */
    public void runOnPlayerThread(Runnable task) {
        executor.execute(new PriorityTask(-1, task));
    }

    /**
     * Does nothing when no item is set. The position is keyed by the item's id, so saved positions
     * of other items are left alone.
     */
    public void savePosition(int progress) {
        Music music = playbackState.getMusic();
        if (music != null)
            MusicPreferences.getInstance().setMusicProgress(music.getId(), progress);
    }

    /**
     * Bound to the main looper, so listener callbacks run on the main thread. The looper field is
     * the executor's handler, where the one-second tick runs.
     */
    static class PlayerHandler extends Handler {

        /**
         * Message codes: 1 is a state change; 2 is progress, with arg1 as position and arg2 as
         * duration; 3 is completion, carrying a CompleteInfo; 4 is prepared, carrying the Music.
         */
        private static final int PLAYER_MSG_TIMER = 2;

        private static final int PLAYER_MSG_STATE_CHANGED = 1;
        private static final int PLAYER_MSG_COMPLETE = 3;
        private static final int PLAYER_MSG_PREPARE = 4;

        /**
         * Reschedules itself first, every 1000 ms, and then posts the position read on the
         * executor thread back to the main thread as a progress message.
         */
        private final Runnable tickRunnable = new Runnable() {
            @Override
            public void run() {
                looper.postDelayed(this, 1000);
                obtainMessage(PLAYER_MSG_TIMER, player.getCurrentPosition(), player.getDurationMs()).sendToTarget();
            }
        };

        private PlayerCallback listener;

        /**
         * Last play state reported to the listener. It gates the tick and decides whether progress
         * is forwarded to the fade controller.
         */
        private boolean notifying;

        private final Handler looper;

        private final BassPlayer player;

        PlayerHandler(BassPlayer player, Handler looper) {
            super(Looper.getMainLooper());
            this.player = player;
            this.looper = looper;
        }

        /**
         * Removing before posting keeps a single tick chain even if startTimer runs twice.
         */
        private void startTimer() {
            if (Logger.debug)
                Log.v("BassPlayer", "startTimer");
            looper.removeCallbacks(tickRunnable);
            looper.post(tickRunnable);
        }

        private void stopTimer() {
            if (Logger.debug)
                Log.v("BassPlayer", "stopTimer");
            looper.removeCallbacks(tickRunnable);
        }


        public void setListener(PlayerCallback listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            final boolean debug = Logger.debug;
            // Progress always reaches the listener, but it reaches the fade controller only while
            // notifying is true.
            if (msg.what == PlayerHandler.PLAYER_MSG_TIMER) {
                PlayerCallback listener = this.listener;
                if (listener != null)
                    listener.onProgress(msg.arg1, msg.arg2);
                if (notifying)
                    player.controller.setPlaybackPosition(msg.arg1, msg.arg2);
            } else if (msg.what == PlayerHandler.PLAYER_MSG_STATE_CHANGED) {
                boolean playing;
                // A Boolean payload overrides the engine's play request; empty messages fall back
                // to isEngineActive().
                if (msg.obj instanceof Boolean) {
                    playing = (Boolean) msg.obj;
                } else {
                    playing = player.isEngineActive();
                }
                // Callbacks fire only on a transition, so two state messages while playing produce
                // one onStateChanged(true) and one startTimer.
                if (notifying != playing) {
                    this.notifying = playing;
                    if (playing) {
                        startTimer();
                    } else {
                        stopTimer();
                    }
                    PlayerCallback listener = this.listener;
                    if (listener != null) {
                        listener.onStateChanged(playing);
                    }
                }
            } else if (msg.what == PlayerHandler.PLAYER_MSG_COMPLETE) {
                // The saved position is reset to 0. The state message is queued behind this one,
                // so onPlayCompleted reaches the listener before the state change does.
                player.savePosition(0);
                sendEmptyMessage(PLAYER_MSG_STATE_CHANGED);
                PlayerCallback listener = this.listener;
                if (listener != null)
                    listener.onPlayCompleted((CompleteInfo) msg.obj);
            } else if (msg.what == PlayerHandler.PLAYER_MSG_PREPARE) {
                Music music = (Music) msg.obj;
                PlayerCallback listener = this.listener;
                if (listener != null) {
                    // onMusicPrepared is followed by a progress callback, so the listener gets the
                    // new duration at once.
                    listener.onMusicPrepared(music);
                    listener.onProgress(player.getCurrentPosition(), player.getDurationMs());
                }
            }
        }
    }
}
