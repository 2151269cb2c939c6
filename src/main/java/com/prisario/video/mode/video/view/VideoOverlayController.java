/*
 * Coordinates the video player's on-screen helpers: it takes gestures from the surface view and
 * seek-bar callbacks from VideoOverlayView, and turns them into seeks, volume, brightness and zoom
 * changes on AudioController and the activity. The constructor sets itself as the overlay view's
 * controller and as the surface view's touch listener, then creates one helper per panel or
 * indicator. A seek drag runs onGestureStart, then onGesture for each move, then onTouchEnd, and
 * those calls share lastSeekPosition and seeking. Preview frames are requested in seekTo under
 * loader id 11 and come back through onThumbnailReady.
 */
package com.prisario.video.mode.video.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import app.player.AudioController;

import app.thumbnail.ThumbnailLoader;

import overlay.BrightnessOverlay;
import app.video.overlay.FastForwardOverlay;
import app.video.overlay.FramePreviewOverlay;
import app.video.overlay.QueueOverlay;
import app.video.overlay.RewindOverlay;
import overlay.ScreenshotOverlay;
import overlay.SettingsOverlay;
import app.video.overlay.SleepOverlay;
import app.video.overlay.SpeedOverlay;
import app.video.overlay.SubtitleOverlay;
import app.video.overlay.VolumeOverlay;
import app.video.overlay.ZoomOverlay;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.SurfaceOverlayView;
import com.prisario.video.activity.VideoPlayActivity;

import util.DensityUtil;
import util.ScreenUtils;
import util.ToastUtils;

import videoutil.VideoDisplayUtil;
import settings.AppSettings;

import math.RangeUtil;

public class VideoOverlayController implements ThumbnailLoader.Callback, SurfaceOverlayView.OnSurfaceTouchListener {
   private VideoPlayActivity activity;
   private VideoOverlayView overlayView;
   /**
    * Set once a type 2 gesture has moved the seek target; onTouchEnd then brings the controller
    * back if it is visible.
    */
   private boolean seeking = false;
   private BrightnessOverlay brightnessOverlay;
   private FramePreviewOverlay framePreviewOverlay;
   private VolumeOverlay volumeOverlay;
   private SurfaceOverlayView surfaceOverlay;
   private ThumbnailLoader thumbnailLoader;
   private ScreenshotOverlay screenshotOverlay;
   private SpeedOverlay speedOverlay;
   private SleepOverlay sleepOverlay;
   private SettingsOverlay settingsOverlay;
   private VideoABView abView;
   private QueueOverlay queueOverlay;
   private SubtitleOverlay subtitleOverlay;
   /**
    * Horizontal movement from type 1 gestures, summed until it reaches 0.1 in either direction.
    */
   private float swipeDistance = 0.0f;
   /**
    * Seek target of the current gesture in ms, or -1 when nothing has been sought since
    * onGestureStart.
    */
   private int lastSeekPosition;
   private ZoomOverlay zoomOverlay;
   private RewindOverlay rewindOverlay;
   private FastForwardOverlay fastForwardOverlay;
   private boolean locked;

   public VideoOverlayController(VideoPlayActivity videoPlayActivity, VideoOverlayView videoOverlayView, VideoDisplayView videoDisplayView, VideoABView videoABView, SurfaceOverlayView surfaceOverlayView) {
      this.activity = videoPlayActivity;
      this.overlayView = videoOverlayView;
      this.overlayView.setController(this);
      this.overlayView.setDisplayView(videoDisplayView);
      this.abView = videoABView;
      this.thumbnailLoader = new ThumbnailLoader();
      this.thumbnailLoader.setCallback(this);
      this.brightnessOverlay = new BrightnessOverlay(this.activity);
      this.volumeOverlay = new VolumeOverlay(this.activity);
      this.framePreviewOverlay = new FramePreviewOverlay(this.activity);
      this.surfaceOverlay = surfaceOverlayView;
      this.surfaceOverlay.setOnSurfaceTouchListener(this);
      this.screenshotOverlay = new ScreenshotOverlay(this.activity);
      this.speedOverlay = new SpeedOverlay(this.activity);
      this.sleepOverlay = new SleepOverlay(this.activity);
      this.settingsOverlay = new SettingsOverlay(this.activity);
      this.queueOverlay = new QueueOverlay(this.activity);
      this.subtitleOverlay = new SubtitleOverlay(this.activity);
      this.zoomOverlay = new ZoomOverlay(this.activity);
      this.rewindOverlay = new RewindOverlay(this.activity);
      this.fastForwardOverlay = new FastForwardOverlay(this.activity);
      // Runs last because it calls into overlayView and surfaceOverlay, which must already be
      // assigned; false for showToast keeps the first unlock silent.
      setLocked(false, false);
   }

