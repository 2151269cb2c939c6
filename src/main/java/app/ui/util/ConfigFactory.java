/*
 * Builds configs for list and card dialogs from the theme ThemeManager reports at call time, so a
 * config does not follow later theme changes. Both use the theme's dialog background, primary text
 * for titles and accent colour for all button text. Both are cancelable, use pressed-colour
 * selectors and dim the screen by half. createPlayerOptionsWithList adds a title and items on top
 * of the list variant.
 */
package app.ui.util;

import android.content.Context;

import dialog.DialogBuilder.CardConfig;
import dialog.ListDialogBuilder.ListConfig;
import theme.Theme;
import app.theme.ThemeManager;
import util.DrawableUtil;

import java.util.List;

/**
 * 配置工厂
 */
public class ConfigFactory {

    /**
     * 创建应用当前主题的列表对话框参数
     */
    public static ListConfig createPlayerOptions(Context context) {
        ListConfig config = ListConfig.create(context, null);
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        config.background = theme.getDialogBackground();
        config.cancelable = true;
        config.titleColor = theme.getPrimaryTextColor();
        config.itemTextColor = theme.getPrimaryTextColor();
        // The chained assignment gives all three buttons the accent colour.
        config.positiveTextColor = config.negativeTextColor = config.neutralTextColor = theme.getAccentColor();

        // 0 for the normal state and the theme's pressed colour for the pressed state.
        config.itemBackground = DrawableUtil.createSelector(0, theme.getPressedColor());

        config.buttonBackground = DrawableUtil.createSelector(0, theme.getPressedColor());

        // Half-strength dim behind the dialog.
        config.dimAmount = 0.5F;
        return config;
    }

    /**
     * 创建带标题和列表项的列表对话框参数
     */
    public static ListConfig createPlayerOptionsWithList(Context context, String title, List<String> items) {
        ListConfig config = createPlayerOptions(context);
        config.title = title;
        config.items = items;
        return config;
    }

    /**
     * 创建卡片配置
     */
    public static CardConfig createCardOptions(Context context) {
        CardConfig config = CardConfig.create(context);
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        config.background = theme.getDialogBackground();
        config.cancelable = true;
        config.titleColor = theme.getPrimaryTextColor();
        config.positiveTextColor = config.negativeTextColor = config.neutralTextColor = theme.getAccentColor();
        // Message text uses the secondary colour, unlike the title.
        config.messageColor = theme.getSecondaryTextColor();

        config.positiveBackground = DrawableUtil.createSelector(0, theme.getPressedColor());

        config.negativeBackground = DrawableUtil.createSelector(0, theme.getPressedColor());

        config.dimAmount = 0.5F;
        return config;
    }
}
