/*
 * Lists the light effects a scene can run, each with a name string and icon resource; WINK reuses
 * BLINK's icon.
 */
package com.torvalix.norrimex.pro.scene;

import com.torvalix.norrimex.R;

public enum SceneEffect {

    FADEIN_FADEOUT(R.string.scene_effect_fadein_fadeout, R.drawable.ic_scene_effect_fade),
    LEFT_RIGHT_JUMPER(R.string.scene_effect_left_right_jumper, R.drawable.ic_scene_effect_left_right),
    MOVING_LIGHT(R.string.scene_effect_moving_light, R.drawable.ic_scene_effect_moving_light),
    SHUFFLE(R.string.shuffle_lights, R.drawable.ic_scene_effect_shuffle),
    BLINK(R.string.blink, R.drawable.ic_blink),
    WINK(R.string.wink, R.drawable.ic_blink),
    CROSSFADE(R.string.scene_crossfader, R.drawable.ic_fader);

    private int nameRes;
    private int iconRes;

    SceneEffect(int nameRes, int icon) {
        this.nameRes = nameRes;
        this.iconRes = icon;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * The index is an ordinal from 0 to 6, so reordering constants changes the mapping. An index
     * such as -1 or 7 throws inside values()[index] and yields SHUFFLE.
     */
    public static SceneEffect fromIndex(int index) {
        SceneEffect effect = null;

        try {
            effect = SceneEffect.values()[index];
        } catch (Exception e) {
            effect = SHUFFLE;
        }

        return effect;
    }
}
