/*
 * Turns a card into an entry point: tapping the view given to the constructor opens a
 * single-select group picker, and the chosen group is passed to a scene picker dialog.
 */
package com.torvalix.norrimex.control.pro;

import android.view.View;

import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.control.group.scene.ScenePickerDialog;
import com.torvalix.norrimex.control.light_and_group.device_picker.DevicePicker;

import java.util.List;

public class ProCardClickListener implements View.OnClickListener {

  private final BaseHueActivity activity;
  private LightGroup group;

  public ProCardClickListener(BaseHueActivity activity, View root) {
    this.activity = activity;
    // Registers itself, so constructing the listener is enough to wire the card.
    root.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    new DevicePicker<LightGroup>(DevicePicker.MODE_PICK_GROUP, activity, createDevicePickerListener())
        .setSingleSelect(true)
        .showExpanded();
  }

  private DevicePicker.DeviceSelectionListener createDevicePickerListener() {
    return new DevicePicker.DeviceSelectionListener<LightGroup>() {
      @Override public void onDevicesSelected(List<LightGroup> groups) {
        // Single-select mode means only the first entry is used, and the list is expected to be
        // non-empty.
        group = groups.get(0);
        new ScenePickerDialog(group, activity, "scene_pro_card")
            .showExpanded();
      }
    };
  }
}
