/*
 * Adapter that sets itself on its own horizontal RecyclerView and shows one round dot per entry of
 * DeskLrcUiController.PRESET_COLORS. The chosen index lives in MusicPreferences. Every bind reads
 * it to ring the chosen dot in white, so any change rebinds the whole row with
 * notifyDataSetChanged. A click saves the index, recolours the lyric view through apply and
 * rebinds. refresh does the same from the saved value.
 */
package desklrc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.model.lrc.desk.DeskLrcUiController;
import com.prisario.music.model.lrc.view.LyricView;

import app.ui.util.MusicPreferences;
import util.DensityUtil;

/**
 * The row of preset colors of the desktop lyrics: each dot is a current-line color over white
 * lines. Picking one colors the lyric view and saves its index; a hand-picked color (index -1)
 * leaves no dot marked.
 */
public class PresetColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LyricView lyricView;
    private final int size;
    private final int margin;

    public PresetColorAdapter(Context context, RecyclerView recyclerView, LyricView lyricView,
                              View currentColorSeekBar, View normalColorSeekBar) {
        this.lyricView = lyricView;
        // Dot diameter 28dp and spacing 8dp, turned into pixels once for the screen density.
        this.size = DensityUtil.dp2px(context, 28);
        this.margin = DensityUtil.dp2px(context, 8);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The constructor attaches itself, so callers only need to construct it.
        recyclerView.setAdapter(this);
    }

    /** Shows the saved preset in the lyric view. */
    public void refresh() {
        int index = MusicPreferences.getInstance().getDeskLrcPresetColor();
        // Index -1 (a hand-picked color) or any stale out-of-range value leaves the lyric colours
        // as they are. The row is still rebound, so no dot stays ringed.
        if (index >= 0 && index < getItemCount()) {
            apply(index);
        }
        notifyDataSetChanged();
    }

    public void notifyColorChanged() {
        notifyDataSetChanged();
    }

    private void apply(int index) {
        lyricView.setCurrentTextColor(DeskLrcUiController.PRESET_COLORS[index]);
        // A preset sets the current-line color; the other lines go back to white.
        lyricView.setNormalTextColor(Color.WHITE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View dot = new View(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        dot.setLayoutParams(params);
        // Anonymous subclass, since RecyclerView.ViewHolder is abstract; the dot needs no extra
        // fields.
        return new RecyclerView.ViewHolder(dot) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A new drawable on each bind, because the ring depends on the saved index at bind time.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(DeskLrcUiController.PRESET_COLORS[position]);
        boolean selected = MusicPreferences.getInstance().getDeskLrcPresetColor() == position;
        // Ring width is a third of the margin, about 2.7dp for 8dp. Dots that aren't chosen get a
        // transparent stroke, so only the ring's colour changes.
        dot.setStroke(margin / 3, selected ? Color.WHITE : Color.TRANSPARENT);
        holder.itemView.setBackground(dot);
        holder.itemView.setOnClickListener(v -> {
            // Reads the position at click time, because the position seen at bind time may be
            // stale. NO_POSITION means the dot is leaving the list.
            int index = holder.getAdapterPosition();
            if (index == RecyclerView.NO_POSITION) return;
            MusicPreferences.getInstance().setDeskLrcPresetColor(index);
            apply(index);
            // Rebinding every dot moves the white ring from the previous choice to this one.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return DeskLrcUiController.PRESET_COLORS.length;
    }
}
