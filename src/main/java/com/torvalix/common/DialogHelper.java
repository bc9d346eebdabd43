/*
 * Builds and shows two kinds of dialog for a BaseActivity. The first is an alert whose title,
 * message, button texts, callback and payload come from an immutable DialogConfig. The second is a
 * title-less dialog that wraps a caller's view at full width. Both methods call show before
 * returning the Dialog, so the caller gets a live dialog it can dismiss later. Alert button clicks
 * dismiss first and then report to DialogClickListener with the config's requestCode and data.
 */
package com.torvalix.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torvalix.common.AppResources.Style;
import com.torvalix.common.manager.Connectivity;

/**
 * Helper class to show different Common basic Dialogs
 *
 */
public class DialogHelper {

    /**
     * Class Define different actions which user can perform in dialogue
     */
    public interface DialogClickListener {
        void onPositiveClick(int requestCode, Object data);

        void onNegativeClick(int requestCode, Object data);
    }

    public static class DialogConfig {
        private final int requestCode;
        private final String title;
        private final String message;
        private final String positiveText;
        private final String negativeText;
        private final Object data;
        private final DialogClickListener listener;

        /**
         * A null negativeText leaves out the negative button. A requestCode of -1 or a null
         * listener turns every click into a plain dismiss.
         */
        public DialogConfig(int requestCode, String title, String message, String positiveText, String negativeText, Object data, DialogClickListener clickListener) {
            this.requestCode = requestCode;
            this.title = title;
            this.message = message;
            this.positiveText = positiveText;
            this.negativeText = negativeText;
            this.data = data;
            this.listener = clickListener;
        }

        /**
         * Passes null for negativeText, so the alert shows only a positive button.
         */
        public DialogConfig(int requestCode, String title, String message, String positiveText, Object data, DialogClickListener clickListener) {
            this(requestCode, title, message, positiveText, null, data, clickListener);
        }
    }

    /**
     * Shows a dialog using the configuration provided in the DialogConfig object
     * @param config Configuration object for the Alert Dialog forming the dialog
     * @param context We need this to pass as context to Alert Dialog
     * @return Shows a Dialog giving user customizable events which are hanlded according to the DialogClickListener
     */
	public static Dialog showAlertDialog(final DialogConfig config, final BaseActivity context) {
		
		AlertDialog.Builder builder;

		// In the black theme the builder uses the device default dialog theme; otherwise it
		// resolves its theme from the activity.
		if(Connectivity.isBlackTheme()) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog);
        } else {
            builder = new AlertDialog.Builder(context);
        }

		builder.setPositiveButton(config.positiveText, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) {
				// The dialog is dismissed before the listener runs, so the callback sees it
				// already closing.
				dialog.dismiss();

				// -1 works as a no-callback requestCode, as does a missing listener.
				if (config.requestCode != -1 && config.listener != null) {
					config.listener.onPositiveClick(config.requestCode, config.data);
				}
			}
		});

		if (config.negativeText != null) {
			builder.setNegativeButton(config.negativeText, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, int which) {
					dialog.dismiss();

					if (config.requestCode != -1 && config.listener != null) {
						config.listener.onNegativeClick(config.requestCode, config.data);
					}
				}
			});
		}

		builder.setTitle(config.title);
		builder.setMessage(config.message);

		// Cancelable is set on the builder and again on the built dialog. Cancelling with back
		// calls neither listener method.
		builder.setCancelable(true);

		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(true);
		alertDialog.show();

		return alertDialog;
	}

	public static Dialog showViewDialog(final BaseActivity context, final View view, DialogInterface.OnDismissListener dismissListener) {
		Dialog dialog = new Dialog(context, Style.CustomDialog);
		// The no-title feature has to be requested before setContentView, or the window rejects
		// it.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setOnDismissListener(dismissListener);
		// Widens the window to MATCH_PARENT by reading, editing and writing back the window
		// attributes; height keeps its value.
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(layoutParams);
		dialog.show();
		return dialog;
	}
}
