/* Stand-in for the bridge SDK's BridgeTimeConfiguration (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain;

import com.philips.lighting.hue.sdk.wrapper.domain.resource.timepattern.AbsoluteTimePattern;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.timepattern.TimePattern;

public class BridgeTimeConfiguration {
    private final String timeZone;
    private final TimePattern localTime;

    public BridgeTimeConfiguration(String timeZone, TimePattern localTime) {
        this.timeZone = timeZone;
        this.localTime = localTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public AbsoluteTimePattern getLocalTime() {
        return localTime instanceof AbsoluteTimePattern ? (AbsoluteTimePattern) localTime : null;
    }
}
