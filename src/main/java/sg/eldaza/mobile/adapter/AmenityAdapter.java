/*
 * Shows amenities as checkbox rows and keeps the ids of ticked amenities in a set that survives
 * row recycling. getView binds a row through its holder and sets the checkbox from the set. It
 * then installs a listener that adds or removes that row's id as the user toggles. The set can be
 * replaced with setSelectedAmenityIds, for example to preload earlier choices, and read back with
 * getSelectedAmenityIds.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.domain.AmenityPO;

public class AmenityAdapter extends BaseAdapter{
	private List<AmenityPO> amenityList;
	/**
	 * A HashSet holds each id at most once, however often a box is toggled.
	 */
	private Set<String>  selectedAmenityIds = new HashSet<String>() ;
	Context context;
	public AmenityAdapter(Context context, List<AmenityPO> amenityList) {
		super();
		this.context = context;
		this.setAmenityList(amenityList);
	}

	@Override
	public int getCount() {
		return amenityList.size();
	}

	@Override
	public Object getItem(int position) {
		return amenityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AmenityViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.amenity_row_layout,
					null);
			holder = new AmenityViewHolder(convertView);
			convertView
					.setTag(holder);
		} else {
			holder = (AmenityViewHolder)convertView.getTag();
		}
		String amenityName = amenityList.get(position).getName();
		holder.amenityCheckBox.setText(amenityName);
		// Removing the old listener before setChecked matters. Without it, the listener left from
		// the row's previous position would fire and add or remove that earlier position's id.
		holder.amenityCheckBox.setOnCheckedChangeListener(null);
		holder.amenityCheckBox.setChecked(getSelectedAmenityIds().contains(amenityList.get(position).getId()));

		 holder.amenityCheckBox.setOnCheckedChangeListener( new
		 CompoundButton.OnCheckedChangeListener(){
				 public void 
				 onCheckedChanged(CompoundButton buttonView,final boolean isChecked) {
					 
					 // The id comes from the position this row was bound to, which the listener
					 // captures as a final value.
					 String id = amenityList.get(position).getId();
					 boolean beenChecked = getSelectedAmenityIds().contains(id);
					 // Ticking adds the id and unticking removes it. For example, ticking and then
					 // unticking the amenity with id "5" leaves "5" out of the set.
					 if(isChecked){
						 if(! beenChecked){
							 getSelectedAmenityIds().add(id);
						 }
					 }else{
						if(beenChecked){
							getSelectedAmenityIds().remove(id);
						}
					 }
					 
				}
		 });

		return convertView;
	}

	public List<AmenityPO> getAmenityList() {
		return amenityList;
	}

	public void setAmenityList(List<AmenityPO> amenityList) {
		// Replacing the list does not notify, so a visible list refreshes only when the caller
		// calls notifyDataSetChanged.
		this.amenityList = amenityList;
	}

	private class AmenityViewHolder {
		CheckBox amenityCheckBox;

		public AmenityViewHolder(View base) {
			super();
			// Each holder looks up the checkbox once when its row is inflated, and the tag carries
			// the holder across reuse.
			amenityCheckBox = (CheckBox) base
					.findViewById(R.id.amenity_checkbox);
		}

	}

	public Set<String> getSelectedAmenityIds() {
		return selectedAmenityIds;
	}

	public void setSelectedAmenityIds(Set<String> selectedAmenityIds) {
		this.selectedAmenityIds = selectedAmenityIds;
	}

}
