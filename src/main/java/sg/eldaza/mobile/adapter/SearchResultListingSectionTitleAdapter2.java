/*
 * Supplies a single header row that holds a title and either a "check all" checkbox or a sort
 * control, never both on screen at once. The checkbox works like a tri-state-free toggle: a tap
 * stores the new state and forwards it with the section type to handleCheckAll. Tapping the sort
 * control opens a popup menu, and each menu item is turned into a numeric sort key plus a
 * direction that go to the activity's sort together with the section type.
 */
package sg.eldaza.mobile.adapter;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SearchResultListingsActivity2;

public class SearchResultListingSectionTitleAdapter2 extends BaseAdapter {

	// region members
	private String type;
	private String title;
	/**
	 * This field and currentSortPosition are only stored and exposed through accessors.
	 * showPopupMenu works out its own key and direction from the chosen menu item.
	 */
	private boolean sortDesc;
	private int currentSortPosition;
	private boolean initialLoad = true;
	private boolean showCheckBox = false;
	private boolean checkedCheckBox = false;
	private SearchResultListingsActivity2 activity;
	// end region members

	public SearchResultListingSectionTitleAdapter2(
			SearchResultListingsActivity2 activity, String title,
			boolean sortDesc, int currentSortPosition, boolean initialLoad,
			boolean showCheckBox) {
		this.activity = activity;
		this.title = title;
		this.sortDesc = sortDesc;
		this.currentSortPosition = currentSortPosition;
		this.initialLoad = initialLoad;
		this.showCheckBox = showCheckBox;
	}

	public boolean isCheckedCheckBox() {
		return checkedCheckBox;
	}

	public void setCheckedCheckBox(boolean checkedCheckBox) {
		this.checkedCheckBox = checkedCheckBox;
	}

	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	@Override
	public int getCount() {
		// There is always a single header row, so position is always 0 in getView.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		ViewHolderTitle viewHolderTitle;
		// The lookups for the title, sort layout and checkbox run once per inflated row. Later
		// binds read the holder back from the row's tag.
		if (row == null) {
			viewHolderTitle = new ViewHolderTitle();
			row = LayoutInflater.from(activity).inflate(
					R.layout.sales_listing_section_title2, null);
			viewHolderTitle.textViewProperty = (TextView) row
					.findViewById(R.id.textview_total_listing_count);
			viewHolderTitle.sort = (LinearLayout) row
					.findViewById(R.id.layout_sort_listings);
			viewHolderTitle.checkBoxAll = (CheckBox) row
					.findViewById(R.id.listings_checkAll);
			row.setTag(viewHolderTitle);
		} else {
			viewHolderTitle = (ViewHolderTitle) row.getTag();
		}
		viewHolderTitle.textViewProperty.setText(title);
		final ViewHolderTitle finalViewHolderTitle = viewHolderTitle;
		// The listener captures this row's holder, so the popup is anchored to the sort layout
		// that was tapped. Each bind replaces the previous listener.
		viewHolderTitle.sort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPopupMenu(finalViewHolderTitle);
			}
		});

		// Showing the checkbox hides the sort control, and hiding it shows the sort control again.
		// Both branches set both views, so a recycled row never shows both or neither.
		if (showCheckBox) {
			viewHolderTitle.checkBoxAll.setVisibility(View.VISIBLE);
			viewHolderTitle.sort.setVisibility(View.GONE);
		} else {
			viewHolderTitle.checkBoxAll.setVisibility(View.GONE);
			viewHolderTitle.sort.setVisibility(View.VISIBLE);
		}
		// Because only a click listener is attached, this programmatic setChecked does not reach
		// the activity.
		viewHolderTitle.checkBoxAll.setChecked(checkedCheckBox);
		final ViewHolderTitle finalViewHolderTitleCheckBox = viewHolderTitle;
		viewHolderTitle.checkBoxAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleCheckBox(finalViewHolderTitleCheckBox);
			}
		});

		return row;
	}

	/**
	 * By the time this runs the tap has already toggled the box. The stored flag keeps the next
	 * bind in step, and the same value goes to the activity along with type, which stays null
	 * until setType is called.
	 */
	public void handleCheckBox(ViewHolderTitle finalViewHolderTitleCheckBox) {
		checkedCheckBox = finalViewHolderTitleCheckBox.checkBoxAll.isChecked();
		activity.handleCheckAll(
				finalViewHolderTitleCheckBox.checkBoxAll.isChecked(), type);
	}

	// region getter and setter
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isSortDesc() {
		return sortDesc;
	}

	public void setSortDesc(boolean sortDesc) {
		this.sortDesc = sortDesc;
	}

	public int getCurrentSortPosition() {
		return currentSortPosition;
	}

	public void setCurrentSortPosition(int currentSortPosition) {
		this.currentSortPosition = currentSortPosition;
	}

	public boolean isInitialLoad() {
		return initialLoad;
	}

	public void setInitialLoad(boolean initialLoad) {
		this.initialLoad = initialLoad;
	}
	// end region getter and setter
	
	private void showPopupMenu(ViewHolderTitle finalViewHolderTitle){ 
	  // Anchoring the menu to the holder's sort layout makes it open next to the tapped control.
	  PopupMenu popup = new PopupMenu(activity , finalViewHolderTitle.sort);
	  popup.getMenuInflater().inflate(R.menu.sort_listing_by_key_menu, popup.getMenu());
	  popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	  	public boolean onMenuItemClick(MenuItem item) {
	  	  // These defaults are kept if the item id matches none of the branches, which gives key 0
	  	  // descending, the same result as price_desc_option.
	  	  int sortKey = 0;
	  	  Boolean sortDesc = true;
	  	  if(item.getItemId() == R.id.date_new_option){
			// The key comes from the kind of option: date options give 3, price 0, psf 1 and size
			// 2. The direction comes from the desc/asc or new/old half of the pair. For example,
			// date_old_option calls activity.sort(3, false, false, type).
			sortKey = 3;
			sortDesc = true;
	  	  } else if (item.getItemId() == R.id.date_old_option) {
		    sortKey = 3;
		    sortDesc = false;
	  	  } else if (item.getItemId() == R.id.price_desc_option) {
		    sortKey = 0;
		    sortDesc = true;
	  	  } else if (item.getItemId() == R.id.price_asc_option) {
		    sortKey = 0;
		    sortDesc = false;
	  	  } else if (item.getItemId() == R.id.psf_desc_option) {
		    sortKey = 1;
		    sortDesc = true;
	  	  } else if (item.getItemId() == R.id.psf_asc_option) {
		    sortKey = 1;
		    sortDesc = false;
	  	  } else if (item.getItemId() == R.id.size_desc_option) {
		    sortKey = 2;
		    sortDesc = true;
	  	  } else if (item.getItemId() == R.id.size_asc_option) {
		    sortKey = 2;
		    sortDesc = false;
		  }
	  	  // The popup opens only on a user tap, so every pick sorts, the first one included.
	  	  initialLoad = false;
	  	  // The third argument is always false from this menu, and type is whatever setType last
	  	  // stored.
	  	  activity.sort(sortKey, sortDesc, false ,type);
	  	  // Returning true marks the click as handled by this listener.
	  	  return true;
	  	}
	  });
	  popup.show();
	}  

	// region inner class
	private static class ViewHolderTitle {
		public TextView textViewProperty;
		public LinearLayout sort;
		public CheckBox checkBoxAll;
	}
	// end region inner class
}
