package sg.eldaza.mobile.activity;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.TitleBar;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {

    private String fromType = "";

    private final List<View> pages;
    private String propertyClassification;
    private boolean goingNext;

    private ActionsLinearLayout actionBar;
    private TextView textViewTitle;
    private ImageView imageViewBack;
    private ImageView imageViewSave;
    private Button btnnSelect;
    private Button btnDelete;
    private Button btnSetCover;
    private TextView textViewQuality;
    private int currentPage = -1;
    private RelativeLayout headerLayout, photoEditLayout;
    private CustomViewPager viewPager;

    private boolean isInPhotoEditMode;
    private ImageItem selectedToedit;

    private ListingPO listingPoSource;

    private CheckBox checkboxAcknowledge;
    private Boolean isUpdated;
    private ProgressBar progressBar;
    private boolean isUnique;
    private boolean post;
    private boolean shouldrecallapi;
    private String listingPropertyId;
    private String selectedRoomType;
    private CheckBox chkV360;
    private boolean isV360Checked;

    /**
     * Rebuilds the header, photo-edit bar, quality meter and bottom action bar for the page now
     * shown. All listeners are replaced on each call, so handlers never stack. The header parts
     * read the currentPage field, while the bottom bar reads the ViewPager's own current item.
     */
    private void refreshRestViewsExceptViewPager() {
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imageViewBack.setVisibility(View.VISIBLE);

        // Any non-empty fromType other than publicTransfer or createPrintClassifieds gets the
        // update title. That includes CREATE, COPY and draft. Empty, publicTransfer and
        // createPrintClassifieds get the create title.
        String title = (!StringUtil.isNullOrEmpty(fromType) && !fromType.equals("publicTransfer") && !fromType.equals("createPrintClassifieds")) ? getString(R.string.srxCirclesPostEditListing_updateListing)
                : getString(R.string.srxCirclesPostEditListing_createListing);

        // Pages 11 and above, and the whole V360_TOPUP flow, keep whatever title was set before.
        if (currentPage < 11 && !fromType.equals("V360_TOPUP")) {
            textViewTitle.setText(title);
        }

        // Back
        List<TitleBar.ActionItem> actionItems = new ArrayList<>();
        actionItems.add(new TitleBar.ActionItem(null, getString(R.string.titleBar_back), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }));

        // Save
        imageViewSave.setVisibility(getIsShowSave() ? View.VISIBLE : View.GONE);

        // Select
        btnnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSelect();
            }
        });

        // Delete
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSRXPhotos("U");
            }
        });

        // Set Cover
        btnSetCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items from app resources have no server photo, so the cover request is only sent
                // for other items.
                if (selectedToedit != null && selectedToedit.imageItemType != ImageItemType.FROM_RESOURCE) {

                    Map<String, String> requestParams = new HashMap<>();
                    requestParams.put("action", "setListingCoverPhoto");
                    // CREATE, COPY and createPrintClassifieds take the id from the
                    // listingPropertyId field. Every other flow reads listingPoSource, which must
                    // be non-null here.
                    if (fromType.equals("CREATE") || fromType.equals("COPY") || fromType.equals("createPrintClassifieds")) {
                        requestParams.put("listingPropertyId", listingPropertyId);
                    } else {
                        requestParams.put("listingPropertyId", listingPoSource.getId());
                    }
                    requestParams.put("almsListing", "Yes");
                    if (selectedToedit!=null) {
                        requestParams.put("photoId", selectedToedit.photoPo.getId());
                    }

                    // The response must carry a result key. On success the photos are reloaded so
                    // the new cover shows.
                    SimpleRequestResponseTask task = new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", requestParams, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject responseJSONObject) throws Exception {
                            getListingPhoto();
                        }
                    });
                    task.execute();
                }

            }
        });

        // The photo-edit bar replaces the header only on page 9 while in photo edit mode. Any
        // other state restores the normal header.
        if (currentPage == 9 && isInPhotoEditMode) {
            headerLayout.setVisibility(View.GONE);
            photoEditLayout.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
            photoEditLayout.setVisibility(View.GONE);

        }
        imageViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the current index plus one, the same convention as the page-14 submit
                // passing 15.
                if (validateAllPreviousePages(viewPager.getCurrentItem() + 1)) {
                    UIUtil.getAlertDialogBuilder(SrxCirclesPostEditListingActivity.this).setTitle(R.string.srxCirclesPostEditListing_saveListing).setMessage(R.string.srxCirclesPostEditListing_doYouWishToSave).setPositiveButton(R.string.srxCirclesPostEditListing_saveAndContinue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The page is captured when the dialog button is tapped, before the
                            // asynchronous save. The save success then advances from that page,
                            // even if the pager moved meanwhile. This local shadows the
                            // currentPage field.
                            final int currentPage = viewPager.getCurrentItem();
                            saveListing(post,false, false, new SaveListingInterface() {
                                @Override
                                public void onSaveSuccessfully() {
                                    isUpdated = true;
                                    // On the last page a successful save leaves the user where
                                    // they are.
                                    if (currentPage < (pages.size() - 1)) {
                                        viewPager.setCurrentItem(currentPage + 1, true);
                                        return;
                                    }
                                }
                            });
                        }
                    }).setNeutralButton(R.string.srxCirclesPostEditListing_saveAndClose, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The caller receives RESULT_OK with isUpdated true only after the
                            // save succeeds. A failed save keeps the activity open.
                            saveListing(post,true, false, new SaveListingInterface() {
                                @Override
                                public void onSaveSuccessfully() {
                                    isUpdated = true;
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("isUpdated", isUpdated);
                                    setResult(Activity.RESULT_OK, returnIntent);
                                    finish();
                                }
                            });
                        }
                    }).setNegativeButton(R.string.cancel, null).create().show();
                }

            }
        });

        if(!fromType.equals("V360_TOPUP")) {
            // Quality colours: 100 or more is green, 50 to 99 is orange, below 50 is red. For
            // example, 75 shows "75%" with an orange bar.
            int listingQualiy = generateListingQuality();
            progressBar.setProgress(listingQualiy);
            textViewQuality.setText(listingQualiy + "%");

            if (listingQualiy >= 100) {
                progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
            } else if (listingQualiy <= 99 && listingQualiy >= 50) {
                progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
            } else {
                progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
            }
        }

        List<ActionsLinearLayout.ActionItem> actionItemsBottom = new ArrayList<>();
        // This shadows the currentPage field for the rest of the method. Everything below follows
        // the ViewPager, not the field.
        int currentPage = viewPager.getCurrentItem();

        // Page 7 is where the form is finished. Preview moves to page 8 only if every page through
        // 7 validates, and page 8's button returns to 7.
        if (currentPage == 7) {

            actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.preview), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validateAllPreviousePages(viewPager.getCurrentItem() + 1)) {
                        viewPager.setCurrentItem(8, true);
                    }
                }
            }));

            // New-listing flows end with Confirm, guarded by the acknowledgement checkbox.
            // Existing listings get Save and Repost plus Save instead.
            if (StringUtil.isNullOrEmpty(fromType) || fromType.equals("draft") || fromType.equals("publicTransfer") || fromType.equals("createPrintClassifieds") || fromType.equals("CREATE") || fromType.equals("COPY")) {

                actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.confirm), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!checkboxAcknowledge.isChecked()) {
                            UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, "Please check the above agreement before proceeding.").show();
                        } else {
                            createListing();
                        }
                    }
                }));
            } else {
                actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.saveAndRepost), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveAndRepostListing();
                    }
                }));

                actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.save), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        justSaveListing();
                    }
                }));

            }
        } else if (currentPage == 8) {

            actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.srxCirclesPostEditListing_closePreview), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(7, true);
                }
            }));
        } else if (currentPage == 10) {
            // In MEDIA_EDIT the back arrow stays and Save returns to page 6 without animation. The
            // bound check here reads the currentPage field, not the pager.
            if (fromType.equals("MEDIA_EDIT")) {
                imageViewBack.setVisibility(View.VISIBLE);
                actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.save), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        saveListing(post,false, false, new SaveListingInterface() {
                            @Override
                            public void onSaveSuccessfully() {
                                isUpdated = true;
                                if (SrxCirclesPostEditListingActivity.this.currentPage < (pages.size() - 1)) {
                                    isInPhotoEditMode = false;
                                    headerLayout.setVisibility(View.VISIBLE);
                                    photoEditLayout.setVisibility(View.GONE);

                                    viewPager.setCurrentItem(6, false);
                                    return;
                                }
                            }
                        });

                    }
                }));
            } else {
                imageViewBack.setVisibility(View.GONE);
                // Cleared whenever page 10 is shown outside MEDIA_EDIT, whether or not Close is
                // tapped.
                shouldrecallapi = false;
                actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.close), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Set before validation, so it stays true even when validation fails and
                        // an error is shown.
                        goingNext = true;
                        int currentPage = viewPager.getCurrentItem();
                        PageDataViewHandler pageDataViewHandler = getPageDataViewHandler(currentPage);
                        String s = pageDataViewHandler.validateData();
                        if (StringUtil.isNullOrEmpty(s)) {

                            // Closing the photo page returns to page 6, not to the next page.
                            if (currentPage < pages.size() - 1) {
                                isInPhotoEditMode = false;
                                headerLayout.setVisibility(View.VISIBLE);
                                photoEditLayout.setVisibility(View.GONE);

                                viewPager.setCurrentItem(6, false);
                            }

                        } else {
                            UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, s).show();
                        }

                    }
                }));

            }
        } else if (currentPage != 11 && currentPage != 12 && currentPage != 13 && currentPage != 15 && currentPage != 16) {
            // Pages 11, 12, 13, 15 and 16 have no bottom actions
            if (currentPage == 9) {
                // Cleared whenever page 9 is shown, in every flow.
                shouldrecallapi = false;
                if (!fromType.equals("MEDIA_EDIT")) {
                    // Outside MEDIA_EDIT the back arrow is hidden, so the page is left only
                    // through Close after validation.
                    imageViewBack.setVisibility(View.GONE);

                    actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.close), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goingNext = true;
                            int currentPage = viewPager.getCurrentItem();
                            PageDataViewHandler pageDataViewHandler = getPageDataViewHandler(currentPage);
                            String s = pageDataViewHandler.validateData();
                            if (StringUtil.isNullOrEmpty(s)) {
                                isInPhotoEditMode = false;
                                headerLayout.setVisibility(View.VISIBLE);
                                photoEditLayout.setVisibility(View.GONE);

                                if (currentPage < pages.size() - 1) {
                                    viewPager.setCurrentItem(6, false);
                                }
                            } else {
                                UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, s).show();
                            }
                        }
                    }));
                } else {
                    // In MEDIA_EDIT page 9 gets no bottom actions and relies on the back arrow.
                    imageViewBack.setVisibility(View.VISIBLE);
                }
            } else if (currentPage == 14) {
                actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.submit), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every page through 14 must validate before the terms checkbox is
                        // checked.
                        if (validateAllPreviousePages(15)) {
                            if (!chkV360.isChecked()) {
                                UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, "Please agree to the Terms and Conditions.").show();
                            } else {
                                submitVirtualTourBooking();
                            }
                        }
                    }
                }));
            } else if (currentPage == 17) {
                actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.submit), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog alertDialog = new AlertDialog.Builder(SrxCirclesPostEditListingActivity.this).create();
                        // Reset on each Submit tap so a tick from an earlier dialog does not carry
                        // over.
                        isV360Checked = false;
                        View view = LayoutInflater.from(SrxCirclesPostEditListingActivity.this).inflate(R.layout.checkbox_v360, null);

                        CheckBox checkBox = view.findViewById(R.id.skip);
                        final TextView txtChecked = view.findViewById(R.id.textErrorMessage);
                        alertDialog.setView(view);
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                isV360Checked = isChecked;
                            }
                        });
                        alertDialog.setTitle("Tag my V360");
                        // selectedRoomType is concatenated as is, so a null value appears in the
                        // message as "null".
                        alertDialog.setMessage("You are about to tag a " + selectedRoomType + " BR show flat to this listing \n Check below and press Continue for tagging.If not,make an appointment with V360.");
                        // AlertDialog closes itself after a button click. If the box is unticked,
                        // this dialog is already gone, and the user must tap Submit again after
                        // the warning.
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isV360Checked) {
                                    txtChecked.setVisibility(View.GONE);
                                    tagVirtualTourNewProjectToListing();
                                } else
                                    UIUtil.getAlertDialog(SrxCirclesPostEditListingActivity.this, "Agent Connect", "Please check to contine").show();
                            }
                        });

                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Only Continue or Cancel can close the dialog.
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                }));
            } else if (currentPage == 6) {
                // Page 6 never advances directly. After validation, checkAndshowPopups decides
                // what happens next. MEDIA_EDIT gets no Next here.
                if (!fromType.equals("MEDIA_EDIT")) {
                    actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.next), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goingNext = true;
                            int currentPage = viewPager.getCurrentItem();
                            PageDataViewHandler pageDataViewHandler = getPageDataViewHandler(currentPage);
                            String s = pageDataViewHandler.validateData();
                            if (StringUtil.isNullOrEmpty(s)) {

                                checkAndshowPopups(currentPage);

                            } else {
                                UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, s).show();
                            }
                        }
                    }));
                }

                //For draft publish listings
            } else if ( "draft".equals(fromType) && (currentPage < 8) ) {

                // Branches earlier in this chain already take pages 6 to 17. So for drafts this
                // covers only pages 0 to 5.
                actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.srxCirclesPostEditListing_deleteDraft), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(SrxCirclesPostEditListingActivity.this, R.style.AlertDialogTheme).setMessage(R.string.srxCirclesPostEditListing_deleteListingConfirmation)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Map<String, String> requestParams = new HashMap<>();
                                        requestParams.put("action", "deleteListing");

                                        String s = getIntent().getStringExtra("id");
                                        // The id gets an "A" prefix unless it already contains
                                        // one. For example, "123" becomes "A123", while "12A3" is
                                        // sent unchanged.
                                        s = !s.contains("A") ? "A" + s : s;

                                        requestParams.put("listingPropertyId", s);

                                        String taggedListingPropertyId = getIntent().getStringExtra("taggedListingPropertyId");

                                        // An empty value is sent rather than leaving the parameter
                                        // out.
                                        if (StringUtil.isNullOrEmpty(taggedListingPropertyId)){
                                            taggedListingPropertyId = "";
                                        }

                                        requestParams.put("taggedListingPropertyId", taggedListingPropertyId);
                                        requestParams.put("exclusive", "No");
                                        requestParams.put("almsListing", "Yes");
                                        // The response must carry a Success key, whose text is
                                        // shown to the user.
                                        new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", requestParams, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                                            @Override
                                            public void handleResponse(JSONObject responseJSONObject) throws Exception {
                                                final Dialog dialog = UIUtil.getAlertDialogBuilder(SrxCirclesPostEditListingActivity.this)
                                                        .setMessage(responseJSONObject.getString("Success"))
                                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                                isUpdated = true;
                                                                Intent returnIntent = new Intent();
                                                                returnIntent.putExtra("isUpdated", isUpdated);
                                                                setResult(Activity.RESULT_OK, returnIntent);
                                                                finish();
                                                            }
                                                        }).create();
                                                // The only way out is OK, which always finishes with
                                                // RESULT_OK and isUpdated true, so the caller always
                                                // learns the draft is gone.
                                                dialog.setCancelable(false);
                                                dialog.setCanceledOnTouchOutside(false);
                                                dialog.show();
                                            }
                                        }).setCloseWhenError(false).execute();

                                    }
                                }).create().show();
                    }
                }));

                // In V360_TOPUP a draft gets Delete Draft but no Next.
                if (!fromType.equals("V360_TOPUP")) {
                    actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.next), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goingNext = true;
                            int currentPage = viewPager.getCurrentItem();
                            PageDataViewHandler pageDataViewHandler = getPageDataViewHandler(currentPage);
                            String s = pageDataViewHandler.validateData();
                            if (StringUtil.isNullOrEmpty(s)) {

                                // Leaving page 1 for any classification other than "3" starts an
                                // address size lookup alongside the page change. Unique or landed
                                // addresses use getSizeofAddress, the rest use the default lookup.
                                // propertyClassification must be non-null on page 1.
                                if (currentPage == 1 && !propertyClassification.equals("3")) {
                                    if (!isUnique) {
                                        if (!isLandedByPropertyType()) {
                                            getSizeofAddressDefault();
                                        } else {
                                            getSizeofAddress();
                                        }
                                    } else {
                                        getSizeofAddress();
                                    }
                                }

                                if (currentPage < pages.size() - 1) {
                                    // Pages 3 and 5 route through checkAndshowPopups instead of
                                    // advancing directly.
                                    if ((currentPage == 3 || currentPage == 5)) {
                                        checkAndshowPopups(currentPage);
                                    } else {
                                        viewPager.setCurrentItem(currentPage + 1, true);
                                    }
                                }

                            } else {
                                UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, s).show();
                            }
                        }
                    }));
                }

            } else if (currentPage < 8 && !fromType.equals("V360_TOPUP")) {
                // Next
                actionItemsBottom.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.next), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goingNext = true;
                        int currentPage = viewPager.getCurrentItem();
                        PageDataViewHandler pageDataViewHandler = getPageDataViewHandler(currentPage);
                        String s = pageDataViewHandler.validateData();
                        if (StringUtil.isNullOrEmpty(s)) {

                            // Same page-1 address lookup as the draft Next button.
                            if (currentPage == 1 && !propertyClassification.equals("3")) {
                                if (!isUnique) {
                                    if (!isLandedByPropertyType()) {
                                        getSizeofAddressDefault();
                                    } else {
                                        getSizeofAddress();
                                    }
                                } else {
                                    getSizeofAddress();
                                }
                            }

                            if (currentPage < pages.size() - 1) {
                                if ((currentPage == 3 || currentPage == 5)) {
                                    checkAndshowPopups(currentPage);
                                } else {
                                    viewPager.setCurrentItem(currentPage + 1, true);
                                }
                            }

                        } else {
                            UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, s).show();
                        }
                    }
                }));
            }
        }

        // Some pages end with no actions, for example pages 11, 12, 13, 15 and 16, page 9 in
        // MEDIA_EDIT, and V360_TOPUP form pages. In those cases the bar is hidden instead of drawn
        // empty.
        if (actionItemsBottom.size() <= 0) {
            actionBar.setVisibility(View.GONE);

        } else {
            actionBar.setActionItems(actionItemsBottom);
            actionBar.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor));
            actionBar.drawActionBar();
            actionBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called only when a save succeeds. No callback reports failures.
     */
    private interface SaveListingInterface {
        void onSaveSuccessfully();
    }
}
