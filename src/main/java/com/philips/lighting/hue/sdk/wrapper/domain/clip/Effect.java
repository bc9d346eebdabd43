package com.philips.lighting.hue.sdk.wrapper.domain.clip;

/**
 * Can be used to configure certain effects on a light
 */
public enum Effect {

	/**
	 * This (not supported) light effect indicates that the effect field has not yet been set.
	 *
	 */
	NO_VALUE(-1),

	/**
	 * The none light effect to indicate that the light is not in any specific effect mode
	 *
	 */
	NONE(0),

	/**
	 * The color loop light effect is used to set a light in color loop mode.
	 *
	 */
	COLORLOOP(1);

	/**
	 * Translates the Effect value into the actual integer value.
	 *
	 * @param value received from bridge
	 */
	private Effect(int value) {
		this.value = value;
	}

	/**
	 * @return The integer value of Effect
	 */
	public int getValue() {
		return this.value;
	}

	/**
	 * Finds the effect for the specific value
	 * @param value to find the effect for
	 * @return Effect enum for that value, or Effect.NO_VALUE if the value is invalid
	 */
	public static Effect fromValue(int value) {
		// Linear scan over the three constants. Any unmatched value, and -1 itself, yields
		// NO_VALUE, so an unknown value cannot be told apart from an unset one.
		for (Effect effect : Effect.values()) {
			if (effect.getValue() == value) {
				return effect;
			}
		}
		return Effect.NO_VALUE;
	}

	private int value;
}
