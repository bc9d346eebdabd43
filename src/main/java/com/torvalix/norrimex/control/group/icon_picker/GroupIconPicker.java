/*
 * Shows a bottom sheet with a three-column grid of room-type icons taken from
 * LightGroup.getRoomTypes(). initViews builds the grid and registers this picker as the adapter's
 * item-click listener. A tap passes the matching ValueItem to the IconSelectListener given at
 * construction, then dismisses the sheet.
 */
package com.torvalix.norrimex.control.group.icon_picker;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.torvalix.common.adapter.BaseRecyclerAdapter;
import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.hue.scene.ValueItem;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.views.BaseBottomSheetDialog;

public class GroupIconPicker extends BaseBottomSheetDialog implements BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Receives the chosen room type. It is called on every tap without a null check, so it must
     * not be null.
     */
    private final IconSelectListener listener;

    public GroupIconPicker(BaseHueActivity activity, IconSelectListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void initViews(View rootView) {
        setHeading(activity.getString(R.string.select_group_icon));
        final TorvalixRecyclerView recyclerView = (TorvalixRecyclerView) rootView.findViewById(R.id.recycler_view);
        // Three columns. The span changes only the layout, not which room type a position maps to.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        final IconPickerAdapter adapter = new IconPickerAdapter(activity, recyclerView);
        adapter.setOnItemClickListener(this);
        recyclerView.attachAdapter(adapter);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_group_icon_picker_recycler_view;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes LightGroup.getRoomTypes() directly, so it must line up with
        // IconPickerAdapter's icons array, which is read from the same call.
        listener.onIconSelected(LightGroup.getRoomTypes()[position]);
        // Dismissal comes after the listener call, so the listener runs while the sheet is still
        // showing.
        dismissDialog();
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // Long presses start no action here.
        return false;
    }

    public interface IconSelectListener {
        void onIconSelected(ValueItem iconRes);
    }

}
