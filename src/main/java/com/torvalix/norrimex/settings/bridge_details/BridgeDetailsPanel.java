/*
 * Fills the bridge details view and handles renaming the bridge in place. bind looks up the views
 * and then either shows the connected bridge's name, MAC, model, IP, software version and time
 * zone with working click listeners, or, when no bridge is connected, shows not-found text with
 * editing hidden and no listeners attached. The name area switches between display mode (text plus
 * edit button) and edit mode (field plus done and close buttons). Saving calls bridge.updateName
 * with this panel as the callback, and onUiResult closes the progress dialog and reports the
 * result.
 */
package com.torvalix.norrimex.settings.bridge_details;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvalix.bridge.BridgeCallbackHelper;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.common.util.Toaster;
import com.torvalix.hue.scene.BridgeWrapper;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SettingsEvents;

import java.util.Map;

public class BridgeDetailsPanel implements View.OnClickListener, BridgeOperationCallback {
    /**
     * Stays null when bind finds no connection; in that case no listener that reads it is ever
     * attached.
     */
    private BridgeWrapper bridge;
    private View rootView;
    private EditText nameEdit;
    private TextView nameText, macAddressText, modelText, ipText, swVersionText, timezoneText;
    private View editButton, closeButton, doneButton;

    private final BaseHueActivity hostActivity;
    private ProgressDialog progressDialog;

    public BridgeDetailsPanel(BaseHueActivity activity) {
        this.hostActivity = activity;
    }

    public void bind(View view) {
        rootView = view;
        findViews();
        if (BridgeConnectionManager.getInstance().isConnected()) {
            bridge = BridgeConnectionManager.getInstance().getBridgeSession();
            fillBridgeInfo();
            bindListeners();
        } else {
            showNotFound();
        }
    }

    private void bindListeners() {
        // Prefills the edit field so edit mode starts from the current name.
        nameEdit.setText(bridge.getName());
        editButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        nameText.setOnClickListener(this);
        showDisplayMode();
    }

    private void fillBridgeInfo() {
        nameText.setText(bridge.getName());
        macAddressText
                .setText(StringFormatter.getString(R.string.mac_address_placeholder, bridge.getMac2()));
        // The model line is filled from getUniqueId.
        modelText.setText(StringFormatter.getString(R.string.model_placeholder, bridge.getUniqueId()));
        ipText.setText(StringFormatter.getString(R.string.ip_placeholder, bridge.getIpAddress2()));
        swVersionText.setText(
                StringFormatter.getString(R.string.sw_version_placeholder, bridge.getSwVersion2()));
        timezoneText
                .setText(StringFormatter.getString(R.string.timezone_placeholder, bridge.getTimeZone2()));
    }

    private void findViews() {
        nameText = (TextView) rootView.findViewById(R.id.name);
        macAddressText = (TextView) rootView.findViewById(R.id.mac_address);
        modelText = (TextView) rootView.findViewById(R.id.model);
        ipText = (TextView) rootView.findViewById(R.id.ip);
        swVersionText = (TextView) rootView.findViewById(R.id.swversion);
        timezoneText = (TextView) rootView.findViewById(R.id.timezone);
        closeButton = rootView.findViewById(R.id.close);
        editButton = rootView.findViewById(R.id.edit);
        doneButton = rootView.findViewById(R.id.done);
        nameEdit = (EditText) rootView.findViewById(R.id.name_et);
    }

    /**
     * Only the name, model and MAC lines get the not-found text; the other lines keep whatever the
     * layout holds.
     */
    private void showNotFound() {
        nameText.setText(R.string.bridge_not_found);
        modelText.setText(R.string.bridge_not_found);
        macAddressText.setText(R.string.bridge_not_found);
        showDisplayMode();
        editButton.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                SettingsEvents.bridgeChangeNameNo();
                showDisplayMode();
                break;
            case R.id.name:
                SettingsEvents.bridgeChangeNameText();
                showEditMode();
                break;
            case R.id.edit:
                SettingsEvents.bridgeChangeNameIcon();
                showEditMode();
                break;
            case R.id.done:
                SettingsEvents.bridgeChangeNameYes();
                saveName();
                break;
        }
    }

    private void saveName() {
        // Surrounding whitespace is trimmed, so a name of only spaces counts as empty, shows a
        // toast and leaves edit mode open.
        String newName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newName)) {
            Toaster.showToast(hostActivity, R.string.name_can_not_be_empty);
        } else {
            Toaster.hideKeyboard(nameEdit, hostActivity);
            // An unchanged name skips the bridge call and goes straight to the success path. The
            // check runs before newlines are replaced, so a stored name of "Hall way" and an input
            // of "Hall\nway" count as different and are sent.
            if (bridge.getName().equals(newName)) {
                onNameSaved();
            } else {
                newName = newName.replaceAll("\n", " ");
                boolean success = bridge.updateName(newName, this);
                // false means the request was not sent; the error toast shows and edit mode stays
                // open.
                if (success) {
                    showProgress();
                } else {
                    Toaster.showToast(hostActivity, R.string.some_error);
                }
            }
        }
    }

    private void showProgress() {
        // The reference is kept so dismissProgress can close this dialog later.
        progressDialog = Toaster.showProgressDialog(hostActivity);
    }

    private void showDisplayMode() {
        editButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        nameEdit.setVisibility(View.GONE);
        nameText.setVisibility(View.VISIBLE);
        Toaster.hideKeyboard(nameEdit, hostActivity);

    }

    private void showEditMode() {
        nameText.setVisibility(View.GONE);
        nameEdit.setVisibility(View.VISIBLE);

        editButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);

        // Places the cursor after the last character of the current text.
        nameEdit.setSelection(nameEdit.getText().length());
        Toaster.showKeyboard(nameEdit, hostActivity);
    }


    public void onBridgeConnected() {
        showDisplayMode();
    }


    /**
     * Does nothing here; all handling happens in onUiResult.
     */
    @Override
    public void onResult(boolean networkError, int id, Map<String, String> additionalData) {

    }

    @Override
    public void onUiResult(boolean success, int id, Map<String, String> additionalData) {
        // The dialog is closed first on both paths.
        dismissProgress();
        if (success) {
            onNameSaved();
        } else {
            // On failure the label goes back to the bridge's name, and edit mode stays open for
            // another try.
            nameText.setText(bridge.getName());
            Toaster.showToast(hostActivity, R.string.some_error);
        }
    }

    public void onNameSaved() {
        Toaster.showToast(hostActivity, R.string.updated_successfully);
        // Copies the edit field's text into the label rather than reading the name back from the
        // bridge.
        nameText.setText(nameEdit.getText());
        showDisplayMode();
    }

    private void dismissProgress() {
        // progressDialog is null until a save has been sent, and it may already have been
        // dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onComplete() {
        // Hands the finished callback back to BridgeCallbackHelper.
        BridgeCallbackHelper.notifyComplete(this);
    }

}
