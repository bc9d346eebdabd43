/*
 * Keeps one process-wide cache of shortcuts keyed by slot position, backed by shared preferences,
 * and keeps the widget and the connection service's notification in step with app broadcasts. The
 * single instance is built when the class loads, and its constructor registers a local broadcast
 * receiver, so the application context must already exist by then. Reads go through getShortcut,
 * which fills the cache lazily from stored JSON. saveShortcut and deleteShortcut change both the
 * cache and storage, then broadcast "app_shortcut_executed" and refresh the widget. Every shortcut
 * the manager hands out or saves carries the id "shortcut_" plus its slot.
 */
package com.torvalix.norrimex.pro.shortcut.card_feature_ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.torvalix.common.Logger;
import com.torvalix.common.manager.EventLogger;
import com.torvalix.norrimex.analytics.AnalyticsTracker;
import com.torvalix.norrimex.application.NorriMexApplication;
import com.torvalix.norrimex.control.connection.ConnectionForegroundService;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.pro.shortcut.ShortcutAction;
import com.torvalix.norrimex.pro.widget.WidgetProvider;

import java.util.HashMap;
import java.util.Map;

public class ShortcutActionManager {
    /**
     * Number of shortcut slots, 0 to 11. The adapter adds its quick tile row at this index, and
     * ShortcutRefreshTask preloads exactly this many slots.
     */
    public static final int TOTAL_SHORTCUTS = 12;

    /**
     * Eager singleton: the constructor runs during static initialisation, so the receiver is
     * registered as soon as any code touches this class, and the class has no unregister call.
     */
    private static ShortcutActionManager INSTANCE = new ShortcutActionManager();
    /**
     * Empty slots are simply absent from this map; a stored slot is added on its first read or on
     * save.
     */
    private Map<Integer, ShortcutAction> shortcuts = new HashMap<>();

    private ShortcutActionManager() {
        registerReceivers();
    }

    /**
     * Delivered on the main thread by LocalBroadcastManager, so WidgetProvider and the
     * notification update run there.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("ShortcutActionManager", "broadcast recieved " + intent.getAction());
            // Group, bridge connection, pro, schedule and animation changes update the widget and
            // then the notification; a notification toggle only refreshes the notification.
            switch (intent.getAction()) {
                case "groups_updated":
                case "group_state_updated":
                case "bridge_connection_failed":
                case "bridge_connection_lost":
                case "bridge_connection_success":
                case "app_pro_user_state_pro":
                case "app_schedule_turned_off":
                case "app_schedule_turned_on":
                case "app_scene_animate_toggled":
                    WidgetProvider.notifyDataChanged();
                    // falls through: the notification is refreshed as well
                case "app_permanent_notif_toggled":
                    refreshNotification();
                    break;
            }
        }
    };

    /**
     * Every action handled in onReceive must also be added here; an action missing from the filter
     * is never delivered.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter("groups_updated");
        intentFilter.addAction("app_scene_animate_toggled");
        intentFilter.addAction("app_pro_user_state_pro");
        intentFilter.addAction("group_state_updated");
        intentFilter.addAction("bridge_connection_success");
        intentFilter.addAction("bridge_connection_failed");
        intentFilter.addAction("bridge_connection_lost");
        intentFilter.addAction("app_schedule_turned_off");
        intentFilter.addAction("app_schedule_turned_on");
        intentFilter.addAction("app_permanent_notif_toggled");

        // Registered on the application context so the registration does not depend on any
        // activity's lifetime.
        LocalBroadcastManager.getInstance(NorriMexApplication.getAppContext()).registerReceiver(receiver, intentFilter);
    }

    public static ShortcutActionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Cache first. On a miss the slot's JSON is read from SharedPrefManager; if nothing is stored,
     * null is returned and nothing is cached, so the next call reads storage again. Example: slot
     * 3, not cached but stored, is parsed, given id "shortcut_3", cached and returned.
     */
    public ShortcutAction getShortcut(int position) {
        ShortcutAction shortcutAction = shortcuts.get(position);
        if (shortcutAction == null) {
            String store = SharedPrefManager.getInstance().getShortcut(position);
            if (store != null) {
                shortcutAction = new ShortcutAction(store);
                shortcutAction.setUniqueId(shortcutKey(position));
                shortcuts.put(position, shortcutAction);
            }
        } else {
            // Re-stamps the id on a cache hit so it always matches the slot it was looked up by.
            shortcutAction.setUniqueId(shortcutKey(position));
        }
        return shortcutAction;
    }

    @NonNull
    private String shortcutKey(int position) {
        // Example: position 5 gives "shortcut_5".
        return "shortcut_" + position;
    }

    /**
     * Changes the caller's object: its id is set before toJson is called, so the stored JSON is
     * produced after the id change.
     */
    public void saveShortcut(int position, ShortcutAction shortcut) {
        shortcut.setUniqueId(shortcutKey(position));
        shortcuts.put(position, shortcut);
        SharedPrefManager.getInstance().setShortcut(position, shortcut.toJson());
        // ShortcutFragment listens for this action and refreshes its adapter.
        EventLogger.sendBroadcast("app_shortcut_executed", "shortcut_manager");
        WidgetProvider.notifyDataChanged();
    }

    /**
     * Clears storage and cache, so the next getShortcut for this slot returns null.
     */
    public void deleteShortcut(int position) {
        SharedPrefManager.getInstance().removeShortcut(position);
        shortcuts.remove(position);
        EventLogger.sendBroadcast("app_shortcut_executed", "shortcut_manager");
        WidgetProvider.notifyDataChanged();
    }

    /**
     * Does nothing when no ConnectionForegroundService instance exists. Any exception from the
     * update is printed and sent to analytics instead of escaping the broadcast receiver.
     */
    private void refreshNotification() {
        Logger.info("ShortcutActionManager", "todo: update notification");
        ConnectionForegroundService connectionService = ConnectionForegroundService.getInstance();
        try {
            if (connectionService != null) {
                connectionService.updateNotification(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsTracker.getInstance().logException(e);
        }
    }
}
