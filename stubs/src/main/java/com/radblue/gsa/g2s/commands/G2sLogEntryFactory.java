/*
 * Stand-in for the host simulator's log entry factory (com.radblue.*): a thin parent that keeps its schema.
 */
package com.radblue.gsa.g2s.commands;

import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;

/**
 * Creates log entry objects of one schema version.
 */
public class G2sLogEntryFactory {

    private final G2SSchemaVersion schemaVersion;

    public G2sLogEntryFactory(final G2SSchemaVersion schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public G2SSchemaVersion getSchemaVersion() {
        return schemaVersion;
    }
}
