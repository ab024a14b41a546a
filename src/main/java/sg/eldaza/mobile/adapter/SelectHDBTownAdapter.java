/*
 * Shows HDB town names as checkbox rows and records each row's selection in a boolean array
 * indexed by position. A tap on the checkbox lets it toggle itself and then copies its new state
 * into the array. A tap elsewhere on the row flips both the array entry and the checkbox. Every
 * view returned is kept in rows, so uncheckAll can untick them directly before swapping in an
 * all-false array.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sg.eldaza.mobile.activity.R;

public class SelectHDBTownAdapter extends BaseAdapter {
    private Context context;
    private String[] hdbTownValueArray;
    private boolean [] checkBoxState;
    private List<View> rows;

    public SelectHDBTownAdapter(Context context, String[] hdbTownValueArray) {
        this.context = context;
        this.hdbTownValueArray = hdbTownValueArray;
        // Starts all false, with its length fixed by the town array given here;
        // setHdbTownValueArray does not resize it, so a new town array needs a matching
        // setCheckBoxState.
        checkBoxState = new boolean[this.hdbTownValueArray.length];
        this.rows = new ArrayList<View>();
    }

    public boolean[] getCheckBoxState() {
        return checkBoxState;
    }

    public void setCheckBoxState(boolean[] checkBoxState) {
        this.checkBoxState = checkBoxState;
    }

    public String[] getHdbTownValueArray() {
        return hdbTownValueArray;
    }

    public void setHdbTownValueArray(String[] hdbTownValueArray) {
        this.hdbTownValueArray = hdbTownValueArray;
    }

    @Override
    public int getCount() {
        return hdbTownValueArray.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if(row == null) {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(R.layout.search_transactions_by_hdb_town_row, parent, false);
        }

        final CheckBox cb = (CheckBox) row.findViewById(R.id.checkBox_hdbtown);
        // State is applied on every bind, so a recycled row shows its own position's value rather
        // than the previous one.
        cb.setChecked(checkBoxState[position]);
        cb.setText(hdbTownValueArray[position]);
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The CheckBox has already toggled itself when onClick runs, so isChecked is the
                // new value.
                if (cb.isChecked()) {
                    checkBoxState[position] = true;
                }
                else {
                    checkBoxState[position] = false;
                }
            }
        });

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCheckBox(position, cb);
            }
        });

        // Recycled views are appended again, so this list can hold the same view more than once.
        this.rows.add(row);
        return row;
    }

    private void handleCheckBox(int position, CheckBox cb) {
        //update checkbox based on row click
        if(cb.isChecked()){
            checkBoxState[position] = false;
        }else{
            checkBoxState[position] = true;
        }
        cb.setChecked(!cb.isChecked());
    }

    /**
     * No notifyDataSetChanged is called; the stored views are unticked directly, and later binds
     * read the new all-false array.
     */
    public void uncheckAll(){
        for(View row: rows){
            CheckBox checkBox_hdbtown = (CheckBox) row.findViewById(R.id.checkBox_hdbtown);
            checkBox_hdbtown.setChecked(false);
        }
        boolean [] checkBoxUnselect = new boolean[this.getCount()];
        Arrays.fill(checkBoxUnselect, false);
        setCheckBoxState(checkBoxUnselect);
    }
}
