package com.torvalix.bridge;

import java.util.Map;

/**
 * Notified when a bridge operation finishes, succeeds or fails.
 */
public interface BridgeOperationCallback {
    void onComplete();

    void onFailure(boolean b, int i, Map<String, String> errors);

    void onSuccess(boolean b, int i, Map<String, String> errors);
}
