/*
 * Builds an unmodifiable two-element list; a null element throws NullPointerException.
 */
package com.privonor.android.mobile;

import java.util.List;

public abstract class PairList {

    public static List of(Object e1, Object e2) {
        return ImmutableListBuilder.of(new Object[]{e1, e2});
    }
}
