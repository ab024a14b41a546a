/*
 * Lets the user pick a property by searching addresses, then fills in unit, size, property type,
 * completion, tenure and financing fields and saves them either as a mortgage application or as
 * standalone property details. Intent extras choose the mode: isAddUpdatePropertyDetails decides
 * whether applicationPO or propertyDetailsPO is the working object, and isExpress with APP_TYPE
 * decide which step bar and sections are shown. setViews wires the listeners, runs allocateUI, and
 * then fills the screen from the working object. Typing in the search box queries the server, and
 * a picked suggestion triggers a postal-code lookup that narrows the property-type spinner. A type
 * choice, or focus on the size field, fetches a project whose size, block and street id are kept
 * in fields. Saving gathers the screen into the working object, posts it as JSON and shows the
 * returned valuation, while step labels and Back open sibling screens carrying the same objects as
 * extras.
 */
package sg.eldaza.mobile.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StorageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CurrencyEditText;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.CategoryInfo;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.domain.PropertyDetailsPO;
import sg.eldaza.mobile.domain.ValuationProjectPo;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * setViews branches on isAddUpdatePropertyDetails, isExpress and APPLICATION_TYPE, and it writes
 * into applicationPO without a null check, so getParametersFromIntent must have run first. That
 * method is where those fields get their intent values and where applicationPO is guaranteed to be
 * non-null.
 */
public class EnterPropertyAddressActivity extends BaseActivity {

    /**
     * Holds every property type listed in the valuationPropertyTypeKey and
     * valuationPropertyTypeValue resource arrays, paired by index. initialPropertyTypes rebuilds
     * it, and setPropertyTypeModel filters it into propertyTypesCurrent when no specific subtype
     * is known.
     */
    private final List<PropertyType> propertyTypesAll = new ArrayList<PropertyType>();
    /**
     * Holds the property types behind spinnerPropertyType, in the same order as the spinner's
     * adapter. selectPropertyType turns a spinner position into a subtype by indexing this list,
     * so whenever this list is rebuilt, the spinner adapter must be rebuilt from
     * getPropertyTypeList as well, or positions will point at the wrong subtype.
     */
    private final List<PropertyType> propertyTypesCurrent = new ArrayList<PropertyType>();
    /**
     * Holds the entries of the latest non-empty address search, in the order the server returned
     * them. A picked suggestion is matched back to one of these entries by its address text before
     * its postal code and building number are used.
     */
    private final List<AddressResult> searchResult = new ArrayList<>();
    /**
     * Caches model names keyed by subtype string. loadAndRefreshModel fills it after a server
     * fetch, and the fetched list gets a leading select entry (unless it already holds the NA
     * entry) and a trailing others entry before it is stored.
     */
    private final Map<String, List<String>> modelMap = new HashMap<>();
    private List<CategoryInfo> applicationPurchaseFromTypes;
    private AutoCompleteTextView autoCompleteTextViewSearch;
    private SimpleRequestResponseTask taskSearch;
    /**
     * Holds the address picked last, rebuilt from each postal-code lookup reply. Its
     * possiblyNoUnit flag lets validateTop and validateTopPropertyDetails skip the unit and floor
     * checks, and a null flag is treated like false.
     */
    private AddressResult selectedAddressResult = new AddressResult();
    DatePickerDialog datePickerOTPDate;
    /**
     * Created in setViews with the pattern dd-MMM-yyyy. The same formatter parses stored TOP and
     * completion dates and formats the picked lease date, so saved and loaded text keep one shape.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * Read from the isNewLoan extra and defaults to true when the extra is absent. It is only
     * passed on again when Back leads to the financing screen.
     */
    private boolean isNewLoan;
    private String blk;
    private String propType;
    private Spinner spinnerModel;
    private Spinner spinnerPurchaseFrom;
    private Spinner spinnerCompletionPropertyStatus;
    private Spinner spinnerTenure;
    private AutoCompleteTextView eidtTextCompletionOrTopYear;
    private TextView textViewCompletedOrUnderConstruction;
    private CurrencyEditText editTextPurchasePrice;
    private CurrencyEditText editTextCashDownPayment;
    private CurrencyEditText editTextCPFDownPayment;
    private TextView textViewEffectiveFromDate;

    private View propertyStatusLayout;
    private View tenureLayout;
    private View modelLayout;
    private View effective_from_layout;
    private View financingRequirementLayout;
    View landSizeView;

    private LinearLayout express_bank_loan_step_layout;
    private LinearLayout bank_loan_step_layout;
    private LinearLayout express_step_layout;
    private LinearLayout loan_step_layout;

    TextView textView_title;
    private TextView Step1BL;
    private TextView Step2BL;
    private TextView Step3BL;
    private TextView Step4BL;
    private TextView Step5BL;
    private TextView Step6BL;
    private TextView Step7BL;
    private TextView Step8BL;
    private TextView Step9BL;

    LinearLayout subheaderSelectBanker;
    LinearLayout full_bank_loan_step_layout;
    LinearLayout layout_property_status;
    TextView textViewViewDetail;
    TextView textViewStep1ExpressBL;
    TextView textViewStep2ExpressBL;
    TextView textViewStep3ExpressBL;
    TextView textViewStep4ExpressBL;
    TextView textViewXValuePrice;
    private Button btnSave;
    EditText editText_Floor;
    EditText editText_Unit;
    EditText editText_StrataSize;
    EditText editText_landSize;
    TextView textViewLandSize;
    TextView textViewStrataSize;

    Spinner spinnerPropertyType;

    LinearLayout expressToFull;
    LinearLayout fullToExpress;

    ImageView btnConvertExpress;
    ImageView btnConvertFull;
    ImageView crossExpress;
    ImageView crossFull;
    Button expNo;
    Button expYes;
    Button fullNo;
    Button fullYes;


    PropertyDetailsPO propertyDetailsPO;
    private ClientPortfolioPO clientPortfolioPO;
    private ClientPortfolioItemPO portfolioItemPO;
    private List<ClientPortfolioConsentPO> portfolioConsentsList;
    ApplicationPO applicationPO;
    /**
     * Stays true unless the isExpress extra says otherwise. It selects the convert button that is
     * shown, the step bar, and the application mode sent on save (2 for express, 1 otherwise).
     */
    private boolean isExpress = true;
    private boolean isBl = false;

    /**
     * Taken from the APP_TYPE extra and 0 when absent. Only the values 2 and 5 turn on the
     * property status, tenure, model and step sections, and the value 5 alone makes step links
     * send isNewLoan as false.
     */
    private int APPLICATION_TYPE = 0;

    private boolean hideHeader = false;
    private boolean isAddUpdatePropertyDetails = false;
    public String propertyDetails;
    public String propertyAddress;
    /**
     * streetId, blk and postal are set by the project and postal-code lookups or by the loaded
     * details. collectRequiredFieldsPropertyDetails copies them into the saved details, so they
     * outlive the fresh object built on each save.
     */
    private int streetId;
    private int puchFrom;
    String buildingNum;
    private String stepNum;
    private String size;
    private String subType;

    /**
     * Holds the first project returned by the getProject lookup. It is cleared as soon as the
     * address, unit or floor text changes, so a stale project never stays attached to edited
     * input.
     */
    private ValuationProjectPo projectSelected;
    private int postal;


    @Override
    int getRootLayout() {
        return R.layout.enter_property_address_layout;
    }

    /**
     * Gson fills this by field name from each search reply, so the fields must keep the server's
     * key names. The postal-code lookups build the same type by hand from the reply's data object.
     */
    private class AddressResult {
        private String address;
        private String postalCode;
        private Boolean possiblyNoUnit;
        private String propertyType;
        private String propertySubType;
        private String buildingKey;
        private String buildingNum;
    }

    /**
     * Pairs a subtype key from a resource array with the name shown in the spinner. The key is
     * later parsed with Integer.parseInt, so it must hold digits.
     */
    private class PropertyType {
        private String propertySubType;
        private String name;
    }

