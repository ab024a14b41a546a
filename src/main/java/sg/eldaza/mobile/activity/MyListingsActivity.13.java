package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import com.android.volley.toolbox.NetworkImageView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.image.ImageLoader;

public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {
	private enum Type {
		SALE, RENT
	}
	
	private enum ViewStatus {
		DEFAULT, 
		PDF_CLICKED, 
		MULTI_REPOST
	}
	
	// Volley
	private com.android.volley.toolbox.ImageLoader mImageLoader;
	private Map<String, Type> types;
	private String tab;
	private SortableAdapter adapter;
	/**
	 * Final and changed only in place, because the header checkbox listener fills and clears this
	 * same list.
	 */
	private final List<ListingPO> listingsSelected = new ArrayList<ListingPO>();
	private ViewStatus viewStatus;
	
	private boolean refresh = true;
	
	private class ActiveSrxRowAdapter extends SimpleBaseAdapter {
		private List<ListingPO> listings;

		public List<ListingPO> getListings() {
			return listings;
		}
		
	}
	
	private class TransactionSrxRowAdapter extends SimpleBaseAdapter {
		private Context context;
		private List<ListingPO> listings;
		public TransactionSrxRowAdapter(Context context,
				List<ListingPO> listings) {
			this.context = context;
			this.listings = listings;
		}
		@Override
		public int getCount() {
			// A null list yields zero rows.
			return listings == null ? 0 : listings.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = View.inflate(context, R.layout.my_listings_transaction_srx_row, null);
			} else {
				view = (View) convertView;
			}
			final ListingPO listing = listings.get(position);
			((TextView) view.findViewById(R.id.textView_name)).setText(listing.getProjectName());
			String listingHeader = listing.getListingHeader();
			TextView textView_listingHeader = ((TextView)view.findViewById(R.id.textView_listingHeader));
			textView_listingHeader.setText(listingHeader);
			textView_listingHeader.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE : View.VISIBLE);
			
			//show 360 photo thumnail
			NetworkImageView imageView_photo = (NetworkImageView) view.findViewById(R.id.imageView_photo);				
			VirtualTourPO thumbnail = listing.getVirtualTour();			
			ImageView img360Photo = (ImageView) view.findViewById(R.id.img360Photo);
			if(thumbnail !=null){
				
				// The 360 badge depends on the tour URL, but the image loaded is the tour's
				// thumbnail URL.
				if(!StringUtil.isNullOrEmpty(thumbnail.getUrl())){
					imageView_photo.setImageUrl(thumbnail.getThumbnailUrl(), MyListingsActivity.this.mImageLoader);
					img360Photo.setVisibility(View.VISIBLE);
				}else{
					// A null or false upload flag shows the upload placeholder instead of a photo.
					if(listing.getIsUserUploadedListingPhoto() == null || !listing.getIsUserUploadedListingPhoto()){
						imageView_photo.setDefaultImageResId(R.drawable.upload_photo);
					}else{
						if(!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {	
							String imgURL = PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"); //encode spaces in the URL
							imageView_photo.setImageUrl(imgURL, MyListingsActivity.this.mImageLoader);
						}
					}
					img360Photo.setVisibility(View.GONE);
				}
			} else {
				img360Photo.setVisibility(View.GONE);
				if(listing.getIsUserUploadedListingPhoto() == null || !listing.getIsUserUploadedListingPhoto()){
					imageView_photo.setImageResource(R.drawable.upload_photo);
				}else{
					if(!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {	
						String imgURL = PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"); //encode spaces in the URL
						imageView_photo.setImageUrl(imgURL, MyListingsActivity.this.mImageLoader);
					}
				}
			}
			
			ImageView imageView_tag = ((ImageView) view.findViewById(R.id.imageView_tag));
			// Type "r" in any case shows the rented tag. Any other value, including null, shows
			// the sold tag.
			if ("r".equalsIgnoreCase(listing.getType())) {
				imageView_tag.setImageResource(R.drawable.tag_transaction_rented);
			} else {
				imageView_tag.setImageResource(R.drawable.tag_transaction_sold);
			}
			
			((TextView) view.findViewById(R.id.textView_propertyType)).setText(listing.getPropertyType());
			
			TextView textView_tag = ((TextView) view.findViewById(R.id.textView_tag));
			String tag = listing.getExclusive();
			// The exclusive tag shows only for "Yes", in any case.
			if (StringUtil.isNullOrEmpty(tag) || !tag.equalsIgnoreCase("Yes")) {
				textView_tag.setVisibility(View.GONE);
			} else {
				textView_tag.setVisibility(View.VISIBLE);
			}
			
			TextView textView_block = (TextView) view.findViewById(R.id.textView_block);
			String block = ""; 
			if (!StringUtil.isNullOrEmpty(listing.getBlock())) {
				// Landed subtypes get the hse prefix. A missing subtype or a non-landed one gets
				// blk.
				block += getString(!StringUtil.isNullOrEmpty(listing.getSubtype()) && CommonUtil.isLanded(Integer.parseInt(listing.getSubtype())) ? R.string.hse : R.string.blk) + " "+listing.getBlock();
			}
			if (!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(listing.getUnitNumber())) {
				// The unit is added only when both the floor and the number are present. Floor
				// "05" and number "12" give " #05-12". The leading space is removed by the trim
				// below when there is no block.
				block += " #"+listing.getUnitFloor()+"-"+listing.getUnitNumber();
			}
			if (StringUtil.isNullOrEmpty(block)) {
				textView_block.setText(null);
				textView_block.setVisibility(View.GONE);
			} else {
				textView_block.setText(block.trim());
				textView_block.setVisibility(View.VISIBLE);
			}
			
			((TextView) view.findViewById(R.id.textView_priceLabel)).setText(getString(types.get(tab) == Type.SALE ? R.string.myListings_forSale : R.string.myListings_forRent));
			String askingPrice = listing.getAskingPrice();
			
			if(!StringUtil.whetherHasPrice(askingPrice)) {
				((TextView) view.findViewById(R.id.textView_priceValue)).setText(R.string.viewToOffer);
			} else {
				((TextView) view.findViewById(R.id.textView_priceValue)).setText(StringUtil.isNullOrEmpty(askingPrice) ? null : 
					new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(askingPrice)));
			}
			
			TextView textView_xValueValue = (TextView) view.findViewById(R.id.textView_xValueValue);
			TextView textView_xValueLabel = (TextView) view.findViewById(R.id.textView_xValueLabel);
			// Rows are recycled, so visibility is reset here. A reused view may still be INVISIBLE
			// from an earlier row.
			textView_xValueValue.setText(context.getString(R.string.loading));
			textView_xValueValue.setVisibility(View.VISIBLE);
			textView_xValueLabel.setVisibility(View.VISIBLE);
			String xValue = listing.getxValueCache();
			// A missing value or "0" hides the label and value with INVISIBLE rather than GONE, so
			// the row keeps its layout space.
			if(StringUtil.isNullOrEmpty(xValue) || xValue.equals("0")) {
				textView_xValueValue.setText(null);
				textView_xValueValue.setVisibility(View.INVISIBLE);
				textView_xValueLabel.setVisibility(View.INVISIBLE);
			} else {
				// There are no fraction digits, so the value is rounded: "1234567.6" gives
				// "$1,234,568".
				xValue = new DecimalFormat("$###,###,###").format(Double.parseDouble(xValue));
				textView_xValueValue.setText(xValue);
			}
			
			TextView textView_size = ((TextView) view.findViewById(R.id.textView_size));
			String sizeText = "";
			String subtype = listing.getSubtype(), built = listing.getBuilt(), land = listing.getLand();
			// For landed subtypes, the land area is shown with the l marker, falling back to the
			// built area with the b marker. Other subtypes show the built area in both sqft and
			// sqm.
			if(CommonUtil.isLanded(Integer.parseInt(subtype))) {
				if(StringUtil.isNullOrEmpty(land)) {
					if(!StringUtil.isNullOrEmpty(built)) {
						sizeText = new DecimalFormat("###,###").format(Double.parseDouble(built)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.b) + ")";
					}
				} else {
					sizeText = new DecimalFormat("###,###").format(Double.parseDouble(land)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.l) + ")";
				}
			} else {
				if(!StringUtil.isNullOrEmpty(built)) {
					sizeText = new DecimalFormat("###,###").format(Double.parseDouble(built)) + " " + context.getString(R.string.sqft) + " / " +
							new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(built))) + " " + context.getString(R.string.sqm);
				}
			}
			textView_size.setText(sizeText);
			
			TextView textView_bedroom = ((TextView) view.findViewById(R.id.textView_bedroom));
			String bedroomText = listing.getRooms();
			// The count is still set as text even when the view is hidden for null, empty or "0".
			if (StringUtil.isNullOrEmpty(bedroomText) || "0".equals(bedroomText)) {
				textView_bedroom.setVisibility(View.GONE);
			} else {
				textView_bedroom.setVisibility(View.VISIBLE);
			}
			textView_bedroom.setText(bedroomText);
			
			Button btnCircles=(Button)view.findViewById(R.id.btnCopy);
			btnCircles.setVisibility(View.VISIBLE);
			btnCircles.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent _intent=new Intent(context,SrxCirclesPostEditListingActivity.class);
					_intent.putExtra("encryptedId", listing.getEncryptedId());	
					_intent.putExtra("copyListingID", listing.getId());
					_intent.putExtra("listingPO", listing);
					_intent.putExtra("postCircleListingFromType", "COPY");	
					// Request code 27 marks a result coming back from the copy screen.
					startActivityForResult(_intent,27);
				}
			});
			
			Button button_repost = (Button) view.findViewById(R.id.button_repost);
			button_repost.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickRepost(listing);
				}
			});
			button_repost.setVisibility(View.GONE);
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ListingDetailViewActivity.class);
					// Missing values are replaced with defaults ("" for listingType, "0" for
					// showXValue), so those extras are never null.
					intent.putExtra("listingType", listing.getListingType() == null ? "" : listing.getListingType());
					intent.putExtra("encryptedId", listing.getEncryptedId());
					String showXValue = listing.getxValueDisplayInd();
					intent.putExtra("showXValue", StringUtil.isNullOrEmpty(showXValue) ? "0" : showXValue);
					intent.putExtra("xValue", listing.getxValueCache());
					intent.putExtra("fromType", "transactionSrx");
					// The refresh flag is cleared before the detail screen opens with request code
					// 101.
					refresh = false;
					((Activity)context).startActivityForResult(intent, 101);
				}
			});
			
			return view;
		}
		
		public List<ListingPO> getListings() {
			return listings;
		}
	}
	
	private class ActiveSrxTitleAdapter extends SimpleBaseAdapter {
		private Context context;
		private String title;
		public ActiveSrxTitleAdapter(Context context, String title) {
			super();
			this.context = context;
			this.title = title;
		}
		@Override
		public int getCount() {
			// Always exactly one row, the section header.
			return 1;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View titleView;
			if (convertView == null) {
				titleView = View.inflate(context, R.layout.my_listings_active_srx_title, null);
			} else {
				titleView = convertView;
			}
			TextView textView_title = (TextView) titleView.findViewById(R.id.textView_title);
			textView_title.setText(title);
			// The title shows only in PDF_CLICKED mode.
			textView_title.setVisibility(viewStatus == ViewStatus.PDF_CLICKED ? View.VISIBLE : View.GONE);
			
			CheckBox checkBox_select_title = (CheckBox) titleView.findViewById(R.id.checkBox_select_title);
			// The select-all box appears only when the sectioned adapter holds a section keyed by
			// the current tab plus "srx". That section's content adapter is cast to
			// ActiveSrxRowAdapter, so the key must always map to that type.
			if (adapter == null || adapter.findSection(tab+"srx") == null) {
				checkBox_select_title.setVisibility(View.GONE);
			} else {
				final List<ListingPO> listingsAll = ((ActiveSrxRowAdapter) adapter.findSection(tab+"srx").getContentAdapter()).getListings();
				checkBox_select_title.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean checked = ((CheckBox)v).isChecked();
						if (checked) {
							// Checking replaces the whole selection with every listing in the
							// section, and unchecking empties it. The adapter is then notified so
							// the row checkboxes redraw to match.
							listingsSelected.clear();
							listingsSelected.addAll(listingsAll);
						} else {
							listingsSelected.clear();
						}
						adapter.notifyDataSetChanged();
					}
				});
				// Compares sizes only: the header counts as checked when the selection holds
				// exactly as many listings as the section. This holds only while the selection
				// contains nothing but this section's listings.
				checkBox_select_title.setChecked(listingsAll != null && listingsAll.size() == listingsSelected.size());
				// Hidden when the section is empty or missing, or whenever the screen is not in
				// PDF_CLICKED mode.
				checkBox_select_title.setVisibility(listingsAll == null || listingsAll.size() == 0 || viewStatus != ViewStatus.PDF_CLICKED ? View.GONE : View.VISIBLE);
			}
			return titleView;
		}
	}
	
}
