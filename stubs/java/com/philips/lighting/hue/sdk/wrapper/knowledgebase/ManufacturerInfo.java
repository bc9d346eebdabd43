/* Stand-in for the bridge SDK's ManufacturerInfo (what DeviceInfo.getManufacturer() returns) (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.knowledgebase;

public class ManufacturerInfo {
    private final String manufacturer;

    public ManufacturerInfo(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getManufacturer() {
        return manufacturer;
    }
}
