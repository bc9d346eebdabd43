/*
 * Fills a group card from a LightGroup: its names, a title that changes while a scene animates,
 * the power and light-count icons, average brightness and the colour sequence. The on state is
 * computed once and passed to each helper, so every part of the card agrees.
 */
package com.torvalix.norrimex.control.group;

import com.torvalix.common.manager.Connectivity;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.hue.scene.ValueItem;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.control.light_and_group.DefaultGroupViewBinder;
import com.torvalix.norrimex.pro.scene.AnimatedSceneManager;

public class GroupCardBinder extends DefaultGroupViewBinder implements GroupCardListener {

    @Override
    public void bindGroupCard(LightGroup group, GroupCardViewHolder viewHolder) {
        setNames(viewHolder, group.getName());
        bindTitle(group, viewHolder);

        boolean on = group.isAnyLightOn();
        bindPowerState(group, viewHolder, on);
        ValueItem range = group.getRoomType();
        // Each room type has separate on and off icons, and the one shown follows the same on flag
        // as the power and brightness views.
        int level = on ? range.getOnIconRes() : range.getOffIconRes();
        bindOnOff(viewHolder, on, level);
        bindBrightness(viewHolder, on, group.getAverageBrightness(false));
        // The theme is read at bind time, so a theme change shows only after the next rebind.
        setColors(viewHolder, group.getColorSequence(Connectivity.isBlackTheme()));
    }

    private void bindPowerState(LightGroup group, GroupCardViewHolder viewHolder, boolean on) {
        viewHolder.lightsCountView.setCompoundDrawablesWithIntrinsicBounds(0, on ? R.drawable.a19_big_on : R.drawable.a19_big_off, 0, 0);
        setLightCount(viewHolder, group.getLightCount());
    }

    protected final void bindTitle(LightGroup group, GroupCardViewHolder viewHolder) {
        boolean animationActive = AnimatedSceneManager.isGroupAnimating(group.getId());
        // While the group is animating, the title is deactivated and shows the placeholder string
        // with the group name filled in; otherwise it shows the plain name.
        viewHolder.secondaryNameView.setActivated(!animationActive);
        viewHolder.secondaryNameView.setText(animationActive
                ? StringFormatter.getString(R.string.animating_placeholder, new Object[]{group.getName()})
                : group.getName());
    }

    @Override
    protected int getLightThreshold() {
        return 0;
    }
}
