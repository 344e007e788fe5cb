/*
 * Contract for one row type in a list: a subclass decides whether it handles the data at a
 * position, creates and binds its view holder, and reacts to recycle, attach and detach events.
 */
package delegates;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class AdapterDelegate {


    protected abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    protected abstract void onBindViewHolder(Object data, int position, RecyclerView.ViewHolder viewHolder, List<?> payloads);

    protected abstract boolean isForViewType(Object data, int position);

    /**
     * Defaults to false; a subclass overrides this only when it handles holders that fail to
     * recycle.
     */
    protected boolean onFailedToRecycleView(RecyclerView.ViewHolder viewHolder) {
        return false;
    }

    protected abstract void onViewRecycled(RecyclerView.ViewHolder viewHolder);

    protected abstract void onViewDetached(RecyclerView.ViewHolder viewHolder);

    protected abstract void onViewAttached(RecyclerView.ViewHolder viewHolder);
}
