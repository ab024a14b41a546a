/*
 * Builds a checklist of property types for a search filter, returns the user's choices to the
 * caller and finishes. The launching intent's flags pick which groups appear, and a string-array
 * extra decides which boxes start checked. populateItems builds one map per row, generateTable
 * turns each row into a CheckBox tagged with its id and stores it in checkboxList, and on Done
 * getCheckedItems reads those tags back. getSelectedSubTpeId maps each checked id through
 * properties to a comma-separated subtype list and fills selectedModels as a side effect. For that
 * reason selectionDone must call it before reading selectedModels.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.listener.SelectPropertyTypeCheckBoxOnClickListener;

	public class RefineSearchSelectPropertyActivity extends Activity {

		/**
		 * Among the ids populateItems uses, each child id begins with the id of its group row,
		 * e.g. "12" All Private, "123" Condominiums, "1234" Condo/Apt.
		 */
		public final static String PROPERTY_TYPE_ANY = "1";
		public final static String PROPERTY_TYPE_CONDO_APART = "123";
		public final static String PROPERTY_TYPE_CONDO = "1234";
		public final static String PROPERTY_TYPE_LANDED = "124";
		public final static String PROPERTY_TYPE_APART = "1235";
		public final static String PROPERTY_TYPE_EXCLUSIVE_CONDO = "1236";
		public final static String PROPERTY_TYPE_WALK_UP = "1237";
		public final static String PROPERTY_TYPE_TERRACE = "1245";
		public final static String PROPERTY_TYPE_SEMI_D = "1246";
		public final static String PROPERTY_TYPE_DETACHED = "1247";
		public final static String PROPERTY_TYPE_CLUSTER = "1248";
		public final static String PROPERTY_TYPE_ALL_PRIVATE = "12";
		public final static String PROPERTY_TYPE_ALL_HDB = "13";
		public final static String PROPERTY_TYPE_HDB_1RM = "132";
		public final static String PROPERTY_TYPE_HDB_2RM = "133";
		public final static String PROPERTY_TYPE_HDB_3RM = "134";
		public final static String PROPERTY_TYPE_HDB_4RM = "135";
		public final static String PROPERTY_TYPE_HDB_5RM = "136";
		public final static String PROPERTY_TYPE_HDB_EXE = "137";
		public final static String PROPERTY_TYPE_HDB_HUDC = "138";
		public final static String PROPERTY_TYPE_HDB_JUMBO = "139";
		public final static String PROPERTY_TYPE_HDB_SHOP_HOUSE = "144";
		public final static String PROPERTY_TYPE_ALL_COMMERCIAL = "14";
		public final static String PROPERTY_TYPE_COMMERCIAL_OFFICE = "145";
		public final static String PROPERTY_TYPE_COMMERCIAL_RETAIL = "146";
		public final static String PROPERTY_TYPE_COMMERCIAL_SHOPHOUSE = "147";
		public final static String PROPERTY_TYPE_COMMERCIAL_WAREHOUSE = "148";
		public final static String PROPERTY_TYPE_COMMERCIAL_FACTORY = "149";

		/**
		 * Intent extra keys shared with the calling screen for passing selections in and results
		 * back.
		 */
		private static final String PARAM_SELECTED_PROPERTY_TYPE = "selectedPropertyType";
		private static final String PARAM_PROJECT_TYPE = "projectType";
		private static final String PARAM_SEARCH_BY = "searchBy";
		public static final String ITEM_SUBTYPE_ID = "subtypeId";
		private static final String PARAM_SEARCH_PROPERTY_TYPES = "searchPropertyTypes";
		public static final String PARAM_SEARCH_MODELS = "selectedModelTypes";

		/**
		 * Keys of each row map built by createItem.
		 */
		private static final String ITEM_PROPERTY_TYPE = "propertyType";
		private static final String ITEM_SPACING = "spacing";
		public static final String ITEM_PROPERTY_ID = "propertyTypeId";

		/**
		 * Holds one CheckBox per table row, in the same order as properties.
		 */
		private List<CheckBox> checkboxList;

		private List<Map<String, ?>> properties;
		private TableLayout tableLayout;

		/**
		 * Receives comma-terminated model names, e.g. "WALK-UP APT,", each time
		 * getSelectedSubTpeId runs.
		 */
		private String selectedModels = "";
		/**
		 * Subtype ids of group rows; getSelectedSubTpeId leaves them out of the subtype string.
		 */
		private HashSet<String> projectsPropertyType = new HashSet<String>(
				Arrays.asList("80", "81", "82", "85", "86"));

		/**
		 * Name of the boolean extra that switches on listing mode.
		 */
		public static String ISListing = "IsListing";

		private boolean isListing = false;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Read before the rest of setup because populateItems consults isListing to decide
			// whether to add the Cluster Houses row.
			isListing = getIntent().getBooleanExtra(ISListing, false);
			// Any exception during setup is logged, and the screen stays as far as it got.
			try {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.select_property_type_layout);
				checkboxList = new ArrayList<CheckBox>();

				Intent intent = getIntent();

				// The row list must exist before generateTable runs, and it stays in the
				// properties field for getSelectedSubTpeId.
				properties = populateItems(intent);

				TitleBar2 titleBar = (TitleBar2) findViewById(R.id.titlebar2);
				titleBar.setTitle(getResources().getString(
						R.string.propertyType));
				titleBar.setActionText(getResources().getString(R.string.done));
				titleBar.setActionHandler(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectionDone();
					}
				});

				tableLayout = (TableLayout) findViewById(R.id.TableLayoutPropertyType);
				generateTable(properties, intent);
			} catch (Exception e) {
				Log.e("BACKGROUND_PROC", e.getMessage());
			}
		}

		/**
		 * Adds one table row per data item: a label holding the indentation spaces, followed by a
		 * checkbox whose text is the type name and whose tag is its id.
		 */
		private void generateTable(List<Map<String, ?>> dataSet, Intent intent) {
			TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(
					TableRow.LayoutParams.FILL_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT);
			tableRowParams.setMargins(0, 0, 0, 1);
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			String[] selectedPropertyTypes = intent
					.getStringArrayExtra(PARAM_SELECTED_PROPERTY_TYPE);
			// Rows are appended in dataSet order, which keeps checkboxList aligned with
			// properties.
			for (Map<String, ?> data : dataSet) {
				TableRow tableRow = new TableRow(this);
				TextView label = new TextView(this);
				LinearLayout childLayout;

				label.setText((String) data.get(ITEM_SPACING));
				CheckBox cb = new CheckBox(this);
				cb.setText((String) data.get(ITEM_PROPERTY_TYPE));
				String propertyTypeId = (String) data.get(ITEM_PROPERTY_ID);
				// The tag carries the id that getCheckedItems later reads back.
				cb.setTag(propertyTypeId);
				cb.setChecked(containsPropertyType(selectedPropertyTypes,
						propertyTypeId));
				// The listener holds a reference to the shared checkboxList, which keeps growing
				// as later rows are added.
				cb.setOnClickListener(new SelectPropertyTypeCheckBoxOnClickListener(
						propertyTypeId, checkboxList));
				cb.setTextColor(Color.BLACK);
				boolean selected = cb.isSelected();
				checkboxList.add(cb);
				childLayout = new LinearLayout(this);
				childLayout.addView(label, linearLayoutParams);
				childLayout.addView(cb, linearLayoutParams);
				tableLayout.addView(tableRow, linearLayoutParams);
				tableRow.setLayoutParams(tableRowParams);
				tableRow.setPadding(5, 0, 0, 0);
				tableRow.addView(childLayout, tableRowParams);
			}
		}

		/**
		 * A null array means nothing was preselected. Matching is exact string equality, e.g.
		 * ["12","134"] with "134" gives true.
		 */
		private boolean containsPropertyType(String[] PropertyTypeLists,
				String propertyTypeId) {
			boolean doesContain = false;
			if (PropertyTypeLists != null) {
				for (int i = 0; i < PropertyTypeLists.length; i++) {
					if (PropertyTypeLists[i].equals(propertyTypeId)) {
						doesContain = true;
						break;
					}
				}
			}
			return doesContain;
		}

		private List<Map<String, ?>> populateItems(Intent intent) {
			// Bundle.getBoolean yields false for a missing key, so an absent flag hides its group.
			boolean displayHDB = intent.getExtras().getBoolean("displayHDB");
			boolean displayDistrict = intent.getExtras().getBoolean(
					"displayDistrict");
			boolean displayCommercial = intent.getExtras().getBoolean(
					"displayCommercial");
			boolean displayNew = intent.hasExtra("displayNew") ? intent
					.getExtras().getBoolean("displayNew") : false;

			// "Any" is always the first row, followed by the private, HDB and commercial groups in
			// that order. Group headers use spacing 5 and their children use 10 or 15, so nesting
			// shows as indentation.
			List<Map<String, ?>> contents = new LinkedList<Map<String, ?>>();
			contents.add(createItem(PROPERTY_TYPE_ANY, "Any",
					generateSpacing(1), ""));

			if (displayDistrict) {
				contents.add(createItem(PROPERTY_TYPE_ALL_PRIVATE,
						"All Private Residential", generateSpacing(5), "80"));
				contents.add(createItem(PROPERTY_TYPE_CONDO_APART,
						"Condominiums", generateSpacing(10), "6"));
				contents.add(createItem(PROPERTY_TYPE_CONDO, "Condo/Apt",
						generateSpacing(15), "7"));
				// Executive Condominium and Walk-Up Apartment appear only with displayNew, and
				// Cluster Houses only in listing mode.
				if (displayNew) {
					contents.add(createItem(PROPERTY_TYPE_EXCLUSIVE_CONDO,
							"Executive Condominium", generateSpacing(15), "21"));
					contents.add(createItem(PROPERTY_TYPE_WALK_UP,
							"Walk-Up Apartment", generateSpacing(15), "22"));
				}
				contents.add(createItem(PROPERTY_TYPE_LANDED, "Landed",
						generateSpacing(10), "85"));
				contents.add(createItem(PROPERTY_TYPE_TERRACE,
						"Terrace Houses", generateSpacing(15), "5"));
				contents.add(createItem(PROPERTY_TYPE_SEMI_D,
						"Semi-Detached Houses", generateSpacing(15), "8"));
				contents.add(createItem(PROPERTY_TYPE_DETACHED,
						"Detached Houses", generateSpacing(15), "10"));
				if (isListing)
					contents.add(createItem(PROPERTY_TYPE_CLUSTER,
							"Cluster Houses", generateSpacing(15), "23"));
			}
			if (displayHDB) {
				contents.add(createItem(PROPERTY_TYPE_ALL_HDB, "All HDB",
						generateSpacing(5), "81"));
				contents.add(createItem(PROPERTY_TYPE_HDB_1RM, "HDB 1 Rooms",
						generateSpacing(10), "16"));
				contents.add(createItem(PROPERTY_TYPE_HDB_2RM, "HDB 2 Rooms",
						generateSpacing(10), "17"));
				contents.add(createItem(PROPERTY_TYPE_HDB_3RM, "HDB 3 Rooms",
						generateSpacing(10), "1"));
				contents.add(createItem(PROPERTY_TYPE_HDB_4RM, "HDB 4 Rooms",
						generateSpacing(10), "2"));
				contents.add(createItem(PROPERTY_TYPE_HDB_5RM, "HDB 5 Rooms",
						generateSpacing(10), "3"));
				contents.add(createItem(PROPERTY_TYPE_HDB_EXE, "HDB Executive",
						generateSpacing(10), "4"));
				contents.add(createItem(PROPERTY_TYPE_HDB_HUDC, "HDB HUDC",
						generateSpacing(10), "18"));
				contents.add(createItem(PROPERTY_TYPE_HDB_JUMBO, "HDB Jumbo",
						generateSpacing(10), "19"));
			}
			if (displayCommercial) {
				contents.add(createItem(PROPERTY_TYPE_ALL_COMMERCIAL,
						"All Commercial", generateSpacing(5), "82"));
				contents.add(createItem(PROPERTY_TYPE_COMMERCIAL_OFFICE,
						"Office", generateSpacing(10), "11"));
				contents.add(createItem(PROPERTY_TYPE_COMMERCIAL_RETAIL,
						"Retail", generateSpacing(10), "12"));
				contents.add(createItem(PROPERTY_TYPE_COMMERCIAL_SHOPHOUSE,
						"Shop house", generateSpacing(10), "13"));
				contents.add(createItem(PROPERTY_TYPE_COMMERCIAL_WAREHOUSE,
						"Warehouse", generateSpacing(10), "14"));
				contents.add(createItem(PROPERTY_TYPE_COMMERCIAL_FACTORY,
						"Factory", generateSpacing(10), "15"));
				contents.add(createItem(PROPERTY_TYPE_HDB_SHOP_HOUSE,
						"HDB shophouse", generateSpacing(10), "20"));
			}

			return contents;
		}

		/**
		 * Returns spacing minus one spaces, e.g. 1 gives "", 5 gives four spaces and 15 gives
		 * fourteen. The loop stops only when i reaches spacing, so callers pass values of at least
		 * 1.
		 */
		private String generateSpacing(int spacing) {
			String spacingLabel = "";
			for (int i = 1; i != spacing; i++) {
				spacingLabel += " ";
			}
			return spacingLabel;
		}

		/**
		 * The subtype id is the code that getSelectedSubTpeId reports; "Any" passes "" so that it
		 * contributes nothing.
		 */
		private Map<String, ?> createItem(String propertyId,
				String propertyType, String spacing, String subtypeId) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put(ITEM_PROPERTY_ID, propertyId);
			item.put(ITEM_PROPERTY_TYPE, propertyType);
			item.put(ITEM_SPACING, spacing);
			item.put(ITEM_SUBTYPE_ID, subtypeId);
			return item;
		}

		/**
		 * Returns the tags of checked boxes in table order; when nothing is checked the result is
		 * an empty array, not null.
		 */
		public String[] getCheckedItems() {
			List<String> checkedItems = new ArrayList<String>();
			for (CheckBox cb : checkboxList) {
				if (cb.isChecked()) {
					String cbItem = (String) cb.getTag();
					checkedItems.add((String) cb.getTag());
				}
			}

			String[] retValue = new String[checkedItems.size()];
			int i = 0;
			for (String cbItem : checkedItems) {
				retValue[i] = cbItem;
				i++;
			}
			return retValue;
		}

		/**
		 * For each checked id, the method finds its row and sorts that row's subtype code. An
		 * empty code is skipped. Codes 21, 22 and 23 add a model name to selectedModels, and group
		 * codes in projectsPropertyType are dropped. Every other code goes into the result.
		 * Example: checked "12", "1234", "1236" and "132" give "7,16" and selectedModels
		 * "EXECUTIVE CONDOMINIUM,".
		 */
		private String getSelectedSubTpeId() {
			selectedModels = "";
			String[] selectedItems = getCheckedItems();
			String returnValue = "";
			for (int i = 0; i < selectedItems.length; i++) {
				String selectedId = selectedItems[i];
				for (Map<String, ?> item : properties) {
					if (((String) item.get(ITEM_PROPERTY_ID))
							.equals(selectedId)) {
						String key = (String) item.get(ITEM_SUBTYPE_ID);
						if (!"".equals(key)) {
							System.out.println("getSelectedSubTpeId key " + key);
							if ("21".equalsIgnoreCase(key)) {// for EXECUTIVE
																// CONDOMINIUM
								if (selectedModels == null
										|| selectedModels.equals("")) {
									selectedModels = "EXECUTIVE CONDOMINIUM,";
								} else {
									selectedModels += "EXECUTIVE CONDOMINIUM,";
								}
							} else if ("22".equalsIgnoreCase(key)) { // for
																		// WALK-UP
																		// APT
								if (selectedModels == null
										|| selectedModels.equals("")) {
									selectedModels = "WALK-UP APT,";
								} else {
									selectedModels += "WALK-UP APT,";
								}
							} else if ("23".equalsIgnoreCase(key)) { // for
																		// CLUSTER
																		// HOUSE
								if (selectedModels == null
										|| selectedModels.equals("")) {
									selectedModels = "CLUSTER HOUSE,";
								} else {
									selectedModels += "CLUSTER HOUSE,";
								}
							} else {
								if (!projectsPropertyType.contains(key)) { // if
																			// is
																			// not
																			// project's
																			// type
									returnValue += key + ",";
								}
							}
						}
						// Row ids are unique in the list, so the search stops at the first match.
						break;
					}
				}
			}
			// Removes the trailing comma left by the loop, e.g. "7,16," becomes "7,16";
			// selectedModels keeps its own trailing comma.
			if (returnValue.length() > 0) {
				String lastChar = returnValue.substring(returnValue.length() - 1, returnValue.length());
				if (lastChar.equals(","))
					returnValue = returnValue.substring(0, returnValue.length() - 1);
			}
			
			return returnValue;
		}

		/**
		 * Packs the checked ids, the subtype string and the model names into the result intent.
		 * The subtype extra is built first because building it fills selectedModels.
		 */
		private void selectionDone() {
			Intent result = new Intent();
			result.putExtra(PARAM_SELECTED_PROPERTY_TYPE, getCheckedItems());
			result.putExtra(PARAM_SEARCH_PROPERTY_TYPES,
					getSelectedSubTpeId());
			result.putExtra(PARAM_SEARCH_MODELS, selectedModels);
			System.out.println("selectionDone " + selectedModels);
			// Hands the result back to the launching activity and closes this screen.
			setResult(Activity.RESULT_OK, result);
			finish();
		}

	}
