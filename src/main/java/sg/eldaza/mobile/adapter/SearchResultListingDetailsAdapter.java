/*
 * Binds a list of HomeListingPO objects to search-result rows and tracks which rows are selected
 * in a boolean array indexed like the list. getView inflates or reuses a row and caches its child
 * views in a ViewHolder. It then fills the row in stages: bed and bath counts, handleCheckBox for
 * selection or quality and price-model views, the classified code, the main photo (overridden by a
 * virtual tour or drone thumbnail when present), click handlers, and finally populateValue for the
 * text fields. Each checkbox change is reported to whichever fragment or agent-listing activity
 * was supplied, and to the host activity's header checkbox. Static helpers build listing, agent
 * and virtual tour objects from JSON, and AddProjectToClient posts a listing to a client folder on
 * the server.
 */
package sg.eldaza.mobile.adapter;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.ListingDetailViewActivity;
import sg.eldaza.mobile.activity.MyClientProjectListingsActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SearchListingsAgentListingsProjectListingsActivity;
import sg.eldaza.mobile.activity.SearchResultListingsActivity;
import sg.eldaza.mobile.activity.ViewListingPhotoActivity;
import sg.eldaza.mobile.common.CallUtil;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StorageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.DroneViewPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.fragment.ViewByListingsFragment;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Rows are addressed by position in both listings and checkBoxState, so the two are meant to keep
 * the same length; the exclude methods replace both together.
 */
public class SearchResultListingDetailsAdapter extends BaseAdapter {

	/**
	 * Read on every bind to show or hide each row's delete area; false until
	 * setShowDeleteListingButton is called.
	 */
	private boolean showDeleteListingButton;
	private Context context;
	private List<HomeListingPO> listings;
	/**
	 * Two separate loaders are kept: this one for listing photos and division logos,
	 * imgLoaderAgent for round agent photos, each created with its own category string.
	 */
	public ImageLoader imageLoader;
	private ImageLoader imgLoaderAgent;
	/**
	 * Whole-dollar pattern with thousands grouping and no decimals, so 1234567 prints as
	 * $1,234,567; used for prices, whole-dollar psf values and the X-value.
	 */
	DecimalFormat formatter = new DecimalFormat("$#,###");

	private String type;

	private boolean showCheckBox = false;

	/**
	 * One flag per listing position, true meaning selected; created all false at construction and
	 * replaced when the list is filtered.
	 */
	private boolean[] checkBoxState;
	private String fromSearchListing = "YES";

	private String callerClass = "";

	/**
	 * When true, populateValue hides agent photos, and the value is passed to the detail screen on
	 * row click.
	 */
	public Boolean FSBO = false;
	/**
	 * Switches rows to show the agent mobile with click-to-call and to use the alternate
	 * posted-date field.
	 */
	public Boolean showPhoneNo = false;
	/**
	 * Fixed once per adapter by comparing the current time with a cut-off; it decides the legend,
	 * colour, photo loading and photo click for rows that have a stPropertyImportId.
	 */
	private boolean isShowST = false;
	/**
	 * Receives selection-change callbacks only when myFragment is null.
	 */
	private SearchListingsAgentListingsProjectListingsActivity agentListing;
	public String listingId;
	public String exclusive;

	/**
	 * Preferred target for selection-change callbacks when set by the five-argument constructor.
	 */
	private ViewByListingsFragment myFragment;

	/**
	 * checkBoxState gets one false slot per listing; a null list would throw on size().
	 */
	public SearchResultListingDetailsAdapter(Context context, List<HomeListingPO> listings, boolean showCheckBox) {
		this.context = context;
		this.listings = listings;
		this.imageLoader = new ImageLoader(context, "listing");
		this.imgLoaderAgent = new ImageLoader(context, "agent");
		this.showCheckBox = showCheckBox;
		this.checkBoxState = new boolean[listings.size()];
		// isShowST is true only when now is strictly after the parsed cut-off.
		Date stToggleDate = DateUtil.convert("17/10/2014", "dd/MM/yyyy");
		Date currentDate = new Date();
		isShowST = currentDate.after(stToggleDate);
	}

	/**
	 * Same setup as the first constructor, plus the activity that is told about selection changes.
	 */
	public SearchResultListingDetailsAdapter(Context context, List<HomeListingPO> listings, boolean showCheckBox,
			SearchListingsAgentListingsProjectListingsActivity agentListing) {
		this.context = context;
		this.listings = listings;
		this.imageLoader = new ImageLoader(context, "listing");
		this.imgLoaderAgent = new ImageLoader(context, "agent");
		this.showCheckBox = showCheckBox;
		this.checkBoxState = new boolean[listings.size()];
		Date stToggleDate = DateUtil.convert("17/10/2014", "dd/MM/yyyy");
		Date currentDate = new Date();
		isShowST = currentDate.after(stToggleDate);
		this.agentListing = agentListing;
	}

	/**
	 * Also stores the FSBO mode and the fragment that is told about selection changes.
	 */
	public SearchResultListingDetailsAdapter(Context context, List<HomeListingPO> listings, boolean showCheckBox, ViewByListingsFragment myFragment, boolean FSBO) {
		this.context = context;
		this.listings = listings;
		this.imageLoader = new ImageLoader(context, "listing");
		this.imgLoaderAgent = new ImageLoader(context, "agent");
		this.showCheckBox = showCheckBox;
		this.checkBoxState = new boolean[listings.size()];
		this.FSBO = FSBO;
		Date stToggleDate = DateUtil.convert("17/10/2014", "dd/MM/yyyy");
		Date currentDate = new Date();
		isShowST = currentDate.after(stToggleDate);
		this.myFragment = myFragment;
	}

