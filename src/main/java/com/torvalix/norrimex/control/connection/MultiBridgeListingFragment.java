/*
 * Lets the user choose one of several discovered bridges and connect to it over the local network.
 * The bridge list comes from the "bridge_shadows" argument or from saved state, and the first
 * bridge is preselected. The list view is rebuilt whenever the selection changes by a card tap or
 * a checkbox. Connect sends the selected bridge's IP to BridgeConnectionManager. When no bridges
 * are available, the fragment reports back through the pick listener with its own tag.
 */
package com.torvalix.norrimex.control.connection;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.common.util.Toaster;
import com.torvalix.common.view.checkbox.CheckboxView;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene.BridgeShadow;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.views.CustomSmoothCheckbox;

import java.util.ArrayList;

public class MultiBridgeListingFragment extends TorvalixFragment implements CheckboxView.CheckedChangeListener {

    ArrayList<BridgeShadow> bridges;
    /**
     * Compared by reference with the list entries, so it must be one of the objects in bridges for
     * its checkbox to show as checked.
     */
    BridgeShadow selectedBridge;

    public static MultiBridgeListingFragment newInstance(PickListener fragmentListener, Bundle args) {
        MultiBridgeListingFragment fragment = new MultiBridgeListingFragment();
        fragment.fragmentListener = fragmentListener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadBridges(savedInstanceState);

    }

    /**
     * Arguments take precedence over saved state. If neither yields a non-empty list, the fragment
     * calls onPick with its tag and leaves selectedBridge null. With a list of two bridges,
     * selectedBridge becomes the first. The choice is not saved, so after the fragment is
     * recreated the first bridge is selected again.
     */
    private void loadBridges(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            bridges = (ArrayList<BridgeShadow>) getArguments().getSerializable("bridge_shadows");
        }
        if (bridges == null) {
            if (savedInstanceState == null) {
                fragmentListener.onPick(getTag());
                return;
            } else {
                bridges = (ArrayList<BridgeShadow>) savedInstanceState.getSerializable("bridge_shadows");
            }
        }
        if (bridges == null || bridges.isEmpty()) {
            fragmentListener.onPick(getTag());
        } else {
            selectedBridge = bridges.get(0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the list under the same key the arguments use, so loadBridges can read it back
        // when the arguments lack it.
        outState.putSerializable("bridge_shadows", bridges);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_bridge, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        populateBridges();
        setClickListener(R.id.connect);
    }

    private void populateBridges() {
        // Rebuilds every row each time, so at most one checkbox shows as checked: the one whose
        // bridge is selectedBridge.
        LinearLayout bridgeContent = (LinearLayout) getView().findViewById(R.id.content);
        bridgeContent.removeAllViews();
        View item;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; bridges != null && i < bridges.size(); i++) {
            item = inflater.inflate(R.layout.card_item_bridge_shadow_picker, bridgeContent, false);
            ((TextView) item.findViewById(R.id.ip)).setText(bridges.get(i).getIp());
            ((TextView) item.findViewById(R.id.name)).setText(bridges.get(i).getId());

            CustomSmoothCheckbox check = (CustomSmoothCheckbox) item.findViewById(R.id.checkbox);
            // The listener is detached while the checked state is set, so this programmatic change
            // does not call onCheckedChanged and rebuild the list again.
            check.setOnCheckedChangeListener(null);
            check.setChecked(bridges.get(i) == selectedBridge);
            check.setOnCheckedChangeListener(this);
            // The bridge is stored as the tag of both the checkbox and the card. The click and
            // check callbacks use it to find which bridge was touched.
            check.setTag(bridges.get(i));

            item.findViewById(R.id.card).setOnClickListener(this);
            item.findViewById(R.id.card).setTag(bridges.get(i));
            bridgeContent.addView(item);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card:
                selectBridge((BridgeShadow) v.getTag());
                break;
            case R.id.connect:
                connectSelected();
                break;
            default:
                super.onClick(v);
        }
    }

    private void selectBridge(BridgeShadow tag) {
        // Tapping the card that is already selected does nothing. Tapping a different card
        // rebuilds the list to move the check mark.
        if (tag != selectedBridge) {
            selectedBridge = tag;
            populateBridges();
        }
    }

    private void connectSelected() {
        // The selection is null after the checked box was unticked, or when no bridges were
        // loaded.
        if (selectedBridge == null) {
            Toaster.showToast(getContext(), R.string.please_select_one_item);
        } else {
            BridgeConnectionManager.getInstance().connectLocal(selectedBridge.getIp());
        }
    }

    @Override
    public void onCheckedChanged(CheckboxView checkBox, boolean isChecked) {
        BridgeShadow tag = (BridgeShadow) checkBox.getTag();
        // Ticking a box rebuilds the list so that the previous box unchecks. Unticking clears the
        // selection without a rebuild, so no row stays checked and connect shows a prompt instead.
        if (isChecked) {
            selectedBridge = tag;
            populateBridges();
        } else {
            selectedBridge = null;
        }
    }
}
