/*
 * Shows a waiting screen with a 40-second countdown while the bridge is expected to be linked.
 * onViewCreated fills the progress bar to 40 and posts the first tick. timeoutHandler then removes
 * one unit per second. When the bar reaches zero it broadcasts a pushlink timeout event. onCreate
 * broadcasts a separate event when the flow starts.
 */
package com.torvalix.norrimex.control.connection;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.torvalix.common.manager.EventLogger;
import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.norrimex.R;

public class PushlinkFragment extends TorvalixFragment {

    ProgressBar progressBar;

    /**
     * Each tick re-posts itself while progress stays above zero. With a max of 40, the timeout
     * broadcast fires after about 40 ticks, which is 40 seconds.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Stops the chain once the fragment is dead, so a late tick never touches progressBar.
            if (isDead())
                return;

            // Math.max keeps the bar from going below zero.
            progressBar.setProgress( Math.max(0, progressBar.getProgress() - 1) );

            if ( progressBar.getProgress() > 0) {
                sendEmptyMessageDelayed(1, 1000);
            }
            else {
                EventLogger.sendBroadcast("bridge_connection_pushlink_timeout", "PushlinkFragment");
            }
        }
    };

    public static PushlinkFragment newInstance(PickListener pickListener, Bundle arguments) {

        PushlinkFragment fragment = new PushlinkFragment();
        fragment.fragmentListener = pickListener;
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    protected String[] getBroadcastActions() {
        return super.getBroadcastActions();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventLogger.sendBroadcast("app_connect_pushlink_started", "PushlinkFragment");
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_bridge_pushlnk, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // Max and starting progress are both 40, so each one-second tick equals one unit of the
        // bar.
        progressBar.setMax(40);
        progressBar.setProgress(40);

        timeoutHandler.sendEmptyMessageDelayed(1, 1000);
    }
}
