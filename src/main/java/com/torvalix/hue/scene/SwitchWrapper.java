/*
 * Wraps a dimmer Switch together with its existing ResourceLink, its owning LightGroup, its step
 * sizes and the LightSettings to cycle through. saveRules removes any existing link and then has a
 * new SwitchRuleBuilder create the full rule set, so setOwner and setStates must come first.
 * equals compares owner, step sizes and settings, and hashCode uses only the owner. deleteSwitch
 * removes both the link and the device.
 */
package com.torvalix.hue.scene;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.switches.Switch;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.switches.SwitchConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.ResourceLink;
import com.torvalix.bridge.BridgeCallbackHelper;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeRequest;
import com.torvalix.bridge2.DimmerSwitchInteractionManager;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.hue.AppResources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SwitchWrapper {
    private Switch switchDevice;
    /**
     * Null means no rule link exists yet, so saveRules builds the rules directly.
     */
    private ResourceLink link;
    private LightGroup owner;
    /**
     * The step fields are only copied and compared; the builder writes its own literal increments
     * of the same sizes into the rules.
     */
    private int stepUp = 30;
    private int longStepUp = 63;
    private int stepDown = -30;
    private int longStepDown = -63;
    private ArrayList<LightSetting> states;

    public SwitchWrapper(Switch switchDevice, ResourceLink link) {
        this.switchDevice = switchDevice;
        this.link = link;
    }

    public SwitchWrapper copy() {
        SwitchWrapper sw = new SwitchWrapper(switchDevice, link);
        sw.owner = this.owner;
        sw.stepUp = this.stepUp;
        sw.longStepUp = this.longStepUp;
        sw.stepDown = this.stepDown;
        sw.longStepDown = this.longStepDown;
        // The copy shares the same settings list object; setStates on either wrapper replaces only
        // its own list.
        sw.states = states;
        return sw;
    }

    public LightGroup getOwner() {
        return owner;
    }

    /**
     * Must be set before saveRules, because rule building reads the owner's id.
     */
    public SwitchWrapper setOwner(LightGroup scene) {
        this.owner = scene;
        return this;
    }

    @NonNull
    public String getName() {
        // Maps a null or empty device name to "".
        return TextUtils.isEmpty(switchDevice.getName()) ? "" : switchDevice.getName();
    }

    public boolean setName(String name, BridgeOperationCallback callback) {
        SwitchConfiguration config = switchDevice.getConfiguration();
        // The device's own configuration object is changed before the request is sent, whatever
        // the request's outcome.
        config.setName(name);
        return BridgeConnectionManager.getInstance().getDimmerSwitchInteraction().updateSwitchConfiguration(switchDevice, config, callback);
    }


    public boolean saveRules(BridgeOperationCallback callback) {
        if (this.link == null) {
            createRules(callback);
        } else {
            // remove the existing link first, then recreate the rules
            if (!BridgeConnectionManager.getInstance().getDimmerSwitchInteraction().deleteResource2(link, wrapCallback(callback))) {
                callback.onUiResult(false, 0, null);
            }
        }
        // Always false; the real outcome arrives through the callback.
        return false;
    }

    private BridgeOperationCallback wrapCallback(BridgeOperationCallback callback) {
        return new BridgeOperationCallback() {

            @Override
            public void onResult(boolean isInBackground, int bulkId, Map<String, String> additionalData) {
                // Rules are rebuilt whatever the delete result was.
                createRules(callback);
            }

            @Override
            public void onUiResult(boolean isInBackground, int bulkId, Map<String, String> additionalData) {

            }

            @Override
            public void onComplete() {
                BridgeCallbackHelper.notifyComplete(this);
            }
        };
    }

    private void createRules(BridgeOperationCallback callback) {
        SwitchRuleBuilder r = new SwitchRuleBuilder(this, owner);
        r.createAll(callback);
    }

    public String getIdentifier() {
        return switchDevice.getIdentifier();
    }

    public String getLastUpdatedText() {
        try {
            if (switchDevice.getState() != null) {
                Date date = switchDevice.getState().getLastUpdated();
                if (date != null) {
                    // Formats with the device's default locale and time zone.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    return format.format(date);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned when there is no state, no date, or formatting throws.
        return StringFormatter.getString(AppResources.StringIds.not_available);
    }


    public void setStates(LightSetting... states) {
        // Null or empty input leaves the previous list unchanged; otherwise the arguments are
        // copied into a new list.
        if (states != null && states.length > 0) {
            this.states = new ArrayList<>();
            for (LightSetting state : states) {
                this.states.add(state);
            }
        }
    }

    List<LightSetting> getStates() {//never returns null
        // When no settings are stored, this returns a fresh empty list, so changes to it do not
        // reach the wrapper.
        return states == null || states.isEmpty() ? new ArrayList<>() : states;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SwitchWrapper that = (SwitchWrapper) o;

        // When this wrapper's link has a class id other than the one SwitchRuleBuilder stamps,
        // equals returns false for every other instance.
        if (link != null && link.getClassId() != null && link.getClassId() != 0x5F2D) {
            return false;
        }
        if (stepUp != that.stepUp) return false;
        if (longStepUp != that.longStepUp) return false;
        if (stepDown != that.stepDown) return false;
        if (longStepDown != that.longStepDown) return false;
        if (owner != null ? !owner.equals(that.owner) : that.owner != null) return false;

        return states != null ? states.equals(that.states) : that.states == null;

    }

    @Override
    public int hashCode() {
        int result = 0;
        // Uses only the owner, which equals also compares, so equal wrappers hash alike.
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        return result;
    }

    Switch getSwitch() {
        return switchDevice;
    }

    /**
     * The link delete uses a no-op callback. Only the deleteSwitchDevice result reaches the caller.
     */
    public boolean deleteSwitch(BridgeOperationCallback callback) {
        DimmerSwitchInteractionManager dimmerSwitchInteraction = BridgeConnectionManager.getInstance().getDimmerSwitchInteraction();
        // The link delete is sent first, then the device delete is sent whether or not a link
        // existed.
        if (link != null) {
            dimmerSwitchInteraction.deleteResource2(link, BridgeRequest.NO_OP_CALLBACK);
        }
        return dimmerSwitchInteraction.deleteSwitchDevice(switchDevice, callback);
    }


}
