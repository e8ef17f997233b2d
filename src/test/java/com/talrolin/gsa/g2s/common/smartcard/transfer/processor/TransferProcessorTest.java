/*
 * Loads smart-card and STM transfer files through TransferProcessor into a smart card service that
 * uses the XML strategy, then checks both the callback events and what the service stores. Before
 * each test a fresh service is registered over files in the temp directory, and one card with id
 * number "999" is seeded. The test class is its own TransferCallback, so every processor call
 * appends to the shared events list. The service must be registered before a processor is built,
 * and it is unregistered after each test.
 */
package com.talrolin.gsa.g2s.common.smartcard.transfer.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.radblue.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.radblue.gsa.common.smartcard.services.SmartCardServiceApi;
import com.radblue.gsa.common.smartcard.services.SmartCardServiceImpl;
import com.radblue.gsa.common.smartcard.types.ScSmartCard;
import com.radblue.gsa.common.smartcard.types.SecureTransactionModule;
import com.radblue.gsa.common.smartcard.types.TransferCallback;
import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.EgmId;
import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;
import com.talrolin.gsa.g2s.common.smartcard.services.strategies.IgtSmartCardDatabaseStrategy;
import com.talrolin.gsa.g2s.common.smartcard.transfer.types.IgtTransferSecureTransferModules;
import com.talrolin.gsa.g2s.common.smartcard.transfer.types.IgtTransferSmartCard;
import com.talrolin.gsa.g2s.common.smartcard.transfer.types.IgtTransferSmartCards;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtSecureTransactionModule;
import com.talrolin.gsa.g2s.core.types.SchemaLoader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uber.prime.exceptions.UberRuntimeException;

/**
 * Transfer files loaded through the registered smart card service over the XML strategy.
 */
class TransferProcessorTest implements TransferCallback {

    /**
     * Prefixed to every file written by write, so each test's XML body starts at the root element.
     */
    private static final String HEAD = "<?xml version=\"1.0\"?>\n";
    /**
     * Namespace attribute placed in each root element, so the written files parse as transfer
     * documents.
     */
    private static final String NS = " xmlns=\"http://www.radblue.com/igtScap/v1.0.0\"";

    /**
     * Holds the strategy's cards.xml and stms.xml as well as the input files, so every test starts
     * from new stores.
     */
    @TempDir
    Path dir;

    /**
     * Callback calls in order: "start N", then one string per record, then the end result. Tests
     * compare the whole list.
     */
    private final List<String> events = new ArrayList<>();
    private SmartCardServiceApi service;
    private G2SSchemaVersion schema;

    @BeforeEach
    void registerService() {
        schema = G2SSchemaVersion.getInstance(SchemaLoader.class);
        // Each test gets a new service whose XML stores sit in its own temp directory.
        service = new SmartCardServiceImpl(new IgtSmartCardDatabaseStrategy(dir.resolve("cards.xml").toString(),
                dir.resolve("stms.xml").toString()));
        // This must run before any TransferProcessor is constructed, since the constructor fails
        // when no SmartCardServiceApi is registered (see processorNeedsTheSmartCardService).
        PlatformServicesManagerFactoryImpl.newInstance().register(SmartCardServiceApi.class, service);
        // Seed card: a successful load leaves only 1001 and 1003, so loading replaces existing
        // cards, while a failed load leaves "999" in place.
        service.createSmartCard(schema, "OLD0000000000001", "999");
    }

    @AfterEach
    void unregisterService() {
        // Removes the registration so the next test's register and the missing-service test start
        // from no service.
        PlatformServicesManagerFactoryImpl.newInstance().unregister(SmartCardServiceApi.class);
    }

    @Override
    public void startTransfer(final int count) {
        events.add("start " + count);
    }

    @Override
    public void recordTransferred(final String record) {
        // Receives the serial number of a loaded record, or a "<serial> skipped." message for one
        // that was passed over.
        events.add(record);
    }

    @Override
    public void endTransfer(final String result) {
        // Receives "Success" or an error message.
        events.add(result);
    }

