package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.comparator.ComparatorCustom;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.FloorPlanPhotoPO;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.domain.VirtualTourRequestPO;
import sg.eldaza.mobile.domain.creditDetails;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Paged listing editor. It loads photos, floor plans, virtual tour and credit data from the server
 * and moves the CustomViewPager to a page chosen from that data and from fromType.
 */
public class SrxCirclesPostEditListingActivity extends BaseActivity implements
        PhotoPickerDialog.ActionsListener {

    private ImageView btnClose;
    private String listingPropertyId;
    private ListingPO listingPoSource;
    private VirtualTourPO vtourPO;
    private creditDetails credit_details;
    String defaultWaterMark;
    private String waterMarkOption;
    VirtualTourRequestPO vTourRequest;
    private String credit;
    private String passedInEncryptedId;
    private String fromType = "";
    private final List<ImageItem> ProjectFloorPlanImages = new ArrayList<ImageItem>();
    private final List<ImageItem> uploadedFloorPlanImages = new ArrayList<ImageItem>();
    private final List<FloorPlanPhotoPO> availableUnitAndFloor = new ArrayList<FloorPlanPhotoPO>();
    private PhotoPO defaultFloorPlanPhoto;

    private boolean isRequestedV360;
    private boolean isPage14;

    private String encryptedId;

    private boolean isInPhotoEditMode = false;

    private CustomViewPager viewPager;

    /**
     * Fetches the virtual tour, the credit details and an optional tour request for a listing. In
     * V360_BOOK mode it picks the page to show; in any other mode it only refreshes the current
     * page.
     */
    public void getListingVirtualTourData(String listingId) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "getListingVirtualTourDetails");
        params.put("listingId", listingId);

        new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing3.cobroke", params, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject result) throws Exception {

                vtourPO = new Gson().fromJson(result.getString("virtualTour"), VirtualTourPO.class);
                credit_details = new Gson().fromJson(result.getString("creditDetails"), creditDetails.class);
                // "request" is optional. When it is absent, vTourRequest keeps whatever value it
                // held before this call.
                if (result.has("request")) {
                    vTourRequest = new Gson().fromJson(result.getString("request"), VirtualTourRequestPO.class);
                }
                if (fromType.equals("V360_BOOK")) {
                    // Must run before the parse below, so that credit reflects the creditDetails
                    // just loaded.
                    calculateCreditTotal();
                    int crd = 0;
                    // A null or non-numeric credit makes parseInt throw, so crd stays 0 and the
                    // zero-credit page is chosen.
                    try {
                        crd = Integer.parseInt(credit);
                    } catch (NumberFormatException ex) {
                    }
                    // Page choice in order: a tour with a URL that is not defunct goes to 16, then
                    // a pending request goes to 15. Otherwise zero credits go to 11, and any
                    // credit goes to 14 if isRequestedV360 or isPage14 is set, else to 17.
                    if (vtourPO != null && !StringUtil.isNullOrEmpty(vtourPO.getUrl()) && !vtourPO.getDefunctInd().equals("true")) {
                        viewPager.setCurrentItem(16, false);
                    } else if (vTourRequest != null && !StringUtil.isNullOrEmpty(vTourRequest.getListingId())) {
                        if (!StringUtil.isNullOrEmpty(vTourRequest.getListingId())) {
                            viewPager.setCurrentItem(15, false);
                        } else {
                            viewPager.setCurrentItem(16, false);
                        }
                    } else {
                        if (crd == 0) {
                            viewPager.setCurrentItem(11, false);
                        } else {
                            if (isRequestedV360) {
                                viewPager.setCurrentItem(14, false);
                            } else if (isPage14) {
                                viewPager.setCurrentItem(14, false);
                            } else {
                                viewPager.setCurrentItem(17, false);
                            }
                        }
                    }
                } else {
                    getPageDataViewHandler(viewPager.getCurrentItem()).refreshPage();
                }
            }
        }).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true).execute();
    }

    /**
     * Stores complimentary plus paid credits as a string, e.g. 2 + 3 gives "5". If credit_details
     * is null, credit keeps its previous value. Int addition wraps silently on overflow.
     */
    private void calculateCreditTotal() {
        if (credit_details != null) {
            Integer creditInt = credit_details.complimentaryCredit + credit_details.paidCredits;
            credit = creditInt.toString();
        }
    }

    public void getListingPhotos(String listingPropertyId) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "loadListingPhotos");
        params.put("almsListing", "Yes");
        params.put("exclusive", "No");
        params.put("isIncludeOneMapPhoto", "false");
        params.put("isIncludeProjectPhotos", "true");
        params.put("isMapOrStreetView", "false");
        params.put("isIncludeProjectPhotosHidden", "true");
        params.put("isIncludeFloorPlan", "true");
        params.put("isIncludeDefaultProjectFloorPlan", "true");
        // Ids without an "A" get it as a prefix, e.g. "12345" becomes "A12345". An id containing
        // "A" anywhere is sent unchanged. Only this parameter is changed, not the field of the
        // same name.
        if (!listingPropertyId.contains("A")) {
            listingPropertyId = "A" + listingPropertyId;
        }
        params.put("listingPropertyId", listingPropertyId);

        new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", params, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject result) throws Exception {
                // Photo lists are cleared first so that a reload does not add the server items a
                // second time.
                clearPhotos();
                waterMarkOption = result.getJSONObject("data").getString("watermarkOption");
                // defaultWatermark is read from the top-level result, not from "data". A missing
                // or JSON-null value becomes "".
                if (result.has("defaultWatermark") && !result.isNull("defaultWatermark")) {
                    defaultWaterMark = result.getString("defaultWatermark");
                } else
                    defaultWaterMark = "";
                Type floorPlanPhotoType = new TypeToken<List<FloorPlanPhotoPO>>() {
                }.getType();
                List<FloorPlanPhotoPO> availableUnitAndFloorPlans = new Gson().fromJson(result.getJSONObject("data").getString("floorplanPhotos"), floorPlanPhotoType);
                // The list is final, so it is refilled in place and holders of the reference see
                // the new items.
                availableUnitAndFloor.clear();
                availableUnitAndFloor.addAll(availableUnitAndFloorPlans);
                Type uploadImageListPOType = new TypeToken<List<PhotoPO>>() {
                }.getType();
                List<PhotoPO> listingImageLinks = new Gson().fromJson(result.getJSONObject("data").getString("listingImageLinks"), uploadImageListPOType);
                if (listingImageLinks != null) {
                    // Sorting by position happens before the loop, so each target list receives
                    // items in position order.
                    Collections.sort(listingImageLinks, new ComparatorCustom.ComparatorNullBottom(
                            "position", true
                    ));

                    // "PF" goes to project floor plans and "UF" to uploaded floor plans, both
                    // matched case-insensitively. Every other type goes to the project list or the
                    // main list according to projectPhoto.
                    for (PhotoPO photoPO : listingImageLinks) {
                        if ("PF".equalsIgnoreCase(photoPO.getType())) {
                            ProjectFloorPlanImages.add(ProjectFloorPlanImages.size(), new ImageItem(ImageItemType.FROM_SERVER, photoPO.getThumbnailUrl(), photoPO.getCaption(), photoPO, 0, "", true, false));
                            // Each PF photo overwrites this field, so the last PF in sorted order
                            // becomes the default floor plan.
                            defaultFloorPlanPhoto = photoPO;
                        } else if ("UF".equalsIgnoreCase(photoPO.getType())) {
                            uploadedFloorPlanImages.add(uploadedFloorPlanImages.size() - 1, new ImageItem(ImageItemType.FROM_SERVER, photoPO.getThumbnailUrl(), photoPO.getCaption(), photoPO, 0, "", true, false));
                        } else {
                            if (photoPO.projectPhoto) {
                                insertImageDefaultSRX(new ImageItem(ImageItemType.FROM_SERVER, photoPO.getThumbnailUrl(), photoPO.getCaption(), photoPO, 0, "", false));
                            } else {
                                insertImage(new ImageItem(ImageItemType.FROM_SERVER, photoPO.getThumbnailUrl(), photoPO.getCaption(), photoPO, 0, "", true, photoPO.coverPhoto));
                            }
                        }
                    }

                    // updatedFloorPlanData receives the inverse of isInPhotoEditMode.
                    if (isInPhotoEditMode) {
                        updatedFloorPlanData(false);
                    } else {
                        updatedFloorPlanData(true);
                    }

                    // Reached only when the server returned a non-null image list. Otherwise the
                    // cleared lists stay empty and no views are refreshed.
                    refreshRestViewsExceptViewPager();
                }
            }
        }).execute();
    }

    /**
     * Copies assets from the listing at passedInEncryptedId to the one at encryptedId, then
     * reloads the photos, then reloads the virtual tour data. These steps are chained so each
     * starts only after the previous response.
     */
    public void copyPhotosFromOldListing() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "copyListingAssets");
        params.put("encryptedIdFrom", passedInEncryptedId);
        params.put("encryptedIdTo", encryptedId);

        new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postAlmsServices.cobroke", params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject result) throws Exception {
                // Reload the photos of the listing once the assets have been copied
                Map<String, String> loadParams = new HashMap<>();
                loadParams.put("action", "loadListingPhotos");
                loadParams.put("almsListing", "Yes");
                loadParams.put("exclusive", "No");
                loadParams.put("isIncludeOneMapPhoto", "false");
                loadParams.put("isIncludeProjectPhotos", "true");
                loadParams.put("isMapOrStreetView", "false");
                loadParams.put("isIncludeProjectPhotosHidden", "true");
                // This reload sends no floor plan flags and has no PF/UF routing below. Every
                // photo is placed by projectPhoto alone.
                loadParams.put("listingPropertyId", listingPropertyId.contains("A") ? listingPropertyId : "A" + listingPropertyId);

                new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", loadParams, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject loadResult) throws Exception {
                        clearPhotos();
                        waterMarkOption = loadResult.getJSONObject("data").getString("watermarkOption");
                        if (loadResult.has("defaultWatermark") && !loadResult.isNull("defaultWatermark")) {
                            defaultWaterMark = loadResult.getString("defaultWatermark");
                        } else
                            defaultWaterMark = "";
                        Type uploadImageListPOType = new TypeToken<List<PhotoPO>>() {
                        }.getType();
                        List<PhotoPO> listingImageLinks = new Gson().fromJson(loadResult.getJSONObject("data").getString("listingImageLinks"), uploadImageListPOType);
                        if (listingImageLinks != null) {
                            Collections.sort(listingImageLinks, new ComparatorCustom.ComparatorNullBottom(
                                    "position", true
                            ));
                            for (PhotoPO photoPO : listingImageLinks) {
                                if (photoPO.projectPhoto) {
                                    insertImageDefaultSRX(new ImageItem(ImageItemType.FROM_SERVER, photoPO.getThumbnailUrl(), photoPO.getCaption(), photoPO, 0, "", false));
                                } else {
                                    insertImage(new ImageItem(ImageItemType.FROM_SERVER, photoPO.getThumbnailUrl(), photoPO.getCaption(), photoPO, 0, "", true, photoPO.coverPhoto));
                                }
                            }
                            // Runs only when the reload returned a non-null list. It passes the
                            // field value, which may lack the "A" prefix.
                            getListingVirtualTourData(listingPropertyId);
                        }
                    }
                }).execute();
            }
        }).setCheckResponse(false).execute();
    }

    /**
     * Full-screen failure dialog. Back goes to page 6 and close goes to page 12. In V360_TOPUP
     * mode both buttons finish the activity instead.
     */
    private void showFailedDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.v360_failed);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        ImageView btnBack = (ImageView) dialog.findViewById(R.id.imageView_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (fromType.equals("V360_TOPUP")) {
                    SrxCirclesPostEditListingActivity.this.finish();
                } else {
                    viewPager.setCurrentItem(6, false);
                }
            }
        });

        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (fromType.equals("V360_TOPUP")) {
                    SrxCirclesPostEditListingActivity.this.finish();
                } else {
                    viewPager.setCurrentItem(12, false);
                }
            }
        });

        dialog.show();
    }

    /**
     * Full-screen success dialog. Both buttons go to page 6, or finish the activity in V360_TOPUP
     * mode.
     */
    private void showSuccessfullDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.v360_successful);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        ImageView btnBack = (ImageView) dialog.findViewById(R.id.imageView_back);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (fromType.equals("V360_TOPUP")) {
                    SrxCirclesPostEditListingActivity.this.finish();
                } else {
                    viewPager.setCurrentItem(6, false);
                }
            }
        });
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        btnClose.setVisibility(View.VISIBLE);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (fromType.equals("V360_TOPUP")) {
                    SrxCirclesPostEditListingActivity.this.finish();
                } else {
                    viewPager.setCurrentItem(6, false);
                }
            }
        });
        dialog.show();
    }

    /**
     * Unlike the result dialogs, this one wraps its width. Only the acknowledge button dismisses
     * it.
     */
    private void ceaGuideLines() {
        final Dialog DialogCEAGuideLines = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        DialogCEAGuideLines.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DialogCEAGuideLines.setContentView(R.layout.cea_guidelines);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(DialogCEAGuideLines.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        DialogCEAGuideLines.getWindow().setAttributes(lp);
        Button button = (Button) DialogCEAGuideLines.findViewById(R.id.buttonAcknowledged);
        button.setOnClickListener((new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DialogCEAGuideLines.dismiss();
            }
        }));
        DialogCEAGuideLines.show();

    }

    /**
     * Asks the server to unhide one photo, always sending type "P". The photo list is reloaded
     * only on a "success" result.
     */
    private void unhideProjectPhoto(String sourceId, Boolean isFloorPlan) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "unhideListingPhotos");
        // Create, copy and print-classifieds flows use the listingPropertyId field. Every other
        // mode reads the id from listingPoSource, so listingPoSource must be set in those modes.
        if (fromType.equals("CREATE") || fromType.equals("COPY") || fromType.equals("createPrintClassifieds")) {
            params.put("listingPropertyId", listingPropertyId);
        } else {
            params.put("listingPropertyId", listingPoSource.getId());
        }
        params.put("almsListing", "Yes");
        params.put("photoId", sourceId);
        params.put("photoType", "P");
        params.put("isFloorplan", String.valueOf(isFloorPlan));

        new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject result) throws Exception {
                // Response checking is off, so any other result leaves the shown photos as they
                // are, with no reload and no error raised here.
                if (result.has("result") && result.getString("result").equals("success")) {
                    getListingPhoto();
                }
            }
        }).setCheckResponse(false).execute();
    }

    /**
     * Deletes a single photo per request. Each success triggers a full photo reload, so deleting
     * several photos costs one reload per photo.
     */
    private void deleteSRxPhotosOneByOne(String photoId, String photoType) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "deleteListingPhotos");
        if (fromType.equals("CREATE") || fromType.equals("COPY") || fromType.equals("createPrintClassifieds")) {
            params.put("listingPropertyId", listingPropertyId);
        } else {
            params.put("listingPropertyId", listingPoSource.getId());
        }
        params.put("almsListing", "Yes");
        params.put("photoId", photoId);
        params.put("photoType", photoType);

        new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject result) throws Exception {
                if (result.has("result") && result.getString("result").equals("success")) {
                    getListingPhoto();
                }
            }
        }).setCheckResponse(false).execute();
    }

}
