/*
 * Shows one valuation request as up to four collapsible sections: a base X-Value, an X-Value+
 * adjusted for renovation and external area, a purchased valuation price, and a listing price
 * derived from a goodwill percentage. getParametersFromIntent reads the launch mode and the
 * serialized request into FROM_TYPE and xValuationRequestPo. setViews then picks the visible
 * sections from the mode and fills each one from that shared request; for FROM_TYPE_NEW it also
 * fetches the request again. Server calls post form maps through SimpleRequestResponseTask, and
 * their callbacks replace or patch xValuationRequestPo, re-run the section initializers and set
 * RESULT_OK so the caller learns the request changed. Payment, listing-link and detail screens
 * report back through onActivityResult, which reloads the request after a successful payment.
 * Generated reports and a bundled sample PDF are written under app-specific external storage and
 * handed to a PDF viewer.
 */
package sg.eldaza.mobile.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.PermissionUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.SrxValuationRequestPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleTask;

public class NewXValueActivity extends BaseActivity {

    /**
     * Launch modes carried in the FROM_TYPE extra. setViews matches them to pick the visible
     * sections: rent shows the value and listing-price sections, valuation shows the valuation and
     * listing-price sections, and sale, new or any unmatched value shows all four. Only
     * FROM_TYPE_NEW triggers a reload at start-up. Only FROM_TYPE_VALUATION changes the reference
     * number shown, switches the goodwill endpoint and disables the valuation toggle.
     */
    public static String FROM_TYPE_NEW = "FROM_TYPE_NEW";
    public static String FROM_TYPE_X_VALUE_SALE = "FROM_TYPE_X_VALUE_SALE";
    public static String FROM_TYPE_X_VALUE_RENT = "FROM_TYPE_X_VALUE_RENT";
    public static String FROM_TYPE_VALUATION = "FROM_TYPE_VALUATION";
    TitleBar2 t2;
    /**
     * Launch mode copied from the intent in getParametersFromIntent. setViews,
     * initializeXValuation, updateSrxValuationRequestGoodWill and both showSRXValuationPlus
     * overloads read it again to branch their behaviour.
     */
    private String FROM_TYPE = "";
    /**
     * The request currently on screen and the one source every initializer reads. getXValueDetail
     * and showXValuePlusCalcuationResult replace it with a freshly parsed object. The goodwill
     * callbacks overwrite only its goodWillPercent and listingPrice, and onActivityResult swaps in
     * a new linked listing, so anything drawn after those calls sees the new values.
     */
    private XValuationRequestPo xValuationRequestPo;

    /**
     * Volley queue and image loader for the linked-listing photo. initialzeLinkiedListing builds a
     * new pair on every call, replacing any earlier one.
     */
    private RequestQueue mRequestQueue;
    ImageLoader mImageLoader;
    ViewGroup layoutLinkedListing;

    /**
     * Top-level section containers. setViews sets their visibility once from the launch mode, and
     * no other code here changes it.
     */
    ViewGroup viewGroupMainXValue;
    ViewGroup viewGroupMainXValuePlus;
    ViewGroup viewGroupMainXValuation;
    ViewGroup viewGroupMainListingPrice;

    /**
     * Expandable bodies inside the sections. The show* handlers open and close them with
     * UIUtil.expand and collapse, and read their current visibility to decide which way to go, so
     * the same tap alternates between opening and closing.
     */
    ViewGroup showHideViewGroupXValuePlus;
    ViewGroup showHideViewGroupValuePlusResult;
    ViewGroup showHideViewGroupSRXValuationPrice;
    ViewGroup showHideViewGroupSRXValuationPriceReport;
    ViewGroup showHideViewGroupListingPrice;
    ImageView imageViewXValuePlus;
    ImageView imgIndicatorXvaluePlus;

    ImageView imgIndicatorSRXValuation;

    ImageView imageViewXValuation;

    ImageView imgIndicatorListingPrice;


    TextView textViewXValue;
    TextView textViewExtSize;
    TextView textViewXValuePlus;
    TextView textViewCalculateXValuePlus;
    TextView textViewXValuePlustBeforeCombine;
    TextView textViewXValuePlusResult;
    TextView textViewXValuePlusAdjust;

    TextView textViewXValuationPrice;
    TextView textViewValuationStatus;

    TextView textViewListingPrice;
    TextView textViewGoodWill;


    private TextView textViewXValuationDetail;
    private TextView textViewXValueDetail;
    private TextView textViewListingPriceFormulaDescription;
    private TextView textViewListingPriceFormula;
    private TextView textViewListingPriceBeforeCombine;
    private TextView textViewListingPriceResult;


    Spinner spinnerRenovationYear;
    /**
     * Backing list for the renovation-year spinner, rebuilt by generateRenovationYear. Position 0
     * is an empty entry that means no year was chosen.
     */
    ArrayList<String> renovationYears = new ArrayList<>();

    EditText editTextRenovationCost;

    Button btnCalculateXValue, btnReCalculateXValue, btnClose;

    private Button btnPurchaseSRXValuationPrice, btnViewSRXValuationReport;

    private Button btnViewSampleReport;

    /**
     * Goodwill spinner labels loaded from a resource array. The position in a selection event
     * indexes straight into this list when the choice is read back.
     */
    List<String> goodWillList;
    List<Integer> goodWillIntegerList;
    /**
     * Counter pair that swallows the spinner's first selection event. initializeListingPrice
     * resets defaultGoodWill to 0 and initializegoodWill to 1. The first event only increments
     * defaultGoodWill, and later events reach the server.
     */
    Integer initializegoodWill;
    Integer defaultGoodWill;
    private Spinner spinnerGoodWill;


    /**
     * MAKE_PAYMENT_REQUEST results reload the request when they come back OK.
     * SAMPLE_X_VALUE_REPORT also serves as the permission request code for the sample PDF.
     * GENERATE_X_VALUE_REPORT is handed to the permission prompt so that onActivityResult can ask
     * the user to retry.
     */
    private static final int MAKE_PAYMENT_REQUEST = 7;
    private static final int SAMPLE_X_VALUE_REPORT = 15;
    private static final int GENERATE_X_VALUE_REPORT = 16;

    /**
     * Reads the launch mode and request from the intent. A missing or empty mode ends the screen
     * with finish(), which does not stop the rest of this method. The result defaults to
     * RESULT_CANCELED, so leaving without a successful server update tells the caller nothing
     * changed.
     */
    @Override
    void getParametersFromIntent() {
        FROM_TYPE = getIntent().getStringExtra("FROM_TYPE");
        // The request arrives as a Serializable extra under VALUATION_REQUEST and is null when the
        // extra is absent. setViews and the initializers expect it to be present.
        xValuationRequestPo = (XValuationRequestPo) getIntent().getSerializableExtra("VALUATION_REQUEST");
        if (StringUtil.isNullOrEmpty(FROM_TYPE)) {
            finish();
        }
        setResult(RESULT_CANCELED);
    }

