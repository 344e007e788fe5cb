package app.adapters

import androidx.recyclerview.widget.DiffUtil
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter

/**
 * A list adapter on the served adapter delegates: each row goes to the delegate that takes it, and
 * a submitted list is diffed against the shown one with [diffCallback].
 */
@Suppress("UNCHECKED_CAST")
open class DelegatingAdapter(
    delegates: Array<AdapterDelegate<List<Any>>>,
    diffCallback: DiffUtil.ItemCallback<out Any>,
) : AsyncListDifferDelegationAdapter<Any>(diffCallback as DiffUtil.ItemCallback<Any>, *delegates) {

    fun submitList(list: List<Any>) = setItems(list)
}
