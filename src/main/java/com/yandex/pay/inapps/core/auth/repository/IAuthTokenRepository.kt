/*
 * Contract for reading, saving and clearing a token string, where reading may return null.
 */
package com.yandex.pay.inapps.core.auth.repository

interface IAuthTokenRepository {
    fun getToken(): String?

    fun saveToken(token: String)

    fun clearToken()
}
