/*
 * Holds the shared state and helpers for CEA form screens: subclasses fill a flat row list, and
 * this class validates it, turns it into JSON and shows it through a list adapter. setViews must
 * run first, since it creates the row list, the adapter and a list view that is not attached to
 * any layout, which subclasses may replace. The adapt methods turn sections and terms into header
 * rows so they can sit in the same list as input rows. Those header rows carry an empty key, so
 * generateDataDictionary leaves them out of the submitted map.
 */
package sg.eldaza.mobile.activity;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;

import sg.eldaza.mobile.adapter.MergeAdapter;
import sg.eldaza.mobile.adapter.MyExclusivesCeaFormBaseAdapter;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.CeaFormRowPO;
import sg.eldaza.mobile.domain.CeaFormSectionPO;
import sg.eldaza.mobile.domain.CeaFormTermPO;

/** Base activity for the CEA form screens. */
public abstract class MyExclusivesCeaFormBaseActivity extends BaseActivity implements View.OnClickListener {

	/** base adapter. */
	protected MyExclusivesCeaFormBaseAdapter ceaFormBaseAdapter;

	/** The listview. */
	protected ListView ceaFormBaseListView;

	/** The mergeadapter. */
	protected MergeAdapter mergeAdapter;

	/** The previousActivityParams. */
	protected String previousActivityParams;

	/** The form po list for 1 section only. */
	protected List<CeaFormRowPO> ceaFormPerSectionRowPOList;

	/** The form po array. */
	protected List<CeaFormRowPO> ceaFormSectionsAndRowsPOList;

	/** The form po array. */
	protected ArrayList<CeaFormRowPO> ceaFormAllSectionsRowPOList;

	/** The form po sections. */
	protected CeaFormSectionPO ceaFormSectionPO;

	/** The save Button. */
	protected ImageView saveButton;

	/** The texts to be added at the end of listview. */
	protected TextView endOfListSeparator;

	/**
	 * Title view for subclasses; setTitleText takes the view as a parameter and does not read this
	 * field.
	 */
	protected TextView titleTextView;

	/**
	 * Sent as "formType" in every map built by generateDataDictionary, after the row values, so it
	 * overrides any row with that key.
	 */
	protected String formType = "";

	/**
	 * Sent as "formId" in the map built by generateDataDictionary; like formType, it overrides a
	 * row with the same key.
	 */
	protected String formId = "";
	
	protected String versionTEMP = "4.0";

	/** The serverResponseErrorMsg. */
	protected String serverResponseErrorMsg;

	private JSONArray agentsArray;

	private Runnable viewResult;

	/** The userid. */
	protected String userid;

	/** {@inheritDoc} */
	@Override
	public void onClick(final View view) {
	}

	/** {@inheritDoc} */
	@Override
	int getRootLayout() {
		// Returns no layout; subclasses override this with their own layout resource.
		return 0;
	}

	/** {@inheritDoc} */
	@Override
	void setViews() {
		// Flat list of every row across all sections, which validation and generateDataDictionary
		// read; calling setViews again replaces it with an empty list.
		ceaFormAllSectionsRowPOList = new ArrayList<CeaFormRowPO>();

		// Subclasses may replace this adapter with one bound to their own list view.
		ceaFormBaseAdapter = new MyExclusivesCeaFormBaseAdapter(this);

		// This list view is not added to any layout here, so it stays off screen unless a subclass
		// adds it or replaces it with one from its layout.
		ceaFormBaseListView = new ListView(this);
		ceaFormBaseListView.setSmoothScrollbarEnabled(false);
	}

	/** {@inheritDoc} */
	@Override
	void getParametersFromIntent() {
	}

	/** Retrieve the details of the form. */
	public void startThreadToRetrieveFormDetails() {
		// Calls getFormDetails directly on the calling thread; no thread is started here.
		getFormDetails();
	}

	/**
	 * Does nothing here; subclasses override it to load rows.
	 */
	protected void getFormDetails() {
	};

	/** Retrieve the previous activity params. */
	protected void retrievePreviousActivityParam() {
		// The extra is null when the intent does not carry it, and the log call is skipped in that
		// case.
		previousActivityParams = getIntent().getStringExtra("dataDictionary");
		if (!StringUtil.isNullOrEmpty(previousActivityParams)) {
			Log.e("D datadictionary", previousActivityParams);
		}
	}

