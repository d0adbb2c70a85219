/*
 * Receives taps and long taps on a RecyclerView item, together with its adapter, its position and
 * the item object.
 */
package managers.callbacks;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemClickListener {

    void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object item);

    boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int position, Object item);
}
