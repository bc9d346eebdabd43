/*
 * Lets the user pick a scene for one light group and sends it to the bridge for the chosen lights,
 * with an optional fade and a cross-faded preview image. Setup runs through the constructor,
 * bindRecyclerView and the chained setters. Picks then arrive through the SceneListener callbacks,
 * which store the scene, apply it when isReady holds, and pass it on to the outer listener.
 * applySceneConfig is the one path to applying, and it charges a free trial or opens the payment
 * screen for partial selections. setGroup replaces selectedLights with all of the group's lights,
 * so a narrower selection must be set after it.
 */
package com.torvalix.norrimex.control.group.scene;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.torvalix.common.util.StringFormatter;
import com.torvalix.common.util.Toaster;
import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.bridge.setup.LightIconMapper;
import com.torvalix.bridge2.BridgeRequest;
import com.torvalix.hue.scene.Light;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SceneEvents;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.factory.SceneManager;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.pro.scene.ProFeatureDialog;

import java.util.List;

/**
 * Drives the scene picker for one light group and applies picked scenes to the lights in
 * `selectedLights`. Applying needs `enabled`, a group and a non-null `selectedLights`. Applying to
 * fewer lights than the group holds needs pro or a free trial.
 */
public class GroupSceneController implements SceneListener {

	/**
	 * proMode picks the full scene list in one column with the pro card layout; otherwise mood
	 * scenes show in two columns. enabled starts true, and when false a pick is only stored and
	 * forwarded, not applied.
	 */
	private boolean proMode, enabled = true;
	/**
	 * Extra fade seconds beyond the first: 0 means no fade, and n > 0 fades over n + 1 seconds.
	 */
	private int fadeTime;
	private final BaseHueActivity activity;
	private String sourceTag;
	private LightGroup group;
	private ImageView imageView;
	private ScenePickerAdapter sceneAdapter;
	/**
	 * Last picked scene; it stays set after applying, so reapplyCurrentScene and applyBrightness
	 * act on it.
	 */
	private Scene2 scene;
	private SceneListener listener;
	private List<Light> selectedLights;

	/**
	 * `sourceTag` only goes to analytics and the payment source tag. The bridge group id is read
	 * from `group`. A null `group` leaves `group` and `selectedLights` unset.
	 */
	public GroupSceneController(BaseHueActivity activity, LightGroup group, String sourceTag, boolean proSceneView) {
		this.activity = activity;
		this.sourceTag = sourceTag;
		proMode = proSceneView;
		setGroup(group);
	}

	/**
	 * Must run before refreshScenes, which uses the adapter created here; one proMode test picks
	 * the column count, scene list and card layout.
	 */
	public void bindRecyclerView(TorvalixRecyclerView sceneRecyclerView) {
		sceneRecyclerView.setLayoutManager(new GridLayoutManager(activity, proMode ? 1 : 2));
		sceneAdapter = new ScenePickerAdapter(activity, sceneRecyclerView, proMode ? SceneManager.getInstance().getScenes() : SceneManager.getInstance().getMoodScenes());
		sceneAdapter.setAddCard(proMode, createClickListener());
		sceneAdapter.setCardLayout(proMode ? R.layout.card_item_scene_pro : R.layout.card_item_scene_picker);
		sceneAdapter.setListener(this);
		sceneRecyclerView.attachAdapter(sceneAdapter);
	}

