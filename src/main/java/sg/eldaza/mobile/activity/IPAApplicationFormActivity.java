package sg.eldaza.mobile.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.fragment.IPAApplicationEmploymentDetailFragment;
import sg.eldaza.mobile.fragment.IPAApplicationPersonalDetailFragment;
import sg.eldaza.mobile.fragment.MASDeclarationFragment;
import sg.eldaza.mobile.fragment.OptionToPurchaseFragment;
import sg.eldaza.mobile.fragment.ReviewAndSignFragment;
import sg.eldaza.mobile.fragment.SelectBankerFragment;
import sg.eldaza.mobile.fragment.SupportingDocumentFragment;

/**
 * The in-app steps of an IPA (application type 1) or loan application (types 2 and 5), one
 * fragment at a time: personal details, employment details, option to purchase, supporting
 * documents, MAS declaration, banker, review and sign. The steps between them that are screens of
 * their own (rates, property address, banker search) are opened by the fragments. The fragments
 * read the application and the client's portfolio from this activity, hand back the saved
 * application through setApplicationPO, and move on through the get...Fragment methods.
 * <p>
 * Extras: CLIENT_PORTFOLIO, portfolioItems, portfolioConsentsList, APPLICATION_PO, APP_TYPE,
 * isExpress, isResidential, and where to start: stepNum (a String, numbered as the step rows of
 * the calling screens), isBl (the bank-loan row's numbering), isBanker (banker chosen: review and
 * sign), SELECT_BANKER, goToOtp, isPropertyAddress and gotoSupportingDocs.
 */
public class IPAApplicationFormActivity extends BaseActivity {

	private ClientPortfolioPO clientPortfolioPO;
	private ClientPortfolioItemPO clientPortfolioItemPO;
	private List<ClientPortfolioConsentPO> portfolioConsentsList;
	private ApplicationPO applicationPO;
	/**
	 * 1 for an IPA, 2 for a new loan, 5 for a refinancing loan.
	 */
	private int CURRENT_APPLICATION_TYPE = 0;
	/**
	 * True for the express application.
	 */
	private boolean APPLICATION_MODE = false;
	private boolean isResidential = true;
	private boolean isBl = false;
	private boolean isBanker = false;
	private boolean selectBanker = false;
	private boolean goToOtp = false;
	private boolean isPropertyAddress = false;
	private boolean gotoSupportingDocs = false;
	private String stepNum;

	@Override
	int getRootLayout() {
		return R.layout.ipa_application_form;
	}

	@Override
	void getParametersFromIntent() {
		clientPortfolioPO = (ClientPortfolioPO) getIntent().getSerializableExtra("CLIENT_PORTFOLIO");
		clientPortfolioItemPO = (ClientPortfolioItemPO) getIntent().getSerializableExtra("portfolioItems");
		portfolioConsentsList = (List<ClientPortfolioConsentPO>) getIntent().getSerializableExtra("portfolioConsentsList");
		applicationPO = (ApplicationPO) getIntent().getSerializableExtra("APPLICATION_PO");
		CURRENT_APPLICATION_TYPE = getIntent().getIntExtra("APP_TYPE", 0);
		// Without the extras, the saved application decides: mode 2 is express, and commercialInd
		// marks a commercial property.
		APPLICATION_MODE = getIntent().getBooleanExtra("isExpress", applicationPO != null && applicationPO.applicationMode == 2);
		isResidential = getIntent().getBooleanExtra("isResidential", applicationPO == null || !applicationPO.commercialInd);
		isBl = getIntent().getBooleanExtra("isBl", false);
		isBanker = getIntent().getBooleanExtra("isBanker", false);
		selectBanker = getIntent().getBooleanExtra("SELECT_BANKER", false);
		goToOtp = getIntent().getBooleanExtra("goToOtp", false);
		isPropertyAddress = getIntent().getBooleanExtra("isPropertyAddress", false);
		gotoSupportingDocs = getIntent().getBooleanExtra("gotoSupportingDocs", false);
		stepNum = getIntent().getStringExtra("stepNum");
	}

	@Override
	void setViews() {
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView textViewTitle = (TextView) findViewById(R.id.textView_title);
		textViewTitle.setText(CURRENT_APPLICATION_TYPE == 1 ? getString(R.string.ipaForm_titleIPA) : getString(R.string.ipaForm_titleLoan));

		if (getFragmentManager().findFragmentById(R.id.fragment_container) == null) {
			showStep(firstStep(), false);
		}
	}

