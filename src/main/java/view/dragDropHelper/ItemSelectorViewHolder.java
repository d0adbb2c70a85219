package view.dragDropHelper;

/**
 * Row side of a drag: told when it is picked up and when it is let go, with the position the
 * drag started at and the one it ended at.
 */
public interface ItemSelectorViewHolder {

    void onItemSelected();

    void onItemClear(int fromPos, int toPos);
}
