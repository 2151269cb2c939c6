/*
 * Derives the notification background from the album art's palette. It starts from the inherited
 * base colors and replaces them only when a vibrant or dark-vibrant swatch exists.
 */
package app.notification;

import android.content.Context;

import app.ui.util.ColorUtils;

import artwork.AlbumArt;

import androidx.palette.graphics.Palette;

public class ColorNotificationBuilder extends LegacyNotificationBuilder {
    public ColorNotificationBuilder(Context context, boolean bool) {
        super(context, bool);
    }

    @Override
    protected NotificationColors createStyle(AlbumArt albumArt) {
        NotificationColors notificationColors = super.createStyle(albumArt);
        Palette palette = albumArt.getPalette();
        if (palette != null) {
            Palette.Swatch vibrant = palette.getVibrantSwatch();
            Palette.Swatch darkSwatch = palette.getDarkVibrantSwatch();
            Palette.Swatch swatch = vibrant;
            // darkSwatch is used when vibrant is missing or its population does not exceed darkSwatch's,
            // so ties go to darkSwatch.
            if (vibrant == null || (darkSwatch != null && vibrant.getPopulation() <= darkSwatch.getPopulation())) {
                swatch = darkSwatch;
            }
            if (swatch != null) {
                int swatchColor = swatch.getRgb();
                // A light swatch gets a slight dark overlay and isDarkTheme true, which the
                // layouts pair with black-based text. Every other swatch sets isDarkTheme false,
                // for white-based text.
                if (ColorUtils.isLightColor(swatchColor)) {
                    notificationColors.backgroundColor = androidx.core.graphics.ColorUtils.compositeColors(0x0d262626, swatchColor);
                    notificationColors.isDarkTheme = true;
                } else {
                    if (ColorUtils.isDarkColor(swatchColor)) {
                        notificationColors.backgroundColor = androidx.core.graphics.ColorUtils.compositeColors(0x0dffffff, swatchColor);
                    } else {
                        // A swatch that is neither light nor dark keeps its hue and saturation but
                        // has its lightness scaled by 0.6; e.g. 0.5 becomes 0.3.
                        float[] hsl = swatch.getHsl();
                        hsl[2] = hsl[2] * 0.6f;
                        notificationColors.backgroundColor = androidx.core.graphics.ColorUtils.HSLToColor(hsl);
                    }
                    notificationColors.isDarkTheme = false;
                }
            }
        }
        return notificationColors;
    }
}
