/*
 * Renders a form as a list of CeaFormRowPO rows: getView inflates one shared row layout, wires
 * only the widget that matches the row's type (text inputs, picker button, date text, toggle,
 * read-only text, info or title text) and binds the row's title, value, hint, border and
 * visibility. Every input widget is tagged with its row's key, and the listeners use that tag to
 * find the row again in the shared rows list. Edits flow back through focus loss, text changes,
 * picker and date dialogs and toggle clicks. They use setRowValueWithDelayedAdapterNotify followed
 * by one notifyDataSetChanged, or setRowValue, which redraws at once. Leaving the floor or unit
 * field asks the server for a project size and writes it into the builtMin row, and an AsyncTask
 * looks up a postal code and fills three rows. The protected hooks and formatToPriceString do
 * nothing in this class, so subclasses can override them.
 */
package sg.eldaza.mobile.adapter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.CeaFormRowPO;
import sg.eldaza.mobile.domain.PostalCodePO;
import sg.eldaza.mobile.domain.ValuationProjectPo;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Acts as its own click listener for toggle buttons and its own focus listener for the decimal,
 * number and plain text inputs, so those paths all end in the shared handle methods further down.
 */
public class MyExclusivesCeaFormBaseAdapter extends BaseAdapter implements View.OnClickListener, View.OnFocusChangeListener {
	
	protected Context context;
	/**
	 * Each lookup below scans this list by key, case-insensitively. Most stop at the first match;
	 * getRowValueOfKeyValue takes the last. Hidden rows stay in the list.
	 */
	protected List<CeaFormRowPO> rows;  // list of CeaFormRowPO for displaying the cea form
	/**
	 * Must exceed every row type value, because Android requires getItemViewType to return a
	 * number from zero to getViewTypeCount() minus one, and recycled views are only handed back
	 * for the same type.
	 */
	protected static final int TYPE_MAX_COUNT = 12;
	/**
	 * Pixel sizes applied to visible rows in getView; hidden rows get zero for both so they take
	 * no space.
	 */
	protected final int ROW_MIN_HEIGHT = 75;
	protected final int ROW_PADDING = 10;
	
	/**
	 * When set, number-pad rows show formatToPriceString's output instead of the stored value.
	 */
	protected boolean isFormatCurrencyMode = false;
	
	// allow request focus scenario
	protected boolean isEditTextRequestFocusMode = false;
	/**
	 * Key of the input that should take focus while it is bound, used only when focus mode is on;
	 * compared case-insensitively with each row key.
	 */
	protected String editTextWithFocus = "";
	
	HashMap<String, String> spinnerLastSelectedItemMapping = new HashMap<String, String>(); // Mapping of String (id) =>  String (lastSelectedItem)
	HashMap<String, String> spinnerButtonLastSelectedMapping = new HashMap<String, String>(); // Mapping of String (id) => String (lastSelectedItem)
	
	protected List<Integer> indexList; // list of index
	
	// valuation method
	protected String floor = "";
	/**
	 * Shared between getView and the floor and unit focus listeners, which pass these values to
	 * getSizeofAddress.
	 */
	protected String unit = "";
	private String propertyType = "";
	private String postalCode = "";
	private String sizeresult = "";
	/**
	 * First project from the latest getSizeofAddress response; sizeresult holds its size, which is
	 * also written into the target row.
	 */
	private ValuationProjectPo projectSelected;
	
	protected static final String ACTION_AGENT_CONNECT_FIND_LOCATION_FOR_POSTAL_CODE = "findLocationForPostalCode";
	protected static final String PARAM_POSTAL_CODE = "postalCode";
	
	/**
	 * Starts with an empty form; rows come later through addRows.
	 */
	public MyExclusivesCeaFormBaseAdapter(Context concerningContext) {
		rows = new ArrayList<CeaFormRowPO>();
		this.context = concerningContext;
	}
	
	/**
	 * Copies the given list, so later adds or removals on the caller's list do not reach the
	 * adapter, though the row objects are shared.
	 */
	public MyExclusivesCeaFormBaseAdapter(Context concerningContext, List<CeaFormRowPO> rows) {
		this.rows = new ArrayList<CeaFormRowPO>(rows);
		this.context = concerningContext;
	}
	
	/**
	 * Appends without notifying; the caller must call notifyDataSetChanged before the list shows
	 * the new rows.
	 */
	public void addRows(List<CeaFormRowPO> rows) {
		for(CeaFormRowPO item : rows) {
			this.rows.add(item);
		}
	}
	
	public void setFormatCurrencyMode(boolean isFormatCurrencyMode) {
		this.isFormatCurrencyMode = isFormatCurrencyMode;		
	}
	
	public void setEditTextRequestFocusMode(boolean isEditTextRequestFocusMode) {
		this.isEditTextRequestFocusMode = isEditTextRequestFocusMode;		
	}
	
	@Override
	public int getItemViewType(int position) {
		// The row type doubles as the view type, so each type gets its own pool of recycled views
		// and a recycled view always has the right widget wired.
		return rows.get(position).getRowType();
	}

