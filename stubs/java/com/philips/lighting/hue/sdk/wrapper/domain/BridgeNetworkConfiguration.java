/* Stand-in for the bridge SDK's BridgeNetworkConfiguration (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain;

public class BridgeNetworkConfiguration {
    private final String ipAddress;
    private final String mac;
    private final String netmask;
    private final String gateway;
    private final Boolean dhcp;
    private final Integer zigbeeChannel;

    public BridgeNetworkConfiguration(String ipAddress, String mac, String netmask, String gateway, Boolean dhcp, Integer zigbeeChannel) {
        this.ipAddress = ipAddress;
        this.mac = mac;
        this.netmask = netmask;
        this.gateway = gateway;
        this.dhcp = dhcp;
        this.zigbeeChannel = zigbeeChannel;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMac() {
        return mac;
    }

    public String getNetmask() {
        return netmask;
    }

    public String getGateway() {
        return gateway;
    }

    public Boolean getDhcp() {
        return dhcp;
    }

    public Integer getZigbeeChannel() {
        return zigbeeChannel;
    }
}
