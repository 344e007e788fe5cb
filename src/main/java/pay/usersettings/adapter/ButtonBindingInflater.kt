/*
 * Inflates a SpaceTextsBinding, using the parent only for layout parameters and leaving attachment
 * to the caller.
 */
package pay.usersettings.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.SpaceTextsBinding

internal object ButtonBindingInflater {

    fun inflateBinding(layoutInflater: LayoutInflater, root: ViewGroup): SpaceTextsBinding {
        return SpaceTextsBinding.inflate(layoutInflater, root, false)
    }
}
