/*
 * Drives a crossfader scene editor inside a given root view. The user picks one light group, sets
 * a fade time, a maximum brightness and a play duration, then toggles playback through the
 * AnimatedSceneManager. The chosen group is kept in selectedGroup, which every play, stop and
 * status path reads; with no group chosen, the play button opens the group picker instead. The
 * fade time bar updates fadeTime and its heading as it moves, while brightness and play duration
 * are read only when buildScene assembles the scene. The currently-playing strip is shown only
 * while the selected group runs a crossfader scene.
 */
package com.torvalix.norrimex.pro.scene.crossfader;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SceneEvents;
import com.torvalix.norrimex.control.light_and_group.device_picker.DevicePicker;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.pro.feature.FeatureActionListener;
import com.torvalix.norrimex.pro.feature.FeatureExplainDialog;
import com.torvalix.norrimex.pro.feature.FeatureInfo;
import com.torvalix.norrimex.pro.scene.AnimatedScene;
import com.torvalix.norrimex.pro.scene.AnimatedSceneExplainDialog;
import com.torvalix.norrimex.pro.scene.AnimatedSceneManager;
import com.torvalix.norrimex.pro.scene.SceneEffect;
import com.torvalix.norrimex.pro.scene.SceneSpeed;
import com.torvalix.norrimex.pro.scene.playduration.PlayDurationView;

import java.util.List;

public class CrossFaderCreatorView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, DevicePicker.DeviceSelectionListener {

    private BaseHueActivity activity;
    private View rootView;
    private View currentPlayingLayout;
    private TextView currentPlaying;
    private TextView groupName;
    private SeekBar fadeTimeSeekBar;
    private TextView fadeTimeHeading;

    private SeekBar maxBrightnessSeekBar;
    private TextView maxBrightnessHeading;

    private DevicePicker<LightGroup> devicePicker;
    private PlayDurationView playDurationView;
    /**
     * Fade length in seconds. The 60 here never survives construction, because initFadeTime moves
     * the bar to step 2, which sets it to 10.
     */
    private int fadeTime = 60;

    /**
     * Stays null until the picker returns a group; togglePlayback, updateCurrentPlaying and
     * stopCurrentScene all check it before use.
     */
    private LightGroup selectedGroup;
    private CrossFaderCreatorView.CrossFaderCreatorCallback listener;
    private AnimatedSceneManager sceneManager;

    /**
     * Set by updateCurrentPlaying to the group's running scene and left as it was when the strip
     * is hidden.
     */
    private AnimatedScene currentScene;
    private LottieAnimationView animation;

    public CrossFaderCreatorView(View rootView, BaseHueActivity activity, CrossFaderCreatorView.CrossFaderCreatorCallback listener) {
        this.rootView = rootView;
        this.activity = activity;
        this.listener = listener;
        // This view both queries and drives scene state through the manager returned by
        // getExistingInstance.
        sceneManager = AnimatedSceneManager.getExistingInstance();
        initViews();
    }

    private void initViews() {
        rootView.findViewById(R.id.name).setOnClickListener(this);
        rootView.findViewById(R.id.playPause).setOnClickListener(this);

        initAnimation();
        initGroupName();
        initFadeTime();
        initBrightness();
        initPlayDuration();
        initCurrentPlaying();
    }

    private void initAnimation() {
        animation = (LottieAnimationView) rootView.findViewById(R.id.image);
        // Loops the bundled estimate.json Lottie animation at one tenth speed and scale.
        animation.setAnimation("estimate.json");
        animation.loop(true);
        animation.setSpeed(.1f);
        animation.setScale(0.1f);
        animation.playAnimation();
    }

    private void initGroupName() {
        groupName = (TextView) rootView.findViewById(R.id.group_name);
        groupName.setOnClickListener(this);
    }

    private void initFadeTime() {
        fadeTimeHeading = (TextView) rootView.findViewById(R.id.fade_time_heading);
        fadeTimeSeekBar = (SeekBar) rootView.findViewById(R.id.fade_time_seek_bar);
        // With 64 as the maximum, steps 5 to 64 map to 1 through 60 minutes in setFadeTime: (64 -
        // 4) * 60 = 3600 s.
        fadeTimeSeekBar.setMax(64);
        fadeTimeSeekBar.setOnSeekBarChangeListener(this);
        // Android fires onProgressChanged only when the progress actually changes. The explicit
        // setFadeTime call therefore makes sure fadeTime and the heading reflect step 2 even if
        // the bar already sat there.
        fadeTimeSeekBar.setProgress(2);
        setFadeTime(2, false);
    }

