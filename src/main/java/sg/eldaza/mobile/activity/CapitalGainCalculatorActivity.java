/*
 * Capital gain calculator screen that turns a selling price, a purchase price and the years held
 * into an annualized gain percentage written to a fourth field. setViews, called from onCreate,
 * finds the fields and tags each with an input type and a label name. validate and onFocusChange
 * read those tags later, so setViews must run before any click or focus event. Clicks go to
 * compute, reset, the main menu or the drawer. Losing focus reformats what the user typed.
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

public class CapitalGainCalculatorActivity extends CalculatorDrawerMenu implements View.OnClickListener, View.OnFocusChangeListener{
	private Button resetButton; 
	private Button calculateButton;
	private Button menuButton;
	private Button iconButton;
	private TextView textClick;
	private EditText numofYrsHoldingEditText;
	private EditText annualCapitalGainEditText;
	private CurrencyEditText purchasePriceEditText;
	private CurrencyEditText sellingPriceEditText;
	/**
	 * The three input fields that validate checks, in this order. The result field is not
	 * included, so it is never validated.
	 */
	private Vector<EditText> editableEditTextVector = new Vector<EditText>();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViews();
        Log.d(getClass().getName(), "onCreated " + getClass().getName());
    }
	

	public void showAlertDialog(String title, String message){
		UIUtil.getAlertDialog(CapitalGainCalculatorActivity.this, title, message).show();
	}


	void setViews(){
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.sellingPriceEditText = (CurrencyEditText) findViewById(R.id.EditTextSellingPrice);
		this.purchasePriceEditText = (CurrencyEditText) findViewById(R.id.EditTextPurchasePrice);
		this.numofYrsHoldingEditText = (EditText) findViewById(R.id.EditTextNumofYrHolding);
		this.annualCapitalGainEditText = (EditText) findViewById(R.id.EditTextAnnualizedCapitalGainPerYr);
		
		// viewInputType picks the parse rule in validate and onFocusChange. viewLabelName supplies
		// the field name used in error messages.
		this.sellingPriceEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
		this.purchasePriceEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
		this.numofYrsHoldingEditText.setTag(R.integer.viewInputType, R.integer.decimalStr);
		this.annualCapitalGainEditText.setTag(R.integer.viewInputType, R.integer.decimalStr);
		
		this.sellingPriceEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_capitalGainSellingPrice));
		this.purchasePriceEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_capitalGainPurchasePrice));
		this.numofYrsHoldingEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_capitalGainNumofYrHolding));
		this.annualCapitalGainEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_annualizedCapitalGainPerYr));
		
		this.sellingPriceEditText.setShowCurrencySymbol(true);
		this.purchasePriceEditText.setShowCurrencySymbol(true);

		this.editableEditTextVector.add(sellingPriceEditText);
		this.editableEditTextVector.add(purchasePriceEditText);
		this.editableEditTextVector.add(numofYrsHoldingEditText);
		
		this.calculateButton = (Button) findViewById(R.id.ButtonCalulateCapitalGain);
		this.resetButton = (Button) findViewById(R.id.ButtonResetCapitalGain);

		this.sellingPriceEditText.setOnFocusChangeListener(this);
		this.purchasePriceEditText.setOnFocusChangeListener(this);
		this.numofYrsHoldingEditText.setOnFocusChangeListener(this);		
		this.calculateButton.setOnClickListener(this);
		this.resetButton.setOnClickListener(this);
		//iconButton for drawer open/close
		this.menuButton = (Button) findViewById(R.id.ButtonMenuCapitalGain);
		this.iconButton = (Button) findViewById(R.id.ButtonIconCapitalGain);
		this.menuButton.setOnClickListener(this);
		this.iconButton.setOnClickListener(this);
		this.textClick = (TextView) findViewById(R.id.textClickCapitalGain);
		this.textClick.setOnClickListener(this);
	}
	
	public void onClick(View v){
		if(v.getId()==R.id.ButtonCalulateCapitalGain){
			this.compute();
						
			// Hides the keyboard after a calculation so the result is visible.
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} else if(v.getId()==R.id.ButtonResetCapitalGain){
			this.reset();
		} else if (v.getId() == R.id.ButtonMenuCapitalGain) {
			Intent newIntent = new Intent(CapitalGainCalculatorActivity.this, MainActivity.class);
			// CLEAR_TOP brings an existing MainActivity in the back stack forward and finishes the
			// activities above it.
			newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(newIntent);
		} else if (v.getId() == R.id.ButtonIconCapitalGain || v.getId() == R.id.textClickCapitalGain) {
			super.openDrawer();
		}

	}
	
	
	/**
	 * Clears the result field as well as the three inputs.
	 */
	private void reset(){	
		this.sellingPriceEditText.setText("");
		this.purchasePriceEditText.setText("");
		this.numofYrsHoldingEditText.setText("");
		this.annualCapitalGainEditText.setText("");
	}
	
	/**
	 * Computes only when validate returns an empty string, as ((selling / purchase)^(1 / years) −
	 * 1) × 100. For example, 1,000,000 sold against 800,000 bought over 2 years gives a ratio of
	 * 1.25, whose square root is about 1.118, so the result is about 11.8. With double arithmetic,
	 * a purchase price of 0 makes the ratio infinite.
	 */
	private void compute(){
		String errorMsg = this.validate();
		if(StringUtil.isNullOrEmpty(errorMsg)){
			// The prices pass through convertPriceStringToIntegerString before parsing, because
			// these fields hold currency-formatted text.
			double sellingPrice = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(this.sellingPriceEditText.getText().toString()));
			double purchasePrice = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(this.purchasePriceEditText.getText().toString()));
			double numofYrsHolding = Double.parseDouble(this.numofYrsHoldingEditText.getText().toString());
			double annualCapitalGain = (Math.pow(sellingPrice/purchasePrice, 1/numofYrsHolding) -1)*100;
			this.annualCapitalGainEditText.setText(CommonUtil.convertDoubleToDecimalString(annualCapitalGain));
			
		} else{
			showAlertDialog("Error Encountered", errorMsg);
		}
	}
	
	/**
	 * Builds one line per problem field and returns an empty string when every field passes. An
	 * empty selling price plus a non-numeric years value gives "… not entered" and "… must be a
	 * number" on two lines.
	 */
	private String validate(){
		String result = "";
		for(EditText editableEditText : this.editableEditTextVector){
			String editableEditTextStr = editableEditText.getText().toString();
			int inputType =  (Integer)editableEditText.getTag(R.integer.viewInputType);
			if(StringUtil.isNullOrEmpty(editableEditTextStr)){
				result += editableEditText.getTag(R.integer.viewLabelName) + " not entered\n"; 
			} else {
				try{	//try-catch shall always within the innermost loop or validation will process the loop until exception thrown
					if(inputType == R.integer.priceStr){
						Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(editableEditTextStr));
					} else if(inputType == R.integer.decimalStr){
						// Decimal fields go through the same price conversion as prices before
						// parsing.
						Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(editableEditTextStr));
					} else if(inputType == R.integer.intStr){
						Integer.parseInt(editableEditTextStr);						
					} 
				} catch(NumberFormatException ex){
					result += editableEditText.getTag(R.integer.viewLabelName).toString() + " must be a number\n";
				}
			}
		}
		return result;
	}

	/**
	 * When a field loses focus, its text is parsed and rewritten according to its type tag, and
	 * the number and the raw text are stored in two more tags. A decimal "5" becomes "5.0". On a
	 * parse error the text is left as typed and only a log entry is written.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		if(!hasFocus){
			
			try{
				EditText v1 = (EditText)v;
				String viewValueStr = v1.getText().toString();
				if(!StringUtil.isNullOrEmpty(viewValueStr)){
					float viewValueFloat = 0;
					String formattedViewValueStr = "";
					int inputType =  (Integer)v1.getTag(R.integer.viewInputType);
					if(inputType == R.integer.priceStr){
						viewValueFloat = Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(viewValueStr));
						formattedViewValueStr = CommonUtil.formatToCurrency(viewValueFloat);
					} else if(inputType == R.integer.decimalStr){
						viewValueFloat = Float.parseFloat(viewValueStr);
						formattedViewValueStr = String.valueOf(viewValueFloat);
					} else if(inputType == R.integer.intStr){
						viewValueFloat =  Float.parseFloat(viewValueStr);
						// The cast truncates, so 3.7 becomes 3 before it is formatted.
						formattedViewValueStr = CommonUtil.convertIntToDecimalString((int) viewValueFloat);
					}
					v1.setTag(R.integer.viewValueInNum, viewValueFloat);
					v1.setTag(R.integer.viewValueInStr, viewValueStr);
					v1.setText(formattedViewValueStr);
				}
			} catch(NumberFormatException ex){
				Log.e("BACKGROUND_PROC", ex.getMessage());
			}
		}
	}

	@Override
	protected int getRootView() {
		return R.layout.calculator_capital_gain;
	}
}
