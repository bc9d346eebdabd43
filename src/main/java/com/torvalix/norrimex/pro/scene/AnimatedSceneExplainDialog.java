/*
 * Dialog that explains animated scenes, or crossfaders when the scene is of that type, ahead of
 * the pro purchase, showing a Lottie animation. The try button plays the scene on the real lights
 * through AnimatedSceneManager and posts a delayed dismiss. The pro button dismisses and opens the
 * payment screen. However the dialog closes, onDismiss stops the scene.
 */
package com.torvalix.norrimex.pro.scene;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.AnalyticsTracker;
import com.torvalix.norrimex.analytics.SceneEvents;
import com.torvalix.norrimex.factory.NavigationManager;

public class AnimatedSceneExplainDialog implements DialogInterface.OnDismissListener, View.OnClickListener {
	private Dialog dialog;
	private BaseHueActivity activity;
	private AnimatedScene scene;
	/**
	 * Runs from the view's message queue after the trial delay; any exception while dismissing is
	 * logged rather than thrown from the posted callback.
	 */
	private Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				dismissDialog();
			} catch (Exception e) {
				AnalyticsTracker.getInstance().logException(e);
			}
		}
	};

	public AnimatedSceneExplainDialog(BaseHueActivity activity, AnimatedScene scene) {
		this.activity = activity;
		this.scene = scene;
	}

	public void show() {
		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.dialog_feature_explain_before_pro);
		LottieAnimationView lottieView = (LottieAnimationView) dialog.findViewById(R.id.lottie_anim);
		lottieView.setAnimation("animation.json");
		lottieView.playAnimation();
		lottieView.setScale(0.2f);

		((TextView) dialog.findViewById(R.id.name)).setText(scene.isCrossfader() ? R.string.scene_crossfader : R.string.animated_scene);
		((TextView) dialog.findViewById(R.id.description)).setText(scene.isCrossfader() ? R.string.scene_crossfader_description : R.string.animate_scene_explain_description);
		TextView tryFeature = (TextView) dialog.findViewById(R.id.try_feature);
		tryFeature.setOnClickListener(this);
		tryFeature.setText(R.string.try_animate);

		dialog.findViewById(R.id.become_pro_user).setOnClickListener(this);
		dialog.setOnDismissListener(this);
		dialog.show();
		SceneEvents.tryAnimateDialogShown();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.become_pro_user:
				becomePro();
				break;

			case R.id.try_feature:
				SceneEvents.tryAnimate();
				startTrial(view);
				break;
		}
	}

	private void startTrial(View view) {
		// Disabling the button keeps a second tap from starting the trial again while it runs.
		view.setEnabled(false);
		((TextView) view).setText(activity.getString(R.string.animating_placeholder, activity.getString(R.string.for_10_seconds)));

		// Speeds with an ordinal below FAST are raised to FAST, and faster ones are kept. The
		// scene object passed to the constructor is changed in place, so the caller's instance
		// keeps the new speed.
		if (scene.getSpeed().ordinal() < SceneSpeed.FAST.ordinal()) {
			scene.setSpeed(SceneSpeed.FAST);
		}
		// startScene first stops any other scene running on the same group.
		AnimatedSceneManager.getExistingInstance().startScene(scene);
		// Posted on the button's view, so the dismiss runs 20000 ms later on the UI thread unless
		// the view is detached first.
		view.postDelayed(dismissRunnable, 20000L);
	}

	private void becomePro() {
		dismissDialog();
		NavigationManager.openProPayment(activity, "animated_scene_dialog");
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		// The scene is found by its id; if it is no longer running, no worker is stopped and no
		// broadcast is sent.
		AnimatedSceneManager.getExistingInstance().stopScene(scene.getSceneId());
	}
}
