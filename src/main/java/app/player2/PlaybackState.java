/*
 * Holds the current track, its duration, a seek target and an awaiting-prepare flag behind one
 * private lock. setMusic replaces the track, clears the seek target to -1, marks preparation
 * pending and takes the duration from the track. Seek targets are only kept for tracks whose id is
 * not -1 and are capped at the track duration.
 */
package app.player2;

import com.prisario.music.entity.Music;

public class PlaybackState
{
	private Music music;
	private boolean awaitingPrepare;
	/**
	 * -1 means no seek pending.
	 */
	private int seekTarget = -1;
	private long duration;
	private final byte[] lock = new byte[0];
	
	
	public Music getMusic() 
	{
		synchronized (lock)
		{
			return music;
		}
	}

	public int getSeekTarget() 
	{
		synchronized (lock)
		{
			return seekTarget;
		}
	}
	
	public boolean isAwaitingPrepare() 
	{
		synchronized (lock)
		{
			return awaitingPrepare;
		}
	}
	
	public void clearSeekTarget()
	{
		// The unlocked check only skips a write when already clear.
		if (this.seekTarget != -1)
			synchronized (this.lock)
			{
				this.seekTarget = -1;
			}
	}
	
	public void setDuration(long duration)
	{
		synchronized (this.lock)
		{
			this.duration = duration;
		}
	}

	public void setMusic(Music music)
	{
		synchronized (this.lock)
		{
			this.music = music;
			this.seekTarget = -1;
			this.awaitingPrepare = true;
			// Taken from getDuration() with a minimum of 1. No music or 0 gives 1.
			this.duration = Math.max(1, music != null ? music.getDuration() : 0);
		}
	}

	public void setAwaitingPrepare(boolean awaitingPrepare)
	{
		synchronized (lock)
		{
			this.awaitingPrepare = awaitingPrepare;
		}
	}

	public void setSeekTarget(int position)
	{
		synchronized (lock)
		{
			// Example: position 300000 on a 240000 track stores 240000; with no music or id -1 the
			// call does nothing.
			if (music != null)
				if (music.getId() != -1)
					seekTarget = Math.min(position, music.getDuration());
		}
	}
}
