/*
 * Edits one dimmer switch: its name, the group it controls, and the light presets saved as its
 * states. It loads a switch by an id handed over through the arguments and works on a copy of it.
 * The user can rename the switch, pick an owning group, choose which button to program, and pick
 * presets for the on button. A rename is sent at once through setName. The group and presets are
 * saved together by saveRules, which is skipped when the copy still equals the store's switch. A
 * load failure and a successful save both end the screen through the pick listener.
 */
package com.torvalix.norrimex.settings.accessory;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torvalix.bridge.BridgeCallbackHelper;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.common.BaseActivity;
import com.torvalix.common.Logger;
import com.torvalix.common.manager.ScheduleUtils;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.common.util.Toaster;
import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.hue.scene.LightSetting;
import com.torvalix.hue.scene.SwitchWrapper;
import com.torvalix.hue.scene2.LightingPreset;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SettingsEvents;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.control.color_and_mood.MoodButtons;
import com.torvalix.norrimex.control.color_and_mood.MoodListener;
import com.torvalix.norrimex.control.light_and_group.device_picker.DevicePicker;

import java.util.List;
import java.util.Map;

public class DimmerSwitchConfigureFragment extends TorvalixFragment implements MoodListener {
	/**
	 * Working copy of the switch being edited; null when loading failed, in which case
	 * onViewCreated reports the error instead of binding views.
	 */
	private SwitchWrapper dimmer;
	private TextView groupNameView;
	private TextView dimmerNameView;
	private EditText dimmerNameEdit;
	private TextView userMessageView;
	private View closeButton;
	private View editButton;
	private View doneButton;
	private MoodButtons actionPicker;
	private View onBehaviorView;
	/**
	 * The button chosen in the DimmerButtonGroup; null until the user picks one, which
	 * updateMessage treats as a prompt to choose.
	 */
	private DimmerButton selectedButton;
	private DimmerButtonGroup buttonPicker;