    /**
     * The brightness bar has no listener; its progress is read directly as a percentage in
     * buildScene.
     */
    private void initBrightness() {
        maxBrightnessHeading = (TextView) rootView.findViewById(R.id.max_brighness_heading);
        maxBrightnessSeekBar = (SeekBar) rootView.findViewById(R.id.max_brightness_seek_bar);
    }

    private void initPlayDuration() {
        playDurationView = new PlayDurationView(rootView);
        // Passing null starts the play duration at infinite, with the bar at its maximum.
        playDurationView.bind(null);
    }

    private void initCurrentPlaying() {
        currentPlayingLayout = rootView.findViewById(R.id.current_playing_layout);
        currentPlaying = (TextView) currentPlayingLayout.findViewById(R.id.currentPlaying);
        currentPlayingLayout.findViewById(R.id.run_in_background).setOnClickListener(this);
        currentPlayingLayout.findViewById(R.id.currentPlayingStop).setOnClickListener(this);
    }

    public void updateCurrentPlaying() {
        if (selectedGroup == null) {
            hideCurrentPlaying();
        } else {
            // The group must be animating and its scene must be a crossfader. Any other scene type
            // running on the same group keeps the strip hidden.
            if (sceneManager.isGroupAnimating(selectedGroup.getId()) && sceneManager.getSceneByGroup(selectedGroup.getId()).isCrossfader()) {
                currentScene = sceneManager.getSceneByGroup(selectedGroup.getId());
                showCurrentPlaying();
            } else {
                hideCurrentPlaying();
            }
        }
    }

    private void hideCurrentPlaying() {
        currentPlayingLayout.setVisibility(View.GONE);
    }

    private void showCurrentPlaying() {
        currentPlaying.setText(activity.getString(R.string.currently_playing_in_placeholder, selectedGroup.getName()));
        currentPlayingLayout.setVisibility(View.VISIBLE);
    }

    private void showDescriptionDialog() {
        String description = activity.getString(R.string.scene_crossfader_description);
        // The dialog shows the crossfader title and description with the custom_scene_explain.json
        // animation.
        FeatureInfo info = new FeatureInfo(activity.getString(R.string.scene_crossfader), description, activity.getString(R.string.ok), "", "custom_scene_explain.json", createDialogListener(), true, true);
        FeatureExplainDialog dialog = new FeatureExplainDialog(activity, info, false);
        dialog.withScale(0.15f);
        dialog.show();
    }

    private void showDevicePicker() {
        // Created once, on first use, in single-select group mode with this view as listener, so
        // the choice arrives in onDevicesSelected.
        if (devicePicker == null)
            devicePicker = new DevicePicker<>(DevicePicker.MODE_PICK_GROUP, activity, this).setSingleSelect(true);
        devicePicker.show();
    }

    private void setFadeTime(int progress, boolean fromUser) {
        // First steps are short fades in seconds, every further step adds a minute
        switch (progress) {
            case 0:
            case 1:
                fadeTime = 5;
                break;
            case 2:
                fadeTime = 10;
                break;
            case 3:
                fadeTime = 20;
                break;
            case 4:
                fadeTime = 30;
                break;
            default:
                // Examples: step 3 gives 20 s; step 7 gives (7 - 4) * 60 = 180 s.
                fadeTime = (progress - 4) * 60;
                break;
        }

        // Integer division, so a fade under 60 s gives 0 minutes and is shown in seconds. Step 4
        // gives 30 s and shows as seconds; step 5 gives 60 s and shows as 1 minute.
        int minutes = fadeTime / 60;
        String minutesText = minutes == 0 ? StringFormatter.getQuantityString2(R.plurals.x_seconds, fadeTime, fadeTime) : StringFormatter.getQuantityString2(R.plurals.x_minute, minutes, minutes);
        fadeTimeHeading.setText(activity.getString(R.string.fade_time) + " : " + minutesText);
    }

