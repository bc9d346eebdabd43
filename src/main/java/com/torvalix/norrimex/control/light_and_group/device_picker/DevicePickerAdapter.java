/*
 * Feeds a device list into picker cards. Each new holder gets its own DeviceCardPresenter in
 * checkbox mode, with the shared selection as its listener. Binding swaps the presenter's device
 * and checks the card if that device is selected.
 */
package com.torvalix.norrimex.control.light_and_group.device_picker;

import android.view.ViewGroup;

import com.torvalix.common.BaseActivity;
import com.torvalix.common.adapter.BaseRecyclerAdapter;
import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.hue.scene.LightCommand;

import java.util.List;

public class DevicePickerAdapter<T extends LightCommand> extends BaseRecyclerAdapter
{

    private List<T> devices;
    private final DeviceSelection selection;
    private final BaseActivity activity;

    public DevicePickerAdapter(BaseActivity a, TorvalixRecyclerView recyclerView, List<T> devices, DeviceSelection selection)
    {
        super(recyclerView);
        this.activity = a;
        this.devices = devices;
        this.selection = selection;
    }

    @Override
    public BaseRecyclerAdapter.BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        // The presenter starts with no device, so createView inflates the card but binds nothing
        // until bindViewHolder supplies a device.
        DeviceCardPresenter presenter = new DeviceCardPresenter<>(activity, null, selection);
        presenter.setRemovable(false);
        presenter.createView();
        return presenter.getHolder();
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter.BaseViewHolder baseHolder, int position)
    {
        DeviceCardViewHolder holder = (DeviceCardViewHolder) baseHolder;
        T device = devices.get(position);
        holder.presenter.setDevice(device);
        // The checkbox state always comes from the selection, not from the recycled card, so
        // reused cards show the right state.
        holder.presenter.bindDevice(selection.isSelected(device));
    }

    @Override
    public int getDataCount()
    {
        return devices.size();
    }


}
