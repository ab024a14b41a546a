package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import java.util.List;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.ExpandableHeightGridView;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.FloorPlanPhotoPO;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.PhotoPO;

public class SrxCirclesPostEditListingActivity  extends BaseActivity implements PhotoPickerDialog.ActionsListener
{
    private final List<View> pages;

    private Button btnnSelect;
    private RelativeLayout headerLayout;
    private RelativeLayout photoEditLayout;
    private TextView textViewSRXPhotosInfo;
    private TextView textViewUploadFloorPlans;
    private ViewGroup viewGroupEditFloorPlan;
    private CheckBox chkHiddenAll;
    private CustomViewPager viewPager;
    private WebView v360View;
    private Dialog dialogAcknowledge;
    private String fromType = "";
    private int currentPage = -1;
    private String postalCode;
    private String listingHeader;
    private String propertyType;
    private String propertyClassification;
    private String listingDescriptionAgent;
    private String listingDescriptionConsumers;
    private ListingPO listingPoSource;
    private Dialog dialogQualityInfo;

    private CheckBox chkOtherOptions;
    private boolean isInPhotoEditMode;
    private final List<Feature> featuresSelected;

    private ExpandableHeightGridView gridViewUploadFloorPlansPhotos;

    private final List<ImageItem> imageItems;
    private final List<ImageItem> defaultImageItems;
    private final List<ImageItem> allImageItems;
    private final List<ImageItem> ProjectFloorPlanImages;
    private final List<FloorPlanPhotoPO> availableUnitAndFloor;

    private SimpleBaseAdapter adapterPhotos;
    private SimpleBaseAdapter adapterSRXPhotos;
    private SimpleBaseAdapter adapterFloorPlans;

    private PhotoPO defaultFloorPlanPhoto;
    private String FloorPlanFloor;
    private String FloorPlanUnit;
    private Spinner spinnerFloor;
    private Spinner spinnerUnit;
    List<String> floorList;
    private final List<ImageItem> ProjectFPAndUploadedFPImages;
    private List<ImageItem> ProjectFPAndUploadedFPwithoutHiddenImg;

    private String floor;
    private String unit;
    private boolean shouldrecallapi;

    private boolean goingNext;
    private Boolean isUpdated;
    private Boolean accurateIndAddressUpdate;
    private boolean isRequestedV360;

    private boolean afterPayment;
    private boolean notFromDashboard;

    private interface PageDataViewHandler
    {
        String validateData();

        void refreshPage();

        void afterPageLoaded();

        boolean showNextPageArrow();
    }

