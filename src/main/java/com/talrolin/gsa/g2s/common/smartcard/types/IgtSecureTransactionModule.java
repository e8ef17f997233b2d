/*
 * Contract for a secure transaction module identified by a serial number and carrying a long
 * transaction ID that can be read or incremented.
 */
package com.talrolin.gsa.g2s.common.smartcard.types;

import com.radblue.gsa.common.smartcard.types.SecureTransactionModule;

import uber.prime.radblue.common.gui.annotations.AnnotationPresentation;

public interface IgtSecureTransactionModule extends SecureTransactionModule {

    /**
     * Attribute names shared by the implementation's toXML and its Element constructor; renaming
     * one breaks loading of records saved under the old name.
     */
    public static final String STM_ATTR_DEVICE_ID = "deviceId";

    public static final String STM_ATTR_EGM_ID = "egmId";

    public static final String STM_ATTR_SERIAL_NUMBER = "serialNumber";

    public static final String STM_ATTR_TRANSACTION_ID = "transactionId";

    /**
     * @return the serial number.
     */
    @AnnotationPresentation(name = "Serial Number", displayIndex = 101)
    String getSerialNumber();

    /**
     * @return the transaction ID.
     */
    @AnnotationPresentation(name = "Transaction ID", displayIndex = 102)
    long getTransactionId();

    /**
     * @return the incremented transaction ID.
     */
    long incrementAndGetTransactionId();

}
