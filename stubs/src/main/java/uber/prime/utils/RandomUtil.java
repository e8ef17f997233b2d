/*
 * Stand-in for the host utility library's random helper (uber.*).
 */
package uber.prime.utils;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Random values.
 */
public final class RandomUtil {

    private RandomUtil() {
    }

    public static void nextBytes(final byte[] bytes) {
        ThreadLocalRandom.current().nextBytes(bytes);
    }

    public static long nextLong(final long bound) {
        return ThreadLocalRandom.current().nextLong(bound);
    }
}
