package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.user.profile.UserProfile

/** The store app's profile as the pay sheet shows it. */
internal object UserProfileResultMapping : (UserProfile) -> User? {
    override fun invoke(profile: UserProfile): User? =
        User(profile.name, profile.avatarUrl?.takeIf(String::isNotBlank)?.let(::Url))
}

/** No profile to show when the store app cannot give one. */
internal object UserProfileErrorFallback : (Throwable) -> User? {
    override fun invoke(error: Throwable): User? = null
}

/** Pairs the profile with the current session. */
internal class SessionProfileRequest(private val sessionManager: SessionManager) : (User?) -> Single<Pair<Session, User?>> {
    override fun invoke(user: User?): Single<Pair<Session, User?>> = sessionManager.getSession().map { it to user }
}

/** The user is shown only with a session of a signed-in user (not an anonymous one). */
internal class SessionProfileMapping(private val sessionManager: SessionManager) : (Pair<Session, User?>) -> User? {
    override fun invoke(sessionAndUser: Pair<Session, User?>): User? =
        sessionAndUser.second.takeIf { sessionAndUser.first !is Session.Anonymous }
}
