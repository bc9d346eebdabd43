/*
 * Extends the group card binder with light hooks: fill a card from a light, and draw its on/off
 * colour.
 */
package com.torvalix.norrimex.control.lights;

import com.torvalix.hue.scene.Light;
import com.torvalix.norrimex.control.light_and_group.GroupViewBinder;

public interface LightCardCallback extends GroupViewBinder {

    void bindLight(LightViewHolder holder, Light light);

    void bindState(LightViewHolder holder, boolean lightOn, int argb);
}
