/*
 * Holds one smart-card transfer record, with the card, the secure transaction module, the balance
 * and the reporting details on top of the base log entry. There are three ways to build an entry:
 * from a persisted XML element, as a copy of another entry, or from a live card when a transfer
 * starts. toXML writes the same attributes that the Element constructor reads back, and the enum
 * fields are stored as their numeric codes. Every field is fixed after construction except the
 * disposed flag, which setTransactionDisposed or update can change later.
 */
package com.talrolin.gsa.g2s.common.smartcard.scap.igt.types;

import com.talrolin.gsa.g2s.common.smartcard.scap.igt.IgtScapReportTransactionResponse;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtScSmartCard;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtSecureTransactionModule;
import com.radblue.gsa.common.smartcard.types.ScLogEntry;
import com.radblue.gsa.common.smartcard.types.ScLogEntryImpl;
import com.radblue.gsa.g2s.core.enums.ScDirection;
import com.radblue.gsa.g2s.core.types.G2sAmount;
import com.radblue.gsa.g2s.core.types.G2sMeterValue;

import java.util.Calendar;

import org.w3c.dom.Element;

import uber.prime.types.XmlContentBuilder;
import uber.prime.utils.DateUtil;
import uber.prime.utils.W3CUtils;

public final class IgtScapLogEntryImpl extends ScLogEntryImpl implements IgtScapLogEntry
{
	private final IgtScapClientType activeClientType;
	private final String			cardId;
	private final boolean			cardReported;
	private final String			cardSerialNumber;
	private final long				cardTransactionId;
	private final G2sMeterValue		currentBalance;
	private final G2sMeterValue		priorBalance;
	private final IgtScapStatusCode	statusCode;
	private final String			stmSerialNumber;
	private final long				stmTransactionId;
	private final boolean			terminalReported;
	private final Calendar			transactionDateTime;
	/**
	 * The only mutable field, so it is the only state that changes after construction.
	 */
	private boolean					transactionDisposed;
	private final IgtScapTransactionType	transactionType;
	private final long				writeCount;

	/**
	 * These attribute names are the persisted format that toXML and the Element constructor share,
	 * so renaming one makes older stored entries load with defaults instead.
	 */
	private static final String	ATTR_ACTIVE_CLIENT_TYPE		= "active-client-type";
	private static final String	ATTR_CARD_ID				= "card-id";
	private static final String	ATTR_CARD_REPORTED			= "card-reported";
	private static final String	ATTR_CARD_SERIAL_NUMBER		= "card-serial-number";
	private static final String	ATTR_CARD_TRANSACTION_ID	= "card-transaction-id";
	private static final String	ATTR_CURRENT_BALANCE		= "current-balance";
	private static final String	ATTR_PRIOR_BALANCE			= "prior-balance";
	private static final String	ATTR_STATUS_CODE			= "status-code";
	private static final String	ATTR_STM_SERIAL_NUMBER		= "stm-serial-number";
	private static final String	ATTR_STM_TRANSACTION_ID		= "stm-transaction-id";
	private static final String	ATTR_TERMINAL_REPORTED		= "terminal-reported";
	private static final String	ATTR_TRANSACTION_DATE_TIME	= "transaction-date-time";
	private static final String	ATTR_TRANSACTION_DISPOSED	= "transaction-disposed";
	private static final String	ATTR_TRANSACTION_TYPE		= "transaction-type";
	private static final String	ATTR_WRITE_COUNT			= "write-count";

	/**
	 * Used only by the transaction-start constructor when no transaction module is passed.
	 */
	private static final String		DEFAULT_STM_SERIAL_NUMBER		= "1234567812345678";
	private static final long		DEFAULT_STM_TRANSACTION_ID		= 0l;

