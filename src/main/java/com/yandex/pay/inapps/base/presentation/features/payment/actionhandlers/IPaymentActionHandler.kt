/*
 * Declares IPaymentActionHandler, an internal interface with no members.
 */
package com.yandex.pay.inapps.base.presentation.features.payment.actionhandlers

internal interface IPaymentActionHandler
