/*
 * Lists subtitle search results and lets the user pick one to download. The results and the
 * request that produced them arrive as fragment arguments, and ResultAdapter binds each
 * SubtitleInfo to a ResultViewHolder. A row tap stores the choice in the shared selected field and
 * rebinds every row, so each check mark shows whether that row's item equals the choice. Confirm
 * passes the request and the chosen info to SubtitleProgressDialog in download mode and starts
 * SubtitleDownloader, writing into a "Subtitles" directory.
 */
package app.video.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.base.activity.BActivity;
import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.video.activity.VideoPlayActivity;

import com.prisario.base.activity.BaseDialogFragment;
import app.ui.util.AudioFileUtil;

import app.player.AudioController;
import app.progress.ProgressDialog2;
import subtitle.SubtitleDownloader;
import theme.Theme;
import app.theme.ThemeManager;
import util.AppContext;
import app.ui.util.ColorUtils;
import util.ListUtils;
import util.ScreenUtils;
import util.StringUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SubtitleSearchResultDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Created in onCreateView. getWindowWidth and the row clicks both use it, so neither can run
     * before the view exists.
     */
    private ResultAdapter adapter;
    private SubtitleRequest request;
    private List<SubtitleInfo> searchResults;
    /**
     * The one chosen result, null until the first row tap. It is compared with
     * StringUtils.isEqual, not by position.
     */
    private SubtitleInfo selected;

    private class ResultAdapter extends RecyclerView.Adapter<ResultViewHolder> {
        private LayoutInflater inflater;

        public ResultAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public void onBindViewHolder(ResultViewHolder resultViewHolder, int position) {
            // Reads the outer dialog's list directly, so the adapter keeps no list of its own.
            resultViewHolder.bind(SubtitleSearchResultDialog.this.searchResults.get(position));
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public ResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ResultViewHolder(this.inflater.inflate(R.layout.video_dialog_subtitle_search_result_item, viewGroup, false));
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public int getItemCount() {
            // The item count comes from ListUtils.size on the outer list.
            return ListUtils.size(SubtitleSearchResultDialog.this.searchResults);
        }
    }

    private class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SubtitleInfo info;
        private TextView nameView;
        private ImageView checkView;

        public ResultViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.search_result_item_name);
            this.checkView = view.findViewById(R.id.search_result_item_select);
            view.setOnClickListener(this);
            Theme theme = ThemeManager.getInstance().getTheme();
            this.nameView.setTextColor(theme.getTextColor());
            // The colors are read from the current theme once, when the holder is created, and
            // binding does not change them.
            ImageViewCompat.setImageTintList(this.checkView, ColorUtils.createColorStateList(theme.getTextColor(), theme.getAccentColor()));
        }

        private CharSequence buildDescription(SubtitleInfo subtitleInfo) {
            String name = subtitleInfo.getName();
            // Example: a 5-character name "movie" and a 9-character suffix " en,12 kB" give "movie
            // en,12 kB", with the hint color over indices 5 to 14.
            String suffix = " " + subtitleInfo.getLanguage() + "," + Formatter.formatFileSize(this.itemView.getContext(), subtitleInfo.getSize());
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(name + suffix);
            Theme theme = ThemeManager.getInstance().getTheme();
            // The span starts right after the name.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(theme.getHintColor()), name.length(), name.length() + suffix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableStringBuilder;
        }

        private void updateSelection() {
            // The check mark is selected only when this row's item equals the dialog's current
            // choice.
            this.checkView.setSelected(StringUtils.isEqual(SubtitleSearchResultDialog.this.selected, this.info));
        }

        public void bind(SubtitleInfo subtitleInfo) {
            // Storing the item lets onClick and updateSelection see which result this row shows.
            this.info = subtitleInfo;
            this.nameView.setText(buildDescription(subtitleInfo));
            updateSelection();
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            // Tapping the row that is already chosen does nothing.
            if (StringUtils.isEqual(SubtitleSearchResultDialog.this.selected, this.info)) {
                return;
            }
            SubtitleSearchResultDialog.this.selected = this.info;
            // Every row is rebound so the old choice loses its mark and the new one gets it. The
            // adapter has no payload-aware bind, so RecyclerView sends each row through the full
            // onBindViewHolder.
            SubtitleSearchResultDialog.this.adapter.notifyItemRangeChanged(0, SubtitleSearchResultDialog.this.adapter.getItemCount(), "updateState");
        }
    }

    /**
     * Passes the request and the result list as arguments, which onCreateView reads back.
     */
    public static SubtitleSearchResultDialog newInstance(SubtitleRequest subtitleRequest, ArrayList<SubtitleInfo> arrayList) {
        SubtitleSearchResultDialog subtitleSearchResultDialog = new SubtitleSearchResultDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("request", subtitleRequest);
        bundle.putParcelableArrayList("list", arrayList);
        subtitleSearchResultDialog.setArguments(bundle);
        return subtitleSearchResultDialog;
    }

    @Override // base.BaseDialogFragment
    protected int getWindowWidth(Configuration configuration) {
        // With fewer than 5 results the dialog wraps its content. Otherwise it takes 80% of the
        // screen width; for example, 1080 px gives 864.
        if (this.adapter.getItemCount() < 5) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return (int) (ScreenUtils.getScreenWidth(this.activity) * 0.8f);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.subtitle_cancel) {
            dismissAllowingStateLoss();
        } else if (id == R.id.subtitle_confirm) {
            // Confirming with nothing chosen shows a toast and keeps the dialog open.
            if (this.selected == null) {
                ToastUtils.showResource(this.activity, R.string.video_select_videos_is_blank);
                return;
            }
            dismissAllowingStateLoss();
            // Passing the chosen info puts the progress dialog into download mode; it is added
            // through the activity's fragment manager.
            this.activity.getSupportFragmentManager().beginTransaction().add(SubtitleProgressDialog.newInstance(this.request, this.selected), null).commitAllowingStateLoss();
            // The download goes into the "Subtitles" directory that AudioFileUtil returns for the
            // application context.
            SubtitleDownloader.downloadSubtitle(this.request, this.selected, AudioFileUtil.getDirectory(AppContext.getInstance().getApplication(), "Subtitles"));
            // The message is shown on AppContext's current activity rather than on this dialog's
            // activity.
            showToast(AppContext.getInstance().getCurrentActivity(), getString(R.string.video_subtitle_downloading));
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The arguments must hold both the list and the request; the adapter created below reads
        // searchResults.
        this.searchResults = getArguments().getParcelableArrayList("list");
        this.request = getArguments().getParcelable("request");
        View view = layoutInflater.inflate(R.layout.video_dialog_subtitle_search_result, null);
        RecyclerView recyclerView = view.findViewById(R.id.subtitle_search_recycler);
        // Rows are not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false));
        this.adapter = new ResultAdapter(layoutInflater);
        recyclerView.setAdapter(this.adapter);
        view.findViewById(R.id.subtitle_cancel).setOnClickListener(this);
        view.findViewById(R.id.subtitle_confirm).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(view);
        return view;
    }

    @Override // androidx.fragment.app.DialogFragment, android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        BActivity bActivity = this.activity;
        // Runs on every dismissal, whether by cancel or by confirm. When the host is a locked
        // VideoPlayActivity, it toggles playback.
        if ((bActivity instanceof VideoPlayActivity) && ((VideoPlayActivity) bActivity).isLocked()) {
            AudioController.getInstance().togglePlayPause();
        }
    }

    public void showToast(Activity activity, String message) {
        // Shows a ProgressDialog2 with the message, as SubtitleDownloadDialog does.
        ProgressDialog2.showWithMessage(activity, message);
    }
}
