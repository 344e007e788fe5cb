/*
 * Builds the Single that loads a session, choosing one of two paths by the flag. With the flag
 * set, a CreateSessionAction runs under a timeout, and its errors and result are mapped on the io
 * dispatcher. Otherwise an HTTP request is built and executed on io, and the response is mapped
 * through the api client and then the session store.
 */
package ru.rustore.sdk.pay.internal

import java.util.concurrent.TimeUnit

import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.mapError
import ru.rustore.sdk.reactive.single.subscribeOn
import ru.rustore.sdk.reactive.single.timeout

internal class SessionLoader(private val sessionStore: SessionStore) : Function1<Boolean, Single<*>> {
    override fun invoke(useSessionAction: Boolean): Single<*> =
        if (useSessionAction) {
            val holder = sessionStore.holder
            Single.create<CreateSessionState>(CreateSessionAction(holder.context, true))
                .timeout(30000L, TimeUnit.MILLISECONDS)
                .mapError(SessionErrorMapper)
                .map(SessionMapper(holder.sessionDeserializer))
                .subscribeOn(Dispatchers.io)
        } else {
            val apiClient = sessionStore.apiClient
            val httpClient = apiClient.httpClient
            Single.from(HttpRequestFactory(httpClient))
                .subscribeOn(Dispatchers.io)
                .flatMap(HttpRequestExecutor(httpClient))
                .map(ApiResponseMapper(apiClient))
                .map(SessionResultMapper(sessionStore))
        }
}
