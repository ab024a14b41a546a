/*
 * Shows the full details of one sale or rent listing. setViews binds the layout, fills the header
 * from intent extras and calls retreiveListingDetails, whose response fills the detail rows, the
 * value-trend widget, facilities, nearby amenities, the agent contact panel and the map. The same
 * response builds photoPOs, one ordered media list of drone views, a 360 tour, a YouTube video and
 * plain photos. DownloadImageTask then wraps that list in two Gallery adapters that share it by
 * position, so selecting a thumbnail scrolls the large gallery to the same index. The call, SMS
 * and email buttons read agent details from text views the response has filled, and onDestroy
 * tears down the map fragment and image caches.
 */
package sg.eldaza.mobile.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.com.evnefen.xvaluewidget.XValueWidget;
import sg.com.evnefen.xvaluewidget.view.XValueWidgetView;
import sg.eldaza.mobile.adapter.ImagePagerAdapter;
import sg.eldaza.mobile.adapter.SimpleBaseAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.NotesDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.AmenitiesGroupPO;
import sg.eldaza.mobile.domain.AmenityPO;
import sg.eldaza.mobile.domain.DroneViewPO;
import sg.eldaza.mobile.domain.FacilityPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.ListingPhotoPO;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.SsmMessagesPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.domain.YouTubeVideoPO;
import sg.eldaza.mobile.domain.videoPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.tasks.SimpleHIIPRequest;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Implements OnMapReadyCallback so setUpGoogleMap can request the map through getMapAsync, and
 * onMapReady receives it and places the listing marker once the coordinates from the response are
 * stored.
 */
public class MyClientProjectListingDetailActivity extends BaseActivity implements OnMapReadyCallback {
    // Declare
    private RelativeLayout relNearbySchool, relSupermarket, relNerbyMall, relNearbyMRT, relBusStation,
            relDescription, relFacility, relFacilityTitle, relXTrendTitle, relXTrend, badge;
    private TextView textviewListingHeader, textviewAskingPrice, textviewSaleOrRent, textviewProjectName, textviewAddress,
            textviewXValueLabel, textviewXValue, textviewPSF, textviewPSFBuild, textviewSize, textviewSizeBuild, textviewBedroom, textViewBadge,
            textviewBathroom, textviewTenure, textviewDateList, textviewDescription, textviewAgentName, textviewAgentCEANo,
            textviewAgencyName, textviewTelNo, textviewDesSign, textviewXTrend, textviewDistrict, textviewFacSign,
            textviewPropertyType, textviewRoomType, textviewAvailableFrom, textviewLeaseTerm, textviewUtilitiesCost,
            textViewModel, textViewQuality;
    private LinearLayout agentPanel, linearDescription, linearFac, linearBedroom, linearBathroom, linearSize,
            linearPSF, linearTenure, linearXValue, linearRentalAdditional, linearAvailableFrom, linearLeaseTerm, linearUtilitiesCost,
            linearLayoutQuality, linearLayoutDistrict, linearLayoutModel, leadGen, leadGenCall, leadGenSMS, leadGenEmail;
    private ProgressBar progressBarQuality;
    private ScrollView scrollViewDetail;
    private Gallery gallery, bigGallery;
    /**
     * Thumbnail and full-size URL lists, the nearby amenity names for each category, and the agent
     * photo and agency logo paths; each category's name list is index-aligned with that category's
     * distance list below.
     */
    private List<String> sImageURL, bImageURL, nearbyMRTsName, busStationName, nearbySchoolsName, supermarketName, nearbyMallsName, agentPhotosUrlList;
    private List<String> nearbyMRTsDistance, busStationDistance, nearbySchoolsDistance, supermarketDistance, nearbyMallsDistance;
    /**
     * Listing identity from the intent plus values from the response: lati and longi are decimal
     * strings that zoomToMap parses, and postalCode, cdResearchSubtype, floor, unitNo and type are
     * the inputs to the value-trend widget.
     */
    private String projectName, agentPhotoURL, price, xValue, size, lati, longi, refType, cdResearchSubtype,
            agentEmail, agencyLogoURL, postalCode, floor, unitNo, type, encryptedUserId;
    /**
     * Listing size in whole square metres, passed to the value-trend widget; 0 when the listing
     * has no size text.
     */
    private int sizeForXTrend;
    private ImageView imageviewAgentPhoto, imageviewAgencyLogo;
    private GoogleMap map;
    private Bitmap bmpAgentPhoto, bmpAgencyLogo;
    private ViewPager pagerBImage;
    private ImagePagerAdapter pagerAdapter;
    private View viewXTrendDivider, viewMap;
    private XValueWidgetView xTrendView;
    private BaseAdapter adapterSmallView, adapterBigView;
    private HomeListingPO homeListingPO;
    private RelativeLayout rlButtonCall, rlButtonSMS;
    private MemoryCache memoryCache = new MemoryCache();
    /**
     * isLoadXTrend records whether the trend panel has been opened at least once. isDestroyForMap
     * is true until the user opens the map screen, and onDestroy removes the map fragment only
     * while it is still true.
     */
    private boolean isLoadXTrend = false, isDestroyForMap;
    /**
     * projectSaleOrRent is "S" for a sale; any other value is treated as rent. shortListId keys
     * both the local notes lookup and the server notes requests.
     */
    private String encryptedId, shortListId, sharedStatus, projectSaleOrRent;
    private NotesDao notesDao;
    /**
     * Local notes for the shortlist, filled by checkNotes; RetrieveNotesAfterTime reads the send
     * time of its last element, so it needs at least one entry.
     */
    private List<SsmMessagesPO> messagesPO = new ArrayList<>();
    private List<DroneViewPO> droneViewPOList = new ArrayList<>();
    private ImageView mNewImageView;
    private ImageView mOldImageView;
    /**
     * Ordered media list shared by both gallery adapters and the selection listener. Each entry's
     * type is "xDrone", "v360", "youtube" or a plain photo, and its fullScreen flag decides
     * whether the thumbnail overlay is shown.
     */
    private List<PhotoPO> photoPOs = new ArrayList<>();
    /**
     * Holds at most one entry, filled asynchronously from the YouTube data request; the large
     * gallery's play button prefers it over videoYouTubes.
     */
    private final List<YouTubeVideoPO> youtubeVideos = new ArrayList<>();
    private String loadingTitle,loadingMsg;
    /**
     * Views of the thumbnail row most recently bound by the small gallery adapter. showFullScreen
     * works on layoutFullScreen, so getView must assign these before calling it for the row being
     * bound.
     */
    private ImageView imageFullScreen = null;
    private RelativeLayout layoutFullScreen = null;
    private ImageView imageIcon = null;
    /**
     * Video entries from the listing; only the first one becomes a gallery item, and it also
     * serves as the fallback source of the video ID.
     */
    private List<videoPO> videoYouTubes = new ArrayList<>();
    /**
     * District names from resources, looked up by district number minus one.
     */
    private List<String> districtValueArray = new ArrayList<>();

    @Override
    int getRootLayout() {
        return R.layout.my_client_project_listings_details;
    }

    /**
     * Reads the listing keys and the header values that are shown before the request returns.
     * projectSaleOrRent must be present, because setViews and the SMS and email handlers call
     * equals on it.
     */
    @Override
    void getParametersFromIntent() {
        encryptedId = getIntent().getStringExtra("encryptedId");
        refType = getIntent().getStringExtra("refType");
        shortListId = getIntent().getStringExtra("shortListId");
        projectSaleOrRent = getIntent().getStringExtra("projectSaleOrRent");
        projectName = getIntent().getStringExtra("name");
        price = getIntent().getStringExtra("price");
        xValue = getIntent().getStringExtra("xvalue");
        size = getIntent().getStringExtra("size");
        homeListingPO = (HomeListingPO) getIntent().getSerializableExtra("homeListingObj");
    }

