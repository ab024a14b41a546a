/*
 * Shows a paged list of the user's past print classified requests, fetched from the server in one
 * of two modes picked by the "fromType" extra: verified transactions (sent as transacted=Y) or
 * other listings (transacted=N). setViews fills the publication labels, loads the first page and
 * wires the list's load-more to fetch the next ten. Each response stores its list under key "A"
 * into requestsVerifiedTransactions, which both section adapters share by reference, and copies
 * the "extraSaleTag" fields into extraSale. Tapping a row or its button opens a creation screen
 * with request code 5, and a RESULT_OK from that screen also closes this one.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.domain.ExtraSalesTagPO;
import sg.eldaza.mobile.domain.PcRequestPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Picker screen for reusing a past print classified request; BaseActivity drives it through
 * getRootLayout, getParametersFromIntent and setViews.
 */
public class SoldPrintClassifideListingPickerActivity extends BaseActivity {
	
	/**
	 * Compared against the "fromType" extra to choose the section, the row adapter and the
	 * "transacted" flag sent to the server.
	 */
	public static final String SRX_OTHER_LISTING = "OTHER";
	public static final String SRX_VERIFICATION_LISTING = "VERIFIEDTRANSACTION";
	
	
	ImageLoader imageLoader;

	private ImageView imageView_backButton;
	private ListView listViewsrxVerifiedTransactions;

	/**
	 * Maps a publication key to its display label; filled by initializeModels and read by both row
	 * adapters, where a key with no entry leaves the publication text empty.
	 */
	private final Map<String, String> publications = new HashMap<String, String>();

	/**
	 * One list shared by reference with the section title and row adapters, so changing it and
	 * calling notifyDataSetChanged is how the screen updates; the first load replaces its contents
	 * and each load-more appends to it.
	 */
	private final List<PcRequestPO> requestsVerifiedTransactions = new ArrayList<PcRequestPO>();
	/**
	 * Offset sent as "start"; it moves by 10 per load-more, in step with the page size in
	 * pagination, so pages begin at 0, 10, 20 and so on.
	 */
	private int startIndex = 0;
	private String pagination = "10";

	/**
	 * Built on the first refresh and reused afterwards; null means no section has been added yet.
	 */
	private MultiSectionsAdapter2 adapterPast;

	private boolean isPastAllLoaded = false;
	private String fromType;

	/**
	 * Holds the extraSaleTag fields from the most recent response; the tap handlers read it when
	 * tapped, so a tap after a later page has loaded uses that page's values.
	 */
	ExtraSaleTag extraSale = new ExtraSaleTag();

	@Override
	int getRootLayout() {
		return R.layout.sold_print_classified_layout;
	}

