/*
 * Runs a three-step wizard for a mortgage application: applicant and property details, grids of
 * supporting-document photos, and a collate page that downloads a PDF or emails a link. All three
 * pages read and write one shared CollateDocumentPO, request, which is stored in SQLite through
 * MortgageAppDataSource while saveLocally holds, or posted to the server otherwise. Each page view
 * carries a PageDataViewHandler tag, and the pager adapter calls that handler's loadPage and
 * overrideTitle whenever the shown page changes. Photos picked through PhotoPickerDialog come back
 * in onActivityResult, join the grid named by currentSelectedPhotoType, and are then stored one by
 * one by uploadMcDocument, after which request is reloaded and the page rebuilt. Going past step 1
 * needs request.id, so the first move forward validates and saves.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dropbox.chooser.android.DbxChooser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CurrencyEditText;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.ExpandableHeightGridView;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.CollateDocumentPO;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.MortgageApplicationDocumentPO;
import sg.eldaza.mobile.domain.Mortgage_Document;
import sg.eldaza.mobile.domain.ValuationProjectPo;
import sg.eldaza.mobile.image.FileCache;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource;
import sg.eldaza.mobile.tasks.MultipartRequest;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;
import sg.eldaza.mobile.tasks.SimpleTask;

/**
 * Acts as the click listener for the six step indicators (circles and labels) and as the
 * PhotoPickerDialog listener, which reports the camera output path through onClickCamera before
 * the camera result arrives.
 */
public class LoanSupportDocActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener, View.OnClickListener {

    /**
     * View.setTag(int, Object) needs a resource id as its key, so the pager's own id is reused
     * here. Each of the three page views stores its PageDataViewHandler under this key, and
     * getPageDataViewHandler reads it back by page index.
     */
    private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;

    /**
     * Set from the tapped grid's PhotoAdapter.currentPhotoType just before the picker opens.
     * onActivityResult compares it case-insensitively with the Mortgage_Document constants to
     * choose the receiving grid; a value matching none of the nine named types lands in the signed
     * application form grid.
     */
    private String currentSelectedPhotoType;
    /**
     * Path handed over by onClickCamera; on request code 9000 it becomes the new item's resource
     * and is the file whose rotation angle is read.
     */
    private String currentImagePath;
    /**
     * Taken from the "BankerEmail" intent extra and used as the only EXTRA_EMAIL recipient in
     * shareByEmail; it stays null when the extra is absent.
     */
    private String BankerEmail;


    private ValuationProjectPo projectSelected;
    /**
     * Work list for uploadMcDocument. Each onActivityResult replaces it with a copy of the whole
     * target grid, so it also holds the add tile and items already stored; findImageToUpload skips
     * those by type and isUploaded.
     */
    private List<ImageItem> imageItemsToUpload;




    /**
     * Holds the three page views in pager order: index 0 is step 1 (details), 1 is step 2
     * (documents), 2 is step 3 (collate). getPageDataViewHandler indexes into this list, so the
     * order must match initializeViewPager.
     */
    private final List<View> pages = new ArrayList<>();


    private ImageView imageViewBack, actionBar, btnShareEmail;
    private TextView textViewTitle;
    private TextView textViewStep1;
    private TextView textViewStep2;
    private TextView textViewStep3;
    private TextView textViewLabelSize;
    private TextView textViewLabelStep1;
    private TextView textViewLabelStep2;
    private TextView textViewLabelStep3;

    private CustomViewPager viewPagerPages;


    private ViewGroup viewGroupFinaicial;
    private ViewGroup viewGroupCPF;

    private CurrencyEditText editTextLoanAmount;
    private EditText editTextName;
    private EditText editText_Contact;
    private EditText editText_Email;
    private AutoCompleteTextView autoCompleteTextViewSearch;
    private EditText editTextPostalCode;
    private Spinner spinnerSalutation ,spinnerPropertyType;
    private EditText editText_Unit;
    private EditText editText_Floor;
    private EditText editText_Size;
    private RadioButton rdoLetterOffer;
    private RadioButton rdoFormIPA;

    private Button btnNext;
    private Button btnCollate;
    private Button btnDone;
    private Button btnGeneratePdf;


    private SegmentedGroup segmentedGroupCitizenShip, segmentedGroupEmployment, segmentedGroupApplicationType;
    private RadioButton rdoCitizen, rdoForeigner ,rdoEmployed ,rdoUnEmployed;


    /**
     * Index of the page whose handler was last loaded. Starting at -1 guarantees the first
     * finishUpdate loads page 0; after that a handler loads only when the pager's current item
     * differs from this value.
     */
    private int currentPage = -1;
    /**
     * The address search most recently started; SearchTextWatcher cancels it before launching a
     * newer query.
     */
    private SimpleRequestResponseTask taskSearch;

    /**
     * Created once and reused, so it can be removed while the saved address is written into the
     * field programmatically and re-added afterwards without firing a search.
     */
    private TextWatcher textWatcherSearch;
    private ExpandableHeightGridView gridViewICPassport, gridView3_Months_Payslip, gridViewCPF,
                              gridViewIRAS,gridViewHDBFinantialInfo, gridViewUnsecuredLoans,
                              gridViewSecuredLoans, gridViewOptionToPurchase,gridViewSignedAppForm,
                              gridViewOtherDocuments;

    private PhotoAdapter ic_passport_adapter, three_months_paySlip_adapter, cpf_adapter,
            iras_adapter, hdb_finantial_adapter, unSecured_loan_adapter,secured_loan_adapter,
            option_to_purchase_adapter, signed_app_form_adapter,other_documents_adapter;

    /**
     * Filled from the postal-code lookup in clickSearchSuggestion; it is replaced with a fresh
     * instance on every lookup so fields from an earlier address do not carry over.
     */
    private AddressResult selectedAddressResult = new AddressResult();


    /**
     * Both lists are filled by initialPropertyTypes from the same two string arrays.
     * propertyTypesCurrent backs the property-type spinner, so a spinner position is also an index
     * into it.
     */
    private final List<PropertyType> propertyTypesAll = new ArrayList<>();
    private final List<PropertyType> propertyTypesCurrent = new ArrayList<>();





    /**
     * The suggestions from the latest non-empty search response, kept in the same order as the
     * address strings given to the autocomplete adapter; the item click listener maps a tapped
     * string back to an entry here by address.
     */
    private final List<AddressResult> searchResult = new ArrayList<AddressResult>();


    /**
     * Records which ImageItem each grid ImageView last showed. A background thumbnail decode
     * checks this map before setting its bitmap, so a recycled view bound to another item
     * meanwhile keeps the newer image. Weak keys let discarded views be collected, and the
     * synchronized wrapper guards access from the decode task's completion.
     */
    private Map<ImageView, ImageItem> imageMaps = Collections
            .synchronizedMap(new WeakHashMap<ImageView, ImageItem>());

    /**
     * Loads server images and Dropbox thumbnails into grid cells, and also supplies the bitmap for
     * a Dropbox item with no rotation in generateAndHandleImage.
     */
    private ImageLoader imageLoader;
    /**
     * Keyed by file path and holding thumbnails for camera and library items. onActivityResult
     * removes the current camera path so a newly written file is decoded again instead of showing
     * a cached bitmap.
     */
    private final MemoryCache memoryCache = new MemoryCache();
    /**
     * Only its documentType is read here, as the photo type of the signed application form grid;
     * it defaults to "SignAppDecForm".
     */
    private applicationFormsPO selectedBankPO = new applicationFormsPO();


    /**
     * The one application record every page reads and writes. It is replaced from the intent, from
     * a server save response and from the database in notifyDataSetChanged, so handlers read the
     * field each time rather than holding a reference to an older instance.
     */
    private CollateDocumentPO request = new CollateDocumentPO();

    /**
     * Chooses, everywhere it is read, between local SQLite storage with files in app-private
     * folders and the server endpoint; it starts true and no code here assigns it.
     */
    private boolean saveLocally = true;

    @Override
    int getRootLayout() {
        return R.layout.activity_loan_support_doc;
    }

    /**
     * An existing application arrives as a serialized CollateDocumentPO under "CollateDoc".
     * Without it the blank request keeps an empty id, so the first save inserts a new row and
     * receives an id.
     */
    @Override
    void getParametersFromIntent() {
        if(getIntent().hasExtra("CollateDoc") ){
            request = (CollateDocumentPO) getIntent().getSerializableExtra("CollateDoc");
        }
        if(getIntent().hasExtra("BankerEmail") ){
            BankerEmail = getIntent().getStringExtra("BankerEmail");
        }
    }

