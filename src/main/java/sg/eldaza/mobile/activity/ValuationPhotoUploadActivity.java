/*
 * Lets the user attach room-by-room photos to a valuation request and sends them to the server,
 * using a two-page pager whose swipe paging is turned off. The first page is a declaration with a
 * check box. The second holds ten photo grids, each backed by a PhotoAdapter whose list ends in an
 * upload placeholder, and the two check boxes mirror each other through the shared submitPhoto
 * flag. Photos already stored on the server are fetched once into the grids. New photos arrive
 * through onActivityResult from the camera, the gallery or the Dropbox chooser, and
 * submitPhotoForSrxValuationRequest uploads them at once, one request after another. The Done
 * button checks the required rooms, uploads anything still pending and then closes; the intent
 * must carry the request object under "ValuationRequest", because the photo requests read its id.
 */
package sg.eldaza.mobile.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dropbox.chooser.android.DbxChooser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.ActionsLinearLayout.ActionItem;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.ExpandableHeightGridView;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.SvePhotographPO;
import sg.eldaza.mobile.domain.Valuation_PhotoType;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import sg.eldaza.mobile.image.FileCache;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.tasks.MultipartRequest;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleTask;

/**
 * Implements the picker dialog's listener so that the camera file path chosen in the dialog is
 * stored here before the camera result comes back through onActivityResult.
 */
public class ValuationPhotoUploadActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {
	private ImageView imageViewBack;
	private TextView textViewTitle;
	private ActionsLinearLayout actionBar;
	/**
	 * One adapter per room grid. Each stays null until the photo page's refreshPage builds it, and
	 * that page's loadPage sets them all back to null while the server photos have not been merged
	 * yet.
	 */
	private PhotoAdapter externalViewFromLivingRoomsAdapter, exteriorAdapter, livingroomAdapter, diningRoomAdapter, kitchenAdapter, yardAdapter, storeRoomsAdapter, masterBedRoomsAdapter, toiletAdapter, BathRoomsAdapter;
	static final int REQUEST_CODE_CHOOSE_EXISTING = 11;
	static final int REQUEST_CODE_CREATE_NEW = 12;
	private ExpandableHeightGridView gridViewExterior,gridViewLivingRooms,gridViewExternalViewFromLivingRooms,gridViewDiningRooms,gridViewKitchen,gridViewYard,gridViewToilet,gridViewBathRooms,gridViewMasterBedRooms,gridViewStoreRooms;

	/**
	 * Tag key under which each page view stores its PageDataViewHandler. View.setTag(int, Object)
	 * requires a resource id as the key, so the pager's view id is reused purely as that id.
	 */
	private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;
	private CustomViewPager viewPagerPages;
	private TextView textViewColorfulHeader,textViewExterior,textViewLivingRoom,textViewKitchen,textViewBathRoom,textViewMasterBedRooms,textViewColorfulHeader2;
	private CheckBox chkSubmitPhotos1,chkSubmitPhotos2;
	/**
	 * Page views in pager order: index 0 is the declaration page and index 1 the photo page.
	 * getPageDataViewHandler indexes this list, and the Done/Next choice compares the current
	 * index against its last position.
	 */
	private final List<View> pages = new ArrayList<View>();
	/**
	 * Index of the page whose loadPage last ran; it starts at -1 so the very first finishUpdate
	 * always loads the page shown.
	 */
	private int currentPage = -1;
	private ImageLoader imageLoader;
	private String currentImagePath;
	/**
	 * Photo type of the grid whose placeholder was tapped last. The picker result comes back later
	 * in onActivityResult, which uses this value to choose the adapter that receives the new
	 * images.
	 */
	private char currentRoomPhoto;
	/**
	 * Links each grid ImageView to the item it currently shows. getView overwrites the entry when
	 * a cell is reused, so a thumbnail that finishes late can see that its view now belongs to
	 * another item; the weak keys let discarded views be collected.
	 */
	private Map<ImageView, ImageItem> imageMaps = Collections.synchronizedMap(new WeakHashMap<ImageView, ImageItem>());
	/**
	 * Thumbnail cache keyed by local file path. The background task in getView fills it, and
	 * onActivityResult removes the entry for a path when a new picture arrives for it.
	 */
	private final MemoryCache memoryCache = new MemoryCache();
	private XValuationRequestPo valuationRequestPo;
	private String valuationRequestId;
	/**
	 * Items for the upload chain. validateRequiredFields and onActivityResult both rebuild it from
	 * whole adapter lists, placeholders and server photos included, and findImageToUpload skips
	 * those kinds.
	 */
	private List<ImageItem> imageItemsToUpload;
	/**
	 * Shared state of both check boxes. loadSrxValuationRequest sends it as Yes or No, and the
	 * photo page restores its box from it on every refresh.
	 */
	private boolean submitPhoto = false;
	private ProgressDialog progressBar;
	/**
	 * Set once the server photos have been merged into the grids, so that a later loadPage on the
	 * photo page only redraws instead of resetting every adapter and fetching the photos again.
	 */
	private boolean photoLoaded = false;
	private int photoID=94;
	@Override
	int getRootLayout() {
		return R.layout.activity_valuation_photo_upload;
	}

	@Override
	void getParametersFromIntent() {
		// The caller must supply this extra; the photo load, upload and delete requests all read
		// its srxValuationRequestId.
		valuationRequestPo= (XValuationRequestPo) getIntent().getSerializableExtra("ValuationRequest");
	}

