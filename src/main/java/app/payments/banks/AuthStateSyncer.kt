package app.payments.banks

import app.payment.methods.PaymentMethodsViewModel
import com.yandex.pay.inapps.core.auth.model.AuthorizationState
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOf

internal class AuthStateSyncer(
    coroutineScopes: CoroutineScopes,
    private val authFacade: IAuthFacade,
    private val userPaymentMethodsRepository: PaymentMethodsViewModel,
) : BaseMiddleware(coroutineScopes, flowOf(Unit)) {

    override fun Flow<Any?>.postprocessFlow(): Flow<Any?> {
        // flowOf(Unit) emits once, so the sync runs at most once per collection of this flow, and
        // only if the user is authorized at that moment.
        return filter { authFacade.isAuthorized() }
    }

    override suspend fun onAuthState(state: Any?) {
        syncPaymentMethods(Unit)
    }

    /**
     * Requests the payment methods of the authorized user.
     * Does nothing when the user is not authorized.
     */
    private suspend fun syncPaymentMethods(state: Unit) {
        // The authorized check and this state are read separately, so the state may still not be
        // Authorized here; then no request is made.
        val token =
            (authFacade.getAuthorizationState() as? AuthorizationState.Authorized)?.token ?: return

        // call payment methods repository to refresh state
        userPaymentMethodsRepository.getData(token).await()
    }
}
