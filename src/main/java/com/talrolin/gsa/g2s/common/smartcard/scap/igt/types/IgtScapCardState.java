/*
 * Maps the integer card-state codes 0 through 5 to constants with display labels, and back.
 * getInstance turns a received code into a constant, getCode gives the number to send or store,
 * and toString gives the label.
 */
package com.talrolin.gsa.g2s.common.smartcard.scap.igt.types;

import uber.prime.exceptions.UberRuntimeException;

/**
 * Enum to represent the various states of the card in the IGT SCAP system.
 */
public enum IgtScapCardState
{
	SMARTCARD_STATE_CLOSED(2, "Closed"),
	SMARTCARD_STATE_DRAWDOWN(5, "Draw Down"),
	SMARTCARD_STATE_EXPIRED(3, "Expired"),
	SMARTCARD_STATE_INITIALIZED(0, "Initialized"),
	SMARTCARD_STATE_ISSUED(1, "Issued"),
	SMARTCARD_STATE_RECYCLED(4, "Recycled");

	private int code;
	private String label;

	/**
	 * Checks every constant for an exact code match. The constants are listed alphabetically, so
	 * ordinal() is not the code and lookups must go through the code. An unknown code such as 6
	 * throws instead of returning null.
	 */
	public static IgtScapCardState getInstance(final int code)
	{
		for (final IgtScapCardState value : IgtScapCardState.values())
		{
			if (value.code == code)
			{
				return value;
			}
		}
		throw new UberRuntimeException("Unknown IGT SCAP Card State found: '" + code + "'");
	}// getInstance

	private IgtScapCardState(final int code, final String label)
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
	 * Returns the label, so concatenation prints "Draw Down" rather than the constant name, which
	 * name() still gives.
	 */
	@Override
	public String toString()
	{
		return label;
	}// toString
}// IgtScapCardState
