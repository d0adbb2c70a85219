package view.dragDropHelper;

/**
 * Adapter side of a drag: moves are reported one step at a time while the row is dragged.
 */
public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
