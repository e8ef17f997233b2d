/*
 * Stand-in for the host utility library's collection factory (uber.*); the names are for diagnostics only.
 */
package uber.prime.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Creates named collections.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    public static <T> List<T> newArrayList(final String name) {
        return new ArrayList<>();
    }

    public static <K, V> Map<K, V> newConcurrentTreeMap(final String name, final Class<K> keyType) {
        return new ConcurrentSkipListMap<>();
    }

    public static <K, V> Map<K, V> newMap(final String name, final Class<K> keyType) {
        return new HashMap<>();
    }

    /**
     * @return the last element, or null for an empty list
     */
    public static <T> T getLast(final List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
