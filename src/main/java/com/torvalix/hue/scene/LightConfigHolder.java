/*
 * Holds a light's configuration and a flag that setName raises. Light.commitState calls
 * consumeDirty, which reports the flag and clears it, and sends getConfig only when the flag was
 * raised.
 */
package com.torvalix.hue.scene;

import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;

public class LightConfigHolder {

    private LightPoint point;
    private LightConfiguration config;
    private boolean dirty;

    public LightConfigHolder(LightPoint point) {
        this.point = point;
        loadConfig(point);
    }

    private void loadConfig(LightPoint point) {
        this.config = point.getLightConfiguration();
        if (this.config == null) {
            // A point without a configuration gets a new one built from its name, so getConfig and
            // setName never see a null config.
            this.config = new LightConfiguration(point.getName());
        }
    }

    public LightConfiguration getConfig(){
        return config;
    }

    public boolean consumeDirty(){
        // reset only on consumption
        boolean x = dirty;
        dirty = false;
        return x;
    }

    public void setName(String name){
        config.setName(name);
        dirty = true;
    }
}
