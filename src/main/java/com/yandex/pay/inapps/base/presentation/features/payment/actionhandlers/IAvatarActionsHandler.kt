package com.yandex.pay.inapps.base.presentation.features.payment.actionhandlers

/**
 * Avatar related actions
 */
internal interface IAvatarActionsHandler
