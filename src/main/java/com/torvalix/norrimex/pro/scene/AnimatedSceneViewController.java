/*
 * Builds the animated-scene editor screen and keeps its widgets and an AnimatedScene in step. In
 * animated mode it also starts and stops that scene through the shared AnimatedSceneManager.
 * getView or attach supplies a root view and runs initViews, which binds the widgets and shows the
 * Scene2 for sceneId. refresh then picks the scene to show and bindScene pushes its state into the
 * widgets, while widget listeners write user changes back into the scene. The play button sets
 * pendingStart, so when isSceneReady sends the user to the group or effect picker, the picker
 * callbacks can resume startScene once the missing value arrives.
 */
package com.torvalix.norrimex.pro.scene;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.common.Logger;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.common.util.Toaster;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SceneEvents;
import com.torvalix.norrimex.control.group.scene.Scene2;
import com.torvalix.norrimex.control.group.scene.SceneListener;
import com.torvalix.norrimex.control.group.scene.SceneUtils;
import com.torvalix.norrimex.control.group.scene.ScenePickerDialog;
import com.torvalix.norrimex.control.light_and_group.device_picker.DevicePicker;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.factory.SceneManager;
import com.torvalix.norrimex.pro.scene.playduration.PlayDurationView;
import com.torvalix.norrimex.views.GradientImageView;

import java.util.List;

/**
 * Drives the animated-scene screen. With mode 1 it starts and stops a scene through
 * AnimatedSceneManager, keyed by sceneId. Any other mode only builds an AnimatedScene and hands it
 * to the listener from the play button.
 */
