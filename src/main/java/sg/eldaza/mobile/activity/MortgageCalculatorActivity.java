/*
 * Mortgage calculator screen that derives the down payment and loan from price and percentage as
 * the user types, and reformats each input when it loses focus. On a button press it either shows
 * the monthly installment, total payment and interest paid, or opens the amortization table
 * screen. setViews tags six input fields with an input type and a label, and those tags drive both
 * validate and onFocusChange. onClick copies the loan amount, period and rate text into shared
 * fields before dispatching, so compute only sees values captured by the click that calls it; the
 * same three strings go to the amortization screen in an Intent bundle.
 */
package sg.eldaza.mobile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.math.BigDecimal;
import java.util.Vector;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.calculators.CalculatorDrawerMenu;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;

/**
 * R.integer ids below serve as view-tag keys and as type markers compared with ==, not as
 * looked-up integer values; the ResourceType lint check flags that use.
 */
@SuppressLint("ResourceType")
public class MortgageCalculatorActivity extends CalculatorDrawerMenu implements View.OnClickListener, View.OnFocusChangeListener {
    private Button amortizationTableButton;

    private Button calculateButton;

    private EditText purchasePriceEditText;

    private EditText downPaymentPercentEditText;

    private EditText downPaymentEditText;

    private EditText housingLoanEditText;

    private EditText loanPeriodEditText;

    private EditText annualInterestEditText;

    /**
     * Output fields written by compute; they are not in the validated set and get no focus
     * formatting.
     */
    private EditText monthlyInstallmentEditText;

    private EditText totalPaymentEditText;

    private EditText interestPaidEditText;

    /**
     * The six user-editable fields; validate walks them in this order, so error lines run from
     * price first to rate last.
     */
    private Vector<EditText> editableEditTextVector = new Vector<>();

    /**
     * Loan amount with formatting stripped, period in years and annual rate percent, captured in
     * onClick and read by compute and by the amortization Intent.
     */
    private String iloanAmtStr, iloanPeriodStr, iinterestStr;

    @Override
    protected int getRootView() {
        return R.layout.calculator_mortgage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(this.getClass().getName(), "onCreated " + this.getClass().getName());
    }

    /**
     * Shows validate's newline-separated message text as a single dialog.
     */
    public void showAlertDialog(String title, String message) {
        UIUtil.getAlertDialog(this, title, message).show();
    }

