/*
 * An ArrayAdapter of suggestion entries that shows each one as a title line and a detail line. It
 * keeps its own reference to the list it hands to the superclass and reads rows from that
 * reference, so both work on the same entries. A holder tagged on each row caches the two text
 * views across recycling.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.domain.AutoSuggestEntriesPO;

public class AutoSuggestionArrayAdapter extends ArrayAdapter<AutoSuggestEntriesPO>
{
	Context context;
	List<AutoSuggestEntriesPO> suggestions;
	static class AutoSuggestHolder 
	{
		TextView titleTextView;
		TextView detailTextView;
	}

	public AutoSuggestionArrayAdapter(Context context, int resource,List<AutoSuggestEntriesPO> suggestions) 
	{
		super(context, resource,suggestions);
		this.context = context;
		this.suggestions = suggestions;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// The inflater is fetched on every call but is used only when no recycled row is passed.
		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		AutoSuggestEntriesPO suggest_property = suggestions.get(position);
		
		View rowView=convertView;
		AutoSuggestHolder holder;

		if(rowView == null)
		{
			holder = new AutoSuggestHolder();
			rowView = inflater.inflate(R.layout.list_autosuggest, parent,false);
		
			holder.titleTextView = (TextView) rowView.findViewById(R.id.textView_title);
			holder.detailTextView = (TextView) rowView.findViewById(R.id.textView_detail);
			rowView.setTag(holder);
		}
		else
		{
			// A recycled row already carries its holder as a tag, so no lookups are repeated.
			holder = (AutoSuggestHolder) convertView.getTag();
			rowView = convertView;
		}
		
		holder.titleTextView.setText(suggest_property.displayText);
		
		// The type must be non-null. "UNDEFINED" shows an empty detail, "HDB_ESTATE" shows "HDB",
		// and "DISTRICT" shows the type followed by the id, for example "DISTRICT 15" when the id
		// is 15. Any other type is shown as it is.
		if(suggest_property.type.equalsIgnoreCase("UNDEFINED"))
		{
			holder.detailTextView.setText("");
		}
		else
		{
			if(suggest_property.type.equalsIgnoreCase("HDB_ESTATE"))
				holder.detailTextView.setText("HDB");
			else if(suggest_property.type.equalsIgnoreCase("DISTRICT"))
				holder.detailTextView.setText(suggest_property.type + " " + suggest_property.id );
			else
				holder.detailTextView.setText(suggest_property.type);
		}
			

		
		return rowView;
	}
}
