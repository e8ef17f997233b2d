/*
 * Builds an EGM with SmartEgmImpl.newInstance from a copy of example/egm-config.xml whose schema
 * version and devices section are replaced per test. The tests check which plug-in classes the
 * host picks, how an IgtSmartCardDevice is made from the config or from a descriptor, and how its
 * STM comes from the config, the registered smart card service or Derby. Some tests register the
 * service; every test ends by unregistering it. The Derby test sets a system property and resets
 * the database processor around its run, and clears both in a finally block.
 */
package com.talrolin.gsa.g2s.devices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.radblue.common.derby.DerbyNetworkServer;
import com.radblue.g2s.egm.datamodel.engine.egm.SmartEgmImpl;
import com.radblue.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.radblue.gsa.common.smartcard.services.SmartCardServiceApi;
import com.radblue.gsa.common.smartcard.services.SmartCardServiceImpl;
import com.radblue.gsa.g2s.commands.ValidateResult;
import com.radblue.gsa.g2s.core.enums.DeviceClass;
import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.EgmId;
import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;
import com.radblue.gsa.g2s.datamodel.SmartEgmConfig;
import com.radblue.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;
import com.radblue.gsa.g2s.devices.AbstractDevice;
import com.radblue.gsa.g2s.devices.DeviceEventDefinition;
import com.talrolin.gsa.g2s.commands.G2sDeviceStatusFactory;
import com.talrolin.gsa.g2s.commands.G2sLogEntryFactory;
import com.talrolin.gsa.g2s.common.smartcard.services.strategies.IgtSmartCardDatabaseStrategy;
import com.talrolin.gsa.g2s.common.smartcard.services.strategies.derby.IgtDerbyDatabaseProcessor;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtSecureTransactionModule;
import com.talrolin.gsa.g2s.core.types.SchemaLoader;
import com.talrolin.gsa.g2s.egm.datamodel.engine.egm.EventProcessorFast;
import com.talrolin.gsa.g2s.egm.datamodel.engine.egm.LogManager;
import com.talrolin.gsa.g2s.egm.datamodel.engine.egm.MasterCommandHandler;
import com.talrolin.gsa.g2s.egm.datamodel.engine.egm.SmartEGMModelMonitor;
import com.talrolin.gsa.g2s.egm.datamodel.engine.egm.handlers.smartcard.IgtSmartCardCommandHandler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uber.core.junit.extension.UnitTest;

/**
 * The host builds the EGM from a config file, and the plug-in's device from it.
 */
class IgtSmartCardDeviceTest implements UnitTest {

    /**
     * The EGM id the example config gives; devices and STMs built from it carry this id.
     */
    private static final EgmId EGM = EgmId.getInstance("EGM_0001");

    @TempDir
    Path dir;

    @AfterEach
    void unregisterService() {
        PlatformServicesManagerFactoryImpl.newInstance().unregister(SmartCardServiceApi.class);
    }

    private SmartEgmImpl egm(final String schema, final String device) throws Exception {
        // Relative path, so tests run from the project root.
        final String plugins = Files.readString(Path.of("example/egm-config.xml"));
        // Every "2.1.0-igt" in the config becomes the requested version. The (?s) flag lets the
        // greedy pattern span lines from the first devices tag to the last, so the whole section
        // becomes the given device XML; an empty string leaves no devices.
        final String config = plugins.replace("2.1.0-igt", schema)
                .replaceAll("(?s)<edm:devices>.*</edm:devices>", "<edm:devices>" + device + "</edm:devices>");
        // Each call overwrites egm.xml in the temp directory before loading it.
        return SmartEgmImpl.newInstance(SmartEgmConfig.load(Files.writeString(dir.resolve("egm.xml"), config).toFile()));
    }

    private SmartCardServiceApi registerService() {
        // Uses the XML strategy with its stores in the temp directory, so no registered data
        // outlives the test.
        final SmartCardServiceApi service = new SmartCardServiceImpl(
                new IgtSmartCardDatabaseStrategy(dir.resolve("cards.xml").toString(), dir.resolve("stms.xml").toString()));
        PlatformServicesManagerFactoryImpl.newInstance().register(SmartCardServiceApi.class, service);
        return service;
    }

