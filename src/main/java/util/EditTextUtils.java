/*
 * Static helpers for a TextView or EditText that treat a null view as empty text or as nothing to
 * do. getText and its aliases read the text, setMaxLength rebuilds the input filters around a
 * single length cap, and setColors and applyTextStyle set the text, hint, highlight and tint
 * colours in place.
 */
package util;

import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

/**
 * Reads the text of an input field, caps its length, and colours it.
 */
public class EditTextUtils {

    /** The field's text, trimmed when trim is true; never null. */
    public static String getText(TextView editText, boolean trim) {
        if (editText == null || editText.getText() == null) return "";
        String text = editText.getText().toString();
        return trim ? text.trim() : text;
    }

    public static String getInput(TextView editText, boolean trim) { return getText(editText, trim); }
    public static String getInputText(TextView editText, boolean trim) { return getText(editText, trim); }
    public static String getTextString(TextView editText, boolean trim) { return getText(editText, trim); }

    /** Caps the input at maxLength characters, keeping the field's other filters. */
    public static void setMaxLength(TextView editText, int maxLength) {
        if (editText == null) return;
        InputFilter[] old = editText.getFilters();
        // The array is sized for the case where no old filter is a LengthFilter; the copy below
        // keeps only the n slots that were filled.
        InputFilter[] filters = new InputFilter[old.length + 1];
        int n = 0;
        for (InputFilter filter : old) {
            // Old LengthFilters are dropped so that only the new cap applies; [A,
            // LengthFilter(10)] with maxLength 20 becomes [A, LengthFilter(20)].
            if (!(filter instanceof InputFilter.LengthFilter)) filters[n++] = filter;
        }
        filters[n++] = new InputFilter.LengthFilter(maxLength);
        InputFilter[] result = new InputFilter[n];
        System.arraycopy(filters, 0, result, 0, n);
        editText.setFilters(result);
    }

    /** Text in textColor, hint at half its alpha; underline and selection in accentColor. */
    public static void setColors(EditText editText, int textColor, int accentColor) {
        if (editText == null) return;
        editText.setTextColor(textColor);
        // The unsigned shift gives the alpha byte as 0-255, where >> would make an opaque colour
        // negative; an alpha of 0xFF gives 127 here.
        editText.setHintTextColor(app.ui.util.ColorUtils.withAlpha(textColor, (textColor >>> 24) / 2));
        editText.setHighlightColor(app.ui.util.ColorUtils.withAlpha(accentColor, 0x4D));
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(accentColor));
    }

    public static void applyColors(EditText editText, int textColor, int accentColor) { setColors(editText, textColor, accentColor); }
    public static void setTextColors(EditText editText, int textColor, int accentColor) { setColors(editText, textColor, accentColor); }

    public static void applyTextStyle(EditText editText, int textColor, int hintColor) {
        if (editText == null) return;
        editText.setTextColor(textColor);
        editText.setHintTextColor(hintColor);
    }
}
