package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StorageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.comparator.MortgageComparators;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.domain.MortgageRatePo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/*
 * Builds the mortgage rate search result view: it wires up the step buttons, the segmented
 * filters and the sort controls, and loads the bank rates.
 */
public class Mortgage_Find_Mortgage_Activity extends BaseActivity {
    /**
     * Not final. Its value "SELECT_BANKER" is also written as a literal key in the intents below,
     * so both refer to one extra.
     */
    public static String SELECT_BANKER_REQUEST = "SELECT_BANKER";

    private TextView textViewTitle;

    private SegmentedGroup sgPropertyType;
    private SegmentedGroup sgBuildType;
    private SegmentedGroup sgRateType;

    Button fullYes;
    Button fullNo;

    private ViewGroup viewGroupSortByPeriod;

    private ViewGroup viewGroupSortByRate;

    private ViewGroup viewGroupSortByType;
    private ImageView imgSortByPeriodUp;
    private ImageView imgSortByPeriodDown;
    private ImageView imgSortByRateUp;
    private ImageView imgSortByRateDown;

    private LoadMoreListView listViewSearchRateResult;
    List<MortgageRatePo> allBankRates = new ArrayList<MortgageRatePo>();

    SearchCriteriaPO searchCriteriaPO;

    private SearchRateAdapter searchRateAdapter;

    // Sort states: 0 = unsorted, 1 = ascending, 2 = descending
    int bankeNameSortAsc = 0;

    /**
     * These follow the same 0/1/2 cycle as bankeNameSortAsc. Clicking period resets rate and type,
     * clicking rate resets period and type, and clicking type resets only period among these
     * three.
     */
    int rateTypeSortAsc = 0;
    int periodSortAsc = 0;
    int rateSortAsc = 0;
    /**
     * false switches to the commercial step row and hides the property-type filter.
     */
    private boolean isResidential = true;

    /**
     * Forwarded to the banker-selection and bank-loan step intents. The loan step-jump intents
     * send false instead.
     */
    private boolean isExpress = true;

    ImageView btnConvertExpress;

    LinearLayout fullToExpress;

    LinearLayout expressToFull;

    private LinearLayout ipa_loan_step_layout;
    private LinearLayout bank_loan_step_layout;
    private LinearLayout commercial_step_layout;

    private LinearLayout subheaderPreApproval;

    private ApplicationPO applicationPO;
    private ClientPortfolioPO clientPortfolioPO;
    private ClientPortfolioItemPO portfolioItemPO;
    private List<ClientPortfolioConsentPO> portfolioConsentsList;

    private TextView Step1BL;
    private TextView Step2BL;
    private TextView Step3BL;
    private TextView Step4BL;
    private TextView Step5BL;
    private TextView Step6BL;
    private TextView Step7BL;
    private TextView Step8BL;
    private TextView Step9BL;

    private RelativeLayout layoutStep1LO;
    private RelativeLayout layoutStep2LO;
    private RelativeLayout layoutStep3LO;
    private RelativeLayout layoutStep4LO;
    private RelativeLayout layoutStep5LO;
    private RelativeLayout layoutStep6LO;
    private TextView textViewStep1LO;
    private TextView textViewStep2LO;
    private TextView textViewStep3LO;
    private TextView textViewStep4LO;
    private TextView textViewStep5LO;
    private TextView textViewStep6LO;
    ImageView crossFull;

    private boolean isGoToFirstStep = false;

    /**
     * true hides the pre-approval subheader and the convert button, and withholds the loan title.
     */
    boolean viewRateOnly = false;

    /**
     * 1 takes the IPA path, and 2 or 5 take the loan path; 5 sends isNewLoan false. The default 0
     * matches no branch.
     */
    private int CURRENT_APPLICATION_TYPE = 0;


