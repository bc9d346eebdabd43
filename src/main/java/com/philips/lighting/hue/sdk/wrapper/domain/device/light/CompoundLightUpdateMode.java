package com.philips.lighting.hue.sdk.wrapper.domain.device.light;

/**
 * Specifies an updatemode used to address a {@link CompoundLight}.
 */
public enum CompoundLightUpdateMode {

    /**
     * Streaming updateMode is to be used when continuous state changes are send
     * to the light, or to light groups.
     *
     */
    STREAMING(0),

    /**
     * Unicast updateMode is to be used when single state changes are send to
     * the light, or to light groups. Use this mode to send efficient state
     * changes that do not require a "transition" animation.
     * 
     */
    UNICAST(1);

    /**
     * Translates the value from native code into the actual integer value.
     *
     * @param value received from bridge
     */
    private CompoundLightUpdateMode(int value) {
        this.value = value;
    }

    /**
     * @return The integer value of the lightChange to received from bridge.
     */
    public int getValue() {
        return this.value;
    }

    /**
     * Finds the update mode for the specified value.
     *
     * @param value
     *            to find the state for
     * @return The CompoundLightUpdateMode enum for this value, or {@link #STREAMING} if the
     *         value is invalid
     */
    public static CompoundLightUpdateMode fromValue(int value) {
        // Only 0 and 1 are defined. Any other value, negative ones included, falls back to
        // STREAMING, so an invalid value behaves exactly like a valid 0 and is never reported.
        for (CompoundLightUpdateMode mode : CompoundLightUpdateMode.values()) {
            if (mode.getValue() == value) {
                return mode;
            }
        }
        return CompoundLightUpdateMode.STREAMING;
    }

    private int value;
}
