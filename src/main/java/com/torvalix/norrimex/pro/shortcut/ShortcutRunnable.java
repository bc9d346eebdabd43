/*
 * Executes a saved shortcut against its light group once the bridge connection is up, and reports
 * what happened as a ShortcutResult. onConnected calls runShortcut, which looks up the group in
 * the bridge resource store and hands it to dispatchAction; that method picks a handler from the
 * shortcut's action code, and several handlers branch again on the subaction. The schedule and
 * scene paths fall back to runFallbackAction when they cannot act, which turns the group off or
 * applies a plain action instantly. The shortcut field is replaced by a copy at dispatch and then
 * changed by the fallback paths, so later steps read the subaction and transition as earlier steps
 * left them. User messages are posted to the main thread, and several paths block with 500 ms
 * pauses between bridge commands.
 */
package com.torvalix.norrimex.pro.shortcut;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.torvalix.common.manager.AppContext;
import com.torvalix.common.manager.EventLogger;
import com.torvalix.common.util.AndroidVersions;
import com.torvalix.common.util.Toaster;
import com.torvalix.bridge2.BridgeRequest;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeDataManager;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.hue.scene.LightSetting;
import com.torvalix.hue.util.TimeUnits;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.analytics.ScheduleEvents;
import com.torvalix.norrimex.analytics.ShortcutTracker;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.control.connection.BridgeConnectionTask;
import com.torvalix.norrimex.control.group.scene.Scene2;
import com.torvalix.norrimex.factory.AlarmDataManager;
import com.torvalix.norrimex.factory.SceneManager;
import com.torvalix.norrimex.pro.scene.AnimatedScene;
import com.torvalix.norrimex.pro.scene.AnimatedSceneManager;
import com.torvalix.norrimex.pro.schedule.Schedule2;

/**
 * Runs the action of a saved shortcut on its light group.
 */
public class ShortcutRunnable extends BridgeConnectionTask<ShortcutResult> {

  /**
   * Replaced in dispatchAction by a copy rebuilt from JSON; later steps change its subaction and
   * transition on that copy.
   */
  private ShortcutAction shortcut;
  private LightGroup group;
  private String tag;

  public ShortcutRunnable(ShortcutAction shortcut, Context context, String tag) {
    super(context, tag);
    this.shortcut = shortcut;
    this.tag = tag;
  }

  @Override
  public ShortcutResult onConnected() {
    return runShortcut();
  }

  @Nullable
  public ShortcutResult runShortcut() {
    try {
      // The group is looked up fresh from the bridge store on each run, so a group deleted since
      // the shortcut was saved is caught below.
      BridgeDataManager store = BridgeConnectionManager.getInstance().getResourceStore();
      group = store.getGroup(shortcut.getGroupId());
      // validate group still exists
      if (group == null) {
        showMessage(R.string.group_not_present);
        // Returns null instead of a result when the group is gone, so callers must handle a null
        // result.
        return null;
      }
      return dispatchAction(group);
    } finally {
      // Sent in finally, so the broadcast goes out whether the group was missing, the action
      // completed, or a handler threw.
      EventLogger.sendBroadcast("app_shortcut_executed", "shortcut_runnable");
    }
  }

  public ShortcutResult dispatchAction(LightGroup group) {
    // Rebuilding from JSON gives a fresh object, so the setSubaction and setTransition calls in
    // the fallback paths change this copy rather than the instance passed to the constructor.
    shortcut = new ShortcutAction(shortcut.toJson());
    ShortcutTracker.trackShortcutUsed(tag, shortcut.getActionKey());
    // Animated-scene actions skip this stop so that runAnimScene can still see whether the group
    // is animating and toggle it.
    if (!shortcut.isAnimatedSceneAction()) {
      AnimatedSceneManager.getExistingInstance().stopGroup(group.getId());
    }
    ShortcutResult result;
    // Actions without a case here, including unknown codes, go to runPlainAction.
    switch (shortcut.getAction()) {
      case ShortcutAction.ACTION_OFF:
        result = runTimedFade(group);
        break;
      case ShortcutAction.ACTION_BRIGHTNESS:
        result = adjustBrightness(group);
        break;
      case 2:
        result = runScene(group);
        break;
      case ShortcutAction.ACTION_ANIM_SCENE:
        result = runAnimScene(group);
        break;
      case 6:
        result = setLightPower(group, true);
        break;
      case ShortcutAction.ACTION_SWITCH:
        result = runScheduleShortcut(group);
        break;
      default:
        result = runPlainAction(group);
        break;
    }
    // Schedule subactions do not record the group's unique id; every other action does, after its
    // handler has run.
    if (!shortcut.isScheduleSubaction()) {
      shortcut.rememberUniqueId(group);
    }
    return result;
  }

