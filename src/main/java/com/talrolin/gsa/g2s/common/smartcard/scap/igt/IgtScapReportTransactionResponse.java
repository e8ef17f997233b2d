package com.talrolin.gsa.g2s.common.smartcard.scap.igt;

import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapCardState;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapResponseCode;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.utils.BcdUtil;
import com.radblue.gsa.common.smartcard.scap.ScapResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.Objects;

import org.apache.commons.io.HexDump;

import uber.prime.utils.RandomUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.ValidateUtils;

/**
 * The Response portion of the Reporting Transaction exchange.
 */
public class IgtScapReportTransactionResponse implements ScapResponse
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
    public static IgtScapReportTransactionResponse newInstance(final byte[] message)
    {
        // Parsing happens in the private constructor; a too-short array fails there with
        // BufferUnderflowException.
        return new IgtScapReportTransactionResponse(message);
    }

    /** The type of message. */
    private final byte messageType;
    /** The smart card ID. */
    private final String cardId;
    /** The request reference, a.k.a the sequence number. */
    private final long requestReference;
    /** Response data field, 128 bytes. */
    private final byte[] responseData;
    /** Card Blocked Flag. */
    private boolean cardBlocked;
    /** The smartcard's state. */
    private IgtScapCardState cardState;
    /** The response code. */
    private IgtScapResponseCode responseCode;


    /**
     * Constructor.
     * Sets some defaults for the properties of the message.
     * 
     * @param request the transaction request
     */
    public IgtScapReportTransactionResponse(IgtScapReportTransaction request)
    {
        // Echoes the request's card ID and reference so the response pairs with that request.
        this(request.getCardId(), request.getRequestReference());
    }
    
    /**
     * Constructor.
     * Sets some defaults for the properties of the message.
     * 
     * @param cardId the smart card ID
     * @param reference the sequence number
     */
    public IgtScapReportTransactionResponse(final String cardId, final long reference)
    {
        // The int constant 0x32 fits in a byte, so no cast is needed.
        messageType = MESSAGE_TYPE;
        this.cardId = cardId;
        requestReference = reference;
        cardBlocked = false;
        cardState = IgtScapCardState.SMARTCARD_STATE_ISSUED;
        responseCode = IgtScapResponseCode.SMARTCARD_SUCCESS;
        // The 128-byte data field is filled with random bytes, not left zero.
        responseData = new byte[128];
        RandomUtil.nextBytes(responseData);
    }


    /**
     * Instantiates from a message byte stream.
     */
    private IgtScapReportTransactionResponse(byte[] message)
    {
        // Wire order is type, 8-byte BCD card ID, 128 data bytes, blocked flag, state, 4-byte
        // reference, then 4-byte response code, matching toByteArray.
        ValidateUtils.notNull(message);
        ByteBuffer in = ByteBuffer.wrap(message);
        byte[] bcd = new byte[8];

        messageType = in.get();
        in.get(bcd);
        cardId = fromBcd(bcd);
        responseData = new byte[128];
        in.get(responseData);
        // Any nonzero byte counts as blocked; toByteArray writes 0x01.
        cardBlocked = in.get() != 0;
        cardState = IgtScapCardState.getInstance(in.get());
        requestReference = in.getInt();
        responseCode = IgtScapResponseCode.getInstance(in.getInt());
    }

    /**
     * A fluent API to set {@link #cardBlocked}.
     *
     * @param blocked {@link #cardBlocked}
     * @return this object for fluency
     */
    public IgtScapReportTransactionResponse cardBlocked(boolean blocked)
    {
        // The fluent setters change this instance in place, which is why these three fields are
        // not final.
        this.cardBlocked = blocked;
        return this;
    }

    /**
     * A fluent API to set {@link #cardState}.
     *
     * @param state {@link #cardState}
     * @return this object for fluency
     */
    public IgtScapReportTransactionResponse cardState(IgtScapCardState state)
    {
        this.cardState = state;
        return this;
    }


    /**
     * Dumps this message to the specified output stream.
     * 
     * @param output the output stream
     * @throws IOException on an I/O error
     */
    public void dump(OutputStream output) throws IOException
    {
        final PrintStream out = new PrintStream(output);

        out.println("SMARTCARD_REPORT_TRANSACTION Response");

        out.print("Message Type      : ");
        // Printed as signed decimal, so 0x32 shows as 50, unlike the hex in the request dump.
        out.println(messageType);

        out.print("Card ID           : ");
        out.println(cardId);

        out.println("Response Data     : ");
        // Offset 0 and start index 0 print all 128 bytes, with addresses counted from 0.
        HexDump.dump(responseData, 0, out, 0);

        out.print("Card Blocked      : ");
        out.println(cardBlocked);

        out.print("Card State        : ");
        out.print(cardState.getLabel());
        out.print(" (");
        out.print(cardState.getCode());
        out.println(")");

        out.print("Request Reference : ");
        out.println(requestReference);

        out.print("Response Code     : ");
        out.print(responseCode.getLabel());
        out.print(" (");
        out.print(responseCode.getCode());
        out.println(")");
    }

    @Override
    public boolean equals(final Object obj)
    {

        if (this == obj)
        {
            return true;
        }

        if (obj == null)
        {
            return false;
        }

        if (!(obj instanceof IgtScapReportTransactionResponse))
        {
            return false;
        }

        final IgtScapReportTransactionResponse other = (IgtScapReportTransactionResponse) obj;
        return requestReference == other.requestReference && cardBlocked == other.cardBlocked
                && Objects.equals(cardId, other.cardId) && cardState == other.cardState
                && responseCode == other.responseCode;
    }

    /**
     * @return the cardId
     */
    public String getCardId()
    {
        return cardId;
    }
    
    /**
     * @return the cardState
     */
    public IgtScapCardState getCardState()
    {
        return cardState;
    }

    @Override
    public String getHostMsgHint()
    {
        return TextUtil.format("32;%d", requestReference);
    }

    /**
     * @return the messageType
     */
    public int getMessageType()
    {
        return messageType;
    }
    
    /**
     * @return the requestReference
     */
    public long getRequestReference()
    {
        return requestReference;
    }
    
    /**
     * @return the responseCode
     */
    public IgtScapResponseCode getResponseCode()
    {
        return responseCode;
    }
    
    /**
     * @return the responseData
     */
    public byte[] getResponseData()
    {
        // Returns the internal array, so changes to it show up in later toByteArray output.
        return responseData;
    }

    @Override
    public int hashCode()
    {
        final int prime = 37;
        int result = 17;
        result = prime * result + 0;
        return result;
    }

    /**
     * @return the cardBlocked
     */
    public boolean isCardBlocked()
    {
        return cardBlocked;
    }

    /**
     * A fluent API to set {@link #responseCode}.
     *
     * @param code {@link #responseCode}
     * @return this object for fluency
     */
    public IgtScapReportTransactionResponse responseCode(IgtScapResponseCode code)
    {
        this.responseCode = code;
        return this;
    }

    @Override
    public byte[] toByteArray()
    {
        // 147 bytes = 1 + 8 + 128 + 1 + 1 + 4 + 4; responseData has to stay 128 bytes to fill it
        // exactly.
        ByteBuffer out = ByteBuffer.allocate(147);
        out.put(messageType);
        out.put(toBcd(cardId));
        out.put(responseData);
        out.put((byte) (cardBlocked ? 0x01 : 0x00));
        out.put((byte) cardState.getCode());
        // Narrowed to 4 bytes, so bits above 32 are dropped.
        out.putInt((int) requestReference);
        out.putInt(responseCode.getCode());

        return out.array();
    }

    /**
     * Encodes a String to BCD as a byte array.
     * 
     * @param content the String to be encoded
     * @return an array of bytes representing the BCD
     */
    byte[] toBcd(String content)
    {
        // parseLong accepts leading zeros; null, empty or non-digit content throws
        // NumberFormatException.
        long source = Long.parseLong(content);
        return BcdUtil.toBcd(source, 8);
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
        // Not zero-padded, unlike the request's fromBcd, so 1234 stays "1234"; toBcd still parses
        // it.
        return Long.toString(bcd);
    }
}
