package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import sg.eldaza.mobile.common.UIUtil;

/**
 * One blank row of fixed height, used as the content of a title-only section so that
 * MultiSectionsAdapter (which skips empty content) still shows the title.
 */
public class EmptySpaceAdapter extends BaseAdapter {
	private static final float SPACE_HEIGHT_DP = 10;

	private Context context;

	public EmptySpaceAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new View(context);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) UIUtil.getPxFromDp(context, SPACE_HEIGHT_DP)));
		}
		return convertView;
	}
}
