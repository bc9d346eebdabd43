/*
 * Keeps a play duration in minutes in step with a seek bar and its heading, using -1 for infinite.
 * bind loads the value from a scene, with null meaning infinite, places the bar, writes the
 * heading and only then attaches its own listener. From then on, each move of the bar updates the
 * stored value and the heading. getDuration hands the stored value to whoever builds the scene.
 */
package com.torvalix.norrimex.pro.scene.playduration;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvalix.common.util.StringFormatter;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.pro.scene.AnimatedScene;

public class PlayDurationView {
    private SeekBar seekBar;
    private TextView heading;
    /**
     * Set by bind and by the seek bar. formatDuration shows -1 as the infinite text.
     */
    private int duration = -1;

    public PlayDurationView(View root) {
        seekBar = (SeekBar) root.findViewById(R.id.play_duration_seek_bar);
        heading = (TextView) root.findViewById(R.id.play_duration_heading);
    }

    public int getDuration() {
        return duration;
    }

    public void bind(AnimatedScene sceneVO) {
        // A scene's stored minutes pass through unchanged, even 0 or values beyond the bar, so
        // duration can hold a value the bar cannot show.
        int progress = sceneVO != null ? sceneVO.getPlayDurationInMinutes() : -1;
        duration = progress;
        // Values in [0, max) move the bar, and -1 moves it to max. A larger value leaves the bar where it is.
        if (progress >= 0 && progress < seekBar.getMax())
            seekBar.setProgress(progress);
        else if (progress == -1)
            seekBar.setProgress(seekBar.getMax());

        // The listener goes on only after the bar is placed, so on a first bind the setProgress
        // call above cannot rewrite duration. For example, binding a 0-minute scene keeps duration
        // 0 while the heading shows 1 minute.
        seekBar.setOnSeekBarChangeListener(null);
        heading.setText(formatDuration(progress));
        seekBar.setOnSeekBarChangeListener(createSeekListener());

    }

    private SeekBar.OnSeekBarChangeListener createSeekListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The last step means "play forever", the first step is at least one minute
                if (progress == seekBar.getMax()) {
                    progress = -1;
                } else if (progress == 0) {
                    progress = 1;
                }
                // Whatever is stored here is what getDuration returns. On a bar whose max is 60,
                // step 60 stores -1 and step 0 stores 1.
                duration = progress;
                heading.setText(formatDuration(progress));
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
     * Any value below 1 other than -1 is shown as 1 minute, matching the listener's floor. The
     * minute text is then placed into the play_duration string.
     */
    private String formatDuration(int progress) {
        String duration;
        if (progress == -1) {
            duration = StringFormatter.getString(R.string.infinite);
        } else {
            if (progress <= 0) {
                progress = 1;
            }
            duration = StringFormatter.getQuantityString2(R.plurals.x_minute, progress, progress);
        }

        return StringFormatter.getString(R.string.play_duration, duration);
    }
}
