/*
 * Declares the suspending calls of a login and account service: password, one-time-code,
 * email-link, device, phone and social-provider sign-in, token exchange and refresh, and user
 * profile, attribute, friend, device and linked-network management. Every call returns Any, so
 * callers must cast or parse each result themselves. Calls on an existing account take an
 * authHeader string. Sign-in calls take OAuth-style parameters (clientId, state, redirectUri,
 * responseType, scope) instead. The interface declares no state of its own.
 */
package com.privonor.lib_login

import loginrequest.AccountLinkBody
import app.login.request.AuthBySocialTokenBody
import app.login.request.AuthViaDeviceIdBody
import loginrequest.BrowserDataDto
import loginrequest.ChangePasswordBody
import app.login.request.CheckUserAgeBody
import app.login.request.CompleteAuthByEmailBody
import app.login.request.CompleteAuthByPhoneBody
import loginrequest.ConnectSocialAccountBody
import app.login.request.GetAttributesBody
import loginrequest.LoginWithEmailLinkBody
import loginrequest.LoginWithOneTimeCodeBody
import loginrequest.LoginWithPasswordBody
import loginrequest.RegisterUserBody
import loginrequest.ResetPasswordBody
import loginrequest.StartSocialAuthBody
import loginrequest.UpdateUserBody
import app.login.request.UpdateUserPhoneBody

import java.io.File
import java.io.IOException

internal interface LoginApi {

    /**
     * Scope is nullable here and in the other provider and device sign-ins, but required for
     * password, one-time-code and email-link sign-in.
     */
    suspend fun loginWithProviderToken(
        providerName: String,
        clientId: Int,
        state: String,
        redirectUri: String,
        responseType: String,
        scope: String?,
        body: BrowserDataDto
    ): Any

    suspend fun connectSocialAccount(
        authHeader: String,
        body: ConnectSocialAccountBody
    ): Any

    suspend fun registerUser(
        clientId: Int,
        scope: String,
        body: RegisterUserBody
    ): Any

    /**
     * The device type is a separate argument and the device details go in the body; linkDevice
     * takes the same body type for an account already holding an authHeader.
     */
    suspend fun loginWithDevice(
        deviceType: String,
        clientId: Int,
        responseType: String,
        redirectUri: String,
        state: String,
        scope: String?,
        body: AuthViaDeviceIdBody
    ): Any

    suspend fun getCurrentUser(
        authHeader: String
    ): Any

    suspend fun loginWithOneTimeCode(
        responseType: String,
        clientId: Int,
        scope: String,
        state: String,
        redirectUri: String,
        body: LoginWithOneTimeCodeBody
    ): Any

    suspend fun getUserPhone(
        authHeader: String
    ): Any

    suspend fun updateUserProfile(
        authHeader: String,
        body: UpdateUserPhoneBody
    ): Any

    suspend fun getUserById(
        authHeader: String,
        userId: String
    ): Any

    suspend fun getUserSettings(
        authHeader: String
    ): Any

    suspend fun linkDevice(
        authHeader: String,
        deviceType: String,
        body: AuthViaDeviceIdBody
    ): Any

    suspend fun changePassword(
        authHeader: String,
        body: ChangePasswordBody
    ): Any

    /**
     * Results are paged by offset and limit.
     */
    suspend fun getUserGames(
        authHeader: String,
        platform: String,
        offset: Int,
        limit: Int,
        fromGameOnly: Boolean
    ): Any

    suspend fun getLinkedNetworks(
        authHeader: String
    ): Any

    /**
     * Takes no authHeader, so it can be called without a signed-in user; the project is named by
     * projectId instead.
     */
    suspend fun requestPasswordReset(
        projectId: String,
        loginUrl: String,
        locale: String,
        body: ResetPasswordBody
    ): Any

    suspend fun startAccountLink(
        authHeader: String,
        loginUrl: String,
        body: AccountLinkBody
    ): Any

    suspend fun unlinkProvider(
        authHeader: String,
        providerName: String
    ): Any

