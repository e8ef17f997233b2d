/*
 * Stand-in for the host simulator's device descriptor binding (com.radblue.*).
 */
package com.radblue.gsa.g2s.datamodel.bindings;

import com.radblue.gsa.g2s.core.enums.DeviceClass;
import com.radblue.gsa.g2s.core.types.DeviceId;

/**
 * Describes a device to create: its class, identifier and enabled state.
 */
public final class G2sDeviceDescriptor {

    private final DeviceClass deviceClass;
    private final DeviceIdentifier deviceIdentifier;
    private final boolean enabled;

    public G2sDeviceDescriptor(final DeviceClass deviceClass, final DeviceId deviceId, final boolean enabled) {
        this.deviceClass = deviceClass;
        this.deviceIdentifier = new DeviceIdentifier(deviceId);
        this.enabled = enabled;
    }

    public DeviceClass getDeviceClass() {
        return deviceClass;
    }

    public DeviceIdentifier getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The identifier part of a descriptor.
     */
    public static final class DeviceIdentifier {

        private final DeviceId deviceId;

        DeviceIdentifier(final DeviceId deviceId) {
            this.deviceId = deviceId;
        }

        public DeviceId getDeviceId() {
            return deviceId;
        }
    }
}