    /**
     * Binds views and listeners; every handler below dereferences the fields assigned here, so
     * this must run before any click, focus or text event.
     */
    void setViews() {
        // Keeps the soft keyboard hidden when the window gains focus; it appears only once the
        // user taps a field.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        purchasePriceEditText = findViewById(R.id.EditTextPurchasePrice);
        downPaymentPercentEditText = findViewById(R.id.EditTextDnPaymentPercent);
        downPaymentEditText = findViewById(R.id.EditTextDnPayment);
        housingLoanEditText = findViewById(R.id.EditTextHousingLoan);
        loanPeriodEditText = findViewById(R.id.EditTextLoanPeriod);
        annualInterestEditText = findViewById(R.id.EditTextAnnualInterest);
        monthlyInstallmentEditText = findViewById(R.id.EditTextMonthlyInstallment);
        totalPaymentEditText = findViewById(R.id.EditTextTotalPayment);
        interestPaidEditText = findViewById(R.id.EditTextInterestPaid);

        // The input-type tag selects the parse rule in validate and the display format in
        // onFocusChange: price fields become currency, decimal fields decimals, the loan period an
        // integer.
        purchasePriceEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
        downPaymentPercentEditText.setTag(R.integer.viewInputType, R.integer.decimalStr);
        downPaymentEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
        housingLoanEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
        loanPeriodEditText.setTag(R.integer.viewInputType, R.integer.intStr);
        annualInterestEditText.setTag(R.integer.viewInputType, R.integer.decimalStr);


        // The label tag is the field name that begins each of validate's error lines.
        purchasePriceEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_purchasePrice));
        downPaymentPercentEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_downPaymentPercent));
        downPaymentEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_downPayment));
        housingLoanEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_housingLoan));
        loanPeriodEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_loanPeriod));
        annualInterestEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_annualInterest));


        editableEditTextVector.add(purchasePriceEditText);
        editableEditTextVector.add(downPaymentPercentEditText);
        editableEditTextVector.add(downPaymentEditText);
        editableEditTextVector.add(housingLoanEditText);
        editableEditTextVector.add(loanPeriodEditText);
        editableEditTextVector.add(annualInterestEditText);

        // Only the six inputs get focus handling, so the result fields are never reformatted.
        purchasePriceEditText.setOnFocusChangeListener(this);
        downPaymentPercentEditText.setOnFocusChangeListener(this);
        downPaymentEditText.setOnFocusChangeListener(this);
        housingLoanEditText.setOnFocusChangeListener(this);
        loanPeriodEditText.setOnFocusChangeListener(this);
        annualInterestEditText.setOnFocusChangeListener(this);

        // Each keystroke in price recomputes down payment and loan; a parse failure such as a lone
        // decimal point leaves the derived fields as they were.
        purchasePriceEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before,
                                      int count) {
                try {
                    computeDownPayment();
                } catch (NumberFormatException ex) {

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same recomputation for the percentage; the reformat in onFocusChange also comes through
        // here because it calls setText.
        downPaymentPercentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before,
                                      int count) {
                try {
                    computeDownPayment();
                } catch (NumberFormatException ex) {

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both buttons share onClick, which tells them apart by view id.
        amortizationTableButton = findViewById(R.id.ButtonAmortizationTable);
        calculateButton = findViewById(R.id.ButtonCalulate);

        amortizationTableButton.setOnClickListener(this);
        calculateButton.setOnClickListener(this);

    }

    /**
     * Recomputes down payment and loan from price and percentage, e.g. price 1,000,000 at 20 gives
     * down payment 200,000 and loan 800,000. Does nothing until both fields hold text; the raw
     * loan double is also kept in the plain view tag.
     */
    private void computeDownPayment() {

        String salesPriceStr = purchasePriceEditText.getText().toString();
        String dnpyPercentStr = downPaymentPercentEditText.getText().toString();

        try {
            if (!StringUtil.isNullOrEmpty(salesPriceStr) && !StringUtil.isNullOrEmpty(dnpyPercentStr)) {
                // The price goes through convertPriceStringToIntegerString because onFocusChange
                // may already have replaced it with currency text; the percentage is parsed as it
                // stands.
                double salesPrice = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(salesPriceStr));
                double dnpyPercent = Double.parseDouble(dnpyPercentStr);
                double dnpyAmt = salesPrice * (dnpyPercent / 100);
                double loanAmt = salesPrice - dnpyAmt;
                // Setting text here does not move focus, so these two fields keep this currency
                // text until the user enters and leaves them.
                downPaymentEditText.setText(CommonUtil.formatToCurrency(dnpyAmt));
                downPaymentEditText.setTag(dnpyAmt);
                housingLoanEditText.setText(CommonUtil.formatToCurrency(loanAmt));
                housingLoanEditText.setTag(loanAmt);
            }
        } catch (NumberFormatException ex) {
            Log.e("BACKGROUND_PROC", ex.getMessage());
        }
    }

    @Override
    public void onClick(View v) {

        // The loan amount comes from the field's displayed text, with currency formatting removed.
        iloanAmtStr = CommonUtil.convertPriceStringToIntegerString(housingLoanEditText.getText().toString());

        // Period and rate are read as raw text, without the conversion applied to the loan amount.
        iloanPeriodStr = loanPeriodEditText.getText().toString();
        iinterestStr = annualInterestEditText.getText().toString();

        // Amortization path: all six fields must pass validate, then the three strings go in a
        // bundle whose keys the amortization screen reads back.
        if (v.getId() == R.id.ButtonAmortizationTable) {

            String errMsg = validate();
            if (StringUtil.isNullOrEmpty(errMsg)) {
                // With any of the three strings empty after validation, nothing happens and no
                // message is shown.
                if (!StringUtil.isNullOrEmpty(iloanAmtStr) && !StringUtil.isNullOrEmpty(iloanPeriodStr) && !StringUtil.isNullOrEmpty(iinterestStr)) {
                    Intent it = new Intent(v.getContext(), MortgageCalculatorAmortizationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ploanAmt", iloanAmtStr);
                    bundle.putString("ploanPeriod", iloanPeriodStr);
                    bundle.putString("pinterest", iinterestStr);
                    it.putExtras(bundle);
                    startActivity(it);
                }
            } else {
                showAlertDialog("Error Encountered", errMsg);
            }

        } else if (v.getId() == R.id.ButtonCalulate) {
            // Calculate path: compute fills the result fields from the strings captured above,
            // then the keyboard is closed for this button's window.
            compute();
            InputMethodManager imm = (InputMethodManager) getSystemService(MortgageCalculatorActivity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Relies on iloanAmtStr, iloanPeriodStr and iinterestStr being set by onClick just before;
     * invalid input shows the error dialog instead of results.
     */
    private void compute() {

        String errMsg = validate();
        if (StringUtil.isNullOrEmpty(errMsg)) {
            if (!StringUtil.isNullOrEmpty(iloanAmtStr) && !StringUtil.isNullOrEmpty(iloanPeriodStr) && !StringUtil.isNullOrEmpty(iinterestStr)) {
                // Monthly Installment = (A*r(1+r)^n)/((1+r)^n-1)
                // A is the loan amount
                // n is the number of monthly payments (yrs * 12)
                // r is 1/12 of the annual interest rate
                double A = Double.parseDouble(iloanAmtStr);
                // n counts months, e.g. a 25-year period gives 300 payments.
                double n = Double.parseDouble(iloanPeriodStr) * 12;
                double r = (Double.parseDouble(iinterestStr) / 12) / 100;
                // A zero rate would make the annuity formula 0/0, so the loan is split evenly:
                // 120,000 over 10 years gives 1,000 a month. Otherwise 100,000 over 1 year at 12%
                // has r = 0.01, n = 12 and yields about 8,884.88.
                double monthlyInstallment = r == 0 ? A / n
                        : (A * r * Math.pow((1 + r), n)) / (Math.pow((1 + r), n) - 1);

                BigDecimal mi = new BigDecimal(monthlyInstallment);
                mi.setScale(5, BigDecimal.ROUND_DOWN);

                // The total multiplies the installment after intValue truncation, e.g. 8,884 x 12
                // = 106,608.
                double totalPayment = mi.intValue() * n;

                BigDecimal tp = new BigDecimal(totalPayment);
                tp.setScale(5, BigDecimal.ROUND_DOWN);

                // Interest paid is the truncated total minus the loan: 106,608 - 100,000 = 6,608
                // in the example.
                double interest = tp.intValue() - A;

                BigDecimal interestPaid = new BigDecimal(interest);
                interestPaid.setScale(5, BigDecimal.ROUND_DOWN);

                // All three results drop their fractional part through intValue before formatting.
                monthlyInstallmentEditText.setText(CommonUtil.formatToCurrency(mi.intValue()));
                totalPaymentEditText.setText(CommonUtil.formatToCurrency(tp.intValue()));
                interestPaidEditText.setText(CommonUtil.formatToCurrency(interestPaid.intValue()));
            }
        } else {
            showAlertDialog("Error Encountered", errMsg);
        }
    }

    /**
     * Returns an empty string when every field is filled and parses; otherwise it returns one line
     * per failing field, and callers treat only empty as valid.
     */
    private String validate() {
        String errorMsg = "";
        for (EditText item : editableEditTextVector) {
            String editTextInput = item.getText().toString();

            // The cast assumes setViews gave every field in the vector an input-type tag.
            int type = (Integer) item.getTag(R.integer.viewInputType);
            if (StringUtil.isNullOrEmpty(editTextInput)) {

                // An empty field reports only that it was not entered, never also that it must be
                // a number.
                errorMsg += item.getTag(R.integer.viewLabelName) + " not entered\n";
            } else {
                try {

                    // Parsed values are discarded; parsing only detects bad format. Price and
                    // decimal fields are both converted with convertPriceStringToIntegerString
                    // first, while the loan period must parse as a plain int.
                    if (type == R.integer.priceStr) {
                        Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(editTextInput));
                    } else if (type == R.integer.decimalStr) {
                        Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(editTextInput));

                    } else if (type == R.integer.intStr) {
                        Integer.parseInt(editTextInput);

                    }
                } catch (NumberFormatException e) {
                    errorMsg += item.getTag(R.integer.viewLabelName).toString() + " must be a number\n";
                }

            }
        }
        return errorMsg;
    }

    /**
     * On focus loss, replaces a non-empty field's text with its formatted form and keeps the
     * number and the raw text in keyed tags; gaining focus changes nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            try {
                EditText et = (EditText) v;
                String valueStr = et.getText().toString();
                if (!StringUtil.isNullOrEmpty(valueStr)) {
                    String textStr = "";
                    float val = 0;
                    int type = (Integer) v.getTag(R.integer.viewInputType);
                    if (type == R.integer.priceStr) {
                        val = Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(valueStr));
                        textStr = CommonUtil.formatToCurrency(val);
                    } else if (type == R.integer.decimalStr) {
                        val = Float.parseFloat(valueStr);
                        textStr = CommonUtil.convertFloatToDecimalString(val);
                    } else if (type == R.integer.intStr) {
                        val = Float.parseFloat(valueStr);
                        textStr = CommonUtil.convertIntToDecimalString((int) val);
                    }
                    et.setTag(R.integer.viewValueInNum, val);
                    et.setTag(R.integer.viewValueInStr, valueStr);
                    // setText fires the text watchers on price and percentage, so leaving either
                    // field also recomputes down payment and loan.
                    et.setText(textStr);
                }
            } catch (NumberFormatException ex) {
                Log.e("BACKGROUND_PROC", ex.getMessage());
            }
        }
    }
}
