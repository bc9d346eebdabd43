/*
 * Talks to a remote service in another app over bound-service Messengers, sends it numbered
 * requests and caches the models it sends back. init must run before getInstance returns a
 * non-null instance. The constructor points every operations util class at this instance and
 * starts a background HandlerThread, whose Messenger is attached as replyTo on each outgoing
 * message. connectToNorriMex binds the service, and on connect a heartbeat sync is started. Each
 * reply arrives on the worker thread and is dispatched by msg.what to a reader. The reader stores
 * the model in a field and announces it as a LocalBroadcastManager action. Callers read the cached
 * models through the getters.
 */
package com.norrimex.plugincore.communicate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.norrimex.plugincore.PluginConstants;
import com.norrimex.plugincore.R;
import com.norrimex.plugincore.models.BridgeModel;
import com.norrimex.plugincore.models.GenericModel;
import com.norrimex.plugincore.models.GroupModeList;
import com.norrimex.plugincore.models.GroupModel;
import com.norrimex.plugincore.models.HeartbeatModel;
import com.norrimex.plugincore.models.LightModel;
import com.norrimex.plugincore.models.LightModelList;
import com.norrimex.plugincore.models.ResourceLinkModel;
import com.norrimex.plugincore.models.ResourceLinkModelList;
import com.norrimex.plugincore.models.ResourcesModel;
import com.norrimex.plugincore.models.Response;
import com.norrimex.plugincore.models.RuleModel;
import com.norrimex.plugincore.models.RuleModelList;
import com.norrimex.plugincore.models.SceneModel;
import com.norrimex.plugincore.models.SceneModelList;
import com.norrimex.plugincore.models.ScheduleModel;
import com.norrimex.plugincore.models.ScheduleModelList;
import com.norrimex.plugincore.models.SensorModel;
import com.norrimex.plugincore.models.SensorModelList;
import com.torvalix.common.BaseActivity;
import com.torvalix.common.BaseApplication;
import com.torvalix.common.Logger;
import com.torvalix.common.manager.AppContext;
import com.torvalix.common.manager.EventLogger;
import com.torvalix.common.util.Toaster;

import java.util.ArrayList;

/**
 * Singleton class responsible for handling all kind of communication with the Hue Hello app
 */
public class CommunicationManager {
    /**
     * Set by init. getInstance returns null until init runs, and a second init replaces the
     * instance and starts another reply thread.
     */
    private static CommunicationManager _instance;
    private static final String TAG = "CommunicationManager";

    public static final void init(Context context) {
        _instance = new CommunicationManager(context);
    }

    public static final CommunicationManager getInstance() {
        return _instance;
    }

    /**
     * Assigned only in onServiceConnected and cleared in handleDisconnected. While it is null,
     * request's send throws, and its catch treats the link as lost.
     */
    private Messenger messenger;
    /**
     * Placed on every outgoing message as replyTo so the remote side has somewhere to answer.
     */
    private Messenger replyMessenger;
    private LocalBroadcastManager broadcastManager;

    /**
     * Becomes true on the first resource reply and is never reset in this class.
     */
    private boolean hasResources;

    private Context context;

    /**
     * isConnecting blocks a second bind attempt while one is pending. It is cleared by a
     * compatible heartbeat or by handleDisconnected. isBinded tracks whether the service link is
     * up.
     */
    private boolean isConnecting;
    private boolean isBinded;

    private ResourcesModel resourcesModel;
    private BridgeModel bridgeModel;
    private HeartbeatModel heartbeatModel;
    private LightModelList lightModels;
    private SceneModelList sceneModels;
    private GroupModeList groupModels;
    private ScheduleModelList scheduleModels;
    private SensorModelList sensorModels;
    private RuleModelList ruleModels;
    private ResourceLinkModelList resourceLinkModels;
    /**
     * Time in milliseconds when the last message of any type was sent. syncHeartBeatModel uses it
     * to skip a new heartbeat request within one second.
     */
    private long lastRequest;
    private ServiceConnection serviceConnection;