	/**
	 * Does not redraw; callers notify afterwards.
	 */
	public void clearRows() {
		rows.clear();
	}
	
	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		// Hidden rows still count in getCount and are laid out as GONE views; here they yield
		// null, and getItemId yields -1 for them.
		if(rows.get(position).isVisible()){
			return rows.get(position);
		}
		else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		if(rows.get(position).isVisible()){
			return position;
		}
		else{
			return -1; // hidden rows have no id
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Two passes: with no recycled view it inflates the layout and wires the widget for this
		// type, then it binds the row's data. Binding also updates the propertyType and postalCode
		// fields as a side effect.
		int type = getItemViewType(position); //category
		
		if ( convertView == null) {
			vh = new ViewHolder();
			// One layout holds every widget; only the one matching the type is looked up and given
			// listeners, so ViewHolder fields for other types stay null.
			ViewGroup layout = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.my_exclusives_cea_form_row_layout, null);
			vh.linearLayout = (LinearLayout) layout.findViewById(R.id.LinearLayoutHorizontalCEARow);
			
			// Popup info button
			vh.imageView = (ImageView)layout.findViewById(R.id.ImageViewHelpInfo);
			// One listener per inflated row; it reads the key from the icon's tag at click time,
			// and binding below sets that tag only for visible rows with a help title.
			vh.imageView.setOnClickListener(new ImageOnClickListener());
						
			vh.rowTitleTextView = (TextView)layout.findViewById(R.id.TextViewCEAFormRowTitle);
					
			switch ( type ) {
				case CeaFormRowPO.ROW_TYPE_DECIMAL_PAD: // decimal input
					vh.decimelInputEditText = (EditText)layout.findViewById(R.id.EditTextCEAFormDecimelInputType);
					vh.decimelInputEditText.setOnFocusChangeListener(this);
					break;
				case CeaFormRowPO.ROW_TYPE_GENERIC_PICKER: // spinner content
					vh.spinnerButton = (Button)layout.findViewById(R.id.ButtonCEAFormRowSpinnerContent);
					vh.spinnerButton.setOnClickListener(new SpinnerButtonListener());
					vh.spinnerButton.setTextColor(context.getResources().getColor(R.color.black));
					break;
				case CeaFormRowPO.ROW_TYPE_ASCII: // ascii input
					vh.asciiInputEditText = (EditText)layout.findViewById(R.id.EditTextCEAFormasciiInputtype);
					
					vh.asciiInputEditText.setOnFocusChangeListener(this);
					
					// Each text change stores the trimmed text into the row without redrawing and
					// recolours the border, so the row value follows typing before focus is lost.
					// The setText during binding also fires this watcher and writes the shown text
					// back into the row.
					vh.asciiInputEditText.addTextChangedListener(new TextWatcher() {

						@Override
						public void afterTextChanged(Editable s) {
							if (vh.asciiInputEditText instanceof EditText) {
								EditText et = vh.asciiInputEditText;
								customiseEditTextOnFocus(et, false);
								handleEditTextOnFocus(et, false);
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

					});
					
					break;
					
				case CeaFormRowPO.ROW_TYPE_NUMBER_PAD: // number input
					vh.numberInputEditText = (EditText)layout.findViewById(R.id.EditTextCEAFormNumberInputType);
					
					vh.numberInputEditText.setOnFocusChangeListener(this);
					
					break;
					
				case CeaFormRowPO.ROW_TYPE_NOT_EDITABLE: // uneditable content
					vh.uneditableTextView = (TextView)layout.findViewById(R.id.TextViewCEAFormRowUneditableContent);
					vh.uneditableTextView.setTextColor(context.getResources().getColor(R.color.black));
					break;

				case CeaFormRowPO.ROW_TYPE_DATE_PICKER: // date picker
					vh.datePickerView = (TextView)layout.findViewById(R.id.TextViewCEAFormRowDatePicker);
					vh.datePickerView.setOnClickListener(new DatePickerOnClickListener());
					break;
				case CeaFormRowPO.ROW_TYPE_TOGGLE: // toggle button
					vh.toggleButton = (ToggleButton)layout.findViewById(R.id.ToggleButtonCEAFormToggleButton);
					// Clicks reach onClick below; making the toggle focusable lets onClick move
					// focus onto it, so an edit field that held focus loses it and saves its text.
					vh.toggleButton.setOnClickListener(this);
					vh.toggleButton.setFocusable(true);
					vh.toggleButton.setFocusableInTouchMode(true);
					break;
                case CeaFormRowPO.ROW_TYPE_DISCLOSURE: // disclosure view
                	vh.disclosureTextView = (TextView)layout.findViewById(R.id.TextViewCEAFormRowDisclosureView);
                	break;
                case CeaFormRowPO.ROW_TYPE_INFORMATION: // information
                	vh.informationTextView = (TextView)layout.findViewById(R.id.TextViewCEAFormInformation);
                	break;
                case CeaFormRowPO.ROW_TYPE_INFORMATION_ALERT: // information alert
                	vh.informationAlertTextView = (TextView)layout.findViewById(R.id.TextViewCEAFormInformationAlert);
                	break;
                case CeaFormRowPO.ROW_TYPE_SECTION_SUBTITLE: // section sub title
                	vh.sectionSubTitleTextView = (TextView)layout.findViewById(R.id.TextViewCEAFormSectionSubTitle);
                	break;
                case CeaFormRowPO.ROW_TYPE_SECTION_TITLE: // section title
                	vh.sectionTitleTextView = (TextView)layout.findViewById(R.id.TextViewCEAFormSectionTitle);
                	break;
			}
			
			// The holder sits on the plain tag; the key set below uses a resource id as tag key,
			// so the two do not overwrite each other.
			layout.setTag(vh);
			convertView = layout;
		} else {
			vh = (ViewHolder)convertView.getTag();
		}
	    CeaFormRowPO item = rows.get(position);
	    
	    String currentRowTitle = item.getRowTitle();
	    String currentRowValue = item.getRowValue();
	    String keyRef = item.getKeyValue();	    
	    boolean visibility = item.isVisible(); //use to hide or show
	    boolean required = item.isRequired(); // use to set red or green border when not entered
	    String placeholder = item.getPlaceHolder();
	    
	    String Title = item.getTitle();
	    String Info = item.getInfo();
	    int rowtype = item.getRowType();
	    
	    //To get the values for Property Type from drop down
	    Map<String,String> propertyTypes = item.getMapper();
	    
	    // For the property-type row the stored value is a display label; its mapper turns it into
	    // the type code kept in propertyType, which becomes null when the label has no entry.
	    if(keyRef.equals("cdResearchSubtype")){
	    	String selection = currentRowValue;
	    	propertyType =  propertyTypes.get(selection); //get property type value from property type key 
	    }
	    
	    if (keyRef.equals("postalCode")){
	    	
	    	// Kept in sync so the unit focus listener, which reads this field rather than the row,
	    	// has the current postal code.
	    	postalCode = currentRowValue;
	    }
	    
	    convertView.setTag(R.id.LinearLayoutCEARow, keyRef);
	    
	    // Hidden rows collapse to a GONE view with no padding and no minimum height, so they take
	    // no space while keeping their position.
	    if ( visibility ) {
	    	vh.rowTitleTextView.setVisibility(View.VISIBLE);
	    	vh.rowTitleTextView.setText(currentRowTitle);
	    	vh.rowTitleTextView.setTag(keyRef);
	    	
	    	vh.linearLayout.setPadding(0, ROW_PADDING, 0, ROW_PADDING);
	    	vh.linearLayout.setMinimumHeight(ROW_MIN_HEIGHT);
	    	convertView.setVisibility(View.VISIBLE);
	    } else {	    	
	    	vh.rowTitleTextView.setVisibility(View.GONE);
	    	
	    	vh.linearLayout.setPadding(0, 0, 0, 0);
	    	vh.linearLayout.setMinimumHeight(0);
	    	convertView.setVisibility(View.GONE);
	    }
	    
	    // Hidden rows drop the help icon; visible rows without a help title keep its space as
	    // INVISIBLE but show nothing.
	    if (!visibility) {
	    	   vh.imageView.setVisibility(View.GONE);
	    }
	    else if (!StringUtil.isNullOrEmpty(Title)) {
	       vh.imageView.setVisibility(View.VISIBLE);
	       vh.imageView.setTag(keyRef);
	    }
	    else {
	       vh.imageView.setVisibility(View.INVISIBLE);
	    }
	    
	    switch ( type ) {
	    	case CeaFormRowPO.ROW_TYPE_DECIMAL_PAD: // decimal input
	    		vh.decimelInputEditText.setTag(keyRef);
	    		vh.decimelInputEditText.setText(currentRowValue);
	    		
	    		// Border follows the stored value: green when required and filled, red when
	    		// required and empty, plain when optional.
	    		updateEditTextDisplay(currentRowValue, required, vh.decimelInputEditText);
	    		
	    		vh.decimelInputEditText.setHint(placeholder);
	    		if ( visibility ) {
	    			vh.decimelInputEditText.setVisibility(View.VISIBLE);
	    		} else {
	    			vh.decimelInputEditText.setVisibility(View.GONE);
	    		}
	    		
	    		// Calls requestFocus on this field only while focus mode is on and its key equals
	    		// editTextWithFocus.
	    		if (isEditTextRequestFocusMode) {
	    			if(editTextWithFocus.equalsIgnoreCase(keyRef)) 
	    				vh.decimelInputEditText.requestFocus();
	    		}
	    		
	    		break;
	    	case CeaFormRowPO.ROW_TYPE_GENERIC_PICKER: // spinner content
	    		vh.spinnerButton.setTag(keyRef);
	    		vh.spinnerButton.setHint(placeholder);
	    		// An empty value leaves the placeholder hint showing on the button.
	    		vh.spinnerButton.setText(currentRowValue);
	    		if ( visibility ) {
	    			vh.spinnerButton.setVisibility(View.VISIBLE);
	    			
	    		} else {
	    			vh.spinnerButton.setVisibility(View.GONE);
	    		}
	    		updateSpinnerButtonDisplay(currentRowValue, required, vh.spinnerButton);
	    		break;
	    	case CeaFormRowPO.ROW_TYPE_ASCII: // ascii input
	    		vh.asciiInputEditText.setTag(keyRef);
	    		vh.asciiInputEditText.setText(currentRowValue);
	    		
	    		updateEditTextDisplay(currentRowValue, required, vh.asciiInputEditText);
	    		
	    		vh.asciiInputEditText.setHint(placeholder);
	    		if ( visibility ) {
	    			vh.asciiInputEditText.setVisibility(View.VISIBLE);
	    		} else {
	    			vh.asciiInputEditText.setVisibility(View.GONE);
	    		}
	    		
	    		if (isEditTextRequestFocusMode)	{
		    		if(editTextWithFocus.equalsIgnoreCase(keyRef)) 
		    			vh.asciiInputEditText.requestFocus();
	    		}
	    		
	    		// Reset to the shared listener first, because a recycled view may still carry the
	    		// floor or unit listener from an earlier binding.
	    		vh.asciiInputEditText.setOnFocusChangeListener(this);
	    		// On losing focus, reads the floor from the field and the unit, property type code
	    		// and postal code from the rows. It requests the size only when unit, floor and
	    		// type code are all non-empty, and the result goes into the builtMin row.
	    		if(keyRef.equals("floor"))
	    		{
	    			final ViewHolder vhh = vh;
	    			vh.asciiInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (!hasFocus) {
							floor = vhh.asciiInputEditText.getText().toString();
							System.out.println("different ");
							unit = getRowValue("unit");
							//get property type from row value
							propertyType= getRowValueForProperty("cdResearchSubtype");
							postalCode = getRowValue("postalCode");
					
							if (!(StringUtil.isNullOrEmpty(unit)) && !(StringUtil.isNullOrEmpty(floor)) && !(StringUtil.isNullOrEmpty(propertyType)))
									getSizeofAddress(postalCode,propertyType,floor,unit, "builtMin"); //built-up
							}
	
							// This listener replaced the shared one, so it repeats the shared save
							// and recolour itself.
							if (v instanceof EditText) {
								EditText et = (EditText) v;
								customiseEditTextOnFocus(et, hasFocus);
								handleEditTextOnFocus(et, hasFocus);
							}
						}
					});
	    			
	    		}
	    		
