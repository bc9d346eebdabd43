/*
 * Bottom-sheet colour editor for one LightCommand. showWith stores the light and its starting rgb,
 * brightness and on state, then opens expanded. onBeforeShow binds the light into the heading,
 * brightness bar, power switch and four pager panels (grid, colour spectrum, white spectrum, raw
 * values). Every panel reports picks to onColorPicked, which stores the rgb and throttles
 * applyRunnable on AppContext.scheduler; a touch release sends once more. On dismiss with the done
 * button on, a changed result goes to the LightSelectListener and the light is restored to its
 * starting state, and then the ColorPickerCallback gets the last rgb.
 */
package com.torvalix.norrimex.views;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.colorpicker.ColorPickerCallback;
import com.torvalix.colorpicker.ColorPickerFrameLayout;
import com.torvalix.common.manager.AppContext;
import com.torvalix.common.view.CustomViewPager;
import com.torvalix.hue.scene.Light;
import com.torvalix.hue.scene.LightCommand;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.hue.scene.LightSetting;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.ColorPickerEvents;

public class ColorPicker extends BaseBottomSheetDialog implements ColorPickerCallback {

    private PagerTabStrip tabStrip;
    private CustomViewPager pager;
    /**
     * Maps four fixed positions to panels built once in initPanels: 0 grid, 1 colour, 2 white, 3
     * raw. destroyItem only detaches a panel, so it can be added again later.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View panel = null;
            switch (position) {
                case 0:
                    panel = gridPanel;
                    break;
                case 1:
                    panel = colorPanel;
                    break;
                case 2:
                    panel = whitePanel;
                    break;
                case 3:
                    panel = rawPanel;
                    break;
            }
            container.addView(panel);
            return panel;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = gridTitle;
                    break;
                case 1:
                    title = colorTitle;
                    break;
                case 2:
                    title = whiteTitle;
                    break;
                case 3:
                    title = rawTitle;
                    break;
            }
            return title;
        }
    };

    private SwitchCompat powerSwitch;
    private SeekBar brightnessBar;

    private View smallBrightnessIcon;
    private View bigBrightnessIcon;
    private LightCommand light;
    private View rawPanel;
    private View colorPanel;
    private View whitePanel;
    private View gridPanel;
    private RawValuesPicker gridSelector;
    /**
     * Set by user brightness changes and by colour picks; together with showDoneButton and
     * callback it decides whether onDismissed reports a result.
     */
    private boolean changed;
    private ColorPickerCallback listener;
    /**
     * Last picked colour. onColorPicked writes it and applyRunnable reads it, both under the lock
     * on this instance, because applyRunnable runs on the scheduler.
     */
    private int red;
    private int green;
    private int blue;
    private boolean showDoneButton;
    private LightSelectListener callback;
    /**
     * Snapshot taken in showWith and used by applyLightState to undo live changes.
     */
    private int initialBrightness;
    private boolean initialOn;
    private int[] initialRgb;

    /**
     * When set, it overrides the light's colour and brightness after bind in onBeforeShow.
     */
    private LightSetting pendingState;

    public ColorPicker(BaseHueActivity activity) {
        super(activity);
        // The sheet snaps back to expanded whenever the user starts dragging it.
        setExpandOnDrag(true);
        connectionManager = BridgeConnectionManager.getInstance();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_shades_picker;
    }

    private String colorTitle;
    private String whiteTitle;
    private String gridTitle;
    private String rawTitle;

    @Override
    protected void initViews(View view) {
        colorTitle = activity.getString(R.string.color_picker_color_title);
        whiteTitle = activity.getString(R.string.color_picker_white_title);
        gridTitle = activity.getString(R.string.color_picker_grid_title);
        rawTitle = activity.getString(R.string.color_picker_raw_title);
        initPanels(activity, view);
        initBrightness(view);
        initSwitch(view);
        tabStrip = view.findViewById(R.id.pageStrip);
        pager = view.findViewById(R.id.pager);
        pager.setPagingEnabled(false);
        pager.setAdapter(pagerAdapter);
        // Paging is switched off, and a page listener refreshes the raw values when the user
        // switches tabs.
        pager.addOnPageChangeListener(createPageChangeListener());
    }

    private void initSwitch(View contentView) {
        powerSwitch = contentView.findViewById(R.id.onOffSwitch);
        powerSwitch.setOnClickListener(this);
    }

