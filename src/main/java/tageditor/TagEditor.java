/*
 * Base for the tag editors: holds the activity and a changed flag, and serves as the TextWatcher
 * for every input. Subclasses build their fields, answer hasChanges, save, and take artwork
 * results from the activity.
 */
package tageditor;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;

import com.prisario.music.activity.ActivityEditTags;

public abstract class TagEditor implements TextWatcher {

    protected ActivityEditTags activity;
    /**
     * Set to true by the first text edit and never reset in this class; subclasses report it from
     * hasChanges.
     */
    protected boolean changed;

    public TagEditor(ActivityEditTags activity) {
        this.activity = activity;
    }

    public abstract void buildView(LinearLayout rightLayout);

    public abstract boolean hasChanges();

    public abstract void save();

    public abstract void onArtworkResult(Object event);

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit counts, even one that restores the original text.
        changed = true;
    }
}
