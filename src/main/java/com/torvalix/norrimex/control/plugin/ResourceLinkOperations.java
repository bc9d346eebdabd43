/*
 * Runs a plugin command against one bridge resource link and returns its result synchronously.
 * executeResourceLinkCommand looks the link up by the request's data identifier. For the delete
 * command it calls deleteResourceLinkAndWait, which starts the bridge delete and blocks on a latch
 * until the bridge callback records success or failure in the shared Response. Because of that
 * blocking wait, the entry point is marked for worker threads rather than the UI thread.
 */
package com.torvalix.norrimex.control.plugin;

import android.os.Parcelable;
import android.support.annotation.WorkerThread;

import com.norrimex.plugincore.PluginConstants;
import com.norrimex.plugincore.models.GenericModel;
import com.norrimex.plugincore.models.Request;
import com.norrimex.plugincore.models.Response;
import com.torvalix.common.Logger;
import com.torvalix.common.util.Toaster;
import com.torvalix.bridge.BridgeCallbackHelper;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene.ResourceLinkInfo;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.application.NorriMexApplication;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class ResourceLinkOperations {
    @WorkerThread
    public static Response<Parcelable> executeResourceLinkCommand(Request<Parcelable> request) {
        Response<Parcelable> response = new Response<>();
        response.setRequestCode(request.requestCode);

        final String resourceLinkID = request.dataIdentifier;
        ResourceLinkInfo resourceLink = BridgeConnectionManager.getInstance().getResourceStore().getResourceLink(resourceLinkID);

        // A missing link gives success false and a message, with no response code set.
        if (resourceLink == null) {
            response.setSuccess(false);
            response.setData(new GenericModel("ResourceLink does not exist"));
            Logger.log("ResourceLink", "ResourceLink operation requested but ResourceLink is null for " + resourceLinkID);
        } else {
            switch (request.command) {
                case PluginConstants.RESOURCE_LINK_OP_DELETE:
                    deleteResourceLinkAndWait(response, resourceLink);
                    break;
                default:
                    unknownResourceLinkCommand(response);
                    break;
            }
        }

        return response;
    }

    private static void deleteResourceLinkAndWait(final Response<Parcelable> response,
                                        ResourceLinkInfo resourceLink) {

        // Only onResult counts this latch down.
        final CountDownLatch latch = new CountDownLatch(1);
        // delete returns whether the operation started. If it returns false, success is never
        // set here.
        boolean isRunning = resourceLink.delete(new BridgeOperationCallback() {
            @Override
            public void onResult(boolean complete, int taskId, Map<String, String> response2) {
                // On success, the full bridge state is resynced through the motion sensor
                // interaction before the waiting thread is released.
                if (complete) {
                    BridgeConnectionManager.getInstance().getMotionSensorInteraction().syncFullState();
                }

                // Writing success before countDown makes the value visible to the thread returning
                // from await.
                response.setSuccess(complete);
                latch.countDown();
            }

            @Override
            public void onUiResult(boolean complete, int taskId, Map<String, String> response2) {
                // Failures also show a toast; this callback does not touch the response or the
                // latch.
                if (!complete) {
                    Toaster.showToast(NorriMexApplication.getAppContext(), R.string.operation_failed);
                }
            }

            @Override
            public void onComplete() {
                // onComplete hands the callback back to BridgeCallbackHelper.
                BridgeCallbackHelper.notifyComplete(this);
            }
        });

        if (isRunning) {
            try {
                // If the wait is interrupted, the stack trace is printed and the method returns
                // with success possibly still unset.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private static void unknownResourceLinkCommand(Response<Parcelable> response) {
        response.setSuccess(false)
                .setResponseCode(PluginConstants.UNKNOWN_REQUEST)
                .setData(new GenericModel("Unknown ResourceLink operation Request, Contact Developer"));
    }
}
