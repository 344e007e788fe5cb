package com.yandex.pay.inapps.base.presentation.features.payment.actionhandlers

/**
 * Cart related actions
 */
internal interface ICartActionsHandler
