/*
 * Holds one raw HashMap, created with the holder and never replaced.
 */
package app.features2;

import java.util.HashMap;

public final class MapHolder {
    private final HashMap map = new HashMap();

    /**
     * Returns the live map itself, so changes made by any caller are seen by all.
     */
    public final HashMap getMap() {
        return map;
    }
}
