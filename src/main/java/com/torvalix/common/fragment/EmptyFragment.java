/*
 * Returns a bare FrameLayout as its view, so the host gets a blank screen that still carries
 * TorvalixFragment's listener and arguments.
 */
package com.torvalix.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A screen with nothing on it.
 */
public class EmptyFragment extends TorvalixFragment {

	/**
	 * This factory takes the listener first, the opposite order to
	 * ContactPickerFragment.newInstance.
	 */
	public static EmptyFragment newInstance(PickListener fragmentListener, Bundle args) {
		EmptyFragment fragment = new EmptyFragment();
		fragment.fragmentListener = fragmentListener;
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}
}
