/*
 * Opens a web search for a song's lyrics in an embedded WebView and saves lyric text the user
 * copies from the page. interceptCreate reads the Music, the search term and a result flag from
 * the intent, and initViews builds the search URL from them, so it depends on that step running
 * first. A ClipboardWatcher started in initViews reports copied text to onTextChanged, which
 * offers a save dialog when a network is available. saveLyric writes the text to the music's lyric
 * path on a background thread, then returns to the UI thread to bind the path and finish. Back
 * steps through the WebView history before leaving.
 */
package com.prisario.music.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.lb.library.web.SimpleWebView;

import util.Logger;
import util.ReceiverUtils;
import util.DensityUtil;
import util.DrawableUtil;
import util.NetworkUtil;
import util.StatusBarUtil;
import util.ToastUtils;
import util.ViewUtils;

import executor.BackgroundExecutor;
import app.clipboard.ClipboardWatcher;
import lyric.LyricLoader;
import lyric.LyricPlayer;
import theme.Theme;
import app.ui.util.ToolbarUtils;

import dialog2.LrcNetSaveDialog;

public class ActivityLrcNetSearch extends BaseActivity implements ClipboardWatcher.ClipListener {

    /**
     * The term and the artist are each URI-encoded and joined with a space. Example: term "Song A"
     * with artist "B C" gives "...q=lyrics Song%20A B%20C"; with no music or an empty artist only
     * the term follows "lyrics ".
     */
    private static String buildSearchUrl(Music music, String titleOrTag) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://www.google.com/search?q=lyrics ");
        builder.append(Uri.encode(titleOrTag));
        if (music != null && !TextUtils.isEmpty(music.getArtist())) {
            builder.append(" ");
            builder.append(Uri.encode(music.getArtist()));
        }
        String url = builder.toString();
        // Logged only when Logger.enabled is set.
        if (Logger.enabled) {
            Log.e("ActivityLrcNetSearch", "generateSearchUrl :" + url);
        }
        return url;
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    private void onOkClick(View v) {
        tipView.setVisibility(View.GONE);
    }

    public static void start(Context context, Music music, String titleOrTag) {
        Intent intent = new Intent(context, ActivityLrcNetSearch.class);
        intent.putExtra("KEY_MUSIC", music);
        intent.putExtra("KEY_MUSIC_NAME", titleOrTag);
        ReceiverUtils.startActivitySafely(context, intent);
    }

    @Override
    protected int getThemeColor(Theme theme) {
        return Color.WHITE;
    }

    @Override
    protected boolean isItemCheckable(Theme theme) {
        return true;
    }

    @Override
    protected boolean isItemEnabled(Theme theme) {
        return false;
    }

    private SimpleWebView webView;
    private ClipboardWatcher clipboardWatcher;
    private View tipView;
    /**
     * Search term; falls back to the music title when empty.
     */
    private String musicName;
    private Music music;

    /**
     * Read from the KEY_RESULT extra and false by default; start never sets that extra, so only
     * other launchers can turn it on.
     */
    private boolean returnResult;

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Views are matched by tag; returning true marks the view as themed here, and other tags
        // go to the base class.
        if ("lyricWebView".equals(tag)) {
            Drawable drawable = DrawableUtil.createStrokeDrawable(0x2A000000, 0xFFEE980D, 16);
            ((SimpleWebView) view).getProgressBar().setProgressDrawable(drawable);
            return true;
        } else if ("lyricTipView".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtil.createRoundDrawable(DensityUtil.dpToPx(this, 12.0F), 0xFFEE980D));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    public void saveLyric(final String lyric) {
        BackgroundExecutor.getInstance().execute(new Runnable() {

            // Runs on the UI thread; on success the path is bound, RESULT_OK is set only when
            // returnResult is true, and the screen finishes.
            private void onSaved(boolean success, Music savedMusic, String path) {
                if (success) {
                    LyricPlayer.setLyricPath(savedMusic, path);
                    if (returnResult) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                } else {
                    ToastUtils.show(ActivityLrcNetSearch.this, R.string.save_lyric_failed);
                }
            }

            @Override
            public void run() {
                // Requires a Music from the launch intent, since the path is derived from its
                // title.
                final Music savedMusic = music;
                final String path = LyricLoader.getLyricPath(savedMusic, savedMusic.getTitle());
                final boolean success = LyricLoader.saveLyric(lyric, path);

                // The result goes back through runOnUiThread because setResult, finish and the
                // toast must run on the UI thread.
                runOnUiThread(() -> onSaved(success, savedMusic, path));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's page history; only with none left does the activity
        // close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both are null-checked because they are created only in initViews.
        if (clipboardWatcher != null) {
            clipboardWatcher.stopListening();
        }
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onTextChanged(String text) {
        // Each clipboard change while online opens a new save dialog holding the copied text;
        // offline changes are ignored.
        if (NetworkUtil.isNetworkAvailable()) {
            LrcNetSaveDialog.newInstance(text).show(getSupportFragmentManager(), null);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBar(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search_lyrics);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        ToolbarUtils.enableTitleAutoSize(toolbar);
        clipboardWatcher = new ClipboardWatcher(this);
        clipboardWatcher.setListener(this);
        clipboardWatcher.startListening();
        webView = rootView.findViewById(R.id.lrc_web_view);
        // This reads music and musicName, which interceptCreate fills in.
        webView.loadUrl(buildSearchUrl(music, musicName));
        tipView = rootView.findViewById(R.id.lrc_tip_layout);
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(v -> onOkClick(v));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_net_search;
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            musicName = getIntent().getStringExtra("KEY_MUSIC_NAME");
            music = getIntent().getParcelableExtra("KEY_MUSIC");
            returnResult = getIntent().getBooleanExtra("KEY_RESULT", false);
        }
        // The term falls back from the extra to the music title, and to "unknown" when there is no
        // music.
        if (TextUtils.isEmpty(musicName)) {
            musicName = music != null ? music.getTitle() : "unknown";
        }
        return super.interceptCreate(savedInstanceState);
    }


}
