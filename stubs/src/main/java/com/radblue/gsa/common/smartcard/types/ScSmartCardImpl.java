/*
 * Stand-in for the host simulator's smart card (com.radblue.*): the card's fields, its log, its XML
 * record and the transfer rules; the vendor plug-in logs and reports each transfer.
 */
package com.radblue.gsa.common.smartcard.types;

import com.radblue.gsa.g2s.core.enums.ScDirection;
import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;
import com.radblue.gsa.g2s.core.types.G2sAmount;
import com.radblue.gsa.g2s.core.types.G2sMeterValue;
import com.radblue.gsa.g2s.datamodel.bindings.smartcard.SmartCardDeviceStatus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;

import uber.core.database.xml.XmlKeyedDatabaseRecord;
import uber.prime.exceptions.UberRuntimeException;
import uber.prime.types.XmlContentBuilder;
import uber.prime.utils.W3CUtils;

/**
 * A smart card kept as an XML record under its serial number.
 */
public abstract class ScSmartCardImpl extends XmlKeyedDatabaseRecord implements ScSmartCard {

    /** The most entries a card's log keeps. */
    public static final int MAX_LOG_ENTRIES = 100;

    private static final String ELEMENT_NAME = "smart-card";
    private static final String LOG_ELEMENT_NAME = "log-entry";

    private final CopyOnWriteArrayList<ScSmartCardListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ScLogEntry> log = Collections.synchronizedList(new ArrayList<>());
    private String serialNumber;
    private String idNumber;
    private boolean autoTransfer;
    private G2sMeterValue autoTransferAmt = G2sMeterValue.ZERO;
    private G2sMeterValue autoTransferThresholdAmt = G2sMeterValue.ZERO;
    private G2sAmount balanceAmt = G2sAmount.ZERO;
    private boolean cardBlocked;
    private boolean cashlessEnabled;
    private G2sMeterValue maxBalanceAmt = G2sMeterValue.MAX_VALUE;
    private boolean maxBalanceExceeded;
    private G2sMeterValue maxTransferAmt = G2sMeterValue.MAX_VALUE;
    private String pin = "";
    private boolean pinLocked;
    private boolean pinRequired;
    private long nextLogNumber = 1L;

    protected ScSmartCardImpl() {
        super();
    }

    protected ScSmartCardImpl(final G2SSchemaVersion schemaVersion, final String serialNumber, final String idNumber) {
        this.serialNumber = serialNumber;
        this.idNumber = idNumber;
    }

    protected ScSmartCardImpl(final G2SSchemaVersion schemaVersion, final SmartCardDeviceStatus status) {
        this(schemaVersion, status.getSerialNumber(), status.getIdNumber());
    }

    /**
     * Copies the fields and the log of another card; listeners are not copied.
     */
    protected ScSmartCardImpl(final ScSmartCard other) {
        this.serialNumber = other.getSerialNumber();
        this.idNumber = other.getIdNumber();
        this.autoTransfer = other.getAutoTransfer();
        this.autoTransferAmt = other.getAutoTransferAmt();
        this.autoTransferThresholdAmt = other.getAutoTransferThresholdAmt();
        this.balanceAmt = other.getBalanceAmt();
        this.cardBlocked = other.getCardBlocked();
        this.cashlessEnabled = other.getCashlessEnabled();
        this.maxBalanceAmt = other.getMaxBalanceAmt();
        this.maxBalanceExceeded = other.isMaxBalanceExceeded();
        this.maxTransferAmt = other.getMaxTransferAmt();
        this.pin = other.getPin();
        this.pinLocked = other.getPinLocked();
        this.pinRequired = other.getPinRequired();
        this.log.addAll(other.getLog(0L));
        if (other instanceof ScSmartCardImpl) {
            this.nextLogNumber = ((ScSmartCardImpl) other).nextLogNumber;
        }
    }

