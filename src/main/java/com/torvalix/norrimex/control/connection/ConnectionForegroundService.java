/*
 * Android service that keeps the bridge connection running, in the foreground with a persistent
 * notification when the user's setting permits it. Static helpers start, stop and restart it from
 * the application context; they report failures and do not pass them on. Each start command
 * rebuilds the notification, choosing its custom layout from the notification preferences, and
 * records the running instance in a weak static reference for getInstance. Binding also starts the
 * service and hands out a LocalBinder that returns the running service.
 */
package com.torvalix.norrimex.control.connection;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.widget.RemoteViews;

import com.torvalix.common.Logger;
import com.torvalix.common.util.AndroidVersions;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.analytics.AnalyticsTracker;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.application.NorriMexApplication;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.pro.shortcut.NotificationShortcutBroadcastReceiver;

import java.lang.ref.WeakReference;

public class ConnectionForegroundService extends Service {

    /**
     * Weak, so the static field does not keep a destroyed service alive. It is set in
     * onStartCommand and cleared in onDestroy, so getInstance returns null until the first start
     * command.
     */
    private static WeakReference<ConnectionForegroundService> instance;
    /**
     * Text resource for the notification body. Nothing shown here changes it from the default.
     */
    private int contentTextRes = R.string.connection_notification_content;

    /**
     * Restarts the connection service by stopping and starting it again.
     */
    public static void restartService() {
        stopConnectionService();
        startConnectionService();
    }

    /**
     * Starts the connection service, as a foreground service when the
     * permanent notification is allowed and the platform requires it
     */
    public static void startConnectionService() {
        // Any exception from the platform start call is printed, reported and counted instead of
        // reaching the caller, so callers cannot tell whether the start worked.
        try{
            Intent connectionService = new Intent(NorriMexApplication.getAppContext(), ConnectionForegroundService.class);
            // From Oreo on, a service started with startForegroundService must call
            // startForeground soon after. This path is taken only when the permanent notification
            // is allowed, which is also the case in which updateNotification(false) goes on to
            // call startForeground. Otherwise a plain start is used.
            if (SharedPrefManager.getInstance().isPermNotifAllowed() && AndroidVersions.isAtLeastOreo()) {
                NorriMexApplication.getAppContext().startForegroundService(connectionService);
            }else {
                NorriMexApplication.getAppContext().startService(connectionService);
            }
        }catch(Exception e){
            e.printStackTrace();
            AnalyticsTracker.getInstance().logException(e);
            SystemTracker.trackDevStat("exception_start_connection_service");
        }
    }

    /**
     * Stops the connection service.
     */
    public static void stopConnectionService() {
        try{
            NorriMexApplication.getAppContext().stopService(new Intent(NorriMexApplication.getAppContext(), ConnectionForegroundService.class));
        }catch (Exception e){
            e.printStackTrace();
            SystemTracker.trackDevStat("exception_stop_connection_service");
        }
    }

    /**
     * Gives the instance of this service if it's running or returns `null`
     */
    public static ConnectionForegroundService getInstance() {
        return instance == null ? null : instance.get();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("ConnectionForegroundService", "onstart command");
        // With show false, the notification appears only if the user's setting allows it or no
        // setting is stored yet. Otherwise this call drops the foreground state.
        updateNotification(false);
        int result = super.onStartCommand(intent, flags, startId);
        // Records this instance so getInstance can reach the running service. Later start commands
        // replace it with a reference to the same service.
        instance = new WeakReference<>(this);
        return result;
    }