    /**
     * Binds the header and section views, wires the listing click targets, sets section visibility
     * by mode, fills each section, and adds a download action to the title bar when a base value
     * exists. The initializers read only xValuationRequestPo and views they bind themselves. So
     * for FROM_TYPE_NEW they first draw whatever the intent carried, and they run again when the
     * reload arrives.
     */
    @Override
    void setViews() {

        t2 = findViewById(R.id.header);
        t2.setTitle(getString(R.string.newxvalueTM));
        viewGroupMainXValue = findViewById(R.id.xValueMainLayout);
        viewGroupMainXValuePlus = findViewById(R
                .id.xValuePlusLayoutMain);
        viewGroupMainXValuation = findViewById(R.id.srxValuationMainLayout);
        viewGroupMainListingPrice = findViewById(R.id.srx_listing_price_main_layout);


        showHideViewGroupXValuePlus = findViewById(R.id.xValuePlusShowHideLayout);
        showHideViewGroupValuePlusResult = findViewById(R.id.xValuePlusResultLayout);
        showHideViewGroupSRXValuationPrice = findViewById(R.id.srxValuationPriceShowHideLayout);
        showHideViewGroupSRXValuationPriceReport = findViewById(R.id.xValueResultLayout);
        showHideViewGroupListingPrice = findViewById(R.id.listingPriceShowHideLayout);


        imgIndicatorXvaluePlus = findViewById(R.id.imageViewXValuePlusIndicator);
        imgIndicatorSRXValuation = findViewById(R.id.imageViewIndicatore_srx_valuation);
        imgIndicatorListingPrice = findViewById(R.id.imageView_listing_price_indicator);

        // Tapping the valuation result area opens the linked listing's detail screen with request
        // code 101, which onActivityResult does not handle. The listing type falls back to an
        // empty string. The cached value is forwarded only when it is non-empty and not "0", so
        // the detail screen gets no xValue extra rather than a zero.
        showHideViewGroupSRXValuationPriceReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (xValuationRequestPo != null && xValuationRequestPo.xListing != null) {
                    Intent intent = new Intent(NewXValueActivity.this, ListingDetailViewActivity.class);
                    intent.putExtra("listingType", xValuationRequestPo.xListing.getListingType() == null ? "" : xValuationRequestPo.xListing.getListingType());
                    String xValueCache = xValuationRequestPo.xListing.getxValueCache();
                    if (xValueCache != null && !StringUtil.isNullOrEmpty(xValueCache) && !"0".equals(xValueCache)) {
                        intent.putExtra("xValue", xValueCache);
                    }
                    intent.putExtra("encryptedId", xValuationRequestPo.xListing.getEncryptedId());
                    intent.putExtra("fromType", "VALUATION_LINK");
                    startActivityForResult(intent, 101);
                }

            }
        });

        // The linked-listing card opens the same detail screen with the same extras as the result
        // area above.
        layoutLinkedListing = findViewById(R.id.linkedListing);
        layoutLinkedListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (xValuationRequestPo != null && xValuationRequestPo.xListing != null) {
                    Intent intent = new Intent(NewXValueActivity.this, ListingDetailViewActivity.class);
                    intent.putExtra("listingType", xValuationRequestPo.xListing.getListingType() == null ? "" : xValuationRequestPo.xListing.getListingType());
                    String xValueCache = xValuationRequestPo.xListing.getxValueCache();
                    if (xValueCache != null && !StringUtil.isNullOrEmpty(xValueCache) && !"0".equals(xValueCache)) {
                        intent.putExtra("xValue", xValueCache);
                    }
                    intent.putExtra("encryptedId", xValuationRequestPo.xListing.getEncryptedId());
                    intent.putExtra("fromType", "VALUATION_LINK");
                    startActivityForResult(intent, 101);
                }

            }
        });
        // Only a linked listing makes the card visible. Both remaining branches hide it, whatever
        // srxValuationRequestId holds.
        if (xValuationRequestPo != null && xValuationRequestPo.xListing != null) {
            layoutLinkedListing.setVisibility(View.VISIBLE);
            initialzeLinkiedListing(xValuationRequestPo.xListing);
        } else if (!StringUtil.isNullOrEmpty(xValuationRequestPo.srxValuationRequestId) && !xValuationRequestPo.srxValuationRequestId.equalsIgnoreCase("0")) {
            layoutLinkedListing.setVisibility(View.GONE);
        } else {
            layoutLinkedListing.setVisibility(View.GONE);
        }


        btnClose = findViewById(R.id.button_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Visibility table per mode. An unmatched mode, including FROM_TYPE_NEW, falls through to
        // showing every section.
        if (FROM_TYPE.equals(FROM_TYPE_X_VALUE_RENT)) {
            viewGroupMainXValuePlus.setVisibility(View.GONE);
            viewGroupMainXValuation.setVisibility(View.GONE);
            viewGroupMainXValue.setVisibility(View.VISIBLE);
            viewGroupMainListingPrice.setVisibility(View.VISIBLE);
        } else if (FROM_TYPE.equals(FROM_TYPE_X_VALUE_SALE)) {
            viewGroupMainXValuePlus.setVisibility(View.VISIBLE);
            viewGroupMainXValuation.setVisibility(View.VISIBLE);
            viewGroupMainXValue.setVisibility(View.VISIBLE);
            viewGroupMainListingPrice.setVisibility(View.VISIBLE);
        } else if (FROM_TYPE.equals(FROM_TYPE_VALUATION)) {
            viewGroupMainXValuePlus.setVisibility(View.GONE);
            viewGroupMainXValuation.setVisibility(View.VISIBLE);
            viewGroupMainXValue.setVisibility(View.GONE);
            viewGroupMainListingPrice.setVisibility(View.VISIBLE);

        } else {
            viewGroupMainXValuePlus.setVisibility(View.VISIBLE);
            viewGroupMainXValuation.setVisibility(View.VISIBLE);
            viewGroupMainXValue.setVisibility(View.VISIBLE);
            viewGroupMainListingPrice.setVisibility(View.VISIBLE);

        }

        // These three initializers draw the intent's data now for every mode. For FROM_TYPE_NEW
        // the listing-price section waits for getXValueDetail's callback, which runs all four
        // initializers on the reloaded request.
        initializeXValue();
        initializeXValuePlus();
        initializeXValuation();


        // Every other mode already carries a complete request, so the listing-price breakdown is
        // drawn directly instead of after a reload.
        if (FROM_TYPE.equals(FROM_TYPE_NEW)) {
            getXValueDetail();
        } else {
            initializeListingPrice();
        }

        // The download action exists only when a non-empty, non-"0" base value is present. Its
        // handler gates by property and subscription type. Landed properties need subscription
        // "HRD"; "HRE" gets its own refusal message and any other type gets the expert-only
        // message. Non-landed properties refuse only "HRE". Allowed users who lack storage
        // permission get a permission request instead of a report.
        if (!StringUtil.isNullOrEmpty(xValuationRequestPo.xValue) && !xValuationRequestPo.xValue.equals("0")) {
            t2.imageShare.setImageResource(R.drawable.icon_download_white);
            t2.removeAction();
            t2.imageShare.setVisibility(View.VISIBLE);
            t2.imageShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtil.isNullOrEmpty(xValuationRequestPo.propertyType) &&
                            CommonUtil.isLandedString(xValuationRequestPo.propertyType)) {
                        String subscriptionType = UserDao.getSubscriptionType(NewXValueActivity.this);
                        if ("HRD".equalsIgnoreCase(subscriptionType)) {
                            if (PermissionUtil.isPermissionGrantedForStorage(NewXValueActivity.this)) {
                                generateReport();
                            } else {
                                PermissionUtil.requestStoragePermission(NewXValueActivity.this);
                            }
                        } else if ("HRE".equalsIgnoreCase(subscriptionType)) {
                            String msg = getString(R.string.packageHREOnly);
                            UIUtil.getAlertDialog(NewXValueActivity.this,
                                    getString(R.string.app_name), msg).show();
                        } else {
                            String msg = getString(R.string.packagewarningExpertOnly);
                            UIUtil.getAlertDialog(NewXValueActivity.this,
                                    getString(R.string.app_name), msg).show();
                        }

                    } else {
                        String subscriptionType = UserDao.getSubscriptionType(NewXValueActivity.this);
                        if ("HRE".equalsIgnoreCase(subscriptionType)) {
                            String msg = getString(R.string.packageHREOnly);
                            UIUtil.getAlertDialog(NewXValueActivity.this,
                                    getString(R.string.app_name), msg).show();
                        } else if (PermissionUtil.isPermissionGrantedForStorage(NewXValueActivity.this)) {
                            generateReport();
                        } else {
                            PermissionUtil.requestStoragePermission(NewXValueActivity.this);
                        }
                    }
                }
            });
        }
    }


    /**
     * Asks the report endpoint for a report URL for this request, sending projectId as both id and
     * streetkey. showFullReport is "true" while no valuation price is stored (empty or "0") and
     * "false" once one exists. A progress bar shows during the call. Only a non-empty, well-formed
     * url in the response leads to downloadFile; otherwise the callback does nothing.
     */
    private void generateReport() {
        Map<String, String> params = new HashMap<>();

        params.put("action", "generateXValuePropertyReport");
        params.put("requestId", xValuationRequestPo.requestId);
        params.put("id", xValuationRequestPo.projectId);
        params.put("streetkey", xValuationRequestPo.projectId);

        if (StringUtil.isNullOrEmpty(xValuationRequestPo.srxValuationPrice) || "0".equalsIgnoreCase(xValuationRequestPo.srxValuationPrice)) {
            params.put("showFullReport", "true");
        } else {
            params.put("showFullReport", "false");
        }
        SimpleRequestResponseTask.SimpleRequestResponseTaskInterface taskInterface = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                if (json != null && json.has("url")) {
                    String reportUrl = json.getString("url");
                    if (!StringUtil.isNullOrEmpty(reportUrl) && URLUtil.isValidUrl(reportUrl)) {
                        downloadFile(reportUrl);
                    }
                }
            }
        };


        SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/android/loadHomeReport.mobile3", params, "url", taskInterface)
                .setShowProgressBar(true);

        simpleRequestResponseTask.execute();

    }

    /**
     * Downloads the report into the app's external pdf/agentconnect folder and then opens it.
     * inTask creates the folder if needed and builds the file name from the project name with
     * every "/" removed, so the name cannot turn into a sub-path. The name continues with
     * "_x_value_report", the current day formatted ddMMMyyyy in the default locale, and ".pdf". A
     * second download for the same project on the same day therefore overwrites the first. Only
     * the body of an HTTP 200 response is copied, in 1 KB chunks.
     */
    public void downloadFile(final String fileURL) {

        SimpleTask simpleDownloadTesk = new SimpleTask(NewXValueActivity.this) {

            // Held on the task object so that afterTask opens the same name inTask wrote.
            private String fileName = "";

            @Override
            protected void inTask() {
                File pdfFolder = getApplicationContext().getExternalFilesDir("pdf/agentconnect");
                if (!pdfFolder.exists()) {
                    pdfFolder.mkdirs();
                }

                SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy");
                String formattedDate = sdf.format(Calendar.getInstance().getTime());
                fileName = StringUtil.removeAll(xValuationRequestPo.projectName, "/") + "_x_value_report" + formattedDate + ".pdf";
                try {

                    File pdfFile = new File(pdfFolder, fileName);

                    pdfFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(pdfFile);

                    URL u = new URL(fileURL);
                    HttpURLConnection c = (HttpURLConnection) u.openConnection();
                    c.setRequestMethod("GET");
                    c.setDoOutput(false);
                    c.connect();
                    if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        int len1 = 0;
                        InputStream is = c.getInputStream();
                        byte[] buffer = new byte[1024];
                        while ((len1 = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, len1);
                        }
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // afterTask passes the name to showPdf, which rebuilds the path from the same
            // pdf/agentconnect folder, so the two folder names must stay identical.
            @Override
            protected void afterTask() {
                showPdf(fileName);
            }
        };

        simpleDownloadTesk.execute();
    }


    public void showPdf(String filename) {
        File file = new File(getApplicationContext().getExternalFilesDir("pdf/agentconnect"), filename);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(this, "sg.eldaza.mobile.fileProvider", file);

            viewPdf(uri);
        } else {
            viewPdf(Uri.fromFile(file));
        }
    }


    /**
     * Fills the linked-listing card from a ListingPO: photo, quality bar, tag, code, price, cached
     * value, size, expiry and repost dates. setViews and getXValueDetail check the listing for
     * null before calling. The quality and subtype strings must parse as integers, and the tag
     * fields must be non-null.
     */
    private void initialzeLinkiedListing(ListingPO listingPO) {
        final Context mContext = this.getApplicationContext();

        if (listingPO != null) {
            layoutLinkedListing.setVisibility(View.VISIBLE);
        } else {
            layoutLinkedListing.setVisibility(View.GONE);
        }

        mRequestQueue = Volley.newRequestQueue(mContext);

        // LruCache counts entries by default, so this in-memory cache keeps at most 10 bitmaps and
        // evicts the least recently used.
        final int imageSize = 10;
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {

            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
                    imageSize);

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });

        String listingHeaderString = listingPO.getName();

        TextView listingHeader = findViewById(R.id.textView_listingHeader);
        listingHeader.setText(listingHeaderString);
        listingHeader.setVisibility(StringUtil.isNullOrEmpty(listingHeaderString) ? View.GONE
                : View.VISIBLE);

        // Quality is shown as a percentage string, so "85" becomes "85%". It also drives the bar
        // colour: 100 or more is green, 50 to 99 orange, anything lower red. So 50 is orange and
        // 49 is red.
        String qualityString = listingPO.getQuality() + "%";
        TextView quality = findViewById(R.id.textView_quality);
        quality.setText(qualityString);

        ProgressBar progressBarAddress = findViewById(R.id.progressBar_address);

        if (!StringUtil.isNullOrEmpty(listingPO.getQuality())) {
            progressBarAddress.setProgress(Integer
                    .parseInt(listingPO.getQuality()));
            Integer qualityInt = Integer.parseInt(listingPO.getQuality());

            if (qualityInt >= 100) {
                progressBarAddress.getProgressDrawable().setColorFilter(
                        getResources().getColor(R.color.green),
                        PorterDuff.Mode.DARKEN);
            } else if (qualityInt <= 99 && qualityInt >= 50) {
                progressBarAddress.getProgressDrawable().setColorFilter(
                        getResources().getColor(R.color.orange),
                        PorterDuff.Mode.DARKEN);
            } else {
                progressBarAddress.getProgressDrawable().setColorFilter(
                        getResources().getColor(R.color.red),
                        PorterDuff.Mode.DARKEN);
            }
        }

        VirtualTourPO virtualTourPO = listingPO.getVirtualTour();
        ImageView img360Photo = findViewById(R.id.img360Photo);
        NetworkImageView imageView = findViewById(R.id.imageView_photo);
        // Photo precedence runs in this order. A virtual tour with a non-empty url shows its
        // thumbnail and the 360 badge. Otherwise a user-uploaded listing photo is shown if the
        // flag is true, and failing that the upload placeholder. Relative image paths get the base
        // URL prefixed, while http or https URLs are used as they are. When the upload flag is
        // true but the photo path is empty, the image view is left as it was.
        if (virtualTourPO != null) {
            if (!StringUtil.isNullOrEmpty(virtualTourPO.getUrl())) {

                if (URLUtil.isHttpsUrl(virtualTourPO.getThumbnailUrl())
                        || URLUtil.isHttpUrl(virtualTourPO
                        .getThumbnailUrl())) {
                    imageView.setImageUrl(
                            virtualTourPO.getThumbnailUrl(),
                            mImageLoader);
                } else {
                    imageView.setImageUrl(
                            PackageUtil.getBaseUrl(this) + virtualTourPO.getThumbnailUrl(),
                            mImageLoader);
                }
                img360Photo.setVisibility(View.VISIBLE);
            } else {
                if (listingPO.getIsUserUploadedListingPhoto() != null
                        && listingPO.getIsUserUploadedListingPhoto()) {
                    if (!StringUtil.isNullOrEmpty(listingPO.getListingPhoto())) {
                        if (URLUtil.isHttpsUrl(listingPO.getListingPhoto())
                                || URLUtil.isHttpUrl(listingPO
                                .getListingPhoto())) {
                            imageView.setImageUrl(
                                    listingPO.getListingPhoto(),
                                    mImageLoader);
                        } else {
                            imageView.setImageUrl(
                                    PackageUtil.getBaseUrl(this) + listingPO.getListingPhoto(),
                                    mImageLoader);
                        }
                    }
                } else {
                    imageView.setImageResource(R.drawable.upload_photo);
                }

                img360Photo.setVisibility(View.GONE);
            }
        } else {
            img360Photo.setVisibility(View.GONE);
            if (listingPO.getIsUserUploadedListingPhoto() != null
                    && listingPO.getIsUserUploadedListingPhoto()) {
                if (!StringUtil.isNullOrEmpty(listingPO.getListingPhoto())) {
                    if (URLUtil.isHttpUrl(listingPO.getListingPhoto()) || URLUtil.isHttpsUrl(listingPO.getListingPhoto())) {
                        imageView.setImageUrl(
                                listingPO.getListingPhoto(),
                                mImageLoader);
                    } else {
                        imageView.setImageUrl(
                                PackageUtil.getBaseUrl(this) + listingPO.getListingPhoto(),
                                mImageLoader);
                    }
                }
            } else {
                imageView.setImageResource(R.drawable.upload_photo);
            }

        }

        TextView propertyName = findViewById(R.id.textView_propertyType);
        propertyName.setText(listingPO.getPropertyType());

        ImageView listingImage = findViewById(R.id.imageViewXListingIcon);
        listingImage.setVisibility(View.VISIBLE);
        int drawable;
        String tagName = "";
        TextView listingTag = findViewById(R.id.textView_tag);
        // The first match sets the tag: Exclusive ("Yes" in any case), then Unique, then Standard
        // (both need exactly "Yes"), then Classified for source "P" or "X", then Public. Every
        // branch sets a tag name, so the tag label ends up visible.
        if (listingPO.getExclusive().equalsIgnoreCase("Yes")) {
            drawable = R.drawable.rounded_corner_listing_type_exclusive;
            tagName = "Exclusive";
        } else if (listingPO.getAlmsUniqueListing().equals("Yes")) {
            drawable = R.drawable.rounded_corner_listing_unique;
            tagName = "Unique";
        } else if (listingPO.getAlmsListing().equals("Yes")) {
            drawable = R.drawable.rounded_corner_listing_blue;
            tagName = "Standard";
        } else if (listingPO.getSource().equals("P")
                || listingPO.getSource().equals("X")) {
            drawable = R.drawable.rounded_corner_listing_classified;
            tagName = "Classified";
        } else {
            drawable = R.drawable.rounded_corner_listing_gray;
            tagName = "Public";
        }

        if (StringUtil.isNullOrEmpty(tagName)) {
            listingTag.setVisibility(View.GONE);
        } else {
            listingTag.setVisibility(View.VISIBLE);
            listingTag.setBackgroundDrawable(getResources().getDrawable(drawable));
            listingTag.setText(tagName);
        }

        String pcCodeString = listingPO.getPcCode();
        TextView pcCode = findViewById(R.id.textView_Code);
        pcCode.setVisibility(StringUtil.isNullOrEmpty(pcCodeString) ? View.GONE
                : View.VISIBLE);
        // The code is rendered bold through HTML, so "ABC" shows as "Code :" followed by bold ABC.
        // The classified icon follows the same empty check as the code text.
        pcCode.setText(Html.fromHtml("Code :" + "<b>" + pcCodeString + "</b>"));

        ImageView img = findViewById(R.id.imageView_classified);
        if (StringUtil.isNullOrEmpty(pcCodeString)) {
            img.setVisibility(View.GONE);
        } else {
            img.setVisibility(View.VISIBLE);
        }


        TextView priceValue = findViewById(R.id.textView_priceValue);
        String priceValueString = listingPO.getAskingPrice();
        // A listing without a usable price shows the view-to-offer string. Otherwise the parsed
        // amount is grouped by thousands with a leading dollar sign, so 1250000 shows as
        // "$1,250,000".
        if (!StringUtil.whetherHasPrice(priceValueString)) {
            priceValue.setText(R.string.viewToOffer);
        } else {
            priceValue.setText(StringUtil.isNullOrEmpty(priceValueString) ? null : new DecimalFormat(
                    "$###,###,###").format(StringUtil
                    .parseSimpleMoneyString(priceValueString)));
        }

        TextView xValueValue = findViewById(R.id.textView_xValueValue);
        TextView xValueLabel = findViewById(R.id.textView_xValueLabel);
        // The cached value appears only when the display indicator is exactly "1" and the cache is
        // non-empty and not "0"; the loading text set first is replaced at once. DecimalFormat
        // rounds half-even to whole dollars, so "987654.5" shows "$987,654" and "987655.5" shows
        // "$987,656".
        if (listingPO.getxValueDisplayInd().equals("1")) {
            xValueValue.setText(getString(R.string.loading));
            xValueValue.setVisibility(View.VISIBLE);
            xValueLabel.setVisibility(View.VISIBLE);
            String xValueCache = listingPO.getxValueCache();
            if (!StringUtil.isNullOrEmpty(xValueCache) && !xValueCache.equals("0")) {
                xValueValue.setText(new DecimalFormat("$###,###").format(Double.parseDouble(xValueCache)));
            } else {
                xValueValue.setText(null);
                xValueValue.setVisibility(View.GONE);
                xValueLabel.setVisibility(View.GONE);

            }
        } else {
            xValueValue.setVisibility(View.GONE);
            xValueLabel.setVisibility(View.GONE);
        }

        TextView size = findViewById(R.id.textView_size);
        String subType = listingPO.getSubtype();
        String sqft = listingPO.getBuilt();
        String sqftLand = listingPO.getLand();
        String sizeString = "";
        // The size text depends on whether the numeric subtype is landed. Landed listings prefer
        // the land area and fall back to the built area, each followed by the sqft string and a
        // short suffix from resources. Other listings show built sqft and its sqm conversion. A
        // room count other than "0" is appended after " | ".
        if (CommonUtil.isLanded(Integer.parseInt(subType))) {
            if (!StringUtil.isNullOrEmpty(sqftLand)) {
                sizeString = new DecimalFormat("###,###")
                        .format(Double.parseDouble(sqftLand))
                        + " "
                        + getString(R.string.sqft)
                        + " (" + getString(R.string.l) + ")";
            } else if (!StringUtil.isNullOrEmpty(sqft)) {
                sizeString = new DecimalFormat("###,###")
                        .format(Double.parseDouble(sqft))
                        + " "
                        + getString(R.string.sqft)
                        + " (" + getString(R.string.b) + ")";
            }
        } else {
            if (!StringUtil.isNullOrEmpty(sqft)) {
                sizeString = new DecimalFormat("###,###").format(
                        Double.parseDouble(sqft))
                        + " "
                        + getString(R.string.sqft)
                        + " / "
                        + new DecimalFormat("###,###").format(
                        StringUtil.sqftToSqm(Double
                                .parseDouble(sqft)))
                        + " "
                        + getString(R.string.sqm);
            }
        }

        if (!StringUtil.isNullOrEmpty(listingPO.getRooms()) && !"0".equals(listingPO.getRooms())) {
            sizeString = sizeString + " | " + listingPO.getRooms();
        }
        size.setText(sizeString);

        // Both dates are parsed from dd-MMM-yyyy and reformatted as dd MMM yyyy by
        // DateUtil.convert.
        TextView expried_date = findViewById(R.id.textView_Expried_date);
        expried_date.setText(getString(R.string.myListings_expiryOn)
                + " "
                + DateUtil.convert(DateUtil.convert(
                listingPO.getDateExp(), "dd-MMM-yyyy"),
                "dd MMM yyyy"));

        TextView repost_date = findViewById(R.id.textView_repostDate);
        String result = "";

        if (StringUtil.isNullOrEmpty(listingPO.getActualDatePosted())) {
            repost_date.setText(null);
            repost_date.setVisibility(View.GONE);
        } else {
            result = getString(R.string.myListings_repostedOn) + " "
                    + DateUtil.convert(DateUtil.convert(listingPO.getActualDatePosted(),
                    "dd-MMM-yyyy"), "dd MMM yyyy");
            // Only the first five characters of the posting time are kept, so "14:30:00" becomes
            // "14:30". A non-empty time shorter than five characters throws.
            if (!StringUtil.isNullOrEmpty(listingPO.getTimePosted())) {
                result = result + ", " + listingPO.getTimePosted().substring(0, 5);
            }
            repost_date.setText(result);
            repost_date.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the base-value section; the value shows only when it is non-empty and not "0". A
     * positive external size shows as "Ext: ...". HDB property types go through
     * NumberUtil.convertToSqM and need an integer string, so "120" works but "120.5" throws. Other
     * types print the double as it is, so "120" shows "Ext: 120.0 sqft". An empty or non-positive
     * size clears the text.
     */
    private void initializeXValue() {
        textViewXValue = (TextView) findViewById(R.id.textViewXValueResult);
        textViewExtSize = (TextView) findViewById(R.id.textViewExtSize);

        if (xValuationRequestPo != null) {

            if (!StringUtil.isNullOrEmpty(xValuationRequestPo.xValue) && !xValuationRequestPo.xValue.equals("0")) {
                String xValue = new DecimalFormat("$###,###").format(Double.parseDouble(xValuationRequestPo.xValue));
                textViewXValue.setText(xValue);
            }

            if (!StringUtil.isNullOrEmpty(xValuationRequestPo.pesSize)) {

                double pesSize = Double.parseDouble(xValuationRequestPo.pesSize);
                Boolean isHdb = isPropertyHdb(CommonUtil.getCDResearchSubPropertyTypeString(xValuationRequestPo.propertyType));
                if (pesSize > 0) {

                    if (isHdb) {
                        textViewExtSize.setText("Ext: " + NumberUtil.convertToSqM(Integer.valueOf(Integer.parseInt(xValuationRequestPo
                                .pesSize))) + " sqm");
                    } else {
                        textViewExtSize.setText("Ext: " + pesSize + " sqft");
                    }
                } else {
                    textViewExtSize.setText("");
                }
            } else {
                textViewExtSize.setText("");
            }

        }
    }

    /**
     * Receives a type code that the caller has already mapped with
     * CommonUtil.getCDResearchSubPropertyTypeString and tests its number with CommonUtil.isHDB. An
     * empty string counts as not HDB, and a non-numeric one throws.
     */
    private boolean isPropertyHdb(String propertyType) {
        if (StringUtil.isNullOrEmpty(propertyType)) {
            return false;
        } else {
            if (CommonUtil.isHDB(Integer.parseInt(propertyType))) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Binds the X-Value+ views, fills the renovation-year spinner and wires the buttons. Calculate
     * sends the inputs to the server; recalculate reopens the input panel and hides the result.
     * With a stored non-zero X-Value+, the header, green tick and full breakdown are drawn.
     * Otherwise a grey tick and a red prompt ask for external area and renovation.
     */
    private void initializeXValuePlus() {
        imageViewXValuePlus = (ImageView) findViewById(R.id.imageViewXValuePlus);
        textViewXValueDetail = (TextView) findViewById(R.id.textViewXValuePlustDetail);
        textViewCalculateXValuePlus = (TextView) findViewById(R.id.textViewCalculationXValuePlus);
        textViewXValuePlustBeforeCombine = (TextView) findViewById(R.id.textViewXValuePlusBeforeCombine);
        textViewXValuePlusResult = (TextView) findViewById(R.id.textViewXValuePlusResult);

        textViewXValuePlusAdjust = (TextView) findViewById(R.id.textViewXValuePlusAdj);

        editTextRenovationCost = (EditText) findViewById(R.id.editTextRenovationCost);

        // The year list must be filled before the adapter is created, since the adapter displays
        // this same list.
        generateRenovationYear();
        spinnerRenovationYear = (Spinner) findViewById(R.id.spinnerRenovationYear);
        ArrayAdapter<String> renovationAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, renovationYears);
        renovationAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRenovationYear.setAdapter(renovationAdapter);

        btnCalculateXValue = (Button) findViewById(R.id.buttonCalculateXValuePlus);
        btnCalculateXValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calcualteXValuePlus();
            }
        });

        btnReCalculateXValue = (Button) findViewById(R.id.buttonRecalculateXValuePlus);
        btnReCalculateXValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.expand(showHideViewGroupXValuePlus);
                UIUtil.collapse(showHideViewGroupValuePlusResult);
            }
        });


        textViewXValuePlus = (TextView) findViewById(R.id.textViewXValuePlusHeader);

        if (xValuationRequestPo != null) {
            if (!StringUtil.isNullOrEmpty(xValuationRequestPo.xValuePlus) && !xValuationRequestPo.xValuePlus.equals("0")) {

                String xValuePlus = new DecimalFormat("$###,###").format(Double.parseDouble(xValuationRequestPo.xValuePlus));
                textViewXValuePlus.setText(xValuePlus);
                imageViewXValuePlus.setImageResource(R.drawable.icon_tick_green);
                showXValuePlusCalcuationResult(xValuationRequestPo);
            } else {
                imageViewXValuePlus.setImageResource(R.drawable.icon_tick_grey);
                textViewXValueDetail.setText("Key in External Area & Renovation");
                textViewXValueDetail.setTextColor(getResources().getColor(R.color.red));
            }
        }
    }

    /**
     * Checks the renovation inputs and saves them on the server. The chosen spinner label is
     * stripped to digits, so "<year> and below" sends that year and the empty first entry sends
     * "". A non-zero cost without a year stops with an alert. Both fields become "0" only when
     * both are empty; a cost of "0" with no year is sent as "0" and "". The current external size
     * (or "0" when empty) and the goodwill percent are sent along.
     */
    private void calcualteXValuePlus() {
        String renovationCost = editTextRenovationCost.getText().toString();
        int renovationPosition = spinnerRenovationYear.getSelectedItemPosition();
        String renovationYear = renovationYears.get(renovationPosition);
        renovationYear = renovationYear.replaceAll("\\D+", "");

        if (StringUtil.isNullOrEmpty(renovationCost) || renovationCost.equals("0")) {

        } else {
            if (StringUtil.isNullOrEmpty(renovationYear)) {
                UIUtil.getAlertDialog(NewXValueActivity.this, "Agent Connect", "Please Choose Renovation Year").show();
                return;
            }

        }

        if (StringUtil.isNullOrEmpty(renovationCost) && StringUtil.isNullOrEmpty(renovationYear)) {
            renovationCost = "0";
            renovationYear = "0";
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "updateRequest");
        params.put("id", xValuationRequestPo.requestId);
        params.put("renovationCost", renovationCost);
        params.put("renovationYear", renovationYear);
        String externalSize = xValuationRequestPo.pesSize;

        if (StringUtil.isNullOrEmpty(externalSize)) {
            externalSize = "0";
        }

        params.put("pesSize", externalSize);
        params.put("goodWill", xValuationRequestPo.goodWillPercent);

        SimpleRequestResponseTask.SimpleRequestResponseTaskInterface taskInterface = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // On success the returned request replaces the screen's state through
                // showXValuePlusCalcuationResult, and the input panel collapses into the result
                // panel. That replacement must happen before initializeXValuation and
                // initializeListingPrice, which read the field. The listing price can be based on
                // X-Value+, so both sections are redrawn. RESULT_OK tells the caller the request
                // changed.
                if (json.has("request")) {
                    String valuationRequest = json.getString("request");
                    XValuationRequestPo xValuationRequestPo = new Gson().fromJson(valuationRequest, XValuationRequestPo.class);
                    if (xValuationRequestPo != null) {
                        setResult(RESULT_OK);
                    }

                    UIUtil.expand(showHideViewGroupValuePlusResult);
                    UIUtil.collapse(showHideViewGroupXValuePlus);
                    showXValuePlusCalcuationResult(xValuationRequestPo);
                    initializeXValuation();
                    initializeListingPrice();

                }
            }
        };

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent", params, "request", taskInterface).setCloseWhenError(false).setCheckResponse(true).execute();
    }


    /**
     * Makes the given request current and renders the X-Value+ breakdown. xValue, renovationCost,
     * pesSize, sizeSqft, pesAdjustment and xValuePlus must be numeric strings and renovationYear
     * an integer string; an empty or null one throws. The result row is computed on the device,
     * while the approximate row shows the server's figure.
     */
    private void showXValuePlusCalcuationResult(XValuationRequestPo xValuationRequestPo) {

        this.xValuationRequestPo = xValuationRequestPo;
        double xValue = Double.parseDouble(xValuationRequestPo.xValue);
        double renovationCost = Double.parseDouble(xValuationRequestPo.renovationCost);
        double externalSize = Double.parseDouble(xValuationRequestPo.pesSize);
        double sizeSqft = Double.parseDouble(xValuationRequestPo.sizeSqft);
        int renovationYear = Integer.parseInt(xValuationRequestPo.renovationYear);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        // yearDiff counts whole calendar years since the renovation year. Worked example: a
        // renovation four years ago costing 50000 gives 0.8 × 50000 × (10 − 4) / 10 = 24000 of
        // renovation value.
        int yearDiff = year - renovationYear;
        String xValuePlus = new DecimalFormat("$###,###").format(Double.parseDouble(xValuationRequestPo.xValuePlus));
        // The formula text prints xValue as a raw double, such as 800000.0, and the cost string
        // exactly as stored.
        String unit = "<font color='#007000'>" + xValue + " </font>+[($" + xValuationRequestPo.renovationCost + " x 80% )" + "x (10 years -" + yearDiff + " years)] /10 years";
        unit = "= " + unit;
        textViewCalculateXValuePlus.setText(Html.fromHtml(unit));

        // 80% of the renovation cost, written down over 10 years
        double renovationValue = 0.8 * renovationCost * (10 - yearDiff) / 10.0;

        String allCostBeforeCombineString = "= <font color='#007000'>"
                + xValue
                + "</font>"
                + " +$"
                + renovationValue;
        textViewXValuePlustBeforeCombine
                .setText(Html.fromHtml(allCostBeforeCombineString));

        double xValuePlusDAJ = Double.parseDouble(xValuationRequestPo.pesAdjustment);
        // The local estimate adds three parts: the base value, the renovation value, and one third
        // of the base value per sqft of non-external area applied to the external area. Example:
        // xValue 800000, sizeSqft 1100 and pesSize 100 give 800000 / 1000 = 800 per sqft, and 100
        // × 800 / 3 ≈ 26666.67. With the 24000 above, the total is 850666.67, shown as "$850,667".
        double xValuePlusY = xValue + renovationValue + externalSize * (xValue / (sizeSqft - externalSize) * 1.0 / 3.0);

        String xValuePLusDAJUnitString = "= "
                + new DecimalFormat("$###,###").format(xValuePlusY);
        textViewXValuePlusResult
                .setText(xValuePLusDAJUnitString);

        // The approximate row shows the server's xValuePlus, which can differ from the local
        // estimate above.
        textViewXValuePlusAdjust.setText("=~ " + new DecimalFormat("$###,###").format(Double.parseDouble(xValuationRequestPo.xValuePlus)));

        // When a stored X-Value+ exists, the header shows it and the detail line reads, for
        // example, "Reno: $50,000 (<year>)" in black with a green tick. Otherwise the detail line
        // turns into a red prompt with a grey tick.
        if (!StringUtil.isNullOrEmpty(xValuationRequestPo.xValuePlus) && !xValuationRequestPo.xValuePlus.equals("0")) {


            String xValuationPLus = new DecimalFormat("$###,###").format(Double.parseDouble(xValuationRequestPo.xValuePlus));
            textViewXValuePlus.setText(xValuationPLus);
            textViewXValuePlus.setVisibility(View.VISIBLE);
            String renovationCostBd = new DecimalFormat("$###,###").format(renovationCost);
            String priceRate = "Reno: " + renovationCostBd + " (" + renovationYear + ")";
            textViewXValueDetail.setText(priceRate);
            textViewXValueDetail.setTextColor(getResources().getColor(R.color.black));
            imageViewXValuePlus.setImageResource(R.drawable.icon_tick_green);
        } else {
            textViewXValueDetail.setText("Key in Renovation");
            textViewXValueDetail.setTextColor(getResources().getColor(R.color.red));
            imageViewXValuePlus.setImageResource(R.drawable.icon_tick_grey);
        }


    }

    /**
     * Rebuilds the year choices from the current calendar year Y: an empty entry, then Y down to Y
     * − 9, then "Y − 10 and below", twelve entries in all. The list is regenerated on each call,
     * so the range moves with the device clock.
     */
    private void generateRenovationYear() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        renovationYears.clear();
        renovationYears.add("");
        for (int i = 0; i < 11; i++) {
            if (i == 10) {
                renovationYears.add((year - i) + " and below");
            } else {
                renovationYears.add(String.valueOf(year - i));
            }
        }
    }

    /**
     * Binds the valuation section and assigns its click listeners. It runs from setViews, after an
     * X-Value+ calculation and after each reload, and each call replaces the earlier listeners.
     * The sample-report button needs storage permission and passes SAMPLE_X_VALUE_REPORT so the
     * permission callback can open the sample afterwards.
     */
    private void initializeXValuation() {
        btnViewSampleReport = (Button) findViewById(R.id.btnDownloadSample);

        btnViewSRXValuationReport = (Button) findViewById(R.id.buttonViewSRXValuationReport);
        textViewXValuationDetail = (TextView) findViewById(R.id.textViewXValuationDetail);
        imageViewXValuation = (ImageView) findViewById(R.id.imageView_srx_valuationPrice);
        textViewXValuationPrice = (TextView) findViewById(R.id.textViewSRXValuationPrice);
        btnPurchaseSRXValuationPrice = (Button) findViewById(R.id.buttonPurchaseSRXValueReport);
        textViewValuationStatus = (TextView) findViewById(R.id.textViewValuationStatus);

        btnViewSampleReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtil.isPermissionGrantedForStorage(NewXValueActivity.this)) {
                    showXValuationReport();
                } else {
                    PermissionUtil.requestStoragePermission(NewXValueActivity.this, SAMPLE_X_VALUE_REPORT);
                }
            }
        });

        btnViewSRXValuationReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The report button acts on the status code, ignoring case. "M" or "P" opens the
                // payment screen with MAKE_PAYMENT_REQUEST, "S" opens the request list with
                // valuation type "A", and "C" clears the status text. srxValuationStatus must be
                // non-null when the button is tapped, and any other code does nothing.
                if ("M".equalsIgnoreCase(xValuationRequestPo.srxValuationStatus.toUpperCase()) || "P".equalsIgnoreCase(xValuationRequestPo.srxValuationStatus.toUpperCase())) {
                    Intent intent = new Intent(NewXValueActivity.this, ValuationPaymentActivity.class);
                    intent.putExtra("valuationRequestId", xValuationRequestPo.srxValuationRequestId);
                    intent.putExtra("ValuationRequest", xValuationRequestPo);
                    intent.putExtra("priceCharge", "");
                    startActivityForResult(intent, MAKE_PAYMENT_REQUEST);
                } else if ("S".equalsIgnoreCase(xValuationRequestPo.srxValuationStatus.toUpperCase())) {
                    Intent intent = new Intent(NewXValueActivity.this,
                            ValuationRequestListingActivity.class);
                    intent.putExtra("valuationType", "A");
                    startActivity(intent);

                } else if ("C".equalsIgnoreCase(xValuationRequestPo.srxValuationStatus.toUpperCase())) {

                    textViewValuationStatus.setText("");
                } else if ("C".equalsIgnoreCase(xValuationRequestPo.srxValuationStatus.toUpperCase())) {
                    Intent intent = new Intent(NewXValueActivity.this,
                            LinkXListingPriceActivity.class);
                    intent.putExtra("xValuationRequestPo", xValuationRequestPo);
                    startActivityForResult(intent, 13);
                }
            }
        });

        if (xValuationRequestPo != null) {
            // With a stored valuation price, the formatted price and a green tick are shown. The
            // reference number appended to the message is the request id in FROM_TYPE_VALUATION
            // mode and srxValuationRequestId otherwise. The no-price branch makes the same choice,
            // and its plain message set first is replaced at once.
            if (!StringUtil.isNullOrEmpty(xValuationRequestPo.srxValuationPrice) && !xValuationRequestPo.srxValuationPrice.equals("0")) {
                String xvaluationPrice = new DecimalFormat("$###,###").format(Double.parseDouble(xValuationRequestPo.srxValuationPrice));
                textViewXValuationPrice.setText(xvaluationPrice);
                imageViewXValuation.setImageResource(R.drawable.icon_tick_green);

                if (FROM_TYPE.equals(FROM_TYPE_VALUATION)) {
                    textViewXValuationDetail.setText(getString(R.string.xValuePlus_x_valuation_price_message) + "- Ref #:" + xValuationRequestPo.id);
                } else {
                    textViewXValuationDetail.setText(getString(R.string.xValuePlus_x_valuation_price_message) + "- Ref #:" + xValuationRequestPo.srxValuationRequestId);
                }

            } else {
                textViewXValuationDetail.setText(getString(R.string.xValuePlus_x_valuation_price_message));

                if (FROM_TYPE.equals(FROM_TYPE_VALUATION)) {
                    textViewXValuationDetail.setText(getString(R.string.xValuePlus_x_valuation_price_message) + "- Ref #:" + xValuationRequestPo.id);
                } else {
                    textViewXValuationDetail.setText(getString(R.string.xValuePlus_x_valuation_price_message) + "- Ref #:" + xValuationRequestPo.srxValuationRequestId);
                }
                imageViewXValuation.setImageResource(R.drawable.icon_tick_grey);
                // Without a price the purchase button opens the payment screen. Both branches send
                // the same extras, including srxValuationRequestId whatever its value. They use
                // MAKE_PAYMENT_REQUEST, so a successful payment reloads the request.
                btnPurchaseSRXValuationPrice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!StringUtil.isNullOrEmpty(xValuationRequestPo.srxValuationRequestId) && !xValuationRequestPo.srxValuationRequestId.equalsIgnoreCase("0")) {
                            Intent intent = new Intent(NewXValueActivity.this, ValuationPaymentActivity.class);
                            intent.putExtra("valuationRequestId", xValuationRequestPo.srxValuationRequestId);
                            intent.putExtra("ValuationRequest", xValuationRequestPo);
                            intent.putExtra("priceCharge", "");
                            startActivityForResult(intent, MAKE_PAYMENT_REQUEST);
                        } else {
                            Intent intent = new Intent(NewXValueActivity.this, ValuationPaymentActivity.class);
                            intent.putExtra("valuationRequestId", xValuationRequestPo.srxValuationRequestId);
                            intent.putExtra("ValuationRequest", xValuationRequestPo);
                            intent.putExtra("priceCharge", "");
                            startActivityForResult(intent, MAKE_PAYMENT_REQUEST);
                        }
                    }
                });

            }
        }
    }

    /**
     * Swaps the valuation input panel for the report panel at once, without the expand animation
     * the toggles use.
     */
    private void showXValuationResult() {
        showHideViewGroupSRXValuationPrice.setVisibility(View.GONE);
        showHideViewGroupSRXValuationPriceReport.setVisibility(View.VISIBLE);
    }

    /* CALCULATE LISTING PRICE */
    private void initializeListingPrice() {
        // initialize to 1 so the selection event fired by the first load is skipped
        initializegoodWill = 1;
        // Rebuilds the goodwill spinner and the listing-price section. It runs again after
        // X-Value+ calculations and reloads, and resetting the counters here makes each rebuild
        // ignore its own first selection event as well.
        defaultGoodWill = 0;

        textViewListingPrice = (TextView) findViewById(R.id.textViewListingPrice);
        textViewGoodWill = (TextView) findViewById(R.id.textViewGoodWill);
        textViewListingPriceFormulaDescription = (TextView) findViewById(R.id.textViewListingPriceFormulaDescription);
        textViewListingPriceFormula = (TextView) findViewById(R.id.textViewListingPriceFormula);
        textViewListingPriceBeforeCombine = (TextView) findViewById(R.id.textViewListingPriceBeforeCombine);
        textViewListingPriceResult = (TextView) findViewById(R.id.textViewListingPriceResult);
        spinnerGoodWill = (Spinner) findViewById(R.id.spinnerGoodWill);

        // The resource labels carry a sign only for positive values. So a stored percent is looked
        // up as "+10%" for 10, and as "0%" or "-5%" for zero and negatives. goodWillPercent must
        // be an integer string, and a label missing from the array makes indexOf return -1.
        goodWillList = Arrays.asList(getResources().getStringArray(R.array.goodwillValue));

        ArrayAdapter<String> goodwill = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, goodWillList);
        goodwill.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGoodWill.setAdapter(goodwill);


        if (!StringUtil.isNullOrEmpty(xValuationRequestPo.goodWillPercent)) {
            if (Integer.parseInt(xValuationRequestPo.goodWillPercent) > 0) {
                int index = goodWillList.indexOf("+" + xValuationRequestPo.goodWillPercent + "%");
                spinnerGoodWill.setSelection(index);
            } else {
                int index = goodWillList.indexOf(xValuationRequestPo.goodWillPercent + "%");
                spinnerGoodWill.setSelection(index);
            }
        }


        spinnerGoodWill.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Example of the later path: choosing "-10%" strips to "-10". If that equals the
                // stored percent nothing is sent; otherwise it is parsed and passed to
                // updateSrxValuationRequestGoodWill.
                if (defaultGoodWill < initializegoodWill) {
                    // to make sure event will not be trigger when spinner is default load data
                    defaultGoodWill++;

                } else {
                    // send the selected goodwill to the backend only when it differs from the current one
                    String goodWillValue = goodWillList.get(position).replace("%", "").replace("+", "");
                    if (goodWillValue.equals(xValuationRequestPo.goodWillPercent)) {
                        return;
                    } else {
                        updateSrxValuationRequestGoodWill(Integer.parseInt(goodWillValue));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The listing-price header and goodwill caption are drawn only for a non-empty, non-"0"
        // listing price, and calculateListingPrice then fills the formula rows. An absent price
        // leaves those rows as they were.
        if (xValuationRequestPo != null) {

            if (!StringUtil.isNullOrEmpty(xValuationRequestPo.listingPrice)
                    && !xValuationRequestPo.listingPrice.equals("0")) {
                String listingPrice = new DecimalFormat("$###,###").format(Double.parseDouble(xValuationRequestPo.listingPrice));
                textViewListingPrice.setText(listingPrice);
                if (!StringUtil.isNullOrEmpty(xValuationRequestPo.goodWillPercent)) {
                    String goodwillText = "Goodwill " + xValuationRequestPo.goodWillPercent + " %";
                    textViewGoodWill.setText(goodwillText);
                }

                calculateListingPrice();
            }
        }


    }

    /**
     * Returns the eleven goodwill percentages as integers: 5 to 30 in steps of 5, then 0, then -5
     * to -20.
     */
    private List<Integer> createGoodWillList() {
        List<Integer> goodWillList = new ArrayList<>();
        goodWillList.add(5);
        goodWillList.add(10);
        goodWillList.add(15);
        goodWillList.add(20);
        goodWillList.add(25);
        goodWillList.add(30);
        goodWillList.add(0);
        goodWillList.add(-5);
        goodWillList.add(-10);
        goodWillList.add(-15);
        goodWillList.add(-20);

        return goodWillList;
    }

    /**
     * Sends a new goodwill percent to the server. In FROM_TYPE_VALUATION mode the update uses
     * action updateSrxValuationRequestGoodWill keyed by id; every other mode uses updateRequest
     * keyed by requestId. Both callbacks copy only goodWillPercent and listingPrice from the
     * returned request into the current one, set RESULT_OK and redraw the breakdown. Every other
     * field of the on-screen request stays as it was.
     */
    private void updateSrxValuationRequestGoodWill(final Integer goodWillValue) {
        if (FROM_TYPE.equals(FROM_TYPE_VALUATION)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "updateSrxValuationRequestGoodWill");
            params.put("requestId", xValuationRequestPo.id);
            params.put("goodWill", String.valueOf(goodWillValue));

            SimpleRequestResponseTask.SimpleRequestResponseTaskInterface taskInterface = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                @Override
                public void handleResponse(JSONObject json) throws Exception {
                    if (json.has("request")) {
                        String valuationRequest = json.getString("request");
                        // The returned request must be non-null here, since its fields are read
                        // straight away.
                        XValuationRequestPo xValuationRequestPo = new Gson().fromJson(valuationRequest, XValuationRequestPo.class);
                        NewXValueActivity.this.xValuationRequestPo.goodWillPercent = xValuationRequestPo.goodWillPercent;
                        NewXValueActivity.this.xValuationRequestPo.listingPrice = xValuationRequestPo.listingPrice;
                        setResult(RESULT_OK);
                        calculateListingPrice();
                    }
                }
            };

            new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent", params, "request", taskInterface).setCloseWhenError(false).setCheckResponse(true).execute();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "updateRequest");
            params.put("id", xValuationRequestPo.requestId);
            params.put("goodWill", String.valueOf(goodWillValue));


            SimpleRequestResponseTask.SimpleRequestResponseTaskInterface taskInterface = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                @Override
                public void handleResponse(JSONObject json) throws Exception {
                    if (json.has("request")) {
                        String valuationRequest = json.getString("request");
                        // RESULT_OK is set once when the parsed request is non-null and again
                        // after its two fields are copied into the current request.
                        XValuationRequestPo xValuationRequestPo = new Gson().fromJson(valuationRequest, XValuationRequestPo.class);
                        if (xValuationRequestPo != null) {
                            setResult(RESULT_OK);
                        }

                        NewXValueActivity.this.xValuationRequestPo.goodWillPercent = xValuationRequestPo.goodWillPercent;
                        NewXValueActivity.this.xValuationRequestPo.listingPrice = xValuationRequestPo.listingPrice;
                        setResult(RESULT_OK);
                        calculateListingPrice();
                    }
                }
            };

            new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent", params, "request", taskInterface).setCloseWhenError(false).setCheckResponse(true).execute();
        }
    }

    /**
     * Renders the listing-price breakdown from goodWillPercent, which must be an integer string,
     * and a base value. The multiplier is 1 + percent / 100. The base is the first of
     * srxValuationPrice, xValuePlus and xValue that is non-empty and not "0"; with none, the label
     * is "???" and the base 0. Example: goodwill 10 and xValuePlus 850000 give "=[1 + (0.1)] *
     * $850,000" and "=1.1 * $850,000", and -5 shows as "(-0.05)". The result row shows the
     * server's listingPrice rather than computing the product here.
     */
    private void calculateListingPrice() {
        if (xValuationRequestPo != null) {

            double value;

            int value1 = Integer.parseInt(xValuationRequestPo.goodWillPercent);


            value = 1 + ((double) value1 / (double) 100);

            double xvalueResult = 0;
            String xValuationTypeLabel = "";
            if (!StringUtil.isNullOrEmpty(xValuationRequestPo.srxValuationPrice) && !xValuationRequestPo.srxValuationPrice.equals("0")) {
                xValuationTypeLabel = "SRX Valuation Price\u2122";
                xvalueResult = Double.parseDouble(xValuationRequestPo.srxValuationPrice);
            } else if (!StringUtil.isNullOrEmpty(xValuationRequestPo.xValuePlus) && !xValuationRequestPo.xValuePlus.equals("0")) {
                xValuationTypeLabel = getString(R.string.xValuePlusHeader);
                xvalueResult = Double.parseDouble(xValuationRequestPo.xValuePlus);
            } else if (!StringUtil.isNullOrEmpty(xValuationRequestPo.xValue) && !xValuationRequestPo.xValue.equals("0")) {
                xValuationTypeLabel = getString(R.string.xvalueTM);
                xvalueResult = Double.parseDouble(xValuationRequestPo.xValue);
            } else {
                xValuationTypeLabel = "???";
            }

            // The chosen base goes through String.valueOf and back through parseDouble before
            // formatting, and that round trip keeps the value.
            String xvalue = String.valueOf(xvalueResult);

            String defaultString = "=[1 + (Goodwill)] * " + xValuationTypeLabel;
            String equationFormat = "=[1 + (" + value1 / (double) 100 + ")]" + " * " + "<font color='#007000'>" + new DecimalFormat("$###,###").format(Double.parseDouble(xvalue)) + "</font>";


            String allCostBeforeCombineString = "=" + value
                    + " * "
                    + "<font color='#007000'>"
                    + new DecimalFormat("$###,###").format(Double.parseDouble(xvalue))
                    + "</font>";

            textViewListingPriceFormulaDescription.setText(defaultString);
            textViewListingPriceFormula.setText(Html.fromHtml(equationFormat));
            textViewListingPriceBeforeCombine.setText(Html.fromHtml(allCostBeforeCombineString));
            textViewListingPriceResult.setText("= " + new DecimalFormat("$###,###").format(Double.parseDouble(xValuationRequestPo.listingPrice)));
            String goodwillText = "Goodwill " + xValuationRequestPo.goodWillPercent + " %";
            textViewGoodWill.setText(goodwillText);
            textViewListingPrice.setText(new DecimalFormat("$###,###").format(Double.parseDouble(xValuationRequestPo.listingPrice)));
        }
    }

    /**
     * Reloads the full request by requestId and is skipped when the id is empty. From the
     * response's xValue field it replaces the current request, then redraws all four sections and,
     * when a listing is linked, the listing card. It runs for FROM_TYPE_NEW at start-up and after
     * a successful payment.
     */
    private void getXValueDetail() {
        if (!StringUtil.isNullOrEmpty(xValuationRequestPo.requestId)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "getXValue");
            params.put("requestId", xValuationRequestPo.requestId);

            SimpleRequestResponseTask.SimpleRequestResponseTaskInterface taskInterface = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                @Override
                public void handleResponse(JSONObject json) throws Exception {
                    if (json.has("xValue")) {
                        String valuationRequest = json.getString("xValue");
                        xValuationRequestPo = new Gson().fromJson(valuationRequest, XValuationRequestPo.class);

                        initializeXValue();
                        initializeXValuePlus();
                        initializeXValuation();
                        initializeListingPrice();

                        if (xValuationRequestPo != null && xValuationRequestPo.xListing != null) {
                            initialzeLinkiedListing(xValuationRequestPo.xListing);
                        }
                    }
                }
            };

            new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent", params, "xValue", taskInterface).setCloseWhenError(false).setCheckResponse(true).execute();

        }

    }

    /**
     * Submits a valuation request and moves on to photo upload. The response's valuationRequest is
     * copied into a fresh XValuationRequestPo that carries only project name, address, size,
     * renovation cost and year, the valuation request id and external size. That object and the
     * quoted price go to the upload screen. RESULT_OK is set first, and MAKE_PAYMENT_REQUEST is
     * used, so an OK result from that flow reloads this screen.
     */
    private void submitSRXValuationRequest(String requestId, final XValuationRequestPo xValuationRequestPo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "submitSrxValuationRequest");
        params.put("requestId", requestId);

        SimpleRequestResponseTask.SimpleRequestResponseTaskInterface taskInterface = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {
                if (json.has("valuationRequest")) {
                    String xValuationRequest = json.getString("valuationRequest");
                    SrxValuationRequestPO srxValuationRequestPO = new Gson().fromJson(xValuationRequest, SrxValuationRequestPO.class);

                    XValuationRequestPo requestPo = new XValuationRequestPo();
                    requestPo.projectName = srxValuationRequestPO.projectName;
                    requestPo.fullAddress = srxValuationRequestPO.fullAddress;
                    requestPo.sizeSqft = srxValuationRequestPO.sizeSqft;
                    requestPo.renovationCost = srxValuationRequestPO.renovationCost;
                    requestPo.renovationYear = srxValuationRequestPO.renovationYear;
                    requestPo.srxValuationRequestId = srxValuationRequestPO.id;
                    requestPo.pesSize = srxValuationRequestPO.pesSize;

                    Intent intent = new Intent(NewXValueActivity.this, ValuationPhotoUploadActivity.class);
                    intent.putExtra("ValuationRequest", requestPo);
                    intent.putExtra("priceCharge", srxValuationRequestPO.price);
                    setResult(RESULT_OK);
                    startActivityForResult(intent, MAKE_PAYMENT_REQUEST);
                }
            }
        };

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent", params, "Success", taskInterface).setCloseWhenError(false).setCheckResponse(true).execute();
    }

    /*SHOW AND HIDE ANIMATION*/
    public void showXValuePlus(View view) {

        // Three-state toggle for X-Value+. With both panels closed, it opens the input panel if no
        // X-Value+ exists yet, or redraws and opens the result panel if one does. With either
        // panel open, it closes that one. The indicator shows the down arrow only after the result
        // panel opens.
        if (showHideViewGroupXValuePlus.getVisibility() == View.GONE && showHideViewGroupValuePlusResult.getVisibility() == View.GONE) {
            if (StringUtil.isNullOrEmpty(xValuationRequestPo.xValuePlus) || xValuationRequestPo.xValuePlus.equals("0")) {
                UIUtil.expand(showHideViewGroupXValuePlus);
                imgIndicatorXvaluePlus.setImageResource(R.drawable.indicator_detail);
            } else {
                showXValuePlusCalcuationResult(xValuationRequestPo);
                UIUtil.expand(showHideViewGroupValuePlusResult);
                imgIndicatorXvaluePlus.setImageResource(R.drawable.indicator_down);
            }
        } else if (showHideViewGroupXValuePlus.getVisibility() == View.VISIBLE) {
            UIUtil.collapse(showHideViewGroupXValuePlus);
            imgIndicatorXvaluePlus.setImageResource(R.drawable.indicator_detail);
        } else if (showHideViewGroupValuePlusResult.getVisibility() == View.VISIBLE) {
            UIUtil.collapse(showHideViewGroupValuePlusResult);
            imgIndicatorXvaluePlus.setImageResource(R.drawable.indicator_detail);
        }
    }

    /**
     * Toggle for the valuation section; in FROM_TYPE_VALUATION mode it does nothing. Without a
     * stored valuation price, a request id with no status toggles the input panel, and a request
     * id with a status fills the status text and toggles the report panel. No request id toggles
     * the input panel. With a price, the report panel is toggled. Whichever panel is toggled, the
     * other is hidden at once without animation.
     */
    public void showSRXValuationPlus(View view) {

        if (!FROM_TYPE.equals(FROM_TYPE_VALUATION)) {
            if (xValuationRequestPo == null || StringUtil.isNullOrEmpty(xValuationRequestPo.srxValuationPrice) || xValuationRequestPo.srxValuationPrice.equals("0")) {
                if (xValuationRequestPo != null && !StringUtil.isNullOrEmpty(xValuationRequestPo.srxValuationRequestId) && !xValuationRequestPo.srxValuationRequestId.equals("0")) {
                    if (StringUtil.isNullOrEmpty(xValuationRequestPo.srxValuationStatus)) {

                        if (showHideViewGroupSRXValuationPrice.getVisibility() == View.GONE) {
                            UIUtil.expand(showHideViewGroupSRXValuationPrice);
                            showHideViewGroupSRXValuationPriceReport.setVisibility(View.GONE);
                            imgIndicatorSRXValuation.setImageResource(R.drawable.indicator_down);
                        } else {
                            UIUtil.collapse(showHideViewGroupSRXValuationPrice);
                            showHideViewGroupSRXValuationPriceReport.setVisibility(View.GONE);
                            imgIndicatorSRXValuation.setImageResource(R.drawable.indicator_detail);
                        }
                    } else {

                        // Status text by code: "M" or "P" reads Pending Payment and relabels the
                        // report button to Make Payment, "S" reads Awaiting Valuation, and "C"
                        // clears the text. Any other code leaves the text unchanged.
                        if ("M".equalsIgnoreCase(xValuationRequestPo.srxValuationStatus.toUpperCase()) || "P".equalsIgnoreCase(xValuationRequestPo.srxValuationStatus.toUpperCase())) {
                            textViewValuationStatus.setText("Pending Payment");
                            // Binds the button here in case initializeXValuation has not done so
                            // yet.
                            if (btnViewSRXValuationReport == null) {
                                btnViewSRXValuationReport = (Button) findViewById(R.id.buttonViewSRXValuationReport);
                            }
                            btnViewSRXValuationReport.setText("Make Payment");
                        } else if ("S".equalsIgnoreCase(xValuationRequestPo.srxValuationStatus.toUpperCase())) {
                            textViewValuationStatus.setText("Awaiting Valuation");
                        } else if ("C".equalsIgnoreCase(xValuationRequestPo.srxValuationStatus.toUpperCase())) {
                            textViewValuationStatus.setText("");
                        }

                        if (showHideViewGroupSRXValuationPriceReport.getVisibility() == View.GONE) {
                            UIUtil.expand(showHideViewGroupSRXValuationPriceReport);
                            showHideViewGroupSRXValuationPrice.setVisibility(View.GONE);
                        } else {
                            UIUtil.collapse(showHideViewGroupSRXValuationPriceReport);
                            showHideViewGroupSRXValuationPrice.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (showHideViewGroupSRXValuationPrice.getVisibility() == View.GONE) {
                        UIUtil.expand(showHideViewGroupSRXValuationPrice);
                        showHideViewGroupSRXValuationPriceReport.setVisibility(View.GONE);
                        imgIndicatorSRXValuation.setImageResource(R.drawable.indicator_down);
                    } else {
                        UIUtil.collapse(showHideViewGroupSRXValuationPrice);
                        showHideViewGroupSRXValuationPriceReport.setVisibility(View.GONE);
                        imgIndicatorSRXValuation.setImageResource(R.drawable.indicator_detail);
                    }
                }
            } else {

                if (showHideViewGroupSRXValuationPriceReport.getVisibility() == View.GONE) {
                    UIUtil.expand(showHideViewGroupSRXValuationPriceReport);
                    showHideViewGroupSRXValuationPrice.setVisibility(View.GONE);
                } else {
                    UIUtil.collapse(showHideViewGroupSRXValuationPriceReport);
                    showHideViewGroupSRXValuationPrice.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * No-argument form of the toggle above, with the same branches, except that a pending-payment
     * status does not relabel the report button.
     */
    public void showSRXValuationPlus() {

        if (!FROM_TYPE.equals(FROM_TYPE_VALUATION)) {
            if (this.xValuationRequestPo == null || StringUtil.isNullOrEmpty(this.xValuationRequestPo.srxValuationPrice) || this.xValuationRequestPo.srxValuationPrice.equals("0")) {
                if (this.xValuationRequestPo != null && !StringUtil.isNullOrEmpty(this.xValuationRequestPo.srxValuationRequestId) && !this.xValuationRequestPo.srxValuationRequestId.equals("0")) {
                    if (StringUtil.isNullOrEmpty(this.xValuationRequestPo.srxValuationStatus)) {

                        if (showHideViewGroupSRXValuationPrice.getVisibility() == View.GONE) {
                            UIUtil.expand(showHideViewGroupSRXValuationPrice);
                            showHideViewGroupSRXValuationPriceReport.setVisibility(View.GONE);
                            imgIndicatorSRXValuation.setImageResource(R.drawable.indicator_down);
                        } else {
                            UIUtil.collapse(showHideViewGroupSRXValuationPrice);
                            showHideViewGroupSRXValuationPriceReport.setVisibility(View.GONE);
                            imgIndicatorSRXValuation.setImageResource(R.drawable.indicator_detail);
                        }
                    } else {

                        if ("M".equalsIgnoreCase(this.xValuationRequestPo.srxValuationStatus.toUpperCase()) || "P".equalsIgnoreCase(this.xValuationRequestPo.srxValuationStatus.toUpperCase())) {
                            textViewValuationStatus.setText("Pending Payment");
                        } else if ("S".equalsIgnoreCase(this.xValuationRequestPo.srxValuationStatus.toUpperCase())) {
                            textViewValuationStatus.setText("Awaiting Valuation");
                        } else if ("C".equalsIgnoreCase(this.xValuationRequestPo.srxValuationStatus.toUpperCase())) {
                            textViewValuationStatus.setText("");
                        }

                        if (showHideViewGroupSRXValuationPriceReport.getVisibility() == View.GONE) {
                            UIUtil.expand(showHideViewGroupSRXValuationPriceReport);
                            showHideViewGroupSRXValuationPrice.setVisibility(View.GONE);
                        } else {
                            UIUtil.collapse(showHideViewGroupSRXValuationPriceReport);
                            showHideViewGroupSRXValuationPrice.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (showHideViewGroupSRXValuationPrice.getVisibility() == View.GONE) {
                        UIUtil.expand(showHideViewGroupSRXValuationPrice);
                        showHideViewGroupSRXValuationPriceReport.setVisibility(View.GONE);
                        imgIndicatorSRXValuation.setImageResource(R.drawable.indicator_down);
                    } else {
                        UIUtil.collapse(showHideViewGroupSRXValuationPrice);
                        showHideViewGroupSRXValuationPriceReport.setVisibility(View.GONE);
                        imgIndicatorSRXValuation.setImageResource(R.drawable.indicator_detail);
                    }
                }
            } else {

                if (showHideViewGroupSRXValuationPriceReport.getVisibility() == View.GONE) {
                    UIUtil.expand(showHideViewGroupSRXValuationPriceReport);
                    showHideViewGroupSRXValuationPrice.setVisibility(View.GONE);
                } else {
                    UIUtil.collapse(showHideViewGroupSRXValuationPriceReport);
                    showHideViewGroupSRXValuationPrice.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Opening the listing-price breakdown is refused while no non-"0" listing price exists;
     * closing always works.
     */
    public void showListingPrice(View view) {
        if (showHideViewGroupListingPrice.getVisibility() == View.GONE) {

            if (xValuationRequestPo == null || StringUtil.isNullOrEmpty(xValuationRequestPo.listingPrice) || xValuationRequestPo.listingPrice.equals("0")) {
                return;
            }
            UIUtil.expand(showHideViewGroupListingPrice);
            imgIndicatorListingPrice.setImageResource(R.drawable.indicator_down);
        } else {
            UIUtil.collapse(showHideViewGroupListingPrice);
            imgIndicatorListingPrice.setImageResource(R.drawable.indicator_detail);
        }
    }


    /**
     * Opens the bundled sample report. The first call copies the raw resource into the app's
     * external agentconnect folder as example.pdf, and later calls reuse that copy. The copy loop
     * stops when read returns -1; a 0 could only come from a zero-length read, which a 4 KB buffer
     * never asks for. A failure during the copy shows a help dialog.
     */
    private void showXValuationReport() {
        File pdfFile = new File(getApplicationContext().getExternalFilesDir("/agentconnect/"), "example.pdf");

        if (pdfFile.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(NewXValueActivity.this, "sg.eldaza.mobile.fileProvider", pdfFile);
                viewPdf(uri);
            } else {
                viewPdf(Uri.fromFile(pdfFile));
            }
        } else {
            // copy file from raw

            InputStream inputStream = getResources().openRawResource(R.raw.example);
            InputStream in = new BufferedInputStream(inputStream);
            File pdfFolder = getApplicationContext().getExternalFilesDir("/agentconnect/");

            pdfFolder.mkdirs();
            pdfFile = new File(pdfFolder, "example.pdf");

            try {
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(pdfFile, false));
                byte[] buf = new byte[1024 * 4];
                int len;
                while ((len = in.read(buf, 0, buf.length)) >= 0) {
                    out.write(buf, 0, len);
                }

                in.close();

                out.flush();
                out.close();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(this, "sg.eldaza.mobile.fileProvider", pdfFile);
                    viewPdf(uri);
                } else {
                    viewPdf(Uri.fromFile(pdfFile));
                }
            } catch (Exception e) {
                UIUtil.showHelpDialog(NewXValueActivity.this, getString(R.string.app_name), getString(R.string.string_exception_in_copying_file));
            }
        }
    }

    /**
     * Hands a PDF URI to any app that handles application/pdf. From Android N the grant flags let
     * the viewer open the FileProvider content URI. Without a viewer, a dialog offers to open a
     * store page for a PDF reader. If no app can handle that link either, a help dialog reports
     * that no application was found.
     */
    public void viewPdf(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/pdf");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setTitle(R.string.error_no_application_found);
            builder.setMessage(R.string.msg_download_one_from_android_market);
            builder.setPositiveButton(R.string.msg_yes_please, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        UIUtil.showHelpDialog(NewXValueActivity.this, getString(R.string.app_name),
                                getString(R.string.error_no_application_found));
                    }
                }
            });
            builder.setNegativeButton(R.string.msg_no_thanks, null);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Opens the FAQ and fees screen; nothing is passed and no result is expected.
     */
    public void showFAQ(View view) {

        startActivity(new Intent(this, FAQAndFeesActivity.class));
    }

    /**
     * Opens the similar-transactions screen for the request, gated like the download action.
     * Landed properties need subscription "HRD" and a non-empty, non-"0" xValue; without that
     * value nothing happens. For landed properties "HRE" gets its own refusal and any other type
     * the expert-only message. Non-landed properties refuse only "HRE".
     */
    public void showSRXSaleOrRentTransaction(View view) {

        if (!StringUtil.isNullOrEmpty(xValuationRequestPo.propertyType) &&
                CommonUtil.isLandedString(xValuationRequestPo.propertyType)) {
            String subscriptionType = UserDao.getSubscriptionType(NewXValueActivity.this);
            if ("HRD".equalsIgnoreCase(subscriptionType)) {
                if (!StringUtil.isNullOrEmpty(xValuationRequestPo.xValue) && !xValuationRequestPo.xValue.equals("0")) {
                    Intent intent = new Intent(this, ValuationViewSimilarTransactions_2Activity.class);
                    intent.putExtra("xValueRequest", xValuationRequestPo);
                    intent.putExtra("valuationId", xValuationRequestPo.requestId);
                    intent.putExtra("address", xValuationRequestPo.fullAddress);
                    intent.putExtra("valuationPrice", xValuationRequestPo.xValue);
                    intent.putExtra("size", xValuationRequestPo.sizeSqft);
                    intent.putExtra("streetId", xValuationRequestPo.projectId);
                    intent.putExtra("pesSize", xValuationRequestPo.pesSize);

                    // includePes is true only for a non-empty external size other than "0", and
                    // isHdb only when the property type text contains "HDB". isSale needs
                    // saleOrRental to be non-null and is true only for exactly "S". The requestId
                    // is passed under both valuationId and rentId.
                    if (StringUtil.isNullOrEmpty(xValuationRequestPo.pesSize) || xValuationRequestPo.pesSize.equals("0")) {
                        intent.putExtra("includePes", false);
                    } else {
                        intent.putExtra("includePes", true);
                    }
                    if (StringUtil.isNullOrEmpty(xValuationRequestPo.propertyType) || !xValuationRequestPo.propertyType.contains("HDB")) {
                        intent.putExtra("isHdb", false);
                    } else {
                        intent.putExtra("isHdb", true);
                    }
                    intent.putExtra("leaseCommence", xValuationRequestPo.leaseCommence);
                    intent.putExtra("isSale", xValuationRequestPo.saleOrRental.equals("S"));
                    intent.putExtra("rentId", xValuationRequestPo.requestId);

                    startActivity(intent);
                }
            } else if (subscriptionType.equalsIgnoreCase("HRE")) {

                String msg = getString(R.string.packageHREOnly);
                UIUtil.getAlertDialog(NewXValueActivity.this,
                        "Agent Connect", msg).show();
            } else {
                String msg = getString(R.string.packagewarningExpertOnly);
                UIUtil.getAlertDialog(NewXValueActivity.this,
                        "Agent Connect", msg).show();
            }
        } else {
            if ("HRE".equalsIgnoreCase(UserDao.getSubscriptionType(NewXValueActivity.this))) {
                String msg = getString(R.string.packageHREOnly);
                UIUtil.getAlertDialog(NewXValueActivity.this,
                        "Agent Connect", msg).show();
            } else {
                // Same extras as the landed branch, without the xValue check.
                Intent intent = new Intent(this, ValuationViewSimilarTransactions_2Activity.class);
                intent.putExtra("xValueRequest", xValuationRequestPo);

                intent.putExtra("valuationId", xValuationRequestPo.requestId);
                intent.putExtra("address", xValuationRequestPo.fullAddress);
                intent.putExtra("valuationPrice", xValuationRequestPo.xValue);
                intent.putExtra("size", xValuationRequestPo.sizeSqft);
                intent.putExtra("streetId", xValuationRequestPo.projectId);
                intent.putExtra("pesSize", xValuationRequestPo.pesSize);

                if (StringUtil.isNullOrEmpty(xValuationRequestPo.pesSize) || xValuationRequestPo.pesSize.equals("0")) {
                    intent.putExtra("includePes", false);
                } else {
                    intent.putExtra("includePes", true);

                }
                if (StringUtil.isNullOrEmpty(xValuationRequestPo.propertyType) || !xValuationRequestPo.propertyType.contains("HDB")) {
                    intent.putExtra("isHdb", false);
                } else {
                    intent.putExtra("isHdb", true);
                }
                intent.putExtra("leaseCommence", xValuationRequestPo.leaseCommence);
                intent.putExtra("isSale", xValuationRequestPo.saleOrRental.equals("S"));
                intent.putExtra("rentId", xValuationRequestPo.requestId);

                startActivity(intent);
            }
        }


    }

    /**
     * Loads an existing valuation request by id and opens the photo-upload screen with the same
     * copied fields and quoted price as submitSRXValuationRequest. Unlike that method, it leaves
     * the activity result unchanged.
     */
    private void loadSrxValuationRequest(final String srxValuationRequestId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "loadSrxValuationRequest");
        params.put("requestId", srxValuationRequestId);

        SimpleRequestResponseTask.SimpleRequestResponseTaskInterface taskInterface = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {
                if (json.has("request")) {
                    String xValuationRequest = json.getString("request");
                    SrxValuationRequestPO srxValuationRequestPO = new Gson().fromJson(xValuationRequest, SrxValuationRequestPO.class);

                    XValuationRequestPo requestPo = new XValuationRequestPo();
                    requestPo.projectName = srxValuationRequestPO.projectName;
                    requestPo.fullAddress = srxValuationRequestPO.fullAddress;
                    requestPo.sizeSqft = srxValuationRequestPO.sizeSqft;
                    requestPo.renovationCost = srxValuationRequestPO.renovationCost;
                    requestPo.renovationYear = srxValuationRequestPO.renovationYear;
                    requestPo.srxValuationRequestId = srxValuationRequestPO.id;
                    requestPo.pesSize = srxValuationRequestPO.pesSize;

                    Intent intent = new Intent(NewXValueActivity.this, ValuationPhotoUploadActivity.class);
                    intent.putExtra("ValuationRequest", requestPo);
                    intent.putExtra("priceCharge", srxValuationRequestPO.price);
                    startActivityForResult(intent, MAKE_PAYMENT_REQUEST);
                }
            }
        };

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent", params, "request", taskInterface).setCloseWhenError(false).setCheckResponse(true).execute();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("OnActivityResult " + requestCode + "  " + resultCode);
        // A successful payment reloads the request, so the valuation section shows the new status
        // and price.
        if (requestCode == MAKE_PAYMENT_REQUEST && resultCode == RESULT_OK) {
            getXValueDetail();
        }

        // Request code 13 returns a chosen listing in the ListingPO extra. On RESULT_OK that
        // listing becomes the linked listing and the card is redrawn.
        if (requestCode == 13) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.hasExtra("ListingPO")) {
                    ListingPO listingPO = (ListingPO) data.getSerializableExtra("ListingPO");
                    xValuationRequestPo.xListing = listingPO;
                    initialzeLinkiedListing(xValuationRequestPo.xListing);
                }
            }
        } else if (requestCode == GENERATE_X_VALUE_REPORT) {

            // GENERATE_X_VALUE_REPORT arrives here from the permission prompt whatever the result
            // code. The user is asked to start the report again; it is not retried automatically.
            UIUtil.getAlertDialog(this, "Agent Connect", "Please try to generate again").show();

        }

        // The base class still receives every result after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Layout resource for this screen, supplied to BaseActivity through this override.
     */
    @Override
    int getRootLayout() {
        return R.layout.valuation_pricing;
    }

    /**
     * Routes storage-permission results. On a grant, SAMPLE_X_VALUE_REPORT opens the sample and
     * request code 512 generates the report. On a refusal, PermissionUtil shows a yes/no prompt
     * with a follow-up code: SAMPLE_X_VALUE_REPORT or GENERATE_X_VALUE_REPORT. Any other request
     * code goes only to the base class.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case SAMPLE_X_VALUE_REPORT:
                if (PermissionUtil.checkPermissionGrantedForStorage(permissions, grantResults)) {
                    showXValuationReport();
                } else {
                    PermissionUtil.showPermissionSettingYesNO(this, "Without Storage Permission, report cannot be generated.Do you want to allow storage permission?", SAMPLE_X_VALUE_REPORT);
                }
                break;
            case 512:
                if (PermissionUtil.checkPermissionGrantedForStorage(permissions, grantResults)) {

                    generateReport();
                } else {
                    PermissionUtil.showPermissionSettingYesNO(this, "Without Storage Permission, report cannot be generated.Do you want to allow storage permission?", GENERATE_X_VALUE_REPORT);
                }
                break;

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