  private ShortcutResult adjustBrightness(LightGroup group) {
    ShortcutResult result = new ShortcutResult().setMessage(shortcut.getName());
    int brightness;
    // Both the average brightness and the on state are read before any change, so the reported
    // status icon reflects the group as it was before this press.
    int averageBrightness = group.getAverageBrightness(true);
    boolean isOn = group.isAnyLightOn();
    // subaction 12 raises the brightness, any other lowers it
    if (shortcut.getSubaction() == ShortcutAction.SUBACTION_BRI_UP) {
      if (isOn) {
        // Example: raising an average of 240 gives 270, which is clamped to 254 with a toast and a
        // vibration; lowering an average of 20 gives -10, which is clamped to 1.
        brightness = averageBrightness + 30;
        if (brightness > 254) {
          brightness = 254;
          showMessage(R.string.max_brightness);
          AndroidVersions.vibrate(context);
        }
      } else {
        // With the group off, raising keeps the current average and lowering uses 10, so the press
        // turns the lights on at that level.
        brightness = averageBrightness;
      }
    } else {
      if (isOn) {
        brightness = averageBrightness - 30;
        if (brightness < 1) {
          brightness = 1;
          showMessage(R.string.lowest_brightness);
          AndroidVersions.vibrate(context);
        }
      } else {
        brightness = 10;
      }
    }
    if (!isOn) {
      group.stageOnCurrent().commit();
    }
    group.withBrightness(brightness);
    result.setSuccess(true);
    result.setStatus(isOn ? group.getOnIconRes() : group.getOffIconRes());
    return result;
  }

  private ShortcutResult runScheduleShortcut(LightGroup group) {
    // A deleted schedule and a switch shortcut without the schedule subaction both end in
    // runFallbackAction.
    if (shortcut.isScheduleSubaction()) {
      Schedule2 schedule = AlarmDataManager.getInstance().getScheduleById(shortcut.getActionId());
      if (schedule == null) {
        showMessage(R.string.schedule_deleted);
        ScheduleEvents.devStat("schedule_null_in_shortcut");
      } else {
        return toggleSchedule(group, schedule);
      }
    }
    return runFallbackAction(group);
  }

  @NonNull
  private ShortcutResult toggleSchedule(LightGroup group, Schedule2 schedule) {
    ShortcutResult result = new ShortcutResult();
    // The schedule is flipped, and success mirrors the new enabled state: false means it was just
    // turned off, not that the toggle failed.
    boolean togglingOn = !schedule.isEnabled();
    schedule.setEnabled(togglingOn);
    result.setSuccess(togglingOn);
    result.setMessage(shortcut.getName());
    result.setStatus(togglingOn ? group.getOnIconRes() : group.getOffIconRes());
    showMessage(togglingOn ? R.string.schedule_turned_on : R.string.schedule_turned_off);
    return result;
  }

  private void showMessage(final int resId) {
    // Toasts must be shown on a thread with a Looper, so the message is posted to the main
    // handler, which lets any handler call this from the connection task's thread.
    AppContext.mainHandler.post(()
        -> Toaster.showToast(AppContext.appContext, resId));
  }

  private ShortcutResult runTimedFade(LightGroup group) {
    ShortcutResult result = new ShortcutResult().setMessage(shortcut.getName());
    // Scene and color subactions first bring the group up (the scene with no transition, the color
    // without a fade), pause 500 ms, then fade off over the shortcut's transition; other
    // subactions only fade off.
    switch (shortcut.getSubaction()) {
      case ShortcutAction.SUBACTION_SCENE:
        runSceneOrFallback(group, false);
        pause();
        fadeOut(group, result);
        break;
      case ShortcutAction.SUBACTION_COLOR:
        setLightPower(group, false);
        pause();
        fadeOut(group, result);
        break;
      default:
        fadeOut(group, result);
    }
    return result;
  }

