/*
 * Builds picker fragments from a numeric view id: id 1000 yields a contact picker created from the
 * given arguments and pick listener, and any other id yields null.
 */
package com.torvalix.common.fragment;

import android.os.Bundle;
import android.util.SparseArray;

public class DefaultFragmentFactory implements FragmentFactory {
	
	private static SparseArray<TorvalixFragment> cache = new SparseArray(5);

	@Override
	public TorvalixFragment create(int viewId, PickListener pickListener, Bundle args) {

		TorvalixFragment fragment = null;

		switch (viewId) {
		case 1000: // contact picker
			TorvalixFragment contactPickerFragment;
			contactPickerFragment = ContactPickerFragment.newInstance(args, pickListener);
			fragment = contactPickerFragment;
				break;
		}
		return fragment;
	}

}
