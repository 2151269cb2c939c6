/*
 * Glide target that puts a loaded Drawable straight into the ImageView with setImageDrawable and
 * ignores the transition. The load-start and failure callbacks are empty, so neither the
 * placeholder nor the error drawable is set through them.
 */
package app.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

import com.bumptech.glide.request.transition.Transition;

public class DrawableViewTarget extends ImageViewTarget<Drawable> {
    public DrawableViewTarget(ImageView view) {
        super(view);
    }

    @Override
    public void setResource(Drawable resource) {
        view.setImageDrawable(resource);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        view.setImageDrawable(resource);
    }
}
