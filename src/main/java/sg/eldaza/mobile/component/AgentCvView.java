/*
 * Shows an agent's profile as a custom layout with three tabs: general information, current
 * listings and track records. initialize or reload fetches the agent and CV in one request, then
 * the refresh methods push that state into the inflated child views. Listings, transactions and
 * x-values are fetched on demand when a tab, a "view all" link or a region count is tapped. The
 * current tab, the two sale/rent toggles and the district or HDB town filter live in fields that
 * every refresh reads, so each click handler sets those fields, starts a load, and refreshes from
 * the load's callback. X-values are cached by listing id and patched into listing rows that
 * already exist, using the tag each row carries.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.ListingDetailViewActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.ViewAgentCvActivity;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.DroneViewPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.ListingResultPO2;
import sg.eldaza.mobile.domain.SrxAgentCvPO;
import sg.eldaza.mobile.domain.SrxAgentCvTestimonialPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Acts as both controller and view. The load methods fill the data fields and the refresh methods
 * only read them, so a refresh shows new data only when it runs from the matching load callback.
 * The child views are looked up once in the constructor and reused by every refresh.
 */
public class AgentCvView extends RelativeLayout {

    // data
    private ImageLoader imageLoader = new ImageLoader(getContext());
    /**
     * Created on first use by getJacksonObjMapper; within this class it is used only to parse
     * listing JSON in loadListings.
     */
    private ObjectMapper mapper;

    /**
     * Parsed from the whole "result" object of the agent request, and null until that request has
     * been handled. refreshAgentInfo hides the header while it is null. refreshGeneralInfo reads
     * it with no null check, so general info must not be refreshed before the agent load has
     * succeeded.
     */
    private AgentInfo agentInfo;
    /**
     * Parsed from result.agentCvPO, and null when no CV was loaded. Null changes several rules:
     * the listings tab stays visible, the track-records tab and verified region rows are hidden,
     * and the public link is built from the user id and name.
     */
    private SrxAgentCvPO srxAgentCvPo;
    /**
     * Keeps the most recent x-value request so loadXValue can cancel it before it starts another.
     */
    private SimpleRequestResponseTask xValueTask;

    /**
     * X-value entries keyed by the listing id the server returns. Entries are only ever added,
     * never replaced or removed, so the first value received for an id stays for the life of this
     * view. Rows read it when they are built, and refreshXValues reads it after a lookup
     * completes.
     */
    private final Map<String, XValuePo> xValues = new HashMap<String, XValuePo>();
    /**
     * Start empty so the sale and rent counts read 0 before the first listing load. Each handled
     * listing response clears both lists and refills them.
     */
    private List<ListingPO> listingsSale = new ArrayList<ListingPO>();
    private List<ListingPO> listingsRent = new ArrayList<ListingPO>();
    /**
     * Null until a transaction response contains a group of that type; refreshTrackRecords counts
     * null as zero rows and skips the list.
     */
    private List<ListingPO> transactionsSale;
    private List<ListingPO> transactionsRent;

    // view data
    private SectionTab sectionTab;
    /**
     * Separate sale/rent choices for the listing tab and the transaction tab. Both start at SALE,
     * and each is changed by its radio controls or by the region-row counts.
     */
    private SaleOrRent saleOrRentListing;
    private SaleOrRent saleOrRentTransaction;
    /**
     * Location filter sent with listing and transaction requests. Region-row clicks set one of the
     * two and null the other. Tab clicks and "view all" null both, and reload keeps whatever is
     * set.
     */
    private String district;
    private String hdbTown;

    // view references
    private ViewGroup viewGroupAgentInfoContainer;
    private ImageView imageViewAgentPhoto;
    private TextView textViewName;
    private TextView textViewAppointment;
    private TextView textViewEmail;
    private TextView textViewPhoneNumber;
    private TextView textViewCeaNo;
    private TextView textViewAgencyName;
    private TextView textViewPublicUrl;

    /**
     * Tab strip whose three TextViews act as tab buttons; refreshSectionBar colours them by the
     * active tab and binds their clicks.
     */
    private ViewGroup viewGroupSectionTabContainer;
    private TextView textViewGeneralInfoTab;
    private TextView textViewCurrentListingTab;
    private TextView textViewTrackRecordsTab;

    /**
     * Each section container is switched between VISIBLE and GONE by its refresh method according
     * to sectionTab. Inner containers also hide when their data is empty or when the CV hides
     * them.
     */
    private ViewGroup viewGroupGeneralInfoContainer;
    private ViewGroup viewGroupTestimonialContainer;
    private ViewGroup viewGroupTestimonials;
    private ViewGroup viewGroupCredentialAwardsContainer;
    private TextView textViewCredentialAwards;
    private ViewGroup viewGroupWhoAmIContainer;
    private TextView textViewWhoAmI;
    private ViewGroup viewGroupAreaSpecializationContainer;
    private TextView textViewAreaSpecialization;
    private ViewGroup viewGroupRegionsCoveredVerifiedContainer;
    private ViewGroup viewGroupRegionsCoveredVerified;
    private ViewGroup viewGroupRegionsCoveredContainer;
    private ViewGroup viewGroupRegionsCovered;
    private ViewGroup viewGroupHdbEstateCoveredVerifiedContainer;
    private ViewGroup viewGroupHdbEstateCoveredVerified;
    private ViewGroup viewGroupHdbEstateCoveredContainer;
    private ViewGroup viewGroupHdbEstateCovered;

    private ViewGroup viewGroupCurrentListingContainer;
    private ImageView imageViewListingSale;
    private TextView textViewListingSale;
    private ImageView imageViewListingRent;
    private TextView textViewListingRent;
    private TextView textViewListingLocationName;
    private TextView textViewListingViewAll;
    /**
     * Rebuilt from scratch by refreshCurrentListing. refreshXValues later walks its children to
     * update x-value text in place.
     */
    private ViewGroup viewGroupListingRowsContainer;

    private ViewGroup viewGroupTrackRecordsContainer;
    private ImageView imageViewTransactionSale;
    private TextView textViewTransactionSale;
    private ImageView imageViewTransactionRent;
    private TextView textViewTransactionRent;
    private TextView textViewTransactionLocationName;
    private TextView textViewTransactionViewAll;
    /**
     * Rebuilt from scratch by refreshTrackRecords, alternating a transaction row and a divider.
     */
    private ViewGroup viewGroupTransactionRowsContainer;

    /**
     * Passing this as the root makes inflate attach the layout's children to this view. The
     * findViewById lookups below depend on that and must come after it. Nothing is loaded here.
     */
    public AgentCvView(final Context context, AttributeSet as) {
        // Field initializers, including the ImageLoader built from getContext(), run right after
        // this super call, so the context they use is already set.
        super(context, as);
        inflate(context, R.layout.agent_cv_view, this);

        // set reference
        viewGroupAgentInfoContainer = (ViewGroup) this.findViewById(R.id.viewGroup_agentInfoContainer);
        imageViewAgentPhoto = (ImageView) this.findViewById(R.id.imageView_agentPhoto);
        textViewName = (TextView) this.findViewById(R.id.textView_name);
        textViewAppointment = (TextView) this.findViewById(R.id.textView_appointment);
        textViewEmail = (TextView) this.findViewById(R.id.textView_email);
        textViewPhoneNumber = (TextView) this.findViewById(R.id.textView_phoneNumber);
        textViewCeaNo = (TextView) this.findViewById(R.id.textView_ceaNo);
        textViewAgencyName = (TextView) this.findViewById(R.id.textView_agencyName);
        textViewPublicUrl = (TextView) this.findViewById(R.id.textView_publicUrl);

        viewGroupSectionTabContainer = (ViewGroup) this.findViewById(R.id.viewGroup_sectionBarContainer);
        textViewGeneralInfoTab = (TextView) this.findViewById(R.id.textView_generalInfoTab);
        textViewCurrentListingTab = (TextView) this.findViewById(R.id.textView_currentListingTab);
        textViewTrackRecordsTab = (TextView) this.findViewById(R.id.textView_trackRecordsTab);

        viewGroupGeneralInfoContainer = (ViewGroup) this.findViewById(R.id.viewGroup_generalInfoContainer);
        viewGroupTestimonialContainer = (ViewGroup) this.findViewById(R.id.viewGroup_testimonialContainer);
        viewGroupTestimonials = (ViewGroup) this.findViewById(R.id.viewGroup_testimonials);
        viewGroupCredentialAwardsContainer = (ViewGroup) this.findViewById(R.id.viewGroup_credentialAwardsContainer);
        textViewCredentialAwards = (TextView) this.findViewById(R.id.textView_credentialAwards);
        viewGroupWhoAmIContainer = (ViewGroup) this.findViewById(R.id.viewGroup_whoAmIContainer);
        textViewWhoAmI = (TextView) this.findViewById(R.id.textView_whoAmI);
        viewGroupAreaSpecializationContainer = (ViewGroup) this.findViewById(R.id.viewGroup_areaSpecializationContainer);
        textViewAreaSpecialization = (TextView) this.findViewById(R.id.textView_areaSpecialization);
        viewGroupRegionsCoveredVerifiedContainer = (ViewGroup) this.findViewById(R.id.viewGroup_regionsCoveredVerifiedContainer);
        viewGroupRegionsCoveredVerified = (ViewGroup) this.findViewById(R.id.viewGroup_regionsCoveredVerified);
        viewGroupRegionsCoveredContainer = (ViewGroup) this.findViewById(R.id.viewGroup_regionsCoveredContainer);
        viewGroupRegionsCovered = (ViewGroup) this.findViewById(R.id.viewGroup_regionsCovered);
        viewGroupHdbEstateCoveredVerifiedContainer = (ViewGroup) this.findViewById(R.id.viewGroup_hdbEstateCoveredVerifiedContainer);
        viewGroupHdbEstateCoveredVerified = (ViewGroup) this.findViewById(R.id.viewGroup_hdbEstateCoveredVerified);
        viewGroupHdbEstateCoveredContainer = (ViewGroup) this.findViewById(R.id.viewGroup_hdbEstateCoveredContainer);
        viewGroupHdbEstateCovered = (ViewGroup) this.findViewById(R.id.viewGroup_hdbEstateCovered);

        viewGroupCurrentListingContainer = (ViewGroup) this.findViewById(R.id.viewGroup_currentListingContainer);
        imageViewListingSale = (ImageView) this.findViewById(R.id.imageView_listingSale);
        textViewListingSale = (TextView) this.findViewById(R.id.textView_listingSale);
        imageViewListingRent = (ImageView) this.findViewById(R.id.imageView_listingRent);
        textViewListingRent = (TextView) this.findViewById(R.id.textView_listingRent);
        textViewListingLocationName = (TextView) this.findViewById(R.id.textView_listingLocationName);
        textViewListingViewAll = (TextView) this.findViewById(R.id.textView_listingViewAll);
        viewGroupListingRowsContainer = (ViewGroup) this.findViewById(R.id.viewGroup_listingRowsContainer);

        viewGroupTrackRecordsContainer = (ViewGroup) this.findViewById(R.id.viewGroup_trackRecordsContainer);
        imageViewTransactionSale = (ImageView) this.findViewById(R.id.imageView_transactionSale);
        textViewTransactionSale = (TextView) this.findViewById(R.id.textView_transactionSale);
        imageViewTransactionRent = (ImageView) this.findViewById(R.id.imageView_transactionRent);
        textViewTransactionRent = (TextView) this.findViewById(R.id.textView_transactionRent);
        textViewTransactionLocationName = (TextView) this.findViewById(R.id.textView_transactionLocationName);
        textViewTransactionViewAll = (TextView) this.findViewById(R.id.textView_transactionViewAll);
        viewGroupTransactionRowsContainer = (ViewGroup) this.findViewById(R.id.viewGroup_transactionRowsContainer);

        // init data
        sectionTab = SectionTab.GENERAL_INFORMATION;
        saleOrRentListing = SaleOrRent.SALE;
        saleOrRentTransaction = SaleOrRent.SALE;
    }

