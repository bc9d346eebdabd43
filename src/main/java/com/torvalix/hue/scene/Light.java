/*
 * Wraps one bridge LightPoint as a LightCommand and keeps a mutable LightState, state2, that the
 * setters change and commit sends through a LightInteractionManager shared by every instance.
 * Capability flags, model id and software version are read once in the constructor, and they
 * decide how HueColor converts colours. A name change held in the LightConfigHolder takes priority
 * over state on the next commit. The getters derive RGB, ARGB and colour temperature from the held
 * xy or CT values, and fall back to white when neither is held.
 */
package com.torvalix.hue.scene;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.philips.lighting.hue.sdk.wrapper.domain.clip.Alert;
import com.philips.lighting.hue.sdk.wrapper.domain.device.Device;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightType;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.MultiSourceLuminaire;
import com.philips.lighting.hue.sdk.wrapper.utilities.HueColor;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge.setup.LightIconMapper;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.LightInteractionManager;
import com.torvalix.common.Logger;
import com.torvalix.hue.scene2.LightingPreset;

import java.util.ArrayList;
import java.util.List;

public class Light extends LightCommand {

	/**
	 * The wrapped bridge light; its identifier defines equality, and its type decides the
	 * capability flags.
	 */
	private LightPoint point;
	private String modelId;
	private String swVersion;
	private boolean colorCapable;
	private boolean ctCapable;
	private boolean dimmable;
	private boolean instant;
	/**
	 * Held state that every setter edits and commitState sends; it starts as the state the point
	 * reported at construction.
	 */
	private LightState state2;
    private LightConfigHolder configHolder;
	/**
	 * Number of devices inside a multi-source luminaire, or 1 for a single light; it is fixed at
	 * construction.
	 */
	private int deviceCount;

	/**
	 * A single manager shared by all Light instances, fetched from the BridgeConnectionManager
	 * singleton when the class is initialised.
	 */
	private static LightInteractionManager lightBridge = BridgeConnectionManager.getInstance().getLightInteraction();

	@Override
	public LightCommand setColor(int r, int g, int b, int delay, boolean turnOn) {
		return setRgb2(r, g, b, delay, turnOn);
	}

	@Override
	public LightCommand setColor(int r, int g, int b, boolean turnOn) {
		return setRgb2(r, g, b, turnOn);
	}

	@Override
	public LightCommand turnOn() {
		return turnOn2();
	}

	@Override
	public LightCommand turnOff() {
		return turnOff2();
	}

	public Light(LightPoint point) {
		this.point = point;
		state2 = point.getLightState();
		// The config holder must exist before any commit, because commitState first asks it
		// whether a name change is pending.
		configHolder = new LightConfigHolder(point);
		loadFromPoint();
	}

	private void loadFromPoint(){
		this.modelId = this.point.getLightConfiguration().getModelIdentifier();
		this.swVersion = this.point.getLightConfiguration().getSwVersion();
		// EXTENDED_COLOR sets both colorCapable and ctCapable, COLOR gives colour only and
		// COLOR_TEMPERATURE gives CT only; DIMMABLE and every other type leave both false.
		this.colorCapable = LightType.COLOR.equals(this.point.getLightType()) || LightType.EXTENDED_COLOR.equals(this.point.getLightType());
		this.ctCapable = LightType.COLOR_TEMPERATURE.equals(this.point.getLightType()) || LightType.EXTENDED_COLOR.equals(this.point.getLightType());
		this.dimmable = LightType.DIMMABLE.equals(this.point.getLightType());
		deviceCount = isMultiSource() ? ((MultiSourceLuminaire)point).getDevices().size() : 1;

	}

	public boolean commit() {
        return commitState(null, false);
	}

	public boolean commitAsync() {
		return commitState(null, true);
	}

	/**
	 * A pending configuration is sent on its own, and the held state is not sent in that call.
	 * Otherwise sequential true takes the timed path with iconUnchanged false, and false takes
	 * sendState with iconUnchanged true. Returns false without sending anything when no state is
	 * held.
	 */
	private boolean commitState(BridgeOperationCallback callback, boolean sequential) {
		if(this.state2 == null){
			Logger.error("MLight", "commit called with state null");
			return false;
		} else {
			return configHolder.consumeDirty() ?
					lightBridge.updateLightConfiguration(point, configHolder.getConfig(), callback) :
					sequential ?
					sendStateTimed(state2, callback, instant, false) :
					sendState(state2, callback, instant, true);
		}
	}

	public boolean commit(BridgeOperationCallback callback) {
        return commitState(callback, false);
	}

