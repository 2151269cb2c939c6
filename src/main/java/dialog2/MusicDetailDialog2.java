/*
 * Shows the per-track action grid for a song, with a custom header carrying the title, a favorite
 * toggle and a details button. newInstance stores the track and its containing set in the
 * arguments, and readArguments restores both fields, which createItems and the click handlers rely
 * on. createItems uses the set to choose between a remove entry and a delete entry. onItemSelected
 * either runs an action straight away or builds a follow-up dialog and shows it with the matching
 * fragment manager, while onTitleViewCreated swaps the stock header for its own layout and wires
 * its three controls.
 */
package dialog2;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentManager;

import audio.mediaplayer.ipod.musicplayer.R;

import app.ui.util.HighlightUtils;
import app.ui.util.PulseAnimator;
import app.menu.DialogData;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import theme.Theme;

import app.ui.util.ColorUtils;
import util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import app.playback.AudioController;

import dialog.GridDialog;
import dialog.BottomRecyclerDialog.MenuItem2;

public class MusicDetailDialog2 extends GridDialog {
    /**
     * The set the track belongs to here. Only its id is read in this class, and it is also handed
     * to the remove dialog.
     */
    private MusicSet musicSet;
    private Music music;

    public static MusicDetailDialog2 newInstance(Music music, MusicSet musicSet) {
        MusicDetailDialog2 dialog = new MusicDetailDialog2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putParcelable("set", musicSet);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.play_next_2, R.drawable.ic_more_next_play));
        items.add(MenuItem2.create(R.string.add_to, R.drawable.ic_more_add));
        items.add(MenuItem2.create(R.string.operation_enqueue, R.drawable.ic_more_queue));
        items.add(MenuItem2.create(R.string.dlg_ringtone_2, R.drawable.ic_more_ringtone));
        items.add(MenuItem2.create(R.string.audio_editor_title, R.drawable.ic_menu_audio_editor));
        items.add(MenuItem2.create(R.string.dlg_manage_artwork, R.drawable.ic_more_artwork));
        items.add(MenuItem2.create(R.string.dlg_share_music, R.drawable.ic_more_share));
        int deleteTitle, deleteIcon;
        // Ids -11, -2 and any positive id give a remove entry; every other id gives a delete
        // entry. For example, id 7 yields remove and id -1 yields delete.
        if (musicSet.getId() == -11 || musicSet.getId() == -2 || musicSet.getId() > 0) {
            deleteTitle = R.string.remove;
            deleteIcon = R.drawable.ic_more_remove;
        } else {
            deleteTitle = R.string.delete;
            deleteIcon = R.drawable.ic_more_delete;
        }
        items.add(MenuItem2.create(deleteTitle, deleteIcon));
        return items;
    }

    @Override
    protected void onItemSelected(MenuItem2 menuItem) {
        // The grid closes before any action, including entries that only show another dialog.
        dismiss();
        BaseDialogFragment dialog;
        FragmentManager manager;
        // Direct actions return inside their case. Dialog cases set both dialog and manager and
        // break to the shared show call, and the default returns so an unset dialog never reaches
        // it.
        switch (menuItem.getTitle()) {
            case R.string.add_to:
                ActivityPlaylistSelect.startWithMusic(activity, music);
                return;
            case R.string.audio_editor_title:
                ActivityAudioEditor.launch(activity, music);
                return;
            case R.string.delete:
                // Each CommonDialog case passes its own integer code with a DialogData: 1 here, 6
                // for the ringtone entry and 2 for remove, which alone also carries the set.
                dialog = CommonDialog.newInstanceWithData(1, new DialogData().setMusic(music));
                manager = getHostFragmentManager();
                break;
            case R.string.dlg_manage_artwork:
                dialog = ArtworkDialog.newInstance(ArtworkRequest.create(music));
                // Artwork uses the activity's own fragment manager. The other dialogs go through
                // getHostFragmentManager.
                manager = activity.getSupportFragmentManager();
                break;
            case R.string.dlg_ringtone_2:
                dialog = CommonDialog.newInstanceWithData(6, new DialogData().setMusic(music));
                manager = getHostFragmentManager();
                break;
            case R.string.dlg_share_music:
                HighlightUtils.shareMusic(activity, music);
                return;
            case R.string.operation_enqueue:
                AudioController.getInstance().appendMusic(music);
                return;
            case R.string.play_next_2:
                AudioController.getInstance().appendMusicToNext(music);
                return;
            case R.string.remove:
                dialog = CommonDialog.newInstanceWithData(2, new DialogData().setMusic(music).setMusicSet(musicSet));
                manager = getHostFragmentManager();
                break;
            default:
                return;
        }
        dialog.show(manager, null);
    }

    @Override
    public void readArguments(Bundle arguments) {
        // Both fields are null until this runs; onTitleViewCreated reads music.getTitle and
        // createItems reads musicSet.getId.
        music = arguments.getParcelable("music");
        musicSet = arguments.getParcelable("set");
    }

    @Override
    protected void onTitleViewCreated(View titleView, TextView titleText, ImageView titleIcon) {
        ViewGroup parent = (ViewGroup) titleView;
        // The stock header children are removed, and the custom layout is inflated straight into
        // the same parent.
        parent.removeAllViews();
        LayoutInflater.from(titleView.getContext()).inflate(R.layout.dialog_music_detail_title, parent, true);

        // Assigns the inherited titleView field, while the titleView parameter is still used for
        // the lookups below.
        this.titleView = titleView.findViewById(R.id.bottom_menu_title);
        this.titleView.setText(music.getTitle());
        this.titleView.setOnClickListener(this::onEditTagsClick);

        ImageView favoriteView = (ImageView) titleView.findViewById(R.id.bottom_menu_title_icon);
        // Two drawables go into a selector, and setSelected with the track's favorite flag picks
        // which one is shown.
        favoriteView.setImageDrawable(ColorUtils.createSelectorDrawable(titleView.getContext(), new int[]{R.drawable.ic_favorite_default, R.drawable.ic_favorite_selectted}));
        favoriteView.setSelected(music.isFavorite());
        // The lambda captures favoriteView so the click handler can pulse and re-select that icon.
        favoriteView.setOnClickListener(v -> onFavoriteClick(favoriteView, v));

        ImageView detailView = (ImageView) titleView.findViewById(R.id.bottom_menu_title_icon_2);
        detailView.setImageResource(R.drawable.ic_more_song_detail);
        detailView.setOnClickListener(this::onShowMenuClick);
    }

    private void onEditTagsClick(View v) {
        dismiss();
        ActivityEditTags.start(activity, music);
    }

    private void onFavoriteClick(ImageView imageView, View v) {
        // Without a network connection the tap does nothing: neither the toggle nor the animation
        // runs.
        if (NetworkUtil.isNetworkAvailable()) {
            PulseAnimator.getInstance().pulse(imageView);
            AudioController.getInstance().toggleFavorite(music);
            // Selection is read back from the track after the toggle rather than flipped locally.
            imageView.setSelected(music.isFavorite());
        }
    }

    private void onShowMenuClick(View v) {
        dismiss();
        // After closing this grid, opens the separate MusicDetailDialog for the same track through
        // the host fragment manager.
        MusicDetailDialog.newInstance(music).show(getHostFragmentManager(), null);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogFavorite".equals(tag)) {
            // The favorite icon gets a state list built from the theme icon color and a fixed
            // color.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(theme.getIconColor(), 0xFFFF5A5A));
            return true;
        } else if ("dialogTitleIcon".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getIconColor()));
            return true;
        }
        // Unhandled tags go to the base dialog's theming.
        return super.applyTheme(theme, tag, view);
    }

}
