/*
 * Shows a grid of accent color swatches followed by one extra default swatch, and records which
 * one is picked in selectedIndex. Tapping a color stores its position, redraws every row and
 * reports the color to the listener. Tapping the default swatch only calls the listener, so the
 * caller must call selectColor to move the mark. A selectedIndex of -1 marks the default swatch as
 * picked; any other value indexes colors. Both holders inflate the same item layout and differ
 * only in how they draw and handle clicks.
 */
package adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import util.ArrayUtils;
import util.ViewUtils;

public class AccentColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private final int[] colors;
    private AccentColorListener listener;
    /**
     * -1, the starting value, means no entry of colors is picked, so the trailing default item
     * shows as selected.
     */
    private int selectedIndex = -1;

    public AccentColorAdapter(LayoutInflater inflater, int[] colors) {
        this.inflater = inflater;
        this.colors = colors;
    }

    public void setListener(AccentColorListener listener) {
        this.listener = listener;
    }

    public void selectColor(int color) {
        selectedIndex = ArrayUtils.indexOf(colors, color);
        // Every row is redrawn because both the old and the new selected rows change.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One slot more than colors for the trailing default item; with five colors the count is 6
        // and position 5 is the default item.
        return colors.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            // Type 2 marks the default item and every other position keeps the base type, so
            // onCreateViewHolder and onBindViewHolder can branch on it.
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 2) {
            DefaultColorHolder defaultColorHolder = (DefaultColorHolder) holder;
            // The default item counts as selected only while selectedIndex is -1.
            defaultColorHolder.setSelected(selectedIndex == -1);
        } else {
            ColorHolder colorHolder = (ColorHolder) holder;
            // Positions below colors.length map straight onto the array.
            colorHolder.bind(colors[position], selectedIndex == position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new DefaultColorHolder(inflater.inflate(R.layout.dialog_accent_color_picker_item, parent, false));
        }
        return new ColorHolder(inflater.inflate(R.layout.dialog_accent_color_picker_item, parent, false));
    }

    public interface AccentColorListener {
        void onColorSelected(int color);

        void onDefaultColorClick();
    }

    private final class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView colorImage;
        private final ImageView selectIcon;
        private int color;

        public ColorHolder(View view) {
            super(view);
            colorImage = view.findViewById(R.id.accent_color_image);
            selectIcon = view.findViewById(R.id.accent_color_select);
            colorImage.setOnClickListener(this);
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            background.setColor(0x0D000000);
            // Every color item gets the same fixed oval background behind its select icon.
            ViewUtils.setBackground(selectIcon, background);
        }

        void bind(int color, boolean selected) {
            this.color = color;
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(color);
            colorImage.setImageDrawable(drawable);
            // The select icon is hidden on the selected item and shown on all the others.
            ViewUtils.setVisible(selectIcon, !selected);
        }

        @Override
        public void onClick(View v) {
            // The holder's own position becomes the selection. notifyDataSetChanged then rebinds
            // all rows, so the previously selected row and the default item drop their mark.
            selectedIndex = getAdapterPosition();
            notifyDataSetChanged();
            if (listener != null) {
                listener.onColorSelected(color);
            }
        }
    }

    private final class DefaultColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView colorImage;
        private final ImageView selectIcon;

        public DefaultColorHolder(View view) {
            super(view);
            colorImage = view.findViewById(R.id.accent_color_image);
            selectIcon = view.findViewById(R.id.accent_color_select);
            colorImage.setOnClickListener(this);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setGradientType(GradientDrawable.SWEEP_GRADIENT);
            drawable.setShape(GradientDrawable.OVAL);
            // The sweep starts and ends on the same color, so the ring shows no seam.
            drawable.setColors(new int[]{0xFFFB0CEF, 0xFFFED61A, 0xFF28FE14, 0xFF06FBF1, 0xFF5891FE, 0xFFFC11E8, 0xFFFB0CEF});
            colorImage.setImageDrawable(drawable);
            colorImage.setOnClickListener(this);
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            background.setColor(0x0D000000);
            ViewUtils.setBackground(selectIcon, background);
        }

        public void setSelected(boolean selected) {
            ViewUtils.setVisible(selectIcon, !selected);
        }

        @Override
        public void onClick(View v) {
            // selectedIndex is left unchanged here; the listener decides what happens and can call
            // selectColor.
            if (listener != null) {
                listener.onDefaultColorClick();
            }
        }
    }
}
