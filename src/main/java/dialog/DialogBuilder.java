/*
 * Builds a card dialog's view in code from a CardConfig and handles its two buttons. createView
 * receives the config as a Builder and keeps it in config. It then stacks the title, message,
 * content and a right-aligned button row, adding each part only when it is set. onClick tells the
 * buttons apart through the positiveButton and negativeButton fields that createView fills, so
 * clicks depend on createView having run. show first looks for a dialog in the inherited dialogs
 * map under config.getKey(activity), and otherwise builds one through config.createDialog.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Objects;

import util.DensityUtil;
import util.DrawableUtil;

/**
 * Card dialog: a title, a message or a content view, and negative and positive text buttons. A
 * button runs its listener and leaves closing to it; a button without a listener closes the
 * dialog.
 */
public class DialogBuilder extends DialogManager implements View.OnClickListener {

    /**
     * Set by createView; onClick reads the listeners from it.
     */
    private CardConfig config;
    private TextView positiveButton;
    private TextView negativeButton;

    public DialogBuilder(Context context, CardConfig config) {
        super(context, config);
    }

    /**
     * Returns the dialog without showing it. Unlike show, it neither checks the activity nor
     * reuses a dialog.
     */
    public static DialogManager create(Activity activity, CardConfig config) {
        return new DialogBuilder(activity, config);
    }

    /** Shows the dialog for config, reusing the one that already shows for it. */
    public static void show(Activity activity, CardConfig config) {
        // Nothing is shown for an activity that is finishing.
        if (activity.isFinishing()) {
            return;
        }
        DialogManager dialog = dialogs.get(config.getKey(activity));
        if (dialog == null) {
            // Goes through createDialog so that a CardConfig subclass can pick which dialog class
            // is built.
            dialog = config.createDialog(activity);
        }
        dialog.show();
    }

    @Override
    protected View createView(Context context, Builder params) {
        // This cast only holds for a config built as a CardConfig; any other Builder throws
        // ClassCastException here.
        config = (CardConfig) params;
        // Side padding of 24dp is shared by title, message and content. The gap between title and
        // message uses half of it, 12dp.
        int padding = DensityUtil.dp(context, 24);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(config.paddingLeft, config.paddingTop, config.paddingRight, config.paddingBottom);
        if (config.title != null) {
            TextView title = new TextView(context);
            title.setText(config.title);
            title.setTextColor(config.titleColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(padding, padding, padding, padding / 2);
            root.addView(title);
        }
        if (config.message != null) {
            TextView message = new TextView(context);
            message.setText(config.message);
            message.setTextColor(config.messageColor);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            message.setPadding(padding, padding / 2, padding, padding / 2);
            root.addView(message);
        }
        View content = createContentView(context, config);
        if (content != null) {
            // A content view kept from an earlier build still sits in the old root. Android
            // refuses to add a view that already has a parent, so it is detached first.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only the config's own content view gets the side margins. A view returned by an
            // overriding createContentView is laid out edge to edge.
            if (content == config.contentView) {
                lp.leftMargin = lp.rightMargin = padding;
            }
            // Weight 1 makes the content take whatever height the card has to spare or lose, so
            // the title, message and buttons keep their size.
            lp.weight = 1;
            root.addView(content, lp);
        }
        if (config.positiveText != null || config.negativeText != null) {
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            int margin = DensityUtil.dp(context, 8);
            buttons.setPadding(margin, margin, margin, margin);
            // Negative is added first, so with END gravity it sits to the left of positive in LTR.
            // Each button uses its own background if set, else the shared buttonBackground.
            negativeButton = addButton(buttons, config.negativeText, config.negativeTextColor,
                    config.negativeBackground != null ? config.negativeBackground : config.buttonBackground);
            positiveButton = addButton(buttons, config.positiveText, config.positiveTextColor,
                    config.positiveBackground != null ? config.positiveBackground : config.buttonBackground);
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return root;
    }

    /** The view between the message and the buttons: the config's content view. */
    protected View createContentView(Context context, CardConfig config) {
        return config.contentView;
    }

    private TextView addButton(LinearLayout parent, String text, int color, Drawable background) {
        if (text == null) {
            // No text means no button. The field stays null, so onClick can never match it.
            return null;
        }
        Context context = parent.getContext();
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setGravity(Gravity.CENTER);
        button.setMinWidth(DensityUtil.dp(context, 64));
        int padding = DensityUtil.dp(context, 8);
        button.setPadding(padding, padding, padding, padding);
        if (background != null) {
            // One drawable can back only one view, so each button gets its own copy.
            button.setBackground(background.getConstantState() != null ? background.getConstantState().newDrawable().mutate() : background);
        }
        button.setOnClickListener(this);
        parent.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp(context, 40)));
        return button;
    }

    @Override
    public void onClick(View v) {
        DialogInterface.OnClickListener listener;
        int which;
        // Any view other than the positive button counts as negative.
        if (v == positiveButton) {
            listener = config.positiveListener;
            which = BUTTON_POSITIVE;
        } else {
            listener = config.negativeListener;
            which = BUTTON_NEGATIVE;
        }
        // A listener must dismiss the dialog itself if it should close; only a button without a
        // listener closes it here.
        if (listener != null) {
            listener.onClick(this, which);
        } else {
            dismiss();
        }
    }

    /** Settings of a card dialog. */
    public static class CardConfig extends Builder {
        public String title;
        public String message;
        public View contentView;
        public String positiveText;
        public String negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public int titleColor = 0xDE000000;
        public int messageColor = 0x8A000000;
        public int positiveTextColor = 0xFF009688;
        public int negativeTextColor = 0xFF009688;
        public int neutralTextColor = 0xFF009688;
        public Drawable positiveBackground;
        public Drawable negativeBackground;
        public Drawable buttonBackground;

        /** A white card about 86% as wide as the narrower screen side, no wider than 360dp. */
        public static CardConfig create(Context context) {
            return init(new CardConfig(), context);
        }

        /**
         * Generic so subclass configs get the same defaults and keep their own type.
         */
        static <T extends CardConfig> T init(T config, Context context) {
            android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // For example, on a 1080x1920 screen at density 3: 1080 * 0.86 = 928, and 360dp is
            // 1080 pixels, so the width is 928.
            config.width = Math.min((int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.86f), DensityUtil.dp(context, 360));
            config.paddingBottom = DensityUtil.dp(context, 4);
            config.background = DrawableUtil.createRoundRect(DensityUtil.dp(context, 2), 0xFFFFFFFF);
            return config;
        }

        /**
         * Overridable hook that show uses when no dialog is registered for this config's key.
         */
        protected DialogManager createDialog(Activity activity) {
            return new DialogBuilder(activity, this);
        }

        @Override
        public int hashCode() {
            // Folds title, message, content view and both button texts into the inherited hash.
            // Listeners, colours and backgrounds are left out, so configs that differ only in
            // those hash alike.
            return 31 * super.hashCode() + Objects.hash(title, message, contentView, positiveText, negativeText);
        }
    }
}
