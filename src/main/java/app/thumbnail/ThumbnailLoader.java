/*
 * Decodes video thumbnails on a SerialExecutor and hands them to a Callback on the main thread. A
 * request is either a single frame at a given second (loadFrame) or a strip of evenly spaced
 * frames that fills a view (loadWhenLaidOut). Both kinds share one VideoFrameParser, which keeps a
 * retriever open for the last path it was given. release sets a flag that makes new and queued
 * tasks do nothing, then queues a ClearTask so the parser is freed on the executor rather than on
 * the caller's thread.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import app.player.AudioController;

import com.prisario.mediaplayer.entity.MediaItem;

import executor.SerialExecutor;

import util.Logger;

public class ThumbnailLoader {

    /**
     * Only read on the main thread, inside deliverFrame.
     */
    private Callback callback;
    private boolean released;
    private final SerialExecutor executor = new SerialExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final VideoFrameParser frameParser = new VideoFrameParser();

    /**
     * Off the main thread, the method reposts itself to the main handler. The released and
     * callback checks therefore run at delivery time, so a frame decoded before release but
     * delivered after it is dropped.
     */
    private void deliverFrame(final int priority, final MediaItem item, final Bitmap bitmap) {
        if (AudioController.getInstance().isMainThread()) {
            if (!released && callback != null) callback.onThumbnailReady(priority, item, bitmap);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliverFrame(priority, item, bitmap);
                }
            });
        }
    }

    // VIEW是否已经布局
    public void loadWhenLaidOut(final View view, final MediaItem item) {
        // A nonzero width is taken to mean the view is laid out, and its current width and height
        // become the strip size.
        if (view.getWidth() != 0) {
            if (!released) executor.execute(new DecodeTask(item, view.getWidth(), view.getHeight()));
        } else {
            // The tag marks that one deferred retry has already been posted, so repeated calls
            // before layout do not pile up runnables. Once the tag is "ready", a call that still
            // sees zero width posts nothing and the load is dropped.
            if (!"ready".equals(view.getTag(R.id.selected_view))) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setTag(R.id.selected_view, "ready");
                        loadWhenLaidOut(view, item);
                    }
                });
            }
        }
    }

    /**
     * The priority is used both for executor ordering and as the value echoed back in
     * onThumbnailReady.
     */
    public void loadFrame(int priority, MediaItem item, int second) {
        if (!released) executor.execute(new FrameTask(priority, item, second));
    }

    public void release() {
        // The flag is set before queuing, so tasks that have not run yet return early in afterRun.
        released = true;
        executor.execute(new ClearTask(1));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onThumbnailReady(int priority, MediaItem item, Bitmap bitmap);
    }

    private class ClearTask extends SerialExecutor.PriorityTask {

        public ClearTask(int priority) {
            super(priority);
        }

        @Override
        protected void afterRun() {
            frameParser.release();
        }
    }

    private class FrameTask extends SerialExecutor.PriorityTask {
        private MediaItem item;
        private int seconds;

        public FrameTask(int priority, MediaItem item, int seconds) {
            super(priority);
            this.item = item;
            this.seconds = seconds;
        }

        @Override
        protected void afterRun() {
            // Checked again on the executor thread, because release may have been called after
            // this task was queued.
            if (released) return;
            Bitmap bitmap = frameParser.frameAt(item, seconds);
            // A null bitmap from a failed decode is still delivered, so the callback learns that
            // the request finished.
            deliverFrame(getPriority(), item, bitmap);
        }
    }


    // 生成铺满视图宽度的等间隔缩略图条
    private class DecodeTask extends SerialExecutor.PriorityTask {

        private MediaItem item;
        private int width;
        private int height;

        public DecodeTask(MediaItem item, int width, int height) {
            // Every strip request uses the fixed priority 9.
            super(9);
            this.item = item;
            this.width = width;
            this.height = height;
        }

        @Override
        protected void afterRun() {
            if (released) return;
            int frameWidth;
            int frameHeight;
            int duration;
            int rotate;
            // The array holds width, height, duration and rotation in that order. Each entry is 0
            // when the metadata is missing.
            int[] info = frameParser.extractInfo(item);
            frameWidth = info[0];
            frameHeight = info[1];
            duration = info[2];
            rotate = info[3];
            // A rotation of 90 or 270 gives an odd quotient, so width and height are swapped. A
            // rotation of 0 or 180 keeps them.
            if (rotate / 90 % 2 != 0) { // 宽高颠倒
                int tem = frameWidth;
                frameWidth = frameHeight;
                frameHeight = tem;
            }
            // 如果视频封面有问题，直接返回
            if (frameWidth == 0 || frameHeight == 0 || width == 0 || height == 0 || duration == 0) {
                deliverFrame(getPriority(), item, null);
                return;
            }
            // 缩放比例
            float scale = (float) height / frameHeight;
            // 缩放后的宽度和高度
            int scaleWidth = (int) (frameWidth * scale);
            int scaleHeight = height;
            // 缩略图的数量
            int count = width / scaleWidth;
            int offsetX = (width - count * scaleWidth) / 2;
            Bitmap bitmap;
            try {
                // RGB_565 stores 2 bytes per pixel, half of ARGB_8888. An out-of-memory failure is
                // caught and reported as a null result.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e) {
                Logger.error("VideoBitmapLoader", e);
                deliverFrame(getPriority(), item, null);
                return;
            }
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            final Rect src = new Rect();
            final Rect dst = new Rect();

            for (int i = 0; i < count; i++) {
                // 取一帧缩放后的图
                Bitmap decodeBitmap = frameParser.scaledFrameAt(item, (int) (duration * ((i + 1) / (float) count)), scaleWidth, scaleHeight);
                // A frame that fails to decode leaves its slot unpainted instead of aborting the
                // strip.
                if (decodeBitmap == null) continue;

                // 将图绘制到canvas
                src.set(0, 0, decodeBitmap.getWidth(), decodeBitmap.getHeight());
                dst.set(0, 0, scaleWidth, scaleHeight);
                dst.offsetTo(i * scaleWidth + offsetX, 0);
                canvas.drawBitmap(decodeBitmap, src, dst, paint);
                // Each frame is recycled right after it is drawn, so at most one decoded frame is
                // held alongside the strip.
                decodeBitmap.recycle();
            }
            deliverFrame(getPriority(), item, bitmap);
        }
    }
}
