package com.privonor.android.mobile;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collector;
import java.util.stream.Collectors;

final class MapUtils {
    private MapUtils() {}

    /** Collects entries into a mutable map; a later entry with the same key replaces the earlier one. */
    static <K, V> Collector<Map.Entry<K, V>, ?, Map<K, V>> toMap() {
        return Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (first, second) -> second, HashMap::new);
    }
}
