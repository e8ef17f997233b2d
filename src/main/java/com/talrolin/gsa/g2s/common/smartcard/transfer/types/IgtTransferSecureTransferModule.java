/*
 * Holds one stm entry read from an XML element: an egm id, a serial number, an optional device id
 * and an optional transaction id. The constructor checks the element name and then has
 * XmlUnmarshaller fill the annotated fields from the element's attributes. The setters can replace
 * any field afterwards. equals and hashCode both use all four fields, while toString prints only
 * the egm id and serial number.
 */
package com.talrolin.gsa.g2s.common.smartcard.transfer.types;

import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.EgmId;
import com.radblue.gsa.g2s.core.types.xml.JaxbDeviceIdFactory;
import com.radblue.gsa.g2s.core.types.xml.JaxbEgmIdFactory;

import org.w3c.dom.Element;

import uber.prime.types.UberStringBuilder;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.HashUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

@JaxbElement(name = "stm", namespaceURI = "http://www.radblue.com/igtScap/v1.0.0")
public class IgtTransferSecureTransferModule {

    static final String ELEMENT_NAME = "stm";

    /**
     * Optional attribute; the annotation declares "-1" as its default, which is converted through
     * JaxbDeviceIdFactory like a supplied value.
     */
    @JaxbElementAttributeAnnotation(name = "device-id", required = false, defaultValue = "-1",
            factory = JaxbDeviceIdFactory.class, namespaceURI = "##unqualfied")
    private DeviceId deviceId;

    /**
     * Required attribute, so an element without egm-id does not match the annotation's contract.
     */
    @JaxbElementAttributeAnnotation(name = "egm-id",
            required = true, factory = JaxbEgmIdFactory.class, namespaceURI = "##unqualfied")
    private EgmId egmId;

    @JaxbElementAttributeAnnotation(name = "serial-number",
            required = true, namespaceURI = "##unqualfied")
    private String serialNumber;

    /**
     * Optional attribute whose declared default is "0".
     */
    @JaxbElementAttributeAnnotation(name = "transaction-id", required = false, defaultValue = "0",
            namespaceURI = "##unqualfied")
    private long transactionId;

    /**
     * Package-private and marked for reflective creation; it takes the stm element as its only
     * input and reads all state from it.
     */
    @ClassUtil.NewInstanceConstructor
    IgtTransferSecureTransferModule(final Element root) {

        // The name is checked before unmarshalling, so an element of another type fails before any
        // field is filled.
        ValidateUtils.isElementName(root, ELEMENT_NAME);

        new XmlUnmarshaller().unmarshall(this, root);
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof IgtTransferSecureTransferModule)) {
            return false;
        }

        // The instanceof check above guarantees this cast succeeds; the checks that follow compare
        // the same four fields that hashCode mixes.
        final IgtTransferSecureTransferModule other = (IgtTransferSecureTransferModule) obj;

        if (!this.deviceId.equals(other.deviceId)) {
            return false;
        }
        if (!this.egmId.equals(other.egmId)) {
            return false;
        }
        if (!this.serialNumber.equals(other.serialNumber)) {
            return false;
        }

        if (this.transactionId != other.transactionId) {
            return false;
        }

        return true;
    }

    public DeviceId getDeviceId() {
        return this.deviceId;
    }

    public EgmId getEgmId() {
        return this.egmId;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public long getTransactionId() {
        return this.transactionId;
    }

    @Override
    public int hashCode() {

        // The result starts at 17 and each field's hash is folded in as result = 37 * result + h.
        // With all four hashes 0 the result is 17 * 37^4 = 2,382,557.
        final int prime = 37;
        int result = 17;

        result = prime * result + HashUtil.calculate(this.deviceId);
        result = prime * result + HashUtil.calculate(this.egmId);
        result = prime * result + HashUtil.calculate(this.serialNumber);
        result = prime * result + HashUtil.calculate(this.transactionId);

        return result;
    }

    public void setDeviceId(final DeviceId deviceId) {
        this.deviceId = deviceId;
    }

    public void setEgmId(final EgmId egmId) {
        this.egmId = egmId;
    }

    public void setSerialNumber(final String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setTransactionId(final long transactionId) {
        this.transactionId = transactionId;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

        // Only egmId and serialNumber are printed, under the label "IgtStm"; deviceId and
        // transactionId never appear in the text.
        final UberStringBuilder builder = new UberStringBuilder();

        builder.append("IgtStm [egmId=");
        builder.append(this.egmId);
        builder.append(", serialNumber=");
        builder.append(this.serialNumber);
        builder.append("]");

        return builder.toString();
    }
}
