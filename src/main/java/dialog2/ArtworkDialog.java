/*
 * Lets the user choose new artwork for a song or a music set: a web image search, the gallery, the
 * album's existing picture, or a reset. The request arrives in the arguments. The search and
 * gallery options leave the app, so onClick parks the request in PendingIntentFlags, and the
 * static handleActivityResult reads it back when a crop result (code 11) or an image URL result
 * (code 12) arrives. Gallery picks go to a square crop first. applyArtwork then either hands the
 * path to AudioController listeners or writes it to the database and player off the main thread.
 */
package dialog2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.database.BackgroundTask;
import app.database.MusicDatabase;
import app.playback.AudioController;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.crop.ImageCrop;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicArtworkRequest;
import com.prisario.music.model.image.artwork.MusicSetArtworkRequest;

import dialog.ColorThemedDialog;

import events.ArtworkLoadEvent;

import app.ui.util.ColorUtils;

import image.ImageLoader;

import theme.Theme;

import executor.BackgroundExecutor;

import util.DrawableUtil;
import util.Logger;
import util.PathUtils;
import util.PendingIntentFlags;
import util.ScreenUtils;
import util.ToastUtils;
import util.ViewUtils;

import java.io.File;
import java.util.ArrayList;

public class ArtworkDialog extends ColorThemedDialog implements View.OnClickListener {

