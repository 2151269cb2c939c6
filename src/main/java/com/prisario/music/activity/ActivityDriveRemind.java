/*
 * Warning shown before drive mode while the drive warning preference is on. Confirming turns the
 * preference off and swaps this screen for ActivityDriveMode, while cancelling goes back. Both
 * buttons get rounded backgrounds that share one 100 dp radius: a translucent white stroke for
 * cancel and a fill in the theme color for confirm.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import util.DensityUtil;
import util.DrawableUtil;
import util.ViewUtils;

import app.ui.util.MusicPreferences;

import app.theme.ThemeManager;

public class ActivityDriveRemind extends BaseActivity implements View.OnClickListener {

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.drive_warning_confirm:
        // Cleared first, so ActivityDriveMode.start opens drive mode directly from then on.
        MusicPreferences.getInstance().setDriveWarning(false);
        // Finishes before starting drive mode, so this screen does not stay behind it.
        finish();
        AndroidUtil.start(this, ActivityDriveMode.class);
        break;
      case R.id.drive_warning_cancel:
        onBackPressed();
        break;
    }
  }

  @Override
  protected void initViews(View view, Bundle savedInstanceState) {
    TextView cancelView = (TextView) view.findViewById(R.id.drive_warning_cancel);
    TextView confirmView = (TextView) view.findViewById(R.id.drive_warning_confirm);

    // Read once here, so the confirm fill uses the theme that is current when the views are built.
    int color = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
    int radius = DensityUtil.dp2px(this, 100.0F);
    int strokeWidth = DensityUtil.dp2px(this, 2.0F);
    ViewUtils.setBackground(cancelView, DrawableUtil.createStrokeDrawable(radius, strokeWidth, 0x99ffffff, 0x33ffffff));
    ViewUtils.setBackground(confirmView,
        DrawableUtil.createRoundDrawable(color, 0x33ffffff, radius));

    cancelView.setTextColor(0x99ffffff);
    cancelView.setOnClickListener(this);
    confirmView.setOnClickListener(this);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_drive_remind;
  }
}