    /**
     * Inflates the rate search page, binds its views, picks the step row from isResidential and
     * CURRENT_APPLICATION_TYPE, wires every step button, and attaches the page handler that loads
     * and sorts rates. isResidential, CURRENT_APPLICATION_TYPE and viewRateOnly are read once
     * here, so they must be set before the call.
     */
    private View initializeRateSearchResult() {
        View view = View.inflate(this, R.layout.mortgage_rate_search_result,
                null);

        listViewSearchRateResult = (LoadMoreListView) view
                .findViewById(R.id.listViewMortgageRates);

        viewGroupSortByType = (ViewGroup) view
                .findViewById(R.id.layout_type_storing);
        viewGroupSortByPeriod = (ViewGroup) view
                .findViewById(R.id.layout_period_sorting);
        viewGroupSortByRate = (ViewGroup) view
                .findViewById(R.id.layout_rate_sorting);

        imgSortByPeriodDown = (ImageView) view
                .findViewById(R.id.imageViewPeriodSortDown);
        imgSortByPeriodUp = (ImageView) view
                .findViewById(R.id.imageViewPeriodSortUp);
        imgSortByRateDown = (ImageView) view
                .findViewById(R.id.imageViewRateSortDown);
        imgSortByRateUp = (ImageView) view
                .findViewById(R.id.imageViewRateSortUp);

        sgPropertyType = (SegmentedGroup) view.findViewById(R.id.sgPropertyType);
        sgBuildType = (SegmentedGroup) view.findViewById(R.id.sgBuild);
        sgRateType = (SegmentedGroup) view.findViewById(R.id.sgRateType);

        bank_loan_step_layout = (LinearLayout) view.findViewById(R.id.bank_loan_step_layout);
        ipa_loan_step_layout = (LinearLayout) view.findViewById(R.id.ipa_loan_step_layout);

        subheaderPreApproval = (LinearLayout) view.findViewById(R.id.subheaderPreApproval);

        commercial_step_layout = (LinearLayout) view.findViewById(R.id.commercial_step_layout);
        TextView textViewCommercial = (TextView) view.findViewById(R.id.rdoCommercial);

        textViewStep1LO = (TextView) view.findViewById(R.id.textViewStep1LO);
        textViewStep2LO = (TextView) view.findViewById(R.id.textViewStep2LO);
        textViewStep3LO = (TextView) view.findViewById(R.id.textViewStep3LO);
        textViewStep4LO = (TextView) view.findViewById(R.id.textViewStep4LO);
        textViewStep5LO = (TextView) view.findViewById(R.id.textViewStep5LO);
        textViewStep6LO = (TextView) view.findViewById(R.id.textViewStep6LO);


        layoutStep1LO = (RelativeLayout) view.findViewById(R.id.layoutStep1LO);
        layoutStep2LO = (RelativeLayout) view.findViewById(R.id.layoutStep2LO);
        layoutStep3LO = (RelativeLayout) view.findViewById(R.id.layoutStep3LO);
        layoutStep4LO = (RelativeLayout) view.findViewById(R.id.layoutStep4LO);
        layoutStep5LO = (RelativeLayout) view.findViewById(R.id.layoutStep5LO);
        layoutStep6LO = (RelativeLayout) view.findViewById(R.id.layoutStep6LO);


        Step1BL = (TextView) view.findViewById(R.id.Step1BL);
        Step2BL = (TextView) view.findViewById(R.id.Step2BL);
        Step3BL = (TextView) view.findViewById(R.id.Step3BL);
        Step4BL = (TextView) view.findViewById(R.id.Step4BL);
        Step5BL = (TextView) view.findViewById(R.id.Step5BL);
        Step6BL = (TextView) view.findViewById(R.id.Step6BL);
        Step7BL = (TextView) view.findViewById(R.id.Step7BL);
        Step8BL = (TextView) view.findViewById(R.id.Step8BL);
        Step9BL = (TextView) view.findViewById(R.id.Step9BL);

        if (!isResidential) {
            // On the commercial path the convert button's visibility is not changed, and it gets
            // no listener.
            ipa_loan_step_layout.setVisibility(View.GONE);
            bank_loan_step_layout.setVisibility(View.GONE);
            commercial_step_layout.setVisibility(View.VISIBLE);
        } else {
            // btnConvertExpress, fullToExpress, fullYes, fullNo and crossFull are not looked up in
            // this view. They must be assigned before this method runs on the residential path, or
            // these calls throw NullPointerException.
            btnConvertExpress.setVisibility(View.VISIBLE);
            commercial_step_layout.setVisibility(View.GONE);
            // Types 2 and 5 share the bank-loan step row, and type 1 uses the IPA row. Any other
            // value, including the default 0, leaves both rows at their layout visibility.
            if (CURRENT_APPLICATION_TYPE == 2 || CURRENT_APPLICATION_TYPE == 5) {
                ipa_loan_step_layout.setVisibility(View.GONE);
                bank_loan_step_layout.setVisibility(View.VISIBLE);
                Step1BL.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));
            } else if (CURRENT_APPLICATION_TYPE == 1) {
                bank_loan_step_layout.setVisibility(View.GONE);
                ipa_loan_step_layout.setVisibility(View.VISIBLE);
                textViewStep1LO.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));
            }

            btnConvertExpress.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both flags are written as soon as the button is tapped, before the user
                    // answers the prompt. Choosing No or the cross hides the prompt but leaves the
                    // flags set.
                    StorageUtil.setIsExpress(Mortgage_Find_Mortgage_Activity.this, true);
                    StorageUtil.setConvertToEx(Mortgage_Find_Mortgage_Activity.this, true);

                    // For an application type other than 1, 2 or 5, a tap only writes the two
                    // flags and shows no prompt.
                    if (CURRENT_APPLICATION_TYPE == 1) {
                        //IPA

                        fullToExpress.setVisibility(View.VISIBLE);

                        // setOnClickListener replaces the previous listener, so repeated taps on
                        // the convert button do not stack handlers.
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

                                Intent intentIPAExpress = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                                // The cast compiles for any List but throws ClassCastException at
                                // runtime if the list's class is not Serializable. A null list
                                // passes the cast.
                                intentIPAExpress.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                intentIPAExpress.putExtra("portfolioItems", portfolioItemPO);
                                intentIPAExpress.putExtra("APP_TYPE", 1);
                                intentIPAExpress.putExtra("APPLICATION_PO", applicationPO);
                                intentIPAExpress.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                intentIPAExpress.putExtra("isExpress", true);
                                intentIPAExpress.putExtra("isBanker", false);
                                // Both conversion paths use request code 7, so the request code
                                // alone does not tell the IPA path from the loan path.
                                startActivityForResult(intentIPAExpress, 7);
                            }
                        });
                    } else if (CURRENT_APPLICATION_TYPE == 2 || CURRENT_APPLICATION_TYPE == 5) {
                        //LOAN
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
                                Intent intentLOExpress = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                                intentLOExpress.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                intentLOExpress.putExtra("portfolioItems", portfolioItemPO);
                                // This branch is reached only for types 2 and 5, so APP_TYPE here
                                // always equals CURRENT_APPLICATION_TYPE.
                                if (CURRENT_APPLICATION_TYPE == 2) {
                                    intentLOExpress.putExtra("APP_TYPE", 2);
                                } else {
                                    intentLOExpress.putExtra("APP_TYPE", 5);
                                }
                                intentLOExpress.putExtra("APPLICATION_PO", applicationPO);
                                intentLOExpress.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                intentLOExpress.putExtra("isExpress", true);
                                intentLOExpress.putExtra("isBanker", false);
                                startActivityForResult(intentLOExpress, 7);
                            }
                        });
                    }
                }
            });
        }

        // In the loan step row, steps 1 and 5 reopen this activity with request code 10. Steps 2,
        // 3, 4 and 6 open the form at that step with code 11. Each step has a text listener and a
        // layout listener that launch the same intent; only the step-1 text listener also sets
        // isGoToFirstStep.
        textViewStep1LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Set before the launch. layoutStep1LO starts the same intent without touching
                // this flag.
                isGoToFirstStep = true;

                Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                // SELECT_BANKER_REQUEST holds "SELECT_BANKER", the same key written as a literal
                // below. The later false replaces this true, so the launched activity receives
                // false.
                intent.putExtra(SELECT_BANKER_REQUEST, true);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("SELECT_BANKER", false);
                intent.putExtra("isExpress", isExpress);
                intent.putExtra("isResidential", isResidential);
                startActivityForResult(intent, 10);
            }
        });


        textViewStep2LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                System.out.println("Step 2");

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("isResidential", isResidential);

                // use for pre approval loan special case
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                // The form is always opened in full mode from these steps, whatever isExpress
                // holds.
                intentLO.putExtra("isExpress", false);
                intentLO.putExtra("goToStep", true);
                // stepNum is put as a String, so it is stored as a String extra, not an int.
                intentLO.putExtra("stepNum", "2");
                startActivityForResult(intentLO, 11);

            }

        });
        textViewStep3LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                System.out.println("Step 3");

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("isResidential", isResidential);

                // use for pre approval loan special case
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("isExpress", false);
                intentLO.putExtra("goToStep", true);
                intentLO.putExtra("stepNum", "3");
                startActivityForResult(intentLO, 11);

            }

        });
        textViewStep4LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                System.out.println("Step 4");

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("isResidential", isResidential);

                // use for pre approval loan special case
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("isExpress", false);
                intentLO.putExtra("goToStep", true);
                intentLO.putExtra("stepNum", "4");
                startActivityForResult(intentLO, 11);


            }

        });
        textViewStep5LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                // No later "SELECT_BANKER" put follows, so this step and layoutStep5LO deliver
                // true. The step-1 buttons override it with false.
                intent.putExtra(SELECT_BANKER_REQUEST, true);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("isExpress", isExpress);
                intent.putExtra("isResidential", isResidential);
                startActivityForResult(intent, 10);
            }

        });
        textViewStep6LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                System.out.println("Step 6");

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("isResidential", isResidential);

                // use for pre approval loan special case
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("isExpress", false);
                intentLO.putExtra("goToStep", true);
                intentLO.putExtra("stepNum", "6");
                startActivityForResult(intentLO, 11);

            }

        });


        layoutStep1LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                intent.putExtra(SELECT_BANKER_REQUEST, true);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("SELECT_BANKER", false);
                intent.putExtra("isExpress", isExpress);
                intent.putExtra("isResidential", isResidential);
                startActivityForResult(intent, 10);
            }
        });


        layoutStep2LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                System.out.println("Step 2");

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("isResidential", isResidential);

                // use for pre approval loan special case
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("isExpress", false);
                intentLO.putExtra("goToStep", true);
                intentLO.putExtra("stepNum", "2");
                startActivityForResult(intentLO, 11);

            }

        });
        layoutStep3LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                System.out.println("Step 3");

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("isResidential", isResidential);

                // use for pre approval loan special case
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("isExpress", false);
                intentLO.putExtra("goToStep", true);
                intentLO.putExtra("stepNum", "3");
                startActivityForResult(intentLO, 11);

            }

        });
        layoutStep4LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                System.out.println("Step 4");

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("isResidential", isResidential);

                // use for pre approval loan special case
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("isExpress", false);
                intentLO.putExtra("goToStep", true);
                intentLO.putExtra("stepNum", "4");
                startActivityForResult(intentLO, 11);


            }

        });
        layoutStep5LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                intent.putExtra(SELECT_BANKER_REQUEST, true);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("isExpress", isExpress);
                intent.putExtra("isResidential", isResidential);
                startActivityForResult(intent, 10);
            }

        });
        layoutStep6LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                System.out.println("Step 6");

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("isResidential", isResidential);

                // use for pre approval loan special case
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("isExpress", false);
                intentLO.putExtra("goToStep", true);
                intentLO.putExtra("stepNum", "6");
                startActivityForResult(intentLO, 11);

            }

        });






        // In the bank-loan step row, steps 1 and 8 reopen this activity, step 4 opens
        // EnterPropertyAddressActivity, and the rest open the form. All use request code 10, and
        // all except step 4 send isBl true.
        Step1BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Only this listener and the loan row's step-1 text listener set isGoToFirstStep.
                isGoToFirstStep = true;

                Intent intentRate = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                intentRate.putExtra(SELECT_BANKER_REQUEST, true);
                intentRate.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentRate.putExtra("APPLICATION_PO", applicationPO);
                intentRate.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentRate.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentRate.putExtra("portfolioItems", portfolioItemPO);
                intentRate.putExtra("SELECT_BANKER", false);
                intentRate.putExtra("isExpress", isExpress);
                intentRate.putExtra("isBl", true); // check which step 1 bl taken from

                intentRate.putExtra("isResidential", isResidential);// check whether it is residential or commercial
                // check whether it is New Loan or Pre-Approval
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentRate.putExtra("isNewLoan", false);
                } else {
                    intentRate.putExtra("isNewLoan", true);
                }
                intentRate.putExtra("stepNum", "1");
                startActivityForResult(intentRate, 10);
            }

        });

        Step2BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                // This key is the same "SELECT_BANKER" extra that is set to false a few lines
                // below, so the form receives false, not true.
                intentLO.putExtra(SELECT_BANKER_REQUEST, true);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("SELECT_BANKER", false);
                intentLO.putExtra("isExpress", isExpress);
                intentLO.putExtra("isBl", true);


                intentLO.putExtra("isResidential", isResidential);// check whether it is residential or commercial
                // check whether it is New Loan or Pre-Approval
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("stepNum", "2");
                startActivityForResult(intentLO, 10);
            }

        });

        Step3BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra(SELECT_BANKER_REQUEST, true);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("SELECT_BANKER", false);
                intentLO.putExtra("isExpress", isExpress);
                intentLO.putExtra("isBl", true);


                intentLO.putExtra("isResidential", isResidential);// check whether it is residential or commercial
                // check whether it is New Loan or Pre-Approval
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("stepNum", "3");
                startActivityForResult(intentLO, 10);

            }

        });


        Step4BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Unlike the other steps, this intent carries no isBl, isResidential, isNewLoan or
                // stepNum.
                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, EnterPropertyAddressActivity.class);
                intentLO.putExtra(SELECT_BANKER_REQUEST, true);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("isExpress", isExpress);

                startActivityForResult(intentLO, 10);
            }

        });


        Step5BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra(SELECT_BANKER_REQUEST, true);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("SELECT_BANKER", false);
                intentLO.putExtra("isExpress", isExpress);
                intentLO.putExtra("isBl", true);


                intentLO.putExtra("isResidential", isResidential);// check whether it is residential or commercial
                // check whether it is New Loan or Pre-Approval
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("stepNum", "5");
                startActivityForResult(intentLO, 10);
            }

        });


        Step6BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra(SELECT_BANKER_REQUEST, true);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("SELECT_BANKER", false);
                intentLO.putExtra("isExpress", isExpress);
                intentLO.putExtra("isBl", true);


                intentLO.putExtra("isResidential", isResidential);// check whether it is residential or commercial
                // check whether it is New Loan or Pre-Approval
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("stepNum", "6");
                startActivityForResult(intentLO, 10);

            }

        });



        Step7BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra(SELECT_BANKER_REQUEST, true);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("SELECT_BANKER", false);
                intentLO.putExtra("isExpress", isExpress);
                intentLO.putExtra("isBl", true);


                intentLO.putExtra("isResidential", isResidential);// check whether it is residential or commercial
                // check whether it is New Loan or Pre-Approval
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("stepNum", "7");
                startActivityForResult(intentLO, 10);
            }

        });

        Step8BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                intentLO.putExtra(SELECT_BANKER_REQUEST, true);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                // Both puts here name the same "SELECT_BANKER" extra with true, so of all the
                // bank-loan step buttons only this one delivers true. It is also the only one that
                // sends no stepNum.
                intentLO.putExtra("SELECT_BANKER", true);
                intentLO.putExtra("isExpress", isExpress);
                intentLO.putExtra("isBl", true);


                intentLO.putExtra("isResidential", isResidential);// check whether it is residential or commercial
                // check whether it is New Loan or Pre-Approval
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                startActivityForResult(intentLO, 10);
            }

        });
        Step9BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra(SELECT_BANKER_REQUEST, true);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("SELECT_BANKER", false);
                intentLO.putExtra("isExpress", isExpress);
                intentLO.putExtra("isBl", true);


                intentLO.putExtra("isResidential", isResidential);// check whether it is residential or commercial
                // check whether it is New Loan or Pre-Approval
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("stepNum", "9");
                startActivityForResult(intentLO, 10);
            }

        });


        // A rate-only view hides the pre-approval subheader and the convert button, whatever the
        // residential branch above made visible.
        if (viewRateOnly) {
            subheaderPreApproval.setVisibility(View.GONE);
            btnConvertExpress.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams params = listViewSearchRateResult.getLayoutParams();
            listViewSearchRateResult.setLayoutParams(params);
            listViewSearchRateResult.requestLayout();
        }

        // The page handler is stored as a view tag under viewPager_pages. Its loadPage,
        // refreshPage and overrideTitle run only when something holding this view calls them.
        view.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
            @Override
            public void loadPage() {

                //Hiding Property type for commercial
                if (!isResidential) {
                    sgPropertyType.setVisibility(View.GONE);
                }

                // The three listeners are attached before the saved criteria are restored below.
                // Each check() that changes a group's selection fires its listener and sends a
                // rate request of its own. With the explicit call at the end, one loadPage can
                // send up to four requests.
                sgPropertyType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.rdoHDB) {
                            // Codes sent to the server: property type "1" HDB, "2" private, "3"
                            // commercial; build "1" BUC, "2" completed; rate "1" fixed, "2"
                            // floating.
                            searchCriteriaPO.propertyType = "1";
                        } else if (checkedId == R.id.rdoPrivate) {
                            searchCriteriaPO.propertyType = "2";
                        }
                        else if (checkedId == R.id.rdoCommercial) {
                            searchCriteriaPO.propertyType = "3";
                        }

                        String propertyType = searchCriteriaPO.propertyType;
                        String build = searchCriteriaPO.built;
                        String rateType = searchCriteriaPO.rateType;
                        String bankId = searchCriteriaPO.bankId;
                        findBankMortgageRates(propertyType, build, rateType, bankId);
                    }
                });

                sgBuildType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.rdoBuild_BUC) {
                            searchCriteriaPO.built = "1";
                        } else if (checkedId == R.id.rdoBuild_Completed) {
                            searchCriteriaPO.built = "2";
                        }

                        String propertyType = searchCriteriaPO.propertyType;
                        String build = searchCriteriaPO.built;
                        String rateType = searchCriteriaPO.rateType;
                        String bankId = searchCriteriaPO.bankId;
                        findBankMortgageRates(propertyType, build, rateType, bankId);
                    }
                });

                sgRateType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.rdoFixed) {
                            searchCriteriaPO.rateType = "1";
                        } else if (checkedId == R.id.rdoFloating) {
                            searchCriteriaPO.rateType = "2";
                        }

                        String propertyType = searchCriteriaPO.propertyType;
                        String build = searchCriteriaPO.built;
                        String rateType = searchCriteriaPO.rateType;
                        String bankId = searchCriteriaPO.bankId;
                        findBankMortgageRates(propertyType, build, rateType, bankId);
                    }
                });

                // Criteria are restored in a fixed order: rate type, then build, then property
                // type. A request fired by an earlier check() carries whatever the later fields
                // hold at that moment, which may still be null.
                if (!StringUtil.isNullOrEmpty(searchCriteriaPO.rateType)) {
                    if (searchCriteriaPO.rateType.equalsIgnoreCase("1")) {
                        sgRateType.check(R.id.rdoFixed);
                    } else if (searchCriteriaPO.rateType.equalsIgnoreCase("2")) {
                        sgRateType.check(R.id.rdoFloating);
                    }
                } else {
                    // An empty rate type becomes "2" (floating) without calling check(), so no
                    // listener fires and the group keeps its layout default selection. An
                    // unrecognised non-empty value is kept and leaves the group unchanged.
                    searchCriteriaPO.rateType = "2";
                }

                if (!StringUtil.isNullOrEmpty(searchCriteriaPO.built)) {
                    if (searchCriteriaPO.built.equalsIgnoreCase("1")) {
                        sgBuildType.check(R.id.rdoBuild_BUC);
                    } else if (searchCriteriaPO.built.equalsIgnoreCase("2")) {
                        sgBuildType.check(R.id.rdoBuild_Completed);
                    }
                } else {
                    // Same rule as for rate type: an empty build becomes "2" (completed) with no
                    // check() and no request.
                    searchCriteriaPO.built = "2";
                }

                if (!StringUtil.isNullOrEmpty(searchCriteriaPO.propertyType)) {
                    if (searchCriteriaPO.propertyType.equalsIgnoreCase("1")) {
                        sgPropertyType.check(R.id.rdoHDB);
                    } else if (searchCriteriaPO.propertyType.equalsIgnoreCase("2")) {
                        sgPropertyType.check(R.id.rdoPrivate);
                    } else if (searchCriteriaPO.propertyType.equalsIgnoreCase("3")) {
                        sgPropertyType.check(R.id.rdoCommercial);
                    }
                } else {
                    // An empty property type becomes "2" (private), again without check().
                    // Commercial pages reach this point with the group already hidden.
                    searchCriteriaPO.propertyType = "2";
                }

                // sort by Mortgage Type
                viewGroupSortByType.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {


                        // Clicks cycle 0 → 1 → 2 → 0: ascending, then descending, then unsorted.
                        // For example, three clicks starting from 0 end at 0 and restore server
                        // order.
                        if (rateTypeSortAsc == 2) {
                            rateTypeSortAsc = 0;
                        } else {
                            rateTypeSortAsc++;
                        }

                        if (rateTypeSortAsc == 1) {
                            Collections.sort(searchRateAdapter.mortgageRatePoList,
                                    new MortgageComparators.RateTypeComparator(true));
                        } else if (rateTypeSortAsc == 2) {
                            Collections.sort(searchRateAdapter.mortgageRatePoList,
                                    new MortgageComparators.RateTypeComparator(false));
                        } else {
                            // Server order is restored only when bankeNameSortAsc is 0. Otherwise
                            // the list keeps its last sorted order while the arrows show unsorted.
                            if (bankeNameSortAsc == 0) {
                                searchRateAdapter.mortgageRatePoList.clear();
                                searchRateAdapter.mortgageRatePoList.addAll(allBankRates);
                            }
                        }

                        // "T" resets the period and bank-name state and shows all arrows.
                        // rateSortAsc keeps its value, so the next rate click continues from where
                        // it was.
                        refreshSortView("T");
                        searchRateAdapter.notifyDataSetChanged();
                    }
                });

                // Sort By Period
                viewGroupSortByPeriod.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // This is the same three-state cycle as the type sort. The counter must be
                        // advanced before refreshSortView("P"), which reads it to choose the
                        // arrows.
                        if (periodSortAsc == 2) {
                            periodSortAsc = 0;
                        } else {
                            periodSortAsc++;
                        }
                        // State 1 (ascending) leaves only the down arrow showing, and state 2
                        // leaves only the up arrow.
                        if (periodSortAsc == 1) {
                            Collections.sort(searchRateAdapter.mortgageRatePoList,
                                    new MortgageComparators.PeriodComparator(true));
                        } else if (periodSortAsc == 2) {
                            Collections.sort(searchRateAdapter.mortgageRatePoList,
                                    new MortgageComparators.PeriodComparator(false));
                        } else {
                            if (bankeNameSortAsc == 0) {
                                searchRateAdapter.mortgageRatePoList.clear();
                                searchRateAdapter.mortgageRatePoList.addAll(allBankRates);
                            }
                        }

                        // "P" resets the type, bank-name and rate state, so period and rate are
                        // never both left sorted by this click.
                        refreshSortView("P");
                        searchRateAdapter.notifyDataSetChanged();
                    }
                });


                // Sort By Rate
                viewGroupSortByRate.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (rateSortAsc == 2) {
                            rateSortAsc = 0;
                        } else {
                            rateSortAsc++;
                        }
                        if (rateSortAsc == 1) {
                            Collections.sort(searchRateAdapter.mortgageRatePoList,
                                    new MortgageComparators.RateComparator(true));
                        } else if (rateSortAsc == 2) {
                            Collections.sort(searchRateAdapter.mortgageRatePoList,
                                    new MortgageComparators.RateComparator(false));
                        } else {
                            if (bankeNameSortAsc == 0) {
                                searchRateAdapter.mortgageRatePoList.clear();
                                searchRateAdapter.mortgageRatePoList.addAll(allBankRates);
                            }
                        }

                        refreshSortView("R");
                        searchRateAdapter.notifyDataSetChanged();
                    }
                });

                // This explicit fetch is needed because the defaults above are assigned without
                // check() and so trigger no request of their own.
                findBankMortgageRates(searchCriteriaPO.propertyType,
                        searchCriteriaPO.built, searchCriteriaPO.rateType,
                        searchCriteriaPO.bankId);

                // Resets every sort counter before the first draw. refreshPage here uses whatever
                // allBankRates holds at this moment; handleResponse calls it again once a
                // non-empty result arrives.
                refreshSortView("");
                refreshPage();

            }

            @Override
            public String validateData() {
                // Always returns null.
                return null;
            }

            // Each call replaces the adapter, so the list returns to server order. The sort
            // counters and arrows keep their previous values, because refreshSortView is not
            // called here.
            @Override
            public void refreshPage() {

                // Initialize mortgage rate adapter, with a blank list when there are no rates
                if (allBankRates != null && allBankRates.size() > 0) {
                    // The adapter gets a copy, so sorting reorders only the copy. allBankRates
                    // keeps the server order, which the "back to unsorted" branches copy back in.
                    List<MortgageRatePo> tmpBankRates = new ArrayList<MortgageRatePo>();
                    tmpBankRates.addAll(allBankRates);
                    searchRateAdapter = new SearchRateAdapter(
                            Mortgage_Find_Mortgage_Activity.this,
                            tmpBankRates);
                    listViewSearchRateResult.setAdapter(searchRateAdapter);
                    searchRateAdapter.notifyDataSetChanged();
                } else {
                    List<MortgageRatePo> tmpBankRates = new ArrayList<MortgageRatePo>();
                    searchRateAdapter = new SearchRateAdapter(
                            Mortgage_Find_Mortgage_Activity.this,
                            tmpBankRates);
                    listViewSearchRateResult.setAdapter(searchRateAdapter);
                    searchRateAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void setTopRightAction(TextView topRightBtn) {

            }

            // Sets arrow visibility for the column just clicked, "B", "T", "P" or "R" (matched
            // ignoring case), and resets the other columns' counters. Any other string, including
            // "", shows every arrow and resets all four counters. It reads the clicked column's
            // counter, so call it only after advancing that counter.
            public void refreshSortView(String type) {

                // "B" resets period, type and rate but leaves bankeNameSortAsc as it is.
                if ("B".equalsIgnoreCase(type)) {
                    imgSortByPeriodDown.setVisibility(View.VISIBLE);
                    imgSortByPeriodUp.setVisibility(View.VISIBLE);

                    imgSortByRateDown.setVisibility(View.VISIBLE);
                    imgSortByRateUp.setVisibility(View.VISIBLE);
                    periodSortAsc = 0;
                    rateTypeSortAsc = 0;
                    rateSortAsc = 0;
                } else if ("T".equalsIgnoreCase(type)) {
                    imgSortByPeriodDown.setVisibility(View.VISIBLE);
                    imgSortByPeriodUp.setVisibility(View.VISIBLE);

                    imgSortByRateDown.setVisibility(View.VISIBLE);
                    imgSortByRateUp.setVisibility(View.VISIBLE);
                    periodSortAsc = 0;
                    bankeNameSortAsc = 0;
                } else if ("P".equalsIgnoreCase(type)) {
                    if (periodSortAsc == 0) {
                        imgSortByPeriodDown.setVisibility(View.VISIBLE);
                        imgSortByPeriodUp.setVisibility(View.VISIBLE);
                    } else if (periodSortAsc == 1) {
                        imgSortByPeriodDown.setVisibility(View.VISIBLE);
                        imgSortByPeriodUp.setVisibility(View.INVISIBLE);
                    } else if (periodSortAsc == 2) {
                        imgSortByPeriodDown.setVisibility(View.INVISIBLE);
                        imgSortByPeriodUp.setVisibility(View.VISIBLE);
                    }

                    imgSortByRateDown.setVisibility(View.VISIBLE);
                    imgSortByRateUp.setVisibility(View.VISIBLE);
                    rateTypeSortAsc = 0;
                    bankeNameSortAsc = 0;
                    rateSortAsc = 0;
                } else if ("R".equalsIgnoreCase(type)) {
                    if (rateSortAsc == 0) {
                        imgSortByRateDown.setVisibility(View.VISIBLE);
                        imgSortByRateUp.setVisibility(View.VISIBLE);
                    } else if (rateSortAsc == 1) {
                        imgSortByRateDown.setVisibility(View.VISIBLE);
                        imgSortByRateUp.setVisibility(View.INVISIBLE);
                    } else if (rateSortAsc == 2) {
                        imgSortByRateDown.setVisibility(View.INVISIBLE);
                        imgSortByRateUp.setVisibility(View.VISIBLE);
                    }
                    imgSortByPeriodDown.setVisibility(View.VISIBLE);
                    imgSortByPeriodUp.setVisibility(View.VISIBLE);
                    rateTypeSortAsc = 0;
                    bankeNameSortAsc = 0;
                    periodSortAsc = 0;
                } else {
                    imgSortByPeriodDown.setVisibility(View.VISIBLE);
                    imgSortByPeriodUp.setVisibility(View.VISIBLE);

                    imgSortByRateDown.setVisibility(View.VISIBLE);
                    imgSortByRateUp.setVisibility(View.VISIBLE);
                    rateTypeSortAsc = 0;
                    bankeNameSortAsc = 0;
                    periodSortAsc = 0;
                    rateSortAsc = 0;
                }
            }


            // Sends the three filters with the action name and fills allBankRates from the
            // "result" array of the response.
            public void findBankMortgageRates(String propertyTypes,
                                              String builts, String rateTypes, String bankIds) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "findBankMortgageRates");
                // A null filter is stored as a null value, which HashMap accepts.
                params.put("propertyTypes", propertyTypes);// Hdb/Private
                params.put("builts", builts);
                params.put("rateType", rateTypes); // fixed/floating

                SimpleRequestResponseTask requestResponseTask = new SimpleRequestResponseTask(
                        Mortgage_Find_Mortgage_Activity.this,
                        PackageUtil.getBaseUrl(Mortgage_Find_Mortgage_Activity.this) + Constants.MORTGAGE_RATE,
                        params, "result",
                        new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                            @Override
                            public void handleResponse(JSONObject resultJson)
                                    throws Exception {
                                // The generic list type is erased at runtime. The TypeToken
                                // carries List<MortgageRatePo> to Gson, so the elements come back
                                // as MortgageRatePo rather than as generic maps.
                                Type typePropertyType = new TypeToken<List<MortgageRatePo>>() {
                                }.getType();
                                // getString throws JSONException when "result" is absent, and that
                                // exception leaves handleResponse. A JSON null here gives a null
                                // list, and addAll(null) below then throws NullPointerException.
                                List<MortgageRatePo> responseList = new Gson().fromJson(
                                        resultJson.getString("result"),
                                        typePropertyType);

                                // The list is refilled in place, so the sort listeners' reset
                                // branches, which read allBankRates, always see the latest
                                // response.
                                allBankRates.clear();
                                allBankRates.addAll(responseList);

                                if (allBankRates.size() > 0) {
                                    refreshPage();
                                } else {
                                    // An empty response detaches the adapter, so the list shows no
                                    // rows.
                                    listViewSearchRateResult.setAdapter(null);
                                }
                            }

                        });

                requestResponseTask.setCheckResponse(true);
                requestResponseTask.setCloseWhenError(true);
                requestResponseTask.execute();

            }

            // Types 2 and 5 show the loan title only outside rate-only mode, so type 5 with
            // viewRateOnly true gets the default title. Type 1 gets its own title even in
            // rate-only mode.
            @Override
            public void overrideTitle() {
                // Layout show title for loan
                if ((CURRENT_APPLICATION_TYPE == 5 ||
                        CURRENT_APPLICATION_TYPE == 2) && !viewRateOnly) {
                    textViewTitle.setText("Loan Application Form");
                } else if (CURRENT_APPLICATION_TYPE == 1) {
                    textViewTitle.setText("Pre-Approval Loan \n Application Form");
                } else {
                    textViewTitle.setText(getString(R.string.mortgage_find));
                }
            }
        });

        return view;
    }


}
