/*
 * Supplies the ViewModelStore of the fragment that the OwnerProducer returns, looked up on each
 * call.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider(private val ownerProducer: OwnerProducer) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
