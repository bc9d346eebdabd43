/*
 * Builds a popup of scene options for a GroupSceneController. It holds a brightness slider that
 * applies to the selected scene, a fade-time slider hidden behind an advanced button, and buttons
 * that open the scene creator or a PallettePicker for a group. Each show call inflates fresh
 * content, wires its controls and keeps the popup until onDismiss drops the popup and brightness
 * views. The fade value lives in this object rather than in the views, so it carries over between
 * shows and is passed to the controller on every change.
 */
package com.torvalix.norrimex.control.pro.overflow;

import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvalix.common.util.StringFormatter;
import com.torvalix.common.util.Toaster;
import com.torvalix.hue.scene.Light;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SceneEvents;
import com.torvalix.norrimex.control.group.scene.GroupSceneController;
import com.torvalix.norrimex.control.group.scene.Scene2;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.pro.scene.pallette.PallettePicker;

import java.util.List;

public class OverflowMenu implements PopupMenu.OnMenuItemClickListener, View.OnClickListener,
        PopupWindow.OnDismissListener, SeekBar.OnSeekBarChangeListener {

  private BaseHueActivity activity;
  private SeekBar levelSeekBar;
  private View smallBrightnessView, bigBrightnessView;
  private PopupWindow popup;
  private TextView fadeTimeText;
  private SeekBar fadeSeekBar;

  /**
   * Raw fade seek bar progress, kept across shows. A value of 0 means an instant change and keeps
   * the fade slider hidden on the next show.
   */
  private int fadeSeconds = 0;
  /**
   * Set from outside through setSelectedGroup; the palette button needs it.
   */
  private LightGroup selectedGroup;
  private GroupSceneController sceneController;
  private List<Light> lights;
  private String analyticsKey;

  public OverflowMenu(final BaseHueActivity activity, GroupSceneController sceneController, String analyticsKey) {
    this.activity = activity;
    this.sceneController = sceneController;
    this.analyticsKey = analyticsKey;
  }

  public void show(View anchorView, List<Light> lights) {
    this.lights = lights;
    // A new view tree is inflated on each call, so every view field is rebound each time.
    View content = LayoutInflater.from(activity).inflate(R.layout.overflow_scene_pro, null, false);
    Scene2 scene2 = sceneController.getSelectedScene();

    bindButtons(content);
    setupBrightnessSlider(content, scene2);
    setupBrightnessViews(content);
    setupFadeControls(content);

    // The dismiss listener clears the references set up above once the popup closes.
    popup = Toaster.showPopupWindow(activity, anchorView, content, false);
    popup.setOnDismissListener(this);
  }

  private void setupBrightnessViews(View content) {
    smallBrightnessView = content.findViewById(R.id.bri_small);
    bigBrightnessView = content.findViewById(R.id.bri_big);
    // Both brightness icons stay faint until the user starts dragging.
    setBrightnessAlpha(0.1f);
  }

  private void setBrightnessAlpha(float v) {
    bigBrightnessView.setAlpha(v);
    smallBrightnessView.setAlpha(v);
  }

  private void setupBrightnessSlider(View content, Scene2 scene2) {
    levelSeekBar = (SeekBar) content.findViewById(R.id.seek_bar);
    // Without a selected scene the slider is disabled and sits at 0, and scene2 is not read.
    levelSeekBar.setEnabled(sceneController.hasSelectedScene());
    levelSeekBar.setProgress(sceneController.hasSelectedScene() ? scene2.getBrightness() : 0);
    // Progress changes made by code reach onProgressChanged with isUser false and are not applied.
    levelSeekBar.setOnSeekBarChangeListener(this);
  }

  private void setupFadeControls(View content) {
    fadeTimeText = (TextView) content.findViewById(R.id.fade_time);
    fadeSeekBar = (SeekBar) content.findViewById(R.id.fade_seek_bar);

    // Restores the remembered value, and setFadeSeconds repeats it to the controller and the label
    // before the listener is attached.
    fadeSeekBar.setProgress(fadeSeconds);
    setFadeSeconds(fadeSeconds);

    View advanced = content.findViewById(R.id.advanced);
    advanced.setOnClickListener(this);

    fadeSeekBar.setOnSeekBarChangeListener(createFadeListener());

    // With no fade set, only the advanced button shows. A nonzero remembered fade opens the slider
    // directly.
    if (fadeSeconds == 0) {
      fadeTimeText.setVisibility(View.GONE);
      fadeSeekBar.setVisibility(View.GONE);
    } else {
      advanced.setVisibility(View.GONE);
    }
  }

  private void setFadeSeconds(int fadeSeconds) {
    this.fadeSeconds = fadeSeconds;
    sceneController.setFadeTime(this.fadeSeconds);
    // Progress 0 reads as instant. Otherwise the label shows one more second than the progress,
    // for example progress 3 shows 4 seconds, while the controller receives the raw 3.
    if (fadeSeconds == 0) {
      fadeTimeText.setText(activity.getString(R.string.fade_time) + " : " + activity.getString(R.string.instant));
    } else {
      int sec = fadeSeconds + 1;
      String quantityString =
          StringFormatter.getQuantityString2(R.plurals.x_seconds, sec, sec);
      fadeTimeText.setText(activity.getString(R.string.fade_time) + " : " + quantityString);
    }
  }

  private SeekBar.OnSeekBarChangeListener createFadeListener() {
    return new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        setFadeSeconds(progress);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    };
  }

  private void bindButtons(View content) {
    View addItem = content.findViewById(R.id.create_new_scene);
    addItem.setOnClickListener(this);
    content.findViewById(R.id.scene_pallette).setOnClickListener(this);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // Returns false, so no menu item is reported as handled.
    return false;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.advanced:
        showAdvancedFade(v);
        break;
      case R.id.create_new_scene:
        SceneEvents.customScene("create_from_menu");
        NavigationManager.openSceneCreator(activity);
        // Closes the popup once the scene creator opens.
        dismissPopup();
        break;
      case R.id.scene_pallette:
        openScenePallette();
        break;
    }
  }

  private void showAdvancedFade(View advanced) {
    // Reveals the fade controls in place of the button; the value itself is unchanged.
    advanced.setVisibility(View.GONE);
    fadeTimeText.setVisibility(View.VISIBLE);
    fadeSeekBar.setVisibility(View.VISIBLE);
  }

  private void openScenePallette() {
    // Without a group from setSelectedGroup, the user gets a toast instead of the picker.
    if (selectedGroup == null) {
      Toaster.showToast(activity, R.string.please_select_group);
    } else {
      new PallettePicker(activity, 2, selectedGroup, "scene_menu")
          .showExpanded();
    }
  }

  private void dismissPopup() {
    // popup is null after onDismiss, so both checks guard against dismissing twice.
    if (popup != null && popup.isShowing()) popup.dismiss();

  }

  @Override
  public void onDismiss() {
    // Clears the popup and brightness references; the fade value is kept for the next show.
    popup = null;
    bigBrightnessView = null;
    smallBrightnessView = null;
    levelSeekBar = null;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
    // Only user drags change the brightness, so the initial setProgress in setupBrightnessSlider
    // applies nothing.
    if(isUser) sceneController.applyBrightness(progress);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // The brightness icons go to full while the thumb is held and fade back on release.
    setBrightnessAlpha(1f);
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    setBrightnessAlpha(0.1f);
    // Logs one event per drag with the final level, not each intermediate value.
    SceneEvents.brightnessChanged(analyticsKey, seekBar.getProgress());
  }

  public void setSelectedGroup(LightGroup selectedGroup) {
    this.selectedGroup = selectedGroup;
  }
}
