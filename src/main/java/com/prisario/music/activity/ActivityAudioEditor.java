/*
 * Lets the user mark a start and end point on one song's waveform, preview that range and save it
 * as a new audio file. launch checks that the format is supported and passes the Music in a
 * bundle. initData prepares an AudioClipPlayer and loads the SoundFile on a cached thread pool,
 * and LoadSoundFileTask enables the controls once loading ends. The wave view, the two time
 * fields, the length label and the player's start and end times are kept in step by the listener
 * callbacks and onClick whenever a bound moves. Saving runs through checkAndSave, an optional
 * warning dialog and the name dialog to SaveClipTask, which writes the frames, adds the clip to
 * the database and closes the activity on success.
 */
package com.prisario.music.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;
import app.database.MusicDatabase;
import app.ui.util.AdHelper;
import app.ui.util.AudioFileUtil;
import app.ui.util.ConfigFactory;
import app.ui.util.MusicPreferences;
import app.ui.util.ToolbarUtils;
import app.theme.TagThemeApplier;
import app.theme.ThemeManager;
import dialog.DialogBuilder;
import dialog.DialogManager;
import app.ui.util.ColorUtils;
import util.DensityUtil;
import util.DrawableUtil;
import util.EditTextUtils;
import util.KeyboardUtil;
import util.PathUtils;
import util.StatusBarUtil;
import util.StringUtils;
import util.ToastUtils;
import util.ViewUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.soundclip.SoundWaveView;
import com.prisario.music.model.soundclip.TimeEditText;
import com.lb.library.AndroidUtil;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import editor.AudioClipPlayer;
import editor.EditorOpenEvent;
import editor.FastForwardTouchListener;
import editor.SoundFile;

import writer.AudioWriter;
import writer.FileAudioWriter;
import writer.PresetColorAdapter;

public class ActivityAudioEditor extends BaseActivity implements AudioClipPlayer.OnPlayListener, SoundWaveView.OnClipChangedListener, View.OnClickListener, FastForwardTouchListener.OnFastForwardListener, TimeEditText.OnInputTimeChangedListener {
    private Toolbar toolbar;
    /**
     * Previews the clip. Its start and end times are reset wherever a clip bound changes, so
     * playback follows the selected range.
     */
    private AudioClipPlayer player;
    private Music music;
    /**
     * Created in initData as a cached thread pool. Both the load task and the save task run on it
     * through executeOnExecutor instead of AsyncTask's default executor.
     */
    private Executor executor;
    /**
     * The clip bounds, in milliseconds and in frames, are read back from this view whenever they
     * are shown, played or saved.
     */
    private SoundWaveView waveView;
    private TextView lengthText;
    private TimeEditText startTimeEdit;
    private TimeEditText endTimeEdit;
    /**
     * Besides toggling playback, its enabled state tells whether a sound file is loaded. The save
     * menu item checks it, and onOrientationChanged copies it to the rebuilt views.
     */
    private ImageView playButton;
    private ImageView startPlusButton;
    private ImageView startMinusButton;
    private ImageView endPlusButton;
    private ImageView endMinusButton;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private TextView startLabel;
    private TextView endLabel;
    private ImageView previousButton;
    private ImageView nextButton;
    private TextView infoText;

    /**
     * The zoom buttons do not update themselves, so this must run after a sound file is set and
     * after each zoom step.
     */
    private void updateZoomButtons() {
        zoomOutButton.setEnabled(waveView.canZoomOut());
        zoomInButton.setEnabled(waveView.canZoomIn());
    }

    private void checkAndSave(SaveClipTask task) {
        if (startTimeEdit.isFocused()) {
            startTimeEdit.finishInput();
        } else if (endTimeEdit.isFocused()) {
            endTimeEdit.finishInput();
        }
        // The menu handler has already set these three values. They are read again here so that
        // any bound changed by finishInput above is the one that is saved.
        task.setStartFrame(waveView.getStartFrame());
        task.setEndFrame(waveView.getEndFrame());
        task.setClipDuration(waveView.getClipDuration());
        int startFrame = task.startFrame;
        int endFrame = task.endFrame;
        int clipDuration = task.clipDuration;
        // Rejects an empty or reversed frame range and any clip of 39 or less before any dialog
        // opens. The frames are read from the wave view after the focused time field is
        // committed above.
        if (startFrame >= endFrame || clipDuration <= 39) {
            showErrorDialog();
            return;
        }
        // With the preference on and a clip shorter than the exclusion duration, the warning
        // dialog comes first. For example, an exclusion of 60000 and a clip of 30000 leads to
        // showOverwriteWarning, while a clip of 90000 goes straight to the name dialog.
        boolean ignoreShortMusic = MusicPreferences.getInstance().isIgnore60SecondsMusic();
        if (clipDuration < MusicPreferences.getInstance().getExcludeMusicDuration() && ignoreShortMusic) {
            showOverwriteWarning(task, true);
            return;
        }
        showSaveDialog(task);
    }

