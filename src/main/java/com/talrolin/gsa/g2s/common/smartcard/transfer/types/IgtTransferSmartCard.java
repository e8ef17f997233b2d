/*
 * Represents one smart-card element: card settings, a blocked flag, PIN settings, auto-transfer
 * amounts and a nested current-balance element. The constructor starts the balance at zero and
 * then lets XmlUnmarshaller fill the attributes and, when present, the nested current-balance
 * element, which CurrentBalance reads in its own element constructor. getCurrentBalance turns the
 * nested balance into a G2sAmount. Identity is the serial number alone: equals and hashCode ignore
 * every other field, so two cards with the same serial but different balances are equal.
 */
package com.talrolin.gsa.g2s.common.smartcard.transfer.types;

import com.radblue.gsa.g2s.core.types.G2sAmount;
import com.radblue.gsa.g2s.core.types.G2sMeterValue;
import com.radblue.gsa.g2s.core.types.xml.JaxbG2sMeterValueFactory;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.HashUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

@JaxbElement(name = "smart-card", namespaceURI = "http://www.radblue.com/igtScap/v1.0.0")
public final class IgtTransferSmartCard {

    static final String ELEMENT_NAME = "smart-card";

    /**
     * Optional; declared default "false".
     */
    @JaxbElementAttributeAnnotation(name = "auto-transfer", required = false, defaultValue = "false",
            namespaceURI = "##unqualfied")
    private boolean autoTransfer;

    /**
     * Optional meter values with a declared default of "0", converted through
     * JaxbG2sMeterValueFactory.
     */
    @JaxbElementAttributeAnnotation(name = "auto-transfer-amt", required = false, defaultValue = "0",
            factory = JaxbG2sMeterValueFactory.class, namespaceURI = "##unqualfied")
    private G2sMeterValue autoTransferAmt;

    @JaxbElementAttributeAnnotation(name = "auto-transfer-threshold-amt", required = false, defaultValue = "0",
            factory = JaxbG2sMeterValueFactory.class, namespaceURI = "##unqualfied")
    private G2sMeterValue autoTransferThresholdAmt;

    /**
     * Optional; declared default "false".
     */
    @JaxbElementAttributeAnnotation(name = "card-blocked", required = false, defaultValue = "false",
            namespaceURI = "##unqualfied")
    private boolean cardBlocked;

    /**
     * Required attribute; it takes no part in equals or hashCode.
     */
    @JaxbElementAttributeAnnotation(name = "card-id", required = true,
            namespaceURI = "##unqualfied")
    private String cardId;

    /**
     * Final, so it is assigned once in the constructor and has no setter; its starting value is an
     * all-zero CurrentBalance.
     */
    @JaxbElementObjectAnnotation(name = "current-balance", required = false)
    private final CurrentBalance currentBalance;

    /**
     * Optional; the declared default is the fifteen-digit value 999999999999999, converted through
     * the meter-value factory.
     */
    @JaxbElementAttributeAnnotation(name = "max-balance-amt", required = false,
            defaultValue = "999999999999999", factory = JaxbG2sMeterValueFactory.class,
            namespaceURI = "##unqualfied")
    private G2sMeterValue maxBalanceAmt;

    @JaxbElementAttributeAnnotation(name = "pin", required = false, defaultValue = "",
            namespaceURI = "##unqualfied")
    private String pin;

    @JaxbElementAttributeAnnotation(name = "pin-required", required = false, defaultValue = "false",
            namespaceURI = "##unqualfied")
    private boolean pinRequired;

    /**
     * Optional; the declared default is the literal "*".
     */
    @JaxbElementAttributeAnnotation(name = "rlt-instance-id", required = false, defaultValue = "*",
            namespaceURI = "##unqualfied")
    private String rltInstanceId;

    /**
     * Required attribute, and the only field that equals and hashCode use.
     */
    @JaxbElementAttributeAnnotation(name = "serial-number", required = true,
            namespaceURI = "##unqualfied")
    private String serialNumber;

    /**
     * Optional counters, each with a declared default of "0".
     */
    @JaxbElementAttributeAnnotation(name = "transaction-id", required = false, defaultValue = "0",
            namespaceURI = "##unqualfied")
    private long transactionId;

    @JaxbElementAttributeAnnotation(name = "write-count", required = false, defaultValue = "0",
            namespaceURI = "##unqualfied")
    private long writeCount;

    /**
     * Marked for reflective creation; the collection class's list annotation names this type for
     * each smart-card child.
     */
    @ClassUtil.NewInstanceConstructor
    IgtTransferSmartCard(final Element root) {

        ValidateUtils.notNull(root);
        ValidateUtils.isElementName(root, ELEMENT_NAME);

        // Java requires this final field to be assigned inside the constructor, so the zero
        // balance is set before unmarshall reads the element.
        this.currentBalance = new CurrentBalance();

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
        if (!(obj instanceof IgtTransferSmartCard)) {
            return false;
        }

        // After the reference, null and type checks, equality depends on the serial number alone,
        // matching hashCode.
        final IgtTransferSmartCard other = (IgtTransferSmartCard) obj;

        //
        // serial number
        if (!this.serialNumber.equals(other.serialNumber)) {
            return false;
        }

        return true;
    }

