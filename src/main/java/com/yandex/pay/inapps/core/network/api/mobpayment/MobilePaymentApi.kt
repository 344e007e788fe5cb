package com.yandex.pay.inapps.core.network.api.mobpayment

import app.request.InitPaymentTokenizationContextRequest
import app.request.SupplyPaymentDataRequest

/**
 * Both calls return Unit, so a failure can only surface as a thrown exception.
 */
internal interface MobilePaymentApi {

    suspend fun initVerification(initVerificationRequest: InitPaymentTokenizationContextRequest)

    suspend fun supplyPaymentData(supplyPaymentDataRequest: SupplyPaymentDataRequest)
}
