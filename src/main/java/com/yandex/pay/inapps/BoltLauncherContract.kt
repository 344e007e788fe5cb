/*
 * Adapts a payment session to the AndroidX activity-result API. createIntent casts the session to
 * BoltPaymentSession and builds the launch intent through its dispatcher. parseResult maps the
 * returned code and intent back into a YPayResult.
 */
package com.yandex.pay.inapps

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

internal class BoltLauncherContract : ActivityResultContract<YPayContractParams, YPayResult>() {

    override fun createIntent(context: Context, input: YPayContractParams): Intent {
        val sessionComponent = input.paymentSession.toBoltSession().sessionComponent

        return sessionComponent.dispatcher
            .createIntent(context, input.paymentData, emptyMap())
    }

    override fun parseResult(resultCode: Int, intent: Intent?): YPayResult {
        // RESULT_CANCELED gives Cancelled and PAY_RESULT_CODE (1) gives the parcelled result. Any
        // other code, for example RESULT_OK (-1), gives Failure.
        return when (resultCode) {
            Activity.RESULT_CANCELED -> YPayResult.Cancelled
            PAY_RESULT_CODE -> parseResultFrom(result = intent)
            else -> YPayResult.Failure("invalid result code", null)
        }
    }

    private fun parseResultFrom(result: Intent?): YPayResult {
        // A null intent or a missing extra makes checkNotNull throw, and the catch turns that into
        // a Failure.
        return try {
            checkNotNull(
                result
                    ?.getParcelableExtra<YPayResult>(RESULT_KEY)
            )

        } catch (e: Throwable) {
            YPayResult.Failure("invalid intent parsing", null)
        }
    }

    companion object {
        const val RESULT_KEY = "result_key"

        const val PAY_RESULT_CODE = 1
    }
}
