/*
 * Stand-in for the host simulator's own SCAP handler (com.radblue.*): only its name is used, as a log category.
 */
package com.radblue.g2s.egm.datamodel.engine.egm.handlers.smartcard.scap.radblue;

/**
 * The host's default SCAP handler; not rebuilt.
 */
public final class RadBlueScapHandler {

    private RadBlueScapHandler() {
    }
}
