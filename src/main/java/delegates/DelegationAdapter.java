/*
 * RecyclerView adapter whose data is a List, handing each row to the delegates given to the
 * library's delegation base class.
 */
package delegates;

import com.hannesdorfmann.adapterdelegates4.AbsDelegationAdapter;
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import java.util.List;

public class DelegationAdapter extends AbsDelegationAdapter<List<?>> {

    public DelegationAdapter(AdapterDelegate... delegates) {
        super(delegates);
    }


    @Override
    public int getItemCount() {
        // items may still be null, as before any list has been set, so the count is then 0 rather
        // than a NullPointerException.
        List<?> data = items;
        return data == null ? 0 : data.size();
    }
}
