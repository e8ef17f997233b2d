/*
 * Stand-in for the host simulator's EGM model (com.radblue.*).
 */
package com.radblue.gsa.g2s.datamodel;

import com.radblue.gsa.g2s.core.types.EgmId;
import com.radblue.gsa.g2s.devices.AbstractDevice;

import java.util.Collection;

/**
 * The top level of an EGM's model.
 */
public interface CoreEgm {

    EgmId getEgmId();

    Collection<AbstractDevice> getDevices();
}
