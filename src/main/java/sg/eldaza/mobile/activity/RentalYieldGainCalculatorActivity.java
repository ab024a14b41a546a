/*
 * Runs a property rental-yield calculator screen inside the calculator drawer menu. setViews wires
 * the layout, tags each input with an input type and a label, and registers this activity for
 * focus and click events. onFocusChange reformats a field's text when it loses focus, and the
 * calculate button runs validate and then compute, which writes seven results. reset clears the
 * five required inputs and the seven outputs; the four equity inputs (income, taxes, expenses,
 * bank loan) sit in neither vector, so validate never requires them and reset leaves them as they
 * are.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Vector;

import sg.eldaza.mobile.calculators.CalculatorDrawerMenu;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CurrencyEditText;

public class RentalYieldGainCalculatorActivity extends CalculatorDrawerMenu implements View.OnClickListener,
		View.OnFocusChangeListener {

	/**
	 * The five required inputs, in the order validate reports them; validate checks these and
	 * reset clears them.
	 */
	private Vector<EditText> editableEditTextVector = new Vector<EditText>();
	/**
	 * The seven result fields that compute fills and reset clears; the user never types into them.
	 */
	private Vector<EditText> noneditableEditTextVector = new Vector<EditText>();
	private CurrencyEditText rentalIncomeEditText;
	private CurrencyEditText taxesEditText;
	private CurrencyEditText expensesEditText;
	private CurrencyEditText bankLoanEditText;
	private EditText downPaymentResultEditText;
	private CurrencyEditText salePriceEditText;
	private EditText downPaymentEditText;
	private EditText yrlyInterestRateEditText;
	private CurrencyEditText grossRentPerMthEditText;
	private EditText expensesPerMthEditText;
	private EditText grossIncomeEditText;
	private EditText netIncomeEditText;
	private EditText grossYieldEditText;
	private EditText netYieldEditText;
	private EditText grossRentEditText;
	private EditText ROEEditText;
	private Button calculateButton;
	private Button resetButton;
	private Button menuButton;
	private Button iconButton;
	private TextView textClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViewById only finds views once a layout is set, so setViews must run after the
		// superclass has created the screen.
		super.onCreate(savedInstanceState);
		this.setViews();
		Log.d(getClass().getName(), "onCreated " + getClass().getName());
	}

	@Override
	protected int getRootView() {
		System.out.println("get root view!!!!!!!!!!");
		return R.layout.calculator_rental_yield;
	}

	public void showAlertDialog(String title, String message) {
		UIUtil.getAlertDialog(this, title, message).show();
	}

	void setViews() {
		// Keeps the soft keyboard hidden when the window first takes focus, so it opens only when
		// a field is tapped.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.salePriceEditText = (CurrencyEditText) findViewById(R.id.EditTextRentalYieldSalePrice);
		this.downPaymentEditText = (EditText) findViewById(R.id.EditTextRentalYieldDownPayment);
		this.yrlyInterestRateEditText = (EditText) findViewById(R.id.EditTextRentalYieldYrlyInterestRate);
		this.grossRentPerMthEditText = (CurrencyEditText) findViewById(R.id.EditTextRentalYieldGrossRentPerMth);
		this.expensesPerMthEditText = (EditText) findViewById(R.id.EditTextRentalYieldExpensesPerMth);
		this.grossIncomeEditText = (EditText) findViewById(R.id.EditTextRentalYieldGrossIncome);
		this.netIncomeEditText = (EditText) findViewById(R.id.EditTextRentalYieldNetIncome);
		this.grossYieldEditText = (EditText) findViewById(R.id.EditTextRentalYieldGrossYield);
		this.netYieldEditText = (EditText) findViewById(R.id.EditTextRentalYieldNetYield);
		this.grossRentEditText = (EditText) findViewById(R.id.EditTextRentalYieldGrossRent);
		this.rentalIncomeEditText = (CurrencyEditText) findViewById(R.id.EditTextRentalYieldIncome);
		this.taxesEditText = (CurrencyEditText) findViewById(R.id.EditTextRentalYieldTaxes);
		this.expensesEditText = (CurrencyEditText) findViewById(R.id.EditTextRentalYieldExpenses);
		this.bankLoanEditText = (CurrencyEditText) findViewById(R.id.EditTextRentalYieldBankLoan);
		this.ROEEditText = (EditText) findViewById(R.id.EditTextRentalYieldROE);
		this.downPaymentResultEditText = (EditText) findViewById(R.id.EditTextRentalYieldDownPaymentResult);

		// Set Input Type Tag
	    this.salePriceEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
	    this.downPaymentEditText.setTag(R.integer.viewInputType, R.integer.decimalStr);
	    this.yrlyInterestRateEditText.setTag(R.integer.viewInputType, R.integer.decimalStr);
	    this.grossRentPerMthEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
	    this.expensesPerMthEditText.setTag(R.integer.viewInputType, R.integer.decimalStr);
	    this.rentalIncomeEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
	    this.taxesEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
	    this.expensesEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
	    this.bankLoanEditText.setTag(R.integer.viewInputType,  R.integer.priceStr);
	    this.downPaymentResultEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
		
		// Set Label Name
	    this.salePriceEditText.setTag(R.integer.viewLabelName, this.getString(R.string.calculator_rentalYieldSalePrice));
	    this.downPaymentEditText.setTag(R.integer.viewLabelName, this.getString(R.string.calculator_rentalYieldDownPayment));
	    this.yrlyInterestRateEditText.setTag(R.integer.viewLabelName, this.getString(R.string.calculator_rentalYieldYrlyInterestRate));
	    this.grossRentPerMthEditText.setTag(R.integer.viewLabelName, this.getString(R.string.calculator_rentalYieldGrossRentPerMth));
	    this.expensesPerMthEditText.setTag(R.integer.viewLabelName, this.getString(R.string.calculator_rentalYieldExpensesPerMth));
	    this.rentalIncomeEditText.setTag(R.integer.viewLabelName, this.getString(R.string.calculator_rentalYieldIncome));
	    this.taxesEditText.setTag(R.integer.viewLabelName, this.getString(R.string.calculator_rentalYieldTaxes));
	    this.expensesEditText.setTag(R.integer.viewLabelName, this.getString(R.string.calculator_rentalYieldExpenses));
	    this.bankLoanEditText.setTag(R.integer.viewLabelName, this.getString(R.string.calculator_rentalYieldBankLoan));
	    
	    this.salePriceEditText.setShowCurrencySymbol(true);
	    this.grossRentPerMthEditText.setShowCurrencySymbol(true);
	    this.rentalIncomeEditText.setShowCurrencySymbol(true);
	    this.taxesEditText.setShowCurrencySymbol(true);
	    this.expensesEditText.setShowCurrencySymbol(true);
	    this.bankLoanEditText.setShowCurrencySymbol(true);
	    
		// Insertion order sets the order of the lines in validate's error message.
		editableEditTextVector.add(salePriceEditText);
		editableEditTextVector.add(downPaymentEditText);
		editableEditTextVector.add(yrlyInterestRateEditText);
		editableEditTextVector.add(grossRentPerMthEditText);
		editableEditTextVector.add(expensesPerMthEditText);
		
		noneditableEditTextVector.add(grossIncomeEditText);
		noneditableEditTextVector.add(netIncomeEditText);
		noneditableEditTextVector.add(grossYieldEditText);
		noneditableEditTextVector.add(netYieldEditText);
		noneditableEditTextVector.add(grossRentEditText);
		noneditableEditTextVector.add(ROEEditText);
		noneditableEditTextVector.add(downPaymentResultEditText);

		calculateButton = (Button) findViewById(R.id.ButtonCalulateRentalYield);
		resetButton = (Button) findViewById(R.id.ButtonResetRentalYield);

		// The four equity fields below also get focus reformatting, even though they are not
		// validated.
		salePriceEditText.setOnFocusChangeListener(this);
		downPaymentEditText.setOnFocusChangeListener(this);
		yrlyInterestRateEditText.setOnFocusChangeListener(this);
		grossRentPerMthEditText.setOnFocusChangeListener(this);
		expensesPerMthEditText.setOnFocusChangeListener(this);
		
		rentalIncomeEditText.setOnFocusChangeListener(this);
		taxesEditText.setOnFocusChangeListener(this);
		expensesEditText.setOnFocusChangeListener(this);
		bankLoanEditText.setOnFocusChangeListener(this);
		
		calculateButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		
		this.menuButton = (Button) this.findViewById(R.id.ButtonMenuRentalYield);
		this.iconButton = (Button) this.findViewById(R.id.ButtonIconRentalYield);
		this.menuButton.setOnClickListener(this);
		this.iconButton.setOnClickListener(this);
		this.textClick = (TextView)this.findViewById(R.id.textClickRentalYield);
		textClick.setOnClickListener(this);
	}

	public void onClick(View v) {
		// The keyboard is hidden after compute so the results are not covered.
		if (v.getId() == R.id.ButtonCalulateRentalYield) {
			compute();
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} else if (v.getId() == R.id.ButtonResetRentalYield) {
			reset();
		}else if(v.getId() == R.id.ButtonMenuRentalYield){
			Intent intent = new Intent(this, MainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in this task and removes the
			// activities above it, instead of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}else if(v.getId() == R.id.ButtonIconRentalYield 
				|| v.getId() == R.id.textClickRentalYield){
			// The icon and its text label both open the drawer that CalculatorDrawerMenu provides.
			this.openDrawer();
		}
	}

	private void reset() {
		// Clears the inputs first, then the results; the equity fields keep their text.
		for (EditText editableEditText : editableEditTextVector) {
			editableEditText.setText("");
		}

		for (EditText noneditableEditText : noneditableEditTextVector) {
			noneditableEditText.setText("");
		}
	}

	// Empty input counts as zero; otherwise the price string is parsed.
	private double string2Double(String value) {
		// The four equity fields are read through this method because validate never checks them
		// and they may be blank.
		return !StringUtil.isNullOrEmpty(value)
				? Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value)) : 0.0;
	}

	private void compute() {
		// An empty message means every required input passed; otherwise all problems appear
		// together in one dialog and nothing is computed.
		String errorMessage = validate();
		if (!StringUtil.isNullOrEmpty(errorMessage)) {
			this.showAlertDialog("Error Encountered", errorMessage);
		}else{
			// These parses need no try block because validate has already parsed the same
			// converted strings. The down payment, interest rate and expense fields hold
			// percentages, not amounts.
			double salePrice = Double
					.parseDouble(CommonUtil.convertPriceStringToIntegerString(salePriceEditText.getText().toString()));
			double downPaymentPercentage = Double
					.parseDouble(CommonUtil.convertPriceStringToIntegerString(downPaymentEditText.getText().toString()));
			double interestRatePercentage = Double
					.parseDouble(CommonUtil.convertPriceStringToIntegerString(yrlyInterestRateEditText.getText().toString()));
			double grossRentPerMth = Double
					.parseDouble(CommonUtil.convertPriceStringToIntegerString(grossRentPerMthEditText.getText().toString()));
			double expensesPercentage = Double
					.parseDouble(CommonUtil.convertPriceStringToIntegerString(expensesPerMthEditText.getText().toString()));
			
			// Example: sale price 1,000,000 at 20% gives a down payment of 200,000, and the loan
			// is the remaining 800,000.
			double downPaymentResult = (salePrice * downPaymentPercentage) / 100;
			double grossRent = grossRentPerMth * 12;
			// Example: 3,000 a month gives 36,000 a year; 10% expenses removes 3,600, leaving
			// 32,400.
			double grossIncome = grossRent - (grossRent * expensesPercentage / 100);
			
			grossIncomeEditText.setText(CommonUtil.formatToCurrency(grossIncome));
			// Net income subtracts one year's interest on the loan from grossIncome: 32,400 -
			// 800,000 × 3 / 100 = 32,400 - 24,000 = 8,400.
			netIncomeEditText.setText(CommonUtil.formatToCurrency(grossIncome
					- ((salePrice - downPaymentResult) * interestRatePercentage / 100)));
			// Both yields are percentages of the sale price: 36,000 / 1,000,000 × 100 = 3.6 gross.
			// Net yield uses grossIncome, which is after expenses but before interest, so 32,400
			// gives 3.24.
			grossYieldEditText.setText(CommonUtil.convertDoubleToDecimalString((grossRent / salePrice) * 100));
			netYieldEditText.setText(CommonUtil.convertDoubleToDecimalString((grossIncome / salePrice) * 100));
			grossRentEditText.setText(CommonUtil.formatToCurrency(grossRent));

			double returnOfEquityResult = 0;
			// r1 is income minus the sum of taxes, expenses and bank loan, with blank fields
			// counting as zero. Example: 40,000 - (2,000 + 3,000 + 25,000) = 10,000.
			double r1 = (string2Double(this.rentalIncomeEditText.getText().toString()))- 
                    (string2Double(this.taxesEditText.getText().toString()) + 
                    string2Double(this.expensesEditText.getText().toString()) + 
                    string2Double(this.bankLoanEditText.getText().toString()));

		// The return on equity is r1 over the down payment, kept as a ratio and not multiplied by
		// 100: 10,000 / 200,000 = 0.05.
		returnOfEquityResult= (r1)/downPaymentResult;
		
		System.out.println(returnOfEquityResult);
		// The "##.##" pattern shows at most two decimal places and drops trailing zeros.
		DecimalFormat twoDForm = new DecimalFormat("##.##");
		ROEEditText.setText(twoDForm.format(returnOfEquityResult));
			downPaymentResultEditText.setText(CommonUtil.formatToCurrency(downPaymentResult));
			System.out.println(downPaymentResult);
		}
	}

	private String validate() {
		// Collects one line per failing field instead of stopping at the first; compute treats an
		// empty result as success.
		String errorMessage = "";
		for (EditText editableEditText : editableEditTextVector) {
			String strToValidate = editableEditText.getText().toString();
			int inputType = (Integer) editableEditText.getTag(R.integer.viewInputType);
			if (StringUtil.isNullOrEmpty(strToValidate)) {
				// A blank field gets only the "not entered" line and is not parsed.
				errorMessage += editableEditText.getTag(R.integer.viewLabelName) + " " + "not entered\n";
			} else {
				try {
					// The price and decimal types take the same path: the text goes through
					// convertPriceStringToIntegerString and must then parse as a float.
					if (inputType == R.integer.priceStr) {
						Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(strToValidate));
					}else if(inputType == R.integer.decimalStr){
						Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(strToValidate));
					}else if(inputType == R.integer.intStr){
						Integer.parseInt(strToValidate);
					}
				} catch (NumberFormatException nfe) {
					errorMessage += editableEditText.getTag(R.integer.viewLabelName).toString() + " "
							+ "must be a number\n";
				}
			}
		}
		return errorMessage;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		// Only the moment of losing focus matters; gaining focus leaves the text untouched.
		if (!hasFocus) {
			try {
				// Every view registered with this listener in setViews is an EditText, so the cast
				// holds.
				EditText currentEditText = (EditText) v;
				String strValue = currentEditText.getText().toString();
				String viewValueStr = "";
				float viewValueInNum = 0;
				// An empty field is skipped, so it stays empty instead of being shown as a
				// formatted zero.
				if(!StringUtil.isNullOrEmpty(strValue)){
					int inputType = (Integer) v.getTag(R.integer.viewInputType);
					// Price fields go through convertPriceStringToIntegerString before parsing;
					// decimal fields are parsed from their raw text.
					if(inputType == R.integer.priceStr){
					    viewValueInNum = Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(strValue));
					    viewValueStr = CommonUtil.formatToCurrency(viewValueInNum);
					}else if(inputType == R.integer.decimalStr){
						viewValueInNum = Float.parseFloat(strValue);
						viewValueStr = CommonUtil.convertFloatToDecimalString(viewValueInNum);
					}else if(inputType == R.integer.intStr){
						viewValueInNum = Float.parseFloat(strValue);
						viewValueStr = CommonUtil.convertIntToDecimalString((int)viewValueInNum);
					}
					
					// The numeric value and the text as typed are kept as tags before the display
					// text is replaced with the formatted string.
					currentEditText.setTag(R.integer.viewValueInNum, viewValueInNum);
					currentEditText.setTag(R.integer.viewValueInStr, strValue);
					currentEditText.setText(viewValueStr);
				}
			} catch (NumberFormatException nfe) {
				// On a parse failure the text is left as typed; validate reports the field when
				// Calculate is pressed.
				Log.e("BACKGROUND_PROC", nfe.getMessage());
			}
		}
	}
}
