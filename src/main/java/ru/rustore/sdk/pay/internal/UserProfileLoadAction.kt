/*
 * Loads the user profile for the package name from the session's context, maps the result and
 * replaces an error with a fallback value, then requests and maps the session profile. Errors
 * raised after the fallback step are not caught here.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.onErrorReturn

internal class UserProfileLoadAction(
    val sessionManager: SessionManager,
) : () -> Single<User?> {
    override fun invoke(): Single<User?> {
        return sessionManager.userProfileSource.userProfileProvider
            .getUserProfile(sessionManager.userProfileSource.context.packageName)
            .map(UserProfileResultMapping)
            .onErrorReturn(UserProfileErrorFallback)
            .flatMap(SessionProfileRequest(sessionManager))
            .map(SessionProfileMapping(sessionManager))
    }
}
