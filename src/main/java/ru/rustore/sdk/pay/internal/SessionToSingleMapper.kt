package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.map

/**
 * Turns an initialized session into the next step, either failure handling or a fresh fetch.
 */
internal class SessionToSingleMapper(
    private val repository: SessionRepository,
    private val mapper: PreInitDescriptor,
    private val sessionRepository: SessionRepository,
    private val router: PurchaseBrandingList
): Function1<Session, Single<*>> {
    /**
     * Map [Session] depending on its state.
     * @param session Initialized Session.
     * @return [Single] from [SessionFailureSingle] for [Session.Failed], else [Single] of the fetched session.
     */
    override fun invoke(session: Session): Single<*> {
        // The when has no else branch, so a new Session subtype must be handled here. Branches
        // return different Single types, hence Single<*>.
        return when (session) {
            is Session.Failed -> {
                Single.from(SessionFailureSingle(repository, mapper))
            }
            is Session.Initial, is Session.Ready -> {
                // The store comes from repository, while mapping uses sessionRepository. Both have
                // the same type but are kept separate.
                val sessionStore = repository.sessionStore
                sessionStore
                    .fetch(FetchSessionAction(sessionStore))
                    .map(
                        SessionMapper(sessionRepository, router)::invoke
                    )
            }
        }
    }
}
