/*
 * Builds a panel of raw-value sliders: three RGB bars and a "whites" color-temperature bar in
 * mireds. Every change is forwarded to a RawValuesCallback and shown as a hex code and a
 * mired/kelvin readout. One shared listener serves all four bars and tells them apart by identity.
 * inflateView must run before updateValues, setSectionVisibility or getTopTextContainer, because
 * it creates every view those methods touch. updateValues is skipped while a drag is in progress,
 * so incoming values do not move a bar under the user's finger.
 */
package com.torvalix.norrimex.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvalix.common.util.StringFormatter;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;

public class RawValuesPicker {
    private SeekBar redSeekBar;
    private SeekBar greenSeekBar;
    private SeekBar blueSeekBar;
    private SeekBar whitesSeekBar;
    private TextView rgbHeading;
    private TextView miredText;
    private TextView kelvinText;
    /**
     * True from the start to the end of a drag on any of the four bars.
     */
    private boolean tracking;
    private BaseHueActivity activity;
    private SeekBar.OnSeekBarChangeListener seekListener;
    private RawValuesCallback callback;
    private View ctContainer;
    private View rgbContainer;
    private View topTextContainer;

    public RawValuesPicker(RawValuesCallback callback) {
        this.callback = callback;
    }

    public View inflateView(BaseHueActivity activity) {
        this.activity = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View root = inflater.inflate(R.layout.color_picker_advanced_raw_values, null);
        rgbContainer = root.findViewById(R.id.rgb_ll);
        ctContainer = root.findViewById(R.id.ct_ll);
        rgbHeading = (TextView) root.findViewById(R.id.rgb_heading);
        miredText = (TextView) root.findViewById(R.id.ct_mired);
        kelvinText = (TextView) root.findViewById(R.id.ct_kelvin);
        topTextContainer = root.findViewById(R.id.topTextLL);
        seekListener = createSeekListener();
        bindRgbSeekBars(root);
        bindWhitesSeekBar(root);
        return root;
    }

    private void bindRgbSeekBars(View root) {
        redSeekBar   = (SeekBar) root.findViewById(R.id.red_seekbar);
        greenSeekBar = (SeekBar) root.findViewById(R.id.green_seekbar);
        blueSeekBar  = (SeekBar) root.findViewById(R.id.blue_seekbar);
        redSeekBar.setOnSeekBarChangeListener(seekListener);
        greenSeekBar.setOnSeekBarChangeListener(seekListener);
        blueSeekBar.setOnSeekBarChangeListener(seekListener);
    }

    private void bindWhitesSeekBar(View root) {
        whitesSeekBar = (SeekBar) root.findViewById(R.id.whites_seekbar);
        whitesSeekBar.setOnSeekBarChangeListener(seekListener);
    }

    private SeekBar.OnSeekBarChangeListener createSeekListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar == whitesSeekBar) {
                    // the whites bar starts at 155 mireds
                    int mireds = whitesSeekBar.getProgress() + 155;
                    callback.onWhitesChanged(mireds);
                    // E.g. progress 145 gives 300 mireds, shown as 3333 K.
                    int kelvin = miredToKelvin(mireds);
                    showKelvin(mireds, kelvin);
                } else {
                    // All three bars are read, so moving any one of them sends the full color.
                    // fromUser is not checked; updateValues detaches this listener instead so that
                    // its own setProgress calls stay silent.
                    callback.onRgbChanged(redSeekBar.getProgress(),
                                          greenSeekBar.getProgress(),
                                          blueSeekBar.getProgress());
                    showRgbHex(redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The release callback is chosen by which bar was let go.
                if (seekBar == whitesSeekBar) {
                    callback.onWhitesReleased();
                } else {
                    callback.onRgbReleased();
                }
                tracking = false;
            }
        };
    }

    private int miredToKelvin(int mireds) {
        // Integer division. Callers pass at least 155 mireds, so the divisor is never zero, and
        // 155 gives 6451 K.
        return 1000000 / mireds;
    }

    public View getTopTextContainer() {
        return topTextContainer;
    }

    public void updateValues(int[] rgb, int mired) {
        if (!tracking) {
            // The listeners are detached so these programmatic moves do not echo back through
            // onRgbChanged.
            redSeekBar.setOnSeekBarChangeListener(null);
            greenSeekBar.setOnSeekBarChangeListener(null);
            blueSeekBar.setOnSeekBarChangeListener(null);
            redSeekBar.setProgress(rgb[0]);
            greenSeekBar.setProgress(rgb[1]);
            blueSeekBar.setProgress(rgb[2]);
            redSeekBar.setOnSeekBarChangeListener(seekListener);
            greenSeekBar.setOnSeekBarChangeListener(seekListener);
            blueSeekBar.setOnSeekBarChangeListener(seekListener);
            showRgbHex(rgb[0], rgb[1], rgb[2]);

            whitesSeekBar.setOnSeekBarChangeListener(null);
            // The incoming mired value is shifted and clamped to the bar's range, e.g. 100 becomes
            // -55 and then 0, so the bar and readout show 155 mireds, 6451 K.
            int proigres = mired - 155;
            proigres = proigres < 0 ? 0 : proigres > whitesSeekBar.getMax() ? whitesSeekBar.getMax() : proigres;
            whitesSeekBar.setProgress(proigres);
            whitesSeekBar.setOnSeekBarChangeListener(seekListener);

            // The readout uses the clamped value so it matches the bar rather than the raw input.
            int miredProgress = proigres + 155;
            int kelvinProgress = miredToKelvin(miredProgress);
            showKelvin(miredProgress, kelvinProgress);
        }
    }

    private void showKelvin(int mireds, int kelvin) {
        miredText.setText(StringFormatter.getString(R.string.mired, new Object[]{mireds}));
        kelvinText.setText(StringFormatter.getString(R.string.kelvin, new Object[]{kelvin}));
    }

    private void showRgbHex(int red, int green, int blue) {
        // Lowercase two-digit hex, e.g. 10 becomes "0a".
        String rHex = String.format("%02x", red);
        String gHex = String.format("%02x", green);
        String bHex = String.format("%02x", blue);
        rgbHeading.setText(activity.getString(R.string.rgb) + "  #" + rHex + gHex + bHex);
    }

    /**
     * The two flags are independent, so both false hides both sections.
     */
    public void setSectionVisibility(boolean showCt, boolean showRgb) {
        if (showCt) {
            ctContainer.setVisibility(View.VISIBLE);
        } else {
            ctContainer.setVisibility(View.GONE);
        }
        if (showRgb) {
            rgbContainer.setVisibility(View.VISIBLE);
        } else {
            rgbContainer.setVisibility(View.GONE);
        }
    }

    public interface RawValuesCallback {
        void onWhitesReleased();
        void onWhitesChanged(int mireds);
        void onRgbChanged(int red, int green, int blue);
        void onRgbReleased();
    }
}