    private File write(final String name, final String xml) throws Exception {
        return Files.writeString(dir.resolve(name), HEAD + xml).toFile();
    }

    /**
     * A TreeMap sorts by id number, so keySet can be compared against an ordered list.
     */
    private Map<String, ScSmartCard> cardsByIdNumber() {
        final Map<String, ScSmartCard> cards = new TreeMap<>();
        for (final ScSmartCard card : service.getSmartCards(schema)) {
            cards.put(card.getIdNumber(), card);
        }
        return cards;
    }

    @Test
    void smartCardsFileReplacesTheCardsAndSkipsOtherInstances() throws Exception {
        // S1 sets every attribute under instance "mine", S2 belongs to instance "other", and S3 is
        // blocked and carries no instance id.
        final File file = write("cards-in.xml", "<smart-cards" + NS + ">"
                + "<smart-card serial-number=\"S1\" card-id=\"1001\" pin=\"42\" pin-required=\"true\" transaction-id=\"5\""
                + " write-count=\"6\" max-balance-amt=\"900000\" rlt-instance-id=\"mine\" auto-transfer-amt=\"3000\""
                + " auto-transfer-threshold-amt=\"1000\">"
                + "<current-balance cashable=\"700000\" promo=\"2000\"/></smart-card>"
                + "<smart-card serial-number=\"S2\" card-id=\"1002\" rlt-instance-id=\"other\"/>"
                + "<smart-card serial-number=\"S3\" card-id=\"1003\" card-blocked=\"true\"/>"
                + "</smart-cards>");

        // With instance id "mine", S2 is reported as skipped but still counted in "start 3". S3,
        // which has no instance id, is loaded.
        new TransferProcessor(this, "mine").loadSmartCards(file);

        assertEquals(List.of("start 3", "S1", "S2 skipped.", "S3", "Success"), events);
        final Map<String, ScSmartCard> cards = cardsByIdNumber();
        assertEquals(List.of("1001", "1003"), new ArrayList<>(cards.keySet()));
        final ScSmartCard first = cards.get("1001");
        // The balance prints as three slash-separated parts, and a part the file does not give
        // prints as 0.
        assertEquals("700000/2000/0", first.getBalanceAmt().toString());
        assertEquals("42", first.getPin());
        assertTrue(first.getPinRequired());
        // Cashless comes out enabled even though the file has no attribute for it.
        assertTrue(first.getCashlessEnabled());
        assertEquals(900000L, first.getMaxBalanceAmt().getValue());
        assertEquals(1000L, first.getAutoTransferThresholdAmt().getValue());
        // transaction-id and write-count become card variables named transactionId and writeCount,
        // held as strings.
        assertEquals("5", first.getVariable("transactionId"));
        assertEquals("6", first.getVariable("writeCount"));
        assertTrue(cards.get("1003").getCardBlocked());
        // Defaults for a card with no amounts: a zero balance and a maximum balance of
        // 999999999999999.
        assertEquals("0/0/0", cards.get("1003").getBalanceAmt().toString());
        assertEquals(999999999999999L, cards.get("1003").getMaxBalanceAmt().getValue());

        // Parses the file, serializes it with toXml and parses the result again, checking that all
        // three records, including the skipped S2, keep their fields.
        final IgtTransferSmartCards again = IgtTransferSmartCards.getInstance(IgtTransferSmartCards.getInstance(file).toXml());
        final IgtTransferSmartCard card = again.getSmartCard("S1");
        assertEquals(3, again.getSize());
        assertEquals("700000/2000/0", card.getCurrentBalance().toString());
        assertEquals("mine", card.getRltInstanceId());
        assertEquals(5L, card.getTransactionId());
        assertEquals(3000L, card.getAutoTransferAmt().getValue());
        assertEquals(1000L, card.getAutoTransferThresholdAmt().getValue());
    }