  private ShortcutResult runPlainAction(LightGroup group) {
    ShortcutResult result;
    // The scene subaction fades the scene in, the color subaction applies the stored light setting
    // with a fade, and anything else goes through applyBrightness.
    switch (shortcut.getSubaction()) {
      case ShortcutAction.SUBACTION_SCENE:
        result = runSceneOrFallback(group, true);
        break;
      case ShortcutAction.SUBACTION_COLOR:
        result = setLightPower(group, true);
        break;
      default:
        result = new ShortcutResult();
        applyBrightness(group, result);
    }
    return result;
  }

  private ShortcutResult setLightPower(LightGroup group, boolean shouldFade) {
    ShortcutResult result = new ShortcutResult().setMessage(shortcut.getName());
    // The action data holds the JSON of the light setting to apply.
    LightSetting setting = LightSetting.fromJson(shortcut.getActionData());
    int transitionTime = 0;

    // With a positive transition, the lights are first set on at brightness 1 and the full setting
    // is then applied over the transition, giving a fade-in from near-dark; a zero transition
    // applies the setting at once.
    if (shouldFade) {
      transitionTime = TimeUnits.minutesToDeciseconds(shortcut.getTransition());
      if (transitionTime > 0) {
        ShortcutTracker.trackShortcutUsed(tag, "fade_in_" + shortcut.getActionKey());
        setting.setOn(true);
        applyFadeStep(group, setting, 1);
      }
    }

    setting.setTransitionTime(transitionTime);
    group.applyState(setting);
    // Clears the group's applied-scene record, as fadeOut does, since the state now comes from a
    // light setting.
    Scene2.clearApplied(group);
    result.setSuccess(true).setStatus(group.getOnIconRes());
    return result;
  }

  /**
   * Applies a copy of the setting at the given brightness with a short transition, then pauses.
   */
  private void applyFadeStep(LightGroup group, LightSetting setting, int brightness) {
    LightSetting fadeInSetting = setting.copy();
    fadeInSetting.setBrightness(brightness);
    fadeInSetting.setTransitionTime(2);
    group.applyState(fadeInSetting);
    pause();
  }

  private ShortcutResult runAnimScene(LightGroup group) {
    ShortcutResult result = new ShortcutResult().setMessage(shortcut.getName());
    BridgeConnectionManager connectionManager = BridgeConnectionManager.getInstance();
    // Animated scenes need an authenticated bridge connection; otherwise the user is told and the
    // result reports failure.
    if (connectionManager.isAuthenticated()) {
      AnimatedSceneManager manager = AnimatedSceneManager.getExistingInstance();
      // Running the shortcut on a group that is already animating stops the animation instead, so
      // the shortcut acts as a toggle.
      if (AnimatedSceneManager.isGroupAnimating(group.getId())) {
        manager.stopGroup(group.getId());
        result.setSuccess(false)
            .setStatus(group.getRoomType().getOffIconRes());
      } else {
        AnimatedScene scene = AnimatedScene.fromJson(shortcut.getActionData());
        if (scene == null) {
          SystemTracker.trackDevStat("anim_scene_null_shortcut_runnable");
          result.setSuccess(false)
              .setStatus(group.getRoomType().getOffIconRes());
        } else {
          // The parsed scene is bound to the group this shortcut runs on before it starts.
          scene.setGroupId(group.getId());
          manager.startScene(scene);
          result.setSuccess(true)
              .setStatus(group.getOnIconRes());
        }
      }
    } else {
      showMessage(R.string.can_not_perform_in_out_of_home);
      result.setSuccess(false);
    }
    return result;
  }

  private ShortcutResult runScene(LightGroup group) {
    ShortcutResult result = new ShortcutResult();
    SceneManager manager = SceneManager.getInstance();
    Scene2 scene = manager.getScene(shortcut.getActionId());
    if (scene == null) {
      ShortcutTracker.trackDevStat("scene_null");
    } else if (scene.getId() == shortcut.getActionId()) {
      applyScene(group, scene, TimeUnits.minutesToDeciseconds(shortcut.getTransition()));
    } else {
      ShortcutTracker.trackDevStat("scene_id_mismatch");
    }
    // Success and the icon come from isAvailableFor(group), whichever branch above ran.
    result.setSuccess(shortcut.isAvailableFor(group));
    result.setStatus(result.isSuccess() ? group.getOnIconRes() : group.getOffIconRes());
    return result;
  }

