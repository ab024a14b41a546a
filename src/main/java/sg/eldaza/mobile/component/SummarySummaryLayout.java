/*
 * Turns a list of status/count rows into availability figures. Status "A" counts as available, "R"
 * as reserved and "S" as sold, and each keeps its count string, with "0" when the status is
 * absent. populateData writes those counts and a total into text views, and populateGraphData adds
 * a SummarySummaryHelper chart to npm_relativeLayout_graph. generateGraph returns that chart
 * without attaching it. Views are found by id among existing children at call time.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.achartengine.GraphicalView;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.SummarySummaryPO;
import sg.eldaza.mobile.fragment.SummarySummaryHelper;

public class SummarySummaryLayout extends LinearLayout {
    private Context context;

    public SummarySummaryLayout(Context context) {
        super(context);
        this.context = context;
    }

    public SummarySummaryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SummarySummaryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Rows whose count is not an integer are ignored, and when a status repeats, the last valid
     * row wins. Each call adds another chart to the container.
     */
    public void populateGraphData(List<SummarySummaryPO> summarySummaryPOList) {
        String availableAuantity = "0";
        String reservedQuantity = "0";
        String soldQuantity = "0";
        for (SummarySummaryPO summarySummaryPO : summarySummaryPOList) {
            if (StringUtil.isInteger(summarySummaryPO.getCount())) {
                if ("A".equals(summarySummaryPO.getStatus())) {
                    availableAuantity = summarySummaryPO.getCount();
                } else if ("R".equals(summarySummaryPO.getStatus())) {
                    reservedQuantity = summarySummaryPO.getCount();
                } else if ("S".equals(summarySummaryPO.getStatus())) {
                    soldQuantity = summarySummaryPO.getCount();
                }
            }
        }

        RelativeLayout npm = (RelativeLayout) findViewById(R.id.npm_relativeLayout_graph);
        // The helper takes the counts in the order reserved, sold, available.
        npm.addView(SummarySummaryHelper.generateGraph(context, reservedQuantity, soldQuantity, availableAuantity));
    }

    public void populateData(List<SummarySummaryPO> summarySummaryPOList) {
        String availableAuantity = "0";
        String reservedQuantity = "0";
        String soldQuantity = "0";
        int totalQuantity = 0;
        for (SummarySummaryPO summarySummaryPO : summarySummaryPOList) {
            if (StringUtil.isInteger(summarySummaryPO.getCount())) {
                if ("A".equals(summarySummaryPO.getStatus())) {
                    availableAuantity = summarySummaryPO.getCount();
                } else if ("R".equals(summarySummaryPO.getStatus())) {
                    reservedQuantity = summarySummaryPO.getCount();
                } else if ("S".equals(summarySummaryPO.getStatus())) {
                    soldQuantity = summarySummaryPO.getCount();
                }
                // The total adds every integer count, including statuses other than A, R and S.
                // Example: A "5", R "2", S "x" and Q "1" show available 5, reserved 2, sold 0 and
                // total 8.
                totalQuantity += Integer.parseInt(summarySummaryPO.getCount());
            }
        }

        TextView textViewAvailable = (TextView) findViewById(R.id.textView_available);
        TextView textViewReserved = (TextView) findViewById(R.id.textView_reserved);
        TextView textViewSold = (TextView) findViewById(R.id.textView_sold);
        TextView textViewTotal = (TextView) findViewById(R.id.textView_total);

        textViewAvailable.setText(availableAuantity);
        textViewReserved.setText(reservedQuantity);
        textViewSold.setText(soldQuantity);
        textViewTotal.setText(String.valueOf(totalQuantity));
    }

    /**
     * Counts here are taken without the isInteger check, so whatever string a matching row holds
     * reaches the helper; the last row for each status wins.
     */
    public GraphicalView generateGraph(List<SummarySummaryPO> summarySummaryPOList) {
        String availableAuantity = "0";
        String reservedQuantity = "0";
        String soldQuantity = "0";
        for (SummarySummaryPO summarySummaryPO : summarySummaryPOList) {
            if ("A".equals(summarySummaryPO.getStatus())) {
                availableAuantity = summarySummaryPO.getCount();
            } else if ("R".equals(summarySummaryPO.getStatus())) {
                reservedQuantity = summarySummaryPO.getCount();
            } else if ("S".equals(summarySummaryPO.getStatus())) {
                soldQuantity = summarySummaryPO.getCount();
            }
        }

        return SummarySummaryHelper.generateGraph(context, reservedQuantity, soldQuantity, availableAuantity);
    }
}
