package app.notification;

import android.content.Context;

import app.ui.util.ColorUtils;

import artwork.AlbumArt;

import w.g0_2;

/**
 * Replaces the base background with a color taken from the album art's palette when the palette
 * has a usable swatch.
 */
public class ColorNotificationBuilder extends LegacyNotificationBuilder {
    public ColorNotificationBuilder(Context context, boolean bool) {
        super(context, bool);
    }

    @Override
    protected NotificationColors createStyle(AlbumArt albumArt) {
        // With no palette or no swatch, the superclass colors stand unchanged.
        NotificationColors notificationColors = super.createStyle(albumArt);
        t0.b_2 palette = albumArt.getPalette();
        if (palette != null) {
            t0.b_2.d_2 vibrant = palette.e();
            t0.b_2.d_2 darkSwatch = palette.i();
            t0.b_2.d_2 swatch = vibrant;
            // darkSwatch is used when vibrant is missing or its d() does not exceed darkSwatch's,
            // so ties go to darkSwatch.
            if (vibrant == null || (darkSwatch != null && vibrant.d() <= darkSwatch.d())) {
                swatch = darkSwatch;
            }
            if (swatch != null) {
                int swatchColor = swatch.e();
                if (ColorUtils.isLightColor(swatchColor)) {
                    notificationColors.backgroundColor = g0_2.j(0x0d262626, swatchColor);
                    notificationColors.isDarkTheme = true;
                } else {
                    if (ColorUtils.isDarkColor(swatchColor)) {
                        notificationColors.backgroundColor = g0_2.j(0x0dffffff, swatchColor);
                    } else {
                        // Mid-tone colors are darkened by scaling HSL lightness by 0.6 (for
                        // example 0.5 becomes 0.3) and get a light foreground.
                        float[] hsl = swatch.c();
                        hsl[2] = hsl[2] * 0.6f;
                        notificationColors.backgroundColor = g0_2.a(hsl);
                    }
                    notificationColors.isDarkTheme = false;
                }
            }
        }
        return notificationColors;
    }
}
