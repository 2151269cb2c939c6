/*
 * Callback for index and progress changes, title text updates, and dismissal.
 */
package app.listener;

public interface PlaybackListener {
  void onIndexChanged(int index);

  void onProgressChanged(int progress);

  void onTitleChanged(String s);

  void onDismiss();
}
