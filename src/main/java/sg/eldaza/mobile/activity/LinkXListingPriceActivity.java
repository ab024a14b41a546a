/*
 * Lets the user link a listing to the valuation request passed in the intent, either by picking
 * one of the server's suggested listings or by creating a new listing in another activity. Two
 * inflated pages sit in a non-swipeable pager, and each page's root view carries a
 * PageDataViewHandler tag that the pager adapter's finishUpdate uses to load the page when the
 * shown position changes. The suggestions page fills a shared list from a server request and shows
 * it through LinkableXListingAdapter. Both routes end in tieListingToSrxValuation, which on
 * success sets RESULT_OK with the chosen ListingPO and shows a confirmation dialog.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.text.Html;
import android.util.LruCache;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

public class LinkXListingPriceActivity extends BaseActivity{
	/**
	 * Tag key under which each page view stores its PageDataViewHandler; View.setTag(int, Object)
	 * needs an application resource ID as key, so the pager's ID is reused for it.
	 */
	private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;
	/**
	 * Pager pages in position order: index 0 is the chooser and index 1 is the suggested-listings
	 * page, so a pager position can index this list directly.
	 */
	private final List<View> pages = new ArrayList<View>();
	private ActionsLinearLayout actionBar;
	ViewGroup viewGroupExistingListing;
	ViewGroup viewGroupCreateNewOne;
	TextView textViewNoData;
	/**
	 * Backing list for the suggestions adapter; the adapter holds this same list object, so items
	 * added by the network response show after notifyDataSetChanged.
	 */
	ArrayList<ListingPO> linkableListingPO;
	private TextView textViewTitle;
	private ImageView imageViewBack;
	private CustomViewPager viewPagerPages;
	/**
	 * Last position loaded by finishUpdate; -1 means no page has been loaded yet, which forces the
	 * first load.
	 */
	private int currentPage = -1;
	LinkableXListingAdapter linkableAdapter;
	/**
	 * Valuation request read from the intent; may be null if the extra is absent, and every server
	 * call here needs its srxValuationRequestId.
	 */
	XValuationRequestPo xValuationPO;
	ListView linkableListView;
	
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	/**
	 * Not read or written anywhere in this class.
	 */
	private Map<ImageView, ImageItem> imageMaps =
			Collections.synchronizedMap(new WeakHashMap<ImageView, ImageItem>());
	
	@Override
	void getParametersFromIntent() {
		if(getIntent().hasExtra("xValuationRequestPo")){
			System.out.println("has ");
		}
		// getSerializableExtra returns null when the extra is missing, so later code checks
		// xValuationPO before use.
		this.xValuationPO = (XValuationRequestPo) getIntent().getSerializableExtra("xValuationRequestPo");
	}

	@Override
	void setViews() {
		this.imageViewBack = (ImageView) findViewById(R.id.imageView_back);
		this.imageViewBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		this.textViewTitle = (TextView) findViewById(R.id.textView_title);
		this.viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);
		this.actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
		this.actionBar.setBarColor(getResources().getColor(R.color.srxCirclesPostEditListing_actionBar));
		this.actionBar.setLabelColor(getResources().getColor(R.color.white));
		this.actionBar.setLabelBold(true);
		
		// The queue and ImageLoader must exist before any row is drawn, because getView passes
		// mImageLoader to each NetworkImageView.
		mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		mImageLoader = new ImageLoader(this.mRequestQueue, new ImageLoader.ImageCache() {

			// LruCache without an overridden sizeOf counts entries, so at most ten bitmaps stay in
			// memory and the least recently used is dropped first.
			private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

			public void putBitmap(String url, Bitmap bitmap) {
				mCache.put(url, bitmap);
			}

			public Bitmap getBitmap(String url) {
				return mCache.get(url);
			}
		});

		// Runs last because the page handlers read textViewTitle and viewPagerPages, which are
		// assigned above.
		initializeViewPager();
	}

	@Override
	int getRootLayout() {
		return R.layout.activity_valuation_photo_upload;
	}

	/**
	 * Builds both pages in their fixed order, then installs an adapter whose finishUpdate acts as
	 * the page-change hook.
	 */
	private void initializeViewPager() {
		this.pages.clear();
		this.pages.add(initializeChooser());
		this.pages.add(initializePotentialListing());
		
		// Swiping is turned off, so pages change only through setCurrentItem calls such as the
		// chooser's click handler.
		this.viewPagerPages.setPagingEnabled(false);
		this.viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
			@Override
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);
				// This local shadows the field of the same name; the field holds the previous
				// position and the local holds the new one.
				int currentPage = LinkXListingPriceActivity.this.viewPagerPages.getCurrentItem();
				// Loads a page only on the first update or when the position differs, so the
				// repeated finishUpdate calls of one page do not refetch data.
				if(LinkXListingPriceActivity.this.currentPage == -1
						|| LinkXListingPriceActivity.this.currentPage != currentPage) {
					getPageDataViewHandler(currentPage).loadPage();
					getPageDataViewHandler(currentPage).overrideTitle();
				}

				LinkXListingPriceActivity.this.currentPage = currentPage;
			}
		});
		// All three callbacks are empty; page changes are handled in finishUpdate instead.
		this.viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Builds the suggestions page: a ListView fed from linkableListingPO and a "No Data" label
	 * that is shown until the server returns listings.
	 */
	private View initializePotentialListing() {
		View result = View.inflate(this, R.layout.potential_listing, null);
		linkableListView = (ListView)result.findViewById(R.id.listViewLinkableListingListView);
		textViewNoData = (TextView) result.findViewById(R.id.nodata);
		
		
		final PageDataViewHandler pageDataViewHandler = new PageDataViewHandler() {
			@Override
			public void loadPage() {
				// A fresh list and adapter on each load drop earlier results, so re-entering the
				// page starts from an empty list before the new request fills it.
				linkableListingPO = new ArrayList<ListingPO>();
				linkableAdapter = new LinkableXListingAdapter(LinkXListingPriceActivity.this, linkableListingPO);
				linkableListView.setAdapter(linkableAdapter);
				
				// Without a valuation request ID nothing is requested and the page stays empty
				// with "No Data".
				if(xValuationPO != null && !StringUtil.isNullOrEmpty(xValuationPO.srxValuationRequestId)){
					getPotentialListing(xValuationPO.srxValuationRequestId);
				}
				else{
					textViewNoData.setText("No Data");
				}
				// Runs right after the request starts, so the empty list shows "No Data" until the
				// response handler clears it.
				refreshPage();
			}

			@Override
			public void refreshPage() {
				textViewTitle.setText("Select A Listing");
				if(linkableAdapter!=null){
					linkableAdapter.notifyDataSetChanged();
				}
				// Sets the label only; it never clears it, so clearing is left to the response
				// handler.
				if(linkableListingPO!=null && linkableListingPO.size()<1){
					textViewNoData.setText("No Data");
				}
				
			}

			@Override
			public void overrideTitle() {

			}

			@Override
			public String validateData() {
				return null;
			}

			@Override
			public void setTopRightAction(TextView tv) {
				return;
			}
		};
		
		// getPageDataViewHandler reads this tag back; a page without it would make finishUpdate
		// fail on a null handler.
		result.setTag(KEY_PAGE_DATA_VIEW_HANDLER, pageDataViewHandler);
		
		return result;
		
	}
	/**
	 * Builds the chooser page with two actions: pick an existing suggestion or create a new
	 * listing.
	 */
	private View initializeChooser() {
		View result = View.inflate(this, R.layout.activity_link_xlisting_price, null);
		this.viewGroupExistingListing = (ViewGroup) result.findViewById(R.id.viewGroup_selectFromExisting);
		this.viewGroupCreateNewOne = (ViewGroup) result.findViewById(R.id.viewGroup_createNewListing);
		
		final PageDataViewHandler pageDataViewHandler = new PageDataViewHandler() {
			@Override
			public void loadPage() {
				refreshPage();
			}

			@Override
			public void refreshPage() {
				textViewTitle.setText("Link X-Listing Price");
				// The listeners are attached on each refresh instead of once; each new listener
				// replaces the earlier one.
				if(viewGroupExistingListing!=null){
					viewGroupExistingListing.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// From position 0 this moves to position 1, which triggers
							// finishUpdate to load the suggestions page.
							if(Integer.valueOf(viewPagerPages.getCurrentItem())
									< pages.size()) {
								viewPagerPages.setCurrentItem(
										viewPagerPages.getCurrentItem() + 1, true);
							}
						}
					});
				}
				if(viewGroupCreateNewOne!=null){
					viewGroupCreateNewOne.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(LinkXListingPriceActivity.this, SrxCirclesPostEditListingActivity.class);
							intent.putExtra("postCircleListingFromType", "CREATE");
							// Request code 10 is matched in onActivityResult, which links the new
							// listing once it is created.
							startActivityForResult(intent, 10);
						}
					});
				}
			}

			@Override
			public void overrideTitle() {

			}

			@Override
			public String validateData() {
				return null;
			}

			@Override
			public void setTopRightAction(TextView tv) {
				return;
			}
		};
		
		result.setTag(KEY_PAGE_DATA_VIEW_HANDLER, pageDataViewHandler);
		return result;
		
	}
	
	
	/**
	 * Reads the handler tag of the page at the given pager position; the position must be a valid
	 * index into pages.
	 */
	private PageDataViewHandler getPageDataViewHandler(int position) {
		return (PageDataViewHandler)this.pages
				.get(position).getTag(KEY_PAGE_DATA_VIEW_HANDLER);
	}
	/**
	 * Asks the server for listings that could be linked to the given valuation request and appends
	 * them to the shared list.
	 */
	private void getPotentialListing(String srxValuationRequestId){
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("action","findPotentialXListings");
		nameValuePairs.put("srxValuationRequestId",srxValuationRequestId);
		
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent",
				nameValuePairs, "possibleXListings",new SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject jo) throws Exception {
				if(jo.has("possibleXListings")) {
					if(textViewNoData!=null) textViewNoData.setText("");
					// The value is a JSON array string; the TypeToken keeps the generic type so
					// Gson builds a List of ListingPO rather than of maps.
					String JSONPossibleXListing = jo.getString("possibleXListings");
					Gson gson = new Gson();
					java.lang.reflect.Type type = new TypeToken<List<ListingPO>>(){}.getType();
					List<ListingPO> potentialListings = gson.fromJson(JSONPossibleXListing, type);
					if(potentialListings!=null && potentialListings.size()>0){
						// Appends to the adapter's own list and then refreshes the current page so
						// the adapter redraws.
						linkableListingPO.addAll(potentialListings);
						getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
						
					}else{
						textViewNoData.setText("No Data");
					}
				}
			}
		});
		task.setCloseWhenError(false).setCheckResponse(true);
		task.execute();
	}
	
	/**
	 * Sends the link request; the listingPO is returned to the caller in the result intent, not
	 * sent to the server.
	 */
	private void tieListingToSrxValuation(String srxValuationRequestId, String listingId, final ListingPO listingPO){
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("action","tieListingToSrxValuation");
		nameValuePairs.put("srxValuationRequestId",srxValuationRequestId);
		// Every "A" character is removed from the ID before sending, for example "A123" becomes
		// "123"; IDs without "A" pass unchanged.
		nameValuePairs.put("listingId",listingId.contains("A") ?listingId.replace("A", ""):listingId);
		
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent",
				nameValuePairs, "Success",new SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject jo) throws Exception {
				if(jo.has("Success")) {
					// The result is set before the dialog is shown, so it is in place whenever
					// this activity finishes.
					Intent goBackIntent = new Intent();
					goBackIntent.putExtra("ListingPO", listingPO);
					setResult(Activity.RESULT_OK, goBackIntent);
					UIUtil.getAlertDialogAndClose(LinkXListingPriceActivity.this,"Agent Connect", "Your listing is now an X-Listing!").show();
				}
			}
		});
		task.setCloseWhenError(false).setCheckResponse(true);
		task.execute();
	}
	
	@Override 
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		    super.onActivityResult(requestCode, resultCode, data); 
		    // Only request code 10, from the create-listing action, is handled; a cancelled or
		    // empty result gives null data and is ignored.
		    switch(requestCode){ 
		       case 10: 
		    	   if (data == null) {
		    		   break;
		    	   }
		    	   String referenceNo ="";
		    	   if (data.hasExtra("listingID")) {  
		    		   referenceNo = data.getStringExtra("listingID");  
	               }  
		    	   // Without an encryptedId there is nothing to load, so no link is made; the
		    	   // listingID extra read above is not used further.
		    	   if (data.hasExtra("encryptedId")) {
		    		   getListingDetail(data.getStringExtra("encryptedId"));
	               }  
		    	   break; 
		    }   
	}
	
	/**
	 * Loads the full details of a newly created listing by its encrypted reference, then links it
	 * to the valuation request.
	 */
	private void getListingDetail(String listingIDToLoad){
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("action","loadFullListingDetails");
		nameValuePairs.put("encryptedListingRefId",listingIDToLoad);
		nameValuePairs.put("refType", "A");
		
		String url = PackageUtil.getBaseUrl(LinkXListingPriceActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, url,	
				nameValuePairs, "listing",new SimpleRequestResponseTaskInterface() {
			public void handleResponse(JSONObject jo) throws Exception {
				// The needed ListingPO sits three levels down: listing, then listingDetailPO, then
				// a listingPO JSON string that Gson parses.
				jo = jo.getJSONObject("listing");
				JSONObject JOAgentPO = jo.getJSONObject("agentPO");
				JSONObject JOlistingDetailPO = jo.getJSONObject("listingDetailPO");
				Gson gson = new Gson();
				ListingPO currentListingPo = gson.fromJson(JOlistingDetailPO.getString("listingPO"), ListingPO.class);
				// Without a valuation request the loaded listing is not linked.
				if(xValuationPO != null) {
					tieListingToSrxValuation(xValuationPO.srxValuationRequestId, currentListingPo.getId(),currentListingPo);
				}
			}
		});
		task.execute();
	}
	
	/**
	 * Shows the suggested listings; it reads the activity's list directly and handles row taps
	 * itself, since getItem and getItemId return placeholder values.
	 */
	private class LinkableXListingAdapter extends BaseAdapter{
		
		ArrayList<ListingPO> adapterValue;
		Context appContext;

		public LinkableXListingAdapter(Context appContext, ArrayList<ListingPO> adapterValue) {
			this.adapterValue = adapterValue;
			this.appContext = appContext;
		}
		
		
		@Override
		public int getCount() {
			if(adapterValue == null) return 0;
			return adapterValue.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its old child views, so each field below sets or hides its view
			// on every call to avoid showing data from a previous listing.
			if(convertView==null){
				convertView = View.inflate(appContext, R.layout.potential_listing_row, null);
			}
			
			final ListingPO listing = adapterValue.get(position);
			
			String houseNumberStr = listing.getName();
			
			TextView textViewDisplay = (TextView) convertView.findViewById(R.id.textView_listingHeader);
			textViewDisplay.setText(houseNumberStr);
			textViewDisplay.setVisibility(StringUtil.isNullOrEmpty(houseNumberStr) ? View.GONE : View.VISIBLE);

			NetworkImageView listingImage = (NetworkImageView) convertView.findViewById(R.id.imageView_photo);

			textViewDisplay = (TextView) convertView.findViewById(R.id.textView_quality);
			textViewDisplay.setText(listing.getQuality() + "%");

			ProgressBar progressBar;
			progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar_address);
			// The quality string must parse as an integer here; the bar colour is green at 100 or
			// more, orange from 50 to 99, red below 50, so "75" gives orange.
			if(!StringUtil.isNullOrEmpty(listing.getQuality())) {
				progressBar.setProgress( Integer.parseInt(listing.getQuality()) );

				Integer quality = Integer.parseInt(listing.getQuality());
				if(quality >= 100) {
					progressBar.getProgressDrawable().setColorFilter(
				            getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
				} else if(quality <= 99 && quality >= 50) {
					progressBar.getProgressDrawable().setColorFilter(
				            getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
				} else {
					progressBar.getProgressDrawable().setColorFilter(
				            getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
				}
			}

			VirtualTourPO virtualTour = listing.getVirtualTour();
			ImageView img360Photo = (ImageView) convertView.findViewById(R.id.img360Photo);
			// A virtual tour with a URL shows its thumbnail and the 360 icon; otherwise the
			// listing photo or the upload placeholder is shown and the icon is hidden.
			if(virtualTour != null) {
				if(!StringUtil.isNullOrEmpty(virtualTour.getUrl())) {
					listingImage.setImageUrl(virtualTour.getThumbnailUrl(), mImageLoader);
					img360Photo.setVisibility(View.VISIBLE);
				} else {
					if(listing.getIsUserUploadedListingPhoto()!=null && listing.getIsUserUploadedListingPhoto()) {
						if(!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
							// A photo path that is not an http or https URL is treated as relative
							// and prefixed with the base URL; spaces become %20 in both cases.
							if(!URLUtil.isHttpUrl(listing.getListingPhoto()) && !URLUtil.isHttpsUrl(listing.getListingPhoto())) {
								listingImage.setImageUrl(
										PackageUtil.getBaseUrl(LinkXListingPriceActivity.this)
										+listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
							}
							else{
								listingImage.setImageUrl(listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
							}
						}
					} else {
						listingImage.setImageResource(R.drawable.upload_photo);
					}

					img360Photo.setVisibility(View.GONE);
				}
			} else {
				img360Photo.setVisibility(View.GONE);
				if(listing.getIsUserUploadedListingPhoto()!=null && listing.getIsUserUploadedListingPhoto()) {
					if(!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
						if(!URLUtil.isHttpUrl(listing.getListingPhoto()) && !URLUtil.isHttpsUrl(listing.getListingPhoto())) {
							listingImage.setImageUrl(
									PackageUtil.getBaseUrl(LinkXListingPriceActivity.this)
									+listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
						}
						else{
							listingImage.setImageUrl(listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
						}
					}
				} else {
					listingImage.setImageResource(R.drawable.upload_photo);
				}
			}

			textViewDisplay = (TextView) convertView.findViewById(R.id.textView_propertyType);
			textViewDisplay.setText(listing.getPropertyType());

			//handling the display of the listing tag.
			//Exclusive Listing Tag
			String condition = "";
			int resource = 0;
			textViewDisplay = (TextView) convertView.findViewById(R.id.textView_tag);

			// Tags are tested in priority order: exclusive (case-insensitive), unique, standard,
			// then classified for source "P" or "X", with "Public" as the fallback, so every
			// branch sets a label.
			if(listing.getExclusive().equalsIgnoreCase("Yes")) {
				resource = R.drawable.rounded_corner_listing_type_exclusive;
				condition="Exclusive";
			}
			else if(listing.getAlmsUniqueListing().equals("Yes")){
				resource = R.drawable.rounded_corner_listing_unique;
				condition="Unique";
			}
			//Alms Listing Tag
			else if(listing.getAlmsListing().equals("Yes")){
				resource = R.drawable.rounded_corner_listing_blue;
				condition="Standard";
			}
			//Classified Tag
			else if(listing.getSource().equals("P")||listing.getSource().equals("X")){
				resource = R.drawable.rounded_corner_listing_classified;
				condition="Classified";
			}
			//Public Tag
			else {
				resource = R.drawable.rounded_corner_listing_gray;
				condition="Public";
			}

			if(StringUtil.isNullOrEmpty(condition)){
				textViewDisplay.setVisibility(View.GONE);
			}
			else{
				textViewDisplay.setVisibility(View.VISIBLE);
				textViewDisplay.setBackgroundDrawable(getResources().getDrawable(resource));
				textViewDisplay.setText(condition);
			}

			textViewDisplay = (TextView) convertView.findViewById(R.id.textView_Code);
			String pcCode = listing.getPcCode();
			textViewDisplay.setVisibility(StringUtil.isNullOrEmpty(pcCode) ? View.GONE : View.VISIBLE);
			// The code is wrapped in bold HTML tags, which Html.fromHtml renders as a bold span
			// after the "Code :" prefix.
			textViewDisplay.setText(Html.fromHtml("Code :" + "<b>" + pcCode + "</b>"));

			ImageView imageView_classified = (ImageView) convertView.findViewById(R.id.imageView_classified);
			imageView_classified.setVisibility(StringUtil.isNullOrEmpty(pcCode) ? View.GONE : View.VISIBLE);

			// Grouped whole-dollar format, for example 1250000 becomes "$1,250,000"; fractions are
			// rounded away since the pattern has no decimal digits.
			DecimalFormat df = new DecimalFormat("$###,###,###");

			textViewDisplay = (TextView) convertView.findViewById(R.id.textView_priceValue);
			String price = listing.getAskingPrice();
			// Listings that StringUtil.whetherHasPrice rejects show the "view to offer" string
			// instead of an amount.
			if(!StringUtil.whetherHasPrice(price)){
				textViewDisplay.setText(R.string.viewToOffer);
			}
			else{
				price = StringUtil.isNullOrEmpty(price)	? null
						: df.format(StringUtil.parseSimpleMoneyString(price));
				textViewDisplay.setText(price);
			}

			textViewDisplay = (TextView) convertView.findViewById(R.id.textView_xValueValue);
			TextView xValueLabel = (TextView) convertView.findViewById(R.id.textView_xValueLabel);
			// The x-value row is shown only when the display flag is "1" and the cached value is
			// neither empty nor "0"; in every other case the value and its label are hidden.
			if(listing.getxValueDisplayInd().equals("1")){
				textViewDisplay.setText(getString(R.string.loading));
				textViewDisplay.setVisibility(View.VISIBLE);
				xValueLabel.setVisibility(View.VISIBLE);
				String xValueCache = listing.getxValueCache();
				if(StringUtil.isNullOrEmpty(xValueCache) || xValueCache.equals("0")){
					textViewDisplay.setText(null);
					textViewDisplay.setVisibility(View.GONE);
					xValueLabel.setVisibility(View.GONE);
				}
				else{
					textViewDisplay.setText(df.format(Double.parseDouble(xValueCache)));
				}
			}else{
				textViewDisplay.setVisibility(View.GONE);
				xValueLabel.setVisibility(View.GONE);
			}

			textViewDisplay = (TextView) convertView.findViewById(R.id.textView_size);
			String subtype = listing.getSubtype();
			String built = listing.getBuilt();
			String land = listing.getLand();
			String newRoomsValue =null;
			DecimalFormat sizeFormat = new DecimalFormat("###,###");

			// Subtype must be numeric. Landed types show land area, or built area if no land area,
			// each tagged with its own short string; other types show built area in sqft and sqm.
			if(CommonUtil.isLanded(Integer.parseInt(subtype))){
				if(!StringUtil.isNullOrEmpty(land)) {
					newRoomsValue = sizeFormat.format(Double.parseDouble(land)) + " " + getString(R.string.sqft) + " " + "("+getString(R.string.l)+")";
				}else if(!StringUtil.isNullOrEmpty(built)){
					newRoomsValue = sizeFormat.format(Double.parseDouble(built)) + " " + getString(R.string.sqft)+ " " + "("+getString(R.string.b)+")";
				}else{
					newRoomsValue = "";
				}
			}else{
				if(!StringUtil.isNullOrEmpty(built)) {
					newRoomsValue = sizeFormat.format(Double.parseDouble(built)) + " " + getString(R.string.sqft)
							+ " / " + sizeFormat.format(StringUtil.sqftToSqm(Double.parseDouble(built))) + " " + getString(R.string.sqm);
				}else{
					newRoomsValue = "";
				}
			}

			// Rooms are appended after a " | " separator unless empty or "0".
			if(!StringUtil.isNullOrEmpty(listing.getRooms()) && !"0".equals(listing.getRooms())) {
				newRoomsValue += " | " + listing.getRooms();
			}
			textViewDisplay.setText(newRoomsValue);

			textViewDisplay = (TextView) convertView.findViewById(R.id.textView_Expried_date);
			// Parses the expiry with pattern dd-MMM-yyyy and reformats it as dd MMM yyyy after the
			// expiry label.
			java.util.Date dateExp = DateUtil.convert(listing.getDateExp(), "dd-MMM-yyyy");
			String dateInStr = DateUtil.convert(dateExp, "dd MMM yyyy");
			dateInStr = getString(R.string.myListings_expiryOn) + " " + dateInStr;
			textViewDisplay.setText(dateInStr);

			textViewDisplay = (TextView) convertView.findViewById(R.id.textView_repostDate);
			// Rows without a post date hide the repost line so a recycled row does not keep an old
			// value.
			if(StringUtil.isNullOrEmpty(listing.getActualDatePosted()))	{
				textViewDisplay.setText(null);
				textViewDisplay.setVisibility(View.GONE);
			}	else {
				dateInStr = getString(R.string.myListings_repostedOn) + " " +
						DateUtil.convert(DateUtil.convert(listing.getActualDatePosted(), "dd-MMM-yyyy"), "dd MMM yyyy");

				String timePosted = listing.getTimePosted();
				if(!StringUtil.isNullOrEmpty(timePosted)) {
					// keep the first five characters of the time
					timePosted = timePosted.substring(0, 5);
					dateInStr += ", " + timePosted;
				}

				textViewDisplay.setText(dateInStr);
				textViewDisplay.setVisibility(View.VISIBLE);
			}
			// Rows appear only after getPotentialListing ran, which needs a non-null xValuationPO,
			// so the tap handler can read its request ID.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button labelled "NO" is the positive button with no action and only
					// dismisses; the "YES" negative button starts the link request.
					UIUtil.getAlertDialogBuilder(appContext)
					.setMessage("Are you sure to link with this listing?")
					.setPositiveButton("NO", null)
					.setNegativeButton("YES",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							tieListingToSrxValuation(xValuationPO.srxValuationRequestId, listing.getId(),listing);
						}
					}).create().show();
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * Both pages implement validateData, overrideTitle and setTopRightAction as no-ops; titles are
	 * set in refreshPage, and loadPage is what finishUpdate calls on a page change.
	 */
	private interface PageDataViewHandler {
		public String validateData();
		public void loadPage();
		public void refreshPage();
		public void overrideTitle();
		public void setTopRightAction(TextView tv);
	}
	

}