    /**
     * Sends a new address search after each edit of the search box and discards any project found
     * for the previous text.
     */
    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            String query = s.toString().trim();
            // A search needs at least four characters after trimming: "Main" triggers a request
            // and "Mai" does not. Shorter text still reaches the project reset below.
            if (query.length() >= 4) {
                Map<String, String> map = new HashMap<>();
                map.put("query", query);
                map.put("limit", "50");
                // Cancelling the task still in flight stops an older, slower reply from
                // overwriting the suggestions for newer text.
                if (taskSearch != null) {
                    taskSearch.cancel(true);
                }
                taskSearch = new SimpleRequestResponseTask(
                        EnterPropertyAddressActivity.this,
                        PackageUtil.getBaseUrl(EnterPropertyAddressActivity.this) + "/common/sveMobile.agent?action=searchWithWalkup",
                        map,
                        "data",
                        new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                            @Override
                            public void handleResponse(JSONObject data) throws Exception {
                                Type type = new TypeToken<List<AddressResult>>() {
                                }.getType();
                                List<AddressResult> addressResults = new Gson().fromJson(data.getString("data"), type);
                                System.out.println("log the result of VALUATION_SEARCH " + addressResults.size());
                                // An empty result leaves the previous suggestions and searchResult
                                // in place. searchResult and the adapter strings are filled in the
                                // same loop; a picked suggestion is matched back by its address.
                                if (!addressResults.isEmpty()) {
                                    searchResult.clear();
                                    List<String> strings = new ArrayList<>();
                                    for (AddressResult addressResult : addressResults) {
                                        searchResult.add(addressResult);
                                        strings.add(addressResult.address);
                                    }
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(EnterPropertyAddressActivity.this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, strings);
                                    autoCompleteTextViewSearch.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                ).setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true);
                taskSearch.execute();
            }
            // Any text change drops a previously found project. The current unit, floor and size
            // are saved into applicationPO first, so recordCurrentState runs even while the user
            // is still typing an address.
            if (projectSelected != null) {
                recordCurrentState();
                projectSelected = null;
                setRequestValuesAfterProjectIsSelected();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    }

    /**
     * Shared by the unit and floor fields. Editing either one records the fields into
     * applicationPO and forgets the found project, because that project was looked up with the old
     * unit and floor.
     */
    private class UnitFloorTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            if (projectSelected != null) {
                recordCurrentState();
                projectSelected = null;
                setRequestValuesAfterProjectIsSelected();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    }

    /**
     * Reads the working objects and mode flags from the intent. Missing extras leave the defaults
     * in place: APP_TYPE 0, isExpress true, the two booleans false and isNewLoan true.
     */
    @Override
    void getParametersFromIntent() {
        // CLIENT_PORTFOLIO is read without a hasExtra check, so clientPortfolioPO is null when the
        // caller omits it and is forwarded as null to the next screens.
        clientPortfolioPO = (ClientPortfolioPO) getIntent().getSerializableExtra("CLIENT_PORTFOLIO");
        if (getIntent().hasExtra("portfolioConsentsList")) {
            portfolioConsentsList = (List<ClientPortfolioConsentPO>) getIntent().getSerializableExtra("portfolioConsentsList");
        }
        if (getIntent().hasExtra("portfolioItems")) {
            portfolioItemPO = (ClientPortfolioItemPO) getIntent().getSerializableExtra("portfolioItems");
        }
        if (getIntent().hasExtra("APPLICATION_PO")) {
            applicationPO = (ApplicationPO) getIntent().getSerializableExtra("APPLICATION_PO");
        }

        APPLICATION_TYPE = getIntent().getIntExtra("APP_TYPE", 0);

        // The boolean extras are read through getSerializableExtra and cast to Boolean, so a
        // caller that sends a different type for these keys would fail at the cast.
        if (getIntent().hasExtra("hideHeader")) {
            hideHeader = (Boolean) getIntent().getSerializableExtra("hideHeader");
        }

        if (getIntent().hasExtra("isAddUpdatePropertyDetails")) {
            isAddUpdatePropertyDetails = (Boolean) getIntent().getSerializableExtra("isAddUpdatePropertyDetails");
        }

        if (getIntent().hasExtra("propertyDetails")) {
            propertyDetails = getIntent().getStringExtra("propertyDetails");
        }

        if (getIntent().hasExtra("isExpress")) {
            isExpress = (Boolean) getIntent().getSerializableExtra("isExpress");
        }
        // From here on applicationPO is never null. The tenure listener, recordCurrentState and
        // the lookups write into it without checking.
        if (applicationPO == null) {

            applicationPO = new ApplicationPO();
        }

        if (getIntent().hasExtra("isNewLoan")) {
            isNewLoan = getIntent().getExtras().getBoolean("isNewLoan");
        } else {
            isNewLoan = true;
        }
    }

    /**
     * Builds the screen in a fixed order. It creates the details object and formatter, loads the
     * property types, finds the views, attaches the listeners, lays out the sections with
     * allocateUI, and then fills the fields from whichever object this mode uses.
     */
    @Override
    void setViews() {
        // In the details mode, initializeApplicationPropertyDetails and the listeners write into
        // propertyDetailsPO straight away, so it is created here when it has not been set yet.
        if (isAddUpdatePropertyDetails) {
            if (StringUtil.isNullOrEmpty(propertyDetails) || propertyDetailsPO == null) {
                propertyDetailsPO = new PropertyDetailsPO();
            }
        }

        applicationPurchaseFromTypes = new ArrayList<>();
        dateFormatter = new SimpleDateFormat("dd-MMM-yyyy");

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Loads the full property type list before any spinner or lookup can index
        // propertyTypesCurrent.
        initialPropertyTypes();

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        // The save button posts either the property details or the mortgage application, depending
        // on the mode read from the intent.
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isAddUpdatePropertyDetails) {
                    addUpdatePropertyDetails();
                } else {
                    addUpdateMortgageApplication();
                }
            }
        });
        // The detail view opens only once a valuation exists: a non-zero xValue in the details
        // mode, or, for an application, a saved record (non-zero id) that also has a non-zero
        // xValue.
        findViewById(R.id.textViewViewDetail).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isAddUpdatePropertyDetails) {
                    if (propertyDetailsPO.xValue != 0) {
                        goToSupportingTransactions();
                    }
                } else {
                    if (applicationPO != null && applicationPO.id != 0 && applicationPO.xValue != 0) {
                        goToSupportingTransactions();
                    }
                }
            }
        });
        //TextView
        textViewStrataSize = (TextView) findViewById(R.id.textViewLabelSize);
        //EditText
        editText_Unit = (EditText) findViewById(R.id.editText_Unit);
        editText_Floor = (EditText) findViewById(R.id.editTextBuiltIn);
        editText_StrataSize = (EditText) findViewById(R.id.editTextSize);
        autoCompleteTextViewSearch = (AutoCompleteTextView) findViewById(R.id.editTextAutoCompleteAddress);
        //Spinner
        spinnerPropertyType = (Spinner) findViewById(R.id.spinner_propertyType);
        //EditText
        editText_landSize = (EditText) findViewById(R.id.editTextLandSize);

        textViewLandSize = (TextView) findViewById(R.id.textViewLabelLandSize);
        landSizeView = findViewById(R.id.land_size_layout);

        textViewXValuePrice = (TextView) findViewById(R.id.textViewXValuePrice);
        //spinner
        spinnerModel = (Spinner) findViewById(R.id.spinner_model);
        spinnerCompletionPropertyStatus = (Spinner) findViewById(R.id.spinner_propertyCompletion);
        spinnerTenure = (Spinner) findViewById(R.id.spinner_tenure);
        spinnerPurchaseFrom = (Spinner) findViewById(R.id.spinner_purchase_from);
        //textView
        textViewEffectiveFromDate = (TextView) findViewById(R.id.editTextEffectiveFrom);
        textViewCompletedOrUnderConstruction = (TextView) findViewById(R.id.textViewCompletedOrUConstruction);
        //editText
        eidtTextCompletionOrTopYear = (AutoCompleteTextView) findViewById(R.id.editTextCompletionORTopYear);

        propertyStatusLayout = findViewById(R.id.layout_property_status);
        tenureLayout = findViewById(R.id.layout_tenure);
        financingRequirementLayout = findViewById(R.id.financialInfoLayout);
        effective_from_layout = findViewById(R.id.layout_effective_from);
        modelLayout = findViewById(R.id.modelLayout);
        editText_Floor = (EditText) findViewById(R.id.editTextBuiltIn);
        editText_Unit = (EditText) findViewById(R.id.editText_Unit);
        // Attached after the search view is found. Later setText calls on the search box, such as
        // those made while filling the screen, also fire this watcher.
        autoCompleteTextViewSearch.addTextChangedListener(new SearchTextWatcher());

        editTextPurchasePrice = (CurrencyEditText) findViewById(R.id.editTextPurchasePrice);
        editTextCashDownPayment = (CurrencyEditText) findViewById(R.id.editTextCashDownPayment);
        editTextCPFDownPayment = (CurrencyEditText) findViewById(R.id.editTextCPFDownPayment);

        express_bank_loan_step_layout = (LinearLayout) findViewById(R.id.express_bank_loan_step_layout);
        bank_loan_step_layout = (LinearLayout) findViewById(R.id.bank_loan_step_layout);
        express_step_layout = (LinearLayout) findViewById(R.id.express_step_layout);
        loan_step_layout = (LinearLayout) findViewById(R.id.loan_step_layout);
        textView_title = (TextView) findViewById(R.id.textView_title);

        full_bank_loan_step_layout = (LinearLayout) findViewById(R.id.full_bank_loan_step_layout);
        subheaderSelectBanker = (LinearLayout) findViewById(R.id.subheaderSelectBanker);
        layout_property_status = (LinearLayout) findViewById(R.id.layout_property_status);
        btnSave = (Button) findViewById(R.id.btnSave);
        textViewViewDetail = (TextView) findViewById(R.id.textViewViewDetail);

        textViewStep1ExpressBL = (TextView) findViewById(R.id.textViewStep1ExpressBL);
        textViewStep2ExpressBL = (TextView) findViewById(R.id.textViewStep2ExpressBL);
        textViewStep3ExpressBL = (TextView) findViewById(R.id.textViewStep3ExpressBL);
        textViewStep4ExpressBL = (TextView) findViewById(R.id.textViewStep4ExpressBL);
        Step1BL = (TextView) findViewById(R.id.Step1BL);
        Step2BL = (TextView) findViewById(R.id.Step2BL);
        Step3BL = (TextView) findViewById(R.id.Step3BL);
        Step4BL = (TextView) findViewById(R.id.Step4BL);
        Step5BL = (TextView) findViewById(R.id.Step5BL);
        Step6BL = (TextView) findViewById(R.id.Step6BL);
        Step7BL = (TextView) findViewById(R.id.Step7BL);
        Step8BL = (TextView) findViewById(R.id.Step8BL);
        Step9BL = (TextView) findViewById(R.id.Step9BL);


        fullToExpress = (LinearLayout) findViewById(R.id.fullToExpress);
        expressToFull = (LinearLayout) findViewById(R.id.expressToFull);
        btnConvertExpress = (ImageView) findViewById(R.id.btnConvertExpress);
        btnConvertFull = (ImageView) findViewById(R.id.btnConvertFull);
        crossExpress = (ImageView) findViewById(R.id.crossExpress);
        crossFull = (ImageView) findViewById(R.id.crossFull);
        expNo = (Button) findViewById(R.id.expNo);
        expYes = (Button) findViewById(R.id.expYes);
        fullNo = (Button) findViewById(R.id.fullNo);
        fullYes = (Button) findViewById(R.id.fullYes);

        // Express mode shows a convert-to-full button, while any other mode shows
        // convert-to-express. In the details mode with express on, no convert button is shown and
        // only the title changes.
        if (isExpress) {
            if (isAddUpdatePropertyDetails) {
                textView_title.setText("Enter Property Address");
            } else {
                btnConvertFull.setVisibility(View.VISIBLE);
                btnConvertFull.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Both storage flags are written on tap, before the user confirms in the
                        // overlay. Choosing No or the cross only hides the overlay and leaves the
                        // flags as written.
                        StorageUtil.setIsExpress(EnterPropertyAddressActivity.this, false);
                        StorageUtil.setConvertToEx(EnterPropertyAddressActivity.this, false);
                        // The confirmation overlay exists only for APP_TYPE 2 or 5. For other
                        // types the tap only updates the stored flags.
                        if (APPLICATION_TYPE == 2 || APPLICATION_TYPE == 5) {
                            System.out.println("Convert to Full - LO");
                            expressToFull.setVisibility(View.VISIBLE);

                            // The overlay listeners are set again on every tap of the convert
                            // button. Setting a click listener replaces the previous one, so
                            // listeners do not pile up.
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
                                    // Confirming opens the mortgage finder with isExpress false,
                                    // and it forwards the current application and portfolio
                                    // objects so that screen continues the same record. APP_TYPE
                                    // is passed on as 2 or 5, matching the guard above.
                                    Intent intent = new Intent(EnterPropertyAddressActivity.this, Mortgage_Find_Mortgage_Activity.class);
                                    intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
                                    intent.putExtra("APPLICATION_PO", applicationPO);
                                    if (APPLICATION_TYPE == 2) {
                                        intent.putExtra("APP_TYPE", 2);
                                    } else {
                                        intent.putExtra("APP_TYPE", 5);
                                    }
                                    intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                    intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                    intent.putExtra("portfolioItems", portfolioItemPO);
                                    intent.putExtra("isExpress", false);
                                    startActivityForResult(intent, 10);
                                }

                            });
                        }
                    }

                });
            }

        } else {
            btnConvertExpress.setVisibility(View.VISIBLE);
            btnConvertExpress.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This mirrors the branch above in the opposite direction: the flags become
                    // true on tap, and confirming opens the application form in express mode with
                    // request code 7.
                    StorageUtil.setIsExpress(EnterPropertyAddressActivity.this, true);
                    StorageUtil.setConvertToEx(EnterPropertyAddressActivity.this, true);
                    if (APPLICATION_TYPE == 2 || APPLICATION_TYPE == 5) {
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
                                Intent intent = new Intent(EnterPropertyAddressActivity.this, IPAApplicationFormActivity.class);
                                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                intent.putExtra("portfolioItems", portfolioItemPO);
                                if (APPLICATION_TYPE == 2) {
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

        // The adapter position can differ from the searchResult index once suggestions are
        // filtered. The picked text is therefore looked up in searchResult, and the first entry
        // whose address equals it is used.
        autoCompleteTextViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View view, int position, long id) {
                String picked = String.valueOf(autoCompleteTextViewSearch.getAdapter().getItem(position));
                for (int i = 0; i < searchResult.size(); i++) {
                    if (picked.equals(searchResult.get(i).address)) {
                        // With duplicate addresses the first match wins. If nothing matches,
                        // position keeps the adapter's index and is used as is.
                        position = i;
                        break;
                    }
                }
                // Each mode copies the suggestion into its own working object before running the
                // postal-code lookup.
                if (isAddUpdatePropertyDetails) {
                    clickSearchSuggestionPropertyDetails(position);
                } else {
                    clickSearchSuggestion(position);
                }
            }
        });

        // The express step bar. On these step links and on Back, isNewLoan is sent as false only
        // when APP_TYPE is 5 and as true otherwise, and the same application and portfolio objects
        // travel as extras.
        textViewStep1ExpressBL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Step 1 reopens the application form at stepNum 1 with goToStep false, using
                // request code 11.
                Intent intent = new Intent(EnterPropertyAddressActivity.this, IPAApplicationFormActivity.class);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", APPLICATION_TYPE);
                intent.putExtra("isResidential", true);
                if (APPLICATION_TYPE == 5) {
                    intent.putExtra("isNewLoan", false);
                } else {
                    intent.putExtra("isNewLoan", true);
                }
                intent.putExtra("isExpress", true);
                intent.putExtra("goToStep", false);
                intent.putExtra("stepNum", "1");
                startActivityForResult(intent, 11);
            }

        });

        textViewStep2ExpressBL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Step 2 opens a new instance of this same screen in express mode, carrying the
                // current application.
                Intent intent = new Intent(EnterPropertyAddressActivity.this, EnterPropertyAddressActivity.class);
                intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", APPLICATION_TYPE);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("isExpress", true);
                if (APPLICATION_TYPE == 5) {
                    intent.putExtra("isNewLoan", false);
                } else {
                    intent.putExtra("isNewLoan", true);
                }
                startActivityForResult(intent, 10);
            }

        });

        textViewStep3ExpressBL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Step 3 opens the application form at stepNum 3. It differs from step 1 only in
                // that number.
                Intent intent = new Intent(EnterPropertyAddressActivity.this, IPAApplicationFormActivity.class);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", APPLICATION_TYPE);
                intent.putExtra("isResidential", true);
                if (APPLICATION_TYPE == 5) {
                    intent.putExtra("isNewLoan", false);
                } else {
                    intent.putExtra("isNewLoan", true);
                }
                intent.putExtra("isExpress", true);
                intent.putExtra("goToStep", false);
                intent.putExtra("stepNum", "3");
                startActivityForResult(intent, 11);
            }

        });

        textViewStep4ExpressBL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Step 4 opens the mortgage finder with SELECT_BANKER true, so the finder starts
                // on banker selection.
                Intent intent = new Intent(EnterPropertyAddressActivity.this, Mortgage_Find_Mortgage_Activity.class);
                intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", APPLICATION_TYPE);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("SELECT_BANKER", true);
                intent.putExtra("isExpress", true);
                if (APPLICATION_TYPE == 5) {
                    intent.putExtra("isNewLoan", false);
                } else {
                    intent.putExtra("isNewLoan", true);
                }
                startActivityForResult(intent, 10);
            }

        });

        // The full bank-loan step bar. Every link sends isExpress as the current flag. Steps 1 and
        // 8 open the mortgage finder, step 4 reopens this screen, and the rest open the
        // application form at their own stepNum.
        Step1BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Step 1 goes to the mortgage finder with SELECT_BANKER false and stepNum 1,
                // unlike step 8, which asks for banker selection.
                Intent intent = new Intent(EnterPropertyAddressActivity.this, Mortgage_Find_Mortgage_Activity.class);
                intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", APPLICATION_TYPE);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("SELECT_BANKER", false);
                intent.putExtra("isExpress", isExpress);
                intent.putExtra("isBl", true);
                intent.putExtra("isResidential", true);
                if (APPLICATION_TYPE == 5) {
                    intent.putExtra("isNewLoan", false);
                } else {
                    intent.putExtra("isNewLoan", true);
                }
                intent.putExtra("stepNum", "1");
                startActivityForResult(intent, 10);
            }

        });

        Step2BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Steps 2, 3, 5, 6, 7 and 9 share this shape and differ only in stepNum. Each uses
                // request code 10.
                Intent intent = new Intent(EnterPropertyAddressActivity.this, IPAApplicationFormActivity.class);
                intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", APPLICATION_TYPE);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("SELECT_BANKER", false);
                intent.putExtra("isExpress", isExpress);
                intent.putExtra("isBl", true);
                intent.putExtra("isResidential", true);
                if (APPLICATION_TYPE == 5) {
                    intent.putExtra("isNewLoan", false);
                } else {
                    intent.putExtra("isNewLoan", true);
                }
                intent.putExtra("stepNum", "2");
                startActivityForResult(intent, 10);
            }

        });

        Step3BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterPropertyAddressActivity.this, IPAApplicationFormActivity.class);
                intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", APPLICATION_TYPE);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("SELECT_BANKER", false);
                intent.putExtra("isExpress", isExpress);
                intent.putExtra("isBl", true);
                intent.putExtra("isResidential", true);
                if (APPLICATION_TYPE == 5) {
                    intent.putExtra("isNewLoan", false);
                } else {
                    intent.putExtra("isNewLoan", true);
                }
                intent.putExtra("stepNum", "3");
                startActivityForResult(intent, 10);
            }

        });

        Step4BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Step 4 reopens this screen with the current mode, which is the step this screen
                // itself represents in the full bar.
                Intent intent = new Intent(EnterPropertyAddressActivity.this, EnterPropertyAddressActivity.class);
                intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", APPLICATION_TYPE);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("isExpress", isExpress);
                if (APPLICATION_TYPE == 5) {
                    intent.putExtra("isNewLoan", false);
                } else {
                    intent.putExtra("isNewLoan", true);
                }
                startActivityForResult(intent, 10);
            }

        });

        Step5BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterPropertyAddressActivity.this, IPAApplicationFormActivity.class);
                intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", APPLICATION_TYPE);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("SELECT_BANKER", false);
                intent.putExtra("isExpress", isExpress);
                intent.putExtra("isBl", true);
                intent.putExtra("isResidential", true);
                if (APPLICATION_TYPE == 5) {
                    intent.putExtra("isNewLoan", false);
                } else {
                    intent.putExtra("isNewLoan", true);
                }
                intent.putExtra("stepNum", "5");
                startActivityForResult(intent, 10);
            }

        });

        Step6BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterPropertyAddressActivity.this, IPAApplicationFormActivity.class);
                intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", APPLICATION_TYPE);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("SELECT_BANKER", false);
                intent.putExtra("isExpress", isExpress);
                intent.putExtra("isBl", true);
                intent.putExtra("isResidential", true);
                if (APPLICATION_TYPE == 5) {
                    intent.putExtra("isNewLoan", false);
                } else {
                    intent.putExtra("isNewLoan", true);
                }
                intent.putExtra("stepNum", "6");
                startActivityForResult(intent, 10);
            }

        });

        Step7BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterPropertyAddressActivity.this, IPAApplicationFormActivity.class);
                intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", APPLICATION_TYPE);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("SELECT_BANKER", false);
                intent.putExtra("isExpress", isExpress);
                intent.putExtra("isBl", true);
                intent.putExtra("isResidential", true);
                if (APPLICATION_TYPE == 5) {
                    intent.putExtra("isNewLoan", false);
                } else {
                    intent.putExtra("isNewLoan", true);
                }
                intent.putExtra("stepNum", "7");
                startActivityForResult(intent, 10);
            }

        });

        Step8BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Step 8 is the banker-selection step: the mortgage finder opens with
                // SELECT_BANKER true and no stepNum.
                Intent intent = new Intent(EnterPropertyAddressActivity.this, Mortgage_Find_Mortgage_Activity.class);
                intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", APPLICATION_TYPE);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("SELECT_BANKER", true);
                intent.putExtra("isExpress", isExpress);
                intent.putExtra("isBl", true);
                intent.putExtra("isResidential", true);
                if (APPLICATION_TYPE == 5) {
                    intent.putExtra("isNewLoan", false);
                } else {
                    intent.putExtra("isNewLoan", true);
                }
                startActivityForResult(intent, 10);
            }

        });

        Step9BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterPropertyAddressActivity.this, IPAApplicationFormActivity.class);
                intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", APPLICATION_TYPE);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("SELECT_BANKER", false);
                intent.putExtra("isExpress", isExpress);
                intent.putExtra("isBl", true);
                intent.putExtra("isResidential", true);
                if (APPLICATION_TYPE == 5) {
                    intent.putExtra("isNewLoan", false);
                } else {
                    intent.putExtra("isNewLoan", true);
                }
                intent.putExtra("stepNum", "9");
                startActivityForResult(intent, 10);
            }

        });

        // Starts the search box with an empty adapter, so it has a dropdown source before the
        // first search reply replaces it.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.autocomplete_result_row_small_font, R.id.textView_row, new ArrayList<String>());
        autoCompleteTextViewSearch.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        // Each field gets its own watcher instance, and both run the same project reset.
        editText_Floor.addTextChangedListener(new UnitFloorTextWatcher());
        editText_Unit.addTextChangedListener(new UnitFloorTextWatcher());

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        // The chosen position itself is stored as applicationPO.tenure, so the order of the tenure
        // entries is part of the saved data. Position 2 is the only one that shows the
        // effective-from date.
        spinnerTenure.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                int tenure = spinnerTenure.getSelectedItemPosition();
                // This writes applicationPO even in the details mode. propertyDetailsPO takes its
                // tenure only from the loaded JSON or from the forced value on an HDB save.
                applicationPO.tenure = tenure;

                if (tenure == 2) {
                    effective_from_layout.setVisibility(View.VISIBLE);
                } else {
                    effective_from_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // The completion spinner's positions map through the completion2Key array. Key "-1"
        // relabels the year field as a TOP year and offers coming years, and key "0" relabels it
        // as a completion year and offers past years.
        spinnerCompletionPropertyStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String[] completionKeyArray = getResources().getStringArray(R.array.completion2Key);
                // A spinner position beyond the key array is ignored, as is any key other than
                // "-1" or "0", so the label and year list stay unchanged.
                if (position < completionKeyArray.length) {
                    String completionKey = completionKeyArray[position];
                    if ("-1".equalsIgnoreCase(completionKey)) {
                        textViewCompletedOrUnderConstruction.setText("TOP Expected In");

                        initalizeTopsYear();
                    } else if ("0".equalsIgnoreCase(completionKey)) {
                        textViewCompletedOrUnderConstruction.setText("Completed In Year");

                        initializeCompletedYear();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The date picker opens on today's date. The chosen date is shown in dateFormatter's
        // pattern, and on save that text is copied unchanged into dateLease.
        Calendar newCalendar = Calendar.getInstance();

        datePickerOTPDate = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Calendar months are zero-based, like the picker's monthOfYear, so the value is
                // passed through without adjustment.
                newDate.set(year, monthOfYear, dayOfMonth);
                textViewEffectiveFromDate.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        textViewEffectiveFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerOTPDate.show();
            }
        });

        if (portfolioItemPO != null) {
            if (portfolioItemPO.subitems != null) {
                for (ApplicationPO applicationPO : portfolioItemPO.subitems) {
                    switch (applicationPO.applicationType) {
                        case 1:
                            break;
                    }
                }
            }
        }
        // Section visibility is set before the fields are filled. The fill step can then show or
        // hide the effective-from and land-size rows according to the loaded tenure and subtype.
        allocateUI();

        if (isAddUpdatePropertyDetails) {
            initializeApplicationPropertyDetails();
        } else {
            initializeApplication();
        }

        // Each pick goes through selectPropertyType. That method maps the position through
        // propertyTypesCurrent, refreshes models and layout, and starts a project lookup.
        spinnerPropertyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                                       long l) {
                selectPropertyType();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Focusing the size field warns the user to check it and runs the project lookup, which
        // may overwrite the field with the project's size when the reply arrives.
        editText_StrataSize.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Toast toast = Toast.makeText(EnterPropertyAddressActivity.this, "Check size before you submit", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    if (isAddUpdatePropertyDetails) {
                        findPropertyDetails();
                    } else {
                        findProperty();
                    }
                }
            }
        });

        // The archive screen gets the portfolio item id from portfolioItemPO when present, and
        // otherwise from the application's own clientPortfolioItemId.
        findViewById(R.id.btnArchive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(EnterPropertyAddressActivity.this, ArchiveActivity.class);
                if (portfolioItemPO != null) {
                    intent.putExtra("clientPortfolioItemId", portfolioItemPO.id);
                } else {
                    if (applicationPO != null) {
                        intent.putExtra("clientPortfolioItemId", applicationPO.clientPortfolioItemId);
                    }
                }
                intent.putExtra("APPLICATION_PO", applicationPO);
                startActivity(intent);
            }
        });
    }

    /**
     * Back does not close this screen. It starts the neighbouring screen instead: the financing
     * screen in the details mode, the express application form at step 1, or the full application
     * form at step 3.
     */
    @Override
    public void onBackPressed() {
        if (isAddUpdatePropertyDetails) {
            Intent intent = new Intent(EnterPropertyAddressActivity.this, Mortgage_Financing_Activity.class);
            intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
            intent.putExtra("portfolioItems", portfolioItemPO);
            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
            intent.putExtra("propertyAddress", propertyAddress);
            intent.putExtra("isResidential", true);
            intent.putExtra("isNewLoan", isNewLoan);
            // Only this path forwards propertyAddress, which initializeApplicationPropertyDetails
            // set from the loaded address.
            startActivityForResult(intent, 11);
        } else {
            if (isExpress) {
                Intent intent = new Intent(EnterPropertyAddressActivity.this, IPAApplicationFormActivity.class);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", APPLICATION_TYPE);
                intent.putExtra("isResidential", true);
                if (APPLICATION_TYPE == 5) {
                    intent.putExtra("isNewLoan", false);
                } else {
                    intent.putExtra("isNewLoan", true);
                }
                intent.putExtra("isExpress", true);
                intent.putExtra("goToStep", false);
                intent.putExtra("stepNum", "1");
                startActivityForResult(intent, 11);
            } else {
                Intent intent = new Intent(EnterPropertyAddressActivity.this, IPAApplicationFormActivity.class);
                intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", APPLICATION_TYPE);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("SELECT_BANKER", false);
                intent.putExtra("isExpress", isExpress);
                intent.putExtra("isBl", true);
                intent.putExtra("isResidential", true);
                if (APPLICATION_TYPE == 5) {
                    intent.putExtra("isNewLoan", false);
                } else {
                    intent.putExtra("isNewLoan", true);
                }
                intent.putExtra("stepNum", "3");
                startActivityForResult(intent, 10);
            }
        }
    }

    /**
     * Copies a saved application into the views. Empty unit, floor and address are skipped, so the
     * fields keep whatever they hold.
     */
    private void initializeApplication() {
        if (applicationPO != null) {
            if (!(StringUtil.isNullOrEmpty(applicationPO.unitNo))) {
                editText_Unit.setText(applicationPO.unitNo);
            }

            if (!(StringUtil.isNullOrEmpty(applicationPO.unitFloor))) {
                editText_Floor.setText(applicationPO.unitFloor);
            }
            if (!(StringUtil.isNullOrEmpty(applicationPO.address))) {
                autoCompleteTextViewSearch.setText(applicationPO.address);
            }

            if (CommonUtil.isHDB(applicationPO.size)) {
                editText_StrataSize.setText(String.valueOf(NumberUtil.convertToSqM(Integer.valueOf(applicationPO.size))));
            } else {
                editText_StrataSize.setText(String.valueOf(applicationPO.size));
            }

            // HDB subtypes show the size in square metres and hide land size. Landed subtypes show
            // the land-size row, and any other subtype is labelled in square feet.
            if (CommonUtil.isHDB(applicationPO.cdResearchSubtype)) {
                textViewStrataSize.setText(Html.fromHtml("Built-In Area (sqm)"), TextView.BufferType.SPANNABLE);
                landSizeView.setVisibility(View.GONE);
            } else {
                if (CommonUtil.isLanded(applicationPO.cdResearchSubtype)) {
                    landSizeView.setVisibility(View.VISIBLE);
                } else {
                    landSizeView.setVisibility(View.GONE);
                    textViewStrataSize.setText(Html.fromHtml("Built-In Area (sqft)"), TextView.BufferType.SPANNABLE);
                }
            }

            editText_landSize.setText(String.valueOf(applicationPO.landSize));

            // With a known subtype, the type list is rebuilt from the resource group that subtype
            // belongs to, and the spinner is re-adapted before the matching entry is selected.
            // That keeps the spinner positions and propertyTypesCurrent in step.
            if (applicationPO.cdResearchSubtype != 0) {
                initialPropertyTypes();
                setPropertyTypeModel("", String.valueOf(applicationPO.cdResearchSubtype));

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getPropertyTypeList());
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerPropertyType.setAdapter(dataAdapter);

                // If several entries share the subtype, the last one is selected. If none match,
                // the spinner keeps its default position.
                for (PropertyType item : propertyTypesCurrent) {
                    if (item.propertySubType.equalsIgnoreCase(String.valueOf(applicationPO.cdResearchSubtype))) {
                        spinnerPropertyType.setSelection(propertyTypesCurrent.indexOf(item));
                    }
                }
            }

            //TOP Date
            if (!StringUtil.isNullOrEmpty(applicationPO.topDate)) {
                // Only the year of the stored date is shown. The date must parse with the
                // dd-MMM-yyyy pattern, and a parse failure just leaves the year field as it was.
                try {
                    Date date = dateFormatter.parse(applicationPO.topDate);
                    if (date != null) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        int year = cal.get(Calendar.YEAR);
                        eidtTextCompletionOrTopYear.setText(String.valueOf(year));
                        textViewCompletedOrUnderConstruction.setText("TOP Expected In");
                        initalizeTopsYear();
                        spinnerCompletionPropertyStatus.setSelection(1);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // This runs after the TOP date, so when both dates are stored, the completion year and
            // spinner position 2 are what remain on screen.
            if (!StringUtil.isNullOrEmpty(applicationPO.dateComplete)) {
                try {
                    Date date = dateFormatter.parse(applicationPO.dateComplete);
                    if (date != null) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        int year = cal.get(Calendar.YEAR);
                        eidtTextCompletionOrTopYear.setText(String.valueOf(year));
                        textViewCompletedOrUnderConstruction.setText("Completed In Year");
                        initializeCompletedYear();
                        spinnerCompletionPropertyStatus.setSelection(2);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            //Tenure
            if (!StringUtil.isNullOrEmpty(applicationPO.dateLease)) {
                textViewEffectiveFromDate.setText(applicationPO.dateLease);
            }
            // The stored tenure is used directly as the spinner position, which matches how the
            // tenure listener saves it.
            spinnerTenure.setSelection(applicationPO.tenure);
            if (applicationPO.tenure == 2) {
                effective_from_layout.setVisibility(View.VISIBLE);
                if (!StringUtil.isNullOrEmpty(applicationPO.dateLease)) {
                    textViewEffectiveFromDate.setText(applicationPO.dateLease);
                }
            } else {
                effective_from_layout.setVisibility(View.GONE);
            }

            // The pattern adds grouping and a dollar sign, with no decimals. For example, 1234567
            // becomes $1,234,567 and 0 becomes $0.
            textViewXValuePrice.setText(new DecimalFormat("$###,###,###").format(applicationPO.xValue));
            editTextPurchasePrice.setText(String.valueOf(applicationPO.purchasePrice));
            editTextCashDownPayment.setText(String.valueOf(applicationPO.cashDownpayment));
            editTextCPFDownPayment.setText(String.valueOf(applicationPO.cpfDownpayment));
        }
    }

    /**
     * Fills the screen and propertyDetailsPO from the propertyDetails JSON text. Keys arrive in
     * whatever order the JSON object yields them, each value is read as a string, and most keys
     * are acted on only when their value is not empty.
     */
    private void initializeApplicationPropertyDetails() {
        if (!StringUtil.isNullOrEmpty(propertyDetails)) {
            try {
                JSONObject jsonObject = new JSONObject(propertyDetails);
                Map<String, String> map = new HashMap<>();
                Iterator<String> keys = jsonObject.keys();

                // size and subType live outside the key loop, so the two can arrive in either
                // order. If size comes first, it is shown unconverted, and the later
                // cdResearchSubtype key shows it again in square metres for an HDB subtype.
                int size = 0;
                int subType = 0;
                while (keys.hasNext()) {
                    String key = keys.next();

                    String value = jsonObject.getString(key);

                    // dateLease and tenure are reset on every key, so they only carry values
                    // within a single iteration.
                    String dateLease = "";
                    int tenure = 0;

                    map.put(key, value);

                    if (key.equals("unitNo")) {
                        if (!StringUtil.isNullOrEmpty(value)) {
                            editText_Unit.setText(value);
                            propertyDetailsPO.unitNo = value;
                        }
                    }

                    if (key.equals("unitFloor")) {
                        if (!StringUtil.isNullOrEmpty(value)) {
                            editText_Floor.setText(value);
                            propertyDetailsPO.unitFloor = value;
                        }
                    }

                    if (key.equals("address")) {
                        if (!StringUtil.isNullOrEmpty(value)) {
                            propertyAddress = value;
                            autoCompleteTextViewSearch.setText(value);
                            propertyDetailsPO.address = value;
                        }
                    }

                    if (key.equals("size")) {
                        if (!StringUtil.isNullOrEmpty(value)) {
                            // The size is kept in the local only. propertyDetailsPO.size is set
                            // later from the field, on save or in
                            // recordCurrentStatePropertyDetails.
                            size = Integer.parseInt(value);
                            if (CommonUtil.isHDB(subType)) {
                                editText_StrataSize.setText(String.valueOf(NumberUtil.convertToSqM(Integer.valueOf(size))));
                            } else {
                                editText_StrataSize.setText(String.valueOf(size));
                            }
                        }
                    }

                    if (key.equals("cdResearchSubtype")) {
                        if (!StringUtil.isNullOrEmpty(value)) {
                            subType = Integer.parseInt(value);
                            propertyDetailsPO.cdResearchSubtype = subType;
                            // The subtype is also copied into selectedAddressResult, so
                            // validateTopPropertyDetails sees the loaded property before any new
                            // address is picked.
                            selectedAddressResult.propertySubType = String.valueOf(subType);

                            if (CommonUtil.isHDB(subType)) {
                                editText_StrataSize.setText(String.valueOf(NumberUtil.convertToSqM(Integer.valueOf(size))));
                            } else {
                                editText_StrataSize.setText(String.valueOf(size));
                            }

                            if (CommonUtil.isHDB(subType)) {
                                textViewStrataSize.setText(Html.fromHtml("Built-In Area (sqm)"), TextView.BufferType.SPANNABLE);
                                landSizeView.setVisibility(View.GONE);
                            } else {
                                if (CommonUtil.isLanded(subType)) {
                                    landSizeView.setVisibility(View.VISIBLE);
                                } else {
                                    landSizeView.setVisibility(View.GONE);
                                    textViewStrataSize.setText(Html.fromHtml("Built-In Area (sqft)"), TextView.BufferType.SPANNABLE);
                                }
                            }

                            if (subType != 0) {
                                initialPropertyTypes();
                                setPropertyTypeModel("", String.valueOf(subType));

                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getPropertyTypeList());
                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerPropertyType.setAdapter(dataAdapter);

                                for (PropertyType item : propertyTypesCurrent) {
                                    if (item.propertySubType.equalsIgnoreCase(String.valueOf(subType))) {
                                        spinnerPropertyType.setSelection(propertyTypesCurrent.indexOf(item));
                                    }
                                }
                            }
                        }
                    }

                    if (key.equals("landSize")) {
                        if (!StringUtil.isNullOrEmpty(value)) {
                            editText_landSize.setText(String.valueOf(value));
                            propertyDetailsPO.landSize = Integer.parseInt(value);
                        }
                    }

                    if (key.equals("topDate")) {
                        if (!StringUtil.isNullOrEmpty(value)) {
                            try {
                                propertyDetailsPO.topDate = value;
                                Date date = dateFormatter.parse(value);
                                if (date != null) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(date);
                                    int year = cal.get(Calendar.YEAR);
                                    eidtTextCompletionOrTopYear.setText(String.valueOf(year));
                                    textViewCompletedOrUnderConstruction.setText("TOP Expected In");
                                    initalizeTopsYear();
                                    spinnerCompletionPropertyStatus.setSelection(1);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (key.equals("dateComplete")) {
                        if (!StringUtil.isNullOrEmpty(value)) {
                            try {
                                propertyDetailsPO.dateComplete = value;
                                Date date = dateFormatter.parse(value);
                                if (date != null) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(date);
                                    int year = cal.get(Calendar.YEAR);
                                    eidtTextCompletionOrTopYear.setText(String.valueOf(year));
                                    textViewCompletedOrUnderConstruction.setText("Completed In Year");
                                    initializeCompletedYear();
                                    spinnerCompletionPropertyStatus.setSelection(2);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (key.equals("dateLease")) {
                        if (!StringUtil.isNullOrEmpty(value)) {
                            propertyDetailsPO.dateLease = value;

                            textViewEffectiveFromDate.setText(value);

                            dateLease = value;
                        }
                    }

                    if (key.equals("tenure")) {
                        if (!StringUtil.isNullOrEmpty(value)) {
                            tenure = Integer.parseInt(value);
                            propertyDetailsPO.tenure = tenure;
                            spinnerTenure.setSelection(tenure);
                            if (tenure == 2) {
                                effective_from_layout.setVisibility(View.VISIBLE);
                                if (!StringUtil.isNullOrEmpty(dateLease)) {
                                    textViewEffectiveFromDate.setText(dateLease);
                                }
                            } else {
                                effective_from_layout.setVisibility(View.GONE);
                            }
                        }
                    }

                    if (key.equals("purchaseFrom")) {
                        if (!StringUtil.isNullOrEmpty(value)) {
                            propertyDetailsPO.purchaseFrom = Integer.parseInt(value);
                            // The spinner order is assumed here. A stored purchaseFrom of 2
                            // selects position 1, and any other value selects position 0;
                            // loadMortgageMappings later reselects by key once the categories
                            // arrive.
                            puchFrom = Integer.parseInt(value) == 2 ? 1 : 0;
                            spinnerPurchaseFrom.setSelection(puchFrom);
                        }
                    }

                    if (key.equals("xValue")) {
                        // Zero hides the detail link and leaves propertyDetailsPO.xValue unset, so
                        // the view-detail click stays inactive.
                        if (Integer.parseInt(value) != 0) {
                            textViewViewDetail.setVisibility(View.VISIBLE);
                            propertyDetailsPO.xValue = Integer.parseInt(value);
                            // The loaded value is shown with the same dollar grouping as on save,
                            // for example 850000 as $850,000.
                            textViewXValuePrice.setText(new DecimalFormat("$###,###,###").format(Integer.parseInt(value)));
                        } else {
                            textViewViewDetail.setVisibility(View.GONE);
                        }
                    }

                    if (key.equals("purchasePrice")) {
                        if (!StringUtil.isNullOrEmpty(value)) {
                            propertyDetailsPO.purchasePrice = Integer.parseInt(value);
                            editTextPurchasePrice.setText(String.valueOf(value));
                        }
                    }

                    if (key.equals("cashDownpayment")) {
                        if (!StringUtil.isNullOrEmpty(value)) {
                            propertyDetailsPO.cashDownpayment = Integer.parseInt(value);
                            editTextCashDownPayment.setText(String.valueOf(value));
                        }
                    }

                    if (key.equals("cpfDownpayment")) {
                        if (!StringUtil.isNullOrEmpty(value)) {
                            propertyDetailsPO.cpfDownpayment = Integer.parseInt(value);
                            editTextCPFDownPayment.setText(String.valueOf(value));
                        }
                    }
                    
                    if (key.equals("postalCode")) {
                        if (!StringUtil.isNullOrEmpty(value)) {
                            // The postal code is kept in three places. The postal field is what
                            // collectRequiredFieldsPropertyDetails finally writes back on save.
                            propertyDetailsPO.postalCode = Integer.parseInt(value);
                            applicationPO.postalCode = Integer.parseInt(value);
                            postal = Integer.parseInt(value);
                        }
                    }

                    if (key.equals("sveValuationRequestId")) {
                        if (!StringUtil.isNullOrEmpty(value)) {
                            propertyDetailsPO.sveValuationRequestId = Integer.parseInt(value);
                        }
                    }

                    // The subtype text is also kept in propType.
                    if (key.equals("cdResearchSubtype")) {
                        if (!StringUtil.isNullOrEmpty(value)) {
                            propType = value;
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets which sections and which step bar are visible. Whatever the path, it ends with exactly
     * one loadMortgageMappings call to fill the purchase-from spinner.
     */
    private void allocateUI() {
        if (APPLICATION_TYPE != 2 && APPLICATION_TYPE != 5) {
            // For types other than 2 or 5, the details mode keeps the tenure and financing
            // sections and relabels the button Save. The application mode hides everything except
            // the address and size fields.
            if (isAddUpdatePropertyDetails) {
                subheaderSelectBanker.setVisibility(View.GONE);
                propertyStatusLayout.setVisibility(View.GONE);
                effective_from_layout.setVisibility(View.GONE);
                modelLayout.setVisibility(View.GONE);
                layout_property_status.setVisibility(View.VISIBLE);
                btnSave.setText("Save");
            } else {
                //hideFinancing requirement
                propertyStatusLayout.setVisibility(View.GONE);
                tenureLayout.setVisibility(View.GONE);
                effective_from_layout.setVisibility(View.GONE);
                financingRequirementLayout.setVisibility(View.GONE);
                modelLayout.setVisibility(View.GONE);
            }
        } else {
            // For APP_TYPE 2 or 5, the property sections are shown first with the express bar as
            // default, and the choices below then switch bars or hide them.
            propertyStatusLayout.setVisibility(View.VISIBLE);
            tenureLayout.setVisibility(View.VISIBLE);
            effective_from_layout.setVisibility(View.VISIBLE);
            modelLayout.setVisibility(View.VISIBLE);
            express_bank_loan_step_layout.setVisibility(View.VISIBLE);
            express_step_layout.setVisibility(View.GONE);
            loan_step_layout.setVisibility(View.GONE);

            financingRequirementLayout.setVisibility(View.GONE);

            // When hideHeader is set, every step bar is hidden and the default sections stay
            // visible.
            if (!hideHeader) {
                if (!isExpress) {
                    if (APPLICATION_TYPE == 5 || APPLICATION_TYPE == 2) {
                        express_bank_loan_step_layout.setVisibility(View.GONE);
                        bank_loan_step_layout.setVisibility(View.VISIBLE);
                        financingRequirementLayout.setVisibility(View.VISIBLE);
                        // Step 4 is highlighted because, in the full bar, this screen is step 4;
                        // the express bar highlights step 2 below for the same reason.
                        Step4BL.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));
                        textView_title.setText("Loan Application Form");
                        loadMortgageMappings();
                        // The early return avoids a second loadMortgageMappings call from the end
                        // of the method.
                        return;
                    }
                } else {
                    bank_loan_step_layout.setVisibility(View.GONE);
                    express_bank_loan_step_layout.setVisibility(View.VISIBLE);
                    if (APPLICATION_TYPE == 2 || APPLICATION_TYPE == 5) {
                        financingRequirementLayout.setVisibility(View.VISIBLE);
                        textView_title.setText("Loan Application Form");
                        if (isExpress) {

                            textViewStep2ExpressBL.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));
                        } else {
                            express_bank_loan_step_layout.setVisibility(View.GONE);
                            bank_loan_step_layout.setVisibility(View.VISIBLE);
                            Step4BL.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));

                        }
                    }
                }
            } else {
                loan_step_layout.setVisibility(View.GONE);
                express_step_layout.setVisibility(View.GONE);
                express_bank_loan_step_layout.setVisibility(View.GONE);
                bank_loan_step_layout.setVisibility(View.GONE);
            }
        }
        loadMortgageMappings();
    }

    /**
     * Offers ten years starting with the current one. If the current year is Y, the suggestions
     * run from Y to Y+9.
     */
    private void initalizeTopsYear() {
        List<String> years = new ArrayList<>();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < 10; i++) {
            years.add(String.valueOf(thisYear));
            thisYear++;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, years);
        eidtTextCompletionOrTopYear.setAdapter(adapter);
    }

    /**
     * Offers years counting up from 1965 as suggestions for a completed property. They replace the
     * TOP list on the same field.
     */
    private void initializeCompletedYear() {
        List<String> completedYears = new ArrayList<>();
        int yearCount = Calendar.getInstance().get(Calendar.YEAR);
        int i = 1965;
        for (int aa = 0; aa < yearCount; aa++) {
            completedYears.add(String.valueOf(i));
            i++;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, completedYears);
        eidtTextCompletionOrTopYear.setAdapter(adapter);
    }

    /**
     * Copies unit, floor and size from the screen into applicationPO. Unit and floor lose every
     * space, so "0 5" is stored as "05", and an empty size becomes 0.
     */
    private void recordCurrentState() {
        applicationPO.unitFloor = editText_Floor.getText().toString().trim();
        applicationPO.unitFloor = applicationPO.unitFloor.replace(" ", "");

        applicationPO.unitNo = editText_Unit.getText().toString().trim();
        applicationPO.unitNo = applicationPO.unitNo.replace(" ", "");

        String sizeString = editText_StrataSize.getText().toString().trim();
        applicationPO.size = StringUtil.isNullOrEmpty(sizeString) ? 0 : Integer.parseInt(sizeString);
    }

    /**
     * The same copy into propertyDetailsPO, used by the details-mode lookup and the suggestion
     * click.
     */
    private void recordCurrentStatePropertyDetails() {
        propertyDetailsPO.unitFloor = editText_Floor.getText().toString().trim();
        propertyDetailsPO.unitFloor = propertyDetailsPO.unitFloor.replace(" ", "");

        propertyDetailsPO.unitNo = editText_Unit.getText().toString().trim();
        propertyDetailsPO.unitNo = propertyDetailsPO.unitNo.replace(" ", "");

        String sizeString = editText_StrataSize.getText().toString().trim();
        propertyDetailsPO.size = StringUtil.isNullOrEmpty(sizeString) ? 0 : Integer.parseInt(sizeString);
    }

    /**
     * Decides whether a non-landed property has enough unit data to look up a project. The check
     * is skipped entirely when the picked address reports possiblyNoUnit as true.
     */
    private boolean validateTop() {
        if (selectedAddressResult.possiblyNoUnit == null || !selectedAddressResult.possiblyNoUnit) {
            if (applicationPO.cdResearchSubtype != 0) {
                boolean isLanded = CommonUtil.isLanded(applicationPO.cdResearchSubtype);
                if (!isLanded) {
                    // The floor must be an optional b or B followed only by digits. "12" and "B1"
                    // pass, while "1A" and "#12" fail and stop the lookup.
                    if (StringUtil.isNullOrEmpty(applicationPO.unitFloor)
                            || !applicationPO.unitFloor.matches("((b|B)?[0-9]*)")
                            || StringUtil.isNullOrEmpty(applicationPO.unitNo)) {
                        return false;
                    }
                }
            } else {
                // Without a subtype the user is asked to choose one, but the method still returns
                // true. findProperty then stops on its own zero-subtype check.
                UIUtil.getAlertDialog(this, "Agent Connect", "Please Choose Property Type").show();
            }
        }
        return true;
    }

    private boolean validateTopPropertyDetails() {
        if (selectedAddressResult.possiblyNoUnit == null || !selectedAddressResult.possiblyNoUnit) {
            if (propertyDetailsPO.cdResearchSubtype != 0) {
                boolean isLanded = CommonUtil.isLanded(propertyDetailsPO.cdResearchSubtype);
                if (!isLanded) {
                    if (StringUtil.isNullOrEmpty(propertyDetailsPO.unitFloor)
                            || !propertyDetailsPO.unitFloor.matches("((b|B)?[0-9]*)")
                            || StringUtil.isNullOrEmpty(propertyDetailsPO.unitNo)) {
                        return false;
                    }
                }
            } else {
                UIUtil.getAlertDialog(this, "Agent Connect", "Please Choose Property Type").show();
            }
        }
        return true;
    }

    /**
     * Looks up the project for the current postal code, subtype, floor and unit. The reply sets
     * projectSelected, the size field, the street id and the block.
     */
    private void findProperty() {
        // The fields are recorded first, so validateTop checks what is on screen now rather than
        // older values.
        recordCurrentState();

        if (!validateTop()) {
            return;
        }
        if (applicationPO.cdResearchSubtype == 0) {
            return;
        }

        String postal = "";
        String type = "";
        String floor = "";
        String unit = "";

        // In the details mode the request parameters come from propertyDetailsPO; otherwise they
        // come from applicationPO.
        if (isAddUpdatePropertyDetails) {
            postal = String.valueOf(propertyDetailsPO.postalCode);
            type = String.valueOf(propertyDetailsPO.cdResearchSubtype);
            floor = propertyDetailsPO.unitFloor;
            unit = propertyDetailsPO.unitNo;
        } else {
            postal = String.valueOf(applicationPO.postalCode);
            type = String.valueOf(applicationPO.cdResearchSubtype);
            floor = applicationPO.unitFloor;
            unit = applicationPO.unitNo;
        }

        Map<String, String> params = new HashMap<>();
        params.put("postal", postal);
        params.put("type", String.valueOf(type));
        // Landed subtypes are looked up by postal code and type alone, without floor and unit.
        if (!CommonUtil.isLanded(Integer.parseInt(type))) {
            params.put("floor", floor);
            params.put("unit", unit);
        }
        // The building number from the last picked suggestion narrows the lookup when one is
        // known.
        if (!StringUtil.isNullOrEmpty(buildingNum)) {
            params.put("buildingNum", buildingNum);
        }
        params.put("limit", "50");

        new SimpleRequestResponseTask(this,
                PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent?action=getProject",
                params,
                "data",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject data) throws Exception {
                        System.out.println("request json + VALUATION_NEW_REQUEST_GET_PROJECT" + data.toString());
                        recordCurrentState();

                        Type type = new TypeToken<List<ValuationProjectPo>>() {
                        }.getType();
                        List<ValuationProjectPo> places = new Gson().fromJson(data.getString("data"), type);

                        // An empty reply shows a no-project alert and clears projectSelected.
                        // Otherwise the first of up to 50 projects is used.
                        if (places.size() == 0) {
                            UIUtil.getAlertDialog(EnterPropertyAddressActivity.this, EnterPropertyAddressActivity.this.getString(R.string.app_name),
                                    EnterPropertyAddressActivity.this.getString(R.string.newIndicativeValuation_noProjectFound)).show();
                            EnterPropertyAddressActivity.this.projectSelected = null;
                        } else {
                            EnterPropertyAddressActivity.this.projectSelected = places.get(0);
                        }

                        setRequestValuesAfterProjectIsSelected();

                        if (EnterPropertyAddressActivity.this.projectSelected != null) {
                            if (!StringUtil.isNullOrEmpty(projectSelected.getSize())) {
                                EnterPropertyAddressActivity.this.editText_StrataSize.setText(EnterPropertyAddressActivity.this.projectSelected.getSize());
                                // A non-zero size already stored in applicationPO wins over the
                                // project's size, so a figure the user entered earlier is kept.
                                if (applicationPO != null) {
                                    if (applicationPO.size != 0) {
                                        EnterPropertyAddressActivity.this.editText_StrataSize.setText(String.valueOf(applicationPO.size));
                                    }
                                }
                            }

                            // A blank street id is stored as 0. Otherwise the text is parsed and
                            // kept both in applicationPO and in streetId for later saves.
                            applicationPO.crunchResearchStreetId = !StringUtil.isNullOrEmpty(projectSelected.getStreetId()) ?
                                    Integer.parseInt(EnterPropertyAddressActivity.this.projectSelected.getStreetId()) : 0;

                            streetId = applicationPO.crunchResearchStreetId;

                            blk = EnterPropertyAddressActivity.this.projectSelected.getBlock();

                            System.out.println("Select Propery Address");
                            size = EnterPropertyAddressActivity.this.projectSelected.getSize();
                        }
                    }
                }
        ).setCloseWhenError(false).setResponseCheckingSituation(SimpleRequestResponseTask.RESPONSE_CHECKING_SVE).execute();
    }

    /**
     * The details-mode version of findProperty, checked against propertyDetailsPO. Here the
     * project's size always replaces the size field when the project has one.
     */
    private void findPropertyDetails() {

        if (propertyDetailsPO != null) {
            recordCurrentStatePropertyDetails();
        }

        if (!validateTopPropertyDetails()) {
            return;
        }
        if (propertyDetailsPO.cdResearchSubtype == 0) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("postal", String.valueOf(propertyDetailsPO.postalCode));
        params.put("type", String.valueOf(propertyDetailsPO.cdResearchSubtype));
        if (!CommonUtil.isLanded(propertyDetailsPO.cdResearchSubtype)) {
            params.put("floor", propertyDetailsPO.unitFloor);
            params.put("unit", propertyDetailsPO.unitNo);
        }
        if (!StringUtil.isNullOrEmpty(buildingNum)) {
            params.put("buildingNum", buildingNum);
        }
        params.put("limit", "50");

        new SimpleRequestResponseTask(this,
                PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent?action=getProject",
                params,
                "data",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject data) throws Exception {
                        System.out.println("request json + VALUATION_NEW_REQUEST_GET_PROJECT" + data.toString());
                        recordCurrentState();
                        Type type = new TypeToken<List<ValuationProjectPo>>() {
                        }.getType();

                        List<ValuationProjectPo> places = new Gson().fromJson(data.getString("data"), type);

                        if (places.size() == 0) {
                            UIUtil.getAlertDialog(EnterPropertyAddressActivity.this, EnterPropertyAddressActivity.this.getString(R.string.app_name),
                                    EnterPropertyAddressActivity.this.getString(R.string.newIndicativeValuation_noProjectFound)).show();
                            EnterPropertyAddressActivity.this.projectSelected = null;
                        } else {
                            EnterPropertyAddressActivity.this.projectSelected = places.get(0);
                        }

                        if (EnterPropertyAddressActivity.this.projectSelected != null) {
                            if (!StringUtil.isNullOrEmpty(projectSelected.getSize())) {
                                EnterPropertyAddressActivity.this.editText_StrataSize.setText(EnterPropertyAddressActivity.this.projectSelected.getSize());
                            }

                            // The street id goes into propertyDetailsPO and the streetId field,
                            // and collectRequiredFieldsPropertyDetails copies it back on save.
                            propertyDetailsPO.crunchResearchStreetId = !StringUtil.isNullOrEmpty(projectSelected.getStreetId()) ?
                                    Integer.parseInt(EnterPropertyAddressActivity.this.projectSelected.getStreetId()) : 0;

                            streetId = propertyDetailsPO.crunchResearchStreetId;

                            blk = EnterPropertyAddressActivity.this.projectSelected.getBlock();

                            System.out.println("Select Propery Address");
                            size = EnterPropertyAddressActivity.this.projectSelected.getSize();
                        }
                    }
                }
        ).setCloseWhenError(false).setResponseCheckingSituation(SimpleRequestResponseTask.RESPONSE_CHECKING_SVE).execute();
    }

    private void setRequestValuesAfterProjectIsSelected() {
    }

    /**
     * Applies only for APP_TYPE 2 or 5. Both branches show the status and tenure rows, and HDB
     * also resets tenure to position 0; landed shows land size, and anything else hides it and
     * clears its text.
     */
    private void initializePropertyTypeRequirements(int propertyType) {
        if (APPLICATION_TYPE == 2 || APPLICATION_TYPE == 5) {
            if (isPropertyHdb()) {
                propertyStatusLayout.setVisibility(View.VISIBLE);
                tenureLayout.setVisibility(View.VISIBLE);
                spinnerTenure.setSelection(0);
            } else {
                propertyStatusLayout.setVisibility(View.VISIBLE);
                tenureLayout.setVisibility(View.VISIBLE);
            }

            boolean isLanded = CommonUtil.isLanded(propertyType);
            if (isLanded) {
                landSizeView.setVisibility(View.VISIBLE);
            } else {
                landSizeView.setVisibility(View.GONE);
                editText_landSize.setText("");
            }
        }
    }

    /**
     * Reacts to a property type pick in the working object of the current mode. It sets the
     * subtype, refreshes the model spinner and the layout rows, clears unit and floor for landed
     * types, starts a project lookup, and updates the size label.
     */
    private void selectPropertyType() {
        if (isAddUpdatePropertyDetails) {
            int position = spinnerPropertyType.getSelectedItemPosition();
            // Relies on propertyTypesCurrent matching the spinner adapter. A list rebuilt without
            // a new adapter would turn this position into the wrong subtype.
            propertyDetailsPO.cdResearchSubtype = Integer.parseInt(propertyTypesCurrent.get(position).propertySubType);

            loadAndRefreshModel(String.valueOf(propertyDetailsPO.cdResearchSubtype));
            initializePropertyTypeRequirements(propertyDetailsPO.cdResearchSubtype);

            boolean isLanded = CommonUtil.isLanded(propertyDetailsPO.cdResearchSubtype);
            if (isLanded) {
                // Landed properties have no unit or floor, so both the object fields and the text
                // fields are cleared before the lookup is built.
                propertyDetailsPO.unitNo = null;
                propertyDetailsPO.unitFloor = null;
                editText_Floor.setText("");
                editText_Unit.setText("");
            }

            //Display size
            findPropertyDetails();
            // The lookup reply arrives asynchronously, after this reset, so the project it finds
            // is kept.
            projectSelected = null;
            setRequestValuesAfterProjectIsSelected();

            // isPropertyHdb reads applicationPO, so in the details mode this label follows
            // applicationPO's subtype rather than the one just picked.
            if (isPropertyHdb()) {
                textViewStrataSize.setText(Html.fromHtml("Built-In Area (sqm)"), TextView.BufferType.SPANNABLE);
                landSizeView.setVisibility(View.GONE);
            } else {
                if (isLanded) {
                    landSizeView.setVisibility(View.VISIBLE);
                } else {
                    landSizeView.setVisibility(View.GONE);
                    textViewStrataSize.setText(Html.fromHtml("Built-In Area (sqft)"), TextView.BufferType.SPANNABLE);
                }
            }
        } else {
            // The screen is recorded first, so unit and floor typed so far are not lost when the
            // subtype changes.
            recordCurrentState();
            int position = spinnerPropertyType.getSelectedItemPosition();
            applicationPO.cdResearchSubtype = Integer.parseInt(propertyTypesCurrent.get(position).propertySubType);

            loadAndRefreshModel(String.valueOf(applicationPO.cdResearchSubtype));
            initializePropertyTypeRequirements(applicationPO.cdResearchSubtype);

            boolean isLanded = CommonUtil.isLanded(applicationPO.cdResearchSubtype);
            if (isLanded) {
                applicationPO.unitNo = null;
                applicationPO.unitFloor = null;
                editText_Floor.setText("");
                editText_Unit.setText("");
            }

            //Display size
            findProperty();
            projectSelected = null;
            setRequestValuesAfterProjectIsSelected();

            if (isPropertyHdb()) {
                textViewStrataSize.setText(Html.fromHtml("Built-In Area (sqm)"), TextView.BufferType.SPANNABLE);
                landSizeView.setVisibility(View.GONE);
            } else {
                if (isLanded) {
                    landSizeView.setVisibility(View.VISIBLE);
                } else {
                    landSizeView.setVisibility(View.GONE);
                    textViewStrataSize.setText(Html.fromHtml("Built-In Area (sqft)"), TextView.BufferType.SPANNABLE);
                }
            }
        }
    }

    /**
     * Copies the picked suggestion's postal code and building number into applicationPO and asks
     * the server for that postal code's property type and subtype. The reply narrows the type
     * spinner.
     */
    private void clickSearchSuggestion(int position) {
        // A blank postal code becomes 0; otherwise surrounding spaces are trimmed before parsing.
        applicationPO.postalCode = StringUtil.isNullOrEmpty(searchResult.get(position).postalCode) ? 0 :
                Integer.parseInt(searchResult.get(position).postalCode.trim());
        buildingNum = searchResult.get(position).buildingNum;
        applicationPO.blk = buildingNum;
        recordCurrentState();
        Map<String, String> map = new HashMap<>();
        map.put("skipCommercial", "Y");

        String postalCode = String.valueOf(applicationPO.postalCode);
        map.put("postalCode",postalCode);

        String subType = "0";
        // Subtype 0 is sent so the server does not filter the reply by subtype.
        map.put("subType", subType);
        new SimpleRequestResponseTask(
                EnterPropertyAddressActivity.this,
                PackageUtil.getBaseUrl(EnterPropertyAddressActivity.this) + "/srx/listing/getAddressByPostalCode/redefinedSearch.srx",
                map,
                "data",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject data) throws Exception {
                        recordCurrentState();
                        String propType = data.getJSONObject("data").getString("propertyType");
                        String subType = data.getJSONObject("data").getString("propertySubType");

                        if (data.has("data")) {
                            JSONObject temp = data.getJSONObject("data");

                            // A fresh AddressResult replaces the previous one. Any field the reply
                            // omits or sends as null stays null, so possiblyNoUnit stays null and
                            // the unit checks apply.
                            selectedAddressResult = new AddressResult();
                            if (temp.has("buildingKey") && !temp.isNull("buildingKey")) {
                                selectedAddressResult.buildingKey = temp.getString("buildingKey");
                            }

                            if (temp.has("propertySubType") && !temp.isNull("propertySubType")) {
                                selectedAddressResult.propertySubType = temp.getString("propertySubType");
                                EnterPropertyAddressActivity.this.subType = selectedAddressResult.propertySubType;
                            }

                            if (temp.has("propertyType") && !temp.isNull("propertyType")) {
                                selectedAddressResult.propertyType = temp.getString("propertyType");
                            }

                            if (temp.has("buildingNum") && !temp.isNull("buildingNum")) {
                                selectedAddressResult.buildingNum = temp.getString("buildingNum");
                            }

                            if (temp.has("possiblyNoUnit") && !temp.isNull("possiblyNoUnit")) {
                                selectedAddressResult.possiblyNoUnit = temp.getBoolean("possiblyNoUnit");
                            }

                        }

                        // The spinner adapter is replaced right after the list is rebuilt, which
                        // keeps positions and propertyTypesCurrent aligned for selectPropertyType.
                        setPropertyTypeModel(propType, subType);

                        List<String> spinnerArray = getPropertyTypeList();
                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(EnterPropertyAddressActivity.this, android.R.layout.simple_spinner_item, spinnerArray);
                        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerPropertyType.setAdapter(spinnerArrayAdapter);
                    }


                }
        ).setCloseWhenError(false).execute();
    }

    /**
     * The details-mode version of clickSearchSuggestion. It also copies the reply's subtype and
     * postal code into propertyDetailsPO and into the postal field used on save.
     */
    private void clickSearchSuggestionPropertyDetails(int position) {
        propertyDetailsPO.postalCode = StringUtil.isNullOrEmpty(searchResult.get(position).postalCode) ? 0 :
                Integer.parseInt(searchResult.get(position).postalCode.trim());
        buildingNum = searchResult.get(position).buildingNum;
        propertyDetailsPO.blk = buildingNum;
        recordCurrentStatePropertyDetails();
        Map<String, String> map = new HashMap<>();
        map.put("skipCommercial", "Y");

        String postalCode = String.valueOf(propertyDetailsPO.postalCode);
        map.put("postalCode",postalCode);

        String subType = "0";
        map.put("subType", subType);
        new SimpleRequestResponseTask(
                EnterPropertyAddressActivity.this,
                PackageUtil.getBaseUrl(EnterPropertyAddressActivity.this) + "/srx/listing/getAddressByPostalCode/redefinedSearch.srx",
                map,
                "data",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject data) throws Exception {
                        recordCurrentState();
                        String propType = data.getJSONObject("data").getString("propertyType");
                        // The reply's property type is stored in the propType field, in addition
                        // to being used for the spinner filter.
                        EnterPropertyAddressActivity.this.propType = propType;
                        String subType = data.getJSONObject("data").getString("propertySubType");

                        if (data.has("data")) {
                            JSONObject temp = data.getJSONObject("data");

                            selectedAddressResult = new AddressResult();
                            if (temp.has("buildingKey") && !temp.isNull("buildingKey")) {
                                selectedAddressResult.buildingKey = temp.getString("buildingKey");
                            }

                            if (temp.has("propertySubType") && !temp.isNull("propertySubType")) {
                                selectedAddressResult.propertySubType = temp.getString("propertySubType");
                                EnterPropertyAddressActivity.this.subType = selectedAddressResult.propertySubType;
                                // The subtype is parsed straight into propertyDetailsPO, so the
                                // next save and lookup use the subtype the server reports for this
                                // address.
                                propertyDetailsPO.cdResearchSubtype = Integer.parseInt(selectedAddressResult.propertySubType);
                            }

                            if (temp.has("postalCode") && !temp.isNull("postalCode")) {
                                propertyDetailsPO.postalCode = Integer.parseInt(temp.getString("postalCode"));
                                postal = propertyDetailsPO.postalCode;
                            }

                            if (temp.has("propertyType") && !temp.isNull("propertyType")) {
                                selectedAddressResult.propertyType = temp.getString("propertyType");
                            }

                            if (temp.has("buildingNum") && !temp.isNull("buildingNum")) {
                                selectedAddressResult.buildingNum = temp.getString("buildingNum");

                            }

                            if (temp.has("possiblyNoUnit") && !temp.isNull("possiblyNoUnit")) {
                                selectedAddressResult.possiblyNoUnit = temp.getBoolean("possiblyNoUnit");
                            }

                        }
                        
                        setPropertyTypeModel(propType, subType);

                        List<String> spinnerArray = getPropertyTypeList();
                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                                EnterPropertyAddressActivity.this, android.R.layout.simple_spinner_item, spinnerArray);
                        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerPropertyType.setAdapter(spinnerArrayAdapter);
                    }


                }
        ).setCloseWhenError(false).execute();
    }

    /**
     * Runs the same postal-code lookup from a postal code string and, once the spinner is rebuilt,
     * reselects applicationPO's current subtype when the new list contains it.
     */
    private void getProjects(String postalCode) {
        // The string must hold digits, because Integer.parseInt throws on anything else before the
        // request is sent.
        applicationPO.postalCode = Integer.parseInt(postalCode);

        Map<String, String> map = new HashMap<>();
        map.put("skipCommercial", "Y");
        map.put("postalCode",postalCode);

        String subType = "0";
        map.put("subType", subType);
        new SimpleRequestResponseTask(
                EnterPropertyAddressActivity.this,
                PackageUtil.getBaseUrl(EnterPropertyAddressActivity.this) + "/srx/listing/getAddressByPostalCode/redefinedSearch.srx",
                map,
                "data",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject data) throws Exception {
                        recordCurrentState();
                        String propType = data.getJSONObject("data").getString("propertyType");
                        String subType = data.getJSONObject("data").getString("propertySubType");

                        if (data.has("data")) {
                            JSONObject temp = data.getJSONObject("data");

                            selectedAddressResult = new AddressResult();
                            if (temp.has("buildingKey") && !temp.isNull("buildingKey")) {
                                selectedAddressResult.buildingKey = temp.getString("buildingKey");
                            }

                            if (temp.has("propertySubType") && !temp.isNull("propertySubType")) {
                                selectedAddressResult.propertySubType = temp.getString("propertySubType");
                            }

                            if (temp.has("propertyType") && !temp.isNull("propertyType")) {
                                selectedAddressResult.propertyType = temp.getString("propertyType");
                            }

                            if (temp.has("buildingNum") && !temp.isNull("buildingNum")) {
                                selectedAddressResult.buildingNum = temp.getString("buildingNum");
                            }

                            if (temp.has("possiblyNoUnit") && !temp.isNull("possiblyNoUnit")) {
                                selectedAddressResult.possiblyNoUnit = temp.getBoolean("possiblyNoUnit");
                            }

                        }

                        setPropertyTypeModel(propType, subType);

                        List<String> spinnerArray = getPropertyTypeList();
                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                                EnterPropertyAddressActivity.this, android.R.layout.simple_spinner_item, spinnerArray);
                        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerPropertyType.setAdapter(spinnerArrayAdapter);

                        // If several entries share the subtype, the last one is selected.
                        if (applicationPO != null) {
                            for (int i = 0; i < propertyTypesCurrent.size(); i++) {
                                if (propertyTypesCurrent.get(i).propertySubType.equalsIgnoreCase(String.valueOf(applicationPO.cdResearchSubtype))) {
                                    spinnerPropertyType.setSelection(i);
                                }
                            }
                        }
                    }

                }).setCloseWhenError(false).execute();

    }

    /**
     * Subtype 0 counts as not HDB without asking CommonUtil. Only applicationPO is consulted.
     */
    private boolean isPropertyHdb() {
        return applicationPO.cdResearchSubtype == 0 ? false : CommonUtil.isHDB(applicationPO.cdResearchSubtype);
    }

    /**
     * Rebuilds propertyTypesCurrent for a property type and subtype. Without a subtype, the type
     * picks a key set ("1" gives 1 to 4, "2" gives 5, 6, 7, 8 and 10, anything else all nine), and
     * matching entries of propertyTypesAll are kept in their own order.
     */
    private void setPropertyTypeModel(String propType, String propSubType) {
        System.out.println("propertySubType " + propSubType);
        String[] allSubType = {"6", "7", "5", "8", "10", "1", "2", "3", "4"};

        if (!StringUtil.isNullOrEmpty(propType)) {
            if (propType.equals("1")) {
                allSubType = new String[]{"1", "2", "3", "4"};
            } else if (propType.equals("2")) {
                allSubType = new String[]{"6", "7", "5", "8", "10"};
            }
        }
        // A known subtype first narrows the set to itself, but the block below clears the list and
        // rebuilds it whenever the subtype is non-empty and not "0".
        if (!StringUtil.isNullOrEmpty(propSubType) && !propSubType.equals("0")) {
            List<String> subTypeList = Arrays.asList(allSubType);
            if (subTypeList.contains(propSubType)) {
                allSubType = new String[]{propSubType};
            }
        }

        propertyTypesCurrent.clear();
        for (PropertyType subType : propertyTypesAll) {
            if (Arrays.asList(allSubType).contains(subType.propertySubType)) {
                propertyTypesCurrent.add(subType);
            }
        }
        // If the filter keeps nothing, the full list is used, so the spinner is never left empty
        // by the key filter.
        if (propertyTypesCurrent.size() == 0) {
            propertyTypesCurrent.addAll(propertyTypesAll);
        }

        // With a real subtype, the list comes from one of three resource pairs (HDB, landed or
        // other), chosen through CommonUtil. Keys and names are paired by index, so each name
        // array must be at least as long as its key array.
        if (!StringUtil.isNullOrEmpty(propSubType) && !propSubType.equalsIgnoreCase("0")) {
            propertyTypesCurrent.clear();
            boolean isHDB = CommonUtil.isHDB(Integer.parseInt(propSubType));
            if (isHDB) {
                String[] keys = getResources().getStringArray(R.array.PropertyTrackerForHDBKey);
                String[] values = getResources().getStringArray(R.array.PropertyTrackerForHDBValue);
                for (int i = 0; i < keys.length; i++) {
                    PropertyType subPropType = new PropertyType();
                    subPropType.propertySubType = keys[i];
                    subPropType.name = values[i];
                    propertyTypesCurrent.add(subPropType);
                }
            } else {
                if (CommonUtil.isLanded(Integer.parseInt(propSubType))) {
                    String[] keys = getResources().getStringArray(R.array.PropertyTypeForLandedKey);
                    String[] values = getResources().getStringArray(R.array.PropertyTypeForLandedValue);
                    for (int i = 0; i < keys.length; i++) {
                        PropertyType subPropType = new PropertyType();
                        subPropType.propertySubType = keys[i];
                        subPropType.name = values[i];
                        propertyTypesCurrent.add(subPropType);
                    }
                } else {
                    String[] keys = getResources().getStringArray(R.array.PropertyTypeForPrivateKey);
                    String[] values = getResources().getStringArray(R.array.PropertyTypeForPrivateValue);
                    for (int i = 0; i < keys.length; i++) {
                        PropertyType subPropType = new PropertyType();
                        subPropType.propertySubType = keys[i];
                        subPropType.name = values[i];
                        propertyTypesCurrent.add(subPropType);
                    }
                }
            }
        }
    }

    /**
     * Spinner labels in the same order as propertyTypesCurrent, which is what keeps positions
     * aligned.
     */
    private List<String> getPropertyTypeList() {
        List<String> strings = new ArrayList<>();
        for (PropertyType propertyType : propertyTypesCurrent) {
            strings.add(propertyType.name);
        }
        return strings;
    }

    /**
     * Saves the application without submitting it. It gathers the fields, sets the mode and next
     * step, posts the object as JSON, and then opens the application form with the object the
     * server returned.
     */
    private void addUpdateMortgageApplication() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "addUpdateMortgageApplication");

        collectRequiredFields();

        // Express saves use mode 2 and go on to step 3. Other saves use mode 1, go to step 5 and
        // set isBl, which stays true for the rest of this screen.
        if (isExpress) {
            applicationPO.applicationMode = 2;
            stepNum = "3";
        } else {
            applicationPO.applicationMode = 1;
            stepNum = "5";
            isBl = true;
        }

        params.put("application", new Gson().toJson(applicationPO));
        params.put("isSubmission", String.valueOf(false));
        System.out.println("Gson " + new Gson().toJson(applicationPO));

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/mortgage.cobroke", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject data) throws Exception {
                // The reply's result replaces applicationPO, so the next screen receives the
                // server's copy, including its id and xValue.
                if (data.has("result")) {
                    Type type = new TypeToken<ApplicationPO>() {
                    }.getType();
                    applicationPO = new Gson().fromJson(data.getString("result"), type);

                    textViewXValuePrice.setText(new DecimalFormat("$###,###,###").format(applicationPO.xValue));
                    Intent intent = new Intent(EnterPropertyAddressActivity.this, IPAApplicationFormActivity.class);
                    // Mode 2 opens the form on the property address section. Any other mode opens
                    // it at the OTP step in non-express form.
                    if (applicationPO.applicationMode == 2) {
                        intent.putExtra("isPropertyAddress", true);
                    } else {
                        intent.putExtra("isPropertyAddress", false);
                        intent.putExtra("goToOtp", true);
                        intent.putExtra("isExpress", false);
                    }
                    intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                    intent.putExtra("portfolioItems", portfolioItemPO);
                    if (APPLICATION_TYPE == 2) {
                        intent.putExtra("APP_TYPE", 2);
                    } else {
                        intent.putExtra("APP_TYPE", 5);
                    }
                    intent.putExtra("APPLICATION_PO", applicationPO);
                    intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                    intent.putExtra("stepNum", stepNum);
                    intent.putExtra("isBanker", false);
                    intent.putExtra("isBl", isBl);
                    startActivityForResult(intent, 7);
                }
            }

        }).execute();
    }

    /**
     * Saves standalone property details. The server answers with an application object, whose
     * valuation is copied into propertyDetailsPO so the detail link can open.
     */
    private void addUpdatePropertyDetails() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "addUpdatePropertyDetails");

        // collectRequiredFieldsPropertyDetails replaces propertyDetailsPO, so the JSON below is
        // built from the new object.
        collectRequiredFieldsPropertyDetails();

        params.put("propertyDetails", new Gson().toJson(propertyDetailsPO));
        params.put("isSubmission", String.valueOf(false));

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/mortgage.cobroke", 
                params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject data) throws Exception {

                if (data.has("result")) {
                    Type type = new TypeToken<ApplicationPO>() {
                    }.getType();
                    ApplicationPO resultApplicationPO = new Gson().fromJson(data.getString("result"), type);
                    applicationPO = resultApplicationPO;

                    // A zero valuation shows a dash and hides the detail link. A non-zero one also
                    // copies the valuation request id needed by goToSupportingTransactions.
                    if (applicationPO.xValue != 0) {
                        textViewXValuePrice.setText(new DecimalFormat("$###,###,###").format(applicationPO.xValue));
                        textViewViewDetail.setVisibility(View.VISIBLE);
                        propertyDetailsPO.xValue = applicationPO.xValue;
                        propertyDetailsPO.sveValuationRequestId = applicationPO.sveValuationRequestId;
                    } else {
                        textViewXValuePrice.setText("-");
                        textViewViewDetail.setVisibility(View.GONE);
                    }
                }
            }

        }).execute();
    }

    /**
     * Fills applicationPO from the screen before it is posted. Fields whose inputs are empty keep
     * their previous values, except for the down payments and, for landed types, the land size,
     * which fall back to 0.
     */
    private void collectRequiredFields() {
        if (applicationPO == null) {
            applicationPO = new ApplicationPO();
            applicationPO.applicationType = APPLICATION_TYPE;
        }
        // An application without a type takes the one this screen was opened with.
        if (applicationPO.applicationType == 0) {
            applicationPO.applicationType = APPLICATION_TYPE;
        }

        // The first consent in the list supplies the consent id. portfolioItemPO must be present
        // whenever consents are, because its id is read here without a check.
        if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
            ClientPortfolioConsentPO consent = portfolioConsentsList.get(0);
            applicationPO.clientPortfolioConsentId = consent.id;
            applicationPO.clientPortfolioItemId = portfolioItemPO.id;
        }

        String sizeString = editText_StrataSize.getText().toString();
        String landSizeString = editText_landSize.getText().toString();
        if (StringUtil.isNullOrEmpty(sizeString)) {
            sizeString = "0";
        }
        // For HDB the size is stored as typed, and tenure and both dates are cleared. If the size
        // text does not parse, an alert is shown and the previous size is kept.
        if (CommonUtil.isHDB(applicationPO.cdResearchSubtype)) {
            try {
                System.out.println("BEFORE SIZE" + applicationPO.size);
                applicationPO.size = Integer.parseInt(sizeString);
                System.out.println("SIZE AFTER "+applicationPO.size);
                applicationPO.tenure = 0;
                applicationPO.topDate = null;
                applicationPO.dateComplete = null;
            } catch(Exception e) {
                UIUtil.getAlertDialog(this, "Agent Connect",
                        "Built-In Area size is wrong!").show();
            }

        } else {
            applicationPO.size = Integer.parseInt(sizeString);

            // The completion year is saved as the first of January of the typed year, in the same
            // pattern dateFormatter parses, so initializeApplication can read the year back.
            int selectedPosition = spinnerCompletionPropertyStatus.getSelectedItemPosition();
            String[] completionKeyArray = getResources().getStringArray(R.array.completion2Key);
            if (selectedPosition != -1 && selectedPosition < completionKeyArray.length) {
                String completionKey = completionKeyArray[selectedPosition];
                if ("-1".equalsIgnoreCase(completionKey)) {
                    String year = eidtTextCompletionOrTopYear.getText().toString().trim();
                    applicationPO.topDate = "01-Jan-" + year;
                } else if ("0".equalsIgnoreCase(completionKey)) {
                    String year = eidtTextCompletionOrTopYear.getText().toString().trim();
                    applicationPO.dateComplete = "01-Jan-" + year;
                }
            }
            // The lease date is copied as displayed text, so it keeps the dd-MMM-yyyy pattern set
            // by the date picker or by the loaded data.
            applicationPO.dateLease = textViewEffectiveFromDate.getText().toString();
        }
        if (spinnerModel.getSelectedItem() != null)
            applicationPO.model = spinnerModel.getSelectedItem().toString();

        if (!StringUtil.isNullOrEmpty(autoCompleteTextViewSearch.getText().toString()))
            applicationPO.address = autoCompleteTextViewSearch.getText().toString();

        if (!StringUtil.isNullOrEmpty(editText_Unit.getText().toString()))
            applicationPO.unitNo = editText_Unit.getText().toString();

        if (!StringUtil.isNullOrEmpty(editText_Floor.getText().toString()))
            applicationPO.unitFloor = editText_Floor.getText().toString();

        // A purchase price of 0 is not written, so the previously stored price stays.
        if (!StringUtil.isNullOrEmpty(editTextPurchasePrice.getNumberString())) {
            int xValue = Integer.parseInt(editTextPurchasePrice.getNumberString());
            if (xValue > 0) {
                applicationPO.purchasePrice = Integer.parseInt(editTextPurchasePrice.getNumberString());
            }
        }

        // The purchase-from spinner holds CategoryInfo items once loadMortgageMappings has
        // replied. Before that it has no selection, and purchaseFrom is left unchanged.
        CategoryInfo purchase_spinner = (CategoryInfo) spinnerPurchaseFrom.getSelectedItem();
        if (purchase_spinner != null)
            applicationPO.purchaseFrom = purchase_spinner.key;

        applicationPO.cashDownpayment = StringUtil.isNullOrEmpty(editTextCashDownPayment.getNumberString()) ? 0 : Integer.parseInt(editTextCashDownPayment.getNumberString());

        applicationPO.cpfDownpayment = StringUtil.isNullOrEmpty(editTextCPFDownPayment.getNumberString()) ? 0 : Integer.parseInt(editTextCPFDownPayment.getNumberString());

        // Land size is only saved for landed subtypes, with empty text stored as 0.
        if (CommonUtil.isLanded(applicationPO.cdResearchSubtype)) {
            applicationPO.landSize = !StringUtil.isNullOrEmpty(landSizeString) ? Integer.parseInt(landSizeString) : 0;
        }

    }

    /**
     * Builds a fresh propertyDetailsPO from the screen. Values held only in the old object, such
     * as xValue and the valuation request id, are not carried over, except what is restored from
     * the fields at the end.
     */
    private void collectRequiredFieldsPropertyDetails() {
        // The subtype is saved before the object is replaced, because it exists only in the old
        // object and is restored at the end.
        int chosenSubtype = propertyDetailsPO.cdResearchSubtype;
        propertyDetailsPO = new PropertyDetailsPO();

        // Only the portfolio item id is taken here. portfolioItemPO must be present whenever
        // consents exist.
        if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
            ClientPortfolioConsentPO consent = portfolioConsentsList.get(0);
            propertyDetailsPO.clientPortfolioItemId = portfolioItemPO.id;
        }

        String sizeString = editText_StrataSize.getText().toString();
        String landSizeString = editText_landSize.getText().toString();
        if (StringUtil.isNullOrEmpty(sizeString)) {
            sizeString = "0";
        }
        // HDB sizes are typed in square metres and saved rounded to whole square feet. For
        // example, 100 becomes 1076.39, which formats as 1076, and the tenure and both dates are
        // cleared.
        if (CommonUtil.isHDB(chosenSubtype)) {
            DecimalFormat f = new DecimalFormat("######");
            System.out.println("BEFORE SIZE" + applicationPO.size);
            // square metres to square feet
            int xx = Integer.parseInt(f.format(Double.parseDouble(sizeString) * 10.7639));
            propertyDetailsPO.size = xx;
            System.out.println("SIZE AFTER "+propertyDetailsPO.size);
            propertyDetailsPO.tenure = 0;
            propertyDetailsPO.topDate = null;
            propertyDetailsPO.dateComplete = null;

        } else {
            propertyDetailsPO.size = Integer.parseInt(sizeString);

            int selectedPosition = spinnerCompletionPropertyStatus.getSelectedItemPosition();
            String[] completionKeyArray = getResources().getStringArray(R.array.completion2Key);
            if (selectedPosition != -1 && selectedPosition < completionKeyArray.length) {
                String completionKey = completionKeyArray[selectedPosition];
                if ("-1".equalsIgnoreCase(completionKey)) {
                    String year = eidtTextCompletionOrTopYear.getText().toString().trim();
                    propertyDetailsPO.topDate = "01-Jan-" + year;
                } else if ("0".equalsIgnoreCase(completionKey)) {
                    String year = eidtTextCompletionOrTopYear.getText().toString().trim();
                    propertyDetailsPO.dateComplete = "01-Jan-" + year;
                }
            }
            propertyDetailsPO.dateLease = textViewEffectiveFromDate.getText().toString();
        }
        if (!StringUtil.isNullOrEmpty(spinnerModel.getSelectedItem().toString())) {
            propertyDetailsPO.model = spinnerModel.getSelectedItem().toString();
        }

        if (!StringUtil.isNullOrEmpty(autoCompleteTextViewSearch.getText().toString()))
            propertyDetailsPO.address = autoCompleteTextViewSearch.getText().toString();

        if (!StringUtil.isNullOrEmpty(editText_Unit.getText().toString()))
            propertyDetailsPO.unitNo = editText_Unit.getText().toString();

        if (!StringUtil.isNullOrEmpty(editText_Floor.getText().toString()))
            propertyDetailsPO.unitFloor = editText_Floor.getText().toString();

        if (!StringUtil.isNullOrEmpty(editTextPurchasePrice.getNumberString())) {
            int xValue = Integer.parseInt(editTextPurchasePrice.getNumberString());
            if (xValue > 0) {
                propertyDetailsPO.purchasePrice = Integer.parseInt(editTextPurchasePrice.getNumberString());
            }
        }

        CategoryInfo purchase_spinner = (CategoryInfo) spinnerPurchaseFrom.getSelectedItem();
        if (purchase_spinner != null)
            propertyDetailsPO.purchaseFrom = purchase_spinner.key;

        propertyDetailsPO.cashDownpayment = StringUtil.isNullOrEmpty(editTextCashDownPayment.getNumberString()) ? 0 : Integer.parseInt(editTextCashDownPayment.getNumberString());

        propertyDetailsPO.cpfDownpayment = StringUtil.isNullOrEmpty(editTextCPFDownPayment.getNumberString()) ? 0 : Integer.parseInt(editTextCPFDownPayment.getNumberString());

        if (CommonUtil.isLanded(chosenSubtype)) {
            propertyDetailsPO.landSize = !StringUtil.isNullOrEmpty(landSizeString) ? Integer.parseInt(landSizeString) : 0;
        }

        // tenureYears is 3 when the selected tenure text contains "999 years" and 2 for any other
        // selection.
        if (!StringUtil.isNullOrEmpty(spinnerTenure.getSelectedItem().toString())) {
            int selectedPositionTenure = 2;
            if (spinnerTenure.getSelectedItem().toString().contains("999 years")) {
                selectedPositionTenure = 3;
            }
            propertyDetailsPO.tenureYears = selectedPositionTenure;
        }

        propertyDetailsPO.country = 65; //country code
        // Postal code, block and street id come from the last lookups or the loaded details, not
        // from the fields on screen, and override anything set above. The subtype is the one
        // chosen before this save.
        propertyDetailsPO.postalCode = postal;
        propertyDetailsPO.cdResearchSubtype = chosenSubtype;
        propertyDetailsPO.blk = String.valueOf(blk);
        propertyDetailsPO.crunchResearchStreetId = streetId;
    }

    /**
     * Reloads the full property type list from resources and makes it the current list again,
     * which undoes any earlier narrowing.
     */
    private void initialPropertyTypes() {
        propertyTypesAll.clear();
        String[] keys = getResources().getStringArray(R.array.valuationPropertyTypeKey);
        String[] values = getResources().getStringArray(R.array.valuationPropertyTypeValue);

        for (int i = 0; i < keys.length; i++) {
            PropertyType subType = new PropertyType();
            subType.propertySubType = keys[i];
            subType.name = values[i];
            propertyTypesAll.add(subType);
        }

        propertyTypesCurrent.clear();
        propertyTypesCurrent.addAll(propertyTypesAll);
    }

    /**
     * A one-entry list holding the NA string, used as the model list when no subtype is chosen.
     */
    private List<String> generateNaList() {
        List<String> naList = new ArrayList<>();
        naList.add(getString(R.string.na));
        return naList;
    }

    /**
     * With subtype 0 the NA list is returned. Otherwise the cache is consulted, and a null result
     * makes loadAndRefreshModel fetch the models from the server.
     */
    private List<String> getModelList() {
        if (applicationPO.cdResearchSubtype == 0) {
            return generateNaList();
        } else {
            return modelMap.get(applicationPO.cdResearchSubtype);
        }
    }

    /**
     * Reports whether the NA string is anywhere in the list. That decides whether a select entry
     * is placed in front.
     */
    private boolean checkModelContainNA(List<String> modelList) {
        for (String model : modelList) {
            if (model.equals(getString(R.string.na))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the model spinner for a subtype, from the server when getModelList gives null.
     * applicationPO.model is kept only when the list and the model are both non-empty, and becomes
     * others when getIndexFromList places it at position 0.
     */
    private void loadAndRefreshModel(final String propertyType) {
        if (applicationPO != null) {
            System.out.println("applicationPO model " + applicationPO.model);
        }

        final List<String> modelList = getModelList();
        if (modelList == null) {
            String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke";
            Map<String, String> requestContent = new HashMap<String, String>();
            requestContent.put("action", "loadModels");
            requestContent.put("subType", propertyType);
            new SimpleRequestResponseTask(
                    this,
                    url,
                    requestContent,
                    "Success",
                    new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject data) throws Exception {
                            Type type = new TypeToken<List<String>>() {
                            }.getType();
                            List<String> modelList = new Gson().fromJson(data.getString("Success"), type);
                            // A fetched list without NA gets a select entry at the front, and
                            // every fetched list ends with others. The decorated list is cached
                            // under the subtype string.
                            if (!checkModelContainNA(modelList)) {
                                modelList.add(0, getString(R.string.select));
                            }
                            modelList.add(getString(R.string.others));
                            modelMap.put(propertyType, modelList);
                            applicationPO.model = generateModel(modelList);
                            if (!StringUtil.isNullOrEmpty(applicationPO.model) && modelList != null && StringUtil.getIndexFromList(modelList, applicationPO.model) == 0) {
                                applicationPO.model = getString(R.string.others);
                            }
                            loadDataAndSelectModel(modelList);
                        }
                    }
            ).setCloseWhenError(false).execute();
        } else {
            applicationPO.model = generateModel(modelList);
            if (!StringUtil.isNullOrEmpty(applicationPO.model) && modelList != null && StringUtil.getIndexFromList(modelList, applicationPO.model) == 0) {
                applicationPO.model = getString(R.string.others);
            }
            loadDataAndSelectModel(modelList);
        }
    }

    /**
     * Builds a fresh adapter for the given list and selects the position that getIndexFromList
     * reports for the current model.
     */
    private void loadDataAndSelectModel(List<String> modelList) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modelList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerModel.setAdapter(dataAdapter);
        spinnerModel.setSelection(StringUtil.getIndexFromList(modelList, applicationPO.model));
    }

    /**
     * Returns null for a missing or empty list or an empty model; otherwise the current model
     * unchanged.
     */
    private String generateModel(List<String> modelList) {
        if (modelList == null || modelList.size() == 0 ||
                StringUtil.isNullOrEmpty(applicationPO.model)) {
            return null;
        }

        return applicationPO.model;
    }

    /**
     * Opens the similar-transactions view for the current valuation. Each value comes from
     * propertyDetailsPO in the details mode and from applicationPO otherwise, and is passed both
     * inside the request object and as separate extras.
     */
    private void goToSupportingTransactions() {
        Intent intent = new Intent(this, ValuationViewSimilarTransactions_2Activity.class);
        XValuationRequestPo xValueRequest = new XValuationRequestPo();

        xValueRequest.requestId = String.valueOf(isAddUpdatePropertyDetails ? propertyDetailsPO.sveValuationRequestId : applicationPO.sveValuationRequestId);
        xValueRequest.fullAddress = isAddUpdatePropertyDetails ? propertyDetailsPO.address : applicationPO.address;
        xValueRequest.xValue = String.valueOf(isAddUpdatePropertyDetails ? propertyDetailsPO.xValue : applicationPO.xValue);
        xValueRequest.sizeSqft = String.valueOf(isAddUpdatePropertyDetails ? propertyDetailsPO.size : applicationPO.size);
        xValueRequest.projectId = String.valueOf(isAddUpdatePropertyDetails ? propertyDetailsPO.crunchResearchStreetId : applicationPO.crunchResearchStreetId);
        // pesSize is set to "0" here, which makes includePes false below.
        xValueRequest.pesSize = "0";
        // The property type is HDB when CommonUtil says the subtype is one, and blank otherwise;
        // isHdb below follows that value.
        xValueRequest.propertyType = isAddUpdatePropertyDetails ? CommonUtil.isHDB(propertyDetailsPO.cdResearchSubtype) ? "HDB" : "" : CommonUtil.isHDB(applicationPO.cdResearchSubtype) ? "HDB" : "";
        xValueRequest.saleOrRental = "S";

        intent.putExtra("xValueRequest", xValueRequest);
        
        intent.putExtra("valuationId", xValueRequest.requestId);
        intent.putExtra("address", xValueRequest.fullAddress);
        intent.putExtra("valuationPrice", xValueRequest.xValue);
        intent.putExtra("size", xValueRequest.sizeSqft);
        intent.putExtra("streetId", xValueRequest.projectId);
        intent.putExtra("pesSize", xValueRequest.pesSize);

        if (!StringUtil.isNullOrEmpty(xValueRequest.pesSize) && !xValueRequest.pesSize.equals("0")) {
            intent.putExtra("includePes", true);
        } else {
            intent.putExtra("includePes", false);
        }

        if (!StringUtil.isNullOrEmpty(xValueRequest.propertyType) && xValueRequest.propertyType.contains("HDB")) {
            intent.putExtra("isHdb", true);
        } else {
            intent.putExtra("isHdb", false);
        }

        intent.putExtra("leaseCommence", xValueRequest.leaseCommence);
        intent.putExtra("isSale", xValueRequest.saleOrRental.equals("S"));
        intent.putExtra("rentId", xValueRequest.requestId);

        startActivity(intent);
    }

    /**
     * Fetches the purchase-from categories, rebuilds the purchase-from spinner, and selects the
     * entry whose key equals applicationPO.purchaseFrom.
     */
    private void loadMortgageMappings() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "loadMortgageMappings");

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/mortgage.cobroke", params, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject data) throws Exception {

                Type type1 = new TypeToken<List<CategoryInfo>>() {
                }.getType();
                List<CategoryInfo> purchaseFromList = new Gson().fromJson(data.getString("applicationPurchaseFromTypes"), type1);
                applicationPurchaseFromTypes.clear();
                applicationPurchaseFromTypes.addAll(purchaseFromList);
                ArrayAdapter<CategoryInfo> adapter1 = new ArrayAdapter<CategoryInfo>(EnterPropertyAddressActivity.this, R.layout.custom_spinner, applicationPurchaseFromTypes);

                spinnerPurchaseFrom.setAdapter(adapter1);

                System.out.println("applicationPO .purchase from " + applicationPO.purchaseFrom);
                if (applicationPO != null) {
                    for (CategoryInfo mappingInfo : applicationPurchaseFromTypes) {
                        // Keys are compared as numbers. With duplicate keys the last match is
                        // selected, and with no match the spinner stays on its first entry.
                        if (mappingInfo.key == applicationPO.purchaseFrom) {
                            spinnerPurchaseFrom.setSelection(applicationPurchaseFromTypes.indexOf(mappingInfo));
                        }
                    }
                }
            }

        }).execute();
    }

}
