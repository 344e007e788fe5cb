package com.yandex.pay.inapps.base.presentation.features.cashbackinfo.presentation

/**
 * The cashback screen posts no side effects; its buttons close it through the router.
 */
internal sealed interface CashbackListContentSideEffect
