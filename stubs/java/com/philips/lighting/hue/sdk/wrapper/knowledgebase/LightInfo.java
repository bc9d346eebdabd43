/* Stand-in for the bridge SDK's LightInfo (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.knowledgebase;

import java.util.List;

public class LightInfo extends DeviceInfo {
    public LightInfo(String productName, String friendlyName, ManufacturerInfo manufacturer, List<String> supportedFeatures) {
        super(productName, friendlyName, manufacturer, supportedFeatures);
    }
}
