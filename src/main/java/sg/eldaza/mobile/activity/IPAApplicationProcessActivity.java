/*
 * Lets the user start or continue a mortgage application for one client portfolio item, showing
 * one screen chosen by the APP_TYPE intent extra. getParametersFromIntent copies the portfolio,
 * consents, item and optional application from the intent, and sorts the item's sub-applications
 * into fields by applicationType. setViews then builds the page list from those fields. Each page
 * keeps its PageDataViewHandler as a view tag, and the pager adapter calls it to wire the page's
 * buttons when the page first becomes current. Most actions open another screen with the same
 * shared extras; a RESULT_OK under request code VIEW_RATE is passed on as this screen's result
 * before onBackPressed leaves for Mortgage_Financing_Activity.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.MortageReportUtil;
import sg.eldaza.mobile.common.MortgageRateCalculator;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StorageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;
import sg.eldaza.mobile.domain.ApplicationClosingPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.BankerPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.domain.MortgageRatePo;
import sg.eldaza.mobile.domain.RatePo;
import sg.eldaza.mobile.domain.YearlyRatePO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * The page list and current position live in fields that the adapter and every page handler share.
 * viewPagerPages must be found before pages are built, because initializeIPA may call
 * setCurrentItem on it.
 */
public class IPAApplicationProcessActivity extends BaseActivity {
    /**
     * Tag key under which each built page stores its PageDataViewHandler, and under which
     * getPageDataViewHandler reads it back. View.setTag(int, Object) requires a key that is an
     * application id resource, and this id resource meets that rule.
     */
    private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;
    /**
     * Views the pager shows, in order. getItemPosition and getPageDataViewHandler look positions
     * up in this list, and btnSendNow replaces its contents before calling notifyDataSetChanged.
     */
    private final List<View> pages = new ArrayList<>();
    private CustomViewPager viewPagerPages;
    private ApplicationPO applicationPO;
    private List<ClientPortfolioConsentPO> portfolioConsentsList;
    private ClientPortfolioItemPO portfolioItemPO;
    /**
     * Banker and rate package chosen for the application. initializeIPA skips the search screen
     * for APP_TYPE 2 when either is set, and the selected-banker page displays them. btnNo writes
     * them into applicationPO before saving. loadPage overwrites mortgage_banker_po with
     * applicationPO.mortgageBanker whenever that is present.
     */
    private BankerPO mortgage_banker_po;
    private MortgageRatePo already_selected_mortgage_po;
    /**
     * Assigned by initializeSelectedBanker from its inflated layout and filled by that page's
     * loadPage. Because they are fields, they always point at the most recently built
     * selected-banker page.
     */
    private TextView textViewBuildType, textViewRateType, textViewLockInPeriod, textViewRateValue, textViewAverageRateText, textViewSubHeader;
    private TextView textViewPropertyTypeRateDetail, textViewBankerName, textViewBankerEmail;
    private ImageView imageViewBankLogo, imageViewEdm, imageViewBankerPhoto;
    private Dialog dialog;
    /**
     * Position last handled by finishUpdate. The value -1 means nothing has been loaded yet, so
     * the first adapter update loads position 0.
     */
    private int currentPage = -1;
    private boolean isResidential = true;
    private boolean isExpress = true;
    /**
     * Portfolio forwarded in the CLIENT_PORTFOLIO extra of the screens this one opens, including
     * the one onBackPressed starts.
     */
    ClientPortfolioPO clientPortfolioPO;
    /**
     * Request code for the rate search, for this activity restarted with APP_TYPE 5, and for the
     * full application route. onActivityResult treats a RESULT_OK under this code as the end of
     * this screen.
     */
    private static final int VIEW_RATE = 10;
    /**
     * Held per instance. Each instance reads it from its own intent in getParametersFromIntent,
     * so the instance that initializeIPA starts with APP_TYPE 5 keeps its own value.
     */
    private int APPLICATION_TYPE;
    /**
     * Request codes for the express form. onActivityResult does not act on results under
     * REQUEST_IPA or REQUEST_LOAN_APPLICATION; they only reach the superclass.
     */
    private static int REQUEST_IPA = 7;
    private static int REQUEST_LOAN_APPLICATION = 8;
    private static int REQUEST_CONSENT_FORM = 9;
    private static int REQUEST_MORTGAGE_ANALYSIS = 6;
    private static int REQUEST_VALUATION_LO = 14;
    private static int REQUEST_VALUATION_IPA = 13;
    private static int REQUEST_VALUATION_MORTGAGE = 15;
    /**
     * getParametersFromIntent files an applicationType of 5 as a loan record, together with type
     * 2. As an APP_TYPE, 5 makes initializeViewPager show the pre-approval loan page.
     */
    int REFINANCING_APPLICATION_TYPE = 5;
    /**
     * Records found in portfolioItemPO.subitems by applicationType: 1 goes to ipa_applicationPO, 2
     * or 5 to lo_applicationPO, and 3 to mortgage_analysis_applicationPO. Each stays null when the
     * item has no record of that type.
     */
    ApplicationPO ipa_applicationPO, lo_applicationPO, mortgage_analysis_applicationPO, ipa_application_expressPO, lo_application_expressPO;
    ApplicationClosingPO applicationClosingPO;
    private static int REQUEST_APPLICATION_PROCESS_LO = 5;
    private static int REQUEST_APPLICATION_PROCESS_MORTGAGE_ANALYSIS = 11;
    private static int REQUEST_APPLICATION_PROCESS_IPA = 10121;

    @Override
    int getRootLayout() {
        return R.layout.activity_ipaapplication_process;
    }