    public G2sMeterValue getAutoTransferAmt() {
        return this.autoTransferAmt;
    }

    public G2sMeterValue getAutoTransferThresholdAmt() {
        return this.autoTransferThresholdAmt;
    }

    public String getCardId() {
        return this.cardId;
    }

    /**
     * Builds a G2sAmount from the nested balance, which combines its cashable, promo and non-cash
     * values.
     */
    public G2sAmount getCurrentBalance() {

        return G2sAmount.getInstance(this.currentBalance.getAmount());
    }

    public G2sMeterValue getMaxBalanceAmt() {
        return this.maxBalanceAmt;
    }

    public String getPin() {
        return this.pin;
    }

    public String getRltInstanceId() {
        return this.rltInstanceId;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public long getTransactionId() {
        return this.transactionId;
    }

    public long getWriteCount() {
        return this.writeCount;
    }

    @Override
    public int hashCode() {

        // Only the serial number is hashed, so equal cards share a hash: 37 * 17 + h = 629 + h,
        // where h is the serial number's hash.
        final int prime = 37;
        int result = 17;

        result = prime * result + HashUtil.calculate(this.serialNumber);

        return result;
    }

    public boolean isAutoTransfer() {
        return this.autoTransfer;
    }

    public boolean isCardBlocked() {
        return this.cardBlocked;
    }

    public boolean isPinRequired() {
        return this.pinRequired;
    }

    public void setAutoTransfer(final boolean autoTransfer) {
        this.autoTransfer = autoTransfer;
    }

    public void setAutoTransferAmt(final G2sMeterValue autoTransferAmt) {
        this.autoTransferAmt = autoTransferAmt;
    }

    public void setAutoTransferThresholdAmt(final G2sMeterValue autoTransferThresholdAmt) {
        this.autoTransferThresholdAmt = autoTransferThresholdAmt;
    }

    public void setCardBlocked(final boolean cardBlocked) {
        this.cardBlocked = cardBlocked;
    }

    public void setCardId(final String cardId) {
        this.cardId = cardId;
    }

    public void setMaxBalanceAmt(final G2sMeterValue maxBalanceAmt) {
        this.maxBalanceAmt = maxBalanceAmt;
    }

    public void setPin(final String pin) {
        this.pin = pin;
    }

    public void setPinRequired(final boolean pinRequired) {
        this.pinRequired = pinRequired;
    }

    public void setRltInstanceId(final String rltInstanceId) {
        this.rltInstanceId = rltInstanceId;
    }

    public void setSerialNumber(final String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setTransactionId(final long transactionId) {
        this.transactionId = transactionId;
    }

    public void setWriteCount(final long writeCount) {
        this.writeCount = writeCount;
    }

    /**
     * All values are not required and if not defined are zero
     */
    @JaxbElement(name = CurrentBalance.CURRENT_BALANCE_ELEMENT_NAME,
            namespaceURI = "http://www.radblue.com/igtScap/v1.0.0")
    private static class CurrentBalance {

        static final String CURRENT_BALANCE_ELEMENT_NAME = "current-balance";

        /**
         * The three parts of the balance are optional attributes with a declared default of "0".
         */
        @JaxbElementAttributeAnnotation(name = "cashable", required = false, defaultValue = "0",
                factory = JaxbG2sMeterValueFactory.class, namespaceURI = "##unqualfied")
        private final G2sMeterValue cashable;

        @JaxbElementAttributeAnnotation(name = "non-cash", required = false, defaultValue = "0",
                factory = JaxbG2sMeterValueFactory.class, namespaceURI = "##unqualfied")
        private final G2sMeterValue nonCash;

        @JaxbElementAttributeAnnotation(name = "promo", required = false, defaultValue = "0",
                factory = JaxbG2sMeterValueFactory.class, namespaceURI = "##unqualfied")
        private final G2sMeterValue promo;

        /**
         * Assigns G2sMeterValue.ZERO to all three final fields, giving an all-zero balance.
         */
        CurrentBalance() {

            this.cashable = G2sMeterValue.ZERO;
            this.nonCash = G2sMeterValue.ZERO;
            this.promo = G2sMeterValue.ZERO;
        }

        /**
         * this() first gives the final fields their zero values; the unmarshaller then reads the
         * element's attributes.
         */
        @ClassUtil.NewInstanceConstructor
        CurrentBalance(final Element root) {

            this();

            new XmlUnmarshaller().unmarshall(this, root);
        }

        /**
         * Passes the parts to G2sAmount.getInstance in the order cashable, promo, non-cash, which
         * differs from the order the fields are declared in.
         */
        G2sAmount getAmount() {

            return G2sAmount.getInstance(this.cashable, this.promo, this.nonCash);
        }
    }
}
