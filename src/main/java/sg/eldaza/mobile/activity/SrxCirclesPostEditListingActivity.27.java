package sg.eldaza.mobile.activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.GeneralException;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.MarketingCircleListingPropertyChannelPO;
import sg.eldaza.mobile.domain.ValuationProjectPo;
import sg.eldaza.mobile.domain.videoPO;
import sg.eldaza.mobile.tasks.SimpleHIIPRequest;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {
    private CustomViewPager viewPager;
    private Spinner spinnerPropertyType;
    private String propertyType;
    private String listingPropertyId;
    private TextView textXValue;
    private ValuationProjectPo projectSelected;
    private ListingPO listingPoSource;
    private LinearLayout xValueLayout;
    private String xValueString;
    private EditText textViewVideoUrl;
    private BaseAdapter adapterVideos;
    private videoPO video;
    private EditText editTextContactNumber;
    private EditText editTextRemarks;
    private EditText editTextBuiltArea;
    private EditText editTextLandArea;
    private String blockHouse;
    private String assignmentUnit;
    private String model;
    private String assignmentFloor;
    private String fromType = "";
    private boolean isLanded;
    private String postalCode;
    private boolean post;
    private String currentImagePath;
    private String defaultSize;
    private boolean isSale;
    DecimalFormat formatter;
    private Calendar calendarForSave;
    private String selectedSlot;
    private String floor, unit;
    private final List<ImageItem> imageItems;
    private final List<YouTubeVideo> youtubeVideos;

    /**
     * Callback that saveListing runs after a successful save.
     */
    private interface SaveListingInterface {
        void onSaveSuccessfully();
    }

    /**
     * True only when an entry whose channel type text equals sourceCode has liveRequested set to
     * true. A null list or a null liveRequested counts as false.
     */
    private boolean isChannelSelected(List<MarketingCircleListingPropertyChannelPO> marketingCircleListingPropertyChannelPOS, String sourceCode) {
        if (marketingCircleListingPropertyChannelPOS != null) {
            for (MarketingCircleListingPropertyChannelPO marketingCircleListingPropertyChannelPO : marketingCircleListingPropertyChannelPOS) {
                if (marketingCircleListingPropertyChannelPO.getChannelType().toString().equals(sourceCode)) {
                    if (marketingCircleListingPropertyChannelPO.getLiveRequested() != null && marketingCircleListingPropertyChannelPO.getLiveRequested()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Land size is required for landed types unless the model contains "cluster", in any letter
     * case. A null or empty model keeps it required.
     */
    private boolean isLandSizeCompulsory() {
        return isLandedByPropertyType() && (StringUtil.isNullOrEmpty(model) || !model.toLowerCase().contains("cluster"));
    }

    @Override
    public void onClickCamera(String path) {
        this.currentImagePath = path;
    }

    /**
     * Only library and FROM_DROPOX items are compared by resource. Items of other types never
     * count as duplicates, and a null path never matches.
     */
    private boolean isDuplicationFile(String path) {
        for (ImageItem imageItem: imageItems) {
            if (imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
                if (path != null && path.equals(imageItem.resource)) {
                    return true;
                }
            } else if (imageItem.imageItemType == ImageItemType.FROM_DROPOX) {
                if (path != null && path.equals(imageItem.resource)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The first entry is "1800" or "N.A.". Years then follow from the current year plus 16 down to
     * 1960. A current year of Y therefore gives Y − 1943 year entries after the first.
     */
    private List<String> generateAgeArray(boolean includeDefault) {
        List<String> ageArray = new ArrayList<>();
        if (includeDefault) {
            ageArray.add("1800");
        } else {
            ageArray.add("N.A.");
        }
        int yearEntry = Calendar.getInstance().get(Calendar.YEAR) + 16;
        for (int i = yearEntry; i >= 1960; i--) {
            ageArray.add(i + "");
        }
        return ageArray;
    }

    private void getXValueForShow() {
        // No request is made until a project has been chosen.
        if (projectSelected != null) {
            String url = PackageUtil.getBaseUrl(this) + Constants.X_VALUE_ENDPOINT;
            SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(this, url, generateParametersForSubmitXValue(), "xValue", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(final JSONObject jsonObject) throws Exception {
                    // A missing or JSON-null xValue hides the layout. A numeric value is rounded
                    // to a whole number before formatter is applied, so "1234567.6" is shown from
                    // 1234568. A non-numeric value is shown as it is.
                    if (jsonObject.has("xValue") && !jsonObject.isNull("xValue")) {
                        final String xvValue = jsonObject.getString("xValue");
                        if (StringUtil.isDouble(xvValue)) {
                            xValueString = formatter.format(Math.round(Double.parseDouble(xvValue)));
                        } else {
                            xValueString = xvValue;
                        }
                        textXValue.setText(xValueString);
                        xValueLayout.setVisibility(View.VISIBLE);
                    } else {
                        textXValue.setText("no X-Value");
                        xValueLayout.setVisibility(View.GONE);
                    }
                }
            }).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true);
            simpleRequestResponseTask.execute();
        }
    }

    /**
     * False for a null or empty type. Any other type must parse as an int.
     */
    private boolean isPropertyHdb() {
        if (StringUtil.isNullOrEmpty(propertyType))
            return false;
        return CommonUtil.isHDB(Integer.parseInt(propertyType));
    }

    private Map<String, String> generateParametersForSubmitXValue() {
        boolean isHdb = isPropertyHdb();
        Map<String, String> params = new HashMap<>();
        params.put("action", "loadXValue");
        params.put("postalCode", postalCode);
        if (projectSelected != null) {
            // Floor and unit are sent only for non-landed types. Each one falls back to its
            // default on its own when it is empty.
            if (!CommonUtil.isLanded(Integer.parseInt(projectSelected.getType()))) {
                if (StringUtil.isNullOrEmpty(floor)) {
                    params.put("unitFloor", "03");
                } else {
                    params.put("unitFloor", floor);
                }
                if (StringUtil.isNullOrEmpty(unit)) {
                    params.put("unitNo", "99");
                } else {
                    params.put("unitNo", unit);
                }
            }
            params.put("cdResearchSubtype", projectSelected.getType());

            String size = editTextBuiltArea.getText().toString().trim();
            // A blank size or "0" falls back to the project's size. HDB sizes are sent unchanged;
            // other sizes go through NumberUtil.convertToSqM, the opposite of
            // generateParametersForSubmit, which scales HDB sizes instead. Integer.parseInt means
            // a non-HDB size must be a whole number: "85.5" throws NumberFormatException.
            if (!StringUtil.isNullOrEmpty(size) && !size.equals("0")) {
                if (isHdb) {
                    params.put("size", size);
                } else {
                    params.put("size", String.valueOf(NumberUtil.convertToSqM(Integer.parseInt(size))));
                }
            } else {
                if (isHdb) {
                    params.put("size", projectSelected.getSize());
                } else {
                    params.put("size", String.valueOf(NumberUtil.convertToSqM(Integer.parseInt(projectSelected.getSize()))));
                }
            }
            String saleOrRent = isSale ? "S" : "R";
            params.put("saleOrRent", saleOrRent);
        }
        return params;
    }

    private Map<String, String> generateParametersForSubmit() {
        boolean isHdb = isPropertyHdb();
        Map<String, String> params = new HashMap<>();
        params.put("postal", postalCode);
        if (projectSelected != null) {
            if (!CommonUtil.isLanded(Integer.parseInt(projectSelected.getType()))) {
                if (StringUtil.isNullOrEmpty(floor)) {
                    params.put("floor", "03");
                } else {
                    params.put("floor", floor);
                }
                if (StringUtil.isNullOrEmpty(unit)) {
                    params.put("unit", "99");
                } else {
                    params.put("unit", unit);
                }
            }
            params.put("buildingNum", blockHouse);
            params.put("streetId", projectSelected.getStreetId());
            params.put("type", projectSelected.getType());

            String size = editTextBuiltArea.getText().toString().trim();
            if (!StringUtil.isNullOrEmpty(size) && !size.equals("0")) {
                if (isHdb) {
                    DecimalFormat dec = new DecimalFormat("######");
                    // HDB sizes are scaled by 10.7639 and written as a whole number. For example,
                    // "100" becomes 1076.39, which "######" formats as "1076". Other sizes are
                    // sent as typed.
                    params.put("size", dec.format(Double.parseDouble(size) * 10.7639));
                } else {
                    params.put("size", size);
                }
            } else {
                if (isHdb) {
                    DecimalFormat dec = new DecimalFormat("######");
                    params.put("size", dec.format(Double.parseDouble(projectSelected.getSize()) * 10.7639));
                } else {
                    params.put("size", projectSelected.getSize());
                }
            }
            params.put("includePes", "NO");
            params.put("saleOrRent", "B");

            String platform = "1";
            String app = "0";
            params.put("cdPlatform", platform);
            params.put("cdApp", app);
            // If the version cannot be read, the handler runs and the map is still returned,
            // without appVersion.
            try {
                params.put("appVersion", PackageUtil.getAppVersionName(this));
            } catch (GeneralException e) {
                new ExceptionHandler(this, e, false).run();
            }
        }
        return params;
    }

    public void getSizeofAddress() {
        final List<String> propertyType1s = Arrays.asList(getResources().getStringArray(generatePropertyTypeKeyResource()));
        int spinnerPosition = spinnerPropertyType.getSelectedItemPosition();
        // A position of -1 (nothing selected) returns without a request. A position past the end
        // of the array keeps the previous propertyType.
        if (spinnerPosition < propertyType1s.size()) {
            if (spinnerPosition < 0) {
                return;
            }
            propertyType = propertyType1s.get(spinnerPosition);
        }
        if (StringUtil.isNullOrEmpty(propertyType)) {
            propertyType = "";
        }

        Map<String, String> params = new HashMap<>();
        params.put("postal", postalCode);
        params.put("type", propertyType);
        if (!CommonUtil.isLanded(Integer.parseInt(propertyType))) {
            // The default floor and unit are used together only when floor is empty. When floor is
            // set, unit is sent as it is, even if empty.
            if (StringUtil.isNullOrEmpty(floor)) {
                params.put("floor", "03");
                params.put("unit", "99");
            } else {
                params.put("floor", floor);
                params.put("unit", unit);
            }
        }

        String url = PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent?action=getProject";
        SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(this, url, params, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                final Type type = new TypeToken<List<ValuationProjectPo>>() {
                }.getType();
                final List<ValuationProjectPo> address = new Gson().fromJson(response.getString("data"), type);
                if (address.size() != 0) {
                    projectSelected = address.get(0);
                    // Only the first project returned is used. The area field is filled only while
                    // it is empty, so a value the user typed is never overwritten. The isLanded
                    // field chooses the land field or the built field.
                    if (projectSelected != null && !StringUtil.isNullOrEmpty(projectSelected.getSize())) {
                        if (isLanded) {
                            if (StringUtil.isNullOrEmpty(editTextLandArea.getText().toString())) {
                                editTextLandArea.setText(projectSelected.getSize());
                            }
                        } else {
                            if (StringUtil.isNullOrEmpty(editTextBuiltArea.getText().toString())) {
                                editTextBuiltArea.setText(projectSelected.getSize());
                            }
                        }
                    }
                }
            }
        }).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true);
        simpleRequestResponseTask.execute();
    }

    /**
     * Unlike getSizeofAddress, this does no bounds check on the spinner position. It always sends
     * the default floor and unit for non-landed types. It stores only defaultSize and leaves the
     * area fields untouched.
     */
    public void getSizeofAddressDefault() {
        final List<String> propertyType1s = Arrays.asList(getResources().getStringArray(generatePropertyTypeKeyResource()));
        propertyType = propertyType1s.get(spinnerPropertyType.getSelectedItemPosition());

        Map<String, String> params = new HashMap<>();
        params.put("postal", postalCode);
        params.put("type", propertyType);
        if (!CommonUtil.isLanded(Integer.parseInt(propertyType))) {
            params.put("floor", "03");
            params.put("unit", "99");
        }

        String url = PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent?action=getProject";
        SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(this, url, params, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                final Type type = new TypeToken<List<ValuationProjectPo>>() {
                }.getType();
                final List<ValuationProjectPo> address = new Gson().fromJson(response.getString("data"), type);

                if (address.size() != 0) {
                    projectSelected = address.get(0);
                    if (projectSelected != null && !StringUtil.isNullOrEmpty(projectSelected.getSize())) {
                        defaultSize = projectSelected.getSize();
                    }
                }
            }
        }).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true);
        simpleRequestResponseTask.execute();
    }

    public void getYouTubeURLInfo(final String strVideo, final String url) {

        String link = "https://www.googleapis.com/youtube/v3/videos?id=" + strVideo + "&key=YOUR_YOUTUBE_API_KEY&part=snippet,contentDetails,statistics,status";
        SimpleHIIPRequest simpleHIIPRequest = new SimpleHIIPRequest(link, new SimpleHIIPRequest.SimpleHIIPRequestTaskInterface() {
            @Override
            public void handleResponse(JSONObject result) throws Exception {
                if (result.has("items")) {
                    JSONArray items = result.getJSONArray("items");
                    if (items.length() > 0) {
                        JSONObject viedo0 = items.getJSONObject(0);
                        String id = viedo0.getString("id");
                        JSONObject snippet = viedo0.getJSONObject("snippet");
                        JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                        JSONObject contentDetails = viedo0.getJSONObject("contentDetails");
                        String duration = contentDetails.getString("duration");
                        String sqDefault = thumbnails.getJSONObject("default").getString("url");
                        String strTitle = snippet.getString("title");
                        String uploader = snippet.getString("channelTitle");
                        JSONObject statistics = viedo0.getJSONObject("statistics");
                        String viewCount = statistics.getString("viewCount");
                        // The list is cleared first, so it holds at most one video: the first item
                        // returned. The field shows the url passed in, not the video id.
                        youtubeVideos.clear();
                        SrxCirclesPostEditListingActivity.YouTubeVideo youtube = new SrxCirclesPostEditListingActivity.YouTubeVideo();
                        youtube.setId(id);
                        youtube.setTitle(strTitle);
                        youtube.setViewCount(viewCount);
                        youtube.setSqDefault(sqDefault);
                        youtube.setUploader(uploader);
                        youtube.setUrl(url);
                        youtube.setDuration(duration);
                        youtubeVideos.add(youtube);
                        textViewVideoUrl.setText(youtube.getUrl());
                        adapterVideos.notifyDataSetChanged();
                    }
                }
            }
        });
        simpleHIIPRequest.execute();
    }

    /**
     * Turns a YouTube ISO-8601 duration such as "PT1H2M3S" into clock form, here "01:02:03". The
     * HashMap's iteration order does not matter because Pattern.matches needs a full match, and at
     * most one key can fully match a given string.
     */
    private String getDuration(String s) {
        HashMap<String, String> values = new HashMap<>();
        values.put("PT(\\d\\d)S", "00:$1");
        values.put("PT(\\d\\d)M", "$1:00");
        values.put("PT(\\d\\d)H", "$1:00:00");
        values.put("PT(\\d\\d)M(\\d\\d)S", "$1:$2");
        values.put("PT(\\d\\d)H(\\d\\d)S", "$1:00:$2");
        values.put("PT(\\d\\d)H(\\d\\d)M", "$1:$2:00");
        values.put("PT(\\d\\d)H(\\d\\d)M(\\d\\d)S", "$1:$2:$3");
        // Pads each lone digit that sits between non-digits to two digits, so "PT4M13S" becomes
        // "PT04M13S" and matches the "PT(\d\d)M(\d\d)S" key, giving "04:13". Any part of three or
        // more digits, or a day part, matches no key, and the result is "".
        s = s.replaceAll("(?<=[^\\d])(\\d)(?=[^\\d])", "0$1");
        String key = getRegex(s, values);
        if (key == null) return "";
        return s.replaceAll(key, values.get(key));
    }

    /**
     * Returns the first key that matches the whole string, or null when none does.
     */
    private static String getRegex(String string, HashMap<String, String> regexs) {
        for (String regex : regexs.keySet()) {
            if (Pattern.matches(regex, string)) {
                return regex;
            }
        }
        return null;
    }

    public void submitVirtualTourBooking() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "submitVirtualTourBooking");
        if (fromType.equals("COPY") || fromType.equals("CREATE") || fromType.equals("createPrintClassifieds")) {
            params.put("listingId", listingPropertyId);
        } else {
            params.put("listingId", listingPoSource.getId());
        }
        System.out.println("listing id *** ntz " + listingPropertyId + " ***");
        // When listingPoSource is set, its id replaces whatever listingId the branch above chose.
        if (listingPoSource != null) {
            params.put("listingId", listingPoSource.getId());
        }
        if (!StringUtil.isNullOrEmpty(selectedSlot)) {
            params.put("appointmentTime", selectedSlot);
        } else {
            params.put("appointmentTime", new SimpleDateFormat("EEE, dd MMM yy, HH:mm").format(calendarForSave.getTime()));
        }
        params.put("mobileNumber", editTextContactNumber.getText().toString());
        params.put("remarks", editTextRemarks.getText().toString());
        params.put("unitNumber", assignmentUnit);
        params.put("unitFloor", assignmentFloor);

        String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke";
        SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(this, url, params, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {
                if (jsonObject != null) {
                    if (jsonObject.has("Success")) {
                        if (fromType.equals("V360_BOOK")) {
                            Toast.makeText(SrxCirclesPostEditListingActivity.this, "" + jsonObject.getString("Success"), 1).show();
                            // false switches the page without animation. Both branches do the same
                            // thing.
                            viewPager.setCurrentItem(15, false);
                        } else {
                            Toast.makeText(SrxCirclesPostEditListingActivity.this, "" + jsonObject.getString("Success"), 1).show();
                            viewPager.setCurrentItem(15, false);
                        }
                    } else {
                        Toast.makeText(SrxCirclesPostEditListingActivity.this, "Error occurs ", 1).show();
                    }
                }
            }
        }).setCloseWhenError(false).setCheckResponse(true).setSuppressException(true);
        simpleRequestResponseTask.execute();
    }

    public String readFromSharePrefernce() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "YES" is returned while nothing has been stored under "firstTime".
        String destPath = sharedPreferences.getString("firstTime", "YES");
        return destPath;
    }

    /**
     * Null or empty paths are ignored. apply() writes in the background, so an immediate read in
     * this process already sees the new value.
     */
    public void savedInSharePreference(String path) {
        if (!StringUtil.isNullOrEmpty(path)) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("firstTime", path);
            edit.apply();
        }
    }

    /**
     * When no listing id exists yet, the listing is saved first. In the CREATE paths the callback
     * calls this method again once an id is set, and that second call takes the fetch branch. In
     * the COPY path, the callback copies photos instead of fetching.
     */
    public void getListingVirtualTourDetails() {
        if (fromType.equals("COPY")) {
            if (StringUtil.isNullOrEmpty(listingPropertyId)) {
                saveListing(post, false, true, new SaveListingInterface() {
                    @Override
                    public void onSaveSuccessfully() {
                        if (fromType.equals("COPY")) {
                            copyPhotosFromOldListing();
                        }
                    }
                });
            } else {
                getListingVirtualTourData(listingPropertyId);
            }
        } else if (fromType.equals("CREATE") || fromType.equals("createPrintClassifieds")) {
            if (StringUtil.isNullOrEmpty(listingPropertyId)) {
                saveListing(post, false, true, new SaveListingInterface() {
                    @Override
                    public void onSaveSuccessfully() {
                        if (!StringUtil.isNullOrEmpty(listingPropertyId)) {
                            getListingVirtualTourDetails();
                        }
                    }
                });
            } else {
                getListingVirtualTourData(listingPropertyId);
            }
        } else {
            // Every fromType other than COPY, CREATE and createPrintClassifieds reads the id from
            // listingPoSource.
            getListingVirtualTourData(listingPoSource.getId());
        }
    }
}
