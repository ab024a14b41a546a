/*
 * Shows a project's units as list rows and lets a text query narrow them. The constructor copies
 * the starting units into originalUnits, while units is the list the rows are drawn from. The
 * filter always searches the copy and then rewrites units in place, so an empty query brings back
 * every unit. Each row shows the unit description chosen by the project's research subtype.
 * Tapping a row opens the transaction-info screen with both the unit and the project attached.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SearchResultProjectTransactionInfoActivity;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.UnitPO;

public class SearchResultUnitAdapter extends BaseAdapter implements Filterable {
    private Context context;
    /**
     * Caller's list, held by reference; publishResults clears and refills this same object, so the
     * caller's list changes too.
     */
    private List<UnitPO> units;
    /**
     * Snapshot of the units at construction. Filtering reads only from here, so one query does not
     * narrow the results of an earlier one.
     */
    private List<UnitPO> originalUnits;
    private ProjectPO projectPO;
    private String projectType;

    public SearchResultUnitAdapter(Context context, List<UnitPO> units, ProjectPO projectPO, String projectType) {
        this.context = context;
        this.units = units;
        this.projectPO = projectPO;
        this.projectType = projectType;
        this.originalUnits = new ArrayList<UnitPO>();
        this.originalUnits.addAll(units);
    }

    @Override
    public int getCount() {
        return units.size();
    }

    @Override
    public Object getItem(int position) {
        return units.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a row is inflated only when there is no old view to reuse, so every
        // field below must be reset on each call.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.search_result_by_unit_row, parent, false);
        }

        final UnitPO unitPO = units.get(position);

        TextView textView_unitInfo = (TextView) convertView.findViewById(R.id.textView_unitInfo);
        // The subtype string is parsed on every bind; a non-numeric value throws
        // NumberFormatException here.
        int researchSubType = Integer.parseInt(this.projectPO.getCdResearchSubtype());
        String unitInfo = unitPO.getDescription(researchSubType);
        textView_unitInfo.setText(unitInfo);
        ImageView imageView_detailIndicator = (ImageView) convertView.findViewById(R.id.imageView_detailIndicator);
        imageView_detailIndicator.setImageResource(R.drawable.arrow_indicator_next);

        // A fresh listener is set on every bind, so a recycled row opens the unit it now shows
        // (captured through the final unitPO).
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, SearchResultProjectTransactionInfoActivity.class);

                goToActivity(intent, unitPO);
            }

        });

        return convertView;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Both objects go in as intent extras, so UnitPO and ProjectPO must be types putExtra accepts.
     */
    private void goToActivity(Intent intent, UnitPO unitPO) {
        intent.putExtra("UnitPO", unitPO);
        intent.putExtra("ProjectPO", projectPO);

        context.startActivity(intent);
    }
    
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<UnitPO> filterList = new ArrayList<UnitPO>();

                // A null constraint would throw here. An empty string matches every unit, because
                // indexOf("") returns 0.
                String queryString = constraint.toString();

                for (UnitPO unitPO : originalUnits) {
                    // Matching is a case-insensitive substring test on the description without
                    // size. For example, the query "AbC" is lower-cased to "abc" and matches any
                    // description containing "ABC".
                    String filterableString = unitPO.getDescriptionWithoutSize(Integer.parseInt(projectPO.getCdResearchSubtype()));
                    if (filterableString.toLowerCase().indexOf(queryString.toLowerCase()) > -1) {
                        filterList.add(unitPO);
                    }
                }
                // The narrowed list is handed to publishResults, which applies it on the UI thread.
                results.values = filterList;
                results.count = filterList.size();
                
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. units is refilled before notifyDataSetChanged, so
                // getCount and getView already see the narrowed rows when the list redraws.
                units.clear();
                units.addAll((List<UnitPO>) results.values);
                SearchResultUnitAdapter.this.notifyDataSetChanged();
            }
        };
    }
}
