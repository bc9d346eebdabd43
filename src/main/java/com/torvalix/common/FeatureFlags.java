/*
 * Holds one mutable, process-wide boolean flag that starts out true.
 */
package com.torvalix.common;

/**
 * Global flags
 */
public class FeatureFlags {

	public static boolean enabled = true;
}
