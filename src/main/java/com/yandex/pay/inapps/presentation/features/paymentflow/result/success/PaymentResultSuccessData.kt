/*
 * Models the details of a successful payment result and moves them through an Android Parcel with
 * hand-written writeToParcel and CREATOR pairs. The outer class writes its fields in a fixed order
 * and hands each nested object to that object's own writeToParcel, and its CREATOR reads them back
 * in exactly the same order. The reader and writer of every type must change together, because a
 * Parcel carries no field names and one shifted int misaligns everything after it. Optional nested
 * objects and nullable Booleans are preceded by a 1/0 presence int, while nullable Parcelables
 * rely on writeParcelable/readParcelable to encode null. Enums travel as their name and are
 * rebuilt with valueOf.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.result.success

import android.os.Parcel
import android.os.Parcelable
import com.yandex.pay.inapps.base.api.Metadata
import com.yandex.pay.inapps.base.api.OrderId
import com.yandex.pay.inapps.core.finances.FinancialAmount
import ge.PaymentStatus
import app.settings.CurrencyCode
import sbp.token.CardNetwork
import java.util.Date

/**
 * Only the payment-method and extra-detail fields default to null; orderId, currencyCode,
 * merchantName, cart, isPrepayment and metaInfo must always be given, and metadata has no default
 * even though it may be null.
 */
