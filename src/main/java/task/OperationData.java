package task;

import android.net.Uri;

/**
 * The item that a file operation works on.
 */
public interface OperationData {

    /** The path of the item. */
    String getName();

    /** A content uri of the item for the given kind of access, or null when it has none. */
    Uri getUri(int option);
}
