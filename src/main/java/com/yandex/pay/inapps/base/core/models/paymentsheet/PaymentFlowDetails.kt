/*
 * Internal PaymentFlowDetails has no members and nests a Split interface; Split is marked public,
 * but the internal outer type still limits its visibility.
 */
package com.yandex.pay.inapps.base.core.models.paymentsheet

internal interface PaymentFlowDetails {

    public interface Split
}
