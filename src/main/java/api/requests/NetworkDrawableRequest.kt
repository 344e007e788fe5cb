/*
 * Fetches the current user's profile with a MeRequest through api.fetchPaymentToken and builds
 * UserDetails from it, loading the avatar image during the same work. performWork does the whole
 * mapping, so transform just passes its input through.
 */
package api.requests

import javax.inject.Inject
import app.images.ImageLoader2
import app.network.requests.MeRequest
import app.usecase.ParameterizedBackendUseCase
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import network.models.UserInfoDto
import user.profile.UserAvatar
import user.profile.UserDetails

internal class NetworkDrawableRequest @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
    private val networkDrawableLoader: ImageLoader2,
) : ParameterizedBackendUseCase<UserDetails, UserDetails>(dispatchers) {

    override suspend fun performWork(): Result<UserDetails> {
        val request = MeRequest()
        val response = api.fetchPaymentToken(request)
        return if (response.isSuccess) {
            val userInfo = response.getOrThrow()
            // The avatar load suspends inside this step, and a null hasPhone is reported as false.
            Result.success(
                UserDetails(
                    userInfo.name,
                    userInfo.uid,
                    loadDrawable(userInfo),
                    userInfo.hasPhone ?: false,
                    userInfo.email,
                )
            )
        } else {
            // A failed Result holds only its exception and no value, so it is re-typed rather than
            // rebuilt.
            @Suppress("UNCHECKED_CAST")
            response as Result<UserDetails>
        }
    }

    override fun transform(response: UserDetails): UserDetails {
        return response
    }

    private suspend fun loadDrawable(userInfo: UserInfoDto): UserAvatar? {
        // Prefers hidpiUrl and falls back to lodpiUrl. When neither is set, no load is attempted
        // and null is returned.
        val url = userInfo.avatar?.hidpiUrl ?: userInfo.avatar?.lodpiUrl
        return url?.let { networkDrawableLoader.fetchDrawable(it) }?.let { UserAvatar(it) }
    }

}