   /**
    * Hides the overlay immediately and steps the volume up or down one level.
    */
   public void stepVolume(boolean up) {
      // Cancel the queued auto-hide before hiding, so the delayed hide and its immersive switch do
      // not run later.
      if (overlayView.getVisibility() == View.VISIBLE) {
         overlayView.cancelAutoHide();
         overlayView.hideOverlay(false);
      }
      volumeOverlay.adjustVolume(up);
   }

   public void showOverlayWithMode() {
      // Hides the controller with animation; the settings panel opens only when the overlay mode
      // setting equals 2.
      overlayView.hideOverlay(true);
      if (AppSettings.getInstance().getOverlayMode() == 2) {
         settingsOverlay.show();
      }
   }

   @Override
   public void onThumbnailReady(int loaderId, MediaItem mediaItem, Bitmap thumbnail) {
      // 11 is the id seekTo passes to loadFrame, so only frames asked for by the seek preview
      // reach the preview panel.
      if (loaderId == 11) {
         framePreviewOverlay.updateFrame(thumbnail);
      }
   }

   public void openQueue() {
      // Same order as openSpeed and openSubtitle: hide without animation, drop the pending
      // auto-hide, go immersive, then show the panel.
      overlayView.hideOverlay(false);
      overlayView.cancelAutoHide();
      VideoDisplayUtil.setImmersive(activity, true);
      queueOverlay.show();
   }

   public void openSleep() {
      // Unlike the other open methods, this hides with animation and leaves the pending auto-hide
      // and the immersive state as they are.
      overlayView.hideOverlay(true);
      sleepOverlay.show();
   }

   public void openSpeed() {
      overlayView.hideOverlay(false);
      overlayView.cancelAutoHide();
      VideoDisplayUtil.setImmersive(activity, true);
      speedOverlay.show();
   }

   public void openSubtitle() {
      overlayView.hideOverlay(false);
      overlayView.cancelAutoHide();
      VideoDisplayUtil.setImmersive(activity, true);
      subtitleOverlay.show();
   }

   public void refreshProgress() {
      // The timing row is shown only when the play state is 1; see VideoOverlayView.updateTiming.
      overlayView.updateTiming(activity.getPlayState(), activity.getCurrentPosition());
   }

   public void showTiming() {
      overlayView.showRemainingTime();
   }

   public void setAbVisible(boolean visible) {
      abView.setVisibility(visible ? View.VISIBLE : View.GONE);
   }

   public void toggleOverlay() {
      overlayView.toggleController();
   }

   // SurfaceOverlayView.OnSurfaceTouchListener methods
   @Override
   public void onScale(float scaleDelta) {
      // The pinch factor is relative: clampScale multiplies it by the current scale before
      // limiting it.
      activity.setScale(clampScale(scaleDelta));
   }

   @Override
   public void onGestureStart() {
      // -1 marks that no seek target exists yet, so a gesture that never seeks makes onTouchEnd
      // skip the seek call.
      lastSeekPosition = -1;
      seeking = false;
      swipeDistance = 0.0f;
   }

