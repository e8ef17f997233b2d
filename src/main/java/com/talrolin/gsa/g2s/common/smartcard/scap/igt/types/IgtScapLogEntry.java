package com.talrolin.gsa.g2s.common.smartcard.scap.igt.types;

import com.talrolin.gsa.g2s.common.smartcard.scap.igt.IgtScapReportTransactionResponse;
import com.radblue.gsa.common.smartcard.types.ScLogEntry;
import com.radblue.gsa.g2s.core.types.G2sMeterValue;

import java.util.Calendar;

/**
 * An extension of {@link ScLogEntry} that adds the additional requirements needed to record on IGT smart card system.
 */
public interface IgtScapLogEntry extends ScLogEntry
{
	public IgtScapClientType getActiveClientType ();

	public String getCardId ();

	public String getCardSerialNumber ();

	/**
	 * Transaction counter taken from the card, separate from getStmTransactionId, which comes from
	 * the secure transaction module.
	 */
	public long getCardTransactionId ();

	public G2sMeterValue getCurrentBalance ();

	public G2sMeterValue getPriorBalance ();

	public IgtScapStatusCode getStatusCode ();

	public String getStmSerialNumber ();

	public long getStmTransactionId ();

	public Calendar getTransactionDateTime ();

	public IgtScapTransactionType getTransactionType ();

	public long getWriteCount ();

	/**
	 * Card-reported and terminal-reported are independent flags, so an entry can be reported by
	 * the card but not by the terminal.
	 */
	public boolean isCardReported ();

	public boolean isTerminalReported ();

	public boolean isTransactionDisposed ();

	/**
	 * Updates this entry from a report transaction response.
	 *
	 * @param response The {@link IgtScapReportTransactionResponse} response.
	 */
	public void update (IgtScapReportTransactionResponse response);

}// IgtScapLogEntry
