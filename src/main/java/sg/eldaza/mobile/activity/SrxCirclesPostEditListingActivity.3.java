package sg.eldaza.mobile.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.Gson;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.ExpandableHeightGridView;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.domain.VirtualTourRequestPO;
import sg.eldaza.mobile.domain.creditDetails;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {
	
	private ImageView imageViewBack;
	private TextView textViewTitle;
	private TextView textView_stepHeader;
	private ImageView imageViewSave;
    private Button btnnSelect;
	private Button btnDone;
	private Button btnDelete;
	private Button btnSetCover;
    private CheckBox chkHiddenAll;
	private RelativeLayout headerLayout;
	private RelativeLayout photoEditLayout;
	private RelativeLayout relativeProgressBarLayout;
	private CustomViewPager viewPager;
	private ActionsLinearLayout actionBar;
    private String fromType = "";
	private TextView textViewQualityInfoForMoreLead;
	private ProgressBar progressBar;
	private TextView textViewQuality;
	private ImageLoader imageLoader;
	private ImageView imageViewListingQualityInfo;
	private TextView textViewSRXPhotosInfo;
    private TextView textViewSRXPhotosText;
	private TextView textViewAssignmentAddress;
	private TextView textViewAssignmentDateAndTime;
	private TextView textViewAssignmentRemarks;
    private TextView textViewAssignmentContactNumber;
	private TextView textViewCancel;
	private ListingPO listingPoSource;
	/**
	 * -1 means no page has been reported as loaded yet.
	 */
	private int currentPage = -1;
    private String listingPropertyId;
    private ViewGroup viewGroupEditFloorPlan;
    private ExpandableHeightGridView gridViewUploadFloorPlansPhotos;
    private TextView textViewUploadFloorPlans;
    private boolean isInPhotoEditMode = false;
	VirtualTourRequestPO vTourRequest;
    private SimpleBaseAdapter adapterFloorPlans;
    private SimpleBaseAdapter adapterPhotos;
    private SimpleBaseAdapter adapterSRXPhotos;
    private String assignmentAddress;
    private String assignmentContactNumber;
    private String assignmentRemark;
    private creditDetails credit_details;
    private VirtualTourPO vtourPO;
    private final List<View> pages;
    private final List<ImageItem> imageItems;
    private final List<ImageItem> defaultImageItems;
    private final List<ImageItem> withoutHiddenImageItems;
    private final List<ImageItem> allImageItems;
    private final List<ImageItem> uploadedFloorPlanImages;

    // Callbacks attached to each page view of the view pager
    private interface PageDataViewHandler {
        /**
         * Called from finishUpdate once each time the page becomes the current one.
         */
        void afterPageLoaded();

        void refreshPage();

        boolean showNextPageArrow();

        String validateData();
    }
    
    @Override
	void setViews() {
		// keep the keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Initialize ImageLoader
        imageLoader = new ImageLoader(SrxCirclesPostEditListingActivity.this, "listing");

        initializeFields();

		imageViewBack = (ImageView)findViewById(R.id.imageView_back);
		textViewTitle = (TextView)findViewById(R.id.textView_title);
		textView_stepHeader = (TextView)findViewById(R.id.textView_step);
		imageViewSave = (ImageView)findViewById(R.id.imageView_save);
        btnnSelect = (Button) findViewById(R.id.btnSelect);
		btnDone = (Button) findViewById(R.id.btnDone);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnSetCover = (Button) findViewById(R.id.btnSetCoverPhoto);
		headerLayout = (RelativeLayout) findViewById(R.id.postListingHeaderLayout);
		photoEditLayout  = (RelativeLayout) findViewById(R.id.editPhotoLayout);
		relativeProgressBarLayout = (RelativeLayout)findViewById(R.id.viewGroup_progressBarContainer);
		textViewQualityInfoForMoreLead = (TextView)findViewById(R.id.textViewQualityBarInfo);
		progressBar = (ProgressBar)findViewById(R.id.progressBar_address);
		textViewQuality = (TextView)findViewById(R.id.textView_quality);
		imageViewListingQualityInfo = (ImageView)findViewById(R.id.imageView_listingQualityInfo);
		imageViewListingQualityInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showQualityInfoDialog();
			}
		});
		viewPager = (CustomViewPager)findViewById(R.id.viewPager_pages);
		actionBar = (ActionsLinearLayout)findViewById(R.id.viewGroup_actionBar);
		actionBar.setBarColor(getResources().getColor(R.color.srxCirclesPostEditListing_actionBar));
		actionBar.setLabelColor(getResources().getColor(R.color.white));
		actionBar.setLabelBold(true);
        // Clearing first keeps a repeated setViews from adding a second upload placeholder. The
        // floor plan list starts with this one resource-icon item.
        uploadedFloorPlanImages.clear();
        uploadedFloorPlanImages.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false));

		// initialViewPager and the branches below read fromType to pick the page set and start
		// page, so fromType must already be set here.
		initialViewPager();
        if(fromType.equals("MEDIA_EDIT")) {
            handleDataAccordingToFromType();
            // In the full page list, index 6 is initialPage6MediaChooser (initialPage1 is 0 and
            // initialPage5 is 5). The jump is not animated. Reordering the pages.add calls changes
            // which page this opens.
            viewPager.setCurrentItem(6,false);
        }
        else if(fromType.equals("V360_BOOK")){
            handleDataAccordingToFromType();
            // listingPoSource must be non-null in the V360_BOOK flow.
            getListingVirtualTourData(listingPoSource.getId());
        }


        // Leaving photo edit mode clears every edit selection and then rebuilds the default photo
        // list from the list without hidden photos.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isInPhotoEditMode = false;
                headerLayout.setVisibility(View.VISIBLE);
                photoEditLayout.setVisibility(View.GONE);
                for (int i = 0; i < imageItems.size(); i++)
                    imageItems.get(i).selectedToEdit = false;
                // defaultImageItems is replaced as a whole, not merged, so any entry missing from
                // withoutHiddenImageItems is dropped here.
                defaultImageItems.clear();
                defaultImageItems.addAll(withoutHiddenImageItems);
                if(defaultImageItems.size()>0) {
                    int imageCount = defaultImageItems.size();
                    // Worked example: with 3 photos left, the header reads the photoHeader2 text
                    // followed by " (3)".
                    textViewSRXPhotosText.setText(getString(R.string.photoHeader2) + " (" + imageCount + ")");
                    textViewSRXPhotosInfo.setVisibility(View.GONE);
                }else {
                    textViewSRXPhotosInfo.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < defaultImageItems.size(); i++)
                    defaultImageItems.get(i).selectedToEdit = false;
                 if(isInPhotoEditMode)
                    updatedFloorPlanData(false);
                 else
                    updatedFloorPlanData(true);
                if(textViewSRXPhotosInfo != null){
                    if ((allImageItems != null) && (allImageItems.size() > 0) && (!isInPhotoEditMode))
                        textViewSRXPhotosInfo.setVisibility(View.VISIBLE);
                    else
                        textViewSRXPhotosInfo.setVisibility(View.GONE);
                }
                adapterPhotos.notifyDataSetChanged();
                adapterSRXPhotos.notifyDataSetChanged();
                adapterFloorPlans.notifyDataSetChanged();
                viewGroupEditFloorPlan.setVisibility(View.GONE);
                textViewUploadFloorPlans.setVisibility(View.GONE);
                gridViewUploadFloorPlansPhotos.setVisibility(View.GONE);
                if(chkHiddenAll!=null && !isInPhotoEditMode)
                    chkHiddenAll.setVisibility(View.GONE);
            }
        });
	}


	/**
	 * Page positions are list indices, so any setCurrentItem call depends on the order of the
	 * pages.add calls below. The V360_TOPUP set has only four pages, so its purchase page is index
	 * 0, while in the full set it is index 11.
	 */
	private void initialViewPager() {
		pages.clear();
        if (fromType.equals("V360_TOPUP")) {
            pages.add(initialPurchasPackage());
            pages.add(initialPaymentMethod());
            pages.add(initialCreditCardPayment());
            pages.add(initialGetVirtualTourNewProjects());
        } else {
            pages.add(initialPage1());
            pages.add(initialPage2());
            pages.add(initialPage3());
            pages.add(initialPage4());
            pages.add(initialPageCommercialOnly());
            pages.add(initialPage5());
            pages.add(initialPage6MediaChooser());
            pages.add(initialPage7());
            pages.add(initialPage8());
            pages.add(initialPagePhoto_10());
            pages.add(initialPageVideo());
            pages.add(initialPurchasPackage());
            pages.add(initialPaymentMethod());
            pages.add(initialCreditCardPayment());
            pages.add(initialAssignmentBooked());
            pages.add(initialV360AlreadyBooked_15());
            pages.add(initialPageVirtualVideoUploaded());
            pages.add(initialGetVirtualTourNewProjects());
        }
		// disable slide gesture of view pager to disable swipping
		viewPager.setPagingEnabled(false);
		viewPager.setAdapter(new SimplePagerAdapter(pages) {

			@Override  
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);
				int position = viewPager.getCurrentItem();
				// ViewPager calls finishUpdate after every layout pass, not only when the page
				// changes. Comparing with currentPage makes afterPageLoaded run once for each
				// newly shown page, and the -1 check makes the first page run it too.
				if((currentPage == -1)||(currentPage != position)) {
					getPageDataViewHandler(position).afterPageLoaded();
				}
				currentPage = position;
			}
			
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Hides the soft keyboard whenever another page is selected, so a field on the
				// previous page does not keep it open.
				UIUtil.hideKeyboard(SrxCirclesPostEditListingActivity.this);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private View initialV360AlreadyBooked_15() {
		final ViewGroup root = (ViewGroup)View.inflate(SrxCirclesPostEditListingActivity.this, R.layout.assignment_booked, null);
		textViewAssignmentAddress = (TextView)root.findViewById(R.id.textViewAddress);
		textViewAssignmentDateAndTime = (TextView)root.findViewById(R.id.textViewAssignmentDate);
        textViewAssignmentContactNumber = (TextView)root.findViewById(R.id.textViewContactNo);
        textViewAssignmentRemarks = (TextView)root.findViewById(R.id.textViewRemarks);
		textViewCancel = (TextView)root.findViewById(R.id.textViewCancel);

		PageDataViewHandler pageDateViewHandler = new PageDataViewHandler() {
			
			@Override
			public void refreshPage() {
				// This page is not a numbered step, so the step header, quality hint and progress
				// bar are hidden.
				textViewTitle.setText(getString(R.string.vTourTitle));
				textView_stepHeader.setText("");
				textViewQualityInfoForMoreLead.setVisibility(ViewGroup.GONE);
				relativeProgressBarLayout.setVisibility(ViewGroup.GONE);

                // The booking is shown only once a request with a listing id is held. Otherwise
                // the details are fetched, and the response handler runs refreshPage again to show
                // them.
                if (vTourRequest != null) {
                    if(!StringUtil.isNullOrEmpty(vTourRequest.getListingId())) {
                        assignmentAddress = vTourRequest.getAddress();
                        if(!StringUtil.isNullOrEmpty(vTourRequest.getFloor()))
                            assignmentAddress = assignmentAddress + " # " + vTourRequest.getFloor();
                        if(!StringUtil.isNullOrEmpty(vTourRequest.getUnit()))
                            assignmentAddress = assignmentAddress + " - " + vTourRequest.getUnit();
                        assignmentContactNumber = vTourRequest.getContactMobileNumber();
                        assignmentRemark = vTourRequest.getRemarks();
                        textViewAssignmentDateAndTime.setText(vTourRequest.getAssignmentDateString());
                        textViewAssignmentAddress.setText(assignmentAddress);
                        textViewAssignmentContactNumber.setText(assignmentContactNumber);
                        // A null or empty remark is shown as "Nil".
                        textViewAssignmentRemarks.setText(StringUtil.isNullOrEmpty(assignmentRemark) ? "Nil" : assignmentRemark);
                    } else {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("action", "getListingVirtualTourDetails");
                        // In these three flows the id comes from listingPropertyId instead of the
                        // source listing, so listingPoSource must be non-null in every other flow.
                        if(fromType.equals("COPY") || fromType.equals("CREATE") || fromType.equals("createPrintClassifieds")){
                            params.put("listingId", listingPropertyId);
                        }
                        else {
                            params.put("listingId", listingPoSource.getId());
                        }
                        String url = PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing3.cobroke";
                        new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, url, params, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                            @Override
                            public void handleResponse(JSONObject responseJson) throws Exception {
                                // org.json getString throws when a key is missing, so
                                // "virtualTour" and "creditDetails" must be in the response.
                                // "request" is optional, and vTourRequest keeps its old value when
                                // it is absent.
                                vtourPO = new Gson().fromJson(responseJson.getString("virtualTour"), VirtualTourPO.class);
                                credit_details = new Gson().fromJson(responseJson.getString("creditDetails"), creditDetails.class);
                                if(responseJson.has("request")){
                                    vTourRequest = new Gson().fromJson(responseJson.getString("request"), VirtualTourRequestPO.class);
                                }
                                refreshPage();
                            }
                        }).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true).execute();
                    }
                }
				else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "getListingVirtualTourDetails");
                    if(fromType.equals("COPY") || fromType.equals("CREATE") || fromType.equals("createPrintClassifieds")){
                        params.put("listingId", listingPropertyId);
                    }
                    else {
                        params.put("listingId", listingPoSource.getId());
                    }
                    String url = PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing3.cobroke";
                    new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, url, params, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                        @Override
                        public void handleResponse(JSONObject responseJson) throws Exception {
                            // Same response handling as the branch above: the first two keys are
                            // required, and "request" is optional.
                            vtourPO = new Gson().fromJson(responseJson.getString("virtualTour"), VirtualTourPO.class);
                            credit_details = new Gson().fromJson(responseJson.getString("creditDetails"), creditDetails.class);
                            if(responseJson.has("request")){
                                vTourRequest = new Gson().fromJson(responseJson.getString("request"), VirtualTourRequestPO.class);
                            }
                            refreshPage();
                        }
                    }).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true).execute();
                }
				// Cancelling is not done in the app. Tapping only shows a notice with contact
				// details.
				textViewCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, "To cancel your booking please contact Sample Tour Studio; Direct line: 60000000 or email: enquiry@virtualtours.example").show();
					}
				});

				refreshRestViewsExceptViewPager();
			}
			
			@Override
			public void afterPageLoaded() {
				refreshPage();
			}
			
			@Override
			public String validateData() {
				return null;
			}

			@Override
			public boolean showNextPageArrow() {
				return false;
			}
		};
		// The page's callbacks are stored on its root view as a tag keyed by R.id.viewPager_pages.
		// Any lookup of a page's handler must use this same key.
		root.setTag(R.id.viewPager_pages, pageDateViewHandler);
		
		return root;
	}

}
