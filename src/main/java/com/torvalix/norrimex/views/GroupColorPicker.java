/*
 * A ColorPicker bound to a light group whose heading can open a multi-select light picker. The
 * arrow icon and the picker are offered only when the group holds more than one light. Otherwise a
 * toast explains that there is one light or none. Picking lights rebinds the base picker to the
 * first selected light, and an empty selection changes nothing.
 */
package com.torvalix.norrimex.views;

import android.view.View;

import com.torvalix.common.util.Toaster;
import com.torvalix.hue.scene.LightCommand;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.ColorPickerEvents;
import com.torvalix.norrimex.control.light_and_group.device_picker.DevicePicker;

import java.util.List;

public class GroupColorPicker extends ColorPicker implements DevicePicker.DeviceSelectionListener<LightCommand> {
    private LightGroup   lightGroup;
    private DevicePicker<LightCommand> devicePicker;

    public GroupColorPicker(BaseHueActivity activity) {
        super(activity);
    }

    @Override
    public void initViews(View layout) {
        // getHeadingIcon and onHeadingClick dereference lightGroup, so it is set before the base views
        // are built.
        lightGroup =  (LightGroup) getLight();
        super.initViews(layout);
    }

    @Override
    protected int getHeadingIcon() {
        // Shows the arrow only in the case where onHeadingClick opens the picker; 0 is returned
        // otherwise.
        return lightGroup.getLightCount() > 1 ? R.drawable.ic_down_arrow_small : 0;
    }

    @Override
    protected void onHeadingClick() {
        if (lightGroup.getLightCount() > 1) {
            ColorPickerEvents.openLightPicker();
            // Built on the first qualifying click and reused for later clicks.
            if (devicePicker == null)
                devicePicker = new DevicePicker<LightCommand>(DevicePicker.MODE_PICK_LIGHTS, activity, this).setSingleSelect(false)
                        .setGroup(lightGroup, null);
            devicePicker.show();
        } else if (lightGroup.getLightCount() == 1) {
            Toaster.showToast(activity,  R.string.only_one_light);
        } else {
            Toaster.showToast(activity, R.string.no_light_in_group);
        }
    }

    @Override
    public void onDevicesSelected(List<LightCommand> devices) {
        if (!devices.isEmpty()) {
            // The event records how many lights were picked, although only the first is bound.
            ColorPickerEvents.lightPickerSelection(devices.size());
            super.bind(devices.get(0));
        }
    }
}
