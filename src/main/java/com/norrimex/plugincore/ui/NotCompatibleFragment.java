/*
 * Explains why the companion app cannot be used, for one of three error kinds chosen by
 * ConnectionActivity. It offers buttons to send an email, open the store page of this app, or open
 * the store page of the companion app. The error code is stored both in a field and in the
 * arguments Bundle, and onViewCreated re-reads the arguments before updateText adapts the wording.
 * Each button first logs an event through EventLogger.
 */
package com.norrimex.plugincore.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrimex.plugincore.PluginConstants;
import com.norrimex.plugincore.R;
import com.torvalix.common.BaseActivity;
import com.torvalix.common.manager.EventLogger;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.common.util.AndroidVersions;

public class NotCompatibleFragment extends TorvalixFragment {

    public static final int PLUGIN_MISMATCH = 2;
    public static final int NORRIMEX_NEEDS_UPDATE = 1;
    public static final int HUEHUELLO_NOT_INSTALLED = 3;

    /**
     * Default used when the arguments hold no error entry.
     */
    private int error = PLUGIN_MISMATCH;

    private static final String ARG_ERROR = "error";

    /**
     * The framework needs this empty constructor to recreate the fragment, which is why the error
     * also goes into the arguments.
     */
    public NotCompatibleFragment() {
    }


    public static NotCompatibleFragment getInstance(int error) {
        NotCompatibleFragment notCompatibleFragment = new NotCompatibleFragment();
        notCompatibleFragment.error = error;
        Bundle args = new Bundle();
        args.putInt(ARG_ERROR, error);
        notCompatibleFragment.setArguments(args);
        return notCompatibleFragment;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notcompatible, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Reading the arguments restores the error after recreation, when the field would be
            // back to PLUGIN_MISMATCH.
            error = getArguments().getInt(ARG_ERROR, error);
        }
        updateText(view);
        view.findViewById(R.id.send_email).setOnClickListener((v) -> {
            contactUs();
        });
        view.findViewById(R.id.open_play_store).setOnClickListener((v) -> {
            openPlayStore();
        });
        view.findViewById(R.id.open_play_store_norrimex).setOnClickListener((v) -> {
            openPlayStoreNorriMex();
        });
    }

    private void updateText(View view) {
        // Only the not-installed case changes the layout. It swaps in the not-present texts, hides
        // the own-app store button and relabels the companion button, while PLUGIN_MISMATCH and
        // NORRIMEX_NEEDS_UPDATE keep the layout's default texts.
        if (error == HUEHUELLO_NOT_INSTALLED) {
            ((TextView) view.findViewById(R.id.heading)).setText(R.string.norrimex_not_present);
            ((TextView) view.findViewById(R.id.subheading)).setText(R.string.norrimex_not_present_decription);
            view.findViewById(R.id.open_play_store).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.open_play_store_norrimex)).setText(R.string.open_play_store);
        }
    }

    private void contactUs() {
        EventLogger.sendBroadcast("contact_us", "NotCompatibleFragment");
        // Any exception from sending the email is printed and swallowed, so the click never
        // crashes the fragment.
        try {
            AndroidVersions.sendEmail((BaseActivity) getActivity(), "contact@mail.example", "Hue Hello Config User", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPlayStore() {
        EventLogger.sendBroadcast("open_play_store_self_app", "NotCompatibleFragment");
        AndroidVersions.openPlayStore(getActivity().getPackageName(), getActivity());

    }


    private void openPlayStoreNorriMex() {
        EventLogger.sendBroadcast("open_play_store_norrimex", "NotCompatibleFragment");
        AndroidVersions.openPlayStore(PluginConstants.getNorriMexPkg(), getActivity());
    }


}
