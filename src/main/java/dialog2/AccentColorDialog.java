/*
 * Shows a titled palette grid with five columns for picking the theme's accent colour. The adapter
 * gets the fixed COLORS, plus the current theme's primary colour to mark as chosen, and calls back
 * into this dialog. Either callback first closes the dialog and then hands a colour to
 * ThemeManager.
 */
package dialog2;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.AccentColorAdapter;
import app.theme.ThemeManager;
import audio.mediaplayer.ipod.musicplayer.R;
import dialog.ThemedBaseDialog;
import util.DensityUtil;

/**
 * Picks the theme's accent colour from a palette; the last entry goes back to the theme's own
 * colour.
 */
public class AccentColorDialog extends ThemedBaseDialog implements AccentColorAdapter.AccentColorListener {

    static final int[] COLORS = {0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3,
            0xFF009688, 0xFF4CAF50, 0xFFFF9800, 0xFF795548};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtil.dp(context, 16);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText(R.string.preset_color);
        title.setTag("dialogTitle");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setPadding(0, 0, 0, padding);
        root.addView(title);
        RecyclerView recyclerView = new RecyclerView(context);
        // With five columns, the nine COLORS fill one full row and four cells of the next.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        AccentColorAdapter adapter = new AccentColorAdapter(inflater, COLORS);
        // Pre-selects an entry by comparing the palette against the current theme's primary
        // colour.
        adapter.selectColor(ThemeManager.getInstance().getCurrentTheme().getPrimaryColor());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        root.addView(recyclerView);
        return root;
    }

    @Override
    public void onColorSelected(int color) {
        // Both callbacks close the picker before applying the colour, so the dialog is already
        // going away when the theme changes.
        dismiss();
        ThemeManager.getInstance().setAccentColor(color);
    }

    @Override
    public void onDefaultColorClick() {
        dismiss();
        // The default entry sets the accent to the current theme's title colour, not the primary
        // colour used for the pre-selection above.
        ThemeManager.getInstance().setAccentColor(ThemeManager.getInstance().getCurrentTheme().getTitleColor());
    }
}
