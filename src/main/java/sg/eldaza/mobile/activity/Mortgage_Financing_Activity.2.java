package sg.eldaza.mobile.activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Screen for the mortgage financing flow, shown as a non-swipeable sequence of pages held in a
 * ViewPager. An existing portfolio item is loaded from the server first, and a new one starts from
 * a fixed set of blank pages.
 */
public class Mortgage_Financing_Activity extends BaseActivity {
    List<ClientPortfolioConsentPO> portfolioConsentsList;
    List<ClientPortfolioConsentPO> portfolioConsentsListMortgage;
    List<ClientPortfolioConsentPO> portfolioConsentsListRefinancing;
    List<ClientPortfolioItemPO> clientPortfolioItemPOList;
    List<ClientPortfolioItemPO> clientPortfolioItemPOListRefinancing;
    ClientPortfolioPO clientPortfolioPO;
    ClientPortfolioItemPO portfolioItemPO;
    ApplicationPO mortgage_analysis_applicationPO;
    ApplicationPO ipa_applicationPO;
    ApplicationPO lo_applicationPO;
    String mortgageCommonData;
    String lastDateUpd;
    private boolean isNewLoan;
    private CustomViewPager viewPagerPages;
    private final List<View> pages = new ArrayList<>();
    private int currentPage = -1;



