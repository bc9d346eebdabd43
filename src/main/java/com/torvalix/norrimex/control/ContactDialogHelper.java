/*
 * Shows a confirm dialog that offers to contact support. On confirmation it logs the choice and
 * opens the default email composer; cancelling runs no code of its own.
 */
package com.torvalix.norrimex.control;

import com.torvalix.common.DialogHelper;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SettingsEvents;
import com.torvalix.norrimex.factory.NavigationManager;

public class ContactDialogHelper {

    public static void showContactDialog(BaseHueActivity activity) {
        // Title, description and button labels are resolved from the activity's resources each
        // time the dialog is shown.
        DialogHelper.DialogConfig config = new DialogHelper.DialogConfig(
                1,
                activity.getString(R.string.contact_us),
                activity.getString(R.string.contact_us_dialog_description),
                activity.getString(R.string.yes),
                activity.getString(R.string.cancel),
                null,
                createContactListener(activity)
        );
        DialogHelper.showAlertDialog(config, activity);
    }

    /**
     * The activity is captured so the positive click can start the email flow from it. The
     * negative handler is empty.
     */
    private static DialogHelper.DialogClickListener createContactListener(final BaseHueActivity activity) {
        return new DialogHelper.DialogClickListener() {
            @Override
            public void onPositiveClick(int id, Object data) {
                SettingsEvents.contactUs("send_email");
                // send email
                NavigationManager.sendDefaultEmail(activity);
            }

            @Override
            public void onNegativeClick(int id, Object data) {
            }
        };
    }
}
