/*
 * Adds the group icon area and scene button to the shared group card holder. It also carries the
 * card's presenter and binder, so the adapter reuses them on every bind.
 */
package com.torvalix.norrimex.control.group;

import android.view.View;

import com.torvalix.norrimex.R;

public class GroupCardViewHolder extends com.torvalix.norrimex.control.light_and_group.GroupCardViewHolder {
    public View groupIconLayout;
    public View sceneButton;
    public GroupCardPresenter cardPresenter;
    public GroupCardListener cardCallbacks;

    public GroupCardViewHolder(View itemView) {
        super(itemView);
    }


    @Override
    protected void bindViews() {
        super.bindViews();
        groupIconLayout = itemView.findViewById(R.id.group_icon_ll);
        sceneButton = itemView.findViewById(R.id.scene);
    }

}
