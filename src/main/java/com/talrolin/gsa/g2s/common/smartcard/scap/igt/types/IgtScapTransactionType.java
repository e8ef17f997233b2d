/*
 * Maps IGT transaction-type codes to constants: plain credit and debit, plus "final" variants that
 * set the high bit of the same byte. getInstance masks its input to one byte before matching, and
 * getCode returns the stored value.
 */
package com.talrolin.gsa.g2s.common.smartcard.scap.igt.types;

import uber.prime.exceptions.UberRuntimeException;

/**
 * Enum to represent the types of transactions supported by the IGT SCAP system.
 *
 */
public enum IgtScapTransactionType
{
	SMARTCARD_TRANSACTION_CREDIT(1, "Credit"),
	/**
	 * The final variants are 1 and 2 with bit 0x80 added, giving 0x81 (129) and 0x82 (130).
	 */
	SMARTCARD_TRANSACTION_CREDIT_FINAL(0x81, "Credit Final"),
	SMARTCARD_TRANSACTION_DEBIT(2, "Debit"),
	SMARTCARD_TRANSACTION_DEBIT_FINAL(0x82, "Debit Final");

	private static final int MASK = 0xff;

	private int code;
	private String label;

	public static IgtScapTransactionType getInstance(final int code)
	{
		// Masking lets a signed byte resolve. For example, -127 & 0xff is 0x81, which gives
		// CREDIT_FINAL, and 0x182 gives DEBIT_FINAL. Any other byte value throws.
		final int check = code & MASK;
		for (final IgtScapTransactionType value : IgtScapTransactionType.values())
		{
			if (value.code == check)
			{
				return value;
			}
		}
		throw new UberRuntimeException("Unknown IGT SCAP Transaction Type found: '" + code + "'");
	}// getInstance

	private IgtScapTransactionType(final int code, final String label)
	{
		this.code = code;
		this.label = label;
	}// constructor

	public int getCode()
	{
		return code;
	}// getCode

	public String getLabel()
	{
		return label;
	}// getLabel

	@Override
	public String toString()
	{
		return label;
	}// toString

}// IgtScapTransactionType
