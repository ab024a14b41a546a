package sg.eldaza.mobile.activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.widget.ToggleButton;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.ImageItem;

public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {
    private final List<ImageItem> imageItems;
    Dialog dialogPopUp;
    boolean isFlag;
    private String streetName;
    private String listingPropertyId;
    private String askingPriceConsumers;
    private String propertyType;
    private boolean isSale;
    private boolean isRoomRental;
    private CustomViewPager viewPager;
    private ToggleButton shareOnFacebook;
    private ShareDialog shareDialog;

    /**
     * CallbackManager used to manage the shareDialog result
     */
    private CallbackManager callbackManager;
    /**
     * Stays empty until assigned elsewhere.
     */
    private String fromType = "";

    /**
     * Asks the user to add more photos when fewer than four have been added
     *
     * @return a boolean
     *         true -> if the prompt was shown
     *         false -> if not
     */
    private boolean postListingPopupPage6() {
        if (imageItems != null) {
            // The prompt appears only when the list exists and holds fewer than four items. A null
            // list counts as "no prompt".
            if (imageItems.size() < 4) {
                isFlag = true;
                dialogPopUp = UIUtil.getAlertDialogBuilder(this)
                        .setMessage(R.string.srxCirclesPostEditListing_atLeastFourPhoto)
                        .setPositiveButton(R.string.srxCirclesPostEditListing_yesPlease,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // Accepting moves the pager to item 6 without animation.
                                        viewPager.setCurrentItem(6, false);
                                        dialogPopUp.dismiss();
                                    }
                                })
                        .setNegativeButton(R.string.srxCirclesPostEditListing_later, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogPopUp.dismiss();
                                // Declining moves the pager to item 7 instead, after the dialog is
                                // closed.
                                viewPager.setCurrentItem(7, false);
                            }
                        })
                        .create();

                dialogPopUp.show();
            } else {
                isFlag = false;
            }
        } else {
            isFlag = false;
        }
        // isFlag is also kept as a field, so it still reflects the last check after this method
        // returns.
        return isFlag;
    }

    /**
     * Handles the sharing listing on Facebook
     */
    private void shareOnFacebook() {
        //Compose the listing URL
        String listingUrl = PackageUtil.getBaseUrl(this) + "/listings/" + listingPropertyId;

        //Append the street name when the listing has one
        if (!StringUtil.isNullOrEmpty(streetName)) {
            listingUrl += "/for";
            if (isSale) {
                listingUrl += "-sale-";
            } else if (isRoomRental) {
                listingUrl += "-rent-";
            }

            //Replace any space in the streetName by '-'
            listingUrl += streetName.trim().replaceAll(" ", "-").toLowerCase();
        }

        //Get the current date & time
        String currentDateTime = DateFormat.getDateTimeInstance().format(new Date());

        String listingTitle = streetName + propertyType + " For ";
        if (isSale) {
            listingTitle += " Sale ";
        } else {
            listingTitle += " Rent ";
        }

        String contentTitle = "View latest information on " + listingTitle;

        //Complete the remaining components of Facebook shareDialog content
        contentTitle += "here. #" + listingPropertyId;
        String contentDescription = listingTitle + "for " + askingPriceConsumers
                + " since " + currentDateTime
                + " Check its X-Value and View Photos on...";

        //Initialise Facebook
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Each call builds a new ShareDialog and CallbackManager, replacing the ones from any
        // earlier call.
        shareDialog = new ShareDialog(this);
        callbackManager = CallbackManager.Factory.create();

        // The dialog opens only when fromType is non-empty and the installed Facebook setup can
        // show link content. Otherwise nothing is shown, but the callback is still registered.
        if (!StringUtil.isNullOrEmpty(fromType)) {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(contentTitle)
                        .setContentDescription(contentDescription)
                        .setContentUrl(Uri.parse(listingUrl))
                        .build();
                shareDialog.show(linkContent);
            }
        }


        // All three outcomes call createListingShareOnClassified, so the classified share goes
        // ahead whether the Facebook post succeeds, is cancelled or fails.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.d("Success", "This is in success");
                        createListingShareOnClassified();
                    }

                    @Override
                    public void onCancel() {
                        Log.d("Cancel", "This is in cancel");
                        createListingShareOnClassified();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.d("Error", "This is in error");
                        createListingShareOnClassified();
                    }
                });
    }
}
