package sg.eldaza.mobile.activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StorageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.BankerPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.domain.MortgageRatePo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Find Mortgage page
 */
public class Mortgage_Find_Mortgage_Activity extends BaseActivity {

    /**
     * This value is itself the extra key, so any intent extra written under the literal
     * "SELECT_BANKER" writes to the same entry, and the last put wins.
     */
    public static String SELECT_BANKER_REQUEST = "SELECT_BANKER";
    private TextView textViewTitle;
    private RelativeLayout layoutNoRateSelectedLayout;
    private RelativeLayout layoutBankerMainLayout;
    private LoadMoreListView listViewBankers;
    private BankerAdapter bankerAdapter;
    private Button btnInvite;
    private EditText editTextSearchBanker;
    private ImageView search_button;
    private Button btnSBNext;
    private Button btnSaveAndClose;
    private boolean isFinalButton;

    ImageView btnConvertExpress;
    ImageView btnConvertFull;
    ImageView crossExpress;
    ImageView crossFull;
    LinearLayout expressToFull;
    LinearLayout fullToExpress;

    Button expNo;
    Button expYes;
    Button fullNo;
    Button fullYes;

    private TextView Step1BL;
    private TextView Step2BL;
    private TextView Step3BL;
    private TextView Step4BL;
    private TextView Step5BL;
    private TextView Step6BL;
    private TextView Step7BL;
    private TextView Step8BL;
    private TextView Step9BL;

    TextView textViewStep1ExpressBL;
    TextView textViewStep2ExpressBL;
    TextView textViewStep3ExpressBL;
    TextView textViewStep4ExpressBL;

    RelativeLayout relativeStep1ExpressBL;
    RelativeLayout relativeStep2ExpressBL;
    RelativeLayout relativeStep3ExpressBL;
    RelativeLayout relativeStep4ExpressBL;

    private TextView textViewStep1Express;
    private TextView textViewStep2Express;
    private RelativeLayout layoutStep1Express;
    private RelativeLayout layoutStep2Express;

    private TextView textViewStep1LO;
    private TextView textViewStep2LO;
    private TextView textViewStep3LO;
    private TextView textViewStep4LO;
    private TextView textViewStep5LO;
    private TextView textViewStep6LO;
    private RelativeLayout layoutStep1LO;
    private RelativeLayout layoutStep2LO;
    private RelativeLayout layoutStep3LO;
    private RelativeLayout layoutStep4LO;
    private RelativeLayout layoutStep5LO;
    private RelativeLayout layoutStep6LO;

    private LinearLayout loan_step_layout;
    private LinearLayout bank_loan_step_layout;
    private LinearLayout express_step_layout;
    private LinearLayout express_bank_loan_step_layout;

    // 1: pre-approval (IPA); 2 and 5: loan applications, where 5 is not a new loan
    private int CURRENT_APPLICATION_TYPE = 0;
    /**
     * Both flags default to true, so a page that never has them set shows the residential express
     * layout.
     */
    private boolean isResidential = true;
    private boolean isExpress = true;

    private LinearLayout commercial_step_layout;
    private LinearLayout commercial_step_layout_full;

    private TextView textViewGoToSelectMortgageRatePage;

    private ClientPortfolioPO clientPortfolioPO;
    private ClientPortfolioItemPO portfolioItemPO;
    private List<ClientPortfolioConsentPO> portfolioConsentsList;
    private MortgageRatePo selectedMortgageRate;
    private ApplicationPO applicationPO;
    private LinearLayout bgSC;
    private ImageView crossImageSC;
    private Button btnSCNo;
    private Button btnSCYes;
    private boolean isBanker;
    private boolean isNewLoan;

    List<BankerPO> bankersPO;
    /**
     * This is the index of the chosen banker in bankersPO. It is public and is read without checks
     * by both submit paths.
     */
    public int bankerPosition;
    String searchText = "";