    @Override
    protected void onBeforeShow() {
        super.onBeforeShow();
        if (showDoneButton) {
            setCloseButton(R.drawable.done, R.string.done);
        }
        // bind runs before the pending state is applied, so a pending state wins over the light's
        // current values.
        bind(light);
        if (pendingState != null) {
            setColor(pendingState.getRgb());
            brightnessBar.setProgress(pendingState.getBrightness());
        }
    }

    /**
     * A null array leaves the stored colour unchanged; this only stores it and sends nothing to
     * the light.
     */
    public void setColor(@Nullable int[] rawColor) {
        if (rawColor != null) {
            red = rawColor[0];
            green = rawColor[1];
            blue = rawColor[2];
        }
    }

    private void initBrightness(View contentView) {
        brightnessBar = contentView.findViewById(R.id.seek_bar);
        smallBrightnessIcon = contentView.findViewById(R.id.bri_small);
        bigBrightnessIcon = contentView.findViewById(R.id.bri_big);
        brightnessBar.setOnSeekBarChangeListener(createSeekBarListener());
        // Reads light, so showWith must have set it before the dialog is first built.
        brightnessBar.setEnabled(light.isSwitchedOn());
    }

    private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the light; setProgress calls from bind or toggleLight are
                // skipped.
                if (fromUser && light != null) {
                    light.withBrightness(progress);
                    changed = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                smallBrightnessIcon.setAlpha(1.0f);
                bigBrightnessIcon.setAlpha(1.0f);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                smallBrightnessIcon.setAlpha(0.1f);
                bigBrightnessIcon.setAlpha(0.1f);
                ColorPickerEvents.brightnessChanged(seekBar.getProgress());
                // On release the icons dim again, the event is recorded and the light is asked to
                // sync its state.
                light.requestStateSync();
            }
        };
    }

    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (gridSelector != null) {
                    updateRawValues();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    private void updateRawValues() {
        // Only the raw page (position 3) is refreshed with the light's current rgb and colour
        // temperature.
        if (pager.getCurrentItem() == 3) {
            gridSelector.updateValues(light.getColorRgb(), light.getColorTemperature());
        }
    }


    protected int getHeadingIcon() {
        return 0;
    }

    /**
     * The plain show entry points throw, so every opening goes through showWith, which sets light
     * before initViews and bind read it.
     */
    @Override
    public void show() {
        throw new RuntimeException("Call other variant of show method with device and listener");
    }

    @Override
    public void showExpanded() {
        throw new RuntimeException("Call other variant of showExpanded method with device and listener");
    }

    /**
     * Snapshots the initial state and resets changed before showing; super.showExpanded skips the
     * throwing override and runs showDialog and then expand.
     */
    public void showWith(LightCommand light, ColorPickerCallback listener) {
        this.light = light;
        this.initialRgb = light.getColorRgb();
        this.initialBrightness = light.getBrightness();
        this.initialOn = light.isSwitchedOn();
        this.listener = listener;
        this.changed = false;
        super.showExpanded();
    }

    /**
     * Loads the light's rgb into the stored colour so a dismiss without picks reports the current
     * colour; lights without colour support open on the white page (position 2).
     */
    public void bind(LightCommand device) {
        this.light = device;
        int[] rgb = this.light.getColorRgb();
        red = rgb[0];
        green = rgb[1];
        blue = rgb[2];
        setHeadingWithIcon(light.getName(), getHeadingIcon());
        brightnessBar.setProgress(light.getBrightness());
        updateVisibility();
        updateRawValues();

        if (!device.supportsColor()) {
            pager.setCurrentItem(2);
        }
        boolean on = light.isSwitchedOn();
        powerSwitch.setChecked(on);
        brightnessBar.setEnabled(on);
    }

    /**
     * Both spectrum panels share one layout and differ only in picker drawable and callback; the
     * grid panel takes this instance as its ColorPickerCallback, which lands in onColorChanged
     * below.
     */
    private void initPanels(BaseHueActivity activity, View contentView) {
        colorPanel = LayoutInflater.from(activity).inflate(R.layout.common_color_picker_with_overlay, null);
        ((ColorPickerFrameLayout) colorPanel.findViewById(R.id.framelayout_color_picker))
                .setPickerDrawable(activity.getDrawable(R.drawable.bg_color_spectrum))
                .setOverlayDrawable(activity.getDrawable(R.drawable.a19_stroke))
                .addListener(createColorCallback());

        whitePanel = LayoutInflater.from(activity).inflate(R.layout.common_color_picker_with_overlay, null);
        ((ColorPickerFrameLayout) whitePanel.findViewById(R.id.framelayout_color_picker))
                .setPickerDrawable(activity.getDrawable(R.drawable.bg_white_spectrum))
                .setOverlayDrawable(activity.getDrawable(R.drawable.a19_stroke))
                .addListener(createWhiteCallback());

        gridPanel = new ColorGridPicker(this).getView2(activity);
        gridSelector = new RawValuesPicker(createRawValuesCallback());
        rawPanel = gridSelector.inflateView(activity);
    }

    private RawValuesPicker.RawValuesCallback createRawValuesCallback() {
        return new RawValuesPicker.RawValuesCallback() {
            @Override
            public void onRgbChanged(int red, int green, int blue) {
                ColorPicker.this.onColorPicked(red, green, blue);
            }

            @Override
            public void onWhitesChanged(int colorTemperature) {
                // Converts the chosen colour temperature to rgb through the light, so raw white
                // picks follow the same stored-colour and throttling path as rgb picks.
                int[] rgb = light.toRgb(colorTemperature);
                onColorPicked(rgb[0], rgb[1], rgb[2]);
            }

            @Override
            public void onWhitesReleased() {
                ColorPickerEvents.rawCtSelected(light instanceof LightGroup);
                AppContext.scheduler.execute(applyRunnable);
            }

            @Override
            public void onRgbReleased() {
                ColorPickerEvents.rawRgbSelected(light instanceof LightGroup);
                AppContext.scheduler.execute(applyRunnable);
            }
        };
    }

    private ColorPickerCallback createWhiteCallback() {
        return new ColorPickerCallback() {
            @Override
            public void onColorChanged(int red, int green, int blue) {
                ColorPicker.this.onColorPicked(red, green, blue);
            }

            @Override
            public void onTouchReleased() {
                ColorPickerEvents.whiteSelected(light instanceof LightGroup);
                AppContext.scheduler.execute(applyRunnable);
            }
        };
    }

    private ColorPickerCallback createColorCallback() {
        return new ColorPickerCallback() {
            @Override
            public void onColorChanged(int red, int green, int blue) {
                ColorPicker.this.onColorPicked(red, green, blue);
            }

            @Override
            public void onTouchReleased() {
                ColorPickerEvents.colorSelected(light instanceof LightGroup);
                AppContext.scheduler.execute(applyRunnable);
            }
        };
    }

    /**
     * Each panel's top text is hidden when the light supports that feature and shown as a notice
     * otherwise; the raw panel also hides the sections the light cannot use.
     */
    private void updateVisibility() {
        setPanelState(colorPanel.findViewById(R.id.topTextLL), light.supportsColor(), R.string.color_not_supported);
        bindPanel(whitePanel.findViewById(R.id.topTextLL), light.supportsColorTemperature(), R.string.white_not_supported);
        bindPanel(gridPanel.findViewById(R.id.topTextLL), light.supportsColor(), R.string.color_not_supported);
        gridSelector.setSectionVisibility(light.supportsColorTemperature(), light.supportsColor());
        bindPanel(gridSelector.getTopTextContainer(), light.supportsColor() || light.supportsColorTemperature(), R.string.white_not_supported);
    }

    private void setPanelState(View panel, boolean visible, int fallbackTextRes) {
        bindPanel(panel, visible, fallbackTextRes);
    }

    /**
     * needConfig true hides the notice; false shows the light name and the given message. The
     * click listener is set either way, and a click on topTextLL makes the light blink.
     */
    private void bindPanel(View topText, boolean needConfig, int text) {
        if (needConfig) {
            topText.setVisibility(View.GONE);
        } else {
            topText.setVisibility(View.VISIBLE);
            ((TextView) topText.findViewById(R.id.lightName)).setText(light.getName());
            ((TextView) topText.findViewById(R.id.description)).setText(text);
        }
        topText.setOnClickListener(this);
    }

    protected LightCommand getLight() {
        return light;
    }

    @Override
    protected void onHeadingClick() {
        super.onHeadingClick();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base dismissal, including onDismissed with its callback and state restore, runs
        // before the listener gets the last rgb.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onColorChanged(red, green, blue);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.onOffSwitch:
                toggleLight();
                break;
            case R.id.topTextLL:
                light.blink();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * When turning off, the bar is disabled first; when turning on, it is re-enabled and refreshed
     * with the light's brightness.
     */
    private void toggleLight() {
        if (light.isSwitchedOn()) {
            brightnessBar.setEnabled(false);
            light.turnOff();
        } else {
            light.turnOn();
            brightnessBar.setEnabled(true);
            brightnessBar.setProgress(light.getBrightness());
        }
    }

    @Override
    public void onColorChanged(int red, int green, int blue) {
        // Reached from the grid panel; it records the event, then follows the same path as every
        // other pick.
        ColorPickerEvents.popularColorSelected(light instanceof LightGroup);
        onColorPicked(red, green, blue);
    }

    @Override
    public void onTouchReleased() {

    }

    @Override
    protected void onCloseClick(View closeView) {
        super.onCloseClick(closeView);
    }

    private BridgeConnectionManager connectionManager;

    @Override
    protected void onDismissed() {
        // The chosen setting is handed to the callback, and the light is then put back to how it
        // was when showWith ran.
        if (showDoneButton && callback != null && changed) {
            callback.onColorSelected(new LightSetting("", brightnessBar.getProgress(), new int[]{red, green, blue}));
            applyLightState();
        }
        super.onDismissed();
    }

    private boolean updateEnabled = true;

    // restores the state the light had when the picker was opened
    private void applyLightState() {
        // initialRgb is null until showWith has run, so there is nothing to restore.
        if (initialRgb == null) {
            return;
        }
        // With updates disabled the light keeps the last sent values; a light that was off at open
        // is only switched off again.
        if (updateEnabled) {
            if (initialOn) {
                light.setColor(initialRgb[0], initialRgb[1], initialRgb[2], initialBrightness, initialOn);
            } else {
                light.turnOff();
            }
        }
    }

    private long lastUpdateTime;

    /**
     * Every pick is stored, but at most one update goes out per getDelay() window. With 115 ms,
     * picks at 0, 50 and 120 ms send only those at 0 and 120. The 50 ms pick is kept only as the
     * stored value; releasing the touch sends the last stored pick.
     */
    private void onColorPicked(int red, int green, int blue) {
        synchronized (this) {
            this.red = red;
            this.green = green;
            this.blue = blue;
        }
        changed = true;
        long currentTime = System.currentTimeMillis();
        int delay = getDelay();
        // The strict comparison needs more than the delay to pass; the first pick always goes out
        // because lastUpdateTime starts at 0.
        if (currentTime - lastUpdateTime > delay) {
            lastUpdateTime = currentTime;
            AppContext.scheduler.execute(applyRunnable);
        }
    }

    private Runnable applyRunnable = new Runnable() {
        @Override
        public void run() {
            boolean on = light.isSwitchedOn();
            boolean single = light instanceof Light;
            // Groups that are switched off get no colour updates; a single Light is sent one with
            // true as the final argument.
            if (on || single) {
                int r;
                int g;
                int b;
                synchronized (ColorPicker.this) {
                    r = red;
                    g = green;
                    b = blue;
                }
                light.setColor(r, g, b, brightnessBar.getProgress(), single);
                // If the switch shows off, the UI state is re-read on the view's thread, since the
                // call above may have switched the light on.
                if (!powerSwitch.isChecked()) {
                    contentView.post(syncRunnable);
                }
            }
        }
    };

    private Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the refresh if the sheet was dismissed before the posted runnable ran.
            if (isDialogShowing()) {
                boolean on = light.isSwitchedOn();
                powerSwitch.setChecked(on);
                brightnessBar.setEnabled(on);
            }
        }
    };

    // minimum interval in ms between two color updates sent to the light
    private int getDelay() {
        // 115 ms when the connection manager reports authenticated, otherwise 2000 ms, so at most
        // one update is sent every two seconds.
        return connectionManager.isAuthenticated() ? 115 : 2000;
    }

    public ColorPicker setCallback(LightSelectListener listener) {
        this.callback = listener;
        return this;
    }

    public ColorPicker setShowDone(boolean show) {
        showDoneButton = show;
        return this;
    }

    /**
     * When false, onDismissed still reports the result but leaves the light with the picked
     * values.
     */
    public ColorPicker setUpdateEnabled(boolean updateEnabled) {
        this.updateEnabled = updateEnabled;
        return this;
    }

    public void setPendingState(@Nullable LightSetting pendingState) {
        this.pendingState = pendingState;
    }
}
