/*
 * Builds a fader shortcut for one light group. The user picks a target scene, a mode from the on,
 * off or current-state-to-scene radio buttons, and a fade length from a seek bar, then presses
 * start. The constructor binds views and listeners first and then restores the last scene and fade
 * length from SharedPrefManager, so restored values go through the same display code. Start either
 * saves the shortcut at once or, depending on PaymentManager, opens a feature prompt whose try
 * action saves it and counts the try. Saving runs a ShortcutRunnable on the shared scheduler,
 * stores the choices and reports the shortcut through ShortcutCallback.
 */
package com.torvalix.norrimex.control.pro;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvalix.common.manager.AppContext;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.GroupEvents;
import com.torvalix.norrimex.control.group.scene.ScenePickerDialog;
import com.torvalix.norrimex.control.group.scene.Scene2;
import com.torvalix.norrimex.control.group.scene.SceneListener;
import com.torvalix.norrimex.control.group.scene.SceneUtils;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.factory.SceneManager;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.pro.feature.FeatureActionListener;
import com.torvalix.norrimex.pro.feature.FeatureExplainDialog;
import com.torvalix.norrimex.pro.feature.FeatureInfo;
import com.torvalix.norrimex.pro.shortcut.ShortcutAction;
import com.torvalix.norrimex.pro.shortcut.ShortcutRunnable;

public class FaderController {

  private BaseHueActivity activity;

  private Scene2 selectedScene;

  private View rootView;

  private TextView fadeTimeText;

  private TextView sceneText;

  private LightGroup group;

  private RadioButton onRadio, offRadio, currentStateRadio;

  private SeekBar fadeSeekBar;

  /**
   * Fade length that is shown and sent as the transition. It starts at 1, and the seek bar
   * listener never stores less than 1 because it maps progress 0 to 1.
   */
  private int fadeSeconds = 1;

  private ShortcutCallback shortcutCallback;

  /**
   * Created on first use by showScenePicker and reused afterwards, so the dismiss call in the
   * selection listener targets the dialog that was shown.
   */
  private ScenePickerDialog scenePicker;

  public FaderController(BaseHueActivity activity, View root, LightGroup group,
                         ShortcutCallback callback) {
    this.activity = activity;
    this.rootView = root;
    this.group = group;
    this.shortcutCallback = callback;

    // bindViews must run first, because restoreState reads the radio buttons and seek bar it
    // assigns and relies on the seek bar listener to update the fade text.
    bindViews();
    restoreState();
  }

  private void restoreState() {

    // preselect the opposite of the group's current on/off state
    if(group.isAnyLightOn()) offRadio.setChecked(true);
    else onRadio.setChecked(true);

    // A stored scene id of 0 is treated as no saved scene.
    int scene = SharedPrefManager.getInstance().getGroupFaderScene();
    if(scene != 0) showScene(SceneManager.getInstance().getScene(scene));

    int fade = SharedPrefManager.getInstance().getGroupFaderMinutes();
    // Stored values at or above the bar's maximum are ignored, which leaves the default of 1 in
    // place.
    if(fade < fadeSeekBar.getMax()) fadeSeekBar.setProgress(fade);
  }