    /**
     * Builds the pages and adapter. With a portfolioItemPO the server is asked for the portfolio's
     * items and consents and the pager is set up only inside the response callback, so it has no
     * adapter until that response arrives. Without one, six pages are set up at once.
     */
    private void initializeViewPager() {
        if(portfolioItemPO != null){
            Map<String, String> params = new HashMap<>();
            params.put("action", "loadClientPortfolioItemsAndConsents");

            if(clientPortfolioPO != null){
                params.put("portfolioId", String.valueOf(clientPortfolioPO.id));
            }else {
                // A portfolio item can exist without a loaded portfolio, and in that case an empty
                // id is sent.
                params.put("portfolioId", "");
            }
            new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/client.cobroke", params, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject responseData) throws Exception {
                    // A null response leaves every field as it was and sets no adapter.
                    if (responseData != null) {
                        Type type = new TypeToken<List<ClientPortfolioConsentPO>>() {}.getType();
                        portfolioConsentsList = new ArrayList<ClientPortfolioConsentPO>();

                        // getString throws if "portfolioConsents" is absent, which ends
                        // handleResponse before any items are read.
                        portfolioConsentsList = new Gson().fromJson(responseData.getString("portfolioConsents"), type);
                        if(portfolioConsentsList.size() > 0){

                            // consent type 1 goes to the mortgage list, type 2 to the refinancing list
                            for(ClientPortfolioConsentPO clientPortfolioConsentPO : portfolioConsentsList) {
                                if (clientPortfolioConsentPO.type == 1) {
                                    portfolioConsentsListMortgage = new ArrayList<>();
                                    portfolioConsentsListMortgage.add(clientPortfolioConsentPO);
                                } else if (clientPortfolioConsentPO.type == 2) {
                                    portfolioConsentsListRefinancing = new ArrayList<>();
                                    portfolioConsentsListRefinancing.add(clientPortfolioConsentPO);
                                }
                            }
                        }

                        // portfolioItems is optional. When it is missing or null, only the
                        // consents are loaded and no adapter is set.
                        if (responseData.has("portfolioItems") && !responseData.isNull("portfolioItems")) {
                            JSONObject portfolioItems = responseData.getJSONObject("portfolioItems");
                            Type type_clientPortfolioItems = new TypeToken<List<ClientPortfolioItemPO>>() {}.getType();

                            // load items
                            Map<String, String> clientPortfolio = new HashMap<>();
                            for (Iterator<String> iterator = portfolioItems.keys(); iterator.hasNext(); ) {
                                String mapKey = iterator.next();
                                clientPortfolio.put(mapKey, portfolioItems.getString(mapKey));

                                // Only the key matching the flow is used: "1" for a new loan, "6"
                                // for refinancing. Any other key is only copied into
                                // clientPortfolio.
                                if (mapKey.equals("1") && isNewLoan) {
                                    clientPortfolioItemPOList = new Gson().fromJson(portfolioItems.getString("1"), type_clientPortfolioItems);

                                    // The same array is read twice: Gson gives the typed items,
                                    // and org.json gives mortgageCommon as raw JSON text and
                                    // dateUpd as a plain string.
                                    JSONArray jsonArray = portfolioItems.getJSONArray("1");
                                    for(int i = 0; i < jsonArray.length(); i++){
                                        // The cast requires every array element to be a JSON
                                        // object, or a ClassCastException ends the handler.
                                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                                        if (jsonObject.has("mortgageCommon") && !jsonObject.isNull("mortgageCommon")) {
                                            JSONObject mortgageAnalysis = jsonObject.getJSONObject("mortgageCommon");
                                            // If the array has several entries, the last one
                                            // carrying mortgageCommon wins.
                                            mortgageCommonData = mortgageAnalysis.toString();
                                        }

                                        if (jsonObject.has("dateUpd") && !jsonObject.isNull("dateUpd")) {
                                            lastDateUpd = jsonObject.getString("dateUpd");
                                        }

                                        portfolioItemPO = clientPortfolioItemPOList.get(0);   // currently only one application for one portfolio

                                        // re-assignment of loaded data: type 3 analysis, type 1 IPA, types 2 and 5 loan application
                                        for (ApplicationPO item : portfolioItemPO.subitems) {
                                            // If several subitems share a type, the last one wins.
                                            // Types other than 1, 2, 3 and 5 are ignored.
                                            if (item.applicationType == 3) {
                                                mortgage_analysis_applicationPO = item;
                                            } else if (item.applicationType == 1) {
                                                ipa_applicationPO = item;
                                            } else if (item.applicationType == 2 || item.applicationType == 5) {
                                                lo_applicationPO = item;
                                            }
                                        }

                                        // Clearing first keeps a repeated pass from appending
                                        // duplicate pages to the shared list.
                                        pages.clear();
                                        pages.add(initializeFinance());
                                        viewPagerPages.setPagingEnabled(false);
                                        viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
                                            @Override
                                            public void finishUpdate(ViewGroup container) {
                                                super.finishUpdate(container);
                                                int currentPageIndex = viewPagerPages.getCurrentItem();
                                                // finishUpdate runs on every adapter update, not
                                                // only on page changes. This guard makes loadPage
                                                // and overrideTitle run once per page change, and
                                                // the initial -1 forces them to run on the very
                                                // first update.
                                                if (currentPage == -1 || currentPage != currentPageIndex) {
                                                    getPageDataViewHandler(currentPageIndex).loadPage();
                                                    getPageDataViewHandler(currentPageIndex).overrideTitle();
                                                }
                                                currentPage = currentPageIndex;
                                            }
                                        });
                                        // setOnPageChangeListener keeps a single listener, so each
                                        // pass replaces the previous one instead of adding
                                        // another.
                                        viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                            @Override
                                            public void onPageSelected(int arg0) {
                                                // Dismisses any open keyboard so it does not stay
                                                // over the newly selected page.
                                                UIUtil.hideKeyboard(Mortgage_Financing_Activity.this);
                                            }

                                            @Override
                                            public void onPageScrolled(int arg0, float arg1, int arg2) {
                                            }

                                            @Override
                                            public void onPageScrollStateChanged(int arg0) {
                                            }
                                        });
                                    }

                                } else if (mapKey.equals("6") && !isNewLoan) {
                                    // Refinancing counterpart of the key "1" branch, filling the
                                    // refinancing list instead.
                                    clientPortfolioItemPOListRefinancing = new Gson().fromJson(portfolioItems.getString("6"), type_clientPortfolioItems);

                                    JSONArray jsonArray = portfolioItems.getJSONArray("6");
                                    for(int i = 0; i < jsonArray.length(); i++){
                                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                                        if (jsonObject.has("mortgageCommon") && !jsonObject.isNull("mortgageCommon")) {
                                            JSONObject mortgageAnalysis = jsonObject.getJSONObject("mortgageCommon");
                                            mortgageCommonData = mortgageAnalysis.toString();
                                        }

                                        if (jsonObject.has("dateUpd") && !jsonObject.isNull("dateUpd")) {
                                            lastDateUpd = jsonObject.getString("dateUpd");
                                        }

                                        portfolioItemPO = clientPortfolioItemPOListRefinancing.get(0);   // currently only one application for one portfolio

                                        // re-assignment of loaded data: type 3 analysis, type 1 IPA, types 2 and 5 loan application
                                        for (ApplicationPO item : portfolioItemPO.subitems) {
                                            if (item.applicationType == 3) {
                                                mortgage_analysis_applicationPO = item;
                                            } else if (item.applicationType == 1) {
                                                ipa_applicationPO = item;
                                            } else if (item.applicationType == 2 || item.applicationType == 5) {
                                                lo_applicationPO = item;
                                            }
                                        }

                                        pages.clear();
                                        pages.add(initializeFinance());
                                        viewPagerPages.setPagingEnabled(false);
                                        viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
                                            @Override
                                            public void finishUpdate(ViewGroup container) {
                                                super.finishUpdate(container);
                                                int currentPageIndex = viewPagerPages.getCurrentItem();
                                                if (currentPage == -1 || currentPage != currentPageIndex) {
                                                    getPageDataViewHandler(currentPageIndex).loadPage();
                                                    getPageDataViewHandler(currentPageIndex).overrideTitle();
                                                }
                                                currentPage = currentPageIndex;
                                            }
                                        });
                                        viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                            @Override
                                            public void onPageSelected(int arg0) {
                                                UIUtil.hideKeyboard(Mortgage_Financing_Activity.this);
                                            }

                                            @Override
                                            public void onPageScrolled(int arg0, float arg1, int arg2) {
                                            }

                                            @Override
                                            public void onPageScrollStateChanged(int arg0) {
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }).setCheckResponse(false).execute();

        }else {
            // The order here fixes the page indexes that getCurrentItem returns and that
            // getPageDataViewHandler is called with. Reordering pages changes which handler each
            // index reaches.
            pages.clear();
            pages.add(initializeFinance());
            pages.add(initializeMortgageAnalysis());
            pages.add(initializeIPA());
            pages.add(initializeLoanApplication());
            pages.add(initializeHomeClosing());
            pages.add(initializeHomeClosingFakeImage());
            viewPagerPages.setPagingEnabled(false);
            viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
                @Override
                public void finishUpdate(ViewGroup container) {
                    super.finishUpdate(container);
                    int currentPageIndex = viewPagerPages.getCurrentItem();
                    if (currentPage == -1 || currentPage != currentPageIndex) {
                        getPageDataViewHandler(currentPageIndex).loadPage();
                        getPageDataViewHandler(currentPageIndex).overrideTitle();
                    }
                    currentPage = currentPageIndex;
                }
            });
            viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int arg0) {
                    UIUtil.hideKeyboard(Mortgage_Financing_Activity.this);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

        }
    }

}
