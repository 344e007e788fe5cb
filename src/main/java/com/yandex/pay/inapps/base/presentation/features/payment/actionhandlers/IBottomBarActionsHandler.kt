package com.yandex.pay.inapps.base.presentation.features.payment.actionhandlers

/**
 * Bottom bar related actions
 */
internal interface IBottomBarActionsHandler
