/*
 * Lets the user choose a watermark for a listing's photos (what text it shows, its colour, font
 * family and style) and previews the choice live over every photo in a full-size gallery. Each
 * selection handler records a code in a selected field, highlights the chosen button, copies the
 * value into every ImageItem, refreshes the gallery adapter and then rebuilds the option string
 * type_color_font_style, which is compared with the saved default to drive the default checkbox.
 * The option passed in the intent is applied only after the user's name and mobile arrive from the
 * server. Done sends the option for the listing and returns it as the "watermark" result; ticking
 * the checkbox first saves it as the default, then applies it to the listing.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleTask;

/**
 * Supplies BaseActivity's three hooks: getParametersFromIntent, setViews and getRootLayout. The
 * current selection lives both in the selected fields below and in every item of imageItemsToEdit,
 * and the gallery adapter reads the per-item copies.
 */
public class WatermarkActivity extends BaseActivity {


    TextView textViewMobileType;
    TextView textViewNoWaterMark;
    TextView textViewNameType;
    TextView textViewSRXWaterMark;
    TextView textViewNameAndMobileType;
    TextView textViewRedColor;
    TextView textViewGreenColor;
    TextView textViewGrayColor;
    TextView textViewWhiteColor;
    TextView textViewBlueColor;
    TextView textViewSerifFont;
    TextView textViewSansSerifFont;
    TextView textViewMonospace;
    TextView textViewItalicStyle;
    TextView textViewBoldStyle;
    TextView textViewBoldandItalicStyle;
    TextView textViewPlainStyle;
    /**
     * Ticked and disabled while the current option equals defaultWaterMarkOption, so it can only
     * be used to make a different option the default, never to clear one.
     */
    CheckBox chkDefaultWaterMark;
    Gallery galleryBigView;
    /**
     * Created once in setViews; the selection setters check it for null because
     * setWaterMarkDefault can run before it exists only in theory, and the check keeps them usable
     * in any order.
     */
    private BaseAdapter adapterBigView;

    /**
     * Fallback texts for the mobile and name watermarks, kept only until the intent extras or the
     * loadUserInfo response replace them.
     */
    private String agentPhoneNo = "88888888";
    private String agentName = "Jane Doe";
    /**
     * When empty, neither Done nor the default checkbox sends a listing update, and Done leaves
     * the screen open.
     */
    private String listingPropertyId = "";
    /**
     * Option string in the form type_color_font_style, for example "A_G_Mon_I" for name and
     * mobile, green, monospace, italic. Read from the intent, parsed by setWaterMarkDefault, and
     * overwritten after every selection change by setWaterMarkDefaultEnableDisable.
     */
    private String waterMarkOption = "";
    /**
     * The saved default option; it is compared with waterMarkOption by string equality, so both
     * must be built with the same four-segment format to match.
     */
    private String defaultWaterMarkOption = "";
    /**
     * Gallery page shown on open; applied after layout by the Runnable posted at the end of
     * setViews.
     */
    private int selectedIndex;
    /**
     * Codes stored as the third segment of the option string and matched with equals in setFont
     * and in the adapter.
     */
    public static String FONT_SERIF = "Ser";
    public static String FONT_SAN_SERIF = "San";
    public static String FONT_MONOSPACE = "Mon";

    private char selectedColor;
    private char selectedType;
    private char selectedStyle;
    private String selectedFont;
    private ImageItem waterMarkImageItem;
    private ImageLoader imageLoader;
    /**
     * Decoded, rotated bitmaps keyed by the item's resource path or by its thumbnail URL, so a
     * recycled gallery page that is rebound to an already loaded item is filled without a new
     * decode or download.
     */
    private final MemoryCache memoryCache = new MemoryCache();
    /**
     * Starts empty and is replaced by the "imageItems" extra when present; the handlers below
     * mutate these items and the adapter reads them back on each getView.
     */
    ArrayList<ImageItem> imageItemsToEdit = new ArrayList<ImageItem>();
    /**
     * Records which item each ImageView was last bound to. Load callbacks compare against it
     * before setting a bitmap; the weak keys let discarded views be collected and the synchronized
     * wrapper guards access from the task callbacks.
     */
    private Map<ImageView, ImageItem> imageMaps = Collections.synchronizedMap(new WeakHashMap<ImageView, ImageItem>());

    @Override
    void getParametersFromIntent() {
        if (getIntent().hasExtra("agentPhoneNo")) {
            this.agentPhoneNo = getIntent().getStringExtra("agentPhoneNo");
        }
        if (getIntent().hasExtra("agentName")) {
            this.agentName = getIntent().getStringExtra("agentName");
        }
        if (getIntent().hasExtra("listingPropertyId")) {
            this.listingPropertyId = getIntent().getStringExtra("listingPropertyId");
        }
        if (getIntent().hasExtra("watermarkOption")) {
            this.waterMarkOption = getIntent().getStringExtra("watermarkOption");
        }
        if (getIntent().hasExtra("defaultWaterMarkOption")) {
            this.defaultWaterMarkOption = getIntent().getStringExtra("defaultWaterMarkOption");
        }
        System.out.println("waterMarkOption " + this.waterMarkOption);
        if (getIntent().hasExtra("photoPO")) {
            this.waterMarkImageItem = (ImageItem) getIntent().getSerializableExtra("photoPO");
        }
        if (getIntent().hasExtra("imageItems")) {
            // The cast is unchecked; whatever list the extra holds becomes the shared list that
            // every setter loops over.
            this.imageItemsToEdit = (ArrayList<ImageItem>) getIntent().getSerializableExtra("imageItems");
        }
        if (getIntent().hasExtra("selectedIndex")) {
            this.selectedIndex = getIntent().getIntExtra("selectedIndex", 0);
        }
    }

