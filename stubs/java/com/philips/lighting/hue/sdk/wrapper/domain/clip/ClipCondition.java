/* Stand-in for the bridge SDK's ClipCondition (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.clip;

public class ClipCondition {
    private final String address;
    private final ClipConditionOperator operator;
    private final String value;

    public ClipCondition(String address, ClipConditionOperator operator, String value) {
        this.address = address;
        this.operator = operator;
        this.value = value;
    }

    public String getAddress() {
        return address;
    }

    public ClipConditionOperator getOperator() {
        return operator;
    }

    public String getValue() {
        return value;
    }
}
