package com.talrolin.gsa.g2s.common.smartcard.scap.igt;

import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapClientType;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapLogEntry;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapStatusCode;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapTransactionType;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.utils.BcdUtil;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtScSmartCard;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtSecureTransactionModule;
import com.radblue.gsa.common.smartcard.scap.ScapRequest;
import com.radblue.gsa.g2s.core.types.G2sMeterValue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.Calendar;

import uber.prime.types.CharacterSet;
import uber.prime.utils.DateUtil;
import uber.prime.utils.HashUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.ValidateUtils;

/**
 * The request portion of the Reporting Transaction exchange.
 */
public class IgtScapReportTransaction implements ScapRequest
{
    /** The <code>SMARTCARD_REPORT_TRANSACTION</code> message type value. */
    private static final int MESSAGE_TYPE = 0x32;

    /**
     * Creates an instance from the content of a received message
     * stream.
     * 
     * @param message the byte stream containing the message
     * @return the new instance
     * @throws BufferUnderflowException on an insufficient length byte array
     */
    public static IgtScapReportTransaction newInstance(byte[] message)
    {
        // Parsing happens in the private constructor; a too-short array fails there with
        // BufferUnderflowException.
        return new IgtScapReportTransaction(message);
    }

    /** The card ID that the transaction is from. */
    private final String cardId;
    /** The type of device that generates this transaction. */
    private final IgtScapClientType actingClientType;
    /** The ID of the device that generates this transaction. */
    private final String actingClientId;
    /** The type of transaction. */
    private final IgtScapTransactionType transactionType;
    /** The disposition of the transaction. */
    private final boolean transactionDisposition;
    /** The date and time of the transaction. */
    private final Calendar transactionDateTime;
    /** The amount of the transaction. */
    private final long transactionAmount;
    /** A 32-bit transaction ID of the current transaction on the card. */
    private final long cardTransactionId;
    /** The serial number of the STM. */
    private final String stmSerialNumber;
    /** The transaction number of the STM. */
    private final long stmTransactionId;
    /** The node meter movement of the transaction. */
    private final long nodeMeterMovement;
    /** The current credit balance. */
    private final long currentBalance;
    /** The credit balance before the transaction. */
    private final long priorBalance;
    /** The status of the card. <code>true</code> if currently reporting the card. */
    private final boolean cardReported;
    /** The status of the host. <code>true</code> if currently reporting for terminal. */
    private final boolean terminalReported;
    /** The count of how many times the card has been written to. */
    private final long writeCount;
    /** The reference number of the report. */
    private final long requestReference;
    /** The status code of the transaction. */
    private final IgtScapStatusCode statusCode;
    /** The last transaction being sent to the egm. */
    private final boolean lastTransaction;
    /** The message type. */
    private final int messageType;


    /**
     * Constructor.
     */
    public IgtScapReportTransaction(final IgtScapLogEntry logEntry, final boolean isLastTransaction)
    {
        messageType = MESSAGE_TYPE;
        cardId = logEntry.getCardId();
        actingClientType = logEntry.getActiveClientType();
        actingClientId = logEntry.getEntity();
        transactionType = logEntry.getTransactionType();
        transactionDisposition = logEntry.isTransactionDisposed();
        transactionDateTime = logEntry.getTransactionDateTime();
        // Amounts and balances are kept in cents, and only the cashable part of the amount is
        // taken.
        transactionAmount = logEntry.getTransAmt().getCashableAmount().getValueInCents();
        cardTransactionId = logEntry.getCardTransactionId();
        stmSerialNumber = logEntry.getStmSerialNumber();
        stmTransactionId = logEntry.getStmTransactionId();
        nodeMeterMovement = logEntry.getTransAmt().getCashableAmount().getValueInCents();
        currentBalance = logEntry.getCurrentBalance().getValueInCents();
        priorBalance = logEntry.getPriorBalance().getValueInCents();
        cardReported = logEntry.isCardReported();
        terminalReported = logEntry.isTerminalReported();
        writeCount = logEntry.getWriteCount();
        requestReference = logEntry.getNumber();
        statusCode = logEntry.getStatusCode();
        lastTransaction = isLastTransaction;
    }

