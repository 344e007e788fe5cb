package com.privonor.android.mobile;

/** The single value of a computation that yields nothing. */
public final class Unit {
    private static final Unit INSTANCE = new Unit();

    private Unit() {}

    public static Unit getInstance() {
        return INSTANCE;
    }

    @Override
    public String toString() {
        return "Unit";
    }
}