	/**
	 * Constructor used when creating this log entry from persistence.
	 *
	 * @param root The {@link Element} root node to load attributes from.
	 */
	public IgtScapLogEntryImpl (final Element root)
	{
		// The base class reads its own attributes first, and the lines below add only the IGT
		// ones.
		super(root);

		// A missing attribute falls back to a default: the EGM client, no error, debit-final type,
		// zero balances and counters, and DateUtil.ZERO_CALENDAR. A stored code that getInstance
		// does not recognise throws, so the element fails to load rather than yielding a partial
		// entry.
		activeClientType = IgtScapClientType.getInstance(W3CUtils.getAttribute(root, ATTR_ACTIVE_CLIENT_TYPE, IgtScapClientType.SMARTCARD_CLIENT_EGM.getCode()));
		cardId = W3CUtils.getAttribute(root, ATTR_CARD_ID);
		cardReported = W3CUtils.getAttribute(root, ATTR_CARD_REPORTED, false);
		cardTransactionId = W3CUtils.getAttribute(root, ATTR_CARD_TRANSACTION_ID, 0l);
		currentBalance = G2sMeterValue.getInstance(W3CUtils.getAttribute(root, ATTR_CURRENT_BALANCE, 0l));
		priorBalance = G2sMeterValue.getInstance(W3CUtils.getAttribute(root, ATTR_PRIOR_BALANCE, 0l));
		stmSerialNumber = W3CUtils.getAttribute(root, ATTR_STM_SERIAL_NUMBER);
		statusCode = IgtScapStatusCode.getInstance(W3CUtils.getAttribute(root, ATTR_STATUS_CODE, IgtScapStatusCode.SMARTCARD_STATUS_NO_ERROR.getCode()));
		stmTransactionId = W3CUtils.getAttribute(root, ATTR_STM_TRANSACTION_ID, 0l);
		terminalReported = W3CUtils.getAttribute(root, ATTR_TERMINAL_REPORTED, false);
		transactionDateTime = DateUtil.newInstance(W3CUtils.getAttribute(root, ATTR_TRANSACTION_DATE_TIME, DateUtil.ZERO_CALENDAR));
		transactionDisposed = W3CUtils.getAttribute(root, ATTR_TRANSACTION_DISPOSED, false);
		transactionType = IgtScapTransactionType.getInstance(W3CUtils.getAttribute(root, ATTR_TRANSACTION_TYPE, IgtScapTransactionType.SMARTCARD_TRANSACTION_DEBIT_FINAL.getCode()));
		writeCount = W3CUtils.getAttribute(root, ATTR_WRITE_COUNT, 0l);
		cardSerialNumber = W3CUtils.getAttribute(root, ATTR_CARD_SERIAL_NUMBER);
	}// constructor

	/**
	 * Copy Constructor
	 *
	 * @param igtLogEntry The {@link IgtScapLogEntry} to copy the information from.
	 */
	public IgtScapLogEntryImpl (final IgtScapLogEntry igtLogEntry)
	{
		// Takes the base values and the IGT values alike from the source's getters. The disposed
		// flag therefore carries over as well.
		super(igtLogEntry.getNumber(),
			igtLogEntry.getDirection(),
			igtLogEntry.getEntity(),
			igtLogEntry.getReqAmt(),
			igtLogEntry.getTransAmt(),
			igtLogEntry.getException());

		activeClientType = igtLogEntry.getActiveClientType();
		cardId = igtLogEntry.getCardId();
		cardReported = igtLogEntry.isCardReported();
		cardTransactionId = igtLogEntry.getCardTransactionId();
		currentBalance = G2sMeterValue.getInstance(igtLogEntry.getCurrentBalance());
		priorBalance = G2sMeterValue.getInstance(igtLogEntry.getPriorBalance());
		stmSerialNumber = igtLogEntry.getStmSerialNumber();
		statusCode = igtLogEntry.getStatusCode();
		stmTransactionId = igtLogEntry.getStmTransactionId();
		terminalReported = igtLogEntry.isTerminalReported();
		transactionDateTime = DateUtil.newInstance(igtLogEntry.getTransactionDateTime());
		transactionDisposed = igtLogEntry.isTransactionDisposed();
		transactionType = igtLogEntry.getTransactionType();
		writeCount = igtLogEntry.getWriteCount();
		cardSerialNumber = igtLogEntry.getCardSerialNumber();
	}// constructor

