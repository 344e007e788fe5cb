package com.yandex.pay.inapps.base.presentation.features.payment.split.splitinfo

/**
 * The split info screen posts no side effects; its buttons navigate through the router.
 */
internal sealed interface SplitInfoSideEffect
