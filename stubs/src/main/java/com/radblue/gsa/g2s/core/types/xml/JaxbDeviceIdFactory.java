/*
 * Stand-in for the host simulator's attribute factory for DeviceId (com.radblue.*).
 */
package com.radblue.gsa.g2s.core.types.xml;

import com.radblue.gsa.g2s.core.types.DeviceId;

import uber.prime.utils.jaxb.JaxbAttributeFactory;

/**
 * Turns attribute text into a {@link DeviceId}.
 */
public final class JaxbDeviceIdFactory implements JaxbAttributeFactory {

    @Override
    public Object newInstance(final String text) {
        return DeviceId.getInstance(Long.parseLong(text.trim()));
    }
}
