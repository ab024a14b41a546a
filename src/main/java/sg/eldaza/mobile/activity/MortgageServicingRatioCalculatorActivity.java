/*
 * Runs a mortgage servicing ratio screen for up to two borrowers: nine currency fields per
 * borrower feed Borrower objects, and a compute step sums every borrower's income and loan figures
 * and shows the ratio with a color band. setViews wires each field with tags, a focus listener
 * that reformats text on blur, and a text watcher that validates each edit and stores it in
 * borrowerList, where index 0 is borrower 1 and index 1 is borrower 2. Watchers only store values;
 * the totals and the ratio change only when compute runs, which happens on Calculate, on adding or
 * removing borrower 2, and after a reset. Removing borrower 2 parks its Borrower in btemp and puts
 * a new Borrower at index 1, and adding puts btemp back. Tags are set before listeners because
 * both listeners read them on every call.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import sg.eldaza.mobile.calculators.CalculatorDrawerMenu;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CurrencyEditText;
import sg.eldaza.mobile.domain.Borrower;

/**
 * Implements both listener interfaces itself, so one onClick serves every button and the drawer
 * text, and one onFocusChange serves all eighteen fields, telling them apart by view id or by the
 * input-type tag.
 */
public class MortgageServicingRatioCalculatorActivity extends CalculatorDrawerMenu implements
        View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Borrower 1's nine fields in the order they were added; reset(1) walks this list to clear
     * them, and each cleared field's watcher then stores 0 for that field.
     */
    private Vector<EditText> editableEditTextVectorB1 = new Vector<EditText>();
    /**
     * Borrower 2's nine fields, used the same way by reset(2).
     */
    private Vector<EditText> editableEditTextVectorB2 = new Vector<EditText>();

    private Button calculateButton;
    private Button addBorrower2Button;
    private Button resetBorrower1Button;
    private Button resetBorrower2Button;
    private Button MSRinfoButton;
    private TextView MSRTextView;
    private Button menuButton;
    private Button iconButton;
    private TextView totalIncomeTextView;
    private TextView totalLoanTextView;
    private TextView textClick;
    /**
     * The borrower 2 section of the layout; onClick switches it between VISIBLE and GONE on the
     * add/remove button.
     */
    private LinearLayout borrower2;
    
    /**
     * Number of borrowers shown, 1 or 2; it starts at 1, flips on each press of the add/remove
     * button, and decides which branch that press takes.
     */
    private int borrowerCount = 1;
    // For borrower 1
    private CurrencyEditText fixedMthlySalaryEditTextB1;
    private CurrencyEditText mthlyBonusCommisionEditTextB1;
    private CurrencyEditText mthlyIncomeFrmTradesEditTextB1;
    private CurrencyEditText dividendsEditTextB1;
    private CurrencyEditText interestEditTextB1;
    private CurrencyEditText rentFrmPropertyEditTextB1;
    private CurrencyEditText royaltyChargeEstateTrustIncomeEditTextB1;
    private CurrencyEditText gainsProfitsOfIncomeNatureEditTextB1;
    private CurrencyEditText housingLoanInstallmentEditTextB1;

    // For borrower 2
    private CurrencyEditText fixedMthlySalaryEditTextB2;
    private CurrencyEditText mthlyBonusCommisionEditTextB2;
    private CurrencyEditText mthlyIncomeFrmTradesEditTextB2;
    private CurrencyEditText dividendsEditTextB2;
    private CurrencyEditText interestEditTextB2;
    private CurrencyEditText rentFrmPropertyEditTextB2;
    private CurrencyEditText royaltyChargeEstateTrustIncomeEditTextB2;
    private CurrencyEditText gainsProfitsOfIncomeNatureEditTextB2;
    private CurrencyEditText housingLoanInstallmentEditTextB2;
    private int borrowerId;

    // Borrower
    private Borrower b1 = new Borrower();
    /**
     * setViews puts this object at index 1, but the first press of the add button replaces index 1
     * with btemp; borrower 2's watchers write to whatever object holds index 1 at the time of the
     * edit, not to this field.
     */
    private Borrower b2 = new Borrower();
    /**
     * Holds borrower 2's Borrower while borrower 2 is removed; it starts as a new Borrower, so the
     * first add puts a blank Borrower at index 1.
     */
    private Borrower btemp=new Borrower();
    /**
     * Always two entries in this code: index 0 is borrower 1 and index 1 is borrower 2. Watchers,
     * reset and the add/remove button all address it by index, and compute sums both entries
     * whether or not borrower 2 is shown.
     */
    private List<Borrower> borrowerList = new ArrayList<Borrower>();
    
    

    /**
     * setViews follows super.onCreate because every widget it wires is looked up by id in the
     * screen's layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViews();
        Log.d(this.getClass().getName(), "onCreated " + this.getClass().getName());
    }

    /**
     * Supplies the layout resource id this screen is built from.
     */
    @Override
    protected int getRootView() {
    	System.out.println("get root view!!!!!!!!!!");
        return R.layout.calculator_mortgage_servicing_ratio;
    }

    /**
     * Builds the dialog through UIUtil with this activity as context and shows it at once; the
     * watchers call it whenever validate returns a message, so it can come up on a rejected
     * keystroke.
     */
    public void showAlertDialog(String title, String message) {
        UIUtil.getAlertDialog(MortgageServicingRatioCalculatorActivity.this, title, message).show();
    }

    /**
     * Wires both borrowers the same way, group by group: find the nine views, tag their input type
     * and label, add them to the borrower's vector, attach the focus listener, turn on the
     * currency symbol, then attach one watcher per field. Buttons and result views are found and
     * hooked last. Tags must precede the listeners, since a watcher or focus callback reads both
     * tags and would fail on a field without them.
     */
    void setViews() {

        // Keeps the soft keyboard hidden when the window gains focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        borrower2= (LinearLayout) findViewById(R.id.Borrower2);


        // Add borrower 1 first
        borrowerList.add(b1);
        // Order matters: index 0 must be borrower 1 and index 1 borrower 2, because every watcher,
        // both resets and the add/remove button reach the borrowers by these indices.
        borrowerList.add(b2);

        //Constructing borrower 1 instances
        fixedMthlySalaryEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextFixedMonthlySalaryB1);
        // Each cast assumes the layout declares these views as CurrencyEditText; a view of another
        // type would throw ClassCastException and end setViews.
        mthlyBonusCommisionEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextMonthlyBonusCommisionB1);
        mthlyIncomeFrmTradesEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextMonthlyIncomeFromOtherTradesB1);
        dividendsEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextDividendsB1);
        interestEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextInterestForMSRB1);
        rentFrmPropertyEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextRentalFromPropertyB1);
        royaltyChargeEstateTrustIncomeEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextRoyalChargeEstateTrustIncomeB1);
        gainsProfitsOfIncomeNatureEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextGainsOrProfitsOfAnIncomeNatureB1);
        housingLoanInstallmentEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextExistingHousingLoadMonthlyInstallmentB1);


        // Tag keys are resource ids, as View.setTag(int, Object) requires. The value
        // R.integer.priceStr marks the field as a currency amount, which selects the price branch
        // in validate and in onFocusChange.
        fixedMthlySalaryEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        mthlyBonusCommisionEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        mthlyIncomeFrmTradesEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        dividendsEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        interestEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        rentFrmPropertyEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        royaltyChargeEstateTrustIncomeEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        gainsProfitsOfIncomeNatureEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        housingLoanInstallmentEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);

        // The label tag is the name validate puts into its error text: a field labeled L that
        // fails to parse yields "L must be a number" followed by a newline.
        fixedMthlySalaryEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_fixedMonthlySalary));
        mthlyBonusCommisionEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_monthlyBonusCommission));
        mthlyIncomeFrmTradesEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_monthlyIncomefromOtherTrades));
        dividendsEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_dividends));
        interestEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_interest));
        rentFrmPropertyEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_rentFromProperty));
        royaltyChargeEstateTrustIncomeEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_royaltyChargeEstateTrustIncome));
        gainsProfitsOfIncomeNatureEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_gainsOrProfitOfIncomeNature));
        housingLoanInstallmentEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_existingHousingLoadMonthlyInstallment));


        // reset(1) clears the fields in this order.
        editableEditTextVectorB1.add(fixedMthlySalaryEditTextB1);
        editableEditTextVectorB1.add(mthlyBonusCommisionEditTextB1);
        editableEditTextVectorB1.add(mthlyIncomeFrmTradesEditTextB1);
        editableEditTextVectorB1.add(dividendsEditTextB1);
        editableEditTextVectorB1.add(interestEditTextB1);
        editableEditTextVectorB1.add(rentFrmPropertyEditTextB1);
        editableEditTextVectorB1.add(royaltyChargeEstateTrustIncomeEditTextB1);
        editableEditTextVectorB1.add(gainsProfitsOfIncomeNatureEditTextB1);
        editableEditTextVectorB1.add(housingLoanInstallmentEditTextB1);

        // This activity is the focus listener for all nine fields, so one onFocusChange formats
        // each of them on blur.
        fixedMthlySalaryEditTextB1.setOnFocusChangeListener(this);
        mthlyBonusCommisionEditTextB1.setOnFocusChangeListener(this);
        mthlyIncomeFrmTradesEditTextB1.setOnFocusChangeListener(this);
        dividendsEditTextB1.setOnFocusChangeListener(this);
        interestEditTextB1.setOnFocusChangeListener(this);
        rentFrmPropertyEditTextB1.setOnFocusChangeListener(this);
        royaltyChargeEstateTrustIncomeEditTextB1.setOnFocusChangeListener(this);
        gainsProfitsOfIncomeNatureEditTextB1.setOnFocusChangeListener(this);
        housingLoanInstallmentEditTextB1.setOnFocusChangeListener(this);

        fixedMthlySalaryEditTextB1.setShowCurrencySymbol(true);
        mthlyBonusCommisionEditTextB1.setShowCurrencySymbol(true);
        mthlyIncomeFrmTradesEditTextB1.setShowCurrencySymbol(true);
        dividendsEditTextB1.setShowCurrencySymbol(true);
        interestEditTextB1.setShowCurrencySymbol(true);
        rentFrmPropertyEditTextB1.setShowCurrencySymbol(true);
        royaltyChargeEstateTrustIncomeEditTextB1.setShowCurrencySymbol(true);
        gainsProfitsOfIncomeNatureEditTextB1.setShowCurrencySymbol(true);
        housingLoanInstallmentEditTextB1.setShowCurrencySymbol(true);

        // Each watcher validates its field and stores the value in the borrower
        fixedMthlySalaryEditTextB1.addTextChangedListener(new TextWatcher() {

            // Runs on every change to the text, including setText calls from onFocusChange and
            // reset; a blur reformat is therefore parsed again here, and a reset reaches the empty
            // branch and stores 0.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    // Reads the whole field rather than the changed span, so the stored value
                    // reflects the full current text.
                    String stringInput = fixedMthlySalaryEditTextB1.getText().toString();
                    // Both tags must already be set; a missing input-type tag would make this
                    // unboxing cast throw, and the catch below handles only NumberFormatException.
                    int inputType = (Integer) fixedMthlySalaryEditTextB1.getTag(R.integer.viewInputType);
                    String viewLabelName = fixedMthlySalaryEditTextB1.getTag(R.integer.viewLabelName).toString();
                    // validate returns an empty string for empty or valid input and a message
                    // otherwise.
                    String err = validate(stringInput, inputType, viewLabelName);
                    if (!StringUtil.isNullOrEmpty(err)) {
                        // Zeroing before the dialog keeps an earlier value from surviving: once
                        // "5000" is stored, an edit that fails validation leaves this field
                        // counted as 0, not 5000.
                        borrowerList.get(0).setFixedMthlySalary(0);
                        showAlertDialog("Error Encountered", err);
                        return;
                    }

                    // A lone "$" passes validate(), but the parse here then throws. The catch
                    // below then stores 0 for this field.
                    double numInput = 0;
                    // Empty text means the field was cleared, by the user or by reset, so 0 is
                    // stored without parsing.
                    if (!StringUtil.isNullOrEmpty(stringInput)) {
                        // Passes the text through the same convertPriceStringToIntegerString step
                        // that validate uses, so both decide on the same converted string;
                        // validate parses it as float, this line as double.
                        numInput = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(stringInput));
                        borrowerList.get(0).setFixedMthlySalary(numInput);
                    } else {
                        borrowerList.get(0).setFixedMthlySalary(0);
                    }

                } catch (NumberFormatException ne) {
                    // Parse failures are only logged. No dialog appears, and the field counts
                    // as 0.
                    borrowerList.get(0).setFixedMthlySalary(0);
                    Log.e("BACKGROUND_PROC", ne.getMessage());
                }
            }

            // The before and after hooks of every watcher in this class are empty; all work is
            // done in onTextChanged.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Same flow as the salary watcher for the bonus and commission field, writing to index 0
        // through setMthlyBonusCommision; invalid or unparseable text stores 0.
        mthlyBonusCommisionEditTextB1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    String stringInput = mthlyBonusCommisionEditTextB1.getText().toString();
                    int inputType = (Integer) mthlyBonusCommisionEditTextB1.getTag(R.integer.viewInputType);
                    String viewLabelName = mthlyBonusCommisionEditTextB1.getTag(R.integer.viewLabelName).toString();
                    String err = validate(stringInput, inputType, viewLabelName);
                    if (!StringUtil.isNullOrEmpty(err)) {
                        borrowerList.get(0).setMthlyBonusCommision(0);
                        showAlertDialog("Error Encountered", err);
                        return;
                    }

                    double numInput = 0;
                    if (!StringUtil.isNullOrEmpty(stringInput)) {
                        numInput = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(stringInput));
                        borrowerList.get(0).setMthlyBonusCommision(numInput);
                    } else {
                        borrowerList.get(0).setMthlyBonusCommision(0);
                    }
                } catch (NumberFormatException ne) {
                    borrowerList.get(0).setMthlyBonusCommision(0);
                    Log.e("BACKGROUND_PROC", ne.getMessage());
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

        // Same flow for income from other trades on borrower 1; the value goes to
        // setMthlyIncomeFrmTrades on index 0, and invalid text stores 0 before the dialog.
        mthlyIncomeFrmTradesEditTextB1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    String stringInput = mthlyIncomeFrmTradesEditTextB1.getText().toString();
                    int inputType = (Integer) mthlyIncomeFrmTradesEditTextB1.getTag(R.integer.viewInputType);
                    String viewLabelName = mthlyIncomeFrmTradesEditTextB1.getTag(R.integer.viewLabelName).toString();
                    String err = validate(stringInput, inputType, viewLabelName);
                    if (!StringUtil.isNullOrEmpty(err)) {
                        borrowerList.get(0).setMthlyIncomeFrmTrades(0);
                        showAlertDialog("Error Encountered", err);
                        return;
                    }

                    double numInput = 0;
                    if (!StringUtil.isNullOrEmpty(stringInput)) {
                        numInput = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(stringInput));
                        borrowerList.get(0).setMthlyIncomeFrmTrades(numInput);
                    } else {
                        borrowerList.get(0).setMthlyIncomeFrmTrades(0);
                    }
                } catch (NumberFormatException ne) {
                    borrowerList.get(0).setMthlyIncomeFrmTrades(0);
                    Log.e("BACKGROUND_PROC", ne.getMessage());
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

        // Same flow for borrower 1's dividends, stored with setDividends on index 0; an empty
        // field stores 0 rather than keeping the last value.
        dividendsEditTextB1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    String stringInput = dividendsEditTextB1.getText().toString();
                    int inputType = (Integer) dividendsEditTextB1.getTag(R.integer.viewInputType);
                    String viewLabelName = dividendsEditTextB1.getTag(R.integer.viewLabelName).toString();
                    String err = validate(stringInput, inputType, viewLabelName);
                    if (!StringUtil.isNullOrEmpty(err)) {
                        borrowerList.get(0).setDividends(0);
                        showAlertDialog("Error Encountered", err);
                        return;
                    }

                    double numInput = 0;
                    if (!StringUtil.isNullOrEmpty(stringInput)) {
                        numInput = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(stringInput));
                        borrowerList.get(0).setDividends(numInput);
                    } else {
                        borrowerList.get(0).setDividends(0);
                    }
                } catch (NumberFormatException ne) {
                    borrowerList.get(0).setDividends(0);
                    Log.e("BACKGROUND_PROC", ne.getMessage());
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

        // Same flow for borrower 1's interest income, stored with setInterest on index 0; parse
        // failures after validation are only logged and store 0.
        interestEditTextB1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    String stringInput = interestEditTextB1.getText().toString();
                    int inputType = (Integer) interestEditTextB1.getTag(R.integer.viewInputType);
                    String viewLabelName = interestEditTextB1.getTag(R.integer.viewLabelName).toString();
                    String err = validate(stringInput, inputType, viewLabelName);
                    if (!StringUtil.isNullOrEmpty(err)) {
                        borrowerList.get(0).setInterest(0);
                        showAlertDialog("Error Encountered", err);
                        return;
                    }

                    double numInput = 0;
                    if (!StringUtil.isNullOrEmpty(stringInput)) {
                        numInput = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(stringInput));
                        borrowerList.get(0).setInterest(numInput);
                    } else {
                        borrowerList.get(0).setInterest(0);
                    }
                } catch (NumberFormatException ne) {
                    borrowerList.get(0).setInterest(0);
                    Log.e("BACKGROUND_PROC", ne.getMessage());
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

        // Same flow for borrower 1's rental income, stored with setRentFrmProperty on index 0.
        rentFrmPropertyEditTextB1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    String stringInput = rentFrmPropertyEditTextB1.getText().toString();
                    int inputType = (Integer) rentFrmPropertyEditTextB1.getTag(R.integer.viewInputType);
                    String viewLabelName = rentFrmPropertyEditTextB1.getTag(R.integer.viewLabelName).toString();
                    String err = validate(stringInput, inputType, viewLabelName);
                    if (!StringUtil.isNullOrEmpty(err)) {
                        borrowerList.get(0).setRentFrmProperty(0);
                        showAlertDialog("Error Encountered", err);
                        return;
                    }

                    double numInput = 0;
                    if (!StringUtil.isNullOrEmpty(stringInput)) {
                        numInput = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(stringInput));
                        borrowerList.get(0).setRentFrmProperty(numInput);
                    } else {
                        borrowerList.get(0).setRentFrmProperty(0);
                    }
                } catch (NumberFormatException ne) {
                    borrowerList.get(0).setRentFrmProperty(0);
                    Log.e("BACKGROUND_PROC", ne.getMessage());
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

        // Same flow for borrower 1's royalty, charge, estate or trust income, stored with
        // setRoyaltyChargeEstateTrustIncome on index 0.
        royaltyChargeEstateTrustIncomeEditTextB1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    String stringInput = royaltyChargeEstateTrustIncomeEditTextB1.getText().toString();
                    int inputType = (Integer) royaltyChargeEstateTrustIncomeEditTextB1.getTag(R.integer.viewInputType);
                    String viewLabelName = royaltyChargeEstateTrustIncomeEditTextB1.getTag(R.integer.viewLabelName).toString();
                    String err = validate(stringInput, inputType, viewLabelName);
                    if (!StringUtil.isNullOrEmpty(err)) {
                        borrowerList.get(0).setRoyaltyChargeEstateTrustIncome(0);
                        showAlertDialog("Error Encountered", err);
                        return;
                    }

                    double numInput = 0;
                    if (!StringUtil.isNullOrEmpty(stringInput)) {
                        numInput = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(stringInput));
                        borrowerList.get(0).setRoyaltyChargeEstateTrustIncome(numInput);
                    } else {
                        borrowerList.get(0).setRoyaltyChargeEstateTrustIncome(0);
                    }
                } catch (NumberFormatException ne) {
                    borrowerList.get(0).setRoyaltyChargeEstateTrustIncome(0);
                    Log.e("BACKGROUND_PROC", ne.getMessage());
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

        // Same flow for borrower 1's gains or profits of an income nature, stored with
        // setGainsProfitsOfIncomeNature on index 0.
        gainsProfitsOfIncomeNatureEditTextB1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    String stringInput = gainsProfitsOfIncomeNatureEditTextB1.getText().toString();
                    int inputType = (Integer) gainsProfitsOfIncomeNatureEditTextB1.getTag(R.integer.viewInputType);
                    String viewLabelName = gainsProfitsOfIncomeNatureEditTextB1.getTag(R.integer.viewLabelName).toString();
                    String err = validate(stringInput, inputType, viewLabelName);
                    if (!StringUtil.isNullOrEmpty(err)) {
                        borrowerList.get(0).setGainsProfitsOfIncomeNature(0);
                        showAlertDialog("Error Encountered", err);
                        return;
                    }

                    double numInput = 0;
                    if (!StringUtil.isNullOrEmpty(stringInput)) {
                        numInput = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(stringInput));
                        borrowerList.get(0).setGainsProfitsOfIncomeNature(numInput);
                    } else {
                        borrowerList.get(0).setGainsProfitsOfIncomeNature(0);
                    }
                } catch (NumberFormatException ne) {
                    borrowerList.get(0).setGainsProfitsOfIncomeNature(0);
                    Log.e("BACKGROUND_PROC", ne.getMessage());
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

        // Same flow for borrower 1's existing housing loan installment, stored with
        // setHousingLoanInstallment on index 0; unlike the other watchers it also prints the
        // parsed number to standard output.
        housingLoanInstallmentEditTextB1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    String stringInput = housingLoanInstallmentEditTextB1.getText().toString();
                    int inputType = (Integer) housingLoanInstallmentEditTextB1.getTag(R.integer.viewInputType);
                    String viewLabelName = housingLoanInstallmentEditTextB1.getTag(R.integer.viewLabelName).toString();
                    String err = validate(stringInput, inputType, viewLabelName);
                    if (!StringUtil.isNullOrEmpty(err)) {
                        borrowerList.get(0).setHousingLoanInstallment(0);
                        showAlertDialog("Error Encountered", err);
                        return;
                    }

                    double numInput = 0;
                    if (!StringUtil.isNullOrEmpty(stringInput)) {
                        numInput = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(stringInput));
                        System.out.println(numInput);
                        borrowerList.get(0).setHousingLoanInstallment(numInput);
                    } else {
                        borrowerList.get(0).setHousingLoanInstallment(0);
                    }
                } catch (NumberFormatException ne) {
                    borrowerList.get(0).setHousingLoanInstallment(0);
                    Log.e("BACKGROUND_PROC", ne.getMessage());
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

        //constructing borrower 2 instances
        fixedMthlySalaryEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextFixedMonthlySalaryB2);
        // Borrower 2 repeats borrower 1's wiring with its own views; only the watchers differ,
        // writing to index 1 instead of index 0.
        mthlyBonusCommisionEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextMonthlyBonusCommisionB2);
        mthlyIncomeFrmTradesEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextMonthlyIncomeFromOtherTradesB2);
        dividendsEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextDividendsB2);
        interestEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextInterestForMSRB2);
        rentFrmPropertyEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextRentalFromPropertyB2);
        royaltyChargeEstateTrustIncomeEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextRoyalChargeEstateTrustIncomeB2);
        gainsProfitsOfIncomeNatureEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextGainsOrProfitsOfAnIncomeNatureB2);
        housingLoanInstallmentEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextExistingHousingLoadMonthlyInstallmentB2);


        // Same input-type tag as borrower 1, so borrower 2's fields take the price branch in
        // validate and onFocusChange too.
        fixedMthlySalaryEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        mthlyBonusCommisionEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        mthlyIncomeFrmTradesEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        dividendsEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        interestEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        rentFrmPropertyEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        royaltyChargeEstateTrustIncomeEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        gainsProfitsOfIncomeNatureEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        housingLoanInstallmentEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);

        // Borrower 2 reuses borrower 1's label strings, so an error dialog reads the same for
        // either borrower.
        fixedMthlySalaryEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_fixedMonthlySalary));
        mthlyBonusCommisionEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_monthlyBonusCommission));
        mthlyIncomeFrmTradesEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_monthlyIncomefromOtherTrades));
        dividendsEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_dividends));
        interestEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_interest));
        rentFrmPropertyEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_rentFromProperty));
        royaltyChargeEstateTrustIncomeEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_royaltyChargeEstateTrustIncome));
        gainsProfitsOfIncomeNatureEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_gainsOrProfitOfIncomeNature));
        housingLoanInstallmentEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_existingHousingLoadMonthlyInstallment));


        // reset(2) clears borrower 2's fields in this order.
        editableEditTextVectorB2.add(fixedMthlySalaryEditTextB2);
        editableEditTextVectorB2.add(mthlyBonusCommisionEditTextB2);
        editableEditTextVectorB2.add(mthlyIncomeFrmTradesEditTextB2);
        editableEditTextVectorB2.add(dividendsEditTextB2);
        editableEditTextVectorB2.add(interestEditTextB2);
        editableEditTextVectorB2.add(rentFrmPropertyEditTextB2);
        editableEditTextVectorB2.add(royaltyChargeEstateTrustIncomeEditTextB2);
        editableEditTextVectorB2.add(gainsProfitsOfIncomeNatureEditTextB2);
        editableEditTextVectorB2.add(housingLoanInstallmentEditTextB2);

        // Borrower 2's fields share the activity's focus listener with borrower 1's.
        fixedMthlySalaryEditTextB2.setOnFocusChangeListener(this);
        mthlyBonusCommisionEditTextB2.setOnFocusChangeListener(this);
        mthlyIncomeFrmTradesEditTextB2.setOnFocusChangeListener(this);
        dividendsEditTextB2.setOnFocusChangeListener(this);
        interestEditTextB2.setOnFocusChangeListener(this);
        rentFrmPropertyEditTextB2.setOnFocusChangeListener(this);
        royaltyChargeEstateTrustIncomeEditTextB2.setOnFocusChangeListener(this);
        gainsProfitsOfIncomeNatureEditTextB2.setOnFocusChangeListener(this);
        housingLoanInstallmentEditTextB2.setOnFocusChangeListener(this);

        fixedMthlySalaryEditTextB2.setShowCurrencySymbol(true);
        mthlyBonusCommisionEditTextB2.setShowCurrencySymbol(true);
        mthlyIncomeFrmTradesEditTextB2.setShowCurrencySymbol(true);
        dividendsEditTextB2.setShowCurrencySymbol(true);
        interestEditTextB2.setShowCurrencySymbol(true);
        rentFrmPropertyEditTextB2.setShowCurrencySymbol(true);
        royaltyChargeEstateTrustIncomeEditTextB2.setShowCurrencySymbol(true);
        gainsProfitsOfIncomeNatureEditTextB2.setShowCurrencySymbol(true);
        housingLoanInstallmentEditTextB2.setShowCurrencySymbol(true);


        // Borrower 2's watchers call borrowerList.get(1) on each edit, so after the add/remove
        // button swaps index 1, later edits land in the object swapped in.
        fixedMthlySalaryEditTextB2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    String stringInput = fixedMthlySalaryEditTextB2.getText().toString();
                    int inputType = (Integer) fixedMthlySalaryEditTextB2.getTag(R.integer.viewInputType);
                    String viewLabelName = fixedMthlySalaryEditTextB2.getTag(R.integer.viewLabelName).toString();
                    String err = validate(stringInput, inputType, viewLabelName);
                    if (!StringUtil.isNullOrEmpty(err)) {
                        borrowerList.get(1).setFixedMthlySalary(0);
                        showAlertDialog("Error Encountered", err);
                        return;
                    }

                    double numInput = 0;
                    if (!StringUtil.isNullOrEmpty(stringInput)) {
                        numInput = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(stringInput));
                        borrowerList.get(1).setFixedMthlySalary(numInput);
                    } else {
                        borrowerList.get(1).setFixedMthlySalary(0);
                    }
                } catch (NumberFormatException ne) {
                    borrowerList.get(1).setFixedMthlySalary(0);
                    Log.e("BACKGROUND_PROC", ne.getMessage());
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

        // Same flow for borrower 2's bonus and commission, stored with setMthlyBonusCommision on
        // index 1.
        mthlyBonusCommisionEditTextB2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    String stringInput = mthlyBonusCommisionEditTextB2.getText().toString();
                    int inputType = (Integer) mthlyBonusCommisionEditTextB2.getTag(R.integer.viewInputType);
                    String viewLabelName = mthlyBonusCommisionEditTextB2.getTag(R.integer.viewLabelName).toString();
                    String err = validate(stringInput, inputType, viewLabelName);
                    if (!StringUtil.isNullOrEmpty(err)) {
                        borrowerList.get(1).setMthlyBonusCommision(0);
                        showAlertDialog("Error Encountered", err);
                        return;
                    }

                    double numInput = 0;
                    if (!StringUtil.isNullOrEmpty(stringInput)) {
                        numInput = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(stringInput));
                        borrowerList.get(1).setMthlyBonusCommision(numInput);
                    } else {
                        borrowerList.get(1).setMthlyBonusCommision(0);
                    }
                } catch (NumberFormatException ne) {
                    borrowerList.get(1).setMthlyBonusCommision(0);
                    Log.e("BACKGROUND_PROC", ne.getMessage());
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

        // Same flow for borrower 2's income from other trades, stored with setMthlyIncomeFrmTrades
        // on index 1.
        mthlyIncomeFrmTradesEditTextB2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    String stringInput = mthlyIncomeFrmTradesEditTextB2.getText().toString();
                    int inputType = (Integer) mthlyIncomeFrmTradesEditTextB2.getTag(R.integer.viewInputType);
                    String viewLabelName = mthlyIncomeFrmTradesEditTextB2.getTag(R.integer.viewLabelName).toString();
                    String err = validate(stringInput, inputType, viewLabelName);
                    if (!StringUtil.isNullOrEmpty(err)) {
                        borrowerList.get(1).setMthlyIncomeFrmTrades(0);
                        showAlertDialog("Error Encountered", err);
                        return;
                    }

                    double numInput = 0;
                    if (!StringUtil.isNullOrEmpty(stringInput)) {
                        numInput = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(stringInput));
                        borrowerList.get(1).setMthlyIncomeFrmTrades(numInput);
                    } else {
                        borrowerList.get(1).setMthlyIncomeFrmTrades(0);
                    }
                } catch (NumberFormatException ne) {
                    borrowerList.get(1).setMthlyIncomeFrmTrades(0);
                    Log.e("BACKGROUND_PROC", ne.getMessage());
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

        // Same flow for borrower 2's dividends, stored with setDividends on index 1.
        dividendsEditTextB2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    String stringInput = dividendsEditTextB2.getText().toString();
                    int inputType = (Integer) dividendsEditTextB2.getTag(R.integer.viewInputType);
                    String viewLabelName = dividendsEditTextB2.getTag(R.integer.viewLabelName).toString();
                    String err = validate(stringInput, inputType, viewLabelName);
                    if (!StringUtil.isNullOrEmpty(err)) {
                        borrowerList.get(1).setDividends(0);
                        showAlertDialog("Error Encountered", err);
                        return;
                    }

                    double numInput = 0;
                    if (!StringUtil.isNullOrEmpty(stringInput)) {
                        numInput = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(stringInput));
                        borrowerList.get(1).setDividends(numInput);
                    } else {
                        borrowerList.get(1).setDividends(0);
                    }
                } catch (NumberFormatException ne) {
                    borrowerList.get(1).setDividends(0);
                    Log.e("BACKGROUND_PROC", ne.getMessage());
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

        // Same flow for borrower 2's interest income, stored with setInterest on index 1.
        interestEditTextB2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    String stringInput = interestEditTextB2.getText().toString();
                    int inputType = (Integer) interestEditTextB2.getTag(R.integer.viewInputType);
                    String viewLabelName = interestEditTextB2.getTag(R.integer.viewLabelName).toString();
                    String err = validate(stringInput, inputType, viewLabelName);
                    if (!StringUtil.isNullOrEmpty(err)) {
                        borrowerList.get(1).setInterest(0);
                        showAlertDialog("Error Encountered", err);
                        return;
                    }

                    double numInput = 0;
                    if (!StringUtil.isNullOrEmpty(stringInput)) {
                        numInput = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(stringInput));
                        borrowerList.get(1).setInterest(numInput);
                    } else {
                        borrowerList.get(1).setInterest(0);
                    }
                } catch (NumberFormatException ne) {
                    borrowerList.get(1).setInterest(0);
                    Log.e("BACKGROUND_PROC", ne.getMessage());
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

        // Same flow for borrower 2's rental income, stored with setRentFrmProperty on index 1.
        rentFrmPropertyEditTextB2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    String stringInput = rentFrmPropertyEditTextB2.getText().toString();
                    int inputType = (Integer) rentFrmPropertyEditTextB2.getTag(R.integer.viewInputType);
                    String viewLabelName = rentFrmPropertyEditTextB2.getTag(R.integer.viewLabelName).toString();
                    String err = validate(stringInput, inputType, viewLabelName);
                    if (!StringUtil.isNullOrEmpty(err)) {
                        borrowerList.get(1).setRentFrmProperty(0);
                        showAlertDialog("Error Encountered", err);
                        return;
                    }

                    double numInput = 0;
                    if (!StringUtil.isNullOrEmpty(stringInput)) {
                        numInput = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(stringInput));
                        borrowerList.get(1).setRentFrmProperty(numInput);
                    } else {
                        borrowerList.get(1).setRentFrmProperty(0);
                    }
                } catch (NumberFormatException ne) {
                    borrowerList.get(1).setRentFrmProperty(0);
                    Log.e("BACKGROUND_PROC", ne.getMessage());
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

        // Same flow for borrower 2's royalty, charge, estate or trust income, stored with
        // setRoyaltyChargeEstateTrustIncome on index 1.
        royaltyChargeEstateTrustIncomeEditTextB2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    String stringInput = royaltyChargeEstateTrustIncomeEditTextB2.getText().toString();
                    int inputType = (Integer) royaltyChargeEstateTrustIncomeEditTextB2.getTag(R.integer.viewInputType);
                    String viewLabelName = royaltyChargeEstateTrustIncomeEditTextB2.getTag(R.integer.viewLabelName).toString();
                    String err = validate(stringInput, inputType, viewLabelName);
                    if (!StringUtil.isNullOrEmpty(err)) {
                        borrowerList.get(1).setRoyaltyChargeEstateTrustIncome(0);
                        showAlertDialog("Error Encountered", err);
                        return;
                    }

                    double numInput = 0;
                    if (!StringUtil.isNullOrEmpty(stringInput)) {
                        numInput = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(stringInput));
                        borrowerList.get(1).setRoyaltyChargeEstateTrustIncome(numInput);
                    } else {
                        borrowerList.get(1).setRoyaltyChargeEstateTrustIncome(0);
                    }
                } catch (NumberFormatException ne) {
                    borrowerList.get(1).setRoyaltyChargeEstateTrustIncome(0);
                    Log.e("BACKGROUND_PROC", ne.getMessage());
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

        // Same flow for borrower 2's gains or profits of an income nature, stored with
        // setGainsProfitsOfIncomeNature on index 1.
        gainsProfitsOfIncomeNatureEditTextB2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    String stringInput = gainsProfitsOfIncomeNatureEditTextB2.getText().toString();
                    int inputType = (Integer) gainsProfitsOfIncomeNatureEditTextB2.getTag(R.integer.viewInputType);
                    String viewLabelName = gainsProfitsOfIncomeNatureEditTextB2.getTag(R.integer.viewLabelName).toString();
                    String err = validate(stringInput, inputType, viewLabelName);
                    if (!StringUtil.isNullOrEmpty(err)) {
                        borrowerList.get(1).setGainsProfitsOfIncomeNature(0);
                        showAlertDialog("Error Encountered", err);
                        return;
                    }

                    double numInput = 0;
                    if (!StringUtil.isNullOrEmpty(stringInput)) {
                        numInput = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(stringInput));
                        borrowerList.get(1).setGainsProfitsOfIncomeNature(numInput);
                    } else {
                        borrowerList.get(1).setGainsProfitsOfIncomeNature(0);
                    }
                } catch (NumberFormatException ne) {
                    borrowerList.get(1).setGainsProfitsOfIncomeNature(0);
                    Log.e("BACKGROUND_PROC", ne.getMessage());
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

        // Same flow for borrower 2's existing housing loan installment, stored with
        // setHousingLoanInstallment on index 1.
        housingLoanInstallmentEditTextB2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    String stringInput = housingLoanInstallmentEditTextB2.getText().toString();
                    int inputType = (Integer) housingLoanInstallmentEditTextB2.getTag(R.integer.viewInputType);
                    String viewLabelName = housingLoanInstallmentEditTextB2.getTag(R.integer.viewLabelName).toString();
                    String err = validate(stringInput, inputType, viewLabelName);
                    if (!StringUtil.isNullOrEmpty(err)) {
                        borrowerList.get(1).setHousingLoanInstallment(0);
                        showAlertDialog("Error Encountered", err);
                        return;
                    }

                    double numInput = 0;
                    if (!StringUtil.isNullOrEmpty(stringInput)) {
                        numInput = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(stringInput));
                        borrowerList.get(1).setHousingLoanInstallment(numInput);
                    } else {
                        borrowerList.get(1).setHousingLoanInstallment(0);
                    }
                } catch (NumberFormatException ne) {
                    borrowerList.get(1).setHousingLoanInstallment(0);
                    Log.e("BACKGROUND_PROC", ne.getMessage());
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

        // Buttons are found and hooked only after both borrowers are wired; every one routes to
        // onClick on this activity.
        calculateButton = (Button) findViewById(R.id.ButtonCalulate);
        addBorrower2Button = (Button) findViewById(R.id.ButtonAddBorrower2);
        resetBorrower1Button = (Button) findViewById(R.id.ButtonResetBorrower1);
        resetBorrower2Button = (Button) findViewById(R.id.ButtonResetBorrower2);
        MSRinfoButton=(Button) findViewById(R.id.ButtonInfoMSR);

        calculateButton.setOnClickListener(this);
        resetBorrower1Button.setOnClickListener(this);
        resetBorrower2Button.setOnClickListener(this);
        addBorrower2Button.setOnClickListener(this);
        MSRinfoButton.setOnClickListener(this);

        // The three result views that compute writes: total income, total loan and the ratio.
        totalIncomeTextView = (TextView) findViewById(R.id.calculator_totalIncome);
        totalLoanTextView = (TextView) findViewById(R.id.calculator_totalLoan);
        MSRTextView = (TextView) findViewById(R.id.calculator_MSR);
        menuButton = (Button) findViewById(R.id.ButtonMenuMSR);
        iconButton = (Button) findViewById(R.id.ButtonIconMSR);
        menuButton.setOnClickListener(this);
        iconButton.setOnClickListener(this);
        // The text label opens the drawer in the same way as the icon button.
        textClick = (TextView ) findViewById(R.id.textClickMSR);
        textClick.setOnClickListener(this);

    }

    /**
     * Checks that nonempty text parses for its input type and returns either an empty string or
     * one "must be a number" line. Price and decimal input go through
     * convertPriceStringToIntegerString and Float.parseFloat; integer input goes straight to
     * Integer.parseInt, so "12.5" fails as intStr. Empty text is never checked, and an input type
     * outside the three is never parsed, so both return empty.
     */
    private String validate(String stringInput, int inputType, String viewLabelName) {
        // Callers treat an empty result as valid by testing it with StringUtil.isNullOrEmpty.
        String errMsg = "";
        if (!StringUtil.isNullOrEmpty(stringInput)) {
            try {
                if (inputType == R.integer.priceStr) {
                    // The parsed value is thrown away; only whether parsing throws matters here.
                    Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(stringInput));
                } else if (inputType == R.integer.decimalStr) {
                    Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(stringInput));
                } else if (inputType == R.integer.intStr) {
                    // Integer input is parsed as typed, without the price conversion.
                    Integer.parseInt(stringInput);
                }
            } catch (NumberFormatException ne) {
                if (stringInput.equals("$")) {
                    //do nothing we dont want to warn user when input is $ sign only
                } else {
                    // Each call checks one field, so at most one line is appended; the trailing
                    // newline ends that line in the dialog.
                    errMsg += viewLabelName + " must be a number\n";
                }
            }
        }
        return errMsg;
    }

    /**
     * Dispatches on the clicked view's id; each clickable view hooked in setViews matches one
     * branch, and an unmatched id does nothing.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.ButtonAddBorrower2){
        	// A count of 1 means borrower 2 is hidden, so this press shows it; otherwise the press
        	// hides it.
        	if(borrowerCount==1){
        		borrowerId = 2;
            //Show Borrower Two details
        		borrower2.setVisibility(View.VISIBLE);
        		System.out.println("btemp fix!!!"+btemp.getFixedMthlySalary());
        		// Puts the parked Borrower back at index 1, so the values behind borrower 2's
        		// still-filled fields count again; on the first press btemp is a new Borrower.
        		borrowerList.set(1, btemp);
        		
                // Recomputing here updates the shown totals at once, since the watchers only store
                // values.
                compute();
                borrowerCount=2;
                // The label follows borrowerCount, so it names what the next press will do.
                addBorrower2Button.setText("Remove Borrower 2");

        	}else{
        		//Remove Borrower two
        		borrower2.setVisibility(View.GONE);
        		borrowerCount=1;
        		// Parks the current index-1 object before replacing it, so removing and re-adding
        		// borrower 2 keeps its entries; the hidden fields keep their text meanwhile.
        		btemp= borrowerList.get(1);
        		System.out.println("btemp fix before reducing!!!"+btemp.getFixedMthlySalary());
        		// Keep the saved borrower intact and count an empty one meanwhile
        		borrowerList.set(1, new Borrower());
        		
        	        // compute still sums both list entries, so swapping index 1 for a new Borrower
        	        // is what takes borrower 2 out of the totals.
        	        compute();
        	        
        	        addBorrower2Button.setText("Add Borrower 2");
        	}

        }else if (v.getId() == R.id.ButtonMenuMSR) {
            // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task it comes
            // forward and the activities above it, this one included, are finished.
            Intent menuIntent = new Intent(MortgageServicingRatioCalculatorActivity.this, MainActivity.class);
            menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(menuIntent);
        }else if(v.getId()==R.id.ButtonIconMSR||v.getId()==R.id.textClickMSR){ 
        	//CALL THE COMMON DRAWER ACTIVITY
        	openDrawer();
        }else if (v.getId() == R.id.ButtonCalulate) {
        	System.out.println("CALCUALTE");
            // Recomputes from the values the watchers have stored so far.
            compute();
        } else if (v.getId() == R.id.ButtonResetBorrower1) {
            borrowerId=1;
            // reset clears the fields and the Borrower for borrower 1, then recomputes; borrowerId
            // only records the choice.
            reset(1);
        }else if(v.getId()==R.id.ButtonResetBorrower2){
        	borrowerId=2;
        	reset(2);
        }else if(v.getId()==R.id.ButtonInfoMSR){
        	// This screen only shows the text; the income totals themselves come from each
        	// Borrower's getTotalIncome.
        	showAlertDialog("Total Income",
                    "Total income is calculated with 30% haircuts of other incomes except the fixed monthly salary.");
        }

    }

    /**
     * Sums getTotalIncome and getTotalLoan over both list entries, asks b1's getMSR for the ratio
     * with the loan total first and the income total second, then shows both totals as currency
     * and the ratio to two decimals. The color marks the band: above 30 red, exactly 0 black,
     * anything else green; 32.456 shows "32.46" in red and 28.3333 shows "28.33" in green. A NaN
     * ratio shows "00.00" and keeps the color set before.
     */
    public void compute() {
        System.out.println("Reach calculation");
        Double computedMSRValue = Double.valueOf(0);
        double totalIncome = 0.0;
        double totalLoan = 0.0;
        // borrowerCount is not read here; while borrower 2 is removed its slot holds a new
        // Borrower, and the loop still runs over both entries.
        for (int i = 0; i < borrowerList.size(); i++) {
            totalIncome += borrowerList.get(i).getTotalIncome();
            totalLoan += borrowerList.get(i).getTotalLoan();
        }
        // b1 serves only as the object that computes the ratio; the combined totals of both
        // borrowers, not b1's own figures, are passed in.
        computedMSRValue = b1.getMSR(totalLoan, totalIncome);
        System.out.println("MSR !!!!!!!!!!!!!!"+computedMSRValue);
        totalIncomeTextView.setText(CommonUtil.formatToCurrency(totalIncome));
        totalLoanTextView.setText(CommonUtil.formatToCurrency(totalLoan));
        // Checked first because NaN fails every comparison below and would otherwise reach the
        // green branch and print "NaN".
        if (computedMSRValue.isNaN()) {
            MSRTextView.setText("00.00");
        } else {
            // Strictly greater, so a ratio of exactly 30 shows green.
            if (computedMSRValue > 30) {
                MSRTextView.setTextColor(Color.RED);
            } else if (computedMSRValue == 0d) {
                MSRTextView.setTextColor(Color.BLACK);
            } else {
                MSRTextView.setTextColor(getResources().getColor(R.color.green));
            }
            // String.format uses the default locale, so the decimal separator follows the device
            // setting.
            MSRTextView.setText(String.format("%.2f",computedMSRValue) );
        }
    }

    /**
     * Reformats a field when it loses focus: nonempty text is parsed by its input-type tag, the
     * number and the typed text are stored as tags, and the field is rewritten in display form.
     * That rewrite fires the field's watcher, which parses the formatted text again and stores it
     * in the Borrower. A parse failure is only logged and leaves the text as typed.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        try {
            // Gaining focus does nothing; only leaving a field formats it.
            if (!hasFocus) {
                //Format textView
                EditText currencyEditText = (EditText) v;
                String stringInput = currencyEditText.getText().toString();
                // Empty fields stay empty rather than becoming a formatted zero.
                if (!StringUtil.isNullOrEmpty(stringInput)) {
                    int inputType = (Integer) v.getTag(R.integer.viewInputType);
                    float valFloat = 0;
                    String valString = "";

                    // Every field wired in setViews is tagged priceStr, so for these fields only
                    // this branch runs.
                    if (inputType == R.integer.priceStr) {
                        valFloat = Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(stringInput));
                        valString = CommonUtil.formatToCurrency(valFloat);
                    } else if (inputType == R.integer.decimalStr) {
                        valFloat = Float.parseFloat(stringInput);
                        valString = CommonUtil.convertFloatToDecimalString(valFloat);
                    } else if (inputType == R.integer.intStr) {
                        valFloat = Float.parseFloat(stringInput);
                        // The cast truncates toward zero, so "7.9" tagged intStr becomes 7 before
                        // formatting.
                        valString = CommonUtil.convertIntToDecimalString((int) valFloat);
                    }
                    // Stores the parsed number and the text as typed, before the rewrite, under
                    // separate keys.
                    v.setTag(R.integer.viewValueInNum, valFloat);
                    v.setTag(R.integer.viewValueInStr, stringInput);
                    // This setText fires the field's watcher, so the formatted text is validated
                    // and stored again.
                    currencyEditText.setText(valString);
                }
            }
        } catch (NumberFormatException ne) {
            Log.e("BACKGROUND_PROC", ne.getMessage());
        }
    }

    /**
     * Clears one borrower's nine fields, resets its Borrower and recomputes; b is 1 or 2, and any
     * other value does nothing. Each setText("") fires that field's watcher, which stores 0
     * through its empty branch, so the fields and the Borrower already agree before Borrower.reset
     * runs.
     */
    private void reset(int b) {
        if(b==1){
        	// Black is set first because compute replaces the color unless the new ratio is NaN,
        	// in which case black is what remains.
        	MSRTextView.setTextColor(Color.BLACK);
        	for (EditText editText : editableEditTextVectorB1) {
        		editText.setText("");
        	}
        	// Resets whichever object sits at index 0, which is always borrower 1's.
        	borrowerList.get(0).reset();
        	compute();
        }else if(b==2){
        	MSRTextView.setTextColor(Color.BLACK);
        	for (EditText editText : editableEditTextVectorB2) {
        		editText.setText("");
        	}
        	// Acts on the object at index 1 at that moment; while borrower 2 is removed that is
        	// the new Borrower, not the one parked in btemp.
        	borrowerList.get(1).reset();
        	
        	// Recompute so the cleared borrower's figures leave the shown totals.
        	compute();
        }

    }

}
