/*
 * Pairs a light group with a lighting preset and a delay in minutes, and converts that to and from
 * JSON, storing the preset as its enum ordinal and the group by id. Reading back looks the group
 * up in the connection's resource store, so the group found depends on what that store holds when
 * fromJson runs.
 */
package com.torvalix.a.e.scheduling;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene2.LightingPreset;
import com.torvalix.hue.scene.LightGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledAction {

    public final LightGroup group;
    public final LightingPreset mood;
    /**
     * Only the turn-off rule reads this, and only from the first off action.
     */
    public int afterTimeMinutes;

    public ScheduledAction(LightGroup group, LightingPreset mood, int afterTimeMinutes) {
        this.group = group;
        this.mood = mood;
        this.afterTimeMinutes = afterTimeMinutes;
    }

    public String toJson() {
        JSONObject result = new JSONObject();
        try {
            // -1 marks no preset. Ordinals follow the declaration order of LightingPreset, so
            // reordering its constants changes what saved data reads back as.
            result.put("mood", mood == null ? -1 : mood.ordinal());
            // A null group leaves the key out, and fromJson then restores the action with no
            // group.
            result.put("group", group == null ? null : group.getId());
            result.put("afterTimeMinutes", afterTimeMinutes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public static ScheduledAction fromJson(String data) {
        ScheduledAction action;
        try {
            JSONObject obj = new JSONObject(data);
            int mood = obj.getInt("mood");
            String groupId = obj.isNull("group") ? null : obj.getString("group");
            int afterTimeMinutes = obj.getInt("afterTimeMinutes");
            // An ordinal outside the enum's range throws, and the catch turns it into a null
            // action.
            LightingPreset moodType = mood == -1 ? null : LightingPreset.values()[mood];
            LightGroup group = groupId == null ? null : BridgeConnectionManager.getInstance().getResourceStore().getGroup(groupId);
            action = new ScheduledAction(group, moodType, afterTimeMinutes);
        } catch (Exception e) {
            e.printStackTrace();
            action = null;
        }
        return action;
    }
}
