/*
 * Fragment for configuring one quick tile through a ShortcutSettingController, which supplies the
 * layout, binds the view and reports the saved shortcut back. The controller is built in onCreate,
 * so it already exists when inflateView asks for its layout. When a shortcut is saved, it is
 * stored under the "tile_key" argument through BaseQuickTileService.saveTile and the pick listener
 * is notified with this fragment's tag.
 */
package com.torvalix.norrimex.pro.quickTiles;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.pro.shortcut.ShortcutAction;
import com.torvalix.norrimex.pro.shortcut.ShortcutSettingController;

public class QuickTileActionBinderFragment extends TorvalixFragment
    implements ShortcutSettingController.ShortcutSavedListener {

  private ShortcutSettingController shortcutBinder;

  /**
   * The arguments must carry a "tile_key" string, which onShortcutSaved reads to know which tile
   * to store.
   */
  public static TorvalixFragment newInstance(PickListener listener, Bundle args) {
    QuickTileActionBinderFragment fragment = new QuickTileActionBinderFragment();
    fragment.fragmentListener = listener;
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The cast requires the host activity to be a BaseHueActivity.
    shortcutBinder = new ShortcutSettingController((BaseHueActivity) getActivity(), this, "quick_tile_binder");
  }

  @Override
  public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(shortcutBinder.getLayout(), container, false);
    shortcutBinder.bindView(view);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The group picker opens only when the bridge store has groups. With none, the form stays
    // unfilled.
    if (!BridgeConnectionManager.getInstance().getResourceStore().getLightGroups().isEmpty()) {
      shortcutBinder.prepareNewShortcut();
    }
  }

  @Override
  @TargetApi(Build.VERSION_CODES.N)
  public void onShortcutSaved(ShortcutAction action) {
    // saveTile also redraws the live tile when its Tile was captured as this screen opened.
    BaseQuickTileService.saveTile(getContext(), getArguments().getString("tile_key"), action);
    fragmentListener.onPick(getTag());
  }
}
