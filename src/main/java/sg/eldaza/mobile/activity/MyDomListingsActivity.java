/*
 * Loads the user's active listings with their DOM figures in one server request and shows them in
 * a list below three DOM averages. setViews creates the parallel lists and binds the views, then
 * calls retrieveListings, which posts findActiveListingsWithDom asking for both quality and
 * non-quality listings. The response handler shows the hdb, privateNonLanded and landed averages.
 * It parses every listing with Gson into a ProjectPO and appends its fields to the parallel lists,
 * quality listings first. getListItems then zips those lists into one map per row for
 * DomListViewAdapter. onWindowFocusChanged separately records where the quality-listings layout
 * sits in the window.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.DomListViewAdapter;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyDomListingsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/** View Declarations */
	private ImageView imageView_backButton;
	/**
	 * Starts with a MultiSectionsAdapter and is given a DomListViewAdapter once the listings
	 * response is handled.
	 */
	private ListView listView;
	private TextView averageHdb;
	private TextView averagePrivate;
	private TextView averageLanded;
	
	private MultiSectionsAdapter adapter;
	public DomListViewAdapter listViewAdapter;
	public LinearLayout qualityListings;
	public TextView txtQualityHeader;

	/** Conversion Declarations*/
	public int totalQuality = 0;
	public boolean showNonQuality = false;
	/**
	 * Whole-number DOM averages parsed from the response, kept alongside the same values shown as
	 * text in the three TextViews.
	 */
	public int avrgHdb = 0;
	public int avrgPrivate = 0;
	public int avrgLanded = 0;
	/**
	 * Index of the last quality listing once the first loop ends. With three quality listings it
	 * ends as 2.
	 */
	public int x = 0;
	/**
	 * Window y coordinate of the qualityListings layout, refreshed on every window focus change.
	 */
	public int activeQualityListingPosition = 0;
	/**
	 * Combined index x + i, computed for each non-quality listing to find the first one.
	 */
	public int n = 0;

	/** Listing Data **/
	private List<String> imageURLs;
	/**
	 * Parallel lists: index i in each of them describes the same listing, with quality listings
	 * before non-quality ones. Every list read by getListItems must therefore get exactly one
	 * entry per listing.
	 */
	private List<String> projectNames;
	private List<String> projectIds;
	private List<String> listingIds;
	private List<String> refIds;
	private List<String> encryptedIds;
	private List<String> refTypes;
	private List<String> projectForSaleOrRent;
	private List<String> prices;
	private List<String> sizes;
	private List<String> buildSizes;
	private List<String> bedrooms;
	private List<String> hasLatestNote;
	private List<String> liveInd;
	private List<String> agentConnectTagIds;
	private List<String> builts;

	private List<String> cdResearchType;
	private List<String> address;
	private List<String> postalCode;
	private List<String> block;
	private List<String> floor;
	private List<String> unitNumber;
	private List<String> quality;
	private List<String> exclusive;
	private List<String> almsUniqueListing;
	private List<String> almsListing;
	private List<String> source;
	private List<String> dom;
	private List<String> dateDomAuditInitiated;
	private List<String> model;
	private List<String> pcCode;
	private List<String> pcCodePublishing;
	private List<String> xListingInd;
	/**
	 * Holds "true" only at the first non-quality listing and "false" everywhere else. The value is
	 * copied into each row map under showNonQualityHeader.
	 */
	private List<String> showNonQualityHeader;
	private List<VirtualTourPO> virtualTour;
	private List<String> listingType;

	//Set data for quality listing header inside listviewadapter
	private List<Map<String, Object>> listItems;
	private List<Map<String, String>> listingIdMapXValue;

	/** Activity Constants **/
	private int startIndex = 0;

	/**
	 * Every list must exist before retrieveListings runs, since the response handler appends to
	 * them.
	 */
	@Override
	void setViews() {

		// Array Initialization
		imageURLs = new ArrayList<String>();
		projectNames = new ArrayList<String>();
		projectIds = new ArrayList<String>();
		listingIds = new ArrayList<String>();
		refIds = new ArrayList<String>();
		encryptedIds = new ArrayList<String>();
		refTypes = new ArrayList<String>();
		projectForSaleOrRent = new ArrayList<String>();
		prices = new ArrayList<String>();
		sizes = new ArrayList<String>();
		buildSizes = new ArrayList<String>();
		bedrooms = new ArrayList<String>();
		listItems = new ArrayList<Map<String, Object>>();
		listingIdMapXValue = new ArrayList<Map<String, String>>();
		hasLatestNote = new ArrayList<String>();
		liveInd = new ArrayList<String>();
		agentConnectTagIds = new ArrayList<String>();
		builts = new ArrayList<String>();

		cdResearchType = new ArrayList<String>();
		address = new ArrayList<String>();
		postalCode = new ArrayList<String>();
		block = new ArrayList<String>();
		floor = new ArrayList<String>();
		unitNumber = new ArrayList<String>();
		quality = new ArrayList<String>();
		exclusive = new ArrayList<String>();
		almsUniqueListing = new ArrayList<String>();
		almsListing = new ArrayList<String>();
		source = new ArrayList<String>();
		dom = new ArrayList<String>();
		dateDomAuditInitiated = new ArrayList<String>();
		model = new ArrayList<String>();
		pcCode = new ArrayList<String>();
		pcCodePublishing = new ArrayList<String>();
		xListingInd = new ArrayList<String>();
		showNonQualityHeader = new ArrayList<String>();

		virtualTour = new ArrayList<VirtualTourPO>();

		imageView_backButton = (ImageView) findViewById(R.id.imageView_back);
		imageView_backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		listView = (ListView) findViewById(R.id.listView_result);
		averageHdb = (TextView) findViewById(R.id.averageHdb);
		averagePrivate = (TextView) findViewById(R.id.averagePrivate);
		averageLanded = (TextView) findViewById(R.id.averageLanded);
		
		// Gives the list an adapter before any data arrives. The response handler replaces it with
		// DomListViewAdapter.
		adapter = new MultiSectionsAdapter(this, 50);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);


		qualityListings = (LinearLayout) findViewById(R.id.qualityListings);
		txtQualityHeader = (TextView) findViewById(R.id.txtQualityHeader);

		// Called last, after all views are bound, because the response handler writes into
		// averageHdb and the other views.
		retrieveListings();
	}

	 /**
	  * getLocationInWindow fills location with x then y, and only y is kept. Reading it on a focus
	  * change takes the position after the layout has been placed.
	  */
	 @Override
	    public void onWindowFocusChanged(boolean hasFocus) {
	        super.onWindowFocusChanged(hasFocus);
	        int[] location = new int[2];
	        qualityListings.getLocationInWindow(location);
	        int y = location[1];
	        activeQualityListingPosition = y;
	    }

	private void retrieveListings() {
		// Both flags are "true", so quality and non-quality listings come back from a single call,
		// with maxResults sent as 50.
		Map<String, String> request = new HashMap<String, String>();
		request.put("action", "findActiveListingsWithDom");
		request.put("isQualityListings", "true");
		request.put("isNonQualityListings", "true");
		request.put("maxResults", "50");

		// The URL is the package base URL plus Constants.domListings. The callback below receives
		// the parsed JSON response.
		SimpleRequestResponseTask srrt = new SimpleRequestResponseTask(MyDomListingsActivity.this,
				(PackageUtil.getBaseUrl(MyDomListingsActivity.this) + Constants.domListings), request, "",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject jsonObject) throws Exception {
						// The response must hold averageDom, qualityListings and
						// nonQualityListings objects, and each listing group must hold a
						// listingPOs array. A missing key makes get or getJSONArray throw
						// JSONException.
						JSONObject avrDomtNode = ((JSONObject) jsonObject.get("averageDom"));
						JSONObject qualitytNode = ((JSONObject) jsonObject.get("qualityListings"));
						JSONArray qualityListings = qualitytNode.getJSONArray("listingPOs");
						// Kept so the non-quality loop can tell where the quality section ends.
						totalQuality = qualityListings.length();
						JSONObject noqualitytNode= ((JSONObject) jsonObject.get("nonQualityListings"));
						JSONArray noqualityListings = noqualitytNode.getJSONArray("listingPOs");
						averageHdb.setText(avrDomtNode.getString("hdb"));
						averagePrivate.setText(avrDomtNode.getString("privateNonLanded"));
						averageLanded.setText(avrDomtNode.getString("landed"));

						// parseInt needs whole-number strings, so a value such as "12.5" throws
						// NumberFormatException.
						avrgHdb =Integer.parseInt(avrDomtNode.getString("hdb"));
						avrgPrivate = Integer.parseInt(avrDomtNode.getString("privateNonLanded"));
						avrgLanded = Integer.parseInt(avrDomtNode.getString("landed"));

						// Add Quality Listings
						for (int i = 0; i < qualityListings.length(); i++) {
							JSONObject jobjj = qualityListings.getJSONObject(i);
							// The TypeToken yields ProjectPO's Type, so Gson maps the listing's
							// JSON fields onto a new ProjectPO.
							Type type = new TypeToken<ProjectPO>() {
							}.getType();

							Gson gson = new Gson();
							ProjectPO projectPO = gson.fromJson(jobjj.toString(), type);

							encryptedIds.add(projectPO.getEncryptedId());
							listingIds.add(projectPO.getId());
							projectForSaleOrRent.add(projectPO.getType());


							//Convert image url string to replace space with %20
							String listingPhoto = projectPO.getListingPhoto();
							// replaceAll treats its first argument as a regex, here a single
							// space, so "a b.jpg" becomes "a%20b.jpg". No other characters are
							// encoded.
							imageURLs.add(listingPhoto.replaceAll(" ", "%20"));

							projectNames.add(projectPO.getName());
							projectIds.add(projectPO.getId());
							prices.add(projectPO.getAskingPrice());
							sizes.add(projectPO.getSize2());
							buildSizes.add(projectPO.getBuilt());
							bedrooms.add(projectPO.getRooms());
							liveInd.add(projectPO.getLiveInd());

							cdResearchType.add(String.valueOf(projectPO.getCdResearchSubtype()));
							address.add(projectPO.getCdResearchSubtype());
							postalCode.add(projectPO.getPostalCode());
							quality.add(projectPO.getQuality());
							exclusive.add(projectPO.getExclusive());
							almsUniqueListing.add(projectPO.getAlmsUniqueListing());
							almsListing.add(projectPO.getAlmsListing());
							source.add(projectPO.getSource());
							refTypes.add(projectPO.getListingType());
							// Always "false" here, since no note status is read from the response.
							hasLatestNote.add("false");
							dom.add(projectPO.getDom());
							dateDomAuditInitiated.add(projectPO.getDateDomAuditInitiated());
							model.add(projectPO.getModel());
							pcCode.add(projectPO.getPcCode());
							pcCodePublishing.add(projectPO.getPcCodePublishing());
							xListingInd.add(projectPO.getXlistingInd());
							block.add(projectPO.getBlock());
							floor.add(projectPO.getFloor());
							unitNumber.add(projectPO.getUnitNumber());
							virtualTour.add(projectPO.getVirtualTour());

							// Quality listings never carry the non-quality header flag.
							showNonQualityHeader.add("false");

							// After the loop this holds the last quality index, which the next
							// loop adds to.
							x = i;
						}

						// Add Non Quality Listings
						for (int i = 0; i < noqualityListings.length(); i++) {
							JSONObject jobjj = noqualityListings.getJSONObject(i);
							Type type = new TypeToken<ProjectPO>() {
							}.getType();

							Gson gson = new Gson();
							ProjectPO projectPO = gson.fromJson(jobjj.toString(), type);

							// Show the non-quality header only on the first non-quality listing
							n = x+i;
							// Worked example: with totalQuality 3, x is 2. At i 0, n is 2 and n+1
							// equals 3, so this listing is flagged "true". At i 1, n+1 is 4, so
							// the flag is "false". Only the first non-quality listing gets the
							// header.
							if(totalQuality ==(n+1)){//+1 coz loop starts at 0
								showNonQualityHeader.add("true");
							} else {
								showNonQualityHeader.add("false");
							}


							// The same appends as in the quality loop, into the same lists, so the
							// indices keep lining up.
							encryptedIds.add(projectPO.getEncryptedId());
							listingIds.add(projectPO.getId());
							projectForSaleOrRent.add(projectPO.getType());

							//Convert image url string to replace space with %20
							String listingPhoto = projectPO.getListingPhoto();
							imageURLs.add(listingPhoto.replaceAll(" ", "%20"));

							projectNames.add(projectPO.getName());
							projectIds.add(projectPO.getId());
							prices.add(projectPO.getAskingPrice());
							sizes.add(projectPO.getSize2());
							buildSizes.add(projectPO.getBuilt());
							bedrooms.add(projectPO.getRooms());
							liveInd.add(projectPO.getLiveInd());

							cdResearchType.add(String.valueOf(projectPO.getCdResearchSubtype()));
							address.add(projectPO.getCdResearchSubtype());
							postalCode.add(projectPO.getPostalCode());
							quality.add(projectPO.getQuality());
							exclusive.add(projectPO.getExclusive());
							almsUniqueListing.add(projectPO.getAlmsUniqueListing());
							almsListing.add(projectPO.getAlmsListing());
							source.add(projectPO.getSource());
							refTypes.add(projectPO.getListingType());
							hasLatestNote.add("false");
							dom.add(projectPO.getDom());
							dateDomAuditInitiated.add(projectPO.getDateDomAuditInitiated());
							model.add(projectPO.getModel());
							pcCode.add(projectPO.getPcCode());
							pcCodePublishing.add(projectPO.getPcCodePublishing());
							xListingInd.add(projectPO.getXlistingInd());
							block.add(projectPO.getBlock());
							floor.add(projectPO.getFloor());
							unitNumber.add(projectPO.getUnitNumber());
							virtualTour.add(projectPO.getVirtualTour());
						}

						
						// listItems is the list object the adapter is built over, so it is cleared
						// and refilled in place rather than reassigned.
						listItems.clear();
						listItems.addAll(getListItems());

						// With startIndex 0, a new DomListViewAdapter is built over listItems and
						// set on the list. Otherwise the existing adapter is refreshed and the
						// load-more list is told that loading has finished.
						if (startIndex == 0) {
							listViewAdapter = new DomListViewAdapter(MyDomListingsActivity.this, listItems,listingIdMapXValue);
							listView.setAdapter(listViewAdapter);
						}
						else {
							// A fresh array sized to the new row count gives one checkbox state
							// per row. Earlier checked states are dropped.
							listViewAdapter.checkBoxState = new boolean[listItems.size()];
							listViewAdapter.notifyDataSetChanged();
							((LoadMoreListView) listView).onLoadMoreComplete();
						}
					}
				}).setCheckResponse(false);

		srrt.execute();
	}

	protected static String	ACTION_AGENT_CONNECT_LOAD_TRANSACTIONS	= "loadTransactionsByProject";
	protected static final String PARAM_APP_NAME = "appName";
	/**
	 * Builds a request map holding only the action loadTransactionsByProject.
	 */
	public Map<String, String> populateRequestParameterMap() {

		Map<String, String> param = new HashMap<String, String>();
		param.put("action", ACTION_AGENT_CONNECT_LOAD_TRANSACTIONS);

		return param;
	}

	/**
	 * Opens MyTransactionsListingActivity only when the tapped item is a ProjectPO, passing it as
	 * the "ProjectPO" extra. Any other item type is ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getItemAtPosition(position) instanceof ProjectPO) {
			ProjectPO item = (ProjectPO) parent.getItemAtPosition(position);

			Intent intentProjectDetail = new Intent(MyDomListingsActivity.this, MyTransactionsListingActivity.class);
			intentProjectDetail.putExtra("ProjectPO", item);
			startActivity(intentProjectDetail);

		}
	}

	@Override
	int getRootLayout() {
		return R.layout.my_dom_listings;
	}

	/**
	 * No extras are read, because the screen needs no input to start its request.
	 */
	@Override
	void getParametersFromIntent() {

	}


	/**
	 * Builds one map per index from 0 to encryptedIds.size() - 1, reading that same index from
	 * each parallel list. A list shorter than encryptedIds would make get throw
	 * IndexOutOfBoundsException. Values are the stored strings, except virtualTour, which holds
	 * the VirtualTourPO object.
	 */
	private List<Map<String, Object>> getListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

		for (int i = 0; i<encryptedIds.size(); i++){
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("projectSaleOrRent", projectForSaleOrRent.get(i));
			listItem.put("imageURL", imageURLs.get(i));
			listItem.put("projectName", projectNames.get(i));
			listItem.put("projectId", projectIds.get(i));
			listItem.put("listingId", listingIds.get(i));
			listItem.put("encryptedId", encryptedIds.get(i));
			listItem.put("size", sizes.get(i));
			listItem.put("buildSize", buildSizes.get(i));
			listItem.put("room", bedrooms.get(i));
			listItem.put("askingPrice", prices.get(i));
			listItem.put("hasLatestNote", hasLatestNote.get(i));
			listItem.put("liveInd", liveInd.get(i));
			listItem.put("cdResearchType", cdResearchType.get(i));
			listItem.put("address", address.get(i));
			listItem.put("postalCode", postalCode.get(i));
			listItem.put("block", block.get(i));
			listItem.put("quality", quality.get(i));
			listItem.put("exclusive", exclusive.get(i));
			listItem.put("almsUniqueListing", almsUniqueListing.get(i));
			listItem.put("almsListing", almsListing.get(i));
			listItem.put("source", source.get(i));
			listItem.put("dom", dom.get(i));
			listItem.put("dateDomAuditInitiated", dateDomAuditInitiated.get(i));
			listItem.put("model", model.get(i));
			listItem.put("pcCode", pcCode.get(i));
			listItem.put("pcCodePublishing", pcCodePublishing.get(i));
			listItem.put("xListingInd", xListingInd.get(i));
			listItem.put("showNonQualityHeader", showNonQualityHeader.get(i));
			listItem.put("block", block.get(i));
			listItem.put("floor", floor.get(i));
			listItem.put("unitNumber", unitNumber.get(i));
			listItem.put("virtualTour", virtualTour.get(i));
			listItems.add(listItem);
		}
		return listItems;
	}
}
