package view.dragDropHelper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Asked by a row to start dragging it, usually by calling ItemTouchHelper.startDrag.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
