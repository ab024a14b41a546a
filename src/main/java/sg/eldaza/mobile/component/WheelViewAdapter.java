package sg.eldaza.mobile.component;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * This is the View-based form of WheelAdapter. It returns a View for each item and offers a cached
 * view that can be reused instead of inflating a new one. Registered observers are notified when
 * the data changes, and each one should be unregistered when it is no longer used.
 */
public interface WheelViewAdapter {

    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Get a View that displays the data at the specified position in the data set
     * @param index the item index
     * @param cachedView a old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item View
     */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Get a View that displays an empty wheel item.
     * @param cachedView a old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the empty item View
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     * @param observer the object to unregister
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