    /**
     * Both callbacks are empty, so nothing happens here when the dialog reports its buttons.
     */
    private FeatureActionListener createDialogListener() {
        return new FeatureActionListener() {
            @Override
            public void onMainAction() {
            }

            @Override
            public void onTryAction() {
            }
        };
    }

    /**
     * Stops whatever scene the manager runs on the selected group, then refreshes the strip. With
     * no group selected it does nothing.
     */
    private void stopCurrentScene() {
        if (selectedGroup != null) {
            sceneManager.stopGroup(selectedGroup.getId());
            updateCurrentPlaying();
        }
    }

    /**
     * The order matters. A group is required first. A running scene on the group is stopped
     * whatever its type. Only then is createSkuDetailsListener() checked, and when it returns
     * false the scene is built with a 5 second fade and shown in AnimatedSceneExplainDialog
     * instead of being started.
     */
    private void togglePlayback() {
        if (selectedGroup == null) {
            showDevicePicker();
        } else if (sceneManager.isGroupAnimating(selectedGroup.getId())) {
            stopCurrentScene();
        } else if (!PaymentManager.startSetup().createSkuDetailsListener()) {
            AnimatedScene scene = buildScene();
            scene.setFadeTimeSeconds(5);
            new AnimatedSceneExplainDialog(activity, scene).show();
        } else {
            startCrossFader();
        }
    }

    /**
     * The strip is refreshed right after starting so it can show the new crossfader on the
     * selected group.
     */
    private void startCrossFader() {
        AnimatedScene scene = buildScene();
        sceneManager.startScene(scene);
        updateCurrentPlaying();
    }

    /**
     * Needs a non-null selectedGroup, which togglePlayback checks before reaching here. The play
     * duration may be -1, which PlayDurationView uses for infinite.
     */
    @NonNull
    private AnimatedScene buildScene() {
        AnimatedScene scene = new AnimatedScene();
        scene.setMaxBrightnessPercentage(maxBrightnessSeekBar.getProgress());
        scene.setPlayDurationInMinutes(playDurationView.getDuration());
        scene.setGroupId(selectedGroup.getId()).setType(2).setFadeTimeSeconds(fadeTime).setSpeed(chooseFadeSpeed()).setEffect(SceneEffect.CROSSFADE);
        return scene;
    }

    @NonNull
    private SceneSpeed chooseFadeSpeed() {
        // Thresholds in seconds: up to 10 is FAST, up to 30 is MEDIUM, up to 120 is SLOW, and
        // anything longer is VERY_SLOW. On the bar this gives steps 0 to 2 as FAST, steps 3 and 4
        // as MEDIUM, steps 5 and 6 (1 and 2 minutes) as SLOW, and step 7 (180 s) onwards as
        // VERY_SLOW.
        return fadeTime <= 10 ? SceneSpeed.FAST : fadeTime <= 30 ? SceneSpeed.MEDIUM : fadeTime <= 120 ? SceneSpeed.SLOW : SceneSpeed.VERY_SLOW;
    }

    @Override
    public void onClick(View v) {
        // run_in_background hands control to the callback without stopping the scene.
        // currentPlayingStop, like the stop branch of playPause, ends in stopCurrentScene.
        switch (v.getId()) {
            case R.id.name:
                SceneEvents.animSceneCrossFadeExplain();
                showDescriptionDialog();
                break;
            case R.id.group_name:
                showDevicePicker();
                break;
            case R.id.playPause:
                togglePlayback();
                break;
            case R.id.run_in_background:
                listener.onFinish();
                break;
            case R.id.currentPlayingStop:
                stopCurrentScene();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the fade time bar is handled; its heading updates on every change, whether dragged
        // or set in code.
        if (seekBar == fadeTimeSeekBar)
            setFadeTime(progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onDevicesSelected(List devices) {
        // The picker is in single-select mode, so only the first entry is used, cast from the
        // untyped list to LightGroup. The strip is then refreshed to reflect any crossfader
        // already running on that group.
        selectedGroup = (LightGroup) devices.get(0);
        this.groupName.setText(selectedGroup.getName());
        updateCurrentPlaying();
    }

    /**
     * Implemented by the hosting screen; onFinish is called from the run_in_background button.
     */
    public interface CrossFaderCreatorCallback {
        void onFinish();
    }
}
