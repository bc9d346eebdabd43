/*
 * Runs a single shared state machine for connecting to a Hue bridge, tracking the local and remote
 * links separately in localState and remoteState. Search and connect requests go out through the
 * connection helper. SDK callbacks such as onConnectionEstablished, onBridgeReady and
 * onConnectionLost move each side through the BridgeState values and send EventLogger broadcasts.
 * One BridgeWrapper holds the current bridge, and a BridgeShadow holds the last known id and IP
 * that reconnects reuse. A task stored by connectOrRun runs once, after the next ready, no-bridge
 * or overall-failure callback. init must be called before getInstance returns anything but null.
 */
package com.torvalix.bridge2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.philips.lighting.hue.sdk.wrapper.HueLog;
import com.philips.lighting.hue.sdk.wrapper.Persistence;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnection;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeStateCacheType;
import com.philips.lighting.hue.sdk.wrapper.connection.LocalBridgeConnection;
import com.philips.lighting.hue.sdk.wrapper.connection.RemoteBridgeConnection;
import com.philips.lighting.hue.sdk.wrapper.discovery.BridgeDiscoveryResult;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.torvalix.bridge.BridgeConnectionListener;
import com.torvalix.bridge.BridgeDataProvider;
import com.torvalix.bridge.listener.BridgeStateListener;
import com.torvalix.hue.scene.BridgeShadow;
import com.torvalix.hue.scene.BridgeWrapper;
import com.torvalix.hue.scene2.BridgePersistUtil;
import com.torvalix.bridge.setup.BridgeConnectionHelper;
import com.torvalix.bridge.setup.ConnectionCallbackTask;
import com.torvalix.common.FinishListener;
import com.torvalix.common.Logger;
import com.torvalix.common.manager.AppContext;
import com.torvalix.common.manager.EventLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BridgeConnectionManager implements BridgeConnectionListener {

    /**
     * Used as the log tag and as the source text of every broadcast sent here.
     */
    private String logTag = "HueSdkManager";

    /**
     * Stays null until init has run once.
     */
    @Nullable
    public static BridgeConnectionManager getInstance() {
        return instance;
    }

    /**
     * Each side keeps its own value, and only STATE_CONNECTED_INITIALIZED counts as connected in
     * isAuthenticated and isRemoteConnected.
     */
    public enum BridgeState {
        STATE_UNKNOWN,
        STATE_SEARCHING_FOR_BRIDGE,
        STATE_TRYING_CONNECT_BRIDGE,
        STATE_HAS_BRIDGE_IP,
        STATE_PUSHLINK,
        STATE_CONNECTED,
        STATE_CONNECTED_INITIALIZED,
        STATE_CONNECT_FAILED,
        STATE_LOGIN_NEEDED
    }

    private static BridgeConnectionManager instance;

    /**
     * Only the first call builds the instance; later calls ignore both arguments and return the
     * existing one.
     */
    public static BridgeConnectionManager init(Context context, FinishListener devStatLogger) {
        if (instance == null)
            instance = new BridgeConnectionManager(context, devStatLogger);
        return instance;
    }

    /**
     * Does discovery, connect and disconnect, and gets this manager back as its listener.
     */
    private BridgeConnectionHelper connector;

    // remote bridges
    private long lastRemoteTryTime;
    /**
     * The last bridge saved by attachBridge or set from outside; tryReconnect and remote connects
     * read its id, IP and user.
     */
    private BridgeShadow bridgeShadow;
    /**
     * Starts as null, which matches no state, so a fresh manager counts as neither connected nor
     * trying.
     */
    private BridgeState localState;
    private BridgeState remoteState;

    /**
     * Set by startLocalConnect and compared against a 15 second window in requestLocalConnect.
     */
    private long lastLocalTryTime;
    private Context context;

    // current bridge
    private BridgeWrapper connectedBridge;

    /**
     * Also registered as the dispatcher's sync listener, so it receives sync results as well as
     * the bridge loaded in onBridgeReady.
     */
    private BridgeDataManager resourceStore;
    private BridgeStateListener dispatcher = new BridgeStateListener();
    /**
     * Number of active holds; disconnectIfConnected does nothing while it is above zero, and it
     * never goes below zero.
     */
    private int referenceCount;
    /**
     * The single pending task; storing a new one replaces the old, and it is cleared after it
     * runs.
     */
    private ConnectionCallbackTask postConnectTask;
    private LightInteractionManager lightInteraction;
    private GroupInteractionManager groupInteraction;
    private BridgeInteractionManager bridgeInteraction;
    private SceneInteractionManager sceneInteraction;
    private ScheduleInteractionManager scheduleInteraction;
    /**
     * Receives string keys for state-machine faults and shadow reloads.
     */
    private FinishListener devStatLogger;

    /**
     * The dispatcher is wired to this manager and the store before the interaction managers
     * receive it, so requests they make report back here.
     */
    private BridgeConnectionManager(Context context, FinishListener devStatLogger) {
        this.context = context;
        this.devStatLogger = devStatLogger;

        connector = new BridgeConnectionHelper(AppContext.scheduler, this);
        resourceStore = new BridgeDataManager();
        dispatcher.setConnectionListener(this);
        dispatcher.setSyncListener(resourceStore);

        lightInteraction = new LightInteractionManager(this, resourceStore, dispatcher);
        groupInteraction = new GroupInteractionManager(this, dispatcher);
        bridgeInteraction = new BridgeInteractionManager(this, dispatcher);
        sceneInteraction = new SceneInteractionManager(this, dispatcher);
        scheduleInteraction = new ScheduleInteractionManager(this, dispatcher);

        initStorage();
    }

    /**
     * Points SDK persistence at the app's files directory and turns on SDK debug console logging.
     */
    private void initStorage() {
        Persistence.setStorageLocation(context.getFilesDir().toString(), "deviceName_xyz");
        HueLog.setConsoleLogLevel(HueLog.LogLevel.DEBUG);
    }

    /**
     * A shadow without an IP is not enough, because tryReconnect connects locally by IP.
     */
    public boolean hasBridgeShadow() {
        return bridgeShadow != null && bridgeShadow.getIp() != null;
    }

    public BridgeShadow getBridgeShadow() {
        return bridgeShadow;
    }

    /**
     * Skips a new discovery while one is marked as running; the discovery callbacks move
     * localState off STATE_SEARCHING_FOR_BRIDGE again.
     */
    public void startSearch() {
        if (localState != BridgeState.STATE_SEARCHING_FOR_BRIDGE) {
            localState = BridgeState.STATE_SEARCHING_FOR_BRIDGE;
            connector.startSearch();
        }
    }

    @Override
    public boolean isConnected() {
        // True when either side is fully initialized.
        return isAuthenticated() || isRemoteConnected();
    }

    @Override
    public boolean isAuthenticated() {
        Logger.debug(logTag, "isLocal Connected " + localState);
        return localState == BridgeState.STATE_CONNECTED_INITIALIZED;
    }

    public boolean isRemoteAccountLinked() {
        Logger.debug(logTag, "isRemote Connected " + remoteState);
        // Checks only for a non-empty stored remote GUID for the connected bridge's identifier;
        // remoteState is logged but not tested.
        return connectedBridge != null && !SharedPrefManager.getInstance().getRemoteGuid(connectedBridge.getBridge().getIdentifier()).isEmpty();
    }

    /**
     * Clears the stored GUID under the shadow's id but leaves remoteState as it is; callers that
     * need a state change set it themselves.
     */
    public void disconnectRemote() {
        if (bridgeShadow != null) {
            SharedPrefManager.getInstance().setRemoteGuid(bridgeShadow.getId(), "");

            if (connectedBridge != null) {
                connectedBridge.removeRemote();
            }
        }
    }

    /**
     * The state is reset before the wrapper disconnects, so isRemoteConnected already reads false
     * during that call.
     */
    public void logoutRemote() {
        if (isRemoteConnected()) {
            remoteState = BridgeState.STATE_UNKNOWN;
            connectedBridge.disconnectRemote();
        }
    }

    public boolean isRemoteConnected() {
        return remoteState == BridgeState.STATE_CONNECTED_INITIALIZED;
    }

    public boolean isRemoteOnly() {
        return isRemoteConnected() && !isAuthenticated();
    }

    /**
     * Both sides must be trying; if only one side is trying this returns false, which lets
     * onBridgeConnectionFailed report an overall failure.
     */
    public boolean isTryingConnect() {
        return localState == BridgeState.STATE_TRYING_CONNECT_BRIDGE &&
                remoteState == BridgeState.STATE_TRYING_CONNECT_BRIDGE;
    }

    public boolean isConnectFailed() {
        return localState == BridgeState.STATE_CONNECT_FAILED && remoteState == BridgeState.STATE_CONNECT_FAILED;
    }

    public boolean isPushlinking() {
        return localState == BridgeState.STATE_PUSHLINK;
    }

    /**
     * connectedBridge must already exist; BridgeRequest checks isConnected before calling this,
     * and that can only be true after onBridgeReady has attached a bridge.
     */
    @Override
    public Bridge getBridge() {
        return connectedBridge.getBridge();
    }

    public BridgeWrapper getBridgeSession() {
        return connectedBridge;
    }

    /**
     * Acts only when there are no holds and some side has at least reached STATE_CONNECTED. Both
     * states are reset to UNKNOWN right away, so the UNKNOWN guards in onConnectionLost later send
     * no second broadcast.
     */
    public void disconnectIfConnected() {
        if (referenceCount == 0 &&
                (localState == BridgeState.STATE_CONNECTED
                        || localState == BridgeState.STATE_CONNECTED_INITIALIZED
                        || remoteState == BridgeState.STATE_CONNECTED
                        || remoteState == BridgeState.STATE_CONNECTED_INITIALIZED)
                ) {
            connector.disconnectBridge(connectedBridge.getBridge());
            EventLogger.sendBroadcast("bridge_connection_lost", logTag + " disconnect");
            localState = BridgeState.STATE_UNKNOWN;
            remoteState = BridgeState.STATE_UNKNOWN;
        }
    }

    /**
     * Drops all holds so that the disconnect cannot be blocked by them.
     */
    public void resetAndDisconnect() {
        referenceCount = 0;
        disconnectIfConnected();
    }

    @Override
    public void onDiscoveryStarted() {
        localState = BridgeState.STATE_SEARCHING_FOR_BRIDGE;
        EventLogger.sendBroadcast("bridge_searching_started", logTag);
    }

    /**
     * The state changes even in the background. Each result becomes a shadow with only id and IP
     * filled, and the list is broadcast only while the app is in the foreground.
     */
    @Override
    public void onBridgesDiscovered(List<BridgeDiscoveryResult> list) {
        localState = BridgeState.STATE_HAS_BRIDGE_IP;
        if (AppContext.appLifecycle.isInForeground()) {
            ArrayList<BridgeShadow> bridgeProperties = new ArrayList<>(list.size());
            for (BridgeDiscoveryResult r : list) {
                BridgeShadow prop = new BridgeShadow(r.getUniqueID(), "", "", r.getIP(), "");
                bridgeProperties.add(prop);
            }
            EventLogger.sendBundledBroadcast("bridge_searching_multi_bridge", new String[]{"multi_bridge"}, new Serializable[]{bridgeProperties});
        } else {
            Logger.info(logTag, "Multi bridge found while App background");
        }
    }

    /**
     * The broadcast goes out in any case; the connect starts at once only in the foreground.
     */
    @Override
    public void onBridgeDiscovered(BridgeDiscoveryResult bridgeDiscoveryResult) {
        localState = BridgeState.STATE_HAS_BRIDGE_IP;
        EventLogger.sendBroadcast("bridge_searching_single_bridge", logTag);
        if (AppContext.appLifecycle.isInForeground()) {
            connectLocal(bridgeDiscoveryResult.getIP());
        } else
            Logger.info(logTag, "Single bridge found while App background");
    }

    /**
     * For a fresh wrapper the first connection only reaches STATE_CONNECTED, for example
     * localState going from TRYING to CONNECTED, and a later onBridgeReady raises it to
     * INITIALIZED.
     */
    @Override
    public void onConnectionEstablished(BridgeConnection bridgeConnection) {
        synchronized (this) {
            // Attached first so connectedBridge is non-null for the wasInitialized checks below.
            attachBridge(bridgeConnection.getBridge());

            if (bridgeConnection instanceof RemoteBridgeConnection) {
                Logger.debug(logTag, "remote connected success");
                EventLogger.sendBroadcast("remote_connection_success", logTag);

                Logger.debug(logTag, "local already not connected, keeping remote");
                // A new wrapper only reaches STATE_CONNECTED. Once markInitialized has run in an
                // earlier onBridgeReady, or the side is already initialized, the connection is
                // treated as ready at once.
                if (!connectedBridge.wasInitialized() && remoteState != BridgeState.STATE_CONNECTED_INITIALIZED) {
                    remoteState = BridgeState.STATE_CONNECTED;
                } else
                    onBridgeReady(bridgeConnection.getBridge());
            } else {
                Logger.debug(logTag, "local connected success");
                if (!connectedBridge.wasInitialized()
                        && localState != BridgeState.STATE_CONNECTED_INITIALIZED) {
                    localState = BridgeState.STATE_CONNECTED;
                } else {
                    onBridgeReady(bridgeConnection.getBridge());
                }
            }
        }
    }


    /**
     * The broadcast is sent only when the state first changes to PUSHLINK, so repeated callbacks
     * stay silent. In the background the state resets to UNKNOWN, so the next request starts a new
     * attempt.
     */
    @Override
    public void onPushlinkRequired(BridgeConnection bridgeConnection) {
        if (AppContext.appLifecycle.isInForeground()) {
            if (localState != BridgeState.STATE_PUSHLINK) {
                localState = BridgeState.STATE_PUSHLINK;
                EventLogger.sendBroadcast("bridge_connection_pushlink", logTag);
            }
        } else {
            localState = BridgeState.STATE_UNKNOWN;
        }
    }

    /**
     * Connects by IP alone, with no bridge id.
     */
    public void connectLocal(String bridgeIP) {
        requestLocalConnect(null, bridgeIP);
    }

    /**
     * If an attempt is stuck in TRYING, a new request forces a retry only after 15 seconds. At
     * 20,000 ms since the last try, 20,000 > 15,000, so fault key 1 is logged and a new attempt
     * starts. At 10,000 ms the request is dropped. Any state other than initialized or trying,
     * including plain CONNECTED, starts a new attempt.
     */
    private void requestLocalConnect(String bridgeID, String bridgeIP) {

        if (isAuthenticated()) {
            Logger.info(logTag, "Already connected and other request to connect to bridge");
        } else if (localState == BridgeState.STATE_TRYING_CONNECT_BRIDGE) {
            Logger.info(logTag, "Already one local connection is in process and other request to connect to bridge");

            if (System.currentTimeMillis() - lastLocalTryTime > 15 * 1000) {
                Logger.info(logTag, "REMOTE: Force local try");
                devStatLogger.onFinish(stateMachineFaultKey(1));
                startLocalConnect(bridgeID, bridgeIP);
            }
        } else {
            startLocalConnect(bridgeID, bridgeIP);
        }
    }

    /**
     * For example, code 2 gives "state_machine_fault_2".
     */
    private String stateMachineFaultKey(int code) {
        return "state_machine_fault_" + code;
    }

    private void startLocalConnect(String bridgeID, String bridgeIP) {
        Logger.info(logTag, "Trying Local, current state " + localState);
        // Stamped before connecting, so the 15 second window counts from this attempt.
        lastLocalTryTime = System.currentTimeMillis();
        localState = BridgeState.STATE_TRYING_CONNECT_BRIDGE;
        EventLogger.sendBroadcast("bridge_connection_trying", logTag);
        connector.connect(bridgeID, bridgeIP, dispatcher);
    }

    /**
     * Works like requestLocalConnect, but uses the remote timestamp and fault code 2.
     */
    private void requestRemoteConnect(BridgeShadow b, String deviceToken) {
        if (isRemoteConnected()) {
            Logger.info(logTag, "REMOTE: Already Remote connected and other request to connect to bridge");
        } else if (remoteState == BridgeState.STATE_TRYING_CONNECT_BRIDGE) {
            Logger.info(logTag, "REMOTE: Already one remote connection is in process and other request to connect to bridge");
            if (System.currentTimeMillis() - lastRemoteTryTime > 15 * 1000) {
                Logger.info(logTag, "REMOTE: Force remote try");
                devStatLogger.onFinish(stateMachineFaultKey(2));
                startRemoteConnect(b, deviceToken);
            }
        } else {
            startRemoteConnect(b, deviceToken);
        }
    }

    private void startRemoteConnect(BridgeShadow bridgeProperties, String deviceToken) {
        // A null shadow is reloaded from persistence; remoteState moves to TRYING only when a
        // shadow with an id is found.
        bridgeProperties = resolveShadow(bridgeProperties, "remote_connect");

        if (bridgeProperties == null || TextUtils.isEmpty(bridgeProperties.getId())) {
            Logger.error(logTag, "tryRemoteConnect with " + deviceToken + " but bridge shadow is null");
            EventLogger.sendBroadcast("remote_no_bridge_shadow", logTag);
        } else {
            lastRemoteTryTime = System.currentTimeMillis();
            remoteState = BridgeState.STATE_TRYING_CONNECT_BRIDGE;

            Bridge bridge = connector.connectRemoteBridge(connectedBridge == null ? null : connectedBridge.getBridge(), bridgeProperties.getId(), bridgeProperties.getIp(), bridgeProperties.getUser(), dispatcher);

            // The existing wrapper is reused when the connector returns an equal bridge; otherwise
            // a new wrapper is used just for this connect and is not stored in connectedBridge.
            BridgeWrapper same;
            if (connectedBridge != null && connectedBridge.getBridge().equals(bridge)) {
                same = connectedBridge;
            } else {
                same = new BridgeWrapper(bridge);
            }

            connector.connectRemote(deviceToken, same);
        }
    }


    /**
     * A given shadow is returned unchanged and nothing is reported. A null one is loaded, and the
     * reload is reported with keys such as "remote_connect_bridge_shadow_null_retry".
     */
    private BridgeShadow resolveShadow(BridgeShadow shadow, String remoteConnect) {
        if (shadow == null) {
            shadow = BridgePersistUtil.loadBridge();
            // No reference to bridge
            if (shadow == null) {
                devStatLogger.onFinish(remoteConnect + "_bridge_shadow_null_retry");
            } else {
                devStatLogger.onFinish(remoteConnect + "_bridge_shadow_not_null_retry");
            }
        }
        return shadow;
    }

    /**
     * The wrapper is created only once and then reused for every bridge that is attached, keeping
     * its initialized mark. The shadow is saved again on each call.
     */
    private void attachBridge(Bridge bridge) {
        if (connectedBridge == null) {
            connectedBridge = new BridgeWrapper(bridge);
        }
        BridgeShadow shadow = BridgePersistUtil.saveBridge(bridge);
        setBridgeShadow(shadow);

        connectedBridge.setBridge(bridge);
    }

    /**
     * Runs the pending task even though no bridge was found, so a task deferred by connectOrRun is
     * not left waiting.
     */
    @Override
    public void onNoBridgeFound() {
        localState = BridgeState.STATE_UNKNOWN;
        if (AppContext.appLifecycle.isInForeground()) {
            EventLogger.sendBroadcast("bridge_searching_timeout", logTag);
        }

        // run pending task
        runPostConnectTask();
    }

    /**
     * Order matters: the bridge is attached and marked initialized, each side that is really
     * connected is set to INITIALIZED, and resources are loaded. Only then does the pending task
     * run, so it sees loaded data. A different bridge is only logged.
     */
    @Override
    public void onBridgeReady(Bridge bridge) {
        if (connectedBridge != null && connectedBridge.getBridge() != bridge) {
            Logger.info(logTag, "bridge initiased to different bridge");
        }

        attachBridge(bridge);

        connectedBridge.markInitialized();

        if (connectedBridge.isLocalConnected()) {
            localState = BridgeState.STATE_CONNECTED_INITIALIZED;
        }

        if (connectedBridge.isRemoteConnected()) {
            remoteState = BridgeState.STATE_CONNECTED_INITIALIZED;
        }

        // Fills resourceStore from the bridge; syncConfigIfReady below checks its device list.
        resourceStore.loadBridge(bridge);

        EventLogger.sendBroadcast("bridge_connection_success", logTag + " bridgeInitialized");

        runPostConnectTask();

        syncConfigIfReady();
    }

    /**
     * A full config that arrives while neither side is initialized is handled as the ready event.
     */
    @Override
    public void onBridgeFullConfig(Bridge bridge) {
        if (isConnected()) {
            resourceStore.loadBridge(bridge);
            EventLogger.sendBroadcast("bridge_full_config", logTag);
        } else {
            onBridgeReady(bridge);
        }
    }

    /**
     * Starts a light search only when no devices are loaded and the stored schedule says a search
     * is due, and marks the search so it is not repeated right away.
     */
    private void syncConfigIfReady() {
        if (resourceStore.getDevices().isEmpty()
                && SharedPrefManager.getInstance().isAutoSearchDue())
        {
            // Trigger sync only if resources are empty
            lightInteraction.startSearch();
            SharedPrefManager.getInstance().markAutoSearch();
        }
    }

    /**
     * Heartbeats with no wrapper yet are logged and dropped.
     */
    @Override
    public void requestHeartbeat(BridgeStateCacheType bridgeStateCacheType) {
        if (connectedBridge == null) {
            Logger.error(logTag, "performHeartBeat but bridge is null");
        } else {
            connectedBridge.heartbeat(bridgeStateCacheType);
        }
    }

    /**
     * Goes through the established path only when neither side is initialized; a resume on an
     * already connected manager changes nothing. A different bridge is only logged.
     */
    @Override
    public void onConnectionResumed(BridgeConnection bridgeConnection) {
        if (connectedBridge != null && connectedBridge.getBridge() != bridgeConnection.getBridge()) {
            Logger.info(logTag, "Connection resumed to different bridge");
        }

        if (!isConnected()) {
            onConnectionEstablished(bridgeConnection);
            EventLogger.sendBroadcast("bridge_connection_success", logTag+" connectionResumed");
        }
    }

    /**
     * A null connection comes from BridgeRequest.onResponse on NO_CONNECTION_AVAILABLE and leads
     * to a full reconnect. Any non-local connection is counted as remote before it is
     * disconnected.
     */
    @Override
    public void onConnectionFailed(@Nullable BridgeConnection bridgeConnection) {
        if (bridgeConnection == null) {
            tryReconnect();
        } else {
            if (bridgeConnection instanceof LocalBridgeConnection) {
                localState = BridgeState.STATE_CONNECT_FAILED;
            } else {
                remoteState = BridgeState.STATE_CONNECT_FAILED;
            }
            bridgeConnection.disconnect();
        }
    }

    /**
     * Each side broadcasts once per loss, because its state must not already be UNKNOWN. The
     * broadcast is "connection_switched" when the other side is still initialized.
     */
    @Override
    public void onConnectionLost(BridgeConnection bridgeConnection) {
        if (bridgeConnection instanceof LocalBridgeConnection && localState != BridgeState.STATE_UNKNOWN) {
            Logger.debug(logTag, "local connection lost");
            localState = BridgeState.STATE_UNKNOWN;
            if (isRemoteConnected()) {
                EventLogger.sendBroadcast("connection_switched", logTag);
            } else {
                EventLogger.sendBroadcast("bridge_connection_lost", logTag);
            }
        }

        if (bridgeConnection instanceof RemoteBridgeConnection && remoteState != BridgeState.STATE_UNKNOWN) {
            Logger.debug(logTag, "remote connection lost");
            remoteState = BridgeState.STATE_UNKNOWN;

            if (isAuthenticated()) {
                EventLogger.sendBroadcast("connection_switched", logTag);
            } else {
                EventLogger.sendBroadcast("bridge_connection_lost", logTag);
            }
        }
    }

    /**
     * With a null connection both sides are set to failed, and because null is not a
     * LocalBridgeConnection the remote branch below also runs. An overall failure is reported when
     * the sides are not both trying and neither is initialized. For example, if local fails while
     * remote is still TRYING, it is reported and the task runs.
     */
    @Override
    public void onBridgeConnectionFailed(@Nullable BridgeConnection bridgeConnection) {
        if (bridgeConnection == null) {
            Logger.error(logTag, "onBridgeConnectionFailed connection is null");
            localState = BridgeState.STATE_CONNECT_FAILED;
            remoteState = localState;
        }

        if (bridgeConnection instanceof LocalBridgeConnection) {
            EventLogger.sendBroadcast("local_connection_failed", logTag);
            localState = BridgeState.STATE_CONNECT_FAILED;
        } else {
            EventLogger.sendBroadcast("remote_connection_failed", logTag);
            remoteState = BridgeState.STATE_CONNECT_FAILED;
        }

        if (!isTryingConnect() && !isConnected()) {
            EventLogger.sendBroadcast("bridge_connection_failed", logTag);
            runPostConnectTask();
        }
    }

    /**
     * Clearing the field after the task runs makes each stored task run at most once.
     */
    private void runPostConnectTask() {
        if (postConnectTask == null) {
            Logger.debug(logTag, "No Runnable After Connect");
        } else {
            postConnectTask.run();

            Logger.debug(logTag, "Executed " + postConnectTask);

            postConnectTask = null;
        }
    }

    /**
     * Requests both a local connect (id and IP) and a remote one (shadow, null token). It returns
     * false and broadcasts a search timeout when there is no shadow with an IP.
     */
    public boolean tryReconnect() {
        if (hasBridgeShadow()) {
            requestLocalConnect(bridgeShadow.getId(), bridgeShadow.getIp());
            requestRemoteConnect(bridgeShadow, null);
            return true;
        } else {
            EventLogger.sendBroadcast("bridge_searching_timeout", logTag);
            return false;
        }
    }

    /**
     * Tries to reconnect to the last known bridge. If a reconnect was started, the task is kept
     * and runs after the next connection callback; otherwise it is executed right away.
     *
     * @param callbackTask task to run once connecting has finished
     * @return true if a reconnect was started
     */
    public boolean connectOrRun(@NonNull ConnectionCallbackTask callbackTask) {
        if (hasBridgeShadow()) {
            // Replaces any earlier pending task without running it; kept before reconnecting, as a
            // reconnect can fail at once.
            postConnectTask = callbackTask;
            callbackTask.onDeferred();
        }
        // tryReconnect makes the same hasBridgeShadow check, so a task stored above is never also
        // run on the scheduler here.
        if (tryReconnect()) {
            return true;
        } else {
            Logger.debug(logTag, "Can not connect to old bridge, calling runnable immediately");
            AppContext.scheduler.execute(callbackTask);
            return false;
        }
    }

    /**
     * Returns this so calls can be chained.
     */
    public BridgeConnectionManager setBridgeShadow(BridgeShadow bridgeShadow) {
        this.bridgeShadow = bridgeShadow;
        return this;
    }

    /**
     * Returns the same object as getResourceStore, typed as its read interface.
     */
    public BridgeDataProvider getBridgeStore() {
        return resourceStore;
    }

    public BridgeDataManager getResourceStore() {
        return resourceStore;
    }

    public LightInteractionManager getLightInteraction() {
        return lightInteraction;
    }

    public GroupInteractionManager getGroupInteraction() {
        return groupInteraction;
    }

    public BridgeInteractionManager getBridgeInteraction() {
        return bridgeInteraction;
    }

    /**
     * These two are built lazily on first access, unlike the managers created in the constructor.
     */
    private DimmerSwitchInteractionManager dimmerSwitchInteraction;
    private MotionSensorInteractionManager motionSensorInteraction;

    public DimmerSwitchInteractionManager getDimmerSwitchInteraction() {
        if (dimmerSwitchInteraction == null) {
            dimmerSwitchInteraction = new DimmerSwitchInteractionManager(this, dispatcher, getResourceStore());
        }
        return dimmerSwitchInteraction;
    }

    public MotionSensorInteractionManager getMotionSensorInteraction() {
        if (motionSensorInteraction == null) {
            motionSensorInteraction = new MotionSensorInteractionManager(this, dispatcher, getResourceStore());
        }
        return motionSensorInteraction;
    }

    public SceneInteractionManager getSceneInteraction() {
        return sceneInteraction;
    }

    public ScheduleInteractionManager getScheduleInteraction() {
        return scheduleInteraction;
    }

    @Override
    public void acquireConnectionHold() {
        referenceCount++;
    }

    @Override
    public void releaseConnectionHold() {
        // Extra releases clamp the count at zero; reaching zero does not disconnect by itself.
        referenceCount--;
        if (referenceCount <= 0)
            referenceCount = 0;
    }

    /**
     * A null shadow is reloaded from persistence in startRemoteConnect.
     */
    public void connectRemoteTo(String token) {
        requestRemoteConnect(bridgeShadow, token);
    }

    /**
     * Returns "" only when there is no remote connection and no shadow. Otherwise the connector
     * prepares a remote bridge, and a wrapper is created from it only when none exists; an
     * existing wrapper is kept and its URL returned.
     */
    public String getRemoteLoginUrl() {
        if (connectedBridge == null || !connectedBridge.hasRemoteConnection()) {
            if (bridgeShadow == null) {
                return "";
            } else {
                Bridge bridge = connector.connectRemoteBridge(connectedBridge == null ? null : connectedBridge.getBridge(), bridgeShadow.getId(), bridgeShadow.getIp(), bridgeShadow.getUser(), dispatcher);
                if (connectedBridge == null) {
                    connectedBridge = new BridgeWrapper(bridge);
                }
            }
        }

        return connectedBridge.getLoginUrl();
    }

    @Override
    public void onRemoteLoginRequired() {
        // Clears the stored remote GUID, then marks remote as needing login.
        disconnectRemote();
        remoteState = BridgeState.STATE_LOGIN_NEEDED;
        EventLogger.sendBroadcast("remote_login_needed", logTag);
    }

    @Override
    public void onNoBridgeForPortalAccount() {
        // Clears the remote state and the stored GUID, because no bridge is linked to the account.
        remoteState = BridgeState.STATE_UNKNOWN;

        disconnectRemote();
        EventLogger.sendBroadcast("remote_no_bridge_to_account", logTag);
    }

    @Override
    public void onRemoteQuotaExceeded() {
        // Resets remote state but keeps the stored GUID.
        remoteState = BridgeState.STATE_UNKNOWN;
        EventLogger.sendBroadcast("remote_quota_exceeded", logTag);
    }
}
