package com.yandex.pay.inapps.base.presentation.features.payment.actionhandlers

/**
 * Sbp related actions
 */
internal interface ISbpActionsHandler