    @Override
    void setViews() {
        // Starts as cancelled; every successful save, upload or server reply switches the result
        // to OK, so the caller can tell whether anything was stored.
        setResult(Activity.RESULT_CANCELED);
        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        imageViewBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        textViewTitle = (TextView) findViewById(R.id.textView_title);
        textViewTitle.setText("Collate Documents");

        textViewStep1 = (TextView) findViewById(R.id.textViewStep1);
        textViewStep2 = (TextView) findViewById(R.id.textViewStep2);
        textViewStep3 = (TextView) findViewById(R.id.textViewStep3);

        textViewLabelStep1 = (TextView) findViewById(R.id.textViewLabelStep1);
        textViewLabelStep2 = (TextView) findViewById(R.id.textViewLabelStep2);
        textViewLabelStep3 = (TextView) findViewById(R.id.textViewLabelStep3);


        textViewStep1.setOnClickListener(this);
        textViewStep2.setOnClickListener(this);
        textViewStep3.setOnClickListener(this);
        textViewLabelStep1.setOnClickListener(this);
        textViewLabelStep2.setOnClickListener(this);
        textViewLabelStep3.setOnClickListener(this);

        actionBar = (ImageView) findViewById(R.id.titleBarAction);

        // The title-bar action offers three choices: save and continue, save and close, or cancel.
        // Both save paths pass -1 as the page index, which means advance by one page rather than
        // jump to a fixed page.
        actionBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.getAlertDialogBuilder(LoanSupportDocActivity.this).setTitle("Save Documents ").setMessage("Do you want to save your documents?").setPositiveButton(R.string.srxCirclesPostEditListing_saveAndContinue, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On the collate page (index 2) saving also finishes the activity, since
                        // there is no further page. On pages 1 and 2 isCollate is sent as true, on
                        // page 0 as false. Example: on page 1 with an id,
                        // saveMortgageApplication(false, true, -1) saves and moves to page 2.
                        int currentPage = viewPagerPages.getCurrentItem();
                        switch (currentPage) {
                            case 2:
                                saveMortgageApplication(true, (currentPage > 0) ? true : false,-1);
                                break;
                            default:
                                saveMortgageApplication(false, (currentPage > 0) ? true : false,-1);
                                break;
                        }
                    }
                }).setNeutralButton(R.string.srxCirclesPostEditListing_saveAndClose,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Always finishes after saving, whichever page is shown; isCollate
                                // again depends only on whether the page index is above 0.
                                int currentPage = viewPagerPages.getCurrentItem();
                                saveMortgageApplication(true, (currentPage > 0) ? true : false,-1);
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();
            }
        });


        viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);

        imageLoader = new ImageLoader(this, "listing");
        imageItemsToUpload = new ArrayList<ImageItem>();

        // Keeps the soft keyboard hidden when the activity opens, even though page 1 starts with
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Must run before the pager is built, because page 1's loadPage fills the property-type
        // spinner from propertyTypesCurrent.
        initialPropertyTypes();

        initializeViewPager();


    }

    /**
     * Back steps one page toward step 1; only on the first page does it leave the activity. No
     * save happens on the way back.
     */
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
     * Paging by swipe is turned off, so the current page changes only through setCurrentItem calls
     * from buttons, step indicators, saves and back presses.
     */
    private void initializeViewPager() {
        pages.clear();
        pages.add(initialzeMortgageDetail());
        pages.add(initializeUploadSupportDocs());
        pages.add(initializeCollateDocuments());


        viewPagerPages.setPagingEnabled(false);
        viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
            // finishUpdate runs after every pager update, including layout passes that do not
            // change the page. Comparing with the remembered currentPage makes loadPage and
            // overrideTitle run once per page change; revisiting a page runs them again,
            // re-attaching its listeners and rebuilding its content.
            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
                int currentPage = viewPagerPages.getCurrentItem();
                if (LoanSupportDocActivity.this.currentPage == -1 || LoanSupportDocActivity.this.currentPage != currentPage) {
                    getPageDataViewHandler(currentPage).loadPage();
                    getPageDataViewHandler(currentPage).overrideTitle();
                }
                LoanSupportDocActivity.this.currentPage = currentPage;
            }
        });
        viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Any page change hides the keyboard, so a field focused on the previous page does not
            // keep it open.
            @Override
            public void onPageSelected(int arg0) {
                UIUtil.hideKeyboard(LoanSupportDocActivity.this);
            }
        });

    }


    /**
     * Highlights the indicator for step 1, 2 or 3 in blue and greys the other two; any other value
     * leaves the indicators unchanged. Each page's overrideTitle calls it with that page's step
     * number.
     */
    private void changeStep(int step) {
        switch (step) {
            case 1:
                textViewStep1.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));
                textViewStep2.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_gray));
                textViewStep3.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_gray));

                textViewLabelStep1.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
                textViewLabelStep2.setTextColor(getResources().getColor(R.color.gray));
                textViewLabelStep3.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 2:
                textViewStep1.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_gray));
                textViewStep2.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));
                textViewStep3.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_gray));

                textViewLabelStep1.setTextColor(getResources().getColor(R.color.gray));
                textViewLabelStep2.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
                textViewLabelStep3.setTextColor(getResources().getColor(R.color.gray));

                break;
            case 3:

                textViewStep1.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_gray));
                textViewStep2.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_gray));
                textViewStep3.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));

                textViewLabelStep1.setTextColor(getResources().getColor(R.color.gray));
                textViewLabelStep2.setTextColor(getResources().getColor(R.color.gray));
                textViewLabelStep3.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
                break;
        }
    }

    /**
     * Builds step 2: ten photo grids, one per document type, plus citizenship and employment
     * toggles that hide the HDB financial and CPF sections. Grid adapters are created in
     * bindPhotoData, not here, so they exist only after the page first loads.
     */
    private View initializeUploadSupportDocs() {
        View view = View.inflate(this, R.layout.layout_capture_support_docs, null);

        btnCollate = (Button) view.findViewById(R.id.buttonCollate);
        segmentedGroupCitizenShip = (SegmentedGroup) view.findViewById(R.id.segmentedGroupCitizenShip);
        segmentedGroupEmployment = (SegmentedGroup) view.findViewById(R.id.segmentedGroupEmployment);


        rdoCitizen = (RadioButton) view.findViewById(R.id.rdoSingaporeanPR);
        rdoForeigner = (RadioButton) view.findViewById(R.id.rdoForeigner);
        rdoEmployed = (RadioButton) view.findViewById(R.id.rdoEmployed);
        rdoUnEmployed = (RadioButton) view.findViewById(R.id.rdoUnEmployed);

        gridViewICPassport = (ExpandableHeightGridView) view.findViewById(R.id.gridView_Ic_Passport);
        gridView3_Months_Payslip = (ExpandableHeightGridView) view.findViewById(R.id.gridView_3_Months_Payslip);
        gridViewCPF = (ExpandableHeightGridView) view.findViewById(R.id.gridView_CPF);
        gridViewIRAS = (ExpandableHeightGridView) view.findViewById(R.id.gridView_IRAS);
        gridViewHDBFinantialInfo = (ExpandableHeightGridView) view.findViewById(R.id.gridView_HDB_Financial);
        gridViewUnsecuredLoans = (ExpandableHeightGridView) view.findViewById(R.id.gridView_Unsecured_Loan);
        gridViewSecuredLoans = (ExpandableHeightGridView) view.findViewById(R.id.gridView_secured_Loan);
        gridViewOptionToPurchase = (ExpandableHeightGridView) view.findViewById(R.id.gridView_option_to_purchase);
        gridViewSignedAppForm = (ExpandableHeightGridView) view.findViewById(R.id.gridView_signed_app_declaration);
        gridViewOtherDocuments = (ExpandableHeightGridView) view.findViewById(R.id.gridView_other_docs);


        viewGroupFinaicial = (ViewGroup) view.findViewById(R.id.viewGroupFinaicial);
        viewGroupCPF = (ViewGroup) view.findViewById(R.id.viewGroupCPF);



        // The handler is stored on the page view so the pager adapter can reach it by index
        // through getPageDataViewHandler.
        view.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

            // refreshPage runs first, so on the first load its radio changes fire no listener; it
            // applies the same visibility and deletion steps itself. The listeners attached
            // afterwards handle later taps.
            @Override
            public void loadPage() {
                refreshPage();

                // Collating saves with isCollate true and no target index, so once request.id
                // exists the pager advances to step 3.
                btnCollate.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveMortgageApplication(false, true,-1);
                    }
                });

                // Stores the choice as the strings "true" or "false". Choosing foreigner hides the
                // HDB financial section and at once deletes that grid's stored documents from the
                // database, from disk and from request.documents; switching back shows an empty
                // grid.
                segmentedGroupCitizenShip.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.rdoSingaporeanPR) {
                            request.citizenshipInd = "true";

                        } else if (checkedId == R.id.rdoForeigner) {
                            request.citizenshipInd = "false";
                        }

                        // Visibility is decided from the radio's checked state rather than
                        // checkedId, so it matches what refreshPage does on reload.
                        if (rdoForeigner.isChecked()) {
                            gridViewHDBFinantialInfo.setVisibility(View.GONE);
                            viewGroupFinaicial.setVisibility(View.GONE);
                            changeToForeignerState();
                            refreshTextViewNumbering();
                        } else {
                            gridViewHDBFinantialInfo.setVisibility(View.VISIBLE);
                            viewGroupFinaicial.setVisibility(View.VISIBLE);
                            refreshTextViewNumbering();
                        }
                    }
                });

                // Same pattern as citizenship: "true" or "false" into request.employedInd, and
                // choosing unemployed hides the CPF section and deletes its stored documents.
                segmentedGroupEmployment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.rdoEmployed) {
                            request.employedInd = "true";
                        } else if (checkedId == R.id.rdoUnEmployed) {
                            request.employedInd = "false";
                        }
                        // Renumbering only reads visibility, so it gives the same result before or
                        // after the CPF documents are deleted.
                        if (rdoUnEmployed.isChecked()) {
                            gridViewCPF.setVisibility(View.GONE);
                            viewGroupCPF.setVisibility(View.GONE);
                            refreshTextViewNumbering();
                            changeToUnEmployedState();
                        } else {
                            gridViewCPF.setVisibility(View.VISIBLE);
                            viewGroupCPF.setVisibility(View.VISIBLE);
                            refreshTextViewNumbering();
                        }
                    }
                });


                // Each info icon opens a popover next to itself with guidance for that section;
                // the text is shown as given and nothing is stored.
                view.findViewById(R.id.img3monthsPayslipInfo).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSupportingDocs("Latest 3 months PaySlip", v);
                    }
                });

                view.findViewById(R.id.imgIRASInfo).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSupportingDocs("Login MyTaxPortal > Correspondence & notices > Individual Income Tax Letters/Notices > Letters/Notices > Latest NOA (2 years for self-employed and commission earners)", v);
                    }
                });

                view.findViewById(R.id.imgFinancialInfo).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSupportingDocs("Login MyHDBPage > My Flat > Purchased Flat > Financial Info\n", v);
                    }
                });


                view.findViewById(R.id.imgCPFInfo).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSupportingDocs("Login CPF website > My Account Summary Page > Click here if you have more than 1 property", v);
                    }
                });

                view.findViewById(R.id.imgUnsecuredInfo).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSupportingDocs("E.g. Latest credit card statements", v);
                    }
                });

                view.findViewById(R.id.imgsecuredInfo).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSupportingDocs("E.g. Latest existing housing loan statement", v);
                    }
                });

                view.findViewById(R.id.optionToPurchaseInfo).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSupportingDocs("The contract that gives you the rights to sell or buy the house", v);
                    }
                });




            }

            // Renumbers the visible section headers ("1.", "2.", ...) after sections are shown or hidden.
            private void refreshTextViewNumbering() {
                // Walks formDetails two levels deep: every direct child is cast to ViewGroup, and
                // every TextView inside must have an id because its resource name is looked up.
                // Only TextViews whose resource name contains "Header" and whose parent section is
                // visible are renumbered; hidden sections keep their old numbers.
                ViewGroup viewGroup = (ViewGroup) findViewById(R.id.formDetails);
                int headerCount = 1;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    ViewGroup child = (ViewGroup) viewGroup.getChildAt(i);
                    for (int x = 0; x < child.getChildCount(); x++) {
                        View viewChild = child.getChildAt(x);
                        if (viewChild instanceof TextView) {
                            TextView textView = (TextView) viewChild;
                            String idName = getResources().getResourceName(textView.getId());
                            String textViewValue = textView.getText().toString();
                            if (idName.contains("Header") && child.getVisibility() == View.VISIBLE) {
                                // Keeps the text after the last "." and puts the new number in
                                // front. Example: with the section above hidden, "3.CPF" becomes
                                // "2.CPF"; a header with no "." keeps its full text, since
                                // lastIndexOf returns -1 and substring starts at 0.
                                String header = textViewValue.substring(textViewValue.lastIndexOf(".") + 1);
                                textView.setText(headerCount + "." + header);
                                headerCount++;
                            }
                        }
                    }
                }
            }

            // Removes every stored document from the HDB financial grid. Walking from the end
            // keeps the indexes of items not yet visited stable while items are removed; items
            // without an applicationDocumentPO, such as the add tile, stay.
            private void changeToForeignerState() {

                if (hdb_finantial_adapter.getCount() > 0) {
                    List<ImageItem> imageItemList = hdb_finantial_adapter.imageItems;
                    for (int i = imageItemList.size() - 1; i >= 0; i--) {
                        ImageItem imageItem = imageItemList.get(i);
                        // Each stored document is removed in three places: its database row by id,
                        // its file when a url is present, and its entry in request.documents, so a
                        // later reload or save does not bring it back.
                        if (imageItem.applicationDocumentPO != null) {
                            MortgageAppDataSource dataSource = new MortgageAppDataSource(LoanSupportDocActivity.this);
                            dataSource.open();
                            dataSource.deleteDocument(String.valueOf(imageItem.applicationDocumentPO.id));
                            dataSource.close();

                            if (!StringUtil.isNullOrEmpty(imageItem.applicationDocumentPO.url)) {
                                deleteFile(new File(imageItem.applicationDocumentPO.url));
                            }

                            // Items built by loadPhotoData hold the same
                            // MortgageApplicationDocumentPO instances that sit in
                            // request.documents, so this lookup finds them even when the class
                            // compares by identity.
                            if(request.documents.contains(imageItem.applicationDocumentPO)){
                                request.documents.remove(imageItem.applicationDocumentPO);
                                Log.d("LoanSupportDocActivity","yes it has hdb in request.doc");
                            }
                            hdb_finantial_adapter.imageItems.remove(imageItem);
                        }
                    }
                    hdb_finantial_adapter.notifyDataSetChanged();
                }
            }

            // Same removal as changeToForeignerState but for the CPF grid, notifying the adapter
            // after each removed item instead of once at the end.
            private void changeToUnEmployedState() {

                if (cpf_adapter.getCount() > 0) {
                    List<ImageItem> imageItemList = cpf_adapter.imageItems;
                    for (int i = imageItemList.size() - 1; i >= 0; i--) {
                        ImageItem imageItem = imageItemList.get(i);
                        if (imageItem.applicationDocumentPO != null) {
                            MortgageAppDataSource dataSource = new MortgageAppDataSource(LoanSupportDocActivity.this);
                            dataSource.open();
                            dataSource.deleteDocument(String.valueOf(imageItem.applicationDocumentPO.id));
                            dataSource.close();

                            if (!StringUtil.isNullOrEmpty(imageItem.applicationDocumentPO.url)) {
                                deleteFile(new File(imageItem.applicationDocumentPO.url));
                            }

                            if(request.documents.contains(imageItem.applicationDocumentPO)){
                                request.documents.remove(imageItem.applicationDocumentPO);
                                Log.d("LoanSupportDocActivity","yes it has in request.doc" );
                            }

                                cpf_adapter.imageItems.remove(imageItem);
                                cpf_adapter.notifyDataSetChanged();

                        }
                    }
                }
            }


            // Step 2 is highlighted whenever this page becomes current.
            @Override
            public void overrideTitle() {
                changeStep(2);
            }

            @Override
            public void setTopRightAction(TextView textView) {

            }

            // No checks on this page; null lets navigation continue.
            @Override
            public String validateData() {
                return null;
            }

            // Rebuilds the whole page from request: radio states, then fresh adapters, then grid
            // contents, then visibility. Any grid item not backed by request.documents is dropped
            // by the rebuild.
            @Override
            public void refreshPage() {

                // An empty or missing citizenshipInd is treated as foreigner and an empty
                // employedInd as unemployed, so a new application opens with the HDB financial and
                // CPF sections hidden.
                if (!StringUtil.isNullOrEmpty(request.citizenshipInd) && request.citizenshipInd.equalsIgnoreCase("true")) {
                    segmentedGroupCitizenShip.check(R.id.rdoSingaporeanPR);
                } else {
                    rdoForeigner.setChecked(true);
                    segmentedGroupCitizenShip.check(R.id.rdoForeigner);
                }


                if (!StringUtil.isNullOrEmpty(request.employedInd) && request.employedInd.equalsIgnoreCase("true")) {
                    rdoEmployed.setChecked(true);
                } else {
                    rdoUnEmployed.setChecked(true);
                }

                // bindPhotoData must run first: it replaces all ten adapters with ones holding
                // only the add tile, and loadPhotoData then inserts documents in front of that
                // tile.
                bindPhotoData();
                loadPhotoData();

                // Runs after loadPhotoData, so for a foreigner any HDB financial documents just
                // loaded are deleted from the database and disk here; the unemployed check below
                // does the same for CPF documents.
                if (rdoForeigner.isChecked()) {
                    gridViewHDBFinantialInfo.setVisibility(View.GONE);
                    viewGroupFinaicial.setVisibility(View.GONE);
                    changeToForeignerState();
                    refreshTextViewNumbering();
                } else {
                    gridViewHDBFinantialInfo.setVisibility(View.VISIBLE);
                    viewGroupFinaicial.setVisibility(View.VISIBLE);
                    refreshTextViewNumbering();
                }

                if (rdoUnEmployed.isChecked()) {
                    gridViewCPF.setVisibility(View.GONE);
                    viewGroupCPF.setVisibility(View.GONE);
                    changeToUnEmployedState();
                    refreshTextViewNumbering();
                } else {
                    gridViewCPF.setVisibility(View.VISIBLE);
                    viewGroupCPF.setVisibility(View.VISIBLE);
                    refreshTextViewNumbering();
                }
            }

            // Sorts each stored document into a grid by documentType, compared without case. A
            // type matching none of the nine named constants, including the signed form type, goes
            // to the signed application form grid. Nothing happens when documents is null or
            // empty.
            public void loadPhotoData(){

                if (request.documents != null && request.documents.size() > 0) {
                    // Local documents point to files, so they become FROM_LIBRARY items and get
                    // thumbnails from disk; in the other branch they become FROM_SERVER items
                    // loaded by URL through imageLoader. Both are marked uploaded, so
                    // findImageToUpload never picks them.
                    if (saveLocally) {
                        for(MortgageApplicationDocumentPO mcDocPO : request.documents){
                            if(Mortgage_Document.IC_Passport_Type.equalsIgnoreCase(mcDocPO.documentType)){
                                ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, mcDocPO.url, mcDocPO, 0, "", true);
                                // Inserting at size - 1 keeps the add tile last. Example: a grid
                                // holding only [add] has size 1, so the document goes to index 0,
                                // giving [doc, add]; the next goes to index 1, giving [doc, doc2,
                                // add].
                                ic_passport_adapter.imageItems.add(ic_passport_adapter.imageItems.size() - 1, item);
                            }else if(Mortgage_Document.Three_Months_Payslip_Type.equalsIgnoreCase(mcDocPO.documentType)){
                                ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, mcDocPO.url, mcDocPO, 0, "", true);
                                three_months_paySlip_adapter.imageItems.add(three_months_paySlip_adapter.imageItems.size() - 1, item);
                            }else if(Mortgage_Document.CPF_Type.equalsIgnoreCase(mcDocPO.documentType)){
                                ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, mcDocPO.url, mcDocPO, 0, "", true);
                                cpf_adapter.imageItems.add(cpf_adapter.imageItems.size() - 1, item);
                            }else if(Mortgage_Document.IRAS_Type.equalsIgnoreCase(mcDocPO.documentType)){
                                ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, mcDocPO.url, mcDocPO, 0, "", true);
                                iras_adapter.imageItems.add(iras_adapter.imageItems.size() - 1, item);
                            }else if(Mortgage_Document.Current_HDB_Type.equalsIgnoreCase(mcDocPO.documentType)){
                                ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, mcDocPO.url, mcDocPO, 0, "", true);
                                hdb_finantial_adapter.imageItems.add(hdb_finantial_adapter.imageItems.size() - 1, item);
                            }else if(Mortgage_Document.Unsecured_Loans_Type.equalsIgnoreCase(mcDocPO.documentType)){
                                ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, mcDocPO.url, mcDocPO, 0, "", true);
                                unSecured_loan_adapter.imageItems.add(unSecured_loan_adapter.imageItems.size() - 1, item);
                            }else if(Mortgage_Document.Secured_Loans_Type.equalsIgnoreCase(mcDocPO.documentType)){
                                ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, mcDocPO.url, mcDocPO, 0, "", true);
                                secured_loan_adapter.imageItems.add(secured_loan_adapter.imageItems.size() - 1, item);
                            }else if(Mortgage_Document.OTP.equalsIgnoreCase(mcDocPO.documentType)){
                                ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, mcDocPO.url, mcDocPO, 0, "", true);
                                option_to_purchase_adapter.imageItems.add(option_to_purchase_adapter.imageItems.size() - 1, item);
                            }else if(Mortgage_Document.Other_Docs_Type.equalsIgnoreCase(mcDocPO.documentType)){
                                ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, mcDocPO.url, mcDocPO, 0, "", true);
                                other_documents_adapter.imageItems.add(other_documents_adapter.imageItems.size() - 1, item);
                            }else {
                                ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, mcDocPO.url, mcDocPO, 0, "", true);
                                signed_app_form_adapter.imageItems.add(signed_app_form_adapter.imageItems.size() - 1, item);
                            }
                            // All ten adapters are notified after every document, not only the one
                            // that changed; the result is the same, only repeated.
                            ic_passport_adapter.notifyDataSetChanged();
                            three_months_paySlip_adapter.notifyDataSetChanged();
                            cpf_adapter.notifyDataSetChanged();
                            iras_adapter.notifyDataSetChanged();
                            hdb_finantial_adapter.notifyDataSetChanged();
                            unSecured_loan_adapter.notifyDataSetChanged();
                            secured_loan_adapter.notifyDataSetChanged();
                            option_to_purchase_adapter.notifyDataSetChanged();
                            signed_app_form_adapter.notifyDataSetChanged();
                            other_documents_adapter.notifyDataSetChanged();
                        }
                    } else {
                        for(MortgageApplicationDocumentPO mcDocPO : request.documents){
                            if(Mortgage_Document.IC_Passport_Type.equalsIgnoreCase(mcDocPO.documentType)){
                                ImageItem item = new ImageItem(ImageItemType.FROM_SERVER, mcDocPO.url, mcDocPO, 0, "", true);
                                ic_passport_adapter.imageItems.add(ic_passport_adapter.imageItems.size() - 1, item);
                            }else if(Mortgage_Document.Three_Months_Payslip_Type.equalsIgnoreCase(mcDocPO.documentType)){
                                ImageItem item = new ImageItem(ImageItemType.FROM_SERVER, mcDocPO.url, mcDocPO, 0, "", true);
                                three_months_paySlip_adapter.imageItems.add(three_months_paySlip_adapter.imageItems.size() - 1, item);
                            }else if(Mortgage_Document.CPF_Type.equalsIgnoreCase(mcDocPO.documentType)){
                                ImageItem item = new ImageItem(ImageItemType.FROM_SERVER, mcDocPO.url, mcDocPO, 0, "", true);
                                cpf_adapter.imageItems.add(cpf_adapter.imageItems.size() - 1, item);
                            }else if(Mortgage_Document.IRAS_Type.equalsIgnoreCase(mcDocPO.documentType)){
                                ImageItem item = new ImageItem(ImageItemType.FROM_SERVER, mcDocPO.url, mcDocPO, 0, "", true);
                                iras_adapter.imageItems.add(iras_adapter.imageItems.size() - 1, item);
                            }else if(Mortgage_Document.Current_HDB_Type.equalsIgnoreCase(mcDocPO.documentType)){
                                ImageItem item = new ImageItem(ImageItemType.FROM_SERVER, mcDocPO.url, mcDocPO, 0, "", true);
                                hdb_finantial_adapter.imageItems.add(hdb_finantial_adapter.imageItems.size() - 1, item);
                            }else if(Mortgage_Document.Unsecured_Loans_Type.equalsIgnoreCase(mcDocPO.documentType)){
                                ImageItem item = new ImageItem(ImageItemType.FROM_SERVER, mcDocPO.url, mcDocPO, 0, "", true);
                                unSecured_loan_adapter.imageItems.add(unSecured_loan_adapter.imageItems.size() - 1, item);
                            }else if(Mortgage_Document.Secured_Loans_Type.equalsIgnoreCase(mcDocPO.documentType)){
                                ImageItem item = new ImageItem(ImageItemType.FROM_SERVER, mcDocPO.url, mcDocPO, 0, "", true);
                                secured_loan_adapter.imageItems.add(secured_loan_adapter.imageItems.size() - 1, item);
                            }else if(Mortgage_Document.OTP.equalsIgnoreCase(mcDocPO.documentType)){
                                ImageItem item = new ImageItem(ImageItemType.FROM_SERVER, mcDocPO.url, mcDocPO, 0, "", true);
                                option_to_purchase_adapter.imageItems.add(option_to_purchase_adapter.imageItems.size() - 1, item);
                            }else if(Mortgage_Document.Other_Docs_Type.equalsIgnoreCase(mcDocPO.documentType)){
                                ImageItem item = new ImageItem(ImageItemType.FROM_SERVER, mcDocPO.url, mcDocPO, 0, "", true);
                                other_documents_adapter.imageItems.add(other_documents_adapter.imageItems.size() - 1, item);
                            }else {
                                ImageItem item = new ImageItem(ImageItemType.FROM_SERVER, mcDocPO.url, mcDocPO, 0, "", true);
                                signed_app_form_adapter.imageItems.add(signed_app_form_adapter.imageItems.size() - 1, item);
                            }
                            ic_passport_adapter.notifyDataSetChanged();
                            three_months_paySlip_adapter.notifyDataSetChanged();
                            cpf_adapter.notifyDataSetChanged();
                            iras_adapter.notifyDataSetChanged();
                            hdb_finantial_adapter.notifyDataSetChanged();
                            unSecured_loan_adapter.notifyDataSetChanged();
                            secured_loan_adapter.notifyDataSetChanged();
                            option_to_purchase_adapter.notifyDataSetChanged();
                            signed_app_form_adapter.notifyDataSetChanged();
                            other_documents_adapter.notifyDataSetChanged();
                        }


                    }
                }
            }

            // Each grid starts with one FROM_RESOURCE item whose resource is the upload icon's
            // drawable id written as a string; PhotoAdapter parses it back to show the icon, and
            // tapping it opens the picker. Because PhotoAdapter copies the list it is given, later
            // insertions go through each adapter's imageItems.
            public void bindPhotoData(){

                ArrayList<ImageItem> ic_passport_adapterImageItems = new ArrayList<ImageItem>();
                ic_passport_adapterImageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
                ic_passport_adapter = new PhotoAdapter(ic_passport_adapterImageItems, LoanSupportDocActivity.this,Mortgage_Document.IC_Passport_Type);
                gridViewICPassport.setExpanded(true);
                gridViewICPassport.setAdapter(ic_passport_adapter);
                ic_passport_adapter.notifyDataSetChanged();


                ArrayList<ImageItem> paySlip_adapter_imageItems = new ArrayList<ImageItem>();
                paySlip_adapter_imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
                three_months_paySlip_adapter = new PhotoAdapter(paySlip_adapter_imageItems, LoanSupportDocActivity.this,Mortgage_Document.Three_Months_Payslip_Type);
                gridView3_Months_Payslip.setExpanded(true);
                gridView3_Months_Payslip.setAdapter(three_months_paySlip_adapter);
                three_months_paySlip_adapter.notifyDataSetChanged();


                ArrayList<ImageItem> cpf_adapter_imageItems = new ArrayList<ImageItem>();
                cpf_adapter_imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
                cpf_adapter = new PhotoAdapter(cpf_adapter_imageItems, LoanSupportDocActivity.this,Mortgage_Document.CPF_Type);
                gridViewCPF.setExpanded(true);
                gridViewCPF.setAdapter(cpf_adapter);
                cpf_adapter.notifyDataSetChanged();


                ArrayList<ImageItem> iras_adapter_imageItems = new ArrayList<ImageItem>();
                iras_adapter_imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
                iras_adapter = new PhotoAdapter(iras_adapter_imageItems, LoanSupportDocActivity.this,Mortgage_Document.IRAS_Type);
                gridViewIRAS.setExpanded(true);
                gridViewIRAS.setAdapter(iras_adapter);
                iras_adapter.notifyDataSetChanged();


                ArrayList<ImageItem> hdb_finantial_adapter_imageItems = new ArrayList<ImageItem>();
                hdb_finantial_adapter_imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
                hdb_finantial_adapter = new PhotoAdapter(hdb_finantial_adapter_imageItems, LoanSupportDocActivity.this,Mortgage_Document.Current_HDB_Type);
                gridViewHDBFinantialInfo.setExpanded(true);
                gridViewHDBFinantialInfo.setAdapter(hdb_finantial_adapter);
                hdb_finantial_adapter.notifyDataSetChanged();


                ArrayList<ImageItem> unSecured_adapter_imageItems = new ArrayList<ImageItem>();
                unSecured_adapter_imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
                unSecured_loan_adapter = new PhotoAdapter(unSecured_adapter_imageItems, LoanSupportDocActivity.this,Mortgage_Document.Unsecured_Loans_Type);
                gridViewUnsecuredLoans.setExpanded(true);
                gridViewUnsecuredLoans.setAdapter(unSecured_loan_adapter);
                unSecured_loan_adapter.notifyDataSetChanged();


                ArrayList<ImageItem> secured_adapter_imageItems = new ArrayList<ImageItem>();
                secured_adapter_imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
                secured_loan_adapter = new PhotoAdapter(secured_adapter_imageItems, LoanSupportDocActivity.this,Mortgage_Document.Secured_Loans_Type);
                gridViewSecuredLoans.setExpanded(true);
                gridViewSecuredLoans.setAdapter(secured_loan_adapter);
                secured_loan_adapter.notifyDataSetChanged();


                ArrayList<ImageItem> otp_adapter_imageItems = new ArrayList<ImageItem>();
                otp_adapter_imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
                option_to_purchase_adapter = new PhotoAdapter(otp_adapter_imageItems, LoanSupportDocActivity.this,Mortgage_Document.OTP);
                gridViewOptionToPurchase.setExpanded(true);
                gridViewOptionToPurchase.setAdapter(option_to_purchase_adapter);
                option_to_purchase_adapter.notifyDataSetChanged();


                ArrayList<ImageItem> signed_app_form_adapter_imageItems = new ArrayList<ImageItem>();
                signed_app_form_adapter_imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
                // Unlike the other grids, this grid's photo type comes from selectedBankPO, which
                // is "SignAppDecForm" unless changed.
                signed_app_form_adapter = new PhotoAdapter(signed_app_form_adapter_imageItems, LoanSupportDocActivity.this,selectedBankPO.documentType);
                gridViewSignedAppForm.setExpanded(true);
                gridViewSignedAppForm.setAdapter(signed_app_form_adapter);
                signed_app_form_adapter.notifyDataSetChanged();


                ArrayList<ImageItem> other_documents_adapter_imageItems = new ArrayList<ImageItem>();
                other_documents_adapter_imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
                other_documents_adapter = new PhotoAdapter(other_documents_adapter_imageItems, LoanSupportDocActivity.this,Mortgage_Document.Other_Docs_Type);
                gridViewOtherDocuments.setExpanded(true);
                gridViewOtherDocuments.setAdapter(other_documents_adapter);
                other_documents_adapter.notifyDataSetChanged();

            }
        });
        return view;
    }

    /**
     * Builds step 1: application type, salutation, applicant contact details, loan amount, address
     * search, property type and unit details. Every field writes straight into request as it
     * changes, and validateData checks request rather than the views.
     */
    private View initialzeMortgageDetail() {
        View view = View.inflate(this, R.layout.mortgage_connect_detail_form, null);
        segmentedGroupApplicationType = (SegmentedGroup) view.findViewById(R.id.segmentedGroupApplicationType);
        spinnerSalutation = (Spinner) view.findViewById(R.id.spinnerSalutation);

        editTextLoanAmount = (CurrencyEditText) view.findViewById(R.id.editTextLoanAmount);
        editTextName = (EditText) view.findViewById(R.id.editTextName);
        editText_Email = (EditText) view.findViewById(R.id.editText_Email);
        editText_Contact = (EditText) view.findViewById(R.id.editText_Contact);
        autoCompleteTextViewSearch = (AutoCompleteTextView) view.findViewById(R.id.editTextSearchPrpoertyAddress);
        spinnerPropertyType = (Spinner) view.findViewById(R.id.spinnerPropertyType);
        editText_Unit = (EditText) view.findViewById(R.id.editText_Unit);
        editText_Floor = (EditText) view.findViewById(R.id.editText_Floor);
        editText_Size = (EditText) view.findViewById(R.id.editText_Size);
        textViewLabelSize = (TextView) view.findViewById(R.id.textViewLabelSize);

        rdoFormIPA = (RadioButton) view.findViewById(R.id.buttonInPrincipleApproval);
        rdoLetterOffer = (RadioButton) view.findViewById(R.id.buttonLetterOfOffer);
        editTextPostalCode = (EditText) view.findViewById(R.id.editText_postalCode);
        btnNext = (Button) view.findViewById(R.id.buttonNext);
        view.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

            // Rebinding the property-type spinner comes first; refreshPage at the end then
            // restores the saved selection, labels and text fields from request.
            @Override
            public void loadPage() {


                bindPropertyType();

                // Copies the spinner's current salutation into request before refreshPage restores
                // any saved one, so the spinner's default choice already satisfies the salutation
                // check in validateData.
                if(spinnerSalutation.getSelectedItem() != null){
                    request.salutation = spinnerSalutation.getSelectedItem().toString();
                }

                // The listener is attached before refreshPage runs, so the radio that refreshPage
                // checks (IPA when applicationType is empty) is written back into
                // request.applicationType.
                segmentedGroupApplicationType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.buttonInPrincipleApproval) {
                            request.applicationType =  Mortgage_Document.APPLICATION_TYPE_PRINCIPAL_APPROVAL;
                        } else if (checkedId == R.id.buttonLetterOfOffer) {
                            request.applicationType =  Mortgage_Document.APPLICATION_TYPE_LETTER_OF_OFFER;
                        }
                    }
                });
                // Covers the case where a radio was already checked, since checking an already
                // checked radio fires no change callback.
                if(rdoLetterOffer.isChecked()){
                    request.applicationType =  Mortgage_Document.APPLICATION_TYPE_LETTER_OF_OFFER;
                }else if( rdoFormIPA.isChecked()){
                    request.applicationType =  Mortgage_Document.APPLICATION_TYPE_PRINCIPAL_APPROVAL;
                }


                // Keeps request.salutation equal to the spinner's text on every selection,
                // including the one refreshPage makes when restoring a saved value.
                spinnerSalutation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if(spinnerSalutation.getSelectedItem() != null){
                            request.salutation = spinnerSalutation.getSelectedItem().toString();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Stores the CurrencyEditText's number string rather than the shown text. Like the
                // other watchers here, it also fires when refreshPage calls setText, which simply
                // writes the restored value back.
                editTextLoanAmount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null) {
                            request.loanAmount = editTextLoanAmount.getNumberString();
                        }
                    }
                });

                // The name, email, contact, size, floor and unit watchers below each copy the full
                // field text into the matching request field after every edit; an emptied field
                // stores an empty string, not null.
                editTextName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null) {
                            request.applicantName = s.toString();
                        }

                    }
                });

                editText_Email.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null) {
                            request.applicantEmail = s.toString();
                        }
                    }
                });

                editText_Contact.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null) {
                            request.applicantMobileNum = s.toString();
                        }
                    }
                });

                editText_Size.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null) {
                            request.size = s.toString();
                        }
                    }
                });

                editText_Floor.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null) {
                            request.unitFloor = s.toString();
                        }
                    }
                });

                editText_Unit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        if (s != null) {
                            request.unitNo = s.toString();
                        }
                    }
                });


                // One watcher instance for the page's whole life, so the remove and add calls
                // below act on the same object each time the page loads.
                if (textWatcherSearch == null) {
                    textWatcherSearch = new SearchTextWatcher();
                }
                // Starts the autocomplete with an empty list so suggestions left from an earlier
                // visit are not offered.
                ArrayAdapter<String> adapterSearchResult = new ArrayAdapter<String>(LoanSupportDocActivity.this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, new ArrayList<String>());
                autoCompleteTextViewSearch.setAdapter(adapterSearchResult);
                adapterSearchResult.notifyDataSetChanged();

                // Detaching the watcher before setText stops the restored address from starting a
                // search; it is attached again just after.
                autoCompleteTextViewSearch.removeTextChangedListener(textWatcherSearch);

                if(request!= null && !StringUtil.isNullOrEmpty(request.address)){
                    autoCompleteTextViewSearch.setText(request.address);
                }

                autoCompleteTextViewSearch.addTextChangedListener(textWatcherSearch);


                // The dropdown may show a filtered list, so the tapped position is not used
                // directly; the shown string is matched against searchResult addresses and the
                // first match wins, so equal addresses resolve to the earliest entry.
                autoCompleteTextViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Object item = autoCompleteTextViewSearch.getAdapter().getItem(position);
                        for (int i = 0; i < searchResult.size(); i++) {
                            if (item != null && item.equals(searchResult.get(i).address)) {
                                clickSearchSuggestion(i);
                                return;
                            }
                        }
                    }
                });

                // Next validates step 1 and then saves with target index 1; the pager moves only
                // once request.id is set, which for a new application happens during this save.
                btnNext.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String validateDataBeforeGoNext = getPageDataViewHandler(viewPagerPages.getCurrentItem()).validateData();
                        if(StringUtil.isNullOrEmpty(validateDataBeforeGoNext)){
                            saveMortgageApplication( false, false,1);
                        }else{
                            UIUtil.getAlertDialogWithoutTitle(LoanSupportDocActivity.this, validateDataBeforeGoNext).show();
                        }
                    }
                });

                refreshPage();
            }

            public void bindPropertyType() {

                // Spinner entries are the names from propertyTypesCurrent in list order, which
                // lets selectPropertyType turn a position back into a subtype key.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        LoanSupportDocActivity.this,
                        android.R.layout.simple_spinner_item, getPropertyTypeList());

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerPropertyType.setAdapter(adapter);
                spinnerPropertyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectPropertyType();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }


            // Each view is written only when request holds a non-empty value, so a refresh never
            // blanks something the user typed but request lacks.
            @Override
            public void refreshPage() {
                // An empty applicationType defaults the form to IPA; any non-empty value other
                // than the IPA constant selects letter of offer.
                if (!StringUtil.isNullOrEmpty(request.applicationType)) {
                    if (Mortgage_Document.APPLICATION_TYPE_PRINCIPAL_APPROVAL.equalsIgnoreCase(request.applicationType)) {
                        rdoFormIPA.setChecked(true);
                    } else {
                        rdoLetterOffer.setChecked(true);
                    }
                }else{
                    rdoFormIPA.setChecked(true);
                }
                if (!StringUtil.isNullOrEmpty(request.applicantName)) {
                    editTextName.setText(request.applicantName);
                }

                // The saved salutation must equal an entry of the salutation array exactly, or the
                // spinner keeps its current selection.
                if (!StringUtil.isNullOrEmpty(request.salutation)) {
                    String[] salutions = getResources().getStringArray(R.array.salution);
                    List<String> salutionsList = new ArrayList<>(Arrays.asList(salutions));
                    if(salutionsList.contains(request.salutation)){
                        int position = salutionsList.indexOf(request.salutation);
                        spinnerSalutation.setSelection(position);
                    }
                }

                if (!StringUtil.isNullOrEmpty(request.loanAmount)) {
                    editTextLoanAmount.setText(request.loanAmount);
                }

                if (!StringUtil.isNullOrEmpty(request.applicantMobileNum)) {
                    editText_Contact.setText(request.applicantMobileNum);
                }

                if (!StringUtil.isNullOrEmpty(request.applicantEmail)) {
                    editText_Email.setText(request.applicantEmail);
                }

                if (!StringUtil.isNullOrEmpty(request.unitNo)) {
                    editText_Unit.setText(request.unitNo);
                }

                if (!StringUtil.isNullOrEmpty(request.unitFloor)) {
                    editText_Floor.setText(request.unitFloor);
                }

                if (!StringUtil.isNullOrEmpty(request.postalCode)) {
                    editTextPostalCode.setText(request.postalCode);
                }

                // The key's position in mortgagePropertyTypeKey equals its spinner position,
                // because propertyTypesCurrent is copied in order from the same array. The key
                // must be numeric for parseInt; HDB subtypes label the size in square metres, all
                // others in square feet.
                if (!StringUtil.isNullOrEmpty(request.cdResearchSubtype)) {
                    String[] mortgagePropertyTypeKey = getResources().getStringArray(R.array.mortgagePropertyTypeKey);
                    List<String>mortgagePropertyTypeKeyList = Arrays.asList(mortgagePropertyTypeKey);
                    if(mortgagePropertyTypeKeyList.contains(request.cdResearchSubtype)){
                        spinnerPropertyType.setSelection(mortgagePropertyTypeKeyList.indexOf(request.cdResearchSubtype));

                        if(CommonUtil.isHDB(Integer.parseInt(request.cdResearchSubtype))){
                            textViewLabelSize.setText(getString(R.string.newIndicativeValuation_sizeSqm));

                        }else{
                            textViewLabelSize.setText(getString(R.string.newIndicativeValuation_sizeSqft));
                        }
                    }
                }
                if (!StringUtil.isNullOrEmpty(request.size)) {
                    editText_Size.setText(request.size);
                }



            }

            @Override
            public void overrideTitle() {
                changeStep(1);
            }

            @Override
            public void setTopRightAction(TextView textView) {

            }

            // Checks run in a fixed order and the first missing field's message is returned, so
            // the user sees one problem at a time. Postal code, address, property type, unit,
            // floor and size are not required; all six checked fields present returns null.
            @Override
            public String validateData() {
                if(StringUtil.isNullOrEmpty(request.applicationType)){
                    return "Please Choose Application Type";
                }else if( StringUtil.isNullOrEmpty(request.salutation)){
                    return "Pleas Choose Salutation";
                }
                else if( StringUtil.isNullOrEmpty(request.applicantName)){
                    return "Please provide client's name";
                }else if (StringUtil.isNullOrEmpty(request.loanAmount)){
                    return "Please provide loan amount";
                }else if (StringUtil.isNullOrEmpty(request.applicantEmail)){
                    return "Please provide email address";
                }
                else if (StringUtil.isNullOrEmpty(request.applicantMobileNum)){
                    return "Please provide phone no";
                }

                return null;
            }
        });
        return view;
    }

    /**
     * Builds step 3: Done, download PDF and share by email. The server PDF and email paths use
     * request.id and request.pdfUrl as they stand after the last save.
     */
    private View initializeCollateDocuments() {
        View view = View.inflate(this, R.layout.collate_layout, null);
        btnDone = (Button) view.findViewById(R.id.buttonDone);
        btnShareEmail        = (ImageView) view.findViewById(R.id.ImageViewChannelEmail);
        btnGeneratePdf = (Button) view.findViewById(R.id.btnDownloadPDF);


        // Step 3 holds no form data, so its refresh and validation do nothing.
        view.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

            @Override
            public void loadPage() {
                 refreshPage();

                // Finishing keeps whatever result earlier saves set, OK after any successful save.
                btnDone.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        finish();

                    }
                });


                btnGeneratePdf.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(saveLocally){
                            new SimpleTask(LoanSupportDocActivity.this) {
                                @Override
                                protected void inTask() throws Exception {

                                }

                                @Override
                                protected void afterTask() throws Exception {
                                }
                            }.setShowProgressBar(true).execute();

                        }else{
                            generateMortgageApplicationPDF();
                        }
                    }
                });

                btnShareEmail.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       shareByEmail(request);
                    }
                });


            }

            @Override
            public void overrideTitle() {
                changeStep(3);
            }

            @Override
            public void setTopRightAction(TextView textView) {

            }

            @Override
            public String validateData() {
                return null;
            }

            @Override
            public void refreshPage() {

            }

            // Asks the server to build the PDF for request.id. A successful reply sets the result
            // to OK, and its "url" is handed to DownloadFile; an empty url downloads nothing.
            public void generateMortgageApplicationPDF(){
                Map<String, String> requestParams = new HashMap<String, String>();
                requestParams.put("action", "generateMortgageApplicationPDF");
                requestParams.put("mortgageApplicationId", request.id);

              // Same mortgage-connect endpoint as the save, upload and delete calls; the "url"
              // argument names the key expected in the reply.
              new SimpleRequestResponseTask(LoanSupportDocActivity.this, PackageUtil.getBaseUrl(LoanSupportDocActivity.this) + "/mobile/cobroke/mortgageConnect.cobroke", requestParams, "url",new SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject jsonResponse) throws Exception {
                        setResult(Activity.RESULT_OK);
                        String pdfUrl = jsonResponse.getString("url");

                        if (!StringUtil.isNullOrEmpty(pdfUrl)) {
                            DownloadFile(pdfUrl);

                        }
                    }
                }).setCheckResponse(true).setCloseWhenError(false).execute();

            }
        });
        return view;
    }

    /**
     * index must be 0, 1 or 2 and the page must have been tagged in its initialize method; the tag
     * is cast back to PageDataViewHandler.
     */
    private PageDataViewHandler getPageDataViewHandler(int index) {
        return ((PageDataViewHandler) pages.get(index).getTag(KEY_PAGE_DATA_VIEW_HANDLER));
    }


    /**
     * PhotoPickerDialog reports the output file before the camera starts, so the path is already
     * known when request code 9000 returns.
     */
    @Override
    public void onClickCamera(String file) {
       this.currentImagePath = file;
    }


    /**
     * In the server branch, message/rfc822 limits the chooser to mail apps; the body carries the
     * PDF link from the last save and the subject carries the applicant's name. Without a mail app
     * a toast is shown instead.
     */
    public void shareByEmail(final CollateDocumentPO mortgageApp){

        if(saveLocally){
            new SimpleTask(LoanSupportDocActivity.this) {
                @Override
                protected void inTask() throws Exception {

                }

                @Override
                protected void afterTask() throws Exception {

                }
            }.setShowProgressBar(true).execute();

        }else{

            String body = "Please download the collated information here:" + mortgageApp.pdfUrl;
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { BankerEmail });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, " Collated information for "+ mortgageApp.applicantName );
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);

            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            }
            catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * isFinishedApplication finishes the activity after saving; isCollate is sent only to the
     * server; currentViewPageIndex names the page to open afterwards, with -1 meaning the next
     * page. Used by Next, Collate, the step indicators and the title-bar dialog.
     */
    public void saveMortgageApplication(final boolean isFinishedApplication, boolean isCollate,int currentViewPageIndex) {
        Calendar cal = Calendar.getInstance();
        Date currentTime = cal.getTime();
        // dateCreate is overwritten with the current time, in Date.toString form, on every save.
        request.dateCreate = currentTime.toString();

        // Local saves insert or update synchronously and set the result to OK. Navigation needs an
        // id, which the insert just assigned. Example: Next on a new application inserts a row,
        // gets an id, and moves to index 1.
        if(saveLocally){
            saveMortgageAppLocally();
            setResult(Activity.RESULT_OK);


            if(isFinishedApplication){
                finish();
            }else{
                // When the target index is -1 the pager advances from the current page; a fixed
                // index lets the step indicators jump directly, for example to step 3 from step 1.
                if(!StringUtil.isNullOrEmpty(request.id)){
                    if(currentViewPageIndex != -1){
                        viewPagerPages.setCurrentItem(currentViewPageIndex, true);
                    }else{
                        viewPagerPages.setCurrentItem(viewPagerPages.getCurrentItem() + 1, true);
                    }


                }
            }

        }else{
            // The server save sends every form field as one JSON string under
            // "mortgageApplication", plus isCollate as "true" or "false".
            Map<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("action", "saveMortgageApplication");

            JSONObject json = new JSONObject();
            try {
                json.put("applicationType", request.applicationType);
                json.put("applicantName", request.applicantName);
                json.put("salutation", request.salutation);
                json.put("applicantEmail", request.applicantEmail);
                json.put("applicantMobileNum", request.applicantMobileNum);
                json.put("citizenshipInd", request.citizenshipInd);
                json.put("employedInd", request.employedInd);
                json.put("loanAmount", request.loanAmount);
                json.put("id", request.id);
                json.put("postalCode", request.postalCode);
                json.put("size", request.size);
                json.put("cdResearchSubtype", request.cdResearchSubtype);
                json.put("crunchResearchStreetId", request.crunchResearchStreetId);
                json.put("unitFloor", request.unitFloor);
                json.put("unitNo", request.unitNo);
                json.put("address", request.address);
                json.put("isCollate", String.valueOf(isCollate));

                // Documents and bank ids go through Jackson to a JSON string and are parsed back
                // into org.json arrays, so they nest as arrays rather than as quoted strings.
                // Empty or null lists are left out.
                if (request.documents != null && request.documents.size() > 0) {
                    String jsonDocString = new ObjectMapper().writeValueAsString(request.documents);
                    JSONArray jsonDocArray = new JSONArray(jsonDocString);
                    json.put("documents", jsonDocArray);
                }

                if (request.selectedBanksId != null && request.selectedBanksId.size() > 0) {
                    String jsonBankIdString = new ObjectMapper().writeValueAsString(request.selectedBanksId);
                    JSONArray jsonBankIdArray = new JSONArray(jsonBankIdString);
                    json.put("selectedBanksId", jsonBankIdArray);
                }

            } catch (JSONException e) {
                // Serialization errors are only logged; whatever was added to json before the
                // failure is still sent.
                e.printStackTrace();
            } catch (JsonGenerationException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The reply's "application" replaces request completely. This branch always advances
            // one page and does not use currentViewPageIndex.
            requestParams.put("mortgageApplication", json.toString());

           new SimpleRequestResponseTask(LoanSupportDocActivity.this, PackageUtil.getBaseUrl(LoanSupportDocActivity.this) + "/mobile/cobroke/mortgageConnect.cobroke", requestParams, "Success",new SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject jsonResponse) throws Exception {
                    setResult(Activity.RESULT_OK);
                    if (isFinishedApplication) {
                        finish();
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<CollateDocumentPO>() {
                        }.getType();
                        // Gson needs the TypeToken type to build a CollateDocumentPO from the JSON
                        // text of "application".
                        CollateDocumentPO collateDocumentPO = (CollateDocumentPO) gson.fromJson(jsonResponse.getString("application"), type);
                        request = collateDocumentPO;
                        if (!StringUtil.isNullOrEmpty(request.id)) {
                            viewPagerPages.setCurrentItem(viewPagerPages.getCurrentItem() + 1, true);
                        }
                    }
                }
            }).setCheckResponse(true).execute();
        }
    }

    /**
     * Updates the row when request already has an id, otherwise inserts it and keeps the returned
     * id, which every later save, document insert and reload depends on.
     */
    private void saveMortgageAppLocally(){
        MortgageAppDataSource dataSource = new MortgageAppDataSource(LoanSupportDocActivity.this);
        if(!StringUtil.isNullOrEmpty(request.id)){
            dataSource.open();
            dataSource.updateMortgageConnect(request);
            dataSource.close();

        }else{
            dataSource.open();
            String id = dataSource.createMortgageApplication(request);
            request.id = id;
            dataSource.close();
        }

    }

    /**
     * Step 1 is always reachable. Steps 2 and 3 need a saved application: without an id the
     * current page is validated and saved with the target index, and the jump happens only after
     * the save assigns an id. The circle and label of a step act the same.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.textViewStep1) {
            viewPagerPages.setCurrentItem(0, true);

        } else if (id == R.id.textViewLabelStep1) {
            viewPagerPages.setCurrentItem(0, true);

        } else if (id == R.id.textViewStep2) {
            if (StringUtil.isNullOrEmpty(request.id)) {
                String validateData = getPageDataViewHandler(viewPagerPages.getCurrentItem()).validateData();
                if(StringUtil.isNullOrEmpty(validateData)){
                    saveMortgageApplication( false, false,1);
                }else{
                    UIUtil.getAlertDialogWithoutTitle(LoanSupportDocActivity.this, validateData).show();
                }
            } else {
                viewPagerPages.setCurrentItem(1, true);
            }

        } else if (id == R.id.textViewLabelStep2) {

            if (StringUtil.isNullOrEmpty(request.id)) {
                String validateData = getPageDataViewHandler(viewPagerPages.getCurrentItem()).validateData();
                if(StringUtil.isNullOrEmpty(validateData)){
                    saveMortgageApplication( false, false,1);
                }else{
                    UIUtil.getAlertDialogWithoutTitle(LoanSupportDocActivity.this, validateData).show();
                }
            } else {
                viewPagerPages.setCurrentItem(1, true);
            }

        } else if (id == R.id.textViewStep3) {

            // Jumping to step 3 from an unsaved application skips step 2 entirely.
            if (StringUtil.isNullOrEmpty(request.id)) {
                String validateData = getPageDataViewHandler(viewPagerPages.getCurrentItem()).validateData();
                if(StringUtil.isNullOrEmpty(validateData)){
                    saveMortgageApplication( false, false,2);
                }else{
                    UIUtil.getAlertDialogWithoutTitle(LoanSupportDocActivity.this, validateData).show();
                }
            } else {
                viewPagerPages.setCurrentItem(2, true);
            }

        } else if (id == R.id.textViewLabelStep3) {
            if (StringUtil.isNullOrEmpty(request.id)) {
                String validateData = getPageDataViewHandler(viewPagerPages.getCurrentItem()).validateData();
                if(StringUtil.isNullOrEmpty(validateData)){
                    saveMortgageApplication( false, false,2);
                }else{
                    UIUtil.getAlertDialogWithoutTitle(LoanSupportDocActivity.this, validateData).show();
                }
            } else {
                viewPagerPages.setCurrentItem(2, true);
            }
        }
    }

    /**
     * Pairs key[i] with value[i] from two parallel resource arrays; the key array's length drives
     * the loop, so the value array needs at least as many entries.
     */
    private void initialPropertyTypes() {

        propertyTypesAll.clear();
        String[] mortgagePropertyTypeKey = getResources().getStringArray(R.array.mortgagePropertyTypeKey);
        String[] mortgagePropertyTypeValue = getResources().getStringArray(R.array.mortgagePropertyTypeValue);
        for (int i = 0; i < mortgagePropertyTypeKey.length; i++) {
            PropertyType propertyType = new PropertyType();
            propertyType.propertySubType = mortgagePropertyTypeKey[i];
            propertyType.name = mortgagePropertyTypeValue[i];
            propertyTypesAll.add(propertyType);
        }

        propertyTypesCurrent.clear();
        propertyTypesCurrent.addAll(propertyTypesAll);
    }

    /**
     * Shows guidance text in a wrap-content popup placed near the tapped icon; each tap creates a
     * new popup.
     */
    private void showSupportingDocs(String textToDisplay, View itemView) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.pop_over_layout, null);

        TextView textViewDescription = (TextView) popupView.findViewById(R.id.textViewDescription);

        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popupView);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewDescription.setText(textToDisplay);


        // The icon's top-left screen position is shifted 30 pixels right and down. Example: an
        // icon at (100, 400) places the popup at (130, 430).
        int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        Point point = new Point();
        point.x = location[0];
        point.y = location[1];

        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, point.x + 30, point.y + 30);
    }


    /**
     * position indexes searchResult. The click listener maps the tapped, possibly filtered,
     * suggestion back to that index by its address. A postalCode in the lookup response replaces
     * the one taken from the suggestion.
     */
    private void clickSearchSuggestion(int position) {

        // Address and postal code are set before the lookup, so they are kept even if the lookup
        // fails.
        request.postalCode = searchResult.get(position).postalCode;
        request.address = searchResult.get(position).address;

        Map<String, String> requestParams = new HashMap<String, String>();
        // The lookup asks by postal code with subtype 0 and skipCommercial "Y"; the reply's "data"
        // object carries the building details.
        requestParams.put("skipCommercial", "Y");
        requestParams.put("postalCode", request.postalCode);
        requestParams.put("subType", "0");

       new SimpleRequestResponseTask(LoanSupportDocActivity.this, PackageUtil.getBaseUrl(LoanSupportDocActivity.this) + "/srx/listing/getAddressByPostalCode/redefinedSearch.srx", requestParams, "data",new SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonResponse) throws Exception {
                setResult(Activity.RESULT_OK);
                String former_propertyType = jsonResponse.getJSONObject("data").getString("propertyType");
                String former_propertySubType = jsonResponse.getJSONObject("data").getString("propertySubType");
                if (jsonResponse.has("data")) {
                    final JSONObject jsonAddress = jsonResponse.getJSONObject("data");
                    // A fresh instance per lookup keeps an earlier address's fields from
                    // surviving; each field is copied only when present and not JSON null.
                    selectedAddressResult = new AddressResult();
                    if (jsonAddress.has("buildingKey") && !jsonAddress.isNull("buildingKey")) {
                        selectedAddressResult.buildingKey = jsonAddress.getString("buildingKey");
                    }
                    if (jsonAddress.has("propertySubType") && !jsonAddress.isNull("propertySubType")) {
                        selectedAddressResult.propertySubType = jsonAddress.getString("propertySubType");
                    }
                    if (jsonAddress.has("propertyType") && !jsonAddress.isNull("propertyType")) {
                        selectedAddressResult.propertyType = jsonAddress.getString("propertyType");
                    }
                    if (jsonAddress.has("buildingNum") && !jsonAddress.isNull("buildingNum")) {
                        selectedAddressResult.buildingNum = jsonAddress.getString("buildingNum");
                    }

                    if (jsonAddress.has("possiblyNoUnit") && !jsonAddress.isNull("possiblyNoUnit")) {
                        selectedAddressResult.possiblyNoUnit = jsonAddress.getBoolean("possiblyNoUnit");
                    }

                    if (jsonAddress.has("postalCode") && !jsonAddress.isNull("postalCode")) {
                        selectedAddressResult.postalCode = jsonAddress.getString("postalCode");
                        request.postalCode = jsonAddress.getString("postalCode");
                    }
                    // Runs whether or not the reply held a postal code, so the field shows either
                    // the looked-up code or the one from the suggestion.
                    editTextPostalCode.setText(request.postalCode);

                }

            }
        }).setCloseWhenError(false).execute();
    }

    /**
     * Returns the display names in propertyTypesCurrent order, the order the spinner positions
     * follow.
     */
    private List<String> getPropertyTypeList() {
        List<String> list = new ArrayList<String>();
        for (PropertyType propertyType : propertyTypesCurrent) {
            list.add(propertyType.name);
        }
        return list;
    }

    /**
     * Maps the spinner position to a subtype key and adjusts the form for it: landed types clear
     * unit and floor, and the size label switches between square metres for HDB and square feet
     * for other types.
     */
    private void selectPropertyType() {
        int selectedType = spinnerPropertyType.getSelectedItemPosition();
        // getSelectedItemPosition returns -1 when nothing is selected, which leaves request
        // unchanged.
        if (selectedType >= 0) {
            request.cdResearchSubtype = propertyTypesCurrent.get(selectedType).propertySubType;
            // The key must parse as an integer for CommonUtil.isLanded and isHDB; the null and
            // empty checks stop parseInt from seeing an empty key.
            if (this.request != null && !StringUtil.isNullOrEmpty(request.cdResearchSubtype) && CommonUtil.isLanded(Integer.parseInt(request.cdResearchSubtype))) {
                this.request.unitNo = null;
                this.request.unitFloor = null;
                editText_Floor.setText("");
                editText_Unit.setText("");
            }

            projectSelected =null;


            if(!StringUtil.isNullOrEmpty(this.request.cdResearchSubtype) && CommonUtil.isHDB(Integer.parseInt(this.request.cdResearchSubtype))){
                textViewLabelSize.setText(getString(R.string.newIndicativeValuation_sizeSqm));

            }else{
                textViewLabelSize.setText(getString(R.string.newIndicativeValuation_sizeSqft));

            }

        }
    }


    /**
     * Turns address typing into server suggestions. Queries shorter than four characters after
     * trimming are ignored; example: "12 A" has four characters and searches, "12A" does not.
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

            String query = s.toString().trim();
            // The query asks for at most 50 suggestions.
            if (query.length() >= 4) {
                Map<String, String> requestParam = new HashMap<String, String>();
                requestParam.put("query", query);
                requestParam.put("limit", "50");

                // The earlier search is asked to cancel before a new one starts, so an older reply
                // is less likely to replace newer suggestions.
                if (taskSearch != null) {
                    taskSearch.cancel(true);
                }
                taskSearch = new SimpleRequestResponseTask(LoanSupportDocActivity.this, PackageUtil.getBaseUrl(LoanSupportDocActivity.this) + "/common/sveMobile.agent?action=searchWithWalkup", requestParam, "data",new SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject jsonResponse) throws Exception {
                        setResult(Activity.RESULT_OK);
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<AddressResult>>() {
                        }.getType();
                        List<AddressResult> autoSuggestionList = gson.fromJson(jsonResponse.getString("data"), type);

                        // An empty reply leaves the previous suggestions and searchResult in
                        // place; a non-empty one replaces both together so their indexes stay
                        // aligned.
                        if (!autoSuggestionList.isEmpty()) {

                            searchResult.clear();
                            List<String> suggestionList = new ArrayList<String>();

                            for (AddressResult result : autoSuggestionList) {
                                searchResult.add(result);
                                suggestionList.add(result.address);
                            }

                            // A new adapter per reply, since ArrayAdapter keeps the list it was
                            // built with.
                            ArrayAdapter<String> adapterSearchResult = new ArrayAdapter<String>(LoanSupportDocActivity.this,
                                    R.layout.autocomplete_result_row_small_font, R.id.textView_row, suggestionList);
                            autoCompleteTextViewSearch.setAdapter(adapterSearchResult);
                            adapterSearchResult.notifyDataSetChanged();
                        }
                    }
                }).setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true);

                taskSearch.execute();
            }

            if(projectSelected != null){
                projectSelected = null;
            }

        }
    }

    /**
     * One spinner entry: propertySubType is the key stored in request.cdResearchSubtype, name is
     * the text shown.
     */
    private class PropertyType {
        private String propertySubType;
        private String name;
    }

    /**
     * Only documentType is read, as the signed form grid's photo type.
     */
    private class applicationFormsPO {
        public String documentType = "SignAppDecForm";
        public String bankName = "";
        public String bankId = "";
    }

    /**
     * Gson fills address and postalCode from the search reply by field name; the building fields
     * come from the postal-code lookup.
     */
    private class AddressResult {
        private String address;
        private String postalCode;
        private String buildingKey;
        private String propertySubType;
        private String propertyType;
        private String buildingNum;
        private Boolean possiblyNoUnit;
    }


    /**
     * Request codes: 9000 camera, 6000 gallery, 2000 Dropbox chooser, 13 a sub-screen whose result
     * is passed on before finishing. The three image codes add items in front of the target grid's
     * add tile and then start uploadMcDocument; a cancelled result adds nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Reset on every result, so only the grid receiving new images is scanned for pending
        // uploads.
        imageItemsToUpload = new ArrayList<ImageItem>();
        Boolean isUploaded = false;
        Integer angle = 0;
        if (requestCode == 9000) {
            if (resultCode == RESULT_OK) {

                // A null angle from ImageUtil becomes 0, so RotateBitmap later receives a number.
                angle = ImageUtil.getAngleForImage(currentImagePath);
                if (angle == null) {
                    angle = 0;
                }
                ImageItem imageItem = new ImageItem(ImageItemType.FROM_CAMERA, currentImagePath, null, null, angle, "", isUploaded);


                // The camera item is tagged with its document type, which becomes docType in the
                // upload and documentType in the stored row.
                if(Mortgage_Document.IC_Passport_Type.equalsIgnoreCase(currentSelectedPhotoType)){
                    imageItem.mortgage_document_type = Mortgage_Document.IC_Passport_Type;
                    int index = ic_passport_adapter.imageItems.size();
                    // index - 1 places the photo just before the add tile; with a grid of [a,
                    // add], size is 2 and the photo goes to index 1, giving [a, photo, add].
                    ic_passport_adapter.imageItems.add(index - 1, imageItem);
                    // Drops any cached thumbnail for this path so the new file is decoded afresh.
                    memoryCache.remove(currentImagePath);
                    ic_passport_adapter.notifyDataSetChanged();
                    // The whole grid is copied, not just the new item; findImageToUpload picks the
                    // new one because the add tile and stored items are filtered out.
                    imageItemsToUpload.addAll(ic_passport_adapter.imageItems);

                }
                else if(Mortgage_Document.Three_Months_Payslip_Type.equalsIgnoreCase(currentSelectedPhotoType)){
                    imageItem.mortgage_document_type = Mortgage_Document.Three_Months_Payslip_Type;
                    int index = three_months_paySlip_adapter.imageItems.size();
                    three_months_paySlip_adapter.imageItems.add(index - 1, imageItem);
                    memoryCache.remove(currentImagePath);
                    three_months_paySlip_adapter.notifyDataSetChanged();
                    imageItemsToUpload.addAll(three_months_paySlip_adapter.imageItems);

                }
                else if(Mortgage_Document.CPF_Type.equalsIgnoreCase(currentSelectedPhotoType)){
                    imageItem.mortgage_document_type = Mortgage_Document.CPF_Type;
                    int index = cpf_adapter.imageItems.size();
                    cpf_adapter.imageItems.add(index - 1, imageItem);
                    memoryCache.remove(currentImagePath);
                    cpf_adapter.notifyDataSetChanged();
                    imageItemsToUpload.addAll(cpf_adapter.imageItems);

                }
                else if(Mortgage_Document.IRAS_Type.equalsIgnoreCase(currentSelectedPhotoType)){
                    imageItem.mortgage_document_type = Mortgage_Document.IRAS_Type;
                    int index = iras_adapter.imageItems.size();
                    iras_adapter.imageItems.add(index - 1, imageItem);
                    memoryCache.remove(currentImagePath);
                    iras_adapter.notifyDataSetChanged();
                    imageItemsToUpload.addAll(iras_adapter.imageItems);

                }
                else if(Mortgage_Document.Current_HDB_Type.equalsIgnoreCase(currentSelectedPhotoType)){
                    imageItem.mortgage_document_type = Mortgage_Document.Current_HDB_Type;
                    int index = hdb_finantial_adapter.imageItems.size();
                    hdb_finantial_adapter.imageItems.add(index - 1, imageItem);
                    memoryCache.remove(currentImagePath);
                    hdb_finantial_adapter.notifyDataSetChanged();
                    imageItemsToUpload.addAll(hdb_finantial_adapter.imageItems);

                }
                else if(Mortgage_Document.Unsecured_Loans_Type.equalsIgnoreCase(currentSelectedPhotoType)){
                    imageItem.mortgage_document_type = Mortgage_Document.Unsecured_Loans_Type;
                    int index = unSecured_loan_adapter.imageItems.size();
                    unSecured_loan_adapter.imageItems.add(index - 1, imageItem);
                    memoryCache.remove(currentImagePath);
                    unSecured_loan_adapter.notifyDataSetChanged();
                    imageItemsToUpload.addAll(unSecured_loan_adapter.imageItems);

                }

                else if(Mortgage_Document.Secured_Loans_Type.equalsIgnoreCase(currentSelectedPhotoType)){
                    imageItem.mortgage_document_type = Mortgage_Document.Secured_Loans_Type;
                    int index = secured_loan_adapter.imageItems.size();
                    secured_loan_adapter.imageItems.add(index - 1, imageItem);
                    memoryCache.remove(currentImagePath);
                    secured_loan_adapter.notifyDataSetChanged();
                    imageItemsToUpload.addAll(secured_loan_adapter.imageItems);

                }

                else if(Mortgage_Document.OTP.equalsIgnoreCase(currentSelectedPhotoType)){
                    imageItem.mortgage_document_type = Mortgage_Document.OTP;
                    int index = option_to_purchase_adapter.imageItems.size();
                    option_to_purchase_adapter.imageItems.add(index - 1, imageItem);
                    memoryCache.remove(currentImagePath);
                    option_to_purchase_adapter.notifyDataSetChanged();
                    imageItemsToUpload.addAll(option_to_purchase_adapter.imageItems);

                }

                else if(Mortgage_Document.Other_Docs_Type.equalsIgnoreCase(currentSelectedPhotoType)){
                    imageItem.mortgage_document_type = Mortgage_Document.Other_Docs_Type;
                    int index = other_documents_adapter.imageItems.size();
                    other_documents_adapter.imageItems.add(index-1, imageItem);
                    memoryCache.remove(currentImagePath);
                    other_documents_adapter.notifyDataSetChanged();
                    imageItemsToUpload.addAll(other_documents_adapter.imageItems);

                }


                else {


                    // An unmatched type keeps its own value as the item's document type, so a
                    // signed form photo is stored under "SignAppDecForm".
                    imageItem.mortgage_document_type = currentSelectedPhotoType;
                    int index = signed_app_form_adapter.imageItems.size();
                    signed_app_form_adapter.imageItems.add(index - 1, imageItem);
                    memoryCache.remove(currentImagePath);
                    signed_app_form_adapter.notifyDataSetChanged();
                    imageItemsToUpload.addAll(signed_app_form_adapter.imageItems);

                }

                // After every pending item is stored, local mode saves request, reloads it from
                // the database and rebuilds the current page, so the grids show the new rows.
                uploadMcDocument(new UploadPhotosInterface() {
                    @Override
                    public void onUploadSuccessfully() {
                        setResult(Activity.RESULT_OK);
                        if( saveLocally){
                            saveMortgageAppLocally();
                            notifyDataSetChanged();
                        }
                    }
                });

            }
        } else if (requestCode == 6000) {
            // currentSelectedPhotoType must be non-null here, since it is compared by calling a
            // method on it; it was set when the add tile was tapped.
            if (resultCode == RESULT_OK) {
                // The picker leaves the chosen paths as a JSON string list under the "tempData"
                // shared-preference key; they are read here rather than from the result intent.
                String currentSelectPhotoListFromGallery = PackageUtil.getValueByKeyFromSharedPreference(this, null, "tempData", null);

                Gson gson = new Gson();
                Type listType = new TypeToken<List<String>>() {
                }.getType();
                List<String> listImage = gson.fromJson(currentSelectPhotoListFromGallery, listType);

                // Files are inserted in list order, each before the add tile. Example: [add] plus
                // files a and b gives [a, add], then [a, b, add].
                if (currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.IC_Passport_Type)) {

                    for (String fileName : listImage) {
                        angle = ImageUtil.getAngleForImage(fileName);
                        if (angle == null) {
                            angle = 0;
                        }
                        ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, fileName, null, null, angle, "", isUploaded);

                        imageItem.mortgage_document_type =Mortgage_Document.IC_Passport_Type;
                        int index = ic_passport_adapter.imageItems.size();
                        // Every gallery item keeps its own rotation angle, read per file above.
                        ic_passport_adapter.imageItems.add(index - 1, imageItem);
                        memoryCache.remove(currentImagePath);
                    }
                    ic_passport_adapter.notifyDataSetChanged();
                    imageItemsToUpload.addAll(ic_passport_adapter.imageItems);
                }
                else if (currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.Three_Months_Payslip_Type)) {

                    for (String fileName : listImage) {
                        angle = ImageUtil.getAngleForImage(fileName);
                        if (angle == null) {
                            angle = 0;
                        }
                        ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, fileName, null, null, angle, "", isUploaded);

                        imageItem.mortgage_document_type =Mortgage_Document.Three_Months_Payslip_Type;
                        int index = three_months_paySlip_adapter.imageItems.size();
                        three_months_paySlip_adapter.imageItems.add(index - 1, imageItem);
                        memoryCache.remove(currentImagePath);
                    }
                    three_months_paySlip_adapter.notifyDataSetChanged();
                    imageItemsToUpload.addAll(three_months_paySlip_adapter.imageItems);
                }
                else if (currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.CPF_Type)) {

                    for (String fileName : listImage) {
                        angle = ImageUtil.getAngleForImage(fileName);
                        if (angle == null) {
                            angle = 0;
                        }
                        ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, fileName, null, null, angle, "", isUploaded);

                        imageItem.mortgage_document_type =Mortgage_Document.CPF_Type;
                        int index = cpf_adapter.imageItems.size();
                        cpf_adapter.imageItems.add(index - 1, imageItem);
                        memoryCache.remove(currentImagePath);
                    }
                    cpf_adapter.notifyDataSetChanged();
                    imageItemsToUpload.addAll(cpf_adapter.imageItems);
                }
                else if (currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.IRAS_Type)) {

                    for (String fileName : listImage) {
                        angle = ImageUtil.getAngleForImage(fileName);
                        if (angle == null) {
                            angle = 0;
                        }
                        ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, fileName, null, null, angle, "", isUploaded);

                        imageItem.mortgage_document_type = Mortgage_Document.IRAS_Type;
                        int index = iras_adapter.imageItems .size();
                        iras_adapter.imageItems.add(index - 1, imageItem);
                        memoryCache.remove(currentImagePath);
                    }
                    iras_adapter.notifyDataSetChanged();
                    imageItemsToUpload.addAll(iras_adapter.imageItems);
                }
                else if (currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.Current_HDB_Type)) {

                    for (String fileName : listImage) {
                        angle = ImageUtil.getAngleForImage(fileName);
                        if (angle == null) {
                            angle = 0;
                        }
                        ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, fileName, null, null, angle, "", isUploaded);

                        imageItem.mortgage_document_type = Mortgage_Document.Current_HDB_Type;
                        int index = hdb_finantial_adapter.imageItems.size();
                        hdb_finantial_adapter.imageItems.add(index - 1, imageItem);
                        memoryCache.remove(currentImagePath);
                    }
                    hdb_finantial_adapter.notifyDataSetChanged();
                    imageItemsToUpload.addAll(hdb_finantial_adapter.imageItems);

                }
                else if (currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.Unsecured_Loans_Type)) {

                    for (String fileName : listImage) {
                        angle = ImageUtil.getAngleForImage(fileName);
                        if (angle == null) {
                            angle = 0;
                        }
                        ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, fileName, null, null, angle, "", isUploaded);

                        imageItem.mortgage_document_type = Mortgage_Document.Unsecured_Loans_Type;
                        int index = unSecured_loan_adapter.imageItems .size();
                        unSecured_loan_adapter.imageItems.add(index - 1, imageItem);
                        memoryCache.remove(currentImagePath);
                    }
                    unSecured_loan_adapter.notifyDataSetChanged();
                    imageItemsToUpload.addAll(unSecured_loan_adapter.imageItems);

                }

                else if (currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.Secured_Loans_Type)) {

                    for (String fileName : listImage) {
                        angle = ImageUtil.getAngleForImage(fileName);
                        if (angle == null) {
                            angle = 0;
                        }
                        ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, fileName, null, null, angle, "", isUploaded);

                        imageItem.mortgage_document_type = Mortgage_Document.Secured_Loans_Type;
                        int index = secured_loan_adapter.imageItems .size();
                        secured_loan_adapter.imageItems.add(index - 1, imageItem);
                        memoryCache.remove(currentImagePath);
                    }
                    secured_loan_adapter.notifyDataSetChanged();
                    imageItemsToUpload.addAll(secured_loan_adapter.imageItems);

                }

                else if (currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.OTP)) {

                    for (String fileName : listImage) {
                        angle = ImageUtil.getAngleForImage(fileName);
                        if (angle == null) {
                            angle = 0;
                        }
                        ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, fileName, null, null, angle, "", isUploaded);

                        imageItem.mortgage_document_type = Mortgage_Document.OTP;
                        int index = option_to_purchase_adapter.imageItems .size();
                        option_to_purchase_adapter.imageItems.add(index - 1, imageItem);
                        memoryCache.remove(currentImagePath);
                    }
                    option_to_purchase_adapter.notifyDataSetChanged();
                    imageItemsToUpload.addAll(option_to_purchase_adapter.imageItems);

                }
                else if (currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.Other_Docs_Type)) {

                    for (String fileName : listImage) {
                        angle = ImageUtil.getAngleForImage(fileName);
                        if (angle == null) {
                            angle = 0;
                        }
                        ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, fileName, null, null, angle, "", isUploaded);

                        imageItem.mortgage_document_type = Mortgage_Document.Other_Docs_Type;
                        int index = other_documents_adapter.imageItems .size();
                        other_documents_adapter.imageItems.add(index - 1, imageItem);
                        memoryCache.remove(currentImagePath);
                    }
                    other_documents_adapter.notifyDataSetChanged();
                    imageItemsToUpload.addAll(other_documents_adapter.imageItems);

                }
                else {
                    for (String fileName : listImage) {
                        angle = ImageUtil.getAngleForImage(fileName);
                        if (angle == null) {
                            angle = 0;
                        }
                        ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, fileName, null, null, angle, "", isUploaded);

                        imageItem.mortgage_document_type = currentSelectedPhotoType;
                        int index = signed_app_form_adapter.imageItems .size();
                        signed_app_form_adapter.imageItems.add(index - 1, imageItem);
                        memoryCache.remove(currentImagePath);
                    }
                    signed_app_form_adapter.notifyDataSetChanged();
                    imageItemsToUpload.addAll(signed_app_form_adapter.imageItems);
                }

                uploadMcDocument(new UploadPhotosInterface() {
                    @Override
                    public void onUploadSuccessfully() {
                        setResult(Activity.RESULT_OK);
                        if(saveLocally){
                            saveMortgageAppLocally();
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }else if(requestCode == 2000){

            if (resultCode == RESULT_OK) {

                // Only a result with a link adds an item; its resource is that link and its
                // thumbnail is the "200x200" entry, or an empty string when no thumbnails came
                // back.
                DbxChooser.Result result = new DbxChooser.Result(data);
                if (result.getLink() != null) {

                    Map<String, Uri> thumbnails = result.getThumbnails();
                    // getThumbnails may return null, which is checked before the lookup.
                    Uri thumbnail = thumbnails == null ? null : thumbnails.get("200x200");
                    ImageItem imageItem = new ImageItem(ImageItemType.FROM_DROPOX, result.getLink().toString(), null,null, 0,thumbnail == null ? "" : thumbnail.toString(),isUploaded);

                    if(Mortgage_Document.IC_Passport_Type.equalsIgnoreCase(currentSelectedPhotoType)){
                        imageItem.mortgage_document_type = Mortgage_Document.IC_Passport_Type;
                        int index = ic_passport_adapter.imageItems.size();
                        ic_passport_adapter.imageItems.add(index - 1, imageItem);

                        imageItemsToUpload.addAll(ic_passport_adapter.imageItems);

                    }
                    else if(Mortgage_Document.Three_Months_Payslip_Type.equalsIgnoreCase(currentSelectedPhotoType)){
                        imageItem.mortgage_document_type = Mortgage_Document.Three_Months_Payslip_Type;
                        int index = three_months_paySlip_adapter.imageItems.size();
                        three_months_paySlip_adapter.imageItems.add(index - 1, imageItem);
                        imageItemsToUpload.addAll(three_months_paySlip_adapter.imageItems);

                    }
                    else if(Mortgage_Document.CPF_Type.equalsIgnoreCase(currentSelectedPhotoType)){
                        imageItem.mortgage_document_type = Mortgage_Document.CPF_Type;
                        int index = cpf_adapter.imageItems.size();
                        cpf_adapter.imageItems.add(index - 1, imageItem);
                        memoryCache.remove(currentImagePath);
                        imageItemsToUpload.addAll(cpf_adapter.imageItems);

                    }
                    else if(Mortgage_Document.IRAS_Type.equalsIgnoreCase(currentSelectedPhotoType)){
                        imageItem.mortgage_document_type = Mortgage_Document.IRAS_Type;
                        int index = iras_adapter.imageItems.size();
                        iras_adapter.imageItems.add(index - 1, imageItem);
                        memoryCache.remove(currentImagePath);
                        imageItemsToUpload.addAll(iras_adapter.imageItems);

                    }
                    else if(Mortgage_Document.Current_HDB_Type.equalsIgnoreCase(currentSelectedPhotoType)){
                        imageItem.mortgage_document_type = Mortgage_Document.Current_HDB_Type;
                        int index = hdb_finantial_adapter.imageItems.size();
                        hdb_finantial_adapter.imageItems.add(index - 1, imageItem);
                        memoryCache.remove(currentImagePath);
                        imageItemsToUpload.addAll(hdb_finantial_adapter.imageItems);

                    }
                    else if(Mortgage_Document.Unsecured_Loans_Type.equalsIgnoreCase(currentSelectedPhotoType)){
                        imageItem.mortgage_document_type = Mortgage_Document.Unsecured_Loans_Type;
                        int index = unSecured_loan_adapter.imageItems.size();
                        unSecured_loan_adapter.imageItems.add(index - 1, imageItem);
                        memoryCache.remove(currentImagePath);
                        imageItemsToUpload.addAll(unSecured_loan_adapter.imageItems);

                    }
                    else if(Mortgage_Document.Secured_Loans_Type.equalsIgnoreCase(currentSelectedPhotoType)){
                        imageItem.mortgage_document_type = Mortgage_Document.Secured_Loans_Type;
                        int index = secured_loan_adapter.imageItems.size();
                        secured_loan_adapter.imageItems.add(index - 1, imageItem);
                        memoryCache.remove(currentImagePath);
                        imageItemsToUpload.addAll(secured_loan_adapter.imageItems);

                    }
                    else if(Mortgage_Document.OTP.equalsIgnoreCase(currentSelectedPhotoType)){
                        imageItem.mortgage_document_type = Mortgage_Document.OTP;
                        int index = option_to_purchase_adapter.imageItems.size();
                        option_to_purchase_adapter.imageItems.add(index - 1, imageItem);
                        memoryCache.remove(currentImagePath);
                        imageItemsToUpload.addAll(option_to_purchase_adapter.imageItems);

                    }
                    else if(Mortgage_Document.Other_Docs_Type.equalsIgnoreCase(currentSelectedPhotoType)){
                        imageItem.mortgage_document_type = Mortgage_Document.Other_Docs_Type;
                        int index = other_documents_adapter.imageItems.size();
                        other_documents_adapter.imageItems.add(index - 1, imageItem);
                        memoryCache.remove(currentImagePath);
                        imageItemsToUpload.addAll(other_documents_adapter.imageItems);

                    }

                    else {


                        imageItem.mortgage_document_type = currentSelectedPhotoType;
                        int index = signed_app_form_adapter.imageItems.size();
                        signed_app_form_adapter.imageItems.add(index - 1, imageItem);
                        memoryCache.remove(currentImagePath);
                        imageItemsToUpload.addAll(signed_app_form_adapter.imageItems);
                    }

                    // Refreshing here rebuilds the grids from request.documents, so the new
                    // Dropbox item leaves the grid at once; it stays in imageItemsToUpload, which
                    // is what uploadMcDocument reads.
                    getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
                }
                // Runs even when the result had no link; the list then holds nothing pending and
                // the callback fires straight away.
                uploadMcDocument(new UploadPhotosInterface() {
                    @Override
                    public void onUploadSuccessfully() {
                        setResult(Activity.RESULT_OK);
                        if(saveLocally){
                            saveMortgageAppLocally();
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
        else if(requestCode == 13){
            // Passes the sub-screen's outcome on as this activity's result and closes, whether or
            // not it succeeded.
            if(resultCode == Activity.RESULT_OK){
                setResult(Activity.RESULT_OK);

            }else{
                setResult(Activity.RESULT_CANCELED);
            }

            finish();
        }

        // The superclass still sees every result, including the codes handled above.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Replaces request with the database copy by id, so request.documents includes the rows just
     * inserted, then rebuilds the current page from it.
     */
    private void notifyDataSetChanged(){

        MortgageAppDataSource dataSource = new MortgageAppDataSource(LoanSupportDocActivity.this);
        dataSource.open();
        System.out.println("requestID notify " + request.id);
        // request.id must be set; it was assigned by the save that ran just before.
        request = dataSource.selectMortgageApplicationByID(request.id);
        dataSource.close();

        getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
    }

    /**
     * Returns the first item, in grid order, that is not the add tile, not a server image and not
     * yet stored; null when none is left or the list is null, which ends the upload chain.
     */
    private ImageItem findImageToUpload() {
        if (imageItemsToUpload != null) {
            for (ImageItem img : imageItemsToUpload) {
                if (img.imageItemType != ImageItemType.FROM_RESOURCE && img.imageItemType != ImageItemType.FROM_SERVER && !img.isUploaded) {
                    return img;
                }
            }
        }
        return null;
    }

    // Uploads pending items one at a time, recursing until none are left, then notifies the callback.
    private void uploadMcDocument(final UploadPhotosInterface uploadPhotosInterface) {

        // A new Volley queue is created on every call, including each recursive one.
        RequestQueue queue = Volley.newRequestQueue(LoanSupportDocActivity.this);

        // Handles one item per call; each success marks it uploaded and calls again, so the chain
        // ends when findImageToUpload returns null and the callback fires.
        final ImageItem itemToUpload = findImageToUpload();
        System.out.println("itemToUpload " + itemToUpload);
        if (itemToUpload != null ) {

            UserDao.getUserId(LoanSupportDocActivity.this);
            // Dropbox items are links, not local files, so the image is downloaded into a bitmap
            // first, off the main thread, and handled once DownloadImageTask finishes.
            if(itemToUpload.imageItemType == ImageItemType.FROM_DROPOX){


                try {
                    URL url = new URL(itemToUpload.resource);
                    DownloadImageTask downloadImageTask =  new DownloadImageTask(new OnTaskCompleted() {
                        @Override
                        public void onTaskCompleted(Bitmap bmp) {
                            if(bmp == null){
                                Log.e("IMAGE_ERROR", "Imagelodater get bitmap not working");
                                UIUtil.getAlertDialog(LoanSupportDocActivity.this, null, "Image loader get bitmap not working ").show();
                            }else{
                                if(saveLocally){
                                    // Locally the bitmap is written into the private
                                    // mortgage_images folder, a row is inserted for request.id,
                                    // and the row read back becomes the item's
                                    // applicationDocumentPO before the next item is processed.
                                    String filePath = SaveImage(bmp);
                                    if (!StringUtil.isNullOrEmpty(filePath)) {
                                        MortgageAppDataSource dataSource = new MortgageAppDataSource(LoanSupportDocActivity.this);
                                        MortgageApplicationDocumentPO document = new MortgageApplicationDocumentPO();
                                        document.documentType = itemToUpload.mortgage_document_type;
                                        document.url = filePath;
                                        document.selectedInd = true;

                                        dataSource.open();
                                        // createMortgageAppDocs returns the new row's id, which is
                                        // then used to read that row back.
                                        MortgageApplicationDocumentPO documentInserted = dataSource.selectMortgageDocumentsByMortgageId(dataSource.createMortgageAppDocs(document,request.id));
                                        dataSource.close();
                                        itemToUpload.applicationDocumentPO = documentInserted;
                                        itemToUpload.isUploaded = true;
                                        uploadMcDocument(uploadPhotosInterface);

                                    }
                                }else {
                                    if (isExternalStorageWritable()) {
                                        System.out.println("Writable");

                                        // In server mode the bitmap goes to a timestamped JPEG at
                                        // quality 90 in external storage before being posted as a
                                        // multipart file.
                                        String root = Environment.getExternalStorageDirectory().toString();
                                        File myDir = new File(root + "/agentconnect/mortgage");
                                        Boolean isDirectoryCreated = myDir.mkdirs();
                                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                                        String imageFileName = "from_dropbox_" + timeStamp + ".jpg";
                                        File imageFile = new File(myDir, imageFileName);
                                        try {
                                            FileOutputStream out = new FileOutputStream(imageFile);
                                            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                            out.flush();
                                            out.close();

                                            if (imageFile.exists()) {
                                                System.out.println("File image " + imageFile);

                                                String userId = UserDao.getUserId(LoanSupportDocActivity.this);
                                                Map<String, String> params = new HashMap<String, String>();
                                                params.put("action", "uploadMcDocument");
                                                params.put("mortgageApplicationId", request.id);
                                                params.put("docType", itemToUpload.mortgage_document_type);
                                                params.put("userId", userId);
                                                // The user id is sent under both "userId" and
                                                // "userid" keys.
                                                params.put("userid", userId);


                                                String url = PackageUtil.getBaseUrl(LoanSupportDocActivity.this) + "/mobile/cobroke/mortgageConnect.cobroke";

                                                MultipartRequest uploadJobImageMultipartRequest = new MultipartRequest(LoanSupportDocActivity.this, url, new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError arg0) {
                                                        System.out.println("error " + arg0.toString());
                                                        UIUtil.getAlertDialog(LoanSupportDocActivity.this, null, "UploadFailed ").show();
                                                    }

                                                }, new Response.Listener<JSONObject>() {

                                                    @Override
                                                    public void onResponse(JSONObject arg0) {

                                                        System.out.println("response uploadDoc " + arg0.toString());
                                                        Type type = new TypeToken<MortgageApplicationDocumentPO>() {
                                                        }.getType();
                                                        try {
                                                            // The reply's "document" becomes the item's
                                                            // applicationDocumentPO, which gives it the id a
                                                            // later delete sends; a parse failure is logged and
                                                            // the item is still marked uploaded.
                                                            itemToUpload.applicationDocumentPO = new Gson().fromJson(arg0.getString("document"), type);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        itemToUpload.isUploaded = true;
                                                        deleteFile(imageFile);
                                                        // The temporary JPEG is removed once the server has
                                                        // it, and the chain moves on to the next item.
                                                        uploadMcDocument(uploadPhotosInterface);
                                                    }
                                                }, imageFile, params);
                                                queue.add(uploadJobImageMultipartRequest);
                                            } else {
                                                UIUtil.getAlertDialog(LoanSupportDocActivity.this, null, "File Creation failed ").show();
                                            }
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        UIUtil.getAlertDialog(LoanSupportDocActivity.this, null, "Unable File Creation ").show();
                                    }
                                }
                            }
                        }
                    });
                    downloadImageTask.execute(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

            }else{
                // Camera and library items are decoded, rotated and re-encoded into a temporary
                // JPEG first.
                final File imageFile = generateAndHandleImage(itemToUpload);
                // An item whose file could not be produced is dropped from the list before
                // recursing, so it is not picked again and the rest still upload.
                if (imageFile == null) {
                    imageItemsToUpload.remove(itemToUpload);
                    uploadMcDocument(uploadPhotosInterface);
                    return;
                }
                if(saveLocally){

                    new SimpleTask(LoanSupportDocActivity.this) {
                        @Override
                        protected void inTask() throws Exception {
                            // Runs in the background task: the temporary JPEG is re-encoded into
                            // the private mortgage_images folder, a document row is inserted, and
                            // the temporary file is removed.
                            String savedFilePath = copyFileFromString(imageFile.getAbsolutePath());
                            if (!StringUtil.isNullOrEmpty(savedFilePath)) {
                                MortgageAppDataSource dataSource = new MortgageAppDataSource(LoanSupportDocActivity.this);
                                MortgageApplicationDocumentPO document = new MortgageApplicationDocumentPO();
                                document.documentType = itemToUpload.mortgage_document_type;
                                document.url = savedFilePath;
                                document.selectedInd = true;

                                dataSource.open();
                                String docId = dataSource.createMortgageAppDocs(document,request.id);
                                System.out.println("requestID" + request.id + " documentID " + docId);
                                MortgageApplicationDocumentPO documentInserted = dataSource.selectMortgageDocumentsByMortgageId(docId);
                                dataSource.close();
                                itemToUpload.applicationDocumentPO = documentInserted;
                                itemToUpload.isUploaded = true;
                                deleteFile(imageFile);
                            }
                        }

                        @Override
                        protected void afterTask() throws Exception {
                            // The next item starts only after the background work completes, so
                            // items are stored strictly one after another.
                            uploadMcDocument(uploadPhotosInterface);
                        }
                    }.setShowProgressBar(true).execute();
                }else{
                    String userId = UserDao.getUserId(LoanSupportDocActivity.this);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "uploadMcDocument");
                    params.put("mortgageApplicationId", request.id);
                    params.put("docType", itemToUpload.mortgage_document_type);
                    params.put("userId", userId);
                    // Same parameters as the Dropbox server upload: action, application id,
                    // document type and the user id under both key spellings.
                    params.put("userid", userId);


                    String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/mortgageConnect.cobroke";

                    MultipartRequest uploadJobImageMultipartRequest = new MultipartRequest(this, url, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            // On failure the temporary file is removed and no further item is
                            // attempted in this run, so the callback does not fire.
                            UIUtil.getAlertDialog(LoanSupportDocActivity.this, null, "UploadFailed ").show();
                            deleteFile(imageFile);
                        }

                    }, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject arg0) {
                            Type type = new TypeToken<MortgageApplicationDocumentPO>() {
                            }.getType();
                            try {
                                itemToUpload.applicationDocumentPO = new Gson().fromJson(arg0.getString("document"), type);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            itemToUpload.isUploaded = true;

                            deleteFile(imageFile);
                            uploadMcDocument(uploadPhotosInterface);
                        }

                    }, imageFile, params);

                    queue.add(uploadJobImageMultipartRequest);
                }



            }
        }else{
            // Nothing left to store, so the callback runs and, in local mode, request is saved and
            // reloaded.
            uploadPhotosInterface.onUploadSuccessfully();
        }
    }

    /**
     * Callback that uploadMcDocument invokes once no pending item remains.
     */
    private interface UploadPhotosInterface {
        public void onUploadSuccessfully();
    }


    /**
     * Deletes only when the file exists; the boolean result of delete is not checked.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Only MEDIA_MOUNTED counts as writable; a read-only mount returns false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }

        return false;
    }

    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

            String realFilePath = cursor.getString(idx);
            cursor.close();
            return realFilePath;
        }


    }

    /**
     * Produces a temporary JPEG for upload. Camera and library files, and Dropbox items with an
     * angle above 0, are decoded through ImageUtil.decodeFile with 300 and 500 and rotated; other
     * Dropbox items come from imageLoader.getBitmap. Returns null when storage is unwritable or
     * writing fails.
     */
    private File generateAndHandleImage(ImageItem imageItem) {
        Bitmap bmp = null;
        if (imageItem.imageItemType == ImageItemType.FROM_CAMERA) {

            String path = imageItem.resource;
            Bitmap bitmap = ImageUtil.decodeFile(new File(path), this, 300, 500);
            bmp = ImageUtil.RotateBitmap(bitmap, imageItem.angle);

        } else if (imageItem.imageItemType == ImageItemType.FROM_DROPOX) {
            // A Dropbox item's angle stays 0 as set in onActivityResult, so in practice its bitmap
            // comes from imageLoader.
            if (imageItem.angle > 0) {
                Bitmap bitmap = ImageUtil.decodeFile(new File(imageItem.resource), this, 300, 500);
                bmp = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
            } else {
                bmp = imageLoader.getBitmap(imageItem.resource);
            }

            if (bmp == null) {
                Log.e("IMAGE_ERROR", "Imagelodater get bitmap not working");
            }

        } else if (imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
            String path = imageItem.resource;
            Bitmap bitmap = ImageUtil.decodeFile(new File(path), this, 300, 500);
            bmp = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
        }
        File imageFile = null;
        // The file goes into the app's external files folder, named by the second it was written,
        // at JPEG quality 50.
        if (isExternalStorageWritable()) {
            File storageDir = getApplicationContext().getExternalFilesDir("/agentconnect/");
            Boolean isDirectoryCreated = storageDir.mkdirs();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            String imageFileName = "imageUploadMortgage" + timeStamp + ".jpg";
            File outputFile = new File(storageDir, imageFileName);
            try {
                FileOutputStream out = new FileOutputStream(outputFile);
                // A null bitmap makes compress throw inside this try, so the method returns null
                // and uploadMcDocument drops the item.
                bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
                out.flush();
                out.close();
                imageFile = outputFile;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            UIUtil.getAlertDialog(LoanSupportDocActivity.this, null, "Unable File Creation").show();
            imageFile = null;
        }
        return imageFile;
    }

    /**
     * Downloads the generated PDF in the background and opens it when done. The PDF folder is
     * emptied first, so only the latest download is kept on the device.
     */
    public void DownloadFile(final String fileURL) {
        new SimpleTask(LoanSupportDocActivity.this) {
            private String fileName;
            @Override
            protected void inTask() throws Exception {


                // getExternalFilesDir may create the folder itself; the loop removes every file
                // already in it.
                File dir = getApplicationContext().getExternalFilesDir("/pdf/agentconnect");
                if (dir.isDirectory()) {
                    String[] children = dir.list();
                    for (int i = 0; i < children.length; i++) {
                        new File(dir, children[i]).delete();
                    }
                }

                File file = getApplicationContext().getExternalFilesDir("/pdf/agentconnect");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The name is "collated_pdf" followed by the day's date in dd-MMM-yyyy form, so a
                // second download on the same day reuses the same name.
                fileName = "collated_pdf" + new SimpleDateFormat("dd-MMM-yyyy").format(Calendar.getInstance().getTime())+".pdf";
                final File outputFile = new File(file, fileName);
                try {
                    outputFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(outputFile);

                    java.net.URL url = new URL(fileURL);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoOutput(false);
                    conn.connect();
                    int conStatus = conn.getResponseCode();
                    System.out.println("conStatus "+conStatus);
                    // Only a 200 reply is copied, in 1024-byte chunks; any other status leaves an
                    // empty file, which is still opened afterwards.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();

                        byte[] buffer = new byte[1024];
                        int bufferLength = 0;
                        while ((bufferLength = inputStream.read(buffer)) > 0) {
                            fos.write(buffer, 0, bufferLength);
                        }
                        fos.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            @Override
            protected void afterTask() throws Exception {
                // Runs after the download on the UI thread, using the name chosen in inTask.
                showPdf(fileName);
            }
        }.execute();
    }

    /**
     * Opens a file from the PDF folder by name, choosing the URI form by platform version.
     */
    public void showPdf(String mFileName) {
        String targetPdf = mFileName;
        File filePath = new File(getApplicationContext().getExternalFilesDir("/pdf/agentconnect/"), targetPdf);

        if (Build.VERSION.SDK_INT >= 24) {
            Uri pdfUri = FileProvider.getUriForFile(
                    LoanSupportDocActivity.this, "sg.eldaza.mobile.fileProvider", filePath);
            viewPdf(pdfUri);

        } else {
            Uri pdfUri = Uri.fromFile(filePath);
            viewPdf(pdfUri);

        }
    }


    /**
     * Opens the PDF in any installed viewer. With none, a dialog offers a store page for a viewer
     * app; if no store app can open it either, a help dialog is shown.
     */
    public void viewPdf(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Content URIs from the FileProvider need a read grant for the receiving app; file URIs on
        // older versions do not.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/pdf");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LoanSupportDocActivity.this, R.style.AlertDialogTheme);
            builder.setTitle(R.string.error_no_application_found);
            builder.setMessage(R.string.msg_download_one_from_android_market);
            // The positive button opens a market: URI for a PDF viewer's store page.
            builder.setPositiveButton(R.string.msg_yes_please,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog, int which) {
                            Intent intent2 = new Intent(Intent.ACTION_VIEW);
                            intent2.setData(Uri.parse("market://details?id=com.adobe.reader"));
                            try {
                                startActivity(intent2);
                            } catch (ActivityNotFoundException ex) {
                                UIUtil.showHelpDialog(LoanSupportDocActivity.this, getString(R.string.app_name),
                                        getString(R.string.error_no_application_found));
                            }
                        }
                    });
            builder.setNegativeButton(R.string.msg_no_thanks, null).create().show();
        }
    }


    /**
     * Names are "Mortgage-" plus a random 0..9999. A name already in use is drawn again, so an
     * image another document row may still point to is not replaced. The path is
     * returned even if writing failed.
     */
    private String SaveImage(Bitmap finalBitmap) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("mortgage_images", Context.MODE_PRIVATE);
        // n is drawn from 0 to 9999; example: 4821 gives "Mortgage-4821.png".
        int n = 10000;
        Random generator = new Random();
        n = generator.nextInt(n);
        String fname = "Mortgage-" + n + ".png";
        File file = new File(directory, fname);
        // Redraws until a free name is found, so the later exists-and-delete check finds nothing
        // to remove.
        while (file.exists()) {
            file = new File(directory, "Mortgage-" + generator.nextInt(10000) + ".png");
        }
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file.getAbsolutePath();
    }

    /**
     * Same random naming; a name already in use is drawn again. The path is
     * returned even when the source was missing or the copy failed.
     */
    private String copyFileFromString(String sourcePath) {

        File sourceFile = new File(sourcePath);
        // The target is the same private mortgage_images folder SaveImage writes to, with .jpg
        // names.
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("mortgage_images", Context.MODE_PRIVATE);
        int n = 10000;
        Random generator = new Random();
        n = generator.nextInt(n);
        String fname = "Mortgage-" + n + ".jpg";
        File file = new File(directory, fname);
        while (file.exists()) {
            file = new File(directory, "Mortgage-" + generator.nextInt(10000) + ".jpg");
        }
        try {
            // copyFile reports only I/O failures by exception; a missing source returns quietly,
            // leaving no file at the returned path.
            copyFile(sourceFile, file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file.getAbsolutePath();
    }

    /**
     * Re-encodes rather than copying bytes: the source is decoded through ImageUtil.decodeFile
     * with 300 and 500, written as JPEG at quality 50, and the bitmap is recycled.
     */
    private void copyFile(File src, File dst) throws IOException {

        // A missing source writes nothing at the destination.
        if(!src.exists()){
            return;
        }
        int n = 300;
        // decode image size
        Bitmap b = ImageUtil.decodeFile(src, this, n, 500);
        try {
            FileOutputStream out = new FileOutputStream(dst);
            b.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();
            b.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public interface OnTaskCompleted{
        void onTaskCompleted(Bitmap bmp);
    }

    /**
     * Fetches the bitmap at the first URL on a background thread and hands it to the listener on
     * the UI thread; the result is null when the connection fails or the bytes do not decode.
     */
    public class DownloadImageTask extends AsyncTask<URL, Void, Bitmap> {

        OnTaskCompleted listener;
        FileCache fileCache;
        public DownloadImageTask(OnTaskCompleted listener) {
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(URL... urls) {
            fileCache = new FileCache(getApplicationContext());
            InputStream inputStream = null;
            try {
                // Only urls[0] is read; further URLs are ignored.
                inputStream = urls[0].openConnection().getInputStream();
                return BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
           // The listener receives null results too and must handle them, as uploadMcDocument does
           // by showing an alert.
           listener.onTaskCompleted(result);
            super.onPostExecute(result);
        }
    }


    /**
     * One adapter per document grid. imageItems is a copy of the list given at construction, and
     * by convention its last entry is the add tile, which every insertion keeps at the end.
     */
    private class PhotoAdapter extends SimpleBaseAdapter {
        Context photo_context;
        /**
         * The grid's document type, copied into currentSelectedPhotoType when its add tile is
         * tapped so returned images land in this grid.
         */
        String currentPhotoType;
        public List<ImageItem> imageItems;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        float covertView = 0 ;
        /**
         * The cell size is worked out once from the screen width here and reused for every cell.
         */
        public PhotoAdapter(List<ImageItem> data, Context context, String photoType) {
            this.photo_context = context;

            imageItems = new ArrayList<ImageItem>();
            imageItems.addAll(data);
            currentPhotoType = photoType;
            display.getMetrics(outMetrics);
            float density  = getResources().getDisplayMetrics().density;
            // cell width in dp for a four-column grid
            covertView =  (outMetrics.widthPixels/density - 12)/4;
        }
        @Override
        public int getCount() {
            return imageItems == null ? 0 : imageItems.size();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                view = View.inflate(LoanSupportDocActivity.this, R.layout.mortgage_document_row, null);

                Resources r = Resources.getSystem();
                // The cell side is covertView minus 8 dp, turned into pixels with the system
                // metrics. Example: a 1080-pixel-wide screen at density 3 is 360 dp, so covertView
                // is (360 - 12) / 4 = 87 dp and each cell is 79 dp, or 237 pixels.
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, covertView - 8, r.getDisplayMetrics());
                view.setLayoutParams(new AbsListView.LayoutParams((int)px,(int)px));
            }

            // Bound on every call, whether the view is new or recycled, since a recycled view may
            // have shown another item.
            final ImageItem imageItem = imageItems.get(position);
            final ImageView imageViewPhoto = (ImageView) view.findViewById(R.id.imageViewValuationPhoto);
            final ImageView imageViewDelete = (ImageView) view.findViewById(R.id.imageViewDelete);

            // Recording the pairing here lets the background thumbnail task check that this view
            // still shows this item before setting its bitmap.
            imageMaps.put(imageViewPhoto, imageItem);

            if (imageItem.imageItemType == ImageItemType.FROM_CAMERA || imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
                // Camera and library items use the memory cache by path; on a miss a thumbnail of
                // 145 by 100 dp is decoded in the background, rotated by the item's angle, and
                // cached for the next bind.
                Bitmap bmp = memoryCache.get(imageItem.resource);
                if (bmp == null) {
                    new SimpleTask(LoanSupportDocActivity.this) {

                        Bitmap bitmap;
                        @Override
                        protected void inTask() throws Exception {
                            bitmap = ImageUtil.getThumbnailFromFile((int) PackageUtil.dpToPixels(LoanSupportDocActivity.this, 145), (int) PackageUtil.dpToPixels(LoanSupportDocActivity.this, 100), imageItem.resource);
                            bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
                            memoryCache.put(imageItem.resource, bitmap);

                        }
                        @Override
                        protected void afterTask() throws Exception {
                            // The view may have been rebound while decoding, so the bitmap is set
                            // only if the map still pairs this view with the same item instance.
                            if (imageViewPhoto != null && imageMaps.containsKey(imageViewPhoto)) {
                                ImageItem finalImageItem = imageMaps.get(imageViewPhoto);
                                if (imageItem == finalImageItem) {
                                    imageViewPhoto.setImageBitmap(bitmap);
                                }
                            }
                        }
                    }.setShowProgressBar(false).execute();
                } else {
                    imageViewPhoto.setImageBitmap(bmp);
                }
                imageViewDelete.setVisibility(View.VISIBLE);
            } else if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
                // Cancelling first stops a pending server load for a recycled view from replacing
                // the upload icon; the add tile has no delete button.
                imageLoader.cancelLoadImage(imageViewPhoto);
                imageViewDelete.setVisibility(View.INVISIBLE);
                imageViewPhoto.setImageResource(Integer.parseInt(imageItem.resource));
            } else if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
                imageViewDelete.setVisibility(View.VISIBLE);
                imageLoader.cancelLoadImage(imageViewPhoto);
                // Spaces in the URL are replaced by %20 before loading.
                imageLoader.DisplayImage(imageItem.resource.replaceAll(" ", "%20"), imageViewPhoto);
            }
            else if (imageItem.imageItemType == ImageItemType.FROM_DROPOX) {
                imageViewDelete.setVisibility(View.VISIBLE);
                    imageLoader.DisplayImage(imageItem.thumbnail.replaceAll(" ", "%20"), imageViewPhoto);

            }


            // Only the add tile reacts to a tap; photo cells do nothing. External storage must be
            // mounted, because picked and captured images go through files there.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
                        if (!Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
                            UIUtil.getAlertDialog(LoanSupportDocActivity.this, getString(R.string.error), getString(R.string.externalStorageNotMounted)).show();
                        } else {
                            // The grid's type is recorded before the picker opens, since
                            // onActivityResult routes the result by it.
                            currentSelectedPhotoType = currentPhotoType;
                            new PhotoPickerDialog(LoanSupportDocActivity.this, LoanSupportDocActivity.this).show();
                        }
                    }

                }
            });

            imageViewDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only stored documents can be deleted; an item still waiting for upload has
                    // no applicationDocumentPO, so its delete button does nothing.
                    if (imageItem.applicationDocumentPO != null) {
                        if (saveLocally) {
                            MortgageAppDataSource dataSource = new MortgageAppDataSource(LoanSupportDocActivity.this);
                            dataSource.open();
                            dataSource.deleteDocument(String.valueOf(imageItem.applicationDocumentPO.id));
                            dataSource.close();

                            if (!StringUtil.isNullOrEmpty(imageItem.applicationDocumentPO.url)) {
                                deleteFile(new File(imageItem.applicationDocumentPO.url));
                            }
                            if (request.documents != null) {
                                request.documents.remove(imageItem.applicationDocumentPO);
                            }
                            // Removal uses the position captured when this cell was bound, which
                            // stays valid because the adapter is notified right after every
                            // removal.
                            PhotoAdapter.this.imageItems.remove(position);
                            PhotoAdapter.this.notifyDataSetChanged();
                        } else {
                            Map<String, String> requestParams = new HashMap<String, String>();
                            requestParams.put("action", "deleteMcDocument");
                            requestParams.put("mortgageApplicationId", String.valueOf(request.id));
                            requestParams.put("docId", String.valueOf(imageItem.applicationDocumentPO.id));
                            // In server mode the grid item is removed only after the server
                            // confirms; request.documents is left as it is until the next save
                            // replaces request.
                            new SimpleRequestResponseTask(LoanSupportDocActivity.this, PackageUtil.getBaseUrl(LoanSupportDocActivity.this) + "/mobile/cobroke/mortgageConnect.cobroke", requestParams, "photos", new SimpleRequestResponseTaskInterface() {
                                @Override
                                public void handleResponse(JSONObject jsonResponse) throws Exception {
                                    setResult(Activity.RESULT_OK);
                                    System.out.println("return " + jsonResponse.toString());
                                    PhotoAdapter.this.imageItems.remove(position);
                                    PhotoAdapter.this.notifyDataSetChanged();
                                }
                            }).setCloseWhenError(false).setCheckResponse(false).execute();
                        }

                    }
                }
            });

            return view;
        }

    }

}
