/*
 * Stand-in for the host simulator's event processor (com.radblue.*): a thin parent that keeps its source.
 */
package com.radblue.g2s.egm.datamodel.engine.egm;

/**
 * Processes an EGM's events.
 */
public class EventProcessorFast {

    private final EventProcessorSource source;

    public EventProcessorFast(final EventProcessorSource source) {
        this.source = source;
    }

    public EventProcessorSource getSource() {
        return source;
    }
}
