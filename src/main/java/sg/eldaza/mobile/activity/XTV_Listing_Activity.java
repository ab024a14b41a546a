/*
 * Lists XTV channel videos from the property-news endpoint in a paged load-more list, with a
 * category filter dialog and a separate keyword search mode. setViews wires the controls and
 * starts the first fetch. Category picks and load-more scrolls go through
 * receiveDataForPropertyNews, whose RetrievePropertyNews task posts the form and passes the JSON
 * to handlePropertyNewsResponse, which replaces or appends to xtvList. Keyword search runs through
 * SimpleRequestResponseTask into searchedVideoList, which is shown in its own list while
 * isSearching is set. Tapping a row in either list sends that item, serialized by Gson, to
 * XTVVideoActivity.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.XTVListAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.domain.PropertyNewsPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

public class XTV_Listing_Activity extends BaseActivity {

	//Variables
	int currentPage;
	/**
	 * The adapter holds this same list, so it is cleared and filled in place and the adapter
	 * notified, never reassigned.
	 */
	ArrayList<PropertyNewsPO> xtvList = null;
	ArrayList<PropertyNewsPO> searchedVideoList = null;
	XTVListAdapter adapter;
	XTVListAdapter searchAdapter;
	PropertyNews_Category currentCategory;
	ProgressDialog pDialog;
	/**
	 * True while the search layout is shown. Only showSearchState and showNormalState change it,
	 * and setViews reads it to pick the starting mode.
	 */
	boolean isSearching = false;
	/**
	 * Kept in step with the search box by the TextWatcher, so clearing the box in showNormalState
	 * also resets this to empty.
	 */
	String searchText = "";

	int numPerPage = 10;

	/**
	 * Each RetrievePropertyNews started by receiveDataForPropertyNews is added here.
	 */
	ArrayList<AsyncTask> tasks = new ArrayList<AsyncTask>();

	//UI
	LoadMoreListView xtvListView;
	ListView searchListView;
	RelativeLayout searchLayout;
	AutoChangeBackgroundButton backButton;
	Button categoryButton;
	AutoChangeBackgroundButton cancelButton;
	AutoCompleteTextView searchTextView;
	AutoChangeBackgroundButton searchButton;
	TextView noResultTextView;
	String[] categoryArray;
	
	
	@Override
	void getParametersFromIntent() {
		
	}

	@Override
	int getRootLayout() {		
		return R.layout.xtv_main_layout;
	}

	/**
	 * Both lists and adapters are created before any listener or fetch can touch them. The first
	 * fetch uses page 0 with isLoadMore false, so it shows the progress dialog and replaces the
	 * list; with currentCategory set to all, the button label is the fixed All Categories text.
	 */
	@Override
	void setViews() {
		currentPage = 0;
		currentCategory = PropertyNews_Category.Category_all;
		xtvList = new ArrayList<PropertyNewsPO>();
		searchedVideoList = new ArrayList<PropertyNewsPO>();

		adapter = new XTVListAdapter(this, xtvList);
		searchAdapter = new XTVListAdapter(this, searchedVideoList);

		categoryButton = (Button)findViewById(R.id.categotyButton);
		backButton = (AutoChangeBackgroundButton)findViewById(R.id.backButton);		
		searchButton = (AutoChangeBackgroundButton)findViewById(R.id.imgBtnSearch);
		xtvListView = (LoadMoreListView)findViewById(R.id.xtvListView);
		searchListView = (ListView)findViewById(R.id.searchListView);
		cancelButton = (AutoChangeBackgroundButton)findViewById(R.id.cancelButton);
		searchTextView = (AutoCompleteTextView)findViewById(R.id.et_search_bar);	
		searchLayout = (RelativeLayout)findViewById(R.id.searchLayout);
		noResultTextView = (TextView)findViewById(R.id.noResultTextView);

		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();			
			}
		});				

		//set current category string for button
		categoryButton.setText(getCategoryString());
		// The dialog highlights the row whose position equals the category's number. Category_all
		// has no number because getCategotyValue returns null for it, so 0 is passed explicitly
		// instead of unboxing null.
		categoryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(currentCategory != PropertyNews_Category.Category_all ){
					showCategory(PropertyNews_Category.getCategotyValue(currentCategory));
				}else{
					showCategory(0);
				}
			}
		});

		searchButton.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				showSearchState();
			}
		});


		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showNormalState();

			}
		});

		//Search behavior
		searchTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchText = searchTextView.getText().toString();	
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}	

			@Override
			public void afterTextChanged(Editable s) {

			}   
		});

		searchTextView.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action with non-blank text starts a query, and the
				// untrimmed text is what gets sent. Returning false leaves other actions to their
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH && !StringUtil.isNullOrEmpty(v.getText().toString().trim())) {
					searchPropertyNewsWithKeyword(PropertyNews_Channel.Channel_xTv, PropertyNews_Category.Category_all, v.getText().toString());				
					return true;
				}  
				return false;
			}
		});		

		xtvListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Every item's shown flag is reset before the tapped item is turned into JSON and
				// passed as the videoItem extra. The size check ignores taps while nothing is
				// loaded.
				if (xtvList.size() > 0) {
					for(int i = 0; i < xtvList.size(); i++){
						xtvList.get(i).setIsShown(false);
					}
					String jsonDataString = new Gson().toJson(adapter.getItem(position));
					Intent goIntent = new Intent(XTV_Listing_Activity.this,XTVVideoActivity.class);
					goIntent.putExtra("videoItem", jsonDataString);
					startActivity(goIntent);
				}

			}
		});

		xtvListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Do the work to load more items at the end of list here
				if(isSearching){
				}else{
					currentPage += 1;
					receiveDataForPropertyNews(PropertyNews_Channel.Channel_xTv, currentCategory, numPerPage, currentPage, true);

				}

			}
		});

		searchListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (searchedVideoList.size() > 0) {
					for(int i = 0; i < searchedVideoList.size(); i++){
						searchedVideoList.get(i).setIsShown(false);
					}
					String jsonDataString = new Gson().toJson(searchAdapter.getItem(position));
					Intent goIntent = new Intent(XTV_Listing_Activity.this,XTVVideoActivity.class);
					goIntent.putExtra("videoItem", jsonDataString);
					startActivity(goIntent);
				}

			}
		});

		xtvListView.setAdapter(adapter);
		searchListView.setAdapter(searchAdapter);
		
		receiveDataForPropertyNews(PropertyNews_Channel.Channel_xTv, currentCategory, numPerPage, currentPage, false);

		// The starting mode follows isSearching. Setting the text after showSearchState puts the
		// earlier query back in the box.
		if(isSearching){
			showSearchState();
			searchTextView.setText(searchText);
		}else{
			showNormalState();
		}

	}

	/**
	 * Opens a full-screen, untitled dialog with a transparent background that lists the category
	 * names, with index as the highlighted row. Picking a row highlights it, applies it through
	 * newCategorySelected and closes the dialog; the done button closes it without a change.
	 */
	private void showCategory(int index) {
		String[] categoryArray = getResources().getStringArray(R.array.propertyNews_Categories);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.propertynews_category_option);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);

		Button doneButton = (Button) dialog.findViewById(R.id.catogoryCancelBtn);
		ListView categoryListView = (ListView) dialog.findViewById(R.id.categotyListView);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
		
		final PropertyNewsCategoryArrayAdapter categoryAdapter = new PropertyNewsCategoryArrayAdapter(XTV_Listing_Activity.this, categoryArray, index);
		categoryListView.setAdapter(categoryAdapter);

		categoryListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				categoryAdapter.setSelectedPosition(position);
				categoryAdapter.notifyDataSetChanged();

				//Set behavior
				newCategorySelected(position, categoryArray[position]);
				dialog.dismiss();			

			}
		});

		dialog.show();
	}

	/**
	 * Position follows the order of the category names array: 0 is all, and 1 to 6 map to the
	 * numbers getCategotyValue returns, so 3 gives Category_private_resale and id 3. Any other
	 * position falls back to all. The page resets to 0 and a fresh load replaces the list.
	 */
	public void newCategorySelected(int position, String categoryString){		
		switch (position) {
		case 0:
			categoryButton.setText("All Categories");
			currentCategory = PropertyNews_Category.Category_all;
			break;
		case 1:
			categoryButton.setText(categoryString);

			currentCategory = PropertyNews_Category.Category_pricing;
			break;
		case 2:
			categoryButton.setText(categoryString);
			currentCategory = PropertyNews_Category.Category_hdb_resale;
			break;
		case 3:
			categoryButton.setText(categoryString);
			currentCategory = PropertyNews_Category.Category_private_resale;
			break;
		case 4:
			categoryButton.setText(categoryString);
			currentCategory = PropertyNews_Category.Category_new_launches;
			break;
		case 5:
			categoryButton.setText(categoryString);
			currentCategory = PropertyNews_Category.Category_hdb_rent;
			break;
		case 6:
			categoryButton.setText(categoryString);
			currentCategory = PropertyNews_Category.Category_private_rent;
			break;
		default:
			categoryButton.setText("All Categories");
			currentCategory = PropertyNews_Category.Category_all;
			break;
		}

		currentPage = 0;
		receiveDataForPropertyNews(PropertyNews_Channel.Channel_xTv, currentCategory, numPerPage, currentPage, false);

	}

	/**
	 * Leaves search mode. Clearing the box fires the TextWatcher, so searchText becomes empty, and
	 * the search results are emptied so the next search starts blank.
	 */
	private void showNormalState(){
		isSearching = false;
		xtvListView.setVisibility(View.VISIBLE);	
		searchLayout.setVisibility(View.GONE);
		searchListView.setVisibility(View.GONE);
		noResultTextView.setVisibility(View.GONE);
		searchTextView.setText("");
		hideKeyboard();
		searchedVideoList.clear();
		searchAdapter.notifyDataSetChanged();
	}

	/**
	 * Enters search mode and focuses the box with the soft keyboard. The result list and the
	 * no-result label are left as they were.
	 */
	private void showSearchState(){
		isSearching = true;
		xtvListView.setVisibility(View.GONE);
		searchLayout.setVisibility(View.VISIBLE);
		searchListView.setVisibility(View.VISIBLE);
		showKeyBoard();

	}

	private void showKeyBoard(){
		searchTextView.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchTextView, InputMethodManager.SHOW_IMPLICIT);	
	}

	private void hideKeyboard(){	
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(searchTextView.getWindowToken(), 0);
	}
	
	/**
	 * Maps the current category to its display name by position in categoryArray, using the same 1
	 * to 6 numbering as getCategotyValue. Category_all, or any unmatched value, gives the fixed
	 * All Categories label.
	 */
	protected String getCategoryString() {
		if (currentCategory == PropertyNews_Category.Category_pricing) {
			return categoryArray[1];
		}
		else if (currentCategory == PropertyNews_Category.Category_hdb_resale) {
			return categoryArray[2];
		}
		else if (currentCategory == PropertyNews_Category.Category_private_resale) {
			return categoryArray[3];
		}
		else if (currentCategory == PropertyNews_Category.Category_new_launches) {
			return categoryArray[4];
		}
		else if (currentCategory == PropertyNews_Category.Category_hdb_rent) {
			return categoryArray[5];
		}
		else if (currentCategory == PropertyNews_Category.Category_private_rent) {
			return categoryArray[6];
		}
		return "All Categories";
	}
	
	/*
	 * ENUM for different Channels
	 * 
	 */
	public static enum PropertyNews_Channel {
		Channel_all, Channel_xTv, Channel_propertyNews;
		/**
		 * Returns the server code for a channel: XTV for Channel_xTv and MCR for
		 * Channel_propertyNews. Channel_all has no case, so it gives null.
		 */
		public static String getChannelValue(PropertyNews_Channel category) {

			String channelString = null;

			switch (category) {

			case Channel_xTv:
				channelString = "XTV";
				break;
			case Channel_propertyNews:
				channelString = "MCR";
				break;
			}

			return channelString;
		}
	}

	/*
	 * ENUM for different Category
	 * 
	 */
	public static enum PropertyNews_Category {
		Category_all, Category_pricing, Category_hdb_resale, Category_private_resale, Category_new_launches,Category_hdb_rent, Category_private_rent,
		PropertyNews_Category;

		/**
		 * Numbers 1 to 6 follow declaration order and match the rows of the category dialog.
		 * Category_all and the PropertyNews_Category member return null, so callers must not unbox
		 * the result for them.
		 */
		public static Integer getCategotyValue(PropertyNews_Category category) {

			Integer categoryInt = null;

			switch (category) {

			case Category_pricing:
				categoryInt = 1;
				break;
			case Category_hdb_resale:
				categoryInt = 2;
				break;
			case Category_private_resale:
				categoryInt = 3;
				break;
			case Category_new_launches:
				categoryInt = 4;
				break;
			case Category_hdb_rent:
				categoryInt = 5;
				break;
			case Category_private_rent:
				categoryInt = 6;
				break;
			}

			return categoryInt;
		}

	}
	
	/**
	 * Sends the keyword as the title parameter with a fixed limit of 50 and page 0, so search
	 * results arrive as one unpaged batch. The task's JSON response goes to
	 * handlePropertyNewsKeyworkSearch.
	 */
	protected void searchPropertyNewsWithKeyword(PropertyNews_Channel channel, PropertyNews_Category category, String keyWord) {


		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadOnlineCommunicationsWithOptionalSearch");		
		parameters.put("title", keyWord);
		parameters.put("channel", PropertyNews_Channel.getChannelValue(channel));
		parameters.put("limit", String.valueOf(50));
		parameters.put("page", String.valueOf(0));


		// asynchronous request - result posted to callback method
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.LOAD_PROPERTYNEWS, parameters, "result", new SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject json) throws Exception {
				handlePropertyNewsKeyworkSearch(json);
			}
		}).execute();

	}

	/**
	 * Posts the parameters off the UI thread and hands the resulting JSON, or null when the post
	 * threw, to handlePropertyNewsResponse on the UI thread. Fresh loads show a blocking progress
	 * dialog stored in pDialog; load-mores show none.
	 */
	protected class RetrievePropertyNews extends AsyncTask<Void, Void, Void> {
		private Context context;
		private String url;
		private Map<String, String> parameters;
		private JSONObject json;
		private boolean isLoadMore;

		public RetrievePropertyNews(Context context, String url, Map<String, String> parameters, boolean isLoadMore) {
			this.context = context;
			this.url = url;
			this.parameters = parameters;	
			this.isLoadMore = isLoadMore;
		}


		@Override
		protected void onPreExecute() {
			if(!isLoadMore){
				pDialog = ProgressDialog.show(context,"Please wait...", "Retrieving data ...", false);
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {				
				// Any exception leaves json null, which handlePropertyNewsResponse treats as no
				// data.
				json = JSONHTTPPoster.doPost(context, url, parameters);			

			} catch (Exception e) {
				// Ignore
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			handlePropertyNewsResponse(isLoadMore, json);		

		}
	}

	/**
	 * Turns one category into the id list. Category_all becomes an empty array, which keeps the
	 * null from getCategotyValue from being unboxed; any other category becomes a one-element
	 * array.
	 */
	protected void receiveDataForPropertyNews(PropertyNews_Channel channel, PropertyNews_Category category, int numOfLoad, int page, boolean isLoadMore) {
		int[] categorysArray;
		if(category == PropertyNews_Category.Category_all){
			categorysArray = new int[]{};
		}else{
			categorysArray = new int[]{PropertyNews_Category.getCategotyValue(category)};	
		}

		receiveDataForPropertyNews(channel, categorysArray, numOfLoad, page, isLoadMore);

	}

	protected void receiveDataForPropertyNews(PropertyNews_Channel channel,
			int[] categoryId, int numOfLoad, int page, boolean isLoadMore) {

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadOnlineCommunicationsWithOptionalSearch");
		// Strips the brackets and spaces from Arrays.toString. An empty array gives an empty id,
		// {3} gives 3, and {1, 2} would give 1,2.
		parameters.put("id",Arrays.toString(categoryId).replace("[", "").replace("]", "").replace(" ", ""));
		System.out.println("Categories string - " + Arrays.toString(categoryId).replace("[", "").replace("]", ""));
		parameters.put("channel", PropertyNews_Channel.getChannelValue(channel));
		parameters.put("limit", String.valueOf(numOfLoad));
		parameters.put("page", String.valueOf(page));
		AsyncTask<Void, Void, Void> task = new RetrievePropertyNews(this, PackageUtil.getBaseUrl(this) + Constants.LOAD_PROPERTYNEWS, parameters, isLoadMore).execute();
		tasks.add(task);
	}

	/**
	 * A null response leaves the previous results untouched. Otherwise the list is cleared before
	 * parsing, so a parse failure leaves it empty and shows the no-result label; a non-empty
	 * result hides the label and shows the list.
	 */
	protected void handlePropertyNewsKeyworkSearch(JSONObject json) {
		if (json != null) {
			searchedVideoList.clear();

			try {
				Type listType = new TypeToken<List<PropertyNewsPO>>(){}.getType();
				Gson gson = new Gson();
				ArrayList<PropertyNewsPO> propertyNewList = gson.fromJson(json.getString("result"), listType);
				searchedVideoList.addAll(propertyNewList);
			} catch (JsonSyntaxException e) {
				// Ignore
				e.printStackTrace();
			} catch (JSONException e) {
				// Ignore
				e.printStackTrace();
			}
			searchAdapter.notifyDataSetChanged();
			hideKeyboard();			
			if(searchedVideoList.size() == 0){
				if(noResultTextView != null){
					noResultTextView.setVisibility(View.VISIBLE);
				}

				if(searchListView != null){
					searchListView.setVisibility(View.GONE);
				}

			}else{
				if(noResultTextView != null){
					noResultTextView.setVisibility(View.GONE);
				}
				if(searchListView != null){
					searchListView.setVisibility(View.VISIBLE);
				}

			}

		}			

	}

	/**
	 * A fresh load replaces xtvList and a load-more appends to it. A null json hides the list on a
	 * fresh load, and on a load-more steps the page back and ends the loading state. The finally
	 * block always closes the progress dialog.
	 */
	protected void handlePropertyNewsResponse(boolean isLoadMore, JSONObject json) {
		try {
			if (json != null) {
				if(!isLoadMore){
					xtvList.clear();
				}

				Type listType = new TypeToken<List<PropertyNewsPO>>(){}.getType();
				Gson gson = new Gson();
				// The result field holds a JSON array string that Gson turns into PropertyNewsPO
				// items. A missing field throws JSONException, which skips the rest of the try
				// block but still reaches finally; on a fresh load the list has already been
				// cleared by then.
				ArrayList<PropertyNewsPO> propertyNewList = gson.fromJson(json.getString("result"), listType);
				xtvList.addAll(propertyNewList);
				adapter.notifyDataSetChanged();

				if (xtvListView != null) {
					xtvListView.setVisibility(View.VISIBLE);
					if(!isLoadMore && xtvList.size() > 0){
						xtvListView.smoothScrollToPosition(0);
					}	
					xtvListView.onLoadMoreComplete();
				}			
			} else {
				Log.e("OnPostExecute", "No json - RetrieveXTV");
				if (isLoadMore) {
					currentPage -= 1;
				}
				if (xtvListView != null) {
					if (isLoadMore) {
						xtvListView.onLoadMoreComplete();
					} else {
						xtvListView.setVisibility(View.GONE);
					}
				}

			}
		} catch (JSONException e) {
			// Ignore
			e.printStackTrace();
		}finally {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			tasks.remove(this);
		}

	}

	/**
	 * Rows for the category dialog: the row at selectedPosition is drawn in the light blue colour
	 * and every other row in white. A change through setSelectedPosition shows only after
	 * notifyDataSetChanged.
	 */
	public class PropertyNewsCategoryArrayAdapter extends BaseAdapter {
		private Context context;
		private String[] categoryArray;
		private int selectedPosition;
		private ViewHolder viewHolder;

		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		public PropertyNewsCategoryArrayAdapter(Context context, String[] categoryArray, int selectedPosition) {
			this.context = context;
			this.categoryArray = categoryArray;
			this.selectedPosition = selectedPosition;
		}

		class ViewHolder{
			TextView rowTextView;
		}

		@Override
		public int getCount() {
			return categoryArray.length;
		}

		@Override
		public String getItem(int position) {
			return categoryArray[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so clicks are handled by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Recycled rows reuse the ViewHolder kept in their tag, so findViewById runs only when
			// a row is first inflated.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = li.inflate(R.layout.row_item, parent, false);
				viewHolder.rowTextView = (TextView) convertView.findViewById(R.id.textView1);		

				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}

			viewHolder.rowTextView.setText(getItem(position));

			if(position == selectedPosition){
				viewHolder.rowTextView.setTextColor(context.getResources().getColor(R.color.blue_light));
			}else{
				viewHolder.rowTextView.setTextColor(context.getResources().getColor(R.color.white));
			}

			return convertView;
		}
	}

}