public class AnimatedSceneViewController implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
		DevicePicker.DeviceSelectionListener<LightGroup>, SceneEffectDialog.EffectListener {

	private TextView currentPlayingName, playPause;
	private View currentPlayingLayout;

	private BaseHueActivity activity;
	private TextView groupName, effectText;
	private TextView currentPlayingSpeed;
	private TextView currentPlayingEffect;
	private TextView currentPlayingStop;
	private TextView sceneName;
	private AnimatedScene scene;
	private PlayDurationView scenePanel;
	private SpeedSelector speedSelector;
	/**
	 * 1 selects animated mode (see isAnimated); the three-argument constructor defaults to it.
	 */
	private int mode = 1;
	/**
	 * Set by the play button and cleared only inside startScene once the scene is ready, so a
	 * group or effect chosen afterwards in a picker resumes the start.
	 */
	private boolean pendingStart;
	private AnimatedSceneListener listener;
	private LightGroup group;
	private GradientImageView sceneImage;
	/**
	 * Manager for running scenes, keyed by scene id; fetched once when the controller is created.
	 */
	private AnimatedSceneManager sceneManager = AnimatedSceneManager.getExistingInstance();
	/**
	 * Id of the Scene2 shown in the header; also the key used with the manager and the id given to
	 * a default AnimatedScene.
	 */
	private int sceneId;
	private CheckBox randomLights;
	private View playDurationParent, colorSchemeParent, brightnessParent;
	private SeekBar maxBrightnessSeekBar;
	private View rootView;
	private ScenePickerDialog scenePickerDialog;
	private View remoteOnlyRestriction;
	/**
	 * Last effect chosen in the effect dialog; it is not filled from a bound scene, so showHelp
	 * opens the picker until the user picks one here.
	 */
	private SceneEffect effect;

	/**
	 * Uses mode 1, the animated mode.
	 */
	public AnimatedSceneViewController(BaseHueActivity activity, int sceneId, LightGroup group) {
		this(activity, sceneId, 1, group);
	}

	public AnimatedSceneViewController(BaseHueActivity activity, int sceneId, int mode, LightGroup group) {
		this.group = group;
		this.activity = activity;
		this.sceneId = sceneId;
		this.mode = mode;
	}

	public AnimatedSceneViewController setListener(AnimatedSceneListener listener) {
		this.listener = listener;
		return this;
	}

	public int getLayoutId() {
		return R.layout.animated_scene_creator_layout;
	}

	/**
	 * Inflates only on the first call; later calls return the same root without binding again. It
	 * does not call refresh itself.
	 */
	public View getView() {
		if (rootView == null) {
			rootView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
			initViews(rootView);
		}
		return rootView;
	}

	/**
	 * The scene is set before refresh, so a scene passed in takes precedence over the manager's
	 * running one; passing null lets refresh look it up.
	 */
	public void attach(View view, AnimatedScene scene) {
		this.rootView = view;
		initViews(view);
		this.scene = scene;
		refresh();
	}

	/**
	 * bindViews must run before updateSceneInfo, which writes to sceneImage and sceneName.
	 */
	public void initViews(View view) {
		speedSelector = new SpeedSelector(view);
		bindViews(view);
		updateSceneInfo(SceneManager.getInstance().getScene(sceneId));
	}

	/**
	 * A Scene2 whose icon resource is 0 is drawn through its shader; an icon scene clears the
	 * shader first so an earlier gradient is not left behind. In animated mode the name is wrapped
	 * in the animate placeholder string.
	 */
	private void updateSceneInfo(Scene2 scene) {
		if (scene == null) {
			sceneImage.setImageResource(R.drawable.ic_scene);
			sceneName.setText(R.string.please_select_scene);
		} else {
			if (scene.getIconRes() == 0) {
				sceneImage.setShader(scene.getShader());
			} else {
				sceneImage.setShader(null);
				sceneImage.setImageResource(scene.getIconRes());
			}
			sceneName.setText(isAnimated() ? StringFormatter.getString(R.string.animate_placeholder, scene.getName()) : scene.getName());
		}
	}

	private void bindViews(View view) {
		sceneName = (TextView) view.findViewById(R.id.name);
		sceneImage = (GradientImageView) view.findViewById(R.id.image);
		// Only outside animated mode can the image open the scene picker; in animated mode the
		// scene is fixed by sceneId.
		if (!isAnimated()) {
			sceneImage.setOnClickListener(this);
		}
		remoteOnlyRestriction = view.findViewById(R.id.remote_only_restriction);
		remoteOnlyRestriction.findViewById(R.id.connect_local).setOnClickListener(this);
		currentPlayingName = (TextView) view.findViewById(R.id.currentPlaying);
		brightnessParent = view.findViewById(R.id.brightness_parent);
		colorSchemeParent = view.findViewById(R.id.color_scheme_parent);
		playDurationParent = view.findViewById(R.id.play_duration_parent);
		// Advanced sections start hidden; the advanced button reveals them and hides itself.
		hideAdvancedControls();
		view.findViewById(R.id.advanced).setOnClickListener(this);
		maxBrightnessSeekBar = (SeekBar) view.findViewById(R.id.max_brightness_seek_bar);

		scenePanel = new PlayDurationView(view);
		currentPlayingLayout = view.findViewById(R.id.current_playing_layout);
		currentPlayingSpeed = (TextView) view.findViewById(R.id.currentPlayingSpeed);
		currentPlayingEffect = (TextView) view.findViewById(R.id.currentPlayingEffect);
		currentPlayingStop = (TextView) view.findViewById(R.id.currentPlayingStop);

		randomLights = (CheckBox) view.findViewById(R.id.random_lights);
		randomLights.setOnCheckedChangeListener(this);

		currentPlayingStop.setOnClickListener(this);

		view.findViewById(R.id.question_mark).setOnClickListener(this);

		groupName = (TextView) view.findViewById(R.id.group_name);
		groupName.setOnClickListener(this);

		playPause = (TextView) view.findViewById(R.id.playPause);
		playPause.setOnClickListener(this);

		effectText = (TextView) view.findViewById(R.id.effect);
		effectText.setOnClickListener(this);

		view.findViewById(R.id.run_in_background).setOnClickListener(this);

		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.single_multi_radio);
		radioGroup.setOnCheckedChangeListener(createRadioListener());
	}

	/**
	 * Maps the checked radio onto the scene's one-color flag, and ignores changes until a scene
	 * exists.
	 */
	private RadioGroup.OnCheckedChangeListener createRadioListener() {
		return new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				if (scene != null) {
					scene.setOneColorOneTime(i == R.id.single_color_radio);
				}
			}
		};
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.question_mark:
				showHelp();
				break;
			// Asks the bridge to reconnect, then closes the screen.
			case R.id.connect_local:
				SceneEvents.animSceneConnectLocal();
				BridgeConnectionManager.getInstance().tryReconnect();
				this.activity.finish();
				break;
			case R.id.group_name:
				openGroupPicker();
				break;
			// Marks a start as wanted before toggling, so a picker opened by isSceneReady can
			// complete the start from its callback.
			case R.id.playPause:
				pendingStart = true;
				togglePlayPause();
				break;
			case R.id.advanced:
				SceneEvents.showAdvancedAnimScene();
				view.setVisibility(View.GONE);
				showAdvancedControls();
				break;
			case R.id.effect:
				openEffectPicker();
				break;
			case R.id.currentPlayingStop:
				stopScene();
				break;
			// Only reachable outside animated mode, because bindViews registers the image click
			// only there.
			case R.id.image:
				openScenePicker();
				break;
			// Closes the screen; nothing here stops a running scene.
			case R.id.run_in_background:
				SceneEvents.runInBackground();
				this.activity.finish();
				break;
		}
	}

	/**
	 * Without a chosen effect there is nothing to explain, so the effect picker opens instead.
	 */
	private void showHelp() {
		if (effect == null) {
			openEffectPicker();
		} else {
			new EffectExplainerDialog(activity, effect, "question_mark").show();
		}
	}

	private void showAdvancedControls() {
		playDurationParent.setVisibility(View.VISIBLE);
		colorSchemeParent.setVisibility(View.VISIBLE);
	}

	private void hideAdvancedControls() {
		colorSchemeParent.setVisibility(View.GONE);
		playDurationParent.setVisibility(View.GONE);
	}

	/**
	 * A group is needed to list its scenes, so without one the group picker opens first. Applying
	 * is disabled in the dialog, so a selection only changes which scene id the AnimatedScene
	 * uses.
	 */
	private void openScenePicker() {
		if (this.group == null) {
			openGroupPicker();
		} else {
			scenePickerDialog = new ScenePickerDialog(this.group, this.activity, false, "anim_scene").setShowLightCount(false)
					.setApplyEnabled(false)
					.setListener(createScenePickerListener());
			this.scenePickerDialog.show();
		}
	}

	/**
	 * onSceneSelected updates the header, stores the id on the current AnimatedScene, which must
	 * be non-null, and dismisses the dialog. onCloseRequested passes this listener to
	 * SceneUtils.attachListener.
	 */
	private SceneListener createScenePickerListener() {
		return new SceneListener() {
			@Override
			@Nullable
			public String getGroupId() {
				return AnimatedSceneViewController.this.group.getId();
			}

			@Override
			public void onSceneSelectedWithTag(Scene2 scene, String tag) {

			}

			@Override
			public void onSceneSelected(final Scene2 scene) {

				updateSceneInfo(scene);
				AnimatedSceneViewController.this.scene.setSceneId(scene.getId());
				scenePickerDialog.dismiss();
			}

			@Override
			public void onCloseRequested() {
				SceneUtils.attachListener(this);
			}
		};
	}

	/**
	 * The device picker reports its choice through onDevicesSelected.
	 */
	private void openGroupPicker() {
		NavigationManager.createDevicePicker(BridgeConnectionManager.getInstance().getResourceStore(), activity, this);
	}

	/**
	 * In animated mode this starts when the manager has no scene for sceneId and stops otherwise.
	 * In other modes a ready scene goes to the listener, which must be set, when the
	 * PaymentManager check returns true. Otherwise the purchase dialog is shown.
	 */
	private void togglePlayPause() {
		Logger.log("AnimatedSceneViewController", "toggle called");
		if (isAnimated()) {
			if (sceneManager.getSceneById(sceneId) == null) {
				startScene();
			} else {
				stopScene();
			}
		} else {
			if (isSceneReady()) {
				// Outside animated mode nothing is started here; the built scene is handed to the
				// caller instead.
				if (PaymentManager.startSetup().createSkuDetailsListener()) {
					listener.onSceneCreated(scene);
				} else {
					showPurchaseDialog();
				}
			}
		}
	}

	private void showPurchaseDialog() {
		new AnimatedSceneExplainDialog(activity, scene).show();
	}

	/**
	 * Stops by sceneId, whichever AnimatedScene is running under it; refresh then updates the
	 * button label and the current-playing row.
	 */
	private void stopScene() {
		sceneManager.stopScene(sceneId);
		refresh();
	}

	/**
	 * Called from the play button and from picker callbacks; the isAnimated check makes those
	 * callbacks do nothing in other modes. If isSceneReady fails, pendingStart stays set and the
	 * next picker result tries again.
	 */
	private void startScene() {
		if (isAnimated() && isSceneReady()) {
			pendingStart = false;
			if (PaymentManager.startSetup().createSkuDetailsListener()) {
				sceneManager.startScene(scene);
				refresh();
			} else {
				showPurchaseDialog();
			}
		}
	}

	/**
	 * Copies duration and speed from the widgets into the scene before checking, so the scene has
	 * them even when it is not ready. The group is checked before the effect: with both missing
	 * only the group picker opens, and the effect picker follows on the next attempt. The scene
	 * must be non-null.
	 */
	public boolean isSceneReady() {
		boolean ready = false;
		scene.setPlayDurationInMinutes(scenePanel.getDuration());
		scene.setSpeed(speedSelector.getSpeed());

		if (TextUtils.isEmpty(scene.getGroupId())) {
			Toaster.showToast(activity, R.string.please_select_group);
			openGroupPicker();
		} else if (scene.getEffect() == null) {
			Toaster.showToast(activity, R.string.please_select_effect);
			openEffectPicker();
		} else {
			ready = true;
		}

		return ready;
	}

	public AnimatedScene getScene() {
		return scene;
	}

	private boolean isAnimated() {
		return this.mode == 1;
	}

	private void openEffectPicker() {
		new SceneEffectDialog(activity).show(this);
	}

	/**
	 * Saves the effect for showHelp, updates the label and the color radio, which may force
	 * multi-color, then resumes a pending start. The scene must be non-null.
	 */
	@Override
	public void onEffectSelected(SceneEffect effect) {
		this.effect = effect;
		updateEffectText(effect);
		scene.setEffect(effect);
		updateColorRadio(scene);
		if (pendingStart) {
			startScene();
		}
	}

	/**
	 * Hides the current-playing details but keeps their container visible.
	 */
	public void showEmptyState() {
		updateCurrentPlaying(null);
		currentPlayingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * In animated mode an unset scene is taken from the manager so a running scene is shown. It
	 * stays null when nothing runs for sceneId.
	 */
	public void refresh() {
		if (isAnimated()) {
			if (scene == null) {
				scene = sceneManager.getSceneById(sceneId);
			}
		}
		bindScene(scene);
	}

	/**
	 * Accepts null, and most helpers then show defaults. loadGroup runs first because
	 * updateGroupLabel and updateCurrentPlaying read the group field it sets. When nothing is
	 * animating, hideCurrentPlaying creates a default scene if none is set. That default is not
	 * bound back into the widgets here.
	 */
	public void bindScene(AnimatedScene scene) {
		loadGroup(scene);
		updateGroupLabel(scene);
		updateSceneIcon(scene);
		updateEffectLabel(scene);
		updatePlayPauseButton(scene);
		updateCurrentPlaying(scene);
		updateRandomLights(scene);
		updateBrightness(scene);
		scenePanel.bind(scene);
		updateColorRadio(scene);
		// The current-playing row is shown only while the manager reports sceneId as animating.
		if (isAnimated()) {
			if (sceneManager.isSceneAnimating(sceneId)) {
				currentPlayingLayout.setVisibility(View.VISIBLE);
			} else {
				hideCurrentPlaying();
			}
		} else {
			hideCurrentPlaying();
		}
		updateRemoteRestriction();
	}

	/**
	 * Logs an analytics event on every bind that finds the bridge remote-only.
	 */
	private void updateRemoteRestriction() {
		if (BridgeConnectionManager.getInstance().isRemoteOnly()) {
			SceneEvents.animSceneShownOutOfHome();
			remoteOnlyRestriction.setVisibility(View.VISIBLE);
		} else {
			remoteOnlyRestriction.setVisibility(View.GONE);
		}
	}

	/**
	 * A null scene shows multi-color. LEFT_RIGHT_JUMPER and MOVING_LIGHT force the multi-color
	 * radio and disable single-color whatever the scene's flag; other effects re-enable it and
	 * follow the flag.
	 */
	private void updateColorRadio(AnimatedScene scene) {
		RadioButton cb;
		if (scene == null) {
			cb = (RadioButton) rootView.findViewById(R.id.multi_color_radio);
		} else {
			cb = scene.isOneColorOneTime() ? (RadioButton) rootView.findViewById(R.id
					.single_color_radio) : (RadioButton) rootView.findViewById(R.id.multi_color_radio);
			if (scene.getEffect() == SceneEffect.LEFT_RIGHT_JUMPER || scene.getEffect() == SceneEffect.MOVING_LIGHT) {
				cb = (RadioButton) rootView.findViewById(R.id.multi_color_radio);
				rootView.findViewById(R.id.single_color_radio).setEnabled(false);
			} else {
				rootView.findViewById(R.id.single_color_radio).setEnabled(true);
			}

		}
		cb.setChecked(true);
	}

	/**
	 * Creating a default scene here gives the pickers and isSceneReady a scene to write to once
	 * nothing is running.
	 */
	private void hideCurrentPlaying() {
		currentPlayingLayout.setVisibility(View.GONE);
		if (scene == null) {
			createDefaultScene();
		}
	}

	/**
	 * The listener is removed while the progress is set, so binding does not reach
	 * onProgressChanged and write the value back. A null scene shows 100.
	 */
	private void updateBrightness(AnimatedScene scene) {
		maxBrightnessSeekBar.setOnSeekBarChangeListener(null);
		maxBrightnessSeekBar.setProgress(scene == null ? 100 : scene.getMaxBrightnessPercentage());
		maxBrightnessSeekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * As with brightness, the listener is detached while setting the checkbox. A null scene shows
	 * it checked.
	 */
	private void updateRandomLights(AnimatedScene scene) {
		randomLights.setOnCheckedChangeListener(null);
		randomLights.setChecked(scene == null ? true : scene.isForceShuffle());
		randomLights.setOnCheckedChangeListener(this);
	}

	/**
	 * Reads the single-color radio from rootView, so the views must be bound first. The scene id
	 * is the sceneId and speed starts at MEDIUM.
	 */
	private void createDefaultScene() {
		scene = new AnimatedScene();
		scene.setSpeed(SceneSpeed.MEDIUM);
		scene.setSceneId(sceneId);
		// Takes the one-color flag from what the radio currently shows, so the new scene matches
		// the widget.
		RadioButton cb = (RadioButton) rootView.findViewById(R.id.single_color_radio);
		scene.setOneColorOneTime(cb.isChecked());
		// group comes from the constructor, a device pick or loadGroup.
		if (group != null) {
			scene.setGroupId(group.getId());
			updateGroupLabel(scene);
		}
	}

	/**
	 * Replaces the group field with the store's group for the scene's group id. If the store has
	 * none, the field becomes null and the scene is stopped by its scene id. A null scene leaves
	 * the field unchanged.
	 */
	private void loadGroup(AnimatedScene scene) {
		if (scene != null) {
			group = BridgeConnectionManager.getInstance().getResourceStore().getGroup(scene.getGroupId());
			if (group == null) {
				sceneManager.stopScene(scene.getSceneId());
			}
		}
	}

	/**
	 * For a non-null scene its speed and effect are read, so both must be set. The group name
	 * falls back to empty text when no group is loaded.
	 */
	private void updateCurrentPlaying(AnimatedScene scene) {
		currentPlayingName.setVisibility(scene == null ? View.GONE : View.VISIBLE);
		currentPlayingEffect.setVisibility(scene == null ? View.GONE : View.VISIBLE);
		currentPlayingSpeed.setVisibility(scene == null ? View.GONE : View.VISIBLE);
		currentPlayingStop.setVisibility(scene == null ? View.GONE : View.VISIBLE);
		if (scene != null) {
			currentPlayingName.setText(group == null ? "" : group.getName());
			currentPlayingSpeed.setText(StringFormatter.getString(R.string.speed_placeholder, activity.getString(scene
					.getSpeed().getNameRes())));
			currentPlayingEffect.setText(StringFormatter.getString(R.string.effect_placeholder, activity.getString(scene
					.getEffect().getNameRes())));
		}
	}

	/**
	 * The label follows the manager's state for sceneId, not the scene passed in.
	 */
	private void updatePlayPauseButton(AnimatedScene scene) {
		if (isAnimated()) {
			playPause.setVisibility(View.VISIBLE);
			if (sceneManager.getSceneById(sceneId) == null) {
				playPause.setText(R.string.start);
			} else {
				playPause.setText(R.string.stop);
			}
		} else {
			playPause.setVisibility(View.GONE);
		}
	}

	private void updateEffectLabel(AnimatedScene scene) {
		updateEffectText(scene == null ? null : scene.getEffect());
	}

	/**
	 * A null effect shows the prompt text and hides the random-lights box; SHUFFLE hides it too.
	 * The brightness section is shown in both branches.
	 */
	private void updateEffectText(SceneEffect effect) {
		if (effect == null) {
			effectText.setText(R.string.select_effect);
			randomLights.setVisibility(View.GONE);
			brightnessParent.setVisibility(View.VISIBLE);
		} else {
			effectText.setText(effect.getNameRes());
			effectText.setCompoundDrawablesWithIntrinsicBounds(effect.getIconRes(), 0, 0, 0);
			randomLights.setVisibility(effect == SceneEffect.SHUFFLE ? View.GONE : View.VISIBLE);
			brightnessParent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the speed selector from the scene, or MEDIUM when there is no scene.
	 */
	private void updateSceneIcon(AnimatedScene scene) {
		if (scene == null) {
			speedSelector.setSpeed(SceneSpeed.MEDIUM);
		} else {
			speedSelector.setSpeed(scene.getSpeed());
		}
	}

	/**
	 * Text only in the fallback case; the compound icon set earlier is left as it was.
	 */
	private void updateGroupLabel(AnimatedScene scene) {
		if (scene == null || (group == null)) {
			showSelectGroupLabel();
		} else {
			groupName.setText(group.getName());
			groupName.setCompoundDrawablesWithIntrinsicBounds(group.getOnIconRes(), 0, 0, 0);
		}
	}

	private void showSelectGroupLabel() {
		this.groupName.setText(R.string.select_group);
	}

	/**
	 * Only the first picked group is used, so the list must not be empty, and the scene must be
	 * non-null. A pending start resumes once the group is stored.
	 */
	@Override
	public void onDevicesSelected(List<LightGroup> lightGroups) {
		group = lightGroups.get(0);
		scene.setGroupId(group.getId());
		updateGroupLabel(scene);
		if (pendingStart) {
			startScene();
		}
	}

	/**
	 * The random-lights checkbox is the only CompoundButton wired to this listener; it drives
	 * forceShuffle.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		if (scene != null) {
			scene.setForceShuffle(b);
		}
	}

	/**
	 * The seek bar progress is stored directly as the maximum brightness percentage.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
		if (scene != null) {
			scene.setMaxBrightnessPercentage(i);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