   @Override
   public void onGesture(MotionEvent event, SurfaceOverlayView surfaceView, int eventType, float x, float y) {
      // Type 2 seeks. The first move seeds the target from the resume position, and x is taken as
      // a fraction of a 60 s window, or 120 s on tablets. With x 0.25 on a phone, 30000 ms becomes
      // 30000 + 0.25 * 60 * 1000 = 45000 ms, clamped to 0..duration. Only the target changes here;
      // the real seek waits for onTouchEnd. A null media item ends the call before anything is
      // set.
      if (eventType == 2) {
         MediaItem currentItem = overlayView.getMediaItem();
         if (currentItem == null) {
            return;
         }
         if (lastSeekPosition == -1) {
            lastSeekPosition = AudioController.getInstance().getResumePosition();
         }
         int maxSeek = ScreenUtils.isTablet(activity) ? 120 : 60;
         lastSeekPosition = RangeUtil.clamp((int) (lastSeekPosition + (x * ((float) maxSeek) * 1000.0f)), 0, currentItem.getDuration());
         overlayView.handleSeekEvent(event, y);
         seeking = true;
      } else if (eventType == 0) {
         // Type 0 passes each move straight to brightness.
         onBrightnessScroll(x);
      } else if (eventType == 1) {
         // Type 1 changes volume one step per 0.1 of summed travel: moves of 0.04, 0.04 and 0.03
         // add up to 0.11, give one step up, and the sum restarts at zero.
         swipeDistance += x;
         if (Math.abs(swipeDistance) >= 0.1f) {
            stepVolume(swipeDistance > 0.0f);
            swipeDistance = 0.0f;
         }
      }
   }

   @Override
   public void onTouchMove(float deltaX, float deltaY) {
      VideoDisplayUtil.moveDisplay(deltaX, deltaY);
   }

   @Override
   public void onSingleTap(SurfaceOverlayView surfaceView) {
      toggleOverlay();
   }

   @Override
   public void onSwipe(SurfaceOverlayView surfaceView, int direction) {
      // Direction 5 rewinds and direction 6 fast-forwards by 10 s, only when swipe seek is enabled
      // and the opposite indicator is not showing. From 4000 ms, rewind targets max(0, -6000) = 0.
      // If the indicator's rewind or fastForward returns false, the seek goes to 1 ms, or to
      // duration - 1 with true, instead.
      if (AppSettings.getInstance().isSwipeSeekEnabled() && direction == 5 && !fastForwardOverlay.isShowing()) {
         int newPosition = Math.max(0, AudioController.getInstance().getResumePosition() - 10000);
         if (rewindOverlay.rewind()) {
            AudioController.getInstance().seekTo(newPosition, false);
         } else {
            AudioController.getInstance().seekTo(1, false);
         }
      } else if (AppSettings.getInstance().isSwipeSeekEnabled() && direction == 6 && !rewindOverlay.isShowing()) {
         int newPosition = Math.min(AudioController.getInstance().getCurrentItem().getDuration(), AudioController.getInstance().getResumePosition() + 10000);
         if (fastForwardOverlay.fastForward()) {
            AudioController.getInstance().seekTo(newPosition, false);
         } else {
            AudioController.getInstance().seekTo(AudioController.getInstance().getCurrentItem().getDuration() - 1, true);
         }
      } else {
         // Every other case toggles playback, but only while neither seek indicator is showing, so
         // a direction 5 swipe while the fast-forward indicator shows does nothing.
         if (!fastForwardOverlay.isShowing() && !rewindOverlay.isShowing()) {
            if (AudioController.getInstance().isPlaying()) {
               AudioController.getInstance().pause();
               activity.onControllerHidden();
               return;
            }
            AudioController.getInstance().play();
         }
      }
   }

   @Override
   public void onVideoSizeChanged(int width, int height) {
      activity.applyVideoSize(width, height);
   }

