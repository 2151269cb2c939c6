package app.rotate;

import com.prisario.music.view.rotate.RotateView;

/**
 * Called only for touch moves that change progress; setProgress does not notify.
 */
public interface OnRotateChangedListener {
  /**
   * Notification that the rotate progress has changed.
   *
   * @param rotateView The RotateView whose progress has changed
   * @param progress   The current progress level, in the range 0..100.
   */
  void onRotateChanged(RotateView rotateView, int progress);
}
