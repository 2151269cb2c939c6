/*
 * Shows a spinner while a subtitle search or download runs, then reacts to the matching result
 * event. newInstance stores a SubtitleRequest and an optional SubtitleInfo. With no info the
 * dialog is in search mode and waits for a SubtitleSearchEvent; with info it is in download mode
 * and waits for a SubtitleDownloadEvent. Each handler drops events for other requests, then closes
 * this dialog and the DialogManager dialogs, and either opens SubtitleSearchResultDialog,
 * registers the downloaded file with MediaStore, or shows a toast.
 */
package app.video.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.base.activity.BActivity;
import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.video.activity.VideoPlayActivity;

import bus.Subscribe;
import com.prisario.base.activity.BaseDialogFragment;
import bus.EventBus;
import app.ui.util.DrawableUtils;
import event.SubtitleDownloadEvent;
import event.SubtitleSearchEvent;
import dialog.DialogManager;
import lyric.MediaItemRenamer;
import util.NetworkUtil;
import app.player.AudioController;
import theme.Theme;
import app.theme.ThemeManager;
import util.ListUtils;
import util.StringUtils;
import util.ToastUtils;

import java.util.ArrayList;

public class SubtitleProgressDialog extends BaseDialogFragment {
    /**
     * True in download mode. onStart reads it to decide whether the user may cancel the dialog.
     */
    private boolean hasInfo;
    /**
     * Null in search mode. Both result handlers check it to decide whether an event is meant for
     * this instance.
     */
    private SubtitleInfo info;
    private SubtitleRequest request;

    /**
     * subtitleInfo may be null; it is stored anyway and read back as null in onCreateView.
     */
    public static SubtitleProgressDialog newInstance(SubtitleRequest subtitleRequest, SubtitleInfo subtitleInfo) {
        SubtitleProgressDialog subtitleProgressDialog = new SubtitleProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("SubtitleRequest", subtitleRequest);
        bundle.putParcelable("SubtitleInfo", subtitleInfo);
        subtitleProgressDialog.setArguments(bundle);
        return subtitleProgressDialog;
    }

    @Override // base.BaseDialogFragment
    protected Drawable getBackgroundDrawable() {
        // A color value of 0 is fully transparent, so the window draws no background of its own.
        return new ColorDrawable(0);
    }

    @Override // base.BaseDialogFragment
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Only the progress bar tag is handled here. If the bar has no progress drawable, it is
        // left untouched.
        if ("subtitleProgressBar".equals(tag)) {
            ProgressBar progressBar = (ProgressBar) view;
            Drawable progressDrawable = progressBar.getProgressDrawable();
            if (progressDrawable != null) {
                Drawable wrapped = DrawableUtils.wrap(progressDrawable);
                DrawableUtils.setTint(wrapped, theme.getAccentColor());
                progressBar.setProgressDrawable(wrapped);
            }
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Bundle arguments = getArguments();
        this.request = arguments.getParcelable("SubtitleRequest");
        SubtitleInfo subtitleInfo = arguments.getParcelable("SubtitleInfo");
        this.info = subtitleInfo;
        // The mode is fixed here from the arguments, then read in onStart and in both result
        // handlers.
        this.hasInfo = subtitleInfo != null;
        View view = layoutInflater.inflate(R.layout.video_dialog_subtitle_progress, null);
        ThemeManager.getInstance().applyTheme(view, this);
        EventBus.getInstance().register(this);
        return view;
    }

    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public void onDestroyView() {
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // In search mode, neither the back key nor a touch outside cancels the dialog, so only
            // a result event closes it.
            dialog.setCancelable(this.hasInfo);
            dialog.setCanceledOnTouchOutside(this.hasInfo);
            // While searching (no subtitle chosen yet) the back key is swallowed
            dialog.setOnKeyListener(this.hasInfo ? null : new DialogInterface.OnKeyListener() {
                @Override // android.content.DialogInterface.OnKeyListener
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Returning true consumes the back key; every other key returns false and is
                    // handled normally.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
    }

    @Subscribe
    public void onSubtitleDownloadResult(SubtitleDownloadEvent subtitleDownloadEvent) {
        // Acts only in download mode, and only on the event for this dialog's request, as compared
        // by StringUtils.isEqual.
        if (this.info == null || !StringUtils.isEqual(this.request, subtitleDownloadEvent.getRequest())) {
            return;
        }
        // The dialog and the loading message close before any result handling, whether the
        // download worked or failed.
        dismissAllowingStateLoss();
        hideLoading();
        String path = subtitleDownloadEvent.getPath();
        if (path != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", this.info.getName());
            // date_added is in seconds, so the millisecond clock is divided by 1000 with integer
            // division; for example, 12,345,678 ms gives 12,345.
            contentValues.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
            // The subtitle file is registered as non-media.
            contentValues.put("media_type", Integer.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE));
            contentValues.put("_data", path);
            // Inserts a row for the subtitle path into the external Files collection, then
            // broadcasts a scan request for the returned uri.
            Uri uri = this.activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), contentValues);
            this.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
            MediaItemRenamer.renameAndSync(subtitleDownloadEvent.getRequest().getMediaItem(), path);
        }
        Context context = this.activity;
        // A null path means the download failed. The name in the toast comes from the event's
        // info, not from this dialog's field.
        ToastUtils.show(context, context.getString(path != null ? R.string.video_subtitle_download_succeed : R.string.video_subtitle_download_failed, subtitleDownloadEvent.getInfo().getName()));
    }

    @Subscribe
    public void onSubtitleSearchResult(SubtitleSearchEvent subtitleSearchEvent) {
        // Acts only in search mode, and only on the event for this dialog's own request.
        if (this.info != null || !StringUtils.isEqual(this.request, subtitleSearchEvent.getRequest())) {
            return;
        }
        dismissAllowingStateLoss();
        hideLoading();
        ArrayList<SubtitleInfo> results = subtitleSearchEvent.getResults();
        // A non-empty result list opens the result dialog with the event's request, added through
        // the activity's fragment manager.
        if (ListUtils.size(results) > 0) {
            this.activity.getSupportFragmentManager().beginTransaction().add(SubtitleSearchResultDialog.newInstance(subtitleSearchEvent.getRequest(), results), null).commitAllowingStateLoss();
            return;
        }
        // With no results, the toast picks one message when the network is available and another
        // when it is not. Then, if the host is a locked VideoPlayActivity, playback is toggled.
        ToastUtils.showResource(this.activity, NetworkUtil.isNetworkAvailable() ? R.string.video_subtitle_search_failed2 : R.string.video_subtitle_search_failed1);
        BActivity bActivity = this.activity;
        if ((bActivity instanceof VideoPlayActivity) && ((VideoPlayActivity) bActivity).isLocked()) {
            AudioController.getInstance().togglePlayPause();
        }
    }

    public void hideLoading() {
        // Dismisses every dialog that DialogManager tracks, not only this one.
        DialogManager.dismissAll();
    }
}
