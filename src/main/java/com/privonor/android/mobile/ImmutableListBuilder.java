/*
 * Copies varargs, in order, into a presized list wrapped as unmodifiable; the first null element
 * throws NullPointerException, and no arguments give an empty list.
 */
package com.privonor.android.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ImmutableListBuilder {

    public static List of(Object... elements) {
        ArrayList arrayList = new ArrayList(elements.length);
        for (Object obj : elements) {
            if (obj == null) {
                throw new NullPointerException();
            }
            arrayList.add(obj);
        }
        return Collections.unmodifiableList(arrayList);
    }
}
