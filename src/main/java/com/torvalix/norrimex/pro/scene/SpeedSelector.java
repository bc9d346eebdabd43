/*
 * Keeps a five-step seek bar, five option labels and a speed icon in step, with the seek bar as
 * the only source of state. Label taps and setSpeed just move the bar. onProgressChanged then sets
 * speed, swaps the icon and highlights the matching label. getSpeed reads whatever that callback
 * last stored.
 */
package com.torvalix.norrimex.pro.scene;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvalix.norrimex.R;

public class SpeedSelector implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private final SeekBar speedSeekBar;
    private View root;
    private TextView selectedOption;

    private SceneSpeed speed;
    private TextView speedText;

    public SpeedSelector(View root) {
        this.root = root;

        speedText = (TextView)root.findViewById(R.id.speed);
        speedSeekBar = (SeekBar)root.findViewById(R.id.speed_seekbar);
        // The listener is registered before setProgress(2), so a change to 2 runs
        // onProgressChanged. speed stays null until that callback runs.
        speedSeekBar.setOnSeekBarChangeListener(this);
        speedSeekBar.setProgress(2);

        root.findViewById(R.id.very_slow).setOnClickListener(this);
        root.findViewById(R.id.slow).setOnClickListener(this);
        root.findViewById(R.id.medium).setOnClickListener(this);
        root.findViewById(R.id.fast).setOnClickListener(this);
        root.findViewById(R.id.very_fast).setOnClickListener(this);
    }

    /**
     * Deactivates the previously highlighted label, so at most one label is active at a time.
     */
    private void highlightOption(int id){
        if (selectedOption != null){
            selectedOption.setActivated(false);
        }
        selectedOption = (TextView)root.findViewById(id);
        selectedOption.setActivated(true);
    }

    /**
     * fromUser is ignored, so drags, label taps and setSpeed all take the same path. Values
     * outside 0–4 match no case and leave the speed, icon and highlight unchanged.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        switch (progress){
            case 0:
                speed = SceneSpeed.VERY_SLOW;
                speedText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cycle, 0);
                highlightOption(R.id.very_slow);
                break;

            case 1:
                speed = SceneSpeed.SLOW;
                speedText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_slow, 0);
                highlightOption(R.id.slow);
                break;

            case 2:
                speed = SceneSpeed.MEDIUM;
                speedText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_medium, 0);
                highlightOption(R.id.medium);
                break;

            case 3:
                speed = SceneSpeed.FAST;
                speedText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fast, 0);
                highlightOption(R.id.fast);
                break;

            case 4:
                speed = SceneSpeed.VERY_FAST;
                speedText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_very_fast, 0);
                highlightOption(R.id.very_fast);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Each label maps to its seek bar position; the resulting progress change does the rest.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.very_slow:
                speedSeekBar.setProgress(0);
                break;
            case R.id.slow:
                speedSeekBar.setProgress(1);
                break;
            case R.id.medium:
                speedSeekBar.setProgress(2);
                break;
            case R.id.fast:
                speedSeekBar.setProgress(3);
                break;
            case R.id.very_fast:
                speedSeekBar.setProgress(4);
                break;
        }
    }

    /**
     * speed must be non-null. For example, FAST has ordinal 3, which moves the bar to 3, and
     * onProgressChanged then stores FAST.
     */
    public void setSpeed(SceneSpeed speed){
        speedSeekBar.setProgress(speed.ordinal());
    }

    public SceneSpeed getSpeed() {
        return speed;
    }
}