	/** Converts a JSONArray to a list of strings. */
	protected List<String> convertJsonArrayToJavaArray(final JSONArray jsonArray) {
		// A new list is returned on each call; an empty input array gives an empty list.
		List<String> dataArray = new ArrayList<String>();
		for (int q = 0; q < jsonArray.length(); q++) {
			try {
				// An element that getString rejects is logged and skipped, so the result can be
				// shorter than the input.
				dataArray.add(jsonArray.getString(q));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return dataArray;
	}

	/** Whether the row holds a landed or walk-up apartment property type. */
	protected boolean isLandedOrWalkUpApt(CeaFormRowPO row) {
		// Matches case-insensitively, and only when the row's key is the subtype or model key.
		// Example: key "model" with value "terrace" gives true; key "price" with value "Terrace"
		// gives false.
		return row != null && 
				(row.getKeyValue().equalsIgnoreCase("cdResearchSubtype") || row.getKeyValue().equalsIgnoreCase("model")) && 
				(row.getRowValue().equalsIgnoreCase("Terrace")|| row.getRowValue().equalsIgnoreCase("Semi-Detached") 
						|| row.getRowValue().equalsIgnoreCase("Detached") || row.getRowValue().equalsIgnoreCase("TownHouse")
						|| row.getRowValue().equalsIgnoreCase("WALK-UP APT"));
	}

	/** Validate inputed fields. */
	protected boolean validateAllRequiredFields() {

		// These hold the most recent subtype and model rows seen so far in the loop, so the
		// exemption below only covers rows that come after them in list order.
		CeaFormRowPO landedRow = null, novaRow = null;

		// Not set back to true once false, so a single failing row fails the whole form.
		boolean validationOK = true;
		for (CeaFormRowPO row : ceaFormAllSectionsRowPOList) {

			if (row.getKeyValue().equalsIgnoreCase("cdResearchSubtype")) {
				landedRow = row;
			}
			if (row.getKeyValue().equalsIgnoreCase("model")) {
				novaRow = row;
			}

			// A required row with a null or empty value fails, except as allowed below.
			if (row.isRequired() && StringUtil.isNullOrEmpty(row.getRowValue())) {
				// For landed or walk-up types, only an empty unit or floor row is allowed; any
				// other empty required row still fails.
				if (isLandedOrWalkUpApt(landedRow) || isLandedOrWalkUpApt(novaRow)) {
					if (!row.getKeyValue().equals("unit") && !row.getKeyValue().equals("floor")) {
						validationOK = false;
					}
				} else {
					validationOK = false;
				}
			}

			// A required price row fails on the exact text "0"; other zero spellings such as "0.0"
			// pass this check.
			if (row.isRequired() && row.getKeyValue().equals("price") && row.getRowValue().equals("0")) {
				validationOK = false;
			}
		}

		return validationOK;

	}

	/** An AlertDialog. */
	protected void showFillAllRequiredFieldsAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled with back or an outside touch; the OK button has no
		// listener, so it only closes the dialog.
		builder.setTitle(R.string.alert);
		builder.setMessage(getString(R.string.myExclusive_plsfillinallrequiredfields));
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, null);

		AlertDialog alert = builder.create();
		alert.show();
	}

	/** Show log of all core elements we are getting from sever. */
	protected void showLogOfServerResponse(ArrayList<CeaFormRowPO> tempallForms) {
		// Logs every field of each row; the picker selection list must be non-null for its loop to
		// run.
		for (int i = 0; i < tempallForms.size(); i++) {
			CeaFormRowPO row = tempallForms.get(i);
			Log.e("R rowtype", String.valueOf(row.getRowType()));
			Log.e("R row value", row.getRowValue());
			Log.e("R rowtitle", row.getRowTitle());
			Log.e("R title", row.getTitle());
			Log.e("R info", row.getInfo());
			Log.e("R keyval", row.getKeyValue());
			Log.e("R plcholder", row.getPlaceHolder());
			Log.e("R isRequired", Boolean.toString(row.isRequired()));
			Log.e("R isVisible", Boolean.toString(row.isVisible()));
			for (int q = 0; q < row.getPickerSelection().size(); q++) {
				Log.e("R picker", row.getPickerSelection().get(q));
			}
			// Only the mapper keys (the shown values) are logged, not what they map to.
			if (row.getMapper() != null) {
				for (String key : row.getMapper().keySet()) {
					Log.e("R mapper", key + "");
				}
			}
			Log.e("----", "--------------------------------");
		}
	}

