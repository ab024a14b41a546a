/*
 * Shows one shortlisted listing with its latest buyer and seller offers, and lets the user accept
 * the buyer's last offer or move on to make an offer. onCreate fills the header from either a
 * serialized ShopcartItemPO or loose string extras and settles shortlistId. When that id is
 * usable, it calls loadOffers, which posts to the consumer servicing endpoint, parses and sorts
 * the offers, and sets status text, colours and button visibility. acceptBuyerOffer posts a
 * separate action and on response switches the screen to the accepted state. The click handlers
 * pass the shared fields (shortlistId, buyerUserId, offers and the listing strings) on to the
 * offer-record and make-offer screens.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.NumberUtilProperty;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.ShopcartItemOfferPO;
import sg.eldaza.mobile.domain.ShopcartItemPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ShortListMakeOfferDetails extends BasePropertyActivity {

    /**
     * Listing entry passed in by the caller; when it is null, the header is built from the loose
     * projectName, viewType, price and size extras instead.
     */
    private ShopcartItemPO shortListPO;
    /**
     * Starts empty and is replaced wholesale by each loadOffers response, so the offer-records
     * screen gets an empty list if opened before the response arrives.
     */
    private List<ShopcartItemOfferPO> offers = new ArrayList<>();
    private List<ShopcartItemOfferPO> buyerOffers = new ArrayList<>();
    private List<ShopcartItemOfferPO> sellerOffers = new ArrayList<>();

    private TextView textViewType;
    private TextView textViewPrice;
    private TextView textViewXvalue;
    private TextView textViewAdress;
    private TextView textViewProjectName;
    private TextView textViewOfferRecords;
    private TextView textViewBuyOfferPrice;
    private TextView textViewBuyOfferDateUpdate;
    private TextView textViewSellerOfferPrice;
    private TextView textViewSellerOfferDateUpdate;
    private TextView textViewStatus;
    private ImageView imageViewOfferAccptedInd;
    private RelativeLayout layoutActions;
    private Button buttonMakeOffer;
    private Button buttonMakeCounterOffer;
    private Button buttonContactClient;
    private Button buttonBack;
    private ImageView acceptBuyerOffer;

    /**
     * Read from the "clientUserId" extra and sent as "buyerUserId" in both requests and forwarded
     * under "clientUserId" to the next screens.
     */
    private String buyerUserId;
    /**
     * Kept as a string because it comes from an extra; it can hold the literal text "null", which
     * is why every use checks for that before parsing.
     */
    private String shortlistId;
    private String clientName;
    /**
     * Set only in the fallback branch of onCreate; when a ShortListPO is present, this stays null
     * and the forwarded "projectName" extra is null too.
     */
    private String projectName;
    private String viewType;
    private String price;
    private String size;
    private Bundle bundle;

    /**
     * Views must be looked up before any setText call below, and acceptBuyerOffer must be bound
     * before loadOffers starts, since the response callback touches it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.make_offer_details);

        textViewType = findViewById(R.id.textView_saleType);
        textViewPrice = findViewById(R.id.textView_listingPrice);
        textViewXvalue = findViewById(R.id.textView_XValuePrice);
        textViewAdress = findViewById(R.id.textView_address);
        textViewProjectName = findViewById(R.id.textView_projectName);
        textViewOfferRecords = findViewById(R.id.textView_offerRecords);
        textViewBuyOfferPrice = findViewById(R.id.textView_buyerOfferPrice);
        textViewBuyOfferDateUpdate = findViewById(R.id.textView_buyerOfferDateUpdate);
        textViewSellerOfferPrice = findViewById(R.id.textView_sellerOfferPrice);
        textViewSellerOfferDateUpdate = findViewById(R.id.textView_sellerOfferDateUpdate);
        textViewStatus = findViewById(R.id.textView_status);
        imageViewOfferAccptedInd = findViewById(R.id.imageView_offerAcceptedInd);
        layoutActions = findViewById(R.id.actions);
        buttonMakeOffer = findViewById(R.id.button_makeOffer);
        buttonMakeCounterOffer = findViewById(R.id.button_makeCounterOffer);
        buttonContactClient = findViewById(R.id.button_contactClient);
        buttonBack = findViewById(R.id.button_back);

        setViews();
        this.shortListPO = (ShopcartItemPO) getIntent().getSerializableExtra("shortListPO");
        this.buyerUserId = getIntent().getStringExtra("clientUserId");
        // String.valueOf on a missing String extra yields the text "null" rather than null, so the
        // guard at the end of onCreate rejects it by that text.
        this.shortlistId = String.valueOf(getIntent().getStringExtra("shortlistId"));
        this.clientName = String.valueOf(getIntent().getStringExtra("clientName"));
        // Bound here rather than with the other views, but still before its listener is attached
        // and before loadOffers can call back.
        acceptBuyerOffer = findViewById(R.id.acceptBuyerOffer);
        if (shortListPO != null) {
            if (shortListPO.getRefListing() != null) {
                if (!StringUtil.isNullOrEmpty(shortListPO.getRefListing().getType())) {
                    // Type "S" in any letter case shows "For Sale"; every other non-empty type
                    // shows "For Rent", and an empty or null type leaves the layout's default
                    // text.
                    textViewType.setText(shortListPO.getRefListing().getType().equalsIgnoreCase("S") ? "For Sale" : "For Rent");
                }
                textViewPrice.setText(!StringUtil.isNullOrEmpty(shortListPO.getRefListing().getAskingPrice()) ? shortListPO.getRefListing().getAskingPrice() : "-");
                String projectName = shortListPO.getRefListing().getName();
                // The district is appended with a " . D" prefix, e.g. name "Alpha" with district
                // "10" becomes "Alpha . D10"; with no district the bare name is shown.
                projectName = !StringUtil.isNullOrEmpty(shortListPO.getRefListing().getDistrict()) ? projectName + " . D" + shortListPO.getRefListing().getDistrict(): projectName;
                textViewProjectName.setText(projectName);
                textViewAdress.setText(shortListPO.getRefListing().getAddress());
                // The X-value row is shown only when a value exists and is otherwise removed from
                // layout with GONE so it takes no space.
                if (!StringUtil.isNullOrEmpty(shortListPO.getRefListing().getxValue())) {
                    textViewXvalue.setText("X-value : " + shortListPO.getRefListing().getxValue());
                    textViewXvalue.setVisibility(View.VISIBLE);
                } else {
                    textViewXvalue.setText("");
                    textViewXvalue.setVisibility(View.GONE);
                }
                // The listing's own id overrides the "shortlistId" extra, but only when a ref
                // listing exists; without one, the extra's value is kept.
                this.shortlistId = String.valueOf(shortListPO.getId());
            }
        } else {
            // Fallback for callers that send plain strings; the view type check here is
            // case-sensitive, unlike the "S" test used for a ref listing.
            this.projectName = getIntent().getStringExtra("projectName");
            this.viewType = getIntent().getStringExtra("viewType");
            this.price = getIntent().getStringExtra("price");
            this.size = getIntent().getStringExtra("size");

            textViewProjectName.setText(projectName != null ? projectName : "-");
            textViewPrice.setText(price != null ? price : "-");
            if (viewType != null) {
                textViewType.setText(viewType.equals("S") ? "For Sale" : "For Rent");
            }
        }

        // Skips loading when no id was given; a non-numeric id other than "null" would still reach
        // Integer.parseInt and throw NumberFormatException.
        if (!StringUtil.isNullOrEmpty(shortlistId) && !shortlistId.equalsIgnoreCase("null")) {
            loadOffers(Integer.parseInt(shortlistId));
        }

        textViewOfferRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toOfferRecords = new Intent(ShortListMakeOfferDetails.this, ShortListOfferRecords.class);
                // Forwards whatever offers holds at click time, together with the same listing
                // extras, so the records screen can show the list without another request.
                toOfferRecords.putExtra("offers", (ArrayList<ShopcartItemOfferPO>) offers);
                toOfferRecords.putExtra("shortlistId", shortlistId);
                toOfferRecords.putExtra("shortListPO", shortListPO);
                toOfferRecords.putExtra("clientUserId", buyerUserId);
                toOfferRecords.putExtra("projectName", projectName);
                toOfferRecords.putExtra("viewType", viewType);
                toOfferRecords.putExtra("price", price);
                toOfferRecords.putExtra("size", size);
                toOfferRecords.putExtra("clientName", clientName);
                startActivity(toOfferRecords);
            }
        });
        // Opens the make-offer screen with the listing extras but no offers list; that screen is
        // given only identifiers and listing fields.
        buttonMakeOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toOffer = new Intent(ShortListMakeOfferDetails.this, ShortListMakeOffer.class);
                toOffer.putExtra("shortListPO", shortListPO);
                toOffer.putExtra("shortlistId", shortlistId);
                toOffer.putExtra("clientUserId", buyerUserId);
                toOffer.putExtra("projectName", projectName);
                toOffer.putExtra("viewType", viewType);
                toOffer.putExtra("price", price);
                toOffer.putExtra("size", size);
                toOffer.putExtra("clientName", clientName);
                startActivity(toOffer);
            }
        });
        // Uses the same guard as the initial load, so the accept request is never sent without a
        // parseable shortlist id.
        acceptBuyerOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtil.isNullOrEmpty(shortlistId) && !shortlistId.equalsIgnoreCase("null")) {
                    acceptBuyerOffer(Integer.parseInt(shortlistId));
                }
            }
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Only delegates to the default behaviour; the back button below routes through it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Lets a touch anywhere on the window's decor view dismiss the soft keyboard.
     */
    public void setViews() {
        UIUtil.hideKeyboardOnTouch(this, getWindow().getDecorView());
    }

    /**
     * Sends the "acceptBuyerLastOffer" action for this buyer; the shortlistId parameter is left
     * out when isZeroOrNull reports the id, so the request then carries only the action and
     * buyerUserId.
     */
    public void acceptBuyerOffer(Integer shortlistId) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("action", "acceptBuyerLastOffer");
        postParams.put("buyerUserId", this.buyerUserId);
        if (!NumberUtilProperty.isZeroOrNull(shortlistId)) {
            postParams.put("shortlistId", String.valueOf(shortlistId));
        }
        // On response, the screen moves to the accepted state set by the acceptedInd branch of
        // loadOffers (tick shown, green status, contact button shown, offer buttons hidden)
        // without reloading the offers.
        SimpleRequestResponseTask crt = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.consumerServicing, postParams, "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject jsonResponse) throws Exception {
                        buttonMakeOffer.setVisibility(View.GONE);
                        Log.d("shortlist", "---- 2");

                        acceptBuyerOffer.setVisibility(View.GONE);
                        imageViewOfferAccptedInd.setVisibility(View.VISIBLE);
                        textViewStatus.setText("Buyer offer has been accepted by Seller.");
                        textViewStatus.setTextColor(getResources().getColor(R.color.green1));
                        buttonContactClient.setVisibility(View.VISIBLE);
                    }
                });
        crt.setCheckResponse(true);
        crt.setCloseWhenError(false);
        crt.execute();
    }

    /**
     * Fetches all offers for this shortlist and buyer, then derives every status line, price
     * colour and action button from the newest buyer offer and the newest seller offer.
     */
    public void loadOffers(Integer shortlistId) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("action", "loadOffers");
        postParams.put("buyerUserId", this.buyerUserId);
        if (!NumberUtilProperty.isZeroOrNull(shortlistId)) {
            postParams.put("shortlistId", String.valueOf(shortlistId));
        }
        SimpleRequestResponseTask crt = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.consumerServicing, postParams, "offers",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject jsonResponse) throws Exception {
                        Log.d("json ", jsonResponse.toString());
                        Type listType = new TypeToken<List<ShopcartItemOfferPO>>(){}.getType();
                        // The "offers" field of the response is read as a JSON string and parsed
                        // into the list; if the field is missing, getString throws JSONException.
                        offers = new Gson().fromJson(jsonResponse.getString("offers"), listType);
                        Collections.sort(offers, ShopcartItemOfferPO.orderByDateCreateDescComparator);
                        // Newest first: take the latest buyer offer and the latest seller offer
                        ShopcartItemOfferPO buyerOffer = null;
                        ShopcartItemOfferPO sellerOffer = null;
                        // Since the list is sorted, the first match in each loop is the latest
                        // offer of that side; either stays null when that side has no offers.
                        for (ShopcartItemOfferPO shopcartItemOfferPO : offers) {
                            if (shopcartItemOfferPO.isBuyerInd()) {
                                buyerOffer = shopcartItemOfferPO;
                                break;
                            }
                        }
                        for (ShopcartItemOfferPO shopcartItemOfferPO : offers) {
                            if (!shopcartItemOfferPO.isBuyerInd()) {
                                sellerOffer = shopcartItemOfferPO;
                                break;
                            }
                        }
                        // A buyer offer makes the accept button and status line visible; later
                        // steps may hide the accept button again once the offer is accepted.
                        if (buyerOffer != null) {
                            textViewBuyOfferPrice.setText(NumberUtilProperty.formatPriceComma(String.valueOf(buyerOffer.getOffer())));
                            textViewBuyOfferDateUpdate.setText("Updated: " + buyerOffer.getDateCreate());

                            Log.d("shortlist", "---- 1");
                            acceptBuyerOffer.setVisibility(View.VISIBLE);
                            textViewStatus.setVisibility(View.VISIBLE);

                            // Once the buyer offer carries an accepted date, its price turns green
                            // and the date line shows the acceptance date in place of the creation
                            // date.
                            if (!StringUtil.isNullOrEmpty(buyerOffer.getOfferAcceptedDate())) {
                                textViewBuyOfferPrice.setTextColor(getResources().getColor(R.color.green1));
                                textViewBuyOfferDateUpdate.setText("Updated: " + buyerOffer.getOfferAcceptedDate());
                            }

                        } else {
                            // With no buyer offer there is nothing to respond to, so the
                            // make-offer button is hidden.
                            findViewById(R.id.button_makeOffer).setVisibility(View.GONE);
                        }
                        if (sellerOffer != null) {
                            if (sellerOffer != null) {
                                textViewSellerOfferPrice.setText(NumberUtilProperty.formatPriceComma(String.valueOf(sellerOffer.getOffer())));
                                textViewSellerOfferDateUpdate.setText(sellerOffer.getDateCreate());
                                textViewSellerOfferPrice.setTextColor(getResources().getColor(R.color.red1));
                            }
                        }else{
                            // No seller offer yet: a "$-" placeholder in black and an orange
                            // "Pending from Buyer" status, which the acceptance check further down
                            // can still override.
                            textViewSellerOfferPrice.setText("$-");
                            textViewSellerOfferPrice.setTextColor(getResources().getColor(R.color.black));
                            textViewStatus.setText("Pending from Buyer");
                            textViewStatus.setTextColor(getResources().getColor(R.color.orange1));
                        }

                        if (buyerOffer != null && sellerOffer != null) {

                            // Both creation dates are parsed with the same "dd-MMM-yyyy HH:mm"
                            // pattern, so the comparison is at minute precision.
                            Date date2 = DateUtil.convert(sellerOffer.getDateCreate(), "dd-MMM-yyyy HH:mm");
                            Date date1 = DateUtil.convert(buyerOffer.getDateCreate(), "dd-MMM-yyyy HH:mm");

                            // A newer seller offer means the buyer must respond next, so all three
                            // action buttons are hidden while the actions bar itself is shown.
                            if (date2.after(date1)) {
                                //Seller offer is after Buyer offer date
                                textViewStatus.setText("Pending from Buyer");
                                textViewStatus.setTextColor(getResources().getColor(R.color.orange1));
                                layoutActions.setVisibility(View.VISIBLE);
                                buttonMakeCounterOffer.setVisibility(View.GONE);
                                buttonContactClient.setVisibility(View.GONE);
                                buttonMakeOffer.setVisibility(View.GONE);
                            }
                            // A newer buyer offer asks for acceptance or a counter offer; if both
                            // offers fall in the same minute, neither branch runs and the earlier
                            // status is kept.
                            if (date2.before(date1)) {
                                //Seller offer date is before Buyer offer
                                textViewStatus.setText("Accept Buyer Offer or Make Counter Offer");
                                textViewStatus.setTextColor(getResources().getColor(R.color.red1));
                                buttonMakeOffer.setVisibility(View.VISIBLE);
                                layoutActions.setVisibility(View.VISIBLE);
                            }
                        }
                        // Decided by the buyer offer when one exists; the seller offer's accepted
                        // date counts only when there is no buyer offer. For example, a buyer
                        // offer without an accepted date gives false even if the seller offer has
                        // one.
                        Boolean acceptedInd = (buyerOffer != null ?
                                !StringUtil.isNullOrEmpty(buyerOffer.getOfferAcceptedDate()) :
                                (sellerOffer != null && !StringUtil.isNullOrEmpty(sellerOffer.getOfferAcceptedDate())));
                        // Runs last, so an accepted offer overrides any status text and button
                        // visibility set by the date comparison above.
                        if (acceptedInd) {
                            //offer accepted
                            imageViewOfferAccptedInd.setVisibility(View.VISIBLE);
                            textViewStatus.setText("Buyer offer has been accepted by Seller.");
                            textViewStatus.setTextColor(getResources().getColor(R.color.green1));
                            buttonContactClient.setVisibility(View.VISIBLE);
                            buttonMakeOffer.setVisibility(View.GONE);
                            acceptBuyerOffer.setVisibility(View.GONE);
                        } else {
                            imageViewOfferAccptedInd.setVisibility(View.GONE);
                        }
                    }
                });
        crt.setCheckResponse(true);
        crt.setCloseWhenError(false);
        crt.execute();

    }

    /**
     * Click handler with a View parameter that opens the make-offer screen with the same extras as
     * the make-offer button, except that "size" is not sent.
     */
    public void goToMakeOffer(View view) {
        Intent toOffer = new Intent(this, ShortListMakeOffer.class);
        toOffer.putExtra("shortListPO", shortListPO);
        toOffer.putExtra("shortlistId", this.shortlistId);
        toOffer.putExtra("clientUserId", buyerUserId);
        toOffer.putExtra("projectName", projectName);
        toOffer.putExtra("viewType", viewType);
        toOffer.putExtra("price", price);
        toOffer.putExtra("clientName", clientName);


        startActivity(toOffer);
    }
}
