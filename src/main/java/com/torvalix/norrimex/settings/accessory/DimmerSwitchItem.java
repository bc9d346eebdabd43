/*
 * Builds and drives one row of the dimmer switch list, showing the switch name and last-used text
 * plus an overflow menu. Edit opens the switch editor through NavigationManager. Delete asks for
 * confirmation in a dialog, then calls deleteSwitch and reports the outcome with a toast. The
 * wrapped switch can be replaced with setDimmer and the row redrawn with bindView, so a row can be
 * refreshed in place.
 */
package com.torvalix.norrimex.settings.accessory;

import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvalix.bridge.BridgeCallbackHelper;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.common.DialogHelper;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.common.util.Toaster;
import com.torvalix.hue.scene.SwitchWrapper;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SettingsEvents;
import com.torvalix.norrimex.factory.NavigationManager;

import java.util.Map;

public class DimmerSwitchItem implements View.OnClickListener {
	private BaseHueActivity activity;
	private SwitchWrapper dimmer;

	public DimmerSwitchItem(BaseHueActivity activity, SwitchWrapper dimmer) {
		this.activity = activity;
		this.dimmer = dimmer;
	}

	public View createView(ViewGroup parent) {
		View this_ = LayoutInflater.from(parent.getContext()).inflate(R.layout.dimmer_tuple,
				parent, false);
		bindView(this_);
		return this_;
	}

	/**
	 * Can be called again on an existing row; it overwrites both texts and reattaches the menu
	 * listener.
	 */
	public void bindView(View this_) {
		((TextView) this_.findViewById(R.id.dimmer_name)).setText(dimmer.getName());
		((TextView) this_.findViewById(R.id.last_updated))
				.setText(StringFormatter.getString(R.string.last_used,
                                                             new Object[] { dimmer.getLastUpdatedText() }));
		this_.findViewById(R.id.menu).setOnClickListener(this);
	}

	public SwitchWrapper getDimmer() {
		return dimmer;
	}

	/**
	 * Returns this so a caller can chain bindView; the row is not redrawn until bindView is
	 * called.
	 */
	public DimmerSwitchItem setDimmer(SwitchWrapper switchWrapper) {
		this.dimmer = switchWrapper;
		return this;
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
            case R.id.menu:
                showMenu(v);
                break;

		}
	}

	private void showMenu(View v) {
		PopupMenu popupMenu = Toaster.showPopupMenu(activity, R.menu.overflow_item_shortcut, v, createMenuItemListener());
		popupMenu.show();
	}

	private void openEditor() {
		NavigationManager.openDimmerSwitch(activity, dimmer);
	}

	private void confirmDelete() {
		// Request id 1 and null data are passed through to the listener, which ignores both.
		DialogHelper.DialogConfig dialogConfig = new DialogHelper.DialogConfig(1, activity.getString(R.string.delete_dimmer), activity.getString(R.string.delete_dimmer_description),  activity.getString(R.string.yes), activity.getString(R.string.cancel),  null, createConfirmCallback());
		DialogHelper.showAlertDialog(dialogConfig,  activity);
	}

	private DialogHelper.DialogClickListener createConfirmCallback() {
		return new DialogHelper.DialogClickListener() {
			@Override public void onPositiveClick(int requestId, Object data) {
				// deleteSwitch returns whether the request went out; the progress dialog appears
				// only then, otherwise nothing is shown.
				if (dimmer.deleteSwitch(createDeleteCallback()))
					activity.showProgressDialog(R.string.please_wait);
			}

			@Override public void onNegativeClick(int requestId, Object data) {

			}
		};
	}

	private BridgeOperationCallback createDeleteCallback() {
		return new BridgeOperationCallback() {
			@Override public void onResult(boolean success, int responseType, Map<String, String> errorMessages) {
				SettingsEvents.dimmerDeleted(success);
			}

			@Override public void onUiResult(boolean success, int responseType, Map<String, String> errorMessages) {
				// The dialog is hidden only while the activity is alive, but the result toast is
				// shown either way.
				if (!activity.isDestroyed()) {
					activity.hideProgressDialog();
				}
				Toaster.showToast(activity, success ? R.string.deleted_successfully : R.string.some_error);
			}

			@Override public void onComplete() {
				BridgeCallbackHelper.notifyComplete(this);
			}
		};
	}

	private PopupMenu.OnMenuItemClickListener createMenuItemListener() {
		return menuItem -> {
			// Returns true only for edit and delete, so other items stay unhandled.
			boolean handled = false;
			if (menuItem.getItemId()== R.id.edit) {
				handled = true;
				openEditor();
			}
			else if (menuItem.getItemId()==R.id.delete) {
				handled = true;
				SettingsEvents.deleteDimmer();
				confirmDelete();
			}
			return handled;
		};
	}
}
