/*
 * Renders a district picker in which three region names act as headers and every other entry
 * belongs to the header above it. checkBoxState holds one boolean per entry. A header tap copies
 * the header's new value to its whole group. A district tap sets the header to checked only when
 * every district in its group is checked. Group bounds are fixed indices: header 0 with 1–7,
 * header 8 with 9–18, and header 19 with 20 to the end, so the array passed in must place the
 * headers exactly there. Every view returned is also kept in rows, so uncheckAll can clear
 * checkboxes directly.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import sg.eldaza.mobile.activity.R;

public class SelectDistrictAdapter extends BaseAdapter {
    private Context context;
    private String[] districtsValueArray;
    private boolean [] checkBoxState;
    /**
     * getView appends every view it returns, so a recycled view can be listed more than once;
     * uncheckAll walks this list.
     */
    private List<View> rows;
    /**
     * Header entries are recognised by exact, case-sensitive equals against these three names.
     */
    private String coreCentral = "Core Central Region";
    private String restCentral = "Rest of Central Region";
    private String outsideCentral = "Outside Central Region";

    public SelectDistrictAdapter(Context context, String[] districtsValueArray) {
        this.context = context;
        this.districtsValueArray = districtsValueArray;
        // A new boolean array starts all false, so nothing is selected, and its length matches the
        // entries.
        checkBoxState = new boolean[this.districtsValueArray.length];
        rows = new ArrayList<View>();
    }

    public boolean[] getCheckBoxState() {
        return checkBoxState;
    }

    public void setCheckBoxState(boolean[] checkBoxState) {
        this.checkBoxState = checkBoxState;
    }

    @Override
    public int getCount() {
        return districtsValueArray.length;
    }

    @Override
    public Object getItem(int position) {
        return this.districtsValueArray[position];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if(row == null) {
            // requireNonNull fails fast with a NullPointerException if the inflater service is
            // unavailable.
            LayoutInflater layoutInflater = (LayoutInflater)Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            row = layoutInflater.inflate(R.layout.select_district_row, parent, false);
        }


        //header
        RelativeLayout layout_header = (RelativeLayout)row.findViewById(R.id.layout_header);
        CheckBox checkBox_headerDistrict = (CheckBox) row.findViewById(R.id.checkBox_headerDistrict);
        TextView textView_headerDistrict = (TextView)row.findViewById(R.id.textView_headerDistrict);
        
        //body
        RelativeLayout layout_body = (RelativeLayout)row.findViewById(R.id.layout_body);
        TextView textView_district = (TextView)row.findViewById(R.id.textView_district);
        CheckBox checkBox_district = (CheckBox) row.findViewById(R.id.checkBox_district);

        
        // Each row layout holds both a header part and a body part; the entry's name decides which
        // one is visible.
        if(this.districtsValueArray[position].equals(coreCentral) || this.districtsValueArray[position].equals(restCentral)
        || this.districtsValueArray[position].equals(outsideCentral)){
            //header
            layout_header.setVisibility(View.VISIBLE);
            layout_body.setVisibility(View.GONE);
            textView_headerDistrict.setText(this.districtsValueArray[position]);
        }else{
            //body
            layout_header.setVisibility(View.GONE);
            layout_body.setVisibility(View.VISIBLE);
            textView_district.setText(this.districtsValueArray[position]);
        }
        // Both checkboxes take the same state, so the hidden one cannot carry a stale value into a
        // recycled row.
        checkBox_headerDistrict.setChecked(checkBoxState[position]);
        checkBox_district.setChecked(checkBoxState[position]);

        checkBox_headerDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures this position, and each bind replaces it, so a reused row
                // acts on the entry it now shows.
                handleHeaderCheckBox(position);
            }
        });

        checkBox_district.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleChildCheckBox(position);
            }
        });

        // A tap anywhere on the row goes to the same handler as that row's visible checkbox.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(districtsValueArray[position].equals(coreCentral)
                || districtsValueArray[position].equals(restCentral)
                || districtsValueArray[position].equals(outsideCentral)){
                    handleHeaderCheckBox(position);
                }else{
                    handleChildCheckBox(position);
                }
            }
        });
        rows.add(row);
        return row;
    }



    private void handleHeaderCheckBox(int i) {
        if(districtsValueArray[i].equals(coreCentral) || districtsValueArray[i].equals(restCentral)
            || districtsValueArray[i].equals(outsideCentral)){
            // Example: tapping header 8 while it is false sets state[8] to true and copies true
            // into 9 through 18. Header 0 fills 1–7, and header 19 fills 20 through the last
            // entry.
            checkBoxState[i] = !checkBoxState[i];
            if(districtsValueArray[i].equals(coreCentral)){  //1 - 7
                for(int j=i+1; j <= 7; j++){
                    checkBoxState[j] = checkBoxState[i];
                }
            }
            else if(districtsValueArray[i].equals(restCentral)){ //9 - 18
                for(int j=i+1; j <= 18; j++){
                    checkBoxState[j] = checkBoxState[i];
                }
            }else if(districtsValueArray[i].equals(outsideCentral)){ //20 - end
                for(int j=i+1; j < districtsValueArray.length; j++){
                    checkBoxState[j] = checkBoxState[i];
                }
            }
            // Redraws the visible rows from the array, so the group change appears on screen.
            notifyDataSetChanged();
        }
    }

    private void handleChildCheckBox(int i) {
        checkBoxState[i] = !checkBoxState[i];
        // Example: with 1–6 checked, tapping 7 makes all of 1–7 true, so state[0] becomes true;
        // unticking any one of them makes it false again. Indices 0, 8 and 19 fall outside every
        // range, so they only toggle themselves.
        boolean allSelected = false;

        if(i >= 1 && i <= 7){
            allSelected = true;
            for(int j=1; j <= 7; j++){
                if(!checkBoxState[j]){
                    allSelected = false;
                }

            }
            checkBoxState[0] = allSelected;
        }else if(i >= 9 && i <= 18){
            allSelected = true;
            for(int j=9; j <= 18; j++){
                if(!checkBoxState[j]){
                    allSelected = false;
                }
            }
            checkBoxState[8] = allSelected;
        }else if(i >= 20 && i < districtsValueArray.length){
            allSelected = true;
            for(int j=20; j<districtsValueArray.length ; j++){
                if(!checkBoxState[j]){
                    allSelected = false;
                }
            }
            checkBoxState[19] = allSelected;
        }
        notifyDataSetChanged();
    }

    /**
     * First unticks the district checkbox on every stored view, then swaps in a fresh all-false
     * array of getCount() length. No notifyDataSetChanged is called, so the stored views are what
     * change on screen.
     */
    public void uncheckAll(){
        for(View row: rows){
            CheckBox checkBox_district = (CheckBox) row.findViewById(R.id.checkBox_district);
            checkBox_district.setChecked(false);
        }
        boolean [] checkBoxUnselect = new boolean[this.getCount()];
        Arrays.fill(checkBoxUnselect, false);
        setCheckBoxState(checkBoxUnselect);
    }
}
