/*
 * Stand-in for the host utility library's schema helper (uber.*): loads a schema from the class path
 * and validates with javax.xml.validation.
 */
package uber.prime.utils;

import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;

/**
 * XML schema loading and validation.
 */
public final class XSDSchemaUtil {

    private XSDSchemaUtil() {
    }

    /**
     * @param fileName the schema's class path resource name
     * @return the schema, or null when no such resource exists
     */
    public static UberSchema getSchema(final String fileName) throws XSDSchemaUtilsException {
        final URL url = XSDSchemaUtil.class.getClassLoader().getResource(fileName);
        if (url == null) {
            return null;
        }
        try {
            return new UberSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(url));
        } catch (final Exception e) {
            throw new XSDSchemaUtilsException(e);
        }
    }

    public static void validateDocument(final Element root, final String systemId, final UberSchema schema)
            throws RBGMessageValidationException {
        try {
            schema.schema.newValidator().validate(new DOMSource(root, systemId));
        } catch (final Exception e) {
            throw new RBGMessageValidationException(e);
        }
    }

    /**
     * A compiled schema.
     */
    public static final class UberSchema {

        private final Schema schema;

        UberSchema(final Schema schema) {
            this.schema = schema;
        }
    }

    /**
     * A schema could not be loaded.
     */
    public static final class XSDSchemaUtilsException extends UberException {

        private static final long serialVersionUID = 1L;

        XSDSchemaUtilsException(final Exception e) {
            super(e);
        }
    }

    /**
     * A document does not match its schema.
     */
    public static final class RBGMessageValidationException extends UberException {

        private static final long serialVersionUID = 1L;

        RBGMessageValidationException(final Exception e) {
            super(e);
        }
    }
}