	/**
	 * Constructor used at the start of a transaction.
	 *
	 * @param smartCard The {@link IgtScSmartCard} the transaction is made with.
	 * @param stm The {@link IgtSecureTransactionModule}, or null to use the default serial number and transaction id.
	 */
	public IgtScapLogEntryImpl (final long number,
			final ScDirection direction,
			final String entity,
			final G2sAmount reqAmt,
			final G2sAmount transAmt,
			final ScLogEntry.Exception exception,
			final IgtScSmartCard smartCard,
			final IgtSecureTransactionModule stm)
	{
		super(number,
			direction,
			entity,
			reqAmt,
			transAmt,
			exception);

		// smartCard must not be null, and neither may transAmt, whose cashable amount is read
		// below. stm may be null.
		cardId = smartCard.getIdNumber();

		// The card balance is taken as the balance after the transfer, and the balance before it
		// is worked back from that. For example, with a balance of 500 and a transfer of 200,
		// FROM_EGM gives a prior balance of 300 (money came onto the card), and any other
		// direction gives 700 (money left the card).
		final G2sMeterValue current = smartCard.getBalanceAmt().getCashableAmount();
		final G2sMeterValue prior = direction == ScDirection.FROM_EGM ?
			current.subtractBy(transAmt.getCashableAmount()) :
			current.addTo(transAmt.getCashableAmount());

		// A new entry always starts as an EGM transaction with no error. It starts reported to the
		// card but not yet to the terminal, and not disposed.
		activeClientType = IgtScapClientType.SMARTCARD_CLIENT_EGM;
		cardReported = true;
		cardTransactionId = smartCard.getTransactionId();
		currentBalance = current;
		priorBalance = prior;
		stmSerialNumber = stm == null ? DEFAULT_STM_SERIAL_NUMBER : stm.getSerialNumber();
		statusCode = IgtScapStatusCode.SMARTCARD_STATUS_NO_ERROR;
		stmTransactionId = stm == null ? DEFAULT_STM_TRANSACTION_ID : stm.getTransactionId();
		terminalReported = false;
		// Integer division drops the milliseconds, so the stored time has whole-second precision.
		// For example, 1234567 ms becomes 1234000 ms.
		transactionDateTime = DateUtil.newInstance( DateUtil.newInstance().getTimeInMillis() / 1000 * 1000 ); // Strip MSec
		transactionDisposed = false;
		// Matches the balance arithmetic above: FROM_EGM is recorded as credit-final and every
		// other direction as debit-final.
		transactionType = (direction == ScDirection.FROM_EGM ?
				IgtScapTransactionType.SMARTCARD_TRANSACTION_CREDIT_FINAL :
				IgtScapTransactionType.SMARTCARD_TRANSACTION_DEBIT_FINAL);
		writeCount = smartCard.getWriteCount();
		cardSerialNumber = smartCard.getSerialNumber();
	}// constructor

	/**
	 * Defers wholly to the base class, so none of the fields declared here take part in equality.
	 */
	@Override
	public boolean equals (final Object obj)
	{
		return super.equals(obj);
	}// equals

	@Override
	public IgtScapClientType getActiveClientType ()
	{
		return (this.activeClientType);
	}// getActiveClientType

	@Override
	public String getCardId ()
	{
		return (this.cardId);
	}// getCardId

	@Override
	public String getCardSerialNumber ()
	{
		return (this.cardSerialNumber);
	}// getCardSerialNumber

	@Override
	public long getCardTransactionId ()
	{
		return (this.cardTransactionId);
	}// getCardTransactionId

	@Override
	public G2sMeterValue getCurrentBalance ()
	{
		return (currentBalance);
	}// getCurrentBalance

	@Override
	public G2sMeterValue getPriorBalance ()
	{
		return (priorBalance);
	}// getPriorBalance

	@Override
	public IgtScapStatusCode getStatusCode ()
	{
		return (this.statusCode);
	}// getStatusCode

