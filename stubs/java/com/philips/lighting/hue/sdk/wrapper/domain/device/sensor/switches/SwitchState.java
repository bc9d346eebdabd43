/* Stand-in for the bridge SDK's SwitchState (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.switches;

import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.SensorState;
import com.philips.lighting.hue.sdk.wrapper.internal.Json;

import org.json.JSONObject;

public class SwitchState extends SensorState {
    private Integer buttonEvent;

    @Override
    protected void read(JSONObject state) {
        buttonEvent = Json.integer(state, "buttonevent");
    }

    @Override
    public JSONObject toClip() {
        return Json.object("buttonevent", buttonEvent);
    }

    public SwitchButtonEvent getSwitchButtonEvent() {
        return buttonEvent == null ? null : SwitchButtonEvent.fromValue(buttonEvent);
    }
}
