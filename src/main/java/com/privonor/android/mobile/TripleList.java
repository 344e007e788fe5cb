/*
 * Builds an unmodifiable three-element list in argument order; any null throws
 * NullPointerException.
 */
package com.privonor.android.mobile;

import java.util.List;

public abstract class TripleList {

    public static List of(Object e1, Object e2, Object e3) {
        return ImmutableListBuilder.of(new Object[]{e1, e2, e3});
    }
}
