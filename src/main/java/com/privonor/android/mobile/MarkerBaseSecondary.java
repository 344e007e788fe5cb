/*
 * Declares an empty abstract class with no fields, methods or constructors.
 */
package com.privonor.android.mobile;

public abstract class MarkerBaseSecondary {}
