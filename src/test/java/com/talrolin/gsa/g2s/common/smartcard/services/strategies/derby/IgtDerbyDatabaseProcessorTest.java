/*
 * Tests Derby-backed storage, with a per-test folder. Before each test the Derby folder property
 * is pointed at that folder, the database instance is reset, and a service is built over the
 * no-argument strategy. Tests write through the service and then reopen it: the service is shut
 * down, the instance reset and a new service built, so reads must come from Derby. Helpers insert
 * a card with a device and its STM, and run transfers that always pass transaction id 1.
 */
package com.talrolin.gsa.g2s.common.smartcard.services.strategies.derby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.radblue.common.derby.DerbyNetworkServer;
import com.radblue.gsa.common.smartcard.services.SmartCardServiceApi;
import com.radblue.gsa.common.smartcard.services.SmartCardServiceImpl;
import com.radblue.gsa.common.smartcard.types.ScLogEntry;
import com.radblue.gsa.common.smartcard.types.ScSmartCard;
import com.radblue.gsa.g2s.core.enums.ScDirection;
import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.EgmId;
import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;
import com.radblue.gsa.g2s.core.types.G2sAmount;
import com.radblue.gsa.g2s.core.types.Host;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapLogEntry;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapTransactionType;
import com.talrolin.gsa.g2s.common.smartcard.services.strategies.IgtSmartCardDatabaseStrategy;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtScSmartCard;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtScSmartCardImpl;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtSecureTransactionModule;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtSecureTransactionModuleImpl;
import com.talrolin.gsa.g2s.core.types.SchemaLoader;
import com.talrolin.gsa.g2s.devices.IgtSmartCardDevice;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uber.core.junit.extension.UnitTest;
import uber.prime.logger.LoggerFacade;

/**
 * Smart card, STM and log records in an embedded Derby database, each test in its own folder.
 */
class IgtDerbyDatabaseProcessorTest implements UnitTest {

    private static final EgmId EGM = EgmId.getInstance("EGM_0001");

    @TempDir
    Path dir;

    private final G2SSchemaVersion schema = G2SSchemaVersion.getInstance(SchemaLoader.class);
    /**
     * Replaced by reopen, so tests must read it again after each reopen.
     */
    private SmartCardServiceApi service;

    /**
     * The folder property is set before the reset and before the strategy is built, so the
     * database opens in this test's folder.
     */
    @BeforeEach
    void open() {
        System.setProperty(DerbyNetworkServer.FOLDER_PROPERTY, dir.resolve("db").toString());
        // Reset before the service is built, so it does not reuse a database opened for an earlier
        // test's folder.
        IgtDerbyDatabaseProcessor.reset();
        service = new SmartCardServiceImpl(new IgtSmartCardDatabaseStrategy());
    }

    /**
     * Undoes open in reverse order: the service is shut down first, then the instance is reset and
     * the property cleared.
     */
    @AfterEach
    void close() {
        service.shutdown();
        IgtDerbyDatabaseProcessor.reset();
        System.clearProperty(DerbyNetworkServer.FOLDER_PROPERTY);
    }

    /**
     * The same steps as close followed by open, but the folder is kept, so the data survives the
     * reopen.
     */
    private void reopen() {
        service.shutdown();
        IgtDerbyDatabaseProcessor.reset();
        service = new SmartCardServiceImpl(new IgtSmartCardDatabaseStrategy());
    }

    /**
     * Gets or creates both the card and the device's STM, attaches the STM to a new device and
     * runs the insertion checks, which leaves the card ready to transfer.
     */
    private IgtScSmartCard insert(final String idNumber, final DeviceId deviceId) {
        final IgtScSmartCard card = (IgtScSmartCard) service.getOrCreateSmartCardByIdNumber(schema, idNumber);
        final IgtSmartCardDevice device =
                new IgtSmartCardDevice(schema, LoggerFacade.getInstanceByClassName(getClass()), deviceId, new Host(1, EGM));
        device.setStm((IgtSecureTransactionModuleImpl) service.getOrCreateStm(schema, EGM, deviceId));
        card.postCardInsertionChecks(device);
        return card;
    }

