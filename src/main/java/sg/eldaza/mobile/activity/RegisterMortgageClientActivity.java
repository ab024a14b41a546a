/*
 * Runs a mortgage sign-up flow as pages in a CustomViewPager that the user cannot swipe, so pages
 * change only when page buttons call setCurrentItem. The Intent extras read in
 * getParametersFromIntent choose the pages: a non-empty setProcessLayout gives only the process
 * page, otherwise intro, benefits and process pages in that order. Each page view holds a
 * PageDataViewHandler in its tag, and the adapter's finishUpdate calls loadPage on the current
 * page's handler, which wires that page's buttons. With a client portfolio, Next forwards every
 * extra to Mortgage_Financing_Activity; without one, checkbox validation gates the next page or
 * ContestFormActivity.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;

public class RegisterMortgageClientActivity extends BaseActivity{
	/**
	 * Request code for ContestFormActivity; onActivityResult finishes this screen only for a
	 * RESULT_OK that comes back under this code.
	 */
	private int REQUEST_CONTEST = 7;
	private static int REGISTER_MORTGAGE = 7;
	/**
	 * Tag key under which each page view stores its PageDataViewHandler; View.setTag(int, Object)
	 * requires a resource id as key, so the pager's view id serves as one.
	 */
	private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;
	private final List<View> pages = new ArrayList<View>();
	private CustomViewPager viewPagerPages;
	/**
	 * Index of the page whose handlers were last loaded; -1 means none yet, so the first
	 * finishUpdate always loads the page it finds current.
	 */
	private int currentPage = -1;
	
	private boolean isNewLoan = true;
	
	/**
	 * Checkboxes of the process page, assigned when that page is inflated and read only by its
	 * validateData.
	 */
	CheckBox chkMortgageAnalysis,chkIPAApproval,chkLoanApplication,chkHomeClosing;
	private String setProcessLayout;
	ClientPortfolioPO clientPortfolioPO;
	ClientPortfolioItemPO portfolioItemPO;
	List<ClientPortfolioItemPO> clientPortfolioItemPOList;
	List<ClientPortfolioConsentPO> portfolioConsentsList;
	String lastDateUpd,mortgageCommonData;
	
	/**
	 * Checkboxes of the benefits page, assigned in initializeClientBenefit and read by that page's
	 * validateData.
	 */
	CheckBox checkBoxLoanPreApproval,checkBoxIPA,checkBoxTitleSearchAndBankruptcyCheck,checkBoxCompetitiveRates;
	
	private boolean isResidential = true;


	@Override
	int getRootLayout() {
		return R.layout.activity_register_mortgage_client;
	}

	@Override
	void getParametersFromIntent() {
		// A missing extra leaves this null, and null selects the new-client path (validation, then
		// the contest form) in both Next handlers.
		clientPortfolioPO = (ClientPortfolioPO) getIntent().getSerializableExtra("CLIENT_PORTFOLIO");
		setProcessLayout = getIntent().getStringExtra("setProcessLayout");
		// Optional extras are read only when present, so the field defaults (null, or true for the
		// two flags) survive an Intent that omits them.
		if (getIntent().hasExtra("portfolioConsentsList")) {
			portfolioConsentsList = (List<ClientPortfolioConsentPO>) getIntent().getSerializableExtra("portfolioConsentsList");
		}
		if (getIntent().hasExtra("portfolioItems")) {
			portfolioItemPO=(ClientPortfolioItemPO) getIntent().getSerializableExtra("portfolioItems");
		}
		if(getIntent().hasExtra("lastDateUpd")) {
			lastDateUpd = getIntent().getExtras().getString("lastDateUpd");
		}
		
		if(getIntent().hasExtra("mortgageCommonData")) {
			mortgageCommonData = getIntent().getExtras().getString("mortgageCommonData");
		}
		
		if (getIntent().hasExtra("isNewLoan")){
			isNewLoan = getIntent().getExtras().getBoolean("isNewLoan");
		}

		if (getIntent().hasExtra("isResidential")){
			isResidential = getIntent().getExtras().getBoolean("isResidential");
		}


	}

	@Override
	void setViews() {
		/** to make activity not to automatically open keyboard on load
		 * but if click into any edittext widget,the keyboard open */
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);
		// Must run after viewPagerPages is found, because it sets the adapter and listeners on
		// that view.
		initializeViewPager();

	}

	private void initializeViewPager() {
		// Clearing first keeps a repeated call from appending a second set of pages.
		pages.clear();
		if (!StringUtil.isNullOrEmpty(setProcessLayout)) {
			pages.add(initializeMortgageProcess());
		}else {
			pages.add(initializeMortgageConnectionIntroduction());
			pages.add(initializeClientBenefit());
			pages.add(initializeMortgageProcess());
		}
		
		
		// Swiping is off so the user cannot skip past a page whose Next button validates
		// checkboxes.
		viewPagerPages.setPagingEnabled(false);
		viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
			@Override
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);
				// finishUpdate can run several times for one page, so the handlers load only when
				// the index changes; for example stored -1 and current 0 loads page 0, a second
				// call with 0 is skipped, and after setCurrentItem(1) page 1 loads.
				int currentPage = viewPagerPages.getCurrentItem();
				if (RegisterMortgageClientActivity.this.currentPage == -1
						|| RegisterMortgageClientActivity.this.currentPage != currentPage) {
					getPageDataViewHandler(currentPage).loadPage();
					getPageDataViewHandler(currentPage).overrideTitle();
				}

				// This local variable shadows the field, so the field is reached through the
				// outer-class reference and updated after the comparison.
				RegisterMortgageClientActivity.this.currentPage = currentPage;
			}
		});
		/** hide keyboard when page is change */
		viewPagerPages.setOnPageChangeListener(new  ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {

			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			public void onPageSelected(int arg0) {
				UIUtil.hideKeyboard(RegisterMortgageClientActivity.this);
			}
		});
	}

	/**
	 * Builds the final page listing the four process steps that a new client must check before
	 * going to the contest form.
	 */
	private View initializeMortgageProcess() {
		View defaultView = View.inflate(this, R.layout.mortgage_process_layout, null);
		final Button btnNext = (Button) defaultView.findViewById(R.id.btnNext);
		final ImageView buttonBack=(ImageView)defaultView.findViewById(R.id.imageViewBack);
		chkMortgageAnalysis = (CheckBox) defaultView.findViewById(R.id.chkMortgageAnalysis);
		chkIPAApproval = (CheckBox) defaultView.findViewById(R.id.chkIPAApproval);
		chkLoanApplication = (CheckBox) defaultView.findViewById(R.id.chkLoanApplication);
		chkHomeClosing = (CheckBox) defaultView.findViewById(R.id.chkHomeClosing);

		defaultView.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public void setTopRightAction(TextView view) {
				// Do nothing
			}

			@Override
			public void refreshPage() {
			}

			@Override
			public void overrideTitle() {
			}

			@Override
			public void loadPage() {

				// Listeners are attached only in loadPage, so this page's buttons respond only
				// after finishUpdate has loaded it once.
				btnNext.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// An existing client skips the checkbox validation and goes to the
						// financing form carrying all the extras this activity received.
						if (clientPortfolioPO != null) {
							Intent intent = new Intent(RegisterMortgageClientActivity.this, Mortgage_Financing_Activity.class);
							intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
							intent.putExtra("portfolioItems", portfolioItemPO);
							intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
							intent.putExtra("mortgageCommonData", mortgageCommonData);
							intent.putExtra("lastDateUpd", lastDateUpd);

							intent.putExtra("isNewLoan", isNewLoan);
							intent.putExtra("isResidential", isResidential);

							// This class's onActivityResult acts only on REQUEST_CONTEST, so a
							// result under code 11 does not finish this activity.
							startActivityForResult(intent, 11);
						}else {
							String errorMessage = validateData();
							//validate data before connect agent
							if (StringUtil.isNullOrEmpty(errorMessage)) {

								Intent intent = new Intent(
										RegisterMortgageClientActivity.this,
										ContestFormActivity.class);

								intent.putExtra("isNewLoan", isNewLoan);
								// The OK result from this form is passed back to this activity's
								// caller in onActivityResult.
								startActivityForResult(intent,REQUEST_CONTEST);
							}else {
								UIUtil.getAlertDialog(
										RegisterMortgageClientActivity.this,
										"Agent Connect",
										errorMessage).show();
							}

						}
					}
				});

				/*
				 * when user click on back button
				 * will redirect to page 2
				 */
				buttonBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Index 1 is the benefits page in the three-page layout.
						viewPagerPages.setCurrentItem(1,true);
					}
				});
			}

			@Override
			public String validateData() {

				// Checks run in order and return at the first unchecked box, all with one message;
				// null means all four are checked.
				if (!chkMortgageAnalysis.isChecked()) {
					return "Please read and check all the points";
				}
				if (!chkIPAApproval.isChecked()) {
					return "Please read and check all the points";
				}
				if (!chkLoanApplication.isChecked()) {
					return "Please read and check all the points";
				}
				if (!chkHomeClosing.isChecked()) {
					return "Please read and check all the points";
				}
				return null;
			}
		});

		return defaultView;
	}

	/**
	 * Builds the middle page, whose four checkboxes must all be checked before a new client can
	 * reach the process page.
	 */
	private View initializeClientBenefit() {
		View defaultView = View.inflate(this, R.layout.client_benefit_layout, null);
		final Button btnNext = (Button) defaultView.findViewById(R.id.btnNext);
		final ImageView imageViewBack = (ImageView) defaultView.findViewById(R.id.imageViewBack);

		checkBoxLoanPreApproval = (CheckBox) defaultView.findViewById(R.id.checkBoxLoanPreApproval);
		checkBoxIPA = (CheckBox) defaultView.findViewById(R.id.checkBoxIPA);
		checkBoxCompetitiveRates = (CheckBox) defaultView.findViewById(R.id.checkBoxCompetitiveRates);
		checkBoxTitleSearchAndBankruptcyCheck = (CheckBox) defaultView.findViewById(R.id.checkBoxTitlSearchAndBankruptcyCheck);

		defaultView.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public void setTopRightAction(TextView view) {
				// Do nothing
			}

			@Override
			public void refreshPage() {
			}

			@Override
			public void overrideTitle() {
			}

			@Override
			public void loadPage() {
				btnNext.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//validate data before continue to next step
						String errorMessage = validateData();
						/*
						 * existing client goes straight to the update form
						 */
						if (clientPortfolioPO != null) {
							Intent intent = new Intent(RegisterMortgageClientActivity.this, Mortgage_Financing_Activity.class);
							intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
							intent.putExtra("portfolioItems", portfolioItemPO);
							intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
							intent.putExtra("mortgageCommonData", mortgageCommonData);
							intent.putExtra("lastDateUpd", lastDateUpd);

							intent.putExtra("isNewLoan", isNewLoan);
							intent.putExtra("isResidential", isResidential);

							startActivityForResult(intent, 11);
						}else {
							// errorMessage is computed before the client check above but is read
							// only here, on the new-client path.
							if (StringUtil.isNullOrEmpty(errorMessage)) {
								// Index 2 is the process page, and moving there makes finishUpdate
								// load that page's handlers.
								viewPagerPages.setCurrentItem(2,true);
							}else {
								UIUtil.getAlertDialog(
										RegisterMortgageClientActivity.this,
										"Agent Connect",
										errorMessage).show();
							}
						}
					}
				});

				/*
				 * when user click on back button
				 * will redirect to page 1
				 */
				imageViewBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Index 0 is the introduction page.
						viewPagerPages.setCurrentItem(0,true);
					}
				});
			}

			@Override
			public String validateData() {

				if (!checkBoxLoanPreApproval.isChecked()) {
					return "Please read and check all the points";
				}
				if (!checkBoxIPA.isChecked()) {
					return "Please read and check all the points";
				}
				if (!checkBoxCompetitiveRates.isChecked()) {
					return "Please read and check all the points";
				}
				if (!checkBoxTitleSearchAndBankruptcyCheck.isChecked()) {
					return "Please read and check all the points";
				}
				return null;
			}
		});

		return defaultView;
	}

	/**
	 * Builds the first page; it validates nothing, and its buttons either leave the activity or go
	 * to the benefits page.
	 */
	private View initializeMortgageConnectionIntroduction() {
		View defaultView = View.inflate(this, R.layout.mortgage_connection_intro_layout, null);

		final ImageView imageViewBack =(ImageView)defaultView.findViewById(R.id.imageView_back);

		final Button btnStartNow =(Button)defaultView.findViewById(R.id.btnStartNow);

		defaultView.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public void setTopRightAction(TextView view) {
				// Do nothing
			}

			@Override
			public void refreshPage() {
			}

			@Override
			public void overrideTitle() {
			}

			@Override
			public void loadPage() {

				imageViewBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// On the first page, back leaves the activity rather than changing pages.
						onBackPressed();
					}
				});

				btnStartNow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						viewPagerPages.setCurrentItem(1,true);
					}
				});
			}

			@Override
			public String validateData() {
				return null;
			}
		});

		return defaultView;
	}

	private PageDataViewHandler getPageDataViewHandler(int position) {
		// The position indexes the pages list, whose views each received a handler tag in their
		// initializer.
		return (PageDataViewHandler) pages.get(position).getTag(KEY_PAGE_DATA_VIEW_HANDLER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		if (requestCode == REQUEST_CONTEST && resultCode == RESULT_OK) { //Contest result
			// The contest form's result Intent is passed on unchanged to this activity's caller
			// before this screen closes.
			setResult(RESULT_OK, data);
			finish();
		}
		// The superclass still receives every result, including the one handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
