/*
 * Unpacks an application id and optional params from a pair and passes both to the owner's loader,
 * returning its Single of Request2.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.single.Single

internal class PairToSingleFunction(
    private val owner: CredentialsResolver
) : (Pair<String, Request2.Params?>) -> Single<Request2> {
    override fun invoke(pair: Pair<String, Request2.Params?>): Single<Request2> {
        val (applicationId, params) = pair
        return owner.loader.load(applicationId, params)
    }
}
