/*
 * Drives the form for creating or editing a shortcut: it holds the ShortcutAction being edited,
 * binds the form's views, and saves through a ShortcutSavedListener. A group is chosen through a
 * DevicePicker or the group name view; choosing one updates the shortcut's group id, the
 * ShortcutActionPanel and the labels, and reveals the action controls that stay hidden while no
 * group is set. Action status changes arrive through onStatusChanged, which rewrites the name
 * field. bindView must run before any group selection or click reaches this controller, since
 * those use the views and the panel created there, and hideDefaultActions only takes effect if it
 * is called before bindView.
 */
package com.torvalix.norrimex.pro.shortcut;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvalix.common.Logger;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.common.util.Toaster;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeDataManager;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.ShortcutTracker;
import com.torvalix.norrimex.control.group.GroupDetailsBottomSheetDialog;
import com.torvalix.norrimex.control.group.LightListingDialog;
import com.torvalix.norrimex.control.light_and_group.device_picker.DevicePicker;
import com.torvalix.norrimex.factory.NavigationManager;

import java.util.List;

/**
 * Controller for the shortcut settings view.
 */
public class ShortcutSettingController implements View.OnClickListener,
    DevicePicker.DeviceSelectionListener<LightGroup>, ShortcutActionPanel.Callback {

  private final String tag;
  private BridgeDataManager groupRepository;
  private ShortcutAction shortcut;
  private LightGroup group;
  private View view;
  private ShortcutSavedListener callback;
  private DevicePicker<LightGroup> groupPicker;
  private BaseHueActivity activity;
  private TextView groupNameView;
  private EditText actionNameInput;
  private TextView actionNameView;
  private TextView chooseActionView;
  /**
   * Name generated from the group and the current action status; saveShortcut compares the typed
   * name with it to detect a custom name.
   */
  private String label = "";
  private ShortcutActionPanel actionSelector;
  /**
   * Read only in initViews, so changing it after bindView has no effect.
   */
  private boolean showActions = true;

  public ShortcutSettingController(BaseHueActivity activity, ShortcutSavedListener savedListener,
      String tag) {
    this(activity, savedListener, tag, null);
  }

  public ShortcutSettingController(BaseHueActivity activity, ShortcutSavedListener savedListener,
      String tag, @Nullable ShortcutAction existingShortcut) {
    this.activity = activity;
    groupRepository = BridgeConnectionManager.getInstance().getResourceStore();
    callback = savedListener;
    this.tag = tag;
    if (existingShortcut == null) {
      // A new shortcut starts with no group, and the group field stays null until one is picked.
      shortcut = new ShortcutAction("", 0, -1, "");
    } else {
      shortcut = existingShortcut;
      // The stored group may no longer exist in the bridge store, which leaves group null;
      // initViews then hides the action controls.
      group = groupRepository.getGroup(existingShortcut.getGroupId());
    }
  }

  @Override
  public void onGroupMissing() {
    // The first call only creates the picker through NavigationManager; later calls show the same
    // picker again.
    if (groupPicker == null) {
      groupPicker = NavigationManager.createDevicePicker(groupRepository, activity, this);
    } else {
      groupPicker.show();
    }
  }

  public int getLayout() {
    return R.layout.fragment_group_setting_quick_tile;
  }

  public void bindView(View view) {
    this.view = view;
    initViews();
  }

  private void initViews() {
    groupNameView = (TextView) view.findViewById(R.id.group_name);
    actionNameInput = (EditText) view.findViewById(R.id.action_name_et);
    actionNameView = (TextView) view.findViewById(R.id.action_name);
    actionNameView.setOnClickListener(this);
    groupNameView.setOnClickListener(this);
    chooseActionView = (TextView) view.findViewById(R.id.choose_action);
    // The panel edits the same ShortcutAction instance that saveShortcut later names and passes to
    // the listener.
    actionSelector = new ShortcutActionPanel(activity, view, shortcut, this, group, tag);
    if (showActions) {
      actionSelector.showScheduleOnly();
    } else {
      actionSelector.showOnOffOnly();
    }

    // The name of an existing shortcut is prefilled, with the cursor placed at its end.
    if (!shortcut.getName().isEmpty()) {
      actionNameInput.setText(shortcut.getName());
      actionNameInput.setSelection(shortcut.getName().length());
    }

    TextView saveButton = (TextView) view.findViewById(R.id.button);
    saveButton.setText(R.string.save);
    saveButton.setOnClickListener(this);
    view.findViewById(R.id.group_lights).setOnClickListener(this);

    // Without a group, the name and action controls stay hidden until onDevicesSelected reveals
    // them.
    if (group == null) {
      setContentVisibility(View.GONE);
    }
    updateGroupLabels();
  }

  /**
   * A new shortcut starts with its group: with none chosen yet, the group picker opens.
   */
  public void prepareNewShortcut() {
    if (group == null) {
      onGroupMissing();
    }
  }

  public void hideDefaultActions() {
    showActions = false;
  }

  private void setContentVisibility(int visibility) {
    actionNameView.setVisibility(visibility);
    actionNameInput.setVisibility(visibility);
    chooseActionView.setVisibility(visibility);
    actionSelector.setActionGroupVisibility(visibility);
  }

  @Override
  public void onDevicesSelected(List<LightGroup> groups) {
    Logger.log("ShortcutSettingViewController", "on Group Selected " + groups);
    ShortcutTracker.trackShortcutCount(groups.size());
    // Only the first selected group is used; an empty selection is tracked but changes nothing.
    if (!groups.isEmpty()) {
      onGroupChanged(groups.get(0));
      actionSelector.restoreDefaultRadio();
      setContentVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onGroupChanged(LightGroup group) {
    this.group = group;
    actionSelector.setGroup(this.group);
    shortcut.setGroupId(this.group.getId());
    updateGroupLabels();
  }

  @Override
  public void onStatusChanged(String status) {
    // Example: group Kitchen with status Dim gives "Kitchen : Dim", an empty status gives just
    // "Kitchen", and with no group the label is the status alone. The result overwrites whatever
    // the user typed.
    label = group != null ? TextUtils.isEmpty(status) ? group.getName() : group.getName() + " : "
        : "";
    label += status;
    actionNameInput.setText(label);
    actionNameInput.setSelection(actionNameInput.getText().length());
  }

  private void updateGroupLabels() {
    if (group != null) {
      String groupName = group.getName();
      chooseActionView.setText(StringFormatter.getString(R.string.choose_action_on_click, groupName));
      groupNameView.setText(groupName);
      groupNameView.setCompoundDrawablesWithIntrinsicBounds(group.getOnIconRes(), 0, 0, 0);
    } else {
      groupNameView.setText(StringFormatter.getString(R.string.click_to_select_group));
      chooseActionView.setText(StringFormatter.getString(R.string.choose_action_on_click,
          StringFormatter.getString(
              R.string.selected_group)));
    }
  }

  @Override
  public void onClick(View target) {
    // Clicks on any other view are ignored.
    switch (target.getId()) {
      case R.id.button:
        ShortcutTracker.trackSaveShortcut(tag);
        saveShortcut();
        break;
      case R.id.group_name:
        ShortcutTracker.trackGroupPicker(tag);
        showGroupPicker();
        break;
      case R.id.group_lights:
        showLights();
        break;
      case R.id.action_name:
        Toaster.showKeyboard(actionNameInput, activity);
        break;
    }
  }

  private void showLights() {
    if (group == null) {
      onGroupMissing();
    } else {
      new LightListingDialog(activity, group).show();
    }
  }

  private void saveShortcut() {
    // Checks run in the order group, name, action, and stop at the first failure; a missing group
    // also opens the group picker.
    if (group == null) {
      ShortcutTracker.trackValidationError("no_group");
      Toaster.showToast(activity, R.string.please_select_group);
      onGroupMissing();
      return;
    }

    String name = actionNameInput.getText().toString().trim();
    if (TextUtils.isEmpty(name)) {
      ShortcutTracker.trackValidationError("action_name");
      Toaster.showKeyboard(actionNameInput, activity);
      Toaster.showToast(activity, R.string.please_enter_action_name);
      return;
    }

    // The trimmed name is stored on the shortcut before the action check, so it is kept even when
    // that check fails.
    shortcut.setName(name);
    if (shortcut.isNoAction()) {
      ShortcutTracker.trackValidationError("np_action");
      Toaster.showToast(activity, R.string.please_choose_action);
    } else if (actionSelector.applyChanges()) {
      // A name that differs from the generated label counts as a custom name.
      if (!name.equals(label)) {
        ShortcutTracker.trackCustomActionNameUsed(tag);
      }
      ShortcutTracker.trackShortcutCreated(tag);
      ShortcutTracker.trackCreateWithFade(shortcut.getTransition() > 0);
      callback.onShortcutSaved(shortcut);
    }
  }

  private void showGroupPicker() {
    // With no groups, the user is sent to light settings if there are no visible lights at all, or
    // to a new-group dialog otherwise; the picker opens only when groups exist.
    if (groupRepository.getLightGroups().isEmpty()) {
      if (groupRepository.getVisibleLights().isEmpty()) {//if user has no light at all.
        NavigationManager.openLightSettings(activity);
      } else {
        new GroupDetailsBottomSheetDialog(activity, LightGroup.createEmpty())
            .asNewGroup().show();
      }
    } else {
      onGroupMissing();
    }
  }

  public interface ShortcutSavedListener {

    /**
     * Receives the completed shortcut once the group, name and action checks and the panel's
     * applyChanges have all succeeded.
     */
    void onShortcutSaved(ShortcutAction action);
  }

}
