/*
 * Edits the list of subtitle languages. onCreateView loads the saved selection and the full
 * default list from SubtitleLanguages and shows them in two RecyclerViews that share one adapter
 * class: a horizontal strip of chosen languages and a vertical list with a check state per
 * language. Both holder types change selectedLanguages in place and then refresh both adapters,
 * because the strip shows that list directly and the full list derives each check state from it.
 * Confirm saves the selection and posts a LanguageChangeEvent on the EventBus; cancel dismisses
 * without saving.
 */
package app.video.dialog;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.lb.country.Language;

import com.prisario.base.activity.BaseDialogFragment;
import bus.EventBus;
import settings.AppSettings;
import decoration.DecorationPlaceholder;
import event.LanguageChangeEvent;
import subtitle.SubtitleLanguages;
import theme.Theme;
import app.theme.ThemeManager;
import util.DensityUtil;
import util.DrawableUtil;
import app.ui.util.ColorUtils;
import util.ListUtils;
import util.ScreenUtils;
import util.ViewUtils;

import java.util.List;

public class SubtitleLanguageDialog extends BaseDialogFragment implements View.OnClickListener {
    private LanguageAdapter selectedAdapter;
    /**
     * The list both holder types edit and the one saved on confirm; new picks are appended at its
     * end.
     */
    private List<Language> selectedLanguages;
    private LanguageAdapter allAdapter;
    private List<Language> allLanguages;
    /**
     * Kept so a newly added language can be scrolled into view in the strip.
     */
    private LinearLayoutManager layoutManager;

    public static SubtitleLanguageDialog newInstance() {
        return new SubtitleLanguageDialog();
    }

    @Override
    protected int getWindowWidth(Configuration configuration) {
        // The dialog takes 80% of the screen width, for example 864 px on a screen 1080 px wide.
        return (int) (ScreenUtils.getScreenWidth(this.activity) * 0.8f);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.subtitle_cancel) {
            if (id == R.id.subtitle_confirm) {
                dismiss();
                // An empty selection is neither saved nor posted; confirming with every language
                // removed just closes the dialog.
                if (this.selectedLanguages != null && !this.selectedLanguages.isEmpty()) {
                    SubtitleLanguages.saveLanguages(this.selectedLanguages);
                    EventBus.getInstance().post(new LanguageChangeEvent(this.selectedLanguages));
                }
            }
        } else {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_dialog_subtitle_language, null);

        selectedLanguages = SubtitleLanguages.getLanguages();
        allLanguages = SubtitleLanguages.getDefaultLanguages();

        RecyclerView selectedList = view.findViewById(R.id.subtitle_language_recycler1);
        // Adds a 6 dp item decoration to the strip, with its start and end edges disabled.
        final DecorationPlaceholder placeholder = new DecorationPlaceholder(DensityUtil.dpToPx(activity, 6.0f));
        placeholder.setStartEdgeEnabled(false);
        placeholder.setEndEdgeEnabled(false);
        selectedList.addItemDecoration(placeholder);
        // Adapter type 0 is the chosen-languages strip.
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        selectedList.setLayoutManager(layoutManager);
        selectedAdapter = new LanguageAdapter(inflater, 0);
        selectedList.setAdapter(selectedAdapter);

        RecyclerView allList = view.findViewById(R.id.subtitle_language_recycler2);
        // Adapter type 1 is the full language list.
        allList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        allAdapter = new LanguageAdapter(inflater, 1);
        allList.setAdapter(allAdapter);

        view.findViewById(R.id.subtitle_cancel).setOnClickListener(this);
        view.findViewById(R.id.subtitle_confirm).setOnClickListener(this);

