/*
 * Builds the subtitle settings panel for the item passed in the arguments. createContentView fills
 * each control from AppSettings and the item, then registers with EventBus; onDestroyView
 * unregisters. Each control's listener writes its setting and posts an event. Offset edits are
 * parsed from seconds into milliseconds, applied to the item at once, and saved to MediaRepository
 * after a delay. Subscriptions keep mediaItem in step with the playing item, update the subtitle
 * name once a subtitle loads, and close the dialog when the lyric browser finishes.
 */
package app.video.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import bus.EventBus;
import data.MediaRepository;
import dialog.ColorThemedDialog;
import app.event.PlayingItem;
import app.ui.util.DrawableUtils;
import helper.SubtitleHelper;
import bus.Subscribe;
import app.player.AudioController;
import settings.AppSettings;
import event.SubtitleLoadEvent;
import subtitle.SubtitleOffsetEvent;
import event.SubtitleSettingEvent;
import executor.BackgroundExecutor;
import task.TaskScheduler;
import theme.Theme;
import app.theme.ThemeManager;
import app.ui.util.ColorUtils;
import util.DrawableUtil;
import util.StringUtils;

import java.io.File;

/**
 * Subtitle options for one media item: color, text size, background box and time offset. Style
 * changes go to AppSettings and are broadcast as SubtitleSettingEvent, and offset changes are
 * broadcast as SubtitleOffsetEvent.
 */
public class SubtitleSettingDialog extends ColorThemedDialog implements View.OnClickListener, TextWatcher, ColorSelectView.OnColorChangedListener, SelectBox.OnSelectChangedListener, StepSeekBar.OnStepChangedListener {
    /**
     * Replaced on each PlayingItem event. Offset changes are written straight into this object.
     */
    private MediaItem mediaItem;
    private View settingContainer;
    private ColorSelectView colorSelectView;
    private StepSeekBar stepSeekBar;
    private EditText offsetInput;
    private TextView titleView;
    private SelectBox selectBox;

