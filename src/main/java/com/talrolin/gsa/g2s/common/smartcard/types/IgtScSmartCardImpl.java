/*
 * Smart card record that adds a transaction ID and a write count, held in AtomicLongs, to the base
 * card state. The counters start at zero or are copied from an XML element, another card or a
 * transfer card, and addAdditionalAttributes writes them back under the attribute names the
 * Element constructor reads. postCardInsertionChecks assigns the transient stm from the device and
 * reports outstanding or last log entries to listeners. createAndLogResult then dereferences stm
 * while advancing the counters and appending a new log entry.
 */
package com.talrolin.gsa.g2s.common.smartcard.types;

import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapLogEntry;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapLogEntryImpl;
import com.talrolin.gsa.g2s.common.smartcard.transfer.types.IgtTransferSmartCard;
import com.talrolin.gsa.g2s.core.types.SchemaLoader;
import com.talrolin.gsa.g2s.devices.IgtSmartCardDevice;
import com.radblue.gsa.common.smartcard.types.ScLogEntry;
import com.radblue.gsa.common.smartcard.types.ScSmartCard;
import com.radblue.gsa.common.smartcard.types.ScSmartCardImpl;
import com.radblue.gsa.g2s.core.enums.ScDirection;
import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;
import com.radblue.gsa.g2s.core.types.G2sAmount;
import com.radblue.gsa.g2s.datamodel.bindings.smartcard.SmartCardDeviceStatus;
import com.radblue.gsa.g2s.devices.SmartCardDevice;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Element;

import uber.prime.radblue.common.gui.annotations.AnnotationPresentation;
import uber.prime.types.XmlContentBuilder;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ValidateUtils;

public class IgtScSmartCardImpl extends ScSmartCardImpl implements IgtScSmartCard {

    private static final String ATTR_SC_TRANSACTION_ID = "transactionId";

    private static final String ATTR_SC_WRITE_COUNT = "writeCount";

    private static final int COLUMN_INDEX1 = 1;

    /** The STM. */
    private transient IgtSecureTransactionModule stm;

    /**
     * Atomic so concurrent increments each yield a distinct value; both counters are final, so
     * every constructor must create them.
     */
    private final AtomicLong transactionId;

    private final AtomicLong writeCount;

    public IgtScSmartCardImpl() {
        super();

        this.transactionId = new AtomicLong();
        this.writeCount = new AtomicLong();
    }

    /**
     * A missing attribute yields 0, so an element saved without counters loads with both counters
     * reset.
     */
    public IgtScSmartCardImpl(final Element root) {
        super(root);

        this.transactionId = new AtomicLong(getAttribute(root, ATTR_SC_TRANSACTION_ID, 0L));
        this.writeCount = new AtomicLong(getAttribute(root, ATTR_SC_WRITE_COUNT, 0L));
    }

    /**
     * Base fields from the transfer card pass through the string setters, and both counters carry
     * over unchanged instead of restarting at zero.
     */
    public IgtScSmartCardImpl(final G2SSchemaVersion oldestSupportedSchemaVersion, final IgtTransferSmartCard card) {
        super(oldestSupportedSchemaVersion, card.getSerialNumber(), card.getCardId());

        setAutoTransfer(Boolean.toString(card.isAutoTransfer()));
        setAutoTransferAmt(card.getAutoTransferAmt().toString());
        setBalanceAmt(g2sAmountAsString(card.getCurrentBalance()));
        setMaxBalanceAmt(card.getMaxBalanceAmt().toString());
        setPin(card.getPin());
        // The flag is set only when the balance is strictly greater, e.g. 150 against a maximum of
        // 100; exactly 100 leaves the flag as the base class set it.
        if (getBalanceAmt().getTotalAmount().greaterThan(getMaxBalanceAmt())) {
            setMaxBalanceExceeded("true");
        }
        setAutoTransferThresholdAmt(card.getAutoTransferThresholdAmt().toString());
        setCardBlocked(Boolean.toString(card.isCardBlocked()));
        setPinRequired(Boolean.toString(card.isPinRequired()));
        setCashlessEnabled("true");

        this.transactionId = new AtomicLong(card.getTransactionId());
        this.writeCount = new AtomicLong(card.getWriteCount());
    }

