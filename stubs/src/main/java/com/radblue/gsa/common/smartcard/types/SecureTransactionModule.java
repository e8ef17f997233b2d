/*
 * Stand-in for the host simulator's secure transaction module (com.radblue.*).
 */
package com.radblue.gsa.common.smartcard.types;

import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.EgmId;

/**
 * The secure transaction module of one smart card device of one EGM.
 */
public interface SecureTransactionModule {

    /**
     * @return the key that identifies the module by EGM and device
     */
    String getKey();

    EgmId getEgmId();

    DeviceId getDeviceId();
}
