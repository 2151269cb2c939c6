/*
 * Shows a details dialog for one video: its name, duration, size, resolution, modification time
 * and path, plus up to two stream summary lines. newInstance puts the item and a hidden flag into
 * the arguments, and onCreateView reads them back and fills the text views. onCreateView then
 * calls loadStreamInfo, which probes the file with MediaExtractor and MediaMetadataRetriever.
 * loadStreamInfo writes a video line into slot 0 and an audio line into slot 1 of a two-element
 * array, and a slot left null hides its row. A missing title or duration, or a zero width and
 * height, shows an unknown label instead.
 */
package app.video.dialog;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.hide.FileSizeFormatter;
import app.hide.VideoFileUtils;
import app.playback.MusicUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.AESUtil;

import com.prisario.base.activity.BaseDialogFragment;
import media.MediaMetadataUtils;
import app.theme.ThemeManager;
import util.Logger;
import util.ViewUtils;

import java.io.File;
import java.io.IOException;

public class VideoInfoDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Set from the arguments in onCreateView. Every later line there reads video, so the arguments
     * must carry it.
     */
    private MediaItem video;
    private boolean hideVideo;

    /**
     * 获取编码信息显示
     */
    private String buildVideoInfo(String videoCodeName, int bitrate, String videoSize, int videoFrame) {
        // The bitrate is used as given, so callers pass kb/s already. Example: h264, 2000,
        // 1920x1080 and 30 give VIDEO,h264,2000kb/s,1920x1080,30fps.
        return "VIDEO" + "," + videoCodeName + ","
                + bitrate + "kb/s" + ","
                + videoSize + ","
                + videoFrame + "fps";
    }

    /**
     * 获取编码信息显示
     */
    private String buildAudioInfo(String audioCodecName, int bitrate, int samplerate) {
        // Unlike buildVideoInfo, this divides the bitrate by 1000 using integer division. Example:
        // aac, 128000 and 44100 give AUDIO,aac,128kb/s,44100Hz, and a bitrate of 0 gives 0kb/s.
        return "AUDIO" + "," + audioCodecName + "," + (bitrate / 1000) + "kb/s" + "," + samplerate + "Hz";
    }

    /**
     * The Bundle keys here must match the ones onCreateView reads.
     */
    public static VideoInfoDialog newInstance(MediaItem video, boolean isHideVideo) {
        VideoInfoDialog dialog = new VideoInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", video);
        bundle.putBoolean("isHideVideo", isHideVideo);
        dialog.setArguments(bundle);
        return dialog;
    }

    private String audioCodecName(String mime) {
        // Any MIME type not listed falls to the default case and is labelled aac.
        switch (mime) {
            case MediaFormat.MIMETYPE_AUDIO_AAC:
            default:
                return "aac";
            case MediaFormat.MIMETYPE_AUDIO_AC3:
                return "ac3";
            case MediaFormat.MIMETYPE_AUDIO_AC4:
                return "ac4";
            case MediaFormat.MIMETYPE_AUDIO_AMR_WB:
                return "amr";
            case MediaFormat.MIMETYPE_AUDIO_EAC3:
            case "audio/eac3-joc":
                return "eac3";
            case MediaFormat.MIMETYPE_AUDIO_MPEG:
                return "mpeg";
            case MediaFormat.MIMETYPE_AUDIO_FLAC:
                return "flac";
            case MediaFormat.MIMETYPE_AUDIO_OPUS:
                return "opus";
            case MediaFormat.MIMETYPE_AUDIO_RAW:
                return "raw";
            case MediaFormat.MIMETYPE_AUDIO_VORBIS:
                return "vorbis";
            case MediaFormat.MIMETYPE_AUDIO_G711_ALAW:
            case MediaFormat.MIMETYPE_AUDIO_G711_MLAW:
                return "g711";
            case MediaFormat.MIMETYPE_AUDIO_MSGSM:
                return "gsm";
            case MediaFormat.MIMETYPE_AUDIO_QCELP:
                return "qcelp";
            case MediaFormat.MIMETYPE_VIDEO_H263:
                return "h263";
            case "audio/3gpp":
                return "3gp";
            case "audio/scrambled":
                return "scrambled";
        }
    }

    private String videoCodecName(String mime) {
        // Unknown video MIME types fall to the default case and are labelled h264.
        switch (mime) {
            case MediaFormat.MIMETYPE_VIDEO_AVC:
            default:
                return "h264";
            case MediaFormat.MIMETYPE_VIDEO_AV1:
                return "av1";
            case MediaFormat.MIMETYPE_VIDEO_H263:
                return "h263";
            case MediaFormat.MIMETYPE_VIDEO_HEVC:
                return "h265";
            case MediaFormat.MIMETYPE_VIDEO_MPEG2:
                return "mpeg2";
            case MediaFormat.MIMETYPE_VIDEO_MPEG4:
                return "mpeg4";
            case MediaFormat.MIMETYPE_VIDEO_VP8:
                return "vp8";
            case MediaFormat.MIMETYPE_VIDEO_VP9:
                return "vp9";
        }
    }

    /**
     * Fills dataStream in place. Any Exception thrown while probing is caught, leaving the slots
     * not yet written as null, so the caller only hides rows and never sees the error.
     */
    private void loadStreamInfo(String[] dataStream) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            MediaMetadataUtils.setRetrieverSource(mediaMetadataRetriever, video);
            // The metadata bitrate is a string that may be null. The two-track branch skips the
            // video line when it is null.
            String bitrate = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            MediaMetadataUtils.setExtractorSource(extractor, video);
            // With two or more tracks, tracks 0 and 1 are used, swapped when track 0 is audio;
            // further tracks are ignored. The MIME checks below still guard each slot.
            if (extractor.getTrackCount() > 1) {
                MediaFormat videoFormat = extractor.getTrackFormat(0);
                MediaFormat audioFormat = extractor.getTrackFormat(1);
                // String.valueOf turns a null MIME type into the text null, so this check cannot
                // throw.
                if (String.valueOf(videoFormat.getString(MediaFormat.KEY_MIME)).contains("audio")) {
                    MediaFormat firstFormat = videoFormat;
                    videoFormat = audioFormat;
                    audioFormat = firstFormat;
                }
                String videoCodec = videoFormat.getString(MediaFormat.KEY_MIME);
                String audioCodec = audioFormat.getString(MediaFormat.KEY_MIME);
                // A missing bitrate key counts as 0 here.
                int audio_bitrate = audioFormat.containsKey(MediaFormat.KEY_BIT_RATE)
                        ? audioFormat.getInteger(MediaFormat.KEY_BIT_RATE) : 0;
                if (videoCodec != null && videoCodec.contains("video") && bitrate != null) {
                    String videoCodeName = videoCodecName(videoCodec);
                    int videoFrame = videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    int videoWidth = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
                    int videoHeight = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    String videoSize = videoWidth + "x" + videoHeight;
                    //metadata获取到的码率为视频+音频的总码率，减去音频码率得到视频的码率
                    int video_bitrate = (Integer.parseInt(bitrate) - audio_bitrate) / 1000;
                    // Example: a total of 2128000 with 128000 for audio gives (2128000 - 128000) /
                    // 1000 = 2000 kb/s.
                    dataStream[0] = buildVideoInfo(videoCodeName, video_bitrate, videoSize, videoFrame);
                }
                if (audioCodec != null && audioCodec.contains("audio")) {
                    String audioCodeName = audioCodecName(audioCodec);
                    int samplerate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    dataStream[1] = buildAudioInfo(audioCodeName, audio_bitrate, samplerate);
                }
            } else {
                // With one track, the whole metadata bitrate counts as video, since there is no
                // audio share to subtract. The track is shown as video or as audio depending on
                // its MIME type.
                MediaFormat videoFormat = extractor.getTrackFormat(0);
                String videoCodec = videoFormat.getString(MediaFormat.KEY_MIME);
                if (videoCodec != null && videoCodec.contains("video")) {
                    String videoCodeName = videoCodecName(videoCodec);
                    int videoFrame = videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    int videoWidth = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
                    int videoHeight = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    String videoSize = videoWidth + "x" + videoHeight;
                    int video_bitrate = Integer.parseInt(bitrate) / 1000;
                    dataStream[0] = buildVideoInfo(videoCodeName, video_bitrate, videoSize, videoFrame);
                } else if (videoCodec != null && videoCodec.contains("audio")) {
                    String audioCodeName = audioCodecName(videoCodec);
                    int samplerate = videoFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    int audio_bitrate = videoFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                    dataStream[1] = buildAudioInfo(audioCodeName, audio_bitrate, samplerate);
                }
            }
        } catch (Exception e) {
            if (Logger.debug) {
                e.printStackTrace();
            }
        } finally {
            // Both probes are released whether probing succeeded or failed. The retriever's
            // release can throw IOException here, and that is only logged.
            extractor.release();
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                Logger.error("DialogVideoInfo", e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // dismissAllowingStateLoss lets the confirm button close the dialog even after the host's
        // state has been saved.
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fields are refilled from the arguments each time the view is built.
        if (getArguments() != null) {
            video = getArguments().getParcelable("video");
            hideVideo = getArguments().getBoolean("isHideVideo");
        }
        View view = inflater.inflate(R.layout.video_dialog_video_info, container, false);
        TextView tv_name = view.findViewById(R.id.tv_video_info_name);
        TextView tv_duration = view.findViewById(R.id.tv_video_info_duration);
        TextView tv_size = view.findViewById(R.id.tv_video_info_size);
        TextView tv_resolution = view.findViewById(R.id.tv_video_info_resolution);
        TextView tv_modify = view.findViewById(R.id.tv_video_info_modify);
        TextView tv_path = view.findViewById(R.id.tv_video_info_path);
        TextView tv_confirm = view.findViewById(R.id.confirm);
        LinearLayout stream_ll1 = view.findViewById(R.id.ll_stream1);
        LinearLayout stream_ll2 = view.findViewById(R.id.ll_stream2);
        TextView stream_tv1 = view.findViewById(R.id.tv_video_info_stream1);
        TextView stream_tv2 = view.findViewById(R.id.tv_video_info_stream2);
        ViewUtils.setBackground(tv_confirm, activity.getResources().getDrawable(R.drawable.video_selector_item_bg));
        tv_confirm.setOnClickListener(this);
        if (TextUtils.isEmpty(video.getTitle())) {
            tv_name.setText(R.string.video_unknown);
        } else {
            tv_name.setText(video.getTitle());
        }
        if (video.getDuration() == 0) {
            tv_duration.setText(R.string.video_unknown);
        } else {
            tv_duration.setText(MusicUtils.formatDuration(video.getDuration()));
        }
        // A stored size of 0 falls back to the file's length on disk.
        tv_size.setText(FileSizeFormatter.formatSize(
                video.getSize() == 0 ? new File(video.getPath()).length() : video.getSize()));
        if (video.getWidth() == 0 && video.getHeight() == 0) {
            tv_resolution.setText(R.string.video_unknown);
        } else {
            tv_resolution.setText(video.getWidth() + " x " + video.getHeight());
        }
        tv_modify.setText(VideoFileUtils.formatDate(new File(video.getPath()).lastModified()));
        String path = "";
        // For hidden videos, the path shows AESUtil.encrypt of the file name in place of the plain
        // name, under the same parent directory.
        if (hideVideo) {
            File file = new File(video.getPath());
            String encryptName = AESUtil.encrypt(file.getName());
            path = file.getParent() + File.separator + encryptName;
        } else {
            path = video.getPath();
        }
        tv_path.setText(path);
        // Both slots start null, so loadStreamInfo only writes what it finds, and each null slot
        // hides its row below.
        String[] dataStream = new String[]{null, null};
        loadStreamInfo(dataStream);
        if (dataStream[0] == null) {
            stream_ll1.setVisibility(View.GONE);
        } else {
            stream_tv1.setText(dataStream[0]);
        }
        if (dataStream[1] == null) {
            stream_ll2.setVisibility(View.GONE);
        } else {
            stream_tv2.setText(dataStream[1]);
        }
        // The theme is applied last, after every text and visibility change above.
        ThemeManager.getInstance().applyTheme(view);
        return view;
    }
}
