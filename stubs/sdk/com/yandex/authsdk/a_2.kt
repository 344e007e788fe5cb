// Stand-in for the login SDK's login contract (com.yandex.authsdk), as the code calls it: a() builds
// the login Intent, parseResult reads what the login screen returned. No real sign-in: the Intent
// carries the token of the user the stand-in is set up with (signedInToken), and a result of
// RESULT_OK hands that token back; without a user set up the login fails.
package com.yandex.authsdk

import android.app.Activity
import android.content.Context
import android.content.Intent

class a_2(private val options: YandexAuthOptions) {

    fun a(context: Context, loginOptions: YandexAuthLoginOptions): Intent =
        Intent(ACTION_LOGIN)
            .setPackage(context.packageName)
            .apply { signedInToken?.let { putExtra(EXTRA_TOKEN, it) } }

    fun parseResult(resultCode: Int, intent: Intent?): YandexAuthResult {
        if (resultCode != Activity.RESULT_OK) return YandexAuthResult.a_2
        val token = intent?.getStringExtra(EXTRA_TOKEN)
            ?: return YandexAuthResult.b_2(IllegalStateException("no user signed in"))
        return YandexAuthResult.c_2(YandexAuthToken(token))
    }

    companion object {
        const val ACTION_LOGIN = "com.yandex.authsdk.stand_in.LOGIN"
        const val EXTRA_TOKEN = "token"

        /** The token of the user this stand-in signs in; null: nobody can sign in. */
        @Volatile
        @JvmStatic
        var signedInToken: String? = null
    }
}
