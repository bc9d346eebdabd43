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
    private boolean serviceBound;
    private BroadcastReceiver configReceiver;
    private Messenger replyMessenger;
    private Handler handler;

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        Logger.info("RemoteCommunicationService", "service binded, calling thread " + Thread.currentThread().getName());

        initHandler();
        registerReceivers();
        serviceBound = true;
        Messenger inbox = new Messenger(handler);

        return inbox.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        if (handler != null)
        {
            handler.getLooper().quit();
        }
        handler = null;
        AppContext.localBroadcast.unregisterReceiver(configReceiver);
        configReceiver = null;
        replyMessenger = null;
        return super.onUnbind(intent);
    }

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

    private void notifyConnectionLost()
    {
        if (replyMessenger != null)
        {
            Response response = new Response();
            sendResponse(replyMessenger, 992, response);
            replyMessenger = null;
        }
    }

    private void notifyFullConfig()
    {
        if (replyMessenger != null)
        {
            sendCurrentData(replyMessenger, 11);
            replyMessenger = null;
        }
    }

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
                    if (incomingMessage.what == 6)
                    {
                        if (serviceBound)
                        {
                            dispatchToSdk(Message.obtain(incomingMessage));
                        } else
                        {
                            sendCurrentData(incomingMessage.replyTo, 6);
                        }
                    } else
                    {
                        dispatchToSdk(Message.obtain(incomingMessage));
                    }
                }

                private void dispatchToSdk(final Message message)
                {
                    BridgeConnectionManager connectionManager = BridgeConnectionManager.getInstance();

                    if (connectionManager.isConnected())
                    {
                        handleRemoteMessage(message);
                    } else
                    {
                        Logger.debug("RemoteCommunicationService", "Not Connected to SDK, trying");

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
                                if (message.what == 11)
                                {
                                    sendCurrentData(message.replyTo, 11);
                                } else
                                {
                                    handleRemoteMessage(message);
                                }
                                return null;
                            }

                            @Override
                            public void onDeferred()
                            {
                                sendPendingResponse(message);
                            }
                        });
                    }
                }
            };
        }
    }

    private void ensureIpCached(BridgeConnectionManager connectionManager)
    {
        if (!connectionManager.hasBridgeShadow())
        {
            Logger.debug("RemoteCommunicationService", "Ip not cached, setting IP");
            connectionManager.setBridgeShadow(BridgePersistUtil.loadBridge());
        }
    }

    private void sendPendingResponse(Message message)
    {
        Response response = new Response();
        sendResponse(message.replyTo, 991, response);
    }

    private void sendFailedResponse(Message message)
    {
        Response response = new Response();
        sendResponse(message.replyTo, 992, response);
    }

    private void handleRemoteMessage(Message message)
    {
        serviceBound = false;

        Logger.debug("RemoteCommunicationService", "handleRemoteMessage, msg is  " + message.hashCode() + ", what: " + message.what);

        if (message.getData() != null)
        {
            message.getData().setClassLoader(Request.class.getClassLoader());
        }

        switch (message.what)
        {
            case 1:
                break;
            case 2:
                sendDataCode2(message.replyTo);
                break;
            case 3:
                sendDataCode3(message.replyTo);
                break;
            case 4:
                sendDataCode4(message.replyTo);
                break;
            case 5:
                sendDataCode5(message.replyTo);
                break;
            case 6:
                sendCurrentData(message.replyTo, 6);
                break;
            case 7:
                forwardLightRequest(message);
                break;
            case 8:
                sendDataCode8(message.replyTo);
                break;
            case 9:
                forwardSceneRequest(message);
                break;
            case 10:
                forwardGroupRequest(message);
                break;
            case 11:
                checkFullConfig(message.replyTo);
                break;
            case 12:
                sendDataCode12(message.replyTo);
                break;
            case 13:
                forwardScheduleRequest(message);
                break;
            case 14:
                sendDataCode14(message.replyTo);
                break;
            case 15:
                forwardSensorRequest(message);
                break;
            case 16:
                sendDataCode16(message.replyTo);
                break;
            case 17:
                forwardRuleRequest(message);
                break;
            case 18:
                sendDataCode18(message.replyTo);
                break;
            case 19:
                forwardResourceLinkRequest(message);
                break;
            case 20:
                saveSceneModel(message);
                break;
            case 21:
                saveGenericModel(message);
                break;
            default:
                sendUnknownRequestError(message.what, message.replyTo);
                Logger.debug("RemoteCommunicationService", "Unknown Request " + message.what);
                break;
        }
    }

    // Waits for the full config broadcast; if the heartbeat cannot be started, answers with the cached data
    private void checkFullConfig(Messenger replyTo)
    {
        this.replyMessenger = replyTo;

        if (!BridgeConnectionManager.getInstance().getBridgeInteraction().syncFullConfig())
        {
            Logger.info("RemoteCommunicationService", "Could not initOneHearBeatFullConfig, sending old");
            this.replyMessenger = null;
            sendCurrentData(replyTo, 11);
        }
    }

    private void forwardLightRequest(Message message)
    {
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
        NorriMexSceneModel sceneModel = (NorriMexSceneModel) message.getData().getParcelable("data");

        SceneOperations.applySceneToGroup(sceneModel);
    }

    private void saveGenericModel(Message message)
    {
        GenericModel genericModel = (GenericModel) message.getData().getParcelable("data");

        RemoteServiceShortcut.launchShortcut(genericModel);
    }

    private void sendUnknownRequestError(int what, Messenger replyTo)
    {
        GenericModel genericModel = new GenericModel("This request code is unknown to system, please contact developer");

        Response response = new Response()
                .setSuccess(false)
                .setResponseCode(990)
                .setData(genericModel)
                .setRequestCode(what);

        sendResponse(replyTo, what, response);
    }

    private void sendDataCode4(Messenger replyTo)
    {
        Response response = new Response()
                .setSuccess(true)
                .setData(ModelMapper.getGroupModeList())
                .setRequestCode(4);

        sendResponse(replyTo, 4, response);
    }

    private void sendDataCode5(Messenger replyTo)
    {
        Response response = new Response()
                .setSuccess(true)
                .setData(ModelMapper.getLightModelList())
                .setRequestCode(5);

        sendResponse(replyTo, 5, response);
    }

    private void sendDataCode12(Messenger replyTo)
    {
        Response response = new Response()
                .setSuccess(true)
                .setData(ModelMapper.getScheduleModelList())
                .setRequestCode(12);

        sendResponse(replyTo, 12, response);
    }

    private void sendDataCode8(Messenger replyTo)
    {
        Response response = new Response()
                .setSuccess(true)
                .setData(ModelMapper.getSceneModelList())
                .setRequestCode(8);

        sendResponse(replyTo, 8, response);
    }

    private void sendDataCode14(Messenger replyTo)
    {
        Response response = new Response()
                .setSuccess(true)
                .setData(ModelMapper.getSensorModelList())
                .setRequestCode(14);

        sendResponse(replyTo, 14, response);
    }

    private void sendDataCode16(Messenger replyTo)
    {
        Response response = new Response()
                .setSuccess(true)
                .setData(ModelMapper.getRuleModelList())
                .setRequestCode(16);

        sendResponse(replyTo, 16, response);
    }


    private void sendDataCode18(Messenger replyTo)
    {
        Response response = new Response()
                .setSuccess(true)
                .setData(ModelMapper.getResourceLinkModelList())
                .setRequestCode(18);

        sendResponse(replyTo, 18, response);
    }

    private void sendCurrentData(Messenger messenger, int requestCode)
    {
        Response response = new Response();
        response.setSuccess(true);
        response.setData(ModelMapper.getHeartbeatModel());
        response.setRequestCode(requestCode);

        sendResponse(messenger, requestCode, response);
    }

    @WorkerThread
    private void sendDataCode3(Messenger replyTo)
    {
        Response response = new Response()
                .setSuccess(true)
                .setData(ModelMapper.getBridgeModel())
                .setRequestCode(3);

        sendResponse(replyTo, 3, response);
    }

    @WorkerThread
    private void sendDataCode2(Messenger replyTo)
    {

        Response response = new Response()
                .setSuccess(true)
                .setData(ModelMapper.getResourcesModel())
                .setRequestCode(2);

        sendResponse(replyTo, 2, response);
    }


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
