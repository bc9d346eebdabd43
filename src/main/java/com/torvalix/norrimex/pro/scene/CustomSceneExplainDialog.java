/*
 * Shows an explainer dialog for custom scenes, with a Lottie animation and a route to the pro
 * payment screen. show builds a new Dialog on each call, wires both buttons to onClick and logs an
 * analytics event. The cancel button only dismisses; the pro button dismisses and opens payment
 * tagged with this dialog as the source.
 */
package com.torvalix.norrimex.pro.scene;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SceneEvents;
import com.torvalix.norrimex.factory.NavigationManager;

public class CustomSceneExplainDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

	private BaseHueActivity activity;
	private Dialog dialog;

	public CustomSceneExplainDialog(BaseHueActivity activity) {
		this.activity = activity;
	}

	public void show() {
		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.dialog_feature_explain_before_pro);
		LottieAnimationView lottieAnimationView = (LottieAnimationView) dialog.findViewById(R.id.lottie_anim);
		lottieAnimationView.setAnimation("custom_scene_explain.json");
		// Scaled down and not looped, so the animation plays once at a reduced size.
		lottieAnimationView.setScale(0.2f);
		lottieAnimationView.loop(false);
		lottieAnimationView.playAnimation();
		((TextView) dialog.findViewById(R.id.name)).setText(R.string.custom_scene);
		((TextView) dialog.findViewById(R.id.description)).setText(R.string.create_new_scene_explain_description);
		TextView tryFeatureView = (TextView) dialog.findViewById(R.id.try_feature);
		tryFeatureView.setOnClickListener(this);
		// The shared layout's try-feature button is relabelled as cancel here and only closes the
		// dialog.
		tryFeatureView.setText(R.string.cancel);
		dialog.findViewById(R.id.become_pro_user).setOnClickListener(this);
		dialog.setOnDismissListener(this);
		dialog.show();
		SceneEvents.tryAnimateDialogShown();
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.become_pro_user:
				onBecomePro();
				break;
			case R.id.try_feature:
				dismissDialog();
				break;
		}

	}

	/**
	 * The dialog is closed before navigating, so it is not left open over the payment screen.
	 */
	private void onBecomePro() {
		dismissDialog();
		NavigationManager.openProPayment(activity, "custom_scene_dialog");
	}

	/**
	 * Does nothing when show was never called or the dialog is already closed.
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
