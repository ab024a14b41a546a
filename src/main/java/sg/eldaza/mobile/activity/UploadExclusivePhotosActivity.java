/*
 * Lets the user review, add, caption, rotate, delete and send the photos of the form named by the
 * "formId" intent extra, shown in a grid whose last cell is always an "add photo" tile. setViews
 * fetches the form's existing photos, and clearPhotos and insertImage rebuild imageItems so that
 * the tile stays last. refreshViews binds every cell from that shared list through one lazily
 * created adapter. Camera and library picks come back through onActivityResult. Done starts
 * uploadPhotos, which sends one item per request and calls itself from each success handler until
 * findImageToUpload finds nothing left.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.comparator.ComparatorCustom;
import sg.eldaza.mobile.component.AfterTextWatcher;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;
import sg.eldaza.mobile.tasks.SimpleTask;

public class UploadExclusivePhotosActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {
    /**
     * Ordered model behind the grid; once clearPhotos has run, the last element is the
     * FROM_RESOURCE add tile and every photo sits before it, so list index plus one is the photo's
     * position.
     */
    private final List<ImageItem> imageItems = new ArrayList<ImageItem>();
    private final ImageLoader imageLoader = new ImageLoader(UploadExclusivePhotosActivity.this, "listing");
    private final MemoryCache memoryCache = new MemoryCache();
    /**
     * Records which item each ImageView was last bound to, so a thumbnail that finishes decoding
     * late can tell whether its view now shows another item; weak keys let discarded views drop
     * out.
     */
    private Map<ImageView, ImageItem> imageMaps = Collections.synchronizedMap(new WeakHashMap<ImageView, ImageItem>());

    private String formId;

    private GridView gridViewPhotos;
    private BaseAdapter adapterPhotos;
    private String currentImagePath;

    /**
     * FROM_RESOURCE marks the add tile, FROM_CAMERA and FROM_LIBRARY are local files not yet on
     * the server, and FROM_SERVER entries came from the photo list request.
     */
    private static enum ImageItemType {
        FROM_CAMERA, FROM_LIBRARY, FROM_RESOURCE, FROM_SERVER;
    }

    /**
     * The meaning of resource depends on the type: a file path for camera and library items, a
     * thumbnail URL path for server items, and a drawable id in string form for the add tile;
     * angle is a rotation in degrees applied to local files.
     */
    private class ImageItem {
        private ImageItemType imageItemType;
        private String resource, caption;
        private PhotoPO photoPo;
        private boolean isUploaded;
        private int angle;

        public ImageItem(ImageItemType imageItemType, String resource, String caption, PhotoPO photoPo, int angle) {
            this.imageItemType = imageItemType;
            this.resource = resource;
            this.caption = caption;
            this.photoPo = photoPo;
            this.isUploaded = false;
            this.angle = angle;
        }

    }

    @Override
    int getRootLayout() {
        return R.layout.upload_exclusive_photos;
    }

    @Override
    void getParametersFromIntent() {
        formId = getIntent().getStringExtra("formId");
    }

    @Override
    void setViews() {
        textViewTitleGlobal.setText(getString(R.string.uploadExclusivePhoto_title));
        gridViewPhotos = (GridView) findViewById(R.id.gridView_photos);
        findViewById(R.id.textView_done).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A size of one means only the add tile is present, so there is nothing to send.
                if (imageItems.size() <= 1) {
                    UIUtil.getAlertDialogWithoutTitle(UploadExclusivePhotosActivity.this, getString(R.string.uploadExclusivePhoto_pleaseAddAPhotoToUpload))
                        .show();
                } else {
                    uploadPhotos();
                }
            }
        });
        findViewById(R.id.textView_dismiss).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                onBackPressed();
            }
        });

        // get photos to refresh adapter
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "getCeaFormListingPhotos");
        parameters.put("formId", formId);
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "photos",
            new SimpleRequestResponseTaskInterface() {
                public void handleResponse(JSONObject response) throws Exception {
                    // Resetting first drops any earlier entries and puts the add tile in place,
                    // which insertImage needs before it can insert anything.
                    clearPhotos();
                    Type listOfTestObject = new TypeToken<List<PhotoPO>>() {
                    }.getType();
                    List<PhotoPO> photos = new Gson().fromJson(response.getString("photos"), listOfTestObject);
                    if (photos != null) {
                        // The server list is sorted on its "position" field before insertion, so
                        // the grid order, and with it the positions sent back later, follow that
                        // order.
                        Collections.sort(photos, new ComparatorCustom.ComparatorNullBottom("position", true));
                        for (PhotoPO photo : photos) {
                            // Server photos get angle 0 because only local files can be rotated;
                            // the rotate button is hidden for them.
                            insertImage(new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0));
                        }
                    }
                    refreshViews();
                }
            }).execute();
    }

    private void refreshViews() {
        if (adapterPhotos == null) {
            adapterPhotos = new SimpleBaseAdapter() {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Rows are recycled, so every visibility, listener, text and image below is
                    // set again on each bind instead of being left from the previous item.
                    View viewLocal = convertView;
                    if (viewLocal == null) {
                        viewLocal = View.inflate(UploadExclusivePhotosActivity.this, R.layout.upload_exclusive_photos_row, null);
                    }
                    // The main-image label appears only on the first cell, and only when that cell
                    // is a real photo rather than the add tile shown alone.
                    final ImageItem imageItem = imageItems.get(position);
                    ((TextView) viewLocal.findViewById(R.id.textView_mainImageIndicator))
                        .setVisibility(position == 0 && imageItem.imageItemType != ImageItemType.FROM_RESOURCE ? View.VISIBLE : View.GONE);

                    ImageView imageViewDelete = (ImageView) viewLocal.findViewById(R.id.imageView_delete);
                    imageViewDelete.setVisibility(imageItem.imageItemType != ImageItemType.FROM_RESOURCE ? View.VISIBLE : View.GONE);
                    imageViewDelete.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            // Local items are removed from the list at once, while a server photo
                            // leaves the list only after the server confirms the deletion of its
                            // id.
                            if (imageItem.imageItemType == ImageItemType.FROM_LIBRARY
                                || imageItem.imageItemType == ImageItemType.FROM_CAMERA) {
                                imageItems.remove(imageItem);
                                refreshViews();
                            } else if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
                                Map<String, String> parameters = new HashMap<String, String>();
                                parameters.put("action", "changeCeaFormListingPhotos");
                                parameters.put("formId", formId);
                                parameters.put("deletePhotoIds", new Gson().toJson(new Integer[] { Integer.parseInt(imageItem.photoPo.getId()) }));
                                new SimpleRequestResponseTask(UploadExclusivePhotosActivity.this, PackageUtil.getBaseUrl(UploadExclusivePhotosActivity.this)
                                    + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, null, new SimpleRequestResponseTaskInterface() {
                                    public void handleResponse(JSONObject response) throws Exception {
                                        imageItems.remove(imageItem);
                                        refreshViews();
                                    }
                                }).setCloseWhenError(false).execute();
                            } else if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
                                UIUtil.showToast(UploadExclusivePhotosActivity.this, "Error");
                            }
                        }
                    });

                    ImageView imageViewRotate = (ImageView) viewLocal.findViewById(R.id.imageView_rotate);
                    imageViewRotate.setVisibility(
                            imageItem.imageItemType == ImageItemType.FROM_CAMERA || imageItem.imageItemType == ImageItemType.FROM_LIBRARY ? View.VISIBLE : View.GONE);
                    imageViewRotate.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Each tap adds 90 degrees without wrapping, so an item taken at 90
                            // reads 180 after one tap and 450 after four; clearing its cached
                            // thumbnail makes the next bind decode and rotate it again.
                            imageItem.angle = imageItem.angle + 90;
                            memoryCache.remove(imageItem.resource);
                            refreshViews();
                        }
                    });

                    TextView textViewPosition = (TextView) viewLocal.findViewById(R.id.textView_position);
                    textViewPosition.setText(position + 1 + "");
                    textViewPosition.setVisibility(imageItem.imageItemType != ImageItemType.FROM_RESOURCE ? View.VISIBLE : View.GONE);

                    EditText editTextCaption = (EditText) viewLocal.findViewById(R.id.editText_caption);
                    editTextCaption.setVisibility(imageItem.imageItemType != ImageItemType.FROM_RESOURCE ? View.VISIBLE : View.INVISIBLE);
                    // The tag holds the watcher from the previous bind; removing it before setText
                    // stops the new caption from being written into the item this row used to
                    // show.
                    TextWatcher afterTextWatcherOld = (TextWatcher) editTextCaption.getTag();
                    if (afterTextWatcherOld != null) {
                        editTextCaption.removeTextChangedListener(afterTextWatcherOld);
                    }
                    editTextCaption.setText(imageItem.caption);
                    AfterTextWatcher afterTextWatcher = new AfterTextWatcher() {
                        public void afterTextChanged(Editable arg0) {
                            imageItem.caption = arg0.toString();
                        };
                    };
                    editTextCaption.addTextChangedListener(afterTextWatcher);
                    editTextCaption.setTag(afterTextWatcher);

                    ImageView imageViewPhoto = (ImageView) viewLocal.findViewById(R.id.imageView_photo);
                    // The view is mapped to its new item before any async load starts, so the
                    // check in afterTask sees the current binding.
                    imageMaps.put(imageViewPhoto, imageItem);
                    imageViewPhoto.setOnClickListener(null);
                    // The default drawable covers the cell while loading, and cancelling any
                    // pending load stops an image for a former item from landing on this reused
                    // view.
                    imageViewPhoto.setImageResource(R.drawable.srx);
                    imageLoader.cancelLoadImage(imageViewPhoto);
                    if (imageItem.imageItemType == ImageItemType.FROM_CAMERA || imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
                        Bitmap bitmap = memoryCache.get(imageItem.resource);
                        if (bitmap == null) {
                            // On a cache miss the file is decoded to a thumbnail of 145 by 100 dp
                            // away from the UI thread, rotated by the item's angle and cached
                            // under its path, so later binds skip the work.
                            new SimpleTask(UploadExclusivePhotosActivity.this) {

                                private Bitmap bitmap;

                                @Override
                                protected void inTask() throws Exception {
                                    bitmap = ImageUtil.getThumbnailFromFile((int) PackageUtil.dpToPixels(UploadExclusivePhotosActivity.this, 145),
                                            (int) PackageUtil.dpToPixels(UploadExclusivePhotosActivity.this, 100), imageItem.resource);
                                    bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
                                    memoryCache.put(imageItem.resource, bitmap);
                                }

                                @Override
                                protected void afterTask() throws Exception {
                                    // The bitmap is applied only if this view is still bound to
                                    // the same item; otherwise the thumbnail just stays cached for
                                    // the next bind.
                                    if (imageViewPhoto != null && imageMaps.containsKey(imageViewPhoto) && imageItem == imageMaps.get(imageViewPhoto)) {
                                        imageViewPhoto.setImageBitmap(bitmap);
                                    }
                                }
                            }.setShowProgressBar(false).execute();
                        } else {
                            imageViewPhoto.setImageBitmap(bitmap);
                        }
                    } else if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
                        // The tile's resource field holds a drawable id as text, so it is parsed
                        // back to an int here.
                        imageViewPhoto.setImageResource(Integer.parseInt(imageItem.resource));
                        imageViewPhoto.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                // The picker opens only while external storage is mounted;
                                // otherwise an error dialog is shown.
                                if (!Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
                                    UIUtil.getAlertDialog(UploadExclusivePhotosActivity.this, getString(R.string.error),
                                        getString(R.string.externalStorageNotMounted)).show();
                                } else {
                                    new PhotoPickerDialog(UploadExclusivePhotosActivity.this, UploadExclusivePhotosActivity.this).show();
                                }
                            }
                        });
                    } else if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
                        Bitmap bitmap = memoryCache.get(imageItem.resource);
                        if (bitmap == null) {
                            // Server thumbnails are loaded from the base URL plus the stored path,
                            // with spaces turned into %20.
                            imageLoader.DisplayImage((PackageUtil.getBaseUrl(UploadExclusivePhotosActivity.this)
                                + imageItem.resource.replaceAll(" ", "%20")), imageViewPhoto);
                        } else {
                            imageViewPhoto.setImageBitmap(bitmap);
                        }
                    }
                    return viewLocal;
                }

                @Override
                public int getCount() {
                    return imageItems.size();
                }

                @Override
                public void notifyDataSetChanged() {
                    // Closing the keyboard and clearing focus on each data change keeps a caption
                    // field from holding focus while rows are rebound.
                    UIUtil.hideKeyboardAndFocus(UploadExclusivePhotosActivity.this);
                    super.notifyDataSetChanged();
                }
            };
            gridViewPhotos.setAdapter(adapterPhotos);
        }
        // Later calls reuse the adapter made above, and this rebinds every visible cell from
        // imageItems.
        adapterPhotos.notifyDataSetChanged();
    }

    /**
     * Leaves the add tile as the only element; its caption is empty and it has no PhotoPO.
     */
    private void clearPhotos() {
        imageItems.clear();
        imageItems.add(
                new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.upload_new_photo), "", null, 0));
    }

    private void insertImage(ImageItem imageItem) {
        // Inserts just before the add tile: with [A, tile], size 2 gives index 1 and yields [A, B,
        // tile]; it needs the tile in place, so clearPhotos has to run first.
        imageItems.add(imageItems.size() - 1, imageItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // currentImagePath was stored by onClickCamera before the camera opened; a null angle from
        // the file falls back to 0, and any cached bitmap for that path is dropped so an old image
        // at the same path is not reused.
        if (requestCode == PhotoPickerDialog.REQUEST_FROM_CAMERA) {
            if (resultCode == RESULT_OK) {
                Integer angle = ImageUtil.getAngleForImage(currentImagePath);
                insertImage(new ImageItem(ImageItemType.FROM_CAMERA, currentImagePath, null, null, angle != null ? angle : 0));
                memoryCache.remove(currentImagePath);
                refreshViews();
            }
        } else if (requestCode == PhotoPickerDialog.REQUEST_FROM_PHOTO_LIBRARY) {
            if (resultCode == RESULT_OK) {
                // The chosen library paths arrive as a JSON list of strings stored under the
                // "tempData" preference key.
                String jsonPathList = PackageUtil.getValueByKeyFromSharedPreference(this, null, "tempData", null);
                Type type = new TypeToken<List<String>>() {
                }.getType();
                List<String> pathList = new Gson().fromJson(jsonPathList, type);
                boolean existDuplicationPhoto = false;
                for (String path : pathList) {
                    // Because each new path is inserted as soon as it is checked, a path repeated
                    // within the same selection is also caught; any skip triggers one toast after
                    // the loop.
                    if (isDuplicationFile(path)) {
                        existDuplicationPhoto = true;
                    } else {
                        Integer angle = ImageUtil.getAngleForImage(path);
                        insertImage(new ImageItem(ImageItemType.FROM_LIBRARY, path, null, null, angle != null ? angle : 0));
                    }
                }
                if (existDuplicationPhoto) {
                    UIUtil.showToast(UploadExclusivePhotosActivity.this, getString(R.string.duplicationOfPhotosAreRemoved));
                }
                refreshViews();
            }
        }
    }

    /**
     * Sends one item per call in list order; only the success handler marks it done and calls this
     * method again, so items already marked are skipped if Done is tapped again, and the success
     * dialog appears once none are left.
     */
    private void uploadPhotos() {
        final ImageItem imageToUpload = findImageToUpload();
        if (imageToUpload == null) {
            Dialog alertDialog = UIUtil.getAlertDialogAndClose(UploadExclusivePhotosActivity.this, null,
                    getString(R.string.uploadListingsPhoto_uploadedSuccessfully));
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else {
            // The OK result is set before the first request goes out.
            setResult(RESULT_OK);
            if (imageToUpload.imageItemType == ImageItemType.FROM_CAMERA || imageToUpload.imageItemType == ImageItemType.FROM_LIBRARY) {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("action", "uploadCeaFormAgreementListingPhoto");
                parameters.put("formId", formId);
                parameters.put("caption", imageToUpload.caption);
                // Position is the 1-based index in the grid; the add tile is last, so it never
                // shifts a photo's number.
                parameters.put("position", (imageItems.indexOf(imageToUpload) + 1) + "");
                new SimpleRequestResponseTask(UploadExclusivePhotosActivity.this,
                        PackageUtil.getBaseUrl(UploadExclusivePhotosActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "photo",
                        new SimpleRequestResponseTaskInterface() {
                    public void handleResponse(JSONObject response) throws Exception {
                        imageToUpload.isUploaded = true;
                        uploadPhotos();
                    }
                }) {
                    @Override
                    protected void doInBackgroundBeforePost(final Context context, final Map<String, String> parameters) {
                        Bitmap bitmap = generateAndHandleImage(imageToUpload);
                        parameters.put("photoData", ImageUtil.encodeImage(bitmap));
                        super.doInBackgroundBeforePost(context, parameters);
                    }
                }.setCloseWhenError(false).setLoadingTitleMessage(null, getString(R.string.uploadingPhoto) + " " + (imageItems.indexOf(imageToUpload) + 1))
                        .execute();
            } else if (imageToUpload.imageItemType == ImageItemType.FROM_SERVER) {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("action", "changeCeaFormListingPhotos");
                parameters.put("formId", formId);
                // For a server photo only metadata is sent: its current grid position and edited
                // caption are written into its PhotoPO, which goes as a one-element JSON array.
                imageToUpload.photoPo.setPosition(imageItems.indexOf(imageToUpload) + 1);
                imageToUpload.photoPo.setCaption(imageToUpload.caption);
                parameters.put("updatePhotos", new Gson().toJson(new PhotoPO[] { imageToUpload.photoPo }));
                new SimpleRequestResponseTask(UploadExclusivePhotosActivity.this, PackageUtil.getBaseUrl(UploadExclusivePhotosActivity.this)
                    + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, null, new SimpleRequestResponseTaskInterface() {
                    public void handleResponse(JSONObject response) throws Exception {
                        imageToUpload.isUploaded = true;
                        uploadPhotos();
                    }
                }).setCloseWhenError(false)
                        .setLoadingTitleMessage(null, getString(R.string.uploadingPhoto) + " " + (imageItems.indexOf(imageToUpload) + 1)).execute();
            }
        }
    }

    /**
     * Decodes the original file with the limits 2000 and 2000 and rotates it by the item's angle;
     * any other type yields null, so only camera and library items are passed in.
     */
    private Bitmap generateAndHandleImage(final ImageItem imageToUpload) {
        Bitmap bitmap = null;
        if (imageToUpload.imageItemType == ImageItemType.FROM_CAMERA || imageToUpload.imageItemType == ImageItemType.FROM_LIBRARY) {
            bitmap = ImageUtil.decodeFile(new File(imageToUpload.resource), this, 2000, 2000);
            bitmap = ImageUtil.RotateBitmap(bitmap, imageToUpload.angle);
        }
        return bitmap;
    }

    /**
     * Returns the first item in grid order that is not the add tile and has not been marked as
     * sent, or null when every photo is marked or the list holds only the tile.
     */
    private ImageItem findImageToUpload() {
        ImageItem image = null;
        if (imageItems != null) {
            for (ImageItem imageItem : imageItems) {
                if (imageItem.imageItemType != ImageItemType.FROM_RESOURCE && !imageItem.isUploaded) {
                    image = imageItem;
                    break;
                }
            }
        }
        return image;
    }

    /**
     * PhotoPickerDialog calls this with the path the camera will write to; onActivityResult reads
     * it when the camera returns.
     */
    public void onClickCamera(String imagePath) {
        this.currentImagePath = imagePath;
    }

    @Override
    public void onBackPressed() {
        // Every item starts with isUploaded false, so any photo in the grid, including those
        // loaded from the server, makes leaving ask for confirmation until it has been sent.
        ImageItem imageToUpload = findImageToUpload();
        if (imageToUpload == null) {
            super.onBackPressed();
        } else {
            UIUtil.getAlertDialogBuilder(this).setTitle(R.string.confirmation).setMessage(R.string.exitWithoutSaving)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            UploadExclusivePhotosActivity.super.onBackPressed();
                        }
                    }).setNegativeButton(R.string.cancel, null).create().show();
        }
    }

    /**
     * Only library items are compared, by exact path string, so a path matching a camera item or a
     * server entry is not treated as a duplicate.
     */
    private boolean isDuplicationFile(String path) {
        boolean isContain = false;
        for (ImageItem imageItem : imageItems) {
            if (imageItem.imageItemType == ImageItemType.FROM_LIBRARY && path != null && path.equals(imageItem.resource)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }
}
