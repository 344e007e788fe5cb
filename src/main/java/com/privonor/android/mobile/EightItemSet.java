package com.privonor.android.mobile;

import java.util.Set;

public abstract class EightItemSet {

    /**
     * Passes all eight arguments, in order, to Set.of.
     */
    public static Set of(Object e1, Object e2, Object e3, Object e4, Object e5, Object e6, Object e7, Object e8) {
        return Set.of(e1, e2, e3, e4, e5, e6, e7, e8);
    }
}
