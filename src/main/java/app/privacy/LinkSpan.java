/*
 * Clickable text span that draws its text in one fixed color and forwards taps to a listener set
 * later. While no listener is set, taps do nothing; super.updateDrawState keeps the default link
 * styling before the color is replaced.
 */
package app.privacy;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpan extends ClickableSpan {
    private View.OnClickListener listener;
    private final int color;

    public LinkSpan(int color) {
        this.color = color;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (null != listener) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(color);
    }
}
