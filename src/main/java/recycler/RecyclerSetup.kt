package recycler

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The settings lists are vertical: a list with no layout manager gets a linear one.
 */
internal fun RecyclerView.setup() {
    if (layoutManager == null) layoutManager = LinearLayoutManager(context)
}