    /**
     * Every call passes transaction id 1 and puts the amount only in the first value; log numbers
     * still go 1 and then 2, so they are not taken from this id.
     */
    private ScSmartCard.ScTransferResult transfer(final ScSmartCard card, final ScDirection direction, final long millicents) {
        return service.transfer(schema, card, 1L, "EGM_0001", direction, G2sAmount.getInstance(millicents, 0L, 0L));
    }

    /**
     * Sorting makes the check independent of the order in which the log comes back.
     */
    private static List<Long> numbers(final ScSmartCard card) {
        final List<Long> numbers = new ArrayList<>();
        for (final ScLogEntry entry : card.getLog(0L)) {
            numbers.add(entry.getNumber());
        }
        numbers.sort(null);
        return numbers;
    }

    @Test
    void cardsStmsAndLogEntriesReadBackAfterAReopen() {
        final IgtScSmartCard card = insert("1001", DeviceId.FIRST);
        // Only the first value changes with a transfer: 500000/1000/0 minus 200000 becomes
        // 300000/1000/0.
        service.setVariable(schema, card, "balanceAmt", "500000/1000/0");
        transfer(card, ScDirection.TO_EGM, 200000L);
        service.setVariable(schema, card, "maxBalanceExceeded", "true");
        final IgtSecureTransactionModule stm = (IgtSecureTransactionModule) service.getOrCreateStm(schema, EGM, DeviceId.FIRST);
        service.saveStm(schema, stm);

        reopen();

        final List<ScSmartCard> cards = new ArrayList<>(service.getSmartCards(schema));
        assertEquals(1, cards.size());
        final IgtScSmartCard back = (IgtScSmartCard) cards.get(0);
        assertEquals(card.getSerialNumber(), back.getSerialNumber());
        assertEquals("1001", back.getIdNumber());
        assertEquals("300000/1000/0", back.getBalanceAmt().toString());
        assertTrue(back.isMaxBalanceExceeded());
        assertTrue(back.getCashlessEnabled());
        assertTrue(back.getPinRequired());
        assertEquals(1L, back.getTransactionId());
        assertEquals(1L, back.getWriteCount());
        final IgtScapLogEntry entry = (IgtScapLogEntry) back.getLogEntry(1L);
        assertEquals(IgtScapTransactionType.SMARTCARD_TRANSACTION_DEBIT_FINAL, entry.getTransactionType());
        assertEquals(ScDirection.TO_EGM, entry.getDirection());
        assertEquals(ScLogEntry.Exception.NONE, entry.getException());
        assertEquals("200000/0/0", entry.getTransAmt().toString());
        assertEquals(500000L, entry.getPriorBalance().getValue());
        assertEquals(stm.getSerialNumber(), entry.getStmSerialNumber());
        assertEquals(1L, entry.getStmTransactionId());
        // The reloaded entry keeps its number, and its timestamp to the millisecond.
        assertEquals(card.getLogEntry(1L).getNumber(), entry.getNumber());
        assertEquals(((IgtScapLogEntry) card.getLogEntry(1L)).getTransactionDateTime().getTimeInMillis(),
                entry.getTransactionDateTime().getTimeInMillis());
        final IgtSecureTransactionModule stmBack = (IgtSecureTransactionModule) service.getOrCreateStm(schema, EGM, DeviceId.FIRST);
        assertEquals(stm.getSerialNumber(), stmBack.getSerialNumber());
        assertEquals(1L, stmBack.getTransactionId());

        // Inserted again to set up a device after the reopen; the transfer from the EGM then adds
        // entry 2 after the entry read back from Derby.
        insert("1001", DeviceId.FIRST);
        transfer(back, ScDirection.FROM_EGM, 100000L);
        assertEquals(List.of(1L, 2L), numbers(back));
    }

