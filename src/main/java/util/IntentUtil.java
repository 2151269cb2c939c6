package util;

import android.content.Intent;

/**
 * Intent helpers.
 */
public class IntentUtil {

    /** A copy of intent (action, data, type, categories, extras and flags), or a new empty one. */
    public static Intent copyIntent(Intent intent) {
        return intent == null ? new Intent() : new Intent(intent);
    }
}
