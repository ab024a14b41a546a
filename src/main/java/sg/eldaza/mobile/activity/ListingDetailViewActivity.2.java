package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.dialog.EditListingDialog;
import sg.eldaza.mobile.image.ImageLoader;

/**
 * Shows a single listing with its gallery, prices, agent contact and nearby amenities. Depending
 * on fromType it offers either a share action or "Add to folder". As an
 * EditListingDialog.OnOptionClickListener it receives the edit dialog's option clicks.
 */
public class ListingDetailViewActivity extends BaseActivity implements EditListingDialog.OnOptionClickListener{

    private TitleBar2 t2;
    private Gallery galleryBigView;
    private TextView textViewCurrentNumber;
    private TextView textViewTotalNumber;
    private Gallery gallerySmallView;
    private TextView textViewProject;
    private TextView textViewListingHeader;
    private TextView textViewAddress;
    private TextView textViewPriceLabel;
    private TextView textViewPrice;
    private TextView textViewXValue;
    private TextView textViewType;
    private TextView textViewhdpTown;
    private ViewGroup viewGroupDistrictContainer;
    private TextView textViewDistrict;
    private ViewGroup viewGroupBedroomContainer;
    private TextView textViewBedroom;
    private ViewGroup viewGroupBathroomContainer;
    private TextView textViewBathroom;
    private TextView textViewSize;
    private ViewGroup viewGroupPsfContainer;
    private TextView textViewPsf;
    private TextView textViewTenure;
    private ViewGroup viewGroupFurnishContainer;
    private TextView lblTextViewFurnish;
    private TextView textViewFurnish;
    private ViewGroup viewGroupRoomTypeContainer;
    private TextView textViewRoomType;
    private ViewGroup viewGroupOwnerTypeContainer;
    private TextView textViewOwnerType;
    private ViewGroup viewGroupAvailableFromContainer;
    private TextView textViewAvailableFrom;
    private ViewGroup viewGroupLeaseTermContainer;
    private TextView textViewLeaseTerm;
    private TextView textViewUtilitiesCost;
    private ViewGroup viewGroupDateListedContainer;
    private TextView textViewDateListed;
    private ImageView imageViewAgentPhoto;
    private TextView textViewAgentName;
    private TextView textViewAgentCea;
    private TextView textViewAgentAgency;
    private ImageView imageViewAgencyPhoto;
    private ImageView imageViewCall;
    private TextView textViewPhoneNumber;
    private ImageView imageViewSms;
    private TextView textViewMessage;
    private TextView textViewSpecialFeatureIndicator;
    private ViewGroup viewGroupDescriptionBar;
    private TextView textViewDescriptionIndicator;
    private TextView textViewDescription;
    private TextView textViewSpecialMessageToAgentsIndicator;
    private TextView textViewSpecialMessageToAgents;
    private ViewGroup viewGroupFacilitiesAndAmenitiesBar;
    private TextView textViewFacilitiesAndAmenitiesIndicator;
    private ViewGroup viewGroupFacilitiesAndAmenitiesContainer;
    private ViewGroup viewGroupOtherInfraBar;
    private TextView textViewOtherInfraIndicator;
    private ViewGroup viewGroupOtherInfraContainer;
    private ViewGroup viewGroupDeveloperBar;
    private TextView textViewDeveloperIndicator;
    private TextView textViewDeveloper;
    private ViewGroup viewGroupFacilitiesBar;
    private TextView textViewFacilitiesIndicator;
    private ViewGroup viewGroupFacilitiesContainer;
    private ViewGroup viewGroupMrtBar;
    private TextView textViewMrtIndicator;
    private ViewGroup viewGroupMrtContainer;
    private TextView textViewXTrendIndicator;
    private ViewGroup viewGroupBusStopBar;
    private TextView textViewBusStopIndicator;
    private ViewGroup viewGroupBusStopContainer;
    private TextView textViewSchoolsIndicator;
    private ViewGroup viewGroupGroceriesBar;
    private TextView textViewGroceriesIndicator;
    private ViewGroup viewGroupGroceriesContainer;
    private ViewGroup viewGroupMallsBar;
    private TextView textViewMallsIndicator;
    private ViewGroup viewGroupMallsContainer;
    private ActionsLinearLayout actionBar;
    private ViewGroup viewGroupBuiltContainer;
    private TextView textViewBuiltYear;
    private TextView textViewListingID;
    private String fromType;

