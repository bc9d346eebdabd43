package com.philips.lighting.hue.sdk.wrapper.domain.clip;

import java.util.Arrays;

/**
 * Contains a double precision floating point pair.
 */
public class DoublePair {

	/**
	 * The value.
	 */
	private double[] value;

	/**
	 * Both public constructors delegate here. Every path that assigns value stores a two-element
	 * array, so the pair always has exactly two entries.
	 */
	@SuppressWarnings("unused")
	private DoublePair(double[] value, boolean b) {
		this.value = value;
	}

	/**
	 * Creates a new pair and initializes the values to the parameters.
	 *
	 * @param value1 the first double
	 * @param value2 the second double
	 */
	public DoublePair(double value1, double value2) {
		this (new double[] { value1, value2 }, false);
	}

	/**
	 * Constructor without values.
	 */
	public DoublePair() {
		// Without values the pair starts as (0.0, 0.0). Its hashCode is then 31 + 961 = 992.
		this (new double[2], true);
	}

	/**
	 * Gets the data value.
	 *
	 * @return the data value
	 */
	public double[] getValue() {
		// Returns the backing array itself, so writing to it changes this pair and its hash.
		return value;
	}

	/**
	 * Sets the data to the given value.
	 *
	 * @param value1 the value1
	 * @param value2 the value2
	 */
	public void setValue(double value1, double value2) {
		value = new double[] { value1, value2 };
	}

	/**
	 * Sets the given values.
	 *
	 * @param value the value
	 */
	public void setValues(double[] value) {
		// Arrays of any other length are ignored and the old pair is kept. The array is stored
		// without copying, and a null array throws NullPointerException.
		if (value.length == 2) {
			this.value = value;
		}
	}

	/**
	 * Gets the first double
	 *
	 * @return the first double
	 */
	public double getValue1() {
		return value[0];
	}

	/**
	 * Gets the second double
	 *
	 * @return the second double
	 */
	public double getValue2() {
		return value[1];
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result *= prime;
		result += Arrays.hashCode(value);
		return result;
	}

	@Override
	public boolean equals(Object object) {
		// Besides another DoublePair, a two-element Double[] or double[] holding the same values
		// also counts as equal.
		boolean result;
		if (this == object) {
			result = true;
		} else if (super.equals(object)) {
			result = true;
		} else if (object == null) {
			result = false;
		} else if (getClass() == object.getClass()) {
			DoublePair other = (DoublePair) object;
			if (this.value.length != other.value.length) {
				return false;
			}
			if (this.value[0] == other.value[0] && this.value[1] == other.value[1]) {
				result = true;
			} else {
				result = false;
			}
		} else if (object.getClass() == Double[].class) {
			Double[] other = (Double[]) object;
			if (other.length != 2) {
				return false;
			}
			if (other[0].doubleValue() == this.value[0] && other[1].doubleValue() == this.value[1]) {
				result = true;
			} else {
				result = false;
			}
		} else if (object.getClass() == double[].class) {
			double[] other = (double[]) object;
			if (other.length != 2) {
				return false;
			}
			if (other[0] == this.value[0] && other[1] == this.value[1]) {
				result = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}

		return result;
	}

}
