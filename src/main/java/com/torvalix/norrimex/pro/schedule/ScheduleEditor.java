/*
 * Edits one schedule, or a set of schedules chosen through a ScheduleStrip, and saves them. The
 * constructor resolves the schedule's light group and builds three collaborators on the same
 * container: a ShortcutActionPanel for the light action, the strip, and a ScheduleEditorPanel for
 * timing. editedSchedule is the schedule the panels currently show; picking another entry in the
 * strip commits the action panel and rebuilds both panels for it. save checks group, strip entries
 * and name, then saveSchedules gates on accepted terms and pro status before handing one or
 * several schedules to AlarmDataManager.
 */
package com.torvalix.norrimex.pro.schedule;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.ScheduleEvents;
import com.torvalix.norrimex.control.light_and_group.device_picker.DevicePicker;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.AlarmDataManager;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.pro.shortcut.ShortcutActionPanel;
import com.torvalix.common.util.Toaster;

import java.util.List;

public class ScheduleEditor implements View.OnClickListener, DevicePicker.DeviceSelectionListener<LightGroup>, ShortcutActionPanel.Callback {

    private ScheduleEditorPanel scheduleList;

    BaseHueActivity activity;
    View container;

    private TextView groupNameView;
    private EditText nameInput;

    private ShortcutActionPanel shortcutController;
    private ScheduleStrip multiSelection;

    private LightGroup group;
    /**
     * The root schedule; save may replace it with the strip's only entry when it is new.
     */
    private Schedule2 schedule;
    private ScheduleChangeListener callback;
    /**
     * Starts as the same instance as schedule and changes as the user picks entries in the strip.
     */
    private Schedule2 editedSchedule;

    public ScheduleEditor(BaseHueActivity activity,
                          ViewGroup container,
                          ScheduleChangeListener callback,
                          Schedule2 schedule) {

        this.activity = activity;
        this.container = container;
        this.callback = callback;
        this.schedule = schedule;
        // Null when the group id is not on the bridge; save then opens the group picker instead of
        // saving.
        this.group = BridgeConnectionManager.getInstance().getResourceStore().getGroup(schedule.getAction().getGroupId());
        this.editedSchedule = this.schedule;

        bindViews(container);
    }

    private void bindViews(ViewGroup container) {

        groupNameView = (TextView) container.findViewById(R.id.group_name);
        groupNameView.setOnClickListener(this);

        nameInput = (EditText) container.findViewById(R.id.schedule_name_et);
        nameInput.setText(editedSchedule.getName());
        nameInput.setSelection(editedSchedule.getName().length());

        container.findViewById(R.id.schedule_name).setOnClickListener(this);

        container.findViewById(R.id.save_button).setOnClickListener(this);

        // Order matters: the action panel must exist before onGroupChanged calls setGroup on it,
        // and the strip must exist before createScheduleList, which takes it as an argument.
        createShortcutController();

        multiSelection = new ScheduleStrip(activity, container, schedule, schedule -> onScheduleSelected(schedule));

        createScheduleList();

        if (group != null) onGroupChanged(group);
    }

    private void createShortcutController() {
        shortcutController = new ShortcutActionPanel(activity, container, editedSchedule.getAction(), this, group, "schedule");
    }

    private void createScheduleList() {
        scheduleList = new ScheduleEditorPanel(activity, container, editedSchedule, multiSelection);
    }

    private void onScheduleSelected(Schedule2 schedule) {
        // Tapping the entry already shown opens its time picker. Any other entry first commits the
        // action panel, which was built on the old editedSchedule's action, and only then are both
        // panels rebuilt for the new one.
        if (schedule == editedSchedule) {
            scheduleList.showTimePicker();
        } else {
            shortcutController.commitAction();

            editedSchedule = schedule;

            createScheduleList();

            createShortcutController();
        }
    }