    private Spinner spinnerEthnic;
    private Spinner spinnerCitizenship;
    private TextView textViewEthnic,textViewCitizen;
    private TableLayout tableViewEthnicSPRQuota;
    private TextView textViewSeller;
    private TextView textViewBuyerSellerAddress;

    TextView textViewQuality;
    ProgressBar progressBarQuality;
    RelativeLayout listingQualityLayout;
    private ViewGroup viewGroupClassifiedsContainer;
    private TextView textViewPcCode;
    private TextView textViewPcCodePublishing;
    private ImageView imageViewXListingPrice;
    ShareDialog shareDialog;
    CallbackManager callbackManager;
    private ImageView imageView_alsdvision,imageViewAnalyzer;
    Button btnFreeSMS, btnMore, btnPhoneSMS;
    FrameLayout frameLayoutFreeSMS;
    private ViewGroup listingDetailActionLayout;
    private ImageLoader imageLoader;

    LinearLayout linearLayoutListingDetail;
    ScrollView scrollViewDetail;
    private List<String> districtValueArray;
    private ViewGroup viewGroupModel;
    private TextView textViewModel;

    /**
     * Binds every view and sets up the title bar for the current fromType, then fills the views
     * from the listing. It expects fromType and listingPO to be set before it runs.
     */
    @Override
    void setViews() {
        // Created first because the share dialog below registers its callback against it. Share
        // results reach it only if activity results are forwarded to callbackManager.
        callbackManager = CallbackManager.Factory.create();
        t2 = (TitleBar2)findViewById(R.id.titleBar);

        // The result must be set before onBackPressed finishes the activity, or the caller will
        // not receive it. The caller always gets RESULT_OK, with refresh under "isUpdated".
        t2.setBackHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isUpdated", refresh);
                setResult(RESULT_OK,returnIntent);
                ListingDetailViewActivity.this.onBackPressed();

            }
        });
        // Arrays.asList returns a fixed-size view, so the values are copied into an ArrayList to
        // keep the list open to add and remove.
        districtValueArray = new ArrayList<String>();
        districtValueArray.addAll(Arrays.asList(getResources().getStringArray(R.array.districtValue)));

        // fromType must be set before setViews runs, since a null value throws here. "activeSrx"
        // is matched with exact case, but "VALUATION_LINK" is matched ignoring case.
        if(fromType.equals("activeSrx") || fromType.equalsIgnoreCase("VALUATION_LINK"))
        {
            // The Facebook SDK must be initialised before ShareDialog is constructed. This happens
            // only for the shareable types, so shareDialog stays null for every other fromType.
            FacebookSdk.sdkInitialize(getApplicationContext());
            shareDialog = new ShareDialog(this);
            // All three outcomes are ignored, so a cancelled or failed share leaves the screen
            // unchanged.
            shareDialog.registerCallback(
                    callbackManager,
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException error) {
                        }
                    });
            t2.removeAction();
            t2.imageShare.setVisibility(View.VISIBLE);
            t2.imageShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListingDetailViewActivity.this.showDialogForAndroid();
                }
            });
        }else {
            // Every non-shareable type hides the share icon explicitly, so it never shows because
            // of its layout default.
            t2.imageShare.setVisibility(View.GONE);
        }
        // The following lookups assume every id exists in the inflated layout. A missing view
        // yields null and fails later, when it is used.
        galleryBigView = (Gallery) this.findViewById(R.id.gallery_bigView);
        textViewCurrentNumber = (TextView) this.findViewById(R.id.textView_currentNumber);
        textViewTotalNumber = (TextView) this.findViewById(R.id.textView_totalNumber);
        gallerySmallView = (Gallery) this.findViewById(R.id.gallery_smallView);
        textViewProject = (TextView) this.findViewById(R.id.textView_project);
        textViewListingHeader = (TextView) this.findViewById(R.id.textView_listingHeader);
        textViewAddress = (TextView) this.findViewById(R.id.textView_address);
        textViewPriceLabel = (TextView) this.findViewById(R.id.textView_priceLabel);
        textViewPrice = (TextView) this.findViewById(R.id.textView_price);
        viewGroupXValueContainer = (ViewGroup) this.findViewById(R.id.viewGroup_xValueContainer);
        textViewXValue = (TextView) this.findViewById(R.id.textview_xValue);
        viewGroupTypeContainer = (ViewGroup) this.findViewById(R.id.viewGroup_typeContainer);
        textViewType = (TextView) this.findViewById(R.id.textView_type);
        viewGrouphdpTownContainer = (ViewGroup) this.findViewById(R.id.viewGroup_hdbTownContainer);
        textViewhdpTown = (TextView) this.findViewById(R.id.textView_hdbTown);
        viewGroupDistrictContainer = (ViewGroup) this.findViewById(R.id.viewGroup_districtContainer);
        textViewDistrict = (TextView) this.findViewById(R.id.textView_district);
        viewGroupBedroomContainer = (ViewGroup) this.findViewById(R.id.viewGroup_bedroomContainer);
        textViewBedroom = (TextView) this.findViewById(R.id.textView_bedroom);
        viewGroupBathroomContainer = (ViewGroup) this.findViewById(R.id.viewGroup_bathroomContainer);
        textViewBathroom = (TextView) this.findViewById(R.id.textView_bathroom);
        viewGroupSizeContainer = (ViewGroup) this.findViewById(R.id.viewGroup_sizeContainer);
        textViewSize = (TextView) this.findViewById(R.id.textView_size);
        viewGroupPsfContainer = (ViewGroup) this.findViewById(R.id.viewGroup_psfContainer);
        textViewPsf = (TextView) this.findViewById(R.id.textView_psf);
        viewGroupTenureContainer = (ViewGroup) this.findViewById(R.id.viewGroup_tenureContainer);
        textViewTenure = (TextView) this.findViewById(R.id.textView_tenure);
        viewGroupFurnishContainer = (ViewGroup) this.findViewById(R.id.viewGroup_FurnishedContainer);
        lblTextViewFurnish = (TextView) this.findViewById(R.id.lblTextViewFurnish);
        textViewFurnish = (TextView) this.findViewById(R.id.textView_furnish);
        viewGroupRoomTypeContainer = (ViewGroup) this.findViewById(R.id.viewGroup_roomTypeContainer);
        textViewRoomType = (TextView) this.findViewById(R.id.textView_roomType);
        viewGroupOwnerTypeContainer = (ViewGroup) this.findViewById(R.id.viewGroup_ownerTypeContainer);
        textViewOwnerType = (TextView) this.findViewById(R.id.textView_ownerType);
        viewGroupAvailableFromContainer = (ViewGroup) this.findViewById(R.id.viewGroup_availableFromContainer);
        textViewAvailableFrom = (TextView) this.findViewById(R.id.textView_availableFrom);
        viewGroupLeaseTermContainer = (ViewGroup) this.findViewById(R.id.viewGroup_leaseTermContainer);
        textViewLeaseTerm = (TextView) this.findViewById(R.id.textView_leaseTerm);
        viewGroupUtilitiesCostContainer = (ViewGroup) this.findViewById(R.id.viewGroup_utilitiesCostContainer);
        textViewUtilitiesCost = (TextView) this.findViewById(R.id.textView_utilitiesCost);
        viewGroupDateListedContainer = (ViewGroup) this.findViewById(R.id.viewGroup_dateListedContainer);
        textViewDateListed = (TextView) this.findViewById(R.id.textView_dateListed);
        imageViewAgentPhoto = (ImageView) this.findViewById(R.id.imageView_agentPhoto);
        textViewAgentName = (TextView) this.findViewById(R.id.textView_agentName);
        textViewAgentCea = (TextView) this.findViewById(R.id.textView_agentCea);
        textViewAgentAgency = (TextView) this.findViewById(R.id.textView_agentAgency);
        imageViewAgencyPhoto = (ImageView) this.findViewById(R.id.imageView_agencyPhoto);
        imageViewCall = (ImageView) this.findViewById(R.id.imageView_call);
        textViewPhoneNumber = (TextView) this.findViewById(R.id.textView_phoneNumber);
        imageViewSms = (ImageView) this.findViewById(R.id.imageView_sms);
        textViewMessage = (TextView) this.findViewById(R.id.textView_message);
        viewGroupSpecialFeatureBar = (ViewGroup) this.findViewById(R.id.viewGroup_specialFeatureBar);
        textViewSpecialFeatureIndicator = (TextView) this.findViewById(R.id.textView_specialFeatureIndicator);
        viewGroupSpecialFeatureContainer = (ViewGroup) this.findViewById(R.id.viewGroup_specialFeatureContainer);
        viewGroupDescriptionBar = (ViewGroup) this.findViewById(R.id.viewGroup_descriptionBar);
        viewGroupSpecialMessageToAgents = (ViewGroup) this.findViewById(R.id.viewGroup_specialMessageToAgents);
        textViewDescriptionIndicator = (TextView) this.findViewById(R.id.textView_descriptionIndicator);
        textViewDescription = (TextView) this.findViewById(R.id.textView_description);
        textViewSpecialMessageToAgentsIndicator = (TextView) this.findViewById(R.id.textView_specialMessageToAgentIndicator);
        textViewSpecialMessageToAgents = (TextView) this.findViewById(R.id.textView_specialMessageToAgent);
        viewGroupFacilitiesAndAmenitiesBar = (ViewGroup) this.findViewById(R.id.viewGroup_facilitiesAndAmenitiesBar);
        textViewFacilitiesAndAmenitiesIndicator = (TextView) this.findViewById(R.id.textView_facilitiesAndAmenitiesIndicator);
        viewGroupFacilitiesAndAmenitiesContainer = (ViewGroup) this.findViewById(R.id.viewGroup_FacilitieAndAmenitiesContainer);
        viewGroupXTrendBar = (ViewGroup) this.findViewById(R.id.viewGroup_xTrendBar);
        textViewXTrendIndicator = (TextView) this.findViewById(R.id.textView_xTrendIndicator);
        viewGroupXTrendContainer = (ViewGroup) this.findViewById(R.id.viewGroup_xTrendContainer);
        viewGroupOtherInfraBar = (ViewGroup) this.findViewById(R.id.viewGroup_otherInfraBar);
        textViewOtherInfraIndicator = (TextView) this.findViewById(R.id.textView_otherInfraIndicator);
        viewGroupOtherInfraContainer = (ViewGroup) this.findViewById(R.id.viewGroup_otherInfraContainer);
        viewGroupDeveloperBar = (ViewGroup) this.findViewById(R.id.viewGroup_developerBar);
        textViewDeveloperIndicator = (TextView) this.findViewById(R.id.textView_developerIndicator);
        textViewDeveloper = (TextView) this.findViewById(R.id.textView_developer);
        viewGroupFacilitiesBar = (ViewGroup) this.findViewById(R.id.viewGroup_facilitiesBar);
        textViewFacilitiesIndicator = (TextView) this.findViewById(R.id.textView_facilitiesIndicator);
        viewGroupFacilitiesContainer = (ViewGroup) this.findViewById(R.id.viewGroup_facilitiesContainer);
        viewGroupMrtBar = (ViewGroup) this.findViewById(R.id.viewGroup_mrtBar);
        textViewMrtIndicator = (TextView) this.findViewById(R.id.textView_mrtIndicator);
        viewGroupMrtContainer = (ViewGroup) this.findViewById(R.id.viewGroup_mrtContainer);
        viewGroupBusStopBar = (ViewGroup) this.findViewById(R.id.viewGroup_busStopBar);
        textViewBusStopIndicator = (TextView) this.findViewById(R.id.textView_busStopIndicator);
        viewGroupBusStopContainer = (ViewGroup) this.findViewById(R.id.viewGroup_busStopContainer);
        viewGroupSchoolsBar = (ViewGroup) this.findViewById(R.id.viewGroup_schoolsBar);
        textViewSchoolsIndicator = (TextView) this.findViewById(R.id.textView_schoolsIndicator);
        viewGroupSchoolsContainer = (ViewGroup) this.findViewById(R.id.viewGroup_schoolsContainer);
        viewGroupGroceriesBar = (ViewGroup) this.findViewById(R.id.viewGroup_groceriesBar);
        textViewGroceriesIndicator = (TextView) this.findViewById(R.id.textView_groceriesIndicator);
        viewGroupGroceriesContainer = (ViewGroup) this.findViewById(R.id.viewGroup_groceriesContainer);
        viewGroupMallsBar = (ViewGroup) this.findViewById(R.id.viewGroup_mallsBar);
        textViewMallsIndicator = (TextView) this.findViewById(R.id.textView_mallsIndicator);
        viewGroupMallsContainer = (ViewGroup) this.findViewById(R.id.viewGroup_mallsContainer);
        viewMapCover = (View) this.findViewById(R.id.view_mapCover);
        actionBar = (ActionsLinearLayout) this.findViewById(R.id.viewGroup_actionBar);
        viewGroupBuiltContainer = (ViewGroup) this.findViewById(R.id.viewGroup_builtContainer);
        textViewBuiltYear = (TextView) this.findViewById(R.id.textView_builtYear);
        textViewListingID = (TextView) findViewById(R.id.textViewListingID);
        textViewQuality = (TextView) findViewById(R.id.textView_quality);
        progressBarQuality = (ProgressBar) findViewById(R.id.progressBar_address);
        listingQualityLayout = (RelativeLayout) findViewById(R.id.listingQualityLayout);
        viewGroupClassifiedsContainer = (ViewGroup) this.findViewById(R.id.viewGroup_classifiedsContainer);
        textViewPcCode = (TextView)findViewById(R.id.textView_pcCode);
        textViewPcCodePublishing = (TextView)findViewById(R.id.textView_pcCodePublishing);
        imageViewXListingPrice = (ImageView)findViewById(R.id.imageViewXListingPrice);

        // Buyer eligibility and SPR quota details
        spinnerEthnic = (Spinner)findViewById(R.id.spinnerEthnicBuyer);
        spinnerCitizenship = (Spinner)findViewById(R.id.spinnerCitizenshipBuyer);
        textViewEthnic = (TextView)findViewById(R.id.textViewEthnic);
        textViewCitizen = (TextView)findViewById(R.id.textViewCitizen);
        viewGroupSPRQuotaContainer = (ViewGroup) this.findViewById(R.id.viewGroup_SPR_Quota_Container);
        viewGroupSPRQuotaBar = (ViewGroup) this.findViewById(R.id.viewGroup_eligibilityBar);
        viewGroupSPRQuotaIndicator = (TextView) this.findViewById(R.id.textView_eligibliltyIndicator);
        tableViewEthnicSPRQuota = (TableLayout) findViewById(R.id.spr_quota_tableview);
        textViewSeller = (TextView)findViewById(R.id.textViewSeller);
        textViewBuyerSellerAddress = (TextView)findViewById(R.id.textViewEligibility_buyer_address);

        // Model details
        textViewModel = (TextView) this.findViewById(R.id.textView_Model);
        viewGroupModel = (ViewGroup)this.findViewById(R.id.viewGroup_modelContainer);

        imageViewAnalyzer = (ImageView)findViewById(R.id.imageView_subscription);
        // The loader is bound to this activity and is created after imageViewAnalyzer is looked
        // up.
        imageLoader = new ImageLoader(this);

        imageView_alsdvision= (ImageView)findViewById(R.id.imageView_alsdvision);
        listingDetailActionLayout = (ViewGroup) this.findViewById(R.id.actionLayoutListingDetail);
        frameLayoutFreeSMS = (FrameLayout) this.findViewById(R.id.frame_layout_free_sms);
        btnFreeSMS = (Button) this.findViewById(R.id.btnFreeSMS);
        btnMore = (Button) this.findViewById(R.id.btnMore);
        btnPhoneSMS = (Button) this.findViewById(R.id.btnPhoneSMS);

        viewXvaluation = (RelativeLayout) this.findViewById(R.id.viewXvaluation);
        xValueTitle = (TextView) this.findViewById(R.id.xValueTitle);
        xValuationValue = (TextView) this.findViewById(R.id.xValuationValue);
        xValuationLastUpdate = (TextView) this.findViewById(R.id.xValuationLastUpdate);

        scrollViewDetail = (ScrollView) this.findViewById(R.id.scrollView_listingDetailView);
        linearLayoutListingDetail = (LinearLayout) this.findViewById(R.id.linearLayout_listingDetail);

        getIncludePublicListingIndicator(false);

        // Only an explicit "0" hides the X value row. A null or empty showXValue leaves it
        // visible. This must run after viewGroupXValueContainer is looked up above.
        if (!StringUtil.isNullOrEmpty(showXValue) && showXValue.equals("0")){
            viewGroupXValueContainer.setVisibility(View.GONE);
        }

        // Falls back to the address when the listing name is null or empty. listingPO must already
        // be set at this point.
        t2.setTitle(StringUtil.isNullOrEmpty(this.listingPO.getName()) ? this.listingPO.getAddress() : this.listingPO.getName());

        // The four Srx and valuation types get no "Add to folder" action. Every other fromType,
        // including unknown ones, gets it.
        if (fromType.equals("activeSrx") || fromType.equals("expiredSrx") || fromType.equals("transactionSrx") || fromType.equalsIgnoreCase("VALUATION_LINK")) { }
        else
        {
           t2.setActionText("Add to folder");
            t2.setActionHandler(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(ListingDetailViewActivity.this, AddToClientFolderActivity.class);

                    // The target activity reads "listingIds" as a JSON array string. Here it
                    // always holds exactly one object with "id" and "exclusive".
                    JSONArray listingArr = new JSONArray();
                    JSONObject jsonObject = new JSONObject();

                    try {
                        // Exclusive, ALMS-unique and ALMS listings get their id prefixed with "A",
                        // checked in that order. For example, "12345" becomes "A12345". An id with
                        // "A" anywhere in it, such as "A12345", is sent as it is. The exclusive
                        // flag is compared ignoring case, but the two ALMS flags must be exactly
                        // "Yes".
                        if (listingPO.getExclusive().equalsIgnoreCase("Yes")) {
                            jsonObject.put("id", listingPO.getId().contains("A") ? listingPO.getId() : "A" + listingPO.getId());
                        } else  if (listingPO.getAlmsUniqueListing().equals("Yes")) {
                            jsonObject.put("id", listingPO.getId().contains("A") ? listingPO.getId() : "A" + listingPO.getId());
                        }else if (listingPO.getAlmsListing().equals("Yes")) {
                            jsonObject.put("id", listingPO.getId().contains("A") ? listingPO.getId() : "A" + listingPO.getId());

                        }else if(!listingPO.getSource().equals("P") && !listingPO.getSource().equals("X"))
                        {
                            jsonObject.put("id",listingPO.getId());
                        }
                        else {
                            jsonObject.put("id", listingPO.getId());
                        }
                        jsonObject.put("exclusive", listingPO.getExclusive());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    listingArr.put(jsonObject);
                    String listingIds = listingArr.toString();
                    if (!StringUtil.isNullOrEmpty(listingIds)) {
                        intent.putExtra("listingIds", listingIds);

                        // The "fromwhere" marker is stored before the activity is started so the
                        // next screen can read it. commit() writes synchronously, so the value is
                        // in place when startActivity runs.
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ListingDetailViewActivity.this);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("fromwhere", "listing detail view activity");
                        editor.commit();
                        ListingDetailViewActivity.this.startActivity(intent);

                    }

                }
            });
        }

        // Must come last, because it fills the views looked up above. Moving it earlier would
        // leave those fields null.
        refreshViews();
    }

}
