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

    /**
     * Maps each tab to the type that decides the sale or rent price label.
     */
    private Map<String, Type> types; // tab to type

    private String tab;

    private ImageLoader imageLoader = new ImageLoader(MMApplicationContext.getContext());

    /**
     * Shared by all rows. Adds are guarded by contains, so a listing appears at most once.
     */
    private final List<ListingPO> listingsSelected = new ArrayList<>();

    private enum Type {
        SALE, RENT
    }

    /**
     * PDF_CLICKED is the state that reveals row checkboxes for selecting listings.
     */
    private enum ViewStatus {
        DEFAULT, PDF_CLICKED, MULTI_REPOST
    }

    private ViewStatus viewStatus;

    /**
     * Request code used when the photo opens the editor.
     */
    private int GO_TO_POSTEDIT_LISTING = 100;

    /**
     * A null list yields zero rows instead of failing.
     */
    private class ActiveSrxRowAdapter extends SimpleBaseAdapter {

        private Context context;
        private List<ListingPO> listings;

        public ActiveSrxRowAdapter(Context context, List<ListingPO> listings) {
            this.context = context;
            this.listings = listings;
        }

        @Override
        public int getCount() {
            return listings == null ? 0 : listings.size();
        }

    }

    /**
     * Binds past and taken-off listings using the active-row layout.
     */
    private class PastTakenOffSrxRowAdapter extends SimpleBaseAdapter {

        private Context context;
        private List<ListingPO> listings;

        public PastTakenOffSrxRowAdapter(Context context, List<ListingPO> listings) {
            this.context = context;
            this.listings = listings;
        }

        @Override
        public int getCount() {
            return listings == null ? 0 : listings.size();
        }

        public List<ListingPO> getListings() {
            return listings;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every widget must be set on every bind, or a row keeps the
            // visibility, image or text of the listing it last showed.
            View view = convertView;
            if (view == null) {
                view = View.inflate(context, R.layout.my_listings_active_srx_row, null);
            }
            final ListingPO listing = listings.get(position);

            ((TextView) view.findViewById(R.id.textView_name)).setText(listing.getProjectName());

            String listingHeaderString = listing.getListingHeader();

            TextView listingHeader = (TextView) view.findViewById(R.id.textView_listingHeader);
            listingHeader.setText(listingHeaderString);

            if (StringUtil.isNullOrEmpty(listingHeaderString)) {
                listingHeader.setVisibility(View.GONE);
            } else {
                listingHeader.setVisibility(View.VISIBLE);
            }

            ((TextView) view.findViewById(R.id.textView_quality)).setText(listing.getQuality() + "%");
            ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressBar_address);


            // A non-empty quality must be an integer string. The bar colour is green at 100 or
            // more, orange from 50 to 99 and red below 50, so 75 gives orange.
            if (!(StringUtil.isNullOrEmpty(listing.getQuality()))) {
                pb.setProgress(Integer.parseInt(listing.getQuality()));
                Integer quality = Integer.parseInt(listing.getQuality());
                if (quality >= 100) {
                    pb.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);

                } else if (quality <= 99 && quality >= 50) {
                    pb.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
                } else {
                    pb.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
                }
            }

            NetworkImageView photo = (NetworkImageView) view.findViewById(R.id.imageView_photo);
            VirtualTourPO virtualTour = listing.getVirtualTour();

            ImageView img360Photo = (ImageView) view.findViewById(R.id.img360Photo);

            System.out.println("PastTakenOff " + (virtualTour == null ? null : virtualTour.getUrl()) + " isUserUploadedListingPhoto " + listing.getIsUserUploadedListingPhoto());

            // A virtual tour with a URL supplies the thumbnail. Otherwise a user-uploaded photo is
            // loaded from the base URL with spaces encoded, so "a b.jpg" becomes "a%20b.jpg".
            if (virtualTour != null) {

                if (!StringUtil.isNullOrEmpty(virtualTour.getUrl())) {

                    photo.setImageUrl(virtualTour.getThumbnailUrl(), mImageLoader);

                    img360Photo.setVisibility(View.VISIBLE);

                } else {

                    img360Photo.setVisibility(View.GONE);

                    if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {
                        if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                            photo.setImageUrl(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                        }
                    } else {
                        photo.setDefaultImageResId(R.drawable.upload_photo);
                    }

                }

            } else {
                img360Photo.setVisibility(View.GONE);

                if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {
                    if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                        photo.setImageUrl(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                    }
                } else {
                    photo.setDefaultImageResId(R.drawable.upload_photo);
                }
            }


            RelativeLayout levelLayout;


            levelLayout = (RelativeLayout) view.findViewById(R.id.levelLayout);

            TextView txt_levelValue;

            txt_levelValue = (TextView) view.findViewById(R.id.textView_LevelValue);


            ImageView iconDrone = (ImageView) view.findViewById(R.id.icon_drone);
            ImageView xDroneIcon = (ImageView) view.findViewById(R.id.icon_xDroneIcon);

            // The drone list must not be null here. When a virtual tour URL is present, it takes
            // priority: the 360 and xDrone badges show and the plain drone icon hides.
            if (listing.getDroneViewPOList().size() != 0) {
                if (virtualTour != null && !virtualTour.getUrl().equals("")) {
                    xDroneIcon.setVisibility(View.VISIBLE);
                    img360Photo.setVisibility(View.VISIBLE);
                    iconDrone.setVisibility(View.GONE);

                } else {
                    xDroneIcon.setVisibility(View.GONE);

                    // Each entry overwrites the icon visibility, so the last entry decides whether
                    // iconDrone shows. Type 1 entries also replace the photo with their thumbnail.
                    for (int i = 0; i < listing.getDroneViewPOList().size(); i++) {
                        DroneViewPO u = listing.getDroneViewPOList().get(i);
                        if (u.getType() == 1) {
                            if (!StringUtil.isNullOrEmpty(u.getThumbnailUrl())) {

                                // An absolute http or https thumbnail is loaded as-is. Any other
                                // value falls back to the base URL plus the listing photo, not the
                                // thumbnail.
                                if (URLUtil.isHttpUrl(u.getThumbnailUrl()) || URLUtil.isHttpsUrl(u.getThumbnailUrl())) {

                                    imageLoader.DisplayImage((u.getThumbnailUrl().replaceAll(" ", "%20")), photo, true);

                                } else {

                                    imageLoader.DisplayImage(PackageUtil.getBaseUrl(MMApplicationContext.getContext())
                                            + listing.getListingPhoto(), photo, true);
                                }


                            } else {
                                photo.setDefaultImageResId(R.drawable.upload_photo);
                            }

                        }
                        if (!StringUtil.isNullOrEmpty(u.getUrl())) {
                            iconDrone.setVisibility(View.VISIBLE);
                            iconDrone.setImageResource(R.drawable.ico_listing_xdrone);
                            img360Photo.setVisibility(View.GONE);
                            xDroneIcon.setVisibility(View.GONE);
                        } else {
                            iconDrone.setVisibility(View.GONE);
                        }
                    }
                }
                // The floor level is shown only inside the non-empty drone branch. Rows without
                // drone views always hide it.
                if (!StringUtil.isNullOrEmpty(listing.getUnitFloor())) {
                    levelLayout.setVisibility(View.VISIBLE);
                    txt_levelValue.setText(listing.getUnitFloor());
                } else {
                    levelLayout.setVisibility(View.GONE);
                }
            } else {
                xDroneIcon.setVisibility(View.GONE);
                iconDrone.setVisibility(View.GONE);

                levelLayout.setVisibility(View.GONE);
            }

            // Tapping the photo opens the editor in MEDIA_EDIT mode. The result returns under
            // GO_TO_POSTEDIT_LISTING.
            photo.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Intent goToPostEdit = new Intent(context, SrxCirclesPostEditListingActivity.class);
                    goToPostEdit.putExtra("postCircleListingFromType", "MEDIA_EDIT");
                    goToPostEdit.putExtra("id", listing.getId());
                    goToPostEdit.putExtra("listingPO",listing);
                    goToPostEdit.putExtra("taggedListingPropertyId",listing.getAgentConnectListingPropertyId());
                    goToPostEdit.putExtra("noFeaturesFixturesAreasInd",listing.noFeaturesFixturesAreasInd);
                    ((Activity) context).startActivityForResult(goToPostEdit, GO_TO_POSTEDIT_LISTING);

                }
            });

            TextView tag = (TextView) view.findViewById(R.id.textView_tag);

            String source = listing.getSource();
            String tagText;
            int rounedCorner;
            // Tag precedence is Exclusive, Standard, Unique, Classified (source P or X), then
            // Public. These four fields must be non-null because equals is called on them.
            if (listing.getExclusive().equals("Yes")) {
                tagText = "Exclusive";
                rounedCorner = R.drawable.rounded_corner_listing_type_exclusive;
            } else if (listing.getAlmsListing().equals("Yes")) {
                tagText = "Standard";
                rounedCorner = R.drawable.rounded_corner_listing_blue;
            } else if (listing.getAlmsUniqueListing().equals("Yes")) {
                tagText = "Unique";
                rounedCorner = R.drawable.rounded_corner_listing_unique;
            } else if (source.equals("P") || source.equals("X")) {
                tagText = "Classified";
                rounedCorner = R.drawable.rounded_corner_listing_classified;
            } else {
                tagText = "Public";
                rounedCorner = R.drawable.rounded_corner_listing_gray;
            }

            if (StringUtil.isNullOrEmpty(tagText)) {
                tag.setVisibility(View.GONE);
            } else {
                tag.setVisibility(View.VISIBLE);
                tag.setBackgroundDrawable(context.getResources().getDrawable(rounedCorner));
                tag.setText(tagText);
            }

            ((TextView) view.findViewById(R.id.textView_Code)).setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.imageView_classified)).setVisibility(View.GONE);

            TextView priceView;
            TextView block = (TextView) view.findViewById(R.id.textView_block);
            String address = "";
            if (!StringUtil.isNullOrEmpty(listing.getBlock())) {
                // Landed subtypes use the house prefix and the rest use block. An empty subtype
                // counts as non-landed. Block "123", floor "05" and unit "12" give "<prefix> 123
                // #05-12".
                address += (StringUtil.isNullOrEmpty(listing.getSubtype()) || !CommonUtil.isLanded(Integer.parseInt(listing.getSubtype())) ? getString(R.string.blk) : getString(R.string.hse)) + " " + listing.getBlock();
            }
            // The unit part is added only when both floor and unit number are present.
            if (!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(listing.getUnitNumber())) {
                address += " #" + listing.getUnitFloor() + "-" + listing.getUnitNumber();
            }
            // INVISIBLE rather than GONE keeps the row height the same whether or not an address
            // exists.
            if (StringUtil.isNullOrEmpty(address)) {
                block.setText(null);
                block.setVisibility(View.INVISIBLE);
            } else {
                block.setText(address.trim());
                block.setVisibility(View.VISIBLE);
            }

            priceView = (TextView) view.findViewById(R.id.textView_priceLabel);
            // The label follows the activity's current tab, not the listing itself.
            priceView.setText((types.get(tab) == Type.SALE) ? getString(R.string.myListings_forSale) : getString(R.string.myListings_forRent));

            priceView = (TextView) view.findViewById(R.id.textView_priceValue);
            String price = listing.getAskingPrice();
            // If whetherHasPrice says there is no price, a "view to offer" text replaces the
            // amount. Otherwise "1250000" formats as "$1,250,000" with no decimals.
            if(!StringUtil.whetherHasPrice(price)){
                priceView.setText(R.string.viewToOffer);
            }else{
                priceView.setText(StringUtil.isNullOrEmpty(price) ? null : new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(price)));
            }


            TextView xValueValueView = (TextView) view.findViewById(R.id.textView_xValueValue);
            TextView xValueLabelView = (TextView) view.findViewById(R.id.textView_xValueLabel);
            xValueValueView.setText(context.getString(R.string.loading));

            xValueValueView.setVisibility(View.VISIBLE);
            xValueLabelView.setVisibility(View.VISIBLE);

            String xValue = listing.getxValueCache();
            // An empty or "0" cached value means no valuation, so both the label and the value are
            // hidden.
            if (StringUtil.isNullOrEmpty(xValue) || xValue.equals("0")) {
                xValueValueView.setText(null);
                xValueValueView.setVisibility(View.INVISIBLE);
                xValueLabelView.setVisibility(View.INVISIBLE);
            } else {
                DecimalFormat decimalFormat = new DecimalFormat("$###,###,###");
                xValueValueView.setText(decimalFormat.format(Double.parseDouble(xValue)));
            }

            TextView size = (TextView) view.findViewById(R.id.textView_size);
            String subtype = listing.getSubtype();
            String built = listing.getBuilt();
            String land = listing.getLand();
            String sizeText = "";

            // Subtype must parse as an integer here, unlike the guarded check in the address.
            // Landed homes prefer land area over built area and mark which one is shown.
            if (CommonUtil.isLanded(Integer.parseInt(subtype))) {
                if (!StringUtil.isNullOrEmpty(land)) {
                    sizeText += new DecimalFormat("###,###").format(Double.parseDouble(land)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.l) + ")";
                } else if (!StringUtil.isNullOrEmpty(built)) {
                    sizeText += new DecimalFormat("###,###").format(Double.parseDouble(built)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.b) + ")";
                }
            } else {
                // Non-landed homes show built area in both units. "###,###" rounds to whole
                // numbers, so 1234.6 shows as "1,235".
                if (!StringUtil.isNullOrEmpty(built)) {
                    sizeText += new DecimalFormat("###,###").format(Double.parseDouble(built)) + " " + context.getString(R.string.sqft) + " / " + new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(built))) + " " + context.getString(R.string.sqm);
                }
            }
            size.setText(sizeText);

            TextView bedroom = (TextView) view.findViewById(R.id.textView_bedroom);
            // A room count of "0" is treated the same as no count.
            if (StringUtil.isNullOrEmpty(listing.getRooms()) || "0".equals(listing.getRooms())) {
                bedroom.setVisibility(View.INVISIBLE);
            } else {
                bedroom.setVisibility(View.VISIBLE);
            }
            ((TextView) view.findViewById(R.id.textView_bedroom)).setText(listing.getRooms());

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox_select);
            // Checkboxes appear only while the PDF_CLICKED mode is active. The selection list
            // itself persists across modes.
            checkBox.setVisibility(viewStatus == ViewStatus.PDF_CLICKED ? View.VISIBLE : View.GONE);
            // Selection changes only through user clicks. The later setChecked does not fire an
            // OnClickListener, so restoring a recycled checkbox never adds or removes entries.
            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        if (!listingsSelected.contains(listing)) {
                            listingsSelected.add(listing);
                        }
                    } else {
                        if (listingsSelected.contains(listing)) {
                            listingsSelected.remove(listing);
                        }
                    }
                    refreshViews();
                }

            });
            // Restores the checkbox from the shared selection, because a recycled view still holds
            // the previous row's checked state.
            checkBox.setChecked(listingsSelected.contains(listing));

            TextView dateExp = (TextView) view.findViewById(R.id.textView_date);
            // Parses the stored "dd-MMM-yyyy" date and reformats it as "dd MMM yyyy" for display.
            String dateExpText = context.getString(R.string.myListings_expiryOn)
                    + " "
                    + DateUtil.convert(
                    DateUtil.convert(listing.getDateExp(), "dd-MMM-yyyy"), "dd MMM yyyy");
            dateExp.setText(dateExpText);

            Button repostButton = (Button) view.findViewById(R.id.button_repost);
            Button copyButton = (Button) view.findViewById(R.id.button_copy);

            // Exclusive listings offer copy only. All other listings offer both repost and copy.
            // Copy results return under request code 27.
            if (listing.getExclusive().equals("Yes")) {

                repostButton.setVisibility(View.GONE);
                copyButton.setVisibility(View.VISIBLE);

                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent goToCopyPost = new Intent(context, SrxCirclesPostEditListingActivity.class);
                        goToCopyPost.putExtra("encryptedId", listing.getEncryptedId());
                        goToCopyPost.putExtra("copyListingID", listing.getId());
                        goToCopyPost.putExtra("listingPO", listing);
                        goToCopyPost.putExtra("postCircleListingFromType", "COPY");
                        startActivityForResult(goToCopyPost, 27);
                    }
                });
            } else {
                repostButton.setVisibility(View.VISIBLE);
                repostButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickRepost(listing);
                    }
                });

                copyButton.setVisibility(View.VISIBLE);
                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent goToCopyPost = new Intent(context, SrxCirclesPostEditListingActivity.class);
                        goToCopyPost.putExtra("encryptedId", listing.getEncryptedId());
                        goToCopyPost.putExtra("copyListingID", listing.getId());
                        goToCopyPost.putExtra("listingPO", listing);
                        goToCopyPost.putExtra("postCircleListingFromType", "COPY");
                        startActivityForResult(goToCopyPost, 27);
                    }
                });
            }

            TextView repostDate = (TextView) view.findViewById(R.id.textView_repostDate);
            if (StringUtil.isNullOrEmpty(listing.getActualDatePosted())) {
                repostDate.setText(null);
                repostDate.setVisibility(View.GONE);
            } else {
                String repostDateText = context.getString(R.string.myListings_repostedOn)
                        + " "
                        + DateUtil.convert(DateUtil.convert(listing.getActualDatePosted(), "dd-MMM-yyyy"), "dd MMM yyyy");
                if (!StringUtil.isNullOrEmpty(listing.getTimePosted())) {
                    // Keeps the first five characters, so "14:30:00" shows as "14:30". The time
                    // string must be at least five characters long.
                    repostDateText += ", " + listing.getTimePosted().substring(0, 5);
                }
                repostDate.setText(repostDateText);
                repostDate.setVisibility(View.VISIBLE);
            }

            // Tapping the row opens the detail screen under request code 101. A null listing type
            // is sent as an empty string, and xValue is passed only when it is present and not
            // "0".
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goToDetail = new Intent(context, ListingDetailViewActivity.class);
                    goToDetail.putExtra("listingType", listing.getListingType() == null ? "" : listing.getListingType());
                    goToDetail.putExtra("encryptedId", listing.getEncryptedId());
                    String xValue = listing.getxValueCache();
                    if (xValue != null && !StringUtil.isNullOrEmpty(xValue) && !"0".equals(xValue)) {
                        goToDetail.putExtra("xValue", xValue);
                    }
                    goToDetail.putExtra("fromType", "takenOffSrx");
                    ((Activity) context).startActivityForResult(goToDetail, 101);
                }
            });
            return view;

        }
    }
}
