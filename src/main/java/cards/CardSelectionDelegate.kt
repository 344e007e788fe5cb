/*
 * Builds an adapter delegate that inflates CardSelectionBindingV1 rows, without attaching them to
 * the parent, for ItemCardSelectNoChallenge entries in a List<Any>, and passes each row tap to the
 * supplied handler.
 */
package cards

import delegates.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import yb.CardSelectionBindingV1

/**
 *   Adapter delegate for single card selection
 */
internal fun createCardSelectionDelegate(
    cardSelectionHandler: (ItemCardSelectNoChallenge) -> Unit
): AdapterDelegate<List<Any>> =
    adapterDelegateViewBinding<ItemCardSelectNoChallenge, Any, CardSelectionBindingV1>(
        { layoutInflater, root ->
            CardSelectionBindingV1.inflate(
                layoutInflater,
                root,
                false
            )
        }
    ) {
        bind {
            // The listener reads item when the tap happens, so a recycled row passes the card it
            // currently shows.
            binding.root.setOnClickListener { cardSelectionHandler(item) }
            val card: ItemCardSelectNoChallenge = item
        }
    }
