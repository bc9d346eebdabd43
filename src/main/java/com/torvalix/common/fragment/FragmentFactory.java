/*
 * Contract for turning a view id, pick listener and arguments into a fragment.
 */
package com.torvalix.common.fragment;

import android.os.Bundle;

public interface FragmentFactory {
	public TorvalixFragment create(int viewID, PickListener pickerListener, Bundle args);
}
