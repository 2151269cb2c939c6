/*
 * Keeps a cursor line in a linked lyric list and answers position queries by walking from that
 * cursor toward the position. The cursor moves as it walks, so each call starts where the previous
 * one stopped.
 */
package app.lyric.timing;

/**
 * 歌词时间戳
 */
public class LyricTimeline {

	private final String name;
	private LyricLine current;

	public LyricTimeline(String name, LyricLine current) {
		this.name = name;
		this.current = current;
	}

	/**
	 * Milliseconds until the next line boundary, capped at 20, or -1 if there is none.
	 */
	public long timeUntilNext(final long currentPositionMS) {
		if (current == null) {
			return -1;
		}

		long nextTime = -1;
		if (currentPositionMS < current.getStartTime()) {
			while (true) {
				nextTime = current.getStartTime();
				if (current.isFirst()) {
					break;
				}
				current = current.getPrevious();
				if (currentPositionMS > current.getEndTime()) {
					break;
				} else if (currentPositionMS > current.getStartTime()) {
					nextTime = current.getEndTime();
					break;
				}
			}
		} else if (currentPositionMS > current.getEndTime()) {
			while (!current.isLast()) {
				current = current.getNext();
				if (currentPositionMS < current.getStartTime()) {
					nextTime = current.getStartTime();
					break;
				} else if (currentPositionMS < current.getEndTime()) {
					nextTime = current.getEndTime();
					break;
				}
			}
		} else {
			nextTime = current.getEndTime();
		}
		// A position past the last line leaves nextTime at -1, which fails this test.
		if (nextTime >= currentPositionMS) {
			return Math.min(20, nextTime - currentPositionMS);
		}
		return -1;
	}

	/**
	 * Returns the line that contains the position, or null in a gap or past either end. Walking
	 * forward treats a line's end as exclusive; the cursor line and lines reached backward include
	 * their end.
	 */
	public LyricLine findLineAt(final long currentPositionMS) {
		if (current == null) {
			return null;
		}

		if (currentPositionMS < current.getStartTime()) {
			while (true) {
				if (current.isFirst()) {
					break;
				}
				current = current.getPrevious();
				if (currentPositionMS > current.getEndTime()) {
					break;
				} else if (currentPositionMS >= current.getStartTime()) {
					return current;
				}
			}
		} else if (currentPositionMS <= current.getEndTime()) {
			return current;
		} else {
			while (!current.isLast()) {
				current = current.getNext();
				if (currentPositionMS < current.getStartTime()) {
					break;
				} else if (currentPositionMS < current.getEndTime()) {
					return current;
				}
			}
		}
		return null;
	}

	public String getName() {
		return name;
	}
}
