/*
 * Builds each tip as a TextView with a rounded GradientDrawable background and adds it to the
 * activity's content view. It then posts the tip's own removal after the builder's duration. show
 * moves the work to the main thread because views may only be changed there. showNow does the work
 * and returns the new view, or null for a finishing activity.
 */
package tip;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import util.MainHandler;

/**
 * Shows a tip over its activity's content for two seconds, from any thread; a finishing activity
 * gets none.
 */
public class TipShower {

    public static void show(final TipBuilder builder) {
        MainHandler.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showNow(builder);
            }
        });
    }

    static TextView showNow(TipBuilder builder) {
        if (builder.activity.isFinishing()) {
            return null;
        }
        final ViewGroup content = builder.activity.findViewById(android.R.id.content);
        final TextView tip = new TextView(builder.activity);
        tip.setText(builder.message);
        tip.setTextColor(builder.style.textColor);
        int padding = builder.style.padding;
        // Horizontal padding is three times the vertical: a padding of 8 gives 24 left and right
        // and 8 top and bottom.
        tip.setPadding(padding * 3, padding, padding * 3, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.style.backgroundColor);
        background.setCornerRadius(builder.style.cornerRadius);
        tip.setBackground(background);
        tip.setGravity(Gravity.CENTER);
        // FrameLayout params carry the gravity, which places the tip inside the content frame.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, builder.position.gravity);
        // Only bottom vertical gravity turns offsetY into a bottom margin, lifting the tip off the
        // edge; top, centre or no vertical gravity use it as a top margin.
        if ((builder.position.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            lp.bottomMargin = builder.position.offsetY;
        } else {
            lp.topMargin = builder.position.offsetY;
        }
        content.addView(tip, lp);
        // Posting on the tip runs the removal on the main thread once duration ms have passed.
        tip.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(tip);
            }
        }, builder.duration);
        return tip;
    }
}
