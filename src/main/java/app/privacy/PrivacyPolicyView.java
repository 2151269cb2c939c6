/*
 * Builds and manages the bottom consent panel. The constructor inflates the layout, styles the
 * agree and disagree buttons from the config, and turns the last occurrence of the policy-link
 * string in the formatted tip into a clickable span. show attaches the panel to the configured
 * container or to the activity's content view, tags the parent with this instance, and makes the
 * panel visible. A button click first hides the panel; agree then stores consent and notifies the
 * listener. Tapping the link opens the policy activity with the listener's options.
 */
package app.privacy;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.privacy.PrivacyPolicyActivity;

import util.DensityUtil;
import util.DrawableUtil;
import util.Logger;
import util.ViewUtils;

public class PrivacyPolicyView implements View.OnClickListener {
    private Activity activity;
    private final View rootView;
    private final PrivacyConfig config;
    private final TextView agreeButton;
    private final TextView disagreeButton;
    private final TextView policyText;

    public PrivacyPolicyView(Activity activity, PrivacyConfig config) {
        this.activity = activity;
        this.config = config;
        // Inflated with a null parent, so the view has no parent until show adds it, and show
        // relies on that to add it only once.
        rootView = activity.getLayoutInflater().inflate(LayoutIds.layoutPrivacyBottom, null);
        // The same 100dp pixel value is passed to both pressed-state backgrounds.
        int dp = DensityUtil.dp2px(this.activity, 100);
        agreeButton = rootView.findViewById(ViewIds.agree);
        agreeButton.setOnClickListener(this);
        ViewUtils.setBackground(agreeButton, DrawableUtil.createPressedDrawable(config.getLinkColor(), 0X26FFFFFF, dp));

        disagreeButton = rootView.findViewById(ViewIds.disagree);
        // Dark mode uses translucent black and light mode translucent white, both for this text
        // and for the second color given to the pressed background.
        disagreeButton.setTextColor(config.isDarkMode() ? 0X80000000 : 0XB3FFFFFF);
        ViewUtils.setBackground(disagreeButton, DrawableUtil.createPressedDrawable(0, config.isDarkMode() ? 0X1A000000 : 0X26FFFFFF, dp));
        disagreeButton.setOnClickListener(this);

        policyText = rootView.findViewById(ViewIds.tip);
        policyText.setTextColor(config.isDarkMode() ? 0X80000000 : 0XB3FFFFFF);
        policyText.setText(buildPolicyText());
        // A highlight color of 0 keeps the link from being tinted while pressed;
        // LinkMovementMethod is what lets the span receive taps.
        policyText.setHighlightColor(0);
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        // Returning true consumes every long press, so the default long-press handling never
        // starts.
        policyText.setOnLongClickListener(PrivacyPolicyView::consumeLongClick);
    }

    private void hide() {
        detach(false);
    }

    /**
     * With force false the view is only hidden and stays attached, so a later show just makes it
     * visible again; force true removes it from its parent and clears the parent's tag.
     */
    private void detach(boolean force) {
        if (null != rootView) {
            if (!force) {
                ViewUtils.hide(rootView, true);
            } else {
                if (null != rootView.getParent()) {
                    ViewGroup parent = (ViewGroup) rootView.getParent();
                    parent.removeView(rootView);
                    parent.setTag(ViewIds.tagView, null);
                }
            }
        }
    }

    private void openPolicy(View view) {
        if (Logger.LOG_ENABLED) {
            Log.e("PrivacyPolicyBottomView", "makeTipText :");
        }
        if (null != config.getListener()) {
            PrivacyOptions options = config.getListener().getConfig();
            // With no listener nothing opens; a listener without options falls back to options
            // that carry only a fixed default URL.
            if (options == null) {
                options = new PrivacyOptions().setPolicyUrl("https://policy.example/AppPrivacy.txt");
            }
            PrivacyPolicyActivity.open(activity, options);
        }
    }

    private static boolean consumeLongClick(View v) {
        return true;
    }

    private CharSequence buildPolicyText() {
        String policyName = activity.getString(StringIds.stringPolicyLink);
        String policyTip = activity.getString(StringIds.stringPolicyFormat, policyName);
        SpannableString spannableString = new SpannableString(policyTip);
        LinkSpan span = new LinkSpan(config.getLinkColor());
        span.setListener(view -> openPolicy(view));
        // lastIndexOf puts the link on the final occurrence, in case the surrounding format text
        // contains the name too; if the name is absent, start is -1 and setSpan throws.
        int start = policyTip.lastIndexOf(policyName);
        spannableString.setSpan(span, start, start + policyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public void show() {
        // Adding only while unattached avoids a second addView, which would throw because a view
        // can have only one parent.
        if (null == rootView.getParent()) {
            ViewGroup group = config.getContainer();
            if (null == group) {
                group = activity.findViewById(android.R.id.content);
            }
            group.addView(rootView);
            // The tag lets code holding the parent reach this panel; detach(true) clears it.
            group.setTag(ViewIds.tagView, this);
        }
        if (!ViewUtils.isVisible(rootView)) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Hiding comes before the id check, so any click routed here closes the panel.
        hide();
        if (v.getId() == ViewIds.agree) {
            // Consent is stored before onAgree, so the listener already sees isAgreed return true.
            PrivacyHelper.setAgreed(activity, true);
            if (null != config.getListener()) {
                config.getListener().onAgree();
            }
        } else if (v.getId() == ViewIds.disagree) {
            if (null != config.getListener()) {
                config.getListener().onDisagree();
            }
        }

    }
}
