package sg.eldaza.mobile.activity;

import android.content.ClipData;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ExpandableHeightGridView;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.FloorPlanPhotoPO;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.tasks.SimpleTask;

public class SrxCirclesPostEditListingActivity extends BaseActivity implements
        PhotoPickerDialog.ActionsListener {

    private String fromType = "";
    private TextView textViewTitle;

    private ListingPO listingPoSource;
    private String listingPropertyId;

    private final List<Integer> viewsDoNotRefresh = new ArrayList<>();
    private TextView textView_stepHeader;
    private ExpandableHeightGridView gridViewPhotos;
    private Map<ImageView, ImageItem> imageMaps;
    private final List<ImageItem> imageItems = new ArrayList<>();
    private final List<ImageItem> defaultImageItems = new ArrayList<>();
    private RelativeLayout relativeProgressBarLayout;
    //Photo dragging
    private GestureDetector gestureDetector;
    private SimpleBaseAdapter adapterPhotos;
    private ImageLoader imageLoader;
    private final MemoryCache memoryCache = new MemoryCache();
    private ImageItem selectedToedit;
    private int selectedIndex;
    private Button btnSetCover;
    private boolean listingPhotoUpload;
    private String waterMarkOption;
    String defaultWaterMark;
    private SimpleBaseAdapter adapterSRXPhotos;
    private ExpandableHeightGridView gridViewSRXPhotos;
    private Spinner spinnerFloor;
    private Spinner spinnerUnit;

    private final List<ImageItem> withoutHiddenImageItems = new ArrayList<>();
    private final List<ImageItem> allImageItems = new ArrayList<>();
    private ExpandableHeightGridView gridViewFloorPlanPhotos;
    private TextView textViewSRXPhotosText;
    private TextView textViewSRXPhotosInfo;
    private CheckBox chkHiddenAll;
    private CheckBox chkHiddenAllFloorPlan;
    private TextView textViewUploadFloorPlans;
    private ExpandableHeightGridView gridViewUploadFloorPlansPhotos;
    private final List<ImageItem> uploadedFloorPlanImages = new ArrayList<>();
    private final List<FloorPlanPhotoPO> availableUnitAndFloor = new ArrayList<>();
    Map<String, List<String>> unitAndFloorPair;
    List<String> floorList;
    private SimpleBaseAdapter adapterFloorPlans;
    private final List<ImageItem> ProjectFPAndUploadedFPImages = new ArrayList<>();
    private SimpleBaseAdapter adapterUploadFloorPlans;
    private String FloorPlanFloor;
    private String FloorPlanUnit;
    private PhotoPO defaultFloorPlanPhoto;
    private boolean hiddenAll;
    private TextView textViewQualityInfoForMoreLead;
    private boolean isInPhotoEditMode;
    private ViewGroup viewGroupEditFloorPlan;
    private TextView textViewUploadedPhotoText;
    private String floor;
    private String unit;

    /**
     * This view holder for the listing-photo grid keeps the bound item, so drag and drop can find
     * an item from its cell view.
     */
    static class DragGridItemHolder {
        ImageView imageViewPhoto;
        ImageView imageViewSelected;
        ImageItem item;
        TextView textViewMainImageIndicator;
        TextView textViewPosition;
        TextView textViewTextCaption;
    }

    /**
     * A page view keeps one of these in its tag. The pager calls it to load, refresh and validate
     * that page.
     */
    private interface PageDataViewHandler {
        void afterPageLoaded();

        void refreshPage();

        boolean showNextPageArrow();

        String validateData();
    }

    /**
     * This builds the photo page. It holds four grids: listing photos, project photos, project
     * floor plans and uploaded floor plans, plus the floor and unit spinners used to choose a
     * floor plan.
     */
    private View initialPagePhoto_10() {
        ViewGroup viewGroup = (ViewGroup) View.inflate(this, R.layout.srxcircles_photo_section, null);
        gridViewPhotos = (ExpandableHeightGridView) viewGroup.findViewById(R.id.gridView_photos);
        gridViewSRXPhotos = (ExpandableHeightGridView) viewGroup.findViewById(R.id.gridView_srxPhotos);
        gridViewFloorPlanPhotos = (ExpandableHeightGridView) viewGroup.findViewById(R.id.gridView_floorPlanPhotos);
        gridViewUploadFloorPlansPhotos = (ExpandableHeightGridView) viewGroup.findViewById(R.id.gridView_OwnfloorPlanUploadPhotos);
        textViewUploadFloorPlans = (TextView) viewGroup.findViewById(R.id.textViewLabelUploadFloorPlan);
        viewGroupEditFloorPlan = (ViewGroup) viewGroup.findViewById(R.id.layout_floor_plan_edit_mode);
        chkHiddenAll = (CheckBox) viewGroup.findViewById(R.id.chkHiddenAll);
        chkHiddenAllFloorPlan = (CheckBox) viewGroup.findViewById(R.id.chkFloorPlanHiddenAll);
        textViewUploadedPhotoText = (TextView) viewGroup.findViewById(R.id.textViewUploadedPhoto);
        textViewSRXPhotosText = (TextView) viewGroup.findViewById(R.id.textViewSRXPhotos);
        textViewSRXPhotosInfo = (TextView) viewGroup.findViewById(R.id.textViewSRXPhotosHiddenInfo);

        spinnerFloor = (Spinner) viewGroup.findViewById(R.id.spinnerUnit1);
        spinnerUnit = (Spinner) viewGroup.findViewById(R.id.spinnerUnit2);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float logicalDensity = getResources().getDisplayMetrics().density;
        // This is the width of one of four grid columns in dp, after 12 dp is taken off the screen
        // width. A 1080 px screen at density 3.0 is 360 dp, and (360 - 12) / 4 = 87 dp.
        final float possiblecovertView = (metrics.widthPixels / logicalDensity - 12.0f) / 4;

        // The handler is stored under the pager's id key, so the pager can look it up from the
        // page view.
        viewGroup.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
            @Override
            public void refreshPage() {
                textViewTitle.setText("My Photos");
                textView_stepHeader.setVisibility(View.GONE);
                relativeProgressBarLayout.setVisibility(View.GONE);
                textViewQualityInfoForMoreLead.setVisibility(View.GONE);
                // The project-photo list is rebuilt on every refresh. Edit mode shows every
                // project photo, including hidden ones, so they can be unhidden. Otherwise only
                // photos that are not hidden are listed.
                defaultImageItems.clear();
                if (isInPhotoEditMode) {
                    defaultImageItems.addAll(allImageItems);
                    chkHiddenAll.setVisibility(View.VISIBLE);
                    textViewUploadFloorPlans.setVisibility(View.VISIBLE);
                    gridViewUploadFloorPlansPhotos.setVisibility(View.VISIBLE);
                } else {
                    defaultImageItems.addAll(withoutHiddenImageItems);
                    chkHiddenAll.setVisibility(View.GONE);
                    viewGroupEditFloorPlan.setVisibility(View.GONE);
                    textViewUploadFloorPlans.setVisibility(View.GONE);
                    gridViewUploadFloorPlansPhotos.setVisibility(View.GONE);
                }
                // One entry of imageItems is not counted in the header, so 5 items show "(4)".
                // With one item or none, the header text is left as it was.
                if (imageItems.size() > 1) {
                    int noOfUploaded = imageItems.size() - 1;
                    textViewUploadedPhotoText.setText(getString(R.string.photoHeader1) + " (" + noOfUploaded + ")");
                }
                if (defaultImageItems.size() > 0) {
                    int noOfProjectImages = defaultImageItems.size();
                    textViewSRXPhotosText.setText(getString(R.string.photoHeader2) + " (" + noOfProjectImages + ")");
                    textViewSRXPhotosInfo.setVisibility(View.GONE);
                } else {
                    // The hint is shown only when project photos exist but all of them are hidden
                    // and the page is not in edit mode.
                    if ((allImageItems != null && allImageItems.size() > 0) && !isInPhotoEditMode) {
                        textViewSRXPhotosInfo.setVisibility(View.VISIBLE);
                    } else {
                        textViewSRXPhotosInfo.setVisibility(View.GONE);
                    }
                }

                chkHiddenAll.setChecked(hiddenAll);
                // The listener is replaced on each refresh, so it always works on the current
                // defaultImageItems.
                chkHiddenAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean value = chkHiddenAll.isChecked();
                        String photoId = "";
                        // The ids are joined with a trailing comma, for example "a,b,". With no
                        // project photos the string stays empty and no request is made.
                        for (int i = 0; i < defaultImageItems.size(); i++) {
                            photoId += defaultImageItems.get(i).photoPo.getId() + ",";
                        }
                        if (!StringUtil.isNullOrEmpty(photoId)) {
                            // A checked box hides every listed project photo as type "P". An
                            // unchecked box unhides them all.
                            if (value) {
                                deleteSRxPhotosOneByOne(photoId, "P");
                            } else {
                                unhideProjectPhoto(photoId, false);
                            }
                        }
                        adapterPhotos.notifyDataSetChanged();
                    }
                });
                // Each adapter is built once and kept. Later refreshes only notify it, so its
                // closures read the fields' current contents.
                if (adapterPhotos == null) {
                    adapterPhotos = new SimpleBaseAdapter() {
                        @Override
                        public int getCount() {
                            return imageItems.size();
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            DragGridItemHolder dragGridItemHolder;

                            // New rows get a fixed square size. Recycled rows keep the size they
                            // already have.
                            if (convertView == null) {
                                dragGridItemHolder = new DragGridItemHolder();
                                convertView = View.inflate(SrxCirclesPostEditListingActivity.this, R.layout.srxcirclesposteditlisting_page6_row, null);
                                convertView.setTag(dragGridItemHolder);
                                Resources resources = Resources.getSystem();
                                // Each cell is a square one column wide less 8 dp, converted to
                                // pixels with the system display metrics. With the 87 dp column
                                // above, that is 79 dp, or 237 px at density 3.0.
                                int margin_8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, possiblecovertView - 8.0f, resources.getDisplayMetrics());
                                convertView.setLayoutParams(new AbsListView.LayoutParams(margin_8, margin_8));

                            } else {
                                dragGridItemHolder = (DragGridItemHolder) convertView.getTag();
                                dragGridItemHolder.imageViewPhoto = (ImageView) convertView.findViewById(R.id.imageView_photo);
                            }
                            ImageItem imageItem = imageItems.get(position);
                            dragGridItemHolder.item = imageItem;
                            dragGridItemHolder.textViewTextCaption = (TextView) convertView.findViewById(R.id.textViewCaption);
                            dragGridItemHolder.textViewTextCaption.setText(imageItem.caption);
                            dragGridItemHolder.textViewPosition = (TextView) convertView.findViewById(R.id.textViewPositionForImage);
                            if (imageItem.photoPo != null && imageItem.photoPo.getPosition() != null) {
                                String pos = imageItem.photoPo.getPosition().toString();
                                dragGridItemHolder.textViewPosition.setText(pos);
                            }
                            dragGridItemHolder.textViewMainImageIndicator = (TextView) convertView.findViewById(R.id.textView_mainImageIndicator);
                            dragGridItemHolder.textViewMainImageIndicator.setVisibility(imageItem.imageItemType != ImageItemType.FROM_RESOURCE && imageItem.photoPo != null && imageItem.photoPo.coverPhoto ? View.VISIBLE : View.GONE);
                            dragGridItemHolder.imageViewSelected = (ImageView) convertView.findViewById(R.id.imageViewSelect);
                            if (isInPhotoEditMode) {
                                dragGridItemHolder.imageViewSelected.setVisibility(View.VISIBLE);
                                if (imageItem.selectedToEdit && imageItem.imageItemType != ImageItemType.FROM_RESOURCE) {
                                    dragGridItemHolder.imageViewSelected.setImageResource(R.drawable.icon_circle_tick);
                                } else {
                                    dragGridItemHolder.imageViewSelected.setImageResource(R.drawable.icon_circle_untick);
                                }
                            } else {
                                dragGridItemHolder.imageViewSelected.setVisibility(View.GONE);
                            }
                            dragGridItemHolder.imageViewPhoto = (ImageView) convertView.findViewById(R.id.imageView_photo);
                            // This records which item each ImageView shows right now. An async
                            // thumbnail task checks it when it finishes and drops its bitmap if
                            // the view has since been rebound to another item.
                            imageMaps.put(dragGridItemHolder.imageViewPhoto, imageItem);
                            // The old picture is replaced by the placeholder and any pending load
                            // is cancelled before the new load starts. Without this, a recycled
                            // cell could briefly show, or finally receive, the previous item's
                            // image.
                            dragGridItemHolder.imageViewPhoto.setImageResource(R.drawable.srx);
                            imageLoader.cancelLoadImage(dragGridItemHolder.imageViewPhoto);
                            //Give a position for drag/drop and selected to edit
                            dragGridItemHolder.imageViewPhoto.setTag(position);
                            dragGridItemHolder.imageViewPhoto.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    try {
                                        int index = Integer.parseInt(v.getTag().toString());
                                        // The tag can be stale after the list shrinks, so an index
                                        // past the end is ignored and the previous selection is
                                        // kept.
                                        if (index < imageItems.size()) {
                                            ImageItem imageItemSelected = imageItems.get(index);
                                            selectedToedit = imageItemSelected;
                                            selectedIndex = index;
                                        }
                                    } catch (IndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Returning false leaves the event unconsumed, so the grid's
                                    // own touch listener still passes it to the gesture detector.
                                    // The tap and long-press handlers rely on selectedToedit
                                    // having been set here first.
                                    return false;
                                }
                            });

                            // Camera and library photos are local files. Their thumbnails are
                            // decoded off the UI thread at 145 x 100 dp, rotated by the item's
                            // angle and cached under the file path, so a later bind draws them at
                            // once.
                            if (imageItem.imageItemType == ImageItemType.FROM_CAMERA || imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
                                final Bitmap bitmap = memoryCache.get(imageItem.resource);
                                if (bitmap == null) {
                                    final ImageItem imageItem1 = imageItem;
                                    final DragGridItemHolder dgih = dragGridItemHolder;
                                    new SimpleTask(SrxCirclesPostEditListingActivity.this) {
                                        private Bitmap b;

                                        @Override
                                        protected void inTask() throws Exception {
                                            int width = (int) PackageUtil.dpToPixels(SrxCirclesPostEditListingActivity.this, 145);
                                            int height = (int) PackageUtil.dpToPixels(SrxCirclesPostEditListingActivity.this, 100);
                                            b = ImageUtil.getThumbnailFromFile(width, height , imageItem1.resource);
                                            final Bitmap rotatedBitmap = ImageUtil.RotateBitmap(b, imageItem1.angle);
                                            b = rotatedBitmap;
                                            memoryCache.put(imageItem1.resource, b);
                                        }

                                        @Override
                                        protected void afterTask() throws Exception {
                                            // The view may have been recycled while the thumbnail
                                            // was decoding. The bitmap is applied only if the view
                                            // still maps to this exact item instance.
                                            if (dgih.imageViewPhoto != null && imageMaps.containsKey(dgih.imageViewPhoto)) {
                                                ImageItem item = imageMaps.get(dgih.imageViewPhoto);
                                                if (imageItem1 == item) {
                                                    dgih.imageViewPhoto.setImageBitmap(b);
                                                }
                                            }
                                        }
                                    }.setShowProgressBar(false).execute();
                                } else {
                                    dragGridItemHolder.imageViewPhoto.setImageBitmap(bitmap);
                                }
                            } else if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
                                // For placeholder items, resource holds a drawable id written as a
                                // decimal string, as in the upload tile created below.
                                dragGridItemHolder.imageViewPhoto.setImageResource(Integer.parseInt(imageItem.resource));
                                // The placeholder tile is hidden in edit mode, where only real
                                // photos can be selected. Its position label is always hidden.
                                if (isInPhotoEditMode) {
                                    dragGridItemHolder.imageViewPhoto.setVisibility(View.GONE);
                                } else {
                                    dragGridItemHolder.imageViewPhoto.setVisibility(View.VISIBLE);
                                }
                                dragGridItemHolder.textViewPosition.setVisibility(View.GONE);
                            } else if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
                                Bitmap bitmap1 = memoryCache.get(imageItem.resource);
                                if (bitmap1 == null) {
                                    // Only spaces are escaped before the URL is loaded. No other
                                    // characters are encoded.
                                    String resourceImage = imageItem.resource.replaceAll(" ", "%20");
                                    imageLoader.DisplayImage(resourceImage, dragGridItemHolder.imageViewPhoto);
                                } else {
                                    dragGridItemHolder.imageViewPhoto.setImageBitmap(bitmap1);
                                }
                            } else if (imageItem.imageItemType == ImageItemType.FROM_DROPOX) {
                                // Dropbox items load from their thumbnail field rather than from
                                // resource.
                                String thumbnail = imageItem.thumbnail.replaceAll(" ", "%20");
                                imageLoader.DisplayImage(thumbnail, dragGridItemHolder.imageViewPhoto);
                            }
                            return convertView;
                        }

                        @Override
                        public void notifyDataSetChanged() {
                            super.notifyDataSetChanged();
                        }

                        public List<ImageItem> getItems() {
                            return imageItems;
                        }
                    };
                    gridViewPhotos.setAdapter(adapterPhotos);
                }
                adapterPhotos.notifyDataSetChanged();
                gridViewPhotos.setExpanded(true);

                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(
                            new GestureDetector.SimpleOnGestureListener() {
                                @Override
                                public void onLongPress(MotionEvent e) {
                                    Log.e("", "Long press detected");
                                    if (!isInPhotoEditMode) {
                                        // The event passed to onLongPress is the original down
                                        // event. Drags only start outside edit mode, where the
                                        // grid is not in selection mode.
                                        if (e.getAction() == MotionEvent.ACTION_DOWN) {
                                            final GridView gridView = gridViewPhotos;
                                            int index = gridView.pointToPosition((int) e.getX(), (int) e.getY());

                                            //Only when a grid item was long pressed
                                            if (index > -1) {
                                                // Drop listeners are attached only to children that
                                                // are on screen when the long press happens. Rows
                                                // scrolled into view during the drag have no
                                                // listener from this press.
                                                int visibleChildCount = gridView.getChildCount();
                                                for (int i = 0; i < visibleChildCount; i++) {
                                                    gridView.getChildAt(i).setOnDragListener(new View.OnDragListener() {
                                                        @Override
                                                        public boolean onDrag(View v, DragEvent event) {
                                                            int dragEvent = event.getAction();
                                                            switch (dragEvent) {
                                                                case DragEvent.ACTION_DRAG_ENDED:
                                                                    v.setBackgroundResource(R.drawable.transparent);
                                                                    v.destroyDrawingCache();
                                                                    return true;
                                                                case DragEvent.ACTION_DROP:
                                                                    // Dropping a cell onto itself is refused, so nothing
                                                                    // is reordered or sent.
                                                                    if (event.getLocalState() == v)
                                                                        return false;
                                                                    {

                                                                        View droppedView = (View) event.getLocalState();
                                                                        DragGridItemHolder draggedDgih = (DragGridItemHolder) droppedView.getTag();
                                                                        ImageItem draggedItem = draggedDgih.item;

                                                                        //Disallow drag landing photo
                                                                        if (draggedItem.imageItemType == ImageItemType.FROM_RESOURCE) {
                                                                            return false;
                                                                        }

                                                                        SimpleBaseAdapter adapter = (SimpleBaseAdapter) ((GridView) droppedView.getParent()).getAdapter();

                                                                        DragGridItemHolder dropTargetDgih = (DragGridItemHolder) v.getTag();
                                                                        ImageItem dropTargetItem = dropTargetDgih.item;

                                                                        //Disallow drop to landing photo
                                                                        if (dropTargetItem.imageItemType == ImageItemType.FROM_RESOURCE) {
                                                                            return false;
                                                                        }

                                                                        // The target index is read before the dragged item
                                                                        // is removed, so a forward move lands after the
                                                                        // target and a backward move lands before it. With
                                                                        // [A,B,C,D,E], dropping B on D gives index 3, then
                                                                        // [A,C,D,E], then [A,C,D,B,E]. Dropping D on B gives
                                                                        // index 1 and [A,D,B,C,E].
                                                                        int targetIndex = imageItems.indexOf(dropTargetItem);
                                                                        imageItems.remove(draggedItem);
                                                                        imageItems.add(targetIndex, draggedItem);
                                                                        // The server takes a 1-based position, so list index
                                                                        // 3 is sent as "4". Placeholder items never get
                                                                        // here, because both ends of the drop are checked
                                                                        // for FROM_RESOURCE above.
                                                                        reOrderListingPhoto(draggedItem.photoPo.getId(),String.valueOf(targetIndex + 1));
                                                                        adapter.notifyDataSetChanged();
                                                                    }
                                                                    return true;

                                                                case DragEvent.ACTION_DRAG_LOCATION:
                                                                    return true;

                                                                case DragEvent.ACTION_DRAG_STARTED:
                                                                    return true;
                                                                case DragEvent.ACTION_DRAG_ENTERED:
                                                                    v.setBackgroundResource(R.drawable.transparent);
                                                                    return true;
                                                                case DragEvent.ACTION_DRAG_EXITED:
                                                                    v.setBackgroundResource(R.drawable.transparent);
                                                                    return true;
                                                                default:
                                                                    break;

                                                            }
                                                            return false;
                                                        }

                                                    });
                                                }

                                                //Start drag
                                                View droppedview = gridView.getChildAt(index - gridView.getFirstVisiblePosition());
                                                // The dragged view is passed as local state. The
                                                // drop handler reads it back to find the dragged
                                                // item through the view's holder tag.
                                                droppedview.startDrag(ClipData.newPlainText("DragData", "something"), new View.DragShadowBuilder(droppedview), droppedview, 0);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public boolean onSingleTapConfirmed(MotionEvent e) {
                                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                                        int index = gridViewPhotos.pointToPosition((int) e.getX(), (int) e.getY());
                                        if (index > -1) {
                                            if (!isInPhotoEditMode) {
                                                // selectedToedit is the item under the finger, as
                                                // set by the cell's touch listener. A real photo
                                                // opens the editor, and the upload placeholder opens
                                                // the picker instead.
                                                if (selectedToedit.imageItemType != ImageItemType.FROM_RESOURCE) {
                                                    // Placeholder items are left out of the list handed
                                                    // to the photo editor.
                                                    List<ImageItem> list = new ArrayList<>();
                                                    for (ImageItem imageItem : imageItems) {
                                                        if (!imageItem.imageItemType.equals
                                                                (ImageItemType.FROM_RESOURCE)) {
                                                            list.add(imageItem);
                                                        }
                                                    }
                                                    Intent intent = new Intent(SrxCirclesPostEditListingActivity.this, PhotoEditingActivity.class);
                                                    intent.putExtra("defaultWaterMarkOption", defaultWaterMark);
                                                    intent.putExtra("imageItems", (Serializable) list);
                                                    // New, copied and print-classified listings use
                                                    // listingPropertyId. All other sources use the id of
                                                    // the listing being edited.
                                                    if (fromType.equals("CREATE") || fromType.equals
                                                            ("COPY") || fromType.equals
                                                            ("createPrintClassifieds")) {
                                                        intent.putExtra("listingID", listingPropertyId);
                                                    } else {
                                                        intent.putExtra("listingID", listingPoSource.getId());
                                                    }
                                                    intent.putExtra("selectedIndex", selectedIndex);
                                                    // A null or empty watermark option is sent as an
                                                    // empty string, so the extra is never null.
                                                    if (StringUtil.isNullOrEmpty(waterMarkOption))
                                                        waterMarkOption = "";
                                                    intent.putExtra("watermark", waterMarkOption);
                                                    // Request code 7 identifies this editor's result
                                                    // when it returns to this activity.
                                                    startActivityForResult(intent, 7);

                                                } else if (selectedToedit.imageItemType == ImageItemType.FROM_RESOURCE) {
                                                    //To launch popup listing photo upload
                                                    if (!"mounted".equalsIgnoreCase(Environment.getExternalStorageState())) {
                                                        UIUtil.getAlertDialog(SrxCirclesPostEditListingActivity.this, getString(R.string.error),
                                                                getString(R.string.externalStorageNotMounted)).show();
                                                    } else {
                                                        // This flag tells the picker callback whether the
                                                        // chosen image is a listing photo (true) or a floor
                                                        // plan (false, set on the floor-plan upload tile).
                                                        listingPhotoUpload = true;
                                                        PhotoPickerDialog photoPickerDialog = new PhotoPickerDialog(SrxCirclesPostEditListingActivity.this, SrxCirclesPostEditListingActivity.this);
                                                        photoPickerDialog.show();
                                                    }
                                                }
                                            } else {
                                                if (isInPhotoEditMode) {
                                                    if (selectedToedit != null && selectedToedit.imageItemType != ImageItemType.FROM_RESOURCE) {
                                                        selectedToedit.selectedToEdit = !selectedToedit.selectedToEdit;
                                                        // Setting a cover needs exactly one target, so the
                                                        // button is turned off while more than one photo is
                                                        // selected.
                                                        if (checkMoreThanOneSelected()) {
                                                            btnSetCover.setEnabled(false);
                                                        } else {
                                                            btnSetCover.setEnabled(true);
                                                        }
                                                        adapterPhotos.notifyDataSetChanged();
                                                    }

                                                }
                                            }
                                        }
                                    }

                                    return super.onSingleTapConfirmed(e);
                                }
                            }

                    );
                }

                // manage the interaction of long press for drag and drop initiation
                gridViewPhotos.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean detected = gestureDetector.onTouchEvent(event);
                        return detected;
                    }
                });
                if (adapterSRXPhotos == null) {
                    adapterSRXPhotos = new SimpleBaseAdapter() {
                        @Override
                        public int getCount() {
                            return defaultImageItems.size();
                        }

                        @Override
                        public View getView(int i, View convertView, ViewGroup parent) {
                            if (convertView == null) {
                                convertView = View.inflate(SrxCirclesPostEditListingActivity.this, R.layout.srxcircleposteditlisting_srxphoto_row, null);
                                Resources resources = Resources.getSystem();
                                float margin_8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, possiblecovertView - 8.0f, resources.getDisplayMetrics());
                                convertView.setLayoutParams(new AbsListView.LayoutParams((int) margin_8, (int) margin_8));
                            }

                            final ImageItem item = defaultImageItems.get(i);
                            final CheckBox chkSelected = (CheckBox) convertView.findViewById(R.id.chkSelect);
                            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_photo);
                            String url = item.resource.replaceAll(" ", "%20");
                            imageLoader.DisplayImage(url, imageView);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    item.selectedToEdit = !item.selectedToEdit;
                                    chkSelected.setChecked(item.selectedToEdit);
                                }
                            });
                            chkSelected.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Ticking a project photo hides it on the server as type "P",
                                    // and unticking unhides it. The tick is the hidden state, not
                                    // a selection.
                                    item.selectedToEdit = chkSelected.isChecked();
                                    if (item.selectedToEdit) {
                                        deleteSRxPhotosOneByOne(item.photoPo.getId(), "P");
                                    } else {
                                        unhideProjectPhoto(item.photoPo.getId(), false);
                                    }
                                }
                            });
                            if (isInPhotoEditMode) {
                                chkSelected.setVisibility(View.VISIBLE);
                                // The second call wins, so in edit mode the box reflects the
                                // photo's hidden flag rather than the local selection.
                                chkSelected.setChecked(item.selectedToEdit);
                                chkSelected.setChecked(item.photoPo.hidden);
                                imageView.setVisibility(View.VISIBLE);
                            } else {
                                chkSelected.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                            }
                            return convertView;
                        }
                    };
                }
                gridViewSRXPhotos.setAdapter(adapterSRXPhotos);
                adapterSRXPhotos.notifyDataSetChanged();
                gridViewSRXPhotos.setExpanded(true);
                // This must run before the floor spinner is filled, because it builds floorList
                // and unitAndFloorPair from availableUnitAndFloor.
                generateFloorPlan();

                // Both spinners are reset to their first entry before they are refilled, so no
                // stale choice is kept.
                spinnerFloor.setSelection(0);
                spinnerUnit.setSelection(0);
                spinnerFloor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (spinnerFloor.getSelectedItem() != null) {
                            String selectedFloor = spinnerFloor.getSelectedItem().toString();
                            if (!StringUtil.isNullOrEmpty(selectedFloor)) {
                                // Copy so the blank entry is not added to the stored unit list
                                List<String> units = new ArrayList<>();
                                units.addAll(unitAndFloorPair.get(selectedFloor));
                                units.add(0, "");
                                String[] temp = new String[units.size()];
                                units.toArray(temp);
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                        SrxCirclesPostEditListingActivity.this, android.R.layout.simple_spinner_item,
                                        temp);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerUnit.setAdapter(adapter);
                                String unitStr = "";
                                if (defaultFloorPlanPhoto != null) {
                                    if (!StringUtil.isNullOrEmpty(defaultFloorPlanPhoto.getId())) {
                                        // The unit of the default floor-plan photo is found by
                                        // matching its id against either floor-plan id of each
                                        // entry. If several entries match, the last one is used.
                                        for (FloorPlanPhotoPO floorPlanPhotoPO : availableUnitAndFloor) {
                                            if (defaultFloorPlanPhoto.getId().equalsIgnoreCase(floorPlanPhotoPO.crunchResearchHdbFloorPlansId) || defaultFloorPlanPhoto.getId().equalsIgnoreCase(floorPlanPhotoPO.crunchResearchProjectPhotosUnitFloorplanId)) {
                                                unitStr = floorPlanPhotoPO.unitNo;
                                            }
                                        }
                                    }
                                }
                                // This uses the stored FloorPlanFloor, not the floor just picked,
                                // together with the unit found above, which may be empty.
                                updateFloorPlanSelected(FloorPlanFloor, unitStr);
                                if (!StringUtil.isNullOrEmpty(unitStr)) {
                                    if (units.contains(unitStr)) {
                                        spinnerUnit.setSelection(units.indexOf(unitStr));
                                    }
                                }else {
                                    // The unit field pre-selects a unit only when there is no
                                    // default floor-plan photo.
                                    if (defaultFloorPlanPhoto == null){
                                        if (!StringUtil.isNullOrEmpty(unit)) {
                                            if (units.contains(unit)) {
                                                spinnerUnit.setSelection(units.indexOf(unit));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        //Do Nothing
                    }
                });
                // floorList starts with a blank entry whenever floor data was built, so the
                // spinner's first choice is empty.
                if (floorList.size() > 0) {
                    String[] temp = new String[floorList.size()];
                    floorList.toArray(temp);
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(
                            SrxCirclesPostEditListingActivity.this, android.R.layout.simple_spinner_item,
                            temp);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerFloor.setAdapter(adapter);
                    if (!StringUtil.isNullOrEmpty(floor)){
                        if (floorList.contains(floor)){
                            spinnerFloor.setSelection(floorList.indexOf(floor));
                        }
                    }
                }

                spinnerUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (spinnerUnit.getSelectedItem() != null) {
                            String selectedUnit = spinnerUnit.getSelectedItem().toString();
                            //FloorPlan
                            if (spinnerFloor.getSelectedItem() != null) {
                                String selectedFloor = spinnerFloor.getSelectedItem().toString();
                                if (!StringUtil.isNullOrEmpty(selectedUnit)) {
                                    // No request is sent when the picked floor and unit already
                                    // equal the saved ones, compared without case. A spinner
                                    // callback that re-fires with the current choice therefore
                                    // does nothing.
                                    if (!selectedFloor.equalsIgnoreCase(FloorPlanFloor) || !selectedUnit.equalsIgnoreCase(FloorPlanUnit)) {
                                        // Only the first entry that matches both floor and unit is
                                        // sent.
                                        for (FloorPlanPhotoPO floorPlanPhotoPO : availableUnitAndFloor) {
                                            if (selectedFloor.equalsIgnoreCase(floorPlanPhotoPO.floorNo) && selectedUnit.equalsIgnoreCase(floorPlanPhotoPO.unitNo)) {
                                                String listingFloorPlanId = "";
                                                if (fromType.equals("CREATE") || fromType.equals("COPY") || fromType.equals("createPrintClassifieds")) {
                                                    listingFloorPlanId = listingPropertyId;
                                                } else {
                                                    listingFloorPlanId = listingPoSource.getId();
                                                }
                                                // The floor plan is stored against the same listing
                                                // id chosen in the tap handler above.
                                                updateFloorPlan(listingFloorPlanId, floorPlanPhotoPO.crunchResearchHdbFloorPlansId, floorPlanPhotoPO.crunchResearchProjectPhotosUnitFloorplanId, selectedFloor, selectedUnit);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        //Do nothing
                    }
                });

                if (adapterFloorPlans == null) {
                    adapterFloorPlans = new SimpleBaseAdapter() {
                        @Override
                        public int getCount() {
                            return ProjectFPAndUploadedFPImages.size();
                        }

                        @Override
                        public View getView(int i, View convertView, ViewGroup parent) {
                            if (convertView == null) {
                                convertView = View.inflate(SrxCirclesPostEditListingActivity.this, R.layout.srxcircleposteditlisting_srxphoto_row, null);
                                Resources resources = Resources.getSystem();
                                float margin_8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, possiblecovertView - 8.0f, resources.getDisplayMetrics());
                                convertView.setLayoutParams(new AbsListView.LayoutParams((int) margin_8, (int) margin_8));
                            }

                            // On every bind the hide state is reset from the photo's hidden flag,
                            // so a local toggle lasts only until the grid is redrawn.
                            final ImageItem item = ProjectFPAndUploadedFPImages.get(i);
                            if (item.photoPo != null) {
                                item.selectedToEdit = item.photoPo.hidden;
                            }
                            final CheckBox chkSelected = (CheckBox) convertView.findViewById(R.id.chkSelect);
                            final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_photo);
                            if (item.imageItemType == ImageItemType.FROM_RESOURCE) {
                                imageView.setImageResource(Integer.parseInt(item.resource));
                                if (isInPhotoEditMode) {
                                    imageView.setVisibility(View.GONE);
                                } else {
                                    imageView.setVisibility(View.VISIBLE);
                                }

                            } else {
                                // The item's own thumbnail takes priority over the photo's
                                // thumbnail URL. Paths that are not http or https are treated as
                                // relative and prefixed with the app's base URL.
                                if (!StringUtil.isNullOrEmpty(item.thumbnail)) {
                                    imageView.setVisibility(View.VISIBLE);
                                    if (URLUtil.isHttpUrl(item.thumbnail) || URLUtil.isHttpsUrl(item.thumbnail)) {
                                        String url = item.thumbnail.replaceAll(" ", "%20");
                                        imageLoader.DisplayImage(url, imageView);
                                    } else {
                                        String url = PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + item.thumbnail.replaceAll(" ", "%20");
                                        imageLoader.DisplayImage(url, imageView);
                                    }
                                } else {
                                    if (item.photoPo != null) {
                                        if (!StringUtil.isNullOrEmpty(item.photoPo.getThumbnailUrl())) {
                                            if (URLUtil.isHttpUrl(item.photoPo.getThumbnailUrl()) || URLUtil.isHttpsUrl(item.photoPo.getThumbnailUrl())) {
                                                String url = item.photoPo.getThumbnailUrl().replaceAll(" ", "%20");
                                                imageLoader.DisplayImage(url, imageView);
                                            } else {
                                                String url = PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + item.photoPo.getThumbnailUrl().replaceAll(" ", "%20");
                                                imageLoader.DisplayImage(url, imageView);
                                            }
                                        }
                                    }
                                    imageView.setVisibility(View.GONE);
                                }
                            }
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (item.imageItemType == ImageItemType.FROM_RESOURCE) {
                                        clickSelect();
                                    } else {
                                        item.selectedToEdit = !item.selectedToEdit;
                                        chkSelected.setChecked(item.selectedToEdit);
                                    }
                                }
                            });
                            // In this grid the box means "Hide", so checking it hides the floor
                            // plan.
                            chkSelected.setText("Hide");
                            chkSelected.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    item.selectedToEdit = chkSelected.isChecked();
                                    if (item.selectedToEdit) {
                                        // Floor plans are hidden with their own photo type and
                                        // unhidden with true. Project photos use "P" and false.
                                        deleteSRxPhotosOneByOne(item.photoPo.getId(), item.photoPo.getType());
                                    } else {
                                        unhideProjectPhoto(item.photoPo.getId(), true);
                                    }
                                }
                            });
                            // Whatever visibility the loading branch chose, it is settled here for
                            // the current mode.
                            if (isInPhotoEditMode) {
                                if (item.imageItemType != ImageItemType.FROM_RESOURCE) {
                                    chkSelected.setVisibility(View.VISIBLE);
                                    chkSelected.setChecked(item.selectedToEdit);
                                    imageView.setVisibility(View.VISIBLE);
                                } else {
                                    imageView.setVisibility(View.GONE);
                                }
                            } else {
                                chkSelected.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                            }
                            return convertView;
                        }
                    };
                }
                gridViewFloorPlanPhotos.setAdapter(adapterFloorPlans);
                adapterFloorPlans.notifyDataSetChanged();
                gridViewFloorPlanPhotos.setExpanded(true);
                // The upload grid always holds at least the upload-placeholder tile, so the user
                // has something to tap when no floor plans are uploaded.
                if (uploadedFloorPlanImages.size() <= 0) {
                    uploadedFloorPlanImages.clear();
                    uploadedFloorPlanImages.add(new ImageItem(ImageItemType.FROM_RESOURCE,
                            String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
                }
                if (adapterUploadFloorPlans == null) {
                    adapterUploadFloorPlans = new SimpleBaseAdapter() {
                        @Override
                        public int getCount() {
                            return uploadedFloorPlanImages.size();
                        }

                        @Override
                        public View getView(int i, View convertView, ViewGroup parent) {
                            if (convertView == null) {
                                convertView = View.inflate(SrxCirclesPostEditListingActivity.this, R.layout.uploaded_floor_plan_layout, null);
                                Resources resources = Resources.getSystem();
                                float margin_8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, possiblecovertView - 8.0f, resources.getDisplayMetrics());
                                convertView.setLayoutParams(new AbsListView.LayoutParams((int) margin_8, (int) margin_8));
                            }

                            final ImageItem item = uploadedFloorPlanImages.get(i);
                            final ImageView chkSelected = (ImageView) convertView.findViewById(R.id.imageViewSelect);
                            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_photo);
                            if (item.imageItemType == ImageItemType.FROM_RESOURCE) {
                                imageView.setImageResource(Integer.parseInt(item.resource));
                            } else {
                                if (item.photoPo != null && !StringUtil.isNullOrEmpty(item.photoPo.getThumbnailUrl())) {
                                    if (URLUtil.isHttpUrl(item.photoPo.getThumbnailUrl()) || URLUtil.isHttpsUrl(item.photoPo.getThumbnailUrl())) {
                                        String url = item.photoPo.getThumbnailUrl().replaceAll(" ", "%20");
                                        imageLoader.DisplayImage(url, imageView);
                                    } else {
                                        String url = PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + item.photoPo.getThumbnailUrl().replaceAll(" ", "%20");
                                        imageLoader.DisplayImage(url, imageView);
                                    }
                                } else {
                                    String url = item.resource.replaceAll(" ", "%20");
                                    imageLoader.DisplayImage(url, imageView);
                                }

                            }
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (item.imageItemType == ImageItemType.FROM_RESOURCE) {
                                        // Show the picker to upload a floor plan
                                        listingPhotoUpload = false;
                                        PhotoPickerDialog photoPickerDialog = new PhotoPickerDialog(SrxCirclesPostEditListingActivity.this, SrxCirclesPostEditListingActivity.this);
                                        photoPickerDialog.show();
                                    } else {
                                        item.selectedToEdit = !item.selectedToEdit;
                                        // Selection here only changes the tick icon. Nothing is
                                        // sent to the server.
                                        if (item.selectedToEdit && item.imageItemType != ImageItemType.FROM_RESOURCE) {
                                            chkSelected.setImageResource(R.drawable.icon_circle_tick);
                                        } else {
                                            chkSelected.setImageResource(R.drawable.icon_circle_untick);
                                        }
                                    }
                                }
                            });
                            chkSelected.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    item.selectedToEdit = !item.selectedToEdit;
                                    if (item.selectedToEdit && item.imageItemType != ImageItemType.FROM_RESOURCE) {
                                        chkSelected.setImageResource(R.drawable.icon_circle_tick);
                                    } else {
                                        chkSelected.setImageResource(R.drawable.icon_circle_untick);
                                    }
                                }
                            });
                            if (isInPhotoEditMode) {
                                if (item.imageItemType != ImageItemType.FROM_RESOURCE) {
                                    chkSelected.setVisibility(View.VISIBLE);
                                    if (item.selectedToEdit) {
                                        chkSelected.setImageResource(R.drawable.icon_circle_tick);
                                    } else {
                                        chkSelected.setImageResource(R.drawable.icon_circle_untick);
                                    }
                                } else {
                                    chkSelected.setVisibility(View.GONE);
                                    imageView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                chkSelected.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                            }
                            return convertView;
                        }
                    };
                }
                gridViewUploadFloorPlansPhotos.setAdapter(adapterUploadFloorPlans);
                adapterUploadFloorPlans.notifyDataSetChanged();
                gridViewUploadFloorPlansPhotos.setExpanded(true);

                //Refresh rest of non-ViewPager views
                viewsDoNotRefresh.clear();
                refreshRestViewsExceptViewPager();
            }

            // This builds the floor-to-units map and the floor list. Entries with a null or empty
            // floor are skipped. Units are appended as found, so one unit can appear twice for a
            // floor.
            public void generateFloorPlan() {
                List<String> floor = new ArrayList<>();
                Set<String> listWithDuplicates = new HashSet<>();
                if (availableUnitAndFloor.size() > 0) {
                    for (FloorPlanPhotoPO floorPlanPhotoPO : availableUnitAndFloor) {
                        String floorNo = floorPlanPhotoPO.floorNo;
                        if (!StringUtil.isNullOrEmpty(floorNo)) {
                            floor.add(floorNo);
                            if (unitAndFloorPair.containsKey(floorNo)) {
                                unitAndFloorPair.get(floorNo).add(floorPlanPhotoPO.unitNo);
                            } else {
                                List<String> units = new ArrayList<>();
                                units.add(floorPlanPhotoPO.unitNo);
                                unitAndFloorPair.put(floorNo, units);
                            }
                        }
                    }
                    // Floors go through a HashSet to drop duplicates, so their order in the
                    // spinner does not follow the source list.
                    listWithDuplicates.addAll(floor);
                    // floorList is rebuilt only when there is floor data. If availableUnitAndFloor
                    // is empty, the old contents are kept and the floor-plan edit section is
                    // hidden.
                    floorList.clear();
                    floorList.add("");
                    floorList.addAll(listWithDuplicates);
                    // The floor-plan edit section is shown only in edit mode and only when floor
                    // data exists.
                    if (isInPhotoEditMode) {
                        viewGroupEditFloorPlan.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewGroupEditFloorPlan.setVisibility(View.GONE);
                }
            }

            @Override
            public String validateData() {
                return null;
            }

            @Override
            public boolean showNextPageArrow() {
                return StringUtil.isNullOrEmpty(validateData());
            }

            @Override
            public void afterPageLoaded() {
                // Loading the page and refreshing it do the same work.
                this.refreshPage();
            }
        }

        );
        return

                viewGroup;
    }

}