	    		else if(keyRef.equals("unit"))
	    		{
	    			// Mirrors the floor listener for the unit field, except that the postal code
	    			// comes from the field last set in getView instead of a fresh row lookup.
	    			final ViewHolder vhh = vh;
	    			vh.asciiInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (!hasFocus) {
							unit = vhh.asciiInputEditText.getText().toString();
							floor = getRowValue("floor");
							//get Property type
							propertyType = getRowValueForProperty("cdResearchSubtype");
							
							if (!(StringUtil.isNullOrEmpty(unit)) && (!(StringUtil.isNullOrEmpty(floor))) && (!(StringUtil.isNullOrEmpty(propertyType)))) 
									getSizeofAddress(postalCode,propertyType,floor,unit,"builtMin");
							}
	
							if (v instanceof EditText) {
								EditText et = (EditText) v;
								customiseEditTextOnFocus(et, hasFocus);
								handleEditTextOnFocus(et, hasFocus);
							}
						}
					});
	    			
	    		}
	    
	    
	    		
	    		break;
	    	case CeaFormRowPO.ROW_TYPE_NUMBER_PAD: // number input
	    		vh.numberInputEditText.setTag(keyRef);
	    		
	    		// In this class formatToPriceString returns an empty string, so with currency mode
	    		// on the field shows blank unless a subclass overrides it.
	    		if (isFormatCurrencyMode) {
	    			currentRowValue = formatToPriceString(keyRef, currentRowValue);
	    		}
	    		
	    		vh.numberInputEditText.setText(currentRowValue);
	    		
	    		updateEditTextDisplay(currentRowValue, required, vh.numberInputEditText);
	    		
	    		vh.numberInputEditText.setHint(placeholder);
	    		
	    		if ( visibility ) {
	    			vh.numberInputEditText.setVisibility(View.VISIBLE);
	    		} else {
	    			vh.numberInputEditText.setVisibility(View.GONE);
	    		}
	    		
	    		if (isEditTextRequestFocusMode) {
	    			if(editTextWithFocus.equalsIgnoreCase(keyRef)) 
	    				vh.numberInputEditText.requestFocus();
	    		}
	    		
	    		break;
	    		
	    	case CeaFormRowPO.ROW_TYPE_NOT_EDITABLE: // uneditable content
	    		vh.uneditableTextView.setTag(keyRef);
	    		vh.uneditableTextView.setText(item.getRowValue());
	    		
	    		// White text when there is a value, black when it is empty.
	    		updateTextViewDisplay(currentRowValue, vh.uneditableTextView);
	    		
	    		vh.uneditableTextView.setHint(item.getPlaceHolder());
	    		if ( visibility ) {
	    			vh.uneditableTextView.setVisibility(View.VISIBLE);
	    		} else {
	    			vh.uneditableTextView.setVisibility(View.GONE);
	    		}
	    		break;
	    	case CeaFormRowPO.ROW_TYPE_DATE_PICKER: // date picker
	    		vh.datePickerView.setTag(keyRef);
	    		// Shows the stored date text, which the click listener parses back with the same
	    		// pattern it writes.
	    		vh.datePickerView.setText(currentRowValue);
	    		if ( visibility ) {
	    			vh.datePickerView.setVisibility(View.VISIBLE);
	    		}
	    		break;
	    	case CeaFormRowPO.ROW_TYPE_TOGGLE: // toggle button
	    		// The value is stored as the string true or false; parseBoolean treats anything
	    		// else, null included, as unchecked.
	    		vh.toggleButton.setChecked(Boolean.parseBoolean(currentRowValue));
	    		if ( visibility ) {
	    			vh.toggleButton.setVisibility(View.VISIBLE);
	    		} else {
	    			vh.toggleButton.setVisibility(View.GONE);
	    		}
	    		vh.toggleButton.setTag(keyRef);
	    		break;
	    	case CeaFormRowPO.ROW_TYPE_DISCLOSURE: // disclosure view
	    		vh.disclosureTextView.setTag(keyRef);
	    		vh.disclosureTextView.setText(item.getRowValue());
	    		vh.disclosureTextView.setHint(item.getPlaceHolder());
	    		if ( visibility ) {
	    			vh.disclosureTextView.setVisibility(View.VISIBLE);
	    		} else {
	    			vh.disclosureTextView.setVisibility(View.GONE);
	    		}
	    		break;
	    	case CeaFormRowPO.ROW_TYPE_INFORMATION: // information
	    		// Information rows show their own text and hide the title regardless of the
	    		// visible flag; only the row view itself follows that flag.
	    		vh.informationTextView.setText(item.getRowValue());
	    		vh.informationTextView.setVisibility(View.VISIBLE);
	    		vh.rowTitleTextView.setVisibility(View.GONE);
	    		break;
	    	case CeaFormRowPO.ROW_TYPE_INFORMATION_ALERT: // information alert
	    		vh.informationAlertTextView.setText(item.getRowValue());
	    		vh.informationAlertTextView.setVisibility(View.VISIBLE);
	    		vh.rowTitleTextView.setVisibility(View.GONE);
	    		break;
	    	case CeaFormRowPO.ROW_TYPE_SECTION_SUBTITLE: // section sub title
	    		vh.rowTitleTextView.setVisibility(View.GONE);
	    		vh.sectionSubTitleTextView.setText(currentRowValue);
	    		if ( visibility ) {
	    			vh.sectionSubTitleTextView.setVisibility(View.VISIBLE);
	    		} else {
	    			vh.sectionSubTitleTextView.setVisibility(View.GONE);
	    		}
	    		break;
	    	case CeaFormRowPO.ROW_TYPE_SECTION_TITLE: // section title
	    		// Section titles hide the row title and always show their own text; the row view
	    		// still follows the visible flag.
	    		vh.rowTitleTextView.setVisibility(View.GONE);
	    		vh.sectionTitleTextView.setVisibility(View.VISIBLE);
	    		vh.sectionTitleTextView.setText(currentRowValue);	    		
	    		break;
	    }
		
		return convertView;
	} 

	/**
	 * Empty hooks. onClick and the focus handlers call them before the row value is stored, so an
	 * override sees the widget before the row changes.
	 */
	protected void customiseTextViewOnClick(TextView tv) { }
	
	protected void customiseEditTextOnFocus(EditText et, boolean hasFocus) {
		
	}
	
	/**
	 * Updates the first row whose key matches, case-insensitively, then always redraws, even when
	 * no row matched.
	 */
	protected void setRowValue(String keyValue, String setterValue) {
		int index = 0; //used to store info of row
		while(index < rows.size()) {
			
			if(rows.get(index).getKeyValue().equalsIgnoreCase(keyValue)) {
				CeaFormRowPO itemFrRow = rows.get(index);
				itemFrRow.setRowValue(setterValue);		
				rows.set(index, itemFrRow);
				break;
			}
			else {
				index++;
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Same search and update without the redraw, so several updates can be batched before one
	 * notifyDataSetChanged, as the picker dialog and the postal-code task do.
	 */
	protected void setRowValueWithDelayedAdapterNotify(String keyValue, String setterValue) {
		int index = 0;
		while(index < rows.size()) {
			if(rows.get(index).getKeyValue().equalsIgnoreCase(keyValue)) {
				CeaFormRowPO itemFrRow = rows.get(index);
				itemFrRow.setRowValue(setterValue);		
				rows.set(index, itemFrRow);
				break;
			}
			else {
				index++;
			}
		}
	}
	
	//To get row value for property type
	protected String getRowValueForProperty(String keyValue) {
		// Returns the mapper's entry for the stored label, such as the type code behind a shown
		// property type. It is null when the mapper lacks that label, and an empty string when no
		// row has the key.
		int index = 0;
		while(index < rows.size()) {
			
			if(rows.get(index).getKeyValue().equalsIgnoreCase(keyValue)) {
				CeaFormRowPO itemFrRow = rows.get(index);
				Map<String,String> propertyTypes = rows.get(index).getMapper();
				return propertyTypes.get(itemFrRow.getRowValue());
			}
			else index++;
		}
		return "";
	}
	
	/**
	 * Empty string when no row has the key; a matching row's own value is returned as is, even if
	 * it is null.
	 */
	protected String getRowValue(String keyValue) {
			int index = 0; //used to store info of row
			while(index < rows.size()) {
				if(rows.get(index).getKeyValue().equalsIgnoreCase(keyValue)) {
					return rows.get(index).getRowValue();
				}
				else{
					index++;
				}
			}
			return "";
	}
	
	/**
	 * Reverse lookup returning the key of the first entry, in the map's iteration order, whose
	 * value equals the given one; a null map gives null, and a null value throws
	 * NullPointerException once the map has entries.
	 */
	protected <T, E> T getKeyByValue(Map<T, E> map, E value) {
	    if (map == null) { return null; }
	    for (Map.Entry<T, E> entry : map.entrySet()) {
	        if (value.equals(entry.getValue())) {
	            return entry.getKey();
	        }
	    }
	    return null;
	}
	
	/**
	 * A matching row's own map is returned as is; when none matches, a new empty map comes back
	 * instead of null.
	 */
	protected Map<String, String> getMapperFrRow(String keyValue) {
		int index = 0; //used to store info of row
		Map<String, String> mapper = new HashMap<String, String> ();
		
		while(index < rows.size()) {
			if(rows.get(index).getKeyValue().equalsIgnoreCase(keyValue)) {
				return rows.get(index).getMapper();
			} else {
				index++;
			}
		}
		return mapper;
	}
	
	/**
	 * The row's picker list must be an ArrayList, or the cast throws ClassCastException; with no
	 * matching row an empty list comes back.
	 */
	protected ArrayList<String> getPickerSelectionFrRow(String keyValue) {
		int index = 0;
		ArrayList<String> selectionList = new ArrayList<String>();
		while(index < rows.size()) {
			if(rows.get(index).getKeyValue().equalsIgnoreCase(keyValue)) {
				return (ArrayList<String>) rows.get(index).getPickerSelection();
			} else {
				index++;
			}
		}
		return selectionList;
	}
	
	/**
	 * Changes only the flag; the caller must notify for the row to appear or vanish.
	 */
	protected void toggleHiddenRow(String keyValue, boolean setterValue) {
		int index = 0;
		
		while(index < rows.size()) {
			if(rows.get(index).getKeyValue().equalsIgnoreCase(keyValue)) {
				CeaFormRowPO itemFrRow = rows.get(index);
				itemFrRow.setVisible(setterValue);		
				rows.set(index, itemFrRow);
				break;
			} else {
				index++;
			}
		}
	}

	protected void updateEditTextDisplay(String currentEditTextValue, boolean isRequired, TextView et) {
		if (!StringUtil.isNullOrEmpty(currentEditTextValue)) {
			if(isRequired) et.setBackgroundResource(R.drawable.rounded_edittext_green);
			else et.setBackgroundResource(R.drawable.rounded_edittext);
		} else {
			if(isRequired) et.setBackgroundResource(R.drawable.rounded_edittext_red);
			else et.setBackgroundResource(R.drawable.rounded_edittext);
		}
		// The padding is reset after the background because a drawable background can apply its
		// own padding to the view.
		et.setPadding(5, 0, 0, 0);
	}

	protected void updateTextViewDisplay(String currentEditTextValue, TextView uneditableTV) {
		if (!StringUtil.isNullOrEmpty(currentEditTextValue)) uneditableTV.setTextColor(Color.WHITE);
		else uneditableTV.setTextColor(Color.BLACK);
	}
	
	protected void customiseSpinnerOnClick(View spinnerButton, String spinnerValue) { }; // call after user select item on spinner button
	/**
	 * One instance per inflated picker row. Its adapter is created once and refilled from the
	 * row's picker choices on each click, so the dialog lists the current choices.
	 */
	protected class SpinnerButtonListener implements View.OnClickListener {
		
		ArrayList<String> spinnerData = new ArrayList<String>();
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, 
																		android.R.layout.simple_spinner_dropdown_item,
																		spinnerData);
		
		private ArrayAdapter<String> getSpinnerAdapter(String keyValue) {
			spinnerData = getPickerSelectionFrRow(keyValue);
			spinnerAdapter.clear();
			for(int index = 0; index < spinnerData.size(); index++) {
				spinnerAdapter.add(spinnerData.get(index));
			}
			spinnerAdapter.notifyDataSetChanged();
			return spinnerAdapter;
		}
		
		@Override
		public void onClick(final View v) {
			// Taking focus first makes any edit field that held it lose focus and store its text
			// before the dialog opens.
			v.requestFocus();
			
			new AlertDialog.Builder(context)
			.setTitle("Please Select")
			.setAdapter(getSpinnerAdapter(v.getTag().toString()), 
				new DialogInterface.OnClickListener() {
				
                // Stores the choice without redrawing, lets the hook react to the new value, then
                // redraws once so both changes show together.
                public void onClick(DialogInterface dialog, int item) {
                    String selectedItem = spinnerAdapter.getItem(item);
                    setRowValueWithDelayedAdapterNotify(v.getTag().toString(), selectedItem);
                    customiseSpinnerOnClick(v, selectedItem);
                    notifyDataSetChanged();
                    dialog.dismiss();
                    }
				}).create().show();
		}
	};
	
	protected class DatePickerOnClickListener implements View.OnClickListener {
		
		/**
		 * Pattern of two-digit day, short month name, comma and four-digit year in the default
		 * locale; the same pattern parses the shown text and formats the picked date, so the text
		 * round-trips.
		 */
		private SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy");
		private TextView tv;
		private Date userInputDatee;
		
		private int mYear;
	    private int mMonth;
	    private int mDay;
	    
		@Override
		public void onClick(View v) {
			tv = (TextView) v;
			rowId = tv.getTag().toString();
			
			try {
				userInputDatee = sdf.parse(tv.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
				// no readable date in the row: start the picker at today
				userInputDatee = new Date();
			}
			
			// Date's getters count the month from zero, as DatePickerDialog expects, and the year
			// from 1900, so 1900 is added to get the full year.
			mDay = userInputDatee.getDate();
            mMonth = userInputDatee.getMonth();
            mYear = userInputDatee.getYear()+1900;
			
			new DatePickerDialog(context, mDateSetListener, mYear, mMonth, mDay).show();
		}
		
		/**
		 * Key of the date row clicked last; set in onClick before the dialog opens and read when a
		 * date is picked.
		 */
		private String rowId;
		private DatePickerDialog.OnDateSetListener mDateSetListener = 
                new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
                // Converted back to Date's count from 1900 for setYear.
                mYear = year - 1900; 
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                
                // The day is set to 1 before the year and month change so the old day cannot spill
                // over. With 31 as the old day, switching to a 30-day month would otherwise roll
                // into the next month before the new day is set.
                userInputDatee.setDate(1);
                userInputDatee.setYear(mYear);
                userInputDatee.setMonth(mMonth);
                userInputDatee.setDate(mDay);
                
                StringBuilder sb = new StringBuilder(sdf.format(userInputDatee));
                // setRowValue redraws, so the new date text appears at once.
                setRowValue(rowId, sb.toString());
            }
        };	
	}
	// call after user click toggle button
	protected void customiseToggleButtonOnClick(ToggleButton tb) { }
	// store the toggle state as the row value
	protected void handleToggleButtonOnClick(ToggleButton tb) {
		// The key comes from the tag set during binding.
		String rowId = tb.getTag().toString();
		if (tb.isChecked()) {
			setRowValue(rowId, "true");
		}
		else {
			setRowValue(rowId, "false");
		}
	}
	
	@Override
	public void onClick(View v) {
		// A ToggleButton is also a TextView, so a toggle click runs both branches: the value is
		// stored, then the text-view hook runs too. In this class only toggles are wired to this
		// listener.
		Log.e("onClick", "onClick");
		if (v instanceof ToggleButton) {
			ToggleButton tb = (ToggleButton) v;
			tb.requestFocus();
			customiseToggleButtonOnClick(tb);
			handleToggleButtonOnClick(tb);
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			tv.requestFocus();
			customiseTextViewOnClick(tv);
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v instanceof EditText) {
			EditText et = (EditText) v;
			customiseEditTextOnFocus(et, hasFocus);
			handleEditTextOnFocus(et, hasFocus);
		}
	}
	
	/**
	 * Recolours from the field's current text rather than the stored value, using the required
	 * flag of the first row with the field's key.
	 */
	protected void updateEdittextDisplayOnLoseFocus(EditText et) {
		
		String foundKeyValue = et.getTag().toString();
		String foundEditTextValue = et.getText().toString();
		
		for(CeaFormRowPO item : rows) {
			if (item.getKeyValue().equalsIgnoreCase(foundKeyValue)) {
				updateEditTextDisplay(foundEditTextValue, item.isRequired(), et);
				et.invalidate();
				break;
			}
		}
	}
	
	// call when user lose focus and the content being saved
	protected void handleEditTextOnFocus(EditText et, boolean hasFocus) {
		
		// Nothing is saved on gaining focus; on losing it the trimmed text is stored without a
		// redraw and the border is recoloured directly, which avoids rebuilding the list mid-edit.
		String editTextValue = et.getText().toString().trim();
		String keyValue = et.getTag().toString();
		
		if (!hasFocus) {	
			setRowValueWithDelayedAdapterNotify(keyValue, editTextValue);
			updateEdittextDisplayOnLoseFocus(et);
		}
	}
	
	/**
	 * Shows a help dialog for each row that matches the icon's key and has a non-empty title, so
	 * duplicate keys give one dialog per row.
	 */
	protected class ImageOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View imageView){
			
				String imageKeyValue = imageView.getTag().toString();
				String Title = "";
				String Info = "";
				
		       
		        for(int i = 0; i < rows.size(); i++) {
		        	String keyRef = rows.get(i).getKeyValue();
		        	
		        	Title = rows.get(i).getTitle();
				   
		        	if (keyRef.equalsIgnoreCase(imageKeyValue) && !StringUtil.isNullOrEmpty(Title)) {
		        		Info = rows.get(i).getInfo();
		        		UIUtil.showHelpDialog(context, Title, Info);
					}
		        	
				}
			
		}
	}

	/**
	 * Returns an empty string here; currency mode relies on an override.
	 */
	protected String formatToPriceString(String rowKey, String priceStr) { return ""; }
	
	/**
	 * Unlike the other lookups this keeps scanning, so with duplicate keys the last match wins; an
	 * empty string comes back when none matches.
	 */
	public String getRowValueOfKeyValue(String keyValue) {
		String rowVal = "";
		for(CeaFormRowPO item : rows) {
			if (item.getKeyValue().equalsIgnoreCase(keyValue)) {
				rowVal = item.getRowValue();
			}
		}
		return rowVal;
	}
	
	/**
	 * No redraw; the border changes on the next binding.
	 */
	protected void setRowIsRequired(String keyValue, boolean isRequired) {
		for(CeaFormRowPO item : rows) {
			if (item.getKeyValue().equalsIgnoreCase(keyValue)) {
				item.setRequired(isRequired);
				break;
			}
		}
	}
	
	/**
	 * Hands out the live list, so changes made through it affect the adapter directly.
	 */
	public List<CeaFormRowPO> getCeaFormRowPOList() {
		return rows;
	}
	
	/**
	 * No redraw; the new title shows on the next binding.
	 */
	protected void setRowTitle(String keyValue, String Title) {
		for(CeaFormRowPO item : rows) {
			if (item.getKeyValue().equalsIgnoreCase(keyValue)) {
				item.setRowTitle(Title);
				break;
			}
		}
	}
	
	/**
	 * Same colour rules as updateEditTextDisplay, applied to picker buttons.
	 */
	protected void updateSpinnerButtonDisplay(String currentButtonValue, boolean isRequired, Button spinnerButton) {
		if (!StringUtil.isNullOrEmpty(currentButtonValue)) {
			if(isRequired) spinnerButton.setBackgroundResource(R.drawable.rounded_edittext_green);
			else spinnerButton.setBackgroundResource(R.drawable.rounded_edittext);
		} else {
			if(isRequired) spinnerButton.setBackgroundResource(R.drawable.rounded_edittext_red);
			else spinnerButton.setBackgroundResource(R.drawable.rounded_edittext);
		}
		spinnerButton.setPadding(5, 0, 0, 0);
	}
		
		/*To retrieve size of the address and write it into the given row*/
		
		public void getSizeofAddress ( String postalcode, String propertyType, String floor,String unit,final String rowToUpdate)  
		{
			System.out.println("getSizeofAddress");
			// Postal code and type are always sent. For non-landed types, an empty floor sends
			// floor 03 and unit 99; a floor with an empty unit sends unit 99 and no floor; both
			// present are sent as given. For example floor 12 and unit 05 go as is, while floor 12
			// with no unit sends only unit 99.
			HashMap<String, String> parametersMap = new HashMap<String, String>();
			 parametersMap.put("postal", postalcode);
			 parametersMap.put("type", propertyType);
 		// propertyType must be a numeric code; Integer.parseInt throws NumberFormatException for
 		// anything else, null and empty included.
 		if (!CommonUtil.isLanded(Integer.parseInt(propertyType))){
 			//if not landed, default floor and unit are used when missing
 			if(StringUtil.isNullOrEmpty(floor))
 			{
 				parametersMap.put("floor", "03"); //if floor is not specified. then 03 as default
 	 			parametersMap.put("unit", "99");
 			}
 			else if(StringUtil.isNullOrEmpty(unit))
 			{
 				parametersMap.put("unit", "99");
 			}
 			else 
			{
	           parametersMap.put("floor",floor);
	           parametersMap.put("unit",unit);
			}
 		}
        
 		//if landed does not have any floor or unit number. no need to input floor and unit to search
		parametersMap.put("limit","50");

		// Posts to the getProject action; the handler reads the response's data field.
		new SimpleRequestResponseTask(context, PackageUtil.getBaseUrl(context)
				+ "/common/sveMobile.agent?action=getProject", parametersMap,
				"data",new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					public void handleResponse(JSONObject jsonObject)throws Exception 
					{
						//Convert JSON string to java object list
						Type listType = new TypeToken<List<ValuationProjectPo>>() {}.getType();
						// Gson parses the data string into a list of ValuationProjectPo. Only the
						// first project is used, and an empty list leaves the target row
						// unchanged; setRowValue redraws the list.
						List<ValuationProjectPo> projectList = new Gson().fromJson(jsonObject.getString("data"),listType);
						int size = projectList.size();
						if(size != 0)
						{
						projectSelected = projectList.get(0);
						sizeresult = projectSelected.getSize();
						setRowValue(rowToUpdate, sizeresult);
						}  
					  }
				}).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true).execute();	
			}
		
	/**
	 * Looks up a postal code in the background and fills the rows whose keys come as the second to
	 * fourth parameters, holding postal code, address and block.
	 */
	protected class retrievePostalCodeAsyncTask extends AsyncTask<String, Context, HashMap<String, String>>
	{
		
	    					    /**
	    					     * One dialog per task instance, shown before the request and
	    					     * dismissed in onPostExecute.
	    					     */
	    					    ProgressDialog progressDialog = new ProgressDialog(context);
	    					    String blockToUpdate, postalCodeToUpdate, addressToUpdate;
	    					    
	    						HashMap<String, String> parametersMap = new HashMap<String, String>();
	    						
	    						String url = PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postCobrokeListing2.cobroke";
					
	    				          @Override
	    						        protected void onPreExecute() {
	    						            progressDialog.setTitle("Please wait...");
	    						            progressDialog.setMessage("Checking postal code ...");
	    						            progressDialog.setIndeterminate(false);
	    						            progressDialog.show();
	    						        };
	
					
	    						@Override  // params String 1st is postalCode, 2nd is postalcodeToUpdate(will be constant value), 3rd addressToUpdate(will be constant value), 4th blockToUpdate(will be constant value)
	    						protected HashMap<String, String> doInBackground(String ... params) {
	    							boolean error = true; // cleared when the response has no "Error" key
	    							String postalCode = params[0];
	    							postalCodeToUpdate = params[1];
	    							addressToUpdate = params[2];
	    							blockToUpdate = params[3];
									PostalCodePO postalCodePO = new PostalCodePO();
	    							HashMap<String, String> results = new HashMap<String, String>();
	    							JSONObject rsp = null;
	    	        				ObjectMapper mapper = new ObjectMapper();
					
	    	        				parametersMap.put("action", ACTION_AGENT_CONNECT_FIND_LOCATION_FOR_POSTAL_CODE);
	    	        				parametersMap.put(PARAM_POSTAL_CODE, postalCode);
					
	    	        				try{
	    	        					// Runs on the background thread; the response is read
	    	        					// below.
	    	        					rsp = JSONHTTPPoster.doPost(context, url, parametersMap);
	    	        					
	    	        					String errorMessage = "";
				                        try { 
				                            // A response carrying an Error key counts as a server
				                            // failure, and its message goes back under
				                            // serverErrorMsg.
				                            errorMessage = rsp.getString("Error");
				                        } catch (JSONException ex) {
				                            error = false;
				                        }
	    	        					
	    	        					if(!error){
	    	        						// Jackson maps the location object onto PostalCodePO;
	    	        						// only its address and building number are used.
	    	        						JSONObject locationObject = (JSONObject) rsp.get("location");
	    	        						//ignore unknown fields during deserialisation
	    	        						mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);    			                	
	    	        						postalCodePO = mapper.readValue(locationObject.toString(), PostalCodePO.class);
	    					
	    	        						results.put("PostalCode",postalCode);
	    	        						results.put("Address", postalCodePO.getAddress());
	    	        						results.put("Block", postalCodePO.getBuildingNo());
	    	        					} else {
	    	        					    results.put("serverErrorMsg", errorMessage);
	    	        					}
	    	        				}catch(Exception e){
	    	        					// Any exception, network or parse errors included, is
	    	        					// reported under streetsineErrorMsg with the app's generic
	    	        					// error text.
	    	        					String errorMsg = context.getString(R.string.errorEncountered);
	    	        		            e.printStackTrace();
	    	        		            results.put("streetsineErrorMsg", errorMsg);
	    	        	            }
	    						    return results;
	    					  } 
	    					  
	    					  @Override
	    						protected void onPostExecute(HashMap<String, String> result)  {
	    	                       
	    						    if(progressDialog.isShowing()){
	    								progressDialog.dismiss();
	    							}
				
	    						    // The context must be a BaseActivity, since both error paths
	    						    // cast it to show an alert.
	    						    String serverErrorMsg = result.get("serverErrorMsg");
	    						    String streetsineErrorMsg = result.get("streetsineErrorMsg");
                                    
				
	    						    // Three outcomes: success writes all three rows and redraws
	    						    // once; an exception shows an alert and leaves the rows as
	    						    // they were; a server error clears all three rows, logs, shows
	    						    // the server's message and redraws.
	    						    if(StringUtil.isNullOrEmpty(serverErrorMsg) && StringUtil.isNullOrEmpty(streetsineErrorMsg)){
				
	    	                           
	    	        				     setRowValueWithDelayedAdapterNotify(postalCodeToUpdate, result.get("PostalCode"));
	    	        				     setRowValueWithDelayedAdapterNotify(addressToUpdate, result.get("Address"));
	    	        				     setRowValueWithDelayedAdapterNotify(blockToUpdate, result.get("Block"));
					
	    	        				     notifyDataSetChanged();
				
	    						    } else if (!StringUtil.isNullOrEmpty(streetsineErrorMsg)) {
	    						        ((BaseActivity)context).showAlertDialog(context.getString(R.string.app_name), streetsineErrorMsg);
	    		                } else {
	    	        
	    						        setRowValueWithDelayedAdapterNotify(postalCodeToUpdate,"");
	    						        setRowValueWithDelayedAdapterNotify(addressToUpdate, "");
	    						        setRowValueWithDelayedAdapterNotify(blockToUpdate, "");
					
	    	        				     Log.e("BACKGROUND_PROC",serverErrorMsg);
	    						        ((BaseActivity)context).showAlertDialog(context.getString(R.string.app_name), serverErrorMsg);
	    				
	    						        notifyDataSetChanged(); 
	    						    }
	    	   
	    		}
		}
	
	
	/**
	 * Holds the layout, help icon and title every row has, plus only the widget field for the type
	 * the view was inflated for.
	 */
	public static class ViewHolder {
		
		LinearLayout linearLayout;
		ImageView imageView;

		TextView rowTitleTextView;
		
		EditText decimelInputEditText;
		Button spinnerButton;		
		EditText asciiInputEditText;
		EditText numberInputEditText;
		TextView uneditableTextView;
		TextView datePickerView;
		ToggleButton toggleButton;
		TextView disclosureTextView;
		TextView informationTextView;
		TextView informationAlertTextView;
		TextView sectionSubTitleTextView;
		TextView sectionTitleTextView;
	}

}
