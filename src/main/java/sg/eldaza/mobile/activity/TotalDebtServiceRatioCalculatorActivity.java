/*
 * Runs a debt-service calculator screen for one or two borrowers. Each income, debt and age field
 * has its own TextWatcher, which checks the text and writes the parsed number into b1 or b2
 * through borrowerList, so the two TDSRBorrower objects always hold the latest typed values. The
 * calculate button runs compute, which reads totals and ratios back from those objects, checks
 * ages and zero-debt cases, and hands off to computeSummary for the weighted age, tenure and loan
 * figures. The screen swaps between an input form and a result view through initialStateVisilibity
 * and reCalculateVisibility. Property type comes back from a picker activity and is pushed into
 * the borrowers before each calculation.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import sg.eldaza.mobile.calculators.CalculatorDrawerMenu;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CurrencyEditText;
import sg.eldaza.mobile.domain.Borrower;
import sg.eldaza.mobile.domain.TDSRBorrower;

/**
 * Serves as the click and focus listener for its own views, so onClick branches on view id and
 * onFocusChange branches on the input-type tag set in setViews; btnReCalculate is the one button
 * with its own listener.
 */
public class TotalDebtServiceRatioCalculatorActivity extends CalculatorDrawerMenu implements OnClickListener, OnFocusChangeListener {

    /**
     * Result header table, visible only in the result state; reCalculateVisibility shows it and
     * initialStateVisilibity hides it.
     */
    private TableLayout tblHeaderMSRCalculator;

    /**
     * Form heading, shown in the input state and hidden once a result is displayed.
     */
    private TextView textViewHeader;

    /**
     * iconButton and the textClick label both open the drawer; btnReCalculate returns to the input
     * form and is wired separately from onClick.
     */
    private Button calculateButton, addBorrower2Button, resetBorrower1Button, resetBorrower2Button, TDSRsummaryDisplayButton, TDSRinfoButton, menuButton,
            btnReCalculate, iconButton;

    /**
     * Per-borrower total income and total debt read-outs, filled by compute from the borrower
     * objects, not from the fields.
     */
    private TextView totalIndividualIncomeB1TextView, totalIndividualIncomeB2TextView, totalIndividualDebtB1TextView, totalIndividualDebtB2TextView;

    /**
     * Household totals and ratio read-outs; TDSRTextView also changes colour by threshold, and
     * onClick turns it back to black on a borrower reset.
     */
    private TextView totalIncomeTextView, totalDebtServiceTextView, TDSRTextView, textViewMSR;

    /**
     * The two age fields feed borrower ages. computeSummary writes the weighted-age,
     * maximum-tenure and loan fields and reads mortgageLoanTenureEditText as the user's desired
     * tenure.
     */
    private EditText Borrower1AgeEditText, Borrower2AgeEditText, IncomeWeightedAverageAgeEditText, MaxMortgageLoanTenureEditText,
            MaxPropertyLoanResidentialEditText, summaryHouseholdIncomeEditText, summaryHouseholdDebtEditText, mortgageLoanTenureEditText;

    /**
     * Shows the label of the chosen property type; it is always updated together with
     * selectedPropertyType so label and key match.
     */
    private TextView textViewPropertyText;

    /**
     * Borrower 1 currency inputs; each writes into borrowerList.get(0), that is b1, through its
     * own watcher in setViews.
     */
    private CurrencyEditText fixedMthlySalaryEditTextB1, mthlyBonusCommisionEditTextB1, mthlyIncomeFrmTradesEditTextB1, dividendsEditTextB1,
            interestEditTextB1, rentFrmPropertyEditTextB1, royaltyChargeEstateTrustIncomeEditTextB1, gainsProfitsOfIncomeNatureEditTextB1,
            carLoanMonthlyInstallmentEditTextB1, personalLoanMonthlyInstallmentEditTextB1, overdraftLoanMonthlyRepaymentEditTextB1,
            creditcardLoanMonthlyRepaymentEditTextB1, housingLoanInstallmentEditTextB1;

    /**
     * Borrower 2 currency inputs, writing into borrowerList.get(1), that is b2; their container
     * stays hidden until Add Borrower 2 is pressed.
     */
    private CurrencyEditText fixedMthlySalaryEditTextB2, mthlyBonusCommisionEditTextB2, mthlyIncomeFrmTradesEditTextB2, dividendsEditTextB2,
            interestEditTextB2, rentFrmPropertyEditTextB2, royaltyChargeEstateTrustIncomeEditTextB2, gainsProfitsOfIncomeNatureEditTextB2,
            carLoanMonthlyInstallmentEditTextB2, personalLoanMonthlyInstallmentEditTextB2, overdraftLoanMonthlyRepaymentEditTextB2,
            creditcardLoanMonthlyRepaymentEditTextB2, housingLoanInstallmentEditTextB2;

    /**
     * TDSRSummaryDetailsLayout is toggled by the summary arrow button; linearLayoutCalculation
     * holds the form and linearLayoutSummary holds the results, and the two visibility methods
     * always show one and hide the other.
     */
    private LinearLayout TDSRSummaryDetailsLayout, linearLayoutCalculation, linearLayoutSummary;

    /**
     * Shown and hidden together with borrowerCount, so borrower 2's income block and age field
     * appear as one unit.
     */
    private LinearLayout borrower2, borrower2ageLayout;

    /**
     * compute makes all four visible; a reset button hides only the pair for the borrower it
     * clears.
     */
    private LinearLayout totalIndividualIncomeLayoutB1, totalIndividualDebtLayoutB1, totalIndividualIncomeLayoutB2, totalIndividualDebtLayoutB2;

    /**
     * Scrolled to the bottom when the summary opens and after computeSummary, so the newest output
     * is in view.
     */
    ScrollView scrollViewMSR;

    /**
     * 1 means the summary details are expanded, 0 collapsed; it starts at 1, flips on each arrow
     * press, and compute only validates ages and shows the ratio while it is 1.
     */
    private int summaryVisibility = 1;

    /**
     * Number of the borrower that the last add or reset action dealt with; onClick passes it
     * straight to reset.
     */
    private int borrowerId;

    /**
     * Text label that opens the drawer, like iconButton.
     */
    private TextView textClick;

    /**
     * Every borrower 1 field that reset(1) empties; filled once in setViews in the same order the
     * fields are set up.
     */
    private Vector<EditText> editableEditTextVectorB1 = new Vector<EditText>();

    /**
     * Every borrower 2 field that reset(2) empties.
     */
    private Vector<EditText> editableEditTextVectorB2 = new Vector<EditText>();

    /**
     * Summary and desired-tenure fields, which reset(1) empties along with borrower 1's inputs.
     */
    private Vector<EditText> editableEditTextVectorSummary = new Vector<EditText>();

    /**
     * Either 1 or 2. It decides whether compute checks borrower 2's age and debt and whether
     * computeSummary takes the larger of two tenures.
     */
    private int borrowerCount = 1;

    /**
     * Holds b1 at index 0 and b2 at index 1, added in that order in setViews; the watchers write
     * through these indexes, so the order must not change.
     */
    private List<Borrower> borrowerList = new ArrayList<Borrower>();

    /**
     * The two borrower models. They live as long as the activity and are never replaced, only
     * reset, so the list above and these fields keep pointing at the same objects.
     */
    private TDSRBorrower b1 = new TDSRBorrower(), b2 = new TDSRBorrower();

    /**
     * Numeric key of the chosen property type, parsed from the picker's key array; compute treats
     * keys 0 and 3 as having no MSR to show.
     */
    private int selectedPropertyType = 0;

    private String desireTenure = "30";

    /**
     * findViewById in setViews only finds views once a content view exists, so setViews runs after
     * super.onCreate; this class names its layout through getRootView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setViews();

        Log.d(getClass().getName(), "onCreated " + getClass().getName());
    }

    /**
     * All validation errors and calculation warnings go through here. Showing the dialog does not
     * block, so each caller must return or carry on by itself.
     */
    public void showAlertDialog(String title, String message) {
        UIUtil.getAlertDialog(this, title, message).show();
    }

    /**
     * Wires the whole screen in one pass: look up views, tag each input with its input type and
     * label, register focus and text listeners, set up the default property type and tenure, and
     * finally show the input form. The borrower list is filled before any watcher is added, so a
     * watcher firing early still finds both borrowers.
     */
    void setViews() {
        // Keeps the soft keyboard closed when the screen opens, even though the first input field
        // could take focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        textViewHeader = findViewById(R.id.textViewHeaderDescription);
        tblHeaderMSRCalculator = findViewById(R.id.TableHeaderMRSCalculator);
        btnReCalculate = findViewById(R.id.btnRecalculate);
        linearLayoutCalculation = findViewById(R.id.linearCalculation);
        linearLayoutSummary = findViewById(R.id.TDSRsummary);
        // borrower2 is the container for borrower 2's inputs; onClick only changes its visibility.
        borrower2 = findViewById(R.id.Borrower2);

        // needed for total individual income & debt
        borrowerList.add(b1);
        // From here on index 0 is b1 and index 1 is b2 for every watcher below.
        borrowerList.add(b2);

        // Needed by onClick and computeSummary to scroll the results into view.
        scrollViewMSR = findViewById(R.id.scrollviewMSR);

        // view finding part for borrower 1 monthly income entry
        this.fixedMthlySalaryEditTextB1 = findViewById(R.id.EditTextFixedMonthlySalaryB1);
        // These CurrencyEditText lookups rely on the layout declaring the matching ids with that
        // view class, because the field types need it.
        this.mthlyBonusCommisionEditTextB1 = findViewById(R.id.EditTextMonthlyBonusCommisionB1);
        this.mthlyIncomeFrmTradesEditTextB1 = findViewById(R.id.EditTextMonthlyIncomeFromOtherTradesB1);
        this.dividendsEditTextB1 = findViewById(R.id.EditTextDividendsB1);
        this.interestEditTextB1 = findViewById(R.id.EditTextInterestForMSRB1);
        this.rentFrmPropertyEditTextB1 = findViewById(R.id.EditTextRentalFromPropertyB1);
        this.royaltyChargeEstateTrustIncomeEditTextB1 = findViewById(R.id.EditTextRoyalChargeEstateTrustIncomeB1);
        this.gainsProfitsOfIncomeNatureEditTextB1 = findViewById(R.id.EditTextGainsOrProfitsOfAnIncomeNatureB1);
        this.carLoanMonthlyInstallmentEditTextB1 = findViewById(R.id.CurrencyEditTextCarLoanMonthlyInstallmentB1);
        this.personalLoanMonthlyInstallmentEditTextB1 = findViewById(R.id.EditTextPersonalLoanMonthlyInstallmentB1);
        this.overdraftLoanMonthlyRepaymentEditTextB1 = findViewById(R.id.EditTextOverdraftLoanMonthlyRepaymentB1);
        this.creditcardLoanMonthlyRepaymentEditTextB1 = findViewById(R.id.EditTextCreditCardLoanMonthlyRepaymentB1);
        this.housingLoanInstallmentEditTextB1 = findViewById(R.id.EditTextExistingHousingLoadMonthlyInstallmentB1);
        // Holds the property type label, not a typed value, even though its id suggests an edit
        // field.
        this.textViewPropertyText = findViewById(R.id.propertyEditText); // for maximum loan tenure

        // Setting the viewInputType for borrower1 income data views
        fixedMthlySalaryEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        // Keyed setTag needs a resource id as its key, which is why R.integer ids serve as keys.
        // The stored value is the id R.integer.priceStr itself, not the integer resource it names;
        // validate and onFocusChange compare it by identity with ==, so the resource's actual
        // number never matters.
        mthlyBonusCommisionEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        mthlyIncomeFrmTradesEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        dividendsEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        interestEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        rentFrmPropertyEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        royaltyChargeEstateTrustIncomeEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        gainsProfitsOfIncomeNatureEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        carLoanMonthlyInstallmentEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        personalLoanMonthlyInstallmentEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        overdraftLoanMonthlyRepaymentEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        creditcardLoanMonthlyRepaymentEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        housingLoanInstallmentEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);

