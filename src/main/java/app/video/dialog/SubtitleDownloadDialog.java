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

/**
 * Collects search text and languages, then starts a subtitle search and closes itself.
 */
public class SubtitleDownloadDialog extends BaseDialogFragment implements View.OnClickListener {
    private VideoAutoClearEditText editText;
    private List<Language> languages;
    private TextView languageView;
    private MediaItem mediaItem;
    private TextView searchFromView;
    /**
     * Stays true until a search is started. onDismiss reads it to tell a plain cancel apart from a
     * started search.
     */
    private boolean searchPending = true;

    public static SubtitleDownloadDialog newInstance(MediaItem mediaItem) {
        SubtitleDownloadDialog subtitleDownloadDialog = new SubtitleDownloadDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", mediaItem);
        subtitleDownloadDialog.setArguments(bundle);
        return subtitleDownloadDialog;
    }

    @SuppressLint({"StringFormatInvalid"})
    private CharSequence buildSearchFromText() {
        // The link span must cover the site host inside the localized sentence. If the host is not
        // found, the span starts at index 0.
        String string = getContext().getResources().getString(R.string.video_subtitle_search_from, "www.opensubtitles.org");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(string);
        String str = "www.opensubtitles.org";
        LinkSpan linkSpan = new LinkSpan(ThemeManager.getInstance().getTheme().getAccentColor());
        linkSpan.setListener(this);
        int indexOf = string.indexOf(str);
        if (indexOf < 0) {
            indexOf = 0;
        }
        // 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
        spannableStringBuilder.setSpan(linkSpan, indexOf, str.length() + indexOf, 34);
        return spannableStringBuilder;
    }

    @Override // base.BaseDialogFragment
    public boolean applyTheme(Theme theme, Object obj, View view) {
        if ("dialogEditText".equals(obj)) {
            Drawable wrapped = DrawableUtils.wrap(view.getBackground());
            // The first matching state row wins. Focused and enabled
            // (android.R.attr.state_focused, state_enabled) get the accent colour; every other
            // state falls through to the default set and gets 0xFFCCCCCC.
            DrawableUtils.setTintList(wrapped, new ColorStateList(new int[][]{new int[]{16842908, 16842910}, ColorUtils.DEFAULT_STATE_SET}, new int[]{theme.getAccentColor(), -3355444}));
            ViewUtils.setBackground(view, wrapped);
            EditText editText = (EditText) view;
            editText.setTextColor(theme.getTextColor());
            editText.setHighlightColor(theme.getAccentColor());
            editText.setHintTextColor(theme.getHintColor());
            editText.setLinkTextColor(theme.getAccentColor());
            MediaDbUtils.setCursorColor(editText, theme.getAccentColor());
        } else if ("dialogView".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getAccentColor());
            } else if (view instanceof EditText) {
                EditText editText2 = (EditText) view;
                editText2.setTextColor(theme.getTextColor());
                editText2.setHighlightColor(theme.getHintColor());
                editText2.setHintTextColor(theme.getHintColor());
            }
        }
        return super.applyTheme(theme, obj, view);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.subtitle_confirm:
                // Blank input is rejected with a toast, and the dialog stays open.
                String text = EditTextUtils.getText(this.editText, true);
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showResource(this.activity, R.string.video_equize_edit_input_error);
                    return;
                }
                SubtitleRequest source = new SubtitleRequest().setMediaItem(this.mediaItem).setLanguages(this.languages).setSearchText(text).setSource("ijoysoftvideo");
                // The progress dialog is created with a null info, so it acts as the search-phase
                // dialog and waits for this request's SubtitleSearchEvent.
                SubtitleProgressDialog.newInstance(source, null).show(getHostFragmentManager(), null);
                SubtitleDownloader.searchSubtitles(source);
                showToast(this.activity, getString(R.string.video_subtitle_searching));
                // Cleared before the fall-through dismiss, so onDismiss does not toggle playback
                // after a search has started.
                this.searchPending = false;
                // falls through: the dialog closes once the search has started
            case R.id.subtitle_cancel:
                dismissAllowingStateLoss();
                return;
            case R.id.subtitle_language:
                // The new selection comes back through LanguageChangeEvent, which rebuilds the
                // label in onSubtitleLanguageChanged.
                SubtitleLanguageDialog.newInstance().show(getHostFragmentManager(), null);
                TextView textView = this.languageView;
                textView.setText(textView.getText());
                return;
            case R.id.subtitle_search_from:
                TextView textView2 = this.searchFromView;
                textView2.setText(textView2.getText());
                Uri parse = Uri.parse("https://www.opensubtitles.org");
                Intent intent = new Intent("android.intent.action.VIEW", parse);
                // The browser application-id extra lets a browser reuse a tab tied to this app.
                intent.putExtra("com.android.browser.application_id", this.activity.getPackageName());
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
        this.mediaItem = (MediaItem) getArguments().getParcelable("video");
        View inflate = layoutInflater.inflate(R.layout.video_dialog_subtitle_download, null);
        this.searchFromView = (TextView) inflate.findViewById(R.id.subtitle_search_from);
        this.searchFromView.setMovementMethod(LinkMovementMethod.getInstance());
        this.searchFromView.setText(buildSearchFromText());
        this.languageView = (TextView) inflate.findViewById(R.id.subtitle_language);
        this.languageView.setMovementMethod(LinkMovementMethod.getInstance());
        VideoAutoClearEditText videoAutoClearEditText = (VideoAutoClearEditText) inflate.findViewById(R.id.subtitle_edit);
        this.editText = videoAutoClearEditText;
        // The search query is capped at 80 characters.
        EditTextUtils.setMaxLength(videoAutoClearEditText, 80);
        this.editText.setText(PathUtils.getNameWithoutExtension(this.mediaItem.getPath()));
        inflate.findViewById(R.id.subtitle_cancel).setOnClickListener(this);
        inflate.findViewById(R.id.subtitle_confirm).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(inflate, this);
        // Builds the initial language label from the current languages by calling the handler
        // directly. This must come after languageView is assigned.
        onSubtitleLanguageChanged(new LanguageChangeEvent(SubtitleLanguages.getLanguages()));
        EventBus.getInstance().register(this);
        return inflate;
    }

    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public void onDestroyView() {
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.DialogFragment, android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Playback is toggled only when the dialog closes without a search and the video player is
        // locked.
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
        // Builds "<label>: A,B,C", with the link span covering only the language names. For
        // example, with a 10-character prefix and English and French, the text is "Language:
        // English,French" and the span covers 10..24.
        String str = getContext().getResources().getString(R.string.video_subtitle_language) + ": ";
        int length = str.length();
        this.languages = languageChangeEvent.getLanguages();
        for (int i = 0; i < this.languages.size(); i++) {
            str = str + this.languages.get(i).getName();
            if (i != this.languages.size() - 1) {
                str = str + ",";
            }
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        LinkSpan linkSpan = new LinkSpan(ThemeManager.getInstance().getTheme().getAccentColor());
        linkSpan.setListener(this);
        spannableStringBuilder.setSpan(linkSpan, length, str.length(), 34);
        this.languageView.setText(spannableStringBuilder);
    }

    /**
     * Despite the name, this shows a progress dialog that carries the message.
     */
    public void showToast(Activity activity, String str) {
        ProgressDialog2.showWithMessage(activity, str);
    }
}