    @Override
    void setViews() {
        // Created before the adapter, whose getView uses it for server and Dropbox images.
        imageLoader = new ImageLoader(this);
        textViewMobileType = (TextView) findViewById(R.id.textViewMobile);
        textViewNameType = (TextView) findViewById(R.id.textViewName);
        textViewNameAndMobileType = (TextView) findViewById(R.id.textViewNameAndMobile);
        textViewSRXWaterMark = (TextView) findViewById(R.id.textViewSRXWaterMark);
        textViewNoWaterMark = (TextView) findViewById(R.id.textViewNoWaterMark);
        textViewRedColor = (TextView) findViewById(R.id.viewRed);
        textViewGreenColor = (TextView) findViewById(R.id.viewGreen);
        textViewBlueColor = (TextView) findViewById(R.id.viewBlue);
        textViewWhiteColor = (TextView) findViewById(R.id.viewWhite);
        textViewGrayColor = (TextView) findViewById(R.id.viewGray);
        textViewSerifFont = (TextView) findViewById(R.id.textViewSerif);
        textViewSansSerifFont = (TextView) findViewById(R.id.textViewSans_Serif);
        textViewMonospace = (TextView) findViewById(R.id.textViewMonoSpace);
        textViewPlainStyle = (TextView) findViewById(R.id.textViewPlainStyle);
        textViewItalicStyle = (TextView) findViewById(R.id.textViewItalicStyle);
        textViewBoldStyle = (TextView) findViewById(R.id.textViewBoldStyle);
        textViewBoldandItalicStyle = (TextView) findViewById(R.id.textViewBoldItalicStyle);

        chkDefaultWaterMark = (CheckBox) findViewById(R.id.chkDefaultWaterMark);
        chkDefaultWaterMark.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only when the box has just been ticked; unticking sends nothing. The option
                // is built from the current selection, for example type 'M', colour 'R', font
                // "Ser", style 'B' gives "M_R_Ser_B", which becomes both waterMarkOption and the
                // new default before the server call.
                Boolean checked = chkDefaultWaterMark.isChecked();
                if (checked) {
                    waterMarkOption = selectedType + "_" + String.valueOf(selectedColor) + "_" + selectedFont + "_" + String.valueOf(selectedStyle);
                    System.out.println("setDefaultWaterMark " + waterMarkOption);
                    defaultWaterMarkOption = waterMarkOption;
                    setDefaultWaterMarkOption(defaultWaterMarkOption);
                }
            }
        });

        // With a non-empty default, the box starts ticked and locked when the incoming option
        // already is the default, otherwise unticked and usable. With an empty default it is left
        // in its layout state until the first setter runs setWaterMarkDefaultEnableDisable.
        if (!StringUtil.isNullOrEmpty(this.defaultWaterMarkOption)) {
            if (defaultWaterMarkOption.equals(waterMarkOption)) {
                chkDefaultWaterMark.setChecked(true);
                chkDefaultWaterMark.setEnabled(false);
            } else {
                chkDefaultWaterMark.setChecked(false);
                chkDefaultWaterMark.setEnabled(true);
            }
        }
        galleryBigView = (Gallery) findViewById(R.id.galleryBig);

        // Fetches the user's name and mobile; until the response arrives no selection is applied
        // and the preview shows no watermark settings.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "loadUserInfo");
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke", parameters, "Name", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {
                // The selection is applied here, after both values are stored, so that setType
                // builds the preview texts from the fetched name and mobile rather than the
                // fallbacks.
                agentName = (String) jsonObject.get("Name");
                agentPhoneNo = (String) jsonObject.get("Mobile");
                setWaterMarkDefault();
            }
        })
                .execute();

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedFont == null) {
                    setWaterMarkDefault();
                }
                // Same format as setWaterMarkDefaultEnableDisable produces, so the value returned
                // matches what the checkbox logic compares.
                waterMarkOption = selectedType + "_" + String.valueOf(selectedColor) + "_" + selectedFont + "_" + String.valueOf(selectedStyle);
                // Without a listing id nothing is sent, no result is set and the activity stays
                // open.
                if (!StringUtil.isNullOrEmpty(listingPropertyId)) {
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("action", "updateListingPhotosWatermark");
                    parameters.put("listingPropertyId", listingPropertyId);
                    parameters.put("watermarkOption", waterMarkOption);
                    new SimpleRequestResponseTask(WatermarkActivity.this, PackageUtil.getBaseUrl(WatermarkActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                        @Override
                        public void handleResponse(JSONObject jsonObject) throws Exception {
                            // The caller receives the option under the key "watermark" and the
                            // activity closes only after the server call has returned.
                            Intent intent = new Intent();
                            intent.putExtra("watermark", waterMarkOption);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    })
                            .execute();
                }
            }
        });

        // Type codes used across this class: 'M' mobile, 'N' name, 'A' name and mobile, 'S' the
        // fixed text, 'W' no watermark (empty text).
        textViewMobileType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setType('M');
            }
        });

        textViewNameType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setType('N');
            }
        });

        textViewNameAndMobileType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setType('A');
            }
        });

        textViewSRXWaterMark.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setType('S');
            }
        });

        textViewNoWaterMark.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setType('W');
            }
        });

        // Colour handlers store the code in the field first, then pass it on; the codes are 'R',
        // 'G', 'B', 'W' and 'L', which the adapter maps to red, green, blue_classified, white and
        // gray.
        textViewRedColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedColor = 'R';
                setSelectedColor(selectedColor);
            }
        });

        textViewGreenColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedColor = 'G';
                setSelectedColor(selectedColor);
            }
        });

        textViewBlueColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedColor = 'B';
                setSelectedColor(selectedColor);
            }
        });

        textViewWhiteColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedColor = 'W';
                setSelectedColor(selectedColor);
            }
        });

        textViewGrayColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedColor = 'L';
                setSelectedColor(selectedColor);
            }
        });

        // Font handlers pass one of the three FONT_ codes; setFont stores it as selectedFont.
        textViewSerifFont.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setFont(FONT_SERIF);
            }
        });

        textViewSansSerifFont.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setFont(FONT_SAN_SERIF);
            }
        });

        textViewMonospace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setFont(FONT_MONOSPACE);
            }
        });

        // Style codes: 'P' plain, 'I' italic, 'B' bold, 'A' bold and italic, mapped to Typeface
        // styles in getView.
        textViewPlainStyle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setTextStyle('P');
            }
        });

        textViewItalicStyle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setTextStyle('I');
            }
        });

        textViewBoldStyle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setTextStyle('B');
            }
        });

        textViewBoldandItalicStyle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setTextStyle('A');
            }
        });


        // Built once; later notifyDataSetChanged calls from the setters make it rebind every
        // visible page with the updated item fields.
        if (adapterBigView == null) {
            adapterBigView = new SimpleBaseAdapter() {

                @Override
                public int getCount() {
                    // A null list from the intent yields an empty gallery rather than an exception
                    // here.
                    return imageItemsToEdit == null ? 0 : imageItemsToEdit.size();
                }

                @Override
                public Object getItem(int index) {
                    // Returns the item itself; getItemId comes from SimpleBaseAdapter.
                    return imageItemsToEdit.get(index);
                }


                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {

                    // A new page is inflated only when the gallery offers no recycled view, and
                    // MATCH_PARENT makes each page fill the gallery.
                    if (convertView == null) {
                        convertView = View.inflate(WatermarkActivity.this, R.layout.photo_editing_gallery_layout, null);
                        Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT);
                        convertView.setLayoutParams(layoutParams);
                    }
                    final ImageView imageViewRow = (ImageView) convertView.findViewById(R.id.imageViewPhotoEditing);
                    imageViewRow.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    final TextView textview = (TextView) convertView.findViewById(R.id.textViewWaterMark);
                    final ImageItem imageItem = imageItemsToEdit.get(position);
                    // The text was stored on the item by setType; the 'W' type stores an empty
                    // string, so no watermark shows.
                    textview.setText(imageItem.waterMarkText);

                    // A code outside these five leaves the text colour of the view unchanged.
                    switch (imageItem.selectedColor) {
                        case 'R':
                            textview.setTextColor(getResources().getColor(R.color.red));
                            break;
                        case 'G':
                            textview.setTextColor(getResources().getColor(R.color.green));
                            break;
                        case 'B':
                            textview.setTextColor(getResources().getColor(R.color.blue_classified));
                            break;
                        case 'W':
                            textview.setTextColor(getResources().getColor(R.color.white));
                            break;
                        case 'L':
                            textview.setTextColor(getResources().getColor(R.color.gray));
                            break;
                    }

                    // The family comes from the activity's selectedFont, not the item's copy; when
                    // it is null, as before setWaterMarkDefault has run, the view keeps its
                    // current typeface.
                    if (!StringUtil.isNullOrEmpty(selectedFont)) {
                        if (selectedFont.equals(FONT_SERIF)) {
                            textview.setTypeface(Typeface.SERIF);
                        } else if (selectedFont.equals(FONT_SAN_SERIF)) {
                            textview.setTypeface(Typeface.SANS_SERIF);
                        } else if (selectedFont.equals(FONT_MONOSPACE)) {
                            textview.setTypeface(Typeface.MONOSPACE);
                        }
                    }

                    // The style is applied on top of the current typeface, so the family chosen
                    // above is kept; for example font "Mon" with style 'B' gives bold monospace.
                    switch (imageItem.selectedStyle) {
                        case 'P':
                            textview.setTypeface(textview.getTypeface(), Typeface.NORMAL);
                            System.out.println("Normal ");
                            break;
                        case 'B':
                            textview.setTypeface(textview.getTypeface(), Typeface.BOLD);
                            System.out.println("Bold ");
                            break;
                        case 'I':
                            textview.setTypeface(textview.getTypeface(), Typeface.ITALIC);
                            System.out.println("Italic ");
                            break;
                        case 'A':
                            textview.setTypeface(textview.getTypeface(), Typeface.BOLD_ITALIC);
                            System.out.println("bold Italic ");
                            break;
                    }
                    TextView textViewCover = (TextView) convertView.findViewById(R.id.textViewCover);
                    textViewCover.setVisibility(View.GONE);
                    // Any load still pending for this view is cancelled and the view is then tied
                    // to its new item, so a late result for the previous item cannot overwrite it.
                    imageLoader.cancelLoadImage(imageViewRow);
                    imageMaps.put(imageViewRow, imageItem);

                    // Camera and library items are local files: a cache hit is shown at once, a
                    // miss is decoded in a task.
                    if (imageItem.imageItemType == ImageItemType.FROM_CAMERA || imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
                        final Bitmap bitmap = memoryCache.get(imageItem.resource);
                        if (bitmap == null) {
                            new SimpleTask(WatermarkActivity.this) {

                                private Bitmap bitmap;

                                @Override
                                protected void inTask() throws Exception {
                                    // The file is decoded to a thumbnail sized by 400dp and 380dp
                                    // converted to pixels, rotated by the item's angle, and cached
                                    // under its resource path before afterTask shows it.
                                    bitmap = ImageUtil.getThumbnailFromFile((int) PackageUtil.dpToPixels(WatermarkActivity.this, 400f), (int) (PackageUtil.dpToPixels(WatermarkActivity.this, 380f)), imageItem.resource);
                                    bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
                                    memoryCache.put(imageItem.resource, bitmap);
                                }

                                @Override
                                protected void afterTask() throws Exception {
                                    if (imageViewRow != null) {
                                        // While decoding, the gallery may have recycled this view
                                        // for another item; the identity check drops the bitmap
                                        // then, though it stays cached for when that item is shown
                                        // again.
                                        if (imageMaps.containsKey(imageViewRow)) {
                                            ImageItem imageItemFromView = imageMaps.get(imageViewRow);
                                            if (imageItem == imageItemFromView) {
                                                imageViewRow.setImageBitmap(bitmap);

                                            }
                                        }

                                    }
                                }

                            }.setShowProgressBar(true).execute();
                        } else {
                            // Cache hit: the bitmap was already decoded and rotated for this
                            // resource path.
                            imageViewRow.setImageBitmap(bitmap);
                        }
                    } else if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {

                    } else if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {

                        // Uploaded items are shown from the photo object's thumbnail URL, also
                        // used as the cache key.
                        if (imageItem.isUploaded) {
                            final Bitmap bitmap = memoryCache.get(imageItem.photoPo.getThumbnailUrl());
                            if (bitmap == null) {

                                // A valid absolute URL has its spaces encoded as %20; anything
                                // else is treated as a path on the app's server, so "/img/a.jpg"
                                // becomes the base URL followed by "/img/a.jpg".
                                imageLoader.DisplayImage(URLUtil.isValidUrl(imageItem.photoPo.getThumbnailUrl()) ?
                                        imageItem.photoPo.getThumbnailUrl().replaceAll(" ", "%20") :
                                        PackageUtil.getBaseUrl(WatermarkActivity.this) + imageItem.photoPo.getThumbnailUrl(), imageViewRow);
                            } else {
                                imageViewRow.setImageBitmap(bitmap);
                            }
                        } else if ((URLUtil.isHttpUrl(imageItem.resource) || URLUtil.isHttpsUrl(imageItem.resource))) {

                            // A rotated image needs the bitmap itself, so it is fetched, rotated
                            // by the angle and cached under the resource in a task; with no
                            // rotation the loader displays the URL directly.
                            if (imageItem.angle > 0) {
                                new SimpleTask(WatermarkActivity.this) {
                                    private Bitmap bitmap;

                                    @Override
                                    protected void inTask() throws Exception {
                                        bitmap = imageLoader.getBitmap(URLUtil.isValidUrl(imageItem.resource) ?
                                                imageItem.resource.replaceAll(" ", "%20") :
                                                PackageUtil.getBaseUrl(WatermarkActivity.this) + imageItem.resource);
                                        bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
                                        memoryCache.put(imageItem.resource, bitmap);
                                    }

                                    @Override
                                    protected void afterTask() throws Exception {
                                        if (imageViewRow != null) {
                                            if (imageMaps.containsKey(imageViewRow)) {
                                                ImageItem imageItemFromView = imageMaps.get(imageViewRow);
                                                if (imageItem == imageItemFromView) {
                                                    imageViewRow.setImageBitmap(bitmap);
                                                }
                                            }
                                        }
                                    }
                                }.setShowProgressBar(true).execute();
                            } else {
                                // No rotation: the loader fetches and sets the image itself, after
                                // spaces in the URL are encoded.
                                imageLoader.DisplayImage(imageItem.resource.replaceAll(" ", "%20"), imageViewRow);
                            }
                        } else {
                            // Any other resource is read as a local file path, exactly as for
                            // camera and library items.
                            System.out.println("is not HTTP ");
                            final Bitmap bitmap = memoryCache.get(imageItem.resource);
                            if (bitmap == null) {
                                new SimpleTask(WatermarkActivity.this) {

                                    private Bitmap bitmap;

                                    @Override
                                    protected void inTask() throws Exception {
                                        bitmap = ImageUtil.getThumbnailFromFile((int) PackageUtil.dpToPixels(WatermarkActivity.this, 400f), (int) (PackageUtil.dpToPixels(WatermarkActivity.this, 380f)), imageItem.resource);
                                        bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
                                        memoryCache.put(imageItem.resource, bitmap);
                                    }

                                    @Override
                                    protected void afterTask() throws Exception {
                                        if (imageViewRow != null) {
                                            if (imageMaps.containsKey(imageViewRow)) {
                                                ImageItem imageItemFromView = imageMaps.get(imageViewRow);
                                                if (imageItem == imageItemFromView) {
                                                    imageViewRow.setImageBitmap(bitmap);
                                                }
                                            }
                                        }
                                    }
                                }.setShowProgressBar(true).execute();
                            } else {
                                imageViewRow.setImageBitmap(bitmap);
                            }
                        }
                    } else if (imageItem.imageItemType == ImageItemType.FROM_DROPOX) {
                        // Dropbox items with an http or https resource are shown from their
                        // thumbnail URL, while the cache key stays the resource.
                        if (URLUtil.isHttpsUrl(imageItem.resource) || URLUtil.isHttpUrl(imageItem.resource)) {

                            if (imageItem.angle > 0) {
                                new SimpleTask(WatermarkActivity.this) {
                                    private Bitmap bitmap;

                                    @Override
                                    protected void inTask() throws Exception {
                                        // The thumbnail, not the resource, is downloaded before
                                        // rotating, and the result is cached under the resource.
                                        bitmap = imageLoader.getBitmap(imageItem.thumbnail.replaceAll(" ", "%20"));
                                        bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
                                        memoryCache.put(imageItem.resource, bitmap);
                                    }

                                    @Override
                                    protected void afterTask() throws Exception {
                                        if (imageViewRow != null) {
                                            if (imageMaps.containsKey(imageViewRow)) {
                                                ImageItem imageItemFromView = imageMaps.get(imageViewRow);
                                                if (imageItem == imageItemFromView) {
                                                    imageViewRow.setImageBitmap(bitmap);

                                                }
                                            }
                                        }
                                    }

                                }.setShowProgressBar(true).execute();
                            } else {
                                imageLoader.DisplayImage(imageItem.thumbnail.replaceAll(" ", "%20"), imageViewRow);
                            }
                        } else {
                            // A non-URL Dropbox resource is treated as a local file, the same way
                            // as camera items.
                            final Bitmap bitmap = memoryCache.get(imageItem.resource);
                            if (bitmap == null) {
                                new SimpleTask(WatermarkActivity.this) {

                                    private Bitmap bitmap;

                                    @Override
                                    protected void inTask() throws Exception {
                                        bitmap = ImageUtil.getThumbnailFromFile((int) PackageUtil.dpToPixels(WatermarkActivity.this, 400f), (int) (PackageUtil.dpToPixels(WatermarkActivity.this, 380f)), imageItem.resource);
                                        bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
                                        memoryCache.put(imageItem.resource, bitmap);
                                    }

                                    @Override
                                    protected void afterTask() throws Exception {
                                        if (imageViewRow != null) {
                                            if (imageMaps.containsKey(imageViewRow)) {
                                                ImageItem imageItemFromView = imageMaps.get(imageViewRow);
                                                if (imageItem == imageItemFromView) {
                                                    imageViewRow.setImageBitmap(bitmap);

                                                }
                                            }
                                        }
                                    }

                                }.setShowProgressBar(true).execute();
                            } else {
                                imageViewRow.setImageBitmap(bitmap);
                            }
                        }

                    }
                    // The same page is returned whether new or recycled; image content may still
                    // arrive later from a task or the loader.
                    return convertView;
                }
            };
        }

        // The adapter is attached before the refresh so that items read from the intent are shown
        // immediately.
        galleryBigView.setAdapter(adapterBigView);
        if (adapterBigView != null) {
            adapterBigView.notifyDataSetChanged();
        }
        // Posting defers the selection to the view's message queue, so it runs after the gallery
        // has taken up the adapter's items and selectedIndex refers to an existing page.
        galleryBigView.post(new Runnable() {
            @Override
            public void run() {
                galleryBigView.setSelection(selectedIndex);
            }
        });
    }

    /**
     * Every setter calls this last, so waterMarkOption always mirrors the latest selection, and
     * the checkbox is locked exactly when that selection equals the saved default.
     */
    void setWaterMarkDefaultEnableDisable() {
        // Option format: type_color_font_style
        String waterMark = selectedType + "_" + String.valueOf(selectedColor) + "_" + selectedFont + "_" + String.valueOf(selectedStyle);
        waterMarkOption = waterMark;
        // A plain string comparison: "M_R_Ser_B" against a default of "M_R_Ser_P" differs, so the
        // box is enabled and unticked.
        if (!waterMark.equals(defaultWaterMarkOption)) {
            chkDefaultWaterMark.setEnabled(true);
            chkDefaultWaterMark.setChecked(false);
        } else {
            chkDefaultWaterMark.setEnabled(false);
            chkDefaultWaterMark.setChecked(true);
        }
    }

    /**
     * The caller has already stored the code in the selectedColor field; this copies it to every
     * item and refreshes the gallery.
     */
    void setSelectedColor(char color) {
        for (ImageItem imageItem : imageItemsToEdit) {
            imageItem.selectedColor = color;
        }
        if (adapterBigView != null) {
            adapterBigView.notifyDataSetChanged();
        }
        setWaterMarkDefaultEnableDisable();
    }

    /**
     * Parses waterMarkOption into the four selections and applies them with the setters; called
     * after loadUserInfo and by Done when nothing has been applied yet.
     */
    void setWaterMarkDefault() {
        if (!StringUtil.isNullOrEmpty(waterMarkOption)) {

            // split always yields at least one element, so the first segment is always read and a
            // short option fills the rest with defaults: "M" gives type 'M', colour 'W', font
            // "Ser" and style 'P'.
            String waterMarkStr[] = this.waterMarkOption.split("_");
            List<String> waterMarkList = Arrays.asList(waterMarkStr);

            selectedType = waterMarkList.size() > 0 ? waterMarkList.get(0).charAt(0) : 'N';
            selectedColor = waterMarkList.size() > 1 ? waterMarkList.get(1).charAt(0) : 'W';
            selectedFont = waterMarkList.size() > 2 ? waterMarkList.get(2).toString() : FONT_SERIF;
            selectedStyle = waterMarkList.size() > 3 ? waterMarkList.get(3).charAt(0) : 'P';
            // All four fields are set before any setter runs, because each setter rebuilds
            // waterMarkOption from all four; the rebuilds therefore use the parsed values and
            // never stale ones.
            setType(selectedType);
            setSelectedColor(selectedColor);
            setFont(selectedFont);
            setTextStyle(selectedStyle);

        } else {

            // No option given: name, white, serif, plain.
            selectedType = 'N';
            selectedColor = 'W';
            selectedFont = FONT_SERIF;
            selectedStyle = 'P';
            setType(selectedType);
            setSelectedColor(selectedColor);
            setFont(selectedFont);
            setTextStyle(selectedStyle);
        }

    }

    /**
     * Saves the option as the default on the server and, only after that call answers, applies it
     * to the current listing.
     */
    private void setDefaultWaterMarkOption(final String waterMarkOption) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "setListingPhotosDefaultWatermark");
        parameters.put("watermarkOption", waterMarkOption);
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {
                // The listing update is chained here so it runs only after the default has been
                // saved.
                setCurrentListingWaterMark(waterMarkOption);
            }
        })
                .execute();
    }

    /**
     * Sends the same request as Done but does not close the screen; because the result is set
     * here, leaving with the back button still returns RESULT_OK with this option.
     */
    private void setCurrentListingWaterMark(final String waterMarkOption) {
        if (!StringUtil.isNullOrEmpty(listingPropertyId)) {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("action", "updateListingPhotosWatermark");
            parameters.put("listingPropertyId", listingPropertyId);
            parameters.put("watermarkOption", waterMarkOption);
            new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                @Override
                public void handleResponse(JSONObject jsonObject) throws Exception {
                    Intent intent = new Intent();
                    intent.putExtra("watermark", waterMarkOption);
                    setResult(RESULT_OK, intent);
                    // The dialog is shown with an empty title and confirms the update.
                    UIUtil.getAlertDialog(WatermarkActivity.this, "", "Update Successfully!").show();
                }
            })
                    .execute();
        }
    }

    /**
     * Highlights the chosen style button, copies the style to every item, refreshes the gallery
     * and updates the checkbox.
     */
    private void setTextStyle(char style) {
        selectedStyle = style;

        // The chosen button gets the rounded background and black text; the rest get a transparent
        // background and white text.
        int color_Black = getResources().getColor(R.color.black);
        int color_White = getResources().getColor(R.color.white);

        Drawable backGroundPlainstyle = null;
        Drawable backGroundItalicStyle = null;
        Drawable backGroundBoldStyle = null;
        Drawable backGroundBoldItalicStyle = null;

        int textColorPlainStyleColor = color_White;
        int textColorItalicStyleColor = color_White;
        int textColorBoldStyleColor = color_White;
        int textColorBoldItalicStyleColor = color_White;


        switch (style) {
            // Any code other than 'I', 'B' or 'A' falls through to the plain branch, while
            // selectedStyle still keeps the code that was passed in.
            default:
            case 'P':

                backGroundPlainstyle = getResources().getDrawable(R.drawable.round_corner_textbox);
                // ColorDrawable(0) is a fully transparent colour, which clears the highlight from
                // buttons that are not chosen.
                backGroundItalicStyle = new ColorDrawable(0);
                backGroundBoldStyle = new ColorDrawable(0);
                backGroundBoldItalicStyle = new ColorDrawable(0);


                textColorPlainStyleColor = color_Black;
                textColorItalicStyleColor = color_White;
                textColorBoldStyleColor = color_White;
                textColorBoldItalicStyleColor = color_White;

                break;
            case 'I':

                backGroundPlainstyle = new ColorDrawable(0);
                backGroundItalicStyle = getResources().getDrawable(R.drawable.round_corner_textbox);
                backGroundBoldStyle = new ColorDrawable(0);
                backGroundBoldItalicStyle = new ColorDrawable(0);

                textColorPlainStyleColor = color_White;
                textColorItalicStyleColor = color_Black;
                textColorBoldStyleColor = color_White;
                textColorBoldItalicStyleColor = color_White;
                break;
            case 'B':

                backGroundPlainstyle = new ColorDrawable(0);
                backGroundItalicStyle = new ColorDrawable(0);
                backGroundBoldStyle = getResources().getDrawable(R.drawable.round_corner_textbox);
                backGroundBoldItalicStyle = new ColorDrawable(0);
                textColorPlainStyleColor = color_White;
                textColorItalicStyleColor = color_White;
                textColorBoldStyleColor = color_Black;
                textColorBoldItalicStyleColor = color_White;
                break;
            case 'A':

                backGroundPlainstyle = new ColorDrawable(0);
                backGroundItalicStyle = new ColorDrawable(0);
                backGroundBoldStyle = new ColorDrawable(0);
                backGroundBoldItalicStyle = getResources().getDrawable(R.drawable.round_corner_textbox);

                textColorPlainStyleColor = color_White;
                textColorItalicStyleColor = color_White;
                textColorBoldStyleColor = color_White;
                textColorBoldItalicStyleColor = color_Black;
                break;
        }
        textViewPlainStyle.setBackgroundDrawable(backGroundPlainstyle);
        textViewItalicStyle.setBackgroundDrawable(backGroundItalicStyle);
        textViewBoldStyle.setBackgroundDrawable(backGroundBoldStyle);
        textViewBoldandItalicStyle.setBackgroundDrawable(backGroundBoldItalicStyle);

        textViewPlainStyle.setTextColor(textColorPlainStyleColor);
        textViewItalicStyle.setTextColor(textColorItalicStyleColor);
        textViewBoldStyle.setTextColor(textColorBoldStyleColor);
        textViewBoldandItalicStyle.setTextColor(textColorBoldItalicStyleColor);

        // Items receive the field value, which was just set to the style passed in.
        for (ImageItem imageItem : imageItemsToEdit) {
            imageItem.selectedStyle = selectedStyle;
        }
        if (adapterBigView != null) {
            adapterBigView.notifyDataSetChanged();
        }
        setWaterMarkDefaultEnableDisable();

    }

    /**
     * Same pattern as setTextStyle for the three font buttons; the font is stored before anything
     * else so the rebuilt option carries it.
     */
    private void setFont(String font) {
        selectedFont = font;

        int color_Black = getResources().getColor(R.color.black);
        int color_White = getResources().getColor(R.color.white);

        Drawable backGroundSerifFont = null;
        Drawable backGroundSanSerifFont = null;
        Drawable backGroundMonoSpaceFont = null;

        int textColorSerifFont = color_White;
        int textColorSanSerifFont = color_White;
        int textColorMonoSpaceFont = color_White;
        // Matching uses equals on the font code, so a null font throws here; setWaterMarkDefault
        // passes the parsed segment or FONT_SERIF.
        if (font.equals(FONT_SERIF)) {

            backGroundSerifFont = getResources().getDrawable(R.drawable.round_corner_textbox);
            backGroundSanSerifFont = new ColorDrawable(0);
            backGroundMonoSpaceFont = new ColorDrawable(0);

            textColorSerifFont = color_Black;
            textColorSanSerifFont = color_White;
            textColorMonoSpaceFont = color_White;

        } else if (font.equals(FONT_SAN_SERIF)) {

            backGroundSerifFont = new ColorDrawable(0);
            backGroundSanSerifFont = getResources().getDrawable(R.drawable.round_corner_textbox);
            backGroundMonoSpaceFont = new ColorDrawable(0);

            textColorSerifFont = color_White;
            textColorSanSerifFont = color_Black;
            textColorMonoSpaceFont = color_White;

        } else if (font.equals(FONT_MONOSPACE)) {

            backGroundSerifFont = new ColorDrawable(0);
            backGroundSanSerifFont = new ColorDrawable(0);
            backGroundMonoSpaceFont = getResources().getDrawable(R.drawable.round_corner_textbox);

            textColorSerifFont = color_White;
            textColorSanSerifFont = color_White;
            textColorMonoSpaceFont = color_Black;
        } else {
            // An unknown code highlights Serif, while selectedFont and the items keep the unknown
            // code, which the adapter ignores when choosing a family.
            backGroundSerifFont = getResources().getDrawable(R.drawable.round_corner_textbox);
            backGroundSanSerifFont = new ColorDrawable(0);
            backGroundMonoSpaceFont = new ColorDrawable(0);


            textColorSerifFont = color_Black;
            textColorSanSerifFont = color_White;
            textColorMonoSpaceFont = color_White;
        }
        textViewSerifFont.setBackgroundDrawable(backGroundSerifFont);
        textViewSansSerifFont.setBackgroundDrawable(backGroundSanSerifFont);
        textViewMonospace.setBackgroundDrawable(backGroundMonoSpaceFont);
        textViewSerifFont.setTextColor(textColorSerifFont);
        textViewSansSerifFont.setTextColor(textColorSanSerifFont);
        textViewMonospace.setTextColor(textColorMonoSpaceFont);

        for (ImageItem imageItem : imageItemsToEdit) {
            imageItem.selectedFont = selectedFont;
        }
        if (adapterBigView != null) {
            adapterBigView.notifyDataSetChanged();
        }
        setWaterMarkDefaultEnableDisable();

    }

    /**
     * Besides highlighting, sets the watermark text every item shows, taken from agentName and
     * agentPhoneNo as they are at call time.
     */
    private void setType(char type) {
        selectedType = type;

        int color_Black = getResources().getColor(R.color.black);
        int color_White = getResources().getColor(R.color.white);
        // Each case assigns all five colours and backgrounds, so these initial values are never
        // what is applied.
        int textColorClassified = 0;
        int textColorNameClassified = 0;
        int textColorNoClassified = 0;
        int textColorNameMobileClassified = 0;
        int textColorWaterMarkClassified = 0;

        Drawable backGroundMobile = null;
        Drawable backGroundName = null;
        Drawable backGroundNameAndMobile = null;
        Drawable backGroundWaterMark = null;
        Drawable backGroundNoWaterMark = null;
        String showText = "";

        switch (type) {
            case 'M':

                backGroundMobile = getResources().getDrawable(R.drawable.round_corner_textbox);

                backGroundName = new ColorDrawable(0);
                backGroundNameAndMobile = new ColorDrawable(0);
                backGroundWaterMark = new ColorDrawable(0);
                backGroundNoWaterMark = new ColorDrawable(0);

                textColorClassified = color_Black;
                textColorNameClassified = color_White;
                textColorNoClassified = color_White;
                textColorNameMobileClassified = color_White;
                textColorWaterMarkClassified = color_White;
                // Mobile type shows only the phone number, for example "88888888" while the
                // fallback is still in place.
                showText = agentPhoneNo;
                break;
            case 'N':

                backGroundMobile = new ColorDrawable(0);

                backGroundName = getResources().getDrawable(R.drawable.round_corner_textbox);
                backGroundNameAndMobile = new ColorDrawable(0);
                backGroundWaterMark = new ColorDrawable(0);
                backGroundNoWaterMark = new ColorDrawable(0);

                textColorNameClassified = color_Black;
                textColorNoClassified = color_White;
                textColorClassified = color_White;
                textColorNameMobileClassified = color_White;
                textColorWaterMarkClassified = color_White;
                showText = agentName;
                break;
            case 'A':

                backGroundMobile = new ColorDrawable(0);
                backGroundName = new ColorDrawable(0);

                backGroundNameAndMobile = getResources().getDrawable(R.drawable.round_corner_textbox);
                backGroundWaterMark = new ColorDrawable(0);
                backGroundNoWaterMark = new ColorDrawable(0);
                textColorNameMobileClassified = color_Black;
                textColorClassified = color_White;
                textColorNameClassified = color_White;
                textColorNoClassified = color_White;
                textColorWaterMarkClassified = color_White;
                // Name and mobile are joined with a single space.
                showText = agentName + " " + agentPhoneNo;
                break;
            case 'S':

                backGroundMobile = new ColorDrawable(0);
                backGroundName = new ColorDrawable(0);
                backGroundNameAndMobile = new ColorDrawable(0);
                backGroundWaterMark = getResources().getDrawable(R.drawable.round_corner_textbox);
                backGroundNoWaterMark = new ColorDrawable(0);
                textColorWaterMarkClassified = color_Black;
                textColorClassified = color_White;
                textColorNameClassified = color_White;
                textColorNoClassified = color_White;
                textColorNameMobileClassified = color_White;
                // The fixed text shown for the 'S' type, independent of the user info.
                showText = "brand.example";
                break;
            case 'W':

                backGroundMobile = new ColorDrawable(0);
                backGroundName = new ColorDrawable(0);
                backGroundNameAndMobile = new ColorDrawable(0);
                backGroundWaterMark = new ColorDrawable(0);
                backGroundNoWaterMark = getResources().getDrawable(R.drawable.round_corner_textbox);
                textColorNoClassified = color_Black;

                textColorWaterMarkClassified = color_White;
                textColorClassified = color_White;
                textColorNameClassified = color_White;
                textColorNameMobileClassified = color_White;
                // No watermark: the empty text makes the overlay show nothing, while the item
                // still carries the colour, font and style codes.
                showText = "";
                break;
            // An unknown code highlights the Mobile button but shows the name, and selectedType
            // keeps the unknown code.
            default:

                backGroundMobile = getResources().getDrawable(R.drawable.round_corner_textbox);

                backGroundName = new ColorDrawable(0);
                backGroundNameAndMobile = new ColorDrawable(0);
                backGroundWaterMark = new ColorDrawable(0);
                backGroundNoWaterMark = new ColorDrawable(0);

                textColorClassified = color_Black;
                textColorNameClassified = color_White;
                textColorNoClassified = color_White;
                textColorNameMobileClassified = color_White;
                textColorWaterMarkClassified = color_White;
                showText = agentName;
                break;
        }

        textViewMobileType.setBackgroundDrawable(backGroundMobile);
        textViewNameType.setBackgroundDrawable(backGroundName);
        textViewNameAndMobileType.setBackgroundDrawable(backGroundNameAndMobile);
        textViewSRXWaterMark.setBackgroundDrawable(backGroundWaterMark);
        textViewNoWaterMark.setBackgroundDrawable(backGroundNoWaterMark);
        textViewMobileType.setTextColor(textColorClassified);
        textViewNameType.setTextColor(textColorNameClassified);
        textViewNameAndMobileType.setTextColor(textColorNameMobileClassified);
        textViewNoWaterMark.setTextColor(textColorNoClassified);
        textViewSRXWaterMark.setTextColor(textColorWaterMarkClassified);
        System.out.println("showText    " + showText);
        // Both the type and the derived text are stored per item; the adapter reads only the text,
        // and the type is carried with the items.
        for (ImageItem imageItem : imageItemsToEdit) {
            imageItem.selectedType = selectedType;
            imageItem.waterMarkText = showText;
        }
        if (adapterBigView != null) {
            adapterBigView.notifyDataSetChanged();
        }
        setWaterMarkDefaultEnableDisable();
    }

    @Override
    int getRootLayout() {
        // The layout that holds every view looked up in setViews; those findViewById calls depend
        // on its ids.
        return R.layout.activity_watermark;
    }


}
