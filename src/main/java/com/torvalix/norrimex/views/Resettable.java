/*
 * Declares one method, onReset, for implementers to react to a reset.
 */
package com.torvalix.norrimex.views;

public interface Resettable {
    public void onReset();
}
