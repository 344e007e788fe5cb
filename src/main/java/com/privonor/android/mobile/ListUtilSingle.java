package com.privonor.android.mobile;

import java.util.List;

/** Builds a list from a single element. */
public abstract class ListUtilSingle {

    public static List singletonAsList(Object element) {
        // The element is wrapped in a one-slot array, as ListUtil does for two.
        return ImmutableListBuilder.of(new Object[]{element});
    }
}
