package util;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Text of a Glide load failure, with its root causes.
 */
public class GlideErrorFormatter {

    public static String format(GlideException e) {
        if (e == null) return "unknown error";
        StringBuilder text = new StringBuilder(String.valueOf(e.getMessage()));
        for (Throwable cause : e.getRootCauses()) {
            text.append("; cause: ").append(cause);
        }
        return text.toString();
    }
}