	@Override
	void setViews() {
		// The image loader and the upload list are created before the pager is set up, because the
		// page handlers and PhotoAdapter use both once the pager adapter starts building pages.
		imageLoader = new ImageLoader(this, "listing");
		imageItemsToUpload=new ArrayList<>();
		this.imageViewBack = (ImageView) findViewById(R.id.imageView_back);
		this.imageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		this.textViewTitle = (TextView) findViewById(R.id.textView_title);
		this.viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);
		this.actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
		this.actionBar.setBarColor(getResources().getColor(R.color.srxCirclesPostEditListing_actionBar));
		this.actionBar.setLabelColor(getResources().getColor(R.color.white));
		this.actionBar.setLabelBold(true);
		initializeViewPager();
	}
	/**
	 * Back closes with whatever result was set last: RESULT_CANCELED from initializeViewPager,
	 * unless an upload chain has since finished and set RESULT_OK.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	private void initializeViewPager(){
		// Leaving without Done, an upload or request 13 reports a cancel.
		setResult(RESULT_CANCELED);
		// Order matters here: the declaration page must be index 0 and the photo page index 1,
		// since refreshRestViewsExceptViewPager shows Done only on the last index.
		pages.clear();
		pages.add(initializeInfoPage());
        pages.add(initializePhotoPage());
		// With swiping off, the only way forward is the Next button, and it runs the current
		// page's validateData before moving.
		viewPagerPages.setPagingEnabled(false);
		viewPagerPages.setAdapter(new SimplePagerAdapter(pages){
			@Override
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);
				int currentItem = viewPagerPages.getCurrentItem();
				// finishUpdate runs after every pager update, so this test limits loadPage and
				// overrideTitle to the first layout and to real page changes. Example: moving from
				// 0 to 1 loads page 1 and sets currentPage to 1, and later updates while page 1 is
				// shown do nothing.
				if (currentPage == -1 || currentPage != currentItem) {
					getPageDataViewHandler(currentItem).loadPage();
					getPageDataViewHandler(currentItem).overrideTitle();
				}
				currentPage = currentItem;
			}
		});
		// These callbacks are left empty; page changes are handled in finishUpdate instead.
		viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
			}
		});
	}
	/**
	 * Builds the declaration page and tags it with a handler whose validateData always returns
	 * null, so the Next button never stops on this page.
	 */
	private View initializeInfoPage() {
		View returnView = View.inflate(this, R.layout.srx_valuation_photo_declaration, null);
		chkSubmitPhotos1=(CheckBox)returnView.findViewById(R.id.checkBoxSubmitPhotos);
		textViewColorfulHeader=(TextView)returnView.findViewById(R.id.textViewDiscountInfo);
		returnView.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
			@Override
			public String validateData() {
                return null;
			}
			@Override
			public void loadPage() {
				refreshPage();
			}

			@Override
			public void refreshPage() {
				textViewTitle.setText("Purchase SRX Valuation Report");
				textViewColorfulHeader.setText(Html.fromHtml("Upload these photos for a <font color='#EE0000'>faster valuation report</font> and it will auto <font color='#EE0000'>sync</font> to your listing in the future."));
				// The listener is replaced on each refresh. A click sets submitPhoto and copies
				// the state to the photo page's box; chkSubmitPhotos2 is assigned by
				// initializePhotoPage, which runs right after this page is built, so it exists by
				// the time a click can arrive.
				chkSubmitPhotos1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (chkSubmitPhotos1.isChecked()){
							submitPhoto=true;
							chkSubmitPhotos2.setChecked(true);
						}else {
							submitPhoto=false;
							chkSubmitPhotos2.setChecked(false);
						}
					}
				});
				// Rebuilds the action bar for the current page, which on this first page shows
				// Next.
				refreshRestViewsExceptViewPager();
			}

			@Override
			public void overrideTitle() {

			}

			@Override
			public void setTopRightAction(final TextView textViewRight) {
			}
		});
		return returnView;
	}

	/**
	 * Builds the photo page: it finds the ten grids, the room labels and the second check box,
	 * then tags the view with the handler that creates and fills the grids.
	 */
	private View initializePhotoPage(){
		View returnView = View.inflate(this, R.layout.srx_valuation_phot_upload, null);
		gridViewExterior=(ExpandableHeightGridView)returnView.findViewById(R.id.gridView_photos_exterior);
		gridViewLivingRooms=(ExpandableHeightGridView)returnView.findViewById(R.id.gridView_photos_living_rooms);
		gridViewExternalViewFromLivingRooms=(ExpandableHeightGridView)returnView.findViewById(R.id.gridView_photos_external_from_living_rooms);
		gridViewDiningRooms=(ExpandableHeightGridView)returnView.findViewById(R.id.gridView_photos_dining_rooms);
		gridViewKitchen=(ExpandableHeightGridView)returnView.findViewById(R.id.gridView_photos_kitchen_rooms);
		gridViewYard=(ExpandableHeightGridView)returnView.findViewById(R.id.gridView_yard);
		gridViewToilet=(ExpandableHeightGridView)returnView.findViewById(R.id.gridView_toilet_photo);
		gridViewBathRooms=(ExpandableHeightGridView)returnView.findViewById(R.id.gridView_bathroom_photo);
		gridViewMasterBedRooms=(ExpandableHeightGridView)returnView.findViewById(R.id.gridView_master_bedroom_photo);
		gridViewStoreRooms=(ExpandableHeightGridView)returnView.findViewById(R.id.gridView_store_room_photo);
		textViewExterior=(TextView) returnView.findViewById(R.id.textViewExterior);
		textViewLivingRoom=(TextView) returnView.findViewById(R.id.textViewLivingRoom);
		textViewKitchen=(TextView)returnView.findViewById(R.id.textViewKitchen);
		textViewBathRoom=(TextView)returnView.findViewById(R.id.textViewBathRoom);
		textViewMasterBedRooms=(TextView)returnView.findViewById(R.id.textViewMasterBedRoom);
		textViewColorfulHeader2=(TextView)returnView.findViewById(R.id.textViewDiscountInfo);
		chkSubmitPhotos2=(CheckBox)returnView.findViewById(R.id.checkBoxPhotoSubmission);
		returnView.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
			@Override
			public String validateData() {
                return null;
			}
			@Override
			public void loadPage() {
                // On the first visit every adapter is dropped so that refreshPage builds fresh
                // ones holding only the placeholder, and then the server is asked for existing
                // photos. Once photoLoaded is set, later visits only redraw.
                if (!photoLoaded) {
                    exteriorAdapter = null;
                    livingroomAdapter = null;
                    externalViewFromLivingRoomsAdapter = null;
                    diningRoomAdapter = null;
                    kitchenAdapter = null;
                    yardAdapter = null;
                    toiletAdapter = null;
                    BathRoomsAdapter = null;
                    masterBedRoomsAdapter = null;
                    storeRoomsAdapter = null;
                    // refreshPage has to run before loadSrxValuationRequestPhotos, because the
                    // response handler inserts into the adapters' lists and needs the adapters to
                    // exist.
                    refreshPage();
                    loadSrxValuationRequestPhotos();
                } else {
                    refreshPage();
                }
			}
			@Override
			public void refreshPage() {
                {
                    textViewTitle.setText("Purchase SRX Valuation Report");
                    textViewExterior.setText(Html.fromHtml("Exterior <font color='#EE0000'>*</font>"), TextView.BufferType.SPANNABLE);
                    textViewLivingRoom.setText(Html.fromHtml("Living Room <font color='#EE0000'>*</font>"), TextView.BufferType.SPANNABLE);
                    textViewKitchen.setText(Html.fromHtml("Kitchen<font color='#EE0000'>*</font> #"), TextView.BufferType.SPANNABLE);
                    textViewBathRoom.setText(Html.fromHtml("Bathroom <font color='#EE0000'>*</font>"), TextView.BufferType.SPANNABLE);
                    textViewMasterBedRooms.setText(Html.fromHtml("Master Bedroom <font color='#EE0000'>*</font>"));
                    textViewColorfulHeader2.setText(Html.fromHtml("Upload these photos for a <font color='#EE0000'>faster valuation report</font> and it will auto <font color='#EE0000'>sync</font> to your listing in the future."));
                    // Restores the box from submitPhoto, since the declaration page may have
                    // changed the flag before this page is shown.
                    chkSubmitPhotos2.setChecked(submitPhoto);
                    chkSubmitPhotos2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (chkSubmitPhotos2.isChecked()) {
                                submitPhoto = true;
                                chkSubmitPhotos1.setChecked(true);
                            } else {
                                submitPhoto = false;
                                chkSubmitPhotos1.setChecked(false);
                            }
                        }
                    });
                    // Each grid starts with the "upload photo" placeholder as its last item
                    if (exteriorAdapter == null) {
                        List<ImageItem> imageItems = new ArrayList<>();
                        // The placeholder is a FROM_RESOURCE item whose resource string is the
                        // drawable id. getView turns it back with Integer.parseInt, and tapping
                        // this item is what opens the photo picker.
                        imageItems.add(new ImageItem(sg.eldaza.mobile.domain.ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
                        // The photo type passed here is what the adapter copies into
                        // currentRoomPhoto when its placeholder is tapped, which later routes the
                        // picked images back to this grid.
                        exteriorAdapter = new PhotoAdapter(imageItems, ValuationPhotoUploadActivity.this, Valuation_PhotoType.Exterior);
                        gridViewExterior.setExpanded(true);
                        gridViewExterior.setAdapter(exteriorAdapter);
                        exteriorAdapter.notifyDataSetChanged();
                    } else {
                        // When the adapter already exists, only a redraw happens, so photos added
                        // earlier in the session are kept.
                        exteriorAdapter.notifyDataSetChanged();
                    }
                    if (livingroomAdapter == null) {
                        List<ImageItem> imageItems = new ArrayList<>();
                        imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
                        livingroomAdapter = new PhotoAdapter(imageItems, ValuationPhotoUploadActivity.this, Valuation_PhotoType.LivingRoom);
                        gridViewLivingRooms.setExpanded(true);
                        gridViewLivingRooms.setAdapter(livingroomAdapter);
                        livingroomAdapter.notifyDataSetChanged();
                    } else {
                        livingroomAdapter.notifyDataSetChanged();
                    }
                    if (externalViewFromLivingRoomsAdapter == null) {
                        List<ImageItem> imageItems = new ArrayList<>();
                        imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
                        externalViewFromLivingRoomsAdapter = new PhotoAdapter(imageItems, ValuationPhotoUploadActivity.this, Valuation_PhotoType.ExternalViewFromLivingRoom);
                        gridViewExternalViewFromLivingRooms.setExpanded(true);
                        gridViewExternalViewFromLivingRooms.setAdapter(externalViewFromLivingRoomsAdapter);
                        externalViewFromLivingRoomsAdapter.notifyDataSetChanged();
                    } else {
                        externalViewFromLivingRoomsAdapter.notifyDataSetChanged();
                    }
                    if (diningRoomAdapter == null) {
                        List<ImageItem> imageItems = new ArrayList<>();
                        imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
                        diningRoomAdapter = new PhotoAdapter(imageItems, ValuationPhotoUploadActivity.this, Valuation_PhotoType.DiningRoom);
                        gridViewDiningRooms.setExpanded(true);
                        gridViewDiningRooms.setAdapter(diningRoomAdapter);
                        diningRoomAdapter.notifyDataSetChanged();
                    } else {
                        diningRoomAdapter.notifyDataSetChanged();
                    }
                    if (kitchenAdapter == null) {
                        List<ImageItem> imageItems = new ArrayList<>();
                        imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
                        kitchenAdapter = new PhotoAdapter(imageItems, ValuationPhotoUploadActivity.this, Valuation_PhotoType.Kitchen);
                        gridViewKitchen.setExpanded(true);
                        gridViewKitchen.setAdapter(kitchenAdapter);
                        kitchenAdapter.notifyDataSetChanged();
                    } else {
                        kitchenAdapter.notifyDataSetChanged();
                    }
                    if (yardAdapter == null) {
                        List<ImageItem> imageItems = new ArrayList<>();
                        imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
                        yardAdapter = new PhotoAdapter(imageItems, ValuationPhotoUploadActivity.this, Valuation_PhotoType.Yard);
                        gridViewYard.setExpanded(true);
                        gridViewYard.setAdapter(yardAdapter);
                        yardAdapter.notifyDataSetChanged();
                    } else {
                        yardAdapter.notifyDataSetChanged();
                    }
                    if (toiletAdapter == null) {
                        List<ImageItem> imageItems = new ArrayList<>();
                        imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
                        toiletAdapter = new PhotoAdapter(imageItems, ValuationPhotoUploadActivity.this, Valuation_PhotoType.Toilet);
                        gridViewToilet.setExpanded(true);
                        gridViewToilet.setAdapter(toiletAdapter);
                        toiletAdapter.notifyDataSetChanged();
                    } else {
                        toiletAdapter.notifyDataSetChanged();
                    }
                    if (BathRoomsAdapter == null) {
                        List<ImageItem> imageItems = new ArrayList<>();
                        imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
                        BathRoomsAdapter = new PhotoAdapter(imageItems, ValuationPhotoUploadActivity.this, Valuation_PhotoType.Bathroom);
                        gridViewBathRooms.setExpanded(true);
                        gridViewBathRooms.setAdapter(BathRoomsAdapter);
                        BathRoomsAdapter.notifyDataSetChanged();
                    } else {
                        BathRoomsAdapter.notifyDataSetChanged();
                    }
                    if (masterBedRoomsAdapter == null) {
                        List<ImageItem> imageItems = new ArrayList<>();
                        imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
                        masterBedRoomsAdapter = new PhotoAdapter(imageItems, ValuationPhotoUploadActivity.this, Valuation_PhotoType.BedRoom);
                        gridViewMasterBedRooms.setExpanded(true);
                        gridViewMasterBedRooms.setAdapter(masterBedRoomsAdapter);
                        masterBedRoomsAdapter.notifyDataSetChanged();
                    } else {
                        masterBedRoomsAdapter.notifyDataSetChanged();
                    }
                    if (storeRoomsAdapter == null) {
                        List<ImageItem> imageItems = new ArrayList<>();
                        imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));
                        storeRoomsAdapter = new PhotoAdapter(imageItems, ValuationPhotoUploadActivity.this, Valuation_PhotoType.StoreRoom);
                        gridViewStoreRooms.setExpanded(true);
                        gridViewStoreRooms.setAdapter(storeRoomsAdapter);
                        storeRoomsAdapter.notifyDataSetChanged();
                    } else {
                        storeRoomsAdapter.notifyDataSetChanged();
                    }
                    // Rebuilds the action bar; on this last page it shows Done.
                    refreshRestViewsExceptViewPager();
                }
			}
            public void updateRequiredTitle(){
            }
			@Override
			public void overrideTitle() {
			}

			@Override
			public void setTopRightAction(TextView textViewRight) {
			}
		});
		return returnView;
	}



	/**
	 * Builds exactly one action: Done when the current index is the last one, Next otherwise. With
	 * two pages, index 1 gets Done and index 0 gets Next.
	 */
	private void refreshRestViewsExceptViewPager() {
		List<ActionItem> actionItems = new ArrayList<ActionItem>();
		if (viewPagerPages.getCurrentItem() >= pages.size() - 1) {
				actionItems.add(new ActionItem(null, "Done", true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Done runs in stages: the page's own validation, then the required-room
						// check using the second check box, then the upload of pending items, and
						// finally finish.
						int currentItem = viewPagerPages.getCurrentItem();
						String message = getPageDataViewHandler(currentItem).validateData();
						if (StringUtil.isNullOrEmpty(message)){
							// validateRequiredFields also rebuilds imageItemsToUpload, so the size
							// test below depends on this call happening first.
							if(validateRequiredFields(chkSubmitPhotos2.isChecked())) {
								// The list holds whole adapter lists including placeholders, so it
								// is non-empty whenever any room has a photo. When it is empty the
								// activity finishes without touching the result, leaving
								// RESULT_CANCELED unless an earlier upload set RESULT_OK.
								if (imageItemsToUpload.size() > 0) {
									submitPhotoForSrxValuationRequest(new UploadPhotosInterface() {
										@Override
										public void onUploadSuccessfully() {
											setResult(RESULT_OK);
											finish();
										}
									});
								} else {
									finish();
								}
							}else{
								// Reached only after validateRequiredFields has shown its
								// room-specific alert and returned false, so this summary dialog
								// is shown as well.
								UIUtil.getAlertDialog(ValuationPhotoUploadActivity.this,"AgentConnect","Update these Photos for Faster Valuation Report.  \nTitle Deed, Site Map, Floor Map,\nExterior, Living Room, Kitchen,\nBathroom, Bedroom").show();
							}
						} else {
							UIUtil.getAlertDialogWithoutTitle(ValuationPhotoUploadActivity.this,message).show();
						}
					}
				}));
		} else {
			actionItems.add(new ActionItem(null, getString(R.string.next), true, new OnClickListener() {
				@Override
				public void onClick(View v) {
					int currentItem = viewPagerPages.getCurrentItem();
					String message = getPageDataViewHandler(currentItem).validateData();
					if (StringUtil.isNullOrEmpty(message)) {
						// Advances with animation; finishUpdate then loads the next page, and its
						// refresh switches the bar to Done.
						viewPagerPages.setCurrentItem(currentItem + 1, true);
					} else {
						UIUtil.getAlertDialogWithoutTitle(ValuationPhotoUploadActivity.this, message).show();
					}
				}
			}));
		}
		if (actionItems.size() <= 0) {
			this.actionBar.setVisibility(View.GONE);
		} else {
			this.actionBar.setActionItems(actionItems);
			this.actionBar.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor));
			this.actionBar.drawActionBar();
			this.actionBar.setVisibility(View.VISIBLE);
		}
	}
    @Override
	public void onClickCamera(String path) {
		// Called by the picker dialog before the camera starts; onActivityResult reads the picture
		// from this path when the camera result arrives.
		this.currentImagePath=path;
		System.out.println("currentImagePath "+currentImagePath);
	}
	/**
	 * Sends the request id and the photo-discount choice, Yes when submitPhoto is set and No
	 * otherwise, and closes with RESULT_OK once the response arrives.
	 */
	private void loadSrxValuationRequest(String requestId) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadSrxValuationRequest");
		parameters.put("requestId", requestId);
		parameters.put("wantsPhotoDiscount", (submitPhoto?"Yes":"No"));
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent", parameters, "request",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject jsonObject) throws Exception {
						setResult(RESULT_OK);
						finish();
                    }
                }).setCloseWhenError(false).setCheckResponse(true).execute();
	}
	/**
	 * Rebuilds imageItemsToUpload from every room whose list holds more than the placeholder,
	 * meaning a size above 1. With checkStatus set, exterior, living room, kitchen, bathroom and
	 * bedroom are required: the first one missing shows an alert and returns false. Without it,
	 * empty rooms are skipped and the result is always true. Example: exterior holds 2 photos plus
	 * the placeholder (size 3) and living room only the placeholder; with checkStatus true, the 3
	 * exterior items are added, then the living room alert appears and false is returned.
	 */
	private boolean validateRequiredFields(Boolean checkStatus){
		System.out.println("validateRequiredFields");
		imageItemsToUpload=new ArrayList<>();
		// The exterior and living room adapters are used without a null check. They exist here
		// because Done appears only on the photo page, after its refreshPage has built them.
		if(exteriorAdapter.imageItems!=null && exteriorAdapter.imageItems.size()>1){
			imageItemsToUpload.addAll(exteriorAdapter.imageItems);
		}else{
			if(checkStatus){
				UIUtil.getAlertDialog(ValuationPhotoUploadActivity.this,null,"Please Add Photo For Exterior Area").show();
				return false;
			}
		}
		if(livingroomAdapter.imageItems!=null && livingroomAdapter.imageItems.size()>1){
			imageItemsToUpload.addAll(livingroomAdapter.imageItems);
		}else{
			if(checkStatus){
				UIUtil.getAlertDialog(ValuationPhotoUploadActivity.this,null,"Please Add Photo For Living Room ").show();
				return false;
			}
		}
		if(kitchenAdapter!=null && kitchenAdapter.imageItems.size()>1){
			imageItemsToUpload.addAll(kitchenAdapter.imageItems);
		}else{
			if(checkStatus){
				UIUtil.getAlertDialog(ValuationPhotoUploadActivity.this,null,"Please Add Photo For Kitchen Room ").show();
				return false;
			}
		}
		if(BathRoomsAdapter!=null && BathRoomsAdapter.imageItems.size()>1){
			imageItemsToUpload.addAll(BathRoomsAdapter.imageItems);
		}else{
			if(checkStatus){
				UIUtil.getAlertDialog(ValuationPhotoUploadActivity.this,null,"Please Add Photo For Bath Room ").show();
				return false;
			}
		}
		if(masterBedRoomsAdapter!=null && masterBedRoomsAdapter.imageItems.size()>1){
			imageItemsToUpload.addAll(masterBedRoomsAdapter.imageItems);
		}else{
			if(checkStatus){
				UIUtil.getAlertDialog(ValuationPhotoUploadActivity.this,null,"Please Add Photo For Bed Room ").show();
				return false;
			}
		}
		// The remaining five rooms are optional: their photos are collected when present but never
		// block submission.
		if(externalViewFromLivingRoomsAdapter!=null && externalViewFromLivingRoomsAdapter.imageItems.size()>1){
			imageItemsToUpload.addAll(externalViewFromLivingRoomsAdapter.imageItems);
		}
		if(toiletAdapter!=null && toiletAdapter.imageItems.size()>1){
			imageItemsToUpload.addAll(toiletAdapter.imageItems);
		}
		if(diningRoomAdapter!=null && diningRoomAdapter.imageItems.size()>1){
			imageItemsToUpload.addAll(diningRoomAdapter.imageItems);
		}
		if(yardAdapter!=null && yardAdapter.imageItems.size()>1){
			imageItemsToUpload.addAll(yardAdapter.imageItems);
		}
		if(storeRoomsAdapter!=null && storeRoomsAdapter.imageItems.size()>1){
			imageItemsToUpload.addAll(storeRoomsAdapter.imageItems);
		}
		return true;
	}
	/**
	 * True only when the shared storage state is MEDIA_MOUNTED. The Dropbox branch of the upload
	 * checks it before writing the downloaded copy.
	 */
	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}
	/* Checks if external storage is available to at least read */
	public boolean isExternalStorageReadable() {
		// Read-only mounts also count as readable here.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}
	// Uploads pending items one at a time; each successful upload triggers the next one.
	private void submitPhotoForSrxValuationRequest(final UploadPhotosInterface uploadPhotosInterface) {
		// A new Volley queue is created on each call, and each successful response calls this
		// method again. A chain with N pending items therefore makes N+1 calls, and the last one
		// finds nothing and runs the callback.
		RequestQueue queue = Volley.newRequestQueue(this);
		// findImageToUpload returns the first local item that is not yet flagged, following the
		// order of imageItemsToUpload.
		final ImageItem itemToUpload=findImageToUpload();
		System.out.println("itemToUpload "+itemToUpload);
		if(itemToUpload!=null) {
			// Flagged at once so another chain does not pick the same item; a failure clears it.
			itemToUpload.isUploaded = true;
			// The user id is read once and captured by the request built below.
			String userId = UserDao.getUserId(this);
			// Dropbox items are links, so the image is downloaded, re-encoded to a local JPEG and
			// then sent as a file. Camera and gallery items are sent straight from their own file.
			if(itemToUpload.imageItemType== ImageItemType.FROM_DROPOX) {
				URL url = null;
				try {
					url = new URL(itemToUpload.resource);
		// DownloadImageTask fetches the link on a background thread and delivers the bitmap, or
		// null, to this callback on the UI thread.
		new DownloadImageTask(new OnTaskCompleted() {
			@Override
			public void onTaskCompleted(Bitmap bitmap) {
				// A null bitmap ends the chain here: the flag is cleared so that a later chain can
				// retry the item, and no further items are sent.
				if (bitmap == null) {
					Log.e("IMAGE_ERROR","Imagelodater get bitmap not working");
					itemToUpload.isUploaded = false;
					UIUtil.getAlertDialog(ValuationPhotoUploadActivity.this, null,"Image loader get bitmap not working ").show();
				}else {
					if (isExternalStorageWritable()) {
						System.out.println("Writable");
						String root = Environment.getExternalStorageDirectory().toString();
						// The copy goes into an "agentconnect" folder at the external storage
						// root. mkdirs returns false when the folder already exists, and that
						// result is not used; only the file's existence is checked afterwards.
						File myDir = new File(root + "/agentconnect");
						Boolean directorycreated = myDir.mkdirs();
						// The file is named from_dropbox_ plus a yyyyMMdd_HHmmss timestamp. The US
						// locale keeps the digits ASCII whatever language the device uses.
						String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
						String imageFileName = "from_dropbox_" + timeStamp + ".jpg";
						File file = new File(myDir, imageFileName);
						try {
							FileOutputStream out = new FileOutputStream(file);
							// JPEG quality 90 out of 100. The stream is flushed and closed before
							// the file is checked and sent.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
							out.flush();
							out.close();
						if(file.exists()){
							System.out.println("File image "+file);
							Map<String, String> parameters = new HashMap<String, String>();
							parameters.put("action", "submitPhotoForSrxValuationRequest");
							parameters.put("requestId", valuationRequestPo.srxValuationRequestId);
							// String.valueOf turns the one-character photo type, set in
							// onActivityResult, into a one-character string.
							parameters.put("type", String.valueOf(itemToUpload.photoType));
							parameters.put("userId", userId);
							String url=PackageUtil.getBaseUrl(ValuationPhotoUploadActivity.this) + "/common/sveMobile.agent";
							// The multipart request carries the file together with the form
							// parameters. An error clears the flag and stops the chain with an
							// alert, and a success re-enters this method for the next item.
							MultipartRequest rr = new MultipartRequest(ValuationPhotoUploadActivity.this,url, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// After a failure the callback is not called, so Done's finish
									// does not happen and the user stays on the page.
									System.out.println("error "+error.toString());
									itemToUpload.isUploaded = false;
									UIUtil.getAlertDialog(ValuationPhotoUploadActivity.this, null,"UploadFailed ").show();
								}
							}, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									System.out.println("response  "+response.toString());
									itemToUpload.isUploaded = true;
									// The chain continues only on success, so items are sent
									// strictly one after another and never in parallel.
									submitPhotoForSrxValuationRequest(uploadPhotosInterface);
								}
							}, file, parameters);
							queue.add(rr);
						}else{
							itemToUpload.isUploaded = false;
							UIUtil.getAlertDialog(ValuationPhotoUploadActivity.this, null,"File Creation failed ").show();
						}
					} catch (Exception e) {
						// Any exception while writing or sending clears the flag, so the item
						// stays pending for a later chain.
						e.printStackTrace();
						itemToUpload.isUploaded = false;
						UIUtil.getAlertDialog(ValuationPhotoUploadActivity.this, null,"UploadFailed ").show();
					}
					} else {
						// Without mounted storage the copy cannot be written, so the item goes
						// back to pending and an alert is shown.
						itemToUpload.isUploaded = false;
						UIUtil.getAlertDialog(ValuationPhotoUploadActivity.this, null,"Unable File Creation ").show();
					}
				}
			}
		}).execute(url);
				} catch (MalformedURLException e) {
					// A link that is not a valid URL only clears the flag; no alert is shown and
					// the callback does not run.
					e.printStackTrace();
					itemToUpload.isUploaded = false;
				}
			}else {
				// Camera and gallery items store a path string. Uri.parse wraps it, and
				// getRealPathFromURI turns it back into the file that is sent.
				Uri uri = Uri.parse(itemToUpload.resource);
				File file = new File(getRealPathFromURI(uri));
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("action", "submitPhotoForSrxValuationRequest");
				parameters.put("requestId", valuationRequestPo.srxValuationRequestId);
				parameters.put("type", String.valueOf(itemToUpload.photoType));
				parameters.put("userId", userId);
				String url = PackageUtil.getBaseUrl(ValuationPhotoUploadActivity.this) + "/common/sveMobile.agent";
				MultipartRequest rr = new MultipartRequest(ValuationPhotoUploadActivity.this, url, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("error " + error.toString());
						itemToUpload.isUploaded = false;
						UIUtil.getAlertDialog(ValuationPhotoUploadActivity.this, null, "UploadFailed ").show();
					}
				}, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response  " + response.toString());
						itemToUpload.isUploaded = true;
						submitPhotoForSrxValuationRequest(uploadPhotosInterface);
					}
				}, file, parameters);
				queue.add(rr);
			}
		}else{
			// Nothing is left to send, so the caller's callback runs. onUploadSuccessfully
			// therefore means that no pending item remains, not that this particular call sent
			// anything.
			uploadPhotosInterface.onUploadSuccessfully();
		}
	}
	/**
	 * Queries the content resolver for the URI. When no cursor comes back it falls back to the
	 * URI's own path; otherwise it returns the MediaStore DATA column of the first row, the file
	 * path the media store recorded.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
		if (cursor == null) {
			return contentUri.getPath();
		} else {
			// Only the first row is read, and the cursor is closed before the path is returned.
			cursor.moveToFirst();
			int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			String doc_id = cursor.getString(index);
			cursor.close();
			return doc_id;
		}
	}

	/**
	 * Builds a bitmap for an item. Camera and gallery files, and Dropbox items with a positive
	 * angle, are decoded through ImageUtil.decodeFile with 2000, 2000 size arguments and rotated
	 * by the item's angle. An unrotated Dropbox item is fetched through the image loader by its
	 * link, and any other type returns null.
	 */
	private Bitmap generateAndHandleImage(final ImageItem itemToUpload) {
		Bitmap bitmap=null;
		if(itemToUpload.imageItemType==ImageItemType.FROM_CAMERA || itemToUpload.imageItemType==ImageItemType.FROM_LIBRARY){
			File imageFile=new File(itemToUpload.resource);
			bitmap=ImageUtil.RotateBitmap(ImageUtil.decodeFile(imageFile, ValuationPhotoUploadActivity.this, 2000, 2000),itemToUpload.angle);
		}else if(itemToUpload.imageItemType==ImageItemType.FROM_DROPOX){
			if(itemToUpload.angle>0){
				File imageFile=new File(itemToUpload.resource);
				bitmap=ImageUtil.RotateBitmap(ImageUtil.decodeFile(imageFile, ValuationPhotoUploadActivity.this, 2000, 2000),itemToUpload.angle);
			}else{
				bitmap = imageLoader.getBitmap(itemToUpload.resource);
			}
			if (bitmap == null) {
				Log.e("IMAGE_ERROR","Imagelodater get bitmap not working");
			}
		}
		return bitmap;
	}

	/**
	 * Scans in list order and returns the first item that is neither a placeholder nor a server
	 * photo and is not flagged as uploaded. Null means nothing is pending, which is also the
	 * answer for a null list. Example: for [server, camera (flagged), gallery, placeholder], it
	 * returns the gallery item.
	 */
	private ImageItem findImageToUpload(){
		if(imageItemsToUpload!=null){
			for(ImageItem tempItem:imageItemsToUpload){
				if(tempItem.imageItemType!= ImageItemType.FROM_RESOURCE && tempItem.imageItemType!= ImageItemType.FROM_SERVER){
					if(!tempItem.isUploaded){
						return tempItem;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Receives the bitmap decoded by DownloadImageTask, or null when the download or the decode
	 * failed.
	 */
	public interface OnTaskCompleted {
		 void onTaskCompleted(final Bitmap bitmap);
	}
	/**
	 * Grid adapter for one room. It copies the list it is given, and the activity then edits
	 * adapter.imageItems directly and calls notifyDataSetChanged. New items are always inserted at
	 * size-1, so the placeholder stays last.
	 */
	private class PhotoAdapter extends SimpleBaseAdapter {
		List<ImageItem> imageItems;
		Context photo_context;
		private char currentPhotoType;
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics =new DisplayMetrics();
		float possiblecovertView = 0;
		public PhotoAdapter(List<ImageItem> imageItems, Context context,char photoType) {
			this.photo_context=context;
			this.imageItems = new ArrayList<ImageItem>();
			this.imageItems.addAll(imageItems);
			this.currentPhotoType=photoType;
			display.getMetrics(outMetrics);
			float density  = getResources().getDisplayMetrics().density;
			// Cell size in dp: the screen width in dp, minus 12, divided by 4. Example: a 1080 px
			// wide screen at density 3 is 360 dp, so (360 - 12) / 4 = 87 dp per cell.
			possiblecovertView= ((outMetrics.widthPixels/density) -12 )/4 ;
		}
		@Override
		public int getCount() {
			return imageItems==null ? 0 : imageItems.size();
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// New cells are made square. The cell size less 8 dp is converted to pixels with the
			// system display metrics; with the 87 dp example, 79 dp becomes 237 px at density 3.
			if (convertView == null) {
				convertView = View.inflate(ValuationPhotoUploadActivity.this, R.layout.srx_valaution_photo_row, null);
				Resources r = Resources.getSystem();
				float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,possiblecovertView - 8, r.getDisplayMetrics());
				convertView.setLayoutParams(new AbsListView.LayoutParams((int)px,(int)px));
			}
			final ImageItem imageItem = imageItems.get(position);
			final ImageView holder = (ImageView) convertView.findViewById(R.id.imageViewValuationPhoto);
			final ImageView imageViewDelete = (ImageView) convertView.findViewById(R.id.imageViewDelete);
			// The link is recorded before any asynchronous load starts, so the thumbnail task can
			// check that the view still shows this item.
			imageMaps.put(holder, imageItem);
			// Local files get a rotated thumbnail, built in the background unless it is already
			// cached. The delete icon is shown for every real photo and hidden for the
			// placeholder.
			if (imageItem.imageItemType == ImageItemType.FROM_CAMERA || imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
				final Bitmap cachedBitmap = memoryCache.get(imageItem.resource);
				if (cachedBitmap == null) {
					new SimpleTask(ValuationPhotoUploadActivity.this) {
						private Bitmap bitmap;
						@Override
						protected void inTask() throws Exception {
							// The thumbnail is requested at 145 by 100 dp converted to pixels,
							// then rotated by the angle that was read for the file when it was
							// added.
							bitmap = ImageUtil.getThumbnailFromFile((int) PackageUtil.dpToPixels(ValuationPhotoUploadActivity.this, 145), (int) PackageUtil.dpToPixels(ValuationPhotoUploadActivity.this, 100), imageItem.resource);
							bitmap=ImageUtil.RotateBitmap(bitmap,imageItem.angle);
							memoryCache.put(imageItem.resource,bitmap);
						}
						@Override
						protected void afterTask() throws Exception {
							// Only apply if the view has not been recycled for another item
							if (holder != null && imageMaps.containsKey(holder) && imageItem == imageMaps.get(holder)) {
								holder.setImageBitmap(bitmap);
							}
						}
					}.setShowProgressBar(false).execute();
				}else{
					holder.setImageBitmap(cachedBitmap);
				}
				imageViewDelete.setVisibility(View.VISIBLE);
			}else if(imageItem.imageItemType == ImageItemType.FROM_RESOURCE){
				imageLoader.cancelLoadImage(holder);
				imageViewDelete.setVisibility(View.INVISIBLE);
				holder.setImageResource(Integer.parseInt(imageItem.resource));
			}else if(imageItem.imageItemType== ImageItemType.FROM_DROPOX){
				imageViewDelete.setVisibility(View.VISIBLE);
				// Dropbox items show their 200x200 thumbnail link rather than the full image, with
				// spaces encoded as %20.
				imageLoader.DisplayImage(imageItem.thumbnail.replaceAll(" ", "%20"), holder);
			}else if(imageItem.imageItemType== ImageItemType.FROM_SERVER){
				imageViewDelete.setVisibility(View.VISIBLE);
				imageLoader.cancelLoadImage(holder);
				// Server photos load from their URL, with spaces replaced by %20.
				imageLoader.DisplayImage(imageItem.resource.replaceAll(" ", "%20"), holder);
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the placeholder opens the picker, and only while external storage is
					// mounted; tapping a real photo does nothing.
					if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
						if (!Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
							UIUtil.getAlertDialog(ValuationPhotoUploadActivity.this, getString(R.string.error),
									getString(R.string.externalStorageNotMounted)).show();
						}else {
							// Stored before the dialog opens, because the result arrives later in
							// onActivityResult, which routes by this value.
							currentRoomPhoto = currentPhotoType;
							new PhotoPickerDialog(ValuationPhotoUploadActivity.this,ValuationPhotoUploadActivity.this).show();
						}
					}
				}
			});
			imageViewDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Server photos carry their record and are deleted on the server first. Local
					// photos are removed from the list straight away.
					if(imageItem.srxValautionPhotoPO!=null){
						Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("action", "deleteSrxValuationRequestPhoto");
						parameters.put("requestId", valuationRequestPo.srxValuationRequestId);
						parameters.put("photoId", imageItem.srxValautionPhotoPO.id);
						new SimpleRequestResponseTask(ValuationPhotoUploadActivity.this,
								PackageUtil.getBaseUrl(ValuationPhotoUploadActivity.this) + "/common/sveMobile.agent", parameters, "photos",
								new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
									@Override
									public void handleResponse(JSONObject jsonObject) throws Exception {
										System.out.println("return "+jsonObject.toString());
										// Removes the position captured when the cell was bound,
										// and only after the server has answered.
										imageItems.remove(position);
										notifyDataSetChanged();
									}
								}).setCloseWhenError(false).setCheckResponse(false).execute();
					}else{
						// Removing a local item here also keeps it out of later uploads, because
						// imageItemsToUpload is rebuilt from these lists.
						imageItems.remove(position);
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
	}
	/**
	 * Fetches the stored photos of the request and inserts each one as a FROM_SERVER item before
	 * the placeholder of its grid. A response with an Error key changes nothing and leaves
	 * photoLoaded false.
	 */
	private void loadSrxValuationRequestPhotos(){
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadSrxValuationRequestPhotos");
		parameters.put("requestId", valuationRequestPo.srxValuationRequestId);
		new SimpleRequestResponseTask(ValuationPhotoUploadActivity.this,
				PackageUtil.getBaseUrl(ValuationPhotoUploadActivity.this) + "/common/sveMobile.agent", parameters, "photos",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject jsonObject) throws Exception {
						if(!jsonObject.has("Error")){
							Type listType = new TypeToken<List<SvePhotographPO>>() {}.getType();
							// Each room arrives as a JSON list string inside "photos", and Gson
							// parses it into SvePhotographPO records. getString requires every one
							// of the ten keys to be present.
							List<SvePhotographPO> exteriorPhotos =new Gson().fromJson(jsonObject.getJSONObject("photos").getString("exteriorPhotos"), listType);
							List<SvePhotographPO> livingRoomPhoto = new Gson().fromJson(jsonObject.getJSONObject("photos").getString("livingRoomPhotos"), listType);
							List<SvePhotographPO> externalViewPhoto = new Gson().fromJson(jsonObject.getJSONObject("photos").getString("externalViewFromLivingRoomPhotos"), listType);
							List<SvePhotographPO> diningroomPhoto = new Gson().fromJson(jsonObject.getJSONObject("photos").getString("diningroomPhotos"), listType);
							List<SvePhotographPO> kitchenPhoto = new Gson().fromJson(jsonObject.getJSONObject("photos").getString("kitchenPhotos"), listType);
							List<SvePhotographPO> yardPhoto = new Gson().fromJson(jsonObject.getJSONObject("photos").getString("yardPhotos"), listType);
							List<SvePhotographPO> toiletPhoto = new Gson().fromJson(jsonObject.getJSONObject("photos").getString("toiletPhotos"), listType);
							List<SvePhotographPO> bathroomPhoto = new Gson().fromJson(jsonObject.getJSONObject("photos").getString("bathroomPhotos"), listType);
							List<SvePhotographPO> bedroomPhoto = new Gson().fromJson(jsonObject.getJSONObject("photos").getString("bedroomPhotos"), listType);
							List<SvePhotographPO> storeRoomPhoto = new Gson().fromJson(jsonObject.getJSONObject("photos").getString("storeroomPhotos"), listType);
							if(exteriorPhotos!=null && exteriorPhotos.size()>0){
								List<ImageItem> tempExteriorImageItems=exteriorAdapter.imageItems;
								for(SvePhotographPO po:exteriorPhotos){
									// findImageToUpload skips FROM_SERVER items, so photos that
									// come from the server are never sent again.
									ImageItem imageItem=new ImageItem(ImageItemType.FROM_SERVER,po.url,po,0,"",true);
									// Inserting at size-1 keeps the placeholder last. Starting
									// from the placeholder alone (size 1), the first photo goes to
									// index 0, the second to index 1, and the placeholder ends at
									// index 2.
									tempExteriorImageItems.add(tempExteriorImageItems.size()-1,imageItem);
								}
							}
							if(livingRoomPhoto!=null && livingRoomPhoto.size()>0){
								List<ImageItem> tempExteriorImageItems=livingroomAdapter.imageItems;
								for(SvePhotographPO po:livingRoomPhoto){
									ImageItem imageItem=new ImageItem(ImageItemType.FROM_SERVER,po.url,po,0,"",true);
									tempExteriorImageItems.add(tempExteriorImageItems.size()-1,imageItem);
								}
							}
							if(externalViewPhoto!=null && externalViewPhoto.size()>0){
								List<ImageItem> tempExteriorImageItems=externalViewFromLivingRoomsAdapter.imageItems;
								for(SvePhotographPO po:externalViewPhoto){
									ImageItem imageItem=new ImageItem(ImageItemType.FROM_SERVER,po.url,po,0,"",true);
									tempExteriorImageItems.add(tempExteriorImageItems.size()-1,imageItem);
								}
							}
							if(diningroomPhoto!=null && diningroomPhoto.size()>0){
								List<ImageItem> tempExteriorImageItems=diningRoomAdapter.imageItems;
								for(SvePhotographPO po:diningroomPhoto){
									ImageItem imageItem=new ImageItem(ImageItemType.FROM_SERVER,po.url,po,0,"",true);
									tempExteriorImageItems.add(tempExteriorImageItems.size()-1,imageItem);
								}
							}
							if(kitchenPhoto!=null && kitchenPhoto.size()>0){
								List<ImageItem> tempExteriorImageItems=kitchenAdapter.imageItems;
								for(SvePhotographPO po:kitchenPhoto){
									ImageItem imageItem=new ImageItem(ImageItemType.FROM_SERVER,po.url,po,0,"",true);
									tempExteriorImageItems.add(tempExteriorImageItems.size()-1,imageItem);
								}
							}
							if(yardPhoto!=null && yardPhoto.size()>0){
								List<ImageItem> tempExteriorImageItems=yardAdapter.imageItems;
								for(SvePhotographPO po:yardPhoto){
									ImageItem imageItem=new ImageItem(ImageItemType.FROM_SERVER,po.url,po,0,"",true);
									tempExteriorImageItems.add(tempExteriorImageItems.size()-1,imageItem);
								}
							}
							if(toiletPhoto!=null && toiletPhoto.size()>0){
								List<ImageItem> tempExteriorImageItems=toiletAdapter.imageItems;
								for(SvePhotographPO po:toiletPhoto){
									ImageItem imageItem=new ImageItem(ImageItemType.FROM_SERVER,po.url,po,0,"",true);
									tempExteriorImageItems.add(tempExteriorImageItems.size()-1,imageItem);
								}
							}
							if(bathroomPhoto!=null && bathroomPhoto.size()>0){
								List<ImageItem> tempExteriorImageItems=BathRoomsAdapter.imageItems;
								for(SvePhotographPO po:bathroomPhoto){
									ImageItem imageItem=new ImageItem(ImageItemType.FROM_SERVER,po.url,po,0,"",true);
									tempExteriorImageItems.add(tempExteriorImageItems.size()-1,imageItem);
								}
							}
							if(bedroomPhoto!=null && bedroomPhoto.size()>0){
								List<ImageItem> tempExteriorImageItems=masterBedRoomsAdapter.imageItems;
								for(SvePhotographPO po:bedroomPhoto){
									ImageItem imageItem=new ImageItem(ImageItemType.FROM_SERVER,po.url,po,0,"",true);
									tempExteriorImageItems.add(tempExteriorImageItems.size()-1,imageItem);
								}
							}
							if(storeRoomPhoto!=null && storeRoomPhoto.size()>0){
								List<ImageItem> tempExteriorImageItems=storeRoomsAdapter.imageItems;
								for(SvePhotographPO po:storeRoomPhoto){
									ImageItem imageItem=new ImageItem(ImageItemType.FROM_SERVER,po.url,po,0,"",true);
									tempExteriorImageItems.add(tempExteriorImageItems.size()-1,imageItem);
								}
							}
							// Marks the merge as done and redraws the current page, so the
							// adapters show the new items.
							photoLoaded=true;
							getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
						}
					}
				}).setCloseWhenError(false).setCheckResponse(false).execute();
	}
	/**
	 * Deletes one server photo of this request by its id and redraws the current page when the
	 * answer arrives. The adapter's delete icon sends the same action in its own handler.
	 */
	private void deleteSrxValuationRequestPhoto(String photoId){
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "deleteSrxValuationRequestPhoto");
		parameters.put("requestId", valuationRequestPo.srxValuationRequestId);
		parameters.put("photoId", photoId);
		new SimpleRequestResponseTask(ValuationPhotoUploadActivity.this,
				PackageUtil.getBaseUrl(ValuationPhotoUploadActivity.this) + "/common/sveMobile.agent", parameters, "photos",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject jsonObject) throws Exception {
						getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
					}
				}).setCloseWhenError(false).setCheckResponse(false).execute();
	}

	/**
	 * Downloads one URL on a background thread and hands the decoded bitmap to the listener on the
	 * UI thread.
	 */
	public class DownloadImageTask extends AsyncTask<URL, Void, Bitmap> {
		OnTaskCompleted listener;
		FileCache fileCache;
		public DownloadImageTask(OnTaskCompleted listener) {
			this.listener = listener;
		}

		@Override
		protected Bitmap doInBackground(URL... urls) {
			fileCache=new FileCache(getApplicationContext());
			Bitmap mIcon11 = null;
			try {
				// Only the first URL is used. An IOException leaves the result null, which the
				// listener treats as a failure.
				URL url = urls[0];
				InputStream input = url.openConnection().getInputStream();
				mIcon11 = BitmapFactory.decodeStream(input);

			} catch (IOException e) {
				e.printStackTrace();
			}
			return mIcon11;
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			listener.onTaskCompleted(bmp);
			super.onPostExecute(bmp);
		}
	}
	/**
	 * Returns the handler stored on a page view under KEY_PAGE_DATA_VIEW_HANDLER; i must be a
	 * valid index into pages, so 0 or 1.
	 */
	private PageDataViewHandler getPageDataViewHandler(int i) {
		return (PageDataViewHandler) pages.get(i).getTag(KEY_PAGE_DATA_VIEW_HANDLER);
	}
	/**
	 * Per-page callbacks. validateData returns a message to show, or null or empty to allow moving
	 * on; loadPage runs when a page becomes current; refreshPage redraws it.
	 */
	private interface PageDataViewHandler {
		public String validateData();
		public void loadPage();
		public void refreshPage();
		public void overrideTitle();
		public void setTopRightAction( TextView textViewRight);
	}
	/**
	 * Called by the upload chain once no pending item remains.
	 */
	private interface UploadPhotosInterface{
		void onUploadSuccessfully();
	}

	/**
	 * Handles the picker results. Each new picture is inserted before the placeholder of the grid
	 * recorded in currentRoomPhoto, that grid's whole list becomes imageItemsToUpload, and an
	 * upload chain starts at once. Request code 13 passes the child's outcome on as this
	 * activity's result and finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reset on every result, so only the grid just changed is scanned for pending items;
		// photos still pending in other grids wait for Done to collect them.
		imageItemsToUpload=new ArrayList<>();
		if(requestCode==PhotoPickerDialog.REQUEST_FROM_CAMERA){
			if(resultCode== RESULT_OK){
				// When ImageUtil returns no angle, 0 is used instead.
				Integer angle=ImageUtil.getAngleForImage(currentImagePath);
				if(angle==null){
					angle=0;
				}
				// Uses the path saved by onClickCamera. The item starts unflagged, so
				// findImageToUpload picks it first among the new items.
				final ImageItem imageItem=new ImageItem(sg.eldaza.mobile.domain.ImageItemType.FROM_CAMERA,currentImagePath,null,null,angle,"",false);
				if(currentRoomPhoto=='E'){
					imageItem.photoType='E';
					int lastPostion = exteriorAdapter.imageItems.size();
					exteriorAdapter.imageItems.add(lastPostion-1,imageItem);
					// Drops any cached thumbnail for this path, so that getView decodes the new
					// file instead of showing an older image.
					memoryCache.remove(currentImagePath);
					exteriorAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(exteriorAdapter.imageItems);
				}else if(currentRoomPhoto=='L'){
					imageItem.photoType='L';
					int lastPostion = livingroomAdapter.imageItems.size();
					livingroomAdapter.imageItems.add(lastPostion-1,imageItem);
					memoryCache.remove(currentImagePath);
					livingroomAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(livingroomAdapter.imageItems);
				}else if(currentRoomPhoto==Valuation_PhotoType.ExternalViewFromLivingRoom){
					imageItem.photoType=Valuation_PhotoType.ExternalViewFromLivingRoom;
					int lastPosition=externalViewFromLivingRoomsAdapter.imageItems.size();
					externalViewFromLivingRoomsAdapter.imageItems.add(lastPosition-1,imageItem);
					memoryCache.remove(currentImagePath);
					externalViewFromLivingRoomsAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(externalViewFromLivingRoomsAdapter.imageItems);
				}else if(currentRoomPhoto==Valuation_PhotoType.DiningRoom){
					imageItem.photoType=Valuation_PhotoType.DiningRoom;
					int lastPosition=diningRoomAdapter.imageItems.size();
					diningRoomAdapter.imageItems.add(lastPosition-1,imageItem);
					memoryCache.remove(currentImagePath);
					diningRoomAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(diningRoomAdapter.imageItems);
				}else if(currentRoomPhoto==Valuation_PhotoType.Kitchen){
					imageItem.photoType=Valuation_PhotoType.Kitchen;
					int lastPosition=kitchenAdapter.imageItems.size();
					kitchenAdapter.imageItems.add(lastPosition-1,imageItem);
					memoryCache.remove(currentImagePath);
					kitchenAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(kitchenAdapter.imageItems);
				}else if(currentRoomPhoto==Valuation_PhotoType.Yard){
					imageItem.photoType=Valuation_PhotoType.Yard;
					int lastPosition=yardAdapter.imageItems.size();
					yardAdapter.imageItems.add(lastPosition-1,imageItem);
					memoryCache.remove(currentImagePath);
					yardAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(yardAdapter.imageItems);
				}else if(currentRoomPhoto==Valuation_PhotoType.Toilet){
					imageItem.photoType=Valuation_PhotoType.Toilet;
					int lastPosition=toiletAdapter.imageItems.size();
					toiletAdapter.imageItems.add(lastPosition-1,imageItem);
					memoryCache.remove(currentImagePath);
					toiletAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(toiletAdapter.imageItems);
				}else if(currentRoomPhoto==Valuation_PhotoType.Bathroom){
					imageItem.photoType=Valuation_PhotoType.Bathroom;
					int lastPosition=BathRoomsAdapter.imageItems.size();
					BathRoomsAdapter.imageItems.add(lastPosition-1,imageItem);
					memoryCache.remove(currentImagePath);
					BathRoomsAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(BathRoomsAdapter.imageItems);
				}else if(currentRoomPhoto==Valuation_PhotoType.BedRoom){
					imageItem.photoType=Valuation_PhotoType.BedRoom;
					int lastPosition=masterBedRoomsAdapter.imageItems.size();
					masterBedRoomsAdapter.imageItems.add(lastPosition-1,imageItem);
					memoryCache.remove(currentImagePath);
					masterBedRoomsAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(masterBedRoomsAdapter.imageItems);
				}else if(currentRoomPhoto==Valuation_PhotoType.StoreRoom){
					imageItem.photoType=Valuation_PhotoType.StoreRoom;
					int lastPosition=storeRoomsAdapter.imageItems.size();
					storeRoomsAdapter.imageItems.add(lastPosition-1,imageItem);
					memoryCache.remove(currentImagePath);
					storeRoomsAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(storeRoomsAdapter.imageItems);
				}
				// This callback only sets RESULT_OK and keeps the screen open, so the user can go
				// on adding photos.
				submitPhotoForSrxValuationRequest(new UploadPhotosInterface() {
					@Override
					public void onUploadSuccessfully() {
						setResult(RESULT_OK);
					}
				});
			}
		}else if(requestCode==PhotoPickerDialog.REQUEST_FROM_PHOTO_LIBRARY){
			if(resultCode== android.app.Activity.RESULT_OK){
				// The gallery picker leaves the selected paths as a JSON list in shared
				// preferences under "tempData", and Gson turns the list back into strings.
				String paths = PackageUtil.getValueByKeyFromSharedPreference(ValuationPhotoUploadActivity.this, null, "tempData", null);
				List<String> pathList=new Gson().fromJson(paths, new TypeToken<List<String>>() {}.getType());
				// Every selected path goes into the same grid, each with its own angle, and the
				// grid is redrawn once after the loop.
				if(currentRoomPhoto=='E'){
					for(String selectedPaths:pathList){
						Integer angle=ImageUtil.getAngleForImage(selectedPaths);
						if(angle==null){
							angle=0;
						}
						final ImageItem imageItem=new ImageItem(sg.eldaza.mobile.domain.ImageItemType.FROM_LIBRARY,selectedPaths,null,null,angle,"",false);
						imageItem.photoType='E';
						int lastPostion = exteriorAdapter.imageItems.size();
						exteriorAdapter.imageItems.add(lastPostion-1,imageItem);
						memoryCache.remove(currentImagePath);
					}
					exteriorAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(exteriorAdapter.imageItems);
				}else if(currentRoomPhoto=='L'){
					for(String selectedPaths:pathList){
						Integer angle=ImageUtil.getAngleForImage(selectedPaths);
						if(angle==null){
							angle=0;
						}
						final ImageItem imageItem=new ImageItem(sg.eldaza.mobile.domain.ImageItemType.FROM_LIBRARY,selectedPaths,null,null,angle,"",false);
						imageItem.photoType='L';
						int lastPostion = livingroomAdapter.imageItems.size();
						livingroomAdapter.imageItems.add(lastPostion-1,imageItem);
						memoryCache.remove(currentImagePath);
					}
					livingroomAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(livingroomAdapter.imageItems);
				}else if(currentRoomPhoto==Valuation_PhotoType.ExternalViewFromLivingRoom){
					for(String selectedPaths:pathList){
						Integer angle=ImageUtil.getAngleForImage(selectedPaths);
						if(angle==null){
							angle=0;
						}
						final ImageItem imageItem=new ImageItem(sg.eldaza.mobile.domain.ImageItemType.FROM_LIBRARY,selectedPaths,null,null,angle,"",false);
						imageItem.photoType=Valuation_PhotoType.ExternalViewFromLivingRoom;
						int lastPostion = externalViewFromLivingRoomsAdapter.imageItems.size();
						externalViewFromLivingRoomsAdapter.imageItems.add(lastPostion-1,imageItem);
						memoryCache.remove(currentImagePath);
					}
					externalViewFromLivingRoomsAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(externalViewFromLivingRoomsAdapter.imageItems);}
				else if(currentRoomPhoto==Valuation_PhotoType.DiningRoom){
					for(String selectedPaths:pathList){
						Integer angle=ImageUtil.getAngleForImage(selectedPaths);
						if(angle==null){
							angle=0;
						}
						final ImageItem imageItem=new ImageItem(sg.eldaza.mobile.domain.ImageItemType.FROM_LIBRARY,selectedPaths,null,null,angle,"",false);
						imageItem.photoType=Valuation_PhotoType.DiningRoom;
						int lastPostion = diningRoomAdapter.imageItems.size();
						diningRoomAdapter.imageItems.add(lastPostion-1,imageItem);
						memoryCache.remove(currentImagePath);
					}
					diningRoomAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(diningRoomAdapter.imageItems);
				}
				else if(currentRoomPhoto==Valuation_PhotoType.Kitchen){
					for(String selectedPaths:pathList){
						Integer angle=ImageUtil.getAngleForImage(selectedPaths);
						if(angle==null){
							angle=0;
						}
						final ImageItem imageItem=new ImageItem(sg.eldaza.mobile.domain.ImageItemType.FROM_LIBRARY,selectedPaths,null,null,angle,"",false);
						imageItem.photoType=Valuation_PhotoType.Kitchen;
						int lastPostion = kitchenAdapter.imageItems.size();
						kitchenAdapter.imageItems.add(lastPostion-1,imageItem);
						memoryCache.remove(currentImagePath);
					}
					kitchenAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(kitchenAdapter.imageItems);
				}else if(currentRoomPhoto==Valuation_PhotoType.Yard) {
					for (String selectedPaths : pathList) {
						Integer angle = ImageUtil.getAngleForImage(selectedPaths);
						if (angle == null) {
							angle = 0;
						}
						final ImageItem imageItem = new ImageItem(sg.eldaza.mobile.domain.ImageItemType.FROM_LIBRARY, selectedPaths, null, null, angle, "",false);
						imageItem.photoType = Valuation_PhotoType.Yard;
						int lastPostion = yardAdapter.imageItems.size();
						yardAdapter.imageItems.add(lastPostion - 1, imageItem);
						memoryCache.remove(currentImagePath);
					}
					yardAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(yardAdapter.imageItems);
				}
				else if(currentRoomPhoto==Valuation_PhotoType.Toilet){
					for(String selectedPaths:pathList){
						Integer angle=ImageUtil.getAngleForImage(selectedPaths);
						if(angle==null){
							angle=0;
						}
						final ImageItem imageItem=new ImageItem(sg.eldaza.mobile.domain.ImageItemType.FROM_LIBRARY,selectedPaths,null,null,angle,"",false);
						imageItem.photoType=Valuation_PhotoType.Toilet;
						int lastPostion = toiletAdapter.imageItems.size();
						toiletAdapter.imageItems.add(lastPostion-1,imageItem);
						memoryCache.remove(currentImagePath);
					}
					toiletAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(toiletAdapter.imageItems);
				}
				else if(currentRoomPhoto==Valuation_PhotoType.Bathroom) {
					for (String selectedPaths : pathList) {
						Integer angle = ImageUtil.getAngleForImage(selectedPaths);
						if (angle == null) {
							angle = 0;
						}
						final ImageItem imageItem = new ImageItem(sg.eldaza.mobile.domain.ImageItemType.FROM_LIBRARY, selectedPaths, null, null, angle, "",false);
						imageItem.photoType = Valuation_PhotoType.Bathroom;
						int lastPostion = BathRoomsAdapter.imageItems.size();
						BathRoomsAdapter.imageItems.add(lastPostion - 1, imageItem);
						memoryCache.remove(currentImagePath);
					}
					BathRoomsAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(BathRoomsAdapter.imageItems);
				}else if(currentRoomPhoto==Valuation_PhotoType.BedRoom) {
					for (String selectedPaths : pathList) {
						Integer angle = ImageUtil.getAngleForImage(selectedPaths);
						if (angle == null) {
							angle = 0;
						}
						final ImageItem imageItem = new ImageItem(sg.eldaza.mobile.domain.ImageItemType.FROM_LIBRARY, selectedPaths, null, null, angle, "",false);
						imageItem.photoType = Valuation_PhotoType.BedRoom;
						int lastPostion = masterBedRoomsAdapter.imageItems.size();
						masterBedRoomsAdapter.imageItems.add(lastPostion - 1, imageItem);
						memoryCache.remove(currentImagePath);
					}
					masterBedRoomsAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(masterBedRoomsAdapter.imageItems);
				}else if(currentRoomPhoto==Valuation_PhotoType.StoreRoom) {
					for (String selectedPaths : pathList) {
						Integer angle = ImageUtil.getAngleForImage(selectedPaths);
						if (angle == null) {
							angle = 0;
						}
						final ImageItem imageItem = new ImageItem(sg.eldaza.mobile.domain.ImageItemType.FROM_LIBRARY, selectedPaths, null, null, angle, "",false);
						imageItem.photoType = Valuation_PhotoType.StoreRoom;
						int lastPostion = storeRoomsAdapter.imageItems.size();
						storeRoomsAdapter.imageItems.add(lastPostion - 1, imageItem);
						memoryCache.remove(currentImagePath);
					}
					storeRoomsAdapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(storeRoomsAdapter.imageItems);
				}
				submitPhotoForSrxValuationRequest(new UploadPhotosInterface() {
					@Override
					public void onUploadSuccessfully() {
						setResult(RESULT_OK);
					}
				});
			}
		}else if(requestCode==PhotoPickerDialog.DBX_CHOOSER_REQUEST){
			if(resultCode== android.app.Activity.RESULT_OK){
				// The Dropbox result carries a link and thumbnails. The 200x200 thumbnail becomes
				// the image shown in the grid, and the link itself is downloaded at upload time.
				DbxChooser.Result result = new DbxChooser.Result(data);
				if(result.getLink()!=null ) {
					Map<String, Uri> alternates = result.getThumbnails();
					final ImageItem imageItem = new ImageItem(ImageItemType.FROM_DROPOX, result.getLink().toString(), null, null, 0, alternates.get("200x200").toString(), false);
					if (currentRoomPhoto == 'E') {
						imageItem.photoType = 'E';
						int lastPostion = exteriorAdapter.imageItems.size();
						exteriorAdapter.imageItems.add(lastPostion-1, imageItem);
						imageItemsToUpload.addAll(exteriorAdapter.imageItems);
					} else if (currentRoomPhoto == 'L') {
						imageItem.photoType = 'L';
						int lastPostion = livingroomAdapter.imageItems.size();
						livingroomAdapter.imageItems.add(lastPostion-1, imageItem);
						imageItemsToUpload.addAll(livingroomAdapter.imageItems);
					} else if (currentRoomPhoto == Valuation_PhotoType.ExternalViewFromLivingRoom) {
						imageItem.photoType = Valuation_PhotoType.ExternalViewFromLivingRoom;
						int lastPostion = externalViewFromLivingRoomsAdapter.imageItems.size();
						externalViewFromLivingRoomsAdapter.imageItems.add(lastPostion-1, imageItem);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(externalViewFromLivingRoomsAdapter.imageItems);
					} else if (currentRoomPhoto == Valuation_PhotoType.DiningRoom) {
						imageItem.photoType = Valuation_PhotoType.DiningRoom;
						int lastPostion = diningRoomAdapter.imageItems.size();
						diningRoomAdapter.imageItems.add(lastPostion-1, imageItem);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(diningRoomAdapter.imageItems);
					} else if (currentRoomPhoto == Valuation_PhotoType.Kitchen) {
						imageItem.photoType = Valuation_PhotoType.Kitchen;
						int lastPostion = kitchenAdapter.imageItems.size();
						kitchenAdapter.imageItems.add(lastPostion-1, imageItem);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(kitchenAdapter.imageItems);
					} else if (currentRoomPhoto == Valuation_PhotoType.Yard) {
						imageItem.photoType = Valuation_PhotoType.Yard;
						int lastPostion = yardAdapter.imageItems.size();
						yardAdapter.imageItems.add(lastPostion-1, imageItem);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(yardAdapter.imageItems);
					} else if (currentRoomPhoto == Valuation_PhotoType.Toilet) {
						imageItem.photoType = Valuation_PhotoType.Toilet;
						int lastPostion = toiletAdapter.imageItems.size();
						toiletAdapter.imageItems.add(lastPostion-1, imageItem);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(toiletAdapter.imageItems);
					} else if (currentRoomPhoto == Valuation_PhotoType.Bathroom) {
						imageItem.photoType = Valuation_PhotoType.Bathroom;
						int lastPostion = BathRoomsAdapter.imageItems.size();
						BathRoomsAdapter.imageItems.add(lastPostion-1, imageItem);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(BathRoomsAdapter.imageItems);
					} else if (currentRoomPhoto == Valuation_PhotoType.BedRoom) {
						imageItem.photoType = Valuation_PhotoType.BedRoom;
						int lastPostion = masterBedRoomsAdapter.imageItems.size();
						masterBedRoomsAdapter.imageItems.add(lastPostion-1, imageItem);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(masterBedRoomsAdapter.imageItems);
					} else if (currentRoomPhoto == Valuation_PhotoType.StoreRoom) {
						imageItem.photoType = Valuation_PhotoType.StoreRoom;
						int lastPostion = storeRoomsAdapter.imageItems.size();
						storeRoomsAdapter.imageItems.add(lastPostion - 1, imageItem);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(storeRoomsAdapter.imageItems);
					}
					// These branches do not notify their adapter directly, so the whole page is
					// redrawn through its handler.
					getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
				}
				// This also runs when the result had no link. The list is then empty, so the chain
				// finds nothing pending and the callback simply sets RESULT_OK.
				submitPhotoForSrxValuationRequest(new UploadPhotosInterface() {
					@Override
					public void onUploadSuccessfully() {
						setResult(RESULT_OK);
					}
				});
			}
		}else if(requestCode==13){
			// The child's result code is copied as this activity's own result before it closes.
			if(resultCode== RESULT_OK){
				setResult(RESULT_OK);
			}else{
				setResult(RESULT_CANCELED);
			}
			finish();
		}
		// The base class still receives every result after the handling above.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
