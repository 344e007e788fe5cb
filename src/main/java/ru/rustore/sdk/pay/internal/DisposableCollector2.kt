/*
 * Adds each disposable it is called with to the owner view model's collection.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.core.Disposable

internal class DisposableCollector2(
    private val owner: DiscountViewModel
) : (Disposable) -> Unit {

    override fun invoke(disposable: Disposable) {
        owner.disposables.add(disposable)
    }
}
