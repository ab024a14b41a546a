/*
 * Collects an application's supporting documents as images inside the host
 * IPAApplicationFormActivity, with one grid per document type, and saves the application to the
 * server. Each grid is a PhotoAdapter whose last cell is an upload tile; tapping it records the
 * grid's type in currentSelectedPhotoType and opens PhotoPickerDialog, whose camera, library or
 * Dropbox result returns through onActivityResult into the matching adapter. uploadMcDocument then
 * stores the new images one at a time, each as a reduced JPEG in private app storage plus a row in
 * the local MortgageAppDataSource, and loadPhotoData shows those rows again on a later visit.
 * addUpdateMortgageApplication gathers the stored document type numbers into the application,
 * sends it as JSON and picks the next screen from the reply. onCreateView must bind the adapters
 * before loadPhotoData fills them.
 */
package sg.eldaza.mobile.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dropbox.chooser.android.DbxChooser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.IPAApplicationFormActivity;
import sg.eldaza.mobile.activity.LoanSupportDocActivity;
import sg.eldaza.mobile.activity.Mortgage_Financing_Activity;
import sg.eldaza.mobile.activity.Mortgage_Find_Mortgage_Activity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.EmailUtil;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ExpandableHeightGridView;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.ApplicantPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.MortgageApplicationDocumentPO;
import sg.eldaza.mobile.domain.Mortgage_Document;
import sg.eldaza.mobile.image.FileCache;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;
import sg.eldaza.mobile.tasks.SimpleTask;

/**
 * Implements PhotoPickerDialog.ActionsListener so the picker can hand over the camera output path
 * through onClickCamera. The picker's results arrive in onActivityResult, because the dialog is
 * created with this fragment as both of its first two arguments.
 */
public class SupportingDocumentFragment extends Fragment implements PhotoPickerDialog.ActionsListener {
	
	/**
	 * Camera output path handed over by onClickCamera and read back when REQUEST_FROM_CAMERA
	 * returns. The result branches also use it as the key they drop from memoryCache.
	 */
	private String currentImagePath;
	/**
	 * Document type of the grid whose upload tile was tapped last. onActivityResult compares it
	 * against the Mortgage_Document constants to choose the adapter for new images, so it must be
	 * set before any picker result arrives.
	 */
	private String currentSelectedPhotoType;
	/**
	 * One PhotoAdapter per document grid, each created by bindPhotoData. In every adapter the last
	 * item is the upload tile, a FROM_RESOURCE item, and each new image is inserted at size - 1 so
	 * the tile stays last: [a, tile] plus b becomes [a, b, tile]. Which of these exist depends on
	 * the flags bindPhotoData was called with.
	 */
	private PhotoAdapter hdb_finantial_adapter;
	private PhotoAdapter unSecured_loan_adapter;
	private PhotoAdapter secured_loan_adapter;
	private PhotoAdapter three_months_paySlip_adapter;
	private PhotoAdapter cpf_adapter;
	private PhotoAdapter iras_adapter;
	/**
	 * Rebuilt at the start of every onActivityResult and filled with all items of the one adapter
	 * that just received images, tile and older images included. findImageToUpload picks from it
	 * the items that still need storing.
	 */
	private List<ImageItem> imageItemsToUpload;
	private PhotoAdapter saleAndPurchaseAgreement;
	private PhotoAdapter ic_passport_adapter,ic_passport_back_adapter;
	private PhotoAdapter other_documents_adapter;
	/**
	 * Serves as the request code for the banker selection activity and as the dp amount subtracted
	 * in PhotoAdapter's cell width formula.
	 */
	private static final int VIEW_RATE = 10;
	/**
	 * Application being edited. Its documents, applicationMode and ids are set here before
	 * addUpdateMortgageApplication sends it as JSON; the server's reply goes to the host activity,
	 * not back into this field.
	 */
	private ApplicationPO applicantPO;
	/**
	 * Copied from the host in onCreateView; the save reply reads the host's value again rather
	 * than this copy.
	 */
	private int CURRENT_APPLICATION_TYPE=0;
	private TextView txtNricFront;
	private TextView txtNricBack;
	private TextView txtNricToBanker;
	private Button btnSDYes;
	private Button btnSDNo;
	private CheckBox txtSkipForNow;
	private Button btnNxt2,btnNxt;
	private LinearLayout fragment_support_docs;
	/**
	 * True when the host opens the fragment for documents only: all grids are bound at once, the
	 * button reads Done, and saving posts addUpdateDocumentsList instead of
	 * addUpdateMortgageApplication.
	 */
	private boolean gotoSupportingDocs=false;
	/**
	 * Consent notes shown above the grids; onCreateView hides the ones whose document type appears
	 * in the first portfolio consent.
	 */
	private TextView textViewNRICConsent, textViewIRASConsent, textViewPayslips, textViewCPF, textViewHDBFinancial, textViewLoanStatements;
	private ExpandableHeightGridView gridViewICPassportFront, gridViewICPassportBack;
	/**
	 * One grid per document type, each backed by the adapter field for the same type.
	 */
	private ExpandableHeightGridView gridView3_Months_Payslip, gridViewCPF,gridViewIRAS,gridViewHDBFinantialInfo,gridViewUnsecuredLoans,gridViewSecuredLoans, gridViewSaleandPurchaseAgreement, gridViewOtherDocuments;
	/**
	 * Skip prompt shown by the skip checkbox. Its Yes button saves or opens banker selection; No
	 * and the close icon only hide it.
	 */
	private LinearLayout prompt_supporting_document;
	private ImageView crossImageSD;
	/**
	 * Host's application mode flag. Save & Close and the second Next pass it on, and
	 * addUpdateMortgageApplication turns it into applicationMode 2 when true and 1 when false.
	 */
	public boolean isExpress = false;

	/**
	 * Called by uploadMcDocument once no item in imageItemsToUpload is left to store; each picker
	 * branch uses it to relabel the Next button.
	 */
	private static interface UploadPhotosInterface{
		public void onUploadSuccessfully();
	}

