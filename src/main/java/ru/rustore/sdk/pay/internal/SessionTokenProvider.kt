/*
 * Reads the session token from the owner's session storage on each call.
 */
package ru.rustore.sdk.pay.internal

internal class SessionTokenProvider(
    private val owner: DiscountViewModel
) : () -> SessionToken {
    override fun invoke(): SessionToken = owner.dependencies.sessionStorage.getSession().token
}
