package com.torvalix.norrimex.control.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torvalix.norrimex.control.plugin.PluginSide.*;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.norrimex.plugincore.models.BridgeModel;
import com.norrimex.plugincore.models.GenericModel;
import com.norrimex.plugincore.models.GroupModeList;
import com.norrimex.plugincore.models.GroupModel;
import com.norrimex.plugincore.models.LightModel;
import com.norrimex.plugincore.models.HeartbeatModel;
import com.norrimex.plugincore.models.LightModelList;
import com.norrimex.plugincore.models.NorriMexSceneModel;
import com.norrimex.plugincore.models.ResourceLinkModelList;
import com.norrimex.plugincore.models.ResourcesModel;
import com.norrimex.plugincore.models.Response;
import com.norrimex.plugincore.models.RuleModelList;
import com.norrimex.plugincore.models.SceneModelList;
import com.norrimex.plugincore.models.ScheduleModelList;
import com.norrimex.plugincore.models.SensorModelList;
import com.norrimex.plugincore.callforresult.CallForResultUtilitiy;
import com.norrimex.plugincore.communicate.CommunicationManager;
import com.norrimex.plugincore.communicate.GroupOperationsUtil;
import com.norrimex.plugincore.communicate.LightOperationsUtil;
import com.norrimex.plugincore.communicate.ResourceLinkOperationsUtil;
import com.norrimex.plugincore.communicate.RuleOperationsUtil;
import com.norrimex.plugincore.communicate.SceneOperationsUtil;
import com.norrimex.plugincore.communicate.ScheduleOperationsUtil;
import com.norrimex.plugincore.communicate.SensorOperationsUtil;
import com.norrimex.plugincore.communicate.ShortcutExecuteUtil;
import com.norrimex.plugincore.ui.ConnectionActivity;
import com.norrimex.plugincore.ui.LoadingFragment;
import com.torvalix.common.BaseActivity;
import com.torvalix.norrimex.AppHost;
import com.torvalix.norrimex.pro.shortcut.ShortcutAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.bridge.BridgeDevice;

