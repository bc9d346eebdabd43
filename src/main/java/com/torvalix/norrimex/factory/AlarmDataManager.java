/*
 * Keeps schedules in memory and persists them through a copy-write-swap cycle. Loading parses the
 * file on the shared scheduler under the instance lock, replaces both lists, registers the
 * schedule receiver and broadcasts a refresh. Add, save and remove calls fire
 * listener.onSaveStarted on the caller's thread and queue a task that takes the same lock. That
 * task writes the whole list and stores the next id, and only then makes the list live and posts
 * onScheduleChanged to the main thread: 0 on success, R.string.some_error on failure. A parent
 * schedule records its child ids. Children are hidden, point back to the parent, and are saved
 * after it. init must run before any static method.
 */
package com.torvalix.norrimex.factory;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.torvalix.common.Logger;
import com.torvalix.common.manager.AppContext;
import com.torvalix.common.manager.EventLogger;
import com.torvalix.common.util.AndroidVersions;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.analytics.AnalyticsTracker;
import com.torvalix.norrimex.analytics.ScheduleEvents;
import com.torvalix.norrimex.helpers.ScheduleBroadcaster;
import com.torvalix.norrimex.pro.schedule.ManageScheduleReceiver;
import com.torvalix.norrimex.pro.schedule.Schedule2;
import com.torvalix.norrimex.pro.schedule.ScheduleChangeListener;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Singleton holding all schedules in memory and in "app_alarms_file" as a JSON array of strings.
 * visibleSchedules holds the visible subset. The value in SharedPrefManager is the next id to
 * hand out.
 */
public class AlarmDataManager {

    /**
     * Stays null until init runs. getInstance, loadDataAsync and loadSchedules all dereference it.
     */
    private static AlarmDataManager instance;

    private List<Schedule2> schedules = new ArrayList<>();
    /**
     * Holds the visible subset of schedules. Every member also appears in schedules.
     */
    private List<Schedule2> visibleSchedules = new ArrayList<>();

    private Context context;

    private AlarmDataManager(Context context) {
        this.context = context;
    }

    @MainThread
    public static void init(Context context) {
        // Repeated calls keep the first instance and its context.
        if (instance == null)
            instance = new AlarmDataManager(context);
    }

    public static AlarmDataManager getInstance() {
        return instance;
    }

    public static void loadDataAsync(String source) {
        Logger.log("AlarmDataManager", "load data async call from " + source);
        getInstance().postLoadTask();
    }

    @Nullable
    @WorkerThread
    public Schedule2 getScheduleById(int id) {
        // A linear scan over the full list, returning the first schedule with the id, or null if
        // none matches.
        for (Schedule2 schedule : getSchedules()) {
            if (schedule.getId() == id)
                return schedule;
        }

        return null;
    }

    @NonNull
    public List<Schedule2> getSchedules() {
        // Returns the live list. Loading and successful writes may replace the field, so a
        // caller's reference can go stale.
        return schedules;
    }

    public List<Schedule2> getVisibleSchedules() {
        return visibleSchedules;
    }

    public void removeSchedule(Schedule2 schedule, ScheduleChangeListener listener) {
        // Cleanup runs only when the schedule was present. A parent removes each child by id. A
        // child is unlinked from its parent, and the parent is rewritten through updateSchedule.
        // The trimmed list is then saved.
        if (schedules.remove(schedule)) {
            visibleSchedules.remove(schedule);
            schedule.delete();

            if (schedule.hasChildren()) {
                int[] childIds = schedule.getChildIds();
                for (int i = 0; i < childIds.length; i++) {
                    removeScheduleById(childIds[i]);
                }
            }

            else if (schedule.hasParent()) {
                Schedule2 parent = getScheduleById(schedule.getParent());
                if (parent == null) {
                    ScheduleEvents.devStat("parent_null_when_deleting_child");

                } else {
                    parent.removeChild(schedule.getId());
                    updateSchedule(parent, ScheduleChangeListener.NONE);
                }
            }

            // The current next-id value is saved back unchanged, so a deletion never advances the
            // counter.
            scheduleSave(SharedPrefManager.getInstance().getAlarmId(1), schedules, listener);
        }

        else {
            ScheduleEvents.devStat("remove_from_list_failed");
            // A schedule missing from the list is reported as -1, and nothing is written.
            listener.onScheduleChanged(-1);
        }
    }

    private void removeScheduleById(int scheduleId) {
        removeFromList(scheduleId, schedules);
        removeFromList(scheduleId, visibleSchedules);
    }

