package sg.eldaza.mobile.component;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items for the whole numbers minValue to maxValue; item 0 is minValue. Each item is shown
 * with the given String.format pattern (plain digits without one), in the item layout set by
 * setItemResource, or in a plain TextView when none is set.
 */
public class NumericWheelAdapter implements WheelViewAdapter {
	private final DataSetObservable observers = new DataSetObservable();
	protected Context context;
	private int minValue;
	private int maxValue;
	private String format;
	private int itemResource;
	private int itemTextResource;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/**
	 * Layout of one item.
	 */
	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	/**
	 * Id of the TextView inside the item layout that gets the text; 0 when the layout itself is
	 * the TextView.
	 */
	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	protected CharSequence getItemText(int index) {
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = cachedView != null ? cachedView : createItemView(parent);
		getTextView(view).setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		View view = cachedView != null ? cachedView : createItemView(parent);
		getTextView(view).setText(null);
		return view;
	}

	private View createItemView(ViewGroup parent) {
		return itemResource != 0 ? LayoutInflater.from(context).inflate(itemResource, parent, false) : new TextView(context);
	}

	private TextView getTextView(View view) {
		return (TextView) (itemTextResource != 0 ? view.findViewById(itemTextResource) : view);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.unregisterObserver(observer);
	}
}
