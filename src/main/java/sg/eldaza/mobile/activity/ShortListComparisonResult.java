/*
 * Shows the listings of one saved shortlist comparison side by side, and lets the user request a
 * PDF of it, return it to the caller or flip the screen orientation. onCreate reads the comparison
 * ids and an optional clientUserId from the intent, then loadShortlistComparisons asks the
 * consumer-servicing endpoint for the comparisons and passes the first one's items to
 * addListingsToScrollView, which inflates one card per listing. That response also sets
 * shortlistComparisonId and the two id lists, which the PDF request and the add/delete result read
 * later, so both carry "0" and no listing ids until a non-empty response has arrived. clientUserId
 * is inherited from the parent class and goes with both requests.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.ListUtil;
import sg.eldaza.mobile.common.NumberUtilProperty;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.PdfUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ShopcartComparisonPO;
import sg.eldaza.mobile.domain.ShopcartItemPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ShortListComparisonResult extends SelectHomeForCompareActivity {

    private LayoutInflater inflater;
    private LinearLayout listingsContainer;
    private ImageLoader listingImageLoader;
    private Button buttonSaveAsPDF;
    /**
     * Comparison ids sent to the server as given; null when the intent lacks the extra.
     */
    private String shortlistComparisonIds;
    private Button buttonAddDelete;
    private Button buttonRotate;
    /**
     * Id of the comparison on screen; stays 0 until a load response supplies one.
     */
    private Integer shortlistComparisonId=0;
    private ImageView imageViewBack;

    /**
     * Listing ids and shortlist item ids of the rendered cards, in display order;
     * addListingsToScrollView only appends, so a second call would add to these rather than
     * replace them.
     */
    private List<String> currentComparedListingIds = new ArrayList<>();
    private List<Integer> currentComparedShortlistIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compare_shortlist);
        listingImageLoader = new ImageLoader(this, "listing");
        Context mContext = getBaseContext();
        inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        listingsContainer = (LinearLayout) findViewById(R.id.linearLayout_listingsContainer);
        buttonSaveAsPDF = (Button)findViewById(R.id.buttonSaveAsPDF);
        buttonAddDelete = (Button)findViewById(R.id.button_addDelete);
        buttonRotate = (Button)findViewById(R.id.button_rotate);
        imageViewBack = (ImageView)findViewById(R.id.imageView_back);

        // Both extras must be read before loadShortlistComparisons runs, because it sends both
        // values.
        if(getIntent().hasExtra("shortlistComparisonIds"))
            shortlistComparisonIds = getIntent().getStringExtra("shortlistComparisonIds");
        if(getIntent().hasExtra("clientUserId")){
            clientUserId = getIntent().getStringExtra("clientUserId");
        }

        loadShortlistComparisons(shortlistComparisonIds);

        buttonAddDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The comparison id is sent as a string and the listing ids as one string built by
                // ListUtil.toString with "," as separator.
                intent.putExtra("shortlistComparisonId",String.valueOf(shortlistComparisonId));
                intent.putExtra("currentComparedListingIds",ListUtil.toString(currentComparedListingIds,","));

                // The ids go back to the calling activity with RESULT_OK, and this screen
                // finishes.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        buttonSaveAsPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveShortlistComparisonPdf();
            }
        });

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        buttonRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only portrait is tested, so any other reported orientation, landscape included,
                // is switched to portrait.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                // Hand orientation back to the sensor after the forced rotation
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }, 2000);
            }
        });
    }

    public void loadShortlistComparisons(String shortlistComparisonIds) {
        // Request for the consumer-servicing endpoint: the action name, the signed-in user's id
        // and email from UserDao, the client user and the raw comparison ids.
        Map<String, String> urlParamsMap = new HashMap<>();
        urlParamsMap.put("action", "loadShortlistComparisons");
        urlParamsMap.put("userId", UserDao.getUserId(this));
        urlParamsMap.put("username", UserDao.getUserEmail(this));
        urlParamsMap.put("clientUserId", clientUserId);
        urlParamsMap.put("shortlistComparisonIds", shortlistComparisonIds);

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(getApplicationContext()) + Constants.consumerServicing, urlParamsMap, "result", true, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            public void handleResponse(JSONObject result) throws Exception {
                Gson gson = new Gson();

                // A null result renders nothing; otherwise the "result" field is a JSON array
                // string parsed into comparison objects.
                if (result != null) {
                    List<ShopcartComparisonPO> filters = gson.fromJson(result.getString("result"), new TypeToken<List<ShopcartComparisonPO>>() {
                    }.getType());
                    // Only the first comparison is used even if several arrive; a null or empty
                    // list leaves shortlistComparisonId at 0 and the container empty.
                    if (!ListUtil.isNullOrEmpty(filters)) {
                        shortlistComparisonId = filters.get(0).getId();
                        List<ShopcartItemPO> shortlistItemPOs = filters.get(0).getItems();
                        addListingsToScrollView(shortlistItemPOs);
                    }
                }
            }
        }).setCloseWhenError(false).execute();
    }

    public void addListingsToScrollView(List<ShopcartItemPO> shortlistItems){
        if (!ListUtil.isNullOrEmpty(shortlistItems)) {
            for (ShopcartItemPO shortlistItemPO : shortlistItems) {
                HomeListingPO home = shortlistItemPO.getRefListing();
                // Ids are recorded as each card is built, so the lists stay in the same order as
                // the cards added to the container.
                currentComparedListingIds.add(shortlistItemPO.getRefListing().getId());
                currentComparedShortlistIds.add(shortlistItemPO.getId());
                // The container is passed only for layout params with attachToRoot false; the card
                // is attached by addView at the end of the loop body.
                final LinearLayout listingView = (LinearLayout) inflater.inflate(R.layout.shortlist_details, listingsContainer, false);

                ImageView imageViewListingPhoto = (ImageView) listingView.findViewById(R.id.imageView_listingPhoto);
                TextView textViewProjectName = (TextView) listingView.findViewById(R.id.textView_projectName);
                TextView textViewPrice = (TextView) listingView.findViewById(R.id.textView_price);

                TextView textViewPropertyType = (TextView) listingView.findViewById(R.id.textView_propertyType);
                TextView textViewBuiltArea = (TextView) listingView.findViewById(R.id.textView_builtArea);
                TextView textViewLandArea = (TextView) listingView.findViewById(R.id.textView_landArea);
                TextView textViewBedrooms = (TextView) listingView.findViewById(R.id.textView_bedrooms);
                TextView textViewBathrooms = (TextView) listingView.findViewById(R.id.textView_bathrooms);
                TextView textViewTenure = (TextView) listingView.findViewById(R.id.textView_tenure);
                TextView textViewDistrict = (TextView) listingView.findViewById(R.id.textView_district);
                TextView textViewFurnishing = (TextView) listingView.findViewById(R.id.textView_furnishing);

                // Type "S" titles the card "For Sale - " plus the name and "R" titles it "For Rent
                // - "; a blank name shows "-" in both, and any other type leaves the layout's own
                // text. getType must not be null here.
                if(home.getType().equalsIgnoreCase("S")){
                    textViewProjectName.setText(StringUtil.isNullOrEmpty(home.getName()) ? "-" : "For Sale - "+home.getName());
                }
                if(home.getType().equalsIgnoreCase("R")){
                    textViewProjectName.setText(StringUtil.isNullOrEmpty(home.getName()) ? "-" : "For Rent - "+home.getName());
                }
                // Each of these fields shows "-" when its value is null or empty.
                textViewPrice.setText(StringUtil.isNullOrEmpty(home.getAskingPrice()) ? "-" : home.getAskingPrice());
                textViewPropertyType.setText(StringUtil.isNullOrEmpty(home.getPropertyType()) ? "-" : home.getPropertyType());

                textViewBedrooms.setText(StringUtil.isNullOrEmpty(home.getRooms()) ? "-" : home.getRooms());
                textViewBathrooms.setText(StringUtil.isNullOrEmpty(home.getBathroom()) ? "-" : home.getBathroom());
                textViewDistrict.setText(StringUtil.isNullOrEmpty(home.getDistrict()) ? "-" : home.getDistrict());
                textViewFurnishing.setText(StringUtil.isNullOrEmpty(home.getFurnish()) ? "-" : home.getFurnish());

                Double landValue = 0.0d;

                // The built area is parsed with Double.valueOf, so it must be numeric; the
                // square-metre figure is cut by intValue, so 111.48 shows as 111.
                if (!StringUtil.isNullOrEmpty(home.getBuilt())) {
                    Double builtInSQMValue = NumberUtilProperty.convertToSqMDouble(Double.valueOf(home.getBuilt()), 0);
                    textViewBuiltArea.setText(
                            StringUtil.addCommasToNumber(home.getBuilt())+ " sqft" + " / " +
                                    StringUtil.addCommasToNumber(Integer.toString(builtInSQMValue.intValue())) + " sqm");
                } else textViewBuiltArea.setText("-");
                // Land area is shown in square feet only, with no square-metre figure.
                if (!StringUtil.isNullOrEmpty(home.getLand())) {
                    textViewLandArea.setText(StringUtil.addCommasToNumber(String.valueOf(home
                            .getLand())) + " sqft");
                } else textViewLandArea.setText("-");

                // The tenure code is mapped through CommonUtil, and "-" is shown when the mapping
                // gives null or empty.
                textViewTenure.setText(StringUtil.isNullOrEmpty(CommonUtil.getTenureStandardString(home.getTenureCode())) ? "-" : CommonUtil.getTenureStandardString(home.getTenureCode()));

                String listingPic = home.getListingPhoto();
                if (!StringUtil.isNullOrEmpty(listingPic)) {
                    // Absolute http or https photo URLs are used as given with spaces turned into
                    // %20, so "a b.jpg" becomes "a%20b.jpg"; any other value is treated as a path
                    // and prefixed with the base URL without that replacement.
                    if (URLUtil.isHttpUrl(listingPic)||URLUtil.isHttpsUrl(listingPic)){
                        listingImageLoader.DisplayImage(home.getListingPhoto().replaceAll(" ", "%20"), imageViewListingPhoto, true);
                    }else {
                        listingImageLoader.DisplayImage(PackageUtil.getBaseUrl(this) + home.getListingPhoto(), imageViewListingPhoto, true);
                    }
                } else {
                    // With no photo, the placeholder is set as the view's background rather than
                    // as its image.
                    imageViewListingPhoto.setBackground(getResources().getDrawable(R.drawable.image_placeholder));
                }

                listingsContainer.addView(listingView);
            }

        }
    }

    private void saveShortlistComparisonPdf() {
        // The PDF request carries the same user fields plus the single comparison id, which is "0"
        // if nothing has loaded yet.
        Map<String, String> urlParamsMap = new HashMap<>();
        urlParamsMap.put("action", "saveShortlistComparisonPdf");
        urlParamsMap.put("userId", UserDao.getUserId(this));
        urlParamsMap.put("username", UserDao.getUserEmail(this));
        urlParamsMap.put("clientUserId", clientUserId);
        urlParamsMap.put("shortlistComparisonId", String.valueOf(shortlistComparisonId));

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(getApplicationContext()) + Constants.consumerServicing, urlParamsMap, "result", true, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            public void handleResponse(JSONObject result) throws Exception {
                if (result != null) {
                    // The "result" field holds a URL, passed with this activity to
                    // PdfUtil.DownloadFileFromUrlAndShow.
                    String url = result.getString("result");
                    PdfUtil.DownloadFileFromUrlAndShow(url,ShortListComparisonResult.this);
                }
            }
        }).setCloseWhenError(false).execute();

    }
    /**
     * Public, void and taking a View, the form that a layout's android:onClick attribute requires;
     * it calls the superclass onBackPressed directly.
     */
    public void goBack(View view) {
        super.onBackPressed();
    }
}