	/**
	 * The action argument plays no part: the result is true whenever the telephony service reports
	 * a phone type other than PHONE_TYPE_NONE, and callOwner uses it to choose between offering a
	 * call and showing an unsupported message.
	 */
	private static boolean isIntentAvailable(Context context, String action) {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return (mTelephonyMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	public boolean isShowCheckBox() {
	    return showCheckBox;
	}

	public void setShowCheckBox(boolean showCheckBox) {
	    this.showCheckBox = showCheckBox;
	}


	public List<HomeListingPO> getListings() {
		return listings;
	}

	/**
	 * checkBoxState is left as it is, so its length can differ from the new list's until
	 * clearCheckBoxState, setCheckBoxState or a filter method replaces it.
	 */
	public void setListings(List<HomeListingPO> listings) {
		this.listings = listings;
	}

	@Override
	public int getCount() {
		return listings.size();
	}

	/**
	 * Returns the live array rather than a copy, so writes by the caller change selections
	 * directly.
	 */
	public boolean[] getCheckBoxState() {
		return checkBoxState;
	}

	/**
	 * Merges selections: every index that is true in the current array is set true in the incoming
	 * one, which then becomes the state. Example: current [true, false] and incoming [false, true,
	 * false] give [true, true, false]. If the incoming array is shorter, the out-of-range write
	 * throws, the exception is printed and the current state is kept.
	 */
	public void setCheckBoxState(boolean[] checkBoxState) {
		try {
			for (int i = 0; i < this.checkBoxState.length; i++) {
				if (this.checkBoxState[i]) {
					checkBoxState[i] = true;
				}
			}
			this.checkBoxState = checkBoxState;
		}catch (IndexOutOfBoundsException ex){
			System.out.println(ex);
		}
	}

	/**
	 * Unlike setCheckBoxState, earlier selections are not carried over; the given array is adopted
	 * as is.
	 */
	public void clearCheckBoxState(boolean[] checkBoxState) {
		this.checkBoxState = checkBoxState;
	}

	@Override
	public Object getItem(int position) {
		return listings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Steps run top to bottom, and later steps overwrite earlier ones on the same views;
	 * imageViewListing in particular ends with whichever image load ran last. Most branches set
	 * both the shown and the hidden state of a view because rows are recycled and would otherwise
	 * keep the previous listing's values.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewholder;

		// A row is inflated only when no recycled view is offered; its children are looked up once
		// and stored as the tag.
		if (view == null) {
			LayoutInflater inflator = LayoutInflater.from(context);
			view = inflator.inflate(R.layout.search_result_by_listings_listings_details_row, null);
			viewholder = new ViewHolder();
			viewholder.textViewProjectName = (TextView) view.findViewById(R.id.textView_projectName);
			viewholder.textViewTypeOfListing = (TextView) view.findViewById(R.id.textView_typeOfListing);
			viewholder.textViewListedBy = (TextView) view.findViewById(R.id.textView_agentName);
			viewholder.textViewPrice = (TextView) view.findViewById(R.id.textView_price);
			viewholder.textViewBuildSize = (TextView) view.findViewById(R.id.textView_buildSize);
			viewholder.textViewDistance = (TextView) view.findViewById(R.id.textView_distance111);
			viewholder.textViewLandSize = (TextView) view.findViewById(R.id.textView_landSize);
			viewholder.textViewPropertyType = (TextView) view.findViewById(R.id.textView_property_subtype);
			viewholder.textViewModel = (TextView) view.findViewById(R.id.textview_property_model);
			viewholder.textViewPosted = (TextView) view.findViewById(R.id.textView_posted);
			viewholder.textViewListingType = (TextView) view.findViewById(R.id.textView_listingType);
			viewholder.imageViewListing = (ImageView) view.findViewById(R.id.imageView_listingImg);
			viewholder.img360View = (ImageView) view.findViewById(R.id.img360Photo);
			viewholder.checkboxAction = (CheckBox) view.findViewById(R.id.checkBox_check);
			viewholder.deleteListingLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_delete);
			viewholder.deleteListingButton = (Button) view.findViewById(R.id.button_delete);
			viewholder.textViewNew = (TextView) view.findViewById(R.id.TextView_New);
			viewholder.textViewXValue = (TextView) view.findViewById(R.id.textView_x_value);
			viewholder.textViewViewToOfferModel = (TextView) view.findViewById(R.id.textViewPriceModel);

			viewholder.textViewPcCode = (TextView) view.findViewById(R.id.textView_pcCode);
			viewholder.textViewPcCodePublishing = (TextView) view.findViewById(R.id.textView_pcCodePublishing);
			viewholder.linearLayoutClassified = (LinearLayout) view.findViewById(R.id.linearLayout_classified);

			viewholder.imgViewListingPriceLogo = (ImageView) view.findViewById(R.id.imageViewXListingPrice);
			viewholder.imgPhoneIcon = (ImageView) view.findViewById(R.id.iconPhone);
			viewholder.textViewPhoneIcon = (TextView) view.findViewById(R.id.textViewPhoneNo);
			viewholder.imageViewDivisionLogo = (ImageView) view.findViewById(R.id.divisionLogo);

			viewholder.textViewBathRoom = (TextView) view.findViewById(R.id.textViewBathRoom);
			viewholder.textViewBedRoom = (TextView) view.findViewById(R.id.textViewBedRoom);
			viewholder.imageViewBedRoom = (ImageView) view.findViewById(R.id.imageViewBedRoom);
			viewholder.imageViewBathRoom = (ImageView) view.findViewById(R.id.imageViewBathRoom);
			viewholder.textViewQuality = (TextView) view.findViewById(R.id.textView_quality);
			viewholder.progressBarQuality = (ProgressBar) view.findViewById(R.id.progressBar_address);
			viewholder.imageViewAgentLogo = (ImageView) view.findViewById(R.id.imageViewAgentPhoto);
			viewholder.textViewAddress = (TextView) view.findViewById(R.id.textView_Address);
			viewholder.textViewPostedDateFSBO = (TextView) view.findViewById(R.id.textView_FSBODatePosted);
			viewholder.layoutLevel = (RelativeLayout) view.findViewById(R.id.levelLayout);
			viewholder.levelText = (TextView) view.findViewById(R.id.textView_LevelValue);
			viewholder.iconDrone = (ImageView) view.findViewById(R.id.icon_drone);
			viewholder.iconDroneImage  = (ImageView) view.findViewById(R.id.icon_xDroneIcon);
			viewholder.textViewSeen = (TextView) view.findViewById(R.id.textView_Seen);
			viewholder.textViewDistanceDesc = (TextView) view.findViewById(R.id.textViewDistanceDesc);
			view.setTag(viewholder);
		} else {

			viewholder = (ViewHolder)view.getTag();
		}

		HomeListingPO listingPO = listings.get(position);

		viewholder = (ViewHolder)view.getTag();

		// An empty count or the string "0" hides the icon and clears the text, so bathroom "0"
		// shows nothing while "2" shows 2 beside the icon.
		if (!StringUtil.isNullOrEmpty(listingPO.getBathroom()) && !listingPO.getBathroom().equalsIgnoreCase("0")) {
			viewholder.textViewBathRoom.setText(listingPO.getBathroom());
			viewholder.imageViewBathRoom.setVisibility(View.VISIBLE);
		} else {
			viewholder.imageViewBathRoom.setVisibility(View.GONE);
			viewholder.textViewBathRoom.setText("");
		}

		if (!StringUtil.isNullOrEmpty(listingPO.getConsoleBedroom()) && !listingPO.getConsoleBedroom().equalsIgnoreCase("0")) {
			viewholder.textViewBedRoom.setText(listingPO.getConsoleBedroom());
			viewholder.imageViewBedRoom.setVisibility(View.VISIBLE);
		} else {
			viewholder.textViewBedRoom.setText("");
			viewholder.imageViewBedRoom.setVisibility(View.GONE);
		}

		// Runs before populateValue; it sets the checkbox, quality and price-model views and
		// attaches a fresh checkbox listener for this position.
		handleCheckBox(position, viewholder, listingPO);

		// The classified block appears only when pcCode is present; the publishing line appears
		// only when that date is under 30 whole days old.
		if (!StringUtil.isNullOrEmpty(listingPO.getPcCode())){

			viewholder.linearLayoutClassified.setVisibility(View.VISIBLE);
			viewholder.textViewPcCode.setText("Code: " + listingPO.getPcCode());

			if (!StringUtil.isNullOrEmpty(listingPO.getPcCodePublishing())){
				Date pcCodePublishingDate = DateUtil.convert(listingPO.getPcCodePublishing(), "yyyy-MM-dd");
				Date currentDate = new Date();
				// TimeUnit conversion truncates, so 29 days and 23 hours counts as 29 and still
				// shows. A future date gives a negative difference and also shows. The yyyy-MM-dd
				// parse is expected to succeed.
				long differenceDateInDays = TimeUnit.DAYS.convert(currentDate.getTime() - pcCodePublishingDate.getTime(), TimeUnit.MILLISECONDS);

				if (differenceDateInDays < 30){
					String publishingDateDesc = DateUtil.convert(pcCodePublishingDate, "dd MMM (EEE)");
					viewholder.textViewPcCodePublishing.setVisibility(View.VISIBLE);
					viewholder.textViewPcCodePublishing.setText("PUB: " + publishingDateDesc);
				} else {
					viewholder.textViewPcCodePublishing.setVisibility(View.INVISIBLE);
				}
			} else {
				viewholder.textViewPcCodePublishing.setVisibility(View.INVISIBLE);
			}
		} else {
			viewholder.linearLayoutClassified.setVisibility(View.INVISIBLE);
		}


		// Reset to white on each bind before the photo is chosen.
		viewholder.imageViewListing.setBackgroundColor(context.getResources().getColor(R.color.white));
		// Rows with a stPropertyImportId load their photo only while isShowST holds; otherwise an
		// empty URL is handed to the loader. Other rows always load, and only exclusive or circle
		// listings get the padded frame.
		if (!StringUtil.isNullOrEmpty(listingPO.getStPropertyImportId())) {

			if(isShowST) {

				// Converts 1dp to pixels rounded to nearest: density 2.0 gives 2.5, cast down to 2
				// px; density 3.0 gives 3.5, cast down to 3 px.
				int padding = (int) ( 1 * context.getResources().getDisplayMetrics().density + 0.5f );
				viewholder.imageViewListing.setPadding(padding, padding, padding, padding);

				String photoUrl;
				// Absolute http or https URLs are used with spaces encoded as %20; anything else
				// is treated as a path under the app's base URL.
				if (URLUtil.isHttpUrl(listingPO.getListingPhoto()) || URLUtil.isHttpsUrl(listingPO.getListingPhoto()))
				{
					photoUrl = (listingPO.getListingPhoto()).replaceAll(" ", "%20");
				}
				else
				{
					photoUrl = PackageUtil.getBaseUrl(context)+listingPO.getListingPhoto();
				}

				// On API 27 and above Picasso loads the image with a loading placeholder; older
				// versions use the app's ImageLoader.
				if (Build.VERSION.SDK_INT >= 27) {
					Picasso.get().load(photoUrl).placeholder(R.drawable.loading2).into(viewholder.imageViewListing);
				}
				else{
					imageLoader.DisplayImage(photoUrl, viewholder.imageViewListing, true);
				}
			} else {
				imageLoader.DisplayImage("", viewholder.imageViewListing, false);
			}
		} else {
			if(listingPO.listingIsExclusiveOrCircleListing()) {

				int padding = (int) ( 1 * context.getResources().getDisplayMetrics().density + 0.5f );
				viewholder.imageViewListing.setPadding(padding, padding, padding, padding);

				String photoUrl;
				if (URLUtil.isHttpUrl(listingPO.getListingPhoto()) || URLUtil.isHttpsUrl(listingPO.getListingPhoto()))
				{
					photoUrl = (listingPO.getListingPhoto()).replaceAll(" ", "%20");
				}
				else
				{
					photoUrl = PackageUtil.getBaseUrl(context)+listingPO.getListingPhoto();
				}

				if (Build.VERSION.SDK_INT >= 27) {
					Picasso.get().load(photoUrl).placeholder(R.drawable.loading2).into(viewholder.imageViewListing);
				}
				else{
					imageLoader.DisplayImage(photoUrl, viewholder.imageViewListing, true);
				}
			} else {

				String photoUrl;
				if (URLUtil.isHttpUrl(listingPO.getListingPhoto()) || URLUtil.isHttpsUrl(listingPO.getListingPhoto()))
				{
					photoUrl = (listingPO.getListingPhoto()).replaceAll(" ", "%20");
				}
				else
				{
					photoUrl = PackageUtil.getBaseUrl(context)+listingPO.getListingPhoto();
				}

				if (Build.VERSION.SDK_INT >= 27) {
					Picasso.get().load(photoUrl).placeholder(R.drawable.loading2).into(viewholder.imageViewListing);
				}
				else{
					imageLoader.DisplayImage(photoUrl, viewholder.imageViewListing, true);
				}
			}
		}

		// The full-photo screen opens only under the same conditions that added the padded frame:
		// an ST row while isShowST holds, or an exclusive or circle listing. Because the image has
		// its own listener, taps on it are handled here and not by the row listener.
		viewholder.imageViewListing.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtil.isNullOrEmpty(listingPO.getStPropertyImportId())) {
					if(isShowST) {
						Intent newIntent = new Intent(context, ViewListingPhotoActivity.class);
						newIntent.putExtra("HomeListingPO", listingPO);
						context.startActivity(newIntent);
					}
				} else {
					if(listingPO.listingIsExclusiveOrCircleListing()) {
						Intent newIntent = new Intent(context, ViewListingPhotoActivity.class);
						newIntent.putExtra("HomeListingPO", listingPO);
						context.startActivity(newIntent);
					}
				}
			}
		});

		// Visibility follows the adapter-wide flag on every bind.
		viewholder.deleteListingLayout.setVisibility((showDeleteListingButton) ? View.VISIBLE : View.GONE);
		viewholder.deleteListingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("Delete Listing Buttons");
			}
		});

		// This label is found by id on each bind rather than through the ViewHolder.
		if (listingPO.listingIsBlacklisted()) {
			view.findViewById(R.id.textview_blacklist).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.textview_blacklist).setVisibility(View.GONE);
		}

		// A fresh listener is attached on every bind so it captures this row's listing.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					// Non click with checkBox
					if (showCheckBox) {
						return;
					}

					// Marks the tapped row Seen at once; later binds show Seen only if the id
					// appears in StorageUtil's seen list.
					TextView TextViewSeen = (TextView) v.findViewById(R.id.textView_Seen);
					TextViewSeen.setText("Seen");

					if (listingPO != null) {
						Intent intent = new Intent(context, ListingDetailViewActivity.class);
						intent.putExtra("listingType", listingPO.getListingType() == null ? "" : listingPO.getListingType());
						intent.putExtra("encryptedId", listingPO.getEncryptedId());
						intent.putExtra("xValue", listingPO.getxValue());
						intent.putExtra("fromType", "SearchResultListingDetailsAdapter");
						intent.putExtra("ListingPO", listingPO);
						// ListingType holds SRX or P because populateValue set it while binding,
						// so this extra relies on the row having been bound first.
						intent.putExtra("PublicOrSRX", listingPO.ListingType);
						// A null FSBO is sent as false.
						intent.putExtra("FSBO", FSBO == null ? false : FSBO.booleanValue());

						context.startActivity(intent);
					} else {
						UIUtil.getAlertDialog(
								context,
								"Agent Connect",
								"Unable to view listing details"
						);
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// A virtual tour with a URL shows the 360 badge and puts its thumbnail in the main photo;
		// tapping the badge opens the tour URL with ACTION_VIEW.
		VirtualTourPO vPO = listingPO.getVirtualTour();

		if (vPO != null){
			if (!StringUtil.isNullOrEmpty(vPO.getUrl())){
				viewholder.img360View.setVisibility(View.VISIBLE);

				String photoUrl;
				if (URLUtil.isHttpUrl(vPO.getThumbnailUrl()) || URLUtil.isHttpsUrl(vPO.getThumbnailUrl()))
					photoUrl = (vPO.getThumbnailUrl()).replaceAll(" ", "%20");
				else
					photoUrl = PackageUtil.getBaseUrl(context)+vPO.getThumbnailUrl();

				if (Build.VERSION.SDK_INT >= 27) {
					Picasso.get().load(photoUrl).placeholder(R.drawable.loading2).into(viewholder.imageViewListing);
				}
				else{
					imageLoader.DisplayImage(photoUrl, viewholder.imageViewListing, true);
				}

				viewholder.img360View.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(vPO.getUrl()));
						context.startActivity(i);
					}
				});

			} else {
				viewholder.img360View.setVisibility(View.GONE);
			}
		} else {
			viewholder.img360View.setVisibility(View.GONE);
		}

		// getDroneViewPOList is expected to be non-null. When a tour URL is also present, only the
		// drone image badge and the 360 badge show, and the per-entry loop is skipped.
		if (listingPO.getDroneViewPOList().size() != 0) {
			if (vPO != null && !StringUtil.isNullOrEmpty(vPO.getUrl())) {
				viewholder.iconDroneImage.setVisibility(View.VISIBLE);
				viewholder.img360View.setVisibility(View.VISIBLE);
				viewholder.iconDrone.setVisibility(View.GONE);
			} else {
				viewholder.iconDroneImage.setVisibility(View.GONE);
				// Each entry with a thumbnail and a URL loads into the main photo in turn, so the
				// last such entry's image wins. The last entry also decides the drone icon: types
				// 1, 2 and 3 choose their drawables, and any other type, or an entry without
				// thumbnail or URL, hides it.
				for (int i = 0; i < listingPO.getDroneViewPOList().size(); i++) {
					DroneViewPO droneViewPO = listingPO.getDroneViewPOList().get(i);
					if (droneViewPO.getThumbnailUrl() != null) {
						if (!StringUtil.isNullOrEmpty(droneViewPO.getUrl())) {
							String photoUrl;
							if (URLUtil.isHttpUrl(droneViewPO.getThumbnailUrl()) || URLUtil.isHttpsUrl(droneViewPO.getThumbnailUrl()))
								photoUrl = (droneViewPO.getThumbnailUrl()).replaceAll(" ", "%20");
							else
								photoUrl = PackageUtil.getBaseUrl(context)+droneViewPO.getThumbnailUrl();

							if (Build.VERSION.SDK_INT >= 27) {
								Picasso.get().load(photoUrl).placeholder(R.drawable.loading2).into(viewholder.imageViewListing);
							}
							else{
								imageLoader.DisplayImage(photoUrl, viewholder.imageViewListing, true);
							}

							if (droneViewPO.getType() == 1) {
								viewholder.iconDrone.setVisibility(View.VISIBLE);
								viewholder.iconDrone.setImageResource(R.drawable.ico_listing_xdrone);
							} else if (droneViewPO.getType() == 2) {
								viewholder.iconDrone.setVisibility(View.VISIBLE);
								viewholder.iconDrone.setImageResource(R.drawable.ico_listing_levels);
							} else if (droneViewPO.getType() == 3) {
								viewholder.iconDrone.setVisibility(View.VISIBLE);
								viewholder.iconDrone.setImageResource(R.drawable.ico_listing_dronevideo);
							} else {
								viewholder.iconDrone.setVisibility(View.GONE);
							}
						} else {
							viewholder.iconDrone.setVisibility(View.GONE);
						}
					} else {
						viewholder.iconDrone.setVisibility(View.GONE);
					}
				}
				// Both badges end hidden in this branch because there is no tour URL.
				viewholder.img360View.setVisibility(View.GONE);
				viewholder.iconDroneImage.setVisibility(View.GONE);
			}
		} else {
			viewholder.iconDroneImage.setVisibility(View.GONE);
			viewholder.iconDrone.setVisibility(View.GONE);
		}

		// The floor box needs at least one drone entry and a non-empty unit floor.
		if (listingPO.getDroneViewPOList().size() == 0) {
			viewholder.layoutLevel.setVisibility(View.GONE);
		} else {
			if (!StringUtil.isNullOrEmpty(listingPO.getUnitFloor())) {
				viewholder.layoutLevel.setVisibility(View.VISIBLE);
				viewholder.levelText.setText(listingPO.getUnitFloor());
			} else {
				viewholder.layoutLevel.setVisibility(View.GONE);
			}
		}

		// Besides the text fields, populateValue sets listingPO.ListingType, which the row click
		// listener reads.
		populateValue(viewholder, listingPO);

		// Once any seen id matches the listing id case-insensitively, the label stays Seen for the
		// rest of the loop. Example: ids [a, B] with listing id b give "" after the first pass and
		// Seen after the second. No match, or an empty list, leaves it empty.
		List<String> idList = StorageUtil.getSeenListings(context);
		if (idList.size() != 0) {
			boolean flag = false;
			for (int i = 0; i < idList.size(); i++) {
				String seenListingId = idList.get(i);
				if (seenListingId.equalsIgnoreCase(listingPO.getId())) {
					flag = true;
				}

				if (flag) {
					viewholder.textViewSeen.setText("Seen");
				} else {
					viewholder.textViewSeen.setText("");
				}
			}
		} else {
			viewholder.textViewSeen.setText("");
		}

		// The distance description view shows only when that text is non-empty.
		if(!StringUtil.isEmpty(listingPO.getDistanceDesc())){
			viewholder.textViewDistanceDesc.setVisibility(View.VISIBLE);
			viewholder.textViewDistanceDesc.setText(listingPO.getDistanceDesc().toString());
		}else{
			viewholder.textViewDistanceDesc.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Selection mode shows the checkbox and hides the quality views and the division logo. The
	 * other mode hides the checkbox and fills the division logo, the quality bar and the
	 * asking-price model. Both modes then set the checkbox from checkBoxState and attach a new
	 * listener for this position.
	 */
	private void handleCheckBox(int position, ViewHolder viewholder, HomeListingPO listingPO) {
		if (showCheckBox) {
			viewholder.checkboxAction.setVisibility(View.VISIBLE);
			viewholder.textViewQuality.setVisibility(View.GONE);
			viewholder.progressBarQuality.setVisibility(View.GONE);

			if (viewholder.imageViewDivisionLogo.getVisibility() == View.VISIBLE) {
				viewholder.imageViewDivisionLogo.setVisibility(View.GONE);
			}
		} else {
			viewholder.checkboxAction.setVisibility(View.GONE);
			// The division logo needs a circle id stored for the current user and the listing's
			// alsInd flag; the image file name is that id, trimmed.
			String AlsDivisionName = UserDao.getAlsCircleId(context);
			if (!StringUtil.isNullOrEmpty(AlsDivisionName) && listingPO.alsInd) {

				viewholder.imageViewDivisionLogo.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage("http://static.listing-assets.example/Marketing_Circle/" + AlsDivisionName.trim() +".png", viewholder.imageViewDivisionLogo);
			} else {
				viewholder.imageViewDivisionLogo.setVisibility(View.GONE);
			}

			// getQuality is expected to be an integer string. Bands: 100 and above green, 50 to 99
			// orange, below 50 red. Example: "75" gives progress 75, an orange bar and the text
			// 75%.
			if (!StringUtil.isNullOrEmpty(listingPO.getQuality())) {
				viewholder.progressBarQuality.setVisibility(View.VISIBLE);
				viewholder.textViewQuality.setVisibility(View.VISIBLE);
				viewholder.progressBarQuality.setProgress(Integer.parseInt(listingPO.getQuality()));

				Integer quality = Integer.parseInt(listingPO.getQuality());

				if (quality >= 100) {
					viewholder.progressBarQuality.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.green),
							PorterDuff.Mode.DARKEN);
				} else if (quality <= 99 && quality >= 50) {
					viewholder.progressBarQuality.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.orange),
							PorterDuff.Mode.DARKEN);
				} else {
					viewholder.progressBarQuality.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.red),
							PorterDuff.Mode.DARKEN);
				}

				viewholder.textViewQuality.setText(listingPO.getQuality() + "%");
			} else {
				viewholder.textViewQuality.setText("%");
				viewholder.progressBarQuality.setVisibility(View.INVISIBLE);
				viewholder.textViewQuality.setVisibility(View.GONE);
			}

			// The model is shown in brackets unless the asking price is the view-to-offer text. Up
			// to 30 characters it is kept whole; longer models keep the first 29 characters plus
			// an ellipsis, so a 40-character model shows 29 characters then ...).
			if (!StringUtil.isNullOrEmpty(listingPO.getAskingPriceModel()) && !listingPO.getAskingPrice().equals("(View to offer)")) {
				if (listingPO.getAskingPriceModel().length() <= 30) {
					viewholder.textViewViewToOfferModel.setText("(" + listingPO.getAskingPriceModel() + ")");
				} else {
					viewholder.textViewViewToOfferModel.setText("(" + listingPO.getAskingPriceModel().substring(0, 29) + "...)");
				}
				viewholder.textViewViewToOfferModel.setVisibility(View.VISIBLE);
			} else {
				viewholder.textViewViewToOfferModel.setVisibility(View.GONE);
			}
		}

		// The CheckBox belongs to a recycled row, so without this it would show another position's
		// selection.
		viewholder.checkboxAction.setChecked(checkBoxState[position]);
        viewholder.checkboxAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

				// The array is updated from the checkbox's new state before the callbacks run, so
				// changeSelectedListing and isAllChecked see the change.
				if (viewholder.checkboxAction.isChecked()) {
                    checkBoxState[position] = true;
                } else {
                    checkBoxState[position] = false;
                }

				if (myFragment != null){
					myFragment.changeSelectedListing();
				} else if (agentListing != null){
					agentListing.changeSelectedListing();
				}

				// The header checkbox is synced only when the adapter's context is a
				// SearchResultListingsActivity.
				if (isAllChecked()) {
					if (context instanceof SearchResultListingsActivity) {
						((SearchResultListingsActivity) context).checkHeaderCheckedBox(true);
					}
				} else {
					if (context instanceof SearchResultListingsActivity) {
						((SearchResultListingsActivity) context).checkHeaderCheckedBox(false);
					}
				}
            }
        });
	}

	/**
	 * Returns true when every slot is selected, and also for an empty array.
	 */
	private boolean isAllChecked() {
		for (int i = 0; i < checkBoxState.length; i++){
			if (checkBoxState[i] == false)
				return false;
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	public void callOwner(final Context context,final String phoneNo) {

		if (isIntentAvailable(context, Intent.ACTION_CALL)) {
			AlertDialog.Builder alertDialogBuilder = UIUtil.getAlertDialogBuilder(context);
			alertDialogBuilder.setMessage("Call " + phoneNo + "?").setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							CallUtil.makeCall(context, phoneNo);

						}
					}).setNegativeButton(R.string.no, null).setTitle("AgentConnect").create().show();
		} else {
			AlertDialog.Builder alertDialogBuilder = UIUtil.getAlertDialogBuilder(context);
			alertDialogBuilder.setMessage("This device doesn't support phone call").setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();
		}

	}

	/**
	 * Joins the legend from getTypeOfListing with the address, with no separator.
	 */
	private String getProjectName(HomeListingPO listing) {
		return getTypeOfListing(listing) + listing.getAddress();
	}

	/**
	 * Precedence: a row with a stPropertyImportId gets the ST legend while isShowST holds and the
	 * market legend otherwise. Other rows check exclusive, then unique circle, then circle, and
	 * fall back to the market legend. The flags are compared case-sensitively with Yes and are
	 * expected to be non-null.
	 */
	private String getTypeOfListing(HomeListingPO listing) {
		String typeOfListing = "";

		if (!StringUtil.isNullOrEmpty(listing.getStPropertyImportId())) {
			if(isShowST) {
				typeOfListing = typeOfListing + context.getString(R.string.searchResultListings_stPropertyLegend);
			} else {
				typeOfListing = typeOfListing + context.getString(R.string.searchResultListings_marketLegend);
			}
		} else if (listing.getExclusive().equals("Yes")) {
			typeOfListing = typeOfListing + context.getString(R.string.searchResultListings_exclusiveLegend);
		} else if (listing.getAlmsUniqueListing().equals("Yes")) {
			typeOfListing = typeOfListing + context.getString(R.string.searchResultListings_uniqueCircleLegend);
		} else if (listing.getAlmsListing().equals("Yes")) {
			typeOfListing = typeOfListing + context.getString(R.string.searchResultListings_circleLegend);
		} else {
			typeOfListing = typeOfListing + context.getString(R.string.searchResultListings_marketLegend);
		}

		return typeOfListing;
	}

	/**
	 * Uses the same precedence as getTypeOfListing: green for ST rows while isShowST holds and for
	 * exclusive rows, blue for either circle flag, white otherwise. Returns a color resource id,
	 * which the caller resolves.
	 */
	private int getTypeOfListingColor(HomeListingPO listing) {

		if (!StringUtil.isNullOrEmpty(listing.getStPropertyImportId())) {
			if(isShowST) {
				return R.color.listing_exclusive_green;
			} else {
				return R.color.white;
			}
		} else if (listing.getExclusive().equals("Yes")) {
			return R.color.listing_exclusive_green;
		} else if (listing.getAlmsUniqueListing().equals("Yes")) {
			return R.color.listing_circle_blue;
		} else if (listing.getAlmsListing().equals("Yes")) {
			return R.color.listing_circle_blue;
		} else {
			return R.color.white;
		}
	}

	/**
	 * Drops the first character only when it equals the code unit compared below; an empty string
	 * is returned unchanged.
	 */
	private String removeFirstDot(String value) {
		if (value.length() > 0 && value.charAt(0) == 65533) {
			value = value.substring(1, value.length());
		}

		return value;
	}

	/**
	 * This method is to populate the value for the given row.
	 */

	private void populateValue(ViewHolder viewholder, HomeListingPO listing) {

		// Chooses the badge text and background by precedence and writes listing.ListingType as a
		// side effect. An exclusive flag (matched case-insensitively), a unique circle flag or a
		// circle flag each set SRX. Source P or X gives Classified, and anything else Public; both
		// set P.
		String subtype = listing.getSubtype();
		listing.getSource();
		int bgResourceId = -1;
        String text = null;

		if (listing.getExclusive().equalsIgnoreCase("Yes")) {
            text = "Exclusive";
            listing.ListingType = "SRX";
            bgResourceId = R.drawable.rounded_corner_listing_type_exclusive;
        }else if(listing.getAlmsUniqueListing().equals("Yes")) {
			text = "Unique";
			listing.ListingType = "SRX";
			bgResourceId = R.drawable.rounded_corner_listing_unique;
		} else if (listing.getAlmsListing().equals("Yes")) {
			text = "Standard";
			listing.ListingType = "SRX";
			bgResourceId = R.drawable.rounded_corner_listing_blue;
		} else if (listing.getSource().equals("P") || listing.getSource().equals("X")) {
			text = "Classified";
			listing.ListingType = "P";
			bgResourceId = R.drawable.rounded_corner_listing_classified;
		} else {
			text = "Public";
			listing.ListingType = "P";
			bgResourceId = R.drawable.rounded_corner_listing_gray;
		}

		if (text == null || text.length() == 0) {
			viewholder.textViewListingType.setVisibility(View.GONE);
		} else {
			viewholder.textViewListingType.setVisibility(View.VISIBLE);
			viewholder.textViewListingType.setBackgroundDrawable(context.getResources().getDrawable(bgResourceId));
			viewholder.textViewListingType.setText(text);
		}

		viewholder.textViewTypeOfListing.setText(getTypeOfListing(listing));

		viewholder.textViewTypeOfListing.setTextColor(context.getResources().getColor(getTypeOfListingColor(listing)));

		// The title falls back from name to projectName to address.
		if (!StringUtil.isEmpty(listing.getName())) {
			viewholder.textViewProjectName.setText(listing.getName());
		} else if(!StringUtil.isEmpty(listing.getProjectName())){
			viewholder.textViewProjectName.setText(listing.getProjectName());
		} else {
			viewholder.textViewProjectName.setText(listing.getAddress());
		}

		// For property types containing HDB, the block is put before the address only when
		// cdResearchSubType is numeric and CommonUtil.isCommercial rejects it. Example: block 123
		// and address Main Road give 123 Main Road.
		if (listing.getPropertyType().contains("HDB")) {
			String blk = "";
			if (NumberUtil.isNumbericString(listing.getCdResearchSubType()) && !CommonUtil.isCommercial(Integer.parseInt(listing.getCdResearchSubType()))) {
				if(!StringUtil.isNullOrEmpty(listing.getBlock())){
					blk = listing.getBlock() + " ";
				}else{
					blk = "";
				}
			}

			if (!StringUtil.isEmpty(listing.getAddress())) {
				String text2 = blk + listing.getAddress();
				viewholder.textViewAddress.setVisibility(View.VISIBLE);
				viewholder.textViewAddress.setText(text2);
			} else {
				viewholder.textViewAddress.setVisibility(View.GONE);
			}
		} else {
			if (!StringUtil.isEmpty(listing.getAddress())) {
				viewholder.textViewAddress.setVisibility(View.VISIBLE);
				viewholder.textViewAddress.setText(listing.getAddress());
			} else {
				viewholder.textViewAddress.setVisibility(View.GONE);
			}
		}

		// With an agent, the round photo shows unless FSBO is set or the photo is empty; a
		// relative photo path is prefixed with the base URL. The listed-by text falls back to the
		// seller name.
		if (listing.getAgentPO() != null) {
			final AgentPO agentPO = listing.getAgentPO();

			if (!StringUtil.isNullOrEmpty(agentPO.getPhoto()) && !FSBO) {
				if (URLUtil.isHttpUrl(agentPO.getPhoto()) || URLUtil.isHttpsUrl(agentPO.getPhoto())) {
					imgLoaderAgent.DisplayRoundImage((agentPO.getPhoto()).replace(" ", "%20"), viewholder.imageViewAgentLogo, (Activity) context);
				} else {
					imgLoaderAgent.DisplayRoundImage(PackageUtil.getBaseUrl(context) + (agentPO.getPhoto()).replace(" ","%20"), viewholder.imageViewAgentLogo, (Activity) context);
				}

				viewholder.imageViewAgentLogo.setVisibility(View.VISIBLE);
			} else {
				viewholder.imageViewAgentLogo.setVisibility(View.GONE);
			}

			if (!StringUtil.isNullOrEmpty(agentPO.getName())) {
				viewholder.textViewListedBy.setText(agentPO.getName());
			} else {
				viewholder.textViewListedBy.setText(listing.getSellerName());
			}

		} else {
			// Without an agent, the photo comes from the photo endpoint keyed by seller user id;
			// with no id, the image is cleared with resource 0.
			String userId = listing.getSellerUserId();

			if (!StringUtil.isNullOrEmpty(userId)) {
				String photoUrl = PackageUtil.getBaseUrl(context)+ "/mobile/iphone/photo.mobile3?type=A&userid=" + userId;
				imgLoaderAgent.DisplayRoundImage(photoUrl, viewholder.imageViewAgentLogo, (Activity) context);
			} else {
				viewholder.imageViewAgentLogo.setImageResource(0);
			}

			viewholder.textViewListedBy.setText(listing.getSellerName());
		}

		// Phone mode writes the posted date into the FSBO field and hides the normal one, and the
		// other mode does the reverse. The phone text opens callOwner with the trimmed mobile.
		if (showPhoneNo) {

			final AgentPO agentPO = listing.getAgentPO();
			if (agentPO != null && !StringUtil.isNullOrEmpty(agentPO.getMobile())) {

				viewholder.imgPhoneIcon.setVisibility(View.VISIBLE);
				viewholder.textViewPhoneIcon.setVisibility(View.VISIBLE);
				viewholder.textViewPhoneIcon.setText(agentPO.getMobile().trim());

				viewholder.textViewPhoneIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						callOwner(context, agentPO.getMobile().trim());
					}
				});

			} else {
				viewholder.imgPhoneIcon.setVisibility(View.GONE);
				viewholder.textViewPhoneIcon.setVisibility(View.GONE);
			}
			viewholder.textViewPosted.setVisibility(View.GONE);
			viewholder.textViewPostedDateFSBO.setText("Posted on " + listing.getDatePosted());
		}else{

			viewholder.imgPhoneIcon.setVisibility(View.GONE);
			viewholder.textViewPhoneIcon.setVisibility(View.GONE);
			viewholder.textViewPostedDateFSBO.setVisibility(View.GONE);
			viewholder.textViewPosted.setText("Posted on " + listing.getDatePosted());
		}

		// Numeric prices are rounded to whole dollars before formatting, so 1234567.6 becomes
		// $1,234,568; non-numeric text such as a view-to-offer label is shown unchanged.
		String askingPrice = listing.getAskingPrice();
		if (StringUtil.isDouble(askingPrice)) {
			askingPrice = formatter.format(Math.round(Double.parseDouble(askingPrice)));
		}

		viewholder.textViewPrice.setVisibility(View.VISIBLE);
		viewholder.textViewPrice.setText(askingPrice);

		String builtPsf = "";
		// Every character other than digits and dots is stripped before parsing, so $1,234.56 psf
		// gives 1234.56. Type S prints whole dollars ($1,235 psf); other types keep two decimals
		// with no grouping ($1234.56 psf).
		if (!StringUtil.isNullOrEmpty(listing.builtAreaPricePsf)) {
			Double builtAreaPsfValue = Double.parseDouble(listing.builtAreaPricePsf.replaceAll("[^0-9.]", ""));
			if (listing.getType().equals("S")) {
				builtPsf = formatter.format(builtAreaPsfValue) + " psf";
			} else {
				builtPsf = "$" + String.format("%.2f", builtAreaPsfValue) + " psf";
			}
		}

		// Land size shows whenever land is present; the psf part is added only when
		// landAreaPricePsf is non-null. Example: land 1500 with 800 psf on type S reads 1500 sqft
		// | $800 psf (Land).
		if (!StringUtil.isNullOrEmpty(listing.getLand())) {

			String landPsf = "";
			if (listing.landAreaPricePsf == null || listing.landAreaPricePsf.equals(null)) {
			} else {
				Double landAreaPsfValue = Double.parseDouble(listing.landAreaPricePsf.replaceAll("[^0-9.]", ""));
				if (listing.getType().equals("S")) {
					landPsf = formatter.format(landAreaPsfValue) + " psf";
				} else {
					landPsf = "$" + String.format("%.2f", landAreaPsfValue) + " psf";
				}
			}

			viewholder.textViewLandSize.setVisibility(View.VISIBLE);
			viewholder.textViewLandSize.setText(listing.getLand() + " sqft  " + (StringUtil.isNullOrEmpty(landPsf) ? "" : "| " + landPsf) + " (Land)");
		} else {
			viewholder.textViewLandSize.setVisibility(View.GONE);
		}

		// CommonUtil.isHDB decides from the subtype, which must parse as an integer here. Those
		// rows convert the built figure with NumberUtil.convertToSqM and label it sqm; other rows
		// show the raw figure in sqft.
		if (StringUtil.isNullOrEmpty(listing.getBuilt())) {
			viewholder.textViewBuildSize.setVisibility(View.GONE);
		} else {

			if (CommonUtil.isHDB(Integer.parseInt(subtype))) {

				String build = listing.getBuilt();

				if (!StringUtil.isNullOrEmpty(build)) {
					Integer sqmBuild = NumberUtil.convertToSqM(Integer.parseInt(build));
					viewholder.textViewBuildSize.setVisibility(View.VISIBLE);
					viewholder.textViewBuildSize.setText(sqmBuild +" sqm  " + (StringUtil.isNullOrEmpty(builtPsf) || "0".equalsIgnoreCase(builtPsf) ? "" : "| " + builtPsf) + "(built)");
				}
			} else {
				viewholder.textViewBuildSize.setVisibility(View.VISIBLE);
				viewholder.textViewBuildSize.setText(listing.getBuilt() + " sqft  " + (StringUtil.isNullOrEmpty(builtPsf) || "0".equalsIgnoreCase(builtPsf) ? "" : "| " + builtPsf) + "(built)");
			}

		}

		viewholder.textViewPropertyType.setText(listing.getPropertyType());

		if (StringUtil.isNullOrEmpty(listing.getDistance())) {
			viewholder.textViewDistance.setVisibility(View.GONE);
		} else {
			viewholder.textViewDistance.setVisibility(View.VISIBLE);
			viewholder.textViewDistance.setText(listing.getDistance());
		}


		// This uses the class's own isHDB, which returns false for a non-numeric subtype, so such
		// rows still show the model.
		if (!isHDB(subtype)) {
			viewholder.textViewModel.setVisibility(View.VISIBLE);
			viewholder.textViewModel.setText(listing.getModel());
		} else {
			viewholder.textViewModel.setVisibility(View.GONE);
		}

		// The new badge shows the unRead text whenever it is non-empty.
		if (StringUtil.isNullOrEmpty(listing.getUnRead())) {
			viewholder.textViewNew.setVisibility(View.GONE);
		} else {
			viewholder.textViewNew.setVisibility(View.VISIBLE);
			viewholder.textViewNew.setText(listing.getUnRead());
		}

		// An X-listing shows the logo instead of the X-value text. Otherwise the text needs
		// xValueDisplayInd equal to 1 and a non-empty, non-zero integer xValue, so 850000 shows
		// X-Value: $850,000.
		if (listing.isxListingInd()){
			viewholder.imgViewListingPriceLogo.setVisibility(View.VISIBLE);
			viewholder.textViewXValue.setVisibility(View.GONE);
		} else {
			viewholder.imgViewListingPriceLogo.setVisibility(View.GONE);
			if (!StringUtil.isNullOrEmpty(listing.getxValueDisplayInd()) && listing.getxValueDisplayInd().equals("1")){
				if (!StringUtil.isNullOrEmpty(listing.getxValue())){
					if (listing.getxValue().equals("0")){
						viewholder.textViewXValue.setVisibility(View.GONE);
					} else {
						int xValue = Integer.parseInt(listing.getxValue());
						String xValueDesc = formatter.format(xValue);
						viewholder.textViewXValue.setText("X-Value: " + xValueDesc);
						viewholder.textViewXValue.setVisibility(View.VISIBLE);
					}
				} else {
					viewholder.textViewXValue.setVisibility(View.GONE);
				}
			} else {
				viewholder.textViewXValue.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * getString throws on a missing key, and the outer catch ends parsing silently. A response
	 * missing one key therefore returns an object filled only up to that key. valuation is read as
	 * an int and stored as text.
	 */
	public static HomeListingPO jsonToHomeListingPO(JSONObject response) {
		HomeListingPO listingPO = new HomeListingPO();

		try {
			listingPO.setAskingPrice(response.getString("askingPrice"));
			listingPO.setSize(response.getString("size"));
			listingPO.setPsf(response.getString("psf"));
			listingPO.setRooms(response.getString("rooms"));
			listingPO.setDatePosted(response.getString("actualDatePosted"));
			listingPO.setDistance(response.getString("distanceDesc"));
			listingPO.setDom(response.getString("dom"));
			listingPO.setSellerName(response.getString("sellerName"));
			// The agent contact fields have their own catch, so a missing agentPO or mobile stops
			// only this block and parsing continues.
			try {
				listingPO.setSellerContact(response.getJSONObject("agentPO").getString("mobile"));
				listingPO.setAgent(response.getString("agent"));
				listingPO.setCeaRegNo(response.getJSONObject("agentPO").getString("ceaRegNo"));
			} catch (JSONException e) {
			}
			listingPO.setAddress(response.getString("address"));
			listingPO.setName(response.getString("name"));
			listingPO.setLatitude(response.getString("latitude"));
			listingPO.setLongitude(response.getString("longitude"));
			listingPO.setPostalCode(response.getString("postalCode"));
			listingPO.setValuation(response.getInt("valuation") + "");
			listingPO.setId(response.getString("id"));
			listingPO.setType(response.getString("type"));
			listingPO.setAgentConnectListingPropertyId(response.getString("agentConnectListingPropertyId"));
			listingPO.setHidden(response.getString("hidden"));
			listingPO.setMaxPrice(response.getString("maxPrice"));
			listingPO.setMinPrice(response.getString("minPrice"));
			listingPO.setMaxPsf(response.getString("maxPsf"));
			listingPO.setMinPsf(response.getString("minPsf"));
			listingPO.setExclusive(response.getString("exclusive"));
			listingPO.setAlmsListing(response.getString("almsListing"));
			listingPO.setAlmsUniqueListing(response.getString("almsUniqueListing"));
			listingPO.setStatus(response.getString("status"));
			listingPO.setOwnListing(response.getString("ownListing"));
			listingPO.setCov(response.getString("cov"));
			listingPO.setModel(response.getString("model"));
			listingPO.setAgency(response.getString("agency"));
			listingPO.setProprietarySource(response.getString("proprietarySource"));
			listingPO.setUnRead(response.getString("unRead"));
			listingPO.setRemarks(response.getString("remarks"));
			listingPO.setSellerUserId(response.getString("sellerUserId"));
			listingPO.setSellerHasToken(response.getString("sellerHasToken"));
			listingPO.setSubtype(response.getString("subtype"));
			listingPO.setAgencyName(response.getString("agencyName"));
			listingPO.setListingPhoto(response.getString("listingPhoto"));
			listingPO.setRoomRental(response.getString("roomRental"));
			listingPO.setRenewable(response.getString("renewable"));
			listingPO.setListingType(response.getString("listingType"));
			listingPO.setEncryptedId(response.getString("encryptedId"));
			listingPO.setEncryptedAgency(response.getString("encryptedAgency"));
			listingPO.setSource(response.getString("source"));
			listingPO.setPropertyType(response.getString("propertyType"));
			listingPO.setNearestBusstop(response.getString("nearestMrt"));
			listingPO.setNearestBusstop(response.getString("nearestBusstop"));
			listingPO.setTenure(response.getString("tenure"));
			listingPO.setOneMapDescription(response.getString("oneMapDescription"));
			listingPO.setOneMapUrl(response.getString("oneMapUrl"));
			listingPO.setCompleteString(response.getString("completeString"));
			listingPO.setBlacklisted(response.getString("blacklisted"));
			listingPO.setTakeoverFee(response.getString("takeoverFee"));
			listingPO.setLand(response.getString("land"));
			listingPO.setBuilt(response.getString("built"));
			listingPO.setStPropertyImportId(response.getString("stPropertyImportId"));
			listingPO.setBlock(response.getString("block"));
			listingPO.setxValueDisplayInd(response.getString("xValueDisplayInd"));
			// Here the nested agentPO object is required; it is parsed by jsonToAgentPO.
			listingPO.setAgentPO(jsonToAgentPO(response.getJSONObject("agentPO")));
			listingPO.setPcCode(response.getString("pcCode"));
			listingPO.setPcCodePublishing(response.getString("pcCodePublishing"));
			// alsInd is a required boolean; if it is missing, the optional fields below are never
			// read.
			listingPO.alsInd = response.getBoolean("alsInd");

			// xListingInd defaults to false when absent or null; virtualTour is left unset in that
			// case.
			if (response.has("xListingInd") && !response.isNull("xListingInd"))
				listingPO.setxListingInd(response.getBoolean("xListingInd"));
			else
				listingPO.setxListingInd(false);

			if (response.has("virtualTour") && !response.isNull("virtualTour")) {
				listingPO.setVirtualTour(jsonToVirtualTourPO(response.getJSONObject("virtualTour")));
			}
		} catch (JSONException e) {
		}

		return listingPO;
	}

	/**
	 * encryptedUserId and subscriber are optional, and subscriber defaults to an empty string. A
	 * missing required key stops filling at that point, and the partial object is returned.
	 */
	public static AgentPO jsonToAgentPO(JSONObject response) {
		AgentPO agentPO = new AgentPO();

		try {

			if (response.has("encryptedUserId")) {
				agentPO.setEncryptedUserId(response.getString("encryptedUserId"));
			}
			agentPO.setEmail(response.getString("email"));
			agentPO.setName(response.getString("name"));
			agentPO.setAgency(response.getString("agency"));
			agentPO.setUserId(response.getString("userId"));
			agentPO.setCeaRegNo(response.getString("ceaRegNo"));
			agentPO.setAgencyName(response.getString("agencyName"));
			agentPO.setMobile(response.getString("mobile"));
			agentPO.setHasToken(response.getString("hasToken"));
			if (response.has("subscriber")) {
				agentPO.setSubscriber(response.getString("subscriber"));
			} else {
				agentPO.setSubscriber("");
			}
		} catch (JSONException e) {

		}

		return agentPO;
	}

	/**
	 * Every field is optional and read only when its key is present, so an empty object yields an
	 * empty VirtualTourPO.
	 */
	public static VirtualTourPO jsonToVirtualTourPO(JSONObject response) {
		VirtualTourPO virtualTourPO = new VirtualTourPO();

		try {
			if (response.has("caption"))
				virtualTourPO.setCaption(response.getString("caption"));
			if (response.has("id"))
				virtualTourPO.setId(response.getString("id"));
			if (response.has("position"))
				virtualTourPO.setPosition(response.getString("position"));
			if (response.has("stpId"))
				virtualTourPO.setStpId(response.getString("stpId"));
			if (response.has("thumbnailUrl"))
				virtualTourPO.setThumbnailUrl(response.getString("thumbnailUrl"));
			if (response.has("url"))
				virtualTourPO.setUrl(response.getString("url"));
		} catch (JSONException e) {

		}

		return virtualTourPO;
	}

	/**
	 * A subtype below 5, or equal to any of the listed CommonUtil constants, counts. Null or
	 * non-numeric input is caught and returns false.
	 */
	public static boolean isHDB(String subtype) {
		try {
			Integer subtypeInt = Integer.parseInt(subtype);
			return subtypeInt < 5 || subtypeInt == CommonUtil.CD_RESEARCH_SUBTYPE_HDB1ROOM || subtypeInt == CommonUtil.CD_RESEARCH_SUBTYPE_HDB2ROOM || subtypeInt == CommonUtil.CD_RESEARCH_SUBTYPE_HDBHUDC || subtypeInt == CommonUtil.CD_RESEARCH_SUBTYPE_HDBJUMBO || subtypeInt == CommonUtil.CD_RESEARCH_SUBTYPE_HDB_SHOPHOUSE ? true : false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Holds a row's child views, found once when the row is inflated and stored as its tag, so
	 * recycled rows skip the lookups.
	 */
	private static class ViewHolder {
		private TextView textViewProjectName, textViewTypeOfListing, textViewListedBy;
		private TextView textViewPrice, textViewBuildSize, textViewLandSize, textViewPropertyType, textViewModel, textViewPosted, textViewListingType;
		private ImageView imageViewListing, img360View;
		private RelativeLayout deleteListingLayout, layoutLevel;
		private Button deleteListingButton;
		private TextView textViewDistance;
		private CheckBox checkboxAction;
		private TextView textViewNew;
		private TextView textViewRm;
		private TextView textViewXValue;
		private TextView textViewPcCode;
		private TextView textViewPcCodePublishing;
		private LinearLayout linearLayoutClassified;

		private ImageView imgViewListingPriceLogo;
		private ImageView imgPhoneIcon;
		private TextView textViewPhoneIcon;
		private ImageView imageViewDivisionLogo;
		private TextView textViewBathRoom;
		private TextView textViewBedRoom;
		private ImageView imageViewBedRoom;
		private ImageView imageViewBathRoom;

		private TextView textViewQuality;
		private ProgressBar progressBarQuality;

		private ImageView imageViewAgentLogo;

		private TextView textViewAddress;
		private TextView textViewPostedDateFSBO;
		private TextView levelText;
		private ImageView iconDrone, iconDroneImage;
		private TextView textViewViewToOfferModel;
		private TextView textViewSeen;
		private TextView textViewDistanceDesc;
		private LinearLayout linearLayoutRoomModel;
	}

	/**
	 * Wraps the one listing as a JSON array holding an object with id and exclusive. It posts this
	 * with the client name and tag id to the cobroke endpoint through SimpleRequestResponseTask. A
	 * successMessage in the response opens a non-cancelable dialog; any other response shows the
	 * error value, found by a case-insensitive key lookup.
	 */
	public void AddProjectToClient(final String clientName,String tagId, String listingPropertyId, String exclusive) {
		JSONArray jArray = new JSONArray();

		JSONObject jObject = new JSONObject();

		try {
			jObject.put("id", listingPropertyId);
			jObject.put("exclusive", exclusive);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		jArray.put(jObject);

		Map<String, String> param = new HashMap<String, String>();

		String baseUrl = PackageUtil.getBaseUrl(context);

		param.put("action", "shortlistItemsToFolder");
		param.put("clientName", clientName);
		param.put("listingPropertyId", jArray.toString());
		param.put("agentConnectTagId", tagId);

		// Copy of the tag id used by the dialog button listener below.
		final String finalTagId = tagId;
		new SimpleRequestResponseTask(context, baseUrl + "/mobile/cobroke/postCobrokeListing2.cobroke", param, "successMessage", true,
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject response) throws Exception {
						if (response.has("successMessage")) {

							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
							alertDialogBuilder.setTitle("Shared");
							alertDialogBuilder.setMessage(context.getString(R.string.myclient_listing_added_successfully));

							alertDialogBuilder.setCancelable(false);

							alertDialogBuilder.setNegativeButton(R.string.go_to_myclient,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {

											Intent intent = new Intent(context, MyClientProjectListingsActivity.class);

											// The tag id is saved to default shared preferences
											// before the client screen starts, alongside the
											// clientName extra.
											SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
											SharedPreferences.Editor editor = shared.edit();
											editor.putString("tagId", finalTagId);
											editor.apply();

											intent.putExtra("clientName", clientName);

											context.startActivity(intent);

										}
									});

							// The continue button has no listener, so it only closes the dialog.
							alertDialogBuilder.setPositiveButton(R.string.continueSearch,
									null);

							alertDialogBuilder.create().show();
						} else {
							String error = JSONHTTPPoster.getValueByIgnoreCaseKeys(response, "error");
							UIUtil.getAlertDialog(context, context.getString(R.string.error), error).show();
						}
					}
				}).setCloseWhenError(false).execute();
	}

	public boolean isShowDeleteListingButton() {
		return showDeleteListingButton;
	}

	public void setShowDeleteListingButton(boolean showDeleteListingButton) {
		this.showDeleteListingButton = showDeleteListingButton;
	}

	public String getFromSearchListing() {
		return fromSearchListing;
	}

	public void setFromSearchListing(String fromSearchListing) {
		this.fromSearchListing = fromSearchListing;
	}

	public String getCallerClass() {
		return callerClass;
	}

	public void setCallerClass(String callerClass) {
		this.callerClass = callerClass;
	}


	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Uses the positions in checkBoxState as indexes into listings, so the two are expected to
	 * have the same length.
	 */
	public ArrayList<HomeListingPO> getSelectedListings() {
		ArrayList<HomeListingPO> selectedListings = new ArrayList<HomeListingPO>();

		for (int i=0; i < checkBoxState.length; i++) {
			if (checkBoxState[i])
				selectedListings.add(listings.get(i));
		}

		return selectedListings;
	}

	/**
	 * Keeps listings whose sellerHasToken is exactly true and whose blacklisted flag is not Yes.
	 * The result goes into a new list, so the old list object is not modified, and a fresh
	 * all-false checkBoxState clears every selection.
	 */
	public void excludeSSMlessListings() {

		List<HomeListingPO> listings = new ArrayList<>();

		for (HomeListingPO listing: this.listings) {
			if (listing.getSellerHasToken().equals("true") && !listing.getBlacklisted().equals("Yes"))
				listings.add(listing);
		}

		this.listings = listings;
		checkBoxState = new boolean[listings.size()];

	}

	/**
	 * Works like excludeSSMlessListings but filters only on the blacklisted flag, and likewise
	 * clears all selections.
	 */
	public void excludeBlackListListings() {

		List<HomeListingPO> listings = new ArrayList<>();

		for (HomeListingPO listing: this.listings) {
			if (!listing.getBlacklisted().equals("Yes"))
				listings.add(listing);
		}

		this.listings = listings;
		checkBoxState = new boolean[listings.size()];

	}
}
