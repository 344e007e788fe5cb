/*
 * Maps a session to an authorization status: authorized and registered sessions count as
 * authorized, anonymous ones as unauthorized.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.UserAuthorizationStatus

internal class SessionStatusMapper : (Session) -> UserAuthorizationStatus {

    override fun invoke(p0: Session): UserAuthorizationStatus = when (p0) {
        is Session.Authorized, is Session.Registered -> UserAuthorizationStatus.AUTHORIZED
        is Session.Anonymous -> UserAuthorizationStatus.UNAUTHORIZED
    }
}
