/*
 * Stand-in for the host simulator's smart card device (com.radblue.*).
 */
package com.radblue.gsa.g2s.devices;

import com.radblue.gsa.g2s.core.enums.DeviceClass;
import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;
import com.radblue.gsa.g2s.core.types.Host;

import uber.prime.logger.ModernLogger;

/**
 * A smart card reader device; its config element is "smartCard".
 */
public class SmartCardDevice extends AbstractDevice {

    public SmartCardDevice(final G2SSchemaVersion schemaVersion, final ModernLogger logger, final DeviceId deviceId, final Host host) {
        super(DeviceClass.SMART_CARD, schemaVersion, logger, deviceId, host);
    }

    @Override
    protected String getElementName() {
        return "smartCard";
    }
}
