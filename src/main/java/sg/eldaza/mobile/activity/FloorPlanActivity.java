/*
 * Shows floor plans in a pager whose swiping is turned off, so pages change only when the code
 * calls setCurrentItem. Each page view carries a PageDataViewHandler as a tag. The pager adapter's
 * finishUpdate calls that handler's loadPage and overrideTitle whenever the current index changes.
 * On the search page, typing at least four characters fetches address suggestions. Picking a
 * suggestion or tapping the search icon fills floorPlanPoList, and tapping a result fetches its
 * floor plans into unitArrayList and moves to the unit page. Tapping a unit stores the raw
 * response through StorageUtil and opens FloorPlanBigPhotoActivity with the unit's index. setViews
 * reads projectPO, so getParametersFromIntent must have run before it.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StorageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ClearableAutoCompleteTextView;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;
import sg.eldaza.mobile.domain.FloorPlanPO;
import sg.eldaza.mobile.domain.FloorPlanPhotoPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class FloorPlanActivity extends BaseActivity {

    private final static int FIRST_PAGE_PROJECT_SEARCH = 0;
    private final static int SECOND_PAGE_AVAILIABLE_FLOOR_PLAN_UNIT = 1;
    private final static int THIRD_PAGE__FLOOR_PLAN_DETAIL = 2;
    /**
     * Tag key for the handler attached to each page view; View.setTag(int, Object) needs an
     * application resource id as its key, so an existing view id is reused here.
     */
    private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;

    /**
     * Views handed to SimplePagerAdapter; a view's index in this list is its pager position, which
     * getPageDataViewHandler relies on to find that page's handler.
     */
    private final List<View> pages = new ArrayList<>();

    ClearableAutoCompleteTextView autoCompleteTextViewSearch;
    ClearableAutoCompleteTextView autoCompleteUnitTextViewSearch;

    FloorPlanSearchAdapter planSearchAdapter;
    TextWatcher textWatcherSearch;

    AdapterView.OnItemClickListener onItemClickListenerSearch;

    /**
     * Latest suggestion request, kept so the next qualifying keystroke can cancel it before
     * starting a new one.
     */
    private SimpleRequestResponseTask taskSearch;
    private ImageView imageViewFloorPlanProjectSearch;

    /**
     * Page index last handled by finishUpdate; -1 means no page has been handled yet, so the first
     * update always loads a page.
     */
    private int currentPage = -1;

    /**
     * Rows shown by the unit adapter; the filter replaces this reference with its result, so it
     * may hold a filtered subset rather than everything last fetched.
     */
    private List<FloorPlanPhotoPO> unitArrayList = new ArrayList<>();
    private FloorPlanUnitAdapter floorPlanUnitAdapter;

    //start layout floor plan search
    private LoadMoreListView listViewFloorPlanSearch;
    private TextView textViewSearchResult;
    /**
     * Rows of the search result adapter; searchFloorPlan and loadRecentSearches each clear it and
     * refill it from their own response.
     */
    private List<FloorPlanPO> floorPlanPoList = new ArrayList<>();
    private ProjectPO projectPO;
    private CustomViewPager viewPagerPages;
    private ImageView imageViewBack;

    /**
     * Search result the user last tapped; the unit page's title shows its project name.
     */
    private FloorPlanPO selectedPO;
    /**
     * Whole response of the latest floor plan fetch; a unit click serializes it into StorageUtil
     * for the big photo screen.
     */
    private JSONObject FloorPlanJson;
    private TextView textViewTitle, textViewSubTitle;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private LoadMoreListView listViewFloorPlanUnit;
    private ViewGroup viewGroupFloorPlanSearch;
    /**
     * Optional intent extra; it is the search query when fromType is "Transaction" and the unit
     * page subtitle when no result was tapped.
     */
    private String address;
    private String fromType;

    private ImageView imageViewSearch;

    @Override
    void getParametersFromIntent() {
        projectPO = (ProjectPO) getIntent().getSerializableExtra("projectPO");
        if (getIntent().hasExtra("address")) {
            address = getIntent().getStringExtra("address");
        }


        if (getIntent().hasExtra("fromType")) {
            fromType = getIntent().getStringExtra("fromType");
        }
    }

    /**
     * Suggestions from the last non-empty autocomplete response, in the same order as the strings
     * shown in the dropdown.
     */
    private final List<AddressResult> searchResult = new ArrayList<>();

    @Override
    int getRootLayout() {
        return R.layout.activity_floor_plan;
    }

    @Override
    void setViews() {

        viewPagerPages = findViewById(R.id.viewPager_pages);
        textViewTitle = this.findViewById(R.id.textView_title);
        textViewSubTitle = this.findViewById(R.id.textViewSubTitle);
        imageViewBack = (ImageView) this.findViewById(R.id.imageView_back);
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        // LruCache with the default sizeOf counts entries, not bytes, so at most 10 bitmaps are
        // kept, whatever their size.
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });
        // The back arrow goes through onBackPressed so it steps back one page before leaving the
        // activity.
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloorPlanActivity.this.onBackPressed();
            }
        });
        /**
         * Initialize the pager views; non-HDB projects only get the unit page
         */

        if (projectPO != null) {
            // A project with a subtype gets one of the two layouts by type; a missing project or
            // subtype always gets the two-page search layout.
            if (!StringUtil.isNullOrEmpty(projectPO.getCdResearchSubtype())) {

                // Integer.parseInt throws NumberFormatException when the subtype is not numeric.
                if (CommonUtil.isHDB(Integer.parseInt(projectPO.getCdResearchSubtype()))) {
                    initializeViewPager();
                } else {
                    // A subtype that CommonUtil.isHDB rejects gets only the unit page, filled by
                    // fetching the project's floor plans by street id at once; goToNextPage is
                    // false because there is no page after it.
                    initializeViewPager2();
                    retrieveFloorPlanTowerViewByProjectOrBlk(projectPO.getId(), null, false);

                }
            } else {
                initializeViewPager();
            }
        } else {
            initializeViewPager();

        }


        return;
    }

    /**
     * Builds the single-page pager: only the unit page, with no page change listener.
     */
    private void initializeViewPager2() {

        pages.clear();

        pages.add(initializeFloorPlanUnit());

        viewPagerPages.setPagingEnabled(false);
        viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
            // finishUpdate also runs on layout passes that keep the same page; the index
            // comparison makes loadPage and overrideTitle run only once for each page change.
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
                int currentPageIndex = viewPagerPages.getCurrentItem();

                if (currentPage == -1 || currentPage != currentPageIndex) {
                    //normal action, leave it to the page adapters
                    PageDataViewHandler pageDataView = getPageDataViewHandler(currentPageIndex);
                    pageDataView.loadPage();
                    pageDataView.overrideTitle();
                }
                currentPage = currentPageIndex;
            }

        });

    }

    /**
     * Builds the two-page pager: search page at index 0 and unit page at index 1, which is the
     * order onBackPressed and the +1 step after a fetch depend on.
     */
    private void initializeViewPager() {

        pages.clear();

        pages.add(initializeFloorPlanSearchPage());
        pages.add(initializeFloorPlanUnit());

        viewPagerPages.setPagingEnabled(false);
        viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
                int currentPageIndex = viewPagerPages.getCurrentItem();

                if (currentPage == -1 || currentPage != currentPageIndex) {
                    //normal action, leave it to the page adapters
                    PageDataViewHandler pageDataView = getPageDataViewHandler(currentPageIndex);
                    pageDataView.loadPage();
                    pageDataView.overrideTitle();
                }
                currentPage = currentPageIndex;
            }


        });
        viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Hides the keyboard on every page switch, so the search field's keyboard does not
                // stay open over the unit list.
                UIUtil.hideKeyboard(FloorPlanActivity.this);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }


    /**
     * Inflates the search page, keeps its child views in fields, and tags it with the handler that
     * wires the search field and fills the result list.
     */
    private View initializeFloorPlanSearchPage() {
        final View view = View.inflate(this, R.layout.floor_plan_search_layout, null);


        listViewFloorPlanSearch = (LoadMoreListView) view.findViewById(R.id.listViewSearchResult);
        autoCompleteTextViewSearch = view.findViewById(R.id.textview_keyword);
        textViewSearchResult = view.findViewById(R.id.textViewSearchResult);
        imageViewFloorPlanProjectSearch = view.findViewById(R.id.searchImageView);
        viewGroupFloorPlanSearch = view.findViewById(R.id.viewGroupFloorPlanSearch);


        view.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

            // Creates the result adapter and the suggestion listeners only on the first call and
            // reuses them after that; it then attaches the adapter, the text watcher and the click
            // listeners.
            public void refreshPage() {
                if (planSearchAdapter == null) {
                    planSearchAdapter = new FloorPlanSearchAdapter(FloorPlanActivity.this);
                }
                listViewFloorPlanSearch.setAdapter(planSearchAdapter);
                planSearchAdapter.notifyDataSetChanged();
                if (textWatcherSearch == null) {
                    textWatcherSearch = new SearchTextWatcher();
                }
                if (onItemClickListenerSearch == null) {
                    onItemClickListenerSearch = new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            UIUtil.removeKeyboard(FloorPlanActivity.this, autoCompleteTextViewSearch);
                            clickSearchSuggestion(position);
                        }
                    };
                    autoCompleteTextViewSearch.setOnItemClickListener(onItemClickListenerSearch);
                }
                autoCompleteTextViewSearch.addTextChangedListener(textWatcherSearch);
                autoCompleteTextViewSearch.setOnItemClickListener(onItemClickListenerSearch);
                // The search icon sends whatever text is typed, trimmed or not, with no
                // four-character minimum like the one on suggestions.
                imageViewFloorPlanProjectSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String autocompleteText = autoCompleteTextViewSearch.getText().toString();
                        searchFloorPlan(autocompleteText);
                    }
                });

            }

            @Override
            public String validateData() {
                return null;
            }

            @Override
            public void setTopRightAction(TextView view) {


            }


            // Runs refreshPage first so that planSearchAdapter exists before any search response
            // arrives.
            public void loadPage() {
                refreshPage();
                if ((projectPO != null) && (!StringUtil.isNullOrEmpty(projectPO.getName()))) {

                    // Coming from a transaction hides the search bar and searches the passed
                    // address directly; any other case shows the bar and lists recent searches.
                    if ("Transaction".equalsIgnoreCase(fromType)) {
                        viewGroupFloorPlanSearch.setVisibility(View.GONE);
                        final String autocompleteText = address;
                        searchFloorPlan(autocompleteText);


                    } else {
                        viewGroupFloorPlanSearch.setVisibility(View.VISIBLE);
                        loadRecentSearches();
                    }

                } else {
                    viewGroupFloorPlanSearch.setVisibility(View.VISIBLE);
                    loadRecentSearches();
                }
            }

            @Override
            public void overrideTitle() {

                // The search page has no subtitle, so it is cleared and hidden in case the unit
                // page had set one.
                textViewTitle.setText("Floor Plan");
                textViewSubTitle.setText("");
                textViewSubTitle.setVisibility(View.GONE);

            }


        });
        return view;
    }

    private void clickSearchSuggestion(int position) {
        // The dropdown may show only some suggestions, so the text is read from the shown rows.
        String displayText = (String) autoCompleteTextViewSearch.getAdapter().getItem(position);
        searchFloorPlan(displayText);
    }

    /**
     * Asks for the first 50 floor plan matches for the text and replaces the search list with
     * them.
     */
    private void searchFloorPlan(String autocompleteText) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "searchFloorPlans");
        params.put("query", autocompleteText);
        params.put("source", "floorplanSearch");
        params.put("firstResultIndex", "0");
        params.put("numResults", "50");
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/floorplan.mobile3", params, "entries", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject result) throws Exception {

                // The anonymous TypeToken subclass keeps the generic List<FloorPlanPO> type, which
                // Gson needs to build typed elements instead of maps.
                Type floorPlanListType = new TypeToken<List<FloorPlanPO>>() {
                }.getType();
                List<FloorPlanPO> entries = new Gson().fromJson(result.getString("entries"), floorPlanListType);
                floorPlanPoList.clear();
                floorPlanPoList.addAll(entries);
                // Depends on planSearchAdapter having been created by the search page's
                // refreshPage.
                planSearchAdapter.notifyDataSetChanged();
                textViewSearchResult.setText("Search Results");

                System.out.println("json result 2 from VALUATION_GET_PROPERTY_TYPE" + result.toString());
            }
        });
        task.setCloseWhenError(false);
        task.execute();


    }

    private void FloorPlanSearchFromTransactions(String autocompleteText) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "searchFloorPlans");
        params.put("query", autocompleteText);
        params.put("source", "floorplanSearch");
        params.put("firstResultIndex", "0");
        params.put("numResults", "50");
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/floorplan.mobile3", params, "entries", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject result) throws Exception {

                Type floorPlanSet = new TypeToken<List<FloorPlanPO>>() {
                }.getType();
                List<FloorPlanPO> entries = new Gson().fromJson(result.getString("entries"), floorPlanSet);
                floorPlanPoList.clear();
                floorPlanPoList.addAll(entries);
                planSearchAdapter.notifyDataSetChanged();
                textViewSearchResult.setText("Search Results");

                System.out.println("json result 2 from VALUATION_GET_PROPERTY_TYPE" + result.toString());
            }
        });
        task.setCloseWhenError(false);
        task.execute();


    }


    /**
     * Inflates the unit page; its handler binds the unit adapter, filters as the user types, and
     * sets the subtitle.
     */
    private View initializeFloorPlanUnit() {
        View floorPlanUnit = View.inflate(this, R.layout.floor_plan_unit_layout, null);

        autoCompleteUnitTextViewSearch = floorPlanUnit.findViewById(R.id.textview_keyword_unit);
        listViewFloorPlanUnit = (LoadMoreListView) floorPlanUnit.findViewById(R.id.listViewUnitSearchResult);

        floorPlanUnit.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            public void refreshPage() {

            }

            @Override
            public String validateData() {
                return null;
            }

            @Override
            public void setTopRightAction(TextView view) {

            }


            // Creates the unit adapter on first load and reattaches it each time, so rows fetched
            // while the page was not yet loaded are shown now.
            public void loadPage() {
                if (floorPlanUnitAdapter == null) {
                    floorPlanUnitAdapter = new FloorPlanUnitAdapter(FloorPlanActivity.this);
                }
                listViewFloorPlanUnit.setAdapter(floorPlanUnitAdapter);
                floorPlanUnitAdapter.notifyDataSetChanged();
                autoCompleteUnitTextViewSearch.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String text = s.toString();
                        // Every edit runs the adapter's filter with the whole current text, so the
                        // result always reflects the full string and not just the last change.
                        floorPlanUnitAdapter.getFilter().filter(text);
                    }
                });
                refreshPage();
            }

            // Subtitle order: the tapped result's project name first, then the address extra; if
            // neither is set the subtitle is hidden.
            @Override
            public void overrideTitle() {
                textViewTitle.setText("Floor Plan");
                if (selectedPO != null) {
                    textViewSubTitle.setText(selectedPO.projectName);
                    textViewSubTitle.setVisibility(View.VISIBLE);
                } else {
                    if (address != null) {
                        textViewSubTitle.setText(address);
                        textViewSubTitle.setVisibility(View.VISIBLE);
                    } else {
                        textViewSubTitle.setVisibility(View.GONE);
                    }


                }
            }

        });
        return floorPlanUnit;
    }

    /**
     * Fetches the site maps, elevation charts and unit floor plans for a project street id or a
     * postal code into unitArrayList, and moves one page forward when asked and rows were found.
     */
    private void retrieveFloorPlanTowerViewByProjectOrBlk(String projectId, String postalCode, final Boolean goToNextPage) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "getFloorplanByProjectOrPostalCode");
        // Only non-empty keys are sent: HDB results pass a postal code and others a street id, so
        // normally just one of them is present.
        if (!StringUtil.isNullOrEmpty(projectId))
            params.put("crunchResearchStreetId", projectId);
        if (!StringUtil.isNullOrEmpty(postalCode))
            params.put("postalCode", postalCode);

        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/floorplan.mobile3", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject result) throws Exception {
                FloorPlanJson = result;
                unitArrayList.clear();
                if (floorPlanUnitAdapter != null)
                    floorPlanUnitAdapter.mOriginalValues = null;
                Type floorPlanPhotoListType = new TypeToken<List<FloorPlanPhotoPO>>() {
                }.getType();
                // Rows are appended in a fixed order: site maps, then elevation charts, then unit
                // photos. For example, with 2 site maps and 1 elevation chart the first unit photo
                // is at index 3, and that index is what the click handler passes on.
                if (result.has("siteMaps")) {
                    Type stringListType = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> siteMaps = new Gson().fromJson(result.getString("siteMaps"), stringListType);
                    for (String cont : siteMaps) {
                        FloorPlanPhotoPO floorPlanPhoto = new FloorPlanPhotoPO(cont, " SiteMap", "");
                        unitArrayList.add(floorPlanPhoto);
                    }
                }

                if (result.has("elevationCharts")) {
                    Type stringListType = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> siteMaps = new Gson().fromJson(result.getString("elevationCharts"), stringListType);
                    for (String cont : siteMaps) {
                        FloorPlanPhotoPO floorPlanPhoto = new FloorPlanPhotoPO(cont, "Elevation Chart", "");
                        unitArrayList.add(floorPlanPhoto);
                    }
                }

                if (result.has("floorPlanPhotos")) {
                    List<FloorPlanPhotoPO> floorPlanPhotos = new Gson().fromJson(result.getString("floorPlanPhotos"), floorPlanPhotoListType);
                    unitArrayList.addAll(floorPlanPhotos);
                }

                // Navigation happens only when there is at least one row; an empty result shows
                // the "Coming soon" toast and stays on the current page.
                if (unitArrayList.size() > 0) {
                    if (goToNextPage) {
                        int currentPageIndex = viewPagerPages.getCurrentItem();
                        // From the search page at index 0 this moves to the unit page at index 1,
                        // whose loadPage then binds the new rows.
                        viewPagerPages.setCurrentItem(currentPageIndex + 1, true);
                    }
                } else {
                    System.out.println("show Toast ");
                    showToast();
                }

                // The adapter is still null if the unit page has never loaded; its later loadPage
                // attaches it and refreshes instead.
                if (floorPlanUnitAdapter != null)
                    floorPlanUnitAdapter.notifyDataSetChanged();

            }
        });
        task.setCheckResponse(false);
        task.setShowProgressBar(false);
        task.execute();
    }

    private void showToast() {
        Toast toast = Toast.makeText(this, "Coming soon", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * Looks up the handler tagged on the page view at that pager index; the cast gives null for a
     * view with no tag, and the caller then fails.
     */
    private PageDataViewHandler getPageDataViewHandler(int pageIndex) {
        View currentPage = this.pages.get(pageIndex);
        return (PageDataViewHandler) currentPage.getTag(KEY_PAGE_DATA_VIEW_HANDLER);
    }


    /**
     * Fetches address suggestions for the search field after each edit once the trimmed text has
     * at least four characters.
     */
    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String qs = s.toString().trim();
            // For example, "abc" sends nothing while "abcd" sends a request for up to 50
            // suggestions.
            if (qs.length() >= 4) {
                Map<String, String> params = new HashMap<>();
                params.put("query", qs);
                params.put("source", "floorplanSearch");
                params.put("limit", "50");

                // Cancelling the previous task keeps a slower, older response from overwriting the
                // suggestions for the newer text.
                if (taskSearch != null) {
                    taskSearch.cancel(true);
                }
                taskSearch = new SimpleRequestResponseTask(FloorPlanActivity.this, PackageUtil.getBaseUrl(FloorPlanActivity.this) + "/common/autolocation.suggestions",
                        params, "entries", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject result) throws Exception {
                        Type addressListType = new TypeToken<List<AddressResult>>() {
                        }.getType();
                        List<AddressResult> resultAddress = new Gson().fromJson(result.getString("entries"), addressListType);
                        // An empty response leaves the previous suggestions and searchResult as
                        // they were.
                        if (!resultAddress.isEmpty()) {
                            searchResult.clear();
                            List<String> autoCompleteTextResult = new ArrayList<>();
                            for (AddressResult userResult : resultAddress) {
                                searchResult.add(userResult);
                                autoCompleteTextResult.add(userResult.displayText);
                            }
                            // A new adapter is built for each response instead of changing the old
                            // one, so the dropdown shows only this response's strings.
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(FloorPlanActivity.this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, autoCompleteTextResult);
                            autoCompleteTextViewSearch.setAdapter(arrayAdapter);
                            arrayAdapter.notifyDataSetChanged();
                        }
                    }

                });
                taskSearch.setCloseWhenError(false);
                taskSearch.setShowProgressBar(false);
                taskSearch.setSuppressException(true);
                taskSearch.execute();
            }
        }
    }

    /**
     * Binds floorPlanPoList to result rows and, on tap, starts the floor plan fetch for the tapped
     * project.
     */
    private class FloorPlanSearchAdapter extends SimpleBaseAdapter {
        Context appContext;
        sg.eldaza.mobile.image.ImageLoader imageLoader;
        List<String> tenureCode = new ArrayList<>();
        List<String> tenureDescription = new ArrayList<>();
        List<String> propertyTypeKeys = new ArrayList<>();
        List<String> propertyTypeValues = new ArrayList<>();

        /**
         * Loads paired resource arrays: a code at index i in one list is looked up by index i in
         * its partner, so each pair must keep the same order and length.
         */
        public FloorPlanSearchAdapter(Context appContext) {
            this.appContext = appContext;
            imageLoader = new sg.eldaza.mobile.image.ImageLoader(appContext);
            String[] tenureArray = FloorPlanActivity.this.getResources().getStringArray(R.array.tenureCode);
            List<String> tenureCodeList = new ArrayList<String>(Arrays.asList(tenureArray));
            tenureCode = tenureCodeList;


            String[] tenureDescriptionArray = FloorPlanActivity.this.getResources().getStringArray(R.array.tenureDescription);
            List<String> tenureDescriptionList = new ArrayList<String>(Arrays.asList(tenureDescriptionArray));
            tenureDescription = tenureDescriptionList;

            String[] propertyTypeKeys = FloorPlanActivity.this.getResources().getStringArray(R.array.cdResearchSubTypeKey);
            List<String> propertyTypeKeyList = new ArrayList<String>(Arrays.asList(propertyTypeKeys));
            this.propertyTypeKeys = propertyTypeKeyList;
            String[] propertyTypeValue = FloorPlanActivity.this.getResources().getStringArray(R.array.cdResearchSubTypeValue);
            List<String> propertyTypeValueList = new ArrayList<String>(Arrays.asList(propertyTypeValue));
            this.propertyTypeValues = propertyTypeValueList;
        }

        @Override
        public int getCount() {
            return floorPlanPoList.size();
        }

        @Override
        public View getView(int arg0, View view, ViewGroup parent) {
            if (view == null) {
                view = View.inflate(appContext, R.layout.search_floor_plan_row_layout, null);
            }
            final FloorPlanPO po = floorPlanPoList.get(arg0);

            ImageView imageViewProjectPhoto = (ImageView) view.findViewById(R.id.imageViewProject);
            TextView textViewProjectName = (TextView) view
                    .findViewById(R.id.textViewProject);
            TextView textViewPhoneNumber = (TextView) view
                    .findViewById(R.id.textViewAddress);

            TextView textViewPropertyType = (TextView) view
                    .findViewById(R.id.textViewPropertyType);

            TextView textViewTenure = (TextView) view
                    .findViewById(R.id.textViewTenure);

            TextView textViewYearBuilt = (TextView) view
                    .findViewById(R.id.textViewBuiltYear);

            TextView textViewUnits = (TextView) view
                    .findViewById(R.id.textViewUnits);
            // Rows are recycled, so these fields are reset before filling; otherwise a row without
            // a value would show the last item's text.
            textViewYearBuilt.setText("");
            textViewUnits.setText("");
            textViewTenure.setText("");
            textViewPropertyType.setText("");

            if (!StringUtil.isNullOrEmpty(po.thumbnailUrl)) {
                // Absolute http or https URLs are used as they are, and anything else is treated
                // as a path under the base URL. In both cases spaces become %20, so "/img/a b.jpg"
                // loads from the base URL plus "/img/a%20b.jpg".
                if (URLUtil.isHttpUrl(po.thumbnailUrl) || URLUtil.isHttpsUrl(po.thumbnailUrl)) {
                    imageLoader.DisplayImage(po.thumbnailUrl.replace(" ", "%20"), imageViewProjectPhoto);
                } else
                    imageLoader.DisplayImage(PackageUtil.getBaseUrl(appContext) + po.thumbnailUrl.replace(" ", "%20"), imageViewProjectPhoto);
            }


            if (!StringUtil.isNullOrEmpty(po.projectName)) {
                textViewProjectName.setText(po.projectName);
            }

            if (!StringUtil.isNullOrEmpty(po.streetName)) {
                textViewPhoneNumber.setText(po.streetName);
                textViewPhoneNumber.setVisibility(View.VISIBLE);
            } else
                textViewPhoneNumber.setVisibility(View.GONE);


            if (!StringUtil.isNullOrEmpty(po.tenureCode)) {

            }


            if (!StringUtil.isNullOrEmpty(po.builtYear)) {
                textViewYearBuilt.setText(po.builtYear + "(Built)");

            }

            if (!StringUtil.isNullOrEmpty(po.numUnits)) {

                textViewUnits.setText(po.numUnits + " Units");
            }

            // HDB types show "HDB". Condo and apartment types show their mapped name, with
            // "Condominium" shortened to "Condo". Other types, or codes missing from the key list,
            // leave the label empty.
            if (!StringUtil.isNullOrEmpty(po.cdResearchSubtype)) {

                if (CommonUtil.isHDB(Integer.parseInt(po.cdResearchSubtype))) {
                    textViewPropertyType.setText("HDB");


                } else if (CommonUtil.isCondoAndApartment(Integer.parseInt(po.cdResearchSubtype))) {
                    if (propertyTypeKeys.contains(po.cdResearchSubtype)) {
                        int index = propertyTypeKeys.indexOf(po.cdResearchSubtype);
                        String propertVal = propertyTypeValues.get(index);

                        if ("Condominium".equalsIgnoreCase(propertVal)) {
                            textViewPropertyType.setText("Condo");
                        } else {
                            textViewPropertyType.setText(propertVal);
                        }
                    }

                }

            }


            // The description is picked by the code's index in the paired tenure arrays; an
            // unknown code leaves the label empty.
            if (!StringUtil.isNullOrEmpty(po.tenureCode) && tenureCode.contains(po.tenureCode)) {

                int index = tenureCode.indexOf(po.tenureCode);
                String tenureDescrip = tenureDescription.get(index);
                textViewTenure.setText(tenureDescrip);


            }


            // An HDB result with a postal code fetches by postal code; every other result fetches
            // by street id. A result with neither value does nothing when tapped, though it is
            // still stored as selectedPO.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPO = po;
                    if (!StringUtil.isNullOrEmpty(po.cdResearchSubtype)) {
                        if (CommonUtil.isHDB(Integer.parseInt(po.cdResearchSubtype)) && !StringUtil.isNullOrEmpty(po.postalCode)) {
                            retrieveFloorPlanTowerViewByProjectOrBlk(null, po.postalCode, true);
                        } else {
                            if (!StringUtil.isNullOrEmpty(po.crunchResearchStreetId))
                                retrieveFloorPlanTowerViewByProjectOrBlk(po.crunchResearchStreetId, null, true);
                        }
                    } else {
                        if (!StringUtil.isNullOrEmpty(po.crunchResearchStreetId))
                            retrieveFloorPlanTowerViewByProjectOrBlk(po.crunchResearchStreetId, null, true);
                    }
                }
            });

            return view;
        }
    }

    /**
     * Binds unitArrayList to floor plan rows and filters them by the same label that each row
     * shows.
     */
    private class FloorPlanUnitAdapter extends SimpleBaseAdapter implements Filterable {
        Context appContext;
        /**
         * Copy of the full row list, taken on the first filter after a fetch; null means no filter
         * has run since the last fetch.
         */
        private List<FloorPlanPhotoPO> mOriginalValues;


        private FloorPlanUnitAdapter(Context appContext) {
            this.appContext = appContext;
        }

        @Override
        public int getCount() {
            return unitArrayList.size();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                view = View.inflate(appContext, R.layout.floor_plan_unit_row_layout, null);
            }
            // Rows with a site map or elevation chart URL show their file type and that image; the
            // other rows are unit floor plans with a label built from block, floor, unit and size.
            final FloorPlanPhotoPO po = unitArrayList.get(position);
            if (!StringUtil.isNullOrEmpty(po.siteMapOrElevationCharts)) {

                TextView floorPlanTitle = (TextView) view.findViewById(R.id.textViewUnitInfo);
                NetworkImageView networkImageView = (NetworkImageView) view.findViewById(R.id.imageViewFloorPlan);

                floorPlanTitle.setText(po.fileType);
                if (!StringUtil.isNullOrEmpty(po.siteMapOrElevationCharts)) {
                    networkImageView.setImageUrl(po.siteMapOrElevationCharts.replace(" ", "%20"), mImageLoader);
                } else {
                    networkImageView.setImageUrl(po.siteMapOrElevationCharts.replace(" ", "%20"), mImageLoader);
                }
            } else {

                TextView floorPlanTitle = (TextView) view.findViewById(R.id.textViewUnitInfo);
                String unitInfo = "";

                // For example, blk "12", floor "05" and unit "34" give "Blk 12 #05-34"; with no
                // unit it becomes "Blk 12 Level 05". A size of 850 then adds " (850) sqft" for a
                // project floor plan id or " (850) sqm" for an HDB floor plan id.
                if (!StringUtil.isNullOrEmpty(po.blk)) {
                    unitInfo = "Blk " + po.blk;
                }

                if (!StringUtil.isNullOrEmpty(po.floorNo)) {

                    if (!StringUtil.isNullOrEmpty(po.unitNo)) {
                        unitInfo = unitInfo + " #" + po.floorNo + "-" + po.unitNo;
                    } else {
                        unitInfo = unitInfo + " Level " + po.floorNo;
                    }
                }

                if (!StringUtil.isNullOrEmpty(po.size)) {
                    if (!StringUtil.isNullOrEmpty(po.crunchResearchProjectPhotosUnitFloorplanId)) {
                        unitInfo = unitInfo + " (" + po.size + ") sqft";
                    } else if (!StringUtil.isNullOrEmpty(po.crunchResearchHdbFloorPlansId)) {
                        unitInfo = unitInfo + " (" + po.size + ") sqm";
                    }
                }
                floorPlanTitle.setText(unitInfo);
                NetworkImageView networkImageView = (NetworkImageView) view.findViewById(R.id.imageViewFloorPlan);
                System.out.println("po.urlThumbnail " + po.urlThumbnail);
                // The thumbnail is preferred, and the full image URL is used only when there is no
                // thumbnail.
                if (!StringUtil.isNullOrEmpty(po.urlThumbnail)) {

                    networkImageView.setImageUrl(po.urlThumbnail.replace(" ", "%20"), mImageLoader);
                } else {
                    networkImageView.setImageUrl(po.url.replace(" ", "%20"), mImageLoader);
                }

            }


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a filter has run, the index comes from the unfiltered snapshot, so the
                    // big photo screen gets the row's position in the full fetched order and not
                    // in the filtered list.
                    if (FloorPlanJson != null) {
                        Intent intent = new Intent(FloorPlanActivity.this, FloorPlanBigPhotoActivity.class);
                        StorageUtil.setFloorPlanData(FloorPlanJson.toString());
                        int index = mOriginalValues != null ? mOriginalValues.indexOf(po) : position;
                        intent.putExtra("FLOOR_PLAN_SELECTED", index);
                        startActivity(intent);
                    }
                }
            });

            return view;
        }

        /**
         * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
         * unitArrayList is replaced only on the UI thread.
         */
        @Override
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The adapter now reads the result list itself; for an empty constraint that
                    // is the mOriginalValues object.
                    unitArrayList = (ArrayList<FloorPlanPhotoPO>) results.values; // has the filtered values
                    notifyDataSetChanged();  // notifies the data with new filtered values
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                    ArrayList<FloorPlanPhotoPO> FilteredArrayNames = new ArrayList<FloorPlanPhotoPO>();

                    // The snapshot is taken from unitArrayList as it is now, before any filtering
                    // has replaced it.
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<FloorPlanPhotoPO>();
                        mOriginalValues.addAll(unitArrayList);
                    }

                    /*
                     * An empty constraint returns the original values,
                     * otherwise the units whose label starts with the constraint
                     */
                    if (constraint == null || constraint.length() == 0) {

                        // set the Original result to return
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    } else {
                        // Matching is a case-insensitive prefix test on the built label. For
                        // example, "blk 12" matches "Blk 12 #05-34", but "#05" does not, because
                        // that label starts with "Blk".
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String unitInfo = "";
                            String blk = mOriginalValues.get(i).blk;
                            String floorNo = mOriginalValues.get(i).floorNo;
                            String unitNo = mOriginalValues.get(i).unitNo;

                            String pesSize = mOriginalValues.get(i).pesSize;

                            if (!StringUtil.isNullOrEmpty(blk)) {
                                unitInfo = "Blk " + blk;
                            }

                            if (!StringUtil.isNullOrEmpty(floorNo)) {

                                if (!StringUtil.isNullOrEmpty(unitNo)) {
                                    unitInfo = unitInfo + " #" + floorNo + "-" + unitNo;
                                } else {
                                    unitInfo = unitInfo + " Level " + floorNo;
                                }

                            }

                            if (!StringUtil.isNullOrEmpty(pesSize)) {
                                if (!StringUtil.isNullOrEmpty(mOriginalValues.get(i).crunchResearchProjectPhotosUnitFloorplanId)) {
                                    unitInfo = unitInfo + " (" + mOriginalValues.get(i).size + ") sqft";
                                } else if (!StringUtil.isNullOrEmpty(mOriginalValues.get(i).crunchResearchHdbFloorPlansId)) {
                                    unitInfo = unitInfo + " (" + mOriginalValues.get(i).size + ") sqm";
                                }
                            }
                            // Rows whose label is empty, such as site maps without block or floor
                            // data, are dropped by any non-empty constraint.
                            if (!StringUtil.isNullOrEmpty(unitInfo)) {
                                if (unitInfo.toLowerCase().startsWith(constraint.toString()))  {
                                    FilteredArrayNames.add(mOriginalValues.get(i));
                                }
                            }


                        }


                        // set the Filtered result to return
                        results.count = FilteredArrayNames.size();
                        results.values = FilteredArrayNames;
                    }
                    return results;
                }
            };
        }
    }

    @Override
    public void onBackPressed() {

        int currentPage = viewPagerPages.getCurrentItem();
        if (currentPage > 0) {
            viewPagerPages.setCurrentItem(currentPage - 1, true);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Suggestion entry filled by Gson through field names that match the response keys; only
     * displayText is shown in the dropdown.
     */
    private class AddressResult {
        private String id;
        private String displayText;
        private String type;
        private String propertyType;
    }

    /**
     * Fills the search list with the user's recent searches and labels it "Recent Searches"; if
     * the response has no "result" key, the list stays as it was.
     */
    private void loadRecentSearches() {

        Map<String, String> params = new HashMap<>();
        params.put("action", "loadRecentSearches");

        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/floorplan.mobile3", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject result) throws Exception {

                if (result.has("result")) {

                    Type floorPlanListType = new TypeToken<List<FloorPlanPO>>() {
                    }.getType();
                    List<FloorPlanPO> entries = new Gson().fromJson(result.getString("result"), floorPlanListType);
                    floorPlanPoList.clear();
                    floorPlanPoList.addAll(entries);
                    planSearchAdapter.notifyDataSetChanged();
                    textViewSearchResult.setText("Recent Searches");
                }


            }
        });
        task.setCheckResponse(false);
        task.execute();
    }

    /**
     * Shows the floor plan disclaimer dialog; its public single-View signature is the form an
     * android:onClick layout attribute needs.
     */
    public void showDisclaimer(View view) {
        UIUtil.getAlertDialog(this, "Disclaimer", "We offer these floor plans as a free service to Homefinder users. Please use the materials at your own discretion and risk. Homefinder does not guarantee the accuracy of these floor plans, site plans or any images displayed. Homefinder shall not be held liable for any losses. If you have any questions or feedback, please contact us at 60000000 or email us at support@homefinder.example.").show();
    }
}
