/*
 * Lists light groups for management: tapping a row opens its details, the handle starts a drag,
 * and the delete button asks to delete. The constructor attaches an ItemTouchHelper driven by a
 * GroupDragCallback over the same list, so drags and deletes change the list this adapter counts
 * and binds from. Listeners are shared by all rows and find their row through the holder that
 * bindHolder stores as each view's tag.
 */
package com.torvalix.norrimex.control.group.setting;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torvalix.common.adapter.BaseRecyclerAdapter;
import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.factory.NavigationManager;

import java.util.List;

public class GroupsManageAdapter extends BaseRecyclerAdapter {

	private List<LightGroup> groups = null;
	private BaseHueActivity activity = null;
	private GroupDragCallback touchCallback = null;

	@Override
	public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		return createTupleHolder(parent, viewType);
	}

	@Override
	public void bindViewHolder(BaseViewHolder holder, int position) {
		bindHolder((GroupTupleViewHolder) holder, position);
	}

	public GroupsManageAdapter(BaseHueActivity activity, TorvalixRecyclerView recyclerView, List<LightGroup> groups) {
		super(recyclerView);
		this.activity = activity;
		touchCallback = new GroupDragCallback(groups);
		touchHelper = new ItemTouchHelper(touchCallback);
		touchHelper.attachToRecyclerView(recyclerView);
		this.groups = groups;
	}

	private final ItemTouchHelper touchHelper;

	/**
	 * Attaching to null unhooks the helper and its touch handling from the recycler view.
	 */
	public void detachTouchHelper() {
		touchHelper.attachToRecyclerView(null);
	}

	public List<LightGroup> getGroups() {
		return groups;
	}

	public GroupTupleViewHolder createTupleHolder(ViewGroup parent, int viewType) {
		GroupTupleViewHolder viewHolder = GroupTupleViewHolder.createViewHolder(parent);

		viewHolder.dragger.setOnTouchListener(dragListener);
		viewHolder.deleteButton.setOnClickListener(deleteListener);
		viewHolder.itemView.setOnClickListener(groupClickListener);

		return viewHolder;
	}

	private View.OnTouchListener dragListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A drag starts as soon as the handle is pressed, with no long press; returning false
			// leaves the touch to the view.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				touchHelper.startDrag((RecyclerView.ViewHolder) v.getTag());
			else if (event.getAction() == MotionEvent.ACTION_UP) {
			}
			return false;
		}
	};

	private View.OnClickListener deleteListener = v -> {
		GroupTupleViewHolder tag = (GroupTupleViewHolder) v.getTag();
		touchCallback.confirmDeleteGroup(activity, recyclerView, tag);
	};

	private View.OnClickListener groupClickListener = v -> {
		GroupTupleViewHolder tag = (GroupTupleViewHolder) v.getTag();
		// The position is read at click time, so it follows any drags since binding.
		NavigationManager.showGroupDetails(activity, groups.get(tag.getAdapterPosition()));
	};

	public void bindHolder(GroupTupleViewHolder holder, int position) {
		LightGroup group = groups.get(position);
		holder.nameText.setText(group.getName());
		// The on icon is drawn at the start of the name.
		holder.nameText.setCompoundDrawablesWithIntrinsicBounds(group.getOnIconRes(), 0, 0, 0);
		// The tags let the shared listeners map a view back to this holder and its current
		// position.
		holder.dragger.setTag(holder);
		holder.deleteButton.setTag(holder);
		holder.itemView.setTag(holder);
	}

	@Override
	public int getDataCount() {
		return groups.size();
	}
}
