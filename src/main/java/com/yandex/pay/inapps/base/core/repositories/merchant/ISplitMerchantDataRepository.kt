/*
 * Declares ISplitMerchantDataRepository as an internal interface with no members, so implementing
 * it requires nothing.
 */
package com.yandex.pay.inapps.base.core.repositories.merchant

internal interface ISplitMerchantDataRepository
