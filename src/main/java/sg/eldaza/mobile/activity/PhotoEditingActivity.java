/*
 * Edits the photos of one listing and pushes the changes to the server. The list imageItemsToEdit
 * is filled from the intent and from camera, library and Dropbox results in onActivityResult. It
 * backs two galleries whose adapters decode, rotate and cache bitmaps in memoryCache, with
 * imageMaps keeping late loads off recycled views. Rotation, crop and caption edits only mark
 * items as not uploaded or caption-changed, and nothing of them reaches the server until
 * uploadPhotos posts one pending item per request, calling itself from each response until none is
 * left, then sets the cover photo and runs its callback. Deleting a server photo and choosing a
 * cover for an item with a server id post at once, while watermark settings are parsed from one
 * string and copied onto every item.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.dropbox.chooser.android.DbxChooser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.comparator.ComparatorCustom;
import sg.eldaza.mobile.component.ClearableAutoCompleteTextView;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.image.FileCache;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleTask;

/**
 * Implements PhotoPickerDialog.ActionsListener so the picker can hand over the camera's target
 * file path through onClickCamera before the camera result arrives.
 */
public class PhotoEditingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {

    private Button buttonCrop;
    private Button btnWaterMark;
    private Gallery galleryBigView, gallerySmallView;
    private Button btnImageRotateRight;
    private Button btnUploadAll;
    private Button btnAddMore;
    private Button btnRotateLeft;
    /**
     * selectedStyle, selectedType, selectedColor and selectedFont hold the parts of waterMark
     * split by setWaterMarkDefault, which then copies them onto every item.
     */
    private char selectedStyle;
    private String waterMark;
    private char selectedType;
    private char selectedColor;
    private String selectedFont;
    private Button buttonDelete;
    private Button buttonSetCoverPhoto;
    /**
     * agentName and agentPhoneNo come from the loadUserInfo response requested in setViews and
     * stay null until it answers; setWaterMarkDefault builds the watermark text from them.
     */
    private String agentName;
    private String agentPhoneNo;
    /**
     * Set by onClickCamera and read back when the result with request code 9000 arrives, so it
     * must be written before the camera returns.
     */
    private String currentImagePath;
    /**
     * Becomes waterMark only when the intent carries no non-empty watermark extra, and is passed
     * on unchanged to the watermark screen.
     */
    private String defaultWaterMarkOption;
    private String listingID;

    @Override
    void getParametersFromIntent() {
        if (getIntent().hasExtra("imageItems")) {
            // The passed list replaces the initial empty one, so both adapters show exactly the
            // intent's items; the cast expects the extra to have been put as an ArrayList of
            // ImageItem.
            imageItemsToEdit = (ArrayList<ImageItem>) getIntent().getSerializableExtra("imageItems");
            System.out.println("imageItems Passed " + imageItemsToEdit.size());
        }
        if (getIntent().hasExtra("listingID")) {
            listingID = getIntent().getStringExtra("listingID");
        }
        if (getIntent().hasExtra("watermark")) {
            waterMark = getIntent().getStringExtra("watermark");
        }
        if (getIntent().hasExtra("defaultWaterMarkOption")) {
            defaultWaterMarkOption = getIntent().getStringExtra("defaultWaterMarkOption");
            // Example: with no watermark extra and a default of "N_W", waterMark becomes "N_W"; a
            // non-empty watermark extra always wins over the default.
            if (!StringUtil.isNullOrEmpty(defaultWaterMarkOption) && StringUtil.isNullOrEmpty(waterMark)) {
                waterMark = defaultWaterMarkOption;
            }
        }
        if (getIntent().hasExtra("selectedIndex")) {
            selectedIndex = getIntent().getIntExtra("selectedIndex", 0);
        }
        listingID = getIntent().getStringExtra("listingID");
    }

    /**
     * Backs both galleries; its order gives the upload position (index + 1) and the upload order,
     * and the click handlers index it by selectedIndex.
     */
    ArrayList<ImageItem> imageItemsToEdit = new ArrayList<ImageItem>();
    /**
     * Updated by the big gallery's selection listener; rotate, caption, cover and crop-result
     * handlers index the list with it, so it must stay within the list's bounds.
     */
    private int selectedIndex = 0;
    private ImageLoader imageLoader;
    private ViewGroup mNewImageView;
    private ViewGroup mOldImageView;
    /**
     * Set only by the big gallery's selection listener, so it is null until the first selection;
     * the crop, delete and watermark handlers read it.
     */
    private ImageItem selectedImageItem;

