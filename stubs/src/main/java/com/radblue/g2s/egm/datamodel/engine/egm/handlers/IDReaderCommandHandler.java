/*
 * Stand-in for the host simulator's ID reader command handler (com.radblue.*): a thin part that keeps its source.
 */
package com.radblue.g2s.egm.datamodel.engine.egm.handlers;

import com.radblue.g2s.egm.datamodel.engine.egm.SmartEgmCommandHandlerSource;

/**
 * Handles ID reader commands.
 */
public class IDReaderCommandHandler {

    private final SmartEgmCommandHandlerSource source;

    public IDReaderCommandHandler(final SmartEgmCommandHandlerSource source) {
        this.source = source;
    }

    public SmartEgmCommandHandlerSource getSource() {
        return source;
    }
}