    /**
     * Has the same shape as exchangeCodeForToken: a credential plus grantType, clientId and
     * redirectUri, with no authHeader, so it does not need a current access token.
     */
    suspend fun refreshToken(
        refreshToken: String,
        grantType: String,
        clientId: Int,
        redirectUri: String
    ): Any

    suspend fun logout(
        authHeader: String,
        sessions: String
    ): Any

    /**
     * Takes the same parameters as loginWithProviderToken but no body.
     */
    suspend fun getProviderLoginUrl(
        providerName: String,
        clientId: Int,
        state: String,
        redirectUri: String,
        responseType: String,
        scope: String?
    ): Any

    /**
     * Needs only clientId and a body, with no authHeader; completeAuthByPhone has the same shape.
     */
    suspend fun completeAuthByEmail(
        clientId: Int,
        body: CompleteAuthByEmailBody
    ): Any

    suspend fun updateUser(
        authHeader: String,
        body: UpdateUserBody
    ): Any

    /**
     * Paged by offset and limit, like getUserGames.
     */
    suspend fun searchUsers(
        authHeader: String,
        nickname: String,
        offset: Int,
        limit: Int
    ): Any

    suspend fun getUserAttributes(
        authHeader: String,
        body: GetAttributesBody
    ): Any

    /**
     * Uses the same GetAttributesBody as getUserAttributes, so one request object can be passed to
     * either call.
     */
    suspend fun getUserReadOnlyAttributes(
        authHeader: String,
        body: GetAttributesBody
    ): Any

    suspend fun checkUserAge(
        body: CheckUserAgeBody
    ): Any

    /**
     * Pages with the after string rather than a numeric offset; sorting is set by the sortBy and
     * sortOrder strings.
     */
    suspend fun getFriends(
        authHeader: String,
        after: String,
        limit: Int,
        requestType: String,
        sortBy: String,
        sortOrder: String
    ): Any

    suspend fun getUserPlatforms(
        authHeader: String,
        platform: String
    ): Any

    suspend fun getSocialLinkUrl(
        authHeader: String,
        providerName: String,
        loginUrl: String
    ): Any

    suspend fun startPhoneVerification(
        authHeader: String,
        phoneNumber: String
    ): Any

    suspend fun exchangeCodeForToken(
        code: String,
        grantType: String,
        clientId: Int,
        redirectUri: String
    ): Any

    suspend fun loginWithPassword(
        responseType: String,
        clientId: Int,
        scope: String,
        state: String,
        redirectUri: String,
        body: LoginWithPasswordBody
    ): Any

    /**
     * Takes the same query parameters as loginWithProviderToken but sends an
     * AuthBySocialTokenBody.
     */
    suspend fun loginWithProviderCode(
        providerName: String,
        clientId: Int,
        state: String,
        redirectUri: String,
        responseType: String,
        scope: String?,
        body: AuthBySocialTokenBody
    ): Any

    suspend fun deleteUserPhone(
        authHeader: String
    ): Any

    /**
     * Adds a locale to the parameters that password and one-time-code sign-in use.
     */
    suspend fun loginWithEmailLink(
        responseType: String,
        clientId: Int,
        scope: String,
        state: String,
        redirectUri: String,
        locale: String,
        body: LoginWithEmailLinkBody
    ): Any

    suspend fun unlinkDevice(
        authHeader: String,
        id: Int
    ): Any

    suspend fun deleteUserPicture(
        authHeader: String
    ): Any

    suspend fun getUserEmail(
        authHeader: String
    ): Any

    /**
     * Needs no authHeader; the operation is looked up by projectId, login and operationId.
     */
    suspend fun checkOperationStatus(
        projectId: String,
        login: String,
        operationId: String
    ): Any

    @Throws(IOException::class)
    suspend fun uploadUserPicture(
        authHeader: String,
        picture: File
    ): Any

    suspend fun completeAuthByPhone(
        clientId: Int,
        body: CompleteAuthByPhoneBody
    ): Any

    suspend fun startSocialAuth(
        clientId: Int,
        redirectUri: String,
        state: String,
        locale: String,
        body: StartSocialAuthBody
    ): Any

    suspend fun getUserProfile(
        authHeader: String,
        locale: String
    ): Any
}
