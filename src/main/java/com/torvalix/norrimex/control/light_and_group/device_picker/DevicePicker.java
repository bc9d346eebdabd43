/*
 * Bottom sheet that lists lights or groups in a two-column grid for the user to select. The mode
 * picks the source: all lights, the lights of one group (with the group itself first when it is
 * known), or all groups. A shared DeviceSelection records taps while the sheet is open. On
 * dismissal the listener gets the selected devices, unless none are selected. Title, empty text,
 * group and selection options must be set before initViews builds the list to take effect there;
 * setSelectedDevices refreshes the list only if it already exists.
 */
package com.torvalix.norrimex.control.light_and_group.device_picker;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.bridge.BridgeDataProvider;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene.Light;
import com.torvalix.hue.scene.LightCommand;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.views.BaseBottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class DevicePicker<T extends LightCommand> extends BaseBottomSheetDialog
{

    public static final int MODE_PICK_LIGHT = 1;
    public static final int MODE_PICK_LIGHTS = 2;
    public static final int MODE_PICK_GROUP = 3;
    private int mode;
    private BridgeDataProvider deviceRepository;
    private DevicePickerAdapter adapter;
    private TorvalixRecyclerView recyclerView;
    private String groupName;
    private final DeviceSelectionListener<T> listener;
    private LightCommand<LightGroup> group;
    /**
     * The same object is the card listener for every card and, after initViews, holds a reference
     * back to the adapter.
     */
    private DeviceSelection selection;
    private String title = "";
    private int emptyTextResId;

    public DevicePicker(int mode, BaseHueActivity activity, DeviceSelectionListener<T> listener)
    {
        super(activity);
        selection = new DeviceSelection<>();
        deviceRepository = BridgeConnectionManager.getInstance().getBridgeStore();
        this.listener = listener;
        // Any value other than the three mode constants is treated as MODE_PICK_LIGHT.
        setMode(mode);
    }

    public void setEmptyTextResId(int emptyTextResId)
    {
        this.emptyTextResId = emptyTextResId;
    }

    /**
     * When a group object is given, its id wins over groupId; otherwise groupId is kept for a
     * repository lookup.
     */
    public DevicePicker<T> setGroup(LightGroup group, String groupId)
    {
        this.group = group;
        this.groupName = group != null ? group.getId() : groupId;
        return this;
    }

    /**
     * For example, passing 0 or 7 ends in MODE_PICK_LIGHT.
     */
    private void setMode(int mode)
    {

        switch (mode)
        {
            case MODE_PICK_LIGHT:
                this.mode = MODE_PICK_LIGHT;
                break;
            case MODE_PICK_LIGHTS:
                this.mode = MODE_PICK_LIGHTS;
                break;
            case MODE_PICK_GROUP:
                this.mode = MODE_PICK_GROUP;
                break;
            default:
                this.mode = MODE_PICK_LIGHT;
                break;
        }
    }

    @Override
    protected void initViews(View convertView)
    {
        setCloseButton(R.drawable.done, R.string.done);
        initHeading();

        recyclerView = (TorvalixRecyclerView) convertView.findViewById(R.id.recycler_view);

        List<? extends LightCommand> items = loadDevices();
        StaggeredGridLayoutManager layout = new StaggeredGridLayoutManager(2,
            StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layout);
        // The adapter and selection reference each other. Cards report into the selection, and in
        // single-select mode the selection refreshes the adapter to uncheck the previous card.
        adapter = new DevicePickerAdapter(activity, recyclerView, items, selection);
        selection.setAdapter(adapter);
        View emptyView = convertView.findViewById(R.id.empty);
        // 0 means no override, so the layout's own empty text stays.
        if (emptyTextResId != 0)
        {
            ((TextView) emptyView.findViewById(R.id.text)).setText(emptyTextResId);
        }
        adapter.setEmptyView(emptyView);
        recyclerView.attachAdapter(adapter);
    }


    private void initHeading()
    {
        // A non-empty custom title wins; otherwise the heading depends on whether groups or lights
        // are listed.
        if (!TextUtils.isEmpty(title))
        {
            setHeading(title);
        }
        else if (mode == MODE_PICK_GROUP)
        {
            setHeading(activity.getString(R.string.choose_group));
        }
        else
        {
            setHeading(activity.getString(R.string.choose_light));
        }
    }

    /**
     * MODE_PICK_LIGHT lists all lights, MODE_PICK_LIGHTS the group's lights, and MODE_PICK_GROUP
     * the groups.
     */
    private List<? extends LightCommand> loadDevices()
    {
        // Every mode other than MODE_PICK_LIGHT and MODE_PICK_LIGHTS reaches the groups branch.
        return isSingleLightMode() ? deviceRepository.getAllLights() :
            isMultiLightMode()
                ? loadGroupDevices()
                : deviceRepository.getLightGroups();
    }

    // The group itself, when known, is listed in front of its lights
    private List<? extends LightCommand> loadGroupDevices()
    {
        // With a group object, its own lights are used. Without one, the repository is asked for
        // the lights of groupName.
        List<? extends LightCommand> items = group != null ? group.getLights() : deviceRepository.getLightsInGroup(groupName);
        if (group != null)
        {
            // A group with 3 lights yields a list of 4, with the group at index 0 and its lights
            // after it in their original order. The loop casts the elements to Light.
            List<LightCommand> updatedGroup = new ArrayList<>(items.size() + 1);
            updatedGroup.add(group);
            for (Light each : (List<Light>) items)
            {
                updatedGroup.add(each);
            }
            items = updatedGroup;
        }
        return items;
    }

    private boolean isMultiLightMode()
    {
        return mode == MODE_PICK_LIGHTS;
    }

    private boolean isSingleLightMode()
    {
        return mode == MODE_PICK_LIGHT;
    }

    @Override
    protected int getLayoutRes()
    {
        return R.layout.fragment_light_picker;
    }

    /**
     * An empty selection is not reported, so the listener is called only when at least one device
     * is selected.
     */
    @Override
    protected void onDismissed()
    {
        super.onDismissed();
        List<T> selectedDevices = selection.getSelectedDevices();
        if (!selectedDevices.isEmpty())
        {
            listener.onDevicesSelected(selectedDevices);
        }
    }

    public DevicePicker setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public DevicePicker setSingleSelect(boolean singleSelect)
    {
        selection.setSingleSelect(singleSelect);
        return this;
    }

    public DevicePicker setRefreshOnSelect(boolean refreshOnSelect)
    {
        selection.setRefreshOnSelect(refreshOnSelect);
        return this;
    }


    /**
     * Before initViews the adapter is null, so only the selection is replaced; the cards pick it
     * up when they are first bound.
     */
    public void setSelectedDevices(List<T> selectedDevices)
    {
        selection.replaceSelection(selectedDevices);
        if (adapter != null)
        {
            adapter.refresh();
        }
    }

    public interface DeviceSelectionListener<T extends LightCommand>
    {

        void onDevicesSelected(List<T> selectedDevices);
    }
}