   @Override
   public void onTouchEnd(MotionEvent event) {
      // Commit the target gathered by onGesture, then pass the release to the seek bar with a zero
      // delta.
      if (lastSeekPosition != -1) {
         AudioController.getInstance().seekTo(lastSeekPosition, false);
         overlayView.handleSeekEvent(event, 0.0f);
      }
      if (framePreviewOverlay != null) {
         framePreviewOverlay.hide();
      }
      if (brightnessOverlay != null) {
         brightnessOverlay.hide();
      }
      // showController(false) on an already visible overlay only restarts the auto-hide timer and
      // hides the display view.
      if (seeking && overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
         overlayView.showController(false);
      }
   }

   @Override
   public void onReset() {
      activity.resetDisplay();
   }

   @Override
   public void onScaleScroll(SurfaceOverlayView surfaceView, float x) {
      // Both calls clamp the raw factor against the activity's current scale into 0.25..8.0.
      activity.applyScale(clampScale(x));
      zoomOverlay.showScale(clampScale(x));
   }

   public void onTrackingChanged(int thumbX) {
      // Shift the thumb centre by 16 dp, converted to pixels, before moving the preview indicator.
      float position = thumbX + DensityUtil.dipToPx(activity, 16.0f);
      framePreviewOverlay.moveIndicator(position);
   }

   public void captureFrame(MediaItem mediaItem) {
      // A null item does nothing. Otherwise the overlay is hidden first, then the frame is read
      // from the TextureView at the computed video size; a zero width or height shows an error
      // toast and saves nothing.
      if (mediaItem != null) {
         VideoDisplayUtil.setImmersive(activity, true);
         overlayView.hideOverlay(true);
         float[] videoSize = VideoDisplayUtil.getVideoSize(activity, activity.getAspectRatio());
         if (videoSize[0] == 0.0f || videoSize[1] == 0.0f) {
            ToastUtils.show(activity, R.string.video_cut_error);
            return;
         }
         Bitmap bitmap = activity.getTextureView().getBitmap((int) videoSize[0], (int) videoSize[1]);
         // In night mode the saved bitmap is the result of applyNightMode rather than the raw
         // frame.
         if (activity.isNightMode()) {
            screenshotOverlay.save(VideoDisplayUtil.applyNightMode(bitmap));
            return;
         }
         screenshotOverlay.save(bitmap);
      }
   }

   public float clampScale(float scale) {
      // Scales the current zoom by the factor and limits the result to 0.25..8.0. A scale of 2.0
      // with factor 5 gives 10, returned as 8.0; 1.5 with 0.1 gives 0.15, returned as 0.25.
      return Math.min(Math.max(activity.getScale() * scale, 0.25f), 8.0f);
   }

   public boolean isLocked() {
      return locked;
   }

   /**
    * This registers the panel helpers and calls onShow on the subtitle helper. unregisterComponents
    * undoes the same list.
    */
   public void registerComponents() {
      queueOverlay.register();
      speedOverlay.register();
      sleepOverlay.register();
      settingsOverlay.register();
      screenshotOverlay.register();
      brightnessOverlay.register();
      framePreviewOverlay.register();
      volumeOverlay.register();
      subtitleOverlay.onShow();
   }

   /**
    * Same helpers in the same order as registerComponents, with onDetach on the subtitle helper
    * where registerComponents calls onShow.
    */
   public void unregisterComponents() {
      queueOverlay.unregister();
      speedOverlay.unregister();
      sleepOverlay.unregister();
      settingsOverlay.unregister();
      screenshotOverlay.unregister();
      brightnessOverlay.unregister();
      framePreviewOverlay.unregister();
      volumeOverlay.unregister();
      subtitleOverlay.onDetach();
   }

