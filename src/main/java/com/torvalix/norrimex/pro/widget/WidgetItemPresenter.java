/*
 * Renders one widget grid item into RemoteViews and handles taps on it by filling in the
 * ShortcutPresenter hooks. The constructor loads the shortcut stored at the given slot and wraps
 * it in WidgetItemData. WidgetBroadcastReceiever builds it with null views only to call onTap.
 */
package com.torvalix.norrimex.pro.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.torvalix.common.util.StringFormatter;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.pro.shortcut.ShortcutAction;
import com.torvalix.norrimex.pro.shortcut.card_feature_ui.ShortcutActionManager;
import com.torvalix.norrimex.pro.shortcut.card_feature_ui.ShortcutPresenter;

public class WidgetItemPresenter extends ShortcutPresenter {
	private RemoteViews views;

	public WidgetItemPresenter(Context context, RemoteViews views, int position){
		super(context, new WidgetItemData(ShortcutActionManager.getInstance().getShortcut(position), position));
		this.views = views;
	}

	@Override
	protected void attachListeners() {
		Intent clickIntent = new Intent();
		Bundle extras = new Bundle();
		// The key matches the extra the receiver reads; this fill-in intent is merged into the
		// template set on R.id.content in WidgetProvider, so each item sends its own slot.
		extras.putInt("widget_position", host.getShortcutPosition());
		clickIntent.putExtras(extras);
		views.setOnClickFillInIntent(R.id.content, clickIntent);
	}

	@Override
	protected void bindShortcut(ShortcutAction action, LightGroup group) {
		// Availability for the given group drives the text color, icon and indicator together:
		// light blue with the on icon when available, medium gray with the off icon otherwise.
		boolean isAvailable = action.isAvailableFor(group);
		views.setTextViewText(R.id.text, action.getName());
		views.setTextColor(R.id.text, StringFormatter.getColor(isAvailable ? R.color.no_theme_colorBlueLightOn : R.color.no_theme_medium_gray_2));
		views.setImageViewResource(R.id.icon, isAvailable ? R.drawable.a19_on_no_theme : R.drawable.a19_off_no_theme_med_gray);
		views.setImageViewResource(R.id.state_indicator, isAvailable ? R.color.no_theme_colorBlueLightOn : R.color.no_theme_medium_gray_2);
	}

	@Override
	protected int getUnlockIcon() {
		return R.drawable.ic_lock_open_med_gray_24dp;
	}

	@Override
	protected void showPlaceholder(int placeholderResId) {
		// Unlocked slots always show create new; locked slots show create new only for the first
		// slot and unlock for every other, so a locked second slot reads unlock.
		boolean isFirst = isFirstSlot();
		if (isSlotUnlocked()) {
			views.setTextViewText(R.id.text, StringFormatter.getString(R.string.create_new));
			views.setTextColor(R.id.text, StringFormatter.getColor(R.color.no_theme_medium_gray_2));
		} else {
			views.setTextViewText(R.id.text, isFirst ? StringFormatter.getString(R.string.create_new) : StringFormatter.getString(R.string.unlock));
			views.setTextColor(R.id.text, StringFormatter.getColor(R.color.no_theme_medium_gray_2));
		}
		views.setImageViewResource(R.id.icon, placeholderResId);
		views.setImageViewResource(R.id.state_indicator, R.color.no_theme_medium_gray_2);
	}

	@Override
	protected void showNoConnection() {
		views.setTextViewText(R.id.text, StringFormatter.getString(R.string.no_connection));
		views.setTextColor(R.id.text, StringFormatter.getColor(R.color.no_theme_medium_gray_2));
		views.setImageViewResource(R.id.icon, R.drawable.ic_exclamation_gray);
		views.setImageViewResource(R.id.state_indicator, R.color.no_theme_medium_gray_2);
	}

	@Override
	protected void editShortcut(ShortcutAction action) {
		// The passed action is ignored; the widget creator opens for this item's slot position.
		NavigationManager.openWidgetCreator(context, host.getShortcutPosition());
	}

	@Override
	protected String getKey() {
		return "widget";
	}
}
