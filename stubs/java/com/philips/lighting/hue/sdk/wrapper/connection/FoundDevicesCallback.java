/* Stand-in for the bridge SDK's FoundDevicesCallback (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.connection;

import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.HueError;
import com.philips.lighting.hue.sdk.wrapper.domain.device.Device;

import java.util.List;

public abstract class FoundDevicesCallback {
    public abstract void onDevicesFound(Bridge bridge, List<Device> devices, List<HueError> errors);

    public abstract void onDeviceSearchFinished(Bridge bridge, List<HueError> errors);
}