internal data class PaymentResultSuccessData(
    val orderId: OrderId,
    val currencyCode: CurrencyCode,
    val merchantName: String,
    val cart: Cart,
    val isPrepayment: Boolean,
    val cashback: Cashback? = null,
    val splitDiscount: FinancialAmount? = null,
    val splitPlan: SplitPlan? = null,
    val isToggleEnable: Boolean? = null,
    val userCard: UserCard? = null,
    val userSbpToken: UserSbpToken? = null,
    val metaInfo: MetaInfo,
    val metadata: Metadata?,
) : Parcelable {

    /**
     * Both flags default to false and travel as plain ints, with no presence marker, so MetaInfo
     * is never null inside the parent.
     */
    data class MetaInfo(
        val isTransactionStateSuccess: Boolean = false,
        val isPaymentFinished: Boolean = false,
    ) : Parcelable {
        companion object CREATOR : Parcelable.Creator<MetaInfo> {
            /**
             * Any nonzero int reads back as true, so only 0 maps to false; the two reads must stay
             * in the order writeToParcel uses.
             */
            override fun createFromParcel(parcel: Parcel): MetaInfo = parcel.run {
                MetaInfo(
                    isTransactionStateSuccess = readInt() != 0,
                    isPaymentFinished = readInt() != 0,
                )
            }

            /**
             * Standard Parcelable.Creator array factory; the slots start as null.
             */
            override fun newArray(size: Int): Array<MetaInfo?> = arrayOfNulls(size)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
            writeInt(if (isTransactionStateSuccess) 1 else 0)
            writeInt(if (isPaymentFinished) 1 else 0)
        }

        override fun describeContents(): Int = 0
    }

    /**
     * discounts has two levels of null: the list itself may be absent, and individual entries
     * inside it may be null.
     */
    data class Cart(val items: List<CartItem>, val discounts: List<FinancialAmount?>?, val total: FinancialAmount) :
        Parcelable {
        companion object CREATOR : Parcelable.Creator<Cart> {
            override fun createFromParcel(parcel: Parcel): Cart = parcel.run {
                Cart(
                    items = readInt().let { count ->
                        ArrayList<CartItem>(count).apply {
                            repeat(count) {
                                add(CartItem.CREATOR.createFromParcel(parcel))
                            }
                        }
                    },
                    discounts = if (readInt() == 0) {
                        null
                    } else {
                        readInt().let { count ->
                            ArrayList<FinancialAmount?>(count).apply {
                                repeat(count) {
                                    // readParcelable returns null for an entry written as null, so
                                    // null discounts keep their positions in the rebuilt list.
                                    add(readParcelable(Cart::class.java.classLoader))
                                }
                            }
                        }
                    },
                    total = readParcelable<FinancialAmount>(Cart::class.java.classLoader) as FinancialAmount,
                )
            }

            override fun newArray(size: Int): Array<Cart?> = arrayOfNulls(size)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
            writeInt(items.size)
            // Written inline with the item's own writer, matching the CREATOR call on the read
            // side.
            items.forEach { cartItem -> cartItem.writeToParcel(parcel, flags) }
            if (discounts != null) {
                writeInt(1)
                writeInt(discounts.size)
                // writeParcelable records each entry's class name, or a null marker, so entries
                // need no separate presence flag.
                discounts.forEach { discountItem -> writeParcelable(discountItem, flags) }
            } else {
                writeInt(0)
            }
            writeParcelable(total, flags)
        }

        override fun describeContents(): Int = 0
    }

    /**
     * title and total may be null, but productId and count are required; count is held as a
     * String, not a number.
     */
    data class CartItem(val title: String?, val productId: String, val total: FinancialAmount?, val count: String) :
        Parcelable {
        companion object CREATOR : Parcelable.Creator<CartItem> {
            override fun createFromParcel(parcel: Parcel): CartItem = parcel.run {
                CartItem(
                    title = readString(),
                    productId = readString()!!,
                    total = readParcelable(CartItem::class.java.classLoader),
                    count = readString()!!,
                )
            }

            override fun newArray(size: Int): Array<CartItem?> = arrayOfNulls(size)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
            writeString(title)
            writeString(productId)
            // writeParcelable handles a null total itself, which is why the reader uses
            // readParcelable with no flag.
            writeParcelable(total, flags)
            writeString(count)
        }

        override fun describeContents(): Int = 0
    }

    /**
     * amount may be null, but the subscription info is always present and is embedded inline right
     * after it.
     */
    data class Cashback(val amount: String?, val isPlusUser: PlusUserSubscribeInfo) : Parcelable {
        companion object CREATOR : Parcelable.Creator<Cashback> {
            override fun createFromParcel(parcel: Parcel): Cashback = parcel.run {
                Cashback(
                    amount = readString(),
                    isPlusUser = PlusUserSubscribeInfo.CREATOR.createFromParcel(parcel),
                )
            }

            override fun newArray(size: Int): Array<Cashback?> = arrayOfNulls(size)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
            writeString(amount)
            isPlusUser.writeToParcel(parcel, flags)
        }

        override fun describeContents(): Int = 0
    }

    data class PlusUserSubscribeInfo(val hasPlus: Boolean?, val trialAccepted: Boolean?) : Parcelable {
        companion object CREATOR : Parcelable.Creator<PlusUserSubscribeInfo> {
            override fun createFromParcel(parcel: Parcel): PlusUserSubscribeInfo = parcel.run {
                PlusUserSubscribeInfo(
                    hasPlus = if (readInt() == 0) null else readInt() != 0,
                    trialAccepted = if (readInt() != 0) readInt() != 0 else null,
                )
            }

            override fun newArray(size: Int): Array<PlusUserSubscribeInfo?> = arrayOfNulls(size)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
            if (hasPlus != null) {
                writeInt(1)
                writeInt(if (hasPlus) 1 else 0)
            } else {
                writeInt(0)
            }
            if (trialAccepted != null) {
                writeInt(1)
                writeInt(if (trialAccepted) 1 else 0)
            } else {
                writeInt(0)
            }
        }

        override fun describeContents(): Int = 0
    }

    /**
     * The fee and loan amounts are mandatory. The payments and optional color map are written as
     * counted sequences, so their element order in the parcel follows list and map iteration
     * order.
     */
    data class SplitPlan(
        val constructorId: String,
        val fee: FinancialAmount,
        val loan: FinancialAmount,
        val payments: List<Payment>,
        val isFirstPayRequired: Boolean,
        val termInMonths: Int,
        val colorMap: Map<PaymentStatus, Int>?,
    ) : Parcelable {

        companion object CREATOR : Parcelable.Creator<SplitPlan> {
            override fun createFromParcel(parcel: Parcel): SplitPlan = parcel.run {
                SplitPlan(
                    constructorId = readString()!!,
                    fee = readParcelable<FinancialAmount>(SplitPlan::class.java.classLoader) as FinancialAmount,
                    loan = readParcelable<FinancialAmount>(SplitPlan::class.java.classLoader) as FinancialAmount,
                    payments = readInt().let { count ->
                        ArrayList<Payment>(count).apply {
                            repeat(count) {
                                add(Payment.CREATOR.createFromParcel(parcel))
                            }
                        }
                    },
                    isFirstPayRequired = readInt() != 0,
                    termInMonths = readInt(),
                    colorMap = if (readInt() != 0) {
                        readInt().let { count ->
                            LinkedHashMap<PaymentStatus, Int>(count).apply {
                                repeat(count) {
                                    // valueOf throws IllegalArgumentException if the stored name
                                    // matches no PaymentStatus constant, so a parcel written
                                    // before a constant is renamed can't be read after.
                                    put(PaymentStatus.valueOf(readString()!!), readInt())
                                }
                            }
                        }
                    } else {
                        null
                    },
                )
            }

            override fun newArray(size: Int): Array<SplitPlan?> = arrayOfNulls(size)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
            writeString(constructorId)
            writeParcelable(fee, flags)
            writeParcelable(loan, flags)
            writeInt(payments.size)
            payments.forEach { payment -> payment.writeToParcel(parcel, flags) }
            writeInt(if (isFirstPayRequired) 1 else 0)
            writeInt(termInMonths)

            if (colorMap != null) {
                writeInt(1)
                writeInt(colorMap.size)

                // Keys are stored by enum name rather than ordinal, so reordering PaymentStatus
                // constants doesn't change what is read back.
                colorMap.forEach {
                    writeString(it.key.name)
                    writeInt(it.value)
                }
            } else {
                writeInt(0)
            }
        }

        override fun describeContents(): Int = 0
    }

    /**
     * Each payment has a status, an amount and a timestamp, none of them nullable.
     */
    data class Payment(
        val status: PaymentStatus,
        val amount: FinancialAmount,
        val datetime: Date,
    ) : Parcelable {
        companion object CREATOR : Parcelable.Creator<Payment> {
            override fun createFromParcel(parcel: Parcel): Payment = parcel.run {
                Payment(
                    status = PaymentStatus.valueOf(readString()!!),
                    amount = readParcelable<FinancialAmount>(Payment::class.java.classLoader) as FinancialAmount,
                    datetime = readSerializable() as Date,
                )
            }

            override fun newArray(size: Int): Array<Payment?> = arrayOfNulls(size)
        }

        /**
         * The order in which members are declared has no effect on the parcel layout; only the
         * order of the write calls does.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
            writeString(status.name)
            writeParcelable(amount, flags)
            writeSerializable(datetime)
        }
    }

    /**
     * bankData defaults to an all-false BankData and is always written, while bankLogo is optional
     * and gets a presence flag.
     */
    data class UserCard(
        val cardNetwork: CardNetwork,
        val last4Digits: String,
        val bankLogo: BankLogo? = null,
        val bankData: BankData = BankData(),
    ) : Parcelable {
        companion object CREATOR : Parcelable.Creator<UserCard> {
            override fun createFromParcel(parcel: Parcel): UserCard = parcel.run {
                UserCard(
                    cardNetwork = CardNetwork.valueOf(readString()!!),
                    last4Digits = readString()!!,
                    bankLogo = if (readInt() == 0) null else BankLogo.CREATOR.createFromParcel(parcel),
                    bankData = BankData.CREATOR.createFromParcel(parcel),
                )
            }

            override fun newArray(size: Int): Array<UserCard?> = arrayOfNulls(size)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
            writeString(cardNetwork.name)
            writeString(last4Digits)
            if (bankLogo != null) {
                writeInt(1)
                bankLogo.writeToParcel(parcel, flags)
            } else {
                writeInt(0)
            }
            bankData.writeToParcel(parcel, flags)
        }

        override fun describeContents(): Int = 0
    }

    /**
     * The bank name is required and is written inline first; the logo follows behind a presence
     * flag.
     */
    data class UserSbpToken(
        val bankName: SbpBankName,
        val bankLogo: BankLogo? = null,
    ) : Parcelable {
        companion object CREATOR : Parcelable.Creator<UserSbpToken> {
            override fun createFromParcel(parcel: Parcel): UserSbpToken = parcel.run {
                UserSbpToken(
                    bankName = SbpBankName.CREATOR.createFromParcel(parcel),
                    bankLogo = if (readInt() == 0) null else BankLogo.CREATOR.createFromParcel(parcel),
                )
            }

            override fun newArray(size: Int): Array<UserSbpToken?> = arrayOfNulls(size)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
            bankName.writeToParcel(parcel, flags)
            if (bankLogo != null) {
                writeInt(1)
                bankLogo.writeToParcel(parcel, flags)
            } else {
                writeInt(0)
            }
        }

        override fun describeContents(): Int = 0
    }

    /**
     * Both logo strings may be null, and writeString/readString carry null without any extra flag.
     */
    data class BankLogo(val shortLogo: String?, val circleLogo: String?) : Parcelable {
        companion object CREATOR : Parcelable.Creator<BankLogo> {
            override fun createFromParcel(parcel: Parcel): BankLogo = parcel.run {
                BankLogo(
                    shortLogo = readString(),
                    circleLogo = readString(),
                )
            }

            override fun newArray(size: Int): Array<BankLogo?> = arrayOfNulls(size)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
            writeString(shortLogo)
            writeString(circleLogo)
        }

        override fun describeContents(): Int = 0
    }

    /**
     * All five flags default to false and are written as 0/1 ints in declaration order.
     */
    data class BankData(
        val isYaBank: Boolean = false,
        val isSplit: Boolean = false,
        val isPlus: Boolean = false,
        val isOwner: Boolean = false,
        val isPro: Boolean = false,
    ) : Parcelable {
        companion object CREATOR : Parcelable.Creator<BankData> {
            override fun createFromParcel(parcel: Parcel): BankData = parcel.run {
                BankData(
                    isYaBank = readInt() != 0,
                    isSplit = readInt() != 0,
                    isPlus = readInt() != 0,
                    isOwner = readInt() != 0,
                    isPro = readInt() != 0,
                )
            }

            override fun newArray(size: Int): Array<BankData?> = arrayOfNulls(size)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
            writeInt(if (isYaBank) 1 else 0)
            writeInt(if (isSplit) 1 else 0)
            writeInt(if (isPlus) 1 else 0)
            writeInt(if (isOwner) 1 else 0)
            writeInt(if (isPro) 1 else 0)
        }

        override fun describeContents(): Int = 0
    }

    /**
     * The two name strings are both required, and the reader expects the English name before the
     * Russian one.
     */
    data class SbpBankName(val en: String, val ru: String) : Parcelable {
        companion object CREATOR : Parcelable.Creator<SbpBankName> {
            override fun createFromParcel(parcel: Parcel): SbpBankName = parcel.run {
                SbpBankName(
                    en = readString()!!,
                    ru = readString()!!,
                )
            }

            override fun newArray(size: Int): Array<SbpBankName?> = arrayOfNulls(size)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
            writeString(en)
            writeString(ru)
        }

        override fun describeContents(): Int = 0
    }

    /**
     * Reads the outer fields in exactly the order writeToParcel emits them, delegating each nested
     * object to its own CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<PaymentResultSuccessData> {
        override fun createFromParcel(parcel: Parcel): PaymentResultSuccessData = parcel.run {
            PaymentResultSuccessData(
                orderId = readParcelable<OrderId>(PaymentResultSuccessData::class.java.classLoader) as OrderId,
                currencyCode = CurrencyCode.valueOf(readString()!!),
                merchantName = readString()!!,
                cart = Cart.CREATOR.createFromParcel(parcel),
                isPrepayment = readInt() != 0,
                cashback = if (readInt() == 0) null else Cashback.CREATOR.createFromParcel(parcel),
                splitDiscount = readParcelable(PaymentResultSuccessData::class.java.classLoader),
                splitPlan = if (readInt() == 0) null else SplitPlan.CREATOR.createFromParcel(parcel),
                isToggleEnable = if (readInt() == 0) null else readInt() != 0,
                userCard = if (readInt() == 0) null else UserCard.CREATOR.createFromParcel(parcel),
                userSbpToken = if (readInt() != 0) UserSbpToken.CREATOR.createFromParcel(parcel) else null,
                metaInfo = MetaInfo.CREATOR.createFromParcel(parcel),
                metadata = readParcelable(PaymentResultSuccessData::class.java.classLoader),
            )
        }

        override fun newArray(size: Int): Array<PaymentResultSuccessData?> = arrayOfNulls(size)
    }

    /**
     * The layout is: orderId, currency name, merchant, cart, prepayment int, then flagged or
     * self-describing optional parts, then metaInfo and metadata.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeParcelable(orderId, flags)
        writeString(currencyCode.name)
        writeString(merchantName)
        cart.writeToParcel(parcel, flags)
        writeInt(if (isPrepayment) 1 else 0)
        if (cashback != null) {
            writeInt(1)
            cashback.writeToParcel(parcel, flags)
        } else {
            writeInt(0)
        }
        // No presence flag is needed here, because writeParcelable encodes a null splitDiscount
        // itself.
        writeParcelable(splitDiscount, flags)
        if (splitPlan != null) {
            writeInt(1)
            splitPlan.writeToParcel(parcel, flags)
        } else {
            writeInt(0)
        }
        // The presence int keeps null distinct from false; otherwise a null toggle would read back
        // as false.
        if (isToggleEnable != null) {
            writeInt(1)
            writeInt(if (isToggleEnable) 1 else 0)
        } else {
            writeInt(0)
        }
        if (userCard != null) {
            writeInt(1)
            userCard.writeToParcel(parcel, flags)
        } else {
            writeInt(0)
        }
        if (userSbpToken != null) {
            writeInt(1)
            userSbpToken.writeToParcel(parcel, flags)
        } else {
            writeInt(0)
        }
        // metaInfo is non-null and is written inline without a flag, matching the unconditional
        // MetaInfo.CREATOR call.
        metaInfo.writeToParcel(parcel, flags)
        writeParcelable(metadata, flags)
    }

    /**
     * Returns 0 because none of these types marks special contents such as file descriptors.
     */
    override fun describeContents(): Int = 0
}
