/*
 * Shows the current play queue as a full-screen dialog with the playing track's cover and a
 * position counter. onCreateView builds the list and adapter. onViewCreated registers the dialog
 * with AudioController and fills it by calling onPlayerReady and onMusicChanged itself; later
 * controller callbacks keep the list, counter and cover current until onDestroyView unregisters
 * it. Taps on rows go back to AudioController to remove, favorite or select a track.
 */
package dialog2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.dialog.MainUiHelper;
import app.image.DrawableViewTarget;
import app.ui.util.PulseAnimator;

import adapter.LockScreenQueueAdapter;

import com.bumptech.glide.RequestBuilder;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import compat.WindowParamsCompat;

import dialog.MusicListener;

import imageconfig.ImageConfig;

import image.ImageLoader;

import app.listener.ItemClickListener;

import theme.Theme;

import util.DensityUtil;
import util.ScreenUtils;

import java.util.List;

import app.playback.AudioController;

public class LockScreenQueueDialog extends BaseDialogFragment<BaseActivity> implements ItemClickListener<Music>, MusicListener {
    private TextView countText;
    private ImageView coverView;
    private RecyclerView recyclerView;
    /**
     * Kept as a field so onViewCreated can scroll straight to the current track.
     */
    private LinearLayoutManager layoutManager;
    private LockScreenQueueAdapter adapter;

    @Override
    public void onMusicChanged(Music music) {
        updateCount();
        adapter.setCurrentMusic(music);
        // Cover loading is skipped when ImageLoader says so for this activity. Otherwise the
        // request is overridden to a square of 60dp converted to pixels.
        if (!ImageLoader.shouldSkipLoad(activity)) {
            int size = DensityUtil.dp2px(activity, 60.0f);
            RequestBuilder<Drawable> builder = com.bumptech.glide.Glide.with(activity).load(ImageLoader.getModel(music)).override(size, size);
            builder = builder.format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
            builder.apply(ImageConfig.DEFAULT).into(new DrawableViewTarget(coverView));
        }
    }

    public static LockScreenQueueDialog newInstance() {
        return new LockScreenQueueDialog();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // The no-title feature is requested on the window from super before any content is set,
        // which requestFeature requires.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        View decorView = window.getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        // Adds hide-navigation and layout-fullscreen to the existing flags, then immersive, so the
        // navigation bar stays hidden until the user swipes.
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE);
        // Cutout mode exists only from Android P, so the short-edges setting is applied just
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            WindowParamsCompat.setCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            window.setAttributes(params);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lock_screen_queue, null);
        view.findViewById(R.id.dialog_back).setOnClickListener(this::onBackClick);

        MainUiHelper.setDefaultBlurImage((ImageView) view.findViewById(R.id.dialog_background));
        coverView = (ImageView) view.findViewById(R.id.dialog_image);
        countText = (TextView) view.findViewById(R.id.dialog_count);
        recyclerView = (RecyclerView) view.findViewById(R.id.dialog_recycler);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LockScreenQueueAdapter(activity, inflater);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);
        return view;
    }

    private void onBackClick(View v) {
        dismiss();
    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops controller callbacks from reaching the adapter and text views
        // once they are gone. It pairs with the registration in onViewCreated.
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers before the initial fill so no change in between is missed. onPlayerReady runs
        // before onMusicChanged because updateCount checks the adapter's item count.
        AudioController.getInstance().addListener(this);
        onPlayerReady();
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        int index = AudioController.getInstance().getCurrentIndex();
        // An index of -1 or one past the list is skipped; for example, with an empty queue nothing
        // scrolls.
        if (index >= 0 && index < adapter.getItemCount()) {
            layoutManager.scrollToPosition(index);
        }
    }

    @Override
    public void onPlayerReady() {
        List<Music> list = AudioController.getInstance().getPlayList(false);
        adapter.setItems(list);
        updateCount();
    }

    @SuppressLint("SetTextI18n")
    private void updateCount() {
        // Shows a one-based position over the controller's queue size: index 4 in a 10-track queue
        // gives "(5/10)", while an empty adapter shows 0 as the position.
        int currentIndex = adapter.getItemCount() == 0 ? 0 : (1 + AudioController.getInstance().getCurrentIndex());
        int total = AudioController.getInstance().getQueueSize();
        countText.setText("(" + currentIndex + "/" + total + ")");
    }

    @Override
    public void onItemClick(Music item, View view, int position) {
        if (view.getId() == R.id.music_item_remove) {
            // The adapter position is passed unchanged to the controller.
            AudioController.getInstance().removeMusicAt(position);
        } else if (view.getId() == R.id.music_item_favorite) {
            // The pulse plays only when toggleFavorite returns true.
            if (AudioController.getInstance().toggleFavorite(item)) {
                PulseAnimator.getInstance().pulse(view);
            }
        } else {
            // Any other tapped view in the row calls setMusicList with a null list and this
            // position.
            AudioController.getInstance().setMusicList(null, position);
        }
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return new ColorDrawable(Color.GRAY);
    }

    @Override
    protected float getDimAmount() {
        return .6f;
    }

    @Override
    protected int getWindowHeight(Configuration configuration) {
        // Landscape uses 72% of the screen width, and portrait uses 60% of the screen height. For
        // example, a portrait screen 2000px high gives 1200.
        return (int) ((ScreenUtils.isLandscape(configuration) ? ScreenUtils.getScreenWidth(activity) * .72f
                : ScreenUtils.getScreenHeight(activity) * .6f));
    }

    /**
     * The remaining MusicListener callbacks are left empty; only player-ready and music-changed
     * update this dialog.
     */
    @Override
    public void onEnabledChanged(boolean enabled) {
    }

    @Override
    public void applyTheme(Theme theme) {
    }

    @Override
    public void onPositionChanged(int position) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onObjectChanged(Object object) {
    }

}
