/*
 * Shrinks pages as they move off-center, to no less than 85% size, and shifts each one sideways by
 * hMargin minus half of vMargin, with the sign set by the side it is on.
 */
package app.player.transform;

import android.view.View;

public class ZoomPageTransformer extends BasePageTransformer {
    @Override
    protected void onTransform(View page, float position) {
        // Pages more than one page-width off-center keep whatever transform they already had.
        if (position < -1 || position > 1) {
            return;
        }

        float height = page.getHeight();
        float width = page.getWidth();

        // Example: position 0.1 gives scale 0.9; a 600x1000 page then has vMargin 50 and hMargin
        // 30, so a right-hand page moves by -30 + 25 = -5.
        float scale = Math.max(0.85f, 1 - Math.abs(position));
        float vMargin = height * (1 - scale) / 2;
        float hMargin = width * (1 - scale) / 2;

        page.setPivotY(0.5f * page.getHeight());
        page.setPivotX(0.5f * page.getWidth());

        if (position < 0) {
            page.setTranslationX(hMargin - vMargin / 2);
        } else {
            page.setTranslationX(-hMargin + vMargin / 2);
        }

        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1);
    }
}
