package sg.eldaza.mobile.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.Arrays;
import java.util.List;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.AfterTextWatcher;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;

/**
 * Activity that edits a listing across pages. Each page's root view carries a PageDataViewHandler
 * that moves values between the widgets and the String fields below.
 */
public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {
    private EditText editTextElectricitySupply;
    private Spinner spinnerElectricitySupply;
    private Spinner spinnerElectricityPhase;
    private EditText editTextCeilingHeight;
    private EditText editTextFloorLoading;
    private EditText editTextParkingFees;
    private EditText editTextNoOfParkingLots;
    private EditText editTextNoOfPassengerLifts;
    private EditText editTextNoOfCargoLifts;
    private EditText editTextMaxLiftCapacity;
    private Spinner spinnerMaxLiftCapacity;
    private Spinner spinnerAirConditioning;
    private Spinner spinnerAirConRental;
    private EditText editTextAirConOperatingHr;

    private ViewGroup viewGroupAirConRental;

    private TextView textView_stepHeader;

    private TextWatcher textWatcherElectricitySupply;
    private TextWatcher textWatcherCeilingHeight;
    private TextWatcher textWatcherFloorLoading;
    private TextWatcher textWatcherParkingFees;
    private TextWatcher textWatcherNoOfParkingLots;
    private TextWatcher textWatcherNoOfPassengerLifts;
    private TextWatcher textWatcherNoOfCargoLifts;
    private TextWatcher textWatcherMaxLiftCapacity;
    private TextWatcher textWatcherAirConditioningOperationHr;

    private AdapterView.OnItemSelectedListener onItemSelectedListenerElectricitySupply;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerElectricityPhase;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerMaxLiftCapacity;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerAirConditioning;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerAirConRental;

    private String propertyClassification;
    private boolean isSale;

    /**
     * eSupply, ePhase, mLiftCapacity, airConditioning and airConRental hold keys picked from
     * spinners. electricitySupply, maxLiftCapacity and the other plain names hold the raw text
     * typed into the matching EditText.
     */
    private String eSupply;
    private String ePhase;
    private String electricitySupply;
    private String ceilingHeight;
    private String floorLoading;
    private String parkingFees;
    private String noOfParkingLots;
    private String noOfPassengerLifts;
    private String noOfCargoLifts;
    private String maxLiftCapacity;
    private String mLiftCapacity;
    private String airConditioning;
    private String airConRental;
    private String airConditioningOperationHr;

    /**
     * Ids of EditTexts that the next refreshPage must not overwrite. Every text watcher clears the
     * list before adding its own id, so it holds at most one id: the field the user last typed in.
     */
    private final List<Integer> viewsDoNotRefresh;

    /**
     * Builds the commercial-only page. Widgets are bound to fields here, and all listeners are
     * attached lazily on the first refreshPage.
     */
    private View initialPageCommercialOnly() {
        ViewGroup rootView = (ViewGroup) View.inflate(this, R.layout.srx_commercial_listing_only_step, null);

        editTextElectricitySupply = (EditText) rootView.findViewById(R.id.editText_electricitySupply);
        spinnerElectricitySupply = (Spinner) rootView.findViewById(R.id.spinner_electricitySupply);
        spinnerElectricityPhase = (Spinner) rootView.findViewById(R.id.spinner_electricityPhase);

        editTextCeilingHeight = (EditText) rootView.findViewById(R.id.editText_ceilingHeight);

        editTextFloorLoading = (EditText) rootView.findViewById(R.id.editText_floorLoading);

        editTextNoOfParkingLots = (EditText) rootView.findViewById(R.id.editText_noOfParkingLots);

        editTextParkingFees = (EditText) rootView.findViewById(R.id.editText_parkingFees);

        editTextNoOfPassengerLifts = (EditText) rootView.findViewById(R.id.editText_noOfPassengerLifts);

        editTextNoOfCargoLifts = (EditText) rootView.findViewById(R.id.editText_noOfCargoLifts);

        editTextMaxLiftCapacity = (EditText) rootView.findViewById(R.id.editText_maxLiftCapacity);
        spinnerMaxLiftCapacity = (Spinner) rootView.findViewById(R.id.spinner_maxLiftCapacity);

        spinnerAirConditioning = (Spinner) rootView.findViewById(R.id.spinner_airConditioning);
        spinnerAirConRental = (Spinner) rootView.findViewById(R.id.spinner_airConRental);

        editTextAirConOperatingHr = (EditText) rootView.findViewById(R.id.editText_airConditioningHours);

        viewGroupAirConRental = (ViewGroup) rootView.findViewById(R.id.airConRentalLayout);

        // The handler is stored on the root view under the viewPager_pages id. Code that has the
        // page view can get it back with getTag using that same id.
        rootView.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
            @Override
            public void afterPageLoaded() {
                // propertyClassification is dereferenced here, so it must be non-null before the
                // page loads.
                validateAllPreviousePages();
                if (propertyClassification.equals("3")) {
                    textView_stepHeader.setText("Step 5 of 8");
                }
                editTextElectricitySupply.requestFocus();
                // The first refresh creates and attaches every watcher and listener and copies the
                // stored values into the widgets.
                refreshPage();
            }

            // Pushes every stored value back into its widget. Text watchers and spinner listeners
            // call this after each change, so it has to be safe to re-enter.
            @Override
            public void refreshPage() {
                if (textWatcherElectricitySupply == null) {
                    textWatcherElectricitySupply = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            electricitySupply = editTextElectricitySupply.getText().toString();
                            // Only the field being typed in is skipped on this refresh. Rewriting
                            // its text while the user types would reset the content and the cursor
                            // under them.
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_electricitySupply);
                            refreshPage();
                        }
                    };
                }
                // Spinner listeners never clear viewsDoNotRefresh. After a spinner change, the
                // last-typed field stays skipped and is not rewritten from its stored value.
                if (!viewsDoNotRefresh.contains(R.id.editText_electricitySupply)) {
                    // setText fires afterTextChanged. Removing the watcher first stops the stored
                    // value from being echoed back and refreshPage from recursing without end.
                    editTextElectricitySupply.removeTextChangedListener(textWatcherElectricitySupply);
                    editTextElectricitySupply.setText(electricitySupply);
                    editTextElectricitySupply.addTextChangedListener(textWatcherElectricitySupply);
                }

                // The listener is created and attached only once, so repeated refreshes don't keep
                // re-registering it.
                if (onItemSelectedListenerElectricitySupply == null) {
                    onItemSelectedListenerElectricitySupply = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // position indexes the key array directly. That array must list keys
                            // in the same order as the spinner's displayed entries and be at least
                            // as long.
                            eSupply = getResources().getStringArray(R.array.srxPostCommercialListing_electricitySupplyKey)[position];
                            refreshPage();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                    spinnerElectricitySupply.setOnItemSelectedListener(onItemSelectedListenerElectricitySupply);
                }
                // The selection is set to the key just stored, so a refresh started by this
                // spinner asks for the position it already shows.
                spinnerElectricitySupply.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxPostCommercialListing_electricitySupplyKey)), eSupply));

                if (onItemSelectedListenerElectricityPhase == null) {
                    onItemSelectedListenerElectricityPhase = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Same position-to-key rule as above, here for the electricityPhase
                            // key array.
                            ePhase = getResources().getStringArray(R.array.srxPostCommercialListing_electricityPhaseKey)[position];
                            refreshPage();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                    spinnerElectricityPhase.setOnItemSelectedListener(onItemSelectedListenerElectricityPhase);
                }
                spinnerElectricityPhase.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxPostCommercialListing_electricityPhaseKey)), ePhase));

                if (textWatcherCeilingHeight == null) {
                    textWatcherCeilingHeight = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            ceilingHeight = editTextCeilingHeight.getText().toString();
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_ceilingHeight);
                            refreshPage();
                        }
                    };
                }
                if (!viewsDoNotRefresh.contains(R.id.editText_ceilingHeight)) {
                    editTextCeilingHeight.removeTextChangedListener(textWatcherCeilingHeight);
                    editTextCeilingHeight.setText(ceilingHeight);
                    editTextCeilingHeight.addTextChangedListener(textWatcherCeilingHeight);
                }

                if (textWatcherFloorLoading == null) {
                    textWatcherFloorLoading = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            floorLoading = editTextFloorLoading.getText().toString();
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_floorLoading);
                            refreshPage();
                        }
                    };
                }
                if (!viewsDoNotRefresh.contains(R.id.editText_floorLoading)) {
                    editTextFloorLoading.removeTextChangedListener(textWatcherFloorLoading);
                    editTextFloorLoading.setText(floorLoading);
                    editTextFloorLoading.addTextChangedListener(textWatcherFloorLoading);
                }

                if (textWatcherNoOfParkingLots == null) {
                    textWatcherNoOfParkingLots = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            noOfParkingLots = editTextNoOfParkingLots.getText().toString();
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_noOfParkingLots);
                            refreshPage();
                        }
                    };
                }
                if (!viewsDoNotRefresh.contains(R.id.editText_noOfParkingLots)) {
                    editTextNoOfParkingLots.removeTextChangedListener(textWatcherNoOfParkingLots);
                    editTextNoOfParkingLots.setText(noOfParkingLots);
                    editTextNoOfParkingLots.addTextChangedListener(textWatcherNoOfParkingLots);
                }

                if (textWatcherParkingFees == null) {
                    textWatcherParkingFees = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            parkingFees = editTextParkingFees.getText().toString();
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_parkingFees);
                            refreshPage();
                        }
                    };
                }
                if (!viewsDoNotRefresh.contains(R.id.editText_parkingFees)) {
                    editTextParkingFees.removeTextChangedListener(textWatcherParkingFees);
                    editTextParkingFees.setText(parkingFees);
                    editTextParkingFees.addTextChangedListener(textWatcherParkingFees);
                }

                if (textWatcherNoOfPassengerLifts == null) {
                    textWatcherNoOfPassengerLifts = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            noOfPassengerLifts = editTextNoOfPassengerLifts.getText().toString();
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_noOfPassengerLifts);
                            refreshPage();
                        }
                    };
                }
                if (!viewsDoNotRefresh.contains(R.id.editText_noOfPassengerLifts)) {
                    editTextNoOfPassengerLifts.removeTextChangedListener(textWatcherNoOfPassengerLifts);
                    editTextNoOfPassengerLifts.setText(noOfPassengerLifts);
                    editTextNoOfPassengerLifts.addTextChangedListener(textWatcherNoOfPassengerLifts);
                }

                if (textWatcherNoOfCargoLifts == null) {
                    textWatcherNoOfCargoLifts = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            noOfCargoLifts = editTextNoOfCargoLifts.getText().toString();
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_noOfCargoLifts);
                            refreshPage();
                        }
                    };
                }
                if (!viewsDoNotRefresh.contains(R.id.editText_noOfCargoLifts)) {
                    editTextNoOfCargoLifts.removeTextChangedListener(textWatcherNoOfCargoLifts);
                    editTextNoOfCargoLifts.setText(noOfCargoLifts);
                    editTextNoOfCargoLifts.addTextChangedListener(textWatcherNoOfCargoLifts);
                }

                if (textWatcherMaxLiftCapacity == null) {
                    textWatcherMaxLiftCapacity = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            maxLiftCapacity = editTextMaxLiftCapacity.getText().toString();
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_maxLiftCapacity);
                            refreshPage();
                        }
                    };
                }
                if (!viewsDoNotRefresh.contains(R.id.editText_maxLiftCapacity)) {
                    editTextMaxLiftCapacity.removeTextChangedListener(textWatcherMaxLiftCapacity);
                    editTextMaxLiftCapacity.setText(maxLiftCapacity);
                    editTextMaxLiftCapacity.addTextChangedListener(textWatcherMaxLiftCapacity);
                }

                if (onItemSelectedListenerMaxLiftCapacity == null) {
                    onItemSelectedListenerMaxLiftCapacity = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The spinner key goes into mLiftCapacity. The typed number stays
                            // separately in maxLiftCapacity.
                            mLiftCapacity = getResources().getStringArray(R.array.srxPostCommercialListing_maxLiftCapacityKey)[position];
                            refreshPage();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                    spinnerMaxLiftCapacity.setOnItemSelectedListener(onItemSelectedListenerMaxLiftCapacity);
                }
                spinnerMaxLiftCapacity.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxPostCommercialListing_maxLiftCapacityKey)), mLiftCapacity));

                if (onItemSelectedListenerAirConditioning == null) {
                    onItemSelectedListenerAirConditioning = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Same position-to-key rule, here for the airConKey array.
                            airConditioning = getResources().getStringArray(R.array.srxPostCommercialListing_airConKey)[position];
                            refreshPage();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                    spinnerAirConditioning.setOnItemSelectedListener(onItemSelectedListenerAirConditioning);
                }
                spinnerAirConditioning.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxPostCommercialListing_airConKey)), airConditioning));

                // airConditioning is dereferenced here, so it must hold a key before this refresh
                // runs.
                viewGroupAirConRental.setVisibility((airConditioning.equals("3")) ? View.VISIBLE : View.GONE);
                // This call runs second, so its visibility, based only on isSale, is the one that
                // takes effect.
                viewGroupAirConRental.setVisibility(isSale ? View.GONE : View.VISIBLE);
                // Unlike the other spinners, this selection is applied before the listener is
                // attached. On the first refresh, this setSelection happens with no listener in
                // place yet.
                spinnerAirConRental.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxPostCommercialListing_airConRentelKey)), airConRental));
                if (onItemSelectedListenerAirConRental == null) {
                    onItemSelectedListenerAirConRental = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The key array is read by position, so it must stay in step with the
                            // air-con rental spinner's entries.
                            airConRental = getResources().getStringArray(R.array.srxPostCommercialListing_airConRentelKey)[position];
                            refreshPage();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                    spinnerAirConRental.setOnItemSelectedListener(onItemSelectedListenerAirConRental);
                }

                if (textWatcherAirConditioningOperationHr == null) {
                    textWatcherAirConditioningOperationHr = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            airConditioningOperationHr = editTextAirConOperatingHr.getText().toString();
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_airConditioningHours);
                            refreshPage();
                        }
                    };
                }
                if (!viewsDoNotRefresh.contains(R.id.editText_airConditioningHours)) {
                    editTextAirConOperatingHr.removeTextChangedListener(textWatcherAirConditioningOperationHr);
                    editTextAirConOperatingHr.setText(airConditioningOperationHr);
                    editTextAirConOperatingHr.addTextChangedListener(textWatcherAirConditioningOperationHr);
                }
            }

            // The next-page arrow is shown when validateData returns null or an empty message.
            @Override
            public boolean showNextPageArrow() {
                String errorMsg = validateData();
                return StringUtil.isNullOrEmpty(errorMsg);
            }

            // Always returns null, so this page never blocks the next-page arrow.
            @Override
            public String validateData() {
                return null;
            }
        });
        return rootView;
    }

    /**
     * Per-page contract: afterPageLoaded runs when the page is shown, refreshPage syncs widgets
     * from the stored fields, and validateData returns an error message or null/empty when the
     * page is acceptable.
     */
    private interface PageDataViewHandler {
        void afterPageLoaded();

        void refreshPage();

        boolean showNextPageArrow();

        String validateData();
    }
}
