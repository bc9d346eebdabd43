/*
 * Card contract: extends the group view binder with a bind for the whole card.
 */
package com.torvalix.norrimex.control.group;

import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.control.light_and_group.GroupViewBinder;

public interface GroupCardListener extends GroupViewBinder {
    void bindGroupCard(LightGroup group, GroupCardViewHolder viewHolder);
}
