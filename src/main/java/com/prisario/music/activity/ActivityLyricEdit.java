/*
 * Lets the user view, type or paste lyrics for a Music passed in the intent and save them as that
 * song's lyric file. initViews reads the music, wires the toolbar, editor and paste button, then
 * posts loadLyric, which snapshots the clipboard on a fresh start and asks the lyric loader for
 * this item with the activity as its PlaybackListener. A loaded lyric is formatted off the UI
 * thread and handed to fillEditor, which fills only an empty editor. Saving writes the text on a
 * background executor and, on success, binds the path to the music and finishes.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import util.DensityUtil;
import util.DrawableUtil;
import util.EditTextUtils;
import util.MainHandler;
import util.ToastUtils;
import util.ViewUtils;

import executor.BackgroundExecutor;
import app.database.BackgroundTask;
import app.clipboard.ClipboardWatcher;
import lyric.LyricLoader;
import lyric.LyricPlayer;
import lyric.LyricFormatter;
import playback.PlaybackItem;
import playback.PlaybackListener;
import theme.Theme;
import app.theme.ThemeManager;

import lyrics.LyricText;

public class ActivityLyricEdit extends BaseActivity implements PlaybackListener, Toolbar.OnMenuItemClickListener {

	/**
	 * Holds the last lyric whose mode was 0 or 5; callbacks with other modes leave it unchanged.
	 */
	private LyricText loadedLyric;
	private EditText editText;
	private Music music;
	private View pasteButton;
	private String clipboardText;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_lryic_edit;
	}

	@Override
	public boolean shouldLoad(PlaybackItem item) {
		return true;
	}

	@Override
	public void onLyricLoading(PlaybackItem item) {
	}

	@Override
	public boolean applyTheme(Theme theme, Object tag, View view) {
		if ("dialogEditText".equals(tag)) {
			EditText editText = (EditText) view;
			editText.setTextColor(theme.getTextColor());
			editText.setHintTextColor(theme.getHintColor());
			editText.setHintTextColor(theme.isDark() ? 0x4D000000 : 0x4DFFFFFF);
			ViewUtils.setBackground(view, new ColorDrawable(Color.TRANSPARENT));
			return true;
		}
		if ("pasteBackground".equals(tag)) {
			view.setBackground(DrawableUtil.createBackgroundDrawable(theme.isPressedDark() ? 0x1A000000 : 0x1AFFFFFF,
					theme.getAccentColor(),
					DensityUtil.dpToPx(this, 50.0F)));
			return true;
		}
		return super.applyTheme(theme, tag, view);
	}

	private void onBackClick(View v) {
		onBackPressed();
	}

	@Override
	public boolean isBoundTo(Context context) {
		return true;
	}

	@Override
	public void onLyricLoaded(PlaybackItem item, LyricText lyric) {
		// If no accepted lyric has arrived, fillEditor(null) still runs so the editor gets its
		// hint.
		if (lyric.getMode() == 0 || lyric.getMode() == 5) {
			this.loadedLyric = lyric;
		}
		if (this.loadedLyric != null) {
			Theme theme = ThemeManager.getInstance().getCurrentTheme();
			formatLyricInBackground(this.loadedLyric, theme.getHighlightColor());
		} else {
			fillEditor(null);
		}
	}

	private void loadLyric(final Bundle savedInstanceState) {
		// The clipboard is read only on a fresh start; after recreation from saved state
		// clipboardText stays null and the paste button stays hidden.
		if (savedInstanceState == null) {
			clipboardText = new ClipboardWatcher(this).getCurrentText();
		}
		app.lyric.LyricLoader.getInstance().load(new PlaybackItem(music), 3, this);
	}

	private void formatLyric(LyricText lyric, final int lineColor) {
		// Called on a background thread by formatLyricInBackground; the formatted text is posted
		// to the main handler because the editor must be touched on the UI thread.
		final CharSequence text = LyricFormatter.format(lyric, lineColor);
		MainHandler.getInstance().execute(() -> setLyricText(text));
	}

	private void setLyricText(CharSequence text) {
		fillEditor(text);
	}

	private void formatLyricInBackground(final LyricText lyric, final int lineColor) {
		BackgroundTask.runInBackground(() -> formatLyric(lyric, lineColor));
	}

	private void fillEditor(CharSequence text) {
		// Text already typed or pasted is never replaced by a late lyric load; the hint is set at
		// the same moment.
		if (TextUtils.isEmpty(editText.getText())) {
			editText.setText(text);
			editText.setHint(getString(R.string.add_lyric_hint) + "\n\nExample:\n\n[04:18.14]Michael Jackson - Beat It \n[00:38.36]They told him\n[00:39.38]Don't you ever come around here\n[00:41.38]Don't wanna see your face\n[00:42.87]You better disappear\n[00:44.88]The fire's in their eyes\n[00:46.37]And their words are really clear\n[00:48.12]So beat it, just beat it\n\n\n\n\n");
			// The cursor move is posted so it runs after the new text is in place, leaving the
			// start of the lyric in view.
			if (text != null && text.length() > 0) {
				editText.post(() -> moveCursorToStart());
			}
		}
	}

	private void moveCursorToStart() {
		editText.setSelection(0);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == R.id.menu_lyric_delete) {
			// Clearing the text fires afterTextChanged, which can bring the paste button back if a
			// clipboard snapshot remains.
			editText.setText("");
		} else if (item.getItemId() == R.id.menu_lyric_save) {
			final String content = EditTextUtils.getText(editText, true);
			// Empty content shows an error toast and nothing is saved.
			if (TextUtils.isEmpty(content)) {
				ToastUtils.showWithDuration(this, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
			} else {
				BackgroundExecutor.getInstance().execute(() -> saveLyric(content));
			}
		}
		// Every menu click is reported as handled.
		return true;
	}

	private void saveLyric(String lyric) {
		// Runs on a background thread; the path comes from the music title, and the result is
		// posted back to the main handler.
		final String lyricPath = LyricLoader.getLyricPath(music, music.getTitle());
		final boolean result = LyricLoader.saveLyric(lyric, lyricPath);
		MainHandler.getInstance().execute(() -> onSaveResult(result, lyricPath));
	}

	private void onSaveResult(boolean result, String lyricPath) {
		if (result) {
			ToastUtils.show(this, R.string.audio_editor_succeed);
			LyricPlayer.setLyricPath(music, lyricPath);
			finish();
		} else {
			ToastUtils.show(this, R.string.save_lyric_failed);
		}
	}

	private final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The paste button shows only while the editor is empty and a clipboard snapshot
			// exists.
			if (s == null || s.length() == 0) {
				pasteButton.setVisibility(clipboardText != null ? View.VISIBLE : View.GONE);
			} else {
				pasteButton.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		editText.requestFocus();
	}

	public static void start(Context context, Music music) {
		Intent intent = new Intent(context, ActivityLyricEdit.class);
		intent.putExtra("music", music);
		context.startActivity(intent);
	}

	@Override
	protected void initViews(final View rootView, final Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			// This screen reads the "music" extra, not the "KEY_MUSIC" key used by the other lyric
			// screens; without it the activity finishes before any view is wired.
			music = intent.getParcelableExtra("music");
		}
		if (music == null) {
			finish();
			return;
		}
		Toolbar toolbar = rootView.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(v -> onBackClick(v));
		toolbar.inflateMenu(R.menu.menu_activity_lyric_edit);
		toolbar.setOnMenuItemClickListener(this);
		editText = rootView.findViewById(R.id.lrc_edit_input);
		editText.addTextChangedListener(textWatcher);
		pasteButton = findViewById(R.id.btn_paste);
		pasteButton.setOnClickListener(v -> onPasteClick(v));
		// Loading is posted so it runs on the UI thread after the editor, watcher and paste button
		// above are all set up.
		editText.post(() -> loadLyric(savedInstanceState));
	}

	private void onPasteClick(View v) {
		if (clipboardText != null) {
			editText.setText(clipboardText);
			// Pasting works only once. The cursor goes to the end, and clearing clipboardText
			// keeps the button hidden afterwards.
			editText.setSelection(clipboardText.length());
			clipboardText = null;
		}
	}

}
