/*
 * Lets a presenter read and replace the shortcut shown by a view, and ask which slot it occupies.
 */
package com.torvalix.norrimex.pro.shortcut.card_feature_ui;

import com.torvalix.norrimex.pro.shortcut.ShortcutAction;

public interface ShortcutHost {
    ShortcutAction getShortcut();

    void setShortcut(ShortcutAction shortcut);

    int getShortcutPosition();
}
