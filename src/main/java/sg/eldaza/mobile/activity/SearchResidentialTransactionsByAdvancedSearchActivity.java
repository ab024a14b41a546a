/*
 * Runs an advanced search for residential projects and their sale or rent transactions, from
 * criteria passed in the intent. loadProject posts the criteria on a worker thread, then on the UI
 * thread fills the inherited transactionsMap from the shared jsonResponse and shows the projects.
 * Tapping a project opens its units, and loadTransaction fetches one kind of transaction. Both
 * requests go to the same endpoint with action searchProjectsByType and searchType "4", differing
 * in searchByTransaction, "NO" for projects and "Yes" for transactions.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.SearchCriteriaPO;
import sg.eldaza.mobile.helper.SearchResidentialTransactionsHelper;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchResidentialTransactionsByAdvancedSearchActivity extends SearchTransactionsResultProjectsActivity implements
    AdapterView.OnItemClickListener {
  protected static final String PARAM_HDB_TOWN_LIST = "hdbTowns";
  protected static final String PARAM_DISTRICT = "districts";
  protected static final String PARAM_CD_RESEARCH_SUBTYPE_LIST = "cdResearchSubtypes";
  protected static final String PARAM_BUILT = "built";
  protected static final String PARAM_TENURE = "tenureType";
  protected static final String PARAM_TYPE = "type";
  protected static final String PARAM_AGE = "age";
  protected static final String PARAM_AGE_MAX = "ageMax";
  protected static final String PARAM_SEARCH_RADIUS = "searchRadius";
  private String postalCode;
  private SearchCriteriaPO searchCriteriaPO;
  private static final String ACTION_SEARCH_PROJECT_BY_TYPE = "searchProjectsByType";
  private static final String PARAM_SEARCH_BY_TRANSACTION = "searchByTransaction";
  private static final String PARAM_PROJECT_TYPE = "projectType";
  private static final String PARAM_SEARCH_TYPE = "searchType";
  TextView txtKeyword;
  private String keyword;
  private String projectType = "";
  
  @Override
  void getParametersFromIntent() {
    // Reads the criteria object, keyword, postal code and project type. projectType takes the
    // extra's value in place of its "" initializer.
    searchCriteriaPO = (SearchCriteriaPO) getIntent().getSerializableExtra("SearchCriteria");
    keyword = getIntent().getStringExtra("searchText");
    postalCode = getIntent().getStringExtra("postalCode");
    projectType = getIntent().getStringExtra("projectType");
    System.out.println("projectType ******" + projectType);
  }

  /**
   * Sets showViewOption before calling the parent so the parent's view setup can already read it.
   */
  @Override
  void setViews() {
    showViewOption = true;
    super.setViews();
  }

  /**
   * The network call runs on a new thread, and results and errors are posted back to the UI
   * thread. Null criteria values are sent as "", except radius, which defaults to "0".
   * jsonResponse must be set before handleResponse reads it, and handleProjectResult(false) runs
   * only after the map is filled.
   */
  @Override
  void loadProject() {
    showProgressDialog();
    new Thread(new Runnable() {
      public void run() {
        try {
          String url = PackageUtil.getBaseUrl(SearchResidentialTransactionsByAdvancedSearchActivity.this) + "/mobile/android/search.mobile3";

          Map<String, String> parametersMap = new HashMap<String, String>();
          parametersMap.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);
          parametersMap.put(PARAM_PROJECT_TYPE,projectType);
          parametersMap.put(PARAM_SEARCH_TYPE,"4");
          parametersMap.put(PARAM_SEARCH_BY_TRANSACTION,"NO");
          parametersMap.put(PARAM_CD_RESEARCH_SUBTYPE_LIST, searchCriteriaPO.getPropertyType() == null ? "" : searchCriteriaPO.getPropertyType());
          parametersMap.put(PARAM_AGE, searchCriteriaPO.getMinAge() == null ? "" : searchCriteriaPO.getMinAge());
          parametersMap.put(PARAM_AGE_MAX, searchCriteriaPO.getMaxAge() == null ? "" : searchCriteriaPO.getMaxAge());
          parametersMap.put(PARAM_TENURE, searchCriteriaPO.getTenure() == null ? "" : searchCriteriaPO.getTenure());
          parametersMap.put(PARAM_BUILT, searchCriteriaPO.getMinSize() == null ? "" : searchCriteriaPO.getMinSize());
          parametersMap.put("builtMax", searchCriteriaPO.getMaxSize() == null ? "" : searchCriteriaPO.getMaxSize());
          parametersMap.put("typeOfArea", searchCriteriaPO.getTypeOfArea() != null ? searchCriteriaPO.getTypeOfArea() : "");
          parametersMap.put(PARAM_SEARCH_RADIUS, searchCriteriaPO.getRadius() == null ? "0" : searchCriteriaPO.getRadius());
          parametersMap.put("postalCode", postalCode);
          System.out.println("parametersMap******************"+" load Project"+parametersMap);
          jsonResponse = JSONHTTPPoster.doPost(SearchResidentialTransactionsByAdvancedSearchActivity.this, url, parametersMap);
          runOnUiThread(new Runnable() {
            public void run() {
              handleResponse();
              handleProjectResult(false);
              hideProgressDialog();
            }
          });
        } catch (Exception e) {
          runOnUiThread(new ExceptionHandler(SearchResidentialTransactionsByAdvancedSearchActivity.this, e));
        }
      }
    }).start();
  }
  /**
   * Parsing is delegated to the helper, which writes the results into transactionsMap with the
   * lenient Jackson mapper.
   */
  private void handleResponse() {
    SearchResidentialTransactionsHelper.handleSearchResult(this, jsonResponse, getJacksonObjMapper(),
        transactionsMap);
  }
  /**
   * Only project rows open the unit screen. Other items, such as section titles, are ignored. The
   * chosen project and current projectType travel in the intent.
   */
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
    if (adapter.getItem(position) instanceof ProjectPO) {
      ProjectPO projectPO = (ProjectPO) adapter.getItem(position);
      Intent intent = new Intent(SearchResidentialTransactionsByAdvancedSearchActivity.this, SearchResultUnitActivity.class);
      intent.putExtra("ProjectPO", projectPO);
      intent.putExtra("projectType", projectType);
      startActivity(intent);
    }
  }
  /**
   * Clears the list before the request so old rows do not stay while transactions load. The empty
   * response key is passed to the task, and the whole JSON response goes to
   * handleTransactionsResponse with the same isSale flag.
   */
  void loadTransaction(final boolean isSale) {
    adapter.clear();
    System.out.println("Url*****"+PackageUtil.getBaseUrl(this) + "/mobile/android/search.mobile3");
    SimpleRequestResponseTask transactionsTask = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/android/search.mobile3",
        populateSalesTransactionsRequestParameterMap(isSale), "",
        new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
          public void handleResponse(JSONObject jsonObject) throws Exception {
            handleTransactionsResponse(jsonObject, isSale);
          }
        });
    transactionsTask.execute();
  }

  /**
   * The postal code, radius and project type are trimmed. A null radius is sent as "0". price and
   * priceMax are added only when non-empty, and type is "S" for sales and "R" for rent.
   */
  private Map<String, String> populateSalesTransactionsRequestParameterMap(boolean isSale) {
    Map<String, String> params = new HashMap<String, String>();

    params.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);
    params.put("postalCode", postalCode.trim());
    params.put(PARAM_SEARCH_BY_TRANSACTION,"Yes");
    params.put(PARAM_SEARCH_RADIUS, searchCriteriaPO.getRadius() == null ? "0" : searchCriteriaPO.getRadius().trim());
    params.put(PARAM_SEARCH_TYPE,"4");
    params.put(PARAM_PROJECT_TYPE,projectType.trim());
    if (!StringUtil.isNullOrEmpty(price)) {
      params.put("price", price);
    }
    if (!StringUtil.isNullOrEmpty(priceMax)) {
      params.put("priceMax", priceMax);
    }
    if (isSale) {
      params.put(PARAM_TYPE, "S");
    } else {
      params.put(PARAM_TYPE, "R");
    }
    System.out.println("parametersMap******************"+" load transation"+params);
    return params;
  }
}
