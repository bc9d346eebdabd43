/*
 * Bottom sheet that embeds an AnimatedSceneViewController to edit an existing scene or build a new
 * one for a group. Tapping Done hands the built scene to the caller's listener, but only once the
 * view reports it ready.
 */
package com.torvalix.norrimex.pro.scene;

import android.support.annotation.Nullable;
import android.view.View;

import com.torvalix.common.Logger;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.views.BaseBottomSheetDialog;

public class AnimatedScenePickerDialog extends BaseBottomSheetDialog implements AnimatedSceneListener {
	private final AnimatedScene scene;
	private AnimatedSceneViewController creatorView;
	private AnimatedSceneListener listener;

	public AnimatedScenePickerDialog(BaseHueActivity activity,
	                                 @Nullable LightGroup group,
	                                 AnimatedScene scene,
	                                 int sceneId,
	                                 AnimatedSceneListener listener) {
		super(activity);
		this.scene = scene;
		this.listener = listener;

		// The id comes from the existing scene when one is given, otherwise from the sceneId
		// argument.
		creatorView = new AnimatedSceneViewController(activity,
				scene != null ? scene.getSceneId() : sceneId,
				2,
				group);
	}

	@Override
	protected void initViews(View container) {
		setHeading(activity.getString(R.string.animated_scene));
		setCloseButton(R.drawable.done, R.string.done);

		// The view receives the existing scene, or null when a new scene is being built.
		creatorView.attach(container, scene);
		creatorView.setListener(this);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.animated_scene_creator_layout;
	}

	@Override
	protected void onCloseClick(View whichButton) {
		// When the scene is not ready, the sheet stays open and the listener is not called.
		if (creatorView.isSceneReady()) {
			listener.onSceneCreated(creatorView.getScene());
			dismiss();
		}
	}

	@Override
	public void onSceneCreated(AnimatedScene scene1) {
		// This only logs; the caller's listener is notified from onCloseClick, not from here.
		Logger.log("animdebug", "animated scene created " + scene1);
	}
}
