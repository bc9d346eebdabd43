/*
 * Models one saved shortcut as a top-level action code plus a subaction code, a target light group
 * id, an optional scene, animated-scene or schedule id, a fade time and free-form JSON data. The
 * object is stored as a flat JSON string, written by toJson and read back by the string
 * constructor. getActionKey turns the action and subaction pair into a short text key.
 * isAvailableFor decides whether the shortcut currently applies to a group, using the group's
 * light state, animated-scene and schedule lookups, and a static per-group record of which
 * shortcut ran last.
 */
package com.torvalix.norrimex.pro.shortcut;

import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.control.group.scene.Scene2;
import com.torvalix.norrimex.factory.AlarmDataManager;
import com.torvalix.norrimex.pro.scene.AnimatedSceneManager;
import com.torvalix.norrimex.pro.schedule.Schedule2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutAction {

	/**
	 * Action codes are not contiguous, and codes 2, 3 and 5 are older values recognised only
	 * through the isLegacyAction methods.
	 */
	public static final int ACTION_NONE = 0;
	public static final int ACTION_SWITCH = 1;
	public static final int ACTION_ON = 8;
	public static final int ACTION_OFF = 7;
	public static final int ACTION_ANIM_SCENE = 4;
	public static final int ACTION_BRIGHTNESS = 11;


	// subactions
	//	0 - none
	public static final int SUBACTION_NONE = 0;
	//	2 - apply scene
	public static final int SUBACTION_SCENE = 2;
	// 5 - apply color
	public static final int SUBACTION_COLOR = 5;
	// 8 - turn on
	private static final int SUBACTION_TURN_ON = 8;
	// 7 - turn off
	private static final int SUBACTION_TURN_OFF = 7;
	// 9 - schedule
	public static final int SUBACTION_SCHEDULE = 9;
	// 10 - last state
	public static final int SUBACTION_LAST_STATE = 10;
	// 12 - brightness increase
	public static final int SUBACTION_BRI_UP = 12;
	// 13 - brightness decrease
	public static final int SUBACTION_BRI_DOWN = 13;


	/**
	 * Id of the light group the action targets; it is also the key the panel uses when it resolves
	 * the group.
	 */
	private String groupId = "";

	private int action;
	/**
	 * Subaction codes overlap numerically with action codes (ON and TURN_ON are both 8), so the
	 * two fields must never be compared with each other.
	 */
	private int subaction = SUBACTION_NONE;

	// action id when applying a scene
	private int actionId = -1;

	// fade time selected for the action
	private int transition;

	// any json structure storing additional information for an action
	private String actionData;

	private String name;

	/**
	 * Defaults to empty. isSubactionAvailable compares this value with the id remembered for the
	 * group in uniqueIdsByGroup.
	 */
	private String uniqueId = "";
	// last unique id remembered per light group
	private static Map<String, String> uniqueIdsByGroup = new HashMap<>();

	public ShortcutAction() {

	}

	/**
	 * groupId, action and actionId are required. A missing key throws, the exception is caught,
	 * and any field not read yet keeps its default. For example, JSON without actionId sets
	 * groupId, action and subaction, but leaves actionId at -1, name null and transition 0.
	 */
	public ShortcutAction( String json ) {
		try {
			JSONObject obj = new JSONObject( json );
			this.groupId = obj.getString( "groupId" );
			this.action = obj.getInt( "action" );
			this.subaction = obj.optInt( "subaction", SUBACTION_NONE );
			this.actionId = obj.getInt( "actionId" );
			this.name = obj.optString( "name", "" );
			this.actionData = obj.optString( "actionData", "" );
			this.uniqueId = obj.optString( "uniqueId", "" );
			this.transition = obj.optInt( "transition", 0 );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
	}

	public ShortcutAction(String groupId, int action, int actionId, String name) {
		this.groupId = groupId;
		this.action = action;
		this.actionId = actionId;
		this.name = name;
	}

	/**
	 * Writes the same eight keys the JSON constructor reads, so a round trip keeps all fields.
	 */
	public String toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put( "groupId", groupId );
			obj.put( "action", action );
			obj.put( "subaction", subaction );
			obj.put( "actionId", this.actionId );
			obj.put( "name", this.name );
			obj.put( "actionData", actionData );
			obj.put( "uniqueId", uniqueId );
			obj.put( "transition", transition );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 *
	 * @return top level lightgroup id for the action
	 */
	public String getGroupId() {
		return groupId;
	}

	/**
	 *
	 * @return top level action type
	 */
	public int getAction() {
		return action;
	}

	/**
	 * sub action within an action type. It contains possible color/scene or actions like on,
	 * off, schedule, last_state
	 */
	public int getSubaction() {
		return subaction;
	}

	public ShortcutAction setSubaction( int subaction ) {
		this.subaction = subaction;
		return this;
	}

	/**
	 *
	 * @return scene, animated scene or schedule id used with action, -1 if none
	 */
	public int getActionId() {
		return actionId;
	}

	public int getTransition() {
		return transition;
	}

	public ShortcutAction setTransition( int transition ) {
		this.transition = transition;
		return this;
	}

	/**
	 * -1 is the sentinel for no scene, animated scene or schedule, as set by clearActionId and the
	 * field default.
	 */
	public boolean hasActionId() {
		return actionId != -1;
	}

	public ShortcutAction setGroupId(String groupId) {
		this.groupId = groupId;
		return this;
	}

	public ShortcutAction setAction(int action) {
		this.action = action;
		return this;
	}

	public ShortcutAction setActionId(int actionId) {
		this.actionId = actionId;
		return this;
	}

	public ShortcutAction clearActionId() {
		actionId = -1;
		return this;
	}

	public String getActionData() {
		return actionData;
	}

	public ShortcutAction setActionData( String actionData ) {
		this.actionData = actionData;
		return this;
	}

	public String getName() {
		// A null name, as left by a failed JSON parse, is reported as an empty string.
		return name == null ? "" : name;
	}

	public ShortcutAction setName(String name) {
		this.name = name;
		return this;
	}

	public String getUniqueId() {
		return uniqueId == null ? "" : uniqueId;
	}

	public ShortcutAction setUniqueId( String uniqueId ) {
		this.uniqueId = uniqueId;
		return this;
	}

	// legacy value
	@Deprecated
	public boolean isLegacyAction2() {
		// Raw code 2 has no constant; the panel rewrites it to ON with a scene subaction.
		return action == 2;
	}

	public boolean isOnAction() {
		return action == ACTION_ON;
	}

	public boolean isOffAction() {
		return action == ACTION_OFF;
	}

	public boolean isSwitchAction() {
		return action == ACTION_SWITCH;
	}

	public boolean isSceneSubaction() {
		return subaction == SUBACTION_SCENE;
	}

	public boolean isColorSubaction() {
		return subaction == SUBACTION_COLOR;
	}

	public boolean isNoAction() {
		return action == ACTION_NONE;
	}

	/**
	 * A null group is never available. NONE and ON, plus any code without a case such as the
	 * legacy values, stay available. OFF never is. Animated scenes need both the group and this
	 * scene id to be animating. Brightness needs at least one light on.
	 */
	public boolean isAvailableFor( LightGroup group ) {
		boolean available = false;
		if ( group != null ) {
			available = true;
			switch ( getAction() ) {
				case ACTION_NONE:
					break;
				case ACTION_SWITCH:
					available = isSubactionAvailable( group );
					break;
				case ACTION_ON:
					break;
				case ACTION_OFF:
					available = false;
					break;
				case ACTION_ANIM_SCENE: {
					available = AnimatedSceneManager.isGroupAnimating( group.getId() ) && AnimatedSceneManager.isSceneAnimating( getActionId() );
					break;
				}
				case ACTION_BRIGHTNESS: {
					available = group.isAnyLightOn();
					break;
				}
			}
		}

		return available;
	}

	/**
	 * Color and scene switches match only when this action's uniqueId equals the one last stored
	 * for the group by rememberUniqueId. For example, if group "3" last remembered "a", an action
	 * with uniqueId "b" is unavailable even with lights on. Scene switches also require the scene
	 * to be applied to the group.
	 */
	private boolean isSubactionAvailable( LightGroup group ) {
		boolean available;
		switch ( subaction ) {
			case SUBACTION_COLOR: {
				available = group.isAnyLightOn() && getUniqueId().equals( uniqueIdsByGroup.get( group.getId() ) );
				break;
			}
			case SUBACTION_SCENE: {
				available = group.isAnyLightOn() && Scene2.isAppliedTo( group, actionId ) && getUniqueId().equals( uniqueIdsByGroup.get( group.getId() ) );
				break;
			}
			case SUBACTION_SCHEDULE: {
				available = isScheduleAvailable( group );
				break;
			}
			default:
				available = group.isAnyLightOn();
				break;
		}
		return available;
	}

	/**
	 * An unknown schedule id falls back to whether any light is on. A known schedule depends only
	 * on its enabled flag, whatever the lights are doing.
	 */
	private boolean isScheduleAvailable( LightGroup group ) {
		Schedule2 schedule = AlarmDataManager.getInstance().getScheduleById( getActionId() );
		boolean available;
		if ( schedule == null ) {
			available = group.isAnyLightOn();
		} else {
			available = schedule.isEnabled();
		}
		return available;
	}

	@Deprecated
	public boolean isLegacyAction3() {
		return action == 3;
	}

	public boolean isAnimatedSceneAction() {
		return action == ACTION_ANIM_SCENE;
	}

	@Deprecated
	public boolean isLegacyAction5() {
		return action == 5;
	}

	/**
	 * This builds a key for each different type of action.
	 */
	public String getActionKey() {
		// Examples: SWITCH with COLOR gives "switch_color"; ON with NONE gives "on_"; BRIGHTNESS
		// with BRI_UP gives "brightness_inc"; ANIM_SCENE always gives "anim_scene"; any unlisted
		// action code gives "unknown_action".
		String key;
		switch ( action ) {
			case ACTION_NONE:
			default:
				key = "unknown_action";
				break;
			case ACTION_SWITCH:
				key = buildActionKey( "switch_" );
				break;
			case ACTION_ANIM_SCENE:
				key = "anim_scene";
				break;
			case ACTION_OFF:
				key = buildActionKey( "off_" );
				break;
			case ACTION_ON:
				key = buildActionKey( "on_" );
				break;
			case ACTION_BRIGHTNESS:
				key = buildActionKey( "" );
				break;
		}
		return key;
	}

	/**
	 * Color and scene append to the prefix, and unknown subactions append "unknown" (OFF with code
	 * 99 gives "off_unknown"). NONE returns the bare prefix. Every other listed subaction replaces
	 * the prefix entirely, so SWITCH and ON with SCHEDULE both yield "schedule".
	 */
	private String buildActionKey( String key ) {
		switch ( subaction ) {
			case SUBACTION_NONE:
				break;
			case SUBACTION_LAST_STATE:
				key = "last_state";
				break;
			case SUBACTION_COLOR:
				key += "color";
				break;
			case SUBACTION_SCENE:
				key += "scene";
				break;
			case SUBACTION_SCHEDULE:
				key = "schedule";
				break;
			case SUBACTION_TURN_ON:
				key = "turn_on";
				break;
			case SUBACTION_TURN_OFF:
				key = "turn_off";
				break;
			case SUBACTION_BRI_UP:
				key = "brightness_inc";
				break;
			case SUBACTION_BRI_DOWN:
				key = "brightness_dec";
				break;
			default:
				key += "unknown";
		}
		return key;
	}

	public void rememberUniqueId( LightGroup group ) {
		// The map is static and shared by every instance. Each call overwrites the previous entry
		// for the group, which changes isSubactionAvailable for all color and scene switches on
		// that group.
		uniqueIdsByGroup.put( group.getId(), getUniqueId() );
	}

	public boolean isScheduleSubaction() {
		return subaction == SUBACTION_SCHEDULE;
	}

	public boolean isBrightnessAction() {
		return action == ACTION_BRIGHTNESS;
	}

}
