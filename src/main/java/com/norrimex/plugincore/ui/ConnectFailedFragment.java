/*
 * Shown inside ConnectionActivity when a connection attempt fails, with one button to retry and
 * one to open the companion app through CommunicationManager. Retry does one of two things. If the
 * companion app link is already up, it refreshes the heartbeat model; otherwise it starts a new
 * connection. The hosting ConnectionActivity listens for the heartbeat and failure broadcasts that
 * decide what replaces this screen.
 */
package com.norrimex.plugincore.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrimex.plugincore.R;
import com.norrimex.plugincore.communicate.CommunicationManager;
import com.torvalix.common.BaseActivity;
import com.torvalix.common.fragment.TorvalixFragment;

public class ConnectFailedFragment extends TorvalixFragment {

    public ConnectFailedFragment() {
    }


    public static ConnectFailedFragment getInstance() {
        return new ConnectFailedFragment();
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.connection_failed, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.try_again).setOnClickListener(v -> {
            syncHeartbeat();
        });
        view.findViewById(R.id.open_norriMex).setOnClickListener(v -> {
            CommunicationManager.openNorriMexApp((BaseActivity) getActivity());
        });
    }


    /**
     * The host activity must be castable to AppCompatActivity here and to BaseActivity for the
     * other button, otherwise the click throws ClassCastException.
     */
    private void syncHeartbeat() {
        CommunicationManager comm = CommunicationManager.getInstance();
        if (comm.isConnectedNorriMex()) {
            comm.syncHeartBeatModelFresh();
        } else {
            comm.connectToNorriMex((AppCompatActivity) getActivity());
        }
    }
}
