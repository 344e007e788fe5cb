/*
 * Implements the SDK interface by building a new a_2 from the held options on every call to a.
 */
package auth

import com.yandex.authsdk.YandexAuthOptions
import com.yandex.authsdk.YandexAuthSdk
import com.yandex.authsdk.a_2

internal class AuthSdkImpl(
    private val options: YandexAuthOptions
) : YandexAuthSdk {

    override fun a(): a_2 {
        return a_2(options)
    }
}