    /**
     * First-time load. It fetches the agent and CV, then refreshViews renders every section
     * against the current tab, then the caller is notified. On a fresh view only general info
     * becomes visible. Listings and transactions are not fetched here; they load when their tab or
     * a region count is tapped.
     */
    public void initialize(final ViewAgentCvActivity.AfterAgencyLoadLoadedListener callback) {
        loadAgentInfoAndCv(new AfterDataLoadedListener() {
            @Override
            public void afterDataLoaded() {
                // Render before notifying, so the caller sees populated views when its callback
                // runs.
                refreshViews();
                callback.afterDataLoaded();
            }
        });
    }

    /**
     * Refetches the agent and CV but re-renders only the active tab. For the listing and
     * track-record tabs it first refetches that data with the current district/hdbTown filter, so
     * the rows are rebuilt from fresh results. The filter is kept, unlike a tab click, which
     * clears it.
     */
    public void reload(final ViewAgentCvActivity.AfterAgencyLoadLoadedListener callback) {
        loadAgentInfoAndCv(new AfterDataLoadedListener() {
            @Override
            public void afterDataLoaded() {
                // General info needs no extra request because all of its data comes from agentInfo
                // and srxAgentCvPo.
                if (sectionTab == SectionTab.GENERAL_INFORMATION) {
                    refreshAgentInfo();
                    refreshSectionBar();
                    refreshGeneralInfo();
                } else if (sectionTab == SectionTab.CURRENT_LISTING) {
                    // The header and tab bar are refreshed only inside the nested callback, so the
                    // whole screen updates at once when the listings arrive.
                    loadListings(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            refreshAgentInfo();
                            refreshSectionBar();
                            refreshCurrentListing();
                            // X-values are requested only after the rows exist, because
                            // refreshXValues updates rows already in the container and does not
                            // build any.
                            loadXValue(new AfterDataLoadedListener() {
                                @Override
                                public void afterDataLoaded() {
                                    refreshXValues();
                                }
                            });
                        }
                    });
                } else if (sectionTab == SectionTab.TRACK_RECORDS) {
                    loadTransactions(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            refreshAgentInfo();
                            refreshSectionBar();
                            refreshTrackRecords();
                        }
                    });
                }
                // This call is not chained to the nested callbacks. It runs once the branch has
                // started the listing or transaction load, so the caller's callback does not wait
                // for those loads to finish.
                callback.afterDataLoaded();
            }
        });
    }

    /**
     * Sends no parameters and reads the "result" object. The object is parsed twice with Gson:
     * once whole into AgentInfo, whose fields Gson matches by name, and once for its nested
     * agentCvPO string into SrxAgentCvPO. The callback is reached only through handleResponse,
     * after both fields have been assigned.
     */
    private void loadAgentInfoAndCv(final AfterDataLoadedListener callback) {
        new SimpleRequestResponseTask(getContext(), PackageUtil.getBaseUrl(getContext()) + "/srx/agent/loadUserAgentWithCv/redefinedSearch.srx", null, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                agentInfo = new Gson().fromJson(json.getString("result"), AgentInfo.class);
                // getJSONObject("result").getString("agentCvPO") throws a JSONException if the key
                // is absent, so the response is expected to carry agentCvPO.
                srxAgentCvPo = new Gson().fromJson(json.getJSONObject("result").getString("agentCvPO"), SrxAgentCvPO.class);
                callback.afterDataLoaded();
            }
        }).setCloseWhenError(false).execute();
    }

    /**
     * Fetches the agent's active listings, limited to the district or hdbTown filter when one is
     * set. The activeListings array holds groups, each with a type and a listingPOs array. Groups
     * typed "sale" in any letter case go to listingsSale, and every other type goes to
     * listingsRent.
     */
    private void loadListings(final AfterDataLoadedListener callback) {
        new SimpleRequestResponseTask(getContext(), PackageUtil.getBaseUrl(getContext()) + "/srx/listing/findActiveAndTransactedListingsByUserId/redefinedSearch.srx", new HashMapStringChain().fill("district", district).fill("hdbTown", hdbTown), "activeListings", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                if (json != null) {
                    // Clearing before filling makes each response replace the previous filter's
                    // results. A null json skips this step and keeps the old lists, but the
                    // callback still runs, so the views refresh with the old data.
                    listingsSale.clear();
                    listingsRent.clear();

                    if (json.has("activeListings")) {
                        JSONArray activeListingsJSONArray = json.getJSONArray("activeListings");
                        for (int activeListingsCnt = 0; activeListingsCnt < activeListingsJSONArray.length(); activeListingsCnt ++) {
                            JSONObject activeListingJSON = activeListingsJSONArray.getJSONObject(activeListingsCnt);
                            // This Jackson parse is used only to read the group's type; the
                            // listings are read one by one below from the raw JSON.
                            ListingResultPO2 differentiateType = getJacksonObjMapper().readValue(activeListingJSON.toString(), ListingResultPO2.class);
                            if ("sale".equalsIgnoreCase(differentiateType.getType())) {
                                JSONArray listingPoJSONArray = activeListingJSON.getJSONArray("listingPOs");
                                for (int listingPosCnt = 0; listingPosCnt < listingPoJSONArray.length(); listingPosCnt ++) {
                                    JSONObject listingPoJSON = listingPoJSONArray.getJSONObject(listingPosCnt);
                                    // Jackson reads the listing with unknown properties ignored,
                                    // as set in getJacksonObjMapper, so extra server fields do not
                                    // make the parse fail.
                                    ListingPO listingPO = getJacksonObjMapper().readValue(listingPoJSON.toString(), ListingPO.class);
                                    // droneViews is read with getString, which throws if the key
                                    // is missing. Every listing object is therefore expected to
                                    // carry it. It is parsed with Gson into the list that
                                    // createListingRowView reads for the drone icons.
                                    List<DroneViewPO> droneViewPOList = new Gson().fromJson(listingPoJSON.getString("droneViews"), new TypeToken<List<DroneViewPO>>() {}.getType());
                                    listingPO.setDroneViewPOList(droneViewPOList);
                                    if (listingPO != null) {
                                        listingsSale.add(listingPO);
                                    }
                                }
                            } else {
                                JSONArray listingPoJSONArray = activeListingJSON.getJSONArray("listingPOs");
                                for (int listingPosCnt = 0; listingPosCnt < listingPoJSONArray.length(); listingPosCnt ++) {
                                    JSONObject listingPoJSON = listingPoJSONArray.getJSONObject(listingPosCnt);
                                    // Same per-listing parse as the sale branch, with the result
                                    // added to the rent list.
                                    ListingPO listingPO = getJacksonObjMapper().readValue(listingPoJSON.toString(), ListingPO.class);
                                    List<DroneViewPO> droneViewPOList = new Gson().fromJson(listingPoJSON.getString("droneViews"), new TypeToken<List<DroneViewPO>>() {}.getType());
                                    listingPO.setDroneViewPOList(droneViewPOList);
                                    if (listingPO != null) {
                                        listingsRent.add(listingPO);
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs for both a populated and a null response, so the caller's refresh happens
                // in either case.
                callback.afterDataLoaded();
            }
        }).setCloseWhenError(false).execute();
    }

    /**
     * Requests transacted listings from the cobroke endpoint with action
     * loadTransactionsAsListingPO. The location filter is sent under districtId/hdbTownId rather
     * than the district/hdbTown names that loadListings uses. The listings value arrives as a JSON
     * string and is parsed with Gson into typed groups.
     */
    private void loadTransactions(final AfterDataLoadedListener callback) {
        new SimpleRequestResponseTask(
                getContext(),
                PackageUtil.getBaseUrl(getContext()) + "/mobile/cobroke/postCobrokeListing2.cobroke",
                new HashMapStringChain()
                        .fill("districtId", district)
                        .fill("hdbTownId", hdbTown)
                        .fill("action", "loadTransactionsAsListingPO"),
                "listings",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        if (json != null) {
                            if (json.has("listings")) {
                                String listingsJSON = json.getString("listings");
                                // Gson reads the listing groups, including their nested ListingPO
                                // lists, directly; no drone views are attached here.
                                List<ListingResultPO2> outputLists = new Gson().fromJson(listingsJSON, new TypeToken<List<ListingResultPO2>>(){ }.getType());
                                if (outputLists != null) {
                                    for (ListingResultPO2 tempListings : outputLists) {
                                        // Each group replaces the list for its own type, and
                                        // nothing is cleared first. If several groups share a type
                                        // the last one wins, and a type missing from the response
                                        // keeps the list from the previous load.
                                        if ("sale".equalsIgnoreCase(tempListings.getType()))
                                        {
                                            transactionsSale = tempListings.getListingPOs();
                                        }
                                        else
                                        {
                                            transactionsRent = tempListings.getListingPOs();
                                        }
                                    }
                                }
                            }
                        }
                        // Runs whether or not the response had listings, so the track-record
                        // refresh always follows a handled response.
                        callback.afterDataLoaded();
                    }
                }
        ).setCloseWhenError(false).execute();
    }

    /**
     * Asks the server for x-values of every listing currently held, sale and rent together, and
     * caches them in xValues. Both tab and reload callers run refreshXValues from the callback to
     * show the new values.
     */
    private void loadXValue(final AfterDataLoadedListener callback) {
        // cancel previous task
        if (xValueTask != null) {
            // Repeated tab switches and reloads each start a lookup, so the earlier task, if any,
            // is cancelled before the new one is built.
            xValueTask.cancel(true);
        }

        // Ids are sent with an "A" prefix. For example, sale ids 101 and 102 with rent id 205 give
        // ["A101","A102","A205"].
        List<String> listingIds = new ArrayList<String>();
        if (listingsSale != null) {
            for (ListingPO listing : listingsSale) {
                listingIds.add("A" + listing.getId());
            }
        }
        if (listingsRent != null) {
            for (ListingPO listing : listingsRent) {
                listingIds.add("A" + listing.getId());
            }
        }

        // With no listings no request is sent and the callback is not called, so refreshXValues
        // does not run on that path.
        if (listingIds.size() > 0) {
            Map<String, Object> param1 = new HashMap<String, Object>();
            param1.put("listingType", "V");
            param1.put("ids", listingIds);
            Map<String, String> params = new HashMap<String, String>();
            // The entries parameter is a JSON array holding one map, for example
            // [{"listingType":"V","ids":["A101","A102","A205"]}]; the key order inside the map
            // follows HashMap iteration.
            params.put("entries", new Gson().toJson(new Map[] { param1 }));
            xValueTask = new SimpleRequestResponseTask(
                    getContext(),
                    PackageUtil.getBaseUrl(getContext()) + "/srx/listing/loadXValues/redefinedSearch.srx",
                    params,
                    "result",
                    new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject json) throws Exception {
                            JSONObject resultJson = json.getJSONObject("result");
                            // Values come back under result.V, matching the listingType "V" sent
                            // in the request. Gson fills XValuePo by its field names, so the
                            // entries must use the keys lisingId and xValue.
                            List<XValuePo> xValuePos = new Gson().fromJson(resultJson.getString("V"), new TypeToken<List<XValuePo>>(){ }.getType());
                            if (xValuePos != null) {
                                for (XValuePo xValuePo : xValuePos) {
                                    // Entries that are null or have no id are dropped, because the
                                    // id is the only cache key.
                                    if (xValuePo != null && !StringUtil.isNullOrEmpty(xValuePo.getLisingId())) {
                                        // First entry wins: an id already cached is not
                                        // overwritten by a later response.
                                        if (!xValues.containsKey(xValuePo.getLisingId())) {
                                            xValues.put(xValuePo.getLisingId(), xValuePo);
                                        }
                                    }
                                }
                            }
                            callback.afterDataLoaded();
                        }
                    }
            ).setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true);
            xValueTask.execute();
        }
    }

    // refresh all data from controller, assuming all data already loaded and filled
    private void refreshViews() {
        refreshAgentInfo();
        refreshSectionBar();
        refreshGeneralInfo();
        refreshCurrentListing();
        refreshTrackRecords();
    }

    // provide method for view to fill those from controller
    private void refreshAgentInfo() {
        viewGroupAgentInfoContainer.setVisibility(agentInfo == null ? View.GONE : View.VISIBLE);
        if (agentInfo != null) {
            if (StringUtil.isNullOrEmpty(agentInfo.getPhoto())) {
                // With no photo path the pending load for this ImageView is cancelled, so a photo
                // from an earlier load is not written into it.
                imageLoader.cancelLoadImage(imageViewAgentPhoto);
            } else {
                // The photo path is relative to the base URL, and spaces are escaped. For example,
                // base URL plus "/photos/a b.jpg" becomes base URL plus "/photos/a%20b.jpg".
                imageLoader.DisplayImage((PackageUtil.getBaseUrl(getContext()) + agentInfo.getPhoto()).replaceAll(" ", "%20"), imageViewAgentPhoto);
            }
            textViewName.setText(agentInfo.getName());

            // appointment is in srx agent cv
            String appointment = null;

            // The appointment comes from the CV and not from agentInfo, so an agent without a CV
            // shows no appointment line.
            if (srxAgentCvPo != null && !StringUtil.isNullOrEmpty(srxAgentCvPo.getAppointment())) {
                appointment = srxAgentCvPo.getAppointment();
            }
            if (StringUtil.isNullOrEmpty(appointment)) {
                textViewAppointment.setVisibility(View.GONE);
            } else {
                textViewAppointment.setVisibility(View.VISIBLE);
            }
            textViewAppointment.setText(appointment);

            String email = agentInfo.getEmail();
            if (StringUtil.isNullOrEmpty(email)) {
                textViewEmail.setText(null);
                textViewEmail.setVisibility(View.GONE);
            } else {
                textViewEmail.setText(email);
                textViewEmail.setVisibility(View.VISIBLE);
            }

            String phone = agentInfo.getMobile();
            if (StringUtil.isNullOrEmpty(phone)) {
                textViewPhoneNumber.setText(null);
                textViewPhoneNumber.setVisibility(View.GONE);
            } else {
                // Inserts a space after the first four characters; "91234567" displays as "9123
                // 4567".
                textViewPhoneNumber.setText(phone.substring(0, 4) + " " + phone.substring(4));
                textViewPhoneNumber.setVisibility(View.VISIBLE);
            }

            String ceaReg = null;
            if (!StringUtil.isNullOrEmpty(agentInfo.getCeaRegNo())) {
                // The registration number is shown after the localized CEA label and a space; the
                // line is hidden when the number is empty.
                ceaReg = getContext().getString(R.string.cea) + " " + agentInfo.getCeaRegNo();
            }
            if (StringUtil.isNullOrEmpty(ceaReg)) {
                textViewCeaNo.setVisibility(View.GONE);
            } else {
                textViewCeaNo.setVisibility(View.VISIBLE);
            }
            textViewCeaNo.setText(ceaReg);

            if (StringUtil.isNullOrEmpty(agentInfo.getAgencyName())) {
                textViewAgencyName.setVisibility(View.GONE);
            } else {
                textViewAgencyName.setVisibility(View.VISIBLE);
            }
            textViewAgencyName.setText(agentInfo.getAgencyName());

            final String link;
            // Without a CV, the link is built from the logged-in user id in UserDao (not
            // agentInfo's userId) and the agent name. The name is lowercased and every character
            // outside a-z and 0-9 is removed, so "Top Agent 1" becomes "topagent1". With a CV, the
            // stored public profile path is appended instead.
            if (srxAgentCvPo == null) {
                link = "http://www.agentprofiles.example/agent/" + UserDao.getUserId(getContext()) + "/" + agentInfo.getName().toLowerCase().replaceAll("[^a-z0-9]", "");
            } else {
                link = "http://www.agentprofiles.example/" + srxAgentCvPo.getPublicProfileUrl();
            }
            // The link is underlined through Html.fromHtml. Tapping it opens an ACTION_VIEW
            // intent, which hands the URL to whatever app handles it, usually a browser.
            textViewPublicUrl.setText(Html.fromHtml("<u>" + link + "</u>"));
            textViewPublicUrl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(link));
                    getContext().startActivity(i);
                }
            });
        }
    }

    /**
     * Re-binds all three tab buttons on every refresh. The active tab gets one background colour
     * and the others a second one. Each click handler does nothing when its tab is already active,
     * which stops a tap on the current tab from reloading it.
     */
    private void refreshSectionBar() {
        viewGroupSectionTabContainer.setVisibility(View.VISIBLE);

        textViewGeneralInfoTab.setVisibility(View.VISIBLE);
        // The same two colour values are used for all three tabs: the first for the active one,
        // the second for the rest.
        textViewGeneralInfoTab.setBackgroundColor(Color.parseColor(sectionTab == SectionTab.GENERAL_INFORMATION ? "#006699" : "#6097F9"));
        textViewGeneralInfoTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sectionTab != SectionTab.GENERAL_INFORMATION) {
                    sectionTab = SectionTab.GENERAL_INFORMATION;
                    // General info needs no request, so the tab change is just a full refresh from
                    // the data in memory.
                    refreshViews();
                }
            }
        });

        // Listings are hidden only when a CV exists and turns them off; with no CV the tab stays
        // visible. This differs from track records below.
        textViewCurrentListingTab.setVisibility(srxAgentCvPo != null && !srxAgentCvPo.isShowListings() ? View.GONE : View.VISIBLE);
        textViewCurrentListingTab.setBackgroundColor(Color.parseColor(sectionTab == SectionTab.CURRENT_LISTING ? "#006699" : "#6097F9"));
        textViewCurrentListingTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sectionTab != SectionTab.CURRENT_LISTING) {
                    sectionTab = SectionTab.CURRENT_LISTING;
                    // Clearing the filter makes the tab open on all listings instead of a region
                    // chosen earlier. sectionTab is set before the async load, so it already names
                    // the new tab when the callback refreshes.
                    district = null;
                    hdbTown = null;
                    loadListings(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            refreshViews();
                            // X-values follow the render because refreshXValues updates existing
                            // rows; rows built before the lookup returns use only the cached
                            // values.
                            loadXValue(new AfterDataLoadedListener() {
                                @Override
                                public void afterDataLoaded() {
                                    refreshXValues();
                                }
                            });
                        }
                    });
                }
            }
        });

        // Track records need a CV that turns them on; without a CV the tab is hidden.
        textViewTrackRecordsTab.setVisibility(srxAgentCvPo == null || !srxAgentCvPo.isShowTransactions() ? View.GONE : View.VISIBLE);
        textViewTrackRecordsTab.setBackgroundColor(Color.parseColor(sectionTab == SectionTab.TRACK_RECORDS ? "#006699" : "#6097F9"));
        textViewTrackRecordsTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sectionTab != SectionTab.TRACK_RECORDS) {
                    sectionTab = SectionTab.TRACK_RECORDS;
                    // The location filter is cleared here as well, so the tab opens on all
                    // transactions rather than a region chosen earlier.
                    district = null;
                    hdbTown = null;
                    loadTransactions(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            refreshViews();
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the general section only on its tab. While it is active, the section rebuilds
     * testimonials, credentials, about-me, specializations and the region and HDB-town count rows,
     * each block hidden when its data is empty.
     */
    private void refreshGeneralInfo() {
        // general info
        if (sectionTab == SectionTab.GENERAL_INFORMATION) {
            viewGroupGeneralInfoContainer.setVisibility(View.VISIBLE);
        } else {
            viewGroupGeneralInfoContainer.setVisibility(View.GONE);
        }

        // While another tab is active this block is skipped, so the hidden container keeps its old
        // rows until the next refresh on this tab.
        if (sectionTab == SectionTab.GENERAL_INFORMATION) {
            // testimonials
            if (srxAgentCvPo != null && srxAgentCvPo.getTestimonials() != null && srxAgentCvPo.getTestimonials().size() != 0) {
                viewGroupTestimonialContainer.setVisibility(View.VISIBLE);

                // Clearing first keeps repeated refreshes from duplicating the testimonial rows.
                viewGroupTestimonials.removeAllViews();
                for (SrxAgentCvTestimonialPO testimonial : srxAgentCvPo.getTestimonials()) {
                    viewGroupTestimonials.addView(createTesimonialRowView(testimonial));
                }
            } else {
                viewGroupTestimonialContainer.setVisibility(View.GONE);
            }

            // credential and awards
            if (srxAgentCvPo != null && !StringUtil.isNullOrEmpty(srxAgentCvPo.getCredentialAwards())) {
                viewGroupCredentialAwardsContainer.setVisibility(View.VISIBLE);
                textViewCredentialAwards.setText(srxAgentCvPo.getCredentialAwards());
            } else {
                viewGroupCredentialAwardsContainer.setVisibility(View.GONE);
            }

            // whoAmI
            if (srxAgentCvPo != null && !StringUtil.isNullOrEmpty(srxAgentCvPo.getAboutMe())) {
                viewGroupWhoAmIContainer.setVisibility(View.VISIBLE);
                textViewWhoAmI.setText(srxAgentCvPo.getAboutMe());
            } else {
                viewGroupWhoAmIContainer.setVisibility(View.GONE);
            }

            // AreaSpecialization
            if (srxAgentCvPo != null && srxAgentCvPo.getAreaSpecializationsCovered() != null && srxAgentCvPo.getAreaSpecializationsCovered().length != 0) {
                viewGroupAreaSpecializationContainer.setVisibility(View.VISIBLE);
                // Each specialization key is turned into its label and the labels are joined with
                // newlines. For example, keys [k1, k2] with labels "Condo" and "Landed" display as
                // "Condo\nLanded".
                String[] covered = srxAgentCvPo.getAreaSpecializationsCovered();
                String value = "";
                for (String key : covered) {
                    String label = this.findLabelByKeyFromArrayResource(R.array.editAgentCv_areaOfSpecializationLabel, R.array.editAgentCv_areaOfSpecializationKey, key);
                    if (StringUtil.isNullOrEmpty(value)) {
                        value += label;
                    } else {
                        value += "\n" + label;
                    }
                }
                textViewAreaSpecialization.setText(value);
            } else {
                viewGroupAreaSpecializationContainer.setVisibility(View.GONE);
            }

            // regionsCovered
            {
                // Each entry is "<key>|sold|rented|activeSale|activeRent". An entry joins the
                // verified list when it has any sold or rented count, and the unverified list when
                // it has any active count, so one entry can appear in both. For example,
                // "<key>|2|0|0|3" lands in both lists.
                String[] numTransactedAndActiveListingsByDistrictsCovered = agentInfo.getNumTransactedAndActiveListingsByDistrictsCovered();
                List<String> verifiedList = new ArrayList<String>();
                List<String> notVerifiedList = new ArrayList<String>();
                if (numTransactedAndActiveListingsByDistrictsCovered != null && numTransactedAndActiveListingsByDistrictsCovered.length != 0) {
                    for (int cnt = 0; cnt < numTransactedAndActiveListingsByDistrictsCovered.length; cnt ++) {
                        String detail = numTransactedAndActiveListingsByDistrictsCovered[cnt];
                        // The pipe must be escaped because split takes a regular expression.
                        // Entries need at least five fields, since indexes 1 to 4 are read below.
                        String[] splitted = detail.split("\\|");
                        if (!"0".equals(splitted[1]) || !"0".equals(splitted[2])) {
                            verifiedList.add(detail);
                        }
                        if (!"0".equals(splitted[3]) || !"0".equals(splitted[4])) {
                            notVerifiedList.add(detail);
                        }
                    }
                }

                // Verified rows need a CV that allows transactions. Unverified rows appear when
                // there is no CV or the CV allows listings. These rules match the tab visibility
                // in refreshSectionBar.
                if (verifiedList.size() != 0 && srxAgentCvPo != null && srxAgentCvPo.isShowTransactions()) {
                    viewGroupRegionsCoveredVerifiedContainer.setVisibility(View.VISIBLE);
                    // Old rows are removed before rebuilding, so a second refresh does not append
                    // a second copy.
                    viewGroupRegionsCoveredVerified.removeAllViews();
                    for (String row : verifiedList) {
                        viewGroupRegionsCoveredVerified.addView(createRegionsCoveredVerifiedRowView(row));
                    }
                } else {
                    viewGroupRegionsCoveredVerifiedContainer.setVisibility(View.GONE);
                }

                if (notVerifiedList.size() != 0 && (srxAgentCvPo == null || srxAgentCvPo.isShowListings())) {
                    viewGroupRegionsCoveredContainer.setVisibility(View.VISIBLE);
                    viewGroupRegionsCovered.removeAllViews();
                    for (String row : notVerifiedList) {
                        viewGroupRegionsCovered.addView(createRegionsCoveredRowView(row));
                    }
                } else {
                    viewGroupRegionsCoveredContainer.setVisibility(View.GONE);
                }
            }

            // hdbEstateCovered
            {
                // Same split and same visibility rules as the district block, applied to HDB towns
                // with their own label arrays and row builders.
                String[] numTransactedAndActiveListingsByHdbTownsCovered = agentInfo.getNumTransactedAndActiveListingsByHdbTownsCovered();
                List<String> verifiedList = new ArrayList<String>();
                List<String> notVerifiedList = new ArrayList<String>();
                if (numTransactedAndActiveListingsByHdbTownsCovered != null && numTransactedAndActiveListingsByHdbTownsCovered.length != 0) {
                    for (int cnt = 0; cnt < numTransactedAndActiveListingsByHdbTownsCovered.length; cnt ++) {
                        String detail = numTransactedAndActiveListingsByHdbTownsCovered[cnt];
                        String[] splitted = detail.split("\\|");
                        if (!"0".equals(splitted[1]) || !"0".equals(splitted[2])) {
                            verifiedList.add(detail);
                        }
                        if (!"0".equals(splitted[3]) || !"0".equals(splitted[4])) {
                            notVerifiedList.add(detail);
                        }
                    }
                }

                if (verifiedList.size() != 0 && srxAgentCvPo != null && srxAgentCvPo.isShowTransactions()) {
                    viewGroupHdbEstateCoveredVerifiedContainer.setVisibility(View.VISIBLE);
                    viewGroupHdbEstateCoveredVerified.removeAllViews();
                    for (String row : verifiedList) {
                        viewGroupHdbEstateCoveredVerified.addView(createHdbEstateCoveredVerifiedRowView(row));
                    }
                } else {
                    viewGroupHdbEstateCoveredVerifiedContainer.setVisibility(View.GONE);
                }

                if (notVerifiedList.size() != 0 && (srxAgentCvPo == null || srxAgentCvPo.isShowListings())) {
                    viewGroupHdbEstateCoveredContainer.setVisibility(View.VISIBLE);
                    viewGroupHdbEstateCovered.removeAllViews();
                    for (String row : notVerifiedList) {
                        viewGroupHdbEstateCovered.addView(createHdbEstateCoveredRowView(row));
                    }
                } else {
                    viewGroupHdbEstateCoveredContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    // row format: <hdbTownKey>|<numSold>|<numRented>|<numActiveSale>|<numActiveRent>
    private View createHdbEstateCoveredRowView(String row) {
        // Builds a row for an HDB town that has only active listings. It reuses the verified-row
        // layout and hides its sold and rented fields. Counts equal to "0" are hidden, and the
        // other counts become links into the listing tab.
        final View view = inflate(getContext(), R.layout.agent_cv_regions_covered_verified_row, null);

        final String[] rowSplitted = row.split("\\|");

        // name
        TextView textViewName = ((TextView) view.findViewById(R.id.textView_name));
        // The label is taken at the position the key holds in the key array, so the label and key
        // arrays must stay parallel and in the same order.
        textViewName.setText(getContext().getResources().getStringArray(R.array.editAgentCv_hdbEstateLabel)[StringUtil.findIndexFromList(Arrays.asList(getContext().getResources().getStringArray(R.array.editAgentCv_hdbEstateKey)), rowSplitted[0])]);

        // no sold
        ((TextView) view.findViewById(R.id.textView_1)).setVisibility(GONE);

        // no rent
        ((TextView) view.findViewById(R.id.textView_2)).setVisibility(GONE);

        // num active sale, index 3
        TextView textView3 = (TextView) view.findViewById(R.id.textView_3);
        if ("0".equals(rowSplitted[3])) {
            textView3.setVisibility(GONE);
        } else {
            textView3.setText(rowSplitted[3] + " " + getContext().getString(R.string.activeSale));
            textView3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping filters by this town and clears any district. It then loads
                    // listings, and only in the callback switches to the listing tab with SALE
                    // chosen, so the tab change waits for the data. refreshGeneralInfo runs to
                    // hide the general section. No x-value lookup starts on this path, so rows
                    // show only cached x-values.
                    district = null;
                    hdbTown = rowSplitted[0];
                    loadListings(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            sectionTab = SectionTab.CURRENT_LISTING;
                            saleOrRentListing = SaleOrRent.SALE;
                            refreshSectionBar();
                            refreshGeneralInfo();
                            refreshCurrentListing();
                        }
                    });
                }
            });
        }

        // num active rent
        TextView textView4 = (TextView) view.findViewById(R.id.textView_4);
        if ("0".equals(rowSplitted[4])) {
            textView4.setVisibility(GONE);
        } else {
            textView4.setText(rowSplitted[4] + " " + getContext().getString(R.string.activeRent));
            textView4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as the sale count, but the callback chooses the RENT toggle.
                    district = null;
                    hdbTown = rowSplitted[0];
                    loadListings(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            sectionTab = SectionTab.CURRENT_LISTING;
                            saleOrRentListing = SaleOrRent.RENT;
                            refreshSectionBar();
                            refreshGeneralInfo();
                            refreshCurrentListing();
                        }
                    });
                }
            });
        }

        return view;
    }

    // row format: <hdbTownKey>|<numSold>|<numRented>|<numActiveSale>|<numActiveRent>
    private View createHdbEstateCoveredVerifiedRowView(String row) {
        // Builds a town row that can show all four counts. Sold and rented counts link to the
        // track-records tab, and the two active counts link to the listing tab. Any count equal to
        // "0" is hidden.
        final View view = inflate(getContext(), R.layout.agent_cv_regions_covered_verified_row, null);

        final String[] rowSplitted = row.split("\\|");

        // name
        TextView textViewName = ((TextView) view.findViewById(R.id.textView_name));
        // A town key of "0" skips the label lookup and leaves the name as the layout provides it.
        if (!"0".equalsIgnoreCase(rowSplitted[0])) {
            textViewName.setText(getContext().getResources().getStringArray(R.array.editAgentCv_hdbEstateLabel)[StringUtil.findIndexFromList(Arrays.asList(getContext().getResources().getStringArray(R.array.editAgentCv_hdbEstateKey)), rowSplitted[0])]);
        }

        // num sold, index 1
        TextView textView1 = (TextView) view.findViewById(R.id.textView_1);
        if ("0".equals(rowSplitted[1])) {
            textView1.setVisibility(GONE);
        } else {
            textView1.setText(rowSplitted[1] + " " + getContext().getString(R.string.sold));
            textView1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping sold filters transactions by this town, loads them, and in the
                    // callback switches to track records with SALE chosen. The general section is
                    // then hidden by refreshGeneralInfo.
                    district = null;
                    hdbTown = rowSplitted[0];
                    loadTransactions(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            sectionTab = SectionTab.TRACK_RECORDS;
                            saleOrRentTransaction = SaleOrRent.SALE;
                            refreshSectionBar();
                            refreshGeneralInfo();
                            refreshTrackRecords();
                        }
                    });
                }
            });
        }

        // num rented, index 2
        TextView textView2 = (TextView) view.findViewById(R.id.textView_2);
        if ("0".equals(rowSplitted[2])) {
            textView2.setVisibility(GONE);
        } else {
            textView2.setText(rowSplitted[2] + " " + getContext().getString(R.string.rented));
            textView2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the sold count, but the callback chooses RENT in the transaction
                    // toggle.
                    district = null;
                    hdbTown = rowSplitted[0];
                    loadTransactions(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            sectionTab = SectionTab.TRACK_RECORDS;
                            saleOrRentTransaction = SaleOrRent.RENT;
                            refreshSectionBar();
                            refreshGeneralInfo();
                            refreshTrackRecords();
                        }
                    });
                }
            });
        }

        // num active sale, index 3
        TextView textView3 = (TextView) view.findViewById(R.id.textView_3);
        if ("0".equals(rowSplitted[3])) {
            textView3.setVisibility(GONE);
        } else {
            textView3.setText(rowSplitted[3] + " " + getContext().getString(R.string.activeSale));
            textView3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The active counts take the listing path, like the unverified town row: they
                    // filter by town, load listings, then switch to the listing tab.
                    district = null;
                    hdbTown = rowSplitted[0];
                    loadListings(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            sectionTab = SectionTab.CURRENT_LISTING;
                            saleOrRentListing = SaleOrRent.SALE;
                            refreshSectionBar();
                            refreshGeneralInfo();
                            refreshCurrentListing();
                        }
                    });
                }
            });
        }

        // num active rent
        TextView textView4 = (TextView) view.findViewById(R.id.textView_4);
        if ("0".equals(rowSplitted[4])) {
            textView4.setVisibility(GONE);
        } else {
            textView4.setText(rowSplitted[4] + " " + getContext().getString(R.string.activeRent));
            textView4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    district = null;
                    hdbTown = rowSplitted[0];
                    loadListings(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            sectionTab = SectionTab.CURRENT_LISTING;
                            saleOrRentListing = SaleOrRent.RENT;
                            refreshSectionBar();
                            refreshGeneralInfo();
                            refreshCurrentListing();
                        }
                    });
                }
            });
        }

        return view;
    }

    // row format: <districtKey>|<numSold>|<numRented>|<numActiveSale>|<numActiveRent>
    private View createRegionsCoveredRowView(String row) {
        // District version of the unverified row. Its count clicks set district and clear hdbTown,
        // the reverse of the town rows.
        final View view = inflate(getContext(), R.layout.agent_cv_regions_covered_verified_row, null);

        final String[] rowSplitted = row.split("\\|");

        // name
        TextView textViewName = ((TextView) view.findViewById(R.id.textView_name));
        // District labels use the same parallel-array lookup as the towns, with the district key
        // and label arrays.
        textViewName.setText(getContext().getResources().getStringArray(R.array.editAgentCv_districtLabel)[StringUtil.findIndexFromList(Arrays.asList(getContext().getResources().getStringArray(R.array.editAgentCv_districtKey)), rowSplitted[0])]);

        // no sold
        ((TextView) view.findViewById(R.id.textView_1)).setVisibility(GONE);

        // no rent
        ((TextView) view.findViewById(R.id.textView_2)).setVisibility(GONE);

        // num active sale, index 3
        TextView textView3 = (TextView) view.findViewById(R.id.textView_3);
        if ("0".equals(rowSplitted[3])) {
            textView3.setVisibility(GONE);
        } else {
            textView3.setText(rowSplitted[3] + " " + getContext().getString(R.string.activeSale));
            textView3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting district and nulling hdbTown keeps only one filter active; the
                    // listing request sends both fields.
                    district = rowSplitted[0];
                    hdbTown = null;
                    loadListings(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            sectionTab = SectionTab.CURRENT_LISTING;
                            saleOrRentListing = SaleOrRent.SALE;
                            refreshSectionBar();
                            refreshGeneralInfo();
                            refreshCurrentListing();
                        }
                    });
                }
            });
        }

        // num active rent
        TextView textView4 = (TextView) view.findViewById(R.id.textView_4);
        if ("0".equals(rowSplitted[4])) {
            textView4.setVisibility(GONE);
        } else {
            textView4.setText(rowSplitted[4] + " " + getContext().getString(R.string.activeRent));
            textView4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    district = rowSplitted[0];
                    hdbTown = null;
                    loadListings(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            sectionTab = SectionTab.CURRENT_LISTING;
                            saleOrRentListing = SaleOrRent.RENT;
                            refreshSectionBar();
                            refreshGeneralInfo();
                            refreshCurrentListing();
                        }
                    });
                }
            });
        }

        return view;
    }

    // row format: <districtKey>|<numSold>|<numRented>|<numActiveSale>|<numActiveRent>
    private View createRegionsCoveredVerifiedRowView(String row) {
        // District version of the verified row. Sold and rented go to track records and the active
        // counts go to listings, each filtered by this district.
        final View view = inflate(getContext(), R.layout.agent_cv_regions_covered_verified_row, null);

        final String[] rowSplitted = row.split("\\|");

        // name
        TextView textViewName = ((TextView) view.findViewById(R.id.textView_name));
        textViewName.setText(getContext().getResources().getStringArray(R.array.editAgentCv_districtLabel)[StringUtil.findIndexFromList(Arrays.asList(getContext().getResources().getStringArray(R.array.editAgentCv_districtKey)), rowSplitted[0])]);

        // num sold, index 1
        TextView textView1 = (TextView) view.findViewById(R.id.textView_1);
        if ("0".equals(rowSplitted[1])) {
            textView1.setVisibility(GONE);
        } else {
            textView1.setText(rowSplitted[1] + " " + getContext().getString(R.string.sold));
            textView1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Filtering by district clears any town filter before the transaction load, so
                    // the location label shows the district.
                    district = rowSplitted[0];
                    hdbTown = null;
                    loadTransactions(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            sectionTab = SectionTab.TRACK_RECORDS;
                            saleOrRentTransaction = SaleOrRent.SALE;
                            refreshSectionBar();
                            refreshGeneralInfo();
                            refreshTrackRecords();
                        }
                    });
                }
            });
        }

        // num rented, index 2
        TextView textView2 = (TextView) view.findViewById(R.id.textView_2);
        if ("0".equals(rowSplitted[2])) {
            textView2.setVisibility(GONE);
        } else {
            textView2.setText(rowSplitted[2] + " " + getContext().getString(R.string.rented));
            textView2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    district = rowSplitted[0];
                    hdbTown = null;
                    loadTransactions(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            sectionTab = SectionTab.TRACK_RECORDS;
                            saleOrRentTransaction = SaleOrRent.RENT;
                            refreshSectionBar();
                            refreshGeneralInfo();
                            refreshTrackRecords();
                        }
                    });
                }
            });
        }

        // num active sale, index 3
        TextView textView3 = (TextView) view.findViewById(R.id.textView_3);
        if ("0".equals(rowSplitted[3])) {
            textView3.setVisibility(GONE);
        } else {
            textView3.setText(rowSplitted[3] + " " + getContext().getString(R.string.activeSale));
            textView3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    district = rowSplitted[0];
                    hdbTown = null;
                    loadListings(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            sectionTab = SectionTab.CURRENT_LISTING;
                            saleOrRentListing = SaleOrRent.SALE;
                            refreshSectionBar();
                            refreshGeneralInfo();
                            refreshCurrentListing();
                        }
                    });
                }
            });
        }

        // num active rent
        TextView textView4 = (TextView) view.findViewById(R.id.textView_4);
        if ("0".equals(rowSplitted[4])) {
            textView4.setVisibility(GONE);
        } else {
            textView4.setText(rowSplitted[4] + " " + getContext().getString(R.string.activeRent));
            textView4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    district = rowSplitted[0];
                    hdbTown = null;
                    loadListings(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            sectionTab = SectionTab.CURRENT_LISTING;
                            saleOrRentListing = SaleOrRent.RENT;
                            refreshSectionBar();
                            refreshGeneralInfo();
                            refreshCurrentListing();
                        }
                    });
                }
            });
        }

        return view;
    }

    /**
     * Builds one testimonial row. The client photo URL is used as given with no base-URL prefix,
     * and it is loaded only when present. The client name is shown after "- ".
     */
    private View createTesimonialRowView(SrxAgentCvTestimonialPO testimonial) {
        View view = inflate(getContext(), R.layout.agent_cv_testimonial_row, null);
        ImageView clientImage = (ImageView) view.findViewById(R.id.imageView_photo);
        if (!StringUtil.isNullOrEmpty(testimonial.getPhotoUrl())) {
            imageLoader.DisplayImage(testimonial.getPhotoUrl(), clientImage);
        }
        TextView textViewContent = (TextView) view.findViewById(R.id.textView_testimonial);
        textViewContent.setText(testimonial.getTestimonial());
        TextView textViewClient = (TextView) view.findViewById(R.id.textView_name);
        textViewClient.setText("- " + testimonial.getClientName());
        return view;
    }

    /**
     * Shows the listing section when its tab is active and either no CV exists or the CV allows
     * listings. It then rebinds the sale/rent radios, the location row and "view all", and
     * rebuilds the rows for the chosen side.
     */
    private void refreshCurrentListing() {
        // current listings
        if (sectionTab == SectionTab.CURRENT_LISTING && (srxAgentCvPo == null || (srxAgentCvPo != null && srxAgentCvPo.isShowListings()))) {
            viewGroupCurrentListingContainer.setVisibility(View.VISIBLE);
        } else {
            viewGroupCurrentListingContainer.setVisibility(View.GONE);
        }

        if (sectionTab == SectionTab.CURRENT_LISTING && (srxAgentCvPo == null || (srxAgentCvPo != null && srxAgentCvPo.isShowListings()))) {
            // fill in sale or rent
            OnClickListener onclickListingSale = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (saleOrRentListing != SaleOrRent.SALE) {
                        saleOrRentListing = SaleOrRent.SALE;
                        refreshCurrentListing();
                    }
                }
            };
            imageViewListingSale.setOnClickListener(onclickListingSale);
            imageViewListingSale.setImageResource(saleOrRentListing == SaleOrRent.SALE ? R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
            textViewListingSale.setOnClickListener(onclickListingSale);
            // Both counts are shown whatever the toggle. For example, 3 sale and 1 rent listings
            // read "Sale (3)" and "Rent (1)".
            int sale = listingsSale == null ? 0 : listingsSale.size();
            textViewListingSale.setText(getContext().getString(R.string.sale) + " (" + sale + ")");

            OnClickListener onclickListingRent = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (saleOrRentListing != SaleOrRent.RENT) {
                        saleOrRentListing = SaleOrRent.RENT;
                        refreshCurrentListing();
                    }
                }
            };
            imageViewListingRent.setOnClickListener(onclickListingRent);
            imageViewListingRent.setImageResource(saleOrRentListing != SaleOrRent.RENT ? R.drawable.radiobutton_unchecked_2 : R.drawable.radiobutton_checked_2);
            textViewListingRent.setOnClickListener(onclickListingRent);
            int rent = listingsRent == null ? 0 : listingsRent.size();
            textViewListingRent.setText(getContext().getString(R.string.rent) + " (" + rent + ")");

            // fill in location and view all
            View parent = (View) textViewListingLocationName.getParent();
            // The location row, found as the name view's parent, appears only while a district or
            // town filter is set.
            if (StringUtil.isNullOrEmpty(district) && StringUtil.isNullOrEmpty(hdbTown)) {
                parent.setVisibility(View.GONE);
            } else {
                parent.setVisibility(View.VISIBLE);
            }

            String locationName = null;
            // District wins when both are set; region clicks set only one, so normally just one is
            // present.
            if (!StringUtil.isNullOrEmpty(district)) {
                locationName = getContext().getResources().getStringArray(R.array.editAgentCv_districtLabel)[StringUtil.findIndexFromList(Arrays.asList(getContext().getResources().getStringArray(R.array.editAgentCv_districtKey)), district)];
            } else if (!StringUtil.isNullOrEmpty(hdbTown)) {
                locationName = getContext().getResources().getStringArray(R.array.editAgentCv_hdbEstateLabel)[StringUtil.findIndexFromList(Arrays.asList(getContext().getResources().getStringArray(R.array.editAgentCv_hdbEstateKey)), hdbTown)];
            }
            textViewListingLocationName.setText(locationName);
            textViewListingViewAll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "View all" drops the filter and reloads, but it refreshes only this section
                    // and does not start an x-value lookup.
                    district = null;
                    hdbTown = null;
                    loadListings(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            refreshCurrentListing();
                        }
                    });
                }
            });

            // fill in listing list
            viewGroupListingRowsContainer.removeAllViews();
            // Rows come from the side chosen in the toggle; the other list stays in memory for the
            // count and for switching sides.
            List<ListingPO> listings = saleOrRentListing == SaleOrRent.SALE ? listingsSale : listingsRent;
            if (listings != null) {
                View view;
                for (final ListingPO listing : listings) {
                    view = createListingRowView(listing);
                    viewGroupListingRowsContainer.addView(view);
                    // Passing the container as root attaches the divider directly, so the children
                    // alternate row and divider. refreshXValues relies on the dividers carrying no
                    // tag.
                    inflate(getContext(), R.layout.divider_horizontal_blue, viewGroupListingRowsContainer);
                }
            }
        }
    }

    /**
     * Builds one listing row: the photo or virtual tour, drone icons, floor level, price and
     * x-value, block and unit, size and bedrooms. Tapping the row opens the detail screen. The row
     * is tagged with an XValueViewHolder so refreshXValues can update it later.
     */
    private View createListingRowView(final ListingPO listing) {
        View view = inflate(getContext(), R.layout.agent_cv_listing_row, null);

        TextView textViewName = ((TextView) view.findViewById(R.id.textView_name));
        textViewName.setText(listing.getName());

        String listingHeader = listing.getListingHeader();
        TextView listingHeaderView = ((TextView) view.findViewById(R.id.textView_listingHeader));
        listingHeaderView.setText(listingHeader);
        listingHeaderView.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE : View.VISIBLE);

        final VirtualTourPO vtPO = listing.getVirtualTour();

        ImageView photoView = ((ImageView) view.findViewById(R.id.imageView_photo));
        ImageView img360photo = (ImageView) view.findViewById(R.id.img360Photo);

        // A virtual tour with a URL takes over the photo slot: its thumbnail is shown and the 360
        // icon opens the tour URL. Without a tour URL the listing photo is used and the 360 icon
        // is hidden.
        if (vtPO != null) {
            if (!StringUtil.isNullOrEmpty(vtPO.getUrl())) {
                imageLoader.DisplayImage(vtPO.getThumbnailUrl(), photoView);
                img360photo.setVisibility(View.VISIBLE);
                img360photo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(vtPO.getUrl()));
                        getContext().startActivity(i);
                    }
                });
            } else {
                img360photo.setVisibility(View.GONE);
                if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                    // An absolute photo URL is used as is. A relative path gets the base URL
                    // prefix. Spaces are escaped to %20 in both cases.
                    if (URLUtil.isValidUrl(listing.getListingPhoto())) {
                        imageLoader.DisplayImage(listing.getListingPhoto().replaceAll(" ", "%20"), photoView);
                    }
                    else {
                        imageLoader.DisplayImage(PackageUtil.getBaseUrl(getContext()) + listing.getListingPhoto().replaceAll(" ", "%20"), photoView);
                    }
                } else {
                    // No photo cancels any pending load, so a stale image is not written into the
                    // ImageView.
                    imageLoader.cancelLoadImage(photoView);
                }
            }
        } else {
            if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                if (URLUtil.isValidUrl(listing.getListingPhoto())) {
                    imageLoader.DisplayImage(listing.getListingPhoto().replaceAll(" ", "%20"), photoView);
                }
                else {
                    imageLoader.DisplayImage(PackageUtil.getBaseUrl(getContext()) + listing.getListingPhoto().replaceAll(" ", "%20"), photoView);
                }
                img360photo.setVisibility(View.GONE);
            } else {
                imageLoader.cancelLoadImage(photoView);
                img360photo.setVisibility(View.GONE);
            }
        }

        final RelativeLayout levelLayout = (RelativeLayout) view.findViewById(R.id.levelLayout);
        final TextView levelValue = (TextView) view.findViewById(R.id.textView_LevelValue);
        final ImageView ic_Drone = (ImageView) view.findViewById(R.id.icon_drone);
        final ImageView ic_xDrone = (ImageView) view.findViewById(R.id.icon_xDroneIcon);
        // Drone views affect the icons and the floor level only when the list is non-empty;
        // otherwise both icons and the level are hidden.
        int droneViewSize = listing.getDroneViewPOList().size();
        if (droneViewSize != 0) {
            // virtual tour will override drone views.
            if (vtPO != null && !StringUtil.isNullOrEmpty(vtPO.getUrl())) {
                ic_xDrone.setVisibility(View.VISIBLE);
                img360photo.setVisibility(View.VISIBLE);
                ic_Drone.setVisibility(View.GONE);
            } else {
                ic_xDrone.setVisibility(View.GONE);
                // Each drone view with a thumbnail and a URL reloads the photo and sets the icon
                // for its type, so the last qualifying entry decides what is shown. Types 1, 2 and
                // 3 pick the xdrone, levels and drone-video drawables, and any other type hides
                // the icon.
                for (int dronesPos = 0; dronesPos < listing.getDroneViewPOList().size(); dronesPos ++) {
                    DroneViewPO droneViewPO = listing.getDroneViewPOList().get(dronesPos);
                    if (droneViewPO.getThumbnailUrl() != null && !StringUtil.isNullOrEmpty(droneViewPO.getUrl())) {
                        // when url is httpXXX, use it. else use baseUrl + photo.
                        if (!URLUtil.isHttpUrl(droneViewPO.getThumbnailUrl()) && !URLUtil.isHttpsUrl(droneViewPO.getThumbnailUrl())) {
                            imageLoader.DisplayImage((PackageUtil.getBaseUrl(getContext()) + listing.getListingPhoto()), photoView, true);
                        } else {
                            imageLoader.DisplayImage(droneViewPO.getThumbnailUrl().replaceAll(" ", "%20"), photoView, true);
                        }

                        if (droneViewPO.getType() == 1) {
                            ic_Drone.setVisibility(View.VISIBLE);
                            ic_Drone.setImageResource(R.drawable.ico_listing_xdrone);
                        } else if (droneViewPO.getType() == 2) {
                            ic_Drone.setVisibility(View.VISIBLE);
                            ic_Drone.setImageResource(R.drawable.ico_listing_levels);
                        } else if (droneViewPO.getType() == 3) {
                            ic_Drone.setVisibility(View.VISIBLE);
                            ic_Drone.setImageResource(R.drawable.ico_listing_dronevideo);
                        } else {
                            ic_Drone.setVisibility(View.GONE);
                        }
                    } else {
                        ic_Drone.setVisibility(View.GONE);
                    }
                }
                // After the loop the drone icon image is set to the xdrone drawable, whatever type
                // the loop chose. The visibility left by the last entry is kept, and both the 360
                // and xDrone icons are hidden.
                ic_Drone.setImageResource(R.drawable.ico_listing_xdrone);
                img360photo.setVisibility(View.GONE);
                ic_xDrone.setVisibility(View.GONE);
            }

            // The floor level is shown only for listings with drone views and a unit floor.
            if (!StringUtil.isNullOrEmpty(listing.getUnitFloor())) {
                levelLayout.setVisibility(View.VISIBLE);
                levelValue.setText(listing.getUnitFloor());
            } else {
                levelLayout.setVisibility(View.GONE);
            }
        } else {
            ic_xDrone.setVisibility(View.GONE);
            ic_Drone.setVisibility(View.GONE);
            levelLayout.setVisibility(View.GONE);
        }

        TextView priceLabel = (TextView) view.findViewById(R.id.textView_priceLabel);
        // The label follows the current listing toggle, so the rows and the label agree because
        // rows are built only for the chosen side.
        priceLabel.setText(saleOrRentListing == SaleOrRent.SALE ? getContext().getString(R.string.myListings_forSale) : getContext().getString(R.string.myListings_forRent));

        TextView textViewTag = (TextView) view.findViewById(R.id.textView_tag);
        String exclusive = listing.getExclusive();
        // The exclusive tag shows when the listing's exclusive value is "Yes" in any letter case.
        textViewTag.setVisibility(!StringUtil.isNullOrEmpty(exclusive) && exclusive.equalsIgnoreCase("Yes") ? View.VISIBLE : View.GONE);

        // block and unit
        TextView textViewBlock = (TextView) view.findViewById(R.id.textView_block);
        String block = "";
        // Landed subtypes use the house label and the others use the block label. For example,
        // block "123" with floor "05" and unit "12" gives "Blk 123 #05-12"; with no block it
        // becomes " #05-12", trimmed to "#05-12".
        if (StringUtil.isNullOrEmpty(listing.getBlock()) == false) {
            block = getContext().getString(!StringUtil.isNullOrEmpty(listing.getSubtype()) && CommonUtil.isLanded(Integer.parseInt(listing.getSubtype())) ? R.string.hse : R.string.blk) + " " + listing.getBlock();
        }

        if (StringUtil.isNullOrEmpty(listing.getUnitFloor()) == false && StringUtil.isNullOrEmpty(listing.getUnitNumber()) == false) {
            block = block + " #" + listing.getUnitFloor() + "-" + listing.getUnitNumber();
        }
        if (StringUtil.isNullOrEmpty(block)) {
            textViewBlock.setText(null);
            textViewBlock.setVisibility(View.GONE);
        } else {
            textViewBlock.setText(block.trim());
            textViewBlock.setVisibility(View.VISIBLE);
        }

        TextView textViewPriceValue = (TextView)view.findViewById(R.id.textView_priceValue);
        String priceValue = listing.getAskingPrice();
        // When StringUtil finds no price, the view-to-offer text is shown. Otherwise the parsed
        // amount is formatted with thousands separators and no decimals, so 1250000 displays as
        // "$1,250,000".
        if(StringUtil.whetherHasPrice(priceValue) == false ){

            textViewPriceValue.setText(R.string.viewToOffer);
        } else {
            textViewPriceValue.setText(StringUtil.isNullOrEmpty(priceValue) ? null : (new DecimalFormat("$###,###,###")).format(StringUtil.parseSimpleMoneyString(priceValue)));
        }

        TextView textViewXValueValue = (TextView)view.findViewById(R.id.textView_xValueValue);
        TextView textViewXValueLabel = (TextView)view.findViewById(R.id.textView_xValueLabel);
        ImageView imageViewXListingLogo = (ImageView) view.findViewById(R.id.imageView_XListingPrice);

        // All x-value views start hidden, and each case below shows only what it has.
        textViewXValueValue.setVisibility(View.GONE);
        textViewXValueLabel.setVisibility(View.GONE);
        imageViewXListingLogo.setVisibility(View.GONE);

        // Three cases in order: a cached x-value from the lookup shows the amount, the label and
        // the X logo. Failing that, an x-listing shows only the logo. Otherwise the listing's own
        // xValue is shown with its label when the display flag is "1" and the value is not "0".
        XValuePo xValueCurrent = xValues.get(listing.getId());
        if (xValueCurrent != null) {
            String xValue = xValueCurrent.getxValue();
            if (!StringUtil.isNullOrEmpty(xValue) && !xValue.equals("0")) {
                // DecimalFormat rounds to whole dollars, so "850000.6" displays as "$850,001".
                xValue = (new DecimalFormat("$###,###,###")).format(Double.parseDouble(xValue));
                textViewXValueValue.setText(xValue);
                textViewXValueValue.setVisibility(View.VISIBLE);
                textViewXValueLabel.setVisibility(View.VISIBLE);
                imageViewXListingLogo.setVisibility(View.VISIBLE);
            }
        } else if (listing.isxListingInd()) {
            textViewXValueValue.setVisibility(View.GONE);
            textViewXValueLabel.setVisibility(View.GONE);
            imageViewXListingLogo.setVisibility(View.VISIBLE);
        } else {
            imageViewXListingLogo.setVisibility(View.GONE);
            if (StringUtil.isNullOrEmpty(listing.getxValueDisplayInd()) == false && listing.getxValueDisplayInd().equals("1")){
                if (!StringUtil.isNullOrEmpty(listing.getxValue())) {
                    if (listing.getxValue().equals("0")) {
                        textViewXValueValue.setVisibility(View.GONE);
                    } else {
                        Double xValue = Double.parseDouble(listing.getxValue());
                        String xValueAmount = (new DecimalFormat("$###,###,###")).format(xValue);
                        textViewXValueLabel.setVisibility(View.VISIBLE);
                        textViewXValueValue.setText(xValueAmount);
                        textViewXValueValue.setVisibility(View.VISIBLE);
                    }
                } else {
                    textViewXValueValue.setVisibility(View.GONE);
                    textViewXValueLabel.setVisibility(View.GONE);
                }
            } else {
                textViewXValueValue.setVisibility(View.GONE);
                textViewXValueLabel.setVisibility(View.GONE);
            }
        }

        // The tag links this row to its listing id and x-value views, so refreshXValues can fill
        // in a value that arrives after the row was built.
        final XValueViewHolder viewHolder = new XValueViewHolder();
        viewHolder.listingId = listing.getId();
        viewHolder.textViewXValueLabel = textViewXValueLabel;
        viewHolder.textViewXValueValue = textViewXValueValue;
        view.setTag(viewHolder);

        TextView textViewSize = ((TextView) view.findViewById(R.id.textView_size));
        String subType = listing.getSubtype();
        String constructed = listing.getBuilt();
        String land = listing.getLand();
        String size = "";

        // Landed listings show the land size marked with the land label when it exists, otherwise
        // the built size marked with the built label. Non-landed listings show the built size in
        // square feet and the StringUtil conversion in square metres. Neither case is shown when
        // there is no built size.
        if (CommonUtil.isLanded(Integer.parseInt(subType)))
        {
            if (StringUtil.isNullOrEmpty(land))
            {
                size = (new DecimalFormat("###,###")).format(Double.parseDouble(constructed)) +" " + getContext().getString(R.string.sqft) + " (" +getContext().getString(R.string.b)+")";
            }
            else{

                size = (new DecimalFormat("###,###")).format(Double.parseDouble(land)) + " " + getContext().getString(R.string.sqft) + " (" + getContext().getString(R.string.l)+")";
            }
        }
        else if (!StringUtil.isNullOrEmpty(constructed))
        {
            // For example, a built size of 1200 reads "1,200" in square feet, then " / ", then the
            // converted value in square metres, each formatted with thousands separators and no
            // decimals.
            size = (new DecimalFormat("###,###")).format(Double.parseDouble(constructed)) + " "
                    + getContext().getString(R.string.sqft) + " / " + (new DecimalFormat("###,###")).format(StringUtil.sqftToSqm(Double.parseDouble(constructed))) + " "
                    + getContext().getString(R.string.sqm);
        }

        textViewSize.setText(size);

        TextView textViewBedroom = (TextView) view
                .findViewById(R.id.textView_bedroom);

        // The bedroom view hides when rooms is empty or "0", but its text is set either way.
        if (!StringUtil.isNullOrEmpty(listing.getRooms())
                && !"0".equals(listing.getRooms())) {
            textViewBedroom.setVisibility(View.VISIBLE);
        } else {
            textViewBedroom.setVisibility(View.GONE);
        }

        textViewBedroom.setText(listing.getRooms());

        // Opens the detail screen with the listing type (empty when null), the encrypted id and
        // fromType "agentCvListing".
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getContext(), ListingDetailViewActivity.class);
                intent.putExtra("listingType", listing.getListingType() == null ? "" : listing.getListingType());
                intent.putExtra("encryptedId", listing.getEncryptedId());

                // The cache is read at click time, so a value that arrived after the row was built
                // is still passed on; zero or empty values are not sent.
                XValuePo xValuePo = xValues.get(listing.getId());
                if (xValuePo != null) {
                    if (!StringUtil.isNullOrEmpty(xValuePo.xValue) && !"0".equals(xValuePo.xValue)) {
                        intent.putExtra("xValue", xValuePo.xValue);
                    }
                }
                intent.putExtra("fromType", "agentCvListing");

                getContext().startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Shows track records only when their tab is active and a CV allows transactions. It mirrors
     * refreshCurrentListing with the transaction toggle, lists and row builder, and it starts no
     * x-value lookup.
     */
    private void refreshTrackRecords() {
        // track records
        if (sectionTab == SectionTab.TRACK_RECORDS && srxAgentCvPo != null && srxAgentCvPo.isShowTransactions()) {
            viewGroupTrackRecordsContainer.setVisibility(View.VISIBLE);
        } else {
            viewGroupTrackRecordsContainer.setVisibility(View.GONE);
        }

        if (sectionTab == SectionTab.TRACK_RECORDS && srxAgentCvPo != null && srxAgentCvPo.isShowTransactions()) {
            // fill in sale or rent
            OnClickListener onclickTransactionSale = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing the other side only re-renders from memory; tapping the side
                    // already chosen does nothing.
                    if (saleOrRentTransaction != SaleOrRent.SALE) {
                        saleOrRentTransaction = SaleOrRent.SALE;
                        refreshTrackRecords();
                    }
                }
            };
            imageViewTransactionSale.setOnClickListener(onclickTransactionSale);
            imageViewTransactionSale.setImageResource(saleOrRentTransaction == SaleOrRent.SALE ? R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
            textViewTransactionSale.setOnClickListener(onclickTransactionSale);
            // Null lists, before any transaction load, count as zero.
            int sale = transactionsSale == null ? 0 : transactionsSale.size();
            textViewTransactionSale.setText(getContext().getString(R.string.sale) + " (" + sale + ")");

            OnClickListener onclickTransactionRent = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (saleOrRentTransaction != SaleOrRent.RENT) {
                        saleOrRentTransaction = SaleOrRent.RENT;
                        refreshTrackRecords();
                    }
                }
            };
            imageViewTransactionRent.setOnClickListener(onclickTransactionRent);
            imageViewTransactionRent.setImageResource(saleOrRentTransaction != SaleOrRent.RENT ? R.drawable.radiobutton_unchecked_2 : R.drawable.radiobutton_checked_2);
            textViewTransactionRent.setOnClickListener(onclickTransactionRent);
            int rent = transactionsRent == null ? 0 : transactionsRent.size();
            textViewTransactionRent.setText(getContext().getString(R.string.rent) + " (" + rent + ")");

            // fill in location and view all
            View parent = (View) textViewTransactionLocationName.getParent();
            // The location row appears only while a filter is set; district takes precedence over
            // the town, as in the listing section.
            if (StringUtil.isNullOrEmpty(district) && StringUtil.isNullOrEmpty(hdbTown)) {
                parent.setVisibility(View.GONE);
            } else {
                parent.setVisibility(View.VISIBLE);
            }

            String locationName = null;
            if (!StringUtil.isNullOrEmpty(district)) {
                locationName = getContext().getResources().getStringArray(R.array.editAgentCv_districtLabel)[StringUtil.findIndexFromList(Arrays.asList(getContext().getResources().getStringArray(R.array.editAgentCv_districtKey)), district)];
            } else if (!StringUtil.isNullOrEmpty(hdbTown)) {
                locationName = getContext().getResources().getStringArray(R.array.editAgentCv_hdbEstateLabel)[StringUtil.findIndexFromList(Arrays.asList(getContext().getResources().getStringArray(R.array.editAgentCv_hdbEstateKey)), hdbTown)];
            }
            textViewTransactionLocationName.setText(locationName);
            textViewTransactionViewAll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "View all" clears both filters and reloads transactions, refreshing only
                    // this section.
                    district = null;
                    hdbTown = null;
                    loadTransactions(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            refreshTrackRecords();
                        }
                    });
                }
            });

            // fill in transaction list
            viewGroupTransactionRowsContainer.removeAllViews();
            // Rows are built for the chosen side. The side is also passed to each row, where it
            // picks the sold or rented tag image.
            List<ListingPO> transactionsShow = saleOrRentTransaction == SaleOrRent.SALE ? transactionsSale : transactionsRent;
            if (transactionsShow != null) {
                View view;
                for (final ListingPO listing : transactionsShow) {
                    view = createTransactionRowView(listing, saleOrRentTransaction);
                    viewGroupTransactionRowsContainer.addView(view);
                    // A divider is attached after each row, so the children alternate between
                    // transaction rows and dividers.
                    inflate(getContext(), R.layout.divider_horizontal_blue, viewGroupTransactionRowsContainer);
                }
            }
        }
    }

    /**
     * Builds a transaction row. Unlike listing rows, the photo path is used without a base-URL
     * prefix. The price and x-value views are filled but then hidden, and the size comes straight
     * from the listing's size string.
     */
    private View createTransactionRowView(final ListingPO listing, SaleOrRent saleOrRent) {
        View view = inflate(getContext(), R.layout.agent_cv_transaction_row, null);

        TextView textViewName = ((TextView) view.findViewById(R.id.textView_name));
        textViewName.setText(listing.getName());

        String listingHeader = listing.getListingHeader();
        TextView listingHeaderView = ((TextView) view.findViewById(R.id.textView_listingHeader));
        listingHeaderView.setText(listingHeader);
        listingHeaderView.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE : View.VISIBLE);

        ImageView photoView = ((ImageView) view.findViewById(R.id.imageView_photo));
        final VirtualTourPO vtPO = listing.getVirtualTour();
        ImageView img360photo = (ImageView) view.findViewById(R.id.img360Photo);
        // A virtual tour with a URL shows its thumbnail and a 360 icon that opens it; otherwise
        // the listing photo is shown, or a pending load is cancelled when there is none.
        if (vtPO != null) {
            if (!StringUtil.isNullOrEmpty(vtPO.getUrl())) {
                imageLoader.DisplayImage(vtPO.getThumbnailUrl(), photoView);
                img360photo.setVisibility(View.VISIBLE);
                img360photo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(vtPO.getUrl()));
                        getContext().startActivity(i);
                    }
                });
            } else {
                img360photo.setVisibility(View.GONE);
                if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                    imageLoader.DisplayImage(listing.getListingPhoto().replaceAll(" ", "%20"), photoView);
                } else {
                    imageLoader.cancelLoadImage(photoView);
                }
            }
        } else {
            if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                imageLoader.DisplayImage(listing.getListingPhoto().replaceAll(" ", "%20"), photoView);
                img360photo.setVisibility(View.GONE);
            } else {
                imageLoader.cancelLoadImage(photoView);
                img360photo.setVisibility(View.GONE);
            }
        }

        ImageView imageViewTag = (ImageView) view.findViewById(R.id.imageView_tag);
        // The tag image follows the side passed in: rented for RENT and sold for everything else.
        if (saleOrRent == SaleOrRent.RENT) {
            imageViewTag.setImageResource(R.drawable.tag_transaction_rented);
        } else {
            imageViewTag.setImageResource(R.drawable.tag_transaction_sold);
        }

        TextView textViewTag = (TextView) view.findViewById(R.id.textView_tag);
        String exclusive = listing.getExclusive();
        textViewTag.setVisibility(!StringUtil.isNullOrEmpty(exclusive) && exclusive.equalsIgnoreCase("Yes") ? View.VISIBLE : View.GONE);

        // block and unit
        TextView textViewBlock = (TextView) view.findViewById(R.id.textView_block);
        String block = "";
        if (StringUtil.isNullOrEmpty(listing.getBlock()) == false) {
            // Block and unit follow the same rules as listing rows, for example "Blk 123 #05-12".
            block = getContext().getString(!StringUtil.isNullOrEmpty(listing.getSubtype()) && CommonUtil.isLanded(Integer.parseInt(listing.getSubtype())) ? R.string.hse : R.string.blk) + " " + listing.getBlock();
        }

        if (StringUtil.isNullOrEmpty(listing.getUnitFloor()) == false && StringUtil.isNullOrEmpty(listing.getUnitNumber()) == false) {
            block = block + " #" + listing.getUnitFloor() + "-" + listing.getUnitNumber();
        }
        if (StringUtil.isNullOrEmpty(block)) {
            textViewBlock.setText(null);
            textViewBlock.setVisibility(View.GONE);
        } else {
            textViewBlock.setText(block.trim());
            textViewBlock.setVisibility(View.VISIBLE);
        }

        TextView textViewPriceLabel = (TextView)view.findViewById(R.id.textView_priceLabel);
        // The label is set from the transaction toggle but hidden right after, so it does not
        // appear in transaction rows.
        textViewPriceLabel.setText(saleOrRentTransaction == SaleOrRent.SALE ? getContext().getString(R.string.myListings_forSale) : getContext().getString(R.string.myListings_forRent));
        textViewPriceLabel.setVisibility(View.GONE);

        String priceValueText = null;
        TextView textViewPriceValue = (TextView)view.findViewById(R.id.textView_priceValue);
        String priceValue = listing.getAskingPrice();
        // The price text is computed as for listing rows but hidden below; only the view's text is
        // kept.
        if(StringUtil.whetherHasPrice(priceValue) == false ){
            textViewPriceValue.setText(R.string.viewToOffer);
        } else {
            textViewPriceValue.setText(StringUtil.isNullOrEmpty(priceValue) ? priceValueText : (new DecimalFormat("$###,###,###")).format(StringUtil.parseSimpleMoneyString(priceValue)));
        }
        textViewPriceValue.setVisibility(View.GONE);

        TextView textViewXValueValue = (TextView)view.findViewById(R.id.textView_xValueValue);
        TextView textViewXValueLabel = (TextView)view.findViewById(R.id.textView_xValueLabel);
        // The x-value views are given placeholder text and hidden; nothing in this class updates
        // them later.
        textViewXValueValue.setText(getContext().getString(R.string.loading));
        textViewXValueValue.setVisibility(View.GONE);
        textViewXValueLabel.setVisibility(View.GONE);

        TextView textViewSize = ((TextView) view.findViewById(R.id.textView_size));
        String size = listing.getSize();
        textViewSize.setText(size);
        // Size is shown as the server formatted it and hidden when empty.
        textViewSize.setVisibility(StringUtil.isNullOrEmpty(size) ? View.GONE : View.VISIBLE);

        TextView textViewBedroom = (TextView) view
                .findViewById(R.id.textView_bedroom);

        if (!StringUtil.isNullOrEmpty(listing.getRooms())
                && !"0".equals(listing.getRooms())) {
            textViewBedroom.setVisibility(View.VISIBLE);
        } else {
            textViewBedroom.setVisibility(View.GONE);
        }

        textViewBedroom.setText(listing.getRooms());

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A transaction with no encrypted id has no listing to open, so the user gets a
                // toast and an alert dialog instead of the detail screen.
                if (StringUtil.isNullOrEmpty(listing.getEncryptedId())) {
                    UIUtil.showToast(getContext(), getContext().getString(R.string.viewAgentCv_noMatchingListingForThisTransaction));
                    UIUtil.getAlertDialog(getContext(), "Agent Connect ", getContext().getString(R.string.viewAgentCv_noMatchingListingForThisTransaction)).show();
                } else {
                    Intent intent = new Intent(getContext(), ListingDetailViewActivity.class);
                    intent.putExtra("listingType", listing.getListingType() == null ? "" : listing.getListingType());
                    intent.putExtra("encryptedId", listing.getEncryptedId());
                    intent.putExtra("fromType", "agentCvTransaction");
                    getContext().startActivity(intent);
                }
            }
        });

        return view;
    }

    // getters
    public String getAgentName() {
        // Returns an empty string before the agent has loaded, so callers can use the name without
        // a null check.
        return agentInfo != null? agentInfo.getName():"";
    }

    public String getAgentPhoto() {
        // Same empty-string fallback as getAgentName, for the relative photo path.
        return agentInfo != null? agentInfo.getPhoto():"";
    }

    // util
    private String findLabelByKeyFromArrayResource(int labelResourceId, int keyResourceId, String key) {
        // Returns the label at the position the key holds in the key array, or null for a null key
        // or a key not found. Both resource arrays must list their entries in the same order.
        if (key == null) {
            return null;
        }

        int indexOfkey = StringUtil.findIndexFromList(Arrays.asList(getResources().getStringArray(keyResourceId)), key);
        if (indexOfkey == -1) {
            return null;
        }

        return this.getResources().getStringArray(labelResourceId)[indexOfkey];
    }

    /**
     * Fills in x-values for rows already in the listing container, after a lookup completes. It
     * sets the amount and label but not the X logo, and it leaves rows with no cached value or a
     * zero value as they are. It does nothing while another tab is active.
     */
    private void refreshXValues() {
        ViewGroup listingContainer = null;

        // Track-record rows never show x-values, so only the listing container is considered.
        if (sectionTab == SectionTab.CURRENT_LISTING) {
            listingContainer = viewGroupListingRowsContainer;
        }

        if (listingContainer != null) {
            int childCount = listingContainer.getChildCount();
            XValueViewHolder viewHolder;
            for (int cnt = 0; cnt < childCount; cnt ++) {
                View child = listingContainer.getChildAt(cnt);
                Object tag = child.getTag();
                // Children without a tag, such as the dividers between rows, are skipped; every
                // tagged child is expected to hold an XValueViewHolder.
                if (tag != null) {
                    viewHolder = (XValueViewHolder) tag;

                    XValuePo xValuePo = xValues.get(viewHolder.listingId);
                    if (xValuePo != null) {
                        String value = xValuePo.getxValue();
                        if (!StringUtil.isNullOrEmpty(value) && !value.equals("0")) {
                            // Same whole-dollar format as in createListingRowView, so a patched
                            // value looks like one shown at build time.
                            value = (new DecimalFormat("$###,###,###")).format(Double.parseDouble(value));
                            viewHolder.textViewXValueValue.setText(value);
                            viewHolder.textViewXValueValue.setVisibility(View.VISIBLE);
                            viewHolder.textViewXValueLabel.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Which section is shown; refreshSectionBar and the section refresh methods compare against
     * it.
     */
    private enum SectionTab {
        GENERAL_INFORMATION,
        CURRENT_LISTING,
        TRACK_RECORDS
    }

    /**
     * Shared by the listing and transaction toggles, which hold their values independently.
     */
    private enum SaleOrRent {
        SALE,
        RENT
    }

    /**
     * Gson target for one x-value entry. Gson matches JSON keys to these field names, so the
     * spelling of lisingId must match the response.
     */
    private class XValuePo {
        private String lisingId;
        private String xValue;

        public String getLisingId() {
            return lisingId;
        }

        public void setLisingId(String lisingId) {
            this.lisingId = lisingId;
        }

        public String getxValue() {
            return xValue;
        }

        public void setxValue(String xValue) {
            this.xValue = xValue;
        }
    }

    /**
     * Tag stored on each listing row, linking the listing id to its x-value views so they can be
     * updated without rebuilding the row.
     */
    private class XValueViewHolder {
        private String listingId;
        private TextView textViewXValueValue;
        private TextView textViewXValueLabel;
    }

    /**
     * True once a CV has been parsed by the agent load; it is false before that load as well as
     * when the agent has no CV.
     */
    public boolean hasAgentCv() {
        return srxAgentCvPo != null;
    }

    /**
     * Returns one ObjectMapper for the view, created on first call. Unknown properties are turned
     * off on every call, so the listing parse tolerates fields the domain classes do not declare.
     */
    public ObjectMapper getJacksonObjMapper() {
        if (mapper == null) {
            mapper = new ObjectMapper();
        }
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }

    /**
     * Gson target for the agent request's "result" object. Fields are matched by name, and any key
     * without a matching field, such as agentCvPO, is left out.
     */
    public static class AgentInfo {
        private String trainingString;

        private String[] listingDistrictsCovered;
        private String[] listingHdbTownsCovered;
        /**
         * Each element is "<key>|sold|rented|activeSale|activeRent"; refreshGeneralInfo splits it
         * into the verified and unverified region rows.
         */
        private String[] numTransactedAndActiveListingsByDistrictsCovered;
        private String[] numTransactedAndActiveListingsByHdbTownsCovered;

        private String name;
        private String photo;
        private Integer userId;
        private String agency;
        private String email;
        private String mobile;
        private String ceaRegNo;
        private String agencyName;
        private String appointment;

        public String getTrainingString() {
            return trainingString;
        }

        public void setTrainingString(String trainingString) {
            this.trainingString = trainingString;
        }

        public String[] getListingDistrictsCovered() {
            return listingDistrictsCovered;
        }

        public void setListingDistrictsCovered(String[] listingDistrictsCovered) {
            this.listingDistrictsCovered = listingDistrictsCovered;
        }

        public String[] getListingHdbTownsCovered() {
            return listingHdbTownsCovered;
        }

        public void setListingHdbTownsCovered(String[] listingHdbTownsCovered) {
            this.listingHdbTownsCovered = listingHdbTownsCovered;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCeaRegNo() {
            return ceaRegNo;
        }

        public void setCeaRegNo(String ceaRegNo) {
            this.ceaRegNo = ceaRegNo;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getAgency() {
            return agency;
        }

        public void setAgency(String agency) {
            this.agency = agency;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public Integer getUserId() {
            return userId;
        }

        public void setUserId(Integer userId) {
            this.userId = userId;
        }

        public String getAgencyName() {
            return agencyName;
        }

        public void setAgencyName(String agencyName) {
            this.agencyName = agencyName;
        }

        public String getAppointment() {
            return appointment;
        }

        public void setAppointment(String appointment) {
            this.appointment = appointment;
        }

        public String[] getNumTransactedAndActiveListingsByDistrictsCovered() {
            return numTransactedAndActiveListingsByDistrictsCovered;
        }

        public void setNumTransactedAndActiveListingsByDistrictsCovered(
                String[] numTransactedAndActiveListingsByDistrictsCovered) {
            this.numTransactedAndActiveListingsByDistrictsCovered = numTransactedAndActiveListingsByDistrictsCovered;
        }

        public String[] getNumTransactedAndActiveListingsByHdbTownsCovered() {
            return numTransactedAndActiveListingsByHdbTownsCovered;
        }

        public void setNumTransactedAndActiveListingsByHdbTownsCovered(
                String[] numTransactedAndActiveListingsByHdbTownsCovered) {
            this.numTransactedAndActiveListingsByHdbTownsCovered = numTransactedAndActiveListingsByHdbTownsCovered;
        }

    }
    
    /**
     * Completion callback for the load methods, called from their response handlers before the
     * views that depend on the data are refreshed.
     */
    public interface AfterDataLoadedListener {
        public void afterDataLoaded();
    }
}
