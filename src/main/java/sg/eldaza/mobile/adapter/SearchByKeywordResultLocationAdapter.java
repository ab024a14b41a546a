package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.domain.LocationResultPO;

/**
 * One row per location found by a keyword search, showing the location name. getItem returns the
 * LocationResultPO, which the search screens act on when a row is tapped.
 */
public class SearchByKeywordResultLocationAdapter extends BaseAdapter {
	private Context context;
	private List<LocationResultPO> locations;

	public SearchByKeywordResultLocationAdapter(Context context, List<LocationResultPO> locations) {
		this.context = context;
		this.locations = locations;
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public Object getItem(int position) {
		return locations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.simplerow, parent, false);
		}
		((TextView) convertView.findViewById(R.id.textView_row)).setText(locations.get(position).getLocation());
		return convertView;
	}
}
