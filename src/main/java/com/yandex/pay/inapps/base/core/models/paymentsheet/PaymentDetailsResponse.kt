/*
 * Declares PaymentDetailsResponse as a public interface with no members, visible outside the
 * module.
 */
package com.yandex.pay.inapps.base.core.models.paymentsheet

public interface PaymentDetailsResponse