    public IgtScSmartCardImpl(final G2SSchemaVersion schemaVersion, final SmartCardDeviceStatus status) {
        super(schemaVersion, status);

        // This runs after super, so the base state is already built when it throws for a schema
        // whose vendor is not SchemaLoader.VENDOR.
        ValidateUtils.isTrue(schemaVersion.isVendor(SchemaLoader.VENDOR),
                "IGT Smart Cards MUST have an IGT schema.");

        this.transactionId = new AtomicLong();
        this.writeCount = new AtomicLong();
    }

    public IgtScSmartCardImpl(final G2SSchemaVersion schemaVersion, final String serialNumber, final String idNumber) {
        super(schemaVersion, serialNumber, idNumber);

        ValidateUtils.isTrue(schemaVersion.isVendor(SchemaLoader.VENDOR),
                "IGT Smart Cards MUST have an IGT schema.");

        this.transactionId = new AtomicLong();
        this.writeCount = new AtomicLong();
    }

    /**
     * The counter values go into fresh AtomicLongs, so later increments on either card leave the
     * other unchanged.
     */
    public IgtScSmartCardImpl(final IgtScSmartCard other) {
        super(other);

        this.transactionId = new AtomicLong(other.getTransactionId());
        this.writeCount = new AtomicLong(other.getWriteCount());
    }

    @Override
    public void addLogEntry(final ScLogEntry logEntry) {
        pruneSmartCardLog();

        // Checks that the entry is an IgtScapLogEntry before the cast, since the stored copy comes
        // from IgtScapLogEntryImpl's copy constructor.
        ValidateUtils.isInstanceOf(logEntry, IgtScapLogEntry.class);
        final IgtScapLogEntry igtLogEntry = (IgtScapLogEntry) logEntry;

        // The next number moves past the entry's number unless it already is past it. For example,
        // entry 7 or entry 5 with next number 5 makes it 8 or 6, but entry 3 leaves it at 5.
        if (logEntry.getNumber() >= getNexLogNumber()) {
            setNextLogNumber(logEntry.getNumber() + 1L);
        }

        // Internally copy the log entry.
        getLog().add(new IgtScapLogEntryImpl(igtLogEntry));
    }

    @Override
    @AnnotationPresentation(name = "Transaction ID", columnIndex = COLUMN_INDEX1, defaultValue = "0")
    public long getTransactionId() {
        return transactionId.get();
    }

    @Override
    public long getWriteCount() {

        return writeCount.get();
    }

    /**
     * Advances the counter without the cardUpdated notification that setTransactionId sends;
     * createAndLogResult uses this path.
     */
    @Override
    public long incrementAndGetTransactionId() {

        return transactionId.incrementAndGet();
    }

    @Override
    public long incrementAndGetWriteCount() {

        return writeCount.incrementAndGet();
    }

