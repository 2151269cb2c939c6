/*
 * Shows a four-page walkthrough of widget tips, pairing each page image with a caption under a
 * ViewPager, with left and right arrows and a row of indicator dots. The tipItems list drives all
 * of it: the adapter's pages, the number of dots, the caption chosen in onPageSelected and the
 * limit for the right arrow. onPageSelected keeps the dots, the caption and the arrows' enabled
 * states in step with the current page, both for the first page at creation and for later swipes
 * or arrow taps. The root layout's ratio switches between portrait and landscape values and is
 * applied again on configuration change.
 */
package dialog2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.view.square.SquareFactory;
import com.prisario.music.view.square.SquareFrameLayout;

import dialog.ThemedBaseDialog;

import dialog.DialogManager;

import theme.Theme;
import app.theme.ThemeManager;

import app.ui.util.ColorUtils;
import util.DensityUtil;
import util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class WidgetTipsDialog extends ThemedBaseDialog implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private TextView tipsText;
    private ViewPager tipsPager;
    private ImageView leftButton;
    private ImageView rightButton;
    private LinearLayout indicatorLayout;
    private List<TipItem> tipItems;

    private SquareFrameLayout squareLayout;

    /**
     * Pairs a caption string resource with the image resource shown on the same page.
     */
    private class TipItem {
        private int textRes;
        private int imageRes;

        public TipItem(int textRes, int imageRes) {
            this.textRes = textRes;
            this.imageRes = imageRes;
        }
    }

    private class TipPagerAdapter extends PagerAdapter {
        private final List<TipItem> tips = new ArrayList<>();

        /**
         * Copies into the adapter's own list, so later edits to the caller's list are not seen
         * until setTips is called again.
         */
        public void setTips(List<TipItem> tips) {
            this.tips.clear();
            this.tips.addAll(tips);
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so comparing identity is
            // enough here.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TipItem tipItem = this.tips.get(position);
            // The item layout's root must be an ImageView for the cast below; it is inflated
            // unattached and then added to the container by hand, as PagerAdapter requires.
            View view = getLayoutInflater().inflate(R.layout.dialog_widget_item, container, false);
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(tipItem.imageRes);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return this.tips.size();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_widget, container, false);
        // squareLayout must be assigned before applySquareRatio runs, because that method does
        // nothing while the field is null.
        squareLayout = (SquareFrameLayout) view;
        applySquareRatio(context.getResources().getConfiguration());

        tipsText = (TextView) view.findViewById(R.id.tips);
        leftButton = (ImageView) view.findViewById(R.id.dialog_widget_left);
        leftButton.setOnClickListener(this);
        rightButton = (ImageView) view.findViewById(R.id.dialog_widget_right);
        rightButton.setOnClickListener(this);

        tipsPager = (ViewPager) view.findViewById(R.id.dialog_widget_pager);
        tipsPager.addOnPageChangeListener(this);
        TipPagerAdapter adapter = new TipPagerAdapter();
        tipsPager.setAdapter(adapter);
        tipItems = new ArrayList<>();
        tipItems.add(new TipItem(R.string.dlg_add_widget_tips_1, R.drawable.widget_tips_01));
        tipItems.add(new TipItem(R.string.dlg_add_widget_tips_2, R.drawable.widget_tips_02));
        tipItems.add(new TipItem(R.string.dlg_add_widget_tips_3, R.drawable.widget_tips_03));
        tipItems.add(new TipItem(R.string.dlg_add_widget_tips_4, R.drawable.widget_tips_04));
        adapter.setTips(tipItems);

        indicatorLayout = (LinearLayout) view.findViewById(R.id.dialog_widget_indicator);
        int dotSize = DensityUtil.dp(context, 6f);
        int dotGap = DensityUtil.dp(context, 10f);
        // One dot per tip, each 6 dp square, with a 10 dp left margin on every dot but the first;
        // for four tips the row spans 4 × 6 + 3 × 10 = 54 dp.
        for (int i = 0; i < tipItems.size(); i++) {
            AppCompatImageView imageView = new AppCompatImageView(context);
            imageView.setImageResource(R.drawable.shape_indicator_circle);
            ImageViewCompat.setImageTintList(imageView, ColorUtils.createTintListWithAlpha(
                    ThemeManager.getInstance().getTheme().getPrimaryColor(), ThemeManager.getInstance().getTheme().getBackgroundColor()));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            if (i > 0) {
                layoutParams.leftMargin = dotGap;
            }
            indicatorLayout.addView(imageView, layoutParams);
        }
        // Syncs the dots, caption and arrows for page 0; this must come after tipItems,
        // indicatorLayout and tipsText are set, since onPageSelected reads all of them.
        onPageSelected(0);
        return view;
    }

    private void applySquareRatio(Configuration configuration) {
        if (squareLayout != null) {
            SquareFactory.Square ratio = SquareFactory.create(0, ScreenUtils.isPortrait(configuration) ? 0.5625f : 1.56f);
            squareLayout.setSquare(ratio);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the ratio again so the layout follows a rotation without being rebuilt.
        applySquareRatio(newConfig);
    }

    @Override
    public void onDestroyView() {
        DialogManager.dismissDialogs(context);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int position;
        switch (v.getId()) {
            case R.id.dialog_widget_left:
                // Targets outside the page range are ignored: from page 0, left gives -1 and
                // nothing moves; with four tips, right from page 3 gives 4, which fails the size
                // check.
                position = tipsPager.getCurrentItem() - 1;
                if (position >= 0) {
                    tipsPager.setCurrentItem(position);
                }
                break;
            case R.id.dialog_widget_right:
                position = tipsPager.getCurrentItem() + 1;
                if (position < tipItems.size()) {
                    tipsPager.setCurrentItem(position);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Exactly one dot is marked selected, the one whose index equals the page.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            View dot = indicatorLayout.getChildAt(i);
            dot.setSelected(i == position);
        }
        TipItem tipItem = tipItems.get(position);
        tipsText.setText(tipItem.textRes);
        // Arrows are disabled at the ends: on page 0 the left arrow is off, and with four tips
        // page 3 turns the right arrow off because 3 is not below 4 - 1.
        leftButton.setEnabled(position > 0);
        rightButton.setEnabled(position < tipItems.size() - 1);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Arrows tagged dialogArrow are tinted from the theme's accent and background colors.
        if ("dialogArrow".equals(tag)) {
            int backgroundColor = theme.getBackgroundColor();
            int accentColor = theme.getAccentColor();
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createTintList(accentColor, backgroundColor));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }
}
