/*
 * Row holder for the group management list, built by createViewHolder from the
 * setting_group_manage_tuple layout with its name, drag handle and delete button looked up by id.
 */
package com.torvalix.norrimex.control.group.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalix.common.adapter.BaseRecyclerAdapter;
import com.torvalix.norrimex.R;

public class GroupTupleViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

	public TextView nameText;
	public ImageView dragger, deleteButton;

	/**
	 * Leaves the view fields null; create rows through createViewHolder so they get filled.
	 */
	public GroupTupleViewHolder(View itemView) {
		super(itemView);
	}

	public static GroupTupleViewHolder createViewHolder(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.setting_group_manage_tuple, parent, false);
		GroupTupleViewHolder viewHolder = new GroupTupleViewHolder(view);
		viewHolder.nameText = (TextView) viewHolder.itemView.findViewById(R.id.name);
		viewHolder.dragger = (ImageView) viewHolder.itemView.findViewById(R.id.dragger);
		viewHolder.deleteButton = (ImageView) viewHolder.itemView.findViewById(R.id.delete);
		return viewHolder;
	}
}
