package com.yandex.pay.inapps.base.presentation.features.error

/**
 * Side effects of the server error screens. They post none: retry and cancel go through the router.
 */
internal sealed interface BackendErrorSideEffect
