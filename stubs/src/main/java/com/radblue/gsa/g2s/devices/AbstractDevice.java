/*
 * Stand-in for the host simulator's device base (com.radblue.*): identity, enabled flag, events,
 * configuration, start and shutdown, and the config element it writes.
 */
package com.radblue.gsa.g2s.devices;

import com.radblue.gsa.g2s.commands.ValidateResult;
import com.radblue.gsa.g2s.core.enums.DeviceClass;
import com.radblue.gsa.g2s.core.messages.G2SMessageValidationException;
import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.EgmId;
import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;
import com.radblue.gsa.g2s.core.types.Host;
import com.radblue.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.logger.ModernLogger;
import uber.prime.types.UberStringBuilder;
import uber.prime.utils.W3CUtils;

/**
 * A G2S device of an EGM.
 */
public abstract class AbstractDevice {

    private final DeviceClass deviceClass;
    private final G2SSchemaVersion schemaVersion;
    private final ModernLogger logger;
    private final DeviceId deviceId;
    private final Host host;
    private final List<DeviceEventDefinition> events = new ArrayList<>();
    private volatile boolean enabled = true;
    private volatile boolean started;

    protected AbstractDevice(final DeviceClass deviceClass, final G2SSchemaVersion schemaVersion, final ModernLogger logger,
            final DeviceId deviceId, final Host host) {
        this.deviceClass = deviceClass;
        this.schemaVersion = schemaVersion;
        this.logger = logger;
        this.deviceId = deviceId;
        this.host = host;
    }

    /**
     * @return the device-id attribute of a device's config element, or the first device
     */
    public static DeviceId getDeviceId(final Element root) {
        return DeviceId.getInstance(W3CUtils.getAttribute(root, "device-id", DeviceId.FIRST.getValue()));
    }

    /**
     * Reads the settings of the device's config element.
     */
    public void configure(final Element root, final String egmUrl) throws G2SMessageValidationException {
        enabled = W3CUtils.getAttribute(root, "enabled", true);
    }

    public void copyFromDescriptor(final G2sDeviceDescriptor descriptor) {
        enabled = descriptor.isEnabled();
    }

    protected void addEvents(final DeviceEventDefinition[] definitions) {
        events.addAll(Arrays.asList(definitions));
    }

    public List<DeviceEventDefinition> getEvents() {
        return Collections.unmodifiableList(events);
    }

    /**
     * @return the problems of the device's configuration; empty when it is valid
     */
    public Collection<ValidateResult> validate() {
        return Collections.emptyList();
    }

    public void start() {
        started = true;
    }

    public void shutdown() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public DeviceClass getDeviceClass() {
        return deviceClass;
    }

    public G2SSchemaVersion getSchemaVersion() {
        return schemaVersion;
    }

    public ModernLogger getLogger() {
        return logger;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    public EgmId getEgmId() {
        return host.getEgmId();
    }

    /**
     * @return the local name of the device's config element
     */
    protected abstract String getElementName();

    /**
     * Writes the device's config element, prefixed "edm".
     */
    public void dumpConfig(final UberStringBuilder sb) {
        sb.printf("<edm:%s edm:device-id=\"%s\" edm:enabled=\"%s\">", getElementName(), deviceId, enabled);
        dumpDeviceExtensionElements(sb);
        sb.printf("</edm:%s>", getElementName());
    }

    /**
     * Writes the device's own child elements; none by default.
     */
    protected void dumpDeviceExtensionElements(final UberStringBuilder sb) {
        // no extension elements
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "( egmId=" + getEgmId() + ", deviceId=" + deviceId + ", enabled=" + enabled + " )";
    }
}
