/*
 * The activity is the single listener for three buttons, three filter switches and two limit
 * fields. Their starting values come from MusicPreferences, and any change is written back at
 * once. startScan is guarded by the scanning flag and runs MusicScanManager.scan through the base
 * class's loadDataAsync; the base class hands the result to onDataLoaded, which shows the counts.
 * A folder picked in ScanSettingActivity comes back through onActivityResult: its paths go to
 * MediaScannerConnection, and a scan starts only once the last path has reported.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import audio.mediaplayer.ipod.musicplayer.R;

import app.scan.MusicScanManager;
import app.scan.ScanResult;
import app.ui.util.MusicPreferences;
import com.prisario.music.activity.base.BaseActivity;
import util.StatusBarUtil;

import java.util.ArrayList;

/**
 * Scans the device for music into the library, at once when asked to, and tells how many songs
 * it found. A chosen folder is handed to the media scanner first. Holds the scan's filters (short
 * songs, small files, ringtones) and leads to the songs that a scan took out of the library.
 */
public class ScanMusicActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, TextWatcher {

    private View progressView;
    private TextView resultView;
    private TextView shortLimitView;
    private TextView smallLimitView;
    /**
     * True from startScan until onDataLoaded. While it is true, a second scan and the folder
     * picker are both blocked.
     */
    private boolean scanning;

    public static void start(Activity activity, boolean scanNow) {
        Intent intent = new Intent(activity, ScanMusicActivity.class);
        intent.putExtra("scanNow", scanNow);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarPadding(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.rescan_library);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        progressView = view.findViewById(R.id.scan_progress);
        resultView = view.findViewById(R.id.scan_result);
        view.findViewById(R.id.scan_start).setOnClickListener(this);
        view.findViewById(R.id.scan_folder).setOnClickListener(this);
        view.findViewById(R.id.scan_deleted_music).setOnClickListener(this);
        MusicPreferences preferences = MusicPreferences.getInstance();
        bindSwitch(view, R.id.scan_ignore_short, preferences.isIgnore60SecondsMusic());
        bindSwitch(view, R.id.scan_ignore_small, preferences.isIgnore50KMusic());
        bindSwitch(view, R.id.scan_ignore_ringtone, preferences.isIgnoreRingtone());
        shortLimitView = view.findViewById(R.id.scan_short_limit);
        // The stored values are in milliseconds and bytes, shown here as seconds and KB using
        // integer division. For example, 59999 ms shows as 59 and 51200 bytes shows as 50.
        shortLimitView.setText(String.valueOf(preferences.getExcludeMusicDuration() / 1000));
        // The listener is attached after setText, so filling the field does not fire
        // afterTextChanged and write the value back.
        shortLimitView.addTextChangedListener(this);
        smallLimitView = view.findViewById(R.id.scan_small_limit);
        smallLimitView.setText(String.valueOf(preferences.getExcludeMusicSize() / 1024));
        smallLimitView.addTextChangedListener(this);
        // Only a fresh launch scans at once. A recreated screen, for example after rotation, does
        // not start a second scan.
        if (savedInstanceState == null && getIntent().getBooleanExtra("scanNow", false)) {
            startScan();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scan_start) {
            startScan();
        } else if (v.getId() == R.id.scan_folder && !scanning) {
            // Request code 1 must match the check in onActivityResult.
            ScanSettingActivity.launchForResult(this, new ArrayList<>(), 1);
        } else if (v.getId() == R.id.scan_deleted_music) {
            ActivityDeletedMusic.start(this);
        }
    }

    private void bindSwitch(View view, int id, boolean checked) {
        CompoundButton button = view.findViewById(id);
        // The switch is checked before the listener is set, so restoring it does not write the
        // preference back.
        button.setChecked(checked);
        button.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (button.getId() == R.id.scan_ignore_short) {
            MusicPreferences.getInstance().setIgnore60SecondsMusic(checked);
        } else if (button.getId() == R.id.scan_ignore_small) {
            MusicPreferences.getInstance().setIgnore50KMusic(checked);
        } else if (button.getId() == R.id.scan_ignore_ringtone) {
            MusicPreferences.getInstance().setIgnoreRingtone(checked);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /** Stores both limits as typed: seconds as milliseconds, KB as bytes; an empty field is 0. */
    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are stored whichever one changed. For example, typing 12 in the short field
        // stores 12000 ms, and 100 in the small field stores 102400 bytes.
        MusicPreferences.getInstance().setExcludeMusicDuration(number(shortLimitView) * 1000);
        MusicPreferences.getInstance().setExcludeMusicSize(number(smallLimitView) * 1024);
    }

    private static int number(TextView view) {
        return view.length() == 0 ? 0 : Integer.parseInt(view.getText().toString());
    }

    private void startScan() {
        // Ignores a tap, or an automatic start, that comes while a scan is still running.
        if (scanning) {
            return;
        }
        scanning = true;
        progressView.setVisibility(View.VISIBLE);
        resultView.setText(R.string.common_loading);
        loadDataAsync();
    }

    @Override
    protected Object loadData(Object param) {
        // Returns a ScanResult, which onDataLoaded casts back.
        return MusicScanManager.getInstance().scan(true, true);
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        // The flag is cleared first so the scan and folder buttons work again.
        scanning = false;
        progressView.setVisibility(View.GONE);
        ScanResult result = (ScanResult) data;
        // The scan_result string receives the total found and then the number added, for example
        // 120 and 5.
        resultView.setText(getString(R.string.scan_result, result.totalCount, result.addCount));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the folder picker, under request code 1, is handled.
        if (requestCode != 1 || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> paths = data.getStringArrayListExtra("selectPaths");
        if (paths == null || paths.isEmpty()) {
            return;
        }
        // A one-element array works as a counter the lambda can change. The scanner reports once
        // per path off the main thread, and runOnUiThread serialises the decrements. For example,
        // with 3 paths the scan starts on the third report.
        final int[] left = {paths.size()};
        MediaScannerConnection.scanFile(this, paths.toArray(new String[0]), null, (path, uri) -> runOnUiThread(() -> {
            // The screen may have closed before the scanner finished, so no scan starts on a
            // destroyed activity.
            if (--left[0] == 0 && !isDestroyed()) {
                startScan();
            }
        }));
    }
}
