// Stand-in for the login SDK's token (com.yandex.authsdk): a() is the OAuth token value.
package com.yandex.authsdk

class YandexAuthToken(private val value: String) {
    fun a(): String = value
}
