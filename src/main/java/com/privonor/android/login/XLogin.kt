/*
 * Runs an OAuth 2.0 authorization-code sign-in through a login widget activity and keeps the token
 * pair in SharedPreferences named per project. init must come first: until then prefs is null,
 * token reads return null, saves are dropped and each of the three flows reports an error. The
 * start method saves a random state and opens the widget. The finish method checks the returned
 * code and state and exchanges the code, just as refreshToken exchanges the refresh token. All
 * exchanges go through requestToken, which stores the pair and reports on the main thread.
 */
package com.privonor.android.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.privonor.android.login.callback.FinishPrivonorWidgetAuthCallback
import com.privonor.android.login.callback.RefreshTokenCallback
import com.privonor.android.login.callback.StartPrivonorWidgetAuthCallback
import com.privonor.android.login.ui.ActivityLoginWidget
import com.privonor.android.login.util.AnalyticsUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.UUID

/**
 * Signs the user in through the login widget (OAuth 2.0 authorization code) and keeps the
 * resulting token pair, refreshing it on request.
 */
object XLogin {
    /**
     * Ties the widget's activity result back to the finish method, which rejects a result under
     * any other code.
     */
    const val WIDGET_REQUEST_CODE = 0x4c4f
    private const val LOGIN_HOST = "login.privonor.com"
    private const val REDIRECT_URI = "https://login.privonor.com/api/blank"
    /**
     * The project id is appended to this prefix, so each project keeps its own token pair.
     */
    private const val PREFS = "com.privonor.android.login.tokens"
    private const val KEY_TOKEN = "token"
    private const val KEY_REFRESH_TOKEN = "refresh_token"
    private const val KEY_EXPIRE = "expire_time"
    /**
     * Holds the state sent to the widget from the moment it opens until its result is read.
     */
    private const val KEY_STATE = "widget_state"

    /**
     * Volatile because the override may be set on one thread and read on another when a request is
     * sent.
     */
    @Volatile
    private var httpClientOverride: OkHttpClient? = null
    /**
     * Created on first use, which happens only if no override is set when a request is sent.
     */
    private val defaultClient by lazy { OkHttpClient() }
    /**
     * OkHttp delivers callbacks on its own threads, so results are posted back to the main looper
     * through this handler.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private var config: LoginConfig? = null
    private var appContext: Context? = null

    /** Read from the context on every use, so the stored pair is always the one on disk. */
    private val prefs: SharedPreferences?
        get() {
            // The file name needs both init values, so without either one the whole store reads as
            // absent.
            val context = appContext ?: return null
            val loginConfig = config ?: return null
            return context.getSharedPreferences(PREFS + "." + loginConfig.projectId, Context.MODE_PRIVATE)
        }

    /**
     * Uses [client] for every login request from now on (null restores the default one).
     */
    @JvmStatic
    fun setHttpClientOverride(client: OkHttpClient?) {
        httpClientOverride = client
    }

    @JvmStatic
    fun init(context: Context, loginConfig: LoginConfig) {
        // Calling init again replaces the config, which switches prefs to the new project's file.
        config = loginConfig
        appContext = context.applicationContext
    }

    @JvmStatic
    fun getToken(): String? = prefs?.getString(KEY_TOKEN, null)

    @JvmStatic
    fun getRefreshToken(): String? = prefs?.getString(KEY_REFRESH_TOKEN, null)

    /**
     * Epoch seconds when the token expires, or null when it is unknown.
     */
    @JvmStatic
    fun getTokenExpireTime(): Long? = prefs?.takeIf { it.contains(KEY_EXPIRE) }?.getLong(KEY_EXPIRE, 0L)

    /**
     * Stores a token pair; the token expires [expiresInSecs] seconds from now.
     */
    @JvmStatic
    fun setTokenData(token: String, refreshToken: String?, expiresInSecs: Long) {
        // A negative expiresInSecs removes the stored expiry, so getTokenExpireTime then returns
        // null. A null refreshToken removes the stored one.
        saveTokens(token, refreshToken, expiresInSecs)
    }

    /**
     * An empty stored refresh token counts as none, the same test refreshToken applies.
     */
    @JvmStatic
    fun canRefreshToken(): Boolean = config != null && !getRefreshToken().isNullOrEmpty()

