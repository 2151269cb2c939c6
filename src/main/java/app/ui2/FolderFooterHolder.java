/*
 * Shows the footer row of the folder list, with a scan button that opens the music scan screen.
 * Its views are themed through the BindingCallback: ThemeManager walks the item view and calls
 * applyTheme for each binding tag.
 */
package app.ui2;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.ScanMusicActivity;

import theme.BindingCallback;
import app.theme.ThemeManager;
import theme.Theme;

import util.DensityUtil;
import util.DrawableUtil;

public class FolderFooterHolder extends RecyclerView.ViewHolder implements BindingCallback, View.OnClickListener {

    public FolderFooterHolder(View itemView) {
        super(itemView);
        itemView.findViewById(R.id.folder_footer_scan).setOnClickListener(this);
    }


    @Override
    public boolean applyTheme(Theme theme, Object binding, View view) {
        if ("folderFootDes".equals(binding)) {
            ((TextView) view).setTextColor(theme.isDark() ? 0x66000000 : 0x80FFFFFF);
            return true;
        }
        if ("folderFootScanBg".equals(binding)) {
            // The scan button background is a gradient whose two colors both depend on the dark
            // flag, with a 100 dp value converted to pixels for the drawable.
            view.setBackground(DrawableUtil.createGradientDrawable(theme.isDark() ? 0x0D000000 : 0x1AFFFFFF, !theme.isDark() ? 0x26FFFFFF : 0x0D000000, DensityUtil.dpToPx(view.getContext(), 100.0f)));
            return true;
        }
        if ("folderFootScanIcon".equals(binding)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getAccentColor()));
            return true;
        }
        if ("folderFootScanText".equals(binding)) {
            ((TextView) view).setTextColor(theme.getAccentColor());
            return true;
        }
        return false;
    }

    /**
     * Called on each bind so the footer follows the theme passed in, not only the theme at
     * creation.
     */
    public void bind(Theme theme) {
        ThemeManager.getInstance().applyTheme(itemView, theme, this);
    }

    @Override
    public void onClick(View v) {
        // Casts the view's context to Activity, so this holder must be inflated with an Activity
        // context.
        ScanMusicActivity.start((Activity) v.getContext(), true);
    }
}
