/*
 * Shows a fixed array of location strings, one per simplerow text row, and exposes a Filter that
 * never narrows them. Rows are recycled through convertView, and only their text is rebound on
 * each call.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import sg.eldaza.mobile.activity.R;

public class AutoSearchLocationKeywordAdapter extends BaseAdapter implements Filterable {
    private Context context;
   private String[] locations;
    
    public AutoSearchLocationKeywordAdapter(Context context, String[] locations) {
        this.context = context;
        this.locations = locations;
    }
 
    public int getCount() {
        // The row count is the array length, so the array must be non-null.
        return locations.length;
    }
 
    public Object getItem(int position) {
        return locations[position];
    }
 
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A row is inflated only when there is no recycled view to reuse; the parent supplies
            // layout params without the row being attached.
            convertView = inflater.inflate(R.layout.simplerow, parent, false);
        }
         
        TextView textView = (TextView) convertView.findViewById(R.id.textView_row);
        // The text is set on every call, so a reused row always shows the string for its current
        // position.
        textView.setText(locations[position]);
         
        return convertView;
    }
 
     
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
 
            @Override
            protected void publishResults(CharSequence constraint,
                    FilterResults results) {
                // The array is never changed, so notifying only makes the list redraw the same
                // entries.
                notifyDataSetChanged();
            }
 
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // no filtering is performed
                return null;
            }
        };
        return filter;
    }
 
}
