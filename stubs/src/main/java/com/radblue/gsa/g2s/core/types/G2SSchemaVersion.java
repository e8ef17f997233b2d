/*
 * Stand-in for the host simulator's schema version registry (com.radblue.*).
 */
package com.radblue.gsa.g2s.core.types;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import uber.prime.exceptions.UberRuntimeException;

/**
 * A G2S schema version; creating one registers it, and aliases resolve to registered versions.
 */
public final class G2SSchemaVersion {

    private static final Map<String, G2SSchemaVersion> VERSIONS = new ConcurrentHashMap<>();
    private static final Map<String, String> ALIASES = new ConcurrentHashMap<>();

    private final String version;
    private final int order;
    private final String description;
    private final String vendor;

    public G2SSchemaVersion(final String version, final int order, final String description, final String vendor) {
        this.version = version;
        this.order = order;
        this.description = description;
        this.vendor = vendor;
        VERSIONS.put(version, this);
    }

    public static void addAlias(final String alias, final String version) {
        ALIASES.put(alias, version);
    }

    /**
     * @param version a registered version or one of its aliases
     */
    public static G2SSchemaVersion getInstance(final String version) {
        final G2SSchemaVersion result = VERSIONS.get(ALIASES.getOrDefault(version, version));
        if (result == null) {
            throw new UberRuntimeException("Unknown schema version: " + version);
        }
        return result;
    }

    /**
     * @param loader a class whose static SCHEMA_VERSION field names the version; reading it loads the class
     */
    public static G2SSchemaVersion getInstance(final Class<?> loader) {
        try {
            return getInstance((String) loader.getField("SCHEMA_VERSION").get(null));
        } catch (final ReflectiveOperationException e) {
            throw new UberRuntimeException("No SCHEMA_VERSION in " + loader.getName(), e);
        }
    }

    public String getSchemaVersionAsString() {
        return version;
    }

    public String getVendor() {
        return vendor;
    }

    public boolean isVendor(final String name) {
        return name.equals(vendor);
    }

    @Override
    public String toString() {
        return version + " (" + order + ", " + description + ")";
    }
}
