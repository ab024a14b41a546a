/*
 * Shows one row per SummaryBreakdownByPricePO with average PSF, minimum and maximum price and a y
 * label, on alternating row colours. Rows are inflated once and recycled through a ViewHolder
 * stored as the view's tag. getView then rebinds every field for the current position.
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
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.SummaryBreakdownByPricePO;

public class SummaryBreakdownByPriceAdapter extends BaseAdapter{
	private Context context;
	private List<SummaryBreakdownByPricePO> summaryBreakdownByPriceList;
	
	/**
	 * Caches the row's child views on the row through setTag, so a recycled row skips the
	 * findViewById lookups.
	 */
	private static class ViewHolder {
        private TextView avgPSFTV;
        private TextView minPriceTV;
        private TextView maxPriceTV;
        private TextView yLabelTV;
        private LinearLayout containerLayout;
    }
	
	public SummaryBreakdownByPriceAdapter(Context context, List<SummaryBreakdownByPricePO> summaryBreakdownByPriceList) {
		this.context = context;
		// Keeps the caller's list itself; later changes to it appear once the adapter is notified.
		this.summaryBreakdownByPriceList = summaryBreakdownByPriceList;
	}

	@Override
	public int getCount() {
		return summaryBreakdownByPriceList.size();
	}

	@Override
	public Object getItem(int position) {
		return summaryBreakdownByPriceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Always 0; rows have no stable ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        
		// A row and its holder are created only when there is no view to reuse; a reused view must
		// carry a ViewHolder tag set by this adapter.
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = inflater.inflate(R.layout.summary_breakdown_by_price_row, parent, false);
			
			holder = new ViewHolder();
            holder.avgPSFTV = (TextView) convertView.findViewById(R.id.textView_avgPsf);
            holder.minPriceTV = (TextView) convertView.findViewById(R.id.textView_minPrice);
            holder.maxPriceTV = (TextView) convertView.findViewById(R.id.textView_maxPrice);
            holder.yLabelTV = (TextView) convertView.findViewById(R.id.textView_yLabel);
            holder.containerLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_container);
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SummaryBreakdownByPricePO summaryBreakdownByPricePO = summaryBreakdownByPriceList.get(position);
		// A null or empty value shows "N.A."; anything else is formatted by
		// NumberUtil.formatPriceComma. Min and max price below follow the same rule.
		holder.avgPSFTV.setText(StringUtil.isNullOrEmpty(summaryBreakdownByPricePO.getAvgPSF()) ? "N.A." : NumberUtil.formatPriceComma(summaryBreakdownByPricePO.getAvgPSF()));
		holder.minPriceTV.setText(StringUtil.isNullOrEmpty(summaryBreakdownByPricePO.getMinPrice()) ? "N.A." : NumberUtil.formatPriceComma(summaryBreakdownByPricePO.getMinPrice()));
		holder.maxPriceTV.setText(StringUtil.isNullOrEmpty(summaryBreakdownByPricePO.getMaxPrice()) ? "N.A." : NumberUtil.formatPriceComma(summaryBreakdownByPricePO.getMaxPrice()));
		// String.valueOf renders whatever type getyLabel returns as plain text.
		holder.yLabelTV.setText(String.valueOf(summaryBreakdownByPricePO.getyLabel()));
		// Colour alternates by position: position 0, the first row shown, gets summaryOddRow,
		// position 1 gets summaryEvenRow, position 2 summaryOddRow again, and so on.
		holder.containerLayout.setBackgroundColor(this.context.getResources().getColor(position % 2 == 0 ? R.color.summaryOddRow : R.color.summaryEvenRow));

		return convertView;
	}

}
