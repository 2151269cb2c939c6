/*
 * Cuts a time range out of a media item into a new MP4 on a background thread, and reports
 * progress and the result on the main thread. start stores the item, range, target path and
 * callback, sets a static busy flag and runs runCut on a new thread. runCut opens a MediaMuxer on
 * either a temp file next to the target or, under scoped storage, a MediaStore entry in DCIM. It
 * copies the video samples and then the audio samples through one shared buffer, then renames the
 * temp file or scans the entry. Progress goes to progressHandler as message 0 and completion as
 * message 1; cancel sets a token that the copy loops and the handler both check.
 */
package app.videocut;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;

import util.AppContext;
import util.CancelToken;
import util.IoUtils;
import util.Logger;
import util.PathUtils;
import util.StringUtils;

import app.event.RepeatState;
import app.ui.util.HighlightUtils;

import media.MediaDbUtils;
import media.MediaMetadataUtils;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * 剪切视频文件中某一片段,并另存为文件. 主流程分两主步: 分离一步: 从原文件中分离出音频和视频数据 组装一步: 通过muxer将音频和视频写入新文件
 */
@TargetApi(18)
public class VideoCutter {

    private static final String TAG = "VideoCutter";

    private MediaItem mediaItem;
    private final CancelToken cancelSignal = new CancelToken();
    /**
     * Range bounds in milliseconds; runCut multiplies them by 1000 because MediaExtractor times
     * are in microseconds.
     */
    private long startMs, endMs;
    /**
     * Final output path; on the scoped-storage branch runCut replaces it with the path behind the
     * MediaStore entry, and that path is what the callback receives.
     */
    private String filePath;
    /**
     * Static, so it is shared by every instance: only one cut can run in the process at a time. It
     * is set in start and cleared only when message 1 is handled.
     */
    private static boolean running;

    private CutCallback callback;

