/*
 * Lists the user's circle listings as a "draft" section of unfinished posts plus project listings
 * from the server, shown in a ProjectListingsLayout. Every onResume re-requests the data with the
 * circle-listing action. The response handler clears the layout, adds a draft section built on
 * DraftCircleListingsAdapter when drafts exist, then passes the project array to the layout. Two
 * buttons open team listings and the post-listing screen. They are hidden while the layout's
 * action bar is shown and restored when it closes. The selection and sort callbacks of
 * ProjectListingsInterface are forwarded to the layout.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.ListingResultPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

@Deprecated
public class MyCircleListingsProjectListingsActivity extends BaseActivity implements ProjectListingsInterface {
	
	// For Circle Listings
	protected static final String PARAM_GROUP_BY_PROJECT_STREET = "groupByProjectStreet";
	protected static final String PARAM_CIRCLE_ID = "circleId";
	protected static final String PARAM_IS_PRIVATE_CIRCLE = "isPrivateOrALGCircle";
	protected static final String PARAM_IS_SRX_CIRCLE = "isSrxCircle";
	protected static String ACTION_AGENT_CONNECT_FIND_USER_LISTING = "findUserListingsByUserId";
	protected static String ACTION_AGENT_CONNECT_FIND_USER_CIRCLE_LISTING = "findCircleListingsByUserId";
	
	private ProjectListingsLayout listingLayout;
	private Button teamListingButton, submitCircleListingButton;

	@Override
	void getParametersFromIntent() {
		
	}

	@Override
	int getRootLayout() {
		return R.layout.srx_circles_my_project_listings;
	}

	@Override
	void setViews() {
		listingLayout = (ProjectListingsLayout) findViewById(R.id.relativeLayout_data);
		// Lets rows in this layout offer deletion.
		listingLayout.setShowDeleteListing(true);
		
		teamListingButton = (Button) findViewById(R.id.button_myCircleTeamListings);
		teamListingButton.setVisibility(View.VISIBLE);
		teamListingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent simpleCircleMenuIntent = new Intent(getApplicationContext(), MyCircleTeamListingsProjectListingsActivity.class);
				startActivity(simpleCircleMenuIntent);
			}
		});
		
		submitCircleListingButton = (Button) findViewById(R.id.button_submitCircleListings);
		submitCircleListingButton.setVisibility(View.VISIBLE);
		submitCircleListingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent postListingIntent = new Intent(getApplicationContext(), SrxCirclesPostEditListingActivity.class);
				startActivity(postListingIntent);
			}
		});
		
		// getExtras is null when the activity starts without extras, so it is checked before
		// reading the flag. The dialog appears only when the caller passes isPostedCircleListing
		// as true.
		if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("isPostedCircleListing", false)) {
			showAlertDialog(getResources().getString(R.string.app_name), "The Circle Listing has been successfully posted.");
		}
		
	}

	/**
	 * When the page loads, send the request to load data.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from posting or editing a draft shows current
		// data.
		retrieveListings();
	}

	private void retrieveListings() {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		// The task is told to expect the "matchingProjectStreetListings2" key in the response.
		SimpleRequestResponseTask getListingsTask = new SimpleRequestResponseTask(this, url, populateRequestParameterMap(), "matchingProjectStreetListings2", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject response) throws Exception {
				// Clearing first keeps repeated resumes from stacking duplicate sections.
				listingLayout.clearData();
				
				// draft
				ListingResultPO listingResultPO = new Gson().fromJson(response.getString("draftListings"), ListingResultPO.class);
				
				// The draft section is added only when the list is non-null and non-empty.
				if (listingResultPO != null && listingResultPO.getListingPOs() != null && listingResultPO.getListingPOs().size() != 0) {
					MultiSectionsAdapter sectionedAdapter = listingLayout.getAdapter();
					// Uses the draft string plus the count, so 3 drafts give that string followed
					// by " (3)".
					String sectionTitle = getString(R.string.draft) + " (" + listingResultPO.getListingPOs().size() + ")";
					SimpleSectionTitleAdapter sectionAdapter = new SimpleSectionTitleAdapter(MyCircleListingsProjectListingsActivity.this, sectionTitle);
					// The fixed key "draft" identifies the section, so the same section is updated
					// rather than added twice.
					sectionedAdapter.updateOrAddSection("draft", sectionAdapter, false, new DraftCircleListingsAdapter(MyCircleListingsProjectListingsActivity.this, listingResultPO.getListingPOs()));
				}
				
				// project listings
				JSONArray projectsArray = (JSONArray) response.get("matchingProjectStreetListings2");
				listingLayout.handleProjectsDisplay(projectsArray);
			}
		});
		getListingsTask.execute();
	}

	/**
	 * Prepare the parameters for the request.
	 * 
	 * @return
	 */
	public Map<String, String> populateRequestParameterMap() {
		Map<String, String> params = new HashMap<String, String>();
		// The only parameter sent is the action. No circle id or user id is passed from here.
		params.put("action", ACTION_AGENT_CONNECT_FIND_USER_CIRCLE_LISTING);
		return params;
	}

	/**
	 * Check all dropdown for projects.
	 * 
	 * @param isChecked
	 */
	public void checkAllSectionsProjects(boolean isChecked) {
		listingLayout.checkAllSectionsProjects(isChecked);
	}

	/**
	 * Check a specific dropdown for projects.
	 * 
	 * @param section
	 * @param isChecked
	 */
	public void checkAllProjectsInSection(int section, boolean isChecked) {
		listingLayout.checkAllProjectsInSection(section, isChecked);
	}
	
	/**
	 * Add selected project.
	 * 
	 * @param project
	 */
	public void addSelectedProject(ProjectPO project) {
		listingLayout.addSelectedProject(project);
	}

	/**
	 * Remove selected project.
	 * 
	 * @param project
	 */
	public void removeSelectedProject(ProjectPO project) {
		listingLayout.removeSelectedProject(project);
	}

	/**
	 * Check if one section header checkbox is ticked.
	 * 
	 * @param isCheck
	 * @param section
	 */
	public void checkSectionHeaderCheckBox(boolean isCheck, int section) {
		listingLayout.checkSectionHeaderCheckBox(isCheck, section);
	}
	
	public void showActionBar(View view) {
		// Frees the screen for the action bar. hideActionBar restores both buttons.
		submitCircleListingButton.setVisibility(View.GONE);
		teamListingButton.setVisibility(View.GONE);
		listingLayout.showActionBar(true);
	}
	
	public void exportPDF(View view) {
		listingLayout.exportPDF(null);
	}

	public void hideActionBar(View view) {
		submitCircleListingButton.setVisibility(View.VISIBLE);
		teamListingButton.setVisibility(View.VISIBLE);
		hideActionButtons();
	}
	
	private void hideActionButtons() {
		listingLayout.showActionBar(false);
	}

	public void sort(int sortType) {
		listingLayout.sort(sortType);
	}
	
	public void goToMyListings(View view) {
		Intent myListingsIntent = new Intent(MyCircleListingsProjectListingsActivity.this, MyListingProjectListingsActivity.class);
		startActivity(myListingsIntent);
	}

	public void goToMyExclusives(View view) {
		Intent myExclusivesIntent = new Intent(MyCircleListingsProjectListingsActivity.this, MyExclusivesListActivity.class);
		startActivity(myExclusivesIntent);
	}
	
	/**
	 * Builds one row per draft listing. The row shows a photo, name, price, size and rooms, and
	 * opens the editor on click.
	 */
	private class DraftCircleListingsAdapter extends SimpleBaseAdapter {
		
		private List<ListingPO> listings;
		private Context context;
		private ImageLoader imageLoader;
		
		public DraftCircleListingsAdapter(Context context, List<ListingPO> listings) {
			this.context = context;
			this.listings = listings;
			// One loader per adapter, created with the "listing" argument.
			this.imageLoader = new ImageLoader(context, "listing");
		}

		@Override
		public int getCount() {
			// A null list yields zero rows instead of failing.
			return listings == null ? 0 : listings.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused, and a new one is inflated only when none is given.
			if (view == null) {
				view = View.inflate(context, R.layout.my_circle_listings_project_listings_row_draft, null);
			}
			final ListingPO listing = listings.get(position);
			
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView_cover);
			// Absolute http or https photo URLs are used as is. Other values are treated as paths
			// on the base URL, so "/img/a.jpg" loads from the base URL plus "/img/a.jpg".
			if (URLUtil.isHttpsUrl(listing.getListingPhoto()) || URLUtil.isHttpUrl(listing.getListingPhoto())) {
				imageLoader.DisplayImage(listing.getListingPhoto(), imageView, true);
			} else {
				imageLoader.DisplayImage(PackageUtil.getBaseUrl(context) + listing.getListingPhoto(), imageView, true);
			}
			// launch the photo.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent viewPhotoIntent = new Intent(context, ViewListingPhotoActivity.class);
					// The photo viewer receives a HomeListingPO built from five fields of the
					// draft, not the ListingPO itself.
					HomeListingPO homeListing = new HomeListingPO();
					homeListing.setAddress(listing.getAddress());
					homeListing.setId(listing.getId());
					homeListing.setExclusive(listing.getExclusive());
					homeListing.setAlmsListing(listing.getAlmsListing());
					homeListing.setAlmsUniqueListing(listing.getAlmsUniqueListing());
					viewPhotoIntent.putExtra(HomeListingPO.class.getSimpleName(), homeListing);
					context.startActivity(viewPhotoIntent);
				}
			});
			
			TextView nameTextView = (TextView) view.findViewById(R.id.textView_name);
			// Every text field is hidden when empty and its text set to null, so a recycled row
			// never shows a previous listing's value.
			if (StringUtil.isNullOrEmpty(listing.getName())) {
				nameTextView.setText(null);
				nameTextView.setVisibility(View.GONE);
			} else {
				nameTextView.setText(listing.getName());
				nameTextView.setVisibility(View.VISIBLE);
			}
			
			TextView priceTextView = (TextView) view.findViewById(R.id.textView_price);
			// Joins asking price and psf with two spaces, and the line is hidden when the result
			// is null or empty.
			String priceString = StringUtil.combileStrings("  ", listing.getAskingPrice(), listing.getPsf());
			if (StringUtil.isNullOrEmpty(priceString)) {
				priceTextView.setText(null);
				priceTextView.setVisibility(View.GONE);
			} else {
				priceTextView.setVisibility(View.VISIBLE);
				priceTextView.setText(priceString);
			}
			
			TextView sizeTextView = (TextView) view.findViewById(R.id.textView_size);
			String sizeString = listing.getSize();
			if (StringUtil.isNullOrEmpty(sizeString)) {
				sizeTextView.setText(null);
				sizeTextView.setVisibility(View.GONE);
			} else {
				sizeTextView.setText(sizeString);
				sizeTextView.setVisibility(View.VISIBLE);
			}
			
			TextView bedroomTextView = (TextView)  view.findViewById(R.id.textView_bedroom);
			// Rooms and model are joined the same way as the price line.
			String bedroomString = StringUtil.combileStrings("  ", listing.getRooms(), listing.getModel());
			if (StringUtil.isNullOrEmpty(bedroomString)) {
				bedroomTextView.setText(null);
				bedroomTextView.setVisibility(View.GONE);
			} else {
				bedroomTextView.setText(bedroomString);
				bedroomTextView.setVisibility(View.VISIBLE);
			}
			
			// Opening a row starts the post/edit screen in draft mode for this listing's id.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent postEditDraftIntent = new Intent(context, SrxCirclesPostEditListingActivity.class);
					postEditDraftIntent.putExtra("postCircleListingFromType", "draft");
					postEditDraftIntent.putExtra("id", listing.getId());
					context.startActivity(postEditDraftIntent);
				}
			});
			
			return view;
		}
		
	}
}
