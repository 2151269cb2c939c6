/*
 * Shows either a RecyclerView or an empty-state view that is inflated lazily from a ViewStub, and
 * can show a loading spinner found in the recycler's parent. The setters only store the image,
 * text, button and extra-text settings until the first showEmptyView call inflates the stub and
 * applies them. After that, setText2, setImageResource2 and setModel also update the live view;
 * the button and extra-text settings are read only during that first inflation. The empty layout
 * stays invisible until the size listener centers it. Visibility swaps are posted to the recycler,
 * so they run in the order setEmpty was called.
 */
package app.ui2;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.lb.library.configuration.ConfigurationLinearLayout;

import app.ui.util.DrawableUtils;
import com.lb.library.configuration.ConfigurationLinearLayout.OnViewSizeChangeListener;
import theme.Theme;
import app.theme.ThemeManager;
import util.DensityUtil;
import util.DrawableUtil;
import util.Logger;
import util.ViewUtils;

/**
 * Registers itself as the size listener of the empty layout, so centering can run once the layout
 * has real dimensions.
 */
public class RecyclerEmptyModel implements OnViewSizeChangeListener {
    private final RecyclerView recyclerView;
    private final ViewStub viewStub;
    private Theme theme;
    private View emptyView;
    private ConfigurationLinearLayout emptyLayout;
    private ProgressBar progressBar;
    /**
     * Added to the 80dp padding when the space left for centering is computed; its default is 0.
     */
    private int verticalOffset;
    private boolean showButton;
    private boolean showExtraText;
    /**
     * Zero means no image: showEmptyView skips it, and setImageResource2 clears the drawable.
     */
    private int imageResource;
    private String text;
    private String buttonText;
    private View.OnClickListener clickListener;
    /**
     * When the recycler has no parent, or the parent has no loading_progress_bar, progressBar
     * stays null and setLoading does nothing.
     */
    public RecyclerEmptyModel(RecyclerView recyclerView, ViewStub viewStub) {
        this.recyclerView = recyclerView;
        this.viewStub = viewStub;
        View parent = (View) recyclerView.getParent();
        if (parent != null) {
            progressBar = parent.findViewById(R.id.loading_progress_bar);
            if (progressBar != null) {
                Drawable drawable = progressBar.getIndeterminateDrawable();
                if (drawable != null) {
                    // The indeterminate drawable is tinted white with SRC_ATOP, so the spinner
                    // shows as a white shape whatever its own colors are.
                    DrawableUtils.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
                    DrawableUtils.setTintList(drawable, ColorStateList.valueOf(Color.WHITE));
                }
            }
        }
    }