  /**
   * If the scene can not be applied, a fallback action is run
   */
  private ShortcutResult runSceneOrFallback(LightGroup group, boolean updateOnly) {
    // Preset to success with the on icon for the scene path; both fallback branches replace it.
    ShortcutResult result = new ShortcutResult().setMessage(shortcut.getName())
        .setSuccess(true)
        .setStatus(group.getOnIconRes());
    SceneManager manager = SceneManager.getInstance();
    Scene2 scene = manager.getScene(shortcut.getActionId());
    if (scene == null) {
      ShortcutTracker.trackDevStat("scene_null");
      // The subaction is changed to SUBACTION_LAST_STATE before the fallback, which decides the
      // branch runPlainAction takes there.
      shortcut.setSubaction(ShortcutAction.SUBACTION_LAST_STATE);
      result = runFallbackAction(group);
    } else if (scene.getId() == shortcut.getActionId()) {
      // updateOnly true fades the scene in over the shortcut's transition; false, used by
      // runTimedFade before its fade-out, applies it with no transition.
      if (updateOnly) {
        applySceneWithFade(group, scene);
      } else {
        applyScene(group, scene, 0);
      }
    } else {
      ShortcutTracker.trackDevStat("scene_id_mismatch");
      showMessage(R.string.scene_not_present);
      shortcut.setSubaction(ShortcutAction.SUBACTION_LAST_STATE);
      result = runFallbackAction(group);
    }
    return result;
  }

  private void applySceneWithFade(LightGroup group, Scene2 scene) {
    int deciseconds = TimeUnits.minutesToDeciseconds(shortcut.getTransition());
    if (deciseconds > 0) {
      // Dims the group to brightness 1 first and waits, so the scene then rises from near-dark
      // over the transition.
      group.withBrightnessTransition(1, 1, false);
      pause();
    }
    applyScene(group, scene, deciseconds);
  }

  private void applyScene(LightGroup group, Scene2 scene, int deciseconds) {
    scene.applyToScene(context, group, BridgeRequest.NO_OP_CALLBACK, deciseconds);
  }

  private ShortcutResult runFallbackAction(LightGroup group) {
    // Zeroing the transition makes every fallback path act at once, so fadeOut turns the group
    // straight off and applyBrightness turns it on with no fade.
    shortcut.setTransition(0);
    ShortcutResult result;
    // When the shortcut is available for the group, the fallback turns the group off; otherwise
    // runPlainAction applies the subaction.
    if (shortcut.isAvailableFor(group)) {
      result = new ShortcutResult().setMessage(shortcut.getName());
      fadeOut(group, result);
    } else {
      result = runPlainAction(group);
    }
    return result;
  }

  private void applyBrightness(LightGroup group, ShortcutResult result) {
    result.setMessage(shortcut.getName());
    if (group.isAnyLightOn()) {
      // Example: an on group at brightness 100 goes to 150, and one at 150 or above goes to 254,
      // so a second press from 150 reaches full brightness.
      int brightness = group.getBrightness() >= 150 ? 254 : 150;
      group.stageOnBrightness(brightness).commit();
    } else {
      // An off group is turned on over the shortcut's transition.
      group.stageOnTimed(TimeUnits.minutesToDeciseconds(shortcut.getTransition())).commit();
    }
    result.setSuccess(true).setStatus(group.getOnIconRes());
  }

  private void fadeOut(LightGroup group, ShortcutResult result) {
    int deciseconds = TimeUnits.minutesToDeciseconds(shortcut.getTransition());
    if (deciseconds > 0) {
      ShortcutTracker.trackShortcutUsed(tag, "fade_out_" + shortcut.getActionKey());
    }
    group.stageOffTimed(deciseconds).commit();
    Scene2.clearApplied(group);
    result.setMessage(shortcut.getName());
    // Success false here marks the group as now off, matching the off icon, rather than a failed
    // command.
    result.setSuccess(false).setStatus(group.getRoomType().getOffIconRes());
  }

  private void pause() {
    try {
      // Blocks the calling thread for half a second between consecutive bridge commands; an
      // interrupt ends the wait early and is only printed.
      Thread.sleep(500);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

}
