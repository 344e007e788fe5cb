package app.banks.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import databinding.CardItemBinding

object ViewBindingInflater {
    fun inflate(layoutInflater: LayoutInflater, root: ViewGroup): CardItemBinding {
        // attachToRoot is false because the RecyclerView attaches the row itself; root only
        // supplies layout params.
        return CardItemBinding.inflate(layoutInflater, root, false)
    }
}
