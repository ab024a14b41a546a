/*
 * Shows one row per SummaryBreakdownByStatusPO with reserved, sold, available and total counts and
 * a y label, on alternating row colours. A row is inflated once and its child views are cached in
 * a ViewHolder attached as the tag. Each getView call then rebinds all fields from the item at
 * that position.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.domain.SummaryBreakdownByStatusPO;

public class SummaryBreakdownByStatusAdapter extends BaseAdapter{
	private Context context;
	private List<SummaryBreakdownByStatusPO> summaryBreakdownByStatusList;
	
	/**
	 * Holds the row's child views so recycled rows reuse them instead of repeating findViewById.
	 */
	private static class ViewHolder {
        private TextView reservedTV;
        private TextView soldTV;
        private TextView availableTV;
        private TextView totalTV;
        private TextView yLabelTV;
        private LinearLayout containerLayout;
    }
	
	public SummaryBreakdownByStatusAdapter(Context context, List<SummaryBreakdownByStatusPO> summaryBreakdownByStatusList) {
		this.context = context;
		// The list is kept by reference; changes to it appear after the adapter is notified.
		this.summaryBreakdownByStatusList = summaryBreakdownByStatusList;
	}

	@Override
	public int getCount() {
		return summaryBreakdownByStatusList.size();
	}

	@Override
	public Object getItem(int position) {
		return summaryBreakdownByStatusList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Always 0; rows have no stable ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        
		// Inflation and holder setup happen only without a view to reuse; a reused view is
		// expected to carry this adapter's ViewHolder as its tag.
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = inflater.inflate(R.layout.summary_breakdown_by_status_row, parent, false);
			
			holder = new ViewHolder();
            holder.reservedTV = (TextView) convertView.findViewById(R.id.textView_reserved);
            holder.soldTV = (TextView) convertView.findViewById(R.id.textView_sold);
            holder.availableTV = (TextView) convertView.findViewById(R.id.textView_available);
            holder.totalTV = (TextView) convertView.findViewById(R.id.textView_total);
            holder.yLabelTV = (TextView) convertView.findViewById(R.id.textView_yLabel);
            holder.containerLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_container);
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SummaryBreakdownByStatusPO summaryBreakdownByStatusPO = summaryBreakdownByStatusList.get(position);
		// Each count is shown as plain String.valueOf text with no number formatting or
		// placeholder for missing values.
		holder.reservedTV.setText(String.valueOf(summaryBreakdownByStatusPO.getReservedCount()));
		holder.soldTV.setText(String.valueOf(summaryBreakdownByStatusPO.getSoldCount()));
		holder.availableTV.setText(String.valueOf(summaryBreakdownByStatusPO.getAvailableCount()));
		holder.totalTV.setText(String.valueOf(summaryBreakdownByStatusPO.getTotalCount()));
		holder.yLabelTV.setText(String.valueOf(summaryBreakdownByStatusPO.getyLabel()));
		// Background alternates by position: even positions, starting with the first row at 0, use
		// summaryOddRow and odd positions use summaryEvenRow.
		holder.containerLayout.setBackgroundColor(this.context.getResources().getColor(position % 2 == 0 ? R.color.summaryOddRow : R.color.summaryEvenRow));

		return convertView;
	}

}
