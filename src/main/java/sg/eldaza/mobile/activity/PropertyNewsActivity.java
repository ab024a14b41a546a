/*
 * Shows a paged list of property news fetched from the server, with a category filter dialog, a
 * keyword search mode and a header image that scrolls with parallax. setViews wires every view and
 * listener and fires the first page request. Each main-list fetch goes through
 * receiveDataForPropertyNews, which builds form parameters and runs RetrievePropertyNews, whose
 * result reaches handlePropertyNewsResponse on the UI thread. Keyword searches run separately
 * through SimpleRequestResponseTask into handlePropertyNewsKeyworkSearch and fill searchNewsList.
 * currentPage and currentCategory are shared state: a category change resets the page to zero,
 * load-more increments it, and a failed load-more rolls it back.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.XTV_Listing_Activity.PropertyNews_Category;
import sg.eldaza.mobile.adapter.PropertyNewsListAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.component.ScaleImageView;
import sg.eldaza.mobile.domain.PropertyNewsPO;
import sg.eldaza.mobile.domain.PropertyNewsPO.PropertyNews_Channel;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class PropertyNewsActivity extends BaseActivity {

	String[] categoryArray;
	/**
	 * Zero-based index of the last requested main-list page; it is incremented before each
	 * load-more request and decremented when that request returns no JSON.
	 */
	int currentPage;
	Button categoryButton;
	LoadMoreListView newslistView;
	PropertyNewsListAdapter adapter;
	/**
	 * Backing list of adapter; after setViews it is only cleared and refilled in place, never
	 * reassigned, because the adapter holds this same reference.
	 */
	ArrayList<PropertyNewsPO> newsList = null;
	ArrayList<PropertyNewsPO> searchNewsList = null;
	/**
	 * Category used for load-more requests and for choosing the highlighted row when the category
	 * dialog opens.
	 */
	XTV_Listing_Activity.PropertyNews_Category currentCategory;
	/**
	 * Page size sent as "limit"; setViews raises it to 15 on large screens and 20 on extra-large
	 * screens.
	 */
	int numPerPage = 10;
	ScrollView bigImageScrollView;
	ScaleImageView bigImage;
	private ImageLoader imageLoader;
	
	AutoChangeBackgroundButton backButton, searchButton, cancelButton;
	RelativeLayout searchLayout;
	AutoCompleteTextView searchTextView;
	ListView searchListView;
	TextView noResultTextView;
	
	PropertyNewsListAdapter searchAdapter;
	
	protected ProgressDialog pDialog;
	/**
	 * Each task started by receiveDataForPropertyNews is appended here.
	 */
	protected ArrayList<AsyncTask> tasks = new ArrayList<AsyncTask>();

	@Override
	int getRootLayout() {
		return R.layout.activity_property_news;
	}
	
	@Override
	void getParametersFromIntent() {
		
	}

	@Override
	void setViews() {
		// Paging and both lists are reset before the adapters are created, so the adapters receive
		// the same list instances that the response handlers later fill.
		currentPage = 0;
		currentCategory = XTV_Listing_Activity.PropertyNews_Category.Category_all;
		searchNewsList = new ArrayList<PropertyNewsPO>();
		newsList = new ArrayList<PropertyNewsPO>();
		// The masked screenLayout bits choose the page size; small or undefined sizes keep the
		// default of 10.
		if ( (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL ) {
		    //is normal screen
			numPerPage = 10;
		} else if ( (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ) {
		    //is large screen
			numPerPage = 15;
		} else if ( (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE ) {
		    //is extra large screen
			numPerPage = 20;
		}
		
		categoryButton = (Button)this.findViewById(R.id.categotyButton);
		categoryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("show Category++++++++++++++++++++++++++++++++++++++++++++");				
				// For a specific category, the dialog's initial highlight comes from
				// getCategotyValue; for all categories, row 0 is highlighted.
				if(currentCategory != PropertyNews_Category.Category_all){
					showCategory(PropertyNews_Category.getCategotyValue(currentCategory));
				}else{
					showCategory(0);
				}
			}
			
		});
		backButton = (AutoChangeBackgroundButton)this.findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
			
		});
		searchButton = (AutoChangeBackgroundButton)this.findViewById(R.id.imgBtnSearch);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSearchState();
			}
			
		});
		cancelButton = (AutoChangeBackgroundButton)this.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNormalState();
			}
			
		});
		searchTextView = (AutoCompleteTextView)this.findViewById(R.id.et_search_bar);
		searchTextView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		searchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action starts a query. Returning false for blank input or
				// for other actions leaves the editor's default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if(!StringUtil.isNullOrEmpty(v.getText().toString().trim())) {
						// Searches always use the property news channel and all categories,
						// whatever currentCategory is. The untrimmed text is what gets sent.
						searchPropertyNewsWithKeyword(PropertyNews_Channel.Channel_propertyNews,
								PropertyNews_Category.Category_all, v.getText().toString());
						return true;
					} else {
						return false;
					}
				}
				return false;
			}
		});
		searchLayout = (RelativeLayout)this.findViewById(R.id.searchLayout);
		noResultTextView = (TextView)this.findViewById(R.id.noResultTextView);
		
		newslistView = (LoadMoreListView)this.findViewById(R.id.newsListView);
		// The main list stays hidden until a response yields at least one item.
		newslistView.setVisibility(View.GONE);
		searchListView = (ListView)this.findViewById(R.id.searchListView);
        
		imageLoader = new ImageLoader(this, "others");
		bigImageScrollView = (ScrollView)this.findViewById(R.id.scrollView_bigImage);
		bigImage = (ScaleImageView)this.findViewById(R.id.imageView_bigImage);
		bigImage.setVisibility(View.GONE);
		
		// Both adapters share this activity's lists by reference, so changes to the lists only
		// need notifyDataSetChanged.
		adapter = new PropertyNewsListAdapter(PropertyNewsActivity.this, newsList, false);
        newslistView.setAdapter(adapter);
        searchAdapter = new PropertyNewsListAdapter(PropertyNewsActivity.this, searchNewsList, true);
        searchListView.setAdapter(searchAdapter);
        
        newslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            	// The whole loaded list is serialised to JSON and passed along with the tapped
            	// position, so the pager receives every item plus the index to start at.
            	if(newsList.size()>0){
            		Gson gson = new Gson(); 
                    String listString = gson.toJson(newsList); 
            		Intent intent = new Intent(PropertyNewsActivity.this, PropertyNewsPagerActivity.class);    		
                	intent.putExtra("newsItemList", listString);	            
                	intent.putExtra("startPage", position);
                	startActivity(intent);
            	} 
            }
        });
        
        newslistView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page is advanced before the request; handlePropertyNewsResponse undoes this
				// if the response is null.
				currentPage 	+= 1;
				receiveDataForPropertyNews(PropertyNewsPO.PropertyNews_Channel.Channel_propertyNews, currentCategory, numPerPage, currentPage, true);
			}
		});
        
        newslistView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// This runs only while the first row is the first visible one, so top is how far
				// that row has scrolled off screen. For example, a child.getTop() of -80 gives a
				// top of 80, and the header scrolls by 40.
				if(firstVisibleItem == 0){
		            View child = view.getChildAt(0);
		            if (child != null) {
		                // parallax: scroll the header image at half the list's speed
		                int top = -child.getTop() + view.getFirstVisiblePosition() * child.getHeight();
		                bigImageScrollView.scrollTo(0,top/2);
		            }
		        }
				
			}
		});
        
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            	if(searchNewsList.size()>0){
            		Gson gson = new Gson(); 
                    String listString = gson.toJson(searchNewsList); 
            		Intent intent = new Intent(PropertyNewsActivity.this, PropertyNewsPagerActivity.class);    		
                	intent.putExtra("newsItemList", listString);	            
                	intent.putExtra("startPage", position);
                	startActivity(intent);
            	}
            }
        });
        
		// The initial load is not a load-more, so it shows the progress dialog and replaces
		// newsList.
		receiveDataForPropertyNews(PropertyNewsPO.PropertyNews_Channel.Channel_propertyNews, PropertyNews_Category.Category_all,
				numPerPage, currentPage, false);
        
	}

	private void showCategory(int selected) {
		// This local array shadows the field. List positions are mapped to categories by
		// newCategorySelected.
		final String[] categoryArray = getResources().getStringArray(R.array.propertyNews_Categories);
		final Dialog dialog = new Dialog(PropertyNewsActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  
        dialog.setContentView(R.layout.propertynews_category_option);
        // The transparent background and the MATCH_PARENT width and height make the dialog fill
        // the window and use its layout's own styling.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(wmlp);
        Button cancelBtn = (Button) dialog.findViewById(R.id.catogoryCancelBtn);
        ListView categoryListView = (ListView)dialog.findViewById(R.id.categotyListView);

        cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	
				dialog.dismiss();
			}
			
		});
       final PropertyNewsCategoryArrayAdapter catogoryAdapter = new PropertyNewsCategoryArrayAdapter(this, categoryArray, selected);
       categoryListView.setAdapter(catogoryAdapter);
       categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The highlight is updated before the dialog closes; newCategorySelected then
				// reloads page 0 for the chosen category.
				catogoryAdapter.setSelectedPosition(position);
				catogoryAdapter.notifyDataSetChanged();
				newCategorySelected(position, categoryArray[position]);
				dialog.dismiss();
			}
		});
        dialog.show();
	}
	
	public void newCategorySelected(int position, String value){
		// Positions are taken to follow the order of R.array.propertyNews_Categories. Row 0 and
		// any out-of-range position map to all categories with a fixed label.
		switch (position) {
		case 0:
			categoryButton.setText("All Categories");
			currentCategory = PropertyNews_Category.Category_all;
			break;
		case 1:
			categoryButton.setText(value);
			currentCategory = PropertyNews_Category.Category_pricing;
			break;
		case 2:
			categoryButton.setText(value);
			currentCategory = PropertyNews_Category.Category_hdb_resale;
			break;
		case 3:
			categoryButton.setText(value);
			currentCategory = PropertyNews_Category.Category_private_resale;
			break;
		case 4:
			categoryButton.setText(value);
			currentCategory = PropertyNews_Category.Category_new_launches;
			break;
		case 5:
			categoryButton.setText(value);
			currentCategory = PropertyNews_Category.Category_hdb_rent;
			break;	
		case 6:
			categoryButton.setText(value);
			currentCategory = PropertyNews_Category.Category_private_rent;
			break;				
					
		default:
			categoryButton.setText("All Categories");
			currentCategory = PropertyNews_Category.Category_all;
			break;
		}
		// Changing category always restarts from page 0 with a fresh, non-load-more request, which
		// clears newsList when its response arrives.
		currentPage = 0;
		receiveDataForPropertyNews(PropertyNewsPO.PropertyNews_Channel.Channel_propertyNews, currentCategory,
				numPerPage, currentPage, false);
		
	}
	
	/**
	 * Backs the category dialog with one text row per string. The row at selectedPosition is drawn
	 * in the light blue color and the rest in white.
	 */
	public class PropertyNewsCategoryArrayAdapter extends BaseAdapter {
		private Context context;
		private String[] categoryArray;
		private ViewHolder viewHolder;
		private int selectedPosition;
		
		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		public PropertyNewsCategoryArrayAdapter(Context context, String[] values, int selected) {
			this.context = context;
			this.categoryArray = values;
			this.selectedPosition = selected;
		}

		public int getCount() {
			return categoryArray.length;
		}

		public String getItem(int position) {
			return categoryArray[position];
		}

		/**
		 * Every row reports id 0; the click handler works from the position, not the id.
		 */
		public long getItemId(int position) {
			return 0;
		}

		// highlights the selected category row
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Rows are recycled: a new row is inflated only when convertView is null, and its
			// TextView is cached in the tag for reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.row_item, parent, false);
				viewHolder.rowTextView = (TextView) convertView.findViewById(R.id.textView1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.rowTextView.setText(getItem(position));

			if (position == selectedPosition){ 
				viewHolder.rowTextView.setTextColor(context.getResources().getColor(R.color.blue_light));
			} else{ 
				viewHolder.rowTextView.setTextColor(context.getResources().getColor(R.color.white));
			}

			return convertView;
		}

		class ViewHolder {
			TextView rowTextView;
		}

	}
	
	/**
	 * Leaves search mode by restoring the main list and header, clearing the query and emptying
	 * the search results, so a later search starts blank.
	 */
	private void showNormalState() {
		newslistView.setVisibility(View.VISIBLE);
		bigImageScrollView.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.GONE);
		searchListView.setVisibility(View.GONE);
		noResultTextView.setVisibility(View.GONE);
		searchTextView.setText("");
		hideKeyboard();
		searchNewsList.clear();
		searchAdapter.notifyDataSetChanged();
	}
	
	private void showSearchState() {
		newslistView.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the header's space in the layout while it is hidden.
		bigImageScrollView.setVisibility(View.INVISIBLE);
		searchLayout.setVisibility(View.VISIBLE);
		searchListView.setVisibility(View.VISIBLE);
		showKeyBoard();
	}
	
	private void showKeyBoard() {
		searchTextView.requestFocus();
    	InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchTextView, InputMethodManager.SHOW_IMPLICIT);
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchTextView.getWindowToken(), 0);
	}
	
	protected void searchPropertyNewsWithKeyword(
			PropertyNews_Channel channel, PropertyNews_Category category, String searchString) {
		Map<String, String> parameters = new HashMap<String, String>();
		// Uses the same action as the main feed but adds a title filter, with a fixed limit of 50
		// and page 0, so search results are not paged.
		parameters.put("action", "loadOnlineCommunicationsWithOptionalSearch");
		parameters.put("title", searchString);
		parameters.put("channel", PropertyNews_Channel.getChannelValue(channel));
		parameters.put("limit", String.valueOf(50));
		parameters.put("page", String.valueOf(0));

		SimpleRequestResponseTask task = new SimpleRequestResponseTask(
				PropertyNewsActivity.this,
				PackageUtil.getBaseUrl(PropertyNewsActivity.this)	+ Constants.LOAD_PROPERTYNEWS,
				parameters, "result", true,
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						handlePropertyNewsKeyworkSearch(json);
					}
				});
		task.execute();
	}
	
	protected void handlePropertyNewsKeyworkSearch(JSONObject json) {
		
		// A null response leaves the previous search results and their visibility unchanged.
		if (json != null) {
			searchNewsList.clear();
			try {
				// The TypeToken captures the generic List type so Gson can deserialise the
				// "result" string into PropertyNewsPO elements.
				Type listType = new TypeToken<List<PropertyNewsPO>>() {
				}.getType();
				ArrayList<PropertyNewsPO> list = new Gson().fromJson(
						json.getString("result"), listType);
				searchNewsList.addAll(list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			searchAdapter.notifyDataSetChanged();
			hideKeyboard();
			// Empty results swap the list for the no-result text; otherwise the list is shown and
			// the text hidden.
			if (searchNewsList.size() == 0) {
				if (noResultTextView != null)
					noResultTextView.setVisibility(View.VISIBLE);
				if (searchListView!= null)
					searchListView.setVisibility(View.GONE);
			} else {
				if (noResultTextView != null)
					noResultTextView.setVisibility(View.GONE);
				if (searchListView!= null)
					searchListView.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	protected void receiveDataForPropertyNews(
			PropertyNews_Channel channel, PropertyNews_Category category, int limit, int page, boolean isLoadMore) {
		
		// Category_all sends an empty array, which produces an empty "id" value; any other
		// category sends its single numeric value.
		int[] categories = category == PropertyNews_Category.Category_all  ? (new int[0]) : new int[]{ PropertyNews_Category.getCategotyValue(category)};
		receiveDataForPropertyNews(channel, categories, limit, page, isLoadMore);
		
	}
	
	protected void receiveDataForPropertyNews(
			PropertyNews_Channel channel, int[] categories, int limit, int page, boolean isLoadMore) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadOnlineCommunicationsWithOptionalSearch");
		// Arrays.toString gives "[1, 2]", and stripping brackets and spaces leaves "1,2". An empty
		// array becomes an empty value.
		parameters.put("id", Arrays.toString(categories).replace("[", "").replace("]", "").replace(" ", ""));
		System.out.println("Categories string - "+ Arrays.toString(categories).replace("[", "").replace("]", ""));
		parameters.put("channel", PropertyNews_Channel.getChannelValue(channel));
		parameters.put("limit", String.valueOf(limit));
		parameters.put("page", String.valueOf(page));

		// The task is started at once, and the returned reference is stored in tasks.
		AsyncTask task = new RetrievePropertyNews(PropertyNewsActivity.this,
				PackageUtil.getBaseUrl(PropertyNewsActivity.this)	+ Constants.LOAD_PROPERTYNEWS,
				parameters, isLoadMore).execute();
		tasks.add(task);
	}
	
	/**
	 * Runs the POST on a background thread and hands the result, which may be null, to
	 * handlePropertyNewsResponse on the UI thread.
	 */
	protected class RetrievePropertyNews extends AsyncTask<Void, Void, Void> {

		private Context context;
		private String url;
		private Map<String, String> parameters;
		private JSONObject json;
		private boolean isLoadMore;

		public RetrievePropertyNews(final Context context, String url,
				Map<String, String> parameters, boolean isLoadMore) {
			super();
			this.context = context;
			this.url = url;
			this.parameters = parameters;
			this.isLoadMore = isLoadMore;
		}

		@Override
		protected void onPreExecute() {
			// Only fresh loads show the blocking progress dialog, stored in the shared pDialog
			// field; load-more requests run without it.
			if(!isLoadMore){
				pDialog = ProgressDialog.show(context,
					"Please wait...", "Retrieving data ...", false);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
	        try {
	        	// Any exception is swallowed and leaves json null, which the handler treats as a
	        	// failed request.
	        	json = JSONHTTPPoster.doPost(this.context, this.url, this.parameters);
			} catch (Exception e) {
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
	 * A null response on a fresh load hides the news list; a response without "result" throws a JSONException that
	 * is caught here.
	 */
	public void handlePropertyNewsResponse(boolean isLoadMore, JSONObject json) {
		try {
			if (json != null) {
				// A fresh load replaces the list's contents, while a load-more appends the new
				// page to it.
				if(!isLoadMore){
					newsList.clear();
				}
				Type listType = new TypeToken<List<PropertyNewsPO>>() {
				}.getType();

				ArrayList<PropertyNewsPO> list = new Gson().fromJson(
						json.getString("result"), listType);
				newsList.addAll(list);
				
				if(newsList.size()>0){
					newslistView.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
				
				// On a fresh load, the first item's image, if it has one, becomes the header.
				// Spaces are percent-encoded before URI parsing, so "a b.jpg" becomes "a%20b.jpg",
				// and a parse failure hides the header.
				if(!isLoadMore){
					bigImage.setVisibility(View.GONE);
					newslistView.smoothScrollToPosition(0);
					try{
						if(newsList.size()>0 && !StringUtil.isNullOrEmpty(newsList.get(0).getImageUrl())){
							bigImage.setVisibility(View.VISIBLE);
							System.out.println("big image - "+newsList.get(0).getImageUrl().replace(" ", "%20"));
							URI uri = new URI(newsList.get(0).getImageUrl().replace(" ", "%20"));
							imageLoader.DisplayImage(uri.toString(), bigImage, true);
						}
					}catch(URISyntaxException e){
						bigImage.setVisibility(View.GONE);
						e.printStackTrace();
					}
				}
				
				// Ends the list's loading state for both fresh and load-more responses.
				newslistView.onLoadMoreComplete();
				
			} else {
				Log.e("OnPostExecute", "No json - " + "RetrievePropertyNews");
				if(isLoadMore){
					// Rolls back the page counter incremented in onLoadMore, so the next load-more
					// requests the same page again.
					currentPage -= 1;
					newslistView.onLoadMoreComplete();
				}else{
					newslistView.setVisibility(View.GONE);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			
			// Runs whatever the outcome, including the JSONException path, so a showing progress
			// dialog is always dismissed.
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			tasks.remove(this);
		}
	}
	
}
