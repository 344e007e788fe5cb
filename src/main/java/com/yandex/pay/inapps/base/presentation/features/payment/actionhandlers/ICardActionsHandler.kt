package com.yandex.pay.inapps.base.presentation.features.payment.actionhandlers

/**
 * Card related actions
 */
internal interface ICardActionsHandler
