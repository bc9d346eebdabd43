package com.torvalix.bridge;

import java.util.Map;

/**
 * Notified when a bridge operation finishes, succeeds or fails.
 */
public interface BridgeOperationCallback {
    void onComplete();

    /**
     * Runs on the thread of the bridge response.
     */
    void onResult(boolean success, int returnCode, Map<String, String> results);

    /**
     * Runs on the main looper after onResult, with the same values.
     */
    void onUiResult(boolean success, int returnCode, Map<String, String> results);
}
