/*
 * Draws a light card from a Light: name, reachability, switch icon, brightness, a three-stop
 * colour band and the device count. It reuses the group card binder for the shared parts. One
 * instance serves every card of an adapter and keeps no per-card fields.
 */
package com.torvalix.norrimex.control.lights;

import android.graphics.Color;
import android.view.View;

import com.torvalix.hue.scene.Light;
import com.torvalix.hue.scene.LightCommand;
import com.torvalix.norrimex.control.light_and_group.DefaultGroupViewBinder;
import com.torvalix.norrimex.control.light_and_group.GroupCardViewHolder;

public class LightCardPresenter extends DefaultGroupViewBinder implements  LightCardCallback {

    @Override
    public void bindLight(LightViewHolder holder, Light light) {
        // Every value comes from the light's stored state, so calling this again redraws the card
        // fully.
        setNames(holder, light.getName());
        setSelectedState(holder, light.isReachable());
        bindOnOff(holder, light.isSwitchedOn(), light.getStateIconRes());
        bindBrightness(holder, light.isSwitchedOn(), light.getBrightness());
        bindState(holder, light.isSwitchedOn(), light.getArgb());
        setLightCount(holder, light.getDeviceCount());
    }

    /**
     * A reachable light activates the secondary name and hides the unreachable marker. An
     * unreachable one shows the marker.
     */
    public void setSelectedState(LightViewHolder holder, boolean reachable) {
        holder.secondaryNameView.setActivated(reachable);
        if (reachable) {
            holder.unreachableView.setVisibility(View.GONE);
        } else {
            holder.unreachableView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindState(LightViewHolder holder, boolean lightOn, int argb) {
        // The band is background, centre and background. For example, an on light with argb
        // 0xFFFF8800 gives the centre 0xFFFF8800, while an off light always gives white.
        super.setColors(holder,
                new int[]{LightCommand.BRIGHTNESS_LIGHT_BACKGROUND, lightOn ? argb : Color.WHITE, LightCommand.BRIGHTNESS_LIGHT_BACKGROUND});
    }

    @Override
    public void bindOnOff(GroupCardViewHolder holder, boolean lightOn, int brightness) {
        // super receives the icon id in its brightness slot first. The icon set on the next line
        // is what finally shows.
        super.bindOnOff(holder, lightOn, brightness);
        // In this override the int parameter is a drawable resource id. Callers pass an icon from
        // LightIconMapper or getStateIconRes().
        holder.iconView.setImageResource(brightness);
    }


}
