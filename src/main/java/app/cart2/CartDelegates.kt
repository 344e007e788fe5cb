/*
 * Builds the two delegates behind the cart adapter: one binds a cart entry into an info row, and
 * the other inflates a shimmer row that has nothing to bind. Each delegate claims list elements by
 * their type. The entry delegate formats the amount for the context locale and the entry's
 * currency. It then sets the title, amount text, amount colour and an optional subtitle according
 * to the kind of entry.
 */
package app.cart2

import android.view.LayoutInflater
import android.view.View
import app.binding.InfoBinding
import app.binding.ShimmerBinding
import app.resourceids.StringIds
import app.resources.StringRes
import com.yandex.pay.inapps.base.presentation.features.cart.api.models.CartItem
import com.yandex.pay.inapps.base.presentation.features.cart.impl.presentation.adapter.CartItemAdapterContract
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import java.util.Currency
import ui.utils.getLocale
import util.replaceCharAt

// Arguments: binding factory, view type check, inflater provider, then the bind block.
internal fun cartItemDelegate(): AdapterDelegate<List<Any>> {
    return adapterDelegateViewBinding<CartItemAdapterContract.Item, Any, InfoBinding>(
        { inflater, root -> InfoBinding.inflate(inflater, root, false) },
        { item, _, _ -> item is CartItemAdapterContract.Item },
        { parent -> LayoutInflater.from(parent.context) }
    ) {
            bind {
                val cartItem = item.cartItem
                // Currency.getInstance throws IllegalArgumentException when the code string is not
                // a known ISO 4217 code, so binding fails for such an entry.
                val formattedAmount =
                    cartItem.amount.formatForCurrency(
                        locale = context.getLocale(),
                        currency = Currency.getInstance(cartItem.currencyCode.toString())
                    )
                // Rows are recycled, so the subtitle is hidden first. Only an Item with a non-null
                // quantity shows it again; a null quantity leaves it hidden.
                binding.subtitleLabel.visibility = View.GONE
                // The when yields the title. Item uses its own name, Discount and Coupon fall back
                // to a string resource when name is null, and Shipping always uses a fixed string.
                val title = when (cartItem) {
                    is CartItem.Item -> {
                        cartItem.quantity?.let {
                            binding.subtitleLabel.text =
                                getString(StringRes.quantityFormat, it.value)
                            binding.subtitleLabel.visibility = View.VISIBLE
                        }
                        binding.amountLabel.setTextColor(getColor(StringIds.failureMessage))
                        binding.amountLabel.text = formattedAmount
                        cartItem.name
                    }

                    is CartItem.Discount -> {
                        // Discounts and coupons share one amount colour and pass the formatted
                        // amount through replaceCharAt with '-' and 0. Items and shipping use
                        // another colour and the plain text.
                        binding.amountLabel.setTextColor(getColor(StringIds.addCardTitle))
                        binding.amountLabel.text =
                            formattedAmount.replaceCharAt('-', 0)
                        cartItem.name ?: getString(StringRes.discountName)
                    }

                    is CartItem.Coupon -> {
                        binding.amountLabel.setTextColor(getColor(StringIds.addCardTitle))
                        binding.amountLabel.text =
                            formattedAmount.replaceCharAt('-', 0)
                        cartItem.name ?: getString(StringRes.couponName)
                    }

                    is CartItem.Shipping -> {
                        binding.amountLabel.setTextColor(getColor(StringIds.failureMessage))
                        binding.amountLabel.text = formattedAmount
                        getString(StringRes.shippingName)
                    }
                }
                binding.titleLabel.text = title
            }
    }
}

internal fun placeholderDelegate(): AdapterDelegate<List<Any>> {
    return adapterDelegateViewBinding<CartItemAdapterContract.Placeholder, Any, ShimmerBinding>(
        { inflater, root -> ShimmerBinding.inflate(inflater, root, false) },
        { item, _, _ -> item is CartItemAdapterContract.Placeholder },
        { parent -> LayoutInflater.from(parent.context) }
    ) {
            // The shimmer layout takes no data, so binding does nothing.
            bind { }
    }
}
