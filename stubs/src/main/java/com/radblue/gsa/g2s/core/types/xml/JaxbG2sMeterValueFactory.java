/*
 * Stand-in for the host simulator's attribute factory for G2sMeterValue (com.radblue.*).
 */
package com.radblue.gsa.g2s.core.types.xml;

import com.radblue.gsa.g2s.core.types.G2sMeterValue;

import uber.prime.utils.jaxb.JaxbAttributeFactory;

/**
 * Turns attribute text into a {@link G2sMeterValue}.
 */
public final class JaxbG2sMeterValueFactory implements JaxbAttributeFactory {

    @Override
    public Object newInstance(final String text) {
        return G2sMeterValue.getInstance(Long.parseLong(text.trim()));
    }
}
