/*
 * Loads one project's sale and rent listings by their keys and shows them as sections of a
 * multi-section list, with sorting, check-all selection, deletion and scrolling. The project is
 * read as JSON from shared preferences, keyed by the intent's "ProjectPO" extra, so
 * getParametersFromIntent must run before getListingsResult. The response is parsed into the
 * inherited sale and rent lists plus a combined list, which first appear together in one section
 * with an empty id. showAllListing, setUpListingDetailsWithSSM and sorting then work on separate
 * "S" and "R" sections. Every built section goes through setUpListingDetailsSection, which tracks
 * its adapters and reapplies the shared checkAll state.
 */
package sg.eldaza.mobile.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SearchResultListingDetailsAdapter;
import sg.eldaza.mobile.adapter.SearchResultListingSectionTitleAdapter;
import sg.eldaza.mobile.adapter.SearchResultListingsProjectInfoAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.comparator.ListingPOSortByDateComparator;
import sg.eldaza.mobile.comparator.ListingPOSortByPSFComparator;
import sg.eldaza.mobile.comparator.ListingPOSortByPriceComparator;
import sg.eldaza.mobile.comparator.ListingPOSortBySizeComparator;
import sg.eldaza.mobile.domain.BasicInfoPO;
import sg.eldaza.mobile.domain.DroneViewPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchListingsSalesRentListingsByKeysActivity extends SearchResultListingsActivity {
  protected static String ACTION_AGENT_CONNECT_LOAD_LISTINGS_BY_KEYS = "loadListingsByKeys";
  protected static final String RESPONSE_PROJECT_STREET_LISTING_PO = "projectStreetListingPO";
  protected static final String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";
  protected static final String PARAM_LISTING_PROPERTY_ID2 = "listingPropertyId2";
  protected static final String PARAM_CRUNCH_RESEARCH_STREET_ID = "crunchResearchStreetId";
  private static final String PROJECT_DETAILS_TAG_SALE = "Sale";
  private static final String PROJECT_DETAILS_TAG_RENT = "Rent";
  private static final String SALES_TYPE = "S";
  private static final String RENT_TYPE = "R";
  
  private ProjectPO projectPO;
  private ObjectMapper mapper;

  private List<SearchResultListingDetailsAdapter> detailsAdapterList = new ArrayList<SearchResultListingDetailsAdapter>();
  private List<SearchResultListingSectionTitleAdapter> titleAdapterList = new ArrayList<SearchResultListingSectionTitleAdapter>();
  private List<HomeListingPO> allListingPOList = new ArrayList<HomeListingPO>();
  
  @Override
  void getParametersFromIntent() {
    super.getParametersFromIntent();
    // The intent extra is only the preference key. The stored value is the project JSON, which
    // Gson turns into projectPO for the request keys and the project details.
    String json = PackageUtil.getValueByKeyFromSharedPreference(this, null, getIntent().getStringExtra("ProjectPO"), null);
    projectPO = new Gson().fromJson(json, ProjectPO.class);
  }
  
  /**
   * Creates the mapper once and reuses it. Unknown properties are turned off on every call, so
   * fields in the server JSON that HomeListingPO lacks do not make readValue fail.
   */
  public ObjectMapper getJacksonObjMapper() {
    if (mapper == null) {
      mapper = new ObjectMapper();
    }
    mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    return mapper;
  }
  
  /**
   * Posts the sale keys, rental keys and street id. The handler reads the arrays under
   * projectStreetListingPO.listings."S" and ."R" and appends them to the inherited sale and rent
   * lists.
   */
  void getListingsResult() {
    String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
    Map<String, String> params = new HashMap<String, String>();
    params.put("action", ACTION_AGENT_CONNECT_LOAD_LISTINGS_BY_KEYS);
    params.put(PARAM_LISTING_PROPERTY_ID, projectPO.getSaleListingKeys());
    params.put(PARAM_LISTING_PROPERTY_ID2, projectPO.getRentalListingKeys());
    params.put(PARAM_CRUNCH_RESEARCH_STREET_ID, projectPO.getCrunchResearchStreetId());
    
    SimpleRequestResponseTask loadListingTask = new SimpleRequestResponseTask(this, url, params, RESPONSE_PROJECT_STREET_LISTING_PO, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
      public void handleResponse(JSONObject jsonObject) throws Exception {
        JSONObject cobrokeObjects = (JSONObject) jsonObject.get(RESPONSE_PROJECT_STREET_LISTING_PO);
        JSONArray salesListing = cobrokeObjects.getJSONObject("listings").getJSONArray(SALES_TYPE);
        for (int i = 0; i < salesListing.length(); i++) {
          JSONObject salesObject = salesListing.getJSONObject(i);
          HomeListingPO po = getJacksonObjMapper().readValue(salesObject.toString(), HomeListingPO.class);
          // Jackson maps the listing fields. droneViews is read as a string holding JSON and
          // parsed separately with Gson into a DroneViewPO list.
          po.setDroneViewPOList(new Gson().<List<DroneViewPO>>fromJson(salesObject.getString("droneViews"), new TypeToken<List<DroneViewPO>>() {}.getType()));
          if (po != null) {
            salesListingPOList.add(po);
          }
        }
        JSONArray rentListing =  cobrokeObjects.getJSONObject("listings").getJSONArray(RENT_TYPE);
        for (int i = 0; i < rentListing.length(); i++) {
          JSONObject rentObject = rentListing.getJSONObject(i);
          HomeListingPO po = getJacksonObjMapper().readValue(rentObject.toString(), HomeListingPO.class);
          // Same split parsing as for sales: Jackson for the listing, Gson for the droneViews
          // string.
          po.setDroneViewPOList(new Gson().<List<DroneViewPO>>fromJson(rentObject.getString("droneViews"), new TypeToken<List<DroneViewPO>>() {}.getType()));
          if (po != null) {
            rentListingPOList.add(po);
          }
        }
        // allListingPOList holds the sale entries followed by the rent entries. They are shown
        // together as one section whose id is the empty string.
        allListingPOList = new ArrayList<HomeListingPO>(salesListingPOList);
        allListingPOList.addAll(rentListingPOList);
        if (salesListingPOList != null) {
          setUpListingDetailsSection(allListingPOList, "");
        }
      }
    });
    loadListingTask.execute();
  }

  /**
   * Matches by id. The sale list is searched first and the rent list only if no sale matched, so
   * one deletion removes at most one entry from those two, plus one from the combined list. Each
   * loop breaks right after remove, because going on iterating a list changed in a for-each would
   * throw ConcurrentModificationException.
   */
  protected void handleDeleteResponse(HomeListingPO po) {
    boolean checked = false;
    if (salesListingPOList != null) {
      for (HomeListingPO listing : salesListingPOList) {
        if (listing.getId().equals(po.getId())) {
          salesListingPOList.remove(listing);
          checked = true;
          break;
        }
      }
    }
    
    if (rentListingPOList != null && !checked) {
      for (HomeListingPO listing : rentListingPOList) {
        if (listing.getId().equals(po.getId())) {
          rentListingPOList.remove(listing);
          checked = true;
          break;
        }
      }
    }

    for (HomeListingPO listing : allListingPOList) {
      if (listing.getId().equals(po.getId())) {
        allListingPOList.remove(listing);
        break;
      }
    }

    adapter.notifyDataSetChanged();
  }

  /**
   * Builds or replaces the "S" and "R" sections from the full lists, as opposed to the combined
   * section built after loading.
   */
  protected void showAllListing() {
    setUpListingDetailsSection(salesListingPOList, SALES_TYPE);
    setUpListingDetailsSection(rentListingPOList, RENT_TYPE);
  }
  
  /**
   * Keeps only listings whose seller token string reads as true. Boolean.valueOf gives false for
   * null and for anything but "true" in any case. checkAll is cleared before each section so
   * handleCheckAll leaves every filtered row unchecked, and showCheckbox then turns checkboxes on
   * for all tracked adapters.
   */
  protected void setUpListingDetailsWithSSM() {
    List<HomeListingPO> list = new ArrayList<HomeListingPO>();
    for (HomeListingPO po : salesListingPOList) {
      if (Boolean.valueOf(po.getSellerHasToken())) {
        list.add(po);
      }
    }
    checkAll = false;
    setUpListingDetailsSection(list, SALES_TYPE);
    
    List<HomeListingPO> list2 = new ArrayList<HomeListingPO>();
    for (HomeListingPO po : rentListingPOList) {
      if (Boolean.valueOf(po.getSellerHasToken())) {
        list2.add(po);
      }
    }
    checkAll = false;
    setUpListingDetailsSection(list2, RENT_TYPE);
    showCheckbox();
  }
  
  /**
   * The title carries the list size, e.g. 3 listings give " Listings (3)". updateOrAddSection uses
   * type as the section id. Every call appends its new adapters to the tracking lists, so those
   * lists keep adapters of replaced sections too.
   */
  protected void setUpListingDetailsSection(List<HomeListingPO> listingPOList, String type) {
    titleAdapter = new SearchResultListingSectionTitleAdapter(this, " Listings (" + listingPOList.size() + ")", sortDesc, currentSortOption, initialLoad, showCheckBox);
    titleAdapter.setType(type);
    detailsAdapter = new SearchResultListingDetailsAdapter(this, listingPOList, showCheckBox);
    detailsAdapter.setCallerClass(callerClassName);
    detailsAdapter.setType(type);
    
    detailsAdapterList.add(detailsAdapter);
    titleAdapterList.add(titleAdapter);
    
    if (!StringUtil.isNullOrEmpty(fromSearchListing)) {
      detailsAdapter.setFromSearchListing(fromSearchListing);
    }
    adapter.updateOrAddSection(type, titleAdapter, false, detailsAdapter);
    // Reapplies the current checkAll state to the section just built, so a rebuilt or sorted
    // section keeps the selection mode.
    this.handleCheckAll(checkAll, type);
  }
  
  /**
   * Uses the last section whose id equals type, a null type matching a null id, and whose content
   * is a listing details adapter. The checkbox array is indexed like that adapter's listings. Each
   * listing is first removed from selectedList, so repeated calls add no duplicates. Blacklisted
   * listings are always unchecked. Example: checked true with three listings, the second
   * blacklisted, gives states [true, false, true] and adds the first and third to selectedList.
   */
  public void handleCheckAll(boolean checked, String type) {
    this.checkAll = checked;
    // Only the details adapter of the section with this type is updated
    SearchResultListingDetailsAdapter tempAdapter = null;
    for (MultiSectionsAdapter.Section section : this.adapter.getSections()) {
      if ((type == null ? section.getSectionId() == null : type.equals(section.getSectionId()))
          && section.getContentAdapter() instanceof SearchResultListingDetailsAdapter) {
        tempAdapter = (SearchResultListingDetailsAdapter) section.getContentAdapter();
      }
    }
    if (tempAdapter != null) {
      boolean[] temp = tempAdapter.getCheckBoxState();
      List<HomeListingPO> list = tempAdapter.getListings();
      for (int i = 0; i < list.size(); i++) {
        HomeListingPO po = list.get(i);

        this.removeSelectedListingPO(po);
        if (!po.listingIsBlacklisted()) {
          temp[i] = checked;
          if (checked) {
            this.selectedList.add(po);
          }
        } else {
          temp[i] = false;
        }
      }
      tempAdapter.setCheckBoxState(temp);
      tempAdapter.notifyDataSetChanged();
    }
    this.adapter.notifyDataSetChanged();
  }
  
  /**
   * Run on the UI thread after sorting. It rebuilds the section for the sorted list, refreshes the
   * view and closes the progress dialog.
   */
  class SortingRunnable implements Runnable {
    private List<HomeListingPO> poList;
    String type;

    SortingRunnable(List<HomeListingPO> poList, String type) {
      this.poList = poList;
      this.type = type;
    }

    public void run() {
      setUpListingDetailsSection(poList, type);
      adapter.notifyDataSetChanged();

      hideProgressDialog();
    }
  }
  
  /**
   * "S" selects the sale list and any other type, including null or "", the rent list. sortBy 0 to
   * 3 picks price, PSF, size or date. Any other value leaves the comparator null. The sort option
   * and direction are stored first so the rebuilt section title shows them.
   */
  protected void sortRunnable(int sortBy, final boolean sortDesc, final String type) {

    List<HomeListingPO> listPO;

    if (SALES_TYPE.equals(type)) {
      listPO = this.salesListingPOList;
    } else {
      listPO = this.rentListingPOList;
    }

    this.currentSortOption = sortBy;
    this.sortDesc = sortDesc;

    Comparator comparator = null;
    if (sortBy == 0) {
      comparator = new ListingPOSortByPriceComparator(sortDesc);
    } else if (sortBy == 1) {
      comparator = new ListingPOSortByPSFComparator(sortDesc);
    } else if (sortBy == 2) {
      comparator = new ListingPOSortBySizeComparator(sortDesc);
    } else if (sortBy == 3){
      comparator = new ListingPOSortByDateComparator(sortDesc);
    }

    // Sort
    HomeListingPO[] listingPOs = listPO.toArray(new HomeListingPO[listPO.size()]);
    Arrays.sort(listingPOs, comparator);
    // The list is cleared and refilled in place, not replaced, so the field and anything else
    // holding this list see the new order.
    listPO.clear();
    listPO.addAll(Arrays.asList(listingPOs));

    runOnUiThread(new SortingRunnable(listPO, type));
  }

  /**
   * The flag makes sections built later show checkboxes. The loops update every adapter created so
   * far.
   */
  protected void showCheckbox() {
    this.showCheckBox = true;
    for (SearchResultListingSectionTitleAdapter titleAdapter : titleAdapterList) {
      titleAdapter.setShowCheckBox(true);
    }
    for (SearchResultListingDetailsAdapter detailsAdapter : detailsAdapterList) {
      detailsAdapter.setShowCheckBox(true);
    }

    adapter.notifyDataSetChanged();
  }

  /**
   * Adds a row only for each non-empty value, sale figures before rent figures, and always ends
   * with a fixed "show help" row. The rows fill the section with id "Info", which replaces any
   * earlier one.
   */
  void setUpProjectDetailsSection(BasicInfoPO po) {
    final ProjectPO projectPO = (ProjectPO) po;
    String[] from = new String[] { "description", "data" };
    int[] to = new int[] { R.id.textview_description, R.id.textview_data};
    ArrayList<HashMap<String, String>> values = new ArrayList<HashMap<String, String>>();

    if (!StringUtil.isNullOrEmpty(projectPO.getName())) {
      this.createRow(po, values, getString(R.string.searchResultListings_name), projectPO.getName(), true);
    }

    if (!StringUtil.isNullOrEmpty(projectPO.getPropertyType())) {
      this.createRow(po, values, getString(R.string.searchResultListings_propertyType), projectPO.getPropertyType(), false);
    }
    
    if (!StringUtil.isNullOrEmpty(po.getMedianPSF())) {
      this.createRow(po, values, getString(R.string.searchResultListings_medianPSF), po.getMedianPSF(), false);
    }
    
    if (!StringUtil.isNullOrEmpty(po.getPsfRange())) {
      this.createRow(po, values, getString(R.string.searchResultListings_psfRange), po.getPsfRange(), false);
    }

    if (!StringUtil.isNullOrEmpty(po.getPriceRange())) {
      this.createRow(po, values, getString(R.string.searchResultListings_priceRange), po.getPriceRange(), false);
    }
    
    if (!StringUtil.isNullOrEmpty(projectPO.getRentMedianPSF())) {
      this.createRow(po, values, getString(R.string.searchResultListings_rentMedianPSF), projectPO.getRentMedianPSF(), false);
    }
    
    if (!StringUtil.isNullOrEmpty(projectPO.getRentPSFRange())) {
      this.createRow(po, values, getString(R.string.searchResultListings_rentPsfRange), projectPO.getRentPSFRange(), false);
    }

    if (!StringUtil.isNullOrEmpty(projectPO.getRentPriceRange())) {
      this.createRow(po, values, getString(R.string.searchResultListings_rentPriceRange), projectPO.getRentPriceRange(), false);
    }
    
    this.createRow(po, values, "show help", "show help", false);
    
    SearchResultListingsProjectInfoAdapter infoAdapter = new SearchResultListingsProjectInfoAdapter(
        this, values, R.layout.search_result_by_listings_project_info_row, from, to, projectPO);
    
    SimpleSectionTitleAdapter titleAdapter = new SimpleSectionTitleAdapter(this, getString(R.string.searchResultListings_projectDetails));
    adapter.updateOrAddSection("Info", titleAdapter, false, infoAdapter);
    adapter.notifyDataSetChanged();
  }
  
  /**
   * Turns a position inside a section into a position in the whole list by adding the rows before
   * it. Info adds its title and rows. For "R" the whole "S" section and the "R" title are added.
   * Otherwise only the "S" title is added. Example: Info 1 + 6, "S" 1 + 4, "R" title 1,
   * itemPosition 2 gives 7 + 5 + 1 + 2 = 15.
   */
  public void scrollListViewToSelectedItem(final int itemPosition, final String type) {
    int actualPos = 0;
    for (MultiSectionsAdapter.Section section : this.adapter.getSections()) {
      if ("Info".equals(section.getSectionId())) {
        actualPos += section.getContentAdapter().getCount() + section.getTitleAdapter().getCount();
      }
      if ("R".equals(type)) {
        if ("S".equals(section.getSectionId())) {
          actualPos += section.getContentAdapter().getCount() + section.getTitleAdapter().getCount();
        }
        if ("R".equals(section.getSectionId())) {
          actualPos += section.getTitleAdapter().getCount();
        }
      } else {
        if ("S".equals(section.getSectionId())) {
          actualPos += section.getTitleAdapter().getCount();
        }
      }
    }
    actualPos = actualPos + itemPosition;
    
    final int finalActualPos = actualPos;
    // Scrolls after 600 ms instead of right away.
    listView.postDelayed(new Runnable() {
      @Override
      public void run() {
        listView.smoothScrollToPosition(finalActualPos);
      }
    }, 600);
  }
}
