/*
 * Maps IGT status codes to constants with labels: 0 means no error, and 89 through 99 name
 * particular error conditions. getInstance keeps only the low byte of the value it is given before
 * matching, so a code carried in a wider integer still resolves. getCode returns the plain stored
 * number.
 */
package com.talrolin.gsa.g2s.common.smartcard.scap.igt.types;

import uber.prime.exceptions.UberRuntimeException;

/**
 * Enum to represent the various status codes for the various conditions in the IGT SCAP system.
 *
 */
public enum IgtScapStatusCode
{
	SMARTCARD_BLACKLISTED_SAM_DETECTED(97, "Blacklisted SAM Detected"),
	SMARTCARD_BLOCKED_CARD(89, "Blocked Card"),
	SMARTCARD_CARD_COUNT_EXCEEDED(95, "Card Count Exceeded"),
	SMARTCARD_CARD_IO_ERROR(96, "Card I/O Error"),
	SMARTCARD_EGM_COUNT_EXCEEDED(92, "EGM Count Exceeded"),
	SMARTCARD_FROM_CARD_LIMIT_EXCEEDED(94, "From Card Limit Exceeded"),
	SMARTCARD_FROM_EGM_LIMIT_EXCEEDED(91, "From EGM Limit Exceeded"),
	SMARTCARD_OTHER_ERROR(99, "Other Error"),
	SMARTCARD_STATUS_NO_ERROR(0, "No Error"),
	SMARTCARD_SYSTEM_ERROR(98, "System Error"),
	SMARTCARD_TO_CARD_LIMT_EXCEEDED(93, "To Card Limit Exceeded"),
	SMARTCARD_TO_EGM_LIMIT_EXCEEDED(90, "To EGM Limit Exceeded");

	/**
	 * Keeps the low 8 bits, so only values from 0 to 255 can ever be compared.
	 */
	private static final int MASK = 0xff;

	private int code;
	private String label;

	public static IgtScapStatusCode getInstance(final int code)
	{
		// Masks the code before matching. For example, 353 (0x161) becomes 97 and resolves to
		// BLACKLISTED_SAM_DETECTED. A masked value with no matching constant, such as -1 becoming
		// 255, throws. The message shows the original unmasked code.
		final int check = code & MASK;
		for (final IgtScapStatusCode value : IgtScapStatusCode.values())
		{
			if (value.code == check)
			{
				return value;
			}
		}
		throw new UberRuntimeException("Unknown IGT SCAP Status Code found: '" + code + "'");
	}// getInstance

	private IgtScapStatusCode(final int code, final String label)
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
}// IgtScapStatusCode
