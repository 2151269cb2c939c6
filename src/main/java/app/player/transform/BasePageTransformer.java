package app.player.transform;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer base: subclasses get each page with its position relative to the centre
 * (0 centred, -1 one page left, 1 one page right).
 */
public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        onTransform(page, position);
    }

    protected abstract void onTransform(View page, float position);
}
