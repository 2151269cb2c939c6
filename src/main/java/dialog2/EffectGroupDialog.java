/*
 * Shows a small action sheet for one saved equalizer effect group, with edit, rename, delete and
 * cancel buttons. newInstance packs the group into the arguments Bundle, and createContentView
 * unpacks it into the field and wires all four buttons to onClick. onClick closes the sheet before
 * running the chosen action through EqualizerDataHelper, ActivityEqualizer or EffectDialogs.
 */
package dialog2;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import audio.mediaplayer.ipod.musicplayer.R;

import app.equalizer.EffectDialogs;
import app.equalizer.EqualizerDataHelper;
import app.ui.util.HighlightUtils;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.EffectGroup;

import dialog.ColorThemedDialog;

public class EffectGroupDialog extends ColorThemedDialog implements View.OnClickListener {
    /**
     * Filled from the arguments in createContentView; onClick relies on that having run first.
     */
    private EffectGroup effectGroup;

    public static EffectGroupDialog newInstance(EffectGroup effectGroup) {
        EffectGroupDialog dialog = new EffectGroupDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("effectGroup", effectGroup);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        effectGroup = getArguments().getParcelable("effectGroup");
        View view = inflater.inflate(R.layout.dialog_effect_group_edit, null);
        view.findViewById(R.id.edit).setOnClickListener(this);
        view.findViewById(R.id.rename).setOnClickListener(this);
        view.findViewById(R.id.delete).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        HighlightUtils.highlight(view, view.findViewById(R.id.text_edit),
                view.findViewById(R.id.text_rename), view.findViewById(R.id.text_delete));
        return view;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // A fixed color, independent of the current theme.
        return new ColorDrawable(0xFF2A2A2A);
    }

    @Override
    public void onClick(View v) {
        // Dismissal happens for every button, and cancel has no case below, so it only closes the
        // sheet. The state-loss variant lets this run even after the host has saved its state.
        dismissAllowingStateLoss();
        switch (v.getId()) {
            case R.id.edit:
                // The group is selected and switched to before start is called, so the helper
                // already holds this group when ActivityEqualizer launches.
                EqualizerDataHelper.getInstance().selectGroup(effectGroup, true);
                EqualizerDataHelper.getInstance().switchGroup(true, true);
                ActivityEqualizer.start(activity, effectGroup);
                break;
            case R.id.rename:
                EffectDialogs.showRenameEffectDialog(activity, effectGroup);
                break;
            case R.id.delete:
                EffectDialogs.showDeleteEffectDialog(activity, effectGroup);
                break;
        }
    }
}
