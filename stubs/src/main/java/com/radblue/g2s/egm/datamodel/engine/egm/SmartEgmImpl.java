/*
 * Stand-in for the host simulator's smart EGM (com.radblue.*): builds its parts from the classes its
 * config names, through their marked constructors, and starts and stops its devices.
 */
package com.radblue.g2s.egm.datamodel.engine.egm;

import com.radblue.gsa.g2s.commands.G2sDeviceStatusFactory;
import com.radblue.gsa.g2s.commands.G2sLogEntryFactory;
import com.radblue.gsa.g2s.commands.ValidateResult;
import com.radblue.gsa.g2s.common.gui.modelviewer.ModelRepository;
import com.radblue.gsa.g2s.core.messages.G2SMessageValidationException;
import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.EgmId;
import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;
import com.radblue.gsa.g2s.core.types.Host;
import com.radblue.gsa.g2s.datamodel.CoreEgm;
import com.radblue.gsa.g2s.datamodel.LogManager;
import com.radblue.gsa.g2s.datamodel.SmartEGMModelMonitorImpl;
import com.radblue.gsa.g2s.datamodel.SmartEgmConfig;
import com.radblue.gsa.g2s.devices.AbstractDevice;
import com.radblue.gsa.g2s.devices.G2sDeviceFactoryImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.logger.LoggerFacade;
import uber.prime.logger.ModernLogger;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.FileUtil;

/**
 * An EGM built from its config.
 */
public class SmartEgmImpl implements CoreEgm, EventProcessorSource, SmartEgmCommandHandlerSource {

    private final SmartEgmConfig config;
    private final G2SSchemaVersion schemaVersion;
    private final EventProcessorFast eventProcessor;
    private final LogManager logManager;
    private final MasterCommandHandler commandHandler;
    private final G2sDeviceFactoryImpl deviceFactory;
    private final G2sDeviceStatusFactory deviceStatusFactory;
    private final G2sLogEntryFactory logEntryFactory;
    private final SmartEGMModelMonitorImpl modelMonitor;
    private final Host host;
    private final List<AbstractDevice> devices = new ArrayList<>();

    /**
     * Loads the schema loader the config names, then creates each configured part and the devices.
     */
    protected SmartEgmImpl(final SmartEgmConfig config) {
        this.config = config;
        // Class.forName in getPluginClass initialises the loader, which registers its schema versions.
        config.getPluginClass("schemaLoader", Object.class);
        final ModernLogger logger = LoggerFacade.getInstanceByClassName(getClass());
        schemaVersion = G2SSchemaVersion.getInstance(config.getSchemaVersion());
        host = new Host(config.getHostId(), config.getEgmId());
        eventProcessor = ClassUtil.newInstance(config.getPluginClass("eventProcessor", EventProcessorFast.class), this);
        logManager = ClassUtil.newInstance(config.getPluginClass("logManager", LogManager.class), config.getEgmId());
        commandHandler = ClassUtil.newInstance(config.getPluginClass("commandHandler", MasterCommandHandler.class), this, config);
        deviceFactory = ClassUtil.newInstance(config.getPluginClass("deviceFactory", G2sDeviceFactoryImpl.class), schemaVersion,
                config.getEgmUrl(), logger);
        deviceStatusFactory = ClassUtil.newInstance(config.getPluginClass("deviceStatusFactory", G2sDeviceStatusFactory.class));
        logEntryFactory = ClassUtil.newInstance(config.getPluginClass("logEntryFactory", G2sLogEntryFactory.class), schemaVersion);
        modelMonitor = ClassUtil.newInstance(config.getPluginClass("modelMonitor", SmartEGMModelMonitorImpl.class), this,
                new ModelRepository());
        try {
            devices.addAll(deviceFactory.createDevices(host, config.getDeviceElements()));
        } catch (final G2SMessageValidationException e) {
            throw new UberRuntimeException("Invalid device configuration.", e);
        }
    }

    /**
     * Creates the EGM through the class its config names for the role "smartEgm".
     */
    public static SmartEgmImpl newInstance(final SmartEgmConfig config) {
        return ClassUtil.newInstance(config.getPluginClass("smartEgm", SmartEgmImpl.class), config);
    }

    public void start() {
        for (final AbstractDevice device : devices) {
            device.start();
        }
    }

    public void shutdown() {
        for (final AbstractDevice device : devices) {
            device.shutdown();
        }
    }

    /**
     * @return the problems every device finds in its configuration
     */
    public Collection<ValidateResult> validate() {
        final List<ValidateResult> results = new ArrayList<>();
        for (final AbstractDevice device : devices) {
            results.addAll(device.validate());
        }
        return results;
    }

    public void saveConfig(final File file) throws FileUtil.FileUtilException {
        config.save(file, devices);
    }

    public AbstractDevice getDevice(final DeviceId deviceId) {
        for (final AbstractDevice device : devices) {
            if (device.getDeviceId().equals(deviceId)) {
                return device;
            }
        }
        return null;
    }

    @Override
    public Collection<AbstractDevice> getDevices() {
        return devices;
    }

    @Override
    public EgmId getEgmId() {
        return config.getEgmId();
    }

    @Override
    public G2SSchemaVersion getSchemaVersion() {
        return schemaVersion;
    }

    public Host getHost() {
        return host;
    }

    public EventProcessorFast getEventProcessor() {
        return eventProcessor;
    }

    public LogManager getLogManager() {
        return logManager;
    }

    public MasterCommandHandler getCommandHandler() {
        return commandHandler;
    }

    public G2sDeviceFactoryImpl getDeviceFactory() {
        return deviceFactory;
    }

    public G2sDeviceStatusFactory getDeviceStatusFactory() {
        return deviceStatusFactory;
    }

    public G2sLogEntryFactory getLogEntryFactory() {
        return logEntryFactory;
    }

    public SmartEGMModelMonitorImpl getModelMonitor() {
        return modelMonitor;
    }
}
