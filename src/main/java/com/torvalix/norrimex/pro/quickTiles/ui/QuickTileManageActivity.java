/*
 * Activity that hosts the quick tile management screen through FragmentHolderActivity, supplying
 * fragment id 13 and a fixed quick tile title from resources.
 */
package com.torvalix.norrimex.pro.quickTiles.ui;

import android.os.Bundle;

import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.FragmentHolderActivity;

public class QuickTileManageActivity extends FragmentHolderActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected int getFragmentId() {
    return 13;
  }

  @Override
  protected String getTitleFromIntent() {
    // The quick tile title replaces the intent title.
    return getString(R.string.quick_tile_hue_hello);
  }

}
