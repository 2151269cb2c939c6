package app.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.target.ViewTarget;

import com.bumptech.glide.request.transition.Transition;

/**
 * Shows the loaded drawable and ignores the placeholder and error drawables, so the view keeps its
 * current image while loading and on failure.
 */
public class DrawableViewTarget extends ViewTarget<ImageView, Drawable> {
    public DrawableViewTarget(ImageView view) {
        super(view);
    }

    @Override
    public void setResource(Drawable resource) {
        view.setImageDrawable(resource);
    }

    @Override
    protected void onLoadStarted(Drawable placeholder) {
    }

    @Override
    protected void onLoadFailed(Drawable errorDrawable) {
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        view.setImageDrawable(resource);
    }
}
