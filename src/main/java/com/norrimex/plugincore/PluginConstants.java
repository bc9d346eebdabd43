/*
 * Defines the codes and strings a plugin shares with the host application. These cover a protocol
 * version pair, four startup error codes, the remote service class name with a minimum host
 * version, broadcast action strings, request command codes, three string keys and per-entity
 * operation codes. Every value is a compile-time literal. The host package name is the one
 * exception: a static method returns it as a literal.
 */
package com.norrimex.plugincore;

/**
 * Integer codes and string keys shared with NorriMex. Each prefix group is its own number space,
 * so equal values in different groups do not clash.
 */
public class PluginConstants {
	/**
	 * Read together with SUBVERSION, this gives protocol version 2.1.
	 */
	public static final int VERSION = 2;
	public static final int SUBVERSION = 1;

	/**
	 * Error codes 1 to 4 overlap the command codes; for example, ERROR_NORRIMEX_NEEDS_UPDATE and
	 * COMMAND_GET_RESOURCE_MODEL are both 2.
	 */
	public final static int ERROR_NORRIMEX_NOT_INSTALLED = 1;
	public final static int ERROR_NORRIMEX_NEEDS_UPDATE = 2;
	public final static int ERROR_PLUGIN_VERSION_NOT_SUPPORTED = 3;
	public final static int ERROR_CONNECT_TO_NORRIMEX_FAILED = 4;

	/**
	 * Fully qualified service class name; it lies inside the package that getNorriMexPkg returns,
	 * so the two must change together.
	 */
	public static final String REMOTE_SERVICE = "com.torvalix.norrimex.control.plugin.RemoteCommunicationService";
	/**
	 * Plain integer threshold: a host version of 64 falls below it, while 65 meets it.
	 */
	public final static int NORRIMEX_MIN_VERSION = 65;

	/**
	 * Each broadcast action starts with the plugincore_ prefix and must stay unique, since two
	 * equal strings could not be told apart.
	 */
	public static final String BROADCAST_SOME_ERROR_OCCURED = "plugincore_some_error";
	public static final String BROADCAST_ERROR_PLUGIN_NOT_COMPATIBLE = "plugincore_not_compatible";
	public static final String BROADCAST_RESOURCE_MODEL_LOADED = "plugincore_resource_model_loaded";
	public static final String BROADCAST_BRIDGE_MODEL_LOADED = "plugincore_bridge_model_loaded";
	public static final String BROADCAST_LIGHT_MODELS_LOADED = "plugincore_light_models_loaded";
	public static final String BROADCAST_GROUP_MODELS_LOADED = "plugincore_group_models_loaded";
	public static final String BROADCAST_HEARTBEAT_MODEL_LOADED = "plugincore_heartbeat_model_loaded";
	/**
	 * Distinct from BROADCAST_HEARTBEAT_MODEL_LOADED and named to match
	 * COMMAND_GET_HEARTBEAT_MODEL_FRESH.
	 */
	public static final String BROADCAST_HEARTBEAT_MODEL_LOADED_FRESH = "plugincore_heartbeat_model_loaded_fresh";
	public static final String BROADCAST_SCENE_MODELS_LOADED = "plugincore_scene_models_loaded";
	public static final String BROADCAST_SCHEDULE_MODELS_LOADED = "plugincore_schedule_models_loaded";
	public static final String BROADCAST_SENSOR_MODELS_LOADED = "plugincore_sensor_models_loaded";
	public static final String BROADCAST_SENSOR_OPERATION_FAILED = "plugincore_sensor_opearion_failed";
	public static final String BROADCAST_RULE_MODELS_LOADED = "plugincore_rule_models_loaded";
	public static final String BROADCAST_RULE_OPERATION_FAILED = "plugincore_rule_opearion_failed";

	public static final String BROADCAST_RESOURCELINK_MODELS_LOADED = "plugincore_resourcelink_models_loaded";
	public static final String BROADCAST_RESOURCELINK_OPERATION_FAILED = "plugincore_resourcelink_opearion_failed";