        // Setting the viewLabelName for borrower1 income data views
        fixedMthlySalaryEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_fixedMonthlySalary));// for error message
        // handler
        mthlyBonusCommisionEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_monthlyBonusCommission));
        // Each label string later becomes the start of validate's message, giving "<label> must be
        // a number".
        mthlyIncomeFrmTradesEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_monthlyIncomefromOtherTrades));
        dividendsEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_dividends));
        interestEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_interest));
        rentFrmPropertyEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_rentFromProperty));
        royaltyChargeEstateTrustIncomeEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_royaltyChargeEstateTrustIncome));
        gainsProfitsOfIncomeNatureEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_gainsOrProfitOfIncomeNature));
        carLoanMonthlyInstallmentEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_carLoanMonthlyInstallment));
        personalLoanMonthlyInstallmentEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_personalLoanMonthlyInstallment));
        overdraftLoanMonthlyRepaymentEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_overdraftLoanMonthlyRepayment));
        creditcardLoanMonthlyRepaymentEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_creditCardLoanMonthlyRepayment));
        housingLoanInstallmentEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_existingHousingLoadMonthlyInstallment));

        // Adding editable editTexts for borrower 1 income data views to vector
        editableEditTextVectorB1.add(fixedMthlySalaryEditTextB1);
        // Only reset reads this vector, clearing each entry in turn, so the order of entries has
        // no effect.
        editableEditTextVectorB1.add(mthlyBonusCommisionEditTextB1);
        editableEditTextVectorB1.add(mthlyIncomeFrmTradesEditTextB1);
        editableEditTextVectorB1.add(dividendsEditTextB1);
        editableEditTextVectorB1.add(interestEditTextB1);
        editableEditTextVectorB1.add(rentFrmPropertyEditTextB1);
        editableEditTextVectorB1.add(royaltyChargeEstateTrustIncomeEditTextB1);
        editableEditTextVectorB1.add(gainsProfitsOfIncomeNatureEditTextB1);
        editableEditTextVectorB1.add(carLoanMonthlyInstallmentEditTextB1);
        editableEditTextVectorB1.add(personalLoanMonthlyInstallmentEditTextB1);
        editableEditTextVectorB1.add(overdraftLoanMonthlyRepaymentEditTextB1);
        editableEditTextVectorB1.add(creditcardLoanMonthlyRepaymentEditTextB1);
        editableEditTextVectorB1.add(housingLoanInstallmentEditTextB1);

        // Setting editTexts for borrower 1 income data views to have OnFocusChangedListener
        fixedMthlySalaryEditTextB1.setOnFocusChangeListener(this);
        // Losing focus reformats the field's text, which fires its TextWatcher again with the
        // formatted string.
        mthlyBonusCommisionEditTextB1.setOnFocusChangeListener(this);
        mthlyIncomeFrmTradesEditTextB1.setOnFocusChangeListener(this);
        dividendsEditTextB1.setOnFocusChangeListener(this);
        interestEditTextB1.setOnFocusChangeListener(this);
        rentFrmPropertyEditTextB1.setOnFocusChangeListener(this);
        royaltyChargeEstateTrustIncomeEditTextB1.setOnFocusChangeListener(this);
        gainsProfitsOfIncomeNatureEditTextB1.setOnFocusChangeListener(this);
        carLoanMonthlyInstallmentEditTextB1.setOnFocusChangeListener(this);
        personalLoanMonthlyInstallmentEditTextB1.setOnFocusChangeListener(this);
        overdraftLoanMonthlyRepaymentEditTextB1.setOnFocusChangeListener(this);
        creditcardLoanMonthlyRepaymentEditTextB1.setOnFocusChangeListener(this);
        housingLoanInstallmentEditTextB1.setOnFocusChangeListener(this);

        // show currencyEditText with currency symbol prefix
        this.fixedMthlySalaryEditTextB1.setShowCurrencySymbol(true);
        // With the prefix shown a field can hold just the currency symbol; validate and the salary
        // watcher check for a text of exactly "$".
        this.mthlyBonusCommisionEditTextB1.setShowCurrencySymbol(true);
        this.mthlyIncomeFrmTradesEditTextB1.setShowCurrencySymbol(true);
        this.dividendsEditTextB1.setShowCurrencySymbol(true);
        this.interestEditTextB1.setShowCurrencySymbol(true);
        this.rentFrmPropertyEditTextB1.setShowCurrencySymbol(true);
        this.royaltyChargeEstateTrustIncomeEditTextB1.setShowCurrencySymbol(true);
        this.gainsProfitsOfIncomeNatureEditTextB1.setShowCurrencySymbol(true);
        this.carLoanMonthlyInstallmentEditTextB1.setShowCurrencySymbol(true);
        this.personalLoanMonthlyInstallmentEditTextB1.setShowCurrencySymbol(true);
        this.overdraftLoanMonthlyRepaymentEditTextB1.setShowCurrencySymbol(true);
        this.creditcardLoanMonthlyRepaymentEditTextB1.setShowCurrencySymbol(true);
        this.housingLoanInstallmentEditTextB1.setShowCurrencySymbol(true);

        // Textwatcher for B1 monthly income
        fixedMthlySalaryEditTextB1.addTextChangedListener(new TextWatcher() {

            // Runs on every keystroke, so b1's fixed salary tracks the text as it is typed; the
            // other two callbacks are left empty.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    // The text is read back from the view, not from s; at this point both hold the
                    // text after the edit.
                    val = fixedMthlySalaryEditTextB1.getText().toString();

                    // The tags set above decide how validate parses the text, and the label tag
                    // names the field in any error message.
                    int inputType = (Integer) fixedMthlySalaryEditTextB1.getTag(R.integer.viewInputType);
                    String labelName = fixedMthlySalaryEditTextB1.getTag(R.integer.viewLabelName).toString();

                    // An empty string means the text is valid or empty; anything else is a message
                    // to show.
                    String error = validate(val, inputType, labelName);

                    // On a parse error the salary is zeroed first, so compute never uses a number
                    // from a previous entry, and the method returns before the parse below.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(0).setFixedMthlySalary(0.0);
                            if (val.equals("$")) {
                                fixedMthlySalaryEditTextB1.getHint();
                            }
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    // A NumberFormatException here is only logged and the method returns, leaving
                    // b1's salary as it was.
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Empty text counts as zero, so clearing the field takes its amount out of the
                    // totals.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        // CommonUtil turns the displayed price text into a plain number string
                        // before parsing; if that string still fails to parse, the catch below
                        // swallows it and the earlier value stays.
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(0).setFixedMthlySalary(number);
                    } else {
                        // Writes a plain 0.0, the same as the error branch, so empty and invalid
                        // text both leave the salary at zero.
                        borrowerList.get(0).setFixedMthlySalary(0.0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Textwatcher for B1 monthly income
        mthlyBonusCommisionEditTextB1.addTextChangedListener(new TextWatcher() {

            // Same pattern as the salary watcher, but it drives b1's bonus and commission amount.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = mthlyBonusCommisionEditTextB1.getText().toString();

                    int inputType = (Integer) mthlyBonusCommisionEditTextB1.getTag(R.integer.viewInputType);
                    String labelName = mthlyBonusCommisionEditTextB1.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Validation runs on the raw text, so a bad character zeroes the amount and
                    // raises the dialog on the keystroke that added it.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(0).setMthlyBonusCommision(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Empty text writes zero; otherwise the converted number is stored on b1.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(0).setMthlyBonusCommision(number);
                    } else {
                        // An emptied field contributes nothing to b1's income.
                        borrowerList.get(0).setMthlyBonusCommision(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Textwatcher for B1 monthly income
        mthlyIncomeFrmTradesEditTextB1.addTextChangedListener(new TextWatcher() {

            // Keeps b1's income from other trades in step with its field on every edit.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = mthlyIncomeFrmTradesEditTextB1.getText().toString();

                    int inputType = (Integer) mthlyIncomeFrmTradesEditTextB1.getTag(R.integer.viewInputType);
                    String labelName = mthlyIncomeFrmTradesEditTextB1.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // On invalid text the trade income is zeroed and the dialog names this field.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(0).setMthlyIncomeFrmTrades(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Empty text means zero; otherwise the price text is converted and parsed as a
                    // double.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(0).setMthlyIncomeFrmTrades(number);
                    } else {
                        borrowerList.get(0).setMthlyIncomeFrmTrades(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Textwatcher for B1 dividends
        dividendsEditTextB1.addTextChangedListener(new TextWatcher() {

            // Keeps b1's dividends in step with its field; like the others it writes through
            // borrowerList index 0.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = dividendsEditTextB1.getText().toString();

                    int inputType = (Integer) dividendsEditTextB1.getTag(R.integer.viewInputType);
                    String labelName = dividendsEditTextB1.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // A validation error sets dividends to zero before the alert, so later totals
                    // do not include the rejected text.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(0).setDividends(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Empty text gives zero dividends; a parse failure after a passed validation
                    // leaves the old value.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(0).setDividends(number);
                    } else {
                        borrowerList.get(0).setDividends(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Textwatcher for B1 interest
        interestEditTextB1.addTextChangedListener(new TextWatcher() {

            // Keeps b1's interest income in step with its field.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = interestEditTextB1.getText().toString();

                    int inputType = (Integer) interestEditTextB1.getTag(R.integer.viewInputType);
                    String labelName = interestEditTextB1.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Rejected text zeroes the interest and shows the field's label in the
                    // message.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(0).setInterest(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Parsed value or zero is stored on b1; nothing is recomputed until calculate
                    // is pressed.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(0).setInterest(number);
                    } else {
                        borrowerList.get(0).setInterest(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Textwatcher for B1 rentFrmProperty
        rentFrmPropertyEditTextB1.addTextChangedListener(new TextWatcher() {

            // Keeps b1's rental income from property in step with its field.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = rentFrmPropertyEditTextB1.getText().toString();

                    int inputType = (Integer) rentFrmPropertyEditTextB1.getTag(R.integer.viewInputType);
                    String labelName = rentFrmPropertyEditTextB1.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Rejected text zeroes the rent and stops before the parse step.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(0).setRentFrmProperty(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Zero for empty text, otherwise the converted double.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(0).setRentFrmProperty(number);
                    } else {
                        borrowerList.get(0).setRentFrmProperty(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Textwatcher for B1 royalChargeEstateTrustIncome
        royaltyChargeEstateTrustIncomeEditTextB1.addTextChangedListener(new TextWatcher() {

            // Keeps b1's royalty, charge, estate and trust income in step with its field.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = royaltyChargeEstateTrustIncomeEditTextB1.getText().toString();

                    int inputType = (Integer) royaltyChargeEstateTrustIncomeEditTextB1.getTag(R.integer.viewInputType);
                    String labelName = royaltyChargeEstateTrustIncomeEditTextB1.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Rejected text zeroes this income item and shows the dialog.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(0).setRoyaltyChargeEstateTrustIncome(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Zero for empty text, otherwise the converted double.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(0).setRoyaltyChargeEstateTrustIncome(number);
                    } else {
                        borrowerList.get(0).setRoyaltyChargeEstateTrustIncome(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Textwatcher for B1 gainsProfitsOfIncomeNature
        gainsProfitsOfIncomeNatureEditTextB1.addTextChangedListener(new TextWatcher() {

            // Keeps b1's gains or profits of an income nature in step with its field.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = gainsProfitsOfIncomeNatureEditTextB1.getText().toString();

                    int inputType = (Integer) gainsProfitsOfIncomeNatureEditTextB1.getTag(R.integer.viewInputType);
                    String labelName = gainsProfitsOfIncomeNatureEditTextB1.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Rejected text zeroes this item before the alert.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(0).setGainsProfitsOfIncomeNature(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Zero for empty text, otherwise the converted double.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(0).setGainsProfitsOfIncomeNature(number);
                    } else {
                        borrowerList.get(0).setGainsProfitsOfIncomeNature(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Textwatcher for B1 housingLoanInstallment
        housingLoanInstallmentEditTextB1.addTextChangedListener(new TextWatcher() {

            // Keeps b1's existing housing loan instalment in step with its field; this figure is
            // part of the debt side, not income.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = housingLoanInstallmentEditTextB1.getText().toString();

                    int inputType = (Integer) housingLoanInstallmentEditTextB1.getTag(R.integer.viewInputType);
                    String labelName = housingLoanInstallmentEditTextB1.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Rejected text zeroes the instalment so the debt total ignores it.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(0).setHousingLoanInstallment(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Empty text zeroes the instalment; otherwise the converted double is stored.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        // borrowerList.get(0) is b1, so this call and the next both write the same
                        // borrower object.
                        borrowerList.get(0).setHousingLoanInstallment(number);
                        // Writes b1 directly through the field rather than through the list; the
                        // stored value is the same.
                        b1.setHousingLoanInstallment(number);
                    } else {
                        // An emptied field takes the housing instalment out of b1's debt.
                        borrowerList.get(0).setHousingLoanInstallment(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Textwatcher for B1 carLoanMonthlyInstallment
        carLoanMonthlyInstallmentEditTextB1.addTextChangedListener(new TextWatcher() {

            // Left empty; this watcher does its work in afterTextChanged instead.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after each edit has been applied. getText returns the final text here just as
            // it does in onTextChanged, so the stored car loan instalment matches the other
            // watchers' behaviour.
            @Override
            public void afterTextChanged(Editable s) {
                String val;
                try {
                    val = carLoanMonthlyInstallmentEditTextB1.getText().toString();

                    int inputType = (Integer) carLoanMonthlyInstallmentEditTextB1.getTag(R.integer.viewInputType);
                    String labelName = carLoanMonthlyInstallmentEditTextB1.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Rejected text zeroes b1's car loan instalment before the alert.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(0).setCarLoanMonthlyInstallment(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Zero for empty text, otherwise the converted double.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(0).setCarLoanMonthlyInstallment(number);
                    } else {
                        borrowerList.get(0).setCarLoanMonthlyInstallment(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        // Textwatcher for B1 pesronalLoanMonthlyInstallment
        personalLoanMonthlyInstallmentEditTextB1.addTextChangedListener(new TextWatcher() {

            // Keeps b1's personal loan instalment in step with its field.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = personalLoanMonthlyInstallmentEditTextB1.getText().toString();

                    int inputType = (Integer) personalLoanMonthlyInstallmentEditTextB1.getTag(R.integer.viewInputType);
                    String labelName = personalLoanMonthlyInstallmentEditTextB1.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Rejected text zeroes the personal loan instalment and shows the dialog.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(0).setPersonalLoanMonthlyInstallment(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Zero for empty text, otherwise the converted double.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(0).setPersonalLoanMonthlyInstallment(number);
                    } else {
                        borrowerList.get(0).setPersonalLoanMonthlyInstallment(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Textwatcher for B1 overdraftLoanMonthlyRepayment
        overdraftLoanMonthlyRepaymentEditTextB1.addTextChangedListener(new TextWatcher() {

            // Keeps b1's overdraft repayment in step with its field.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = overdraftLoanMonthlyRepaymentEditTextB1.getText().toString();

                    int inputType = (Integer) overdraftLoanMonthlyRepaymentEditTextB1.getTag(R.integer.viewInputType);
                    String labelName = overdraftLoanMonthlyRepaymentEditTextB1.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Rejected text zeroes the overdraft repayment before the alert.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(0).setOverdraftLoanMonthlyRepayment(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Zero for empty text, otherwise the converted double.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(0).setOverdraftLoanMonthlyRepayment(number);
                    } else {
                        borrowerList.get(0).setOverdraftLoanMonthlyRepayment(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Textwatcher for B1 creditcardLoanMonthlyRepayment
        creditcardLoanMonthlyRepaymentEditTextB1.addTextChangedListener(new TextWatcher() {

            // Keeps b1's credit card repayment in step with its field; this is the last borrower 1
            // watcher.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = creditcardLoanMonthlyRepaymentEditTextB1.getText().toString();

                    int inputType = (Integer) creditcardLoanMonthlyRepaymentEditTextB1.getTag(R.integer.viewInputType);
                    String labelName = creditcardLoanMonthlyRepaymentEditTextB1.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Rejected text zeroes the credit card repayment.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(0).setCreditcardLoanMonthlyRepayment(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Zero for empty text, otherwise the converted double.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(0).setCreditcardLoanMonthlyRepayment(number);
                    } else {
                        borrowerList.get(0).setCreditcardLoanMonthlyRepayment(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // view finding part for borrower 2 monthly income entry
        fixedMthlySalaryEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextFixedMonthlySalaryB2);
        // Borrower 2's lookups mirror borrower 1's, with an explicit cast to CurrencyEditText; the
        // fields exist even while their container is hidden.
        mthlyBonusCommisionEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextMonthlyBonusCommisionB2);
        mthlyIncomeFrmTradesEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextMonthlyIncomeFromOtherTradesB2);
        dividendsEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextDividendsB2);
        interestEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextInterestForMSRB2);
        rentFrmPropertyEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextRentalFromPropertyB2);
        royaltyChargeEstateTrustIncomeEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextRoyalChargeEstateTrustIncomeB2);
        gainsProfitsOfIncomeNatureEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextGainsOrProfitsOfAnIncomeNatureB2);
        carLoanMonthlyInstallmentEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextCarLoanMonthlyInstallmentB2);
        personalLoanMonthlyInstallmentEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextPersonalLoanMonthlyInstallmentB2);
        overdraftLoanMonthlyRepaymentEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextOverdraftLoanMonthlyRepaymentB2);
        creditcardLoanMonthlyRepaymentEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextCreditCardLoanMonthlyRepaymentB2);
        housingLoanInstallmentEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextExistingHousingLoadMonthlyInstallmentB2);

        // Setting the viewInputType for borrower2 income data views
        fixedMthlySalaryEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        // Same input-type tags as borrower 1, so validate and onFocusChange treat both borrowers'
        // fields alike.
        mthlyBonusCommisionEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        mthlyIncomeFrmTradesEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        dividendsEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        interestEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        rentFrmPropertyEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        royaltyChargeEstateTrustIncomeEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        gainsProfitsOfIncomeNatureEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        carLoanMonthlyInstallmentEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        personalLoanMonthlyInstallmentEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        overdraftLoanMonthlyRepaymentEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        creditcardLoanMonthlyRepaymentEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        housingLoanInstallmentEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);

        // Setting the viewLabelName for borrower2 income data views
        fixedMthlySalaryEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_fixedMonthlySalary));// for error message
        // handler
        mthlyBonusCommisionEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_monthlyBonusCommission));
        // Same label strings as borrower 1, so an error message does not say which borrower the
        // field belongs to.
        mthlyIncomeFrmTradesEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_monthlyIncomefromOtherTrades));
        dividendsEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_dividends));
        interestEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_interest));
        rentFrmPropertyEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_rentFromProperty));
        royaltyChargeEstateTrustIncomeEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_royaltyChargeEstateTrustIncome));
        gainsProfitsOfIncomeNatureEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_gainsOrProfitOfIncomeNature));
        carLoanMonthlyInstallmentEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_carLoanMonthlyInstallment));
        personalLoanMonthlyInstallmentEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_personalLoanMonthlyInstallment));
        overdraftLoanMonthlyRepaymentEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_overdraftLoanMonthlyRepayment));
        creditcardLoanMonthlyRepaymentEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_creditCardLoanMonthlyRepayment));
        housingLoanInstallmentEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_existingHousingLoadMonthlyInstallment));

        // Adding editable editTexts for borrower 2 income data views to vector
        editableEditTextVectorB2.add(fixedMthlySalaryEditTextB2);
        // Cleared by reset(2), which also runs when borrower 2 is removed.
        editableEditTextVectorB2.add(mthlyBonusCommisionEditTextB2);
        editableEditTextVectorB2.add(mthlyIncomeFrmTradesEditTextB2);
        editableEditTextVectorB2.add(dividendsEditTextB2);
        editableEditTextVectorB2.add(interestEditTextB2);
        editableEditTextVectorB2.add(rentFrmPropertyEditTextB2);
        editableEditTextVectorB2.add(royaltyChargeEstateTrustIncomeEditTextB2);
        editableEditTextVectorB2.add(gainsProfitsOfIncomeNatureEditTextB2);
        editableEditTextVectorB2.add(carLoanMonthlyInstallmentEditTextB2);
        editableEditTextVectorB2.add(personalLoanMonthlyInstallmentEditTextB2);
        editableEditTextVectorB2.add(overdraftLoanMonthlyRepaymentEditTextB2);
        editableEditTextVectorB2.add(creditcardLoanMonthlyRepaymentEditTextB2);
        editableEditTextVectorB2.add(housingLoanInstallmentEditTextB2);

        // Setting editTexts for borrower 2 income data views to have OnFocusChangedListener
        fixedMthlySalaryEditTextB2.setOnFocusChangeListener(this);
        // Borrower 2 fields get the same reformat-on-blur as borrower 1.
        mthlyBonusCommisionEditTextB2.setOnFocusChangeListener(this);
        mthlyIncomeFrmTradesEditTextB2.setOnFocusChangeListener(this);
        dividendsEditTextB2.setOnFocusChangeListener(this);
        interestEditTextB2.setOnFocusChangeListener(this);
        rentFrmPropertyEditTextB2.setOnFocusChangeListener(this);
        royaltyChargeEstateTrustIncomeEditTextB2.setOnFocusChangeListener(this);
        gainsProfitsOfIncomeNatureEditTextB2.setOnFocusChangeListener(this);
        carLoanMonthlyInstallmentEditTextB2.setOnFocusChangeListener(this);
        personalLoanMonthlyInstallmentEditTextB2.setOnFocusChangeListener(this);
        overdraftLoanMonthlyRepaymentEditTextB2.setOnFocusChangeListener(this);
        creditcardLoanMonthlyRepaymentEditTextB2.setOnFocusChangeListener(this);
        housingLoanInstallmentEditTextB2.setOnFocusChangeListener(this);

        // show currencyEditText with currency symbol prefix
        this.fixedMthlySalaryEditTextB2.setShowCurrencySymbol(true);
        // Borrower 2 fields show the currency prefix too.
        this.mthlyBonusCommisionEditTextB2.setShowCurrencySymbol(true);
        this.mthlyIncomeFrmTradesEditTextB2.setShowCurrencySymbol(true);
        this.dividendsEditTextB2.setShowCurrencySymbol(true);
        this.interestEditTextB2.setShowCurrencySymbol(true);
        this.rentFrmPropertyEditTextB2.setShowCurrencySymbol(true);
        this.royaltyChargeEstateTrustIncomeEditTextB2.setShowCurrencySymbol(true);
        this.gainsProfitsOfIncomeNatureEditTextB2.setShowCurrencySymbol(true);
        this.carLoanMonthlyInstallmentEditTextB2.setShowCurrencySymbol(true);
        this.personalLoanMonthlyInstallmentEditTextB2.setShowCurrencySymbol(true);
        this.overdraftLoanMonthlyRepaymentEditTextB2.setShowCurrencySymbol(true);
        this.creditcardLoanMonthlyRepaymentEditTextB2.setShowCurrencySymbol(true);
        this.housingLoanInstallmentEditTextB2.setShowCurrencySymbol(true);

        // Textwatcher for B2 monthlySalary
        fixedMthlySalaryEditTextB2.addTextChangedListener(new TextWatcher() {

            // Same pattern as borrower 1's salary watcher, but it writes index 1, that is b2.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = fixedMthlySalaryEditTextB2.getText().toString();

                    int inputType = (Integer) fixedMthlySalaryEditTextB2.getTag(R.integer.viewInputType);
                    String labelName = fixedMthlySalaryEditTextB2.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Rejected text zeroes b2's fixed salary before the alert.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(1).setFixedMthlySalary(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Zero for empty text, otherwise the converted double stored on b2.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(1).setFixedMthlySalary(number);
                    } else {
                        borrowerList.get(1).setFixedMthlySalary(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Textwatcher for B2 mthlyBonusCommision
        mthlyBonusCommisionEditTextB2.addTextChangedListener(new TextWatcher() {

            // Keeps b2's bonus and commission in step with its field.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = mthlyBonusCommisionEditTextB2.getText().toString();

                    int inputType = (Integer) mthlyBonusCommisionEditTextB2.getTag(R.integer.viewInputType);
                    String labelName = mthlyBonusCommisionEditTextB2.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Rejected text zeroes b2's bonus and commission.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(1).setMthlyBonusCommision(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Zero for empty text, otherwise the converted double.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(1).setMthlyBonusCommision(number);
                    } else {
                        borrowerList.get(1).setMthlyBonusCommision(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Textwatcher for B2 mthlyIncomeFrmTrades
        mthlyIncomeFrmTradesEditTextB2.addTextChangedListener(new TextWatcher() {

            // Keeps b2's income from other trades in step with its field.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = mthlyIncomeFrmTradesEditTextB2.getText().toString();

                    int inputType = (Integer) mthlyIncomeFrmTradesEditTextB2.getTag(R.integer.viewInputType);
                    String labelName = mthlyIncomeFrmTradesEditTextB2.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Rejected text zeroes b2's trade income.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(1).setMthlyIncomeFrmTrades(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Zero for empty text, otherwise the converted double.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(1).setMthlyIncomeFrmTrades(number);
                    } else {
                        borrowerList.get(1).setMthlyIncomeFrmTrades(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Textwatcher for B2 dividends
        dividendsEditTextB2.addTextChangedListener(new TextWatcher() {

            // Keeps b2's dividends in step with its field.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = dividendsEditTextB2.getText().toString();

                    int inputType = (Integer) dividendsEditTextB2.getTag(R.integer.viewInputType);
                    String labelName = dividendsEditTextB2.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Rejected text zeroes b2's dividends.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(1).setDividends(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Zero for empty text, otherwise the converted double.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(1).setDividends(number);
                    } else {
                        borrowerList.get(1).setDividends(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Textwatcher for B2 interest
        interestEditTextB2.addTextChangedListener(new TextWatcher() {

            // Keeps b2's interest income in step with its field.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = interestEditTextB2.getText().toString();

                    int inputType = (Integer) interestEditTextB2.getTag(R.integer.viewInputType);
                    String labelName = interestEditTextB2.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Rejected text zeroes b2's interest.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(1).setInterest(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Zero for empty text, otherwise the converted double.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(1).setInterest(number);
                    } else {
                        borrowerList.get(1).setInterest(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Textwatcher for B2 rentFrmProperty
        rentFrmPropertyEditTextB2.addTextChangedListener(new TextWatcher() {

            // Keeps b2's rental income in step with its field.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = rentFrmPropertyEditTextB2.getText().toString();

                    int inputType = (Integer) rentFrmPropertyEditTextB2.getTag(R.integer.viewInputType);
                    String labelName = rentFrmPropertyEditTextB2.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Rejected text zeroes b2's rent.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(1).setRentFrmProperty(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Zero for empty text, otherwise the converted double.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(1).setRentFrmProperty(number);
                    } else {
                        borrowerList.get(1).setRentFrmProperty(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Textwatcher for B2 royaltyChargeEstateTrustIncome
        royaltyChargeEstateTrustIncomeEditTextB2.addTextChangedListener(new TextWatcher() {

            // Keeps b2's royalty, charge, estate and trust income in step with its field.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = royaltyChargeEstateTrustIncomeEditTextB2.getText().toString();

                    int inputType = (Integer) royaltyChargeEstateTrustIncomeEditTextB2.getTag(R.integer.viewInputType);
                    String labelName = royaltyChargeEstateTrustIncomeEditTextB2.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Rejected text zeroes this b2 income item.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(1).setRoyaltyChargeEstateTrustIncome(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Zero for empty text, otherwise the converted double.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(1).setRoyaltyChargeEstateTrustIncome(number);
                    } else {
                        borrowerList.get(1).setRoyaltyChargeEstateTrustIncome(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Textwatcher for B2 gainsProfitsOfIncomeNature
        gainsProfitsOfIncomeNatureEditTextB2.addTextChangedListener(new TextWatcher() {

            // Keeps b2's gains or profits of an income nature in step with its field.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = gainsProfitsOfIncomeNatureEditTextB2.getText().toString();

                    int inputType = (Integer) gainsProfitsOfIncomeNatureEditTextB2.getTag(R.integer.viewInputType);
                    String labelName = gainsProfitsOfIncomeNatureEditTextB2.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Rejected text zeroes this b2 item.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(1).setGainsProfitsOfIncomeNature(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Zero for empty text, otherwise the converted double.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(1).setGainsProfitsOfIncomeNature(number);
                    } else {
                        borrowerList.get(1).setGainsProfitsOfIncomeNature(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Textwatcher for B2 housingLoanInstallment
        housingLoanInstallmentEditTextB2.addTextChangedListener(new TextWatcher() {

            // Keeps b2's existing housing loan instalment in step with its field; unlike borrower
            // 1's watcher it writes only through the list.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = housingLoanInstallmentEditTextB2.getText().toString();

                    int inputType = (Integer) housingLoanInstallmentEditTextB2.getTag(R.integer.viewInputType);
                    String labelName = housingLoanInstallmentEditTextB2.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Rejected text zeroes b2's housing instalment.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(1).setHousingLoanInstallment(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Zero for empty text, otherwise the converted double.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(1).setHousingLoanInstallment(number);
                    } else {
                        borrowerList.get(1).setHousingLoanInstallment(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Textwatcher for B2 carLoanMonthlyInstallment
        carLoanMonthlyInstallmentEditTextB2.addTextChangedListener(new TextWatcher() {

            // Keeps b2's car loan instalment in step with its field. Unlike borrower 1's car loan
            // watcher, the work happens in onTextChanged.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = carLoanMonthlyInstallmentEditTextB2.getText().toString();

                    int inputType = (Integer) carLoanMonthlyInstallmentEditTextB2.getTag(R.integer.viewInputType);
                    String labelName = carLoanMonthlyInstallmentEditTextB2.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Rejected text zeroes b2's car loan instalment.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(1).setCarLoanMonthlyInstallment(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Zero for empty text, otherwise the converted double.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(1).setCarLoanMonthlyInstallment(number);
                    } else {
                        borrowerList.get(1).setCarLoanMonthlyInstallment(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Textwatcher for B2 personalLoanMonthlyInstallment
        personalLoanMonthlyInstallmentEditTextB2.addTextChangedListener(new TextWatcher() {

            // Keeps b2's personal loan instalment in step with its field.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = personalLoanMonthlyInstallmentEditTextB2.getText().toString();

                    int inputType = (Integer) personalLoanMonthlyInstallmentEditTextB2.getTag(R.integer.viewInputType);
                    String labelName = personalLoanMonthlyInstallmentEditTextB2.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Rejected text zeroes b2's personal loan instalment.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(1).setPersonalLoanMonthlyInstallment(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Zero for empty text, otherwise the converted double.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(1).setPersonalLoanMonthlyInstallment(number);
                    } else {
                        borrowerList.get(1).setPersonalLoanMonthlyInstallment(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Textwatcher for B2 overdraftLoanMonthlyRepayment
        overdraftLoanMonthlyRepaymentEditTextB2.addTextChangedListener(new TextWatcher() {

            // Keeps b2's overdraft repayment in step with its field.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = overdraftLoanMonthlyRepaymentEditTextB2.getText().toString();

                    int inputType = (Integer) overdraftLoanMonthlyRepaymentEditTextB2.getTag(R.integer.viewInputType);
                    String labelName = overdraftLoanMonthlyRepaymentEditTextB2.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Rejected text zeroes b2's overdraft repayment.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(1).setOverdraftLoanMonthlyRepayment(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Zero for empty text, otherwise the converted double.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(1).setOverdraftLoanMonthlyRepayment(number);
                    } else {
                        borrowerList.get(1).setOverdraftLoanMonthlyRepayment(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Textwatcher for B2 creditcardLoanMonthlyRepayment
        creditcardLoanMonthlyRepaymentEditTextB2.addTextChangedListener(new TextWatcher() {

            // Keeps b2's credit card repayment in step with its field.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = creditcardLoanMonthlyRepaymentEditTextB2.getText().toString();

                    int inputType = (Integer) creditcardLoanMonthlyRepaymentEditTextB2.getTag(R.integer.viewInputType);
                    String labelName = creditcardLoanMonthlyRepaymentEditTextB2.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // Rejected text zeroes b2's credit card repayment.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(1).setCreditcardLoanMonthlyRepayment(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Zero for empty text, otherwise the converted double.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        double number = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(1).setCreditcardLoanMonthlyRepayment(number);
                    } else {
                        borrowerList.get(1).setCreditcardLoanMonthlyRepayment(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Summary Details
        TDSRSummaryDetailsLayout = (LinearLayout) findViewById(R.id.TDSRSummaryDetails);
        // Age row for borrower 2, shown and hidden with the borrower 2 inputs.
        borrower2ageLayout = (LinearLayout) findViewById(R.id.Layoutborrower2age);

        // The two age fields are inputs; the other fields looked up here are written by
        // computeSummary and onActivityResult.
        this.Borrower1AgeEditText = (EditText) findViewById(R.id.EditTextBorrower1Age);
        this.Borrower2AgeEditText = (EditText) findViewById(R.id.EditTextBorrower2Age);
        this.IncomeWeightedAverageAgeEditText = (EditText) findViewById(R.id.EditTextIncomeWeightedAverageAge);
        this.MaxMortgageLoanTenureEditText = (EditText) findViewById(R.id.EditTextMaxMortgageLoanTenure);
        this.MaxPropertyLoanResidentialEditText = (EditText) findViewById(R.id.EditTextMaxPropertyLoanResidential);
        // The household income and debt fields get the same formatted totals compute shows in the
        // result read-outs.
        this.summaryHouseholdIncomeEditText = (EditText) findViewById(R.id.summary_householde_income);
        this.summaryHouseholdDebtEditText = (EditText) findViewById(R.id.summary_householde_debt);
        // Holds the tenure the user wants; it is prefilled from the property type's maximum and
        // checked against the computed maximum in computeSummary.
        this.mortgageLoanTenureEditText = (EditText) findViewById(R.id.mortgageLoanTenureEditText);

        // Add the TDSR summary editTexts into vector
        editableEditTextVectorSummary.add(IncomeWeightedAverageAgeEditText);
        // Cleared by reset(1) together with borrower 1's inputs, which also empties the desired
        // tenure.
        editableEditTextVectorSummary.add(MaxMortgageLoanTenureEditText);
        editableEditTextVectorSummary.add(MaxPropertyLoanResidentialEditText);
        editableEditTextVectorSummary.add(summaryHouseholdDebtEditText);
        editableEditTextVectorSummary.add(summaryHouseholdIncomeEditText);
        editableEditTextVectorSummary.add(mortgageLoanTenureEditText);

        // Setting the viewInputType
        Borrower1AgeEditText.setTag(R.integer.viewInputType, R.integer.intStr);
        // Ages are tagged intStr, so validate checks them with Integer.parseInt on the raw text:
        // "30" passes, while "30.5" gets the "must be a number" message.
        Borrower2AgeEditText.setTag(R.integer.viewInputType, R.integer.intStr);
        // These computed fields carry decimalStr; computeSummary later also puts Double values in
        // their untagged slot, which does not touch these keyed tags.
        IncomeWeightedAverageAgeEditText.setTag(R.integer.viewInputType, R.integer.decimalStr);
        MaxMortgageLoanTenureEditText.setTag(R.integer.viewInputType, R.integer.decimalStr);
        MaxPropertyLoanResidentialEditText.setTag(R.integer.viewInputType, R.integer.decimalStr);

        // Setting viewLabelName
        Borrower1AgeEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_borrower1Age));
        // Labels name the age fields in validate's messages.
        Borrower2AgeEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_borrower2Age));
        IncomeWeightedAverageAgeEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_incomeWeightedAverageAge));
        MaxMortgageLoanTenureEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_maxMortgageLoanTenure));
        MaxPropertyLoanResidentialEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_maxPropertyLoanResidential));

        // Only the two age fields among the summary inputs reformat on blur; the computed fields
        // get no focus listener.
        Borrower1AgeEditText.setOnFocusChangeListener(this);
        // Borrower 2's age stays disabled until onClick adds borrower 2, so it cannot be edited
        // while hidden.
        Borrower2AgeEditText.setOnFocusChangeListener(this);

        // setting borrow2 age to disable on initial state
        Borrower2AgeEditText.setEnabled(false);

        // borrower1AgeEditText TextWatcher
        Borrower1AgeEditText.addTextChangedListener(new TextWatcher() {

            // Keeps b1's age in step with its field, using integer parsing rather than double.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = Borrower1AgeEditText.getText().toString();

                    int inputType = (Integer) Borrower1AgeEditText.getTag(R.integer.viewInputType);
                    String labelName = Borrower1AgeEditText.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // A rejected age becomes 0, which compute's 21-to-65 check then refuses with a
                    // dialog.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(0).setAge(0);
                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    // Empty text gives age 0, which also fails the age range check in compute.
                    if (!StringUtil.isNullOrEmpty(val)) {
                        // The age text goes through the price converter before Integer.parseInt; a
                        // failure here is swallowed and keeps the previous age.
                        int number = Integer.parseInt(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(0).setAge(number);
                    } else {
                        borrowerList.get(0).setAge(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // borrower2ageEditText TextWatcher
        Borrower2AgeEditText.addTextChangedListener(new TextWatcher() {

            // Keeps b2's age in step with its field.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val;
                try {
                    val = Borrower2AgeEditText.getText().toString();

                    int inputType = (Integer) Borrower2AgeEditText.getTag(R.integer.viewInputType);
                    String labelName = Borrower2AgeEditText.getTag(R.integer.viewLabelName).toString();

                    String error = validate(val, inputType, labelName);

                    // A rejected age becomes 0, which compute refuses when two borrowers are
                    // active.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        // updateable field is emptied && validate error
                        borrowerList.get(1).setAge(0);

                        showAlertDialog("Error Encountered", error);
                        return;
                    }
                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                    return;
                }

                // updateable field does not contain error
                try {
                    if (!StringUtil.isNullOrEmpty(val)) {
                        // Integer age stored on b2; empty text leaves it at 0.
                        int number = Integer.parseInt(CommonUtil.convertPriceStringToIntegerString(val));
                        borrowerList.get(1).setAge(number);
                    } else {
                        borrowerList.get(1).setAge(0);
                    }
                } catch (NumberFormatException e) {
                    /* fail silently */
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Button findings
        calculateButton = (Button) findViewById(R.id.ButtonCalulate);
        // Buttons are found by id; the menu and icon buttons lead away from the calculator, the
        // rest act on the form.
        addBorrower2Button = (Button) findViewById(R.id.ButtonAddBorrower2);
        resetBorrower1Button = (Button) findViewById(R.id.ButtonResetBorrower1);
        resetBorrower2Button = (Button) findViewById(R.id.ButtonResetBorrower2);
        TDSRsummaryDisplayButton = (Button) findViewById(R.id.ButtonDisplayTDSRsummary);
        TDSRinfoButton = (Button) findViewById(R.id.ButtonInfoTDSR);
        menuButton = (Button) findViewById(R.id.ButtonMenutdsr);
        iconButton = (Button) findViewById(R.id.ButtonCALicontdsr);

        // View listener for buttons
        calculateButton.setOnClickListener(this);
        // This class's onClick handles every button here and branches on id.
        resetBorrower1Button.setOnClickListener(this);
        resetBorrower2Button.setOnClickListener(this);
        addBorrower2Button.setOnClickListener(this);
        TDSRsummaryDisplayButton.setOnClickListener(this);
        TDSRinfoButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        iconButton.setOnClickListener(this);

        textClick = (TextView) findViewById(R.id.textClickTDSR);
        textClick.setOnClickListener(this);

        // Going back to the form only changes visibility; typed values and borrower data stay, so
        // the user can edit and compute again.
        btnReCalculate.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // Same method setViews ends with, giving the form's starting layout.
                initialStateVisilibity();
            }
        });

        // Layout for MSR Informations
        totalIndividualIncomeLayoutB1 = (LinearLayout) findViewById(R.id.linearlayout_total_indiv_incomeB1);
        totalIndividualDebtLayoutB1 = (LinearLayout) findViewById(R.id.linearlayout_total_indiv_debtB1);
        totalIndividualIncomeLayoutB2 = (LinearLayout) findViewById(R.id.linearlayout_total_indiv_incomeB2);
        totalIndividualDebtLayoutB2 = (LinearLayout) findViewById(R.id.linearlayout_total_indiv_debtB2);

        // Household results are written by compute on each calculation.
        totalIncomeTextView = (TextView) findViewById(R.id.calculator_totalIncome);
        totalDebtServiceTextView = (TextView) findViewById(R.id.calculator_totalDebtService);
        TDSRTextView = (TextView) findViewById(R.id.calculator_TDSR);
        textViewMSR = (TextView) findViewById(R.id.calculator_MSR);

        // Per-borrower results are written by compute from each borrower's own totals.
        totalIndividualIncomeB1TextView = (TextView) findViewById(R.id.calculator_totalIndividualIncomeB1);
        totalIndividualDebtB1TextView = (TextView) findViewById(R.id.calculator_monthly_total_debtB1);
        totalIndividualIncomeB2TextView = (TextView) findViewById(R.id.calculator_totalIndividualIncomeB2);
        totalIndividualDebtB2TextView = (TextView) findViewById(R.id.calculator_monthly_total_debtB2);

        // propertyText View
        String[] propertyArrayValue = getResources().getStringArray(R.array.tdsr_propertyType_value);
        // Key and value arrays are parallel: entry i of the value array is the label for key i.
        String[] propertyArrayKey = getResources().getStringArray(R.array.tdsr_propertyType_key);
        // The first property type is the default label.
        textViewPropertyText.setText(propertyArrayValue[0]);
        // Keys are stored as strings in the resource and parsed to int here, so every key must be
        // a whole number.
        selectedPropertyType = Integer.parseInt(propertyArrayKey[0]);
        // Only b1 gets the type now; compute sets both borrowers again before calculating.
        b1.setChosenPropertyType(selectedPropertyType);
        // Read after setChosenPropertyType, so the prefilled tenure is the maxTenure b1 holds for
        // the default type.
        this.mortgageLoanTenureEditText.setText(String.valueOf(b1.maxTenure));

        // set initial state visibility
        initialStateVisilibity();

    }

    /**
     * One handler for all buttons and the drawer label, chosen by view id; an id not matched by
     * any branch does nothing.
     */
    @Override
    public void onClick(View v) {
        // Add Borrower 2 acts as a toggle, with borrowerCount recording which state the screen is
        // in.
        if (v.getId() == R.id.ButtonAddBorrower2) {
            // Adding: show borrower 2's inputs and age, enable the age field, and relabel the
            // button so the next press removes.
            if (borrowerCount == 1) {
                borrowerId = 2;

                // Showing the container is enough; the watchers on these fields were registered in
                // setViews.
                borrower2.setVisibility(View.VISIBLE);

                borrower2ageLayout.setVisibility(View.VISIBLE);
                // Enabled here because setViews disabled it.
                Borrower2AgeEditText.setEnabled(true);
                borrowerCount = 2;
                // Button text becomes the label for the next action.
                addBorrower2Button.setText("Remove Borrower 2");

            } else {

                // Removing: hide and disable borrower 2 first, then clear its data.
                borrower2.setVisibility(View.GONE);
                borrower2ageLayout.setVisibility(View.GONE);
                Borrower2AgeEditText.setEnabled(false);
                borrowerCount = 1;
                addBorrower2Button.setText("Add Borrower 2");

                // borrowerCount is already 1 when reset(2) runs, so any recompute inside reset
                // takes the single-borrower path.
                reset(2);
            }
        } else if (v.getId() == R.id.ButtonCalulate) {
            // Calculation reads the borrower objects, which the watchers keep up to date, not the
            // fields.
            compute();
        } else if (v.getId() == R.id.ButtonMenutdsr) {

            // Opens the main menu activity.
            Intent intent = new Intent(this, MainActivity.class);
            // With CLEAR_TOP, if the main activity is already in the task, the activities above
            // it, including this one, are finished, not stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
        } else if (v.getId() == R.id.ButtonCALicontdsr || v.getId() == R.id.textClickTDSR) {
            // openDrawer comes from CalculatorDrawerMenu.
            this.openDrawer();
        } else if (v.getId() == R.id.ButtonResetBorrower1) {
            // Resetting borrower 1 also clears the summary and desired-tenure fields inside
            // reset(1).
            borrowerId = 1;
            // Clears any red or green threshold colour left from the last result.
            TDSRTextView.setTextColor(Color.BLACK);
            reset(borrowerId);

            // Only borrower 1's totals are hidden; borrower 2's stay as last computed.
            totalIndividualIncomeLayoutB1.setVisibility(View.GONE);
            totalIndividualDebtLayoutB1.setVisibility(View.GONE);

        } else if (v.getId() == R.id.ButtonResetBorrower2) {
            // Resetting borrower 2 may recompute right away if borrower 1 has income and an age.
            borrowerId = 2;
            TDSRTextView.setTextColor(Color.BLACK);
            reset(borrowerId);

            // Hidden after reset, so a recompute inside reset(2) that made them visible is hidden
            // again here.
            totalIndividualIncomeLayoutB2.setVisibility(View.GONE);
            totalIndividualDebtLayoutB2.setVisibility(View.GONE);

        } else if (v.getId() == R.id.ButtonDisplayTDSRsummary) {
            // 0 means the details are collapsed: expand them and switch the icon to an up arrow.
            if (summaryVisibility == 0) {
                TDSRsummaryDisplayButton.setBackgroundResource(R.drawable.uparrowicon);
                TDSRSummaryDetailsLayout.setVisibility(View.VISIBLE);
                // Scrolls so the details just expanded come into view.
                scrollViewMSR.fullScroll(ScrollView.FOCUS_DOWN);
                summaryVisibility = 1;
            } else if (summaryVisibility == 1) {
                // 1 means expanded: collapse and switch the icon back to a down arrow.
                TDSRsummaryDisplayButton.setBackgroundResource(R.drawable.downarrow);
                TDSRSummaryDetailsLayout.setVisibility(View.GONE);
                summaryVisibility = 0;
            }
        } else if (v.getId() == R.id.ButtonInfoTDSR) {
            // Static help text about household income; nothing is computed here.
            showAlertDialog("Total Household Income",
                    "Household income is calculated with 30% haircuts of other incomes except the fixed monthly salary.");
        }

    }

    /**
     * Input state: header, calculate and add buttons and the form are shown, and the result
     * header, recalculate button and result area are hidden. reCalculateVisibility sets the same
     * six views the other way round.
     */
    public void initialStateVisilibity() {
        textViewHeader.setVisibility(View.VISIBLE);
        calculateButton.setVisibility(View.VISIBLE);
        addBorrower2Button.setVisibility(View.VISIBLE);
        linearLayoutCalculation.setVisibility(View.VISIBLE);

        // Result views are hidden so only the form is shown.
        tblHeaderMSRCalculator.setVisibility(View.GONE);
        btnReCalculate.setVisibility(View.GONE);
        linearLayoutSummary.setVisibility(View.GONE);
    }

    /**
     * Result state, the exact opposite of initialStateVisilibity for the same six views.
     */
    public void reCalculateVisibility() {
        textViewHeader.setVisibility(View.GONE);
        calculateButton.setVisibility(View.GONE);
        addBorrower2Button.setVisibility(View.GONE);
        linearLayoutCalculation.setVisibility(View.GONE);

        // Result views become visible only after compute or the zero-debt dialog has filled them.
        tblHeaderMSRCalculator.setVisibility(View.VISIBLE);
        btnReCalculate.setVisibility(View.VISIBLE);
        linearLayoutSummary.setVisibility(View.VISIBLE);
    }

    /**
     * Works out totals and ratios from b1 and b2, shows them, then, only while the summary is
     * expanded, checks ages and zero debt before showing the coloured TDSR and switching to the
     * result view. Both borrowers' values always feed the totals; with one borrower b2 is zero
     * after a removal, because reset(2) cleared it.
     */
    public void compute() {
        // The property type is applied to b1 and b2 again before every calculation, so both match
        // selectedPropertyType whenever the ratios and maximum tenures are read.
        b1.setChosenPropertyType(selectedPropertyType);
        b2.setChosenPropertyType(selectedPropertyType);
        // Household income is the sum of both borrowers' totals; how each total is built,
        // including the reductions the info dialog mentions, lives in TDSRBorrower.
        Double totalIncome = b1.getTotalIncome() + b2.getTotalIncome();
        Double totalDebtServiceNonProperty;

        // The dialog does not stop the method; execution carries on, and a ratio that comes out as
        // NaN or infinite is handled by the checks below.
        if (totalIncome == 0) {
            showAlertDialog("Error Encountered", "Please fill in your income.");
        }
        System.out.println("propertyType " + selectedPropertyType);
        // MSR is worked out for both borrowers together through b1, with b2 passed in.
        Double MSR = b1.getMSRAfterBorrowWith_Borrower2(b2);

        // For property types 0 and 3 the MSR shows "-"; any other type shows two decimals, for
        // example 27.456 becomes "27.46%", using the default locale's decimal separator.
        if (selectedPropertyType == 0 || selectedPropertyType == 3) {
            textViewMSR.setText("-");
        } else {
            // String.format rounds to two places, so 27.455 may show as "27.45" or "27.46"
            // depending on the double's exact value.
            textViewMSR.setText(String.format("%.2f", MSR) + "%");
        }

        System.out.println("MSR " + MSR);

        // Each borrower's non-property debt is computed first and passed back into
        // getTotalDebtService; the same value is reused for the per-borrower displays below, so
        // each is worked out only once.
        totalDebtServiceNonProperty = b1.getTotalDebtServiceNonProperty();
        Double totalDebtServiceNonProperty2 = b2.getTotalDebtServiceNonProperty();
        // Household debt is the sum of the two borrowers' totals.
        Double totalDebtService =
                b1.getTotalDebtService(totalDebtServiceNonProperty) + b2.getTotalDebtService(totalDebtServiceNonProperty2);
        // TDSR is also worked out for both borrowers together through b1; it may be NaN or
        // infinite when income is zero.
        Double TDSR = b1.getTDSRAfterBorrowWith_Borrower2(b2);

        System.out.println("TDSR " + TDSR);

        // display total individual income for B1
        totalIndividualIncomeB1TextView.setText(CommonUtil.formatToCurrency(b1.getTotalIncome()));

        // display total individual debt for B1
        totalIndividualDebtB1TextView.setText(CommonUtil.formatToCurrency(b1.getTotalDebtService(totalDebtServiceNonProperty)));

        // display total individual income for B2
        totalIndividualIncomeB2TextView.setText(CommonUtil.formatToCurrency(b2.getTotalIncome()));

        // display total individual debt for B2
        totalIndividualDebtB2TextView.setText(CommonUtil.formatToCurrency(b2.getTotalDebtService(totalDebtServiceNonProperty2)));

        // Totals are shown right away, before any age or debt check.
        totalIncomeTextView.setText(CommonUtil.formatToCurrency(totalIncome));
        totalDebtServiceTextView.setText(CommonUtil.formatToCurrency(totalDebtService));
        // The summary fields get the same formatted strings as the result read-outs.
        summaryHouseholdIncomeEditText.setText(CommonUtil.formatToCurrency(totalIncome));
        summaryHouseholdDebtEditText.setText(CommonUtil.formatToCurrency(totalDebtService));

        // All four per-borrower total rows are shown even in single-borrower mode, where borrower
        // 2's show b2's values.
        totalIndividualIncomeLayoutB1.setVisibility(View.VISIBLE);
        totalIndividualDebtLayoutB1.setVisibility(View.VISIBLE);
        totalIndividualIncomeLayoutB2.setVisibility(View.VISIBLE);
        totalIndividualDebtLayoutB2.setVisibility(View.VISIBLE);

        // borrowers must be aged between 21 and 65
        if (summaryVisibility == 1) {
            // Reached only while the summary details are expanded (summaryVisibility 1); when they
            // are collapsed compute stops here, with the totals shown but no TDSR text and no view
            // switch. Borrower 1 must be 21 to 65 inclusive: 21 and 65 pass, while 20, 66 and an
            // unset 0 get the dialog at the end.
            if (b1.getAge() >= 21 && b1.getAge() <= 65) {
                // Zero debt for borrower 1 asks for confirmation first; this branch returns
                // without checking borrower 2, whose checks the dialog's Yes path also skips.
                if (b1.getTotalDebtService(totalDebtServiceNonProperty) == 0) {
                    zeroDebtAlert(1, TDSR);

                } else if (borrowerCount == 2) {
                    // With two borrowers, borrower 2's age must also be 21 to 65 inclusive.
                    if (b2.getAge() >= 21 && b2.getAge() <= 65) {
                        // Zero debt for borrower 2 also asks for confirmation before the result is
                        // shown.
                        if (b2.getTotalDebtService(totalDebtServiceNonProperty2) == 0) {
                            zeroDebtAlert(2, TDSR);

                        } else {
                            // A finite TDSR is coloured by threshold: above 60 red, exactly 0
                            // black, anything else green. For example 45.678 shows "45.68%" in
                            // green and 60.0 is still green.
                            if (!TDSR.isInfinite() && !TDSR.isNaN()) {
                                // Strictly greater than 60, so 60.00 is not red.
                                if (TDSR > 60) {
                                    TDSRTextView.setTextColor(Color.RED);
                                } else if (TDSR == 0) {
                                    TDSRTextView.setTextColor(Color.BLACK);
                                } else {
                                    TDSRTextView.setTextColor(getResources().getColor(R.color.green));
                                }
                                TDSRTextView.setText(String.format("%.2f", TDSR) + "%");
                            } else {
                                // For NaN or infinity the text is fixed and the colour is left as
                                // it was.
                                TDSRTextView.setText("00.00%");
                            }

                            // The summary is filled before the views switch, so the result area
                            // appears complete.
                            computeSummary();
                            reCalculateVisibility();

                        }
                    } else {
                        // Stops here with no result view; the totals shown above stay.
                        showAlertDialog("Error Encountered", "Borrower 2 age should not be more than 65 or less than 21.");
                    }
                } else {
                    // Single-borrower path: the same colouring and summary as the two-borrower
                    // case, without the borrower 2 checks.
                    if (!TDSR.isInfinite() && !TDSR.isNaN()) {
                        if (TDSR > 60) {
                            TDSRTextView.setTextColor(Color.RED);
                        } else if (TDSR == 0) {
                            TDSRTextView.setTextColor(Color.BLACK);
                        } else {
                            TDSRTextView.setTextColor(getResources().getColor(R.color.green));
                        }
                        TDSRTextView.setText(String.format("%.2f", TDSR) + "%");
                    } else {
                        TDSRTextView.setText("00.00%");
                    }
                    // computeSummary writes the summary fields, then the screen switches to
                    // results.
                    computeSummary();
                    reCalculateVisibility();

                }
            } else {
                // Borrower 1's age is outside 21 to 65, so nothing after the totals is shown.
                showAlertDialog("Error Encountered", "Borrower 1 age should not be more than 65 or less than 21.");
            }
        }

    }

    /**
     * Fills the summary block from b1 and b2: income-weighted age, the maximum or user-chosen
     * mortgage tenure, and the maximum property loan for that tenure. It then closes the keyboard
     * and scrolls down. compute and the zero-debt dialog call it only after the age checks pass.
     */
    public void computeSummary() {
        // Calculation of income weighted average age
        Double totalIncome = b1.getTotalIncome() + b2.getTotalIncome();
        // Sum of the two per-borrower terms, each worked out by TDSRBorrower from that borrower's
        // age, own income and the household total.
        Double IncomeWeightedAge =
                b1.getIncomeWeightedAvgAge(b1.getAge(), b1.getTotalIncome(), totalIncome) + b2.getIncomeWeightedAvgAge(b2.getAge(), b2.getTotalIncome(),
                        totalIncome);

        // intValue truncates rather than rounds: 37.9 shows as "37".
        this.IncomeWeightedAverageAgeEditText.setText(String.format("%d", IncomeWeightedAge.intValue()));
        // setTag(Object) fills the view's untagged slot, separate from the keyed tags, and keeps
        // the unrounded Double.
        this.IncomeWeightedAverageAgeEditText.setTag(IncomeWeightedAge);

        // One borrower: the tenure limit is borrower 1's maximum for their age.
        Double tenure = b1.getMaxMortgageLoanTenure(b1.getAge());

        if (borrowerCount == 2) {
            // Two borrowers: the larger of the two maximums, so 20.0 and 25.0 give 25.0.
            tenure = Math.max(b1.getMaxMortgageLoanTenure(b1.getAge()), b2.getMaxMortgageLoanTenure(b2.getAge()));

        }

        // The desired tenure field, which the property type sets and the user may edit.
        String userSetTenure = mortgageLoanTenureEditText.getText().toString();

        // An empty field keeps the computed maximum.
        if (!StringUtil.isNullOrEmpty(userSetTenure)) {
            double userSetValue = Double.parseDouble(userSetTenure);
            // A wish above the maximum is refused and the maximum kept: with a maximum of 25.0 and
            // "30" typed, the dialog reads "...is 25.0 years." and the fields show 25. A wish of
            // "20" is used as is.
            if (userSetValue > tenure) {
                // alert
                showAlertDialog("Error Encountered", "Your maximum mortgage loan tenure is " + tenure + " years.");
            } else {
                // An accepted value may be fractional; the fields below show only its whole part.
                tenure = userSetValue;
            }

        }

        // Both tenure fields show the whole-number tenure, so 22.5 becomes "22" and the desired
        // field is overwritten with it.
        this.MaxMortgageLoanTenureEditText.setText(String.format("%d", tenure.intValue()));
        this.mortgageLoanTenureEditText.setText(String.format("%d", tenure.intValue()));

        this.MaxMortgageLoanTenureEditText.setTag(tenure);

        // Calculation of MPL
        Double MPL = 0.00;

        // Set the MPL with latest updatedTenure
        String mortgageTenureText = mortgageLoanTenureEditText.getText().toString().trim();
        // The desired field was just filled with the whole-number tenure, so here it holds digits
        // and the desired-tenure call gets that string, for example "25".
        if (StringUtil.isNullOrEmpty(mortgageTenureText)) {
            MPL = b1.getPropertyLoanWith_Borrower2(b2);
        } else {
            // The loan for both borrowers is worked out through b1 with b2 and the tenure text
            // passed in.
            MPL = b1.getPropertyLoanWith_Borrower2withDesiredTenure(b2, mortgageTenureText);
        }

        // Shown as currency; no range check is applied to the loan figure here.
        this.MaxPropertyLoanResidentialEditText.setText(CommonUtil.formatToCurrency(MPL));
        this.MaxMortgageLoanTenureEditText.setTag(MPL);

        // close the keyboard and scroll to bottom
        View view = this.getCurrentFocus();
        // Only when some view has focus is there a keyboard to hide; the delayed scroll waits 500
        // ms so the keyboard has closed and the layout has resized first.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // Runs after the 500 ms delay on the focused view's message queue.
            view.postDelayed(new Runnable() {
                public void run() {
                    scrollViewMSR.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 500);
        }

        // Posting defers the scroll until the visibility changes made in the same click, such as
        // reCalculateVisibility, have been laid out; this runs whether or not a view has focus.
        scrollViewMSR.post(new Runnable() {
            public void run() {
                scrollViewMSR.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

    }

    /**
     * Opens the picker with the property type keys and labels; the View parameter is not read.
     */
    public void selectPropertyType(View v) {
        String[] valueArray = getResources().getStringArray(R.array.tdsr_propertyType_value);
        String[] keyArray = getResources().getStringArray(R.array.tdsr_propertyType_key);

        // Request code 1 is the one onActivityResult matches for the property type.
        goToSinglePickerActivity(keyArray, valueArray, "PropertyType", 1);

    }

    /**
     * Packs both arrays and a title into the intent; the picker's result comes back through
     * onActivityResult with the same request code.
     */
    private void goToSinglePickerActivity(String[] keyArray, String[] valueArray, String title, int requestCode) {
        Intent intent1 = new Intent(this, SinglePickerActivity.class);

        intent1.putExtra("pickerKey", keyArray);
        intent1.putExtra("pickerValue", valueArray);
        intent1.putExtra("title", title);
        // The preselected key is always "0", not the current selectedPropertyType.
        intent1.putExtra("selectedKey", "0");
        // The result comes back in onActivityResult with the same request code.
        startActivityForResult(intent1, requestCode);

    }

    /**
     * Checks only that non-empty text parses as the tagged input type, and returns either an empty
     * string or a single "must be a number" line. Empty or null text is always valid, and the
     * parsed number is not kept.
     */
    private String validate(String val, int inputType, String labelName) {

        String message = "";
        // Holds the parse result only to trigger the parse; it is never returned or stored.
        float valInNum = 0;

        // if string is not empty, validate it's a number
        boolean isEmpty = StringUtil.isNullOrEmpty(val);
        // Empty text skips all checks, so clearing a field is never an error.
        if (!isEmpty) {
            try {
                // Price and decimal inputs both go through the price-string converter before Float
                // parsing.
                if (inputType == R.integer.priceStr) {
                    valInNum = Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(val));
                } else if (inputType == R.integer.decimalStr) {
                    valInNum = Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(val));
                } else if (inputType == R.integer.intStr) {
                    // Integer inputs are parsed raw, so a prefix, a separator or a decimal point
                    // fails; "42" passes and "42.0" does not.
                    valInNum = Integer.parseInt(val);
                }
            } catch (NumberFormatException e) {
                // A lone "$", the currency prefix with no digits, is exempt, so clearing a
                // currency field down to its symbol raises no dialog.
                if (!val.equals("$")) {
                    message += labelName + " must be a number\n";
                }
            }
        }
        // Only one parse runs, so the message is at most one line.
        return message;

    }

    /**
     * On losing focus, rewrites non-empty text in the standard format for its type and keeps the
     * numeric and original values as tags. Each call to setText fires that field's TextWatcher
     * again with the new text.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // validate that the text is a number, reformat the number string
        if (!hasFocus) {
            // Only blur events do anything; gaining focus leaves the text alone.
            try {
                EditText editText = (EditText) view;
                String val = editText.getText().toString();

                // Empty text is left alone, so a blank field stays blank and is not turned into
                // zero.
                if (!StringUtil.isNullOrEmpty(val)) {
                    float valInNum = 0;
                    String valStr = "";

                    // The view must carry the viewInputType tag; every field registered with this
                    // listener in setViews has one.
                    int inputType = (Integer) view.getTag(R.integer.viewInputType);

                    // Currency fields go through the price converter and are shown again as
                    // formatted currency.
                    if (inputType == R.integer.priceStr) {
                        valInNum = Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(val));
                        valStr = CommonUtil.formatToCurrency(valInNum);
                    } else if (inputType == R.integer.decimalStr) {
                        // Decimal fields are parsed raw with Float.parseFloat, without the price
                        // converter.
                        valInNum = Float.parseFloat(val);
                        valStr = CommonUtil.convertFloatToDecimalString(valInNum);
                    } else if (inputType == R.integer.intStr) {
                        // Integer fields are parsed as a float, cast to int and reformatted, so a
                        // typed "30" is rewritten by convertIntToDecimalString.
                        valInNum = Float.parseFloat(val);
                        valStr = CommonUtil.convertIntToDecimalString((int) valInNum);
                    }

                    // The number and the text as typed are kept under two more keyed tags before
                    // the text is replaced.
                    editText.setTag(R.integer.viewValueInNum, valInNum);
                    editText.setTag(R.integer.viewValueInStr, val);
                    // Replacing the text fires the field's TextWatcher, which validates and stores
                    // the formatted text.
                    editText.setText(valStr);
                }
            } catch (NumberFormatException e) {
                // A parse failure only logs and leaves the text as typed.
                Log.e("BACKGROUND_PROC", e.getMessage());
            }
        }
    }

    /**
     * Clears one borrower's fields and model. Id 1 also clears the summary fields; id 2 recomputes
     * afterwards if borrower 1 still has data. Any other id does nothing.
     */
    private void reset(int id) {
        if (id == 1) {
            Iterator<EditText> itr = editableEditTextVectorB1.iterator();
            while (itr.hasNext()) {
                EditText view = itr.next();
                // Each setText("") fires that field's watcher, which writes 0 into the borrower
                // before reset() runs.
                view.setText("");
            }

            // The summary and desired-tenure fields are cleared as well, so the next
            // computeSummary finds no desired tenure and uses the computed maximum.
            itr = editableEditTextVectorSummary.iterator();
            while (itr.hasNext()) {
                EditText view = itr.next();
                view.setText("");
            }
            // reset() clears b1's model after its watchers have already zeroed the fields.
            borrowerList.get(0).reset();
            // Clearing the age text sets b1's age to 0 through its watcher.
            Borrower1AgeEditText.setText("");
        } else if (id == 2) {
            Iterator<EditText> itr = editableEditTextVectorB2.iterator();
            while (itr.hasNext()) {
                EditText view = itr.next();
                view.setText("");
            }
            // b2's model is cleared after the field watchers have zeroed it.
            borrowerList.get(1).reset();
            Borrower2AgeEditText.setText("");

            // Recomputes only when borrower 1 has both income and an age: with income 5,000 and
            // age 40 the result updates right away, while with age 0 nothing is computed.
            if (b1.getTotalIncome() > 0 && b1.getAge() > 0) {
                compute();
            }
        }

    }

    /**
     * Asks whether to go on when a borrower has no debt. Yes shows the coloured TDSR and the
     * result view, just as compute would have; No closes the dialog and leaves the form. TDSR is
     * final because the anonymous listener captures it.
     */
    private void zeroDebtAlert(int borrowerNo, final Double TDSR) {

        // The borrower number in the message comes from the caller, 1 or 2.
        String message = "You have not specified any debt obligation for borrower " + borrowerNo + ", do you want to continue calculation?";

        // Built with the activity as its context and the app's dialog theme, so it looks like the
        // other dialogs.
        AlertDialog.Builder builder = new AlertDialog.Builder(TotalDebtServiceRatioCalculatorActivity.this, R.style.AlertDialogTheme);
        builder.setMessage(message);

        // Yes applies the same thresholds as compute: above 60 red, exactly 0 black, otherwise
        // green, with two decimals.
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // NaN or infinity shows the fixed "00.00%" text, as in compute.
                if (!TDSR.isInfinite() && !TDSR.isNaN()) {
                    if (TDSR > 60) {
                        TDSRTextView.setTextColor(Color.RED);
                    } else if (TDSR == 0) {
                        TDSRTextView.setTextColor(Color.BLACK);
                    } else {
                        TDSRTextView.setTextColor(getResources().getColor(R.color.green));
                    }
                    TDSRTextView.setText(String.format("%.2f", TDSR) + "%");
                } else {
                    // The colour is left unchanged for NaN or infinity.
                    TDSRTextView.setText("00.00%");
                }
                // The view is switched before the summary is filled, the reverse of compute; both
                // run on the UI thread before the next draw, so the screen shows the same result.
                reCalculateVisibility();
                computeSummary();
            }
        });
        // A null listener just dismisses; the per-borrower totals compute already displayed stay
        // on screen.
        builder.setNegativeButton(R.string.no, null);

        builder.create();
        // show() builds the dialog from the builder and displays it.
        builder.show();

    }

    /**
     * Handles the property type picker's result: update the label, the stored key and b1's type,
     * then reset the desired tenure to that type's maximum.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the property type picker, is handled; other codes and cancelled
        // results are ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the picker is expected to return both a "value" label and a "key"
                // extra.
                textViewPropertyText.setText(data.getStringExtra("value"));
                selectedPropertyType = Integer.parseInt(data.getStringExtra("key"));
                // The key must be a whole-number string; only b1 gets the type now, and compute
                // sets it on b2 later.
                b1.setChosenPropertyType(selectedPropertyType);
                // Any tenure the user typed is replaced by the new type's maximum as held by b1.
                mortgageLoanTenureEditText.setText(String.valueOf(b1.maxTenure));
            }
        }

    }

    /**
     * Layout id for the drawer base class; the views setViews looks up must exist in it.
     */
    @Override
    protected int getRootView() {
        return R.layout.calculator_total_debt_service_ratio;
    }

    public void computeTDSR() {

    }

}
