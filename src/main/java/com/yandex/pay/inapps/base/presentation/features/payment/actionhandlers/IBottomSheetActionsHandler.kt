package com.yandex.pay.inapps.base.presentation.features.payment.actionhandlers

/**
 * Bottom sheet related actions
 */
internal interface IBottomSheetActionsHandler