    /**
     * Constructor.
     */
    public IgtScapReportTransaction(final IgtScSmartCard smartCard, final IgtSecureTransactionModule stm,
            final String clientId)
    {
        // Reports the card's current state, not a logged transaction. No money moves, so amount,
        // movement, prior balance and reference are zero, the date is DateUtil.ZERO_CALENDAR, and
        // it is marked as the last transaction.
        messageType = MESSAGE_TYPE;
        cardId = smartCard.getIdNumber();
        actingClientType = IgtScapClientType.SMARTCARD_CLIENT_EGM;
        actingClientId = clientId;
        transactionType = IgtScapTransactionType.SMARTCARD_TRANSACTION_CREDIT;
        transactionDisposition = true;
        transactionDateTime = DateUtil.ZERO_CALENDAR;
        transactionAmount = 0L;
        cardTransactionId = smartCard.getTransactionId();
        stmSerialNumber = stm.getSerialNumber();
        stmTransactionId = stm.getTransactionId();
        nodeMeterMovement = 0L;
        currentBalance = smartCard.getBalanceAmt().getCashableAmount().getValueInCents();
        priorBalance = 0L;
        cardReported = true;
        terminalReported = false;
        writeCount = smartCard.getWriteCount();
        requestReference = 0L;
        statusCode = IgtScapStatusCode.SMARTCARD_STATUS_NO_ERROR;
        lastTransaction = true;
    }

    /**
     * Instantiates from a message byte stream.
     */
    private IgtScapReportTransaction(byte[] message)
    {
        // Fields are read in exactly the order toByteArray writes them, both big-endian by
        // ByteBuffer default; a reordering on one side has to be mirrored on the other.
        ValidateUtils.notNull(message);
        ByteBuffer in = ByteBuffer.wrap(message);
        // Reused for the card ID and the STM serial number, each 8 BCD bytes, so 16 digits.
        byte[] bcd = new byte[8];
        byte[] idHost = new byte[32];

        // get() is signed, so type bytes of 0x80 and above come back negative.
        messageType = in.get();
        in.get(bcd);
        cardId = fromBcd(bcd);
        actingClientType = IgtScapClientType.getInstance(in.get());
        in.get(idHost);
        // The 32-byte ID field is zero-filled past the text on write; trimming removes that fill
        // and surrounding whitespace.
        actingClientId = TextUtil.trim(TextUtil.newStringSilent(idHost, CharacterSet.UTF8), "\r\n\t \0");
        transactionType = IgtScapTransactionType.getInstance(in.get());
        // Zero means true and any other byte means false; toByteArray writes 0x10 for false.
        transactionDisposition = in.get() == 0;
        transactionDateTime = toCalendar(in.getInt());
        // getInt() is signed and sign-extends into the long, so 0xFFFFFFFF reads as -1.
        transactionAmount = in.getInt();
        cardTransactionId = in.getInt();
        in.get(bcd);
        stmSerialNumber = fromBcd(bcd);
        stmTransactionId = in.getInt();
        nodeMeterMovement = in.getInt();
        currentBalance = in.getInt();
        priorBalance = in.getInt();
        // Unlike the disposition byte, these flags are true only for exactly 0x01.
        cardReported = in.get() == 0x01;
        terminalReported = in.get() == 0x01;
        lastTransaction = in.get() == 0x01;
        writeCount = in.getInt();
        requestReference = in.getInt();
        // The status code takes 4 bytes, not 1 like the other type codes.
        statusCode = IgtScapStatusCode.getInstance(in.getInt());
    }


