/*
 * Lets the user shift the playing song's lyric timing and reset it to zero from a small themed
 * dialog. The back and forward buttons feed onFastForward and the undo button feeds onClick. Every
 * change then goes through applyOffsetChange. That method edits the current Music through a
 * callback, redraws the title, sends a LyricOffsetEvent to AudioController listeners and schedules
 * the save. The title text is built by updateOffsetText, which onMusicChanged also calls when the
 * track changes.
 */
package dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.MusicDatabase;
import app.playback.AudioController;

import com.prisario.music.entity.Music;

import lyric.LyricOffsetEvent;

import touch.RepeatTouchListener;

import task.TaskScheduler;

import util.Callback;
import util.DrawableUtil;
import util.ToastUtils;
import util.ViewUtils;

import app.ui.util.DrawableUtils;

import theme.Theme;

import dialog.ColorThemedDialog;

/**
 * Shifts the current song's lyric timing in 100 ms steps. The offset is held in getLyricOffset()
 * and saved to the database.
 */
public class LyricAdjustDialog extends ColorThemedDialog implements View.OnClickListener, RepeatTouchListener.OnFastForwardListener {

    /**
     * Null until createContentView runs, so updateOffsetText does nothing before the view exists.
     */
    private TextView titleView;
    /**
     * Both labels are read from resources in createContentView and joined into the title by
     * updateOffsetText.
     */
    private String progressLabel;
    private String normalLabel;

    public static LyricAdjustDialog newInstance() {
        return new LyricAdjustDialog();
    }

    /**
     * Returns false when the offset is already zero, so applyOffsetChange skips the redraw, the
     * event and the save.
     */
    private static boolean resetOffset(Music music) {
        if (music.getLyricOffset() != 0) {
            music.setLyricOffset(0);
            return true;
        }
        return false;
    }

    /**
     * Always reports a change; there is no lower or upper bound, so repeated steps keep moving the
     * offset by 100 each time.
     */
    private static boolean decreaseOffset(Music music) {
        music.setLyricOffset(music.getLyricOffset() - 100);
        return true;
    }

    private static boolean increaseOffset(Music music) {
        music.setLyricOffset(music.getLyricOffset() + 100);
        return true;
    }

    private static void saveLyricOffset(int id, int offset) {
        MusicDatabase.getInstance().updateLrcOffset(id, offset);
    }

    /**
     * The callback both edits the Music and returns whether anything changed; a false result stops
     * all the work after it.
     */
    private void applyOffsetChange(Callback<Music> action) {
        Music music = AudioController.getInstance().getCurrentMusic();
        // With no loaded song, only a toast is shown and nothing is edited.
        if (!music.hasId()) {
            ToastUtils.showToast(context, R.string.no_music_playing);
            return;
        }
        if (!action.apply(music)) {
            return;
        }
        updateOffsetText(music.getLyricOffset());
        AudioController.getInstance().notifyListeners(new LyricOffsetEvent(music));
        // Copied into locals so the scheduled lambda saves the values of this step, not whatever
        // the Music holds later.
        int id = music.getId();
        int offset = music.getLyricOffset();
        // Saving is debounced per song so rapid adjustments result in a single write.
        TaskScheduler.schedule("lyric_offset_" + id, () -> saveLyricOffset(id, offset), 1500);
    }

    /**
     * Writes the offset in seconds: -300 gives "<progressLabel> : -0.3s", 1500 gives
     * "<progressLabel> : +1.5s", and 0 gives the normal label. The minus sign comes from the float
     * itself, while the positive branch adds "+" by hand.
     */
    private void updateOffsetText(int offset) {
        if (titleView != null) {
            titleView.setText(offset == 0 ? (progressLabel + " : " + normalLabel) : offset < 0 ? (progressLabel + " : " + (offset / 1000f) + "s") : (progressLabel + " : +" + (offset / 1000f) + "s"));
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_lyric_adjust, null);
        progressLabel = context.getString(R.string.lrc_progress);
        normalLabel = context.getString(R.string.lrc_time_normal);
        titleView = root.findViewById(R.id.lyric_adjust_title);
        root.findViewById(R.id.lrc_time_undo).setOnClickListener(this);
        root.findViewById(R.id.lyric_adjust_close).setOnClickListener(this);
        // Each onFastForward call from these listeners applies one 100 ms step through
        // applyOffsetChange.
        root.findViewById(R.id.lrc_time_back).setOnTouchListener(new RepeatTouchListener(100, this));
        root.findViewById(R.id.lrc_time_forward).setOnTouchListener(new RepeatTouchListener(100, this));
        // Fills the title at once with the current song's offset instead of waiting for a track
        // change.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        return root;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Lyric buttons get their top compound drawable (index 1) tinted and a pressed-colour
        // selector. The cast assumes these views are AppCompatTextViews.
        if ("dialogLyricButton".equals(tag)) {
            TextView textView = (AppCompatTextView) view;
            DrawableUtils.setTint(textView.getCompoundDrawables()[1], theme.getAccentColor());
            textView.setTextColor(theme.getAccentColor());
            ViewUtils.setBackground(textView, DrawableUtil.createSelector(0, theme.getPressedColor()));
            return true;
        } else if ("dialogButton".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getAccentColor());
                ViewUtils.setBackground(textView, DrawableUtil.createSelector(0, theme.getPressedColor()));
            }
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        updateOffsetText(music.getLyricOffset());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lrc_time_undo) {
            applyOffsetChange(music -> resetOffset(music));
        } else if (v.getId() == R.id.lyric_adjust_close) {
            dismiss();
        }
    }

    @Override
    public void onFastForward(View view) {
        // Stays null for any other view id, so unknown views change nothing.
        Callback<Music> action = null;
        switch (view.getId()) {
            case R.id.lrc_time_back:
                action = music -> decreaseOffset(music);
                break;
            case R.id.lrc_time_forward:
                action = music -> increaseOffset(music);
                break;
        }
        if (action != null) {
            applyOffsetChange(action);
        }
    }
}
