/*
 * Stand-in for the host utility library's hash helper (uber.*).
 */
package uber.prime.utils;

import java.util.Objects;

/**
 * Hash codes of values.
 */
public final class HashUtil {

    private HashUtil() {
    }

    public static int calculate(final long value) {
        return Long.hashCode(value);
    }

    public static int calculate(final Object value) {
        return Objects.hashCode(value);
    }
}
