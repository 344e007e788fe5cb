package com.yandex.pay.inapps.base.presentation.features.payment.actionhandlers

/**
 * Split related actions
 */
internal interface ISplitActionsHandler