    /**
     * To be called after the card has been inserted into a device.
     */
    public void postCardInsertionChecks(final SmartCardDevice device) {
        // A device of any other type leaves stm as it was, which is null if no earlier insertion
        // assigned it.
        if (device instanceof IgtSmartCardDevice) {
            this.stm = ((IgtSmartCardDevice) device).getStm();
        }
        // An empty log sends one cardInsertedEmptyLog notification with placeholder values and
        // skips the outstanding-entry scan.
        if (getLog().isEmpty()) {
            notify("cardInsertedEmptyLog", new Object(), new Object());
            return;
        }

        // The sorted copy only serves to find the last entry by the entries' natural order; the
        // log itself is not reordered.
        final List<ScLogEntry> entries = CollectionUtil.<ScLogEntry> newArrayList("entries");
        entries.addAll(this.getLog());
        Collections.sort(entries);

        final List<ScLogEntry> outstanding = CollectionUtil.<ScLogEntry> newArrayList("outstanding");
        // Scans the unsorted log, so outstanding entries are reported in log order, and entries
        // that are not IgtScapLogEntry never count as outstanding.
        for (final ScLogEntry entry : getLog()) {
            if (entry instanceof IgtScapLogEntry) {
                final IgtScapLogEntry igtEntry = (IgtScapLogEntry) entry;

                if (!igtEntry.isTransactionDisposed()) {
                    outstanding.add(igtEntry);
                }
            }
        }

        // Last and out-standing.
        final ScLogEntry lastEntry = CollectionUtil.getLast(entries);
        // With nothing outstanding, only the last entry is reported, flagged TRUE.
        if (outstanding.isEmpty()) {
            notify("logEntry", Boolean.TRUE, lastEntry);
        }
        else {
            for (final ScLogEntry entry : outstanding) {
                // An entry is flagged as last by number: for a log 4, 5, 6 with 5 and 6
                // undisposed, listeners get 5 with FALSE, then 6 with TRUE.
                final Boolean last = entry.getNumber() == lastEntry.getNumber() ? Boolean.TRUE : Boolean.FALSE;
                notify("logEntry", last, entry);
            }
        }
    }

    @Override
    public void setTransactionId(final long newValue) {

        // Reads and then sets in two separate steps; setWriteCount sends the same cardUpdated
        // event name, so listeners get the old and new values but not which counter changed.
        final long oldValue = transactionId.get();
        transactionId.set(newValue);

        notify("cardUpdated", Long.valueOf(oldValue), Long.valueOf(newValue));
    }

    @Override
    public void setWriteCount(final long newValue) {

        final long oldValue = writeCount.get();
        writeCount.set(newValue);

        notify("cardUpdated", Long.valueOf(oldValue), Long.valueOf(newValue));
    }

    protected void addAdditionalAttributes(final XmlContentBuilder.XElement root) {

        // Persist the counters as XML attributes.
        root.addAttribute(ATTR_SC_TRANSACTION_ID, transactionId.get());
        root.addAttribute(ATTR_SC_WRITE_COUNT, writeCount.get());
    }

    protected ScSmartCard.ScTransferResult createAndLogResult(final String entity, final ScDirection direction,
            final G2sAmount reqAmt, final G2sAmount transAmt, final ScLogEntry.Exception exception) {

        // Each transfer advances three counters, the card's transaction ID and write count and the
        // STM's transaction ID; stm must already be set by postCardInsertionChecks.
        incrementAndGetTransactionId();
        incrementAndGetWriteCount();
        stm.incrementAndGetTransactionId();

        // Prune the log.
        pruneSmartCardLog();

        // Create the log entry.
        final ScLogEntry logEntry = new IgtScapLogEntryImpl(getNexLogNumber(), direction, entity, reqAmt, transAmt,
                exception, this, stm);

        // Append it to the log.
        getLog().add(logEntry);

        // The result exposes only the exception and transferred amount passed in, taken from the
        // parameters rather than from the log entry.
        final ScSmartCard.ScTransferResult result = new ScSmartCard.ScTransferResult() {
            @Override
            public ScLogEntry.Exception getException() {
                return exception;
            }

            @Override
            public G2sAmount getTransAmt() {
                return transAmt;
            }
        };

        // Unlike the insertion checks, a newly created entry is always reported with the last flag
        // FALSE.
        notify("logEntry", Boolean.FALSE, logEntry);

        return result;
    }

    /**
     * Rebuilds stored entries from XML as IgtScapLogEntryImpl, the same type that addLogEntry and
     * createAndLogResult store.
     */
    protected ScLogEntry createLogEntry(final Element root) {
        return new IgtScapLogEntryImpl(root);
    }

}