	public static TorvalixFragment newInstance(PickListener fragmentListener, Bundle args) {
		DimmerSwitchConfigureFragment fragment = new DimmerSwitchConfigureFragment();
		fragment.fragmentListener = fragmentListener;
		fragment.setArguments(args != null ? args : new Bundle());
		return fragment;
	}

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loading is skipped when no listener is set, since showLoadError calls the listener
		// unguarded; after an activity recreate, onReattachedAfterActivityRecreate loads instead.
		if (fragmentListener != null) {
			loadDimmer();
		}
	}

	private void loadDimmer() {
		// -1 marks a missing data argument; otherwise the int is a key passed to
		// ScheduleUtils.take, which must yield the switch id as a String.
		int data = getArguments().getInt("data", -1);
		if (data==-1) {
			showLoadError();
		}
		else {
			Object dimmerId = ScheduleUtils.take(Integer.valueOf(data));
			if (dimmerId instanceof String) {
				// An id not found in the store leaves dimmer null, which onViewCreated reports
				// later.
				dimmer = BridgeConnectionManager.getInstance().getResourceStore()
						.getSwitch((String) dimmerId);

				// make a copy of this dimmer
				if (dimmer != null)
					dimmer = dimmer.copy();
			}
			else {
				showLoadError();
			}
		}
	}

	@Override protected void onReattachedAfterActivityRecreate() {
		loadDimmer();
	}

	private void showLoadError() {
		showShortToast(getString(R.string.some_error));
		Logger.error("DimmerSwitchConfigureFragment", "Mandatory Argument Missing : MDimmerSwitch");
		SystemTracker.trackMandatoryDataMissing("dimmer_configure");
		// Hands back to the listener with this fragment's tag, the same call that a successful
		// save makes.
		fragmentListener.onPick(getTag());
	}

	@Override public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dimmer_setup_layout, container, false);
	}

	@Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (dimmer == null) {
			showLoadError();
		}
		else {
			bindViews(view);
			// Only a change of selection updates the message, so clicking the active button again
			// does nothing here.
			buttonPicker = new DimmerButtonGroup(view, buttonId -> {
				if (selectedButton != buttonId) {
					selectedButton = buttonId;
					updateMessage();
				}
			});
			refreshUi();
		}
	}

	private void bindViews(View view) {
		groupNameView = (TextView) view.findViewById(R.id.group_name);
		groupNameView.setOnClickListener(this);

		dimmerNameView = (TextView) view.findViewById(R.id.dimmer_name);
		dimmerNameEdit = (EditText) view.findViewById(R.id.dimmer_name_et);
		userMessageView = (TextView) view.findViewById(R.id.user_message);
		onBehaviorView = view.findViewById(R.id.on_behavior);

		actionPicker = new MoodButtons(this, onBehaviorView);

		closeButton = view.findViewById(R.id.close);
		closeButton.setOnClickListener(this);

		editButton = view.findViewById(R.id.edit);
		editButton.setOnClickListener(this);

		doneButton = view.findViewById(R.id.done);
		doneButton.setOnClickListener(this);

		view.findViewById(R.id.save).setOnClickListener(this);
	}

	private void refreshUi() {
		showDisplayMode();
		updateGroupName();
		updateMessage();
	}

	private void updateMessage() {
		// Priority runs from no group, to no button, to the button's own text; only ON shows the
		// preset picker, and the other buttons show a message naming the group.
		if (dimmer.getOwner() == null) {
			userMessageView.setText(R.string.please_select_group);
			hideOnBehavior();
		}
		else if (selectedButton == null) {
			userMessageView.setText(R.string.please_select_dimmer_button_to_program);
			hideOnBehavior();
		}
		else {
			switch (selectedButton) {
				case ON:
					showOnBehavior();
					break;

				case BRI_HIGH:
					showMessage(R.string.dimmer_bri_high_user_message);
					break;

				case BRI_LOW:
					showMessage(R.string.dimmer_bri_low_user_message);
					break;

				case OFF:
					showMessage(R.string.dimmer_off_user_message);
					break;
			}
		}
	}

	private void showOnBehavior() {
		showMessage(R.string.select_action_on_clicks);
		onBehaviorView.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the string's placeholder with the owner's name, so callers must have checked that an
	 * owner is set.
	 */
	private void showMessage(int stringId) {
		userMessageView.setText(StringFormatter.getString(stringId,
				new Object[] { dimmer.getOwner().getName() }));
		hideOnBehavior();
	}

	private void hideOnBehavior() {
		// Hiding the picker also forces the message visible, so every branch of updateMessage
		// leaves the message shown.
		onBehaviorView.setVisibility(View.GONE);
		userMessageView.setVisibility(View.VISIBLE);
	}

	private void updateGroupName() {
		if (dimmer.getOwner() == null) {
			groupNameView.setText(R.string.click_to_select_group);
		}
		else {
			groupNameView.setText(dimmer.getOwner().getName());
			// The group's on icon is drawn at the start of the name.
			groupNameView.setCompoundDrawablesWithIntrinsicBounds(dimmer.getOwner().getOnIconRes(), 0, 0, 0);
		}
	}

	private void showDisplayMode() {
		closeButton.setVisibility(View.GONE);
		doneButton.setVisibility(View.GONE);
		editButton.setVisibility(View.VISIBLE);
		dimmerNameEdit.setVisibility(View.GONE);
		dimmerNameView.setText(dimmer.getName());
		dimmerNameView.setVisibility(View.VISIBLE);
	}

	private void showEditMode() {
		dimmerNameView.setVisibility(View.GONE);
		dimmerNameEdit.setText(dimmer.getName());
		// Places the cursor after the last character, for example at 7 for a seven-character name.
		dimmerNameEdit.setSelection(dimmer.getName().length());
		dimmerNameEdit.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.VISIBLE);
		doneButton.setVisibility(View.VISIBLE);
		editButton.setVisibility(View.GONE);
	}

	private void saveName() {
		// The name is trimmed first, so a name of only spaces counts as empty and "Lamp " compares
		// equal to "Lamp".
		final String name = dimmerNameEdit.getText().toString().trim();
		if (name.isEmpty()) {
			showShortToast(getString(R.string.please_enter_name));
		}
		else if (name.equals(dimmer.getName())) {
			showShortToast(getString(R.string.updated_successfully));
			showDisplayMode();
		}
		else {
			initProgressDialog(R.string.please_wait);
			Toaster.hideKeyboard(dimmerNameEdit, (BaseActivity) getActivity());
			// setName returns whether the request went out; the dialog shows only then, otherwise
			// the user gets a no-connection toast.
			if (dimmer.setName(name, createRenameCallback()))
				progressDialog.show();
			else
				showShortToast(getString(R.string.no_connection));
		}
	}

	private BridgeOperationCallback createRenameCallback() {
		return new BridgeOperationCallback() {
			@Override public void onResult(boolean success, int responseType, Map<String, String> errorMessages) {
			}

			@Override public void onUiResult(final boolean success, final int responseType, Map<String, String> errorMessages) {
				// The reply can arrive after the fragment is gone, so the UI work is skipped once
				// isDead is true.
				if (!isDead()) {
					dismissProgressDialog();
					showShortToast(getString(success ? R.string.updated_successfully : R.string.some_error));
					showDisplayMode();
				}
			}

			@Override public void onComplete() {
				BridgeCallbackHelper.notifyComplete(this);
			}
		};
	}

	private void pickGroup() {
		new DevicePicker<>(DevicePicker.MODE_PICK_GROUP, (BaseHueActivity) getActivity(),
				createGroupPickerCallback()).setSingleSelect(true).show();
	}

	private DevicePicker.DeviceSelectionListener<LightGroup> createGroupPickerCallback() {
		// Relies on the list holding at least one group; the first becomes the copy's new owner,
		// then the label and message are redrawn.
		return list -> {
			LightGroup group = list.get(0);
			dimmer.setOwner(group);
			updateGroupName();
			updateMessage();
		};
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close:
				showDisplayMode();
				break;

			case R.id.done:
				saveName();
				break;

			case R.id.edit:
				showEditMode();
				break;

			case R.id.group_name:
				pickGroup();
				break;

			case R.id.save:
				saveBehavior();
				break;

			default:
				super.onClick(v);
		}
	}

	private void saveBehavior() {
		// Saving needs a group, so without one the picker opens instead.
		if (dimmer.getOwner() == null) {
			pickGroup();
		}
		else {
			// The store's current switch is looked up by id both to confirm it still exists and to
			// compare it against the edited copy.
			SwitchWrapper existingDimmer = BridgeConnectionManager.getInstance().getResourceStore().getSwitch(dimmer.getIdentifier());
			if (existingDimmer == null) {
				SystemTracker.trackDevStat("dimmer_null_while_programming");
				showShortToast(getString(R.string.some_error));
			}
			else {
				List<LightingPreset> selectedMoods = actionPicker.getSelectedMoods();
				if (selectedMoods.isEmpty()) {
					showShortToast(getString(R.string.please_choose_action));
				}
				else {
					// One LightSetting per selected preset, in picker order: three presets fill
					// states[0] to states[2].
					LightSetting[] states = new LightSetting[selectedMoods.size()];
					int index = 0;
					for (LightingPreset theme : selectedMoods) {
						states[index] = theme.getState();
						index++;
					}

					dimmer.setStates(states);

					// If nothing differs from the store's switch, success is shown without
					// contacting the bridge.
					if (existingDimmer.equals(dimmer)) {
						showShortToast(getString(R.string.updated_successfully));
					}
					else {
						initProgressDialog(R.string.please_wait);
						progressDialog.show();
						dimmer.saveRules(createSaveCallback());
					}
				}
			}
		}
	}

	private BridgeOperationCallback createSaveCallback() {
		return new BridgeOperationCallback() {
			@Override public void onResult(boolean success, int responseType, Map<String, String> errorMessages) {
				SettingsEvents.dimmerConfigured(success);
			}

			@Override public void onUiResult(final boolean success, final int responseType, Map<String, String> errorMessages) {
				if (!isDead()) {
					dismissProgressDialog();
					showShortToast(success ? getString(R.string.updated_successfully)
											: getString(R.string.some_error));
					// Only success closes the screen; on failure the editor stays open so the user
					// can retry.
					if (success)
						fragmentListener.onPick(getTag());
				}
			}

			@Override public void onComplete() {
				BridgeCallbackHelper.notifyComplete(this);
			}
		};
	}

	// implementation of MoodListener
	@Override public void onMoodSelected(LightingPreset theme) {
		// Picking a preset applies it to the owning group at once; with no group yet, the group
		// picker opens instead.
		if (dimmer.getOwner() == null) {
			pickGroup();
		}
		else {
			dimmer.getOwner().applyEffect(theme);
		}
	}
}
