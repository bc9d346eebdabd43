/*
 * Plain holder that the adapter fills after inflation with the swatch views and the unlock
 * overlay, then updates with a row index at each bind.
 */
package com.torvalix.norrimex.pro.scene.pallette;

import android.view.View;

import com.torvalix.common.adapter.BaseRecyclerAdapter;

/**
 * Holds the five colour swatches of one pallette row
 */
public class PalletteViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
    public View first;
    public View second;
    public View third;
    public View fourth;
    public View fifth;
    public View unlock;
    /**
     * Index into the colour array from the last bind; with shuffle on it can differ from the
     * adapter position. onClick reads it through the swatch's tag.
     */
    public int position;

    public PalletteViewHolder(View itemView) {
        super(itemView);
    }
}
