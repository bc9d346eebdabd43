/*
 * Runs the Android quick settings tiles, each tied to a shortcut configuration stored as JSON in
 * SharedPrefManager under the key its subclass returns. Adding a tile marks it present and, if no
 * group is stored yet, starts setup: connect to the bridge if needed, then open the tile settings
 * screen or the payment screen. Listening and clicks read the group from the bridge resource
 * store. Listening redraws the tile's label, icon and state, and a click runs the shortcut and
 * shows its result. The per-instance config is loaded lazily and cleared after each refresh or
 * click. A static map keeps the Tile objects captured when settings open, so that saveTile can
 * redraw them from outside the service.
 */
package com.torvalix.norrimex.pro.quickTiles;

import android.content.Context;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.torvalix.common.Logger;
import com.torvalix.common.manager.EventLogger;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.analytics.AnalyticsTracker;
import com.torvalix.norrimex.analytics.ShortcutTracker;
import com.torvalix.norrimex.control.connection.BridgeConnectionTask;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.pro.shortcut.ShortcutAction;
import com.torvalix.norrimex.pro.shortcut.ShortcutResult;
import com.torvalix.norrimex.pro.shortcut.ShortcutRunnable;

import java.util.HashMap;
import java.util.Map;

@RequiresApi(api = Build.VERSION_CODES.N)
public abstract class BaseQuickTileService extends TileService {

  // Tiles remembered when their settings screen is opened, so they can be refreshed once configured.
  private static Map<String, Tile> tiles = new HashMap<>();
  /**
   * Cached config for this service instance, filled by ensureConfigLoaded and set back to null at
   * the end of refreshTile and onClick, so the next pass rereads it from preferences and picks up
   * edits saved elsewhere.
   */
  private ShortcutAction tileConfig;


  /**
   * Sets the id on the action before serializing it, so the stored JSON is taken from the updated
   * object. It redraws the tile if one was captured and broadcasts the same action name the
   * management fragment listens for.
   */
  public static void saveTile(Context context, String tileKey, ShortcutAction shortcutSetting) {
    shortcutSetting.setUniqueId(tileKey);
    SharedPrefManager.getInstance().setTile(tileKey, shortcutSetting.toJson());
    updateTile(context, tileKey, BridgeConnectionManager.getInstance().getResourceStore().getGroup(shortcutSetting.getGroupId()));
    EventLogger.sendBroadcast("app_quick_tile_changed", "QuickSettingsService");
  }

  /**
   * Acts only on tiles put in the map by openTileSettings; an unknown or null key does nothing.
   * The config is reloaded from preferences rather than passed in.
   */
  public static void updateTile(Context context, String tileKey, LightGroup group) {
    if (tileKey != null) {
      Tile tile = tiles.get(tileKey);
      if (tile != null) {
        applyTileState(context, tile, group, loadTileConfig(tileKey));
      }
    }
  }

  /**
   * Leaves the tile untouched when the group or tile is null; shortcut must be non-null, which
   * loadTileConfig guarantees. An empty shortcut name falls back to the group's name, and
   * isAvailableFor picks the active state with the on icon or the inactive state with the off
   * icon.
   */
  private static void applyTileState(Context context, Tile tile, LightGroup entity, ShortcutAction shortcut) {
    if (entity == null) {
      return;
    }
    if (tile == null) {
      return;
    }
    String title = shortcut.getName();
    int state;
    Icon icon;
    if (TextUtils.isEmpty(title)) {
      title = entity.getName();
    }
    if (shortcut.isAvailableFor(entity)) {
      state = Tile.STATE_ACTIVE;
      icon = createIcon(context, R.drawable.a19_on_no_theme);
    } else {
      state = Tile.STATE_INACTIVE;
      icon = createIcon(context, R.drawable.a19_off_no_theme);
    }
    setTileState(tile, title, icon, state);
  }

