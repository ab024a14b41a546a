/*
 * Shows the stored documents of one client portfolio item in a grid and lets the user email them
 * to the mortgage banker as a single zip. getParametersFromIntent reads the item id, application
 * and portfolio extras. setViews uses those fields to load document rows from the local database,
 * wrap each as a library image item, and show or hide the footer. The send button calls
 * sendDocsToBanker, which builds the mail text, zips every readable document file into a private
 * folder and opens a mail chooser. PhotoAdapter draws the grid, loading thumbnails in background
 * tasks that share memoryCache and imageMaps with the activity.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ExpandableHeightGridView;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.domain.ApplicantPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.BankerPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.MortgageApplicationDocumentPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource;
import sg.eldaza.mobile.tasks.SimpleTask;

public class ArchiveActivity extends BaseActivity {
    int clientPortfolioItemId;
    ApplicationPO applicationPO;

    ExpandableHeightGridView gridViewArchive;
    Button btnSendSupportDoc;
    PhotoAdapter archivePhotoAdapter;

    ApplicationPO mortgage_analysis_applicationPO, lo_applicationPO, ipa_applicationPO;
    ClientPortfolioItemPO portfolioItemPO;

    List<ClientPortfolioConsentPO> portfolioConsentsList;
    private ImageLoader imageLoader;
    /**
     * Maps each grid ImageView to the item it was last bound to, so a finished background load can
     * tell whether a recycled view still shows that item. Weak keys let dropped views leave the
     * map, and the synchronized wrapper guards access from the background loads.
     */
    private Map<ImageView, ImageItem> imageMaps = Collections.synchronizedMap(new WeakHashMap<ImageView, ImageItem>());
    /**
     * Thumbnail cache keyed by the item's file path, filled by PhotoAdapter's background tasks and
     * read before starting a new one.
     */
    private final MemoryCache memoryCache = new MemoryCache();
    /**
     * Only seeds the adapter, which copies it on construction; later items must be added to
     * archivePhotoAdapter.imageItems instead.
     */
    List<ImageItem> ArchiveImagesItems = new ArrayList<ImageItem>();
    private List<MortgageApplicationDocumentPO> documentsList = new ArrayList<>();
    private static final int EMAIL_REQUEST = 15;
    /**
     * Size in bytes of the read buffer that zip uses for each document.
     */
    private static final int BUFFER = 8192;

    @Override
    void getParametersFromIntent() {
        // Defaults to 0 when the extra is missing, and that 0 is then used as the database lookup
        // key and in the zip file name.
        clientPortfolioItemId = getIntent().getIntExtra("clientPortfolioItemId", 0);
        applicationPO = (ApplicationPO) getIntent().getSerializableExtra("APPLICATION_PO");
        if (getIntent().hasExtra("portfolioConsentsList"))
            portfolioConsentsList = (List<ClientPortfolioConsentPO>) getIntent().getSerializableExtra("portfolioConsentsList");
        if (getIntent().hasExtra("portfolioItems"))
            portfolioItemPO = (ClientPortfolioItemPO) getIntent().getSerializableExtra("portfolioItems");

        // Sorts the sub-applications by applicationType: 3 goes to
        // mortgage_analysis_applicationPO, 1 to ipa_applicationPO and 2 to lo_applicationPO. If
        // two entries share a type, the later one overwrites the earlier, and other types are
        // ignored.
        if (portfolioItemPO != null && portfolioItemPO.subitems != null && portfolioItemPO.subitems.size() > 0) {
            for (ApplicationPO item : portfolioItemPO.subitems) {
                if (item.applicationType == 3)
                    mortgage_analysis_applicationPO = item;
                else if (item.applicationType == 1)
                    ipa_applicationPO = item;
                else if (item.applicationType == 2)
                    lo_applicationPO = item;
            }
        }
    }

    @Override
    int getRootLayout() {
        return R.layout.activity_archive;
    }

    @Override
    void setViews() {
        imageLoader = new ImageLoader(this);
        gridViewArchive = (ExpandableHeightGridView) findViewById(R.id.gridView_archive);
        btnSendSupportDoc = (Button) findViewById(R.id.btnSendSupportingDocs);
        btnSendSupportDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    sendDocsToBanker();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        // The adapter starts from an empty copy of ArchiveImagesItems, and the documents are
        // appended to its own list below.
        archivePhotoAdapter = new PhotoAdapter(ArchiveImagesItems, this);
        // Expanded mode lets the grid take its full content height instead of scrolling on its
        // own.
        gridViewArchive.setExpanded(true);
        gridViewArchive.setAdapter(archivePhotoAdapter);
        archivePhotoAdapter.notifyDataSetChanged();

        MortgageAppDataSource mortgageAppDataSource = new MortgageAppDataSource(this);
        // The data source is opened only for this one query and closed right after it.
        mortgageAppDataSource.open();

        //retrieve data
        documentsList = mortgageAppDataSource.selectMortgageDocumentsByPortfolioItemId(String.valueOf(clientPortfolioItemId));
        mortgageAppDataSource.close();

        if (documentsList == null)
            documentsList = new ArrayList<>();
        if (documentsList != null && documentsList.size() > 0) {
            for (MortgageApplicationDocumentPO document : documentsList) {
                // Every document becomes a FROM_LIBRARY item with rotation 0, so getView always
                // takes the local-file thumbnail branch for these.
                ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, document.url, document, 0, "", true);
                archivePhotoAdapter.imageItems.add(imageItem);
            }
            archivePhotoAdapter.notifyDataSetChanged();
        } else {
            UIUtil.getAlertDialog(this, "Agent Connect ", "No data to show").show();
        }
        // The footer holding the send button is hidden when no application was passed. With an
        // application it shows if there are documents or a mortgage banker is set, and it is
        // hidden otherwise.
        if (applicationPO == null)
            findViewById(R.id.layout_footer).setVisibility(View.GONE);
        else {
            if (documentsList != null && documentsList.size() > 0)
                findViewById(R.id.layout_footer).setVisibility(View.VISIBLE);
            else if (applicationPO.mortgageBanker != null)
                findViewById(R.id.layout_footer).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.layout_footer).setVisibility(View.GONE);
        }
    }

    /**
     * Gathers recipients and body text from applicationPO, then attaches only the documents whose
     * files exist and can be read. If none qualify, it shows an alert and sends nothing. Zip
     * IOExceptions propagate to the click listener.
     */
    private void sendDocsToBanker() throws IOException {
        String clientName = "", mailContent = "", ccMailList = "", toMailList = "", greeting = "";
        if (applicationPO != null) {
            if (applicationPO.mortgageBanker != null) {
                BankerPO banker = applicationPO.mortgageBanker;
                toMailList = StringUtil.isNullOrEmpty(banker.email) ? "" : banker.email;
                greeting = StringUtil.isNullOrEmpty(banker.name) ? "" : ("Dear Mr " + banker.name + ", \n\nPlease find attached application documents for my client ");
            }
            // If several applicants are flagged as main, the last one wins as both the client name
            // and the cc address.
            if (applicationPO.applicants != null && applicationPO.applicants.size() > 0) {
                for (ApplicantPO applicantPO : applicationPO.applicants) {
                    if (applicantPO.mainApplicantInd) {
                        clientName = applicantPO.givenName + " " + applicantPO.surname;
                        ccMailList = applicantPO.email;
                    }
                }
                // The fallback covers the case where no applicant is flagged as main, so the first
                // applicant becomes the client and cc.
                if (StringUtil.isNullOrEmpty(clientName)) {
                    ApplicantPO applicantPO = applicationPO.applicants.get(0);
                    clientName = applicantPO.givenName + " " + applicantPO.surname;
                    ccMailList = applicantPO.email;
                }

            }

        }
        // The placeholder greeting is used when there is no banker or the banker's name is null or
        // empty.
        if (StringUtil.isNullOrEmpty(greeting))
            greeting = "Dear Mr XXXX, \n\nPlease find attached application documents for my client ";

        mailContent = greeting + clientName;

        final Intent emailIntent = new Intent(
                Intent.ACTION_SEND);
        emailIntent.setType("text/plain");

        // EXTRA_EMAIL and EXTRA_CC take string arrays, so each single address, possibly empty, is
        // wrapped in a one-element array.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{toMailList});
        emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{ccMailList});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "SRX Mortgage Connect - Send Application Doc");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailContent);

        ArrayList<Uri> uris = new ArrayList<>();

        for (int k = 0; k < documentsList.size(); k++) {
            MortgageApplicationDocumentPO document = documentsList.get(k);
            if (!StringUtil.isNullOrEmpty(document.url)) {
                File file = new File(document.url);
                if (file != null && file.exists()) {
                    if (file != null && file.exists() && file.canRead()) {
                        // zip reads each file by its path, so the file URI is kept.
                        uris.add(Uri.fromFile(file));
                    }
                }
            }
        }
        if (uris.size() > 0) {
            // getDir gives a folder private to the app, which is created if needed.
            File sdCardRoot = new ContextWrapper(this).getDir("mortgage_zip", Context.MODE_PRIVATE);
            if (!sdCardRoot.exists()) {
                sdCardRoot.mkdirs();
            }
            // Deletes every entry already in the folder so only the zip written below remains
            // there.
            if (sdCardRoot.isDirectory()) {
                System.out.println("has Directory ");
                String[] children = sdCardRoot.list();
                for (int i = 0; i < children.length; i++) {
                    System.out.println("has Directory " + children[i]);
                    new File(sdCardRoot, children[i]).delete();
                }
            }
            // The zip is named from the portfolio item id. For example, id 42 gives
            // mortgage_42.zip, so sending the same item again overwrites its earlier zip.
            File file = new File(sdCardRoot.getAbsolutePath(), "mortgage_" + clientPortfolioItemId + ".zip");

            zip(uris, file.getAbsolutePath().toString());
            // The attachment is a content URI whose path is the zip's absolute path, so the mail
            // app reads the file through that authority rather than through a raw file URI.
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://sg.eldaza.mobile.activity/" + file.getAbsolutePath()));
            startActivityForResult(Intent.createChooser(emailIntent, "Pick an Email provider"), EMAIL_REQUEST);
        } else {
            UIUtil.getAlertDialog(this, "Agent Connect ", "No data to send").show();
        }

    }

    /**
     * Writes each file named in _files into one zip at zipFileName, streaming BUFFER bytes at a
     * time. Each entry is named by the last path segment, so for /x/y/scan.jpg the entry is
     * scan.jpg. Two files with the same name would make putNextEntry throw ZipException. Any
     * IOException propagates after the streams are closed.
     */
    public static void zip(ArrayList<Uri> _files, String zipFileName) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(zipFileName)));
        try {
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < _files.size(); i++) {
                Uri fileUri = _files.get(i);
                FileInputStream fi = new FileInputStream(fileUri.getPath());
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
                try {
                    ZipEntry entry = new ZipEntry(fileUri.getPath().substring(fileUri.getPath().lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;

                    // read returns -1 at end of file, and only the count actually read is written,
                    // so a short last chunk is not padded.
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    // Closing the buffered stream also closes the underlying FileInputStream.
                    origin.close();
                }
            }
        } finally {
            // Closing the zip stream writes the central directory, so the zip file is not complete
            // until this runs.
            out.close();
        }
    }

    class PhotoAdapter extends SimpleBaseAdapter {
        public List<ImageItem> imageItems;
        Context photo_context;
        /**
         * Display metrics are read when the adapter is constructed, so the cell size is fixed by
         * the screen width at that moment.
         */
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        float possiblecovertView = 0;

        public PhotoAdapter(List<ImageItem> imageItems, Context context) {
            super();
            this.photo_context = context;
            this.imageItems = new ArrayList<>();
            this.imageItems.addAll(imageItems);
            display.getMetrics(outMetrics);

            float density = getResources().getDisplayMetrics().density;
            float dpWidth = (outMetrics.widthPixels / density);
            // Computes a cell width in dp for three columns with 12 dp of total spacing removed.
            // For example, 1080 px at density 3 gives 360 dp, and (360 - 12) / 3 gives 116 dp.
            possiblecovertView = (dpWidth - 12) / 3;
        }

        @Override
        public int getCount() {
            return imageItems == null ? 0 : imageItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(ArchiveActivity.this, R.layout.archive_view, null);
                Resources r = Resources.getSystem();
                // Converts the cell width minus 8 dp to pixels using the system display metrics.
                // With density 3 and 116 dp, that is 108 dp, or 324 px.
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, possiblecovertView - 8, r.getDisplayMetrics());
                int a = (int) px;
                // Cells are a third taller than they are wide. With a width of 324 px, the height
                // is 324 + 108 = 432 px.
                convertView.setLayoutParams(new AbsListView.LayoutParams(a, a + a / 3));
            }
            ImageItem imageItem = imageItems.get(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageViewValuationPhoto);
            TextView tv = (TextView) convertView.findViewById(R.id.itemName);
            if (!StringUtil.isNullOrEmpty(imageItem.resource)) {
                File file = new File(imageItem.resource);
                tv.setText(file.getName());
            }
            // Records the item this view now shows, overwriting any earlier item if the view was
            // recycled.
            imageMaps.put(imageView, imageItem);
            if (imageItem.imageItemType == ImageItemType.FROM_CAMERA || imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {

                // On a cache miss, a 145 by 100 dp thumbnail is decoded and rotated by the item's
                // angle off the UI thread, then cached under its path.
                Bitmap bitmap = memoryCache.get(imageItem.resource);
                if (bitmap == null) {
                    SimpleTask simpleTask = new SimpleTask(ArchiveActivity.this) {
                        private Bitmap bitmap;

                        @Override
                        protected void inTask() throws Exception {
                            bitmap = ImageUtil.getThumbnailFromFile((int) PackageUtil.dpToPixels(ArchiveActivity.this, 145), (int) PackageUtil.dpToPixels(ArchiveActivity.this, 100), imageItem.resource);
                            bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
                            memoryCache.put(imageItem.resource, bitmap);
                        }

                        @Override
                        protected void afterTask() throws Exception {
                            // Sets the bitmap only if the view is still bound to this same item,
                            // so a slow load cannot overwrite a view that was recycled for another
                            // position.
                            if (imageView != null && imageMaps.containsKey(imageView) && imageItem == imageMaps.get(imageView))
                                imageView.setImageBitmap(bitmap);
                        }
                    };
                    simpleTask.setShowProgressBar(false).execute();

                } else {
                    imageView.setImageBitmap(bitmap);
                }

            } else if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
                imageLoader.cancelLoadImage(imageView);
                // For FROM_RESOURCE, the item's resource string must hold a numeric drawable id,
                // or parseInt throws NumberFormatException.
                imageView.setImageResource(Integer.parseInt(imageItem.resource));
            } else if (imageItem.imageItemType == ImageItemType.FROM_DROPOX) {
                // Spaces are encoded as %20 before the URL is handed to the image loader. For a
                // FROM_DROPOX item, the thumbnail field is used as the URL rather than resource.
                String url = imageItem.thumbnail.replaceAll(" ", "%20");
                imageLoader.DisplayImage(url, imageView);

            } else if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
                imageLoader.cancelLoadImage(imageView);
                imageLoader.DisplayImage(imageItem.resource.replaceAll(" ", "%20"), imageView);
            }
            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
