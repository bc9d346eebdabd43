/*
 * Shows a bottom sheet for viewing, renaming, changing the icon of, deleting or creating a light
 * group, and for adding and removing its lights. initViews binds the header, the click listeners
 * and the light cards. The name area switches between a read-only state and an edit state. A name
 * save is debounced by 500 ms. For a new group the name is then stored locally and creation is
 * attempted; for an existing group it is committed to the bridge, with savedGroupName as the
 * rollback value. Each bridge request shows progressDialog, which its callback's onUiResult
 * closes. A "groups_updated" broadcast reloads the group from the bridge store. asNewGroup turns
 * on creation mode, which the heading, the bottom button and onBeforeShow read.
 */
package com.torvalix.norrimex.control.group;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalix.common.DialogHelper;
import com.torvalix.common.Logger;
import com.torvalix.common.manager.EventLogger;
import com.torvalix.common.util.Toaster;
import com.torvalix.bridge.BridgeCallbackHelper;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene.Light;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.hue.scene.ValueItem;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.GroupEvents;
import com.torvalix.norrimex.control.group.icon_picker.GroupIconPicker;
import com.torvalix.norrimex.control.light_and_group.device_picker.DeviceCardPresenter;
import com.torvalix.norrimex.control.light_and_group.device_picker.DevicePicker;
import com.torvalix.norrimex.views.BaseBottomSheetDialog;

import java.util.List;
import java.util.Map;

/**
 * Bottom sheet showing the details and the lights of a group
 */