    /**
     * Optional extras are read only when present, so their fields otherwise keep their defaults:
     * null, or true for isResidential.
     */
    @Override
    void getParametersFromIntent() {
        // CLIENT_PORTFOLIO is read without a hasExtra check, so the field is null when the extra
        // is absent.
        clientPortfolioPO = (ClientPortfolioPO) getIntent().getSerializableExtra("CLIENT_PORTFOLIO");
        if (getIntent().hasExtra("APPLICATION_PO")) {
            applicationPO = (ApplicationPO) getIntent().getSerializableExtra("APPLICATION_PO");
        }
        if (getIntent().hasExtra("portfolioConsentsList")) {
            portfolioConsentsList = (List<ClientPortfolioConsentPO>) getIntent().getSerializableExtra("portfolioConsentsList");
        }
        if (getIntent().hasExtra("portfolioItems")) {
            portfolioItemPO = (ClientPortfolioItemPO) getIntent().getSerializableExtra("portfolioItems");
        }
        // The boolean comes back as a Boolean through getSerializableExtra. The hasExtra check
        // keeps a missing value from being unboxed.
        if (getIntent().hasExtra("isResidential")) {
            isResidential = (Boolean) getIntent().getSerializableExtra("isResidential");
        }
        // A missing APP_TYPE gives 0, which initializeViewPager handles in its final branch
        // together with 1.
        APPLICATION_TYPE = getIntent().getIntExtra("APP_TYPE", 0);

        // Each sub-application is filed by applicationType. When two share a type, the later one
        // in the list replaces the earlier one, and types other than 1, 2, 3 and 5 are ignored.
        if (portfolioItemPO != null && portfolioItemPO.subitems != null && portfolioItemPO.subitems.size() > 0) {
            for(ApplicationPO po : portfolioItemPO.subitems) {
                if(po.applicationType == 3 ) {
                    mortgage_analysis_applicationPO = po;
                } else if (po.applicationType == 1) {
                    ipa_applicationPO = po;
                } else if (po.applicationType == 2 || po.applicationType == REFINANCING_APPLICATION_TYPE) {
                    lo_applicationPO = po;
                }
            }
        }
    }

    /**
     * Runs initializeViewPager, which reads APPLICATION_TYPE and the application fields, so
     * getParametersFromIntent must already have filled them.
     */
    @Override
    void setViews() {

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);

