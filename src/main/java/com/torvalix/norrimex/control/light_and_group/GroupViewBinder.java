/*
 * Callbacks that push on/off state, brightness and brightness-icon opacity onto a group card's
 * views.
 */
package com.torvalix.norrimex.control.light_and_group;

public interface GroupViewBinder
{
    void setActive(GroupCardViewHolder holder);

    void bindOnOff(GroupCardViewHolder holder, boolean isOn, int iconResId);

    void setInactive(GroupCardViewHolder holder);

    void bindBrightness(GroupCardViewHolder holder, boolean isOn, int brightness);
}
