/*
 * Drives card insertion, transfers and card-server answers through the SCAP smart card handler of
 * an EGM built from the example config. Before each test, the example smart-card and STM files are
 * loaded into a registered XML-backed service, and a ScapCardServer is registered that wraps an
 * IgtScapCardServer built from the same files. That server records every decoded request and
 * answer. Tests call insertCard, transfer and removeCard, then check the recorded reports,
 * response codes, card balances and counters, log entries and the device's enabled state.
 * Registering a card server built from other files mid-test changes the answers the handler gets.
 */
package com.talrolin.gsa.g2s.egm.datamodel.engine.egm.handlers.smartcard.scap.igt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.radblue.g2s.egm.datamodel.engine.egm.SmartEgmImpl;
import com.radblue.g2s.egm.datamodel.engine.egm.handlers.smartcard.SmartCardCommandHandler;
import com.radblue.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.radblue.gsa.common.smartcard.scap.IgtScapCardServer;
import com.radblue.gsa.common.smartcard.scap.ScapCardServer;
import com.radblue.gsa.common.smartcard.services.SmartCardServiceApi;
import com.radblue.gsa.common.smartcard.services.SmartCardServiceImpl;
import com.radblue.gsa.common.smartcard.types.ScLogEntry;
import com.radblue.gsa.common.smartcard.types.ScSmartCard;
import com.radblue.gsa.common.smartcard.types.TransferCallback;
import com.radblue.gsa.g2s.core.enums.ScDirection;
import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.G2sAmount;
import com.radblue.gsa.g2s.datamodel.SmartEgmConfig;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.IgtScapReportTransaction;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.IgtScapReportTransactionResponse;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapCardState;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapLogEntryImpl;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapResponseCode;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapTransactionType;
import com.talrolin.gsa.g2s.common.smartcard.services.strategies.IgtSmartCardDatabaseStrategy;
import com.talrolin.gsa.g2s.common.smartcard.transfer.processor.TransferProcessor;
import com.talrolin.gsa.g2s.common.smartcard.transfer.types.IgtTransferSecureTransferModules;
import com.talrolin.gsa.g2s.common.smartcard.transfer.types.IgtTransferSmartCards;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtScSmartCard;
import com.talrolin.gsa.g2s.devices.IgtSmartCardDevice;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Card insertion and transfers reported through the SCAP handler to the card server stand-in,
 * with the EGM built from the example config.
 */
class IgtScapHandlerTest {

    /**
     * Used both to seed the service and to build the card server, so both sides start with the
     * same cards and modules.
     */
    private static final File CARDS = new File("example/smart-cards.xml");
    private static final File STMS = new File("example/stms.xml");
    private static final String NS = " xmlns=\"http://www.radblue.com/igtScap/v1.0.0\"";

    @TempDir
    Path dir;

    /**
     * Each request decoded in send order; answers holds the matching decoded responses at the same
     * positions.
     */
    private final List<IgtScapReportTransaction> reports = new ArrayList<>();
    private final List<IgtScapReportTransactionResponse> answers = new ArrayList<>();
    private SmartEgmImpl egm;
    private IgtSmartCardDevice device;
    private SmartCardCommandHandler handler;

    @BeforeEach
    void startEgm() throws Exception {
        // Registered before the loads and before the EGM starts, since both look the service up.
        final SmartCardServiceApi service = new SmartCardServiceImpl(
                new IgtSmartCardDatabaseStrategy(dir.resolve("cards.xml").toString(), dir.resolve("stms.xml").toString()));
        PlatformServicesManagerFactoryImpl.newInstance().register(SmartCardServiceApi.class, service);
        // Ignores counts and records, and fails setup unless each load ends with "Success".
        final TransferCallback quiet = new TransferCallback() {
            @Override
            public void startTransfer(final int count) {
            }

            @Override
            public void recordTransferred(final String record) {
            }

            @Override
            public void endTransfer(final String result) {
                assertEquals("Success", result);
            }
        };
        new TransferProcessor(quiet).loadSmartCards(CARDS);
        new TransferProcessor(quiet).loadSecureTransferModules(STMS);
        // Registered before start, so messages sent during start reach a server.
        cardServer(CARDS, STMS);
        egm = SmartEgmImpl.newInstance(SmartEgmConfig.load(new File("example/egm-config.xml")));
        egm.start();
        // Device 1 is the smart-card device in the example config.
        device = (IgtSmartCardDevice) egm.getDevice(DeviceId.FIRST);
        handler = egm.getCommandHandler().getSmartCardCommandHandler();
    }

