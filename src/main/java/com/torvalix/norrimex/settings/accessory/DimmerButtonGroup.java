/*
 * Makes the four dimmer buttons in a layout act as a single-choice group. Each click marks that
 * view activated, clears the previous one, and reports the matching DimmerButton to the listener.
 */
package com.torvalix.norrimex.settings.accessory;

import android.view.View;

import com.torvalix.norrimex.R;

public class DimmerButtonGroup implements View.OnClickListener{
	private View onButton;
	private View offButton;
	private View briHighButton;
	private View briLowButton;
	/**
	 * The currently activated button; null until the first click.
	 */
	private View selectedView;
	private ButtonSelectionListener listener;

	public DimmerButtonGroup(View parentView, ButtonSelectionListener listener) {
		this.listener = listener;
		bindButtons(parentView);
	}

	private void bindButtons(View parentView) {
		// The buttons are looked up inside the dimmer_switch container, which must exist in the
		// parent view.
		View dimmerSwitch = parentView.findViewById(R.id.dimmer_switch);
		onButton = dimmerSwitch.findViewById(R.id.on);
		offButton = dimmerSwitch.findViewById(R.id.off);
		briHighButton = dimmerSwitch.findViewById(R.id.bri_high);
		briLowButton = dimmerSwitch.findViewById(R.id.bri_low);

		onButton.setOnClickListener(this);
		offButton.setOnClickListener(this);
		briHighButton.setOnClickListener(this);
		briLowButton.setOnClickListener(this);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bri_high:
				selectButton(briHighButton, DimmerButton.BRI_HIGH);
				break;

			case R.id.bri_low:
				selectButton(briLowButton, DimmerButton.BRI_LOW);
				break;

			case R.id.off:
				selectButton(offButton, DimmerButton.OFF);
				break;

			case R.id.on:
				selectButton(onButton, DimmerButton.ON);
				break;
		}
	}

	private void selectButton(View clickedView, DimmerButton button) {
		// Deactivating the old view first keeps at most one button activated; the listener is told
		// even when the same button is clicked again.
		if (selectedView != null)
			selectedView.setActivated(false);

		selectedView = clickedView;
		selectedView.setActivated(true);
		listener.onButtonSelected(button);
	}

	public interface ButtonSelectionListener {
		void onButtonSelected(DimmerButton button);
	}
}
