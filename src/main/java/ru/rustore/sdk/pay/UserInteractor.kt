package ru.rustore.sdk.pay

import ru.rustore.sdk.pay.internal.NoConnectionAuthMapper
import ru.rustore.sdk.pay.internal.SessionManager
import ru.rustore.sdk.pay.internal.SessionStatusMapper
import ru.rustore.sdk.pay.model.UserAuthorizationStatus
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.onErrorReturn

/** The user: signed in to the store app (AUTHORIZED) or not. */
public class UserInteractor internal constructor(
    private val sessionManager: SessionManager,
) {
    /** UNAUTHORIZED also when there is no connection; other errors pass on. */
    public fun getUserAuthorizationStatus(): Single<UserAuthorizationStatus> =
        sessionManager.getSession()
            .map(SessionStatusMapper())
            .onErrorReturn(NoConnectionAuthMapper)
}
