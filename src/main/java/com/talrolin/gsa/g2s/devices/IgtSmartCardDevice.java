/*
 * Adds a secure transaction module (STM) and six payload-free event definitions to the smart card
 * device. The STM comes from the platform SmartCardServiceApi when that service is available, both
 * in start and while configure walks the XML elements. Otherwise configure builds the STM from the
 * stm element's attributes. On shutdown the STM is handed to the service to save, validate reports
 * when none was set, and dumpDeviceExtensionElements writes it back out as an edm:stm element.
 */
package com.talrolin.gsa.g2s.devices;

import com.talrolin.gsa.g2s.common.smartcard.types.IgtSecureTransactionModule;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtSecureTransactionModuleImpl;
import com.radblue.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.radblue.gsa.common.smartcard.services.SmartCardServiceApi;
import com.radblue.gsa.g2s.commands.ValidateResult;
import com.radblue.gsa.g2s.core.enums.DeviceClass;
import com.radblue.gsa.g2s.core.messages.G2SMessageValidationException;
import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;
import com.radblue.gsa.g2s.core.types.Host;
import com.radblue.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;
import com.radblue.gsa.g2s.devices.AbstractDevice;
import com.radblue.gsa.g2s.devices.DeviceEventDefinition;
import com.radblue.gsa.g2s.devices.SmartCardDevice;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.logger.ModernLogger;
import uber.prime.types.UberStringBuilder;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.UberOptional;
import uber.prime.utils.W3CUtils;

/**
 * Extends the {@link SmartCardDevice} to store additional configuration for the {@link IgtSecureTransactionModule}.
 * <p>
 * This class is also capable of serializing / deserializing the object to / from the operator configuration file.
 * </p>
 */
public class IgtSmartCardDevice extends SmartCardDevice {

    public static final String EVENT_G2S_SCE120 = "G2S_SCE120";
    public static final String EVENT_G2S_SCE121 = "G2S_SCE121";
    public static final String EVENT_G2S_SCE122 = "G2S_SCE122";
    public static final String EVENT_G2S_SCE123 = "G2S_SCE123";
    public static final String EVENT_G2S_SCE124 = "G2S_SCE124";
    public static final String EVENT_G2S_SCE125 = "G2S_SCE125";

    /**
     * Every event uses the SMART_CARD class, no payload and no meter references. Each constructor
     * reaches the DeviceId constructor, which registers these events through addEvents.
     */
    private static final DeviceEventDefinition[] EVENTS = new DeviceEventDefinition[] {
        new IgtSmartCardDeviceEvent(EVENT_G2S_SCE120, DeviceEventDefinition.PAYLOAD_NONE),
        new IgtSmartCardDeviceEvent(EVENT_G2S_SCE121, DeviceEventDefinition.PAYLOAD_NONE),
        new IgtSmartCardDeviceEvent(EVENT_G2S_SCE122, DeviceEventDefinition.PAYLOAD_NONE),
        new IgtSmartCardDeviceEvent(EVENT_G2S_SCE123, DeviceEventDefinition.PAYLOAD_NONE),
        new IgtSmartCardDeviceEvent(EVENT_G2S_SCE124, DeviceEventDefinition.PAYLOAD_NONE),
        new IgtSmartCardDeviceEvent(EVENT_G2S_SCE125, DeviceEventDefinition.PAYLOAD_NONE)
    };

    /**
     * Stays null until start, processSecureTransactionModule or setStm assigns it. It must be
     * non-null before dumpDeviceExtensionElements runs, which dereferences it directly.
     */
    private IgtSecureTransactionModule stm;

    public IgtSmartCardDevice(final G2SSchemaVersion schemaVersion, final ModernLogger logger, final DeviceId deviceId, final Host host) {
        super(schemaVersion, logger, deviceId, host);
        this.addEvents(EVENTS);
    }

    /*
     ******************************************************************************
     * Constructors
     ******************************************************************************
     */
    public IgtSmartCardDevice(final G2SSchemaVersion schemaVersion, final ModernLogger logger, final G2sDeviceDescriptor descriptor, final Host host) {
        // Chaining to the DeviceId constructor first registers the events. The descriptor's
        // remaining settings are copied afterwards.
        this(schemaVersion, logger, descriptor.getDeviceIdentifier().getDeviceId(), host);
        this.copyFromDescriptor(descriptor);
    }

    public IgtSmartCardDevice(final G2SSchemaVersion schemaVersion, final ModernLogger logger, final Host host, final Element root) {
        this(schemaVersion, logger, AbstractDevice.getDeviceId(root), host);
    }

