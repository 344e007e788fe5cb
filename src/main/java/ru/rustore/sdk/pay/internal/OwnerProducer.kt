/*
 * Returns the same Fragment given at construction on every call.
 */
package ru.rustore.sdk.pay.internal

import androidx.fragment.app.Fragment

internal class OwnerProducer(private val fragment: Fragment) : () -> Fragment {

    override fun invoke(): Fragment {
        return fragment
    }
}
