/*
 * Holds the shortcut and slot index that a presenter works on; setShortcut swaps the action while
 * the position stays fixed from construction.
 */
package com.torvalix.norrimex.pro.widget;

import com.torvalix.norrimex.pro.shortcut.ShortcutAction;
import com.torvalix.norrimex.pro.shortcut.card_feature_ui.ShortcutHost;

class WidgetItemData implements ShortcutHost {
	private ShortcutAction shortcut;
	private int position;

	public WidgetItemData(ShortcutAction shortcut, int position) {
		this.shortcut = shortcut;
		this.position = position;
	}

	@Override
	public ShortcutAction getShortcut() {
		return shortcut;
	}

	@Override
	public int getShortcutPosition() {
		return position;
	}

	@Override
	public void setShortcut(ShortcutAction action) {
		shortcut = action;
	}
}
