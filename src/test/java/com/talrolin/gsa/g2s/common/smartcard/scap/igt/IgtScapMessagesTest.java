/*
 * Checks that the SCAP report transaction and its response survive a trip through their byte form:
 * each test builds a message, encodes it, decodes the bytes, and checks the fields and the text
 * dump. The report is built either from a transfer's log entry or from just a card and an STM. The
 * fixtures share one card holding 500000 millicents and one STM with transaction id 7. Amounts on
 * the wire are cents, so millicent values come back divided by 1000.
 */
package com.talrolin.gsa.g2s.common.smartcard.scap.igt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.radblue.gsa.common.smartcard.types.ScLogEntry;
import com.radblue.gsa.g2s.core.enums.ScDirection;
import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.EgmId;
import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;
import com.radblue.gsa.g2s.core.types.G2sAmount;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapCardState;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapClientType;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapLogEntryImpl;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapResponseCode;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapStatusCode;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapTransactionType;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtScSmartCardImpl;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtSecureTransactionModuleImpl;
import com.talrolin.gsa.g2s.core.types.SchemaLoader;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The SCAP report transaction and its response encode, decode and dump.
 */
class IgtScapMessagesTest {

    /**
     * Sixteen digits, the same width as the padded card id; the decoded report must return it
     * unchanged.
     */
    private static final String STM_SERIAL = "1000000000000042";

    /**
     * JUnit creates a new instance for each test, so changes one test makes to this card or STM
     * never reach another test.
     */
    private final IgtScSmartCardImpl card = newCard("123456");
    /**
     * Transaction id 7 is what the decoded report must show as its STM transaction id.
     */
    private final IgtSecureTransactionModuleImpl stm =
            new IgtSecureTransactionModuleImpl(STM_SERIAL, EgmId.getInstance("EGM_0001"), DeviceId.FIRST, 7);

    /**
     * Every card has serial SER001 and a 500000 millicent balance, which the report carries as 500
     * cents and the dump shows as $5.00.
     */
    private static IgtScSmartCardImpl newCard(final String idNumber) {
        final IgtScSmartCardImpl card =
                new IgtScSmartCardImpl(G2SSchemaVersion.getInstance(SchemaLoader.class), "SER001", idNumber);
        card.setBalanceAmt(G2sAmount.getInstance(500000L, 0L, 0L).toString());
        return card;
    }

