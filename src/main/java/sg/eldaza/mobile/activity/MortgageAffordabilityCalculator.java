/*
 * Works out the largest loan and total property price that a given monthly payment can support.
 * The inputs are payment, annual interest rate, loan term and loan-to-value. setViews binds the
 * fields and tags each input with an input type and a label, which validate and onFocusChange read
 * back. It also registers this activity as the click and focus listener. onClick dispatches by
 * view id: calculate runs compute (validate, parse, annuity formula, write formatted results),
 * reset clears every field, menu returns to MainActivity, and the icon or text opens the drawer.
 * onFocusChange reformats a field once it loses focus.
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

import java.util.Vector;

import sg.eldaza.mobile.calculators.CalculatorDrawerMenu;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CurrencyEditText;

public class MortgageAffordabilityCalculator extends CalculatorDrawerMenu
		implements View.OnClickListener, View.OnFocusChangeListener {

	private Button calculateButton;
	private Button iconButton;
	private Button menuButton;

	private TextView textClick;
	private Button resetButton;

	private CurrencyEditText maxMthlyMortgagePaymentEditText;
	private EditText interestRateEditText;
	private EditText termofLoanPeriodEditText;
	private EditText loanToValueEditText;
	private EditText maxLoanAmtEditText;
	private EditText maxTotalPropPriceEditText;

	
	/**
	 * Inputs that validate checks, in the order their error lines appear; the two result fields
	 * are left out.
	 */
	Vector<EditText> editableEditTextVector = new Vector<EditText>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViews();
		Log.d(getClass().getName(), "onCreated " + getClass().getName());

	}
	/**
	 * Supplies the calculator layout resource for this screen.
	 */
	protected int getRootView() {
		System.out.println("get root view!!!!!!!!!!");
		return R.layout.calculator_affordability;
	}
	
	public void showAlertDialog(String title, String message) {
		UIUtil.getAlertDialog(this, title, message).show();
	}

	void setViews() {
		// Keeps the soft keyboard hidden when the screen opens, so no field grabs it at start.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		maxMthlyMortgagePaymentEditText = (CurrencyEditText) findViewById(R.id.EditTextMaxMthlyMortgagePayment);
		interestRateEditText = (EditText) findViewById(R.id.EditTextInterestRate);
		termofLoanPeriodEditText = (EditText) findViewById(R.id.EditTextTermofLoanPeriod);
		loanToValueEditText = (EditText) findViewById(R.id.EditTextLoanToValue);
		maxLoanAmtEditText = (EditText) findViewById(R.id.EditTextMaxLoanAmount);
		maxTotalPropPriceEditText = (EditText) findViewById(R.id.EditTextMaxTotalPropPrice);

		// Keys and values are both R.integer resource ids; validate and onFocusChange compare the
		// stored value with ==, so only which id was stored matters, never the integer resource's
		// value.
		maxMthlyMortgagePaymentEditText.setTag(R.integer.viewInputType,
				R.integer.priceStr);
		interestRateEditText.setTag(R.integer.viewInputType,
				R.integer.decimalStr);
		termofLoanPeriodEditText.setTag(R.integer.viewInputType,
				R.integer.intStr);
		maxLoanAmtEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
		loanToValueEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
		
		maxMthlyMortgagePaymentEditText.setTag(R.integer.viewLabelName,
				getString(R.string.calculator_maxMthlyMortgagePayment));
		interestRateEditText.setTag(R.integer.viewLabelName,
				getString(R.string.calculator_interestRate));
		termofLoanPeriodEditText.setTag(R.integer.viewLabelName,
				getString(R.string.calculator_termOfLoanPeriod));
		maxLoanAmtEditText.setTag(R.integer.viewLabelName,
				getString(R.string.calculator_MaxLoanAmount));
		loanToValueEditText.setTag(R.integer.viewLabelName,
				getString(R.string.calculator_MaxTotalPropPrice));
		
	    maxMthlyMortgagePaymentEditText.setShowCurrencySymbol(true);
	   
	    editableEditTextVector.add(maxMthlyMortgagePaymentEditText);
	    editableEditTextVector.add(interestRateEditText);
	    editableEditTextVector.add(termofLoanPeriodEditText);
	    editableEditTextVector.add(loanToValueEditText);

		// Only these three fields are reformatted on focus loss; loan-to-value keeps its text as
		// typed.
		maxMthlyMortgagePaymentEditText.setOnFocusChangeListener(this);
		interestRateEditText.setOnFocusChangeListener(this);
		termofLoanPeriodEditText.setOnFocusChangeListener(this);

		calculateButton = (Button) findViewById(R.id.ButtonCalulateMaxLoanAmt);
		resetButton = (Button) findViewById(R.id.ButtonResetMaxLoanAmt);
		calculateButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);

		menuButton = (Button) findViewById(R.id.ButtonMenuMortgageAff);
		iconButton = (Button) findViewById(R.id.ButtonIconMortgageAff);
		menuButton.setOnClickListener(this);
		iconButton.setOnClickListener(this);
		
		textClick =(TextView) findViewById(R.id.textClickMortgageAff);
		textClick.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ButtonCalulateMaxLoanAmt) {
			compute();
			// Runs even when compute stops on a validation error, because compute returns normally
			// after showing the dialog.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} else if (v.getId() == R.id.ButtonResetMaxLoanAmt) {
			reset();			
		} else if (v.getId() == R.id.ButtonMenuMortgageAff) {
			Intent in = new Intent(this, MainActivity.class);
			// If MainActivity is already in the task, the activities above it are finished and it
			// is brought forward instead of a new copy being stacked.
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
		}else if (v.getId()==R.id.ButtonIconMortgageAff || v.getId()==R.id.textClickMortgageAff) {
			openDrawer();
		}

	}

	private void compute() {
		
		String error = validate();
				
		// validate returns an empty string when every field passes; otherwise it returns one
		// newline-terminated message per bad field.
		if(!StringUtil.isNullOrEmpty(error)){
			showAlertDialog("Error Encountered", error);	
			return;
		}
		
		// This runs only after validate() passes. The price and loan-to-value fields are stripped
		// of their currency formatting before parsing (the loan-to-value keeps its decimals), but
		// the other fields are parsed as typed.
		double maxMthlyMortgagePayment = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(maxMthlyMortgagePaymentEditText.getText().toString()));
		double intRate = Double.parseDouble(interestRateEditText.getText().toString());
		double termLoan = Double.parseDouble(termofLoanPeriodEditText.getText().toString());
		double loanTValue = Double.parseDouble(loanToValueEditText.getText().toString().replaceAll("[$,]", ""));

		///// compute max loan amount 
		double loanAmt, totalPropertyPrice;

		double intCompound;
		// Monthly rate as a fraction: an annual 3.5 gives 3.5 / 12 / 100 ≈ 0.0029167.
		intCompound = intRate / 12 / 100;
		// Growth factor (1 + r)^n over the term in months, e.g. 25 years gives n = 300 and about
		// 2.396 at the rate above.
		double preLoanAmt = Math.pow(1 + intCompound, termLoan * 12);
		// Present value of n equal monthly payments: P((1+r)^n − 1) / (r(1+r)^n). With P = 2000
		// and the numbers above, 2000 × 1.396 / 0.006988 ≈ 399,500. A zero rate makes this 0/0.
		loanAmt = maxMthlyMortgagePayment * (preLoanAmt - 1) / (intCompound * (preLoanAmt));

		/// compute max total prop price
		totalPropertyPrice = loanAmt / loanTValue * 100;
		
		// Catches results such as the NaN from a zero rate; both result fields keep their previous
		// text in that case.
		if(Double.isInfinite(loanAmt) || Double.isNaN(loanAmt)){
			showAlertDialog("Error Encountered", "Infinite or invalid result.\nPls try again.");			
			return;			
		}else{
		//// insert computed results into text view 
		maxLoanAmtEditText
				.setText(CommonUtil.formatToCurrency(loanAmt));
		maxTotalPropPriceEditText.setText(CommonUtil
				.formatToCurrency(totalPropertyPrice));
		}
	}
	
	private String validate(){
		String result = "";		
		for(EditText editText : editableEditTextVector){
			String inputValue = editText.getText().toString();
			// The cast relies on every field in the vector having had its input-type tag set in
			// setViews.
			int inputType = (Integer)editText.getTag(R.integer.viewInputType);
			if(StringUtil.isNullOrEmpty(inputValue)){
				result += editText.getTag(R.integer.viewLabelName) + " not entered" +"\n";
				continue;
			}			
			try{
				if (inputType == R.integer.priceStr) {
					// remove comma and dollar sign first
					String numStr = CommonUtil.convertPriceStringToIntegerString(inputValue);
					// Parsing only checks that the text is numeric; a NumberFormatException is
					// turned into a "must be a number" line.
					Float.parseFloat(numStr); // validation only
				} else if (inputType == R.integer.decimalStr) {
					// remove comma first
					String numStr = CommonUtil
							.convertPriceStringToIntegerString(inputValue);
					Float.parseFloat(numStr);
				} else if (inputType == R.integer.intStr) {
					// The term has to be a whole number here, so "25.5" is reported as not a
					// number.
					Integer.parseInt(inputValue);
				}
			}
			catch (NumberFormatException e) {
				result += editText.getTag(R.integer.viewLabelName)
						.toString()  + " must be a number" + "\n";
			}			
		}
		return result;
	}

	/**
	 * Clears inputs and results alike; tags stored by onFocusChange stay on the views.
	 */
	private void reset() {
		maxMthlyMortgagePaymentEditText.setText("");
		interestRateEditText.setText("");
		termofLoanPeriodEditText.setText("");
		maxLoanAmtEditText.setText("");
		loanToValueEditText.setText("");
		maxTotalPropPriceEditText.setText("");
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Reformats only when focus leaves the field, and empty fields are left as they are.
		if (hasFocus == false) {
			try {
				String inputStr;
				EditText editText = (EditText) v;
				inputStr = editText.getText().toString();
				if (StringUtil.isNullOrEmpty(inputStr))
					return;

				String outputStr = "";
				float value = 0;
				int inputViewType = (Integer) v
						.getTag(R.integer.viewInputType);

				if (inputViewType == R.integer.priceStr) {
					// remove comma and dollar sign first
					String numStr = CommonUtil
							.convertPriceStringToIntegerString(inputStr);
					value = Float.parseFloat(numStr);
					outputStr = CommonUtil.formatToCurrency(value);
				} else if (inputViewType == R.integer.decimalStr) {
					// Unlike the price branch, this text is parsed as typed, so input containing a
					// comma throws and the text stays unformatted.
					value = Float.parseFloat(inputStr);
					outputStr = CommonUtil.convertFloatToDecimalString(value);
				} else if (inputViewType == R.integer.intStr) {
					// Parsed as a float and then truncated, so "25.7" is reformatted from the int
					// 25.
					value = Float.parseFloat(inputStr);
					outputStr = CommonUtil
							.convertIntToDecimalString((int) value);
				}

				// Stores the parsed number and the raw typed text on the view before its text is
				// replaced by the formatted string.
				editText.setTag(R.integer.viewValueInNum, value);
				editText.setTag(R.integer.viewValueInStr, inputStr);
				editText.setText(outputStr);
			} catch (NumberFormatException nfe) {
				// On a parse failure the field keeps its text; validate reports it when calculate
				// is pressed.
				Log.e("BACKGROUND_PROC", nfe.getMessage());
			}
		}
	}

}
