package com.yandex.pay.inapps.base.presentation.features.payment.actionhandlers

/**
 * Actions from the payment content: cart, card, split, SBP, bottom sheet and billing
 */
internal interface IPaymentContentActionsHandler :
    ICartActionsHandler,
    ICardActionsHandler,
    ISplitActionsHandler,
    ISbpActionsHandler,
    IBottomSheetActionsHandler,
    IBillingActionsHandler