	@Override
	public void requestStateSync() {
		lightBridge.syncFullState();
	}

	@Override
	protected void onBrightnessApplied(Integer brightness){
		state2.setBrightness(brightness);
	}

	@Override
	protected boolean sendState(LightState state, BridgeOperationCallback callback, boolean asyncState, boolean iconUnchanged) {
		// Clears the alert on the held state before sending, so an alert already set on it is not
		// sent again with the next state change.
		state2.setAlert(Alert.NONE);
		return lightBridge.updateLightState(point, state, callback, asyncState, iconUnchanged);
	}

	@Override
	protected boolean sendStateTimed(LightState state, BridgeOperationCallback callback, boolean asyncState, boolean iconUnchanged) {
		return lightBridge.updateLightStateFast(point, state, callback, asyncState, iconUnchanged);
	}

	/**
	 * Reads the locally held on flag, not reachability (see isReachable).
	 */
	@Override
	public boolean isSwitchedOn() {
		return unboxBoolean(state2.isOn());
	}

	public Light switchOn() {
		setOn(true);
		return this;
	}

	public Light switchOff() {
		setOn(false);
		return this;
	}

	/**
	 * Commits through the non-timed path, so a pending name change would be sent in place of the
	 * off state.
	 */
	public Light turnOff2() {
		switchOff().commit();
		return this;
	}

	public Light turnOn2() {
		switchOn().commit();
		return this;
	}

	public void setOn(boolean on) {
		state2.setOn(on);
	}

	@Override
	public int getBrightness() {
		return unboxInteger(state2.getBrightness());
	}

	/**
	 * When supportsColorTemperature and supportsColor are both true, argb becomes xy at the current
	 * brightness, which must be non-null. When only supportsColorTemperature is true, argb is
	 * stored as CT.
	 */
	public Light setHue(int argb) {
		if(supportsColorTemperature()) {
			if (supportsColor()) {
				HueColor color = new HueColor(argb, state2.getBrightness().intValue(), modelId, swVersion);
				state2.setXY(color.getXY().x,color.getXY().y);
			}else {
				state2.setCT(argb);
			}
		}

		return this;
	}

	public Light setXY(double x, double y){
		if (supportsColor()){
			state2.setXY(x,y);
		}
		return this;
	}

	public int getColorTemperature2() {
		// Reads the point's current light state rather than state2, and maps a missing CT to 0.
		Integer ct = point.getLightState().getCT();
		return ct == null ? 0 :ct.intValue();
	}

	public Light setRgb2(int r, int g, int b, boolean turnOn) {
		return setRgb2(r, g, b, 0, turnOn);
	}

	/**
	 * turnOn false never switches the light off. When supportsColor is true the light gets xy and
	 * brightness from the colour. Otherwise, if ctCapable is true, it gets the matching mired
	 * value. The result is committed asynchronously at once.
	 */
	public Light setRgb2(int r, int g, int b, int delay, boolean turnOn) {
		if(turnOn){
			this.state2.setOn(turnOn);
		}
		HueColor color = new HueColor(new HueColor.RGB(r,g,b), this.modelId, this.swVersion);

		if(supportsColor()){
			state2.setXYBWithColor(color);
		}else if(ctCapable){
			setHue(color.getCTMired());
		}

		applyBrightnessLimited(state2, delay);
		commitAsync();

		return this;
	}

	private HueColor.RGB getRgb() {
		HueColor color = getHueColor();
		return color == null ? null : color.getRGB();
	}

	@Nullable
	private HueColor getHueColor() {
		HueColor color = null;
		// xy is preferred over CT, and both paths need a non-null brightness; the result is null
		// when the held state has neither xy nor CT.
		if(state2.getXY() != null){
			HueColor.XY xy = new HueColor.XY(this.state2.getXY().getValue1(), this.state2.getXY().getValue2());
			color = new HueColor(xy, this.state2.getBrightness().intValue(), this.modelId, this.swVersion);
		} else if(this.state2.getCT() != null){
			color = new HueColor(this.state2.getCT().intValue(), this.state2.getBrightness().intValue(), this.modelId, this.swVersion);
		}
		return color == null ? null : color;
	}

	@Override
	public String getName() {
		return this.point.getName();
	}

	public Light setName(@NonNull String name){
		configHolder.setName(name);
		return this;
	}

	@Override
	public void blink(){
		sendAlert(Alert.SELECT);
	}

	public void blinkLong(){
		sendAlert(Alert.LSELECT);
	}

