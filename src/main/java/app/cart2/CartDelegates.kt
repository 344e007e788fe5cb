package app.cart2

import android.view.LayoutInflater
import android.view.View
import app.binding.InfoBinding
import app.binding.ShimmerBinding
import app.resourceids.StringIds
import app.resources.StringRes
import com.yandex.pay.inapps.base.presentation.features.cart.api.models.CartItem
import com.yandex.pay.inapps.base.presentation.features.cart.impl.presentation.adapter.CartItemAdapterContract
import delegates.AdapterDelegate
import delegates.viewbinding.ViewBindingAdapterDelegate
import java.util.Currency
import ui.utils.currentLocale
import util.replaceCharAt

// Arguments: binding factory, view type check, bind block, inflater provider.
fun cartItemDelegate(): AdapterDelegate<Any> {
    // Claims only CartItemAdapterContract.Item; other items fall through to the next delegate.
    return ViewBindingAdapterDelegate<Any, CartItemAdapterContract.Item, InfoBinding>(
        { inflater, root -> InfoBinding.inflate(inflater, root, false) },
        { item, _, _ -> item is CartItemAdapterContract.Item },
        {
            onBind {
                val cartItem = item.cartItem
                val formattedAmount =
                    cartItem.amount.formatForCurrency(
                        locale = context.currentLocale(),
                        currency = Currency.getInstance(cartItem.currencyCode.toString())
                    )
                // The when is used as a value, so every CartItem subtype must produce a title.
                val title = when (cartItem) {
                    is CartItem.Item -> {
                        // Subtitle text is set only when a quantity is present.
                        cartItem.quantity?.let {
                            binding.subtitleLabel.text =
                                getString(StringRes.quantityFormat, it.value)
                        }
                        binding.subtitleLabel.visibility = View.VISIBLE
                        // Each branch sets the amount color, since recycled rows keep the color
                        // from their last bind.
                        binding.amountLabel.setTextColor(color(StringIds.failureMessage))
                        binding.amountLabel.text = formattedAmount
                        cartItem.name
                    }

                    is CartItem.Discount -> {
                        binding.amountLabel.setTextColor(color(StringIds.addCardTitle))
                        // Replaces the first character of the formatted amount with '-'.
                        binding.amountLabel.text =
                            formattedAmount.replaceCharAt('-', 0)
                        // A missing name falls back to the generic discount label.
                        cartItem.name ?: getString(StringRes.discountName)
                    }

                    is CartItem.Coupon -> {
                        binding.amountLabel.setTextColor(color(StringIds.addCardTitle))
                        binding.amountLabel.text =
                            formattedAmount.replaceCharAt('-', 0)
                        cartItem.name ?: getString(StringRes.couponName)
                    }

                    is CartItem.Shipping -> {
                        binding.amountLabel.setTextColor(color(StringIds.failureMessage))
                        binding.amountLabel.text = formattedAmount
                        getString(StringRes.shippingName)
                    }
                }
                binding.titleLabel.text = title
            }
        },
        { parent -> LayoutInflater.from(parent.context) }
    )
}

fun placeholderDelegate(): AdapterDelegate<Any> {
    return ViewBindingAdapterDelegate<Any, CartItemAdapterContract.Placeholder, ShimmerBinding>(
        { inflater, root -> ShimmerBinding.inflate(inflater, root, false) },
        { item, _, _ -> item is CartItemAdapterContract.Placeholder },
        {
            // Placeholders carry no data; the shimmer layout is shown as inflated.
            onBind { }
        },
        { parent -> LayoutInflater.from(parent.context) }
    )
}
