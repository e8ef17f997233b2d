/*
 * Stand-in for the host simulator's event processor source (com.radblue.*).
 */
package com.radblue.g2s.egm.datamodel.engine.egm;

import com.radblue.gsa.g2s.core.types.EgmId;

/**
 * What an event processor learns from its EGM.
 */
public interface EventProcessorSource {

    EgmId getEgmId();
}
