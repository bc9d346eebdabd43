/*
 * Callback that receives the LightingPreset of a tapped mood button.
 */
package com.torvalix.norrimex.control.color_and_mood;

import com.torvalix.hue.scene2.LightingPreset;

public interface MoodListener {

    void onMoodSelected(LightingPreset lightingPreset);
}
