/*
 * Warms ShortcutActionManager's cache by reading slots 0 to 11, so each stored shortcut is parsed
 * once; empty slots stay uncached.
 */
package com.torvalix.norrimex.pro.shortcut.card_feature_ui;

public class ShortcutRefreshTask implements Runnable {
    @Override
    public void run() {
        ShortcutActionManager actionManager = ShortcutActionManager.getInstance();
        // Loads every slot into the manager's cache
        for (int i = 0; i < ShortcutActionManager.TOTAL_SHORTCUTS; i++) {
            // The return value is discarded; only the caching side effect matters.
            actionManager.getShortcut(i);
        }
    }
}