    /**
     * Trades the stored refresh token for a new pair; the callback runs on the main thread.
     */
    @JvmStatic
    fun refreshToken(callback: RefreshTokenCallback) {
        val refreshToken = getRefreshToken()
        val loginConfig = config
        // Without init or a refresh token, nothing is sent. The error is still posted, so it
        // reaches the callback on the main thread just as a network answer would.
        if (loginConfig == null || refreshToken.isNullOrEmpty()) {
            mainHandler.post { callback.onError(null, "No refresh token is stored") }
            return
        }
        // Passing the current refresh token means a response without a new one keeps it instead of
        // removing it.
        requestToken(
            FormBody.Builder()
                .add("grant_type", "refresh_token")
                .add("refresh_token", refreshToken)
                .add("client_id", loginConfig.oauthClientId.toString())
                .add("redirect_uri", REDIRECT_URI)
                .build(),
            onSuccess = { callback.onSuccess() },
            onError = { e, msg -> callback.onError(e, msg) },
            keptRefreshToken = refreshToken,
        )
    }

    /**
     * Opens the login widget from [activity] for a result, which goes to
     * [finishAuthWithPrivonorWidget].
     */
    @JvmStatic
    fun startAuthWithPrivonorWidget(activity: Activity, callback: StartPrivonorWidgetAuthCallback, locale: String?) {
        val loginConfig = config
        if (loginConfig == null) {
            callback.onError(null, "XLogin is not initialized")
            return
        }
        try {
            // A new random state for each attempt; the finish method accepts only a redirect
            // carrying exactly this value.
            val state = UUID.randomUUID().toString()
            // apply updates the in-memory preferences at once, so the finish method can read the
            // state even before it reaches disk.
            prefs?.edit()?.putString(KEY_STATE, state)?.apply()
            // The URL carries the project, client, response type "code", redirect URI and state as
            // query parameters, with locale added only when it is given.
            val url = Uri.Builder()
                .scheme("https")
                .authority(LOGIN_HOST)
                .appendPath("widget")
                .appendQueryParameter("projectId", loginConfig.projectId)
                .appendQueryParameter("client_id", loginConfig.oauthClientId.toString())
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("state", state)
                .apply { if (locale != null) appendQueryParameter("locale", locale) }
                .build()
            // Started for a result, so the caller's activity must pass that result on to the
            // finish method.
            activity.startActivityForResult(
                Intent(activity, ActivityLoginWidget::class.java)
                    .putExtra(ActivityLoginWidget.EXTRA_URL, url.toString())
                    .putExtra(ActivityLoginWidget.EXTRA_REDIRECT_URI, REDIRECT_URI),
                WIDGET_REQUEST_CODE
            )
            // onAuthStarted only means the widget was launched; the sign-in outcome arrives
            // through the finish method.
            callback.onAuthStarted()
        } catch (e: Exception) {
            // Any exception from building the URL or starting the activity is reported to the
            // callback instead of being thrown.
            callback.onError(e, e.message)
        }
    }

    /**
     * Reads the widget's result: a code that matches the state sent is traded for a token pair.
     */
    @JvmStatic
    fun finishAuthWithPrivonorWidget(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        callback: FinishPrivonorWidgetAuthCallback
    ) {
        val loginConfig = config
        // A missing config and a foreign request code are reported as errors, not as
        // cancellations.
        if (loginConfig == null || requestCode != WIDGET_REQUEST_CODE) {
            callback.onAuthError(null, "Not a login widget result (request_code=$requestCode)")
            return
        }
        val redirect = data?.data
        // A non-OK result, or an intent without a data URI, is treated as the user cancelling.
        if (resultCode != Activity.RESULT_OK || redirect == null) {
            callback.onAuthCancelled()
            return
        }
        val code = redirect.getQueryParameter("code")
        val expectedState = prefs?.getString(KEY_STATE, null)
        // The code must be non-empty and the state must equal the saved one. A redirect carrying
        // the state of an earlier attempt is refused, with the redirect's error parameter as the
        // message when present.
        if (code.isNullOrEmpty() || expectedState == null || redirect.getQueryParameter("state") != expectedState) {
            callback.onAuthError(null, redirect.getQueryParameter("error") ?: "The login widget returned no valid code")
            return
        }
        // The state is cleared before the exchange, so a repeated delivery of the same result
        // finds no state and fails.
        prefs?.edit()?.remove(KEY_STATE)?.apply()
        // No refresh token is kept here, so a response without one removes any stored refresh
        // token.
        requestToken(
            FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add("code", code)
                .add("client_id", loginConfig.oauthClientId.toString())
                .add("redirect_uri", REDIRECT_URI)
                .build(),
            onSuccess = { callback.onAuthSuccess() },
            onError = { e, msg -> callback.onAuthError(e, msg) }
        )
    }

