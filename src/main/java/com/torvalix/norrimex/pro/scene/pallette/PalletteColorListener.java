/*
 * Receives a swatch tap: the row view, the swatch view, its index from 0 to 4, and the row's
 * colours as RGB triples.
 */
package com.torvalix.norrimex.pro.scene.pallette;

import android.view.View;

interface PalletteColorListener {
    void onColorTapped(View parentView, View childView, int clickedIndex, int[][] rgbColors);
}
