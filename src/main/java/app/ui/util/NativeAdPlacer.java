/*
 * Maps between positions in a data list and positions in a RecyclerView adapter that also shows
 * header rows, footer rows and native ad rows at fixed display slots. The slot array holds one
 * slot, 12, or none when built for a purchased app, and setEnabled(false) makes every mapping
 * ignore the slots. Header and footer counts start at 0 and enter each conversion, so changing
 * them shifts every result. Ad containers created here are kept so that releaseAds can destroy
 * them, and the nested holder themes the ad view when it is bound or replaced.
 */
package app.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.prisario.adv.NativeAdsContainer;

import ui.widget.IndexAdjuster;

import util.DensityUtil;
import util.DrawableUtil;
import util.ReceiverUtils;
import util.ViewUtils;

import theme.BindingCallback;
import theme.Theme;
import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class NativeAdPlacer implements IndexAdjuster {
    private final Context context;
    /**
     * Display slots counted after the headers, in ascending order; each loop below stops at the
     * first slot beyond its index, so the order matters.
     */
    private final int[] adPositions;
    private final List<NativeAdsContainer> adContainers;

    private int headerCount;
    private int footerCount;
    private boolean enabled = true;

    public NativeAdPlacer(Context context, boolean isAppPurchase) {
        this.context = context;
        this.adPositions = isAppPurchase ? new int[0] : new int[]{12};
        this.adContainers = new ArrayList<>();
    }

    /**
     * Example with headerCount 1: raw 11 becomes 12, while raw 12 becomes 14 because the ad takes
     * slot 12 and pushes the item to 13 before the header is added. Negative indexes are returned
     * unchanged, without the header offset.
     */
    @Override
    public int toDisplayIndex(int index) {
        if (index < 0)
            return index;
        // Skip past every ad slot at or before the index
        if (enabled)
            for (int position : adPositions) {
                if (index < position)
                    break;
                index++;
            }
        return index + headerCount;
    }

    /**
     * Inverse of toDisplayIndex. With headerCount 1, display 14 has one slot (12 + 1 = 13) at or
     * before it, so it becomes 13 and then 12. Display 13, the ad row itself, gives 11, so ad rows
     * must be excluded with isAdPosition before mapping.
     */
    @Override
    public int toRawIndex(int displayIndex) {
        if (enabled) {
            int adCount = 0;
            for (int position : adPositions) {
                if (displayIndex < position + headerCount)
                    break;
                adCount++;
            }
            displayIndex -= adCount;
        }
        return displayIndex - headerCount;
    }

    /**
     * Takes an item count, not an index, and returns the adapter row count; comparing against
     * adPositions[i] - i accounts for ads already placed earlier. Example with 12 items, one
     * header and one footer: 12 reaches slot 12, giving 13, and adding 2 gives 15. With 11 items
     * the result is 13. A count of 0 returns 0, with no headers or footers added.
     */
    public int toAdapterPositionWithFooter(int position) {
        if (position == 0)
            return 0;
        if (enabled) {
            int shifted = position;
            for (int i = 0; i < adPositions.length; i++) {
                if (position < adPositions[i] - i)
                    break;
                shifted++;
            }
            position = shifted;
        }
        return position + headerCount + footerCount;
    }

    /**
     * The container starts loading at once with auto control off, and it is kept in the list so
     * that releaseAds can destroy it.
     */
    public NativeAdsContainer createAdContainer(int layoutId) {
        NativeAdsContainer adsContainer = new NativeAdsContainer(context);
        adsContainer.setGroupName("ADMOB_NATIVE_BANNER");
        adsContainer.setAutoControl(false);
        adsContainer.setInflateLayoutId(layoutId);
        adsContainer.loadAd();
        adContainers.add(adsContainer);
        return adsContainer;
    }

    /**
     * Example: 12 items, one header and one footer give 15 rows, so only position 14 is in the
     * footer. The result is always false when there is no footer.
     */
    public boolean isInFooter(int adapterPosition, int rawItemCount) {
        return footerCount > 0 && adapterPosition >= toAdapterPositionWithFooter(rawItemCount) - footerCount;
    }

    public boolean isHeader(int adapterPosition) {
        return adapterPosition < headerCount;
    }

    /**
     * Compares each slot against the position with the headers removed: with headerCount 1,
     * adapter position 13 is the ad. The loop returns false as soon as a slot lies beyond the
     * index.
     */
    public boolean isAdPosition(int adapterPosition) {
        if (adapterPosition < headerCount)
            return false;
        if (enabled) {
            int displayIndex = adapterPosition - headerCount;
            for (int adPosition : adPositions) {
                if (displayIndex < adPosition)
                    return false;
                else if (displayIndex == adPosition)
                    return true;
            }
        }
        return false;
    }

    public void releaseAds() {
        for (NativeAdsContainer nativeAdsContainer : adContainers) {
            nativeAdsContainer.destroy();
        }
    }

    public void setFooterCount(int footerCount) {
        this.footerCount = footerCount;
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * itemView must be a NativeAdsContainer, because the constructor casts it in order to listen
     * for ad view changes.
     */
    public static class NativeAdHolder extends RecyclerView.ViewHolder
            implements BindingCallback, NativeAdsContainer.OnNativeViewChangedListener {
        private Theme theme;

        public NativeAdHolder(View itemView) {
            super(itemView);
            theme = ThemeManager.getInstance().getTheme();
            ((NativeAdsContainer) itemView).setOnNativeViewChangedListener(this);
        }

        /**
         * Handles only the "nativeAdButton" target, giving it a rounded background built from the
         * install-green color with a 2 dp corner radius, and returns true; any other target
         * returns false.
         */
        @Override
        public boolean applyTheme(Theme theme, Object target, View view) {
            if ("nativeAdButton".equals(target)) {
                int radius = DensityUtil.dipToPx(view.getContext(), 2.0f);
                Drawable backgroundDrawable = DrawableUtil.createRoundedDrawable(ReceiverUtils.getColor(view.getContext(), R.color.appwall_color_install_green), 452984831, radius);
                ViewUtils.setBackground(view, backgroundDrawable);
                return true;
            }
            return false;
        }

        /**
         * When the container swaps in a new ad view, the stored theme is applied to it so that it
         * matches rows already bound.
         */
        @Override
        public void onNativeViewChanged(NativeAdView ad) {
            if (ad != null) {
                ThemeManager.getInstance().applyTheme(ad, theme, this);
            }
        }

        /**
         * A non-null theme is stored for later ad view changes; a null one leaves the previously
         * stored theme in place.
         */
        public void bindAd(Theme theme) {
            if (theme != null) {
                this.theme = theme;
            }
            ThemeManager.getInstance().applyTheme(itemView, theme, this);
        }
    }
}