public class GroupDetailsBottomSheetDialog extends BaseBottomSheetDialog implements
        BridgeOperationCallback, GroupIconPicker.IconSelectListener,
        DevicePicker.DeviceSelectionListener<Light>, DeviceCardPresenter.DeviceCardListener {

    /**
     * Replaced by refreshGroup when the bridge store holds a copy with the same id. Every later
     * operation then acts on that copy.
     */
    private LightGroup group;
    /**
     * Shared by all bridge operations. Each new request overwrites it, and dismissProgress closes
     * only the dialog held at that moment.
     */
    private ProgressDialog progressDialog;
    private LinearLayout lightsContainer;
    /**
     * Set only by asNewGroup. In creation mode light removals stay local, a committed name
     * triggers saveNewGroup, and the bottom button saves instead of deleting.
     */
    private boolean isNewGroup;
    private AutoCompleteTextView groupNameEdit;
    private TextView groupNameText;
    private String savedGroupName; // Saved group name. We will be updating group name on save click but will keep this value to restore if any error happens
    /**
     * Holds the scheduled name commit, so saveGroupName can cancel it if another save arrives
     * within 500 ms.
     */
    private Runnable pendingNameCommit;


    public GroupDetailsBottomSheetDialog(BaseHueActivity activity, LightGroup group) {
        super(activity);
        this.group = group;

        setExpandOnDrag(true);
        // The starting name becomes the value restored when a bridge rename fails.
        savedGroupName = group.getName();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_group_details;
    }

    @Override
    protected void initViews(View view) {

        // Must run before bindClickListeners, which sets a click listener on the groupNameText
        // that is assigned here.
        initViews2(view);

        bindClickListeners();

        populateLights(view);
    }

    /**
     * Sends every one of these views to onClick. The ids here must match the cases in its switch.
     */
    private void bindClickListeners() {
        groupNameText.setOnClickListener(this);

        contentView.findViewById(R.id.edit).setOnClickListener(this);
        contentView.findViewById(R.id.close).setOnClickListener(this);
        contentView.findViewById(R.id.done).setOnClickListener(this);
        contentView.findViewById(R.id.group_icon).setOnClickListener(this);
        contentView.findViewById(R.id.add_light).setOnClickListener(this);
        contentView.findViewById(R.id.add_delete_group).setOnClickListener(this);
    }

    @Override
    protected String[] getActions() {
        return new String[]{"groups_updated"};
    }

    /**
     * Rebuilds all cards from scratch on each call, which is why it is called again after lights
     * are added. Each card is tagged with its Light so removeLightView can find it. Cards show a
     * remove control only for editable groups.
     */
    private void populateLights(View view) {

        lightsContainer = (LinearLayout) view.findViewById(R.id.lights_hs_ll);
        lightsContainer.removeAllViews();

        boolean canBeRemoved = group.isEditable();

        if (group.getLights() != null) {
            for (Light light : group.getLights()) {
                View lightView = new DeviceCardPresenter<>(activity, light, this)
                        .setFixedWidth().setRemovable(canBeRemoved).setCheckboxDisabled(true).createView();

                lightView.setTag(light);

                lightsContainer.addView(lightView);
            }
        }

        // A null or empty light list leaves the container empty, and the arrow hint layout is
        // shown in its place.
        if (lightsContainer.getChildCount() == 0)
            lightsContainer.addView(
                    LayoutInflater.from(activity).inflate(R.layout.indicator_arrow_text, lightsContainer, false));
    }

    /**
     * Rebinds the heading, icon, both name views and the bottom button text from the current group
     * and isNewGroup. It ends in read-only state. refreshGroup calls it again, so a refresh also
     * leaves edit mode. It does not rebuild the light cards.
     */
    private void initViews2(View view) {

        setHeading(isNewGroup ? activity.getString(R.string.create_new_group) : activity.getString(R.string.group_details));

        bindGroupIcon();

        groupNameEdit = (AutoCompleteTextView) view.findViewById(R.id.group_name_et);
        bindNameEditorAction();

        groupNameText = (TextView) view.findViewById(R.id.group_name);
        groupNameText.setText(group.getName());
        groupNameEdit.setText(group.getName());

        Button addDeleteBtn = (Button) view.findViewById(R.id.add_delete_group);
        addDeleteBtn.setText(isNewGroup ? R.string.save : R.string.delete_group);


        showReadOnlyState();

        hideAddLightIfLocked(view);

    }

    private void bindNameEditorAction() {
        groupNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action saves. Returning false for other actions leaves them to the
                // default handling.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    GroupEvents.editNameDoneKeyboard();

                    saveGroupName();

                    return true;
                }
                return false;
            }
        });
    }

    private void bindGroupIcon() {
        ((ImageView) contentView.findViewById(R.id.group_icon)).setImageResource(group.getRoomType().getOnIconRes());
    }

    /**
     * For a group that cannot be edited, the add-light row stays visible but is disabled and shows
     * an explanation instead of its icon.
     */
    private void hideAddLightIfLocked(View view) {

        if (!group.isEditable()) {
            TextView addLight = (TextView) view.findViewById(R.id.add_light);
            addLight.setEnabled(false);
            addLight.setText(R.string.can_not_modify_light_in_group);

            // Hide the drawable
            addLight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Mirror image of showEditState. The two must toggle the same views to stay consistent.
     */
    private void showReadOnlyState() {

        contentView.findViewById(R.id.edit).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.close).setVisibility(View.GONE);
        contentView.findViewById(R.id.done).setVisibility(View.GONE);

        groupNameEdit.setVisibility(View.GONE);
        groupNameText.setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.non_editable).setVisibility(View.VISIBLE);
    }

    private void showEditState() {

        contentView.findViewById(R.id.non_editable).setVisibility(View.INVISIBLE);
        contentView.findViewById(R.id.close).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.done).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.edit).setVisibility(View.GONE);

        contentView.findViewById(R.id.group_name).setVisibility(View.GONE);
        // Puts the cursor after the existing name before the field becomes visible.
        groupNameEdit.setSelection(groupNameEdit.getText().length());
        groupNameEdit.setVisibility(View.VISIBLE);
        groupNameEdit.requestFocus();

        attachNameSuggestions();
    }

    /**
     * The adapter is created only on the first entry into edit state; the null check keeps later
     * entries from replacing it. A threshold of 1 shows room-type suggestions after one typed
     * character.
     */
    private void attachNameSuggestions() {
        if (groupNameEdit.getAdapter() == null) {
            groupNameEdit.setThreshold(1);
            ArrayAdapter<ValueItem> adapter = new ArrayAdapter<ValueItem>(activity,
                    R.layout.item_group_name_auto_complete, LightGroup.getRoomTypes()) {

                @NonNull
                @Override
                public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

                    // Reuses convertView when one is given. The inflated layout must contain the
                    // text and image ids used below.
                    if (convertView == null)
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_name_auto_complete, parent, false);

                    ValueItem item = getItem(position);

                    ((TextView) convertView.findViewById(R.id.text)).setText(item.getText());
                    ((ImageView) convertView.findViewById(R.id.image)).setImageResource(item.getOnIconRes());

                    return convertView;
                }
            };

            groupNameEdit.setOnItemClickListener(createItemClickListener());

            groupNameEdit.setAdapter(adapter);
        }
    }

    /**
     * Picking a suggestion sets both name views, schedules the debounced save, then applies the
     * item as the icon. Because the edit field is no longer empty at that point, onIconSelected
     * does not commit the name a second time.
     */
    private AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                GroupEvents.editNameFromSuggestion();
                ValueItem item = (ValueItem) groupNameEdit.getAdapter().getItem(position);
                groupNameEdit.setText(item.getText());
                groupNameText.setText(item.getText());

                saveGroupName();

                onIconSelected(item);
            }
        };
    }

    @Override
    public void onClick(View v) {

        // The edit button and tapping the name text both enter edit state. Ids not listed here go
        // to the base class.
        switch (v.getId()) {
            case R.id.group_icon:
                GroupEvents.changeIcon();

                showIconPicker();
                break;

            case R.id.done:
                GroupEvents.editNameDoneIcon();
                saveGroupName();
                break;

            case R.id.close:
                GroupEvents.editNameCancelled();
                finishEditing();
                break;

            case R.id.edit:
                GroupEvents.editName();
                startEditing();
                break;

            case R.id.group_name:
                GroupEvents.editName();
                startEditing();
                break;

            case R.id.add_delete_group:
                onDeleteOrCreateClicked();
                break;


            case R.id.add_light:
                GroupEvents.addLights();
                showDevicePicker();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    private void showIconPicker() {
        new GroupIconPicker(activity, this).showExpanded();
    }

    /**
     * The sheet is not shown when it was built without a group.
     */
    @Override
    protected boolean canShow() {
        return group != null;
    }

    /**
     * Preselects the group's current lights. The final choice comes back through
     * onDevicesSelected.
     */
    private void showDevicePicker() {

        DevicePicker picker = new DevicePicker<>(DevicePicker.MODE_PICK_LIGHT, activity, this);
        picker.setSelectedDevices(group.getLights());
        picker.setRefreshOnSelect(true);
        picker.showExpanded();
    }

    /**
     * One button with two roles: Save in creation mode, delete for an existing group.
     */
    private void onDeleteOrCreateClicked() {

        if (isNewGroup)
            saveNewGroup();
        else {
            GroupEvents.deleteGroup();
            confirmDeleteGroup();
        }
    }

    @Override
    public void show() {
        super.showExpanded();
    }

    @Override
    protected void onBeforeShow() {
        super.onBeforeShow();

        // A new group opens straight into edit state so its name can be typed first.
        if (isNewGroup)
            startEditing();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();

        // Closes a still-open progress dialog when the sheet goes away.
        dismissProgress();
    }

    private void confirmDeleteGroup() {

        DialogHelper.showAlertDialog(new DialogHelper.DialogConfig(1,
                activity.getString(R.string.warning),
                activity.getString(R.string.delete_group_warning),
                activity.getString(R.string.yes_delete),
                activity.getString(R.string.no),
                group, new DialogHelper.DialogClickListener() {
            @Override
            public void onPositiveClick(int requestCode, Object data) {
                // The progress dialog is shown only when delete returns true. On false the
                // failure is logged and an error toast is shown instead.
                if (group.delete(createDeleteGroupListener())) {
                    GroupEvents.deleteGroupSuccess("details");
                    progressDialog = Toaster.showProgressDialog(activity);
                } else {
                    GroupEvents.deleteGroupFailed("details");
                    Toaster.showToast(activity, R.string.some_error);
                }
            }

            @Override
            public void onNegativeClick(int requestCode, Object data) {

            }
        }), activity);
    }

    /**
     * All of the reaction happens in onUiResult. On success the whole sheet is dismissed, because
     * the group no longer exists.
     */
    private BridgeOperationCallback createDeleteGroupListener() {
        return new BridgeOperationCallback() {
            @Override
            public void onResult(boolean success, int requestCode, Map<String, String> successDetails) {

            }

            @Override
            public void onUiResult(boolean success, int requestCode, Map<String, String> successDetails) {

                dismissProgress();

                if (success) {
                    Toaster.showToast(activity, R.string.deleted_successfully);

                    dismissDialog();
                } else
                    Toaster.showToast(activity, R.string.some_error);
            }

            @Override
            public void onComplete() {
                BridgeCallbackHelper.notifyComplete(this);
            }
        };
    }

    /**
     * Checks in a fixed order. An empty name reopens editing. Zero lights opens the device picker.
     * Only when both pass is the create request sent. The progress dialog appears only when create
     * accepts the request.
     */
    private void saveNewGroup() {

        if (TextUtils.isEmpty(group.getName())) {
            Toaster.showToast(activity, R.string.please_enter_group_name);
            startEditing();
        } else if (group.getLightCount() == 0) {
            Toaster.showToast(activity, R.string.please_add_light);
            showDevicePicker();
        } else {

            if (group.create(createGroupListener())) {
                progressDialog = Toaster.showProgressDialog(activity);
            }
        }
    }

    private void finishEditing() {

        // Hides the keyboard before going back to read-only state.
        Toaster.hideKeyboard(groupNameEdit, activity);

        showReadOnlyState();
    }

    private void startEditing() {

        showEditState();

        Toaster.showKeyboard(groupNameEdit, activity);
    }

    /**
     * Trims the input, so "  Den " becomes "Den". An empty result shows a validation toast and
     * stays in edit state. An existing group whose name is unchanged just reports success.
     * Otherwise any pending commit is cancelled and a new one is posted 500 ms later. Pressing the
     * Done key and then the done icon therefore leads to a single commitGroupName.
     */
    private void saveGroupName() {
        final String name = groupNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            GroupEvents.editNameValidationError();
            Toaster.showToast(activity, R.string.please_enter_group_name);
        } else {

            Toaster.hideKeyboard(groupNameEdit, activity);

            if (!isNewGroup && group.getName().equals(name)) {
                showUpdatedSuccess();
            } else {
                groupNameEdit.removeCallbacks(pendingNameCommit);
                pendingNameCommit = new Runnable() {
                    @Override
                    public void run() {
                        commitGroupName(name);
                    }
                };
                groupNameEdit.postDelayed(pendingNameCommit, 500);
            }
        }
    }

    /**
     * Newlines become spaces, so "Living\nRoom" is saved as "Living Room". For a new group the
     * name is kept locally and saveNewGroup validates and creates it. For an existing group,
     * setName changes the in-memory object before the bridge answers, which is why the rename
     * listener restores savedGroupName on failure.
     */
    private void commitGroupName(String name) {

        name = name.replaceAll("\n", " ");

        if (isNewGroup) {
            group.setName(name);
            groupNameText.setText(name);
            finishEditing();
            saveNewGroup();
        } else {
            if (group.setName(name).commit(createRenameListener()))
                progressDialog = Toaster.showProgressDialog(activity);
        }
    }

    private BridgeOperationCallback createRenameListener() {
        return new BridgeOperationCallback() {
            @Override
            public void onResult(boolean success, int requestCode, Map<String, String> successDetails) {

            }

            @Override
            public void onUiResult(boolean success, int requestCode, Map<String, String> successDetails) {
                dismissProgress();

                if (success) {

                    // Only a confirmed rename moves the rollback value forward.
                    savedGroupName = group.getName();
                    groupNameText.setText(savedGroupName);

                    showUpdatedSuccess();

                } else {
                    GroupEvents.groupNameFailed();

                    Toaster.showToast(activity, R.string.some_error);
                    // Rolls the in-memory group back to the last confirmed name.
                    group.setName(savedGroupName);
                }
            }

            @Override
            public void onComplete() {
                BridgeCallbackHelper.notifyComplete(this);
            }
        };
    }

    /**
     * onResult stores the chosen room type under the id the bridge reports for the new group. It
     * does this only when the call succeeded and an id is present. onUiResult handles the toast
     * and dismissal.
     */
    private BridgeOperationCallback createGroupListener() {
        return new BridgeOperationCallback() {
            @Override
            public void onResult(boolean success, int requestCode, Map<String, String> successDetails) {

                if (success && successDetails != null && successDetails.get("id") != null)
                    group.saveRoomType(successDetails.get("id"), group.getRoomType());
            }

            @Override
            public void onUiResult(boolean success, int requestCode, Map<String, String> successDetails) {

                dismissProgress();

                if (success) {
                    GroupEvents.createGroupSuccess();

                    Toaster.showToast(activity, R.string.group_created_successfully);

                    EventLogger.sendBroadcast("app_group_created", "GroupDetailsBottomSheetDialog");
                    dismissDialog();

                } else {
                    GroupEvents.createGroupFailed();
                    Toaster.showToast(activity, R.string.some_error);
                }
            }

            @Override
            public void onComplete() {
                BridgeCallbackHelper.notifyComplete(this);
            }
        };
    }

    private void showUpdatedSuccess() {
        Toaster.showToast(activity, R.string.updated_successfully);
        finishEditing();
    }

    /**
     * Handles a removal request for one card. In creation mode the light is dropped locally with
     * no bridge call. For an editable group a confirmation dialog is shown, unless canSplit is
     * false; then a toast says a room needs at least one light. For a locked group only a toast is
     * shown.
     */
    public void onLightSelected(Light light) {

        if (isNewGroup) {
            group.removeLight(light.getId());
            removeLightView(light);
        } else if (group.isEditable()) {

            if (group.canSplit())
                DialogHelper.showAlertDialog(createRemoveLightDialog(light), activity);
            else
                Toaster.showToast(activity, R.string.room_must_have_min_1_light);

        } else {

            Toaster.showToast(activity, R.string.can_not_modify_light_in_group);
        }
    }

    @NonNull
    private DialogHelper.DialogConfig createRemoveLightDialog(final Light light) {
        return new DialogHelper.DialogConfig(1,
                activity.getString(R.string.warning),
                activity.getString(R.string.remove_light_group),
                activity.getString(R.string.remove),
                activity.getString(R.string.no),
                light, new DialogHelper.DialogClickListener() {
            @Override
            public void onPositiveClick(int requestCode, Object data) {
                // This sheet is the callback, so the bridge result arrives in its own onUiResult.
                if (group.removeLightCommit(light.getId(), GroupDetailsBottomSheetDialog.this)) {
                    progressDialog = Toaster.showProgressDialog(activity);

                    // The card is removed as soon as the request is sent; the result arrives later
                    // in this dialog's onUiResult.
                    removeLightView(light);
                } else {
                    Toaster.showToast(activity, R.string.some_error);
                }
            }

            @Override
            public void onNegativeClick(int requestCode, Object data) {

            }
        });
    }

    /**
     * Finds the card by the Light tag set in populateLights. When no card matches, the case is
     * logged and nothing is removed.
     */
    public void removeLightView(Light light) {

        View lightView = lightsContainer.findViewWithTag(light);

        if (lightView == null)
            Logger.log("GroupDetailsBottomSheetDialog", "LightView is null where TAG is " + light);
        else
            lightsContainer.removeView(lightView);
    }

    /**
     * Intentionally empty hook, reached from onDeviceDeselected.
     */
    public void onLightUnchecked(Light light) {
    }

    public void onLightChecked(Light light) {
    }

    @Override
    public void onDeviceSelected(Object device) {
        onLightChecked((Light) device);
    }

    @Override
    public void onDeviceDeselected(Object device) {
        onLightUnchecked((Light) device);
    }

    /**
     * A device removal is handled the same way as a removal from a card.
     */
    @Override
    public void onDeviceRemoved(Object device) {
        onLightSelected((Light) device);
    }


    /**
     * Results for this sheet are handled in onUiResult instead.
     */
    @Override
    public void onResult(boolean success, int requestCode, Map<String, String> successDetails) {

    }

    /**
     * Touches progressDialog only while the sheet is shown.
     */
    private void dismissProgress() {

        if (isShown()) {

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Receives the results of removeLightCommit and addLightsCommit. On failure, a light group
     * shows an error toast, and only if it is editable. Any other group type, while the sheet is
     * shown, gets the dialog that offers to delete it.
     */
    @Override
    public void onUiResult(boolean success, int requestCode, Map<String, String> successDetails) {

        dismissProgress();

        if (success)
            Toaster.showToast(activity, R.string.updated_successfully);
        else if (group.isLightGroup()) {
            if (group.isEditable())
                Toaster.showToast(activity, R.string.some_error);
        } else {

            if (isShown()) {
                GroupEvents.deleteAdviceShown();

                showGroupTypeError();
            }
        }
    }

    /**
     * Shown when the group is not a light group; offers to delete it.
     */
    private void showGroupTypeError() {

        DialogHelper.showAlertDialog(new DialogHelper.DialogConfig(1,
                activity.getString(R.string.some_error),
                activity.getString(R.string.group_type_is_not_we_use_description),
                activity.getString(R.string.yes_delete),
                activity.getString(R.string.cancel),
                null,
                createErrorListener()), activity);
    }

    /**
     * Its positive button opens confirmDeleteGroup, so deleting from this advice needs two
     * confirmations.
     */
    private DialogHelper.DialogClickListener createErrorListener() {
        return new DialogHelper.DialogClickListener() {
            @Override
            public void onPositiveClick(int requestCode, Object data) {
                GroupEvents.deleteGroupFromAdvice();

                confirmDeleteGroup();
            }

            @Override
            public void onNegativeClick(int requestCode, Object data) {

            }
        };
    }

    @Override
    public void onComplete() {
        BridgeCallbackHelper.notifyComplete(this);
    }


    @Override
    protected void onBroadcastReceived(Intent intent) {

        switch (intent.getAction()) {
            case "groups_updated":

                // Reloads only while the dialog is showing, which skips updates for a hidden
                // sheet.
                if (isDialogShowing()) {

                    refreshGroup();
                }
                break;

            default:
                super.onBroadcastReceived(intent);
                break;
        }
    }

    /**
     * Keeps the current group when the store has no group with this id.
     */
    private void refreshGroup() {
        LightGroup group1 = BridgeConnectionManager.getInstance().getBridgeStore().getGroup(group.getId());

        if (group1 != null) {
            group = group1;
            initViews2(contentView);
        }

    }

    /**
     * Returns this so it can be chained right after the constructor.
     */
    public GroupDetailsBottomSheetDialog asNewGroup() {
        isNewGroup = true;

        return this;
    }

    /**
     * Sets the room type locally and redraws the icon. If the name field is empty, the item's text
     * becomes the name and is committed at once, skipping the 500 ms delay. For an existing group
     * that means a bridge rename.
     */
    @Override
    public void onIconSelected(ValueItem item) {

        GroupEvents.changeIconSuccess();

        group.setRoomType(item);

        // we update UI
        bindGroupIcon();

        if (TextUtils.isEmpty(groupNameEdit.getText())) // Update group name when its not set by user
            commitGroupName(item.getText());
    }

    /**
     * An empty selection does nothing. In creation mode the lights are added locally, the cards
     * are rebuilt, and saveNewGroup tries to create the group. For an existing group
     * addLightsCommit sends the change, and the cards are rebuilt before its result reaches
     * onUiResult.
     */
    @Override
    public void onDevicesSelected(List<Light> selectedLights) {

        if (!selectedLights.isEmpty()) {

            GroupEvents.addLightsCount(selectedLights.size());

            if (isNewGroup) {
                if (group.addLights(selectedLights)) {
                    populateLights(contentView);

                    saveNewGroup();
                }
            } else if (group.addLightsCommit(selectedLights, this)) {
                progressDialog = Toaster.showProgressDialog(activity);

                populateLights(contentView);
            }
        }
    }

}
