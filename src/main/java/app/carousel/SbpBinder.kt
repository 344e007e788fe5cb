/*
 * Inflates the SBP token item layout for a holder, without attaching the created view to the
 * parent.
 */
package app.carousel

import android.view.LayoutInflater
import android.view.ViewGroup
import databinding.SbpItemBinding

internal object SbpBinder : (LayoutInflater, ViewGroup) -> SbpItemBinding {

    override fun invoke(layoutInflater: LayoutInflater, viewGroup: ViewGroup): SbpItemBinding {
        return SbpItemBinding.inflate(layoutInflater, viewGroup, false)
    }
}
