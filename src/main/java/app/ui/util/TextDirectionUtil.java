/*
 * For each TextView given, when ReceiverUtils.isRtl reports right-to-left for its context, sets
 * start alignment, RTL text direction and start/vertical-centre gravity. Otherwise it leaves the
 * view untouched.
 */
package app.ui.util;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import util.ReceiverUtils;

/**
 * Text direction helpers.
 */
public class TextDirectionUtil {

    public static void applyRtlLayout(TextView... views) {
        for (TextView view : views) {
            if (ReceiverUtils.isRtl(view.getContext())) {
                view.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                view.setTextDirection(View.TEXT_DIRECTION_RTL);
                view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
        }
    }
}
