/*
 * Fragment wrapper for QuickTileManageController, created in onCreate so that inflateView can hand
 * view creation to it. It subscribes to tile-change and pro-status broadcasts and answers each of
 * them by refreshing the controller, so the rows follow saves made from the tile service or
 * dialogs and changes in purchase state. Other actions go to the base class.
 */
package com.torvalix.norrimex.pro.quickTiles.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.norrimex.activities.BaseHueActivity;

public class QuickTileManageFragment extends TorvalixFragment {
  private QuickTileManageController controller;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    controller = new QuickTileManageController((BaseHueActivity) getActivity());
  }

  @Override
  public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return controller.createView(inflater, container);
  }

  @Override
  protected String[] getBroadcastActions() {
    // Each of these three actions leads to controller.refresh in onBroadcastReceived.
    return new String[]{"app_quick_tile_changed", "app_pro_inventory_updated", "app_pro_user_state_pro"};
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  public static TorvalixFragment newInstance(PickListener listener, Bundle args) {
    QuickTileManageFragment fragment = new QuickTileManageFragment();
    fragment.fragmentListener = listener;
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected void onBroadcastReceived(Context context, Intent intent) {
    switch (intent.getAction()) {
      case "app_quick_tile_changed":
      case "app_pro_inventory_updated":
      case "app_pro_user_state_pro": {
        controller.refresh();
        break;
      }
      default:
        super.onBroadcastReceived(context, intent);
        break;
    }
  }

}
