/*
 * Waiting screen shown while the bridge search or connection attempt runs. It starts an endless
 * rotation on a loading image and updates a status line as progress broadcasts arrive. The status
 * moves from searching to a longer-search message and a highlighted helper hint, or to trying to
 * connect. The action names it handles are listed in getBroadcastActions and dispatched in
 * onBroadcastReceived. A search timeout only dismisses the optional dialog.
 */
package com.torvalix.norrimex.control.connection;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.norrimex.R;

public class DiscoverBridgeFragment extends TorvalixFragment {

    private Dialog dialog;
    private TextView stateText;


    public static DiscoverBridgeFragment newInstance(PickListener fragmentListener, Bundle args) {
        DiscoverBridgeFragment fragment = new DiscoverBridgeFragment();
        fragment.fragmentListener = fragmentListener;
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bridge_discovery, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        LinearLayout loadingView = (LinearLayout) view.findViewById(R.id.loadingLinearLayout);
        View loadingImage = loadingView.findViewById(R.id.loading);
        // The rotation animation is started once here and runs for as long as the view exists.
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate360_infinite);
        loadingImage.startAnimation(rotateAnimation);
        stateText = (TextView) loadingView.findViewById(R.id.state_feedback_text);
        // If a connection attempt is already under way when the view is built, the status shows
        // this at once instead of waiting for the next broadcast.
        if (BridgeConnectionManager.getInstance().isTryingConnect()) {
            stateText.setText(R.string.bridge_connection_trying);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected String[] getBroadcastActions() {
        // These names must match the case labels in onBroadcastReceived. An action listed here but
        // not handled there, such as bridge_ip_found, is received and ignored.
        return new String[]{
            "bridge_searching_started"
            , "bridge_searching_timeout_10"
            , "bridge_searching_timeout_30"
            , "bridge_searching_timeout"
            , "bridge_connection_trying"
            , "bridge_ip_found"
        };
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        // Runs the base handling before switching on the action.
        super.onBroadcastReceived(context, intent);
        switch (intent.getAction()) {
            case "bridge_searching_started":
                showSearching();
                break;
            case "bridge_searching_timeout":
                onSearchTimeout();
                break;
            case "bridge_searching_timeout_10":
                showTimeout10Hint();
                break;
            case "bridge_searching_timeout_30":
                showSearchingLong();
                break;
            case "bridge_connection_trying":
                showTryingConnection();
                break;
            case "bridge_ip_found":
            default:
                break;
        }
    }

    private void showTryingConnection() {
        stateText.setText(R.string.bridge_connection_trying);
    }

    private void showSearchingLong() {
        stateText.setText(R.string.searching_for_bridge_30_sec);
    }

    private void showTimeout10Hint() {
        // Reveals the helper text by making it fully opaque and giving it a rounded, highlighted
        // background.
        TextView hint = (TextView) getView().findViewById(R.id.helper_text);
        hint.setAlpha(1f);
        hint.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rectangle_rounded_corner_primary_dark_bg));
    }

    private void onSearchTimeout() {
        dismissDialog();
    }

    /**
     * Does nothing when no dialog exists or it is not showing, so both the timeout handler and
     * onDestroyView can call it.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissDialog();
    }

    private void showSearching() {
        stateText.setText(R.string.searching_for_bridge);
    }

}
