/*
 * Stand-in for the host utility library's XML builder (uber.*): builds a DOM and writes it as text.
 */
package uber.prime.types;

import java.io.StringWriter;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.utils.DateUtil;

/**
 * Builds an XML document from a root element.
 */
public final class XmlContentBuilder {

    private final Document document;
    private final XElement root;

    /**
     * @param namespaceURI the namespace of every element built, or null for none
     * @param rootName the (optionally prefixed) name of the root element
     */
    public XmlContentBuilder(final String namespaceURI, final String rootName) {
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().newDocument();
        } catch (final Exception e) {
            throw new UberRuntimeException("Unable to create a document.", e);
        }
        final Element element = document.createElementNS(namespaceURI, rootName);
        document.appendChild(element);
        root = new XElement(element, namespaceURI);
    }

    public XElement getRoot() {
        return root;
    }

    public XmlContent toXmlContent() {
        try {
            final StringWriter writer = new StringWriter();
            final javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return new XmlContent(writer.toString());
        } catch (final Exception e) {
            throw new UberRuntimeException("Unable to write the document.", e);
        }
    }

    /**
     * One element of the document.
     */
    public static final class XElement {

        private final Element element;
        private final String namespaceURI;

        XElement(final Element element, final String namespaceURI) {
            this.element = element;
            this.namespaceURI = namespaceURI;
        }

        /**
         * Sets an attribute; a Calendar is written as an XML date-time, null leaves it out. A name
         * set twice keeps the last value.
         */
        public XElement addAttribute(final String name, final Object value) {
            if (value != null) {
                final String text = value instanceof Calendar ? DateUtil.formatXML((Calendar) value) : String.valueOf(value);
                element.setAttribute(name, text);
            }
            return this;
        }

        public XElement addElement(final String name) {
            final String qualified = element.getPrefix() == null ? name : element.getPrefix() + ":" + name;
            final Element child = element.getOwnerDocument().createElementNS(namespaceURI, qualified);
            element.appendChild(child);
            return new XElement(child, namespaceURI);
        }

        public Element getElement() {
            return element;
        }
    }
}
