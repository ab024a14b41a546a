/*
 * Abstract base screen for choosing among shortlisted listings. It reads a list of ShopcartItemPO
 * and a client user id from the intent, binds the list view, and routes back and cancel to
 * onBackPressed. Subclasses supply the done action through doDoneAction. updateCheckedListings
 * keeps the done button's "Compare n/m" count, while handleItemChecked and determineCheckedItems
 * only log here.
 */
package sg.eldaza.mobile.activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.adapter.ListingSearchResultAdapter;
import sg.eldaza.mobile.common.ListUtil;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ShopcartItemPO;

public abstract class SelectHomeActivity extends BaseActivity {

	protected ImageView imageView_back, imageView_history;
	
	protected TextView doneButton, cancelButton;
	
	/**
	 * Null when the intent has no "shortListPOList", and then the adapter is built without data.
	 */
	protected List<ShopcartItemPO> listings;
	
	protected List<ShopcartItemPO> shortList;
	
	protected ListingSearchResultAdapter listingDetailsAdapter;
	
	protected ListView shortlistListView;
	
	protected String clientUserId;
	
	/**
	 * Starts empty and is replaced only by a non-empty list.
	 */
	protected List<String> checkedListingIds = new ArrayList<String>();
	

	@Override
	@SuppressWarnings("unchecked")
	void getParametersFromIntent() {
		if (getIntent().hasExtra("shortListPOList")) {
			listings = (ArrayList<ShopcartItemPO>) getIntent().getSerializableExtra("shortListPOList");
		}
		if (getIntent().hasExtra("clientUserId")) {
			clientUserId = getIntent().getStringExtra("clientUserId");
		}
	}


	@Override
	void setViews() {

		this.shortlistListView = (ListView) findViewById(R.id.shortlistListView);
		this.doneButton = (TextView) findViewById(R.id.doneButton);
		this.cancelButton = (TextView) findViewById(R.id.cancelButton);
		this.imageView_back = (ImageView) findViewById(R.id.imageView_back);
		this.imageView_history = (ImageView) findViewById(R.id.imageView_history);

		// Tapping the history icon does nothing here.
		this.imageView_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		this.imageView_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
		// Only a non-empty list is attached to the list view; otherwise the empty adapter is
		// created but not set on it.
		if (!ListUtil.isNullOrEmpty(listings)) {
			listingDetailsAdapter = new ListingSearchResultAdapter(this, listings);
			shortlistListView.setAdapter(listingDetailsAdapter);
			listingDetailsAdapter.notifyDataSetChanged();
		} else {
			listingDetailsAdapter = new ListingSearchResultAdapter(this);
		}
		

		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
	}
	

	/**
	 * Needs setViews to have run first, since that is where imageView_history is found.
	 */
	protected void showHistoryImageView() {
		this.imageView_history.setVisibility(View.VISIBLE);
	}

	protected void setTitleBar(String activityTitle) {
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(activityTitle);
	}
	
	public void updateCheckedListings(List<String> checkedListings) {
		
		// A null or empty argument keeps the previous ids.
		if (!ListUtil.isNullOrEmpty(checkedListings)) {
			checkedListingIds = checkedListings;
		}
		
		// For example, 2 checked out of 5 listings gives "Compare 2/5"; both the argument and
		// listings must be non-null here.
		doneButton.setText("Compare "+ checkedListings.size() + "/" + listings.size());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	
	public void determineCheckedItems() {
		Log.d("SelectHomeActivity", "*********************   in determineCheckedItems ********************* ");
	}
	
	/**
	 * Each concrete subclass decides what the done action does.
	 */
	public abstract void doDoneAction(View target);

	/**
	 * Only logs here; subclasses can override it to react to a checkbox change.
	 */
	public void handleItemChecked(HomeListingPO homeListingPO, boolean isChecked) {
		Log.d("SelectHomeActivity", "*********************   in handleItemChecked ********************* ");
	}
	
	@Override
	int getRootLayout() {
		return R.layout.select_shortlist;
	}
}
