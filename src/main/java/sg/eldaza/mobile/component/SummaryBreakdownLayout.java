/*
 * Container for a summary breakdown that fills views already present among its children: status
 * totals with a per-status list, an availability graph, a price graph, and price totals with a
 * per-price list. Each populate method looks up its target views by id when it runs. It must
 * therefore be called after the children exist and only on a layout that holds those ids, because
 * a missing id gives a null view and a NullPointerException. Graphs come from
 * SummaryBreakdownHelper and lists from the breakdown adapters, and both receive the stored
 * context.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.adapter.SummaryBreakdownByPriceAdapter;
import sg.eldaza.mobile.adapter.SummaryBreakdownByStatusAdapter;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.SummaryBreakdownByPricePO;
import sg.eldaza.mobile.domain.SummaryBreakdownByStatusPO;
import sg.eldaza.mobile.fragment.SummaryBreakdownHelper;

public class SummaryBreakdownLayout extends LinearLayout {
    /**
     * Kept from the constructor and handed to the list adapters and graph builders.
     */
    private Context context;

    public SummaryBreakdownLayout(Context context) {
        super(context);
        this.context = context;
    }

    public SummaryBreakdownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SummaryBreakdownLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Writes the four totals from the total row as text through String.valueOf, then binds the
     * per-status rows to listView_bystatus through SummaryBreakdownByStatusAdapter. The total
     * object must be non-null.
     */
    public void populateDataForAvailablityBreakdown(SummaryBreakdownByStatusPO summaryBreakdownByStatusPOTotal,
            List<SummaryBreakdownByStatusPO> summaryBreakdownByStatusPOList) {

        TextView textViewReservedCount = (TextView) findViewById(R.id.textView_reservedCount);
        textViewReservedCount.setText(String.valueOf(summaryBreakdownByStatusPOTotal.getReservedCount()));

        TextView textViewSoldCount = (TextView) findViewById(R.id.textView_soldCount);
        textViewSoldCount.setText(String.valueOf(summaryBreakdownByStatusPOTotal.getSoldCount()));

        TextView textViewAvailableCount = (TextView) findViewById(R.id.textView_availableCount);
        textViewAvailableCount.setText(String.valueOf(summaryBreakdownByStatusPOTotal.getAvailableCount()));

        TextView textViewTotalCount = (TextView) findViewById(R.id.textView_totalCount);
        textViewTotalCount.setText(String.valueOf(summaryBreakdownByStatusPOTotal.getTotalCount()));

        ListView listViewByStatus = (ListView) findViewById(R.id.listView_bystatus);
        ListAdapter adapter = new SummaryBreakdownByStatusAdapter(context, summaryBreakdownByStatusPOList);
        listViewByStatus.setAdapter(adapter);
    }

    public void populateDataForAvailabilityGraph(SummaryBreakdownByStatusPO summaryBreakdownByStatusPOTotal,
            List<SummaryBreakdownByStatusPO> summaryBreakdownByStatusPOList) {

        View graphView = SummaryBreakdownHelper.generateAvailabilityBreakdownGraph(context, summaryBreakdownByStatusPOList);
        RelativeLayout relativeLayoutGraph = (RelativeLayout) findViewById(R.id.summary_relativeLayout_graph);
        // Each call adds another graph view, because the container is not cleared first. addView
        // gives the graph default layout params, and those are then set to fill the container
        // before the next layout pass.
        relativeLayoutGraph.addView(graphView);
        graphView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        graphView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
    }

    public void populateDataForPriceGraphBreakdown(List<SummaryBreakdownByPricePO> summaryBreakdownByPricePOList) {
        View pieChartPriceGraphView = SummaryBreakdownHelper.generatePriceBreakdownGraph(context, summaryBreakdownByPricePOList);
        // Same steps as the availability graph, but the price graph goes into
        // npm_relativeLayout_priceGraph.
        RelativeLayout npm = (RelativeLayout) findViewById(R.id.npm_relativeLayout_priceGraph);
        npm.addView(pieChartPriceGraphView);
        pieChartPriceGraphView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        pieChartPriceGraphView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
    }

    public void populateDataForPriceBreakdown(List<SummaryBreakdownByPricePO> summaryBreakdownByPricePOList,
            SummaryBreakdownByPricePO summaryBreakdownByPricePOTotal, List<String> pricePsfAmountTypeList) {

        ListView listViewByPrice = (ListView) findViewById(R.id.listView_byprice);
        ListAdapter adapter = new SummaryBreakdownByPriceAdapter(context, summaryBreakdownByPricePOList);
        listViewByPrice.setAdapter(adapter);

        TextView textViewTotalAvgPsf = (TextView) findViewById(R.id.textView_totalAvgPSF);
        // Each of the three totals shows "N.A" when its value is null or empty, and otherwise the
        // result of NumberUtil.formatPriceComma. The total object itself must be non-null.
        textViewTotalAvgPsf.setText(StringUtil.isNullOrEmpty(summaryBreakdownByPricePOTotal.getAvgPSF()) ? "N.A" : NumberUtil.formatPriceComma(summaryBreakdownByPricePOTotal.getAvgPSF()));

        TextView textViewMinPrice = (TextView) findViewById(R.id.textView_minPrice);
        textViewMinPrice.setText(StringUtil.isNullOrEmpty(summaryBreakdownByPricePOTotal.getMinPrice()) ? "N.A" : NumberUtil.formatPriceComma(summaryBreakdownByPricePOTotal.getMinPrice()));

        TextView textViewMaxPrice = (TextView) findViewById(R.id.textView_maxPrice);
        textViewMaxPrice.setText(StringUtil.isNullOrEmpty(summaryBreakdownByPricePOTotal.getMaxPrice()) ? "N.A" : NumberUtil.formatPriceComma(summaryBreakdownByPricePOTotal.getMaxPrice()));
    }
}
