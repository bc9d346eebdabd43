/*
 * Builds and drives one card in a light picker. createView inflates the card once; every call then
 * re-registers listeners and rebinds the device. The card shows either a remove button or a
 * checkbox, depending on removable. Checkbox changes and remove taps are reported to a
 * DeviceCardListener as events for the current device. The setters should be called before
 * createView, because fixedWidth is read only during inflation and the visibility choice is made
 * in attachListeners.
 */
package com.torvalix.norrimex.control.light_and_group.device_picker;

import android.view.LayoutInflater;
import android.view.View;

import com.torvalix.common.BaseActivity;
import com.torvalix.common.view.checkbox.CheckboxView;
import com.torvalix.hue.scene.Light;
import com.torvalix.hue.scene.LightCommand;
import com.torvalix.norrimex.R;

public class DeviceCardPresenter<T extends LightCommand>
    implements View.OnClickListener, CheckboxView.CheckedChangeListener {

    private final DeviceCardListener listener;
    private View cardView;
    private BaseActivity activity;
    private LightCommand device;
    private boolean fixedWidth;
    /**
     * True shows the remove button and hides the checkbox; false does the reverse.
     */
    private boolean removable = true;
    private DeviceCardViewHolder holder;
    /**
     * Only applies when the card is not removable.
     */
    private boolean checkboxDisabled = false;


    public DeviceCardPresenter(BaseActivity a, Light device, DeviceCardListener listener) {
        this.listener = listener;
        this.activity = a;
        this.device = device;
    }

    public DeviceCardPresenter setFixedWidth() {
        this.fixedWidth = true;
        return this;
    }

    /**
     * Returns the same view object on repeated calls and re-applies listeners and visibility each
     * time.
     */
    public View createView() {
        ensureBound();
        return cardView;
    }

    public DeviceCardPresenter setRemovable(boolean removable) {
        this.removable = removable;
        return this;
    }

    public DeviceCardPresenter setCheckboxDisabled(boolean checkboxDisabled) {
        this.checkboxDisabled = checkboxDisabled;
        return this;
    }

    private void ensureBound() {
        if (cardView == null) {
            inflateCard();
        }
        attachListeners();
        bindDevice(checkboxDisabled);
    }

    private void inflateCard() {
        cardView = LayoutInflater.from(activity).inflate(R.layout.card_item_light_picker, null);
        holder = DeviceCardViewHolder.fromView(cardView);
        holder.presenter = this;
        // The width override happens only if setFixedWidth was called before the first inflation.
        if (fixedWidth) {
            holder.cardView.getLayoutParams().width = activity.getResources()
                .getDimensionPixelSize(R.dimen.light_picker_item_width);
        }
    }

    /**
     * Does nothing while device is null, which is the state of adapter-created presenters until
     * setDevice. The checkbox is set without a callback, so rebinding does not report a selection
     * change to the listener.
     */
    void bindDevice(boolean selected) {
        if (device != null) {
            holder.lightNameView.setText(device.getName());
            holder.iconView.setImageResource(device.getOnIconRes());
            holder.checkbox.setCheckedNoCallBack(selected);
        }
    }

    public DeviceCardPresenter setDevice(T device) {
        this.device = device;
        return this;
    }

    private void attachListeners() {
        holder.checkbox.setOnCheckedChangeListener(this);
        holder.removeButton.setOnClickListener(this);
        holder.cardView.setOnClickListener(this);
        holder.itemView.findViewById(R.id.nameLL).setOnClickListener(this);

        if (removable) {
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.checkbox.setVisibility(View.GONE);
        } else {
            holder.removeButton.setVisibility(View.GONE);
            holder.checkbox.setVisibility(View.VISIBLE);
            // A disabled checkbox loses its listener, so changes to it are not reported.
            if (checkboxDisabled) {
                holder.checkbox.setOnCheckedChangeListener(null);
                holder.checkbox.setEnabled(false);
            }
        }
    }

    /**
     * Reports the card's device as selected or deselected. The unchecked cast assumes the device
     * stored matches T.
     */
    @Override
    public void onCheckedChanged(CheckboxView v, boolean isChecked) {
        if (isChecked) {
            listener.onDeviceSelected((T) device);
        } else {
            listener.onDeviceDeselected((T) device);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the card body toggles the checkbox, but only when the checkbox is shown; in
            // remove mode the tap is ignored.
            case R.id.card:
                if (!removable) {
                    holder.checkbox.setChecked(!holder.checkbox.isChecked(), true);
                }
                return;
            // Tapping the name area makes the physical device blink.
            case R.id.nameLL:
                device.blink();
                return;

            // The last case, so falling out of the switch ends the method.
            case R.id.remove:
                listener.onDeviceRemoved((T) device);
        }
    }

    public DeviceCardViewHolder getHolder() {
        return holder;
    }

    /**
     * Receivers of card events; DeviceSelection is the implementation used by the picker.
     */
    public interface DeviceCardListener<T> {

        void onDeviceDeselected(T device);

        void onDeviceSelected(T device);

        void onDeviceRemoved(T device);
    }

}
