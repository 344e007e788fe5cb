/*
 * Copies a collection into a new HashSet wrapped as unmodifiable, throwing NullPointerException at
 * the first null element. Duplicates collapse by equals, and iteration order follows hashing, not
 * the source order.
 */
package com.privonor.android.mobile;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class UnmodifiableSetCopy {

    public static Set copyOf(Collection collection) {
        HashSet hashSet = new HashSet(collection.size());
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (next == null) {
                throw new NullPointerException();
            }
            hashSet.add(next);
        }
        return Collections.unmodifiableSet(hashSet);
    }
}
