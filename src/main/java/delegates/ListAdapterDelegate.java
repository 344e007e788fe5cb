/*
 * Narrows the row-delegate contract to list data: the generic view-type check and bind calls cast
 * the data to a List, take the element at the position and pass it to matchesItem or bindItem.
 */
package delegates;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public abstract class ListAdapterDelegate extends AdapterDelegate {


    protected abstract boolean matchesItem(
            Object item,
            @NotNull List<?> items,
            int position
    );

    protected abstract void bindItem(
            Object item,
            RecyclerView.ViewHolder viewHolder,
            @NotNull List<?> payloads
    );

    @Override
    protected boolean isForViewType(Object data, int position) {
        // The raw List cast throws ClassCastException if data is not a list, and get throws
        // IndexOutOfBoundsException for a position outside 0 to size minus 1.
        return isForPosition((List)data, position);
    }

    @Override
    protected void onBindViewHolder(
            Object data,
            int position,
            RecyclerView.ViewHolder viewHolder,
            @NotNull List<?> payloads
    ) {
        bindPosition((List)data, position, viewHolder, payloads);
    }

    /**
     * Final, so every subclass reaches matchesItem through this same lookup; the whole list and
     * the position are passed on as well.
     */
    protected final boolean isForPosition(@NotNull List<?> items, int position) {
        return matchesItem(items.get(position), items, position);
    }

    protected final void bindPosition(
            @NotNull List<?> items,
            int position,
            RecyclerView.ViewHolder viewHolder,
            @NotNull List<?> payloads
    ) {

        // Unlike matching, binding hands over only the element, not the list or its position.
        bindItem(items.get(position), viewHolder, payloads);
    }
}
