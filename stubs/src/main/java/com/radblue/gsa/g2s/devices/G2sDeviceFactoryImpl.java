/*
 * Stand-in for the host simulator's device factory (com.radblue.*): hands each device element or
 * descriptor to the vendor's factory method.
 */
package com.radblue.gsa.g2s.devices;

import com.radblue.gsa.g2s.core.enums.DeviceClass;
import com.radblue.gsa.g2s.core.messages.G2SMessageValidationException;
import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;
import com.radblue.gsa.g2s.core.types.Host;
import com.radblue.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.logger.ModernLogger;

/**
 * Creates an EGM's devices.
 */
public abstract class G2sDeviceFactoryImpl {

    private final G2SSchemaVersion schemaVersion;
    private final String egmUrl;
    private final ModernLogger logger;

    protected G2sDeviceFactoryImpl(final G2SSchemaVersion schemaVersion, final String egmUrl, final ModernLogger logger) {
        this.schemaVersion = schemaVersion;
        this.egmUrl = egmUrl;
        this.logger = logger;
    }

    public G2SSchemaVersion getSchemaVersion() {
        return schemaVersion;
    }

    public String getEgmUrl() {
        return egmUrl;
    }

    public ModernLogger getLogger() {
        return logger;
    }

    /**
     * @param elements the device elements of an EGM config; only smartCard elements are known here
     */
    public List<AbstractDevice> createDevices(final Host host, final Iterable<Element> elements) throws G2SMessageValidationException {
        final List<AbstractDevice> devices = new ArrayList<>();
        for (final Element element : elements) {
            if (!"smartCard".equals(element.getLocalName())) {
                throw new G2SMessageValidationException("Unknown device element: " + element.getLocalName());
            }
            devices.add(processSmartCardDevice(host, element));
        }
        return devices;
    }

    public AbstractDevice createDevice(final Host host, final G2sDeviceDescriptor descriptor) throws G2SMessageValidationException {
        if (descriptor.getDeviceClass() != DeviceClass.SMART_CARD) {
            throw new G2SMessageValidationException("Unknown device class: " + descriptor.getDeviceClass());
        }
        return createSmartCardDevice(host, descriptor);
    }

    protected abstract AbstractDevice createSmartCardDevice(Host host, G2sDeviceDescriptor descriptor);

    protected abstract AbstractDevice processSmartCardDevice(Host host, Element root) throws G2SMessageValidationException;
}
