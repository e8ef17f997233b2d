/*
 * Stand-in for the host simulator's validation result (com.radblue.*).
 */
package com.radblue.gsa.g2s.commands;

/**
 * One problem found by a validation.
 */
public final class ValidateResult {

    private final String message;

    public ValidateResult(final String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
