/*
 * Receives track events from MediaPlayerWrapper: state codes, preparation with duration in
 * milliseconds, and seek completion.
 */
package app.player2;

import com.prisario.music.entity.Music;

public abstract interface PlayerListener
{
  public abstract void onStateChanged(Music paramMusic, int what);

  public abstract void onPrepared(Music paramMusic, int duration);

  public abstract void onSeekComplete(Music paramMusic);
}
