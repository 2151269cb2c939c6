/*
 * Colours a Toolbar and its descendants from a Theme and lets the title shrink to fit two lines.
 * The apply methods set title and subtitle colours at once, then wait for layout before
 * applyThemeToChildren mutates the menu icons and walks the child views breadth-first. Each child
 * is styled by its tag or type unless an optional visitor takes it over. The title view is reached
 * through the private mTitleTextView field by reflection.
 */
package app.ui.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import theme.Theme;
import app.theme.ThemeManager;

import util.DensityUtil;
import util.DrawableUtil;
import util.Logger;
import util.ViewUtils;

import java.lang.reflect.Field;
import java.util.LinkedList;

/**
 * Toolbar 主题应用工具
 */
public class ToolbarUtils {

    private static final String TAG = "ToolbarUtils";

    /**
     * 通过反射获取 Toolbar 标题 TextView
     */
    public static AppCompatTextView findTitleTextView(Toolbar toolbar) {
        // Returns null when the field is missing, still unset, not an AppCompatTextView, or
        // blocked by reflection. Every case but the unset one is logged.
        try {
            Field titleField = Toolbar.class.getDeclaredField("mTitleTextView");
            titleField.setAccessible(true);
            Object titleObj = titleField.get(toolbar);
            if (titleObj != null) {
                return (AppCompatTextView) titleObj;
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
        return null;
    }

    /**
     * 延迟应用主题（等待布局完成）
     */
    private static void applyThemeDeferred(Toolbar toolbar, Theme theme, ViewUtils.ViewVisitor visitor) {
        applyThemeToChildren(toolbar, theme, visitor);
    }

    /**
     * 启用标题自动缩放
     */
    public static void enableTitleAutoSize(Toolbar toolbar) {
        toolbar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so the resizing runs once, on the first
                // pre-draw after this call.
                toolbar.getViewTreeObserver().removeOnPreDrawListener(this);
                TextView titleView = findTitleTextView(toolbar);
                if (titleView != null) {
                    titleView.setSingleLine(false);
                    titleView.setMaxLines(2);
                    // The upper bound is the auto-size maximum, or the text size when that is not
                    // positive, and the range reaches one 2 dp step below it. For example, 60 px
                    // text at density 3 gives a 6 px step, a 54 to 60 px range and 3 px
                    // granularity.
                    int maxSize = TextViewCompat.getAutoSizeMaxTextSize(titleView);
                    if (maxSize <= 0) {
                        maxSize = (int) titleView.getTextSize();
                    }
                    int stepSize = DensityUtil.dpToPx(toolbar.getContext(), 2.0F);
                    try {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(titleView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                                titleView,
                                maxSize - stepSize,
                                maxSize,
                                stepSize / 2,
                                TypedValue.COMPLEX_UNIT_PX);
                        // The line height follows the text size as read after auto-size is set up.
                        // A configuration the API rejects, such as a non-positive granularity, is
                        // caught and logged.
                        TextViewCompat.setLineHeight(titleView, (int) titleView.getTextSize());
                    } catch (Exception e) {
                        Logger.logError(TAG, e);
                    }
                }
                // Returning false cancels this drawing pass, so the title is drawn on a later pass
                // with the new settings.
                return false;
            }
        });
    }

    /**
     * 应用主题到 Toolbar
     */
    public static void applyTheme(Toolbar toolbar, Theme theme) {
        applyThemeWithCallback(toolbar, theme, null);
    }

    /**
     * 应用主题到 Toolbar（带回调）
     */
    public static void applyThemeWithCallback(Toolbar toolbar, Theme theme, ViewUtils.ViewVisitor visitor) {
        toolbar.setTitleTextColor(theme.getTextColor());
        toolbar.setSubtitleTextColor(theme.getSubtitleColor());
        ViewUtils.whenLaidOut(toolbar, () -> applyThemeDeferred(toolbar, theme, visitor));
    }

    /**
     * 递归应用主题到子视图
     */
    public static void applyThemeToChildren(Toolbar toolbar, Theme theme, ViewUtils.ViewVisitor visitor) {
        mutateMenuIcons(toolbar);

        LinkedList<ViewGroup> queue = new LinkedList<>();
        queue.add(toolbar);
        while (!queue.isEmpty()) {
            ViewGroup parent = queue.removeFirst();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                Object tag = child.getTag();
                // A tag of "ignore" skips the view and, because it is never queued, its whole
                // subtree.
                if ("ignore".equals(tag)) {
                    continue;
                }

                boolean isViewGroup = child instanceof ViewGroup;
                // A visitor returning true takes over the view, so both default styling and
                // descent into its children are skipped.
                if (visitor != null && visitor.visit(child, isViewGroup)) {
                    continue;
                }
                if (isViewGroup) {
                    // View groups are queued and still fall through to the tag and type checks
                    // below.
                    queue.add((ViewGroup) child);
                }

                // 通过标签应用主题
                if (tag != null) {
                    // Any other non-null tag hands styling to ThemeManager, and the ImageView and
                    // TextView defaults are skipped.
                    ThemeManager.getInstance().applyTheme(child, theme, null, tag);
                }
                // ImageView 着色
                else if (child instanceof ImageView) {
                    ViewUtils.setBackground(child, DrawableUtil.createBackground(Color.TRANSPARENT, theme
                            .getAccentColor()));
                    ImageViewCompat.setImageTintList((ImageView) child, ColorStateList.valueOf(theme.getTextColor()));
                }
                // TextView 设置颜色
                else if (child instanceof TextView tv) {
                    // A clickable text view with no text gets the same background as image views;
                    // one with text gets the pressed variant.
                    if (child.isClickable()) {
                        ViewUtils.setBackground(
                                child,
                                TextUtils.isEmpty(tv.getText())
                                        ? DrawableUtil.createBackground(Color.TRANSPARENT, theme.getAccentColor())
                                        : DrawableUtil.createPressedBackground(
                                                Color.TRANSPARENT,
                                                theme.getAccentColor()));
                    }
                    // Text and compound-drawable colours change only for views with an id; views
                    // with id 0 keep theirs.
                    if (child.getId() != 0) {
                        tv.setTextColor(theme.getTextColor());
                        TextViewCompat.setCompoundDrawableTintList(tv, ColorStateList.valueOf(theme.getTextColor()));
                    }
                }
            }
        }
    }

    /**
     * 将 Toolbar 菜单图标替换为可变（mutate）的独立实例
     */
    private static void mutateMenuIcons(Toolbar toolbar) {
        Menu menu = toolbar.getMenu();
        if (menu == null) {
            return;
        }

        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon == null) {
                continue;
            }

            // mutate gives the drawable its own state, so later changes do not reach other
            // drawables loaded from the same resource. The item is reset only when a new instance
            // comes back.
            Drawable mutable = icon.mutate();
            if (icon != mutable) {
                item.setIcon(mutable);
            }

        }
    }
}
