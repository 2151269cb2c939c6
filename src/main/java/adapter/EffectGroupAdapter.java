/*
 * Lists equalizer effect groups in a RecyclerView whose first row is a caller-supplied custom
 * view, so group i sits at adapter position i + 1. Each group row shows an icon, a name and a
 * "use" button. The button is selected when effect groups are enabled and the group is the current
 * one in EqualizerDataHelper. Pressing it makes the group current and switches effects on or off,
 * and refreshState then repaints only the buttons through an "updateState" payload. Groups with an
 * id of 1 or more also get a "more" button that opens EffectGroupDialog.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.equalizer.EqualizerDataHelper;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.EffectGroup;

import dialog2.EffectGroupDialog;

import app.theme.ThemeManager;

import app.ui.util.ColorUtils;
import util.DensityUtil;
import util.DrawableUtil;
import util.ListUtils;
import util.ViewUtils;

import java.util.List;

public class EffectGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private List<EffectGroup> groups;
    private BaseActivity activity;
    /**
     * A single view instance that EffectCustomHolder shows as row 0; the adapter never inflates
     * it.
     */
    private View customView;

    public EffectGroupAdapter(BaseActivity activity, View customView) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.customView = customView;
    }

    public void refreshState() {
        // Starts at 1 and covers count - 1 rows, so the custom row never receives the payload.
        // With three groups, positions 1 to 3 are updated.
        notifyItemRangeChanged(1, getItemCount() - 1, "updateState");
    }

    public void setEffectGroups(List<EffectGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // Adds one row for the custom view, so the count is at least 1 even when there are no
        // groups.
        return ListUtils.size(groups) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 marks the custom row, and every other position falls back to the default type.
        if (position == 0) return 2;
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The custom row has nothing to bind. Group rows subtract 1 from the position to skip it.
        if (holder.getItemViewType() == 2) return;
        ((EffectGroupHolder) holder).bind(groups.get(position - 1));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is inspected. If it is "updateState", a group row refreshes its
        // button alone; otherwise a full bind happens.
        if (holder.getItemViewType() != 2 && !payloads.isEmpty() && "updateState".equals(payloads.get(0))) {
            ((EffectGroupHolder) holder).updateSelection();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) return new EffectCustomHolder(customView);
        return new EffectGroupHolder(inflater.inflate(R.layout.activity_effect_group_grid_item, parent, false));
    }

    private class EffectCustomHolder extends RecyclerView.ViewHolder {

        public EffectCustomHolder(View itemView) {
            super(itemView);

        }
    }

    private class EffectGroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iconView;
        private final ImageView moreView;
        private final TextView nameView;
        private final TextView useView;
        private EffectGroup group;

        public EffectGroupHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.group_effect_item_icon);
            moreView = itemView.findViewById(R.id.group_effect_item_more);
            nameView = itemView.findViewById(R.id.group_effect_item_name);
            useView = itemView.findViewById(R.id.group_effect_item_use);
            moreView.setOnClickListener(this);
            useView.setOnClickListener(this);
            // The use button's colors are computed once, here, from the theme color at the time
            // the holder is created.
            int color = ThemeManager.getInstance().getTheme().getThemeColor();
            int radius = DensityUtil.dpToPx(itemView.getContext(), 100);
            int strokeWidth = DensityUtil.dpToPx(itemView.getContext(), 1.5f);
            ViewUtils.setBackgroundCompat(useView, ColorUtils.createStateList(
                    DrawableUtil.createRoundDrawable(radius, strokeWidth, color, 0x1AFFFFFF),
                    DrawableUtil.createRoundDrawable(radius, strokeWidth, 0x80FFFFFF, 0x1AFFFFFF),
                    null));
            useView.setTextColor(ColorUtils.blend(color, 0x80FFFFFF));

        }

        public void bind(EffectGroup group) {
            this.group = group;
            // Groups with an id of 1 or more get the custom icon and the "more" button. Other
            // groups pass getPosition() as their icon resource.
            if (group.getId() >= 1) {
                moreView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.vector_sound_custom);
            } else {
                moreView.setVisibility(View.GONE);
                iconView.setImageResource(group.getPosition());
            }
            // A non-zero category is used as a string resource id and takes precedence over the
            // stored name.
            if (group.getCategory() != 0) {
                nameView.setText(group.getCategory());
            } else {
                nameView.setText(group.getName());
            }
            updateSelection();
        }

        public void updateSelection() {
            // Both conditions must hold: a group that is current while effect groups are disabled
            // still shows "use".
            boolean selected = EqualizerDataHelper.getInstance().isEffectGroupEnabled() && group.equals(EqualizerDataHelper.getInstance().getCurrentGroup());
            useView.setSelected(selected);
            useView.setText(selected ? R.string.in_use : R.string.use);
        }

        @Override
        public void onClick(View v) {
            if (v == moreView) {
                EffectGroupDialog.newInstance(group).show(activity.getSupportFragmentManager(), null);
            } else if (v == useView) {
                // Read before calling EqualizerDataHelper, so it holds the opposite of the
                // pre-click state. Pressing an unselected button passes true, and pressing a
                // selected one passes false.
                boolean selected = !useView.isSelected();
                // The group is made current first, so that switchGroup acts on this group.
                EqualizerDataHelper.getInstance().selectGroup(group, true);
                EqualizerDataHelper.getInstance().switchGroup(selected, true);
            }
        }
    }
}
