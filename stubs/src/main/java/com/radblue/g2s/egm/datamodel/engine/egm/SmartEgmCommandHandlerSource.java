/*
 * Stand-in for the host simulator's command handler source (com.radblue.*).
 */
package com.radblue.g2s.egm.datamodel.engine.egm;

import com.radblue.gsa.g2s.core.types.EgmId;
import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;

/**
 * What command handlers learn from their EGM.
 */
public interface SmartEgmCommandHandlerSource {

    EgmId getEgmId();

    G2SSchemaVersion getSchemaVersion();
}
