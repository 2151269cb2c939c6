/*
 * Shows the first page of the player's gesture guide; a tap anywhere on it replaces the controller
 * with VideoHelpPageTwoFragment. In right-to-left layouts the brightness and volume label texts
 * are swapped. On setup and on each configuration change the rewind and speed images are hidden in
 * portrait, and the progress and volume areas are given margins suited to the orientation.
 */
package app.video.list;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.video.activity.VideoPlayActivity;

import util.ReceiverUtils;
import util.DensityUtil;

import videobase.VideoBaseFragment;
import theme.Theme;

public class VideoHelpPageOneFragment extends VideoBaseFragment {
    private ImageView rewindView;
    private ImageView speedView;
    private LinearLayout progressLayout;
    private FrameLayout helpVolumeLayout;

    public static VideoHelpPageOneFragment newInstance() {
        return new VideoHelpPageOneFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_layout_video_player_help1;
    }

    @Override
    public boolean applyTheme(Theme theme, Object attrValue, View view) {
        return false;
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        // Forwards to the one-argument initViews, which also applies the first orientation layout.
        initViews(root);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the configuration from current resources rather than newConfig, then lays the
        // guide out again.
        updateLayoutForOrientation(getResources().getConfiguration());
    }

    private void initViews(View root) {
        root.findViewById(R.id.fragment_video_player_guide1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((VideoPlayActivity) activity).replaceController(VideoHelpPageTwoFragment.newInstance());
            }
        });

        // RTL: swap brightness/volume labels
        if (ReceiverUtils.isRtl(activity)) {
            // The two labels swap texts so each one stays over the side its gesture controls when
            // the layout is mirrored.
            TextView tvBrightness = root.findViewById(R.id.video_cl_brightness);
            TextView tvVolume = root.findViewById(R.id.video_cl_volume);
            CharSequence tempText = tvBrightness.getText();
            tvBrightness.setText(tvVolume.getText());
            tvVolume.setText(tempText);
        }

        // Hold references for programmatic orientation updates
        progressLayout = root.findViewById(R.id.help_progress_layout);
        helpVolumeLayout = root.findViewById(R.id.help_volume_layout_parent);
        rewindView = root.findViewById(R.id.player_help_rewind);
        speedView = root.findViewById(R.id.player_help_speed);

        // Must run after the fields above are set, because updateLayoutForOrientation uses all
        // four views.
        updateLayoutForOrientation(getResources().getConfiguration());
    }

    /**
     * In portrait, the progress area gets a 100dp top margin and the volume area 60dp side margins
     * with a 100dp bottom margin; in landscape, the progress margins are zero and the volume area
     * gets 120dp sides with no bottom margin.
     */
    private void updateLayoutForOrientation(Configuration config) {
        // Landscape-only elements
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rewindView.setVisibility(View.GONE);
            speedView.setVisibility(View.GONE);
        } else {
            rewindView.setVisibility(View.VISIBLE);
            speedView.setVisibility(View.VISIBLE);
        }

        // Portrait/landscape margins
        FrameLayout.LayoutParams progressParams = (FrameLayout.LayoutParams) progressLayout.getLayoutParams();
        FrameLayout.LayoutParams volumeParams = (FrameLayout.LayoutParams) helpVolumeLayout.getLayoutParams();

        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            progressParams.setMargins(0, DensityUtil.dpToPx(activity, 100), 0, 0);
            volumeParams.setMargins(DensityUtil.dpToPx(activity, 60), 0,
                    DensityUtil.dpToPx(activity, 60), DensityUtil.dpToPx(activity, 100));
        } else {
            progressParams.setMargins(0, 0, 0, 0);
            volumeParams.setMargins(DensityUtil.dpToPx(activity, 120), 0,
                    DensityUtil.dpToPx(activity, 120), DensityUtil.dpToPx(activity, 0));
        }
        // The changed parameters are set back on the views so the new margins take effect.
        progressLayout.setLayoutParams(progressParams);
        helpVolumeLayout.setLayoutParams(volumeParams);
    }
}