	private void sendAlert(Alert alert){
		// A fresh state carrying only the alert goes straight to the point through
		// updateStateFast, so state2 and its other values are not sent; the equality check only
		// logs.
		LightState alertState = new LightState();
		alertState.setAlert(alert);
		if(point.getLightState().getAlert().equals(alert)){
			Logger.debug("new","Lightstates are the same");
		}
		point.updateStateFast(alertState);
	}

	public LightType getLightType(){
		return point.getLightType();
	}

	@Override
	public boolean supportsColor() {
		return colorCapable;
	}

	@Override
	public boolean supportsColorTemperature() {
		return ctCapable;
	}

	@Override
	public boolean applyEffect(LightingPreset scene) {
		return applyState(scene.getState());
	}

	public boolean applyState(LightSetting state){
		return applyState(state, state.getTransitionTime());
	}

	/**
	 * A transition of 0 is replaced by 4. An off setting only switches the light off and leaves
	 * the colour untouched. When supportsColor is true the setting supplies xy, otherwise colour
	 * temperature.
	 */
	public boolean applyState(LightSetting state, int transitionTime) {
		if(state.isOn()) {
			switchOn().applyBrightnessLimited(state2, state.getBrightness());
			if (transitionTime == 0) {
				state2.setTransitionTime(4);
			} else {
				state2.setTransitionTime(transitionTime);
			}
			// setXY and setHue both return this, so commitAsync sends this light's state; a light
			// with neither colour nor CT support gets only the on flag, brightness and transition.
			return (supportsColor() ? setXY(state.getX(), state.getY()) : setHue(state.getColorTemp())).commitAsync();
		} else {
			return switchOff().commitAsync();
		}
	}

	public boolean isReachable() {
		return this.point.getLightState().isReachable();
	}

	public String getModelId(){
		return this.modelId;
	}

	public String getSwVersion3(){
		return this.point.getLightConfiguration().getSwVersion();
	}

	public boolean delete(BridgeOperationCallback callback) {
		return lightBridge.deleteLight(point, callback);
	}

	public String getId(){
		return this.point.getIdentifier();
	}

	@Override
	public int[] getColorRgb(){
		HueColor.RGB rgb = getRgb();
		// With neither xy nor CT held, the colour defaults to white, {255, 255, 255}.
		return rgb != null ? new int[]{rgb.r, rgb.g, rgb.b} : new int[]{255, 255, 255};
	}

	@Override
	public int getColorTemperature(){
		// A CT of 0 or null falls back to the mired value derived from the held xy colour, and
		// stays 0 when no colour is held.
		int ct = unboxInteger(state2.getCT());
		if(ct == 0){
			HueColor hc = getHueColor();
			ct = hc != null ? hc.getCTMired() : 0;
		}
		return ct;
	}

	public int getArgb() {
		HueColor.RGB rgb = getRgb();
		return rgb != null ? Color.rgb(rgb.r, rgb.g, rgb.b) : Color.WHITE;
	}

	public int getStateIconRes() {
		return this.isSwitchedOn() ? LightIconMapper.iconForLight(this) : LightIconMapper.offIconForLight(this);
	}

	@Override
	public int getOnIconRes() {
		return LightIconMapper.iconForLight(this);
	}

	@Override
	public int getOffIconRes() {
		return LightIconMapper.offIconForLight(this);
	}

	public LightPoint getPoint() {
		return point;
	}

	@Override
	public List<Light>getLights(){
		List<Light> list = new ArrayList<>();
		// A multi-source luminaire yields a new Light wrapper for each LightPoint device on every
		// call, each with its own held state; a single light yields a list holding only this
		// instance.
		if(isMultiSource()){
			for(Device device : ((MultiSourceLuminaire)point).getDevices()){
				if(device instanceof LightPoint) {
					list.add(new Light((LightPoint)device));
				}
			}
		} else {
			list.add(this);
		}

		return list;
	}

	public boolean isMultiSource(){
		return point instanceof MultiSourceLuminaire;
	}

	public int getDeviceCount() {
		return deviceCount;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Light light = (Light) o;

		// Equality and hashCode use only the point identifier, so two wrappers around the same
		// light are equal even when their held states differ.
		return getId().equals(light.getId());

	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	public LightSetting getSnapshot() {
		// The snapshot stores colour as RGB from getColorRgb, so a CT-only light is captured
		// through that conversion, and a light with no colour records white.
		return new LightSetting(getId(),getBrightness(),getColorRgb()).setOn(isSwitchedOn());
	}

	@Override
	public LightState buildState() {
		return state2;
	}

    public void applyBrightness(Integer brightness) {
        applyBrightnessLimited(state2, unboxInteger(brightness));
    }
}
