/*
 * Builds an unmodifiable seven-element list in argument order; any null throws
 * NullPointerException.
 */
package com.privonor.android.mobile;

import java.util.List;

public abstract class SevenItemList {

    public static List of(Object e1, Object e2, Object e3, Object e4, Object e5, Object e6, Object e7) {
        return ImmutableListBuilder.of(new Object[]{e1, e2, e3, e4, e5, e6, e7});
    }
}
