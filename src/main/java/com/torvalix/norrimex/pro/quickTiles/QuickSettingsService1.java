/*
 * Quick settings tile bound to the stored configuration under key "tile1"; all behaviour comes
 * from BaseQuickTileService.
 */
package com.torvalix.norrimex.pro.quickTiles;

import android.os.Build;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.N)
public class QuickSettingsService1 extends BaseQuickTileService {

  @Override
  protected String getTileKey() {
    return "tile1";
  }
}