  /**
   * Any exception from the Tile calls is printed and swallowed, so a failure midway can leave the
   * tile partly updated.
   */
  private static void setTileState(Tile tile, String label, Icon icon, int state) {
    try {
      tile.setLabel(label);
      tile.setIcon(icon);
      tile.setState(state);
      tile.updateTile();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The group id decides setup versus redraw: an empty id from a blank config means the tile was
   * never configured.
   */
  @Override
  public void onTileAdded() {
    super.onTileAdded();
    SharedPrefManager.getInstance().setTilePresent(getTileKey());
    if (TextUtils.isEmpty(getCurrentTileKey())) {
      startTileSetup();
    } else {
      refreshTile();

    }
    EventLogger.sendBroadcast("app_quick_tile_changed", "QuickSettingsService");
  }

  /**
   * When not connected, connectOrRun gets a task that opens the next screen once connected; if it
   * returns false, the connection screen is opened instead.
   */
  private void startTileSetup() {
    if (BridgeConnectionManager.getInstance().isConnected()) {
      launchTileActivity();
    } else {
      if (!BridgeConnectionManager.getInstance().connectOrRun(createConnectionCallback())) {
        NavigationManager.openConnectionActivity(getApplicationContext(), getClass().getSimpleName());
      }
    }
  }

  /**
   * Pro users, or anyone while no tile is configured, reach the settings screen; everyone else
   * gets the payment screen, so the first tile is free.
   */
  private void launchTileActivity() {
    if (isProUser() || SharedPrefManager.getInstance().noTilesConfigured()) {
      openTileSettings();
    } else {
      startActivityAndCollapse(NavigationManager.createProPaymentIntent(getApplicationContext(), "quick_tile_service"));
    }
  }

  private boolean isProUser() {
    return PaymentManager.startSetup().createSkuDetailsListener();
  }

  private BridgeConnectionTask createConnectionCallback() {
    return new BridgeConnectionTask(getApplicationContext(), "quick_tile") {
      @Override
      public Object onConnected() {
        launchTileActivity();
        return null;
      }
    };
  }


  /**
   * The Tile is put in the static map before the screen launches so that saveTile, called from
   * that screen, can redraw it. Failures are printed and logged to analytics.
   */
  public void openTileSettings() {
    try {
      tiles.put(getTileKey(), getQsTile());
      startActivityAndCollapse(NavigationManager.createQuickTileIntent(this, getTileKey()));
    } catch (Exception e) {
      e.printStackTrace();
      AnalyticsTracker.getInstance().logException(e);
    }
  }

  /**
   * Removes this tile's stored entry so the management screen sees it as not added.
   */
  @Override
  public void onTileRemoved() {
    super.onTileRemoved();
    SharedPrefManager.getInstance().removeTile(getTileKey());
    EventLogger.sendBroadcast("app_quick_tile_changed", "QuickSettingsService");
  }

  @Override
  public void onStartListening() {
    super.onStartListening();
    refreshTile();

  }

  /**
   * Draws nothing while disconnected, but still clears the cached config.
   */
  private void refreshTile() {
    ensureConfigLoaded();
    if (BridgeConnectionManager.getInstance().isConnected()) {
      applyTileState(this, getQsTile(), getTileData(), this.tileConfig);
    } else {
      Logger.log("QuickSettingsService", "OnStart Listening while Not connected");
    }
    this.tileConfig = null;
  }

  /**
   * Returns null when the configured group id is not in the resource store.
   */
  private LightGroup getTileData() {
    String currentTileKey = getCurrentTileKey();
    return BridgeConnectionManager.getInstance().getResourceStore().getGroup(currentTileKey);
  }

  private String getCurrentTileKey() {
    ensureConfigLoaded();
    return this.tileConfig.getGroupId();
  }

  @Override
  public void onStopListening() {
    super.onStopListening();

  }

  /**
   * Connected with a group, the shortcut runs at once; connected without one, the setup flow
   * opens. When disconnected, a ShortcutRunnable is handed to connectOrRun to run after
   * connecting, and the connection screen opens if that returns false.
   */
  @Override
  public void onClick() {
    ShortcutTracker.trackQuickTileOpened();
    ensureConfigLoaded();
    if (BridgeConnectionManager.getInstance().isConnected()) {
      LightGroup group = getTileData();
      if (group == null) {
        launchTileActivity();
      } else {
        openTileShortcut(group);
      }
    } else {
      Logger.log("QuickSettingsService", "Handle click while Not connected");
      ShortcutTracker.trackUserClickedNotConnected("quick_tile");
      if (!BridgeConnectionManager.getInstance().connectOrRun(new ShortcutRunnable(this.tileConfig, getApplicationContext(), "quick_tile_post_connection"))) {
        NavigationManager.openConnectionActivity(getApplicationContext(), getClass().getSimpleName());
      }
    }
    this.tileConfig = null;
  }

  /**
   * The result message becomes the label, and success picks the active state and on icon.
   */
  private void openTileShortcut(LightGroup group) {
    ensureConfigLoaded();
    ShortcutRunnable shortcutRunnable = new ShortcutRunnable(tileConfig, getApplicationContext(), "quick_tile");
    ShortcutResult result = shortcutRunnable.dispatchAction(group);
    setTileState(getQsTile(), result.getMessage(), createIcon(getApplicationContext(), result.isSuccess() ? R.drawable.a19_on_no_theme : R.drawable.a19_off_no_theme), result.isSuccess() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
  }

  /**
   * Also reloads when the cached config has an empty group id, so an unconfigured tile rereads
   * preferences on every call.
   */
  private void ensureConfigLoaded() {
    if (this.tileConfig == null || TextUtils.isEmpty(this.tileConfig.getGroupId())) {
      this.tileConfig = loadTileConfig(getTileKey());
    }
  }

  /**
   * Missing or empty JSON yields a blank ShortcutAction, so callers never receive null.
   */
  private static ShortcutAction loadTileConfig(String tileId) {
    String tileJson = SharedPrefManager.getInstance().getTile(tileId);
    if (TextUtils.isEmpty(tileJson)) {
      return new ShortcutAction();
    }
    return new ShortcutAction(tileJson);
  }

  private static Icon createIcon(Context context, int id) {
    return Icon.createWithResource(context, id);
  }

  /**
   * Each subclass returns a fixed key that names its preferences entry and its slot in the tile
   * map.
   */
  protected abstract String getTileKey();

}