    public static SubtitleSettingDialog newInstance(MediaItem videoItem) {
        SubtitleSettingDialog dialog = new SubtitleSettingDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", videoItem);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The inverse of onStepChanged: 14, 16 and 18 map to 0, 1 and 2, and any other size maps to 3.
     * With styling off, the default 18 gives index 2. A stored 20 becomes index 3, so moving the
     * bar writes 22 instead.
     */
    private int getStepIndex() {
        int size = AppSettings.getInstance().isSubtitleStyleEnabled() ? AppSettings.getInstance().getSubtitleTextSize() : 18;
        if (size == 14) {
            return 0;
        } else if (size == 16) {
            return 1;
        } else if (size == 18) {
            return 2;
        }
        return 3;
    }

    private Drawable createProgressDrawable() {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        return DrawableUtil.createProgressDrawable(Color.WHITE, theme.getThemeColor(), 8);
    }

    /**
     * Wraps the drawable so it can take a tint list built from white and the theme color.
     */
    private Drawable createThumbDrawable(int drawableId) {
        int color = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        Drawable drawable = activity.getResources().getDrawable(drawableId);
        drawable = DrawableUtils.wrap(drawable);
        DrawableUtils.setTintList(drawable, ColorUtils.createStateList(Color.WHITE, color));
        return drawable;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mediaItem = getArguments().getParcelable("video");
        }
        View view = activity.getLayoutInflater().inflate(R.layout.video_dialog_layout_video_subtitle_setting, null);
        settingContainer = view.findViewById(R.id.subtitle_setting_container);
        colorSelectView = view.findViewById(R.id.subtitle_color_select);
        stepSeekBar = view.findViewById(R.id.subtitle_size_select);
        offsetInput = view.findViewById(R.id.subtitle_offset_time);
        // The offset is stored in milliseconds and shown in seconds: 1500 shows as "1.5". The text
        // is set before the watcher is added, so it does not fire onTextChanged.
        offsetInput.setText(String.valueOf(mediaItem.getSubtitleOffset() / 1000.0f));
        offsetInput.addTextChangedListener(SubtitleSettingDialog.this);
        titleView = view.findViewById(R.id.subtitle_title);
        selectBox = view.findViewById(R.id.subtitle_select_box);

        // A direct call, before registering, that shows the name of the item passed in. titleView
        // is already assigned, so updateSubtitleName does not return early.
        onSelectMediaChanged(PlayingItem.of(mediaItem));
        EventBus.getInstance().register(this);

        // With styling off, the color shown is -1, which is opaque white in ARGB.
        colorSelectView.setColor(AppSettings.getInstance().isSubtitleStyleEnabled() ? AppSettings.getInstance().getSubtitleColor() : -1);
        colorSelectView.setOnColorChangedListener(this);

        selectBox.setSelected(AppSettings.getInstance().isSubtitleBoxSelected());
        selectBox.setOnSelectChangedListener(this);

        stepSeekBar.setProgress(getStepIndex());
        stepSeekBar.setOnStepChangedListener(this);

        alignOffsetLabelWidths(view);

        view.findViewById(R.id.subtitle_download).setOnClickListener(this);
        view.findViewById(R.id.subtitle_local).setOnClickListener(this);
        view.findViewById(R.id.subtitle_offset_minus).setOnClickListener(this);
        view.findViewById(R.id.subtitle_offset_plus).setOnClickListener(this);
        view.findViewById(R.id.subtitle_container).setOnClickListener(this);
        SubtitleHelper.prepare(mediaItem);
        return view;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // A fixed dark, partly transparent background that ignores the theme.
        return new ColorDrawable(0xd9131313);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Both tagged cases still go on to super.applyTheme.
        if ("stepSeekBar".equals(tag)) {
            StepSeekBar stepSeekBar = (StepSeekBar) view;
            stepSeekBar.setProgressDrawable(createProgressDrawable());
            stepSeekBar.setBackgroundThumbDrawable(createThumbDrawable(R.drawable.video_step_seek_bar_bg));
            stepSeekBar.setStepThumbDrawable(createThumbDrawable(R.drawable.video_play_seekbar_thumb));
        } else if ("subtitleSelectBox".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createSelectorStateList(Color.WHITE, theme.getThemeColor(), theme.getSecondaryColor()));
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onColorChanged(int color) {
        AppSettings.getInstance().setSubtitleColor(color);
        EventBus.getInstance().post(SubtitleSettingEvent.create());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Normalizes the text and lets at most one decimal digit through: ".5" becomes "0.5", and
        // "1.25" becomes "1.2". The corrected setText calls this method again with the fixed text,
        // which then parses.
        String text = s.toString().trim();
        if (!TextUtils.isEmpty(text)) {
            boolean needFix = false;
            if (text.startsWith(".")) {
                text = "0" + text;
                needFix = true;
            }
            String[] split = text.split("\\.");
            if (split.length > 1 && split[1].length() > 1) {
                split[1] = split[1].substring(0, 1);
                text = split[0] + "." + split[1];
                needFix = true;
            }
            if (needFix) {
                offsetInput.setText(text);
                offsetInput.setSelection(text.length());
            } else {
                // The value is in milliseconds: "1.5" → 1500. Text that fails to parse falls back
                // to -1, so it gives a negative value and is ignored, as is any negative entry.
                int offset = (int) (StringUtils.parseFloat(text, -1.0f) * 1000.0f);
                if (offset >= 0) {
                    setSubtitleOffset(offset);
                }
            }
        } else {
            // Clearing the field resets the offset to 0.
            setSubtitleOffset(0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onStepChanged(StepSeekBar stepSeekBar, int progress) {
        int size;
        if (progress == 0) {
            size = 14;
        } else if (progress == 1) {
            size = 16;
        } else if (progress == 2) {
            size = 18;
        } else {
            size = 22;
        }
        AppSettings.getInstance().setSubtitleTextSize(size);
        EventBus.getInstance().post(SubtitleSettingEvent.create());
    }

    public boolean isSubtitleEnabled() {
        return false;
    }

    @Override
    public void onSelectionChanged(SelectBox selectBox, boolean clicked, boolean selected) {
        // Whether the box was clicked is not considered; only the new state is saved and
        // broadcast.
        AppSettings.getInstance().setSubtitleBoxSelected(selected);
        EventBus.getInstance().post(SubtitleSettingEvent.create());
    }

    @Override
    public void onTrackingChanged(StepSeekBar stepSeekBar, boolean tracking) {
    }

    private void setSubtitleOffset(final int value) {
        // An unchanged value does nothing. Otherwise the item changes and SubtitleOffsetEvent
        // posts at once, while the database write runs on a background thread 3000 ms later. That
        // write reads the captured item's offset when it runs, so it stores the latest value even
        // if mediaItem has since moved to another item.
        if (mediaItem.getSubtitleOffset() != value) {
            mediaItem.setSubtitleOffset(value);
            final MediaItem item = mediaItem;
            EventBus.getInstance().post(SubtitleOffsetEvent.create());
            TaskScheduler.schedule("updateSubtitleOffset", new Runnable() {
                @Override
                public void run() {
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            MediaRepository.updateSubtitleOffset(item.getId(), item.getSubtitleOffset(), item.getSubtitleExtra());
                        }
                    });
                }
            }, 3000);
        }

    }

    @Override
    public void onClick(View v) {
        int value = 0;
        switch (v.getId()) {
            case R.id.subtitle_download:
                // Before the download dialog opens, the player activity is locked only if audio is
                // playing, and playback pauses.
                dismiss();
                if (activity instanceof VideoPlayActivity) {
                    ((VideoPlayActivity) activity).setLocked(AudioController.getInstance().isPlaying());
                }
                AudioController.getInstance().pauseIfPlaying();
                SubtitleDownloadDialog.newInstance(mediaItem).show(activity.getSupportFragmentManager(), null);
                break;
            case R.id.subtitle_local:
                // 打开本地歌词列表
                dismiss();
                VideoActivityLyricList.start(activity, mediaItem, true);
                break;
            case R.id.subtitle_offset_minus:
                // Steps of 100 ms: 1500 becomes 1400 and shows "1.4". The setText re-enters
                // onTextChanged, which parses 1400, finds it already equal and does nothing. Below
                // zero, for example -100, the offset is applied here, while the echoed text "-0.1"
                // is ignored by onTextChanged.
                value = mediaItem.getSubtitleOffset() - 100;
                setSubtitleOffset(value);
                offsetInput.setText(String.valueOf(value / 1000.0f));
                break;
            case R.id.subtitle_offset_plus:
                value = mediaItem.getSubtitleOffset() + 100;
                setSubtitleOffset(value);
                offsetInput.setText(String.valueOf(value / 1000.0f));
                break;
            case R.id.subtitle_container:
                // Tapping the container area closes the dialog.
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Matches the register call in createContentView.
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onLyricFinished(VideoActivityLyricBrowser.LyricFinishedEvent event) {
        dismiss();
    }

    @Subscribe
    public void onSelectMediaChanged(PlayingItem event) {
        mediaItem = event.getItem();
        updateSubtitleName();
    }

    private void updateSubtitleName() {
        // Events that arrive before the view exists are skipped.
        if (titleView == null) {
            return;
        }
        // When there is a subtitle path, its file name is shown and the style controls appear.
        // Otherwise a "none" label shows and they are hidden.
        if (mediaItem.getSubtitlePath() != null) {
            File subtitle = new File(mediaItem.getSubtitlePath());
            titleView.setText(subtitle.getName());
            settingContainer.setVisibility(View.VISIBLE);
            selectBox.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(R.string.video_subtitle_none);
            settingContainer.setVisibility(View.GONE);
            selectBox.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onSubtitleLoadResult(SubtitleLoadEvent event) {
        // Results for other items are ignored. A null result leaves the current subtitle as it is.
        if (!StringUtils.equals(mediaItem, event.getMediaItem())) {
            return;
        }
        if (event.getResult() != null) {
            mediaItem.setSubtitlePath(event.getResult().getPath());
            updateSubtitleName();
        }
    }

    private void alignOffsetLabelWidths(View view) {
        // Measures each label's text with its own paint and gives all four labels the largest
        // width as a minimum, so they line up.
        int[] textViewIds = new int[]{R.id.subtitle_text_1, R.id.subtitle_text_2, R.id.subtitle_text_3,
                R.id.subtitle_text_4};
        int maxWidth = 0;
        TextView[] labels = new TextView[textViewIds.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = view.findViewById(textViewIds[i]);
            maxWidth = (int) Math.max(maxWidth, labels[i].getPaint().measureText(labels[i].getText().toString()));
        }
        for (TextView textView : labels) {
            textView.setMinWidth(maxWidth);
        }
    }
}