    @AfterEach
    void unregister() {
        // Both registrations are removed so the next test's setup registers them again from
        // scratch.
        PlatformServicesManagerFactoryImpl.newInstance().unregister(SmartCardServiceApi.class);
        PlatformServicesManagerFactoryImpl.newInstance().unregister(ScapCardServer.class);
    }

    /**
     * Registers a card server that knows the given files, and records what passes through it.
     */
    private void cardServer(final File cards, final File stms) throws Exception {
        // Parsed from the given files, so a module or card missing from them changes the server's
        // answers.
        final IgtScapCardServer server =
                new IgtScapCardServer(IgtTransferSmartCards.getInstance(cards), IgtTransferSecureTransferModules.getInstance(stms));
        // The lambda decodes the request, forwards the same bytes to the server, decodes the
        // answer and returns the answer bytes unchanged. A later call replaces the earlier server,
        // which the tests rely on.
        PlatformServicesManagerFactoryImpl.newInstance().register(ScapCardServer.class, (idNumber, hint, request) -> {
            reports.add(IgtScapReportTransaction.newInstance(request));
            final byte[] answer = server.send(idNumber, hint, request);
            answers.add(IgtScapReportTransactionResponse.newInstance(answer));
            return answer;
        });
    }

    private File file(final String name, final String xml) throws Exception {
        // Written without an XML declaration; the bodies start at the root element.
        return Files.writeString(dir.resolve(name), xml).toFile();
    }

    private ScSmartCard.ScTransferResult transfer(final ScSmartCard card, final ScDirection direction, final long millicents) {
        // The amount goes in the first of the three amount parts, with the others zero.
        return handler.transfer(card, 1L, "EGM_0001", direction, G2sAmount.getInstance(millicents, 0L, 0L));
    }

    private IgtScapResponseCode lastAnswer() {
        // Response code of the most recent answer; there must be at least one.
        return answers.get(answers.size() - 1).getResponseCode();
    }

    @Test
    void insertingACardWithAnEmptyLogReportsItsState() {
        // Card 1001 has no log entries yet.
        handler.insertCard(device, "1001");

        assertEquals(1, reports.size());
        final IgtScapReportTransaction report = reports.get(0);
        // The card id in the report is zero-padded to 16 digits.
        assertEquals("0000000000001001", report.getCardId());
        assertEquals(IgtScapTransactionType.SMARTCARD_TRANSACTION_CREDIT, report.getTransactionType());
        // With an empty log, insertion reports a credit with reference 0, flagged as the last
        // transaction.
        assertEquals(0L, report.getRequestReference());
        assertTrue(report.isLastTransaction());
        // Report amounts are millicents divided by 1000: the card's 2500000 is reported as 2500.
        assertEquals(2500L, report.getCurrentBalance());
        assertEquals("1000000000000001", report.getStmSerialNumber());
        assertEquals("EGM_0001", report.getActingClientId());
        assertEquals(IgtScapResponseCode.SMARTCARD_SUCCESS, lastAnswer());
    }

