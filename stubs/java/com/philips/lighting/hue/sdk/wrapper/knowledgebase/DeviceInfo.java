/* Stand-in for the bridge SDK's DeviceInfo (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.knowledgebase;

import java.util.List;

public class DeviceInfo {
    private final String productName;
    private final String friendlyName;
    private final ManufacturerInfo manufacturer;
    private final List<String> supportedFeatures;

    public DeviceInfo(String productName, String friendlyName, ManufacturerInfo manufacturer, List<String> supportedFeatures) {
        this.productName = productName;
        this.friendlyName = friendlyName;
        this.manufacturer = manufacturer;
        this.supportedFeatures = supportedFeatures;
    }

    public String getProductName() {
        return productName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public ManufacturerInfo getManufacturer() {
        return manufacturer;
    }

    public List<String> getSupportedFeatures() {
        return supportedFeatures;
    }
}