    /**
     * Reads the card and its log entries from the element {@link #toXML} writes.
     */
    protected ScSmartCardImpl(final Element root) {
        this.serialNumber = getRequiredAttribute(root, "serial-number");
        this.idNumber = getRequiredAttribute(root, "id-number");
        this.autoTransfer = getAttribute(root, "auto-transfer", false);
        this.autoTransferAmt = G2sMeterValue.getInstance(getAttribute(root, "auto-transfer-amt", 0L));
        this.autoTransferThresholdAmt = G2sMeterValue.getInstance(getAttribute(root, "auto-transfer-threshold-amt", 0L));
        this.balanceAmt = G2sAmount.valueOf(getAttribute(root, "balance-amt", G2sAmount.ZERO.toString()));
        this.cardBlocked = getAttribute(root, "card-blocked", false);
        this.cashlessEnabled = getAttribute(root, "cashless-enabled", false);
        this.maxBalanceAmt = G2sMeterValue.getInstance(getAttribute(root, "max-balance-amt", G2sMeterValue.MAX_VALUE.getValue()));
        this.maxBalanceExceeded = getAttribute(root, "max-balance-exceeded", false);
        this.maxTransferAmt = G2sMeterValue.getInstance(getAttribute(root, "max-transfer-amt", G2sMeterValue.MAX_VALUE.getValue()));
        this.pin = getAttribute(root, "pin", "");
        this.pinLocked = getAttribute(root, "pin-locked", false);
        this.pinRequired = getAttribute(root, "pin-required", false);
        this.nextLogNumber = getAttribute(root, "next-log-number", 1L);
        for (final Element child : W3CUtils.toElementIterator(root)) {
            if (LOG_ELEMENT_NAME.equals(child.getLocalName())) {
                log.add(createLogEntry(child));
            }
        }
    }

    /**
     * Builds the vendor's log entry for a transfer, adds it to the log and reports it.
     */
    protected abstract ScSmartCard.ScTransferResult createAndLogResult(String entity, ScDirection direction, G2sAmount reqAmt,
            G2sAmount transAmt, ScLogEntry.Exception exception);

    /**
     * Reads the vendor's log entry from its element.
     */
    protected abstract ScLogEntry createLogEntry(Element root);

    /**
     * Adds the vendor's own attributes to the card's element.
     */
    protected abstract void addAdditionalAttributes(XmlContentBuilder.XElement root);

    @Override
    public String getKey() {
        return serialNumber;
    }

    @Override
    protected void toXML(final XmlContentBuilder.XElement parent) {
        final XmlContentBuilder.XElement root = parent.addElement(ELEMENT_NAME);
        root.addAttribute("serial-number", serialNumber);
        root.addAttribute("id-number", idNumber);
        root.addAttribute("auto-transfer", autoTransfer);
        root.addAttribute("auto-transfer-amt", autoTransferAmt);
        root.addAttribute("auto-transfer-threshold-amt", autoTransferThresholdAmt);
        root.addAttribute("balance-amt", balanceAmt);
        root.addAttribute("card-blocked", cardBlocked);
        root.addAttribute("cashless-enabled", cashlessEnabled);
        root.addAttribute("max-balance-amt", maxBalanceAmt);
        root.addAttribute("max-balance-exceeded", maxBalanceExceeded);
        root.addAttribute("max-transfer-amt", maxTransferAmt);
        root.addAttribute("pin", pin);
        root.addAttribute("pin-locked", pinLocked);
        root.addAttribute("pin-required", pinRequired);
        root.addAttribute("next-log-number", nextLogNumber);
        addAdditionalAttributes(root);
        for (final ScLogEntry entry : getLog(0L)) {
            entry.toXML(root.addElement(LOG_ELEMENT_NAME));
        }
    }

