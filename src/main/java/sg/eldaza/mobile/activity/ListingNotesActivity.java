/*
 * Lets a user edit extra notes on one property listing and post them to the server. The listing
 * arrives in the launching intent, and setViews fills the form from any stored additional info. It
 * also builds the folder list that sits on the second page of a view flipper. Pressing save
 * validates the fields, then either posts at once or first flips to the folder list, where tapping
 * a folder posts with that folder's client name. The server's updated listing is kept and handed
 * back to the caller by goBack.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.FolderListAdapter;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.common.AnimationUtil;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ListingAdditionaInfoPO;
import sg.eldaza.mobile.listener.OpenSavePhotoPageOnClickListener;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ListingNotesActivity extends BaseActivity implements
		View.OnClickListener, FolderListInterface {
	/**
	 * Sent as the "action" parameter for a plain save that is not tied to any folder.
	 */
	protected static String ACTION_AGENT_CONNECT_SAVE_ADDITIONAL_LISTING_INFO = "saveAdditionalListingInfo";
	/**
	 * Sent as the "action" parameter when a folder is tapped; the folder's client name is then
	 * added to the request as well.
	 */
	protected static String ACTION_AGENT_CONNECT_ADD_LISTING_TO_FOLDER_WITH_PROPERTY_INFO = "addListingToFolderWithListingPropertyInfo";
	private EditText remarksEditText;
	private EditText blkDescrEditText;
	private EditText floorEditText;
	private EditText unitEditText;
	private EditText valuationEditText;
	private EditText askingEditText;
	private Spinner unitDescrSpinner;
	private Spinner furnishSpinner;
	private Spinner orientationSpinner;
	private Spinner floorDescrSpinner;
	private Button   saveButton;
	private LinearLayout askingRow;
	private Spinner modelSpinner;
	private ImageView uploadPhotoImageView;
	private ViewFlipper flipper;
    private FolderListLayout folderListLayout;
	/**
	 * Read from the intent in getParametersFromIntent; setViews, save and every parameter builder
	 * dereference it, so it must be non-null.
	 */
	private HomeListingPO listingPO;
	/**
	 * Stays null until a save succeeds; goBack returns it only when it is set, so the caller can
	 * tell whether anything changed.
	 */
	private HomeListingPO newListingPO;
	/**
	 * Only the exact string "YES" can route a save through the folder list.
	 */
	private String fromSearchListing;
	public MultiSectionsAdapter2 multiAdapter;
    private Runnable saveInfoRunnable;
	
	public static String FOLDER_NAME;
	public static String LISTING_PROPERTIES;
	private String error;
	
	// task parameters
	protected static final String PARAM_APP_NAME = "appName";
	protected static final String PARAM_REMARKS = "remarks";
	protected static final String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";
	protected static final String PARAM_CLIENT_NAME = "clientName";
	protected static final String PARAM_FURNISHING = "furnishing";
	protected static final String PARAM_VALUATION = "valuation";
	protected static final String PARAM_BLOCK = "block";
	protected static final String PARAM_FLOOR = "floor";
	protected static final String PARAM_UNIT = "unit";
	protected static final String PARAM_UNIT_DESCR = "unitDescr";
	protected static final String PARAM_FLOOR_DESCR = "floorDescr";
	protected static final String PARAM_ORIENTATION = "orientation";
	protected static final String PARAM_MODEL = "model";
	protected static final String PARAM_ASKING_MIN = "askingMin";
	/**
	 * Sent with the fixed value "YES" only for the user's own listing, together with the asking
	 * price if one was entered.
	 */
	protected static final String PARAM_OWN_LISTING = "ownListing";

	/**
	 * Lets the single load-more row ask for the next page of folders without knowing how paging
	 * works.
	 */
	private interface LoadMoreListener {
		void loadMore();
	}


	@Override
	void getParametersFromIntent() {
		// The key "HomeListingPO" is the same one goBack uses for its result, so the caller reads
		// both directions with one key.
		listingPO = (HomeListingPO) getIntent().getSerializableExtra("HomeListingPO");
		fromSearchListing = getIntent().getStringExtra("fromSearchListing");
	}

	@Override
	int getRootLayout() {
		return R.layout.listing_notes_flipper;
	}

	@Override
	void setViews() {
		flipper = (ViewFlipper) findViewById(R.id.flipper_listingNotes);
		folderListLayout = (FolderListLayout) findViewById(R.id.second);
		remarksEditText = (EditText) findViewById(R.id.EditTextValueRemarks);
		blkDescrEditText = (EditText) findViewById(R.id.EditTextValueBlkDescr);
		floorEditText = (EditText) findViewById(R.id.EditTextValueFloor);
		unitEditText = (EditText) findViewById(R.id.EditTextValueUnit);
		valuationEditText = (EditText) findViewById(R.id.EditTextValueValuation);
		askingEditText = (EditText) findViewById(R.id.EditTextValueAsking);
		unitDescrSpinner = (Spinner) findViewById(R.id.spinnerValueUnitDescr);
		furnishSpinner = (Spinner) findViewById(R.id.spinnerValueFurnish);
		orientationSpinner = (Spinner) findViewById(R.id.spinnerValueOrientation);
		floorDescrSpinner = (Spinner) findViewById(R.id.spinnerValueFloorDescr);
		saveButton = (Button) findViewById(R.id.ButtonSave);
		saveButton.setOnClickListener(this);
		askingRow = (LinearLayout) findViewById(R.id.TableRowAsking);
		uploadPhotoImageView = (ImageView) findViewById(R.id.ImageView_UploadPhotos);
		/* Set Model */
		modelSpinner = (Spinner) findViewById(R.id.spinnerValueModel);
		// The model choices depend on the listing subtype, and the same subtype is used later to
		// restore and to read the selection.
		modelSpinner.setAdapter(getSpinnerAdapter(determineModelArray(listingPO
				.getSubtype()), android.R.layout.simple_spinner_item));
		// The model row is hidden, but its spinner is still read at save time. Position 0 yields
		// no model parameter, so a model is sent only when populateData selected another position.
		findViewById(R.id.layoutModel).setVisibility(View.GONE);
		
		// For the user's own listing the asking price is shown and can be edited, while block,
		// floor and unit are hidden and so stay as populateData set them.
		if (isOwnListing()) {
			askingRow.setVisibility(View.VISIBLE);
			askingEditText.setText(listingPO.getAskingPrice());
			
			// The photo-upload icon stays hidden for own listings that are neither exclusive nor
			// circle listings.
			if (listingPO.listingIsExclusiveOrCircleListing()) {
				uploadPhotoImageView.setVisibility(View.VISIBLE);
				uploadPhotoImageView
						.setOnClickListener(new OpenSavePhotoPageOnClickListener(
								this, listingPO.getId(), listingPO
										.getAddress()));
			}

			findViewById(R.id.layoutBlk).setVisibility(View.GONE);
			findViewById(R.id.layoutFloor).setVisibility(View.GONE);
			findViewById(R.id.layoutUnit).setVisibility(View.GONE);
		}

		// populate data, if required
		if (listingPO.getAdditionalInfo() != null)
			populateData(listingPO.getAdditionalInfo());
        ((RelativeLayout)(findViewById(R.id.relativeLayout_topMenu))).setVisibility(View.VISIBLE);
        // Two sections in order: the folders, then one load-more row. Because folders come first,
        // a list position below the folder count is also that folder's index.
        multiAdapter = new MultiSectionsAdapter2(this);
        multiAdapter.updateOrAddSection("folders", null, false, new FolderListAdapter(
                this, folderListLayout.folderList, folderListLayout.isShowNextImage, folderListLayout.listingIdMapBadgeNum));
        multiAdapter.updateOrAddSection("loadMore", null, false, new LoadMoreAdapter(this,
                new LoadMoreListener() {
                    @Override
                    public void loadMore() {
                        // Moves the paging offset forward by one page of 10, for example from 0 to
                        // 10, before asking for more folders.
                        folderListLayout.startIndex += 10;
                        folderListLayout.loadFolders(true);
                    }
                }));
        folderListLayout.setAdapter(multiAdapter);
        folderListLayout.getListView().setAdapter(multiAdapter);
	}

	/**
	 * Turns each stored string back into a spinner position by searching its value array; a value
	 * that is missing or unknown selects position 0.
	 */
	private void populateData(ListingAdditionaInfoPO dataPO) {
		remarksEditText.setText(dataPO.getRemarks());
		blkDescrEditText.setText(dataPO.getBlk());
		floorEditText.setText(dataPO.getFloor());
		unitEditText.setText(dataPO.getUnit());
		valuationEditText.setText(dataPO.getValuation());
		unitDescrSpinner.setSelection(getSelectedIdx(R.array.unitDescValue,
				dataPO.getUnitType()));
		furnishSpinner.setSelection(getSelectedIdx(R.array.furnishValue, dataPO
				.getFurnishing()));
		orientationSpinner.setSelection(getSelectedIdx(
				R.array.orientationValue, dataPO.getOrientation()));
		floorDescrSpinner.setSelection(getSelectedIdx(R.array.floorDescValue,
				dataPO.getFloorDescr()));
		modelSpinner.setSelection(getSelectedIdx(determineModelArray(listingPO
				.getSubtype()), dataPO.getModel()));
	}

	/**
	 * Maps the subtype code to a model array. For example, "3" gives hdb5RmModelValue, while null,
	 * empty or any code outside 1 to 5 gives otherModelValue.
	 */
	private int determineModelArray(String subtype) {
		if (StringUtil.isNullOrEmpty(subtype)) {
			return R.array.otherModelValue;
		} else if ("1".equals(subtype)) {
			return R.array.hdb3RmModelValue;
		} else if ("2".equals(subtype)) {
			return R.array.hdb4RmModelValue;
		} else if ("3".equals(subtype)) {
			return R.array.hdb5RmModelValue;
		} else if ("4".equals(subtype)) {
			return R.array.hdbExecModelValue;
		} else if ("5".equals(subtype)) {
			return R.array.terraceModelValue;
		}
		return R.array.otherModelValue;
	}


	/**
	 * Builds a spinner adapter from a string-array resource, with the standard drop-down row
	 * layout for the opened list.
	 */
	private ArrayAdapter<CharSequence> getSpinnerAdapter(int modelArray,
			int layoutId) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, modelArray, layoutId);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ButtonSave) {

            // The folder list is emptied on every save press, even when validation then fails and
            // nothing is loaded.
            folderListLayout.folderList.clear();
			String error = validate();
			if (StringUtil.isNullOrEmpty(error)) {
				save();
			} else
				showAlertDialog(getString(R.string.app_name), error);
		}
	}

    /**
     * Only when the listing came from search, has no agent-connect property id, and is not the
     * user's own listing does the user pick a folder first. Every other case posts straight away
     * with no client name.
     */
    public void save() {
        if ("YES".equals(fromSearchListing) && (StringUtil.isNullOrEmpty(listingPO.getAgentConnectListingPropertyId())) && !isOwnListing()) {
            showFolderListView();
            folderListLayout.loadFolders(false);
        } else {
            saveAdditionalInfo(ACTION_AGENT_CONNECT_SAVE_ADDITIONAL_LISTING_INFO, null, false);
        }
    }

	/**
	 * Builds a one-element JSON array naming the listing. The agent-connect id is used when
	 * present, otherwise the plain id, for example [{"id":"123","exclusive":...}] when the
	 * agent-connect id is empty. If building it throws, the error is logged and "" is sent
	 * instead.
	 */
	private String convertListingListToString(){
		String queryString = "";
		JSONArray listingArray = new JSONArray();
		try {
			JSONObject listingJSONObject = new JSONObject();
            listingJSONObject.put("id", StringUtil.isNullOrEmpty(listingPO.getAgentConnectListingPropertyId()) ? 
            		                           listingPO.getId() : listingPO.getAgentConnectListingPropertyId());
			listingJSONObject.put("exclusive", listingPO.getExclusive());
			listingArray.put(listingJSONObject);

			queryString = listingArray.toString();
		}catch (Exception e){
			Log.e("Error", e.getMessage());
		}
		return queryString;
	}

	/**
	 * Only fields the user filled in are sent. Empty text fields are left out, and spinners are
	 * left out when their key at the selected position is the empty string.
	 */
	private Map<String, String> populateSaveInfoParameterMap(String action, String folderName) {
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("action", action);

		String remarks = remarksEditText.getText().toString();
		String valuation = valuationEditText.getText().toString();
		String blk = blkDescrEditText.getText().toString();
		String floor = floorEditText.getText().toString();
		String unit = unitEditText.getText().toString();

		parameterMap.put(PARAM_LISTING_PROPERTY_ID, convertListingListToString());

		if (!"".equals(getFurnishingValue())) {
			parameterMap.put(PARAM_FURNISHING, getFurnishingValue());
		}
		if (!StringUtil.isNullOrEmpty(remarks)) {
			parameterMap.put(PARAM_REMARKS, remarks);
		}
		if (!StringUtil.isNullOrEmpty(valuation)) {
			parameterMap.put(PARAM_VALUATION, valuation);
		}
		if (!StringUtil.isNullOrEmpty(blk)) {
			parameterMap.put(PARAM_BLOCK, blk);
		}
		if (!StringUtil.isNullOrEmpty(floor)) {
			parameterMap.put(PARAM_FLOOR, floor);
		}
		if (!StringUtil.isNullOrEmpty(unit)) {
			parameterMap.put(PARAM_UNIT, unit);
		}
		if (!"".equals(getUnitDescrValue())) {
			parameterMap.put(PARAM_UNIT_DESCR, getUnitDescrValue());
		}
		if (!"".equals(getFloorDescrValue())) {
			parameterMap.put(PARAM_FLOOR_DESCR, getFloorDescrValue());
		}
		if (!"".equals(getOrientationDescrValue())) {
			parameterMap.put(PARAM_ORIENTATION, getOrientationDescrValue());
		}
		if (!"".equals(getModelValue(listingPO.getSubtype()))) {
			parameterMap
					.put(PARAM_MODEL, getModelValue(listingPO.getSubtype()));
		}
		// Null on the plain-save path, so clientName is only sent when a folder was tapped.
		if (folderName != null) {
			parameterMap.put(PARAM_CLIENT_NAME, folderName);
		}
		if (isOwnListing()) {
			parameterMap.put(PARAM_OWN_LISTING, "YES");

			String asking = askingEditText.getText().toString();
			if (!StringUtil.isNullOrEmpty(asking))
				parameterMap.put(PARAM_ASKING_MIN, asking);
		}

		return parameterMap;
	}

	/**
	 * Posts the parameters to the cobroke endpoint, expecting the reply under "listing". That
	 * object is mapped with Jackson into newListingPO. hideFolders tells whether the request came
	 * from the folder page, which picks the success message and flips back to the form.
	 */
	private void saveAdditionalInfo(final String action, final String folderName, final boolean hideFolders) {

		String url = PackageUtil.getBaseUrl(this)
				+ "/mobile/cobroke/postCobrokeListing2.cobroke";
		new SimpleRequestResponseTask(this, url,
				populateSaveInfoParameterMap(action, folderName), "listing",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject jsonObj)
							throws Exception {
						JSONObject jsonObj1 = (JSONObject) jsonObj
								.get("listing");
						
						ListingNotesActivity.this.newListingPO = getJacksonObjMapper().readValue(jsonObj1.toString(),
								HomeListingPO.class);
						
						if (hideFolders) {
							showAlertDialog(
									ListingNotesActivity.this
											.getString(R.string.app_name),
									ListingNotesActivity.this
											.getString(R.string.listingNotes_listingInfoAddedSuccessfully));
							hideFolders();
						} else
							showAlertDialog(
									ListingNotesActivity.this
											.getString(R.string.app_name),
									ListingNotesActivity.this
											.getString(R.string.listingNotes_listingInfoSaveSuccessfully));
					}

				}).execute();

	}
	
	/**
	 * Returns the flipper to the form page, sliding the new view in from the top and the old one
	 * out to the bottom.
	 */
	private void hideFolders(){
		flipper.setInAnimation(AnimationUtil.inFromTopAnimation());
		flipper.setOutAnimation(AnimationUtil.outToBottomAnimation());
		flipper.showPrevious();
	}
	
	/**
	 * Moves the flipper forward to the folder page with the opposite slide, the reverse of
	 * hideFolders.
	 */
	private void showFolders(){
		flipper.setInAnimation(AnimationUtil.inFromBottomAnimation());
		flipper.setOutAnimation(AnimationUtil.outToTopAnimation());
		flipper.showNext();
	}

	/**
	 * Takes the entry at idx with no bounds check, so a position past the array's end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getSelectedValue(int arrayId, int idx) {
		return getResources().getStringArray(arrayId)[idx];
	}

	/**
	 * Returns the first index whose entry equals value, or 0 when nothing matches, including when
	 * value is null.
	 */
	private int getSelectedIdx(int arrayId, String value) {
		String[] valuesArray = getResources().getStringArray(arrayId);
		for (int i = 0; i < valuesArray.length; i++) {
			if (valuesArray[i].equals(value))
				return i;
		}
		return 0;
	}

	private String getModelValue(String subtype) {
		// For an ArrayAdapter the item id is the position, so this is the selected index. Position
		// 0 stands for no model chosen.
		int idx = (int) modelSpinner.getSelectedItemId();
		if (idx == 0)
			return "";
		else {
			return getSelectedValue(determineModelArray(subtype), idx);
		}
	}

	private String getFurnishingValue() {
		int idx = (int) furnishSpinner.getSelectedItemId();
		// The position is read against the key array, while populateData matched against
		// furnishValue, so both arrays must keep the same order. The same holds for the unit,
		// floor and orientation getters below.
		return getSelectedValue(R.array.furnishKey, idx);
	}

	private String getUnitDescrValue() {
		int idx = (int) unitDescrSpinner.getSelectedItemId();
		return getSelectedValue(R.array.unitDescKey, idx);
	}

	private String getFloorDescrValue() {
		int idx = (int) floorDescrSpinner.getSelectedItemId();
		return getSelectedValue(R.array.floorDescKey, idx);
	}

	private String getOrientationDescrValue() {
		int idx = (int) orientationSpinner.getSelectedItemId();
		return getSelectedValue(R.array.orientationKey, idx);
	}

	/**
	 * Any capitalisation of "yes" counts; null or any other text means the listing is not the
	 * user's own.
	 */
	private boolean isOwnListing() {
		String ownListing = listingPO.getOwnListing();
		return ownListing != null
				&& ownListing.equalsIgnoreCase("Yes");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Collects one line per bad field and prefixes the whole text with "Error:". It returns ""
	 * when every field passes. For example, floor "3A" and unit "x" give "Error:\nFloor is not
	 * valid.\nUnit is not valid.".
	 */
	private String validate() {
		String error = "";

		if (isOwnListing()) {
			String askingStr = askingEditText.getText().toString();
			if (!StringUtil.isNullOrEmpty(askingStr)) {
				try {
					// Only a NumberFormatException marks the price as invalid; the converted value
					// itself is discarded.
					CommonUtil.convertPriceStringToInteger(askingStr);
				} catch (NumberFormatException e) {
					error += "\nAsking is not valid.";
				}
			}
		}

		String blkStr = blkDescrEditText.getText().toString();
		// A block of 11 or more characters is rejected; exactly 10 passes.
		if (!StringUtil.isNullOrEmpty(blkStr) && blkStr.length() > 10) {
			error += "\nBlk should be less than 10 characters.";
		}

		String floorStr = floorEditText.getText().toString();
		if (!StringUtil.isNullOrEmpty(floorStr)) {
			try {
				// Integer.parseInt accepts signed whole numbers such as "-3". It rejects text such
				// as "3A", decimals, and anything beyond the int range.
				Integer.parseInt(floorStr);
			} catch (NumberFormatException e) {
				error += "\nFloor is not valid.";
			}
		}

		String unitStr = unitEditText.getText().toString();
		if (!StringUtil.isNullOrEmpty(unitStr)) {
			try {
				Integer.parseInt(unitStr);
			} catch (NumberFormatException e) {
				error += "\nUnit is not valid.";
			}
		}

		String valuationStr = valuationEditText.getText().toString();
		if (!StringUtil.isNullOrEmpty(valuationStr)) {
			try {
				CommonUtil.convertPriceStringToInteger(valuationStr).toString();
			} catch (NumberFormatException e) {
				error += "\nValuation is not valid.";
			}
		}

		if (!StringUtil.isNullOrEmpty(error))
			error = "Error:" + error;
		return error;
	}

	@Override
	public void deleteFolder(String folderName) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped position is used directly as an index into the folder list, and the chosen
		// folder's client name is sent with the request.
		final String folderName = folderListLayout.getFolderList().get(position).getClientName().toString();
		saveAdditionalInfo(ACTION_AGENT_CONNECT_ADD_LISTING_TO_FOLDER_WITH_PROPERTY_INFO, folderName, true);

	}

	@Override
	public void addNewFolder(View view) {
        folderListLayout.addNewFolder(false);
	}

	@Override
	public void hideFolderListView(View view) {
		hideFolders();
	}
    @Override
    public void showFolderListView() {
        showFolders();
    }

	public void goBack(View v) {
		
		Intent intent = new Intent();
		if (newListingPO != null) {
			intent.putExtra("HomeListingPO", newListingPO);
		}
		// Result code 1 is set whether or not a save happened; the listing extra is present only
		// after a successful save.
		ListingNotesActivity.this.setResult(1,intent);
		finish();
	}

    /**
     * Adapter for the single "load more" row at the end of the folder list; getCount always
     * reports one row.
     */
    private class LoadMoreAdapter extends SimpleBaseAdapter {

        private Context context;
        private LoadMoreListener listener;


        public LoadMoreAdapter(Context context, LoadMoreListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused as is, and a new one is inflated only when none is
                // offered.
                convertView = View.inflate(context, R.layout.valuation_requests_row_load_more, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.textView_loadMore);
            // The click handler is set again on every getView call, so a reused row always calls
            // this adapter's listener.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.loadMore();
                }
            });
            return convertView;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }
		
}
