/*
 * Shows a shortlisted property and lets the user enter an offer price, with a live breakdown of
 * down payment, loan amount and monthly bank payment. onCreate fills the header from a serialized
 * shortlist item with its listing, or else from plain string extras, and then calls loadOffers;
 * its reply may switch the header to the seller's latest offer. Watchers on the offer,
 * down-payment and interest fields all call setBreakDownDetails, which updates the static rates
 * and uses the static calculators. The button sends the offer through makeOffer, and a non-null
 * offer in the reply opens ShortListMakeOfferDetails with this screen's extras.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.ListUtil;
import sg.eldaza.mobile.common.NumberUtilProperty;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.ShopcartItemOfferPO;
import sg.eldaza.mobile.domain.ShopcartItemPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ShortListMakeOffer extends BaseActivity {

    private ShopcartItemPO shortListPO;
    /**
     * Text id the click handler parses. It comes from the "shortlistId" extra, or from the item's
     * numeric id when the item carries a listing.
     */
    private String shortlistId;
    /**
     * Text id from the "clientUserId" extra; the click handler parses it and passes it to
     * makeOffer.
     */
    private String buyerUserId;
    private String clientName;
    private Bundle bundle;

    private TextView textViewType;
    private TextView textViewProjectName;
    private TextView textViewDownpayment;
    private TextView textViewLoanAmount;
    private TextView textViewBankMonthlyPayment;
    private TextView textViewPrice;

    private EditText editTextDownpaymentPercent;
    private EditText editTextInterestRate;
    private EditText editTextBuyerOffer;
    private EditText editTextSize;
    private Button buttonMakeOffer;

    private TextView textViewAdress;
    private TextView textViewXvalue;
    private String projectName;

    private String viewType;
    private String price;

    /**
     * These are static, so every instance shares them. setBreakDownDetails overwrites the ratio
     * and rate from the fields, so an edit changes the values shown the next time this screen
     * opens in the same process. The defaults are a 30% down payment, 2% a year over 30 years.
     */
    public static Double downPaymentPercent = 0.3;
    public static Double interestRate = 0.02;
    public static Integer tenureYears = 30;
    /** Shows the shared rates as percents with their fraction, as an edit reads them back: 0.025 shows "2.5". */
    static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("#.##########", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Replaced whole by each loadOffers reply; it starts as an empty list before any reply
     * arrives.
     */
    private List<ShopcartItemOfferPO> offers = new ArrayList<ShopcartItemOfferPO>();

    String clientUserId;

    public String getClientUserId() {
        return clientUserId;
    }

    public void setClientUserId(String clientUserId) {
        this.clientUserId = clientUserId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.make_offer);
        setViews();

		// Shown as percents with their fraction, since an edit reads them back: 0.3 shows "30",
		// 0.02 shows "2" and a rate of 0.025 shows "2.5".
		Double downPaymentPercentD = downPaymentPercent * 100;
		Double interestRateD = interestRate * 100;
		this.editTextDownpaymentPercent = (EditText) this.findViewById(R.id.editText_downpaymentPercent);
		this.editTextInterestRate = (EditText) this.findViewById(R.id.editText_interestRate);

		this.textViewProjectName = (TextView)findViewById(R.id.textView_projectName);
		this.textViewPrice = (TextView)findViewById(R.id.textView_listingPrice);
		this.textViewType = (TextView)findViewById(R.id.textView_saleType);
		this.textViewXvalue = (TextView)findViewById(R.id.textView_XValuePrice);
		this.textViewAdress = (TextView)findViewById(R.id.textView_address);
		this.textViewDownpayment = (TextView)findViewById(R.id.textView_downpayment);
		this.textViewLoanAmount = (TextView)findViewById(R.id.textView_loanAmount);

		this.textViewBankMonthlyPayment = (TextView)findViewById(R.id.textView_monthlyBankPayment);
		this.editTextSize = (EditText)findViewById(R.id.editText_size);

		this.editTextBuyerOffer = (EditText)findViewById(R.id.editText_buyerOffer);
		this.buttonMakeOffer = (Button)findViewById(R.id.button_makeOffer);

		this.editTextDownpaymentPercent.setText(PERCENT_FORMAT.format(downPaymentPercentD));
		this.editTextInterestRate.setText(PERCENT_FORMAT.format(interestRateD));

		// Two ways in: a serialized item that carries a listing, or the plain extras
		// "projectName", "viewType", "price" and "size" together with the two id strings.
		this.shortListPO = (ShopcartItemPO) getIntent().getSerializableExtra("shortListPO");
		this.shortlistId = getIntent().getStringExtra("shortlistId");
		this.buyerUserId = getIntent().getStringExtra("clientUserId");
		this.clientName = getIntent().getStringExtra("clientName");

		if(this.shortListPO != null){

            // An item without a listing fills no header fields and loads no offers.
            if(this.shortListPO.getRefListing() != null) {

                clientUserId = getIntent().getStringExtra("clientUserId");
                shortlistId = String.valueOf(shortListPO.getId());
                Integer shortlistId = this.shortListPO.getId();
                // parseInt throws NumberFormatException when "clientUserId" is absent or not
                // numeric, so this path needs a numeric extra.
                Integer buyerUserId = Integer.parseInt(clientUserId);
                loadOffers(shortlistId, buyerUserId);

                String projectName = this.shortListPO.getRefListing().getName();

                // Appends the district, so a name "Park" with district "10" shows "Park . D10".
                if (!StringUtil.isNullOrEmpty(shortListPO.getRefListing().getDistrict())) {
                    projectName = projectName + " . D" + shortListPO.getRefListing().getDistrict();
                }

                this.textViewProjectName.setText(projectName);
                this.textViewAdress.setText(this.shortListPO.getRefListing().getAddress());

                if(!StringUtil.isNullOrEmpty(this.shortListPO.getRefListing().getType())) {
                    String viewType;
                    // Compares ignoring case, so "S" or "s" means sale; any other non-empty type
                    // shows as rent.
                    if (this.shortListPO.getRefListing().getType().equalsIgnoreCase("S")) {
                        viewType = "For Sale";
                    } else {
                        viewType = "For Rent";
                    }

                    this.textViewType.setText(viewType);
                }

                String askingPriceText = "-";
                if(!StringUtil.isNullOrEmpty(this.shortListPO.getRefListing().getAskingPrice())){
                    askingPriceText = this.shortListPO.getRefListing().getAskingPrice();
                }

                this.textViewPrice.setText(askingPriceText);

                if(!StringUtil.isNullOrEmpty(this.shortListPO.getRefListing().getxValue())){
                    this.textViewXvalue.setText( "X-value : " + this.shortListPO.getRefListing().getxValue());
                }
                else{
                    this.textViewXvalue.setText("");
                }

                String builtySize = String.valueOf(this.shortListPO.getRefListing().getBuilt());
                this.editTextSize.setText(builtySize);
            }
        }else {

            // Only reached when the serialized item was null, so this read gives null again.
            this.shortListPO = (ShopcartItemPO) getIntent().getSerializableExtra("shortListPO");
            this.projectName = getIntent().getStringExtra("projectName");
            this.viewType = getIntent().getStringExtra("viewType");
            this.price = getIntent().getStringExtra("price");

            if (!StringUtil.isNullOrEmpty(this.projectName)) {
                this.textViewProjectName.setText(this.projectName);
            } else {
                this.textViewProjectName.setText("-");
            }

            String askingPriceText = "-";
            if (this.price != null) {
                askingPriceText = this.price;
            }

            this.textViewPrice.setText(askingPriceText);
            Log.d("make offer ===> ", String.valueOf(this.viewType));
            if (this.viewType != null) {
                String viewType;
                // Compares with case here, unlike the listing branch, so only an upper-case "S"
                // means sale.
                if (this.viewType.equals("S")) {
                    viewType = "For Sale";
                } else {
                    viewType = "For Rent";
                }
                this.textViewType.setText(viewType);
            }

            String builtySize = getIntent().getStringExtra("size");
            this.editTextSize.setText(builtySize);
            // Both id extras must be numeric text, or parseInt throws before any offers load.
            Integer shortlistId = Integer.parseInt(this.shortlistId);
            Integer buyerUserId = Integer.parseInt(this.buyerUserId);
            loadOffers(shortlistId, buyerUserId);
        }
        this.editTextBuyerOffer.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Detaching first stops the setText below from firing this watcher again, which
                // would otherwise re-enter on every reformat.
                editTextBuyerOffer.removeTextChangedListener(this);
                Integer buyerOfferPrice = CommonUtil.convertPriceStringToInteger(editTextBuyerOffer.getText().toString());

                editTextBuyerOffer.setText(NumberUtilProperty.formatPriceComma(String.valueOf(buyerOfferPrice)));
                // setText puts the cursor at the start, so it is moved to the end and typing
                // continues after the last digit.
                editTextBuyerOffer.setSelection(editTextBuyerOffer.getText().length());
                setBreakDownDetails(buyerOfferPrice);

                editTextBuyerOffer.addTextChangedListener(this);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // A change in the percent field recalculates the breakdown from the offer text as it
        // stands, so the figures track whichever field changed last.
        this.editTextDownpaymentPercent.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                editTextDownpaymentPercent.removeTextChangedListener(this);
                Integer buyOfferPrice = CommonUtil.convertPriceStringToInteger(editTextBuyerOffer.getText().toString());
                setBreakDownDetails(buyOfferPrice);

                editTextDownpaymentPercent.addTextChangedListener(this);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Same as the down-payment watcher, but for the interest field.
        this.editTextInterestRate.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                editTextInterestRate.removeTextChangedListener(this);
                Integer bybuyyerofferPrice = CommonUtil.convertPriceStringToInteger(editTextBuyerOffer.getText().toString());
                setBreakDownDetails(bybuyyerofferPrice);

                editTextInterestRate.addTextChangedListener(this);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        this.buttonMakeOffer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Integer buyerOfferPrice=0;
                if(editTextBuyerOffer.getText().toString() != ""){
                    buyerOfferPrice=CommonUtil.convertPriceStringToInteger(editTextBuyerOffer.getText().toString());
                }


                // The text "null" counts as no id: String.valueOf turns a null into that text.
                if(!StringUtil.isNullOrEmpty(shortlistId) && !shortlistId.equalsIgnoreCase("null")) {
                    Integer shortlistid = Integer.parseInt(shortlistId);
                    Integer sellerusersId = Integer.parseInt(buyerUserId);
                    makeOffer(shortlistid, buyerOfferPrice, sellerusersId);
                }
            }
        });
    }

    @Override
    public void setViews(){
        UIUtil.hideKeyboardOnTouch(this,getWindow().getDecorView());
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * Recalculates the three breakdown figures for the given offer price. The percent fields are
     * read first so the calculators see the latest rates. It does nothing while the offer field is
     * empty.
     */
    public void setBreakDownDetails(Integer price){
            if(!StringUtil.isNullOrEmpty(editTextBuyerOffer.getText().toString())) {

                Double downPaymentRatioD = NumberUtilProperty.nullSafeConvertToDouble(editTextDownpaymentPercent.getText().toString());
                // A blank, unparseable or zero entry leaves the previous ratio in place; "25" sets
                // 0.25.
                if(NumberUtilProperty.isZeroOrNull(downPaymentRatioD) == false) {
                    downPaymentPercent = downPaymentRatioD.doubleValue() / 100;
                }

                Double interestRateD = NumberUtilProperty.nullSafeConvertToDouble(editTextInterestRate.getText().toString());
                // A zero rate is never stored from the field, so the calculators below never get a
                // rate of zero from here.
                if(NumberUtilProperty.isZeroOrNull(interestRateD) == false) {
                    interestRate = interestRateD.doubleValue() / 100;
                }

                // A null or zero price leaves the previous breakdown text on screen.
                if(NumberUtilProperty.isZeroOrNull(price) == false ){

                    Double downPayment = calculateDownPayment(price, downPaymentPercent);
                    Double loanAmount = calculateLoanAmount(price, downPaymentPercent);
                    Double bankMonthlyPayment = calculateMonthlyPayment(price, downPaymentPercent, interestRate,tenureYears);
                    Double buyerOfferDownPaymentD = downPayment.doubleValue();
                    Double loanAmountD = loanAmount.doubleValue();
                    Double bankMonthlyPaymentD = bankMonthlyPayment.doubleValue();

                    this.textViewDownpayment.setText(CommonUtil.formatToCurrency(buyerOfferDownPaymentD));
                    this.textViewLoanAmount.setText(CommonUtil.formatToCurrency(loanAmountD));
                    this.textViewBankMonthlyPayment.setText(CommonUtil.formatToCurrency(bankMonthlyPaymentD));
                }
            }
    }

    /**
     * Posts the offer. The reply's "result" is parsed as one offer, and a non-null offer opens the
     * details screen. Ids and a price that are zero or null are left out of the parameters.
     */
    public void makeOffer(final Integer shortlistId,final Integer offerPrice,final Integer buyerUserId){
        Map<String,String> parameters = new HashMap<String,String>();
        parameters.put("action", "makeOfferForSeller");
        if(NumberUtilProperty.isZeroOrNull(shortlistId) == false){
            parameters.put("buyerUserId", String.valueOf(buyerUserId));
        }
        if(NumberUtilProperty.isZeroOrNull(shortlistId) == false){
            parameters.put("shortlistId", String.valueOf(shortlistId));
        }
        if(NumberUtilProperty.isZeroOrNull(offerPrice) == false){
            parameters.put("offerPrice", String.valueOf(offerPrice));
        }
        SimpleRequestResponseTask.SimpleRequestResponseTaskInterface simpleRequestResponseTask = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonResponse) throws Exception{
                Type listType = new TypeToken<ShopcartItemOfferPO>(){}.getType();
                // Parses "result" as a single offer object, not a list.
                ShopcartItemOfferPO shopcartItemOfferPO = new Gson().fromJson(jsonResponse.getString("result"),listType);
                if(shopcartItemOfferPO != null){
                    Intent intent = new Intent(getBaseContext(), ShortListMakeOfferDetails.class);
                    intent.putExtra("shortListPO",shortListPO);
                    intent.putExtra("shortlistId", String.valueOf(shortlistId));
                    intent.putExtra("clientUserId", String.valueOf(buyerUserId));
                    // String.valueOf of a null field passes the text "null", which the details
                    // screen receives as is.
                    intent.putExtra("projectName", String.valueOf(projectName));
                    intent.putExtra("viewType", String.valueOf(viewType));
                    intent.putExtra("price", String.valueOf(price));
                    startActivity(intent);
                }
            }
        };
        new SimpleRequestResponseTask(this,
                PackageUtil.getBaseUrl(this) + Constants.consumerServicing,parameters,"result",simpleRequestResponseTask).setCheckResponse(true).setCloseWhenError(false).execute();
    }

    /**
     * Fetches the offers for this shortlist and buyer. The reply's "buyerOffers" array becomes the
     * offers list. When a seller offer exists, the header switches to show it.
     */
    public void loadOffers(final Integer shortlistId,final Integer buyerUserId){
        Map<String,String> parameters = new HashMap<String,String>();
        parameters.put("action", "loadOffers");
        if(NumberUtilProperty.isZeroOrNull(shortlistId) == false){
            parameters.put("shortlistId", String.valueOf(shortlistId));
        }
        if(NumberUtilProperty.isZeroOrNull(buyerUserId) == false){
            parameters.put("buyerUserId", String.valueOf(buyerUserId));
        }
        SimpleRequestResponseTask.SimpleRequestResponseTaskInterface simpleRequestResponseTask = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonResponse) throws Exception{
                Type listType = new TypeToken<List<ShopcartItemOfferPO>>(){}.getType();
                offers = new Gson().fromJson(jsonResponse.getString("buyerOffers"), listType);
                if(ListUtil.isNullOrEmpty(offers) == false){
                    // The comparator sets the order, and the loop takes the first entry whose
                    // buyer flag is false.
                    Collections.sort(offers, ShopcartItemOfferPO.orderByDateCreateDescComparator);
                    // most recent offer made by the seller
                    ShopcartItemOfferPO recentSellerOffer = null;
                    for(ShopcartItemOfferPO offer : offers){
                        if(offer.isBuyerInd() == false ){
                            recentSellerOffer = offer;
                            break;
                        }
                    }

                    // With only buyer offers, or none, the header keeps the listing's type and
                    // asking price.
                    if(recentSellerOffer != null){
                        textViewType.setText("Seller offer");
                        textViewType.setTextColor(getResources().getColor(R.color.red1));
                        // The seller's offer replaces the asking price, and the X-value is cleared
                        // because it relates to the listing, not the offer.
                        textViewPrice.setText(NumberUtilProperty.formatPriceComma(String.valueOf(recentSellerOffer.getOffer())));
                        textViewPrice.setTextColor(getResources().getColor(R.color.red1));
                        textViewXvalue.setText("");
                        buttonMakeOffer.setText("Make Counter Offer");
                    }
                }
            }
        };
        new SimpleRequestResponseTask(this,
                PackageUtil.getBaseUrl(this) + Constants.consumerServicing,parameters,"offers",simpleRequestResponseTask).setCheckResponse(true).setCloseWhenError(false).execute();
    }

    public void goBack(View view) {
        super.onBackPressed();
    }

    /**
     * Returns the fixed monthly repayment of the loan left after the down payment, using the
     * annuity formula L·r·(1+r)^n/((1+r)^n−1), with r as the yearly rate over 12 and n as the
     * months. For example, 1,000,000 at 0.3 leaves 700,000; at 0.02 over 30 years, r ≈ 0.0016667
     * and (1+r)^360 ≈ 1.8213, giving about 2,587 a month. A rate of zero makes this 0/0, which is
     * NaN in double arithmetic.
     */
    public static Double calculateMonthlyPayment(Integer price, Double downPaymentRatio, Double interestRate, Integer tenureYears) {
        Double loanAmount = calculateLoanAmount(price, downPaymentRatio);
        Double monthlyPrincipalAmount = loanAmount / tenureYears / 12;

        Double monthlyInterestRate = interestRate / 12;
        Integer months = tenureYears * 12;
        Double base = monthlyInterestRate + 1;
        Double baseExponent = Math.pow(base, months);

        Double repaymentAmount = loanAmount * monthlyInterestRate * baseExponent / (baseExponent - 1);
        Double interestAmount = repaymentAmount - monthlyPrincipalAmount;

        return repaymentAmount;
    }

    /**
     * The offer times the ratio; 1,000,000 at 0.3 gives 300,000.
     */
    public static Double calculateDownPayment(Integer buyerOffer, Double downPaymentRatio) {
        Double downpayment = buyerOffer * (downPaymentRatio);
        return downpayment;
    }

    /**
     * The price less its down payment; 1,000,000 at 0.3 gives 700,000.
     */
    public static Double calculateLoanAmount(Integer price, Double downPaymentRatio) {
        Double downpayment = price * (downPaymentRatio);
        Double loanAmount = price - downpayment;
        return loanAmount;
    }

    /**
     * Repeats the monthly repayment steps, then subtracts an even monthly share of the loan
     * (loan/months). With the 700,000 example, that gives about 2,587 − 1,944 ≈ 643.
     */
    public static Double calculateInterest(Integer price, Double downPaymentRatio, Double interestRate, Integer tenureYears) {
        Double loanAmount = calculateLoanAmount(price, downPaymentRatio);
        Double monthlyPrincipalAmount = loanAmount / tenureYears / 12;

        Double monthlyInterestRate = interestRate / 12;
        Integer months = tenureYears * 12;
        Double base = monthlyInterestRate + 1;
        Double baseExponent = Math.pow(base, months);

        Double repaymentAmount = loanAmount * monthlyInterestRate * baseExponent / (baseExponent - 1);
        Double interestAmount = repaymentAmount - monthlyPrincipalAmount;

        return interestAmount;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    int getRootLayout() {
        return R.layout.make_offer;
    }

    @Override
    void getParametersFromIntent() {

    }
}
