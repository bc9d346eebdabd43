/*
 * Shows the details of the current bridge session and lets the user disconnect so they can search
 * for another bridge. onCreate takes the session from BridgeConnectionManager, and onViewCreated
 * builds a BridgeDetailsPanel over the inflated layout, sets the bridge icon and wires the
 * disconnect button. Disconnecting asks for confirmation first; confirming clears the saved
 * bridge, resets the connection, opens the connection screen and finishes the host. A
 * "bridge_connection_success" broadcast returns the panel to display mode.
 */
package com.torvalix.norrimex.settings.bridge_details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvalix.common.BaseActivity;
import com.torvalix.common.DialogHelper;
import com.torvalix.common.manager.EventLogger;
import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene.BridgeShadow;
import com.torvalix.hue.scene.BridgeWrapper;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SettingsEvents;
import com.torvalix.norrimex.factory.NavigationManager;

public class BridgeDetailsFragment extends TorvalixFragment implements DialogHelper.DialogClickListener {

    private BridgeWrapper bridge;
    private BridgeDetailsPanel detailsPanel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once. updateBridgeIcon and onPositiveClick dereference it later without a null
        // check.
        bridge = BridgeConnectionManager.getInstance().getBridgeSession();


    }

    public static TorvalixFragment newInstance(PickListener listener, Bundle params) {
        BridgeDetailsFragment fragment = new BridgeDetailsFragment();
        fragment.fragmentListener = listener;
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bridge_listing, root, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initDetailsPanel(view);
        updateBridgeIcon();
    }

    @Override
    protected String[] getBroadcastActions() {
        // Each action listed here reaches onBroadcastReceived.
        return new String[]{"bridge_connection_success"};
    }

    private void updateBridgeIcon() {
        ImageView iconView = (ImageView) getView().findViewById(R.id.bridge_icon_big);
        iconView.setImageResource(
                bridge.isV1Model() ? R.drawable.bridge_v1_filled : R.drawable.bridge_v2_filled);

        // Clicks on the disconnect button are routed to onClick below.
        setClickListener(R.id.disconnect);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.disconnect:
                SettingsEvents.bridgeSearchOtherInNetwork();
                confirmDisconnect();
                break;
            default:
                // Ids this fragment does not handle go to the base class.
                super.onClick(v);
        }
    }


    private void initDetailsPanel(View view) {
        // The host activity must be a BaseHueActivity or this cast throws.
        detailsPanel = new BridgeDetailsPanel((BaseHueActivity) getActivity());
        detailsPanel.bind(view);
    }

    private void confirmDisconnect() {
        DialogHelper.DialogConfig config = new DialogHelper.DialogConfig(1,
                getString(R.string.warning), getString(R.string.disconnect_bridge_warning),
                getString(R.string.yes_search), getString(R.string.cancel), null, this);
        DialogHelper.showAlertDialog(config, (BaseActivity) getActivity());
    }

    @Override
    public void onPositiveClick(int requestCode, Object params) {
        SettingsEvents.bridgeSearchOtherDialog(true);
        bridge.clearSavedBridge();
        BridgeConnectionManager.getInstance().setBridgeShadow((BridgeShadow) null);
        EventLogger.sendBroadcast("common_broadcast_poison_pill", "BridgeDetailsFragment");
        BridgeConnectionManager.getInstance().resetAndDisconnect();
        NavigationManager.openConnectionActivity(getActivity(), "BridgeDetailsFragment");
        getActivity().finish();
    }

    @Override
    public void onNegativeClick(int requestCode, Object params) {
        SettingsEvents.bridgeSearchOtherDialog(false);
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "bridge_connection_success":
                // detailsPanel is only set in onViewCreated, so a broadcast that arrives earlier
                // is ignored.
                if (detailsPanel != null) {
                    detailsPanel.onBridgeConnected();
                }
                break;
            default:
                super.onBroadcastReceived(context, intent);
        }
    }


}
