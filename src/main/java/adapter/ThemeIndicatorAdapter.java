/*
 * Shows one circular indicator per theme and draws a white ring around the one at
 * selectedPosition. Tapping an indicator without a ring reports its theme to the listener. The
 * adapter does not move the ring itself, so the caller must call setSelectedPosition, which
 * redraws every row.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.listener.ItemClickListener;
import app.theme.ThemeBase;
import util.DensityUtil;
import util.ListUtils;
import util.ViewUtils;

import java.util.List;

public class ThemeIndicatorAdapter extends RecyclerView.Adapter<ThemeIndicatorAdapter.IndicatorHolder> {

    private Context context;
    private List<ThemeBase> themes;
    /**
     * Starts at 0, so the first theme has the ring until the position is set.
     */
    private int selectedPosition;
    private ItemClickListener<ThemeBase> listener;

    public ThemeIndicatorAdapter(Context context, List<ThemeBase> themes) {
        this.context = context;
        this.themes = themes;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull IndicatorHolder holder, int position) {
        holder.bind(themes.get(position));
    }

    @NonNull
    @Override
    public IndicatorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IndicatorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_theme_indicator_item, parent, false));
    }

    public void setOnThemeSelectListener(ItemClickListener<ThemeBase> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(themes);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    class IndicatorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView selectIcon;
        private final ImageView image;
        private ThemeBase theme;

        public IndicatorHolder(View itemView) {
            super(itemView);
            selectIcon = itemView.findViewById(R.id.theme_select);
            image = itemView.findViewById(R.id.theme_image);
            itemView.setOnClickListener(this);
        }

        public void bind(ThemeBase theme) {
            this.theme = theme;
            // The theme paints its own circle into the image.
            theme.applyCircleBackground(image);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            // A 3 dp white stroke with no fill, so the ring frames the image beneath it.
            drawable.setStroke(DensityUtil.dp2px(itemView.getContext(), 3), Color.WHITE);
            selectIcon.setImageDrawable(drawable);
            // The ring is shown on the selected row and hidden on the rows that are not selected.
            ViewUtils.setVisible(selectIcon, selectedPosition == getAdapterPosition());
        }

        @Override
        public void onClick(View v) {
            // A visible ring means this row is already selected, so taps on it are ignored.
            if (listener != null && selectIcon.getVisibility() != View.VISIBLE) {
                listener.onItemClick(theme, itemView, getAdapterPosition());
            }
        }
    }
}
