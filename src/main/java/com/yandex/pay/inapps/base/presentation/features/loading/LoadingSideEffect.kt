package com.yandex.pay.inapps.base.presentation.features.loading

/**
 * The loading screen posts no side effect; the type closes its store's signature.
 */
internal sealed interface LoadingSideEffect
