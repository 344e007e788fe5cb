/*
 * Renders cart entries and placeholders via two delegates; submitItems swaps the list and redraws
 * every row.
 */
package app.cart2

import delegates.DelegationAdapter

internal class CartAdapter : DelegationAdapter(
    cartItemDelegate(),
    placeholderDelegate()
) {

    fun submitItems(items: List<Any>) {
        this.items = items
        notifyDataSetChanged()
    }

}
