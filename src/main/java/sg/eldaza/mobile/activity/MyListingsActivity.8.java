package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.tencent.mm.sdk.platformtools.MMApplicationContext;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.DroneViewPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.image.ImageLoader;

/**
 * Lists the user's sale and rent listings by tab and receives sort choices from the sort picker.
 */
public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {

    private enum Type {
        SALE,
        RENT
    }

    private String tab;

    /**
     * Listings fetched so far for each type, compared against the server total to decide whether
     * more can be loaded.
     */
    private final List<ListingPO> saleTransactions = new ArrayList<ListingPO>();
    private final List<ListingPO> rentTransactions = new ArrayList<ListingPO>();
    /**
     * Maps a tab name to sale or rent. This picks the fetched list and the price label.
     */
    private Map<String, Type> types;
    /**
     * Request code for the post and edit screen, used to match its result.
     */
    private int GO_TO_POSTEDIT_LISTING = 100;
    private com.android.volley.toolbox.ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    private ImageLoader imageLoader = new ImageLoader(MMApplicationContext.getContext());

        private JSONArray listIDJsons;
        /**
         * Footer adapter shown under the list. Subclasses decide how the next page is loaded.
         */
        private abstract class LoadMoreAdapter extends SimpleBaseAdapter {

            private Context context;

            public LoadMoreAdapter(Context context) {
                this.context = context;
            }

            @Override
            public int getCount() {
                // This adapter always has exactly one row, the load more footer.
                return 1;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = View.inflate(context, R.layout.my_listings_transaction_srx_load_more_row, null);
                }

                TextView textView_loadMore = (TextView) view.findViewById(R.id.textView_loadMore);
                // The listener is set on every bind so a recycled footer calls this adapter's
                // loadMore.
                textView_loadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadMore();
                    }
                });

                // A null total hides the footer entirely, so nothing can be loaded until a total
                // for the current tab is known.
                Integer totalNumber = generateTabSaleOrRentTotalNumber(tab, types.get(tab) == Type.SALE, null);
                if (totalNumber == null) {
                    textView_loadMore.setVisibility(View.GONE);
                } else {
                    textView_loadMore.setVisibility(View.VISIBLE);
                    List<ListingPO> fetchedTransactions = (types.get(tab) == Type.SALE) ? saleTransactions : rentTransactions;
                    // The footer stays enabled only while the server total exceeds what is already
                    // fetched. For example, a total of 25 with 20 loaded shows "load more", and 20
                    // of 20 shows "all loaded".
                    if (totalNumber > fetchedTransactions.size()) {
                        textView_loadMore.setEnabled(true);
                        textView_loadMore.setText(R.string.loadMore);
                    } else {
                        textView_loadMore.setEnabled(false);
                        textView_loadMore.setText(R.string.allLoaded);
                    }
                }

                return view;
            }

            abstract void loadMore();
        }

        /**
         * Caches the row's child views so findViewById runs only when a row is first inflated.
         */
        private static class ViewHolder {
            private TextView textViewName;
            private TextView textViewListingHeader;
            private NetworkImageView imageViewPhoto;
            private ImageView imgVirtualIcon;
            private TextView textViewQuality;
            private ProgressBar progressBarQuality;
            private RelativeLayout layoutLevel;
            private TextView levelText;
            private TextView textViewAddressWarning;
            private TextView textViewBlock;
            private TextView textViewLabel;
            private TextView textViewPrice;
            private TextView textViewPropertyType;
            private TextView textViewSize;
            private TextView textViewBedroom;
            private TextView textViewTag;
            private ImageView iconDrone;
            private ImageView iconDroneImage;
        }

    /**
     * Reposts the selected listings, passing their count as a string, e.g. 3 selected gives "3".
     * With none selected, only a toast is shown.
     */
    private void repostMultiple() {
        listIDJsons = getIDListFromSelectedListingsForReposting();
        if (listIDJsons.length() > 0 ) {
            loadCreditsAndCost4RepostAll(String.valueOf(listIDJsons.length()));
        } else {
            Toast.makeText(this, "You have not selected any listings", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Draws one row per listing with photo, quality, address, price, size, rooms and tag.
     */
    private class DraftSrxRowAdapter extends SimpleBaseAdapter {

        private Context context;
        private List<ListingPO> listings;

        public DraftSrxRowAdapter(Context context, List<ListingPO> listings) {
            this.context = context;
            this.listings = listings;
        }


        /**
         * Returns the same list the adapter draws from, so changes to it show on the next refresh.
         */
        public List<ListingPO> getListings() {
            return listings;
        }

        @Override
        public int getCount() {
            // A null list is shown as an empty list.
            return (listings == null) ? 0 : listings.size();
        }

        @Override
        public View getView(final int name_position, View view, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Rows are recycled, so the holder is created once per inflated view and reused from
            // its tag. Every field below must be set on every bind, or it keeps the previous
            // listing's state.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(context, R.layout.my_listings_draft_srx_row, null);
                viewHolder.textViewName = (TextView) view.findViewById(R.id.textView_name);
                viewHolder.textViewListingHeader = (TextView) view.findViewById(R.id.textView_listingHeader);
                viewHolder.textViewQuality = (TextView) view.findViewById(R.id.textView_quality);
                viewHolder.progressBarQuality = (ProgressBar) view.findViewById(R.id.progressBar_address);
                viewHolder.imageViewPhoto = (NetworkImageView) view.findViewById(R.id.imageView_photo);
                viewHolder.imgVirtualIcon = (ImageView) view.findViewById(R.id.img360Photo);
                viewHolder.layoutLevel = (RelativeLayout) view.findViewById(R.id.levelLayout);
                viewHolder.levelText = (TextView) view.findViewById(R.id.textView_LevelValue);

                    viewHolder.iconDrone = (ImageView) view.findViewById(R.id.icon_drone);
                    viewHolder.iconDroneImage = (ImageView) view.findViewById(R.id.icon_xDroneIcon);

                viewHolder.textViewAddressWarning = (TextView) view.findViewById(R.id.textViewWarning);
                viewHolder.textViewBlock = (TextView) view.findViewById(R.id.textView_block);
                viewHolder.textViewLabel = (TextView) view.findViewById(R.id.textView_priceLabel);
                viewHolder.textViewPrice = (TextView) view.findViewById(R.id.textView_priceValue);
                viewHolder.textViewPropertyType = (TextView) view.findViewById(R.id.textView_propertyType);
                viewHolder.textViewSize = (TextView) view.findViewById(R.id.textView_size);
                viewHolder.textViewBedroom = (TextView) view.findViewById(R.id.textView_bedroom);
                viewHolder.textViewTag = (TextView) view.findViewById(R.id.textView_tag);
                
                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag();

            }

            final ListingPO listing = listings.get(name_position);
            viewHolder.textViewName.setText(listing.getProjectName());

            final String listingHeaderText = listing.getListingHeader();
            viewHolder.textViewListingHeader.setText(listingHeaderText);
            // An empty header is hidden rather than left as a blank line.
            viewHolder.textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(listingHeaderText) ? View.GONE : View.VISIBLE);

            viewHolder.textViewQuality.setText(listing.getQuality() + "%");
            if (!StringUtil.isNullOrEmpty(listing.getQuality())) {

                // Quality must be a whole-number string. At 100 or more the bar is green, from 50
                // to 99 orange, and below 50 red.
                viewHolder.progressBarQuality.setProgress(Integer.parseInt(listing.getQuality()));
                Integer quality = Integer.parseInt(listing.getQuality());

                if (quality >= 100) {
                    viewHolder.progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);

                } else if (quality <= 99 && quality >= 50) {
                    viewHolder.progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);

                } else {
                    viewHolder.progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
                }

            }

            final VirtualTourPO mVirtualTour = listing.getVirtualTour();

            // A virtual tour with a URL shows its thumbnail and the 360 icon. Otherwise the row
            // falls back to the listing photo rules below.
            if (mVirtualTour != null) {

                if (!StringUtil.isNullOrEmpty(mVirtualTour.getUrl())) {
                    viewHolder.imageViewPhoto.setImageUrl(mVirtualTour.getThumbnailUrl(), mImageLoader);

                    viewHolder.imgVirtualIcon.setVisibility(View.VISIBLE);

                } else {
                    if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {
                        if (StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                            viewHolder.imageViewPhoto.setImageResource(R.drawable.upload_photo);

                        } else {

                            if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                                if (Patterns.WEB_URL.matcher(listing.getListingPhoto()).matches()) {
                                    // The cached entry is dropped before loading so the photo is
                                    // fetched again instead of served from the Volley cache. The
                                    // cache key must be built exactly like the URL passed to
                                    // setImageUrl, spaces included, e.g. "a b.jpg" becomes
                                    // "a%20b.jpg".
                                    mRequestQueue.getCache().remove(listing.getListingPhoto().replaceAll(" ", "%20"));
                                    viewHolder.imageViewPhoto.setImageUrl(listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                                } else {
                                    // A photo path that is not a full web URL is treated as
                                    // relative and prefixed with the base URL, for both the cache
                                    // removal and the load.
                                    mRequestQueue.getCache().remove(PackageUtil.getBaseUrl(MyListingsActivity.this) + listing.getListingPhoto().replaceAll(" ", "%20"));
                                    viewHolder.imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(MyListingsActivity.this) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);

                                }

                            }

                        }

                    } else {
                        viewHolder.imageViewPhoto.setImageResource(R.drawable.upload_photo);
                    }
                    viewHolder.imgVirtualIcon.setVisibility(View.GONE);
                }

            } else {
                viewHolder.imgVirtualIcon.setVisibility(View.GONE);

                if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {
                    if (StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                        viewHolder.imageViewPhoto.setImageResource(R.drawable.upload_photo);

                    } else {
                        if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                            if (Patterns.WEB_URL.matcher(listing.getListingPhoto()).matches()) {
                                mRequestQueue.getCache().remove(listing.getListingPhoto().replaceAll(" ", "%20"));
                                viewHolder.imageViewPhoto.setImageUrl(listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);

                            } else {
                                mRequestQueue.getCache().remove(PackageUtil.getBaseUrl(MyListingsActivity.this) + listing.getListingPhoto().replaceAll(" ", "%20"));
                                viewHolder.imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(MyListingsActivity.this) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);

                            }

                        }

                    }

                } else {
                    viewHolder.imageViewPhoto.setImageResource(R.drawable.upload_photo);
                }

            }

            // The drone view list must be non-null; an empty list skips all drone and level
            // handling.
            int dronePhoto = listing.getDroneViewPOList().size();
            if(dronePhoto != 0) {

                // With a virtual tour URL, both the 360 icon and the drone image icon are shown,
                // and the drone icon is hidden.
                if(mVirtualTour != null && !StringUtil.isNullOrEmpty(mVirtualTour.getUrl())) {
                    viewHolder.iconDroneImage.setVisibility(View.VISIBLE);
                    viewHolder.imgVirtualIcon.setVisibility(View.VISIBLE);
                    viewHolder.iconDrone.setVisibility(View.GONE);
                    } else {

                        viewHolder.iconDroneImage.setVisibility(View.GONE);
                        // Every drone entry overwrites the icon visibility, so the last entry in
                        // the list decides whether the drone icon shows. Each type 1 entry with a
                        // thumbnail replaces the photo already set above.
                        for (int i = 0; i < listing.getDroneViewPOList().size(); i++) {
                            DroneViewPO droneViewPO = (DroneViewPO) listing.getDroneViewPOList().get(i);
                            if(droneViewPO.getType() == 1) {
                                    if (!StringUtil.isNullOrEmpty(droneViewPO.getThumbnailUrl())) {
                                        if (URLUtil.isHttpUrl(droneViewPO.getThumbnailUrl()) || URLUtil.isHttpsUrl(droneViewPO.getThumbnailUrl())) {
                                            imageLoader.DisplayImage(droneViewPO.getThumbnailUrl().replaceAll(" ", "%20"), viewHolder.imageViewPhoto, true);
                                        } else {
                                            // A thumbnail that is not http or https falls back to
                                            // the base URL plus the listing photo, not the drone
                                            // thumbnail.
                                            imageLoader.DisplayImage(PackageUtil.getBaseUrl(MMApplicationContext.getContext()) + listing.getListingPhoto(), viewHolder.imageViewPhoto, true);
                                        }
                                    } else {
                                        // This only sets the default image and does not replace a
                                        // photo already loaded into the view.
                                        viewHolder.imageViewPhoto.setDefaultImageResId(R.drawable.upload_photo);
                                    }
                            }
                            if (!StringUtil.isNullOrEmpty(droneViewPO.getUrl())) {
                                    viewHolder.iconDrone.setVisibility(View.VISIBLE);
                                    viewHolder.iconDrone.setImageResource(R.drawable.ico_listing_xdrone);

                                    viewHolder.imgVirtualIcon.setVisibility(View.GONE);
                                    viewHolder.iconDroneImage.setVisibility(View.GONE);
                                } else {
                                    viewHolder.iconDrone.setVisibility(View.GONE);
                                }
                        }
                    }

                // The floor level is only shown for listings that have drone views; other rows
                // always hide it.
                if(!StringUtil.isNullOrEmpty(listing.getUnitFloor())) {
                    viewHolder.layoutLevel.setVisibility(View.VISIBLE);
                    viewHolder.levelText.setText(listing.getUnitFloor());
                } else {
                    viewHolder.layoutLevel.setVisibility(View.GONE);
                }

            } else {
                // Recycled rows may still show drone icons or a level from a previous listing, so
                // all three are reset here.
                viewHolder.iconDroneImage.setVisibility(View.GONE);
                viewHolder.iconDrone.setVisibility(View.GONE);
                viewHolder.layoutLevel.setVisibility(View.GONE);
            }

            viewHolder.imageViewPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SrxCirclesPostEditListingActivity.class);
                    intent.putExtra("postCircleListingFromType", "MEDIA_EDIT");
                    intent.putExtra("id", listing.getId());
                    intent.putExtra("listingPO", listing);
                    intent.putExtra("taggedListingPropertyId", listing.getAgentConnectListingPropertyId());
                    intent.putExtra("noFeaturesFixturesAreasInd", listing.noFeaturesFixturesAreasInd);
                    ((Activity) context).startActivityForResult(intent, GO_TO_POSTEDIT_LISTING);
                }
            });

            if (listing.accurateInd) {
                viewHolder.textViewAddressWarning.setVisibility(View.GONE);
            } else {
                viewHolder.textViewAddressWarning.setVisibility(View.VISIBLE);

                // Type "S" is matched case-insensitively and always gets the generic warning. Only
                // other types with property type "HDB 4 Rooms" get the property type message.
                if (listing.getType().toUpperCase().equals("S")) {
                    viewHolder.textViewAddressWarning.setText(getString(R.string.wrong_address_warning));
                } else {
                    if (listing.getPropertyType().equals("HDB 4 Rooms")) {
                        viewHolder.textViewAddressWarning.setText("Possible Wrong Property Type detected.");

                    } else {
                        viewHolder.textViewAddressWarning.setText(getString(R.string.wrong_address_warning));
                    }
                }

            }

            // The address is built as label, block, then floor and unit, e.g. block "12", floor
            // "05", unit "123" gives "Blk 12 #05-123". Landed subtypes use the house label instead
            // of the block label.
            String address = "";
            if (!StringUtil.isNullOrEmpty(listing.getBlock())) {
                address += getString(StringUtil.isNullOrEmpty(listing.getSubtype()) || !CommonUtil.isLanded(Integer.parseInt(listing.getSubtype())) ? R.string.blk : R.string.hse) + " " + listing.getBlock();
            }

            // The unit part is added only when both floor and unit number are present, so a floor
            // alone is never shown.
            if (!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(listing.getUnitNumber())) {
                address += " #" + listing.getUnitFloor() + "-" + listing.getUnitNumber();
            }
            if (StringUtil.isNullOrEmpty(address)) {

                viewHolder.textViewBlock.setText(null);
                viewHolder.textViewBlock.setVisibility(View.GONE);
            } else {

                // Trim removes the leading space left when there is no block but there is a unit
                // part.
                viewHolder.textViewBlock.setText(address.trim());
                viewHolder.textViewBlock.setVisibility(View.VISIBLE);

            }

            // The sale or rent label follows the current tab, not the listing's own type.
            viewHolder.textViewLabel.setText((types.get(tab) == Type.SALE) ? getString(R.string.myListings_forSale) : getString(R.string.myListings_forRent));
            String priceText = listing.getAskingPrice();

            // A listing with no price shows the view-to-offer text instead of an amount.
            if (!StringUtil.whetherHasPrice(priceText)) {
                viewHolder.textViewPrice.setText(R.string.viewToOffer);
            } else {
                // Prices are formatted as whole dollars with grouping, e.g. 1250000 shows as
                // "$1,250,000".
                viewHolder.textViewPrice.setText(StringUtil.isNullOrEmpty(priceText) ? null : new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(priceText)));

            }

            viewHolder.textViewPropertyType.setText(listing.getPropertyType());
            String subtype = listing.getSubtype(), built = listing.getBuilt(), land = listing.getLand();

            // landed properties show land size (or built size), others show sqft and sqm
            Boolean isLanded = CommonUtil.isLanded(Integer.parseInt(subtype));
            // The subtype must parse as an integer. Landed listings prefer land size over built
            // size, tagged with the land or built label. Other listings show built size in sqft
            // and sqm.
            String value = "";
            if (isLanded) {
                if (StringUtil.isNullOrEmpty(land)) {
                    if (!StringUtil.isNullOrEmpty(built)) {
                        // The "###,###" format groups thousands with no decimals, e.g. "1234.6"
                        // shows as "1,235".
                        value = new DecimalFormat("###,###").format(Double.parseDouble(built)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.b) + ")";
                    }
                } else {
                    value = new DecimalFormat("###,###").format(Double.parseDouble(land)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.l) + ")";
                }

            } else {
                if (!StringUtil.isNullOrEmpty(built)) {

                    value = new DecimalFormat("###,###").format(Double.parseDouble(built)) + " " + context.getString(R.string.sqft) + " / " + new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(built))) + " " + context.getString(R.string.sqm);

                }
            }

            viewHolder.textViewSize.setText(value);

            viewHolder.textViewBedroom.setText(listing.getRooms());
            // An empty room count or "0" hides the bedroom field.
            if (StringUtil.isNullOrEmpty(listing.getRooms()) || "0".equals(listing.getRooms())) {
                viewHolder.textViewBedroom.setVisibility(View.GONE);
            } else {
                viewHolder.textViewBedroom.setVisibility(View.VISIBLE);
            }

            // Tapping the row opens the editor as a draft, while tapping the photo opens it in
            // media edit mode. Both use the same request code, so results come back through one
            // path.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SrxCirclesPostEditListingActivity.class);
                    intent.putExtra("postCircleListingFromType", "draft");
                    intent.putExtra("id", listing.getId());
                    intent.putExtra("listingPO", listing);
                    intent.putExtra("taggedListingPropertyId", listing.getAgentConnectListingPropertyId());
                    intent.putExtra("noFeaturesFixturesAreasInd", listing.noFeaturesFixturesAreasInd);
                    ((Activity) context).startActivityForResult(intent, GO_TO_POSTEDIT_LISTING);


                }
            });

            String source = listing.getSource();
            String tagText;
            int tagDrawableId;
            // Tag precedence is exclusive, then standard, then unique, then public for any source
            // other than "P" or "X", else classified. Each getter must be non-null because equals
            // is called on it.
            if (listing.getExclusive().equals("Yes")) {
                tagText = "Exclusive";
                tagDrawableId = R.drawable.rounded_corner_listing_type_exclusive;

            } else if (listing.getAlmsListing().equals("Yes")) {
                tagText = "Standard";
                tagDrawableId = R.drawable.rounded_corner_listing_blue;

            } else if (listing.getAlmsUniqueListing().equals("Yes")) {
                tagText = "Unique";
                tagDrawableId = R.drawable.rounded_corner_listing_unique;

            } else if (!source.equals("P") && !source.equals("X")) {
                tagText = "Public";
                tagDrawableId = R.drawable.rounded_corner_listing_gray;

            } else {
                tagText = "Classified";
                tagDrawableId = R.drawable.rounded_corner_listing_classified;

            }
            if (StringUtil.isNullOrEmpty(tagText)) {
                viewHolder.textViewTag.setVisibility(View.GONE);
            } else {
                viewHolder.textViewTag.setVisibility(View.VISIBLE);
                viewHolder.textViewTag.setBackgroundDrawable(context.getResources().getDrawable(tagDrawableId));
                viewHolder.textViewTag.setText(tagText);
            }
            return view;

        }

    }

    @Override
    int getRootLayout() {
        return R.layout.my_listings;
    }


}
