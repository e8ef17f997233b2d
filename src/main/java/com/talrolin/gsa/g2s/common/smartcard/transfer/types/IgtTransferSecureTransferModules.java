/*
 * Represents the stms root element as a collection of IgtTransferSecureTransferModule entries.
 * Each getInstance overload parses its source into a DOM document and passes the root element to
 * the private constructor. The constructor checks the root name, validates it against igtScap.xsd,
 * creates the list and then unmarshalls the stm children into it. Parse and schema errors reach
 * callers only as IgtStmsException. The public constructor and newInstance produce an empty list
 * instead. toXml marshals the annotated list back to XML, and saveAs writes that XML to a file.
 */
package com.talrolin.gsa.g2s.common.smartcard.transfer.types;

import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.EgmId;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.types.UberCollection;
import uber.prime.types.XmlContent;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.FileUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.XSDSchemaUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlMarshaller;
import uber.prime.utils.xml.XmlUnmarshaller;

@JaxbElement(name = "stms", namespaceURI = "http://www.radblue.com/igtScap/v1.0.0")
public class IgtTransferSecureTransferModules implements UberCollection {

    public static final String NAMESPACE = "http://www.radblue.com/igtScap/v1.0.0";
    public static final String XSD_FILENAME = "igtScap.xsd";

    static final String ELEMENT_NAME = "stms";

    /**
     * Through this annotation, each stm child element is read as one
     * IgtTransferSecureTransferModule.
     */
    @JaxbListAnnotation(
            compositeTypes = @JaxbElementObjectAnnotation(type = IgtTransferSecureTransferModule.class, name = "stm"))
    private Collection<IgtTransferSecureTransferModule> stms;

    /**
     * W3CUtils parse failures are wrapped so that callers handle a single exception type; schema
     * failures raised by the constructor arrive already wrapped.
     */
    public static IgtTransferSecureTransferModules getInstance(final File file)
            throws IgtStmsException {

        try {
            Document document = W3CUtils.parse(file);

            return new IgtTransferSecureTransferModules(document.getDocumentElement());

        } catch (W3CUtils.W3CUtilsException e) {
            throw new IgtStmsException(e);
        }
    }

    public static IgtTransferSecureTransferModules getInstance(InputStream is)
            throws IgtStmsException {

        try {
            Document document = W3CUtils.parse(is);

            return new IgtTransferSecureTransferModules(document.getDocumentElement());

        } catch (W3CUtils.W3CUtilsException e) {
            throw new IgtStmsException(e);
        }
    }

    public static IgtTransferSecureTransferModules getInstance(final XmlContent xmlContent)
            throws IgtStmsException {

        try {
            Document document = W3CUtils.parse(xmlContent);

            return new IgtTransferSecureTransferModules(document.getDocumentElement());

        } catch (W3CUtils.W3CUtilsException e) {
            throw new IgtStmsException(e);
        }
    }

    public static IgtTransferSecureTransferModules newInstance() {
        return new IgtTransferSecureTransferModules();
    }

    /**
     * Looks up the schema by file name and fails with a message naming the file if the lookup
     * yields null. Both schema exception types are rethrown as IgtStmsException.
     */
    private static void validate(final Element root) throws IgtStmsException {
        try {
            // validate the document
            XSDSchemaUtil.UberSchema schema = XSDSchemaUtil.getSchema(XSD_FILENAME);
            ValidateUtils.notNull(schema, "unable to locate schema file %s", XSD_FILENAME);
            XSDSchemaUtil.validateDocument(root, "internal", schema);

        } catch (XSDSchemaUtil.XSDSchemaUtilsException e) {
            throw new IgtStmsException(e);

        } catch (XSDSchemaUtil.RBGMessageValidationException e) {
            throw new IgtStmsException(e);
        }
    }

    public IgtTransferSecureTransferModules() {
        // Building the list here means an instance made without XML still has a collection, so
        // getSize and isEmpty can call it.
        this.stms = CollectionUtil.newArrayList("STMs");
    }

    private IgtTransferSecureTransferModules(final Element root) throws IgtStmsException {

        ValidateUtils.notNull(root);
        ValidateUtils.isElementName(root, ELEMENT_NAME);

        // Validation runs before unmarshalling, so a document that breaks the schema never
        // populates this object.
        validate(root);

        // The list is created after validation and before unmarshall reads the stm children.
        this.stms = CollectionUtil.newArrayList("STMs");

        new XmlUnmarshaller().unmarshall(this, root);
    }

    /**
     * Scans the entries in order and returns the first one whose egm id, serial number and device
     * id all equal the arguments, or null when none does. Each comparison calls equals on the
     * stored value with the argument as the parameter.
     */
    public IgtTransferSecureTransferModule getIgtStm(final EgmId egmId,
            final String serialNumber, final DeviceId deviceId) {

        for (IgtTransferSecureTransferModule stm : this.stms) {
            if (stm.getEgmId().equals(egmId) && stm.getSerialNumber().equals(serialNumber)
                    && stm.getDeviceId().equals(deviceId)) {
                return stm;
            }
        }

        return null;
    }

    public int getSize() {
        return stms.size();
    }

    /**
     * Returns the field itself, so changes made through the returned collection change this
     * object.
     */
    public Collection<IgtTransferSecureTransferModule> getStms() {
        return this.stms;
    }

    public boolean isEmpty() {
        return stms.isEmpty();
    }

    /**
     * Marshals the collection with toXml and then writes the result; only file-writing errors are
     * wrapped in IgtStmsException.
     */
    public void saveAs(File file) throws IgtStmsException {
        try {
            XmlContent xmlContent = toXml();
            FileUtil.writeToDisk(file, xmlContent);

        } catch (FileUtil.FileUtilException e) {
            throw new IgtStmsException(e);
        }
    }

    /**
     * Replaces the list reference instead of copying the entries, so later changes to the caller's
     * collection show through here.
     */
    public void setStms(final Collection<IgtTransferSecureTransferModule> stms) {
        this.stms = stms;
    }

    public XmlContent toXml() {
        return new XmlMarshaller().marshall(this);
    }

    /**
     * Single checked type carrying the cause for parse, schema and file-write failures in this
     * class.
     */
    public static final class IgtStmsException extends UberException {

        private static final long serialVersionUID = 1;

        IgtStmsException(final Exception e) {
            super(e);
        }
    }
}