	@Override
	void getParametersFromIntent(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.containsKey("fromType")){
			fromType=bundle.getString("fromType");
		}
	}
	@Override
	void setViews() {
		imageLoader = new ImageLoader(this, "listing");

		imageView_backButton = (ImageView) findViewById(R.id.imageView_back);
		imageView_backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The cancel result is set before leaving so the caller can tell the user backed
				// out.
				setResult(RESULT_CANCELED);
				onBackPressed();
			}
		});

		listViewsrxVerifiedTransactions = (ListView) findViewById(R.id.listView_srxVerifiedTransactions);
		((LoadMoreListView) listViewsrxVerifiedTransactions).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The offset is advanced before the request because generateParameters reads
				// startIndex when the task is built.
				startIndex = startIndex + 10;
				loadVerifiedTransactions(new LoadVerifiedTransactionListener() {
					@Override
					public void afterDataLoaded(List<PcRequestPO> requests) {
						if (requests != null) {
							// New rows are appended after the ones already shown;
							// onLoadMoreComplete runs even when the page is null so the list can
							// ask for more again.
							requestsVerifiedTransactions.addAll(requests);
						}
						refreshVerifiedTransactions();
						((LoadMoreListView) listViewsrxVerifiedTransactions).onLoadMoreComplete();
					}
				}, false);
			}
		});

		// Labels must be in place before the first rows are drawn, so this runs before the first
		// load.
		initializeModels();
		loadVerifiedTransactions(new LoadVerifiedTransactionListener() {
			@Override
			public void afterDataLoaded(List<PcRequestPO> requests) {
				// Clearing first makes the initial load replace the list instead of adding to it.
				requestsVerifiedTransactions.clear();
				if (requests != null) {
					requestsVerifiedTransactions.addAll(requests);
				}
				refreshVerifiedTransactions();
			}
		}, false);
	}

	/**
	 * On the first call, builds the adapter with a single section, a title row and then one row
	 * per request, chosen by fromType; if fromType matches neither constant, the adapter gets no
	 * section. Later calls only notify, because the section adapters already hold the same list.
	 */
	private void refreshVerifiedTransactions() {

		listViewsrxVerifiedTransactions.setVisibility(View.VISIBLE);
		if (adapterPast == null) {

			adapterPast = new MultiSectionsAdapter2(this);
			if(fromType.equals(SRX_VERIFICATION_LISTING)){
				adapterPast.updateOrAddSection("verifiedtransaction", new SectionTitleAdapter(this, getString(R.string.srxVerifiedTransactions), requestsVerifiedTransactions), true, new VerifiedTransactionAdapter(this, requestsVerifiedTransactions));
			}else if(fromType.equals(SRX_OTHER_LISTING)){
				adapterPast.updateOrAddSection("past", new SectionTitleAdapter(this, getString(R.string.rebookPastPrintClassified), requestsVerifiedTransactions), true, new OthersAdapter(this, requestsVerifiedTransactions));
			}
			
			listViewsrxVerifiedTransactions.setAdapter(adapterPast);
			adapterPast.notifyDataSetChanged();

		}
		adapterPast.notifyDataSetChanged();
	}

	/**
	 * Builds the form fields for one page; for example, the second page in verification mode sends
	 * action=getPastPcRequestsByUserId, start=10, itemsPerPage=10, transacted=Y, while any other
	 * fromType sends transacted=N.
	 */
	private Map<String, String> generateParameters() {
		Map<String, String> result = new HashMap<String, String>();

		result.put("action", "getPastPcRequestsByUserId");
		result.put("start", String.valueOf(startIndex));
		result.put("itemsPerPage", pagination);
		
		if(fromType.equals(SRX_VERIFICATION_LISTING)){		
			result.put("transacted", "Y");
		}else{
			result.put("transacted", "N");
		}
			
		return result;
	}

	/**
	 * Posts the current page parameters to the endpoint; in handleResponse it parses the lists,
	 * updates extraSale and hands the "A" list to the callback, which decides whether to replace
	 * or append.
	 */
	private void loadVerifiedTransactions(final LoadVerifiedTransactionListener callback, boolean reload) {
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(SoldPrintClassifideListingPickerActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", generateParameters(), "requests", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject jsonObject) throws Exception {
				Gson gson = new Gson();
				// The "requests" value is a JSON string of a map from keys to request lists; only
				// the "A" entry is used below, and when it is absent the callback receives null,
				// which both listeners treat as no new rows.
				Map<String, List<PcRequestPO>> requestsMap = gson.fromJson(jsonObject.getString("requests"), new TypeToken<Map<String, List<PcRequestPO>>>() {
				}.getType());
				
				// Only the last entry of "extraSaleTag" is kept
				if(fromType.equals(SRX_VERIFICATION_LISTING)){	
					// getJSONArray throws when "extraSaleTag" is absent, and the exception leaves
					// handleResponse before the callback, so the list is not updated for that
					// response.
					JSONArray dynamicAdArray = jsonObject.getJSONArray("extraSaleTag");
					for (int i = 0; i < dynamicAdArray.length(); i++) {
						 JSONObject curObj = dynamicAdArray.getJSONObject(i);
						 extraSale.id = curObj.getString("id");
						 extraSale.type = curObj.getString("type");
						 extraSale.url = curObj.getString("url");
						 extraSale.userSubmitted = curObj.getString("userSubmitted");
					}
				}else if(fromType.equals(SRX_OTHER_LISTING)){
					
					JSONArray dynamicAdArray = jsonObject.getJSONArray("extraSaleTag");
					for (int i = 0; i < dynamicAdArray.length(); i++) {
						 JSONObject curObj = dynamicAdArray.getJSONObject(i);
						 extraSale.id = curObj.getString("id");
						 extraSale.type = curObj.getString("type");
						 extraSale.url = curObj.getString("url");
						 extraSale.userSubmitted = curObj.getString("userSubmitted");
					}
				}
				
				System.out.println("url extra Sale Tag "+extraSale.url);
				
				// Passing the "A" list last means extraSale is already up to date when rows are
				// refreshed.
				callback.afterDataLoaded(requestsMap.get("A"));
			}
		}).setCloseWhenError(false).execute();
	}

	/**
	 * Callback through which each load passes its page to the code that decides whether to replace
	 * or append.
	 */
	private interface LoadVerifiedTransactionListener {
		void afterDataLoaded(List<PcRequestPO> requests);
	}

	/**
	 * Single header row showing the count and title, e.g. three requests give " (3) " followed by
	 * the title; the count is read in each getView, so it follows the shared list on every
	 * refresh.
	 */
	private class SectionTitleAdapter extends SimpleBaseAdapter {
		private Context context;
		private String title;
		private List<PcRequestPO> requests;

		public SectionTitleAdapter(Context context, String title, List<PcRequestPO> requests) {
			super();
			this.context = context;
			this.title = title;
			this.requests = requests;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(this.context, R.layout.simplesectiontitle_new_style_dark, null);
			}

			TextView textViewRow = (TextView) convertView.findViewById(R.id.textView_row);
			textViewRow.setText(" (" + (requests == null ? 0 : requests.size()) + ") " + title);
			return convertView;
		}

		@Override
		public int getCount() {
			return 1;
		}
	}

	/**
	 * Rows for verified transactions: photo, publication label, publication dates, a published
	 * status and a "Book Sold Ad" button; tapping the button or the row does the same thing.
	 */
	private class VerifiedTransactionAdapter extends SimpleBaseAdapter {
		private Context context;
		private List<PcRequestPO> requests;

		public VerifiedTransactionAdapter(Context context, List<PcRequestPO> requests) {
			super();
			this.context = context;
			this.requests = requests;
		}

		@Override
		public int getCount() {
			return requests == null ? 0 : requests.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(this.context, R.layout.view_print_classifieds_row_active, null);
			}

			// The position is always below getCount, which is the size of the shared list.
			final PcRequestPO request = requests.get(position);
			
			System.out.println("request finalize imageurol "+request.getFinalizedImageUrl());
			
			ImageView imageView_photo = (ImageView) convertView.findViewById(R.id.imageView_photo);
			
			// imageLoader is normally created in setViews; this fallback makes one if it is
			// missing.
			if (imageLoader == null)
				imageLoader = new ImageLoader(context, "Classified");
			
			imageLoader.DisplayImage(request.getFinalizedImageUrl(), imageView_photo);
			
			imageView_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			TextView textViewPublication = (TextView) convertView.findViewById(R.id.textView_publication);
			textViewPublication.setText(publications.get(request.getPublication()));

			TextView textViewPublicationDate = (TextView) convertView.findViewById(R.id.textView_publicationDate);
			String dateText = "";
			// Each selected date is parsed from dd-MM-yyyy and reformatted as yyyy-MM-dd with the
			// short weekday in brackets; the first date has no leading ", " because dateText is
			// still empty then.
			for (String date : request.getSelectedDates()) {
				String dateConverted = DateUtil.convert(DateUtil.convert(date, "dd-MM-yyyy"), "yyyy-MM-dd (EEE)");
				if (StringUtil.isNullOrEmpty(dateText)) {
					dateText = dateText + dateConverted;
				} else {
					dateText = dateText + ", " + dateConverted;
				}
			}
			textViewPublicationDate.setText(dateText);

			TextView textView_status = (TextView) convertView.findViewById(R.id.textView_status);
			textView_status.setText(R.string.published2);

			Button button = (Button) convertView.findViewById(R.id.btnBookOthers);
			button.setText("Book Sold Ad");
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// Builds a one-item tag list from extraSale at tap time and attaches it to the
					// request before the request itself is sent as the "listingPO" extra; code 5
					// routes the result to onActivityResult.
					List<ExtraSalesTagPO> extraSaleTagList = new ArrayList<ExtraSalesTagPO>();
					ExtraSalesTagPO po = new ExtraSalesTagPO();
					po.setId(extraSale.id);
					po.setType(extraSale.type);
					po.setUrl(extraSale.url);
					po.setUserSubmitted(extraSale.userSubmitted);
					extraSaleTagList.add(po);
					request.setExtraSalesTagPOs(extraSaleTagList);

					Intent intent = new Intent(SoldPrintClassifideListingPickerActivity.this, CreateSoldRentedPrintClassifiedActivity.class);
					intent.putExtra("fromType", "RepostListing");
					intent.putExtra("listingPO", request);
					intent.putExtra("extraSaleTagUrl", extraSale.url);
					startActivityForResult(intent, 5);
				}
			});

			// Recycled row views get a new listener bound to this position's request, so a tap
			// never opens a request shown earlier in the same view.
			convertView.setOnClickListener(null);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					List<ExtraSalesTagPO> extraSaleTagList = new ArrayList<ExtraSalesTagPO>();
					ExtraSalesTagPO po = new ExtraSalesTagPO();
					po.setId(extraSale.id);
					po.setType(extraSale.type);
					po.setUrl(extraSale.url);
					po.setUserSubmitted(extraSale.userSubmitted);
					extraSaleTagList.add(po);
					request.setExtraSalesTagPOs(extraSaleTagList);
					Intent intent = new Intent(SoldPrintClassifideListingPickerActivity.this, CreateSoldRentedPrintClassifiedActivity.class);
					intent.putExtra("fromType", "RepostListing");
					intent.putExtra("listingPO", request);
					intent.putExtra("extraSaleTagUrl", extraSale.url);
					startActivityForResult(intent, 5);
				}
			});

			ImageView imageDetail = (ImageView) convertView.findViewById(R.id.imageView_detail);
			imageDetail.setVisibility(View.VISIBLE);

			return convertView;
		}
	}

	/**
	 * Rows for other listings: same layout as verified rows, but "Copy" opens the print
	 * classifieds creation screen with the listing id, ad text and xValue instead of the whole
	 * request.
	 */
	private class OthersAdapter extends SimpleBaseAdapter {
		private Context context;
		private List<PcRequestPO> requests;

		public OthersAdapter(Context context, List<PcRequestPO> requests) {
			super();
			this.context = context;
			this.requests = requests;
		}

		@Override
		public int getCount() {
			return requests == null ? 0 : requests.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(this.context, R.layout.view_print_classifieds_row_active, null);
			}

			final PcRequestPO request = requests.get(position);
			
			System.out.println("request finalize imageurol "+request.getFinalizedImageUrl());
			
			ImageView imageView_photo = (ImageView) convertView.findViewById(R.id.imageView_photo);
			
			if (imageLoader == null)
				imageLoader = new ImageLoader(context, "Classified");
			
			imageLoader.DisplayImage(request.getFinalizedImageUrl(), imageView_photo);
			
			imageView_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			TextView textViewPublication = (TextView) convertView.findViewById(R.id.textView_publication);
			textViewPublication.setText(publications.get(request.getPublication()));

			TextView textViewPublicationDate = (TextView) convertView.findViewById(R.id.textView_publicationDate);
			String dateText = "";
			for (String date : request.getSelectedDates()) {
				String dateConverted = DateUtil.convert(DateUtil.convert(date, "dd-MM-yyyy"), "yyyy-MM-dd (EEE)");
				if (StringUtil.isNullOrEmpty(dateText)) {
					dateText = dateText + dateConverted;
				} else {
					dateText = dateText + ", " + dateConverted;
				}
			}
			textViewPublicationDate.setText(dateText);

			TextView textView_status = (TextView) convertView.findViewById(R.id.textView_status);
			textView_status.setText(R.string.published2);

			Button button = (Button) convertView.findViewById(R.id.btnBookOthers);
			button.setVisibility(View.VISIBLE);
			button.setText("Copy");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SoldPrintClassifideListingPickerActivity.this, CreatePrintClassifiedsActivity.class);
					intent.putExtra("fromType", "RepostListing");
					intent.putExtra("encryptedListingRefId", request.getMarketingCircleListingPropertyId().toString());
					intent.putExtra("adText", request.getText());
					// A null or empty xValue is sent as "0".
					intent.putExtra("xValue", StringUtil.isNullOrEmpty(request.getxValue())?"0":request.getxValue());
					intent.putExtra("extraSaleTagUrl", extraSale.url);
					startActivityForResult(intent, 5);
				}
			});

			convertView.setOnClickListener(null);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SoldPrintClassifideListingPickerActivity.this, CreatePrintClassifiedsActivity.class);
					intent.putExtra("fromType", "RepostListing");
					intent.putExtra("encryptedListingRefId", request.getMarketingCircleListingPropertyId().toString());
					intent.putExtra("adText", request.getText());
					intent.putExtra("xValue", StringUtil.isNullOrEmpty(request.getxValue())?"0":request.getxValue());
					intent.putExtra("extraSaleTagUrl", extraSale.url);
					startActivityForResult(intent, 5);
				}
			});

			ImageView imageDetail = (ImageView) convertView.findViewById(R.id.imageView_detail);
			imageDetail.setVisibility(View.VISIBLE);

			return convertView;
		}
	}

	/**
	 * Single footer row whose text is enabled with the load-more label until isPastAllLoaded is
	 * set, then disabled with the all-loaded label; subclasses decide what loadMore does.
	 */
	private abstract class LoadMoreAdapter extends SimpleBaseAdapter {
		private Context context;

		public LoadMoreAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(this.context, R.layout.view_print_classifieds_row_load_more, null);
			}

			TextView textView_loadMore = (TextView) convertView.findViewById(R.id.textView_loadMore);
			textView_loadMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadMore();
				}
			});

			if (!isPastAllLoaded) {
				textView_loadMore.setEnabled(true);
				textView_loadMore.setText(R.string.loadMore);
			} else {
				textView_loadMore.setEnabled(false);
				textView_loadMore.setText(R.string.allLoaded);
			}

			return convertView;
		}

		abstract void loadMore();

		@Override
		public int getCount() {
			return 1;
		}
	}

	private interface LoadPastListener {
		void afterDataLoaded(List<PcRequestPO> requests);
	}

	/**
	 * Pairs the key at each index with the label at the same index, so the label array must have
	 * at least as many entries as the key array or the loop throws.
	 */
	public void initializeModels() {{
			String[] publicationKeys = getResources().getStringArray(R.array.createPrintClassifieds_publicationKey);
			String[] publicationLabels = getResources().getStringArray(R.array.createPrintClassifieds_publicationLabel);
			int length = publicationKeys.length;
			for (int i = 0; i < length; i++) {
				this.publications.put(publicationKeys[i], publicationLabels[i]);
			}
		}
	}

	@Override
	protected void
	onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode " + requestCode + "responde code " + resultCode);
		// Code 5 covers both creation screens; RESULT_OK closes this picker as well so the user
		// goes back past it, and any other result keeps the list open.
		switch (requestCode) {
			case 5:
				if (resultCode == RESULT_OK) {
					finish();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Mutable holder for the one extraSaleTag entry kept from the latest response.
	 */
	private class ExtraSaleTag{
		public String id;
		public String type;
		public String url;
		public String userSubmitted;

	}
}
