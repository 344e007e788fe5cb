// Stand-in for the login SDK's login result (com.yandex.authsdk): cancelled (a_2), failed (b_2,
// a() is the cause) or signed in (c_2, a() is the token).
package com.yandex.authsdk

sealed class YandexAuthResult {
    object a_2 : YandexAuthResult()

    class b_2(private val error: Throwable) : YandexAuthResult() {
        fun a(): Throwable = error
    }

    class c_2(private val token: YandexAuthToken) : YandexAuthResult() {
        fun a(): YandexAuthToken = token
    }
}