    /**
     * Bound to the main looper so the callbacks run on the UI thread. Message 0 carries a Float
     * progress in 0..1, and message 1 carries a Boolean success.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Once the token is cancelled, neither progress nor the result reaches the
                    // callback.
                    if (!cancelSignal.isCancelled() && callback != null) {
                        callback.onCutProgress((Float) msg.obj);
                    }
                    break;
                case 1:
                    if (!cancelSignal.isCancelled() && callback != null) {
                        callback.onCutPathReady(((boolean) msg.obj) ? filePath : null);
                    }
                    // Completion always clears the callback and the static flag, so a cancelled or
                    // failed run still frees the cutter for the next start call.
                    callback = null;
                    running = false;
                    break;
            }
        }
    };

    /**
     * Runs on the worker thread from start. The muxer is set up first, then the tracks are
     * registered, then the samples are copied. Every outcome, including exceptions, posts message
     * 1, and the finally block releases the extractor and muxer and removes leftovers.
     */
    private void runCut(Context context) {
        int trackCount;
        TrackMap trackMap = new TrackMap();
        MediaExtractor extractor = null;
        String mime;
        MediaCodec.BufferInfo bufInfo;
        long startTime, endTime;
        MediaMuxer muxer = null;
        ByteBuffer dstBuf;
        boolean success = false;
        File outputFile;
        ParcelFileDescriptor outputDescriptor = null;
        String dcimDir;
        Uri outputUri = null;
        // Used only by the file-path branches; the finally block deletes it whatever the outcome,
        // which does nothing once a successful rename has moved it.
        String writePath = filePath + ".tmp";
        File tempFile = new File(writePath);
        try {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageLegacy()) {
                        outputDescriptor = null;
                        PathUtils.prepareFile(writePath, true);
                        muxer = new MediaMuxer(writePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

                    } else {
                        // scoped storage: write through a MediaStore entry
                        dcimDir = Environment.DIRECTORY_DCIM;
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Video.Media.RELATIVE_PATH, dcimDir + "/VideoPlayerCut");
                        values.put(MediaStore.Video.Media.DISPLAY_NAME, new File(filePath).getName());
                        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

                        // Creates the store entry first; the muxer then writes straight into it
                        // through a read-write descriptor, which stays open until the finally
                        // block closes it.
                        outputUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                        outputDescriptor = context.getContentResolver().openFileDescriptor(outputUri, "rw");
                        muxer = new MediaMuxer(outputDescriptor.getFileDescriptor(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    }
                } else {
                    PathUtils.prepareFile(writePath, true);
                    muxer = new MediaMuxer(writePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                }
                VideoInfo videoInfo = readVideoInfo(mediaItem);
                extractor = new MediaExtractor();
                MediaMetadataUtils.setExtractorSource(extractor, mediaItem);
                // The orientation hint has to be set before muxer.start; a rotation that could not
                // be read comes back from readVideoInfo as 0.
                muxer.setOrientationHint(videoInfo.getRotation());
                trackCount = extractor.getTrackCount();
                for (int i = 0; i < trackCount; i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime.startsWith("audio/")) {
                        trackMap.setAudioTrack(i);
                        int muxerTrack = muxer.addTrack(format);
                        trackMap.setAudioMuxerTrack(muxerTrack);
                        trackMap.setMaxInputSize(format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                        if (Logger.DEBUG) {
                            Log.e(TAG, trackMap.toString());
                        }
                    } else if (mime.startsWith("video/")) {
                        trackMap.setVideoTrack(i);
                        int muxerTrack = muxer.addTrack(format);
                        trackMap.setVideoMuxerTrack(muxerTrack);
                        trackMap.setMaxInputSize(format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                        if (Logger.DEBUG) {
                            Log.e(TAG, trackMap.toString());
                        }
                    }
                }
                if (Logger.DEBUG) {
                    Log.e(TAG, trackMap.toString());
                }
                // Must follow every addTrack and setOrientationHint call, since the muxer accepts
                // neither after it starts.
                muxer.start();
                // One buffer serves both passes, so it must be large enough for the biggest sample
                // of either track.
                dstBuf = ByteBuffer.allocate(trackMap.getMaxInputSize());
                bufInfo = new MediaCodec.BufferInfo();
                // For example, 2500 ms becomes 2,500,000 µs.
                startTime = startMs * 1000;
                endTime = endMs * 1000;
                if (Logger.DEBUG) {
                    Log.e(TAG, "startTime:" + startTime);
                    Log.e(TAG, "endTime:" + endTime);
                }

                // Starts at the requested time, but when there is video it moves to the keyframe
                // the video seek landed on, so the audio begins at the same source position as the
                // picture.
                long audioSeekTime = startTime;
                if (trackMap.hasVideo()) {
                    extractor.selectTrack(trackMap.getVideoTrack());
                    // Seeking to the closest sync frame may land before or after startTime, but it
                    // ensures the first frame written is decodable.
                    extractor.seekTo(startTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    long syncTime = extractor.getSampleTime();
                    if (syncTime >= 0) {
                        audioSeekTime = syncTime;
                    }
                    // Output timestamps restart at 0 rather than copying the source times.
                    bufInfo.presentationTimeUs = 0;

                    // lastTime of -1 means no previous sample has been read; duration holds the
                    // smallest interval seen so far.
                    long lastTime = -1, duration = -1;
                    while (!cancelSignal.isCancelled()) {
                        bufInfo.offset = 0;
                        bufInfo.size = extractor.readSampleData(dstBuf, bufInfo.offset);
                        if (bufInfo.size < 0) {
                            break;
                        }
                        bufInfo.flags = extractor.getSampleFlags();
                        long after = extractor.getSampleTime();
                        // Math.abs keeps the interval positive when samples arrive out of time
                        // order. For example, with samples at 0, 33333 and 66666 µs and then a
                        // jump to 200000, the interval of 133334 exceeds 1.5 × 33333, so only
                        // 33333 is added and the gap is closed up. The first sample adds nothing
                        // and stays at 0.
                        long frameTime = Math.abs(after - lastTime);
                        // advance by the sample interval, limiting large gaps to the smallest interval seen
                        if (lastTime != -1) {
                            if (duration == -1 || duration > frameTime) {
                                duration = frameTime;
                            }
                            if (frameTime * 2 > duration * 3) {
                                frameTime = duration;
                            }
                            bufInfo.presentationTimeUs += frameTime;
                        }
                        // Compares the accumulated output time with the range length, not with the
                        // source time. For 2000–5000 ms, the pass stops at the first sample past
                        // 3,000,000 µs.
                        if (bufInfo.presentationTimeUs > endTime - startTime) {
                            break;
                        }
                        muxer.writeSampleData(trackMap.getVideoMuxerTrack(), dstBuf, bufInfo);
                        extractor.advance();

                        // The video pass fills 0 to 0.8 of the progress bar. For example,
                        // 1,500,000 µs into a 3,000,000 µs range reports 0.4.
                        progressHandler.obtainMessage(0, androidx.core.math.MathUtils.clamp(0.8f * bufInfo.presentationTimeUs / (endTime - startTime), 0.0f, 1.0f)).sendToTarget();
                        lastTime = after;
                    }
                    // Deselecting the video track leaves only the audio track selected for the
                    // next pass.
                    extractor.unselectTrack(trackMap.getVideoTrack());
                    if (Logger.DEBUG) {
                        Log.e(TAG, "视频部分完成");
                    }
                }

                if (trackMap.hasAudio()) {
                    extractor.selectTrack(trackMap.getAudioTrack());

                    // Uses the same source position as the video pass, so both tracks start from
                    // aligned timestamps.
                    extractor.seekTo(audioSeekTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    bufInfo.presentationTimeUs = 0;
                    long lastTime = -1, duration = -1;
                    while (true) {
                        if (cancelSignal.isCancelled()) {
                            break;
                        }
                        bufInfo.offset = 0;
                        bufInfo.size = extractor.readSampleData(dstBuf, bufInfo.offset);
                        if (bufInfo.size < 0) {
                            break;
                        }
                        bufInfo.flags = extractor.getSampleFlags();
                        long after = extractor.getSampleTime();
                        long frameTime = Math.abs(after - lastTime);
                        if (lastTime != -1) {
                            if (duration == -1 || duration > frameTime) {
                                duration = frameTime;
                            }
                            if (frameTime * 2 > duration * 3) {
                                frameTime = duration;
                            }
                            bufInfo.presentationTimeUs += frameTime;
                        }
                        if (bufInfo.presentationTimeUs > endTime - startTime) {

                            break;
                        }
                        muxer.writeSampleData(trackMap.getAudioMuxerTrack(), dstBuf, bufInfo);
                        extractor.advance();

                        // The audio pass fills the remaining 0.8 to 1.0 of the progress bar.
                        progressHandler.obtainMessage(0, androidx.core.math.MathUtils.clamp(0.8f + 0.2f * bufInfo.presentationTimeUs / (endTime - startTime), 0.0f, 1.0f)).sendToTarget();
                        lastTime = after;
                    }
                    extractor.unselectTrack(trackMap.getAudioTrack());

                    if (Logger.DEBUG) {
                        Log.e(TAG, "音频部分完成");
                    }
                }
                // Finalizes the MP4. This also runs after a cancel, which only ends the copy loops
                // early.
                muxer.stop();
                if (Logger.DEBUG) {
                    Log.e(TAG, "结束");
                }

                // Under scoped storage, the result is not posted here: message 1 is sent with true
                // from the scan callback, and the handler's token check suppresses it for a
                // cancelled run.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageLegacy()) {
                    success = !cancelSignal.isCancelled();
                    // the scan result reports completion
                    final MediaScannerConnection[] connRef = new MediaScannerConnection[1];
                    MediaScannerConnection conn = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            progressHandler.obtainMessage(1, Boolean.TRUE).sendToTarget();
                            connRef[0].disconnect();
                        }
                        @Override
                        public void onMediaScannerConnected() {

                        }
                    });
                    connRef[0] = conn;
                    // The store entry's own file is the one written: it is scanned and reported.
                    filePath = HighlightUtils.getPathFromUri(context, outputUri);
                    conn.connect();
                    conn.scanFile(filePath, "video/mp4");
                }
                else {
                    // The rename happens only if the run was not cancelled and the temp file holds
                    // data; renameTo returns false if the move fails, and that becomes the
                    // reported result.
                    if (!cancelSignal.isCancelled() && tempFile.exists() && tempFile.length() > 0) {
                        outputFile = new File(filePath);
                        success = tempFile.renameTo(outputFile);
                        if (success) {
                            // Registers the new file with the media database, then posts a
                            // RepeatState event on the bus.
                            MediaDbUtils.addToMediaStore(AppContext.getInstance().getContext(), filePath);
                            bus.EventBus.getDefault().post(RepeatState.of(1, -1));
                        }
                    }

                    // Always posted on this branch, so the handler clears the busy flag even when
                    // the rename was skipped or failed.
                    progressHandler.obtainMessage(1, success).sendToTarget();
                    if (Logger.DEBUG)
                        Log.e(TAG, "重命名:" + success);
                }
            } catch (Exception e) {
                if (Logger.DEBUG)
                    Logger.error(TAG, e);
                // Reports success as it stood, which is true only if the exception came after
                // the output was complete.
                progressHandler.obtainMessage(1, success).sendToTarget();
            }
        } finally {

            // Cleanup order: close the descriptor, then release the extractor and muxer; each
            // helper logs and swallows its own failure so later steps still run.
            IoUtils.close(outputDescriptor);
            releaseExtractor(extractor);
            releaseMuxer(muxer);
            // A store entry that was not completed successfully, whether cancelled, failed or
            // thrown, is deleted so no partial video remains in the gallery.
            if (outputUri != null && !success) {
                try {
                    context.getContentResolver().delete(outputUri, null, null);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }
            tempFile.delete();
        }
    }


