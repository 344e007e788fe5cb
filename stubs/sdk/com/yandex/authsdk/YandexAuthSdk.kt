// Stand-in for the login SDK's entry point (com.yandex.authsdk, not served by any registry):
// only the members the code calls. create hands back the SDK object that auth/AuthSdkImpl.kt holds.
package com.yandex.authsdk

import auth.AuthSdkImpl

interface YandexAuthSdk {
    /** The login contract built from the SDK's options. */
    fun a(): a_2

    companion object {
        fun create(options: YandexAuthOptions): YandexAuthSdk = AuthSdkImpl(options)
    }
}
