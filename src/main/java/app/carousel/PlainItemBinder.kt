/*
 * Inflates the empty item layout for the plain delegate, creating the view without attaching it to
 * its parent.
 */
package app.carousel

import android.view.LayoutInflater
import android.view.ViewGroup
import databinding.PlainItemBinding

internal object PlainItemBinder : (LayoutInflater, ViewGroup) -> PlainItemBinding {

    override fun invoke(layoutInflater: LayoutInflater, viewGroup: ViewGroup): PlainItemBinding {
        return PlainItemBinding.inflate(layoutInflater, viewGroup, false)
    }
}