	private View.OnClickListener createClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a group the palette picker has nothing to open for, so the user is told
				// and the outer listener is asked to close.
				if (group == null) {
					Toaster.showToast(activity, R.string.please_select_group);
					if (listener != null)
						listener.onCloseRequested();
					return;
				}
				NavigationManager.openPalettePicker(activity, group, "palette_pro_card");
			}
		};
	}

	public void refreshScenes() {
		sceneAdapter.setScenes(proMode ? SceneManager.getInstance().getScenes() : SceneManager.getInstance().getMoodScenes());
		sceneAdapter.refresh();
	}

	/**
	 * Stores and applies the pick; analytics log custom scenes as "custom" rather than by name.
	 * The outer listener hears of the pick even when nothing was applied.
	 */
	@Override
	public void onSceneSelected(Scene2 scene2) {
		SceneEvents.sceneSelection(scene2.isCustom() ? "custom" : scene2.getName(), sourceTag);
		scene = scene2;
		if (isReady())
			applySceneConfig(scene2);

		if (listener != null)
			listener.onSceneSelected(scene2);
	}

	/**
	 * When ready, pro users get the stored scene shuffled and applied; others get the
	 * ProFeatureDialog, which receives this controller as its listener.
	 */
	@Override
	public void onSceneSelectedWithTag(Scene2 scene, String tag) {
		this.scene = scene;
		if (isReady()) {
			if (isProEnabled())
				reapplyCurrentScene();
			else
				applySelectedScene();
		}

		if (listener != null)
			listener.onSceneSelected(scene);
	}

	@Override
	@Nullable
	public String getGroupId() {
		return group != null ? group.getId() : null;
	}

	/**
	 * Needs both a stored scene and a selection; otherwise only a toast asks for a scene.
	 */
	public void applySelectedScene() {
		if (hasSelectedScene())
			showProFeatureDialog();
		else
			Toaster.showToast(activity, R.string.please_select_scene);
	}

	private void showProFeatureDialog() {
		ProFeatureDialog dialog = new ProFeatureDialog(activity, scene, this);
		dialog.show();
	}

	/**
	 * Checked by both pick callbacks before applySceneConfig, which reads selectedLights and group
	 * without null checks.
	 */
	private boolean isReady() {
		return enabled && selectedLights != null && group != null;
	}

	public List<Light> getSelectedLights() {
		return selectedLights;
	}

	/**
	 * Calls shuffle on the stored scene, then applies it through the same pro and trial checks as
	 * a fresh pick; does nothing with no scene.
	 */
	public void reapplyCurrentScene() {
		if (scene != null) {
			scene.shuffle();
			applySceneConfig(scene);
		}
	}

	private void applySceneConfig(Scene2 scene) {
		// Selecting every light of the group is free. Example: in a group of 4 lights, 4 selected
		// applies at once; 2 selected needs pro, else uses one free trial, else opens the payment
		// screen.
		if (selectedLights.size() == group.getLightCount() || isProEnabled())
			applySceneWithFade(scene);
		else if (SharedPrefManager.getInstance().hasFreeTrialRemaining()) {
			SharedPrefManager.getInstance().incrementFreeTrialCount();
			applySceneWithFade(scene);
		} else {
			NavigationManager.openProPayment(activity, "set_scene_config_light_" + sourceTag);
			// Once the payment screen opens, the selection goes back to all lights in the group,
			// so the next pick is the free case.
			selectedLights = group.getLights();
		}
	}

	/**
	 * Only reached from applySceneConfig, after its pro or trial check.
	 */
	private void applySceneWithFade(Scene2 scene) {
		int fadeDeciSeconds = 0;
		crossFadeImage(scene);

		String groupId = group != null ? group.getId() : null;

		// Example: fadeTime 2 shows a toast for 3 seconds and passes secondsToDeciseconds(3) to
		// the bridge; fadeTime 0 sends 0.
		if (fadeTime > 0) {
			SceneEvents.faderUsed();
			Toaster.showToast(activity, activity.getString(R.string.fade_time) + " " + StringFormatter.getQuantityString2(R.plurals.x_seconds, fadeTime + 1, fadeTime + 1));
			fadeDeciSeconds = LightIconMapper.secondsToDeciseconds(fadeTime + 1);
		}

		// The bridge call gets a no-op callback, so its result is not handled here.
		scene.applyToGroup(activity.getApplicationContext(), groupId, selectedLights, BridgeRequest.NO_OP_CALLBACK, fadeDeciSeconds);
	}

	private boolean isProEnabled() {
		return PaymentManager.startSetup().createSkuDetailsListener();
	}

	/**
	 * With no image yet, the scene's drawable fades into itself, which keeps a null layer out of
	 * the TransitionDrawable; the fade lasts 300 ms. Nothing happens without setImageView.
	 */
	private void crossFadeImage(final Scene2 scene) {
		if (imageView != null) {
			Drawable fromDrawable = imageView.getDrawable();
			if (fromDrawable == null)
				fromDrawable = scene.getDrawable();
			TransitionDrawable drawable = new TransitionDrawable(new Drawable[] {fromDrawable, scene.getDrawable()});
			drawable.setCrossFadeEnabled(true);
			imageView.setImageDrawable(drawable);
			drawable.startTransition(300);
		}
	}

	/**
	 * A close request coming back into this controller re-attaches it through
	 * SceneUtils.attachListener rather than closing anything.
	 */
	@Override
	public void onCloseRequested() {
		SceneUtils.attachListener(this);
	}

	public GroupSceneController setListener(SceneListener listener) {
		this.listener = listener;
		return this;
	}

	public GroupSceneController setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	/**
	 * A null group is ignored, so the previous group and selection stay.
	 */
	public GroupSceneController setGroup(LightGroup group) {
		if (group != null) {
			this.group = group;
			setSelectedLights(group.getLights());
		}
		return this;
	}

	public GroupSceneController setSelectedLights(List<Light> lights) {
		this.selectedLights = lights;
		return this;
	}

	public GroupSceneController setImageView(ImageView imageView) {
		this.imageView = imageView;
		return this;
	}

	/**
	 * Used by applySelectedScene; also false when no group has set selectedLights.
	 */
	public boolean hasSelectedScene() {
		return scene != null && selectedLights != null;
	}

	@Nullable
	public Scene2 getSelectedScene() {
		return scene;
	}

	/**
	 * Does nothing until both a scene and a selection exist.
	 */
	public void applyBrightness(int brightness) {
		if (scene != null && selectedLights != null)
			scene.setBrightness(brightness, selectedLights);
	}

	public void setFadeTime(int fadeTime) {
		this.fadeTime = fadeTime;
	}
}
