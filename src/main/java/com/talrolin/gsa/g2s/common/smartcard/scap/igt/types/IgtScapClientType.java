/*
 * Maps the integer codes 1 through 7, one for each kind of client of the card processor, to
 * constants with labels. getInstance and getCode convert in both directions, and toString shows
 * the label.
 */
package com.talrolin.gsa.g2s.common.smartcard.scap.igt.types;

import uber.prime.exceptions.UberRuntimeException;

/**
 * Enum to represent the various clients of the SCAP processor.
 *
 */
public enum IgtScapClientType
{
	SMARTCARD_CLIENT_CARDINIT(5, "Card Init"),
	SMARTCARD_CLIENT_CASHIER(3, "Cashier"),
	SMARTCARD_CLIENT_CTA(6, "CTA"),
	SMARTCARD_CLIENT_EGM(1, "EGM"),
	SMARTCARD_CLIENT_KIOSK(2, "Kiosk"),
	SMARTCARD_CLIENT_PATRON_MANAGEMENT(4, "Patron Management"),
	SMARTCARD_CLIENT_SCMS(7, "SCMS");

	private int code;
	private String label;

	/**
	 * Checks every constant for an exact code match, because the alphabetical order of the
	 * constants does not follow the codes. An unknown value, such as 0 or 8, throws
	 * UberRuntimeException with the rejected code in its message.
	 */
	public static IgtScapClientType getInstance(final int code)
	{
		for (final IgtScapClientType value : IgtScapClientType.values())
		{
			if (value.code == code)
			{
				return value;
			}
		}
		throw new UberRuntimeException("Unknown IGT SCAP Client Type found: '" + code + "'");
	}// getInstance

	private IgtScapClientType(final int code, final String label)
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
}// IgtScapClientType
