/*
 * Inflates a SpaceTwoTextsBinding, using the parent only for layout parameters and leaving
 * attachment to the caller.
 */
package pay.usersettings.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.SpaceTwoTextsBinding

internal object WizardBindingInflater {

    fun inflateBinding(layoutInflater: LayoutInflater, root: ViewGroup): SpaceTwoTextsBinding {
        return SpaceTwoTextsBinding.inflate(layoutInflater, root, false)
    }
}
