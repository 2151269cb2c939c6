/*
 * Drives the equalizer's preset picker: it styles a header view showing the current tempo effect
 * and, on tap, drops a list of stored effects below that header. Effects are read from
 * MusicDatabase inside BackgroundTask and copied into the shared effects list by a runnable posted
 * to BackgroundExecutor. That load runs once at construction and again on every showPopup. Tapping
 * a row applies its effect through EqualizerDataHelper, and a long press opens the edit menu; the
 * caller keeps the header current through setCurrentEffect.
 */
package app.equalizer;

import android.content.res.ColorStateList;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.TempoEffect;

import app.database.BackgroundTask;
import app.database.MusicDatabase;
import app.theme.ThemeManager;

import executor.BackgroundExecutor;
import app.ui.util.ColorUtils;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class EqualizerPopup {
    /**
     * Drawable per built-in effect, indexed by effect id minus 2, so ids 2 through 13 each have an
     * icon.
     */
    private static final int[] EFFECT_ICON_IDS;

    static {
        EFFECT_ICON_IDS = new int[]{R.drawable.vector_tempo_rude,
                R.drawable.vector_tempo_solid, R.drawable.vector_tempo_abound,
                R.drawable.vector_tempo_strong, R.drawable.vector_tempo_steady,
                R.drawable.vector_tempo_resonant, R.drawable.vector_tempo_amiable,
                R.drawable.vector_tempo_tall, R.drawable.vector_tempo_color,
                R.drawable.vector_tempo_crisp, R.drawable.vector_tempo_bright,
                R.drawable.vector_tempo_express,};
    }

    private PopupWindow popupWindow;
    private BaseActivity activity;
    private TextView nameText;
    private ImageView iconView;
    private View anchorView;
    /**
     * Id of the effect that was current when the popup opened; bind paints the matching row in the
     * accent color.
     */
    private int selectedType;
    /**
     * Non-null only while a popup is showing, so a reload that finishes after dismissal skips the
     * refresh.
     */
    private EffectAdapter adapter;
    /**
     * Read directly by the adapter, so loads refill this same instance with clear then addAll.
     */
    private final List<TempoEffect> effects;

    /**
     * The view is both the drop-down anchor and the parent of the header widgets; the activity
     * must be an ActivityEqualizer, because the icon and long-press handlers cast it.
     */
    public EqualizerPopup(BaseActivity activity, View view) {
        this.anchorView = view;
        effects = new ArrayList<>();
        this.activity = activity;

        nameText = view.findViewById(R.id.equalizer_text);
        nameText.setTextColor(createTextColor());

        iconView = view.findViewById(R.id.equalizer_icon);
        ImageViewCompat.setImageTintList(iconView, createDefaultTint());
        ImageViewCompat.setImageTintList(view.findViewById(R.id.equalizer_text_arrow), createDefaultTint());
        ImageViewCompat.setImageTintList(view.findViewById(R.id.equalizer_line), createDefaultTint());

        BackgroundTask.execute(() -> {
            final List<TempoEffect> tempos = MusicDatabase.getInstance().getAllTempos();
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    effects.clear();
                    effects.addAll(tempos);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        });

        iconView.setOnClickListener(v -> {
            // Id 1 is the state setCurrentEffect shows with the save icon; in that state the icon
            // starts the new-tempo dialog instead of opening the list.
            if (EqualizerDataHelper.getInstance().getTempoEffect().getId() == 1) {
                TempoDialogs.showNewTempoDialog((ActivityEqualizer) activity);
            } else {
                showPopup();
            }
        });

        view.setOnClickListener(v -> {
            showPopup();
        });
    }

    private ColorStateList createDefaultTint() {
        return ColorUtils.createColorStateList(0xb3ffffff, DialogStyles.accentColor(), 0x61ffffff);
    }

    private ColorStateList createTextColor() {
        return ColorUtils.createColorStateList(0xffffffff, DialogStyles.accentColor(), 0x61ffffff);
    }

    /**
     * Does nothing when no popup exists; otherwise it closes the popup and drops both references,
     * so the next showPopup starts fresh.
     */
    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            adapter = null;
        }
    }

    private int getEffectIcon(TempoEffect tempoEffect) {
        // Example: id 2 gives index 0 and the first icon, and id 13 gives index 11 and the last.
        // Ids below 2 or above 13 fall back to the generic effect icon.
        int index = tempoEffect.getId() - 2;
        return index >= 0 && index < EFFECT_ICON_IDS.length ? EFFECT_ICON_IDS[index] : R.drawable.vector_effect_defined;
    }

    private void showPopup() {
        // Reloads on every opening, so effects added or edited since the last opening appear; the
        // adapter created below is refreshed if it exists when the result is posted.
        BackgroundTask.execute(() -> {
            final List<TempoEffect> allTempos = MusicDatabase.getInstance().getAllTempos();
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    effects.clear();
                    effects.addAll(allTempos);
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        });
        // Keeps at most one window and one adapter alive.
        dismissPopup();
        popupWindow = new PopupWindow(activity);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Matches the header's width, which reads 0 if the header has not been laid out yet.
        popupWindow.setWidth(anchorView.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.EditMorePopupAnim);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        View inflate = activity.getLayoutInflater().inflate(R.layout.popup_equalizer, null);
        ListView listView = inflate.findViewById(R.id.popup_content);
        ViewUtils.applyPopupBackground(listView, ThemeManager.getInstance().getCurrentTheme().getPopupBackground());

        selectedType = EqualizerDataHelper.getInstance().getTempoEffect().getId();
        listView.setAdapter(adapter = new EffectAdapter());

        popupWindow.setContentView(inflate);
        popupWindow.showAsDropDown(anchorView);
    }

    /**
     * Updates only the header; it neither applies the effect nor touches an open list.
     */
    public void setCurrentEffect(TempoEffect effect) {
        int id = effect.getId();
        if (id == 1) {
            iconView.setImageResource(R.drawable.vector_equalizer_save);
            iconView.setSelected(true);
        } else {
            iconView.setImageResource(getEffectIcon(effect));
            iconView.setSelected(false);
        }
        nameText.setText(effect.getName());
    }

    /**
     * Lists every effect but the first: getCount reports one fewer than the list size and getView
     * shifts each position by one. With 14 effects there are 13 rows, and row 0 shows effects[1].
     */
    private class EffectAdapter extends BaseAdapter {
        @Override
        public TempoEffect getItem(int position) {
            return effects.get(position);
        }

        // the first effect is not listed
        @Override
        public int getCount() {
            // The empty check keeps the count at 0 instead of -1 before anything has loaded.
            return effects.isEmpty() ? 0 : effects.size() - 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            EffectViewHolder effectViewHolder;
            // Rows are recycled: a new row stores its holder as the view tag, and a reused row
            // takes its holder back from that tag.
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.item_equalizer_popup, viewGroup, false);
                effectViewHolder = new EffectViewHolder(view);
                view.setTag(effectViewHolder);
            } else {
                effectViewHolder = (EffectViewHolder) view.getTag();
            }
            effectViewHolder.bind(getItem(position + 1));
            return view;
        }
    }

    /**
     * The holder is its row's click and long-click listener, so both handlers act on whichever
     * effect the recycled row currently shows.
     */
    private class EffectViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView iconView;
        TextView nameView;
        TempoEffect effect;
        View itemView;

        EffectViewHolder(View view) {
            itemView = view;
            iconView = view.findViewById(R.id.item_equalizer_popup_icon);
            nameView = view.findViewById(R.id.item_equalizer_popup_name);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        public void bind(TempoEffect tempoEffect) {
            effect = tempoEffect;
            iconView.setImageResource(getEffectIcon(tempoEffect));
            nameView.setText(tempoEffect.getName());
            int color = selectedType == tempoEffect.getId() ? DialogStyles.accentColor() : ThemeManager.getInstance().getCurrentTheme().getPopupItemColor();
            // Multiplies the icon's colors by the row color, so the icon matches the text.
            iconView.setColorFilter(new LightingColorFilter(color, 1));
            nameView.setTextColor(color);
        }

        @Override
        public void onClick(View view) {
            dismissPopup();
            EqualizerDataHelper.getInstance().applyTempoEffect(effect);
        }

        @Override
        public boolean onLongClick(View view) {
            dismissPopup();
            // The flag is true only for ids above 13, which are the effects with no entry in the
            // icon table.
            TempoDialogs.showTempoEditMenu((ActivityEqualizer) activity, effect, effect.getId() > 13);
            // Returning true consumes the long press, so the click handler does not also fire.
            return true;
        }
    }
}