    /**
     * Runs once the layout is set: binds every view, fills the header from intent values, starts
     * the listing request, loads local notes and registers the listeners. The listeners are
     * registered after the views are bound because they capture these fields.
     */
    @Override
    void setViews() {
        // Starts true so that leaving the screen normally removes the map fragment in onDestroy;
        // only the map button sets it to false.
        isDestroyForMap = true;
        textViewTitleGlobal.setText("Listing Details");
        encryptedUserId = UserDao.getEncryptedUserId(this);
        // Cleared before adding so that the list holds exactly one copy of the district resource
        // array.
        districtValueArray.clear();
        districtValueArray.addAll(Arrays.asList(getResources().getStringArray(R.array.districtValue)));
        notesDao = new NotesDao(this);

        // The response handler and the click listeners read these fields directly, so every id
        // looked up here must exist in the layout.
        badge = (RelativeLayout) findViewById(R.id.badge);
        textViewBadge = (TextView) findViewById(R.id.textViewBadge);
        textviewProjectName = (TextView) findViewById(R.id.textview_ProjectName);
        textviewListingHeader = (TextView) findViewById(R.id.textview_ListingHeader);
        textviewSaleOrRent = (TextView) findViewById(R.id.textview_SaleOrRent);
        textviewAskingPrice = (TextView) findViewById(R.id.textview_Price);
        textviewAddress = (TextView) findViewById(R.id.textview_Address);
        textviewXValueLabel = (TextView) findViewById(R.id.textview_XValue);
        textviewXValue = (TextView) findViewById(R.id.textview_XValuePrice);
        textViewModel = (TextView) findViewById(R.id.textView_model);
        textviewDistrict = (TextView) findViewById(R.id.textview_DistrictNo);
        textviewPropertyType = (TextView) findViewById(R.id.textview_PropertyType);
        textviewPSF = (TextView) findViewById(R.id.textview_PSF);
        textviewPSFBuild = (TextView) findViewById(R.id.textview_PSFBuildUp);
        textviewSize = (TextView) findViewById(R.id.textview_Size);
        textviewSizeBuild = (TextView) findViewById(R.id.textview_SizeBuildUp);
        textviewTenure = (TextView) findViewById(R.id.textview_Tenure);
        textviewBedroom = (TextView) findViewById(R.id.textview_Bedroom);
        textviewBathroom = (TextView) findViewById(R.id.textview_Bathrooms);
        textviewDateList = (TextView) findViewById(R.id.textview_DateListed);
        textviewDescription = (TextView) findViewById(R.id.textview_Description);

        textviewRoomType = (TextView) findViewById(R.id.textview_RoomType);
        textviewAvailableFrom = (TextView) findViewById(R.id.textview_AvailableFrom);
        textviewLeaseTerm = (TextView) findViewById(R.id.textview_LeaseTerm);
        textviewUtilitiesCost = (TextView) findViewById(R.id.textview_UtilitiesCost);
        linearLayoutModel = (LinearLayout) findViewById(R.id.linearLayoutModel);
        linearLayoutDistrict = (LinearLayout) findViewById(R.id.linearLayoutDistrict);
        linearBedroom = (LinearLayout) findViewById(R.id.linearLayoutBedroom);
        linearBathroom = (LinearLayout) findViewById(R.id.linearLayoutBathroom);
        linearSize = (LinearLayout) findViewById(R.id.linearLayoutSize);
        linearPSF = (LinearLayout) findViewById(R.id.linearLayoutPSF);
        linearTenure = (LinearLayout) findViewById(R.id.linearLayoutTenure);
        linearXValue = (LinearLayout) findViewById(R.id.linearLayoutXValue);
        linearRentalAdditional = (LinearLayout) findViewById(R.id.linearLayout_RentalAdditionalInfo);
        linearAvailableFrom = (LinearLayout) findViewById(R.id.linearLayoutAvailableFrom);
        linearLeaseTerm = (LinearLayout) findViewById(R.id.linearLayoutLeaseTerm);
        linearUtilitiesCost = (LinearLayout) findViewById(R.id.linearLayoutUtilitiesCost);

        textviewAgentName = (TextView) findViewById(R.id.textview_agnetName);
        textviewAgentCEANo = (TextView) findViewById(R.id.textview_agnetCEANo);
        textviewAgencyName = (TextView) findViewById(R.id.textview_agnecyName);
        textviewTelNo = (TextView) findViewById(R.id.textview_TelNo);
        imageviewAgentPhoto = (ImageView) findViewById(R.id.imageView_Agent);
        imageviewAgencyLogo = (ImageView) findViewById(R.id.imageView_Agency);
        rlButtonCall = (RelativeLayout) findViewById(R.id.rl_call);
        rlButtonSMS = (RelativeLayout) findViewById(R.id.rl_sms);
        leadGenCall = (LinearLayout) findViewById(R.id.ll_lead_generation_call);
        leadGenSMS = (LinearLayout) findViewById(R.id.ll_lead_generation_sms);
        leadGenEmail = (LinearLayout) findViewById(R.id.ll_lead_generation_email);
        leadGen = (LinearLayout) findViewById(R.id.lead_generation);
        agentPanel = (LinearLayout) findViewById(R.id.agentPanel);

        relDescription = (RelativeLayout) findViewById(R.id.relativeDescriptionTitle);
        linearDescription = (LinearLayout) findViewById(R.id.linearLayoutDescription);
        textviewDesSign = (TextView) findViewById(R.id.textview_DescriptionSign);

        relXTrendTitle = (RelativeLayout) findViewById(R.id.relativeXTrendTitle);
        viewXTrendDivider = findViewById(R.id.view_XTrendDivider);
        relXTrend = (RelativeLayout) findViewById(R.id.relLayoutXTrend);
        textviewXTrend = (TextView) findViewById(R.id.textview_XTrendSign);

        relFacilityTitle = (RelativeLayout) findViewById(R.id.relativeFacilityTitle);
        linearFac = (LinearLayout) findViewById(R.id.linearLayoutFacContent);
        textviewFacSign = (TextView) findViewById(R.id.textview_FacilitySign);

        relFacility = (RelativeLayout) findViewById(R.id.relativeLFacilitiesBar);
        relNearbyMRT = (RelativeLayout) findViewById(R.id.relativeLNearbyMRTBar);
        relBusStation = (RelativeLayout) findViewById(R.id.relativeBusStationBar);
        relNearbySchool = (RelativeLayout) findViewById(R.id.relativeNearbySchoolBar);
        relSupermarket = (RelativeLayout) findViewById(R.id.relativeSupermarketBar);
        relNerbyMall = (RelativeLayout) findViewById(R.id.relativeNearbyMallBar);
        textViewQuality = (TextView) findViewById(R.id.textView_quality);
        progressBarQuality = (ProgressBar) findViewById(R.id.progressBar_address);
        linearLayoutQuality = (LinearLayout) findViewById(R.id.linearLayoutQuality);
        viewMap = findViewById(R.id.view_Map);

        gallery = (Gallery) findViewById(R.id.GallerySavePhoto);
        bigGallery = (Gallery) findViewById(R.id.gallery_bigView);
        scrollViewDetail = (ScrollView) findViewById(R.id.scrollListingDetails);


        // Amenity name and distance lists start empty and are filled only by the response handler,
        // which appends to them.
        nearbyMRTsName = new ArrayList<String>();
        busStationName = new ArrayList<String>();
        nearbySchoolsName = new ArrayList<String>();
        supermarketName = new ArrayList<String>();
        nearbyMallsName = new ArrayList<String>();

        nearbyMRTsDistance = new ArrayList<String>();
        busStationDistance = new ArrayList<String>();
        nearbySchoolsDistance = new ArrayList<String>();
        supermarketDistance = new ArrayList<String>();
        nearbyMallsDistance = new ArrayList<String>();
        agentPhotosUrlList = new ArrayList<String>();

        // Sale listings hide the rental block (room type, availability, lease term and utilities);
        // any value other than "S" shows it.
        if (projectSaleOrRent.equals("S")) {
            textviewSaleOrRent.setText("For Sale:");
            linearRentalAdditional.setVisibility(View.GONE);
        } else {
            textviewSaleOrRent.setText("For Rent:");
            linearRentalAdditional.setVisibility(View.VISIBLE);
        }
        textviewProjectName.setText(projectName);
        textviewAddress.setText("");
        textviewAskingPrice.setText(price);
        // Don't show x-value if its blank
        if (StringUtil.isNullOrEmpty(xValue)) {
            linearXValue.setVisibility(View.GONE);
        } else {
            textviewXValue.setText(xValue);
        }
        // Starts the asynchronous listing request. The rows it fills keep their layout defaults,
        // and the address stays blank, until the response arrives.
        retreiveListingDetails();

        // Local notes are read only when the phone-state permission is granted; onRestart repeats
        // the same check so the notes reload when the user returns to the screen.
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            checkNotes();
        }

        registerListener();

        // refType "C" gets a reduced view with no photos, agent panel, description, value trend,
        // facilities or contact buttons. The response handler makes the trend title visible again,
        // so it hides that title a second time for this case.
        if ("C".equals(refType)) {
            bigGallery.setVisibility(View.GONE);
            gallery.setVisibility(View.GONE);
            agentPanel.setVisibility(View.GONE);
            relDescription.setVisibility(View.GONE);
            relXTrendTitle.setVisibility(View.GONE);
            relFacilityTitle.setVisibility(View.GONE);
            leadGen.setVisibility(View.GONE);
        }

        ImageView imgBack = (ImageView) findViewById(R.id.imageView_back);
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            checkNotes();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("onDestroy = ", "true");
        MapFragment fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        if (isDestroyForMap && fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        // The memory cache is always cleared; the pager adapter's loader caches are cleared only
        // when pagerAdapter is non-null.
        memoryCache.clear();
        if (pagerAdapter != null) {

            pagerAdapter.imageLoader.clearMemoryCache();
            pagerAdapter.imageLoader.clearDiscCache();
        }
    }

