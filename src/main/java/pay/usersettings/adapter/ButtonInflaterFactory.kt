package pay.usersettings.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

internal object ButtonInflaterFactory {

    /**
     * Gets a LayoutInflater from the parent's context, so inflated views use that context's theme.
     */
    fun inflaterFrom(parent: ViewGroup): LayoutInflater = LayoutInflater.from(parent.context)
}
