package com.talrolin.gsa.g2s.common.smartcard.scap.igt.utils;

import uber.prime.exceptions.UberRuntimeException;

/**
 * Packed BCD as SCAP carries it: two decimal digits a byte, the most significant digit first.
 */
public final class BcdUtil
{
    /** Hidden. */
    private BcdUtil()
    {
        super();
    }

    /**
     * Encodes a value as packed BCD, zero-filled on the left; 1234 in 3 bytes is 00 12 34.
     * 
     * @param value the value, not negative
     * @param bytes the length of the result
     * @return the BCD bytes
     * @throws UberRuntimeException when the value is negative or has more than 2 * bytes digits
     */
    public static byte[] toBcd(final long value, final int bytes)
    {
        final byte[] result = new byte[bytes];
        long rest = value;
        for (int i = bytes - 1; i >= 0 && rest > 0; i--)
        {
            result[i] = (byte) (((rest / 10 % 10) << 4) | (rest % 10));
            rest /= 100;
        }
        if (value < 0 || rest != 0)
        {
            throw new UberRuntimeException("Value " + value + " does not fit in " + bytes + " BCD bytes.");
        }
        return result;
    }

    /**
     * Decodes packed BCD; 00 12 34 is 1234.
     * 
     * @param bcd the BCD bytes, most significant first
     * @return the value
     */
    public static long toLong(final byte[] bcd)
    {
        long result = 0L;
        for (final byte b : bcd)
        {
            result = result * 100 + ((b >> 4) & 0x0f) * 10 + (b & 0x0f);
        }
        return result;
    }
}
