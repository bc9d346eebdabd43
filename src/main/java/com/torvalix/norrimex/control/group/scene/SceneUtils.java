/*
 * Static helper; attachListener takes a SceneListener and has an empty body.
 */
package com.torvalix.norrimex.control.group.scene;

public abstract class SceneUtils {
    public static void attachListener(SceneListener listener) {
    }
}