        ThemeManager.getInstance().applyTheme(view);
        return view;
    }

    private class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        // 0: horizontal list of chosen languages, 1: vertical list of all languages
        private int listType;

        public LanguageAdapter(LayoutInflater inflater, int listType) {
            this.inflater = inflater;
            this.listType = listType;
        }

        @Override
        public int getItemCount() {
            // The count follows whichever list matches this adapter's listType.
            return ListUtils.size(listType == 0 ? selectedLanguages : allLanguages);
        }

        @Override
        public int getItemViewType(int position) {
            // The list type doubles as the view type, so onCreateViewHolder and onBindViewHolder
            // pick the holder class from it; each adapter produces only one type.
            return listType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast must match the holder built in onCreateViewHolder: type 1 binds from
            // allLanguages, any other type from selectedLanguages.
            if (holder.getItemViewType() == 1) {
                ((LanguageSelectHolder) holder).bind(allLanguages.get(position));
            } else {
                ((SelectedLanguageHolder) holder).bind(selectedLanguages.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new SelectedLanguageHolder(inflater.inflate(R.layout.video_dialog_subtitle_language_item_horizontal, parent, false));
            }
            return new LanguageSelectHolder(inflater.inflate(R.layout.video_dialog_subtitle_language_item_vertical, parent, false));
        }
    }

    /**
     * Row of the full list; its icon's selected state mirrors whether the language is in
     * selectedLanguages.
     */
    private class LanguageSelectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Language language;
        private TextView nameView;
        private ImageView selectIcon;

        public LanguageSelectHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.language_item_name);
            selectIcon = itemView.findViewById(R.id.language_item_select);
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            nameView.setTextColor(theme.getTextColor());
            // The icon is tinted from a selected-state list built from the secondary text and
            // accent colors, so its color follows the setSelected call in bind.
            ImageViewCompat.setImageTintList(selectIcon, ColorUtils.createSelectedStateList(theme.getSecondaryTextColor(), theme.getAccentColor()));
            itemView.setOnClickListener(this);
        }

        public void bind(Language language) {
            this.language = language;
            nameView.setText(language.getDisplayName());
            // contains relies on Language equality, so a row shows as chosen whenever an equal
            // object is in selectedLanguages.
            selectIcon.setSelected(selectedLanguages.contains(language));
        }

        @Override
        public void onClick(View view) {
            // The icon state set in bind decides the action: a tap adds a language not yet chosen
            // and removes one already chosen.
            if (!selectIcon.isSelected()) {
                selectedLanguages.add(language);
                selectedAdapter.notifyDataSetChanged();
                allAdapter.notifyDataSetChanged();
                // The new language sits at the end of the strip (with four chosen, at position 3),
                // so the strip scrolls there.
                layoutManager.scrollToPosition(selectedAdapter.getItemCount() - 1);
            } else {
                selectedLanguages.remove(language);
                selectedAdapter.notifyDataSetChanged();
                allAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Chip in the horizontal strip; only its remove icon reacts to taps.
     */
    private class SelectedLanguageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Language language;
        private TextView nameView;
        private ImageView removeIcon;

        public SelectedLanguageHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.language_item_name);
            removeIcon = itemView.findViewById(R.id.language_item_remove);
            removeIcon.setOnClickListener(this);
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            // Rounded background: translucent white (0x1AFFFFFF) or translucent black (0x1A000000)
            ViewUtils.setBackground(itemView, DrawableUtil.createRoundRectDrawable(DensityUtil.dpToPx(itemView.getContext(), 36.0f), AppSettings.getInstance().isDarkTheme() ? 452984831 : 436207616));
            nameView.setTextColor(theme.getTextColor());
            ImageViewCompat.setImageTintList(removeIcon, ColorStateList.valueOf(theme.getSecondaryTextColor()));
        }

        public void bind(Language language) {
            this.language = language;
            nameView.setText(language.getDisplayName());
        }

        @Override
        public void onClick(View view) {
            // Removing from the strip also clears the check in the full list, because both
            // adapters are refreshed from the same list.
            selectedLanguages.remove(language);
            selectedAdapter.notifyDataSetChanged();
            allAdapter.notifyDataSetChanged();
        }
    }
}