    /**
     * Callback given to ThemeManager.applyTheme. It returns true when it styled the view because
     * of its tag, and false for every other tag. The button gets the theme's text color for its
     * text and compound drawables, plus a border drawable with a 100dp corner radius and a 1dp
     * stroke. The fill color of that drawable, and the image tint, are fixed values picked by
     * theme.isDark().
     */
    private static boolean applyStyle(Theme theme, Object tag, View view) {
        if ("emptyButton".equals(tag)) {
            TextView textView = (TextView) view;
            textView.setTextColor(theme.getTextColor());
            TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(theme.getTextColor()));
            ViewUtils.setBackground(view, DrawableUtil.createBorderDrawable(DensityUtil.dpToPx(view.getContext(), 100f), DensityUtil.dpToPx(view.getContext(), 1f), theme.isDark() ? 0x1A000000 : 0x33FFFFFF, theme.getBorderColor()));
            return true;
        }
        if ("empty_image".equals(tag)) {
            ImageViewCompat.setImageTintList(((ImageView) view), ColorStateList.valueOf(theme.isDark() ? 0x33000000 : 0x80FFFFFF));
            return true;
        }
        return false;
    }

    /**
     * Puts the layout in the middle of the space left after the padding and offset. Example:
     * parent 1000px, layout 300px, 80dp = 160px and offset 0 give spaceHeight 160 and topMargin
     * (1000 - 160 - 300) / 2 = 270. A layout taller than the space gets 0. Making it visible at
     * the end ends the INVISIBLE state set in showEmptyView.
     */
    private void centerEmptyLayout() {
        if (emptyLayout == null || emptyLayout.getParent() == null) {
            return;
        }
        int parentHeight = ((View) emptyLayout.getParent()).getHeight();
        int emptyLayoutHeight = emptyLayout.getHeight();
        int padding = DensityUtil.dpToPx(emptyLayout.getContext(), 80);
        int spaceHeight = padding + verticalOffset;
        int topMargin = Math.max(0, (parentHeight - spaceHeight - emptyLayoutHeight) / 2);
        // A parent that has not been laid out yet has height 0, and a margin computed from it
        // would be wrong, so the layout stays hidden until a later size change.
        if (parentHeight <= 0 || spaceHeight <= 0) {
            return;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) emptyLayout.getLayoutParams();
        marginLayoutParams.topMargin = topMargin;
        // A FrameLayout parent would otherwise place the child by its own gravity; TOP makes the
        // top margin count from the parent's top edge.
        if (marginLayoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) marginLayoutParams).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }
        emptyLayout.setLayoutParams(marginLayoutParams);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Zero sizes are ignored. Centering is posted so the layout params change after the current
     * layout pass rather than during it.
     */
    @Override
    public void onViewSizeChanged(View view, int w, int h) {
        if (Logger.enabled) {
            Log.i("RecyclerEmptyModel", "onViewSizeChanged width:" + w + " height:" + h);
        }
        if (w > 0 && h > 0) {
            view.post(() -> centerEmptyLayout());
        }
    }

    /**
     * Does nothing while the empty view has never been inflated.
     */
    public void showRecyclerView() {
        if (emptyView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Before inflation the theme is only stored; showEmptyView applies it, or falls back to
     * ThemeManager's current theme when none was set.
     */
    public void setModel(Theme theme) {
        this.theme = theme;
        if (emptyView != null) {
            ThemeManager.getInstance().applyTheme(emptyView, theme, (appliedTheme, tag, view) -> applyStyle(appliedTheme, tag, view));
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    /**
     * Before inflation the id is only stored, and showEmptyView applies it later.
     */
    public void setImageResource2(int resid) {
        imageResource = resid;
        if (emptyView != null) {
            ImageView imageView = emptyView.findViewById(R.id.empty_image);
            if (imageResource != 0) {
                imageView.setImageResource(imageResource);
            } else {
                imageView.setImageDrawable(null);
            }
        }
    }

    /**
     * Before inflation the text is only stored; showEmptyView sets it only when it is non-null.
     */
    public void setText2(String text) {
        this.text = text;
        if (emptyView != null) {
            TextView textView = emptyView.findViewById(R.id.empty_text);
            textView.setText(this.text);
        }

    }

    public void setEmpty(boolean empty) {
        if (empty) {
            showEmptyView();
        } else {
            showRecyclerView();
        }
    }

    /**
     * Posted with a delay so that loads which finish quickly never show the spinner.
     */
    private final Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The pending show is removed first, so repeated calls never stack up delayed shows. True
     * shows the spinner after 1000 ms. False hides it and drops the reference, so every later call
     * returns without effect.
     */
    public void setLoading(boolean loading) {
        if (progressBar != null) {
            progressBar.removeCallbacks(showProgressRunnable);
            if (loading) {
                progressBar.postDelayed(showProgressRunnable, 1000);
            } else {
                progressBar.setVisibility(View.GONE);
                progressBar = null;
            }
        }
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
    }

    public void setShowExtraText(boolean showExtraText) {
        this.showExtraText = showExtraText;
    }

    /**
     * Inflation happens only on the first call, guarded by the null check, because a ViewStub can
     * be inflated only once. Each later call only posts the visibility swap.
     */
    public void showEmptyView() {
        if (emptyView == null) {
            emptyView = viewStub.inflate();
            emptyLayout = emptyView.findViewById(R.id.empty_linear_layout);
            // INVISIBLE, rather than GONE, keeps the layout measured, so the size listener fires
            // and centerEmptyLayout can place it before it is shown.
            emptyLayout.setVisibility(View.INVISIBLE);
            emptyLayout.setOnViewSizeChangeListener(this);
            TextView emptyButton = emptyView.findViewById(R.id.empty_button);
            if (showButton) {
                // A null buttonText keeps the text from the layout.
                if (buttonText != null) {
                    emptyButton.setText(buttonText);
                }
                emptyButton.setVisibility(View.VISIBLE);
                if (clickListener != null) {
                    emptyButton.setOnClickListener(clickListener);
                }
            } else {
                emptyButton.setVisibility(View.GONE);
            }

            View emptyTextExtra = emptyView.findViewById(R.id.empty_text_extra);
            emptyTextExtra.setVisibility(showExtraText ? View.VISIBLE : View.GONE);
            if (text != null) {
                TextView textView = emptyView.findViewById(R.id.empty_text);
                textView.setText(text);
            }
            if (imageResource != 0) {
                ImageView imageView = emptyView.findViewById(R.id.empty_image);
                imageView.setImageResource(imageResource);
            }
            setModel(theme == null ? ThemeManager.getInstance().getTheme() : theme);
        }
        // Posted, like showRecyclerView, so that the final state comes from whichever of the two
        // was called last.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }
}
