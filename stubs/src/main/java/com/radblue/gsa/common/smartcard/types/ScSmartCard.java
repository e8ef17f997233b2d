/*
 * Stand-in for the host simulator's smart card (com.radblue.*).
 */
package com.radblue.gsa.common.smartcard.types;

import com.radblue.gsa.g2s.core.enums.ScDirection;
import com.radblue.gsa.g2s.core.types.G2sAmount;
import com.radblue.gsa.g2s.core.types.G2sMeterValue;
import com.radblue.gsa.g2s.devices.SmartCardDevice;

import java.util.Collection;

/**
 * A cashless smart card with its balance, flags and transfer log.
 */
public interface ScSmartCard {

    /**
     * The outcome of a transfer.
     */
    interface ScTransferResult {

        ScLogEntry.Exception getException();

        G2sAmount getTransAmt();
    }

    /**
     * Told of every change of the card, by name.
     */
    interface ScSmartCardListener {

        void cardChanged(ScSmartCard card, String name, Object oldValue, Object newValue);
    }

    void addListener(ScSmartCardListener listener);

    void removeListener(ScSmartCardListener listener);

    String getSerialNumber();

    String getIdNumber();

    boolean getAutoTransfer();

    G2sMeterValue getAutoTransferAmt();

    G2sMeterValue getAutoTransferThresholdAmt();

    G2sAmount getBalanceAmt();

    boolean getCardBlocked();

    boolean getCashlessEnabled();

    G2sMeterValue getMaxBalanceAmt();

    boolean isMaxBalanceExceeded();

    G2sMeterValue getMaxTransferAmt();

    String getPin();

    boolean getPinLocked();

    boolean getPinRequired();

    void setCardBlocked(String value);

    void setCashlessEnabled(String value);

    void setMaxBalanceExceeded(String value);

    void addLogEntry(ScLogEntry logEntry);

    ScLogEntry getLogEntry(long number);

    /**
     * @return the entries numbered from the given number on, in log order
     */
    Collection<ScLogEntry> getLog(long fromNumber);

    String getVariable(String name);

    /**
     * @return the variable's value after it is set, or null for an unknown name
     */
    String setVariable(String name, String value);

    ScTransferResult transfer(long sessionId, String entity, ScDirection direction, G2sAmount reqAmt);

    /**
     * Called by the host once the card is inserted into the device.
     */
    void postCardInsertionChecks(SmartCardDevice device);
}
