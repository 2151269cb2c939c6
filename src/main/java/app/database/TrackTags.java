/*
 * Plain holder pairing a tag name with an array of values; the setter keeps the given array
 * reference without copying.
 */
package app.database;

public class TrackTags {
    private String name;
    private String[] values;

    public TrackTags() {
    }

    public String[] getValues() {
        return values;
    }

    public String getName() {
        return name;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public void setName(String name) {
        this.name = name;
    }
}