    /*
     ******************************************************************************
     * Public Methods
     ******************************************************************************
     */
    @Override
    public void configure(final Element root, final String egmUrl) throws G2SMessageValidationException {
        // The base class applies the common settings first. Then each element yielded by
        // W3CUtils.toElementIterator(root) with local name stm goes to
        // processSecureTransactionModule, so if several match, the last one decides this.stm.
        super.configure(root, egmUrl);

        for (Element node : W3CUtils.toElementIterator(root)) {
            if (node.getLocalName().equals("stm")) {
                this.processSecureTransactionModule(node);
            }
        }
    }

    public IgtSecureTransactionModule getStm() {
        return this.stm;
    }

    /**
     * Accepts the concrete implementation type, while the field and getter use the interface.
     */
    public void setStm(final IgtSecureTransactionModuleImpl stm) {
        this.stm = stm;
    }

    @Override
    public void shutdown() {
        UberOptional<SmartCardServiceApi> api = PlatformServicesManagerFactoryImpl.getServiceApi( SmartCardServiceApi.class, true);
        // If the service is absent, nothing is saved, but super.shutdown still runs afterwards.
        api.ifPresent(service -> service.saveStm(getSchemaVersion(), this.stm));
        super.shutdown();
    }

    @Override
    public void start() {
        // ~ Get the STM from the platform
        UberOptional<SmartCardServiceApi> api = PlatformServicesManagerFactoryImpl.getServiceApi(SmartCardServiceApi.class, true);
        if (api.isPresent()) {
            // The result is cast to IgtSecureTransactionModule, so the service must return that
            // type. When the service is absent, any STM already set by configure or setStm is
            // kept. The STM is set before super.start so it is in place when the device starts.
            this.stm = (IgtSecureTransactionModule)api.get().getOrCreateStm(this.getSchemaVersion(), this.getEgmId(), this.getDeviceId());
        }

        // ~ Start the device
        super.start();
    }

    public Collection<ValidateResult> validate() {
        // Yields an empty list when an STM is present and exactly one result when it is null; no
        // other checks are made.
        List<ValidateResult> results = CollectionUtil.newArrayList("results");

        if (this.stm == null) {
            results.add(new ValidateResult("Secure Transaction Module was not set in the configuration file."));
        }

        return results;
    }

    /*
     ******************************************************************************
     * Protected Methods
     ******************************************************************************
     */
    protected void dumpDeviceExtensionElements(final UberStringBuilder sb) {
        // Writes one self-closing element. For example, serial number A1 and transaction id 7 give
        // <edm:stm edm:serial-number="A1" edm:transaction-id="7"/>.
        sb.append("<edm:stm edm:serial-number=\"")
                .append(this.stm.getSerialNumber())
                .append("\" edm:transaction-id=\"")
                .append(this.stm.getTransactionId())
                .append("\"/>");
    }

    /*
     ******************************************************************************
     * Private Methods
     ******************************************************************************
     */
    private void processSecureTransactionModule(final Element root) {
        // ~ Get the STM from the platform
        UberOptional<SmartCardServiceApi> api = PlatformServicesManagerFactoryImpl.newInstance().getInstance().getServiceApi(SmartCardServiceApi.class);
        // Unlike start and shutdown, this looks the service up through a new
        // PlatformServicesManagerFactoryImpl instance. When the service is present, the element's
        // attributes are ignored and the platform's module is used instead.
        if (api.isPresent()) {
            this.stm = (IgtSecureTransactionModule)api.get().getOrCreateStm(this.getSchemaVersion(), this.getEgmId(), this.getDeviceId());
        }
        else {
            // ~ fall back to the settings in the configuration element
            String serialNumber = W3CUtils.getAttribute(root, "serial-number");
            // 0 is passed as the fallback value for transaction-id.
            int transactionId = W3CUtils.getAttribute(root, "transaction-id", 0);

            // Combines the element's serial number and transaction id with this device's EGM id
            // and device id.
            this.stm = new IgtSecureTransactionModuleImpl(serialNumber, this.getEgmId(), this.getDeviceId(), transactionId);
        }
    }

    /*
     ******************************************************************************
     * Static Definitions
     ******************************************************************************
     */
    private static class IgtSmartCardDeviceEvent extends DeviceEventDefinition {

        /**
         * Fixes the device class to SMART_CARD and the meter references to none, so only the event
         * code and payloads differ between events.
         */
        IgtSmartCardDeviceEvent(final String eventCode, final Payload[] ownerPayloads) {
            super(DeviceClass.SMART_CARD, eventCode, ownerPayloads, DeviceEventDefinition.METER_REFERENCES_NONE);
        }
    }
}