    @Override
    void setViews() {
        imageLoader = new ImageLoader(this);
        galleryBigView = (Gallery) findViewById(R.id.galleryBig);
        gallerySmallView = (Gallery) findViewById(R.id.gallerySmall);
        btnImageRotateRight = (Button) findViewById(R.id.btnRotateRight);
        btnRotateLeft = (Button) findViewById(R.id.btnRotateLeft);
        buttonDelete = (Button) findViewById(R.id.btnDelete);
        buttonSetCoverPhoto = (Button) findViewById(R.id.btnSetCoverPhoto);
        buttonCrop = (Button) findViewById(R.id.btnCrop);
        btnWaterMark = (Button) findViewById(R.id.btnWaterMark);
        btnUploadAll = (Button) findViewById(R.id.btnUploadAll);
        btnAddMore = (Button) findViewById(R.id.btnAddMore);


        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float logicalDensity = getResources().getDisplayMetrics().density;
        float little = 12;
        // Screen width in dp minus 12, divided into four; e.g. 1080 px at density 3.0 gives 360
        // dp, and (360 - 12) / 4 = 87.
        possiblecovertView = ((metrics.widthPixels / logicalDensity) - little) / 4;


        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnAddMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Picking photos needs mounted external storage; otherwise an error dialog is
                // shown and the picker never opens. Picked photos come back through
                // onActivityResult.
                if (!Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
                    AlertDialog alertDialog = UIUtil.getAlertDialog(PhotoEditingActivity.this, getString(R.string.error),
                            getString(R.string.externalStorageNotMounted));
                    alertDialog.show();
                } else {
                    PhotoPickerDialog photoPickerDialog = new PhotoPickerDialog(PhotoEditingActivity.this, PhotoEditingActivity.this);
                    photoPickerDialog.show();
                }
            }

        });

        btnUploadAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Uploads every pending item in sequence; the callback runs only once the whole
                // chain, including the cover photo step, has finished.
                uploadPhotos(true,new UploadPhotosInterface() {
                    @Override
                    public void onUploadSuccessfully() {
                        // RESULT_OK tells the caller the listing's photos changed before the
                        // closing dialog is shown.
                        setResult(RESULT_OK);
                        AlertDialog alertDialog = UIUtil.getAlertDialogAndClose(PhotoEditingActivity.this, null, "Photos Uploaded Successfully");
                        alertDialog.show();
                    }
                });

            }
        });

        buttonCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Crop input depends on where the image lives. Server and Dropbox images are
                // fetched as bitmaps and copied into MediaStore by getImageUri; local images are
                // cropped from their file unless rotated, in which case the rotated bitmap is
                // copied first. Because the rotation is baked into the crop input, handleCrop
                // resets the angle to 0.
                if (selectedImageItem.imageItemType.equals(ImageItemType.FROM_SERVER)
                        || selectedImageItem.imageItemType.equals(ImageItemType.FROM_DROPOX)) {
                    new SimpleTask(PhotoEditingActivity.this) {
                        private Bitmap bitmap;

                        @Override
                        protected void inTask()
                                throws Exception {
                            // An uploaded item has no pending rotation, since both rotate buttons
                            // clear isUploaded, so the big URL is cropped as it is.
                            if (selectedImageItem.isUploaded) {
                                // A valid absolute URL only gets spaces replaced with %20;
                                // anything else is treated as a path under the base URL, e.g.
                                // "/img/a.jpg" becomes the base URL followed by "/img/a.jpg".
                                bitmap = imageLoader.getBitmap(URLUtil.isValidUrl(selectedImageItem.photoPo.urlBig) ? selectedImageItem.photoPo.urlBig.replaceAll(" ", "%20") : PackageUtil.getBaseUrl(PhotoEditingActivity.this) + selectedImageItem.photoPo.urlBig);
                            } else {
                                // Not yet uploaded: an HTTP or HTTPS resource means the item still
                                // points at the server, so the big URL is fetched and the pending
                                // angle applied; otherwise resource is a local file, as after an
                                // earlier crop.
                                if (URLUtil.isHttpUrl(selectedImageItem.resource) || URLUtil.isHttpsUrl(selectedImageItem.resource)) {
                                    bitmap = ImageUtil.RotateBitmap(imageLoader.getBitmap(URLUtil.isValidUrl(selectedImageItem.photoPo.urlBig) ? selectedImageItem.photoPo.urlBig.replaceAll(" ", "%20") : PackageUtil.getBaseUrl(PhotoEditingActivity.this) + selectedImageItem.photoPo.urlBig), selectedImageItem.angle);
                                } else {
                                    Uri imageUri;
                                    // From API 24 a content URI from the app's FileProvider
                                    // authority is used; older versions take a plain file URI.
                                    if (Build.VERSION.SDK_INT >= 24){
                                        imageUri = FileProvider.getUriForFile(PhotoEditingActivity.this, "sg.eldaza.mobile.fileProvider", new File(selectedImageItem.resource));
                                    } else {
                                        imageUri = Uri.fromFile(new File(selectedImageItem.resource));
                                    }
                                    // The whole image is read through the content resolver and
                                    // rotated by the pending angle before being handed to the crop
                                    // screen.
                                    bitmap = ImageUtil.RotateBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri), selectedImageItem.angle);
                                }
                            }
                        }

                        @Override
                        protected void afterTask()
                                throws Exception {
                            // afterTask runs after inTask, so bitmap is set by the time it is
                            // copied into MediaStore for the crop.
                            beginCrop(getImageUri(PhotoEditingActivity.this, bitmap));
                        }
                    }.setShowProgressBar(false).execute();
                } else {
                    // A rotated local image has to be copied as a rotated bitmap, because the crop
                    // library reads the file as it is stored.
                    if (selectedImageItem.angle > 0) {
                        new SimpleTask(PhotoEditingActivity.this) {
                            private Bitmap bitmap;

                            @Override
                            protected void inTask()
                                    throws Exception {
                                Uri imageUri;
                                if (Build.VERSION.SDK_INT >= 24){
                                    imageUri = FileProvider.getUriForFile(PhotoEditingActivity.this, "sg.eldaza.mobile.fileProvider", new File(selectedImageItem.resource));
                                } else {
                                    imageUri = Uri.fromFile(new File(selectedImageItem.resource));
                                }

                                if (selectedImageItem.angle > 0) {
                                    bitmap = ImageUtil.RotateBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri), selectedImageItem.angle);
                                } else {
                                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                                }
                            }

                            @Override
                            protected void afterTask()
                                    throws Exception {
                                beginCrop(getImageUri(PhotoEditingActivity.this, bitmap));
                            }
                        }.setShowProgressBar(true).execute();
                    } else {
                        // With no rotation the file itself is cropped, with no MediaStore copy and
                        // no background task; a failure to build the URI is printed and no crop
                        // starts.
                        try {
                            Uri imageUri;
                            if (Build.VERSION.SDK_INT >= 24){
                                imageUri = FileProvider.getUriForFile(PhotoEditingActivity.this, "sg.eldaza.mobile.fileProvider", new File(selectedImageItem.resource));
                            } else {
                                imageUri = Uri.fromFile(new File(selectedImageItem.resource));
                            }
                            beginCrop(imageUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });


        btnImageRotateRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Rotation is stored as a pending angle on the item, not applied to the file.
                // Clearing isUploaded queues the item for upload, and removing the cache entry
                // makes the big adapter decode and rotate it again. The angle is not wrapped, so
                // 270 becomes 360.
                ImageItem imageItem = imageItemsToEdit.get(selectedIndex);
                imageItem.angle += 90;
                imageItem.isUploaded = false;
                memoryCache.remove(imageItem.resource);
                adapterBigView.notifyDataSetChanged();

            }

        });
        btnRotateLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImageItem imageItem = imageItemsToEdit.get(selectedIndex);

                // The angle is lifted by 360 when at or below 0 so subtracting 90 stays
                // non-negative: 0 becomes 360 and then 270, while 90 goes straight to 0.
                if (imageItem.angle <= 0) {
                    imageItem.angle = imageItem.angle + 360;
                }
                imageItem.angle -= 90;
                imageItem.isUploaded = false;
                memoryCache.remove(imageItem.resource);
                adapterBigView.notifyDataSetChanged();
            }
        });
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = UIUtil.getAlertDialogBuilder(PhotoEditingActivity.this);
                // The positive button is labelled NO and only dismisses; the negative button,
                // labelled YES, runs the deletion for the selected item.
                alertDialogBuilder.setMessage("Are you sure you want to delete?")
                        .setPositiveButton("NO", null)
                        .setNegativeButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSRXPhotos("U", selectedImageItem);
                            }
                        }).create().show();

            }
        });

        buttonSetCoverPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the index of the big gallery's current selection.
                setCoverPhoto(selectedIndex);
            }
        });
        btnWaterMark.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The watermark screen gets the selected item, listing id, both watermark strings
                // and the whole list; its result comes back with request code 10, where only the
                // watermark extra is read.
                Intent intent = new Intent(PhotoEditingActivity.this, WatermarkActivity.class);
                intent.putExtra("photoPO", selectedImageItem);
                intent.putExtra("listingPropertyId", listingID);
                intent.putExtra("watermarkOption", waterMark);
                intent.putExtra("imageItems", imageItemsToEdit);
                intent.putExtra("selectedIndex", selectedIndex);
                intent.putExtra("defaultWaterMarkOption", defaultWaterMarkOption);

                startActivityForResult(intent, 10);
            }
        });

        if (adapterBigView == null) {
            // Built only when not already set. Each row shows the item at its position with the
            // cover label for the cover item, and gets its bitmap from memoryCache or from a load
            // chosen by imageItemType.
            adapterBigView = new SimpleBaseAdapter() {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = View.inflate(PhotoEditingActivity.this, R.layout.photo_editing_gallery_layout, null);
                        // Rows fill the gallery so one photo is shown at a time.
                        convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }

                    final ImageView imageViewRow = (ImageView) convertView.findViewById(R.id.imageViewPhotoEditing);
                    final ImageItem imageItem = imageItemsToEdit.get(position);
                    final TextView textViewCover = (TextView) convertView.findViewById(R.id.textViewCover);
                    if (imageItem.isCoverPhoto) {
                        textViewCover.setVisibility(View.VISIBLE);
                    } else {
                        textViewCover.setVisibility(View.GONE);
                    }
                    // Any pending loader request for this recycled view is cancelled and the view
                    // is rebound to the new item, so a late result for the previous item is
                    // dropped by the check in afterTask.
                    imageLoader.cancelLoadImage(imageViewRow);
                    imageMaps.put(imageViewRow, imageItem);
                    if (imageItem.imageItemType == ImageItemType.FROM_CAMERA
                            || imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {

                        // Local images are cached under their file path; the big adapter decodes
                        // at 400 x 380 dp. The small adapter writes the same key at 145 x 100 dp,
                        // so whichever decodes first is reused by the other until the entry is
                        // removed.
                        final Bitmap bitmap = memoryCache.get(imageItem.resource);
                        if (bitmap == null) {
                            new SimpleTask(PhotoEditingActivity.this) {
                                private Bitmap bitmap;

                                @Override
                                protected void inTask()
                                        throws Exception {

                                    bitmap = ImageUtil.getThumbnailFromFile((int) PackageUtil.dpToPixels(PhotoEditingActivity.this, 400), (int) PackageUtil.dpToPixels(PhotoEditingActivity.this, 380), imageItem.resource);
                                    bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
                                    memoryCache.put(imageItem.resource, bitmap);
                                }

                                @Override
                                protected void afterTask()
                                        throws Exception {
                                    // The view may have been rebound to another item while
                                    // decoding; the bitmap is shown only if this view is still
                                    // mapped to the same item object.
                                    if (imageViewRow != null && imageMaps.containsKey(imageViewRow) && imageItem == imageMaps.get(imageViewRow)) {
                                        imageViewRow.setImageBitmap(bitmap);
                                    }
                                }
                            }.setShowProgressBar(true).execute();
                        } else {
                            imageViewRow.setImageBitmap(bitmap);
                        }
                    } else if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
                        // Uploaded server items are looked up by thumbnail URL; on a miss the
                        // loader shows the thumbnail using the same absolute-or-base-URL rule as
                        // the crop handler.
                        if (imageItem.isUploaded) {
                            Bitmap bitmapFromServer = memoryCache.get(imageItem.photoPo.getThumbnailUrl());
                            if (bitmapFromServer == null) {
                                imageLoader.DisplayImage(URLUtil.isValidUrl(imageItem.photoPo.getThumbnailUrl()) ? imageItem.photoPo.getThumbnailUrl().replaceAll(" ", "%20") : PackageUtil.getBaseUrl(PhotoEditingActivity.this) + imageItem.photoPo.getThumbnailUrl(), imageViewRow);
                            } else {
                                imageViewRow.setImageBitmap(bitmapFromServer);
                            }
                        } else {

                            // A changed server item whose resource is still a URL: with a positive
                            // angle the full resource is fetched, rotated and cached under
                            // resource; with angle 0 it is shown directly.
                            if (URLUtil.isHttpUrl(imageItem.resource) || URLUtil.isHttpsUrl(imageItem.resource)) {
                                if (imageItem.angle > 0) {
                                    new SimpleTask(PhotoEditingActivity.this) {
                                        private Bitmap bitmap;

                                        @Override
                                        protected void inTask()
                                                throws Exception {
                                            bitmap = imageLoader.getBitmap(URLUtil.isValidUrl(imageItem.resource) ? imageItem.resource.replaceAll(" ", "%20") : PackageUtil.getBaseUrl(PhotoEditingActivity.this) + imageItem.resource);
                                            bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
                                            memoryCache.put(imageItem.resource, bitmap);
                                        }

                                        @Override
                                        protected void afterTask()
                                                throws Exception {
                                            if (imageViewRow != null && imageMaps.containsKey(imageViewRow) && imageItem == imageMaps.get(imageViewRow)) {
                                                imageViewRow.setImageBitmap(bitmap);
                                            }
                                        }
                                    }.setShowProgressBar(true).execute();
                                } else {
                                    imageLoader.DisplayImage(URLUtil.isValidUrl(imageItem.resource) ? imageItem.resource.replaceAll(" ", "%20") : PackageUtil.getBaseUrl(PhotoEditingActivity.this) + imageItem.resource, imageViewRow);
                                }
                            } else {
                                // Here resource is a local path, which happens after handleCrop
                                // replaces a server item's resource with the cropped file.
                                System.out.println("is not HTTP ");
                                final Bitmap bitmap = memoryCache.get(imageItem.resource);
                                if (bitmap == null) {
                                    new SimpleTask(PhotoEditingActivity.this) {
                                        private Bitmap bitmap;

                                        @Override
                                        protected void inTask()
                                                throws Exception {

                                            bitmap = ImageUtil.getThumbnailFromFile((int) PackageUtil.dpToPixels(PhotoEditingActivity.this, 400), (int) PackageUtil.dpToPixels(PhotoEditingActivity.this, 380), imageItem.resource);
                                            bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
                                            memoryCache.put(imageItem.resource, bitmap);
                                        }

                                        @Override
                                        protected void afterTask()
                                                throws Exception {
                                            if (imageViewRow != null && imageMaps.containsKey(imageViewRow) && imageItem == imageMaps.get(imageViewRow)) {
                                                imageViewRow.setImageBitmap(bitmap);
                                            }
                                        }
                                    }.setShowProgressBar(true).execute();
                                } else {
                                    imageViewRow.setImageBitmap(bitmap);
                                }
                            }
                        }
                    } else if (imageItem.imageItemType == ImageItemType.FROM_DROPOX) {
                        // Dropbox items with a web link show the chooser's thumbnail; when
                        // rotated, the rotated thumbnail is cached under resource, the key the
                        // rotate buttons remove.
                        if (URLUtil.isHttpsUrl(imageItem.resource) || URLUtil.isHttpUrl(imageItem.resource)) {
                            if (imageItem.angle > 0) {
                                new SimpleTask(PhotoEditingActivity.this) {
                                    private Bitmap bitmap;

                                    @Override
                                    protected void inTask()
                                            throws Exception {
                                        bitmap = imageLoader.getBitmap(imageItem.thumbnail.replaceAll(" " ,"%20"));
                                        bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
                                        memoryCache.put(imageItem.resource, bitmap);
                                    }

                                    @Override
                                    protected void afterTask()
                                            throws Exception {
                                        if (imageViewRow != null && imageMaps.containsKey(imageViewRow) && imageItem == imageMaps.get(imageViewRow)) {
                                            imageViewRow.setImageBitmap(bitmap);
                                        }
                                    }
                                }.setShowProgressBar(true).execute();
                            } else {
                                // With no rotation the thumbnail goes straight to the loader and
                                // is not put in memoryCache by this code.
                                imageLoader.DisplayImage(imageItem.thumbnail.replaceAll(" " ,"%20"), imageViewRow);
                            }
                        } else {
                            // Otherwise resource is a local path, e.g. after a crop, and is
                            // decoded and rotated like a camera image.
                            final Bitmap bitmap = memoryCache.get(imageItem.resource);
                            if (bitmap == null) {
                                new SimpleTask(PhotoEditingActivity.this) {
                                    private Bitmap bitmap;

                                    @Override
                                    protected void inTask()
                                            throws Exception {
                                        bitmap = ImageUtil.getThumbnailFromFile((int) PackageUtil.dpToPixels(PhotoEditingActivity.this, 400), (int) PackageUtil.dpToPixels(PhotoEditingActivity.this, 380), imageItem.resource);
                                        bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
                                        memoryCache.put(imageItem.resource, bitmap);
                                    }

                                    @Override
                                    protected void afterTask()
                                            throws Exception {
                                        if (imageViewRow != null && imageMaps.containsKey(imageViewRow) && imageItem == imageMaps.get(imageViewRow)) {
                                            imageViewRow.setImageBitmap(bitmap);
                                        }
                                    }
                                }.setShowProgressBar(true).execute();
                            } else {
                                imageViewRow.setImageBitmap(bitmap);
                            }
                        }
                    }


                    return convertView;
                }

                @Override
                public int getCount() {
                    // A null list shows as empty instead of failing.
                    return imageItemsToEdit == null ? 0 : imageItemsToEdit.size();
                }

                @Override
                public Object getItem(int position) {
                    // The big gallery's selection listener reads the selected item through this.
                    return imageItemsToEdit.get(position);
                }
            };
        }
        if (adapterSmallView == null) {
            // The strip decodes local images at 145 x 100 dp without a progress bar. Server items
            // always show their thumbnail URL and Dropbox items their chooser thumbnail, so a
            // pending rotation or crop on those is not shown here.
            adapterSmallView = new SimpleBaseAdapter() {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = View.inflate(PhotoEditingActivity.this, R.layout.photo_editing_gallery_small_layout, null);
                    }

                    final ImageView imageViewRow = (ImageView) convertView.findViewById(R.id.imageViewPhotoEditing);
                    final ImageItem imageItem = imageItemsToEdit.get(position);
                    final TextView textViewCover = (TextView) convertView.findViewById(R.id.textViewCover);
                    if (imageItem.isCoverPhoto) {
                        textViewCover.setVisibility(View.VISIBLE);
                    } else {
                        textViewCover.setVisibility(View.GONE);
                    }
                    imageLoader.cancelLoadImage(imageViewRow);
                    imageMaps.put(imageViewRow, imageItem);
                    if (imageItem.imageItemType == ImageItemType.FROM_CAMERA
                            || imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {

                        final Bitmap bitmap = memoryCache.get(imageItem.resource);
                        if (bitmap == null) {
                            new SimpleTask(PhotoEditingActivity.this) {
                                private Bitmap bitmap;

                                @Override
                                protected void inTask()
                                        throws Exception {

                                    bitmap = ImageUtil.getThumbnailFromFile((int) PackageUtil.dpToPixels(PhotoEditingActivity.this, 145), (int) PackageUtil.dpToPixels(PhotoEditingActivity.this, 100), imageItem.resource);
                                    bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
                                    memoryCache.put(imageItem.resource, bitmap);
                                }

                                @Override
                                protected void afterTask()
                                        throws Exception {
                                    if (imageViewRow != null && imageMaps.containsKey(imageViewRow) && imageItem == imageMaps.get(imageViewRow)) {
                                        imageViewRow.setImageBitmap(bitmap);
                                    }
                                }
                            }.setShowProgressBar(false).execute();
                        } else {
                            imageViewRow.setImageBitmap(bitmap);
                        }
                    } else if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
                        Bitmap bitmapFromServer = memoryCache.get(imageItem.photoPo.getThumbnailUrl());
                        if (bitmapFromServer == null) {
                            imageLoader.DisplayImage(URLUtil.isValidUrl(imageItem.photoPo.getThumbnailUrl()) ? imageItem.photoPo.getThumbnailUrl().replaceAll(" ", "%20") : PackageUtil.getBaseUrl(PhotoEditingActivity.this) + imageItem.photoPo.getThumbnailUrl(), imageViewRow);
                        } else {
                            imageViewRow.setImageBitmap(bitmapFromServer);
                        }
                    } else if (imageItem.imageItemType == ImageItemType.FROM_DROPOX) {
                        imageLoader.DisplayImage(imageItem.thumbnail.replaceAll(" " ,"%20"), imageViewRow);
                    }

                    return convertView;
                }

                @Override
                public int getCount() {
                    return imageItemsToEdit == null ? 0 : imageItemsToEdit.size();
                }
            };
        }

        gallerySmallView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a thumbnail moves the big gallery to the same position.
                galleryBigView.setSelection(position, true);
                mNewImageView = (ViewGroup) view;
                // The white highlight moves from the previously selected row view to this one; the
                // old view is remembered only when a new one exists.
                if (mOldImageView != null) {
                    mOldImageView.setBackgroundResource(0);
                }
                if (mNewImageView != null) {
                    mNewImageView.setBackgroundColor(getResources().getColor(R.color.white));
                    mOldImageView = mNewImageView;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        galleryBigView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The big gallery owns the selection state: it updates selectedIndex and
                // selectedImageItem and then aligns the small strip.
                selectedIndex = position;
                selectedImageItem = (ImageItem) adapterBigView.getItem(position);
                setCaption();
                gallerySmallView.setSelection(position, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Adapters are attached before notifying so both galleries render the current list.
        galleryBigView.setAdapter(adapterBigView);
        gallerySmallView.setAdapter(adapterSmallView);
        adapterBigView.notifyDataSetChanged();
        adapterSmallView.notifyDataSetChanged();
        gallerySmallView.setSpacing(10);

        // Loads the agent's details; the handler fills agentName and agentPhoneNo from Name and
        // Mobile and reapplies the watermark so the text types that use them are filled in.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "loadUserInfo");
        SimpleRequestResponseTask loadWaterMarkInfoTask = new SimpleRequestResponseTask(PhotoEditingActivity.this,
                PackageUtil.getBaseUrl(PhotoEditingActivity.this) + "/mobile/cobroke/postAlmsServices.cobroke", parameters, "Name", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                agentName = (String) json.get("Name");
                agentPhoneNo = (String) json.get("Mobile");
                setWaterMarkDefault();
            }
        });
        loadWaterMarkInfoTask.execute();

        // Posted to run on a later pass of the UI thread, after the adapter is attached; the
        // selection listener then sets selectedImageItem for the index from the intent.
        galleryBigView.post(new Runnable() {
            @Override
            public void run() {
                galleryBigView.setSelection(selectedIndex);
            }
        });

    }


    /**
     * Crops to a square, writing into a new temp file in the FileCache directory named
     * from_camera_ plus a yyyyMMdd_HHmmss stamp and a random suffix. The result comes back to
     * onActivityResult as Crop.REQUEST_CROP; if the temp file can't be created the error is
     * printed and no crop starts.
     */
    private void beginCrop(Uri file) {
        String str = "from_camera_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            File cacheDir = new FileCache(getApplicationContext()).getCacheDir();
            File tempFile = File.createTempFile(str, null,
                    cacheDir);
            Crop.of(file, Uri.fromFile(tempFile)).asSquare().start(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a text dialog prefilled with the current caption. OK stores the text on the item at
     * selectedIndex and sets isCaptionChanged, which makes findImageToUpload pick the item even
     * when it is already uploaded; Cancel leaves it unchanged.
     */
    public void createUIForGetCaption() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Add A Caption");
        final ClearableAutoCompleteTextView input = new ClearableAutoCompleteTextView(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        if (selectedImageItem != null && !StringUtil.isNullOrEmpty(selectedImageItem.caption)) {
            input.setText(selectedImageItem.caption);
        }
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String m_Text = input.getText().toString();
                ImageItem imageItem = imageItemsToEdit.get(selectedIndex);
                imageItem.caption = m_Text;
                imageItem.isCaptionChanged = true;
                setCaption();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();

    }

    private void setCaption() {
        if (selectedImageItem != null) {
            StringUtil.isNullOrEmpty(selectedImageItem.caption);
        }
    }


    /**
     * Hands a bitmap to the crop library as a URI by inserting it into the device's MediaStore
     * images with the title "Title" and parsing the returned string.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        try {
            bytes.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


    /**
     * Local and Dropbox items exist only in the list, so they are removed at once. Server items
     * need a non-empty photo id and are removed only after the server answers with result success,
     * which also sets RESULT_OK; with an empty id nothing happens. The parameter shadows the field
     * of the same name, and type is sent as photoType.
     */
    private void deleteSRXPhotos(final String type, final ImageItem selectedImageItem) {
        if (selectedImageItem.imageItemType == ImageItemType.FROM_LIBRARY
                || selectedImageItem.imageItemType == ImageItemType.FROM_CAMERA
                || selectedImageItem.imageItemType == ImageItemType.FROM_DROPOX) {
            imageItemsToEdit.remove(selectedImageItem);
            adapterBigView.notifyDataSetChanged();
            adapterSmallView.notifyDataSetChanged();
        } else if (selectedImageItem.imageItemType == ImageItemType.FROM_SERVER) {
            if (!StringUtil.isNullOrEmpty(selectedImageItem.photoPo.getId())) {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("action", "deleteListingPhotos");
                parameters.put("listingPropertyId", listingID);
                parameters.put("almsListing", "Yes");
                parameters.put("photoId", selectedImageItem.photoPo.getId());
                parameters.put("photoType", type);

                SimpleRequestResponseTask deleteListingPhotoTask = new SimpleRequestResponseTask(PhotoEditingActivity.this,
                        PackageUtil.getBaseUrl(PhotoEditingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        System.out.println(" json deleting " + json.toString());
                        // Any other answer leaves the item in the list, so the user can try again.
                        if (json.has("result") && json.getString("result").equals("success")) {
                            setResult(RESULT_OK);
                            imageItemsToEdit.remove(selectedImageItem);
                            adapterBigView.notifyDataSetChanged();
                            adapterSmallView.notifyDataSetChanged();

                        }
                    }
                }).setCheckResponse(false);
                deleteListingPhotoTask.execute();
            }
        } else if (selectedImageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
            UIUtil.showToast(PhotoEditingActivity.this, "Error");
        }

    }

    @Override
    public void onClickCamera(String filePath) {
        System.out.println("AbsolutePath filePath" + filePath);
        this.currentImagePath = filePath;
    }


    /**
     * Returns the first item in list order that is not FROM_RESOURCE and is either not uploaded or
     * has a changed caption, so uploadPhotos sends items front to back.
     */
    private ImageItem findImageToUpload() {
        if (imageItemsToEdit != null) {
            for (ImageItem imageItem : imageItemsToEdit) {
                if (imageItem.imageItemType != ImageItemType.FROM_RESOURCE) {
                    if (!imageItem.isUploaded || imageItem.isCaptionChanged) {
                        return imageItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first item marked as cover that has a photoPo. Items added from camera, library
     * or Dropbox are built with a null photoPo, so they are never returned here.
     */
    private ImageItem findImageToSetCoverPhoto() {
        if (imageItemsToEdit != null) {
            for (ImageItem imageItem : imageItemsToEdit) {
                if (imageItem.photoPo != null && imageItem.isCoverPhoto) {
                    return imageItem;
                }
            }
        }
        return null;
    }

    /**
     * Counts only items not yet uploaded, so an item whose only change is its caption is not
     * counted. uploadPhotos compares the count with 1 to flag the last image, and onBackPressed
     * uses it to decide whether to prompt.
     */
    private Integer findImageToUploadCount() {
        Integer result = 0;
        if (imageItemsToEdit != null) {
            for (ImageItem imageItem : imageItemsToEdit) {
                if (imageItem.imageItemType != ImageItemType.FROM_RESOURCE) {
                    if (!imageItem.isUploaded) {
                        result++;
                    }
                }
            }
        }
        return result;
    }

    private interface UploadPhotosInterface{
        void onUploadSuccessfully();
    }

    /**
     * Posts one pending item per request and calls itself from the response, so requests run one
     * after another. Example: with items A and B not uploaded, the first call posts A with count
     * 2, the second posts B with count 1 and the finalise flag, and the third finds nothing and
     * finishes. Finishing sets RESULT_OK and either posts the cover photo or runs the callback
     * directly.
     */
    private void uploadPhotos(final boolean lastUpload,final UploadPhotosInterface callback) {
        final ImageItem imageItem = findImageToUpload();
        final int leftOverCount = findImageToUploadCount();
        if (imageItem == null) {


            ImageItem imageToSetCoverPhoto = findImageToSetCoverPhoto();
            if (imageToSetCoverPhoto != null) {
                setResult(RESULT_OK);
                setListingCoverPhoto(imageToSetCoverPhoto.photoPo.getId(),callback);
            } else {
                setResult(RESULT_OK);
                callback.onUploadSuccessfully();
            }
            return;
        }

        final String listingPropertyId = listingID;

        if (!StringUtil.isNullOrEmpty(listingPropertyId)) {

            System.out.println("listingPropertyId" + listingPropertyId);

            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("action", "uploadSRXPhoto");
            // The listing id gets an "A" prefix unless it already contains one anywhere, e.g.
            // "123" becomes "A123".
            parameters.put("listingId", listingPropertyId.contains("A")?listingPropertyId:"A" + listingPropertyId);
            parameters.put("caption", imageItem.caption);
            // Position is 1-based from the list order, e.g. the third item is sent as 3.
            parameters.put("position", String.valueOf(imageItemsToEdit.indexOf(imageItem) + 1));
            parameters.put("coverPhoto", String.valueOf(imageItem.isCoverPhoto));

            System.out.println("parameters string " + parameters.toString());

            // the last pending photo asks the server to finalise the changes
            if (leftOverCount == 1) {
                parameters.put("finaliseChanges", "true");
            }
            SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(this,
                    PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "photo", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject json) throws Exception {
                    // Marks the item done before recursing; without this findImageToUpload would
                    // return the same item again and post it repeatedly.
                    imageItem.isUploaded = true;
                    imageItem.isCaptionChanged = false;
                    uploadPhotos(lastUpload,callback);
                }
            }) {
                @Override
                protected void doInBackgroundBeforePost(Context context, Map<String, String> parameters) {
                    if (imageItem.photoPo != null) {
                        parameters.put("listingPhotoId", imageItem.photoPo.getId());
                        if (!imageItem.isUploaded) {
                            parameters.put("listingPhoto", ImageUtil.encodeImage(generateAndHandleImage(imageItem)));
                        }

                    } else {
                        parameters.put("listingPhoto", ImageUtil.encodeImage(generateAndHandleImage(imageItem)));
                    }
                    super.doInBackgroundBeforePost(context, parameters);
                }
            }.setCloseWhenError(false).setLoadingTitleMessage(null, getString(R.string.uploadingPhoto) + " " + (imageItemsToEdit.indexOf(imageItem) + 1));
            simpleRequestResponseTask.execute();
        } else {
            // With no listing id nothing is posted and the callback is never run.
            Toast.makeText(this, "Unexpected Error Occurs ! Please try again later ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the cover change only for a non-empty id; otherwise it just sets RESULT_OK. In both
     * paths the callback may be null, as setCoverPhoto passes null.
     */
    private void setListingCoverPhoto(String photoID,final UploadPhotosInterface callback) {
        if (!StringUtil.isNullOrEmpty(photoID)) {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("action", "setListingCoverPhoto");
            parameters.put("listingPropertyId", listingID);
            parameters.put("almsListing", "Yes");
            parameters.put("photoId", photoID);

            SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(PhotoEditingActivity.this,
                    PackageUtil.getBaseUrl(PhotoEditingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject json) throws Exception {
                    setResult(RESULT_OK);
                    if(callback!=null) {
                        callback.onUploadSuccessfully();
                    }


                }
            });
            simpleRequestResponseTask.execute();
        } else {
            setResult(RESULT_OK);
            if(callback!=null) {
                callback.onUploadSuccessfully();
            }

        }

    }

    /**
     * Builds the bitmap to encode for upload, applying the pending angle. Camera and library files
     * go through decodeFile with 2000 and 2000; Dropbox items are decoded from resource as a file
     * when rotated or fetched through imageLoader otherwise. An uploaded server item and a
     * FROM_RESOURCE item return null.
     */
    private Bitmap generateAndHandleImage(ImageItem imageItem) {
        Bitmap bitmap = null;
        if (imageItem.imageItemType == ImageItemType.FROM_CAMERA
                || imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
            bitmap = ImageUtil.RotateBitmap(ImageUtil.decodeFile(new File(imageItem.resource), this, 2000, 2000), imageItem.angle);
        } else if (imageItem.imageItemType == ImageItemType.FROM_DROPOX) {

            if (imageItem.angle > 0) {
                bitmap = ImageUtil.RotateBitmap(ImageUtil.decodeFile(new File(imageItem.resource), this, 2000, 2000), imageItem.angle);
            } else {
                bitmap = imageLoader.getBitmap(imageItem.resource);
            }
            if (bitmap == null) {
                Log.e("IMAGE_ERROR", "Imagelodater get bitmap not working");
            }
        } else if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
            if (!imageItem.isUploaded) {
                // After a crop the resource of a server item is a local file, so that file is used
                // before falling back to the server's big URL.
                if (imageItem.resource != null && new File(imageItem.resource).isFile()) {
                    bitmap = ImageUtil.decodeFile(new File(imageItem.resource), this, 2000, 2000);
                } else {
                    bitmap = imageLoader.getBitmap(URLUtil.isValidUrl(imageItem.photoPo.urlBig) ? imageItem.photoPo.urlBig.replaceAll(" ", "%20") : PackageUtil.getBaseUrl(PhotoEditingActivity.this) + imageItem.photoPo.urlBig);
                }
                // The pending angle is applied to whichever source was read, local or remote.
                bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
            }

        }
        return bitmap;
    }


    /**
     * Reloads the listing's photos: data.listingImageLinks holds a JSON array as a string, which
     * Gson turns into PhotoPO objects for clearAndRefreshListing. The listing id gets the same A
     * prefix rule as uploads.
     */
    private void getListingPhoto() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "loadListingPhotos");
        parameters.put("almsListing", "Yes");
        parameters.put("exclusive", "No");
        parameters.put("isIncludeOneMapPhoto", "false");
        parameters.put("isIncludeProjectPhotos", "true");
        parameters.put("isMapOrStreetView", "false");
        parameters.put("isIncludeProjectPhotosHidden", "true");
        parameters.put("listingPropertyId", listingID.contains("A") ? listingID : "A" + listingID);

        SimpleRequestResponseTask parseListingDate = new SimpleRequestResponseTask(PhotoEditingActivity.this,
                PackageUtil.getBaseUrl(PhotoEditingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<PhotoPO>>() {
                }.getType();
                List<PhotoPO> photoPosList = gson.fromJson(json.getJSONObject("data").getString("listingImageLinks"), listType);
                clearAndRefreshListing(photoPosList);
            }
        });
        parseListingDate.execute();
    }


    /**
     * A null list leaves the current items untouched; otherwise the list is cleared and rebuilt in
     * order of the position field, skipping project photos. Each new item is FROM_SERVER and
     * uploaded, with angle 0 and the thumbnail URL as resource.
     */
    private void clearAndRefreshListing(List<PhotoPO> photos) {

        if (photos != null) {
            imageItemsToEdit.clear();
            Collections.sort(photos, new ComparatorCustom.ComparatorNullBottom("position", true));

            for (PhotoPO photoPo : photos) {
                if (photoPo.projectPhoto) {
                    continue;
                }
                insertImage(new ImageItem(ImageItemType.FROM_SERVER, photoPo.getThumbnailUrl(), photoPo.getCaption(), photoPo, 0, "", Boolean.valueOf(true)));
            }
            adapterBigView.notifyDataSetChanged();
            adapterSmallView.notifyDataSetChanged();
        }
    }

    private void insertImage(ImageItem imageItem) {
        // Adding at index size() appends, so new photos go to the end and upload last.
        imageItemsToEdit.add(imageItemsToEdit.size(), imageItem);
    }


    /**
     * Clears the flag on every item so only one is marked, then marks the chosen one. An item with
     * a server id is updated on the server at once; others keep only the local flag, which is sent
     * as coverPhoto when they upload.
     */
    private void setCoverPhoto(int selectedIndex) {
        for (int i = 0; i < imageItemsToEdit.size(); i++) {
            imageItemsToEdit.get(i).isCoverPhoto = false;
        }
        ImageItem imageItem = imageItemsToEdit.get(selectedIndex);
        imageItem.isCoverPhoto = true;
        if (imageItem.photoPo != null && !StringUtil.isNullOrEmpty(imageItem.photoPo.getId())) {
            setListingCoverPhoto(imageItem.photoPo.getId(),null);
        }
        adapterBigView.notifyDataSetChanged();
        adapterSmallView.notifyDataSetChanged();
    }


    /**
     * On success the item points at the cropped file and must be uploaded again. The cache entry
     * under the old resource is dropped because the key changes, and the angle is reset to 0
     * because the crop input was already rotated.
     * A cancelled crop changes nothing; Crop.RESULT_ERROR shows the crop's error message.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            File file = new File(Crop.getOutput(result).getPath());
            System.out.println("cropped image url" + file);
            ImageItem imageItem = imageItemsToEdit.get(selectedIndex);
            imageItem.isUploaded = false;
            memoryCache.remove(imageItem.resource);
            imageItem.resource = "" + file.getAbsolutePath();
            imageItem.angle = 0;
            adapterBigView.notifyDataSetChanged();
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        } else if (requestCode == 9000) {
            System.out.println("resultcode " + resultCode);
            if (resultCode == RESULT_OK) {
                // The angle from getAngleForImage, or 0 when it returns null, becomes the item's
                // pending rotation so its thumbnail and upload are turned to match.
                Integer angle = ImageUtil.getAngleForImage(currentImagePath);
                if (angle == null) {
                    angle = 0;
                }
                if (!StringUtil.isNullOrEmpty(currentImagePath)) {
                    insertImage(new ImageItem(ImageItemType.FROM_CAMERA, currentImagePath, null, null, angle, "", Boolean
                            .valueOf(false)));
                    // Any cached bitmap under the same path is dropped so the new photo is decoded
                    // fresh.
                    memoryCache.remove(currentImagePath);

                    adapterBigView.notifyDataSetChanged();
                    adapterSmallView.notifyDataSetChanged();
                }
            }

        } else if (requestCode == 6000) {
            if (resultCode == RESULT_OK) {
                // The library selection arrives as a JSON list of paths stored in shared
                // preferences under tempData rather than in the intent.
                String photoPaths = PackageUtil.getValueByKeyFromSharedPreference(PhotoEditingActivity.this,
                        null, "tempData", null);
                Type listType = new TypeToken<List<String>>() {
                }.getType();

                Gson gson = new Gson();
                List<String> photoPathList = gson.fromJson(photoPaths, listType);
                boolean isDuplication = false;
                // Paths already in the list as library or Dropbox items are skipped and one toast
                // reports that any were dropped; e.g. picking a and b when a is present adds only
                // b.
                for (String photoPath : photoPathList) {
                    if (isDuplicationFile(photoPath)) {
                        isDuplication = true;
                    } else {
                        Integer angle = ImageUtil.getAngleForImage(photoPath);
                        if (angle == null) {
                            angle = 0;
                        }

                        insertImage(new ImageItem(ImageItemType.FROM_LIBRARY, photoPath, null, null, angle, "",
                                Boolean.valueOf(false)));

                    }
                }
                if (isDuplication) {
                    UIUtil.showToast(PhotoEditingActivity.this, getString(R.string.duplicationOfPhotosAreRemoved));
                }
                adapterBigView.notifyDataSetChanged();
                adapterSmallView.notifyDataSetChanged();

            }
        } else if (requestCode == 2000) {
            if (resultCode == RESULT_OK) {
                DbxChooser.Result result = new DbxChooser.Result(data);
                Log.d("main", "Link to selected file: " + result.getLink());
                boolean isDuplication = false;
                if (isDuplicationFile(result.getLink().toString())) {
                    isDuplication = true;
                } else {
                    Map<String, Uri> thumbnails = result.getThumbnails();
                    // The 200x200 thumbnail from the chooser is kept for display, while the file
                    // link becomes resource and the duplicate key.
                    Uri uriThumbnail = thumbnails.get("200x200");
                    insertImage(new ImageItem(ImageItemType.FROM_DROPOX, result.getLink().toString(), null, null, 0, uriThumbnail.toString()
                            , false));
                }
                // On a duplicate nothing was added, so the adapters are not notified.
                if (isDuplication) {
                    UIUtil.showToast(PhotoEditingActivity.this, getString(R.string.duplicationOfPhotosAreRemoved));
                } else {
                    adapterBigView.notifyDataSetChanged();
                    adapterSmallView.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 10) {
            if (resultCode == RESULT_OK && data != null && data.hasExtra("watermark")) {
                // Only the watermark string is read from the result; it is reparsed and copied
                // onto every item.
                waterMark = data.getStringExtra("watermark");
                setWaterMarkDefault();
                System.out.println("resultcode" + waterMark);
            }
        }
    }

    /**
     * Splits waterMark on underscores into type, colour, font and style, taking the first
     * character of each one-letter part, with N, W, FONT_SERIF and P for missing parts. Example:
     * "M_B" gives type M, colour B, font FONT_SERIF and style P. The type picks the text: A name
     * and phone, W empty, M phone, S a fixed text, N and anything else the name.
     */
    void setWaterMarkDefault() {

        if (!StringUtil.isNullOrEmpty(waterMark)) {
            List<String> selectedWaterMarks = Arrays.asList(waterMark.split("_"));
            selectedType = selectedWaterMarks.size() > 0 ? selectedWaterMarks.get(0).charAt(0) : 'N';
            selectedColor = selectedWaterMarks.size() > 1 ? selectedWaterMarks.get(1).charAt(0) : 'W';
            selectedFont = selectedWaterMarks.size() > 2 ? selectedWaterMarks.get(2).toString() : WatermarkActivity.FONT_SERIF;
            selectedStyle = selectedWaterMarks.size() > 3 ? selectedWaterMarks.get(3).charAt(0) : 'P';
        } else {
            selectedType = 'N';
            selectedColor = 'W';
            selectedFont = WatermarkActivity.FONT_SERIF;
            selectedStyle = 'P';

        }


        String str;
        switch (selectedType) {
            case 'A':
                str = agentName + " " + agentPhoneNo;
                break;
            case 'W':
                str = "";
                break;

            case 'M':
                str = agentPhoneNo;
                break;
            case 'N':

                str = agentName;
                break;
            case 'S':
                str = "listings.example";
                break;
            default:
                str = agentName;
                break;
        }
        // Every item gets the same settings and text, so per-item watermark choices are replaced
        // each time this runs.
        if (imageItemsToEdit != null) {
            for (ImageItem imageItem : imageItemsToEdit) {
                imageItem.selectedType = selectedType;
                imageItem.selectedColor = selectedColor;
                imageItem.selectedFont = selectedFont;
                imageItem.selectedStyle = selectedStyle;
                imageItem.waterMarkText = str;
            }
            adapterBigView.notifyDataSetChanged();
        }
    }

    /**
     * Compares against resource of library and Dropbox items only, so camera and server items
     * never count as duplicates; a null path never matches.
     */
    private boolean isDuplicationFile(String photoPath) {
        for (ImageItem imageItem : imageItemsToEdit) {
            if (imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
                if (photoPath != null && photoPath.equals(imageItem.resource)) {
                    return true;
                }
            } else if (imageItem.imageItemType == ImageItemType.FROM_DROPOX) {
                if (photoPath != null && photoPath.equals(imageItem.resource)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // With items not yet uploaded the user is asked first: NO, the positive button, leaves
        // without uploading, and YES uploads everything and shows a closing dialog. With nothing
        // pending it sets RESULT_OK and leaves.
        if (findImageToUploadCount() > 0) {
            AlertDialog.Builder alertDialogBuilder = UIUtil.getAlertDialogBuilder(this);
            alertDialogBuilder.setMessage("Do you want to save and go back to My Photos?")
                    .setPositiveButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PhotoEditingActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            uploadPhotos(true, new UploadPhotosInterface() {
                                @Override
                                public void onUploadSuccessfully() {
                                    setResult(RESULT_OK);
                                    AlertDialog alertDialog = UIUtil.getAlertDialogAndClose(PhotoEditingActivity.this, null, "Photos Uploaded Successfully");
                                    alertDialog.show();
                                }
                            });
                        }
                    }).create().show();

        } else {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    /**
     * Shared by both adapters; keys are a local file path, a resource URL or a server thumbnail
     * URL depending on the item type, and rotation and crop remove the resource key.
     */
    private final MemoryCache memoryCache = new MemoryCache();
    private BaseAdapter adapterBigView;
    private BaseAdapter adapterSmallView;

    /**
     * Maps each row view to the item it was last bound to; weak keys let discarded views be
     * collected, and the load tasks check this map before setting a bitmap.
     */
    private Map<ImageView, ImageItem> imageMaps = Collections.synchronizedMap(new WeakHashMap<ImageView, ImageItem>());
    float possiblecovertView;

    @Override
    int getRootLayout() {
        return R.layout.photo_editing_layout;
    }
}
