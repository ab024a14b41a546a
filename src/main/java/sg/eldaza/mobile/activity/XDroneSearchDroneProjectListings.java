/*
 * Lists drone-view projects fetched page by page from the server and offers address suggestions as
 * the user types; picking a project name or a suggestion opens ActiveListingPickerActivity with
 * that text as the keyword. retrieveDroneViewProjects appends each page to
 * droneViewProjectPOArrayList, and bindProjectListsInDropDown rebuilds projectNameLists from it.
 * The first bind creates the adapter and load-more listener; later binds only notify. Load-more
 * asks for another page while the list shows fewer rows than the server's reported total.
 * SearchTextWatcher switches between the project list and the suggestion list by query length and
 * fetches suggestions once the query reaches four characters.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AddressResultPo;
import sg.eldaza.mobile.domain.DroneViewProjectPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class XDroneSearchDroneProjectListings extends BaseActivity {
	private ListView listViewAutoComplete;
	private TextView textViewKeyWord,textViewCancel,textViewDroneTitle;
	/**
	 * Page size sent with each project request.
	 */
	private int maxResults = 20;
	private boolean loadListingViewsRequested = true;
	private String URL = "";
	private String userId = "";
	private String userName = "";
	private List<DroneViewProjectPO> droneViewProjectPOArrayList = new ArrayList<DroneViewProjectPO>();
	private List<String> projectNameLists = new ArrayList<String>();
	private ListView droneViewListing;
	/**
	 * Total count from the last projects response; load-more compares the shown row count against
	 * it.
	 */
	private int totalResult = 0;
	/**
	 * Null until the first page is bound; both retrieveDroneViewProjects and
	 * bindProjectListsInDropDown treat null as the first load.
	 */
	private ArrayAdapter<String> adapterProjectListings = null;
	private ImageView btnBack;
	/**
	 * Display texts of the latest suggestions; backs the suggestion adapter and is indexed by its
	 * click handler.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Flipped by the cancel text on each tap; starts false.
	 */
	private boolean isShowKeyboard = false;
	private TextWatcher textViewAutoCompleteWatcher;
	
	@Override
	void getParametersFromIntent() {
	}

    @Override
    int getRootLayout() {
        return R.layout.activity_book_xdrone_project_search_listing;
    }

    @Override
	void setViews() {
		userId = UserDao.getUserId(this);
		userName = UserDao.getUserEmail(this);
		// The keyboard starts hidden, matching the grey cancel text and hidden cursor set below.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		btnBack = (ImageView) findViewById(R.id.imageView_back);
		textViewKeyWord = (TextView) findViewById(R.id.textview_keyword);
		droneViewListing = (ListView) findViewById(R.id.droneViewListing);
		listViewAutoComplete = (ListView) findViewById(R.id.listView_AutoComplete);
		textViewCancel = (TextView) findViewById(R.id.textView_cancel);
		textViewDroneTitle = (TextView) findViewById(R.id.droneTitle);

		textViewCancel.setTextColor(Color.GRAY);
		textViewKeyWord.setCursorVisible(false);

		textViewAutoCompleteWatcher = new SearchTextWatcher();
		textViewKeyWord.addTextChangedListener(textViewAutoCompleteWatcher);

		// Loads the first page; the names are bound in the callback, after the response has been
		// handled.
		retrieveDroneViewProjects(new AfterDataLoadedListener() {
			@Override
			public void afterDataLoaded() {
				bindProjectListsInDropDown();
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		textViewCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starting from false, the first tap takes the else branch and keeps the grey,
				// hidden state while setting the flag; the second tap turns the blue colour,
				// cursor and keyboard on.
				if (isShowKeyboard) {
					isShowKeyboard = false;
					textViewCancel.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
					textViewKeyWord.setCursorVisible(true);
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				} else {
					isShowKeyboard = true;
					textViewCancel.setTextColor(Color.GRAY);
					textViewKeyWord.setCursorVisible(false);
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			}
		});

		droneViewListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position indexes projectNameLists, which is the adapter's own list, so rows and
				// names line up; empty names open nothing.
				String str = projectNameLists.get(position).toString();
				if(!str.equals("")){
				Intent intent = new Intent(XDroneSearchDroneProjectListings.this,ActiveListingPickerActivity.class);
				intent.putExtra("droneCreditDetailedPO", "");
				intent.putExtra("isDrone", "yes");
				intent.putExtra("textKeyword", str);
				startActivity(intent);
				}
			}
		});
		listViewAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Indexes list, which backs the suggestion adapter currently set.
				String str = list.get(position).toString();	
						
						if(!str.equals("")){
						Intent intent = new Intent(XDroneSearchDroneProjectListings.this,ActiveListingPickerActivity.class);
						intent.putExtra("droneCreditDetailedPO", "");
						intent.putExtra("isDrone", "yes");
						intent.putExtra("textKeyword", str);
						startActivity(intent);
						}
			}
		});
	}

	private void retrieveDroneViewProjects(final AfterDataLoadedListener callback) {
		// Results are cleared only before the first load; later calls keep earlier pages so the
		// list size can serve as the next start index.
		if (adapterProjectListings == null) {
			droneViewProjectPOArrayList.clear();
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", String.valueOf(userId));
		map.put("username", userName);
		// Start index equals the count already loaded, e.g. after two pages of 20 the next request
		// asks from 40.
		map.put("startIndex", String.valueOf(droneViewProjectPOArrayList.size()));
		map.put("maxResults", String.valueOf(maxResults));
		map.put("basicInfoOnly", String.valueOf(false));
		map.put("loadListingViewsRequested", String.valueOf(loadListingViewsRequested));

		URL = PackageUtil.getBaseUrl(this) + "/common/droneView?action=findDroneViewProjects";

		new SimpleRequestResponseTask(this, URL, map, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject jsonObject) throws Exception {
				// Without a "result" key nothing is added, but load-more is still completed and
				// the callback still rebinds the existing data.
				if (jsonObject.has("result")) {
					JSONObject resultsObject = jsonObject.getJSONObject("result");
					String total = resultsObject.getString("total");
					JSONArray mappingsArray = resultsObject.getJSONArray("results");
					for (int j = 0; j < mappingsArray.length(); j++) {
						JSONObject mortgObject = mappingsArray.getJSONObject(j);
						// Each entry is parsed by the Jackson mapper supplied by the base
						// activity.
						DroneViewProjectPO po = getJacksonObjMapper().readValue(mortgObject.toString(), DroneViewProjectPO.class);
						droneViewProjectPOArrayList.add(po);
					}
					// A non-numeric total makes parseInt throw, and the exception leaves
					// handleResponse, which declares throws Exception.
					totalResult = Integer.parseInt(total);
				}
				((LoadMoreListView) droneViewListing).onLoadMoreComplete();
				if (callback != null) {
					callback.afterDataLoaded();
				}
			}
		}).execute();
	}
	
	private void bindProjectListsInDropDown() {
		// The names are rebuilt from scratch each time, so their indexes always match
		// droneViewProjectPOArrayList.
		if (projectNameLists.size() != 0) {
			projectNameLists.clear();
		}
		for (DroneViewProjectPO temp : droneViewProjectPOArrayList) {
			projectNameLists.add(temp.getName());
		}
		if (adapterProjectListings == null) {
			// The adapter wraps projectNameLists itself, so later clears and additions appear
			// after notifyDataSetChanged.
			adapterProjectListings = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, projectNameLists);
			droneViewListing.setAdapter(adapterProjectListings);
			((LoadMoreListView) droneViewListing).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					// For example, 40 rows shown of a total of 55 fetches another page; at 55 the
					// footer is just completed.
					if (droneViewListing.getCount() < totalResult) {
						retrieveDroneViewProjects(new AfterDataLoadedListener() {
							@Override
							public void afterDataLoaded() {
								bindProjectListsInDropDown();
							}
						});
					} else {
						((LoadMoreListView) droneViewListing).onLoadMoreComplete();
					}
				}
			});
		} else {
			adapterProjectListings.notifyDataSetChanged();
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	public class SearchTextWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {
			// Surrounding spaces are trimmed, so a query of only spaces counts as empty.
			final String query = s.toString().trim();
			// Any non-blank query hides the project list and title and shows the suggestion list
			// instead.
			if (query.length() >= 1) {
				droneViewListing.setVisibility(View.GONE);
				textViewDroneTitle.setVisibility(View.GONE);
				listViewAutoComplete.setVisibility(View.VISIBLE);
			} else {
				droneViewListing.setVisibility(View.VISIBLE);
				textViewDroneTitle.setVisibility(View.VISIBLE);
				listViewAutoComplete.setVisibility(View.GONE);
			}
			// Only queries of four or more characters reach the suggestion endpoint, e.g. "ang"
			// switches lists but sends no request.
			if (query.length() >= 4) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("query", query);
				map.put("source", "listingSearch");
				new SimpleRequestResponseTask(XDroneSearchDroneProjectListings.this, PackageUtil.getBaseUrl(XDroneSearchDroneProjectListings.this) +
						"/common/autolocation.suggestions", map, "entries", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject jsonObject) throws Exception {
						// A TypeToken keeps the generic element type so Gson can build a list of
						// AddressResultPo.
						Type listType = new TypeToken<List<AddressResultPo>>() {
						}.getType();
						Gson gson = new Gson();
						List<AddressResultPo> addressResultPos = gson.fromJson(jsonObject.getString("entries"), listType);
						// An empty response leaves the previous suggestions in place.
						if (!addressResultPos.isEmpty()) {
							list.clear();
							for (AddressResultPo temp : addressResultPos) {
								list.add(temp.displayText);
							}
							bindInAutoCompleteTextView();
						}
					}
				}).setCloseWhenError(false).setShowProgressBar(false).execute();
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	}

	private void bindInAutoCompleteTextView() {
		// A new adapter is built over the shared list for each non-empty response.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, list);

		listViewAutoComplete.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Run once a projects response has been handled, to rebind the names.
	 */
	private interface AfterDataLoadedListener {
		void afterDataLoaded();
	}
}
