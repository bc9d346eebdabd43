/*
 * Shows one of five settings pages, chosen by an integer mode read from the fragment arguments.
 * The same mode drives both the layout choice and the click binding, so each layout gets listeners
 * only on the ids it contains. All of them route to one SettingsClickListener. Every page labels
 * its pro row from the payment check, and the Hue page also shows out-of-home icons for the
 * bridge's remote state. Mode 1 and any unknown value fall back to the general page.
 */
package com.torvalix.norrimex.control;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.common.util.AndroidVersions;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.control.pro.PaymentManager;

public class SettingsFragment extends TorvalixFragment {


    /**
     * These values are stored under the "mode" argument key. Mode 1, the general page, has no
     * constant and is the default.
     */
    public static final int NORRIMEX = 2;
    public static final int PHILIPS_HUE = 3;
    public static final int HELP_US_SUPPORT = 4;
    public static final int FEEDBACK = 5;

    private int mode = 1;

    /**
     * Builds the bundle newInstance expects. For example, createArguments(PHILIPS_HUE) stores 3,
     * which selects the Hue layout and the Hue bindings.
     */
    public static Bundle createArguments(int mode) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        return bundle;
    }

    public static TorvalixFragment newInstance(PickListener pickListener, Bundle argument) {
        SettingsFragment fragment = new SettingsFragment();
        fragment.fragmentListener = pickListener;
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, before the view is inflated, and a missing key yields 1. The arguments
        // bundle must be set, as newInstance does, because getArguments is used without a null
        // check.
        mode = getArguments().getInt("mode", 1);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * Must stay in step with bindClicks. A mode added here needs a matching binding there, or its
     * rows get no listeners.
     */
    private int getLayoutId() {
        switch (mode) {
            case NORRIMEX:
                return R.layout.fragment_settings_norrimex;
            case PHILIPS_HUE:
                return R.layout.fragment_settings_philips_hue;
            case HELP_US_SUPPORT:
                return R.layout.fragment_settings_contact_us;
            case FEEDBACK:
                return R.layout.fragment_settings_feedback;
            case 1:
            default:
                return R.layout.fragment_settings;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every layout must contain become_pro_user, since its text is set without a null check.
        TextView proUserButton = (TextView) view.findViewById(R.id.become_pro_user);
        boolean paymentAvailable = PaymentManager.startSetup().createSkuDetailsListener();
        // Only the label depends on this check. The click goes to the listener, which repeats the
        // check to choose between the dialog and the payment screen.
        proUserButton.setText(paymentAvailable ? R.string.you_are_pro_user : R.string.become_pro);

        // about_us gets its version text only in NORRIMEX mode.
        if (mode == NORRIMEX) {
            ((TextView) view.findViewById(R.id.about_us)).setText(getString(R.string.version, AndroidVersions.getVersionName()));
        }

        // getActivity is cast to BaseHueActivity, so the hosting activity must extend it.
        bindClicks(view, new SettingsClickListener((BaseHueActivity) getActivity()));
    }

    /**
     * Uses the same switch as getLayoutId, so each id looked up exists in the inflated layout. An
     * id missing from a layout would return null and throw when bound.
     */
    private void bindClicks(View view, SettingsClickListener clickListener) {
        switch (mode) {
            case NORRIMEX:
                bindAboutClicks(view, clickListener);
                break;
            case PHILIPS_HUE:
                bindPhilipsClicks(view, clickListener);
                break;
            case HELP_US_SUPPORT:
                bindCommunityClicks(view, clickListener);
                break;
            case FEEDBACK:
                bindFeedbackClicks(view, clickListener);
                break;
            case 1:
            default:
                bindNorriMexClicks(view, clickListener);
                break;
        }
    }

    private void bindFeedbackClicks(View view, SettingsClickListener clickListener) {
        view.findViewById(R.id.rate_us).setOnClickListener(clickListener);
        view.findViewById(R.id.email_us).setOnClickListener(clickListener);
        view.findViewById(R.id.feature_request).setOnClickListener(clickListener);
        view.findViewById(R.id.become_pro_user).setOnClickListener(clickListener);
    }

    private void bindCommunityClicks(View view, SettingsClickListener clickListener) {
        view.findViewById(R.id.email_us).setOnClickListener(clickListener);
        view.findViewById(R.id.join_community).setOnClickListener(clickListener);
        view.findViewById(R.id.visit_blog).setOnClickListener(clickListener);
        view.findViewById(R.id.feature_request).setOnClickListener(clickListener);
        view.findViewById(R.id.remove_from_battery_opt).setOnClickListener(clickListener);
        view.findViewById(R.id.become_pro_user).setOnClickListener(clickListener);
    }

    private void bindPhilipsClicks(View view, SettingsClickListener clickListener) {
        view.findViewById(R.id.hue_bridge).setOnClickListener(clickListener);
        view.findViewById(R.id.lights).setOnClickListener(clickListener);
        view.findViewById(R.id.manage_groups).setOnClickListener(clickListener);
        view.findViewById(R.id.dimmer_switches).setOnClickListener(clickListener);
        view.findViewById(R.id.motion_sensors).setOnClickListener(clickListener);
        view.findViewById(R.id.become_pro_user).setOnClickListener(clickListener);

        bindOutOfHomeClicks(view, clickListener);
    }

    private void bindOutOfHomeClicks(View view, SettingsClickListener clickListener) {
        BridgeConnectionManager manager = BridgeConnectionManager.getInstance();
        TextView outOfHomeText = (TextView) view.findViewById(R.id.out_of_home);
        // The drawable arguments are left, top, right and bottom, with 0 for none. The left icon
        // shows whether a remote connection is active, and the right one whether a remote account
        // is linked. They are set once when the view is created, so later changes show only after
        // it is recreated.
        outOfHomeText.setCompoundDrawablesWithIntrinsicBounds(
                manager.isRemoteConnected() ? R.drawable.ic_cloud : R.drawable.ic_user_remote_login,
                0,
                manager.isRemoteAccountLinked() ? R.drawable.ic_tick_white : R.drawable.ic_exclamation_gray,
                0);
        outOfHomeText.setOnClickListener(clickListener);
    }

    private void bindAboutClicks(View view, SettingsClickListener clickListener) {
        view.findViewById(R.id.about_us).setOnClickListener(clickListener);
        view.findViewById(R.id.permanent_notification).setOnClickListener(clickListener);
        view.findViewById(R.id.become_pro_user).setOnClickListener(clickListener);
        view.findViewById(R.id.feedback).setOnClickListener(clickListener);
    }

    /**
     * This is the general page for mode 1 and unknown modes; its plugin row is bound through
     * bindPluginClicks.
     */
    private void bindNorriMexClicks(View view, SettingsClickListener clickListener) {
        view.findViewById(R.id.norrimex_settings).setOnClickListener(clickListener);
        view.findViewById(R.id.hue_settings).setOnClickListener(clickListener);
        view.findViewById(R.id.become_pro_user).setOnClickListener(clickListener);
        view.findViewById(R.id.buy_from_amazon).setOnClickListener(clickListener);
        view.findViewById(R.id.tips_and_tricks).setOnClickListener(clickListener);
        view.findViewById(R.id.pro_benefits).setOnClickListener(clickListener);
        bindPluginClicks(view, clickListener);
    }

    private void bindPluginClicks(View view, SettingsClickListener clickListener) {
        view.findViewById(R.id.plugin).setOnClickListener(clickListener);
    }
}