    @Test
    void storedCardIsUpdatedWithItsLogAndDeletedByIdNumber() {
        final IgtScSmartCard card = insert("1001", DeviceId.FIRST);
        service.setVariable(schema, card, "balanceAmt", "500000/0/0");
        transfer(card, ScDirection.TO_EGM, 100000L);
        transfer(card, ScDirection.TO_EGM, 100000L);
        service.getOrCreateSmartCardByIdNumber(schema, "1002");
        reopen();

        // A new card object whose id number is already stored gives back the stored card: its
        // serial rather than OTHER, and its log of two entries.
        final ScSmartCard stored = service.createOrUpdateSmartCard(schema, new IgtScSmartCardImpl(schema, "OTHER", "1001"));
        assertEquals(card.getSerialNumber(), stored.getSerialNumber());
        assertEquals(List.of(1L, 2L), numbers(stored));
        service.setVariable(schema, stored, "cardBlocked", "true");
        service.createOrUpdateSmartCard(schema, stored);
        // Deletes by id number directly on the database, not through the service.
        IgtDerbyDatabaseProcessor.getInstance().deleteSmartCard("1002");
        reopen();

        final List<ScSmartCard> cards = new ArrayList<>(service.getSmartCards(schema));
        assertEquals(1, cards.size());
        assertTrue(cards.get(0).getCardBlocked());
        assertEquals(List.of(1L, 2L), numbers(cards.get(0)));
        // Lookups of a deleted id, or of an id never stored, return null.
        assertNull(IgtDerbyDatabaseProcessor.getInstance().getSmartCard("1002"));
        assertNull(IgtDerbyDatabaseProcessor.getInstance().getIgtSmartCard("NOT_STORED"));
    }

    @Test
    void stmIsFoundByEgmAndDevice() {
        // STMs are keyed by EGM id and device id together, so the same EGM with device 2, and
        // another EGM with device 1, make three separate records.
        final IgtSecureTransactionModule first = (IgtSecureTransactionModule) service.getOrCreateStm(schema, EGM, DeviceId.FIRST);
        final IgtSecureTransactionModule second =
                (IgtSecureTransactionModule) service.getOrCreateStm(schema, EGM, DeviceId.getInstance(2));
        service.getOrCreateStm(schema, EgmId.getInstance("EGM_0002"), DeviceId.FIRST);
        reopen();

        final IgtDerbyDatabaseProcessor database = IgtDerbyDatabaseProcessor.getInstance();
        assertEquals(3, database.getStms().size());
        assertEquals(first, database.getStm(EGM, DeviceId.FIRST));
        assertEquals(second, database.getStm(EGM, DeviceId.getInstance(2)));
        // A device that has no STM yields null rather than another device's STM.
        assertNull(database.getStm(EGM, DeviceId.getInstance(3)));
        database.deleteStm(second);
        assertNull(database.getStm(EGM, DeviceId.getInstance(2)));
        assertFalse(database.getStms().contains(second));
    }

    /**
     * The folder property first points below a plain file, where no directory can be created, so
     * the database cannot open on the first call.
     */
    @Test
    void databaseThatOpensOnlyOnALaterCallIsInitialisedThen() throws Exception {
        service.shutdown();
        IgtDerbyDatabaseProcessor.reset();
        System.setProperty(DerbyNetworkServer.FOLDER_PROPERTY, Files.createFile(dir.resolve("file")).resolve("db").toString());
        final IgtDerbyDatabaseProcessor database = IgtDerbyDatabaseProcessor.getInstance();
        // A database that could not open returns an empty STM list rather than throwing.
        assertTrue(database.getStms().isEmpty());

        System.setProperty(DerbyNetworkServer.FOLDER_PROPERTY, dir.resolve("db").toString());
        // Only the property changes and the same instance is used, so the database opens and is
        // set up on this write.
        database.addStm(new IgtSecureTransactionModuleImpl("1000000000000042", EGM, DeviceId.FIRST, 0L));

        assertEquals(1, database.getStms().size());
    }
}
