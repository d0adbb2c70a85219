/*
 * Turns ItemTouchHelper events into calls on the adapter and on the dragged row. Each move step
 * goes to onItemMove, and when the row is let go the row learns where the whole drag started and
 * where it ended.
 */
package view.dragDropHelper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drives an ItemTouchHelperAdapter whose rows are ItemSelectorViewHolders. Drags go up and down
 * and are started by the OnStartDragListener, not by ItemTouchHelper's own long press; no swipe.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;
    /**
     * Both positions are -1 until the first drag and keep their values after it until the next
     * drag starts.
     */
    private int fromPos = -1;
    private int toPos = -1;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // toPos follows each step, so a drag from 2 to 5 passing 3 and 4 ends with fromPos 2 and
        // toPos 5.
        toPos = target.getAdapterPosition();
        return adapter.onItemMove(source.getAdapterPosition(), toPos);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // On release the helper reports ACTION_STATE_IDLE with a null holder, so only the drag
        // state reaches the cast.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            fromPos = viewHolder.getAdapterPosition();
            toPos = fromPos;
            ((ItemSelectorViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        ((ItemSelectorViewHolder) viewHolder).onItemClear(fromPos, toPos);
    }
}