    private static IgtSmartCardDevice onlyDevice(final SmartEgmImpl egm) {
        assertEquals(1, egm.getDevices().size());
        // Fails unless the only device is an IgtSmartCardDevice, and returns it with that type.
        return assertInstanceOf(IgtSmartCardDevice.class, egm.getDevices().iterator().next());
    }

    @Test
    void egmIsBuiltFromThePluginClassesAndTheIgtSchema() throws Exception {
        final SmartEgmImpl egm = egm("3.0.0-igt", "");

        // The host's newInstance returns the plug-in class with the same simple name, hence the
        // qualified name.
        assertInstanceOf(com.talrolin.gsa.g2s.egm.datamodel.engine.egm.SmartEgmImpl.class, egm);
        assertInstanceOf(EventProcessorFast.class, egm.getEventProcessor());
        assertInstanceOf(LogManager.class, egm.getLogManager());
        assertInstanceOf(MasterCommandHandler.class, egm.getCommandHandler());
        assertInstanceOf(IgtSmartCardCommandHandler.class, egm.getCommandHandler().getSmartCardCommandHandler());
        assertInstanceOf(SmartEGMModelMonitor.class, egm.getModelMonitor());
        assertSame(egm, egm.getModelMonitor().getEgm());
        assertInstanceOf(G2sDeviceFactoryImpl.class, egm.getDeviceFactory());
        assertInstanceOf(G2sDeviceStatusFactory.class, egm.getDeviceStatusFactory());
        assertInstanceOf(G2sLogEntryFactory.class, egm.getLogEntryFactory());

        // The config asks for "3.0.0-igt", yet the version reports "3.1.0-igt" and is the same
        // instance as "2.1.0-igt" and the SchemaLoader lookup. The IGT versions resolve to one
        // shared instance.
        final G2SSchemaVersion schema = egm.getSchemaVersion();
        assertEquals("3.1.0-igt", schema.getSchemaVersionAsString());
        assertTrue(schema.isVendor("IGT"));
        assertSame(schema, G2SSchemaVersion.getInstance("2.1.0-igt"));
        assertSame(schema, G2SSchemaVersion.getInstance(SchemaLoader.class));
    }

    @Test
    void deviceFromTheConfigIsSavedAndReadBack() throws Exception {
        // With no service registered, the STM's serial and transaction id come straight from the
        // config.
        final SmartEgmImpl egm = egm("2.1.0-igt", "<edm:smartCard edm:device-id=\"2\">"
                + "<edm:stm edm:serial-number=\"1000000000000007\" edm:transaction-id=\"12\"/></edm:smartCard>");
        final IgtSmartCardDevice device = onlyDevice(egm);

        assertEquals(DeviceId.getInstance(2), device.getDeviceId());
        assertEquals(EGM, device.getEgmId());
        final List<String> codes = new ArrayList<>();
        // Every event belongs to the smart-card class; the codes are collected in order.
        for (final DeviceEventDefinition event : device.getEvents()) {
            assertEquals(DeviceClass.SMART_CARD, event.getDeviceClass());
            codes.add(event.getEventCode());
        }
        assertEquals(List.of("G2S_SCE120", "G2S_SCE121", "G2S_SCE122", "G2S_SCE123", "G2S_SCE124", "G2S_SCE125"), codes);
        assertEquals("1000000000000007", device.getStm().getSerialNumber());
        assertEquals(12L, device.getStm().getTransactionId());
        // The STM takes its EGM id from the EGM, since the config element gives none.
        assertEquals(EGM, device.getStm().getEgmId());
        // With an STM set, validate returns no results.
        assertTrue(device.validate().isEmpty());

        final File saved = dir.resolve("saved.xml").toFile();
        // Writing the config and building a new EGM from it must give the same device id and STM
        // fields.
        egm.saveConfig(saved);
        final IgtSmartCardDevice back = onlyDevice(SmartEgmImpl.newInstance(SmartEgmConfig.load(saved)));
        assertEquals(DeviceId.getInstance(2), back.getDeviceId());
        assertEquals("1000000000000007", back.getStm().getSerialNumber());
        assertEquals(12L, back.getStm().getTransactionId());
    }

