package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import audio.mediaplayer.ipod.musicplayer.R;

import app.scan.MusicScanManager;
import app.scan.ScanResult;
import com.prisario.music.activity.base.BaseActivity;
import util.StatusBarUtil;

import java.util.ArrayList;

/**
 * Scans the device for music into the library, at once when asked to, and tells how many songs
 * it found. A chosen folder is handed to the media scanner first.
 */
public class ScanMusicActivity extends BaseActivity implements View.OnClickListener {

    private View progressView;
    private TextView resultView;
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
        if (savedInstanceState == null && getIntent().getBooleanExtra("scanNow", false)) {
            startScan();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scan_start) {
            startScan();
        } else if (v.getId() == R.id.scan_folder && !scanning) {
            ScanSettingActivity.launchForResult(this, new ArrayList<>(), 1);
        }
    }

    private void startScan() {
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
        return MusicScanManager.getInstance().scan(true, true);
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        scanning = false;
        progressView.setVisibility(View.GONE);
        ScanResult result = (ScanResult) data;
        resultView.setText(getString(R.string.scan_result, result.totalCount, result.addCount));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1 || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> paths = data.getStringArrayListExtra("selectPaths");
        if (paths == null || paths.isEmpty()) {
            return;
        }
        final int[] left = {paths.size()};
        MediaScannerConnection.scanFile(this, paths.toArray(new String[0]), null, (path, uri) -> runOnUiThread(() -> {
            if (--left[0] == 0 && !isDestroyed()) {
                startScan();
            }
        }));
    }
}
