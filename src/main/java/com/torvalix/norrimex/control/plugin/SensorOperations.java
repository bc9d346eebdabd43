/*
 * Handles plugin sensor requests, where delete is the only supported command. handleRequest
 * resolves the sensor from the bridge resource store and fails the response when the sensor is
 * absent or the command is unknown. Otherwise it blocks until the bridge reports the deletion. The
 * delete callback and the waiting thread share the response and a one-count latch, so the returned
 * response carries the success flag passed to onResult.
 */
package com.torvalix.norrimex.control.plugin;

import android.os.Parcelable;
import android.support.annotation.WorkerThread;

import com.norrimex.plugincore.PluginConstants;
import com.norrimex.plugincore.models.GenericModel;
import com.norrimex.plugincore.models.Request;
import com.norrimex.plugincore.models.Response;
import com.torvalix.bridge.BridgeCallbackHelper;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene.SensorInfo;
import com.torvalix.common.Logger;
import com.torvalix.common.util.Toaster;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.application.NorriMexApplication;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class SensorOperations {

    /**
     * Must run off the main thread, because a delete waits on a latch until the bridge callback
     * fires.
     */
    @WorkerThread
    public static Response<Parcelable> handleRequest(Request<Parcelable> request) {
        Response<Parcelable> response = new Response<>();
        response.setRequestCode(request.requestCode);
        final String dataIdentifier = request.dataIdentifier;
        SensorInfo info = BridgeConnectionManager.getInstance().getResourceStore().getSensor(dataIdentifier);
        //Validate data
        if (info == null) {
            response.setSuccess(false);
            response.setData(new GenericModel("Sensor does not exist"));
            Logger.warn("Sensor", "Sensor operation requested but Sensor is null for "
                    + dataIdentifier);
            return response;
        }
        switch (request.command) {
            case PluginConstants.SENSOR_OP_DELETE:
                deleteSensorAndWait(response, info);
                break;
            default:
                failUnknownOperation(response);
                break;
        }

        return response;
    }

    private static void deleteSensorAndWait(Response<Parcelable> response, SensorInfo info) {
        final CountDownLatch latch = new CountDownLatch(1);
        // The latch is awaited only when delete returns true; when it returns false nothing waits
        // and this method never sets success.
        if (info.delete(new BridgeOperationCallback() {
            @Override
            public void onResult(boolean success, int code, Map<String, String> addresses) {
                response.setSuccess(success);
                latch.countDown();
            }

            @Override
            public void onUiResult(boolean success, int code, Map<String, String> addresses) {
                // The toast is shown only on failure; the response flag is set separately in
                // onResult, which is also what releases the waiting thread.
                if (!success) {
                    Toaster.showToast(NorriMexApplication.getAppContext(), R.string.operation_failed);
                }
            }

            @Override
            public void onComplete() {
                BridgeCallbackHelper.notifyComplete(this);
            }
        })) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private static void failUnknownOperation(Response<Parcelable> response) {
        response.setSuccess(false).setResponseCode(PluginConstants.UNKNOWN_REQUEST).setData(new GenericModel("Unknown Sensor operation Request, Contact Developer"));
    }
}
