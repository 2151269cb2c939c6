/*
 * Holds one permission request for PermissionChecker.request, built through the nested Builder.
 * The private constructor copies the builder's fields once. Changing the builder's card after
 * build does not reach a request already built. The permissions array is kept as given, not
 * copied.
 */
package permission;

import android.app.Activity;

import dialog.DialogBuilder;

/** One permission request: the activity, its request code, the permissions and the card that explains them. */
public class PermissionRequest {

    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;
    private final DialogBuilder.CardConfig cardConfig;

    private PermissionRequest(Builder builder) {
        this.activity = builder.activity;
        this.requestCode = builder.requestCode;
        this.permissions = builder.permissions;
        this.cardConfig = builder.cardConfig;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    /** The card's message, or null when the request has no explanation. */
    public String getMessage() {
        // A card without a message counts the same as no card. Either way PermissionChecker skips
        // the explanation dialog.
        return cardConfig == null || cardConfig.message == null ? null : cardConfig.message.toString();
    }

    public static class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private DialogBuilder.CardConfig cardConfig;

        public Builder(Activity activity, int requestCode, String[] permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        /**
         * Optional. A request built without a card asks for its permissions directly.
         */
        public Builder cardConfig(DialogBuilder.CardConfig cardConfig) {
            this.cardConfig = cardConfig;
            return this;
        }

        /**
         * Can be called more than once. Each call gives a new request sharing the same activity
         * and array.
         */
        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
