/*
 * Callback that receives an AnimatedScene once it has been built; AnimatedScenePickerDialog both
 * implements it and forwards its finished scene to another one.
 */
package com.torvalix.norrimex.pro.scene;

public interface AnimatedSceneListener {
	void onSceneCreated(AnimatedScene scene);
}
