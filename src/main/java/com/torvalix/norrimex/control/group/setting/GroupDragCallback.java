/*
 * Makes the group rows reorderable by long press or handle drag, and runs the delete confirmation
 * for a row. It holds the same list object the adapter shows, so each move swaps entries in that
 * list and tells the adapter, which keeps list order and screen order the same. Swipes are off, so
 * onSwiped is left empty. Deletion asks first and removes the row only after the bridge delete
 * reports success.
 */
package com.torvalix.norrimex.control.group.setting;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.torvalix.bridge2.BridgeRequest;
import com.torvalix.common.DialogHelper;
import com.torvalix.common.Logger;
import com.torvalix.common.util.Toaster;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.GroupEvents;

import java.util.Collections;
import java.util.List;

public class GroupDragCallback extends ItemTouchHelper.Callback {

	private List<LightGroup> groups;

	public GroupDragCallback(List<LightGroup> groups) {
		this.groups = groups;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return true;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// Vertical drag only; swipe flags of 0 keep rows from being swiped away.
		int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		int swipeFlags = 0;
		return makeMovementFlags(dragFlags, swipeFlags);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		Logger.log("devuser", "item moved from " + viewHolder.getAdapterPosition() + " to new pos " + target.getAdapterPosition());
		// Example: dragging row 0 onto row 1 swaps groups 0 and 1 and reports a move from 0 to 1.
		Collections.swap(groups, viewHolder.getAdapterPosition(), target.getAdapterPosition());
		recyclerView.getAdapter().notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

	}

	public void confirmDeleteGroup(final BaseHueActivity activity, final RecyclerView recyclerView, RecyclerView.ViewHolder tag) {
		// The position is read when the dialog opens and reused on confirm; the group is also
		// passed as the dialog tag.
		final int position = tag.getAdapterPosition();
		final LightGroup group = groups.get(position);
		DialogHelper.showAlertDialog(new DialogHelper.DialogConfig(1, activity.getString(R.string.warning), activity.getString(R.string.delete_group_warning),
				activity.getString(R.string.yes_delete), activity.getString(R.string.no), group, new DialogHelper.DialogClickListener() {
			@Override
			public void onPositiveClick(int requestCode, Object tag) {
				// On false the list is left as it is and the user sees an error toast.
				if (group.delete(BridgeRequest.NO_OP_CALLBACK)) {
					GroupEvents.deleteGroupSuccess("settings");
					groups.remove(position);
					recyclerView.getAdapter().notifyItemRemoved(position);
				} else {
					GroupEvents.deleteGroupFailed("settings");
					Toaster.showToast(activity, R.string.some_error);
				}
			}

			@Override
			public void onNegativeClick(int requestCode, Object tag) {}
		}), activity);
	}
}
