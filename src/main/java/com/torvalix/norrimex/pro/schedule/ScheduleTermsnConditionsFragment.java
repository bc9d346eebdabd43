/*
 * Screen with a checkbox and a save button. Save stores acceptance in SharedPrefManager and
 * notifies the pick listener, but only when the box is checked; otherwise a toast asks the user to
 * choose.
 */
package com.torvalix.norrimex.pro.schedule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.factory.SharedPrefManager;

public class ScheduleTermsnConditionsFragment extends TorvalixFragment {

    @Override
    public View inflateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.schedule_terms_and_conditions, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clicks are routed to this fragment's onClick, which sends the save button to saveChoice
        // and anything else to the superclass.
        view.findViewById(R.id.save).setOnClickListener(this);
    }

    public static TorvalixFragment newInstance(PickListener pickListener, Bundle arguments) {
        ScheduleTermsnConditionsFragment fragment = new ScheduleTermsnConditionsFragment();
        fragment.fragmentListener = pickListener;

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save:
                saveChoice();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    private void saveChoice() {
        // The checkbox is read at click time, so no state is kept between clicks.
        if (((CheckBox) getView().findViewById(R.id.checkbox)).isChecked()) {
            SharedPrefManager.getInstance().setScheduleTermsAccepted();
            // The listener is told only after acceptance has been saved.
            fragmentListener.onPick(getTag());
        } else {
            showShortToast(getString(R.string.please_choose_action));
        }
    }
}
