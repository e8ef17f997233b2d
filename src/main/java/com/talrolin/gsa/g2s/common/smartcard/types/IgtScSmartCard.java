/*
 * Extends the base smart card contract with two long counters, a transaction ID and a write count,
 * each of which can be read, set or incremented.
 */
package com.talrolin.gsa.g2s.common.smartcard.types;

import com.radblue.gsa.common.smartcard.types.ScSmartCard;

import uber.prime.radblue.common.gui.annotations.AnnotationPresentation;

public interface IgtScSmartCard extends ScSmartCard {

    @AnnotationPresentation(name = "Transaction ID", displayIndex = 1101)
    long getTransactionId();

    @AnnotationPresentation(name = "Write Count", displayIndex = 1102)
    long getWriteCount();

    /**
     * Returns the value after the increment, not before.
     */
    long incrementAndGetTransactionId();

    long incrementAndGetWriteCount();

    void setTransactionId(long newValue);

    void setWriteCount(long newValue);

}