	/** Generate JSON String for the SUBMIT ALL ROW DATA section. */
	protected String generateDataDictionary() {
		// Used only for the log line below.
		int length = ceaFormAllSectionsRowPOList.size();

		String finalString = "";
		Log.e("D length", length + "");
		// A repeated key keeps the value of the last row that has it.
		Map<String, String> inputDictionary = new HashMap<String, String>();
		for (int i = 0; i < ceaFormAllSectionsRowPOList.size(); i++) {
			CeaFormRowPO rowPO = ceaFormAllSectionsRowPOList.get(i);
			String rowVal = rowPO.getRowValue();
			Map<String, String> thisMapperAttribute = rowPO.getMapper();
			// The mapper turns the shown value into the submitted one; a value that is not in the
			// mapper maps to null and is sent as "". Example: with the mapper {"Yes"->"1"}, a row
			// value of "Yes" is sent as "1" and "Maybe" is sent as "".
			if (thisMapperAttribute != null) {
				rowVal = thisMapperAttribute.get(rowVal);
			}
			// Rows with an empty key, such as the header rows built by the adapt methods, are left
			// out.
			if (!StringUtil.isNullOrEmpty(rowPO.getKeyValue())) {
				inputDictionary.put(rowPO.getKeyValue(), StringUtil.isNullOrEmpty(rowVal) ? "" : rowVal);
			}
		}
		inputDictionary.put("formType", formType);
		inputDictionary.put("formId", formId);

		try {
			// If serialization fails, the error is logged and an empty string is returned.
			finalString = getJacksonObjMapper().writeValueAsString(inputDictionary);
			Log.e("D datadictionary", finalString);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return finalString;
	}

	/** this function converts a cea Form Section (CeaFormSectionPO) to a row (CeaFormRowPO) */
	protected ArrayList<CeaFormRowPO> adaptSectionPoAsRowPo(CeaFormSectionPO sectionPO) {
		ArrayList<CeaFormRowPO> temparray = new ArrayList<CeaFormRowPO>();
		// The header row is built with row type 11, and its value is the section title.
		CeaFormRowPO rowPO = new CeaFormRowPO(11);
		rowPO.setRowTitle("Title:" + sectionPO.getSectionTitle());
		rowPO.setRowValue(sectionPO.getSectionTitle());
		rowPO.setVisible(true);
		rowPO.setRequired(false);
		rowPO.setKeyValue("");
		rowPO.setPlaceHolder("");
		rowPO.setTitle("");
		rowPO.setInfo("");

		// Subtitle row built with row type 0; it is hidden when the subtitle is null or empty.
		CeaFormRowPO rowPO0 = new CeaFormRowPO(0);
		
		rowPO0.setRowTitle(sectionPO.getSectionSubtitle());
		rowPO0.setRowValue(sectionPO.getSectionSubtitle());
		
		// dynamically hide the subtitle if no subtitle
		if (StringUtil.isNullOrEmpty(sectionPO.getSectionSubtitle()))
			rowPO0.setVisible(false);
		else
			rowPO0.setVisible(true);
		
		rowPO0.setRequired(false);
		rowPO0.setKeyValue("");
		rowPO0.setPlaceHolder("");
		rowPO0.setTitle("");
		rowPO0.setInfo("");

		// Header first, then subtitle, so that callers appending the section rows get the display
		// order.
		temparray.add(rowPO);
		temparray.add(rowPO0);

		return temparray;
	}

	/** this function converts a T&C (CeaFormTermPO) to a row (CeaFormRowPO) */
	protected ArrayList<CeaFormRowPO> adaptTermPoAsRowPo(CeaFormTermPO termPO) {
		ArrayList<CeaFormRowPO> temparray = new ArrayList<CeaFormRowPO>();
		// A single row of type 11 holding the term; it is marked required, so validation fails if
		// the term text is empty.
		CeaFormRowPO rowPO = new CeaFormRowPO(11);
		rowPO.setRowTitle("Title:" + termPO.getTerm());
		rowPO.setRowValue(termPO.getTerm());
		rowPO.setVisible(true);
		rowPO.setRequired(true);
		rowPO.setKeyValue("");
		rowPO.setPlaceHolder("");
		rowPO.setTitle("");
		rowPO.setInfo("");

		temparray.add(rowPO);
		return temparray;
	}

	/** Helper to get key from value. */
	protected <T, E> T getKeyByValue(Map<T, E> map, E value) {
		// Returns the key of the first entry, in map iteration order, whose value equals the
		// argument; the value must be non-null, since equals is called on it.
		if (map == null)
			return null;
		for (Map.Entry<T, E> entry : map.entrySet()) {
			if (value.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		// Null is returned both when nothing matches and when the map is null.
		return null;
	}

	/** Set the title text. */
	protected void setTitleText(final TextView titleTextView, final String formNumberString) {
		// A non-numeric string throws NumberFormatException. Numbers other than 1, 5, 6, 7 and 8
		// leave the text unchanged. Example: "6" shows the form 6 title.
		int formNumber = Integer.parseInt(formNumberString);

		if (formNumber == 1 || formNumber == 5) {
			titleTextView.setText(getString(R.string.myExclusive_form5Saleofresidential));
		}

		if (formNumber == 6) {
			titleTextView.setText(getString(R.string.myExclusive_form6PageTitle));
		}

		if (formNumber == 7) {
			titleTextView.setText(getString(R.string.myExclusive_form7PageTitle));
		}

		if (formNumber == 8) {
			titleTextView.setText(getString(R.string.myExclusive_form8PageTitle));
		}

	}

	/** Clear focus on all EditText fields (unfocus). */
	protected void clearFocusOnAllFields(View view) {
		// Null views end this branch of the recursion.
		if (view == null)
			return;

		// Only LinearLayout children are visited, so EditTexts inside other kinds of view group
		// keep their focus.
		if (view instanceof LinearLayout) {
			// Looks up each child by index and recurses into it; the null check above covers any
			// index with no child.
			for (int i = 0, j = ((LinearLayout) view).getChildCount(); i <= j; i++) {
				clearFocusOnAllFields(((LinearLayout) view).getChildAt(i));
			}
		} else {
			// For each class you care about for this method, handle here:
			if (view instanceof EditText) {
				((EditText) view).clearFocus();
			}
		}
	}

}
