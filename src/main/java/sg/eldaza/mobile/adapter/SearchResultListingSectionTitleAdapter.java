/*
 * Supplies a single header row for a sectioned list: a title and an optional "check all" checkbox.
 * The owner sets the title, the checkbox visibility and its checked state through setters, and
 * getView copies them into the row each time it binds. When the user taps the box, the adapter
 * stores the new state and reports it, together with the section type, to the activity's
 * handleCheckAll.
 */
package sg.eldaza.mobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SearchResultListingsActivity;

public class SearchResultListingSectionTitleAdapter extends BaseAdapter {

	// region members
	private String type;
	private String title;
	private boolean initialLoad = true;
	private boolean showCheckBox = false;
	/**
	 * The adapter's own copy of the checkbox state. getView pushes it into the widget on every
	 * bind, so a recycled row cannot keep a stale tick, and handleCheckBox refreshes it after each
	 * tap.
	 */
	private boolean checkedCheckBox = false;
	private SearchResultListingsActivity activity;
	// end region members

	public SearchResultListingSectionTitleAdapter(
			SearchResultListingsActivity activity, String title,
			boolean sortDesc, int currentSortPosition, boolean initialLoad,
			boolean showCheckBox) {
		this.activity = activity;
		this.title = title;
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
		// There is always exactly one row, so getView only ever sees position 0, and getItem and
		// getItemId have nothing to look up.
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
		// The view lookups run only for a freshly inflated row, and the holder is then tagged on
		// it. A recycled row hands its holder back through getTag.
		if (row == null) {
			viewHolderTitle = new ViewHolderTitle();
			row = LayoutInflater.from(activity).inflate(
					R.layout.sales_listing_section_title, null);
			viewHolderTitle.textViewProperty = (TextView) row
					.findViewById(R.id.textView_row);
			viewHolderTitle.checkBoxAll = (CheckBox) row
					.findViewById(R.id.checkBox_check);
			row.setTag(viewHolderTitle);
		} else {
			viewHolderTitle = (ViewHolderTitle) row.getTag();
		}
		viewHolderTitle.textViewProperty.setText(title);
		if (showCheckBox) {
			viewHolderTitle.checkBoxAll.setVisibility(View.VISIBLE);
		} else {
			viewHolderTitle.checkBoxAll.setVisibility(View.GONE);
		}
		// The listener below is a click listener, not a checked-change listener, so this
		// programmatic setChecked does not call back into the activity. Only a user tap does.
		viewHolderTitle.checkBoxAll.setChecked(checkedCheckBox);
		final ViewHolderTitle finalViewHolderTitleCheckBox = viewHolderTitle;
		// Each bind attaches a new listener, which replaces the one left by any earlier bind of
		// the same row.
		viewHolderTitle.checkBoxAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleCheckBox(finalViewHolderTitleCheckBox);
			}
		});
		return row;
	}

	/**
	 * This runs after the tap has already toggled the widget, so isChecked gives the new state.
	 * Storing it first keeps the next getView from undoing the tap, and type is null unless
	 * setType was called.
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

	/**
	 * The value given here is passed back with every check-all callback.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isInitialLoad() {
		return initialLoad;
	}

	public void setInitialLoad(boolean initialLoad) {
		this.initialLoad = initialLoad;
	}
	// end region getter and setter

	// region inner class
	private static class ViewHolderTitle {
		public TextView textViewProperty;
		public LinearLayout sort;
		public CheckBox checkBoxAll;
	}
	// end region inner class
}
