/*
 * Shows a grid of actions for one song, under a custom header with the song title, a favorite
 * toggle and a details button. The song travels through the fragment arguments: newInstance stores
 * it under "music", and readArguments reads it back into the music field that every handler below
 * uses. createItems supplies the grid entries. onItemSelected matches the tapped entry by its
 * title resource id, so the titles and the switch cases must stay in step. applyTheme tints the
 * header icons according to their view tags.
 */
package dialog2;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import androidx.core.widget.ImageViewCompat;

import app.database.BackgroundTask;
import app.database.MusicDatabase;
import app.menu.DialogData;
import app.ui.util.HighlightUtils;
import app.ui.util.PulseAnimator;

import app.playback.AudioController;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import dialog.BottomRecyclerDialog;
import dialog.GridDialog;

import theme.Theme;

import app.ui.util.ColorUtils;
import util.NetworkUtil;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicMenuDialog extends GridDialog {
    /**
     * Set only by readArguments from the "music" argument, and read by the header and by every
     * action.
     */
    private Music music;

    public static MusicMenuDialog newInstance(Music music) {
        MusicMenuDialog musicMenuDialog = new MusicMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        musicMenuDialog.setArguments(bundle);
        return musicMenuDialog;
    }

    /**
     * Acts only when NetworkUtil reports a connection; otherwise the tap does nothing. After
     * AudioController toggles the favorite, the icon's selected state is read back from music
     * rather than flipped locally, so the icon shows whatever state the toggle left behind.
     */
    private void onFavoriteClick(ImageView favoriteView, View clickedView) {
        if (NetworkUtil.isNetworkAvailable()) {
            PulseAnimator.getInstance().pulse(favoriteView);
            AudioController.getInstance().toggleFavorite(music);
            favoriteView.setSelected(music.isFavorite());
        }
    }

    /**
     * Closes this menu before opening the detail dialog on the same parent fragment manager, so
     * the two are never on screen together.
     */
    private void onMoreClick(View view) {
        dismiss();
        MusicDetailDialog.newInstance(music).show(getParentFragmentManager(), null);
    }

    @Override
    protected List<BottomRecyclerDialog.MenuItem2> createItems() {
        // Entries appear in the grid in the order they are added here. Each title id also serves
        // as the key that onItemSelected switches on.
        ArrayList<BottomRecyclerDialog.MenuItem2> items = new ArrayList<>();
        items.add(BottomRecyclerDialog.MenuItem2.create(R.string.operation_play, R.drawable.ic_more_play));
        items.add(BottomRecyclerDialog.MenuItem2.create(R.string.add_to, R.drawable.ic_more_add));
        items.add(BottomRecyclerDialog.MenuItem2.create(R.string.dlg_more_view_album, R.drawable.ic_more_album));
        items.add(BottomRecyclerDialog.MenuItem2.create(R.string.dlg_more_view_artist, R.drawable.ic_more_artist));
        items.add(BottomRecyclerDialog.MenuItem2.create(R.string.remove_from_queue, R.drawable.ic_more_remove));
        items.add(BottomRecyclerDialog.MenuItem2.create(R.string.dlg_ringtone_2, R.drawable.ic_more_ringtone));
        items.add(BottomRecyclerDialog.MenuItem2.create(R.string.dlg_share_music, R.drawable.ic_more_share));
        items.add(BottomRecyclerDialog.MenuItem2.create(R.string.delete, R.drawable.ic_more_delete));
        return items;
    }

    @Override
    protected void onItemSelected(BottomRecyclerDialog.MenuItem2 item) {
        DialogData dialogData;
        // The menu is dismissed before any action runs, even for an unmatched title, so every tap
        // closes it.
        dismiss();
        switch (item.getTitle()) {
            // Delete and ringtone both open CommonDialog with the song attached and differ only in
            // the numeric code they pass: 1 here, 6 for ringtone.
            case R.string.delete:
                dialogData = new DialogData().setMusic(music);
                CommonDialog.newInstanceWithData(1, dialogData).show(getParentFragmentManager(), null);
                return;
            case R.string.add_to:
                ActivityPlaylistSelect.startWithMusic(activity, music);
                return;
            case R.string.remove_from_queue:
                AudioController.getInstance().removeMusic(music);
                return;
            case R.string.dlg_ringtone_2:
                dialogData = new DialogData().setMusic(music);
                CommonDialog.newInstanceWithData(6, dialogData).show(getParentFragmentManager(), null);
                return;
            case R.string.dlg_share_music:
                HighlightUtils.shareMusic(activity, music);
                return;
            case R.string.operation_play:
                // Plays this song inside the list returned by getPlayList(false) rather than
                // building a new list.
                AudioController.getInstance().setMusicWithPosition(AudioController.getInstance().getPlayList(false), music, 5);
                return;
            case R.string.dlg_more_view_album:
                // When the queue is empty, a toast is shown and nothing opens. The artist case
                // below uses the same guard.
                if (AudioController.getInstance().getQueueSize() == 0) {
                    ToastUtils.showToast(activity, R.string.list_is_empty);
                    return;
                }
                // The database lookup runs off the main thread through BackgroundTask. The
                // resulting set is posted back with runOnUiThread before the album screen is
                // launched, because that launch touches the UI.
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Looks up the set by album name with type -5. The artist case uses -4
                        // with the artist name, and both open the same ActivityAlbumMusic screen.
                        MusicSet setInfo = MusicDatabase.getInstance().getSetInfo(-5, music.getAlbum());
                        ((BMusicActivity) activity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityAlbumMusic.launchWithBanner(activity, setInfo, true, false);
                            }
                        });
                    }
                });
                return;
            case R.string.dlg_more_view_artist:
                if (AudioController.getInstance().getQueueSize() == 0) {
                    ToastUtils.showToast(activity, R.string.list_is_empty);
                    return;
                }
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicSet setInfo = MusicDatabase.getInstance().getSetInfo(-4, music.getArtist());
                        ((BMusicActivity) activity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityAlbumMusic.launchWithBanner(activity, setInfo, true, false);
                            }
                        });
                    }
                });
                return;
            default:
                return;
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        // Reads back the same "music" key that newInstance wrote.
        music = (Music) bundle.getParcelable("music");
    }

    @Override
    protected void onTitleViewCreated(View view, TextView textView, ImageView imageView) {
        ((ViewGroup) view).removeAllViews();
        // Clears the base title content and replaces it with the dialog_music_detail_title layout,
        // attached directly into the title container.
        LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_music_detail_title, (ViewGroup) view, true);
        titleView = view.findViewById(R.id.bottom_menu_title);
        titleView.setText(music.getTitle());
        ImageView favoriteView = view.findViewById(R.id.bottom_menu_title_icon);
        // A two-state selector drawable: the icon's selected flag chooses which favorite drawable
        // is shown. That flag is set from music.isFavorite() here and again after every toggle.
        favoriteView.setImageDrawable(ColorUtils.createSelectorDrawable(view.getContext(), new int[]{R.drawable.ic_favorite_default, R.drawable.ic_favorite_selectted}));
        favoriteView.setSelected(music.isFavorite());
        favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFavoriteClick(favoriteView, view);
            }
        });
        ImageView detailView = view.findViewById(R.id.bottom_menu_title_icon_2);
        detailView.setImageResource(R.drawable.ic_more_song_detail);
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMoreClick(view);
            }
        });
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        ImageView imageView;
        ColorStateList tint;
        // "dialogFavorite" views get a state list that pairs the theme text color with a fixed
        // second color, so selected and unselected icons tint differently. "dialogTitleIcon" views
        // get the plain text color, and any other tag goes to the base class. Returning true marks
        // the view as handled.
        if ("dialogFavorite".equals(tag)) {
            imageView = (ImageView) view;
            tint = ColorUtils.createColorStateList(theme.getTextColor(), -42406);
        } else if (!"dialogTitleIcon".equals(tag)) {
            return super.applyTheme(theme, tag, view);
        } else {
            imageView = (ImageView) view;
            tint = ColorStateList.valueOf(theme.getTextColor());
        }
        ImageViewCompat.setImageTintList(imageView, tint);
        return true;
    }
}
