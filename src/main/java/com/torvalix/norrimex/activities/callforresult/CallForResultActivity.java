/*
 * Single entry screen that other code starts for a result. The integer extra "request" selects one
 * of ten flows, such as creating or editing a group or light, picking a group, light, scene or
 * shortcut, showing bridge details, or opening the donate or store choosers. requestCode is read
 * before super.onCreate, so any override the base class calls during creation already sees it.
 * Picks return their model under the extra "data" with RESULT_OK, while failures and back press
 * return RESULT_CANCELED. Most flows finish the activity with a fade when their dialog is
 * dismissed.
 */
package com.torvalix.norrimex.activities.callforresult;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norrimex.plugincore.models.GroupModel;
import com.norrimex.plugincore.models.NorriMexSceneModel;
import com.norrimex.plugincore.models.LightModel;
import com.torvalix.common.Logger;
import com.torvalix.common.manager.AppContext;
import com.torvalix.common.util.Toaster;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene.Light;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.FragmentHolderActivity;
import com.torvalix.norrimex.analytics.AnalyticsTracker;
import com.torvalix.norrimex.control.group.scene.Scene2;
import com.torvalix.norrimex.control.group.scene.SceneListener;
import com.torvalix.norrimex.control.group.scene.ScenePickerDialog;
import com.torvalix.norrimex.control.group.scene.SceneUtils;
import com.torvalix.norrimex.control.light_and_group.device_picker.DevicePicker;
import com.torvalix.norrimex.control.plugin.ModelMapper;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.helpers.AmazonStoreDialog;
import com.torvalix.norrimex.pro.shortcut.ShortcutAction;
import com.torvalix.norrimex.pro.shortcut.ShortcutSettingDialog;

import java.text.SimpleDateFormat;

public class CallForResultActivity extends FragmentHolderActivity {

    /**
     * 0 means no request; it is assigned from the intent before super.onCreate runs.
     */
    int requestCode = 0;

    @Override protected void onCreate (@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        requestCode = intent.getIntExtra("request", 0);
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, which cancels immediately.
        if (requestCode != 0)
            dispatchRequest();
        else {
            Logger.warn("CallForResultActivity", "Request code is unknown");
            finishCancelled();
        }

    }

    @Override protected int getFragmentId () {
        return 29;
    }

    private void dispatchRequest () {

        // Codes 1 to 10 each map to one flow; any other value toasts, logs and cancels. For
        // example, request 7 opens a single-select group picker.
        switch (requestCode) {
            case 1:
                createGroupForResult();
                break;
            case 2:
                editGroupForResult();
                break;
            case 3:
                editLightForResult();
                break;
            case 4:
                showBridgeDetails();
                break;
            case 5:
                openDonateForResult();
                break;
            case 6:
                showBuyMoreChooser();
                break;
            case 7:
                pickGroupForResult();
                break;
            case 8:
                pickLightForResult();
                break;
            case 9:
                pickSceneForResult();
                break;
            case 10:
                pickShortcutForResult();
                break;
            default:
                Toaster.showToast(this, "Unknown request code");
                Logger.warn("CallForResultActivity", "Unknown request code");
                finishCancelled();
        }
    }

    private void pickGroupForResult () {

        // Single select means the listener's list holds the one chosen group at index 0. The
        // result is set before the dismissal finishes the activity.
        new DevicePicker<LightGroup>(
                DevicePicker.MODE_PICK_GROUP,
                this,
                groups -> {
                    // The chosen group is returned as a GroupModel under "data" on the original
                    // intent. The activity finishes through the dismiss action.
                    LightGroup group = groups.get(0);
                    GroupModel groupModel = new GroupModel();
                    ModelMapper.mapGroup(groupModel, group);
                    setResult(RESULT_OK, getIntent().putExtra("data", groupModel));
                }
        ).setSingleSelect(true).setDismissListener(this::finishWithFade).show();
    }

