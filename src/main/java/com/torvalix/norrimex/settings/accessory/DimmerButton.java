/*
 * The four dimmer switch buttons that can be picked for programming.
 */
package com.torvalix.norrimex.settings.accessory;

public enum  DimmerButton {
	ON, BRI_HIGH, BRI_LOW, OFF
}
