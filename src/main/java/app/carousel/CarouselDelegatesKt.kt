/*
 * Builds one carousel adapter delegate per item subtype: UserCard, EmptyItem, AddCardItem,
 * SbpItem, PayCard and UserSbpToken. Each delegate pairs an inflater object and a type check with
 * a binder that is created on every bind call. Every delegate passes the click handler, which
 * later receives the bound item. All delegates except the empty-item one also pass
 * selectedItemFlow, which the binder turns into checked states. Each binder casts holder.item to
 * the type its delegate checks, so a check and its cast must change together. All six
 * createContext factories do the same thing: they return LayoutInflater.from on the parent's
 * context.
 */
package app.carousel

import com.yandex.pay.inapps.core.widgets.view.carousel.model.CarouselItem
import databinding.CardItemBinding
import databinding.CardSelectableBinding
import databinding.PaymentMethodBinding
import databinding.PaymentSelectableBinding
import databinding.PlainItemBinding
import databinding.SbpItemBinding
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import dsl.AdapterViewHolder
import dsl.ViewBindingAdapterDelegate
import dsl.onBind
import kotlinx.coroutines.flow.StateFlow

/**
 * Matches UserCard items. SelectableCardBinder loads the bank logo and fills in the bank name and
 * card info. SelectableCardFlow takes the background from the card itself.
 */
internal fun cardSelectableDelegate(
    listItemClickHandler: (CarouselItem) -> Unit,
    selectedItemFlow: StateFlow<CarouselItem?>
): AdapterDelegate<List<CarouselItem>> =
    ViewBindingAdapterDelegate(
        inflate = CardSelectableBinder,
        isForViewType = { item, _, _ -> item is CarouselItem.PaymentMethod.Card.UserCard },
        onBind = { holder: AdapterViewHolder<CardSelectableBinding> ->
            holder.onBind(SelectableCardBinder(holder, selectedItemFlow, listItemClickHandler))
        },
        createContext = LayoutInflaterFactory
    )


/**
 * Matches only EmptyItem and takes no selection flow. PlainItemBinderHolder renders one fixed,
 * unselected state, so selection changes never reach these views.
 */
internal fun cardDelegate(
    listItemClickHandler: (CarouselItem) -> Unit
): AdapterDelegate<List<CarouselItem>> =
    ViewBindingAdapterDelegate(
        inflate = PlainItemBinder,
        isForViewType = { item, _, _ -> item is CarouselItem.EmptyItem },
        onBind = { holder: AdapterViewHolder<PlainItemBinding> ->
            holder.onBind(PlainItemBinderHolder(holder, listItemClickHandler))
        },
        createContext = LayoutInflaterFactory2
    )


/**
 * Binds CarouselItem.PaymentMethod.AddCardItem. The checked state follows selectedItemFlow, and
 * the background stays Background.Default.
 */
internal fun paymentMethodSelectableDelegate(
    listItemClickHandler: (CarouselItem) -> Unit,
    selectedItemFlow: StateFlow<CarouselItem?>
): AdapterDelegate<List<CarouselItem>> =
    ViewBindingAdapterDelegate(
        inflate = PaymentMethodBinder,
        isForViewType = { item, _, _ -> item is CarouselItem.PaymentMethod.AddCardItem },
        onBind = { holder: AdapterViewHolder<PaymentMethodBinding> ->
            holder.onBind(PaymentMethodItemBinder(holder, selectedItemFlow, listItemClickHandler))
        },
        createContext = LayoutInflaterFactory3
    )


/**
 * Matches SbpItem. Like the add-card delegate, its states always use Background.Default and are
 * checked only when the selected item equals the bound item.
 */
internal fun paymentMethodDelegate(
    listItemClickHandler: (CarouselItem) -> Unit,
    selectedItemFlow: StateFlow<CarouselItem?>
): AdapterDelegate<List<CarouselItem>> =
    ViewBindingAdapterDelegate(
        inflate = SelectableBinder,
        isForViewType = { item, _, _ -> item is CarouselItem.PaymentMethod.SbpItem },
        onBind = { holder: AdapterViewHolder<PaymentSelectableBinding> ->
            holder.onBind(SelectablePaymentBinder(holder, selectedItemFlow, listItemClickHandler))
        },
        createContext = LayoutInflaterFactory4
    )


/**
 * Matches PayCard. CardItemBinder sets the card info text, and CardCollector takes each state's
 * background from the PayCard.
 */
internal fun cardSelectableItemDelegate(
    listItemClickHandler: (CarouselItem) -> Unit,
    selectedItemFlow: StateFlow<CarouselItem?>
): AdapterDelegate<List<CarouselItem>> =
    ViewBindingAdapterDelegate(
        inflate = CardBinder,
        isForViewType = { item, _, _ -> item is CarouselItem.PaymentMethod.Card.PayCard },
        onBind = { holder: AdapterViewHolder<CardItemBinding> ->
            holder.onBind(CardItemBinder(holder, selectedItemFlow, listItemClickHandler))
        },
        createContext = LayoutInflaterFactory5
    )


/**
 * Matches UserSbpToken. SbpItemBinder shows the bank name and loads the logo from the token's
 * logoUrl, with the default bank logo as errorRes.
 */
internal fun sbpSelectableDelegate(
    listItemClickHandler: (CarouselItem) -> Unit,
    selectedItemFlow: StateFlow<CarouselItem?>
): AdapterDelegate<List<CarouselItem>> =
    ViewBindingAdapterDelegate(
        inflate = SbpBinder,
        isForViewType = { item, _, _ -> item is CarouselItem.PaymentMethod.UserSbpToken },
        onBind = { holder: AdapterViewHolder<SbpItemBinding> ->
            holder.onBind(SbpItemBinder(holder, selectedItemFlow, listItemClickHandler))
        },
        createContext = LayoutInflaterFactory6
    )
