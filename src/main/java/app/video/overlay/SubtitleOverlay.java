/*
 * Builds the subtitle settings panel for the item currently playing: file name, color, text size
 * in four steps, an on/off switch, a time offset, and entries to download a subtitle or pick a
 * local one. Color, size and the switch are stored in AppSettings and announced with
 * SubtitleSettingEvent; the offset lives on the MediaItem, is announced with SubtitleOffsetEvent
 * and written to MediaRepository after a delay. The offset is kept in milliseconds but edited as
 * seconds with one decimal, limited to ±9999 s. Bus subscriptions run from onShow to onDetach, and
 * mediaItem is replaced on each track change.
 */
package app.video.overlay;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.ColorSelectView;
import com.prisario.music.view.StepSeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.video.activity.VideoActivityLyricBrowser;
import com.prisario.video.activity.VideoActivityLyricList;
import com.prisario.video.activity.VideoPlayActivity;

import app.event.SelectedItem;
import event.SubtitleLoadEvent;
import subtitle.SubtitleOffsetEvent;
import event.SubtitleSettingEvent;
import bus.EventBus;
import bus.Subscribe;
import app.player.AudioController;
import settings.AppSettings;
import theme.Theme;
import app.theme.ThemeManager;
import app.video.dialog.SubtitleDownloadDialog;
import data.MediaRepository;
import app.ui.util.ColorUtils;
import app.ui.util.DrawableUtils;
import util.StringUtils;
import task.TaskScheduler;
import executor.BackgroundExecutor;
import util.DrawableUtil;

import java.io.File;

