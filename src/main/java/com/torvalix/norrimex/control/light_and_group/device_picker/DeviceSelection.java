/*
 * Keeps the set of chosen devices for a picker and acts as the listener for every card. It
 * remembers the last pick so that single-select mode can drop the previous choice.
 */
package com.torvalix.norrimex.control.light_and_group.device_picker;

import com.torvalix.hue.scene.LightCommand;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceSelection<T extends LightCommand>
    implements DeviceCardPresenter.DeviceCardListener<T>
{

    /**
     * Being a set, a device selected twice appears once. Order is not kept, so getSelectedDevices
     * returns the devices in no fixed order.
     */
    private Set<T> selectedDevices = new HashSet<>();
    private boolean singleSelect;
    private T lastSelected;
    private DevicePickerAdapter adapter;
    private boolean refreshOnSelect;

    @Override
    public void onDeviceDeselected(T device)
    {
        selectedDevices.remove(device);
    }

    @Override
    public void onDeviceSelected(T device)
    {
        selectedDevices.add(device);

        if (refreshOnSelect)
        {
            device.blink();
        }

        // In single-select mode the previous choice is dropped
        if (singleSelect && lastSelected != null && device != lastSelected)
        {
            // Selecting A and then B leaves only {B}. The adapter must already be set, and the
            // refresh redraws the cards so A's checkbox unchecks.
            onDeviceDeselected(lastSelected);
            adapter.refresh();
        }
        lastSelected = device;
    }

    /**
     * Cards built by DevicePickerAdapter are not removable, so they do not reach this method.
     */
    @Override
    public void onDeviceRemoved(T device)
    {
    }

    /**
     * Returns a copy, so callers can change it without touching the selection.
     */
    public List<T> getSelectedDevices()
    {
        return new ArrayList<>(selectedDevices);
    }

    /**
     * A null list leaves the selection unchanged. Otherwise the last list element becomes
     * lastSelected, for example [A, B, C] gives C.
     */
    public void replaceSelection(List<T> selectedDevices)
    {
        if (selectedDevices != null)
        {
            this.selectedDevices = new HashSet<>(selectedDevices);
            lastSelected = selectedDevices.isEmpty() ? null : selectedDevices.get(selectedDevices.size() - 1);
        }

    }

    public boolean isSelected(T device)
    {
        return selectedDevices.contains(device);
    }

    public void setAdapter(DevicePickerAdapter adapter)
    {
        this.adapter = adapter;
    }

    public DeviceSelection setSingleSelect(boolean singleSelect)
    {
        this.singleSelect = singleSelect;
        return this;
    }

    public DeviceSelection setRefreshOnSelect(boolean refreshOnSelect)
    {
        this.refreshOnSelect = refreshOnSelect;
        return this;
    }
}
