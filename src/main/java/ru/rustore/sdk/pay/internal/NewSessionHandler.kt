/*
 * Forwards each new Session, together with the captured request, to owner.handleNewSession.
 */
package ru.rustore.sdk.pay.internal

internal class NewSessionHandler(
    private val owner: SessionOwner,
    private val request: ApiRequest
) : Function1<Session, Any?> {
    override fun invoke(newSession: Session) =
        owner.handleNewSession(request, newSession)
}