    /**
     * The request travels as a parcelable argument under KEY_ARTWORK_REQUEST and is read back in
     * createContentView.
     */
    public static ArtworkDialog newInstance(ArtworkRequest request) {
        ArtworkDialog dialog = new ArtworkDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_ARTWORK_REQUEST", request);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * request comes from the arguments; artworkPath holds the album picture found by loadData, or
     * stays null when none is found.
     */
    private ArtworkRequest request;
    private View albumArtworkView;
    private ImageView applyAllCheckbox;
    private String artworkPath;

    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Code 10 is the gallery pick; its image goes to the cropper, which reports back with code
        // 11.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                activity.runOnUiThread(() -> startCrop(activity, data));
            }
        } else {
            ArtworkRequest request;
            String artworkPath;
            if (requestCode == 11) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The cropper's output URI supplies the file path; without one nothing is
                    // applied.
                    Uri uri = ImageCrop.getOutput(data);
                    if (uri == null) {
                        return;
                    }
                    // The request was stored before the app was left, because this static path has
                    // no dialog instance.
                    request = (ArtworkRequest) PendingIntentFlags.get("KEY_ARTWORK_REQUEST", true);
                    artworkPath = uri.getPath();
                } else {
                    return;
                }
            } else if (requestCode == 12) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Code 12 results carry the image location in the imageUrl extra; a missing
                    // value ends here.
                    artworkPath = data.getStringExtra("imageUrl");
                    if (artworkPath == null) {
                        return;
                    }
                    request = (ArtworkRequest) PendingIntentFlags.get("KEY_ARTWORK_REQUEST", true);
                } else {
                    return;
                }
            } else {
                // Cancelled results, missing data and other request codes return without touching
                // the artwork.
                return;
            }
            applyArtwork(request, artworkPath);
        }
    }

    private static void applyArtwork(ArtworkRequest request, String artworkPath) {
        if (request == null) {
            return;
        }
        // Requests not handled locally only broadcast the chosen path as an ArtworkLoadEvent.
        if (!request.isHandledLocally()) {
            AudioController.getInstance().notifyListeners(new ArtworkLoadEvent(request, artworkPath));
            return;
        }
        // 本地处理
        if (BackgroundExecutor.isMainThread()) {
            // Database writes and file deletion are moved off the main thread; callers already off
            // it run the update inline.
            BackgroundTask.execute(() -> applyArtworkInBackground(request, artworkPath));
        } else {
            updateAlbumData(request, artworkPath);
        }
    }

    private static void startCrop(Activity activity, Intent data) {
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        ImageCrop.Options options = new ImageCrop.Options();
        options.setMaxBitmapSize(ScreenUtils.getScreenHeight(activity));
        // Crops to a square no wider than the screen, for example 1080 by 1080 on a
        // 1080-pixel-wide screen, with source bitmaps capped at the screen height, and writes the
        // result to a temp file.
        ImageCrop.of(data.getData(), Uri.fromFile(ImageLoader.getTempFile(false)))
                .withAspectRatio(1.0f, 1.0f)
                .withMaxResultSize(screenWidth, screenWidth)
                .withOptions(options)
                .start(activity, 11);
    }

    private static void applyArtworkInBackground(ArtworkRequest request, String artworkPath) {
        updateAlbumData(request, artworkPath);
    }

    /**
     * oldPath is read before the update, so it holds the replaced path. Songs update the album picture
     * and the player's copy. Sets either push the picture to every song in the set or only refresh
     * the queue.
     */
    private static void updateAlbumData(ArtworkRequest request, String artworkPath) {
        if (Logger.debug) {
            Log.e("DialogManageArtwork", "updateAlbumData :" + artworkPath);
        }
        String oldPath = request.getArtworkPath();
        // artworkPath may be null, which the reset option sends; it is passed unchanged to the
        // database and player updates.
        if (request.isMusicRequest()) {
            Music music = ((MusicArtworkRequest) request).getMusic();
            MusicDatabase.getInstance().updateAlbumPic(music, artworkPath);
            AudioController.getInstance().updateMusicAlbum(music.getId(), artworkPath);
        } else if (request.isMusicSetRequest()) {
            MusicSetArtworkRequest setRequest = (MusicSetArtworkRequest) request;
            MusicSet musicSet = setRequest.getMusicSet();
            MusicDatabase.getInstance().updateSetPic(musicSet, artworkPath, setRequest.isApplyAll());
            if (setRequest.isApplyAll()) {
                ArrayList<Music> musics = MusicDatabase.getInstance().queryMusics(musicSet);
                AudioController.getInstance().updateMusicSetAlbum(musics, artworkPath);
            } else {
                AudioController.getInstance().notifyQueueChanged();
            }
        }
        // Runs after the update, so the check sees the new path in place of oldPath. The old file
        // is deleted only when the database no longer reports it.
        if (oldPath != null && !MusicDatabase.getInstance().hasAlbumPic(oldPath)) {
            PathUtils.delete(new File(oldPath));
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            request = getArguments().getParcelable("KEY_ARTWORK_REQUEST");
        }
        View view = inflater.inflate(R.layout.dialog_manager_artwork, null);
        view.findViewById(R.id.album_from_net).setOnClickListener(this);
        view.findViewById(R.id.album_from_gallery).setOnClickListener(this);
        view.findViewById(R.id.album_from_reset).setOnClickListener(this);
        // albumArtworkView stays hidden until an album picture is found.
        albumArtworkView = view.findViewById(R.id.album_from_album_artwork);
        applyAllCheckbox = view.findViewById(R.id.apply_all_checkbox);
        if (request.isMusicRequest()) {
            // Only song requests look up the album picture; loadData runs the lookup and
            // onDataLoaded receives its result.
            startLoading("LOAD_ALBUM_ARTWORK");
        } else if (request.isMusicSetRequest()) {
            MusicSetArtworkRequest setRequest = (MusicSetArtworkRequest) request;
            if (setRequest.hasApplyAllOption()) {
                View applyAll = view.findViewById(R.id.album_apply_all);
                applyAll.setVisibility(View.VISIBLE);
                applyAll.setOnClickListener(this);
                TextView textView = view.findViewById(R.id.album_apply_all_type);
                int id = setRequest.getMusicSet().getId();
                // The set id picks the label: -5 album, -4 artist, -8 genre; any other id keeps
                // the layout's text.
                if (id == -5) {
                    textView.setText(R.string.album_apply_all_album);
                } else if (id == -4) {
                    textView.setText(R.string.album_apply_all_artist);
                } else if (id == -8) {
                    textView.setText(R.string.album_apply_all_genre);
                }
            }
        }
        return view;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogSelectBox".equals(tag)) {
            // Select boxes are tinted from the primary colour at alpha 128 and from the accent
            // colour; returning true skips the base theming for them.
            int fadedPrimary = ColorUtils.withAlpha(theme.getPrimaryColor(), 128);
            ColorStateList tintColor = ColorUtils.getColorStateList(fadedPrimary, theme.getAccentColor());
            ImageViewCompat.setImageTintList(((ImageView) view), tintColor);
            return true;
        }
        if ("dialogTitle".equals(tag) && view.isClickable()) {
            // Clickable titles get a background in the theme colour and still go through base
            // theming below.
            ViewUtils.setBackground(view, DrawableUtil.createBackground(0, theme.getBackgroundColor()));
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    protected Object loadData(Object tag) {
        if ("LOAD_ALBUM_ARTWORK".equals(tag)) {
            MusicArtworkRequest artworkRequest = (MusicArtworkRequest) request;
            // Looks up the picture of the song's album, passing -5, the same set id the label
            // above maps to albums.
            return MusicDatabase.getInstance().getAlbumPic(-5, artworkRequest.getMusic().getAlbum());
        }
        return super.loadData(tag);
    }

    @Override
    protected void onDataLoaded(Object tag, Object data) {
        super.onDataLoaded(tag, data);
        if ("LOAD_ALBUM_ARTWORK".equals(tag)) {
            // The album-artwork option appears only when a picture path was found, and the path is
            // kept for onClick.
            if ((this.artworkPath = (String) data) != null) {
                albumArtworkView.setVisibility(View.VISIBLE);
                albumArtworkView.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.album_apply_all) {
            // Toggling apply-all flips both the box and the request flag, and keeps the dialog
            // open.
            boolean selected = applyAllCheckbox.isSelected();
            applyAllCheckbox.setSelected(!selected);
            if (request.isMusicSetRequest()) {
                ((MusicSetArtworkRequest) request).setApplyAll(!selected);
            }
            return;
        }
        // Every other option closes the dialog before acting.
        dismiss();
        if (v.getId() == R.id.album_from_reset) {
            applyArtwork(request, null);
        } else if (v.getId() == R.id.album_from_album_artwork) {
            applyArtwork(request, artworkPath);
        } else {
            // Leaving the app loses this instance, so the request is parked for
            // handleActivityResult.
            PendingIntentFlags.put("KEY_ARTWORK_REQUEST", request);
            if (v.getId() == R.id.album_from_net) {
                try {
                    String keyword = request.getSearchKeyword();
                    // The keyword is URL-encoded into an image search query that asks for large
                    // images.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://www.google.com/search?site=imghp&tbm=isch&source=hp&q=%s&tbs=isz:l", Uri.encode(keyword))));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Logger.error("DialogManageArtwork", e);
                    ToastUtils.show(activity, R.string.failed);
                }
            } else if (v.getId() == R.id.album_from_gallery) {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // Code 10 brings the picked image back through handleActivityResult to the
                    // cropper.
                    activity.startActivityForResult(intent, 10);
                } catch (Exception e) {
                    Logger.error("DialogManageArtwork", e);
                    ToastUtils.show(activity, R.string.failed);
                }
            }
        }
    }
}
