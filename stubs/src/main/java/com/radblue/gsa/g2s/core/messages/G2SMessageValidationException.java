/*
 * Stand-in for the host simulator's validation exception (com.radblue.*).
 */
package com.radblue.gsa.g2s.core.messages;

/**
 * A G2S message or configuration is not valid.
 */
public class G2SMessageValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public G2SMessageValidationException(final String message) {
        super(message);
    }
}
