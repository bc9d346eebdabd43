/*
 * Shows a store-region chooser dialog whose OK button opens the link for the checked radio button
 * and whose cancel button only closes it. The three shorter overloads supply the default heading
 * from the select_amazon_store string, a null listener, or both, then call the full method. An
 * optional dismiss listener is attached and runs after either button, since both end in dismiss.
 */
package com.torvalix.norrimex.helpers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvalix.common.BaseActivity;
import com.torvalix.common.Logger;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.factory.NavigationManager;

public class AmazonStoreDialog {

    public static void showAmazonStoreChooser(final BaseActivity activity, String message, DialogInterface.OnDismissListener o) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_amazon_refer_chooser);
        ((TextView) dialog.findViewById(R.id.heading)).setText(message);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first region's link is the fallback when no radio is checked; the branches
                // are tested in order, and the first checked one wins.
                String url = "https://store-links.example/us";
                if(isRadioChecked(dialog,R.id.amazon_us)) {
                    url = "https://store-links.example/us";
                } else if(isRadioChecked(dialog, R.id.amazon_ca)) {
                    url = "https://store-links.example/ca";
                } else if(isRadioChecked(dialog, R.id.amazon_uk)) {
                    url = "https://store-links.example/uk";
                } else if(isRadioChecked(dialog, R.id.amazon_de)) {
                    url = "https://store-links.example/de";
                }

                Logger.debug("devuser", "opening up store " + url);
                // The dialog is closed before the link is opened.
                dialog.dismiss();
                NavigationManager.openUrlDirectly(activity, url);
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window win = dialog.getWindow();
        // getWindow can return null; when a window exists it is stretched to full width, with its
        // height sized to its content.
        if (win != null) {
            win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if(o !=null) {
            dialog.setOnDismissListener(o);
        }
        dialog.show();
    }
    public static void showAmazonStoreChooser(final BaseActivity activity, String message) {
        showAmazonStoreChooser(activity, message, null);
    }

    public static void showAmazonStoreChooser(final BaseActivity activity) {
        showAmazonStoreChooser(activity,
                activity.getString(R.string.select_amazon_store), null);
    }

    public static void showAmazonStoreChooser(final BaseActivity activity, DialogInterface.OnDismissListener o) {
        showAmazonStoreChooser(activity,
                activity.getString(R.string.select_amazon_store), o);
    }

    private static boolean isRadioChecked(final Dialog dialog, final int id) {
        // Each id must refer to a RadioButton in the layout, or the cast throws.
        return ((RadioButton)(dialog.findViewById(id))).isChecked();
    }
}
