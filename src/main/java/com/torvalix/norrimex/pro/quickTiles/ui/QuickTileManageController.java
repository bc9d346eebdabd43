/*
 * Drives the quick tile management screen, with six rows, one per tile key, a help description and
 * a become-pro button. Each row shows its stored shortcut, or whether the system tile is added at
 * all. createView must run first because every other method uses the rootView it sets. A row click
 * opens a ShortcutSettingDialog or the payment screen depending on pro status. The dialog callback
 * redraws the row and saves through BaseQuickTileService.saveTile.
 */
package com.torvalix.norrimex.pro.quickTiles.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvalix.common.util.Toaster;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeDataManager;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.ShortcutTracker;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.pro.quickTiles.BaseQuickTileService;
import com.torvalix.norrimex.pro.shortcut.ShortcutAction;
import com.torvalix.norrimex.pro.shortcut.ShortcutSettingDialog;

public class QuickTileManageController implements View.OnClickListener {

  /**
   * Preferences holding each tile's config JSON and its added-to-shade flag.
   */
  SharedPrefManager tileStore;
  /**
   * Resource store captured once at construction; group lookups for row icons use this instance.
   */
  BridgeDataManager dataManager;
  private BaseHueActivity activity;
  private View rootView;

  public QuickTileManageController(BaseHueActivity activity) {
    this.activity = activity;
    this.tileStore = SharedPrefManager.getInstance();
    this.dataManager = BridgeConnectionManager.getInstance().getResourceStore();
  }

  public View createView(LayoutInflater inflater, ViewGroup container) {
    rootView = inflater.inflate(R.layout.fragment_quick_tile_manage, container, false);
    bindListeners();
    return rootView;
  }

  /**
   * Called by the fragment on broadcasts; the become-pro button's visibility is set only once, in
   * bindListeners, not here.
   */
  public void refresh() {
    updateDescription();
    updateTiles();
  }

  private void bindListeners() {
    updateTiles();
    updateDescription();
    View become = rootView.findViewById(R.id.become_pro_user);
    become.setOnClickListener(this);
    become.setVisibility(isProUser() ? View.GONE : View.VISIBLE);
  }

  private void updateDescription() {
    rootView.findViewById(R.id.description).setOnClickListener(this);
    // The description row is visible only while zero tiles are configured.
    rootView.findViewById(R.id.description).setVisibility(tileStore.getConfiguredTileCount() == 0 ? View.VISIBLE : View.GONE);
  }

  /**
   * The keys must match those returned by the six tile services, or rows will read the wrong
   * preferences entries.
   */
  private void updateTiles() {
    bindTile(R.id.tile1, "tile1");
    bindTile(R.id.tile2, "tile2");
    bindTile(R.id.tile3, "tile3");
    bindTile(R.id.tile4, "tile4");
    bindTile(R.id.tile5, "tile5");
    bindTile(R.id.tile6, "tile6");
  }

  private boolean isProUser() {
    return PaymentManager.startSetup().createSkuDetailsListener();
  }

  /**
   * Only configured rows get a ShortcutAction tag, so a click on a row that never had one passes
   * null to the dialog.
   */
  private void bindTile(int viewId, String tileKey) {
    String config = tileStore.getTile(tileKey);
    TextView tile = (TextView) rootView.findViewById(viewId);
    tile.setOnClickListener(this);
    if (TextUtils.isEmpty(config)) {
      showUnconfiguredTile(tile, tileKey);
    } else {
      showConfiguredTile(tile, new ShortcutAction(config));
    }
  }

  private void showConfiguredTile(TextView tile, ShortcutAction shortcut) {
    tile.setText(shortcut.getName());
    LightGroup entity = dataManager.getGroup(shortcut.getGroupId());
    // Falls back to the lock-open icon when the stored group is no longer in the store.
    int iconRes = entity == null ? R.drawable.ic_lock_open_blue_24dp : entity.getOnIconRes();
    tile.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    tile.setActivated(true);
    tile.setTag(shortcut);
  }

  /**
   * A tile in the shade without a config reads "not configured" and is activated; a tile not added
   * at all is inactive with the small off icon.
   */
  private void showUnconfiguredTile(TextView tile, String tileKey) {
    boolean present = tileStore.isTilePresent(tileKey);
    tile.setText(present ? R.string.tile_not_configured : R.string.tile_not_added);
    tile.setActivated(present);
    tile.setCompoundDrawablesWithIntrinsicBounds(present ? R.drawable.a19_light_icon : R.drawable.a19_small_off, 0, 0, 0);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tile1:
        onTileClicked((TextView) v, "tile1", (ShortcutAction) v.getTag());
        break;
      case R.id.tile2:
        onTileClicked((TextView) v, "tile2", (ShortcutAction) v.getTag());
        break;
      case R.id.tile3:
        onTileClicked((TextView) v, "tile3", (ShortcutAction) v.getTag());
        break;
      case R.id.tile4:
        onTileClicked((TextView) v, "tile4", (ShortcutAction) v.getTag());
        break;
      case R.id.tile5:
        onTileClicked((TextView) v, "tile5", (ShortcutAction) v.getTag());
        break;
      case R.id.tile6:
        onTileClicked((TextView) v, "tile6", (ShortcutAction) v.getTag());
        break;
      case R.id.description:
        ShortcutTracker.trackQuickTileWhatIsTile();
        NavigationManager.openWebSearch(activity, "What is tile and quick setting in Android");
        break;
      case R.id.become_pro_user:
        ShortcutTracker.trackQuickTileBecomePro();
        NavigationManager.openProPayment(activity, "quick_tile_manage_become_pro");
        break;
      default:
        break;
    }
  }

  /**
   * A tile must first be added to the shade. After that, the dialog opens for pro users, for a
   * tile that already has a config, or while no tile is configured. For example, a non-pro user
   * with tile1 configured who taps an added but empty tile2 is sent to payment.
   */
  private void onTileClicked(TextView view, String tileKey, ShortcutAction shortcutAction) {
    if (tileStore.isTilePresent(tileKey)) {
      ShortcutTracker.trackQuickTileRowPresent(true);
      if (isProUser() || tileStore.hasTile(tileKey) || tileStore.noTilesConfigured()) {
        new ShortcutSettingDialog(activity, shortcutAction, createTileCallback(view, tileKey), "quick_tile_manage")
            .setTitleRes(R.string.quick_tile)
            .showDialog();
      } else {
        NavigationManager.openProPayment(activity, "quick_tile_manage_tile_click");
      }
    } else {
      ShortcutTracker.trackQuickTileRowPresent(false);
      Toaster.showToast(activity, R.string.please_add_quick_tile);
    }
  }

  @NonNull
  private ShortcutSettingDialog.ShortcutChangeListener createTileCallback(final TextView view, final String tileKey) {
    return new ShortcutSettingDialog.ShortcutChangeListener() {
      @Override
      @TargetApi(Build.VERSION_CODES.N)
      public void onShortcutChanged(ShortcutAction shortcutAction) {
        showConfiguredTile(view, shortcutAction);
        BaseQuickTileService.saveTile(activity, tileKey, shortcutAction);
      }
    };
  }
}
