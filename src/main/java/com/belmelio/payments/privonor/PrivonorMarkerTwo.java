/*
 * An empty abstract class with no fields or methods of its own.
 */
package com.belmelio.payments.privonor;

public abstract class PrivonorMarkerTwo {
}
