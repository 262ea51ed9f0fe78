package snappii.store2phone.com.permissiondispatcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Stand-in for the maker's permission library: explains why a permission is needed and offers
 * the app's settings screen, where the user can grant it.
 */
public class PermissionDialog {
    private final Builder builder;

    private PermissionDialog(Builder builder) {
        this.builder = builder;
    }

    public void showExplanation() {
        Context context = builder.context;
        new AlertDialog.Builder(context)
                .setMessage(builder.message)
                .setPositiveButton(builder.settingsText, (dialog, which) -> context.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null))))
                .setNegativeButton(builder.negativeText, null)
                .show();
    }

    public static class Builder {
        private final Context context;
        private String message;
        private String settingsText;
        private String negativeText;

        private Builder(Context context) {
            this.context = context;
        }

        public static Builder withContext(Context context) {
            return new Builder(context);
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOpenSettingsButton(String text) {
            settingsText = text;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            negativeText = text;
            return this;
        }

        public PermissionDialog build() {
            return new PermissionDialog(this);
        }
    }
}
