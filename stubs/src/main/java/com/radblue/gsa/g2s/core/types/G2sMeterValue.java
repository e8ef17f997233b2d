/*
 * Stand-in for the host simulator's meter value (com.radblue.*): an amount in millicents.
 */
package com.radblue.gsa.g2s.core.types;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * An immutable money value in millicents; its text is the raw number.
 */
public final class G2sMeterValue {

    public static final G2sMeterValue ZERO = new G2sMeterValue(0L);
    public static final G2sMeterValue ONE_DOLLAR = new G2sMeterValue(100000L);
    public static final G2sMeterValue MAX_VALUE = new G2sMeterValue(999999999999999L);

    private final long value;

    private G2sMeterValue(final long value) {
        this.value = value;
    }

    public static G2sMeterValue getInstance(final long value) {
        return new G2sMeterValue(value);
    }

    public static G2sMeterValue getInstance(final G2sMeterValue other) {
        return new G2sMeterValue(other.value);
    }

    public long getValue() {
        return value;
    }

    public long getValueInCents() {
        return value / 1000L;
    }

    public G2sMeterValue addTo(final G2sMeterValue other) {
        return new G2sMeterValue(value + other.value);
    }

    public G2sMeterValue subtractBy(final G2sMeterValue other) {
        return new G2sMeterValue(value - other.value);
    }

    public G2sMeterValue multiplyBy(final long factor) {
        return new G2sMeterValue(value * factor);
    }

    public boolean greaterThan(final G2sMeterValue other) {
        return value > other.value;
    }

    public String formatAsDollars() {
        return "$" + BigDecimal.valueOf(value, 5).setScale(2, RoundingMode.DOWN).toPlainString();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof G2sMeterValue && ((G2sMeterValue) obj).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