    private CommunicationManager(Context context) {
        this.context = context;
        // The operations utils are given this instance first so their static helpers can send
        // messages through request(Message).
        initAllOperationsUtil();
        broadcastManager = LocalBroadcastManager.getInstance(context);
        initReplyMessenger();
    }

    private void initAllOperationsUtil() {
        LightOperationsUtil.init(this);
        SceneOperationsUtil.init(this);
        GroupOperationsUtil.init(this);
        ScheduleOperationsUtil.init(this);
        SensorOperationsUtil.init(this);
        RuleOperationsUtil.init(this);
        ResourceLinkOperationsUtil.init(this);
        ShortcutExecuteUtil.init(this);
    }

    private void initReplyMessenger() {
        // Replies are handled on this dedicated thread rather than the main thread. Readers that
        // need the UI, such as showToast, post back to the main handler.
        HandlerThread handlerThread = new HandlerThread("ReplyHandlerThread");
        handlerThread.start();

        Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onMessageReceived(msg);
            }
        };

        replyMessenger = new Messenger(handler);

    }

    @WorkerThread
    private void onMessageReceived(Message msg) {
        Log.i(TAG, "New Message received from remote " + msg.what);
        // The class loader must be set before reading the parcelable so that Response and the
        // model classes inside it can be unmarshalled from another app's data.
        msg.getData().setClassLoader(Response.class.getClassLoader());
        Response<?> response = msg.getData().getParcelable("data");
        Log.i(TAG, "Response received from remote " + response.toString());
        // Dispatch on the reply type, which uses the same numbers as the requests sent below. 6
        // and 11 are both heartbeats and 7 is a light operation result. 991 and 992 report
        // connection progress and failure. Types 9, 10 and 13 are received and ignored, and any
        // unlisted type goes to readUnknownResponse.
        switch (msg.what) {
            case 2:
                readResourceModel(response);
                break;
            case 3:
                readBridgeModel(response);
                break;
            case 6:
                readHeartbeatModel(response);
                break;
            case 5:
                readLightList(response);
                break;
            case 7:
                LightOperationsUtil.readLightOperationResponse(response);
                break;
            case 8:
                readSceneLst(response);
                break;
            case 4:
                readGroupsList(response);
                break;
            case 10:
                // Result of a group operation, not handled
                break;
            case 12:
                readScheduleList(response);
                break;
            case 14:
                readSensorList(response);
                break;
            case 13:
                // Result of a schedule operation, not handled
                break;
            case 15:
                readOperationResult(response, "plugincore_sensor_opearion_failed");
                break;
            case 16:
                readRuleList(response);
                break;
            case 18:
                readResourceLinkList(response);
                break;
            case 17:
                readOperationResult(response, "plugincore_rule_opearion_failed");
                break;
            case 19:
                readOperationResult(response, "plugincore_resourcelink_opearion_failed");
                break;
            case 9:
                // Result of a scene operation, not handled
                break;
            case 992:
                readFailedConnect();
                break;
            case 991:
                readConnecting(response);
                break;
            case 11:
                readHeartbeatModel(response);
                break;
            default:
                readUnknownResponse(response);
                break;
        }
    }

    private void readConnecting(Response<?> response) {
        Logger.info(TAG, "NorriMex is trying to connect to bridge");
        sendBroadcast("plugincore_connecting_w_bridge");
    }

    /**
     * Like the other list readers below, this replaces the cache only on success. On failure the
     * previous list stays and no broadcast is sent.
     */
    private void readSceneLst(Response<?> response) {
        if(response.isSuccess()) {
            sceneModels = response.getData();
            sendBroadcast("plugincore_scene_models_loaded");
        }

    }

    private void readScheduleList(Response<?> response) {
        if(response.isSuccess()) {
            scheduleModels = response.getData();
            sendBroadcast("plugincore_schedule_models_loaded");
        }
    }

    private void readSensorList(Response<?> response) {
        if(response.isSuccess()) {
            sensorModels = response.getData();
            sendBroadcast("plugincore_sensor_models_loaded");
        }
    }

    private void readRuleList(Response<?> response) {
        if(response.isSuccess()) {
            ruleModels = response.getData();
            sendBroadcast("plugincore_rule_models_loaded");
        }
    }

    private void readResourceLinkList(Response<?> response) {
        if(response.isSuccess()) {
            resourceLinkModels = response.getData();
            sendBroadcast("plugincore_resourcelink_models_loaded");
        }
    }

    private void readLightList(Response<?> response) {
        if(response.isSuccess()) {
            lightModels = response.getData();
            sendBroadcast("plugincore_light_models_loaded");
        }
    }

    private void readGroupsList(Response<?> response) {
        if(response.isSuccess()) {
            groupModels = response.getData();
            sendBroadcast("plugincore_group_models_loaded");
        }
    }

    /**
     * If the payload is a GenericModel its message is shown; otherwise a fixed text is shown.
     */
    private void readUnknownResponse(Response<?> response) {
        if(response.getData() instanceof  GenericModel) {
            showToast(response.<GenericModel>getData());
        } else {
            showToast("Unknown Response with Not readable data, Contact developer");
        }
    }

    /**
     * Only failures are broadcast, under the action passed in; a successful result produces
     * nothing.
     */
    private void readOperationResult(Response<?> response, String failedAction) {
        if(!response.isSuccess()) {
            sendBroadcast(failedAction);
        }
    }

    void showToast(GenericModel genericModel) {
        showToast(genericModel.message);
    }

    void showToast(String message) {
        // Posted to the main handler because callers run on the reply thread, and the toast is
        // shown from the main thread.
        AppContext.mainHandler.post(() -> Toaster.showToast(BaseApplication.getAppContext(), message));
    }

    private void readFailedConnect() {
        // isConnectedToBridge reads this flag, so it reports false until a later heartbeat
        // replaces the model.
        getHeartbeatModel().isConnected = false;
        sendBroadcast("plugincore_connect_failed_w_bridge");
    }


    /**
     * The heartbeat is stored before the compatibility check, so getHeartbeatModel returns it even
     * when it is incompatible. A compatible heartbeat ends the connecting state and is always
     * announced. If the response carries request code 11, the type syncHeartBeatModelFresh sends,
     * a second "fresh" broadcast follows.
     */
    private void readHeartbeatModel(Response<?> response) {
        heartbeatModel = response.getData();
        if(isPluginCompatible()) {
            isConnecting = false;
            sendBroadcast("plugincore_heartbeat_model_loaded");
            if(response.getRequestCode() == 11) {
                sendBroadcast("plugincore_heartbeat_model_loaded_fresh");
            }
        } else {
            sendBroadcast("plugincore_not_compatible");
        }
    }

    /**
     * Examples: subversion 0 returns false at once. Subversion 3 with version 2 logs a mismatch
     * but returns true. Subversion 1 with version 3 returns false. Any subversion other than 1 is
     * logged.
     */
    private boolean isPluginCompatible() {
        boolean isCompatible = true;
        if(heartbeatModel.subversion != 1) {
            EventLogger.sendBroadcast("subversion_mismatch", TAG);
            if(heartbeatModel.subversion < 1) { //A higher subversion in Hue Hello is fine, a lower one is a version mismatch
                return false;
            }
        }
        if(heartbeatModel.version != 2) {
            isCompatible = false;
        }
        return isCompatible;
    }

    private void readResourceModel(Response<?> response) {
        hasResources = true;
        resourcesModel = response.getData();
        sendBroadcast("plugincore_resource_model_loaded");
    }

    private void readBridgeModel(Response<?> response) {
        bridgeModel = response.getData();
        sendBroadcast("plugincore_bridge_model_loaded");
    }

    /**
     * The broadcast stays inside this app through LocalBroadcastManager, and the message string
     * itself is the intent action listeners register for.
     */
    private void sendBroadcast(String msg) {
        Log.i(TAG, "sending broadcast "+ msg);
        broadcastManager.sendBroadcast(new Intent(msg));
     }

    /**
     * A new connection object is made for each bind attempt. On connect it wraps the binder in a
     * Messenger, marks the link bound and calls syncHeartBeatModel. On disconnect only isBinded
     * drops, so isConnectedNorriMex turns false while messenger is kept.
     */
    private void initServiceConnection() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                messenger = new Messenger(service);
                isBinded = true;
                syncHeartBeatModel();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                isBinded = false;
            }
        };
    }

    public boolean hasResources() {
        return hasResources;
    }

    /**
     * There are three cases. If already bound, only the heartbeat is resynced. If a bind is
     * pending, the call is ignored. Otherwise any old connection is unbound, a fresh one is made,
     * and the remote service is bound by explicit component with BIND_AUTO_CREATE. The application
     * context is used so the binding is not tied to the activity. A false return from bindService,
     * or a SecurityException, resets state through handleDisconnected.
     */
    public void connectToNorriMex(AppCompatActivity context) {
        if(isBinded) {
            syncHeartBeatModel();
        } else if(isConnecting) {
            Logger.debug(TAG, "Request came to connect but already connecting");
        } else {

            try {
                Logger.debug(TAG, "Trying to connect");
                isConnecting = true;
                unbindService();
                initServiceConnection();
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(PluginConstants.getNorriMexPkg(), "com.torvalix.norrimex.control.plugin.RemoteCommunicationService"));
                if (!context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                    handleDisconnected(true);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                handleDisconnected(true);
            }
        }
    }

    /**
     * Does nothing unless bound. It clears isBinded before unbinding and keeps both
     * serviceConnection and messenger.
     */
    public void disconnectNorriMex(AppCompatActivity context) {
        if (isBinded) {
            isBinded = false;
            context.getApplicationContext().unbindService(serviceConnection);
        }
    }

    public void syncResourceModel() {
        request(2);
    }

    /**
     * Requests without a sub type send 0 in arg1.
     */
    private void request(int type) {
        request(type,0);
    }

    private void request(int type, int subType) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.arg1 = subType;
        request(msg);
    }

    /**
     * Package-visible so the operations utils can send messages they have built themselves.
     * lastRequest is updated before sending, even if the send then fails. Any exception, including
     * a null messenger before the first connection, tears the link down via handleDisconnected.
     */
    void request(Message msg) {
        try {
            lastRequest = System.currentTimeMillis();
            Logger.debug(TAG, "Sending Message " + msg.what + " and data is " + (msg.getData() != null?msg.getData().toString():"NoData" ));
            msg.replyTo = replyMessenger;
            messenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
            handleDisconnected(true);
        }
    }

    /**
     * Resets state so isConnectedNorriMex turns false and the next connectToNorriMex starts a new
     * bind.
     */
    private void handleDisconnected(boolean informUser) {
        isConnecting = false;
        unbindService();
        // Clearing the heartbeat also stops syncHeartBeatModel from answering from its cache after
        // the next connection.
        heartbeatModel = null;
        messenger = null;
        sendBroadcast("plugincore_connect_failed_w_norrimex");
    }

    /**
     * Clears isBinded and drops the connection object. If unbinding throws, for example because
     * the connection was never registered, the exception is printed and serviceConnection is kept.
     */
    private void unbindService() {
        if(serviceConnection != null) {
            try {
                isBinded = false;
                BaseApplication.getAppContext().unbindService(serviceConnection);
                serviceConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Before the first resource reply this returns a new empty ResourcesModel rather than null,
     * and each such call makes a new object.
     */
    public ResourcesModel getResourcesModel() {
        if (resourcesModel == null) {
            return new ResourcesModel();
        } else {
            return resourcesModel;
        }
    }

    public void syncBridgeModel() {
        request(3);
    }

    public void syncHeartBeatModel() {
        // Examples: with a heartbeat cached and the last message sent 400 ms ago, no request goes
        // out and the loaded broadcast fires at once. At 1500 ms, or with no cached heartbeat,
        // type 6 is requested.
        if(heartbeatModel != null && System.currentTimeMillis() - lastRequest < 1000) {
            Logger.info(TAG, "Last request was just now, not asking norrimex again, using cached heartbeat model");
            sendBroadcast("plugincore_heartbeat_model_loaded");
        } else {
            request(6);
        }
    }

    /**
     * Skips the one-second cache and uses type 11, whose reply also fires the fresh heartbeat
     * broadcast.
     */
    public void syncHeartBeatModelFresh() {
        request(11);
    }

    public void syncGroupModels() {
        request(4);
    }

    public void syncLightModels() {
        request(5);
    }

    public void syncScheduleModels() {
        request(12);
    }

    public BridgeModel getBridgeModel() {
        return bridgeModel;
    }

    /**
     * These list getters return null until the first successful reply of their type, and
     * afterwards the list from the latest one.
     */
    @Nullable
    public ArrayList<GroupModel> getGroupModels() {
        return groupModels == null ? null : groupModels.getGroupModels();
    }

    @Nullable
    public ArrayList<LightModel> getLightModels() {
        return lightModels == null ? null : lightModels.getModels();
    }

    public ArrayList<SceneModel> getSceneModels() {
       return sceneModels == null? null: sceneModels.sceneModels;
    }

    public ArrayList<ScheduleModel> getScheduleModels() {
        return scheduleModels == null? null: scheduleModels.models;
    }

    /**
     * Needs both a live binding and a messenger; messenger is null before the first connection and
     * after handleDisconnected.
     */
    public boolean isConnectedNorriMex() {
        return isBinded && messenger != null;
    }

    /**
     * Before any heartbeat arrives, this reads the flag of a newly made default HeartbeatModel.
     */
    public boolean isConnectedToBridge() {
        return isConnectedNorriMex() && getHeartbeatModel().isConnected;
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    /**
     * Opens the remote app's launch activity. If the package is not installed,
     * getLaunchIntentForPackage returns null and startActivity throws. That exception is caught
     * and shown as an error toast.
     */
    public static void openNorriMexApp(BaseActivity activity) {
        try {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(PluginConstants.getNorriMexPkg());
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.showToast(activity, R.string.some_error);
        }
    }

    /**
     * Never returns null. While no heartbeat is cached, each call makes a new default model, so
     * changes to it are not kept.
     */
    public HeartbeatModel getHeartbeatModel() {
        return heartbeatModel == null ? new HeartbeatModel(): heartbeatModel;
    }

    /**
     * Delegates to LightOperationsUtil, which sends a type 7 message with command 1.
     */
    public void sendBlinkCommand(String identifier) {
        LightOperationsUtil.sendBlinkCommand(identifier);
    }

    public void syncScenesModels() {
        request(8);
    }

    public void syncSensorModels() {
        request(14);
    }

    public void syncRuleModels() {
        request(16);
    }

    public void syncResourceLinkModels() { request(18);  }

    public ArrayList<SensorModel> getSensorModels() {
        return sensorModels == null? null : sensorModels.getModels();
    }

    public ArrayList<RuleModel> getRuleModels() {
        return ruleModels == null? null : ruleModels.getModels();
    }

    public ArrayList<ResourceLinkModel> getResourceLinkModels() {
        return resourceLinkModels == null? null : resourceLinkModels.getModels();
    }
}
