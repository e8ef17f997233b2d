/*
 * Stand-in for the host simulator's SCAP handler type (com.radblue.*).
 */
package com.radblue.g2s.egm.datamodel.engine.egm.handlers.smartcard.scap;

import com.radblue.gsa.common.smartcard.types.ScLogEntry;
import com.radblue.gsa.common.smartcard.types.ScSmartCard;
import com.radblue.gsa.g2s.devices.SmartCardDevice;

/**
 * Turns card events into SCAP messages and card server answers into card changes.
 */
public interface ScapHandler {

    /**
     * Sends SCAP messages and switches devices for a handler.
     */
    interface ScapSource {

        void post(ScSmartCard smartCard, String idNumber, String hint, byte[] data);

        void setDeviceEnabled(ScSmartCard smartCard, boolean enabled);
    }

    /**
     * Handles the card server's answer for a card.
     */
    void handleMessage(ScSmartCard smartCard, String idNumber, String hint, byte[] data);

    /**
     * Reports a card's log entry, or its state when the entry is null.
     */
    void post(ScSmartCard smartCard, SmartCardDevice device, ScLogEntry logEntry, boolean lastTransaction);
}
