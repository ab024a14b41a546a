/*
 * Drives a listings search menu: a keyword box with grouped server suggestions, pickers for
 * amenities or schools, property types, MRT stations, districts and HDB towns, and a
 * current-location search started by a button or by shaking the device. Each path writes its
 * criteria into the shared HomeSearchCriteriaPO hPO, then opens AdvancedSearchActivity, or for a
 * shake the results screen directly. Picker results come back through onActivityResult, and most
 * of them replace hPO with a fresh object, which drops criteria set earlier. Location lookups
 * report to gotLocation or gotNoLocation; a fix is turned into an address by a server request
 * before searching. Sensor listeners are registered in onResume and removed in onPause, onStop and
 * onDestroy.
 */
package sg.eldaza.mobile.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.AutoCompleteAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CurrentLocationProvider;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AddressResultPo;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * setViews, getParametersFromIntent and getRootLayout override BaseActivity members; subclasses
 * must supply goToSearch.
 */
public abstract class SearchMenuBaseActivity2 extends BaseActivity implements
        CurrentLocationProvider.OnLocationResult, SensorEventListener {

    private AutoCompleteTextView textViewKeyword;
    private TextView textViewTypes;
    private TextView textViewCurrentLocation;
    private ImageView searchIcon;

    private RadioButton rbSale;

    /**
     * Read from the launch intent; when true the title changes and a shake search limits results
     * to owner postings with a wider set of sub types.
     */
    protected boolean FSBO_Only = false;
    protected boolean Show_Search = false;

    protected boolean showCommercial;
    /**
     * Starts empty, so the first property type picker gets a zero-length selection; replaced by
     * the array the picker returns on each OK result.
     */
    String[] selectedPropertyTypeList = new String[0];
    /**
     * Mirrors the suggestion list in the keyword box, with a null at each group header position so
     * its indexes line up with the adapter's items.
     */
    private final List<AddressResultPo> searchResult = new ArrayList<AddressResultPo>();

    private static final String PARAM_SELECTED_PROPERTY_TYPE = "selectedPropertyType";
    private static final String PARAM_SEARCH_PROPERTY_TYPES = "searchPropertyTypes";
    private static final String ACTION_FIND_LOCATION_WITH_GEO_INFO = "findPostalCodeForCurrentLocation";

    String selectedAmenitiesIds = "";
    private static final int REQUEST_CODE_SELECT_AMENITY = 1;
    private static final int REQUEST_CODE_SELECT_PROPERTY_TYPE = 2;
    private static final int REQUEST_CODE_SELECT_MRT = 3;
    private static final int REQUEST_CODE_SELECT_DISTRICTS = 4;
    private static final int REQUEST_CODE_SELECT_HDB_TOWNS = 5;
    /**
     * Request codes for an AdvancedSearchActivity opened from a district or HDB estate suggestion;
     * when it returns, onActivityResult reopens the matching picker whatever the result code.
     */
    private static final int REQUEST_CODE_BACK_DISTRICTS = 10;
    private static final int REQUEST_CODE_BACK_HDB_TOWNS = 11;

    String cdResearchSubTypes = "";

    /**
     * Criteria shared by every path here and sent on as the SearchCriteria extra; several handlers
     * replace it with a new instance rather than editing it, so fields set before are lost.
     */
    HomeSearchCriteriaPO hPO = new HomeSearchCriteriaPO();

    /**
     * Progress dialog shared by the shake and button location lookups; each lookup overwrites it,
     * and gotLocation, onResume and onStop dismiss it if still showing.
     */
    ProgressDialog pd;
    /**
     * Components from the previous throttled accelerometer sample; their sum is compared with the
     * current sum to measure a shake.
     */
    private float last_x;
    private float last_y;
    private float last_z;
    /**
     * -1 lets the first sensor event pass the 100 ms throttle; as the last_ values start at 0 and
     * the elapsed time is then huge, that first speed is far below the threshold.
     */
    private long lastUpdate = -1;
    /**
     * Set once a shake has asked for a location; gotLocation reads it to choose the direct results
     * screen over AdvancedSearchActivity.
     */
    private boolean shakeCall = false;
    /**
     * Set while a shake-started location lookup is pending, so further shakes do not start
     * another; cleared in gotLocation, gotNoLocation and when starting the lookup throws.
     */
    private boolean isLocationChecking = false;

    /**
     * Compared with the scaled speed from onSensorChanged, that is summed acceleration change per
     * millisecond times 10000.
     */
    private static final int SHAKE_THRESHOLD = 2500;
    String projectType;
    SensorManager sensorMgr;

    Sensor accSensor;
    Sensor magnetSensor;
    CurrentLocationProvider currentLocationProvider;
    /**
     * Latest accelerometer values; magnetometer events leave it unchanged.
     */
    float[] gravity;
    float[] geoMagnetic;
    private float x;
    private float y;
    private float z;

    String result;

    /**
     * Expects the launching intent to carry extras; each flag defaults to false when its key is
     * absent.
     */
    @Override
    void getParametersFromIntent() {
        showCommercial = getIntent().getExtras().getBoolean("showCommercial",
                false);

        FSBO_Only = getIntent().getExtras().getBoolean("FSBO_Only", false);
    }

    /**
     * Removes both sensor listeners so shake detection stops while paused; onResume looks the
     * sensors up again.
     */
    @Override
	protected void onPause() {
        super.onPause();

        Log.d("Activity", "onPause");
        sensorMgr.unregisterListener(this, accSensor);
        sensorMgr.unregisterListener(this, magnetSensor);
        accSensor = null;
        magnetSensor = null;
    }

    /**
     * Repeats the sensor removal and also dismisses a progress dialog still showing from a
     * location lookup.
     */
    @Override
	protected void onStop() {
        super.onStop();

        sensorMgr.unregisterListener(this, accSensor);
        sensorMgr.unregisterListener(this, magnetSensor);
        accSensor = null;
        magnetSensor = null;

        Log.d("Activity", "onStop");
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    @Override
	protected void onDestroy() {
        super.onDestroy();

        Log.d("Activity", "Destory");
        sensorMgr.unregisterListener(this, accSensor);
        sensorMgr.unregisterListener(this, magnetSensor);
        accSensor = null;
        magnetSensor = null;
    }

    /**
     * Fetches the sensor service and both default sensors on every resume, pairing with the
     * removal in onPause; the accelerometer, whose values drive shake detection, is registered at
     * the faster game rate.
     */
    @Override
	protected void onResume() {
        super.onResume();
        Log.d("Activity", "onResume" + shakeCall);

        sensorMgr = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        accSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorMgr.registerListener(this, accSensor,
                SensorManager.SENSOR_DELAY_GAME);
        sensorMgr.registerListener(this, magnetSensor,
                SensorManager.SENSOR_DELAY_NORMAL);

        // Closes a dialog still showing from an earlier lookup.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * Besides wiring views and listeners, this starts the amenity download, so each call issues
     * that request again.
     */
    @Override
    void setViews() {

        writeAmenitiesToSharedPreference(SearchMenuBaseActivity2.this);

        textViewKeyword = (AutoCompleteTextView) this
                .findViewById(R.id.textview_keyword);
        textViewTypes = (TextView) this
                .findViewById(R.id.textview_selected_property);
        textViewCurrentLocation = (TextView) this
                .findViewById(R.id.textview_gps_location);

        rbSale = (RadioButton) findViewById(R.id.rbSale);
        // Stores the sale flag as the string true or false on the current hPO; a later picker
        // result that replaces hPO loses it until the button is toggled again.
        rbSale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    hPO.setIsSale("true");
                } else {
                    hPO.setIsSale("false");
                }
            }

        });

        searchIcon = (ImageView) findViewById(R.id.searchImageView);
        // Keyword search with the box text; the radius is not touched here, so a radius set by an
        // earlier suggestion pick stays on hPO.
        searchIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String keywordSearch = textViewKeyword.getText().toString();
                hPO.setSearchType("keyword");
                hPO.setSearchText(keywordSearch);
                goToAdvancedSearch("KEYWORD", 0);

            }

        });

        SearchTextWatcher stw = new SearchTextWatcher();
        // The same view as textViewKeyword, looked up again by id.
        AutoCompleteTextView acTextViewKeyword = (AutoCompleteTextView) findViewById(R.id.textview_keyword);

        android.widget.AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent,
                    View view, int position, long id) {
                // Runs for every click, including a click on a group header, which then does
                // nothing more.
                UIUtil.removeKeyboard(
                        SearchMenuBaseActivity2.this, textViewKeyword);

                String searchCategory = null;

                // the group headers of the suggestion list are its type names, not suggestions
                AddressResultPo picked = parent.getItemAtPosition(position) instanceof AddressResultPo ? (AddressResultPo) parent.getItemAtPosition(position) : null;
                // picked is null for a header row, since only suggestion rows are AddressResultPo
                // objects.
                if (picked != null) {
                    searchCategory = picked.type;
                    textViewKeyword.setText(picked.displayText);

                    // Condo, commercial and landed picks search by keyword with radius 0 on the
                    // current hPO; HDB estates and districts start a fresh hPO with the picked id
                    // and open the search for a result; any other type searches by keyword with
                    // radius 2. Example: a DISTRICT item with id 9 goes to
                    // goToAdvancedSearchFromDistrict and request code 10.
                    if ("CONDO".equalsIgnoreCase(searchCategory)
                            || "COMMERCIAL".equalsIgnoreCase(searchCategory)
                            || "LANDED".equalsIgnoreCase(searchCategory)) {
                        hPO.setRadiusInKm("0");
                        String keywordSearch = textViewKeyword.getText()
                                .toString();
                        hPO.setSearchType("keyword");
                        hPO.setSearchText(keywordSearch);
                        goToAdvancedSearch("KEYWORD", 0);
                    } else if ("HDB_ESTATE".equalsIgnoreCase(searchCategory)) {
                        String hdbId = picked.id;
                        goToAdvancedSearchFromHDB(hdbId);
                    } else if ("DISTRICT".equalsIgnoreCase(searchCategory)) {
                        String districtId = picked.id;
                        goToAdvancedSearchFromDistrict(districtId);
                    } else {
                        hPO.setRadiusInKm("2");
                        hPO.setSearchType("keyword");
                        String keywordSearch = textViewKeyword.getText().toString();
                        hPO.setSearchText(keywordSearch);
                        goToAdvancedSearch("KEYWORD", 0);
                    }

                    // Runs after the next screen is started; setting the text again also fires
                    // SearchTextWatcher, which requests suggestions when the text is four or more
                    // characters.
                    textViewKeyword.setText(picked
                            .displayText);
                }
            }
        };

        acTextViewKeyword.addTextChangedListener(stw);
        acTextViewKeyword.setOnItemClickListener(itemClickListener);

        // Title bar
        TitleBar2 tb = (TitleBar2) findViewById(R.id.titlebar2);
        if (FSBO_Only == true) {
            tb.setTitle("FSBO/FRBO Listings");
        } else {
            tb.setTitle(getResources().getString(R.string.main_Listings));
        }
        tb.setActionText("Search");
        // The title bar action sends hPO as it stands without copying the box text into
        // searchText; the text travels only as the keywordText extra.
        View.OnClickListener action = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToAdvancedSearch("KEYWORD", 0);
            }

        };

        tb.setActionHandler(action);

    }

    /**
     * Fetches grouped location suggestions as the keyword changes. Example: abc trims to three
     * characters, so it only becomes hPO's searchText; abcd sends a request with query abcd and
     * source listingSearch. Each qualifying edit sends its own request.
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

            final String searchText = s.toString().trim();

            if (searchText.length() >= 4) {

                Map<String, String> p = new HashMap<String, String>();
                p.put("query", searchText);
                p.put("source", "listingSearch");

                SimpleRequestResponseTask task = new SimpleRequestResponseTask(
                        SearchMenuBaseActivity2.this, PackageUtil
                                .getBaseUrl(SearchMenuBaseActivity2.this)
                                + "/common/autolocation.suggestions", p,
                        "entries",
                        new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                            @Override
                            public void handleResponse(JSONObject jobj)
                                    throws Exception {
                                // Gson parses the entries string into AddressResultPo objects; an
                                // empty list leaves the current adapter and searchResult as they
                                // were.
                                Type type = new TypeToken<List<AddressResultPo>>() {
                                }.getType();
                                List<AddressResultPo> addressEntries = null;
                                Gson gson = new Gson();
                                String json = jobj.getString("entries");
                                addressEntries = gson.fromJson(json,
                                        type);

                                if (!addressEntries.isEmpty()) {
                                    searchResult.clear();
                                    List<Object> lstItem = new ArrayList<Object>();

                                    // Groups are keyed in a HashMap, so their display order
                                    // follows the map's iteration, not the order the server sent.
                                    Map<String, List<AddressResultPo>> entryMap = new HashMap<String, List<AddressResultPo>>();

                                    // group the suggestions by their type
                                    List<AddressResultPo> entryList;
                                    for (AddressResultPo a : addressEntries) {
                                        if (!entryMap.containsKey(a.type)) {
                                            entryList = new ArrayList<AddressResultPo>();
                                            entryList.add(a);
                                            entryMap.put(a.type, entryList);
                                        } else {
                                            entryMap.get(a.type).add(a);
                                        }
                                    }

                                    // Each group adds its type name as a header, then its entries.
                                    // Example: CONDO a, DISTRICT b, CONDO c yields CONDO, a, c,
                                    // DISTRICT, b (group order may differ), while searchResult
                                    // gets null, a, c, null, b.
                                    for (Map.Entry<String, List<AddressResultPo>> entry : entryMap
                                            .entrySet()) {

                                        lstItem.add(entry.getKey());
                                        lstItem.addAll(entry.getValue());

                                        System.out.printf("Key : %s and Value: %s %n", entry.getKey(), entry.getValue());

                                        searchResult.add(null);
                                        searchResult.addAll(entry.getValue());

                                    }

                                    // A new adapter is built for each response and set on the box.
                                    AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(
                                            SearchMenuBaseActivity2.this, lstItem);
                                    textViewKeyword.setAdapter(autoCompleteAdapter);

                                    autoCompleteAdapter.notifyDataSetChanged();
                                }
                            }
                        }).setCloseWhenError(false).setShowProgressBar(false);

                task.execute();
            } else {
                hPO.setSearchText(searchText);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

    }

    // Shake detection: a shake starts a search by current location
    @Override
    public void onSensorChanged(SensorEvent event) {

        // Events from both sensors run this method: only accelerometer events refresh gravity, but
        // either kind can pass the 100 ms throttle and advance lastUpdate.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values.clone();
        }

        long curTime = System.currentTimeMillis();

        if ((curTime - lastUpdate) > 100) {
            long diffTime = (curTime - lastUpdate);
            lastUpdate = curTime;

            if (gravity != null) {

                for (int i = 0; i < gravity.length; i++) {

                    if (i == 0) {
                        x = gravity[0];
                    }
                    if (i == 1) {
                        y = gravity[1];
                    }
                    if (i == 2) {
                        z = gravity[2];
                    }
                }

                // Change in summed x, y and z per elapsed millisecond, scaled by 10000. Example: a
                // sum change of 30 over 101 ms gives about 2970, above 2500, so it is a shake; 20
                // over 101 ms gives about 1980 and is not.
                float speed = Math.abs(x + y + z - last_x - last_y - last_z)
                        / diffTime * 10000;

                if (speed > SHAKE_THRESHOLD) {
                    Log.d("sensor", "shake detected w/ speed: " + speed);

                    // shakeCall stays true until gotLocation, gotNoLocation or a failure clears
                    // it, while isLocationChecking blocks a second lookup while one is pending.
                    if (!shakeCall) {
                        shakeCall = true;
                    }

                    if (shakeCall && !isLocationChecking) {

                        currentLocationProvider = new CurrentLocationProvider(
                                this, this);
                        pd = new ProgressDialog(SearchMenuBaseActivity2.this);
                        // If showing the dialog or starting the lookup throws, both flags are
                        // cleared so a later shake can try again, and the location label shows GPS
                        // as unavailable.
                        try {
                            pd = ProgressDialog.show(
                                    SearchMenuBaseActivity2.this,
                                    getString(R.string.pleaseWait),
                                    getString(R.string.checkingCurrentLocation));
                            pd.setCancelable(true);
                            isLocationChecking = true;
                            currentLocationProvider.getLocation();
                        } catch (Exception e) {
                            pd.dismiss();
                            shakeCall = false;
                            isLocationChecking = false;
                            textViewCurrentLocation
                                    .setText(getResources()
                                            .getString(
                                                    R.string.GPSUnavailable));
                            textViewCurrentLocation.setVisibility(View.VISIBLE);
                            Toast toast = Toast
                                    .makeText(
                                            this,
                                            "Location Services Unavailable! Go to Setting > Location > Turn on Location",
                                            Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }
                // The previous values update on every throttled sample, shake or not, so each
                // comparison spans at least one throttle interval.
                last_x = x;
                last_y = y;
                last_z = z;
            }
        }
    }

    /**
     * Lifestyles and schools share SelectAmenityActivity, told apart by amenityType 2 and 1; both
     * are gated by checkSubscription.
     */
    public void selectLifestyles(View view) {
        if (checkSubscription()) {
            goToSelectAmenity(2);
        } else {
            UIUtil.getAlertDialog(this, "Agent Connect",
                    getString(R.string.subscription_alert)).show();
        }
    }

    public void selectSchools(View view) {
        if (checkSubscription()) {
            goToSelectAmenity(1);
        } else {
            UIUtil.getAlertDialog(this, "Agent Connect",
                    getString(R.string.subscription_alert)).show();
        }
    }

    /**
     * Both amenity types return under REQUEST_CODE_SELECT_AMENITY.
     */
    public void goToSelectAmenity(int amenityType) {
        Intent i = new Intent(this, SelectAmenityActivity.class);
        i.putExtra("amenityType", amenityType);

        startActivityForResult(i, REQUEST_CODE_SELECT_AMENITY);
    }

    /**
     * Sends hPO's current district ids as the keys extra.
     */
    public void selectDistricts(View view) {
        if (checkSubscription()) {
            Intent i = new Intent(this, SelectDistrictActivity.class);
            i.putExtra("isDistrict", true);
            i.putExtra("keys", hPO.getSelectedDistrictIds());
            startActivityForResult(i, REQUEST_CODE_SELECT_DISTRICTS);
        } else {
            UIUtil.getAlertDialog(this, "Agent Connect",
                    getString(R.string.subscription_alert)).show();
        }
    }

    /**
     * Unlike the district picker, this one is not gated by checkSubscription.
     */
    public void selectHDBTowns(View view) {
        Intent i = new Intent(this, SelectDistrictActivity.class);
        i.putExtra("isDistrict", false);
        i.putExtra("keys", hPO.getSelectedHdbTownIds());
        startActivityForResult(i, REQUEST_CODE_SELECT_HDB_TOWNS);
    }

    /**
     * False for a missing or empty subscription type and for HRH; any other non-empty value
     * passes.
     */
    boolean checkSubscription() {
        String subType = UserDao.getSubscriptionType(this);
        if (StringUtil.isNullOrEmpty(subType)) {
            return false;
        }
        if (subType.equals("HRH")) {
            return false;
        }
        return true;
    }

    /**
     * Button-started lookup: gated by subscription and, unlike the shake path, leaves shakeCall
     * and isLocationChecking unchanged, so gotLocation takes the AdvancedSearchActivity route
     * unless shakeCall is already true.
     */
    public void getCurrentLocation(View view) {
        if (checkSubscription()) {
            CurrentLocationProvider currentLocationProvider = new CurrentLocationProvider(
                    this, this);
            pd = new ProgressDialog(SearchMenuBaseActivity2.this);
            try {
                pd = ProgressDialog.show(SearchMenuBaseActivity2.this,
                        getString(R.string.pleaseWait),
                        getString(R.string.checkingCurrentLocation));
                pd.setCancelable(true);
                currentLocationProvider.getLocation();
            } catch (Exception e) {
                // On failure an alert points to location settings instead of the toast the shake
                // path shows.
                pd.dismiss();
                textViewCurrentLocation.setText(getResources().getString(
                        R.string.GPSUnavailable));
                textViewCurrentLocation.setVisibility(View.VISIBLE);
                this.showAlertDialog(
                        getResources().getString(R.string.GPSUnavailable),
                        getResources().getString(
                                R.string.goToLocationSetting));
            }
        } else {
            UIUtil.getAlertDialog(this, "Agent Connect",
                    getString(R.string.subscription_alert)).show();
        }
    }

    /**
     * Request codes differ, so at most one branch of each OK/cancel group matches a call; the back
     * codes are checked separately and ignore the result code.
     */
    @Override
	protected void onActivityResult(int requestCode, int responseCode,
            Intent data) {

        System.out.println("requestCode " + requestCode + " responseCode "
                + responseCode);

        // Edits the current hPO rather than replacing it, so earlier criteria stay, while the
        // search type becomes feature and the text is emptied.
        if (requestCode == REQUEST_CODE_SELECT_AMENITY
                && responseCode == RESULT_OK) {
            String ids = data.getStringExtra("selectedAmenityIds");
            hPO.setSelectedAmenitiesIds(ids);

            hPO.setSearchType("feature");
            hPO.setSearchText("");
            hPO.setOrderCriteria("default");
            Log.d("AMENITY OR SCHOOL IDS", ids);
            goToAdvancedSearch("LIFESTYLE", 0);
        } else if (requestCode == REQUEST_CODE_SELECT_PROPERTY_TYPE
                && responseCode == RESULT_OK) {
            // Replacing hPO discards the sale flag, ids and text set earlier.
            hPO = new HomeSearchCriteriaPO();
            hPO.setCdResearchSubTypes(data
                    .getStringExtra(PARAM_SEARCH_PROPERTY_TYPES));

            if (hPO.getCdResearchSubTypes().length() == 0) {
                // no type selected: search all residential sub types
                hPO.setCdResearchSubTypes("6,7,5,8,10,1,2,3,16,17,4,18,19");
            }

            Log.d("PROPERTY SUBTYPES", hPO.getCdResearchSubTypes());

            selectedPropertyTypeList = data
                    .getStringArrayExtra(PARAM_SELECTED_PROPERTY_TYPE);
            // Example: three picked types show 3 Selected; an empty array shows Any.
            if (selectedPropertyTypeList.length > 0) {
                textViewTypes.setText(selectedPropertyTypeList.length
                        + " Selected");
            } else {
                textViewTypes.setText("Any");
            }

            goToAdvancedSearch("prop", 0);

        } else if (requestCode == REQUEST_CODE_SELECT_MRT
                && responseCode == RESULT_OK) {
            String ids = data.getStringExtra("ids");
            hPO = new HomeSearchCriteriaPO();
            hPO.setSelectedAmenitiesIds(ids);
            hPO.setSearchType("feature");
            hPO.setSearchText("");
            hPO.setOrderCriteria("default");
            Log.d("MRT IDS", ids);
            goToAdvancedSearch("MRT", 0);
        } else if (requestCode == REQUEST_CODE_SELECT_MRT
                && responseCode == RESULT_CANCELED) {
            // A cancelled MRT pick clears the amenity ids on the current hPO, the field the MRT
            // result also fills.
            hPO.setSelectedAmenitiesIds("");
        }

        if (requestCode == REQUEST_CODE_SELECT_DISTRICTS
                && responseCode == RESULT_OK) {
            // Districts set channelsFilter to 1; the HDB branch below does not.
            hPO = new HomeSearchCriteriaPO();
            hPO.setSelectedDistrictIds(data.getStringExtra("selectedIds"));
            hPO.setChannelsFilter("1");
            hPO.setOrderCriteria("default");
            Log.d("DISTRICT IDS", hPO.getSelectedDistrictIds());
            goToAdvancedSearch("DISTRICTS", 0);
        } else if (requestCode == REQUEST_CODE_SELECT_DISTRICTS
                && responseCode == RESULT_CANCELED) {
            hPO.setSelectedDistrictIds("");
        }

        if (requestCode == REQUEST_CODE_SELECT_HDB_TOWNS
                && responseCode == RESULT_OK) {
            hPO = new HomeSearchCriteriaPO();
            hPO.setSelectedHdbTownIds(data.getStringExtra("selectedIds"));
            Log.d("HDB TOWN IDS", hPO.getSelectedHdbTownIds());
            hPO.setOrderCriteria("default");
            goToAdvancedSearch("HDB", 0);
        } else if (requestCode == REQUEST_CODE_SELECT_HDB_TOWNS
                && responseCode == RESULT_CANCELED) {
            hPO.setSelectedHdbTownIds("");
        }

        // Reached when a search opened from a district or HDB suggestion returns; the district
        // reopen goes through selectDistricts, so it is still subject to checkSubscription.
        if (requestCode == REQUEST_CODE_BACK_DISTRICTS) {
            selectDistricts(null);
        } else if (requestCode == REQUEST_CODE_BACK_HDB_TOWNS) {
            selectHDBTowns(null);
        }

    }

    /**
     * A fresh hPO holds only the picked ids and channel filter 1; the search opens for result code
     * 10, so its return reopens the district picker.
     */
    protected void goToAdvancedSearchFromDistrict(String districtIds) {
        hPO = new HomeSearchCriteriaPO();
        hPO.setSelectedDistrictIds(districtIds);
        hPO.setChannelsFilter("1");
        Log.d("DISTRICT IDS", hPO.getSelectedDistrictIds());
        goToAdvancedSearch("DISTRICTS", REQUEST_CODE_BACK_DISTRICTS);
    }

    /**
     * Same as the district path but with HDB town ids, no channel filter, and code 11.
     */
    protected void goToAdvancedSearchFromHDB(String hdbTownIds) {
        hPO = new HomeSearchCriteriaPO();
        hPO.setSelectedHdbTownIds(hdbTownIds);
        Log.d("HDB TOWN IDS", hPO.getSelectedHdbTownIds());
        goToAdvancedSearch("HDB", REQUEST_CODE_BACK_HDB_TOWNS);
    }

    /**
     * Sets displayHDB and displayDistrict to the opposite of showCommercial and displayCommercial
     * to it, and sends the previous selection array.
     */
    public void selectPropertyType(View view) {
        Intent inte = new Intent(this,
                RefineSearchSelectPropertyActivity.class);
        inte.putExtra("displayHDB", !showCommercial);
        inte.putExtra("displayDistrict", !showCommercial);
        inte.putExtra("displayCommercial", showCommercial);

        inte.putExtra(RefineSearchSelectPropertyActivity.ISListing, true);

        inte.putExtra(PARAM_SELECTED_PROPERTY_TYPE, selectedPropertyTypeList);
        startActivityForResult(inte, REQUEST_CODE_SELECT_PROPERTY_TYPE);
    }

    /**
     * Same extras as the two-argument overload except landMarkSearchOpt.
     */
    public void goToAdvancedSearch(View view) {
        String cell = this.textViewKeyword.getText().toString();
        Intent intent = new Intent(SearchMenuBaseActivity2.this,
                AdvancedSearchActivity.class);
        intent.putExtra("keywordText", cell);
        intent.putExtra("showCommercial", showCommercial);
        intent.putExtra("SearchCriteria", hPO);
        intent.putExtra("FSBO_Only", FSBO_Only);
        startActivity(intent);
    }

    /**
     * requestCode 0 means no result is expected. Any other value becomes the request code, which
     * onActivityResult uses to reopen a picker.
     */
    public void goToAdvancedSearch(String landMarkSearchOpt, int requestCode) {
        // keywordText carries the raw box text, which can differ from hPO's searchText.
        String cell = this.textViewKeyword.getText().toString();
        Intent intent = new Intent(SearchMenuBaseActivity2.this,
                AdvancedSearchActivity.class);
        intent.putExtra("keywordText", cell);
        intent.putExtra("showCommercial", showCommercial);
        intent.putExtra("SearchCriteria", hPO);
        intent.putExtra("FSBO_Only", FSBO_Only);
        intent.putExtra("landMarkSearchOpt", landMarkSearchOpt);
        if (requestCode == 0) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Takes the keyword from the caller, not the box; gotLocation passes the address without the
     * building number, while hPO's searchText holds both.
     */
    public void goToAdvancedSearchByCurrentLocation(String landMarkSearchOpt,
            String keywordSearch) {
        Intent intent = new Intent(SearchMenuBaseActivity2.this,
                AdvancedSearchActivity.class);
        intent.putExtra("keywordText", keywordSearch);
        intent.putExtra("showCommercial", showCommercial);
        intent.putExtra("SearchCriteria", hPO);
        intent.putExtra("FSBO_Only", FSBO_Only);
        intent.putExtra("landMarkSearchOpt", landMarkSearchOpt);
        startActivity(intent);
    }

    /**
     * MRT picks return under REQUEST_CODE_SELECT_MRT and are stored as amenity ids.
     */
    public void selectMRTs(View view) {
        if (checkSubscription()) {
            Intent i = new Intent(this, SelectMRTsActivity.class);
            startActivityForResult(i, REQUEST_CODE_SELECT_MRT);
        } else {
            UIUtil.getAlertDialog(this, "Agent Connect",
                    getString(R.string.subscription_alert)).show();
        }
    }

    /**
     * Downloads the amenity list and caches the whole response JSON under the key amenity in the
     * default SharedPreferences; apply writes it in the background. Static, so it needs only a
     * context.
     */
    public static void writeAmenitiesToSharedPreference(final Context context) {

        Map<String, String> p = new HashMap<String, String>();

        SimpleRequestResponseTask task = new SimpleRequestResponseTask(context,
                PackageUtil.getBaseUrl(context)
                        + "/srx/project/getAmenitiesForProjectSearch/redefinedSearch.srx",
                p, "result", false,
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject jObj)
                            throws Exception {

                        SharedPreferences pref = PreferenceManager
                                .getDefaultSharedPreferences(context);

                        SharedPreferences.Editor editor = pref.edit();

                        String amenity = jObj.toString();

                        editor.putString("amenity", amenity);
                        editor.apply();
                        int size = amenity.length();

                        // Rough size at two bytes per char: 5000 characters logs 10.0 kb.
                        Log.d("String Memory Usage", (size * 2 / 1000.0) + " kb");
                    }
                });

        task.execute();
    }

    /**
     * Clears both flags so a later shake can start a new lookup, and hides the location label.
     */
    @Override
    public void gotNoLocation() {
        hideProgressDialog();
        isLocationChecking = false;
        shakeCall = false;

        // GPS unavailable
        textViewCurrentLocation.setText("");
        textViewCurrentLocation.setVisibility(View.GONE);
        this.showAlertDialog(null, getString(R.string.canNotFindLocation));
    }

    /**
     * Dismisses the lookup dialog, resets the label and hPO's selection fields, then posts
     * latitude, longitude and the lookup action; the po object in the response supplies address
     * and buildingNo.
     */
    @Override
    public void gotLocation(Location location) {

        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        isLocationChecking = false;
        // Cleared before the address request, so a failed request leaves no shake pending and a
        // later button-started lookup takes the advanced search path.
        final boolean fromShake = shakeCall;
        shakeCall = false;

        this.clearDisplay();

        Map<String, String> p = new HashMap<String, String>();
        p.put("latitude", String.valueOf(location.getLatitude()));
        p.put("longitude", String.valueOf(location.getLongitude()));
        p.put("action", ACTION_FIND_LOCATION_WITH_GEO_INFO);

        String url = PackageUtil.getBaseUrl(SearchMenuBaseActivity2.this)
                + "/mobile/cobroke/postCobrokeListing2.cobroke";

        SimpleRequestResponseTask task = new SimpleRequestResponseTask(
                SearchMenuBaseActivity2.this, url, p, "po", false,
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject jObj)
                            throws Exception {
                        JSONObject jo = jObj.getJSONObject("po");
                        String address = jo.getString("address");
                        String buildingNo = jo.getString("buildingNo");

                        // Example: building number 12 and address Main Road give the search text
                        // 12 Main Road.
                        result = buildingNo + " " + address;

                        hPO.setSearchText(result);

                        hPO.setSearchType("keyword");

                        // Shake lookups skip AdvancedSearchActivity and open the results screen
                        // with Show_Search false and from_type currentLocation.
                        if (fromShake) {

                            Log.d("Activity", "shakeCall");
                            Intent intent = new Intent(
                                    SearchMenuBaseActivity2.this,
                                    SearchListingsResultProjectListingsActivity.class);

                            // FSBO_Only limits the search to owner postings in the tableLP group
                            // and adds sub types 11 to 15 and 20 to the residential default used
                            // in onActivityResult.
                            if (FSBO_Only == true) {
                                hPO.posterType = "owner"; // search FSBO only
                                hPO.setWantedListingGroups("tableLP");
                                hPO.setCdResearchSubTypes("6,7,5,8,10,16,17,1,2,3,4,18,19,11,12,13,14,15,20");

                            }

                            intent.putExtra("SearchCriteria", hPO);
                            intent.putExtra("showCommercial", showCommercial);
                            intent.putExtra("FSBO_Only", FSBO_Only);
                            intent.putExtra("Show_Search", false);
                            intent.putExtra("from_type", "currentLocation");

                            startActivity(intent);

                        } else {

                            Log.d("Activity", "CURRENTLOCATION");
                            goToAdvancedSearchByCurrentLocation(
                                    "CURRENTLOCATION", address);
                        }

                        pd.dismiss();
                    }
                });

        task.execute();
    }

    /**
     * Resets the label and the selection and type fields on the existing hPO; sub types, radius
     * and sale flag are kept. result becomes the any string until gotLocation overwrites it with
     * an address.
     */
    protected void clearDisplay() {
        textViewCurrentLocation.setText("");
        textViewCurrentLocation.setVisibility(View.GONE);

        hPO.setSelectedHdbTownIds("");
        hPO.setSelectedDistrictIds("");
        hPO.setSelectedAmenitiesIds("");
        hPO.setSearchType("feature");

        result = getResources().getString(R.string.any);

    }

    @Override
	int getRootLayout() {
        return R.layout.search_main_new;
    }

    abstract void goToSearch();

}
