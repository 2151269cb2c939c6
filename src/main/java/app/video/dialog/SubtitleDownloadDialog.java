/*
 * Lets the user start an online subtitle search for one video. The dialog is built from a
 * MediaItem, fills an 80-character search box with the video's file name, and shows the chosen
 * subtitle languages as a tappable link. Confirming builds a SubtitleRequest, opens
 * SubtitleProgressDialog in search mode and starts SubtitleDownloader; the search result comes
 * back to SubtitleProgressDialog as a SubtitleSearchEvent. Between onCreateView and onDestroyView
 * the dialog is registered on the EventBus, so each LanguageChangeEvent rebuilds its language
 * label. The searchPending flag tells onDismiss whether the user left without searching.
 */
package app.video.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.base.activity.BActivity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.video.activity.VideoPlayActivity;
import com.prisario.video.view.VideoAutoClearEditText;
import com.lb.country.Language;

import bus.Subscribe;
import com.prisario.base.activity.BaseDialogFragment;
import bus.EventBus;
import app.ui.util.DrawableUtils;
import event.LanguageChangeEvent;
import media.MediaDbUtils;
import app.player.AudioController;
import app.privacy.LinkSpan;
import app.progress.ProgressDialog2;
import subtitle.SubtitleDownloader;
import subtitle.SubtitleLanguages;
import theme.Theme;
import app.theme.ThemeManager;
import app.ui.util.ColorUtils;
import util.EditTextUtils;
import util.Logger;
import util.PathUtils;
import util.ToastUtils;
import util.ViewUtils;

import java.util.List;

public class SubtitleDownloadDialog extends BaseDialogFragment implements View.OnClickListener {
    private VideoAutoClearEditText editText;
    /**
     * Holds the list from the latest LanguageChangeEvent. Each event replaces the list rather than
     * adding to it, and confirm copies it into the request.
     */
    private List<Language> languages;
    private TextView languageView;
    private MediaItem mediaItem;
    private TextView searchFromView;
    /**
     * Starts true and is cleared only when confirm launches a search. onDismiss uses it to tell a
     * plain cancel from a dismissal that follows a search.
     */
    private boolean searchPending = true;

    /**
     * Passes the video through the fragment arguments under the "video" key, which onCreateView
     * reads back. Because it is an argument, the item is still there if the fragment is recreated.
     */
    public static SubtitleDownloadDialog newInstance(MediaItem mediaItem) {
        SubtitleDownloadDialog subtitleDownloadDialog = new SubtitleDownloadDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", mediaItem);
        subtitleDownloadDialog.setArguments(bundle);
        return subtitleDownloadDialog;
    }

