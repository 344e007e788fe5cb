/*
 * Declares the closed family of user payment method descriptions.
 */
package com.yandex.pay.inapps.core.widgets.payments.contracts

internal sealed interface UserPaymentMethodInfo
