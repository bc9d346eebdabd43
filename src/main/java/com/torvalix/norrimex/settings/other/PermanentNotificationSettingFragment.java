/*
 * Edits the permanent connection notification: whether it is shown, its style (plain, shortcut
 * actions or group control) and four shortcut slots keyed 996 to 999. onViewCreated binds the
 * views, loads the stored choices from SharedPrefManager and fills the slots. The radio listeners
 * only change visibility, while shortcut edits are saved at once through ShortcutActionManager.
 * The save button writes the on/off and style flags, restarts the connection service if on/off
 * changed, logs style changes, picks a default group and reports the fragment's tag to the
 * PickListener. Without pro, only slot 996 can be edited and the other slots lead to the payment
 * screen.
 */
package com.torvalix.norrimex.settings.other;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.common.manager.EventLogger;
import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SettingsEvents;
import com.torvalix.norrimex.control.connection.ConnectionForegroundService;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.pro.shortcut.ShortcutAction;
import com.torvalix.norrimex.pro.shortcut.ShortcutSettingDialog;
import com.torvalix.norrimex.pro.shortcut.card_feature_ui.ShortcutActionManager;

import java.util.List;

public class PermanentNotificationSettingFragment extends TorvalixFragment implements View.OnLongClickListener {

    RadioButton yesButton;
    RadioButton noButton;
    TextView descriptionText;
    TextView tipText;

    private View shortcutsContainer;
    /**
     * Stored allowed flag as it was when the view was created; saveSettings compares the new value
     * against it to decide whether the service restarts.
     */
    private boolean notificationEnabled;
    private ShortcutActionManager shortcutManager;
    RadioButton shortcutStyleButton;
    RadioButton groupStyleButton;
    private RadioGroup styleGroup;
    /**
     * Stored style flags from view creation; saveStyle compares them with the newly written values
     * to detect a change.
     */
    private boolean savedShortcutStyle;
    private boolean savedGroupStyle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shortcutManager = ShortcutActionManager.getInstance();
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_permanent_notification, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        yesButton = rootView.findViewById(R.id.yes);
        noButton = rootView.findViewById(R.id.no);
        descriptionText = rootView.findViewById(R.id.description);
        shortcutsContainer = rootView.findViewById(R.id.notif_shortcuts);
        tipText = rootView.findViewById(R.id.tip);
        // Must come after shortcutsContainer is found, because checking a style inside fires the
        // style listener, which reads shortcutsContainer.
        bindStyleViews(rootView);

        ((RadioGroup) rootView.findViewById(R.id.user_selection)).setOnCheckedChangeListener(createToggleListener());

        // The toggle listener is already set, so checking yes also runs showEnabledState through
        // it; the direct call repeats that. When the flag is off, neither yes nor no is checked,
        // and saveSettings refuses to save until the user picks one.
        SharedPrefManager pref = SharedPrefManager.getInstance();
        notificationEnabled = pref.isPermNotifAllowed();
        if (notificationEnabled) {
            yesButton.setChecked(true);
            showEnabledState();
        } else {
            // Runs after bindStyleViews, so it hides the slots that the style listener may have
            // just shown.
            showDisabledState();
        }

