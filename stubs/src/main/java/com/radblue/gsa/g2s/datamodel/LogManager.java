/*
 * Stand-in for the host simulator's log manager (com.radblue.*): a thin parent that keeps its EGM id.
 */
package com.radblue.gsa.g2s.datamodel;

import com.radblue.gsa.g2s.core.types.EgmId;

/**
 * Manages an EGM's log files.
 */
public class LogManager {

    private final EgmId egmId;

    public LogManager(final EgmId egmId) {
        this.egmId = egmId;
    }

    public EgmId getEgmId() {
        return egmId;
    }
}
