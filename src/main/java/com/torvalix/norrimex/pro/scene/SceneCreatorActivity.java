/*
 * Screen for creating or editing a scene with a SceneCreator view. A missing scene_id extra (-1)
 * starts a new scene; any other id loads the Scene2 from SceneManager, applies it to its group's
 * lights and binds it into the view. As the ResultCallback it shows a progress dialog on onBegin,
 * and on onComplete either closes with a success toast or shows an error toast.
 */
package com.torvalix.norrimex.pro.scene;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torvalix.common.util.Toaster;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeRequest;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.ConnectionAwareActivity;
import com.torvalix.norrimex.analytics.SceneEvents;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.control.group.scene.Scene2;
import com.torvalix.norrimex.factory.ResultCallback;
import com.torvalix.norrimex.factory.SceneManager;

public class SceneCreatorActivity extends ConnectionAwareActivity implements ResultCallback {
	SceneCreator creatorView;
	private Scene2 scene;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.create_new_scene);
		creatorView = new SceneCreator(this, this);
		setContentView(creatorView.getView());
		refresh();
	}

	private void refresh() {
		int sceneId = getIntent().getIntExtra("scene_id", -1);
		// -1 is the default when the extra is absent, which means creating a new scene.
		if (sceneId == -1) {
			creatorView.refresh();
		} else {
			// scene edit
			scene = SceneManager.getInstance().getScene(sceneId);

			// A group that is missing from the resource store is only tracked; the view is still
			// bound, with a null group.
			LightGroup group = BridgeConnectionManager.getInstance().getResourceStore().getGroup(scene.getGroupId());
			if (group == null) {
				SystemTracker.trackDevStat("sc_group_id_null");
			} else {
				// The stored scene is applied to the group's lights before binding; the request
				// result is ignored through NO_OP_CALLBACK.
				scene.applyToScene(this, group, BridgeRequest.NO_OP_CALLBACK);
			}

			creatorView.bindScene(group, scene);
		}
	}

	@Override
	public void onBegin() {
		showProgressDialog(R.string.please_wait);
	}

	@Override
	public void onComplete(boolean status) {
		hideProgressDialog();
		if (status) {
			SceneEvents.customScene(status ? "created" : "create_failed");
			// The activity finishes before the toast is shown; the toast still uses this activity
			// as its context.
			finishWithFade();
			Toaster.showToast(this, R.string.scene_created);
		} else {
			Toaster.showToast(this, R.string.some_error);
		}
	}
}
