package sg.eldaza.mobile.custom_interface;

/**
 * Simple interface for the ItemTouchHelper callbacks. Signals the view implementing this
 * interface when it is selected or cleared so that it can update itself visually.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called when the ItemTouchHelper first registers an item as being moved or swiped.
     * Implementations should update the item view to indicate its active state.
     */
    void onItemSelected();


    /**
     * Called when the ItemTouchHelper has completed the move or swipe, and the active item
     * state should be cleared.
     */
    void onItemClear();
}