    @SuppressLint({"StringFormatInvalid"})
    private CharSequence buildSearchFromText() {
        // Puts the host name into the string resource, then turns only the host text into a link.
        String text = getContext().getResources().getString(R.string.video_subtitle_search_from, "www.opensubtitles.org");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        String host = "www.opensubtitles.org";
        LinkSpan linkSpan = new LinkSpan(ThemeManager.getInstance().getTheme().getAccentColor());
        // The dialog itself is set as the span's listener, the same OnClickListener that handles
        // the buttons.
        linkSpan.setListener(this);
        // If the resource text does not contain the host, the link falls back to the start of the
        // text and covers the first host-length characters.
        int hostStart = text.indexOf(host);
        if (hostStart < 0) {
            hostStart = 0;
        }
        spannableStringBuilder.setSpan(linkSpan, hostStart, host.length() + hostStart, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }

    @Override // base.BaseDialogFragment
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Each tagged view arrives here from ThemeManager.applyTheme in onCreateView. The
        // "dialogEditText" case tints the underline background with the accent color while the
        // field is focused and enabled, and with a fixed color in every other state. It also sets
        // the text, highlight, hint, link and cursor colors.
        if ("dialogEditText".equals(tag)) {
            // The background is wrapped before tinting, and the wrapped copy is set back on the
            // view so the tint list takes effect.
            Drawable wrapped = DrawableUtils.wrap(view.getBackground());
            DrawableUtils.setTintList(wrapped, new ColorStateList(new int[][]{new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, ColorUtils.DEFAULT_STATE_SET}, new int[]{theme.getAccentColor(), -3355444}));
            ViewUtils.setBackground(view, wrapped);
            EditText editText = (EditText) view;
            editText.setTextColor(theme.getTextColor());
            editText.setHighlightColor(theme.getAccentColor());
            editText.setHintTextColor(theme.getHintColor());
            editText.setLinkTextColor(theme.getAccentColor());
            MediaDbUtils.setCursorColor(editText, theme.getAccentColor());
        } else if ("dialogView".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getAccentColor());
            } else if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setTextColor(theme.getTextColor());
                editText.setHighlightColor(theme.getHintColor());
                editText.setHintTextColor(theme.getHintColor());
            }
        }
        // Both tag cases still call the base class, so its own tag handling also runs.
        return super.applyTheme(theme, tag, view);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // One listener serves the two buttons and the two linked texts. Any id without a case is
        // ignored.
        switch (view.getId()) {
            case R.id.subtitle_confirm:
                String text = EditTextUtils.getText(this.editText, true);
                // An empty query keeps the dialog open and only shows an error toast.
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showResource(this.activity, R.string.video_equize_edit_input_error);
                    return;
                }
                // The request carries the video, the current language list and the typed text. The
                // progress dialog gets this same object and later compares search events against
                // it.
                SubtitleRequest request = new SubtitleRequest().setMediaItem(this.mediaItem).setLanguages(this.languages).setSearchText(text).setSource("ijoysoftvideo");
                // The null SubtitleInfo puts the progress dialog into search mode.
                SubtitleProgressDialog.newInstance(request, null).show(getHostFragmentManager(), null);
                SubtitleDownloader.searchSubtitles(request);
                showToast(this.activity, getString(R.string.video_subtitle_searching));
                // The flag is cleared before the dismissal, so onDismiss does not toggle playback
                // for a search that is already running.
                this.searchPending = false;
                // falls through: the dialog closes once the search has started
            case R.id.subtitle_cancel:
                dismissAllowingStateLoss();
                return;
            case R.id.subtitle_language:
                // This dialog stays open, and its label is rebuilt when a LanguageChangeEvent
                // arrives.
                SubtitleLanguageDialog.newInstance().show(getHostFragmentManager(), null);
                this.languageView.setText(this.languageView.getText());
                return;
            case R.id.subtitle_search_from:
                this.searchFromView.setText(this.searchFromView.getText());
                // Opens the subtitle site in a browser, with this app's package name set as the
                // browser application id extra.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.opensubtitles.org"));
                intent.putExtra("com.android.browser.application_id", this.activity.getPackageName());
                // If the activity cannot be started, for example when no app handles the link, the
                // exception is caught and only logged in debug builds.
                try {
                    this.activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    if (Logger.DEBUG) {
                        Logger.log("Exception", e.toString());
                    }
                    return;
                }
            default:
                return;
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The arguments must hold the "video" item from newInstance, because mediaItem is used
        // below for its path.
        this.mediaItem = getArguments().getParcelable("video");
        View view = layoutInflater.inflate(R.layout.video_dialog_subtitle_download, null);
        this.searchFromView = view.findViewById(R.id.subtitle_search_from);
        // LinkMovementMethod is what lets taps reach the LinkSpan inside this TextView.
        this.searchFromView.setMovementMethod(LinkMovementMethod.getInstance());
        this.searchFromView.setText(buildSearchFromText());
        this.languageView = view.findViewById(R.id.subtitle_language);
        this.languageView.setMovementMethod(LinkMovementMethod.getInstance());
        this.editText = view.findViewById(R.id.subtitle_edit);
        EditTextUtils.setMaxLength(this.editText, 80);
        // Prefills the query with the video's file name, minus its extension.
        this.editText.setText(PathUtils.getNameWithoutExtension(this.mediaItem.getPath()));
        view.findViewById(R.id.subtitle_cancel).setOnClickListener(this);
        view.findViewById(R.id.subtitle_confirm).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(view, this);
        // Fills the label once from the stored languages before registering, so it shows a value
        // even if no event arrives. languageView must already be assigned when this runs.
        onSubtitleLanguageChanged(new LanguageChangeEvent(SubtitleLanguages.getLanguages()));
        // The matching unregister is in onDestroyView, which stops events from arriving after the
        // views are gone.
        EventBus.getInstance().register(this);
        return view;
    }

    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public void onDestroyView() {
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.DialogFragment, android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Does nothing once a search has been launched. Otherwise, when the host is a locked
        // VideoPlayActivity, it toggles playback.
        if (this.searchPending) {
            BActivity bActivity = this.activity;
            if (!(bActivity instanceof VideoPlayActivity) || !((VideoPlayActivity) bActivity).isLocked()) {
                return;
            }
            AudioController.getInstance().togglePlayPause();
        }
    }

    @Subscribe
    public void onSubtitleLanguageChanged(LanguageChangeEvent languageChangeEvent) {
        // Builds "label: name1,name2" and links only the part after the prefix. Example: with a
        // 10-character prefix and the languages English and French, "English,French" is appended
        // and the span covers 10 to 24. An empty list leaves a zero-length span at the end of the
        // prefix.
        String text = getContext().getResources().getString(R.string.video_subtitle_language) + ": ";
        int prefixLength = text.length();
        this.languages = languageChangeEvent.getLanguages();
        for (int i = 0; i < this.languages.size(); i++) {
            text = text + this.languages.get(i).getName();
            if (i != this.languages.size() - 1) {
                text = text + ",";
            }
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        LinkSpan linkSpan = new LinkSpan(ThemeManager.getInstance().getTheme().getAccentColor());
        linkSpan.setListener(this);
        spannableStringBuilder.setSpan(linkSpan, prefixLength, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        this.languageView.setText(spannableStringBuilder);
    }

    public void showToast(Activity activity, String message) {
        // Despite its name, this shows a ProgressDialog2 with the message rather than a toast.
        ProgressDialog2.showWithMessage(activity, message);
    }
}
