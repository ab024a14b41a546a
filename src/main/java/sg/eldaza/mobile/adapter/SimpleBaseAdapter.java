/*
 * Adapter base that answers null for every item and zero for every id, leaving subclasses to
 * supply the count and views.
 */
package sg.eldaza.mobile.adapter;

import android.widget.BaseAdapter;

public abstract class SimpleBaseAdapter extends BaseAdapter {
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
}