    /**
     * Does nothing for null, which happens when setup threw before the extractor was created; a
     * release failure is only logged.
     */
    private void releaseExtractor(MediaExtractor extractor) {
        if (extractor != null) {
            try {
                extractor.release();
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    }

    private void releaseMuxer(MediaMuxer muxer) {
        if (muxer != null) {
            try {
                muxer.release();
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    }


    /**
     * Reads rotation, duration, width and height as metadata strings, passing 0 as the parse
     * default for each. Any value left null by a missing key or an exception therefore goes to the
     * parser with that default. The retriever is released in every case.
     */
    private static VideoInfo readVideoInfo(MediaItem mediaItem) {
        String rotation = null, duration = null, width = null, height = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            MediaMetadataUtils.setRetrieverSource(mediaMetadataRetriever, mediaItem);
            rotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            try {
                if (mediaMetadataRetriever != null) {
                    mediaMetadataRetriever.release();
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setWidth(StringUtils.parseInt(width, 0));
        videoInfo.setHeight(StringUtils.parseInt(height, 0));
        videoInfo.setRotation(StringUtils.parseInt(rotation, 0));
        videoInfo.setDuration(StringUtils.parseInt(duration, 0));
        return videoInfo;
    }

    /**
     * Reflects the process-wide static flag, so it also reports cuts started by other instances.
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * Does not stop the work at once: the copy loops check the token before each sample, and the
     * handler then drops further callbacks.
     */
    public void cancel() {
        cancelSignal.cancel();
    }

    /**
     * Returns silently without calling the callback if any cut is already running. startMs and
     * endMs are in milliseconds, and filePath is the desired output path.
     */
    public void start(final Context context, MediaItem mediaItem, String filePath, long startMs, long endMs, CutCallback callback) {
        if (running)
            return;
        this.mediaItem = mediaItem;
        this.startMs = startMs;
        this.endMs = endMs;
        this.filePath = filePath;
        this.callback = callback;
        // The flag is set before the thread starts, so a second start call made right away is
        // already rejected.
        running = true;
        new Thread() {
            @Override
            public void run() {
                runCut(context);
            }
        }.start();
    }
}