	@Override
	public String getStmSerialNumber ()
	{
		return (this.stmSerialNumber);
	}// getStmSerialNumber

	@Override
	public long getStmTransactionId ()
	{
		return (this.stmTransactionId);
	}// getStmTransactionId

	@Override
	public Calendar getTransactionDateTime ()
	{
		return (this.transactionDateTime);
	}// getTransactionDateTime

	@Override
	public IgtScapTransactionType getTransactionType ()
	{
		return (this.transactionType);
	}// getTransactionType

	@Override
	public long getWriteCount ()
	{
		return (this.writeCount);
	}// getWriteCount

	/**
	 * Gives 17 * 37 + super.hashCode(), which is 629 plus the base hash. The hash therefore
	 * depends on the same base state as equals.
	 */
	@Override
	public int hashCode ()
	{
		int retval;

		retval = 17;
		retval = 37 * retval + super.hashCode();

		return (retval);
	}// hashCode

	@Override
	public boolean isCardReported ()
	{
		return (this.cardReported);
	}// isCardReported

	@Override
	public boolean isTerminalReported ()
	{
		return (this.terminalReported);
	}// isTerminalReported

	@Override
	public boolean isTransactionDisposed ()
	{
		return (transactionDisposed);
	}// isTransactionDisposed

	/**
	 * Sets the disposed flag.
	 *
	 * @param state - Set the disposed flag to state.
	 */
	public void setTransactionDisposed (final boolean state)
	{
		// Changes only the flag. The record must be written out again through toXML for the new
		// value to be kept.
		transactionDisposed = state;
	}// setTransactionDisposed

	public byte [] toByteArray ()
	{
		return (null);
	}// toByteArray


	/**
	 * The transaction type prints as its label, for example "IgtScapLogEntryImpl( cardId=X,
	 * transactionType=Debit Final )".
	 */
	@Override
	public String toString ()
	{
		return ("IgtScapLogEntryImpl( cardId=" + cardId +
				", transactionType=" + transactionType +
				" )");
	}// toString

	/**
	 * Writes the parent attributes first, then every IGT field. The enums are written as getCode()
	 * values so that the Element constructor can pass them back through getInstance.
	 */
	@Override
	public void toXML (final XmlContentBuilder.XElement root)
	{
		// Parent attributes
		super.toXML(root);

		// Class attributes
		root.addAttribute(ATTR_ACTIVE_CLIENT_TYPE, activeClientType.getCode());
		root.addAttribute(ATTR_CARD_ID, cardId);
		root.addAttribute(ATTR_CARD_REPORTED, cardReported);
		root.addAttribute(ATTR_CARD_TRANSACTION_ID, cardTransactionId);
		root.addAttribute(ATTR_CURRENT_BALANCE, currentBalance);
		root.addAttribute(ATTR_PRIOR_BALANCE, priorBalance);
		root.addAttribute(ATTR_STATUS_CODE, statusCode.getCode());
		root.addAttribute(ATTR_STM_SERIAL_NUMBER, stmSerialNumber);
		root.addAttribute(ATTR_STM_TRANSACTION_ID, stmTransactionId);
		root.addAttribute(ATTR_TERMINAL_REPORTED, terminalReported);
		root.addAttribute(ATTR_TRANSACTION_DATE_TIME, transactionDateTime);
		root.addAttribute(ATTR_TRANSACTION_DISPOSED, transactionDisposed);
		root.addAttribute(ATTR_TRANSACTION_TYPE, transactionType.getCode());
		root.addAttribute(ATTR_WRITE_COUNT, writeCount);
		root.addAttribute(ATTR_CARD_SERIAL_NUMBER, cardSerialNumber);
	}// toXML


	/**
	 * Marks the entry disposed whatever the response holds. The response's contents are not read.
	 */
	@Override
	public void update (final IgtScapReportTransactionResponse response)
	{
		transactionDisposed = true;
	}// update
}// IgtScapLogEntryImpl
