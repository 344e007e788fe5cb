/*
 * A (Disposable) -> Unit callback that adds each Disposable it receives to the owner's disposables
 * collection.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.core.Disposable

internal class DisposableCollector(
    private val owner: DisposableOwner
) : Function1<Disposable, Unit> {
    override fun invoke(p1: Disposable) {
        owner.disposables.add(p1)
    }
}
