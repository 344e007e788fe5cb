package com.yandex.pay.inapps.base.presentation.features.payment.actionhandlers

/**
 * Billing related actions
 */
internal interface IBillingActionsHandler
