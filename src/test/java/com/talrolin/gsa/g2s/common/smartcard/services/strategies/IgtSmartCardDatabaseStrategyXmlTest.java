/*
 * Tests XML-file storage through the host's smart card service across a restart. One service
 * creates, changes and deletes cards and an STM, runs a transfer, persists and shuts down. A
 * second service opened on the same two files must then read back the same cards, the transfer's
 * log entry and the STM's transaction id.
 */
package com.talrolin.gsa.g2s.common.smartcard.services.strategies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.radblue.gsa.common.smartcard.services.SmartCardServiceApi;
import com.radblue.gsa.common.smartcard.services.SmartCardServiceImpl;
import com.radblue.gsa.common.smartcard.types.ScLogEntry;
import com.radblue.gsa.common.smartcard.types.ScSmartCard;
import com.radblue.gsa.g2s.core.enums.ScDirection;
import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.EgmId;
import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;
import com.radblue.gsa.g2s.core.types.G2sAmount;
import com.radblue.gsa.g2s.core.types.G2sMeterValue;
import com.radblue.gsa.g2s.core.types.Host;
import com.radblue.gsa.g2s.datamodel.bindings.smartcard.SmartCardDeviceStatus;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapLogEntry;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapTransactionType;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtScSmartCard;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtSecureTransactionModule;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtSecureTransactionModuleImpl;
import com.talrolin.gsa.g2s.core.types.SchemaLoader;
import com.talrolin.gsa.g2s.devices.IgtSmartCardDevice;

import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uber.prime.logger.LoggerFacade;

/**
 * Smart card and STM records kept in two XML files, through the host's smart card service.
 */
class IgtSmartCardDatabaseStrategyXmlTest {

    private static final EgmId EGM = EgmId.getInstance("EGM_0001");

    /**
     * A fresh folder for each test, so both XML files start out absent.
     */
    @TempDir
    Path dir;

    private final G2SSchemaVersion schema = G2SSchemaVersion.getInstance(SchemaLoader.class);

    /**
     * Every call builds a new service over the same two files; calling it again is how the test
     * simulates a restart.
     */
    private SmartCardServiceApi open() {
        return new SmartCardServiceImpl(
                new IgtSmartCardDatabaseStrategy(dir.resolve("cards.xml").toString(), dir.resolve("stms.xml").toString()));
    }

    @Test
    void cardsAndStmsReadBackAfterARestart() {
        final SmartCardServiceApi service = open();
        // A new card gets a 16-character serial, a PIN equal to its id number, cashless enabled,
        // the largest meter value as its balance limit and 100000000 millicents as its transfer
        // limit.
        final IgtScSmartCard card = (IgtScSmartCard) service.getOrCreateSmartCardByIdNumber(schema, "1001");
        assertEquals(16, card.getSerialNumber().length());
        assertTrue(card.getPinRequired());
        assertEquals("1001", card.getPin());
        assertTrue(card.getCashlessEnabled());
        assertEquals(G2sMeterValue.MAX_VALUE, card.getMaxBalanceAmt());
        assertEquals(100000000L, card.getMaxTransferAmt().getValue());
        // A second lookup by the same id returns the same object.
        assertSame(card, service.getOrCreateSmartCardByIdNumber(schema, "1001"));

        final IgtSecureTransactionModule stm = (IgtSecureTransactionModule) service.getOrCreateStm(schema, EGM, DeviceId.FIRST);
        // The card is put through insertion checks with a device that holds the STM before it
        // transfers.
        final IgtSmartCardDevice device = new IgtSmartCardDevice(schema, LoggerFacade.getInstanceByClassName(getClass()),
                DeviceId.FIRST, new Host(1, EGM));
        device.setStm((IgtSecureTransactionModuleImpl) stm);
        card.postCardInsertionChecks(device);

        // setVariable returns the stored value as text; balances are written as three
        // slash-separated values, the way G2sAmount prints them.
        assertEquals("500000/0/0", service.setVariable(schema, card, "balanceAmt", "500000/0/0"));
        // Moving 200000 to the EGM leaves 500000 - 200000 = 300000 on the card.
        final ScSmartCard.ScTransferResult result =
                service.transfer(schema, card, 1L, "EGM_0001", ScDirection.TO_EGM, G2sAmount.getInstance(200000L, 0L, 0L));
        assertEquals(ScLogEntry.Exception.NONE, result.getException());
        assertEquals("300000/0/0", service.getVariable(schema, card, "balanceAmt"));
        assertEquals("true", service.setVariable(schema, card, "cardBlocked", "true"));
        assertNotNull(service.getLogEntry(schema, card, 1L));
        assertSame(card, service.createOrUpdateSmartCard(schema, card));
        service.saveStm(schema, stm);

        // One card is created through each overload and the third is then deleted, so only 1001
        // and 1002 should survive the restart.
        service.createSmartCard(schema, "SER0000000000002", "1002");
        final ScSmartCard third = service.createSmartCard(schema, new SmartCardDeviceStatus("SER0000000000003", "1003"));
        service.deleteSmartCard(schema, third);
        // State is persisted and the service shut down before the second service opens the same
        // files.
        service.persistState();
        service.shutdown();

        final SmartCardServiceApi reopened = open();
        final Set<String> ids = new TreeSet<>();
        for (final ScSmartCard each : reopened.getSmartCards(schema)) {
            ids.add(each.getIdNumber());
        }
        assertEquals(Set.of("1001", "1002"), ids);
        final IgtScSmartCard back = (IgtScSmartCard) reopened.getOrCreateSmartCardByIdNumber(schema, "1001");
        assertEquals(card.getSerialNumber(), back.getSerialNumber());
        assertEquals("300000/0/0", back.getBalanceAmt().toString());
        assertTrue(back.getCardBlocked());
        assertTrue(back.getCashlessEnabled());
        // The single transfer takes the card's transaction id and write count to 1 each.
        assertEquals(1L, back.getTransactionId());
        assertEquals(1L, back.getWriteCount());
        final IgtScapLogEntry entry = (IgtScapLogEntry) reopened.getLogEntry(schema, back, 1L);
        assertEquals(ScDirection.TO_EGM, entry.getDirection());
        assertEquals("200000/0/0", entry.getTransAmt().toString());
        assertEquals(IgtScapTransactionType.SMARTCARD_TRANSACTION_DEBIT_FINAL, entry.getTransactionType());
        assertEquals(500000L, entry.getPriorBalance().getValue());
        assertEquals(300000L, entry.getCurrentBalance().getValue());
        assertEquals(stm.getSerialNumber(), entry.getStmSerialNumber());
        // The STM's transaction id also went from 0 to 1 through the same transfer.
        assertEquals(1L, entry.getStmTransactionId());
        assertEquals(1L, entry.getCardTransactionId());
        assertEquals(card.getSerialNumber(), entry.getCardSerialNumber());
        // A transaction number that never happened has no log entry.
        assertNull(reopened.getLogEntry(schema, back, 2L));

        final IgtSecureTransactionModule stmBack = (IgtSecureTransactionModule) reopened.getOrCreateStm(schema, EGM, DeviceId.FIRST);
        assertEquals(stm.getSerialNumber(), stmBack.getSerialNumber());
        assertEquals(1L, stmBack.getTransactionId());
        // Deleting the only STM leaves the list empty.
        reopened.deleteStm(schema, stmBack);
        assertTrue(reopened.getStms(schema).isEmpty());
    }
}
