/*
 * Hosts the editor that binds a shortcut to one widget slot. onCreate builds a
 * ShortcutSettingController with this fragment as its save listener, and inflateView inflates and
 * binds the controller's layout. onActivityCreated starts a new shortcut only when the bridge
 * reports light groups. On save, the shortcut is stored at the slot from the "widget_pos"
 * argument, and the pick listener gets this fragment's tag.
 */
package com.torvalix.norrimex.pro.widget;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.pro.shortcut.ShortcutAction;
import com.torvalix.norrimex.pro.shortcut.ShortcutSettingController;
import com.torvalix.norrimex.pro.shortcut.card_feature_ui.ShortcutActionManager;

public class WidgetActionBinderFragment
		extends TorvalixFragment
		implements ShortcutSettingController.ShortcutSavedListener {
	private ShortcutSettingController binder;

	/**
	 * The args bundle must carry the int "widget_pos" that onShortcutSaved reads; if it is absent,
	 * getInt yields 0 and the shortcut is saved into the first slot.
	 */
	public static TorvalixFragment newInstance(PickListener fragmentListener, Bundle args) {
		WidgetActionBinderFragment fragment = new WidgetActionBinderFragment();
		fragment.fragmentListener = fragmentListener;
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here so it exists before inflateView asks it for the layout; the hosting activity
		// must be a BaseHueActivity or the cast throws.
		binder = new ShortcutSettingController((BaseHueActivity)getActivity(), this, "widget_binder");
	}

	@Override
	public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(binder.getLayout(), container, false);
		binder.bindView(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The group picker opens only when the bridge has groups. With none the bound view is left
		// as is.
		if (!BridgeConnectionManager.getInstance().getResourceStore().getLightGroups().isEmpty()) {
			binder.prepareNewShortcut();
		}
	}

	@Override
	@TargetApi(24)
	public void onShortcutSaved(ShortcutAction shortcut) {
		// The slot index comes from the fragment's arguments, not from the shortcut, and is read
		// only at save time.
		ShortcutActionManager.getInstance().saveShortcut(getArguments().getInt("widget_pos"), shortcut);
		fragmentListener.onPick(getTag());
	}
}