    /**
     * Dumps this message to the specified output stream.
     * 
     * @param output the output stream
     * @throws IOException on an I/O error
     */
    public void dump(OutputStream output) throws IOException
    {
        // Left open, since closing a PrintStream also closes the caller's stream.
        final PrintStream out = new PrintStream(output);

        out.println("SMARTCARD_REPORT_TRANSACTION");

        out.print("Message Type            : ");
        out.println("0x" + Integer.toHexString(messageType));

        out.print("Card ID                 : ");
        out.println(cardId);

        out.print("Acting Client Type      : ");
        out.print(actingClientType.getLabel());
        out.print(" (");
        out.print(actingClientType.getCode());
        out.println(")");

        out.print("Acting Client ID        : ");
        out.println(actingClientId);

        out.print("Transaction Type        : ");
        out.print(transactionType.getLabel());
        out.print(" (");
        out.print(transactionType.getCode());
        out.println(")");

        out.print("Transaction Disposition : ");
        out.println(transactionDisposition);

        out.print("Transaction Date/Time   : ");
        out.print(DateUtil.formatXML(transactionDateTime));
        out.print(" (");
        out.print(transactionDateTime.getTimeInMillis());
        out.println(")");

        out.print("Transaction Amount      : ");
        // The field holds cents and G2sMeterValue is given it times 1000, so 250 cents becomes
        // 250000.
        out.println(G2sMeterValue.getInstance(transactionAmount * 1000L).formatAsDollars());

        out.print("Card Transaction ID     : ");
        out.println(cardTransactionId);

        out.print("STM Serial Number       : ");
        out.println(stmSerialNumber);

        out.print("STM Transaction ID      : ");
        out.println(stmTransactionId);

        out.print("Node Meter Movement     : ");
        out.println(nodeMeterMovement);

        out.print("Current Balance         : ");
        out.println(G2sMeterValue.getInstance(currentBalance * 1000L).formatAsDollars());

        out.print("Prior Balance           : ");
        out.println(G2sMeterValue.getInstance(priorBalance * 1000L).formatAsDollars());

        out.print("Card Reported           : ");
        out.println(cardReported);

        out.print("Terminal Reported       : ");
        out.println(terminalReported);

        out.print("Last Transaction        : ");
        out.println(lastTransaction);

        out.print("Write Count             : ");
        out.println(writeCount);

        out.print("Request Reference       : ");
        out.println(requestReference);

        out.print("Status Code             : ");
        out.print(statusCode.getLabel());
        out.print(" (");
        out.print(statusCode.getCode());
        out.println(")");
    }


    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj instanceof IgtScapReportTransaction)
        {
            final IgtScapReportTransaction other = (IgtScapReportTransaction) obj;
            // Equal by request reference alone, matching hashCode; different content with the same
            // reference still compares equal.
            return getRequestReference() == other.getRequestReference();
        }

        return false;
    }

    /**
     * @return the actingClientId
     */
    public String getActingClientId()
    {
        return actingClientId;
    }
    
    /**
     * @return the actingClientType
     */
    public IgtScapClientType getActingClientType()
    {
        return actingClientType;
    }
    
    /**
     * @return the cardId
     */
    public String getCardId()
    {
        return cardId;
    }
    
    /**
     * @return the cardTransactionId
     */
    public long getCardTransactionId()
    {
        return cardTransactionId;
    }
    
    /**
     * @return the currentBalance
     */
    public long getCurrentBalance()
    {
        return currentBalance;
    }
    
    /**
     * @return the messageType
     */
    public int getMessageType()
    {
        return messageType;
    }
    
    /**
     * @return the nodeMeterMovement
     */
    public long getNodeMeterMovement()
    {
        return nodeMeterMovement;
    }
    
    /**
     * @return the priorBalance
     */
    public long getPriorBalance()
    {
        return priorBalance;
    }
    
    /**
     * @return the requestReference
     */
    public long getRequestReference()
    {
        return requestReference;
    }


    @Override
    public String getSmartCardMsgHint()
    {
        // Same "32;<reference>" form as the response's host hint, so a request and its response
        // share one hint.
        return TextUtil.format("32;%d", requestReference);
    }
    
    /**
     * @return the statusCode
     */
    public IgtScapStatusCode getStatusCode()
    {
        return statusCode;
    }
    
    /**
     * @return the stmSerialNumber
     */
    public String getStmSerialNumber()
    {
        return stmSerialNumber;
    }
    
    /**
     * @return the stmTransactionId
     */
    public long getStmTransactionId()
    {
        return stmTransactionId;
    }
    
    /**
     * @return the transactionAmount
     */
    public long getTransactionAmount()
    {
        return transactionAmount;
    }
    
    /**
     * @return the transactionDateTime
     */
    public Calendar getTransactionDateTime()
    {
        return transactionDateTime;
    }
    
    /**
     * @return the transactionType
     */
    public IgtScapTransactionType getTransactionType()
    {
        return transactionType;
    }
    
    /**
     * @return the writeCount
     */
    public long getWriteCount()
    {
        return writeCount;
    }

    @Override
    public int hashCode()
    {
        final int prime = 37;
        int result = 17;
        // Only requestReference contributes, keeping this in step with equals.
        result = prime * result + HashUtil.calculate(requestReference);
        return result;
    }

    /**
     * @return the cardReported
     */
    public boolean isCardReported()
    {
        return cardReported;
    }

    /**
     * @return the lastTransaction
     */
    public boolean isLastTransaction()
    {
        return lastTransaction;
    }

    /**
     * @return the terminalReported
     */
    public boolean isTerminalReported()
    {
        return terminalReported;
    }

    /**
     * @return the transactionDisposition
     */
    public boolean isTransactionDisposition()
    {
        return transactionDisposition;
    }

    @Override
    public byte[] toByteArray()
    {
        // 95 bytes: type 1, card BCD 8, client type 1, client ID 32, transaction type 1,
        // disposition 1, time 4, amount 4, card ID 4, STM BCD 8, STM ID 4, movement 4, balances 8,
        // flags 3, write count 4, reference 4, status 4. A new field means a new size, or put
        // overflows.
        ByteBuffer out = ByteBuffer.allocate(95);
        out.put((byte) messageType);
        out.put(toBcd(cardId));
        out.put((byte) actingClientType.getCode());
        out.put(toByteStream(actingClientId, 32));
        out.put((byte) transactionType.getCode());
        out.put((byte) (transactionDisposition ? 0x00 : 0x10));
        // Seconds since the epoch, with sub-second milliseconds dropped, so 1500 ms becomes 1;
        // toCalendar reverses this.
        out.putInt((int) (transactionDateTime.getTimeInMillis() / 1000));
        // Each long is narrowed to 4 bytes, so bits above 32 are lost.
        out.putInt((int) transactionAmount);
        out.putInt((int) cardTransactionId);
        out.put(toBcd(stmSerialNumber));
        out.putInt((int) stmTransactionId);
        out.putInt((int) nodeMeterMovement);
        out.putInt((int) currentBalance);
        out.putInt((int) priorBalance);
        out.put((byte) (cardReported ? 0x01 : 0x00));
        out.put((byte) (terminalReported ? 0x01 : 0x00));
        out.put((byte) (lastTransaction ? 0x01 : 0x00));
        out.putInt((int) writeCount);
        out.putInt((int) requestReference);
        out.put(toByteStream(statusCode.getCode()));

        return out.array();
    }

    /**
     * Decodes BCD byte array to the String representation.
     * 
     * @param buffer the buffer
     * @return the decoded string
     */
    private String fromBcd(byte[] buffer)
    {
        long bcd = BcdUtil.toLong(buffer);
        // Zero-padded to 16 characters, so 1234 becomes "0000000000001234", which toBcd parses
        // back unchanged.
        return TextUtil.zeroPad(bcd, 16);
    }

    /**
     * Encodes a String to BCD as a byte array.
     * 
     * @param content the String to be encoded
     * @return an array of bytes representing the BCD
     */
    private byte[] toBcd(String content)
    {
        // parseLong accepts leading zeros; null, empty or non-digit content throws
        // NumberFormatException.
        long source = Long.parseLong(content);
        return BcdUtil.toBcd(source, 8);
    }

    /**
     * Converts a long value to a byte stream.
     * 
     * @param value the long value to convert
     * @return the byte stream
     */
    private byte[] toByteStream(long value)
    {
        // Low 32 bits in big-endian order, so 5 becomes 00 00 00 05.
        ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt((int) value);
        return bb.array();
    }

    /**
     * Converts a String to a byte stream.
     * 
     * @param string the String to convert
     * @param length the length of the byte array to return;
     *               the string is padded with zeroes if larger than the
     *               string
     * @return the byte stream
     */
    private byte[] toByteStream(String string, final int length)
    {
        // Uses the platform default charset. A shorter string is followed by zeroes from allocate;
        // a longer one throws BufferOverflowException.
        ByteBuffer bb = ByteBuffer.allocate(length).put(string.getBytes());
        return bb.array();
    }

    /**
     * Converts a value in seconds to a Calendar date.
     * 
     * @param value the value to convert
     * @return the Calendar date
     */
    private Calendar toCalendar(long value)
    {
        // Input is seconds since the epoch, the unit toByteArray writes.
        return DateUtil.newInstance(value * 1000L);
    }
}
