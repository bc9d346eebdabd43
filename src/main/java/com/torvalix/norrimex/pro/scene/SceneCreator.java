/*
 * Drives a scene-editing view. The user picks a light group, selects lights from a strip, changes
 * their on/off state, colour or palette, and saves the group's current light states as a custom
 * Scene2. Clicks and callbacks from the device picker, colour picker, light strip and palette all
 * read and write the shared fields group, selectedLight and scene. openPalette, saveScene and
 * showColorPicker fall back to pickGroup when the group or light they need is missing. A caller
 * embeds getView() and then calls bindScene or refresh.
 */
package com.torvalix.norrimex.pro.scene;

import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.common.util.Toaster;
import com.torvalix.hue.scene.Light;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.hue.scene.LightSetting;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.factory.ResultCallback;
import com.torvalix.norrimex.factory.SceneManager;
import com.torvalix.norrimex.control.group.scene.Scene2;
import com.torvalix.norrimex.control.light_and_group.device_picker.DevicePicker;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.pro.scene.pallette.PallettePicker;
import com.torvalix.norrimex.views.BrightnessController;
import com.torvalix.norrimex.views.ColorPicker;
import com.torvalix.norrimex.views.LightSelectListener;
import com.torvalix.norrimex.views.LightsStrip;
import com.torvalix.norrimex.views.Resettable;

import java.util.ArrayList;
import java.util.List;

public class SceneCreator implements View.OnClickListener, DevicePicker.DeviceSelectionListener<LightGroup>, BrightnessController.Callback, LightSelectListener, LightsStrip.LightSelectionListener<Light> {

    private BaseHueActivity activity;

    private View rootView;
    private TextView lightStateText;
    private ImageView colorCircle;
    private SwitchCompat onOffSwitch;
    private LightsStrip lightsStrip;
    private BrightnessController brightnessController;

    private View customisationLayout;

    private EditText sceneNameField;

    /**
     * Null until a group with at least one light is loaded; onGroupLoaded resets it to null for an
     * empty group.
     */
    private LightGroup group;
    /**
     * Set only by bindScene; when present, its id is reused on save.
     */
    private Scene2 scene;
    /**
     * Null until the strip reports a selection or a click; updateColorCircle and onColorSelected
     * dereference it.
     */
    private Light selectedLight;

    /**
     * Passed on to SceneManager.saveScene to report the save result.
     */
    private ResultCallback saveListener;

    public SceneCreator(BaseHueActivity activity, ResultCallback listener){
        this.activity = activity;
        this.saveListener = listener;

        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.scene_creator_layout, null);

        brightnessController = new BrightnessController(rootView, this);

        rootView.findViewById(R.id.group_name).setOnClickListener(this);
        rootView.findViewById(R.id.button).setOnClickListener(this);
        rootView.findViewById(R.id.scene_name).setOnClickListener(this);
        rootView.findViewById(R.id.color_pallette).setOnClickListener(this);

        sceneNameField = (EditText)rootView.findViewById(R.id.scene_name_et);
        onOffSwitch = (SwitchCompat)rootView.findViewById(R.id.onOff);
        lightStateText = (TextView)rootView.findViewById(R.id.light_state_tv);
        colorCircle = (ImageView)rootView.findViewById(R.id.selected_light_color_circle);
        colorCircle.setOnClickListener(this);

        onOffSwitch.setOnClickListener(this);

        lightsStrip = new LightsStrip(rootView, (LightsStrip.LightSelectionListener) this);