    public void showOnOffActionsOnly() {
        shortcutController.showOnOffOnly();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_name:
                openGroupPicker();
                break;

            case R.id.save_button:
                save();
                break;

            case R.id.schedule_name:
                Toaster.showKeyboard(nameInput, activity);
                break;
        }
    }

    private void openGroupPicker() {
        NavigationManager.createDevicePicker(BridgeConnectionManager.getInstance().getResourceStore(), activity, this);
    }

    @Override
    public void onDevicesSelected(List<LightGroup> resources) {
        // Only the first selected group is used; the picker is expected to return at least one.
        onGroupChanged(resources.get(0));
    }

    @Override
    public void onGroupChanged(LightGroup group) {
        this.group = group;
        groupNameView.setText(this.group.getName());
        groupNameView.setCompoundDrawablesWithIntrinsicBounds(this.group.getOnIconRes(), 0, 0, 0);

        shortcutController.setGroup(this.group);
    }

    @Override
    public void onStatusChanged(String statusMessage) {
    }

    @Override
    public void onGroupMissing() {
        openGroupPicker();
    }

    private void save() {

        // Without a group nothing is saved; the picker opens and the user has to press save again.
        if (group == null) {
            openGroupPicker();

        } else {

            List<Schedule2> multiSchedules = null;

            if (multiSelection.isVisible()) {

                // Committed before reading the strip so the entry being shown carries its latest
                // action.
                shortcutController.commitAction();

                multiSchedules = multiSelection.getSchedules();

                if (multiSchedules.size() == 0) {

                    ScheduleEvents.devStat("no_schedule_multi_mode");

                    Toaster.showToast(activity, R.string.please_create_schedule);
                    return;


                } else if (multiSchedules.size() == 1 && schedule.isNew()) {

                    // A single entry for a new schedule becomes the root itself, and
                    // multiSchedules is nulled so the single-schedule path below validates and
                    // saves it.
                    schedule = multiSchedules.get(0);
                    multiSchedules = null;

                } else {

                    // Each entry gets the group, a timing check and a fresh action panel whose
                    // applyChanges must succeed. The first failure selects that entry and aborts.
                    // E.g. with three entries where the second fails, entry 0 already has its
                    // group set and indicator cleared, entry 1 is selected, and entry 2 is never
                    // checked.
                    for (int i = 0; i < multiSchedules.size(); i++) {
                        Schedule2 multi = multiSchedules.get(i);

                        multi.getAction().setGroupId(group.getId());

                        if (!scheduleList.validate(multi)) {
                            multiSelection.selectAt(i, true);
                            return;
                        }

                        // This replaces the field, so after the loop shortcutController is the
                        // panel built for the last entry.
                        shortcutController = new ShortcutActionPanel(activity, container, multi.getAction(), this, group, "multi_schedule");

                        if (!shortcutController.applyChanges()) {
                            multiSelection.selectAt(i, true);
                            return;
                        }

                        multiSelection.updateIndicator(i, false);
                    }
                }
            }

            // The group id is written to the root in every mode, before the name check.
            schedule.getAction().setGroupId(group.getId());

            String name = nameInput.getText().toString().trim();

            if (name.isEmpty()) {
                Toaster.showToast(activity, R.string.please_enter_schedule_name);
            } else {
                schedule.setName(name);

                // Strip entries were already checked in the loop, so only a single schedule is
                // validated here, with the action panel pointed at the root's action first.
                if (multiSchedules == null) {
                    if (!scheduleList.validate(schedule)) return;
                    shortcutController.setAction(schedule.getAction());
                    if (!shortcutController.applyChanges()) return;
                }
                saveSchedules(multiSchedules);
            }
        }
    }

    private void saveSchedules(List<Schedule2> multiSchedules) {

        if (SharedPrefManager.getInstance().hasAcceptedScheduleTerms()) {

            // canSaveMultiple also gates the single case: without pro status a schedule can be
            // saved only while none exist yet.
            if (canSaveMultiple()) {

                if (multiSchedules == null) {
                    AlarmDataManager.getInstance().addSchedule(schedule, callback);

                } else {

                    // Several schedules always need pro status, however many schedules already
                    // exist; otherwise the upgrade dialog is shown.
                    final PaymentManager paymentManager = PaymentManager.startSetup();
                    if (paymentManager.createSkuDetailsListener()) {

                        Toaster.showToast(activity, "Save Multi Schedule");

                        AlarmDataManager.getInstance().saveSchedule(schedule, multiSchedules, callback);
                    } else {

                        showUpgradeDialog();

                    }
                }

            } else {

                showUpgradeDialog();
            }


        } else {

            // Nothing is saved until the schedule terms have been accepted.
            NavigationManager.openScheduleTerms(activity);
        }
    }

    private void showUpgradeDialog() {
        new FeatureExplainDialog(activity, 1).show();
    }

    /**
     * True when createSkuDetailsListener() returns true (pro status) or the stored schedule list
     * is empty; e.g. a user without pro status and 0 schedules gets true, with 1 schedule gets
     * false.
     */
    private boolean canSaveMultiple() {
        final PaymentManager paymentManager = PaymentManager.startSetup();
        return
                paymentManager.createSkuDetailsListener() ||
                        AlarmDataManager.getInstance().getSchedules().size() == 0;
    }
}
