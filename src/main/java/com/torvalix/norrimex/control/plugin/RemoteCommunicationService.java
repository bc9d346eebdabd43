/*
 * A bound Android service that answers plugin requests sent as Messenger messages and replies to
 * each sender's replyTo Messenger. onBind starts a background HandlerThread, registers a local
 * broadcast receiver and returns a Messenger whose handler routes each incoming message. If the
 * bridge connection manager is not connected, the handler first tries to connect and may reply
 * with a connecting or failed-connection status. Once connected, handleRemoteMessage switches on
 * the message code and either builds a Response from ModelMapper data or passes the "data"
 * Parcelable to an operations class, and sendResponse puts the Response under the "data" key of
 * the reply. The serviceBound flag and the replyMessenger field carry state between the first
 * heartbeat request, a fresh-heartbeat request and the later full-config or connection-lost
 * broadcasts.
 */
package com.torvalix.norrimex.control.plugin;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.norrimex.plugincore.PluginConstants;
import com.norrimex.plugincore.models.GenericModel;
import com.norrimex.plugincore.models.NorriMexSceneModel;
import com.norrimex.plugincore.models.Request;
import com.norrimex.plugincore.models.Response;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene2.BridgePersistUtil;
import com.torvalix.bridge.setup.ConnectionCallbackTask;
import com.torvalix.common.Logger;
import com.torvalix.common.manager.AppContext;

public class RemoteCommunicationService extends Service
{
    /**
     * Set true on every onBind and cleared by the first message that reaches handleRemoteMessage,
     * whatever its code. While it is true, a COMMAND_GET_HEARTBEAT_MODEL request goes through
     * dispatchToSdk and may trigger a connection attempt. After it is cleared, that request is
     * answered at once from cached data.
     */
    private boolean serviceBound;
    /**
     * Non-null only between registerReceivers and onUnbind; the null check in registerReceivers
     * keeps one bind from registering a second receiver.
     */
    private BroadcastReceiver configReceiver;
    /**
     * The single client waiting for a fresh heartbeat, set by checkFullConfig. Whichever broadcast
     * arrives first replies to it and clears it, so a later broadcast does not reply again; a
     * second checkFullConfig call replaces the earlier waiter.
     */
    private Messenger replyMessenger;
    /**
     * Null before the first bind and after onUnbind; initHandler reuses it when it is non-null, so
     * rebinding without an unbind keeps the same thread.
     */
    private Handler handler;

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        Logger.info("RemoteCommunicationService", "service binded, calling thread " + Thread.currentThread().getName());

        // The handler must exist before the Messenger is built on the next lines, because the
        // Messenger wraps it and all client messages are delivered to that handler's thread.
        initHandler();
        registerReceivers();
        serviceBound = true;
        // Client messages sent to this binder land on the background HandlerThread, not the main
        // thread, so the ModelMapper and operations calls below run off the main thread.
        Messenger inbox = new Messenger(handler);

