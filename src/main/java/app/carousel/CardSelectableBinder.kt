/*
 * Inflates the selectable card layout used for UserCard items, creating the view without attaching
 * it to the parent group.
 */
package app.carousel

import android.view.LayoutInflater
import android.view.ViewGroup
import databinding.CardSelectableBinding

internal object CardSelectableBinder : (LayoutInflater, ViewGroup) -> CardSelectableBinding {

    override fun invoke(layoutInflater: LayoutInflater, viewGroup: ViewGroup): CardSelectableBinding {
        return CardSelectableBinding.inflate(layoutInflater, viewGroup, false)
    }
}
