/*
 * Runs a plugin command against one bridge rule and hands back its result synchronously.
 * executeRuleCommand finds the rule by the request's data identifier. The delete command goes to
 * deleteRuleAndWait, which starts the bridge delete and blocks on a latch until the result
 * callback stores the outcome in the same Response, so callers get the final success value when
 * the method returns. Unlike resource link deletion, a successful rule delete triggers no state
 * resync here.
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
import com.torvalix.hue.scene.RuleInfo;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.application.NorriMexApplication;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class RuleOperations {
    @WorkerThread
    public static Response<Parcelable> executeRuleCommand(Request<Parcelable> request) {
        Response<Parcelable> response = new Response<>();
        response.setRequestCode(request.requestCode);

        final String ruleID = request.dataIdentifier;
        RuleInfo rule = BridgeConnectionManager.getInstance().getResourceStore().getRuleInfo(ruleID);

        // A missing rule gives success false and a message, with no response code set.
        if (rule == null) {
            response.setSuccess(false);
            response.setData(new GenericModel("Rule does not exist"));
            Logger.log("Rule", "Rule operation requested but Rule is null for " + ruleID);
        } else {
            switch (request.command) {
                case PluginConstants.RULE_OP_DELETE:
                    deleteRuleAndWait(response, rule);
                    break;
                default:
                    unknownRuleCommand(response);
                    break;
            }
        }

        return response;
    }

    private static void deleteRuleAndWait(final Response<Parcelable> response, RuleInfo rule) {
        // Only onResult counts this latch down.
        final CountDownLatch latch = new CountDownLatch(1);
        // delete returns whether the operation started. If it returns false, success is never
        // set here.
        boolean isRunning = rule.delete(new BridgeOperationCallback() {
            @Override
            public void onResult(boolean complete, int taskId, Map<String, String> response2) {
                // Success is written before countDown, so the waiting thread reads it after await
                // returns.
                response.setSuccess(complete);
                latch.countDown();
            }

            @Override
            public void onUiResult(boolean complete, int taskId, Map<String, String> response2) {
                // A failed delete also shows a toast; this path leaves the response and the latch
                // alone.
                if (!complete) {
                    Toaster.showToast(NorriMexApplication.getAppContext(), R.string.operation_failed);
                }
            }

            @Override
            public void onComplete() {
                BridgeCallbackHelper.notifyComplete(this);
            }
        });

        if (isRunning) {
            try {
                // An interrupt ends the wait early; the trace is printed and the response may
                // still lack a success value.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private static void unknownRuleCommand(Response<Parcelable> response) {
        response.setSuccess(false)
                .setResponseCode(PluginConstants.UNKNOWN_REQUEST)
                .setData(new GenericModel("Unknown Rule operation Request, Contact Developer"));
    }
}