    @Test
    void transfersMoveTheBalanceAdvanceTheCountersAndAreDisposed() {
        final IgtScSmartCard card = (IgtScSmartCard) handler.insertCard(device, "1001");

        // Moving 1000000 to the EGM debits the card from 2500000 to 1500000; 250000 back credits
        // it to 1750000.
        assertEquals(ScLogEntry.Exception.NONE, transfer(card, ScDirection.TO_EGM, 1000000L).getException());
        assertEquals(ScLogEntry.Exception.NONE, transfer(card, ScDirection.FROM_EGM, 250000L).getException());

        assertEquals("1750000/0/0", card.getBalanceAmt().toString());
        // Each transfer advances the card's transaction id and write count and the STM's
        // transaction id by one.
        assertEquals(2L, card.getTransactionId());
        assertEquals(2L, card.getWriteCount());
        assertEquals(2L, device.getStm().getTransactionId());
        // Log entries are looked up by the card transaction id each transfer used.
        final IgtScapLogEntryImpl toEgm = (IgtScapLogEntryImpl) card.getLogEntry(1L);
        final IgtScapLogEntryImpl fromEgm = (IgtScapLogEntryImpl) card.getLogEntry(2L);
        assertEquals(IgtScapTransactionType.SMARTCARD_TRANSACTION_DEBIT_FINAL, toEgm.getTransactionType());
        assertEquals(2500000L, toEgm.getPriorBalance().getValue());
        assertEquals(1500000L, toEgm.getCurrentBalance().getValue());
        assertEquals(IgtScapTransactionType.SMARTCARD_TRANSACTION_CREDIT_FINAL, fromEgm.getTransactionType());
        assertEquals(1500000L, fromEgm.getPriorBalance().getValue());
        assertEquals(1750000L, fromEgm.getCurrentBalance().getValue());
        assertEquals(2L, fromEgm.getStmTransactionId());
        assertTrue(toEgm.isTransactionDisposed());
        assertTrue(fromEgm.isTransactionDisposed());
        // Insertion sends reference 0, then each transfer sends one report with its own
        // transaction id.
        assertEquals(List.of(0L, 1L, 2L), List.of(reports.get(0).getRequestReference(), reports.get(1).getRequestReference(),
                reports.get(2).getRequestReference()));
        // 250000 millicents divided by 1000 gives 250.
        assertEquals(250L, reports.get(2).getTransactionAmount());
    }

    @Test
    void insertionReportsTheLastEntryOrEachUndisposedOne() throws Exception {
        final ScSmartCard card = handler.insertCard(device, "1001");
        transfer(card, ScDirection.TO_EGM, 100000L);
        transfer(card, ScDirection.TO_EGM, 100000L);
        handler.removeCard(card);
        reports.clear();

        // Both entries are disposed, so insertion reports only the newest one (reference 2),
        // flagged as last.
        handler.insertCard(device, "1001");
        assertEquals(1, reports.size());
        assertEquals(2L, reports.get(0).getRequestReference());
        assertTrue(reports.get(0).isLastTransaction());

        // With no modules known, the server refuses entries 3 and 4. The device is disabled and
        // entry 4 stays undisposed.
        cardServer(CARDS, file("none.xml", "<stms" + NS + "/>"));
        transfer(card, ScDirection.TO_EGM, 100000L);
        transfer(card, ScDirection.TO_EGM, 100000L);
        assertFalse(device.isEnabled());
        assertFalse(((IgtScapLogEntryImpl) card.getLogEntry(4L)).isTransactionDisposed());
        handler.removeCard(card);
        // Restores a server that knows the STM before the card is inserted again.
        cardServer(CARDS, STMS);
        reports.clear();

        // Insertion now reports every undisposed entry in order, and only the last is flagged. The
        // successful answers re-enable the device and dispose entry 4.
        handler.insertCard(device, "1001");
        assertEquals(2, reports.size());
        assertEquals(3L, reports.get(0).getRequestReference());
        assertFalse(reports.get(0).isLastTransaction());
        assertEquals(4L, reports.get(1).getRequestReference());
        assertTrue(reports.get(1).isLastTransaction());
        assertTrue(device.isEnabled());
        assertTrue(((IgtScapLogEntryImpl) card.getLogEntry(4L)).isTransactionDisposed());
    }

