/*
 * Shows a bottom sheet with a light's name, model, software version and icon, and lets the user
 * rename the light or disconnect it. Renaming swaps a read-only name view for an EditText. A
 * changed name is committed with the dialog itself as callback, so rename results arrive in
 * onUiResult. A disconnect uses a separate anonymous callback, so the two result paths stay apart.
 * A progress dialog covers each bridge request and is dismissed in the matching result handler.
 * Tapping the icon blinks the real light.
 */
package com.torvalix.norrimex.control.lights;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalix.bridge.BridgeCallbackHelper;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.hue.scene.Light;
import com.torvalix.bridge.setup.LightIconMapper;
import com.torvalix.common.DialogHelper;
import com.torvalix.common.manager.EventLogger;
import com.torvalix.common.util.Toaster;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.LightEvents;
import com.torvalix.norrimex.views.BaseBottomSheetDialog;

import java.util.Map;

public class LightDetailsDialog extends BaseBottomSheetDialog implements BridgeOperationCallback,
        DialogHelper.DialogClickListener {

    private EditText nameEditText;
    /**
     * Shared by rename and disconnect; it holds only the most recently shown progress dialog.
     */
    private ProgressDialog progressDialog;
    private Light light;

    public LightDetailsDialog(BaseHueActivity activity, Light light) {
        super(activity);
        this.light = light;
    }

    @Override
    public void showExpanded() {
        super.showExpanded();
        // Runs on every show, after super.showExpanded(); the icon pulses after 1500 ms.
        Toaster.pulseView(contentView.findViewById(R.id.light_icon), 1500L);
    }

    @Override
    protected void initViews(View contentView) {
        setHeading(activity.getString(R.string.light_details));
        // Order matters: initViews3 looks up nameEditText, and bindLightDetails writes into it.
        // Swapping the two calls would fail on a null field.
        initViews3(contentView);
        bindClickListeners(contentView);
        bindLightDetails();
    }

    /**
     * Runs at setup and again after each successful rename. It refreshes all texts and re-sets the
     * editor listener each time.
     */
    private void bindLightDetails() {
        ((TextView) contentView.findViewById(R.id.light_name)).setText(light.getName());
        ((TextView) contentView.findViewById(R.id.model)).setText(
                activity.getString(R.string.model_placeholder, light.getModelId()));
        ((TextView) contentView.findViewById(R.id.swVersion)).setText(
                activity.getString(R.string.software_placeholder, light.getSwVersion3()));
        // The field is reseeded only here, so after a cancelled edit the typed text stays in it
        // for the next edit.
        nameEditText.setText(light.getName());
        bindNameEditorAction();
        ((ImageView) contentView.findViewById(R.id.light_icon)).setImageResource(
                LightIconMapper.iconForLight(light));
    }

    private void bindNameEditorAction() {
        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME Done action submits. Other actions return false and keep the
                // keyboard's default handling.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    LightEvents.editNameDoneKeyboard();
                    submitName();
                    handled = true;
                }
                return handled;
            }
        });

    }

    /**
     * Both the name text and the edit icon lead into edit mode.
     */
    private void bindClickListeners(View contentView) {
        contentView.findViewById(R.id.close).setOnClickListener(this);
        contentView.findViewById(R.id.light_name).setOnClickListener(this);
        contentView.findViewById(R.id.edit).setOnClickListener(this);
        contentView.findViewById(R.id.done).setOnClickListener(this);
        contentView.findViewById(R.id.disconnect).setOnClickListener(this);
        contentView.findViewById(R.id.light_icon).setOnClickListener(this);
    }

    /**
     * Puts the sheet into read-only mode: the name is visible and the edit field, close and done
     * are hidden.
     */
    private void initViews3(View contentView) {
        contentView.findViewById(R.id.close).setVisibility(View.GONE);
        contentView.findViewById(R.id.done).setVisibility(View.GONE);
        contentView.findViewById(R.id.edit).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.light_name).setVisibility(View.VISIBLE);

        nameEditText = (EditText) contentView.findViewById(R.id.light_name_et);
        nameEditText.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_light_details;
    }

    @Override
    public void onClick(View v) {
        // Any id not listed falls through to the base sheet's handler.
        switch (v.getId()) {
            case R.id.close: {
                LightEvents.editNameCancelled();
                exitEditMode();
                break;
            }
            case R.id.disconnect: {
                LightEvents.disconnect();
                confirmDisconnect();
                break;
            }
            case R.id.done: {
                LightEvents.editNameDoneIcon();
                submitName();
                break;
            }
            case R.id.edit: {
                LightEvents.editNameIcon();
                enterEditMode();
                break;
            }
            case R.id.light_icon: {
                LightEvents.lightIcon();
                light.blink();
                break;
            }
            case R.id.light_name: {
                LightEvents.editName();
                enterEditMode();
                break;
            }
            default: {
                super.onClick(v);
                break;
            }
        }
    }

    private void confirmDisconnect() {
        // The dialog is its own listener, so confirm lands in onPositiveClick and cancel in
        // onNegativeClick. The id passed here is not checked in either one.
        DialogHelper.DialogConfig config = new DialogHelper.DialogConfig(1, activity.getString(R.string.warning),
                activity.getString(R.string.delete_light_warning),
                activity.getString(R.string.disconnect), activity.getString(R.string.cancel), null,
                this);
        DialogHelper.showAlertDialog(config, activity);
    }

    private void submitName() {
        // Trimming turns "  Desk  " into "Desk". Blank or whitespace-only input becomes empty,
        // shows a toast and stays in edit mode.
        String name = nameEditText.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            LightEvents.editNameValidationError();
            Toaster.showToast(activity, R.string.name_can_not_be_empty);
        } else {
            Toaster.hideKeyboard(nameEditText, activity);
            // An unchanged name skips the bridge round trip but still reports success and leaves
            // edit mode. The comparison uses the trimmed text before newlines are replaced.
            if (light.getName().equals(name)) {
                onRenameSuccess();
            } else {
                // Newlines become spaces, so "Desk\nLamp" is sent as "Desk Lamp".
                name = name.replaceAll("\n", " ");
                showProgress();
                // The result comes back in onUiResult, and onComplete then deregisters this dialog
                // from BridgeCallbackHelper.
                light.setName(name).commit(this);
            }
        }
    }

    private void showProgress() {
        progressDialog = Toaster.showProgressDialog(activity);
    }

    private void dismissProgress() {
        // Dismisses only when a progress dialog exists, is still showing, and the sheet itself is
        // still shown.
        if (progressDialog != null && progressDialog.isShowing() && isShown()) {
            progressDialog.dismiss();
        }
    }

    private void enterEditMode() {
        showEditingViews();
        Toaster.showKeyboard(nameEditText, activity);
    }

    private void showEditingViews() {
        // INVISIBLE rather than GONE keeps the block's space in the layout while editing.
        contentView.findViewById(R.id.non_editable).setVisibility(View.INVISIBLE);
        contentView.findViewById(R.id.close).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.done).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.edit).setVisibility(View.GONE);
        contentView.findViewById(R.id.light_name).setVisibility(View.GONE);
        // Places the cursor after the existing name before the field appears and takes focus.
        nameEditText.setSelection(nameEditText.getText().length());
        nameEditText.setVisibility(View.VISIBLE);
        nameEditText.requestFocus();
    }

    private void exitEditMode() {
        Toaster.hideKeyboard(nameEditText, activity);
        showNonEditingViews();
    }

    private void showNonEditingViews() {
        contentView.findViewById(R.id.close).setVisibility(View.GONE);
        contentView.findViewById(R.id.done).setVisibility(View.GONE);
        contentView.findViewById(R.id.edit).setVisibility(View.VISIBLE);
        nameEditText.setVisibility(View.GONE);
        contentView.findViewById(R.id.light_name).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.non_editable).setVisibility(View.VISIBLE);
    }

    /**
     * Left empty because all rename handling happens on the UI thread path in onUiResult.
     */
    @Override
    public void onResult(boolean success, int index, Map<String, String> result) {

    }

    @Override
    public void onUiResult(boolean success, int index, Map<String, String> result) {
        handleRenameResult(success);
    }

    private void handleRenameResult(boolean success) {
        dismissProgress();
        if (success) {
            onRenameSuccess();
        } else {
            Toaster.showToast(activity, R.string.some_error);
        }
    }

    /**
     * Shared by real and unchanged renames: a toast, then back to read-only mode, then a rebind so
     * the header shows the new name.
     */
    private void onRenameSuccess() {
        Toaster.showToast(activity, R.string.updated_successfully);
        exitEditMode();
        bindLightDetails();
    }

    @Override
    public void onPositiveClick(int id, Object param) {
        // The light is not touched until the user confirms here.
        LightEvents.disconnectYes();
        // If delete returns false, no progress dialog is shown and the error toast appears
        // at once.
        if (light.delete(createDisconnectListener())) {
            showProgress();
        } else {
            Toaster.showToast(activity, R.string.some_error);
        }
    }

    /**
     * A separate callback, so disconnect results never reach onUiResult, which handles renames. It
     * removes itself from BridgeCallbackHelper when complete.
     */
    private BridgeOperationCallback createDisconnectListener() {
        return new BridgeOperationCallback() {
            @Override
            public void onResult(boolean success, int index, Map<String, String> result) {
            }

            @Override
            public void onUiResult(boolean success, int index, Map<String, String> result) {
                handleDisconnectResult(success);
            }

            @Override
            public void onComplete() {
                BridgeCallbackHelper.notifyComplete(this);
            }
        };
    }

    @Override
    public void onNegativeClick(int id, Object param) {
        LightEvents.disconnectNo();
    }

    /**
     * On success the sheet closes and a "light_state_updated" broadcast goes out for listeners to
     * refresh. On failure the sheet stays open with an error toast.
     */
    private void handleDisconnectResult(boolean success) {
        dismissProgress();
        if (success) {
            LightEvents.disconnectSuccess();
            Toaster.showToast(activity, R.string.disconnected_successfully);
            dismissDialog();
            EventLogger.sendBroadcast("light_state_updated", "LightDetailsDialog");
        } else {
            LightEvents.disconnectFailed();
            Toaster.showToast(activity, R.string.some_error);
        }
    }

    @Override
    public void onComplete() {
        // Deregisters this dialog once the rename request has finished.
        BridgeCallbackHelper.notifyComplete(this);
    }

}
