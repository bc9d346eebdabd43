/*
 * Previews a SceneEffect on six colored circle views inside a dialog. Play posts tick on the
 * handler; tick runs one effect step and reposts itself every delayMillis while playing is true.
 * Stopping removes the pending tick and animates every alpha back to 1. The six colors are
 * shuffled once per dialog, and dimmed records which half of an alternating effect (fade, blink,
 * wink) ran last.
 */
package com.torvalix.norrimex.pro.scene;

import android.app.Dialog;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torvalix.common.manager.AppContext;
import com.torvalix.common.util.Toaster;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SceneEvents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EffectExplainerDialog {
	private Dialog dialog;
	private View root;
	private Handler handler;
	private List<Integer> colors;
	/**
	 * Step interval: 300 ms, changed to 1500 ms by initDelay for FADEIN_FADEOUT.
	 */
	private long delayMillis = 300;
	private boolean playing;
	/**
	 * Exactly six views, matching the six entries in colors that resetColors reads by index.
	 */
	private View lightView1, lightView2, lightView3, lightView4, lightView5, lightView6;
	/**
	 * When playing is false the loop ends here, resetting colors instead of posting again.
	 */
	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (playing) {
				runEffectStep();
				handler.postDelayed(this, delayMillis);
			} else {
				resetColors();
			}
		}
	};

	private BaseHueActivity activity;
	private SceneEffect effect;
	/**
	 * Positions captured by saveX at the start of each move step, so every view animates toward a
	 * pre-step position.
	 */
	private float savedX1;
	private float savedX2;
	private float savedX3;
	private float savedX4;
	private float savedX5;
	private float savedX6;
	private float brightness = 1f;
	private boolean dimmed;
	private ViewGroup lightsContainer;
	private Button playPauseButton;

	public EffectExplainerDialog(BaseHueActivity activity, SceneEffect effect, String source) {
		SceneEvents.openedAnimEffectExplainer(source);
		this.activity = activity;
		this.effect = effect;
		// Effect steps touch views, so they run on this shared handler, which must be on the UI
		// thread.
		handler = AppContext.mainHandler;
		initColors();
		initDelay();

		root = LayoutInflater.from(activity).inflate(R.layout.anim_scene_effect_explainer_dialog, null);
		((TextView) root.findViewById(R.id.explain)).setText(activity.getString(
				R.string.explain_placeholder, activity.getString(effect.getNameRes())));

		bindViews(root);
		// Tints the circles before the first play so the dialog opens with the shuffled colors.
		resetColors();

		playPauseButton = (Button) root.findViewById(R.id.playPause);
		root.findViewById(R.id.playPause).setOnClickListener(view -> togglePlay());
		root.findViewById(R.id.close).setOnClickListener(view -> dismiss());
	}

	private void initColors() {
		colors = new ArrayList<>();
		colors.add(ContextCompat.getColor(activity, R.color.indigo));
		colors.add(ContextCompat.getColor(activity, R.color.cyan));
		colors.add(ContextCompat.getColor(activity, R.color.pink));
		colors.add(ContextCompat.getColor(activity, R.color.teal));
		colors.add(ContextCompat.getColor(activity, R.color.red));
		colors.add(ContextCompat.getColor(activity, R.color.colorBlueLightOn));

		// Shuffled once here; only the SHUFFLE effect reshuffles later.
		Collections.shuffle(colors);
	}

	private void initDelay() {
		if (effect == SceneEffect.FADEIN_FADEOUT) {
			delayMillis = 1500;
		}
	}

	private void bindViews(View view) {
		lightView1 = view.findViewById(R.id.v1);
		lightView2 = view.findViewById(R.id.v2);
		lightView3 = view.findViewById(R.id.v3);
		lightView4 = view.findViewById(R.id.v4);
		lightView5 = view.findViewById(R.id.v5);
		lightView6 = view.findViewById(R.id.v6);

		lightsContainer = (ViewGroup) view.findViewById(R.id.light_views);

		applyBackgrounds();
	}

	private void applyBackgrounds() {
		// mutate gives each circle its own drawable state, so tinting one circle does not recolor
		// the others that share the resource.
		lightView1.setBackground(activity.getDrawable(R.drawable.circle_fill_with_border).mutate());
		lightView2.setBackground(activity.getDrawable(R.drawable.circle_fill_with_border).mutate());
		lightView3.setBackground(activity.getDrawable(R.drawable.circle_fill_with_border).mutate());
		lightView4.setBackground(activity.getDrawable(R.drawable.circle_fill_with_border).mutate());
		lightView5.setBackground(activity.getDrawable(R.drawable.circle_fill_with_border).mutate());
		lightView6.setBackground(activity.getDrawable(R.drawable.circle_fill_with_border).mutate());
	}

	private void resetColors() {
		applyColor(lightView1, colors.get(0));
		applyColor(lightView2, colors.get(1));
		applyColor(lightView3, colors.get(2));
		applyColor(lightView4, colors.get(3));
		applyColor(lightView5, colors.get(4));
		applyColor(lightView6, colors.get(5));

		lightsContainer.setAlpha(1);
	}

	private void applyColor(View view, @ColorInt Integer color) {
		view.setBackground(Toaster.tintDrawable(view.getBackground(), color));
		view.invalidate();
	}

	public void show() {
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		// Dismissing by any route, including back or an outside tap, stops the playback loop.
		dialog.setOnDismissListener(di -> stopPlaying());

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);

		dialog.show();
	}

	private void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// Cleared so a second dismiss does nothing.
			dialog = null;
		}
	}

	private void togglePlay() {
		if (playing) {
			stopPlaying();
		} else {
			startPlaying();
		}
	}

	private void startPlaying() {
		playing = true;
		// post rather than postDelayed, so the first step runs right away.
		handler.post(tick);
		playPauseButton.setText(R.string.stop);
	}

	private void stopPlaying() {
		// The analytics event fires only when a running preview stops; otherwise only the flag is
		// reset.
		if (playing) {
			playPauseButton.setText(R.string.play);
			SceneEvents.playedAnimEffectExplainer();
			// With the pending tick removed, resetColors never runs, so the colors stay as the
			// last step left them.
			handler.removeCallbacks(tick);
			restoreAlpha();
		}
		playing = false;
	}

	private void restoreAlpha() {
		animateAlpha(lightsContainer, 1, 290);
		animateAlpha(lightView1, 1, 290);
		animateAlpha(lightView2, 1, 290);
		animateAlpha(lightView3, 1, 290);
		animateAlpha(lightView4, 1, 290);
		animateAlpha(lightView5, 1, 290);
		animateAlpha(lightView6, 1, 290);
		dimmed = false;
	}

	private void runEffectStep() {
		switch (effect) {
			case MOVING_LIGHT:
				movingLight();
				break;

			case LEFT_RIGHT_JUMPER:
				leftRightJump();
				break;

			case FADEIN_FADEOUT:
				if (dimmed) {
					fadeIn();
				} else {
					fadeOut();
				}
				break;

			case SHUFFLE:
				Collections.shuffle(colors);
				resetColors();
				break;

			case WINK:
				wink();
				break;

			case BLINK:
				blink();
				break;
		}
	}

	private void blink() {
		if (dimmed) {
			animateAlpha(lightsContainer, 1, 290);
			dimmed = false;
		} else {
			// 0.1 alpha over 290 ms; the animation ends inside the 300 ms step before the next
			// toggle.
			animateAlpha(lightsContainer, 0.1F, 290);
			dimmed = true;
		}
	}

	/**
	 * Odd views and even views dim in turn, so each step swaps which half is lit.
	 */
	private void wink() {
		if (dimmed) {
			animateAlpha(lightView1, 1, 290);
			animateAlpha(lightView3, 1, 290);
			animateAlpha(lightView5, 1, 290);

			animateAlpha(lightView2, 0.1F, 290);
			animateAlpha(lightView4, 0.1F, 290);
			animateAlpha(lightView6, 0.1F, 290);

			dimmed = false;
		} else {
			animateAlpha(lightView1, 0.1F, 290);
			animateAlpha(lightView3, 0.1F, 290);
			animateAlpha(lightView5, 0.1F, 290);

			animateAlpha(lightView2, 1, 290);
			animateAlpha(lightView4, 1, 290);
			animateAlpha(lightView6, 1, 290);

			dimmed = true;
		}
	}

	private void fadeIn() {
		// With the 1500 ms FADEIN_FADEOUT interval this is a 1490 ms animation, just ending before
		// the next step.
		animateAlpha(lightsContainer, 1, (int) delayMillis - 10);
		dimmed = false;
	}

	private void fadeOut() {
		animateAlpha(lightsContainer, 0.1f, (int) delayMillis - 10);
		brightness -= 0.2f;
		dimmed = true;
	}

	/**
	 * Swaps the pairs 1 and 2, 3 and 4, 5 and 6; the next step swaps them back, so two steps
	 * return every view to its start.
	 */
	private void leftRightJump() {
		saveX();
		animateX(lightView1, savedX2, 290);
		animateX(lightView2, savedX1, 290);
		animateX(lightView3, savedX4, 290);
		animateX(lightView4, savedX3, 290);
		animateX(lightView5, savedX6, 290);
		animateX(lightView6, savedX5, 290);
	}

	/**
	 * Each view moves to the next view's old position and view 6 moves to view 1's, a rotation by
	 * one slot that returns to the start after six steps.
	 */
	private void movingLight() {
		saveX();
		animateX(lightView1, savedX2, 290);
		animateX(lightView2, savedX3, 290);
		animateX(lightView3, savedX4, 290);
		animateX(lightView4, savedX5, 290);
		animateX(lightView5, savedX6, 290);
		animateX(lightView6, savedX1, 290);
	}

	/**
	 * Reads current X values; a 290 ms move inside a 300 ms step has normally finished by the next
	 * read.
	 */
	private void saveX() {
		savedX1 = lightView1.getX();
		savedX2 = lightView2.getX();
		savedX3 = lightView3.getX();
		savedX4 = lightView4.getX();
		savedX5 = lightView5.getX();
		savedX6 = lightView6.getX();
	}

	private void animateX(View view, float x, int duration) {
		view.animate()
				.x(x)
				.setDuration(duration)
				.start();
	}

	private void animateAlpha(View view, float alpha, int duration) {
		view.animate()
				.alpha(alpha)
				.setDuration(duration)
				.start();
	}
}
