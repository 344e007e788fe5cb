/*
 * Maps a finished transaction into the success screen model. Order fields are copied, and the cart
 * is converted by toSuccessCart. The payment method is split by type: a card gives its network,
 * last digits and bank flags, and an SBP token gives its bank name and logo. A method of neither
 * type leaves both fields null.
 */
package app.mappers

import checkout.Cart
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionState
import com.yandex.pay.inapps.presentation.features.paymentflow.result.success.PaymentResultSuccessData
import sbp.token.UserCard
import sbp.token.UserSbpToken

/**
 * The data of a paid order as the success screen shows it: the order, its cart, and the card or
 * SBP bank it was paid with. Only a finished transaction is mapped, so both meta flags are set.
 */
internal fun TransactionState.TransactionData.toPaymentResultSuccessData(): PaymentResultSuccessData =
    PaymentResultSuccessData(
        orderId = orderId,
        currencyCode = currencyCode,
        merchantName = merchantData.name.value,
        cart = cart.toSuccessCart(),
        isPrepayment = isPrepayment,
        splitDiscount = splitDiscount?.amount,
        isToggleEnable = isToggleEnable,
        userCard = (userPaymentMethod as? UserCard)?.let { card ->
            PaymentResultSuccessData.UserCard(
                cardNetwork = card.cardNetwork,
                last4Digits = card.last4Digits,
                bankData = with(card.yaBank) {
                    // The flags are passed by position, so their order must match BankData's
                    // parameter order.
                    PaymentResultSuccessData.BankData(isYaBank, isSplit, isPlus, isOwner, isPro)
                },
            )
        },
        userSbpToken = (userPaymentMethod as? UserSbpToken)?.let { token ->
            PaymentResultSuccessData.UserSbpToken(
                bankName = PaymentResultSuccessData.SbpBankName(token.bankName.en, token.bankName.ru),
                bankLogo = token.bankLogo?.let { PaymentResultSuccessData.BankLogo(it.shortLogo, it.circleLogo) },
            )
        },
        metaInfo = PaymentResultSuccessData.MetaInfo(isTransactionStateSuccess = true, isPaymentFinished = true),
        metadata = metadata,
    )

/**
 * Each item keeps its title, product id, line total and quantity count. A null discount list stays
 * null rather than becoming empty, and the total is copied as is.
 */
internal fun Cart.toSuccessCart(): PaymentResultSuccessData.Cart = PaymentResultSuccessData.Cart(
    items = items.map { item ->
        PaymentResultSuccessData.CartItem(item.title, item.productId, item.total, item.quantity.count)
    },
    discounts = discounts?.map { it.amount },
    total = total,
)