    private void clickSelect() {

        // Edit mode is set first so the chkHiddenAll check further down sees it.
        isInPhotoEditMode = true;
        Boolean selectedFlag = false;
        if (1!=0) {
            headerLayout.setVisibility(View.GONE);
            photoEditLayout.setVisibility(View.VISIBLE);
            ProjectFPAndUploadedFPImages.clear();
            ProjectFPAndUploadedFPImages.addAll(ProjectFloorPlanImages);
            // Hidden photos start selected for editing and the others unselected. Items without a
            // photoPo are skipped.
            for(ImageItem imageItem: ProjectFPAndUploadedFPImages){
                if(imageItem.photoPo != null) {
                    if(imageItem.photoPo.hidden){
                        imageItem.selectedToEdit = true;
                        ProjectFPAndUploadedFPwithoutHiddenImg.add(imageItem);
                    }else {
                        imageItem.selectedToEdit = selectedFlag;
                        ProjectFPAndUploadedFPwithoutHiddenImg.add(imageItem);
                    }
                }
            }
            if (textViewSRXPhotosInfo != null) {
                textViewSRXPhotosInfo.setVisibility(View.GONE);
            }
        }
        for(int i=0; i<imageItems.size(); i++) {
            imageItems.get(i).selectedToEdit = selectedFlag;
        }
        // defaultImageItems is rebuilt from allImageItems on every call, so earlier selections do
        // not carry over.
        defaultImageItems.clear();
        defaultImageItems.addAll(allImageItems);
        for(int i=0; i<defaultImageItems.size(); i++) {
            defaultImageItems.get(i).selectedToEdit = selectedFlag;
        }
        adapterPhotos.notifyDataSetChanged();
        adapterSRXPhotos.notifyDataSetChanged();
        adapterFloorPlans.notifyDataSetChanged();
        if(availableUnitAndFloor!=null && availableUnitAndFloor.size()>0){
            viewGroupEditFloorPlan.setVisibility(View.VISIBLE);
        }
        else{
            viewGroupEditFloorPlan.setVisibility(View.GONE);
        }
        textViewUploadFloorPlans.setVisibility(View.VISIBLE);
        gridViewUploadFloorPlansPhotos.setVisibility(View.VISIBLE);
        if (chkHiddenAll != null && defaultImageItems!=null && defaultImageItems.size() > 0) {
            if(isInPhotoEditMode){
                chkHiddenAll.setVisibility(View.VISIBLE);
            }
        }

        String selectedFloor="";
        // The floor comes from the first entry whose HDB floor plan id or project unit floor plan
        // id matches the default photo id, ignoring case.
        if (null != defaultFloorPlanPhoto && !StringUtil.isNullOrEmpty(defaultFloorPlanPhoto.getId())) {
            for (int idx = 0; idx < availableUnitAndFloor.size(); idx++) {
                if (defaultFloorPlanPhoto.getId().equalsIgnoreCase(availableUnitAndFloor.get(idx).crunchResearchHdbFloorPlansId) || defaultFloorPlanPhoto.getId().equalsIgnoreCase(availableUnitAndFloor.get(idx).crunchResearchProjectPhotosUnitFloorplanId)) {
                    selectedFloor = availableUnitAndFloor.get(idx).floorNo;
                    break;
                }
            }
        }
        System.out.println("selectedFloor "+selectedFloor+" FloorPlanFloor "+FloorPlanFloor+" FloorPlanUnit"+FloorPlanUnit);
        // If no floor matched or floorList lacks it, both spinners fall back to position 0. A
        // found floor leaves the unit spinner as it was.
        if (!StringUtil.isNullOrEmpty(selectedFloor)) {
            if (floorList.contains(selectedFloor)) {
                spinnerFloor.setSelection(floorList.indexOf(selectedFloor));
            }else{
                spinnerFloor.setSelection(0);
                spinnerUnit.setSelection(0);
            }
        } else {
            spinnerFloor.setSelection(0);
            spinnerUnit.setSelection(0);
        }
        // This passes the matched floor even when it is empty, and FloorPlanUnit rather than the
        // unit spinner's selection.
        updateFloorPlanSelected(selectedFloor, FloorPlanUnit);
    }

    private boolean getIsShowSave()
    {
        int p = viewPager.getCurrentItem();
        // Save shows on page 0 only for draft or update, and on pages 1 to 6 unless fromType is
        // V360_TOPUP or MEDIA_EDIT. fromType starts as an empty string so these equals calls have
        // a receiver.
        boolean isShowSave = (p == 0 && ("draft".equals(fromType)||"update".equals(fromType))) || (p > 0 && p < 7 && ! fromType.equals("V360_TOPUP")&& !fromType.equals("MEDIA_EDIT"));
        // On page 9 this getter also toggles the Select button, which is shown exactly when Save
        // is hidden.
        if(p ==9){
            if(!isShowSave){
                btnnSelect.setVisibility(View.VISIBLE);
            }else{
                btnnSelect.setVisibility(View.GONE);
            }
        }
        return isShowSave;
    }


    private PageDataViewHandler getPageDataViewHandler(int page)
    {
        // The handler is read from each page view's tag under R.id.viewPager_pages. It is null if
        // the tag is unset, and page must be a valid index into pages.
        return (PageDataViewHandler) pages.get(page).getTag(R.id.viewPager_pages);
    }

