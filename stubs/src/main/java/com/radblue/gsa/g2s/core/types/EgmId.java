/*
 * Stand-in for the host simulator's EGM identifier (com.radblue.*).
 */
package com.radblue.gsa.g2s.core.types;

/**
 * The identifier of an EGM; its text is the id itself.
 */
public final class EgmId {

    private final String egmId;

    private EgmId(final String egmId) {
        this.egmId = egmId;
    }

    public static EgmId getInstance(final String egmId) {
        return new EgmId(egmId);
    }

    public String getEgmId() {
        return egmId;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof EgmId && ((EgmId) obj).egmId.equals(egmId);
    }

    @Override
    public int hashCode() {
        return egmId.hashCode();
    }

    @Override
    public String toString() {
        return egmId;
    }
}
