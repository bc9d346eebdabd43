/*
 * Five speed levels from VERY_SLOW to VERY_FAST, each with a display string; their ordinals double
 * as positions on SpeedSelector's seek bar.
 */
package com.torvalix.norrimex.pro.scene;

import com.torvalix.norrimex.R;

public enum SceneSpeed {

    VERY_SLOW(R.string.very_slow),
    SLOW(R.string.slow),
    MEDIUM(R.string.medium),
    FAST(R.string.fast),
    VERY_FAST(R.string.very_fast);

    private int nameRes;

    SceneSpeed(int nameRes) {
        this.nameRes = nameRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    /**
     * For example, 3 gives FAST, while -1 or 5 throws inside values()[index].
     */
    public static SceneSpeed fromIndex(int index){
        SceneSpeed speed = MEDIUM;
        try {
            speed = SceneSpeed.values()[index];
        } catch (Exception e){
            // out of range: keep MEDIUM
        }

        return speed;
    }
}