    /**
     * The points are 20 + 10 + 20 + 10 + 20 + 20, a maximum of 100. This matches the percentages
     * listed in the quality info dialog.
     */
    private int generateListingQuality()
    {
        int listingQuality = 0;
        // If a source listing exists and is not flagged accurate, the 20 address points follow
        // accurateIndAddressUpdate. Otherwise they need a non-empty postalCode.
        if ((listingPoSource != null && ! listingPoSource.accurateInd) ? accurateIndAddressUpdate : ! StringUtil.isNullOrEmpty(postalCode))
        {
            listingQuality+=20;
        }
        if ( ! StringUtil.isNullOrEmpty(listingHeader)) listingQuality+=10;
        // Landed property types earn these 20 points without floor and unit. Other types need
        // both. A non-empty propertyType must parse as an integer.
        if (
                (! StringUtil.isNullOrEmpty(propertyType) && CommonUtil.isLanded(Integer.parseInt(propertyType)))
                        || (! StringUtil.isNullOrEmpty(floor) && ! StringUtil.isNullOrEmpty(unit))
                ) listingQuality+=20;
        // A checked chkOtherOptions gives a flat 10. Otherwise each selected feature adds 5,
        // capped at 10, so 1 feature gives 5 and 3 give 10.
        if (! chkOtherOptions.isChecked())
        {
            int count = featuresSelected.size();
            if (count < 2)
            {
                listingQuality += (count * 5);
            }
            else
            {
                listingQuality += 10;
            }
        }
        else
        {
            listingQuality+=10;
        }
        // The agent description is checked first. The consumer description counts only when the
        // agent one is null or empty, and either earns 20 but never both.
        if (listingDescriptionAgent == null || listingDescriptionAgent.equals(""))
        {
            if (listingDescriptionConsumers != null && !listingDescriptionConsumers.equals(""))
            {
                listingQuality+=20;
            }
        }
        else
        {
            listingQuality+=20;
        }
        // Below five items this adds (size - 1) * 5, so 3 items give 10 and 4 give 15. Five or
        // more items give the 20 cap.
        if (imageItems != null) listingQuality += (imageItems.size() < 5 ? (imageItems.size() - 1) * 5 : 20);
        return listingQuality;
    }

    private void showQualityInfoDialog()
    {
        // The dialog is built once and reused. show is skipped while it is already visible, so
        // repeated calls do not stack dialogs.
        if (dialogQualityInfo == null)
        {
            dialogQualityInfo = UIUtil.getAlertDialog(SrxCirclesPostEditListingActivity.this, null, Html.fromHtml("How to improve your Listing Quality and out play other bidders?<br/><br/>Listing Quality plays a big part for a good ranking in the SRX locate on www.listings.example. Follow the guide and you can stay on top of the game.<br/><br/>Basic Info - 20%<br/>Unit No. - 20%<br/>Listing header - 10%<br/>Remarks - 20%<br/>Upload quality photos - 5%/photo (20% max)<br/>Facilities and fittings - 5%/item (10% max)").toString());
        }

        if (!dialogQualityInfo.isShowing())
        {
            dialogQualityInfo.show();
        }
    }

    private void showAcknowledgeDialog()
    {
        // The dialog is built lazily once. Acknowledge has no listener and simply dismisses it.
        if (dialogAcknowledge == null)
        {
            String acknowledge = Html.fromHtml("Under the EAA and its Regulations, only licensed estate agents and registered salespersons are allowed to conduct estate agency work in Singapore. In addition, they are required to display their identification and be clearly in their advertisements when they advertise for sales/purchase/lease of properties. Any offender who operates without an estate agent licence shall be liable on conviction to a fine not exceeding $75,000, or imprisonment for a term not exceeding 3 Years or to both. Any offender who carries out estate agency work without registration may be liable on conviction to a fine of up to $25,000 or to imprisonment of up to 12 months, or to both. A person who abets the commission of such offence may himself/herself be liable for the same penalty.").toString();
            dialogAcknowledge = new AlertDialog.Builder(this)
                    .setMessage(acknowledge)
                    .setTitle("Advisory Message")
                    .setCancelable(true)
                    .setNeutralButton("Acknowledge", null)
                    .create();
        }

        if (!dialogAcknowledge.isShowing())
        {
            dialogAcknowledge.show();
        }
    }

    /**
     * Matching ignores case and skips null or empty entries. The result is -1 for a null list, a
     * null value or no match.
     */
    private int findIndexFromList(List<String> list, String value)
    {
        if(list != null)
        {
            int size = list.size();
            for(int i = 0; i < size; i++)
            {
                String item = list.get(i);
                if(!StringUtil.isNullOrEmpty(item) && item.equalsIgnoreCase(value)) return i;
            }
        }
        return -1;
    }

