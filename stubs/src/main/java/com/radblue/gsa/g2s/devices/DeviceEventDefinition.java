/*
 * Stand-in for the host simulator's device event definition (com.radblue.*).
 */
package com.radblue.gsa.g2s.devices;

import com.radblue.gsa.g2s.core.enums.DeviceClass;

/**
 * An event a device can raise.
 */
public class DeviceEventDefinition {

    /** No payload. */
    public static final Payload[] PAYLOAD_NONE = new Payload[0];

    /** No meters referenced. */
    public static final String[] METER_REFERENCES_NONE = new String[0];

    private final DeviceClass deviceClass;
    private final String eventCode;

    protected DeviceEventDefinition(final DeviceClass deviceClass, final String eventCode, final Payload[] payloads,
            final String[] meterReferences) {
        this.deviceClass = deviceClass;
        this.eventCode = eventCode;
    }

    public DeviceClass getDeviceClass() {
        return deviceClass;
    }

    public String getEventCode() {
        return eventCode;
    }

    /**
     * A part of an event's payload.
     */
    public static final class Payload {
    }
}
