/* Stand-in for the bridge SDK's CompoundSensor (the sensors of one physical device, e.g. a motion sensor's presence, light level and temperature) (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor;

import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;
import com.philips.lighting.hue.sdk.wrapper.domain.device.CompoundDevice;
import com.philips.lighting.hue.sdk.wrapper.domain.device.Device;

import java.util.ArrayList;
import java.util.List;

public class CompoundSensor extends Sensor implements CompoundDevice {
    private final List<Device> devices = new ArrayList<>();

    public CompoundSensor(String identifier, List<Sensor> sensors) {
        this.identifier = identifier;
        devices.addAll(sensors);
        if (!sensors.isEmpty()) {
            configuration = sensors.get(0).getSensorConfiguration();
            state = sensors.get(0).getSensorState();
            sensorType = sensors.get(0).getSensorType();
        }
    }

    @Override
    public List<Device> getDevices() {
        return new ArrayList<>(devices);
    }

    @Override
    public List<Device> getDevices(DomainType type) {
        List<Device> result = new ArrayList<>();
        for (Device device : devices) {
            if (device.isOfType(type)) result.add(device);
        }
        return result;
    }

    @Override
    public Device getDevice(DomainType type, String identifier) {
        for (Device device : devices) {
            if (device.getType() == type && (device.getIdentifier().equals(identifier)
                    || (device.getConfiguration() != null && identifier.equals(device.getConfiguration().getUniqueIdentifier())))) {
                return device;
            }
        }
        return null;
    }

    @Override
    public boolean isComplete() {
        return !devices.isEmpty();
    }

    @Override
    public DomainType getType() {
        return DomainType.COMPOUND_SENSOR;
    }

    @Override
    public boolean isOfType(DomainType type) {
        return super.isOfType(type) || type == DomainType.COMPOUND_DEVICE;
    }
}
