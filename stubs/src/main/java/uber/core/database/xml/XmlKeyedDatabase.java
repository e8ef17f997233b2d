/*
 * Stand-in for the host utility library's keyed XML database (uber.*): records kept by key and saved
 * as the child elements of one root element in one file.
 */
package uber.core.database.xml;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.types.XmlContentBuilder;
import uber.prime.utils.FileUtil;
import uber.prime.utils.W3CUtils;

/**
 * Records of one type, loaded from the file when it exists.
 *
 * @param <T> the record type
 */
public abstract class XmlKeyedDatabase<T extends XmlKeyedDatabaseRecord> {

    private final File file;
    private final String rootName;
    private final Map<String, T> records = new LinkedHashMap<>();

    protected XmlKeyedDatabase(final Class<T> type, final String fileName, final String rootName) {
        this.file = new File(fileName);
        this.rootName = rootName;
        if (file.exists()) {
            try {
                for (final Element element : W3CUtils.toElementIterator(W3CUtils.parse(file).getDocumentElement())) {
                    addRecord(processRecord(element));
                }
            } catch (final W3CUtils.W3CUtilsException e) {
                throw new UberRuntimeException("Unable to read " + file, e);
            }
        }
    }

    /**
     * @param root one child element of the file's root
     * @return the record it holds
     */
    protected abstract T processRecord(Element root);

    /**
     * Adds the record, replacing one with the same key.
     */
    public synchronized void addRecord(final T record) {
        records.put(record.getKey(), record);
    }

    public synchronized void removeRecord(final T record) {
        records.remove(record.getKey());
    }

    public synchronized T get(final String key) {
        return records.get(key);
    }

    public synchronized Collection<T> getAll() {
        return new ArrayList<>(records.values());
    }

    public synchronized void save() {
        final XmlContentBuilder builder = new XmlContentBuilder(null, rootName);
        for (final T record : records.values()) {
            record.toXML(builder.getRoot());
        }
        try {
            FileUtil.writeToDisk(file, builder.toXmlContent());
        } catch (final FileUtil.FileUtilException e) {
            throw new UberRuntimeException("Unable to write " + file, e);
        }
    }

    /**
     * Nothing is held open, so there is nothing to release.
     */
    public void shutdown() {
        // no resources
    }
}
