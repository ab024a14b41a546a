package sg.eldaza.mobile.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.AfterTextWatcher;
import sg.eldaza.mobile.component.CurrencyEditText;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * This activity edits a listing's asking price and detail fields across paged steps. It also
 * receives photo picker actions through PhotoPickerDialog.ActionsListener.
 */
public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {

    /**
     * This is the callback for a server JSON response. Implementations may throw, and the
     * exception goes back to the code that runs the request task.
     */
    public interface ServerCallResponseInterface{
        public void handleServerResponse(JSONObject jsonResponse) throws Exception;
    }

    private String askingPriceConsumers;
    private String askingPriceOptionConsumers;
    private String askingPriceOptionConsumersOthers;
    private String availableFrom;
    private LinearLayout bathroomsLayout;
    private String bedrooms;
    private String blockHouse;
    private ImageView btnClose;
    private String builtAreaSqft;
    private String builtAreaSqm;
    private Button buttonIsRoomRental;
    private Button buttonIsTakeOver;
    private Button buttonRoomType;
    private Button buttonShowXValuation;
    private Button buttonShowXValueInSearch;
    private Button buttonTenancyStatus;
    private LinearLayout citizenLayout;
    private String condition;
    private CurrencyEditText editTextAskingPriceConsumers;
    private EditText editTextAskingPriceConsumersOthers;
    private EditText editTextAvailableFrom;
    private EditText editTextTakeOverAmount;
    private CurrencyEditText editTextTenantedAmount;
    private CurrencyEditText editTextUtilitiesCost;
    private String floorLocation;
    private LinearLayout floorLocationLayout;
    private String furnished;
    private LinearLayout furnishedLayout;
    private ImageView imageViewBack;
    private boolean isRoomRental;
    private boolean isTakeOver;
    private JSONArray jsonSPRQuotaArray;
    private String landAreaSqft;
    private String leaseTerm;
    private String listingHeader;
    private ListingPO listingPoSource;
    private String noOfBathrooms;
    private View.OnClickListener onClickListenerAvailableFrom;
    private View.OnClickListener onClickListenerIsRoomRental;
    private View.OnClickListener onClickListenerIsTakeOver;
    private View.OnClickListener onClickListenerRoomType;
    private View.OnClickListener onClickListenerShowXValuation;
    private View.OnClickListener onClickListenerShowXValueInSearch;
    private View.OnClickListener onClickListenerTenancyStatus;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerAskingPriceConsumers;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerCitizenship;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerCondition;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerFloorLocation;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerFurnished;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerLeaseTerm;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerNoOfBathrooms;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerOwnerType;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerRace;
    private String ownerType;
    private String postalCode;
    private String propertyClassification;
    private String propertyType;
    private LinearLayout raceLayout;
    private RelativeLayout relativeProgressBarLayout;
    private String roomType;
    private String selectedCitizen;
    private String selectedRace;
    private Spinner spinnerAskingPriceConsumers;
    private Spinner spinnerCitizen;
    private Spinner spinnerCondition;
    private Spinner spinnerFloorLocation;
    private Spinner spinnerFurnished;
    private Spinner spinnerLeaseTerm;
    private Spinner spinnerNoOfBathrooms;
    private Spinner spinnerOwnerType;
    private Spinner spinnerRace;
    private String streetName;
    private String takeOverAmount;
    private boolean tenanted;
    private String tenantedAmount;
    private TextView textViewBathRooms;
    private TextView textViewEligibleRaces;
    private TextView textViewQualityInfoForMoreLead;
    private TextView textViewRoomRentalOrSublet;
    private TextView textViewTitle;
    private TextView textView_stepHeader;
    private TextWatcher textWatcherAskingPriceConsumers;
    private TextWatcher textWatcherAskingPriceConsumersOthers;
    private TextWatcher textWatcherTakeOverAmount;
    private TextWatcher textWatcherTenantedAmount;
    private TextWatcher textWatcherUtilitiesCost;
    private TextView textXValuation;
    private TextView textXValue;
    private String utilitiesCost;
    private ViewGroup viewGroupAskingPriceConsumersOthers;
    private ViewGroup viewGroupCondition;
    private ViewGroup viewGroupOwnerType;
    private ViewGroup viewGroupRentContainer;
    private ViewGroup viewGroupRoomRentalFieldsContainer;
    private ViewGroup viewGroupSaleContainer;
    private ViewGroup viewGroupTakeOverAmount;
    private ViewGroup viewGroupTenantedAmount;
    private LinearLayout xValueLayout;
    private String xValueString;
    private LinearLayout xvaluationLayout;
    /**
     * This holds the ids of fields currently being typed in. refreshPage leaves the text of these
     * fields untouched.
     */
    private final List<Integer> viewsDoNotRefresh;
    DecimalFormat formatter;
    private boolean isSale;
    private boolean isXvalueShow;
    private boolean isXvaluationShow;
    private String selectedCitizenLocalKey;
    private String defaultSize;
    private boolean goingNext;

    /**
     * This builds the asking-price and detail page from the page2 layout. The page's behaviour is
     * attached as a PageDataViewHandler tag under R.id.viewPager_pages.
     */
    private View initialPage3() {
        ViewGroup layout = (ViewGroup) View.inflate(this, R.layout.srxcirclesposteditlisting_page2, null);

        viewGroupRentContainer = (ViewGroup)layout.findViewById(R.id.viewGroup_rentContainer);
        viewGroupSaleContainer = (ViewGroup)layout.findViewById(R.id.viewGroup_saleContainer);

        furnishedLayout = (LinearLayout)layout.findViewById(R.id.furnishedLayout);
        floorLocationLayout =(LinearLayout) layout.findViewById(R.id.floorLocationLayout);
        bathroomsLayout = (LinearLayout)layout.findViewById(R.id.noOfBathRoomsLayout);

        viewGroupAskingPriceConsumersOthers = (ViewGroup)layout.findViewById(R.id.viewGroup_askingPriceConsumersOthers);


        viewGroupCondition = (ViewGroup)layout.findViewById(R.id.conditionLayout);
        viewGroupOwnerType = (ViewGroup)layout.findViewById(R.id.ownerTypeLayout);

        viewGroupRoomRentalFieldsContainer = (ViewGroup)layout.findViewById(R.id.viewGroup_roomRentalFieldsContainer);

        buttonIsTakeOver = (Button)layout.findViewById(R.id.button_isTakeOver);
        viewGroupTakeOverAmount = (ViewGroup)layout.findViewById(R.id.viewGroup_takeOverAmount);
        editTextTakeOverAmount = (EditText)layout.findViewById(R.id.editText_takeOverAmount);

        buttonIsRoomRental = (Button)layout.findViewById(R.id.button_isRoomRental);
        textViewRoomRentalOrSublet = (TextView)layout.findViewById(R.id.textViewRoomRentalOrSublet);
        buttonShowXValueInSearch = (Button)layout.findViewById(R.id.button_showXvalueInSearch);
        buttonShowXValuation = (Button)layout.findViewById(R.id.button_showXvaluation);

        buttonRoomType = (Button)layout.findViewById(R.id.button_roomType);
        editTextAvailableFrom = (EditText)layout.findViewById(R.id.editText_availableFrom);

        spinnerLeaseTerm = (Spinner)layout.findViewById(R.id.spinner_leaseTerm);
        editTextUtilitiesCost =(CurrencyEditText) layout.findViewById(R.id.editText_utilitiesCost);

        buttonTenancyStatus = (Button) viewGroupSaleContainer.findViewById(R.id.button_tenancyStatus);
        viewGroupTenantedAmount = (ViewGroup)layout.findViewById(R.id.viewGroup_tenantedAmount);
        editTextTenantedAmount = (CurrencyEditText)layout.findViewById(R.id.editText_tenantedAmount);
        editTextAskingPriceConsumers =(CurrencyEditText) layout.findViewById(R.id.editText_askingPriceConsumers);

        spinnerAskingPriceConsumers = (Spinner)layout.findViewById(R.id.spinner_askingPriceConsumers);
        editTextAskingPriceConsumersOthers =(EditText) layout.findViewById(R.id.editText_askingPriceConsumersOthers);
        textXValue = (TextView) layout.findViewById(R.id.textXValue);
        xValueLayout = (LinearLayout) layout.findViewById(R.id.xvalueLayout);
        textXValuation = (TextView) layout.findViewById(R.id.textXValuation);
        xvaluationLayout = (LinearLayout) layout.findViewById(R.id.xvaluationLayout);

        // The detail sections start hidden and appear once an asking price exists.
        furnishedLayout.setVisibility(View.GONE);
        floorLocationLayout.setVisibility(View.GONE);
        bathroomsLayout.setVisibility(View.GONE);
        viewGroupCondition.setVisibility(View.GONE);
        viewGroupOwnerType.setVisibility(View.GONE);
        spinnerFurnished = (Spinner)layout.findViewById(R.id.spinner_furnished);
        spinnerFloorLocation = (Spinner)layout.findViewById(R.id.spinner_floorLocation);
        spinnerNoOfBathrooms = (Spinner)layout.findViewById(R.id.spinner_noOfBathrooms);
        spinnerOwnerType = (Spinner)layout.findViewById(R.id.spinner_ownerType);
        spinnerCondition = (Spinner)layout.findViewById(R.id.spinner_condition);

        textViewBathRooms = (TextView)layout.findViewById(R.id.textViewNoOfBathroom);

        textViewEligibleRaces = (TextView) layout.findViewById(R.id.textViewEligibleRaces);
        spinnerRace = (Spinner) layout.findViewById(R.id.spinner_Seller_Race);
        spinnerCitizen = (Spinner) layout.findViewById(R.id.spinner_Seller_Citizenship);
        raceLayout = (LinearLayout)layout.findViewById(R.id.sellerRaceLayout);
        citizenLayout = (LinearLayout)layout.findViewById(R.id.sellerCitizenLayout);

        // The key arrays are read once and captured by the listeners below.
        final String [] citizenKeys = getResources().getStringArray(R.array.citizenshipKeys2);
        final String[] raceKeys = getResources().getStringArray(R.array.ethnickey);



        layout.setTag(R.id.viewPager_pages, new PageDataViewHandler() {

            @Override
            public void afterPageLoaded() {
                validateAllPreviousePages();


                // Classification "3" has one extra step in the flow, so the step total shown
                // differs.
                if(propertyClassification.equals("3"))
                {
                    textView_stepHeader.setText("Step 3 of 8");
                }
                else
                {
                    textView_stepHeader.setText("Step 3 of 7");
                }

                textViewTitle.setText("Update Listing");

                relativeProgressBarLayout.setVisibility(View.VISIBLE);
                textViewQualityInfoForMoreLead.setVisibility(View.VISIBLE);

                refreshPage();

                // propertyType must hold an integer string here, or Integer.parseInt throws. The
                // eligibility text is replaced only when the response has a non-null "success" and
                // an "eligibility" entry.
                if(CommonUtil.isHDB(Integer.parseInt(propertyType)))
                {
                    getHdbEipEligibility(new SrxCirclesPostEditListingActivity.ServerCallResponseInterface() {
                        @Override
                        public void handleServerResponse(JSONObject jsonResponse) throws Exception {
                            if (jsonResponse.has("success")
                                    && !jsonResponse.isNull("success")
                                    && jsonResponse.has("eligibility")
                                    ) {
                                // org.json's getJSONObject and getJSONArray throw on a missing
                                // key. An "eligibility" without "sellerBuyerEligibility" therefore
                                // ends the handler with an exception instead of reaching the
                                // no-data text.
                                JSONObject jsonEligibilityobj = jsonResponse.getJSONObject("eligibility");

                                if (jsonEligibilityobj != null) {
                                    jsonSPRQuotaArray = jsonEligibilityobj.getJSONArray("sellerBuyerEligibility");
                                    if (jsonSPRQuotaArray != null) {
                                        String text ="Based on the HDB Ethnic Integration Policy and SPR Quota for <b><font color='#6097F9'>"+blockHouse +" "+ streetName + "</font></b>, these are the set of buyers who are eligible.";


                                        textViewEligibleRaces.setText(Html.fromHtml(text));
                                    }
                                    else
                                    {
                                        textViewEligibleRaces.setText(getString(R.string.srxCirclesPostEditListing_hdb_epi_no_data));
                                    }
                                }
                            }
                        }
                    });
                }

                // The X value is fetched only when the page is reached by moving forward, and
                // never for classification "3". It also needs either the built area or the default
                // size to be set.
                if(goingNext)
                {
                    if(!StringUtil.isNullOrEmpty(builtAreaSqm) && !propertyClassification.equals("3"))
                    {
                        getXValueForShow();
                    }
                    else
                    {
                        if(!StringUtil.isNullOrEmpty(defaultSize) && !propertyClassification.equals("3"))
                        {
                            getXValueForShow();
                        }
                    }
                }
            }

            @Override
            public void refreshPage() {
                imageViewBack.setVisibility(View.VISIBLE);

                // The X value row is hidden while there is no value to show.
                if(StringUtil.isNullOrEmpty(xValueString))
                {
                    xValueLayout.setVisibility(View.GONE);
                }
                else
                {
                    xValueLayout.setVisibility(View.VISIBLE);
                }

                if(CommonUtil.isHDB(Integer.parseInt(propertyType))) {
                    citizenLayout.setVisibility(View.GONE);
                    raceLayout.setVisibility(View.GONE);
                    textViewEligibleRaces.setVisibility(View.GONE);
                }
                else {
                    citizenLayout.setVisibility(View.GONE);
                    raceLayout.setVisibility(View.GONE);
                    textViewEligibleRaces.setVisibility(View.GONE);
                }

                textViewEligibleRaces.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        if (jsonSPRQuotaArray == null)
                            return;
                        // The profile is joined as text, not added: race key "1" with citizenship
                        // position 2 gives "12", which parses to 12. Only profiles of 11 or more
                        // open the dialog, so race "1" with position 0 gives 10 and nothing opens.
                        String buyersProfile = selectedRace + selectedCitizenLocalKey;
                        if (!StringUtil.isNullOrEmpty(buyersProfile) && Integer.parseInt(buyersProfile) >= 11) {
                            showEipEligibility(buyersProfile);
                        }
                    }
                });

                // Listeners are created once and kept in fields, so repeated refreshes reuse them
                // instead of attaching new ones.
                if(onItemSelectedListenerRace == null)
                {
                    onItemSelectedListenerRace = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            // raceKeys must line up with the spinner entries, because the position
                            // is used directly as an index.
                            selectedRace = raceKeys[position];
                            if(!StringUtil.isNullOrEmpty(selectedRace) && !StringUtil.isNullOrEmpty(selectedCitizen) && !StringUtil.isNullOrEmpty(selectedCitizenLocalKey) && !selectedCitizenLocalKey.equals("0"))
                            {
                                textViewEligibleRaces.setVisibility(View.GONE);

                                if (jsonSPRQuotaArray == null) {
                                    textViewEligibleRaces.setText(getString(R.string.srxCirclesPostEditListing_hdb_epi_no_data));
                                }
                            }
                            else
                            {
                                textViewEligibleRaces.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    };

                    spinnerRace.setOnItemSelectedListener(onItemSelectedListenerRace);

                }



                if(onItemSelectedListenerCitizenship == null)
                {
                    onItemSelectedListenerCitizenship = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            // The local key is the spinner position as text. The check below
                            // treats position 0 as no citizenship chosen.
                            selectedCitizen = citizenKeys[position];

                            selectedCitizenLocalKey = String.valueOf(position);
                            if(!StringUtil.isNullOrEmpty(selectedRace) && !StringUtil.isNullOrEmpty(selectedCitizen)&& !StringUtil.isNullOrEmpty(selectedCitizenLocalKey) && !selectedCitizenLocalKey.equals("0"))
                            {
                                textViewEligibleRaces.setVisibility(View.GONE);

                                if (jsonSPRQuotaArray == null) {
                                    textViewEligibleRaces.setText(getString(R.string.srxCirclesPostEditListing_hdb_epi_no_data));
                                }
                            }
                            else
                            {
                                textViewEligibleRaces.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    };


                    spinnerCitizen.setOnItemSelectedListener(onItemSelectedListenerCitizenship);

                }

                // This restores the spinner from the stored key. If a key appeared more than once,
                // the last match would win. With no match, the spinner is left as it is.
                if(!StringUtil.isNullOrEmpty(selectedRace)) {
                    for(int p = 0; p<raceKeys.length; p++) {
                        if(raceKeys[p].equals(selectedRace)) {
                            spinnerRace.setSelection(p);
                        }
                    }
                }

                if(!StringUtil.isNullOrEmpty(selectedCitizen)) {
                    for(int p = 0; p<citizenKeys.length; p++) {
                        if(citizenKeys[p].equals(selectedCitizen)) {
                            spinnerCitizen.setSelection(p);
                        }
                    }
                }

                String text ="Based on the HDB Ethnic Integration Policy and SPR Quota for <b><font color='#6097F9'>"+blockHouse +" "+  streetName + "</font></b>, these are the set of buyers who are eligible.";

                textViewEligibleRaces.setText(Html.fromHtml(text));
                if(!StringUtil.isNullOrEmpty(selectedRace) && !StringUtil.isNullOrEmpty(selectedCitizen))
                {
                    textViewEligibleRaces.setVisibility(View.GONE);
                }
                else
                {
                    textViewEligibleRaces.setVisibility(View.GONE);
                }

                //Furnished
                if(onItemSelectedListenerFurnished == null) {
                    onItemSelectedListenerFurnished = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            furnished = getResources().getStringArray(R.array.srxCirclesPostEditListing_furnishedKey)[position];
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    };
                    spinnerFurnished.setOnItemSelectedListener(onItemSelectedListenerFurnished);
                }
                spinnerFurnished.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxCirclesPostEditListing_furnishedKey)), furnished));

                if(onItemSelectedListenerOwnerType == null) {
                    onItemSelectedListenerOwnerType = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            // An owner type or condition change refreshes the whole page, and
                            // refreshPage then sets the same position back on these spinners.
                            ownerType = getResources().getStringArray(R.array.srxPostCommercialListing_ownerTypeKey)[position];
                            refreshPage();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    };
                    spinnerOwnerType.setOnItemSelectedListener(onItemSelectedListenerOwnerType);
                }
                spinnerOwnerType.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxPostCommercialListing_ownerTypeKey)), ownerType));


                if(onItemSelectedListenerCondition == null) {
                    onItemSelectedListenerCondition = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            condition = getResources().getStringArray(R.array.srxPostCommercialListing_conditionKey)[position];
                            refreshPage();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    };
                    spinnerCondition.setOnItemSelectedListener(onItemSelectedListenerCondition);
                }
                spinnerCondition.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxPostCommercialListing_conditionKey)), condition));

                if(onItemSelectedListenerFloorLocation == null) {
                    onItemSelectedListenerFloorLocation = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            floorLocation = getResources().getStringArray(R.array.srxCirclesPostEditListing_floorLocationKey)[position];
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    };
                    spinnerFloorLocation.setOnItemSelectedListener(onItemSelectedListenerFloorLocation);
                }
                spinnerFloorLocation.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxCirclesPostEditListing_floorLocationKey)), floorLocation));

                if(onItemSelectedListenerNoOfBathrooms == null) {
                    onItemSelectedListenerNoOfBathrooms = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            noOfBathrooms = getResources().getStringArray(R.array.srxCirclesPostEditListing_noOfBathroomsKey)[position];
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    };
                    spinnerNoOfBathrooms.setOnItemSelectedListener(onItemSelectedListenerNoOfBathrooms);
                }
                spinnerNoOfBathrooms.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxCirclesPostEditListing_noOfBathroomsKey)), noOfBathrooms));

                viewGroupRentContainer.setVisibility(isSale? View.GONE: View.VISIBLE);

                if(onClickListenerIsTakeOver == null) {
                    onClickListenerIsTakeOver = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Switching take-over off discards the amount, so no old amount is
                            // kept once the option is cleared.
                            isTakeOver = !isTakeOver;
                            if(!isTakeOver)
                                takeOverAmount = null;
                            refreshPage();
                        }
                    };
                    buttonIsTakeOver.setOnClickListener(onClickListenerIsTakeOver);
                }
                buttonIsTakeOver.setText(isTakeOver? getString(R.string.srxCirclesPostEditListing_takeOver): getString(R.string.srxCirclesPostEditListing_notTakeOver));
                viewGroupTakeOverAmount.setVisibility(isTakeOver? View.VISIBLE: View.GONE);

                if(textWatcherTakeOverAmount == null) {
                    textWatcherTakeOverAmount = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                            // The take-over amount is kept as raw text, while the currency fields
                            // store getNumberString.
                            takeOverAmount = editTextTakeOverAmount.getText().toString();
                            // The id list tells refreshPage which field the user is typing in, and
                            // refreshPage then skips rewriting that field so its text and cursor
                            // are not reset mid-edit. Clearing first drops ids left behind by any
                            // other field.
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_takeOverAmount);
                            refreshPage();
                        }
                    };
                }
                // The watcher is detached around setText so this write does not fire
                // afterTextChanged. That callback would call refreshPage again and loop.
                if(!viewsDoNotRefresh.contains(R.id.editText_takeOverAmount)) {
                    editTextTakeOverAmount.removeTextChangedListener(textWatcherTakeOverAmount);
                    editTextTakeOverAmount.setText(takeOverAmount);
                    editTextTakeOverAmount.addTextChangedListener(textWatcherTakeOverAmount);
                }

                if(onClickListenerIsRoomRental == null) {
                    onClickListenerIsRoomRental = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // For commercial types the toggle only relabels the button. Room type
                            // is left alone and the page is not refreshed, because the room-rental
                            // fields stay hidden for commercial listings.
                            if(CommonUtil.isCommercial(Integer.parseInt(propertyType))) {
                                isRoomRental = !isRoomRental;
                                buttonIsRoomRental.setText(isRoomRental ? getString(R.string.yes) : getString(R.string.no));

                            }
                            else {
                                isRoomRental = !isRoomRental;
                                roomType = generateRoomType();
                                refreshPage();
                            }
                        }
                    };
                    buttonIsRoomRental.setOnClickListener(onClickListenerIsRoomRental);
                }

                // Commercial listings label this toggle "Sublet" and never show the room-rental
                // fields. Other types show those fields only for a rental with room rental
                // switched on.
                if(CommonUtil.isCommercial(Integer.parseInt(propertyType))) {
                    textViewRoomRentalOrSublet.setText("Sublet");
                    buttonIsRoomRental.setText(isRoomRental ? getString(R.string.yes) : getString(R.string.no));
                    viewGroupRoomRentalFieldsContainer.setVisibility(View.GONE);
                } else {
                    textViewRoomRentalOrSublet.setText("Room Rental");
                    buttonIsRoomRental.setText(isRoomRental ? getString(R.string.yes) : getString(R.string.no));
                    viewGroupRoomRentalFieldsContainer.setVisibility(isSale || !isRoomRental ? View.GONE : View.VISIBLE);
                }

                if(onClickListenerShowXValueInSearch == null) {
                    onClickListenerShowXValueInSearch = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isXvalueShow = !isXvalueShow;

                            buttonShowXValueInSearch.setText(isXvalueShow ? getString(R.string.yes) : getString(R.string.no));
                        }
                    };
                    buttonShowXValueInSearch.setOnClickListener(onClickListenerShowXValueInSearch);
                }
                buttonShowXValueInSearch.setText(isXvalueShow ? getString(R.string.yes) : getString(R.string.no));


                //XLISTING
                if(listingPoSource != null && listingPoSource.xListingInd) {
                    // Every refresh resets the display flag from the listing source before the
                    // button label is set.
                    isXvaluationShow = listingPoSource.xListingValueDisplayInd;
                    xvaluationLayout.setVisibility(View.VISIBLE);
                    // The stored value is a decimal string and is rounded to a whole number before
                    // formatting. For example, "1234567.5" becomes 1234568, because Math.round
                    // rounds halves up. A non-numeric value makes parseDouble throw.
                    String xListingValue = formatter.format(Math.round(Double.parseDouble(listingPoSource.getxListingValue())));
                    textXValuation.setText(xListingValue);

                    if(onClickListenerShowXValuation == null) {
                        onClickListenerShowXValuation = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                isXvaluationShow = !isXvaluationShow;

                                buttonShowXValuation.setText(isXvaluationShow ? getString(R.string.yes) : getString(R.string.no));
                            }
                        };

                        buttonShowXValuation.setOnClickListener(onClickListenerShowXValuation);
                    }
                    buttonShowXValuation.setText(isXvaluationShow ? getString(R.string.yes) : getString(R.string.no));
                }

                //ROOM TYPE
                if(onClickListenerRoomType == null) {
                    onClickListenerRoomType = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //Flip roomType
                            if(roomType.equals("0"))
                                roomType = "1";
                            else
                                roomType = "0";
                            refreshPage();
                        }
                    };
                    buttonRoomType.setOnClickListener(onClickListenerRoomType);
                }

                if(StringUtil.isNullOrEmpty(roomType))
                    buttonRoomType.setText(null);
                else {
                    if(roomType.equals("0"))
                        buttonRoomType.setText(R.string.master);
                    else
                        buttonRoomType.setText(R.string.common);
                }

                // Available From
                if(onClickListenerAvailableFrom == null) {
                    onClickListenerAvailableFrom = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Calendar calendar = Calendar.getInstance();
                            // A blank date is filled in before the picker opens, and the picker
                            // starts on the stored date. Parsing and writing both use the
                            // "dd/MM/yyyy" pattern, so a change to one must be made to the other.
                            if(StringUtil.isNullOrEmpty(availableFrom))
                                availableFrom = generateAvailableFrom();
                            calendar.setTime(DateUtil.convert(availableFrom, "dd/MM/yyyy"));
                            new DatePickerDialog(SrxCirclesPostEditListingActivity.this, new DatePickerDialog.OnDateSetListener(){
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    // DatePicker months are zero-based like Calendar.MONTH, so
                                    // monthOfYear is passed through unchanged.
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.set(Calendar.YEAR, year);
                                    calendar.set(Calendar.MONTH, monthOfYear);
                                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    availableFrom = DateUtil.convert(calendar.getTime(), "dd/MM/yyyy");
                                    refreshPage();
                                }
                            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                        }
                    };

                    editTextAvailableFrom.setOnClickListener(onClickListenerAvailableFrom);
                }

                // For rentals, leaseTerm and utilitiesCost are reassigned on every refresh, before
                // the lease spinner and the utilities field below are filled from them.
                if(!isSale) {
                    leaseTerm = generateLeaseTerm();
                    utilitiesCost = generateUtilitiesCost();
                }

                editTextAvailableFrom.setText(availableFrom);

                if(onItemSelectedListenerLeaseTerm == null) {
                    onItemSelectedListenerLeaseTerm = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            // An empty key at the chosen position leaves the previous lease term
                            // in place.
                            if(!StringUtil.isEmpty(getResources().getStringArray(R.array.srxCirclesPostEditListing_leaseTermKey)[position]))
                                leaseTerm = getResources().getStringArray(R.array.srxCirclesPostEditListing_leaseTermKey)[position];
                            System.out.println("Lease Term is " + leaseTerm);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    };
                    spinnerLeaseTerm.setOnItemSelectedListener(onItemSelectedListenerLeaseTerm);
                }
                spinnerLeaseTerm.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxCirclesPostEditListing_leaseTermKey)), leaseTerm));

                if(textWatcherUtilitiesCost == null) {
                    textWatcherUtilitiesCost = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                            // The utilities cost is only recorded here. Typing in this field does
                            // not refresh the page, and every refresh rewrites the field from the
                            // stored value.
                            utilitiesCost = editTextUtilitiesCost.getNumberString();
                        }
                    };
                }
                editTextUtilitiesCost.removeTextChangedListener(textWatcherUtilitiesCost);
                editTextUtilitiesCost.setText(utilitiesCost);
                editTextUtilitiesCost.addTextChangedListener(textWatcherUtilitiesCost);

                // The sale container is changed here only when an asking price exists. With no
                // price, it keeps whatever visibility the last handler set.
                if (!StringUtil.isNullOrEmpty(askingPriceConsumers)) {
                    viewGroupSaleContainer.setVisibility(isSale? View.VISIBLE: View.GONE);
                }

                if(onClickListenerTenancyStatus == null) {
                    onClickListenerTenancyStatus = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clearing the tenanted status also clears tenantedAmount.
                            tenanted = !tenanted;
                            if(!tenanted)
                                tenantedAmount = null;
                            refreshPage();
                        }
                    };
                    buttonTenancyStatus.setOnClickListener(onClickListenerTenancyStatus);
                }
                buttonTenancyStatus.setText(tenanted? getString(R.string.srxCirclesPostEditListing_tenanted): getString(R.string.srxCirclesPostEditListing_notTenanted));

                // The tenanted amount row follows the same rule: it is updated only while an
                // asking price exists.
                if (!StringUtil.isNullOrEmpty(askingPriceConsumers)) {
                    viewGroupTenantedAmount.setVisibility(tenanted? View.VISIBLE: View.GONE);
                }

                if(textWatcherTenantedAmount == null) {
                    textWatcherTenantedAmount = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                            tenantedAmount = editTextTenantedAmount.getNumberString();
                            // This watcher adds its id without clearing the list first. The list
                            // is still emptied at the end of each refresh.
                            viewsDoNotRefresh.add(R.id.editText_tenantedAmount);
                            refreshPage();
                        }
                    };
                }
                if(!viewsDoNotRefresh.contains(R.id.editText_tenantedAmount)) {
                    editTextTenantedAmount.removeTextChangedListener(textWatcherTenantedAmount);
                    editTextTenantedAmount.setText(tenantedAmount);
                    editTextTenantedAmount.addTextChangedListener(textWatcherTenantedAmount);
                }

                if(textWatcherAskingPriceConsumers == null) {
                    textWatcherAskingPriceConsumers = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                            askingPriceConsumers = editTextAskingPriceConsumers.getNumberString();
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_askingPriceConsumers);
                            // The detail sections appear only once an asking price is entered.
                            // Classification "3" shows condition, owner type, floor and bathrooms
                            // and hides furnished. Every other classification shows furnished,
                            // floor and bathrooms and hides condition and owner type.
                            if(!StringUtil.isNullOrEmpty(askingPriceConsumers))
                            {
                                if(propertyClassification.equals("3"))
                                {
                                    viewGroupCondition.setVisibility(View.VISIBLE);
                                    viewGroupOwnerType.setVisibility(View.VISIBLE);
                                    floorLocationLayout.setVisibility(View.VISIBLE);
                                    bathroomsLayout.setVisibility(View.VISIBLE);

                                    if(isSale)
                                        viewGroupSaleContainer.setVisibility(View.VISIBLE);
                                    else
                                        viewGroupRentContainer.setVisibility(View.VISIBLE);

                                    furnishedLayout.setVisibility(View.GONE);
                                }
                                else
                                {
                                    if(isSale)
                                        viewGroupSaleContainer.setVisibility(View.VISIBLE);
                                    else
                                        viewGroupRentContainer.setVisibility(View.VISIBLE);

                                    furnishedLayout.setVisibility(View.VISIBLE);
                                    floorLocationLayout.setVisibility(View.VISIBLE);
                                    bathroomsLayout.setVisibility(View.VISIBLE);

                                    viewGroupCondition.setVisibility(View.GONE);
                                    viewGroupOwnerType.setVisibility(View.GONE);
                                }
                            }
                            else
                            {
                                viewGroupSaleContainer.setVisibility(View.GONE);
                                viewGroupRentContainer.setVisibility(View.GONE);

                                furnishedLayout.setVisibility(View.GONE);
                                floorLocationLayout.setVisibility(View.GONE);
                                bathroomsLayout.setVisibility(View.GONE);
                                viewGroupCondition.setVisibility(View.GONE);
                                viewGroupOwnerType.setVisibility(View.GONE);
                            }
                            refreshPage();
                        }
                    };
                }
                if(!viewsDoNotRefresh.contains(R.id.editText_askingPriceConsumers)) {
                    editTextAskingPriceConsumers.removeTextChangedListener(textWatcherAskingPriceConsumers);
                    editTextAskingPriceConsumers.setText(askingPriceConsumers);
                    editTextAskingPriceConsumers.addTextChangedListener(textWatcherAskingPriceConsumers);

                    // These are the watcher's visibility rules again, for refreshes not driven by
                    // typing in this field. This block also sets the bathroom label to restrooms
                    // for classification "3".
                    if(!StringUtil.isNullOrEmpty(askingPriceConsumers))
                    {
                        if(propertyClassification.equals("3"))
                        {
                            viewGroupCondition.setVisibility(View.VISIBLE);
                            viewGroupOwnerType.setVisibility(View.VISIBLE);
                            floorLocationLayout.setVisibility(View.VISIBLE);
                            bathroomsLayout.setVisibility(View.VISIBLE);

                            if(isSale)
                                viewGroupSaleContainer.setVisibility(View.VISIBLE);
                            else
                                viewGroupRentContainer.setVisibility(View.VISIBLE);

                            furnishedLayout.setVisibility(View.GONE);

                            textViewBathRooms.setText(getString(R.string.restrooms));
                        }
                        else
                        {
                            if(isSale)
                                viewGroupSaleContainer.setVisibility(View.VISIBLE);
                            else
                                viewGroupRentContainer.setVisibility(View.VISIBLE);

                            furnishedLayout.setVisibility(View.VISIBLE);
                            floorLocationLayout.setVisibility(View.VISIBLE);
                            bathroomsLayout.setVisibility(View.VISIBLE);

                            viewGroupCondition.setVisibility(View.GONE);
                            viewGroupOwnerType.setVisibility(View.GONE);

                            textViewBathRooms.setText(getString(R.string.numberOfBathrooms));
                        }
                    }
                    else
                    {
                        viewGroupSaleContainer.setVisibility(View.GONE);
                        viewGroupRentContainer.setVisibility(View.GONE);

                        furnishedLayout.setVisibility(View.GONE);
                        floorLocationLayout.setVisibility(View.GONE);
                        bathroomsLayout.setVisibility(View.GONE);
                        viewGroupCondition.setVisibility(View.GONE);
                        viewGroupOwnerType.setVisibility(View.GONE);

                        textViewBathRooms.setText(getString(R.string.numberOfBathrooms));
                    }
                }

                if(onItemSelectedListenerAskingPriceConsumers == null) {
                    onItemSelectedListenerAskingPriceConsumers = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            String askingPriceOptionConsumersTemp = getResources().getStringArray(R.array.srxCirclesPostEditListing_askingPriceOptionsKey)[position];
                            // Leaving the "Others" option drops any free-text price option, so it
                            // is neither validated nor kept.
                            if(!askingPriceOptionConsumersTemp.equals("Others"))
                                askingPriceOptionConsumersOthers = null;
                            // The first callback only records the option. Later callbacks refresh
                            // only when the option actually changes, because refreshPage calls
                            // setSelection on this spinner itself and an unconditional refresh
                            // would keep repeating.
                            if(askingPriceOptionConsumers == null)
                                askingPriceOptionConsumers = askingPriceOptionConsumersTemp;
                            else {
                                if(!askingPriceOptionConsumers.equals(askingPriceOptionConsumersTemp)) {
                                    askingPriceOptionConsumers = askingPriceOptionConsumersTemp;
                                    refreshPage();
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    };
                    spinnerAskingPriceConsumers.setOnItemSelectedListener(onItemSelectedListenerAskingPriceConsumers);
                }
                spinnerAskingPriceConsumers.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxCirclesPostEditListing_askingPriceOptionsKey)), askingPriceOptionConsumers));

                if(textWatcherAskingPriceConsumersOthers == null) {
                    textWatcherAskingPriceConsumersOthers = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                            askingPriceOptionConsumersOthers = editTextAskingPriceConsumersOthers.getText().toString();
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_askingPriceConsumersOthers);
                            refreshPage();
                        }
                    };
                }
                if(!viewsDoNotRefresh.contains(R.id.editText_askingPriceConsumersOthers)) {
                    editTextAskingPriceConsumersOthers.removeTextChangedListener(textWatcherAskingPriceConsumersOthers);
                    editTextAskingPriceConsumersOthers.setText(askingPriceOptionConsumersOthers);
                    editTextAskingPriceConsumersOthers.addTextChangedListener(textWatcherAskingPriceConsumersOthers);
                }
                // The free-text box shows only while "Others" is the chosen option.
                viewGroupAskingPriceConsumersOthers.setVisibility(StringUtil.isNullOrEmpty(askingPriceOptionConsumers) || !askingPriceOptionConsumers.equals("Others") ? View.GONE : View.VISIBLE);

                // Show or hide the sale/rent details once the asking price loses focus
                editTextAskingPriceConsumers.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // This acts only for sale listings and only when the field loses focus.
                        // Rental listings keep whatever the last refresh set.
                        if(!hasFocus && isSale) {
                            if(editTextAskingPriceConsumers.getText().toString().trim().isEmpty())
                            {
                                if(isSale)
                                    viewGroupSaleContainer.setVisibility(View.GONE);
                                else
                                    viewGroupRentContainer.setVisibility(View.GONE);

                                furnishedLayout.setVisibility(View.GONE);
                                floorLocationLayout.setVisibility(View.GONE);
                                bathroomsLayout.setVisibility(View.GONE);
                            }
                            else
                            {
                                if(isSale)
                                    viewGroupSaleContainer.setVisibility(View.VISIBLE);
                                else
                                    viewGroupRentContainer.setVisibility(View.VISIBLE);

                                furnishedLayout.setVisibility(View.VISIBLE);
                                floorLocationLayout.setVisibility(View.VISIBLE);
                                bathroomsLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

                editTextAskingPriceConsumers.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Returning false on Done lets the default Done handling still run. Every
                        // other editor action is reported as consumed.
                        if(actionId == EditorInfo.IME_ACTION_DONE) {
                            if(isSale) {
                                if(editTextAskingPriceConsumers.getText().toString().trim().isEmpty())
                                {
                                    if(isSale)
                                        viewGroupSaleContainer.setVisibility(View.GONE);
                                    else
                                        viewGroupRentContainer.setVisibility(View.GONE);

                                    furnishedLayout.setVisibility(View.GONE);
                                    floorLocationLayout.setVisibility(View.GONE);
                                    bathroomsLayout.setVisibility(View.GONE);
                                }
                                else
                                {
                                    if(isSale)
                                        viewGroupSaleContainer.setVisibility(View.VISIBLE);
                                    else
                                        viewGroupRentContainer.setVisibility(View.VISIBLE);

                                    furnishedLayout.setVisibility(View.VISIBLE);
                                    floorLocationLayout.setVisibility(View.VISIBLE);
                                    bathroomsLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            return false;
                        }
                        return true;
                    }
                });

                // The list is emptied at the end of every refresh. A refresh started by anything
                // other than typing therefore rewrites every field from the stored values.
                viewsDoNotRefresh.clear();

                refreshRestViewsExceptViewPager();
            }

            @Override
            public String validateData() {
                // The header limit is 70 characters: 70 passes and 71 fails. The checks run in
                // this order and the first failure's message is returned; null means the page is
                // valid.
                if (!StringUtil.isNullOrEmpty(listingHeader) && listingHeader.length() > 70) {
                    return getString(R.string.srxCirclesPostEditListing_listingHeaderExceedsMaxChars);
                } else if (!isSale && isTakeOver && StringUtil.isNullOrEmpty(takeOverAmount)) {
                    return getString(R.string.srxCirclesPostEditListing_emptyTakeOverAmount);
                } else if (isSale && tenanted && StringUtil.isNullOrEmpty(tenantedAmount)) {
                    return getString(R.string.srxCirclesPostEditListing_emptyTenantedAmount);
                } else if (StringUtil.isNullOrEmpty(askingPriceConsumers)) {
                    return getString(R.string.srxCirclesPostEditListing_emptyAskingPrice);
                }else if(!StringUtil.isNullOrEmpty(askingPriceOptionConsumers) && askingPriceOptionConsumers.equals("Others") && StringUtil.isNullOrEmpty(askingPriceOptionConsumersOthers))
                    return getString(R.string.srxCirclesPostEditListing_emptyAskingPriceConsumersOthers);
                else if((!StringUtil.isNullOrEmpty(bedrooms) && !bedrooms.equals("0")) || (!StringUtil.isNullOrEmpty(propertyClassification)&& propertyClassification.equals("3"))) {
                    // Bedrooms must be set and not "0" unless the classification is "3". When they
                    // are, land area is required if isLandSizeCompulsory() is true. Otherwise
                    // built area is required, except for classification "3". A value of "0" counts
                    // as empty for both areas.
                    if (!isLandSizeCompulsory() && !propertyClassification.equals("3") && (StringUtil.isNullOrEmpty(builtAreaSqft) || builtAreaSqft.equals("0"))) {
                        return getString(R.string.srxCirclesPostEditListing_emptyBuiltArea);
                    } else if (isLandSizeCompulsory() && (StringUtil.isNullOrEmpty(landAreaSqft) || landAreaSqft.equals("0"))) {
                        return getString(R.string.srxCirclesPostEditListing_emptyLandArea);
                    }
                }
                else {
                    return getString(R.string.srxCirclesPostEditListing_emptyBedrooms);
                }
                return null;
            }

            public void showEipEligibility(String str) {

                // The dialog opens with a fullscreen theme and no title. Its window is then shrunk
                // to wrap its content.
                final Dialog dialog = new Dialog(SrxCirclesPostEditListingActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.spr_quota_dialog);

                WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
                wmlp.copyFrom(dialog.getWindow().getAttributes());
                wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(wmlp);

                String[] tempresult = getResources().getStringArray(R.array.ethnic_plus_citizenship_key);
                String[] tempresultlabel = getResources().getStringArray(R.array.ethnic_plus_citizenship_value);

                String sRaceKeys[] = getResources().getStringArray(R.array.ethnickey);
                String sEthnicList[] = getResources().getStringArray(R.array.ethnic);

                String sCitizenKeys[] = getResources().getStringArray(R.array.citizenshipKeys2);
                String sCitizenList[] = getResources().getStringArray(R.array.citizenship2);

                String str2 = "";

                TextView tvsellername = (TextView) dialog.findViewById(R.id.textViewSeller);
                TextView tvEligiblityText = (TextView) dialog.findViewById(R.id.textViewEligibility_seller_address);

                // The seller profile text is the race label, then a space and the citizenship
                // label. Each label is found by matching the key in parallel key and label arrays.
                for(int i=0; i< sRaceKeys.length;i++){
                    if(sRaceKeys[i].equals(selectedRace)) {
                        str2 += sEthnicList[i];
                    }
                }

                for(int i=0; i< sCitizenKeys.length;i++){
                    if(sCitizenKeys[i].equals(selectedCitizen)){
                        str2 += " "+sCitizenList[i];
                    }
                }

                tvsellername.setText(Html.fromHtml("Seller's Profile - <font color='#173862'>"+ str2 + "</font>"));
                tvEligiblityText.setText(Html.fromHtml("Based on the HDB Ethnic Integration Policy and SPR Quota for <b><font color='#6097F9'>"+blockHouse +" "+  streetName + "</font></b>, these are the set of buyers who are eligible."));

                Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                TableLayout tableLayout = (TableLayout) dialog.findViewById(R.id.spr_quota_tableview);

                try {
                    if(jsonSPRQuotaArray!=null){
                        // Existing rows are cleared before the header, so the table holds only
                        // this profile's rows.
                        tableLayout.removeAllViewsInLayout();

                        TableRow trheader = new TableRow(SrxCirclesPostEditListingActivity.this);
                        TextView fb = new TextView(SrxCirclesPostEditListingActivity.this);
                        fb.setText("Buyer");
                        fb.setBackgroundColor(getResources().getColor(R.color.darkblue));
                        fb.setTextColor(getResources().getColor(R.color.white));
                        fb.setPadding(5, 5, 5, 5);

                        TextView fb1 = new TextView(SrxCirclesPostEditListingActivity.this);
                        fb1.setText("Eligible");
                        fb1.setBackgroundColor(getResources().getColor(R.color.darkblue));
                        fb1.setTextColor(getResources().getColor(R.color.white));
                        fb1.setPadding(5, 5, 5, 5);

                        trheader.addView(fb);
                        trheader.addView(fb1);
                        tableLayout.addView(trheader);

                        // Each row of jsonSPRQuotaArray lines up by index with
                        // ethnic_plus_citizenship_key, and only the row whose key equals the
                        // seller profile is drawn. Inside that row, entry j is labelled with key
                        // and label j of the same arrays. Both resource arrays and the server
                        // array must keep the same order and length.
                        for(int i=0; i< tempresult.length; i++) {
                            if(tempresult[i].equalsIgnoreCase(str))
                            {
                                // getJSONArray throws a JSONException when the server array has
                                // fewer rows than the key array at this index.
                                JSONArray jsonarry = jsonSPRQuotaArray.getJSONArray(i);
                                for(int j=0; j< jsonarry.length(); j++)
                                {
                                    String value = jsonarry.getString(j);
                                    String key = tempresult[j];

                                    String label = tempresultlabel[j];

                                    trheader = new TableRow(SrxCirclesPostEditListingActivity.this);
                                    fb = new TextView(SrxCirclesPostEditListingActivity.this);
                                    fb.setText(label);
                                    fb.setTextColor(getResources().getColor(R.color.black));

                                    ImageView img = new ImageView(SrxCirclesPostEditListingActivity.this);

                                    // A value of "1" marks the buyer eligible; any other value
                                    // shows a cross.
                                    if(value.equals("1"))
                                    {
                                        img.setImageResource(R.drawable.correct_mark);
                                    }
                                    else
                                    {
                                        img.setImageResource(R.drawable.red_cross);
                                    }

                                    trheader.addView(fb);
                                    trheader.addView(img);
                                    tableLayout.addView(trheader);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A JSON error is printed, and the dialog still opens with whatever rows were
                    // added before it.
                    e.printStackTrace();
                }

                dialog.show();

            }

            @Override
            public boolean showNextPageArrow() {
                // The next arrow shows only when validateData returns null or an empty message.
                return StringUtil.isNullOrEmpty(validateData());
            }

        });

        return layout;
    }

    // Fetches the HDB ethnic integration eligibility for the current postal code
    private void getHdbEipEligibility( final ServerCallResponseInterface responseHandler)
    {
        // Without a postal code no request is made and the handler is never called.
        if(StringUtil.isNullOrEmpty(postalCode))
            return;

        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getHdbEipEligibilityData");
        params.put("postalCode", postalCode);



        new SimpleRequestResponseTask(
                this,
                PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke",
                params,
                "",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject jsonResponse) throws Exception {

                        // The handler receives the parsed response unchanged. Checking its keys is
                        // left to the handler.
                        responseHandler.handleServerResponse(jsonResponse);
                    }
                }).execute();
    }



}
