/*
 * Inflates the card item layout for a carousel holder, creating the view without attaching it to
 * its parent.
 */
package app.carousel

import android.view.LayoutInflater
import android.view.ViewGroup
import databinding.CardItemBinding

internal object CardBinder : (LayoutInflater, ViewGroup) -> CardItemBinding {

    override fun invoke(layoutInflater: LayoutInflater, viewGroup: ViewGroup): CardItemBinding {
        return CardItemBinding.inflate(layoutInflater, viewGroup, false)
    }
}
