package sg.eldaza.mobile.component;

/**
 * This supplies wheel items as text. Valid indexes run from 0 to getItemsCount() - 1.
 */
public interface WheelAdapter {

    /**
     * Gets items count
     * 
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Gets a wheel item by index.
     * 
     * @param index
     *            the item index
     * @return the wheel item text
     */
    public String getItem(int index);

    /**
     * Gets maximum item length.
     * 
     * @return the maximum item length
     */
    public int getMaximumLength();
}
