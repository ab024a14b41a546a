package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.Html;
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
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.DroneViewPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.image.ImageLoader;

/**
 * Lists the agent's own listings for a tab. It has modes for PDF selection and multi-repost, plus
 * a sort picker callback.
 */
public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {
    private ViewStatus viewStatus;
    private String tab;
    private com.android.volley.toolbox.ImageLoader mImageLoader;
    private Map<String, Type> types;
    /**
     * Used for drone thumbnails. The Volley loader in mImageLoader feeds NetworkImageView urls.
     */
    private ImageLoader imageLoader = new ImageLoader(MMApplicationContext.getContext());

    /**
     * Listings ticked in PDF mode, kept across row recycling.
     */
    private final List<ListingPO> listingsSelected = new ArrayList<ListingPO>();
    private int GO_TO_POSTEDIT_LISTING = 100;
    /**
     * Listings ticked in multi-repost mode. Each change refreshes the bottom bar count.
     */
    private final List<ListingPO> listingsSelectedForRepost = new ArrayList<ListingPO>();

    private enum Type {
        SALE,
        RENT
    }

    /**
     * Chooses which per-row selector and controls getView shows.
     */
    private enum ViewStatus {
        DEFAULT,
        PDF_CLICKED,
        MULTI_REPOST
    }

    /**
     * Row adapter for active listings. All row state is rebuilt in getView because views are
     * recycled.
     */
    private class ActiveSrxRowAdapter extends SimpleBaseAdapter {
        private List<ListingPO> listings;
        private Context context;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Recycled rows keep whatever visibility and content the previous listing left. Each
            // field below has to set both its shown and hidden states to avoid stale values.
            if (null == convertView) {
                view = View.inflate(context, R.layout.my_listings_active_srx_row, null);
            } else {
                view = convertView;
            }
            final ListingPO listing = listings.get(position);
            TextView textViewName = ((TextView) view.findViewById(R.id.textView_name));
            textViewName.setText(StringUtil.isNullOrEmpty(listing.getProjectName()) ? listing.getAddress() : listing.getProjectName());

            final String listingHeader = listing.getListingHeader();
            TextView txtListingTitle = ((TextView) view.findViewById(R.id.textView_listingHeader));

            txtListingTitle.setText(listingHeader);
            txtListingTitle.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE : View.VISIBLE);
            TextView textViewWarning = (TextView) view.findViewById(R.id.textViewWarning);
            if (listing.accurateInd) {
                textViewWarning.setVisibility(View.GONE);
            } else {
                textViewWarning.setVisibility(View.VISIBLE);
                // Sale listings ("S", any case) always get the address warning. Other types get
                // the model-type text only for the exact property type "HDB 4 Rooms".
                if (listing.getType().toUpperCase().equals("S")) {
                    textViewWarning.setText(getString(R.string.wrong_address_warning));
                } else {

                    if (listing.getPropertyType().equals("HDB 4 Rooms")) {
                        textViewWarning.setText("Possible Wrong Model Type detected.");
                    } else {
                        textViewWarning.setText(getString(R.string.wrong_address_warning));
                    }
                }
            }

            NetworkImageView networkImageView = (NetworkImageView) view.findViewById(R.id.imageView_photo);
            networkImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to the host activity's result handler with request code
                    // GO_TO_POSTEDIT_LISTING. The classifieds screen uses 1 and the detail screen
                    // uses 101.
                    Intent intent = new Intent(context, SrxCirclesPostEditListingActivity.class);
                    intent.putExtra("postCircleListingFromType", "MEDIA_EDIT");
                    intent.putExtra("id", listing.getId());
                    intent.putExtra("listingPO", listing);
                    intent.putExtra("taggedListingPropertyId", listing.getAgentConnectListingPropertyId());
                    intent.putExtra("noFeaturesFixturesAreasInd", listing.noFeaturesFixturesAreasInd);
                    ((Activity) context).startActivityForResult(intent, GO_TO_POSTEDIT_LISTING);
                }
            });

            TextView listingQuality = ((TextView) view.findViewById(R.id.textView_quality));
            listingQuality.setText(listing.getQuality() + "%");

            ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar_address);
            if (!StringUtil.isNullOrEmpty(listing.getQuality())) {
                bar.setProgress(Integer.parseInt(listing.getQuality()));
                Integer progress = Integer.parseInt(listing.getQuality());
                // Quality bands are 100 and above green, 50 to 99 orange, below 50 red. For
                // example, "75" is orange. The quality must be an integer string, and an empty
                // value leaves the bar untouched.
                if (progress >= 100) {
                    bar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
                } else if (progress <= 99 && progress >= 50) {
                    bar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
                } else {
                    bar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
                }
            }
            VirtualTourPO virtualTourPo = listing.getVirtualTour();
            ImageView img360Photo = (ImageView) view.findViewById(R.id.img360Photo);
            // Photo precedence runs in this order: a virtual tour url gives its thumbnail plus the
            // 360 icon. Otherwise a user-uploaded photo is fetched from the base URL. Otherwise
            // the upload placeholder is shown.
            if (virtualTourPo != null) {
                if (!StringUtil.isNullOrEmpty(virtualTourPo.getUrl())) {
                    networkImageView.setImageUrl(virtualTourPo.getThumbnailUrl(), mImageLoader);
                    img360Photo.setVisibility(View.VISIBLE);
                } else {
                    if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {
                        if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                            // Only spaces are encoded, so "/photos/my unit.jpg" becomes
                            // "/photos/my%20unit.jpg". Other characters pass through unchanged.
                            networkImageView.setImageUrl(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                        }
                    } else {
                        networkImageView.setDefaultImageResId(R.drawable.upload_photo);
                    }
                    img360Photo.setVisibility(View.GONE);
                }
            } else {
                img360Photo.setVisibility(View.GONE);
                if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {

                    if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                        networkImageView.setImageUrl(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                    }

                } else {
                    networkImageView.setDefaultImageResId(R.drawable.upload_photo);
                }
            }

            RelativeLayout relativeLevel = (RelativeLayout) view.findViewById(R.id.levelLayout);
            TextView txtLevel = (TextView) view.findViewById(R.id.textView_LevelValue);
            ImageView droneView = (ImageView) view.findViewById(R.id.icon_drone);
            ImageView imgdroneView = (ImageView) view.findViewById(R.id.icon_xDroneIcon);

            // The level badge appears only when the listing has drone views and a unit floor.
            if (listing.getDroneViewPOList().size() != 0) {

                // When a virtual tour with a url exists, the per-drone loop is skipped. The xDrone
                // marker then shows alongside the 360 icon.
                if (virtualTourPo != null && !virtualTourPo.getUrl().equals("")) {
                    imgdroneView.setVisibility(View.VISIBLE);
                    droneView.setVisibility(View.GONE);
                    img360Photo.setVisibility(View.VISIBLE);
                } else {
                    imgdroneView.setVisibility(View.GONE);
                    // Every drone entry is visited and later entries overwrite earlier ones. The
                    // last entry's url decides whether droneView shows. Only type 1 entries supply
                    // the row thumbnail.
                    for (int i = 0; i < listing.getDroneViewPOList().size(); i++) {
                        DroneViewPO droneViewPO = (DroneViewPO) listing.getDroneViewPOList().get(i);

                        if (droneViewPO.getType() == 1) {
                            if (!StringUtil.isNullOrEmpty(droneViewPO.getThumbnailUrl())) {


                                // An absolute http or https thumbnail is loaded as is. Any other
                                // value falls back to the listing photo under the base URL. This
                                // path uses the app's own ImageLoader, not Volley's.
                                if (URLUtil.isHttpUrl(droneViewPO.getThumbnailUrl()) || URLUtil.isHttpsUrl(droneViewPO.getThumbnailUrl())) {
                                    imageLoader.DisplayImage(droneViewPO.getThumbnailUrl().replaceAll(" ", "%20"), networkImageView, true);
                                } else {
                                    imageLoader.DisplayImage(PackageUtil.getBaseUrl(MMApplicationContext.getContext()) + listing.getListingPhoto(), networkImageView, true);
                                }

                            } else {
                                networkImageView.setDefaultImageResId(R.drawable.upload_photo);
                            }
                        }
                        if (!StringUtil.isNullOrEmpty(droneViewPO.getUrl())) {
                            droneView.setVisibility(View.VISIBLE);
                            droneView.setImageResource(R.drawable.ico_listing_xdrone);
                            img360Photo.setVisibility(View.GONE);
                            imgdroneView.setVisibility(View.GONE);

                        } else {
                            droneView.setVisibility(View.GONE);
                        }
                    }


                }


                if (!StringUtil.isNullOrEmpty(listing.getUnitFloor())) {
                    relativeLevel.setVisibility(View.VISIBLE);
                    txtLevel.setText(listing.getUnitFloor());
                } else {
                    relativeLevel.setVisibility(View.GONE);
                }
            } else {
                imgdroneView.setVisibility(View.GONE);
                droneView.setVisibility(View.GONE);
                relativeLevel.setVisibility(View.GONE);

            }

            if(listing.xListingInd) {
                ImageView imgViewXListingPrice = (ImageView) view.findViewById(R.id.imageViewXListingPrice);
                imgViewXListingPrice.setVisibility(View.VISIBLE);
            }

            ((TextView) view.findViewById(R.id.textView_propertyType)).setText(listing.getPropertyType());

            TextView textView_tag = ((TextView) view.findViewById(R.id.textView_tag));
            int r = 0;
            String ss = "";
            // Tag precedence runs exclusive, unique, standard, public, classified. Public means
            // any source other than "P" or "X". Only the exclusive flag ignores case; the others
            // must equal "Yes" exactly.
            if (listing.getExclusive().equalsIgnoreCase("Yes")) { // exclusive
                r = R.drawable.rounded_corner_listing_type_exclusive;
                ss = "Exclusive";
            } else if (listing.getAlmsUniqueListing().equals("Yes")) { // unique
                r = R.drawable.rounded_corner_listing_unique;
                ss = "Unique";
            } else if (listing.getAlmsListing().equals("Yes")) { // standard
                r = R.drawable.rounded_corner_listing_blue;
                ss = "Standard";
            } else if (!listing.getSource().equals("P") && !listing.getSource().equals("X")) { // public
                r = R.drawable.rounded_corner_listing_gray;
                ss = "Public";
            } else {
                r = R.drawable.rounded_corner_listing_classified;
                ss = "Classified";
            }
            if (StringUtil.isNullOrEmpty(ss)) {
                textView_tag.setVisibility(View.GONE);
            } else {
                textView_tag.setVisibility(View.VISIBLE);
                textView_tag.setBackgroundResource(r);
                textView_tag.setText(ss);
            }

            final TextView pcCode = ((TextView) view.findViewById(R.id.textView_Code));
            String strCode = listing.getPcCode();
            pcCode.setVisibility(StringUtil.isNullOrEmpty(strCode) ? View.GONE : View.VISIBLE);
            pcCode.setText(Html.fromHtml("Code :<b>" + strCode + "</b>"));
            pcCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyListingsActivity.this, CreatePrintClassifiedsActivity.class);
                    intent.putExtra("fromType", "FromPostListing");
                    intent.putExtra("encryptedListingRefId", listing.getEncryptedId());
                    intent.putExtra("listingData", listing);
                    intent.putExtra("listingImageUrl", PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"));
                    startActivityForResult(intent, 1);
                }
            });

            //buy
            ((ImageView) view.findViewById(R.id.imageView_classified)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The yes choice is wired to the negative button and no to the positive one.
                    // Only yes opens the classifieds screen.
                    UIUtil.getAlertDialogBuilder(MyListingsActivity.this).setMessage(getString(R.string.postListing_BuyClassified)).setPositiveButton(R.string.no, null).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MyListingsActivity.this, CreatePrintClassifiedsActivity.class);
                            intent.putExtra("fromType", "FromPostListing");
                            intent.putExtra("encryptedListingRefId", listing.getEncryptedId());
                            intent.putExtra("listingData", listing);
                            intent.putExtra("listingImageUrl", PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"));
                            startActivityForResult(intent, 1);
                        }
                    }).create().show();
                }
            });

            TextView textView_Buy = ((TextView) view.findViewById(R.id.textView_Buy));
            // The buy link and the code label are mutually exclusive. Buy shows only when there is
            // no code.
            if (StringUtil.isNullOrEmpty(strCode)) {
                textView_Buy.setVisibility(View.VISIBLE);
            } else {
                textView_Buy.setVisibility(View.GONE);
            }
            textView_Buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIUtil.getAlertDialogBuilder(MyListingsActivity.this).setMessage(getString(R.string.postListing_BuyClassified)).setPositiveButton(R.string.no, null).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MyListingsActivity.this, CreatePrintClassifiedsActivity.class);
                            intent.putExtra("fromType", "FromPostListing");
                            intent.putExtra("encryptedListingRefId", listing.getEncryptedId());
                            intent.putExtra("listingData", listing);
                            intent.putExtra("listingImageUrl", PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"));
                            startActivityForResult(intent, 1);
                        }
                    }).create().show();
                }
            });

            TextView textViewBlock = ((TextView) view.findViewById(R.id.textView_block));

            // The prefix is blk unless the subtype parses as a landed code, which gives hse. For
            // example, block 123, floor 05 and unit 12 give "<blk> 123 #05-12". With no block,
            // trim() drops the leading space before "#".
            String blockStr = StringUtil.isNullOrEmpty(listing.getBlock()) ? "" : "" + (StringUtil.isNullOrEmpty(listing.getSubtype()) || !CommonUtil.isLanded(Integer.parseInt(listing.getSubtype())) ? getString(R.string.blk) : getString(R.string.hse)) + " " + listing.getBlock();
            if (!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(listing.getUnitNumber())) {
                blockStr += " #" + listing.getUnitFloor() + "-" + listing.getUnitNumber();
            }
            if (StringUtil.isNullOrEmpty(blockStr)) {
                textViewBlock.setText(null);
                textViewBlock.setVisibility(View.GONE);
            } else {
                textViewBlock.setText(blockStr.trim());
                textViewBlock.setVisibility(View.VISIBLE);
            }

            TextView textViewPriceLabel = ((TextView) view.findViewById(R.id.textView_priceLabel));
            // The label follows the current tab's type in the types map, not the listing's own
            // type.
            textViewPriceLabel.setText(types.get(tab) == Type.SALE ? getString(R.string.myListings_forSale) : getString(R.string.myListings_forRent));

            TextView txtViewPriceValue = ((TextView) view.findViewById(R.id.textView_priceValue));

            String askingPrice = listing.getAskingPrice();

            // Rows without a price show the view-to-offer text. A parsed asking price of 1250000
            // shows as "$1,250,000".
            if (!StringUtil.whetherHasPrice(askingPrice)) {
                txtViewPriceValue.setText(R.string.viewToOffer);
            } else {
                askingPrice = StringUtil.isNullOrEmpty(askingPrice) ? null : new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(askingPrice));
                txtViewPriceValue.setText(askingPrice);
            }

            TextView txtViewXValueValue = ((TextView) view.findViewById(R.id.textView_xValueValue));
            TextView txtViewXValueLabel = ((TextView) view.findViewById(R.id.textView_xValueLabel));

            // The x-value shows only when the display flag is "1" and the cache is non-empty and
            // not "0". The loading text is always replaced in either branch.
            if (listing.getxValueDisplayInd().equals("1")) {
                txtViewXValueValue.setText(context.getString(R.string.loading));
                txtViewXValueValue.setVisibility(View.VISIBLE);
                txtViewXValueLabel.setVisibility(View.VISIBLE);
                String xValueCache = listing.getxValueCache();

                if (!StringUtil.isNullOrEmpty(xValueCache) && !xValueCache.equals("0")) {
                    txtViewXValueValue.setText(new DecimalFormat("$###,###,###").format(Double.parseDouble(xValueCache)));
                } else {
                    txtViewXValueValue.setText(null);
                    txtViewXValueValue.setVisibility(View.GONE);
                    txtViewXValueLabel.setVisibility(View.GONE);
                }
            } else {
                txtViewXValueValue.setVisibility(View.GONE);
                txtViewXValueLabel.setVisibility(View.GONE);
            }

            TextView textViewSize = ((TextView) view.findViewById(R.id.textView_size));
            String strSubType = listing.getSubtype();

            String sqft = listing.getBuilt(), size = "";

            String land = listing.getLand();

            // The subtype must be a numeric string. Landed rows prefer land area (L) over built
            // area (B). Other rows show built sqft plus the StringUtil.sqftToSqm figure, both
            // formatted without decimals.
            if (CommonUtil.isLanded(Integer.parseInt(strSubType))) {
                if (!StringUtil.isNullOrEmpty(land)) {
                    size = new DecimalFormat("###,###").format(Double.parseDouble(land)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.l) + ")";
                } else if (!StringUtil.isNullOrEmpty(sqft)) {
                    size = new DecimalFormat("###,###").format(Double.parseDouble(sqft)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.b) + ")";
                }
            } else {
                if (!StringUtil.isNullOrEmpty(sqft)) {
                    double sqft2sqm = StringUtil.sqftToSqm(Double.parseDouble(sqft));
                    size = new DecimalFormat("###,###").format(Double.parseDouble(sqft)) + " " + context.getString(R.string.sqft) + " / " + new DecimalFormat("###,###").format(sqft2sqm) + " " + context.getString(R.string.sqm);
                }
            }
            textViewSize.setText(size);

            TextView textViewBedroom = ((TextView) view.findViewById(R.id.textView_bedroom));
            // A room count of empty or "0" hides the bedroom field.
            if (StringUtil.isNullOrEmpty(listing.getRooms()) || "0".equals(listing.getRooms())) {
                textViewBedroom.setVisibility(View.GONE);
            } else {
                textViewBedroom.setVisibility(View.VISIBLE);
            }
            textViewBedroom.setText(listing.getRooms());


            final CheckBox checkBoxSelected = (CheckBox) view.findViewById(R.id.checkBox_select);
            // PDF selection mode swaps the quality bar and percentage for the selection checkbox.
            if (viewStatus == ViewStatus.PDF_CLICKED) {
                checkBoxSelected.setVisibility(View.VISIBLE);
                listingQuality.setVisibility(View.GONE);
                bar.setVisibility(View.GONE);
            } else {
                checkBoxSelected.setVisibility(View.GONE);
                listingQuality.setVisibility(View.VISIBLE);
                bar.setVisibility(View.VISIBLE);
            }
            checkBoxSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isChecked = ((CheckBox) view).isChecked();
                    if (isChecked) {
                        // The contains checks keep each listing at most once, relying on ListingPO
                        // equality.
                        if (!listingsSelected.contains(listing)) {
                            listingsSelected.add(listing);
                        }
                    } else {
                        if (listingsSelected.contains(listing)) {
                            listingsSelected.remove(listing);
                        }
                    }
                }
            });
            // setChecked does not fire the OnClickListener above, so restoring the state from
            // listingsSelected never adds or removes entries.
            checkBoxSelected.setChecked(listingsSelected.contains(listing));

            TextView txtViewExpirostetedDate = ((TextView) view.findViewById(R.id.textView_date));
            // The expiry date is parsed from the dd-MMM-yyyy form and shown as dd MMM yyyy.
            txtViewExpirostetedDate.setText(context.getString(R.string.myListings_expiryOn) + " " + DateUtil.convert(DateUtil.convert(listing.getDateExp(), "dd-MMM-yyyy"), "dd MMM yyyy"));


            Button repostBtn = (Button) view.findViewById(R.id.button_repost);
            repostBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickRepost(listing);
                }
            });
            TextView textViewRepostedDate = ((TextView) view.findViewById(R.id.textView_repostDate));
            if (StringUtil.isNullOrEmpty(listing.getActualDatePosted())) {
                textViewRepostedDate.setText(null);
                textViewRepostedDate.setVisibility(View.GONE);
            } else {
                String snapShotIn = context.getString(R.string.myListings_repostedOn) + " " + DateUtil.convert(DateUtil.convert(listing.getActualDatePosted(), "dd-MMM-yyyy"), "dd MMM yyyy");
                // Keeps the first five characters of the posted time, so "14:30:00" becomes
                // "14:30". A non-empty time shorter than five characters would throw.
                textViewRepostedDate.setText(StringUtil.isNullOrEmpty(listing.getTimePosted()) ? snapShotIn : snapShotIn + ", " + listing.getTimePosted().substring(0, 5));
                textViewRepostedDate.setVisibility(View.VISIBLE);
            }


            View lineSeparator = (View) view.findViewById(R.id.lineSeparator);
            TextView textViewAutoRepost = (TextView) view.findViewById(R.id.textViewAutoRepost);

            // The auto-repost separator marks a cut-off. With more than 10 listings it goes under
            // the tenth row (position 9). Otherwise it goes under the last row. For example, 25
            // listings put it after index 9, and 4 listings put it after index 3.
            if (listings.size() > 10) {
                if (position == 9) {
                    lineSeparator.setVisibility(View.VISIBLE);
                    textViewAutoRepost.setVisibility(View.VISIBLE);
                } else {
                    lineSeparator.setVisibility(View.GONE);
                    textViewAutoRepost.setVisibility(View.GONE);
                }

            } else {
                if (listings.size() - 1 == (position)) {
                    lineSeparator.setVisibility(View.VISIBLE);
                    textViewAutoRepost.setVisibility(View.VISIBLE);
                } else {
                    lineSeparator.setVisibility(View.GONE);
                    textViewAutoRepost.setVisibility(View.GONE);
                }

            }


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ListingDetailViewActivity.class);
                    intent.putExtra("listingType", listing.getListingType() == null ? "" : listing.getListingType());
                    intent.putExtra("encryptedId", listing.getEncryptedId());
                    intent.putExtra("showXValue", listing.getxValueDisplayInd());
                    String xValueCache = listing.getxValueCache();
                    // Mirrors the display rule at 341, so the detail screen receives an x-value
                    // only when the row shows one.
                    if (xValueCache != null && !StringUtil.isNullOrEmpty(xValueCache) && !"0".equals(xValueCache)) {
                        intent.putExtra("xValue", xValueCache);
                    }
                    intent.putExtra("fromType", "activeSrx");
                    intent.putExtra("Caller", "MyListingsActivity");
                    ((Activity) context).startActivityForResult(intent, 101);
                }
            });


            final CheckBox checkBoxRepostSelector = (CheckBox) view.findViewById(R.id.cbRepostSelector);
            if (viewStatus == ViewStatus.MULTI_REPOST) {
                //show repost checkbox and selector
                checkBoxRepostSelector.setVisibility(View.VISIBLE);
                checkBoxRepostSelector.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isChecked = ((CheckBox) view).isChecked();
                        if (isChecked) {
                            if (!listingsSelectedForRepost.contains(listing)) {
                                listingsSelectedForRepost.add(listing);
                            }
                        } else {
                            if (listingsSelectedForRepost.contains(listing)) {
                                listingsSelectedForRepost.remove(listing);
                            }
                        }
                        updateBottomBarRepostCount();
                    }
                });
                // Restores the check state from the repost list after recycling, without
                // triggering the listener.
                checkBoxRepostSelector.setChecked(listingsSelectedForRepost.contains(listing));

                //hide repost button, repost date, expiry date, and image_detail
                repostBtn.setVisibility(View.GONE);
                textViewRepostedDate.setVisibility(View.GONE);
                txtViewExpirostetedDate.setVisibility(View.GONE);
                ((ImageView) view.findViewById(R.id.imageView_detail)).setVisibility(View.GONE);

                //row click toggles the repost checkbox instead of opening the detail
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CheckBox toggler = ((CheckBox) view.findViewById(R.id.cbRepostSelector));
                        toggler.toggle();
                        // toggle() flips the box without firing its click listener, so
                        // callOnClick() is needed to run the listener at 478. Without it, the
                        // repost list and the bottom bar count would not follow the visible check
                        // state.
                        toggler.callOnClick();
                    }
                });
            } else {
                checkBoxRepostSelector.setVisibility(View.GONE);
            }

            return view;
        }
    }
}
