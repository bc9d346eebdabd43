/*
 * Wraps a bridge Group together with the Light objects it contains, and acts on them in two ways.
 * Group-wide changes are staged into pendingState by the stage methods, buildState or applyEffect,
 * then sent in one applyGroupState call by commit, which clears the staged state; with nothing
 * staged, commit sends the group itself. Other operations, such as turnOnAll, setRgbAll and
 * applyState, loop over the member Lights, and each light commits on its own. Brightness, colour
 * and on status are read from the member lights, and the room type icon is persisted through
 * SharedPrefManager under the group id.
 */
package com.torvalix.hue.scene;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.philips.lighting.hue.sdk.wrapper.domain.clip.Alert;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightType;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Group;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.GroupType;
import com.torvalix.bridge.BridgeDataProvider;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge.setup.RoomTypes;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.GroupInteractionManager;
import com.torvalix.bridge2.SharedPrefManager;
import com.torvalix.common.Logger;
import com.torvalix.common.manager.EventLogger;
import com.torvalix.hue.scene2.LightingPreset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LightGroup extends LightCommand {

	/**
	 * State staged for the whole group; null means nothing is staged, and commit resets it to null
	 * after sending.
	 */
	private LightState pendingState;

	private ValueItem roomType;
	private List<Light> lights;

	private Group group;
	/**
	 * Identifier captured at construction; equals and hashCode use it rather than the group's
	 * current identifier, and two groups whose groupId is null compare equal.
	 */
	private String groupId;
	private GroupInteractionManager groupBridge = BridgeConnectionManager.getInstance().getGroupInteraction();
	private BridgeDataProvider lightRegistry = BridgeConnectionManager.getInstance().getBridgeStore();

	@Override
	public LightCommand setColor(int r, int g, int b, int delay, boolean turnOn) {
		return setRgbAll(r, g, b, delay, turnOn);
	}

	@Override
	public LightCommand setColor(int r, int g, int b, boolean turnOn) {
		return setRgbAll(r, g, b, turnOn);
	}

	@Override
	public LightCommand turnOn() {
		return turnOnAll();
	}

	@Override
	public LightCommand turnOff() {
		return turnOffAll();
	}

	public static ValueItem[]getRoomTypes(){
		return RoomTypes.getRooms();
	}

	/**
	 * The new Group has no identifier, so getId returns "" and saveRoomType persists nothing until
	 * the bridge assigns one.
	 */
	public static LightGroup createEmpty(){
		Group gr = new Group();
		gr.setGroupType(GroupType.LIGHT_GROUP);
		return new LightGroup(gr,new ArrayList<Light>());
	}

	public LightGroup(Group group, List<Light> lights) {
		this.group = group;
		this.lights = lights;
		this.groupId = group.getIdentifier();
	}

	@Override
	public String toString(){
		return "Name : " + this.group.getName() + ", id: " + this.group.getIdentifier() + " , model id : " + group.getModelId() + " , group type : " + group.getGroupType();
	}

	public String getId(){
		return group.getIdentifier()==null?"":group.getIdentifier();
	}

	public boolean isAllLightsGroup(){
		// The group with id "0" is treated as the group of all lights, which changes its name and
		// makes it non-editable.
		return "0".equals(getId());
	}

	public boolean commit() {
		return commit((BridgeOperationCallback)null);
	}

	/**
	 * The staged state is cleared whatever the bridge call returns, so the next commit does not
	 * send it again and falls back to sending the group.
	 */
	public boolean commit(BridgeOperationCallback callback) {
		boolean result;
		if (pendingState == null) {
			Logger.error("MGroup", "commit called with state null, trying config");
			result = groupBridge.updateGroup(group, callback);
		} else {
			result = sendState(pendingState, callback, true, false);
			pendingState = null;
		}
		return result;
	}

	public boolean isLightGroup() {
		if(group.getGroupType() == GroupType.LIGHT_GROUP){
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void requestStateSync() {
		groupBridge.syncFullState();
	}

	@Override
	protected void onBrightnessApplied(Integer brightness){
		for(Light light : lights){
			light.applyBrightness(brightness);
		}
	}

	@Override
	protected boolean sendState(LightState state, BridgeOperationCallback callback, boolean sequential, boolean updateAllLightIcons) {
		return groupBridge.applyGroupState(group, state, callback, sequential, updateAllLightIcons);
	}

	@Override
	protected boolean sendStateTimed(LightState state, BridgeOperationCallback callback, boolean sequential, boolean updateAllLightIcons) {
		// Groups have no separate fast path, so the timed variant sends exactly like sendState.
		return sendState(state, callback, sequential, updateAllLightIcons);
	}

	@NonNull
	private LightState ensurePendingState() {
		// Creates pendingState lazily and reuses it afterwards, so successive stage calls add to
		// one state.
		LightState ret = pendingState == null ? new LightState() : pendingState;
		if(pendingState == null){
			pendingState = ret;
		}
		return ret;
	}

	@Override
	public void blink(){
		sendAlert(Alert.SELECT);
	}

	public boolean isRecyclable() {
		boolean x = false;
		try {
			// Any exception while reading the recycle flag yields false.
			x = group.getRecycle();
		} catch (Exception e) {

		}
		return x;
	}

	/**
	 * Counts the lights whose isSwitchedOn is true. If an exception occurs, the count reached so
	 * far is returned.
	 */
	public int countLightsOn() {
		int count = 0;
		try {
			for (Light light : lights) {
				count = light.isSwitchedOn() ? count+1 : count;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;

	}

	@Override
	public boolean isSwitchedOn() {
		return checkAnyLightOn();
	}

	public boolean isAnyLightOn() {
		return checkAnyLightOn();
	}

	/**
	 * Returns true at the first light whose isSwitchedOn is true, and false for an empty list.
	 */
	private boolean checkAnyLightOn() {

		Logger.debug("MGroup","Parsing light to find is Any Light On");

		try {
			for (Light light : lights) {
				boolean anyOn = false;
				if (anyOn || light.isSwitchedOn()) {
					anyOn = true;
				}
				if (anyOn) {
					return true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private void sendAlert(Alert alert){
		new LightState().setAlert(alert);

		// Walks the group's own light ids rather than the lights list, and skips ids the registry
		// does not know; LSELECT gives a long blink and any other alert a normal blink.
		for(String lightId : this.group.getLightIds()){
			Light light = lightRegistry.getLight(lightId);
			if (light != null)
				if(alert == Alert.LSELECT){
					light.blinkLong();
				} else {
					light.blink();
				}
		}
	}

	public int getLightCount(){
		return this.lights.size();
	}

	@Override
	public int getBrightness() {
		return getAverageBrightness(false);
	}

	public int getAverageBrightness(boolean isAny) {
		int average = 0;
		int count = 0;
		int total = 0;
		for(Light light : lights){
			// ON_OFF lights and lights reporting brightness 0 are left out, and so are
			// switched-off lights unless isAny is true. Example: on lights at 100 and 201 plus an
			// off light at 50 give (100 + 201) / 2 = 150 by integer division; with no light
			// counted the result is 0.
			if (light.getLightType() != LightType.ON_OFF) {
				if (light.isSwitchedOn() || isAny) {
					Integer bright = unboxInteger(light.getBrightness());
					if(bright > 0){
						total = total + bright;
						count++;
					}
				}
			}
		}

		return count > 0 ? total / count : average;
	}

	public LightGroup stageOffTimed(int seconds) {
		stageOff();
		applyTransitionTime(seconds);
		return this;
	}

	private void applyTransitionTime(int seconds) {
		pendingState = ensurePendingState();
		// A value of 0 or less leaves any transition time already staged unchanged.
		if(seconds > 0){
			pendingState.setTransitionTime(seconds);
		}
	}

	public LightGroup stageOff() {
		pendingState = ensurePendingState();
		pendingState.setOn(false);
		return this;
	}

	public LightGroup stageOnTimed(int seconds) {
		stageOnCurrent();
		applyTransitionTime(seconds);
		return this;
	}

	public LightGroup turnOffAll() {
		for(Light light : lights){
			light.turnOff2();
		}
		return this;
	}

	public LightGroup turnOnAll() {
		for(Light light : lights){
			light.turnOn2();
		}
		return this;
	}

	public LightGroup stageOnBrightness(int brightness){
		pendingState = ensurePendingState();
		pendingState.setOn(true);
		applyBrightnessLimited(pendingState, brightness);
		return this;
	}

	public LightGroup stageOnCurrent() {
		// Uses the average brightness of the lights that are on, so when every light is off, 0 is
		// passed as the brightness.
		int brightness = getBrightness();
		stageOnBrightness(brightness);
		return this;
	}

	@Override
	public String getName() {
		// For the all-lights group the name is "Sweet Home" when it has no lights, and otherwise
		// the count, so 3 lights give "3 Lights"; other groups use their name, or an empty string
		// when it is null.
		return isAllLightsGroup() ? getLightCount()==0?"Sweet Home":getLightCount()+" Lights" : group.getName()!=null?group.getName():"";
	}

	public LightGroup setName(String newName) {
		group.setName(newName);
		return this;
	}

	public boolean removeLightCommit(String id, BridgeOperationCallback callback) {
		// The local list and group are changed before the bridge call, so they stay changed
		// whatever the bridge returns.
		removeLight(id);

		return groupBridge.removeLightFromGroup(group, id, callback);

	}

	public void removeLight(String id) {
		// The Light comes from the registry, and removing it from the list relies on Light.equals
		// comparing ids.
		Light light = lightRegistry.getLight(id);
		lights.remove(light);
		group.removeLight(light.getPoint());
	}

	public boolean addLightsCommit(List<Light> _lights, BridgeOperationCallback callback) {

		if (addLights(_lights)) {

			return groupBridge.updateGroup(group, callback);

		}

		return false;

	}

	public boolean addLights(List<Light> _lights) {
		boolean changed = false;
		for (Light light : _lights) {
			// Light.equals compares ids, so a light already in the list is skipped even when it is
			// a different object; the group's id list is checked separately so that an id already
			// present is not added twice. Returns true when at least one light was added to the
			// list, and addLightsCommit sends updateGroup only in that case.
			if (!this.lights.contains(light)) {
				this.lights.add(light);
				if(!group.getLightIds().contains(light.getId())) {
					group.addLight(light.getPoint());
				}
				changed = true;
			}
		}

		return changed;
	}

	/**
	 * Deletes this group on the bridge; false when not connected.
	 */
	public boolean delete(BridgeOperationCallback callback) {
		return groupBridge.deleteGroup(group, callback);
	}

	public boolean create(BridgeOperationCallback callback) {

		return groupBridge.createGroup(group, callback);
	}

	@Override
	public List<Light> getLights(){
		return this.lights;
	}

	@Override
	public int getOnIconRes() {
		return getRoomType().getOnIconRes();
	}

	@Override
	public int getOffIconRes() {
		return getRoomType().getOffIconRes();
	}

	public boolean isEditable(){
		return group.getGroupType() != GroupType.LIGHT_SOURCE && group.getGroupType() != GroupType.LUMINAIRE && !isAllLightsGroup();
	}

	public boolean canSplit(){
		// Any type other than ROOM or LIGHT_GROUP can be split; those two types need more than one
		// light.
		return (group.getGroupType() != GroupType.ROOM && group.getGroupType() != GroupType.LIGHT_GROUP)
				|| getLightCount() > 1;
	}

	public boolean save(BridgeOperationCallback callback) {
		return groupBridge.saveGroup(group, callback);
	}

	/**
	 * With no roomType set in memory, the roomType is looked up on every call from the icon name
	 * persisted for this group id.
	 */
	public ValueItem getRoomType() {
		if(roomType == null) {
			return RoomTypes.findRoom(SharedPrefManager.getInstance().getGroupIcon(group.getIdentifier()));
		}
		return roomType;
	}

	/**
	 * The roomType is always kept in memory, but it is persisted only when the group already has a
	 * non-empty id.
	 */
	public LightGroup setRoomType(ValueItem r) {
		roomType = r;
		saveRoomType(getId(),r);
		return this;

	}

	public void saveRoomType(String id, ValueItem r) {
		if (!TextUtils.isEmpty(id)) {
			SharedPrefManager.getInstance().setGroupIcon(id, r.getName());
		}
	}

	@Override
	public boolean supportsColor() {
		return true;
	}

	@Override
	public boolean supportsColorTemperature() {
		return true;
	}

	@Override
	public int[] getColorRgb(){
		int[] rgb;
		try {
			// The first light's colour stands for the group; an empty list throws, and the result
			// is white.
			Light light = getLights().get(0);
			rgb = light.getColorRgb();
		} catch (Exception e){
			rgb = new int[]{255, 255, 255};
		}
		return rgb;
	}

	@Override
	public int getColorTemperature(){
		int ct;
		try {
			Light light = getLights().get(0);
			ct = light.getColorTemperature();
		} catch (Exception e){
			// When the first light cannot be read, the colour temperature of the CONCENTRATE
			// preset is used.
			ct = LightingPreset.CONCENTRATE.getState().getColorTemp();
		}
		return ct;
	}

	public LightGroup setRgbAll(int r, int g, int b, boolean applyAll) {
		for(Light light : lights){
			light.setRgb2(r,g,b,applyAll);
		}
		return this;

	}

	public LightGroup setRgbAll(int r, int g, int b, int delay, boolean applyAll) {
		for(Light light : lights){
			light.setRgb2(r,g,b,delay,applyAll);
		}
		return this;

	}

	@Override
	public boolean applyEffect(LightingPreset scene) {
		// Brightness, xy and CT from the preset are staged together with on, and commit sends them
		// all at once; a transition time is staged only when it is positive.
		pendingState = ensurePendingState();
		pendingState.setOn(true);

		return applyLightState(scene.getState());
	}

	private boolean applyLightState(LightSetting state) {
		pendingState.setBrightness(state.getBrightness());
		pendingState.setXY(state.getX(), state.getY());
		pendingState.setCT(state.getColorTemp());
		if (state.getTransitionTime() > 0) {
			pendingState.setTransitionTime(state.getTransitionTime());
		}

		return commit();

	}

	public List<String> getLightIds() {

		return group.getLightIds();

	}

	public int[] getColorSequence(boolean deepMode) {

		// one entry per light, framed by a background entry at each end
		int[] list = new int[getLightCount() + 2];
		int i = 1;
		list[0] = deepMode ? BRIGHTNESS_DARK_BACKGROUND : BRIGHTNESS_LIGHT_BACKGROUND;

		for (Light light : getLights()) {

			// Example: with two lights, deepMode false, the first on and the second off, the
			// result is {light background, first light's ARGB, -1, light background}; in deepMode
			// an off light shows the dark background instead of -1.
			list[i++] = light.isSwitchedOn() ? light.getArgb() : deepMode ? BRIGHTNESS_DARK_BACKGROUND : -1;

		}

		list[i] = deepMode ? BRIGHTNESS_DARK_BACKGROUND : BRIGHTNESS_LIGHT_BACKGROUND;

		return list;

	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			for (Light light : lights) {
				// Each key is a light id, and each value is that light's snapshot of id, on flag,
				// brightness and RGB colour.
				json.put(light.getId(), light.getSnapshot().toJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();

	}

	public boolean applyJson(String json) {
		boolean changed = false;
		try {
			// A null or empty string parses as an empty object, so nothing changes and no
			// broadcast is sent. A JSONException stops the loop, but lights already applied still
			// count and trigger the broadcasts.
			JSONObject jobj = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
			for (Light light : getLights()) {
				if (jobj.has(light.getId())) {
					changed = true;
					light.applyState(LightSetting.fromJson(jobj.getString(light.getId())));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (changed) {
			EventLogger.sendBroadcast("group_state_updated", "MGroup");
			EventLogger.sendBroadcast("light_state_updated", "MGroup");
		}
		return changed;
	}

	@Override
	protected LightState buildState() {
		// Creates the state lazily, like ensurePendingState, so whatever the caller sets on the
		// returned state is sent by the next commit.
		LightState ret = pendingState == null ? new LightState() : pendingState;
		if(pendingState == null){
			pendingState = ret;
		}
		return ret;
	}

	public void applyState(LightSetting ls) {
		// Each light applies and commits the setting on its own, and both update broadcasts are
		// sent unconditionally.
		for(Light l : getLights()) l.applyState(ls);
		EventLogger.sendBroadcast("light_state_updated","MGroup");
		EventLogger.sendBroadcast("group_state_updated","MGroup");
	}

	public void applyColorPattern(int[][] colors, boolean iconOn) {
		for(int i = 0; i < lights.size(); i++){
			Light l = lights.get(i);
			// Colours repeat in a cycle: with 3 colours and 5 lights, the lights get entries 0, 1,
			// 2, 0, 1. colors must be non-empty, and each entry needs at least three values.
			int[] c = colors[i % colors.length];
			l.setRgb2(c[0],c[1],c[2],iconOn);
		}
	}

	Group getRawGroup() {
		return group;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		LightGroup lightGroup = (LightGroup) o;

		return groupId != null ? groupId.equals(lightGroup.groupId) : lightGroup.groupId == null;

	}

	@Override
	public int hashCode() {
		return groupId != null ? groupId.hashCode() : 0;
	}

	public String getGroupTypeName(){
		return this.group.getGroupType().name();
	}
}
