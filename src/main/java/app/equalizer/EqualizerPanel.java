/*
 * Drives the equalizer header: its title and icon show the current effect, and tapping it opens a
 * drop-down PopupWindow listing stored effects. Effects load from MusicDatabase on a
 * BackgroundTask and are copied into the shared effects list through BackgroundExecutor.post, both
 * at construction and each time the popup opens. The inner EffectAdapter reads that list and is
 * notified when a load lands while a popup is showing. showPopup creates the popup and adapter
 * together, and dismissPopup clears them together. Tapping a row applies its effect through
 * EqualizerDataHelper; long-pressing opens the edit menu.
 */
package app.equalizer;

import android.content.res.ColorStateList;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import app.database.BackgroundTask;
import app.database.MusicDatabase;
import app.ui.util.MusicPreferences;
import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.EqualizerEffect;

import app.ui.util.DrawableUtils;
import app.theme.ThemeManager;
import executor.BackgroundExecutor;
import app.ui.util.ColorUtils;
import util.ReceiverUtils;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class EqualizerPanel {

    /**
     * Twelve icons for preset ids 2 through 13 in that order, looked up through iconFor.
     */
    private static final int[] EFFECT_ICONS = {R.drawable.vector_effect_normal, R.drawable.vector_effect_bassboost, R.drawable.vector_effect_purevoice, R.drawable.vector_effect_classical, R.drawable.vector_effect_dance, R.drawable.vector_effect_flat, R.drawable.vector_effect_folk, R.drawable.vector_effect_heavymetal, R.drawable.vector_effect_hiphop, R.drawable.vector_effect_jazz, R.drawable.vector_effect_pop, R.drawable.vector_effect_rock};

    private class EffectAdapter extends BaseAdapter {

        /**
         * Holds one row's views and the effect it shows. It is rebound on each getView call, so
         * the click handlers act on the effect currently shown.
         */
        private class EffectItemHolder implements OnClickListener, OnLongClickListener {
            EqualizerEffect effect;
            View itemView;
            ImageView iconView;
            TextView nameView;

            EffectItemHolder(View holderView) {
                this.itemView = holderView;
                this.iconView = holderView.findViewById(R.id.item_equalizer_popup_icon);
                this.nameView = holderView.findViewById(R.id.item_equalizer_popup_name);
                holderView.setOnClickListener(this);
                holderView.setOnLongClickListener(this);
            }

            public void bind(EqualizerEffect effect) {
                this.effect = effect;
                this.iconView.setImageResource(EqualizerPanel.this.iconFor(effect));
                this.nameView.setText(effect.getDisplayName(this.itemView.getContext()));
                // The row whose preset id equals the id captured when the popup opened gets the
                // accent color. Every other row uses the theme text color.
                int color = EqualizerPanel.this.selectedType == effect.getPresetId() ? DialogStyles.accentColor() : ThemeManager.getInstance().getTheme().getTextColor();
                this.iconView.setColorFilter(new LightingColorFilter(color, 1));
                this.nameView.setTextColor(color);
            }

            public void onClick(View v) {
                EqualizerPanel.this.dismissPopup();
                EqualizerDataHelper.getInstance().applyEqualizerEffect(this.effect);
            }

            /**
             * The popup closes before the edit menu opens, and the cast requires the panel's
             * activity to be an ActivityEqualizer. Delete is offered only for preset ids above 13,
             * past the range iconFor maps to built-in icons.
             */
            public boolean onLongClick(View v) {
                EqualizerPanel.this.dismissPopup();
                ActivityEqualizer activityEqualizer = (ActivityEqualizer) EqualizerPanel.this.activity;
                boolean deletable = this.effect.getPresetId() > 13;
                EqualizerDialogs.showEffectEditMenu(activityEqualizer, this.effect, deletable);
                return true;
            }
        }

        private EffectAdapter() {
        }

        public EqualizerEffect getItem(int position) {
            return EqualizerPanel.this.effects.get(position);
        }

        // The first effect is left out of the list.
        public int getCount() {
            return EqualizerPanel.this.effects.isEmpty() ? 0 : EqualizerPanel.this.effects.size() - 1;
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Views are recycled through the holder stored in the tag. Row p shows effects[p + 1] to
         * match getCount, so row 0 binds the second effect.
         */
        public View getView(int position, View view, ViewGroup viewGroup) {
            EffectItemHolder holder;
            if (view == null) {
                view = EqualizerPanel.this.activity.getLayoutInflater().inflate(R.layout.item_equalizer_popup, viewGroup, false);
                holder = new EffectItemHolder(view);
                view.setTag(holder);
            } else {
                holder = (EffectItemHolder) view.getTag();
            }
            holder.bind(getItem(position + 1));
            return view;
        }
    }

    private BaseActivity activity;
    private EffectAdapter adapter;
    /**
     * Filled only by the posted load runnables. Until the first load arrives it is empty, and
     * getCount returns 0.
     */
    private final List<EqualizerEffect> effects;
    /**
     * Non-null only while a popup is showing. dismissPopup clears it together with adapter, so a
     * later load does not notify an adapter from a closed popup.
     */
    private PopupWindow popup;
    /**
     * Preset id of the current effect, captured each time the popup opens.
     */
    private int selectedType;
    private View rootView;
    private TextView titleView;
    private ImageView iconView;

    public EqualizerPanel(BaseActivity activity, View root) {
        this.rootView = root;
        this.effects = new ArrayList<>();
        this.activity = activity;
        this.titleView = root.findViewById(R.id.equalizer_text);
        this.titleView.setTextColor(textTint());
        this.iconView = root.findViewById(R.id.equalizer_icon);
        ImageViewCompat.setImageTintList(this.iconView, iconTint());
        ImageViewCompat.setImageTintList(root.findViewById(R.id.equalizer_text_arrow), iconTint());
        ImageViewCompat.setImageTintList(root.findViewById(R.id.equalizer_line), iconTint());
        // Initial load so the list is ready for the first popup. The adapter is null unless a
        // popup opened before this load finished, hence the check.
        BackgroundTask.execute(new Runnable() {
            public void run() {
                final List<EqualizerEffect> list = MusicDatabase.getInstance().getAllEffects();
                BackgroundExecutor.getInstance().post(new Runnable() {
                    public void run() {
                        EqualizerPanel.this.effects.clear();
                        EqualizerPanel.this.effects.addAll(list);
                        if (EqualizerPanel.this.adapter != null) {
                            EqualizerPanel.this.adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        this.iconView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // When the current preset id is 1, the icon opens the save dialog instead of the
                // popup; updateDisplay shows the save icon in that same case. The cast requires
                // the activity to be an ActivityEqualizer.
                if (EqualizerDataHelper.getInstance().getEqualizerEffect().getPresetId() == 1) {
                    EqualizerDialogs.showNewEffectDialog((ActivityEqualizer) EqualizerPanel.this.activity);
                } else {
                    EqualizerPanel.this.showPopup();
                }
            }
        });
        root.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                EqualizerPanel.this.showPopup();
            }
        });
    }

    private ColorStateList iconTint() {
        return ColorUtils.createColorStateList(-1275068417, DialogStyles.accentColor(), 1644167167);
    }

    private ColorStateList textTint() {
        return ColorUtils.createColorStateList(-1, DialogStyles.accentColor(), 1644167167);
    }

    private void dismissPopup() {
        PopupWindow popupWindow = this.popup;
        if (popupWindow != null) {
            popupWindow.dismiss();
            this.popup = null;
            this.adapter = null;
        }
    }

    /**
     * Subtracts 2 from the preset id to index EFFECT_ICONS, so id 2 gives the normal icon and 13
     * the rock icon. Ids below 2 or above 13, such as 1 or 14, fall back to the defined-effect
     * icon.
     */
    private int iconFor(EqualizerEffect effect) {
        int index = effect.getPresetId() - 2;
        return (index < 0 || index >= EFFECT_ICONS.length) ? R.drawable.vector_effect_defined : EFFECT_ICONS[index];
    }

    /**
     * Starts a fresh reload, then replaces any open popup. The reload posts back later; if it
     * lands while this new popup is open, the new adapter is the one notified.
     */
    private void showPopup() {
        BackgroundTask.execute(new Runnable() {
            public void run() {
                final List<EqualizerEffect> list = MusicDatabase.getInstance().getAllEffects();
                BackgroundExecutor.getInstance().post(new Runnable() {
                    public void run() {
                        EqualizerPanel.this.effects.clear();
                        EqualizerPanel.this.effects.addAll(list);
                        if (EqualizerPanel.this.adapter != null) {
                            EqualizerPanel.this.adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        dismissPopup();
        // The guide shows only once. The preference is cleared as soon as it reads true, so the
        // next popup is the plain one.
        final boolean showGuide = MusicPreferences.getInstance().isEqGuide();
        int width = this.rootView.getWidth();
        this.popup = new PopupWindow(this.activity);
        this.popup.setFocusable(true);
        this.popup.setOutsideTouchable(true);
        // With the guide, the window is twice the header width while the list is held at the
        // header width, leaving the other half for the guide.
        this.popup.setWidth(showGuide ? width * 2 : width);
        this.popup.setHeight(-2);
        this.popup.setAnimationStyle(R.style.EditMorePopupAnim);
        this.popup.setBackgroundDrawable(new ColorDrawable(0));
        View popupView = this.activity.getLayoutInflater().inflate(R.layout.popup_equalizer, null);
        ListView listView = popupView.findViewById(R.id.popup_content);
        ViewUtils.setBackground(listView, ThemeManager.getInstance().getTheme().getPopupBackground());
        if (showGuide) {
            MusicPreferences.getInstance().setEqGuide(false);
            popupView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    EqualizerPanel.this.dismissPopup();
                }
            });
            LayoutParams listParams = listView.getLayoutParams();
            listParams.width = width;
            listView.setLayoutParams(listParams);
            final View guide = popupView.findViewById(R.id.popup_gide);
            ViewUtils.setVisible(guide, true);
            Drawable guideDrawable = DrawableUtils.wrap(ContextCompat.getDrawable(this.activity, ReceiverUtils.isRtl(this.activity) ? R.drawable.equalizer_gide_bg : R.drawable.equalizer_gide_bg_left));
            DrawableUtils.setTint(guideDrawable, ThemeManager.getInstance().getTheme().getTintColor());
            ViewUtils.setBackground(guide, guideDrawable);
            // Deferred with post, so the animation starts after showPopup has returned and the
            // popup has been shown.
            guide.post(new Runnable() {
                public void run() {
                    guide.startAnimation(AnimationUtils.loadAnimation(EqualizerPanel.this.activity, R.anim.popup_gide));
                }
            });
        }
        // Captured before the adapter is built, so bind compares each row against the effect that
        // was active when the popup opened.
        this.selectedType = EqualizerDataHelper.getInstance().getEqualizerEffect().getPresetId();
        EffectAdapter equalizerPopupAdapter = new EffectAdapter();
        this.adapter = equalizerPopupAdapter;
        listView.setAdapter(equalizerPopupAdapter);
        this.popup.setContentView(popupView);
        this.popup.showAsDropDown(this.rootView);
    }

    /**
     * Preset id 1 shows the save icon in selected state; any other id clears the selection and
     * uses iconFor. The title always follows the effect's display name.
     */
    public void updateDisplay(EqualizerEffect effect) {
        if (effect.getPresetId() == 1) {
            this.iconView.setImageResource(R.drawable.vector_equalizer_save);
            this.iconView.setSelected(true);
        } else {
            this.iconView.setSelected(false);
            this.iconView.setImageResource(iconFor(effect));
        }
        this.titleView.setText(effect.getDisplayName(this.activity));
    }
}
