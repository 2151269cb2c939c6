/*
 * Builds a fresh list of seven effect entries. Each entry ties together a name string, an icon, a
 * blurred icon and a colour resource that share the same number. List position follows that
 * number, so index 0 holds effect 1.
 */
package app.ui.util;

import app.visualizer2.EffectItem;

import audio.mediaplayer.ipod.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 效果项目工具类
 */
public class EffectItems {

    /**
     * 创建效果项目列表
     */
    public static List<EffectItem> createEffectItems() {
        // A new list on every call, so one caller's changes never reach another.
        List<EffectItem> items = new ArrayList<>();
        // Arguments run name, icon, blurred icon, colour; every entry keeps that order.
        items.add(new EffectItem(
                R.string.effect_1,
                R.drawable.effect_icon_1,
                R.drawable.effect_icon_blur_1,
                R.color.effect_color_1));
        items.add(new EffectItem(
                R.string.effect_2,
                R.drawable.effect_icon_2,
                R.drawable.effect_icon_blur_2,
                R.color.effect_color_2));
        items.add(new EffectItem(
                R.string.effect_3,
                R.drawable.effect_icon_3,
                R.drawable.effect_icon_blur_3,
                R.color.effect_color_3));
        items.add(new EffectItem(
                R.string.effect_4,
                R.drawable.effect_icon_4,
                R.drawable.effect_icon_blur_4,
                R.color.effect_color_4));
        items.add(new EffectItem(
                R.string.effect_5,
                R.drawable.effect_icon_5,
                R.drawable.effect_icon_blur_5,
                R.color.effect_color_5));
        items.add(new EffectItem(
                R.string.effect_6,
                R.drawable.effect_icon_6,
                R.drawable.effect_icon_blur_6,
                R.color.effect_color_6));
        items.add(new EffectItem(
                R.string.effect_7,
                R.drawable.effect_icon_7,
                R.drawable.effect_icon_blur_7,
                R.color.effect_color_7));
        // Seven entries, in the order added.
        return items;
    }
}
