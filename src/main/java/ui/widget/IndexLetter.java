package ui.widget;

/**
 * One entry of a list's letter index: the letter shown and the raw position of the first item
 * filed under it.
 */
public class IndexLetter {

    public final String text;
    public int position;

    public IndexLetter(String text, int position) {
        this.text = text;
        this.position = position;
    }
}
