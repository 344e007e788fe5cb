/*
 * Declares an abstract class with no members; it cannot be instantiated.
 */
package com.privonor.android.mobile;

public abstract class MarkerCypress {
}