        return inbox.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        if (handler != null)
        {
            // Quitting the looper ends the HandlerThread, and messages still queued are discarded.
            // Nulling the field makes the next onBind create a fresh thread.
            handler.getLooper().quit();
        }
        handler = null;
        AppContext.localBroadcast.unregisterReceiver(configReceiver);
        configReceiver = null;
        // Drops any waiting fresh-heartbeat client so a broadcast arriving after unbind does not
        // try to reply to it.
        replyMessenger = null;
        return super.onUnbind(intent);
    }

    /**
     * One receiver handles both actions on the app's local broadcast; registration happens at most
     * once per bind cycle.
     */
    private void registerReceivers()
    {
        if (configReceiver == null)
        {
            configReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    if ("bridge_full_config".equals(intent.getAction()))
                    {
                        notifyFullConfig();
                    } else if ("bridge_connection_lost".equals(intent.getAction()))
                    {
                        notifyConnectionLost();
                    }
                }
            };

            IntentFilter filter = new IntentFilter("bridge_full_config");
            filter.addAction("bridge_connection_lost");

            AppContext.localBroadcast.registerReceiver(configReceiver, filter);
        }
    }

    /**
     * Replies to the waiting client with an empty Response under the FAILED_CONNECTED code and
     * then clears the field, so a later full-config broadcast sends nothing. With no waiting
     * client, it does nothing.
     */
    private void notifyConnectionLost()
    {
        if (replyMessenger != null)
        {
            Response response = new Response();
            sendResponse(replyMessenger, PluginConstants.FAILED_CONNECTED, response);
            replyMessenger = null;
        }
    }

    /**
     * Completes a fresh-heartbeat wait started in checkFullConfig by sending the current heartbeat
     * model under the FRESH code, then clears the waiter.
     */
    private void notifyFullConfig()
    {
        if (replyMessenger != null)
        {
            sendCurrentData(replyMessenger, PluginConstants.COMMAND_GET_HEARTBEAT_MODEL_FRESH);
            replyMessenger = null;
        }
    }

    /**
     * Creates the background thread and its handler only once per bind cycle. Incoming messages
     * are handled one at a time, in arrival order, on that thread.
     */
    private void initHandler()
    {
        if (handler == null)
        {
            HandlerThread handlerThread = new HandlerThread("RemoteCommunicationServiceThread");
            handlerThread.start();

            handler = new Handler(handlerThread.getLooper())
            {
                @Override
                public void handleMessage(Message incomingMessage)
                {
                    Logger.debug("RemoteCommunicationService", "Request Received, Message " + incomingMessage.what);

                    // Request 6 only goes through the SDK right after binding; later it is answered with the current data
                    if (incomingMessage.what == PluginConstants.COMMAND_GET_HEARTBEAT_MODEL)
                    {
                        if (serviceBound)
                        {
                            // Message.obtain copies the incoming message because the looper
                            // recycles the original after handleMessage returns, while
                            // connectOrRun may use the copy later in a callback.
                            dispatchToSdk(Message.obtain(incomingMessage));
                        } else
                        {
                            // Reached on any heartbeat request after the first handled message,
                            // and it is answered with cached data without checking the connection.
                            // For example, bind, send COMMAND_GET_ALL_LIGHTS, then the heartbeat
                            // request: the flag is already false, so this branch replies.
                            sendCurrentData(incomingMessage.replyTo, PluginConstants.COMMAND_GET_HEARTBEAT_MODEL);
                        }
                    } else
                    {
                        dispatchToSdk(Message.obtain(incomingMessage));
                    }
                }

                // When the manager is already connected, the message is handled right away on this
                // thread. Otherwise a bridge is loaded if none is set, and connectOrRun is given a
                // callback that answers the client as failed, connected or deferred.
                private void dispatchToSdk(final Message message)
                {
                    BridgeConnectionManager connectionManager = BridgeConnectionManager.getInstance();

                    if (connectionManager.isConnected())
                    {
                        handleRemoteMessage(message);
                    } else
                    {
                        Logger.debug("RemoteCommunicationService", "Not Connected to SDK, trying");

                        // Runs before connectOrRun so the manager has a bridge to connect to when
                        // it has none of its own.
                        ensureIpCached(connectionManager);

                        connectionManager.connectOrRun(new ConnectionCallbackTask(getApplicationContext())
                        {
                            @Override
                            protected void onNotConnected()
                            {
                                Logger.debug("RemoteCommunicationService", "On Connect Failed to SDK, sending failed message");
                                sendFailedResponse(message);
                            }

                            @Override
                            public Object onConnected()
                            {
                                Logger.debug("RemoteCommunicationService", "OnConnected Connected to SDK, handling message");
                                // A fresh-heartbeat request that needed a new connection is
                                // answered straight from the heartbeat model. It bypasses
                                // checkFullConfig, so no full-config sync starts and
                                // replyMessenger is not set.
                                if (message.what == PluginConstants.COMMAND_GET_HEARTBEAT_MODEL_FRESH)
                                {
                                    sendCurrentData(message.replyTo, PluginConstants.COMMAND_GET_HEARTBEAT_MODEL_FRESH);
                                } else
                                {
                                    handleRemoteMessage(message);
                                }
                                return null;
                            }

                            @Override
                            public void onDeferred()
                            {
                                // Tells the client the connection is in progress by sending an
                                // empty Response under the CONNECTING code.
                                sendPendingResponse(message);
                            }
                        });
                    }
                }
            };
        }
    }

    /**
     * Loads the persisted bridge only when the manager has none, so an existing one is never
     * replaced.
     */
    private void ensureIpCached(BridgeConnectionManager connectionManager)
    {
        if (!connectionManager.hasBridgeShadow())
        {
            Logger.debug("RemoteCommunicationService", "Ip not cached, setting IP");
            connectionManager.setBridgeShadow(BridgePersistUtil.loadBridge());
        }
    }

    /**
     * The status is carried only in the reply's what code; the Response itself is empty, as in
     * sendFailedResponse.
     */
    private void sendPendingResponse(Message message)
    {
        Response response = new Response();
        sendResponse(message.replyTo, PluginConstants.CONNECTING, response);
    }

    private void sendFailedResponse(Message message)
    {
        Response response = new Response();
        sendResponse(message.replyTo, PluginConstants.FAILED_CONNECTED, response);
    }

    private void handleRemoteMessage(Message message)
    {
        // Any handled request ends the post-bind phase, not only a heartbeat, so from here on
        // heartbeat requests take the direct path in handleMessage.
        serviceBound = false;

        Logger.debug("RemoteCommunicationService", "handleRemoteMessage, msg is  " + message.hashCode() + ", what: " + message.what);

        if (message.getData() != null)
        {
            // Sets the Request class's loader on the Bundle so the forward and save methods can
            // unmarshal the "data" Parcelable sent from another process.
            message.getData().setClassLoader(Request.class.getClassLoader());
        }

        switch (message.what)
        {
            // Does nothing and sends no reply.
            case PluginConstants.COMMAND_SYNC_WITH_BRIDGE:
                break;
            case PluginConstants.COMMAND_GET_RESOURCE_MODEL:
                sendResourcesModel(message.replyTo);
                break;
            case PluginConstants.COMMAND_GET_BRIDGE_MODEL:
                sendBridgeModel(message.replyTo);
                break;
            case PluginConstants.COMMAND_GET_ALL_GROUPS:
                sendGroups(message.replyTo);
                break;
            case PluginConstants.COMMAND_GET_ALL_LIGHTS:
                sendLights(message.replyTo);
                break;
            case PluginConstants.COMMAND_GET_HEARTBEAT_MODEL:
                // Reached only while serviceBound was still true, and it replies with the same
                // cached heartbeat that the direct path sends.
                sendCurrentData(message.replyTo, PluginConstants.COMMAND_GET_HEARTBEAT_MODEL);
                break;
            case PluginConstants.COMMAND_LIGHT_OPERATION:
                forwardLightRequest(message);
                break;
            case PluginConstants.COMMAND_GET_ALL_SCENES:
                sendScenes(message.replyTo);
                break;
            case PluginConstants.COMMAND_SCENE_OPERATION:
                forwardSceneRequest(message);
                break;
            case PluginConstants.COMMAND_GROUP_OPERATION:
                forwardGroupRequest(message);
                break;
            case PluginConstants.COMMAND_GET_HEARTBEAT_MODEL_FRESH:
                // Reached only when the manager was already connected at dispatch time, because
                // the connect callback answers this code itself.
                checkFullConfig(message.replyTo);
                break;
            case PluginConstants.COMMAND_GET_ALL_SCHEDULES:
                sendSchedules(message.replyTo);
                break;
            case PluginConstants.COMMAND_SCHEDULE_OPERATION:
                forwardScheduleRequest(message);
                break;
            case PluginConstants.COMMAND_GET_ALL_SENSORS:
                sendSensors(message.replyTo);
                break;
            case PluginConstants.COMMAND_SENSOR_OPERATION:
                forwardSensorRequest(message);
                break;
            case PluginConstants.COMMAND_GET_ALL_RULES:
                sendRules(message.replyTo);
                break;
            case PluginConstants.COMMAND_RULE_OPERATION:
                forwardRuleRequest(message);
                break;
            case PluginConstants.COMMAND_GET_ALL_RESOURCE_LINKS:
                sendResourceLinks(message.replyTo);
                break;
            case PluginConstants.COMMAND_RESOURCE_LINK_OPERATION:
                forwardResourceLinkRequest(message);
                break;
            case PluginConstants.COMMAND_SET_NORRIMEX_SCENE_OPERATION:
                // Neither this case nor the shortcut case below sends any reply to the client.
                saveSceneModel(message);
                break;
            case PluginConstants.COMMAND_EXECUTE_SHORTCUT_OPERATION:
                saveGenericModel(message);
                break;
            default:
                // An unknown code still gets a reply: success false, response code
                // UNKNOWN_REQUEST, and the request code echoed in both the Response and the
                // message.
                sendUnknownRequestError(message.what, message.replyTo);
                Logger.debug("RemoteCommunicationService", "Unknown Request " + message.what);
                break;
        }
    }

    // Waits for the full config broadcast; if the heartbeat cannot be started, answers with the cached data
    private void checkFullConfig(Messenger replyTo)
    {
        // Stored before syncFullConfig so that a broadcast arriving during or after the call finds
        // the waiter. If the sync reports false, the waiter is cleared and cached heartbeat data
        // is sent at once under the FRESH code.
        this.replyMessenger = replyTo;

        if (!BridgeConnectionManager.getInstance().getBridgeInteraction().syncFullConfig())
        {
            Logger.info("RemoteCommunicationService", "Could not initOneHearBeatFullConfig, sending old");
            this.replyMessenger = null;
            sendCurrentData(replyTo, PluginConstants.COMMAND_GET_HEARTBEAT_MODEL_FRESH);
        }
    }

    private void forwardLightRequest(Message message)
    {
        // Each forward method casts the "data" Parcelable to Request and replies under the
        // incoming code with whatever Response the operations class returns. A missing or
        // differently typed payload throws on this handler thread.
        Request request = (Request) message.getData().getParcelable("data");

        Response<Parcelable> response = LightOperations.executeLightCommand(request);

        sendResponse(message.replyTo, message.what, response);
    }

    private void forwardSceneRequest(Message message)
    {
        Request request = (Request) message.getData().getParcelable("data");

        Response<Parcelable> response = SceneOperations.handleRequest(request);

        sendResponse(message.replyTo, message.what, response);
    }

    private void forwardGroupRequest(Message message)
    {
        Request request = (Request) message.getData().getParcelable("data");

        Response<Parcelable> response = GroupOperations.executeGroupCommand(request);

        sendResponse(message.replyTo, message.what, response);
    }

    private void forwardScheduleRequest(Message message)
    {
        Request request = (Request) message.getData().getParcelable("data");

        Response<Parcelable> response = ScheduleOperations.handleRequest(request);

        sendResponse(message.replyTo, message.what, response);
    }

    private void forwardSensorRequest(Message message)
    {
        Request request = (Request) message.getData().getParcelable("data");

        Response<Parcelable> response = SensorOperations.handleRequest(request);

        sendResponse(message.replyTo, message.what, response);
    }

    private void forwardRuleRequest(Message message)
    {
        Request request = (Request) message.getData().getParcelable("data");

        Response<Parcelable> response = RuleOperations.executeRuleCommand(request);

        sendResponse(message.replyTo, message.what, response);
    }

    private void forwardResourceLinkRequest(Message message)
    {
        Request request = (Request) message.getData().getParcelable("data");

        Response<Parcelable> response = ResourceLinkOperations.executeResourceLinkCommand(request);

        sendResponse(message.replyTo, message.what, response);
    }

    private void saveSceneModel(Message message)
    {
        // Casts the payload to NorriMexSceneModel and applies it; no response goes back to the
        // client.
        NorriMexSceneModel sceneModel = (NorriMexSceneModel) message.getData().getParcelable("data");

        SceneOperations.applySceneToGroup(sceneModel);
    }

    private void saveGenericModel(Message message)
    {
        // Casts the payload to GenericModel and launches it as a shortcut; the client gets no
        // reply.
        GenericModel genericModel = (GenericModel) message.getData().getParcelable("data");

        RemoteServiceShortcut.launchShortcut(genericModel);
    }

    private void sendUnknownRequestError(int what, Messenger replyTo)
    {
        GenericModel genericModel = new GenericModel("This request code is unknown to system, please contact developer");

        Response response = new Response()
                .setSuccess(false)
                .setResponseCode(PluginConstants.UNKNOWN_REQUEST)
                .setData(genericModel)
                .setRequestCode(what);

        sendResponse(replyTo, what, response);
    }

    /**
     * All the list and model senders follow one pattern: success true, data read from ModelMapper
     * at send time, and the same command code set as the Response's request code and as the
     * reply's what.
     */
    private void sendGroups(Messenger replyTo)
    {
        Response response = new Response()
                .setSuccess(true)
                .setData(ModelMapper.getGroupModeList())
                .setRequestCode(PluginConstants.COMMAND_GET_ALL_GROUPS);

        sendResponse(replyTo, PluginConstants.COMMAND_GET_ALL_GROUPS, response);
    }

    private void sendLights(Messenger replyTo)
    {
        Response response = new Response()
                .setSuccess(true)
                .setData(ModelMapper.getLightModelList())
                .setRequestCode(PluginConstants.COMMAND_GET_ALL_LIGHTS);

        sendResponse(replyTo, PluginConstants.COMMAND_GET_ALL_LIGHTS, response);
    }

    private void sendSchedules(Messenger replyTo)
    {
        Response response = new Response()
                .setSuccess(true)
                .setData(ModelMapper.getScheduleModelList())
                .setRequestCode(PluginConstants.COMMAND_GET_ALL_SCHEDULES);

        sendResponse(replyTo, PluginConstants.COMMAND_GET_ALL_SCHEDULES, response);
    }

    private void sendScenes(Messenger replyTo)
    {
        Response response = new Response()
                .setSuccess(true)
                .setData(ModelMapper.getSceneModelList())
                .setRequestCode(PluginConstants.COMMAND_GET_ALL_SCENES);

        sendResponse(replyTo, PluginConstants.COMMAND_GET_ALL_SCENES, response);
    }

    private void sendSensors(Messenger replyTo)
    {
        Response response = new Response()
                .setSuccess(true)
                .setData(ModelMapper.getSensorModelList())
                .setRequestCode(PluginConstants.COMMAND_GET_ALL_SENSORS);

        sendResponse(replyTo, PluginConstants.COMMAND_GET_ALL_SENSORS, response);
    }

    private void sendRules(Messenger replyTo)
    {
        Response response = new Response()
                .setSuccess(true)
                .setData(ModelMapper.getRuleModelList())
                .setRequestCode(PluginConstants.COMMAND_GET_ALL_RULES);

        sendResponse(replyTo, PluginConstants.COMMAND_GET_ALL_RULES, response);
    }


    private void sendResourceLinks(Messenger replyTo)
    {
        Response response = new Response()
                .setSuccess(true)
                .setData(ModelMapper.getResourceLinkModelList())
                .setRequestCode(PluginConstants.COMMAND_GET_ALL_RESOURCE_LINKS);

        sendResponse(replyTo, PluginConstants.COMMAND_GET_ALL_RESOURCE_LINKS, response);
    }

    /**
     * Callers pass either COMMAND_GET_HEARTBEAT_MODEL or the FRESH code, and that code is echoed
     * in both the Response and the reply's what, so the client can tell which request is being
     * answered.
     */
    private void sendCurrentData(Messenger messenger, int requestCode)
    {
        Response response = new Response();
        response.setSuccess(true);
        response.setData(ModelMapper.getHeartbeatModel());
        response.setRequestCode(requestCode);

        sendResponse(messenger, requestCode, response);
    }

    @WorkerThread
    private void sendBridgeModel(Messenger replyTo)
    {
        Response response = new Response()
                .setSuccess(true)
                .setData(ModelMapper.getBridgeModel())
                .setRequestCode(PluginConstants.COMMAND_GET_BRIDGE_MODEL);

        sendResponse(replyTo, PluginConstants.COMMAND_GET_BRIDGE_MODEL, response);
    }

    @WorkerThread
    private void sendResourcesModel(Messenger replyTo)
    {

        Response response = new Response()
                .setSuccess(true)
                .setData(ModelMapper.getResourcesModel())
                .setRequestCode(PluginConstants.COMMAND_GET_RESOURCE_MODEL);

        sendResponse(replyTo, PluginConstants.COMMAND_GET_RESOURCE_MODEL, response);
    }


    /**
     * Builds a new Message whose what is the request code and whose Bundle holds the Response
     * under "data", then sends it through the client's Messenger. Every exception is caught and
     * logged, including a null replyTo or a client process that has died, so a failed reply never
     * escapes into the handler thread or the connection callbacks.
     */
    private void sendResponse(Messenger remoteMessenger, int requestCode, Response responseHolder)
    {
        try
        {
            Message responseMessage = Message.obtain(handler, requestCode, null);
            responseMessage.getData().putParcelable("data", responseHolder);
            Logger.debug("RemoteCommunicationService", "sending message " + responseMessage.what + " and response is " + responseHolder.toString());
            remoteMessenger.send(responseMessage);
            Logger.debug("RemoteCommunicationService", "Sent Success, Message: " + responseMessage.hashCode());
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.debug("RemoteCommunicationService", "Failed with exception ");
        }
    }
}
