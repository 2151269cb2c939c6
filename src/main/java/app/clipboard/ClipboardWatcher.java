/*
 * Reads the text of the clipboard's first item and, once registered with the clipboard service,
 * passes each new non-empty text to one ClipListener, skipping a text equal to the last one
 * delivered.
 */
package app.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.prisario.music.activity.base.BaseActivity;

public class ClipboardWatcher implements ClipboardManager.OnPrimaryClipChangedListener {

    private final ClipboardManager clipboardManager;
    /**
     * Last text seen by onPrimaryClipChanged; it is null until the first non-empty clip and never
     * goes back to null.
     */
    private String lastText;
    private ClipListener listener;

    public ClipboardWatcher(BaseActivity activity) {
        clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Returns null when there is no service, no clip, zero items, an item without text, or empty
     * text.
     */
    public String getCurrentText() {
        if (clipboardManager == null) return null;
        if (!clipboardManager.hasPrimaryClip()) return null;
        ClipData data = clipboardManager.getPrimaryClip();
        if (data == null) return null;
        if (data.getItemCount() <= 0) return null;
        CharSequence seq = data.getItemAt(0).getText();
        if (seq == null) return null;
        String current = seq.toString();
        if (TextUtils.isEmpty(current)) return null;
        return current;
    }

    /**
     * Registers this watcher with the clipboard service; pair it with stopListening so the service
     * stops holding this object.
     */
    public void startListening() {
        clipboardManager.addPrimaryClipChangedListener(this);
    }

    public void stopListening() {
        clipboardManager.removePrimaryClipChangedListener(this);
    }

    public void setListener(ClipListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPrimaryClipChanged() {
        // A clip that reads as null leaves lastText alone, so clearing the clipboard and then
        // copying the same text again raises no event.
        String current = getCurrentText();
        if (current != null && !current.equals(lastText)) {
            this.lastText = current;
            if (listener != null) {
                listener.onTextChanged(lastText);
            }
        }
    }

    public interface ClipListener {
        void onTextChanged(String text);
    }
}