    @Test
    void smartCardsFileThatBreaksTheSchemaStoresNothing() throws Exception {
        // "many" is not a number for write-count, and the second file has no serial-number at all.
        final File badValue = write("bad.xml", "<smart-cards" + NS + "><smart-card serial-number=\"S1\" card-id=\"1\""
                + " write-count=\"many\"/></smart-cards>");
        final File noSerial = write("noserial.xml", "<smart-cards" + NS + "><smart-card card-id=\"1\"/></smart-cards>");

        new TransferProcessor(this).loadSmartCards(badValue);
        new TransferProcessor(this).loadSmartCards(noSerial);

        // Exactly one event per file and no "start" event, so these files fail before
        // startTransfer is called.
        assertEquals(2, events.size(), events.toString());
        for (final String event : events) {
            assertTrue(event.startsWith("Error loading smart card records: "), event);
        }
        // The missing-attribute error names the attribute.
        assertTrue(events.get(1).contains("serial-number"), events.get(1));
        // Nothing was stored, and the seeded card was not removed.
        assertEquals(List.of("999"), new ArrayList<>(cardsByIdNumber().keySet()));
    }

    @Test
    void stmsFileLoadsAndItsSavedCopyLoadsBack() throws Exception {
        final File file = write("stms-in.xml", "<stms" + NS + ">"
                + "<stm serial-number=\"1000000000000001\" egm-id=\"EGM_0001\" device-id=\"1\" transaction-id=\"9\"/>"
                + "<stm serial-number=\"1000000000000002\" egm-id=\"EGM_0002\"/>"
                + "</stms>");
        // A module that exists before the load; only two modules remain afterwards, so loading
        // STMs replaces the existing ones.
        service.getOrCreateStm(schema, EgmId.getInstance("EGM_OLD"), DeviceId.FIRST);

        new TransferProcessor(this).loadSecureTransferModules(file);

        // STM records are reported by serial number.
        assertEquals(List.of("start 2", "1000000000000001", "1000000000000002", "Success"), events);
        assertEquals(2, service.getStms(schema).size());
        // Device-id "1" in the file matches DeviceId.FIRST, and the transaction id of 9 is carried
        // over.
        final IgtSecureTransactionModule stm =
                (IgtSecureTransactionModule) service.getOrCreateStm(schema, EgmId.getInstance("EGM_0001"), DeviceId.FIRST);
        assertEquals("1000000000000001", stm.getSerialNumber());
        assertEquals(9L, stm.getTransactionId());
        // The second module has no device-id and is found under device -1. Its key is the EGM id
        // and the device id joined by a colon.
        final SecureTransactionModule second = service.getOrCreateStm(schema, EgmId.getInstance("EGM_0002"), DeviceId.getInstance(-1));
        assertEquals("EGM_0002:-1", second.getKey());

        final File copy = dir.resolve("stms-out.xml").toFile();
        final IgtTransferSecureTransferModules modules = IgtTransferSecureTransferModules.getInstance(file);
        // Saving and reading back must give an equal list of modules.
        modules.saveAs(copy);
        assertEquals(new ArrayList<>(modules.getStms()), new ArrayList<>(IgtTransferSecureTransferModules.getInstance(copy).getStms()));
    }

    @Test
    void stmWithAShortSerialNumberEndsWithAnError() throws Exception {
        // The serial number has five digits, where the accepted ones have sixteen.
        final File file = write("short.xml", "<stms" + NS + "><stm serial-number=\"12345\" egm-id=\"EGM_0001\"/></stms>");

        new TransferProcessor(this).loadSecureTransferModules(file);

        // Unlike a schema failure, this error comes after "start 1", so the serial is checked per
        // record after counting.
        assertEquals("start 1", events.get(0));
        assertTrue(events.get(1).startsWith("Error loading STM records: "), events.get(1));
        // The bad record leaves no module stored.
        assertTrue(service.getStms(schema).isEmpty());
    }

    @Test
    void processorNeedsTheSmartCardService() {
        // Removes the service that registerService added, so the constructor finds none.
        PlatformServicesManagerFactoryImpl.newInstance().unregister(SmartCardServiceApi.class);

        final UberRuntimeException e = assertThrows(UberRuntimeException.class, () -> new TransferProcessor(this));

        assertEquals("No platform service implements SmartCardServiceApi", e.getMessage());
    }
}
