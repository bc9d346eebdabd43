/*
 * Receives the picked red, green and blue components, each 0 to 255, and a separate call when the
 * touch ends.
 */
package com.torvalix.colorpicker;

public interface ColorPickerCallback {
    void onColorChanged(int r, int g, int b);

    void onTouchReleased();
}
