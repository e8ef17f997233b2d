/*
 * Represents the smart-cards root element as a collection of IgtTransferSmartCard entries. Each
 * getInstance overload parses its input into a DOM document and hands the root element to the
 * private constructor. The constructor checks the name, validates against igtScap.xsd, creates the
 * list and unmarshalls each smart-card child into it. Errors from parsing and schema checks
 * surface as IgtSmartCardsException. There is no public constructor, so instances come only from
 * parsed XML. toXml turns an instance back into XML.
 */
package com.talrolin.gsa.g2s.common.smartcard.transfer.types;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.types.UberCollection;
import uber.prime.types.XmlContent;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.XSDSchemaUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlMarshaller;
import uber.prime.utils.xml.XmlUnmarshaller;

@JaxbElement(name = "smart-cards", namespaceURI = "http://www.radblue.com/igtScap/v1.0.0")
public final class IgtTransferSmartCards implements UberCollection {

    public static final String NAMESPACE_URI = "http://www.radblue.com/igtScap/v1.0.0";
    public static final String XSD_FILENAME = "igtScap.xsd";

    static final String ELEMENT_NAME = "smart-cards";

    /**
     * Through this annotation, each smart-card child element becomes one IgtTransferSmartCard.
     */
    @JaxbListAnnotation(
            compositeTypes = @JaxbElementObjectAnnotation(type = IgtTransferSmartCard.class,
                    name = "smart-card"))
    private Collection<IgtTransferSmartCard> smartCards;

    /**
     * Only W3CUtils parse failures are caught here; the constructor throws schema failures already
     * wrapped.
     */
    public static IgtTransferSmartCards getInstance(final File input)
            throws IgtSmartCardsException {

        try {
            final Document document = W3CUtils.parse(input);

            return new IgtTransferSmartCards(document.getDocumentElement());

        } catch (W3CUtils.W3CUtilsException e) {
            throw new IgtSmartCardsException(e);
        }
    }

    public static IgtTransferSmartCards getInstance(final InputStream input)
            throws IgtSmartCardsException {

        try {
            final Document document = W3CUtils.parse(input);

            return new IgtTransferSmartCards(document.getDocumentElement());

        } catch (W3CUtils.W3CUtilsException e) {
            throw new IgtSmartCardsException(e);
        }
    }

    public static IgtTransferSmartCards getInstance(final XmlContent input)
            throws IgtSmartCardsException {

        try {
            final Document document = W3CUtils.parse(input);

            return new IgtTransferSmartCards(document.getDocumentElement());

        } catch (W3CUtils.W3CUtilsException e) {
            throw new IgtSmartCardsException(e);
        }
    }

    /**
     * Looks up igtScap.xsd by name, fails with a message naming the file if none is found, and
     * wraps both schema exception types.
     */
    private static void validate(final Element root) throws IgtSmartCardsException {
        try {
            // validate the document
            final XSDSchemaUtil.UberSchema schema = XSDSchemaUtil.getSchema(XSD_FILENAME);
            ValidateUtils.notNull(schema, "unable to locate schema file %s", XSD_FILENAME);
            XSDSchemaUtil.validateDocument(root, "internal", schema);

        } catch (XSDSchemaUtil.XSDSchemaUtilsException e) {
            throw new IgtSmartCardsException(e);

        } catch (XSDSchemaUtil.RBGMessageValidationException e) {
            throw new IgtSmartCardsException(e);
        }
    }

    /**
     * The name check and schema validation come before any field is set, so an invalid document
     * leaves no partial object.
     */
    private IgtTransferSmartCards(final Element root) throws IgtSmartCardsException {

        ValidateUtils.notNull(root);
        ValidateUtils.isElementName(root, ELEMENT_NAME);

        validate(root);

        // The list exists before unmarshall reads the smart-card children.
        this.smartCards = CollectionUtil.newArrayList("cards");

        new XmlUnmarshaller().unmarshall(this, root);

    }

    public int getSize() {
        return smartCards.size();
    }

    /**
     * Scans in order and returns the first card whose serial number equals the argument, or null
     * if none matches; this is the same key IgtTransferSmartCard uses for equals.
     */
    public IgtTransferSmartCard getSmartCard(final String serialNumber) {

        for (IgtTransferSmartCard smartCard : smartCards) {
            if (smartCard.getSerialNumber().equals(serialNumber)) {
                return smartCard;
            }
        }

        return null;
    }

    /**
     * Returns the field itself rather than a copy, so changes through the returned collection
     * change this object.
     */
    public Collection<IgtTransferSmartCard> getSmartCards() {
        return this.smartCards;
    }

    public boolean isEmpty() {
        return smartCards.isEmpty();
    }

    /**
     * Stores the caller's collection reference directly instead of copying its entries.
     */
    public void setSmartCards(final Collection<IgtTransferSmartCard> smartCards) {
        this.smartCards = smartCards;
    }

    public XmlContent toXml() {
        return new XmlMarshaller().marshall(this);
    }

    /**
     * Single checked type carrying the cause for parse and schema failures in this class.
     */
    public static final class IgtSmartCardsException extends UberException {

        private static final long serialVersionUID = 1;

        IgtSmartCardsException(final Exception e) {
            super(e);
        }
    }

}
