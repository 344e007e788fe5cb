package com.yandex.pay.inapps.base.presentation.views.cardbinding.contract

/**
 * Describes the validation status of the entered text.
 */
internal sealed interface ValidationStatus
