/*
 * Stand-in for the host simulator's attribute factory for EgmId (com.radblue.*).
 */
package com.radblue.gsa.g2s.core.types.xml;

import com.radblue.gsa.g2s.core.types.EgmId;

import uber.prime.utils.jaxb.JaxbAttributeFactory;

/**
 * Turns attribute text into a {@link EgmId}.
 */
public final class JaxbEgmIdFactory implements JaxbAttributeFactory {

    @Override
    public Object newInstance(final String text) {
        return EgmId.getInstance(text);
    }
}