	public static final String BROADCAST_CONNECTING_WITH_BRIDGE = "plugincore_connecting_w_bridge";
	public static final String BROADCAST_CONNECT_FAILED_WITH_BRIDGE = "plugincore_connect_failed_w_bridge";
	public static final String BROADCAST_CONNECT_FAILED_WITH_NORRIMEX = "plugincore_connect_failed_w_norrimex";
	public static final String BROADCAST_NORRIMEX_DISCONNECTED = "plugincore_disconnected_norrimex";

	/**
	 * Status codes in the 990s lie above every command code (1 to 21 and 101 to 104), so none of
	 * them equals a command.
	 */
	public final static int UNKNOWN_REQUEST = 990;
	public final static int CONNECTING = 991;
	public final static int FAILED_CONNECTED = 992;

	/**
	 * Request commands are numbered consecutively from 1 to 21, so the next new command would take
	 * 22.
	 */
	public final static int COMMAND_SYNC_WITH_BRIDGE = 1;
	public final static int COMMAND_GET_RESOURCE_MODEL = 2;
	public final static int COMMAND_GET_BRIDGE_MODEL = 3;
	public final static int COMMAND_GET_ALL_GROUPS = 4;
	public final static int COMMAND_GET_ALL_LIGHTS = 5;
	public final static int COMMAND_GET_HEARTBEAT_MODEL = 6;
	public final static int COMMAND_LIGHT_OPERATION = 7;
	public final static int COMMAND_GET_ALL_SCENES = 8;
	public final static int COMMAND_SCENE_OPERATION = 9;
	public final static int COMMAND_GROUP_OPERATION = 10;
	public final static int COMMAND_GET_HEARTBEAT_MODEL_FRESH = 11;
	public final static int COMMAND_GET_ALL_SCHEDULES = 12;
	public final static int COMMAND_SCHEDULE_OPERATION = 13;
	public final static int COMMAND_GET_ALL_SENSORS = 14;
	public final static int COMMAND_SENSOR_OPERATION = 15;
	public final static int COMMAND_GET_ALL_RULES = 16;
	public final static int COMMAND_RULE_OPERATION = 17;

	public final static int COMMAND_GET_ALL_RESOURCE_LINKS = 18;
	public final static int COMMAND_RESOURCE_LINK_OPERATION = 19;

	public final static int COMMAND_SET_NORRIMEX_SCENE_OPERATION = 20;
	public final static int COMMAND_EXECUTE_SHORTCUT_OPERATION = 21;

	// These are for the light models and group models
	public final static int COMMAND_UPDATE_LIGHT_CONFIG = 101;
	/**
	 * The update codes continue 101 to 104, leaving a gap after 21 for more request commands.
	 */
	public final static int COMMAND_UPDATE_LIGHT_STATE = 102;
	public final static int COMMAND_UPDATE_GROUP_CONFIG = 103;
	public final static int COMMAND_UPDATE_GROUP_STATE = 104;

	/**
	 * Each key's value is its own lowercase name.
	 */
	public final static String DATA = "data";
	public final static String RESPONSE = "response";
	public final static String SUCCESS = "success";

	/**
	 * Operation codes restart at 1 for each entity, so GROUP_OP_DELETE, SCENE_OP_RECALL and
	 * RULE_OP_DELETE are all 1 and only make sense next to their entity's command.
	 */
	public static final int LIGHT_OP_COMMAND_LIGHT_BLINK = 1;
	/**
	 * Shares the light operation numbers, sitting between blink (1) and set colour (3).
	 */
	public static final int LIGHT_OP_FAILED_NO_LIGHT = 2;
	public static final int LIGHT_OP_SET_COLOR = 3;
	public static final int GROUP_OP_DELETE = 1;
	public static final int GROUP_OP_SET_COLOR = 2;
	public static final int SCENE_OP_RECALL = 1;
	public static final int SCENE_OP_DELETE = 2;
	public static final int SCHEDULE_OP_DELETE = 1;
	public static final int SENSOR_OP_DELETE = 1;
	public static final int RULE_OP_DELETE = 1;

	public static final int RESOURCE_LINK_OP_DELETE = 1;

	/**
	 * Returns the host package as a fixed literal; REMOTE_SERVICE's class name begins with this
	 * same package.
	 */
	public static final String getNorriMexPkg() {
		return "com.torvalix.norrimex";
	}
}
