/*
 * Declares one callback, onColorSelected, that receives a chosen LightSetting.
 */
package com.torvalix.norrimex.views;

import com.torvalix.hue.scene.LightSetting;

public interface LightSelectListener {
    void onColorSelected(LightSetting state);
}
