package com.privonor.android.mobile;

import java.util.List;

/**
 * Builds a list from two elements.
 */
public abstract class ListUtil {

    /**
     * Elements are passed in argument order, first then second.
     */
    public static List pairAsList(Object first, Object second) {
        return ImmutableListBuilder.of(new Object[]{first, second});
    }
}
