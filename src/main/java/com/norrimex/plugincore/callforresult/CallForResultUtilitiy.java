/*
 * Builds intents for the call-for-result action and starts them from a fragment or an activity.
 * Each public method picks a request code from CallForResultConstants and may add an identifier,
 * title or data string. It then hands the intent to the private startNorriMex, which stamps the
 * caller's package name and chooses how to start it. A negative request code starts without a
 * result. Otherwise the result goes to the fragment if one is given, else to the activity.
 * Failures to start are caught and shown to the user as a toast.
 */
package com.norrimex.plugincore.callforresult;

import android.content.Intent;

import com.norrimex.plugincore.R;
import com.norrimex.plugincore.models.GroupModel;
import com.norrimex.plugincore.models.LightModel;
import com.torvalix.common.BaseActivity;
import com.torvalix.common.util.Toaster;
import com.torvalix.common.fragment.TorvalixFragment;

public class CallForResultUtilitiy {
    /**
     * A negative request code means no result is wanted: startNorriMex then uses startActivity,
     * and no result comes back.
     */
    private static final int NO_REQUEST_CODE = -1;
    /**
     * getIntent sets this implicit action on every intent, and no component is set. The system
     * therefore resolves which installed activity handles it.
     */
    private final static String CALL_FOR_RESULT_ACTIVITY = "norrimex.CallForResultActivity";

    public static void createGroupCall(int requestCode, TorvalixFragment fragment, BaseActivity activity) {
        startNorriMex(requestCode, CallForResultConstants.CREATE_GROUP, fragment, activity);
    }

    public static void editGroup(int requestCode, TorvalixFragment fragment, BaseActivity activity, GroupModel  groupModel) {
        Intent intent = getIntent(CallForResultConstants.EDIT_GROUP);
        // A group is identified by its id field, while editLight sends the light's uniqueId under
        // the same IDENTIFIER key.
        intent.putExtra(CallForResultConstants.IDENTIFIER, groupModel.id);
        startNorriMex(requestCode, intent, fragment, activity);
    }

    public static void editLight(int requestCode, TorvalixFragment fragment, BaseActivity activity, LightModel lightModel) {
        Intent intent = getIntent(CallForResultConstants.EDIT_LIGHT);
        intent.putExtra(CallForResultConstants.IDENTIFIER, lightModel.uniqueId);
        startNorriMex(requestCode, intent, fragment, activity);
    }

    public static void editBridge(int requestCode, String bridgeName, TorvalixFragment fragment, BaseActivity activity) {
        Intent intent = getIntent(CallForResultConstants.EDIT_BRIDGE);
        intent.putExtra(CallForResultConstants.TITLE, bridgeName);
        startNorriMex(requestCode, intent, fragment, activity);
    }

    public static void donateAmountViaNorriMex(BaseActivity activity) {
        Intent intent=getIntent(CallForResultConstants.DONATE);
        intent.putExtra(CallForResultConstants.TITLE, activity.getString(R.string.app_name));
        startNorriMex(NO_REQUEST_CODE, intent, null, activity);
    }

    public static void buyMoreStuff(BaseActivity activity) {
        startNorriMex(NO_REQUEST_CODE, CallForResultConstants.BUY_MORE_STUFF, null,  activity);
    }
	
    public static void startGroupPicker(int requestCode, TorvalixFragment fragment, BaseActivity activity) {
       startNorriMex(requestCode, CallForResultConstants.GROUP_PICKER, fragment, activity);
    }

    public static void startLightPicker(int requestCode, TorvalixFragment fragment, BaseActivity activity) {
        startNorriMex(requestCode, CallForResultConstants.LIGHT_PICKER, fragment, activity);
    }

    public static void startScenePicker(int requestCode, TorvalixFragment fragment, BaseActivity activity) {
        startNorriMex(requestCode, CallForResultConstants.SCENE_PICKER, fragment, activity);
    }

    /**
     * This is shared by the creator and editor entry points. DATA is added only when data is
     * non-null, so startShortcutCreator sends no DATA extra and startShortcutEditor sends whatever
     * string it is given.
     */
    private static void startShortcutCreator(int requestCode, String data, TorvalixFragment fragment, BaseActivity activity) {
        Intent intent = getIntent(CallForResultConstants.SHORTCUT_CREATOR);
        if(data != null) {
            intent.putExtra(CallForResultConstants.DATA, data);
        }
        startNorriMex(requestCode, intent, fragment, activity);
    }

    public static void startShortcutCreator(int requestCode, TorvalixFragment fragment, BaseActivity activity) {
        startShortcutCreator(requestCode, null, fragment, activity);
    }

    public static void startShortcutEditor(int requestCode, String data, TorvalixFragment fragment, BaseActivity activity) {
        // Editing uses the same SHORTCUT_CREATOR request as creating; in what this class sends,
        // only the DATA extra differs.
        startShortcutCreator(requestCode, data, fragment, activity);
    }

    private static void startNorriMex(int requestCode, int request, TorvalixFragment fragment, BaseActivity activity) {
        startNorriMex(requestCode, getIntent(request), fragment, activity);
    }

    /**
     * Every public method ends here. Examples: requestCode -1 goes to activity.startActivity.
     * requestCode 5 with a null fragment goes to activity.startActivityForResult(intent, 5).
     * requestCode 5 with a fragment goes to fragment.startActivityForResult, so the fragment is
     * the one that started the call.
     */
    private static void startNorriMex(int requestCode, Intent intent, TorvalixFragment fragment, BaseActivity activity) {
        intent.putExtra(CallForResultConstants.CALLER, activity.getPackageName());
        try {
            if(requestCode < 0) {
                activity.startActivity(intent);
            } else if(fragment == null) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                fragment.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.showToast(activity, R.string.not_compatible_description);
        }
    }

    /**
     * Each call makes a new Intent carrying only the REQUEST extra and the shared action; callers
     * add their own extras after this returns.
     */
    private static Intent getIntent(int request) {
        Intent intent=new Intent();
        intent.putExtra(CallForResultConstants.REQUEST, request);
        intent.setAction(CALL_FOR_RESULT_ACTIVITY);
        return intent;
    }
}
