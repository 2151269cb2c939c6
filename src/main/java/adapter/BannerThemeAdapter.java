/*
 * Feeds a list of themes into a banner carousel, with one theme card per page whose background
 * comes from the theme's secondary color. BannerAdapter owns the list and calls onCreateHolder and
 * then onBindView for each page.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.youth.banner.adapter.BannerAdapter;

import app.theme.ThemeBase;
import util.DrawableUtil;
import util.ViewUtils;

import java.util.List;

public class BannerThemeAdapter extends BannerAdapter<ThemeBase, BannerThemeAdapter.ThemeViewHolder> {

    public BannerThemeAdapter(List<ThemeBase> themes) {
        super(themes);
    }

    @Override
    public void onBindView(ThemeViewHolder holder, ThemeBase themeBase, int position, int size) {
        holder.bind(themeBase);
    }

    @Override
    public ThemeViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_theme_item, parent, false));
    }

    final static class ThemeViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final View background;

        public ThemeViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.theme_image);
            background = view.findViewById(R.id.theme_background);
        }

        public void bind(ThemeBase theme) {
            // Only the background view is painted. The drawable is built on each bind, so a
            // recycled holder always shows the theme it is now bound to.
            ViewUtils.setBackground(background, DrawableUtil.getDrawable(itemView.getContext(), theme.getSecondaryColor()));
        }
    }
}
