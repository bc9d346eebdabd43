/*
 * Binds eight toggle-style mood TextViews found in a parent view and reports their clicks to a
 * MoodListener. Each click flips the tapped view's activated state and then passes that view's
 * LightingPreset to the listener, whether the view was switched on or off. The activated flags are
 * the only selection state. getSelectedMoods reads them back in a fixed order, so several moods
 * can be selected at once. The constructor binds every view, so the parent view must already
 * contain all eight ids.
 */
package com.torvalix.norrimex.control.color_and_mood;

import android.view.View;
import android.widget.TextView;

import com.torvalix.hue.scene2.LightingPreset;
import com.torvalix.norrimex.R;

import java.util.ArrayList;
import java.util.List;

public class MoodButtons implements View.OnClickListener {

    /**
     * Receives every mood click. The constructor stores it without a null check, and
     * notifyListener calls it directly.
     */
    private MoodListener listener;

    private TextView relaxButton;
    private TextView concentrateButton;
    private TextView readingButton;
    private TextView energizeButton;
    private TextView lazyButton;
    private TextView watchingButton;
    private TextView thinkingButton;
    private TextView sleepyButton;

    public MoodButtons(MoodListener listener, View parentView) {
        this.listener = listener;
        bindViews(parentView);
    }

    /**
     * Each lookup is cast to TextView and registered with this one listener, so onClick tells the
     * buttons apart by view id. A missing id gives null here, and the setOnClickListener call that
     * follows throws.
     */
    private void bindViews(View rootView) {
        relaxButton = (TextView) rootView.findViewById(R.id.relax);
        relaxButton.setOnClickListener(this);
        concentrateButton = (TextView) rootView.findViewById(R.id.concentrate);
        concentrateButton.setOnClickListener(this);
        readingButton = (TextView) rootView.findViewById(R.id.reading);
        readingButton.setOnClickListener(this);
        energizeButton = (TextView) rootView.findViewById(R.id.energize);
        energizeButton.setOnClickListener(this);
        lazyButton = (TextView) rootView.findViewById(R.id.lazy);
        lazyButton.setOnClickListener(this);
        watchingButton = (TextView) rootView.findViewById(R.id.watching);
        watchingButton.setOnClickListener(this);
        thinkingButton = (TextView) rootView.findViewById(R.id.thinking);
        thinkingButton.setOnClickListener(this);
        sleepyButton = (TextView) rootView.findViewById(R.id.sleepy);
        sleepyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each case toggles first and notifies second, so a listener that calls getSelectedMoods
        // during the callback already sees the new state. Ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.relax: {
                relaxButton.setActivated(relaxButton.isActivated() ? false : true);
                notifyListener(LightingPreset.RELAX);
            }
            break;
            case R.id.concentrate: {
                concentrateButton.setActivated(concentrateButton.isActivated() ? false : true);
                notifyListener(LightingPreset.CONCENTRATE);
            }
            break;
            case R.id.reading: {
                readingButton.setActivated(readingButton.isActivated() ? false : true);
                notifyListener(LightingPreset.READING);
            }
            break;
            case R.id.energize: {
                energizeButton.setActivated(energizeButton.isActivated() ? false : true);
                notifyListener(LightingPreset.ENERGIZE);
            }
            break;
            case R.id.lazy: {
                lazyButton.setActivated(lazyButton.isActivated() ? false : true);
                notifyListener(LightingPreset.LAZY);
            }
            break;
            case R.id.watching: {
                watchingButton.setActivated(watchingButton.isActivated() ? false : true);
                notifyListener(LightingPreset.WATCHING);
            }
            break;
            case R.id.thinking: {
                thinkingButton.setActivated(thinkingButton.isActivated() ? false : true);
                notifyListener(LightingPreset.THINKING);
            }
            break;
            case R.id.sleepy: {
                sleepyButton.setActivated(sleepyButton.isActivated() ? false : true);
                notifyListener(LightingPreset.SLEEPY);
            }
            break;
        }
    }

    private void notifyListener(LightingPreset lightingPreset) {
        listener.onMoodSelected(lightingPreset);
    }

    /**
     * Builds a new list on each call, in declaration order from relax to sleepy. For example, with
     * reading and sleepy activated the result is [READING, SLEEPY]. With nothing activated the
     * list is empty, never null.
     */
    public List<LightingPreset> getSelectedMoods() {
        ArrayList<LightingPreset> list = new ArrayList<>();
        addIfActivated(list, relaxButton, LightingPreset.RELAX);
        addIfActivated(list, concentrateButton, LightingPreset.CONCENTRATE);
        addIfActivated(list, readingButton, LightingPreset.READING);
        addIfActivated(list, energizeButton, LightingPreset.ENERGIZE);
        addIfActivated(list, lazyButton, LightingPreset.LAZY);
        addIfActivated(list, watchingButton, LightingPreset.WATCHING);
        addIfActivated(list, thinkingButton, LightingPreset.THINKING);
        addIfActivated(list, sleepyButton, LightingPreset.SLEEPY);

        return list;
    }

    /**
     * Appends the preset only when the view's activated flag is set, the same flag that onClick
     * flips.
     */
    private void addIfActivated(List<LightingPreset> list, TextView button, LightingPreset preset) {
        if (button.isActivated()) {
            list.add(preset);
        }
    }
}
