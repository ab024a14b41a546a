/*
 * Backs an autocomplete list that mixes String section headers with AddressResultPo entries in a
 * single list. Headers get their own view type and are disabled so they cannot be picked; entries
 * show their display text and an icon chosen by type. The filter searches originalList, a copy
 * taken at construction, and groups matches by type. It then publishes header-plus-entries back
 * into autoCompleteList in place, and that list is the same object the caller passed in.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.domain.AddressResultPo;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
	private static final int ITEM_VIEW_TYPE_PROPERTY = 0;
	private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
    /**
     * The live list is the caller's own object; publishResults clears and refills it.
     */
    List<Object> autoCompleteList;
    /**
     * The filter always reads this construction-time copy. A shorter query after a longer one can
     * therefore still find entries the longer one hid.
     */
    List<Object>  originalList;
	Context appContext;
    public AutoCompleteAdapter(Context appContext, List<Object> autocompleteEntries){
    	
     this.autoCompleteList = autocompleteEntries; 
      originalList = new ArrayList<>();
     originalList.addAll(autoCompleteList);
     this.appContext=appContext;
   } 
	@Override
    public int getCount() {
         // A null list gives zero rows instead of failing.
         return autoCompleteList == null ? 0 : autoCompleteList.size();
 }
	 @Override
     public Object getItem(int position) {
		 System.out.println("getItem "+position);
   return autoCompleteList.get(position);
}
	 @Override
     public long getItemId(int position) {
   return 0;
 }
	/**
	 * Number of view type to use for the {@link #getView(int, View, ViewGroup)}
	 * method.
	 */
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	/**
	 * Return the view type of the item at position for the purposes of view
	 * recycling.
	 */
	@Override
	public int getItemViewType(int position) {
		// Any String element is a section header; every other element is treated as an
		// AddressResultPo.
		boolean isSection = autoCompleteList.get(position) instanceof String;
		return isSection ? ITEM_VIEW_TYPE_SEPARATOR : ITEM_VIEW_TYPE_PROPERTY;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != ITEM_VIEW_TYPE_SEPARATOR;
    }
	 @Override
     public View getView(int position, View convertView, ViewGroup parent) {
	  View view;  
	  int type = getItemViewType(position);
	  // A fresh view is inflated on every call and convertView is ignored, so a recycled view of
	  // the other type is never reused.
	  view = LayoutInflater.from(appContext).inflate((type == ITEM_VIEW_TYPE_SEPARATOR) ? R.layout.section_title_view : R.layout.section_detail_view,
				parent, false);
	  if(type==ITEM_VIEW_TYPE_SEPARATOR){
		  TextView textView =  (TextView) view.findViewById(R.id.textViewSectionTitle);
		  
		String name = (String)getItem(position);
		  // Header names are matched without regard to case: "HDB_ESTATE" shows as "Areas", "MRT"
		  // as "MRT/LRT", and any other name shows as it is.
		  if("HDB_ESTATE".equalsIgnoreCase(name)){
			  textView.setText("Areas");
		  }else if("MRT".equalsIgnoreCase(name)){
			  textView.setText("MRT/LRT");
		  }else {
			  textView.setText((String)getItem(position));
		  }
	  }else{
		  AddressResultPo item = (AddressResultPo) getItem(position);
		  ImageView imageView = (ImageView) view.findViewById(R.id.imageViewType);
		  TextView textViewItem = (TextView) view.findViewById(R.id.textViewKeyWords);
		  textViewItem.setText(item.displayText);
		  String type2 = item.type;
		  // The icon is picked by a case-insensitive match on the type. A type matching none of
		  // these keeps whatever image the freshly inflated layout defines.
		  if("DISTRICT".equalsIgnoreCase(type2))
			  imageView.setImageResource(R.drawable.icon_district);
		  else if ("HDB_ESTATE".equalsIgnoreCase(type2))
			  imageView.setImageResource(R.drawable.icon_hdb);
		  else if ("MRT".equalsIgnoreCase(type2))
			  imageView.setImageResource(R.drawable.icon_mrt);
		  else  if ("CONDO".equalsIgnoreCase(type2))
			  imageView.setImageResource(R.drawable.icon_condo);
		  else  if ("BUILDING".equalsIgnoreCase(type2))
			  imageView.setImageResource(R.drawable.icon_building);
		  else  if ("STREET".equalsIgnoreCase(type2))
			  imageView.setImageResource(R.drawable.icon_street);
		//quick search icon
		  else  if ("LANDED".equalsIgnoreCase(type2))
			  imageView.setImageResource(R.drawable.icon_searchbar_landed);  
		  else  if ("HDB".equalsIgnoreCase(type2))
			  imageView.setImageResource(R.drawable.icon_searchbar_hdb);  
		  else  if ("COMMERCIAL".equalsIgnoreCase(type2))
			  imageView.setImageResource(R.drawable.icon_searchbar_commerical);
		  
	  }
	  return view;
	 }

	@Override
	public Filter getFilter() {
        Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                        FilterResults filterResults = new FilterResults();
                        
                        // With a null list or null constraint, the results stay empty with count
                        // 0, and publishResults then leaves the list untouched.
                        if (autoCompleteList != null && constraint != null) {
                        	// group matching entries by type, each group headed by its type name
                        	Map<CharSequence, List<AddressResultPo>> groups = new HashMap<>();
                        	for (int i = 0; i < originalList.size(); i++) {
                        		// Each entry's type is checked and the entry itself is read in
                        		// originalList, which filtering never rewrites.
                        		if (originalList.get(i) instanceof String) continue;
                        		AddressResultPo po = (AddressResultPo) originalList.get(i);
                        		// The match is a case-insensitive substring test; for example, the
                        		// constraint "bish" matches a display text of "Bishan".
                        		if (po.displayText.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        			if (!groups.containsKey(po.type)) {
                        				List<AddressResultPo> addressResultPos = new ArrayList<>();
                        				addressResultPos.add(po);
										groups.put(po.type, addressResultPos);
									} else {
										groups.get(po.type).add(po);
									}
								  
                        		}
							}
                        	List<Object> list = new ArrayList<>();
                        	// Each group is emitted as its type key followed by its entries, and
                        	// getView renders that key as a header. For example, two MRT matches
                        	// and one CONDO match give five items, such as "MRT", m1, m2, "CONDO",
                        	// c1, though the groups may come out in either order.
                        	for (Map.Entry<CharSequence, List<AddressResultPo>> entry : groups.entrySet()) {
								list.add(entry.getKey());
                        		list.addAll(entry.getValue());
							}
                            filterResults.values = list;
                            filterResults.count=list.size();
                        }
                        return filterResults;
                }
                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence contraint, FilterResults results) {
                        // When nothing matches, autoCompleteList keeps its previous contents and
                        // the view is only invalidated.
                        if (results.count > 0) {
                        	// The live list is cleared before the new results are added, so it
                        	// holds only this query's items.
                        	autoCompleteList.clear();
                            List<Object> filteredList = new ArrayList<>();
                          
                                filteredList = (List<Object>) results.values;
                          
                          autoCompleteList.addAll(filteredList);
                          notifyDataSetChanged();  
                        } else {
                                notifyDataSetInvalidated();
                        }
                }
        };
        return filter;
}

}
