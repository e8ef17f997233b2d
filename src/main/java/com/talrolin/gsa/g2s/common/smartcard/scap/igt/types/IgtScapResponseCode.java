/*
 * Maps the codes 0 through 11 returned by the card processor to constants with labels. Code 0 is
 * success, and each other code names one specific rejection. getInstance turns a received code
 * into a constant, and getCode and toString give the number and the label.
 */
package com.talrolin.gsa.g2s.common.smartcard.scap.igt.types;

import uber.prime.exceptions.UberRuntimeException;

/**
 * Enum to represent the various responses from the SCAP processor.
 *
 */
public enum IgtScapResponseCode
{
	SMARTCARD_BALANCE_MISMATCH(10, "Balance Mismatch"),
	SMARTCARD_BANNED_SAM(3, "Banned SAM"),
	SMARTCARD_CARD_DISABLED(5, "Card Disabled"),
	SMARTCARD_CARD_EXPIRED(7, "Card Expired"),
	SMARTCARD_CARD_INVALID(6, "Card Invalid"),
	SMARTCARD_CARD_NOT_FOUND(4, "Card Not Found"),
	SMARTCARD_DEVICE_NOT_AUTHORIZED(1, "Device Not Authorized"),
	SMARTCARD_MAX_CARD_BALANCE_EXCEEDED(8, "Max Card Balance Exceeded"),
	SMARTCARD_SAM_NOT_AUTHORZIED(2, "SAM Not Authorized"),
	SMARTCARD_SIGNATURE_MISMATCH(11, "Signature Mismatch"),
	SMARTCARD_SUCCESS(0, "Success"),
	SMARTCARD_TRAN_SEQ_MISMATCH(9, "Transaction Sequence Mismatch");

	private int code;
	private String label;

	/**
	 * Checks every constant for an exact match and does not mask the value, unlike the status-code
	 * and transaction-type lookups. Any code outside 0 through 11, including a negative one,
	 * throws UberRuntimeException with the rejected code in its message.
	 */
	public static IgtScapResponseCode getInstance(final int code)
	{
		for (final IgtScapResponseCode value : IgtScapResponseCode.values())
		{
			if (value.code == code)
			{
				return value;
			}
		}
		throw new UberRuntimeException("Unknown IGT SCAP Response Code found: '" + code + "'");
	}// getInstance

	private IgtScapResponseCode(final int code, final String label)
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

	/**
	 * Gives the label, for example "Transaction Sequence Mismatch", not the constant name.
	 */
	@Override
	public String toString()
	{
		return label;
	}// toString
}// IgtScapResponseCode