/** The plugin interface as another app uses it: the service, the client library and the call-for-result screen. */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {

    /**
     * A new PluginSide per test, since JUnit creates a new instance of the class for each test
     * method.
     */
    private final PluginSide plugin = new PluginSide();

    @Before
    public void start() {
        // Runs before every test, so each one starts from PluginSide's starting state.
        PluginSide.start();
    }

    @Test
    public void serviceAnswersEachRequestFromTheBridgeAndCarriesOutEachOperation() throws Exception {
        // Each id is a copy of an existing scene, schedule, rule, resource link or group. The
        // delete steps later target these copies.
        String[] ids = {copy("scenes", "scnEvening0001"), copy("schedules", "1"), copy("rules", "1"), copy("resourcelinks", "1"), copy("groups", "1")};
        // The first argument is the request code. Heartbeat requests 6 and 11 must both report a
        // connected bridge, and the heartbeat carries version 2.
        HeartbeatModel beat = plugin.model(6);
        assertTrue(beat.isConnected);
        assertEquals(2, beat.version);
        assertTrue(plugin.<HeartbeatModel>model(11).isConnected);
        ResourcesModel resources = plugin.model(2);
        assertEquals("Norrimex bridge", resources.getBridgeName());
        // The seven counts are joined into one string, so a mismatch shows every count at once
        // instead of stopping at the first.
        assertEquals(bridge("/lights").length() + " " + bridge("/groups").length() + " " + bridge("/scenes").length() + " "
                + bridge("/sensors").length() + " " + bridge("/rules").length() + " " + bridge("/schedules").length() + " "
                + bridge("/resourcelinks").length(), resources.getLightCount() + " " + resources.getGroupCount() + " "
                + resources.getSceneCount() + " " + resources.getSensorCount() + " " + resources.getRulesCount() + " "
                + resources.getScheduleCount() + " " + resources.getResourceLinkCount());
        BridgeModel bridgeModel = plugin.model(3);
        assertEquals("001788FFFE23A1B4 00:17:88:23:a1:b4 15", bridgeModel.bridgeId + " " + bridgeModel.mac + " " + bridgeModel.zigbee);
        // Each list request code (5, 4, 8, 12, 14, 16, 18) must return the same names, in order,
        // as the bridge holds for that resource.
        assertEquals(bridgeNames("lights"), names(plugin.<LightModelList>model(5).getModels()));
        assertEquals(bridgeNames("groups"), names(plugin.<GroupModeList>model(4).getGroupModels()));
        assertEquals(bridgeNames("scenes"), names(plugin.<SceneModelList>model(8).sceneModels));
        assertEquals(bridgeNames("schedules"), names(plugin.<ScheduleModelList>model(12).models));
        assertEquals(bridgeNames("sensors"), names(plugin.<SensorModelList>model(14).getModels()));
        assertEquals(bridgeNames("rules"), names(plugin.<RuleModelList>model(16).getModels()));
        assertEquals(bridgeNames("resourcelinks"), names(plugin.<ResourceLinkModelList>model(18).getModels()));

        // Sets light 2's color temperature to 200 directly on the bridge first, so the scene
        // recall that follows has something to change. Afterwards it reads 447.
        BridgeDevice.all().get(0).handle(user, "PUT", "/lights/2/state", new JSONObject("{\"ct\":200}"));
        String before = lightState("2");
        // Request 9 with command 1 recalls the copied scene; it mirrors
        // SceneOperationsUtil.recallScene in the next test.
        assertTrue(plugin.done(9, ids[0], 1, null));
        changed("2", before);
        assertEquals(447, bridge("/lights/2").optJSONObject("state").optInt("ct"));
        assertTrue(plugin.<HeartbeatModel>model(11).isConnected);
        // Request 7 with command 1 parallels the client's blink call. With command 3 and a color,
        // it changes the light's color.
        assertTrue(plugin.done(7, "1", 1, null));
        before = lightState("1");
        assertTrue(plugin.done(7, "1", 3, color(255, 0, 0)));
        changed("1", before);
        before = groupState();
        assertTrue(plugin.done(10, "1", 2, color(0, 0, 255)));
        // The state returned after the group color change becomes the new baseline, so the sunset
        // scene's effect is judged against it and not against the older state.
        before = groupChanged(before);
        // Request 20 carries a scene built by sunsetOnGroup1. send yields null here, while the
        // group must still change.
        assertEquals(null, plugin.send(20, sunsetOnGroup1()));
        groupChanged(before);
        assertEquals(bridgeNames("scenes"), names(plugin.<SceneModelList>model(8).sceneModels));
        // The non-short-circuit & sends every delete even if an earlier one reports false. Sensor
        // "5" is a bridge sensor, not a copy.
        assertTrue(plugin.done(9, ids[0], 2, null) & plugin.done(13, ids[1], 1, null) & plugin.done(15, "5", 1, null) & plugin.done(17, ids[2], 1, null)
                & plugin.done(19, ids[3], 1, null) & plugin.done(10, ids[4], 1, null));
        // waitFor polls until all six report false. The assert that follows then shows the actual
        // string if the wait timed out.
        waitFor(() -> "false false false false false false".equals(gone("scenes", ids[0], "schedules", ids[1], "sensors", "5",
                "rules", ids[2], "resourcelinks", ids[3], "groups", ids[4])));
        assertEquals("false false false false false false", gone("scenes", ids[0], "schedules", ids[1], "sensors", "5",
                "rules", ids[2], "resourcelinks", ids[3], "groups", ids[4]));
        // Request 21 runs the all-off shortcut, after which all three lights report off.
        assertEquals(null, plugin.send(21, new GenericModel(shortcutAllOff())));
        waitFor(() -> "false false false".equals(lightsOn()));
        assertEquals("false false false", lightsOn());

        // An unrecognised request code such as 55 gets response code 990 and a message containing
        // "unknown".
        Response<?> unknown = plugin.ask(55, null);
        assertEquals(990, unknown.getResponseCode());
        assertTrue(unknown.<GenericModel>getData().message.contains("unknown"));
    }

    @Test
    public void pluginClientConnectsSyncsEachModelAndSendsEachOperation() throws Exception {
        String[] ids = {copy("scenes", "scnEvening0001"), copy("schedules", "1"), copy("rules", "1"), copy("resourcelinks", "1"), copy("groups", "1")};
        // Routes the client's bindService to the app's service before CommunicationManager
        // connects.
        hostBindsService();
        Application app = RuntimeEnvironment.getApplication();
        CommunicationManager.init(app);
        CommunicationManager manager = CommunicationManager.getInstance();
        // Request code 5 is returned to the caller. The loading fragment shows while connecting,
        // and the screen finishes with RESULT_OK once the bridge is reached.
        ConnectionActivity.startForResult((BaseActivity) AppHost.current, 5);
        AppHost.run(300);
        Activity connection = AppHost.current;
        assertTrue(connection instanceof ConnectionActivity);
        assertTrue(AppHost.fragment(LoadingFragment.class) != null);
        waitFor(connection::isFinishing);
        assertTrue(connection.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(connection).getResultCode());
        assertTrue(manager.isConnectedToBridge());

        final List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        // Builds the action names: "plugincore_" + kind + "_loaded", except for the heartbeat,
        // whose kind already ends in "fresh". For example, "bridge_model" becomes
        // "plugincore_bridge_model_loaded".
        for (String kind : "resource_model bridge_model group_models light_models scene_models schedule_models sensor_models rule_models resourcelink_models heartbeat_model_loaded_fresh".split(" ")) {
            filter.addAction("plugincore_" + kind + (kind.endsWith("fresh") ? "" : "_loaded"));
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            // substring(11) strips the 11-character "plugincore_" prefix, leaving for example
            // "bridge_model_loaded".
            @Override public void onReceive(Context context, Intent intent) { heard.add(intent.getAction().substring(11)); }
        }, filter);
        manager.syncHeartBeatModelFresh();
        // Waits for the heartbeat broadcast before the other syncs, so it is first in the recorded
        // order.
        waitFor(() -> heard.size() == 1);
        manager.syncResourceModel();
        manager.syncBridgeModel();
        manager.syncGroupModels();
        manager.syncLightModels();
        manager.syncScenesModels();
        manager.syncScheduleModels();
        manager.syncSensorModels();
        manager.syncRuleModels();
        manager.syncResourceLinkModels();
        waitFor(() -> heard.size() == 10);
        // The recorded order must equal the order of the sync calls above.
        assertEquals("[heartbeat_model_loaded_fresh, resource_model_loaded, bridge_model_loaded, group_models_loaded, light_models_loaded, "
                + "scene_models_loaded, schedule_models_loaded, sensor_models_loaded, rule_models_loaded, resourcelink_models_loaded]", heard.toString());
        assertEquals(bridge("/lights").length(), manager.getResourcesModel().getLightCount());
        assertEquals("001788FFFE23A1B4", manager.getBridgeModel().bridgeId);
        // Compares all seven model lists at once, as one concatenated name string for each side.
        assertEquals(bridgeNames("groups") + bridgeNames("lights") + bridgeNames("scenes") + bridgeNames("schedules") + bridgeNames("sensors")
                + bridgeNames("rules") + bridgeNames("resourcelinks"), names(manager.getGroupModels()) + names(manager.getLightModels())
                + names(manager.getSceneModels()) + names(manager.getScheduleModels()) + names(manager.getSensorModels())
                + names(manager.getRuleModels()) + names(manager.getResourceLinkModels()));

        // As in the service test, ct is reset to 200 so recalling the scene visibly changes light
        // 2.
        BridgeDevice.all().get(0).handle(user, "PUT", "/lights/2/state", new JSONObject("{\"ct\":200}"));
        String before = lightState("2");
        SceneOperationsUtil.recallScene(ids[0]);
        changed("2", before);
        assertEquals(447, bridge("/lights/2").optJSONObject("state").optInt("ct"));
        manager.syncHeartBeatModelFresh();
        // The heartbeat synced after the recall is the eleventh broadcast, showing the connection
        // is still up.
        waitFor(() -> heard.size() == 11);
        manager.sendBlinkCommand("1");
        before = lightState("1");
        LightOperationsUtil.sendColorCommand("1", 255, 0, 0, 200);
        changed("1", before);
        before = groupState();
        GroupOperationsUtil.sendColorCommand("1", 0, 0, 255, 200);
        // Keeps the post-color group state as the baseline for the scene check.
        before = groupChanged(before);
        SceneOperationsUtil.setNorriMexScene(sunsetOnGroup1());
        groupChanged(before);
        manager.syncScenesModels();
        // The scene resync is the twelfth broadcast.
        waitFor(() -> heard.size() == 12);
        SceneOperationsUtil.deleteScene(ids[0]);
        ScheduleOperationsUtil.deleteSchedule(ids[1]);
        SensorOperationsUtil.delete("4");
        RuleOperationsUtil.delete(ids[2]);
        ResourceLinkOperationsUtil.delete(ids[3]);
        GroupOperationsUtil.deleteGroup(ids[4]);
        // Six deletes are checked at once, one false per resource-and-id pair, with sensor "4" in
        // place of "5".
        waitFor(() -> "false false false false false false".equals(gone("scenes", ids[0], "schedules", ids[1], "sensors", "4",
                "rules", ids[2], "resourcelinks", ids[3], "groups", ids[4])));
        assertEquals("false false false false false false", gone("scenes", ids[0], "schedules", ids[1], "sensors", "4",
                "rules", ids[2], "resourcelinks", ids[3], "groups", ids[4]));
        ShortcutExecuteUtil.executeShortcut(shortcutAllOff());
        waitFor(() -> "false false false".equals(lightsOn()));
        assertEquals("false false false", lightsOn());
        // Disconnecting must leave the manager disconnected and record exactly one unbound service
        // connection.
        manager.disconnectNorriMex((BaseActivity) AppHost.current);
        assertFalse(manager.isConnectedNorriMex());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void callForResultScreensReturnTheirResultOrCancel() throws Exception {
        // The screen PluginSide.start leaves current acts as the caller for every call-for-result
        // launch.
        BaseActivity main = (BaseActivity) AppHost.current;
        CallForResultUtilitiy.startGroupPicker(7, null, main);
        Activity screen = callForResult();
        // Picking "Living room" returns the group with id "1". Later, "Hallway" returns light "3"
        // and the sunset entry returns scene id 2.
        pick("Living room");
        assertEquals("1", this.<GroupModel>returned(screen).id);
        CallForResultUtilitiy.startLightPicker(8, null, main);
        screen = callForResult();
        pick("Hallway");
        assertEquals("3", this.<LightModel>returned(screen).uniqueId);
        CallForResultUtilitiy.startScenePicker(9, null, main);
        screen = callForResult();
        click(dialog(), main.getString(com.torvalix.norrimex.R.string.sunset));
        assertEquals(2, this.<NorriMexSceneModel>returned(screen).id);
        // The editor starts from the all-off shortcut. Its button finishes the screen with the
        // edited shortcut as a string, parsed here into group id, action and name.
        CallForResultUtilitiy.startShortcutEditor(10, shortcutAllOff(), null, main);
        screen = callForResult();
        dialog().findViewById(com.torvalix.norrimex.R.id.button).performClick();
        waitFor(screen::isFinishing);
        ShortcutAction shortcut = new ShortcutAction(shortcutResult(screen));
        assertEquals("1 7 Off", shortcut.getGroupId() + " " + shortcut.getAction() + " " + shortcut.getName());

        // Group creation runs in order: enter a name, tap done, wait for a second dialog to
        // replace opened, pick a light, then close it. The screen must then finish with RESULT_OK
        // and the new group must exist on the bridge.
        CallForResultUtilitiy.createGroupCall(1, null, main);
        screen = callForResult();
        View sheet = dialog();
        ((TextView) sheet.findViewById(com.torvalix.norrimex.R.id.group_name_et)).setText("Plugin room");
        sheet.findViewById(com.torvalix.norrimex.R.id.done).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != opened);
        pick("Hallway");
        ShadowDialog.getLatestDialog().dismiss();
        Activity created = screen;
        waitFor(created::isFinishing);
        assertTrue(bridgeNames("groups").contains("Plugin room"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        GroupModel group = new GroupModel();
        group.id = "1";
        // Editing group 1 renames it on the bridge to "Lounge". Closing the sheet afterwards still
        // ends the screen with RESULT_CANCELED.
        CallForResultUtilitiy.editGroup(2, null, main, group);
        screen = callForResult();
        sheet = dialog();
        sheet.findViewById(com.torvalix.norrimex.R.id.edit).performClick();
        ((TextView) sheet.findViewById(com.torvalix.norrimex.R.id.group_name_et)).setText("Lounge");
        sheet.findViewById(com.torvalix.norrimex.R.id.done).performClick();
        waitFor(() -> "Lounge".equals(bridge("/groups/1").optString("name")));
        assertEquals("Lounge", bridge("/groups/1").optString("name"));
        assertCancelled(screen);
        // Id "99" matches no group, so the screen cancels at once and shows the group_not_present
        // toast.
        group.id = "99";
        CallForResultUtilitiy.editGroup(2, null, main, group);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(callForResult()).getResultCode());
        assertEquals(main.getString(com.torvalix.norrimex.R.string.group_not_present), ShadowToast.getTextOfLatestToast());
        LightModel light = new LightModel();
        light.uniqueId = "1";
        CallForResultUtilitiy.editLight(3, null, main, light);
        screen = callForResult();
        assertTrue(AppHost.withText(dialog(), "Ceiling lamp") != null);
        assertCancelled(screen);

        // The bridge editor shows the passed name, and the back key cancels it.
        CallForResultUtilitiy.editBridge(4, "My bridge", null, main);
        screen = callForResult();
        assertTrue(AppHost.screen(screen), AppHost.screen(screen).contains("My bridge"));
        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // The donate call finishes its own screen and opens DonateActivity, passing the caller's
        // package name as "caller".
        CallForResultUtilitiy.donateAmountViaNorriMex(main);
        screen = callForResult();
        assertTrue(screen.isFinishing());
        assertTrue(AppHost.current instanceof com.torvalix.norrimex.pro.donate.DonateActivity);
        assertEquals(main.getPackageName(), AppHost.current.getIntent().getStringExtra("caller"));
        // Choosing the UK store and tapping ok starts a view intent for that store's link. The
        // screen finishes later.
        CallForResultUtilitiy.buyMoreStuff(main);
        screen = callForResult();
        ((android.widget.RadioButton) dialog().findViewById(com.torvalix.norrimex.R.id.amazon_uk)).setChecked(true);
        dialog().findViewById(com.torvalix.norrimex.R.id.ok).performClick();
        assertEquals("https://store-links.example/uk", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        AppHost.run(500);
        assertTrue(screen.isFinishing());
    }

    /**
     * The dialog captured in callForResult after a screen starts. assertCancelled dismisses it,
     * and the create-group flow waits until a newer dialog appears.
     */
    private static android.app.Dialog opened;

    /** The system's part for an implicit intent: resolves the action the plugin started and starts that activity. */
    private static Activity callForResult() {
        // Robolectric records started intents instead of launching them. This takes the plugin's
        // intent, checks its action and resolves the activity by hand.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("norrimex.CallForResultActivity", sent.getAction());
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(sent, 0);
        sent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        Activity screen = AppHost.start(sent);
        // Makes the new screen current, so later AppHost lookups and launches use it.
        AppHost.current = screen;
        AppHost.run(500);
        opened = ShadowDialog.getLatestDialog();
        return screen;
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Climbs from the view showing the text to the first clickable ancestor, since the text view
     * itself may not take clicks.
     */
    private static void click(View root, String text) {
        View view = AppHost.withText(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        AppHost.run(300);
    }

    /** Taps the device card that shows the name. */
    private static void pick(String name) {
        // Climbs parents until it reaches the view with the card id.
        View view = AppHost.withText(dialog(), name);
        while (view.getId() != com.torvalix.norrimex.R.id.card) view = (View) view.getParent();
        view.performClick();
        AppHost.run(300);
    }

    /** Closes the picker sheet and returns the model the screen finished with. */
    private <T extends Parcelable> T returned(Activity screen) {
        // The sheet may already be closed, so it is dismissed only when still showing. The model
        // is read from the "data" parcelable extra.
        if (ShadowDialog.getLatestDialog().isShowing()) ShadowDialog.getLatestDialog().dismiss();
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getParcelableExtra("data");
    }

    private static String shortcutResult(Activity screen) {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getStringExtra("data");
    }

    /**
     * Dismissing the dialog the screen opened first must end the screen with RESULT_CANCELED.
     */
    private static void assertCancelled(Activity screen) {
        opened.dismiss();
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
