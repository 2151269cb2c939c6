/*
 * Shows a row of rounded color swatches and outlines every swatch equal to selectedColor.
 * setSelectedColor sends an "updateState" payload to all rows, which only redraws the outline. A
 * full bind draws the swatch and then the outline. Clicks report the swatch color and position to
 * the listener without changing the selection, so the caller must call setSelectedColor.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.listener.ItemClickListener;
import util.DensityUtil;
import util.DrawableUtil;

import java.util.List;

public class ColorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final int[] colors;
    /**
     * Compared by value against each swatch, so duplicate colors are all outlined; it is 0 until
     * set.
     */
    private int selectedColor;
    private ItemClickListener<Integer> listener;

    public ColorListAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        // The payload leaves the swatch drawables untouched and reaches only updateSelection.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setOnColorClickListener(ItemClickListener<Integer> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ColorItemHolder itemHolder = (ColorItemHolder) holder;
        itemHolder.bind(colors[position]);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.contains("updateState")) {
            ColorItemHolder itemHolder = (ColorItemHolder) holder;
            itemHolder.updateSelection();
        } else {
            // Without that payload the call falls through to the full bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorItemHolder(LayoutInflater.from(context).inflate(R.layout.activity_sbar_lyric_color_item, parent, false));
    }

    private class ColorItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView image;
        private int color;

        public ColorItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image);
            itemView.setOnClickListener(this);
        }

        void bind(int color) {
            this.color = color;
            // Both drawables use a 4 dp corner radius, so the outline lines up with the swatch.
            Drawable drawable = DrawableUtil.createRoundDrawable(DensityUtil.dp2px(context, 4), color);
            image.setImageDrawable(drawable);
            updateSelection();
        }

        void updateSelection() {
            if (selectedColor == color) {
                // Draws a 2 dp stroke around the swatch color.
                Drawable drawable = DrawableUtil.createRoundStrokeDrawable(DensityUtil.dp2px(context, 4), DensityUtil.dp2px(context, 2), color, 0x33FFFFFF);
                image.setBackground(drawable);
            } else {
                // Unselected rows get a transparent background, so a recycled row never keeps an
                // old outline.
                image.setBackground(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The int color is boxed to fit ItemClickListener<Integer>.
                listener.onItemClick(color, v, getAdapterPosition());
            }
        }
    }

}
