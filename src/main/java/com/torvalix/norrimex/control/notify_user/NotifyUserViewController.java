/*
 * Collects pending reminder codes for the user and shows their count on a badge, and a tap on the
 * badge runs the oldest code through NotifyUserTasks.runTask. start() runs the collection on
 * AppContext.scheduler and posts a badge update to the view one second later. It also registers a
 * local receiver that drops code 1 when the permanent notification is toggled.
 * pendingNotifications is shared between the scheduler thread and the UI thread. isActive, cleared
 * on ON_DESTROY, stops the collection, the delayed update and the receiver from working after the
 * activity ends. Each check reads the SharedPrefManager values that the NotifyUserTasks methods
 * write.
 */
package com.torvalix.norrimex.control.notify_user;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.torvalix.common.manager.Connectivity;
import com.torvalix.common.manager.AppContext;
import com.torvalix.common.manager.EventLogger;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.AnalyticsTracker;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.remoteconfig.RemoteConfigValues;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.AlarmDataManager;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.helpers.ElapsedTimes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NotifyUserViewController implements LifecycleObserver, View.OnClickListener {

    private BaseHueActivity activity;

    private View indicatorParent;
    private TextView indicatorText;
    /**
     * Atomic because it is read on the scheduler thread and cleared on the main thread.
     */
    AtomicBoolean isActive;

    /**
     * Synchronized because codes are added on the scheduler thread while the receiver and onClick
     * remove them on the main thread; order matters, since onClick takes index 0.
     */
    private List<Integer> pendingNotifications = Collections.synchronizedList(new ArrayList<>());
    private SharedPrefManager settings;

    public NotifyUserViewController(BaseHueActivity activity, View view) {
        this.activity = activity;
        isActive = new AtomicBoolean(true);

        indicatorParent = view.findViewById(R.id.notif_indicator_parent);
        indicatorText = view.findViewById(R.id.notif_indicator_tv);
        // Stays hidden until the first collection has finished and updateIndicator runs.
        indicatorParent.setVisibility(View.GONE);
        indicatorParent.setOnClickListener(this);

        // Regarding activity state events
        activity.getLifecycle().addObserver(this);
        settings = SharedPrefManager.getInstance();
    }

    public void start() {
        // Reminders are collected off the main thread, then shown through the view's post queue.
        AppContext.scheduler.execute(createNotifyRunnable());
        LocalBroadcastManager.getInstance(activity).registerReceiver(createReceiver(),
                new IntentFilter("app_permanent_notif_toggled"));
    }

    /**
     * Kept so onActivityDestroyed can unregister the same receiver instance.
     */
    private BroadcastReceiver toggleReceiver;

    // Drops the pending smart-notification reminder once the permanent notification is toggled.
    private BroadcastReceiver createReceiver() {
        toggleReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Integer.valueOf selects List.remove(Object), which removes the value 1 and not
                // the element at index 1. It returns true only if code 1 was queued, so the flag
                // is written and the badge refreshed only then.
                if (isActive.get() && pendingNotifications.remove(Integer.valueOf(1))) {
                    SharedPrefManager.getInstance().setPermNotifBadgeShown();
                    updateIndicator();
                }
            }
        };
        return toggleReceiver;
    }

    // ------------ Collect user-reminders ----------------------
    @WorkerThread
    private Runnable createNotifyRunnable() {
        return () -> {
            if (isActive.get()) {
                collectNotifications();
                // postDelayed runs the update on the UI thread after 1000 ms; isActive is checked
                // again because the activity may end during that delay.
                indicatorParent.postDelayed(() -> {
                    if (isActive.get()) {
                        updateIndicator();
                    }
                }, 1000);
            }
        };
    }

    private void collectNotifications() {
        try {
            // The hourly checks add codes 1, 7 and 9, then the daily checks add 6, 8, 10, 4, 2, 3
            // and 5. Since onClick takes index 0, the badge runs them in that order; for example,
            // if only 7 and 6 qualify, out-of-home comes first.
            if (ElapsedTimes.isOlderThanOneHour(settings)) {
                addSetupReminder();
                addOutOfHomeReminder();
                addThemeReminder();
            }

            if (ElapsedTimes.isOlderThanOneDay(settings)) {
                addAppUpdateReminder();
                addPermanentNotifReminder();
                addMotionSensorReminder();
                addScheduleIntroReminder();
                addProReminder();
                addProWeekendReminder();
                addBuyMoreReminder();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            AnalyticsTracker.getInstance().logException(ex);
        }
    }

    private void addSetupReminder() {
        if (!settings.isPermNotifAllowed() && !settings.isPermNotifBadgeShown()) {
            pendingNotifications.add(1);
        }
    }

    private void addMotionSensorReminder() {
        if (settings.isSecondBitmaskChannelOff()) {
            // Code 10 also requires at least one sensor in the bridge's resource store.
            if (!BridgeConnectionManager.getInstance().getResourceStore().getSensors().isEmpty()) {
                pendingNotifications.add(10);
            }
        }
    }

    private void addThemeReminder() {
        // Code 9 needs both no theme chosen by the user and the first bitmask channel off.
        if (!Connectivity.hasUserSelectedTheme() && settings.isFirstBitmaskChannelOff()) {
            pendingNotifications.add(9);
        }
    }

    private void addPermanentNotifReminder() {
        if (!settings.isSmartNotifUserIntroShown() && !settings.isPermNotifAllowed()) {
            pendingNotifications.add(8);
        }
    }

    private void addOutOfHomeReminder() {
        // Code 7 is skipped once shown or while the bridge reports a remote connection.
        if (!SharedPrefManager.getInstance().isOutOfHomeNotifShown() && !BridgeConnectionManager.getInstance().isRemoteConnected()) {
            pendingNotifications.add(7);
        }
    }

    private void addScheduleIntroReminder() {
        // Code 4 requires at least one payment screen open, no intro yet, and no schedules at all.
        if (settings.getPaymentScreenOpens() > 0 && !settings.isIntroScheduleShown() &&
                AlarmDataManager.getInstance().getSchedules().isEmpty()) {
            pendingNotifications.add(4);
        }
    }

    // Non-pro users are asked more often on weekends than on week days.
    private void addProReminder() {
        // Nothing is queued when createSkuDetailsListener() returns true. Otherwise, on week days
        // with payment screen opens above 1, the weekly rule applies; with 0 or 1 opens, it
        // applies only after the two-week mark. For example, a Tuesday with 2 opens and a last
        // request 8 days ago queues code 2.
        if (!PaymentManager.startSetup().createSkuDetailsListener()) {
            if (isWeekend()) {
                if (ElapsedTimes.isOlderThanOneDay(settings)) {
                    addDailyReminder();
                }
            } else {
                if (settings.getPaymentScreenOpens() > 1) {
                    addWeeklyReminder();
                } else {
                    if (ElapsedTimes.isOlderThanTwoWeeks(settings)) {
                        addWeeklyReminder();
                    }
                }
            }
        }
    }

    private void addProWeekendReminder() {
        // Rate-us (code 3) needs createSkuDetailsListener() true, a weekend day, the three-day
        // mark and no earlier rate request.
        if (PaymentManager.startSetup().createSkuDetailsListener() && isWeekend() && ElapsedTimes.isOlderThanThreeDays(settings) &&
                !settings.isRateUsRequested()) {
            pendingNotifications.add(3);
        }
    }

    private void addBuyMoreReminder() {
        // Buy-more (code 5) waits for the twenty-one-day mark and is queued until showBuyMoreTask
        // sets the requested flag.
        if (ElapsedTimes.isOlderThanTwentyOneDays(settings) && !settings.isBuyMoreFromAmazonRequested()) {
            pendingNotifications.add(5);
        }
    }

    private void addAppUpdateReminder() {
        PackageManager manager = activity.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            int appVersion = RemoteConfigValues.appVersionCode();
            // For example, installed 40 and remote 42 with 41 stored as shown queues code 6; once
            // showUpdateTask stores 42, it stops until the remote value rises.
            if (info.versionCode < appVersion) {
                if (appVersion != settings.getUpdateShownVersion()) {
                    pendingNotifications.add(6);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void addWeeklyReminder() {
        long lastTime = settings.getBecomeProRequestTime();
        long currentTime = System.currentTimeMillis();
        // 7 days is 604,800,000 ms, which still fits the int arithmetic before widening to long.
        long expireTime = 7 * 24 * 60 * 60 * 1000;

        // Strictly greater, so a request exactly 7 days old is not yet repeated.
        if (currentTime - lastTime > expireTime) {
            pendingNotifications.add(2);
        }
    }

    private void addDailyReminder() {
        long lastTime = settings.getBecomeProRequestTime();
        long currentTime = System.currentTimeMillis();
        // 6 hours is 21,600,000 ms; a request made 5 hours ago therefore queues nothing.
        long expireTime = 6 * 60 * 60 * 1000;

        if (currentTime - lastTime > expireTime) {
            pendingNotifications.add(2);
        }
    }

    /**
     * Returns true if today is week-end.
     *
     * @return True if today was week-end.
     */
    private boolean isWeekend() {
        // Uses the device's default time zone and locale through Calendar.getInstance().
        final int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }

    private void updateIndicator() {
        // Must run on the UI thread; callers reach it through postDelayed, the local receiver or a
        // click.
        if (pendingNotifications.isEmpty()) {
            indicatorParent.setVisibility(View.GONE);
        } else {
            // The badge text is the queue size, for example "3" with three codes pending, and the
            // scale animation replays on every update.
            indicatorText.setText(Integer.toString(pendingNotifications.size()));
            indicatorParent.setVisibility(View.VISIBLE);
            indicatorParent.startAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.scale_up_down));
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityDestroyed() {
        isActive.set(false);
        // Unregisters the receiver created by start(); isActive is cleared first so any late
        // callback is ignored.
        EventLogger.unregisterReceiver2(activity, toggleReceiver);
    }

    @Override
    public void onClick(View v) {
        if (pendingNotifications.isEmpty()) {
            // A tap on an empty queue is logged and simply hides the badge again.
            SystemTracker.trackDevStat("notify_user_when_empty");
            updateIndicator();
        } else {
            // Removes the oldest code, unboxes it for runTask, then shows the reduced count.
            NotifyUserTasks.runTask(pendingNotifications.remove(0), activity, settings);
            updateIndicator();
        }
    }
}