        customisationLayout = rootView.findViewById(R.id.scene_creator_customisation_ll);
        // The customisation area stays hidden until showGroup has a group with lights to display.
        customisationLayout.setVisibility(View.GONE);
    }

    public View getView() {
        return rootView;
    }

    /**
     * With no group this opens the picker; otherwise the group goes back through onGroupLoaded,
     * which checks its light count again.
     */
    public void refresh() {
        if (group == null){
            pickGroup();
        } else {
            onGroupLoaded(group);
        }
    }

    /**
     * scene must be non-null because its name is read at once. The cursor is placed after the last
     * character of the name.
     */
    public void bindScene(LightGroup group, Scene2 scene) {
        this.group = group;
        this.scene = scene;

        sceneNameField.setText(scene.getName());
        sceneNameField.setSelection(scene.getName().length());

        refresh();
    }

    private void pickGroup() {
        NavigationManager.createDevicePicker(BridgeConnectionManager.getInstance().getResourceStore(), activity, this);
    }
    
    @Override
    public void onBrightnessChanged(int brightness) {

    }

    @Override
    public void onBrightnessSettled(int brightness) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.group_name:
                pickGroup();
                break;
            case R.id.button:
                saveScene();
                break;
            case R.id.scene_name: Toaster.showKeyboard(sceneNameField, activity); break;
            case R.id.selected_light_color_circle: showColorPicker(selectedLight); break;
            case R.id.onOff: toggleOnOff(); break;
            case R.id.color_pallette: openPalette(); break;
        }
    }

    /**
     * Without a group the picker opens instead. The dismiss listener redraws the strip so changes
     * made in the palette show up.
     */
    private void openPalette() {
        if (group == null){
            pickGroup();
        } else {
            new PallettePicker(activity, 2, group, "scene_creator").setDismissListener(createPaletteListener()).show();
        }
    }

    /**
     * The colour circle is updated only when a light is selected, because updateColorCircle reads
     * selectedLight.
     */
    private Resettable createPaletteListener() {
        return new Resettable(){

            @Override
            public void onReset() {
                lightsStrip.showLights(group, false);
                if (selectedLight != null){
                    updateColorCircle();
                }
            }
        };
    }

    /**
     * Checks run in this order: non-empty name, then the payment check, then a group. For example,
     * "  Evening " is saved as "Evening", and a name of only spaces is rejected with a toast and
     * the keyboard.
     */
    private void saveScene() {
        String name = sceneNameField.getText().toString().trim();

        if (name.isEmpty()){
            Toaster.showKeyboard(sceneNameField, activity);
            Toaster.showToast(activity, R.string.please_enter_scene_name);
            return;
        }

        if (isProUser()) {
            if (group == null){
                pickGroup();
                return;
            }
            // With no bound scene the id is -1; otherwise the bound scene's id goes into the new
            // Scene2.
            int id = scene == null? -1 : scene.getId();
            Scene2 newScene = new Scene2(id, name, collectLights(), 0);
            newScene.setGroupId(group.getId());
            newScene.setCustom(true);

            SceneManager.getInstance().saveScene(newScene, saveListener);

        } else {
            // When the payment check is false, an explanation dialog is shown and nothing is
            // saved.
            CustomSceneExplainDialog dialog = new CustomSceneExplainDialog(activity);
            dialog.show();
        }
    }

    private boolean isProUser() {
        return PaymentManager.startSetup().createSkuDetailsListener();
    }

    /**
     * Takes a snapshot of every light in the group as it currently is. This is how colour and
     * on/off edits made here end up in the saved scene.
     */
    private List<LightSetting> collectLights() {
        List<LightSetting> lights = new ArrayList<>(group.getLightCount());
        for (Light light : group.getLights()){
            lights.add(light.getSnapshot());
        }

        return lights;
    }

    private void toggleOnOff() {
        // Without a selected light this does nothing. isSwitchedOn() picks the direction: true
        // switches the light off, false switches it on. The strip and brightness views are then
        // rebound.
        if (selectedLight != null){
            if (selectedLight.isSwitchedOn()){
                selectedLight.switchOff().commit();
            } else {
                selectedLight.switchOn().commit();
            }
            lightsStrip.refreshLight(selectedLight);
            brightnessController.bindLight(selectedLight);
        }
    }

    /**
     * Only the first picked group is used; an empty list would throw IndexOutOfBoundsException.
     */
    @Override
    public void onDevicesSelected(List<LightGroup> devices) {
        onGroupLoaded(devices.get(0));
    }

    /**
     * A group with zero lights is rejected: the field is cleared, the picker reopens and a toast
     * explains why.
     */
    public void onGroupLoaded(LightGroup group) {
        this.group = group;

        if (this.group.getLightCount() > 0){
            showGroup(this.group);
        } else {
            this.group = null;
            pickGroup();
            Toaster.showToast(activity, R.string.no_light_in_group);
        }
    }

    /**
     * Shows the group's name and on-icon in the header, reveals the customisation area and fills
     * the strip.
     */
    private void showGroup(LightGroup group) {
        ((TextView)rootView.findViewById(R.id.group_name)).setText(group.getName());
        ((TextView)rootView.findViewById(R.id.group_name)).setCompoundDrawablesWithIntrinsicBounds(group.getOnIconRes(), 0, 0, 0);
        customisationLayout.setVisibility(View.VISIBLE);
        lightsStrip.showLights(group, false);
    }

    private void showColorPicker(Light light) {
        if (light == null){
            pickGroup();
        } else {
            // The picker is set to show a done button with updates disabled, and it reports back
            // to onColorSelected.
            new ColorPicker(activity).setShowDone(true).setUpdateEnabled(false).setCallback(this).showWith(light, null);
        }
    }

    /**
     * The lightSetting argument is not used; the views are refreshed from selectedLight, which
     * onLightClicked sets before the picker opens.
     */
    @Override
    public void onColorSelected(LightSetting lightSetting) {
        lightsStrip.refreshLight(selectedLight);
        brightnessController.bindLight(selectedLight);
        onOffSwitch.setChecked(selectedLight.isSwitchedOn());

        updateColorCircle();
    }

    /**
     * Syncs the switch, brightness control, name label and colour circle to the newly selected
     * light.
     */
    @Override
    public void onLightSelected(Light light, boolean isFreshSelection) {
        selectedLight = light;
        // The light blinks only for a fresh selection.
        if (isFreshSelection){
            selectedLight.blink();
        }

        onOffSwitch.setChecked(selectedLight.isSwitchedOn());
        brightnessController.bindLight(selectedLight);

        lightStateText.setText(selectedLight.getName());

        updateColorCircle();
    }

    /**
     * The circle shows the light's off icon with its background tinted grey when the light is off,
     * or in the light's RGB when it is on. mutate() keeps the tint from reaching other users of
     * the same drawable.
     */
    private void updateColorCircle() {
        colorCircle.setImageResource(selectedLight.getOffIconRes());

        int [] rgb = LightsStrip.GREY_RGB;

        if (selectedLight.isSwitchedOn()){
            rgb = selectedLight.getColorRgb();
        }

        Toaster.tintDrawable(colorCircle.getBackground().mutate(), rgb[0], rgb[1], rgb[2]);
    }

    /**
     * Unlike onLightSelected, a click always blinks the light and then opens the colour picker for
     * it.
     */
    @Override
    public void onLightClicked(Light light) {
        selectedLight = light;
        selectedLight.blink();
        showColorPicker(light);
    }
}