	/**
	 * The fragment to open with. Flags win over stepNum. Step numbers follow the calling screens'
	 * rows: express 1 personal, 2 or 3 supporting documents (the property address sits between
	 * them for loans); bank loan 2 personal, 3 employment, 5 option to purchase, 6 supporting
	 * documents, 7 MAS declaration, 8 banker, 9 review and sign; IPA 2 personal, 3 employment, 4
	 * supporting documents, 5 banker, 6 review and sign. Anything else starts at personal details.
	 */
	private Fragment firstStep() {
		if (isBanker) {
			return newReviewAndSignFragment();
		}
		if (selectBanker) {
			return newSelectBankerFragment();
		}
		if (gotoSupportingDocs || isPropertyAddress) {
			return new SupportingDocumentFragment();
		}
		if (goToOtp) {
			return new OptionToPurchaseFragment();
		}
		if (StringUtil.isNullOrEmpty(stepNum)) {
			return newPersonalDetailFragment();
		}
		String step = stepNum.trim();
		if (APPLICATION_MODE) {
			if ("2".equals(step) || "3".equals(step)) {
				return new SupportingDocumentFragment();
			}
			return newPersonalDetailFragment();
		}
		if ("3".equals(step)) {
			return newEmploymentDetailFragment();
		}
		if (isBl) {
			if ("5".equals(step)) {
				return new OptionToPurchaseFragment();
			} else if ("6".equals(step)) {
				return new SupportingDocumentFragment();
			} else if ("7".equals(step)) {
				return new MASDeclarationFragment();
			} else if ("8".equals(step)) {
				return newSelectBankerFragment();
			} else if ("9".equals(step)) {
				return newReviewAndSignFragment();
			}
		} else {
			if ("4".equals(step)) {
				return new SupportingDocumentFragment();
			} else if ("5".equals(step)) {
				return newSelectBankerFragment();
			} else if ("6".equals(step)) {
				return newReviewAndSignFragment();
			}
		}
		return newPersonalDetailFragment();
	}

	/**
	 * The first step replaces nothing; later steps go on the back stack, so Back returns to the
	 * previous step.
	 */
	private void showStep(Fragment fragment, boolean addToBackStack) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	private IPAApplicationPersonalDetailFragment newPersonalDetailFragment() {
		IPAApplicationPersonalDetailFragment fragment = new IPAApplicationPersonalDetailFragment();
		fragment.isResidential = isResidential;
		fragment.isExpress = APPLICATION_MODE;
		return fragment;
	}

	private IPAApplicationEmploymentDetailFragment newEmploymentDetailFragment() {
		IPAApplicationEmploymentDetailFragment fragment = new IPAApplicationEmploymentDetailFragment();
		fragment.isResidential = isResidential;
		return fragment;
	}

	private SelectBankerFragment newSelectBankerFragment() {
		SelectBankerFragment fragment = SelectBankerFragment.newInstance();
		fragment.isResidential = isResidential;
		fragment.isExpress = APPLICATION_MODE;
		return fragment;
	}

	private ReviewAndSignFragment newReviewAndSignFragment() {
		ReviewAndSignFragment fragment = new ReviewAndSignFragment();
		fragment.isResidential = isResidential;
		fragment.isExpress = APPLICATION_MODE;
		fragment.isBanker = isBanker;
		return fragment;
	}

	public void getEmploymentDetailFragment() {
		showStep(newEmploymentDetailFragment(), true);
	}

	public void getOTPFragment() {
		showStep(new OptionToPurchaseFragment(), true);
	}

	public void getSupportingDocumentsFragment() {
		showStep(new SupportingDocumentFragment(), true);
	}

	public void getMASDeclarationForm() {
		showStep(new MASDeclarationFragment(), true);
	}

	public void getReviewAndSignFragment() {
		showStep(newReviewAndSignFragment(), true);
	}

	public ClientPortfolioPO getClientPortfolioPO() {
		return clientPortfolioPO;
	}

	public ClientPortfolioItemPO getClientPortfolioItemPO() {
		return clientPortfolioItemPO;
	}

	public List<ClientPortfolioConsentPO> getPortfolioConsentsList() {
		return portfolioConsentsList;
	}

	public ApplicationPO getApplicationPO() {
		return applicationPO;
	}

	/**
	 * The fragments hand back the server's copy after each save, so later steps start from it.
	 */
	public void setApplicationPO(ApplicationPO applicationPO) {
		this.applicationPO = applicationPO;
	}

	public int getCURRENT_APPLICATION_TYPE() {
		return CURRENT_APPLICATION_TYPE;
	}

	public boolean getAPPLICATION_MODE() {
		return APPLICATION_MODE;
	}

	/**
	 * True when opened only to add pending supporting documents to a submitted application.
	 */
	public boolean getIsSupportingDocs() {
		return gotoSupportingDocs;
	}
}
