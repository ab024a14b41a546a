package sg.eldaza.mobile.adapter;

/**
 * Implemented by an adapter that receives swipe-to-dismiss and drag-to-reorder events for its
 * rows.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Callback triggered when a user has swiped one of the ui list rows
     */
    void onItemDismiss(int position);

    /**
     * Callback for when a user has moved a list item to a new location in the list.
     *
     * @param fromPosition the starting position of the item
     * @param toPosition   the new position of the item
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * Callback for when an item was dropped in a new location
     */
    void onDrop(int fromPosition, int toPosition);
}
