/*
 * Copies a collection, in its iteration order, into a new list wrapped as unmodifiable, throwing
 * NullPointerException at the first null element. The copy is detached, so later changes to the
 * source collection do not show through it.
 */
package com.privonor.android.mobile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class UnmodifiableListCopy {

    public static List copyOf(Collection collection) {
        ArrayList arrayList = new ArrayList(collection.size());
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (next == null) {
                throw new NullPointerException();
            }
            arrayList.add(next);
        }
        return Collections.unmodifiableList(arrayList);
    }
}
