/*
 * Supplies shared styling for the equalizer dialogs. Each builder takes a config from
 * ConfigFactory and paints its button text with the single value accentColor returns; list dialogs
 * also get that colour on the title. styleEditText pairs the current theme colour with the same
 * accent on an input field.
 */
package app.equalizer;

import android.app.Activity;
import android.widget.EditText;

import dialog.DialogBuilder.CardConfig;
import dialog.ListDialogBuilder.ListConfig;
import app.theme.ThemeManager;
import app.ui.util.ConfigFactory;

import util.EditTextUtils;

import java.util.List;

public class DialogStyles {

    public static ListConfig createInputDialog(Activity activity, String title, List<String> inputList) {
        ListConfig configOptions = ConfigFactory.createPlayerOptionsWithList(activity, title, inputList);
        int accentColor = accentColor();
        configOptions.titleColor = accentColor;
        configOptions.positiveTextColor = accentColor;
        configOptions.negativeTextColor = accentColor;
        return configOptions;
    }

    public static CardConfig createBaseDialog(Activity activity) {
        CardConfig configOptions = ConfigFactory.createCardOptions(activity);
        configOptions.negativeTextColor = accentColor();
        configOptions.positiveTextColor = accentColor();
        return configOptions;
    }

    /**
     * A fixed packed colour int that every element styled by this class reads, so changing it here
     * recolours all of them together.
     */
    public static int accentColor() {
        return -16733970;
    }

    public static void styleEditText(EditText editText) {
        EditTextUtils.setColors(editText, ThemeManager.getInstance().getTheme().getThemeColor(), accentColor());
    }
}