    /**
     * Builds the HTML body by concatenating three parts: a greeting with the first argument and a
     * heading naming the application kind, a fixed eight-item list of documents with hints on
     * where to obtain each, and a closing. Appname is inserted exactly as passed, so callers
     * include their own surrounding spaces, as in " Loan ".
     */
    private String createHTMLTemplateFormatEmail(String str_firstname, String str_lastName, String mobileNumber, String Appname) {
        String str_firstLine="Dear "
                +str_firstname
                +","
                +"<br><br><b>Please prepare the following supporting documents in jpg or pdf format  for your "
                +Appname
                +" application to Maybank.</b>";
        String str_firstTable="<br>"
                +"<b>1. NRIC / Passport</b><br>"
                +"<b>2. Payslip (Latest 3 months)</b><br>"
                +"<b>3. CPF (12 months contribution & CPF OA Balance)</b> <br/>"
                +"&nbsp;&nbsp;- Login CPF website > My Account Summary Page > Click here if you have more than 1 property" +
                "<br><b>4. IRAS (1 year NOA / 2 years for commission earners & Property Tax</b> <br/>"
                +"&nbsp;&nbsp;- Login to MyTaxPortal > Correspndence & Notices > Individual Income Tax Letters/Notice > Latest NOA (2 years for self-employed and commission earners)"
                +"<br/><b>5. HDB Financial Info (Only for locals)</b><br/>"
                +"&nbsp;&nbsp;- Login to MyHDBPage > My Flat > Purchased Flat > Financial Info"
                +"<br/><b>6. Unsecured Loans (Credit card & other loans)</b><br/>"
                +"&nbsp;&nbsp;- Latest credit card statements"
                +"<br/><b>7. Secured Loans (Housing loans, secured overdraft)</b><br/>"
                +"&nbsp;&nbsp;- Latest existing housing loan statement"
                +"<br/><b>8. Other Documents (CDP, Rental etc)</b>";
        // The second and third arguments become the two signature lines under Best Regards; the
        // email button passes the logged-in user's name and a phone value.
        String strBestRegards="<br><br>"+"To submit these documents, simply reply to this email with the attachements.<br>"+"Best Regards,<br>"+str_lastName+"<br>"+mobileNumber ;
        return str_firstLine+str_firstTable+strBestRegards;
    }
	/**
	 * Document rows last read from the local database by loadPhotoData. It starts as an empty
	 * list, so the null check there only matters after a query.
	 */
	private List<MortgageApplicationDocumentPO> documentsList = new ArrayList<MortgageApplicationDocumentPO>();
	private ClientPortfolioPO clientPortfolioPO;
	/**
	 * Records which ImageItem each ImageView was bound to last. Grid cells are recycled, so a
	 * thumbnail decoded in the background is applied only if its view still maps to the same item.
	 * Weak keys let discarded views be collected, and the synchronized wrapper covers access from
	 * the background task and the UI thread.
	 */
	private Map<ImageView, ImageItem> imageMaps = Collections.synchronizedMap(new WeakHashMap<ImageView, ImageItem>());
	/**
	 * Decoded thumbnails keyed by local file path, filled by the background task in
	 * PhotoAdapter.getView.
	 */
	private final MemoryCache memoryCache = new MemoryCache();
	/**
	 * Loads remote images for Dropbox thumbnails and server items, and supplies the Dropbox bitmap
	 * in generateAndHandleImage. It is created in onCreateView before any grid binds.
	 */
	private ImageLoader imageLoader;
	private List<Integer> documentList;
	private ClientPortfolioItemPO portfolioItemPO;
	private List<ClientPortfolioConsentPO> portfolioConsentsList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reads the application and portfolio state from the host, which must be an
	 * IPAApplicationFormActivity for the casts to succeed, inflates the layout, wires the buttons
	 * for the current mode, binds the adapters and then loads stored documents into them.
	 * bindPhotoData has to run before loadPhotoData, because loading inserts into the adapters it
	 * creates.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		documentList = new ArrayList<Integer>();
		applicantPO = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
        portfolioConsentsList = ((IPAApplicationFormActivity) getActivity()).getPortfolioConsentsList();
        portfolioItemPO = ((IPAApplicationFormActivity) getActivity()).getClientPortfolioItemPO();
		clientPortfolioPO = ((IPAApplicationFormActivity) getActivity()).getClientPortfolioPO();
		CURRENT_APPLICATION_TYPE=((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
		isExpress = ((IPAApplicationFormActivity) getActivity()).getAPPLICATION_MODE();
		gotoSupportingDocs=((IPAApplicationFormActivity) getActivity()).getIsSupportingDocs();

		//Initialize Empty Application if there are no Applications.
		if (applicantPO== null) {
			applicantPO = new ApplicationPO();
			applicantPO.applicants = new ArrayList<ApplicantPO>();
            if(portfolioConsentsList!=null){
                if(portfolioConsentsList.size()>0){
                    // Only the first consent is linked. portfolioItemPO is dereferenced here, so
                    // it must be non-null whenever the consents list has entries.
                    ClientPortfolioConsentPO clientPortfolioConsentPO = portfolioConsentsList.get(0);
                    applicantPO.clientPortfolioConsentId = clientPortfolioConsentPO.id;
                    applicantPO.clientPortfolioItemId = portfolioItemPO.id;
                }
            }
			applicantPO.applicationType = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
		}else if(applicantPO.id==0){
			applicantPO = new ApplicationPO();
			applicantPO.applicants = new ArrayList<ApplicantPO>();
            if(portfolioConsentsList!=null){
                if(portfolioConsentsList.size()>0){
                    ClientPortfolioConsentPO clientPortfolioConsentPO = portfolioConsentsList.get(0);
                    applicantPO.clientPortfolioConsentId = clientPortfolioConsentPO.id;
                    applicantPO.clientPortfolioItemId = portfolioItemPO.id;
                }
            }
			applicantPO.applicationType = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
		}
		View fragment = inflater.inflate(R.layout.fragment_supporting_document, container, false);

		gridViewICPassportFront = (ExpandableHeightGridView) fragment.findViewById(R.id.gridView_Ic_Passport_Front);
        gridViewICPassportBack = (ExpandableHeightGridView) fragment.findViewById(R.id.gridView_Ic_PassportBack);
		gridView3_Months_Payslip = (ExpandableHeightGridView) fragment.findViewById(R.id.gridView_3_Months_Payslip);
		gridViewCPF= (ExpandableHeightGridView) fragment.findViewById(R.id.gridView_CPF);
		gridViewIRAS= (ExpandableHeightGridView) fragment.findViewById(R.id.gridView_IRAS);
        gridViewHDBFinantialInfo = (ExpandableHeightGridView) fragment.findViewById(R.id.gridView_HDB_Financial);
        gridViewUnsecuredLoans = (ExpandableHeightGridView) fragment.findViewById(R.id.gridView_Unsecured_Loan);
		gridViewSecuredLoans= (ExpandableHeightGridView) fragment.findViewById(R.id.gridView_secured_Loan);
		gridViewSaleandPurchaseAgreement = (ExpandableHeightGridView) fragment.findViewById(R.id.gridView_sale_and_purchase_agreement);
		gridViewOtherDocuments = (ExpandableHeightGridView) fragment.findViewById(R.id.gridView_other_docs);

		textViewNRICConsent = (TextView) fragment.findViewById(R.id.textViewConcentNRC);
		textViewIRASConsent = (TextView) fragment.findViewById(R.id.textViewConcentIRAS);
		textViewPayslips = (TextView) fragment.findViewById(R.id.textViewConcentPayslips);
		textViewCPF = (TextView) fragment.findViewById(R.id.textViewConcentCPF);
		textViewHDBFinancial = (TextView) fragment.findViewById(R.id.textViewConcentHDB);
		textViewLoanStatements = (TextView) fragment.findViewById(R.id.textViewConcentOtherLoans);

		fragment_support_docs = (LinearLayout) fragment.findViewById(R.id.fragment_support_docs);
		prompt_supporting_document = (LinearLayout) fragment.findViewById(R.id.prompt_supporting_document);
		txtNricToBanker = (TextView) fragment.findViewById(R.id.txtNricToBanker);
		btnNxt = (Button) fragment.findViewById(R.id.btnNext);
		btnNxt2 = (Button) fragment.findViewById(R.id.btnNext2);
		txtSkipForNow = (CheckBox) fragment.findViewById(R.id.txtSkipForNow);
		txtNricBack = (TextView) fragment.findViewById(R.id.txtNricBack);
		txtNricFront = (TextView) fragment.findViewById(R.id.txtNricFront);
		crossImageSD =(ImageView) fragment.findViewById(R.id.crossImageSD);
		btnSDNo =(Button)fragment.findViewById(R.id.btnSDNo);
		btnSDYes =(Button)fragment.findViewById(R.id.btnSDYes);

		// The close icon and the No button both only hide the skip prompt; nothing is saved.
		crossImageSD.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			prompt_supporting_document.setVisibility(View.GONE);
			}
		});
		btnSDNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			prompt_supporting_document.setVisibility(View.GONE);
			}
		});
		// Confirming the skip prompt. For application types 2 and 5 in mode 1 the application is
		// saved with exist false, and the reply moves the host to its next form step. Every other
		// case opens banker selection with request code VIEW_RATE, carrying the application, its
		// type and the portfolio data as extras.
		btnSDYes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(applicantPO.applicationType==2 || applicantPO.applicationType==5){
					if(applicantPO.applicationMode==1){
						addUpdateMortgageApplication(false,false);
					}else{
						Intent findMortgageIntentExpress = new Intent(getActivity(), Mortgage_Find_Mortgage_Activity.class);
						findMortgageIntentExpress.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
						findMortgageIntentExpress.putExtra("APPLICATION_PO", applicantPO);
						findMortgageIntentExpress.putExtra("APP_TYPE", applicantPO.applicationType);
						// The consents list is cast to Serializable for the extra, so the host
						// must supply a serializable List implementation or the cast throws
						// ClassCastException.
						findMortgageIntentExpress.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
						findMortgageIntentExpress.putExtra("portfolioItems", portfolioItemPO);
						startActivityForResult(findMortgageIntentExpress, VIEW_RATE);
					}
				}else{
					Intent findMortgageIntent = new Intent(getActivity(), Mortgage_Find_Mortgage_Activity.class);
					findMortgageIntent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
					findMortgageIntent.putExtra("APPLICATION_PO", applicantPO);
					findMortgageIntent.putExtra("APP_TYPE", applicantPO.applicationType);
					findMortgageIntent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					findMortgageIntent.putExtra("portfolioItems", portfolioItemPO);
					startActivityForResult(findMortgageIntent, VIEW_RATE);
				}
			}
		});


		// Documents-only mode: every section is shown at once, and the button reads Done and saves
		// straight away.
		if(gotoSupportingDocs){
			btnNxt.setText("Done");
			fragment_support_docs.setVisibility(View.VISIBLE);
			gridViewICPassportBack.setVisibility(View.VISIBLE);
			gridViewICPassportFront.setVisibility(View.VISIBLE);
			textViewNRICConsent.setVisibility(View.VISIBLE);
			txtNricToBanker .setVisibility(View.VISIBLE);
			txtNricBack.setVisibility(View.VISIBLE);
			txtNricFront .setVisibility(View.VISIBLE);
			btnNxt .setVisibility(View.VISIBLE);
			// These adapters are replaced by the bindPhotoData call further down, which runs
			// before loadPhotoData fills them.
			bindPhotoData(false, true);
			btnNxt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// exist is false, but gotoSupportingDocs is true, so the reply leads to the
					// financing activity rather than the next form step.
					addUpdateMortgageApplication(false,true);
				}
			});
		} else {
			// Form mode. In express mode, applicationMode 2, Next saves immediately; otherwise it
			// swaps the identity section for the remaining document grids, the skip checkbox and
			// the second Next button, without saving.
			btnNxt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(applicantPO.applicationMode==2){
						System.out.println("Express Form");
						addUpdateMortgageApplication(false,true);
					}else{
						gridViewICPassportBack.setVisibility(View.GONE);
						gridViewICPassportFront .setVisibility(View.GONE);
						textViewNRICConsent .setVisibility(View.GONE);
						txtNricToBanker .setVisibility(View.GONE);
						txtNricBack.setVisibility(View.GONE);
						txtNricFront.setVisibility(View.GONE);
						btnNxt.setVisibility(View.GONE);
						gridViewICPassportBack.setVisibility(View.GONE);
						txtSkipForNow.setVisibility(View.VISIBLE);
						btnNxt2.setVisibility(View.VISIBLE);
						fragment_support_docs.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		// Tapping the skip checkbox only shows the prompt; its checked state is not read in this
		// class.
		txtSkipForNow .setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prompt_supporting_document .setVisibility(View.VISIBLE);
			}
		});

		// Second Next. Types 2 and 5 save with exist false when not express; express, and every
		// other type, go to banker selection, which here also receives the isExpress extra.
		btnNxt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(applicantPO.applicationType==2 || applicantPO.applicationType==5){
					if(isExpress == false){
						addUpdateMortgageApplication(false,false);
					}else{
						Intent findMortgageIntentExpress = new Intent(getActivity(), Mortgage_Find_Mortgage_Activity.class);
						findMortgageIntentExpress.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
						findMortgageIntentExpress.putExtra("APPLICATION_PO", applicantPO);
						findMortgageIntentExpress.putExtra("APP_TYPE", applicantPO.applicationType);
						findMortgageIntentExpress.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
						findMortgageIntentExpress.putExtra("portfolioItems", portfolioItemPO);
						findMortgageIntentExpress.putExtra("isExpress", isExpress);
						startActivityForResult(findMortgageIntentExpress, VIEW_RATE);
					}
				}else{
					Intent findMortgageIntent = new Intent(getActivity(), Mortgage_Find_Mortgage_Activity.class);
					findMortgageIntent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
					findMortgageIntent.putExtra("APPLICATION_PO", applicantPO);
					findMortgageIntent.putExtra("APP_TYPE", applicantPO.applicationType);
					findMortgageIntent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					findMortgageIntent.putExtra("portfolioItems", portfolioItemPO);
					findMortgageIntent.putExtra("isExpress", isExpress);
					startActivityForResult(findMortgageIntent, VIEW_RATE);
				}
			}
		});
		// Needed before any grid cell binds, since getView calls it for upload tiles, Dropbox
		// items and server items.
		imageLoader = new ImageLoader(getActivity(), "listing");
		imageItemsToUpload=new ArrayList<ImageItem>();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Save & Close passes exist true, so after the reply the financing activity opens instead
		// of the next form step.
		fragment.findViewById(R.id.btnSaveAndClose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addUpdateMortgageApplication(true, isExpress);
			}
		});
		// Documents-only mode binds all ten grids in one call. Form mode binds the two identity
		// grids and then the other eight, which also leaves all ten adapters set.
		if(gotoSupportingDocs){
			bindPhotoData(false, true);
		}else{
			bindPhotoData(true, false);
			bindPhotoData(false, false);
		}
		// Must follow bindPhotoData, since it inserts stored documents before each adapter's
		// upload tile.
		loadPhotoData();

		// The info icons get listeners only if the documents section is already visible at this
		// point; revealing it later through Next does not attach them.
		if(fragment_support_docs.getVisibility() == View.VISIBLE){
			fragment.findViewById(R.id.imgCPFInfo).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UIUtil.getAlertDialog(getActivity(), "CPF Info", "Login CPF website > My Account Summary Page> Click here if you have more than 1 property").show();
				}
			});

			fragment.findViewById(R.id.imgIRASInfo).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
						UIUtil.getAlertDialog(getActivity(), "IRAS", "Login to MyTaxPortal > Correspndence & Notices >Individual Income Tax Letters/Notice > Latest NOA (2 years for self-employted and commission earners)").show();
				}
			});

			fragment.findViewById(R.id.imgFinancialInfo).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UIUtil.getAlertDialog(getActivity(), "HDB Financial Info", "Login to MyHDBPage > My Flat > Purchased Flat> Financial Info").show();
				}
			});

			fragment.findViewById(R.id.imgUnsecuredInfo).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UIUtil.getAlertDialog(getActivity(), "Unsecured Loans", "Latest credit card statements").show();
				}
			});

			fragment.findViewById(R.id.imgsecuredInfo).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UIUtil.getAlertDialog(getActivity(), "Secured Loans", "Latest existing housing loan statement").show();
				}
			});

			fragment.findViewById(R.id.img3monthsPayslipInfo).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UIUtil.getAlertDialog(getActivity(), "Payslip", "Latest 3 months PaySlip").show();
				}
			});
		}
		// Emails the client the document checklist. The recipient is the last applicant flagged
		// mainApplicantInd; the heading says Loan for type 2 and IPA for every other type, and
		// stays empty when there are no applicants.
		fragment.findViewById(R.id.emailClentOnRequiredDocs).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
                ApplicantPO primary_applicant = null;
                String Appname="";
                if((applicantPO!=null) && (applicantPO.applicants!=null) && (applicantPO.applicants.size() > 0)){
                    for (ApplicantPO applicant : applicantPO.applicants) {
                        if (applicant.mainApplicantInd) {
                            primary_applicant = applicant;
                        }
                    }
                    if (2 == applicantPO.applicationType) {
                        Appname=" Loan ";
                    } else {
                        Appname=" IPA ";
                    }
                }
                if(primary_applicant!= null) {
                    // salutation_key and salutation_value are parallel arrays. The applicant's
                    // salutation code, converted to text, is matched against the keys ignoring
                    // case, and the value at the same index is used, with the last match winning.
                    // With no match the greeting begins with an empty salutation followed by a
                    // space.
                    String []salutation_key = getResources().getStringArray(R.array.salutation_key);
                    String []salutation_value = getResources().getStringArray(R.array.salutation_value);
                    String salutation = "";
                    for (int i = 0; i < salutation_key.length; i++) {
                        if (salutation_key[i].equalsIgnoreCase(String.valueOf(primary_applicant.salutation))) {
                            salutation = salutation_value[i];
                        }
                    }
                    // The greeting is salutation, given name and surname joined by single spaces;
                    // the logged-in user's name signs the mail.
                    String str_mail_body1 = createHTMLTemplateFormatEmail(salutation + " " + primary_applicant.givenName + " " + primary_applicant.surname, UserDao.getUserName(getActivity()), "XXXXX", Appname);
                    String str_receiptent_mail_id;
                    str_receiptent_mail_id = primary_applicant.email;
                    EmailUtil.sendHTMLEmail(getActivity(), str_receiptent_mail_id, "SRX Mortgage Connect - Required Documents", str_mail_body1);
                } else {
                    // With no main applicant the mail has an empty greeting name and goes to a
                    // fixed recipient.
                    String str_mail_body1 = createHTMLTemplateFormatEmail("", UserDao.getUserName(getActivity()), "XXXXX", Appname);
                    String str_receiptent_mail_id = "receipent@mail.com";
                    EmailUtil.sendHTMLEmail(getActivity(), str_receiptent_mail_id, "SRX Mortgage Connect - Required Documents", str_mail_body1);
                }

			}
		});

		//Hide the consent notes of document types listed in the first portfolio consent
		if(portfolioConsentsList != null && portfolioConsentsList.size()>0){
			ClientPortfolioConsentPO ccPo = portfolioConsentsList.get(0);
			// Each numeric type is turned into text to compare with the string constants; a type
			// other than these six leaves every note visible.
			for(int docType : ccPo.items){
				String docTypeInKey = String.valueOf(docType);
				if(docTypeInKey.equalsIgnoreCase(Mortgage_Document.IC_Passport_Type)){
					textViewNRICConsent.setVisibility(View.GONE);
				}else if(docTypeInKey.equalsIgnoreCase(Mortgage_Document.CPF_Type)){
					textViewCPF.setVisibility(View.GONE);
				}else if(docTypeInKey.equalsIgnoreCase(Mortgage_Document.Three_Months_Payslip_Type)){
					textViewPayslips.setVisibility(View.GONE);
				}else if(docTypeInKey.equalsIgnoreCase(Mortgage_Document.IRAS_Type)){
					textViewIRASConsent.setVisibility(View.GONE);
				}else if(docTypeInKey.equalsIgnoreCase(Mortgage_Document.Current_HDB_Type)){
					textViewHDBFinancial.setVisibility(View.GONE);
				}else if(docTypeInKey.equalsIgnoreCase(Mortgage_Document.Secured_Loans_Type)){
					textViewLoanStatements.setVisibility(View.GONE);
				}
			}
		}

		return fragment;
	}
	/**
	 * Reads the stored document rows for the host's current application from the local database
	 * and inserts each into the adapter of its type, just before the upload tile. It takes the
	 * application from the host rather than the fragment's applicantPO, and both identity adapters
	 * must exist because they are notified without a null check. With no application the previous
	 * documentsList, empty at first, is used.
	 */
	public void loadPhotoData() {
        ApplicationPO po = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
        MortgageAppDataSource datasource = new MortgageAppDataSource(getActivity());
        // The data source is opened only around the query and closed right after it, so nothing is
        // held open while the grids update.
        datasource.open();
        if(po!=null){
            documentsList = datasource.selectMortgageDocumentsByPortfolioItemId(String.valueOf(po.clientPortfolioItemId));
        }
        datasource.close();
        // A null query result becomes an empty list, so the size check below never meets null.
        if(documentsList==null){
            documentsList = new ArrayList<MortgageApplicationDocumentPO>();
        }
		  if(documentsList != null && documentsList.size()>0){
                  // At least one stored document relabels the form-mode button Next;
                  // documents-only mode keeps Done.
                  if(!gotoSupportingDocs){
                      btnNxt.setText("Next");
                  }
                  for (MortgageApplicationDocumentPO mortgagePo : documentsList) {
					// Each row is matched ignoring case against the Mortgage_Document constants,
					// and a row of any other type is skipped. Example: one CPF row into a CPF
					// adapter holding [tile] gives [cpf row, tile].
					if(Mortgage_Document.IC_TYPE_FRONT.equalsIgnoreCase(mortgagePo.documentType)){ //FRONT
						ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, mortgagePo.url, mortgagePo, 0, "", true);
						ic_passport_adapter.imageItems.add(ic_passport_adapter.imageItems.size()-1,imageItem);
					}else if(Mortgage_Document.IC_TYPE_BACK.equalsIgnoreCase(mortgagePo.documentType)){ //BACK
                        ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, mortgagePo.url, mortgagePo, 0, "", true);
                        ic_passport_back_adapter.imageItems.add(ic_passport_back_adapter.imageItems.size()-1,imageItem);
					}else if(Mortgage_Document.Three_Months_Payslip_Type.equalsIgnoreCase(mortgagePo.documentType)){ //3_MONTH_PAYSLIP
						ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, mortgagePo.url, mortgagePo, 0, "", true);
						three_months_paySlip_adapter.imageItems.add(three_months_paySlip_adapter.imageItems.size()-1,imageItem);
					}else if(Mortgage_Document.CPF_Type.equalsIgnoreCase(mortgagePo.documentType)){ // CPF
						ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, mortgagePo.url, mortgagePo, 0, "", true);
						cpf_adapter.imageItems.add(cpf_adapter.imageItems.size()-1, imageItem);
					}else if(Mortgage_Document.IRAS_Type.equalsIgnoreCase(mortgagePo.documentType)){    ///IRAS
						ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, mortgagePo.url, mortgagePo, 0, "", true);
						iras_adapter.imageItems.add(iras_adapter.imageItems.size()-1, imageItem);
					}else if( Mortgage_Document.Current_HDB_Type.equalsIgnoreCase(mortgagePo.documentType)){  // CURRENT_HDB_FINANCIAL
						ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, mortgagePo.url, mortgagePo, 0, "", true);
						hdb_finantial_adapter.imageItems.add(hdb_finantial_adapter.imageItems.size()-1, imageItem);
					}else if( Mortgage_Document.Unsecured_Loans_Type.equalsIgnoreCase(mortgagePo.documentType)){// CURRENT_UNSECURED_LOANS
						ImageItem imageItem = new ImageItem( ImageItemType.FROM_LIBRARY, mortgagePo.url, mortgagePo, 0, "", true);
						unSecured_loan_adapter.imageItems.add(unSecured_loan_adapter.imageItems.size()-1, imageItem);
					}else if(Mortgage_Document.Secured_Loans_Type.equalsIgnoreCase(mortgagePo.documentType)){   //  CURRENT_SECURED_LOANS
						ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, mortgagePo.url, mortgagePo, 0, "", true);
						secured_loan_adapter.imageItems.add(secured_loan_adapter.imageItems.size()-1, imageItem);
					}else if (Mortgage_Document.SaleAndPurchaseAgreement.equalsIgnoreCase(mortgagePo.documentType)){//SaleAndPurchaseAgreement
						ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, mortgagePo.url, mortgagePo, 0, "", true);
						saleAndPurchaseAgreement.imageItems.add(saleAndPurchaseAgreement.imageItems.size()-1, imageItem);
					}else if(Mortgage_Document.Other_Docs_Type.equalsIgnoreCase(mortgagePo.documentType)){ //OTHER_DOCUMENTS
						ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, mortgagePo.url, mortgagePo, 0, "", true);
						other_documents_adapter.imageItems.add(other_documents_adapter.imageItems.size() - 1, imageItem);
					}

				// These refreshes run once per row. The identity adapters are always refreshed;
				// the others only when the application is neither mode 2 nor type 5, and only if
				// they exist.
				ic_passport_adapter.notifyDataSetChanged();
                ic_passport_back_adapter.notifyDataSetChanged();

				if(po.applicationMode!=2 && po.applicationType!=5){
					if(three_months_paySlip_adapter!=null) three_months_paySlip_adapter.notifyDataSetChanged();
					if(cpf_adapter!=null)  cpf_adapter.notifyDataSetChanged();
					if(iras_adapter!=null) iras_adapter.notifyDataSetChanged();
					if(hdb_finantial_adapter!=null)  hdb_finantial_adapter.notifyDataSetChanged();
					if(unSecured_loan_adapter!=null) unSecured_loan_adapter.notifyDataSetChanged();
					if(secured_loan_adapter!=null) secured_loan_adapter.notifyDataSetChanged();
					if(saleAndPurchaseAgreement!=null) saleAndPurchaseAgreement.notifyDataSetChanged();
					if(other_documents_adapter!=null) other_documents_adapter.notifyDataSetChanged();
				}

			}
		}
	}
	/**
	 * Creates a fresh adapter for each grid in the chosen set and attaches it, discarding whatever
	 * the previous adapter held. isOldFormat binds only the two identity grids, isNewFormat,
	 * checked only when isOldFormat is false, binds all ten, and both false binds the eight
	 * non-identity grids. Every adapter starts with one item, the upload tile, built from the
	 * upload icon's resource id stored as text.
	 */
	public void bindPhotoData(boolean isOldFormat , boolean isNewFormat) {
		if(isOldFormat){
			List<ImageItem> ic_passport_photos = new ArrayList<ImageItem>();
			ic_passport_photos.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
			ic_passport_adapter = new PhotoAdapter(ic_passport_photos, getActivity(), Mortgage_Document.IC_TYPE_FRONT);
			gridViewICPassportFront.setExpanded(true);
            gridViewICPassportFront.setAdapter(ic_passport_adapter);
            ic_passport_adapter.notifyDataSetChanged();

			List<ImageItem> ic_passport_photosBack = new ArrayList<ImageItem>();
			ic_passport_photosBack.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
			ic_passport_back_adapter = new PhotoAdapter(ic_passport_photosBack, getActivity(), Mortgage_Document.IC_TYPE_BACK);
			gridViewICPassportBack.setExpanded(true);
			gridViewICPassportBack.setAdapter(ic_passport_back_adapter);
			ic_passport_back_adapter.notifyDataSetChanged();
		}else if(isNewFormat){
			List<ImageItem> ic_passport_photos = new ArrayList<ImageItem>();
			ic_passport_photos.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
			ic_passport_adapter = new PhotoAdapter(ic_passport_photos, getActivity(), Mortgage_Document.IC_TYPE_FRONT);
			gridViewICPassportFront.setExpanded(true);
			gridViewICPassportFront.setAdapter(ic_passport_adapter);
			ic_passport_adapter.notifyDataSetChanged();

			List<ImageItem> ic_passport_photosBack = new ArrayList<ImageItem>();
			ic_passport_photosBack.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
			ic_passport_back_adapter = new PhotoAdapter(ic_passport_photosBack, getActivity(), Mortgage_Document.IC_TYPE_BACK);
			gridViewICPassportBack.setExpanded(true);
			gridViewICPassportBack.setAdapter(ic_passport_back_adapter);
			ic_passport_back_adapter.notifyDataSetChanged();


			// The remaining eight document types follow the same pattern: a list holding only the
			// tile, a new adapter with its type, and the grid set to use it.
			List<ImageItem> payslip_photos = new ArrayList<ImageItem>();
			payslip_photos.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
			three_months_paySlip_adapter = new PhotoAdapter(payslip_photos, getActivity(), Mortgage_Document.Three_Months_Payslip_Type);
			gridView3_Months_Payslip.setExpanded(true);
			gridView3_Months_Payslip.setAdapter(three_months_paySlip_adapter);
			three_months_paySlip_adapter.notifyDataSetChanged();

			List<ImageItem> cpf_photos = new ArrayList<ImageItem>();
			cpf_photos.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
			cpf_adapter= new PhotoAdapter(cpf_photos, getActivity(), Mortgage_Document.CPF_Type);
			gridViewCPF.setExpanded(true);
			gridViewCPF.setAdapter(cpf_adapter);
			cpf_adapter.notifyDataSetChanged();

			List<ImageItem> IRAS_photos = new ArrayList<ImageItem>();
			IRAS_photos.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
			iras_adapter= new PhotoAdapter(IRAS_photos, getActivity(), Mortgage_Document.IRAS_Type);
			gridViewIRAS.setExpanded(true);
			gridViewIRAS.setAdapter(iras_adapter);
			iras_adapter.notifyDataSetChanged();


			List<ImageItem> hdbFinantial_photos = new ArrayList<ImageItem>();
			hdbFinantial_photos.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
			hdb_finantial_adapter= new PhotoAdapter(hdbFinantial_photos, getActivity(), Mortgage_Document.Current_HDB_Type);
			gridViewHDBFinantialInfo.setExpanded(true);
			gridViewHDBFinantialInfo.setAdapter(hdb_finantial_adapter);
			hdb_finantial_adapter.notifyDataSetChanged();


			List<ImageItem> UnsecureLoan_photos = new ArrayList<ImageItem>();
			UnsecureLoan_photos.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
			unSecured_loan_adapter= new PhotoAdapter(UnsecureLoan_photos, getActivity(), Mortgage_Document.Unsecured_Loans_Type);
			gridViewUnsecuredLoans.setExpanded(true);
			gridViewUnsecuredLoans.setAdapter(unSecured_loan_adapter);
			unSecured_loan_adapter.notifyDataSetChanged();

			List<ImageItem> secure_Loan_photos = new ArrayList<ImageItem>();
			secure_Loan_photos.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
			secured_loan_adapter= new PhotoAdapter(secure_Loan_photos, getActivity(), Mortgage_Document.Secured_Loans_Type);
			gridViewSecuredLoans.setExpanded(true);
			gridViewSecuredLoans.setAdapter(secured_loan_adapter);
			secured_loan_adapter.notifyDataSetChanged();

			List<ImageItem> saleAndPurchase_photos = new ArrayList<ImageItem>();
			saleAndPurchase_photos.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
			saleAndPurchaseAgreement = new PhotoAdapter(saleAndPurchase_photos, getActivity(),Mortgage_Document.SaleAndPurchaseAgreement);
			gridViewSaleandPurchaseAgreement.setExpanded(true);
			gridViewSaleandPurchaseAgreement.setAdapter(saleAndPurchaseAgreement);
			saleAndPurchaseAgreement.notifyDataSetChanged();

			List<ImageItem> other_documents_photos = new ArrayList<ImageItem>();
			other_documents_photos.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
			other_documents_adapter = new PhotoAdapter(other_documents_photos, getActivity(),Mortgage_Document.Other_Docs_Type);
			gridViewOtherDocuments.setExpanded(true);
			gridViewOtherDocuments.setAdapter(other_documents_adapter);


		}else{
			// Second half of form mode: only the eight non-identity grids are bound, and the
			// identity adapters from the earlier isOldFormat call are kept.
			List<ImageItem> payslip_photos = new ArrayList<ImageItem>();
			payslip_photos.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
			three_months_paySlip_adapter = new PhotoAdapter(payslip_photos, getActivity(), Mortgage_Document.Three_Months_Payslip_Type);
			gridView3_Months_Payslip.setExpanded(true);
			gridView3_Months_Payslip.setAdapter(three_months_paySlip_adapter);
			three_months_paySlip_adapter.notifyDataSetChanged();

			List<ImageItem> cpf_photos = new ArrayList<ImageItem>();
			cpf_photos.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
			cpf_adapter= new PhotoAdapter(cpf_photos, getActivity(), Mortgage_Document.CPF_Type);
			gridViewCPF.setExpanded(true);
			gridViewCPF.setAdapter(cpf_adapter);
			cpf_adapter.notifyDataSetChanged();

			List<ImageItem> IRAS_photos = new ArrayList<ImageItem>();
			IRAS_photos.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
			iras_adapter= new PhotoAdapter(IRAS_photos, getActivity(), Mortgage_Document.IRAS_Type);
			gridViewIRAS.setExpanded(true);
			gridViewIRAS.setAdapter(iras_adapter);
			iras_adapter.notifyDataSetChanged();


			List<ImageItem> hdbFinantial_photos = new ArrayList<ImageItem>();
			hdbFinantial_photos.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
			hdb_finantial_adapter= new PhotoAdapter(hdbFinantial_photos, getActivity(), Mortgage_Document.Current_HDB_Type);
			gridViewHDBFinantialInfo.setExpanded(true);
			gridViewHDBFinantialInfo.setAdapter(hdb_finantial_adapter);
			hdb_finantial_adapter.notifyDataSetChanged();


			List<ImageItem> UnsecureLoan_photos = new ArrayList<ImageItem>();
			UnsecureLoan_photos.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
			unSecured_loan_adapter= new PhotoAdapter(UnsecureLoan_photos, getActivity(), Mortgage_Document.Unsecured_Loans_Type);
			gridViewUnsecuredLoans.setExpanded(true);
			gridViewUnsecuredLoans.setAdapter(unSecured_loan_adapter);
			unSecured_loan_adapter.notifyDataSetChanged();

			List<ImageItem> secure_Loan_photos = new ArrayList<ImageItem>();
			secure_Loan_photos.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
			secured_loan_adapter= new PhotoAdapter(secure_Loan_photos, getActivity(), Mortgage_Document.Secured_Loans_Type);
			gridViewSecuredLoans.setExpanded(true);
			gridViewSecuredLoans.setAdapter(secured_loan_adapter);
			secured_loan_adapter.notifyDataSetChanged();

			List<ImageItem> saleAndPurchase_photos = new ArrayList<ImageItem>();
			saleAndPurchase_photos.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
			saleAndPurchaseAgreement = new PhotoAdapter(saleAndPurchase_photos, getActivity(),Mortgage_Document.SaleAndPurchaseAgreement);
			gridViewSaleandPurchaseAgreement.setExpanded(true);
			gridViewSaleandPurchaseAgreement.setAdapter(saleAndPurchaseAgreement);
			saleAndPurchaseAgreement.notifyDataSetChanged();

			List<ImageItem> other_documents_photos = new ArrayList<ImageItem>();
			other_documents_photos.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
			other_documents_adapter = new PhotoAdapter(other_documents_photos, getActivity(),Mortgage_Document.Other_Docs_Type);
			gridViewOtherDocuments.setExpanded(true);
			gridViewOtherDocuments.setAdapter(other_documents_adapter);
		}
	}

	/**
	 * Backs one document grid. Each cell is a square sized from the screen width and shows an
	 * image chosen by the item's source. Only the upload tile opens the picker, and delete removes
	 * both the local database row and the stored file.
	 */
	private class PhotoAdapter extends SimpleBaseAdapter {
		/**
		 * Public so the fragment can insert into it directly; those callers then call
		 * notifyDataSetChanged themselves.
		 */
		public List<ImageItem> imageItems;
		Context photo_context;
		Display display = getActivity().getWindowManager().getDefaultDisplay(); 
		DisplayMetrics outMetrics = new DisplayMetrics();
		/**
		 * Document type this grid collects, copied into currentSelectedPhotoType when its tile is
		 * tapped.
		 */
		String currentPhotoType;
		/**
		 * Cell width in dp before the 8 dp inner margin: a quarter of the screen width in dp after
		 * subtracting VIEW_RATE and 2.
		 */
		float possiblecovertView=0;

		public PhotoAdapter(List<ImageItem> imageItems, Context context, String photoType) {
			photo_context = context;
			// The adapter copies the list it is handed, so later changes to the caller's list do
			// not reach the grid.
			this.imageItems = new ArrayList<ImageItem>();
			this.imageItems.addAll(imageItems);
			this.currentPhotoType=photoType;
			display.getMetrics(outMetrics);
			float density = getResources().getDisplayMetrics().density;
			// Example: a 1080 px wide screen at density 3 is 360 dp, so (360 - 10 - 2) / 4 gives
			// 87 dp, and getView makes each cell 87 - 8 = 79 dp square.
			possiblecovertView = (outMetrics.widthPixels/density-VIEW_RATE-2)/4;
		}

		public int getCount() {
			return imageItems == null ? 0 : imageItems.size();
		}


		/**
		 * Reuses convertView when given one; only new cells are inflated and sized. Every call
		 * rebinds the item, the image and both click listeners, so the listeners always capture
		 * the current position and item.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.mortgage_document_row, null);
				Resources r = Resources.getSystem();
				// The dp width is converted with the system resources' metrics, not the app's. At
				// density 3 the 79 dp from the constructor example becomes 237 px, used for both
				// width and height to make square cells.
				float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,possiblecovertView-8, r.getDisplayMetrics());
				AbsListView.LayoutParams imageParams = new AbsListView.LayoutParams((int) width, (int) width);
				convertView.setLayoutParams(imageParams);
			}

			final ImageItem item = imageItems.get(position);
			final ImageView image = (ImageView) convertView.findViewById(R.id.imageViewValuationPhoto);
			final ImageView delete = (ImageView) convertView.findViewById(R.id.imageViewDelete);
			// Recorded before any load starts, so the background task below can tell whether this
			// view was rebound in the meantime.
			imageMaps.put(image, item);
			if (item.imageItemType == ImageItemType.FROM_CAMERA || item.imageItemType == ImageItemType.FROM_LIBRARY) {
				// Local images use a thumbnail cached by file path; a cache miss decodes it off
				// the UI thread.
				Bitmap bitmap = memoryCache.get(item.resource);
				if (bitmap == null) {
                    new SimpleTask(getActivity()) {
						private Bitmap bitmap;
						@Override
						protected void inTask() throws Exception {
							// Decoded to fit 145 by 100 dp converted to pixels, rotated by the
							// item's stored angle, and cached under the same path key.
							bitmap = ImageUtil.getThumbnailFromFile((int) PackageUtil.dpToPixels(getActivity(), 145), (int) PackageUtil.dpToPixels(getActivity(), 100),item.resource);
							bitmap = ImageUtil.RotateBitmap(bitmap, item.angle);
							memoryCache.put(item.resource, bitmap);
						}

						@Override
                        protected void afterTask() throws Exception {
							// Applies the bitmap only if the view is still bound to this exact
							// item; a recycled cell now showing something else keeps its own
							// image.
							if (image != null && imageMaps.containsKey(image) && item == imageMaps.get(image)) {
								image.setImageBitmap(bitmap);
							}
						}
					}.setShowProgressBar(false).execute();
				} else {
					image.setImageBitmap(bitmap);
				}
				delete.setVisibility(View.VISIBLE);
			} else if (item.imageItemType == ImageItemType.FROM_RESOURCE) {
				// The tile may sit in a recycled cell that had a remote load pending; cancelling
				// it keeps that load from replacing the upload icon. The resource text is parsed
				// back into the drawable id.
				imageLoader.cancelLoadImage(image);
				delete.setVisibility(View.INVISIBLE);
				image.setImageResource(Integer.parseInt(item.resource));
			} else if(item.imageItemType == ImageItemType.FROM_DROPOX){
				delete.setVisibility(View.VISIBLE);
				// Dropbox items show the chooser's thumbnail URL with spaces encoded as %20, while
				// the full link stays in resource for storing.
				imageLoader.DisplayImage(item.thumbnail.replaceAll(" ", "%20"), image);
			}else if (item.imageItemType == ImageItemType.FROM_SERVER){
				delete.setVisibility(View.VISIBLE);
				// Cancels any earlier load on this view before starting the one for the server
				// URL.
				imageLoader.cancelLoadImage(image);
				imageLoader.DisplayImage(item.resource.replaceAll(" ", "%20"), image);
			}
			if (item.applicationDocumentPO != null) {
				Boolean selectedInd = item.applicationDocumentPO.selectedInd;
			}
			// Only the placeholder cell reacts to a tap. It needs mounted external storage
			// ("mounted" is the value of Environment.MEDIA_MOUNTED). It records this grid's type
			// so the picker's result is routed to this adapter, then opens the picker.
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (item.imageItemType == ImageItemType.FROM_RESOURCE) {
						if (!"mounted".equalsIgnoreCase(Environment.getExternalStorageState())) {
							UIUtil.getAlertDialog(getActivity(), getString(R.string.error), getString(R.string.externalStorageNotMounted)).show();
						} else {
							currentSelectedPhotoType=currentPhotoType;
							new PhotoPickerDialog(SupportingDocumentFragment.this, SupportingDocumentFragment.this, getActivity()).show();
						}
					} 
				}
				
			});

			// Only items backed by a stored document record react to delete; an image whose
			// storing has not finished ignores the tap. The record is deleted by id, then the file
			// at its url if one is set, and the item is removed at the position captured when the
			// cell was bound before the grid refreshes.
			delete.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (item.applicationDocumentPO != null) {
						MortgageAppDataSource datasource = new MortgageAppDataSource(getActivity());
						datasource.open();
						datasource.deleteDocument(String.valueOf(item.applicationDocumentPO.id));
						datasource.close();
						if(!StringUtil.isNullOrEmpty(item.applicationDocumentPO.url)){
							File fdelete = new File(item.applicationDocumentPO.url);
							deleteFile(fdelete);
						}
						imageItems.remove(position);
						notifyDataSetChanged();
					}

				}
			});
			return convertView;
		}
	}

	/**
	 * Handles the three picker outcomes. Each adds the new images to the adapter matching
	 * currentSelectedPhotoType, fills imageItemsToUpload with that adapter's items and starts
	 * uploadMcDocument, whose callback relabels the button. A result code other than RESULT_OK
	 * adds nothing and starts no upload.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		System.out.println("Activity Result Fragment"+requestCode);
		// Reset on every result, so only the adapter touched by this result is scanned for items
		// to store.
		imageItemsToUpload = new ArrayList<ImageItem>();
		if (requestCode == PhotoPickerDialog.REQUEST_FROM_CAMERA) {
			if (resultCode == getActivity().RESULT_OK) {
				// Rotation comes from ImageUtil.getAngleForImage for the captured file; null
				// becomes 0, so the item always carries an angle.
				Integer angle = ImageUtil.getAngleForImage(currentImagePath);
				if (angle == null) {
					angle = 0;
				}
				// The path was stored by onClickCamera before the camera opened.
				ImageItem imageItem = new ImageItem(ImageItemType.FROM_CAMERA, currentImagePath, null, null, angle, "", false);
				if(Mortgage_Document.IC_TYPE_FRONT.equalsIgnoreCase(currentSelectedPhotoType)){ //FRONT
					imageItem.mortgage_document_type=Mortgage_Document.IC_TYPE_FRONT;
					int size = ic_passport_adapter.imageItems.size();
					ic_passport_adapter.imageItems.add(size - 1, imageItem);
					// Drops any thumbnail cached under this path, so getView decodes the new file
					// instead of showing an earlier image saved at the same path.
					memoryCache.remove(currentImagePath);
					ic_passport_adapter.notifyDataSetChanged();
					// The whole list is added, tile and older images included; findImageToUpload
					// skips the tile and anything already flagged isUploaded.
					imageItemsToUpload.addAll(ic_passport_adapter.imageItems);
				}else if(Mortgage_Document.IC_TYPE_BACK.equalsIgnoreCase(currentSelectedPhotoType)){ //BACK
					imageItem.mortgage_document_type=Mortgage_Document.IC_TYPE_BACK;
					int size = ic_passport_back_adapter.imageItems.size();
					ic_passport_back_adapter.imageItems.add(size - 1, imageItem);
					memoryCache.remove(currentImagePath);
					ic_passport_back_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(ic_passport_back_adapter.imageItems);
				}else if(Mortgage_Document.Three_Months_Payslip_Type.equalsIgnoreCase(currentSelectedPhotoType)){ //3_MONTH_PAYSLIP
					imageItem.mortgage_document_type=Mortgage_Document.Three_Months_Payslip_Type;
					int size = three_months_paySlip_adapter.imageItems.size();
					three_months_paySlip_adapter.imageItems.add(size - 1, imageItem);
					memoryCache.remove(currentImagePath);
					three_months_paySlip_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(three_months_paySlip_adapter.imageItems);
				}else if(Mortgage_Document.CPF_Type.equalsIgnoreCase(currentSelectedPhotoType)){ // CPF
					imageItem.mortgage_document_type=Mortgage_Document.CPF_Type;
					int size = cpf_adapter.imageItems.size();
					cpf_adapter.imageItems.add(size - 1, imageItem);
					memoryCache.remove(currentImagePath);
					cpf_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(cpf_adapter.imageItems);
				}else if(Mortgage_Document.IRAS_Type.equalsIgnoreCase(currentSelectedPhotoType)){    ///IRAS
					imageItem.mortgage_document_type=Mortgage_Document.IRAS_Type;
					int size = iras_adapter.imageItems.size();
					iras_adapter.imageItems.add(size - 1, imageItem);
					memoryCache.remove(currentImagePath);
					iras_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(iras_adapter.imageItems);
				}else if(Mortgage_Document.Current_HDB_Type.equalsIgnoreCase(currentSelectedPhotoType)){  // CURRENT_HDB_FINANCIAL
					imageItem.mortgage_document_type=Mortgage_Document.Current_HDB_Type;
					int size = hdb_finantial_adapter.imageItems.size();
					hdb_finantial_adapter.imageItems.add(size - 1, imageItem);
					memoryCache.remove(currentImagePath);
					hdb_finantial_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(hdb_finantial_adapter.imageItems);
				}else if(Mortgage_Document.Unsecured_Loans_Type.equalsIgnoreCase(currentSelectedPhotoType)){// CURRENT_UNSECURED_LOANS
					imageItem.mortgage_document_type= Mortgage_Document.Unsecured_Loans_Type;
					int size = unSecured_loan_adapter.imageItems.size();
					unSecured_loan_adapter.imageItems.add(size - 1, imageItem);
					memoryCache.remove(currentImagePath);
					unSecured_loan_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(unSecured_loan_adapter.imageItems);
				}else if(Mortgage_Document.Secured_Loans_Type.equalsIgnoreCase(currentSelectedPhotoType)){   //  CURRENT_SECURED_LOANS
					imageItem.mortgage_document_type=Mortgage_Document.Secured_Loans_Type;
					int size = secured_loan_adapter.imageItems.size();
					secured_loan_adapter.imageItems.add(size - 1, imageItem);
					memoryCache.remove(currentImagePath);
					secured_loan_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(secured_loan_adapter.imageItems);
				}else if (Mortgage_Document.SaleAndPurchaseAgreement.equalsIgnoreCase(currentSelectedPhotoType)){//SaleAndPurchaseAgreement
					imageItem.mortgage_document_type=Mortgage_Document.SaleAndPurchaseAgreement;
					int size = saleAndPurchaseAgreement.imageItems.size();
					saleAndPurchaseAgreement.imageItems.add(size - 1, imageItem);
					memoryCache.remove(currentImagePath);
					saleAndPurchaseAgreement.notifyDataSetChanged();
					imageItemsToUpload.addAll(saleAndPurchaseAgreement.imageItems);
				}else if(Mortgage_Document.Other_Docs_Type.equalsIgnoreCase(currentSelectedPhotoType)){ //OTHER_DOCUMENTS
					imageItem.mortgage_document_type=Mortgage_Document.Other_Docs_Type;
					int size = other_documents_adapter.imageItems.size();
					other_documents_adapter.imageItems.add(size - 1, imageItem);
					memoryCache.remove(currentImagePath);
					other_documents_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(other_documents_adapter.imageItems);
				}

				// In documents-only mode the button keeps its Done label; otherwise it becomes
				// Next once every new image is stored.
				uploadMcDocument(new UploadPhotosInterface() {
					@Override
					public void onUploadSuccessfully() {
						if(!gotoSupportingDocs){
							btnNxt.setText("Next");
						}
					}
				});
			}
		}else if (requestCode == PhotoPickerDialog.REQUEST_FROM_PHOTO_LIBRARY) {
			if (resultCode == getActivity().RESULT_OK) {
				// The library selection is read from the tempData shared preference as a JSON
				// array of file paths and parsed with Gson into a list of strings.
				String mPath = PackageUtil.getValueByKeyFromSharedPreference(getActivity(), null, "tempData",	null);
				Gson gson = new Gson();
				Type type = new TypeToken<List<String>>() {
				}.getType();
				List<String> loadedMultiGallery = gson.fromJson(mPath, type);

				// currentSelectedPhotoType is dereferenced here, so a tile must have been tapped
				// before this result. With an unrecognised type nothing is added, and the upload
				// then runs over an empty list and calls back at once.
				if(currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.IC_TYPE_FRONT)){ //FRONT
					// Each selected path becomes its own item, in selection order, inserted before
					// the tile: picking p1 and p2 into [tile] gives [p1, p2, tile]. The grid is
					// refreshed once after the loop.
					for (String string : loadedMultiGallery) {
						Integer angle = ImageUtil.getAngleForImage(string);
						if (angle == null) {
							angle = 0;
						}
						ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, string, null, null, angle, "", false);
						imageItem.mortgage_document_type=Mortgage_Document.IC_TYPE_FRONT;
						int size = ic_passport_adapter.imageItems.size();
						ic_passport_adapter.imageItems.add(size - 1, imageItem);
						memoryCache.remove(currentImagePath);
					}
					ic_passport_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(ic_passport_adapter.imageItems);
				}else if(currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.IC_TYPE_BACK)){ //BACK
					for (String string : loadedMultiGallery) {
						Integer angle = ImageUtil.getAngleForImage(string);
						if (angle == null) {
							angle = 0;
						}
						ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, string, null, null, angle, "", false);
						imageItem.mortgage_document_type=Mortgage_Document.IC_TYPE_BACK;
						int size = ic_passport_back_adapter.imageItems.size();
						ic_passport_back_adapter.imageItems.add(size - 1, imageItem);
						memoryCache.remove(currentImagePath);
					}
					ic_passport_back_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(ic_passport_back_adapter.imageItems);
				}else if(currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.Three_Months_Payslip_Type)){ //3_MONTH_PAYSLIP
					for (String string : loadedMultiGallery) {
						Integer angle = ImageUtil.getAngleForImage(string);
						if (angle == null) {
							angle = 0;
						}
						ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, string, null, null, angle, "", false);
						imageItem.mortgage_document_type=Mortgage_Document.Three_Months_Payslip_Type;
						int size = three_months_paySlip_adapter.imageItems.size();
						three_months_paySlip_adapter.imageItems.add(size - 1, imageItem);
						memoryCache.remove(currentImagePath);
					}
					three_months_paySlip_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(three_months_paySlip_adapter.imageItems);
				}else if(currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.CPF_Type)){ // CPF
					for (String string : loadedMultiGallery) {
						Integer angle = ImageUtil.getAngleForImage(string);
						if (angle == null) {
							angle = 0;
						}
						ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, string, null, null, angle, "", false);
						imageItem.mortgage_document_type=Mortgage_Document.CPF_Type;
						int size = cpf_adapter.imageItems.size();
						cpf_adapter.imageItems.add(size - 1, imageItem);
						memoryCache.remove(currentImagePath);
					}
					cpf_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(cpf_adapter.imageItems);
				}else if(currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.IRAS_Type)){    ///IRAS
					for (String string : loadedMultiGallery) {
						Integer angle = ImageUtil.getAngleForImage(string);
						if (angle == null) {
							angle = 0;
						}
						ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, string, null, null, angle, "", false);
						imageItem.mortgage_document_type=Mortgage_Document.IRAS_Type;
						int size = iras_adapter.imageItems.size();
						iras_adapter.imageItems.add(size - 1, imageItem);
						memoryCache.remove(currentImagePath);
					}
					iras_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(iras_adapter.imageItems);
				}else if(currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.Current_HDB_Type)){  // CURRENT_HDB_FINANCIAL
					for (String string : loadedMultiGallery) {
						Integer angle = ImageUtil.getAngleForImage(string);
						if (angle == null) {
							angle = 0;
						}
						ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, string, null, null, angle, "", false);
						imageItem.mortgage_document_type= Mortgage_Document.Current_HDB_Type;
						int size = hdb_finantial_adapter.imageItems.size();
						hdb_finantial_adapter.imageItems.add(size - 1, imageItem);
						memoryCache.remove(currentImagePath);
					}
					hdb_finantial_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(hdb_finantial_adapter.imageItems);
				}else if(currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.Unsecured_Loans_Type)){// CURRENT_UNSECURED_LOANS
					for (String string : loadedMultiGallery) {
						Integer angle = ImageUtil.getAngleForImage(string);
						if (angle == null) {
							angle = 0;
						}
						ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, string, null, null, angle, "", false);
						imageItem.mortgage_document_type=Mortgage_Document.Unsecured_Loans_Type;
						int size = unSecured_loan_adapter.imageItems.size();
						unSecured_loan_adapter.imageItems.add(size - 1, imageItem);
						memoryCache.remove(currentImagePath);
					}
					unSecured_loan_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(unSecured_loan_adapter.imageItems);
				}else if(currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.Secured_Loans_Type)){   //  CURRENT_SECURED_LOANS
					for (String string : loadedMultiGallery) {
						Integer angle = ImageUtil.getAngleForImage(string);
						if (angle == null) {
							angle = 0;
						}
						ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, string, null, null, angle, "", false);
						imageItem.mortgage_document_type=Mortgage_Document.Secured_Loans_Type;
						int size = secured_loan_adapter.imageItems.size();
						secured_loan_adapter.imageItems.add(size - 1, imageItem);
						memoryCache.remove(currentImagePath);
					}
					secured_loan_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(secured_loan_adapter.imageItems);
				}else if (currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.SaleAndPurchaseAgreement)){//SaleAndPurchaseAgreement
					for (String string : loadedMultiGallery) {
						Integer angle = ImageUtil.getAngleForImage(string);
						if (angle == null) {
							angle = 0;
						}
						ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, string, null, null, angle, "", false);
						imageItem.mortgage_document_type=Mortgage_Document.SaleAndPurchaseAgreement;
						int size = saleAndPurchaseAgreement.imageItems.size();
						saleAndPurchaseAgreement.imageItems.add(size - 1, imageItem);
						memoryCache.remove(currentImagePath);
					}
					saleAndPurchaseAgreement.notifyDataSetChanged();
					imageItemsToUpload.addAll(saleAndPurchaseAgreement.imageItems);
				}
				else if(currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.Other_Docs_Type)){ //OTHER DOCUMENTS
					for (String string : loadedMultiGallery) {
						Integer angle = ImageUtil.getAngleForImage(string);
						if (angle == null) {
							angle = 0;
						}
						ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, string, null, null, angle, "", false);
						imageItem.mortgage_document_type=Mortgage_Document.Other_Docs_Type;
						int size = other_documents_adapter.imageItems.size();
						other_documents_adapter.imageItems.add(size - 1, imageItem);
						memoryCache.remove(currentImagePath);
					}
					other_documents_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(other_documents_adapter.imageItems);
				}
				// Here the label becomes Next in either mode, unlike the camera branch.
				uploadMcDocument(new UploadPhotosInterface() {
					@Override
					public void onUploadSuccessfully() {
						btnNxt.setText("Next");
					}
				});
			}
		}else if (requestCode == PhotoPickerDialog.DBX_CHOOSER_REQUEST ) {
			if (resultCode == getActivity().RESULT_OK) {
				// The Dropbox chooser result is read from the returned intent. Only a non-null
				// link adds an item, and its 200x200 thumbnail URL is taken from the thumbnails
				// map for display.
				DbxChooser.Result result = new DbxChooser.Result(returnedIntent);
				if (result.getLink() != null) {
					Map<String, Uri> thumbnails = result.getThumbnails();
					ImageItem imageItem = new ImageItem(ImageItemType.FROM_DROPOX,result.getLink().toString(), null, null, 0, thumbnails.get("200x200").toString(),false);

					if(Mortgage_Document.IC_TYPE_FRONT.equalsIgnoreCase(currentSelectedPhotoType)){ //FRONT
						imageItem.mortgage_document_type=Mortgage_Document.IC_TYPE_FRONT;
						int size = ic_passport_adapter.imageItems.size();
						ic_passport_adapter.imageItems.add(size - 1, imageItem);
						imageItemsToUpload.addAll(ic_passport_adapter.imageItems);
					}else if(Mortgage_Document.IC_TYPE_BACK.equalsIgnoreCase(currentSelectedPhotoType)){ //BACK
						imageItem.mortgage_document_type=Mortgage_Document.IC_TYPE_BACK;
						int size = ic_passport_back_adapter.imageItems.size();
						ic_passport_back_adapter.imageItems.add(size - 1, imageItem);
						imageItemsToUpload.addAll(ic_passport_back_adapter.imageItems);
					}else if(Mortgage_Document.Three_Months_Payslip_Type.equalsIgnoreCase(currentSelectedPhotoType)){ //3_MONTH_PAYSLIP
						imageItem.mortgage_document_type=Mortgage_Document.Three_Months_Payslip_Type;
						int size = three_months_paySlip_adapter.imageItems.size();
						three_months_paySlip_adapter.imageItems.add(size - 1, imageItem);
						imageItemsToUpload.addAll(three_months_paySlip_adapter.imageItems);
					}else if(Mortgage_Document.CPF_Type.equalsIgnoreCase(currentSelectedPhotoType)){ // CPF
						imageItem.mortgage_document_type=Mortgage_Document.CPF_Type;
						int size = cpf_adapter.imageItems.size();
						cpf_adapter.imageItems.add(size - 1, imageItem);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(cpf_adapter.imageItems);
					}else if(Mortgage_Document.IRAS_Type.equalsIgnoreCase(currentSelectedPhotoType)){    ///IRAS
						imageItem.mortgage_document_type=Mortgage_Document.IRAS_Type;
						int size = iras_adapter.imageItems.size();
						iras_adapter.imageItems.add(size - 1, imageItem);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(iras_adapter.imageItems);
					}else if(Mortgage_Document.Current_HDB_Type.equalsIgnoreCase(currentSelectedPhotoType)){  // CURRENT_HDB_FINANCIAL
						imageItem.mortgage_document_type=Mortgage_Document.Current_HDB_Type;
						int size = hdb_finantial_adapter.imageItems.size();
						hdb_finantial_adapter.imageItems.add(size - 1, imageItem);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(hdb_finantial_adapter.imageItems);
					}else if(Mortgage_Document.Unsecured_Loans_Type.equalsIgnoreCase(currentSelectedPhotoType)){// CURRENT_UNSECURED_LOANS
						imageItem.mortgage_document_type= Mortgage_Document.Unsecured_Loans_Type;
						int size = unSecured_loan_adapter.imageItems.size();
						unSecured_loan_adapter.imageItems.add(size - 1, imageItem);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(unSecured_loan_adapter.imageItems);
					}else if(Mortgage_Document.Secured_Loans_Type.equalsIgnoreCase(currentSelectedPhotoType)){   //  CURRENT_SECURED_LOANS
						imageItem.mortgage_document_type=Mortgage_Document.Secured_Loans_Type;
						int size = secured_loan_adapter.imageItems.size();
						secured_loan_adapter.imageItems.add(size - 1, imageItem);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(secured_loan_adapter.imageItems);
					}else if (Mortgage_Document.SaleAndPurchaseAgreement.equalsIgnoreCase(currentSelectedPhotoType)){//SaleAndPurchaseAgreement
						imageItem.mortgage_document_type=Mortgage_Document.SaleAndPurchaseAgreement;
						int size = saleAndPurchaseAgreement.imageItems.size();
						saleAndPurchaseAgreement.imageItems.add(size - 1, imageItem);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(saleAndPurchaseAgreement.imageItems);
					}else if(Mortgage_Document.Other_Docs_Type.equalsIgnoreCase(currentSelectedPhotoType)){ //OTHER_DOCUMENTS
						imageItem.mortgage_document_type=Mortgage_Document.Other_Docs_Type;
						int size = other_documents_adapter.imageItems.size();
						other_documents_adapter.imageItems.add(size - 1, imageItem);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(other_documents_adapter.imageItems);
					}
				}
				// Runs even when the link was null; the list is then empty, so the callback fires
				// at once.
				uploadMcDocument(new UploadPhotosInterface() {
					@Override
					public void onUploadSuccessfully() {
						btnNxt.setText("Next");
					}
				});
			}
		}
		super.onActivityResult(requestCode, resultCode, returnedIntent);
	}


	/**
	 * Stores the path the camera will write to. The result for request REQUEST_FROM_CAMERA reads it, so this must
	 * be called before the camera returns.
	 */
	@Override
	public void onClickCamera(String currentImagePath) {
		this.currentImagePath = currentImagePath;
	}
	/**
	 * Sends the application to the server and moves on when it replies. Document numbers are first
	 * rebuilt from the records stored on the device, so the request reflects what has been saved
	 * locally. exist true, from Save & Close, and documents-only mode both lead to the financing
	 * activity; otherwise the host advances to its next form step, or banker selection opens in
	 * express mode. The isExpress parameter hides the field of the same name, so every use below
	 * means the argument.
	 */
	private void addUpdateMortgageApplication(final boolean exist, final boolean isExpress) {
		MortgageAppDataSource datasource = new MortgageAppDataSource(getActivity());
		datasource.open();
		List<MortgageApplicationDocumentPO> savedDocuments = datasource.selectMortgageDocumentsByPortfolioItemId(String.valueOf(applicantPO.clientPortfolioItemId));
		datasource.close();
		ArrayList<Integer> docList = new ArrayList<Integer>();
		for (MortgageApplicationDocumentPO documentPO:savedDocuments
				) {
			if (!StringUtil.isNullOrEmpty(documentPO.documentType)) {
				// Strips every non-digit and parses what remains, so a type "t12" gives 12 and
				// "1-2" also gives 12. A type with no digits leaves an empty string, and parseInt
				// throws NumberFormatException.
				int i = Integer.parseInt(documentPO.documentType.replaceAll("\\D+",""));
				docList.add(i);
			}
		}
		// The HashSet removes duplicates, so three stored payslips contribute one entry; the
		// resulting order follows the set, not the records.
		Set<Integer> hs = new HashSet<>();
		hs.addAll(docList);
		docList.clear();
		docList.addAll(hs);
		applicantPO.documents=new int[docList.size()];
		for (int i = 0; i < docList.size(); i++) {
			applicantPO.documents[i]=docList.get(i);
		}
		Map<String, String> queryMap = new HashMap<String, String>();
		// applicationMode is written onto the application itself before serialising: 2 for express
		// and 1 otherwise.
		if (isExpress){
			applicantPO.applicationMode = 2;
			queryMap.put("application", new Gson().toJson(applicantPO));
		}else{
			applicantPO.applicationMode = 1;
			queryMap.put("application", new Gson().toJson(applicantPO));
		}
		// Form mode requests addUpdateMortgageApplication with isSubmission false; documents-only
		// mode requests addUpdateDocumentsList without that flag.
		if(!gotoSupportingDocs){
			queryMap.put("action", "addUpdateMortgageApplication");
			queryMap.put("isSubmission", String.valueOf(false));
		}else{
			queryMap.put("action", "addUpdateDocumentsList");
		}

	 // Sends the query map to the base URL plus the cobroke mortgage path and hands the parsed
	 // reply to handleResponse.
	 new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/mobile/cobroke/mortgage.cobroke",queryMap, "result", new SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject response) throws Exception {
				// The reply can arrive after the fragment is detached; with no activity there is
				// nothing to update or navigate.
				if (getActivity() == null) {
					return;
				}
				if (response.has("result")) {
					Type type = new TypeToken<ApplicationPO>() {
					}.getType();
					// The saved application returned by the server goes to the host. The
					// fragment's applicantPO stays the object that was sent, and the express
					// branch below passes that one.
					ApplicationPO po = new Gson().fromJson(response.getString("result"), type);
					Intent returnIntent = new Intent();
					returnIntent.putExtra("APPLICATION_PO", po);

					((IPAApplicationFormActivity) getActivity()).setApplicationPO(po);
					// Only a form-mode save without exist advances the form. Non-express goes to
					// the host's review-and-sign step when the host's application type is 1, and
					// to its getMASDeclarationForm step otherwise.
					if(!exist && !gotoSupportingDocs) {
						if(isExpress==false){
							if(((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE()==1){
								((IPAApplicationFormActivity) getActivity()).getReviewAndSignFragment();
							}else{
								((IPAApplicationFormActivity) getActivity()).getMASDeclarationForm();
							}
						}else{
							Intent findMortgageIntentExpress = new Intent(getActivity(), Mortgage_Find_Mortgage_Activity.class);
							findMortgageIntentExpress.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
							findMortgageIntentExpress.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
							findMortgageIntentExpress.putExtra("APPLICATION_PO", applicantPO);
							findMortgageIntentExpress.putExtra("APP_TYPE", applicantPO.applicationType);
							findMortgageIntentExpress.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
							findMortgageIntentExpress.putExtra("portfolioItems", portfolioItemPO);
							findMortgageIntentExpress.putExtra("isExpress", isExpress);
							startActivityForResult(findMortgageIntentExpress, VIEW_RATE);
						}
					}
					else{
						// isResidential is the inverse of commercialInd, and isNewLoan is false
						// only for type 5. Request code 11 keeps this result apart from VIEW_RATE.
						Intent intentProductDetails = new Intent(getActivity(), Mortgage_Financing_Activity.class);
						intentProductDetails.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
						intentProductDetails.putExtra("portfolioItems", portfolioItemPO);
						intentProductDetails.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
						if(applicantPO.commercialInd){
							intentProductDetails.putExtra("isResidential", false);
						}else{
							intentProductDetails.putExtra("isResidential", true);
						}
						if(applicantPO.applicationType== 5){
							intentProductDetails.putExtra("isNewLoan", false);
						}else{
							intentProductDetails.putExtra("isNewLoan", true);
						}
						intentProductDetails.putExtra("isExpress", isExpress);
						startActivityForResult(intentProductDetails,11);
					}
				}
			}
		}).execute();
	}
	/**
	 * Asks the server for the documents of the current portfolio item, sending the item id and the
	 * application type as the item type, and parses the result field with Gson as a list of
	 * document records.
	 */
	private void loadDocuments(final ClientPortfolioItemPO portfolioItemPO) {
		Map<String, String> queryMap = new HashMap<String, String>();
		queryMap.put("action", "loadDocuments");
		queryMap.put("clientPortfolioItemId", String.valueOf(applicantPO.clientPortfolioItemId));
		queryMap.put("clientPortfolioItemType", String.valueOf(applicantPO.applicationType));
		new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/mobile/cobroke/mortgage.cobroke", queryMap, "result", new SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject response) throws Exception {
				if (response.has("result")) {
					Type type = new TypeToken<List<MortgageApplicationDocumentPO>>() {}.getType();
					List<MortgageApplicationDocumentPO> listingPhotos = new Gson().fromJson(response.getString("result"), type);
					List<MortgageApplicationDocumentPO> listingImages = new ArrayList<MortgageApplicationDocumentPO>();
					for (MortgageApplicationDocumentPO mortgagePo : listingImages) {
						if(Mortgage_Document.IC_TYPE_FRONT.equalsIgnoreCase(mortgagePo.documentType)){ //FRONT
							ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, mortgagePo.url, mortgagePo, 0, "", true);
							ic_passport_adapter.imageItems.add(ic_passport_adapter.imageItems.size()-1,imageItem);
						}else if(Mortgage_Document.IC_TYPE_BACK.equalsIgnoreCase(mortgagePo.documentType)){ //BACK
                            ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, mortgagePo.url, mortgagePo, 0, "", true);
                            ic_passport_back_adapter.imageItems.add(ic_passport_back_adapter.imageItems.size()-1,imageItem);
                        }
						else if(Mortgage_Document.Three_Months_Payslip_Type.equalsIgnoreCase(mortgagePo.documentType)){ //3_MONTH_PAYSLIP
							ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, mortgagePo.url, mortgagePo, 0, "", true);
							three_months_paySlip_adapter.imageItems.add(three_months_paySlip_adapter.imageItems.size()-1,imageItem);
						}else if(Mortgage_Document.CPF_Type.equalsIgnoreCase(mortgagePo.documentType)){ // CPF
							ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, mortgagePo.url, mortgagePo, 0, "", true);
							cpf_adapter.imageItems.add(cpf_adapter.imageItems.size()-1, imageItem);
						}else if(Mortgage_Document.IRAS_Type.equalsIgnoreCase(mortgagePo.documentType)){    ///IRAS
							ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, mortgagePo.url, mortgagePo, 0, "", true);
							iras_adapter.imageItems.add(iras_adapter.imageItems.size()-1, imageItem);
						}else if( Mortgage_Document.Current_HDB_Type.equalsIgnoreCase(mortgagePo.documentType)){  // CURRENT_HDB_FINANCIAL
							ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, mortgagePo.url, mortgagePo, 0, "", true);
							hdb_finantial_adapter.imageItems.add(hdb_finantial_adapter.imageItems.size()-1, imageItem);
						}else if( Mortgage_Document.Unsecured_Loans_Type.equalsIgnoreCase(mortgagePo.documentType)){// CURRENT_UNSECURED_LOANS
							ImageItem imageItem = new ImageItem( ImageItemType.FROM_LIBRARY, mortgagePo.url, mortgagePo, 0, "", true);
							unSecured_loan_adapter.imageItems.add(unSecured_loan_adapter.imageItems.size()-1, imageItem);
						}else if(Mortgage_Document.Secured_Loans_Type.equalsIgnoreCase(mortgagePo.documentType)){   //  CURRENT_SECURED_LOANS
							ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, mortgagePo.url, mortgagePo, 0, "", true);
							secured_loan_adapter.imageItems.add(secured_loan_adapter.imageItems.size()-1, imageItem);
						}else if (Mortgage_Document.SaleAndPurchaseAgreement.equalsIgnoreCase(mortgagePo.documentType)){//SaleAndPurchaseAgreement
							ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, mortgagePo.url, mortgagePo, 0, "", true);
							saleAndPurchaseAgreement.imageItems.add(saleAndPurchaseAgreement.imageItems.size()-1, imageItem);
						}else if(Mortgage_Document.Other_Docs_Type.equalsIgnoreCase(mortgagePo.documentType)){ //OTHER_DOCUMENTS
							ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, mortgagePo.url, mortgagePo, 0, "", true);
							other_documents_adapter.imageItems.add(other_documents_adapter.imageItems.size() - 1, imageItem);
						}
						ic_passport_adapter.notifyDataSetChanged();
                        ic_passport_back_adapter.notifyDataSetChanged();
						// The same rule as loadPhotoData decides which adapters are refreshed, but
						// without null checks, so all ten adapters must exist before this runs.
						if(applicantPO.applicationMode!=2 && applicantPO.applicationType!=5){
							three_months_paySlip_adapter.notifyDataSetChanged();
							cpf_adapter.notifyDataSetChanged();
							iras_adapter.notifyDataSetChanged();
							hdb_finantial_adapter.notifyDataSetChanged();
							unSecured_loan_adapter.notifyDataSetChanged();
							secured_loan_adapter.notifyDataSetChanged();
							saleAndPurchaseAgreement.notifyDataSetChanged();
							other_documents_adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}).execute();
	}

    /**
     * Returns the first item in imageItemsToUpload that is a camera, library or Dropbox image not
     * yet flagged isUploaded, or null when there is none or the list is null. The upload tile and
     * server items are always skipped.
     */
    private ImageItem findImageToUpload() {
		if (imageItemsToUpload != null) {
			for (ImageItem item : imageItemsToUpload) {
				if (item.imageItemType != ImageItemType.FROM_RESOURCE && item.imageItemType != ImageItemType.FROM_SERVER && !item.isUploaded) {
					return item;
				}
			}
		}
		return null;
	}

    /**
     * Stores pending images one at a time. Each pass takes the next item from findImageToUpload,
     * saves a reduced copy into the private mortgage_images folder, records it in the local
     * database, flags it isUploaded and calls itself again; when nothing is left the callback
     * runs. A pass that stops early, such as a failed download, ends the chain without calling the
     * callback.
     */
    private void uploadMcDocument(final UploadPhotosInterface callback) {
        final ImageItem itemToUpload = findImageToUpload();
        if (itemToUpload != null) {
            if (itemToUpload.imageItemType == ImageItemType.FROM_DROPOX) {
                try {
                    URL url_value = new URL(itemToUpload.resource);
                    // Dropbox items are downloaded in full from the link held in resource, not
                    // from the thumbnail.
                    DownloadImageTask downloadImageTask = new DownloadImageTask(new LoanSupportDocActivity.OnTaskCompleted() {
                        @Override
                        public void onTaskCompleted(Bitmap bitmap) {
                            if (bitmap == null) {
                                Log.e("IMAGE_ERROR", "Imagelodater get bitmap not working");
                                UIUtil.getAlertDialog(getActivity(), null,"Image loader get bitmap not working ").show();
                            }else{
                                // Saved as a new randomly named file. The created row is read back
                                // by the id that createMortgageAppDocs returns, so the item holds
                                // the stored record and delete can later remove it.
                                String absolutePath = SaveImage(bitmap);
                                if (!StringUtil.isNullOrEmpty(absolutePath)) {
                                    MortgageAppDataSource datasource = new MortgageAppDataSource(getActivity());
                                    MortgageApplicationDocumentPO document = new MortgageApplicationDocumentPO();
                                    document.documentType = itemToUpload.mortgage_document_type;
                                    document.url = absolutePath;
                                    document.selectedInd = true;
                                    // This branch also records the logged-in agent id from
                                    // UserDao.
                                    document.agentID = UserDao.getUserId(getActivity());
                                    document.portfolioItemId = applicantPO.clientPortfolioItemId;
                                    document.applicationId = String.valueOf(applicantPO.id);
                                    document.portfolioId = portfolioItemPO.clientPortfolioId;
                                    datasource.open();
                                    MortgageApplicationDocumentPO documentpo = datasource.selectMortgageDocumentsByMortgageId(datasource.createMortgageAppDocs(document, String.valueOf(applicantPO.clientPortfolioItemId)));
                                    datasource.close();
                                    itemToUpload.applicationDocumentPO = documentpo;
                                    itemToUpload.isUploaded = true;
                                    // The next pass starts inside the download callback, so the
                                    // next item begins only after this one is stored.
                                    uploadMcDocument(callback);
                                }
                            }
                        }
                    });
                    downloadImageTask.execute(url_value);
                } catch (MalformedURLException e1) {
                    // A malformed link is only logged, and the chain stops here.
                    e1.printStackTrace();
                }
            } else {
				// First writes a rotated JPEG bounded by 1280 by 1280 to the cache folder; the
				// background task below then stores a smaller copy in private storage and deletes
				// this temporary file.
				final File imageFile = generateAndHandleImage(itemToUpload);
				new SimpleTask(getActivity()) {
					@Override
					protected void inTask() throws Exception {
						// copyFileFromString always returns a path, so the item is flagged and the
						// next pass cannot pick it again.
						String absolutePath = copyFileFromString(imageFile.getAbsolutePath());
						if (!StringUtil.isNullOrEmpty(absolutePath)) {
							MortgageAppDataSource datasource = new MortgageAppDataSource(getActivity());
							MortgageApplicationDocumentPO document = new MortgageApplicationDocumentPO();
							document.documentType = itemToUpload.mortgage_document_type;
							document.url = absolutePath;
							document.selectedInd = true;
							document.portfolioItemId = applicantPO.clientPortfolioItemId;
							document.portfolioId = portfolioItemPO.clientPortfolioId;
							document.applicationId = String.valueOf(applicantPO.id);
							datasource.open();
							MortgageApplicationDocumentPO documentpo = datasource.selectMortgageDocumentsByMortgageId(datasource.createMortgageAppDocs(document, String.valueOf(applicantPO.clientPortfolioItemId)));
							datasource.close();
							itemToUpload.applicationDocumentPO = documentpo;
							itemToUpload.isUploaded = true;
							deleteFile(imageFile);
						}
					}

					@Override
					protected void afterTask() throws Exception {
						// The next pass starts on the UI thread after the background work
						// finishes, which keeps the stores strictly sequential.
						uploadMcDocument(callback);
					}
				}.setShowProgressBar(true).execute();
			}
		} else {
			callback.onUploadSuccessfully();
		}
    }
    /**
     * Produces a temporary JPEG of the item ready for copying. Camera and library images are
     * decoded through ImageUtil.decodeFile with 1280 by 1280 and rotated by the stored angle;
     * unrotated Dropbox images come from the image loader. The file is written at quality 90 into
     * the cache folder agentconnect, and null is returned when writing fails or storage is not
     * mounted, the latter with an alert.
     */
    private File generateAndHandleImage(final ImageItem item) {
        Bitmap resizedBitmap = null;
        File file = null;
        if ((item.imageItemType == ImageItemType.FROM_CAMERA || item.imageItemType == ImageItemType.FROM_LIBRARY)) {
            Bitmap bitmap = ImageUtil.decodeFile(new File(item.resource), getActivity(), 1280, 1280);
            resizedBitmap = ImageUtil.RotateBitmap(bitmap, item.angle);
        } else if (item.imageItemType == ImageItemType.FROM_DROPOX) {
			Bitmap bitmap = null;
			if (item.angle > 0) {
				bitmap = ImageUtil.decodeFile(new File(item.resource), getActivity(), 1280, 1280);
				resizedBitmap = ImageUtil.RotateBitmap(bitmap, item.angle);
			} else {
                resizedBitmap = imageLoader.getBitmap(item.resource);
            }

			if (resizedBitmap == null) {
				Log.e("IMAGE_ERROR", "Imagelodater get bitmap not working");
			}
        }
        if (isExternalStorageWritable())
		{
            System.out.println("Writable");
			// The folder lives in the app cache directory; mkdirs creates it when missing and its
			// result is ignored, so an existing folder is fine.
			File myDir = new File(getActivity().getCacheDir(), "agentconnect");
			Boolean.valueOf(myDir.mkdirs());
			// Named from the current time to the second with the pattern yyyyMMdd_HHmmss and a
			// .jpg suffix.
			String fname = "imageUploadMortgage" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
			File tempFile = new File(myDir, fname);
			// Create Output Stream
			FileOutputStream out;
			try {
				out = new FileOutputStream(tempFile);
				// A null bitmap makes compress throw, and the catch below then leaves file null.
				resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
				file = tempFile;
			} catch (Exception e) {
				// ignored; null is returned
			}
        } else {
			UIUtil.getAlertDialog(getActivity(), null, "Unable File Creation ").show();
        }
		return file;
    }
	/**
	 * Deletes only when the file exists; the result of delete is not checked.
	 */
	public void deleteFile(File file){
		if(file.exists()){
			file.delete();
		}
	}
	/**
	 * True only when external storage reports MEDIA_MOUNTED; read-only or absent storage gives
	 * false.
	 */
	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}
    /**
     * Same shape as LoanSupportDocActivity.OnTaskCompleted, which is the listener type
     * DownloadImageTask actually takes.
     */
    public static interface OnTaskCompleted {
        void onTaskCompleted(Bitmap bitmap);
    }
    /**
     * Downloads and decodes one image off the UI thread and hands the bitmap, or null, to the
     * listener back on the UI thread.
     */
    public class DownloadImageTask extends AsyncTask<URL, Void, Bitmap> {
        FileCache fileCache;
        LoanSupportDocActivity.OnTaskCompleted listener;
        public DownloadImageTask(LoanSupportDocActivity.OnTaskCompleted listener) {
            this.listener = listener;
        }
        @Override
        protected Bitmap doInBackground(URL...params) {
            fileCache=new FileCache(getActivity());
            try {
                // Only the first URL is used. An IOException, like a stream that cannot be
                // decoded, yields null, which the listener in uploadMcDocument reports with an
                // alert.
                return BitmapFactory.decodeStream(params[0].openConnection().getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

		@Override
		protected void onPostExecute(Bitmap result) {
			// onPostExecute runs on the UI thread, so the listener may show dialogs and start the
			// next pass.
			listener.onTaskCompleted(result);
			super.onPostExecute(result);
		}
	}
	/**
	 * Writes the bitmap as a quality-90 JPEG into the private mortgage_images folder and returns
	 * its absolute path. A write failure is only logged, and the path is returned anyway.
	 */
	private String SaveImage(Bitmap finalBitmap) {

		// getDir creates the folder when missing and returns it; MODE_PRIVATE keeps it within the
		// app's own data.
		ContextWrapper cw = new ContextWrapper(getActivity());
		File directory = cw.getDir("mortgage_images", Context.MODE_PRIVATE);
		Random rn = new Random();
		// nextInt(10000) gives 0 to 9999, e.g. "Mortgage-42.png". A name that is already taken is
		// drawn again.
		int range = 10000 - 1 + 1;
		int rnum = rn.nextInt(range);
		String fileName = "Mortgage-"+rnum+".png";
		File file = new File (directory, fileName);
		while (file.exists ()) file = new File (directory, "Mortgage-"+rn.nextInt(range)+".png");
		try {
	       FileOutputStream out = new FileOutputStream(file);
           finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
	           out.flush();
	           out.close();

	      } catch (Exception e) {
	           e.printStackTrace();
	      }
	    return file.getAbsolutePath();
	}
	/**
	 * Copies the image at path into a new randomly named .jpg in the private mortgage_images
	 * folder, reduced by copyFile, and returns the new path. Names are drawn from 0 to 9999 until
	 * an unused one is found, as in SaveImage. The path is returned even when copyFile wrote
	 * nothing, for example when the source is missing.
	 */
	private String copyFileFromString(String path){
		File sourceFile = new File(path);
		ContextWrapper cw = new ContextWrapper(getActivity());
		File directory = cw.getDir("mortgage_images", Context.MODE_PRIVATE);
		Random rn = new Random();
		int range = 10000 - 1 + 1;
		int rnum = rn.nextInt(range);
		String fileName = "Mortgage-"+rnum+".jpg";
		File copiedFile = new File (directory, fileName);
		while (copiedFile.exists ()) copiedFile = new File (directory, "Mortgage-"+rn.nextInt(range)+".jpg");
		try {
			copyFile(sourceFile,copiedFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return copiedFile.getAbsolutePath();
	}

	/**
	 * Re-encodes rather than copying bytes: the source is decoded through ImageUtil.decodeFile
	 * with 300 and 500 and written as a quality-50 JPEG. A missing source returns without creating
	 * the destination, and write errors are swallowed after a console message.
	 */
	private void copyFile(File sourceFile, File destFile) throws IOException {
		if (!sourceFile.exists()) {
			return;
		}
		Bitmap bitmap1 = ImageUtil.decodeFile(sourceFile, getActivity(), 300, 500);
		try {
			FileOutputStream stream = new FileOutputStream(destFile);
			bitmap1.compress(Bitmap.CompressFormat.JPEG, 50, stream);
			stream.flush();
			stream.close();
			// The bitmap is recycled once written, since nothing displays it.
			bitmap1.recycle();
		} catch (Exception e) {
			System.out.println("Is Exception");
		}
	}

}