    /**
     * Captures the dump in memory so that tests can search its text.
     */
    private static String dump(final IgtScapReportTransaction message) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.dump(out);
        return out.toString();
    }

    /**
     * The entry moves 200000 millicents to the EGM, so the report carries 200 cents, 500 as the
     * current balance and 700 as the prior balance, which is the current balance plus the amount.
     */
    @Test
    void reportFromLogEntryEncodesTo95BytesAndDecodesBack() throws Exception {
        final IgtScapLogEntryImpl entry = new IgtScapLogEntryImpl(12L, ScDirection.TO_EGM, "EGM_0001",
                G2sAmount.getInstance(200000L, 0L, 0L), G2sAmount.getInstance(200000L, 0L, 0L), ScLogEntry.Exception.NONE,
                card, stm);
        // The second argument is the transaction disposition, which must read back as false.
        final IgtScapReportTransaction sent = new IgtScapReportTransaction(entry, false);

        final byte[] bytes = sent.toByteArray();
        final IgtScapReportTransaction received = IgtScapReportTransaction.newInstance(bytes);

        assertEquals(95, bytes.length);
        // Re-encoding the decoded message must give the same 95 bytes, so decoding loses or
        // changes no field.
        assertArrayEquals(bytes, received.toByteArray());
        // Card id 123456 is zero-padded on the left to 16 digits.
        assertEquals("0000000000123456", received.getCardId());
        assertEquals(0x32, received.getMessageType());
        assertEquals(IgtScapClientType.SMARTCARD_CLIENT_EGM, received.getActingClientType());
        assertEquals("EGM_0001", received.getActingClientId());
        // A transfer to the EGM is reported as a final debit of the card.
        assertEquals(IgtScapTransactionType.SMARTCARD_TRANSACTION_DEBIT_FINAL, received.getTransactionType());
        assertFalse(received.isTransactionDisposition());
        assertEquals(entry.getTransactionDateTime().getTimeInMillis(), received.getTransactionDateTime().getTimeInMillis());
        assertEquals(200L, received.getTransactionAmount());
        assertEquals(STM_SERIAL, received.getStmSerialNumber());
        assertEquals(7L, received.getStmTransactionId());
        assertEquals(500L, received.getCurrentBalance());
        assertEquals(700L, received.getPriorBalance());
        assertTrue(received.isCardReported());
        assertFalse(received.isTerminalReported());
        assertFalse(received.isLastTransaction());
        assertEquals(12L, received.getRequestReference());
        assertEquals(IgtScapStatusCode.SMARTCARD_STATUS_NO_ERROR, received.getStatusCode());
        // The hint joins the message type 0x32, written in hex as 32, and the request reference 12
        // with a semicolon.
        assertEquals("32;12", received.getSmartCardMsgHint());
    }

    /**
     * With no log entry, the report is a credit marked as disposed and last; it carries the card's
     * transaction id and write count, and a request reference of 0.
     */
    @Test
    void reportFromCardEncodesItsStateAndDumps() throws Exception {
        card.setTransactionId(3L);
        card.setWriteCount(4L);
        final IgtScapReportTransaction received =
                IgtScapReportTransaction.newInstance(new IgtScapReportTransaction(card, stm, "EGM_0001").toByteArray());

        assertEquals(IgtScapTransactionType.SMARTCARD_TRANSACTION_CREDIT, received.getTransactionType());
        assertTrue(received.isTransactionDisposition());
        assertTrue(received.isLastTransaction());
        assertEquals(3L, received.getCardTransactionId());
        assertEquals(4L, received.getWriteCount());
        assertEquals(500L, received.getCurrentBalance());
        assertEquals(0L, received.getRequestReference());

        final String text = dump(received);
        // Dump lines pad each label to a fixed width before the colon.
        assertTrue(text.contains("Card ID                 : 0000000000123456"), text);
        assertTrue(text.contains("Current Balance         : $5.00"), text);
        assertTrue(text.contains("Transaction Type        : Credit (1)"), text);
    }

    /**
     * Unlike the report, the response gives the card id back as given, without padding; equality
     * compares content, so only the card id differs in the last check.
     */
    @Test
    void responseEncodesTo147BytesDecodesBackAndDumps() throws Exception {
        // Each setter returns the response, so the fields can be chained.
        final IgtScapReportTransactionResponse sent = new IgtScapReportTransactionResponse("123456", 12L)
                .responseCode(IgtScapResponseCode.SMARTCARD_CARD_DISABLED)
                .cardState(IgtScapCardState.SMARTCARD_STATE_EXPIRED)
                .cardBlocked(true);

        final byte[] bytes = sent.toByteArray();
        final IgtScapReportTransactionResponse received = IgtScapReportTransactionResponse.newInstance(bytes);

        assertEquals(147, bytes.length);
        assertEquals("123456", received.getCardId());
        assertEquals(12L, received.getRequestReference());
        assertEquals(IgtScapResponseCode.SMARTCARD_CARD_DISABLED, received.getResponseCode());
        assertEquals(IgtScapCardState.SMARTCARD_STATE_EXPIRED, received.getCardState());
        assertTrue(received.isCardBlocked());
        assertArrayEquals(sent.getResponseData(), received.getResponseData());
        // With request reference 12, the response's hint is the same "32;12" as the report it
        // answers.
        assertEquals("32;12", received.getHostMsgHint());
        assertEquals(sent, received);
        assertNotEquals(sent, new IgtScapReportTransactionResponse("654321", 12L));

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        received.dump(out);
        final String text = out.toString();
        assertTrue(text.contains("Card Blocked      : true"), text);
        // The dump shows coded values as a name with the number in parentheses, for example
        // Expired (3).
        assertTrue(text.contains("Card State        : Expired (3)"), text);
        assertTrue(text.contains("Response Code     : Card Disabled (5)"), text);
    }

    /**
     * The card id is checked only when encoding: both constructors accept "12AB", and only
     * toByteArray throws NumberFormatException.
     */
    @Test
    void cardIdThatIsNotDigitsIsRefused() {
        final IgtScapReportTransaction report = new IgtScapReportTransaction(newCard("12AB"), stm, "EGM_0001");

        assertThrows(NumberFormatException.class, report::toByteArray);
        assertThrows(NumberFormatException.class, new IgtScapReportTransactionResponse("12AB", 1L)::toByteArray);
    }
}