    @Override
    public void addListener(final ScSmartCardListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(final ScSmartCardListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every listener of a change, also when the value did not change.
     */
    protected void notify(final String name, final Object oldValue, final Object newValue) {
        for (final ScSmartCardListener listener : listeners) {
            listener.cardChanged(this, name, oldValue, newValue);
        }
    }

    /**
     * Refuses the transfer when cashless play is off, the card is blocked, or a transfer to the EGM
     * exceeds the balance; otherwise moves the balance. Either way the vendor logs the result, and
     * the next log number advances.
     */
    @Override
    public synchronized ScSmartCard.ScTransferResult transfer(final long sessionId, final String entity, final ScDirection direction,
            final G2sAmount reqAmt) {
        ScLogEntry.Exception exception = ScLogEntry.Exception.NONE;
        G2sAmount transAmt = G2sAmount.ZERO;
        if (!cashlessEnabled) {
            exception = ScLogEntry.Exception.CASHLESS_DISABLED;
        } else if (cardBlocked) {
            exception = ScLogEntry.Exception.CARD_BLOCKED;
        } else if (direction == ScDirection.TO_EGM && balanceAmt.isExceededBy(reqAmt)) {
            exception = ScLogEntry.Exception.INSUFFICIENT_FUNDS;
        } else {
            transAmt = reqAmt;
            setBalanceAmt((direction == ScDirection.TO_EGM ? balanceAmt.subtract(reqAmt) : balanceAmt.add(reqAmt)).toString());
        }
        final ScSmartCard.ScTransferResult result = createAndLogResult(entity, direction, reqAmt, transAmt, exception);
        setNextLogNumber(nextLogNumber + 1L);
        return result;
    }

    /**
     * @return the live log
     */
    public List<ScLogEntry> getLog() {
        return log;
    }

    @Override
    public Collection<ScLogEntry> getLog(final long fromNumber) {
        final List<ScLogEntry> result = new ArrayList<>();
        synchronized (log) {
            for (final ScLogEntry entry : log) {
                if (entry.getNumber() >= fromNumber) {
                    result.add(entry);
                }
            }
        }
        return result;
    }

    @Override
    public ScLogEntry getLogEntry(final long number) {
        for (final ScLogEntry entry : getLog(number)) {
            if (entry.getNumber() == number) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Drops the lowest numbered entries so that one more entry fits within {@link #MAX_LOG_ENTRIES}.
     */
    public void pruneSmartCardLog() {
        synchronized (log) {
            while (log.size() >= MAX_LOG_ENTRIES) {
                log.remove(Collections.min(log));
            }
        }
    }

    public long getNexLogNumber() {
        return nextLogNumber;
    }

    public void setNextLogNumber(final long number) {
        final long old = nextLogNumber;
        nextLogNumber = number;
        notify("nextLogNumber", old, number);
    }

    /**
     * @param name a property name, such as "balanceAmt"
     * @return its value as text, or null for an unknown name
     */
    @Override
    public String getVariable(final String name) {
        final String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (final String prefix : new String[] {"get", "is"}) {
            try {
                return String.valueOf(getClass().getMethod(prefix + suffix).invoke(this));
            } catch (final NoSuchMethodException e) {
                continue;
            } catch (final ReflectiveOperationException e) {
                throw new UberRuntimeException("Unable to read " + name, e);
            }
        }
        return null;
    }

    @Override
    public String setVariable(final String name, final String value) {
        final String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (final Method method : getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                try {
                    method.invoke(this, method.getParameterTypes()[0] == long.class ? (Object) Long.parseLong(value) : value);
                    return getVariable(name);
                } catch (final ReflectiveOperationException e) {
                    throw new UberRuntimeException("Unable to set " + name, e);
                }
            }
        }
        return null;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String getIdNumber() {
        return idNumber;
    }

    @Override
    public boolean getAutoTransfer() {
        return autoTransfer;
    }

    @Override
    public G2sMeterValue getAutoTransferAmt() {
        return autoTransferAmt;
    }

    @Override
    public G2sMeterValue getAutoTransferThresholdAmt() {
        return autoTransferThresholdAmt;
    }

    @Override
    public G2sAmount getBalanceAmt() {
        return balanceAmt;
    }

    @Override
    public boolean getCardBlocked() {
        return cardBlocked;
    }

    @Override
    public boolean getCashlessEnabled() {
        return cashlessEnabled;
    }

    @Override
    public G2sMeterValue getMaxBalanceAmt() {
        return maxBalanceAmt;
    }

    @Override
    public boolean isMaxBalanceExceeded() {
        return maxBalanceExceeded;
    }

    @Override
    public G2sMeterValue getMaxTransferAmt() {
        return maxTransferAmt;
    }

    @Override
    public String getPin() {
        return pin;
    }

    @Override
    public boolean getPinLocked() {
        return pinLocked;
    }

    @Override
    public boolean getPinRequired() {
        return pinRequired;
    }

    public void setAutoTransfer(final String value) {
        final boolean old = autoTransfer;
        autoTransfer = Boolean.parseBoolean(value);
        notify("autoTransfer", old, autoTransfer);
    }

    public void setAutoTransferAmt(final String value) {
        final G2sMeterValue old = autoTransferAmt;
        autoTransferAmt = G2sMeterValue.getInstance(Long.parseLong(value));
        notify("autoTransferAmt", old, autoTransferAmt);
    }

    public void setAutoTransferThresholdAmt(final String value) {
        final G2sMeterValue old = autoTransferThresholdAmt;
        autoTransferThresholdAmt = G2sMeterValue.getInstance(Long.parseLong(value));
        notify("autoTransferThresholdAmt", old, autoTransferThresholdAmt);
    }

    /**
     * @param value the text of a {@link G2sAmount}
     */
    public void setBalanceAmt(final String value) {
        final G2sAmount old = balanceAmt;
        balanceAmt = G2sAmount.valueOf(value);
        notify("balanceAmt", old, balanceAmt);
    }

    @Override
    public void setCardBlocked(final String value) {
        final boolean old = cardBlocked;
        cardBlocked = Boolean.parseBoolean(value);
        notify("cardBlocked", old, cardBlocked);
    }

    @Override
    public void setCashlessEnabled(final String value) {
        final boolean old = cashlessEnabled;
        cashlessEnabled = Boolean.parseBoolean(value);
        notify("cashlessEnabled", old, cashlessEnabled);
    }

    public void setMaxBalanceAmt(final String value) {
        final G2sMeterValue old = maxBalanceAmt;
        maxBalanceAmt = G2sMeterValue.getInstance(Long.parseLong(value));
        notify("maxBalanceAmt", old, maxBalanceAmt);
    }

    @Override
    public void setMaxBalanceExceeded(final String value) {
        final boolean old = maxBalanceExceeded;
        maxBalanceExceeded = Boolean.parseBoolean(value);
        notify("maxBalanceExceeded", old, maxBalanceExceeded);
    }

    public void setMaxTransferAmt(final String value) {
        final G2sMeterValue old = maxTransferAmt;
        maxTransferAmt = G2sMeterValue.getInstance(Long.parseLong(value));
        notify("maxTransferAmt", old, maxTransferAmt);
    }

    public void setPin(final String value) {
        final String old = pin;
        pin = value;
        notify("pin", old, pin);
    }

    public void setPinLocked(final String value) {
        final boolean old = pinLocked;
        pinLocked = Boolean.parseBoolean(value);
        notify("pinLocked", old, pinLocked);
    }

    public void setPinRequired(final String value) {
        final boolean old = pinRequired;
        pinRequired = Boolean.parseBoolean(value);
        notify("pinRequired", old, pinRequired);
    }

    /**
     * @return the text {@link #setBalanceAmt(String)} reads
     */
    protected static String g2sAmountAsString(final G2sAmount amount) {
        return amount.toString();
    }

    @Override
    public String toString() {
        return "ScSmartCard( serialNumber=" + serialNumber + ", idNumber=" + idNumber + ", balance=" + balanceAmt
                + ", cashlessEnabled=" + cashlessEnabled + ", cardBlocked=" + cardBlocked + " )";
    }
}
