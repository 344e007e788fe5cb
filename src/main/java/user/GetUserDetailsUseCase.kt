package user

import app.di.storage.FetchUserDetailsUseCase
import com.yandex.pay.inapps.core.auth.model.AuthorizationState
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.core.mvi.usecases.IFlowUseCase
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import user.profile.UserDetails
import util.awaitOrNull

/**
 * The signed-in user's details for each authorization state; null while signed out or when they
 * fail to load.
 */
internal class GetUserDetailsUseCase @Inject constructor(
    private val authFacade: IAuthFacade,
    private val userDetailsRepository: FetchUserDetailsUseCase,
) : IFlowUseCase<Unit, UserDetails?> {
    override fun execute(params: Unit): Flow<UserDetails?> = authFacade.getStateFlow().map { state ->
        (state as? AuthorizationState.Authorized)?.let { userDetailsRepository.getData(it.token).awaitOrNull() }
    }
}
