/*
 * Handles taps on the app's notification controls and builds the RemoteViews those controls live
 * in. The static builders attach broadcast PendingIntents that target this receiver, each carrying
 * a shortcut_id and a style extra. onReceive routes "group_remote" taps to control of the group
 * stored in shared preferences, and every other style to a stored shortcut action. Both paths
 * connect to the bridge first when needed. The group and effect cursors are static, so they
 * persist across broadcasts for as long as the process lives.
 */
package com.torvalix.norrimex.pro.shortcut;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeDataManager;
import com.torvalix.common.Logger;
import com.torvalix.common.manager.AppContext;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.common.util.Toaster;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.hue.scene2.LightingPreset;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.LauncherActivity;
import com.torvalix.norrimex.analytics.ShortcutTracker;
import com.torvalix.norrimex.application.NorriMexApplication;
import com.torvalix.norrimex.control.connection.BridgeConnectionTask;
import com.torvalix.norrimex.control.connection.ConnectionForegroundService;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.pro.shortcut.card_feature_ui.ShortcutActionManager;

import java.util.List;

public class NotificationShortcutBroadcastReceiver extends BroadcastReceiver {

    /**
     * Round-robin cursor into the bridge's group list, advanced by nextGroup.
     */
    private static int groupIndex = 0;
    /**
     * Cursor into LightingPreset.values(), advanced by cycleEffect.
     */
    private static int presetIndex = 0;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Any style other than "group_remote", including a missing extra, is treated as a shortcut
        // tap.
        if ("group_remote".equals(intent.getStringExtra("style"))) {

            handleGroupRemote(context, intent);

        } else {

            handleShortcut(context, intent);
        }
    }

    private void handleShortcut(Context context, Intent intent) {
        int shortcutId = intent.getIntExtra("shortcut_id", -1);
        Logger.log("NotificationShortcutBroadcastReceiver", "received " + intent.toString() + " id " + shortcutId);

        // -1 is the default for a missing extra, so it marks an intent without a shortcut id.
        if (shortcutId == -1) {
            ShortcutTracker.trackDevStat("shortcut_id_invalid_smart_notif");
        } else {
            // Slot 996 works without pro status; the other slots send the user to the payment
            // screen.
            if (isShortcutEnabled(shortcutId)) {
                ShortcutAction shortcut = ShortcutActionManager.getInstance().getShortcut(shortcutId);
                if (shortcut == null) {
                    ShortcutTracker.trackDevStat("action_null_smart_notif");
                    // An enabled slot with nothing stored opens the main activity, tagged with the
                    // smart_notif source.
                    NavigationManager.startMainActivity(context, "smart_notif");
                } else {
                    handleSmartShortcut(context, shortcut);
                }

            } else {
                NavigationManager.openProPayment(context, "smart_notif");
            }
        }
    }


    private void handleGroupRemote(final Context context, final Intent intent) {
        if (BridgeConnectionManager.getInstance().isConnected()) {
            handleGroupShortcut(context, intent);

        } else {
            // When offline, the command runs from the connection task's onConnected, using the
            // application context because that callback may run after this broadcast has been
            // handled.
            BridgeConnectionTask task = new BridgeConnectionTask(context, "smart_notif_g_style") {
                @Override
                public Object onConnected() {
                    handleGroupShortcut(NorriMexApplication.getAppContext(), intent);
                    return null;
                }

                @Override
                public void onDeferred() {
                }
            };

            BridgeConnectionManager.getInstance().connectOrRun(task);
        }
    }

    private void handleGroupShortcut(Context context, Intent intent) {
        String gId = SharedPrefManager.getInstance().getPermNotifGroupId();
        BridgeDataManager dataManager = BridgeConnectionManager.getInstance().getResourceStore();
        LightGroup group = dataManager.getGroup(gId);
        if (group == null) {
            Toaster.showToast(context, R.string.group_not_present);
            // A stored group that no longer exists makes the tap advance to the next group instead
            // of running the command.
            nextGroup();

        } else {
            dispatchGroupShortcut(context, intent, group);
        }
    }

    private void dispatchGroupShortcut(final Context context, final Intent intent, LightGroup group) {
        int shortcutId = intent.getIntExtra("shortcut_id", -1);
        // The ids match those wired by buildGroupControlNotification: 1 toggles, 2 and 3 run group
        // actions with subactions 13 and 12, 4 applies the next effect and 5 moves to the next
        // group; any other id does nothing.
        switch (shortcutId) {
            case 1:
                toggleGroup(group);
                break;

            case 2:
                runGroupAction(group, 13);
                break;

            case 3:
                runGroupAction(group, 12);
                break;

            case 4:
                cycleEffect(group);
                break;

            case 5:
                nextGroup();
                break;
        }
    }

    private void cycleEffect(LightGroup group) {
        LightingPreset[] presets = LightingPreset.values();
        // Post-increment uses the current index and then advances it, so if there were four
        // presets, successive taps would apply presets 0, 1, 2, 3, 0 and so on.
        group.applyEffect(presets[presetIndex++ % presets.length]);
    }

    private void runGroupAction(LightGroup group, int actionCode) {

        final ShortcutAction action = new ShortcutAction(group.getId(), 11, 0, "")
                .setSubaction(actionCode);


        // The action runs on the scheduler, off the broadcast's thread, through ShortcutRunnable
        // with the group passed in directly.
        AppContext.scheduler.execute(() -> new ShortcutRunnable(
                action, NorriMexApplication.getAppContext(), "smart_notif_g_style")
                .dispatchAction(group));

    }

    private void toggleGroup(LightGroup group) {
        ShortcutTracker.trackShortcutUsed("smart_notif_g_style", "group_toggle");
        // A group with any light on is switched off, otherwise it is switched on with its current
        // state.
        if (group.isSwitchedOn()) {
            group.stageOff().commit();
        } else {
            group.stageOnCurrent().commit();
        }
    }

    private void nextGroup() {
        ShortcutTracker.trackShortcutUsed("smart_notif_g_style", "next_group");

        BridgeDataManager dataManager = BridgeConnectionManager.getInstance().getResourceStore();
        List<LightGroup> allGroups = dataManager.getLightGroups();
        // The pick happens before the increment: with three groups and groupIndex 4, index 4 % 3 =
        // 1 is chosen and groupIndex becomes 5. An empty list leaves both the index and the stored
        // group unchanged.
        if (!allGroups.isEmpty()) {
            LightGroup nextGroup = allGroups.get(groupIndex % allGroups.size());
            groupIndex++;
            SharedPrefManager.getInstance().setPermNotifGroupId(nextGroup.getId());
            ConnectionForegroundService service = ConnectionForegroundService.getInstance();
            // The foreground notification is redrawn only when the service instance exists;
            // otherwise only the stored group id changes.
            if (service != null)
                service.updateNotification(false);
        }
    }

    /**
     * Four rows for shortcut slots 996 to 999, with request codes 4 to 7. Distinct request codes
     * keep their PendingIntents apart, since PendingIntent identity ignores extras and
     * FLAG_UPDATE_CURRENT would otherwise overwrite one slot's shortcut_id with another's. Pro
     * status is read once and shared by all rows.
     */
    public static RemoteViews buildNotificationView(Context context) {

        RemoteViews contentView;
        boolean isPro = PaymentManager.startSetup().createSkuDetailsListener();

        contentView = new RemoteViews(context.getPackageName(), R.layout.app_notification_with_shortcut);

        bindShortcutRow(context, contentView, 996, R.id.notif_shortcut_tv, R.id.notif_shortcut_icon, R.id.notif_shortcut_1_ll, 4, isPro);

        bindShortcutRow(context, contentView, 997, R.id.notif_shortcut_tv_2, R.id.notif_shortcut_icon_2, R.id.notif_shortcut_2_ll, 5, isPro);

        bindShortcutRow(context, contentView, 998, R.id.notif_shortcut_tv_3, R.id.notif_shortcut_icon_3, R.id.notif_shortcut_3_ll, 6, isPro);

        bindShortcutRow(context, contentView, 999, R.id.notif_shortcut_tv_4, R.id.notif_shortcut_icon_4, R.id.notif_shortcut_4_ll, 7, isPro);

        contentView.setOnClickPendingIntent(R.id.settings, settingsPendingIntent(context, "connection_notification_settings"));

        return contentView;
    }

    public static RemoteViews buildFallbackNotification(Context context, String lightName) {

        RemoteViews contentView;
        contentView = new RemoteViews(context.getPackageName(), R.layout.app_notification_without_shortcut);

        // An empty or null light name shows only the app name; otherwise the text is "app name ::
        // light name".
        if (TextUtils.isEmpty(lightName)) {
            contentView.setTextViewText(R.id.open_norriMex, context.getString(R.string.app_name));
        } else {
            contentView.setTextViewText(R.id.open_norriMex, context.getString(R.string.app_name) + " :: " + lightName);
        }


        // Tapping the text opens the launcher activity, as the settings button does in the other
        // layouts.
        contentView.setOnClickPendingIntent(R.id.open_norriMex, settingsPendingIntent(context, "connection_notification_settings"));

        return contentView;
    }


    public static RemoteViews buildGroupControlNotification(Context context) {
        RemoteViews contentView;
        contentView = new RemoteViews(context.getPackageName(), R.layout.app_notification_group_control_style);

        String gId = SharedPrefManager.getInstance().getPermNotifGroupId();
        BridgeDataManager dataManager = BridgeConnectionManager.getInstance().getResourceStore();
        LightGroup group = dataManager.getGroup(gId);

        // When the stored group is gone, name and icon keep the layout's defaults while the
        // buttons stay wired.
        if (group != null) {
            boolean isOn = group.isSwitchedOn();
            contentView.setTextViewText(R.id.notif_shortcut_tv, group.getName());
            contentView.setTextColor(R.id.notif_shortcut_tv, StringFormatter.getColor(isOn ? R.color.no_theme_colorBlueLightOn : R.color.no_theme_dark_gray));
            contentView.setImageViewResource(R.id.notif_shortcut_icon, isOn ?
                    R.drawable.a19_small_on_no_theme : R.drawable.a19_small_off_no_theme);
        }

        // Request codes 8 to 12 do not overlap the shortcut rows (4 to 7) or the settings intent
        // (3).
        bindGroupClick(context, contentView, R.id.notif_shortcut_1_ll, 1, 8);
        bindGroupClick(context, contentView, R.id.notif_shortcut_2_ll, 2, 9);
        bindGroupClick(context, contentView, R.id.notif_shortcut_3_ll, 3, 10);
        bindGroupClick(context, contentView, R.id.notif_shortcut_4_ll, 4, 11);
        bindGroupClick(context, contentView, R.id.notif_shortcut_5_ll, 5, 12);

        contentView.setOnClickPendingIntent(R.id.settings, settingsPendingIntent(context, "connection_notification_settings"));
        return contentView;
    }

    private static void bindGroupClick(Context context, RemoteViews contentView, int layoutId, int shortcutId, int requestCode) {
        Intent intent = new Intent(context, NotificationShortcutBroadcastReceiver.class);
        intent.putExtra("shortcut_id", shortcutId);
        intent.putExtra("style", "group_remote");
        contentView.setOnClickPendingIntent(layoutId, PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private static void bindShortcutRow(Context context,
                                        RemoteViews contentView,
                                        int shortcutId,
                                        int nameId,
                                        int imageId,
                                        int layoutId,
                                        int requestCode, boolean isPro) {

        // Label, colour and icon follow three cases. A stored shortcut shows its name, in blue
        // with the on icon when available for its group, otherwise in gray with the off icon. An
        // empty slot with pro status, or slot 996, shows "create new" in gray with a plus icon.
        // Any other empty slot shows "unlock" in indigo with a lock icon; e.g. without pro status
        // an empty slot 997 reads unlock, and tapping it opens the payment screen.
        ShortcutAction shortcut = ShortcutActionManager.getInstance().getShortcut(shortcutId);

        LightGroup group = null;
        if (shortcut != null) {
            BridgeDataManager manager = BridgeConnectionManager.getInstance().getResourceStore();
            group = manager.getGroup(shortcut.getGroupId());
        }

        contentView.setTextViewText(nameId, shortcut == null ? shortcutLabel(context, shortcutId, isPro) : shortcut.getName());
        boolean enabled = shortcut != null && shortcut.isAvailableFor(group);
        contentView.setTextColor(nameId,
                shortcut == null && !isPro && shortcutId != 996 ? StringFormatter.getColor(R.color.no_theme_indigo_dark) :
                        StringFormatter.getColor(enabled ? R.color.no_theme_colorBlueLightOn : R.color.no_theme_dark_gray));

        contentView.setImageViewResource(imageId, shortcut == null ?
                shortcutIcon(shortcutId, isPro) : enabled ? R.drawable.a19_small_on_no_theme : R.drawable.a19_small_off_no_theme);

        Intent intent1 = new Intent(context, NotificationShortcutBroadcastReceiver.class);
        intent1.putExtra("shortcut_id", shortcutId);
        intent1.putExtra("style", "style_shortcut");
        contentView.setOnClickPendingIntent(layoutId, PendingIntent.getBroadcast(context, requestCode, intent1, PendingIntent.FLAG_UPDATE_CURRENT));
    }


    private static int shortcutIcon(int id, boolean isPro) {
        return (isPro || id == 996) ? R.drawable.ic_plus_small_notification : R.drawable.ic_lock_open_blue_18dp;
    }

    @NonNull
    private static String shortcutLabel(Context context, int id, boolean isPro) {
        return (isPro || id == 996) ? context.getString(R.string.create_new) : context.getString(R.string.unlock);
    }


    /**
     * Request code 3 is shared by every settings intent, so under FLAG_UPDATE_CURRENT the "from"
     * extra of the latest call replaces earlier ones.
     */
    public static PendingIntent settingsPendingIntent(Context context, String from) {
        Intent intent = new Intent(context, LauncherActivity.class);
        intent.putExtra("from", from);
        return PendingIntent.getActivity(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean isShortcutEnabled(int id) {
        return PaymentManager.startSetup().createSkuDetailsListener() || id == 996;
    }


    @UiThread
    private void handleSmartShortcut(final Context context, final ShortcutAction action) {
        // Offline taps ask the bridge manager to connect and run the shortcut afterwards; a toast
        // confirms when connectOrRun reports it is connecting, and the connection screen opens
        // when it is not.
        if (BridgeConnectionManager.getInstance().isConnected()) {
            executeShortcut(context, action);
        } else {

            ShortcutTracker.trackUserClickedNotConnected("smart_notif");

            boolean connecting = BridgeConnectionManager.getInstance().connectOrRun(
                    new ShortcutRunnable(action, context, "smart_notif"));

            if (connecting) {
                Toaster.showToast(context, R.string.connecting);
            } else {
                NavigationManager.openConnectionActivity(context, getClass().getSimpleName());
            }

        }
    }

    private void executeShortcut(final Context context, final ShortcutAction action) {
        // Runs on the scheduler so the bridge call happens off the broadcast's thread.
        AppContext.scheduler.execute(new ShortcutRunnable(action, context, "smart_notif"));
    }

}
