/*
 * Database record for a secure transaction module, keyed by its EGM ID and device ID joined with a
 * colon, and holding a fixed serial number and an atomic transaction ID. Instances come from an
 * XML element, from another module or from explicit values, and toXML writes an stm element with
 * the attributes the Element constructor reads. Equality and hashing rest on the serial number
 * alone, while compareTo orders by the key.
 */
package com.talrolin.gsa.g2s.common.smartcard.types;

import com.radblue.gsa.common.smartcard.types.SecureTransactionModule;
import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.EgmId;

import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Element;

import uber.core.database.xml.XmlKeyedDatabaseRecord;
import uber.prime.types.XmlContentBuilder;
import uber.prime.utils.HashUtil;
import uber.prime.utils.ValidateUtils;

public final class IgtSecureTransactionModuleImpl extends XmlKeyedDatabaseRecord implements IgtSecureTransactionModule,
        Comparable<SecureTransactionModule> {

    /**
     * @param egmId
     * @param deviceId
     * @return the key built from the EGM ID and the device ID.
     */
    public static String makeKey(final EgmId egmId, final DeviceId deviceId) {

        // For EGM ID ABC and device value 2 the key is ABC:2.
        return egmId.getEgmId() + ":" + deviceId.getValue();
    }

    private final DeviceId deviceId;

    private final EgmId egmId;

    private final String serialNumber;

    private final AtomicLong transactionId;

    public IgtSecureTransactionModuleImpl(final Element root) {
        super();

        this.serialNumber = getRequiredAttribute(root, STM_ATTR_SERIAL_NUMBER);
        this.egmId = EgmId.getInstance(getRequiredAttribute(root, STM_ATTR_EGM_ID));
        // The device ID is optional in XML and falls back to DeviceId.FIRST, while the serial
        // number and EGM ID go through getRequiredAttribute.
        this.deviceId = DeviceId.getInstance(getAttribute(root, STM_ATTR_DEVICE_ID, DeviceId.FIRST.getValue()));

        // A missing transactionId attribute starts the counter at 0.
        transactionId = new AtomicLong(getAttribute(root, STM_ATTR_TRANSACTION_ID, 0L));
    }

    public IgtSecureTransactionModuleImpl(final IgtSecureTransactionModule stm) {
        // The two constructors that take values require a 16-character serial; the Element
        // constructor does not check the length.
        super();

        // Validate!
        ValidateUtils.isTrue(stm.getSerialNumber().length() == 16);

        this.serialNumber = stm.getSerialNumber();
        this.egmId = stm.getEgmId();
        this.deviceId = stm.getDeviceId();
        // The counter is copied into a new AtomicLong, so increments on this module leave the
        // source module unchanged.
        this.transactionId = new AtomicLong(stm.getTransactionId());
    }

    public IgtSecureTransactionModuleImpl(final String serialNumber, final EgmId egmId, final DeviceId deviceId, final long transactionId) {
        // A null serial is rejected before its length is checked.
        super();

        // Validate!
        ValidateUtils.isTrue(serialNumber != null && serialNumber.length() == 16);

        this.serialNumber = serialNumber;
        this.egmId = egmId;
        this.deviceId = deviceId;
        this.transactionId = new AtomicLong(transactionId);
    }

    @Override
    public int compareTo(final SecureTransactionModule o) {

        return getKey().compareTo(o.getKey());
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof IgtSecureTransactionModule)) {
            return false;
        }

        final IgtSecureTransactionModule other = (IgtSecureTransactionModule) obj;

        // Any IgtSecureTransactionModule with the same serial counts as equal, even with a
        // different EGM ID, device ID or transaction ID.
        return serialNumber.equals(other.getSerialNumber());
    }

    @Override
    public DeviceId getDeviceId() {

        return deviceId;
    }

    @Override
    public EgmId getEgmId() {

        return egmId;
    }

    @Override
    public String getKey() {

        return makeKey(egmId, deviceId);
    }

    @Override
    public String getSerialNumber() {

        return serialNumber;
    }

    @Override
    public long getTransactionId() {

        return transactionId.get();
    }

    @Override
    public int hashCode() {

        // Hashes only the serial, in step with equals: 17 * 37 = 629, plus HashUtil.calculate of
        // serialNumber.hashCode().
        int result = 17;

        result = result * 37 + HashUtil.calculate(serialNumber.hashCode());

        return result;
    }

    @Override
    public long incrementAndGetTransactionId() {

        return transactionId.incrementAndGet();
    }

    protected void toXML(final XmlContentBuilder.XElement root) {

        // Adds an stm child under root carrying all four attributes, with the transaction ID
        // written as its current value.
        final XmlContentBuilder.XElement sce = root.addElement("stm");

        sce.addAttribute(STM_ATTR_SERIAL_NUMBER, serialNumber);
        sce.addAttribute(STM_ATTR_EGM_ID, egmId);
        sce.addAttribute(STM_ATTR_DEVICE_ID, deviceId);
        sce.addAttribute(STM_ATTR_TRANSACTION_ID, transactionId.get());
    }

}
