/*
 * Stand-in for the host simulator's smart card transfer direction (com.radblue.*).
 */
package com.radblue.gsa.g2s.core.enums;

import uber.prime.exceptions.UberRuntimeException;

/**
 * The direction of a smart card transfer, with its G2S facet text.
 */
public enum ScDirection {

    TO_EGM("G2S_toEgm"),
    FROM_EGM("G2S_fromEgm");

    private final String facet;

    ScDirection(final String facet) {
        this.facet = facet;
    }

    public String getFacet() {
        return facet;
    }

    public static ScDirection getInstance(final String facet) {
        for (final ScDirection value : values()) {
            if (value.facet.equals(facet)) {
                return value;
            }
        }
        throw new UberRuntimeException("Unknown direction: " + facet);
    }
}
