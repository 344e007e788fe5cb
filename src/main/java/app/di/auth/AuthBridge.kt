/*
 * Exposes the token-based auth classes under the core auth interfaces. Each method returns the
 * instance it is given unchanged, typed as its interface.
 */
package app.di.auth

import auth.token.TokenAuthFacade
import auth.token.TokenRepository
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.core.auth.repository.IAuthTokenRepository

internal class AuthBridge {
    fun provideAuthFacade(
        impl: TokenAuthFacade,
    ): IAuthFacade = impl

    fun provideAuthTokenRepository(
        impl: TokenRepository,
    ): IAuthTokenRepository = impl
}
