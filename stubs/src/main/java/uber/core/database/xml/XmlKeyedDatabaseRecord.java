/*
 * Stand-in for the host utility library's XML database record (uber.*).
 */
package uber.core.database.xml;

import org.w3c.dom.Element;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.types.XmlContentBuilder;
import uber.prime.utils.W3CUtils;

/**
 * A record of an {@link XmlKeyedDatabase}, found by its key.
 */
public abstract class XmlKeyedDatabaseRecord {

    /**
     * @return the key the record is stored under
     */
    public abstract String getKey();

    /**
     * Adds the record's own element under the given parent.
     *
     * @param parent the database's root element
     */
    protected abstract void toXML(XmlContentBuilder.XElement parent);

    protected String getAttribute(final Element root, final String name, final String defaultValue) {
        final String value = W3CUtils.getAttribute(root, name);
        return value == null ? defaultValue : value;
    }

    protected long getAttribute(final Element root, final String name, final long defaultValue) {
        return W3CUtils.getAttribute(root, name, defaultValue);
    }

    protected boolean getAttribute(final Element root, final String name, final boolean defaultValue) {
        return W3CUtils.getAttribute(root, name, defaultValue);
    }

    protected String getRequiredAttribute(final Element root, final String name) {
        final String value = W3CUtils.getAttribute(root, name);
        if (value == null) {
            throw new UberRuntimeException("Required attribute '" + name + "' is missing from '" + root.getLocalName() + "'.");
        }
        return value;
    }
}
