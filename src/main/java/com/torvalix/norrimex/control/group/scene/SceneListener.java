/*
 * Callbacks a scene card uses to report picks and look up its group id, which may be null.
 */
package com.torvalix.norrimex.control.group.scene;

import android.support.annotation.Nullable;

public interface SceneListener {
    void onSceneSelected(Scene2 scene);
    void onSceneSelectedWithTag(Scene2 scene,String tag);

    @Nullable
    String getGroupId();

    void onCloseRequested();

}
