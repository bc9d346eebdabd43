/*
 * Fills a horizontal container with one tinted icon per light of a group, optionally preceded by
 * the group itself. It tracks a single selected icon, which is scaled up. Each icon carries its
 * LightCommand as its tag, which the click handlers and refreshTints read back. A tap selects and
 * reports onLightSelected with userSelected true. A long press selects but reports onLightClicked
 * instead. showLights auto-selects the first icon with userSelected false, so a non-empty strip
 * always triggers one selection callback.
 */
package com.torvalix.norrimex.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvalix.common.util.Toaster;
import com.torvalix.hue.scene.Light;
import com.torvalix.hue.scene.LightCommand;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;

public class LightsStrip implements View.OnClickListener, View.OnLongClickListener {
    private static final int[] WHITE_RGB = {255, 255, 255};
    public static final int[] GREY_RGB = {168, 168, 168};
    private LinearLayout lightsContainer;
    private LightSelectionListener<LightCommand> listener;
    private ImageView selectedView;
    private View root;

    public LightsStrip(View root, LightSelectionListener<LightCommand> listener) {
        this.root = root;
        this.listener = listener;
        lightsContainer = (LinearLayout) root.findViewById(R.id.lights_ll);
    }

    public void showLights(LightGroup grp, boolean showGroupFirst) {
        lightsContainer.removeAllViews();
        // Cleared so that highlight does not try to scale down a view that has just been removed.
        selectedView = null;
        View view;
        int i = 0;
        if (showGroupFirst) {// group is in the first position
            view = createLightView(grp);
            lightsContainer.addView(view);
            selectView(view, false);
            view.startAnimation(createSlideAnimation(300));
            i++;
        }
        for (Light light : grp.getLights()) {
            view = createLightView(light);
            lightsContainer.addView(view);
            // i is 0 here only when the group was not shown first, so the first light is
            // auto-selected.
            if (i == 0)
                selectView(view, false);
            i++;
            // The durations stagger the slide-in: without the group the lights take 300, 400, 500
            // ms; with it the group takes 300 and the lights start at 400.
            view.startAnimation(createSlideAnimation(i * 100 + 200));
        }
    }

    private TranslateAnimation createSlideAnimation(long duration) {
        // Each icon starts 100 pixels below its place and slides up to it.
        TranslateAnimation ta = new TranslateAnimation(0f, 0f, 100, 0);
        ta.setDuration(duration);
        return ta;
    }

    private View createLightView(LightCommand light) {
        LayoutInflater inflater = LayoutInflater.from(root.getContext());
        ImageView view = (ImageView) inflater.inflate(R.layout.create_scene_light_tuple, lightsContainer, false);
        view.setTag(light);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        applyLightTint(light, view, tintFor(light));
        return view;
    }

    private int[] tintFor(LightCommand lightCommand) {
        // Groups and any other non-Light commands are tinted white.
        return lightCommand instanceof Light ? lightCommand.getColorRgb() : WHITE_RGB;
    }

    /**
     * Tints the selected icon with the given light's data, so the caller should pass the light
     * that icon represents.
     */
    public void refreshLight(LightCommand light) {
        if (selectedView != null)
            applyLightTint(light, selectedView, tintFor(light));
    }

    public void refreshTints() {
        int childCount = lightsContainer.getChildCount();
        for (int i=0; i<childCount; i++) {
            ImageView child = (ImageView) lightsContainer.getChildAt(i);
            LightCommand light = (LightCommand) child.getTag();
            applyLightTint(light, child, tintFor(light));
        }
    }

    public void applyLightTint(LightCommand light, ImageView view, int[] rgbArray) {
        view.setImageResource(light.getOffIconRes());
        rgbArray = light.isSwitchedOn() ? rgbArray : GREY_RGB;
        // mutate() gives this view its own drawable state, so tinting one icon does not change
        // others built from the same resource.
        Toaster.tintDrawable(view.getBackground().mutate(), rgbArray[0], rgbArray[1], rgbArray[2]);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.light_tuple:
                selectView(view, true);
                break;
        }
    }

    private void selectView(View view, boolean userSelected) {
        highlight((ImageView) view);
        listener.onLightSelected((LightCommand) view.getTag(), userSelected);
    }

    private void highlight(ImageView view) {
        // The previous selection shrinks back to 1 before the new one grows to 1.35.
        if (selectedView != null)
            scaleSelected(1f);
        selectedView = view;
        scaleSelected(1.35f);
    }

    private void scaleSelected(float scale) {
        selectedView
                .animate()
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(200L).start();
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.light_tuple:
                highlight((ImageView) view);
                // A long press changes the highlight without calling onLightSelected.
                listener.onLightClicked((LightCommand) selectedView.getTag());
                return true;
        }
        return false;
    }

    public void setLiftElevation(float liftElevation) {
        View view = root.findViewById(R.id.horizontal_scrollview_lights);
        view.setElevation(liftElevation);
    }

    public interface LightSelectionListener<T extends LightCommand> {
        void onLightClicked(T light);
        void onLightSelected(T light, boolean userSelected);
    }
}
