/*
 * Moves an indicator view to follow the finger over a color picker and tints it with the picked
 * color. It registers itself as the touch listener of the touch view and as a color listener on
 * the picker. Each touch first repositions the indicator and then forwards the event to the
 * picker, whose callback onColorChanged shows and tints the indicator.
 */
package com.torvalix.colorpicker;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.torvalix.common.util.Toaster;

public class ColorIndicatorController implements View.OnTouchListener, ColorPickerCallback {

    private ColorPickerImageView picker;
    private View touchView;
    private View indicator;
    private Drawable indicatorBackground;

    public ColorIndicatorController(ColorPickerImageView imageView, View touchView, View indicator) {
        this.picker = imageView;
        this.touchView = touchView;
        this.indicator = indicator;
        // mutate gives the indicator its own drawable state, so tinting it does not change other
        // views that share the same background drawable.
        this.indicatorBackground = indicator.getBackground().mutate();

        imageView.addListener(this);

        touchView.setOnTouchListener(this);
    }


    @Override
    public void onColorChanged(int r, int g, int b) {
        indicator.setVisibility(View.VISIBLE);

        Toaster.tintDrawable(indicatorBackground, r, g, b);
    }

    @Override
    public void onTouchReleased() {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();

        int height = picker.getHeight();
        int indicatorHeight = indicator.getHeight(); //height of the indicator

        // The indicator sits one indicator height above the finger. Example: picker height 500,
        // indicator 40, y 20 gives -20, which is under 500 and is then raised to a picker top of
        // 0.
        int finalJ = y - indicatorHeight; //y coordinate of top left angle
        // The bottom limit uses the picker's height, not its top plus height.
        if (finalJ + indicatorHeight > height) {
            finalJ = height - indicatorHeight;
        }

        int yOffset = (int) picker.getY();
        if (finalJ < yOffset) {
            finalJ = yOffset;
        }

        int indicatorWidth = indicator.getWidth();

        // Centers the indicator on the finger. Example: x 10 with width 40 gives -10, clamped to
        // 0.
        int finalI = x - indicatorWidth / 2; //x coordinate of top left angle
        if (finalI < 0) {
            finalI = 0;
        }

        // The right edge uses the picker's getRight, so the indicator stops flush with it.
        int width = picker.getRight();
        if (finalI + indicatorWidth > width) {
            finalI = width - indicatorWidth;
        }

        indicator.setX(finalI);
        indicator.setY(finalJ);

        // Forwarding lets the picker sample the color; returning true consumes every event on the
        // touch view.
        picker.onTouch(view, motionEvent);
        return true;
    }
}
