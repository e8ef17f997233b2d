/*
 * Stand-in for the host simulator's EGM configuration file (com.radblue.*): the EGM id, schema, the
 * class of each replaceable part, and the device elements; it writes the same form back.
 */
package com.radblue.gsa.g2s.datamodel;

import com.radblue.gsa.g2s.core.types.EgmId;
import com.radblue.gsa.g2s.devices.AbstractDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.types.UberStringBuilder;
import uber.prime.types.XmlContent;
import uber.prime.utils.FileUtil;
import uber.prime.utils.W3CUtils;

/**
 * An EGM configuration, read from a file such as:
 *
 * <pre>
 * &lt;edm:smartEgm xmlns:edm="urn:smart-egm:config:v1" edm:egm-id="EGM_0001" edm:host-id="1"
 *     edm:schema-version="3.1.0-igt" edm:egm-url="http://localhost/EGM_0001"&gt;
 *   &lt;edm:plugin edm:role="schemaLoader" edm:class="..."/&gt;
 *   &lt;edm:devices&gt;&lt;edm:smartCard edm:device-id="1"&gt;...&lt;/edm:smartCard&gt;&lt;/edm:devices&gt;
 * &lt;/edm:smartEgm&gt;
 * </pre>
 */
public final class SmartEgmConfig {

    /** The namespace of the config file. */
    public static final String NAMESPACE = "urn:smart-egm:config:v1";

    private final EgmId egmId;
    private final int hostId;
    private final String schemaVersion;
    private final String egmUrl;
    private final Map<String, String> plugins = new LinkedHashMap<>();
    private final List<Element> deviceElements = new ArrayList<>();

    private SmartEgmConfig(final Element root) {
        egmId = EgmId.getInstance(W3CUtils.getAttribute(root, "egm-id"));
        hostId = W3CUtils.getAttribute(root, "host-id", 1);
        schemaVersion = W3CUtils.getAttribute(root, "schema-version");
        egmUrl = W3CUtils.getAttribute(root, "egm-url");
        for (final Element child : W3CUtils.toElementIterator(root)) {
            if ("plugin".equals(child.getLocalName())) {
                plugins.put(W3CUtils.getAttribute(child, "role"), W3CUtils.getAttribute(child, "class"));
            } else if ("devices".equals(child.getLocalName())) {
                for (final Element device : W3CUtils.toElementIterator(child)) {
                    deviceElements.add(device);
                }
            }
        }
    }

    public static SmartEgmConfig load(final File file) throws W3CUtils.W3CUtilsException {
        return new SmartEgmConfig(W3CUtils.parse(file).getDocumentElement());
    }

    public EgmId getEgmId() {
        return egmId;
    }

    public int getHostId() {
        return hostId;
    }

    public String getSchemaVersion() {
        return schemaVersion;
    }

    public String getEgmUrl() {
        return egmUrl;
    }

    public List<Element> getDeviceElements() {
        return deviceElements;
    }

    /**
     * @param role the part, such as "deviceFactory"
     * @param type what the configured class must be
     * @return the configured class
     */
    public <T> Class<? extends T> getPluginClass(final String role, final Class<T> type) {
        final String name = plugins.get(role);
        if (name == null) {
            throw new UberRuntimeException("No class is configured for " + role);
        }
        try {
            return Class.forName(name).asSubclass(type);
        } catch (final ClassNotFoundException | ClassCastException e) {
            throw new UberRuntimeException("Unusable class for " + role + ": " + name, e);
        }
    }

    /**
     * Writes this configuration with the given devices in place of the ones read.
     */
    public void save(final File file, final Iterable<AbstractDevice> devices) throws FileUtil.FileUtilException {
        final UberStringBuilder sb = new UberStringBuilder();
        sb.printf("<?xml version=\"1.0\" encoding=\"UTF-8\"?>%n<edm:smartEgm xmlns:edm=\"%s\" edm:egm-id=\"%s\" edm:host-id=\"%d\""
                + " edm:schema-version=\"%s\" edm:egm-url=\"%s\">%n", NAMESPACE, egmId, hostId, schemaVersion, egmUrl);
        for (final Map.Entry<String, String> plugin : plugins.entrySet()) {
            sb.printf("  <edm:plugin edm:role=\"%s\" edm:class=\"%s\"/>%n", plugin.getKey(), plugin.getValue());
        }
        sb.append("  <edm:devices>");
        for (final AbstractDevice device : devices) {
            device.dumpConfig(sb);
        }
        sb.printf("</edm:devices>%n</edm:smartEgm>%n");
        FileUtil.writeToDisk(file, new XmlContent(sb.toString()));
    }
}
