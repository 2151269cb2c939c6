/*
 * Shows how many videos a selection holds and their combined size, with one button that closes the
 * dialog. newInstance stores the list as a parcelable array list, and onCreateView reads it back
 * to fill the two text views.
 */
package app.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.mediaplayer.entity.MediaItem;

import dialog.ThemedBaseDialog;
import media.FormatUtil;
import media.MediaDbUtils;

import java.util.ArrayList;

public class VideosDetailsDialog extends ThemedBaseDialog implements View.OnClickListener {
    private ArrayList<MediaItem> videos;

    public static VideosDetailsDialog newInstance(ArrayList<MediaItem> videos) {
        VideosDetailsDialog dialog = new VideosDetailsDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("videos", videos);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_dialog_videos_details, container, false);
        view.findViewById(R.id.video_info_confirm).setOnClickListener(this);
        TextView tv_count = view.findViewById(R.id.tv_videos_count2);
        TextView tv_size = view.findViewById(R.id.tv_videos_size2);
        // Without arguments, both views keep their layout text. The size line gets the total
        // twice: once formatted by FormatUtil and once as the raw number from
        // MediaDbUtils.getTotalSize.
        if (getArguments() != null) {
            videos = getArguments().getParcelableArrayList("videos");
            tv_count.setText(getString(R.string.video_list_videos_count, videos.size() + ""));
            tv_size.setText(getString(R.string.videos_details_size, FormatUtil.formatSize(MediaDbUtils.getTotalSize(videos)), MediaDbUtils.getTotalSize(videos) + ""));
        }
        return view;
    }
}
