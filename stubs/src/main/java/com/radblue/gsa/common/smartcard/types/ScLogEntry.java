/*
 * Stand-in for the host simulator's smart card log entry (com.radblue.*).
 */
package com.radblue.gsa.common.smartcard.types;

import com.radblue.gsa.g2s.core.enums.ScDirection;
import com.radblue.gsa.g2s.core.types.G2sAmount;

import uber.prime.types.XmlContentBuilder;

/**
 * One transfer in a smart card's log, ordered by its number.
 */
public interface ScLogEntry extends Comparable<ScLogEntry> {

    /**
     * Why a transfer moved nothing, or NONE.
     */
    enum Exception {
        NONE,
        CASHLESS_DISABLED,
        CARD_BLOCKED,
        INSUFFICIENT_FUNDS
    }

    long getNumber();

    ScDirection getDirection();

    String getEntity();

    G2sAmount getReqAmt();

    G2sAmount getTransAmt();

    Exception getException();

    /**
     * Writes the entry's attributes on the given element.
     */
    void toXML(XmlContentBuilder.XElement root);
}
