package com.privonor.android.mobile;

/** Hands out ids 1..capacity, lowest free first; 0 when all are taken. Not thread-safe. */
final class FreeIdList {
    private final boolean[] taken;

    FreeIdList(int capacity) {
        taken = new boolean[capacity];
    }

    int alloc() {
        for (int i = 0; i < taken.length; i++) {
            if (!taken[i]) {
                taken[i] = true;
                return i + 1;
            }
        }
        return 0;
    }

    void free(int id) {
        if (id >= 1 && id <= taken.length) {
            taken[id - 1] = false;
        }
    }
}