    @Override
    public void onDestroy() {
        Logger.log("ConnectionForegroundService", "ondestroy");
        // Removes the notification together with the foreground state before the instance
        // reference is cleared.
        stopForeground(true);
        instance = null;
        super.onDestroy();
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding also starts the service, so it is started and not only bound, and it keeps
        // running after clients unbind until it is stopped.
        startConnectionService();
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Shows or updates the foreground notification. It is shown when requested
     * or when the user's setting allows it, otherwise it is dismissed
     */
    @SuppressLint("NewApi")
    public void updateNotification(boolean show, String deviceName) {

        SharedPrefManager prefManager = SharedPrefManager.getInstance();

        // Examples of the result: setting allowed gives true; no stored setting gives true; a
        // stored setting that disallows gives false, and then the notification is hidden unless
        // the caller passes show true.
        boolean shouldShow = (prefManager.isPermNotifAllowed()
                    || !prefManager.hasPermNotifSetting()) ? true : false;

        // A caller can force the notification by passing show true, even when the user's setting
        // disallows it.
        if (!show && !shouldShow) {
            stopForeground(true);
            return;
        }

        PendingIntent contentIntent = NotificationShortcutBroadcastReceiver
                .settingsPendingIntent(this, "connection_notification");

        Notification.Builder nBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nBuilder = createNotificationBuilder();
        }else{
            nBuilder = new Notification.Builder(this);
        }
        nBuilder.setContentTitle(getString(R.string.hue_hello))
                .setContentText(getString(this.contentTextRes))
                .setSmallIcon(R.drawable.a19_small_white)
                .setContentIntent(contentIntent)
                .setTicker(getString(R.string.hue_hello));

        applyRemoteViews(nBuilder, deviceName);

        // Notification id 1 is reused, so each call replaces the same notification rather than
        // adding another.
        startForeground(1, nBuilder.build());
    }

    /**
     * See {@link #updateNotification(boolean, String)}
     */
    @SuppressLint("NewApi")
    public void updateNotification(boolean show) {
        updateNotification(show, "");
    }

    /**
     * Chooses the custom layout in priority order: group control, then shortcut actions, then the
     * fallback that names deviceName when a setting exists, and otherwise group control again.
     * deviceName is empty when this runs through updateNotification(boolean).
     */
    private void applyRemoteViews(Notification.Builder builder, String deviceName) {
        SharedPrefManager prefManager = SharedPrefManager.getInstance();
        RemoteViews remoteViews;
        if (prefManager.isPermNotifGroupControl()) {
            remoteViews = NotificationShortcutBroadcastReceiver.buildGroupControlNotification(getApplicationContext());
        } else if (prefManager.isPermNotifShortcutActions()) {
            remoteViews = NotificationShortcutBroadcastReceiver.buildNotificationView(getApplicationContext());
        } else {
            if (prefManager.hasPermNotifSetting()) {
                remoteViews = NotificationShortcutBroadcastReceiver.buildFallbackNotification(getApplicationContext(), deviceName);
            } else {
                remoteViews = NotificationShortcutBroadcastReceiver.buildGroupControlNotification(getApplicationContext());
            }
        }

        // Nougat and later take the RemoteViews through setCustomContentView; earlier versions
        // take them through setContent.
        if (AndroidVersions.isAtLeastNougat()) {
            builder.setCustomContentView(remoteViews);
        } else {
            builder.setContent(remoteViews);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    @NonNull
    private Notification.Builder createNotificationBuilder() {
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(NOTIFICATION_SERVICE);

        String id = "norrimex_channel_id_1";
        String name = "NorriMex Channel";

        // The channel is created only the first time. An existing channel keeps whatever settings
        // the system or the user holds for it.
        NotificationChannel mChannel = mNotificationManager.getNotificationChannel(id);
        if (mChannel == null) {
            mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(false);
            mChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        // mChannel is non-null here after the lookup or the creation, so the builder uses id.
        return new Notification.Builder(getApplicationContext(), mChannel != null ? id
                                                                            : "miscellaneous");
    }

    /**
     * Returned from onBind so that clients in the same process can call getService and use the
     * service object directly.
     */
    public class LocalBinder extends Binder {
        public ConnectionForegroundService getService() {
            return ConnectionForegroundService.this;
        }
    }
}
