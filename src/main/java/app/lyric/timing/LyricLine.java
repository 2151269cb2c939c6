/*
 * One lyric line with start and end times, joined to its neighbours through previous and next
 * links. getFirst and getLast follow the links to either end. toString prints the whole list from
 * its first line, whichever line it is called on.
 */
package app.lyric.timing;

public class LyricLine {

	private long startTime;

	private long endTime;

	private String text;

	private LyricLine previous, next;

	public LyricLine getLast() {
		LyricLine current = this;
		while (current.getNext() != null) {
			current = current.getNext();
		}
		return current;
	}

	public long getEndTime() {
		return endTime;
	}

	public LyricLine getFirst() {
		LyricLine current = this;
		while (current.getPrevious() != null) {
			current = current.getPrevious();
		}
		return current;
	}

	public LyricLine getNext() {
		return next;
	}

	public LyricLine getPrevious() {
		return previous;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getText() {
		return text;
	}

	public boolean isSingle() {
		return previous == null && next == null;
	}

	public boolean isFirst() {
		return previous == null;
	}

	public boolean isLast() {
		return next == null;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setNext(LyricLine next) {
		this.next = next;
	}

	public void setPrevious(LyricLine previous) {
		this.previous = previous;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setText(String text) {
		// Strips only one trailing newline, so "la\n\n" is stored as "la\n".
		if (text.endsWith("\n")) {
			text = text.substring(0, text.length() - 1);
		}
		this.text = text;
	}

	@Override
	public String toString() {
		LyricLine first = getFirst();
		StringBuilder builder = new StringBuilder();
		// A do-while fits here because getFirst always returns a line, at worst this one.
		do {
			builder.append(first.getStartTime()).append(" - ").append(first.getEndTime()).append(" - ").append(first.getText())
					.append("\n");
			first = first.getNext();
		} while (first != null);
		return builder.toString();
	}
}
