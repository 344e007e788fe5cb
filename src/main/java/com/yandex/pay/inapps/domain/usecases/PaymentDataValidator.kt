/*
 * Declares an empty marker interface with no members to implement.
 */
package com.yandex.pay.inapps.domain.usecases

internal interface PaymentDataValidator
