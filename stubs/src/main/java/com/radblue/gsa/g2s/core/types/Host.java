/*
 * Stand-in for the host simulator's G2S host record (com.radblue.*): the host that owns an EGM's
 * devices, with the EGM id they belong to.
 */
package com.radblue.gsa.g2s.core.types;

/**
 * The owning host of an EGM's devices.
 */
public final class Host {

    private final int hostId;
    private final EgmId egmId;

    public Host(final int hostId, final EgmId egmId) {
        this.hostId = hostId;
        this.egmId = egmId;
    }

    public int getHostId() {
        return hostId;
    }

    public EgmId getEgmId() {
        return egmId;
    }
}