public class SubtitleOverlay extends BaseOverlay implements View.OnClickListener, ColorSelectView.OnColorChangedListener,
        SelectBox.OnSelectChangedListener, StepSeekBar.OnStepChangedListener, TextWatcher {
    private View subtitleContainer;
    private EditText offsetInput;
    private TextView titleText;
    private ColorSelectView colorSelect;
    private StepSeekBar sizeSeekBar;
    private SelectBox selectBox;
    /**
     * The item whose subtitle is being edited; refreshTitle, the offset code and the click
     * handlers all read it without a null check.
     */
    private MediaItem mediaItem;

    public SubtitleOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    /**
     * Maps the stored text size to a seek bar step, the inverse of onStepChanged: 14, 16 and 18
     * give steps 0 to 2, and any other size, such as 22, gives 3. The stored size is read only
     * when hasSubtitleColor() is true; otherwise 18, step 2, is used.
     */
    private int sizeIndex() {
        int size = AppSettings.getInstance().hasSubtitleColor() ? AppSettings.getInstance().getSubtitleSize() : 18;
        switch (size) {
            case 14:
                return 0;
            case 16:
                return 1;
            case 18:
                return 2;
            default:
                return 3;
        }
    }

    private Drawable createProgressDrawable() {
        int color = ThemeManager.getInstance().getTheme().getColor();
        return DrawableUtil.createRoundDrawable(-1, color, 8);
    }

    /**
     * Wraps the drawable so its tint can be set, then tints it with a state list built from -1 and
     * the theme color.
     */
    private Drawable createThumbDrawable(int resId) {
        int color = ThemeManager.getInstance().getTheme().getColor();
        Drawable wrap = DrawableUtils.wrap(activity.getResources().getDrawable(resId));
        DrawableUtils.setTint(wrap, ColorUtils.createColorStateList(-1, color));
        return wrap;
    }

    private void refreshTitle() {
        // With no subtitle path, both the settings container and the select box are hidden.
        int visibility = View.VISIBLE;
        // titleText is null before createView, so calls from onMusicChanged or
        // onSubtitleLoadResult before then change nothing.
        if (titleText != null) {
            View view;
            if (mediaItem.getSubtitlePath() != null) {
                titleText.setText(new File(mediaItem.getSubtitlePath()).getName());
                view = subtitleContainer;
            } else {
                titleText.setText(R.string.video_subtitle_none);
                view = subtitleContainer;
                visibility = View.GONE;
            }
            view.setVisibility(visibility);
            selectBox.setVisibility(visibility);
        }
    }

    private void setSubtitleOffset(final int offset) {
        // Equal values are ignored, so text changes that parse to the stored offset post no event
        // and schedule no write.
        if (mediaItem.getSubtitleOffset() != offset) {
            mediaItem.setSubtitleOffset(offset);
            // The item is captured so the write targets the edited item even if mediaItem changes
            // before the delay ends; the offset is read when the write runs, so it is the latest
            // one.
            final MediaItem item = mediaItem;
            EventBus.getDefault().post(SubtitleOffsetEvent.obtain());
            // persist the offset only after it has stopped changing for a while
            TaskScheduler.schedule("updateSubtitleOffset", new Runnable() {
                @Override
                public void run() {
                    // The database write is handed to a background executor rather than run in the
                    // scheduler's callback.
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            MediaRepository.updateSubtitle(item.getPath(), item.getSubtitleOffset(), item.getSubtitleSource());
                        }
                    });
                }
            }, 3000L);
        }
    }

    /**
     * Gives the four labels a common minimum width equal to the widest measured text: widths 40,
     * 55, 48 and 60 px all become at least 60.
     */
    private void equalizeTextWidths(View view) {
        TextView[] textViews = new TextView[]{
                view.findViewById(R.id.subtitle_text_1),
                view.findViewById(R.id.subtitle_text_2),
                view.findViewById(R.id.subtitle_text_3),
                view.findViewById(R.id.subtitle_text_4)
        };
        int maxWidth = 0;
        for (TextView textView : textViews) {
            maxWidth = Math.max(maxWidth, (int) textView.getPaint().measureText(textView.getText().toString()));
        }
        for (TextView textView : textViews) {
            textView.setMinWidth(maxWidth);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Tag stepSeekBar gets a themed progress drawable plus tinted background and step thumbs;
        // tag subtitleSelectBox gets an image tint built from the theme and text colors. Both
        // paths, and any other tag, return false.
        if ("stepSeekBar".equals(tag)) {
            StepSeekBar stepSeekBar = (StepSeekBar) view;
            stepSeekBar.setProgressDrawable(createProgressDrawable());
            stepSeekBar.setBackgroundThumbDrawable(createThumbDrawable(R.drawable.video_step_seek_bar_bg));
            stepSeekBar.setStepThumbDrawable(createThumbDrawable(R.drawable.video_play_seekbar_thumb));
        } else if ("subtitleSelectBox".equals(tag)) {
            int color = theme.getColor();
            int textColor = theme.getTextColor();
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(-1, color, textColor));
        }
        return false;
    }

    @Override
    public void onColorChanged(int color) {
        AppSettings.getInstance().setSubtitleColor(color);
        EventBus.getDefault().post(SubtitleSettingEvent.obtain());
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(R.layout.video_overlay_subtitle_setting, null);
        subtitleContainer = view.findViewById(R.id.subtitle_setting_container);
        colorSelect = view.findViewById(R.id.subtitle_color_select);
        sizeSeekBar = view.findViewById(R.id.subtitle_size_select);
        offsetInput = view.findViewById(R.id.subtitle_offset_time);
        // Shows the stored milliseconds as seconds, e.g. 1500 as "1.5". mediaItem must already be
        // set here, because onMusicChanged further down is what refreshes it. The text is set
        // before the watcher is added, so it does not feed into onTextChanged.
        offsetInput.setText(String.valueOf(mediaItem.getSubtitleOffset() / 1000.0f));
        offsetInput.addTextChangedListener(this);
        titleText = view.findViewById(R.id.subtitle_title);
        selectBox = view.findViewById(R.id.subtitle_select_box);
        // Loads the current item and updates the title and visibility now that the views exist.
        onMusicChanged(SelectedItem.of(AudioController.getInstance().getCurrentItem()));
        colorSelect.setColor(AppSettings.getInstance().hasSubtitleColor() ? AppSettings.getInstance().getSubtitleColor() : -1);
        colorSelect.setOnColorChangedListener(this);
        selectBox.setSelected(AppSettings.getInstance().isSubtitleSelected());
        selectBox.setOnSelectChangedListener(this);
        sizeSeekBar.setProgress(sizeIndex());
        sizeSeekBar.setOnStepChangedListener(this);
        equalizeTextWidths(view);
        view.findViewById(R.id.subtitle_download).setOnClickListener(this);
        view.findViewById(R.id.subtitle_local).setOnClickListener(this);
        view.findViewById(R.id.subtitle_offset_minus).setOnClickListener(this);
        view.findViewById(R.id.subtitle_offset_plus).setOnClickListener(this);
        view.findViewById(R.id.subtitle_outside).setOnClickListener(this);
        view.findViewById(R.id.subtitle_container).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(view, this);
        return view;
    }

    @Override
    public void onHide() {
        super.onHide();
        // If the field was left empty or holding only a minus sign, it is set to "0"; both states
        // already set the offset to 0 in onTextChanged, so the text now matches the stored value.
        String text = offsetInput.getText().toString().trim();
        if (TextUtils.isEmpty(text) || (text.startsWith("-") && text.length() == 1)) {
            offsetInput.setText("0");
        }
    }

    @Override
    public void onTrackingChanged(StepSeekBar stepSeekBar, boolean tracking) {
    }

    @Override
    public void onShow() {
        // Reloads the current item before subscribing, so the panel reflects a track change that
        // happened while it was not subscribed.
        onMusicChanged(SelectedItem.of(AudioController.getInstance().getCurrentItem()));
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSelectionChanged(SelectBox selectBox, boolean clicked, boolean selected) {
        AppSettings.getInstance().setSubtitleSelected(selected);
        EventBus.getDefault().post(SubtitleSettingEvent.obtain());
    }

    @Override
    public void onClick(View view) {
        int offset;
        switch (view.getId()) {
            case R.id.subtitle_container:
            case R.id.subtitle_outside:
                onHide();
                return;
            case R.id.subtitle_download:
                // The lock state is taken from whether playback was running before pauseIfPlaying() is
                // called.
                activity.setLocked(AudioController.getInstance().isPlaying());
                AudioController.getInstance().pauseIfPlaying();
                onHide();
                // The panel is hidden first, then the download dialog is opened for the same item.
                SubtitleDownloadDialog.newInstance(mediaItem).show(activity.getSupportFragmentManager(), null);
                return;
            case R.id.subtitle_local:
                VideoActivityLyricList.start(activity, mediaItem, false);
                return;
            case R.id.subtitle_offset_minus:
                // Each press moves the offset by 100 ms, shown as 0.1 s; a step below -9999000 ms
                // returns without change.
                offset = this.mediaItem.getSubtitleOffset() - 100;
                if (offset >= -9999000) {
                    break;
                }
                return;
            case R.id.subtitle_offset_plus:
                // The upper limit mirrors the lower one: 9999000 ms, shown as 9999.0.
                offset = this.mediaItem.getSubtitleOffset() + 100;
                if (offset <= 9999000) {
                    break;
                }
                return;
            default:
                return;
        }
        // Stores the offset first, then rewrites the field; the watcher sees the new text and
        // parses it back, and the cursor is moved to the end.
        setSubtitleOffset(offset);
        offsetInput.setText(String.valueOf(((float) offset) / 1000.0f));
        offsetInput.setSelection(offsetInput.length());
    }

    @Subscribe
    public void onLyricFinished(VideoActivityLyricBrowser.LyricFinishedEvent lyricFinishedEvent) {
        onHide();
    }

    @Subscribe
    public void onMusicChanged(SelectedItem selectedItem) {
        // Also called directly from createView and onShow, not only through the bus.
        mediaItem = selectedItem.getItem();
        refreshTitle();
    }

    @Subscribe
    public void onSubtitleLoadResult(SubtitleLoadEvent subtitleLoadEvent) {
        // Only a non-null result for the item being shown updates the path and title.
        if (StringUtils.equals(mediaItem, subtitleLoadEvent.getMediaItem()) && subtitleLoadEvent.getResult() != null) {
            mediaItem.setSubtitlePath(subtitleLoadEvent.getResult().getPath());
            refreshTitle();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Normalizes typed text: empty or a lone minus means offset 0, a leading dot gets a 0 in
        // front, decimals past the first are cut, and values beyond ±9999 s are replaced by the
        // limit. Whenever the text is rewritten, setText calls this method again with the new
        // text, and only that second pass stores the offset. E.g. ".5" becomes "0.5" and then 500
        // ms; "1.25" becomes "1.2"; "12000" becomes "9999.0" and then 9999000 ms.
        String text = s.toString().trim();
        if (TextUtils.isEmpty(text)) {
            setSubtitleOffset(0);
            return;
        }
        // Stays true only when a leading dot was added; the later checks can set it again.
        boolean rewrite = true;
        if (text.startsWith("-") && text.length() == 1) {
            setSubtitleOffset(0);
            return;
        }
        if (text.startsWith(".")) {
            text = "0" + text;
        } else {
            rewrite = false;
        }
        // keep at most one decimal digit
        String[] split = text.split("\\.");
        if (split.length > 1 && split[1].length() > 1) {
            split[1] = split[1].substring(0, 1);
            text = split[0] + "." + split[1];
            rewrite = true;
        }
        int offset = (int) (StringUtils.parseFloat(text, -1.0f) * 1000.0f);
        if (offset > 9999000) {
            text = "9999.0";
            rewrite = true;
        } else if (offset < -9999000) {
            text = "-9999.0";
            rewrite = true;
        }
        if (rewrite) {
            offsetInput.setText(text);
            offsetInput.setSelection(text.length());
            return;
        }
        setSubtitleOffset(offset);
    }

    @Override
    public void onStepChanged(StepSeekBar stepSeekBar, int progress) {
        // Steps 0 to 2 give sizes 14, 16 and 18; step 3 and anything else give 22.
        int size;
        switch (progress) {
            case 0:
                size = 14;
                break;
            case 1:
                size = 16;
                break;
            case 2:
                size = 18;
                break;
            default:
                size = 22;
                break;
        }
        AppSettings.getInstance().setSubtitleSize(size);
        EventBus.getDefault().post(SubtitleSettingEvent.obtain());
    }
}