    /**
     * Classification "2" maps to residential and "3" to commercial. Anything else, including null
     * or empty, falls back to HDB.
     */
    private int generatePropertyTypeLabelResource()
    {
        if (! StringUtil.isNullOrEmpty(propertyClassification))
        {
            if (! propertyClassification.equals("1") && propertyClassification.equals("2")) return R.array.propertyResidentialTypeValue;
            if (propertyClassification.equals("3")) return R.array.propertyCommercialTypeValue;
        }
        return R.array.propertyHdbTypeValue;
    }

    private int generatePropertyTypeKeyResource()
    {
        // These branches must stay in step with generatePropertyTypeLabelResource so key and value
        // arrays pair up.
        if (! StringUtil.isNullOrEmpty(propertyClassification))
        {
            if (! propertyClassification.equals("1") && propertyClassification.equals("2")) return R.array.propertyResidentialTypeKey;
            if (propertyClassification.equals("3")) return R.array.propertyCommercialTypeKey;
        }
        return R.array.propertyHdbTypeKey;
    }

    /**
     * Only classification "1" counts as HDB.
     */
    private boolean isHdbByPropertyClassification()
    {
        return ! StringUtil.isNullOrEmpty(propertyClassification) && propertyClassification.equals("1");
    }

    @Override
    public void onBackPressed()
    {
        goingNext=false;
        int page = viewPager.getCurrentItem();

        if (page > 0) {
            photoEditLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
            btnnSelect.setVisibility(View.GONE);
            // Leaving pages 9 or 10 does not ask for the API to be called again. Every other page
            // above 0 does.
            shouldrecallapi = !(page == 9 || page == 10);
            // Pages 9, 10 and 13 leave photo edit mode and jump straight back to page 6.
            if(page == 9 || page == 10 || page == 13) {
                isInPhotoEditMode=false;
                headerLayout.setVisibility(View.VISIBLE);
                photoEditLayout.setVisibility(View.GONE);
                viewPager.setCurrentItem(6, false);
            }else if(page == 11 || page == 14 || page == 15 || page == 16|| page == 17){
                if(fromType.equals("V360_BOOK")) {
                    Intent intent = new Intent();
                    intent.putExtra("isUpdated", isUpdated);
                    setResult(RESULT_CANCELED, intent);
                    super.onBackPressed();
                } else if(isRequestedV360) {
                    if(currentPage == 17) {
                        viewPager.setCurrentItem(6, false);
                    } else {
                        viewPager.setCurrentItem(17, false);
                    }
                } else {
                    viewPager.setCurrentItem(6, false);
                }
            }else if(page == 6) {
                if (fromType.equals("MEDIA_EDIT")) {
                    Intent intent = new Intent();
                    intent.putExtra("isUpdated", isUpdated);
                    setResult(RESULT_CANCELED, intent);
                    super.onBackPressed();
                } else {
                    viewPager.setCurrentItem(page - 1, true);
                }
            } else if(page == 5 && !propertyClassification.equals("3")) {
                viewPager.setCurrentItem(page -2,false);
            } else {
                viewPager.setCurrentItem(page - 1, false);
            }
            // The web view's history and content are cleared only after leaving page 13.
            if(page==13&&v360View!=null){
                v360View.clearHistory();
                v360View.clearView();
            }
            // After payment the V360 flows finish this activity, whatever page move was made
            // above. CLEAR_TOP brings an existing target instance forward and removes the
            // activities above it.
            if(afterPayment){
                if(fromType.equals("V360_TOPUP")) {
                    Intent intent;
                    if(notFromDashboard ) {
                        intent = new Intent(this, book_v_360_virtual_tour_activity.class);
                    } else {
                        intent = new Intent(this, MyDashboardActivity.class);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                else if(fromType.equals("V360_BOOK")){
                    Intent intent = new Intent(this, ActiveListingPickerActivity.class);
                    intent.putExtra("isDrone", "no");
                    intent.putExtra("textKeyword", "");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("isUpdated", isUpdated);
            setResult(RESULT_CANCELED, intent);
            super.onBackPressed();
        }
    }
}
