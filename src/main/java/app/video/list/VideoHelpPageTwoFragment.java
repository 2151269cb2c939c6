/*
 * Shows the second and last page of the player's gesture guide; in right-to-left layouts the
 * rewind and fast-forward images trade drawables so each arrow points the mirrored way. A tap on
 * the page asks VideoPlayActivity to remove the controller fragment, which ends the guide.
 */
package app.video.list;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.video.activity.VideoPlayActivity;

import util.ReceiverUtils;

import videobase.VideoBaseFragment;
import theme.Theme;

public class VideoHelpPageTwoFragment extends VideoBaseFragment {

    public static VideoHelpPageTwoFragment newInstance() {
        return new VideoHelpPageTwoFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_layout_video_player_help2;
    }

    @Override
    public boolean applyTheme(Theme theme, Object attrValue, View view) {
        return false;
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        initViews(root);
    }

    private void initViews(View root) {
        // RTL: swap rewind/forward icons
        if (ReceiverUtils.isRtl(activity)) {
            ImageView rewind = root.findViewById(R.id.video_player_guide_rewind);
            ImageView forward = root.findViewById(R.id.video_player_guide_fast_forward);
            Drawable temp = rewind.getDrawable();
            rewind.setImageDrawable(forward.getDrawable());
            forward.setImageDrawable(temp);
        }

        // Ending the guide takes the controller away instead of opening another page.
        root.findViewById(R.id.fragment_video_player_guide2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((VideoPlayActivity) activity).removeControllerFragment();
            }
        });
    }
}
