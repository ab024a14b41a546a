/*
 * Runs a two-tab stamp duty screen. The sale tab turns the purchase price and down payment percent
 * into a down payment and housing loan, then works out the mortgage installment, buyer's stamp
 * duty, additional duty by buyer type and seller's duty by holding period. The rent tab works out
 * rental stamp duty from monthly charges, lease term and a lump premium. setViews wires the views,
 * text watchers keep the down payment and loan current, and onClick sends each button to its
 * computation by view id. The loan amount travels as the housing loan view's tag into iloanAmtStr,
 * and downPaymentDbl carries the down payment from computeDownPayment into compute.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Vector;

import sg.eldaza.mobile.calculators.CalculatorDrawerMenu;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CurrencyEditText;

/**
 * The activity is its own click and focus listener for every wired view, so all button handling
 * goes through the single onClick below. openDrawer comes from the drawer-menu base, and
 * getRootView, overridden at the end, names the layout that holds both tabs.
 */
public class ABSDCalculatorActivity extends CalculatorDrawerMenu implements
		OnClickListener, OnFocusChangeListener {

	private Button calculateButtonSale;
	private Button reset, calculateButtonRent;
	private Button amortizationTableButton;
	/**
	 * Sale-tab purchase price. Its text is a formatted currency string, so every reader passes it
	 * through convertPriceStringToIntegerString before Double.parseDouble.
	 */
	private CurrencyEditText purchasePriceEditText;
	/**
	 * The first six are sale inputs and the rest are sale outputs, written by computeDownPayment,
	 * computeMonthlyInstallment and compute. downPaymentEditText1 repeats the down payment among
	 * the results.
	 */
	private EditText downPaymentPercentEditText,
			downPaymentEditText, housingLoanEditText, loanPeriodEditText,
			annualInterestEditText, monthlyInstallmentEditText,
			totalPaymentEditText, interestPaidEditText, downPaymentEditText1,
			buyerStampDutyEditText, additionalBuyerStampDutyEditText,
			totalBuyerStampDutyEditText, totalInitialCashLayoutEditText,
			sellerStampDutyEditText;
	/**
	 * Rent-tab currency fields. The first five are inputs; totalAmountPerMonthEditText and
	 * totalRentalStampDutyEditText are written by computeStampDutyRent.
	 */
	private CurrencyEditText premiumConsiderationEditText, rentPerMonthEditText,
			furnitureFittingsPerMonthEditText,
			serviceMaintenanceChargesPerMonthEditText,
			otherChargesPerMonthEditText, totalAmountPerMonthEditText,
			totalRentalStampDutyEditText;

	private EditText leaseTermEditText;
	/**
	 * The selected item's label is compared as a string in compute and computeABSD, so the label
	 * arrays in setViews and those comparisons must match word for word.
	 */
	private Spinner spinner_typeofBuyer, spinner_holdingPeriod;

	private Button saleButton;
	private Button rentButton;
	private Button menuButton;
	private Button iconButton;
	private LinearLayout stampDutySalesCalculatorLayout;
	private LinearLayout stampDutyRentCalculatorLayout;
	/**
	 * Name of the visible tab, set to "SALE" or "RENT" when a tab button is clicked.
	 */
	private String type = "SALE";
	/**
	 * Holds the twelve user-entry fields, added in setViews in the same order as their label tags.
	 */
	private Vector<EditText> editableEditTextVector = new Vector<EditText>();
	private TextView textClick;

	/**
	 * Snapshots taken at the start of every onClick. compute and computeMonthlyInstallment read
	 * these strings, not the views. iloanAmtStr comes from a tag that holds a raw double, for
	 * example "400000.0", so it parses without currency conversion.
	 */
	private String iloanAmtStr;
	private String iloanPeriodStr;
	private String iinterestStr;

	private Button InfoMonthlyInstallment1Button;
	private Button InfoTotalAmountPaidButton;
	private Button InfoInterestPaid1Button;
	private Button InfoDownpaymentButton;
	private Button InfoBuyerStampDutyButton;
	private Button InfoAdditionalBuyerStampDutyButton;
	private Button InfoTotalBuyerStampDutyButton;
	private Button InfoTotalInitialCashLayoutButton;
	private Button InfoSellerStampDutyButton;
	/**
	 * Last down payment set by computeDownPayment. It stays 0.0 until a price has been typed, and
	 * compute adds it to the total buyer duty to get the initial cash outlay.
	 */
	double downPaymentDbl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setViews looks views up with findViewById, so it runs after super.onCreate.
		super.onCreate(savedInstanceState);
		setViews();
		Log.d(this.getClass().getName(), "onCreated "
				+ this.getClass().getName());
	}

	/**
	 * Builds a dialog through UIUtil and shows it at once. It is used for validation errors and
	 * for the formula texts of the info buttons.
	 */
	public void showAlertDialog(String title, String msg) {
		UIUtil.getAlertDialog(this, title, msg).show();
	}

	/**
	 * Sets up spinners, looks up views, tags inputs, then registers listeners. Both watchers call
	 * computeDownPayment, which reads fields looked up earlier in this method.
	 */
	void setViews() {
		// Keeps the soft keyboard hidden when the screen opens, until the user taps a field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		spinner_typeofBuyer = (Spinner) findViewById(R.id.spinner_typeofBuyer);
		spinner_holdingPeriod = (Spinner) findViewById(R.id.spinner_holdingPeriod);

		// These labels are matched verbatim in computeABSD. A label changed here but not there
		// falls through every branch and gives an additional duty of 0.
		String[] s = { "Foreigner from non-FTA Countries",
				"Foreigner from USA, Lichtenstein, Iceland, Switzerland, or Norway, Primary Home", "Foreigner from USA, Lichtenstein, Iceland, Switzerland, or Norway, Secondary Homes", "Foreigner from USA, Lichtenstein, Iceland, Switzerland, or Norway, Tertiary or Subsequent Homes", "PR Purchasing Primary Home", "PR Purchasing Secondary or Subsequent Homes", "Singaporean purchasing Primary Home","Singaporean purchasing Secondary Homes", "Singaporean purchasing Tertiary or Subsequent Homes" };
		// Matched verbatim in compute. The first entry, "More than 3 Years", is selected by
		// default and gives a seller's duty of 0.
		String[] s1 = { "More than 3 Years", "Less than 1 Year",
				"More than 1 Year but less than 2 Years",
				"More than 2 Years but less than 3 Years" };
		ArrayAdapter<String> lstadapt = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, s);
		// The open drop-down rows use the app's own row layout, while the closed spinner uses the
		// platform's simple item layout.
		lstadapt.setDropDownViewResource(R.layout.customer_spinner);
		spinner_typeofBuyer.setAdapter(lstadapt);

		ArrayAdapter<String> lstadapt1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, s1);
		lstadapt1.setDropDownViewResource(R.layout.customer_spinner);
		spinner_holdingPeriod.setAdapter(lstadapt1);

		purchasePriceEditText = (CurrencyEditText) findViewById(R.id.EditTextPurchasePrice1);
		purchasePriceEditText.setShowCurrencySymbol(true);
		downPaymentPercentEditText = (EditText) findViewById(R.id.EditTextDnPaymentPercent1);
		downPaymentEditText = (EditText) findViewById(R.id.EditTextDnPayment1);
		housingLoanEditText = (EditText) findViewById(R.id.EditTextHousingLoan1);
		loanPeriodEditText = (EditText) findViewById(R.id.EditTextLoanPeriod1);
		annualInterestEditText = (EditText) findViewById(R.id.EditTextAnnualInterest1);
		monthlyInstallmentEditText = (EditText) findViewById(R.id.EditTextMonthlyInstallment1);
		totalPaymentEditText = (EditText) findViewById(R.id.EditTextTotalPayment1);
		interestPaidEditText = (EditText) findViewById(R.id.EditTextInterestPaid1);
		downPaymentEditText1 = (EditText) findViewById(R.id.EditTextDownpayment);
		buyerStampDutyEditText = (EditText) findViewById(R.id.EditTextbuyerStampDuty);
		additionalBuyerStampDutyEditText = (EditText) findViewById(R.id.EditTextadditionalBuyerStampDuty);
		totalBuyerStampDutyEditText = (EditText) findViewById(R.id.EditTexttotalBuyerStampDuty);
		totalInitialCashLayoutEditText = (EditText) findViewById(R.id.EditTexttotalInitialCashLayout);
		sellerStampDutyEditText = (EditText) findViewById(R.id.EditTextsellerStampDuty);


		premiumConsiderationEditText = (CurrencyEditText)findViewById(R.id.EditTextPremiumConsideration);
		leaseTermEditText = (EditText) findViewById(R.id.EditTextLeaseTerm);
		rentPerMonthEditText = (CurrencyEditText)findViewById(R.id.EditTextRentPerMonth);
		furnitureFittingsPerMonthEditText = (CurrencyEditText)findViewById(R.id.EditTextFurnitureFittingsPerMonth);
		serviceMaintenanceChargesPerMonthEditText = (CurrencyEditText)findViewById(R.id.EditTextServiceMaintenanceChargesPerMonth);
		otherChargesPerMonthEditText = (CurrencyEditText)findViewById(R.id.EditTextOtherChargesPerMonth);
		serviceMaintenanceChargesPerMonthEditText = (CurrencyEditText)findViewById(R.id.EditTextServiceMaintenanceChargesPerMonth);
		otherChargesPerMonthEditText = (CurrencyEditText)findViewById(R.id.EditTextOtherChargesPerMonth);
		totalAmountPerMonthEditText = (CurrencyEditText)findViewById(R.id.EditTextTotalAmountPerMonth);
		totalRentalStampDutyEditText = (CurrencyEditText)findViewById(R.id.EditTextTotalRentalStampDuty);

		premiumConsiderationEditText.setShowCurrencySymbol(true);
		rentPerMonthEditText.setShowCurrencySymbol(true);
		furnitureFittingsPerMonthEditText.setShowCurrencySymbol(true);
		serviceMaintenanceChargesPerMonthEditText.setShowCurrencySymbol(true);
		otherChargesPerMonthEditText.setShowCurrencySymbol(true);

		// Keyed tags need a resource id as key. The value stored is the id of an integer resource
		// that marks the kind of input: price, decimal or whole number.
		purchasePriceEditText.setTag(R.integer.viewInputType,R.integer.priceStr);
		downPaymentPercentEditText.setTag(R.integer.viewInputType,R.integer.decimalStr);
		downPaymentEditText.setTag(R.integer.viewInputType,R.integer.priceStr);
		housingLoanEditText.setTag(R.integer.viewInputType,R.integer.priceStr);
		loanPeriodEditText.setTag(R.integer.viewInputType,R.integer.intStr);
		annualInterestEditText.setTag(R.integer.viewInputType,R.integer.decimalStr);
		premiumConsiderationEditText.setTag(R.integer.viewInputType,R.integer.priceStr);
		leaseTermEditText.setTag(R.integer.viewInputType,R.integer.decimalStr);
		rentPerMonthEditText.setTag(R.integer.viewInputType,R.integer.priceStr);
		furnitureFittingsPerMonthEditText.setTag(R.integer.viewInputType,R.integer.priceStr);
		serviceMaintenanceChargesPerMonthEditText.setTag(R.integer.viewInputType,R.integer.priceStr);
		otherChargesPerMonthEditText.setTag(R.integer.viewInputType,R.integer.priceStr);
		totalAmountPerMonthEditText.setTag(R.integer.viewInputType,R.integer.priceStr);
		totalRentalStampDutyEditText.setTag(R.integer.viewInputType,R.integer.priceStr);

		// A second keyed tag stores each input's readable label from string resources.
		purchasePriceEditText.setTag(R.integer.viewLabelName,getString(R.string.calculator_purchasePrice));
		downPaymentPercentEditText.setTag(R.integer.viewLabelName,getString(R.string.calculator_downPaymentPercent));
		downPaymentEditText.setTag(R.integer.viewLabelName,getString(R.string.calculator_downPayment));
		housingLoanEditText.setTag(R.integer.viewLabelName,getString(R.string.calculator_housingLoan));
		loanPeriodEditText.setTag(R.integer.viewLabelName,getString(R.string.calculator_loanPeriod));
		annualInterestEditText.setTag(R.integer.viewLabelName,getString(R.string.calculator_annualInterest));
		premiumConsiderationEditText.setTag(R.integer.viewLabelName,getString(R.string.calculator_premiumConsideration));
		leaseTermEditText.setTag(R.integer.viewLabelName,getString(R.string.calculator_leaseTerm));
		rentPerMonthEditText.setTag(R.integer.viewLabelName,getString(R.string.calculator_rentPerMonth));
		furnitureFittingsPerMonthEditText.setTag(R.integer.viewLabelName,getString(R.string.calculator_furnitureFittingsPerMonth));
		serviceMaintenanceChargesPerMonthEditText.setTag(R.integer.viewLabelName,getString(R.string.calculator_serviceMaintenanceChargesPerMonth));
		otherChargesPerMonthEditText.setTag(R.integer.viewLabelName,getString(R.string.calculator_otherChargesPerMonth));

		// Only input fields go in; the output fields are left out.
		editableEditTextVector.add(purchasePriceEditText);
		editableEditTextVector.add(downPaymentPercentEditText);
		editableEditTextVector.add(downPaymentEditText);
		editableEditTextVector.add(housingLoanEditText);
		editableEditTextVector.add(loanPeriodEditText);
		editableEditTextVector.add(annualInterestEditText);
		editableEditTextVector.add(premiumConsiderationEditText);
		editableEditTextVector.add(leaseTermEditText);
		editableEditTextVector.add(rentPerMonthEditText);
		editableEditTextVector.add(furnitureFittingsPerMonthEditText);
		editableEditTextVector.add(serviceMaintenanceChargesPerMonthEditText);
		editableEditTextVector.add(otherChargesPerMonthEditText);

		// These registrations route focus changes to onFocusChange, whose body is empty.
		purchasePriceEditText.setOnFocusChangeListener(this);
		downPaymentPercentEditText.setOnFocusChangeListener(this);
		downPaymentEditText.setOnFocusChangeListener(this);
		housingLoanEditText.setOnFocusChangeListener(this);
		loanPeriodEditText.setOnFocusChangeListener(this);
		annualInterestEditText.setOnFocusChangeListener(this);
		premiumConsiderationEditText.setOnFocusChangeListener(this);
		leaseTermEditText.setOnFocusChangeListener(this);
		rentPerMonthEditText.setOnFocusChangeListener(this);
		furnitureFittingsPerMonthEditText.setOnFocusChangeListener(this);
		serviceMaintenanceChargesPerMonthEditText.setOnFocusChangeListener(this);
		otherChargesPerMonthEditText.setOnFocusChangeListener(this);

		// Every keystroke in the price recomputes the down payment and loan and blanks all sale
		// results, so figures from an earlier price never sit beside a new one. computeDownPayment
		// catches its own NumberFormatException, so this catch is reached only by one thrown
		// elsewhere.
		purchasePriceEditText.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
				try {
					computeDownPayment();
					monthlyInstallmentEditText.setText("");
					totalPaymentEditText.setText("");
					interestPaidEditText.setText("");
					buyerStampDutyEditText.setText("");
					additionalBuyerStampDutyEditText.setText("");
					totalBuyerStampDutyEditText.setText("");
					totalInitialCashLayoutEditText.setText("");
					sellerStampDutyEditText.setText("");
				} catch (NumberFormatException nfe) {
				}
			}
		});

		// A percent change recomputes only the down payment and loan; the results computed earlier
		// stay on screen.
		downPaymentPercentEditText.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
				try {
					computeDownPayment();
				} catch (NumberFormatException nfe) {
				}
			}
		});

		// Tab buttons. onClick shows one calculator layout, hides the other and swaps their
		// backgrounds.
		saleButton = (Button) findViewById(R.id.stampDutySalesBtn);
		rentButton = (Button) findViewById(R.id.stampDutyRentBtn);
		saleButton.setOnClickListener(this);
		rentButton.setOnClickListener(this);

		// The menu button returns to MainActivity; the icon button and textClick both open the
		// drawer.
		menuButton = (Button) findViewById(R.id.ButtonMenuABSD);
		iconButton = (Button) findViewById(R.id.ButtonCALiconABSD);

		menuButton.setOnClickListener(this);
		iconButton.setOnClickListener(this);

		// Sale and rent each have their own calculate button, and Reset clears only rent fields.
		amortizationTableButton = (Button) findViewById(R.id.Button_AmortizationTable);
		calculateButtonSale = (Button) findViewById(R.id.Button_CalulateSale);
		calculateButtonRent = (Button) findViewById(R.id.Button_CalulateRent);
		reset = (Button) findViewById(R.id.Button_Reset);
		amortizationTableButton.setOnClickListener(this);
		calculateButtonSale.setOnClickListener(this);
		calculateButtonRent.setOnClickListener(this);
		reset.setOnClickListener(this);

		textClick = (TextView) findViewById(R.id.textClickABSD);
		textClick.setOnClickListener(this);

		stampDutySalesCalculatorLayout = (LinearLayout) findViewById(R.id.stampDutySalesCalculatorLayout);
		stampDutyRentCalculatorLayout = (LinearLayout) findViewById(R.id.stampDutyRentalCalculatorLayout);

		// Each info button opens a dialog with the text for its field, chosen by id at the end of
		// onClick.
		InfoMonthlyInstallment1Button = (Button) findViewById(R.id.ButtonInfoMonthlyInstallment1);
		InfoTotalAmountPaidButton = (Button) findViewById(R.id.ButtonInfoTotalAmountPaid);
		InfoInterestPaid1Button = (Button) findViewById(R.id.ButtonInfoInterestPaid1);
		InfoDownpaymentButton = (Button) findViewById(R.id.ButtonInfoDownpayment);
		InfoBuyerStampDutyButton = (Button) findViewById(R.id.ButtonInfoBuyerStampDuty);
		InfoAdditionalBuyerStampDutyButton = (Button) findViewById(R.id.ButtonInfoAdditionalBuyerStampDuty);
		InfoTotalBuyerStampDutyButton = (Button) findViewById(R.id.ButtonInfoTotalBuyerStampDuty);
		InfoTotalInitialCashLayoutButton = (Button) findViewById(R.id.ButtonInfoTotalInitialCashLayout);
		InfoSellerStampDutyButton = (Button) findViewById(R.id.ButtonInfoSellerStampDuty);

		InfoMonthlyInstallment1Button.setOnClickListener(this);
		InfoTotalAmountPaidButton.setOnClickListener(this);
		InfoInterestPaid1Button.setOnClickListener(this);
		InfoDownpaymentButton.setOnClickListener(this);
		InfoBuyerStampDutyButton.setOnClickListener(this);
		InfoAdditionalBuyerStampDutyButton.setOnClickListener(this);
		InfoTotalBuyerStampDutyButton.setOnClickListener(this);
		InfoTotalInitialCashLayoutButton.setOnClickListener(this);
		InfoSellerStampDutyButton.setOnClickListener(this);
	}

	/**
	 * Body is empty, so the focus listeners set in setViews take no action.
	 */
	@Override
	public void onFocusChange(View view, boolean hasfocus) {
	}

	/**
	 * Recomputes down payment and housing loan from the two input fields. With an empty price
	 * nothing is written and the old values stay. An empty percent counts as 0. Example: price
	 * 500,000 with percent 20 gives downPaymentDbl 100,000 and a loan of 400,000. The percent is
	 * parsed without currency conversion, so text such as "20%" throws NumberFormatException; it
	 * is caught and logged and no field changes.
	 */
	public void computeDownPayment() {

		String value = purchasePriceEditText.getText().toString();
		String dnPercentStr = downPaymentPercentEditText.getText().toString();

		try {
			if (!StringUtil.isNullOrEmpty(value)) {
				if (StringUtil.isNullOrEmpty(dnPercentStr)) {
					// An empty percent means no down payment, so the loan equals the whole price.
					double dnPercent = 0;
					double val2 = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
					downPaymentDbl = val2 * (dnPercent);
					double value3 = val2
							- (val2 * (dnPercent));

					downPaymentEditText.setText(CommonUtil
							.formatToCurrency(downPaymentDbl));
					// The tags keep the unformatted doubles next to the currency text. onClick
					// reads the housing loan tag as the loan amount.
					downPaymentEditText.setTag(downPaymentDbl);

					housingLoanEditText.setText(CommonUtil
							.formatToCurrency(value3));
					housingLoanEditText.setTag(value3);

					downPaymentEditText1.setText(CommonUtil
							.formatToCurrency(downPaymentDbl));
				} else {
					double val2 = Double.parseDouble(CommonUtil
							.convertPriceStringToIntegerString(value));
					double dnPercent = Double.parseDouble(dnPercentStr);
					// The percent is divided by 100, so 20 means 20 percent and gives 0.2 of the
					// price.
					downPaymentDbl = val2 * (dnPercent / 100);
					double value3 = val2
							- (val2 * (dnPercent / 100));

					downPaymentEditText.setText(CommonUtil
							.formatToCurrency(downPaymentDbl));
					downPaymentEditText.setTag(downPaymentDbl);

					housingLoanEditText.setText(CommonUtil
							.formatToCurrency(value3));
					housingLoanEditText.setTag(value3);

					downPaymentEditText1.setText(CommonUtil
							.formatToCurrency(downPaymentDbl));
				}

			}
		} catch (NumberFormatException nfe) {
			// The parse error is only logged, and the fields keep their last values.
			Log.e("BACKGROUND_PROC", nfe.getMessage());
		}
	}

	@Override
	public void onClick(View v) {

		// The tag is null until computeDownPayment has run with a price. Until then iloanAmtStr
		// keeps its earlier value, which is null at first.
		if (housingLoanEditText.getTag() != null) {
			iloanAmtStr = housingLoanEditText.getTag().toString();
		}

		iloanPeriodStr = loanPeriodEditText.getText().toString(); 
		iinterestStr = annualInterestEditText.getText().toString();

		if (v.getId() == R.id.Button_CalulateSale) {
			// Asks the activity to rebuild its options menu.
			this.invalidateOptionsMenu();

			String val = purchasePriceEditText.getText().toString();

			if (StringUtil.isNullOrEmpty(val)) {
				showAlertDialog("Error Encountered:", "Purchase Price cannot be empty");
			} else {
				// The price is converted to plain digits before parsing. The keyboard is hidden
				// after results are written.
				compute(Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val)));
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			}

		}
		if (v.getId() == R.id.Button_CalulateRent) {

			String val = premiumConsiderationEditText.getText().toString();

			if (!StringUtil.isNullOrEmpty(val)) {
				// With a premium entered, premium duty and rent duty are both computed.
				computeStampDutyRent(Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val)));
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			}else{
				// An empty premium counts as 0, so only the monthly rent part of the duty is
				// charged.
				computeStampDutyRent(Double.parseDouble(CommonUtil.convertPriceStringToIntegerString("0")));
              InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			}

		}
		// Clears the rent-tab inputs and outputs only; sale-tab fields are left as they are.
		if (v.getId() == R.id.Button_Reset) {
				premiumConsiderationEditText.setText("");
				leaseTermEditText.setText("");
				rentPerMonthEditText.setText("");
				furnitureFittingsPerMonthEditText.setText("");
				serviceMaintenanceChargesPerMonthEditText.setText("");
				otherChargesPerMonthEditText.setText("");
				totalAmountPerMonthEditText.setText("");
				totalRentalStampDutyEditText.setText("");
		}

		else if (v.getId() == R.id.ButtonMenuABSD) {
			Intent intent1 = new Intent(this, MainActivity.class);
			// CLEAR_TOP brings an existing MainActivity to the front and finishes the activities
			// above it in the task, so this screen is not kept behind it.
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
		} else if (v.getId() == R.id.ButtonCALiconABSD
				|| v.getId() == R.id.textClickABSD) {
			openDrawer();
		} else if (v.getId() == R.id.Button_AmortizationTable) {
			// The amortization screen gets three string extras: ploanAmt, ploanPeriod and
			// pinterest. An empty period becomes "25" years and an empty interest "3.5" percent,
			// the same defaults compute uses.
			if (!StringUtil.isNullOrEmpty(iloanAmtStr)) {
				Intent intent = new Intent(v.getContext(),
						MortgageCalculatorAmortizationActivity.class);
				Bundle b = new Bundle();

				// Example: a loan of 400000.0 with both fields blank sends 400000.0, 25 and 3.5.
				if (StringUtil.isNullOrEmpty(iloanPeriodStr) && StringUtil.isNullOrEmpty(iinterestStr)) {
					b.putString("ploanAmt", iloanAmtStr);
					b.putString("ploanPeriod", "25");
					b.putString("pinterest", "3.5");
					intent.putExtras(b);
					startActivity(intent);
				} else if (StringUtil.isNullOrEmpty(iloanPeriodStr) && !StringUtil.isNullOrEmpty(iinterestStr)) {
					b.putString("ploanAmt", iloanAmtStr);
					b.putString("ploanPeriod", "25");
					b.putString("pinterest", iinterestStr);
					intent.putExtras(b);
					startActivity(intent);
				} else if (!StringUtil.isNullOrEmpty(iloanPeriodStr) && StringUtil.isNullOrEmpty(iinterestStr)) {
					b.putString("ploanAmt", iloanAmtStr);
					b.putString("ploanPeriod", iloanPeriodStr);
					b.putString("pinterest", "3.5");
					intent.putExtras(b);
					startActivity(intent);
				} else {
					b.putString("ploanAmt", iloanAmtStr);
					b.putString("ploanPeriod", iloanPeriodStr);
					b.putString("pinterest", iinterestStr);
					intent.putExtras(b);
					startActivity(intent);
				}
			} else {
				showAlertDialog("Error Encountered",
						"Loan amout cannot empty, need to type puchase price first");
			}
		} else if (v.getId() == R.id.stampDutySalesBtn) {
			System.out.println("Sales Button clicked");
			// Shows the sale layout and re-enables the amortization button, which the rent tab
			// turns off.
			stampDutyRentCalculatorLayout.setVisibility(View.GONE);
			stampDutySalesCalculatorLayout.setVisibility(View.VISIBLE);
			saleButton.setBackgroundResource(R.drawable.tag_selected);
			rentButton.setBackgroundResource(R.drawable.tag_unselected);
			type = "SALE";
			amortizationTableButton.setEnabled(true);
		}

		else if (v.getId() == R.id.stampDutyRentBtn) {

			stampDutyRentCalculatorLayout.setVisibility(View.VISIBLE);
			stampDutySalesCalculatorLayout.setVisibility(View.GONE);
			rentButton.setBackgroundResource(R.drawable.tag_selected);
			saleButton.setBackgroundResource(R.drawable.tag_unselected);
			type = "RENT";
			// No loan exists on the rent tab, so the amortization button is disabled there.
			amortizationTableButton.setEnabled(false);
		}

		// Runs after the chains above; only info button ids reach a branch here.
		if (v.getId() == R.id.ButtonInfoMonthlyInstallment1) {
			showAlertDialog("Monthly Installment",
					"Monthly installment = [loan amount * interest * (interest+1)^loan period]/[(interest+1)^loan period]-1");
		} else if (v.getId() == R.id.ButtonInfoTotalAmountPaid) {
			showAlertDialog("Total Amount Paid",
					"Total amount paid = monthly installment * loan period");
		} else if (v.getId() == R.id.ButtonInfoInterestPaid1) {
			showAlertDialog("Interest Paid",
					"Interest Paid = total paid - loan amount");
		} else if (v.getId() == R.id.ButtonInfoDownpayment) {
			showAlertDialog("Downpayment",
					"Downpayment = purchase price * (Downpayment Percent/100)");
		} else if (v.getId() == R.id.ButtonInfoBuyerStampDuty) {
			// Lists the same bracket limits that compute uses for buyer's stamp duty.
			showAlertDialog(
					"Buyer Stamp Duty(Original)",
					"Buyer Stamp Duty (Original) = 1% of the first $180000 + 2% of the next $180000 + 3% of the next $640000 + 4% of the remainder");
		} else if (v.getId() == R.id.ButtonInfoAdditionalBuyerStampDuty) {
			showAlertDialog(
					"Additional Buyer Stamp Duty",
					"Additional Buyer Stamp Duty depends on various demographics of the buyer, see following:"
					+ "\ni.Foreigner from non-FTA Countries: 20%"
					+ "\nii.Foreigner from USA,Lichtenstein,Iceland,Switzerland or Norway buying 1st residential property: Nil"
					+ "\niii.Foreigner from USA,Lichtenstein,Iceland,Switzerland or Norway buying 2nd residential property: 12%"
					+ "\niv.Foreigner from USA,Lichtenstein,Iceland,Switzerland or Norway buying 3rd and subsequent residential property: 15%"
					+ "\nv.SPR buying 1st residential property: 5%"
					+ "\nvi.SPR buying 2nd and subsequent residential property: 15%"
					+ "\nvii.SC buying 1st residential property: Nil"
					+ "\nviii.SC buying 2nd residential property: 12%" + "\nix.SC buying 3rd and subsequent residential property: 15%");
		} else if (v.getId() == R.id.ButtonInfoTotalBuyerStampDuty) {
			showAlertDialog("Total Buyer Stamp Duty",
					"Total Buyer Stamp Duty = Buyer Stamp Duty + Additional Buyer Stamp Duty");
		} else if (v.getId() == R.id.ButtonInfoTotalInitialCashLayout) {
			showAlertDialog("Total Initial Cash Layout",
					"Total Initial Cash Layout = Downpayment + Total Buyer Stamp Duty");
		} else if (v.getId() == R.id.ButtonInfoSellerStampDuty) {
			showAlertDialog(
					"Seller's stamp Duty",
					"Seller's Stamp Duty is based on holding period as described below."
					+ "\n\nLess than 1 Year=> 16% of purchase price"
					+ "\n\nMore than 1 Year but less than 2 Years => 12% of purchase price"
					+ "\n\nMore than 2 Years but less than 3 Years => 8% of purchase price"
					+ "\n\nMore than 3 Years but less than 4 Years => 4% of purchase price");
		}

	}

	/**
	 * Adds up the four monthly charges, treating empty fields as 0, and computes duty on that
	 * total and on the premium. The lease term is in months, because it is capped at 48 against
	 * the monthly total. Example: rent 3,000 alone for 24 months gives 3,000 × 24 × 0.004 = 288; a
	 * premium of 200,000 gives 20,000 × 0.02 + 1,800 = 2,200; the shown total is 2,488.
	 */
	public void computeStampDutyRent(double premiumAmtDbl) {
		Double totalMonthlyPremiumDbl = 0.0;
		Double buyerStampDutyAmtDbl = 0.0;
		Double totalStampDutyPaidAmtDbl = 0.0;

		
		String getTenureVal = leaseTermEditText.getText().toString();
		String getRentpermonthVal = rentPerMonthEditText.getText().toString();
		String getFurnituremonthVal = furnitureFittingsPerMonthEditText.getText().toString();
		String getServiceMaintenancemonthVal = serviceMaintenanceChargesPerMonthEditText.getText().toString();
		String getOtherchargesVal = otherChargesPerMonthEditText.getText().toString();
		
		Double tenureValDbl = 0.0;
		Double rentPermonthValDbl = 0.0;
		Double furnitureMonthVal = 0.0;
		Double serviceMaintenanceMonthVal = 0.0;
		Double otherchargesValDbl = 0.0;
		Double totalRentVal = 0.0;
		
		if (!StringUtil.isNullOrEmpty(getTenureVal)) {
				// The lease term is parsed directly as a decimal, not through the price converter
				// used for the charge fields.
				tenureValDbl = Double.parseDouble(getTenureVal);	 
		}
		if (!StringUtil.isNullOrEmpty(getRentpermonthVal)) {
			rentPermonthValDbl = Double.parseDouble(CommonUtil
					.convertPriceStringToIntegerString(getRentpermonthVal));
			System.out.println("rentPerMonthDbl" + rentPermonthValDbl);
		}
		if (!StringUtil.isNullOrEmpty(getFurnituremonthVal)) {
			furnitureMonthVal = Double.parseDouble(CommonUtil
					.convertPriceStringToIntegerString(getFurnituremonthVal));
		}
		if (!StringUtil.isNullOrEmpty(getServiceMaintenancemonthVal)) {
			serviceMaintenanceMonthVal = Double.parseDouble(CommonUtil
					.convertPriceStringToIntegerString(getServiceMaintenancemonthVal));
		}
		if (!StringUtil.isNullOrEmpty(getOtherchargesVal)) {
			otherchargesValDbl = Double.parseDouble(CommonUtil
					.convertPriceStringToIntegerString(getOtherchargesVal));
		}
		
		
		totalRentVal=rentPermonthValDbl + furnitureMonthVal + serviceMaintenanceMonthVal + otherchargesValDbl;

		// duty on the monthly rent applies only above 83, for at most 48 months of the lease
		if (totalRentVal <= 83) {
			buyerStampDutyAmtDbl = 0.0;
		} else {
			// Example with a 60-month lease: only 48 months are charged, so 3,000 × 48 × 0.004 =
			// 576.
			if (tenureValDbl < 48) {
				buyerStampDutyAmtDbl = ((totalRentVal*tenureValDbl*(0.004)));
			} else {
				buyerStampDutyAmtDbl = ((totalRentVal*48*(0.004)));
			}
		}
		
		// Tiered premium duty. 1,800 is 1% of 180,000, and 5,400 adds 2% of the next 180,000.
		// Example: 400,000 gives 40,000 × 0.03 + 5,400 = 6,600.
		if (premiumAmtDbl <= 180000) {	
			totalStampDutyPaidAmtDbl = ((premiumAmtDbl * 0.01));
		} else if (premiumAmtDbl > 180000 && premiumAmtDbl <=360000) {
			totalStampDutyPaidAmtDbl = (((premiumAmtDbl - 180000) * 0.02) + 1800);
		} else {
			totalStampDutyPaidAmtDbl = (((premiumAmtDbl - 360000) * 0.03) + 5400);
		}
		
		// The rent-based duty and the premium duty are added into one figure.
		totalStampDutyPaidAmtDbl = (buyerStampDutyAmtDbl+ totalStampDutyPaidAmtDbl);
		
		// The summed monthly charges are shown as the total per month.
		totalMonthlyPremiumDbl = totalRentVal;

		totalAmountPerMonthEditText
				.setText(CommonUtil.formatToCurrency(totalMonthlyPremiumDbl));
		// The total duty is floored to whole dollars before formatting, so 2,488.9 shows as 2,488.
		totalRentalStampDutyEditText.setText(CommonUtil.formatToCurrency(Math
				.floor(totalStampDutyPaidAmtDbl)));
		System.out.println("FLOOR" + Math.floor(8.689));
	}
	
	/**
	 * Takes the purchase price and runs three independent stages. First the mortgage figures,
	 * using the snapshot strings with defaults of 25 years and 3.5 percent. Then buyer's duty by
	 * price bracket plus additional duty and the totals. Last, seller's duty from the
	 * holding-period spinner. A missing loan amount shows an alert but does not stop the duty
	 * stages.
	 */
	public void compute(double val) {
		try {
			System.out.println("Start Computing method for calculation");
			
			String HoldingPeriod = String.valueOf(spinner_holdingPeriod
					.getSelectedItem()).toString();

			if (!StringUtil.isNullOrEmpty(iloanAmtStr)) {
				if (!StringUtil.isNullOrEmpty(iloanPeriodStr) && !StringUtil.isNullOrEmpty(iinterestStr)) {

					// Years become months and the annual percent a monthly fraction. Example: 25
					// years gives 300 months, and 3.5 gives 3.5 / 12 / 100 ≈ 0.0029167.
					double calLoanPeriod = Double.parseDouble(iloanPeriodStr) * 12;
					double calInterest = (Double.parseDouble(iinterestStr) / 12) / 100;
					computeMonthlyInstallment(calLoanPeriod, calInterest);

				} else if (StringUtil.isNullOrEmpty(iloanPeriodStr) && StringUtil.isNullOrEmpty(iinterestStr)) {
					double calLoanPeriod = 25 * 12;
					double calInterest = ((3.5) / 12) / 100;
					computeMonthlyInstallment(calLoanPeriod, calInterest);
				} else if (!StringUtil.isNullOrEmpty(iloanPeriodStr) && StringUtil.isNullOrEmpty(iinterestStr)) {
					double calLoanPeriod = Double.parseDouble(iloanPeriodStr) * 12;
					double calInterest = ((3.5) / 12) / 100;
					computeMonthlyInstallment(calLoanPeriod, calInterest);
				} else if (StringUtil.isNullOrEmpty(iloanPeriodStr) && !StringUtil.isNullOrEmpty(iinterestStr)) {
					double calLoanPeriod = 25 * 12;
					double calInterest = (Double.parseDouble(iinterestStr) / 12) / 100;
					computeMonthlyInstallment(calLoanPeriod, calInterest);
				}
			} else {
				showAlertDialog("Error Encountered:", "Loan Amout cannot empty");
			}

			
			// A price of 0 or below matches no bracket, so the buyer duty fields keep whatever
			// they held. The price watcher will have blanked them.
			if (val > 0 && val <= 180000) {
				
				// Whole price at 1%. Example: 150,000 gives 1,500.
				double PartOneDbl = (val * 0.01);
				
				double additionalStampDutyDbl = computeABSD(PartOneDbl, val);
				
				double PartThreeDbl = PartOneDbl + additionalStampDutyDbl;
				
				// Initial cash outlay is the down payment from the last computeDownPayment plus
				// the total buyer duty.
				double TotalInitialCashLayoutDbl = (downPaymentDbl + (PartThreeDbl));
				

				// The shown figure is the BigDecimal's intValue, which drops any fraction, so
				// 1,834.6 shows as 1,834.
				BigDecimal PartOne = new BigDecimal(PartOneDbl);
				PartOne.setScale(5,
						BigDecimal.ROUND_DOWN);
				buyerStampDutyEditText.setText(CommonUtil
						.formatToCurrency(PartOne.intValue()));

				BigDecimal addStampDuty = new BigDecimal(additionalStampDutyDbl);
				addStampDuty.setScale(5,
						BigDecimal.ROUND_DOWN);
				additionalBuyerStampDutyEditText.setText(CommonUtil
						.formatToCurrency(addStampDuty.intValue()));

				BigDecimal PartThree = new BigDecimal(PartThreeDbl);
				PartThree.setScale(5,
						BigDecimal.ROUND_DOWN);
				totalBuyerStampDutyEditText.setText(CommonUtil
						.formatToCurrency(PartThree.intValue()));

				BigDecimal TotalInitCashLayout = new BigDecimal(
						TotalInitialCashLayoutDbl);
				TotalInitCashLayout.setScale(5,
						BigDecimal.ROUND_DOWN);
				totalInitialCashLayoutEditText.setText(CommonUtil
						.formatToCurrency(TotalInitCashLayout.intValue()));

			}

			if (val > 180000 && val <= 360000) {

				// 1,800 is the full 1% on the first 180,000. Example: 300,000 gives 120,000 × 0.02
				// + 1,800 = 4,200.
				double PartOneDbl = (((val - 180000) * 0.02) + 1800);

				double additionalStampDutyDbl = computeABSD(PartOneDbl, val);
				double PartThreeDbl = PartOneDbl + additionalStampDutyDbl;
				double TotalInitialCashLayoutDbl = (downPaymentDbl + (PartThreeDbl));

				BigDecimal PartOne = new BigDecimal(PartOneDbl);
				PartOne.setScale(5,
						BigDecimal.ROUND_DOWN);
				buyerStampDutyEditText.setText(CommonUtil
						.formatToCurrency(PartOne.intValue()));

				BigDecimal addStampDuty = new BigDecimal(additionalStampDutyDbl);
				addStampDuty.setScale(5,
						BigDecimal.ROUND_DOWN);
				additionalBuyerStampDutyEditText.setText(CommonUtil
						.formatToCurrency(addStampDuty.intValue()));

				BigDecimal PartThree = new BigDecimal(PartThreeDbl);
				PartThree.setScale(5,
						BigDecimal.ROUND_DOWN);
				totalBuyerStampDutyEditText.setText(CommonUtil
						.formatToCurrency(PartThree.intValue()));

				BigDecimal TotalInitCashLayout = new BigDecimal(
						TotalInitialCashLayoutDbl);
				TotalInitCashLayout.setScale(5,
						BigDecimal.ROUND_DOWN);
				totalInitialCashLayoutEditText.setText(CommonUtil
						.formatToCurrency(TotalInitCashLayout.intValue()));

			}

			if (val <= 1000000 && val > 360000) {

				// 5,400 is the duty at 360,000. Example: 500,000 gives 140,000 × 0.03 + 5,400 =
				// 9,600.
				double PartOneDbl = (((val - 360000) * 0.03) + 5400);

				double additionalStampDutyDbl = computeABSD(PartOneDbl, val);
				double PartThreeDbl = PartOneDbl + additionalStampDutyDbl;
				double TotalInitialCashLayoutDbl = (downPaymentDbl + (PartThreeDbl));

				BigDecimal PartOne = new BigDecimal(PartOneDbl);
				PartOne.setScale(5,
						BigDecimal.ROUND_DOWN);
				buyerStampDutyEditText.setText(CommonUtil
						.formatToCurrency(PartOne.intValue()));

				BigDecimal addStampDuty = new BigDecimal(additionalStampDutyDbl);
				addStampDuty.setScale(5,
						BigDecimal.ROUND_DOWN);
				additionalBuyerStampDutyEditText.setText(CommonUtil
						.formatToCurrency(addStampDuty.intValue()));

				BigDecimal PartThree = new BigDecimal(PartThreeDbl);
				PartThree.setScale(5,
						BigDecimal.ROUND_DOWN);
				totalBuyerStampDutyEditText.setText(CommonUtil
						.formatToCurrency(PartThree.intValue()));

				BigDecimal TotalInitCashLayout = new BigDecimal(
						TotalInitialCashLayoutDbl);
				TotalInitCashLayout.setScale(5,
						BigDecimal.ROUND_DOWN);
				totalInitialCashLayoutEditText.setText(CommonUtil
						.formatToCurrency(TotalInitCashLayout.intValue()));

			}
			
			if (val > 1000000) {

				double TotalInitialCashLayoutDbl = 0.0;

				// 24,600 is 5,400 plus 3% of the 640,000 between 360,000 and 1,000,000. Example:
				// 1,200,000 gives 200,000 × 0.04 + 24,600 = 32,600.
				double PartOneDbl = (((val - 1000000) * 0.04) + 24600);

				double additionalStampDutyDbl = computeABSD(PartOneDbl, val);
				double PartThreeDbl = PartOneDbl + additionalStampDutyDbl;
				TotalInitialCashLayoutDbl = (downPaymentDbl + (PartThreeDbl));

				BigDecimal PartOne = new BigDecimal(PartOneDbl);
				PartOne.setScale(5,
						BigDecimal.ROUND_DOWN);
				buyerStampDutyEditText.setText(CommonUtil
						.formatToCurrency(PartOne.intValue()));

				BigDecimal addStampDuty = new BigDecimal(additionalStampDutyDbl);
				addStampDuty.setScale(5,
						BigDecimal.ROUND_DOWN);
				additionalBuyerStampDutyEditText.setText(CommonUtil
						.formatToCurrency(addStampDuty.intValue()));

				BigDecimal PartThree = new BigDecimal(PartThreeDbl);
				PartThree.setScale(5,
						BigDecimal.ROUND_DOWN);
				totalBuyerStampDutyEditText.setText(CommonUtil
						.formatToCurrency(PartThree.intValue()));

				BigDecimal TotalInitCashLayout = new BigDecimal(
						TotalInitialCashLayoutDbl);
				TotalInitCashLayout.setScale(5,
						BigDecimal.ROUND_DOWN);
				totalInitialCashLayoutEditText.setText(CommonUtil
						.formatToCurrency(TotalInitCashLayout.intValue()));

			}

			// The rate is picked by the holding-period label: 12%, 8%, 4% or 0 across the four
			// labels. Example: 500,000 held less than a year gives 60,000, with the fraction
			// dropped by intValue.
			if (HoldingPeriod.equalsIgnoreCase("Less than 1 Year")) {
				BigDecimal val1 = new BigDecimal(val * 0.12);
				val1.setScale(5, BigDecimal.ROUND_DOWN);
				sellerStampDutyEditText.setText(CommonUtil
						.formatToCurrency(val1.intValue()));

			} else if (HoldingPeriod
					.equalsIgnoreCase("More than 1 Year but less than 2 Years")) {

				BigDecimal val1 = new BigDecimal(val * 0.08);
				val1.setScale(5, BigDecimal.ROUND_DOWN);
				sellerStampDutyEditText.setText(CommonUtil
						.formatToCurrency(val1.intValue()));
				
			} else if (HoldingPeriod
					.equalsIgnoreCase("More than 2 Years but less than 3 Years")) {

				BigDecimal val1 = new BigDecimal(val * 0.04);
				val1.setScale(5, BigDecimal.ROUND_DOWN);
				sellerStampDutyEditText.setText(CommonUtil
						.formatToCurrency(val1.intValue()));
				
			} else if (HoldingPeriod
					.equalsIgnoreCase("More than 3 Years")) {
				BigDecimal val1 = new BigDecimal(0.0);
				val1.setScale(5, BigDecimal.ROUND_DOWN);
				sellerStampDutyEditText.setText(CommonUtil
						.formatToCurrency(val1.intValue()));
			}

		} catch (NumberFormatException nfe) {
			UIUtil.getAlertDialog(getApplicationContext(), "Agent Connect",
					"Please enter correct currency format");
			nfe.printStackTrace();
		} catch (Exception ex) {
			// Any other exception is printed. Fields written before the failure keep their new
			// values.
			ex.printStackTrace();
		}
	}


	/**
	 * Gets the monthly payment from the annuity formula P·r·(1+r)^n / ((1+r)^n − 1), with the rate
	 * r per month and n months. A zero rate switches to P/n, because the formula would give 0/0.
	 * Example: 400,000 at 3.5/12/100 over 300 months gives about 2,002 a month, about 600,700 in
	 * total and about 200,700 interest. The loan amount is parsed again from iloanAmtStr.
	 */
	public void computeMonthlyInstallment(double loanPeriodVal,
			double interestVal) {

		double interestRate = interestVal;
		double loanPeriod = loanPeriodVal;
		double loanAmt = Double.parseDouble(iloanAmtStr);
		double monthlyInstallmentDbl = interestRate == 0 ? loanAmt / loanPeriod : (loanAmt * interestRate * Math.pow(
				(interestRate + 1), loanPeriod))
				/ (Math.pow((interestRate + 1), loanPeriod) - 1);
		BigDecimal monthlyInstallment = new BigDecimal(monthlyInstallmentDbl);
		monthlyInstallment.setScale(5,
				BigDecimal.ROUND_CEILING);

		// Total paid is the unrounded installment times the number of months.
		double totalPaidDbl = monthlyInstallmentDbl * loanPeriodVal;
		BigDecimal totalPaid = new BigDecimal(totalPaidDbl);
		totalPaid.setScale(5,
				BigDecimal.ROUND_CEILING);

		// Interest is whatever is paid beyond the loan itself.
		double interestPaidDbl = totalPaidDbl - loanAmt;
		BigDecimal interestPaid = new BigDecimal(interestPaidDbl);
		interestPaid.setScale(5,
				BigDecimal.ROUND_CEILING);


		// The raw doubles are formatted for display, so the rounding here is whatever
		// formatToCurrency applies.
		monthlyInstallmentEditText.setText(CommonUtil
				.formatToCurrency(monthlyInstallmentDbl));

		totalPaymentEditText.setText(CommonUtil.formatToCurrency(totalPaidDbl));

		interestPaidEditText
				.setText(CommonUtil.formatToCurrency(interestPaidDbl));

	}
	
	/**
	 * Returns the additional duty as the price times a rate picked by the buyer-type label.
	 * Example: 500,000 for a non-FTA foreigner gives 100,000, and for a PR buying a first home
	 * 25,000. A label that matches no branch gives 0.
	 */
	public double computeABSD(double valWithStampDuty, double purchasePriceAmt) {
		

		// This local shadows the tab field of the same name and holds the selected buyer-type
		// label.
		String type = String.valueOf(spinner_typeofBuyer.getSelectedItem())
				.toString();

		double AdditionalBuyerStampDutyDbl = 0.0;

		if (type.equalsIgnoreCase("Foreigner from non-FTA Countries")) {
			AdditionalBuyerStampDutyDbl = (purchasePriceAmt * 0.2); 

		} else if (type
				.equalsIgnoreCase("Foreigner from USA, Lichtenstein, Iceland, Switzerland, or Norway, Primary Home")) {
			AdditionalBuyerStampDutyDbl = (purchasePriceAmt * 0); 

		} else if (type
				.equalsIgnoreCase("Foreigner from USA, Lichtenstein, Iceland, Switzerland, or Norway, Secondary Homes")) {
			AdditionalBuyerStampDutyDbl = (purchasePriceAmt * 0.12); 
		} else if (type
				.equalsIgnoreCase("Foreigner from USA, Lichtenstein, Iceland, Switzerland, or Norway, Tertiary or Subsequent Homes")) {
			AdditionalBuyerStampDutyDbl = (purchasePriceAmt * 0.15); 
		}else if (type
				.equalsIgnoreCase("PR Purchasing Primary Home")) {
			AdditionalBuyerStampDutyDbl = (purchasePriceAmt * 0.05); 
		} else if (type
				.equalsIgnoreCase("PR Purchasing Secondary or Subsequent Homes")) {
			AdditionalBuyerStampDutyDbl = (purchasePriceAmt * 0.15);
 		} else if (type
				.equalsIgnoreCase("Singaporean purchasing Primary Home")) {
			AdditionalBuyerStampDutyDbl = (purchasePriceAmt * 0); 
		} else if (type
				.equalsIgnoreCase("Singaporean purchasing Secondary Homes")) {
			AdditionalBuyerStampDutyDbl = (purchasePriceAmt * 0.12); 
		} else if (type
				.equalsIgnoreCase("Singaporean purchasing Tertiary or Subsequent Homes")) {
			AdditionalBuyerStampDutyDbl = (purchasePriceAmt * 0.15); 
		}


		return AdditionalBuyerStampDutyDbl;
	}

	@Override
	protected int getRootView() {
		return R.layout.calculator_stampduty_and_mortgage;
	}

}
