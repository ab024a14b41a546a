/*
 * Lets the user tick which optional financial assets or other debts to include, then hands the
 * whole list back to the caller as a result. The caller chooses the mode through the
 * OTHER_ELIGIBLE extra and may pass an existing list under "LIST". setViews reads both values, so
 * getParametersFromIntent must have run first; when the list is absent or empty, setViews builds
 * default entries. The inner adapter, the select-all checkbox and Save all read and write the same
 * list field, so ticking a row changes its entry in place and Save returns those same entries.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.domain.EligibleFinancialAccessPO;

public class OtherEligibleAccessActivity extends BaseActivity {

    /**
     * Intent extra key for the mode, whose value is compared against FINANCIAL_ASSETS and
     * OTHER_DEBT.
     */
    public static String OTHER_ELIGIBLE = "OTHER_ELIGIBLE";
    public static int FINANCIAL_ASSETS = 7;
    public static int OTHER_DEBT = 8;

    private TextView textViewTitle;
    /**
     * Stays FINANCIAL_ASSETS when the intent carries no mode extra; any other value skips both
     * branches in setViews, leaving the title unset and the list as passed.
     */
    private int STATUS = FINANCIAL_ASSETS;
    /**
     * Shared by the adapter, select-all and Save; it is null until read from the intent or
     * defaulted in setViews.
     */
    List<EligibleFinancialAccessPO> eligibleFinancialAccessPOList;
    ListView listViewOtherAssets;
    CheckBox checkBoxAll;

    @Override
    void getParametersFromIntent() {
        STATUS = getIntent().getIntExtra(OTHER_ELIGIBLE, FINANCIAL_ASSETS);
        // Unchecked cast of the serialized extra; without a "LIST" extra this is null, which
        // setViews replaces with defaults in either known mode.
        eligibleFinancialAccessPOList = (List<EligibleFinancialAccessPO>) getIntent().getSerializableExtra("LIST");
    }

    @Override
    void setViews() {
        listViewOtherAssets = (ListView) findViewById(R.id.listViewOtherAssets);
        checkBoxAll = (CheckBox) findViewById(R.id.chkSelectAll);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        if (STATUS == FINANCIAL_ASSETS) {
            textViewTitle.setText(getResources().getString(R.string.other_eligibile_financial_assets));
            // A null or empty input list gets a single unticked SGD deposit entry as its default.
            if (eligibleFinancialAccessPOList == null || eligibleFinancialAccessPOList.size() <= 0) {
                EligibleFinancialAccessPO depositPO = new EligibleFinancialAccessPO(getString(R.string.sgd_deposit), false, 4);
                eligibleFinancialAccessPOList = new ArrayList<EligibleFinancialAccessPO>();
                eligibleFinancialAccessPOList.add(depositPO);
                final EligiblityAccessAdapter adapter = new EligiblityAccessAdapter();
                listViewOtherAssets.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } else if (STATUS == OTHER_DEBT) {
            textViewTitle.setText(getResources().getString(R.string.other_eligible_debt));
            if (eligibleFinancialAccessPOList == null || eligibleFinancialAccessPOList.size() <= 0) {

                // All six debt entries start unticked.
                EligibleFinancialAccessPO termLoanPO = new EligibleFinancialAccessPO(getString(R.string.term_loan), false, 9);
                EligibleFinancialAccessPO overDraftPO = new EligibleFinancialAccessPO(getString(R.string.over_draft), false, 10);
                EligibleFinancialAccessPO revolvingFacilitiesPO = new EligibleFinancialAccessPO(getString(R.string.revolving_facilities), false, 11);
                EligibleFinancialAccessPO personalLoanPO = new EligibleFinancialAccessPO(getString(R.string.personal_loan), false, 12);
                EligibleFinancialAccessPO renovationLoanPO = new EligibleFinancialAccessPO(getString(R.string.renovation_loan), false, 13);
                EligibleFinancialAccessPO educationLoanPO = new EligibleFinancialAccessPO(getString(R.string.education_loan), false, 14);

                // Insertion order, not creation order, sets the row order: the term loan is built
                // first but shown last.
                eligibleFinancialAccessPOList = new ArrayList<EligibleFinancialAccessPO>();
                eligibleFinancialAccessPOList.add(overDraftPO);
                eligibleFinancialAccessPOList.add(revolvingFacilitiesPO);
                eligibleFinancialAccessPOList.add(personalLoanPO);
                eligibleFinancialAccessPOList.add(renovationLoanPO);
                eligibleFinancialAccessPOList.add(educationLoanPO);
                eligibleFinancialAccessPOList.add(termLoanPO);
                final EligiblityAccessAdapter adapter = new EligiblityAccessAdapter();
                listViewOtherAssets.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
        // This is the adapter the select-all listener refreshes, so it must be the one left
        // attached to the list view.
        final EligiblityAccessAdapter adapter = new EligiblityAccessAdapter();
        listViewOtherAssets.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the current entries, ticked and unticked alike, into a new list, so each
                // carries its own included flag back under SELECTED_LIST.
                List<EligibleFinancialAccessPO> eligible = new ArrayList<EligibleFinancialAccessPO>();
                eligible.addAll(eligibleFinancialAccessPOList);
                Intent intent = new Intent();
                intent.putExtra("SELECTED_LIST", (Serializable) eligible);
                setResult(Activity.RESULT_OK, intent);
                onBackPressed();
            }
        });

        checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sets every entry's flag, then redraws so each row picks up the new state in
                // getView.
                for (EligibleFinancialAccessPO po : eligibleFinancialAccessPOList) {
                    po.included = isChecked;
                }
                adapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    int getRootLayout() {
        return R.layout.activity_other_eligible_access;
    }

    /**
     * Rows come straight from the activity's list field; getItem and getItemId return null and 0,
     * so positions index that list directly.
     */
    private class EligiblityAccessAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list shows as zero rows.
            return (eligibleFinancialAccessPOList == null ? 0 : eligibleFinancialAccessPOList.size());
        }

        @Override
        public Object getItem(final int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Recycled row views are reused; only a fresh one is inflated.
            if (convertView == null) {
                convertView = View.inflate(OtherEligibleAccessActivity.this, R.layout.finacial_asset_optional_row, null);
            }

            final EligibleFinancialAccessPO po = eligibleFinancialAccessPOList.get(position);
            CheckBox chkSelectEligible = (CheckBox) convertView.findViewById(R.id.chkSelectEligible);
            // Clearing the old listener first stops setChecked from firing a recycled row's
            // listener and writing this state into the entry at its earlier position.
            chkSelectEligible.setOnCheckedChangeListener(null);
            chkSelectEligible.setChecked(po.included);
            chkSelectEligible.setText(po.name);
            // The new listener captures this row's position, so a tick updates the matching entry.
            chkSelectEligible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkedValue(isChecked, position);
                }
            });
            return convertView;
        }

        /**
         * Writes the tick into the entry; unticking also drops both attached financial-info
         * objects, so re-ticking starts with none.
         */
        private void checkedValue(boolean isChecked, int position) {
            eligibleFinancialAccessPOList.get(position).included = isChecked;
            if (!isChecked) {
                eligibleFinancialAccessPOList.get(position).B1financialInfoPO = null;
                eligibleFinancialAccessPOList.get(position).B2financialInfoPO = null;
            }
        }
    }
}
