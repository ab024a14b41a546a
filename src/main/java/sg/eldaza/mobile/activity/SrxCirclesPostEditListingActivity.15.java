package sg.eldaza.mobile.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.AfterTextWatcher;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;

public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {

    private String fromType = "";

    private ImageView imageViewBack;
    private TextView textViewTitle;
    private TextView textView_stepHeader;
    private RelativeLayout relativeProgressBarLayout;
    private TextView textViewQualityInfoForMoreLead;

    private ViewGroup viewGroupFloorUnitContainer;
    private CheckBox checkBoxIsUnique;
    private ViewGroup viewGroupNotLandedUniqueContainer;
    private EditText editTextFloor;
    private EditText editTextUnit;
    private TextView textViewLandedUnique;
    private TextView textViewBedrooms;
    private String bedrooms;
    private TextView textViewBuiltArea;
    private TextView textViewLandArea;
    private EditText editTextBuiltArea;
    private EditText editTextLandArea;
    private EditText editTextFloorArea;
    private ViewGroup viewGroupLandArea;
    private ViewGroup viewGroupBuiltArea;
    private ViewGroup viewGroupCommercialArea;
    private boolean isLandedRent;

    private final List<Integer> viewsDoNotRefresh;
    private LinearLayout linearLayoutBedrooms;
    private boolean isRoomRental;
    private String floorAreaSqft;
    private String builtAreaSqft;
    private String builtAreaSqm;
    private String landAreaSqft;
    private String landAreaSqm;
    private String floor;
    private String unit;

    private boolean isDisplayUnitNoPrivateCircles;
    private boolean isLanded;
    private boolean isUnique;
    private boolean isSale;
    private String propertyClassification;
    private String propertyType;
    AlertDialog.Builder builder;
    private boolean goingNext;

    private AdapterView.OnItemSelectedListener onItemSelectedListenerBedrooms;
    private Spinner spinnerBedrooms;
    private TextWatcher textWatcherFloor;
    private TextWatcher textWatcherUnit;
    private TextWatcher textWatcherLandArea;
    private TextWatcher textWatcherFloorArea;
    private TextWatcher textWatcherBuiltArea;
    private View.OnClickListener onClickListenerIsUnique;

    /**
     * Each page carries one of these. validateData returns an error message, or null when the page
     * is complete.
     */
    private interface PageDataViewHandler {
        String validateData();

        void afterPageLoaded();

        void refreshPage();

        boolean showNextPageArrow();
    }

    private View initialPage2() {
        // Inflates this step's page, caches its views in fields so the handler and listeners below
        // share them, and stores the handler on the page as a tag under the viewPager_pages id.
        ViewGroup viewGroupPage = (ViewGroup) View.inflate(this, R.layout.srxcirclesposteditlisting_page3, null);

        viewGroupNotLandedUniqueContainer = (ViewGroup) viewGroupPage.findViewById(R.id.viewGroup_notLandedUniqueContainer);
        checkBoxIsUnique = (CheckBox) viewGroupPage.findViewById(R.id.checkBox_isUnique);
        viewGroupFloorUnitContainer = ((ViewGroup) viewGroupPage.findViewById(R.id.viewGroup_unitFloorContainer));
        editTextFloor = (EditText) viewGroupPage.findViewById(R.id.editText_floor);
        editTextUnit = (EditText) viewGroupPage.findViewById(R.id.editText_unit);
        textViewLandedUnique = (TextView) viewGroupPage.findViewById(R.id.textView_landedUnique);

        textViewBedrooms = ((TextView) viewGroupPage.findViewById(R.id.textView_bedrooms));
        spinnerBedrooms = (Spinner) viewGroupPage.findViewById(R.id.spinner_bedrooms);
        viewGroupLandArea = ((ViewGroup) viewGroupPage.findViewById(R.id.viewGroup_landArea));
        textViewLandArea = (TextView) viewGroupPage.findViewById(R.id.textView_landArea);
        editTextLandArea = (EditText) viewGroupPage.findViewById(R.id.editText_landArea);
        textViewBuiltArea = (TextView) viewGroupPage.findViewById(R.id.textView_builtArea);
        editTextBuiltArea = (EditText) viewGroupPage.findViewById(R.id.editText_builtArea);
        linearLayoutBedrooms = (LinearLayout) viewGroupPage.findViewById(R.id.layoutBedrooms);
        viewGroupCommercialArea = (ViewGroup) viewGroupPage.findViewById(R.id.commercial_floorAreaLayout);
        viewGroupBuiltArea = (ViewGroup) viewGroupPage.findViewById(R.id.builtAreaLayout);
        editTextFloorArea = (EditText) viewGroupPage.findViewById(R.id.editText_floorArea);

        // The handler is read back from the page view through this tag, so the key must match
        // wherever the tag is looked up.
        viewGroupPage.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
            @Override
            public String validateData() {

                boolean isLanded = isLandedByPropertyType();
                // Checks run in order and only the first failure is reported. Floor and unit are
                // required only for non-landed listings marked unique.
                if (!isLanded && isUnique && StringUtil.isNullOrEmpty(floor)) {
                    return getString(R.string.srxCirclesPostEditListing_emptyFloor);
                } else if (!isLanded && isUnique && StringUtil.isNullOrEmpty(unit)) {
                    return getString(R.string.srxCirclesPostEditListing_emptyUnit);
                } else if ((StringUtil.isNullOrEmpty(bedrooms) || bedrooms.equals("0")) && (StringUtil.isNullOrEmpty(propertyClassification) || !propertyClassification.equals("3"))) {
                    return getString(R.string.srxCirclesPostEditListing_emptyBedrooms);

                } else if (!isLandSizeCompulsory() && !propertyClassification.equals("3") && (StringUtil.isNullOrEmpty(builtAreaSqft) || builtAreaSqft.equals("0"))) {
                    return getString(R.string.srxCirclesPostEditListing_emptyBuiltArea);

                } else if (isLandedRent && (StringUtil.isNullOrEmpty(builtAreaSqft) || builtAreaSqft.equals("0"))) {
                    return getString(R.string.srxCirclesPostEditListing_emptyBuiltArea);

                } else if (isLandSizeCompulsory() && (StringUtil.isNullOrEmpty(landAreaSqft) || landAreaSqft.equals("0"))) {
                    return getString(R.string.srxCirclesPostEditListing_emptyLandArea);

                } else if ((propertyClassification.equals("3")) && (StringUtil.isNullOrEmpty(floorAreaSqft) || floorAreaSqft.equals("0"))) {
                    return "Please input the floor area";
                }
                return null;
            }

            @Override
            public boolean showNextPageArrow() {
                // The next arrow shows only when validateData returns no message.
                return StringUtil.isNullOrEmpty(validateData());
            }


            @Override
            public void afterPageLoaded() {
                validateAllPreviousePages();

                boolean isLanded = isLandedByPropertyType();

                // The adapter must be set before refreshPage, because the selection there indexes
                // into the key array that matches this adapter. Landed and commercial types use
                // the list without studio.
                if (CommonUtil.isLanded(Integer.parseInt(propertyType)) || CommonUtil.isCommercial(Integer.parseInt(propertyType))) {
                    ArrayAdapter adapter = new ArrayAdapter(SrxCirclesPostEditListingActivity.this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.bedroomWithoutStudioValue));
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerBedrooms.setAdapter(adapter);
                } else {
                    ArrayAdapter adapter = new ArrayAdapter(SrxCirclesPostEditListingActivity.this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.bedroomListingValue));
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerBedrooms.setAdapter(adapter);
                }

                refreshPage();

                // This runs after refreshPage, so the isUnique default for print classifieds
                // reaches the checkbox only on the next refresh.
                if (goingNext && !StringUtil.isNullOrEmpty(fromType)) {

                    if (fromType.equals("update")) {
                        getSizeofAddress();

                    } else if (fromType.equals("draft")) {
                        getSizeofAddress();

                    } else if (fromType.equals("createPrintClassifieds")) {
                        isUnique = !isLanded;
                    }
                }
            }

            @Override
            public void refreshPage() {
                if (propertyClassification.equals("3")) {
                    // Classification "3" adds one step to the flow, so the total shown is 8
                    // instead of 7.
                    textView_stepHeader.setText("Step 2 of 8");
                } else {
                    textView_stepHeader.setText("Step 2 of 7");
                }

                textViewTitle.setText("Update Listing");
                imageViewBack.setVisibility(View.VISIBLE);
                relativeProgressBarLayout.setVisibility(View.VISIBLE);

                textViewQualityInfoForMoreLead.setVisibility(View.VISIBLE);

                // These setters replace any previous listener, so calling them on every refresh
                // does not stack them. Finishing the unit field triggers a size lookup for the
                // address.
                editTextUnit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                            getSizeofAddress();
                        }
                        return false;
                    }
                });

                editTextUnit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            getSizeofAddress();
                        }
                    }
                });

                // This assigns the activity field, not a local, and the lines below read the new
                // value.
                isLanded = isLandedByPropertyType();

                if (propertyClassification.equals("3")) {
                    viewGroupCommercialArea.setVisibility(View.VISIBLE);
                    viewGroupBuiltArea.setVisibility(View.GONE);
                } else {
                    viewGroupBuiltArea.setVisibility(View.VISIBLE);
                    viewGroupCommercialArea.setVisibility(View.GONE);
                }

                viewGroupNotLandedUniqueContainer.setVisibility(isLanded ? View.GONE : View.VISIBLE);

                // Listeners and watchers are created once and kept in fields. Later refreshes then
                // reuse the same instance instead of building a new one.
                if (onClickListenerIsUnique == null) {
                    onClickListenerIsUnique = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            isUnique = checkBoxIsUnique.isChecked();

                            // Unticking unique clears floor and unit, so validation and saved data
                            // don't keep values for fields the user turned off.
                            if (!isUnique) {
                                floor = null;
                                unit = null;
                            }

                            isDisplayUnitNoPrivateCircles = generateIsDisplayUnitNoPrivateCircles();

                            refreshPage();
                        }
                    };

                    checkBoxIsUnique.setOnClickListener(onClickListenerIsUnique);
                }

                checkBoxIsUnique.setChecked(isUnique);


                viewGroupFloorUnitContainer.setEnabled(isUnique);

                if (textWatcherFloor == null) {
                    textWatcherFloor = new AfterTextWatcher() {

                        @Override
                        public void afterTextChanged(Editable s) {
                            floor = editTextFloor.getText().toString();
                            // Recording its own field id keeps the refresh from rewriting the text
                            // being typed into. That rewrite would move the cursor and fire this
                            // watcher again.
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_floor);
                            refreshPage();
                        }
                    };
                }

                if (!viewsDoNotRefresh.contains(R.id.editText_floor)) {
                    // The watcher is detached around setText, so that writing the stored value
                    // does not count as a user edit and start another refresh.
                    editTextFloor.removeTextChangedListener(textWatcherFloor);
                    editTextFloor.setText(floor);
                    editTextFloor.addTextChangedListener(textWatcherFloor);
                }

                if (textWatcherUnit == null) {
                    textWatcherUnit = new AfterTextWatcher() {

                        @Override
                        public void afterTextChanged(Editable s) {
                            unit = editTextUnit.getText().toString();
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_unit);
                            refreshPage();
                        }
                    };
                }

                if (!viewsDoNotRefresh.contains(R.id.editText_unit)) {
                    editTextUnit.removeTextChangedListener(textWatcherUnit);
                    editTextUnit.setText(unit);
                    editTextUnit.addTextChangedListener(textWatcherUnit);
                }

                textViewLandedUnique.setVisibility(isLanded ? View.VISIBLE : View.GONE);

                if (StringUtil.isNullOrEmpty(propertyClassification) || !propertyClassification.equals("3")) {
                    textViewBedrooms.setText(R.string.srxCirclesPostEditListing_bedroomsStar);
                    linearLayoutBedrooms.setVisibility(View.VISIBLE);
                } else {
                    textViewBedrooms.setText(R.string.bedrooms);
                    linearLayoutBedrooms.setVisibility(View.GONE);
                }

                if (onItemSelectedListenerBedrooms == null) {
                    onItemSelectedListenerBedrooms = new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            if (CommonUtil.isLanded(Integer.parseInt(propertyType)) || CommonUtil.isCommercial(Integer.parseInt(propertyType))) {
                                // The key arrays must line up by position with the value arrays
                                // used by the adapters in afterPageLoaded.
                                bedrooms = getResources().getStringArray(R.array.bedroomWithoudStidoKey)[position];
                            } else {
                                bedrooms = getResources().getStringArray(R.array.bedroomListingKey)[position];
                            }

                            // Focus moves on to the next area field that is actually visible.
                            if (viewGroupLandArea.getVisibility() == View.VISIBLE) {
                                editTextLandArea.requestFocus();
                            } else {
                                editTextBuiltArea.requestFocus();
                            }
                            refreshPage();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    };
                    spinnerBedrooms.setOnItemSelectedListener(onItemSelectedListenerBedrooms);
                }
                // Any exception here, such as NumberFormatException from a non-numeric
                // propertyType, leaves the spinner on its current selection.
                try {
                    if (CommonUtil.isLanded(Integer.parseInt(propertyType)) || CommonUtil.isCommercial(Integer.parseInt(propertyType))) {
                        spinnerBedrooms.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.bedroomWithoudStidoKey)), bedrooms));
                    } else {
                        spinnerBedrooms.setSelection(StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.bedroomListingKey)), bedrooms));
                    }
                } catch (Exception e) {
                }
                viewGroupLandArea.setVisibility(isLandedByPropertyType() ? View.VISIBLE : View.GONE);

                // This local shadows the unit field (the unit number), which is not changed here.
                String unit = isHdbByPropertyClassification() ? getString(R.string.sqm) : getString(R.string.sqft);
                // The star marks land area as required only when land size is compulsory.
                String text = getString(R.string.landArea) + "(" + unit + ")" + (isLandSizeCompulsory() ? "*" : "");
                textViewLandArea.setText(text);

                if (textWatcherLandArea == null) {
                    textWatcherLandArea = new AfterTextWatcher() {

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Both units are kept in step, because validation reads only the sqft
                            // value while HDB listings are typed in sqm. DecimalFormat("###")
                            // rounds to a whole number, so 1076.39 is stored as "1076". The text
                            // must parse as a number, or parseDouble throws NumberFormatException.
                            if (isHdbByPropertyClassification()) {
                                landAreaSqm = editTextLandArea.getText().toString();
                                if (StringUtil.isNullOrEmpty(landAreaSqm)) {
                                    landAreaSqft = "";
                                } else {
                                    landAreaSqft = new DecimalFormat("###").format(StringUtil.sqmToSqft(Double.parseDouble(landAreaSqm)));
                                }
                            } else {
                                landAreaSqft = editTextLandArea.getText().toString();
                                if (StringUtil.isNullOrEmpty(landAreaSqft)) {
                                    landAreaSqm = "";
                                } else {
                                    landAreaSqm = new DecimalFormat("###").format(StringUtil.sqftToSqm(Double.parseDouble(landAreaSqft)));
                                }
                            }
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_landArea);
                            refreshPage();
                        }
                    };
                }

                if (!viewsDoNotRefresh.contains(R.id.editText_landArea)) {
                    editTextLandArea.removeTextChangedListener(textWatcherLandArea);
                    editTextLandArea.setText(isHdbByPropertyClassification() ? landAreaSqm : landAreaSqft);
                    editTextLandArea.addTextChangedListener(textWatcherLandArea);
                }

                unit = isHdbByPropertyClassification() ? getString(R.string.sqm) : getString(R.string.sqft);
                // For a landed rental, built area is always starred and isLandedRent turns on its
                // check in validateData. Otherwise the star shows only when land size is not
                // compulsory, and room rentals label the field as bedroom area.
                if (isLanded && !isSale && !isRoomRental) { // landed rent
                    text = getString(R.string.builtArea) + "(" + unit + ") *";
                    isLandedRent = true;
                } else {
                    text = (isSale || !isRoomRental ? getString(R.string.builtArea) : getString(R.string.bedroomArea)) + "(" + unit + ")" + (isLandSizeCompulsory() ? "" : "*");
                    isLandedRent = false;
                }

                textViewBuiltArea.setText(text);
                // Landed listings repeat the size lookup on every refresh.
                if (isLanded) {
                    getSizeofAddress();
                }

                if (textWatcherFloorArea == null) {
                    textWatcherFloorArea = new AfterTextWatcher() {

                        @Override
                        public void afterTextChanged(Editable s) {

                            // For classification "3" the floor area is the same value as
                            // builtAreaSqft. This watcher does not refresh the page.
                            floorAreaSqft = editTextFloorArea.getText().toString();
                            builtAreaSqft = floorAreaSqft;
                        }
                    };
                }

                // Floor area is reloaded from builtAreaSqft on every refresh.
                floorAreaSqft = builtAreaSqft;
                editTextFloorArea.setText(builtAreaSqft);
                editTextFloorArea.addTextChangedListener(textWatcherFloorArea);

                if (textWatcherBuiltArea == null) {
                    textWatcherBuiltArea = new AfterTextWatcher() {

                        @Override
                        public void afterTextChanged(Editable s) {

                            if (isHdbByPropertyClassification()) {
                                builtAreaSqm = editTextBuiltArea.getText().toString();
                                if (StringUtil.isNullOrEmpty(builtAreaSqm)) {
                                    builtAreaSqft = "";
                                } else {
                                    builtAreaSqft = new DecimalFormat("###").format(StringUtil.sqmToSqft(Double.parseDouble(builtAreaSqm)));
                                }
                            } else {
                                builtAreaSqft = editTextBuiltArea.getText().toString();
                                if (StringUtil.isNullOrEmpty(builtAreaSqft)) {
                                    builtAreaSqm = "";
                                } else {
                                    builtAreaSqm = new DecimalFormat("###").format(StringUtil.sqftToSqm(Double.parseDouble(builtAreaSqft)));
                                }
                            }
                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_builtArea);
                            refreshPage();
                        }
                    };
                }
                if (!viewsDoNotRefresh.contains(R.id.editText_builtArea)) {
                    editTextBuiltArea.removeTextChangedListener(textWatcherBuiltArea);
                    editTextBuiltArea.setText(isHdbByPropertyClassification() ? builtAreaSqm : builtAreaSqft);
                    editTextBuiltArea.addTextChangedListener(textWatcherBuiltArea);
                }

                // Cleared after each pass, so the next refresh triggered from elsewhere rewrites
                // every field again.
                viewsDoNotRefresh.clear();

                refreshRestViewsExceptViewPager();
            }
        });

        return viewGroupPage;
    }

}