  private void bindViews() {
    fadeSeekBar = (SeekBar) rootView.findViewById(R.id.fade_seek_bar);
    fadeSeekBar.setOnSeekBarChangeListener(createFadeListener());

    RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.radio_group);
    // Changing the mode only redraws the fade text with the current value.
    radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> {
      showFadeTime(fadeSeconds);
    });

    onRadio = (RadioButton) radioGroup.findViewById(R.id.radio_On);
    offRadio = (RadioButton) radioGroup.findViewById(R.id.radio_Off);
    currentStateRadio = (RadioButton) radioGroup.findViewById(R.id.radio_current_state_to_scene);

    View.OnClickListener listener = createClickListener();

    sceneText = (TextView) rootView.findViewById(R.id.scene);
    sceneText.setOnClickListener(listener);

    View startButton = rootView.findViewById(R.id.start);
    startButton.setOnClickListener(listener);

    fadeTimeText = (TextView) rootView.findViewById(R.id.fade_in_out_tv);
    // Seeds fadeSeconds and the label with 1 before any progress callback fires.
    showFadeTime(1);
  }

  private SeekBar.OnSeekBarChangeListener createFadeListener() {
    return new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar bar, int i, boolean b) {
        // Progress 0 is shown and stored as 1, so a fader is never built with a zero-length fade.
        if (i == 0) i = 1;
        showFadeTime(i);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    };
  }

  /**
   * Stores the value as well as formatting it, so the label always matches the transition later
   * used by saveShortcut. The value is formatted with the minute plural, for example 5 gives the
   * 5-minute quantity string.
   */
  private void showFadeTime(int progress) {
    this.fadeSeconds = progress;
    String quantityString = StringFormatter.getQuantityString2(R.plurals.x_minute, progress,
        progress);
    fadeTimeText.setText(activity.getString(R.string.fade_time) + " : " + quantityString);
  }

  private View.OnClickListener createClickListener() {
    return v -> {
      switch (v.getId()) {
        case R.id.scene:
          showScenePicker();
          break;
        case R.id.start:
          onStartClicked();
          break;
      }
    };
  }

  private void showScenePicker() {
    if(scenePicker == null) {
      scenePicker = new ScenePickerDialog(group, activity, false, "group_fader")
          .setShowLightCount(false)
          .setListener(createScenePickerListener())
          .setApplyEnabled(false);
    }
    scenePicker.show();
  }

  private SceneListener createScenePickerListener() {
    return new SceneListener() {
      @Nullable @Override public String getGroupId() {
        return null;
      }

      @Override public void onSceneSelected(Scene2 scene) {
        showScene(scene);
        scenePicker.dismiss();
      }

      @Override public void onSceneSelectedWithTag(Scene2 s, String t) {
        // noop
      }

      // Hands this listener to SceneUtils.attachListener instead of closing anything here.
      @Override public void onCloseRequested() {
        SceneUtils.attachListener(this);
      }
    };
  }

  private void showScene(Scene2 scene) {
    this.selectedScene = scene;
    sceneText.setText(scene.getName());
  }

  /**
   * With no scene chosen, this only opens the picker. Otherwise it saves at once when
   * createSkuDetailsListener returns true and shows the feature prompt when it returns false.
   */
  private void onStartClicked() {
    if(hasScene()) {
      if (PaymentManager.startSetup().createSkuDetailsListener())
        saveShortcut();
      else showProPrompt();
    }
  }

  /**
   * Has a side effect: with no scene selected it opens the picker and returns false, so callers
   * simply stop.
   */
  private boolean hasScene() {
    if(selectedScene == null) {
      showScenePicker();
      return false;
    } else return true;
  }

  public void showProPrompt() {
    BaseHueActivity act = activity;
    String groupName = group.getName() + " : " + this.activity.getString(R.string.fader);
    // The try option is offered only while the stored try count is below 4; for example, 3 shows
    // it and 4 leaves it empty.
    String trySection =
        SharedPrefManager.getInstance().getGroupFaderCount() < 4 ? act.getString(R.string.try_it)
            : "";
    // The pay label is empty when createSkuDetailsListener returns true.
    String payKey = PaymentManager.startSetup().createSkuDetailsListener() ? ""
        : act.getString(R.string.become_pro);

    FeatureInfo info =
        new FeatureInfo(groupName, act.getString(R.string.fader_pro_description), payKey, trySection,
            "fader.json", createProPromptListener(), true, true);
    new FeatureExplainDialog(this.activity, info).show();
  }

  private FeatureActionListener createProPromptListener() {
    return new FeatureActionListener() {
      @Override public void onMainAction() {
        NavigationManager.openProPayment(activity, "group_fader");
      }

      // Saves first and then increments the try count, which showProPrompt compares against 4 on
      // later prompts.
      @Override public void onTryAction() {
        saveShortcut();

        SharedPrefManager.getInstance().incrementGroupFaderCount();
        GroupEvents.faderTry();
      }
    };
  }

  private void saveShortcut() {
    // Checked again because onTryAction reaches here without going through onStartClicked.
    if(hasScene()) {
      int action;
      // Each mode maps to its own action code. The off branch is the fallback when neither of the
      // other buttons is checked.
      if(currentStateRadio.isChecked()) {
        GroupEvents.faderUsed("scene");
        action = 2;
      } else if(onRadio.isChecked()) {
        GroupEvents.faderUsed("turn_on");
        action = 8;
      } else {
        GroupEvents.faderUsed("turn_off");
        action = 7;
      }

      // The shortcut carries the group, the action code, the selected scene and the fade value as
      // its transition. Subaction 2 is set on every fader shortcut.
      ShortcutAction shortcut = new ShortcutAction(group.getId(), action, selectedScene.getId(), "");
      shortcut.setSubaction(2);
      shortcut.setTransition(fadeSeconds);

      // Runs asynchronously on the shared scheduler with the application context, so the callback
      // below can fire before the shortcut has run.
      AppContext.scheduler.execute(
          new ShortcutRunnable(shortcut, activity.getApplicationContext(), "group_fader"));

      SharedPrefManager sharedPrefManager = SharedPrefManager.getInstance();

      // Stored so that restoreState preselects the same scene and fade length next time.
      sharedPrefManager.setGroupFaderScene(selectedScene.getId());
      sharedPrefManager.setGroupFaderMinutes(shortcut.getTransition());

      shortcutCallback.onShortcutCreated(shortcut);
    }
  }

  /**
   * Receives each shortcut saved by this controller, after it has been queued.
   */
  public interface ShortcutCallback {
    void onShortcutCreated(ShortcutAction shortcut);
  }
}
