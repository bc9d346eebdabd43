/*
 * Builds the lights settings panel and reacts to its buttons. The constructor inflates the layout
 * and binds the child views. updateView then switches between the searching and idle sections and
 * rewrites the light count from the resource store's visible lights. Clicks start a bridge light
 * search, open the serial search screen or show the list of lights, with the search and count
 * clicks logged through SettingsEvents first.
 */
package com.torvalix.norrimex.settings.lights;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeDataManager;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.common.util.Toaster;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SettingsEvents;
import com.torvalix.norrimex.control.group.LightListingDialog;
import com.torvalix.norrimex.factory.NavigationManager;

public class LightsSettingView implements View.OnClickListener {


    private final BaseHueActivity activity;
    private View rootView;
    private View notSearchingView;
    private View searchingView;
    private View loadingImage;
    private TextView numOfLightsText;
    private BridgeDataManager lightRepository;

    public LightsSettingView(BaseHueActivity activity) {
        lightRepository = BridgeConnectionManager.getInstance().getResourceStore();
        this.activity = activity;
        // Inflated without a parent because the owning fragment returns this root from
        // inflateView, and the fragment's container attaches it.
        this.rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_settings_lights, null, false);
        bindViews();
    }

    private void bindViews() {
        rootView.findViewById(R.id.button_search_lights).setOnClickListener(this);
        rootView.findViewById(R.id.button_add_light_with_serial).setOnClickListener(this);
        numOfLightsText = rootView.findViewById(R.id.num_of_lights);
        numOfLightsText.setOnClickListener(this);
        notSearchingView = rootView.findViewById(R.id.not_searching_view);
        searchingView = rootView.findViewById(R.id.searching_view);
        loadingImage = rootView.findViewById(R.id.loading_image);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Both the section toggle and the count text are redone on every call; showSearching restarts
     * the rotation each time it runs.
     */
    public void updateView(boolean searching) {
        if (searching) {
            showSearching();
        } else {
            showNotSearching();
        }

        // Only visible lights are counted. With 3 lights the plural resource gets quantity 3 and
        // the format argument 3. With 0, the separate no-lights string is used instead of a
        // plural.
        final int lightSize = lightRepository.getVisibleLights().size();
        if (lightSize == 0) {
            numOfLightsText.setText(StringFormatter.getString(R.string.no_lights_connected));
        } else {
            numOfLightsText.setText(StringFormatter.getQuantityString2(R.plurals.light_connected_count, lightSize, new Object[]{lightSize}));
        }
    }

    private void showNotSearching() {
        notSearchingView.setVisibility(View.VISIBLE);
        searchingView.setVisibility(View.GONE);
        loadingImage.clearAnimation();
    }

    private void showSearching() {
        notSearchingView.setVisibility(View.GONE);
        searchingView.setVisibility(View.VISIBLE);
        // The rotation is infinite and stops only when showNotSearching clears it.
        loadingImage.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rotate360_infinite));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_search_lights:
                SettingsEvents.searchMoreLights();
                // Nothing on screen changes here; the panel is redrawn later when the fragment
                // calls updateView on its search broadcasts.
                BridgeConnectionManager.getInstance().getLightInteraction().startSearch();
                break;
            case R.id.button_add_light_with_serial:
                NavigationManager.openSerialLightSearch(activity);
                break;
            case R.id.num_of_lights:
                SettingsEvents.lightsAllLightCount();
                showLightList();
                break;
        }
    }

    private void showLightList() {
        // Uses the same visible-lights count as updateView, so an empty count shows a toast
        // instead of an empty dialog. The dialog itself is given the all-lights group, not just
        // the visible lights.
        if (lightRepository.getVisibleLights().size() > 0) {
            new LightListingDialog(activity, lightRepository.getAllLightsGroup()).show();
        } else {
            Toaster.showToast(activity, R.string.no_lights_connected);
        }
    }
}
