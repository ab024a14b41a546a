/*
 * Shows a list of terms, each with a checkbox, and records which are ticked. Items start out
 * selected when loaded through setItemList. The adapter is itself the listener for every checkbox
 * and finds the affected item through the checkbox tag. It writes each toggle into that item's
 * selected flag, which getSelectedItems then reads back.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.domain.CeaFormTermPO;

public class TermsAndCheckBoxAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener{


    private Context context;

    private ArrayList<CeaFormTermPO> itemsArrayList;

    public TermsAndCheckBoxAdapter (Context Context) {

        this.context = Context;
        itemsArrayList = new ArrayList<CeaFormTermPO>();

    }

    /**
     * Appends rather than replaces, marking every item selected first, so calling it twice lists
     * the items twice; it does not call notifyDataSetChanged.
     */
    public void setItemList (ArrayList<CeaFormTermPO> list) {

        for (CeaFormTermPO item : list) {
            item.setSelected(true);
            itemsArrayList.add(item);
        }
    }

    /**
     * Returns the adapter's own list, so changes made by the caller alter what the adapter shows.
     */
    public ArrayList<CeaFormTermPO> getItemsList() {

        return itemsArrayList;
    }

    /**
     * Builds a new list of the items whose flag is set, in display order; empty when nothing is
     * ticked.
     */
    public ArrayList<CeaFormTermPO> getSelectedItems() {
        ArrayList<CeaFormTermPO> list = new ArrayList<CeaFormTermPO>();

        for(CeaFormTermPO item : this.itemsArrayList) {
            if(item.isSelected()) {
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public int getCount() {
        return itemsArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemsArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id.
        return position;
    }

    private static class ViewHolder {
        private TextView labeltextView;
        private CheckBox checkBox;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = null;

        ViewHolder holder = null;
        if(convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the row is not attached here; the list attaches it
            // when it is returned.
            v = (ViewGroup) LayoutInflater.from(context).inflate(
                    R.layout.label_and_icon_layout, null);
            holder.labeltextView = (TextView) v.findViewById(R.id.TextViewNewTerm);
            holder.checkBox = (CheckBox) v.findViewById(R.id.CheckBoxTermSelect);
            // One listener registration per inflated checkbox; which item a change belongs to is
            // read from the checkbox tag at change time.
            holder.checkBox.setOnCheckedChangeListener(this);



            v.setTag(holder);

        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        CeaFormTermPO item = itemsArrayList.get(position);
        holder.labeltextView.setText(item.getTerm());
        holder.checkBox.setVisibility(View.VISIBLE);

        // The tag must be set before setChecked: on a recycled checkbox setChecked fires
        // onCheckedChanged, which has to update this position's item, not the one the row showed
        // before.
        holder.checkBox.setTag(item);
        holder.checkBox.setChecked(item.isSelected());
        return v;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Relies on getView having tagged every checkbox with its current item before any change
        // can fire.
        CeaFormTermPO item = (CeaFormTermPO) buttonView.getTag();
        item.setSelected(isChecked);
    }
}