    /** [keptRefreshToken] is stored when the answer brings no new refresh token. */
    private fun requestToken(body: FormBody, onSuccess: () -> Unit, onError: (Throwable?, String?) -> Unit, keptRefreshToken: String? = null) {
        // Sign-in and refresh use the same endpoint, tagged with engine and SDK names and versions
        // from AnalyticsUtils.
        val url = HttpUrl.Builder()
            .scheme("https")
            .host(LOGIN_HOST)
            .addPathSegments("api/oauth2/token")
            .addQueryParameter("engine", AnalyticsUtils.gameEngine)
            .addQueryParameter("engine_v", AnalyticsUtils.gameEngineVersion)
            .addQueryParameter("sdk", AnalyticsUtils.sdk)
            .addQueryParameter("sdk_v", AnalyticsUtils.sdkVersion)
            .build()
        // The client is chosen when each call is made, so an override affects only requests sent
        // after it is set.
        val request = Request.Builder().url(url).post(body).build()
        (httpClientOverride ?: defaultClient).newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // A null exception message is replaced, so onError always receives some text.
                mainHandler.post { onError(e, e.message ?: "Login request failed") }
            }

            override fun onResponse(call: Call, response: Response) {
                val outcome: Pair<Throwable?, String?>? = try {
                    // use closes the response whether reading it succeeds or throws.
                    response.use {
                        // A missing body parses as an empty object. A body that is not JSON throws
                        // and ends up in the catch below.
                        val json = JSONObject(it.body?.string() ?: "{}")
                        // Success needs both a 2xx status and an access_token field; a 200
                        // response without one is an error.
                        if (it.isSuccessful && json.has("access_token")) {
                            // A missing or empty refresh_token falls back to keptRefreshToken, and
                            // a missing expires_in gives -1, which removes the expiry. Saving
                            // happens before the callback is posted, so getToken already returns
                            // the new token inside onSuccess.
                            saveTokens(
                                json.getString("access_token"),
                                json.optString("refresh_token").ifEmpty { keptRefreshToken },
                                json.optLong("expires_in", -1L)
                            )
                            null
                        } else {
                            // The message is error.description when the body has an error object;
                            // otherwise it names the status, for example "(http_status=400)".
                            Pair(null, json.optJSONObject("error")?.optString("description")
                                ?: "Login request failed (http_status=${it.code})")
                        }
                    }
                } catch (e: Exception) {
                    // A non-JSON body or a field that getString cannot read becomes an error
                    // outcome instead of escaping the OkHttp thread.
                    Pair(e, e.message)
                }
                mainHandler.post {
                    // A null outcome means the tokens were stored.
                    if (outcome == null) onSuccess() else onError(outcome.first, outcome.second)
                }
            }
        })
    }

    private fun saveTokens(token: String, refreshToken: String?, expiresInSecs: Long) {
        // Before init there is no store, so the pair is dropped.
        val editor = prefs?.edit() ?: return
        editor.putString(KEY_TOKEN, token)
        if (refreshToken != null) editor.putString(KEY_REFRESH_TOKEN, refreshToken) else editor.remove(KEY_REFRESH_TOKEN)
        if (expiresInSecs >= 0) {
            // The expiry is stored as an absolute epoch second: expires_in 3600 at epoch second
            // 1,000,000 gives 1,003,600.
            editor.putLong(KEY_EXPIRE, System.currentTimeMillis() / 1000L + expiresInSecs)
        } else {
            editor.remove(KEY_EXPIRE)
        }
        // apply commits the changes in memory now and writes them to disk in the background.
        editor.apply()
    }
}
