package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.comparator.ComparatorCustom;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.DroneViewCreditDetailsPO;
import sg.eldaza.mobile.domain.DroneViewRequestApplicabilityPO;
import sg.eldaza.mobile.domain.FloorPlanPhotoPO;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.domain.VirtualTourRequestPO;
import sg.eldaza.mobile.domain.creditDetails;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {

    private CustomViewPager viewPager;
    private Button btnnSelect;
    private TextView textViewQualityInfoForMoreLead;
    private TextView textViewTitle;
    private TextView textView_stepHeader;

    private String fromType = "";
    private boolean isInPhotoEditMode;
    private final List<View> pages;
    private RelativeLayout relativeProgressBarLayout;
    private String propertyClassification;
    private RelativeLayout photoMediaLayout;
    private RelativeLayout virtualTourMediaLayout;
    private RelativeLayout videoMediaLayout;
    private TextView textViewPhoto;
    private RelativeLayout viewGroup_XDrone;
    private RelativeLayout creditLayout;
    private RelativeLayout xDroneCreditLayout;
    private TextView xDrone_textViewFirstDigit;
    private TextView xDrone_textViewSecondDigit;
    private String listingPropertyId;
    private String floor;
    private String unit;
    private String projectName;
    private String blockHouse;
    private String postalCode;
    private String streetName;
    private ListingPO listingPoSource;
    private String encryptedId;
    private creditDetails credit_details;
    private VirtualTourPO vtourPO;
    private String waterMarkOption;


    /**
     * Each pager page supplies one of these handlers. validateData returns null or empty when the
     * page may be left, and otherwise returns the message shown in an alert.
     */
    private static interface PageDataViewHandler {

        void refreshPage();
        void afterPageLoaded();
        String validateData();

		boolean showNextPageArrow();
    }

    private final List<ImageItem> imageItems;
	private final List<ImageItem> ProjectFloorPlanImages;
	private final List<ImageItem> uploadedFloorPlanImages;
	private final List<FloorPlanPhotoPO> availableUnitAndFloor;

    @SuppressWarnings("unused")
    private PhotoPO defaultFloorPlanPhoto;


	AlertDialog.Builder builder;
    private TextView textViewCancel;
    private TextView textVtourViewCredit1;
    private TextView textVtourViewCredit2;
    private String credit;
    private ImageView v360_playIcon;
    private ImageView v360_defaultImage;
    private ImageView v360_pressbutton;
    VirtualTourRequestPO vTourRequest;
    private boolean shouldrecallapi;
    public boolean firstTime;
    String defaultWaterMark;
    private DroneViewCreditDetailsPO droneViewCreditDetailsPO;
    private DroneViewRequestApplicabilityPO droneViewRequestApplicabilityPO;
    private boolean isPurchaseDroneBefore;


    private View initialPage6MediaChooser() {
        ViewGroup rootView = null;
        rootView = (ViewGroup) View.inflate(SrxCirclesPostEditListingActivity.this, R.layout.media_menu, null);
        viewGroup_XDrone = (RelativeLayout) rootView.findViewById(R.id.viewGroup_XDrone);
        photoMediaLayout = (RelativeLayout) rootView.findViewById(R.id.viewGroup_photo);
        virtualTourMediaLayout = (RelativeLayout) rootView.findViewById(R.id.viewGroup_virtualTours);
        videoMediaLayout = (RelativeLayout) rootView.findViewById(R.id.viewGroup_videos);
        textViewPhoto = (TextView) rootView.findViewById(R.id.textViewPhoto);
        v360_playIcon = (ImageView) rootView.findViewById(R.id.imageViewPlayV360);
        v360_defaultImage = (ImageView) rootView.findViewById(R.id.imageVideoImage);
        v360_pressbutton = (ImageView) rootView.findViewById(R.id.imageViewPress);
        textVtourViewCredit1 = (TextView) rootView.findViewById(R.id.textViewSal);
        textVtourViewCredit2 = (TextView) rootView.findViewById(R.id.textViewKhu);
        creditLayout = (RelativeLayout) rootView.findViewById(R.id.creditLayout);
        xDroneCreditLayout = (RelativeLayout) rootView.findViewById(R.id.xDroneCreditLayout);
        xDrone_textViewFirstDigit = (TextView) rootView.findViewById(R.id.xDrone_textViewFirstDigit);
        xDrone_textViewSecondDigit = (TextView) rootView.findViewById(R.id.xDrone_textViewSecondDigit);

        // The handler is stored on the page view under the viewPager_pages tag key, which is where
        // page validation and refresh are looked up.
        rootView.setTag(R.id.viewPager_pages, new PageDataViewHandler() {

            @Override
            public String validateData() {
                return null;
            }

			@Override
			public void refreshPage() {
                textViewTitle.setText("Update Listing");
                // Classification "3" adds one step to the flow, so the header count shifts from 6
                // of 7 to 7 of 8.
                if(propertyClassification.equals("3")){
                    textView_stepHeader.setText("Step 7 of 8");
                }else{
                    textView_stepHeader.setText("Step 6 of 7");
                }
                relativeProgressBarLayout.setVisibility(View.VISIBLE);
                textViewQualityInfoForMoreLead.setVisibility(View.VISIBLE);
                btnnSelect.setVisibility(View.GONE);
                // This request is asynchronous and runs on every refresh. The X-Drone badge
                // updates only when the response arrives.
                loadDroneViewCreditDetails();

                // setOnClickListener replaces any previous listener, so re-registering on each
                // refresh does not stack handlers.
                v360_playIcon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.v360DefaultUrl)));
                        startActivity(intent);

                    }
                });
                v360_defaultImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.v360DefaultUrl)));
                        startActivity(intent);

                    }
                });
                v360_pressbutton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goToVTourDetail();

                    }

                });
                // One item in imageItems is not counted. Four items show "Photos (3)", and a
                // single item leaves the label unchanged.
                if (imageItems != null && imageItems.size() > 1) {
                    int size = imageItems.size() -1;

                    textViewPhoto.setText("Photos (" + size + ")");

                }
                //Show the V360 credit as two digits, hide the credit label when there is none
                calculateCreditTotal();
			// The credit is shown as two single digits. "12" shows 1 and 2, and "7" shows 0 and 7.
			// Visibility set inside this block is decided again by the "0" check below, which sets
			// the final state.
			if(!StringUtil.isNullOrEmpty(credit)){
				if(credit.length() > 1){
					//Get first digit
					textVtourViewCredit1.setText(credit.substring(0, 1));
					//Get last digit
					textVtourViewCredit2.setText(credit.substring(credit.length() - 1));

				}else{ textVtourViewCredit1.setText("0");
					textVtourViewCredit2.setText(credit);
					if(credit.equals("0")) {
						creditLayout.setVisibility(View.GONE);
					}
				}
				creditLayout.setVisibility(View.VISIBLE);
			}else{ textVtourViewCredit1.setText("0");
				textVtourViewCredit2.setText("0");
				creditLayout.setVisibility(View.GONE);
			}
                if(credit.equals("0")) {
                    creditLayout.setVisibility(View.GONE);
                }else{
                    creditLayout.setVisibility(View.VISIBLE);
                }

                viewGroup_XDrone.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Map<String, String> request = new HashMap<String, String>();

                        // Create, copy and print-classified flows prefer the locally held
                        // listingPropertyId and fall back to the source listing's id. Every other
                        // flow uses only the source listing. If neither exists, listingId is left
                        // out of the request.
                        if(fromType.equals("CREATE") || fromType.equals("COPY") || fromType.equals("createPrintClassifieds")){
                            if(!StringUtil.isNullOrEmpty(listingPropertyId)){
                                request.put("listingId", listingPropertyId);
                            }else if(listingPoSource != null){
                                request.put("listingId", listingPoSource.getId());
                            }
                        }else{
                            if(listingPoSource != null){
                                request.put("listingId", listingPoSource.getId());
                            }
                        }
                        // Floor and unit each come from the values entered in this flow when they
                        // are non-empty, otherwise from the source listing. When both are empty
                        // the key is omitted.
                        if(floor != null){

                            if(!(floor.equals(""))){
                                request.put("floorNo", String.valueOf(floor));
                            }else if(listingPoSource != null){
                                if(!listingPoSource.getUnitFloor().toString().equals("")) {
                                    request.put("floorNo", listingPoSource.getUnitFloor().toString());
                                }
                            }
                        }else{
                            if(listingPoSource != null){
                                if(!listingPoSource.getUnitFloor().toString().equals("")) {
                                    request.put("floorNo", listingPoSource.getUnitFloor().toString());
                                }
                            }
                        }

                        if(unit != null){

                            if(!(unit.equals(""))){
                                request.put("unitNo", String.valueOf(unit));
                            }else if(listingPoSource != null){
                                if(!listingPoSource.getUnitNumber().toString().equals("")) {
                                    request.put("unitNo", listingPoSource.getUnitNumber().toString());
                                }
                            }
                        }else{
                            if(listingPoSource != null){
                                if(!listingPoSource.getUnitNumber().toString().equals("")) {
                                    request.put("unitNo", listingPoSource.getUnitNumber().toString());
                                }
                            }
                        }


                        new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) +
                                "/common/droneView?action=checkDroneViewRequestApplicability", request, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                            @Override
                            public void handleResponse(JSONObject responseData) throws Exception {
                                if (responseData != null) {
                                    if (responseData.has("result")) {
                                        JSONObject jsonDataObj = responseData.getJSONObject("result");
                                        // This response is read with the Jackson mapper, whereas
                                        // the other responses here use Gson.
                                        droneViewRequestApplicabilityPO = getJacksonObjMapper().readValue( jsonDataObj.toString(), DroneViewRequestApplicabilityPO.class);
                                        checkDroneViewRequestStatus(droneViewRequestApplicabilityPO);

                                    }
                                }
                            }

                        }).execute();
                    }
                });
                photoMediaLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Map<String, String> request = new HashMap<String, String>();
                        request.put("action", "loadListingPhotos");
                        request.put("almsListing", "Yes");
                        request.put("exclusive", "No");
                        request.put("isIncludeOneMapPhoto", "false");
                        request.put("isIncludeProjectPhotos", "true");
                        request.put("isMapOrStreetView", "false");
                        request.put("isIncludeProjectPhotosHidden", "true");
                        request.put("isIncludeFloorPlan", "true");
                        request.put("isIncludeDefaultProjectFloorPlan", "true");
                        if(fromType.equals("CREATE") || fromType.equals("COPY") || fromType.equals("createPrintClassifieds")){
                            if(!StringUtil.isNullOrEmpty(listingPropertyId)){
                                // The id sent must carry an "A". It is prefixed only when no "A"
                                // appears anywhere in it, so "123" becomes "A123" and "A123" is
                                // sent as is.
                                request.put("listingPropertyId", listingPropertyId.contains("A") ? listingPropertyId : "A" + listingPropertyId);
                            }else{
                                request.put("listingPropertyId", listingPoSource.getId().contains("A") ? listingPoSource.getId() : "A" + listingPoSource.getId());
                            }
                        }else{
                            request.put("listingPropertyId", listingPoSource.getId().contains("A") ? listingPoSource.getId() : "A" + listingPoSource.getId());

                        }



                        new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) +
                                "/mobile/cobroke/postCobrokeListing2.cobroke", request, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                            @Override
                            public void handleResponse(JSONObject responseData) throws Exception {
                                // Existing photos are cleared first, so tapping the tile again
                                // rebuilds the lists instead of appending duplicates.
                                clearPhotos();
                                // watermarkOption is read from the "data" object, while
                                // defaultWatermark is read from the top level of the response. A
                                // missing or JSON-null defaultWatermark becomes "".
                                waterMarkOption = responseData.getJSONObject("data").getString("watermarkOption");
				if(responseData.has("defaultWatermark") && !responseData.isNull("defaultWatermark")){
					defaultWaterMark = responseData.getString("defaultWatermark");
				}else{
					defaultWaterMark = "";
				}

                                Type listType = new TypeToken<List<FloorPlanPhotoPO>>() {
                                }.getType();
                                List<FloorPlanPhotoPO> listingFloorplanPhotos = new Gson().fromJson(responseData.getJSONObject("data").getString("floorplanPhotos"), listType);
                                // The server list replaces the previous floor-plan entries instead
                                // of being merged with them.
                                availableUnitAndFloor.clear();
                                availableUnitAndFloor.addAll(listingFloorplanPhotos);

                                Type listType2 = new TypeToken<List<PhotoPO>>() {
                                }.getType();
                                List<PhotoPO> photos = new Gson().fromJson(responseData.getJSONObject("data").getString("listingImageLinks"), listType2);
				if(responseData.has("defaultWatermark") && !responseData.isNull("defaultWatermark")){
					defaultWaterMark = responseData.getString("defaultWatermark");
				}else{
					defaultWaterMark = "";
				}

                                if (photos != null) {
                                    // Photos are sorted by position before insertion, so each list
                                    // receives them in that order.
                                    Collections.sort(photos, new ComparatorCustom.ComparatorNullBottom("position", true));
                                    for (PhotoPO photo : photos) {
                                        // Project floor plans are appended, and the last one seen
                                        // becomes defaultFloorPlanPhoto. Project photos take the
                                        // seven-argument constructor. All other photos keep their
                                        // cover flag.
                                        if ("PF".equalsIgnoreCase(photo.getType())) {
                                            ProjectFloorPlanImages.add(ProjectFloorPlanImages.size(), new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0, "",
                                                    true, false));
                                            defaultFloorPlanPhoto = photo;
                                        } else if ("UF".equalsIgnoreCase(photo.getType())) {
                                            // Inserting at size() - 1 puts each uploaded floor
                                            // plan just before the item that is currently last, so
                                            // that item stays last. The list must already hold at
                                            // least one item, or add() throws
                                            // IndexOutOfBoundsException.
                                            uploadedFloorPlanImages.add(uploadedFloorPlanImages.size() - 1, new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0, "", true, false));
                                        } else if (photo.projectPhoto) {
                                        	insertImageDefaultSRX(new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0, "", false));
                                        } else {
                                            insertImage(new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0, "", true, photo.coverPhoto));
                                        }
                                    }

				// The flag passed is the opposite of isInPhotoEditMode.
				if(isInPhotoEditMode){
                                    updatedFloorPlanData(false);
				}else{
                                    updatedFloorPlanData(true);
				}

                                    // Navigation happens only when the response carried a photo
                                    // list, and only when the current page validates and is not
                                    // the last page.
                                    int currentPage = viewPager.getCurrentItem();
                                    String errorMsg = getPageDataViewHandler(currentPage).validateData();
                                    if (StringUtil.isNullOrEmpty(errorMsg)) {
                                        if (currentPage < pages.size() - 1)
                                            viewPager.setCurrentItem(9, false);
                                    } else {
                                        UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, errorMsg).show();
                                    }
                                }
                            }

                        }).execute();

                    }
                });
                virtualTourMediaLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goToVTourDetail();
                    }

                });
                videoMediaLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int currentPage = viewPager.getCurrentItem();
                        String errorMsg = getPageDataViewHandler(currentPage).validateData();
                        if (StringUtil.isNullOrEmpty(errorMsg)) {
                            if (currentPage < pages.size() - 1)
                                viewPager.setCurrentItem(10, false);
                        } else {
                            UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, errorMsg).show();
                        }
                    }
                });

                // The complimentary-credit reminder shows at most once while firstTime stays
                // false. The flag is cleared before show(), so later refreshes of this page do not
                // show it again.
                if(credit_details != null && credit_details.complimentaryCredit > 0 && firstTime){

                    //Show Dialog

                    final Dialog dialogWarning = new Dialog(SrxCirclesPostEditListingActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

                    dialogWarning.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogWarning.setContentView(R.layout.complimentary_v360);
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.copyFrom(dialogWarning.getWindow().getAttributes());
                    // The dialog uses a full-screen theme, but its window is shrunk to wrap its
                    // content.
                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialogWarning.getWindow().setAttributes(params);
                    TextView tvComplementaryRemainder = ((TextView) dialogWarning.findViewById(R.id.textViewComplementaryRemainder));
                    // The expiry text is inserted into HTML so that the word "expire" renders in
                    // red.
                    tvComplementaryRemainder.setText(Html.fromHtml("Your Complimentary V360 Credit is going to <font color='#EE0000'>expire</font> on "+credit_details.compCreditExpiryString+". Please Book a Video before "+credit_details.compCreditExpiryString));
                    TextView tvReminder2 = ((TextView) dialogWarning.findViewById(R.id.textViewReminder2));
                    tvReminder2.setText(Html.fromHtml("Any unused credits will be <font color='#EE0000'>forfeited</font> after "+credit_details.compCreditExpiryString));



                    Button btnRemindMeLater = ((Button) dialogWarning.findViewById(R.id.btnRemindMeLater));
                    btnRemindMeLater.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialogWarning.dismiss();

                        }
                    });
                    Button btnSend = ((Button) dialogWarning.findViewById(R.id.btnBook));
                    btnSend.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialogWarning.dismiss();
                            goToVTourDetail();

                        }
                    });

                    firstTime = false;

                    dialogWarning.show();

                }

                refreshRestViewsExceptViewPager();
			}
			
			@Override
			public void afterPageLoaded() { 
				if (shouldrecallapi) {
					getListingVirtualTourDetails();

				}
				refreshPage();
			}
			
			@Override
			public boolean showNextPageArrow() {
				return false;
			}
			public void goToVTourDetail(){
				int currentPage = viewPager.getCurrentItem();
				String errorMsg = getPageDataViewHandler(currentPage).validateData();
				if (StringUtil.isNullOrEmpty(errorMsg)) {
					if (currentPage < pages.size() - 1) {
						int int_creditAccount = 0;
						try {
							// Integer.parseInt throws NumberFormatException for both null and
							// non-numeric text, so a missing or unreadable credit counts as 0
							// here.
							int_creditAccount = Integer.parseInt(credit);
						} catch (NumberFormatException localNumberFormatException) {
							//do nothing
						}
						// Decides the target page. An active tour (a URL that is not marked
						// defunct) goes to page 16. A request with a listing id goes to page 15.
						// With neither, no credit goes to page 11 and any credit goes to page 17.
						if ((vtourPO!= null && !StringUtil.isNullOrEmpty(vtourPO.getUrl()) && !vtourPO.getDefunctInd().equals("true") )){
							//Has an active virtual tour link
							viewPager.setCurrentItem(16, false);
						}else if ((vTourRequest!= null && !StringUtil.isNullOrEmpty(vTourRequest.getListingId()) )) {
							//Got pending VTour request, Redirect accordingly
							if (!StringUtil.isNullOrEmpty(vTourRequest.getListingId())){
								//Request before
								viewPager.setCurrentItem(15, false);
							}else{
								viewPager.setCurrentItem(16, false);
							}
						}else {
							if(int_creditAccount == 0){
								viewPager.setCurrentItem(11, false);

							}else{
								viewPager.setCurrentItem(17, false);
							}
						}
					}
				} else {
					UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, errorMsg).show();
				}
			}

            // Status 1 starts the credit and booking path. Status 3 opens the existing drone views
            // only when the listing has more than one. Statuses 2 and 4 show the request dialog.
            // Any other status does nothing.
            private void checkDroneViewRequestStatus(DroneViewRequestApplicabilityPO requestApplicabilityPO){
                if(requestApplicabilityPO.getStatus() == 1){
                    showDialogConfirmation();
                }else if(requestApplicabilityPO.getStatus() == 3){

                        if(listingPoSource != null){
                            if( listingPoSource.getDroneViews().size() > 1){
                                Intent i = new Intent(SrxCirclesPostEditListingActivity.this, XDroneWithListing.class );
                                i.putExtra("listingPO", listingPoSource);
                                startActivity(i);
                            }
                        }


                }else if(requestApplicabilityPO.getStatus() == 2 || requestApplicabilityPO.getStatus() == 4){
                    if(listingPoSource != null){
                        // When the source listing lacks a unit or a floor, the values entered here
                        // are copied in, but only if both are non-empty.
                        if((listingPoSource.getUnitNumber().equals("") || (listingPoSource.getUnitFloor().equals("")))){
                            if(!unit.equals("") && !floor.equals("")){
                                listingPoSource.setUnitFloor(String.valueOf(floor.toString()));
                                listingPoSource.setUnitNumber(String.valueOf(unit.toString()));
                            }
                        }
                    }

                    AlertDialog.Builder alertDialog= new AlertDialog.Builder(SrxCirclesPostEditListingActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.xdrone_request_dialog_ui, null);
                    alertDialog.setView(dialogView);
                    AlertDialog alert = alertDialog.create();
                    TextView textViewSearchText = (TextView) dialogView.findViewById(R.id.textViewSearchText);
                    TextView textViewCancel = (TextView) dialogView.findViewById(R.id.textViewCancel);
                    TextView textViewConfirm = (TextView) dialogView.findViewById(R.id.textViewConfirm);
                    textViewSearchText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String baseUrl =  PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this);
                            String loadxDroneUrl =  baseUrl + "/x-drone";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(loadxDroneUrl));
                            startActivity(i);
                        }
                    });
                    textViewCancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(alert != null){
                                alert.dismiss();
                            }
                        }
                    });
                    textViewConfirm.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(alert != null){
                                alert.dismiss();
                            }
                            if(listingPoSource != null){
                                Intent i = new Intent(SrxCirclesPostEditListingActivity.this, XDroneSendRequestEmail.class );
                                i.putExtra("listingPO", listingPoSource);
                                startActivity(i);
                            }else{
                                ListingPO listingPO = new ListingPO();
                                listingPO.setUnitFloor(floor);
                                listingPO.setUnitNumber(unit);
                                listingPO.setProjectName(projectName);
                                listingPO.setBlock(blockHouse);
                                listingPO.setPostalCode(postalCode);
                                listingPO.setAddress(streetName);
                                Intent i = new Intent(SrxCirclesPostEditListingActivity.this, XDroneSendRequestEmail.class );
                                i.putExtra("listingPO", listingPO);
                                startActivity(i);
                            }

                        }
                    });
                    alert.show();
                }
            }

            private void showDialogConfirmation() {
                if(droneViewCreditDetailsPO != null){
                    // With no balance, the user is sent to the purchase screen if they bought
                    // before, otherwise to the intro screen.
                    if(droneViewCreditDetailsPO.getBalance() == 0){ // No X-Drone credit left
                        Intent i;
                        if(isPurchaseDroneBefore){
                            i = new Intent(SrxCirclesPostEditListingActivity.this, XDroneBookPurchaseCreditActivity.class);
                            i.putExtra("page", "postListing");

                        }else{
                            i = new Intent(SrxCirclesPostEditListingActivity.this, XDroneIntroActivity.class );
                        }
                        startActivity(i);
                    }else{
                        // A listing built here is stored in listingPoSource, so later X-Drone
                        // actions reuse it.
                        if(listingPoSource == null){
                            listingPoSource = new ListingPO();
                            if(!floor.equals("")){
                                listingPoSource.setUnitFloor(String.valueOf(floor));
                            }
                            if(!unit.equals("")){
                                listingPoSource.setUnitNumber(String.valueOf(unit));
                            }
                            if(!listingPropertyId.equals("")){
                                listingPoSource.setId(String.valueOf(listingPropertyId));
                            }
                        }
                        Intent i = new Intent(SrxCirclesPostEditListingActivity.this, XDroneGetDroneForListing.class );
                        i.putExtra("listingPO", listingPoSource);
                        i.putExtra("creditDetailedPO", droneViewCreditDetailsPO);
                        i.putExtra("srxPostListing", true);

                        // The result of the booking screen returns to this activity under this
                        // request code.
                        startActivityForResult(i, 1478596);
                    }
                }

            }

            private void loadDroneViewCreditDetails() {
                new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) +
                        "/common/droneView?action=loadDroneViewCreditDetails", null, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject responseData) throws Exception {
                        if (responseData != null) {

                            if (responseData.has("result")) {
                                droneViewCreditDetailsPO = new Gson().fromJson(responseData.getString("result"), DroneViewCreditDetailsPO.class);
                                if(droneViewCreditDetailsPO != null){
                                    xDroneCreditLayout.setVisibility(View.VISIBLE);
                                    String s = String.valueOf(droneViewCreditDetailsPO.getBalance());
                                    if(s.equals("0")) {
                                        xDroneCreditLayout.setVisibility(View.GONE);
                                    }else{
                                        // The balance is shown the same way as the V360 credit. 12
                                        // shows 1 and 2, 5 shows 0 and 5, and 0 hides the badge.
                                        if(s.length() > 1){
                                            xDrone_textViewFirstDigit.setText(s.substring(0, 1));
                                            xDrone_textViewSecondDigit.setText(s.substring(s.length() - 1));
                                        }else{
                                            xDrone_textViewFirstDigit.setText("0");
                                            xDrone_textViewSecondDigit.setText(s);
                                        }
                                    }
                                }else{
                                    xDroneCreditLayout.setVisibility(View.GONE);
                                }
                            }
                            // An empty purchaseBefore leaves the previous value. Otherwise only
                            // "true" in any letter case sets it.
                            if (responseData.has("purchaseBefore")) {
                                String purchaseBefore = responseData.getString("purchaseBefore");
                                if(!purchaseBefore.equals("")){
                                    isPurchaseDroneBefore = Boolean.parseBoolean(purchaseBefore);
                                }
                            }

                        }
                    }

                }).execute();
            }

            private void loadFullListingDetails() {
                Map<String, String> request = new HashMap<String, String>();
                request.put("action", "loadFullListingDetails");
                // The lookup id is taken from the source listing first, then encryptedId, then
                // listingPropertyId.
                if(listingPoSource != null){
                    request.put("encryptedListingRefId", listingPoSource.getEncryptedId());
                }else{
                    if(!StringUtil.isNullOrEmpty(encryptedId)){
                        request.put("encryptedListingRefId", encryptedId);
                    }else{
                        request.put("encryptedListingRefId", listingPropertyId);
                    }
                }
                request.put("refType", "A");
                new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) +
                        "/mobile/cobroke/postCobrokeListing2.cobroke", request, "listing", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject responseData) throws Exception {
                        if (responseData != null) {
                            JSONObject listing = responseData.getJSONObject("listing") ;
                            JSONObject listingDetailPO = listing.getJSONObject("listingDetailPO") ;
                            ListingPO listingPO = new Gson().fromJson(listingDetailPO.getString("listingPO"), ListingPO.class);
                            // Drone views from the server are copied only when the source listing
                            // has none, so views already held locally are kept.
                            if(listingPoSource.getDroneViews().size() == 0){
                                listingPoSource.setDroneViews(listingPO.getDroneViews());
                            }

                            // Credit details are reloaded after the listing, so the badge reflects
                            // the new request.
                            loadDroneViewCreditDetails();


                        }
                    }

                }).execute();
            }
            private void addOrUpdateDroneViewRequest() {
                Map<String, String> request = new HashMap<String, String>();

                if(fromType.equals("CREATE") || fromType.equals("COPY") || fromType.equals("createPrintClassifieds")){
                    if(!StringUtil.isNullOrEmpty(listingPropertyId)){
                        request.put("listingId", listingPropertyId);
                    }else if(listingPoSource != null){
                        request.put("listingId", listingPoSource.getId());
                    }
                }else{
                    if(listingPoSource != null){
                        request.put("listingId", listingPoSource.getId());
                    }
                }
                if(!(floor.equals(""))){
                    request.put("floorNo", String.valueOf(floor));
                }else if(listingPoSource != null){
                    if(!listingPoSource.getUnitFloor().toString().equals("")) {
                        request.put("floorNo", listingPoSource.getUnitFloor().toString());
                    }
                }
                if(!(unit.equals(""))){
                    request.put("unitNo", String.valueOf(unit));
                }else if(listingPoSource != null){
                    if(!listingPoSource.getUnitNumber().toString().equals("")) {
                        request.put("unitNo", listingPoSource.getUnitNumber().toString());
                    }
                }

                // projectDroneViewId is sent only after the applicability check has returned.
                if(droneViewRequestApplicabilityPO != null){
                    request.put("projectDroneViewId", String.valueOf(droneViewRequestApplicabilityPO.getProjectDroneViewId()));
                }
                new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) +
                        "/common/droneView?action=addUpdateDroneViewRequest", request, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject responseData) throws Exception {
                        if (responseData != null) {

                            if (responseData.has("result")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SrxCirclesPostEditListingActivity.this);
                                builder.setTitle("Agent Connect");
                                builder.setMessage("Successfully requested X-Drone for this listing!");
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        builder.create().dismiss();
                                      // After a successful request the full listing is reloaded,
                                      // which also refreshes drone views and credits.
                                      loadFullListingDetails();
                                    }
                                });
                                builder.create().show();

                            }
                        }
                    }

                }).execute();
            }

        });
        return rootView;
    }

}