    /**
     * The extension is taken from getPath(). For an unsupported format a toast is shown and
     * no activity is started.
     */
    public static void launch(Context context, Music music) {
        String extension = PathUtils.getExtension(music.getPath(), false);
        if (!SoundFile.isSupported(extension)) {
            ToastUtils.showMessage(context, context.getString(R.string.format_not_support, extension));
            return;
        }
        // The Music goes into an inner Bundle under "music", stored as the "music_bundle" extra.
        // initData reads it back with the same two keys.
        Intent intent = new Intent(context, ActivityAudioEditor.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        intent.putExtra("music_bundle", bundle);
        context.startActivity(intent);
    }

    /**
     * The zoom buttons are left out here; their state comes only from updateZoomButtons.
     */
    private void setControlsEnabled(boolean enabled) {
        previousButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        startLabel.setEnabled(enabled);
        endLabel.setEnabled(enabled);
        waveView.setEnabled(enabled);
        playButton.setEnabled(enabled);
        startPlusButton.setEnabled(enabled);
        startMinusButton.setEnabled(enabled);
        endPlusButton.setEnabled(enabled);
        endMinusButton.setEnabled(enabled);
        startTimeEdit.setEnabled(enabled);
        endTimeEdit.setEnabled(enabled);
    }

    /**
     * Shows an error card with only an OK button and no listener, so the save flow stops here.
     */
    private void showErrorDialog() {
        DialogBuilder.CardConfig options = ConfigFactory.createCardOptions(this);
        options.title = getString(R.string.error);
        options.message = getString(R.string.song_clip_error);
        options.positiveText = getString(R.string.ok);
        DialogBuilder.show(this, options);
    }

    private void showSaveDialog(SaveClipTask task) {
        EditText inputView = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().applyTheme(inputView, TagThemeApplier.instance, "TAG_DIALOG_EDIT_TEXT");
        // Names longer than 50 characters cannot be typed.
        EditTextUtils.setMaxLength(inputView, 50);
        String extension = PathUtils.getExtension(music.getPath(), true);
        // The suggested name is built from the editor directory, the song title and the extension,
        // with the audio_editor_extension string inserted by insertSuffix. The field shows what
        // getNameWithoutExtension returns for that path.
        inputView.setText(PathUtils.getNameWithoutExtension(PathUtils.insertSuffix(AudioFileUtil.getEditorDirectory() + music.getTitle() + extension, getString(R.string.audio_editor_extension))));
        // Everything is selected so that typing replaces the suggested name.
        Selection.selectAll(inputView.getText());

        KeyboardUtil.showKeyboard(inputView, this);
        DialogBuilder.CardConfig
                options = ConfigFactory.createCardOptions(this);
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty name, or one whose file already exists, shows a toast and returns
                // without starting the task or calling dismiss.
                String input = EditTextUtils.getInput(inputView, false);
                if (StringUtils.isEmpty(input)) {
                    ToastUtils.show(getApplicationContext(), R.string.input_error);
                    return;
                }
                // The path is rebuilt from the same directory and the same extension value as the
                // suggestion. That extension came from getExtension with true, whereas launch
                // passes false.
                String path = AudioFileUtil.getEditorDirectory() + input + extension;
                if (PathUtils.exists(path)) {
                    ToastUtils.show(getApplicationContext(), R.string.name_exist);
                    return;
                }
                // An AsyncTask can be executed only once, so each save attempt needs a new
                // SaveClipTask; the menu handler creates one per tap.
                task.executeOnExecutor(executor, path);
                DialogManager.dismiss(ActivityAudioEditor.this, options);
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismiss(ActivityAudioEditor.this, options);
            }
        };
        options.title = getString(R.string.save);
        options.contentView = inputView;
        // The keyboard is forced visible and the window pans so the input stays above it.
        options.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        options.positiveText = getString(R.string.save).toUpperCase();
        options.positiveListener = positiveListener;
        options.negativeText = getString(R.string.cancel).toUpperCase();
        options.negativeListener = negativeListener;
        // The keyboard is hidden however the dialog closes, including through the save and cancel
        // buttons.
        options.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtil.hideKeyboard(inputView, ActivityAudioEditor.this);
            }
        };
        DialogBuilder.show(this, options);
    }

    /**
     * Both buttons lead on to the name dialog. With disableWarn true, the only value checkAndSave
     * passes, "yes" also turns the preference off, so checkAndSave's condition fails and this
     * warning does not appear on later saves.
     */
    private void showOverwriteWarning(SaveClipTask task, boolean disableWarn) {
        DialogBuilder.CardConfig options = ConfigFactory.createCardOptions(this);

        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (disableWarn) {
                    MusicPreferences.getInstance().setIgnore60SecondsMusic(false);
                }
                showSaveDialog(task);
                DialogManager.dismiss(ActivityAudioEditor.this, options);
            }
        };

        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showSaveDialog(task);
                DialogManager.dismiss(ActivityAudioEditor.this, options);
            }
        };

        options.title = getString(R.string.audio_editor_title);
        options.message = getString(R.string.audio_editor_warning);
        options.positiveText = getString(R.string.yes).toUpperCase();
        options.positiveListener = positiveListener;
        options.negativeText = getString(R.string.no).toUpperCase();
        options.negativeListener = negativeListener;
        DialogBuilder.show(this, options);
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing bundle or a missing "music" entry falls back to Music.createDefault() below.
        Bundle bundle = getIntent().getBundleExtra("music_bundle");
        if (bundle != null) {
            music = bundle.getParcelable("music");
        }
        if (this.music == null) {
            music = Music.createDefault();
        }
        // The pool is created before the load task, which is the first task to use it.
        executor = Executors.newCachedThreadPool();
        boolean succeed = false;
        if (music != null) {
            toolbar.setTitle(music.getTitle());
            player = new AudioClipPlayer(music);
            player.setListener(this);
            // Loading starts only when preparing succeeds and getDuration() is non-zero. In
            // every other case succeed stays false, the error toast shows and the controls stay
            // disabled.
            if (player.prepare()) {
                // A song stored with a zero duration takes the player's duration. If that is also
                // zero, the check below skips loading.
                if (music.getDuration() == 0) {
                    music.setDuration(player.getDuration());
                }
                if (music.getDuration() != 0) {
                    new LoadSoundFileTask().executeOnExecutor(executor, music);
                    succeed = true;
                }
            }
        }
        if (!succeed) {
            ToastUtils.show(getApplicationContext(), R.string.audio_editor_error);
        }
    }

    /**
     * Rebuilds the layout for the new orientation and moves the editor state from the old views to
     * the new ones.
     */
    @Override
    protected void onOrientationChanged(boolean landscape) {
        super.onOrientationChanged(landscape);
        // The old views are kept in locals because initViews below reassigns every field to the
        // views of the new layout.
        SoundWaveView waveView = this.waveView;
        View playView = this.playButton;
        TimeEditText startView = this.startTimeEdit;
        TimeEditText endView = this.endTimeEdit;
        TextView infoView = this.infoText;

        setContentView(createContentView());
        // A new, non-null Bundle is passed so initViews does not show the feature ad again on
        // rotation; it still pauses main playback and sends EditorOpenEvent each time.
        initViews(rootView, new Bundle());

        // Only the base initData runs, so neither the player nor the sound file is created again.
        // The title is set again because initViews resets it to the placeholder string.
        super.initData();
        if (this.music != null) {
            toolbar.setTitle(this.music.getTitle());
        }
        // A null old wave view means there was no earlier layout to copy from, so the new views
        // keep their defaults.
        if (waveView != null) {
            this.startTimeEdit.setMinTime(startView.getMinTime());
            this.startTimeEdit.setMaxTime(startView.getMaxTime());
            this.endTimeEdit.setMinTime(endView.getMinTime());
            this.endTimeEdit.setMaxTime(endView.getMaxTime());
            // The old play button's enabled state shows whether loading had finished, so it
            // decides whether the rebuilt controls are enabled.
            setControlsEnabled(playView.isEnabled());
            this.playButton.setSelected(playView.isSelected());
            this.waveView.setEditorState(waveView);
            this.updateZoomButtons();
        }
        if (infoView != null) {
            CharSequence text = infoView.getText();
            if (text != null) {
                this.infoText.setText(text);
            }
        }
    }

    /**
     * Decodes the song into a SoundFile off the main thread and hands it to the wave view.
     */
    private class LoadSoundFileTask extends AsyncTask<Music, Void, SoundFile> {
        @Override
        protected SoundFile doInBackground(Music... params) {
            return SoundFile.create(params[0]);
        }

        @Override
        protected void onPostExecute(SoundFile result) {
            // With no wave view there is nothing to show the result in, so it is dropped.
            if (waveView == null) {
                return;
            }
            // A null result shows the error toast and leaves the controls disabled, as initViews
            // set them.
            if (result != null) {
                infoText.setText(result.getInfo());
                waveView.setSoundFile(result);
                updateZoomButtons();
                setControlsEnabled(true);
            } else {
                ToastUtils.show(getApplicationContext(), R.string.audio_editor_error);
            }
        }
    }

    /**
     * Called when the cursor on the wave view moves. The player range is chosen by the region the
     * cursor falls in. With a clip of 10000 to 20000: a cursor at 5000 plays 0 to 10000, at 15000
     * it plays 10000 to 20000, and at 25000 it plays from 20000 with Integer.MAX_VALUE as the end.
     */
    @Override
    public void onProgressChanged(int cursorTime) {
        int leftTime = waveView.getClipLeftMilliseconds();
        int rightTime = waveView.getClipRightMilliseconds();
        if (cursorTime < leftTime) {
            player.setStartTime(0);
            player.setEndTime(leftTime);
        } else if (cursorTime < rightTime) {
            player.setStartTime(leftTime);
            player.setEndTime(rightTime);
        } else {
            player.setStartTime(rightTime);
            player.setEndTime(Integer.MAX_VALUE);
        }
        player.seekTo(cursorTime);
    }

    @Override
    protected boolean applyDefaultTheme() {
        return false;
    }

    /**
     * Called by the wave view when the right bound moves. Negative times are clamped to 0 before
     * they are shown or passed to the player.
     */
    @Override
    public void updateEndTime(int time) {
        if (time < 0) {
            time = 0;
        }
        endTimeEdit.setText(TimeEditText.formatTime(time));
        player.setEndTime(time);
        // The start field may go no later than the end minus the minimum range. For example, an
        // end of 30000 with a minimum range of 1000 caps the start at 29000.
        startTimeEdit.setMaxTime((int) (time - waveView.getMinRangeTime()));
        endTimeEdit.setMaxTime(waveView.getDuration());

        // The length shown is never below the minimum range. With a left bound of 29500, an end of
        // 30000 and a minimum of 1000, it shows 1000, not 500.
        int duration = time - waveView.getClipLeftMilliseconds();
        duration = (int) Math.max(waveView.getMinRangeTime(), duration);
        lengthText.setText(TimeEditText.formatTime(duration));

    }

    /**
     * The start counterpart of updateEndTime. It keeps the end field at least the minimum range
     * after the new start.
     */
    @Override
    public void updateStartTime(int time) {
        if (time < 0) {
            time = 0;
        }
        startTimeEdit.setText(TimeEditText.formatTime(time));
        player.setStartTime(time);
        endTimeEdit.setMinTime((int) (time + waveView.getMinRangeTime()));

        // For example, with a right bound of 20000 and a start of 5000, the label shows 15000
        // unless the minimum range is larger.
        int duration = waveView.getClipRightMilliseconds() - time;
        duration = (int) Math.max(waveView.getMinRangeTime(), duration);
        lengthText.setText(TimeEditText.formatTime(duration));
    }

    /**
     * When playback stops, the range goes back to the clip bounds, undoing a wider range set by
     * onProgressChanged. When it starts, the app's main playback is paused.
     */
    @Override
    public void onPlayStateChanged(boolean playing) {
        if (!playing) {
            int left = waveView.getClipLeftMilliseconds();
            int right = waveView.getClipRightMilliseconds();
            player.setStartTime(left);
            player.setEndTime(right);

        } else {
            if (AudioController.getInstance().isPlaying()) {
                AudioController.getInstance().pause();
            }
        }
        playButton.setSelected(playing);
        waveView.setSeek(true);
    }

    @Override
    public void onPlayProgress(int progress) {
        waveView.setProgress(progress);
    }

    @Override
    public void onTimeChanged(TimeEditText view, String tag, int time) {
        if (startTimeEdit == view) {
            waveView.setClipLeft(time, false);
            player.setStartTime(time);
            endTimeEdit.setMinTime((int) (time + waveView.getMinRangeTime()));
        } else if (endTimeEdit == view) {
            waveView.setClipRight(time);
            player.setEndTime(time);
            startTimeEdit.setMaxTime((int) (time - waveView.getMinRangeTime()));
        }
        // The length uses both bounds after the update and is never shown below the minimum range.
        int duration = waveView.getClipRightMilliseconds() - waveView.getClipLeftMilliseconds();
        duration = (int) Math.max(waveView.getMinRangeTime(), duration);
        lengthText.setText(TimeEditText.formatTime(duration));

    }

    @Override
    public void onBackPressed() {
        // Playback is paused after the base class has handled the back press.
        super.onBackPressed();
        player.pause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int playTime;
        switch (id) {
            case R.id.audio_editor_play:
                player.togglePlay();
                break;
            // Sets the start to the current playback position. This works only while playing, and
            // a negative position is ignored silently.
            case R.id.audio_editor_start:
                if (!player.isPlaying()) {
                    ToastUtils.show(this, R.string.audio_editor_no_playing);
                    return;
                }
                playTime = player.getCurrentPosition();
                if (playTime < 0) {
                    return;
                }
                // The new start must be before the right bound, or an error toast is shown and
                // nothing changes.
                if (playTime < waveView.getClipRightMilliseconds()) {
                    waveView.setClipLeft(playTime, false);
                    player.setStartTime(playTime);
                    player.setEndTime(waveView.getClipRightMilliseconds());
                    startTimeEdit.setText(TimeEditText.formatTime(playTime));
                    endTimeEdit.setMinTime((int) (playTime + waveView.getMinRangeTime()));

                    lengthText.setText(TimeEditText.formatTime(waveView.getClipDuration()));
                } else {
                    ToastUtils.show(this, R.string.audio_editor_start_error);
                }
                break;
            case R.id.audio_editor_end:
                if (!player.isPlaying()) {
                    ToastUtils.show(this, R.string.audio_editor_no_playing);
                    return;
                }
                playTime = player.getCurrentPosition();
                if (playTime < 0) {
                    return;
                }
                if (playTime > waveView.getClipLeftMilliseconds()) {
                    waveView.setClipRight(playTime);
                    player.setEndTime(playTime);

                    endTimeEdit.setText(TimeEditText.formatTime(playTime));
                    startTimeEdit.setMaxTime((int) (playTime - waveView.getMinRangeTime()));

                    lengthText.setText(TimeEditText.formatTime(waveView.getClipDuration()));
                } else {
                    ToastUtils.show(this, R.string.audio_editor_end_error);
                }
                break;
            case R.id.audio_editor_start_plus:
                // The four plus and minus buttons move a bound by 10. The value is then read back
                // from the wave view instead of using playTime, so the fields and player get
                // whatever the view stored.
                playTime = waveView.getClipLeftMilliseconds() + 10;
                waveView.setClipLeft(playTime, false);
                updateStartTime(waveView.getClipLeftMilliseconds());
                break;
            case R.id.audio_editor_start_minus:
                playTime = waveView.getClipLeftMilliseconds() - 10;
                waveView.setClipLeft(playTime, false);
                updateStartTime(waveView.getClipLeftMilliseconds());
                break;
            case R.id.audio_editor_end_plus:
                playTime = waveView.getClipRightMilliseconds() + 10;
                waveView.setClipRight(playTime);
                updateEndTime(waveView.getClipRightMilliseconds());
                break;
            case R.id.audio_editor_end_minus:
                playTime = waveView.getClipRightMilliseconds() - 10;
                waveView.setClipRight(playTime);
                updateEndTime(waveView.getClipRightMilliseconds());
                break;
            case R.id.audio_editor_zoom_out:
                waveView.zoomOut();
                updateZoomButtons();
                break;
            case R.id.audio_editor_zoom_in:
                waveView.zoomIn();
                updateZoomButtons();
                break;
            default:
                break;

        }
    }


    @Override
    protected void onDestroy() {
        // The player can be null if the activity is destroyed before initData created it.
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public void onFastForward(View view) {
        if (view == previousButton) {
            if (player.isPlaying()) {
                player.rewind();
            } else {
                ToastUtils.show(this, R.string.audio_editor_no_playing);
            }

        } else if (view == nextButton) {
            if (player.isPlaying()) {
                player.fastForward();
            } else {
                ToastUtils.show(this, R.string.audio_editor_no_playing);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Preview playback is paused whenever the activity leaves the screen.
        player.pause();
    }

    /**
     * Writes the selected frames to a new file and adds it to the music database. Its range fields
     * must be set through the setters before it is executed.
     */
    private class SaveClipTask extends AsyncTask<String, Void, Boolean> {
        SoundFile soundFile;
        int startFrame;
        int endFrame;
        int clipDuration;

        public SaveClipTask(SoundFile soundFile) {
            this.soundFile = soundFile;
        }

        /**
         * The clip gets its title from the new file name and its duration from clipDuration.
         * Album, artist, year and genre are copied from the source song.
         */
        private Music buildClipMusic(File file, Music source) {
            Music clip = new Music();
            clip.setTitle(PathUtils.getNameWithoutExtension(file.getAbsolutePath()));
            clip.setAlbum(source.getAlbum());
            clip.setArtist(source.getArtist());
            clip.setYear(source.getYear());
            clip.setGenre(source.getGenre());
            clip.setDuration(clipDuration);

            clip.setData(file.getAbsolutePath());
            return clip;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean succeed = false;
            // The frame count is forced to at least 1. For example, start 100 and end 100 gives 1,
            // and start 100 and end 400 gives 300.
            int duration = endFrame - startFrame;
            duration = duration <= 0 ? 1 : duration;
            File file = new File(params[0]);
            try {
                Music clip = buildClipMusic(file, ActivityAudioEditor.this.music);
                AudioWriter audioWriter;
                // On API level 30 (R) and later the writer is built from the clip and the sound
                // file's format; on older versions only the clip is passed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    audioWriter = new PresetColorAdapter(clip, soundFile.getFormat());
                } else {
                    audioWriter = new FileAudioWriter(clip);
                }
                // Size and modification time are read only after the write succeeds. Success also
                // requires the database insert to return something other than -1.
                if (soundFile.writeClip(audioWriter, startFrame, duration)) {
                    clip.setSize(file.length());
                    clip.setDateModified(file.lastModified());
                    succeed = MusicDatabase.getInstance().insertMusic(clip) != -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On any failure, including a failed insert after a good write, the file at the chosen
            // path is deleted.
            if (!succeed) {
                PathUtils.delete(file);
            }
            return succeed;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (waveView != null) {
                setControlsEnabled(true);
            }
            ToastUtils.show(getApplicationContext(), result ? R.string.audio_editor_succeed : R.string.audio_editor_failed);
            if (result) {
                AudioController.getInstance().notifyQueueChanged();
                AndroidUtil.end(ActivityAudioEditor.this);
            }
        }

        public void setClipDuration(int clipDuration) {
            this.clipDuration = clipDuration;
        }

        public void setEndFrame(int endFrame) {
            this.endFrame = endFrame;
        }

        public void setStartFrame(int startFrame) {
            this.startFrame = startFrame;
        }

        @Override
        protected void onPreExecute() {
            setControlsEnabled(false);
        }
    }

    /**
     * Binds the views, wires every listener to this activity and leaves the controls disabled
     * until a sound file is loaded.
     */
    @SuppressLint("ResourceType")
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // The app's main playback is paused and listeners get an EditorOpenEvent each time the
        // views are built, rotation included.
        if (AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().pause();
        }
        AudioController.getInstance().notifyListeners(new EditorOpenEvent());
        StatusBarUtil.fitStatusBarHeight(findViewById(R.id.status_bar_space));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        // This placeholder title is replaced by the song title in initData and
        // onOrientationChanged.
        toolbar.setTitle(R.string.equalizer_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_audio_editor);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Preview playback is paused first. A save starts only when the play button is
                // enabled, which means a sound file is loaded, and the task is filled with the
                // current frames.
                if (R.id.menu_save == item.getItemId()) {
                    player.pause();
                    if (playButton.isEnabled()) {
                        SaveClipTask task = new SaveClipTask(waveView.getSoundFile());
                        task.setStartFrame(waveView.getStartFrame());
                        task.setEndFrame(waveView.getEndFrame());
                        task.setClipDuration(waveView.getClipDuration());
                        checkAndSave(task);
                    }
                }
                return true;
            }
        });
        ToolbarUtils.enableTitleAutoSize(toolbar);

        waveView = findViewById(R.id.audio_editor_wave);
        lengthText = findViewById(R.id.audio_editor_length);
        startTimeEdit = findViewById(R.id.audio_editor_start_time);
        endTimeEdit = findViewById(R.id.audio_editor_end_time);
        playButton = findViewById(R.id.audio_editor_play);
        startPlusButton = findViewById(R.id.audio_editor_start_plus);
        startMinusButton = findViewById(R.id.audio_editor_start_minus);
        endPlusButton = findViewById(R.id.audio_editor_end_plus);
        endMinusButton = findViewById(R.id.audio_editor_end_minus);
        zoomInButton = findViewById(R.id.audio_editor_zoom_in);
        zoomOutButton = findViewById(R.id.audio_editor_zoom_out);

        startLabel = findViewById(R.id.audio_editor_start);
        endLabel = findViewById(R.id.audio_editor_end);
        previousButton = findViewById(R.id.audio_editor_previous);
        nextButton = findViewById(R.id.audio_editor_next);
        infoText = findViewById(R.id.audio_editor_info);

        startPlusButton.setOnClickListener(this);
        startMinusButton.setOnClickListener(this);
        endPlusButton.setOnClickListener(this);
        endMinusButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        startLabel.setOnClickListener(this);
        endLabel.setOnClickListener(this);
        // Each button gets its own listener, and that listener passes back the view so
        // onFastForward can tell them apart.
        previousButton.setOnTouchListener(new FastForwardTouchListener(this));
        nextButton.setOnTouchListener(new FastForwardTouchListener(this));

        int radius = DensityUtil.dp2px(this, 4.0f);
        int strokeWidth = DensityUtil.dp2px(this, 1.0f);
        ViewUtils.setBackground(startLabel, DrawableUtil.createRoundRect(radius, strokeWidth, 0xffffffff, 0x33ffffff));
        ViewUtils.setBackground(endLabel, DrawableUtil.createRoundRect(radius, strokeWidth, 0xffffffff, 0x33ffffff));

        ImageViewCompat.setImageTintList(zoomInButton, getResources().getColorStateList(R.drawable.selector_image_disable));
        ImageViewCompat.setImageTintList(zoomOutButton, getResources().getColorStateList(R.drawable.selector_image_disable));

        startTimeEdit.setOnInputTimeChangedListener(this);
        endTimeEdit.setOnInputTimeChangedListener(this);
        waveView.setOnClipChangedListener(this);

        // The play and pause icons are combined into one drawable; onPlayStateChanged sets the
        // button's selected state.
        int[] resArray = {R.drawable.vector_trim_play, R.drawable.vector_trim_pause};
        playButton.setImageDrawable(ColorUtils.createStateDrawable(this, resArray));
        // The controls stay disabled until LoadSoundFileTask succeeds.
        setControlsEnabled(false);

        // The feature ad is shown only when no saved state is given, so the rotation path, which
        // passes a new Bundle, skips it.
        if (savedInstanceState == null) {
            AdHelper.showFeatureAd(this, false);
        }
    }

    @Override
    protected int getLayoutId() {
        // The landscape flag chooses the layout that createContentView inflates, including when
        // the screen rotates.
        return landscape ? R.layout.activity_audio_editor_land : R.layout.activity_audio_editor;
    }
}
