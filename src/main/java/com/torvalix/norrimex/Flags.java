/*
 * Boxed Boolean constants holding true and false, shared as fixed flags.
 */
package com.torvalix.norrimex;

public final class Flags {
    public static final Boolean ENABLED = true;
    public static final Boolean DISABLED = false;
}