        savedShortcutStyle = pref.isPermNotifShortcutActions();
        savedGroupStyle = pref.isPermNotifGroupControl();
        updateShortcuts();
        // Save is routed through onClick, which passes any id it does not handle to the super
        // implementation.
        rootView.findViewById(R.id.save).setOnClickListener(this);
    }

    private void updateShortcuts() {
        // The boolean from createSkuDetailsListener() is used as the pro flag for all four slots.
        final boolean pro = PaymentManager.startSetup().createSkuDetailsListener();
        bindShortcutSlot(pro, 996, (ViewGroup) shortcutsContainer.findViewById(R.id.notif_shortcut_1_ll), R.id.notif_shortcut_tv, R.id.notif_shortcut_icon);
        bindShortcutSlot(pro, 997, (ViewGroup) shortcutsContainer.findViewById(R.id.notif_shortcut_2_ll), R.id.notif_shortcut_tv_2, R.id.notif_shortcut_icon_2);
        bindShortcutSlot(pro, 998, (ViewGroup) shortcutsContainer.findViewById(R.id.notif_shortcut_3_ll), R.id.notif_shortcut_tv_3, R.id.notif_shortcut_icon_3);
        bindShortcutSlot(pro, 999, (ViewGroup) shortcutsContainer.findViewById(R.id.notif_shortcut_4_ll), R.id.notif_shortcut_tv_4, R.id.notif_shortcut_icon_4);
    }

    /**
     * Fills one slot from the stored shortcut for primaryKey. The container's tag holds the
     * ShortcutAction, or null when the slot is empty, and onShortcutClicked hands that tag to the
     * dialog as the action to edit. An empty slot shows "create new" with a plus when usable and
     * "unlock" with a lock otherwise; for example, slot 997 without pro shows unlock. The setters
     * replace earlier listeners, so rebinding does not stack them.
     */
    private void bindShortcutSlot(boolean pro, int primaryKey, ViewGroup shortCont, int tv, int iv) {
        // True for every slot with pro, and only for 996 without it.
        final boolean freePrimaryOnly = isShortcutSlotEnabled(pro, primaryKey);
        final ShortcutAction shortcutAction = shortcutManager.getShortcut(primaryKey);
        shortCont.setOnClickListener(this);
        shortCont.setOnLongClickListener(this);
        TextView shortcutText = shortCont.findViewById(tv);
        ImageView icon = shortCont.findViewById(iv);

        if (shortcutAction == null) {
            shortCont.setTag(null);
            shortcutText.setText(freePrimaryOnly ? R.string.create_new : R.string.unlock);
            icon.setImageResource(freePrimaryOnly ? R.drawable.ic_plus_small_notification : R.drawable.ic_lock_open_black_24dp);
        } else {
            shortCont.setTag(shortcutAction);
            shortcutText.setText(shortcutAction.getName());
            icon.setImageResource(R.drawable.a19);
        }
    }

    // Without pro only the first slot (996) can be used.
    private boolean isShortcutSlotEnabled(boolean pro, int slot) {
        return pro || slot == 996;
    }

    private void bindStyleViews(View rootView) {
        styleGroup = rootView.findViewById(R.id.notif_style);
        shortcutStyleButton = rootView.findViewById(R.id.style_with_shortcut);
        groupStyleButton = rootView.findViewById(R.id.style_group_control);
        RadioButton normalStyleButton = rootView.findViewById(R.id.style_plain);
        styleGroup.setOnCheckedChangeListener(createStyleListener());
        // Clearing first guarantees that the setChecked call below changes the selection and fires
        // the listener, which sets the slots' visibility.
        styleGroup.clearCheck();
        SharedPrefManager pref = SharedPrefManager.getInstance();
        // The shortcut style wins if both stored flags are set; with neither set, plain is
        // checked.
        if (pref.isPermNotifShortcutActions()) {
            shortcutStyleButton.setChecked(true);
        } else if (pref.isPermNotifGroupControl()) {
            groupStyleButton.setChecked(true);
        } else {
            normalStyleButton.setChecked(true);
        }
    }

    private RadioGroup.OnCheckedChangeListener createStyleListener() {
        return (group, checkedId) -> updateShortcutsVisibility();
    }

    /**
     * Reads only the style choice, so showDisabledState hides the slots on its own.
     */
    private void updateShortcutsVisibility() {
        if (shortcutStyleButton.isChecked()) {
            shortcutsContainer.setVisibility(View.VISIBLE);
        } else {
            shortcutsContainer.setVisibility(View.GONE);
        }
    }

    private void showEnabledState() {
        styleGroup.setVisibility(View.VISIBLE);
        updateShortcutsVisibility();
        descriptionText.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
    }

    private void showDisabledState() {
        shortcutsContainer.setVisibility(View.GONE);
        styleGroup.setVisibility(View.GONE);
        tipText.setVisibility(View.VISIBLE);
        descriptionText.setVisibility(View.VISIBLE);
        descriptionText.setActivated(false);
    }

    private RadioGroup.OnCheckedChangeListener createToggleListener() {
        return (group, checkedId) -> {
            // Ignores checkedId and reads yesButton, so any change in the group maps to enabled or
            // disabled.
            if (yesButton.isChecked()) {
                showEnabledState();
            } else {
                showDisabledState();
            }
        };
    }

    public static TorvalixFragment newInstance(PickListener fragmentListener, Bundle args) {
        PermanentNotificationSettingFragment f = new PermanentNotificationSettingFragment();
        f.fragmentListener = fragmentListener;
        f.setArguments(args);
        return f;
    }

    @Override
    public void onClick(View v) {
        // Each slot container maps to its key and to the ids of its text and icon, the same pairs
        // used in updateShortcuts.
        switch (v.getId()) {
            case R.id.notif_shortcut_1_ll:
                onShortcutClicked(v, 996, R.id.notif_shortcut_tv, R.id.notif_shortcut_icon);
                break;
            case R.id.notif_shortcut_2_ll:
                onShortcutClicked(v, 997, R.id.notif_shortcut_tv_2, R.id.notif_shortcut_icon_2);
                break;
            case R.id.notif_shortcut_3_ll:
                onShortcutClicked(v, 998, R.id.notif_shortcut_tv_3, R.id.notif_shortcut_icon_3);
                break;
            case R.id.notif_shortcut_4_ll:
                onShortcutClicked(v, 999, R.id.notif_shortcut_tv_4, R.id.notif_shortcut_icon_4);
                break;
            case R.id.save:
                saveSettings();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true for a slot consumes the long press, so the normal click handler does not
        // also open the dialog.
        boolean consumed = true;
        switch (view.getId()) {
            case R.id.notif_shortcut_1_ll:
                resetShortcut(996);
                break;
            case R.id.notif_shortcut_2_ll:
                resetShortcut(997);
                break;
            case R.id.notif_shortcut_3_ll:
                resetShortcut(998);
                break;
            case R.id.notif_shortcut_4_ll:
                resetShortcut(999);
                break;
            default:
                consumed = false;
        }
        return consumed;
    }

    /**
     * Deletes the stored shortcut and rebinds all four slots, so this slot returns to its empty
     * state. There is no pro check, so locked slots can be cleared too.
     */
    private void resetShortcut(int slot) {
        ShortcutActionManager.getInstance().deleteShortcut(slot);
        updateShortcuts();
    }

    private void onShortcutClicked(View v, int primaryKey, int tvId, int ivId) {
        final PaymentManager manager = PaymentManager.startSetup();
        // Pro state is queried again at click time, not taken from the last updateShortcuts.
        if (isShortcutSlotEnabled(manager.createSkuDetailsListener(), primaryKey)) {
            // The tag set by bindShortcutSlot is passed as the existing action, null for an empty
            // slot; the host must be a BaseHueActivity.
            ShortcutSettingDialog dialog = new ShortcutSettingDialog((BaseHueActivity) getActivity(), (ShortcutAction) v.getTag(), createShortcutCallback((ViewGroup) v, primaryKey, tvId, ivId), "notification_shortcuts");
            dialog.showDialog();
        } else {
            NavigationManager.openProPayment(getActivity(), "permanent_notif_settings");
        }
    }

    private ShortcutSettingDialog.ShortcutChangeListener createShortcutCallback(ViewGroup v, int primaryKey, int tvId, int ivId) {
        // Saves immediately, without waiting for the save button, then rebinds only this slot so
        // its name and icon show the new action.
        return action -> {
            shortcutManager.saveShortcut(primaryKey, action);
            bindShortcutSlot(PaymentManager.startSetup().createSkuDetailsListener(), primaryKey, v, tvId, ivId);
        };
    }

    private void saveSettings() {
        // Nothing is written unless one of the two radios is checked; onViewCreated leaves both
        // unchecked when the stored flag is off.
        if (yesButton.isChecked() || noButton.isChecked()) {
            SharedPrefManager pref = SharedPrefManager.getInstance();

            // Style flags are written even when the notification is turned off, taken from the
            // hidden style group's current state.
            pref.setPermNotifShortcutActions(shortcutStyleButton.isChecked());
            pref.setPermNotifGroupControl(groupStyleButton.isChecked());
            // Written before the comparison below, so isPermNotifAllowed returns the new value. A
            // screen opened with the notification off and saved with yes compares false to true,
            // logs "true" and restarts the service. Saving the same value again restarts nothing.
            pref.setPermNotifAllowed(yesButton.isChecked());
            EventLogger.sendBroadcast("app_permanent_notif_toggled", "perm_notif_fragment");
            if (notificationEnabled != pref.isPermNotifAllowed()) {
                SettingsEvents.prefKeyValue("connection_notification", Boolean.toString(!notificationEnabled));
                ConnectionForegroundService.restartService();
            }
            // Must follow the preference writes above, since saveStyle compares the saved snapshot
            // with the freshly written flags.
            saveStyle(pref);
            fragmentListener.onPick(getTag());
        } else {
            showShortToast(getString(R.string.please_choose_action));
        }
    }

    private void saveStyle(SharedPrefManager pref) {
        String prefVal = "normal";
        if (shortcutStyleButton.isChecked()) {
            prefVal = "shortcut";

        }
        if (groupStyleButton.isChecked()) {
            prefVal = "group";
            // Only the group style needs a target group, so a default is chosen only in that case.
            saveDefaultGroup(pref);
        }
        // Either flag changing counts as one style change, so the event is sent at most once.
        if (savedShortcutStyle != pref.isPermNotifShortcutActions()) {
            // Moving from shortcut to group flips the shortcut flag from true to false, so "group"
            // is logged once here.
            SettingsEvents.prefKeyValue("smart_notif_style", prefVal);
        } else if (savedGroupStyle != pref.isPermNotifGroupControl()) {
            SettingsEvents.prefKeyValue("smart_notif_style", prefVal);
        }
    }

    private void saveDefaultGroup(SharedPrefManager pref) {
        // Keeps a group the user already chose. Only an empty id is filled, using the first light
        // group, and an empty group list leaves it unset.
        if (TextUtils.isEmpty(pref.getPermNotifGroupId())) {
            List<LightGroup> lightGroups = BridgeConnectionManager.getInstance().getResourceStore().getLightGroups();
            if (!lightGroups.isEmpty()) {
                pref.setPermNotifGroupId(lightGroups.get(0).getId());
            }
        }

    }
}
