package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import sg.eldaza.mobile.activity.ProjectListingsInterface;
import sg.eldaza.mobile.activity.R;

/**
 * 
 * Adapter for displaying the title of each section in Project list by search criteria page 
 *
 */
public class SearchListingsByProjectSectionTitleAdapter extends
		SectionTitleWithCheckboxAdapter {
	
	/**
	 * 
	 * Constructor of SearchListingsByProjectSectionTitleAdapter
	 * 
	 * @param ctx Context calling
	 * @param resource layout resource id
	 * @param title Title of this section 
	 * @param showCheckBox whether check box should be shown
	 * @param allSectionsHeader whether the caller is all sections header
	 * @param checkBoxOnClickListener Listener called when the checkbox is clicked
	 * @param checkBoxState array to save if checkbox is checked
	 */
	public SearchListingsByProjectSectionTitleAdapter(Context ctx,
			int resource, String title, boolean showCheckBox,
			boolean allSectionsHeader, View.OnClickListener checkBoxOnClickListener,
			boolean[] checkBoxState) {
		super(ctx, resource, title, showCheckBox, allSectionsHeader,
				checkBoxOnClickListener, checkBoxState);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Only a null convertView is inflated; an existing row is rebound in full each time.
		if(row == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = layoutInflater.inflate(R.layout.search_listings_result_by_project_section_title, parent, false);
		}
		TextView textViewRow = (TextView)row.findViewById(R.id.textView_row);
		textViewRow.setText(title);
		
		/* Check box */
		CheckBox checkBox = (CheckBox)row.findViewById(R.id.checkBox_check);
		if(showCheckBox) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
		}
		checkBox.setOnClickListener(checkBoxOnClickListener);
		
		/* Because we cannot save check box state in getView method, as the getView method destroys and creates new 
		 * view when the data arrays or status is changed. */
		checkBox.setChecked(checkBoxState[position]);
		
		Spinner sortBy = (Spinner)row.findViewById(R.id.spinner_sortBy);
		// A new listener is set on every bind. The context must implement ProjectListingsInterface
		// or the cast fails on the first selection. A Spinner can report its initial selection
		// once it is laid out, which calls sort with index 0.
		sortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				ProjectListingsInterface projectListingsInterface = (ProjectListingsInterface) context;
				// The spinner's item index is passed straight through as the sort choice.
				projectListingsInterface.sort(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		return row;
	}

	
	/**
	 * 
	 * Return array of check box state
	 * 
	 * @return boolean[]
	 */
	@Override
	public boolean[] getCheckBoxState() {
		return checkBoxState;
	}

	
	/**
	 * 
	 * Set array of check box state
	 * 
	 * @param checkBoxState boolean[]
	 */
	@Override
	public void setCheckBoxState(boolean[] checkBoxState) {
		this.checkBoxState = checkBoxState;
	}

	
	/**
	 * 
	 * Return whether check box is shown
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	/**
	 * 
	 * Set showing check box flag
	 * 
	 * @param showCheckBox boolean
	 */
	@Override
	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	@Override
	public boolean isAllSectionsHeader() {
		return allSectionsHeader;
	}

	@Override
	public void setAllSectionsHeader(boolean allSectionsHeader) {
		this.allSectionsHeader = allSectionsHeader;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public int getCount() {
		// Always a single header row per section.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// The header has no backing data item.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
