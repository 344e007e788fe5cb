/*
 * Declares an internal adapter contract interface that has no members.
 */
package com.yandex.pay.inapps.base.presentation.features.cashbackinfo.presentation.adapter

internal interface CashbackItemAdapterContract {
}
