/*
 * Adapts RecyclerView's ItemTouchHelper to an ItemTouchHelperAdapter so rows can be dragged up and
 * down to reorder them. Each onMove during a drag passes that single step to onItemMove. It also
 * keeps the first source position and the latest target position. When the drag ends, clearView
 * reports the whole move once through onDrop and resets both positions. Selection and release are
 * passed on to the view holder, which must implement ItemTouchHelperViewHolder or the casts fail.
 */
package sg.eldaza.mobile.component;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import sg.eldaza.mobile.adapter.ItemTouchHelperAdapter;
import sg.eldaza.mobile.custom_interface.ItemTouchHelperViewHolder;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;
    /**
     * Position where the current drag began. It is set only on the first onMove of a drag and is
     * null between drags.
     */
    private Integer mFrom = null;
    private Integer mTo = null;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long press does not start a drag, so a drag begins only when ItemTouchHelper.startDrag
        // is called for a holder.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false; // no swipe
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Example: dragging row 2 down to row 5 gives moves 2→3, 3→4 and 4→5. mFrom stays 2 and
        // mTo ends at 5, so clearView calls onDrop(2, 5).
        if (mFrom == null) {
            mFrom = source.getAdapterPosition();
        }
        mTo = target.getAdapterPosition();

        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());

        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item to change
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemSelected();
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
        itemViewHolder.onItemClear();

        // A press and release with no move leaves both positions null, so onDrop is not called.
        if (mFrom != null && mTo != null) {
            mAdapter.onDrop(mFrom, mTo);
        }

        mFrom = null;
        mTo = null;
    }
}