    /**
     * Wires every click handler once from setViews. The handlers read photoPOs, the agent text
     * views and agentEmail at click time, so they use whatever the listing response has written by
     * then.
     */
    private void registerListener() {
        // Tapping a thumbnail scrolls the large gallery to the same index; both galleries are
        // backed by photoPOs, so their positions line up.
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bigGallery.setSelection(position, true);
            }
        });

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Selecting a drone, 360 or video item makes it the only item flagged full screen;
                // selecting a plain photo clears every flag. For example, with items [drone, v360,
                // photo], selecting 1 gives the flags [false, true, false], and selecting 2 sets
                // all three to false.
                if (photoPOs.get(position).getType().equals("xDrone") || photoPOs.get(position).getType().equals("v360") || photoPOs.get(position).getType().equals("youtube")) {
                    photoPOs.get(position).setFullScreen(true);
                    for (int i = 0; i < photoPOs.size(); i++) {
                        if (position != i) {
                            photoPOs.get(i).setFullScreen(false);
                        }
                    }
                } else {
                    for (int i = 0; i < photoPOs.size(); i++) {
                        photoPOs.get(i).setFullScreen(false);
                    }
                }

                // Redraws the thumbnails so that showFullScreen applies the new flags, then moves
                // the large gallery to the same position.
                adapterSmallView.notifyDataSetChanged();
                bigGallery.setSelection(position, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Passes the coordinates as strings and clears isDestroyForMap, so onDestroy leaves the
        // map fragment in place after the map screen has been opened.
        viewMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("latitude", lati);
                bundle.putString("longitude", longi);
                bundle.putString("projectName", projectName);
                isDestroyForMap = false;

                Intent intent = new Intent(MyClientProjectListingDetailActivity.this, MyClientProjectListingDetailShowMapActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Expand and collapse toggle keyed on the current visibility; the sign text follows the
        // state, "-" when open and "+" when closed.
        relDescription.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (linearDescription.getVisibility() == View.GONE) {
                    UIUtil.expand(linearDescription);
                    textviewDesSign.setText("-");
                } else {
                    UIUtil.collapse(linearDescription);
                    textviewDesSign.setText("+");
                }
            }
        });

        // The first opening of the trend panel only makes it visible, without the expand
        // animation, and records this in isLoadXTrend; later openings use the animation. Closing
        // always animates.
        relXTrendTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (relXTrend.getVisibility() == View.GONE) {
                    if (!isLoadXTrend) {
                        relXTrend.setVisibility(View.VISIBLE);
                        textviewXTrend.setText("-");
                        isLoadXTrend = true;
                    } else {
                        UIUtil.expand(relXTrend);
                        textviewXTrend.setText("-");
                    }
                } else {
                    UIUtil.collapse(relXTrend);
                    textviewXTrend.setText("+");
                }
            }
        });

        relFacilityTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (linearFac.getVisibility() == View.GONE) {
                    UIUtil.expand(linearFac);
                    textviewFacSign.setText("-");
                } else {
                    UIUtil.collapse(linearFac);
                    textviewFacSign.setText("+");
                }
            }
        });

        rlButtonCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The number is read from the text view at click time, so a tap before the
                // response arrives uses whatever text the layout holds.
                final String phoneNo = textviewTelNo.getText().toString();
                AlertDialog.Builder alertbox = new AlertDialog.Builder(
                        MyClientProjectListingDetailActivity.this, R.style.AlertDialogTheme);

                alertbox.setTitle("Notice");
                alertbox.setMessage("Would you want to call to this agent?");
                alertbox.setIcon(android.R.drawable.ic_dialog_alert);
                alertbox.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // ACTION_DIAL opens the dialer with the number filled in but does
                                // not place the call, so no call permission is needed.
                                Intent phoneIntent = new Intent(
                                        Intent.ACTION_DIAL, Uri
                                        .parse("tel:" + phoneNo));
                                startActivity(phoneIntent);
                                dialog.cancel();
                            }
                        });
                alertbox.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertbox.create();
                alertDialog.show();
            }
        });

        rlButtonSMS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final String phoneNo = textviewTelNo.getText().toString();
                AlertDialog.Builder alertbox = new AlertDialog.Builder(
                        MyClientProjectListingDetailActivity.this, R.style.AlertDialogTheme);

                alertbox.setTitle("Notice");
                alertbox.setMessage("Would you want to send message to this agent?");
                alertbox.setIcon(android.R.drawable.ic_dialog_alert);
                alertbox.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Property summary for the message: the property type when it
                                // starts with "HDB", otherwise the size text, otherwise the
                                // built-up size text. When the chosen text is empty,
                                // getEmailSMSEnquiry leaves the summary out.
                                String propertyInfo = textviewPropertyType.getText().toString()
                                        .startsWith("HDB") ? textviewPropertyType.getText().toString()
                                        : (!StringUtil.isNullOrEmpty(textviewSize.getText().toString())) ?
                                        textviewSize.getText().toString() : textviewSizeBuild.getText().toString();
                                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                                // The sms: URI carries the number as its scheme-specific part, and
                                // the message text travels in the sms_body extra.
                                smsIntent.setData(Uri.fromParts("sms", phoneNo, null));
                                smsIntent.putExtra("sms_body", getEmailSMSEnquiry(projectSaleOrRent.equals("S"), projectName, propertyInfo, true,
                                        textviewAgentName.getText().toString()));
                                startActivity(smsIntent);
                                dialog.cancel();
                            }
                        });
                alertbox.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertbox.create();
                alertDialog.show();
            }
        });

        // Unlike rlButtonCall, this confirmation shows the agent name and number, and the NO
        // button has no listener, so the dialog's default dismissal applies. The number is read
        // again when YES is pressed.
        leadGenCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(
                        MyClientProjectListingDetailActivity.this, R.style.AlertDialogTheme);

                alertbox.setTitle("Call " + textviewAgentName.getText().toString());
                alertbox.setMessage(textviewTelNo.getText().toString());
                alertbox.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri
                                        .parse("tel:" + textviewTelNo.getText()));
                                startActivity(phoneIntent);
                            }
                        });
                alertbox.setNegativeButton("NO", null);
                alertbox.create().show();
            }
        });

        // Sends the same enquiry text as rlButtonSMS, but reads the agent number from the text
        // view again when YES is pressed instead of capturing it at tap time.
        leadGenSMS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(
                        MyClientProjectListingDetailActivity.this, R.style.AlertDialogTheme);

                alertbox.setTitle("SMS " + textviewAgentName.getText().toString());
                alertbox.setMessage(textviewTelNo.getText().toString());

                alertbox.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                String propertyInfo = textviewPropertyType.getText().toString()
                                        .startsWith("HDB") ? textviewPropertyType.getText().toString()
                                        : (!StringUtil.isNullOrEmpty(textviewSize.getText().toString())) ?
                                        textviewSize.getText().toString() : textviewSizeBuild.getText().toString();
                                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                                smsIntent.setData(Uri.fromParts("sms", textviewTelNo.getText().toString(), null));
                                smsIntent.putExtra("sms_body", getEmailSMSEnquiry(projectSaleOrRent.equals("S"), projectName, propertyInfo, true,
                                        textviewAgentName.getText().toString()));
                                startActivity(smsIntent);
                            }
                        });
                alertbox.setNegativeButton("NO", null);
                alertbox.create().show();

            }
        });

        // Builds a mailto URI whose subject and body are percent-encoded by Uri.encode, so spaces
        // and the newline in the body survive, and lets the user pick the mail app through a
        // chooser. agentEmail comes from the response, and the response hides this button when it
        // is empty.
        leadGenEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(
                        MyClientProjectListingDetailActivity.this, R.style.AlertDialogTheme);

                alertbox.setTitle("Send an Email to " + textviewAgentName.getText().toString() + "?");
                alertbox.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                String propertyInfo = textviewPropertyType.getText().toString()
                                        .startsWith("HDB") ? textviewPropertyType.getText().toString()
                                        : (!StringUtil.isNullOrEmpty(textviewSize.getText().toString())) ?
                                        textviewSize.getText().toString() : textviewSizeBuild.getText().toString();
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                String uriText = "mailto:" + agentEmail +
                                        "?subject=" + Uri.encode("Listing Enquiry from SRX Home Search") +
                                        "&body=" + Uri.encode(getEmailSMSEnquiry(projectSaleOrRent.equals("S"),
                                        projectName, propertyInfo, false, textviewAgentName.getText().toString()));
                                Uri uri = Uri.parse(uriText);
                                emailIntent.setData(uri);
                                startActivity(Intent.createChooser(emailIntent, "Send Email"));
                            }
                        });
                alertbox.setNegativeButton("NO", null);
                alertbox.create().show();

            }
        });
    }

    /**
     * Opens the notes store, loads this shortlist's messages into messagesPO and closes it again;
     * open must come before the read and close after it on every call.
     */
    private void checkNotes() {

        notesDao.open();
        notesDao.getSsmMessagesFromDB(messagesPO, shortListId);
        notesDao.close();
    }

    /**
     * Asks the server for this shortlist's notes before the current time and shows their count on
     * the badge. An empty array hides the badge, and a missing or null data field leaves the badge
     * unchanged. The progress bar is suppressed.
     */
    private void RetrieveNotesBeforeTime() {

        Map postData = MyClientChatActivity.simpleKeyAndValue(this);
        postData.put("action", "getNotesByShortlistIdBeforeTime");
        postData.put("encryptedUserId", encryptedUserId);
        postData.put("shortlistId", shortListId);
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.consumerAPI2, postData, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject response) throws Exception {
                if (response != null && !response.isNull("data")) {
                    JSONArray jsonNotesArray = response.getJSONArray("data");
                    if (jsonNotesArray.length() > 0) {
                        textViewBadge.setText(Integer.toString(jsonNotesArray.length()));
                        badge.setVisibility(View.VISIBLE);
                    } else {
                        badge.setVisibility(View.GONE);
                    }
                }
            }
        }).setShowProgressBar(false).execute();
    }

    /**
     * Requires a non-empty messagesPO, because the send time of its last message is sent as the
     * cutoff. The badge shows the returned count minus one: 4 notes show 3, and a single note
     * hides the badge.
     */
    private void RetrieveNotesAfterTime(final List<SsmMessagesPO> messagesPO) {

        Map postData = MyClientChatActivity.simpleKeyAndValue(this);
        postData.put("action", "getNotesByShortlistIdAfterTime");
        postData.put("encryptedUserId", encryptedUserId);
        postData.put("shortlistId", shortListId);
        postData.put("timestamp", messagesPO.get(messagesPO.size() - 1).getDateSent());
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.consumerAPI2, postData, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject response) throws Exception {
                if (response != null) {
                    JSONArray jsonNotesArray = response.getJSONArray("data");
                    if (jsonNotesArray.length() - 1 > 0) {
                        textViewBadge.setText(Integer.toString((jsonNotesArray.length() - 1)));
                        badge.setVisibility(View.VISIBLE);
                    } else {
                        badge.setVisibility(View.GONE);
                    }
                }
            }
        }).setShowProgressBar(false).execute();
    }

    /**
     * Posts loadFullListingDetails for the encrypted listing. The handler turns the response into
     * the media list, the trend widget, the detail rows, the agent panel, facilities, amenities
     * and the map, then starts DownloadImageTask, which builds the galleries. Both adapters are
     * set to null here and rebuilt only in that task.
     */
    private void retreiveListingDetails() {

        adapterBigView = adapterSmallView = null;
        final String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";

        Map<String, String> postData = new HashMap<String, String>();
        postData.put("action", "loadFullListingDetails");
        postData.put("encryptedListingRefId", encryptedId);
        postData.put("refType", refType);
        new SimpleRequestResponseTask(this, url, postData, "listing", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject responseJson) throws Exception {
                if (responseJson != null) {

                    // The listing object carries listingDetailPO (listing fields, address,
                    // facilities, amenities and coordinates), listingPhotoPO and agentPO. The
                    // inner listingPO JSON text is parsed twice: into ListingPO for the media and
                    // into ProjectPO for the detail fields.
                    JSONObject listingObject = (JSONObject) responseJson.get("listing");
                    JSONObject listingDetailPO = (JSONObject) listingObject.get("listingDetailPO");
                    ListingPO listingPO = new Gson().fromJson(listingDetailPO.getString("listingPO"), ListingPO.class);
                    VirtualTourPO virtualTourPO = listingPO.getVirtualTour();
                    // Replaces videoYouTubes with the listing's video list; the large gallery
                    // reads its first element as a fallback when the YouTube data response has not
                    // filled youtubeVideos.
                    videoYouTubes = listingPO.getVideoPOs();

                    // Declare Dron list from Json
                    droneViewPOList.clear();
                    // Drone views come from the droneViews field of the listingPO object, which
                    // holds a JSON array as text that Gson parses into a list.
                    droneViewPOList = new Gson().fromJson(listingDetailPO.getJSONObject("listingPO").
                            getString("droneViews"), new TypeToken<ArrayList<DroneViewPO>>() {
                    }.getType());

                    // photoPOs is emptied so the media list is rebuilt from this response: listing
                    // photos first, then the video, tour and drone items are inserted in front of
                    // them.
                    photoPOs.clear();

                    Type photoTokenType = new TypeToken<ListingPhotoPO>() {
                    }.getType();
                    ListingPhotoPO listingPhotoPO = new Gson().fromJson(listingObject.getString("listingPhotoPO"), photoTokenType);

                    // Listing photos are copied into photoPOs, and their URLs into the two URL
                    // lists, only when both URL lists are still null. The photos therefore form
                    // the tail of photoPOs before the special items are inserted.
                    if (sImageURL == null && bImageURL == null) {
                        sImageURL = new ArrayList<String>();
                        bImageURL = new ArrayList<String>();
                        for (int i = 0; i < listingPhotoPO.getListingImageLinks().size(); i++) {
                            PhotoPO mPhotoPO = listingPhotoPO.getListingImageLinks().get(i);
                            photoPOs.add(mPhotoPO);
                            sImageURL.add(mPhotoPO.getThumbnailUrl());
                            bImageURL.add(mPhotoPO.getUrl());
                        }
                    }
                    Log.v("sImageURL = ", String.valueOf(sImageURL));

                    // Check youtubeVideoPOS first -----------------------------------
                    if (videoYouTubes.size() > 0) {
                        final videoPO theVideo = videoYouTubes.get(0);
                        Pattern pattern = Pattern
                                .compile("((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)");
                        Matcher matcher = pattern.matcher(theVideo.getUrl());
                        final String mUrl = theVideo.getUrl();
                        if (matcher.find()) {
                            final String mVideoID = matcher.group();
                            if (!StringUtil.isNullOrEmpty(mVideoID)) {

                                String url = "https://www.googleapis.com/youtube/v3/videos?id=" +
                                        mVideoID + "&key=YOUR_YOUTUBE_API_KEY" +
                                        "&part=snippet,contentDetails,statistics,status";

                                // Fetches the title, channel, duration, view count and default
                                // thumbnail for the ID. The handler runs later and replaces
                                // youtubeVideos with a single entry, so until it arrives the play
                                // button falls back to videoYouTubes. A response whose items field
                                // is missing or empty adds nothing.
                                SimpleHIIPRequest simpleHIIPRequest = new SimpleHIIPRequest(url, new SimpleHIIPRequest.SimpleHIIPRequestTaskInterface() {

                                    @Override
                                    public void handleResponse(JSONObject response) throws Exception {
                                        if (response.has("items")) {
                                            JSONArray items = response.getJSONArray("items");
                                            if (items.length() > 0) {
                                                JSONObject object = items.getJSONObject(0);
                                                String id = object.getString("id");
                                                JSONObject snippetObject = object.getJSONObject("snippet");
                                                JSONObject thumbnailsObject = snippetObject.getJSONObject("thumbnails");
                                                JSONObject contentDetailsObject = object.getJSONObject("contentDetails");
                                                String duration = contentDetailsObject.getString("duration");
                                                String defaultThumbnailUrl = thumbnailsObject.getJSONObject("default").getString("url");
                                                String title = snippetObject.getString("title");
                                                String channelTitle = snippetObject.getString("channelTitle");
                                                JSONObject statisticsObject = object.getJSONObject("statistics");
                                                String viewCount = statisticsObject.getString("viewCount");

                                                youtubeVideos.clear();
                                                final YouTubeVideoPO youTubeVideoPO = new YouTubeVideoPO(id);
                                                youTubeVideoPO.setId(id);
                                                youTubeVideoPO.setTitle(title);
                                                youTubeVideoPO.setViewCount(viewCount);
                                                youTubeVideoPO.setSqDefault(defaultThumbnailUrl);
                                                youTubeVideoPO.setUploader(channelTitle);
                                                youTubeVideoPO.setUrl(mUrl);
                                                youTubeVideoPO.setDuration(duration);

                                                youtubeVideos.add(youTubeVideoPO);
                                            }
                                        }
                                    }
                                });

                                simpleHIIPRequest.execute();
                                // The large still image and the small thumbnail URLs are built
                                // from the video ID on the YouTube image host. The video item goes
                                // to index 0 of photoPOs, ahead of the listing photos.
                                String videoImageUrl = "http://img.youtube.com/vi/" + mVideoID + "/0.jpg";

                                String videoThumbnailUrl = "http://img.youtube.com/vi/" + mVideoID + "/default.jpg";
                                PhotoPO mPhotoPO = new PhotoPO();
                                mPhotoPO.setUrl(videoImageUrl);
                                mPhotoPO.setThumbnailUrl(videoThumbnailUrl);
                                mPhotoPO.setType("youtube");
                                mPhotoPO.setFullScreen(false);
                                mPhotoPO.setVirtualUrl(theVideo.getUrl());
                                if (photoPOs.size() > 0) {
                                    photoPOs.add(0, mPhotoPO);
                                } else {
                                    photoPOs.add(mPhotoPO);
                                }

                                System.out.println("photo size " + photoPOs.size());


                            } else {
                                Toast.makeText(MyClientProjectListingDetailActivity.this, "Invalid URL", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(MyClientProjectListingDetailActivity.this, "Invalid URL", Toast.LENGTH_LONG).show();
                        }
                    }
                    // --------------------------------------------------------------

                    //360Photo
                    if (virtualTourPO != null && !StringUtil.isNullOrEmpty(virtualTourPO.getUrl())) {
                        // A tour with a non-empty URL is inserted at index 0, ahead of the video
                        // item, and its thumbnail doubles as its display image; the URL lists get
                        // matching entries at the front.
                        PhotoPO mPhotoPO = new PhotoPO();
                        mPhotoPO.setVirtualUrl(virtualTourPO.getUrl());
                        mPhotoPO.setThumbnailUrl(virtualTourPO.getThumbnailUrl());
                        mPhotoPO.setType("v360");
                        mPhotoPO.setUrl(virtualTourPO.getThumbnailUrl());
                        mPhotoPO.setFullScreen(false);
                        if (photoPOs.size() > 0) {
                            photoPOs.add(0, mPhotoPO);
                            sImageURL.add(0, virtualTourPO.getThumbnailUrl());
                            bImageURL.add(0, virtualTourPO.getUrl());
                        } else {
                            photoPOs.add(mPhotoPO);
                            sImageURL.add(virtualTourPO.getThumbnailUrl());
                            bImageURL.add(virtualTourPO.getUrl());
                        }
                    }

                    // Each drone view with a URL is inserted at its own loop index h, so the
                    // drones keep their order at the very front. Example: photos [p1, p2], the
                    // video gives [yt, p1, p2], the tour gives [v360, yt, p1, p2], and drones d0
                    // and d1 give [d0, d1, v360, yt, p1, p2]. A drone with an empty URL is
                    // skipped, but its index is still used up.
                    if (droneViewPOList.size() != 0) {
                        for (int h = 0; h < droneViewPOList.size(); h++) {
                            DroneViewPO droneViewPO = droneViewPOList.get(h);
                            if (!StringUtil.isNullOrEmpty(droneViewPO.getUrl())) {
                                PhotoPO mPhotoPO = new PhotoPO();
                                mPhotoPO.setVirtualUrl(droneViewPO.getUrl());
                                mPhotoPO.setThumbnailUrl(droneViewPO.getThumbnailUrl());
                                mPhotoPO.setType("xDrone");
                                mPhotoPO.setSubType(Integer.toString(droneViewPO.getType()));
                                mPhotoPO.setUrl(droneViewPO.getThumbnailUrl());
                                mPhotoPO.setFullScreen(false);
                                if (photoPOs.size() > 0) {
                                    photoPOs.add(h, mPhotoPO);
                                    sImageURL.add(h, droneViewPO.getThumbnailUrl());
                                    bImageURL.add(h, droneViewPO.getUrl());
                                } else {
                                    photoPOs.add(mPhotoPO);
                                    sImageURL.add(droneViewPO.getThumbnailUrl());
                                    bImageURL.add(droneViewPO.getUrl());
                                }
                            }
                        }
                    }

                    Type projectTokenType = new TypeToken<ProjectPO>() {
                    }.getType();
                    // ProjectPO is parsed from the same listingPO text as ListingPO; it supplies
                    // the trend inputs and all of the detail rows below.
                    ProjectPO projectPO = new Gson().fromJson(listingDetailPO.getString("listingPO"), projectTokenType);
                    postalCode = projectPO.getPostalCode();
                    cdResearchSubtype = projectPO.getSubtype();
                    type = projectPO.getType();
                    floor = projectPO.getFloor();
                    unitNo = projectPO.getUnitNumber();
                    String listingPOSize = projectPO.getSize();
                    // Add X-Trend ///////////////////////////
                    // If size is not empty
                    if (!StringUtil.isNullOrEmpty(listingPOSize)) {
                        listingPOSize = listingPOSize.trim();
                        // If in sqft
                        if (listingPOSize.indexOf("sqft") != -1) {
                            // This case should never happen, but if there is, then handle it
                            if (listingPOSize.indexOf("sqm") != -1) {
                                // A value that holds both units is read as square metres from the
                                // text before the first space; for example "80 sqm (861 sqft)"
                                // gives 80.
                                double sqm = Double.valueOf(listingPOSize.substring(0, listingPOSize.indexOf(" ")));
                                sizeForXTrend = (int) Math.round(sqm);
                            } else {
                                // Square feet: the text before the first space, with commas
                                // removed, is converted by StringUtil.sqftToSqm and rounded to
                                // whole square metres; for example "1,200 sqft" becomes 1200
                                // before conversion. The number and unit must be separated by a
                                // space, otherwise indexOf returns -1 and substring throws.
                                String sqft = listingPOSize.substring(0, listingPOSize.indexOf(" ")).replaceAll(",", "");
                                double sqm = 0;
                                if (!StringUtil.isNullOrEmpty(sqft)) {
                                    if (sqft.contains("sqft")) {
                                        sqm = StringUtil.sqftToSqm(Double.valueOf(sqft.substring(0, sqft.indexOf("sqft")))); // sqm
                                    } else {
                                        sqm = StringUtil.sqftToSqm(Double.valueOf(sqft)); // sqm
                                    }
                                }
                                sizeForXTrend = (int) Math.round(sqm);
                            }
                        } else {
                            // Without a unit, the whole value is taken as square metres, so "85.6"
                            // rounds to 86. A non-numeric value throws NumberFormatException out
                            // of handleResponse.
                            sizeForXTrend = (int) Math.round(Double.valueOf(listingPOSize));
                        }
                    } else {
                        // If blank size, populate as 0 sqm
                        sizeForXTrend = 0;
                    }

                    // Floor and unit are passed only when both parse as integers; otherwise the
                    // widget gets empty strings for both, so a floor of "B1" also drops the unit
                    // number.
                    if (StringUtil.isInteger(floor) && StringUtil.isInteger(unitNo)) {
                        xTrendView = XValueWidget.
                                getXValue(MyClientProjectListingDetailActivity.this, postalCode, cdResearchSubtype, floor, unitNo, sizeForXTrend, type, false);

                    } else {
                        xTrendView = XValueWidget.
                                getXValue(MyClientProjectListingDetailActivity.this, postalCode, cdResearchSubtype, "", "", sizeForXTrend, type, false);
                    }

                    // The widget is attached before it is known whether it has data; further down,
                    // its title and divider are hidden when it has no chart or transactions.
                    relXTrend.addView(xTrendView);
                    // End XTrend/////////////////////////////////////////////////////
                    if (StringUtil.isNullOrEmpty(projectPO.getListingHeader())) {
                        textviewListingHeader.setVisibility(View.GONE);
                    } else {
                        textviewListingHeader.setVisibility(View.VISIBLE);
                        textviewListingHeader.setText(projectPO.getListingHeader());
                    }
                    // Replaces the blank address that setViews set while the request was in
                    // flight.
                    textviewAddress.setText(listingDetailPO.getString("fullAddress"));

                    textviewPropertyType.setText(projectPO.getPropertyType());
                    if (StringUtil.isNullOrEmpty(projectPO.getRooms())) {
                        linearBedroom.setVisibility(View.GONE);
                    } else {
                        // Shows only the first character of the rooms value; for example "3
                        // Bedrooms" shows "3".
                        textviewBedroom.setText(projectPO.getRooms().substring(0, 1));
                    }

                    // The size row uses the intent extra, not the response, while the trend widget
                    // uses the response's size.
                    textviewSize.setText(size);

                    // For Bathroom
                    if (StringUtil.isNullOrEmpty(projectPO.getBathroom())) {
                        linearBathroom.setVisibility(View.GONE);
                    } else {
                        textviewBathroom.setText(projectPO.getBathroom());
                    }
                    if (StringUtil.isNullOrEmpty(projectPO.getModel())) {
                        linearLayoutModel.setVisibility(View.GONE);
                    } else {
                        linearLayoutModel.setVisibility(View.VISIBLE);
                        textViewModel.setText(projectPO.getModel());
                    }

                    // Load District
                    if (StringUtil.isNullOrEmpty(projectPO.getDistrictDescription())) {
                        linearLayoutDistrict.setVisibility(View.GONE);
                    } else {
                        linearLayoutDistrict.setVisibility(View.VISIBLE);
                        try {
                            // District number N maps to element N-1 of the district array, so "5"
                            // shows the fifth entry. A non-numeric or out-of-range number is
                            // caught, and the row is hidden.
                            textviewDistrict.setText(districtValueArray.get(Integer.parseInt(projectPO.getDistrict()) - 1));
                        } catch (Exception e) {
                            linearLayoutDistrict.setVisibility(View.GONE);
                        }
                    }
                    // For quality
                    if (!StringUtil.isNullOrEmpty(projectPO.getQuality())) {
                        // Quality is shown as a percentage and as a tinted bar: 100 or more is
                        // green, 50 to 99 orange, and anything below 50 red. For example "75"
                        // shows "75%" with an orange bar. A non-integer value is caught and hides
                        // the row.
                        try {

                            textViewQuality.setText(projectPO.getQuality() + "%");
                            progressBarQuality.setProgress(Integer.parseInt(projectPO.getQuality()));
                            Integer intQuality = Integer.parseInt(projectPO.getQuality());
                            if (intQuality >= 100) {
                                progressBarQuality.getProgressDrawable().
                                        setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
                            } else if (intQuality <= 99 && intQuality >= 50) {
                                progressBarQuality.getProgressDrawable().
                                        setColorFilter(getResources().getColor(R.color.orange), android.graphics.PorterDuff.Mode.DARKEN);
                            } else {
                                progressBarQuality.getProgressDrawable().
                                        setColorFilter(getResources().getColor(R.color.red), android.graphics.PorterDuff.Mode.DARKEN);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            linearLayoutQuality.setVisibility(View.GONE);
                        }
                    } else {
                        linearLayoutQuality.setVisibility(View.GONE);
                    }

                    // For PSF and Tenure
                    if (StringUtil.isNullOrEmpty(projectPO.getPsf())) {
                        linearPSF.setVisibility(View.GONE);
                    } else {
                        textviewPSF.setText(projectPO.getPsf());
                    }
                    if (StringUtil.isNullOrEmpty(projectPO.getTenure())) {
                        linearTenure.setVisibility(View.GONE);
                    } else {
                        textviewTenure.setText(projectPO.getTenure());
                    }
                    textviewDateList.setText(projectPO.getDatePosted());
                    if (StringUtil.isNullOrEmpty(projectPO.getRemarks())) {
                        relDescription.setVisibility(View.GONE);
                    } else {
                        textviewDescription.setText(projectPO.getRemarks());
                    }


                    // For RoomType
                    if (projectPO.getRoomType() == 0) {
                        // Room type 0 is shown as Master Room and 1 as Common Room; any other
                        // value leaves the text view unchanged.
                        textviewRoomType.setText("Master Room");
                    } else if (projectPO.getRoomType() == 1) {
                        textviewRoomType.setText("Common Room");
                    }


                    // The lease term is shown only for listing types V, A or X (in either case)
                    // whose type is R. A term of 0 hides the row, 1 shows "1 Month", 2 to 24 show
                    // "N Months", and any other value, for example 36, shows "24 Months". A null
                    // listing type leaves the row's visibility unchanged.
                    if (projectPO.getListingType() != null) {
                        if (projectPO.getListingType().equalsIgnoreCase("V") ||
                                projectPO.getListingType().equalsIgnoreCase("A") ||
                                projectPO.getListingType().equalsIgnoreCase("X")) {
                            if (projectPO.getType().equalsIgnoreCase("R")) {
                                if (projectPO.getLeaseTerm() == 0) {
                                    linearLeaseTerm.setVisibility(View.GONE);
                                } else {
                                    linearLeaseTerm.setVisibility(View.VISIBLE);
                                    if (projectPO.getLeaseTerm() == 1) {
                                        textviewLeaseTerm.setText("1 Month");
                                    } else if ((projectPO.getLeaseTerm() > 1) && (projectPO.getLeaseTerm() <= 24)) {
                                        textviewLeaseTerm.setText(projectPO.getLeaseTerm() + " Months");
                                    } else {
                                        textviewLeaseTerm.setText("24 Months");
                                    }
                                }

                            } else {
                                linearLeaseTerm.setVisibility(View.GONE);
                            }
                        } else {
                            linearLeaseTerm.setVisibility(View.GONE);
                        }
                    }

                    // A monthly utilities cost of 0 hides the row; any other value is shown with a
                    // dollar sign in front.
                    if (projectPO.getMonthlyUtilitiesCost() == 0) {
                        linearUtilitiesCost.setVisibility(View.GONE);
                    } else {
                        linearUtilitiesCost.setVisibility(View.VISIBLE);
                        textviewUtilitiesCost.setText("$" + projectPO.getMonthlyUtilitiesCost());
                    }

                    Type t = new TypeToken<AgentPO>() {
                    }.getType();
                    // The agent details fill the contact panel; the call, SMS and email handlers
                    // later read these text views and agentEmail.
                    AgentPO agentPO = new Gson().fromJson(listingObject.getString("agentPO"), t);
                    textviewAgentName.setText(agentPO.getName());
                    textviewAgentCEANo.setText(agentPO.getCeaRegNo());
                    textviewAgencyName.setText(agentPO.getAgencyName());
                    textviewTelNo.setText(agentPO.getMobile());
                    agentEmail = agentPO.getEmail();
                    // With neither an email nor a mobile number, the whole contact bar is hidden;
                    // otherwise only the missing channel is hidden, and SMS and call both depend
                    // on the mobile number.
                    if (StringUtil.isNullOrEmpty(agentPO.getEmail()) && StringUtil.isNullOrEmpty(agentPO.getMobile())) {
                        leadGen.setVisibility(View.GONE);
                    } else {
                        if (StringUtil.isNullOrEmpty(agentPO.getEmail())) {
                            leadGenEmail.setVisibility(View.GONE);
                        }
                        if (StringUtil.isNullOrEmpty(agentPO.getMobile())) {
                            leadGenSMS.setVisibility(View.GONE);
                            leadGenCall.setVisibility(View.GONE);
                        }
                    }

                    // The list holds the agent photo path at index 0 and the agency logo path at
                    // index 1; populatePhotoInfo and onPostExecute depend on that order and prefix
                    // both paths with the base URL.
                    agentPhotoURL = agentPO.getPhoto();
                    agentPhotosUrlList.add(agentPhotoURL);
                    agencyLogoURL = agentPO.getAgencyLogo();
                    agentPhotosUrlList.add(agencyLogoURL);

                    Type tokenTypeFac = new TypeToken<List<FacilityPO>>() {
                    }.getType();
                    // One bulleted row is inflated for each facility; when there are none, the
                    // facilities bar is hidden.
                    List<FacilityPO> facilitiesPOs = new Gson().fromJson(listingDetailPO.getString("facilities"),
                            tokenTypeFac);

                    if (facilitiesPOs.size() == 0) {
                        relFacility.setVisibility(View.GONE);
                    } else {
                        relFacility.setVisibility(View.VISIBLE);
                        ViewGroup FacilitiesParent = (ViewGroup) findViewById(R.id.linearLayout_Facilities);
                        for (int f = 0; f < facilitiesPOs.size(); f++) {
                            View facView = View.inflate(MyClientProjectListingDetailActivity.this,
                                    R.layout.facilities_layout, null);
                            FacilitiesParent.addView(facView);
                            ((ImageView) facView.findViewById(R.id.imageview_Facilities)).setImageResource(R.drawable.bullet);
                            ((TextView) facView.findViewById(R.id.textview_Facilities)).
                                    setText(facilitiesPOs.get(f).getName());
                        }
                    }
                    Type tokenTypeNeart = new TypeToken<List<AmenitiesGroupPO>>() {
                    }.getType();
                    List<AmenitiesGroupPO> groupPOs = new Gson().fromJson(listingDetailPO.getString("primaryAmenitiesGroups"),
                            tokenTypeNeart);

                    // Sorts the amenities by group category: exact names for trains, groceries,
                    // bus stops and malls, and any category containing "School" for schools;
                    // groups in other categories are ignored. Names and distances are appended
                    // together, which keeps each pair of lists index-aligned.
                    for (int j = 0; j < groupPOs.size(); j++) {
                        if (groupPOs.get(j).getCategory().equals("Trains (MRT & LRT)")) {
                            List<AmenityPO> amenityPOs = groupPOs.get(j).getAmenities();
                            for (int k = 0; k < amenityPOs.size(); k++) {
                                nearbyMRTsName.add(amenityPOs.get(k).getName());
                                nearbyMRTsDistance.add(amenityPOs.get(k).getDistance());
                            }
                        } else if (groupPOs.get(j).getCategory().contains("School")) {
                            List<AmenityPO> amenityPOs = groupPOs.get(j).getAmenities();
                            for (int k = 0; k < amenityPOs.size(); k++) {
                                nearbySchoolsName.add(amenityPOs.get(k).getName());
                                nearbySchoolsDistance.add(amenityPOs.get(k).getDistance());
                            }
                        } else if (groupPOs.get(j).getCategory().equals("Groceries & Supermarts")) {
                            List<AmenityPO> amenityPOs = groupPOs.get(j).getAmenities();
                            for (int k = 0; k < amenityPOs.size(); k++) {
                                supermarketName.add(amenityPOs.get(k).getName());
                                supermarketDistance.add(amenityPOs.get(k).getDistance());
                            }
                        } else if (groupPOs.get(j).getCategory().equals("Bus Stops")) {
                            List<AmenityPO> amenityPOs = groupPOs.get(j).getAmenities();
                            for (int k = 0; k < amenityPOs.size(); k++) {
                                busStationName.add(amenityPOs.get(k).getName());
                                busStationDistance.add(amenityPOs.get(k).getDistance());
                            }
                        } else if (groupPOs.get(j).getCategory().equals("Shopping Malls")) {
                            List<AmenityPO> amenityPOs = groupPOs.get(j).getAmenities();
                            for (int k = 0; k < amenityPOs.size(); k++) {
                                nearbyMallsName.add(amenityPOs.get(k).getName());
                                nearbyMallsDistance.add(amenityPOs.get(k).getDistance());
                            }
                        }
                    }

                    // Each non-empty category shows its bar and one row per amenity, with the name
                    // and distance taken from the same index; an empty category hides its bar.
                    if (nearbyMRTsName.size() == 0) {
                        relNearbyMRT.setVisibility(View.GONE);
                    } else {
                        relNearbyMRT.setVisibility(View.VISIBLE);
                        ViewGroup MRTParent = (ViewGroup) findViewById(R.id.linearLayout_NearByMRT);
                        for (int l = 0; l < nearbyMRTsName.size(); l++) {
                            View nearbyView = View.inflate(MyClientProjectListingDetailActivity.this,
                                    R.layout.nearby_layout, null);
                            MRTParent.addView(nearbyView);
                            ((ImageView) nearbyView.findViewById(R.id.imageview_Nearby)).setImageResource(R.drawable.bullet);
                            ((TextView) nearbyView.findViewById(R.id.textview_NearbyName)).
                                    setText(nearbyMRTsName.get(l));
                            ((TextView) nearbyView.findViewById(R.id.textview_NearbyDistance)).
                                    setText(nearbyMRTsDistance.get(l));
                        }
                    }

                    if (busStationName.size() == 0) {
                        relBusStation.setVisibility(View.GONE);
                    } else {
                        relBusStation.setVisibility(View.VISIBLE);
                        // Bus stops use their own row layout, which has no bullet image to set.
                        ViewGroup busParent = (ViewGroup) findViewById(R.id.linearLayout_BusStation);
                        for (int m = 0; m < busStationName.size(); m++) {
                            View busView = View.inflate(MyClientProjectListingDetailActivity.this,
                                    R.layout.bus_station_layout, null);
                            busParent.addView(busView);
                            ((TextView) busView.findViewById(R.id.textview_BusName)).setText(busStationName.get(m));
                            ((TextView) busView.findViewById(R.id.textview_BusDistance)).setText(busStationDistance.get(m));
                        }
                    }

                    if (nearbySchoolsName.size() == 0) {
                        relNearbySchool.setVisibility(View.GONE);
                    } else {
                        relNearbySchool.setVisibility(View.VISIBLE);
                        ViewGroup schoolParent = (ViewGroup) findViewById(R.id.linearLayout_nearbySchool);
                        for (int n = 0; n < nearbySchoolsName.size(); n++) {
                            View schoolView = View.inflate(MyClientProjectListingDetailActivity.this,
                                    R.layout.nearby_layout, null);
                            schoolParent.addView(schoolView);
                            ((ImageView) schoolView.findViewById(R.id.imageview_Nearby)).setImageResource(R.drawable.bullet);
                            ((TextView) schoolView.findViewById(R.id.textview_NearbyName)).
                                    setText(nearbySchoolsName.get(n));
                            ((TextView) schoolView.findViewById(R.id.textview_NearbyDistance)).
                                    setText(nearbySchoolsDistance.get(n));
                        }
                    }

                    if (supermarketName.size() == 0) {
                        relSupermarket.setVisibility(View.GONE);
                    } else {
                        relSupermarket.setVisibility(View.VISIBLE);
                        ViewGroup supParent = (ViewGroup) findViewById(R.id.linearLayout_Supermarket);
                        for (int o = 0; o < supermarketName.size(); o++) {
                            View supView = View.inflate(MyClientProjectListingDetailActivity.this,
                                    R.layout.nearby_layout, null);
                            supParent.addView(supView);
                            ((ImageView) supView.findViewById(R.id.imageview_Nearby)).setImageResource(R.drawable.bullet);
                            ((TextView) supView.findViewById(R.id.textview_NearbyName)).
                                    setText(supermarketName.get(o));
                            ((TextView) supView.findViewById(R.id.textview_NearbyDistance)).
                                    setText(supermarketDistance.get(o));
                        }
                    }

                    if (nearbyMallsName.size() == 0) {
                        relNerbyMall.setVisibility(View.GONE);
                    } else {
                        relNerbyMall.setVisibility(View.VISIBLE);
                        ViewGroup mallParent = (ViewGroup) findViewById(R.id.linearLayout_NearbyMall);
                        for (int p = 0; p < nearbyMallsName.size(); p++) {
                            View mallView = View.inflate(MyClientProjectListingDetailActivity.this,
                                    R.layout.nearby_layout, null);
                            mallParent.addView(mallView);
                            ((ImageView) mallView.findViewById(R.id.imageview_Nearby)).setImageResource(R.drawable.bullet);
                            ((TextView) mallView.findViewById(R.id.textview_NearbyName)).
                                    setText(nearbyMallsName.get(p));
                            ((TextView) mallView.findViewById(R.id.textview_NearbyDistance)).
                                    setText(nearbyMallsDistance.get(p));
                        }
                    }

                    // The coordinates must be stored before setUpGoogleMap, because onMapReady
                    // parses them as soon as the map arrives.
                    lati = listingDetailPO.getString("latitude");
                    longi = listingDetailPO.getString("longitude");
                    Log.v("Latitude = ", lati);
                    setUpGoogleMap();

                    // Starts the agent image downloads; the task's onPostExecute also builds both
                    // gallery adapters from the now complete photoPOs and closes the progress
                    // dialog.
                    new DownloadImageTask().execute(agentPhotosUrlList);

                    // The trend section is shown only when the widget has a chart or transactions
                    // to display.
                    if (xTrendView.isNoChartAndTransaction()) {
                        relXTrendTitle.setVisibility(View.GONE);
                        viewXTrendDivider.setVisibility(View.GONE);
                    } else {
                        relXTrendTitle.setVisibility(View.VISIBLE);
                        viewXTrendDivider.setVisibility(View.VISIBLE);
                    }

                    // For refType "C" the trend title stays hidden, overriding the visibility set
                    // just above.
                    if("C".equals(refType)){
                        relXTrendTitle.setVisibility(View.GONE);
                    }

                }
            }
        }).execute();
    }

    /**
     * Formats an epoch-milliseconds string with an Android DateFormat pattern in the device's time
     * zone; non-numeric input throws NumberFormatException.
     */
    public static String convertDate(String milliDate, String format) {
        return DateFormat.format(format, Long.parseLong(milliDate)).toString();
    }

    /**
     * Runs on the background thread. A non-empty list must hold at least two entries, the agent
     * photo at index 0 and the agency logo at index 1; an empty list leaves both bitmaps null.
     */
    private void populatePhotoInfo(List<String> theUrlArray) {
        if (theUrlArray.size() > 0) {
            bmpAgentPhoto = downloadAgentPhoto(theUrlArray.get(0));
            bmpAgencyLogo = downloadAgentPhoto(theUrlArray.get(1));
        }
    }

    /**
     * Prefixes the base URL, replaces spaces with %20 so that URI accepts the path, fetches it
     * over HTTP and decodes the stream. Any failure, including a null path, is printed and returns
     * null. The call blocks on the network, so it must run off the main thread.
     */
    private Bitmap downloadAgentPhoto(String url) {
        Bitmap bitmap = null;
        try {
            URI uri = new URI(PackageUtil.getBaseUrl(this) + url.replaceAll(" ", "%20"));
            HttpGet httpRequest = new HttpGet(uri.toString());
            DefaultHttpClient httpclient = new DefaultHttpClient();
            bitmap = BitmapFactory.decodeStream(httpclient.execute(httpRequest).getEntity().getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Requests the map only while map is still null. A missing fragment raises an exception that
     * is caught and printed, and the map is then never set up.
     */
    private void setUpGoogleMap() {
        if (map == null) {
            try {
                ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the delivered map, then adds the marker and moves the camera using the coordinates
     * saved by the response handler.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            map = googleMap;
            if (map != null)
                zoomToMap();
        }
    }

    /**
     * Parses the stored coordinate strings, adds a marker titled with the project name and moves
     * the camera straight to zoom level 15 without animation. A non-numeric coordinate throws
     * NumberFormatException.
     */
    private void zoomToMap() {
        LatLng loc = new LatLng(Double.parseDouble(lati), Double.parseDouble(longi));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(loc);
        markerOptions.title(projectName);
        map.addMarker(markerOptions);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 15));
    }

    /**
     * Downloads the agent photo and agency logo off the main thread. Back on the main thread it
     * shows them, builds both galleries from photoPOs and closes the progress dialog. It must
     * start after photoPOs is complete, which the listing handler ensures by starting it after all
     * media items have been added.
     */
    private class DownloadImageTask extends AsyncTask<List<String>, Void, Void> {

        @Override
        protected Void doInBackground(List<String>... params) {

            populatePhotoInfo(params[0]);
            return null;
        }

        /**
         * Only fills in default loading texts when they are empty; no dialog is shown here.
         */
        @Override
        protected void onPreExecute() {
            if (StringUtil.isNullOrEmpty(loadingTitle)) {
                loadingTitle = "Please wait...";
            }

            if (StringUtil.isNullOrEmpty(loadingMsg)) {
                loadingMsg = "Retrieving data ...";
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Shows the directly downloaded bitmaps first, then asks ImageLoader to load the same
            // two URLs into the same views, so the views still get an image when a direct download
            // returned null.
            imageviewAgentPhoto.setImageBitmap(bmpAgentPhoto);
            imageviewAgencyLogo.setImageBitmap(bmpAgencyLogo);

            // Set up image
            if (agentPhotosUrlList.size() > 0) {
                ImageLoader imageLoder = new ImageLoader(MyClientProjectListingDetailActivity.this, "agent");
                imageLoder.DisplayImage(PackageUtil.getBaseUrl(MyClientProjectListingDetailActivity.this) + agentPhotosUrlList.get(0), imageviewAgentPhoto);
                imageLoder.DisplayImage(PackageUtil.getBaseUrl(MyClientProjectListingDetailActivity.this) + agentPhotosUrlList.get(1), imageviewAgencyLogo);

            }

            // One ImageLoader instance is shared by both adapters and captured by their getView
            // methods.
            final ImageLoader imageLoader = new ImageLoader(MyClientProjectListingDetailActivity.this, "projectlist");

            // Thumbnail adapter. Each row shows the thumbnail, an icon for the item type and, on
            // API 24 and later, the full-screen overlay for the selected special item.
            adapterSmallView = new SimpleBaseAdapter() {

                @Override
                public int getCount() {
                    return photoPOs == null ? 0 : photoPOs.size();
                }

                @Override
                public View getView(final int position, View view, ViewGroup parent) {
                    String imageUrl;
                    if (view == null) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(R.layout.listing_detail_view_row_small_view, parent, false);
                    }

                    // Rows are bound by position into photoPOs, the same index that the large
                    // gallery and the selection listener use.
                    final PhotoPO mPhototPO = photoPOs.get(position);

                    ImageView imageView = (ImageView) view.findViewById(R.id.imageView_row);

                    imageLoader.cancelLoadImage(imageView);

                    // An absolute thumbnail URL is used as it is; anything else is treated as a
                    // path under the base URL. Spaces are replaced with %20 before loading.
                    if (URLUtil.isValidUrl(mPhototPO.getThumbnailUrl())) {
                        imageUrl = mPhototPO.getThumbnailUrl();
                    } else {
                        imageUrl = PackageUtil.getBaseUrl(MyClientProjectListingDetailActivity.this) + mPhototPO.getThumbnailUrl();
                    }

                    imageView.setScaleType(ImageView.ScaleType.CENTER);

                    imageLoader.DisplayImage(imageUrl.replaceAll(" ", "%20"), imageView);

                    // These activity fields are reassigned for every row before showFullScreen
                    // runs, so each showFullScreen call acts on the row being bound.
                    imageIcon = (ImageView) view.findViewById(R.id.img360Photo);
                    imageFullScreen = (ImageView) view.findViewById(R.id.icoFullScreen);
                    layoutFullScreen = (RelativeLayout) view.findViewById(R.id.iconFullScreenLayout);
                    // ... Set icon on the (gallery view)
                    if (mPhototPO.getType().equals("youtube")) {
                        imageIcon.setVisibility(View.VISIBLE);
                        imageIcon.setImageResource(R.drawable.youtubeplayericon);
                        showFullScreen(mPhototPO);

                    } else if (mPhototPO.getType().equals("v360")) {

                        imageIcon.setVisibility(View.VISIBLE);
                        imageIcon.setImageResource(R.drawable.icon_360);
                        showFullScreen(mPhototPO);

                    } else if (mPhototPO.getType().equals("xDrone")) {

                        // Drone subtypes "1", "2" and "3" each select a different icon; any other
                        // subtype leaves the icon view as the recycled row had it.
                        if (mPhototPO.getSubType().equals("1")) {
                            imageIcon.setVisibility(View.VISIBLE);
                            imageIcon.setImageResource(R.drawable.ico_listing_xdrone);
                        } else if (mPhototPO.getSubType().equals("2")) {
                            imageIcon.setVisibility(View.VISIBLE);
                            imageIcon.setImageResource(R.drawable.ico_listing_levels);
                        } else if (mPhototPO.getSubType().equals("3")) {
                            imageIcon.setVisibility(View.VISIBLE);
                            imageIcon.setImageResource(R.drawable.ico_listing_dronevideo);
                        }
                        showFullScreen(mPhototPO);

                    } else {
                        imageIcon.setVisibility(View.GONE);
                        imageFullScreen.setVisibility(View.GONE);
                    }
                    // ...setOnClickListener on (fullScreen icon)
                    imageFullScreen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // && binds tighter than ||, so this reads as (drone with subtype "3")
                            // or youtube. Those items play in VideoPlayerActivity with the ID
                            // extracted from the virtual URL, and nothing happens when no ID is
                            // found or the display URL is empty. Every other item opens its
                            // virtual URL with ACTION_VIEW.
                            if (mPhototPO.getType().equals("xDrone") && mPhototPO.getSubType().equals("3")
                                    || mPhototPO.getType().equals("youtube")) {
                                if (!StringUtil.isNullOrEmpty(mPhototPO.getUrl())) {
                                    Pattern pattern = Pattern
                                            .compile("((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)");
                                    Matcher matcher = pattern.matcher(mPhototPO.getVirtualUrl());
                                    if (matcher.find()) {
                                        String mVideoID = matcher.group();

                                        Intent Main = new Intent(MyClientProjectListingDetailActivity.this, VideoPlayerActivity.class);
                                        Main.putExtra("videoID", mVideoID);
                                        startActivity(Main);
                                    }

                                }

                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(mPhototPO.getVirtualUrl()));
                                startActivity(intent);
                            }

                        }
                    });

                    return view;
                }
            };

            // The thumbnail strip starts at the first item, with 10 pixels between thumbnails.
            gallery.setAdapter(adapterSmallView);
            adapterSmallView.notifyDataSetChanged();
            gallery.setSelection(0);
            gallery.setSpacing(10);

            // Large view adapter. On API 24 and later, video, 360 and drone items play embedded in
            // a WebView; on older versions they show a still image with an icon that hands off to
            // a player or a browser. Plain photos open the full-screen photo viewer.
            adapterBigView = new SimpleBaseAdapter() {

                @Override
                public int getCount() {
                    return photoPOs == null ? 0 : photoPOs.size();
                }

                @Override
                public View getView(final int position, View view, ViewGroup parent) {
                    if (view == null) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(R.layout.listing_detail_view_row_big_view, parent, false);
                    }

                    final PhotoPO mPhototPO = photoPOs.get(position);

                    if (mPhototPO.getType().equals("youtube")) {
                        if (!StringUtil.isNullOrEmpty(mPhototPO.getVirtualUrl())) {
                            // Builds the embed URL from the ID extracted from the virtual URL;
                            // when no ID is found, the path ends with an empty ID.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Pattern pattern = Pattern
                                        .compile("((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)");
                                Matcher matcher = pattern.matcher(mPhototPO.getVirtualUrl());
                                String youtubeVideoId = "";
                                if (matcher.find()) {
                                    youtubeVideoId = matcher.group();
                                }

                                RelativeLayout relativeLayoutXDrone = (RelativeLayout) view.findViewById(R.id.relativeLayout_xDrone);
                                WebView webView_xDrone = (WebView) view.findViewById(R.id.webView_xDrone);
                                relativeLayoutXDrone.setVisibility(View.VISIBLE);

                                String pathWebView = "https://www.youtube.com/embed/" + youtubeVideoId;
                                showInWebView(webView_xDrone, pathWebView);
                                // Stops the outer ScrollView from intercepting the gesture so that
                                // the embedded page receives drags; returning false still lets the
                                // WebView handle the touch.
                                webView_xDrone.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        scrollViewDetail.requestDisallowInterceptTouchEvent(true);
                                        return false;
                                    }
                                });

                            } else {

                                // Below API 24 the video row shows the still image with a play
                                // button instead of an embedded player.
                                final ImageView imgYoutubePlay = (ImageView) view.findViewById(R.id.imgYoutubeVideo);
                                imgYoutubePlay.setVisibility(View.VISIBLE);

                                String imageUrl;
                                ImageView imageView = (ImageView) view.findViewById(R.id.imageView_row);

                                imageLoader.cancelLoadImage(imageView);

                                if (URLUtil.isValidUrl(mPhototPO.getUrl())) {
                                    imageUrl = mPhototPO.getUrl();
                                } else {
                                    imageUrl = PackageUtil.getBaseUrl(MyClientProjectListingDetailActivity.this) + mPhototPO.getUrl();
                                }

                                imageLoader.DisplayImage(imageUrl.replaceAll(" ", "%20"), imageView);

                                // ...Click image to view in youtubeplayer
                                imgYoutubePlay.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        // Get Youtube object
                                        if (youtubeVideos.size() > 0) {

                                            // Prefers the ID from the YouTube data response. Until
                                            // that arrives, it extracts the ID from the first
                                            // listing video URL, showing Invalid Video when none
                                            // can be found. When both lists are empty, the tap
                                            // does nothing.
                                            final YouTubeVideoPO theVideo = youtubeVideos.get(0);
                                            if (!StringUtil.isNullOrEmpty(theVideo.getId())) {
                                                Intent Main = new Intent(
                                                        MyClientProjectListingDetailActivity.this,
                                                        VideoPlayerActivity.class);
                                                Main.putExtra("videoID", theVideo.getId());
                                                startActivity(Main);

                                            } else {
                                                Toast.makeText(MyClientProjectListingDetailActivity.this, "Invalid Video", Toast.LENGTH_LONG).show();
                                            }

                                            // Get videoPO object
                                        } else if (videoYouTubes.size() > 0) {
                                            List<videoPO> videoPOs = videoYouTubes;
                                            videoPO videoPO = videoPOs.get(0);

                                            if (!StringUtil.isNullOrEmpty(videoPO.getUrl())) {
                                                Pattern pattern = Pattern
                                                        .compile("((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)");
                                                Matcher matcher = pattern.matcher(videoPO.getUrl());
                                                if (matcher.find()) {
                                                    String mVideoID = matcher.group();
                                                    if (!StringUtil.isNullOrEmpty(mVideoID)) {
                                                        Intent Main = new Intent(MyClientProjectListingDetailActivity.this, VideoPlayerActivity.class);
                                                        Main.putExtra("videoID", mVideoID);
                                                        startActivity(Main);
                                                    } else {
                                                        Toast.makeText(MyClientProjectListingDetailActivity.this, "Invalid Video", Toast.LENGTH_LONG).show();
                                                    }

                                                } else {
                                                    Toast.makeText(MyClientProjectListingDetailActivity.this, "Invalid Video", Toast.LENGTH_LONG).show();
                                                }

                                            } else {
                                                Toast.makeText(MyClientProjectListingDetailActivity.this, "Invalid Video", Toast.LENGTH_LONG).show();
                                            }

                                        }

                                    }
                                });
                            }
                        }

                    } else if (mPhototPO.getType().equals("v360")) {
                        // On API 24 and later the tour's own URL is loaded into the iframe rather
                        // than an embed path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                            RelativeLayout relativeLayoutXDrone = (RelativeLayout) view.findViewById(R.id.relativeLayout_xDrone);
                            WebView webView_xDrone = (WebView) view.findViewById(R.id.webView_xDrone);
                            relativeLayoutXDrone.setVisibility(View.VISIBLE);

                            String pathWebView = mPhototPO.getVirtualUrl();
                            showInWebView(webView_xDrone, pathWebView);
                            webView_xDrone.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    scrollViewDetail.requestDisallowInterceptTouchEvent(true);
                                    return false;
                                }
                            });

                        } else {
                            // Reuses the play-icon view to show the 360 icon; a tap opens the tour
                            // URL in an external viewer through ACTION_VIEW.
                            final ImageView img360 = (ImageView) view.findViewById(R.id.imgYoutubeVideo);

                            String imageUrl;
                            ImageView imageView = (ImageView) view.findViewById(R.id.imageView_row);

                            imageLoader.cancelLoadImage(imageView);

                            if (URLUtil.isValidUrl(mPhototPO.getUrl())) {
                                imageUrl = mPhototPO.getUrl();
                            } else {
                                imageUrl = PackageUtil.getBaseUrl(MyClientProjectListingDetailActivity.this) + mPhototPO.getUrl();
                            }

                            imageLoader.DisplayImage(imageUrl.replaceAll(" ", "%20"), imageView);
                            img360.setVisibility(View.VISIBLE);
                            img360.setImageResource(R.drawable.icon_360);

                            // ... Click to view this 360degree image
                            img360.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(mPhototPO.getVirtualUrl()));
                                    startActivity(intent);
                                }
                            });

                        }

                        // For Xdrone icon, view, function
                    } else if (mPhototPO.getType().equals("xDrone")) {

                        // On API 24 and later a drone item loads its URL into the WebView; below
                        // that it shows the still image with the icon matching subtype "1", "2" or
                        // "3".
                        RelativeLayout relativeLayoutXDrone = (RelativeLayout) view.findViewById(R.id.relativeLayout_xDrone);
                        WebView webView_xDrone = (WebView) view.findViewById(R.id.webView_xDrone);
                        final ImageView imgYoutubePlay = (ImageView) view.findViewById(R.id.imgYoutubeVideo);
                        ImageView imageView = (ImageView) view.findViewById(R.id.imageView_row);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                            relativeLayoutXDrone.setVisibility(View.VISIBLE);

                            String pathWebView = mPhototPO.getVirtualUrl();
                            showInWebView(webView_xDrone, pathWebView);

                            webView_xDrone.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    scrollViewDetail.requestDisallowInterceptTouchEvent(true);
                                    return false;
                                }
                            });

                        } else {
                            String imageUrl;
                            imageLoader.cancelLoadImage(imageView);

                            if (URLUtil.isValidUrl(mPhototPO.getUrl())) {
                                imageUrl = mPhototPO.getUrl();
                            } else {
                                imageUrl = PackageUtil.getBaseUrl(MyClientProjectListingDetailActivity.this) + mPhototPO.getUrl();
                            }

                            imageLoader.DisplayImage(imageUrl.replaceAll(" ", "%20"), imageView);

                            if (mPhototPO.getSubType().equals("1")) {
                                imgYoutubePlay.setVisibility(View.VISIBLE);
                                imgYoutubePlay.setImageResource(R.drawable.ico_listing_xdrone);
                            } else if (mPhototPO.getSubType().equals("2")) {
                                imgYoutubePlay.setVisibility(View.VISIBLE);
                                imgYoutubePlay.setImageResource(R.drawable.ico_listing_levels);
                            } else if (mPhototPO.getSubType().equals("3")) {
                                imgYoutubePlay.setVisibility(View.VISIBLE);
                                imgYoutubePlay.setImageResource(R.drawable.ico_listing_dronevideo);
                            }

                        }

                        // On every API level, the icon opens the drone URL externally through
                        // ACTION_VIEW.
                        imgYoutubePlay.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(mPhototPO.getVirtualUrl()));
                                startActivity(intent);
                            }
                        });

                        // For normal picture
                    } else {
                        // A plain photo resolves its URL the same way as the thumbnails: absolute
                        // URLs as they are, otherwise under the base URL, with spaces replaced by
                        // %20.
                        String imageUrl;
                        ImageView imageView = (ImageView) view.findViewById(R.id.imageView_row);

                        imageLoader.cancelLoadImage(imageView);

                        if (URLUtil.isValidUrl(mPhototPO.getUrl())) {
                            imageUrl = mPhototPO.getUrl();
                        } else {
                            imageUrl = PackageUtil.getBaseUrl(MyClientProjectListingDetailActivity.this) + mPhototPO.getUrl();
                        }

                        imageLoader.DisplayImage(imageUrl.replaceAll(" ", "%20"), imageView);
                        // Opens the photo viewer with all of photoPOs serialized as JSON and the
                        // tapped position as a string. The position counts the special items too:
                        // with [d0, v360, p1], tapping p1 sends "2".
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (photoPOs.size() != 0) {
                                    Intent intent = new Intent(MyClientProjectListingDetailActivity.this,
                                            ViewListingBigPhotosActivity.class);

                                    Gson gson = new Gson();
                                    String jsonString = gson.toJson(photoPOs);
                                    intent.putExtra("photos", jsonString);
                                    intent.putExtra("position", "" + position);
                                    startActivityForResult(intent, 15555);
                                }
                            }
                        });
                    }
                    return view;
                }

            };

            bigGallery.setAdapter(adapterBigView);
            adapterBigView.notifyDataSetChanged();

            // The progress dialog is closed only after both galleries have their adapters.
            hideProgressDialog();

        }

    }

    private String getEmailSMSEnquiry(final boolean isSale, final String projectName, final String propertyInfo,
                                      final boolean isSMS, final String agentName) {
        String message = "Hi " + agentName + ", I am interested in" + " your " + (isSale ? "Sale" : "Rental") + " listing on " +
                "Agent Connect app" + ": " + projectName;

        if (!StringUtil.isNullOrEmpty(propertyInfo)) {
            message += " and " + propertyInfo;
        }
        message += ".\nPlease " + (isSMS ? "SMS/Call" : "Email") + " me back";

        return message;
    }

    /**
     * Shows the overlay on the current thumbnail row when its item is flagged full screen, and
     * hides it otherwise. Below API 24, where the large gallery shows still images instead of web
     * views, it does nothing; it also does nothing before any row has been bound.
     */
    private void showFullScreen(final PhotoPO mPhototPO) {

        if (layoutFullScreen != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (mPhototPO.isFullScreen()) {
                    layoutFullScreen.setVisibility(View.VISIBLE);
                    layoutFullScreen.setBackgroundColor(Color.parseColor("#70000000"));
                } else {
                    layoutFullScreen.setVisibility(View.GONE);
                    layoutFullScreen.setBackgroundColor(Color.WHITE);
                }
            }
        }

    }

    /**
     * Wraps the URL, HTML-escaped so that quotes cannot end the src attribute, in an iframe fixed
     * to fill the whole WebView. It enables JavaScript and zoom and loads the markup as inline
     * HTML. An empty URL leaves the WebView untouched. setInitialScale(1) with a wide viewport
     * starts the page at the smallest scale.
     */
    private void showInWebView(WebView webView, String mUrl) {
        if (!StringUtil.isNullOrEmpty(mUrl)) {

            final String mainString = "<iframe src=\"" + TextUtils.htmlEncode(mUrl) + "\" style='position:fixed; top:0px; left:0px; bottom:0px; right:0px; width:100%; height:100%; border:none; margin:0; padding:0; overflow:hidden; z-index:999999;'/ >";
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.setSoundEffectsEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setWebViewClient(new MyBrowser());
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.setInitialScale(1);
            webView.loadData(mainString, "text/html", null);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Keeps link navigation inside the same WebView: each requested URL is loaded into it, and
     * returning true tells the WebView that the request has been handled.
     */
    private class MyBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

    }

}