        initializeViewPager();
    }


    /**
     * Builds the pages for APPLICATION_TYPE. Type 2 runs initializeIPA, then adds the
     * selected-banker page. Type 5 adds only the pre-approval loan page. Type 3 runs initializeIPA
     * and adds no page. Any other value, 0 and 1 included, runs initializeIPA and then adds the
     * renovation rate page. initializeIPA may already start another screen while the page list is
     * still being built.
     */
    private void initializeViewPager() {
        if(APPLICATION_TYPE == 2) {
            pages.clear();
            initializeIPA();
            pages.add(initializeSelectedBanker());
        } else if(APPLICATION_TYPE == REFINANCING_APPLICATION_TYPE) {
            pages.clear();
            pages.add(initializePreApprovalLoan());
        } else if(APPLICATION_TYPE == 3) {
            pages.clear();
            initializeIPA();
        } else {
            pages.clear();
            initializeIPA();
            pages.add(renovate_loan_interest_rate());
        }
        // Swiping is turned off, so the position changes only through setCurrentItem calls or by
        // swapping the page list.
        viewPagerPages.setPagingEnabled(false);
        // The adapter subclass ties page loading to the pager. Pages are wired when they first
        // become current, not when they are built.
        viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
            @Override
            public int getItemPosition(Object object) {
                // A page no longer in the list is dropped, so a replaced page is shown.
                int index = pages.indexOf(object);
                return index < 0 ? POSITION_NONE : index;
            }

            // Runs after each adapter update pass. A page's loadPage and overrideTitle are called
            // here, once for each change of the current position.
            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
                final int position = viewPagerPages.getCurrentItem();
                // The size check covers an empty page list (APP_TYPE 3) and a position left beyond
                // a shortened list. The swap in btnSendNow keeps the position at 0, so loadPage is
                // not called for the replacement page, which has no handler tag.
                if (position < pages.size() && (currentPage == -1 || currentPage != position)) {
                    // page is updated - reset page header and load page
                    getPageDataViewHandler(position).loadPage();
                    getPageDataViewHandler(position).overrideTitle();
                }
                // Recorded on every pass, so later updates at the same position do not reload the
                // page.
                currentPage = position;
            }
        });

        // Only page selection is acted on: the keyboard is hidden whenever the pager moves.
        viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                UIUtil.hideKeyboard(IPAApplicationProcessActivity.this);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }


    /**
     * Builds the page shown when APP_TYPE is outside 2, 3 and 5. It has a single button that opens
     * the rate search with this screen's extras under VIEW_RATE, so a confirmed choice comes back
     * through onActivityResult.
     */
    private View renovate_loan_interest_rate() {
        final View view = View.inflate(IPAApplicationProcessActivity.this, R.layout.ipa_renovation_rate_layout, null);
        final Button btnViewRates = (Button) view.findViewById(R.id.btnViewRates);
        view.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public void loadPage() {
                // The listener is set in loadPage, so the button does nothing until finishUpdate
                // first loads this page.
                btnViewRates.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(IPAApplicationProcessActivity.this, Mortgage_Find_Mortgage_Activity.class);
                        intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
                        intent.putExtra("APPLICATION_PO", applicationPO);
                        intent.putExtra("APP_TYPE", APPLICATION_TYPE);
                        // The cast to Serializable selects the putExtra overload that takes a
                        // Serializable. The extra is null when no consent list was passed in.
                        intent.putExtra("portfolioConsentsList", (Serializable)portfolioConsentsList);
                        intent.putExtra("portfolioItems",portfolioItemPO);
                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                        startActivityForResult(intent, VIEW_RATE);
                    }
                });
            }

            @Override
            public void refreshPage() {
            }

            @Override
            public void setTopRightAction(TextView textView) {
            }

            @Override
            public void overrideTitle() {
            }

            @Override
            public String validateData() {
                return null;
            }
        });
        return view;
    }


    /**
     * Picks the first step for the flows that call it (every APP_TYPE except 5), and every launch
     * here uses VIEW_RATE. With no applicationPO, or for APP_TYPE 1, it starts this activity again
     * with APP_TYPE 5. For APP_TYPE 2 it opens the rate search only while nothing is chosen yet.
     * Any other type opens the rate search.
     */
    private void initializeIPA() {

        // Reached when the intent carried no application, whatever APP_TYPE is. The child instance
        // gets APP_TYPE 5, so it shows the pre-approval loan page and never runs initializeIPA
        // itself.
        if(applicationPO == null) {
            Intent intent = new Intent(this, IPAApplicationProcessActivity.class);
            intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
            intent.putExtra("APPLICATION_PO", applicationPO);
            intent.putExtra("APP_TYPE", 5);
            intent.putExtra("portfolioConsentsList",(Serializable) portfolioConsentsList);
            intent.putExtra("portfolioItems",portfolioItemPO);
            intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
            startActivityForResult(intent, VIEW_RATE);
        } else {
            // For APP_TYPE 2, the search opens only while both mortgage_banker_po and
            // already_selected_mortgage_po are null.
            if(APPLICATION_TYPE == 2) {
                if(applicationPO != null) {
                    if (already_selected_mortgage_po == null && mortgage_banker_po == null) {
                        Intent intent = new Intent(this, Mortgage_Find_Mortgage_Activity.class);
                        intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
                        intent.putExtra("APPLICATION_PO", applicationPO);
                        intent.putExtra("APP_TYPE", APPLICATION_TYPE);
                        intent.putExtra("portfolioConsentsList",(Serializable) portfolioConsentsList);
                        intent.putExtra("portfolioItems",portfolioItemPO);
                        intent.putExtra("isResidential", isResidential);
                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                        startActivityForResult(intent, VIEW_RATE);
                    } else {
                        viewPagerPages.setCurrentItem(1, true);
                    }
                } else {
                    if (already_selected_mortgage_po == null && mortgage_banker_po == null) {
                        Intent intent = new Intent(this, Mortgage_Find_Mortgage_Activity.class);
                        intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
                        intent.putExtra("APPLICATION_PO", applicationPO);
                        intent.putExtra("APP_TYPE", APPLICATION_TYPE);
                        intent.putExtra("portfolioConsentsList",(Serializable) portfolioConsentsList);
                        intent.putExtra("portfolioItems",portfolioItemPO);
                        intent.putExtra("isResidential", isResidential);
                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                        startActivityForResult(intent, VIEW_RATE);
                    } else {
                        viewPagerPages.setCurrentItem(1, true);
                    }
                }
            } else if(APPLICATION_TYPE == 1) {
                Intent intent = new Intent(this, IPAApplicationProcessActivity.class);
                intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", 5);
                intent.putExtra("portfolioConsentsList",(Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems",portfolioItemPO);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                startActivityForResult(intent, VIEW_RATE);
            } else {
                Intent intent = new Intent(this, Mortgage_Find_Mortgage_Activity.class);
                intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", APPLICATION_TYPE);
                intent.putExtra("portfolioConsentsList",(Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems",portfolioItemPO);
                intent.putExtra("isResidential", isResidential);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                startActivityForResult(intent, VIEW_RATE);
            }
        }

    }


    /**
     * Builds the APP_TYPE 2 page, which shows the chosen rate package and banker and asks whether
     * to change them. btnChange reopens the rate search; btnNo saves the application or returns
     * it. The text and image views are stored in fields so the handler's loadPage can fill them.
     */
    private View initializeSelectedBanker() {
        final View view = View.inflate(this, R.layout.lo_selected_banker_rate_layout, null);
        final Button btnChange = (Button) view.findViewById(R.id.btnChange);
        final Button btnNo = (Button) view.findViewById(R.id.btnDoNotChange);

        textViewBuildType = (TextView) view.findViewById(R.id.textViewBuiltType);
        textViewRateType = (TextView) view.findViewById(R.id.textViewRateType);
        textViewLockInPeriod = (TextView) view.findViewById(R.id.textViewLockInPeriod);
        textViewRateValue = (TextView) view.findViewById(R.id.textViewRate);
        textViewAverageRateText = (TextView) view.findViewById(R.id.textViewAgerageRateDesp);
        textViewSubHeader = (TextView) view.findViewById(R.id.textViewPackageName);
        textViewPropertyTypeRateDetail = (TextView) view.findViewById(R.id.textViewPropertyType);
        imageViewBankerPhoto = (ImageView) view.findViewById(R.id.imageViewRoundedImageAgentPhoto);
        textViewBankerName = (TextView) view.findViewById(R.id.textViewBankerName);
        textViewBankerEmail = (TextView) view.findViewById(R.id.textViewEmail);
        imageViewBankLogo = (ImageView) view.findViewById(R.id.imageViewBankerBankLogo);

        final ImageView buttonBack = (ImageView) view.findViewById(R.id.imageView_back);

        view.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public void loadPage() {

                // The back arrow runs onBackPressed, which starts Mortgage_Financing_Activity
                // rather than returning to the previous screen.
                buttonBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

                // Keeps the current choice, in three cases. A missing application, or one with id
                // 0, gets the first consent's id, the portfolio item's id, the chosen package and
                // banker, and APPLICATION_TYPE, then is saved. A stored application missing its
                // package or its banker gets both current choices and is saved. One that has both
                // is returned as the result without a server call.
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (applicationPO == null) {
                            applicationPO = new ApplicationPO();
                            // Only the first consent is linked. portfolioItemPO must be non-null
                            // whenever the consent list is non-empty, because its id is read here.
                            if(portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                                ClientPortfolioConsentPO consentPO = portfolioConsentsList.get(0);
                                applicationPO.clientPortfolioConsentId = consentPO.id;
                                applicationPO.clientPortfolioItemId = portfolioItemPO.id;

                            }
                            applicationPO.mortgageRateBankPackage = already_selected_mortgage_po;
                            applicationPO.mortgageBanker = mortgage_banker_po;
                            applicationPO.applicationType = APPLICATION_TYPE;
                            addUpdateMortgageApplication(true, applicationPO);
                        } else {
                            // An id of 0 is handled like a missing application: the same links and
                            // choices are set before saving.
                            if (applicationPO.id == 0) {
                                if(portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                                    ClientPortfolioConsentPO consentPO = portfolioConsentsList.get(0);
                                    applicationPO.clientPortfolioConsentId = consentPO.id;
                                    applicationPO.clientPortfolioItemId = portfolioItemPO.id;
                                }
                                applicationPO.mortgageRateBankPackage = already_selected_mortgage_po;
                                applicationPO.mortgageBanker = mortgage_banker_po;
                                applicationPO.applicationType = APPLICATION_TYPE;
                                addUpdateMortgageApplication(true, applicationPO);
                            } else {
                                // A stored application missing its package, or (in the next
                                // branch) its banker, takes both current choices, replacing
                                // whichever one it had.
                                if (applicationPO.mortgageRateBankPackage == null) {
                                    if(applicationPO != null && applicationPO.id != 0) {
                                        applicationPO.mortgageRateBankPackage = already_selected_mortgage_po;
                                        applicationPO.mortgageBanker = mortgage_banker_po;
                                        applicationPO.applicationType = APPLICATION_TYPE;
                                        addUpdateMortgageApplication(true, applicationPO);
                                    } else {
                                        applicationPO = new ApplicationPO();
                                        if(portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                                            ClientPortfolioConsentPO consentPO = portfolioConsentsList.get(0);
                                            applicationPO.clientPortfolioConsentId = consentPO.id;
                                            applicationPO.clientPortfolioItemId = portfolioItemPO.id;
                                        }
                                        applicationPO.mortgageBanker = mortgage_banker_po;
                                        applicationPO.mortgageRateBankPackage = already_selected_mortgage_po;
                                        applicationPO.applicationType = APPLICATION_TYPE;
                                        addUpdateMortgageApplication(true, applicationPO);
                                    }
                                } else if (applicationPO.mortgageBanker == null) {
                                    if(applicationPO != null && applicationPO.id != 0) {
                                        applicationPO.mortgageRateBankPackage = already_selected_mortgage_po;
                                        applicationPO.mortgageBanker = mortgage_banker_po;
                                        applicationPO.applicationType = APPLICATION_TYPE;
                                        addUpdateMortgageApplication(true, applicationPO);
                                    } else {
                                        applicationPO = new ApplicationPO();
                                        if(portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                                            ClientPortfolioConsentPO consentPO = portfolioConsentsList.get(0);
                                            applicationPO.clientPortfolioConsentId = consentPO.id;
                                            applicationPO.clientPortfolioItemId = portfolioItemPO.id;
                                        }
                                        applicationPO.mortgageRateBankPackage = already_selected_mortgage_po;
                                        applicationPO.mortgageBanker = mortgage_banker_po;
                                        applicationPO.applicationType = APPLICATION_TYPE;
                                        addUpdateMortgageApplication(true, applicationPO);
                                    }

                                } else {
                                    // Both choices are already on the application, so it is handed
                                    // back unchanged in the RESULT_OK extra, and the caller's
                                    // onActivityResult decides what follows.
                                    Intent intent = new Intent();
                                    intent.putExtra("APPLICATION_PO",
                                            applicationPO);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        }
                    }
                });

                // Reopens the rate search under VIEW_RATE. Unlike the other launches, it sends no
                // CLIENT_PORTFOLIO or isResidential extra.
                btnChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(IPAApplicationProcessActivity.this,
                                Mortgage_Find_Mortgage_Activity.class);
                        intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
                        intent.putExtra("APPLICATION_PO",
                                applicationPO);
                        intent.putExtra("APP_TYPE", APPLICATION_TYPE);
                        intent.putExtra("portfolioConsentsList",(Serializable) portfolioConsentsList);
                        intent.putExtra("portfolioItems",portfolioItemPO);
                        startActivityForResult(intent, VIEW_RATE);
                    }
                });

                // The application's own package wins over already_selected_mortgage_po. When both
                // are null, the package name is cleared and the other rate fields keep their
                // layout text.
                MortgageRatePo po = null;
                if (applicationPO != null
                        && applicationPO.mortgageRateBankPackage != null) {
                    po = applicationPO.mortgageRateBankPackage;


                } else {
                    po = already_selected_mortgage_po;

                }

                // Copying the application's banker into the field means btnNo later writes that
                // same banker back.
                if (applicationPO != null
                        && applicationPO.mortgageBanker != null) {

                    mortgage_banker_po = applicationPO.mortgageBanker;

                }

                // Only the first built type is shown. Codes other than "1" and "2" leave the text
                // as it was.
                if (po != null && po.builtTypesAsList != null
                        && po.builtTypesAsList.size() > 0) {
                    String built_type = po.builtTypesAsList.get(0);
                    if ("1".equalsIgnoreCase(built_type)) {
                        textViewBuildType.setText("BUC");
                    } else if ("2".equalsIgnoreCase(built_type)) {
                        textViewBuildType.setText("Completed");
                    }
                }

                if (po != null && !StringUtil.isNullOrEmpty(po.packageName)) {
                    textViewSubHeader.setText(po.packageName);
                } else {
                    textViewSubHeader.setText("");
                }

                // Rate type and lock-in show "-" when missing, and rate type also shows "-" for an
                // unknown code. A lock-in of "3" reads "3 Yrs".
                if (po != null) {
                    if (!StringUtil.isNullOrEmpty(po.rateType)) {
                        if ("1".equalsIgnoreCase(po.rateType)) {
                            textViewRateType.setText("Fixed");
                        } else if ("2".equalsIgnoreCase(po.rateType)) {
                            textViewRateType.setText("Floating");
                        } else {
                            textViewRateType.setText("-");
                        }
                    } else {
                        textViewRateType.setText("-");
                    }

                    if (!StringUtil.isNullOrEmpty(po.lockInPeriod)) {
                        textViewLockInPeriod.setText(po.lockInPeriod + " Yrs");
                    } else {
                        textViewLockInPeriod.setText("-");
                    }

                    // Only the first property type code is shown. An unknown code, an empty code
                    // or an empty list all clear the text.
                    if (po.propertyTypesAsList != null && po.propertyTypesAsList.size() > 0) {
                        String property_rate = po.propertyTypesAsList.get(0);
                        if (!StringUtil.isNullOrEmpty(property_rate)) {
                            if ("1".equalsIgnoreCase(property_rate)) {
                                textViewPropertyTypeRateDetail.setText("HDB");
                            } else if ("2".equalsIgnoreCase(property_rate)) {
                                textViewPropertyTypeRateDetail.setText("Private");
                            } else if ("3".equalsIgnoreCase(property_rate)) {
                                textViewPropertyTypeRateDetail.setText("Commercial");
                            } else {
                                textViewPropertyTypeRateDetail.setText("");
                            }
                        } else {
                            textViewPropertyTypeRateDetail.setText("");
                        }
                    } else {
                        textViewPropertyTypeRateDetail.setText("");
                    }

                    // YearComparator sorts the list in place, so po.yearlyRates stays reordered
                    // afterwards. The average is computed only when the list exists.
                    List<YearlyRatePO> ratePos = po.yearlyRates;
                    if (ratePos != null) {
                        Collections.sort(ratePos,
                                new MortgageRateCalculator.YearComparator());
                        if (ratePos != null) {
                            RatePo average_po;

                            average_po = MortgageRateCalculator
                                    .calculateAverageRate(po);

                            // The rate shown is totalRate divided by numberOfYears, to two
                            // decimals in the default locale: a total of 5.4 over 3 years gives
                            // "1.80 %". With 0 years the rate text is left as it was, but the
                            // label still reads "0yrs avg".
                            if (average_po.numberOfYears > 0) {
                                textViewRateValue.setText(String.format("%.2f", ((average_po.totalRate.doubleValue() / average_po.numberOfYears))) + " %");
                            }
                            if (average_po.numberOfYears == 1) {
                                textViewAverageRateText.setText("Interest Rate \n ( " + average_po.numberOfYears + "yr avg)");
                            } else {
                                textViewAverageRateText.setText("Interest Rate \n ( " + average_po.numberOfYears + "yrs avg)");
                            }

                        }
                    }
                }

                //Banker Details

                if (mortgage_banker_po != null) {
                    // revealProfileLevel sets how much of the banker is shown. Level 1 shows
                    // photo, name and contact; level 2 shows the contact and hides the name. Level
                    // 3, any other number and a missing value (level 0) only set the placeholder
                    // background. A non-numeric value makes Integer.parseInt throw
                    // NumberFormatException.
                    String value = mortgage_banker_po.revealProfileLevel;
                    int level = 0;
                    if (!StringUtil.isNullOrEmpty(value)) {
                        level = Integer.parseInt(value);

                    }
                    ImageLoader imageLoader = new ImageLoader(
                            IPAApplicationProcessActivity.this);
                    switch (level) {
                        case 1:
                            if (!StringUtil
                                    .isNullOrEmpty(mortgage_banker_po.bankerPhotoUrl)) {
                                // A photo path that is not an http or https URL is treated as
                                // relative to the server base URL, and spaces become %20 either
                                // way. For example, "/photos/a b.png" becomes the base URL
                                // followed by "/photos/a%20b.png".
                                if (!URLUtil
                                        .isHttpsUrl(mortgage_banker_po.bankerPhotoUrl)
                                        && !URLUtil
                                        .isHttpUrl(mortgage_banker_po.bankerPhotoUrl)) {
                                    imageLoader
                                            .DisplayRoundImage(
                                                    PackageUtil
                                                            .getBaseUrl(IPAApplicationProcessActivity.this)
                                                            + mortgage_banker_po.bankerPhotoUrl
                                                            .replaceAll(
                                                                    " ",
                                                                    "%20"),
                                                    imageViewBankerPhoto,
                                                    IPAApplicationProcessActivity.this);
                                } else {
                                    imageLoader
                                            .DisplayRoundImage(
                                                    mortgage_banker_po.bankerPhotoUrl
                                                            .replaceAll(
                                                                    " ",
                                                                    "%20"),
                                                    imageViewBankerPhoto,
                                                    IPAApplicationProcessActivity.this);
                                }

                            } else {
                                // Level 1 sets the placeholder as the image, while the other
                                // levels set it as the background.
                                imageViewBankerPhoto
                                        .setImageResource(R.drawable.image_banker_placeholder);
                            }
                            if (!StringUtil
                                    .isNullOrEmpty(mortgage_banker_po.name)) {
                                textViewBankerName
                                        .setText(mortgage_banker_po.name);
                            } else {
                                textViewBankerName.setText("-");
                            }
                            // Made visible explicitly, since the level 2 branch hides this same
                            // view.
                            textViewBankerName.setVisibility(View.VISIBLE);
                            if (!StringUtil
                                    .isNullOrEmpty(mortgage_banker_po.contact)) {
                                textViewBankerEmail
                                        .setText(mortgage_banker_po.contact);
                            } else {
                                textViewBankerEmail.setText("-");
                            }
                            break;
                        case 2:
                            if (!StringUtil
                                    .isNullOrEmpty(mortgage_banker_po.contact)) {
                                textViewBankerEmail
                                        .setText(mortgage_banker_po.contact);
                            } else {
                                textViewBankerEmail.setText("-");
                            }

                            textViewBankerName.setVisibility(View.GONE);
                            imageViewBankerPhoto
                                    .setBackgroundResource(R.drawable.image_banker_placeholder);

                            break;
                        case 3:
                            imageViewBankerPhoto
                                    .setBackgroundResource(R.drawable.image_banker_placeholder);
                            break;

                        default:
                            imageViewBankerPhoto
                                    .setBackgroundResource(R.drawable.image_banker_placeholder);
                            break;
                    }

                    // The bank logo is loaded for every level, using the same relative-or-absolute
                    // rule as the photo. A missing bankPhotoUrl leaves the logo view untouched,
                    // and only the absolute branch cancels a pending load on the view first.
                    if (!StringUtil
                            .isNullOrEmpty(mortgage_banker_po.bankPhotoUrl)) {
                        if (!URLUtil
                                .isHttpsUrl(mortgage_banker_po.bankPhotoUrl)
                                && !URLUtil
                                .isHttpUrl(mortgage_banker_po.bankPhotoUrl)) {
                            imageLoader.DisplayImage(
                                    PackageUtil
                                            .getBaseUrl(IPAApplicationProcessActivity.this)
                                            + mortgage_banker_po.bankPhotoUrl
                                            .replaceAll(
                                                    " ",
                                                    "%20"),
                                    imageViewBankLogo);
                        } else {
                            imageLoader.cancelLoadImage(imageViewBankLogo);
                            imageLoader.DisplayImage(mortgage_banker_po.bankPhotoUrl
                                    .replaceAll(" ", "%20"), imageViewBankLogo);
                        }

                    }
                }

            }

            @Override
            public void refreshPage() {

            }

            @Override
            public void setTopRightAction(TextView textView) {

            }

            @Override
            public void overrideTitle() {

            }

            @Override
            public String validateData() {
                return null;
            }
        });
        return view;
    }

    /**
     * Returns the handler stored under KEY_PAGE_DATA_VIEW_HANDLER on the page at position.
     * position must be below pages.size(), and the result is null for a page built without a
     * handler, such as the one from initializeRequiredDocs.
     */
    private PageDataViewHandler getPageDataViewHandler(int position) {
        return (PageDataViewHandler) pages.get(position).getTag(
                KEY_PAGE_DATA_VIEW_HANDLER);
    }

    /**
     * Builds a page with no PageDataViewHandler tag. btnSendNow is the only code that adds it.
     */
    private View initializeRequiredDocs(){
        final View view = View.inflate(this, R.layout.full_application_send_email_row, null);
        return view;
    }

    /**
     * Posts the application to the mortgage endpoint under the server base URL through
     * SimpleRequestResponseTask, as JSON with action addUpdateMortgageApplication and isSubmission
     * "false". The parameter shadows the field, so what is sent is whatever the caller passes.
     * Every call in this class passes true for doBackPress.
     */
    private void addUpdateMortgageApplication(boolean doBackPress, final ApplicationPO applicationPO) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "addUpdateMortgageApplication");
        params.put("application", new Gson().toJson(applicationPO));
        params.put("isSubmission", String.valueOf(false));
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/mortgage.cobroke", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject data) throws Exception {
                // A reply without a result leaves the screen open with nothing changed.
                if (data.has("result")) {
                    // The TypeToken resolves to the plain ApplicationPO type. The parsed copy is
                    // the one returned, rather than the object sent, so any field the server
                    // changes reaches the caller.
                    Type listType = new TypeToken<ApplicationPO>() {
                    }.getType();
                    ApplicationPO savedApplicationPO = new Gson().fromJson(data.getString("result"), listType);
                    if(doBackPress) {
                        Intent backIntent = new Intent();
                        backIntent.putExtra("APPLICATION_PO", savedApplicationPO);
                        setResult(RESULT_OK, backIntent);
                        finish();
                    }
                }
            }
        }).execute();
    }

    /**
     * Builds the APP_TYPE 5 page with two choices, one backed by ipa_applicationPO and one by
     * lo_applicationPO. Each has overlays for picking an express or full application. A choice
     * with an existing record goes straight to its status screen, success dialog, express form or
     * rate search; a choice without one opens its first overlay.
     */
    private View initializePreApprovalLoan(){
        final View view = View.inflate(this, R.layout.pre_approval_loan, null);
        final ImageView buttonBack = (ImageView)view.findViewById(R.id.imageView_back) ;
        final LinearLayout bgTransPreApproval = (LinearLayout)view.findViewById(R.id.bgTransPreApproval);

        final LinearLayout bgBankLoan = (LinearLayout)view.findViewById(R.id.bgBankLoan);
        final LinearLayout bgFullRecommended = (LinearLayout)view.findViewById(R.id.bgFullRecommended);
        final LinearLayout bgFullRecommendedBankLoan = (LinearLayout)view.findViewById(R.id.bgFullRecommendedBankLoan);

        // The tiles the user taps first. Each reads the record that getParametersFromIntent filed
        // for it.
        final LinearLayout layoutPreApproval = (LinearLayout)view.findViewById(R.id.layoutPreApproval);
        final LinearLayout layoutBankLoan = (LinearLayout)view.findViewById(R.id.layoutBankLoan);

        final ImageView crossImage = (ImageView) view.findViewById(R.id.crossImage);

        // Overlay buttons. Express starts the form, full switches to the full-recommended overlay,
        // and skip opens the rate search as a full application.
        final LinearLayout getExpress = (LinearLayout) view.findViewById(R.id.getExpress);
        final LinearLayout getFull= (LinearLayout) view.findViewById(R.id.getFull);

        final LinearLayout getExpressBankLoan = (LinearLayout) view.findViewById(R.id.getExpressBankLoan);

        final LinearLayout getFullBankLoan= (LinearLayout) view.findViewById(R.id.getFullBankLoan);

        final Button btnSkip= (Button) view.findViewById(R.id.btnSkip);
        final Button btnSkipBankLoan= (Button) view.findViewById(R.id.btnSkipBankLoan);

        final Button btnSendNow = (Button) view.findViewById(R.id.btnSendNow);

        final ImageView crossImageLockFinancing = (ImageView) view.findViewById(R.id.crossImageLockFinancing);
        final ImageView crossImageFullRecommendedBankLoan= (ImageView) view.findViewById(R.id.crossImageFullRecommendedBankLoan);

        final ImageView crossImageBankLoan = (ImageView) view.findViewById(R.id.crossImageBankLoan);
        final ImageView crossImageFullRecommended =  (ImageView) view.findViewById(R.id.crossImageFullRecommended);



        view.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public void loadPage() {

                buttonBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

                // Clears the stored mortgage rate, then routes by ipa_applicationPO. A submitted
                // record with bankerStatus 10 opens ApplicationStatusActivity, and any other
                // submitted record shows the success dialog. An unsubmitted record with
                // applicationMode 2 reopens the express form; any other opens the rate search as a
                // full application. With no record, the express-or-full overlay is shown.
                layoutPreApproval.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("Pre-Approval Loan");
                        StorageUtil.setMortgageRate(IPAApplicationProcessActivity.this, null);
                        if (ipa_applicationPO != null) {
                            if (ipa_applicationPO.submitted) {
                                if(ipa_applicationPO.bankerStatus == 10) {
                                    Intent statusIntent = new Intent(IPAApplicationProcessActivity.this,
                                            ApplicationStatusActivity.class);
                                    statusIntent.putExtra("APPLICATION_PO", ipa_applicationPO);
                                    statusIntent.putExtra("APP_TYPE", 1);
                                    statusIntent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                    startActivity(statusIntent);
                                } else {
                                    showSuccessDialog(ipa_applicationPO, false);
                                }

                            } else {
                                if (ipa_applicationPO.applicationMode == 2) {

                                        Intent intent = new Intent(IPAApplicationProcessActivity.this, IPAApplicationFormActivity.class);
                                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                        intent.putExtra("portfolioItems", portfolioItemPO);
                                        intent.putExtra("APP_TYPE", 1);
                                        intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                        intent.putExtra("isExpress", true);
                                        intent.putExtra("isBanker", false);
                                        startActivityForResult(intent, REQUEST_IPA);

                                } else {
                                    System.out.println("Full");
                                    Intent intent = new Intent(IPAApplicationProcessActivity.this,
                                            Mortgage_Find_Mortgage_Activity.class);
                                    intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
                                    intent.putExtra("APPLICATION_PO",
                                            ipa_applicationPO);
                                    intent.putExtra("APP_TYPE", 1);
                                    intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                    intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                    intent.putExtra("portfolioItems", portfolioItemPO);
                                    intent.putExtra("isExpress", false);
                                    startActivityForResult(intent, VIEW_RATE);

                                }
                            }
                        }
                        else {
                            bgTransPreApproval.setVisibility(View.VISIBLE);
                        }

                    }
                });

                // Same routing as the pre-approval tile, but for lo_applicationPO with APP_TYPE 2
                // and REQUEST_LOAN_APPLICATION. It also stores false through StorageUtil.setIsMNA
                // before routing.
                layoutBankLoan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("Bank Loan");
                        StorageUtil.setMortgageRate(IPAApplicationProcessActivity.this, null);
                        StorageUtil.setIsMNA(IPAApplicationProcessActivity.this, false);
                        if (lo_applicationPO != null) {
                            if (lo_applicationPO.submitted) {
                                if(lo_applicationPO.bankerStatus == 10) {
                                    Intent statusIntent = new Intent(IPAApplicationProcessActivity.this,
                                            ApplicationStatusActivity.class);
                                    statusIntent.putExtra("APPLICATION_PO", lo_applicationPO);
                                    statusIntent.putExtra("APP_TYPE", 2);
                                    statusIntent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                    startActivity(statusIntent);
                                } else {
                                    showSuccessDialog(lo_applicationPO, false);
                                }

                            } else {
                                if (lo_applicationPO.applicationMode == 2) {
                                    System.out.println("Express");
                                    Intent intent = new Intent(IPAApplicationProcessActivity.this, IPAApplicationFormActivity.class);
                                    intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                    intent.putExtra("portfolioItems", portfolioItemPO);
                                    intent.putExtra("APP_TYPE", 2);
                                    intent.putExtra("APPLICATION_PO", lo_applicationPO);
                                    intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                    intent.putExtra("isExpress", true);
                                    intent.putExtra("isBanker", false);
                                    startActivityForResult(intent, REQUEST_LOAN_APPLICATION);

                                } else {
                                    System.out.println("Full");
                                    Intent intent = new Intent(IPAApplicationProcessActivity.this,
                                            Mortgage_Find_Mortgage_Activity.class);
                                    intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
                                    intent.putExtra("APPLICATION_PO",
                                            lo_applicationPO);
                                    intent.putExtra("APP_TYPE", 2);
                                    intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                    intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                    intent.putExtra("portfolioItems", portfolioItemPO);
                                    intent.putExtra("isExpress", false);
                                    startActivityForResult(intent, VIEW_RATE);

                                }
                            }
                        }
                        else {
                            bgBankLoan.setVisibility(View.VISIBLE);
                        }

                    }
                });

                // Starts the express form for a pre-approval, passing ipa_applicationPO as it is.
                // That is null when the overlay was opened because no record existed. The express
                // choice is also stored through StorageUtil.
                getExpress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("Express");
                        Intent intent = new Intent(IPAApplicationProcessActivity.this, IPAApplicationFormActivity.class);
                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("APP_TYPE", 1);
                        intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                        intent.putExtra("isExpress", true);
                        intent.putExtra("isBanker", false);
                        StorageUtil.setIsExpress(IPAApplicationProcessActivity.this, true);
                        startActivityForResult(intent, REQUEST_IPA);

                    }
                });

                // Bank-loan counterpart of getExpress, using APP_TYPE 2, lo_applicationPO and
                // REQUEST_LOAN_APPLICATION.
                getExpressBankLoan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StorageUtil.setIsExpress(IPAApplicationProcessActivity.this, true);
                        System.out.println("Express");
                        Intent intent = new Intent(IPAApplicationProcessActivity.this, IPAApplicationFormActivity.class);
                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("APP_TYPE", 2);
                        intent.putExtra("APPLICATION_PO", lo_applicationPO);
                        intent.putExtra("isExpress", true);
                        intent.putExtra("isBanker", false);
                        startActivityForResult(intent, REQUEST_LOAN_APPLICATION);
                    }
                });

                // Launches nothing yet. It swaps the first overlay for the full-recommended one
                // and stores isExpress false; the bank-loan version below does the same for its
                // own overlays.
                getFull.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgTransPreApproval.setVisibility(View.GONE);
                        bgFullRecommended.setVisibility(View.VISIBLE);
                        StorageUtil.setIsExpress(IPAApplicationProcessActivity.this, false);
                    }
                });

                getFullBankLoan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgBankLoan.setVisibility(View.GONE);
                        bgFullRecommendedBankLoan.setVisibility(View.VISIBLE);
                        StorageUtil.setIsExpress(IPAApplicationProcessActivity.this, false);
                    }
                });

                // Opens the rate search as a full pre-approval (APP_TYPE 1, isExpress false) under
                // VIEW_RATE, so a RESULT_OK there ends this screen.
                btnSkip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("Full");
                        Intent intent = new Intent(IPAApplicationProcessActivity.this,
                                Mortgage_Find_Mortgage_Activity.class);
                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                        intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
                        intent.putExtra("APPLICATION_PO",
                                ipa_applicationPO);
                        intent.putExtra("APP_TYPE", 1);
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("isExpress", false);
                        startActivityForResult(intent, VIEW_RATE);

                    }
                });

                // Bank-loan counterpart of btnSkip, using APP_TYPE 2 and lo_applicationPO.
                btnSkipBankLoan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("Full");
                        Intent intent = new Intent(IPAApplicationProcessActivity.this,
                                Mortgage_Find_Mortgage_Activity.class);
                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                        intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
                        intent.putExtra("APPLICATION_PO",
                                lo_applicationPO);
                        intent.putExtra("APP_TYPE", 2);
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("isExpress", false);
                        startActivityForResult(intent, VIEW_RATE);

                    }
                });

                // Replaces every page with the required-documents page. getItemPosition reports
                // the old view as POSITION_NONE, so notifyDataSetChanged removes it from the
                // pager.
                btnSendNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("Send Now Documents");
                        pages.clear();
                        pages.add(initializeRequiredDocs());
                        viewPagerPages.getAdapter().notifyDataSetChanged();
                    }
                });

                // Each cross hides only its own overlay and leaves any stored express choice as it
                // is.
                crossImageLockFinancing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgTransPreApproval.setVisibility(View.GONE);
                    }
                });

                crossImageFullRecommended.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgFullRecommended.setVisibility(View.GONE);
                    }
                });

                crossImageBankLoan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgBankLoan.setVisibility(View.GONE);
                    }
                });

                crossImageFullRecommendedBankLoan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgFullRecommendedBankLoan.setVisibility(View.GONE);
                    }
                });

            }

            @Override
            public void refreshPage() {

            }

            @Override
            public void setTopRightAction(TextView textView) {

            }

            @Override
            public void overrideTitle() {

            }

            @Override
            public String validateData() {
                return null;
            }
        });
        return view;
    }

    /**
     * Only a RESULT_OK under VIEW_RATE is acted on: the child's intent becomes this screen's
     * result, and onBackPressed then finishes the screen. When another instance started this one
     * with VIEW_RATE (see initializeIPA), that caller repeats the same step, so one confirmation
     * closes both.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        if (VIEW_RATE == requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK, intent);
            onBackPressed();
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Replaces the default back behaviour, and super.onBackPressed is not called. Every back
     * press, including the one from onActivityResult and the page back arrows, starts
     * Mortgage_Financing_Activity and then finishes this screen. The new screen gets the portfolio
     * extras, isResidential and isNewLoan true.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, Mortgage_Financing_Activity.class);
        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
        intent.putExtra("portfolioItems", portfolioItemPO);
        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
        intent.putExtra("isNewLoan", true);
        intent.putExtra("isResidential", isResidential);
        startActivityForResult(intent, REQUEST_APPLICATION_PROCESS_MORTGAGE_ANALYSIS);
        finish();
    }

    /**
     * Shows a full-screen dialog for a submitted application. The dialog is kept in a field so its
     * back and next buttons can dismiss it. isTitleDeed switches to the title deed texts and reads
     * applicationPO.titleDeed; every call in this class passes false.
     */
    private void showSuccessDialog(final ApplicationPO applicationPO, boolean isTitleDeed) {
        dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.fragment_application_submitted);
        ImageView imageViewBack = (ImageView) dialog.findViewById(R.id.imageView_back);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Both report buttons download the progress report for applicationPO.id. Send-to-client
        // also passes the application and true.
        Button btnViewReport = (Button) dialog.findViewById(R.id.btnViewReport);
        btnViewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MortageReportUtil.downloadProgressReport(applicationPO.id, IPAApplicationProcessActivity.this, null, false);
            }
        });
        Button btnSendToClient = (Button) dialog.findViewById(R.id.btnSendToClient);
        btnSendToClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MortageReportUtil.downloadProgressReport(applicationPO.id, IPAApplicationProcessActivity.this, applicationPO, true);
            }
        });

        TextView textViewClientFolderName = (TextView) dialog.findViewById(R.id.textViewClientFolderName);
        TextView textViewSubmissionTitle = (TextView) dialog.findViewById(R.id.textViewSubmissionTitle);
        TextView textViewStatusDetail = (TextView) dialog.findViewById(R.id.textViewStatusDetail);
        if(isTitleDeed) {
            textViewSubmissionTitle.setText(getString(R.string.title_deed_success_message));
            textViewStatusDetail.setText(getString(R.string.title_deed_success_desp));
            textViewClientFolderName.setText(getString(R.string.title_search_and_bankruptcy_check));
            TextView textViewSubmittedTime = (TextView)dialog.findViewById(R.id.textViewSubmittedTime);
            textViewSubmittedTime.setText(applicationPO.titleDeed.dateRequested);
        } else {
            // Titles depend on applicationType: types 2 and 1 get their own strings, and any other
            // type keeps the layout's text. The submission time shown is the string stored on the
            // application.
            if(applicationPO.applicationType == 2) {
                textViewSubmissionTitle.setText(getString(R.string.lo_application_submitted));
                textViewClientFolderName.setText("LO Application Submitted");
            } else if(applicationPO.applicationType == 1) {
                textViewSubmissionTitle.setText(getString(R.string.ipa_application_submitted));
                textViewClientFolderName.setText("IPA Application Submitted");
            }
            textViewStatusDetail.setText(getString(R.string.ipa_submitted_notice));
            TextView textViewSubmittedTime = (TextView)dialog.findViewById(R.id.textViewSubmittedTime);
            textViewSubmittedTime.setText(applicationPO.dateSubmission);
        }

        // Only the label of the next button is set here. Its click handler below just dismisses
        // the dialog.
        if(applicationPO.applicationType == 2) {
            Button btnNext = (Button)dialog.findViewById(R.id.btnNext);
            btnNext.setText("Go to Client Financing > Loan Application");
        } else if(applicationPO.applicationType == 1) {
            Button btnNext = (Button)dialog.findViewById(R.id.btnNext);
            btnNext.setText("Go to Client Financing > IPA");
        }

        View btnArchive = dialog.findViewById(R.id.btnArchive);
        btnArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IPAApplicationProcessActivity.this, ArchiveActivity.class);
                // The archive screen gets the item id from portfolioItemPO when present, and
                // otherwise from the application's clientPortfolioItemId.
                if(portfolioItemPO != null) {
                    intent.putExtra("clientPortfolioItemId", portfolioItemPO.id);
                } else if(applicationPO != null) {
                    intent.putExtra("clientPortfolioItemId", applicationPO.clientPortfolioItemId);
                }

                intent.putExtra("APPLICATION_PO", applicationPO);

                startActivity(intent);
            }
        });

        View btnNext = dialog.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

}