   /**
    * Closes at most one panel per back press, checking them in a fixed order; true means the press
    * was consumed, false leaves it to the caller. The brightness, volume, frame preview, zoom and
    * seek indicators are not checked.
    */
   public boolean handleBackPress() {
      if (queueOverlay.isShowing()) {
         queueOverlay.hide();
         return true;
      }
      if (speedOverlay.isShowing()) {
         speedOverlay.hide();
         return true;
      }
      if (sleepOverlay.isShowing()) {
         sleepOverlay.hide();
         return true;
      }
      if (settingsOverlay.isShowing()) {
         settingsOverlay.hide();
         return true;
      }
      if (screenshotOverlay.isShowing()) {
         screenshotOverlay.hide();
         return true;
      }
      if (subtitleOverlay.isShowing()) {
         subtitleOverlay.onHide();
         return true;
      }
      return false;
   }

   public void dispatchConfigurationChanged(Configuration configuration) {
      // The overlay view goes first, then the panel helpers; the zoom, rewind and fast-forward
      // helpers get no configuration change.
      overlayView.onConfigurationChanged(configuration);
      queueOverlay.onConfigurationChanged(configuration);
      speedOverlay.onConfigurationChanged(configuration);
      sleepOverlay.onConfigurationChanged(configuration);
      settingsOverlay.onConfigurationChanged(configuration);
      screenshotOverlay.onConfigurationChanged(configuration);
      brightnessOverlay.onConfigurationChanged(configuration);
      framePreviewOverlay.onConfigurationChanged(configuration);
      volumeOverlay.onConfigurationChanged(configuration);
      subtitleOverlay.onConfigurationChanged(configuration);
   }

   public void resetPreviewIndicators() {
      // Reached from the overlay view whenever a SelectedItem event arrives.
      if (framePreviewOverlay != null) {
         framePreviewOverlay.resetIndicators();
      }
   }

   public void onBrightnessScroll(float scrollDelta) {
      // Same hide-first pattern as stepVolume, applied before the brightness helper scrolls.
      if (overlayView.getVisibility() == View.VISIBLE) {
         overlayView.cancelAutoHide();
         overlayView.hideOverlay(false);
      }
      brightnessOverlay.scroll(scrollDelta);
   }

   public void adjustBrightness(Activity activity, float brightness) {
      // Uses the activity passed in, not the field.
      brightnessOverlay.applyBrightness(activity, brightness);
   }

   public void setLocked(boolean locked, boolean showToast) {
      // Only the toast depends on showToast; the flag, the two views and the subtitle drag setting
      // are updated on every call.
      if (showToast) {
         ToastUtils.show(activity, locked ? R.string.video_play_lock : R.string.video_play_unlock);
      }
      this.locked = locked;
      overlayView.setLocked(locked);
      surfaceOverlay.setLocked(locked);
      activity.setSubtitleDragDisabled(locked);
   }

   public void showMessage(String message) {
      zoomOverlay.showText(message);
   }

   public void setRatio(int ratio, boolean showMessage) {
      overlayView.setRatioMode(ratio, showMessage);
   }

   public void seekTo(MediaItem mediaItem, int position) {
      // The preview is shown on every call. The controller appears only if it was hidden, and it
      // leaves immersive mode only while unlocked.
      framePreviewOverlay.show();
      if (overlayView.getVisibility() != View.VISIBLE) {
         if (!isLocked()) {
            VideoDisplayUtil.setImmersive(activity, false);
         }
         overlayView.showController(true);
      }
      if (mediaItem != null) {
         // Clamp before both uses, so -500 becomes 0 and anything past the end becomes the
         // duration; loader id 11 routes the frame back to onThumbnailReady.
         position = RangeUtil.clamp(position, 0, mediaItem.getDuration());
         framePreviewOverlay.updateProgress(mediaItem, position);
         thumbnailLoader.loadFrame(11, mediaItem, position);
      }
   }

   public void setSeekActive(boolean active) {
      // true starts a seek bar drag; false, on release, also hides the volume and brightness
      // indicators.
      if (active) {
         framePreviewOverlay.show();
      } else {
         volumeOverlay.hide();
         framePreviewOverlay.hide();
         brightnessOverlay.hide();
      }
   }
}