    private void removeFromList(int scheduleId, List<Schedule2> schedules) {
        // Removes only the first element with the id.
        Iterator<Schedule2> iterator = schedules.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId() == scheduleId) {
                iterator.remove();
                return;
            }
        }
    }

    public static List<Schedule2> loadSchedules(String source) {
        // Runs the load on the calling thread, blocking it for the file read and parse.
        // loadDataAsync queues the same task instead.
        getInstance().new AllSchedulesUpdateTask().run();
        return getInstance().schedules;
    }

    private void postLoadTask() {
        AppContext.scheduler.execute(new AllSchedulesUpdateTask());
    }

    private class AllSchedulesUpdateTask implements Runnable {

        @Override
        public void run() {
            // Taking the instance lock keeps a load from interleaving with save and update tasks,
            // which lock the same object.
            synchronized (AlarmDataManager.this) {
                getInstance().parseSchedules();
                ManageScheduleReceiver.register(context);
                EventLogger.sendBroadcast("app_all_schedules_updated", "alarm_data_manager");
            }
        }
    }

    @WorkerThread
    private void parseSchedules() {
        String schedulesFileData = readScheduleFile();

        // A missing, unreadable or empty file leaves both lists as they were.
        if (!TextUtils.isEmpty(schedulesFileData)) {
            try {
                JSONArray schedulesArray = new JSONArray(schedulesFileData);

                List<Schedule2> newSchedules = new ArrayList<>(schedulesArray.length());
                List<Schedule2> newRecurring = new ArrayList<>(schedulesArray.length());

                for (int i = 0; i < schedulesArray.length(); i++) {
                    Schedule2 schedule = Schedule2.fromJson(schedulesArray.getString(i));

                    newSchedules.add(schedule);

                    if (schedule.isVisible())
                        newRecurring.add(schedule);
                }

                // Both lists are swapped only after every entry has parsed. A JSON error part way
                // through keeps the old lists.
                schedules = newSchedules;
                visibleSchedules = newRecurring;
            }

            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @WorkerThread
    private String readScheduleFile() {
        String content;

        try {
            content = AndroidVersions.readFirstLine(context, "app_alarms_file");
        }

        catch (Exception e) {
            AnalyticsTracker.getInstance().logException(e);
            content = "";
        }

        return content;
    }

    public void saveSchedule(final Schedule2 schedule, final List<Schedule2> childSchedules, final ScheduleChangeListener listener) {
        synchronized (AlarmDataManager.this) {
            // A new schedule is inserted at the end of the list and enabled.
            if (schedule.isNew()) {
                ScheduleEvents.creatingMultiSchedule(childSchedules.size());
                insertSchedule(schedule, childSchedules, listener, schedules.size(), true);
            }

            // updating
            else {
                ScheduleEvents.updatingMultiSchedule(childSchedules.size());

                // Matched by id, so an edited copy of a stored schedule is still found.
                final int index = indexOf(schedule);
                if (index == -1) {
                    ScheduleEvents.devStat("index_is_-1");
                    listener.onScheduleChanged(-1);
                }

                else {
                    // An existing schedule is removed with its children, then re-inserted at its
                    // old index with fresh ids and its own enabled flag. Re-insertion runs from
                    // the removal's onScheduleChanged, posted to the main thread, whatever result
                    // code that carries.
                    removeSchedule(schedule, new ScheduleChangeListener() {
                        @Override
                        public void onScheduleChanged(int resId) {
                            insertSchedule(schedule, childSchedules, listener, index, schedule.isEnabled());
                        }

                        @Override
                        public void onSaveStarted() {
                            listener.onSaveStarted();
                        }
                    });
                }
            }
        }
    }

    private int indexOf(Schedule2 schedule) {
        for (int i = 0; i < schedules.size(); i++) {
            if (schedules.get(i).getId() == schedule.getId())
                return i;
        }

        return -1;
    }

    private void insertSchedule(Schedule2 schedule, List<Schedule2> childSchedules, ScheduleChangeListener listener, int index, boolean enable) {
        // For example, with a stored next id of 10 and two children, the parent gets 10, the
        // children 11 and 12, and 13 is saved as the next id.
        int scheduleId = SharedPrefManager.getInstance().getAlarmId(1);

        schedule.setId(scheduleId);
        schedule.setEnabled(enable);

        // The copy becomes the live list only after writeScheduleFile succeeds; visibleSchedules
        // below changes at once.
        List<Schedule2> updatedList = new ArrayList<>(schedules);

        // The parent goes at the given index, but children are appended at the end of the list.
        updatedList.add(index, schedule);

        // An empty child list gives an empty childIds array and only the parent is saved.
        int[] childIds = new int[childSchedules.size()];

        for (int i = 0, len = childSchedules.size(); i < len; i++) {
            Schedule2 childSchedule = childSchedules.get(i);

            // Children are hidden, so a reload keeps them out of visibleSchedules.
            childSchedule.setVisible(false);
            childSchedule.setId(++scheduleId);
            childSchedule.setEnabled(enable);
            childIds[i] = childSchedule.getId();
            // Each child stores its parent's id. removeSchedule uses this to unlink it.
            childSchedule.setParent(schedule.getId());

            updatedList.add(childSchedule);
        }

        schedule.setChildIds(childIds);

        if (schedule.isVisible()) {
            // visibleSchedules changes before the write completes.
            this.visibleSchedules.add(schedule);
        }

        scheduleSave(scheduleId + 1, updatedList, listener, childIds);
    }

    public void addSchedule(Schedule2 schedule, ScheduleChangeListener listener) {
        synchronized (AlarmDataManager.this) {
            // An existing schedule takes the update path and keeps its id. A new one gets the next
            // id and has no children, so the stored counter becomes id + 1.
            if (schedule.isNew()) {
                int scheduleId = SharedPrefManager.getInstance().getAlarmId(1);

                schedule.setId(scheduleId);

                schedule.setEnabled(true);

                List<Schedule2> list = new ArrayList<>(schedules);
                list.add(schedule);

                if (schedule.isVisible()) {
                    visibleSchedules.add(schedule);
                }

                scheduleSave(schedule.getId() + 1, list, listener, schedule.getId());
            }

            // updating
            else {
                updateSchedule(schedule, listener);
            }
        }
    }

    private void updateSchedule(Schedule2 schedule, ScheduleChangeListener listener) {
        // onSaveStarted fires immediately; onScheduleChanged follows on the main thread after the
        // write.
        listener.onSaveStarted();
        // Passes the live list at call time. The task edits that list in place and saves it with
        // the unchanged next id.
        AppContext.scheduler.execute(buildUpdateTask(SharedPrefManager.getInstance().getAlarmId(1), schedule, schedules, listener));
    }

    private Runnable buildUpdateTask(final int id, final Schedule2 schedule, final List<Schedule2> schedules, final ScheduleChangeListener listener) {
        return new Runnable() {
            @Override
            public void run() {
                synchronized (AlarmDataManager.this) {
                    // Swaps the stored object for this one at the same position in both lists,
                    // then announces the change and writes.
                    replaceInList(schedules, schedule);
                    replaceInList(visibleSchedules, schedule);

                    ScheduleBroadcaster.broadcastScheduleIntent("app_schedule_modified", schedule.getId(), "AlarmDataManager");
                    writeScheduleFile(schedules, id, listener);
                }
            }
        };
    }

    private void replaceInList(List<Schedule2> list, Schedule2 schedule) {
        // With no matching id, as for a hidden child in the visible list, the list stays as it is.
        int updateIndex = -1;
        for (int i = 0; i < list.size(); i++) {
            if (schedule.getId() == list.get(i).getId()) {
                updateIndex = i;
                break;
            }
        }

        if (updateIndex != -1) {
            list.remove(updateIndex);
            list.add(updateIndex, schedule);
        }
    }

    /**
     * addedIds are announced as app_schedule_added after the write, so the receiver finds them.
     */
    private void scheduleSave(final int scheduleId, final List<Schedule2> schedules, final ScheduleChangeListener listener, final int... addedIds) {
        // The listener hears onSaveStarted before the write is queued.
        listener.onSaveStarted();
        AppContext.scheduler.execute(buildSaveTask(scheduleId, schedules, listener, addedIds));
    }

    private Runnable buildSaveTask(final int scheduleId, final List<Schedule2> schedules, final ScheduleChangeListener listener, final int[] addedIds) {
        return new Runnable() {
            @Override
            public void run() {
                synchronized (AlarmDataManager.this) {
                    writeScheduleFile(schedules, scheduleId, listener);
                    // Additions are announced only after writeScheduleFile returns, including when
                    // the write failed.
                    for (int id : addedIds) {
                        ScheduleBroadcaster.broadcastScheduleIntent("app_schedule_added", id, "AlarmDataManager");
                    }
                }
            }
        };
    }

    /**
     * executes on background thread
     * @param schedules schedule list to save
     * @param resId next alarm id to store
     */
    @WorkerThread
    private void writeScheduleFile(List<Schedule2> schedules, int resId, ScheduleChangeListener listener) {
        JSONArray array = new JSONArray();

        // The file is rewritten as one JSON array holding every schedule.
        for (Schedule2 schedule : schedules) {
            array.put(schedule.toJson());
        }

        try {
            FileOutputStream fos = context.openFileOutput("app_alarms_file", Context.MODE_PRIVATE);
            fos.write(array.toString().getBytes());

            // The next id and the live list change only after the bytes are written. On any
            // exception both keep their old values.
            SharedPrefManager.getInstance().setAlarmId(resId);
            this.schedules = schedules;
            // The result is delivered on the main thread, not on the scheduler thread that ran the
            // write.
            AppContext.mainHandler.post(notifyResult(listener, true));
            EventLogger.sendBroadcast("app_schedules_updated", "alarm_data_manager");
        }

        catch (Exception e) {
            e.printStackTrace();
            AppContext.mainHandler.post(notifyResult(listener, false));
            AnalyticsTracker.getInstance().logException(e);
        }
    }

    private Runnable notifyResult(final ScheduleChangeListener listener, final boolean success) {
        return new Runnable() {
            @Override public void run() {
                // 0 means success. On failure the listener receives the error string resource id.
                listener.onScheduleChanged(success ? 0 : R.string.some_error);
            }
        };
    }
}
