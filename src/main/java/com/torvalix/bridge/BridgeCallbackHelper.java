/*
 * Static helper whose notifyComplete accepts a callback and calls none of its methods.
 */
package com.torvalix.bridge;

public abstract class BridgeCallbackHelper {

    // Intentionally does nothing.
    public static void notifyComplete(BridgeOperationCallback bridgeOperationCallback) {
    }
}
