/*
 * Troubleshooting screen shown when the app could not reach a bridge. On view creation it fills in
 * the details of a saved bridge, or hides them when none is saved, and then wires the action
 * buttons. Clicks are tracked and routed to BridgeConnectionManager to reconnect, restart the
 * automatic search or connect to a typed IP. Other clicks open the help, store and remote-login
 * screens. Two layouts swap visibility: the search options and the manual IP entry section.
 */
package com.torvalix.norrimex.control.connection;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalix.common.BaseActivity;
import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.common.util.Toaster;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene.BridgeShadow;
import com.torvalix.hue.scene2.BridgePersistUtil;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.analytics.SettingsEvents;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.helpers.AmazonStoreDialog;

import org.apache.commons.validator.routines.InetAddressValidator;

public class BridgeNotFoundFragment extends TorvalixFragment {


    private View ipSearchLayout;
    private View searchOptionsLayout;


    /**
     * Stores the pick listener and the arguments on a new instance. The listener is set directly
     * on the field, not passed through the arguments bundle.
     */
    public static BridgeNotFoundFragment newInstance(PickListener fragmentListener, Bundle args) {
        BridgeNotFoundFragment fragment = new BridgeNotFoundFragment();
        fragment.fragmentListener = fragmentListener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bridge_not_found, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BridgeConnectionManager bm = BridgeConnectionManager.getInstance();
        bindBridgeInfo(view, bm);
        // ipSearchLayout must be assigned before setupIpInput, which looks up the IP field inside
        // it.
        ipSearchLayout = view.findViewById(R.id.ip_search_ll);
        setupIpInput();
        searchOptionsLayout = view.findViewById(R.id.search_ip_or_search_all);

        setClickListener(R.id.search_with_ip, R.id.search_ip_init, R.id.retry_auto_search,
                R.id.try_to_connect, R.id.close, R.id.help, R.id.buy_from_amazon);
    }

    private void setupIpInput() {
        // noinspection ALL
        ((EditText) ipSearchLayout.findViewById(R.id.ip_address_et)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (EditorInfo.IME_ACTION_DONE == actionId && isVisible()) {
                    searchByIp();
                    Toaster.hideKeyboard(v, (BaseActivity) getActivity());
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void bindBridgeInfo(View view, BridgeConnectionManager bm) {

        // Both the saved bridge and the manager's flag must be present. Otherwise the generic
        // no-bridge layout is shown.
        BridgeShadow bridgeShadow = BridgePersistUtil.loadBridge();
        if (bm.hasBridgeShadow() && bridgeShadow != null) {//has bridge
            viewGone(R.id.both_bridge_icon);

            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.oldBridgeConfig);
            TextView nameofBridge = (TextView) linearLayout.findViewById(R.id.nameOfBridge);
            nameofBridge.setText(bridgeShadow.getName());
            // The old bridge card gets its click listener only in this branch. It leads to the
            // same reconnect as the try-to-connect button.
            linearLayout.setOnClickListener(this);

            ImageView bridgeIcon = (ImageView) linearLayout.findViewById(R.id.image);
            // The icon uses the v1 or v2 drawable according to the saved bridge's model.
            bridgeIcon.setImageResource(bridgeShadow.isV1Model() ? R.drawable.bridge_v1 : R.drawable.bridge_v2);

            ((TextView) view.findViewById(R.id.no_bridge_found_headind)).setText(R.string.connection_failed);

            ((TextView) view.findViewById(R.id.helper_text)).setText(R.string.bridge_not_found_helper);

            TextView outOfHome = (TextView) view.findViewById(R.id.out_of_home);
            outOfHome.setOnClickListener(this);

            // When a remote account is already linked, the link reports that the remote connection
            // failed; otherwise it invites the user to log in for out-of-home control. In both
            // cases a click opens remote login.
            if (bm.isRemoteAccountLinked()) {
                outOfHome.setText(R.string.remote_connection_failed);
            } else {
                outOfHome.setText(R.string.login_for_out_of_home);
            }

        } else {
            viewGone(R.id.oldBridgeConfig);
            viewGone(R.id.out_of_home);
            viewVisible(R.id.both_bridge_icon);
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click. The switch then adds tracking and the
        // action for each known id.
        super.onClick(v);
        Activity activity = getActivity();
        switch (v.getId()) {
            case R.id.close:
                SystemTracker.trackTroubleshootCloseIpSection();
                // Closing the IP section returns to the search options rather than leaving the
                // screen.
                showIpSearch();
                break;

            case R.id.help:
                SystemTracker.trackTroubleshootHelp();
                showLightShowDialog();
                break;

            case R.id.buy_from_amazon:
                SystemTracker.trackBuyFromAmazon("troubleshoot");
                AmazonStoreDialog.showAmazonStoreChooser((BaseActivity) activity);
                break;

            case R.id.out_of_home:
                SettingsEvents.outOfHomeFrom("troubleshoot");
                NavigationManager.openRemoteLogin((BaseActivity) getActivity(), "troubleshoot");
                break;


            case R.id.try_to_connect:
            case R.id.oldBridgeConfig:
                SystemTracker.trackTroubleshootOldBridge();
                BridgeConnectionManager.getInstance().tryReconnect();
                break;

            case R.id.retry_auto_search:
                SystemTracker.trackTroubleshootRetryAutoSearch();
                BridgeConnectionManager.getInstance().startSearch();
                break;

            case R.id.search_ip_init:
                SystemTracker.trackTroubleshootIpSectionOpened();
                showIpInput();
                break;

            case R.id.search_with_ip:
                SystemTracker.trackTroubleshootIpSearchStarted();
                searchByIp();
                break;

        }
    }

    private void showLightShowDialog() {
        // Shows a dialog without a title, built from a layout. Its OK button cancels it, and
        // setCancelable(true) also lets the user dismiss it with back.
        final Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_bridge_light_show);
        d.show();
        d.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.cancel();
            }
        });
        d.setCancelable(true);
    }

    /**
     * Reverses showIpInput and hides the keyboard, using the IP field as the anchor view.
     */
    private void showIpSearch() {
        ipSearchLayout.setVisibility(View.GONE);
        searchOptionsLayout.setVisibility(View.VISIBLE);
        Toaster.hideKeyboard(getView().findViewById(R.id.ip_address_et), (BaseActivity) getActivity());
    }

    private void showIpInput() {
        ipSearchLayout.setVisibility(View.VISIBLE);
        searchOptionsLayout.setVisibility(View.GONE);
    }

    private void searchByIp() {
        EditText ipEt = (EditText) getView().findViewById(R.id.ip_address_et);
        String ip = ipEt.getText().toString().trim();
        if (TextUtils.isEmpty(ip)) {
            SystemTracker.trackTroubleshootIpValidationError("ip_empty");
            showShortToast(getString(R.string.ip_address_empty));
        } else if (InetAddressValidator.getInstance().isValid(ip)) {
            BridgeConnectionManager.getInstance().connectLocal(ip);
        } else {
            SystemTracker.trackTroubleshootIpValidationError("ip_format");
            showShortToast(getString(R.string.ip_address_regex_failed));
        }
    }

}
