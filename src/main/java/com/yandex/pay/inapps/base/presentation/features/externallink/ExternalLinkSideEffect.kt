package com.yandex.pay.inapps.base.presentation.features.externallink

/**
 * The external link screen posts no side effects; its state alone drives the web view.
 */
internal sealed interface ExternalLinkSideEffect
