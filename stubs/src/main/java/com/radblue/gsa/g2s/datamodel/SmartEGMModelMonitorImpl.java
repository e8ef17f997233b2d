/*
 * Stand-in for the host simulator's model monitor (com.radblue.*): a thin parent that keeps what it is given.
 */
package com.radblue.gsa.g2s.datamodel;

import com.radblue.gsa.g2s.common.gui.modelviewer.ModelRepository;

/**
 * Watches an EGM's model for the host's viewer.
 */
public class SmartEGMModelMonitorImpl {

    private final CoreEgm egm;
    private final ModelRepository modelRepository;

    public SmartEGMModelMonitorImpl(final CoreEgm egm, final ModelRepository modelRepository) {
        this.egm = egm;
        this.modelRepository = modelRepository;
    }

    public CoreEgm getEgm() {
        return egm;
    }

    public ModelRepository getModelRepository() {
        return modelRepository;
    }
}
