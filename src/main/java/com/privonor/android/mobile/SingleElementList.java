/*
 * Wraps one element in an unmodifiable list; null throws NullPointerException.
 */
package com.privonor.android.mobile;

import java.util.List;

public abstract class SingleElementList {

    public static List of(Object element) {
        return ImmutableListBuilder.of(new Object[]{element});
    }
}