    /**
     * Builds the select-banker page. Its behaviour lives in a PageDataViewHandler stored as the
     * view's tag under R.id.viewPager_pages, and any lookup must use that same key.
     */
    private View initializeSelectBanker() {
        View view = View.inflate(this, R.layout.mortgage_select_banker_page, null);

        layoutNoRateSelectedLayout = (RelativeLayout) view.findViewById(R.id.layoutNoRateSelectedLayout);
        layoutBankerMainLayout = (RelativeLayout) view.findViewById(R.id.layoutBankerMainLayout);
        textViewGoToSelectMortgageRatePage = (TextView) view.findViewById(R.id.textViewGoToSelectMortgageRatePage);
        listViewBankers = (LoadMoreListView) view.findViewById(R.id.listViewBankers);
        btnInvite = (Button) view.findViewById(R.id.buttonInvite);
        editTextSearchBanker = (EditText) view.findViewById(R.id.editTextSearch);
        search_button = (ImageView) view.findViewById(R.id.search_button);
        btnSBNext = (Button) view.findViewById(R.id.btnSBNext);
        btnSaveAndClose = (Button) view.findViewById(R.id.btnSaveAndClose);

        loan_step_layout = (LinearLayout) view.findViewById(R.id.loan_step_layout);
        bank_loan_step_layout = (LinearLayout) view.findViewById(R.id.bank_loan_step_layout);
        express_step_layout = (LinearLayout) view.findViewById(R.id.express_step_layout);
        express_bank_loan_step_layout = (LinearLayout) view.findViewById(R.id.express_bank_loan_step_layout);

        bgSC = (LinearLayout)view.findViewById(R.id.bgSC);
        crossImageSC = (ImageView)view.findViewById(R.id.crossImageSC);
        btnSCNo = (Button)view.findViewById(R.id.btnSCNo);
        btnSCYes = (Button)view.findViewById(R.id.btnSCYes);

        commercial_step_layout = (LinearLayout) view.findViewById(R.id.commercial_step_layout);
        commercial_step_layout_full = (LinearLayout) view.findViewById(R.id.commercial_step_layout_full);

        textViewStep1Express = (TextView)view.findViewById(R.id.textViewStep1Express);
        textViewStep2Express = (TextView)view.findViewById(R.id.textViewStep2Express);
        layoutStep1Express = (RelativeLayout)view.findViewById(R.id.layoutStep1Express);
        layoutStep2Express = (RelativeLayout)view.findViewById(R.id.layoutStep2Express);

        textViewStep1LO = (TextView)view.findViewById(R.id.textViewStep1LO);
        textViewStep2LO = (TextView)view.findViewById(R.id.textViewStep2LO);
        textViewStep3LO = (TextView)view.findViewById(R.id.textViewStep3LO);
        textViewStep4LO = (TextView)view.findViewById(R.id.textViewStep4LO);
        textViewStep5LO = (TextView)view.findViewById(R.id.textViewStep5LO);
        textViewStep6LO = (TextView)view.findViewById(R.id.textViewStep6LO);
        layoutStep1LO = (RelativeLayout)view.findViewById(R.id.layoutStep1LO);
        layoutStep2LO = (RelativeLayout)view.findViewById(R.id.layoutStep2LO);
        layoutStep3LO = (RelativeLayout)view.findViewById(R.id.layoutStep3LO);
        layoutStep4LO = (RelativeLayout)view.findViewById(R.id.layoutStep4LO);
        layoutStep5LO = (RelativeLayout)view.findViewById(R.id.layoutStep5LO);
        layoutStep6LO = (RelativeLayout)view.findViewById(R.id.layoutStep6LO);

        Step1BL = (TextView)view.findViewById(R.id.Step1BL);
        Step2BL = (TextView)view.findViewById(R.id.Step2BL);
        Step3BL = (TextView)view.findViewById(R.id.Step3BL);
        Step4BL = (TextView)view.findViewById(R.id.Step4BL);
        Step5BL = (TextView)view.findViewById(R.id.Step5BL);
        Step6BL = (TextView)view.findViewById(R.id.Step6BL);
        Step7BL = (TextView)view.findViewById(R.id.Step7BL);
        Step8BL = (TextView)view.findViewById(R.id.Step8BL);
        Step9BL = (TextView)view.findViewById(R.id.Step9BL);

        textViewStep1ExpressBL = (TextView)view.findViewById(R.id.textViewStep1ExpressBL);
        textViewStep2ExpressBL = (TextView)view.findViewById(R.id.textViewStep2ExpressBL);
        textViewStep3ExpressBL = (TextView)view.findViewById(R.id.textViewStep3ExpressBL);
        textViewStep4ExpressBL = (TextView)view.findViewById(R.id.textViewStep4ExpressBL);
        relativeStep1ExpressBL = (RelativeLayout)view.findViewById(R.id.relativeStep1ExpressBL);
        relativeStep2ExpressBL = (RelativeLayout)view.findViewById(R.id.relativeStep2ExpressBL);
        relativeStep3ExpressBL = (RelativeLayout)view.findViewById(R.id.relativeStep3ExpressBL);
        relativeStep4ExpressBL = (RelativeLayout)view.findViewById(R.id.relativeStep4ExpressBL);

        view.setTag(R.id.viewPager_pages,new PageDataViewHandler() {

            @Override
            public String validateData() {
                // Always returns null; this page adds no validation of its own.
                return null;
            }

            @Override
            public void refreshPage() {

            }

            @Override
            public void loadPage() {

                // Commercial applications show one commercial layout and hide every residential
                // layout. Unlike the residential branch, this branch attaches no listener to the
                // convert buttons here.
                if(!isResidential){
                    if(isExpress) {
                        loan_step_layout.setVisibility(View.GONE);
                        bank_loan_step_layout.setVisibility(View.GONE);
                        express_bank_loan_step_layout.setVisibility(View.GONE);
                        express_step_layout.setVisibility(View.GONE);
                        commercial_step_layout_full.setVisibility(View.GONE);
                        commercial_step_layout.setVisibility(View.VISIBLE);
                        btnConvertFull.setVisibility(View.VISIBLE);
                    }else{
                        loan_step_layout.setVisibility(View.GONE);
                        bank_loan_step_layout.setVisibility(View.GONE);
                        express_bank_loan_step_layout.setVisibility(View.GONE);
                        express_step_layout.setVisibility(View.GONE);
                        commercial_step_layout.setVisibility(View.GONE);
                        commercial_step_layout_full.setVisibility(View.VISIBLE);
                        btnConvertExpress.setVisibility(View.VISIBLE);

                    }
                }else {
                    if (isExpress) {

                        // Express
                        btnSBNext.setText("Submit");

                        btnConvertFull.setVisibility(View.VISIBLE);
                        isFinalButton = true;
                        // Only type 1 uses the short express layout. Types 2 and 5, and the
                        // default 0, use the express bank-loan layout with step 4 marked as the
                        // current step.
                        if (CURRENT_APPLICATION_TYPE == 1) {
                            loan_step_layout.setVisibility(View.GONE);
                            bank_loan_step_layout.setVisibility(View.GONE);
                            express_bank_loan_step_layout.setVisibility(View.GONE);
                            express_step_layout.setVisibility(View.VISIBLE);
                        } else {
                            loan_step_layout.setVisibility(View.GONE);
                            bank_loan_step_layout.setVisibility(View.GONE);
                            express_step_layout.setVisibility(View.GONE);
                            express_bank_loan_step_layout.setVisibility(View.VISIBLE);
                            textViewStep4ExpressBL.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));
                        }

                        // The dialog buttons get their listeners only when convert is tapped.
                        // Before that tap they keep whatever listeners they had before.
                        btnConvertFull.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The stored flags change on the tap itself, before the dialog is
                                // answered. No and the cross only hide the dialog, so the flags
                                // stay switched even when the user cancels.
                                StorageUtil.setIsExpress(Mortgage_Find_Mortgage_Activity.this,false);
                                StorageUtil.setConvertToEx(Mortgage_Find_Mortgage_Activity.this,false);

                                // For an application type other than 1, 2 or 5 (including the
                                // default 0), the tap still writes both flags but opens no dialog.
                                if(CURRENT_APPLICATION_TYPE == 1)
                                {
                                    // Convert to Full Application
                                    expressToFull.setVisibility(View.VISIBLE);

                                    expNo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            expressToFull.setVisibility(View.GONE);
                                        }
                                    });

                                    crossExpress.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            expressToFull.setVisibility(View.GONE);
                                        }
                                    });

                                    expYes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            System.out.println("Convert to Full - IPA");

                                            // Full conversion reopens this same activity with
                                            // isExpress false, using request code 10. The
                                            // rate-selection link also uses code 10, so a result
                                            // handler cannot tell the two apart by code alone.
                                            Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                                            intent.putExtra(SELECT_BANKER_REQUEST, false);
                                            intent.putExtra("APPLICATION_PO", applicationPO);
                                            intent.putExtra("APP_TYPE", 1);

                                            // The list object must implement Serializable, or this
                                            // cast throws ClassCastException before the intent is
                                            // sent. The same holds at every other place this list
                                            // is put into an intent.
                                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                            intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                            intent.putExtra("portfolioItems", portfolioItemPO);
                                            intent.putExtra("isExpress",false);

                                            startActivityForResult(intent, 10);
                                        }
                                    });

                                }else if(CURRENT_APPLICATION_TYPE == 2 || CURRENT_APPLICATION_TYPE == 5)
                                {
                                    // Convert to Full Application
                                    System.out.println("Convert to Full - LO");
                                    expressToFull.setVisibility(View.VISIBLE);

                                    expNo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            expressToFull.setVisibility(View.GONE);
                                        }
                                    });

                                    crossExpress.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            expressToFull.setVisibility(View.GONE);
                                        }
                                    });

                                    expYes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                                            intent.putExtra(SELECT_BANKER_REQUEST, false);
                                            intent.putExtra("APPLICATION_PO", applicationPO);
                                            // Types 2 and 5 are passed on unchanged, so the new
                                            // page keeps the new-loan versus other-loan
                                            // distinction.
                                            if(CURRENT_APPLICATION_TYPE == 2){
                                                intent.putExtra("APP_TYPE", 2);
                                            }else{
                                                intent.putExtra("APP_TYPE", 5);
                                            }

                                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                            intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                            intent.putExtra("portfolioItems", portfolioItemPO);
                                            intent.putExtra("isExpress",false);
                                            startActivityForResult(intent, 10);
                                        }
                                    });
                                }
                            }
                        });

                    } else {

                        express_step_layout.setVisibility(View.GONE);
                        btnConvertExpress.setVisibility(View.VISIBLE);
                        // In full residential mode, types 2 and 5 mark step 8 of the bank-loan
                        // layout as current. Any other type marks step 5 of the loan layout.
                        if(CURRENT_APPLICATION_TYPE == 2 || CURRENT_APPLICATION_TYPE == 5){
                            loan_step_layout.setVisibility(View.GONE);
                            bank_loan_step_layout.setVisibility(View.VISIBLE);
                            Step8BL.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));
                        }else{
                            bank_loan_step_layout.setVisibility(View.GONE);

                            loan_step_layout.setVisibility(View.VISIBLE);
                            textViewStep5LO.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));
                        }



                        btnConvertExpress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // These mirror the writes in the express branch with true. They
                                // also happen before the confirmation, and cancelling does not
                                // undo them.
                                StorageUtil.setIsExpress(Mortgage_Find_Mortgage_Activity.this,true);
                                StorageUtil.setConvertToEx(Mortgage_Find_Mortgage_Activity.this,true);

                                if (CURRENT_APPLICATION_TYPE == 1) {

                                    fullToExpress.setVisibility(View.VISIBLE);

                                    fullNo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            fullToExpress.setVisibility(View.GONE);
                                        }
                                    });

                                    crossFull.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            fullToExpress.setVisibility(View.GONE);
                                        }
                                    });

                                    fullYes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            System.out.println("Convert to Express - IPA");
                                            // Express conversion opens the form activity instead
                                            // of this page, with request code 7 and isBanker
                                            // false.
                                            Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                            intent.putExtra("portfolioItems", portfolioItemPO);
                                            intent.putExtra("APP_TYPE", 1);
                                            intent.putExtra("APPLICATION_PO", applicationPO);
                                            intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                            intent.putExtra("isExpress", true);
                                            intent.putExtra("isBanker", false);
                                            startActivityForResult(intent, 7);
                                        }
                                    });

                                } else if (CURRENT_APPLICATION_TYPE == 2 || CURRENT_APPLICATION_TYPE == 5) {

                                    System.out.println("Convert to Express - LO");
                                    fullToExpress.setVisibility(View.VISIBLE);

                                    fullNo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            fullToExpress.setVisibility(View.GONE);
                                        }
                                    });

                                    crossFull.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            fullToExpress.setVisibility(View.GONE);
                                        }
                                    });

                                    fullYes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                            intent.putExtra("portfolioItems", portfolioItemPO);
                                            if (CURRENT_APPLICATION_TYPE == 2) {
                                                intent.putExtra("APP_TYPE", 2);
                                            } else {
                                                intent.putExtra("APP_TYPE", 5);
                                            }
                                            intent.putExtra("APPLICATION_PO", applicationPO);
                                            intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                            intent.putExtra("isExpress", true);
                                            intent.putExtra("isBanker", false);
                                            startActivityForResult(intent, 7);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }

                // addTextChangedListener adds a watcher rather than replacing one, so each
                // loadPage call registers another. The setOnClickListener calls in this method
                // replace their earlier listener instead.
                editTextSearchBanker.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (bankerAdapter != null) {
                            // searchText is refreshed only here, and only while an adapter exists.
                            // The search button sends whatever value was last captured, not
                            // necessarily the text now in the box.
                            searchText = String.valueOf(editTextSearchBanker.getText());
                            // Reload the full banker list once the search box is cleared
                            if (StringUtil.isNullOrEmpty(searchText)) {
                                // The filter call acts on the adapter present at this moment. When
                                // the request answers, handleResponse installs a new, unfiltered
                                // adapter in its place.
                                findRelevantBankers(searchText);
                                bankerAdapter.getFilter().filter(editTextSearchBanker.getText().toString());
                            }
                        }
                    }
                });

                search_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println(searchText);
                        findRelevantBankers(searchText);
                        if (bankerAdapter != null) {
                            bankerAdapter.getFilter().filter(editTextSearchBanker.getText().toString());
                        }
                    }
                });

                btnInvite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInvitationChooserDialog();
                    }
                });

                stepsNavigationLO();

                // Express step 1
                textViewStep1Express.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("Step 1");
                        Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                        intent.putExtra("CLIENT_PORTFOLIO",clientPortfolioPO);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        intent.putExtra("APPLICATION_PO", applicationPO);
                        intent.putExtra("APP_TYPE",CURRENT_APPLICATION_TYPE);
                        intent.putExtra("isResidential",isResidential);
                        // isNewLoan is false only for type 5; types 1, 2 and 0 all send true.
                        if(CURRENT_APPLICATION_TYPE == 5){
                            intent.putExtra("isNewLoan",false);
                        }
                        else{
                            intent.putExtra("isNewLoan",true);
                        }
                        intent.putExtra("isExpress",true);
                        intent.putExtra("goToStep", true);
                        intent.putExtra("stepNum", "1");
                        startActivityForResult(intent, 11);
                    }
                });

                layoutStep1Express.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("Step 1");
                        Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                        intent.putExtra("CLIENT_PORTFOLIO",clientPortfolioPO);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        intent.putExtra("APPLICATION_PO", applicationPO);
                        intent.putExtra("APP_TYPE",CURRENT_APPLICATION_TYPE);
                        intent.putExtra("isResidential",isResidential);
                        if(CURRENT_APPLICATION_TYPE == 5){
                            intent.putExtra("isNewLoan",false);
                        }
                        else{
                            intent.putExtra("isNewLoan",true);
                        }
                        intent.putExtra("isExpress",true);
                        intent.putExtra("goToStep", true);
                        intent.putExtra("stepNum", "1");
                        startActivityForResult(intent, 11);
                    }
                });

                // Express step 2
                textViewStep2Express.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("Step 2");
                        Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                        intent.putExtra("CLIENT_PORTFOLIO",clientPortfolioPO);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        intent.putExtra("APPLICATION_PO", applicationPO);
                        intent.putExtra("APP_TYPE",CURRENT_APPLICATION_TYPE);
                        intent.putExtra("isResidential",isResidential);
                        if(CURRENT_APPLICATION_TYPE == 5){
                            intent.putExtra("isNewLoan",false);
                        }
                        else{
                            intent.putExtra("isNewLoan",true);
                        }
                        intent.putExtra("isExpress",true);
                        intent.putExtra("goToStep", true);
                        intent.putExtra("stepNum", "2");
                        startActivityForResult(intent, 11);
                    }
                });

                layoutStep2Express.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("Step 2");
                        Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                        intent.putExtra("CLIENT_PORTFOLIO",clientPortfolioPO);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        intent.putExtra("APPLICATION_PO", applicationPO);
                        intent.putExtra("APP_TYPE",CURRENT_APPLICATION_TYPE);
                        intent.putExtra("isResidential",isResidential);
                        if(CURRENT_APPLICATION_TYPE == 5){
                            intent.putExtra("isNewLoan",false);
                        }
                        else{
                            intent.putExtra("isNewLoan",true);
                        }
                        intent.putExtra("isExpress",true);
                        intent.putExtra("goToStep", true);
                        intent.putExtra("stepNum", "2");
                        startActivityForResult(intent, 11);
                    }
                });

                // Select banker
                btnSBNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Nothing happens when applicationPO is null. In residential mode 2 the
                        // confirmation overlay appears instead, and its Yes button (btnSCYes) runs
                        // the same steps as the else branch here.
                        if(applicationPO != null){

                            if(isResidential && applicationPO.applicationMode == 2){
                                // The overlay's Yes button does the submit; its No button and
                                // cross only hide it.
                                bgSC.setVisibility(View.VISIBLE);
                            }else{

                                // bankerPosition must index into the current bankersPO. The list
                                // is replaced each time findRelevantBankers gets a response, so a
                                // position picked from an older list can point at a different
                                // banker or run past the end and throw.
                                BankerPO bankerPO = bankersPO.get(bankerPosition);
                                // An id of 0 is treated as an application with no saved record.
                                // That path only builds a new ApplicationPO in memory and sends no
                                // request; only a non-zero id reaches
                                // addUpdateMortgageApplication.
                                if (applicationPO != null && applicationPO.id != 0) {
                                    // submitted is true only for mode 2. isBanker is true only for
                                    // mode 1. Any other mode gives false for both.
                                    if(applicationPO.applicationMode == 2)
                                    {
                                        applicationPO.submitted = true;
                                    }else {
                                        applicationPO.submitted = false;
                                    }
                                    applicationPO.mortgageBanker = bankerPO;
                                    applicationPO.applicationType = CURRENT_APPLICATION_TYPE;

                                    if(applicationPO.applicationMode == 1){
                                        isBanker = true;
                                    }else {
                                        isBanker = false;
                                    }
                                    addUpdateMortgageApplication(true, applicationPO,isBanker);
                                }else {
                                    // This replaces an existing applicationPO that has id 0,
                                    // dropping its other fields. The consent id comes from the
                                    // first consent only, and portfolioItemPO must be non-null
                                    // whenever the consent list is non-empty.
                                    applicationPO = new ApplicationPO();
                                    if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                                        ClientPortfolioConsentPO clientPortfolioConsentPO = portfolioConsentsList.get(0);
                                        applicationPO.clientPortfolioConsentId = clientPortfolioConsentPO.id;
                                        applicationPO.clientPortfolioItemId = portfolioItemPO.id;
                                    }
                                    applicationPO.mortgageBanker = bankerPO;
                                    applicationPO.applicationType = CURRENT_APPLICATION_TYPE;
                                }
                            }
                        }

                    }
                });

                btnSaveAndClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        System.out.println("Save Draft");
                        // isBanker still holds whatever the last submit path set, or false if none
                        // ran. applicationPO may also still be null here if no application was
                        // passed in.
                        addUpdateMortgageApplication(false,applicationPO,isBanker);

                    }
                });

                crossImageSC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgSC.setVisibility(View.GONE);
                    }
                });

                btnSCNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgSC.setVisibility(View.GONE);
                    }
                });

                btnSCYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Same rule as the Next button: bankersPO must be loaded, and
                        // bankerPosition must fall inside it, or get throws.
                        BankerPO bankerPO = bankersPO.get(bankerPosition);
                        if (applicationPO != null && applicationPO.id != 0) {

                            if(applicationPO.applicationMode == 2){
                                applicationPO.submitted = true;
                            }else {
                                applicationPO.submitted = false;
                            }

                            applicationPO.mortgageBanker = bankerPO;
                            applicationPO.applicationType = CURRENT_APPLICATION_TYPE;

                            if(applicationPO.applicationMode == 1){
                                isBanker = true;
                            }else {
                                isBanker = false;
                            }
                            addUpdateMortgageApplication(true,applicationPO,isBanker);
                        }else {
                            applicationPO = new ApplicationPO();
                            if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                                ClientPortfolioConsentPO clientPortfolioConsentPO = portfolioConsentsList.get(0);
                                applicationPO.clientPortfolioConsentId = clientPortfolioConsentPO.id;
                                applicationPO.clientPortfolioItemId = portfolioItemPO.id;
                            }
                            applicationPO.mortgageBanker = bankerPO;
                            applicationPO.applicationType = CURRENT_APPLICATION_TYPE;
                        }
                    }
                });

                // This adapter, built from the rate's own bankers, lasts only until
                // findRelevantBankers answers. The response replaces both bankersPO and the
                // adapter.
                if(selectedMortgageRate!=null) {
                    bankersPO = selectedMortgageRate.bankers;
                    bankerAdapter = new BankerAdapter(Mortgage_Find_Mortgage_Activity.this);
                    listViewBankers.setAdapter(bankerAdapter);
                    bankerAdapter.notifyDataSetChanged();
                }
                findRelevantBankers(searchText);

                // This reads the stored express flag, not the isExpress field, so the two can
                // disagree after a conversion tap. In express mode the banker list shows even with
                // no rate; in full mode a rate is required.
                if(!StorageUtil.getIsExpress(Mortgage_Find_Mortgage_Activity.this)){
                    if (selectedMortgageRate == null) {
                        layoutNoRateSelectedLayout.setVisibility(View.VISIBLE);
                        layoutBankerMainLayout.setVisibility(View.GONE);
                    } else {
                        layoutNoRateSelectedLayout.setVisibility(View.GONE);
                        layoutBankerMainLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    layoutNoRateSelectedLayout.setVisibility(View.GONE);
                    layoutBankerMainLayout.setVisibility(View.VISIBLE);
                }

                // Rate selection reopens this activity with request code 10. isNewLoan follows the
                // same rule as the express step handlers: false only for type 5.
                textViewGoToSelectMortgageRatePage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                        intent.putExtra(SELECT_BANKER_REQUEST, true);
                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                        intent.putExtra("APPLICATION_PO", applicationPO);
                        intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("SELECT_BANKER",false);
                        intent.putExtra("isExpress",isExpress);
                        intent.putExtra("isBl",true);
                        intent.putExtra("isResidential",isResidential);
                        if(CURRENT_APPLICATION_TYPE == 5){
                            intent.putExtra("isNewLoan",false);
                        }
                        else{
                            intent.putExtra("isNewLoan",true);
                        }
                        intent.putExtra("stepNum", "1");
                        startActivityForResult(intent, 10);

                    }
                });
            }

            @Override
            public void setTopRightAction(TextView textView) {

            }

            @Override
            public void overrideTitle() {
                // Any type other than 1, 2 or 5, including the default 0, gets the plain "Select
                // Banker" title.
                if(CURRENT_APPLICATION_TYPE==1) {
                    textViewTitle.setText("Pre-Approval Loan \n Application Form");
                } else if (CURRENT_APPLICATION_TYPE==2||CURRENT_APPLICATION_TYPE == 5) {
                    textViewTitle.setText("Loan Application Form");
                } else {
                    textViewTitle.setText("Select Banker");
                }
            }

            // The request always carries action and specializations. bankId is added only when a
            // rate is selected, and searchText only when it is non-empty.
            public void findRelevantBankers(String searchText){
                final HashMap<String, Object> findRelevantBankers = new HashMap<String, Object>();
                findRelevantBankers.put("action","findRelevantBankers");
                if(!(selectedMortgageRate==null)) {
                    findRelevantBankers.put("bankId", selectedMortgageRate.bankId);
                }
                // Specialization "3" applies only to a type 5 application that is not a new loan.
                // Otherwise residential sends "1" and commercial sends "2". For example, a type 5
                // commercial application with isNewLoan false still sends "3".
                if(!isNewLoan && CURRENT_APPLICATION_TYPE == 5){
                    findRelevantBankers.put("specializations", "3");
                }
                else if(isResidential) {
                    findRelevantBankers.put("specializations", "1");
                }else {
                    findRelevantBankers.put("specializations", "2");
                }

                if(!StringUtil.isNullOrEmpty(searchText)){
                    findRelevantBankers.put("searchText",searchText);
                }

                new SimpleRequestResponseTask(Mortgage_Find_Mortgage_Activity.this,
                        PackageUtil.getBaseUrl(Mortgage_Find_Mortgage_Activity.this) + "/mobile/cobroke/mortgage.cobroke",
                        findRelevantBankers, "result",new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {

                        // The TypeToken subclass keeps the List<BankerPO> element type that
                        // erasure would drop, so Gson builds BankerPO objects rather than maps.
                        Type type = new TypeToken<List<BankerPO>>() {}.getType();
                        // The "result" field must be a JSON array string. Each response resets the
                        // list, and bankerPosition keeps its old number.
                        bankersPO =  (List<BankerPO>) new Gson().fromJson(json.getString("result"), type);
                        bankerAdapter = new BankerAdapter(Mortgage_Find_Mortgage_Activity.this);
                        listViewBankers.setAdapter(bankerAdapter);
                        bankerAdapter.notifyDataSetChanged();
                    }

                }).setCheckResponse(true).setCloseWhenError(true).execute();

            }
        });
        return view;
    }

}