    @Test
    void cardServerAnswersSwitchTheDeviceAndTheCard() throws Exception {
        // No module known, so the very first report is refused with DEVICE_NOT_AUTHORIZED and the
        // device is disabled.
        cardServer(CARDS, file("none.xml", "<stms" + NS + "/>"));
        handler.insertCard(device, "1001");
        assertEquals(IgtScapResponseCode.SMARTCARD_DEVICE_NOT_AUTHORIZED, lastAnswer());
        assertFalse(device.isEnabled());

        cardServer(CARDS, STMS);
        final IgtScSmartCard card = (IgtScSmartCard) handler.insertCard(device, "1001");
        assertEquals(IgtScapResponseCode.SMARTCARD_SUCCESS, lastAnswer());
        assertTrue(device.isEnabled());
        // 100000000 millicents onto the card exceeds its maximum balance. The card is flagged but
        // stays cashless-enabled.
        transfer(card, ScDirection.FROM_EGM, 100000000L);
        assertEquals(IgtScapResponseCode.SMARTCARD_MAX_CARD_BALANCE_EXCEEDED, lastAnswer());
        assertTrue(card.isMaxBalanceExceeded());
        assertTrue(card.getCashlessEnabled());

        // Card 5555 is in neither file, so it is reported as not found and has cashless disabled.
        // A transfer then ends with the CASHLESS_DISABLED exception.
        final ScSmartCard unknown = handler.insertCard(device, "5555");
        assertEquals(IgtScapResponseCode.SMARTCARD_CARD_NOT_FOUND, lastAnswer());
        assertFalse(unknown.getCashlessEnabled());
        assertEquals(ScLogEntry.Exception.CASHLESS_DISABLED, transfer(unknown, ScDirection.FROM_EGM, 100000L).getException());

        // Card 1002 is answered with CARD_DISABLED, which marks it blocked and disables cashless.
        final ScSmartCard blocked = handler.insertCard(device, "1002");
        assertEquals(IgtScapResponseCode.SMARTCARD_CARD_DISABLED, lastAnswer());
        assertTrue(blocked.getCardBlocked());
        assertFalse(blocked.getCashlessEnabled());

        // This server holds card 1001 at transaction id 9, so the next transfer is answered with a
        // sequence mismatch and cashless is disabled.
        cardServer(file("ahead.xml", "<smart-cards" + NS + "><smart-card serial-number=\"4000000000000001\" card-id=\"1001\""
                + " transaction-id=\"9\"/></smart-cards>"), STMS);
        transfer(card, ScDirection.TO_EGM, 100000L);
        assertEquals(IgtScapResponseCode.SMARTCARD_TRAN_SEQ_MISMATCH, lastAnswer());
        assertFalse(card.getCashlessEnabled());
    }

    @Test
    void cardStatesOfAResponseAndAnUnknownLogReference() {
        // One transfer creates entry 1. It is marked undisposed so that each response below can
        // show whether it disposes it.
        final IgtScSmartCard card = (IgtScSmartCard) handler.insertCard(device, "1001");
        transfer(card, ScDirection.TO_EGM, 100000L);
        final IgtScapLogEntryImpl entry = (IgtScapLogEntryImpl) card.getLogEntry(1L);
        entry.setTransactionDisposed(false);
        // Feeds hand-built responses straight into handleMessage, bypassing the card server.
        final IgtScapHandler scap = new IgtScapHandler(handler);

        for (final IgtScapCardState state : new IgtScapCardState[] {IgtScapCardState.SMARTCARD_STATE_CLOSED,
                IgtScapCardState.SMARTCARD_STATE_EXPIRED}) {
            // A CLOSED or EXPIRED card state disables cashless and leaves entry 1 undisposed.
            scap.handleMessage(card, "1001", "32;1", new IgtScapReportTransactionResponse("1001", 1L).cardState(state).toByteArray());
            assertFalse(card.getCashlessEnabled(), state.getLabel());
            assertFalse(entry.isTransactionDisposed(), state.getLabel());
        }

        // A RECYCLED state with MAX_CARD_BALANCE_EXCEEDED keeps cashless enabled, sets the
        // maximum-balance flag and disposes entry 1.
        scap.handleMessage(card, "1001", "32;1", new IgtScapReportTransactionResponse("1001", 1L)
                .responseCode(IgtScapResponseCode.SMARTCARD_MAX_CARD_BALANCE_EXCEEDED)
                .cardState(IgtScapCardState.SMARTCARD_STATE_RECYCLED).toByteArray());
        assertTrue(card.getCashlessEnabled());
        assertTrue(card.isMaxBalanceExceeded());
        assertTrue(entry.isTransactionDisposed());

        entry.setTransactionDisposed(false);
        // A default response for reference 7, which has no log entry, clears the maximum-balance
        // flag. Entry 1 stays undisposed, since only the referenced entry is disposed.
        scap.handleMessage(card, "1001", "32;7", new IgtScapReportTransactionResponse("1001", 7L).toByteArray());
        assertFalse(card.isMaxBalanceExceeded());
        assertFalse(entry.isTransactionDisposed());
    }
}
