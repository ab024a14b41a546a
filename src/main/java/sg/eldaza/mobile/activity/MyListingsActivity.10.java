package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.volley.toolbox.NetworkImageView;
import com.tencent.mm.sdk.platformtools.MMApplicationContext;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.DroneViewPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.image.ImageLoader;

public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {
	
	private com.android.volley.toolbox.ImageLoader mImageLoader;
	private String tab;
	private Map<String, Type> types;
	private ViewStatus viewStatus;
    private ImageLoader imageLoader = new ImageLoader(MMApplicationContext.getContext());
	/**
	 * These are the listings picked for PDF export. They are kept across row redraws, and the list
	 * instance is never replaced.
	 */
	private final List<ListingPO> listingsSelected = new ArrayList<>();
	private int GO_TO_POSTEDIT_LISTING = 100;

	/**
	 * DEFAULT is the plain list. PDF_CLICKED shows the selection checkboxes on each row.
	 */
	private static enum ViewStatus {
		DEFAULT, PDF_CLICKED, MULTI_REPOST
	}

	/**
	 * Type tells whether the current tab's listings are for sale or for rent, and so which price
	 * label is used.
	 */
	private static enum Type {
		SALE, RENT
	}

	
	// Builds each listing row for the expired and past listings list.
	private class PastExpiredSrxRowAdapter extends SimpleBaseAdapter {
		private Context context;
		private List<ListingPO> listings;

		public List<ListingPO> getListings() {
			return listings;
		}

		public PastExpiredSrxRowAdapter(Context context, List<ListingPO> listings) {
			this.context = context;
			this.listings = listings;
		}

		@Override
		public int getCount() {
			// A null list counts as empty rather than failing.
			return listings == null ? 0 : listings.size();
		}

        @SuppressWarnings("deprecation")
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through convertView, so every view whose visibility or text
			// depends on the listing must be set on each pass, or it keeps the state of the last
			// listing drawn there.
			final int currentPosition = position;
			
			final View view;
			if (convertView == null) {
				view = View.inflate(context, R.layout.my_listings_active_srx_row, null);
			} else {
				view = convertView;
			}

			NetworkImageView imageViewPhoto = (NetworkImageView) view.findViewById(R.id.imageView_photo);

			final ListingPO listing = listings.get(currentPosition);

            ((TextView) view.findViewById(R.id.textView_name)).setText(listing.getProjectName());

            String listingHeader = listing.getListingHeader();
            TextView textViewListingHeader = (TextView) view.findViewById(R.id.textView_listingHeader);
            textViewListingHeader.setText(listingHeader);
            textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE : View.VISIBLE);
            ((TextView) view.findViewById(R.id.textView_quality)).setText(listing.getQuality()+"%");
            ProgressBar progressBarAddress = (ProgressBar) view.findViewById(R.id.progressBar_address);
            // Quality must be an integer string. The bar turns green at 100 or more, orange from
            // 50 to 99 and red below 50, so "75" shows orange. An empty quality leaves the bar as
            // it was.
            if(!StringUtil.isNullOrEmpty(listing.getQuality())){
                progressBarAddress.setProgress(Integer.parseInt(listing.getQuality()));
                Integer quality = Integer.parseInt(listing.getQuality());
                if(quality >= 100){
                    progressBarAddress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
                } else if(quality <= 99 && quality >= 50){
                    progressBarAddress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
                }else{
                    progressBarAddress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
                }
            }


            VirtualTourPO tourPO = listing.getVirtualTour();
		
          final ImageView img360PhotoIcon = (ImageView)  view.findViewById(R.id.img360Photo);
          final ImageView imgDronePhotoIcon = (ImageView)  view.findViewById(R.id.icon_drone);
            final ImageView iconXDrone = (ImageView)  view.findViewById(R.id.icon_xDroneIcon);

          	// A virtual tour with a URL takes priority for the row photo and shows the 360 icon.
          	// Otherwise the user's own photo is used, or the upload placeholder.
          	if(tourPO != null) {
				if (!StringUtil.isNullOrEmpty(tourPO.getUrl())) {
					imageViewPhoto.setImageUrl(tourPO.getThumbnailUrl(), mImageLoader);
					img360PhotoIcon.setVisibility(View.VISIBLE);
				} else {
				    if (listing.getIsUserUploadedListingPhoto()!=null && listing.getIsUserUploadedListingPhoto()==true) {
                        if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                            // Spaces in the stored path are escaped before it is joined to the
                            // base URL, so "a b.jpg" becomes "a%20b.jpg".
                            imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" " , "%20"), mImageLoader);
                        }
                    } else {
                        imageViewPhoto.setDefaultImageResId(R.drawable.upload_photo);
                    }
					img360PhotoIcon.setVisibility(View.GONE);
				}
			}else {
                img360PhotoIcon.setVisibility(View.GONE);
                if (listing.getIsUserUploadedListingPhoto()!=null && listing.getIsUserUploadedListingPhoto()==true) {
                    if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                        imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" " , "%20"), mImageLoader);
                    }
                } else {
                    imageViewPhoto.setDefaultImageResId(R.drawable.upload_photo);
                }
            }

            final RelativeLayout levelLayout =   (RelativeLayout) view.findViewById(R.id.levelLayout);
            final TextView levelValue =  (TextView)  view.findViewById(R.id.textView_LevelValue);

            // This assumes the drone list is never null. An empty list hides both drone icons and
            // the floor level.
            if (listing.getDroneViewPOList().size() != 0) {
                // When a tour and drone views are both present, the xDrone and 360 icons are shown
                // together and the plain drone icon is hidden.
                if (tourPO != null && !StringUtil.isNullOrEmpty(tourPO.getUrl())) {
                    iconXDrone.setVisibility(View.VISIBLE);
                    img360PhotoIcon.setVisibility(View.VISIBLE);
                    imgDronePhotoIcon.setVisibility(View.GONE);
                } else {
                    iconXDrone.setVisibility(View.GONE);
                    // Each entry overwrites the icon states, so the last entry decides drone icon
                    // visibility. The last type 1 entry decides the photo.
                    for (int i = 0; i < listing.getDroneViewPOList().size(); i++) {
                        DroneViewPO droneViewPO = (DroneViewPO) listing.getDroneViewPOList().get(i);
                        // Drone entries of type 1 supply the row photo
                        if (droneViewPO.getType() == 1) {
                            if (!StringUtil.isNullOrEmpty(droneViewPO.getThumbnailUrl())) {
                                // A thumbnail that is not an absolute http or https URL is not
                                // loaded. The listing photo under the base URL is shown instead.
                                if ((!URLUtil.isHttpUrl(droneViewPO.getThumbnailUrl())) && (!URLUtil.isHttpsUrl(droneViewPO.getThumbnailUrl()))) {
                                    imageLoader.DisplayImage(PackageUtil.getBaseUrl(MMApplicationContext.getContext()) + listing.getListingPhoto(), imageViewPhoto, true);
                                } else {
                                    imageLoader.DisplayImage(droneViewPO.getThumbnailUrl().replaceAll(" ", "%20"), imageViewPhoto, true);
                                }
                            } else {
                                imageViewPhoto.setDefaultImageResId(R.drawable.upload_photo);
                            }
                        }
                        if (!StringUtil.isNullOrEmpty(droneViewPO.getUrl())) {
                            imgDronePhotoIcon.setVisibility(View.VISIBLE);
                            imgDronePhotoIcon.setImageResource(R.drawable.ico_listing_xdrone);
                            img360PhotoIcon.setVisibility(View.GONE);
                            iconXDrone.setVisibility(View.GONE);
                        } else {
                            imgDronePhotoIcon.setVisibility(View.GONE);
                    }
                }
                }

                // The floor level is shown only for listings that have drone views.
                if (!StringUtil.isNullOrEmpty(listing.getUnitFloor())) {
                    levelLayout.setVisibility(View.VISIBLE);
                    levelValue.setText(listing.getUnitFloor());
                } else {
                    levelLayout.setVisibility(View.GONE);
                }
            }else{
                iconXDrone.setVisibility(View.GONE);
                imgDronePhotoIcon.setVisibility(View.GONE);
                levelLayout.setVisibility(View.GONE);
            }

            ((TextView) view.findViewById(R.id.textView_propertyType)).setText(listing.getPropertyType());

            ((TextView) view.findViewById(R.id.textView_Code)).setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.imageView_classified)).setVisibility(View.GONE);

            imageViewPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent (context, SrxCirclesPostEditListingActivity.class);
					intent.putExtra("postCircleListingFromType", "MEDIA_EDIT");
					intent.putExtra("id", listing.getId());
                    intent.putExtra("listingPO", listing);
                    intent.putExtra("taggedListingPropertyId", listing.getAgentConnectListingPropertyId());
                    intent.putExtra("noFeaturesFixturesAreasInd", listing.noFeaturesFixturesAreasInd);
					((Activity)context).startActivityForResult(intent, GO_TO_POSTEDIT_LISTING);
				}
			});

			TextView textViewTag = (TextView) view.findViewById(R.id.textView_tag);
			int tagResId = 0;
			String tagText = null;
			String source = listing.getSource();

			// The tag follows a fixed order: Exclusive, then Standard, then Unique, then
			// Classified for source "P" or "X", then Public. The flags and the source must be
			// non-null, because equals is called on them.
			if (listing.getExclusive().equals("Yes")) {
				tagResId = R.drawable.rounded_corner_listing_type_exclusive;
				tagText = "Exclusive";
			} else if (listing.getAlmsListing().equals("Yes")) {
				tagResId = R.drawable.rounded_corner_listing_blue;
				tagText = "Standard";
			} else if (listing.getAlmsUniqueListing().equals("Yes")) {
				tagResId = R.drawable.rounded_corner_listing_unique;
				tagText = "Unique";
			} else if (source.equals("P") || source.equals("X")) {
				tagResId = R.drawable.rounded_corner_listing_classified;
				tagText = "Classified";
			} else {
				tagResId = R.drawable.rounded_corner_listing_gray;
				tagText = "Public";
			}
			if (StringUtil.isNullOrEmpty(tagText)) {
				textViewTag.setVisibility(View.GONE);
			} else {
				textViewTag.setVisibility(View.VISIBLE);
				textViewTag.setBackgroundDrawable(context.getResources().getDrawable(tagResId));
				textViewTag.setText(tagText);
			}

			TextView textViewBlock = (TextView) view.findViewById(R.id.textView_block);
			String block = "";
			// Landed subtypes get the house prefix and all others get the block prefix, giving for
			// example "Blk 123 #05-12". The subtype must be numeric when it is present.
			if (!StringUtil.isNullOrEmpty(listing.getBlock()))
				block = block + "" + getString(!StringUtil.isNullOrEmpty(listing.getSubtype()) && CommonUtil.isLanded(Integer.parseInt(listing.getSubtype())) ? R.string.hse : R.string.blk) + " " + listing.getBlock();
			// The unit is added only when both the floor and the unit number are present, so a
			// half-filled unit is left out.
			if (!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(listing.getUnitNumber()))
				block = block + " #" + listing.getUnitFloor() + "-" + listing.getUnitNumber();
			if (StringUtil.isNullOrEmpty(block)) {
				textViewBlock.setText(null);
				textViewBlock.setVisibility(View.GONE);
			} else {
				textViewBlock.setText(block.trim());
				textViewBlock.setVisibility(View.VISIBLE);
			}

			TextView textViewPriceLabel = (TextView) view.findViewById(R.id.textView_priceLabel);
			// The label depends on the current tab's mapping in types. A tab with no mapping shows
			// the rent label.
			textViewPriceLabel.setText(getString(types.get(tab) == Type.SALE ? R.string.myListings_forSale : R.string.myListings_forRent));

			TextView textViewPriceValue = (TextView) view.findViewById(R.id.textView_priceValue);
			String price = listing.getAskingPrice();
			// A value that whetherHasPrice rejects shows the "view to offer" text instead of an
			// amount.
			if (!StringUtil.whetherHasPrice(price)) {
				textViewPriceValue.setText(R.string.viewToOffer);
			} else {
				// For example, 1250000 is formatted as "$1,250,000".
				textViewPriceValue.setText(StringUtil.isNullOrEmpty(price) ? null : new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(price)));
			}

			TextView xValueValue = (TextView) view.findViewById(R.id.textView_xValueValue);
			TextView xValueLabel = (TextView) view.findViewById(R.id.textView_xValueLabel);
			xValueValue.setText(context.getString(R.string.loading));
			xValueValue.setVisibility(View.VISIBLE);
			xValueLabel.setVisibility(View.VISIBLE);
			String xValue = listing.getxValueCache();
			// An empty or "0" X-Value hides the value and its label. INVISIBLE is used so that
			// they still keep their layout space.
			if (StringUtil.isNullOrEmpty(xValue) || xValue.equals("0")) {
				xValueValue.setText(null);
				xValueValue.setVisibility(View.INVISIBLE);
				xValueLabel.setVisibility(View.INVISIBLE);
			} else {
				xValueValue.setText(new DecimalFormat("$###,###,###").format(Double.parseDouble(xValue)));
			}

			TextView textViewSize = (TextView) view.findViewById(R.id.textView_size);
			String subtype = listing.getSubtype();
			String built = listing.getBuilt();
			String land = listing.getLand();
			String size = "";
			// The subtype is parsed with no empty check, so every listing here must carry a
			// numeric subtype. Landed listings prefer land size and fall back to built size. Other
			// listings show the built size in both square feet and square metres.
			if (CommonUtil.isLanded(Integer.parseInt(subtype))) {
				if (!StringUtil.isNullOrEmpty(land)) {
					size = new DecimalFormat("###,###").format(Double.parseDouble(land)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.l) + ")";
				} else if (!StringUtil.isNullOrEmpty(built)) {
					size = new DecimalFormat("###,###").format(Double.parseDouble(built)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.b) + ")";
				}
			} else {
				if (!StringUtil.isNullOrEmpty(built)) {
					size = new DecimalFormat("###,###").format(Double.parseDouble(built)) + " " + context.getString(R.string.sqft) + " / " + new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(built))) + " " + context.getString(R.string.sqm);
				}
			}
			textViewSize.setText(size);

			TextView bedroom = (TextView) view.findViewById(R.id.textView_bedroom);
			String rooms = listing.getRooms();
			// INVISIBLE keeps the row layout aligned when there are no rooms or the value is "0".
			if (StringUtil.isNullOrEmpty(rooms) || "0".equals(rooms)){
				bedroom.setVisibility(View.INVISIBLE);
			}else{
                bedroom.setVisibility(View.VISIBLE);
            }
			bedroom.setText(rooms);

			CheckBox checkBoxSelect = (CheckBox) view.findViewById(R.id.checkBox_select);
			// Selection checkboxes appear only in PDF_CLICKED mode.
			checkBoxSelect.setVisibility(viewStatus == ViewStatus.PDF_CLICKED ? View.VISIBLE : View.GONE);
			checkBoxSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selection lives in listingsSelected, outside the row, so it survives
					// view recycling. The contains check keeps duplicates out.
					if (((CheckBox) v).isChecked()) {
						if (!listingsSelected.contains(listing))
							listingsSelected.add(listing);
					} else {
						if (listingsSelected.contains(listing))
							listingsSelected.remove(listing);
					}
					refreshViews();
                }
            });
			// State is restored after the listener is attached. This does not change the
			// selection, because setChecked does not fire an OnClickListener.
			checkBoxSelect.setChecked(listingsSelected.contains(listing));

			((TextView) view.findViewById(R.id.textView_date)).setText(context.getString(R.string.myListings_expiryOn) + " " + DateUtil.convert(DateUtil.convert(listing.getDateExp(), "dd-MMM-yyyy"), "dd MMM yyyy"));

			Button buttonRepost = (Button) view.findViewById(R.id.button_repost);
			Button buttonCopy = (Button) view.findViewById(R.id.button_copy);
			// Exclusive listings can be copied but never reposted.
			if(listing.getExclusive().equals("Yes")){
                buttonRepost.setVisibility(View.GONE);
                buttonCopy.setVisibility(View.VISIBLE);
                buttonCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SrxCirclesPostEditListingActivity.class);
                        intent.putExtra("encryptedId", listing.getEncryptedId());
                        intent.putExtra("copyListingID",listing.getId());
                        intent.putExtra("listingPO", listing);
                        intent.putExtra("postCircleListingFromType", "COPY");
                        // Request code 27 marks a copy. The photo click uses
                        // GO_TO_POSTEDIT_LISTING (100) and the row click uses 101.
                        startActivityForResult(intent, 27);
                    }
                });
            }else{
                buttonRepost.setVisibility(View.VISIBLE);
                buttonRepost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickRepost(listing);
                    }
                });

                buttonCopy.setVisibility(View.VISIBLE);
                buttonCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SrxCirclesPostEditListingActivity.class);
                        intent.putExtra("encryptedId", listing.getEncryptedId());
                        intent.putExtra("copyListingID",listing.getId());
                        intent.putExtra("listingPO", listing);
                        intent.putExtra("postCircleListingFromType", "COPY");
                        startActivityForResult(intent, 27);
                    }
                });
            }

			TextView textViewRepostDate = (TextView) view.findViewById(R.id.textView_repostDate);

			if (StringUtil.isNullOrEmpty(listing.getActualDatePosted())) {
				textViewRepostDate.setText(null);
				textViewRepostDate.setVisibility(View.GONE);
			} else {
				String repostDate = context.getString(R.string.myListings_repostedOn) + " " + DateUtil.convert(DateUtil.convert(listing.getActualDatePosted(), "dd-MMM-yyyy"), "dd MMM yyyy");
				// The first five characters of the time are kept, so "14:30:00" becomes "14:30". A
				// non-empty time shorter than five characters throws.
				textViewRepostDate.setText(StringUtil.isNullOrEmpty(listing.getTimePosted()) ? repostDate : repostDate + ", " + listing.getTimePosted().substring(0, 5));
				textViewRepostDate.setVisibility(View.VISIBLE);
			}

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ListingDetailViewActivity.class);
                    intent.putExtra("listingType", listing.getListingType() == null ? "" : listing.getListingType());
                    intent.putExtra("encryptedId", listing.getEncryptedId());
                    String xVal = listing.getxValueCache();
                    // The X-Value is passed only under the same rule that shows it in the row:
                    // present and not "0".
                    if(xVal != null && !StringUtil.isNullOrEmpty(xVal) && !"0".equals(xVal)){
                        intent.putExtra("xValue", xVal);
                    }
                    intent.putExtra("fromType", "expiredSrx");
                    ((Activity)context).startActivityForResult(intent, 101);
        		}
            });

			return view;
		}
	}

}
