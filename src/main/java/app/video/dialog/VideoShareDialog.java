/*
 * Displays where a video was saved and offers to share or delete it, forwarding the choice to a
 * ShareListener. The path arrives through the arguments set in newInstance and is read back in
 * onCreateView. onStart makes the dialog not cancelable, so it closes only through its buttons,
 * and each button dismisses before calling the listener.
 */
package app.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.base.activity.BaseDialogFragment;
import theme.Theme;
import app.theme.ThemeManager;

public class VideoShareDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Set in onCreateView from the "path" argument and passed unchanged to onShare.
     */
    private String filePath;
    private ShareListener listener;

    public interface ShareListener {
        void onDelete();

        void onShare(String path);
    }

    public static VideoShareDialog newInstance(String path) {
        VideoShareDialog videoShareDialog = new VideoShareDialog();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        videoShareDialog.setArguments(bundle);
        return videoShareDialog;
    }

    @Override // base.BaseDialogFragment
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Only views tagged "dialogView" are recolored, with EditText handled in its own branch,
        // and the base handler always runs afterwards.
        if ("dialogView".equals(tag)) {
            if (view instanceof TextView && !(view instanceof EditText)) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getAccentColor());
            } else if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setTextColor(theme.getTextColor());
                editText.setHighlightColor(theme.getSecondaryTextColor());
                editText.setHintTextColor(theme.getSecondaryTextColor());
            }
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        // Dismissing before dispatch closes the dialog on any tap, even when no listener is set.
        dismiss();
        int id = view.getId();
        // delete_confirm calls onDelete and delete_share calls onShare with the stored path; any
        // other id only dismisses.
        if (id != R.id.delete_confirm) {
            if (id == R.id.delete_share) {
                ShareListener shareListener = this.listener;
                if (shareListener != null) {
                    shareListener.onShare(this.filePath);
                }
            }
        } else if (this.listener != null) {
            this.listener.onDelete();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        this.filePath = getArguments().getString("path");
        View view = inflater.inflate(R.layout.video_dialog_cut_share, parent, false);
        view.findViewById(R.id.delete_share).setOnClickListener(this);
        view.findViewById(R.id.delete_confirm).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.video_name)).setText(this.activity.getResources().getString(R.string.video_save_to) + this.filePath);
        ThemeManager.getInstance().applyTheme(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // After this, back presses and outside taps no longer close the dialog, which leaves only
        // the two buttons.
        getDialog().setCancelable(false);
    }

    public void setShareListener(ShareListener shareListener) {
        this.listener = shareListener;
    }
}
