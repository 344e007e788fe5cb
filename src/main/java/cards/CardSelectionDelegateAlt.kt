/*
 * Builds an adapter delegate that inflates CardSelectionBinding rows, without attaching them to
 * the parent, for ItemCardSelectNoChallenge entries in a List<Any>, and passes each row tap to the
 * supplied handler.
 */
package cards

import delegates.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import yb.CardSelectionBinding

/**
 *   Adapter delegate for single card selection
 */
internal fun createCardSelectionDelegateAlt(
    cardSelectionHandler: (ItemCardSelectNoChallenge) -> Unit
): AdapterDelegate<List<Any>> =
    adapterDelegateViewBinding<ItemCardSelectNoChallenge, Any, CardSelectionBinding>(
        { layoutInflater, root ->
            CardSelectionBinding.inflate(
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
