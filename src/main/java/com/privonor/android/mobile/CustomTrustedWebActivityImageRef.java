package com.privonor.android.mobile;

/** The image a trusted web activity's splash screen shows; the empty one shows none. */
final class CustomTrustedWebActivityImageRef {
    private static final CustomTrustedWebActivityImageRef EMPTY = new CustomTrustedWebActivityImageRef();

    private CustomTrustedWebActivityImageRef() {}

    static CustomTrustedWebActivityImageRef getEmpty() {
        return EMPTY;
    }

    boolean isEmpty() {
        return this == EMPTY;
    }
}