    private void pickLightForResult () {
        new DevicePicker<Light>(
                DevicePicker.MODE_PICK_LIGHT,
                this,
                lights -> {
                    Light light = lights.get(0);
                    LightModel lightModel = new LightModel();
                    // Same as the group picker, but maps a Light into a LightModel, formatting
                    // dates with the pattern yyyy-MM-dd HH:mm:ss in the default locale.
                    ModelMapper.mapLight(lightModel, light, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    setResult(RESULT_OK, getIntent().putExtra("data", lightModel));
                }
        ).setSingleSelect(true).setDismissListener(this::finishWithFade).show();
    }


    private void pickSceneForResult () {

        // Light counts are hidden and apply is disabled, so choosing a scene only selects it.
        ScenePickerDialog sceneDialog = new ScenePickerDialog(
                null,
                this,
                false,
                false,
                getCallerName()
        ).setShowLightCount(false)
                .setApplyEnabled(false);
        sceneDialog.setListener(new SceneListener() {

            @Nullable @Override public String getGroupId () {
                return null;
            }

            @Override public void onSceneSelected (Scene2 scene) {
                // Builds a fresh Intent holding only the scene id and name, unlike the device
                // pickers, which extend the launching intent. The dismiss call then triggers
                // finishWithFade.
                NorriMexSceneModel sceneModel = new NorriMexSceneModel();
                sceneModel.id = scene.getId();
                sceneModel.name = scene.getName();
                Intent data = new Intent();
                data.putExtra("data", sceneModel);
                setResult(RESULT_OK, data);
                sceneDialog.dismiss();
            }

            @Override public void onSceneSelectedWithTag (Scene2 scene, String tag) {

            }

            @Override public void onCloseRequested () {
                SceneUtils.attachListener(this);
            }

        }).setDismissListener(this::finishWithFade);
        sceneDialog.show();
    }

    private void pickShortcutForResult () {
        //get intent data
        String shortcut = getIntent().getStringExtra("data");
        ShortcutAction selectedShortcutAction = null;
        if (shortcut != null) {
            selectedShortcutAction = parseShortcut(shortcut);
        }
        ShortcutSettingDialog pickShortcutDialog = new ShortcutSettingDialog(
                this,
                selectedShortcutAction,
                shortcutResultListener(),
                getCallerName());

        pickShortcutDialog.showDialog();
        // The dismiss listener is attached before show, so closing the dialog finishes the
        // activity.
        pickShortcutDialog.setDismissListener(this::finishWithFade);
        pickShortcutDialog.show();
    }

    private ShortcutSettingDialog.ShortcutChangeListener shortcutResultListener () {
        return selectedShortcut -> {
            Intent data = new Intent();
            // The selected shortcut goes back as its toJson string, under the same "data" key that
            // pickShortcutForResult reads on input.
            data.putExtra("data", selectedShortcut.toJson());
            setResult(RESULT_OK, data);
        };
    }

    private ShortcutAction parseShortcut (String shortcut) {
        ShortcutAction action = null;
        // Any exception from the constructor is printed and reported to analytics, and null is
        // returned.
        try {
            action = new ShortcutAction(shortcut);
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsTracker.getInstance().logException(e);
        }
        return action;
    }

    private void showBuyMoreChooser () {
        // Dismissing the store chooser finishes this activity.
        AmazonStoreDialog.showAmazonStoreChooser(this, di->finishWithFade());
    }

    private void openDonateForResult () {
        String title = getIntent().getStringExtra("title");
        // Passes along the title and caller extras, then finishes at once without setting a
        // result, so the caller receives RESULT_CANCELED.
        NavigationManager.openDonate(this, title, getCallerName());
        finish();
    }

    private String getCallerName () {
        return getIntent().getStringExtra("caller");
    }

    @Override protected String getTitleFromIntent () {
        String title;
        // Only request 4 uses the title extra, falling back to the bridge string; every other
        // request shows the hello string.
        switch (requestCode) {
            case 4:
                title = getTitleOrDefault(R.string.hue_bridge);
                break;
            default:
                title = getString(R.string.hue_hello);
        }
        return title;
    }

    @NonNull private String getTitleOrDefault (int defaultRes) {
        String title = getIntent().getStringExtra("title");
        // TextUtils.isEmpty treats both a null and an empty extra as missing, so either one falls
        // back to the default.
        return TextUtils.isEmpty(title) ? getString(defaultRes) : title;
    }

    private void showBridgeDetails () {
        // The one flow shown as a fragment inside this activity rather than as a dialog. The user
        // leaves with back, which returns RESULT_CANCELED.
        replaceFragment(R.id.content, AppContext.fragmentFactory.create(8, this, null), "BDetails");
    }

    private void createGroupForResult () {
        // Success is reported through the app_group_created broadcast handled in onGroupCreated.
        // Dismissing without it finishes with no result set.
        NavigationManager.showDefaultGroupDetails(this).setDismissListener(this::finishWithFade);
    }

    private void editGroupForResult () {
        String identifier = getIntent().getStringExtra("identifier");
        // A blank identifier and an identifier missing from the resource store both cancel with
        // the same toast.
        if (TextUtils.isEmpty(identifier)) {
            Toaster.showToast(this, R.string.group_not_present);
            finishCancelled();
        } else {
            LightGroup group = BridgeConnectionManager.getInstance().getResourceStore().getGroup(identifier);
            if (group == null) {
                Toaster.showToast(this, R.string.group_not_present);
                finishCancelled();
            } else
                NavigationManager.showGroupDetails(this, group).setDismissListener(this::finishWithFade);
        }
    }

    private void editLightForResult () {
        String lightId = getIntent().getStringExtra("identifier");
        // Same checks as editGroupForResult, but both failures are also logged as errors.
        if (TextUtils.isEmpty(lightId)) {
            Toaster.showToast(this, R.string.some_error);
            Logger.error("CallForResultActivity", "Light Id is blank");
            finishCancelled();
        } else {
            Light light = BridgeConnectionManager.getInstance().getResourceStore().getLight(lightId);
            if (light == null) {
                Toaster.showToast(this, R.string.some_error);
                Logger.error("CallForResultActivity", "Light is null");
                finishCancelled();
            } else {
                NavigationManager.showLightDetails(light, this).setDismissListener(this::finishWithFade);
            }
        }
    }

    private void finishCancelled () {
        setResult(RESULT_CANCELED);
        finishWithFade();
    }

    @Override public void onBackPressed () {
        // Set before super so that the cancelled result is already in place when the base back
        // handling finishes the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override protected void registerLocalBroadcast (String... filters) {
        // The passed filters are ignored. Only request 1 listens for anything, and every other
        // request registers an empty list.
        String[] categories = {};
        switch (requestCode) {
            case 1:
                categories = new String[]{
                        "app_group_created"
                };
                break;
        }

        super.registerLocalBroadcast(categories);
    }

    @Override protected void onBroadcastReceived (String action, Bundle bundle) {
        super.onBroadcastReceived(action, bundle);
        switch (action) {
            case "app_group_created":
                onGroupCreated();
                break;
        }
    }

    private void onGroupCreated () {
        // Guards against the broadcast arriving for other requests, although only request 1
        // registers for it.
        if (requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        } else {
            Logger.warn("CallForResultActivity", "Group Created but request code is dfferent");
        }
    }
}
