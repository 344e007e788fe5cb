package com.privonor.android.payments.data

/**
 * The pay station's access token, as handed over by the store when an order is created.
 */
data class AccessToken(val token: String) {
    /**
     * Masked, so the token never reaches a log line in full.
     */
    override fun toString(): String = "AccessToken(***)"
}