    @Test
    void configureTakesTheServiceStmAndValidateNamesAMissingOne() throws Exception {
        // No stm element and no service: the device has no STM, and validate returns exactly this
        // one message.
        final SmartEgmImpl missing = egm("3.1.0-igt", "<edm:smartCard edm:device-id=\"1\"/>");
        final Collection<ValidateResult> results = missing.validate();
        assertNull(onlyDevice(missing).getStm());
        assertEquals(1, results.size());
        assertEquals("Secure Transaction Module was not set in the configuration file.", results.iterator().next().getMessage());

        // After registering, the device ignores the config's serial and holds the very object the
        // service gives for this EGM and device 1.
        final SmartCardServiceApi service = registerService();
        final IgtSmartCardDevice device = onlyDevice(egm("3.1.0-igt", "<edm:smartCard edm:device-id=\"1\">"
                + "<edm:stm edm:serial-number=\"1000000000000007\"/></edm:smartCard>"));
        assertSame(service.getOrCreateStm(G2SSchemaVersion.getInstance(SchemaLoader.class), EGM, DeviceId.FIRST), device.getStm());
    }

    @Test
    void deviceFromADescriptor() throws Exception {
        final SmartEgmImpl egm = egm("3.1.0-igt", "");

        // A descriptor for device 3; the device takes its id from it and its EGM id from the host.
        final AbstractDevice device = egm.getDeviceFactory().createDevice(egm.getHost(),
                new G2sDeviceDescriptor(DeviceClass.SMART_CARD, DeviceId.getInstance(3), false));

        final IgtSmartCardDevice igt = assertInstanceOf(IgtSmartCardDevice.class, device);
        assertEquals(DeviceId.getInstance(3), igt.getDeviceId());
        assertEquals(EGM, igt.getEgmId());
        // Devices made this way start disabled and carry the same six events.
        assertFalse(igt.isEnabled());
        assertEquals(6, igt.getEvents().size());
    }

    /**
     * Over Derby, where only saveStm writes a module's transaction id.
     */
    @Test
    void startTakesTheServiceStmAndShutdownSavesIt() throws Exception {
        // No stm element, so the STM can only come from the service when the EGM starts.
        final SmartEgmImpl egm = egm("3.1.0-igt", "<edm:smartCard edm:device-id=\"1\"/>");
        final IgtSmartCardDevice device = onlyDevice(egm);
        final G2SSchemaVersion schema = egm.getSchemaVersion();
        // Points Derby at the temp directory. It is set before the strategy is built and cleared
        // in finally, so other tests see no leftover folder.
        System.setProperty(DerbyNetworkServer.FOLDER_PROPERTY, dir.resolve("derby").toString());
        try {
            // Reset runs before the first strategy and again before the read-back, so the final
            // read goes through a new processor instead of state held in memory.
            IgtDerbyDatabaseProcessor.reset();
            final SmartCardServiceApi service = new SmartCardServiceImpl(new IgtSmartCardDatabaseStrategy());
            PlatformServicesManagerFactoryImpl.newInstance().register(SmartCardServiceApi.class, service);

            // Starting binds the device to the service's module for this EGM and device 1.
            egm.start();
            final IgtSecureTransactionModule stm = device.getStm();
            assertSame(service.getOrCreateStm(schema, EGM, DeviceId.FIRST), stm);
            // One increment; reading back 1 shows that the value was written at shutdown.
            stm.incrementAndGetTransactionId();
            // The EGM is shut down before the service, so the module is saved while the service is
            // still open.
            egm.shutdown();
            service.shutdown();
            IgtDerbyDatabaseProcessor.reset();

            // A new strategy reads the module straight from Derby, bypassing the service.
            final IgtSecureTransactionModule back =
                    (IgtSecureTransactionModule) new IgtSmartCardDatabaseStrategy().getOrCreateStm(EGM, DeviceId.FIRST);
            assertEquals(stm.getSerialNumber(), back.getSerialNumber());
            assertEquals(1L, back.getTransactionId());
        } finally {
            // Runs even when an assertion fails, so the database closes and the processor and
            // folder property do not reach later tests.
            IgtDerbyDatabaseProcessor.getInstance().shutdown();
            IgtDerbyDatabaseProcessor.reset();
            System.clearProperty(DerbyNetworkServer.FOLDER_PROPERTY);
        }
    }
}
