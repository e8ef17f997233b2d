/*
 * Stand-in for the host utility library's DOM helper (uber.*): namespace-aware parsing and attribute
 * reading by local name.
 */
package uber.prime.utils;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import uber.prime.exceptions.UberException;
import uber.prime.types.XmlContent;

/**
 * DOM parsing and reading.
 */
public final class W3CUtils {

    private W3CUtils() {
    }

    public static Document parse(final File file) throws W3CUtilsException {
        return parse(new InputSource(file.toURI().toString()));
    }

    public static Document parse(final InputStream stream) throws W3CUtilsException {
        return parse(new InputSource(stream));
    }

    public static Document parse(final XmlContent content) throws W3CUtilsException {
        return parse(new InputSource(new StringReader(content.getContent())));
    }

    private static Document parse(final InputSource source) throws W3CUtilsException {
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(source);
        } catch (final Exception e) {
            throw new W3CUtilsException(e);
        }
    }

    /**
     * @return the attribute whose local name matches, whatever its prefix, or null when absent
     */
    public static String getAttribute(final Element element, final String name) {
        final NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            final Node attribute = attributes.item(i);
            final String localName = attribute.getLocalName() == null ? attribute.getNodeName() : attribute.getLocalName();
            if (localName.equals(name)) {
                return attribute.getNodeValue();
            }
        }
        return null;
    }

    public static int getAttribute(final Element element, final String name, final int defaultValue) {
        final String value = getAttribute(element, name);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    public static long getAttribute(final Element element, final String name, final long defaultValue) {
        final String value = getAttribute(element, name);
        return value == null ? defaultValue : Long.parseLong(value.trim());
    }

    public static boolean getAttribute(final Element element, final String name, final boolean defaultValue) {
        final String value = getAttribute(element, name);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public static Calendar getAttribute(final Element element, final String name, final Calendar defaultValue) {
        final String value = getAttribute(element, name);
        return value == null ? defaultValue : DateUtil.parseXML(value.trim());
    }

    /**
     * @return the child elements, in document order
     */
    public static Iterable<Element> toElementIterator(final Element element) {
        final List<Element> result = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                result.add((Element) node);
            }
        }
        return result;
    }

    /**
     * A document could not be parsed.
     */
    public static final class W3CUtilsException extends UberException {

        private static final long serialVersionUID = 1L;

        W3CUtilsException(final Exception e) {
            super(e);
        }
    }
}
