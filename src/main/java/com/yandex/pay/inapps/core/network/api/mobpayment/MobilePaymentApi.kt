package com.yandex.pay.inapps.core.network.api.mobpayment

import app.payment.dto.InitPaymentTokenizationResponseDto
import app.payment.dto.SupplyPaymentDataResponseDto
import app.request.InitPaymentTokenizationContextRequest
import app.request.SupplyPaymentDataRequest

/**
 * Both calls return the decoded answer in a Result; a failure comes back as a failed Result.
 */
internal interface MobilePaymentApi {

    suspend fun initVerification(request: InitPaymentTokenizationContextRequest): Result<InitPaymentTokenizationResponseDto>

    suspend fun supplyPaymentData(request: SupplyPaymentDataRequest): Result<SupplyPaymentDataResponseDto>
}
