/*
 * Supplies a LayoutInflater built from the parent group's context, for inflating item views.
 */
package app.carousel

import android.view.LayoutInflater
import android.view.ViewGroup

internal object LayoutInflaterFactory : (ViewGroup) -> LayoutInflater {

    override fun invoke(viewGroup: ViewGroup): LayoutInflater {
        return LayoutInflater.from(viewGroup.context)
    }
}
