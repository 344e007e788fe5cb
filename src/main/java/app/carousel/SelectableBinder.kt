/*
 * Inflates the selectable payment layout used for SbpItem entries, creating the view without
 * attaching it to the parent group.
 */
package app.carousel

import android.view.LayoutInflater
import android.view.ViewGroup
import databinding.PaymentSelectableBinding

internal object SelectableBinder : (LayoutInflater, ViewGroup) -> PaymentSelectableBinding {

    override fun invoke(layoutInflater: LayoutInflater, viewGroup: ViewGroup): PaymentSelectableBinding {
        return PaymentSelectableBinding.inflate(layoutInflater, viewGroup, false)
    }
}
